/*
 * Builds the morning-entry tab in code. showActivities reads the selected student from the default
 * SharedPreferences, clears the layout and adds one row per weekday. When the school profile has
 * schedule days, it also adds a header and one row per schedule day. Each row's EditText carries
 * its preference key in its tag, and saveField writes the text back when Done is pressed or focus
 * leaves. refreshAppearance sets the background and title colours for dark or light mode and draws
 * a morning icon into a bitmap; onCreateView, onResume and refresh all rebuild the rows, so stored
 * values are reloaded each time.
 */
package ca.norrivan.hgschoolapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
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

/**
 * Tab for the morning entry of each day, one text field per weekday and, when the school profile
 * uses schedule days, one per schedule day, saved in the default SharedPreferences under
 * "AM-<day><studentKey>".
 */
public class FragmentConfigAm extends FragmentModule {

    /**
     * Root view inflated in onCreateView. showActivities reads it without a null check, so it may
     * only run after onCreateView; refresh checks it first.
     */
    View mView;

    /**
     * Set by each showActivities call. addRow reads defaults, and every row key ends with
     * studentKey, so rows can only be built after both are set.
     */
    SharedPreferences defaults;
    String studentKey;

    public FragmentConfigAm() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_fragment_am_tab, container, false);

        // Both calls work on mView directly, because getView() is still null until onCreateView
        // returns.
        showActivities();
        refreshAppearance(mView);

        return mView;
    }

    void refreshAppearance() {
        // getView() is null before onCreateView returns and after the view is destroyed; in either
        // case nothing is redrawn.
        if (getView() != null) {
            refreshAppearance(getView());

            showActivities();
        }
    }

    void refreshAppearance(View view) {
        // Light-mode colours are the default, and dark mode replaces both when AppSettings reports
        // it on.
        int cForeground = MySchoolDay.LIGHTMODE_FOREGROUND;
        int cBackground = MySchoolDay.LIGHTMODE_BACKGROUND;
        if (AppSettings.sharedSettings().isDarkModeOn()) {
            cForeground = MySchoolDay.DARKMODE_FOREGROUND;
            cBackground = MySchoolDay.DARKMODE_BACKGROUND;
        }

        view.setBackgroundColor(cBackground);

        ((TextView) view.findViewById(R.id.amConfigTitle)).setTextColor(cForeground);

        // Density is rounded before the multiply. At density 2.625 it becomes 3, so the bitmap is
        // 120 px square rather than 105; at density 1.5 it becomes 2, giving 80 px.
        int imageSize = 40 * Math.round(getResources().getDisplayMetrics().density);

        Bitmap bitmap = Bitmap.createBitmap(imageSize, imageSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // AspectFit into a square target fills it exactly, so a 120 px bitmap scales the icon's
        // 100-unit design frame by 1.2.
        HGSchoolStyleKit.drawEventIconMorning(canvas, new RectF(0, 0, imageSize, imageSize), HGSchoolStyleKit.ResizingBehavior.AspectFit, cForeground);

        ((ImageView) view.findViewById(R.id.iconMorning)).setImageBitmap(bitmap);
    }

    /**
     * Rebuilds the rows for the student selected now.
     */
    void showActivities() {
        defaults = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // A value of 0, or no stored value, means the default student and an empty suffix. Student
        // 2 gives keys such as AM-Monday_STUDENT2.
        int currentStudent = defaults.getInt("CurrentStudent", 0);
        if (currentStudent > 0) {
            studentKey = String.format("_STUDENT%d", currentStudent);
        } else {
            studentKey = "";
        }

        LinearLayout rootControl = (LinearLayout) mView.findViewById(R.id.amConfigLayout);
        // Clearing first stops rows from stacking up, since this runs on create, on every resume
        // and on refresh.
        rootControl.removeAllViews();

        boolean xcDays = MySchoolDay.app.currentSchoolProfile.timetableXCDays;

        if (xcDays) {
            addHeader(rootControl, getString(R.string.str_byWeekDay));
        }

        addRow(rootControl, getString(R.string.str_Monday), "AM-Monday" + studentKey);
        addRow(rootControl, getString(R.string.str_Tuesday), "AM-Tuesday" + studentKey);
        addRow(rootControl, getString(R.string.str_Wednesday), "AM-Wednesday" + studentKey);
        addRow(rootControl, getString(R.string.str_Thursday), "AM-Thursday" + studentKey);
        addRow(rootControl, getString(R.string.str_Friday), "AM-Friday" + studentKey);

        // The schedule-day section is skipped when the list is empty, even with schedule days on.
        // Only the weekday header and rows remain.
        if (xcDays && MySchoolDay.app.currentSchoolProfile.timetableXCDayList.size() > 0) {
            addHeader(rootControl, getString(R.string.str_byScheduleDay));

            for (String dayStr : MySchoolDay.app.currentSchoolProfile.timetableXCDayList) {
                // The key uses the day name unchanged, while addRow strips colons from the label
                // only. A day named Day 1: is shown as Day 1 but saved under AM-Day 1: plus the
                // suffix.
                addRow(rootControl, dayStr, "AM-" + dayStr + studentKey);
            }
        }

        // An empty 60 dp view ends the list; at density 2 it is 120 px tall.
        View divider3 = new View(getActivity());
        divider3.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (60 * MySchoolDay.appContext.getResources().getDisplayMetrics().density)));
        rootControl.addView(divider3);
    }

    private void addHeader(LinearLayout rootControl, String title) {
        DisplayMetrics metrics = MySchoolDay.appContext.getResources().getDisplayMetrics();

        TextView eventTitle = new TextView(getActivity());
        eventTitle.setText(title);
        eventTitle.setGravity(Gravity.CENTER_VERTICAL);
        eventTitle.setTextColor(Color.WHITE);
        eventTitle.setBackgroundColor(getResources().getColor(R.color.myschoolday_color));
        // The size is in raw pixels scaled by density, so it ignores the user's font scale; at
        // density 2 the text is 40 px.
        eventTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * metrics.density);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, (int) (6 * metrics.density), 0, (int) (6 * metrics.density));
        eventTitle.setLayoutParams(params);
        eventTitle.setPadding((int) (4 * metrics.density), (int) (4 * metrics.density), 0, (int) (4 * metrics.density));
        rootControl.addView(eventTitle);
    }

    /**
     * One labelled field; the key travels in the field's tag and is saved on Done and when the
     * field loses focus.
     */
    private void addRow(LinearLayout rootControl, String dayName, String key) {
        DisplayMetrics metrics = MySchoolDay.appContext.getResources().getDisplayMetrics();

        LinearLayout lFrame = new LinearLayout(getActivity());
        lFrame.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        lFrame.setOrientation(LinearLayout.HORIZONTAL);
        lFrame.setPadding(0, 0, (int) (6 * metrics.density), (int) (4 * metrics.density));

        TextView eventTitle = new TextView(getActivity());
        eventTitle.setText(dayName.replace(":", ""));
        eventTitle.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        eventTitle.setLayoutParams(new LinearLayout.LayoutParams((int) (100 * metrics.density), LinearLayout.LayoutParams.MATCH_PARENT));
        eventTitle.setTextColor(Color.parseColor("#888888"));
        eventTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16 * metrics.density);
        eventTitle.setPadding(0, 0, (int) (8 * metrics.density), 0);
        lFrame.addView(eventTitle);

        EditText input = new EditText(getActivity());
        input.setText(defaults.getString(key, ""));
        input.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        input.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (40 * metrics.density)));
        input.setBackground(MySchoolDay.app.getDrawable(R.drawable.edittext_roounded));
        // The text stays the light-mode foreground in both modes, drawn on the rounded drawable
        // background.
        input.setTextColor(MySchoolDay.LIGHTMODE_FOREGROUND);
        input.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * metrics.density);
        // The tag is the only link between the field and its preference key; saveField reads it
        // back from here.
        input.setTag(key);
        input.setPadding((int) (4 * metrics.density), 0, 0, 0);
        input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        input.setSingleLine();
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done hides the keyboard, saves the field and returns true to consume the action.
                // Any other action returns false and is left to the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    saveField(v);
                    return true;
                }
                return false;
            }
        });
        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Saving on focus loss covers leaving a field without pressing Done.
                if (!hasFocus) {
                    saveField(view);
                }
            }
        });
        lFrame.addView(input);

        rootControl.addView(lFrame);
    }

    private void saveField(View field) {
        // Writes to the app context's default SharedPreferences, the same store showActivities
        // reads from. apply() saves in the background and reports no result.
        PreferenceManager.getDefaultSharedPreferences(MySchoolDay.appContext).edit()
                .putString((String) field.getTag(), ((EditText) field).getText().toString()).apply();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilding here reloads the rows for whichever student is selected when the tab comes
        // back.
        showActivities();
    }

    @Override
    public void refresh() {
        // Unlike refreshAppearance(), this uses mView, which stays set once onCreateView has run.
        if (mView != null) {
            refreshAppearance(mView);

            showActivities();
        }
    }

}
