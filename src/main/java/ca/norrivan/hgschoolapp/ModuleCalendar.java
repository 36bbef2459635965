/*
 * Drives the main calendar screen: a coloured or themed header with the date and student name, a
 * container that swaps between day, five-day, seven-day and month page fragments, and quick
 * buttons that open a menu of actions. The shared PCoreFlexCalendar holds the selected date;
 * header taps, the date picker and upcoming-event links change that date, then call updateHeader
 * and refresh the page at currentCalendarView so both follow the same date. onCreateView must run
 * first, because it builds calendarPageFragments, which viewCalendar, refresh and refreshLogo
 * index into. Photo notes find today's class from the shared calendar's block times and hand a
 * file to a camera activity.
 */
package ca.norrivan.hgschoolapp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.commonmark.node.Node;
import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;

public class ModuleCalendar extends FragmentModule implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Page fragment last chosen by changeFragment; upcoming-event links in the web view refresh
     * this page directly.
     */
    public FragmentModule selectedCalendarFragment;
    TextView dayTypeView;

    /**
     * Index into calendarPageFragments; the four MSD_CALENDAR_* constants match the order in which
     * onCreateView adds the pages (day, five-day, seven-day, month).
     */
    int currentCalendarView = MSD_CALENDAR_SINGLEDAY;
    public static final int MSD_CALENDAR_SINGLEDAY = 0;
    public static final int MSD_CALENDAR_5DAY = 1;
    public static final int MSD_CALENDAR_7DAY = 2;
    public static final int MSD_CALENDAR_MONTH = 3;

    ImageView selectedPageIcon;
    ImageView pageIconDay;
    ImageView pageIconMonth;
    ImageView pageIcon5Day;
    ImageView pageIcon7Day;

    public ImageView currentQuickButton;


    public String channelFilter;
    ArrayList<String> newsFilters;
    ArrayList<String> notificationFilters;

    /**
     * Built in onCreateView and null before it, which is why refresh checks it before indexing.
     */
    ArrayList<FragmentModule> calendarPageFragments;

    /**
     * Built lazily on the first setQuickActionIcons call that has an activity, and reused after
     * that so listeners and tags are set only once.
     */
    ArrayList<ImageView> quickButtons;

    String newsContent; // The news contents

    /**
     * Actions that performAction can run; each constant maps to one case there, and
     * SELECT_CHANNELS does nothing.
     */
    public enum QuickAction {
        CHANGE_STUDENT,
        SEARCH,
        NEWS,
        NOTIFICATIONS,
        UPCOMING_EVENTS,
        TASKS,
        PHOTO_NOTE,
        WEBSITE,
        HANDBOOK,
        WEATHER,
        SELECT_CHANNELS,
        HELP
    }
    private static final int SELECT_SCHOOL_FOR_STUDENT = 12332142;

    // PHOTONOTE STUFF
    static final int REQUEST_TAKE_PHOTO = 101;
    /**
     * Set by createImageFile to the "file:"-prefixed absolute path of the most recent photo
     * target.
     */
    String mCurrentPhotoPath;

    CourseInfo courseInfoMgr;

    public ModuleCalendar(){
    }


    /**
     * When the fragment is shown again, the header, timetable, current page and quick icons are
     * rebuilt from the shared calendar, since the date or student may have changed while it was
     * hidden.
     */
    @Override
    public void onHiddenChanged(boolean hidden){
        super.onHiddenChanged(hidden);

        if(hidden == false) {
            updateHeader(PCoreFlexCalendar.sharedCalendar().currentDate);

            // The timetable is reloaded before the page refresh so the page draws from fresh data.
            PCoreFlexCalendar.sharedCalendar().loadTimetable();
            calendarPageFragments.get(currentCalendarView).refresh();
            setQuickActionIcons();

            // Check for possible changes due to push notificaction
            MySchoolDay.app.checkForPush();
        }
    }

    /**
     * Also registers this instance as the app-wide calendar module, so other screens reach the
     * live one.
     */
    @Override
    public void refresh(){
        super.refresh();
        MySchoolDay.calendarModule = this;

        updateHeader(PCoreFlexCalendar.sharedCalendar().currentDate);

        // Ensure that the page list and the current page aren't null
        if(this.calendarPageFragments != null) {
            // Guards the page refresh; before onCreateView the list is null, and a null slot is
            // skipped.
            if(this.calendarPageFragments.get(currentCalendarView) != null) {
                this.calendarPageFragments.get(currentCalendarView).refresh();
            }
        }

        setQuickActionIcons();
    }

    /**
     * The background of dayTypeView must be a GradientDrawable, or the cast below fails; the
     * dark-mode setting picks the foreground and fill pair.
     */
    public void setDayTypeText(String text){
        dayTypeView.setText(text);
        int color, bgcolor;
        if(AppSettings.sharedSettings().isDarkModeOn()){
            color = MySchoolDay.DARKMODE_FOREGROUND;
            bgcolor = MySchoolDay.DARKMODE_BACKGROUND;
        } else {
            color = MySchoolDay.LIGHTMODE_FOREGROUND;
            bgcolor = MySchoolDay.LIGHTMODE_BACKGROUND;
        }
        dayTypeView.setTextColor(color);
        ((GradientDrawable)dayTypeView.getBackground()).setColor(bgcolor);
    }


    /**
     * Runs after the view exists, so header sizing and the first page selection can use getView().
     */
    @Override
    public void onActivityCreated (Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        float scale = getActivity().getResources().getDisplayMetrics().density;
        // Rounds screen density to a whole multiplier; density 2.625 gives 3, so the landscape
        // header here is 45 * 3 = 135 px.
        int dpnum = Math.round(scale);

        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ViewGroup.LayoutParams lp = getView().findViewById(R.id.module_calendar_header).getLayoutParams();
            lp.height = dpnum * 45;
            getView().findViewById(R.id.module_calendar_header).setLayoutParams(lp);
        }


        // Map the stored calendar preference to a calendar page
        int prefView = AppSettings.sharedSettings().calendarPreference;
        // Stored preference values 1, 5, 7 and 99 choose the day, five-day, seven-day and month
        // pages; any other value calls no viewCalendar, so no page fragment is attached at this
        // point.
        switch(prefView){
            case 1: {
                viewCalendar(MSD_CALENDAR_SINGLEDAY);
                break;
            }
            case 5: {
                viewCalendar(MSD_CALENDAR_5DAY);
                break;
            }
            case 7: {
                viewCalendar(MSD_CALENDAR_7DAY);
                break;
            }
            case 99:{
                viewCalendar(MSD_CALENDAR_MONTH);
                break;
            }
        }
        // Fills the header now that getView() is non-null; the updateHeader call in onCreateView
        // runs before the view is attached.
        refresh();
    }

    /**
     * Builds the quick buttons once, then redraws their icons each call; returns at once with no
     * activity, since preferences and resources need it.
     */
    public void setQuickActionIcons(){
        Activity activity = getActivity();
        if(activity == null){
            return;
        }
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Each button's tag holds a stored preference integer (defaults 99, 1 and 2 for buttons
        // one to three); only the tag records it, and the click handlers ignore it.
        if(this.quickButtons == null){
            this.quickButtons = new ArrayList<>();
            this.quickButtons.add(getView().findViewById(R.id.buttonQuick1));

            if(activity != null){
                this.quickButtons.get(0).setTag(defaultSharedPreferences.getInt("QuickButton1",99));
            } else {
                this.quickButtons.get(0).setTag(99);
            }

            this.quickButtons.add(getView().findViewById(R.id.buttonQuick2));

            if(activity != null){
                this.quickButtons.get(1).setTag(defaultSharedPreferences.getInt("QuickButton2",1));
            } else {
                this.quickButtons.get(1).setTag(1);
            }

            this.quickButtons.add(getView().findViewById(R.id.buttonQuick3));

            if(activity != null){
                this.quickButtons.get(2).setTag(defaultSharedPreferences.getInt("QuickButton3",2));
            } else {
                this.quickButtons.get(2).setTag(2);
            }

            float scale = getActivity().getResources().getDisplayMetrics().density;

            for(ImageView qb : this.quickButtons){
                int whatever = Build.VERSION.SDK_INT;

                {
                    // Tap and long press both go to quickAction, which opens the same menu
                    // whatever button was pressed.
                    qb.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            quickAction(v);
                        }
                    });

                    qb.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            quickAction(v);
                            return true;
                        }
                    });
                }
            }

        }

        // Icons are redrawn on every call so a changed header button colour is picked up.
        float scale = getActivity().getResources().getDisplayMetrics().density;
        int dpnum = Math.round(scale);
        int color = AppSettings.sharedSettings().headerButtonColor();

        for(ImageView qb : this.quickButtons){
            int qbtag = (int)qb.getTag();

            // Square bitmap of 40 dp using the rounded density; at density 1.5 this is 40 * 2 = 80
            // px, not 60.
            Bitmap bitmap = Bitmap.createBitmap(40 * dpnum,
                    40 * dpnum,
                    Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);
            // Every quick button gets the same "more" glyph in the header button colour, whatever
            // its tag.
            HGSchoolStyleKit.drawFAMore(canvas, new RectF(0, 0, 40 * dpnum, 40 * dpnum),
                    HGSchoolStyleKit.ResizingBehavior.AspectFit,
                    color);

            qb.setImageBitmap(bitmap);
            qb.setContentDescription(getString(R.string.a_morebutton));
        }
    }

    /**
     * Delegates to the visible page only; hidden pages keep their old logo until they are
     * refreshed.
     */
    @Override
    public void refreshLogo(){
        this.calendarPageFragments.get(currentCalendarView).refreshLogo();
    }


    /**
     * Inflates the layout, builds the four page fragments and wires header and options gestures;
     * page attachment waits for viewCalendar.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Clears any channel filter left from an earlier view of this fragment.
        this.channelFilter = "";


        View v = inflater.inflate(R.layout.module_calendar, container, false);

        dayTypeView = (TextView)v.findViewById(R.id.dayType);
        dayTypeView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));

        // Populate calendar view list
        calendarPageFragments = new ArrayList<FragmentModule>(4);
        // Insertion order defines the MSD_CALENDAR_* index of each page, so inserting or
        // reordering pages means changing those constants as well.
        calendarPageFragments.add(new DayView());
        calendarPageFragments.add(new WeekView());

        // The seven-day page is a second WeekView with daysToShow set to 7.
        WeekView sevenDayView = new WeekView();
        sevenDayView.daysToShow = 7;
        calendarPageFragments.add(sevenDayView );
        calendarPageFragments.add(new MonthView());

        // Each page keeps a back-reference to this module; changeFragment sets it again before
        // every switch.
        for(FragmentModule f: calendarPageFragments){
            f.calendarModule = this;
        }

        float scale = getActivity().getResources().getDisplayMetrics().density;
        int dpnum = Math.round(scale);

        // Set the banner color
        v.findViewById(R.id.module_calendar_header).setBackgroundColor(MySchoolDay.app.currentSchoolProfile.appColor);
        // A light school colour gets black header text; otherwise white, or the profile's custom
        // header colour when it has one.
        if(PCoreFlexCalendar.isLightColor(MySchoolDay.app.currentSchoolProfile.appColor)){
            ((TextView)v.findViewById(R.id.header_portrait_date)).setTextColor(0xff000000);
            ((TextView)v.findViewById(R.id.header_portrait_weekday)).setTextColor(0xff000000);
            ((TextView)v.findViewById(R.id.header_landscape_date)).setTextColor(0xff000000);
            ((TextView)v.findViewById(R.id.header_landscape_weekday)).setTextColor(0xff000000);
        } else {
            int color = 0xffffffff;

            if(MySchoolDay.app.currentSchoolProfile.customHeaderText()){
                color = MySchoolDay.app.currentSchoolProfile.headerTextColor();
            }

            ((TextView)v.findViewById(R.id.header_portrait_date)).setTextColor(color);
            ((TextView)v.findViewById(R.id.header_portrait_weekday)).setTextColor(color);
            ((TextView)v.findViewById(R.id.header_landscape_date)).setTextColor(color);
            ((TextView)v.findViewById(R.id.header_landscape_weekday)).setTextColor(color);
        }

        // Add long tap gesture to header
        v.findViewById(R.id.module_calendar_header).setOnTouchListener(new OnFlingGestureListener(){
            @Override
            public void onRightToLeft() {
            }

            @Override
            public void onBottomToTop() {
            }

            @Override
            public void onTopToBottom() {
            }

            // A single tap jumps the shared calendar back to today and redraws header and page;
            // returning false leaves the event unconsumed.
            @Override
            public boolean handleTap(MotionEvent e) {
                PCoreFlexCalendar.sharedCalendar().date(Calendar.getInstance());
                updateHeader(PCoreFlexCalendar.sharedCalendar().currentDate);

                calendarPageFragments.get(currentCalendarView).refresh();
                return false;
            }

            @Override
            public void handleLongPress(MotionEvent e) {
                chooseDate();
            }

            @Override
            public void onLeftToRight() {
            }
        });

        enableBanner();
        // Resets to the day page on each view creation; onActivityCreated may then switch it from
        // the stored preference.
        this.currentCalendarView = MSD_CALENDAR_SINGLEDAY;
        // getView() is still null while onCreateView runs, so this call returns at once; the
        // header is filled later by refresh.
        updateHeader(Calendar.getInstance());

        MySchoolDay.calendarModule = this;

        // setup gesture to trigger configure calendar dialog
        View cOptions = v.findViewById(R.id.calendarOptions);
        // Tap or long press on the options label both open the calendar options dialog under the
        // tag "calendarOptions".
        cOptions.setOnTouchListener(new OnFlingGestureListener(){
            @Override
            public void onRightToLeft() {
            }

            @Override
            public void onBottomToTop() {
            }

            @Override
            public void onTopToBottom() {
            }

            @Override
            public boolean handleTap(MotionEvent e) {
                CalendarOptions f = new CalendarOptions();
                MySchoolDay.app.showDialogFragment(f, "calendarOptions");
                return true;
            }

            @Override
            public void handleLongPress(MotionEvent e) {
                CalendarOptions f = new CalendarOptions();
                MySchoolDay.app.showDialogFragment(f, "calendarOptions");
            }

            @Override
            public void onLeftToRight() {
            }
        });

        return v;
    }

    /**
     * Receives the date picker's choice; the month arrives zero-based, matching Calendar.MONTH, so
     * it is stored unchanged.
     */
    private class DateSetListener implements DatePickerDialog.OnDateSetListener {
        // Called when the user picks a date in the dialog
        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {

            // Starts from now and replaces only year, month and day, so the time of day stays the
            // current time.
            Calendar set = Calendar.getInstance();
            set.set(Calendar.YEAR, selectedYear);
            set.set(Calendar.MONTH, selectedMonth);
            set.set(Calendar.DAY_OF_MONTH, selectedDay);

            // Updates the shared date first so the header and the page refresh both read the new
            // day.
            PCoreFlexCalendar.sharedCalendar().date(set);
            updateHeader(set);
            calendarPageFragments.get(currentCalendarView).refresh();
        }
    }

    /**
     * Redraws the previously selected page icon in white on the empty notch; selectedPageIcon must
     * already be set or the calls below fail.
     */
    public void clearSelectedIcon(){
        float scale = getActivity().getResources().getDisplayMetrics().density;
        int dpnum = Math.round(scale);

        // setBackground needs API 16, so older devices keep their existing background.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            selectedPageIcon.setBackground(getActivity().getResources().getDrawable(R.drawable.tabiconnotchnone));
        }
        // Every page icon is drawn with the same indicator glyph; only the colour and notch differ
        // between selected and cleared states.
        Bitmap bi = Bitmap.createBitmap(dpnum * 40,
                dpnum * 40,
                Bitmap.Config.ARGB_8888);
        Canvas ca = new Canvas(bi);
        if(this.selectedPageIcon == this.pageIconDay) {
            HGSchoolStyleKit.drawIndicatorCalendar(ca, new RectF(0, 0, 40 * dpnum, 40 * dpnum),
                    HGSchoolStyleKit.ResizingBehavior.AspectFit,
                    Color.WHITE);
        } else if(this.selectedPageIcon == this.pageIcon5Day){
            HGSchoolStyleKit.drawIndicatorCalendar(ca, new RectF(0, 0, 40 * dpnum, 40 * dpnum),
                    HGSchoolStyleKit.ResizingBehavior.AspectFit,
                    Color.WHITE);
        } else if(this.selectedPageIcon == this.pageIcon7Day){
            HGSchoolStyleKit.drawIndicatorCalendar(ca, new RectF(0, 0, 40 * dpnum, 40 * dpnum),
                    HGSchoolStyleKit.ResizingBehavior.AspectFit,
                    Color.WHITE);
        } else if(this.selectedPageIcon == this.pageIconMonth){
            HGSchoolStyleKit.drawIndicatorCalendar(ca, new RectF(0, 0, 40 * dpnum, 40 * dpnum),
                    HGSchoolStyleKit.ResizingBehavior.AspectFit,
                    Color.WHITE);
        }

        selectedPageIcon.setImageBitmap(bi);
    }

    /**
     * Unselects the old icon before taking the new one, so only one icon shows the notch and brand
     * colour at a time.
     */
    public void highlightSelectedIcon(View v){
        clearSelectedIcon();

        this.selectedPageIcon = (ImageView) v;

        float scale = getActivity().getResources().getDisplayMetrics().density;
        int dpnum = Math.round(scale);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            selectedPageIcon.setBackground(getActivity().getResources().getDrawable(R.drawable.tabiconnotchlight));
        }
        // 40 dp square at the rounded density, tinted with the app colour resource for the
        // selected state.
        Bitmap bi = Bitmap.createBitmap(dpnum * 40,
                dpnum * 40,
                Bitmap.Config.ARGB_8888);
        Canvas ca = new Canvas(bi);
        if(this.selectedPageIcon == this.pageIconDay) {
            HGSchoolStyleKit.drawIndicatorCalendar(ca, new RectF(0, 0, 40 * dpnum, 40 * dpnum),
                    HGSchoolStyleKit.ResizingBehavior.AspectFit,
                    getActivity().getResources().getColor(R.color.norrivan_color));
        } else if(this.selectedPageIcon == this.pageIcon5Day){
            HGSchoolStyleKit.drawIndicatorCalendar(ca, new RectF(0, 0, 40 * dpnum, 40 * dpnum),
                    HGSchoolStyleKit.ResizingBehavior.AspectFit,
                    getActivity().getResources().getColor(R.color.norrivan_color));
        } else if(this.selectedPageIcon == this.pageIcon7Day){
            HGSchoolStyleKit.drawIndicatorCalendar(ca, new RectF(0, 0, 40 * dpnum, 40 * dpnum),
                    HGSchoolStyleKit.ResizingBehavior.AspectFit,
                    getActivity().getResources().getColor(R.color.norrivan_color));
        } else if(this.selectedPageIcon == this.pageIconMonth){
            HGSchoolStyleKit.drawIndicatorCalendar(ca, new RectF(0, 0, 40 * dpnum, 40 * dpnum),
                    HGSchoolStyleKit.ResizingBehavior.AspectFit,
                    getActivity().getResources().getColor(R.color.norrivan_color));
        }

        selectedPageIcon.setImageBitmap(bi);
    }


    // Apply the proper fragment view based on the calendar view choice
    public void viewCalendar(int choice){
        // The index is stored before changeFragment reads it; it must be one of the four
        // MSD_CALENDAR_* values or the page lookup throws.
        this.currentCalendarView = choice;
        changeFragment();
    }

    // Change the view
    private void changeFragment(){
        // save() is called on the incoming page before it is shown.
        this.selectedCalendarFragment = this.calendarPageFragments.get(currentCalendarView);
        this.selectedCalendarFragment.save();
        // Hide all other fragments

        try {
            for(FragmentModule f: calendarPageFragments){
                f.calendarModule = this;
            }

            // Each page is tracked by its own tag, so index 2 becomes "calendarpage_2" and the
            // manager can tell whether it was already added.
            String tag = "calendarpage_"+String.valueOf(this.currentCalendarView);

            FragmentManager m = getFragmentManager();
            // Each page other than the chosen one is hidden in its own committed transaction.
            for(int i = 0; i < this.calendarPageFragments.size(); i++){
                if(i != this.currentCalendarView) {
                    m.beginTransaction().hide(this.calendarPageFragments.get(i)).commit();
                }
            }

            // A page found under its tag is only shown and refreshed; otherwise it is added to the
            // container once and then shown.
            if(m.findFragmentByTag(tag) != null) {
                // Show it
                m.beginTransaction().show(this.selectedCalendarFragment).commit();
                this.selectedCalendarFragment.refresh();
            } else {
                // The isAdded check keeps a page that sits in the manager under no tag from being
                // added a second time.
                if(!this.selectedCalendarFragment.isAdded()) {
                    m.beginTransaction().add(R.id.calendar_page_container, this.selectedCalendarFragment, tag).commit();
                }
                m.beginTransaction().show(this.selectedCalendarFragment).commit();
            }
        } catch(Exception e){
            Log.d("ChangeFragment::",e.getMessage());
        }
    }


    // Setup header info with the provided date, plus the banner colors, theme and student name
    public void updateHeader(Calendar now){
        // Returns without change before the view exists or when no date is given.
        if(getView() == null) return;
        if(now == null) return;
        ((TextView) getView().findViewById(R.id.header_portrait_weekday)).setText(now.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()));
        ((TextView) getView().findViewById(R.id.header_landscape_weekday)).setText(now.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()));

        // Long date style in the device locale, so wording and order follow the user's language.
        String date = DateFormat.getDateInstance(DateFormat.LONG).format(now.getTime());

        ((TextView) getView().findViewById(R.id.header_portrait_date)).setText(date);
        ((TextView) getView().findViewById(R.id.header_landscape_date)).setText(date);


        // Update school banner color
        getView().findViewById(R.id.module_calendar_header).setBackgroundColor(MySchoolDay.app.currentSchoolProfile.appColor);

        // Asks the app to recolour the status bar, which follows the school colour set just above.
        MySchoolDay.app.updateStatusBar();

        // Set the banner color
        View v = this.getView();
        // Same colour rule as onCreateView, but the custom header colour is used only when the
        // school colour is neither light nor dark, and the student name is tinted too.
        if(PCoreFlexCalendar.isLightColor(MySchoolDay.app.currentSchoolProfile.appColor)){
            ((TextView)v.findViewById(R.id.header_portrait_date)).setTextColor(0xff000000);
            ((TextView)v.findViewById(R.id.header_portrait_weekday)).setTextColor(0xff000000);
            ((TextView)v.findViewById(R.id.header_landscape_date)).setTextColor(0xff000000);
            ((TextView)v.findViewById(R.id.header_landscape_weekday)).setTextColor(0xff000000);
            ((TextView)v.findViewById(R.id.header_studentname)).setTextColor(0xff000000);
        } else {
            int color = 0xffffffff;

            if(MySchoolDay.app.currentSchoolProfile.customHeaderText()){
                if(!PCoreFlexCalendar.isDarkColor(MySchoolDay.app.currentSchoolProfile.appColor)){
                    color = MySchoolDay.app.currentSchoolProfile.headerTextColor();
                }
            }

            ((TextView)v.findViewById(R.id.header_portrait_date)).setTextColor(color);
            ((TextView)v.findViewById(R.id.header_portrait_weekday)).setTextColor(color);
            ((TextView)v.findViewById(R.id.header_landscape_date)).setTextColor(color);
            ((TextView)v.findViewById(R.id.header_landscape_weekday)).setTextColor(color);
            ((TextView)v.findViewById(R.id.header_studentname)).setTextColor(color);
        }


        // Update banner (themed)
        if(MySchoolDay.app.currentSchoolProfile.theme.length() > 1){
            // Determine the theme
            Bitmap themepic = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
            // Screen density used to scale theme tiles to a fixed dp size.
            DisplayMetrics d = MySchoolDay.appContext.getResources().getDisplayMetrics();

            boolean applytheme = false;

            // Each recognised theme name loads its own drawable; an unknown name leaves applytheme
            // false and keeps the solid banner colour.
            if(MySchoolDay.app.currentSchoolProfile.theme.equals("pride")){
                themepic = BitmapFactory.decodeResource(MySchoolDay.appContext.getResources(), R.drawable.pride);

                applytheme = true;
            }


            if(MySchoolDay.app.currentSchoolProfile.theme.equals("snowflakes")){
                themepic = BitmapFactory.decodeResource(MySchoolDay.appContext.getResources(), R.drawable.snowflakes);
                applytheme = true;

            }

            if(MySchoolDay.app.currentSchoolProfile.theme.equals("halloween")){
                themepic = BitmapFactory.decodeResource(MySchoolDay.appContext.getResources(), R.drawable.halloween);
                applytheme = true;
            }

            if(MySchoolDay.app.currentSchoolProfile.theme.equals("spring")){
                themepic = BitmapFactory.decodeResource(MySchoolDay.appContext.getResources(), R.drawable.spring);
                applytheme = true;
            }

            if(MySchoolDay.app.currentSchoolProfile.theme.equals("spring2")){
                themepic = BitmapFactory.decodeResource(MySchoolDay.appContext.getResources(), R.drawable.spring2);
                applytheme = true;
            }

            if(MySchoolDay.app.currentSchoolProfile.theme.equals("thanksgiving")){
                themepic = BitmapFactory.decodeResource(MySchoolDay.appContext.getResources(), R.drawable.thanksgiving);
                applytheme = true;
            }

            if(MySchoolDay.app.currentSchoolProfile.theme.equals("remembrance")){
                themepic = BitmapFactory.decodeResource(MySchoolDay.appContext.getResources(), R.drawable.remembrance);
                applytheme = true;
            }

            if(MySchoolDay.app.currentSchoolProfile.theme.equals("fall")){
                themepic = BitmapFactory.decodeResource(MySchoolDay.appContext.getResources(), R.drawable.fall);
                applytheme = true;
            }

            if(MySchoolDay.app.currentSchoolProfile.theme.equals("garland")){
                themepic = BitmapFactory.decodeResource(MySchoolDay.appContext.getResources(), R.drawable.garland);
                applytheme = true;
            }

            if(MySchoolDay.app.currentSchoolProfile.theme.equals("winter")){
                themepic = BitmapFactory.decodeResource(MySchoolDay.appContext.getResources(), R.drawable.winter);
                applytheme = true;
            }

            if(MySchoolDay.app.currentSchoolProfile.theme.equals("beach")){
                themepic = BitmapFactory.decodeResource(MySchoolDay.appContext.getResources(), R.drawable.beach);
                applytheme = true;
            }

            if(MySchoolDay.app.currentSchoolProfile.theme.equals("shamrocks")){
                themepic = BitmapFactory.decodeResource(MySchoolDay.appContext.getResources(), R.drawable.shamrocks);
                applytheme = true;
            }

            if(MySchoolDay.app.currentSchoolProfile.theme.equals("books")){
                themepic = BitmapFactory.decodeResource(MySchoolDay.appContext.getResources(), R.drawable.books);
                applytheme = true;
            }

            if(MySchoolDay.app.currentSchoolProfile.theme.equals("exams")){
                themepic = BitmapFactory.decodeResource(MySchoolDay.appContext.getResources(), R.drawable.exams);
                applytheme = true;
            }

            if(MySchoolDay.app.currentSchoolProfile.theme.equals("easter")){
                themepic = BitmapFactory.decodeResource(MySchoolDay.appContext.getResources(), R.drawable.easter);
                applytheme = true;
            }

            if(MySchoolDay.app.currentSchoolProfile.theme.equals("summer")){
                themepic = BitmapFactory.decodeResource(MySchoolDay.appContext.getResources(), R.drawable.summer);
                applytheme = true;
            }

            if(MySchoolDay.app.currentSchoolProfile.theme.equals("valentine")){
                themepic = BitmapFactory.decodeResource(MySchoolDay.appContext.getResources(), R.drawable.valentine);
                applytheme = true;
            }



            // A matched theme replaces the solid banner with a tiled picture, and the text colour
            // then follows headerTextWhite instead of the colour rule above.
            if(applytheme) {
                BitmapDrawable bitmapDrawable;

                // Wider tiles for books, remembrance and summer
                if(MySchoolDay.app.currentSchoolProfile.theme.equals("books") ||
                        MySchoolDay.app.currentSchoolProfile.theme.equals("remembrance") ||
                        MySchoolDay.app.currentSchoolProfile.theme.equals("summer")){
                    // Books, remembrance and summer tiles are scaled to 600 x 75 dp; at density
                    // 3.0 that is 1800 x 225 px, against 450 x 225 px for other themes.
                    bitmapDrawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(themepic, (int) (600.0 * d.density), (int) (75.0 * d.density), true));

                } else {
                    bitmapDrawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(themepic, (int) (150.0 * d.density), (int) (75.0 * d.density), true));

                }
                // Repeating in both directions fills a header of any width with copies of the
                // tile.
                bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

                v.findViewById(R.id.module_calendar_header).setBackground(bitmapDrawable);

                if(!MySchoolDay.app.currentSchoolProfile.headerTextWhite) {
                    ((TextView) v.findViewById(R.id.header_portrait_date)).setTextColor(0xff000000);
                    ((TextView) v.findViewById(R.id.header_portrait_weekday)).setTextColor(0xff000000);
                    ((TextView) v.findViewById(R.id.header_studentname)).setTextColor(0xff000000);
                    ((TextView) v.findViewById(R.id.header_landscape_date)).setTextColor(0xff000000);
                    ((TextView) v.findViewById(R.id.header_landscape_weekday)).setTextColor(0xff000000);
                } else {
                    ((TextView) v.findViewById(R.id.header_portrait_date)).setTextColor(0xffffffff);
                    ((TextView) v.findViewById(R.id.header_portrait_weekday)).setTextColor(0xffffffff);
                    ((TextView) v.findViewById(R.id.header_studentname)).setTextColor(0xffffffff);
                    ((TextView) v.findViewById(R.id.header_landscape_date)).setTextColor(0xffffffff);
                    ((TextView) v.findViewById(R.id.header_landscape_weekday)).setTextColor(0xffffffff);
            }
            }
        }


        // A profile named "Student1" shows no name in the header; any other name is shown as is.
        StudentProfile us = new StudentProfile(MySchoolDay.app.currentStudent);

        String name = us.name;
        if(!name.equals("Student1")) {
            ((TextView) getView().findViewById(R.id.header_studentname)).setText(name);
        } else {
            ((TextView) getView().findViewById(R.id.header_studentname)).setText("");
        }

        // The quick icons are redrawn here too, so a header update also picks up the header button
        // colour.
        this.setQuickActionIcons();

        LinearLayout c = (LinearLayout) getView().findViewById(R.id.calendarOptionsContainer);
        TextView l = (TextView) getView().findViewById(R.id.calendarOptions);
        HGSCalendarOptionsIcon i = (HGSCalendarOptionsIcon) getView().findViewById(R.id.calendarOptionsIcon);

        // Sort out colors for the icons
        ((GradientDrawable)c.getBackground()).setColor(MySchoolDay.app.currentSchoolProfile.appColor);
        // The options pill follows the banner: its fill is the school colour and its text and icon
        // use the same black, white or custom rule.
        if(PCoreFlexCalendar.isLightColor(MySchoolDay.app.currentSchoolProfile.appColor)){
            l.setTextColor(Color.BLACK);
            i.iconColor = Color.BLACK;

        } else{
            int color = 0xffffffff;

            if(MySchoolDay.app.currentSchoolProfile.customHeaderText()){
                if(!PCoreFlexCalendar.isDarkColor(MySchoolDay.app.currentSchoolProfile.appColor)){
                    color = MySchoolDay.app.currentSchoolProfile.headerTextColor();
                }
            }
            l.setTextColor(color);
            i.iconColor = color;

        }
        // iconColor is a plain field, so the icon must be invalidated to redraw in the new colour.
        i.invalidate();

        // Finally adjust the corner color
        getView().findViewById(R.id.dayTypeCorner).setBackgroundColor(MySchoolDay.app.currentSchoolProfile.appColor);
        // The corner and the day view top strip are recoloured last so they match the banner and
        // the app background.
        getView().findViewById(R.id.dayviewtop).setBackgroundColor(AppSettings.backgroundColor());
    }

    public void chooseDate(){
        // Seeds the picker from the shared calendar so it opens on the date on screen;
        // DateSetListener handles the result.
        new DatePickerDialog(this.getActivity(),
                new DateSetListener(),
                PCoreFlexCalendar.sharedCalendar().currentDate.get(Calendar.YEAR),
                PCoreFlexCalendar.sharedCalendar().currentDate.get(Calendar.MONTH),
                PCoreFlexCalendar.sharedCalendar().currentDate.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Swaps portrait and landscape header layouts on rotation and resizes the header, then runs a
     * full refresh.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);

        float scale = getResources().getDisplayMetrics().density;
        int dpnum = Math.round(scale);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getView().findViewById(R.id.calendar_header_landscape).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.calendar_header_portrait).setVisibility(View.GONE);


            // Set header height to 50dp
            ViewGroup.LayoutParams lp = getView().findViewById(R.id.module_calendar_header).getLayoutParams();
            // Landscape header is 50 dp here; at density 2.0 that is 100 px.
            lp.height = 50 * dpnum;
            getView().findViewById(R.id.module_calendar_header).setLayoutParams(lp);

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            getView().findViewById(R.id.calendar_header_landscape).setVisibility(View.GONE);
            getView().findViewById(R.id.calendar_header_portrait).setVisibility(View.VISIBLE);

            // Set header height to 70dp
            ViewGroup.LayoutParams lp = getView().findViewById(R.id.module_calendar_header).getLayoutParams();
            // Portrait header is 70 dp; at density 2.0 that is 140 px.
            lp.height = 70 * dpnum;
            getView().findViewById(R.id.module_calendar_header).setLayoutParams(lp);
        }

        refresh();
    }

    public void showUpcoming(){
        MySchoolDay.app.showUpcoming();
    }

    public void showWeather() { MySchoolDay.app.showWeather(); }


    public void showHelp(){
        // The bundled help.md is the fallback; a "help.md" string stored in default preferences
        // replaces it.
        String defaultvalue = HGACoreUtils.loadTextFile("help.md", true);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MySchoolDay.appContext);
        String h = sharedPreferences.getString("help.md", defaultvalue);

        // Render the markdown help text to HTML
        Parser parser = Parser.builder().build();
        // Parses the help text as CommonMark markdown and renders it to HTML for the dialog.
        Node document = parser.parse(h);
        HtmlRenderer renderer = HtmlRenderer.builder().build();

        String html = renderer.render(document);
        MySchoolDay.app.showHtmlDialog(MySchoolDay.appContext.getResources().getString(R.string.str_help), html);
    }

    /**
     * Reloads news into the popup's WebView when the channel dropdown changes; positions 0 and 1
     * are fixed entries ahead of the channel names.
     */
    class NewsDropdown implements AdapterView.OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            // An item was selected. You can retrieve the selected item using
            // parent.getItemAtPosition(pos)
            Boolean displayAll = true;
            // Positions 0 and 1 both pass an empty channel with the first two flags true; they
            // differ only in displayAll, true for 0 and false for 1.
            if(pos == 0){
                // First dummy item for custom
                new LoadNews(getActivity(), true, true, "", displayAll, (WebView) getView().findViewById(R.id.popupContent), getActivity()).execute();


            } else if(pos == 1) {

                // Second dummy item is for "None"
                new LoadNews(getActivity(), true, true, "", false, (WebView) getView().findViewById(R.id.popupContent), getActivity()).execute();

            } else {
                // Turns the dropdown's display text into the profile's channel key, since news is
                // loaded by key.
                String channel = MySchoolDay.app.currentSchoolProfile.keyForChannelName(parent.getItemAtPosition(pos).toString()); // get the internal key, not the display...
                new LoadNews(getActivity(), false, false, channel, displayAll, (WebView) getView().findViewById(R.id.popupContent), getActivity()).execute();
            }
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    public void showNews(){
        // Show the news
        NewsDialog f = new NewsDialog();
        MySchoolDay.app.showDialogFragment(f, "news");
    }

    public void showNotifications(){
        // Show the notifications
        NotificationsDialog f = new NotificationsDialog();
        MySchoolDay.app.showDialogFragment(f, "notifications");
    }

    /**
     * The pressed view is not used; every quick button opens the same main menu dialog, tagged
     * "setQuickAction".
     */
    public void quickAction(View v){

        // first, put up dialog with choices
        MainMenu dm = new MainMenu();
        MySchoolDay.app.showDialogFragment(dm, "setQuickAction");
    }

    /**
     * Runs the action picked from the menu; SELECT_CHANNELS does nothing, and the default case
     * shows help.
     */
    public void performAction(QuickAction qa){
        switch(qa){
            case NEWS: showNews(); break;
            case UPCOMING_EVENTS: showUpcoming(); break;
            case TASKS: MySchoolDay.app.showAllTasks(); break;
            case NOTIFICATIONS: showNotifications(); break;
            case CHANGE_STUDENT: {
                MySchoolDay.app.showProfileSwitcher();
            } break;
            case SEARCH: {
                MySchoolDay.app.showSearch();
            } break;
            case HANDBOOK: {
                // The handbook path is the school's remote prefix followed by handbook.pdf, opened
                // by whatever app handles the view intent.
                String docPath = "/"+MySchoolDay.app.remotePrefix(MySchoolDay.app.currentSchoolProfile.schoolKey)+"handbook.pdf";
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://downloads.agenda-host.example" +docPath));
                startActivity(i);
            } break;
            case WEBSITE: {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"+ MySchoolDay.app.currentSchoolProfile.website));
                startActivity(i);

            } break;
            case PHOTO_NOTE: {

                // After the camera is launched the current page is refreshed at once, without
                // waiting for the photo result.
                addPhotoNote();
                calendarPageFragments.get(currentCalendarView).refresh();
            } break;
            case WEATHER: {
                showWeather();
            } break;
            case SELECT_CHANNELS: {

            } break;
            case HELP: showHelp(); break;
            default: showHelp(); break;
        }
    }

    /**
     * Routes links tapped in app web views: in-app date jumps, short links with the user id, the
     * marker URL inside the view, and all others to an external app.
     */
    class HgaWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if(url.indexOf("didtap://upcoming") == 0){
                // split URL by / and jump to the date in the fourth segment
                String[] segments = url.split("/");
                // After a successful parse, getCalendar holds the parsed year, month and day,
                // which become the shared date.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    dateFormat.parse(segments[3]);

                    Calendar c = dateFormat.getCalendar();
                    PCoreFlexCalendar.sharedCalendar().date(c);
                    updateHeader(c);
                    selectedCalendarFragment.refresh();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                return true;
            }

            // Links to the short-link host get "id=<userId>" added to their query when a
            // non-empty user id is set.
            if(HGACoreUtils.isHttpsLinkTo(url, "s.agenda-short.example")) {
                // With a null or empty user id the link opens unchanged.
                if(AgendaApplication.userId != null) {
                    if (AgendaApplication.userId.length() > 0) {
                        url = HGACoreUtils.withUserId(url);
                    }
                }

                Intent i = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url));
                startActivity(i);

                return true;
            }

            // Only a URL containing this marker text loads inside the WebView; returning true in
            // every branch stops the WebView's own handling.
            if(url.contains("somePartOfYourUniqueUrl")) {
                view.loadUrl(url);
                return true;
            }
            else {
                Intent i = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url));

                startActivity(i);
                return true;
            }

        }
    }


    /**
     * Only passes the result up; the photo file path is set before the camera starts, so nothing
     * is read back here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Before API 23 the camera permission is granted at install, so it counts as granted.
     */
    public boolean isCameraPermissionGranted(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            SharedPreferences shares = PreferenceManager.getDefaultSharedPreferences(getActivity());

            // When not granted, a dialog explains why and asks for the permission on OK; this call
            // returns false, so the user must repeat the action after granting.
            if (getActivity().checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED){
                return true;
            } else {

                AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
                dialog.setMessage(getString(R.string.str_allowcamera));
                dialog.setButton(AlertDialog.BUTTON_POSITIVE,
                        getString(R.string.str_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which){
                                dialog.dismiss();
                                // Request code 57575 marks this permission request for the
                                // activity's result callback.
                                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA},57575);
                            }
                        });
                dialog.show();

                return false;
            }
        }

        return true;
    }

    // PHOTNOTES AND PERMISSIONS
    public void addPhotoNote(){
        // Need to determine the current active class?
        if(isCameraPermissionGranted()){

            // Current time as minutes since midnight, so 13:45 becomes 13 * 60 + 45 = 825.
            Calendar now = Calendar.getInstance();
            int hour = now.get(Calendar.HOUR_OF_DAY);
            int minute = now.get(Calendar.MINUTE);
            int hourminute = hour * 60 + minute;

            String className = "";

            PCoreFlexCalendar pc = PCoreFlexCalendar.sharedCalendar();

            // The shown date is kept and put back afterwards, because block times are read by
            // moving the shared calendar to today.
            Calendar oldDate = pc.currentDate;

            // Make sure the calendar is set to today...
            pc.date(Calendar.getInstance());

            // Blocks are named Z1, Z2 and so on; loop index i maps to block Z(i+1).
            for(int i = 0; i < pc.blocks.size(); i++) {
                String block = String.format("Z%d", i + 1);
                String s = pc.blockStart.get(block);
                String e = pc.blockEnd.get(block);
                // The first block is stretched to run from 01:00 until the start of Z2 (until 23:59
                // when it is the day's only block). That way a photo taken before school still
                // lands in the first class of the day. The day's last block runs until 23:59.
                if(i == 0){
                    s = "01:00";
                    e = pc.zoneCount == 1 ? "23:59" : pc.blockStart.get("Z2");
                } else if(i == pc.zoneCount-1){
                    // For the last block, i equals zoneCount - 1 and the start is the end of block
                    // Z(i), the block before it; for Z4, that is Z3's end.
                    s = pc.blockEnd.get(String.format("Z%d", i));
                    e = "23:59";
                }
                // Only blocks whose start and end both hold ":" and which have a class assigned
                // are considered.
                if (s.contains(":") && e.contains(":") && pc.classForBlock.get(block).length() > 0) {

                    String shours[] = s.split(":");
                    String ehours[] = e.split(":");
                    int shour = Integer.parseInt(shours[0].trim());
                    int smin = Integer.parseInt(shours[1].trim());
                    int ehour = Integer.parseInt(ehours[0].trim());
                    int emin = Integer.parseInt(ehours[1].trim());

                    // Hours below 6 in any block after the first are read as afternoon times, so
                    // "1:30" becomes 13:30; the first block keeps its early start.
                    if(shour < 6 && i > 0){
                        shour += 12;
                    }

                    if(ehour < 6 && i > 0){
                        ehour += 12;
                    }

                    // Bounds are inclusive and later blocks overwrite earlier matches, so a time
                    // that falls on a shared boundary picks the later class.
                    if(shour * 60 + smin <= hourminute && hourminute <= ehour * 60 + emin) {
                        className = pc.classForBlock.get(block);
                    }
                }
            }

            // Restores the date captured before the scan so the screen shows the day it showed
            // before.
            pc.date(oldDate); // Set back date when finished

            // An empty class name means no block matched the current time, and an alert says so.
            if(className.length() > 0) {
                // We have a class name, now we can add
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);


                // Ensure that there's a camera activity to handle the intent
                if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                    // Create the File where the photo should go
                    File photoFile = null;
                    // A failure creating the target file shows an alert and leaves photoFile null,
                    // so the camera is not started.
                    try {
                        photoFile = createImageFile(className);
                    } catch (Exception ex) {
                        // Error occurred while creating the File: no photo is taken, so say so
                        new AlertDialog.Builder(getActivity()).setMessage(R.string.str_unabletocreatephoto).setPositiveButton(R.string.str_ok, null).show();
                    }
                    // Continue only if the File was successfully created
                    if (photoFile != null) {
                        Uri photoURI;

                        // From API 23 the file is shared as a content URI from the app's
                        // FileProvider ("<package>.provider") with read and write grants; older
                        // versions pass a plain file URI.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            photoURI = FileProvider.getUriForFile(MySchoolDay.appContext,
                                    MySchoolDay.appContext.getApplicationContext().getPackageName() + ".provider",
                                    photoFile);
                            takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        } else {
                            photoURI = Uri.fromFile(photoFile);
                        }

                        // EXTRA_OUTPUT makes the camera write the full image into the prepared
                        // file.
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

                        // REQUEST_TAKE_PHOTO (101) tags the result, which onActivityResult passes
                        // to the superclass.
                        startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
                    }
                }
            } else {
                // Reached when no class matched; the user is told and no photo is taken.
                AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
                dialog.setMessage(getString(R.string.str_unabletofindclass));
                dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                dialog.show();
            }
        }
    }

    /**
     * Takes a photo for a class given by the caller instead of matching it from block times.
     */
    public void addPhotoNoteForClass(String className){
        // This one actually takes the photo after the user chooses a class
        if(isCameraPermissionGranted()) {
            // An empty class name does nothing, and shows no message.
            if (className.length() > 0) {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                // Ensure that there's a camera activity to handle the intent
                if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                    // Create the File where the photo should go
                    File photoFile = null;
                    // File creation failures are only logged here; with photoFile null the camera
                    // is not started.
                    try {
                        photoFile = createImageFile(className);
                    } catch (IOException ex) {
                        // Error occurred while creating the File
                        Log.e("addPhotoNoteForClass", "Error creating file " + ex.toString());
                    } catch(Exception e) {
                        Log.e("JSON Parse", "Unknown exception " + e.toString());
                    }
                    // Continue only if the File was successfully created
                    if (photoFile != null) {

                        // Shared as in addPhotoNote: a FileProvider content URI with read and
                        // write grants from API 23 on.
                        takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        // The read and write flags are set on every API level, while the URI type
                        // still depends on the version.
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                                ? FileProvider.getUriForFile(MySchoolDay.appContext, MySchoolDay.appContext.getApplicationContext().getPackageName() + ".provider", photoFile)
                                : Uri.fromFile(photoFile));

                        startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
                    }
                }
            }
        }
    }

    /**
     * Creates an empty .jpg in the app's external files directory, named from school key, class
     * name, "PHOTONOTE" and a second-resolution timestamp.
     */
    private File createImageFile(String className) throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // For school key "abc" and class "Math" the prefix is "abc_Math_PHOTONOTE_" then the
        // timestamp and "_"; createTempFile adds random digits before ".jpg".
        String imageFileName = 		MySchoolDay.app.currentSchoolProfile.schoolKey+"_"+
                className+
                "_"+
                "PHOTONOTE"+
                "_"+
                timeStamp+
                "_";
        // The random part from createTempFile keeps two photos taken within the same second from
        // sharing a file.
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                getActivity().getExternalFilesDir(null) /* directory */
        );

        // Save a file: path
        mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        // The caller hands this file to the camera; mCurrentPhotoPath stores the same path with a
        // "file:" prefix.
        return image;
    }


    /**
     * Always reports true, so storage is never checked before a photo is written.
     */
    public boolean isStoragePermissionGranted() {
        return true;
    }

    /**
     * Satisfies the preference listener interface; a change to any key has no effect here.
     */
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Nothing to do
    }

}
