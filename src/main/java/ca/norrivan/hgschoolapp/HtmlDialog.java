/*
 * Dialog fragment that shows an HTML string in a WebView under a title, with a done button that
 * dismisses it. The caller sets contents and title before the view is created, or changes them
 * later and calls refresh. Both paths pass contents through AppSettings wrapHTML and load it with
 * the asset folder as base URL, and dark mode darkens the title and button bars.
 */
package ca.norrivan.hgschoolapp;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

public class HtmlDialog extends MSDDialogFragment {
    View mView;
    Button doneButton;
    LinearLayout container;
    SharedPreferences defaults;
    /**
     * Raw HTML body, read each time the page is loaded, and empty until set.
     */
    public String contents = "";
    WebView resultsView;
    String title;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.html_dialog, container, false);
        defaults = PreferenceManager.getDefaultSharedPreferences(getActivity());
        view.setBackgroundColor(AppSettings.backgroundColor());
        ((Button) view.findViewById(R.id.popupDoneButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ((TextView)view.findViewById(R.id.popupTitle)).setText(title);

        resultsView = (WebView)view.findViewById(R.id.htmlContent);
        resultsView.getSettings().setAllowContentAccess(true);
        resultsView.getSettings().setAllowFileAccess(true);
        // Page navigation is handled by MSDWebViewClient.
        resultsView.getSettings().setJavaScriptEnabled(true);

        resultsView.setWebViewClient(new MSDWebViewClient());

        DisplayMetrics metrics = MySchoolDay.appContext.getResources().getDisplayMetrics();
        // Above density 2 the initial zoom is the density as a percentage, so density 3 starts at
        // 300; at 2 or below the WebView keeps its default.
        if (metrics.density > 2)
            resultsView.setInitialScale(Math.round(100*metrics.density));

        resultsView.setBackgroundColor(AppSettings.backgroundColor());

        resultsView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        if (AppSettings.sharedSettings().isDarkModeOn()) {
            LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.doneButtonContainer);
            linearLayout.setBackground(getActivity().getDrawable(R.drawable.gradient_dark));
            LinearLayout titleBar = (LinearLayout)view.findViewById(R.id.popupTitleContainer);
            titleBar.setBackgroundColor(Color.parseColor("#222222"));
        }

        MySchoolDay.app.runOnUiThread(new Runnable() {
            public void run() {
                // With this base URL, relative paths in the wrapped HTML resolve to files in the
                // app's assets.
                resultsView.loadDataWithBaseURL("file:///android_asset", AppSettings.sharedSettings().wrapHTML(contents), "text/html", "utf-8", null);
            }
        });

        return view;
    }

    @Override
    public void refresh() {
        // Before the view exists nothing happens, and onCreateView later loads the current title
        // and contents.
        if (getView() != null) {
            ((TextView) getView().findViewById(R.id.popupTitle)).setText(title);
            MySchoolDay.app.runOnUiThread(new Runnable() {
                public void run() {
                    resultsView.loadDataWithBaseURL("file:///android_asset", AppSettings.sharedSettings().wrapHTML(contents), "text/html", "utf-8", null);
                }
            });
        }
    }
}
