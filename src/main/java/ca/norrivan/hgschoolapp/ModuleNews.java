/*
 * Shows school news in a WebView with a spinner that filters it by channel. onCreateView paints
 * the cached news at once and then calls refresh, which runs showNews: that method posts a
 * LoadNews for all news to the UI thread and rebuilds the spinner rows. Choosing a row starts a
 * fresh LoadNews through NewsDropdown. NewsDropdown reads the channel keys that showNews stored in
 * newsChannels, in the same order as the row labels in newsFilters, so the two lists are shared
 * state that must change together.
 */
package ca.norrivan.hgschoolapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Spinner;

import java.util.ArrayList;

public class ModuleNews extends FragmentModule  {
    private WebView webView;
    private View view;
    String url;
    String urlTitle;
    Context context;
    /**
     * Spinner labels: two fixed rows, then one display name per subscribed channel.
     */
    ArrayList<String> newsFilters;
    /**
     * Channel keys that line up with newsFilters from its third entry on, so spinner row pos maps
     * to index pos - 2.
     */
    ArrayList<String> newsChannels;

    Activity activity;

    String newsContent;


    public ModuleNews() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.module_dropdown_webview,container,false);
        webView =  (WebView) view.findViewById(R.id.webView);

        // The client is set before any content loads, so taps in the first page already go through
        // it.
        webView.setWebViewClient(new ModuleWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);

        DisplayMetrics metrics = MySchoolDay.appContext.getResources().getDisplayMetrics();
        // Only screens denser than 2.0 get a fixed zoom. setInitialScale takes a percentage, so a
        // density of 3.0 gives 300, and 2.625 gives 262.5, which rounds to 263.
        if (metrics.density > 2.0) {
            float newDensity = metrics.density * 100.0f;
            webView.setInitialScale(Math.round(newDensity));
        }

        activity = this.getActivity();
        webView.setBackgroundColor(AppSettings.sharedSettings().isDarkModeOn() ? MySchoolDay.DARKMODE_BACKGROUND : MySchoolDay.LIGHTMODE_BACKGROUND);

        // The cached news shows at once, wrapped into a page; the asset base URL lets its markup
        // reach files bundled under assets.
        webView.loadDataWithBaseURL("file:///android_asset",AppSettings.sharedSettings().wrapHTML(AppSettings.sharedSettings().newsCache()), "text/html", "utf-8", null);
        // onViewCreated calls refresh again, so both lifecycle paths end in showNews.
        refresh();
        return view;

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void refresh()  {
        super.refresh();
        showNews();
        updateHeader();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    // view is fully created.
        super.onViewCreated(view,savedInstanceState);
        refresh();
    }
    /**
     * Spinner rows: 0 and 1 load all news, differing only in the fifth LoadNews argument; every
     * later row loads the subscribed channel at its place in newsChannels.
     */
    class NewsDropdown implements AdapterView.OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> parent,
                                   View view, int pos, long id) {
            if (pos == 0)
            {
                new LoadNews(activity, true, true, "",true, webView, activity).execute();
            }
            else if (pos == 1)
            {
                new LoadNews(activity, true, true, "", false, webView, activity).execute();
            }
            else
            {
                // The row's channel key is taken by position, so two channels with the same name
                // stay apart.
                new LoadNews(
                        activity,
                        false,
                        false,
                        newsChannels.get(pos - 2),
                        true,
                        webView,
                        activity
                ).execute();
            }
        }

        public void onNothingSelected(AdapterView<?> parent) {
            // Another interface callback
        }
    }

    public void showNews() {

        AppSettings settings = AppSettings.sharedSettings();

        // Both values are read again on each call. A detached fragment or a view that is not yet
        // inflated stops here, before the spinner is touched.
        activity = getActivity();
        context = AppSettings.sharedSettings().context;

        if (activity == null)
            return;
        if (view == null)
            return;


        // A null value becomes "..." so the length check can't throw. The cache is therefore used
        // only when newsContent was an empty string.
        if (newsContent == null) newsContent = "...";
        if (newsContent.length() <= 0)
            newsContent = settings.newsCache();
        
        // The arguments match spinner row 0, so the page first loads the full news feed.
        MySchoolDay.app.runOnUiThread(new Runnable() {
            public void run() {

                new LoadNews(activity, true, true, "", true, webView, activity).execute();

            }
        });

        // New lists on each call keep rows and keys matched to the current subscriptions. With
        // subscriptions [k1, k2], row 3 reads newsChannels.get(1), which is k2.
        newsFilters = new ArrayList<>();
        newsChannels = new ArrayList<>();
        newsFilters.add(context.getResources().getString(R.string.str_News));
        newsFilters.add(context.getResources().getString(R.string.str_news_no_channels));
        for (String key : MySchoolDay.app.currentSchoolProfile.subscribedChannels()) {
            newsFilters.add(
                    MySchoolDay.app.currentSchoolProfile.nameOfChannel(key)
            );
            newsChannels.add(key);
        }
        Spinner filterSpinner = (Spinner) view.findViewById(R.id.moduleSpinner);
        filterSpinner.setVisibility(View.VISIBLE);
        filterSpinner.setAdapter(new HeaderSpinnerAdapter(newsFilters));
        filterSpinner.setOnItemSelectedListener(new NewsDropdown());
    }

    private class ModuleWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only links to this host leave the app, with the user id added to their query when
            // one is known.
            if (HGACoreUtils.isHttpsLinkTo(url, "s.agenda-links.example")) {
                String theUrl = url;
                if (AgendaApplication.userId != null && AgendaApplication.userId.length() > 0)
                    theUrl = HGACoreUtils.withUserId(theUrl);

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(theUrl));
                startActivity(intent);
                return true;
            }
            // Returning true after loading the URL by hand keeps every other link inside this
            // WebView.
            view.loadUrl(url);
            return true;
        }
    }


}
