/*
 * Background task that fetches the news feed for the current school, turns each post into an HTML
 * feed block, and shows the result in a WebView. doInBackground builds the request from the school
 * and district flags and the channel, renders the posts in descending key order into newsContent,
 * and records the highest post key seen under LastReadNews. onPostExecute then caches that HTML
 * under NewsCache and loads it, wrapped by AppSettings, into the WebView.
 */
package ca.norrivan.hgschoolapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class LoadNews extends AsyncTask<String, String, String> {
    Activity theActivity;
    Context context;
    WebView webView;
    /**
     * Dismissed in onPostExecute when set; nothing in this class creates it.
     */
    ProgressDialog progress;
    JSONParser jParser = new JSONParser();
    String newsContent;
    boolean schoolNews;
    boolean districtNews;
    boolean includeChannels = true;
    String channel;
    int newsCountCombined;

    public LoadNews(Context ctx, boolean sn, boolean dn, String channel, Boolean includeChannels, WebView webView, Activity ta) {
        this.context = ctx;
        this.schoolNews = sn;
        this.districtNews = dn;
        this.webView = webView;
        this.theActivity = ta;
        this.channel = channel;
        this.includeChannels = includeChannels;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    protected String doInBackground(String... params) {
        JSONObject json;

        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("app", MySchoolDay.app.currentSchoolProfile.schoolKey);
        // only_district is the inverse of schoolNews: with school news off, only district posts
        // are requested, so both flags false gives include_district 0 and only_district 1.
        requestParams.put("include_district", ((districtNews)?"1":"0"));
        requestParams.put("only_district", ((schoolNews)?"0":"1"));
        requestParams.put("limit", "20");

        if (AgendaApplication.userId != null && !AgendaApplication.userId.isEmpty()) {
            requestParams.put("userid", AgendaApplication.userId);
        }

        requestParams.put("feed", (channel == null) ? "" : channel);

        json = jParser.makeHttpRequest(PCoreSchoolProfile.apiUrl + "/newsfeed/", "GET", requestParams);

        // Starts from an empty string so the text appended below never lands on null; when the
        // request returns null the content ends up as just the trailing space.
        if (newsContent == null){
            newsContent = "";
        }
        if (json != null) {
            try {
                newsContent = "";
                SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(this.context);
                String readString = defaults.getString("LastReadNews","");

                // The response object is keyed by post. The keys are sorted and then reversed,
                // giving descending string order. The first ten characters of each key are used as
                // the post date, so a key shorter than ten characters throws and the generic catch
                // below discards the whole feed.
                ArrayList<String> sortedKeys = new ArrayList<String>();
                JSONArray jsonArray = json.names();
                for (int cnt = 0; cnt < jsonArray.length(); cnt++) {
                    sortedKeys.add(jsonArray.getString(cnt));
                }
                Collections.sort(sortedKeys);
                Collections.reverse(sortedKeys);

                for (int i = 0; i < sortedKeys.size(); i++) {
                    String postSourceContent = json.getString(sortedKeys.get(i));
                    JSONObject post = new JSONObject(postSourceContent);
                    String postSource = post.optString("source","");
                    String postContent = post.optString("content","");
                    String heading = "";
                    // Posts with a source get that channel's name, HTML-escaped, as their heading;
                    // others get a non-breaking space as the heading.
                    if (!postSource.isEmpty()){
                        heading += "<div class='highlight'>" + TextUtils.htmlEncode(MySchoolDay.app.currentSchoolProfile.nameOfChannel(postSource)) + "</div>";
                    } else {
                        heading = "&nbsp;";
                    }
                    String iconURL = "file:///android_asset/fanews.svg";
                    String postDate = sortedKeys.get(i).substring(0,10);
                    String extraContent = "";
                    String dataAttributes = "";
                    String dateAttribute = sortedKeys.get(i);

                    String html = PCoreSchoolProfile.htmlFeedBlock("feedblock", iconURL, postDate, heading, postContent, dataAttributes, dateAttribute, extraContent);
                    newsContent += html;

                    // LastReadNews keeps the largest key seen, compared case-insensitively, and is
                    // committed synchronously each time it grows; because keys arrive largest
                    // first, normally only the first key above the stored value causes a write.
                    if (sortedKeys.get(i).compareToIgnoreCase(readString) > 0){
                        readString = sortedKeys.get(i);
                        defaults.edit().putString("LastReadNews",readString).commit();
                    }
                }
                newsContent += "<hr />";
            } catch (JSONException e) {
                // On a parse failure every rendered post is dropped and only the separator
                // remains.
                newsContent = "";
                newsContent += "<hr />";
            } catch (Exception e) {
                newsContent = "";
                newsContent += "<hr />";
                Log.e("Load News", "Unknown exception " + e.toString());
            }
        }

        // The trailing space means the string handed to onPostExecute is never empty.
        newsContent += " ";

        return null;
    }

    protected void onPostExecute(final String result) {
        // Posted to the UI thread explicitly; the WebView and the dialog are touched only there.
        theActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (progress != null) {
                    progress.dismiss();
                }

                // cache the feed in the shared preferences
                if (newsContent != null && !newsContent.equals(context.getString(R.string.str_NoNewsFound)) && newsContent.length() > 0) {
                    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
                    sharedPref.edit().putString("NewsCache", newsContent).apply();
                }
                webView.setBackgroundColor((AppSettings.sharedSettings().isDarkModeOn())?MySchoolDay.DARKMODE_BACKGROUND:MySchoolDay.LIGHTMODE_BACKGROUND);
                // The asset folder is the base URL, so relative references in the wrapped HTML
                // resolve to bundled assets.
                webView.loadDataWithBaseURL("file:///android_asset", AppSettings.sharedSettings().wrapHTML(newsContent),"text/html", "utf-8", null);
            }
        });
    }
}
