package ca.norrivan.hgschoolapp;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class ModuleUpcoming extends FragmentModule {
    private View view;
    String url;
    String urlTitle;
    private WebView webView;

    PCoreFlexCalendar theCalendar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.module_upcoming, container, false);

        webView = (WebView) view.findViewById(R.id.webView);
        webView.setWebViewClient(new ModuleWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);

        Resources resources = MySchoolDay.appContext.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float scale = metrics.density;
        // Only densities above 2 change the initial zoom, given as a percent: a density of 3.0
        // gives 300. At 2.0 or below the WebView keeps its default scale.
        if (scale > 2.0f) {
            webView.setInitialScale(Math.round(100 * scale));
        }

        // The calendar is fetched once and kept, so a recreated view reuses the same instance.
        if (theCalendar == null) {
            theCalendar = PCoreFlexCalendar.sharedCalendar();
        }

        // Cached calendar HTML is shown at once, before any reload has run.
        webView.loadData(theCalendar.getUpcomingHtml(false, ""), "text/html; charset=UTF-8", null);

        ((ImageView) view.findViewById(R.id.button_reload)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });

        return view;
    }

    @Override
    public void refresh() {
        super.refresh();
        // webView is only set in onCreateView, so a refresh before then does nothing past
        // super.refresh().
        if (webView != null) {
            updateHeader();
            // The busy page stays visible while LoadUpcoming, which receives this WebView, runs.
            webView.loadData(HGACoreUtils.busyHTML(), "text/html; charset=UTF-8", null);
            MySchoolDay.app.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new LoadUpcoming(getActivity(), "", webView, getActivity()).execute();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateHeader();
        // refresh calls updateHeader again, so the header margins are applied twice on resume.
        refresh();
    }

    @Override
    public void updateHeader() {
        super.updateHeader();
        Resources resources = MySchoolDay.appContext.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Density is rounded to a whole number, so 2.625 becomes 3 and the portrait margin is 210
        // px.
        int scale = Math.round(metrics.density);

        int orientation = MySchoolDay.appContext.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The cast requires the WebView's layout params to be FrameLayout params, and
            // getView() must be non-null, so this only works after onCreateView.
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
            // Links to this host open in an external app, with the user id added to their query
            // when one is set.
            if (HGACoreUtils.isHttpsLinkTo(nextUrl, "s.agendalink.example")) {

                // The user id is added only when it is non-null and non-empty; otherwise the link
                // opens unchanged.
                if (AgendaApplication.userId != null && AgendaApplication.userId.length() > 0) {
                    nextUrl = HGACoreUtils.withUserId(nextUrl);
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(nextUrl));
                startActivity(intent);
                return true;
            }
            // A date opens in the calendar, as in the upcoming dialog.
            if (nextUrl.indexOf("didtap://upcoming") == 0) {
                // The return value of the delegate is ignored, and the default tab is selected
                // afterwards so the tapped date is shown there.
                new MSDWebViewClient().shouldOverrideUrlLoading(view, nextUrl);
                MySchoolDay.app.tabBar.getTabAt(MySchoolDay.app.defaultTabId).select();
                return true;
            }
            // Every other link is loaded in this WebView, and true is returned because loadUrl has
            // already handled it.
            view.loadUrl(nextUrl);
            return true;
        }
    }


}
