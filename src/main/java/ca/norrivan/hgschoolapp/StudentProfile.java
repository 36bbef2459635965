/*
 * Loads one student's settings from the default SharedPreferences, using keys built from the
 * student's index and filling gaps with fallbacks, and save() writes them back. The constructor
 * reads the name, school key, school display name, active flag and schedule in that order. It
 * looks up MySchoolDay.app.schoolProfiles for the school's default name and schedule count, so
 * that map must be ready before a profile is built.
 */
package ca.norrivan.hgschoolapp;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class StudentProfile {
    public int spindex;
    public String schoolKey;
    public String schoolName;
    public String name;
    public String key;

    public HGSScheduleSetting schedule;
    public boolean active;

    public StudentProfile(int index) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MySchoolDay.appContext);
        // Index 0 gives key "Student0" and, with nothing stored, the default name "Student1";
        // every other setting of this student uses the key plus a suffix such as "_school".
        key = String.format("Student%d", index);
        spindex = index;
        name = settings.getString(key, String.format("Student%d", index+1));
        schoolKey = (settings.getString(key+"_schoolkey", AgendaApplication.appname));

        if (MySchoolDay.app.schoolProfiles.get(schoolKey) != null) {
            schoolName = (settings.getString(key + "_school", MySchoolDay.app.schoolProfiles.get(schoolKey).schoolname));
        } else {
            schoolName = (settings.getString(key+"_school", schoolKey));
        }

        // An empty stored or default name falls back to "<lowercased school key>_display_name",
        // and then to the school key itself.
        if (schoolName.isEmpty()) {
            schoolName = (settings.getString(schoolKey.toLowerCase() + "_display_name", schoolKey));
        }

        // The first student is always active; its stored flag is never read.
        if (index == 0)
            active = true;
        else
            active = settings.getBoolean(key+"_active", false);

        schedule = HGSScheduleSetting.DEFAULT;

        // A true global usingAltSchedule flag only sets the starting schedule, which a per-student
        // "_schedule" entry below replaces.
        if (settings.contains("usingAltSchedule"))
            if (settings.getBoolean("usingAltSchedule", false))
                schedule = HGSScheduleSetting.ALTSCHEDULE1;

        if (settings.contains(key+"_schedule")) {
            int scheduleSetting = settings.getInt(key+"_schedule", HGSScheduleSetting.DEFAULT.ordinal());
            PCoreSchoolProfile profile;
            if (MySchoolDay.app.schoolProfiles.get(schoolKey) != null) {
                profile = MySchoolDay.app.schoolProfiles.get(schoolKey);
                // Stored values 0-3 map to the enum constants only when below the school's
                // schedule count; a value at or past the count resets to DEFAULT, and one above 3
                // but below the count keeps the earlier choice.
                if (profile != null && scheduleSetting < profile.scheduleNames.size()) {
                    switch (scheduleSetting) {
                        case 0:
                            schedule = HGSScheduleSetting.DEFAULT;
                            break;
                        case 1:
                            schedule = HGSScheduleSetting.ALTSCHEDULE1;
                            break;
                        case 2:
                            schedule = HGSScheduleSetting.ALTSCHEDULE2;
                            break;
                        case 3:
                            schedule = HGSScheduleSetting.ALTSCHEDULE3;
                            break;
                    }
                } else {
                    schedule = HGSScheduleSetting.DEFAULT;
                }
            } else {
                schedule = HGSScheduleSetting.DEFAULT;
            }

        }
    }

    public void save() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MySchoolDay.appContext);
        // Each put uses its own editor; the first four are applied asynchronously and the name is
        // written last with a blocking commit.
        settings.edit().putBoolean(key+"_active", active).apply();
        settings.edit().putString(key+"_schoolkey", schoolKey).apply();
        settings.edit().putString(key+"_school", schoolName).apply();
        settings.edit().putInt(key+"_schedule", schedule.ordinal()).apply();
        settings.edit().putString(key, name).commit();
    }
}
