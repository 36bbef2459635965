/*
 * Keeps a local SQLite table of course details for each school, answers lookups and searches
 * against it, and builds an HTML info page for one course. UpdateCourseInfo fetches each active
 * school's courses from the server on a background thread and writes each row through
 * storeCourseInfo, putting the school key in front of the server id. This lets the read methods
 * limit results to the current school with an id prefix match. Every read uses the one writable
 * database opened in the constructor and reads columns by the ordinal of cidbIndex, so that enum,
 * the table's column order and the order of each server array must stay the same. Read failures
 * are swallowed, so callers get empty arrays or maps instead of exceptions.
 */
package ca.norrivan.hgschoolapp;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseInfo {
    public static final String DB_NAME = "agenda";
    /**
     * Raising this number makes the helper call onUpgrade on existing installs, and onUpgrade only
     * creates the table when it is missing.
     */
    public static final int DB_VERSION = 2;
    private static final String TABLE_NAME = "courseinfo2";
    private SQLiteDatabase storage;
    /**
     * Built when the class is first loaded, so MySchoolDay.appContext and MySchoolDay.app with its
     * current school profile must already be set by then; the school key passed here is the one
     * current at that moment.
     */
    private static final CourseInfo instance = new CourseInfo(MySchoolDay.appContext, MySchoolDay.app.currentSchoolProfile.schoolKey);

    private SQLiteOpenHelper helper;

    /**
     * Returns the single instance created at class load; nothing else in this file calls the
     * constructor.
     */
    public static CourseInfo sharedCourseInfo() {
        return instance;
    }

    public Context context;
    public String appName;

    /**
     * Opens the database at once, creating it if needed, so this does disk work on the calling
     * thread; the helper runs onCreate for a new file and onUpgrade when the stored version is
     * lower than DB_VERSION.
     */
    public CourseInfo(Context context, String appName) {

        this.context = context;
        this.appName = appName;
        helper = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {

            // Because of IF NOT EXISTS, upgrading only adds this table when it is missing;
            // existing rows and any other tables in the file are left as they are.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion,
                                  int newVersion) {
                db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                        + "id VARCHAR(512) primary key, " // 0
                        + "name VARCHAR(255) not null, " // 1
                        + "number VARCHAR(255) not null, " // 2
                        + "teacher VARCHAR(255) not null, " // 3
                        + "location VARCHAR(255) not null, " // 4
                        + "summary text not null, " // 5
                        + "channel VARCHAR(255) not null, " // 6
                        + "email VARCHAR(255) not null, " // 7
                        + "phone VARCHAR(255) not null, " // 8
                        + "link VARCHAR(255) not null, " //9
                        + "social VARCHAR(255) not null " // 10
                        + ");");
            }

            @Override
            public void onCreate(SQLiteDatabase db) {
                // Same schema as onUpgrade; every column is NOT NULL, which is why downloaded
                // values pass through noNullString before they are stored.
                db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                        + "id VARCHAR(512) primary key, " // 0
                        + "name VARCHAR(255) not null, " // 1
                        + "number VARCHAR(255) not null, " // 2
                        + "teacher VARCHAR(255) not null, " // 3
                        + "location VARCHAR(255) not null, " // 4
                        + "summary text not null, " // 5
                        + "channel VARCHAR(255) not null, " // 6
                        + "email VARCHAR(255) not null, " // 7
                        + "phone VARCHAR(255) not null, " // 8
                        + "link VARCHAR(255) not null, " //9
                        + "social VARCHAR(255) not null " // 10
                        + ");");
            }
        };

        try {
            // If opening fails, each query method below throws inside its own try and returns an
            // empty result, and storeCourseInfo throws to its caller.
            storage = helper.getWritableDatabase();
        } // if this fails, storage stays null
        catch (Exception e) {
            storage = null;
        }
    }

    /**
     * Nothing reopens the database after this, so later queries on this instance fail inside their
     * try blocks and return empty results.
     */
    public void close() {
        this.storage.close();
    }


    /**
     * Writes every stored row, for all schools, to the debug log; it returns nothing and changes
     * nothing.
     */
    void LoadInfo() {
        Log.d("CourseInfo", "Loading...");

        ArrayList<String> ci = new ArrayList<String>();

        try {
            // A null column list returns all columns in table order, which is what lets the
            // cidbIndex ordinals serve as column indexes.
            Cursor c = storage.query(TABLE_NAME, null, null, null, null, null,null);
            if (c != null) { // please be != null

                // On an empty table, moveToFirst leaves the cursor after the last row, so the loop
                // body runs zero times.
                c.moveToFirst();
                while (c.isAfterLast() == false) {
                        Log.d("COURSEINFO", c.getString(cidbIndex.cidbId.ordinal()) + "::" +
                                c.getString(cidbIndex.cidbName.ordinal()) + "::" +
                                c.getString(cidbIndex.cidbNumber.ordinal()) + "::" +
                                c.getString(cidbIndex.cidbTeacher.ordinal()) + "::" +
                                c.getString(cidbIndex.cidbLocation.ordinal()) + "::" +
                                c.getString(cidbIndex.cidbSummary.ordinal()) + "::" +
                                c.getString(cidbIndex.cidbChannel.ordinal()) + "::" +
                                c.getString(cidbIndex.cidbEmail.ordinal()) + "::" +
                                c.getString(cidbIndex.cidbPhone.ordinal()) + "::" +
                                c.getString(cidbIndex.cidbLink.ordinal()) + "::" +
                                c.getString(cidbIndex.cidbSocial.ordinal())
                        );

                    c.moveToNext();
                }
                c.close();
            } // c

        } catch (Exception e) {
        }
    }

    /**
     * Returns the name of every course whose id starts with the current school key, in whatever
     * order the query gives; an empty table or a failed query gives an empty array.
     */
    public String[] AllCourseNames() {
        ArrayList<String> ci = new ArrayList<String>();
        Log.d("CourseInfo", "Loading...");

        ArrayList<String> courses = new ArrayList<String>();

        try {
            // The school key is read at call time, so changing MySchoolDay's current profile
            // changes which rows match; for example, key "abc" matches stored ids "abc7" and
            // "abc12".
            Cursor c = storage.query(TABLE_NAME, null, "id LIKE '" + MySchoolDay.app.currentSchoolProfile.schoolKey + "%'", null, null, null,null);
            if (c != null) { // please be != null

                c.moveToFirst();
                while (c.isAfterLast() == false) {
                    Log.d("COURSEINFO", Integer.valueOf(c.getInt(cidbIndex.cidbId.ordinal())).toString() + "::" +
                            c.getString(cidbIndex.cidbName.ordinal()) + "::" +
                            c.getString(cidbIndex.cidbNumber.ordinal()) + "::" +
                            c.getString(cidbIndex.cidbTeacher.ordinal()) + "::" +
                            c.getString(cidbIndex.cidbLocation.ordinal()) + "::" +
                            c.getString(cidbIndex.cidbSummary.ordinal()) + "::" +
                            c.getString(cidbIndex.cidbChannel.ordinal()) + "::" +
                            c.getString(cidbIndex.cidbEmail.ordinal()) + "::" +
                            c.getString(cidbIndex.cidbPhone.ordinal()) + "::" +
                            c.getString(cidbIndex.cidbLink.ordinal()) + "::" +
                            c.getString(cidbIndex.cidbSocial.ordinal())
                    );
                    // Only the name column goes into the result; the log call above has no effect
                    // on it.
                    courses.add(c.getString(cidbIndex.cidbName.ordinal()));

                    c.moveToNext();
                }

                c.close();

            } // c

        } catch (Exception e) {
        }

        return courses.toArray(new String[courses.size()]);
    } // app names



    /**
     * Keeps the current school's courses whose column fieldname contains searchString anywhere.
     * fieldname is pasted into the SQL as a column name, so it must be one of the table's columns,
     * while searchString is bound as a parameter. For example, fieldname "teacher" and
     * searchString "lee" match a teacher "Mr. Leeds", because SQLite LIKE ignores case for ASCII
     * letters. A null searchString throws at isEmpty, which is caught, so the result is an empty
     * array.
     */
    String[] getCourseNames(String searchString, String fieldname) {
        ArrayList<String> courses = new ArrayList<String>();
        try {
            Cursor c;
            // An empty search skips the column filter and gives the same list as AllCourseNames.
            if (searchString.isEmpty()) {
                c = storage.query(TABLE_NAME, null, "id LIKE '" + MySchoolDay.app.currentSchoolProfile.schoolKey + "%'", null, null, null,null);
            } else {
                c = storage.query(TABLE_NAME, null, "id LIKE '" + MySchoolDay.app.currentSchoolProfile.schoolKey + "%' AND " + fieldname + " LIKE ?", new String[]{"%" + searchString + "%"}, null, null,null);
            }
            if (c != null) { // please be != null

                c.moveToFirst();
                while (c.isAfterLast() == false) {
                    Log.d("COURSEINFO", Integer.valueOf(c.getInt(cidbIndex.cidbId.ordinal())).toString() + "::" +
                            c.getString(cidbIndex.cidbName.ordinal()) + "::" +
                            c.getString(cidbIndex.cidbNumber.ordinal()) + "::" +
                            c.getString(cidbIndex.cidbTeacher.ordinal()) + "::" +
                            c.getString(cidbIndex.cidbLocation.ordinal()) + "::" +
                            c.getString(cidbIndex.cidbSummary.ordinal()) + "::" +
                            c.getString(cidbIndex.cidbChannel.ordinal()) + "::" +
                            c.getString(cidbIndex.cidbEmail.ordinal()) + "::" +
                            c.getString(cidbIndex.cidbPhone.ordinal()) + "::" +
                            c.getString(cidbIndex.cidbLink.ordinal()) + "::" +
                            c.getString(cidbIndex.cidbSocial.ordinal())
                    );
                    courses.add(c.getString(cidbIndex.cidbName.ordinal()));

                    c.moveToNext();
                }
                c.close();
            } // c

        } catch (Exception e) {
        }
        return courses.toArray(new String[courses.size()]);
    }

    /**
     * Searches name, number and teacher in that order and returns a flat list for display. Each
     * field contributes a header line and then one entry per matching course. A course that
     * matches in several fields appears under each header, and a header is added even when its
     * field has no matches. For example, searching "art" with one course named "Art" taught by
     * "Hart" gives: name header, the course, number header, teacher header, the course. An empty
     * search matches every course of the school under all three headers.
     */
    String[] getCourseList(String searchString) {
        ArrayList<String> courses = new ArrayList<String>();
        try {
            Cursor c;
            String[] fields = {"name", "number", "teacher"};
            for (int i = 0; i < fields.length; i++) {
                String fieldname = fields[i];
                c = storage.query(TABLE_NAME, null, "id LIKE '" + MySchoolDay.app.currentSchoolProfile.schoolKey + "%' AND " + fieldname + " LIKE ?", new String[]{"%" + searchString + "%"}, null, null,null);
                if (c != null) { // please be != null
                    // The header is localized text followed by the raw column name and a colon,
                    // for example the found-in string, then "teacher:".
                    courses.add(this.context.getString(R.string.str_foundin) + " " + fieldname + ":");
                    c.moveToFirst();
                    while (c.isAfterLast() == false) {
                        // Each entry is four lines: name, number, teacher and location, joined by
                        // newlines.
                        courses.add(c.getString(cidbIndex.cidbName.ordinal()) + "\n" + c.getString(cidbIndex.cidbNumber.ordinal()) + "\n" + c.getString(cidbIndex.cidbTeacher.ordinal()) + "\n" + c.getString(cidbIndex.cidbLocation.ordinal()));
                        c.moveToNext();
                    }
                    c.close();
                } // c
            }
        } catch (Exception e) {
        }
        return courses.toArray(new String[courses.size()]);
    }

    /**
     * Returns an empty string first and then the id of every stored row for all schools, not only
     * the current one; ids include their school-key prefix. If the query throws, the array is
     * empty and has no leading entry.
     */
    public String[] allCourseIds() {
        ArrayList<String> ids = new ArrayList<String>();
        try {
            Cursor c;
            c = storage.query(TABLE_NAME, null, null, null, null, null,null);
            if (c != null) { // please be != null
                ids.add("");
                c.moveToFirst();
                while (c.isAfterLast() == false) {
                    ids.add(c.getString(cidbIndex.cidbId.ordinal()));
                    c.moveToNext();
                }
                c.close();
            } // c
        } catch (Exception e) {
        }
        return ids.toArray(new String[ids.size()]);
    }

    /**
     * Walks the same three fields with the same query as getCourseList and adds an empty string
     * where that method adds a header. So for the same search and an unchanged table, position i
     * here holds the id of the entry at position i there, and "" for a header row.
     */
    String[] getCourseIds(String searchString) {
        ArrayList<String> ids = new ArrayList<String>();
        try {
            Cursor c;
            String[] fields = {"name", "number", "teacher"};
            for (int i = 0; i < fields.length; i++) {
                String fieldname = fields[i];
                c = storage.query(TABLE_NAME, null, "id LIKE '" + MySchoolDay.app.currentSchoolProfile.schoolKey + "%' AND " + fieldname + " LIKE ?", new String[]{"%" + searchString + "%"}, null, null,null);
                if (c != null) { // please be != null
                    ids.add("");
                    c.moveToFirst();
                    while (c.isAfterLast() == false) {
                        ids.add(c.getString(cidbIndex.cidbId.ordinal()));
                        c.moveToNext();
                    }
                    c.close();
                } // c
            }
        } catch (Exception e) {
        }
        return ids.toArray(new String[ids.size()]);
    }

    /**
     * Finds the current school's course whose channel column equals ckey exactly and returns its
     * eleven columns keyed by column name. When several rows match, each one overwrites the
     * previous keys, so the last row returned wins; with no match or a failed query the map is
     * empty.
     */
    HashMap<String, String> infoForChannelKey(String ckey) {
        HashMap<String, String> hm = new HashMap<String, String>();
        try {
            Cursor c = storage.query(TABLE_NAME, null, "id LIKE '" + MySchoolDay.app.currentSchoolProfile.schoolKey + "%' AND channel=?", new String[]{ckey}, null, null,null);
            if (c != null) { // please be != null

                c.moveToFirst();
                while (c.isAfterLast() == false) {
                    // The stored id is text (school key plus number), so it is read as a string.
                    hm.put("id",c.getString(cidbIndex.cidbId.ordinal()));
                    hm.put("name",c.getString(cidbIndex.cidbName.ordinal()));
                    hm.put("number",c.getString(cidbIndex.cidbNumber.ordinal()));
                    hm.put("teacher",c.getString(cidbIndex.cidbTeacher.ordinal()));
                    hm.put("location",c.getString(cidbIndex.cidbLocation.ordinal()));
                    hm.put("summary",c.getString(cidbIndex.cidbSummary.ordinal()));
                    hm.put("channel",c.getString(cidbIndex.cidbChannel.ordinal()));
                    hm.put("email",c.getString(cidbIndex.cidbEmail.ordinal()));
                    hm.put("phone",c.getString(cidbIndex.cidbPhone.ordinal()));
                    hm.put("link",c.getString(cidbIndex.cidbLink.ordinal()));
                    hm.put("social",c.getString(cidbIndex.cidbSocial.ordinal()));
                    c.moveToNext();
                }
                c.close();
            } // c

        } catch (Exception e) {
        }
        return hm;
    }

    /**
     * Matches the full stored id, school prefix included, with no school filter, so an id from
     * allCourseIds works for any school. Since id is the primary key, at most one row matches,
     * which gives either all eleven keys or an empty map.
     */
    HashMap<String, String> infoForCourseId(String id) {
        HashMap<String, String> hm = new HashMap<String, String>();
        try {
            Cursor c;
            c = storage.query(TABLE_NAME, null, "id=?", new String[]{id}, null, null,null);

                if (c != null) { // please be != null
                    c.moveToFirst();
                    while (c.isAfterLast() == false) {
                        hm.put("id",c.getString(cidbIndex.cidbId.ordinal()));
                        hm.put("name",c.getString(cidbIndex.cidbName.ordinal()));
                        hm.put("number",c.getString(cidbIndex.cidbNumber.ordinal()));
                        hm.put("teacher",c.getString(cidbIndex.cidbTeacher.ordinal()));
                        hm.put("location",c.getString(cidbIndex.cidbLocation.ordinal()));
                        hm.put("summary",c.getString(cidbIndex.cidbSummary.ordinal()));
                        hm.put("channel",c.getString(cidbIndex.cidbChannel.ordinal()));
                        hm.put("email",c.getString(cidbIndex.cidbEmail.ordinal()));
                        hm.put("phone",c.getString(cidbIndex.cidbPhone.ordinal()));
                        hm.put("link",c.getString(cidbIndex.cidbLink.ordinal()));
                        hm.put("social",c.getString(cidbIndex.cidbSocial.ordinal()));
                        c.moveToNext();
                    }
                    c.close();
                } // c

        } catch (Exception e) {
        }
        return hm;
    }

    /**
     * Builds a whole HTML page for one course: the page start chosen by dark mode, a small style
     * block, then the entries. A non-empty courseid selects the row by stored id. Otherwise extra
     * is taken as a channel name, the school profile turns it into a channel key, and the row is
     * found by channel. Course values are HTML-escaped before they go into the page.
     */
    public String htmlForCourse(String courseid, String extra) {
        String html;
        if (AppSettings.sharedSettings().isDarkModeOn()) {
            html = PCoreSchoolProfile.htmlBody();
        } else {
            html = PCoreSchoolProfile.htmlBodyLight();
        }
        html += "<style>" +
                ".infoentry { " +
                "xborder-bottom-style: dotted; border-bottom-width: 1px; border-bottom-color: #333333; margin-bottom: 5px; margin-top: 10px; padding-bottom: 5px; font-size: 1.3em; " +
                "}" +
                "</style>";
        HashMap<String, String> hm;
        if (!courseid.isEmpty()) {
            hm = infoForCourseId(courseid);
        } else {
            hm = infoForChannelKey(MySchoolDay.app.currentSchoolProfile.keyForChannelName(extra));
        }
        // A found row fills all eleven keys and a missing one leaves the map empty, so this check
        // separates the two cases and shows the localized no-info message in the second.
        if (hm.size() < 10) {
            html+=MySchoolDay.app.getString(R.string.str_nocourseinfo) ; // no course info
        } else {
            String variable;
            String ctitle="";

            // When the course has a channel, the page shows only that channel's own HTML from the
            // school profile and none of the course fields below. Any exception while finding or
            // rendering the channel is dropped, which leaves only the page start and style.
            variable = String.valueOf(hm.get("channel"));
            if (!variable.isEmpty()) {
                // channel? get that...
                try {
                    // see if we have the channel info!
                    html += MySchoolDay.app.currentSchoolProfile.channels.get(variable).htmlInfoForChannel();
                } catch (Exception e) {
                    // no channel info available
                }
            } else {
                // we have course info?
                variable = String.valueOf(hm.get("name"));
                // Each field below is added only when its stored value is non-empty; stored values
                // are not null, because noNullString turned nulls into empty text before they were
                // stored.
                if (!variable.isEmpty()) {
                    html += "<div class='infoentry'><strong>" + MySchoolDay.app.getString(R.string.str_ci_namenumber) + ": </strong>" + TextUtils.htmlEncode(variable) + "</div>";
                }

                variable = String.valueOf(hm.get("channel"));
                if (!variable.isEmpty()) {
                    html += "<div class='infoentry'><strong>Channel: </strong>" + TextUtils.htmlEncode(variable) + "</div>";
                }

                variable = String.valueOf(hm.get("teacher"));
                if (!variable.isEmpty()) {
                    html += "<div class='infoentry'><strong>" + MySchoolDay.app.getString(R.string.str_ci_teacher) + ": </strong>" + TextUtils.htmlEncode(variable) + "</div>";
                }
                variable = String.valueOf(hm.get("location"));
                if (!variable.isEmpty()) {
                    html += "<div class='infoentry'><strong>" + MySchoolDay.app.getString(R.string.str_ci_location) + ": </strong>" + TextUtils.htmlEncode(variable) + "</div>";
                }

                // The href gets a mailto: prefix unless the value already starts with one in any
                // letter case, while the link text keeps the stored value; for example, a stored
                // "x@y" links to "mailto:x@y".
                variable = String.valueOf(hm.get("email"));
                if (!variable.isEmpty()) {
                    ctitle = variable;
                    if (!variable.toLowerCase().startsWith("mailto:")) {
                        variable = "mailto:" + variable;
                    }
                    html += "<div class='infoentry'><strong>" + MySchoolDay.app.getString(R.string.str_ci_email) + ": </strong><a href='" + TextUtils.htmlEncode(variable) + "'>" + TextUtils.htmlEncode(ctitle) + "</a></div>";
                }
                // Same pattern with tel:, so a stored "1234" links to "tel:1234" and is shown as
                // stored.
                variable = String.valueOf(hm.get("phone"));
                if (!variable.isEmpty()) {
                    ctitle = variable;
                    if (!variable.toLowerCase().startsWith("tel:")) {
                        variable = "tel:" + variable;
                    }
                    html += "<div class='infoentry'><strong>" + MySchoolDay.app.getString(R.string.str_ci_phone) + ": </strong><a href='" + TextUtils.htmlEncode(variable) + "'>" + TextUtils.htmlEncode(ctitle) + "</a></div>";
                }

                // check if we have info for the master channel
                variable = String.valueOf(hm.get("channel"));
                if (!variable.isEmpty()) {
                    JSONObject channelinfo = MySchoolDay.app.currentSchoolProfile.availableChannelsInfo().get(variable);
                    if (channelinfo != null) {
                        // we have info for the channel
                        // twitter, facebook, instagram, blog, link
                        variable = channelinfo.optString("twitter", "");
                        if (!variable.isEmpty()) {
                            ctitle = variable;
                            if (!ctitle.contains("@")) {
                                ctitle = "@" + ctitle;
                            }
                            if (!hasWebScheme(variable)) {
                                variable = "https://twitter.com/" + variable.replace("@", "");
                            }
                            html += "<div class='infoentry'><strong>" + MySchoolDay.app.getString(R.string.str_ci_twitter) + ": </strong><a href='" + TextUtils.htmlEncode(variable) + "'>" + TextUtils.htmlEncode(ctitle) + "</a></div>";
                        }
                        variable = channelinfo.optString("facebook", "");
                        if (!variable.isEmpty()) {
                            ctitle = variable;
                            if (!ctitle.contains("@")) {
                                ctitle = "@" + ctitle;
                            }
                            if (!hasWebScheme(variable)) {
                                variable = "https://facebook.com/" + variable.replace("@", "");
                            }
                            html += "<div class='infoentry'><strong>" + MySchoolDay.app.getString(R.string.str_ci_facebook) + ": </strong><a href='" + TextUtils.htmlEncode(variable) + "'>" + TextUtils.htmlEncode(ctitle) + "</a></div>";
                        }
                        variable = channelinfo.optString("instagram", "");
                        if (!variable.isEmpty()) {
                            ctitle = variable;
                            if (!hasWebScheme(variable)) {
                                variable = "https://instagram.com/" + variable.replace("@", "");
                            }
                            html += "<div class='infoentry'><strong>" + MySchoolDay.app.getString(R.string.str_ci_instagram) + ": </strong><a href='" + TextUtils.htmlEncode(variable) + "'>" + TextUtils.htmlEncode(ctitle) + "</a></div>";
                        }

                        variable = channelinfo.optString("blog", "");
                        if (!variable.isEmpty()) {
                            ctitle = variable;
                            if (!hasWebScheme(variable)) {
                                variable = "https://" + variable;
                            }
                            html += "<div class='infoentry'><strong>" + MySchoolDay.app.getString(R.string.str_ci_blog) + ": </strong><a href='" + TextUtils.htmlEncode(variable) + "'>" + TextUtils.htmlEncode(ctitle) + "</a></div>";
                        }
                        variable = channelinfo.optString("link", "");
                        if (!variable.isEmpty()) {
                            ctitle = variable;
                            if (!hasWebScheme(variable)) {
                                variable = "https://" + variable;
                            }
                            html += "<div class='infoentry'><strong>" + MySchoolDay.app.getString(R.string.str_ci_link) + ": </strong><a href='" + TextUtils.htmlEncode(variable) + "'>" + TextUtils.htmlEncode(ctitle) + "</a></div>";
                        }

                    } else {
                        // we have course info but no channel info.
                        variable = String.valueOf(hm.get("link"));
                        if (!variable.isEmpty()) {
                            ctitle = variable;
                            if (!hasWebScheme(variable)) {
                                variable = "https://" + variable;
                            }
                            html += "<div class='infoentry'><strong>" + MySchoolDay.app.getString(R.string.str_ci_website) + ": </strong><a href='" + TextUtils.htmlEncode(variable) + "'>" + TextUtils.htmlEncode(ctitle) + "</a></div>";
                        }
                        variable = String.valueOf(hm.get("social"));
                        if (!variable.isEmpty()) {
                            html += "<div class='infoentry'><strong>" + MySchoolDay.app.getString(R.string.str_ci_social) + ": </strong>" + TextUtils.htmlEncode(variable) + "</div>";
                        }
                    }
                } else {
                    variable = String.valueOf(hm.get("link"));
                    if (!variable.isEmpty()) {
                        ctitle = variable;
                        if (!hasWebScheme(variable)) {
                            variable = "https://" + variable;
                        }
                        html += "<div class='infoentry'><strong>" + MySchoolDay.app.getString(R.string.str_ci_website) + ": </strong><a href='" + TextUtils.htmlEncode(variable) + "'>" + TextUtils.htmlEncode(ctitle) + "</a></div>";
                    }
                    // The social value is shown as escaped text, not as a link.
                    variable = String.valueOf(hm.get("social"));
                    if (!variable.isEmpty()) {
                        html += "<div class='infoentry'><strong>" + MySchoolDay.app.getString(R.string.str_ci_social) + ": </strong>" + TextUtils.htmlEncode(variable) + "</div>";
                    }
                }

                // htmlEncode escapes markup but leaves newlines unchanged, so line breaks in the
                // summary do not show as breaks in the rendered page.
                variable = String.valueOf(hm.get("summary"));
                if (!variable.isEmpty()) {
                    html += "<div class='infoentry'><strong>Notes: </strong><br />" + TextUtils.htmlEncode(variable) + "</div>";
                }
            }

        } // hm.size()

        // Pads the end of the page after the last entry.
        html += "<br /><br /><br />";

        return html;

    }

    /**
     * Starts a background refresh of all active schools and returns at once. Rows are written as
     * they arrive, so reads made in the meantime may see old or partly updated data. AsyncTask
     * must be executed from the main thread, which is why the start goes through runOnUiThread.
     */
    void LoadUpdates() {

        MySchoolDay.app.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                new UpdateCourseInfo(context).execute();
            }

        });

    }

    /**
     * Background task that downloads course data for each school and inserts or overwrites it in
     * the table; it takes no arguments from execute and produces no result.
     */
    class UpdateCourseInfo extends AsyncTask<String, String, String> {

        JSONParser jParser = new JSONParser();

        Context context;
        /**
         * Text added after each school key in the request's app parameter; LoadUpdates uses the
         * one-argument constructor, so it stays empty there.
         */
        String extension = "";

        public UpdateCourseInfo(Context context) {
            this.context = context;
            extension = "";
        }

        public UpdateCourseInfo(Context context, String extension) {
            this.context = context;
            this.extension = extension;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... args) {

            // Schools are handled one at a time. A null response skips that school, and a failure
            // while parsing its reply is swallowed without affecting the other schools.
            for (String app : MySchoolDay.app.activeSchools()) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("app", app + extension);
                Log.d("CourseInfo", "makign profile request...");
                // getting JSON Object
                JSONObject json = jParser.makeHttpRequest(PCoreSchoolProfile.apiUrl + "/courseinfo/", "GET", params);
                if (json == null) {
                    // no data
                } else {
                    try {
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                        SharedPreferences.Editor editor = prefs.edit();

                        int count = json.length();

                        // The reply is an object whose keys are course numbers as text and whose
                        // values are arrays of eleven strings in cidbIndex order. json.names() is
                        // null for an empty object, which throws below and is caught by the outer
                        // try, so that school adds nothing.
                        JSONArray ja = json.names();
                        ArrayList courses = new ArrayList();
                        for (int y = 0; y < ja.length(); y++) {
                            try {
                                // getInt parses a numeric key such as "12" into 12; a key that is
                                // not a number is logged and left out.
                                courses.add(ja.getInt(y));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Sorting as integers writes the rows in numeric order; for example, keys
                        // "10", "2" and "7" are stored as 2, 7, 10.
                        Collections.sort(courses);

                        for (int i = 0; i < courses.size(); i++) {
                            try {
                                JSONArray courseinfo = json.getJSONArray(((Integer) courses.get(i)).toString());
                                Log.d("COURSEINFO-REMOTE", courseinfo.getString(cidbIndex.cidbId.ordinal()) + "::" +
                                        courseinfo.getString(cidbIndex.cidbName.ordinal()) + "::" +
                                        courseinfo.getString(cidbIndex.cidbNumber.ordinal()) + "::" +
                                        courseinfo.getString(cidbIndex.cidbTeacher.ordinal()) + "::" +
                                        courseinfo.getString(cidbIndex.cidbLocation.ordinal()) + "::" +
                                        courseinfo.getString(cidbIndex.cidbSummary.ordinal()) + "::" +
                                        courseinfo.getString(cidbIndex.cidbChannel.ordinal()) + "::" +
                                        courseinfo.getString(cidbIndex.cidbEmail.ordinal()) + "::" +
                                        courseinfo.getString(cidbIndex.cidbPhone.ordinal()) + "::" +
                                        courseinfo.getString(cidbIndex.cidbLink.ordinal()) + "::" +
                                        courseinfo.getString(cidbIndex.cidbSocial.ordinal())
                                );

                                ContentValues cv = new ContentValues();
                                // The stored id is the school key plus the array's id entry, so
                                // school "abc" with id "42" gives "abc42", which the read methods
                                // match by prefix. getString throws if an array has fewer than
                                // eleven entries, so such a course is logged and skipped.
                                cv.put("id", app + noNullString(courseinfo.getString(cidbIndex.cidbId.ordinal())));
                                cv.put("name", noNullString(courseinfo.getString(cidbIndex.cidbName.ordinal())));
                                cv.put("number", noNullString(courseinfo.getString(cidbIndex.cidbNumber.ordinal())));
                                cv.put("teacher", noNullString(courseinfo.getString(cidbIndex.cidbTeacher.ordinal())));
                                cv.put("location", noNullString(courseinfo.getString(cidbIndex.cidbLocation.ordinal())));
                                cv.put("summary", noNullString(courseinfo.getString(cidbIndex.cidbSummary.ordinal())));
                                cv.put("channel", noNullString(courseinfo.getString(cidbIndex.cidbChannel.ordinal())));
                                cv.put("email", noNullString(courseinfo.getString(cidbIndex.cidbEmail.ordinal())));
                                cv.put("phone", noNullString(courseinfo.getString(cidbIndex.cidbPhone.ordinal())));
                                cv.put("link", noNullString(courseinfo.getString(cidbIndex.cidbLink.ordinal())));
                                cv.put("social", noNullString(courseinfo.getString(cidbIndex.cidbSocial.ordinal())));
                                // Running the update again refreshes existing courses without
                                // making duplicates; courses missing from a later reply stay in
                                // the table.
                                storeCourseInfo(cv);


                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } // count of courses

                    } catch (Exception e) {
                    }
                }
            } // appNames

            // No result is produced; onPostExecute does nothing with it.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
        }

    }

    /**
     * replace runs SQLite INSERT OR REPLACE keyed on the id primary key and reports a failed write
     * by returning -1 instead of throwing; this is called from the background task's thread.
     */
    void storeCourseInfo(ContentValues cv) {
        storage.replace(TABLE_NAME, null, cv);
        Log.d("COURSEINFO-STORE", cv.toString());
    }

    /**
     * Keeps the NOT NULL columns satisfied when a value is null, and stores a JSON null (which
     * JSONArray.getString gives as the text "null") as empty.
     */
    String noNullString(String s) {
        return s == null || s.equals("null") ? "" : s;
    }

    private static boolean hasWebScheme(String s) {
        String lower = s.toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    /**
     * Ordinals serve as column indexes in cursors, which follow table column order, and as
     * positions in each server array, so the entries must keep this order and match both.
     */
    private enum cidbIndex {
        cidbId, // 0
        cidbName, // 1
        cidbNumber, // 2
        cidbTeacher, // 3
        cidbLocation, // 4 - classroom
        cidbSummary, // 5
        cidbChannel, // 6
        cidbEmail, // 7
        cidbPhone, // 8
        cidbLink, // 9 - website
        cidbSocial // 10
    }
}
