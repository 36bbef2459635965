/*
 * Settings screen that mirrors the shared AppSettings singleton into check boxes and radio groups,
 * writes every change back and persists it at once, and repaints its colours and icons for light
 * or dark mode. onCreateView inflates the layout, loads the stored values, attaches listeners,
 * shows the language section only when the school profile has language configuration, then themes
 * the view. A separate path edits a per-day morning activity: onItemClick picks a preference key,
 * label and prefilled EditText, and the dialog's Ok button reaches onClick, which reads those same
 * fields, so the two calls must happen in that order.
 */
package ca.norrivan.hgschoolapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Acts as its own dialog button listener and list item listener, so the morning activity editing
 * state lives in instance fields rather than in the listeners.
 */
public class FragmentConfigSettings extends FragmentModule implements DialogInterface.OnClickListener, AdapterView.OnItemClickListener {


    /**
     * Root view kept from onCreateView; loadSettings and saveSettings look controls up through it,
     * so they need onCreateView to have run first.
     */
    View mView;
    /**
     * Preference store read and written by the morning activity dialog; it must be non-null before
     * onItemClick runs.
     */
    SharedPreferences defaults;

    /**
     * Position of the last clicked row, reused by onClick as the index into rowLabels.
     */
    int index;
    /**
     * Text field of the open morning activity dialog, read back in onClick.
     */
    EditText input;
    /**
     * Preference key chosen by onItemClick, such as "AM-Tuesday" followed by studentKey.
     */
    String key;
    String dayLabel;
    /**
     * Suffix appended to every morning activity key, keeping one set of values per key suffix.
     */
    String studentKey;
    /**
     * Row texts that onClick rewrites as dayLabel plus the entered value.
     */
    ArrayList<String> rowLabels;
    int currentStudent;



    /**
     * Loading before the listeners are attached means restoring the stored state neither writes
     * settings back nor switches the calendar view.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_config_settings, container, false);


        loadSettings();

        ((CheckBox) mView.findViewById(R.id.darkModeAlways)).setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
                // Saving first updates darkModeAlways and darkModeAuto, so the appearance refresh
                // reads the new dark mode state.
                saveSettings();

                MySchoolDay.cfgModule.refreshAppearance();
            }
        });
        ((CheckBox) mView.findViewById(R.id.darkModeAuto)).setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
                saveSettings();

                MySchoolDay.cfgModule.refreshAppearance();
            }
        });
        ((CheckBox) mView.findViewById(R.id.showNotesTag)).setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
                saveSettings();

            }
        });
        ((CheckBox) mView.findViewById(R.id.showTodosTag)).setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
                saveSettings();

            }
        });
        ((CheckBox) mView.findViewById(R.id.showPhotosTag)).setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
                saveSettings();

            }
        });
        ((CheckBox) mView.findViewById(R.id.dontUseTranslations)).setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
                saveSettings();
            }
        });
        ((CheckBox) mView.findViewById(R.id.showPhoneCalendar)).setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
                saveSettings();
            }
        });

        ((RadioGroup) mView.findViewById(R.id.classinfoGroup)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // The radio listener sets infoPreference on the singleton directly, because
                // saveSettings only copies check boxes; saveSettings then persists it. An id
                // matching no button leaves the preference unchanged but still saves.
                if(checkedId == R.id.classinfoTodo) {
                    AppSettings.sharedSettings().infoPreference = AppSettings.InfoPreference.TODO;

                } else if(checkedId == R.id.classInfoNotes) {
                    AppSettings.sharedSettings().infoPreference = AppSettings.InfoPreference.NOTES;

                } else if(checkedId == R.id.classinfoPhoto) {
                    AppSettings.sharedSettings().infoPreference = AppSettings.InfoPreference.PHOTO;

                }

                saveSettings();

            }
        });

        ((RadioGroup) mView.findViewById(R.id.landscapeGroup)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Each button stores a day count and opens the matching calendar view index: 1 →
                // 0, 5 → 1, 7 → 2, and the 30 button stores 99 and opens 3. loadSettings uses the
                // same codes to check a button again.
                if(checkedId == R.id.landscape1) {
                    AppSettings.sharedSettings().calendarPreference = 1;

                    MySchoolDay.calendarModule.viewCalendar(0);
                }
                else if(checkedId == R.id.landscape5) {
                    AppSettings.sharedSettings().calendarPreference = 5;

                    MySchoolDay.calendarModule.viewCalendar(1);
                }
                else if(checkedId == R.id.landscape7) {
                    AppSettings.sharedSettings().calendarPreference = 7;

                    MySchoolDay.calendarModule.viewCalendar(2);
                }
                else if(checkedId == R.id.landscape30) {
                    AppSettings.sharedSettings().calendarPreference = 99;

                    MySchoolDay.calendarModule.viewCalendar(3);
                }


                saveSettings();



            }
        });

        ((Button) mView.findViewById(R.id.resyncButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resyncCalendar();

            }
        });




        getActivity().getPackageName();

        boolean showLanguageSettings = false;
        // The language section is visible only when the profile's languageconfigJSON is non-empty;
        // otherwise the whole section container is hidden below.
        if(MySchoolDay.app.currentSchoolProfile.languageconfigJSON.length()  > 0 ) {
            showLanguageSettings = true;
            ((CheckBox) mView.findViewById(R.id.dontUseTranslations)).setVisibility(View.VISIBLE);
            ((TextView) mView.findViewById(R.id.dontUseTranslations_expl)).setVisibility(View.VISIBLE);
        }




        if(showLanguageSettings) {
            mView.findViewById(R.id.languageSettings).setVisibility(View.VISIBLE);

        }
        else {
            mView.findViewById(R.id.languageSettings).setVisibility(View.GONE);

        }


        // mView is passed explicitly because getView() still returns null until onCreateView has
        // returned, so the no-argument refreshAppearance would do nothing here.
        refreshAppearance(mView);
        // The controls already hold these values from the first load, so this call normally
        // changes no state and fires no change callbacks.
        loadSettings();


        return mView;

    }


    /**
     * Copies the singleton's fields into the controls. A calendarPreference other than 1, 5, 7 or
     * 99, or an infoPreference outside the three handled values, leaves that group's buttons
     * untouched.
     */
    void loadSettings() {
        AppSettings settings = AppSettings.sharedSettings();

        ((CheckBox) mView.findViewById(R.id.darkModeAlways)).setChecked(settings.darkModeAlways);
        ((CheckBox) mView.findViewById(R.id.darkModeAuto)).setChecked(settings.darkModeAuto);
        ((CheckBox) mView.findViewById(R.id.showNotesTag)).setChecked(settings.showNotesTag);
        ((CheckBox) mView.findViewById(R.id.showTodosTag)).setChecked(settings.showTodosTag);
        ((CheckBox) mView.findViewById(R.id.showPhotosTag)).setChecked(settings.showPhotosTag);
        ((CheckBox) mView.findViewById(R.id.showPhoneCalendar)).setChecked(settings.showPhoneCalendar);

        if(settings.infoPreference == AppSettings.InfoPreference.TODO)
            ((RadioButton) mView.findViewById(R.id.classinfoTodo)).setChecked(true);

        if(settings.infoPreference == AppSettings.InfoPreference.NOTES)
            ((RadioButton) mView.findViewById(R.id.classInfoNotes)).setChecked(true);

        if(settings.infoPreference == AppSettings.InfoPreference.PHOTO)
            ((RadioButton) mView.findViewById(R.id.classinfoPhoto)).setChecked(true);

        if(settings.calendarPreference == 1)
            ((RadioButton) mView.findViewById(R.id.landscape1)).setChecked(true);

        if(settings.calendarPreference == 5)
            ((RadioButton) mView.findViewById(R.id.landscape5)).setChecked(true);

        if(settings.calendarPreference == 7)
            ((RadioButton) mView.findViewById(R.id.landscape7)).setChecked(true);

        if(settings.calendarPreference == 99)
            ((RadioButton) mView.findViewById(R.id.landscape30)).setChecked(true);

        ((CheckBox) mView.findViewById(R.id.dontUseTranslations)).setChecked(settings.dontUseTranslations);

    }

    /**
     * Copies all seven check boxes on every call, whichever one changed, so the singleton always
     * matches the whole screen before it is persisted.
     */
    void saveSettings() {
        AppSettings settings = AppSettings.sharedSettings();

        settings.darkModeAlways = ((CheckBox) mView.findViewById(R.id.darkModeAlways)).isChecked();
        settings.darkModeAuto = ((CheckBox) mView.findViewById(R.id.darkModeAuto)).isChecked();
        settings.showNotesTag = ((CheckBox) mView.findViewById(R.id.showNotesTag)).isChecked();
        settings.showTodosTag = ((CheckBox) mView.findViewById(R.id.showTodosTag)).isChecked();
        settings.showPhotosTag = ((CheckBox) mView.findViewById(R.id.showPhotosTag)).isChecked();
        settings.dontUseTranslations = ((CheckBox) mView.findViewById(R.id.dontUseTranslations)).isChecked();
        settings.showPhoneCalendar = ((CheckBox) mView.findViewById(R.id.showPhoneCalendar)).isChecked();
        settings.saveSettings();
    }

    /**
     * Entry point for other modules; it skips everything while the fragment has no view, then
     * reloads the values so controls match settings changed elsewhere.
     */
    void refreshAppearance() {
        if(getView() != null) {
            refreshAppearance(getView());
            loadSettings();
        }
    }


    /**
     * Chooses the light or dark foreground and background from isDarkModeOn, then applies them to
     * the background, every label and control, and the drawn section icons.
     */
    void refreshAppearance(View view) {

        int mainFARGB = MySchoolDay.LIGHTMODE_FOREGROUND;
        int mainBGRGB = MySchoolDay.LIGHTMODE_BACKGROUND;

        Drawable cbBackground = MySchoolDay.app.getDrawable(R.drawable.schoolapp_checkbox_light);

        if(AppSettings.sharedSettings().isDarkModeOn()){
            mainFARGB = MySchoolDay.DARKMODE_FOREGROUND;
            mainBGRGB = MySchoolDay.DARKMODE_BACKGROUND;

            cbBackground = MySchoolDay.app.getDrawable(R.drawable.schoolapp_checkbox);

        }

        view.setBackgroundColor(mainBGRGB);


        ((TextView) view.findViewById(R.id.classInfoPrefTitle)).setTextColor(mainFARGB);
        ((RadioButton) view.findViewById(R.id.classinfoTodo)).setTextColor(mainFARGB);
        ((RadioButton) view.findViewById(R.id.classInfoNotes)).setTextColor(mainFARGB);
        ((RadioButton) view.findViewById(R.id.classinfoPhoto)).setTextColor(mainFARGB);


        ((RadioButton) view.findViewById(R.id.landscape1)).setTextColor(mainFARGB);
        ((RadioButton) view.findViewById(R.id.landscape5)).setTextColor(mainFARGB);
        ((RadioButton) view.findViewById(R.id.landscape7)).setTextColor(mainFARGB);
        ((RadioButton) view.findViewById(R.id.landscape30)).setTextColor(mainFARGB);

        ((CheckBox) view.findViewById(R.id.darkModeAlways)).setTextColor(mainFARGB);
        ((CheckBox) view.findViewById(R.id.darkModeAuto)).setTextColor(mainFARGB);


        ((CheckBox) view.findViewById(R.id.showNotesTag)).setTextColor(mainFARGB);
        ((CheckBox) view.findViewById(R.id.showTodosTag)).setTextColor(mainFARGB);
        ((CheckBox) view.findViewById(R.id.showPhotosTag)).setTextColor(mainFARGB);

        ((CheckBox) view.findViewById(R.id.showPhoneCalendar)).setTextColor(mainFARGB);

        ((TextView) view.findViewById(R.id.dontUseTranslations_expl)).setTextColor(mainFARGB);
        ((CheckBox) view.findViewById(R.id.dontUseTranslations)).setTextColor(mainFARGB);

        MySchoolDay.app.setTabBarAppearance(false);
        ((TextView) view.findViewById(R.id.settingsConfigTitle)).setTextColor(mainFARGB);



        // Density is rounded before multiplying, so the size is a multiple of 40: at density 2.625
        // it rounds to 3 and gives 120 px, where exact conversion would give 105; at 1.5 it rounds
        // to 2 and gives 80.
        int imageWidth = 40 * Math.round(getActivity().getResources().getDisplayMetrics().density); /*convert from dp to pixels*/

        Bitmap imageBitmap = null;
        Canvas c = null;

        // Each icon gets its own bitmap and canvas so the image views do not share one drawing;
        // every icon is drawn in the foreground colour so it follows the theme.
        imageBitmap = Bitmap.createBitmap(imageWidth, imageWidth, Bitmap.Config.ARGB_8888);
        c = new Canvas(imageBitmap);
        HGSchoolStyleKit.drawFAGears(c, new RectF(0, 0, imageWidth, imageWidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, mainFARGB);
        ((ImageView) view.findViewById(R.id.iconSettingsMode)).setImageBitmap(imageBitmap);

        imageBitmap = Bitmap.createBitmap(imageWidth, imageWidth, Bitmap.Config.ARGB_8888);
        c = new Canvas(imageBitmap);
        HGSchoolStyleKit.drawFATheme(c, new RectF(0, 0, imageWidth, imageWidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, mainFARGB);
        ((ImageView) view.findViewById(R.id.iconSettingsDark)).setImageBitmap(imageBitmap);

        imageBitmap = Bitmap.createBitmap(imageWidth, imageWidth, Bitmap.Config.ARGB_8888);
        c = new Canvas(imageBitmap);
        HGSchoolStyleKit.drawEventIconInfo(c, new RectF(0, 0, imageWidth, imageWidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, mainFARGB);
        ((ImageView) view.findViewById(R.id.iconSettingsTags)).setImageBitmap(imageBitmap);

        imageBitmap = Bitmap.createBitmap(imageWidth, imageWidth, Bitmap.Config.ARGB_8888);
        c = new Canvas(imageBitmap);
        HGSchoolStyleKit.drawFACalendar(c, new RectF(0, 0, imageWidth, imageWidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, mainFARGB);
        ((ImageView) view.findViewById(R.id.iconSettingsCalendar)).setImageBitmap(imageBitmap);

        imageBitmap = Bitmap.createBitmap(imageWidth, imageWidth, Bitmap.Config.ARGB_8888);
        c = new Canvas(imageBitmap);
        HGSchoolStyleKit.drawFAMore(c, new RectF(0, 0, imageWidth, imageWidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, mainFARGB);
        ((ImageView) view.findViewById(R.id.iconSettingsLanguage)).setImageBitmap(imageBitmap);




    }

    /**
     * Removes the per-school update marker for each active school, for example key
     * "abcLastCalendarUpdateId3" for school "abc", then starts a calendar sync.
     */
    void resyncCalendar() {

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MySchoolDay.appContext);

        for(String schoolID: MySchoolDay.app.activeSchools()) {
            // commit() writes synchronously, so the keys are already gone from the store when
            // calendarSync runs.
            pref.edit().remove(schoolID + "LastCalendarUpdateId3").commit();
        }

        MySchoolDay.app.calendarSync();

    }



    /**
     * Positions 0 to 4 map to Monday through Friday; higher positions index the profile's
     * timetableXCDayList at position minus 5, so position 6 uses its second entry. A position past
     * the end of that list throws.
     */
    public void onItemClick(AdapterView<?> parent, View v, int whichItem, long id) {
        index = whichItem;
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

        switch(index) {
            case 0:
                // With studentKey "2" this key is "AM-Monday2"; the weekday labels carry no
                // separator, unlike the ": " added to list day labels below.
                key = "AM-Monday" + studentKey;
                dayLabel = getString(R.string.str_Monday);
                alert.setTitle(R.string.str_MondayMorningActivity);
                break;
            case 1:
                key = "AM-Tuesday" + studentKey;
                dayLabel = getString(R.string.str_Tuesday);

                alert.setTitle(R.string.str_TuesdayMorningActivity);
                break;
            case 2:
                key = "AM-Wednesday" + studentKey;
                dayLabel = getString(R.string.str_Wednesday);

                alert.setTitle(R.string.str_WednesdayMorningActivity);
                break;
            case 3:
                key = "AM-Thursday" + studentKey;
                dayLabel = getString(R.string.str_Thursday);

                alert.setTitle(R.string.str_ThursdayMorningActivity);
                break;
            case 4:
                key = "AM-Friday" + studentKey;
                dayLabel = getString(R.string.str_Friday);
                alert.setTitle(R.string.str_FridayMorningActivity);
                break;
            default:
                key = "AM-" + MySchoolDay.app.currentSchoolProfile.timetableXCDayList.get((index - 5)) + studentKey;
                dayLabel = MySchoolDay.app.currentSchoolProfile.timetableXCDayList.get((index - 5)) + ": ";
                alert.setTitle(MySchoolDay.app.currentSchoolProfile.timetableXCDayList.get((index - 5)) + getString(R.string.str_morningactivity));
        }

        // Set an EditText view to get user input
        input = new EditText(getActivity());

        // Prefills the field with the stored value for this key, or an empty field when none is
        // stored.
        input.setText(defaults.getString(key, ""));
        input.setHint(getString(R.string.str_enteractivity));
        alert.setView(input);
        // Only a positive button is set, so closing the dialog any other way leaves the stored
        // value and row text unchanged.
        alert.setPositiveButton("Ok", this);
        alert.show();
    }

    /**
     * This writes to whichever key, dayLabel and index the most recent onItemClick set. It depends on
     * only one dialog being open at a time.
     */
    public void onClick(DialogInterface dialog, int whichButton) {

        String value = input.getText().toString();
        // apply() persists in the background but updates the in-memory preferences at once, so
        // reopening the same row shows the new value immediately.
        defaults.edit().putString(key, value).apply();
        // Replaces the visible row text with the label prefix plus the new value. index must also
        // be a valid position in rowLabels.
        rowLabels.set(index, dayLabel + value);

    }
}
