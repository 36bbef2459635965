package ca.norrivan.hgschoolapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;

import androidx.core.graphics.ColorUtils;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The shared calendar cursor. date(c) makes c the current date and recomputes every public field
 * for that day; the views read the fields right after. Days come from SchoolDayProvider (rows
 * "<school><yyyy-MM-dd>" and "<school>::<channel><yyyy-MM-dd>"), the day's zones from the school's
 * timetable, class names and colours from the student's CLASS<n> preferences.
 */
public class PCoreFlexCalendar {

    /**
     * The instance is created eagerly, but context must be assigned before initCalendar, because
     * the provider and every preference read use it.
     */
    private static final PCoreFlexCalendar instance = new PCoreFlexCalendar();
    public static PCoreFlexCalendar sharedCalendar() {
        return instance;
    }

    // Keys of the timetable's "enable"/"disable" lists, by HGSScheduleSetting ordinal
    private static final String[] SCHEDULE_KEYS = {"schedule", "altschedule", "altschedule2", "altschedule3"};
    // Colour index 0 is shown as the semi-transparent form of the first palette colour
    private static final int ZERO_COLOR = Color.argb(0x66, Color.red(HGACoreUtils.colorArray[0]), Color.green(HGACoreUtils.colorArray[0]), Color.blue(HGACoreUtils.colorArray[0]));

    public Context context;
    public Calendar currentDate;
    public String dateString, dayType, typeString, tagString;
    public int zonesMax, zoneCount;
    public HashMap<String, String> blocks, blockStart, blockEnd, blockExtra, classForBlock, dictBlockNames;
    public HashMap<String, Integer> colors, colorIndexes;
    public JSONObject currentTimetable;
    public ArrayList<SchoolEvent> allEvents, localEvents;

    private SchoolDayProvider provider;
    // Raw dateindex -> day; replaced as a whole, so background readers keep a consistent map
    private HashMap<String, SchoolDayItem> days;
    private String localEventsDate, studentKey, scheduleKey;
    private JSONObject dayTypes, blockDefs;
    private ArrayList<String> semesterStarts;
    private ArrayList<JSONArray> semesterBlockNames;

    public static boolean isLightColor(int color) {
        return ColorUtils.calculateLuminance(color) > 0.5;
    }

    public static boolean isDarkColor(int color) {
        return MySchoolDay.isDarkColor(color);
    }

    /**
     * Runs before any school profile exists.
     */
    public void initCalendar() {
        // These are empty defaults, so the views can read every field before any school is set up.
        currentDate = Calendar.getInstance();
        dateString = "";
        dayType = "";
        typeString = "";
        tagString = "";
        zonesMax = 8;
        zoneCount = 0;
        blocks = new HashMap<String, String>();
        blockStart = new HashMap<String, String>();
        blockEnd = new HashMap<String, String>();
        blockExtra = new HashMap<String, String>();
        classForBlock = new HashMap<String, String>();
        dictBlockNames = new HashMap<String, String>();
        colors = new HashMap<String, Integer>();
        colorIndexes = new HashMap<String, Integer>();
        currentTimetable = new JSONObject();
        dayTypes = new JSONObject();
        blockDefs = new JSONObject();
        semesterStarts = new ArrayList<String>();
        semesterBlockNames = new ArrayList<JSONArray>();
        allEvents = new ArrayList<SchoolEvent>();
        localEvents = new ArrayList<SchoolEvent>();
        studentKey = "";
        scheduleKey = SCHEDULE_KEYS[0];
        provider = new SchoolDayProvider(context);
        days = new HashMap<String, SchoolDayItem>();
    }

    /**
     * Per-school setup, again after a school switch.
     */
    public void setupCalendar() {
        days = provider.findAll();
        loadTimetable();
    }

    /**
     * Re-reads the student, the school's timetable and the semesters, then recomputes the day.
     */
    public void loadTimetable() {
        StudentProfile student = new StudentProfile(MySchoolDay.app.currentStudent);
        // Student 0 uses the bare keys. Student 3, for example, reads CLASS<n>_STUDENT3 and
        // AM-Monday_STUDENT3.
        studentKey = student.spindex > 0 ? String.format("_STUDENT%d", student.spindex) : "";
        // The ordinal picks the key, so SCHEDULE_KEYS must stay in the same order as the
        // HGSScheduleSetting constants.
        scheduleKey = SCHEDULE_KEYS[student.schedule.ordinal()];

        // The timetable is chosen for the date current at load time. date() keeps using it until
        // the next loadTimetable.
        currentTimetable = MySchoolDay.app.currentSchoolProfile.timetableForDate(currentDate.getTime());
        dayTypes = currentTimetable.optJSONObject("daytypes") != null ? currentTimetable.optJSONObject("daytypes") : new JSONObject();
        blockDefs = currentTimetable.optJSONObject("blocks") != null ? currentTimetable.optJSONObject("blocks") : new JSONObject();

        semesterStarts.clear();
        semesterBlockNames.clear();
        dictBlockNames.clear();
        JSONObject semesters = currentTimetable.optJSONObject("semesters");
        // Semesters are read as semester1, semester2 and so on, stopping at the first missing
        // number.
        for (int s = 0; semesters != null && semesters.optJSONObject("semester" + (s + 1)) != null; s++) {
            JSONObject semester = semesters.optJSONObject("semester" + (s + 1));
            JSONArray names = semester.optJSONArray("blocknames") != null ? semester.optJSONArray("blocknames") : new JSONArray();
            semesterStarts.add(semester.optString("start"));
            semesterBlockNames.add(names);
            for (int i = 0; i < names.length(); i++) {
                // These are the default class names. For example, the second block of semester2
                // becomes CLASS202.
                dictBlockNames.put("CLASS" + classNumber(s, i), names.optString(i));
            }
        }

        // The most zones any day type has; the views build at most 20 rows
        int max = 0;
        for (Iterator<String> it = dayTypes.keys(); it.hasNext(); ) {
            JSONObject dayDef = dayTypes.optJSONObject(it.next());
            if (dayDef != null && dayDef.optJSONArray("zones") != null) {
                max = Math.max(max, dayDef.optJSONArray("zones").length());
            }
        }
        // When no day type has zones, the previous zonesMax stays (8 after initCalendar).
        if (max > 0) zonesMax = Math.min(max, 20);

        // The day is recomputed because the student, the timetable and the semesters may all have
        // changed.
        date(currentDate);
    }

    /**
     * Reloads the days that LoadCalendarUpdates stored, then the current day and the calendar's
     * page that shows it.
     */
    public void loadDaysFile() throws IOException {
        // The map is replaced as a whole rather than filled in place, so background readers keep a
        // consistent map.
        days = provider.findAll();
        date(currentDate);
        if (MySchoolDay.calendarModule != null) MySchoolDay.calendarModule.refresh();
    }

    public void today() {
        date(Calendar.getInstance());
    }

    /**
     * Makes c the current date (the object itself) and recomputes everything, even when c is the
     * object already held, since callers move it in place.
     */
    public void date(Calendar c) {
        currentDate = c;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        PCoreSchoolProfile profile = MySchoolDay.app.currentSchoolProfile;
        // The yyyy-MM-dd form is the key of day rows and preferences. It also sorts as text in
        // date order, which the semester test below relies on.
        String dateStr = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());

        dateString = DateFormat.getDateInstance(DateFormat.FULL).format(c.getTime());

        // The school's row, else a legacy row stored under the bare date
        SchoolDayItem day = days.get(profile.schoolKey + dateStr);
        if (day == null) day = days.get(dateStr);
        // A day without any row still gets an item, so the code below never meets a null day.
        if (day == null) day = new SchoolDayItem(dateStr);

        dayType = day.daytype;
        JSONObject dayDef = dayTypes.optJSONObject(dayType);
        typeString = day.scheduleJSON;
        // Label order: the row's own text, then the day type's label, then the day type code
        // itself, except "OT", which stays blank.
        if (typeString.isEmpty() && dayDef != null) typeString = dayDef.optString("label");
        if (typeString.isEmpty() && !dayType.equals("OT")) typeString = dayType;
        tagString = day.extraString1;

        // All 20 slots are reset first, so slots past zoneCount never keep the previous day's
        // values.
        for (int i = 1; i <= 20; i++) {
            String z = "Z" + i;
            blocks.put(z, "");
            classForBlock.put(z, "");
            blockStart.put(z, "");
            blockEnd.put(z, "");
            colors.put(z, ZERO_COLOR);
            colorIndexes.put(z, 0);
            // Notes are stored per date and slot under "<date>.EVENT.Z<n>".
            blockExtra.put(z, prefs.getString(dateStr + ".EVENT." + z, ""));
        }

        // The semester in force is the last one started by this date (the first before any start)
        int semester = 0;
        for (int s = 0; s < semesterStarts.size(); s++) {
            // With starts in ascending order, the last match is the latest semester that has
            // begun.
            if (semesterStarts.get(s).compareTo(dateStr) <= 0) semester = s;
        }
        JSONArray blockNames = semesterBlockNames.size() > 0 ? semesterBlockNames.get(semester) : new JSONArray();
        // AM/LUNCH/PM texts are kept per XC day on schools that have them, else per weekday
        String dayName = profile.timetableXCDays ? typeString : new SimpleDateFormat("EEEE", Locale.ENGLISH).format(c.getTime());

        zoneCount = 0;
        JSONArray zones = dayDef != null && dayDef.optJSONArray("zones") != null ? dayDef.optJSONArray("zones") : new JSONArray();
        // Disabled zones take no slot, so Z numbers count only the shown zones. If the 2nd of 5
        // zones is disabled, the 3rd becomes Z2. At most 20 slots are filled.
        for (int i = 0; i < zones.length() && zoneCount < 20; i++) {
            JSONObject zone = zones.optJSONObject(i);
            String name = zone.optString("name");
            if (!blockEnabled(name)) continue;

            zoneCount++;
            String z = "Z" + zoneCount;
            blockStart.put(z, zone.optString("start"));
            blockEnd.put(z, zone.optString("end"));

            int n = 0;
            for (int b = 0; b < blockNames.length(); b++) {
                // There is no break, so when a name appears twice the later position sets the
                // class number.
                if (blockNames.optString(b).equals(name)) n = classNumber(semester, b);
            }
            // n stays 0 when the zone is not one of this semester's blocks.
            if (n > 0) {
                String className = className(prefs, n, name);
                blocks.put(z, className);
                classForBlock.put(z, className);
                int index = colorIndex(prefs, "CLASS" + n + studentKey + "color");
                colorIndexes.put(z, index);
                // Index 0 gets the same semi-transparent colour as an empty slot.
                colors.put(z, index == 0 ? ZERO_COLOR : HGACoreUtils.colorArray[index]);
            } else if (name.equals("AM") || name.equals("LUNCH") || name.equals("PM")) {
                String text = prefs.getString(name + "-" + dayName + studentKey, "");
                blocks.put(z, text.isEmpty() ? name : text);
            } else {
                blocks.put(z, name);
            }
        }

        // localEventsDate records which day localEvents belongs to, so saveLocalEvents writes back
        // to that date.
        localEvents = localEventsFor(prefs, dateStr);
        localEventsDate = dateStr;
        allEvents = eventsFor(days, dateStr, localEvents);
    }

    /**
     * Days without class zones (no-school codes, days without data): the blocks stand for no
     * classes.
     */
    public boolean isSpecialDay() {
        // An empty or unknown day type counts as special.
        return !dayTypes.has(dayType);
    }

    /**
     * Stores localEvents under the date they were loaded for.
     */
    public void saveLocalEvents() {
        JSONArray events = new JSONArray();
        for (SchoolEvent e : localEvents) {
            events.put(e.asJSON());
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put("events", events);
        } catch (Exception e) {}
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("LOCALEVENTS." + localEventsDate, obj.toString()).apply();
    }

    /**
     * The day dialog's content; the caller wraps it and may add the zones.
     */
    public String dayDetailHTML() {
        String html = "";
        if (!typeString.isEmpty()) html += "<h3>" + typeString + "</h3>";
        if (!tagString.isEmpty()) html += "<p>" + tagString + "</p>";
        for (SchoolEvent e : allEvents) {
            html += e.htmlForEvent(MySchoolDay.MSDpresentationType.expanded);
        }
        return html;
    }

    public String getEventsHtml(int count, MySchoolDay.MSDpresentationType type) {
        String html = "";
        for (int i = 0; i < count && i < allEvents.size(); i++) {
            html += allEvents.get(i).htmlForEvent(type);
        }
        return html;
    }

    /**
     * The events of the next 30 days, grouped by date. Runs on background threads too, so it
     * reads only and never moves the cursor.
     */
    public String getUpcomingHtml(boolean refresh, String filter) {
        // A single reference to days is kept, so a reload that replaces the map midway cannot mix
        // two versions.
        HashMap<String, SchoolDayItem> dayMap = days;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        String html = "";
        // This covers thirty days counted from today, today included, using a local Calendar so
        // currentDate is untouched.
        for (int i = 0; i < 30; i++) {
            String dateStr = format.format(c.getTime());
            ArrayList<SchoolEvent> events = eventsFor(dayMap, dateStr, localEventsFor(prefs, dateStr));
            if (events.size() > 0) {
                html += dateLink(dateStr);
                for (SchoolEvent e : events) {
                    html += e.htmlForEvent(MySchoolDay.MSDpresentationType.normal);
                }
            }
            c.add(Calendar.DATE, 1);
        }
        return html;
    }

    /**
     * The events of all stored days whose title, detail or location hold the text, by date. Runs
     * on a background thread: reads only.
     */
    public String getSearchResults(String text) {
        // Both sides are lower-cased for a case-insensitive match. Blank text returns nothing
        // rather than every event.
        String needle = text.trim().toLowerCase();
        if (needle.isEmpty()) return "";
        HashMap<String, SchoolDayItem> dayMap = days;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Every stored key ends with its date
        TreeSet<String> dates = new TreeSet<String>();
        for (String key : dayMap.keySet()) {
            // The last 10 characters are the yyyy-MM-dd part in both row forms, and shorter keys
            // are skipped. The TreeSet removes duplicates and orders the dates ascending.
            if (key.length() >= 10) dates.add(key.substring(key.length() - 10));
        }
        for (String key : prefs.getAll().keySet()) {
            if (key.startsWith("LOCALEVENTS.")) dates.add(key.substring("LOCALEVENTS.".length()));
        }

        String html = "";
        for (String dateStr : dates) {
            String found = "";
            // The channel filter applies here too, so a search under a filter finds only that
            // channel's events.
            for (SchoolEvent e : eventsFor(dayMap, dateStr, localEventsFor(prefs, dateStr))) {
                if ((e.title + " " + e.detail + " " + e.location).toLowerCase().contains(needle)) {
                    found += e.htmlForEvent(MySchoolDay.MSDpresentationType.normal);
                }
            }
            if (!found.isEmpty()) html += dateLink(dateStr) + found;
        }
        return html;
    }

    /**
     * The student's class names (all semesters), never empty.
     */
    public ArrayList<String> getClassNames() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        ArrayList<String> names = new ArrayList<String>();
        for (int s = 0; s < semesterBlockNames.size(); s++) {
            for (int i = 0; i < semesterBlockNames.get(s).length(); i++) {
                String name = className(prefs, classNumber(s, i), semesterBlockNames.get(s).optString(i));
                if (!name.isEmpty() && !names.contains(name)) names.add(name);
            }
        }
        // A single placeholder name keeps the list non-empty.
        if (names.isEmpty()) names.add(context.getString(R.string.str_Classes));
        return names;
    }

    // Class numbers: semester 0 gives 1..n, semester s > 0 gives s*100+101..
    private static int classNumber(int semester, int block) {
        // For example, (0,0) gives 1, (0,4) gives 5, (1,0) gives 201 and (2,3) gives 304.
        return (semester > 0 ? semester * 100 + 100 : 0) + block + 1;
    }

    private String className(SharedPreferences prefs, int n, String blockName) {
        // Lookup order: the student's own name, then a stored block name, then the timetable's
        // name.
        return prefs.getString("CLASS" + n + studentKey, prefs.getString("CLASS" + n + ".BLOCKNAME", blockName));
    }

    // Stored as a String holding the index; older versions stored an int
    private static int colorIndex(SharedPreferences prefs, String key) {
        try {
            return Integer.parseInt(prefs.getString(key, "0"));
        } catch (ClassCastException e) {
            return prefs.getInt(key, 0);
        }
    }

    // A block with an "enable" list runs only for the schedules named; one with "disable" runs
    // for all but those
    private boolean blockEnabled(String name) {
        JSONObject def = blockDefs.optJSONObject(name);
        if (def == null) return true;
        // When both lists exist, "enable" decides and "disable" is ignored.
        if (def.optJSONArray("enable") != null) return contains(def.optJSONArray("enable"), scheduleKey);
        if (def.optJSONArray("disable") != null) return !contains(def.optJSONArray("disable"), scheduleKey);
        return true;
    }

    private static boolean contains(JSONArray list, String value) {
        for (int i = 0; i < list.length(); i++) {
            if (list.optString(i).equals(value)) return true;
        }
        return false;
    }

    private static ArrayList<SchoolEvent> localEventsFor(SharedPreferences prefs, String dateStr) {
        return SchoolEvent.eventsFromJSON(prefs.getString("LOCALEVENTS." + dateStr, "{}"));
    }

    /**
     * The day's school events, subscribed channels' events (labelled with the channel name) and
     * local events. With a channel filter set in the calendar options, only that channel's.
     */
    private static ArrayList<SchoolEvent> eventsFor(HashMap<String, SchoolDayItem> dayMap, String dateStr, ArrayList<SchoolEvent> local) {
        PCoreSchoolProfile profile = MySchoolDay.app.currentSchoolProfile;
        // The filter comes from the calendar module's options. Without the module nothing is
        // filtered.
        String filter = MySchoolDay.calendarModule != null ? MySchoolDay.calendarModule.channelFilter : null;
        boolean filtered = filter != null && !filter.isEmpty();
        ArrayList<SchoolEvent> events = new ArrayList<SchoolEvent>();

        if (!filtered) {
            SchoolDayItem day = dayMap.get(profile.schoolKey + dateStr);
            if (day == null) day = dayMap.get(dateStr);
            if (day != null) events.addAll(SchoolEvent.eventsFromJSON(day.eventJSON));
        }
        for (String ch : profile.subscribedChannels()) {
            SchoolDayItem day = dayMap.get(profile.schoolKey + "::" + ch + dateStr);
            String name = profile.nameOfChannel(ch);
            // The filter may hold either the channel key or its display name.
            if (day != null && (!filtered || filter.equals(ch) || filter.equals(name))) {
                events.addAll(SchoolEvent.eventsFromJSON(name, day.eventJSON));
            }
        }
        // Under a filter, the school's own events and the local events are left out.
        if (!filtered) events.addAll(local);
        return events;
    }

    private static String dateLink(String dateStr) {
        String label = dateStr;
        try {
            // If parsing fails, the raw date string is shown as the label.
            label = DateFormat.getDateInstance(DateFormat.FULL).format(new SimpleDateFormat("yyyy-MM-dd").parse(dateStr));
        } catch (ParseException e) {}
        // The link keeps the yyyy-MM-dd form, and only the visible label is localised.
        return "<h4><a href='didtap://upcoming/" + dateStr + "'>" + label + "</a></h4>";
    }
}
