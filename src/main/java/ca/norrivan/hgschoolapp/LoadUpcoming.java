/*
 * Computes the upcoming-items HTML from the shared calendar on a background thread and keeps it in
 * upcomingContent. onPostExecute then loads it, wrapped by AppSettings, into the given WebView on
 * the UI thread, with the asset folder as the base URL.
 */
package ca.norrivan.hgschoolapp;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.webkit.WebView;

/**
 * Background task that builds the upcoming items HTML and shows it in a WebView
 * */
class LoadUpcoming extends AsyncTask<String, String, String> {
    Activity theActivity;
    Context context;
    WebView webView;
    String upcomingContent;
    String filter;

    public LoadUpcoming(Context ctx, String filter, WebView webView, Activity ta) {
        this.context = ctx;
        this.filter = filter;
        this.webView = webView;
        this.theActivity = ta;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    protected String doInBackground(String... params) {
        // The first argument is passed as true and the filter as given; the returned HTML is held
        // here only until onPostExecute reads it.
        upcomingContent = PCoreFlexCalendar.sharedCalendar().getUpcomingHtml(true, filter);
        return null;
    }

    protected void onPostExecute(final String result) {
        theActivity.runOnUiThread(new Runnable() {
            public void run() {
                webView.setBackgroundColor((AppSettings.sharedSettings().isDarkModeOn())?MySchoolDay.DARKMODE_BACKGROUND:MySchoolDay.LIGHTMODE_BACKGROUND);
                webView.loadDataWithBaseURL("file:///android_asset", AppSettings.sharedSettings().wrapHTML(upcomingContent),"text/html", "utf-8", null);
            }
        });
    }
}
