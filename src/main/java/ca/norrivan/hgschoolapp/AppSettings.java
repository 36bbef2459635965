/*
 * Holds the app's user preferences in one shared instance, loads and saves them through the
 * default SharedPreferences, and derives theme values from them. loadSettings(Context) must run
 * once with a non-null context before loading, saving or the cache getters can work, because each
 * returns early or returns "" while context is null. isDarkModeOn combines the two dark-mode flags
 * with the hour of day. The color, HTML-wrapping and header helpers build on it or on the current
 * school profile.
 */
package ca.norrivan.hgschoolapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.Display;

import java.util.Calendar;

public class AppSettings {
    public enum InfoPreference {
        TODO,
        NOTES,
        PHOTO
    }
    /**
     * Created eagerly when the class loads; sharedSettings returns this one object, though the
     * public constructor still allows others.
     */
    private static final AppSettings instance = new AppSettings();
    public static AppSettings sharedSettings() {
        return instance;
    }

    /**
     * class variables
     */
    public static int displayDensity = 2;
    public InfoPreference infoPreference;
    public int calendarPreference;
    public boolean showNotesTag, showTodosTag, showPhotosTag;
    public boolean darkModeAuto, darkModeAlways;
    public boolean dontUseTranslations, showPhoneCalendar;

    /**
     * methods
     */
    public AppSettings() {
        if (MySchoolDay.appContext != null)
            Math.round(MySchoolDay.appContext.getResources().getDisplayMetrics().density);
    }
    public void loadSettings() {
        loadSettings(null);
    }
    /**
     * A non-null argument replaces the stored context. The no-argument overload passes null and so
     * reuses whatever context was set before.
     */
    public void loadSettings(Context argContext) {
        if (argContext != null)
            context = argContext;

        if (MySchoolDay.appContext != null)
            Math.round(MySchoolDay.appContext.getResources().getDisplayMetrics().density);
        if (context == null)
            return;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        int infoPref = sharedPreferences.getInt("InfoPreference", 0);
        switch (infoPref) {
            case 1:
                infoPreference = InfoPreference.NOTES;
                break;
            case 2:
                infoPreference = InfoPreference.PHOTO;
                break;
            case 0:
                infoPreference = InfoPreference.TODO;
                break;
        }
        // Missing keys fall back to 1 for calendarPreference and to false for every flag.
        calendarPreference = sharedPreferences.getInt("calendarPreference", 1);
        showNotesTag = sharedPreferences.getBoolean("ShowNotesTag", false);
        showTodosTag = sharedPreferences.getBoolean("ShowTodosTag", false);
        showPhotosTag = sharedPreferences.getBoolean("ShowPhotosTag", false);
        darkModeAlways = sharedPreferences.getBoolean("DarkModeAlways", false);
        darkModeAuto = sharedPreferences.getBoolean("DarkModeAuto", false);
        dontUseTranslations = sharedPreferences.getBoolean("dontUseTranslations", false);
        showPhoneCalendar = sharedPreferences.getBoolean("showPhoneCalendar", false);
    }
    public void saveSettings() {
        if (context == null)
            return;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Mirrors the load mapping. If infoPreference is null, none of the three writes runs and
        // the stored code is left unchanged.
        if (infoPreference == InfoPreference.TODO)
            sharedPreferences.edit().putInt("InfoPreference", 0).commit();
        if (infoPreference == InfoPreference.NOTES)
            sharedPreferences.edit().putInt("InfoPreference", 1).commit();
        if (infoPreference == InfoPreference.PHOTO)
            sharedPreferences.edit().putInt("InfoPreference", 2).commit();

        // Each value gets its own editor and synchronous commit, so the settings are persisted one
        // at a time.
        sharedPreferences.edit().putInt("calendarPreference", calendarPreference).commit();
        sharedPreferences.edit().putBoolean("ShowNotesTag", showNotesTag).commit();
        sharedPreferences.edit().putBoolean("ShowTodosTag", showTodosTag).commit();
        sharedPreferences.edit().putBoolean("ShowPhotosTag", showPhotosTag).commit();
        sharedPreferences.edit().putBoolean("DarkModeAlways", darkModeAlways).commit();
        sharedPreferences.edit().putBoolean("DarkModeAuto", darkModeAuto).commit();
        sharedPreferences.edit().putBoolean("dontUseTranslations", dontUseTranslations).commit();
        sharedPreferences.edit().putBoolean("showPhoneCalendar", showPhoneCalendar).commit();
    }
    /**
     * Returns the cached news text, or the "retrieving news" string resource if nothing is cached
     * yet; with no context it returns an empty string.
     */
    public String newsCache() {
        if (context != null) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            return sharedPreferences.getString("NewsCache", context.getString(R.string.str_retrievingnews));
        }
        return "";
    }
    public String notificationsCache() {
        if (context != null) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            return sharedPreferences.getString("NotificationsCache", context.getString(R.string.str_retrievingnotifications));
        }
        return "";
    }
    public String feedCache() {
        if (context != null) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            // Falls back to the same notifications placeholder string that notificationsCache
            // uses.
            return sharedPreferences.getString("FeedCache", context.getString(R.string.str_retrievingnotifications));
        }
        return "";
    }
    /**
     * The always-on flag wins. Otherwise auto mode is dark from 21:00 through 06:59, because hour
     * 20 fails "> 20": at 20:45 the result is light, and at 21:05 it is dark.
     */
    public boolean isDarkModeOn() {
        if (darkModeAlways)
            return true;
        else if (darkModeAuto) {
            Calendar calendar = Calendar.getInstance();
            if (calendar.get(Calendar.HOUR_OF_DAY) > 20)
                return true;
            else if (calendar.get(Calendar.HOUR_OF_DAY) < 7)
                return true;
        }
        return false;
    }
    public int headerButtonColor() {
        int headerTextColor = Color.WHITE;
        // Text starts white, and a light school color switches it to black. Otherwise the
        // profile's custom header color is used, unless the school color counts as dark.
        if (PCoreFlexCalendar.isLightColor(MySchoolDay.app.currentSchoolProfile.appColor))
            headerTextColor = Color.BLACK;
        else if (MySchoolDay.app.currentSchoolProfile.customHeaderText() && !PCoreFlexCalendar.isDarkColor(MySchoolDay.app.currentSchoolProfile.appColor))
            headerTextColor = MySchoolDay.app.currentSchoolProfile.headerTextColor();
        // This runs last, so a theme string longer than one character overrides the choices above
        // with white or black, taken from headerTextWhite.
        if (MySchoolDay.app.currentSchoolProfile.theme.length() > 1)
            headerTextColor = (MySchoolDay.app.currentSchoolProfile.headerTextWhite)?Color.WHITE:Color.BLACK;

        return headerTextColor;
    }
    public String wrapHTML(String html) {
        String htmlResult;
        // Prefixes the light or dark body markup, then appends six line breaks of trailing space
        // before closing the body and html tags.
        if (!isDarkModeOn())
            htmlResult = PCoreSchoolProfile.htmlBodyLight() + html + "<br /><br /><br /><br /><br /><br /></body></html>";
        else
            htmlResult = PCoreSchoolProfile.htmlBody() + html + "<br /><br /><br /><br /><br /><br /></body></html>";
        return htmlResult;
    }
    public String wrapHTML(String htmlBlock, boolean htmlSpacing) {
        String htmlResult;
        String htmlSpaces = "";
        // Matches the one-argument form when htmlSpacing is true; false drops the trailing line
        // breaks.
        if (htmlSpacing)
            htmlSpaces = "<br /><br /><br /><br /><br /><br />";
        if (!isDarkModeOn())
            htmlResult = PCoreSchoolProfile.htmlBodyLight() + htmlBlock + htmlSpaces + "</body></html>";
        else
            htmlResult = PCoreSchoolProfile.htmlBody() + htmlBlock + htmlSpaces + "</body></html>";
        return htmlResult;
    }
    public static int foregroundColor() {
        return (sharedSettings().isDarkModeOn()) ? MySchoolDay.DARKMODE_FOREGROUND : MySchoolDay.LIGHTMODE_FOREGROUND;
    }
    public static int backgroundColor() {
        return sharedSettings().isDarkModeOn() ? MySchoolDay.DARKMODE_BACKGROUND : MySchoolDay.LIGHTMODE_BACKGROUND;
    }
    public static int textfieldColor() {
        return Color.parseColor((sharedSettings().isDarkModeOn() ? "#181817" : "#dddddd"));
    }

    /**
     * Shared by loadSettings, saveSettings and the cache getters. It is public, so a caller may
     * also set it directly.
     */
    public Context context;
    public static int getScreenOrientation() {
        Display display = MySchoolDay.app.getWindowManager().getDefaultDisplay();
        // Every branch below assigns the result. Equal width and height gives ORIENTATION_SQUARE;
        // otherwise the shorter side decides between portrait and landscape.
        int orientation = 3;
        if (display.getWidth() == display.getHeight())
            orientation = Configuration.ORIENTATION_SQUARE;
        else
            if (display.getWidth() < display.getHeight())
                orientation = Configuration.ORIENTATION_PORTRAIT;
            else
                orientation = Configuration.ORIENTATION_LANDSCAPE;
        return orientation;
    }
}
