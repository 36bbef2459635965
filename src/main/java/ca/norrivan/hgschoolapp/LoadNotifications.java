/*
 * Background task that downloads the notifications for the current school and user, filters them
 * by channel, and renders them as HTML feed blocks for a WebView. doInBackground shows a busy
 * page, requests the notifications endpoint, keeps the raw response in notificationJSON and builds
 * notificationContent through processNotificationJson. onPostExecute caches that HTML under
 * NotificationsCache and loads it. Because the raw JSON stays in the field,
 * processNotificationJson can be run again with other filter settings and its result shown with
 * show, without a new request.
 */
package ca.norrivan.hgschoolapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class LoadNotifications extends AsyncTask<String, String, String> {
    Activity theActivity;
    Context context;
    WebView webView;
    ProgressDialog progress;
    JSONParser jParser = new JSONParser();
    String notificationContent;
    JSONObject notificationJSON;
    ArrayList<HashMap<String, String>> notificationList;

    public LoadNotifications(Context ctx, WebView webView, Activity ta) {
        this.context = ctx;
        this.webView = webView;
        this.theActivity = ta;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    protected String doInBackground(String... params) {
        // WebView calls must happen on the UI thread, so the busy page is posted there from the
        // background thread.
        theActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    webView.loadData(HGACoreUtils.busyHTML(), "text/html; charset=UTF-8", null);
                }
            }
        });

        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("app", MySchoolDay.app.currentSchoolProfile.schoolKey);
        if (AgendaApplication.userId != null && AgendaApplication.userId.length() > 0) {
            requestParams.put("userid", AgendaApplication.userId);
        }
        // shown when the request fails; a processed answer replaces it
        notificationContent = theActivity.getResources().getString(R.string.str_ErrorRetrievingNotifications);
        try {
            notificationJSON = jParser.makeHttpRequest(PCoreSchoolProfile.apiUrl + "/notifications_v9/", "GET", requestParams);
            if (notificationJSON != null) {
                Boolean showAllNotifications = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("ShowAllNotifications",true);

                // With these arguments, channel notifications appear only for subscribed channels,
                // while notifications without a channel always appear.
                processNotificationJson(false,true,"");
            }
        } catch (Exception e){
            // Any exception, including a failure inside the request itself, leaves the error text
            // as the content.
            notificationContent = theActivity.getResources().getString(R.string.str_ErrorRetrievingNotifications);
        }

        return null;
    }

    /**
     * Shortcut that applies the subscribed-channel filter when showAllNotifications is false and
     * always shows notifications without a channel.
     */
    public void processNotificationJson(Boolean showAllNotifications){
        processNotificationJson(showAllNotifications,true,"");
    }

    /**
     * Rebuilds notificationContent from notificationJSON; with a null response the content ends up
     * empty. When showAllNotifications is true, every channel notification is shown. Otherwise
     * includeChannelSelection limits them to subscribed channels, and when it is false only
     * notifications from specificChannel appear, or none if specificChannel is empty.
     * Notifications without a channel are shown only when specificChannel is empty.
     */
    public void processNotificationJson(Boolean showAllNotifications, Boolean includeChannelSelection, String specificChannel){
        try {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(theActivity);
            notificationContent = "";

            String currentLocale;
            // API 24 moved the configuration to a locale list; only the language code of the first
            // locale is used to pick a translation.
            if (Build.VERSION.SDK_INT >= 24) {
                currentLocale = Resources.getSystem().getConfiguration().getLocales().get(0).getLanguage();
            } else {
                currentLocale = Resources.getSystem().getConfiguration().locale.getLanguage();
            }

            if (notificationJSON != null) {
                JSONArray notificationArray = notificationJSON.getJSONArray("notifications");

                for (int i = 0; i < notificationArray.length(); ++i) {
                    JSONObject rec = notificationArray.getJSONObject(i);

                    String message = rec.getString("message");
                    if (!AppSettings.sharedSettings().dontUseTranslations) {
                        // translations holds a JSON string keyed by language code; a missing entry
                        // for the current language throws inside the inner try and leaves the
                        // original message in place. A record lacking any field read with
                        // getString throws to the outer catch, and that replaces the whole list
                        // with the error text.
                        if (rec.getString("translations") != null && rec.getString("translations").length() > 0) {
                            try {
                                JSONObject translations = new JSONObject(rec.getString("translations"));
                                message = translations.getString(currentLocale);
                            } catch (JSONException e) {

                            }
                        }
                    }
                    SpannableString s = new SpannableString(message);
                    // Linkify.ALL turns recognised web addresses, email addresses, phone numbers
                    // and map addresses into links before the text is converted to HTML.
                    Linkify.addLinks(s, Linkify.ALL);

                    // Only the first paragraph opening that Html.toHtml adds is removed.
                    message = Html.toHtml(s).replaceFirst("<p dir=\"ltr\">", "");
                    // A message starting with "[" loses everything up to the first "]", so "[Tag]
                    // Hello" keeps " Hello"; without a "]", indexOf gives -1, the substring starts
                    // at 0 and the text is unchanged.
                    if (message.indexOf("[") == 0) {
                        message = message.substring(message.indexOf("]") + 1, message.length());
                    }

                    message = HGACoreUtils.markdownToHtml(message).trim();
                    // Drops the first three characters of the trimmed markdown output and, if the
                    // text ends with "</p>", those last four characters too, so "<p>Hi</p>"
                    // becomes "Hi".
                    message = message.substring(3, message.length());
                    if (message.indexOf("</p>") == message.length() - 4) {
                        message = message.substring(0, message.length() - 4);
                    }

                    Boolean displayNotification = false;

                    String channelKey = rec.getString("channel");
                    if (!channelKey.isEmpty()) {
                        String channelReference = "<span class='highlight'>" + TextUtils.htmlEncode(MySchoolDay.app.currentSchoolProfile.nameOfChannel(channelKey)) + "</span>";

                        if (showAllNotifications) {
                            displayNotification = true;
                        } else {
                            if (includeChannelSelection) {
                                displayNotification = false;
                                ArrayList<String> subscribed = MySchoolDay.app.currentSchoolProfile.subscribedChannels();
                                for (String key : subscribed) {
                                    if (channelKey.equals(key)) {
                                        displayNotification = true;
                                    }
                                }
                            } else {
                                if (!specificChannel.isEmpty()) {
                                    if (channelKey.equals(specificChannel)) {
                                        displayNotification = true;
                                    } else {
                                        displayNotification = false;
                                    }
                                }
                            }
                        }

                        if (displayNotification) {
                            notificationContent += PCoreSchoolProfile.htmlFeedBlock("feedblock", "file:///android_asset/fanotifications.svg", rec.getString("sent"), channelReference, message, "", "", "");
                        }
                    } else {
                        if (specificChannel.isEmpty()) {
                            notificationContent += PCoreSchoolProfile.htmlFeedBlock("feedblock", "file:///android_asset/fanotifications.svg", rec.getString("sent"), "&nbsp;", message, "", "", "");
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // A JSON error discards everything rendered so far in favour of the error text.
            notificationContent = theActivity.getResources().getString(R.string.str_ErrorRetrievingNotifications);
        }
    }

    public String notificationBody(String rawText){
        return rawText;
    }

    /**
     * Loads notificationContent as it stands and scrolls to the top; like every WebView call, this
     * belongs on the UI thread.
     */
    public void show(){
        webView.setBackgroundColor((AppSettings.sharedSettings().isDarkModeOn())?MySchoolDay.DARKMODE_BACKGROUND:MySchoolDay.LIGHTMODE_BACKGROUND);
        webView.loadDataWithBaseURL("file:///android_asset", AppSettings.sharedSettings().wrapHTML(notificationContent),"text/html", "utf-8", null);
        webView.scrollTo(0, 0);
    }

    /**
     * Shows a fixed "Filtering..." page in the same wrapper and scrolls to the top.
     */
    public void showWorking(){
        webView.setBackgroundColor((AppSettings.sharedSettings().isDarkModeOn())?MySchoolDay.DARKMODE_BACKGROUND:MySchoolDay.LIGHTMODE_BACKGROUND);
        webView.loadDataWithBaseURL("file:///android_asset", AppSettings.sharedSettings().wrapHTML("Filtering..."),"text/html", "utf-8", null);
        webView.scrollTo(0, 0);
    }

    protected void onPostExecute(final String result) {
        // Without an activity there is no way to reach the UI thread here, so nothing is cached or
        // shown.
        if (theActivity != null) {
            theActivity.runOnUiThread(new Runnable() {
                public void run() {
                    // dismiss the progress dialog if it is showing
                    if (progress != null) {
                        if (progress.isShowing()) {
                            progress.dismiss();
                        }
                    }
                    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(MySchoolDay.appContext);
                    Boolean showAllNotifications = sharedPref.getBoolean("ShowAllNotifications",true);
                    // When the request failed, the error text is cached as well, replacing any
                    // earlier cache.
                    sharedPref.edit().putString("NotificationsCache", notificationContent).apply();
                    if (webView != null) {
                        webView.setBackgroundColor((AppSettings.sharedSettings().isDarkModeOn())?MySchoolDay.DARKMODE_BACKGROUND:MySchoolDay.LIGHTMODE_BACKGROUND);
                        webView.loadDataWithBaseURL("file:///android_asset", AppSettings.sharedSettings().wrapHTML(notificationContent),"text/html", "utf-8", null);
                    }
                }
            });
        }
    }
}
