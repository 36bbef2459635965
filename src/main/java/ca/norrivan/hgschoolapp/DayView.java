/*
 * Shows a single school day as a column of up to 20 class rows built in code, plus a WebView
 * holding the day's tag line or event list. onCreateView builds the rows once and keeps their
 * views in parallel lists, where index i belongs to zone key "Z(i+1)". showInfoForDate first moves
 * the shared calendar to a date, then fills, shows, hides and colors those rows from the
 * calendar's per-zone maps. Swipes step the date; taps and long presses map a touch to a zone and
 * open that class's dialog. Other dialogs save block events to default shared preferences, add
 * local events to the calendar, or launch the camera for a photo note.
 */
package ca.norrivan.hgschoolapp;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * A fragment that also serves as the preference-change listener, a touch listener and the
 * item-selected listener of the local-event color spinner opened by addLocalEvent.
 */
public class DayView extends FragmentModule implements SharedPreferences.OnSharedPreferenceChangeListener,
        View.OnTouchListener, AdapterView.OnItemSelectedListener {

    String APP_ID = "";
    String SENDER_ID = "";

    public static boolean firstLaunch;
    public static boolean storagePermission;

    /**
     * Root view inflated in onCreateView; showInfoForDate looks up the WebView and the layout to
     * re-lay out through it.
     */
    View mView;

    private Handler mUpdateHandler;
    private int mUpdateInterval = 1 * 60000; // 1 minute update interval

    ArrayList<HashMap<String, String>> calendarUpdateList;
    ArrayList <HashMap<String, String>> notificationList;
    /**
     * Parallel lists filled together in onCreateView, one entry per row in the same order, so
     * index i of zoneLabels, zoneBlocks, zoneStarts, zoneEnds and zoneDividers all belong to zone
     * Z(i+1). blockDividers holds one entry fewer, because no separator goes above the first row;
     * its entry i sits between rows i and i+1.
     */
    ArrayList zoneLabels;
    ArrayList zoneBlocks;
    ArrayList zoneStarts;
    ArrayList zoneEnds;
    ArrayList zoneDividers;
    ArrayList blockDividers;
    /**
     * The shared calendar every lookup goes through: it holds the displayed date plus per-zone
     * blocks, times, colors and events for that date.
     */
    PCoreFlexCalendar theCalendar;
    /**
     * showInfoForDate is only called from refresh once this is set, so refresh does nothing to the
     * screen before onCreateView has run.
     */
    CourseInfo courseInfoMgr;
    View overlayView;
    /**
     * Static, so the application context set in onCreateView stays reachable without a fragment
     * instance.
     */
    static Context appContext;
    String notificationContent;
    boolean handlingPush;
    boolean gettingOrientationChanges = false;
    JSONObject notificationJSON;
    /**
     * Set by createImageFile to a "file:" path of the most recent photo file.
     */
    String mCurrentPhotoPath;
    private ListView mDrawerList;
    boolean helpShowing;
    boolean sidebarOpen;
    ProgressDialog progress;
    int currentStudent;
    /**
     * Returning false leaves the event unconsumed, so other handlers still receive it.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * After refresh this is the calendar's own currentDate object, so nextDay and prevDay change
     * the calendar's date object in place before handing it back to showInfoForDate.
     */
    Calendar currentDate;
    /**
     * Assigned the same Calendar object as currentDate, not a copy, so later in-place changes
     * through add show up in both.
     */
    Calendar savedDate;

    private Menu mOptionsMenu;

    int titleColor; // Color of foreground title

    /**
     * Class name of the zone that was last tapped or long-pressed; addBlockEvent uses it as its
     * dialog title.
     */
    String longPressedClass;
    TextView longPressedClassView;
    boolean isResuming = false;
    /**
     * Zone key such as "Z3" for the last touched row, handed to the reminder part of the class
     * dialog.
     */
    String longPressedZoneKey = "";

    // Gestures
    private GestureDetector gDetector;
    private static final String DEBUG_TAG = "Gestures";

    private ProgressDialog pDialog;

    /**
     * Request code for the camera intent; onActivityResult does not check it and reloads for any
     * result.
     */
    static final int REQUEST_TAKE_PHOTO = 101;
    static final int DATE_DIALOG_ID = 999;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState){
        // attachToRoot is false, so the container only supplies layout parameters and the fragment
        // returns the view itself.
        mView = inflater.inflate(R.layout.day_view, container, false);

        // Stored statically so code without a fragment reference can reach a context.
        appContext = this.getActivity().getApplicationContext();

        Calendar.getInstance();

        // Default preferences are the store for the current student, the displayed-date keys and
        // the block events keyed by date and zone.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        //// The following two bools control whether we handle orientation changes and push
        handlingPush = false;
        // Both flags start false, and the sidebar starts closed, on each view creation.
        gettingOrientationChanges = false;
        sidebarOpen = false;
        // Any exception from loadSchoolInfo is printed and creation goes on with the calendar as
        // it stands.
        try {
            loadSchoolInfo();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        theCalendar = PCoreFlexCalendar.sharedCalendar();
        // Student index restored from preferences, with 0 when it was never saved.
        MySchoolDay.app.currentStudent = prefs.getInt("CurrentStudent", 0);

        // zonesMax only sets the initial capacity; the loop below always adds 20 entries, so loops
        // bounded by zonesMax read valid indexes only while zonesMax is at most 20.
        zoneBlocks = new ArrayList(theCalendar.zonesMax);
        zoneLabels = new ArrayList(theCalendar.zonesMax);
        zoneStarts = new ArrayList(theCalendar.zonesMax);
        zoneEnds = new ArrayList(theCalendar.zonesMax);
        zoneDividers = new ArrayList(theCalendar.zonesMax);
        blockDividers = new ArrayList(theCalendar.zonesMax);

        // Sizes below are dp values multiplied by the screen density and given in pixels; with a
        // density of 2, 12f * d gives 24 px text and the 35 dp start column is 70 px wide.
        Resources r = MySchoolDay.appContext.getResources();
        DisplayMetrics displayMetrics = r.getDisplayMetrics();
        int heightPx = displayMetrics.heightPixels;
        float d = displayMetrics.density;
        heightPx = displayMetrics.heightPixels;
        d = displayMetrics.density;

        //--- DAY BLOCKS ---//
        LinearLayout dayblocksLayout = (LinearLayout)mView.findViewById(R.id.dayblocksLayout);
        // Each row is a horizontal layout holding start time, end time, a 2 dp colored divider and
        // the class label, in that order; the texts shown here are placeholders that
        // showInfoForDate replaces.
        for (int i = 0; i < 20; i++) {
            String labelText = "CLASS"+(i+1);
            // Weight 1 inside the vertical container lets visible rows share the available height
            // evenly.
            LinearLayout lin = new LinearLayout(getActivity());
            lin.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
            lin.setOrientation(LinearLayout.HORIZONTAL);
            lin.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

            // START TIME ("8:00")
            TextView block1 = new TextView(getActivity());
            block1.setText("8:00");
            block1.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12f * d);
            block1.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            block1.setGravity(Gravity.TOP | Gravity.LEFT);
            // Fixed widths of 35 dp for the start time and 45 dp for the end time keep the time
            // columns aligned across every row.
            block1.setLayoutParams(new LinearLayout.LayoutParams((int) (35 * d), LinearLayout.LayoutParams.MATCH_PARENT));

            // END TIME ("4:00")
            TextView block2 = new TextView(getActivity());
            block2.setText("4:00");
            block2.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12f * d);
            block2.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
            block2.setGravity(Gravity.TOP | Gravity.RIGHT);
            block2.setLayoutParams(new LinearLayout.LayoutParams((int) (45 * d), LinearLayout.LayoutParams.MATCH_PARENT));

            // CLASS NAME ("MATH 30-1")
            TextView block = new TextView(getActivity());
            // The label starts as "CLASS1" to "CLASS20" until showInfoForDate writes the real
            // block text.
            block.setText(labelText);
            block.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16f * d);
            block.setMaxLines(3);
            block.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
            // Negative extra spacing of 3 dp pulls the up to three label lines closer together.
            block.setLineSpacing(-3f * d, 1.0f);
            block.setGravity(Gravity.TOP | Gravity.LEFT);
            // Width wrap_content with weight 1 lets the label take whatever width is left after
            // the two time columns and the divider.
            LinearLayout.LayoutParams classparams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
            block.setLayoutParams(classparams);
            // The tag uses the same "Z" plus 1-based index format as the calendar's zone keys.
            block.setTag("Z"+(i+1));
            block.setPadding((int)(5*d),0,0,0);
            block1.setTextColor(Color.BLACK);
            block2.setTextColor(Color.BLACK);
            block.setTextColor(Color.BLACK);
            // The three add calls keep the lists in step; any new per-row view must be added at
            // the same point to keep index i matched to zone Z(i+1).
            zoneStarts.add(block1);
            zoneLabels.add(block);
            zoneEnds.add(block2);

            lin.addView(block1);
            lin.addView(block2);

            // Colored for the dark-mode setting at creation; showInfoForDate recolors it for each
            // date from the zone's color.
            View divider = new View(getActivity());
            divider.setBackgroundColor(Color.parseColor(
                    AppSettings.sharedSettings().isDarkModeOn()?"#222222":"#e8e8e8"
            ));
            divider.setLayoutParams(new LinearLayout.LayoutParams((int)(2*d), LinearLayout.LayoutParams.MATCH_PARENT));
            lin.addView(divider);
            zoneDividers.add(divider);
            lin.addView(block);

            // Create a period divider
            if (i > 0) {
                // Added only from the second row on, so 20 rows get 19 separators, each placed
                // above its row.
                View thin = new View(getActivity());
                thin.setBackgroundColor(Color.parseColor(
                        AppSettings.sharedSettings().isDarkModeOn()?"#111111":"#f4f4f4"
                ));
                thin.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(1*d)));
                dayblocksLayout.addView(thin);
                blockDividers.add(thin);
            }

            dayblocksLayout.addView(lin);
            zoneBlocks.add(lin);
        }

        //////////////////////

        prefs.registerOnSharedPreferenceChangeListener(this);

        // Assigned after the rows exist, which lets refresh start drawing rows.
        courseInfoMgr = CourseInfo.sharedCourseInfo();

        // Swipes on the whole day view: right-to-left moves one day forward, left-to-right one day
        // back, vertical swipes do nothing; presses go to longPress and tapped.
        mView.setOnTouchListener(new OnFlingGestureListener() {

            @Override
            public void onRightToLeft() {
                nextDay(null);
            }

            @Override
            public void onLeftToRight() {
                prevDay(null);
            }

            @Override
            public void onBottomToTop() {

            }

            @Override
            public void onTopToBottom() {

            }

            @Override
            public void handleLongPress(MotionEvent e) {
                Calendar clickedDate = (Calendar)currentDate.clone();
                longPress(e);
            }

            @Override
            public boolean handleTap(MotionEvent e) {
                // The value from tapped tells the gesture listener whether the touch was consumed.
                return tapped(e);
            }

        });

        // The events WebView gets its own listener with the same swipe handling, but both tap and
        // long press open the full day detail instead of a class.
        mView.findViewById(R.id.dayInfo).setOnTouchListener(new OnFlingGestureListener() {

            @Override
            public void onRightToLeft() {
                nextDay(null);
            }

            @Override
            public void onLeftToRight() {
                prevDay(null);
            }

            @Override
            public void onBottomToTop() {

            }

            @Override
            public void onTopToBottom() {

            }

            @Override
            public void handleLongPress(MotionEvent e) {
                showDetail();
            }

            @Override
            public boolean handleTap(MotionEvent e) {
                showDetail();

                return true;
            }

        });

        // Any failure while setting the watermark image is ignored, so the day still shows without
        // it.
        try {
            ImageView wallpaperImageView = (ImageView)mView.findViewById(R.id.DayLogoView);
            String zFile = MySchoolDay.app.filePrefix();
            // The school profile draws its watermark into the logo view; refreshLogo repeats this
            // later.
            MySchoolDay.app.currentSchoolProfile.setWatermark(wallpaperImageView);
        } catch (Exception e) {}

        //////////////////////
        MySchoolDay.dayView = this;

        return mView;
    }

    @Override
    public void refresh() {
        // Falls back to today, then to the shared calendar, so neither is null when
        // showInfoForDate runs.
        if (currentDate == null) {
            currentDate = Calendar.getInstance();
        }

        if (theCalendar == null) {
            theCalendar = PCoreFlexCalendar.sharedCalendar();
        }

        // The calendar's date always wins here, so the screen follows the date the shared calendar
        // was last moved to.
        currentDate = theCalendar.currentDate;

        if (courseInfoMgr != null) {
            showInfoForDate(currentDate);
        }
    }

    @Override
    public void refreshLogo() {
        try {
            // The view is looked up again on each call, and the null check covers layouts without
            // a logo view.
            final ImageView wallpaperImageView = (ImageView) mView.findViewById(R.id.DayLogoView);
            if (wallpaperImageView != null) {
                MySchoolDay.app.currentSchoolProfile.setWatermark(wallpaperImageView);
            }
        } catch (Exception e) {}
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume redraws from the shared calendar's date, picking up changes made by other
        // modules while away.
        refresh();
    }

    public void showToDos() {
        MySchoolDay.app.showAllTasks();
    }

    /**
     * Compares a point against the view's on-screen rectangle, edges included; a row at screen
     * position (0, 300) that is 400 wide and 80 high contains y values 300 through 380.
     */
    private boolean isViewContains(View view, float rx, float ry) {
        int[] l = new int[2];
        view.getLocationOnScreen(l);
        int x = l[0];
        int y = l[1];
        int w = view.getWidth();
        int h = view.getHeight();
        if (rx < x || rx > x + w || ry < y || ry > y + h) {
            return false;
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returned activity, including a cancelled camera, reloads the timetable and redraws
        // the current date.
        theCalendar.loadTimetable();
        showInfoForDate(currentDate);
    }

    public void showHelp(View v) {
        // Keeps the displayed date before handing over to the calendar module's help.
        savedDate = currentDate;
        if (null != MySchoolDay.calendarModule) MySchoolDay.calendarModule.showHelp();
    }

    public void showToday(View v) {
        // showInfoForDate sets currentDate to the instance it receives, so the second getInstance
        // call replaces the one set here.
        currentDate = Calendar.getInstance();
        savedDate = currentDate;
        showInfoForDate(Calendar.getInstance());
    }

    public void notesView(View v, final String classname) {
        // Opens the class dialog only when the row label has text, so a zone with no class shows
        // nothing.
        savedDate = currentDate;

        final TextView t = (TextView)v;
        CharSequence classdescription = t.getText();
        if (!classdescription.equals("")) {
            AlertDialog.Builder alert;
            // The dialog is built on MySchoolDay.app, an activity context, with the light alert
            // theme.
            alert = new AlertDialog.Builder(MySchoolDay.app, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);

            // blockKey is set before refresh so the reminder part loads the data of the touched
            // zone.
            final ClassDetails aDialog = new ClassDetails(classname);
            aDialog.fragmentClassReminder.blockKey = longPressedZoneKey;
            aDialog.fragmentClassReminder.refresh();

            View m_View;
            LayoutInflater curInflater = MySchoolDay.app.getLayoutInflater();
            m_View = curInflater.inflate(R.layout.alert_title, null);
            TextView tv = (TextView) m_View.findViewById(R.id.tv);
            tv.setText(classname);
            alert.setCustomTitle(m_View);

            alert.setView(aDialog.view);
            alert.setNeutralButton(getString(R.string.str_done), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });

            // The shown dialog is stored on ClassDetails before its refresh, so that refresh can
            // reach the dialog.
            aDialog.dialog = alert.show();
            aDialog.refresh();
        }
    }

    // Launches the notes popup for the specified class
    public void reminderView(View v, final String classname) {
        // Long press ends in the same dialog as a tap; this only repeats the empty-text check
        // before notesView.
        savedDate = currentDate;

        final TextView t = (TextView)v;
        CharSequence classdescription = t.getText();
        if (!classdescription.equals("")) {
            notesView(v, classname);
        }
    }

    public void nextDay(View v) {
        // Calendar.add rolls over month and year, so the last day of a month plus one is the first
        // of the next.
        currentDate.add(Calendar.DATE, 1);
        showInfoForDate(currentDate);
    }

    public void prevDay(View v) {
        currentDate.add(Calendar.DATE, -1);
        showInfoForDate(currentDate);
    }

    // Put an event on the user's calendar
    public void setReminder(View v) {
        // The tapped view is matched to its zone by identity below, not by its text.
        TextView t = (TextView)v;

        try {
            // Runs only on API levels above 13, where the calendar provider's event insert intent
            // is used.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
                int i;
                String zoneKey = "Z1";
                // Checks each row's label against the passed view; when none matches the key stays
                // "Z1".
                for (i = 0; i < theCalendar.zonesMax; i++) {
                    TextView tv = (TextView)zoneLabels.get(i);
                    if (tv == t) {
                        zoneKey = "Z"+(i+1);
                    }
                }

                Calendar beginTime = (Calendar)currentDate.clone();
                // HOUR is the 12-hour field, so 8 with AM_PM set to AM gives 8:00 in the morning
                // on the displayed date.
                beginTime.set(Calendar.HOUR, 8);
                beginTime.set(Calendar.MINUTE, 0);
                beginTime.set(Calendar.AM_PM, Calendar.AM);
                Calendar endTime = (Calendar)beginTime.clone();
                // Events are one hour long, 8:00 to 9:00.
                endTime.add(Calendar.HOUR, 1);
                savedDate = currentDate;
                // The description joins the school key and zone key with a dot, for example
                // "<schoolKey>.Z3", naming the block the event came from.
                startActivity(new Intent(Intent.ACTION_EDIT)
                        .setData(CalendarContract.Events.CONTENT_URI)
                        .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime.getTimeInMillis())
                        .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime.getTimeInMillis())
                        .putExtra(CalendarContract.Events.TITLE, t.getText())
                        .putExtra(CalendarContract.Events.DESCRIPTION, MySchoolDay.app.currentSchoolProfile.schoolKey+"."+zoneKey)
                );
            }
        } catch (ActivityNotFoundException e) {
            // Raised when no calendar app handles the edit intent; the user then gets a message
            // instead.
            AlertDialog.Builder alertDialog;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                alertDialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK);
            } else {
                alertDialog = new AlertDialog.Builder(getActivity());
            }
            alertDialog.setMessage(getString(R.string.str_unabletoaddreminder));
            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alertDialog.show();
        }
    }

    public void addBlockEvent(Calendar cal, final String zoneKey) {
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");

        LayoutInflater factory = LayoutInflater.from(getActivity());
        final View dialogView = factory.inflate(R.layout.blockeventadder, null);

        // The preference key joins the yyyy-MM-dd date, ".EVENT." and the zone key, so each date
        // and zone pair holds at most one saved event.
        final String dateStr = format1.format(cal.getTime())+".EVENT."+zoneKey;

        final Spinner eventSpinner = (Spinner)(dialogView.findViewById(R.id.eventSpinner));
        final EditText eventText = (EditText)dialogView.findViewById(R.id.eventUserEntered);

        // Prepare the spinner with a list of events
        // Add events from the day's eventlist
        List<String> list = new ArrayList<String>();
        // The weekday picks the school profile's event list key, for example Wednesday gives
        // "eventlist_Wednesday".
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        String eventList = "eventlist_" + (Calendar.MONDAY == dayOfWeek?"Monday":(Calendar.TUESDAY == dayOfWeek?"Tuesday":(Calendar.WEDNESDAY == dayOfWeek?"Wednesday":(Calendar.THURSDAY == dayOfWeek?"Thursday":(Calendar.FRIDAY == dayOfWeek?"Friday":(Calendar.SATURDAY == dayOfWeek?"Saturday":(Calendar.SUNDAY == dayOfWeek?"Sunday":"")))))));
        String theList = MySchoolDay.app.currentSchoolProfile.eventLists.get(eventList);
        // Entries in the list are separated by "$$", and each entry is comma-separated with the
        // event name in column 0 and the text for zone n in column n.
        String[] splitEvents = theList.split("\\$\\$");
        for (String event : splitEvents) {
            // Splitting a key such as "Z3" on "Z" gives an empty first part and "3", so zone is 3.
            Integer zone = Integer.valueOf(zoneKey.split("Z")[1]);
            // The -1 limit keeps trailing empty fields, so "Lunch,A," has length 3; with zone 2,
            // "Lunch,A,B" yields "Lunch: B", while an entry with too few columns adds nothing.
            String[] splitEvent = event.split(",", -1);
            if (splitEvent.length > zone) {
                list.add(splitEvent[0]+": "+splitEvent[zone]);
            }
        }

        // Add the generic events
        String[] stdEvents = { getString(R.string.str_elist_assignment),getString(R.string.str_elist_test),getString(R.string.str_elist_quiz),
                getString(R.string.str_elist_exam),getString(R.string.str_elist_review),getString(R.string.str_elist_practice),getString(R.string.str_elist_rehearsal),
                getString(R.string.str_elist_performance),getString(R.string.str_elist_assembly),getString(R.string.str_elist_fieldtrip),
                getString(R.string.str_elist_none) };
        // Generic choices follow the day's own events in the spinner.
        for (String event : stdEvents) {
            list.add(event);
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.dark_spinner_item, list);
        eventSpinner.setAdapter(adapter);

        // Preload with the saved event
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        // The typed field is preloaded with the saved event, or left empty when none exists; the
        // spinner starts at its first item.
        String theEvent = prefs.getString(dateStr, "");
        eventText.setText(theEvent);

        AlertDialog alertDialog;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            alertDialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK).create();
        } else {
            alertDialog = new AlertDialog.Builder(getActivity()).create();
        }

        // Titled with the class from the last tap or long press.
        alertDialog.setTitle(longPressedClass);
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.str_Cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.str_saveevent), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                // Typed text takes priority; the spinner choice is used only when the text field
                // is empty after trimming.
                String spinnerChoice = String.valueOf(eventSpinner.getSelectedItem()).trim();
                String typedText = eventText.getText().toString().trim();

                String theEvent = "";

                if (!typedText.isEmpty()) {
                    theEvent = typedText;
                } else {
                    theEvent = spinnerChoice;
                }

                // An empty choice or "-- NONE --" removes the stored key instead of saving it;
                // either way the day is redrawn to show the change.
                if (theEvent.isEmpty() || theEvent.equals("-- NONE --")) {
                    PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext())
                            .edit().remove(dateStr).commit();
                    showInfoForDate(currentDate);
                } else {
                    PreferenceManager.getDefaultSharedPreferences(
                            getActivity().getApplicationContext()).edit().putString(dateStr, theEvent).commit();
                    showInfoForDate(currentDate);
                }
            }
        });
        // Delete removes the stored event for this date and zone whatever the fields hold.
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.str_Delete), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                PreferenceManager.getDefaultSharedPreferences(
                        getActivity().getApplicationContext()).edit()
                        .remove(dateStr).commit();
                showInfoForDate(currentDate);
            }
        });

        alertDialog.setView(dialogView);
        alertDialog.show();
    }

    // On tap - show info
    public boolean tapped(MotionEvent e) {
        try {
            // Event coordinates are relative to the touched view, not the screen.
            int rx = (int) e.getX();
            int ry = (int) e.getY();

            final int DP = 60;
            float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    DP, getActivity().getResources().getDisplayMetrics());
            Rect dayInfoRect = new Rect();
            // getHitRect returns the WebView's rectangle in its parent, and a hit there opens the
            // day detail instead of a class.
            mView.findViewById(R.id.dayInfo).getHitRect(dayInfoRect);
            if (dayInfoRect.contains(rx, ry)) {
                showDetail();
                return true;
            }

            // Adding the heights of the calendar header and the top day bar moves the tap's y
            // towards screen coordinates for the row check; x is left as is. With a 56 px header,
            // a 40 px bar and a tap at y 100, rows are checked at y 196.
            ry += MySchoolDay.calendarModule.getView().findViewById(R.id.module_calendar_header).getHeight()
                    + MySchoolDay.calendarModule.getView().findViewById(R.id.dayviewtop).getHeight();
            // On special days no class rows are matched, so taps only reach the day detail.
            if ( ! theCalendar.isSpecialDay()) {
                for (int zoneid = 0; zoneid < theCalendar.zonesMax; zoneid++) {
                    TextView t = (TextView)zoneLabels.get(zoneid);
                    LinearLayout zone = (LinearLayout)zoneBlocks.get(zoneid);
                    if (isViewContains(zone, rx, ry)) {
                        longPressedZoneKey = "Z"+String.valueOf(zoneid+1);
                        // The row index becomes the zone key, which picks the class name from the
                        // calendar.
                        longPressedClass = theCalendar.classForBlock.get(longPressedZoneKey);
                        notesView(t, longPressedClass);
                        break;
                    }
                }
            }
            // True is returned even when no row matched; false only comes back when an exception
            // was caught, for example with no calendar module.
            return true;

        } catch (Exception ec) {
            // Catch any/all Exceptions and discard.
        }
        // Reached only after a caught exception.
        return false;
    }

    // On long press - show the class notes
    public void longPress(MotionEvent e) {
        try {
            // Same hit testing as tapped, ending in reminderView instead of notesView.
            int rx = (int) e.getX();
            int ry = (int) e.getY();

            final int DP = 60;
            float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    DP, getActivity().getResources().getDisplayMetrics());
            Rect dayInfoRect = new Rect();
            mView.findViewById(R.id.dayInfo).getHitRect(dayInfoRect);
            if (dayInfoRect.contains(rx, ry)) {
                showDetail();
                return;
            }

            // Same y offset as in tapped, so both gestures pick the same row for one spot.
            ry += MySchoolDay.calendarModule.getView().findViewById(R.id.module_calendar_header).getHeight()
                    + MySchoolDay.calendarModule.getView().findViewById(R.id.dayviewtop).getHeight();
            if ( ! theCalendar.isSpecialDay()) {
                for (int zoneid = 0; zoneid < theCalendar.zonesMax; zoneid++) {
                    TextView t = (TextView)zoneLabels.get(zoneid);
                    LinearLayout zone = (LinearLayout)zoneBlocks.get(zoneid);
                    if (isViewContains(zone, rx, ry)) {
                        longPressedZoneKey = "Z"+String.valueOf(zoneid+1);
                        longPressedClass = theCalendar.classForBlock.get(longPressedZoneKey);
                        reminderView(t, longPressedClass);
                        break;
                    }
                }
            }
            return;

        } catch (Exception ec) {
            // Catch any/all Exceptions and discard.
        }
        return;
    }

    /**
     * Color picked in the local-event dialog as "#RRGGBB", or empty for none; read when a local
     * event is saved.
     */
    String localEventColor = "";



    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Position 0 means no color, stored as an empty string.
        if (i > 0) {
            // Masking drops alpha, so a colorArray entry of 0xFF3366CC becomes "#3366CC"; spinner
            // position i indexes colorArray directly, so the colorNames array must match its
            // order.
            localEventColor = String.format("#%06X", (0xFFFFFF & HGACoreUtils.colorArray[i]));
        } else {
            localEventColor = "";
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    public void addLocalEvent(View v) {
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");

        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getActivity());

        LayoutInflater factory = LayoutInflater.from(getActivity());
        final View dialogView = factory.inflate(R.layout.localeventadder, null);

        final String dateStr = format1.format(currentDate.getTime());

        final Spinner eventColor = (Spinner)(dialogView.findViewById(R.id.eventColor));
        final EditText eventText = (EditText)dialogView.findViewById(R.id.localEvent);
        final TimePicker eventTime = (TimePicker)dialogView.findViewById(R.id.timePickerLE);

        List<String> list = new ArrayList<String>();

        // Prepare the color spinner
        Resources res = getActivity().getResources();
        String[] colorNames = res.getStringArray(R.array.colorNames);

        List values = new ArrayList();
        values.addAll(Arrays.asList(colorNames));

        // Every color name becomes a spinner row, in the same order used by onItemSelected.
        ColorSpinnerAdapter adapter = new ColorSpinnerAdapter(getActivity(), R.layout.color_spinner_rows, values, getActivity().getResources());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        eventColor.setAdapter(adapter);
        // Starting at position 0 puts the spinner on its first entry, which onItemSelected stores
        // as no color.
        eventColor.setSelection(0);

        // This fragment receives the selection and writes localEventColor.
        eventColor.setOnItemSelectedListener(this);

        // Setup event list
        ListView lv = (ListView) dialogView.findViewById(R.id.event_list);
        // Lists the calendar's current local events inside the dialog.
        final LocalEventAdapter leadapter =	new LocalEventAdapter(getActivity(), theCalendar.localEvents, theCalendar);
        lv.setAdapter(leadapter);

        AlertDialog alertDialog;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            alertDialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK).create();
        } else {
            alertDialog = new AlertDialog.Builder(getActivity()).create();
        }

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.str_done), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.str_saveevent), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                SharedPreferences prefs = PreferenceManager
                        .getDefaultSharedPreferences(getActivity().getApplicationContext());

                // API 23 and up read the picker through getHour and getMinute, older levels
                // through the current-hour calls; both store "%02d:%02d", so 9:05 is saved as
                // "09:05".
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    theCalendar.localEvents.add(new SchoolEvent(eventText.getText().toString(), "", localEventColor, "", String.format("%02d:%02d", eventTime.getHour(), eventTime.getMinute())));
                } else {
                    theCalendar.localEvents.add(new SchoolEvent(eventText.getText().toString(), "", localEventColor, "", String.format("%02d:%02d", eventTime.getCurrentHour(), eventTime.getCurrentMinute())));
                }
                // Saved right after the add and then redrawn, so the new event shows at once.
                theCalendar.saveLocalEvents();
                showInfoForDate(currentDate);
            }
        });

        alertDialog.setView(dialogView);
        alertDialog.show();
    }

    /**
     * View-taking form so the detail can be bound as a click handler.
     */
    public void showDetail(View v) {
        showDetail();
    }

    /**
     * Falls back to the shared calendar when no calendar is set yet.
     */
    public void showDetail() {
        if (theCalendar == null) {
            theCalendar = PCoreFlexCalendar.sharedCalendar();
        }

        // Shown only when the calendar module exists; the title is the calendar's date string and
        // the body its day-detail HTML.
        if (null != MySchoolDay.calendarModule) MySchoolDay.app.showHtmlDialog(theCalendar.dateString, theCalendar.dayDetailHTML());
    }

    // Display the specified date in the UI
    public void showInfoForDate(Calendar date) {
        // The calendar is moved first because every step below reads its fields for this date;
        // when the view is gone the calendar still moves.
        currentDate = date;
        theCalendar.date(date);

        View rl = this.getView();

        // Return if the view isn't available
        if (null == rl) return;

        rl.findViewById(R.id.RelativeLayout1)
                .setBackgroundColor(AppSettings.sharedSettings().isDarkModeOn()? MySchoolDay.DARKMODE_BACKGROUND : MySchoolDay.LIGHTMODE_BACKGROUND);


        //// If there is a banner, make space for it

        if (null != MySchoolDay.calendarModule) {
            // The module's header, quick-action icons and banner are updated for this date before
            // the rows.
            MySchoolDay.calendarModule.updateHeader(currentDate);
            MySchoolDay.calendarModule.setQuickActionIcons();

            // Put up the banner if necessary
            MySchoolDay.calendarModule.updateBanner();

            // Bottom padding matches the banner height while it is visible, and is 0 otherwise, so
            // the banner does not cover the last rows.
            if (null != MySchoolDay.calendarModule && null != MySchoolDay.calendarModule.bannerView) {
                rl.setPadding(0,0,0,

                        MySchoolDay.calendarModule.bannerView.getVisibility() == View.VISIBLE ?
                                MySchoolDay.calendarModule.bannerView.getHeight() :
                                0);
            }
        }

        // Set up the currentdate string, set shared prefs to point to it
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
        format1.setCalendar(date);
        // The date key is formatted with the given calendar, so it matches the keys used
        // elsewhere.
        final String dateStr = format1.format(date.getTime());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The listener is removed around these writes so this fragment is not notified of its own
        // changes.
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        // commit writes synchronously, so later readers see CURRENTDATE at once, and SAVED is
        // reset to false.
        prefs.edit().putString("CURRENTDATE", dateStr).commit();
        prefs.edit().putBoolean("SAVED", false).commit();
        prefs.registerOnSharedPreferenceChangeListener(this);

        SimpleDateFormat format = new SimpleDateFormat("EEEE");
        String day = format.format(date.getTime());

        format1 = new SimpleDateFormat("MMM dd, yyyy");
        format1.setCalendar(date);
        final String dateLabel = format1.format(date.getTime());

        // Separators are recolored each time so a dark-mode change shows without rebuilding the
        // rows.
        for (int i = 0; i < blockDividers.size(); i++) {
            View div = (View)blockDividers.get(i);
            div.setBackgroundColor(Color.parseColor(
                    AppSettings.sharedSettings().isDarkModeOn()?"#111111":"#f4f4f4"
            ));
        }

        // Show the day type
        try {
            // Cleared and then set to the type string; any failure, for example with no module, is
            // ignored.
            calendarModule.setDayTypeText("");

            calendarModule.setDayTypeText(theCalendar.typeString);
        } catch (Exception e) {}

        WebView web = (WebView)mView.findViewById(R.id.dayInfo);
        web.setBackgroundColor(Color.TRANSPARENT);

        // Default content is the calendar's tag line, centered, with a text color chosen by dark
        // mode; the event branch below replaces it.
        String theString = "<style>body {background-color: transparent; background: transparent;}</style><div style=\"text-align: center; "+(
                AppSettings.sharedSettings().isDarkModeOn()? "color: #ffcc33; ":"color: #0000cc; "
        )+"\">" + theCalendar.tagString+"</div>";

        Resources r = MySchoolDay.appContext.getResources();
        DisplayMetrics displayMetrics = r.getDisplayMetrics();
        float density = displayMetrics.density;
        int heightInPx = displayMetrics.heightPixels;
        // Screen height in dp sets how many events fit; 2400 px at density 3 gives 800 dp.
        float heightInDp = heightInPx / density;

        String headerStyle = AppSettings.sharedSettings().isDarkModeOn()? " color: #FFBF00;": " color: #0A5890;";
        // Events take the place of the tag line when there are any, or when a channel filter is
        // set.
        if (theCalendar.allEvents.size() > 0 || (null != MySchoolDay.calendarModule && null != MySchoolDay.calendarModule.channelFilter && MySchoolDay.calendarModule.channelFilter.length() > 0)) {
            // The events replace the tag line
            theString = "<style>body {background-color: transparent; background: transparent; font-size: 14px;}</style>";
            // A "showing only" banner is added when the filter is set and is not the "show all
            // events" string.
            if (null != MySchoolDay.calendarModule && null != MySchoolDay.calendarModule.channelFilter && MySchoolDay.calendarModule.channelFilter.length() > 0 && !MySchoolDay.calendarModule.channelFilter.equals(MySchoolDay.app.getResources().getString(R.string.str_showallevents))) {
                theString += "<div style=\"padding: 4px; margin: 0px; margin-bottom: 4px; "+headerStyle+(
                        AppSettings.sharedSettings().isDarkModeOn()? "border: 1px solid #444; background-color: rgba(100,100,100,0.1);":"border: 1px solid #880088; background-color: rgba(0,0,0,0.1); "
                )+" border-radius: 16px; text-align: center; \">" + MySchoolDay.app.getResources().getString(R.string.str_showingonly)
                        + "&nbsp;"+MySchoolDay.calendarModule.channelFilter+"</div>";
            }

            // Update number of events to show based on available screen space
            int numberOfEvents = 2;
            // The thresholds step the count up: above 600 dp 3, above 650 dp 4, above 700 dp 5,
            // above 750 dp 6, otherwise 2.
            if (heightInDp > 600) {
                numberOfEvents = 3;
            }
            if (heightInDp > 650) {
                numberOfEvents = 4;
            }
            if (heightInDp > 700) {
                numberOfEvents = 5;
            }
            if (heightInDp > 750) {
                numberOfEvents = 6;
            }

            // A special day asks for zonesMax events regardless of height.
            if (theCalendar.isSpecialDay()) numberOfEvents = theCalendar.zonesMax;

            // Capped by the number of events the calendar has for the day.
            if (numberOfEvents > theCalendar.allEvents.size()) numberOfEvents = theCalendar.allEvents.size();

            LinearLayout ll = (LinearLayout)rl.findViewById(R.id.dayblocksLayout);

            // Check how many periods we are showing and adjust the number of events to match
            if (numberOfEvents > 2 && theCalendar.zonesMax > 6) {
                // More periods leave less room: each of the two checks takes one event off while
                // more than 2 remain. At 800 dp with 10 events and zonesMax 9, the count goes 6,
                // then 5, then 4.
                numberOfEvents -= 1;
            }
            if (numberOfEvents > 2 && theCalendar.zonesMax > 8) {
                numberOfEvents -= 1;
            }

            //--- As needed, add in the day's EVENTS ---//
            if (theCalendar.isSpecialDay()) numberOfEvents = theCalendar.zonesMax;
            // The special-day rule is applied again after the caps, so a special day always
            // requests zonesMax events.
            theString += theCalendar.getEventsHtml(numberOfEvents, MySchoolDay.MSDpresentationType.normal);
        }

        // On screens denser than 2, the initial scale is density times 100, so a density of 3
        // gives 300.
        if (density > 2) {
            web.setInitialScale(Math.round(100 * density));
        }
        // The asset base URL lets the wrapped HTML refer to files in the app's assets.
        web.loadDataWithBaseURL("file:///android_asset", AppSettings.sharedSettings().wrapHTML(theString, false), "text/html", "utf-8", null);

        //--- DAY BLOCKS ---//

        // Set day blocks
        // Hide the unused blocks, then add the labels
        for (int i = 0; i < zoneLabels.size(); i++) {
            // Zone keys are 1-based, so row 0 reads block "Z1"; a missing block shows as an empty
            // label.
            String zoneKey = "Z"+(i+1);
            String theBlock = theCalendar.blocks.get(zoneKey);
            String blockLabel = theBlock==null? "":theBlock;

            // Rows at or past zoneCount are removed from layout with GONE; their parts are only
            // made invisible and are shown again when a later date has more zones.
            if (i >= theCalendar.zoneCount) {
                // Free the unused blocks
                if (i < zoneBlocks.size() ) {
                  ((View)zoneBlocks.get(i)).setVisibility(LinearLayout.GONE);
                  ((View)zoneLabels.get(i)).setVisibility(LinearLayout.INVISIBLE);
                  ((View)zoneStarts.get(i)).setVisibility(LinearLayout.INVISIBLE);
                  ((View)zoneEnds.get(i)).setVisibility(LinearLayout.INVISIBLE);
                  ((View)zoneDividers.get(i)).setVisibility(LinearLayout.INVISIBLE);
                }

                continue;
            }

            try {
                ((TextView)zoneLabels.get(i)).setText(blockLabel);
                // Extra block text is added after a vertical ellipsis, so "Math" with extra "Rm
                // 12" reads "Math  ⋮ Rm 12".
                String blockExtra = theCalendar.blockExtra.get(zoneKey)!=null?theCalendar.blockExtra.get(zoneKey):"";
                blockExtra = blockExtra==null?"":blockExtra;
                if (blockExtra != null && blockExtra.length() > 0) {
                    ((TextView)zoneLabels.get(i)).setText(blockLabel + "  \u22EE " + blockExtra);
                }
                ((View)zoneBlocks.get(i)).setVisibility(LinearLayout.VISIBLE);
                ((View)zoneLabels.get(i)).setVisibility(LinearLayout.VISIBLE);
                ((View)zoneStarts.get(i)).setVisibility(LinearLayout.VISIBLE);
                ((View)zoneEnds.get(i)).setVisibility(LinearLayout.VISIBLE);
                ((View)zoneDividers.get(i)).setVisibility(LinearLayout.VISIBLE);

            } catch (Exception e) {}
        }

        for (int i = 0; i < blockDividers.size(); i++) {
            // Separator i sits above row i+1, so it shows only for i below zoneCount-1; with
            // zoneCount 5, separators 0 to 3 show, one between each pair of the 5 rows.
            if (i >= theCalendar.zoneCount-1) {
                ((View)blockDividers.get(i)).setVisibility(LinearLayout.GONE);
            } else {
                ((View)blockDividers.get(i)).setVisibility(LinearLayout.VISIBLE);
            }
        }

        //--- FULL-DAY EVENT ---//
        if (theCalendar.typeString.equals("WE") ||
                theCalendar.typeString.equals("PD") ||
                theCalendar.typeString.equals("X") ||
                theCalendar.typeString.equals("EX") ||
                theCalendar.typeString.equals("DA") ||
                theCalendar.typeString.equals("SID") ||
                theCalendar.typeString.equals("RC")) {
        } else if (theCalendar.typeString.equals("")) {
        }

        // Setup the blocks with the correct block colors
        for (int i = 0; i < theCalendar.zonesMax; i++) {
            String zoneKey = "Z"+(i+1);
            // Values come back as Integer and are unboxed in the comparisons below, so they
            // compare by value.
            Integer rgb = theCalendar.colors.get(zoneKey);
            Integer rgbIndex = theCalendar.colorIndexes.get(zoneKey);
            // The time columns get the zone color with alpha 200, a bit lighter than the label's
            // full color.
            Integer lightColor = Color.argb(200,Color.red(rgb),Color.green(rgb),Color.blue(rgb));
            // The vertical divider uses the palette entry at the zone's color index.
            Integer dividerColor = HGACoreUtils.colorArray[rgbIndex];

            //// Set translucent overlay if it's a empty standard color
            int zerocolor = Color.argb(0x66, Color.red(HGACoreUtils.colorArray[0]), Color.green(HGACoreUtils.colorArray[0]), Color.blue(HGACoreUtils.colorArray[0]));
            // A zone holding palette entry 0 at alpha 0x66 keeps that exact color in its time
            // columns.
            if (rgb == zerocolor) lightColor = rgb;

            //// Set divider color to background
            if (rgb == 0 || rgbIndex == 0 || rgbIndex > 29) {
              // A zero color, index 0, or an index above 29 counts as no chosen color, so the
              // divider gets the neutral background and the time columns the raw value.
              lightColor = rgb;
              dividerColor = Color.parseColor(
                      AppSettings.sharedSettings().isDarkModeOn()?"#222222":"#e8e8e8"
              );
            }
            ((TextView) zoneLabels.get(i))
                    .setBackgroundColor(theCalendar.colors.get(zoneKey));
            ((TextView) zoneStarts.get(i))
                    .setBackgroundColor(lightColor);
            ((TextView) zoneEnds.get(i))
                    .setBackgroundColor(lightColor);
            ((View) zoneDividers.get(i))
                    .setBackgroundColor(dividerColor);

            ((TextView) zoneLabels.get(i))
                    .setTextColor(AppSettings.sharedSettings().isDarkModeOn()? MySchoolDay.DARKMODE_FOREGROUND : MySchoolDay.LIGHTMODE_FOREGROUND);
            // Uncolored zones take gray or the light-mode foreground for their times, and skip the
            // contrast check.
            if (rgb == 0 || rgbIndex == 0 || rgbIndex > 29) {
                ((TextView) zoneStarts.get(i))
                        .setTextColor(AppSettings.sharedSettings().isDarkModeOn()? Color.LTGRAY : MySchoolDay.LIGHTMODE_FOREGROUND);
                ((TextView) zoneEnds.get(i))
                        .setTextColor(AppSettings.sharedSettings().isDarkModeOn()? Color.LTGRAY : MySchoolDay.LIGHTMODE_FOREGROUND);

                continue;
            }

            // Times use dark text on light zone colors and light text on dark ones.
            if (PCoreFlexCalendar.isLightColor(lightColor)) {
                ((TextView) zoneStarts.get(i))
                        .setTextColor(AppSettings.sharedSettings().isDarkModeOn()? Color.BLACK : MySchoolDay.LIGHTMODE_FOREGROUND);
                ((TextView) zoneEnds.get(i))
                        .setTextColor(AppSettings.sharedSettings().isDarkModeOn()? Color.BLACK : MySchoolDay.LIGHTMODE_FOREGROUND);
            } else {
                ((TextView) zoneStarts.get(i))
                        .setTextColor(AppSettings.sharedSettings().isDarkModeOn()? Color.LTGRAY : Color.WHITE);
                ((TextView) zoneEnds.get(i))
                        .setTextColor(AppSettings.sharedSettings().isDarkModeOn()? Color.LTGRAY : Color.WHITE);
            }

        }

        // Times are written for every zone up to zonesMax, hidden ones included; an empty end time
        // shows nothing, otherwise it gets an em dash prefix, such as " —3:20".
        for (int i = 0; i < theCalendar.zonesMax; i++) {
            String zoneKey = "Z"+(i+1);
            ((TextView)zoneStarts.get(i)).setText(theCalendar.blockStart.get(zoneKey));
            if (theCalendar.blockEnd.get(zoneKey).length() > 0) {
                ((TextView)zoneEnds.get(i)).setText(" \u2014"+theCalendar.blockEnd.get(zoneKey));
            } else {
                ((TextView)zoneEnds.get(i)).setText("");
            }
        }

        // Redraw layout for any changes
        mView.findViewById(R.id.LinearLayout1).requestLayout();
    }

    public void addPhotoNote() {
        int minutes, hh1, mm1, hh2, mm2;
        int minutesNow;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {

            Calendar now = Calendar.getInstance();
            // Now in minutes since midnight; 13:45 gives 825.
            minutesNow = (now.get(Calendar.HOUR_OF_DAY))*60+now.get(Calendar.MINUTE);

            String theClass = "";
            // This local, not the field, holds the displayed date so the calendar can be pointed
            // back at it after the search.
            Calendar savedDate = currentDate;

            // Find the class whose block contains the current time
            for (int i = 0; i < zoneLabels.size(); i++) {
                // Every row is checked and a later match overwrites an earlier one, so the last
                // block containing now wins.
                String zoneKey = String.format("Z%d", i+1);
                String startTime = theCalendar.blockStart.get(zoneKey);
                String endTime = theCalendar.blockEnd.get(zoneKey);
                // The first block's window is widened to start at 01:00 and run up to the start of
                // Z2 (to 23:59 when it is the day's only block), so early taps still match the
                // first class. The day's last block runs until 23:59.
                if (i == 0) {
                    startTime = "01:00";
                    endTime = theCalendar.zoneCount == 1 ? "23:59" : theCalendar.blockStart.get("Z2");
                } else if (i == theCalendar.zoneCount-1) {
                    startTime = theCalendar.blockEnd.get(String.format("Z%d", i));
                    endTime = "23:59";
                }
                // Only windows with both times in h:mm form are checked.
                if (startTime.contains(":") && endTime.contains(":")) {
                    String theBlock = theCalendar.classForBlock.get(zoneKey);
                    // Zones without a class name are skipped.
                    if (theBlock.length() > 0) {
                        // Got a block to check, check the time
                        String[] split1 = startTime.split(":");
                        String[] split2 = endTime.split(":");
                        hh1 = Integer.parseInt(split1[0].trim());
                        mm1 = Integer.parseInt(split1[1].trim());
                        hh2 = Integer.parseInt(split2[0].trim());
                        mm2 = Integer.parseInt(split2[1].trim());

                        // Hours below 6 are taken as afternoon for all but the first block, so
                        // "1:10" becomes 13:10, which is 790 minutes; the first block's "01:00"
                        // start stays at 60.
                        if (hh1 < 6 && i > 0) hh1 += 12;
                        if (hh2 < 6 && i > 0) hh2 += 12;

                        int minutes1 = hh1 * 60 + mm1;
                        int minutes2 = hh2 * 60 + mm2;

                        // Both ends are inclusive; at 825 a block from 790 to 840 matches.
                        if (minutes1 <= minutesNow && minutesNow <= minutes2) {
                            theClass = theCalendar.classForBlock.get(zoneKey);
                        }
                    }
                }
            }

            // The calendar is pointed back at the displayed date before the camera is launched.
            theCalendar.date(savedDate);

            // The camera starts only when a class matched and some app can handle image capture.
            if (theClass.length() > 0) {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Ensure that there's a camera activity to handle the intent
                if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                    File photoFile = null;
                    try {
                        photoFile = createImageFile(theClass);
                    } catch (Exception ex) {
                        // Error occurred while creating the File: no photo is taken, so say so
                        new AlertDialog.Builder(getActivity()).setMessage(R.string.str_unabletocreatephoto).setPositiveButton(R.string.str_ok, null).show();
                    }
                    // Continue only if the File was successfully created
                    if (photoFile != null) {
                        // A FileProvider content URI with read and write grants from API 23 on; a
                        // plain file URI handed to the camera throws from Android 7 on
                        takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                                ? FileProvider.getUriForFile(MySchoolDay.appContext, MySchoolDay.appContext.getApplicationContext().getPackageName() + ".provider", photoFile)
                                : Uri.fromFile(photoFile));
                        // The result comes back in onActivityResult, which reloads the timetable.
                        startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
                    }
                }
            }
        }
    }

    public void addPhotoNoteForClass(String classname) {
        // Same capture flow for a named class without the time search, on API levels above 11; an
        // empty class name does nothing.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && classname.length() > 0) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Ensure that there's a camera activity to handle the intent
            if (takePictureIntent.resolveActivity(this.getActivity().getPackageManager()) != null) {
                File photoFile = null;
                try {
                    // File errors are only logged, so no camera starts and the user sees no
                    // message.
                    photoFile = createImageFile(classname);
                } catch (IOException ex) {
                    // Error occurred while creating the File
                    Log.e("addPhotoNoteForClass","Error creating file "+ex.toString());
                } catch(Exception e) {
                    Log.e("JSON Parse", "Unknown exception "+e.toString());
                }
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // Shared as in addPhotoNote
                    takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                            ? FileProvider.getUriForFile(MySchoolDay.appContext, MySchoolDay.appContext.getApplicationContext().getPackageName() + ".provider", photoFile)
                            : Uri.fromFile(photoFile));
                    startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
                }
            }
        }
    }

    private File createImageFile(String classDescription) throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // Names carry the school key, class and a yyyyMMdd_HHmmss stamp, so photo notes can be
        // matched to their class.
        String imageFileName = MySchoolDay.app.currentSchoolProfile.schoolKey+"_"+classDescription+"_PHOTONOTE_"+timeStamp+"_";
        // createTempFile adds a unique part between prefix and suffix, so two shots in the same
        // second get different files in the app's external files directory.
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                this.getActivity().getExternalFilesDir(null)      /* directory */
        );

        // Save a file: path for use with ACTION_VIEW intents
        mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        // The File itself is returned for the camera output; the "file:" form is kept only in
        // mCurrentPhotoPath.
        return image;
    }

    /**
     * Copies in 1 KB chunks until read returns -1; neither stream is closed here.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        // Only the bytes read in each pass are written, so a short last chunk adds no stale buffer
        // data.
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }
    }

    // Copies file from asset
    private void CopyFromAssetsToStorage(Context con, String Assets, String Storage) throws IOException {

        // Opens the named asset and a file at the given path, copies through CopyStream, then
        // flushes and closes both.
        InputStream IS = con.getAssets().open(Assets);
        OutputStream OS = new FileOutputStream(Storage);
        CopyStream(IS, OS);
        OS.flush();
        OS.close();
        IS.close();
    }

    /**
     * Copies in 5 KB chunks; the loop ends when read returns -1, which it does at end of stream.
     */
    private void CopyStream(InputStream Input, OutputStream Output) throws IOException {
        byte[] buffer = new byte[5120];
        int length = Input.read(buffer);
        while(length > 0)
        {
            Output.write(buffer, 0, length);
            length = Input.read(buffer);
        }
    }

    /**
     * Shows two ID images, looked up by position in the app's external files directory.
     */
    public class CustomImageAdapter extends BaseAdapter {
        Bitmap[] _data;
        Context _c;

        public CustomImageAdapter(Context c) {
            _c = c;
        }

        @Override
        public int getCount() {
            // The count is fixed at 2, for positions 0 and 1.
            return(2);
        }

        @Override
        public Object getItem(int position) {
            return _data[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) _c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.studentiditem, null);
            }
            ImageView imageView = (ImageView)convertView.findViewById(R.id.idPhoto);

            // Position picks the file "<schoolKey>_studentID0" or "_studentID1".
            String filename = getActivity().getExternalFilesDir(null).getAbsolutePath()+"/"+MySchoolDay.app.currentSchoolProfile.schoolKey + "" + "_studentID" + String.valueOf(position);
            File yourFile = new File(filename);

            BitmapFactory.Options options = new BitmapFactory.Options();
            // Sample size 2 decodes at half width and half height, a quarter of the pixels, to
            // save memory.
            options.inSampleSize = 2;

            // The app logo is shown when no ID photo exists.
            Bitmap bmp = yourFile.exists() ?
                    BitmapFactory.decodeFile(filename, options) :
                    BitmapFactory.decodeResource(getResources(), R.drawable.logoprimary, options);

            //// Deal with rotations
            if (bmp != null) {
                // Landscape bitmaps are turned 90 degrees to portrait, so 800×500 becomes 500×800.
                if (bmp.getWidth() > bmp.getHeight()) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(90);

                    imageView.setImageBitmap(Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true));
                } else {
                    imageView.setImageBitmap(bmp);
                }
            }
            return(convertView);
        }
    }

    // Shows the chosen date
    private class DateSetListener implements DatePickerDialog.OnDateSetListener {
        /**
         * Picked fields go onto today's Calendar, keeping the current time of day; the month is
         * 0-based, as DatePicker supplies it.
         */
        @Override
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            Calendar chosenDate = Calendar.getInstance();
            chosenDate.set(Calendar.YEAR, selectedYear);
            chosenDate.set(Calendar.MONTH, selectedMonth);
            chosenDate.set(Calendar.DAY_OF_MONTH, selectedDay);
            // The shared calendar is moved here and again inside showInfoForDate, which redraws.
            PCoreFlexCalendar.sharedCalendar().date(chosenDate);
            showInfoForDate(chosenDate);
        }
    }

    /**
     * Routes link taps in the events WebView by URL, so every branch reports the load as handled.
     */
    class HgaWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Feedback and absence links are swallowed with no action.
            if (url.indexOf("didtap://feedback") == 0) {
                return true;
            } else if (url.indexOf("didtap://absence") == 0) {
                return true;

            } else if (url.indexOf("didtap://upcoming") == 0) {
                // Extract the date datapoint & display
                String[] splitUrl = url.split("/");
                // The last path segment of an upcoming link is read as a yyyy-MM-dd date, with an
                // English locale.
                SimpleDateFormat inFormat = new SimpleDateFormat("yyyy-MM-dd", java.util.Locale.ENGLISH);
                Date eventDate;
                try {
                    eventDate = inFormat.parse(splitUrl[splitUrl.length - 1]);
                    // After parse, the format's own Calendar holds the parsed date, and that
                    // object becomes the displayed date.
                    Calendar c = inFormat.getCalendar();
                    showInfoForDate(c);
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }
            } else if (HGACoreUtils.isHttpsLinkTo(url, "links.school-app.example")) {
                // Links to the app's link host get the user id when one is known; withUserId
                // starts the query with it or adds it with "&".
                if (AgendaApplication.userId != null && AgendaApplication.userId.length() > 0) {
                    // The user id starts the query, or is added to it with "&".
                    url = HGACoreUtils.withUserId(url);
                }
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(browserIntent);
                return true;
            } else if (url.contains("somePartOfYourUniqueUrl")) {
                // URLs containing this marker load inside the WebView itself.
                view.loadUrl(url);
                return true;
            } else {
                // Otherwise allow the OS to handle it
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // Any other URL goes to whatever app handles ACTION_VIEW for it.
                startActivity(intent);
                return true;
            }
            // Reached after an upcoming link, parsed or not, so that load is also reported as
            // handled.
            return true;
        }
    }

    /**
     * Resolves an HTML image source to a drawable resource by name.
     */
    private class ImageGetter implements Html.ImageGetter {

        @Override
        public Drawable getDrawable(String source) {
            int id;

            // Looks in the app's package first, then the platform package; a zero id means the
            // name was found in neither.
            id = getResources().getIdentifier(source, "drawable", getActivity().getPackageName());

            if (id == 0) {
                // the drawable resource wasn't found in our package, maybe it is a stock android drawable?
                id = getResources().getIdentifier(source, "drawable", "android");
            }

            if (id == 0) {
                // prevent a crash if the resource still can't be found
                return null;
            }
            else {
                Drawable d = getResources().getDrawable(id);
                // Bounds are set to the intrinsic size, since the HTML renderer draws within the
                // given bounds.
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                return d;
            }
        }
    }

    private void loadSchoolInfo() throws IOException {
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs,
                                          String key) {
    }

    // Builds the About text around the school name
    public String loadAboutFile()
    {
        // The About text is the opening asset file, the school name, then the closing file, joined
        // in that order.
        String text = HGACoreUtils.loadTextFile("about.html");
        text += MySchoolDay.app.currentSchoolProfile.schoolname;
        text += HGACoreUtils.loadTextFile("aboutfinal.html");
        return text;
    }

    public static boolean isDarkColor(int color) {
        if (android.R.color.transparent == color)
            return true;

        boolean rtnValue = false;

        // Channels are split out as 0 to 255 values.
        int[] rgb = { Color.red(color), Color.green(color), Color.blue(color) };

        // get luminance
        double luminance = 0.2126 * rgb[0] + 0.7152 * rgb[1] + 0.0722 * rgb[2];

        // dark colors
        if (luminance < 0.20f) rtnValue = true;

        // Luminance uses weights 0.2126, 0.7152 and 0.0722 on the raw channel values; pure black
        // gives 0, which is below 0.20, so it returns true.
        return rtnValue;
    }

}
