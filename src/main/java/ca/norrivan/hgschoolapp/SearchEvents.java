package ca.norrivan.hgschoolapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ShareActionProvider;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class SearchEvents {

    String className;
    String key;
    String key2;
    int titleColor;
    int appColor;
    int index;
    ArrayList<String> myStringArray1;
    EditText input;
    AlertDialog dialog;

    WebView resultsView;
    EditText searchText;
    ShareActionProvider mShareActionProvider;
    LinearLayout container;
    /**
     * Field initializers run before the constructor body, so both this and the inflated view need
     * MySchoolDay.app to exist at construction.
     */
    SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(MySchoolDay.app);
    private SwipeDetector swipeDetector;
    /**
     * container has not been assigned when this initializer runs, so it is null and the view is
     * inflated without a parent.
     */
    View view = MySchoolDay.app.getLayoutInflater().inflate(R.layout.search_events,
            container, false);
    MSDWebViewClient webViewClient;

    public SearchEvents() {

        searchText = (EditText) view.findViewById(R.id.searchText);
        searchText.setHint(MySchoolDay.app.getResources().getString(R.string.str_searchhint));
        searchText.setOnEditorActionListener(new DoneOnEditorActionListener());
        searchText.setBackgroundColor(AppSettings.textfieldColor());
        searchText.setTextColor(AppSettings.foregroundColor());
        searchText.setHintTextColor(Color.GRAY);
        view.setBackgroundColor(AppSettings.backgroundColor());
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        resultsView = (WebView) view.findViewById(R.id.searchResults);
        resultsView.getSettings().setAllowContentAccess(true);
        resultsView.getSettings().setAllowFileAccess(true);
        resultsView.getSettings().setJavaScriptEnabled(true);
        webViewClient = new MSDWebViewClient();
        resultsView.setWebViewClient(webViewClient);
        DisplayMetrics metrics = MySchoolDay.appContext.getResources().getDisplayMetrics();
        float density = metrics.density;
        // The initial scale is a percentage: density 3 gives setInitialScale(300). Densities of 2
        // or less keep the WebView's default.
        if (density > 2) {
            resultsView.setInitialScale(Math.round(100 * density));
        }
        resultsView.setBackgroundColor(AppSettings.backgroundColor());
        resultsView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        if (AppSettings.sharedSettings().isDarkModeOn()) {
            ((LinearLayout) view.findViewById(R.id.doneButtonContainer)).setBackground(MySchoolDay.app.getDrawable(R.drawable.gradient_dark));
        }

        MySchoolDay.app.runOnUiThread ( new Runnable() {
            public void run() {
                // A blank block 1000 pixels tall gives the results area height before any search
                // has run.
                int placeholder = 1000;
                String content = "<div style='display: block; height: " + placeholder + "px;'><br /></div>";
                content = AppSettings.sharedSettings().wrapHTML(content);
                resultsView.loadDataWithBaseURL("file:///android_asset", content, "text/html", "utf-8", null);
            }
        });

    }
    /**
     * Replaces the results with busy HTML at once, then starts the task from the UI thread; the
     * task later swaps in the real results.
     */
    public void search(String searchFor) {
        final String searchTerm = searchFor;
        resultsView.loadData(HGACoreUtils.busyHTML(), "text/html; charset=UTF-8", null);
        webViewClient.dialog = dialog;
        final SearchEvents finalView = this;

        MySchoolDay.app.runOnUiThread ( new Runnable() {
            public void run() {
                UpdateSearchResults updateSearchResults = new UpdateSearchResults(MySchoolDay.app, searchTerm);
                updateSearchResults.execute();
                finalView.view.invalidate();
            }
        });
    }
    /**
     * The results are kept in the searchResults field rather than returned, and onPostExecute
     * reads them from there.
     */
    class UpdateSearchResults extends AsyncTask<String, String, String> {

        Context context;
        String filter;
        String searchResults;

        public UpdateSearchResults(Context ctx) {
            context = ctx;
            filter = "";
        }
        public UpdateSearchResults(Context ctx, String searchTerm) {
            context = ctx;
            filter = searchTerm;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... args) {

            // Runs in the background; an empty filter is passed through unchanged.
            searchResults = PCoreFlexCalendar.sharedCalendar().getSearchResults(filter);
            return null;
        }
        protected void onPostExecute(String result) {
            MySchoolDay.app.runOnUiThread ( new Runnable() {
                public void run() {
                    resultsView.loadDataWithBaseURL("file:///android_asset", AppSettings.sharedSettings().wrapHTML(searchResults), "text/html", "utf-8", null);
                }
            });
        }
    }
    /**
     * Returns true in every branch, so the WebView itself loads a URL only through the explicit
     * loadUrl call.
     */
    class HgaWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.indexOf("didtap://upcoming") == 0) {
                String[] items =url.split("/");
                SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    parser.parse(items[3]);
                    // After a successful parse the parser's calendar holds the parsed date, which
                    // then becomes the calendar's date, header and refreshed fragment.
                    Calendar c = parser.getCalendar();
                    PCoreFlexCalendar.sharedCalendar().date(c);
                    MySchoolDay.calendarModule.updateHeader(c);
                    MySchoolDay.calendarModule.selectedCalendarFragment.refresh();
                    return true;
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // A date that fails to parse is printed and the link is still treated as handled.
                return true;
            } else if (HGACoreUtils.isHttpsLinkTo(url, "s.shortlinks.example")) {
                String urlString = url;
                if (AgendaApplication.userId != null && AgendaApplication.userId.length() > 0) {
                    // The user id starts the query, or is added to it with "&".
                    urlString = HGACoreUtils.withUserId(urlString);
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
                return true;
            } else if (url.contains("somePartOfYourUniqueUrl")) {
                view.loadUrl(url);
                return true;
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                return true;
            }
        }
    }
    class DoneOnEditorActionListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the Done action searches; other actions return false so the default handling
            // applies.
            if (actionId == EditorInfo.IME_ACTION_DONE) {

                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // Searches the text currently in the field.
                search(searchText.getText().toString());
                return true;
            }
            return false;
        }
    }
}
