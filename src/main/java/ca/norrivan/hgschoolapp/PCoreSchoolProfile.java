/*
 * Holds one school's settings, read from the default SharedPreferences, where each value is stored
 * under the school key in lower case, an underscore and an info key. LoadInfo parses those cached
 * strings into the public fields and the private JSON state, then rebuilds channels and resources.
 * LoadUpdates starts a background task that fetches the values changed since the stored
 * "infoupdated" stamp, writes them to the same preferences and, back on the main thread, runs
 * LoadInfo again. The other methods answer from the loaded state: header colours, channel names
 * and subscriptions, banners for a day, the watermark image, and static HTML fragments.
 */
package ca.norrivan.hgschoolapp;

import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One school: its info (names, colours, texts, menus, links, timetable, channels, banners) as
 * cached in the default preferences under "<key lower>_<infokey>". LoadInfo() reads that cache,
 * LoadUpdates() refreshes it from the server's schoolinfo_v11 feed.
 */
public class PCoreSchoolProfile {

    /**
     * Base address for the info request; UpdateSchoolInfo appends "/schoolinfo_v11/". Being static
     * and public, one value serves every profile and can be replaced from outside.
     */
    public static String apiUrl = "https://api.agenda-service.example";

    /**
     * Prefix of every cached value for this school. info() and the update task lower-case it, but
     * listedName and subscribedChannels compare it as given, so case matters there.
     */
    public String schoolKey;
    public String schoolname = "";
    /**
     * Holds only until LoadInfo runs; LoadInfo falls back to the same app colour when "appcolor"
     * is empty.
     */
    public int appColor = Color.parseColor(MySchoolDay.MYSCHOOLDAY_COLOR_HTML);
    public String theme = "";
    public boolean headerTextWhite;
    public String website = "";
    public String absencesEmail = "";
    public String about = "";
    public String contactsHtml = "";
    public String userAgreement = "";
    public String modulesJSON = "";
    public String languageconfigJSON = "";
    public String twitter = "";
    public String instagram = "";
    public String facebook = "";
    /**
     * True only when the cached "channeldetails" value is exactly "1"; a missing value gives ""
     * and so false.
     */
    public boolean detailsInChannelList;

    public ArrayList<Map<String, String>> sidebarMenu = new ArrayList<Map<String, String>>();
    public ArrayList<String[]> moreLinks = new ArrayList<String[]>();
    public ArrayList<String[]> docLinks = new ArrayList<String[]>();
    public ArrayList<String> quickLinksTitleList = new ArrayList<String>();
    public ArrayList<String> quickLinksUrlList = new ArrayList<String>();
    public ArrayList<MSDLink> documentResources = new ArrayList<MSDLink>();
    public ArrayList<MSDLink> linkResources = new ArrayList<MSDLink>();
    public HashMap<String, String> eventLists = new HashMap<String, String>();

    public String timetableJSON = "";
    public String semesterName = "";
    public ArrayList<String> scheduleNames = new ArrayList<String>();
    public boolean timetableXCDays;
    public ArrayList<String> timetableXCDayList = new ArrayList<String>();

    /**
     * A ChannelMap, so get() on a key the school does not list never returns null; nameOfChannel
     * and availableChannels depend on that.
     */
    public HashMap<String, MSDChannel> channels = new ChannelMap();

    private String headerTextColorString = "";
    private String watermark = "";
    /**
     * Parsed form of timetableJSON; an empty object when that string is missing or is not a JSON
     * object, so the opt lookups in LoadInfo fall back to their defaults.
     */
    private JSONObject timetable = new JSONObject();
    private ArrayList<String> semesterStartList = new ArrayList<String>();
    private JSONArray banners = new JSONArray();
    /**
     * Raw JSON of each channel, keyed like channels and rebuilt together with it in
     * refreshAvailableChannels.
     */
    private HashMap<String, JSONObject> channelInfo = new HashMap<String, JSONObject>();
    /**
     * Keeps a second LoadUpdates from starting another task while one is running; onPostExecute
     * clears it whatever the result.
     */
    private boolean loadingUpdates = false;

    /**
     * A channel key that the school does not list (e.g. in a feed item) gives a channel named by
     * its key instead of null.
     */
    static class ChannelMap extends HashMap<String, MSDChannel> {
        @Override
        public MSDChannel get(Object key) {
            MSDChannel channel = super.get(key);
            // The fallback is built anew on each call and never stored, so keySet and containsKey
            // still hold only the school's own channels.
            return (channel != null) ? channel : new MSDChannel(String.valueOf(key), null);
        }
    }

    public PCoreSchoolProfile(String key) {
        schoolKey = key;
    }

    /**
     * Every cached value is read through here. A missing key yields "", which callers treat as
     * unset and which the list readers fail to parse as JSON, leaving those lists empty.
     */
    private String info(String infokey) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MySchoolDay.appContext);
        return prefs.getString(schoolKey.toLowerCase() + "_" + infokey, "");
    }

    /**
     * The school's name in the school list (region -> district -> name -> key), as the pickers
     * read it, so a school added before its info arrives has its name; the key when not listed.
     */
    private String listedName() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MySchoolDay.appContext);
        try {
            // A stored "school_list" takes precedence over the bundled school_list.json. Three
            // levels of objects are walked (regions, districts, then name-to-key pairs), and the
            // first name whose key equals schoolKey exactly is returned. A parse error at any
            // level ends the search, and the key itself is returned.
            JSONObject regions = new JSONObject(prefs.getString("school_list", HGACoreUtils.loadTextFile("school_list.json")));
            for (Iterator<String> r = regions.keys(); r.hasNext(); ) {
                JSONObject districts = regions.getJSONObject(r.next());
                for (Iterator<String> d = districts.keys(); d.hasNext(); ) {
                    JSONObject schools = districts.getJSONObject(d.next());
                    for (Iterator<String> n = schools.keys(); n.hasNext(); ) {
                        String name = n.next();
                        if (schools.getString(name).equals(schoolKey)) {
                            return name;
                        }
                    }
                }
            }
        } catch (JSONException e) {
        }
        return schoolKey;
    }

    /**
     * Reads the cached info only; no network. Runs before MySchoolDay.currentSchoolProfile is set.
     */
    public void LoadInfo() {
        schoolname = info("display_name");
        if (schoolname.isEmpty()) {
            schoolname = listedName();
        }
        String color = info("appcolor");
        // An empty "appcolor" falls back to the app colour.
        appColor = Color.parseColor(color.isEmpty() ? MySchoolDay.MYSCHOOLDAY_COLOR_HTML : color);
        theme = info("theme");
        headerTextWhite = info("headertextwhite").equals("1");
        headerTextColorString = info("headertextcolor");
        website = info("website");
        absencesEmail = info("absences");
        about = info("about");
        contactsHtml = info("contacts");
        userAgreement = info("useragreement");
        modulesJSON = info("modules");
        languageconfigJSON = info("languageconfig");
        twitter = info("twitter");
        instagram = info("instagram");
        facebook = info("facebook");
        detailsInChannelList = info("channeldetails").equals("1");
        watermark = info("watermark");

        // all seven days are present, "" when the school has no list for that day
        HashMap<String, String> lists = new HashMap<String, String>();
        for (String day : new String[] {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"}) {
            lists.put("eventlist_" + day, info("eventlist_" + day));
        }
        // Each collection is built in a local and then assigned whole, as are the lists below. A
        // reference taken before a reload therefore keeps its old contents.
        eventLists = lists;

        ArrayList<Map<String, String>> menu = new ArrayList<Map<String, String>>();
        try {
            // Each item becomes a map that always holds "title" and "action" ("" when absent) and
            // holds "icon" only when the item has one. Input that is not an array, or an item that
            // is not an object, throws and stops the loop; entries read before that point are
            // kept.
            JSONArray items = new JSONArray(info("sidebar"));
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                HashMap<String, String> entry = new HashMap<String, String>();
                entry.put("title", item.optString("title", ""));
                entry.put("action", item.optString("action", ""));
                if (item.has("icon")) {
                    entry.put("icon", item.optString("icon"));
                }
                menu.add(entry);
            }
        } catch (JSONException e) {
        }
        sidebarMenu = menu;

        moreLinks = linkPairs("morelinks");
        docLinks = linkPairs("documents");

        timetableJSON = info("timetable");
        try {
            timetable = new JSONObject(timetableJSON);
        } catch (JSONException e) {
            timetable = new JSONObject();
        }
        ArrayList<String> starts = new ArrayList<String>();
        JSONObject semesters = timetable.optJSONObject("semesters");
        // Semesters are read as semester1, semester2 and so on, stopping at the first missing
        // number. For example, with semester1 and semester3 present but no semester2, only
        // semester1's start is kept. A semester without "start" adds "".
        for (int n = 1; semesters != null && semesters.optJSONObject("semester" + n) != null; n++) {
            starts.add(semesters.optJSONObject("semester" + n).optString("start", ""));
        }
        // a school without semesters has one, in force from the start
        if (starts.isEmpty()) {
            starts.add("1970-01-01");
        }
        semesterStartList = starts;
        semesterName = timetable.optString("semestername", "Semester");
        // Defaults keep both values usable: the label "Semester", and a single "Regular" schedule
        // when "schedules" is absent or empty.
        scheduleNames = stringList(timetable.optJSONArray("schedules"));
        if (scheduleNames.isEmpty()) {
            scheduleNames.add("Regular");
        }
        timetableXCDayList = stringList(timetable.optJSONArray("xcdays"));
        // The flag is derived rather than stored: it is true exactly when "xcdays" has at least
        // one entry.
        timetableXCDays = !timetableXCDayList.isEmpty();

        try {
            // Banners are kept as raw JSON and filtered by date only when bannersForDate asks.
            banners = new JSONArray(info("banners"));
        } catch (JSONException e) {
            banners = new JSONArray();
        }

        // Both read from the same cache, so the LoadInfo that follows an update refreshes channels
        // and resources as well.
        refreshAvailableChannels();
        loadResources();
    }

    /** A JSON array of [title, url] pairs from the info, as String[2] items. */
    private ArrayList<String[]> linkPairs(String infokey) {
        ArrayList<String[]> list = new ArrayList<String[]>();
        try {
            JSONArray pairs = new JSONArray(info(infokey));
            for (int i = 0; i < pairs.length(); i++) {
                // Each element must be an array of at least two values. For example,
                // [["Library","lib.html"]] gives {"Library","lib.html"}. A shorter element or a
                // non-array element throws and ends the list there, keeping the pairs read before
                // it.
                list.add(new String[] {pairs.getJSONArray(i).getString(0), pairs.getJSONArray(i).getString(1)});
            }
        } catch (JSONException e) {
        }
        return list;
    }

    private ArrayList<String> stringList(JSONArray array) {
        ArrayList<String> list = new ArrayList<String>();
        // A null array, for example an absent timetable key, gives an empty list.
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    /**
     * Fetches the info that changed since the last fetch, caches it, then reloads the profile and
     * refreshes the screens that show it.
     */
    public void LoadUpdates() {
        // Only one fetch per profile at a time; a call made while one is running is simply
        // dropped.
        if (loadingUpdates) {
            return;
        }
        loadingUpdates = true;
        new UpdateSchoolInfo().execute();
    }

    class UpdateSchoolInfo extends AsyncTask<String, String, String> {

        JSONParser jParser = new JSONParser();

        @Override
        protected String doInBackground(String... args) {

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MySchoolDay.appContext);
            SharedPreferences.Editor editor = prefs.edit();
            String prefix = schoolKey.toLowerCase() + "_";

            // When no fetch has completed, "" is sent as "since".
            String lastUpdated = prefs.getString(prefix + "infoupdated", "");

            HashMap<String, String> parms = new HashMap<String, String>();
            parms.put("app", schoolKey);
            parms.put("since", lastUpdated);

            JSONObject json = jParser.makeHttpRequest(apiUrl + "/schoolinfo_v11/", "GET", parms);

            // names() is null when nothing changed
            if (json == null || json.names() == null) {
                // Returning null makes onPostExecute skip the reload, and leaves the stored stamp
                // as it was.
                return null;
            }
            try {
                JSONArray keys = json.names();
                for (int i = 0; i < keys.length(); i++) {
                    String key = keys.getString(i);
                    // Each top-level name is an info key. Its object's "value" is stored under
                    // this school's prefix, and its "updated" stamp is tracked. An entry that is
                    // not an object throws and ends the loop, but the entries before it are still
                    // committed below.
                    JSONObject setting = json.getJSONObject(key);
                    String updated = setting.optString("updated", "");

                    editor.putString(prefix + key, setting.optString("value", ""));

                    // remember the newest update stamp
                    if (updated.compareToIgnoreCase(lastUpdated) > 0) {
                        lastUpdated = updated;
                    }
                }
            } catch (JSONException jex) {
            }

            Log.d("⭕️⭕️ last schoolinfo update ", schoolKey + " " + lastUpdated);
            // Written together with the values and committed before returning, so the LoadInfo in
            // onPostExecute reads the new values, and the next request asks only for later
            // changes.
            editor.putString(prefix + "infoupdated", lastUpdated);
            editor.commit();

            return lastUpdated;
        }

        @Override
        protected void onPostExecute(String result) {
            // Cleared before the null check, so that a failed or empty fetch still lets the next
            // LoadUpdates run.
            loadingUpdates = false;
            if (result == null) {
                return;
            }
            // Runs on the main thread, so the fields are replaced there before any screen is
            // rebuilt.
            LoadInfo();

            // the same steps as MySchoolDay.switchActiveSchool, without moving the date
            if (MySchoolDay.app != null && MySchoolDay.app.currentSchoolProfile == PCoreSchoolProfile.this) {
                // Only the profile on screen triggers this: the student profile is recreated, the
                // modules are reloaded and the default tab is selected before the calendar is set
                // up again. A profile that is not current only reloads its own fields.
                MySchoolDay.app.currentStudentProfile = new StudentProfile(MySchoolDay.app.currentStudent);
                MySchoolDay.app.reloadModules();
                MySchoolDay.app.tabBar.getTabAt(MySchoolDay.app.defaultTabId).select();
                PCoreFlexCalendar.sharedCalendar().setupCalendar();
                if (MySchoolDay.calendarModule != null) {
                    MySchoolDay.calendarModule.refreshLogo();
                    MySchoolDay.calendarModule.refresh();
                }
                // The sidebar is rebuilt only once its fragment has a view.
                if (MySchoolDay.app.moduleSidebar != null && MySchoolDay.app.moduleSidebar.getView() != null) {
                    MySchoolDay.app.moduleSidebar.rebuildSidebar();
                }
            }
        }
    }

    public void DailyUpdate() {
        // Reads the channels again from the cache only; nothing is fetched.
        refreshAvailableChannels();
    }

    /** A cached watermark is fetched again once it is a week old. */
    public void WeeklyUpdate() {
        // With no watermark named, the File points at the files directory itself, which exists, so
        // the isEmpty check is what skips that case. Otherwise the file is fetched again when its
        // last change is more than seven days before now.
        File file = new File(MySchoolDay.appContext.getFilesDir(), watermark);
        if (!watermark.isEmpty() && file.exists()
                && file.lastModified() < System.currentTimeMillis() - 7 * DateUtils.DAY_IN_MILLIS) {
            new DownloadWatermarkFromURL(null, watermark, MySchoolDay.appContext).execute();
        }
    }

    /** Rebuilds channels and their info from the cached "channels" info. */
    public void refreshAvailableChannels() {
        HashMap<String, JSONObject> infos = new HashMap<String, JSONObject>();
        HashMap<String, MSDChannel> chs = new ChannelMap();
        try {
            // Each key maps to that channel's object. A missing value leaves both maps empty. An
            // entry that is not an object throws and ends the loop, keeping the channels read
            // before it.
            JSONObject all = new JSONObject(info("channels"));
            Iterator<String> keys = all.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONObject cinfo = all.getJSONObject(key);
                infos.put(key, cinfo);
                chs.put(key, new MSDChannel(key, cinfo));
            }
        } catch (JSONException e) {
        }
        // Both maps are replaced together, so channels and channelInfo always come from the same
        // cached string.
        channelInfo = infos;
        channels = chs;
    }

    public void loadResources() {
        ArrayList<String> titles = new ArrayList<String>();
        ArrayList<String> urls = new ArrayList<String>();
        // Titles and urls are split into parallel lists, so the same index in each belongs to one
        // link.
        for (String[] link : linkPairs("quicklinks")) {
            titles.add(link[0]);
            urls.add(link[1]);
        }
        quickLinksTitleList = titles;
        quickLinksUrlList = urls;

        // the school's resources have the same form as a channel's, so MSDChannel parses them
        try {
            // The cached string is wrapped as the only "resources" field of a new object, which
            // MSDChannel parses. If that throws, the previous lists stay.
            MSDChannel resources = new MSDChannel(schoolKey, new JSONObject().put("resources", info("resources")));
            documentResources = resources.documents;
            linkResources = resources.links;
        } catch (JSONException e) {
        }
    }

    public boolean customHeaderText() {
        // A custom header colour counts as set whenever "headertextcolor" is non-empty.
        return !headerTextColorString.isEmpty();
    }

    public int headerTextColor() {
        return customHeaderText() ? Color.parseColor(headerTextColorString) : Color.WHITE;
    }

    /**
     * Header text colour: black on a light school colour, the custom colour when set and the
     * school colour is not dark, otherwise white (as AppSettings.headerButtonColor, without theme).
     */
    public int headerForeground() {
        // The light test comes first, so a light school colour gives black even when a custom
        // colour is set. The custom colour applies only to a colour that is neither light nor
        // dark; a dark colour gives white.
        if (PCoreFlexCalendar.isLightColor(appColor)) {
            return Color.BLACK;
        } else if (customHeaderText() && !PCoreFlexCalendar.isDarkColor(appColor)) {
            return headerTextColor();
        }
        return Color.WHITE;
    }

    /** The whole timetable (docs/data-formats.md, section 2); an empty object when the school has none. */
    public JSONObject timetableForDate(Date date) {
        return timetable;
    }

    /** Start dates (yyyy-MM-dd) of semester1, semester2, ...; at least one. */
    public ArrayList<String> semesterStarts() {
        return semesterStartList;
    }

    public ArrayList<String> availableChannels() {
        ArrayList<String> keys = new ArrayList<String>();
        for (String key : channels.keySet()) {
            // Hidden channels are left out, and the rest are sorted by key;
            // channelKeysSortedByName sorts them again by display name.
            if (!channels.get(key).isHidden) {
                keys.add(key);
            }
        }
        Collections.sort(keys);
        return keys;
    }

    public Map<String, JSONObject> availableChannelsInfo() {
        // The live map itself, which also includes hidden channels.
        return channelInfo;
    }

    public ArrayList<String> channelKeysSortedByName() {
        return sortedByName(availableChannels());
    }

    /**
     * This school's channel keys, without the "<school>." prefix they carry in the "Channels"
     * pref. Bare legacy entries belong to the current school (as in MySchoolDay.subscribedChannels).
     */
    public ArrayList<String> subscribedChannels() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(MySchoolDay.appContext);
        ArrayList<String> chs = new ArrayList<String>();
        // Example for school "SCH" while it is current: "[SCH.band, choir, OTHER.x]" loses its
        // brackets, is split on commas and trimmed, and gives "band" from the prefix and "choir"
        // as a bare entry, while "OTHER.x" is skipped. The default "[]" gives a single "", which
        // the length check drops. Duplicates are dropped, and the result is sorted by key.
        String chlist = sharedPref.getString("Channels", "[]");
        String[] channelNames = chlist.substring(1, chlist.length() - 1).split(",");
        for (String name : channelNames) {
            String s = name.trim();
            String ch = "";
            if (s.startsWith(schoolKey + ".")) {
                ch = s.substring(schoolKey.length() + 1);
            } else if (!s.contains(".") && MySchoolDay.app.currentSchoolProfile == this) {
                ch = s;
            }
            if (ch.length() > 0 && !chs.contains(ch)) {
                chs.add(ch);
            }
        }
        Collections.sort(chs);
        return chs;
    }

    public ArrayList<String> subscribedChannelsSortedByName() {
        return sortedByName(subscribedChannels());
    }

    private ArrayList<String> sortedByName(ArrayList<String> keys) {
        // Sorts the given list in place by display name, ignoring case, and returns that same
        // list.
        Collections.sort(keys, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return nameOfChannel(a).compareToIgnoreCase(nameOfChannel(b));
            }
        });
        return keys;
    }

    public ArrayList<String> subscribeToChannel(String channel) {
        // The app records the change; the list is then read again from the "Channels" pref so the
        // result reflects it.
        MySchoolDay.app.subscribeToChannel(schoolKey, channel);
        return subscribedChannels();
    }

    public ArrayList<String> unsubscribeFromChannel(String channel) {
        MySchoolDay.app.unsubscribeFromChannel(schoolKey, channel);
        return subscribedChannels();
    }

    public String nameOfChannel(String key) {
        // Unknown keys get ChannelMap's fallback, so this never dereferences null.
        return channels.get(key).name;
    }

    public String keyForChannelName(String name) {
        // Returns the first match in HashMap order, so when two channels share a name either key
        // may come back. With no match, the name itself is returned.
        for (String key : channels.keySet()) {
            if (channels.get(key).name.equals(name)) {
                return key;
            }
        }
        return name;
    }

    /**
     * Shows the school's watermark file (named by the "watermark" info) from the files dir,
     * downloading it when missing; the app logo while there is none.
     */
    public void setWatermark(ImageView view) {
        // As in WeeklyUpdate, an empty name points at the files directory, so the isEmpty check
        // keeps it from being decoded as an image.
        File file = new File(MySchoolDay.appContext.getFilesDir(), watermark);
        if (!watermark.isEmpty() && file.exists()) {
            view.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            view.setImageResource(R.drawable.logoprimary);
            // A download is started only when a name is set but its file is missing; with no name
            // the logo stays.
            if (!watermark.isEmpty()) {
                new DownloadWatermarkFromURL(view, watermark, MySchoolDay.appContext).execute();
            }
        }
    }

    /** The banners whose start..end (inclusive) holds the date. */
    public ArrayList<MSDMessageBannerInfo> bannersForDate(Calendar date) {
        ArrayList<MSDMessageBannerInfo> list = new ArrayList<MSDMessageBannerInfo>();
        // Formatted as yyyy-MM-dd in the US locale, so digits are ASCII and comparing strings
        // matches date order. A banner is kept when start <= day <= end. A missing "start" is "",
        // which passes, but a missing "end" is also "", which fails for every day, so such a
        // banner never shows.
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date.getTime());
        for (int i = 0; i < banners.length(); i++) {
            JSONObject banner = banners.optJSONObject(i);
            if (banner != null && banner.optString("start").compareTo(day) <= 0 && banner.optString("end").compareTo(day) >= 0) {
                MSDMessageBannerInfo info = new MSDMessageBannerInfo();
                info.title = banner.optString("title", "");
                info.body = banner.optString("body", "");
                info.icon = banner.optString("icon", "none");
                // The colour is set only when the banner gives one; otherwise MSDMessageBannerInfo
                // keeps its own default.
                if (!banner.optString("color", "").isEmpty()) {
                    info.color = Color.parseColor(banner.optString("color"));
                }
                list.add(info);
            }
        }
        return list;
    }

    /** The first banner for the date, or an empty one (empty title hides the banner). */
    public MSDMessageBannerInfo bannerForDate(Calendar date) {
        ArrayList<MSDMessageBannerInfo> list = bannersForDate(date);
        // The first match in the banners array's order.
        return list.isEmpty() ? new MSDMessageBannerInfo() : list.get(0);
    }

    public static String htmlBody() {
        // Page opening in the dark-mode palette; htmlBodyLight is the same with the light one.
        return htmlOpening(MySchoolDay.DARKMODE_FOREGROUND_HTML, MySchoolDay.DARKMODE_BACKGROUND,
                MySchoolDay.DARKMODE_DETAILTEXT_HTML, MySchoolDay.DARKMODE_EVENTTEXT_HTML);
    }

    public static String htmlBodyLight() {
        return htmlOpening(MySchoolDay.LIGHTMODE_FOREGROUND_HTML, MySchoolDay.LIGHTMODE_BACKGROUND,
                MySchoolDay.LIGHTMODE_DETAILTEXT_HTML, MySchoolDay.LIGHTMODE_EVENTTEXT_HTML);
    }

    /** Page opening up to and including <body>; callers append content and "</body></html>". */
    private static String htmlOpening(String foreground, int background, String detail, String eventText) {
        // The background int is masked to its low 24 bits, which drops the alpha; for example
        // 0xFF202020 becomes "#202020".
        return "<html><head><meta name='viewport' content='width=device-width, initial-scale=1'><style>"
                + "body { margin: 8px; font-family: sans-serif; font-size: 15px; word-wrap: break-word; color: " + foreground
                + "; background-color: " + String.format("#%06X", 0xFFFFFF & background) + "; }"
                + "a { color: " + detail + "; }"
                + "table, td { color: " + eventText + "; }"
                + ".highlight { color: " + detail + "; }"
                + ".infoentry { margin-top: 10px; margin-bottom: 5px; padding-bottom: 5px; }"
                + ".msdicon { width: 1em; margin-right: 0.2em; vertical-align: middle; }"
                + ".msdlink { margin: 5px; margin-bottom: 10px; }"
                + ".detailicon { width: 1.2em; text-align: right; vertical-align: top; }"
                + ".hgbutton { margin: 10px 0; padding: 6px; border-radius: 8px; text-align: center; color: #ffffff; background-color: "
                + MySchoolDay.MYSCHOOLDAY_COLOR_HTML + "; }"
                + ".feedblock, .notifblock { clear: both; overflow: hidden; padding: 8px 0; border-bottom: 1px solid #888888; }"
                + ".feedblock_gray { color: #888888; }"
                + ".fbimg, .nbimg { float: left; width: 2.5em; height: 2.5em; margin-right: 8px; border-radius: 50%; }"
                + ".fbtitle { font-weight: bold; }"
                + ".fbbody, .nbb { margin-top: 4px; }"
                + ".fbmedia img { max-width: 100%; margin-top: 4px; }"
                + ".fbfooter { font-size: 0.8em; color: #888888; }"
                + ".twitlink { float: right; }"
                + ".sociallink { display: inline-block; margin: 0 0.5em; }"
                + ".socialfeed { width: 100%; }"
                + "</style></head><body>";
    }

    /**
     * One feed item: image, title, subtitle, body, media and two footers. Values are inserted
     * raw; callers encode what needs it.
     */
    public static String htmlFeedBlock(String cssClass, String imageUrl, String title, String subtitle,
                                       String bodyHtml, String mediaHtml, String footer1, String footer2) {
        // The image is left out when imageUrl is empty; every other part is always emitted, even
        // when empty.
        return "<div class='" + cssClass + "'>"
                + (imageUrl.isEmpty() ? "" : "<img src='" + imageUrl + "' class='fbimg' />")
                + "<div class='fbtitle'>" + title + "</div>"
                + "<span class='highlight'>" + subtitle + "</span>"
                + "<div class='fbbody'>" + bodyHtml + "</div>"
                + "<div class='fbmedia'>" + mediaHtml + "</div>"
                + "<div class='fbfooter'>" + footer1 + "</div>"
                + "<div class='fbfooter'>" + footer2 + "</div>"
                + "</div>";
    }
}
