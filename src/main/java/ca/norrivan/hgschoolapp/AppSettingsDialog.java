/*
 * Builds the settings panel from the settings_dialog layout, keeps its checkboxes and radio
 * buttons in step with the shared AppSettings instance, and recolors the panel for light or dark
 * mode. Control starts in the constructor: it loads the current settings into the widgets,
 * attaches listeners so each change is written back by saveSettings and persisted at once, shows
 * or hides the language section, then paints colors and icons. Dark-mode toggles also run
 * refreshAppearance, which repaints the panel and then reloads the widgets from AppSettings. The
 * resync button clears the stored calendar update marker for every active school and starts a
 * calendar sync.
 */
package ca.norrivan.hgschoolapp;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;

public class AppSettingsDialog {
    public AlertDialog dialog;
    /**
     * Root of the inflated layout; every widget lookup in this class goes through it, and the
     * no-argument refreshAppearance() does nothing while it is null.
     */
    public View view;
    int appColor;
    LinearLayout container;
    SharedPreferences defaults;
    private ListView listView;
    String key;
    String key2;
    String className;
    int index;
    int titleColor;
    ArrayList<StudentProfile> students;
    ArrayList<ListView> taskViews;
    private StudentSelectorListAdapter adapter;

    public AppSettingsDialog(){
        // Inflated with attachToRoot false, so the view comes back without being added to any
        // parent.
        view = MySchoolDay.app.getLayoutInflater().inflate(R.layout.settings_dialog, container, false);

        // Loading before any listener is attached keeps these first setChecked calls from
        // triggering saveSettings.
        loadSettings();

        ((CheckBox)view.findViewById(R.id.darkModeAlways)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Copies every checkbox state into AppSettings and persists it; the dark-mode
                // boxes then repaint the panel so its colors follow the new mode.
                saveSettings();
                refreshAppearance();
            }
        });
        ((CheckBox)view.findViewById(R.id.darkModeAuto)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveSettings();
                refreshAppearance();
            }
        });
        ((CheckBox)view.findViewById(R.id.showNotesTag)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The tag, translation and phone-calendar checkboxes only persist their state and
                // need no repaint.
                saveSettings();
            }
        });
        ((CheckBox)view.findViewById(R.id.showTodosTag)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveSettings();
            }
        });
        ((CheckBox)view.findViewById(R.id.showPhotosTag)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveSettings();
            }
        });
        ((CheckBox)view.findViewById(R.id.dontUseTranslations)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveSettings();
            }
        });
        ((CheckBox)view.findViewById(R.id.showPhoneCalendar)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveSettings();
            }
        });
        ((RadioGroup)view.findViewById(R.id.classinfoGroup)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The chosen button is mapped to an InfoPreference and written straight to the
                // shared settings, because saveSettings reads only checkboxes; the saveSettings
                // call that follows persists it along with them. An id that matches none of the
                // three buttons leaves the preference unchanged.
                if(checkedId == R.id.classinfoTodo) AppSettings.sharedSettings().infoPreference = AppSettings.InfoPreference.TODO;
                else if(checkedId == R.id.classInfoNotes) AppSettings.sharedSettings().infoPreference = AppSettings.InfoPreference.NOTES;
                else if(checkedId == R.id.classinfoPhoto) AppSettings.sharedSettings().infoPreference = AppSettings.InfoPreference.PHOTO;
                saveSettings();
            }
        });
        ((RadioGroup)view.findViewById(R.id.landscapeGroup)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each button stores a calendarPreference value and switches the calendar view at
                // once: landscape1 gives 1 and view 0, landscape5 gives 5 and view 1, landscape7
                // gives 7 and view 2, and landscape30 gives 99 and view 3. loadSettings uses the
                // same values to pick the checked button, so both mappings must change together.
                if(checkedId == R.id.landscape1){
                    AppSettings.sharedSettings().calendarPreference = 1;
                    MySchoolDay.calendarModule.viewCalendar(0);
                }
                else if(checkedId == R.id.landscape5){
                    AppSettings.sharedSettings().calendarPreference = 5;
                    MySchoolDay.calendarModule.viewCalendar(1);
                }
                else if(checkedId == R.id.landscape7){
                    AppSettings.sharedSettings().calendarPreference = 7;
                    MySchoolDay.calendarModule.viewCalendar(2);
                }
                else if(checkedId == R.id.landscape30){
                    AppSettings.sharedSettings().calendarPreference = 99;
                    MySchoolDay.calendarModule.viewCalendar(3);
                }
                saveSettings();
            }
        });


        ((Button)view.findViewById(R.id.resyncButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resyncCalendar();
            }
        });

        // The language section and the opt-out checkbox with its explanation are shown only when
        // the current school profile has a non-empty language configuration; otherwise the whole
        // section is set to GONE.
        boolean hasTranslations = false;
        MySchoolDay.app.getPackageName();
        if(MySchoolDay.app.currentSchoolProfile.languageconfigJSON.length()>0) hasTranslations = true;
        if(hasTranslations){
            ((CheckBox)view.findViewById(R.id.dontUseTranslations)).setVisibility(View.VISIBLE);
            ((TextView)view.findViewById(R.id.dontUseTranslations_expl)).setVisibility(View.VISIBLE);
        }
        if(hasTranslations){
            view.findViewById(R.id.languageSettings).setVisibility(View.VISIBLE);
        }
        else{
            view.findViewById(R.id.languageSettings).setVisibility(View.GONE);
        }

        // Colors are applied once all widgets are wired, and the settings are loaded again so the
        // widgets end up matching AppSettings.
        refreshAppearance(view);
        loadSettings();
    }

    /**
     * Pushes the shared settings into the widgets. Radio buttons are only ever checked, never
     * cleared, so a calendarPreference other than 1, 5, 7 or 99, or an infoPreference outside its
     * three values, leaves that group as it was.
     */
    void loadSettings(){
        AppSettings settings = AppSettings.sharedSettings();
        ((CheckBox)view.findViewById(R.id.darkModeAlways)).setChecked(settings.darkModeAlways);
        ((CheckBox)view.findViewById(R.id.darkModeAuto)).setChecked(settings.darkModeAuto);
        ((CheckBox)view.findViewById(R.id.showNotesTag)).setChecked(settings.showNotesTag);
        ((CheckBox)view.findViewById(R.id.showTodosTag)).setChecked(settings.showTodosTag);
        ((CheckBox)view.findViewById(R.id.showPhotosTag)).setChecked(settings.showPhotosTag);
        ((CheckBox)view.findViewById(R.id.showPhoneCalendar)).setChecked(settings.showPhoneCalendar);
        if(settings.infoPreference == AppSettings.InfoPreference.TODO) ((RadioButton)view.findViewById(R.id.classinfoTodo)).setChecked(true);
        if(settings.infoPreference == AppSettings.InfoPreference.NOTES) ((RadioButton)view.findViewById(R.id.classInfoNotes)).setChecked(true);
        if(settings.infoPreference == AppSettings.InfoPreference.PHOTO) ((RadioButton)view.findViewById(R.id.classinfoPhoto)).setChecked(true);
        if(settings.calendarPreference == 1) ((RadioButton)view.findViewById(R.id.landscape1)).setChecked(true);
        if(settings.calendarPreference == 5) ((RadioButton)view.findViewById(R.id.landscape5)).setChecked(true);
        if(settings.calendarPreference == 7) ((RadioButton)view.findViewById(R.id.landscape7)).setChecked(true);
        if(settings.calendarPreference == 99) ((RadioButton)view.findViewById(R.id.landscape30)).setChecked(true);
        ((CheckBox)view.findViewById(R.id.dontUseTranslations)).setChecked(settings.dontUseTranslations);
    }

    /**
     * Reads every checkbox into the shared settings and persists them through
     * AppSettings.saveSettings(). Radio-group choices are not read here, because their listeners
     * set them directly.
     */
    void saveSettings(){
        AppSettings settings = AppSettings.sharedSettings();
        settings.darkModeAlways = ((CheckBox)view.findViewById(R.id.darkModeAlways)).isChecked();
        settings.darkModeAuto = ((CheckBox)view.findViewById(R.id.darkModeAuto)).isChecked();
        settings.showNotesTag = ((CheckBox)view.findViewById(R.id.showNotesTag)).isChecked();
        settings.showTodosTag = ((CheckBox)view.findViewById(R.id.showTodosTag)).isChecked();
        settings.showPhotosTag = ((CheckBox)view.findViewById(R.id.showPhotosTag)).isChecked();
        settings.dontUseTranslations = ((CheckBox)view.findViewById(R.id.dontUseTranslations)).isChecked();
        settings.showPhoneCalendar = ((CheckBox)view.findViewById(R.id.showPhoneCalendar)).isChecked();
        settings.saveSettings();
    }

    /**
     * Called from the dark-mode listeners; the null check covers calls made before the layout
     * exists. Reloading afterwards brings the widgets back in line with AppSettings.
     */
    void refreshAppearance(){
        if(view!=null) {
            refreshAppearance(view);
            loadSettings();
        }
    }

    /**
     * Repaints the given panel from the current AppSettings colors. Every label and button text
     * takes the foreground color, the panel and its container take the background color, and each
     * section icon is redrawn in the foreground color.
     */
    void refreshAppearance(View view){
        int foregroundColor = AppSettings.foregroundColor();
        int backgroundColor = AppSettings.backgroundColor();
        MySchoolDay.app.getDrawable(R.drawable.schoolapp_checkbox_light);
        if(AppSettings.sharedSettings().isDarkModeOn()){
            MySchoolDay.app.getDrawable(R.drawable.schoolapp_checkbox);
        }
        view.setBackgroundColor(backgroundColor);
        view.findViewById(R.id.dialogcontainer).setBackgroundColor(backgroundColor);
        ((TextView)view.findViewById(R.id.classInfoPrefTitle)).setTextColor(foregroundColor);
        ((RadioButton)view.findViewById(R.id.classinfoTodo)).setTextColor(foregroundColor);
        ((RadioButton)view.findViewById(R.id.classInfoNotes)).setTextColor(foregroundColor);
        ((RadioButton)view.findViewById(R.id.classinfoPhoto)).setTextColor(foregroundColor);
        ((RadioButton)view.findViewById(R.id.landscape1)).setTextColor(foregroundColor);
        ((RadioButton)view.findViewById(R.id.landscape5)).setTextColor(foregroundColor);
        ((RadioButton)view.findViewById(R.id.landscape7)).setTextColor(foregroundColor);
        ((RadioButton)view.findViewById(R.id.landscape30)).setTextColor(foregroundColor);
        ((CheckBox)view.findViewById(R.id.darkModeAlways)).setTextColor(foregroundColor);
        ((CheckBox)view.findViewById(R.id.darkModeAuto)).setTextColor(foregroundColor);
        ((CheckBox)view.findViewById(R.id.showNotesTag)).setTextColor(foregroundColor);
        ((CheckBox)view.findViewById(R.id.showTodosTag)).setTextColor(foregroundColor);
        ((CheckBox)view.findViewById(R.id.showPhotosTag)).setTextColor(foregroundColor);
        ((CheckBox)view.findViewById(R.id.showPhoneCalendar)).setTextColor(foregroundColor);
        ((TextView)view.findViewById(R.id.dontUseTranslations_expl)).setTextColor(foregroundColor);
        ((CheckBox)view.findViewById(R.id.dontUseTranslations)).setTextColor(foregroundColor);
        MySchoolDay.app.setTabBarAppearance(false);

        // Icon side in pixels is 40 times the display density rounded to a whole number: density
        // 2.625 rounds to 3 and gives 120 px, while density 1.5 rounds to 2 and gives 80 px.
        int size = 40* Math.round(MySchoolDay.app.getResources().getDisplayMetrics().density);
        // Each icon gets a fresh square ARGB_8888 bitmap, which the style kit fills with the shape
        // fitted by aspect before the bitmap is set on its ImageView.
        Bitmap image = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas graphicContext = new Canvas(image);
        RectF iconRect = new RectF(0,0,size,size);
        HGSchoolStyleKit.drawFAGears(graphicContext, iconRect, HGSchoolStyleKit.ResizingBehavior.AspectFit, foregroundColor);
        ((ImageView)view.findViewById(R.id.iconSettingsMode)).setImageBitmap(image);

        image = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        graphicContext = new Canvas(image);
        HGSchoolStyleKit.drawFATheme(graphicContext, new RectF(0,0,size,size), HGSchoolStyleKit.ResizingBehavior.AspectFit, foregroundColor);
        ((ImageView)view.findViewById(R.id.iconSettingsDark)).setImageBitmap(image);

        image = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        graphicContext = new Canvas(image);
        HGSchoolStyleKit.drawEventIconInfo(graphicContext, new RectF(0,0,size,size), HGSchoolStyleKit.ResizingBehavior.AspectFit, foregroundColor);
        ((ImageView)view.findViewById(R.id.iconSettingsTags)).setImageBitmap(image);

        image = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        graphicContext = new Canvas(image);
        HGSchoolStyleKit.drawFACalendar(graphicContext, new RectF(0,0,size,size), HGSchoolStyleKit.ResizingBehavior.AspectFit, foregroundColor);
        ((ImageView)view.findViewById(R.id.iconSettingsCalendar)).setImageBitmap(image);

        image = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        graphicContext = new Canvas(image);
        HGSchoolStyleKit.drawFAMore(graphicContext, new RectF(0,0,size,size), HGSchoolStyleKit.ResizingBehavior.AspectFit, foregroundColor);
        ((ImageView)view.findViewById(R.id.iconSettingsLanguage)).setImageBitmap(image);

        // The done-button strip takes a dark or a light gradient to match the current mode.
        if(AppSettings.sharedSettings().isDarkModeOn()) {
            ((LinearLayout) view.findViewById(R.id.doneButtonContainer)).setBackground(MySchoolDay.app.getDrawable(R.drawable.gradient_dark));
        }
        else{
            ((LinearLayout) view.findViewById(R.id.doneButtonContainer)).setBackground(MySchoolDay.app.getDrawable(R.drawable.gradient_light));
        }
    }

    /**
     * Removes the stored calendar update id for each active school, keyed by the school id plus a
     * fixed suffix, then starts a calendar sync.
     */
    void resyncCalendar(){
        SharedPreferences globalDefaults = PreferenceManager.getDefaultSharedPreferences(MySchoolDay.appContext);
        for(String schoolId : MySchoolDay.app.activeSchools()) {
            // commit() writes synchronously, so every removal is stored before calendarSync()
            // runs.
            globalDefaults.edit().remove(schoolId + "LastCalendarUpdateId3").commit();
        }
        MySchoolDay.app.calendarSync();
    }
}
