/*
 * A settings screen where each class block gets a custom name, a colour and an optional catalogue
 * course, and every edit is stored in the default shared preferences. rebuildClasses draws one row
 * per block for each semester, and it enables or greys out each row according to the timetable's
 * enable and disable lists for the student's chosen schedule. The schedule spinner, the colour
 * spinners and the course picker each write to preferences and then rebuild the rows, so the
 * screen always reflects the stored values. The fields key, blockkey, courseId and colorindex are
 * shared between the row builder, the list-style editor in onItemClick and the dialogs. Row
 * listeners find their preference keys through view tags rather than through those fields.
 * RoundLayout clips a colour spinner to rounded corners, and ScheduleSpinnerAdapter supplies the
 * schedule names.
 */
package ca.norrivan.hgschoolapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentConfigClasses extends FragmentModule implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

    //fields
    View mView;
    Dialog dialog;
    Activity activity;
    /**
     * List used only by the onItemClick editor path; the OK button there swaps in a new
     * ClassListAdapter built from classLabels and myColorArray.
     */
    ListView classList;
    EditText input;
    SharedPreferences defaults;
    /**
     * Labels and colours indexed by list position for the onItemClick editor; rebuildClasses
     * replaces them with empty lists on every rebuild.
     */
    ArrayList<String> classLabels;
    ArrayList<Integer> myColorArray;
    /**
     * Maps a list position to a class number for onItemClick: a positive value opens the editor
     * and -2 toggles the alternate-schedule flag.
     */
    ArrayList<Integer> myClassRefs;
    /**
     * Position passed to the latest onItemClick, later used to update classLabels and
     * myColorArray.
     */
    int index;
    /**
     * Preference key of a class name, such as "CLASS3_STUDENT2". Each row built overwrites it and
     * so does onItemClick, so listeners read the key from the view tag instead.
     */
    String key;
    String classname;
    String classnameReal;
    /**
     * Preference key of the block-label override, such as "CLASS3.BLOCKNAME". It carries no
     * student suffix, so all students share it.
     */
    String blockkey;
    HashMap<String, String> courseList;
    /**
     * Parallel arrays from the course search: a row at position n in the results list maps to
     * courseListIDs[n], so both must be reloaded from the same search text.
     */
    String[] courseListNames;
    String[] courseListTitles;
    String[] courseListIDs;
    Spinner spinner;

    /**
     * Row key mapped to the label shown in that row's title column. The course picker uses it to
     * tell whether the user has renamed the class.
     */
    HashMap<String, String> defaultBlockNames;
    StudentProfile studentProfile;
    /**
     * Student number read from preferences; 0 means the default student and gives an empty
     * studentKey.
     */
    int currentStudent;
    String studentKey;


    //variables
    int classIndex;
    /**
     * Last colour position picked. onItemClick sets it to -1 before showing its editor so a save
     * there stores a colour only after the user picks one.
     */
    int colorindex = 0;
    /**
     * True while rebuildClasses runs, so ClassScheduleDropdown does not start a nested rebuild.
     */
    boolean rebuildingView;
    /**
     * Course id last loaded or picked, shared by the editor's OK button and the course dialogs.
     */
    String courseId = "";

    //course info
    CourseInfo courseInfoMgr;

    /**
     * Spinner for choosing among the school's schedules; it is shown only when the school has more
     * than one schedule.
     */
    Spinner altScheduleSpinner;

    /**
     * Inflates the layout, builds the rows, then loads the course catalogue. The rows need no
     * catalogue yet, since their course buttons read courseInfoMgr only when tapped.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootview = inflater.inflate(R.layout.fragment_fragment_class_tab, container, false);

        mView = rootview;

        activity = getActivity();
        // mView must be set before this call because showClasses looks up every widget through it.
        showClasses();

        // LoadInfo and then LoadUpdates fill the shared catalogue used by the course search
        // dialogs.
        courseInfoMgr = CourseInfo.sharedCourseInfo();
        courseInfoMgr.LoadInfo();
        courseInfoMgr.LoadUpdates();


        refreshAppearance(rootview);

        return rootview;
    }

    /**
     * Does nothing before the view exists; otherwise it reapplies the colours and rebuilds every
     * row.
     */
    void refreshAppearance() {
        if (getView() != null) {
            refreshAppearance(getView());
            showClasses();
        }
    }

    /**
     * Chooses the light or dark colour pair from the app setting and applies it to the background
     * and to both titles.
     */
    void refreshAppearance(View view) {
        int foreground = MySchoolDay.LIGHTMODE_FOREGROUND;
        int background = MySchoolDay.LIGHTMODE_BACKGROUND;
        Drawable checkboxImage = MySchoolDay.app.getDrawable(R.drawable.schoolapp_checkbox_light);
        if (AppSettings.sharedSettings().isDarkModeOn()) {
            foreground = MySchoolDay.DARKMODE_FOREGROUND;
            background = MySchoolDay.DARKMODE_BACKGROUND;
            checkboxImage = MySchoolDay.app.getDrawable(R.drawable.schoolapp_checkbox);
        }

        view.setBackgroundColor(background);
        ((TextView) view.findViewById(R.id.classesConfigTitle)).setTextColor(AppSettings.sharedSettings().isDarkModeOn() ? MySchoolDay.DARKMODE_FOREGROUND : MySchoolDay.LIGHTMODE_FOREGROUND);
        ((TextView) view.findViewById(R.id.scheduleSpinnerTitle)).setTextColor(foreground);
    }


    /**
     * Rebuilds the schedule selector for the current student, then redraws the class rows.
     */
    void showClasses() {

        // A fresh profile reloads the saved schedule so that the spinner and the row enabling
        // agree with what is stored.
        studentProfile = new StudentProfile(MySchoolDay.app.currentStudent);

        altScheduleSpinner = mView.findViewById(R.id.scheduleSpinner);
        // The listener is cleared before the adapter and selection are set, so the previous
        // listener does not respond to them; a new one is attached afterwards.
        altScheduleSpinner.setOnItemSelectedListener(null);
        View spinnerLayout = mView.findViewById(R.id.classSpinnerContainer);
        // With one schedule or none, there is nothing to pick, so the whole spinner container is
        // hidden.
        if (MySchoolDay.app.currentSchoolProfile.scheduleNames.size() > 1) {
            ScheduleSpinnerAdapter adapter = new ScheduleSpinnerAdapter(MySchoolDay.app.currentSchoolProfile.scheduleNames);
            altScheduleSpinner.setAdapter(adapter);
            Log.d("⭕️ schedule ", studentProfile.schedule.toString());
            // The spinner position comes from the enum ordinal, so scheduleNames must follow the
            // enum order that ClassScheduleDropdown maps back: 0 default and 1 to 3 the alternate
            // schedules.
            altScheduleSpinner.setSelection(studentProfile.schedule.ordinal());
            altScheduleSpinner.setOnItemSelectedListener(new ClassScheduleDropdown());
            spinnerLayout.setVisibility(View.VISIBLE);
        } else {
            spinnerLayout.setVisibility(View.GONE);
        }

        rebuildClasses();
    }

    /**
     * Clears the config layout and adds, for each semester, an optional header followed by one row
     * per block. Each row holds a block label, a name field, a colour spinner and a course button.
     * Rows whose block is off for the current schedule are disabled and drawn at half opacity.
     */
    void rebuildClasses() {
        // Set for the whole rebuild so that a schedule-spinner callback fired during it does not
        // rebuild again.
        rebuildingView = true;
        defaults = PreferenceManager.getDefaultSharedPreferences(
                MySchoolDay.appContext);
        // The NUMCLASSES preference, or 8 when it is missing, is only a fallback. The timetable's
        // block count below replaces it when it can be read.
        int numOfClasses = defaults.getInt("NUMCLASSES", 8);
        currentStudent = defaults.getInt("CurrentStudent", 0);

        // For example, student 2 gives the suffix "_STUDENT2", so each student keeps separate
        // class names and colours. Student 0 uses the plain keys.
        if (currentStudent > 0) {
            studentKey = String.format("_STUDENT%d", currentStudent);
        } else {
            studentKey = "";
        }

        try {
            // The count comes from the semester1 block names of the current timetable. Any
            // failure, such as a missing key or no timetable, keeps the preference value.
            numOfClasses = PCoreFlexCalendar.sharedCalendar().currentTimetable.getJSONObject("semesters").getJSONObject("semester1").getJSONArray("blocknames").length();

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // These lists are recreated empty on each rebuild, so the onItemClick editor sees no
        // entries until something fills them.
        classLabels = new ArrayList<String>();
        myColorArray = new ArrayList<Integer>();
        myClassRefs = new ArrayList<Integer>();
        defaultBlockNames = new HashMap<>();

        DisplayMetrics metrics = MySchoolDay.appContext.getResources().getDisplayMetrics();

        final LinearLayout configLayout = mView.findViewById(R.id.classConfigLayout);

        // Removes the old rows first; otherwise each rebuild would add a second copy of every row.
        configLayout.removeAllViews();

        Resources res = getActivity().getResources();
        String[] colorNames = res.getStringArray(R.array.colorNames);
        ArrayList<String> colorList = new ArrayList<>();
        colorList.addAll(Arrays.asList(colorNames));

        // Empty defaults mean that a missing timetable or a missing "blocks" object leaves every
        // block enabled, because blocks.has then finds nothing.
        JSONObject currentTimetable = new JSONObject();
        JSONObject blocks = new JSONObject();
        try {
            currentTimetable = MySchoolDay.app.currentSchoolProfile.timetableForDate(new Date());
            if (currentTimetable.has("blocks")) {
                blocks = currentTimetable.getJSONObject("blocks");
            }
        } catch (Exception e) {
        }
        // With no semester starts the loop does not run and the screen shows no rows.
        int semesters = MySchoolDay.app.currentSchoolProfile.semesterStarts().size();
        for (int semester = 0; semester < semesters; semester++) {
            // Semester 0 uses class numbers 1 to n. A later semester s starts at s*100+100, so
            // semester 1 gives 201, 202 and so on, and semester 2 gives 301 and onward.
            int offset = semester > 0 ? (semester * 100) + 100 : 0;
            // Headers are shown only when there is more than one semester. They consist of a 6dp
            // spacer, a "<semesterName> N" bar and another 6dp spacer.
            if (semesters > 1) {
                LinearLayout header = new LinearLayout(getActivity());
                LinearLayout.LayoutParams headerLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                header.setLayoutParams(headerLP);
                header.setOrientation(LinearLayout.VERTICAL);

                View spacer = new View(getActivity());
                LinearLayout.LayoutParams spacerLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (6 * metrics.density));
                spacer.setLayoutParams(spacerLP);
                header.addView(spacer);

                TextView sectionHeader = new TextView(getActivity());
                sectionHeader.setText((MySchoolDay.app.currentSchoolProfile.semesterName) + " " + String.valueOf(semester + 1));
                sectionHeader.setGravity(Gravity.CENTER_VERTICAL);
                sectionHeader.setBackgroundColor(getActivity().getResources().getColor(R.color.myschoolday_color));
                sectionHeader.setTextColor(Color.WHITE);
                sectionHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * metrics.density);
                sectionHeader.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                sectionHeader.setPadding((int) (4 * metrics.density), (int) (4 * metrics.density) , 0, (int) (4 * metrics.density));
                header.addView(sectionHeader);

                View spacer2 = new View(getActivity());
                LinearLayout.LayoutParams spacer2LP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (6 * metrics.density));
                spacer2.setLayoutParams(spacer2LP);
                header.addView(spacer2);

                configLayout.addView(header);
            }

            for (int i = 0; i < numOfClasses; i++) {
                LinearLayout row = new LinearLayout(getActivity());
                LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                row.setLayoutParams(rlp);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setPadding(0, 0, 0, (int) (4 * metrics.density));

                // Declared final so the row listeners can capture it; for example, i=2 in semester
                // 0 gives class 3.
                final int classNumber = offset + (i + 1);
                // Per-student key for the class name. The colour key adds "color" to it, and the
                // course button tags itself with it.
                key = "CLASS" + classNumber + studentKey;
                blockkey = "CLASS" + classNumber + ".BLOCKNAME";

                // The calendar's label for this class number; it also serves as the default name
                // and as the key into the timetable's block definitions.
                final String blockName = PCoreFlexCalendar.sharedCalendar().dictBlockNames.get("CLASS" + classNumber);
                // Blocks are enabled unless the timetable definition says otherwise.
                boolean blockEnabled = true;
                try {
                    if (blocks != null) {
                        // When a block has "enable", it is on only if the list holds the current
                        // schedule's token. "disable" is checked only when there is no "enable",
                        // and it turns the block off when the token is listed.
                        if (blocks.has(blockName)) {

                            JSONObject blockDefintion = blocks.getJSONObject(blockName);
                            if (blockDefintion.has("enable")) {
                                JSONArray blockSchedulesJSON = blockDefintion.getJSONArray("enable");
                                ArrayList<String> blockSchedules = new ArrayList<String>();
                                for (int j = 0; j < blockSchedulesJSON.length(); j++) {
                                    blockSchedules.add(blockSchedulesJSON.getString(j));
                                }

                                // Example: enable ["altschedule"] while the student uses DEFAULT
                                // finds no "schedule" token, so the row is disabled. A schedule
                                // value outside the four cases also leaves it disabled.
                                blockEnabled = false;
                                switch (studentProfile.schedule) {
                                    case DEFAULT:
                                        blockEnabled = blockSchedules.contains("schedule");
                                        break;
                                    case ALTSCHEDULE1:
                                        blockEnabled = blockSchedules.contains("altschedule");
                                        break;
                                    case ALTSCHEDULE2:
                                        blockEnabled = blockSchedules.contains("altschedule2");
                                        break;
                                    case ALTSCHEDULE3:
                                        blockEnabled = blockSchedules.contains("altschedule3");
                                        break;
                                    default:
                                        break;
                                }
                            } else if (blockDefintion.has("disable")) {
                                blockEnabled = true;
                                JSONArray blockSchedulesJSON = blockDefintion.getJSONArray("disable");
                                ArrayList<String> blockSchedules = new ArrayList<String>();
                                for (int j = 0; j < blockSchedulesJSON.length(); j++) {
                                    blockSchedules.add(blockSchedulesJSON.getString(j));
                                }
                                switch (studentProfile.schedule) {
                                    case DEFAULT:
                                        blockEnabled = !blockSchedules.contains("schedule");
                                        break;
                                    case ALTSCHEDULE1:
                                        blockEnabled = !blockSchedules.contains("altschedule");
                                        break;
                                    case ALTSCHEDULE2:
                                        blockEnabled = !blockSchedules.contains("altschedule2");
                                        break;
                                    case ALTSCHEDULE3:
                                        blockEnabled = !blockSchedules.contains("altschedule3");
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any error while reading the definition, such as a field of the wrong type,
                    // falls back to an enabled row.
                    blockEnabled = true;
                }


                TextView classTitle = new TextView(getActivity());
                // The block-label override, when one is saved, replaces the calendar label in the
                // title column; the same text is recorded as this row's default name.
                classTitle.setText(defaults.getString(blockkey, blockName));
                defaultBlockNames.put(key, defaults.getString(blockkey, blockName));
                classTitle.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                classTitle.setLayoutParams(new LinearLayout.LayoutParams((int) (80 * metrics.density), ViewGroup.LayoutParams.MATCH_PARENT));
                classTitle.setTextColor(Color.parseColor("#888888"));
                classTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16 * metrics.density);
                classTitle.setPadding(0, 0, (int) (4 * metrics.density), 0);
                row.addView(classTitle);

                EditText className = new EditText(getActivity());
                // Shows the saved class name for this student, or the block label if there is
                // none.
                className.setText(defaults.getString(key, blockName));
                className.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                // Before the first layout the width is 0, so 380dp is assumed. For example, at
                // density 2 that gives 760px minus 360px, a 400px starting width, and the weight
                // of 1 then adjusts it.
                int viewWidth = configLayout.getWidth() > 0 ? configLayout.getWidth() : (int) (380 * metrics.density);
                int classNameWidth = viewWidth - (int) (180 * metrics.density);
                className.setLayoutParams(new LinearLayout.LayoutParams(classNameWidth,
                        ViewGroup.LayoutParams.MATCH_PARENT, 1));
                className.setBackground(MySchoolDay.app.getDrawable(R.drawable.edittext_roounded));
                className.setTextColor(MySchoolDay.LIGHTMODE_FOREGROUND);
                className.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * metrics.density);
                className.setMaxLines(1);
                // The listeners below read their preference key from this tag, because the key
                // field is overwritten by later rows.
                className.setTag(key);
                className.setPadding((int) (4 * metrics.density), 0, 0, 0);
                className.setImeOptions(EditorInfo.IME_ACTION_DONE);
                className.setSingleLine();
                // Pressing Done hides the keyboard and saves the text; returning true consumes the
                // action. Other actions return false and are left to the default handling.
                className.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            // Hide keyboard
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                            EditText editText = (EditText) v;

                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
                                    MySchoolDay.appContext);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString((String)v.getTag(), editText.getText().toString()).apply();

                            return true;
                        }
                        return false;
                    }
                });
                className.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // Losing focus also saves, which covers edits that are left without
                        // pressing Done.
                        if (!hasFocus) {
                            EditText editText = (EditText) v;

                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
                                    MySchoolDay.appContext);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString((String)v.getTag(), editText.getText().toString()).apply();
                        }
                    }
                });
                // A disabled block keeps its saved values on screen but cannot be edited. The
                // colour spinner and the course button follow the same rule.
                className.setEnabled(blockEnabled);
                row.addView(className);

                View spacerview = new View(getActivity());
                spacerview.setLayoutParams(new LinearLayout.LayoutParams((int) (4 * metrics.density), ViewGroup.LayoutParams.MATCH_PARENT));
                row.addView(spacerview);

                Spinner colorSpinner = new Spinner(getActivity());
                colorSpinner.setLayoutParams(new LinearLayout.LayoutParams((int) (40 * metrics.density), (int) (40 * metrics.density)));
                colorSpinner.setEnabled(blockEnabled);
                ColorSpinnerAdapter colorAdapter = new ColorSpinnerAdapter(getActivity(), R.layout.color_spinner_rows, colorList, getActivity().getResources());
                colorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                colorSpinner.setAdapter(colorAdapter);
                // onItemSelected saves the chosen position under this tag, for example
                // "CLASS3_STUDENT2color".
                colorSpinner.setTag(key + "color");
                Integer selIdx = null;
                // Colours are normally stored as strings. If one was stored as an int, getString
                // throws ClassCastException and the int is read instead. A missing value gives
                // position 0.
                try {
                    selIdx = Integer.parseInt(defaults.getString(key + "color", "0"));
                } catch (ClassCastException ex) {
                    selIdx = defaults.getInt(key + "color", 0);
                }
                // The selection and the tint both come from the same stored index, which must be a
                // valid position in HGACoreUtils.colorArray.
                colorSpinner.setSelection(selIdx);
                colorSpinner.setBackgroundColor(HGACoreUtils.colorArray[selIdx]);
                colorSpinner.setOnItemSelectedListener(this);

                // The square spinner is wrapped so that its tint is drawn with rounded corners.
                RoundLayout roundedColorSpinner = new RoundLayout(getActivity());
                roundedColorSpinner.addView(colorSpinner);

                row.addView(roundedColorSpinner);

                ImageView courseButton = new ImageView(getActivity());
                courseButton.setLayoutParams(new LinearLayout.LayoutParams((int) (40 * metrics.density), ViewGroup.LayoutParams.MATCH_PARENT, 1));
                courseButton.setBackgroundColor(Color.TRANSPARENT);
                // Tagged with the row key so the dialog can save the name and course for the
                // correct class and student.
                courseButton.setTag(key);
                courseButton.setPadding((int) (4 * metrics.density), 0, 0, 0);
                courseButton.setImageDrawable(AppSettings.sharedSettings().isDarkModeOn() ? MySchoolDay.app.getDrawable(R.drawable.fachannels_white) : MySchoolDay.app.getDrawable(R.drawable.fachannels));
                courseButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens a searchable course picker, prefilled with this row's saved class
                        // name, that can rename the class and link a course to it.
                        final View coursedialog = LayoutInflater.from(getActivity()).inflate(R.layout.course_selector, null);
                        AlertDialog alertDialog;
                        // On API 11 and later the dialog uses the device's dark theme, which
                        // matches the white search text set below.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            alertDialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK).create();
                        } else {
                            alertDialog = new AlertDialog.Builder(getActivity()).create();
                        }
                        alertDialog.setTitle("Select Course");
                        final ListView resultsList = coursedialog.findViewById(R.id.resultsList);
                        ((TextView)coursedialog.findViewById(R.id.searchtext)).setText(defaults.getString((String)v.getTag(), ""));
                        ((TextView)coursedialog.findViewById(R.id.searchtext)).setTextColor(Color.WHITE);
                        // Titles are loaded only once here, while names and ids are reloaded on
                        // each search; a picked course's title is the first line of its entry.
                        courseListTitles = courseInfoMgr.getCourseNames(((TextView)coursedialog.findViewById(R.id.searchtext)).getText() + "", "");
                        // Names fill the results list, and ids at the same index are what a tap
                        // saves, so both come from the same search text.
                        courseListNames = courseInfoMgr.getCourseList(((TextView)coursedialog.findViewById(R.id.searchtext)).getText() + "");
                        courseListIDs = courseInfoMgr.getCourseIds(((TextView)coursedialog.findViewById(R.id.searchtext)).getText() + "");

                        ((TextView)coursedialog.findViewById(R.id.searchtext)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                // The search field's editor action re-runs the search with the
                                // current text and replaces the results adapter. It returns false
                                // so the default handling still runs.
                                courseListNames = courseInfoMgr.getCourseList(((TextView)coursedialog.findViewById(R.id.searchtext)).getText() + "");
                                courseListIDs = courseInfoMgr.getCourseIds(((TextView)coursedialog.findViewById(R.id.searchtext)).getText() + "");
                                ((ListView)coursedialog.findViewById(R.id.resultsList)).setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.courselistitem, R.id.courseEntry, courseListNames));
                                return false;
                            }
                        });

                        ((TextView)coursedialog.findViewById(R.id.searchButton)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The search button does the same as the editor action: it reloads
                                // names and ids together, then resets the list.
                                courseListNames = courseInfoMgr.getCourseList(((TextView)coursedialog.findViewById(R.id.searchtext)).getText() + "");
                                courseListIDs = courseInfoMgr.getCourseIds(((TextView)coursedialog.findViewById(R.id.searchtext)).getText() + "");
                                ((ListView)coursedialog.findViewById(R.id.resultsList)).setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.courselistitem, R.id.courseEntry, courseListNames));
                            }
                        });

                        // A final copy so the nested listeners can dismiss this dialog.
                        final AlertDialog courseDialog = alertDialog;
                        ((TextView) coursedialog.findViewById(R.id.cancelButton)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                courseDialog.dismiss();
                            }
                        });

                        // The list is tagged with the row key, which item taps read back as the
                        // preference key.
                        resultsList.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.courselistitem, R.id.courseEntry, courseListNames));
                        resultsList.setTag(v.getTag());
                        resultsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                // The id taken at the tapped position; an empty id marks an entry
                                // that is not a course.
                                final String newCId = courseListIDs[position];
                                final String courseUpdateKey = (String)parent.getTag();

                                // The saved name is compared with the row's default label, with a
                                // missing name counting as equal. If the user has renamed the
                                // class, they are asked before it is overwritten; if not, it is
                                // replaced without asking.
                                if (!TextUtils.equals(defaults.getString((String)parent.getTag(), defaultBlockNames.get((String)parent.getTag())), defaultBlockNames.get((String)parent.getTag()))) {
                                    //prompt
                                    final String newName = courseListNames[position].split("\n")[0].isEmpty() ? defaultBlockNames.get((String)parent.getTag()) : courseListNames[position].split("\n")[0];
                                    // The prompt offers either renaming the class to the course
                                    // title or keeping the current name. Both choices store the
                                    // course id.
                                    AlertDialog.Builder alert = new AlertDialog.Builder(MySchoolDay.app);
                                    alert.setTitle("Update Block Title");
                                    alert.setMessage("Update the block title with the selected course name?")
                                            .setCancelable(false)
                                            .setPositiveButton("Change it to '" + newName + "'", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // The new name is written first because the course
                                                    // id is stored under a key made from the current
                                                    // name, such as "Math 10-COURSE".
                                                    defaults.edit().putString(courseUpdateKey, newName).commit();
                                                    String courseCodeKey = defaults.getString(courseUpdateKey, defaultBlockNames.get(courseUpdateKey));
                                                    // Course links are keyed by class name, not by slot,
                                                    // so renaming a class later leaves the old link
                                                    // under the old name.
                                                    defaults.edit().putString(courseCodeKey + "-COURSE", newCId).apply();
                                                    courseDialog.dismiss();
                                                    courseId = newCId;

                                                    // Only the renaming branch rebuilds the rows,
                                                    // because only it changes text that is on screen.
                                                    showClasses();
                                                }
                                            })
                                            .setNegativeButton("Leave it", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.cancel();
                                                    // The name stays unchanged, so the id is stored
                                                    // under the existing name's "-COURSE" key.
                                                    String courseCodeKey = defaults.getString(courseUpdateKey, defaultBlockNames.get(courseUpdateKey));
                                                    defaults.edit().putString(courseCodeKey + "-COURSE", newCId).apply();
                                                    courseDialog.dismiss();
                                                    courseId = newCId;
                                                }
                                            });
                                    alert.create().show();
                                } else {
                                    // The class was never renamed, so the course title's first
                                    // line becomes the name directly, followed by the course link
                                    // under that name.
                                    String courseCodeKey = null;
                                    // A header row (empty id) saves nothing, but the dialog still closes.
                                    if (!newCId.isEmpty()) {
                                        // commit writes the name synchronously before it is read
                                        // back to build the "-COURSE" key.
                                        defaults.edit().putString((String)parent.getTag(), courseListNames[position].split("\n")[0]).commit();
                                        courseCodeKey = defaults.getString((String)parent.getTag(), defaultBlockNames.get((String)parent.getTag()));
                                        defaults.edit().putString(courseCodeKey + "-COURSE", newCId).apply();
                                        courseId = newCId;
                                    }
                                    // The dialog closes and the rows are rebuilt whether or not
                                    // anything was saved.
                                    courseDialog.dismiss();
                                    showClasses();
                                }
                              }
                        });
                        alertDialog.setView(coursedialog);
                        alertDialog.show();

                    }
                });
                courseButton.setEnabled(blockEnabled);
                row.addView(courseButton);

                if (!blockEnabled) {
                    row.setAlpha(0.5f);
                }

                configLayout.addView(row);
            }
        }

        rebuildingView = false;
    }

    /**
     * Opens the list editor for a position directly. The adapter and view are null, which
     * onItemClick never reads.
     */
    public void showClassEditor(final int pos, final long id) {
        onItemClick(null, null, pos, id);
    }

    @Override
    public void onItemClick(final AdapterView<?> adapter, final View v, final int position, final long id) {

        // The position is stored so that the dialog callbacks can update classLabels and
        // myColorArray at the same index.
        index = position;

        classIndex = 0;
        try {
            // A null list, an out-of-range position or any other error gives 0, which matches
            // neither branch, so the tap does nothing.
            classIndex = myClassRefs != null ? myClassRefs.get(position) : 0;
        } catch (Exception e) {classIndex = 0;}
        if (classIndex > 0) {


            // Rebuilds the shared keys for this class. These fields, not view tags, are what the
            // editor's buttons use later.
            key = "CLASS" + classIndex + studentKey;
            blockkey = "CLASS" + classIndex + ".BLOCKNAME";
            classname = PCoreFlexCalendar.sharedCalendar().dictBlockNames.get("CLASS"+classIndex);
            // The name falls back from the per-student name to the block-label override, and then
            // to the calendar label.
            classnameReal = defaults.getString(key, defaults.getString(blockkey, classname));

            final View row = LayoutInflater.from(getActivity()).inflate(R.layout.classlistdialog, null);
            final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle(getString(R.string.str_blockinfotitle) + " " + defaults.getString(blockkey, classname));
            input = row.findViewById(R.id.classname);
            input.setText(classnameReal);

            spinner = (Spinner) row.findViewById(R.id.colors);
            Resources res = getActivity().getResources();
            String[] colorNames = res.getStringArray(R.array.colorNames);
            ArrayList<String> colorList = new ArrayList<>();
            colorList.addAll(Arrays.asList(colorNames));
            ColorSpinnerAdapter colorAdapter = new ColorSpinnerAdapter(getActivity(), R.layout.color_spinner_rows, colorList, getActivity().getResources());
            colorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(colorAdapter);
            // Preselects the saved colour; an empty preference selects position 0.
            spinner.setSelection(Integer.parseInt(defaults.getString(key + "color", "0")));
            spinner.setOnItemSelectedListener(this);

            // With an empty catalogue there is nothing to search, so the course button is hidden.
            if (courseInfoMgr.AllCourseNames().length < 1) {
                ((TextView) row.findViewById(R.id.searchCoursesButton)).setVisibility(View.GONE);
            } else {
                ((TextView) row.findViewById(R.id.searchCoursesButton)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String newCName = input.getText()+"";
                        defaults.edit().putString(key, newCName).apply();
                        classLabels.set(index, defaults.getString(blockkey, classname) + ": " + newCName);
                        // Saves the name and the picked colour before the editor is replaced by
                        // the course picker, because the picker reopens a fresh editor that
                        // reloads from preferences.
                        if (colorindex > -1) {
                            defaults.edit().putString(key + "color", String.valueOf(colorindex)).apply();
                        }
                        myColorArray.set(index, HGACoreUtils.colorArray[colorindex]);

                        alertDialog.dismiss();
                        final View coursedialog = LayoutInflater.from(getActivity()).inflate(R.layout.course_selector, null);
                        AlertDialog alertDialog;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            alertDialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK).create();
                        } else {
                            alertDialog = new AlertDialog.Builder(getActivity()).create();

                        }
                        alertDialog.setTitle("Select Course");
                        final ListView resultsList = coursedialog.findViewById(R.id.resultsList);
                        ((TextView)coursedialog.findViewById(R.id.searchtext)).setText(input.getText());
                        ((TextView)coursedialog.findViewById(R.id.searchtext)).setTextColor(Color.WHITE);
                        // Searches with the name just typed. Names and ids are loaded together so
                        // that a tap at index n saves the matching id.
                        courseListNames = courseInfoMgr.getCourseList(((TextView)coursedialog.findViewById(R.id.searchtext)).getText() + "");
                        courseListIDs = courseInfoMgr.getCourseIds(((TextView)coursedialog.findViewById(R.id.searchtext)).getText() + "");

                        ((TextView)coursedialog.findViewById(R.id.searchtext)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                courseListNames = courseInfoMgr.getCourseList(((TextView)coursedialog.findViewById(R.id.searchtext)).getText() + "");
                                courseListIDs = courseInfoMgr.getCourseIds(((TextView)coursedialog.findViewById(R.id.searchtext)).getText() + "");
                                ((ListView)coursedialog.findViewById(R.id.resultsList)).setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.courselistitem, R.id.courseEntry, courseListNames));
                                return false;
                            }
                        });
                        ((TextView)coursedialog.findViewById(R.id.searchButton)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                courseListNames = courseInfoMgr.getCourseList(((TextView)coursedialog.findViewById(R.id.searchtext)).getText() + "");
                                courseListIDs = courseInfoMgr.getCourseIds(((TextView)coursedialog.findViewById(R.id.searchtext)).getText() + "");
                                ((ListView)coursedialog.findViewById(R.id.resultsList)).setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.courselistitem, R.id.courseEntry, courseListNames));
                            }
                        });

                        final AlertDialog courseDialog = alertDialog;
                        ((TextView) coursedialog.findViewById(R.id.cancelButtonT)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                courseDialog.dismiss();
                                // Cancel goes back to the class editor, passing the class number
                                // as the position.
                                showClassEditor(classIndex, id);
                            }
                        });

                        resultsList.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.courselistitem, R.id.courseEntry, courseListNames));
                        resultsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                String selCourse = ((TextView)view).getText().toString();
                                courseDialog.dismiss();

                                String selCourseId = courseListIDs[position];
                                // The course is linked under the name the editor opened with, not
                                // under any unsaved text in the field.
                                defaults.edit().putString(classnameReal + "-COURSE", selCourseId).apply();
                                courseId = selCourseId;

                                // The editor is reopened so that it shows the new course details.
                                showClassEditor(classIndex, id);
                            }
                        });
                        alertDialog.setView(coursedialog);
                        alertDialog.show();
                    }
                });
            }

            ((TextView) row.findViewById(R.id.dialogButtonOK)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // OK saves the name, the colour if one was picked, and the course link keyed
                    // by the new name, then redraws the list from the updated labels and colours.
                    String newCName = input.getText()+"";
                    defaults.edit().putString(key, newCName).apply();
                    classLabels.set(index, defaults.getString(blockkey, classname) + ": " + newCName);
                    if (colorindex > -1) {
                        defaults.edit().putString(key + "color", String.valueOf(colorindex)).apply();
                    }
                    myColorArray.set(index, HGACoreUtils.colorArray[colorindex]);
                    defaults.edit().putString(newCName+"-COURSE", courseId).apply();
                    ClassListAdapter adapter1 = new ClassListAdapter(activity, classLabels, myColorArray);
                    classList.setAdapter(adapter1);
                    adapter1.notifyDataSetChanged();
                    classList.invalidateViews();

                    alertDialog.dismiss();

                }
            });

            // The assignment inside the argument also stores the loaded id in the courseId field,
            // which the OK button saves later.
            updateClassInfo((WebView) row.findViewById(R.id.detailHtml), courseId = defaults.getString(classnameReal + "-COURSE", ""));

            // If the name field still shows only the block label, the catalogue's course name is
            // used instead and the id is linked under that name.
            if (defaults.getString(blockkey, classname).equals(input.getText().toString())) {
                HashMap<String, String> courseInfo = courseInfoMgr.infoForCourseId(courseId);
                if (courseInfo != null && courseInfo.get("name") != null) {
                    input.setText(courseInfo.get("name").toString());
                    defaults.edit().putString(courseInfo.get("name").toString()+"-COURSE", courseId).commit();
                }
            }

            alertDialog.setView(row);
            // Reset just before showing, so spinner callbacks during setup are overwritten and
            // saves use a colour only when the user picks one afterwards.
            colorindex = -1;
            alertDialog.show();

        } else if (classIndex == -2) {
            // Toggles the stored alternate-schedule flag and marks the row with one of two
            // colours, depending on the new state.
            boolean usingAlt = defaults.getBoolean("usingAltSchedule", false);
            defaults.edit().putBoolean("usingAltSchedule", !usingAlt).apply();
            if (defaults.getBoolean("usingAltSchedule", false)) {
                myColorArray.set(index, Color.argb(88, 88, 88, 88));
            } else {
                myColorArray.set(index, Color.argb(99, 99, 99, 99));
            }
            classList.invalidateViews();
        }
    }

    /**
     * Shows the course details in the web view, or a short placeholder inside a light page body.
     */
    public void updateClassInfo(WebView wv, String courseId) {
        String htmlString = "";
        htmlString = PCoreSchoolProfile.htmlBodyLight();

        // A course with fewer than 10 info fields counts as having no details. The placeholder
        // closes the body and html that htmlBodyLight opened.
        if (courseInfoMgr.infoForCourseId(courseId).size() < 10) {
            htmlString += "<em>no course info available</em></body></html>";
        } else {
            // the course html is a complete document on its own
            htmlString = courseInfoMgr.htmlForCourse(courseId, "");
        }
        // The web view's background is cleared so that the page blends with the dialog.
        wv.loadData(htmlString, "text/html", "utf-8");
        wv.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Shared by every row colour spinner and by the editor spinner. It records the position, tints
     * the spinner and saves the position as a string under the spinner's tag.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        colorindex = position;
        parent.setBackgroundColor(HGACoreUtils.colorArray[position]);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
                MySchoolDay.appContext);
        SharedPreferences.Editor editor = prefs.edit();
        // Stored as a string, which is the form the row builder reads first.
        editor.putString((String)parent.getTag(), String.valueOf(position)).apply();

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Rebuilds on every resume so that changes made elsewhere, such as to the student, the
     * schedule or the timetable, appear on screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        showClasses();
    }

    /**
     * Skipped before onCreateView has run, since the views do not exist yet.
     */
    @Override
    public void refresh() {
        if (mView != null) {
            refreshAppearance(mView);
            showClasses();
        }
    }

    /**
     * Clips its children to a rounded rectangle by drawing them to an offscreen bitmap and
     * clearing the corners with a mask.
     */
    public class RoundLayout extends FrameLayout {
        private float cornerRadius;
        /**
         * The radius is in dp and is converted to pixels in init.
         */
        private static final float CORNER_RADIUS = 40f;
        private Paint paint;
        private Paint maskPaint;
        private Bitmap maskBitmap;

        public RoundLayout(Context context) {
            super(context);
            init(context, null, 0);
        }

        public RoundLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
            init(context, attrs, 0);
        }

        public RoundLayout(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            init(context, attrs, defStyleAttr);
        }

        private void init(Context context, AttributeSet attrs, int defStyleAttr) {
            // For example, at density 2 the 40dp radius becomes 80px.
            cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, CORNER_RADIUS, context.getResources().getDisplayMetrics());
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            // In CLEAR mode, every pixel the mask covers is erased from the destination instead of
            // being painted.
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            // Lets this frame layout draw itself, so its draw override applies.
            setWillNotDraw(false);
        }

        /**
         * Each frame allocates a full-size ARGB bitmap, renders the children into it, erases the
         * corners and then copies the result to the real canvas.
         */
        @Override
        public void draw(Canvas canvas) {
            Bitmap bitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas bitmapCanvas = new Canvas(bitmap);

            // Everything is rendered into the offscreen bitmap first, so the corners can be
            // cleared without touching what lies beneath the view.
            super.draw(bitmapCanvas);

            // The mask is built once, at the size of the first draw, and reused after that.
            if (maskBitmap == null) {
                maskBitmap = createMask(canvas.getWidth(), canvas.getHeight());
            }

            // The mask's opaque pixels, which are the corners outside the rounded rectangle, are
            // cleared from the rendered bitmap.
            bitmapCanvas.drawBitmap(maskBitmap, 0, 0, maskPaint);
            canvas.drawBitmap(bitmap, 0, 0, paint);
        }

        /**
         * Builds an alpha mask that is opaque everywhere except inside the rounded rectangle,
         * leaving only the corner areas opaque.
         */
        private Bitmap createMask(int width, int height) {
            Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
            Canvas canvas = new Canvas(mask);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            // The whole mask is filled with full alpha first.
            canvas.drawRect(0, 0, width, height, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            // Clears the rounded rectangle, so only the corners keep their alpha and are removed
            // later in draw.
            canvas.drawRoundRect(new RectF(0, 0, width, height), cornerRadius, cornerRadius, paint);

            return mask;
        }
    }

    /**
     * Applies the selected schedule: spinner positions 0 to 3 map to DEFAULT and ALTSCHEDULE1 to
     * ALTSCHEDULE3, and any other position is ignored.
     */
    class ClassScheduleDropdown implements AdapterView.OnItemSelectedListener {

        public ClassScheduleDropdown() {

        }

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

            // Each case saves the setting to the student profile, reloads the timetable so the
            // enable and disable lists match it, and then rebuilds the rows.
            switch (i) {
                case 0: //Default
                    studentProfile.schedule = HGSScheduleSetting.DEFAULT;
                    studentProfile.save();
                    PCoreFlexCalendar.sharedCalendar().loadTimetable();
                    // Skipped when the callback fires during a rebuild that is already running,
                    // which avoids nested rebuilds.
                    if (!rebuildingView) {
                        rebuildClasses();
                    }
                    break;
                case 1: //Alt1
                    studentProfile.schedule = HGSScheduleSetting.ALTSCHEDULE1;
                    studentProfile.save();
                    PCoreFlexCalendar.sharedCalendar().loadTimetable();
                    if (!rebuildingView) {
                        rebuildClasses();
                    }
                    break;
                case 2: //Alt2
                    studentProfile.schedule = HGSScheduleSetting.ALTSCHEDULE2;
                    studentProfile.save();
                    PCoreFlexCalendar.sharedCalendar().loadTimetable();
                    if (!rebuildingView) {
                        rebuildClasses();
                    }
                    break;
                case 3: //Alt3
                    studentProfile.schedule = HGSScheduleSetting.ALTSCHEDULE3;
                    studentProfile.save();
                    PCoreFlexCalendar.sharedCalendar().loadTimetable();
                    if (!rebuildingView) {
                        rebuildClasses();
                    }
                    break;
                default:
                    break;
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    }

    /**
     * Adapter for the schedule names. The closed spinner shows each entry through the dark spinner
     * item layout.
     */
    public class ScheduleSpinnerAdapter extends ArrayAdapter<String> {
        private ArrayList<String> items;

        public ScheduleSpinnerAdapter(ArrayList<String> headings) {
            super(MySchoolDay.app, R.layout.dropdown_dark_spinneritem, headings);
            items = headings;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new item on every call instead of reusing convertView, and fills the
            // entry text with the name at this position.
            View spinneritem = LayoutInflater.from(MySchoolDay.app).inflate(R.layout.dropdown_dark_spinneritem, parent, false);
            TextView selectionView = spinneritem.findViewById(R.id.dropdown_spinner_entry);
            selectionView.setText(items.get(position));
            return spinneritem;
        }

        /**
         * Drop-down rows use the base ArrayAdapter behaviour, built on the layout passed to the
         * constructor.
         */
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return super.getDropDownView(position, convertView, parent);
        }
    }
}
