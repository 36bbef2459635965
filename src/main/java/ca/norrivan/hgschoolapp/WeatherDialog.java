/*
 * Shows school weather in an HTML dialog. The title is set before the parent builds the view, and
 * resultsView is taken from that view's htmlContent WebView. A busy page is then posted on the UI
 * thread, and LoadWeather is started with the same WebView. refresh reuses resultsView and reruns
 * the loader only while the view exists.
 */
package ca.norrivan.hgschoolapp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

public class WeatherDialog extends HtmlDialog {

    //------------------------------------------------------------
    //  ~ Public Methods ~
    //------------------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        title = getActivity().getResources().getString(R.string.str_school_weather);
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // ---start with loading screen---
        resultsView = (WebView) view.findViewById(R.id.htmlContent);

        // resultsView must be assigned before this Runnable and LoadWeather read it.
        MySchoolDay.app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resultsView.loadDataWithBaseURL("file:///android_asset", AppSettings.sharedSettings().wrapHTML(HGACoreUtils.busyHTML()), "text/html", "utf-8", null);
            }
        });

        new LoadWeather(getActivity(), resultsView, getActivity()).execute();
        return view;
    }

    @Override
    public void refresh() {
        super.refresh();
        if (getView() != null) {
            new LoadWeather(getActivity(), resultsView, getActivity()).execute();
        }
    }
}
