/*
 * Shows upcoming events in an HTML dialog. The title is set before the parent builds the view, a
 * busy page is posted to the WebView on the UI thread, and a LoadUpcoming task is started to fill
 * it. refresh reruns the loader only while the dialog still has a view.
 */
package ca.norrivan.hgschoolapp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

public class UpcomingDialog extends HtmlDialog {

    //------------------------------------------------------------
    //  ~ Public Methods ~
    //------------------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        title = getActivity().getResources().getString(R.string.str_upcomingevents);
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // ---start with loading screen---
        MySchoolDay.app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resultsView.loadDataWithBaseURL("file:///android_asset", AppSettings.sharedSettings().wrapHTML(HGACoreUtils.busyHTML()), "text/html", "utf-8", null);
            }
        });

        new LoadUpcoming(getActivity(), "", resultsView, getActivity()).execute();
        return view;
    }

    @Override
    public void refresh() {
        super.refresh();
        if (getView() != null) {
            // The WebView is looked up again from the current view instead of being taken from the
            // resultsView field.
            WebView resultsView = (WebView) getView().findViewById(R.id.htmlContent);

            new LoadUpcoming(getActivity(), "", resultsView, getActivity()).execute();
        }
    }
}
