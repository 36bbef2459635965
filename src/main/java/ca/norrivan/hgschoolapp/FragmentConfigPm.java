/*
 * Builds the afternoon ("PM") notes screen: one labelled single-line text box per weekday, and,
 * when the school profile uses schedule days, one more box per day in its schedule-day list. Each
 * box is pre-filled from the default SharedPreferences and writes back to the same key when the
 * user presses Done or the box loses focus. The key is "PM-" plus the day name plus a suffix for
 * the current student, so each student keeps separate notes. showActivities rebuilds every row
 * from scratch and runs on view creation, on resume and on refresh(). refreshAppearance applies
 * light or dark colours and redraws the afternoon icon.
 */
package ca.norrivan.hgschoolapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Fragment for one settings tab; layout and colours come from R.layout.fragment_fragment_pm_tab
 * and the MySchoolDay constants.
 */
public class FragmentConfigPm extends FragmentModule {

    /**
     * Root view saved in onCreateView; showActivities looks up its container here, and refresh()
     * checks it for null so it does nothing before the view exists.
     */
    View mView;

    /**
     * Default preferences, reloaded at the start of each showActivities call and used to read each
     * row's saved text.
     */
    SharedPreferences defaults;
    int currentStudent;
    /**
     * Key suffix for the current student, e.g. student 3 gives "_STUDENT3", so Monday's key
     * becomes "PM-Monday_STUDENT3"; 0 or less gives "", so the key is plain "PM-Monday".
     */
    String studentKey;
    /**
     * Overwritten on every loop pass in showActivities, so after a build it holds only the last
     * row's key; the listeners read the key from each view's tag for this reason.
     */
    String key, key2;
    int index;
    ArrayList<String> myStringArray1;
    EditText input;

    public FragmentConfigPm() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_fragment_pm_tab, container, false);

        mView = v;

        // Rows are built before colours are applied; refreshAppearance only touches the root, the
        // title and the icon, so the order does not affect the rows.
        showActivities();
        refreshAppearance(v);

        return v;
    }

    /**
     * Uses the fragment's current view and does nothing if there is none yet; unlike the
     * one-argument form it also rebuilds the rows.
     */
    void refreshAppearance() {
        if (getView() != null) {
            refreshAppearance(getView());

            showActivities();
        }
    }

    /**
     * Picks the foreground and background colours from the dark-mode setting, paints the
     * background and title, then renders the afternoon icon into a fresh bitmap in the foreground
     * colour.
     */
    void refreshAppearance(View view) {
        int cForeground = MySchoolDay.LIGHTMODE_FOREGROUND;
        int cBackground = MySchoolDay.LIGHTMODE_BACKGROUND;

        Drawable imgCheckbox = MySchoolDay.app.getDrawable(R.drawable.schoolapp_checkbox_light);
        if (AppSettings.sharedSettings().isDarkModeOn()) {
            cForeground = MySchoolDay.DARKMODE_FOREGROUND;
            cBackground = MySchoolDay.DARKMODE_BACKGROUND;
            imgCheckbox = MySchoolDay.app.getDrawable(R.drawable.schoolapp_checkbox);
        }

        view.setBackgroundColor(cBackground);

        TextView tvTitle = view.findViewById(R.id.pmConfigTitle);
        tvTitle.setTextColor(AppSettings.sharedSettings().isDarkModeOn() ?
                MySchoolDay.DARKMODE_FOREGROUND : MySchoolDay.LIGHTMODE_FOREGROUND);

        // Icon edge in dp, scaled below by the rounded display density: density 2.625 rounds to 3,
        // giving a 120 by 120 pixel bitmap.
        int imageSize = 40;

        int dp = Math.round(getResources().getDisplayMetrics().density);
        imageSize = imageSize * dp;

        Bitmap bitmap = Bitmap.createBitmap(imageSize, imageSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // AspectFit keeps the drawing's proportions inside the square bitmap.
        HGSchoolStyleKit.drawEventIconAfternoon(canvas, new RectF(0, 0, imageSize, imageSize), HGSchoolStyleKit.ResizingBehavior.AspectFit, cForeground);

        ImageView icon = view.findViewById(R.id.iconAfternoon);
        icon.setImageBitmap(bitmap);

    }

    /**
     * Rebuilds the whole form. It reads the current student, clears the container, adds the
     * optional "by week day" header, then five weekday rows, then the optional schedule-day
     * section, and finally a bottom spacer. Each row is a right-aligned grey label, a 4dp gap and
     * an EditText.
     */
    void showActivities() {
        defaults = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // A missing "CurrentStudent" value reads as 0, which selects the un-suffixed keys.
        currentStudent = defaults.getInt("CurrentStudent", 0);
        if (currentStudent > 0) {
            studentKey = String.format("_STUDENT%d", currentStudent);
        } else {
            studentKey = "";
        }
        // Pixel sizes below are dp values times this density, e.g. 20dp text at density 2 is 40px.
        DisplayMetrics metrics = MySchoolDay.appContext.getResources().getDisplayMetrics();

        LinearLayout rootControl = (LinearLayout) mView.findViewById(R.id.pmConfigLayout);
        // Clearing first stops repeated calls (create, resume, refresh) from stacking duplicate
        // rows.
        rootControl.removeAllViews();


        // The weekday header appears only when the profile uses schedule days, to set the weekday
        // rows apart from the schedule-day section.
        if (MySchoolDay.app.currentSchoolProfile.timetableXCDays) {
            LinearLayout lFrame = new LinearLayout(getActivity());
            lFrame.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            lFrame.setOrientation(LinearLayout.VERTICAL);

            View vMargin = new View(getActivity());
            vMargin.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (6 * metrics.density)));

            TextView eventTitle = new TextView(getActivity());
            eventTitle.setText(getString(R.string.str_byWeekDay));
            eventTitle.setGravity(Gravity.CENTER_VERTICAL);
            eventTitle.setTextColor(Color.WHITE);
            eventTitle.setBackgroundColor(getResources().getColor(R.color.myschoolday_color));
            eventTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * metrics.density);
            eventTitle.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            eventTitle.setPadding((int) (4 * metrics.density), 0, 0, (int) (4 * metrics.density));
            lFrame.addView(eventTitle);

            View vMargin2 = new View(getActivity());
            vMargin2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (6 * metrics.density)));
            lFrame.addView(vMargin2);

            rootControl.addView(lFrame);
        }

        ArrayList<String> dayNames = new ArrayList<>();
        // Parallel to dayNames: index i of one matches index i of the other, so the label and the
        // storage key stay paired.
        final ArrayList<String> dayKeys = new ArrayList<>();

        dayNames.add(getString(R.string.str_Monday)); dayKeys.add("PM-Monday" + studentKey);
        dayNames.add(getString(R.string.str_Tuesday)); dayKeys.add("PM-Tuesday" + studentKey);
        dayNames.add(getString(R.string.str_Wednesday)); dayKeys.add("PM-Wednesday" + studentKey);
        dayNames.add(getString(R.string.str_Thursday)); dayKeys.add("PM-Thursday" + studentKey);
        dayNames.add(getString(R.string.str_Friday)); dayKeys.add("PM-Friday" + studentKey);

        for (int index = 0; index < dayNames.size(); index++) {
            // Strips any colon from the localized day label before it is shown.
            String eventName = dayNames.get(index).replace(":", "");
            key = dayKeys.get(index);

            LinearLayout lFrame = new LinearLayout(getActivity());
            lFrame.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            lFrame.setOrientation(LinearLayout.HORIZONTAL);
            lFrame.setPadding(0, 0, (int) (6 * metrics.density), (int) (4 * metrics.density));

            TextView eventTitle = new TextView(getActivity());
            eventTitle.setText(eventName);
            eventTitle.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            eventTitle.setLayoutParams(new LinearLayout.LayoutParams((int) (100 * metrics.density), LinearLayout.LayoutParams.MATCH_PARENT));
            eventTitle.setTextColor(Color.parseColor("#888888"));
            eventTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16 * metrics.density);
            eventTitle.setPadding(0, 0, (int)(4 * metrics.density), 0);
            lFrame.addView(eventTitle);

            View divider4 = new View(getActivity());
            divider4.setLayoutParams(new LinearLayout.LayoutParams((int) (4 * metrics.density), LinearLayout.LayoutParams.MATCH_PARENT));
            lFrame.addView(divider4);

            EditText input = new EditText(getActivity());
            // An unsaved day shows an empty box, since the default is "".
            input.setText(defaults.getString(key, ""));
            input.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            int boxWidth = (int) (380 * metrics.density);
            // Before the first layout pass the container width is 0, so the 380dp fallback
            // applies; this row's box fills the parent and does not use boxWidth.
            if  (rootControl.getWidth() > 0) {
                boxWidth = rootControl.getWidth();
            } else {
                boxWidth = (int) (380 * metrics.density);
            }
            input.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (40 * metrics.density)));
            input.setBackground(MySchoolDay.app.getDrawable(R.drawable.edittext_roounded));
            input.setTextColor(MySchoolDay.LIGHTMODE_FOREGROUND);
            input.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * metrics.density);
            // Together with setSingleLine and IME_ACTION_DONE, the keyboard shows a Done key that
            // fires the editor listener below.
            input.setMaxLines(1);
            // The key travels with the view as its tag, so the listener saves to this row's key
            // even though the shared field is overwritten by later rows.
            input.setTag(key);
            input.setPadding((int) (4 * metrics.density), 0, 0, 0);
            input.setImeOptions(EditorInfo.IME_ACTION_DONE);
            input.setSingleLine();
            // On Done, hides the keyboard and stores the box text under the tag key; any other
            // action returns false so the default handling still runs.
            input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;

                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                        EditText field = (EditText) v;
                        // Writes to the same default preferences that showActivities reads;
                        // apply() saves in the background without blocking the UI.
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MySchoolDay.appContext).edit();
                        editor.putString((String)v.getTag(), field.getText().toString()).apply();
                        handled = true;
                    }
                    return handled;
                }
            });

            // Saves again when focus leaves the box, so text is kept without pressing Done, e.g.
            // when the user taps another row.
            input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (!hasFocus) {
                        EditText field = (EditText) view;
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MySchoolDay.appContext).edit();
                        editor.putString((String)view.getTag(), field.getText().toString()).apply();
                    }
                }
            });

            lFrame.addView(input);

            rootControl.addView(lFrame);
        }

        // The schedule-day section is added only when schedule days are on and the list has at
        // least one entry; an empty list adds no header.
        if (MySchoolDay.app.currentSchoolProfile.timetableXCDays && MySchoolDay.app.currentSchoolProfile.timetableXCDayList.size() > 0) {
            LinearLayout lFrame = new LinearLayout(getActivity());
            lFrame.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            lFrame.setOrientation(LinearLayout.VERTICAL);

            View vMargin = new View(getActivity());
            vMargin.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (6 * metrics.density)));
            lFrame.addView(vMargin);

            TextView eventTitle = new TextView(getActivity());
            eventTitle.setText(getString(R.string.str_byScheduleDay));
            eventTitle.setGravity(Gravity.CENTER_VERTICAL);
            eventTitle.setTextColor(Color.WHITE);
            eventTitle.setBackgroundColor(getResources().getColor(R.color.myschoolday_color));
            eventTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * metrics.density);
            eventTitle.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            eventTitle.setPadding((int) (4 * metrics.density), (int) (4 * metrics.density), 0, (int) (4 * metrics.density));
            lFrame.addView(eventTitle);

            View vMargin2 = new View(getActivity());
            vMargin2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (6 * metrics.density)));
            lFrame.addView(vMargin2);

            rootControl.addView(lFrame);

            for (String dayStr : MySchoolDay.app.currentSchoolProfile.timetableXCDayList) {

                LinearLayout lFrame2 = new LinearLayout(getActivity());
                lFrame2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                lFrame2.setOrientation(LinearLayout.HORIZONTAL);
                lFrame2.setPadding(0, 0, 0, (int) (4 * metrics.density));

                // Schedule-day keys use the day string as given, e.g. day "A" for student 2 gives
                // "PM-A_STUDENT2".
                key = "PM-" + dayStr + studentKey;

                TextView eventTitle2 = new TextView(getActivity());
                eventTitle2.setText(dayStr);
                eventTitle2.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                eventTitle2.setLayoutParams(new LinearLayout.LayoutParams((int) (100 * metrics.density), LinearLayout.LayoutParams.MATCH_PARENT));
                eventTitle2.setTextColor(Color.parseColor("#888888"));
                eventTitle2.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16 * metrics.density);
                eventTitle2.setPadding(0, 0, (int) (4 * metrics.density), 0);
                lFrame2.addView(eventTitle2);

                View divider5 = new View(getActivity());
                divider5.setLayoutParams(new LinearLayout.LayoutParams((int) (4 * metrics.density), LinearLayout.LayoutParams.MATCH_PARENT));
                lFrame2.addView(divider5);

                EditText input = new EditText(getActivity());
                input.setText(defaults.getString(key, ""));
                input.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                int boxWidth = (int) (380 * metrics.density);
                if  (rootControl.getWidth() > 0) {
                    boxWidth = rootControl.getWidth();
                } else {
                    boxWidth = (int) (380 * metrics.density);
                }
                // The width is the container width minus 130dp: before layout at density 2 that is
                // 760 - 260 = 500px, leaving room for the 100dp label and the gap.
                input.setLayoutParams(new LinearLayout.LayoutParams(boxWidth - (int) (130 * metrics.density), (int) (40 * metrics.density)));
                input.setBackground(MySchoolDay.app.getDrawable(R.drawable.edittext_roounded));
                input.setTextColor(MySchoolDay.LIGHTMODE_FOREGROUND);
                input.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * metrics.density);
                input.setMaxLines(1);
                input.setTag(key);
                input.setPadding((int) (4 * metrics.density), 0, 0, 0);
                input.setImeOptions(EditorInfo.IME_ACTION_DONE);
                input.setSingleLine();
                // Same save-on-Done handling as the weekday rows, keyed by this row's tag.
                input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        boolean handled = false;

                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                            EditText field = (EditText) v;
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MySchoolDay.appContext).edit();
                            editor.putString((String)v.getTag(), field.getText().toString()).apply();
                            handled = true;
                        }
                        return handled;
                    }
                });

                // Same save-on-focus-loss handling as the weekday rows.
                input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (!hasFocus) {
                            EditText field = (EditText) view;
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MySchoolDay.appContext).edit();
                            editor.putString((String)view.getTag(), field.getText().toString()).apply();
                        }
                    }
                });

                lFrame2.addView(input);

                rootControl.addView(lFrame2);

            }
        }

        // 60dp of empty space after the last row keeps it clear of the bottom edge when scrolled
        // fully down.
        View divider3 = new View(getActivity());
        divider3.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (60 * metrics.density)));
        rootControl.addView(divider3);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilds on every resume so the boxes show the stored values for whichever student is
        // current at that point.
        showActivities();
    }

    @Override
    public void refresh() {
        if (mView != null) {
            refreshAppearance(mView);

            showActivities();
        }
    }

}
