/*
 * Fetches a school's weather record from the app's API on a background thread, turns it into one
 * HTML page and loads that page into a WebView. doInBackground requests the "weather" info key for
 * the current school profile, unwraps the nested JSON and builds the markup into the html field:
 * current conditions, then daily and hourly forecast lists (each rendered by formatDarkSkyData),
 * then alerts and attribution. onPostExecute reads that same field afterwards and hands it to the
 * WebView. Dark mode is checked at several points to switch icon folders and colours.
 */
package ca.norrivan.hgschoolapp;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The String arguments passed to execute are never read, and the task's String result is always
 * null; the page travels through the html field instead.
 */
class LoadWeather extends AsyncTask<String, String, String> {

    JSONParser jParser = new JSONParser();

    /**
     * Stored by the constructor but not read anywhere in this class.
     */
    Context context;

    /**
     * Written only by doInBackground and read by onPostExecute, which AsyncTask runs after
     * doInBackground returns, so the page is complete (or left partial by an exception) before it
     * is displayed.
     */
    String html;

    WebView webView;

    /**
     * Used only to post the page load; it must be non-null whenever webView is non-null.
     */
    Activity theActivity;

    public LoadWeather(Context c, WebView w, Activity a) {
        context = c;
        webView = w;
        theActivity = a;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Each exit path returns null, and all failures are caught and logged, so a missing or
     * malformed response leaves html empty or partly built, and that is what gets displayed.
     */
    protected String doInBackground(String... args) {

        // Reset on every run so a reused field never carries an earlier page forward.
        html = "";

        HashMap<String, String> params = new HashMap<>();

        // This dereference sits outside the try block, so the current school profile must be set
        // before the task executes or the exception escapes doInBackground.
        params.put("app", MySchoolDay.app.currentSchoolProfile.schoolKey);
        params.put("infokey", "weather");

        // making HTTP request
        JSONObject json = jParser.makeHttpRequest(PCoreSchoolProfile.apiUrl + "/schoolinfo_v11/", "GET", params);

        // A null response skips all parsing and leaves html as the empty string.
        if (json != null) {

            try {

                Log.d("All Updates: ", json.toString());

                // When "weather" or the later "darksky" key is absent, nothing is appended and the
                // WebView receives only the wrapped empty string.
                if (json.has("weather")) {

                    JSONObject o = json.getJSONObject("weather");

                    // If it has a value field, load up the JSON and proceed with parsing
                    if (o.has("value")) {
                        // The record may carry its payload as JSON text under "value"; it is
                        // parsed and replaces o, so the "darksky" lookup below works on the inner
                        // object either way.
                        o = new JSONObject(o.getString("value"));
                    }

                    // darksky data source
                    if (o.has("darksky")) {

                        // The forecast is read as text and parsed again, so the payload is
                        // expected as serialized JSON.
                        JSONObject w = new JSONObject(o.getString("darksky"));

                        // currently
                        JSONObject dataCurrently = new JSONObject();

                        // hourly
                        JSONObject dataHourly = new JSONObject();

                        // daily
                        JSONObject dataDaily = new JSONObject();

                        // alerts
                        JSONArray dataAlerts = new JSONArray();

                        // Absent sections stay as empty containers, so the length checks further
                        // down skip them. An empty "currently" still fails at the "time" lookup
                        // below, which throws and leaves html empty.
                        if (w.has("currently")) {
                            dataCurrently = w.getJSONObject("currently");
                        }

                        if (w.has("hourly")) {
                            dataHourly = w.getJSONObject("hourly");
                        }

                        if (w.has("daily")) {
                            dataDaily = w.getJSONObject("daily");
                        }

                        if (w.has("alerts")) {
                            dataAlerts = w.getJSONArray("alerts");
                        }

                        // Selects the dark-mode subfolder of the icon set; the same choice is made
                        // again inside formatDarkSkyData.
                        String darkthemePath = "";
                        if (AppSettings.sharedSettings().isDarkModeOn())
                            darkthemePath = "darktheme/";

                        // The feed gives times in seconds while Date takes milliseconds, so
                        // 1600000000 becomes 1600000000000.
                        Date date = new Date(dataCurrently.getLong("time") * 1000);

                        // getInt truncates a fractional reading, so 21.8 is shown as 21.
                        int temperature = dataCurrently.getInt("temperature");
                        int apparentTemperature = dataCurrently.getInt("apparentTemperature");



                        // A SimpleDateFormat built from a pattern alone uses the device's default
                        // locale and time zone, so "z" prints the device's zone rather than the
                        // school's.
                        html = "<span style='font-size: 0.7em;'><em>" + new SimpleDateFormat("EEEE, MMM d, yyyy h:mm a z").format(date) + "</em></span><br />";


                        // The icon name from the feed is HTML-encoded before it is placed in the
                        // attribute, and it selects a file named w_<icon>.svg.
                        html = html + "<div style='width: 120px; float: left;'>" +
                                "<img src='https://assets.example/weathericons/" + darkthemePath + "w_" + TextUtils.htmlEncode(dataCurrently.getString("icon")) + ".svg' style='width: 100%;' />" +
                                "</div>";

                        html = html + "<div style='font-size: 3.0em; margin-bottom: 10px;margin-top: 20px;'>" + String.valueOf(temperature) + "&deg;";
                        html = html + "<div style='font-size: 0.5em; display: inline-block; vertical-align: middle; padding-left: 10px; padding-bottom: 10px;'><strong>" + TextUtils.htmlEncode(dataCurrently.getString("summary")) + "</strong></div></div>";

                        // The div opened at the end of this line holds the precipitation, wind and
                        // table rows and is closed after the table below.
                        html = html + "<div style='display: inline-block;font-size: 1.5em;'>Feels like <strong>" + String.valueOf(apparentTemperature) + "</strong></div>" +
                                "<div style='clear: left; text-align: center;margin-top: 5px;'>";

                        // precipitation
                        if (dataCurrently.getDouble("precipProbability") > 0)
                            html = html + "<strong>Chance of Precipitation " + String.format("%.0f", (dataCurrently.getDouble("precipProbability") * 100)) + "%</strong><br />";

                        // wind speed and gusts
                        if (dataCurrently.getInt("windSpeed") > 0) {

                            // Reached only when windSpeed truncated to an int is at least 1; a
                            // speed of 0.6 becomes 0 and the whole wind line is skipped.
                            String gustString = "";

                            // The span opened by the wind line below is closed inside gustString
                            // on both branches, so each branch must keep its closing tag.
                            if (dataCurrently.has("windGust") && dataCurrently.getDouble("windGust") > 0) {
                                gustString =  ", with <strong>gusts up to " + String.format("%.0f", dataCurrently.getDouble("windGust")) + "&nbsp;km/h</strong></span><br />";
                            } else {
                                gustString = "</span><br />";
                            }

                            // The reading is rounded by "%.0f", so 12.6 prints as 13 km/h.
                            html = html + "<span>Winds <strong>" + String.format("%.0f", dataCurrently.getDouble("windSpeed")) + "&nbsp;km/h</strong> " + gustString;
                        }

                        // UV index
                        String uvIndex = "";
                        // The four optional readings default to empty strings, so an absent one
                        // leaves an empty table cell instead of dropping the cell and shifting the
                        // layout.
                        if (dataCurrently.has("uvIndex"))
                            uvIndex = "<span>UV Index " + String.valueOf(dataCurrently.getInt("uvIndex")) + "</span>";

                        // cloud cover
                        String cloudCover = "";
                        if (dataCurrently.has("cloudCover"))
                            cloudCover = "<span>Cloud cover " + String.format("%.0f", (dataCurrently.getDouble("cloudCover") * 100)) + "&nbsp;%</span>";

                        // humidity
                        String humidity = "";
                        if (dataCurrently.has("humidity"))
                            humidity = "<span>Relative humidity " + String.format("%.0f", (dataCurrently.getDouble("humidity") * 100)) + "&nbsp;%</span>";

                        // visibility
                        String visibility = "";
                        if (dataCurrently.has("visibility"))
                            visibility = "<span>Visibility " + String.format("%.0f", dataCurrently.getDouble("visibility")) + "&nbsp;km</span>";

                        // Cloud cover and humidity arrive as fractions; 0.42 is multiplied to 42.0
                        // and printed as "42 %".
                        html = html + "<table style='width: 100%; text-align: center; font-size: 0.8em;'><tr><td>" + cloudCover + "</td><td>" + visibility + "</tr><tr><td>" + humidity + "</td><td>" + uvIndex + "</td></tr></table>" +
                                "</div>";

                        // css for segmented controls
                        html = html + "<style>" +
                                ".segmented-control {  position: relative;  display: inline-block;  border: 2px solid currentColor;  font-style: normal;  font-weight: normal;  text-decoration: none;  overflow: hidden;  margin: .8em auto;  border-radius: 2em;  box-sizing: border-box;   user-select: none;  transition-duration: 0.17s;  transition-timing-function: cubic-bezier(0.445, 0.05, 0.55, 0.95);  -webkit-tap-highlight-color: transparent;}.segmented-control > input {  position: absolute;  left: -10000px;  opacity: 0;}.segmented-control > input[type='checkbox'] ~ label {  transition-duration: 0;}.segmented-control > input[type='checkbox'] ~ label:before {  opacity: 0;}.segmented-control > input:disabled:nth-child(1) ~ label:nth-of-type(1) {  opacity: 0.3;  cursor: not-allowed;}.segmented-control > input:nth-child(1):checked ~ label:nth-of-type(1):after, .segmented-control > input:nth-child(1):checked ~ label:nth-of-type(1):before {  opacity: 1;}.segmented-control > input:nth-child(1):checked ~ label:first-of-type:nth-last-of-type(1):after, .segmented-control > input:nth-child(1):checked ~ label:first-of-type:nth-last-of-type(1):before, .segmented-control > input:nth-child(1):checked ~ label:first-of-type:nth-last-of-type(1) ~ label:after, .segmented-control > input:nth-child(1):checked ~ label:first-of-type:nth-last-of-type(1) ~ label:before {  left: 0%;}.segmented-control > input:nth-child(1):checked ~ label:first-of-type:nth-last-of-type(2):after, .segmented-control > input:nth-child(1):checked ~ label:first-of-type:nth-last-of-type(2):before, .segmented-control > input:nth-child(1):checked ~ label:first-of-type:nth-last-of-type(2) ~ label:after, .segmented-control > input:nth-child(1):checked ~ label:first-of-type:nth-last-of-type(2) ~ label:before {  left: 0%;}.segmented-control > input:nth-child(1):checked ~ label:first-of-type:nth-last-of-type(3):after, .segmented-control > input:nth-child(1):checked ~ label:first-of-type:nth-last-of-type(3):before, .segmented-control > input:nth-child(1):checked ~ label:first-of-type:nth-last-of-type(3) ~ label:after, .segmented-control > input:nth-child(1):checked ~ label:first-of-type:nth-last-of-type(3) ~ label:before {  left: 0%;}.segmented-control > input:nth-child(1):checked ~ label:first-of-type:nth-last-of-type(4):after, .segmented-control > input:nth-child(1):checked ~ label:first-of-type:nth-last-of-type(4):before, .segmented-control > input:nth-child(1):checked ~ label:first-of-type:nth-last-of-type(4) ~ label:after, .segmented-control > input:nth-child(1):checked ~ label:first-of-type:nth-last-of-type(4) ~ label:before {  left: 0%;}.segmented-control > input:disabled:nth-child(2) ~ label:nth-of-type(2) {  opacity: 0.3;  cursor: not-allowed;}.segmented-control > input:nth-child(2):checked ~ label:nth-of-type(2):after, .segmented-control > input:nth-child(2):checked ~ label:nth-of-type(2):before {  opacity: 1;}.segmented-control > input:nth-child(2):checked ~ label:first-of-type:nth-last-of-type(2):after, .segmented-control > input:nth-child(2):checked ~ label:first-of-type:nth-last-of-type(2):before, .segmented-control > input:nth-child(2):checked ~ label:first-of-type:nth-last-of-type(2) ~ label:after, .segmented-control > input:nth-child(2):checked ~ label:first-of-type:nth-last-of-type(2) ~ label:before {  left: 50%;}.segmented-control > input:nth-child(2):checked ~ label:first-of-type:nth-last-of-type(3):after, .segmented-control > input:nth-child(2):checked ~ label:first-of-type:nth-last-of-type(3):before, .segmented-control > input:nth-child(2):checked ~ label:first-of-type:nth-last-of-type(3) ~ label:after, .segmented-control > input:nth-child(2):checked ~ label:first-of-type:nth-last-of-type(3) ~ label:before {  left: 33.33333%;}.segmented-control > input:nth-child(2):checked ~ label:first-of-type:nth-last-of-type(4):after, .segmented-control > input:nth-child(2):checked ~ label:first-of-type:nth-last-of-type(4):before, .segmented-control > input:nth-child(2):checked ~ label:first-of-type:nth-last-of-type(4) ~ label:after, .segmented-control > input:nth-child(2):checked ~ label:first-of-type:nth-last-of-type(4) ~ label:before {  left: 25%;}.segmented-control > input:disabled:nth-child(3) ~ label:nth-of-type(3) {  opacity: 0.3;  cursor: not-allowed;}.segmented-control > input:nth-child(3):checked ~ label:nth-of-type(3):after, .segmented-control > input:nth-child(3):checked ~ label:nth-of-type(3):before {  opacity: 1;}.segmented-control > input:nth-child(3):checked ~ label:first-of-type:nth-last-of-type(3):after, .segmented-control > input:nth-child(3):checked ~ label:first-of-type:nth-last-of-type(3):before, .segmented-control > input:nth-child(3):checked ~ label:first-of-type:nth-last-of-type(3) ~ label:after, .segmented-control > input:nth-child(3):checked ~ label:first-of-type:nth-last-of-type(3) ~ label:before {  left: 66.66667%;}.segmented-control > input:nth-child(3):checked ~ label:first-of-type:nth-last-of-type(4):after, .segmented-control > input:nth-child(3):checked ~ label:first-of-type:nth-last-of-type(4):before, .segmented-control > input:nth-child(3):checked ~ label:first-of-type:nth-last-of-type(4) ~ label:after, .segmented-control > input:nth-child(3):checked ~ label:first-of-type:nth-last-of-type(4) ~ label:before {  left: 50%;}.segmented-control > input:disabled:nth-child(4) ~ label:nth-of-type(4) {  opacity: 0.3;  cursor: not-allowed;}.segmented-control > input:nth-child(4):checked ~ label:nth-of-type(4):after, .segmented-control > input:nth-child(4):checked ~ label:nth-of-type(4):before {  opacity: 1;}.segmented-control > input:nth-child(4):checked ~ label:first-of-type:nth-last-of-type(4):after, .segmented-control > input:nth-child(4):checked ~ label:first-of-type:nth-last-of-type(4):before, .segmented-control > input:nth-child(4):checked ~ label:first-of-type:nth-last-of-type(4) ~ label:after, .segmented-control > input:nth-child(4):checked ~ label:first-of-type:nth-last-of-type(4) ~ label:before {  left: 75%;}.segmented-control > label {  display: inline-block;  padding: 0 .71em;  cursor: pointer;  float: left;  line-height: 2.5em;  font-style: inherit;  font-weight: inherit;  text-decoration: inherit;  transition-property: none;  transition-duration: inherit;  transition-timing-function: inherit;}.segmented-control > label:before, .segmented-control > label:after {  position: absolute;  left: 0;  top: 0;  width: 100%;  height: 100%;  pointer-events: none;}.segmented-control > label:after {  color: " +
                                (AppSettings.sharedSettings().isDarkModeOn() ? "black" : "white") +
                                ";  content: attr(data-value);  text-align: center;  padding: inherit;  z-index: 10;  font-style: inherit;  text-decoration: inherit;  font-weight: inherit;  opacity: 0;  transition-property: opacity, left;  transition-duration: inherit;  transition-timing-function: inherit;}.segmented-control > label:after, .segmented-control > label {  text-align: center;  text-overflow: ellipsis;  white-space: nowrap;  overflow: hidden;  box-sizing: border-box;}.segmented-control > label:before {  content: '';  color: inherit;  background: currentColor;  transition-property: left;  transition-duration: inherit;  transition-timing-function: inherit;}.segmented-control > label:first-of-type:nth-last-of-type(1), .segmented-control > label:first-of-type:nth-last-of-type(1):after, .segmented-control > label:first-of-type:nth-last-of-type(1):before, .segmented-control > label:first-of-type:nth-last-of-type(1) ~ label, .segmented-control > label:first-of-type:nth-last-of-type(1) ~ label:after, .segmented-control > label:first-of-type:nth-last-of-type(1) ~ label:before {  width: 100%;}.segmented-control > label:first-of-type:nth-last-of-type(2), .segmented-control > label:first-of-type:nth-last-of-type(2):after, .segmented-control > label:first-of-type:nth-last-of-type(2):before, .segmented-control > label:first-of-type:nth-last-of-type(2) ~ label, .segmented-control > label:first-of-type:nth-last-of-type(2) ~ label:after, .segmented-control > label:first-of-type:nth-last-of-type(2) ~ label:before {  width: 50%;}.segmented-control > label:first-of-type:nth-last-of-type(3), .segmented-control > label:first-of-type:nth-last-of-type(3):after, .segmented-control > label:first-of-type:nth-last-of-type(3):before, .segmented-control > label:first-of-type:nth-last-of-type(3) ~ label, .segmented-control > label:first-of-type:nth-last-of-type(3) ~ label:after, .segmented-control > label:first-of-type:nth-last-of-type(3) ~ label:before {  width: 33.33333%;}.segmented-control > label:first-of-type:nth-last-of-type(4), .segmented-control > label:first-of-type:nth-last-of-type(4):after, .segmented-control > label:first-of-type:nth-last-of-type(4):before, .segmented-control > label:first-of-type:nth-last-of-type(4) ~ label, .segmented-control > label:first-of-type:nth-last-of-type(4) ~ label:after, .segmented-control > label:first-of-type:nth-last-of-type(4) ~ label:before {  width: 25%;}.segmented-control.italic, .segmented-control .italic {  font-style: italic;}.segmented-control.bold, .segmented-control .bold {  font-weight: bold;}.segmented-control.underline, .segmented-control .underline {  text-decoration: underline;}.segmented-control.line-through, .segmented-control .line-through {  text-decoration: line-through;}" +
                                "</style>";

                        // css for weather blocks
                        html = html + "<style>.weatherblock { border-bottom: 1px solid #888; clear: both; width: 100%; margin-bottom: 10px;padding-bottom: 10px; text-align: left; }" +
                                ".weatherdetails { clear: both; font-size: 0.8em; margin-top: 8px; line-height: 1.2em; padding-left: 90px;} .weathericon_med {width: 80px; float: left; margin-right: 8px;}.weathericon {width: 60px; float: left; margin-right: 8px;}</style>";

                        // The daily list comes first, with its "7 Day" heading and the first row
                        // labelled "Today".
                        if (dataDaily.length() > 0) {
                            html = html + "<br />" + formatDarkSkyData(dataDaily, false, true);
                        }

                        // The hourly list gets its own div, passing showTime so each row shows a
                        // clock time.
                        html = html + "</div><div id='' style=''>";
                        if (dataHourly.length() > 0) {
                            html = html + formatDarkSkyData(dataHourly, true, false);
                        }
                        html = html + "</div>";

                        // Each alert becomes a red box with an encoded title, its issue time, an
                        // encoded description and a link restricted by linkHref.
                        if (dataAlerts.length() > 0) {
                            for (int a = 0; a < dataAlerts.length(); a++) {
                                JSONObject alert = dataAlerts.getJSONObject(a);
                                html = html + "<div style='background-color: rgba(255,0,0,0.3); border-radius: 4px; border: 1px #ff0000 solid; margin-top: 10px;'>" +
                                        "<div style='width: 100%; background-color: rgba(255,0,0,0.5); text-align: center;'>" + TextUtils.htmlEncode(alert.getString("title")) + "</div>" +
                                        "<div style='font-size: 0.7em; font-weight: 600; text-align: center;'>";
                                // DateFormat.format accepts a Number as milliseconds, so the
                                // seconds value is scaled by 1000 as for the current time above.
                                html = html + new SimpleDateFormat("EEEE, MMM d, yyyy h:mm a z").format(alert.getLong("time") * 1000);
                                // The href goes through linkHref, so only http and https addresses
                                // become links, while the visible text shows the full encoded
                                // address regardless of scheme.
                                html = html + "</div><br /><div style='padding: 4px; font-size: 0.8em;'>" + TextUtils.htmlEncode(alert.getString("description")) + "</div><a href='" + linkHref(alert.getString("uri")) + "' style='font-size: 0.6em;'>" + TextUtils.htmlEncode(alert.getString("uri")) + "</a><br /></div>";
                            }
                        }

                        // The attribution image is picked by dark mode, matching the light or dark
                        // background.
                        html = html + "<div style='text-align: center;'><a href='https://darksky.net/poweredby/' alt='Powered by Dark Sky'><img src='" + (AppSettings.sharedSettings().isDarkModeOn() ? "https://darksky.net/dev/img/attribution/poweredby-oneline-darkbackground.png" : "https://darksky.net/dev/img/attribution/poweredby-oneline.png") + "' style='width: 200px;' /></a></div>";
                        html = html + "<br /><span style='font-size: 0.5em;'>Weather icons based on design by Jordan Vale, &copy; 2016, used under <a href='https://github.com/manifestinteractive/weather-underground-icons/blob/master/LICENSE'>MIT license</a></span><br /><br /><br /><br /><br />";

                    }
                }
            } catch (JSONException ej) {
                // Missing required keys such as "time", "temperature", "icon", "summary" or
                // "precipProbability" end up here, and html keeps whatever was appended before the
                // failing step.
                Log.e("LoadWeather", "JSON exception " + ej.toString());
            } catch (Exception e) {
                // Any other runtime failure during building is also only logged, so the task still
                // completes and onPostExecute still runs.
                Log.e("LoadWeather", "Unknown exception " + e.toString());
            }
        }
        // The page is not passed through the return value; onPostExecute reads the html field
        // instead.
        return null;
    }


    /**
     * The result parameter is always null here; the page comes from the html field.
     */
    protected void onPostExecute(String result) {

        // With no WebView, the built page is discarded.
        if (webView != null) {
            theActivity.runOnUiThread(new Runnable() {
                public void run() {

                    // The base URL points at the app's bundled assets, so relative references in
                    // the wrapped page resolve there, while the absolute icon addresses load from
                    // the network.
                    webView.loadDataWithBaseURL("file:///android_asset", AppSettings.sharedSettings().wrapHTML(html), "text/html", "utf-8", null);
                }
            });
        }

    }

    // returns the html-encoded link for http and https addresses, or an empty link otherwise
    private static String linkHref(String uri) {
        // A string with no scheme, such as "alerts/12", parses to a null scheme and falls through
        // to the empty link.
        String scheme = Uri.parse(uri).getScheme();
        if (scheme != null && (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https")))
            return TextUtils.htmlEncode(uri);
        return "";
    }

    // formats darksky weather data into an html-formatted string for display
    String formatDarkSkyData(JSONObject weatherData, boolean showTime, boolean daily) {

        // Chooses the dark-mode icon folder the same way doInBackground does, so both sections use
        // matching icons.
        String path = "";
        if (AppSettings.sharedSettings().isDarkModeOn())
            path = "darktheme/";

        // This default header is used when the section has no "icon"; it is replaced below, not
        // appended to, when one exists.
        String s = "<div class='weatherblock' style='border-bottom: 0px solid #888; margin-bottom: 0px;'>";

        try {
            // The icon line rebuilds the opening div as well, because it overwrites s rather than
            // adding to it.
            if (weatherData.has("icon")) {
                s = "<div class='weatherblock' style='border-bottom: 0px solid #888; margin-bottom: 0px;'>" +
                        "<div class='weathericon' style='height:4em;'><img src='https://assets.example/weathericons/" + path + "w_" + TextUtils.htmlEncode(weatherData.getString("icon")) + ".svg' style='width: 100%;' /></div>";
            }

            if (weatherData.has("summary")) {
                // The daily flag only picks the heading label: "7 Day" for the daily list and "48
                // hour" for the hourly one.
                s = s + "<strong><span style='font-size: 1.2em;'>" + (daily ? "7 Day" : "48 hour") + " Summary</span></strong><br />" + TextUtils.htmlEncode(weatherData.getString("summary"));
            }

            s = s + "</div>";
            // A large centred ellipsis character separates the section summary from the per-period
            // rows.
            s = s + "<div style='font-weight: 900; width: 100%; font-size: 3em; text-align: center;margin-bottom: 10px; clear: both;'>\u22ef</div>";

            // A missing "data" array throws here, and the catch below returns just the header
            // built so far.
            JSONArray data = weatherData.getJSONArray("data");

            // Cleared at the end of the first pass, so only the first row of a daily list is
            // renamed "Today".
            boolean first = true;
            for (int h = 0; h < data.length(); h++) {

                JSONObject o = data.getJSONObject(h);

                s = s + "<div class= 'weatherblock' style=''>";

                Date date = new Date(o.getLong("time") * 1000);
                // 999 marks a reading the row lacks; each value is printed only when it is below
                // 999, so a row without "temperature" skips that line entirely.
                int temperature = 999;
                if (o.has("temperature"))
                    temperature = o.getInt("temperature");

                int temperatureMin = 999;
                if (o.has("temperatureMin"))
                    temperatureMin = o.getInt("temperatureMin");

                int temperatureMax = 999;
                if (o.has("temperatureMax"))
                    temperatureMax = o.getInt("temperatureMax");

                int apparentTemperature = 999;
                if (o.has("apparentTemperature"))
                    apparentTemperature = o.getInt("apparentTemperature");

                if (o.has("icon")) {
                    s = s + "<div class='weathericon_med'><img src='https://assets.example/weathericons/" + path + "w_" + TextUtils.htmlEncode(o.getString("icon")) + ".svg' style='width: 100%;' /></div>";
                }

                if (o.has("summary")) {

                    // Rows show the weekday by default, or weekday and time when showTime is set,
                    // for example "Tuesday 3:00 PM"; both use the device's default time zone.
                    String dateString = new SimpleDateFormat("EEEE").format(date);
                    if (showTime)
                        dateString = new SimpleDateFormat("EEEE h:mm a").format(date);

                    // In a daily list the first row's weekday is replaced by "Today", even when
                    // showTime is also set.
                    if (daily && first)
                        dateString = "Today";

                    s = s + "<strong>" + dateString + "</strong><br />" + TextUtils.htmlEncode(o.getString("summary")) + "<br />";
                }

                // The apparent temperature is shown only alongside the actual one, never on its
                // own.
                if (temperature < 999) {
                    s = s + String.format("<strong>%d&deg;C</strong>", temperature);
                    if (apparentTemperature < 999) {
                        s = s + String.format(", feels like %d", apparentTemperature);
                    }
                    s = s + "<br />";
                }

                // The low is likewise shown only when a high is present, giving for example "High
                // 18°C, Low 7°C".
                if (temperatureMax < 999) {
                    s = s + String.format("High <strong>%d&deg;C</strong>", temperatureMax);
                    if (temperatureMin < 999) {
                        s = s + String.format(", Low <strong>%d&deg;C</strong>", temperatureMin);
                    }
                    s = s + "<br />";
                }

                s = s + "<div class='weatherdetails'>";

                // Read without a presence check, so a row lacking "precipProbability" throws and
                // ends the whole list at that row.
                if (o.getDouble("precipProbability") > 0)
                    s = s + "<span>Chance of Precipitation " + String.format("%.0f", (o.getDouble("precipProbability") * 100)) + "%</span>. ";

                // Also read unchecked, and truncated to int, so 0.9 km/h counts as no wind.
                if (o.getInt("windSpeed") > 0) {

                    String gustString = "";

                    // Gusts are compared after truncation to int but printed with rounding, so 0.7
                    // shows no gust while 1.6 prints as 2 km/h.
                    if (o.has("windGust") && o.getInt("windGust") > 0) {
                        gustString =  ", with gusts up to " + String.format("%.0f", o.getDouble("windGust")) + "&nbsp;km/h</span>. ";
                    } else {
                        gustString = "</span>. ";
                    }

                    // Every branch of gustString closes the span opened here.
                    s = s + "<span>Winds " + String.format("%.0f", o.getDouble("windSpeed")) + "&nbsp;km/h " + gustString;
                }

                if (o.has("uvIndex"))
                    s = s + "<span>UV Index " + String.valueOf(o.getInt("uvIndex")) + "</span>. ";

                if (o.has("cloudCover"))
                    s = s + "<span>Cloud cover " + String.format("%.0f", (o.getDouble("cloudCover") * 100)) + "&nbsp;%</span>. ";

                if (o.has("humidity"))
                    s = s + "<span>Relative humidity " + String.format("%.0f", (o.getDouble("humidity") * 100)) + "&nbsp;%</span>. ";

                if (o.has("visibility"))
                    s = s + "<span>Visibility " + String.format("%.0f", o.getDouble("visibility")) + "&nbsp;km</span>. ";

                s = s + "</div></div>";

                // Set only after a row completes, so a row that throws partway keeps first
                // unchanged, but the loop stops there anyway.
                first = false;
            }



        } catch (JSONException ex) {
            // On a parsing failure the markup built so far is returned, possibly ending inside an
            // open row, and the caller appends it unchanged.
            return s;
        }

        return s;
    }

}
