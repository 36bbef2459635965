/*
 * A fragment that shows weather in a WebView filled by a LoadWeather task. Creating the view, the
 * reload button and refresh all put up a busy page and start a new LoadWeather with this WebView.
 * onResume only resets the header margins and does not reload. Every link tapped in the page loads
 * in the same WebView.
 */
package ca.norrivan.hgschoolapp;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class ModuleWeather extends FragmentModule {
    private WebView webView;
    private View view;

    String url;
    String urlTitle;
    Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.module_weather, container, false);

        webView = (WebView) view.findViewById(R.id.webView);
        webView.setWebViewClient(new ModuleWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);

        Resources resources = MySchoolDay.appContext.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float scale = metrics.density;
        // Above density 2 the initial zoom is set to the density as a percent, e.g. 2.75 gives
        // 275.
        if (scale > 2.0f) {
            webView.setInitialScale(Math.round(100*scale));
        }

        activity = getActivity();
        // onCreateView runs on the UI thread, so runOnUiThread runs this at once and the task
        // starts before the busy page below is loaded.
        MySchoolDay.app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new LoadWeather(getActivity(), webView, getActivity()).execute();
            }
        });

        ((ImageView) view.findViewById(R.id.button_reload)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike refresh, the reload button skips super.refresh() and updateHeader.
                webView.loadData(HGACoreUtils.busyHTML(), "text/html; charset=UTF-8", null);
                new LoadWeather(getActivity(), webView, getActivity()).execute();
            }
        });
        webView.loadData(HGACoreUtils.busyHTML(), "text/html; charset=UTF-8", null);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This module does not reload on resume; the content loaded at creation is kept.
        updateHeader();
    }

    @Override
    public void refresh() {
        super.refresh();

        updateHeader();

        // webView is used without a null check, so refresh must not run before onCreateView.
        webView.loadData(HGACoreUtils.busyHTML(), "text/html; charset=UTF-8", null);
        MySchoolDay.app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new LoadWeather(getActivity(), webView, getActivity()).execute();
            }
        });
    }

    @Override
    public void updateHeader() {
        super.updateHeader();

        Resources resources = MySchoolDay.appContext.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Rounding the density gives a whole-number factor: 1.5 becomes 2, so the landscape margin
        // is 100 px and the portrait margin 140 px.
        int scale = Math.round(metrics.density);

        int orientation = MySchoolDay.appContext.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The WebView must sit in a FrameLayout for this cast to work.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getView().findViewById(R.id.webView).getLayoutParams();
            lp.setMargins(0, scale * 50, 0, 0);
            getView().findViewById(R.id.webView).setLayoutParams(lp);
        }else {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getView().findViewById(R.id.webView).getLayoutParams();
            lp.setMargins(0, scale * 70, 0, 0);
            getView().findViewById(R.id.webView).setLayoutParams(lp);
        }
    }

    private class ModuleWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String nextUrl) {
            // All links, whatever their host, load inside this WebView.
            view.loadUrl(nextUrl);
            return true;
        }
    }
}
