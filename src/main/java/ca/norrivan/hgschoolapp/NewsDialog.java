/*
 * Shows school news in a dialog's WebView, with a spinner that narrows it to all news, news
 * without a channel, or one subscribed channel. onCreateView sets up the view, shows the HTML last
 * cached under NewsCache straight away and fills the spinner. It then calls refresh, which starts
 * a LoadNews task for the unfiltered list. Each spinner selection starts another LoadNews for that
 * filter. mView also marks whether the view exists, and refresh does nothing until it is set.
 */
package ca.norrivan.hgschoolapp;

import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.util.ArrayList;

public class NewsDialog extends HtmlDialog {

    /**
     * contents starts as the busy page, so there is something to show before any cached or fetched
     * HTML is available.
     */
    public NewsDialog() {contents = HGACoreUtils.busyHTML();}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.news_dialog, container, false);

        // Set before the refresh call at the end of this method, since refresh skips loading while
        // mView is null.
        mView = view;

        // Restore preferences
        defaults = PreferenceManager.getDefaultSharedPreferences(getActivity());
        view.setBackgroundColor(AppSettings.backgroundColor());
        Button doneButton = view.findViewById(R.id.popupDoneButton);
        doneButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                NewsDialog.this.dismiss();
            }
        });

        resultsView = view.findViewById(R.id.htmlContent);
        WebView wv = resultsView;
        wv.getSettings().setAllowContentAccess(true);
        wv.getSettings().setAllowFileAccess(true);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.setWebViewClient(new MSDWebViewClient());
        DisplayMetrics dm = MySchoolDay.appContext.getResources().getDisplayMetrics();
        // Above density 2, the page is zoomed to density × 100 percent, e.g. 300 at density 3; at
        // 2 or below, the WebView keeps its default scale.
        if (dm.density > 2){
            wv.setInitialScale(Math.round(100 * dm.density));
        }
        wv.setBackgroundColor(AppSettings.backgroundColor());
        wv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        if (AppSettings.sharedSettings().isDarkModeOn())
        {
            LinearLayout doneButtonContainer = view.findViewById(R.id.doneButtonContainer);
            doneButtonContainer.setBackground(getActivity().getDrawable(R.drawable.gradient_dark));
            LinearLayout popupTitleContainer = view.findViewById(R.id.popupTitleContainer);
            popupTitleContainer.setBackgroundColor(Color.parseColor("#222222"));
        }

        // Shows the cached HTML at once while fresh data loads.
        contents = defaults.getString("NewsCache", HGACoreUtils.busyHTML());

        // filter entries: all news, news without channels, then each subscribed channel
        newsFilters = new ArrayList<String>();
        newsChannels = new ArrayList<String>();
        newsFilters.add(getActivity().getResources().getString(R.string.str_News));
        newsFilters.add(getActivity().getResources().getString(R.string.str_news_no_channels));
        // Each non-empty key adds its display name to newsFilters and itself to newsChannels in
        // the same step, so the two lists stay aligned with an offset of 2.
        for (String key : MySchoolDay.app.currentSchoolProfile.subscribedChannelsSortedByName())
        {
            if (key.length() > 0 && !newsFilters.contains(key))
            {
                newsFilters.add(MySchoolDay.app.currentSchoolProfile.nameOfChannel(key));
                newsChannels.add(key);
            }
        }
        Spinner spinner = mView.findViewById(R.id.popupSpinner);
        spinner.setAdapter(new HGSchoolSpinnerAdapter(newsFilters));
        spinner.setOnItemSelectedListener(new NewsDropdown());

        // show the cached contents on the UI thread
        MySchoolDay.app.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // The asset base URL lets relative links in the wrapped HTML resolve to files
                // bundled in the app's assets.
                resultsView.loadDataWithBaseURL("file:///android_asset", AppSettings.sharedSettings().wrapHTML(contents), "text/html", "utf-8", null);
            }
        });
        refresh();

        return view;
    }

    @Override
    public void refresh() {
        if (mView != null) {
            new LoadNews(getActivity(), true, true, "", true, resultsView, getActivity()).execute();
        }
    }

    ArrayList<String> newsFilters;
    ArrayList<String> newsChannels;

    /**
     * Spinner positions 0 and 1 are fixed filters; later positions are channels, whose keys sit at
     * the same place in newsChannels.
     */
    class NewsDropdown implements AdapterView.OnItemSelectedListener {

        boolean finishedSetup;

        public NewsDropdown() {
            finishedSetup = false;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            // show loading message
            resultsView.loadData(HGACoreUtils.busyHTML(), "text/html; utf-8", null);
            if (pos == 0) {
                new LoadNews(getActivity(), true, true, "", true, resultsView, getActivity()).execute();
            } else if (pos == 1) {
                new LoadNews(getActivity(), true, true, "", false, resultsView, getActivity()).execute();
            } else {
                // With channel keys [a, b], position 3 reads newsChannels.get(1), which is b.
                new LoadNews(getActivity(), false, false, newsChannels.get(pos - 2), true, resultsView, getActivity()).execute();
            }
            finishedSetup = true;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }

    };
}
