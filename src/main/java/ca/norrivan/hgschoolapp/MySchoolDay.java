/*
 * Main activity of a school-day app. It builds a bottom tab bar of module fragments from a
 * per-school JSON module list, switches fragments by tab while keeping a back stack of module
 * indexes, and hosts the app's dialogs (menu, about, help, contacts, settings, search, push
 * messages). A main-thread Handler ticks once a minute and, on set multiples of ticks, starts
 * background syncs of calendar updates and global settings that write into SharedPreferences and a
 * local provider. Channel and school subscriptions are kept as bracketed comma lists in default
 * SharedPreferences and mirrored to a remote push service with Volley requests. State is shared
 * through the static app field and the current school and student profiles, so onCreate must set
 * app and the current profile before anything reads activeSchools, filePrefix or the module list.
 */
package ca.norrivan.hgschoolapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.util.Base64;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.core.app.ActivityCompat;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

import org.commonmark.node.Node;
import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Methods below reach preferences and profiles through the static app field, so onCreate assigns
 * it before any of them run; the activity also listens for preference changes and touches, though
 * both handlers here do nothing.
 */
public class MySchoolDay extends FragmentActivity implements
    SharedPreferences.OnSharedPreferenceChangeListener, View.OnTouchListener {

    public enum MSDpresentationType {
        condensed,
        normal,
        expanded
    }

    /**
     * Application context set in onCreate; used for preference lookups, the shared calendar,
     * settings loading and inflating the app menu view.
     */
    static Context appContext;
    private static final String DEBUG_TAG = "Gestures";
    int DEBUG_MODE = 0;

    /**
     * Created in onCreate on the main thread, so mStatusChecker runs and reposts there; it must
     * exist before startRepeatingUpdateTask is called, because the first tick posts its successor
     * through it.
     */
    private Handler mUpdateHandler = null;
    /**
     * updateStatus counts ticks rather than time, so its modulo thresholds assume this 60 000 ms
     * spacing: 60 ticks make one hour only at this value.
     */
    private int mUpdateInterval = 60000; // 60 seconds
    public HashMap<String, String> availableSchools;
    public SwitchStudent studentSwitcher;
    public ModuleSidebar moduleSidebar;
    boolean isResuming = false;
    /**
     * CURRENTDATE as stored when the activity was created; an empty value is what onResume treats
     * as a first run when deciding to show the privacy notice.
     */
    String firstRunCheck = "";
    public static final String DB_NAME = "myschoolday";
    public static final int DB_VERSION = 6;
    /**
     * Blend ratio toward black for light school colors in the status bar: 0.5 takes white #FFFFFF
     * to about #7F7F7F, while dark colors are used unchanged.
     */
    private static float STATUS_BAR_DARKENING = 0.5f;

    /**
     * Each color exists as an HTML string for page markup and, below, as a parsed int for views,
     * with the int derived from the string so the two always match.
     */
    public static final String DARKMODE_FOREGROUND_HTML = "#eeeeee";
    public static final String LIGHTMODE_FOREGROUND_HTML = "#080808";

    public static final int DARKMODE_BACKGROUND = Color.parseColor("#080808");
    public static final int LIGHTMODE_BACKGROUND = Color.parseColor("#fcfcfc");
    public static final int DARKMODE_FOREGROUND = Color.parseColor(DARKMODE_FOREGROUND_HTML);
    public static final int LIGHTMODE_FOREGROUND = Color.parseColor(LIGHTMODE_FOREGROUND_HTML);

    public static final String DARKMODE_DETAILTEXT_HTML = "#FFBF00";
    public static final String LIGHTMODE_DETAILTEXT_HTML =  "#0A5890";
    public static final String DARKMODE_EVENTTEXT_HTML = "#eeeeee";
    public static final String LIGHTMODE_EVENTTEXT_HTML = "#080808";
    public static final String MYSCHOOLDAY_COLOR_HTML = "#226EA4";

    public static final int DARKMODE_DETAILTEXT = Color.parseColor(DARKMODE_DETAILTEXT_HTML);
    public static final int LIGHTMODE_DETAILTEXT = Color.parseColor(LIGHTMODE_DETAILTEXT_HTML);
    public static final int DARKMODE_EVENTTEXT = Color.parseColor(DARKMODE_EVENTTEXT_HTML);
    public static final int LIGHTMODE_EVENTTEXT = Color.parseColor(LIGHTMODE_EVENTTEXT_HTML);

    /**
     * Profile that drives the UI; its schoolKey feeds channelPrefix, filePrefix and remotePrefix,
     * so it must be set before those are called.
     */
    public PCoreSchoolProfile currentSchoolProfile;
    /**
     * Cache of loaded school profiles keyed by school key; onCreate and addActiveSchool fill it,
     * and switchActiveSchool, changeSchoolForStudent and the calendar sync read from it.
     */
    public ArrayMap<String, PCoreSchoolProfile> schoolProfiles;
    public StudentProfile currentStudentProfile;
    public int currentStudent;

    public static boolean storagePermission;

    String APP_ID = "";
    String SENDER_ID = "";

    boolean handlingPush;
    public static boolean firstLaunch = false;
    boolean gettingOrientationChanges;

    /**
     * Back history of module indexes: changeFragment pushes the index it is leaving when forward
     * is true, and onBackPressed pops entries to go back.
     */
    Deque<Integer> moduleStack = new ArrayDeque<Integer>();
    /**
     * Index of the module on screen; starts at 1, the calendar position, so the first forward move
     * records the calendar.
     */
    Integer moduleCurrent = 1;

    /**
     * Static module references; loadModules assigns feedModule and cfgModule, and onResume and
     * switchActiveSchool call the feed module when it is set.
     */
    static ModuleFeed feedModule;
    static ModuleCalendar calendarModule;
    static ModuleConfig cfgModule;

    /**
     * Parallel to moduleFragments: the name and fragment at index i together form the fragment tag
     * i_name used by changeFragment to find, show and hide it.
     */
    ArrayList<String> moduleNames;

    /**
     * One fragment per tab position, plus blank padding entries; index i here must be the tab at
     * position i for taps to show the right module.
     */
    ArrayList<FragmentModule> moduleFragments;
    /**
     * One string map per object in the module JSON, in file order; loadModules and reloadModules
     * rebuild it from scratch on each call.
     */
    public ArrayList<Map<String,String>> moduleConfig;
    TabLayout tabBar;


    /**
     * Tab that onStart selects; loadModules sets it to 1, the calendar.
     */
    int defaultTabId;
    int quickActionCurrent;

    /**
     * The running activity, set first thing in onCreate; activeSchools, the channel helpers and
     * the dialogs reach state through it.
     */
    public static MySchoolDay app;

    static final int DATE_DIALOG_ID = 999;

    private GestureDetector tabGestureDetector;

    int titleColor;

    PCoreFlexCalendar theCalendar;

    ProgressDialog progress;

    static DayView dayView;
    ArrayList zoneStarts, zoneEnds, zoneLabels;

    Calendar savedDate;
    Calendar currentDate;

    ArrayList<HashMap<String, String>> calendarUpdateList;

    // Progress Dialog
    private ProgressDialog pDialog;

    CourseInfo courseInfoMgr;
    private Menu mOptionsMenu;
    /**
     * Request code matched in onActivityResult for a school picked for a student.
     */
    private static final int SELECT_SCHOOL_FOR_STUDENT = 12332142;
    ArrayList<ImageView> tabIcons;
    ArrayList<TabLayout.Tab> tabs;
    ArrayList<TextView> tabTitles;

    Map<String, JSONObject> mChannelInfo;
    ArrayList<String> mChannelList;

    /**
     * Forwards tab bar touches to tabGestureDetector; onCreate creates the detector before
     * attaching this listener, which keeps it non-null when events arrive.
     */
    View.OnTouchListener tabTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return tabGestureDetector.onTouchEvent(event);
        }
    };

    /**
     * Turns horizontal flings on the tab bar into moving the selection by one tab; taps and
     * scrolls are left alone.
     */
    class TabGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Returning true on the down event is what makes GestureDetector keep tracking the
         * gesture, so onFling can be reported at its end.
         */
        @Override
        public boolean onDown(MotionEvent event) {
            Log.d("TAG","onDown: ");
            return true;
        }

        /**
         * Negative velocityX, a leftward fling, selects the previous tab; any other value, zero
         * included, selects the next. With tab 2 selected out of six tabs, a rightward fling
         * selects 3; at either end nothing changes. select() fires onTabSelected, which switches
         * the module.
         */
        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2,
                               float velocityX, float velocityY) {
            Log.d("TAG", "onFling: ");

            // do the slide
            if (velocityX<0.0f) {
                if (tabBar.getSelectedTabPosition() >0) {
                    tabBar.getTabAt(tabBar.getSelectedTabPosition() - 1).select();
                }
            } else {
                if (tabBar.getSelectedTabPosition()<tabBar.getTabCount()-1) {
                    tabBar.getTabAt(tabBar.getSelectedTabPosition() + 1).select();
                }
            }

            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent endTapEvent) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return false;
        }
    }

    /**
     * Qualifies channel names with the school key and a dot, e.g. key ABC gives "ABC."; an empty
     * key gives no prefix. Requires currentSchoolProfile to be set.
     */
    public String channelPrefix() {
        if (currentSchoolProfile.schoolKey.length()>0) {
            return currentSchoolProfile.schoolKey + ".";
        } else {
            return "";
        }
    }

    /**
     * Lower-cased key plus underscore, e.g. ABC gives "abc_", forming per-school names such as
     * abc_modules.json and the abc_userAgreementConfirm preference; an empty key gives no prefix.
     */
    public String filePrefix() {
        if (currentSchoolProfile.schoolKey.length()>0) {
            return currentSchoolProfile.schoolKey.toLowerCase() + "_";
        } else {
            return "";
        }
    }

    /**
     * The given appId is used only when the school key is empty: with key ABC any appId gives
     * "abc_", with no key appId XY gives "xy_".
     */
    public String remotePrefix(String appId) {
        String remotePrefix = appId.toLowerCase() + "_";
        if (currentSchoolProfile.schoolKey.length()>0) {
            remotePrefix= currentSchoolProfile.schoolKey.toLowerCase()+"_";
        }

        return remotePrefix;
    }

    /**
     * Builds the activity in a fixed order: app and appContext first because activeSchools and the
     * preference helpers read them, then settings and the shared calendar, then the current school
     * and student profiles, then the update timer, and only then the tab bar and modules, which
     * need filePrefix and the profile.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any call below, since activeSchools and the channel helpers read preferences
        // and the current profile through this static field.
        app = this;

        setContentView(R.layout.activity_school_app_view);
        getWindow().setWindowAnimations(0);
        appContext = getApplicationContext();
        tabs = new ArrayList<TabLayout.Tab>();
        tabIcons = new ArrayList<ImageView>();

        getResources();
        Calendar.getInstance();

        // restore settings
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Read before anything else writes preferences; an empty CURRENTDATE here is what onResume
        // takes as a first run.
        firstRunCheck = prefs.getString("CURRENTDATE", "");

        schoolProfiles = new ArrayMap<String,PCoreSchoolProfile>();

        handlingPush = false;

        gettingOrientationChanges = false;

        try {
            loadSchoolInfo();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        AppSettings.sharedSettings().loadSettings(appContext);

        theCalendar = PCoreFlexCalendar.sharedCalendar();
        // The shared calendar gets the application context before initCalendar runs, since
        // initialisation happens on that same object.
        theCalendar.context = this.getApplicationContext();
        theCalendar.initCalendar();

        // SELECTEDSCHOOL, written by switchActiveSchool, is preferred, falling back to
        // CURRENTSCHOOL; with neither set the key is empty, which makes every prefix helper return
        // its no-school form.
        String newSchool = prefs.getString("SELECTEDSCHOOL", prefs.getString("CURRENTSCHOOL",""));
        currentSchoolProfile = new PCoreSchoolProfile(newSchool);
        currentSchoolProfile.LoadInfo();

        // Cached first so the loop below skips it; activeSchools already includes this key because
        // currentSchoolProfile is set by now.
        schoolProfiles.put(currentSchoolProfile.schoolKey, currentSchoolProfile);

        ArrayList<String> schools = activeSchools();
        for (String appId : schools) {
            if (!currentSchoolProfile.schoolKey.equals(appId)) {
                PCoreSchoolProfile schoolProfile = new PCoreSchoolProfile(appId);
                schoolProfile.LoadInfo();

                schoolProfiles.put(appId, schoolProfile);
            }
        }

        // Saved student slot, 0 by default. If that student belongs to another school that is in
        // the cache, that school becomes current; a school missing from the cache leaves the
        // stored school in place.
        currentStudent = prefs.getInt("CurrentStudent", 0);
        StudentProfile newProfile = new StudentProfile(currentStudent);

        if (schoolProfiles != null && newProfile.schoolKey != null) {
            if (!newProfile.schoolKey.equals(currentSchoolProfile.schoolKey)) {

                if (schoolProfiles.containsKey(newProfile.schoolKey)) {
                    currentSchoolProfile = schoolProfiles.get(newProfile.schoolKey);
                }

            }
        }
        currentStudentProfile = newProfile;

        // The calendar is set up only after the final current school has been chosen, so it
        // reflects the student's school.
        theCalendar.setupCalendar();
        theCalendar.loadTimetable();

        prefs.registerOnSharedPreferenceChangeListener(this);

        schools = subscribedChannels();
        for (String sch: schools) {
        }

        courseInfoMgr = CourseInfo.sharedCourseInfo();

        // The handler must exist before this call, because the first tick runs immediately inside
        // startRepeatingUpdateTask and posts the next one through it.
        mUpdateHandler = new Handler();
        startRepeatingUpdateTask();

        // tab bar
        tabBar = (TabLayout) findViewById(R.id.tab_layout);

        // gesture detection
        tabGestureDetector = new GestureDetector(this, new TabGestureListener());
        tabBar.setOnTouchListener(tabTouchListener);

        // Tabs and modules are built before the selection listener is attached, so the selection
        // TabLayout makes when the first tab is added reaches no listener; onStart then selects
        // defaultTabId.
        loadModules();

        // Any selection, by touch, fling or a forwarded icon click, switches the module with
        // forward true, recording the previous index for Back.
        tabBar.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                changeTab(tab.getPosition(), true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Rebuilds the four fixed tabs at positions 0 to 3 from the msdtab layout; these positions
     * line up with the four fixed fragments loadModules adds first (sidebar, calendar, feed,
     * config). Each icon gets its own click listener that calls select() on its tab, so a tap on
     * the icon still ends in onTabSelected.
     */
    private void resetTabBar() {
        tabBar.removeAllTabs();

        // home tab
        View tabView;
        tabView = getLayoutInflater().inflate(R.layout.msdtab, null);
        ImageView tabIcon = (ImageView)tabView.findViewById(R.id.icon);
        tabIcon.setBackgroundResource(R.drawable.moduleiconsidebar);
        // A long press on the home tab opens the app menu anchored to that tab view.
        tabView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showAppMenu(v);
                return false;
            }
        });

        tabView.findViewById(R.id.icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabBar.getTabAt(0).select();
            }
        });

        tabBar.addTab(tabBar.newTab().setCustomView(tabView));

        // calendar default tab
        tabView = getLayoutInflater().inflate(R.layout.msdtab, null);
        tabIcon = (ImageView)tabView.findViewById(R.id.icon);
        tabIcon.setBackgroundResource(R.drawable.moduleiconcalendar);
        // The calendar tab's long press switches straight to module 1 through changeTab, without
        // changing which tab the bar shows as selected.
        tabView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
        changeTab(1, true);
                return false;
            }
        });

        tabView.findViewById(R.id.icon).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { tabBar.getTabAt(1).select(); }});
        tabBar.addTab(tabBar.newTab().setCustomView(tabView));

        // notifications tab
        tabView = getLayoutInflater().inflate(R.layout.msdtab, null);
        tabIcon = (ImageView)tabView.findViewById(R.id.icon);
        tabIcon.setBackgroundResource(R.drawable.moduleiconnotifications);
        tabView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
        return false;
            }
        });

        tabView.findViewById(R.id.icon).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { tabBar.getTabAt(2).select(); }});

        tabBar.addTab(tabBar.newTab().setCustomView(tabView));

        // classes default tab
        tabView = getLayoutInflater().inflate(R.layout.msdtab, null);
        tabIcon = (ImageView)tabView.findViewById(R.id.icon);
        tabIcon.setBackgroundResource(R.drawable.moduleiconclasses);
        tabView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });
        tabView.findViewById(R.id.icon).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { tabBar.getTabAt(3).select(); }});
        tabBar.addTab(tabBar.newTab().setCustomView(tabView));
    }

    /**
     * Renders the school's agreement markdown to HTML and shows it in an AgreementDialog tagged
     * "agreement"; showDialogFragment refreshes the dialog right after showing it.
     */
    public void confirmUserAgreement() {
        WebView webView = new WebView(this);
        String result = HGACoreUtils.markdownToHtml(currentSchoolProfile.userAgreement);

        AgreementDialog adf = new AgreementDialog();
        adf.contents = result;
        adf.title=getString(R.string.str_useragreement);
        MySchoolDay.app.showDialogFragment(adf, "agreement");
    }

    /**
     * Selects defaultTabId, which fires onTabSelected unless that tab is already selected, and
     * refreshes push subscriptions on every start.
     */
    @Override
    protected void onStart() {
        super.onStart();
        tabBar.getTabAt(defaultTabId).select();
        refreshSubscribedChannels();

        // ask for the user agreement if it has not been confirmed yet
        if (currentSchoolProfile.userAgreement.length()>0) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
            // The flag key is per school, e.g. abc_userAgreementConfirm; until it reads true the
            // agreement is shown on every start, and only for schools whose agreement text is
            // non-empty.
            if (!prefs.getBoolean(filePrefix()+"userAgreementConfirm", false)) {
                confirmUserAgreement();
            }
        }
    }

    /**
     * Stores the user's choice in AppSettings and saves it either way; only Yes also re-dates the
     * shared calendar to currentDate.
     */
    public void askForCalendarAccess() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MySchoolDay.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setMessage(getString(R.string.str_showCalendarEvents));

        builder.setPositiveButton(getString(R.string.str_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                AppSettings.sharedSettings().showPhoneCalendar = true;
                AppSettings.sharedSettings().saveSettings();
                PCoreFlexCalendar.sharedCalendar().date(currentDate);
            }
        });

        builder.setNeutralButton(getString(R.string.str_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                AppSettings.sharedSettings().showPhoneCalendar = false;
                AppSettings.sharedSettings().saveSettings();
            }
        });

        // show it
        builder.show();
    }

    /**
     * Paints the tab bar background from AppSettings and tints each tab icon's background: the
     * selected position white in dark mode or black otherwise, every other tab gray. Tints reflect
     * the selection at the time of the call; changeTab does not call this again.
     */
    public void setTabBarAppearance(boolean transparent) {

        AppSettings.sharedSettings().isDarkModeOn();

        int footerIconColor;
        if (AppSettings.sharedSettings().isDarkModeOn()) {
            footerIconColor = Color.WHITE;
        } else {
            footerIconColor = Color.BLACK;
        }

        if (currentSchoolProfile.customHeaderText()) {
            AppSettings.sharedSettings().isDarkModeOn();
        }

        tabBar.setBackgroundColor(AppSettings.backgroundColor());

        for (int i=0; i<tabBar.getTabCount(); i++) {
            ImageView tmp;
            tmp = (ImageView) tabBar.getTabAt(i).getCustomView().findViewById(R.id.icon);
            if (tmp!=null) {
                tmp.getBackground().setTint(tabBar.getSelectedTabPosition()==i ? footerIconColor:Color.GRAY);
            }
        }

        // All five states map to the same color, so the resulting list tints the icons identically
        // whatever their state.
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_checked},
                new int[] {-android.R.attr.state_checked},
                new int[] {android.R.attr.state_pressed},
                new int[] {android.R.attr.state_focused},
                new int[] {android.R.attr.state_selected}
        };

        int[] colors = new int[] {
                footerIconColor,
                footerIconColor,
                footerIconColor,
                footerIconColor,
                footerIconColor
        };

        ColorStateList colorStateList = new ColorStateList(states, colors);

        for (ImageView icon : tabIcons) {
            icon.setImageTintList(colorStateList);
        }
    }

    /**
     * Shows a fresh SwitchStudent view in an alert and keeps it in studentSwitcher, the field
     * changeSchoolForStudent and onActivityResult refresh; the shown dialog is handed to the
     * switcher.
     */
    public void showProfileSwitcher() {

        AlertDialog.Builder dialog = new AlertDialog.Builder(MySchoolDay.app,
                android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);

        studentSwitcher = new SwitchStudent();
        View title = MySchoolDay.app.getLayoutInflater().inflate(R.layout.alert_title, null);
        ((TextView)title.findViewById(R.id.tv)).setText(getString(R.string.str_profilelist));
        dialog.setCustomTitle(title);
        dialog.setView(studentSwitcher.view);
        dialog.setNeutralButton(getString(R.string.str_done), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface alert, int which) {
                alert.dismiss();
            }
        });

        studentSwitcher.dialog = dialog.show();
    }

    /**
     * Shows the school selector for student slot index; passing canCancel false sets
     * mustMakeSelection true.
     */
    public void showSchoolList(int index, boolean canCancel) {
        FragmentManager fm = getSupportFragmentManager();
        StudentSchoolSelector schoolList = new StudentSchoolSelector();
        schoolList.studentIndex = index;
        schoolList.mustMakeSelection = !canCancel;
        schoolList.show(fm, "schoolList");

    }

    /**
     * Assigns a school to a student slot and saves it. A school not yet active is added first,
     * which loads and caches its profile so the schoolname lookup below finds it. Requires
     * studentSwitcher, created by showProfileSwitcher.
     */
    public void changeSchoolForStudent(int studentIndex, String appKey) {
        StudentProfile studentProfile = new StudentProfile(studentIndex);

        studentProfile.schoolKey=appKey;

        if (!activeSchools().contains(studentProfile.schoolKey)) { //get from prefs
            addActiveSchool(studentProfile.schoolKey);
        }

        studentProfile.schoolName=schoolProfiles.get(studentProfile.schoolKey).schoolname;
        studentProfile.save(); //save for student

        studentSwitcher.refresh();
    }

    /**
     * Shows through the support fragment manager, then refreshes; show() only commits a
     * transaction, so refresh is called before the fragment has gone through view creation.
     */
    public void showDialogFragment(MSDDialogFragment dialog, String dialogId) {
        dialog.show(getSupportFragmentManager(), dialogId);
        dialog.refresh();
    }

    /**
     * Resolves image source names from Html.fromHtml to drawables: the app's own drawable with
     * that name, else the platform drawable with that name, else null.
     */
    private class ImageGetter implements Html.ImageGetter {

        @Override
        public Drawable getDrawable(String source) {

            int id = getResources().getIdentifier(source, "drawable", getPackageName());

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
                // Html needs bounds to lay out an image; the intrinsic size draws it at its
                // natural dimensions.
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                return d;
            }
        }
    }

    /**
     * Decides where tapped links open; every branch returns true, so the WebView never loads a URL
     * on its own.
     */
    class HgaWebViewClient extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Short links open in an external viewer, with the user id appended only when one is
            // known and non-empty.
            if (HGACoreUtils.isHttpsLinkTo(url, "s.shortlink.example"))
            {
                String newUrl = url;

                if (AgendaApplication.userId!= null && AgendaApplication.userId.length()>0) {
                    newUrl = HGACoreUtils.withUserId(newUrl);
                }

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(newUrl));
                startActivity(intent);

                return true;
            }

            // Only URLs containing this marker substring load inside the WebView; every other URL
            // is handed to an external app through ACTION_VIEW.
            if(url.contains("somePartOfYourUniqueUrl"))
            {

                //Load new url in webview
                view.loadUrl(url);
                return true;
            }

            else
            {

                //Load new url in browser
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return true;
            }
        }
    }

    /**
     * Builds the whole module set from scratch: fixed modules 0 to 3, then one per configured
     * entry in JSON order, then blank padding. Every configured module that adds a tab also
     * appends exactly one name and one fragment, keeping moduleNames, moduleFragments and tab
     * positions aligned.
     */
    private void loadModules() {
        resetTabBar();

        moduleNames = new ArrayList<String>();
        moduleFragments = new ArrayList<FragmentModule>();
        moduleConfig = new ArrayList<Map<String,String>>();

        String jsonString = HGACoreUtils.loadTextFile(filePrefix()+"modules.json");
        // A file shorter than 10 characters counts as no configuration; a profile modulesJSON
        // longer than 10 characters replaces the file's content entirely.
        if (jsonString.length()<10) {
            jsonString = "[]";
        }

        if (currentSchoolProfile.modulesJSON!=null && currentSchoolProfile.modulesJSON.length()> 10) {
            jsonString = currentSchoolProfile.modulesJSON;
        }

        try {

            JSONArray array = new JSONArray(jsonString);

            for (int i=0; i<array.length(); i++) {
                JSONObject moduleItem = array.getJSONObject(i);

                HashMap<String, String> map = new HashMap<String, String>();

                // Flattens each object into strings; getString coerces numbers and booleans, so
                // {"name":"HG.links","order":3} gives name=HG.links and order=3.
                Iterator<String> niter = moduleItem.keys();
                while(niter.hasNext()){
                    String key = niter.next();
                    String value = moduleItem.getString(key);
                    map.put(key, value);
                }
                moduleConfig.add(map);
            }

        } catch (JSONException ex) {
            // Bad JSON stops parsing but keeps the maps already added, so a file broken halfway
            // still yields its leading modules.
            ex.printStackTrace();
        }

        getFragmentManager();

        View tabView;
        ImageView tabIcon;

        moduleNames.add("HG.sidebar");
        moduleSidebar = new ModuleSidebar();
        moduleFragments.add(moduleSidebar);

        // calendar default tab
        defaultTabId = 1;
        // Index 1 is the default tab selected in onStart.
        moduleNames.add("HG.calendar");
        moduleFragments.add(new ModuleCalendar());

        // feed
        moduleNames.add("HG.feed");
        feedModule = new ModuleFeed();
        moduleFragments.add(feedModule);

        moduleNames.add("HG.config");
        cfgModule = new ModuleConfig();
        moduleFragments.add(cfgModule);

        // Configured modules start at index 4, directly after the four fixed tabs resetTabBar
        // created.
        final int finalOutsideTabs = 4;
        int i = finalOutsideTabs;
        String moduleName;

        // Display density rounded to a whole number, e.g. 2.625 becomes 3, so generated icons are
        // 3 × 32 = 96 pixels square.
        float density = Math.round(getResources().getDisplayMetrics().density);

        for (Map<String,String> item : moduleConfig) {

            moduleName = item.get("name");
            // A prefer key overrides name when choosing the module type.
            if (item.containsKey("prefer")) {
                moduleName = item.get("prefer");
            }

            // icon
            tabView = getLayoutInflater().inflate(R.layout.msdtab, null);
            tabIcon = (ImageView)tabView.findViewById(R.id.icon);
            // Captures this entry's tab position for the icon's click handler, since i changes on
            // the next pass.
            final int finalTabItemIndex = i;
            tabIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tabBar!=null && tabBar.getTabAt(finalTabItemIndex)!=null) {
                        tabBar.getTabAt(finalTabItemIndex).select();
                    }
                }
            });

            if ( moduleName.equals("HG.links") ) {
                ModuleLinks moduleLinks = new ModuleLinks();
                moduleNames.add(moduleName);
                moduleFragments.add(moduleLinks);
                tabIcon.setBackgroundResource(R.drawable.moduleiconlinks);
                tabBar.addTab(tabBar.newTab().setCustomView(tabView));
            }
            else if ( moduleName.equals("HG.test") ) {
                // HG.test builds a notifications module registered under the name
                // HG.notifications, with the selector icon.
                ModuleNotifications notificationModule = new ModuleNotifications();
                moduleNames.add("HG.notifications");
                moduleFragments.add(notificationModule);
                tabIcon.setBackgroundResource(R.drawable.moduleiconnotifications_selector);
                tabBar.addTab(tabBar.newTab().setCustomView(tabView));
            }
            else if ( moduleName.equals("HG.website") || moduleName.equals("HG.website-ci")) {
                // The index suffix, e.g. HG.website-5, keeps each website module's fragment tag
                // unique when several are configured.
                moduleNames.add("HG.website-"+String.valueOf(i));
                ModuleWebsite websiteModule = new ModuleWebsite();
                websiteModule.url = item.get("url")!=null?item.get("url"):"";
                websiteModule.urlTitle = item.get("urltitle")!=null?item.get("urltitle"):"";
                moduleFragments.add(websiteModule);
                tabIcon.setBackgroundResource(R.drawable.moduleiconwebsite);

                // With icontitle, two 2-letter bitmaps are drawn, plain and selected-solid, and
                // combined into a selector; icon, hgicon or icondata keys are applied after this
                // and replace it.
                if (item.get("icontitle")!=null) {
                    String twoLetters = item.get("icontitle");
                    float sz = density * 32.0f;
                    Bitmap mutableBitmap = Bitmap.createBitmap((int)sz, (int)sz, Bitmap.Config.ARGB_8888);
                    MyStyleKit.drawModuleIcon2Letter(new Canvas(mutableBitmap), this,
                            new RectF(0,0, sz,sz), HGSchoolStyleKit.ResizingBehavior.AspectFit, twoLetters);
                    BitmapDrawable outGray = new BitmapDrawable(getResources(), mutableBitmap);

                    tabIcon.setBackground(outGray);

                    mutableBitmap = Bitmap.createBitmap((int)sz, (int)sz, Bitmap.Config.ARGB_8888);
                    MyStyleKit.drawModuleIcon2LetterSelectedSolid(new Canvas(mutableBitmap), this,
                            new RectF(0,0, sz,sz), HGSchoolStyleKit.ResizingBehavior.AspectFit, twoLetters);
                    BitmapDrawable outSelected = new BitmapDrawable(getResources(), mutableBitmap);

                    tabIcon.setBackground(TabShapeBuilder.generateIconSelectorFromDrawables(outSelected, outGray));
                }

                // icon takes precedence over hgicon; hgicon maps module names to built-in icon
                // names or drawables, and an unrecognised hgicon leaves the previous background.
                if (item.get("icon")!=null) {
                    String iconName = item.get("icon");
                    Bitmap iconBm = MSDEventIcon.getIcon(iconName, (int)density*32, /*clr*/Color.BLACK);
                    tabIcon.setBackground(new BitmapDrawable(iconBm));
                }
                else if (item.get("hgicon") != null) {
                    String iconName = item.get("hgicon");
                    if (iconName.equals("HG.sidebar")) {
                        Bitmap iconBm = MSDEventIcon.getIcon("home", (int)density*32, /*clr*/Color.BLACK);
                        tabIcon.setBackground(new BitmapDrawable(iconBm));
                    }
                    else if (iconName.equals("HG.calendar")) {
                        Bitmap iconBm = MSDEventIcon.getIcon("calendar", (int)density*32, /*clr*/Color.BLACK);
                        tabIcon.setBackground(new BitmapDrawable(iconBm));
                    }
                    else if (iconName.equals("HG.config")) {
                        Bitmap iconBm = MSDEventIcon.getIcon("settings", (int)density*32, /*clr*/Color.BLACK);
                        tabIcon.setBackground(new BitmapDrawable(iconBm));
                    }
                    else if (iconName.equals("HG.links")) {
                        Bitmap iconBm = MSDEventIcon.getIcon("links", (int)density*32, /*clr*/Color.BLACK);
                        tabIcon.setBackground(new BitmapDrawable(iconBm));
                    }
                    else if (iconName.equals("HG.website")) {
                        Bitmap iconBm = MSDEventIcon.getIcon("website", (int)density*32, /*clr*/Color.BLACK);
                        tabIcon.setBackground(new BitmapDrawable(iconBm));
                    }
                    else if (iconName.equals("HG.absence")) {
                        tabIcon.setBackgroundResource(R.drawable.moduleiconabsence);
                    }
                    else if (iconName.equals("HG.weather")) {
                        tabIcon.setBackgroundResource(R.drawable.moduleiconweather);
                    }
                    else if (iconName.equals("HG.news")) {
                        tabIcon.setBackgroundResource(R.drawable.moduleiconnews);
                    }
                    else if (iconName.equals("HG.notifications")) {
                        tabIcon.setBackgroundResource(R.drawable.moduleiconnotifications);
                    }
                    else if (iconName.equals("HG.upcoming")) {
                        tabIcon.setBackgroundResource(R.drawable.moduleiconupcoming);
                    }
                    else if (iconName.equals("HG.document")) {
                        tabIcon.setBackgroundResource(R.drawable.moduleicondocument);
                    }
                    else if (iconName.equals("HG.virus")) {
                        tabIcon.setBackgroundResource(R.drawable.moduleiconvirus);
                    }
                }

                // icondata holds base64 image bytes; it is applied last, so it wins over every
                // other icon key.
                if (item.get("icondata")!=null) {
                    String encodedData = item.get("icondata");
                    byte[] decodedString = Base64.decode(encodedData, Base64.DEFAULT);
                    Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0,
                            decodedString.length);

                    tabIcon.setBackground(new BitmapDrawable(getResources(), decodedByte));
                }

                tabBar.addTab(tabBar.newTab().setCustomView(tabView));
                // icon ends

            } else if ( moduleName.equals("HG.news") ) {
                // HG.news creates a module but adds no tab and no list entry, so the lists stay
                // aligned and i does not advance.
                ModuleNews newsModule = new ModuleNews();
                tabIcon.setBackgroundResource(R.drawable.moduleiconabsence);
            }

            else if ( moduleName.equals("HG.notifications") ) {
                ModuleNotifications notificationModule = new ModuleNotifications();
                moduleNames.add(moduleName);
                moduleFragments.add(notificationModule);
                tabIcon.setBackgroundResource(R.drawable.moduleiconnotifications);
                tabBar.addTab(tabBar.newTab().setCustomView(tabView));
            }

            else if ( moduleName.equals("HG.upcoming") ) {
                ModuleUpcoming moduleMod = new ModuleUpcoming();
                moduleMod.theCalendar = theCalendar;
                moduleNames.add(moduleName);
                moduleFragments.add(moduleMod);
                tabIcon.setBackgroundResource(R.drawable.moduleiconupcoming);
                tabBar.addTab(tabBar.newTab().setCustomView(tabView));
            }

            else if ( moduleName.equals("HG.weather") ) {
                ModuleWeather moduleMod = new ModuleWeather();
                moduleNames.add(moduleName);
                moduleFragments.add(moduleMod);
                tabIcon.setBackgroundResource(R.drawable.moduleiconweather);
                tabBar.addTab(tabBar.newTab().setCustomView(tabView));
            }

            else if ( moduleName.equals("HG.tasks") ) {
                ModuleTasks moduleMod = new ModuleTasks();
                moduleNames.add(moduleName);
                moduleFragments.add(moduleMod);
                tabIcon.setBackgroundResource(R.drawable.moduleicontasks);
                tabBar.addTab(tabBar.newTab().setCustomView(tabView));
            }

            else if (moduleName.equals("google.base")) {
                moduleNames.add(moduleName);
                ModuleWebsite websiteModule = new ModuleWebsite();
                websiteModule.url = item.get("url")!=null?item.get("url"):"";
                websiteModule.urlTitle = item.get("urltitle")!=null?item.get("urltitle"):"";
                moduleFragments.add(websiteModule);
                tabIcon.setBackgroundResource(R.drawable.moduleicongoogle);
                tabBar.addTab(tabBar.newTab().setCustomView(tabView));
            }

            else if (moduleName.equals("moodle.base")) {
                moduleNames.add(moduleName);
                ModuleWebsite websiteModule = new ModuleWebsite();
                websiteModule.url = item.get("url")!=null?item.get("url"):"";
                websiteModule.urlTitle = item.get("urltitle")!=null?item.get("urltitle"):"";
                moduleFragments.add(websiteModule);
                tabIcon.setBackgroundResource(R.drawable.moduleiconmoodle);
                tabBar.addTab(tabBar.newTab().setCustomView(tabView));
            }

            else if (moduleName.equals("myedbc.base")) {
                moduleNames.add(moduleName);
                ModuleWebsite websiteModule = new ModuleWebsite();
                websiteModule.url = item.get("url")!=null?item.get("url"):"";
                websiteModule.urlTitle = item.get("urltitle")!=null?item.get("urltitle"):"";
                moduleFragments.add(websiteModule);
                tabIcon.setBackgroundResource(R.drawable.moduleiconmyedbc);
                tabBar.addTab(tabBar.newTab().setCustomView(tabView));
            }

            else if (moduleName.equals("myedbc.base")) {
                moduleNames.add(moduleName);
                ModuleWebsite websiteModule = new ModuleWebsite();
                websiteModule.url = item.get("url")!=null?item.get("url"):"";
                websiteModule.urlTitle = item.get("urltitle")!=null?item.get("urltitle"):"";
                moduleFragments.add(websiteModule);
                tabIcon.setBackgroundResource(R.drawable.moduleiconmyedbc);
                tabBar.addTab(tabBar.newTab().setCustomView(tabView));
            }

            // The next module's index is the next tab's position: a module that adds no tab
            // (HG.news, an unknown name) takes no index.
            i = tabBar.getTabCount();
        }

        // so we don't hit a crash
        for (int j=i; j<5; j++) {
            // Pads the lists to at least five entries with blank website modules named by index;
            // with no configured modules i stays 4 and one blank named "4" is added.
            ModuleWebsite blankWebsite = new ModuleWebsite();
            blankWebsite.url = "";
            blankWebsite.urlTitle = "";
            moduleNames.add(String.valueOf(j));
            moduleFragments.add(blankWebsite);
        }

        // Tints icons only after every tab exists.
        setTabBarAppearance(false);
    }

    /**
     * Rebuilds the tab bar and configured modules after a school switch, keeping fixed fragments 0
     * to 3 and writing from index 4 with set() where an entry exists, add() otherwise. moduleNames
     * and moduleFragments are not cleared, so entries past the last configured index remain from
     * the previous school.
     */
    void reloadModules() {
        resetTabBar();

        moduleConfig = new ArrayList<Map<String,String>>();
        String jsonString = HGACoreUtils.loadTextFile(filePrefix()+"modules.json");
        if (jsonString.length()<10) {
            jsonString = "[]";
        }

        if (currentSchoolProfile.modulesJSON!=null && currentSchoolProfile.modulesJSON.length()> 10) {
            jsonString = currentSchoolProfile.modulesJSON;
        }

        try {

            JSONArray array = new JSONArray(jsonString);

            for (int i=0; i<array.length(); i++) {
                JSONObject moduleItem = array.getJSONObject(i);

                HashMap<String, String> map = new HashMap<String, String>();

                Iterator<String> niter = moduleItem.keys();
                while(niter.hasNext()){
                    String key = niter.next();
                    String value = moduleItem.getString(key);
                    map.put(key, value);
                }
                moduleConfig.add(map);
            }

        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        final int finalOutsideTabs = 4;
        int i = finalOutsideTabs;
        getFragmentManager();

        View tabView;
        ImageView tabIcon;

        String moduleName;

        float density = Math.round(getResources().getDisplayMetrics().density);

        for (Map<String,String> item : moduleConfig) {

            moduleName = item.get("name");

            if (item.containsKey("prefer")) {
                moduleName = item.get("prefer");
            }

            // icon
            tabView = getLayoutInflater().inflate(R.layout.msdtab, null);
            tabIcon = (ImageView)tabView.findViewById(R.id.icon);
            final int finalTabItemIndex = i;
            tabIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabBar.getTabAt(finalTabItemIndex).select();
            }
        });

            if ( moduleName.equals("HG.links") ) {
                ModuleLinks moduleLinks = new ModuleLinks();
                // set() replaces the entry at i when the list is long enough and add() appends
                // otherwise; each branch below repeats this pattern for both lists.
                if (moduleNames.size()>i) {
                    moduleNames.set(i, moduleName);
                } else {
                    moduleNames.add(moduleName);
                }
                if (moduleFragments.size()>i) {
                    moduleFragments.set(i, moduleLinks);
                } else {
                    moduleFragments.add(moduleLinks);
                }
                tabIcon.setBackgroundResource(R.drawable.moduleiconlinks);
                tabBar.addTab(tabBar.newTab().setCustomView(tabView));
            }
            else if ( moduleName.equals("HG.website") || moduleName.equals("HG.website-ci")) {

                ModuleWebsite websiteModule = new ModuleWebsite();
                websiteModule.url = item.get("url")!=null?item.get("url"):"";
                websiteModule.urlTitle = item.get("urltitle")!=null?item.get("urltitle"):"";

                if (moduleNames.size()>i) {
                    moduleNames.set(i, moduleName + String.valueOf(i));
                }
                else {
                    moduleNames.add(moduleName + String.valueOf(i));
                }
                if (moduleFragments.size()>i) {
                    moduleFragments.set(i, websiteModule);
                } else {
                    moduleFragments.add(websiteModule);
                }
                tabIcon.setBackgroundResource(R.drawable.moduleiconwebsite);


                if (item.get("icontitle")!=null) {
                    String twoLetters = item.get("icontitle");
                    float sz = density*32.0f;
                    Bitmap mutableBitmap = Bitmap.createBitmap((int)sz, (int)sz, Bitmap.Config.ARGB_8888);
                    MyStyleKit.drawModuleIcon2Letter(new Canvas(mutableBitmap), this,
                            new RectF(0,0, sz,sz), HGSchoolStyleKit.ResizingBehavior.AspectFit, twoLetters);
                    BitmapDrawable outGray = new BitmapDrawable(getResources(), mutableBitmap);

                    mutableBitmap = Bitmap.createBitmap((int)sz, (int)sz, Bitmap.Config.ARGB_8888);
                    MyStyleKit.drawModuleIcon2LetterSelectedSolid(new Canvas(mutableBitmap), this,
                            new RectF(0,0, sz,sz), HGSchoolStyleKit.ResizingBehavior.AspectFit, twoLetters);
                    BitmapDrawable outSelected = new BitmapDrawable(getResources(), mutableBitmap);

                    tabIcon.setBackground(TabShapeBuilder.generateIconSelectorFromDrawables(outSelected, outGray));

                }

                if (item.get("icon")!=null) {
                    String iconName = item.get("icon");
                    Bitmap iconBm = MSDEventIcon.getIcon(iconName, (int)density*32, /*clr*/Color.BLACK);
                    tabIcon.setBackground(new BitmapDrawable(iconBm));
                }
                else if (item.get("hgicon") != null) {
                    String iconName = item.get("hgicon");
                    if (iconName.equals("HG.sidebar")) {
                        Bitmap iconBm = MSDEventIcon.getIcon("home", (int)density*32, /*clr*/Color.BLACK);
                        tabIcon.setBackground(new BitmapDrawable(iconBm));
                    }
                    else if (iconName.equals("HG.calendar")) {
                        Bitmap iconBm = MSDEventIcon.getIcon("calendar", (int)density*32, /*clr*/Color.BLACK);
                        tabIcon.setBackground(new BitmapDrawable(iconBm));
                    }
                    else if (iconName.equals("HG.config")) {
                        Bitmap iconBm = MSDEventIcon.getIcon("settings", (int)density*32, /*clr*/Color.BLACK);
                        tabIcon.setBackground(new BitmapDrawable(iconBm));
                    }
                    else if (iconName.equals("HG.links")) {
                        Bitmap iconBm = MSDEventIcon.getIcon("links", (int)density*32, /*clr*/Color.BLACK);
                        tabIcon.setBackground(new BitmapDrawable(iconBm));
                    }
                    else if (iconName.equals("HG.website")) {
                        Bitmap iconBm = MSDEventIcon.getIcon("website", (int)density*32, /*clr*/Color.BLACK);
                        tabIcon.setBackground(new BitmapDrawable(iconBm));
                    }
                    else if (iconName.equals("HG.absence")) {
                        tabIcon.setBackgroundResource(R.drawable.moduleiconabsence);
                    }
                    else if (iconName.equals("HG.weather")) {
                        tabIcon.setBackgroundResource(R.drawable.moduleiconweather);
                    }
                    else if (iconName.equals("HG.news")) {
                        tabIcon.setBackgroundResource(R.drawable.moduleiconnews);
                    }
                    else if (iconName.equals("HG.notifications")) {
                        tabIcon.setBackgroundResource(R.drawable.moduleiconnotifications);
                    }
                    else if (iconName.equals("HG.upcoming")) {
                        tabIcon.setBackgroundResource(R.drawable.moduleiconupcoming);
                    }
                    else if (iconName.equals("HG.document")) {
                        tabIcon.setBackgroundResource(R.drawable.moduleicondocument);
                    }
                    else if (iconName.equals("HG.virus")) {
                        tabIcon.setBackgroundResource(R.drawable.moduleiconvirus);
                    }
                }

                if (item.get("icondata")!=null) {
                    String encodedData = item.get("icondata");
                    byte[] decodedString = Base64.decode(encodedData, Base64.DEFAULT);
                    Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0,
                            decodedString.length);

                    tabIcon.setBackground(new BitmapDrawable(getResources(), decodedByte));
                }

                tabBar.addTab(tabBar.newTab().setCustomView(tabView));
                // end icon


            } else if ( moduleName.equals("HG.news") ) {
                ModuleNews newsModule = new ModuleNews();
                if (moduleNames.size()>i) {
                    moduleNames.set(i, moduleName);
                } else {
                    moduleNames.add(moduleName);
                }
                if (moduleFragments.size()>i) {
                    moduleFragments.set(i, newsModule);
                } else {
                    moduleFragments.add(newsModule);
                }
                tabIcon.setBackgroundResource(R.drawable.moduleiconabsence);
            }

            else if ( moduleName.equals("HG.notifications") ) {
                ModuleNotifications notificationModule = new ModuleNotifications();
                if (moduleNames.size()>i) {
                    moduleNames.set(i, moduleName);
                } else {
                    moduleNames.add(moduleName);
                }
                if (moduleFragments.size()>i) {
                    moduleFragments.set(i, notificationModule);
                } else {
                    moduleFragments.add(notificationModule);
                }
                tabIcon.setBackgroundResource(R.drawable.moduleiconnotifications);
                tabBar.addTab(tabBar.newTab().setCustomView(tabView));
            }

            else if ( moduleName.equals("HG.upcoming") ) {
                ModuleUpcoming moduleMod = new ModuleUpcoming();
                moduleMod.theCalendar = theCalendar;
                if (moduleNames.size()>i) {
                    moduleNames.set(i, moduleName);
                } else {
                    moduleNames.add(moduleName);
                }
                if (moduleFragments.size()>i) {
                    moduleFragments.set(i, moduleMod);
                } else {
                    moduleFragments.add(moduleMod);
                }
                tabIcon.setBackgroundResource(R.drawable.moduleiconupcoming);
                tabBar.addTab(tabBar.newTab().setCustomView(tabView));
            }

            else if ( moduleName.equals("HG.weather") ) {
                ModuleWeather moduleMod = new ModuleWeather();
                if (moduleNames.size()>i) {
                    moduleNames.set(i, moduleName);
                } else {
                    moduleNames.add(moduleName);
                }
                if (moduleFragments.size()>i) {
                    moduleFragments.set(i, moduleMod);
                } else {
                    moduleFragments.add(moduleMod);
                }
                tabIcon.setBackgroundResource(R.drawable.moduleiconweather);
                tabBar.addTab(tabBar.newTab().setCustomView(tabView));
            }

            else if ( moduleName.equals("HG.tasks") ) {
                ModuleTasks moduleMod = new ModuleTasks();
                if (moduleNames.size()>i) {
                    moduleNames.set(i, moduleName);
                } else {
                    moduleNames.add(moduleName);
                }
                if (moduleFragments.size()>i) {
                    moduleFragments.set(i, moduleMod);
                } else {
                    moduleFragments.add(moduleMod);
                }
                tabIcon.setBackgroundResource(R.drawable.moduleicontasks);
                tabBar.addTab(tabBar.newTab().setCustomView(tabView));
            }

            else if (moduleName.equals("google.base")) {
                ModuleWebsite websiteModule = new ModuleWebsite();
                websiteModule.url = item.get("url")!=null?item.get("url"):"";
                websiteModule.urlTitle = item.get("urltitle")!=null?item.get("urltitle"):"";
                if (moduleNames.size()>i) {
                    moduleNames.set(i, moduleName);
                } else {
                    moduleNames.add(moduleName);
                }
                if (moduleFragments.size()>i) {
                    moduleFragments.set(i, websiteModule);
                } else {
                    moduleFragments.add(websiteModule);
                }
                tabIcon.setBackgroundResource(R.drawable.moduleicongoogle);
                tabBar.addTab(tabBar.newTab().setCustomView(tabView));
            }

            else if (moduleName.equals("moodle.base")) {
                ModuleWebsite websiteModule = new ModuleWebsite();
                websiteModule.url = item.get("url")!=null?item.get("url"):"";
                websiteModule.urlTitle = item.get("urltitle")!=null?item.get("urltitle"):"";
                if (moduleNames.size()>i) {
                    moduleNames.set(i, moduleName);
                } else {
                    moduleNames.add(moduleName);
                }
                if (moduleFragments.size()>i) {
                    moduleFragments.set(i, websiteModule);
                } else {
                    moduleFragments.add(websiteModule);
                }
                tabIcon.setBackgroundResource(R.drawable.moduleiconmoodle);
                tabBar.addTab(tabBar.newTab().setCustomView(tabView));
            }

            else if (moduleName.equals("myedbc.base")) {
                ModuleWebsite websiteModule = new ModuleWebsite();
                websiteModule.url = item.get("url")!=null?item.get("url"):"";
                websiteModule.urlTitle = item.get("urltitle")!=null?item.get("urltitle"):"";
                if (moduleNames.size()>i) {
                    moduleNames.set(i, moduleName);
                } else {
                    moduleNames.add(moduleName);
                }
                if (moduleFragments.size()>i) {
                    moduleFragments.set(i, websiteModule);
                } else {
                    moduleFragments.add(websiteModule);
                }
                tabIcon.setBackgroundResource(R.drawable.moduleiconmyedbc);
                tabBar.addTab(tabBar.newTab().setCustomView(tabView));
            }

            else if (moduleName.equals("myedbc.base")) {
                ModuleWebsite websiteModule = new ModuleWebsite();
                websiteModule.url = item.get("url")!=null?item.get("url"):"";
                websiteModule.urlTitle = item.get("urltitle")!=null?item.get("urltitle"):"";
                if (moduleNames.size()>i) {
                    moduleNames.set(i, moduleName);
                } else {
                    moduleNames.add(moduleName);
                }
                if (moduleFragments.size()>i) {
                    moduleFragments.set(i, websiteModule);
                } else {
                    moduleFragments.add(websiteModule);
                }
                tabIcon.setBackgroundResource(R.drawable.moduleiconmyedbc);
                tabBar.addTab(tabBar.newTab().setCustomView(tabView));
            }
            // The next module's index is the next tab's position: a module that adds no tab
            // (HG.news, an unknown name) takes no index.
            i = tabBar.getTabCount();
        }

        setTabBarAppearance(false);
    }


    /**
     * Clamps the index into the fragment list, e.g. -1 becomes 0 and 9 with five fragments becomes
     * 4, then switches content. The tab bar's selection is not moved. moduleFragments must not be
     * empty.
     */
    public void changeTab(int tabN, boolean forward) {

        if (tabN<0) {
            tabN = 0;
        }
        if (tabN>=moduleFragments.size()) {
            tabN = moduleFragments.size()-1;
        }

        changeFragment(tabN, forward);
    }

    /**
     * changes content
     **/
    private void changeFragment(int index, boolean forward) {
        // Shows the fragment at index and hides every other tagged one through the framework
        // FragmentManager, not the support one used for dialogs, then reloads the timetable and
        // refreshes the module shown.
        FragmentModule newFragment = moduleFragments.get(index);

        android.app.FragmentManager fmgr = this.getFragmentManager();

        if (forward)
        {
            // Forward moves record the index being left; Back also passes true and removes the
            // extra entry itself.
            moduleStack.push(moduleCurrent);
        }

        moduleCurrent = index;

        Math.round(getResources().getDisplayMetrics().density);

        // Tag is index_name, e.g. 1_HG.calendar; the hide loop rebuilds the same tags, so a
        // changed name makes its old fragment unreachable by tag.
        String tagF = String.valueOf(index) + "_" + moduleNames.get(index);
        Log.d("MSD::chgFragTag ⭕️ ", tagF);

        try {
            // Runs earlier commits now so findFragmentByTag sees fragments added by previous
            // calls.
            fmgr.executePendingTransactions();
            // Three cases: tagged, added and hidden is shown; tagged but not added is added;
            // untagged and not added is added. A fragment already visible is left as it is.
            if (fmgr.findFragmentByTag(tagF)!=null) {
                Log.d("MSD::f-exists ⭕️ ", tagF);

                if (newFragment.isAdded()) {
                    if (!newFragment.isVisible()) {
                        Log.d("MSD::f-showing ⭕️ ", tagF);

                        // fragment already exists and is added to the activity.
                        fmgr.beginTransaction().show(fmgr.findFragmentByTag(tagF)).commit();
                    } else {
                        Log.d("MSD::f-visible ⭕️ ", tagF);
                    }
                } else {
                    Log.d("MSD::f-notadded ⭕️ ", tagF);

                    // fragment exists but not added to activity.
                    // Was Detached earlier.
                    Log.d("MSD::f-adding ⭕️ ", tagF);
                    fmgr.beginTransaction().add(R.id.module_container, newFragment, tagF).commit();
                }

            } else {
                if (!newFragment.isAdded()) {
                    Log.d("MSD::f-adding ⭕️ ", tagF);

                    // fragment doesn't exist.
                    // fragment was created and fragmentTransaction.add was called.
                    fmgr.beginTransaction().add(R.id.module_container, newFragment, tagF).commit();
                }
                else {
                    Log.d("MSD::f-addedbut? ⭕️ ", tagF);
                }
            }

            // now hide the rest
            for (int i=0; i<moduleNames.size(); i++) {
                // Hides each other index whose tag is present; untagged indexes were never added
                // and need nothing.
                String tagH = String.valueOf(i) + "_" + moduleNames.get(i);

                if (i==index) {
                    continue;
                }
                if (moduleFragments.size()>i) {
                    if (fmgr.findFragmentByTag(tagH) != null) {
                        Log.d("MSD::f-hiding ⭕️ ", tagH);
                        fmgr.beginTransaction().hide(moduleFragments.get(i)).commit();
                    }
                }
            }

            // The timetable reloads on every switch, before the new module refreshes.
            PCoreFlexCalendar.sharedCalendar().loadTimetable();
            newFragment.refresh();
        } catch (Exception ex) {
            // Any failure in the transactions is logged and the switch ends there, with
            // moduleCurrent already updated.
            Log.d("MSD::chgFragE ⭕️ ", ex.getMessage());
        }
    }

    /**
     * Walks back through moduleStack; only with an empty stack does Back fall through to the
     * default handling, leaving the activity.
     */
    @Override
    public void onBackPressed() {
        // back button returns through tab stack
        if (!moduleStack.isEmpty()) {
            // E.g. stack [4, 1] while showing 6: the pop gives 4, changeTab pushes 6, and the
            // second pop removes it, leaving [1].
            Integer previousTab = moduleStack.pop();
            if (previousTab!=null) {
                changeTab(previousTab, true);

                // pop one more: the tab just left, which changeTab pushed
                if (!moduleStack.isEmpty()) {
                    moduleStack.pop();
                }
            }
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Search key opens the search dialog; Menu key switches to module 0 without moving the tab
     * selection; other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_SEARCH:
                showSearch();
                return true;
            case KeyEvent.KEYCODE_MENU:
                changeTab(0, true);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        return false;
    }

    /**
     * Below API 23 permissions are granted at install, so true. Otherwise returns the current
     * grant; when not granted and checkOnly is false it first explains with a dialog whose OK
     * requests CAMERA with code 24242. The false return comes before the user has answered.
     */
    public boolean isCameraPermissionGranted(boolean checkOnly) {
        final MySchoolDay mainActivity = this;

        if (Build.VERSION.SDK_INT >= 23) {
            PreferenceManager.getDefaultSharedPreferences(this);

            if (this.checkSelfPermission("android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED) {
                return true;
            }

            if (!checkOnly) {
                AlertDialog dialog = new AlertDialog.Builder(this).create();
                dialog.setMessage(getString(R.string.str_allowcamera));
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.str_ok), new  DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ActivityCompat.requestPermissions(mainActivity, new String[]{"android.permission.CAMERA"},24242);
                    }
                });
                dialog.show();
            }
            return false;
        }

        return true;
    }

    /**
     * Acts only on the first result and only when granted: code 13131 starts downloadHandbook,
     * 35353 shows the student ID in the sidebar.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                (requestCode == 13131 ) ))
        {
            //permission granted!
            try {
                downloadHandbook();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                (requestCode == 35353 ) ))
        {
            moduleSidebar.showStudentID();
        }
    }

    // write file to external
    private File exportFile(String filename) throws IOException {

        // Copies filesDir/filename to the app's external files directory under the same name and
        // returns that target File; copy errors are swallowed, so the returned file may be missing
        // or incomplete.
        File file = new File(this.getFilesDir(), filename);

        FileChannel inChannel = null;
        FileChannel outChannel = null;

        File exportFile = new File(this.getExternalFilesDir(null), filename);

        try {
            inChannel = new FileInputStream(file).getChannel();
            outChannel = new FileOutputStream(exportFile).getChannel();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        try
        {
            // transferTo moves the whole source, from offset 0 for its full size, channel to
            // channel.
            inChannel.transferTo(0, inChannel.size(), outChannel);
        }
        catch (Exception e)
        {
        }
        finally
        {
            if (inChannel != null)
                inChannel.close();

            if (outChannel != null)
                outChannel.close();
        }

        return exportFile;
    }

    /**
     * Copies an asset into the app's files directory
     *
     * @param localFilename
     */

    public void copyFileLocal(String localFilename) {
        // Asset and destination share a name; openFileOutput takes only a bare file name, hence
        // getName(), and MODE_PRIVATE replaces any existing file.
        AssetManager assetManager = this.getAssets();

        File destFile = new File(getFilesDir(), localFilename);

        InputStream in = null;
        try {
            in = assetManager.open(localFilename);
            OutputStream outputStream = openFileOutput(destFile.getName(), Context.MODE_PRIVATE);

            copyFile(in, outputStream);
            in.close();
            outputStream.flush();
            outputStream.close();

        } catch (Exception e) {
            Log.e("tag>>>>>>>>>>>>", e.getMessage());
        }
    }

    /**
     * Builds menu rows as title, action and icon maps, then splits them into three parallel lists
     * in the same order for AppMenuAdapter. Order: student, fixed entries, handbook and web links
     * from the school's sidebarMenu, contacts, student ID entries, settings, help, about, weather,
     * and two blank rows.
     */
    public void showAppMenu(View source) {

        View scrollView = LayoutInflater.from(appContext).inflate(R.layout.app_menu, null, false);
        ListView actionList = (ListView) scrollView.findViewById(R.id.actionList);

        ArrayList<HashMap<String,String>> listOptions = new ArrayList<HashMap<String,String>>();
        // Double-brace maps: each is an anonymous HashMap subclass filled in its own initializer.
        listOptions.add(new HashMap<String,String>() {{
            put("title", MySchoolDay.app.currentStudentProfile.name);
            put("action", "student");
            put("icon", "student");
        }});

        listOptions.add(new HashMap<String,String>() {{
            put("title", getString(R.string.str_search));
            put("action", "search");
            put("icon", "search");
        }});

        listOptions.add(new HashMap<String,String>() {{
            put("title", "Follow Channels");
            put("action", "channels");
            put("icon", "channels");
        }});

        listOptions.add(new HashMap<String,String>() {{
            put("title", getString(R.string.str_upcomingevents));
            put("action", "upcoming");
            put("icon", "upcoming");
        }});

        listOptions.add(new HashMap<String,String>() {{
            put("title", getString(R.string.str_Todos));
            put("action", "todos");
            put("icon", "todos");
        }});

        listOptions.add(new HashMap<String,String>() {{
            put("title", getString(R.string.str_Photos));
            put("action", "photo");
            put("icon", "photo");
        }});

        listOptions.add(new HashMap<String,String>() {{
            put("title", getString(R.string.str_quickklinks));
            put("action", "quicklinks");
            put("icon", "links");
        }});

        listOptions.add(new HashMap<String,String>() {{
            put("title", getString(R.string.str_SchoolWebsite));
            put("action", "website");
            put("icon", "website");
        }});

        // Every sidebarMenu entry must have an action. handbook maps to the built-in handbook row,
        // an action containing http becomes a link row with its own title and an icon defaulting
        // to link, and other actions are skipped here.
        for (Map<String,String> item : MySchoolDay.app.currentSchoolProfile.sidebarMenu) {
            // handbook and web links

            if (item.get("action").equals("handbook")) {
                listOptions.add(new HashMap<String,String>() {{
                    put("title", getString(R.string.str_SchoolHandbook));
                    put("action", "handbook");
                    put("icon", "book");
                }});
            }
            else if (item.get("action").contains("http")) {
                listOptions.add(new HashMap<String,String>() {{
                    put("title", item.get("title"));
                    put("action", item.get("action"));
                    put("icon", item.containsKey("icon") ? item.get("icon") : "link");
                }});
            }

        }


        listOptions.add(new HashMap<String,String>() {{
            put("title", getString(R.string.str_SchoolContacts));
            put("action", "contacts");
            put("icon", "contacts");
        }});

        // A second pass places student ID rows after contacts, one per studentid entry.
        for (Map<String,String> item : MySchoolDay.app.currentSchoolProfile.sidebarMenu) {
            if (item.get("action").equals("studentid")) {
                listOptions.add(new HashMap<String,String>() {{
                    put("title", getString(R.string.str_StudentID));
                    put("action", "studentid");
                    put("icon", "id");
                }});
            }
        }

        listOptions.add(new HashMap<String,String>() {{
            put("title", getString(R.string.str_Settings));
            put("action", "settings");
            put("icon", "settings");
        }});

        listOptions.add(new HashMap<String,String>() {{
            put("title", getString(R.string.str_help));
            put("action", "help");
            put("icon", "help");
        }});

        listOptions.add(new HashMap<String,String>() {{
            put("title", getString(R.string.str_About));
            put("action", "about");
            put("icon", "info");
        }});

        listOptions.add(new HashMap<String,String>() {{
            put("title", getString(R.string.str_school_weather));
            put("action", "weather");
            put("icon", "weather");
        }});

        // Two rows with empty title, action and icon end the list.
        listOptions.add(new HashMap<String,String>() {{
            put("title", "");
            put("action", "");
            put("icon", "");
        }});

        listOptions.add(new HashMap<String,String>() {{
            put("title", "");
            put("action", "");
            put("icon", "");
        }});

        ArrayList<String> titles = new ArrayList<String>();
        ArrayList<String> actions = new ArrayList<String>();
        ArrayList<String> icons = new ArrayList<String>();

        for (HashMap<String,String> map : listOptions) {
            titles.add(map.get("title"));
            actions.add(map.get("action"));
            icons.add(map.get("icon"));
        }

        ImageView quickButton = calendarModule.currentQuickButton;

        AppMenuAdapter mAdapter = new AppMenuAdapter(appContext, titles, actions, icons);
        actionList.setAdapter(mAdapter);

        scrollView.setBackgroundColor(AppSettings.sharedSettings().isDarkModeOn() ?
                DARKMODE_BACKGROUND :
                LIGHTMODE_BACKGROUND);
        AlertDialog.Builder builder = new AlertDialog.Builder(app, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setView(scrollView);

        builder.setNeutralButton(getString(R.string.str_Cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        // show it
        mAdapter.dialog = builder.show();
    }

    /**
     * Runs the first tick at once on the calling thread; mStatusChecker then reposts itself every
     * mUpdateInterval.
     */
    void startRepeatingUpdateTask()
    {
        mStatusChecker.run();
    }

    /**
     * Removes the pending repost, ending the cycle until startRepeatingUpdateTask runs again.
     */
    void stopRepeatingUpdateTask()
    {
        mUpdateHandler.removeCallbacks(mStatusChecker);
    }

    /**
     * Ticks since start; updateStatus reads it before incrementing, so tick 0 runs every check.
     */
    private long updateTicker = 0;

    /**
     * The next tick is scheduled only after updateStatus returns, so ticks never overlap; each
     * runs on the handler's main thread.
     */
    Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {

            updateStatus();

            mUpdateHandler.postDelayed(mStatusChecker, mUpdateInterval);
        }
    };

    /**
     * Runs periodic work by tick count at 60 s per tick: every 60 ticks (one hour) calendar sync
     * and profile updates, every 360 ticks (six hours) the global settings task, every 144 ticks
     * (two hours 24 minutes) course info. Tick 0 matches all three.
     */
    void updateStatus() {
        Log.d("MySchoolDay", "\uD83D\uDD34⭕️ Timer tick");

        // once an hour
        if (updateTicker%60==0) {
            calendarSync();
            currentSchoolProfile.LoadUpdates();
            currentSchoolProfile.DailyUpdate();
            currentSchoolProfile.WeeklyUpdate();
        }

        // check global settings
        if (updateTicker%(6*60)==0) {
            // AsyncTask.execute is called on the UI thread.
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // check for data updates
                    new UpdateGlobalSettings(app).execute();
                }
            });
        }

        // check course info
        if (updateTicker%(1*144L)==0L) {

            if (courseInfoMgr!=null) {

                // course info
                courseInfoMgr.LoadUpdates();
            }
        }

        updateTicker++;
    }

    // calendar updates
    Stack<String> calendarInProgress = new Stack<String>();
    /**
     * Pushes one ALL marker per sync started, so calendarInProgress size counts syncs not yet
     * finished; LoadCalendarUpdates.onPostExecute pops one. Tasks started through execute run one
     * after another on the default AsyncTask executor.
     */
    void calendarSync() {

        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("⭕️ calendarstack", String.valueOf(calendarInProgress.size()));

                calendarInProgress.push("ALL");
                new LoadCalendarUpdates(app).execute();
            }
        });
    }

    /**
     * Fetches global settings changed since the stored globalinfoupdated stamp and copies six
     * known keys into default preferences. The response is an object keyed by setting name, each
     * holding value and updated; unknown keys only advance the stamp.
     */
    class UpdateGlobalSettings extends AsyncTask<String, String, String> {

        JSONParser jParser = new JSONParser();
        String extension = "";
        Context context;

        public UpdateGlobalSettings(Context context) {
            this.context = context;
            this.extension = "";
        }

        public UpdateGlobalSettings(Context context, String extension) {
            this.context = context;
            this.extension = extension;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();

            // Empty on first run, so the request asks with since empty.
            String lastUpdated = prefs.getString("globalinfoupdated", "");

            HashMap<String,String> parms = new HashMap<String,String>();
            parms.put("app", "MySchoolDay");
            parms.put("since", lastUpdated);

            Log.d("MySchoolDay", "⭕️⭕️ making global settings request...");

            // The request runs here in doInBackground, off the UI thread.
            JSONObject json = jParser.makeHttpRequest(PCoreSchoolProfile.apiUrl + "/schoolinfo_v10/", "GET", parms);

            if (json != null) {
                try {
                    json.length();
                    JSONArray keysJ = json.names();
                    ArrayList<String> keysA = new ArrayList<String>();
                    // names() is null when nothing changed
                    for (int i=0; keysJ != null && i<keysJ.length(); i++) {
                        keysA.add(keysJ.getString(i));
                    }

                    for (String key : keysA) {
                        JSONObject setting = json.getJSONObject(key);
                        String value = setting.optString("value", "");
                        String updated = setting.optString("updated", "");

                        Log.d("\u2b55\ufe0f\u2b55>>\ufe0f" + key, value + "::" + updated + "::" + lastUpdated);

                        // remember the newest update stamp
                        if (updated.compareToIgnoreCase(lastUpdated) > 0) {
                            // compareToIgnoreCase orders stamps as text, which matches time order
                            // only when they share a fixed-width format; any non-empty stamp beats
                            // the empty first-run value.
                            lastUpdated = updated;
                        }

                        // Each known value is stored under its own key, e.g. help.md, which
                        // showHelp prefers over the bundled file.
                        if (key.equals("help.md")) {
                            editor.putString("help.md", value);
                            editor.apply();
                        } else if (key.equals("about_android")) {
                            editor.putString("about_android", value);
                            editor.apply();
                        } else if (key.equals("acknowledgements")) {
                            editor.putString("acknowledgements", value);
                            editor.apply();
                        } else if (key.equals("specialcalendars")) {
                            editor.putString("specialcalendars", value);
                            editor.apply();
                        } else if (key.equals("school_list")) {
                            editor.putString("school_list", value);
                            editor.apply();
                        } else if (key.equals("schools")) {
                            editor.putString("schools", value);
                            editor.apply();
                        }
                    }
                } catch (JSONException jex) {
                }

                Log.d("⭕️⭕️ last globalupdate ", lastUpdated);
                // Saved whenever a response arrived, even if parsing stopped partway, so settings
                // read before the failure count as fetched.
                editor.putString("globalinfoupdated", lastUpdated);
                editor.apply();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }

    /**
     * For every active school and every school::channel pair, fetches calendar changes since that
     * key's own stored id, applies them to SchoolDayProvider and stores the last id applied.
     */
    class LoadCalendarUpdates extends AsyncTask<String, String, String> {

        Context context;

        public LoadCalendarUpdates(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Loads calendar updates for every active school and subscribed channel
         * */
        protected String doInBackground(String... args) {

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

            String lastUpdateId = prefs.getString("LastCalendarUpdateId", "0");
            // Keys are the schools first, then e.g. abc::band for each channel of each school;
            // every active school must have a profile in schoolProfiles.
            ArrayList<String> schools = activeSchools();
            ArrayList<String> keys = new ArrayList<String>();
            keys.addAll(schools);

            for (String s : schools) {

                ArrayList<String> channels = MySchoolDay.app.schoolProfiles.get(s).subscribedChannels();
                for (String ch : channels) {
                    keys.add(s+"::"+ch);
                }
            }

            SchoolDayProvider data = new SchoolDayProvider(context);

            for (String appKey : keys) {

                // create JSON Parser instance
                JSONParser jParser = new JSONParser();

                // Per-key since-id, stored under e.g. abcLastCalendarUpdateId3; 0 when none has
                // been saved.
                String lastACUpdateId = prefs.getString(appKey+"LastCalendarUpdateId3", "0");

                HashMap<String,String> parms = new HashMap<String,String>();
                parms.put("app", appKey);
                parms.put("since", lastACUpdateId);

                Log.d("⭕️ calreq ", appKey+" since "+lastACUpdateId);

                String api = PCoreSchoolProfile.apiUrl;
                JSONObject json = jParser.makeHttpRequest(api + "/calendarupdates_v12/", "GET", parms);

                if (json != null) {

                    try {

                        int updates = json.length();
                        int i=0;
                        JSONArray keysJ = json.names();
                        ArrayList<String> keysA = new ArrayList<String>();

                        // no point filtering/stripping them yet
                        for (; i<keysJ.length(); i++) {
                            keysA.add(keysJ.getString(i));
                        }

                        // Ids are sorted as strings, so they are processed in numeric order only
                        // when equal in width; the last one processed becomes the new since-id.
                        Collections.sort(keysA);

                        if (keysJ.length()>100) {
                            MySchoolDay.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                }
                            });
                        }

                        for (i=0; i<keysA.size(); i++) {

                            // Each update is an array: date and code at indexes 0 and 1, then
                            // three more fields at 2 to 4, passed in that order to SchoolDayItem.
                            JSONArray updateRules = json.getJSONArray(keysA.get(i));

                            lastACUpdateId = keysA.get(i);
                            String cuDate="";
                            String cuCode="";
                            String cuM="";
                            String cuP="";
                            String cuSchedule="";

                            cuDate = updateRules.getString(0);
                            cuCode = updateRules.getString(1);

                            cuM = URLEncoder.encode(updateRules.getString(2), "UTF-8");
                            cuP = URLEncoder.encode(updateRules.getString(3), "UTF-8");
                            cuSchedule = URLEncoder.encode(updateRules.getString(4), "UTF-8");

                            Log.d("⭕️ REMOTECAL UPDATE ", appKey+" "+updateRules.getString(0));

                            SchoolDayItem item = new SchoolDayItem(updateRules.getString(0), updateRules.getString(1),
                                    updateRules.getString(2), updateRules.getString(3), updateRules.getString(4));

                            data.updateDate(appKey, item);

                        }

                        // Saved only after every update has been applied; any exception skips
                        // this, so the next sync asks again from the old id. An empty response
                        // gives null names(), which also ends in the last handler.
                        prefs.edit().putString(appKey+"LastCalendarUpdateId3", lastACUpdateId).apply();

                    } catch (JSONException jex) {
                        Log.e("LoadCalendarUpdates", "JSON exception "+jex.toString());
                    } catch (IOException ioex) {
                    } catch (Exception ex) {
                        Log.e("LoadCalendarUpdates", "Unknown exception "+ex.toString());
                    }

                }
            }

            return null;
        }

        /**
         * After completing background task
         * **/
        protected void onPostExecute(String result) {
            // Already on the UI thread; pops one in-progress marker and reloads the calendar's
            // days file.
            MySchoolDay.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    Log.d("⭕️ finished updates ", String.valueOf(calendarInProgress.size()));

                    if (!calendarInProgress.empty()) {
                        calendarInProgress.pop();
                    }

                    try {
                        theCalendar.loadDaysFile();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Tests a screen point against the view's on-screen bounds, edges included: a 50×40 view at
     * (100,200) contains x 150 but not 151.
     */
    private boolean isViewContains(View view, float rx, float ry) {
        int[] l = new int[2];
        view.getLocationOnScreen(l);
        int x = l[0];
        int y = l[1];
        int w = view.getWidth();
        int h = view.getHeight();

        if ((rx < x || rx > x + w || ry < y || ry > y + h)) {
            return false;
        }
        return true;
    }

    /**
     * Handles a school chosen for a student the same way as changeSchoolForStudent, reading the
     * slot (99 if missing) and key from the intent; the timetable reloads after every result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == SELECT_SCHOOL_FOR_STUDENT && resultCode == RESULT_OK) {

            StudentProfile studentProfile = new StudentProfile(data.getIntExtra("INDEX_FOR_STUDENT", 99));

            studentProfile.schoolKey = data.getStringExtra("APPKEY_FOR_STUDENT");

            if (!activeSchools().contains(studentProfile.schoolKey)) { //get from prefs
                addActiveSchool(studentProfile.schoolKey);
            }

            studentProfile.schoolName=schoolProfiles.get(studentProfile.schoolKey).schoolname;
            studentProfile.save(); //save for student

            studentSwitcher.refresh();
        }

        theCalendar.loadTimetable();
    }

    /**
     * Resets the dates to now, re-initialises notifications and shows any push waiting in the
     * intent.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        Log.d("⭕️MAIN----", "restart");

        // savedDate and currentDate become the same Calendar object, so a change to one shows in
        // the other.
        savedDate = currentDate = Calendar.getInstance();

        AgendaApplication.getInstance().initNotifications();

        // if there's a push, show it
        checkForPush();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            PreferenceManager.getDefaultSharedPreferences(this);
        }
    }

    /**
     * setIntent makes getIntent return the new intent, so checkForPush in onResume sees its push
     * extras.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("⭕️MAIN=====", "...onNewIntent");
        setIntent(intent);

    }

    /**
     * Shows the privacy notice on a first run, starts a calendar sync, sets the status bar from
     * the school color and shows any pending push.
     */
    @Override
    public void onResume() {
        super.onResume();

        Log.d("⭕️MAIN=====", "...onResume");

        SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        if (appPrefs.getBoolean("SAVED", false)) {
            // calendarDate

            String tmpDate = appPrefs.getString("CURRENTDATE", "2014-09-02");
            SimpleDateFormat localFormat = new SimpleDateFormat("yyyy-MM-dd");

            Calendar tmpCalendarDate = Calendar.getInstance();
            try {
                tmpCalendarDate.setTime(localFormat.parse(tmpDate));
            } catch (ParseException pex) {
            }
        }

        // First run means the notice was never shown and no CURRENTDATE was stored at creation;
        // the flag is committed right after showing so the notice appears only once.
        if ( (!Boolean.valueOf(appPrefs.getBoolean("privacyNotice",false))) &&
                (firstRunCheck.isEmpty())
                ) {

            showHtmlDialog("Privacy Policy", HGACoreUtils.markdownToHtml(HGACoreUtils.loadTextFile("privacy.md", true)));

            appPrefs.edit().putBoolean("privacyNotice", true).commit();

            int id = appContext.getResources().getIdentifier("agreement", "string", appContext.getPackageName());

            if (id!=0) {
                appPrefs.getBoolean("useragreement", false);
            }

            // Both branches start a calendar sync, so one runs on every resume.
            calendarSync();

            Boolean was_28rc4 = Boolean.valueOf(appPrefs.getBoolean("NewFeatures29p",false));
            if (isStoragePermissionGranted(true))
            {
                try {
                    downloadHandbook();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            isCameraPermissionGranted(true);

        } else {
            calendarSync();

            Boolean was_28rc4 = Boolean.valueOf(appPrefs.getBoolean("NewFeatures29p",false));
            if (isStoragePermissionGranted(true))
            {
                try {
                    downloadHandbook();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        }

        if (isStoragePermissionGranted(true))
        {
            try {
                downloadHandbook();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        appPrefs.registerOnSharedPreferenceChangeListener(this);

        // set color, darkener
        Window window = this.getWindow();

// clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

// add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

// finally change the color
        if (PCoreFlexCalendar.isLightColor(currentSchoolProfile.appColor)) {
            // Light school colors are darkened by STATUS_BAR_DARKENING, e.g. white becomes about
            // #7F7F7F; dark colors are used as they are.
            window.setStatusBarColor(ColorUtils.blendARGB(currentSchoolProfile.appColor, Color.BLACK, STATUS_BAR_DARKENING));
        } else {
            window.setStatusBarColor(currentSchoolProfile.appColor);
        }

        // Runs after the status bar is set, with the intent as left by onNewIntent.
        checkForPush();

        // feedModule stays null until loadModules has run.
        if (feedModule != null) {
            feedModule.reloadFeed();
        }
    }

    /**
     * Builds contact HTML from the school's contactsHtml, an optional absence button and
     * per-channel contact links, then shows it in the HTML dialog.
     */
    public void showContacts() {

        String html, doctypeline="";
        String contactsHtml;
        contactsHtml = app.currentSchoolProfile.contactsHtml;

        String absenceButton,absenceButtonDetect;
        absenceButton="";
        absenceButtonDetect="";

        // The absence button appears only when the school's absence address is non-blank.
        if ( app.currentSchoolProfile.absencesEmail.trim().length()> 0) {
            absenceButton = "<a href='didtap://absence' style='text-decoration: none; color: #eee;'><div style='border-style: solid; border-width: 1px; border-color: #eee; border-radius: 8px; padding: 5px; text-align: center; background: #333; color: #eee'>"+
                    getString(R.string.str_absence)+"</div></a>";
            absenceButtonDetect="BUTTON:ABSENCE";
        }

        // The button markup is kept out of the Html.fromHtml and Linkify round trip: a plain text
        // marker goes through it and is swapped for the markup afterwards.
        SpannableString s = new SpannableString(Html.fromHtml(absenceButtonDetect + contactsHtml ));
        Linkify.addLinks(s, Linkify.ALL);
        contactsHtml = Html.toHtml(s).replaceAll("BUTTON:ABSENCE", absenceButton);

        html = doctypeline+ contactsHtml +"<style>.msdlink { margin: 5px; margin-bottom: 10px;} .msdicon {width: 1em; margin-top: 0.1em; margin-right: 0.2em;} </style><div style='font-size: 1.1em;'>";

        // each active channel
        try {
            // Channels in name order; only those with at least one non-empty contact field get a
            // header, an optional teacher line and their links.
            ArrayList<String> chans = app.currentSchoolProfile.subscribedChannelsSortedByName();
            for (String cn : chans) {
                // each item
                MSDChannel ch = app.currentSchoolProfile.channels.get(cn);

                ArrayList<MSDLink> links = new ArrayList<>();
                if (!ch.phone.isEmpty()) links.add(new MSDLink(ch.phone, "tel:"+ch.phone, "phone"));
                if (!ch.email.isEmpty()) links.add(new MSDLink(ch.email, "mailto:"+ch.email, "email"));
                if (!ch.link.isEmpty()) links.add(new MSDLink(getString(R.string.str_ci_website), ch.link, "website"));
                // Social handles drop any @ and get one back for the label, so @abc and abc both
                // give label @abc and a URL ending in abc.
                if (!ch.twitter.isEmpty()) links.add(new MSDLink("@"+ch.twitter.replace("@",""), "https://twitter.com/"+ch.twitter.replace("@",""), "twitter"));
                if (!ch.instagram.isEmpty()) links.add(new MSDLink("@"+ch.instagram.replace("@",""), "https://instagram.com/"+ch.instagram.replace("@",""), "instagram"));
                if (!ch.facebook.isEmpty()) links.add(new MSDLink("@"+ch.facebook.replace("@",""), "https://facebook.com/"+ch.facebook.replace("@",""), "facebook"));
                if (!ch.blog.isEmpty()) links.add(new MSDLink(getString(R.string.str_ci_blog), ch.blog, "news"));

                if (links.size()>0) {
                    html += "<div style='background-color: #226EA4; color: #fff; width: 90%; padding: 10px; font-size: 1.1em;'><img style='width: 1.1em; margin-top: 0.1em;' src='file:///android_asset/icon-white-channels.svg' />&nbsp;" +
                            ch.name +"</div>";
                    if (!ch.teacher.isEmpty()) {
                        html+="<div style='margin: 5px;'>"+ MenuIcon.html("teacher")+ch.teacher+"</div>";
                    }
                    for (MSDLink link : links) {

                        html += link.getHtml();
                    }
                }
            }
            html += "</div>"; // channels
        } catch (Exception ex) {

        }

        // Shown even after a failure in the channel loop, with whatever HTML was built by then.
        showHtmlDialog(getString(R.string.str_SchoolContacts), html);
    }

    /**
     * Picks a channel from the school's absence address, matching on a lower-cased copy but
     * opening the original: http(s) URLs open in a viewer, mailto or @ sends email, tel or any
     * digit calls, anything else emails. Values of one character or less do nothing.
     */
    public void reportAbsence() {

        String url = app.currentSchoolProfile.absencesEmail.toLowerCase();

        if (url==null || url.length()<=1) {
            return;
        }
        if (url.contains("http://") || url.contains("https://")) {

            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(app.currentSchoolProfile.absencesEmail));
            startActivity(i);
            return;
        }

        if (url.contains("mailto:") || url.contains("@")) {
            // send email
            sendAbsence();
        }
        else
        if (url.contains("tel:") || toPhoneNumber(url).length()>0) {
            // E.g. 555 0100 contains digits, so it calls; an address with @ was already caught
            // above.
            callAbsence();
        }
        else {
            sendAbsence();
        }
    }

    /**
     * Keeps only digits: (555) 010-0199 gives 5550100199; a string with no digits gives an empty
     * string.
     */
    public String toPhoneNumber(String inString) {
        return inString.replaceAll("[^0-9]", "");
    }

    /**
     * ACTION_VIEW on a tel: URI opens the dialer with the number filled in rather than placing the
     * call.
     */
    public void callAbsence() {
        String str = "tel:" + toPhoneNumber(app.currentSchoolProfile.absencesEmail);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(str));
        startActivity(intent);
    }

    /**
     * ACTION_SENDTO with mailto limits the choice to email apps; the body is a Spanned built from
     * an HTML template with blanks for name, date and reason.
     */
    public void sendAbsence() {
        Intent Email = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + app.currentSchoolProfile.absencesEmail));
        Email.putExtra(Intent.EXTRA_SUBJECT, "Student Absence");
        int versionCode = 0;
        String versionName = "";

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pInfo.versionName;
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        Email.putExtra(Intent.EXTRA_TEXT,
                Html.fromHtml("<b>Student name:</b> …<br /> Will be absent on <b>…</b> due to …." +
                        "<p />\n" +
                        "<p /><hr /><p /><i>Sent using the "+ app.currentSchoolProfile.schoolname +" school app.</i>"));

        startActivity(Email);
    }

    /**
     * Fills the body with manufacturer/model, Android release and app versionName(versionCode),
     * e.g. 3.1(42), above a prompt for comments.
     */
    public void sendFeedback() {

        Intent Email = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + "apps@vendor.example"));
        Email.putExtra(Intent.EXTRA_SUBJECT, "My School Day ("+ app.currentSchoolProfile.schoolname +") app feedback");

        String versionName="";
        int versionCode=0;

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pInfo.versionName;
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        Email.putExtra(Intent.EXTRA_TEXT,
                Html.fromHtml("<b>Device:</b> "+Build.MANUFACTURER+"/"+Build.MODEL+
                        "<br /><b>Android:</b> "+Build.VERSION.RELEASE+
                        "\n<br /><b>App version</b> "+versionName+"("+versionCode+")" +
                        "\n<hr /><br /><br /><i>Enter your comments and feedback here</i>\n\n"));

        startActivity(Email);

    }


    /**
     * Assembles About HTML in a fixed order: the school's about text, a rule only when that text
     * is non-empty, about.html with the school name filled in, feedback and request buttons,
     * release notes, the app card, the privacy link and the acknowledgements button.
     */
    public void showAbout() {

        String html = "";
        String versionName="";
        int versionCode=0;
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pInfo.versionName;
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        String acknowledgementButton = "<br /><a href='didtap://acks' style='text-decoration: none;'><div class='hgbutton'>"+
                getString(R.string.str_acknowledgments) + "</div></a>";
        String feedbackButton = "<br /><a href='didtap://feedback' style='text-decoration: none;'><div class='hgbutton'>"+
                getString(R.string.str_sendfeedback) + "</div></a>";
        String requestAppButton = "<br /><a href='https://vendor.example/contact' style='text-decoration: none;'><div class='hgbutton'>"+
                getString(R.string.str_requestapp) + "</div></a>";
        String myAppButton = "<div style='background: #444; border: 2px solid #aaa; border-radius: 8px; color: #eee; padding: 8px;'><div style='font-size: smaller;'><img src='file:///android_asset/app_icon.png' width=15%%; style='margin-right: 0.7em; float: left; border-radius: 8px'>My School Day<br />version "+versionName+" ("+versionCode+")</div><br /><div style='clear: left; text-align: right; color: #eee;'><span style='color: #eee;'>&copy; 2021</span><br /><strong><span style='color: #eee;'>Vendor Software Ltd.</span></strong></div><div style='font-size: smaller; clear: both; text-align: center;'><br /><em>provided in partnership with <a href='https://partner.example/yearbooks/' style='color:#eee; text-decoration: underline;'>Partner Co.</a></em><br /><!--<img src='file:///android_asset/partner.png' width=45%%>--></div></div>" +
                            "</body></html>";
        html += app.currentSchoolProfile.about;
        html += (app.currentSchoolProfile.about.length()>0? "<hr />":"");
        html += loadAboutFile();
        html+=feedbackButton;
        html+=requestAppButton;

        html+= HGACoreUtils.markdownToHtml(HGACoreUtils.loadTextFile("releasenotes.md", true));
        html+=myAppButton;
        html+="<br /><a href='https://docs.push-service.example/privacy.pdf' style='text-decoration: none;'><div class='hgbutton'>Privacy Policy</div></a>";
        html+=acknowledgementButton;

        showHtmlDialog(app.getString(R.string.str_About), html);
    }


    /**
     * A help.md stored in preferences by UpdateGlobalSettings replaces the bundled file; the
     * markdown is rendered to HTML with commonmark.
     */
    public void showHelp() {
        String helpMarkdown = HGACoreUtils.loadTextFile("help.md", true);

        SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        helpMarkdown = appPrefs.getString("help.md", helpMarkdown); // always the loaded one

        Parser parser = Parser.builder().build();

        Node document = parser.parse(helpMarkdown);
        HtmlRenderer renderer = HtmlRenderer.builder().build();

        MySchoolDay.app.showHtmlDialog(appContext.getResources().getString(R.string.str_help), renderer.render(document));
    }

    public void showHtmlDialog(String title, String html) {

        AlertDialog.Builder dialog = new AlertDialog.Builder(MySchoolDay.app,
                android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);

        WebView webView = new WebView(MySchoolDay.app);
        MSDWebViewClient client = new MSDWebViewClient();
        webView.setWebViewClient(client);

        if (!title.isEmpty()) {
            View titleView = MySchoolDay.app.getLayoutInflater().inflate(R.layout.alert_title, null);
            ((TextView) titleView.findViewById(R.id.tv)).setText(title);
            dialog.setCustomTitle(titleView);
        }

        dialog.setView(webView);
        dialog.setNeutralButton(getString(R.string.str_done), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface alert, int which) {
                alert.dismiss();
            }
        });

        dialog.show();

        String loaded = AppSettings.sharedSettings().wrapHTML(html);

        webView.loadDataWithBaseURL("file:///android_asset/", loaded, "text/html", "utf-8", null);
    }


    /**
     * Alert hosting a new AppSettingsDialog view, with a Done button that only dismisses.
     */
    public void showSettings() {

        AlertDialog.Builder dialog = new AlertDialog.Builder(MySchoolDay.app, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);

        AppSettingsDialog settingsDialog = new AppSettingsDialog();
        View title = MySchoolDay.app.getLayoutInflater().inflate(R.layout.alert_title, null);
        ((TextView)title.findViewById(R.id.tv)).setText(getString(R.string.str_AppSettings));
        dialog.setCustomTitle(title);
        dialog.setView(settingsDialog.view);
        dialog.setNeutralButton(getString(R.string.str_done), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface alert, int which) {
                alert.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * After the channel picker closes with Done, a calendar sync starts, so the sync uses the
     * current channel list.
     */
    public void followChannels() {

        AlertDialog.Builder dialog = new AlertDialog.Builder(MySchoolDay.app, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);

        FollowChannels followChannels = new FollowChannels();
        View title = MySchoolDay.app.getLayoutInflater().inflate(R.layout.alert_title, null);
        ((TextView)title.findViewById(R.id.tv)).setText(getString(R.string.select_channels));
        dialog.setCustomTitle(title);
        dialog.setView(followChannels.view);

        dialog.setNeutralButton(getString(R.string.str_done), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface alert, int which) {
                alert.dismiss();

                MySchoolDay.this.calendarSync();
            }
        });

        dialog.show();
    }

    /**
     * Shows a busy placeholder at once, then LoadUpcoming fills the WebView; the client receives
     * the shown dialog.
     */
    public void showUpcoming() {

        AlertDialog.Builder dialog = new AlertDialog.Builder(MySchoolDay.app,
                android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);

        WebView webView = new WebView(MySchoolDay.app);
        MSDWebViewClient client = new MSDWebViewClient();
        webView.setWebViewClient(client);

        View titleView = MySchoolDay.app.getLayoutInflater().inflate(R.layout.alert_title, null);
        ((TextView) titleView.findViewById(R.id.tv)).setText(getString(R.string.str_upcomingevents));
        dialog.setCustomTitle(titleView);
        dialog.setView(webView);

        webView.loadDataWithBaseURL("file:///android_asset", AppSettings.sharedSettings().wrapHTML(HGACoreUtils.busyHTML()), "text/html", "utf-8", null);

        dialog.setNeutralButton(getString(R.string.str_done), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface alert, int which) {
                alert.dismiss();
            }
        });

        client.dialog=dialog.show();

        new LoadUpcoming(this, "", webView, this).execute();
    }

    public void showLinksAndFiles() {

        AlertDialog.Builder dialog = new AlertDialog.Builder(MySchoolDay.app, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);

        LinksAndFiles linksDialog = new LinksAndFiles();
        View title = MySchoolDay.app.getLayoutInflater().inflate(R.layout.alert_title, null);
        ((TextView)title.findViewById(R.id.tv)).setText(getString(R.string.str_quickklinks));
        dialog.setCustomTitle(title);
        dialog.setView(linksDialog.view);

        dialog.setNeutralButton(getString(R.string.str_done), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface alert, int which) {
                alert.dismiss();
            }
        });
        dialog.show();
    }

    public void showAllTasks()
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(MySchoolDay.app, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);

        AllTodos todoDialog = new AllTodos();
        View title = MySchoolDay.app.getLayoutInflater().inflate(R.layout.alert_title, null);
        ((TextView)title.findViewById(R.id.tv)).setText(getString(R.string.str_qb_todos));
        dialog.setCustomTitle(title);
        dialog.setView(todoDialog.view);

        dialog.setNeutralButton("   ", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
            }
        });

        dialog.setPositiveButton(getString(R.string.str_done), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                todoDialog.saveTodos(null);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Shows a busy placeholder at once, then LoadWeather fills the WebView; the client receives
     * the shown dialog.
     */
    public void showWeather() {

        AlertDialog.Builder dialog = new AlertDialog.Builder(MySchoolDay.app,
                android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);

        WebView webView = new WebView(MySchoolDay.app);
        MSDWebViewClient client = new MSDWebViewClient();
        webView.setWebViewClient(client);

        View titleView = MySchoolDay.app.getLayoutInflater().inflate(R.layout.alert_title, null);
        ((TextView) titleView.findViewById(R.id.tv)).setText(getString(R.string.str_school_weather));
        dialog.setCustomTitle(titleView);
        dialog.setView(webView);

        webView.loadDataWithBaseURL("file:///android_asset", AppSettings.sharedSettings().wrapHTML(HGACoreUtils.busyHTML()), "text/html", "utf-8", null);

        dialog.setNeutralButton(getString(R.string.str_done), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface alert, int which) {
                alert.dismiss();
            }
        });

        client.dialog=dialog.show();

        new LoadWeather(this, webView, this).execute();
    }

    /**
     * Alert hosting a new SearchEvents view; the search view receives the shown dialog.
     */
    public void showSearch() {

        AlertDialog.Builder dialog = new AlertDialog.Builder(MySchoolDay.app, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);

        SearchEvents searchDialog = new SearchEvents();
        View title = MySchoolDay.app.getLayoutInflater().inflate(R.layout.alert_title, null);
        ((TextView)title.findViewById(R.id.tv)).setText(getString(R.string.str_search));
        dialog.setCustomTitle(title);
        dialog.setView(searchDialog.view);

        dialog.setPositiveButton(getString(R.string.str_done), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.dismiss();
            }
        });

        searchDialog.dialog=dialog.show();
    }

    /**
     * Replaces each %%SCHOOL%% in about.html with the current school's name.
     */
    public String loadAboutFile() {

        String abt = HGACoreUtils.loadTextFile("about.html");
        abt = abt.replace("%%SCHOOL%%",app.currentSchoolProfile.schoolname);
        return abt;
    }

    public void downloadHandbook() {
        filePrefix();
    }

    /**
     * Unregisters the preference listener and commits SAVED=true synchronously before pausing;
     * onResume registers the listener again.
     */
    @Override
    public void onPause() {
        SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        appPrefs.unregisterOnSharedPreferenceChangeListener(this);

        appPrefs.edit().putBoolean("SAVED", true).commit();
        super.onPause();
    }


    /**
     * Shows a push carried in the intent's nmessage and optional ntitle extras; both are removed
     * first, so a later onRestart or onResume does not show it again. Without nmessage nothing is
     * shown.
     */
    public void checkForPush() {

        // check intent
        Bundle extras = getIntent().getExtras();

        if (extras!=null){

            try {
                for (String key : extras.keySet()) {
                    Object value = extras.get(key);
                    Log.d("FCM", "Key: " + key + " Value: " + value);
                }

                String pushMessage = extras.getString("nmessage");
                String pushTitle = extras.getString("ntitle");

                if (pushMessage == null) {
                    return;
                }

                if (pushMessage != null) {
                    getIntent().removeExtra("nmessage");
                }

                if (pushTitle != null) {
                    getIntent().removeExtra("ntitle");
                }

                // show push dialog
                showPushMessage(pushMessage, pushTitle);

            } catch (Exception ex ) {
                Log.e("MySchoolDay", "Push message exception (other): " + ex.getMessage() );
            }
        }
    }

    /**
     * Guard against stacked push dialogs: set when one is built, cleared by its buttons, by cancel
     * or by a failure while building.
     */
    static boolean pushDialogShowing = false;

    /**
     * Waits 500 ms on a main-thread Handler, then shows one push dialog unless another is open; a
     * push arriving while one is open is dropped.
     */
    public void showPushMessage(String message, String title) {

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override public void run() {

                if (!pushDialogShowing) {
                    try {

                        pushDialogShowing = true;

                        String notiTitle = title;
                        String notiMessage = message;

                        String markdown;

                        String genericHTML = PCoreSchoolProfile.htmlBodyLight();

                        // snip leading channel tag
                        if (message.startsWith("[")) {
                            // A leading bracket tag is cut out and shown as a channel line:
                            // "[Sports] Game at 4" gives tag Sports and message " Game at 4". A [
                            // with no ] makes substring throw, and the catch then shows no dialog.
                            int endBracket = message.indexOf("]");
                            String channelTag = message.substring(1, endBracket);
                            notiMessage = message.replace("[" + channelTag + "]", "");
                            markdown = "#### ◇ *" + channelTag + "*\n\n" + message.replace("[" + channelTag + "]", "");
                            if (title != null) {
                                notiTitle = title.replace("[" + channelTag + "]", "");
                                String realT = Html.escapeHtml(notiTitle);
                                // Titles are HTML-escaped before going into the page.
                                genericHTML += "<div style='border-bottom: 1px dotted #aaa; font-weight: 900; font-size: 1.2em; padding-bottom: 0.5em; margin-bottom: 0.5em;'>" + realT + "</div>";
                            }
                            genericHTML += "<div style='border-bottom: 1px solid #333; font-weight: bold; padding-bottom: 0.5em; margin-bottom: 0.8em; color: #22a6e4; '><img src='channel.svg' style='width: 1.1em;' />&nbsp;" + Html.escapeHtml(channelTag) + "</div>";
                        } else {
                            if (title != null) {
                                String realT = Html.escapeHtml(notiTitle);
                                genericHTML += "<div style='border-bottom: 1px solid #333; font-weight: 900;font-size: 1.2em; padding-bottom: 0.5em; margin-bottom: 0.8em;'>" + realT + "</div>";
                            }
                            markdown = message;
                        }

                        markdown = "### " + notiTitle + "\n\n" + markdown;

                        Log.d("⭕️ showPushMessage", message + "/" + title);

                        Log.d("⭕️ 1 ", message + "/" + title);

                        AlertDialog.Builder builder;
                        builder = new AlertDialog.Builder(app, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                        WebView webView = new WebView(app);
                        SpannableString s = new SpannableString(notiMessage);
                        Linkify.addLinks(s, Linkify.ALL);

                        // The linkified message is turned into HTML, its first <p dir="ltr">
                        // removed and the rest run through the markdown converter; the next lines
                        // cut three leading characters, the width of an opening <p>, and a
                        // trailing </p>.
                        String result = HGACoreUtils.markdownToHtml(Html.toHtml(s).replaceFirst("<p dir=\"ltr\">", "")).trim();
                        result = result.substring(3, result.length());

                        if (result.indexOf("</p>") == result.length() - 4) {
                            result = result.substring(0, result.length() - 4);
                        }

                        // genericHTML opens the page; this closes body and html.
                        result = genericHTML + "<div style=''>" + result + "</div></body></html>";

                        builder.setView(webView);

                        Linkify.addLinks(HGACoreUtils.markdownToSpannable(markdown), Linkify.ALL);

                        builder.setPositiveButton(getString(R.string.str_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface alert, int which) {
                                pushDialogShowing = false;
                            }
                        });
                        builder.setNeutralButton(getString(R.string.str_clearnotifications), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface alert, int which) {
                                pushDialogShowing = false;
                            }
                        });
                        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface alert) {
                                pushDialogShowing = false;
                            }
                        });

                        Log.d("⭕️ 2 ", message + "/" + title);
                        // show it
                        builder.show();
                        // Content loads after show, with assets as the base so channel.svg
                        // resolves.
                        webView.loadDataWithBaseURL("file:///android_asset/", result, "text/html", "utf-8", null);

                    } catch (Exception ex) {
                        Log.d("⭕️ exception", ex.toString());
                        pushDialogShowing = false;
                    }
                }
            }
        }, 500);
    }

    /**
     * Reports granted for every call; checkOnly has no effect.
     */
    public boolean isStoragePermissionGranted(boolean checkOnly) {
        return true;
    }

    /**
     * Copies in 1 KB chunks until read returns -1; both streams are left open for the caller to
     * close.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Copies an asset to an absolute path with a 5 KB buffer and closes both streams on success;
     * an exception leaves them open.
     */
    private void CopyFromAssetsToStorage(Context ctx, String SourcePath, String DestPath) throws IOException
    {
        InputStream IS;

        IS = ctx.getAssets().open(SourcePath);

        FileOutputStream fs = new FileOutputStream(DestPath);
        CopyStream(IS, fs);
        fs.flush();
        fs.close();
        IS.close();
    }

    private void CopyStream(InputStream Is, OutputStream Os) throws IOException
    {
        final int buffer_size=1024 * 5;
        byte[] bytes = new byte[buffer_size];
        for(;;){
            int count = Is.read(bytes, 0, buffer_size);
            if(count==-1)
                break;
            Os.write(bytes, 0, count);
        }
    }

    private void loadSchoolInfo() throws IOException
    {
        // does nothing
    }

    public static boolean isDarkColor(int backgroundColor) {
        if (android.R.color.transparent == backgroundColor)
            return true;

        int[] rgb = new int[] {
                Color.red(backgroundColor),
                Color.green(backgroundColor),
                Color.blue(backgroundColor)
        };

        // Weights are the Rec. 709 luma coefficients, so green counts most; with channels 0 to 255
        // the sum ranges 0 to 255.
        double brightness =
                rgb[0] * 0.2126 +
                        rgb[1] * 0.7152 +
                        rgb[2] * 0.0722;

        if (brightness < 0.2f)
            return true;
        else
            return false;
    }


    // handling push

    public void subscribeToSchoolwideChannels() {

        // For each active school, posts userid, school and the ---EVERYONE--- channel to the
        // subscribe endpoint; Volley sends a JsonObjectRequest with a body as POST. Responses are
        // ignored and errors only logged.
        ArrayList<String> activeSchools = activeSchools();
        for (String sch : activeSchools) {
            HashMap<String, String> parms = new HashMap<String, String>();

            // user id
            parms.put("userid", AgendaApplication.userId);
            parms.put("school", sch);
            parms.put("channel", "---EVERYONE---");

            JsonObjectRequest jsObjRequest = new JsonObjectRequest
                    ("https://api.push-service.example/psh_subscribe/", new JSONObject(parms), new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            VolleyLog.e("Error: ", error.getMessage());
                        }
                    });

            // Access the RequestQueue through your singleton class.
            MSDApi.getInstance().addToRequestQueue(jsObjRequest);
        }
    }

    /**
     * Empties the local Channels list at once, then, with a user id, asks the service to clear all
     * subscriptions and on any response re-subscribes every active school's ---EVERYONE---
     * channel. Without a user id only the local list changes.
     */
    public void clearAllSubscribedChannels(final Boolean subToEveryone) {

        ArrayList<String> channels = new ArrayList<String>();
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(app);
        sharedPref.edit().putString("Channels", channels.toString()).commit();

        if (AgendaApplication.userId != null && !AgendaApplication.userId.isEmpty()) {

            HashMap<String, String> parms = new HashMap<String, String>();

            // user id
            parms.put("userid", AgendaApplication.userId);

            JsonObjectRequest jsObjRequest = new JsonObjectRequest
                    ("https://api.push-service.example/psh_clearsubs/", new JSONObject(parms), new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (response != null) {
                                subscribeToSchoolwideChannels();
                            }

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            VolleyLog.e("Error: ", error.getMessage());
                        }
                    });

            // Access the RequestQueue through your singleton class.
            MSDApi.getInstance().addToRequestQueue(jsObjRequest);
        }
    }

    /**
     * Keeps local channels not containing the school plus a dot and, for each removed one with a
     * user id, posts an unsubscribe with the bare name: for school abc, abc.band is removed and
     * sent as band. The kept list is written back once at the end.
     */
    public void clearChannelsForSchool(final String school) {

        ArrayList<String> channels = new ArrayList<String>();
        Log.d("⭕️ removing chs for ",school);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(app);
        ArrayList<String> localChannels = allSubscribedChannels();

        // send local channels
        for (String ch : localChannels) {

            if (!ch.contains(school+".")) {
                channels.add(ch);
            } else {

                Log.d("⭕️ removing channel ", ch);
                // remotely unsubscribe

                if (AgendaApplication.userId != null && !AgendaApplication.userId.isEmpty()) {
                    HashMap<String, String> parms = new HashMap<String, String>();

                    // user id
                    parms.put("userid", AgendaApplication.userId);
                    parms.put("school", school);
                    parms.put("channel", ch.replace(school+".", ""));

                    JsonObjectRequest jsObjRequest = new JsonObjectRequest
                            ("https://api.push-service.example/psh_unsubscribe/", new JSONObject(parms), new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {

                                    VolleyLog.e("Error: ", error.getMessage());
                                }
                            });

                    // Access the RequestQueue through your singleton class.
                    MSDApi.getInstance().addToRequestQueue(jsObjRequest);
                }

            }

        }

        sharedPref.edit().putString("Channels", channels.toString()).commit();

    }

    /**
     * With a user id, re-subscribes school-wide channels, then replaces the local Channels list
     * with the server's list minus empty and ---EVERYONE--- entries. Failures leave the local list
     * as it was.
     */
    public void refreshSubscribedChannels() {

        if (AgendaApplication.userId != null && !AgendaApplication.userId.isEmpty()) {

            subscribeToSchoolwideChannels();

            HashMap<String,String> parms = new HashMap<String,String>();

            // user id
            parms.put("userid", AgendaApplication.userId);

            JsonObjectRequest jsObjRequest = new JsonObjectRequest
                    ("https://api.push-service.example/psh_subscriptions/", new JSONObject(parms), new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (response != null) {
                                try {
                                    ArrayList<String> channelInfo = new ArrayList<String>();

                                    JSONArray result = response.getJSONArray("channels");
                                    for (int i=0; i<result.length(); i++ ) {
                                        String s = result.getString(i);

                                        if (!s.isEmpty() && !s.contains("---EVERYONE---")) {

                                            channelInfo.add(s);
                                        }
                                    }

                                    // Stored with ArrayList.toString, e.g. [abc.band, abc.chess],
                                    // the format the channel readers parse.
                                    PreferenceManager.getDefaultSharedPreferences(MySchoolDay.app).edit().putString("Channels", channelInfo.toString()).commit();

                                } catch (Exception jex) {

                                }
                            }

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            VolleyLog.e("Error: ", error.getMessage());
                        }
                    });

            // Access the RequestQueue through your singleton class.
            MSDApi.getInstance().addToRequestQueue(jsObjRequest);
        }
    }

    /**
     * Parses the stored [a, b] list: brackets stripped, split on commas, trimmed. Names without a
     * dot get the current school prefix, so band becomes abc.band; empty entries and duplicates
     * are dropped and the result sorted. The default [] yields an empty list.
     */
    public ArrayList<String> subscribedChannels() {

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(app);
        ArrayList<String> chs = new ArrayList<String>();
        String chlist = sharedPref.getString("Channels", "[]");
        String[] channels = chlist.substring(1,chlist.length()-1).split(",");
        for (int i=0; i<channels.length; i++) {

            String s = channels[i].trim();
            String fullName = s;
            String[] sc = s.split("\\.");
            if (sc.length==1) {
                fullName = currentSchoolProfile.schoolKey+"."+s;
            }
            if (s.length()>0 && !chs.contains(fullName)) {
                chs.add(fullName);
            }
        }
        Collections.sort(chs);
        return chs;
    }

    /**
     * Same parsing as subscribedChannels, but names stay as stored, with no school prefix added.
     */
    public ArrayList<String> allSubscribedChannels() {

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(app);
        ArrayList<String> chs = new ArrayList<String>();
        String chlist = sharedPref.getString("Channels", "[]");
        String[] channels = chlist.substring(1,chlist.length()-1).split(",");
        for (int i=0; i<channels.length; i++) {

            String s = channels[i].trim();
            s.split("\\.");
            if (s.length()>0 && !chs.contains(s)) {
                chs.add(s);
            }
        }

        Collections.sort(chs);
        return chs;
    }

    /**
     * Adds school.channel to the qualified list, saves it, posts the subscription and returns the
     * list sorted; the local save does not wait for the service.
     */
    public ArrayList<String> subscribeToChannel(String school, String channel) {

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(app);
        ArrayList<String> channels = subscribedChannels();
        channels.add(school+"."+channel);

        sharedPref.edit().putString("Channels", channels.toString()).commit();

        // subscribe remotely
        HashMap<String,String> parms = new HashMap<String,String>();

        // user id
        parms.put("userid", AgendaApplication.userId);
        parms.put("school", school);
        parms.put("channel", channel);

        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                ("https://api.push-service.example/psh_subscribe/", new JSONObject(parms), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        VolleyLog.e("Error: ", error.getMessage());
                    }
                });

// Access the RequestQueue through your singleton class.
        MSDApi.getInstance().addToRequestQueue(jsObjRequest);

        Collections.sort(channels);
        return channels;
    }

    /**
     * Removes school.channel locally, saves, posts the unsubscribe and returns the sorted list; a
     * name not in the list changes nothing locally but is still sent.
     */
    public ArrayList<String> unsubscribeFromChannel(String school, String channel) {

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(app);
        ArrayList<String> channels = subscribedChannels();
        channels.remove(school+"."+channel);

        sharedPref.edit().putString("Channels", channels.toString()).commit();

        // unsubscribe remotely
        HashMap<String,String> parms = new HashMap<String,String>();

        // user id
        parms.put("userid", AgendaApplication.userId);
        parms.put("school", school);
        parms.put("channel", channel);

        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                ("https://api.push-service.example/psh_unsubscribe/", new JSONObject(parms), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        VolleyLog.e("Error: ", error.getMessage());
                    }
                });

// Access the RequestQueue through your singleton class.
        MSDApi.getInstance().addToRequestQueue(jsObjRequest);

        Collections.sort(channels);
        return channels;
    }


    /**
     * Reads the stored school list in the same bracket format and adds the current school's key
     * when a profile is set; duplicates are dropped and the result sorted.
     */
    public ArrayList<String> activeSchools() {

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(app);
        ArrayList<String> schools = new ArrayList<String>();
        String schoolList = sharedPref.getString("activeSchools", "[]");
        String[] entries = schoolList.substring(1,schoolList.length()-1).split(",");
        for (int i=0; i<entries.length; i++) {

            String s = entries[i].trim();
            if (s.length()>0 && !schools.contains(s)) {
                schools.add(s);
            }
        }

        if (app.currentSchoolProfile != null
                && app.currentSchoolProfile.schoolKey != null
                && !schools.contains(app.currentSchoolProfile.schoolKey)) {
            schools.add(app.currentSchoolProfile.schoolKey);
        }

        Collections.sort(schools);
        return schools;
    }

    /**
     * For a school not yet active: loads and caches its profile, appends it, saves the list
     * (current school included, since it comes from activeSchools) and posts the ---EVERYONE---
     * subscription. Returns the list either way.
     */
    public ArrayList<String> addActiveSchool(String school) {

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(app);
        ArrayList<String> schools = activeSchools();
        if (!schools.contains(school)) {
            PCoreSchoolProfile schoolProfile = new PCoreSchoolProfile(school);
            schoolProfile.LoadInfo();

            schoolProfiles.put(school, schoolProfile);

            schools.add(school);
            sharedPref.edit().putString("activeSchools", schools.toString()).commit();

            HashMap<String,String> parms = new HashMap<String,String>();

            // user id
            parms.put("userid", AgendaApplication.userId);
            parms.put("school", school);
            parms.put("channel", "---EVERYONE---");

            JsonObjectRequest jsObjRequest = new JsonObjectRequest
                    ("https://api.push-service.example/psh_subscribe/", new JSONObject(parms), new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            VolleyLog.e("Error: ", error.getMessage());
                        }
                    });

            // Access the RequestQueue through your singleton class.
            MSDApi.getInstance().addToRequestQueue(jsObjRequest);
        }

        return schools;
    }

    /**
     * Scans student slots 0 to 9 and returns those marked active.
     */
    public ArrayList<StudentProfile> getActiveProfiles() {
        ArrayList<StudentProfile> profiles = new ArrayList<StudentProfile>();
        for (int i=0; i<10; i++) {
            StudentProfile sp = new StudentProfile(i);
            if (sp.active) {

                profiles.add(sp);
            }
        }
        return profiles;
    }


    /**
     * Returns an empty list at once; the work runs when the subscription list arrives. Schools
     * from ---EVERYONE--- entries join the active ones, and each with no active student profile is
     * removed from activeSchools and has its channels cleared.
     */
    public ArrayList<String> removeInactiveSchools() {

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(app);
        ArrayList<String> oldRemoveSchools = new ArrayList<String>();

        final ArrayList<String> active = activeSchools();

        HashMap<String,String> parms = new HashMap<String,String>();

        // user id
        parms.put("userid", AgendaApplication.userId);

        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                ("https://api.push-service.example/psh_subscriptions/", new JSONObject(parms), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response != null) {
                            try {
                                // if schools not in subs, and not being used, unactivate
                                new ArrayList<String>();

                                JSONArray result = response.getJSONArray("channels");
                                for (int i=0; i<result.length(); i++ ) {
                                    String s = result.getString(i);

                                    if (!s.isEmpty() && s.contains("---EVERYONE---")) {
                                        // E.g. abc.---EVERYONE--- gives school abc.
                                        String schoolName = s.replace(".---EVERYONE---","");
                                        if (!active.contains(schoolName)) {
                                            active.add(schoolName);
                                        }
                                    }
                                }

                                final ArrayList<StudentProfile> activeProfiles = getActiveProfiles();

                                for (String sch : active) {
                                    Log.d("⭕️::",sch);
                                    int pcount = 0;
                                    for (StudentProfile pr : activeProfiles) {
                                        if (pr.schoolKey.equals(sch)) {
                                            pcount++;
                                        }
                                    }

                                    Log.d("⭕️ count: ",String.valueOf(pcount));

                                    if (pcount==0) {
                                        ArrayList<String> schools = activeSchools();
                                        if (schools.contains(sch)) {
                                            schools.remove(sch);
                                            sharedPref.edit().putString("activeSchools", schools.toString()).commit();
                                            Log.d("⭕️--", sch);
                                        }

                                        clearChannelsForSchool(sch);

                                    }
                                }

                            } catch (Exception jex) {

                            }
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.e("Error: ", error.getMessage());
                    }
                });

        // Access the RequestQueue through your singleton class.
        MSDApi.getInstance().addToRequestQueue(jsObjRequest);

        return oldRemoveSchools;
    }

    /**
     * Makes a school current in a set order: activate if needed, save SELECTEDSCHOOL, swap the
     * profile, reset the calendar to today, refresh the calendar and feed modules, sync, rebuild
     * modules, clear back history and show module 1, then recolor the status bar.
     */
    public void switchActiveSchool(String school) {

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(app);

        if (!activeSchools().contains(school)) {
            addActiveSchool(school);
        }

        sharedPref.edit().putString("SELECTEDSCHOOL", school).commit();
        currentSchoolProfile = schoolProfiles.get(school);
        currentSchoolProfile.LoadUpdates();

        theCalendar.setupCalendar();
        theCalendar.today();

        calendarModule.refreshLogo();
        calendarModule.refresh();

        feedModule.reloadFeed();

        // refresh calendar stuff
        calendarSync();

        // load modules here
        reloadModules();

        // clear stack
        moduleStack.clear();
        // Re-adding tabs in reloadModules can select tab 0 and push an entry; with the stack
        // cleared and forward false, Back history starts empty on the calendar.
        changeTab(1, false);

        Window window = this.getWindow();

// clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

// add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

// finally change the color
        if (PCoreFlexCalendar.isLightColor(currentSchoolProfile.appColor)) {
            window.setStatusBarColor(ColorUtils.blendARGB(currentSchoolProfile.appColor, Color.BLACK, STATUS_BAR_DARKENING));
        } else {
            window.setStatusBarColor(currentSchoolProfile.appColor);
        }

        Math.round(getResources().getDisplayMetrics().density);
    }

    /**
     * Hides the keyboard for the window v belongs to; a null v or manager does nothing.
     */
    public void hideSoftKeyboard(View v) {

        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);

        if(imm!=null && v!=null)
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public void dismissKeyboard() {
        InputMethodManager imm =
                (InputMethodManager) app.getSystemService(INPUT_METHOD_SERVICE);
        View rootView = new View(app);
        if (imm != null) {
            imm.hideSoftInputFromInputMethod(rootView.getRootView().getWindowToken(), 0);
        }
    }

    /**
     * Recolors the status bar with the same light/dark rule as onResume, without touching window
     * flags, then re-tints the tab bar.
     */
    public void updateStatusBar() {

        Window window = this.getWindow();

// finally change the color
        if (PCoreFlexCalendar.isLightColor(currentSchoolProfile.appColor)) {
            window.setStatusBarColor(ColorUtils.blendARGB(currentSchoolProfile.appColor, Color.BLACK, STATUS_BAR_DARKENING));
        } else {
            window.setStatusBarColor(currentSchoolProfile.appColor);
        }

        setTabBarAppearance(false);
    }
}
