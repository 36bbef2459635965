/*
 * Builds a lunch settings screen where the user types a lunch note for each weekday and, when the
 * school profile uses schedule days, for each named schedule day, storing every entry in the
 * default SharedPreferences. onCreateView inflates the layout, then showActivities rebuilds all
 * rows from scratch and refreshAppearance applies light or dark colors and draws the utensils
 * icon; onResume and refresh run the rebuild again so rows follow the current student and profile.
 * Keys are "LUNCH-" plus the day name plus a suffix for students after the first. Each field saves
 * its text under the key stored in its tag when Done is pressed or focus leaves.
 */
package ca.norrivan.hgschoolapp;

import android.app.Activity;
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

public class FragmentConfigLunch extends FragmentModule {

    /**
     * Root view set in onCreateView; showActivities finds lunchConfigLayout through it, so it must
     * be assigned before showActivities first runs.
     */
    View mView;

    ArrayList<String> myStringArray1;
    SharedPreferences defaults;
    /**
     * Overwritten for every row built; listeners never read this field later and instead take the
     * key from the view's tag.
     */
    String key;
    String key2;
    EditText input;
    int index;
    /**
     * Suffix appended to every lunch preference key: empty for student 0, "_STUDENT2" for student
     * 2.
     */
    String studentKey;
    int currentStudent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_fragment_lunch_tab, container, false);
        showActivities();
        refreshAppearance(mView);
        return mView;
    }

    /**
     * Uses getView(), so it does nothing before the fragment's view exists; when it runs it also
     * rebuilds the rows, not just the colors.
     */
    void refreshAppearance() {

        if (getView() != null) {
            refreshAppearance(getView());
            showActivities();
        }
    }

    /**
     * Picks light-mode colors first and swaps them when dark mode is on, then paints the
     * background, the title text and a freshly drawn icon.
     */
    void refreshAppearance(View view) {

        int foregroundColor = MySchoolDay.LIGHTMODE_FOREGROUND;
        int backgroundColor = MySchoolDay.LIGHTMODE_BACKGROUND;
        Drawable checkboxbackgroundDrawable = MySchoolDay.app.getDrawable(R.drawable.schoolapp_checkbox_light);

        if (AppSettings.sharedSettings().isDarkModeOn()) {
            foregroundColor = MySchoolDay.DARKMODE_FOREGROUND;
            backgroundColor = MySchoolDay.DARKMODE_BACKGROUND;
            checkboxbackgroundDrawable = MySchoolDay.app.getDrawable(R.drawable.schoolapp_checkbox);
        }

        view.setBackgroundColor(backgroundColor);

        ((TextView) view.findViewById(R.id.lunchConfigTitle)).setTextColor(foregroundColor);

        int size = 40;
        int left = 0;
        int top = 0;
        // Density is rounded before scaling, so with density 2.625 the icon is 3 * 40 = 120 px
        // square, and with density 1.5 it is 2 * 40 = 80 px.
        int width = Math.round(MySchoolDay.appContext.getResources().getDisplayMetrics().density) * size;
        int height = Math.round(MySchoolDay.appContext.getResources().getDisplayMetrics().density) * size;

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas graphic = new Canvas(bitmap);
        RectF bounds = new RectF(left, top, width, height);

        // The icon fills a bounds rectangle covering the whole bitmap and keeps its aspect ratio,
        // drawn in the current foreground color.
        HGSchoolStyleKit.drawEventIconUtensils(graphic, bounds, HGSchoolStyleKit.ResizingBehavior.AspectFit, foregroundColor);

        ((ImageView) view.findViewById(R.id.iconLunch)).setImageBitmap(bitmap);
    }

    void showActivities() {

        // Preferences are re-read on every call, so a change of CurrentStudent made elsewhere
        // shows up on the next rebuild.
        defaults = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Preference keys get a per-student suffix for any student other than the first
        currentStudent = defaults.getInt("CurrentStudent", 0);
        // With CurrentStudent 0 keys look like "LUNCH-Monday"; with 1 they become
        // "LUNCH-Monday_STUDENT1", so each student keeps separate entries.
        if (currentStudent > 0)
            studentKey = String.format("_STUDENT%d", currentStudent);
        else
            studentKey = "";


        // Every size below is a constant times density to get pixels; at density 2.0 the 6-unit
        // spacers are 12 px and the 100-unit labels are 200 px.
        DisplayMetrics d = MySchoolDay.appContext.getResources().getDisplayMetrics();

        LinearLayout lunchConfigLayout = mView.findViewById(R.id.lunchConfigLayout);
        // Needed because this method runs from onCreateView, onResume and refresh; without
        // clearing, each call would append a duplicate set of rows.
        lunchConfigLayout.removeAllViews();

        // The "by weekday" header is shown only when schedule days are enabled, to set the weekday
        // rows apart from the schedule-day section added later.
        if (MySchoolDay.app.currentSchoolProfile.timetableXCDays) {
            LinearLayout breakLayout = new LinearLayout(getActivity());
            breakLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            breakLayout.setOrientation(LinearLayout.VERTICAL);

            View spaceView = new View(getActivity());
            spaceView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (6 * d.density)));

            TextView breakHeaderText = new TextView(getActivity());
            breakHeaderText.setText(getString(R.string.str_byWeekDay));
            breakHeaderText.setGravity(Gravity.CENTER_VERTICAL);
            breakHeaderText.setTextColor(Color.WHITE);
            breakHeaderText.setBackgroundColor(MySchoolDay.appContext.getResources().getColor(R.color.myschoolday_color));
            breakHeaderText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (20 * d.density));
            breakHeaderText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            breakHeaderText.setPadding((int) (4 * d.density), 0, 0, (int) (4 * d.density));
            breakLayout.addView(breakHeaderText);

            View spaceView2 = new View(getActivity());
            spaceView2.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (6 * d.density)));
            breakLayout.addView(spaceView2);

            lunchConfigLayout.addView(breakLayout);
        }

        // Parallel lists: the label at each index in mDays pairs with the preference key at the
        // same index in mDayKeys, and i advances through the keys in step with the loop.
        ArrayList<String> mDays = new ArrayList<>();
        ArrayList<String> mDayKeys = new ArrayList<>();

        mDays.add(getString(R.string.str_Monday));
        mDayKeys.add("LUNCH-Monday" + studentKey);
        mDays.add(getString(R.string.str_Tuesday));
        mDayKeys.add("LUNCH-Tuesday" + studentKey);
        mDays.add(getString(R.string.str_Wednesday));
        mDayKeys.add("LUNCH-Wednesday" + studentKey);
        mDays.add(getString(R.string.str_Thursday));
        mDayKeys.add("LUNCH-Thursday" + studentKey);
        mDays.add(getString(R.string.str_Friday));
        mDayKeys.add("LUNCH-Friday" + studentKey);

        int i = 0;
        for (String mDay : mDays) {

            // Colons are stripped from the localized day name before it is used as the row label.
            String tempDay = mDay.replace(":", "");
            key = mDayKeys.get(i++);

            LinearLayout breakLayout = new LinearLayout(getActivity());
            breakLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            breakLayout.setOrientation(LinearLayout.HORIZONTAL);
            breakLayout.setPadding(0, 0, (int) (6 * d.density), (int) (4 * d.density));

            TextView breakText = new TextView(getActivity());
            breakText.setText(tempDay);
            breakText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            // Fixed-width label column so all entry fields line up.
            breakText.setLayoutParams(new LinearLayout.LayoutParams((int) (100 * d.density), ViewGroup.LayoutParams.MATCH_PARENT));
            breakText.setTextColor(Color.parseColor("#888888"));
            breakText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (16 * d.density));
            breakText.setPadding(0, 0, (int) (4 * d.density), 0);
            breakLayout.addView(breakText);

            View spaceView = new View(getActivity());
            spaceView.setLayoutParams(new LinearLayout.LayoutParams((int) (4 * d.density), ViewGroup.LayoutParams.MATCH_PARENT));
            breakLayout.addView(spaceView);

            EditText breakTextEntry = new EditText(getActivity());
            // Prefilled from the stored value for this row's key, or empty when nothing was saved
            // yet.
            breakTextEntry.setText(defaults.getString(key, ""));
            breakTextEntry.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

            int foWidth = lunchConfigLayout.getWidth() > 0 ? lunchConfigLayout.getWidth() : (int) (d.density * 0);
            foWidth = foWidth - (int) (130 * d.density);

            breakTextEntry.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (40 * d.density)));
            breakTextEntry.setBackground(MySchoolDay.app.getDrawable(R.drawable.edittext_roounded));
            breakTextEntry.setTextColor(MySchoolDay.LIGHTMODE_FOREGROUND);
            breakTextEntry.setTextSize(TypedValue.COMPLEX_UNIT_PX, (20 * d.density));
            breakTextEntry.setMaxLines(1);
            // The tag carries this row's key into the listeners; reading the key field there
            // instead would give the key of the last row built.
            breakTextEntry.setTag(key);
            breakTextEntry.setPadding((int) (4 * d.density), 0, 0, 0);
            breakTextEntry.setImeOptions(EditorInfo.IME_ACTION_DONE);
            breakTextEntry.setSingleLine();

            // On Done the keyboard is hidden and the text saved, returning true to consume the
            // action; any other action returns false so default handling continues.
            breakTextEntry.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId,
                                              KeyEvent event) {

                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                        EditText et = (EditText) v;
                        String recessTag = (String) v.getTag();
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MySchoolDay.appContext);
                        // Writes asynchronously into the package's default preferences, the same
                        // store defaults reads from, so the next rebuild shows the saved text.
                        prefs.edit().putString(recessTag, et.getText().toString()).apply();

                        return true;
                    }
                    return false;
                }
            });

            // Saving on focus loss keeps edits made without pressing Done, such as when the user
            // taps into another row.
            breakTextEntry.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (!hasFocus) {
                        EditText et = (EditText) view;
                        String recessTag = (String) view.getTag();
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MySchoolDay.appContext);
                        prefs.edit().putString(recessTag, et.getText().toString()).apply();
                    }
                }
            });

            breakLayout.addView(breakTextEntry);

            lunchConfigLayout.addView(breakLayout);
        }

        // Schedule-day rows need both the flag and a non-empty day list, so with the flag on and
        // an empty list only the weekday header and weekday rows appear.
        if ((MySchoolDay.app.currentSchoolProfile.timetableXCDays) && (MySchoolDay.app.currentSchoolProfile.timetableXCDayList.size() > 0)) {

            LinearLayout breakLayout = new LinearLayout(getActivity());
            breakLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            breakLayout.setOrientation(LinearLayout.VERTICAL);

            View spaceView2 = new View(getActivity());
            spaceView2.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (6 * d.density)));
            breakLayout.addView(spaceView2);

            TextView breakHeaderText = new TextView(getActivity());
            breakHeaderText.setText(getString(R.string.str_byScheduleDay));
            breakHeaderText.setGravity(Gravity.CENTER_VERTICAL);
            breakHeaderText.setTextColor(Color.WHITE);
            breakHeaderText.setBackgroundColor(getActivity().getResources().getColor(R.color.myschoolday_color));
            breakHeaderText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (20 * d.density));
            breakHeaderText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            breakHeaderText.setPadding((int) (4 * d.density), (int) (4 * d.density), 0, (int) (4 * d.density));
            breakLayout.addView(breakHeaderText);

            View spaceView = new View(getActivity());
            spaceView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (6 * d.density)));
            breakLayout.addView(spaceView);

            lunchConfigLayout.addView(breakLayout);

            for (String mDay : MySchoolDay.app.currentSchoolProfile.timetableXCDayList) {

                breakLayout = new LinearLayout(getActivity());
                breakLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                breakLayout.setOrientation(LinearLayout.HORIZONTAL);
                breakLayout.setPadding(0, 0, 0, (int) (4 * d.density));

                // Schedule-day keys use the day's name directly; a day named "A" for student 1
                // gives "LUNCH-A_STUDENT1".
                key = "LUNCH-" + mDay + studentKey;

                TextView breakText = new TextView(getActivity());
                breakText.setText(mDay);
                breakText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                breakText.setLayoutParams(new LinearLayout.LayoutParams((int) (100 * d.density), ViewGroup.LayoutParams.MATCH_PARENT));
                breakText.setTextColor(Color.parseColor("#888888"));
                breakText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (16 * d.density));
                breakText.setPadding(0, 0, (int) (4 * d.density), 0);
                breakLayout.addView(breakText);

                View spaceView_ = new View(getActivity());
                spaceView_.setLayoutParams(new LinearLayout.LayoutParams((int) (4 * d.density), ViewGroup.LayoutParams.MATCH_PARENT));
                breakLayout.addView(spaceView_);

                EditText breakTextEntry = new EditText(getActivity());
                breakTextEntry.setText(defaults.getString(key, ""));
                breakTextEntry.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

                // Before the first layout pass the container width is 0, so a 380-unit fallback is
                // used; at density 2.0 that gives 760 - 260 = 500 px for the field.
                int fiWidth = lunchConfigLayout.getWidth() > 0 ? lunchConfigLayout.getWidth() : (int) (d.density * 380);
                fiWidth = fiWidth - (int) (130 * d.density);

                // Unlike the weekday fields, which use MATCH_PARENT, these fields get the explicit
                // width computed just above.
                breakTextEntry.setLayoutParams(new LinearLayout.LayoutParams(fiWidth, (int) (40 * d.density)));
                breakTextEntry.setBackground(MySchoolDay.app.getDrawable(R.drawable.edittext_roounded));
                breakTextEntry.setTextColor(MySchoolDay.LIGHTMODE_FOREGROUND);
                breakTextEntry.setTextSize(TypedValue.COMPLEX_UNIT_PX, (20 * d.density));
                breakTextEntry.setMaxLines(1);
                breakTextEntry.setTag(key);
                breakTextEntry.setPadding((int) (4 * d.density), 0, 0, 0);
                breakTextEntry.setImeOptions(EditorInfo.IME_ACTION_DONE);
                breakTextEntry.setSingleLine();

                breakTextEntry.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {

                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                            EditText et = (EditText) v;
                            String recessTag = (String) v.getTag();
                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MySchoolDay.appContext);
                            prefs.edit().putString(recessTag, et.getText().toString()).apply();

                            return true;
                        }
                        return false;
                    }
                });

                breakTextEntry.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (!hasFocus) {
                            EditText et = (EditText) view;
                            String recessTag = (String) view.getTag();
                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MySchoolDay.appContext);
                            prefs.edit().putString(recessTag, et.getText().toString()).apply();
                        }
                    }
                });

                breakLayout.addView(breakTextEntry);

                lunchConfigLayout.addView(breakLayout);

            }
        }

        // Visibility is decided by a plain substring search for "LUNCH" in the profile's timetable
        // JSON; the view is looked up through MySchoolDay.app, not through this fragment's layout.
        if (MySchoolDay.app.currentSchoolProfile.timetableJSON.contains("LUNCH")) {
            MySchoolDay.app.findViewById(R.id.config_page_lunch).setVisibility(View.VISIBLE);
        } else {
            MySchoolDay.app.findViewById(R.id.config_page_lunch).setVisibility(View.GONE);
        }

        // A 60-unit empty view after the last row leaves space below it at the end of the list.
        View bottomSpaceView = new View(getActivity());
        bottomSpaceView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (60 * d.density)));
        lunchConfigLayout.addView(bottomSpaceView);
    }

    /**
     * Rebuilds the rows each time the fragment resumes, re-reading the current student, the
     * preferences and the school profile.
     */
    @Override
    public void onResume() {

        super.onResume();

        showActivities();
    }

    /**
     * Guarded on mView rather than getView(), then reapplies colors and rebuilds the rows in the
     * same order as the no-argument refreshAppearance.
     */
    @Override
    public void refresh() {

        if (mView != null) {
            refreshAppearance(mView);
            showActivities();
        }
    }
}
