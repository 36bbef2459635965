/*
 * Shows a web page in a WebView and asks the user to acknowledge a notice about it, once per page
 * title. onCreateView loads the url field with the link handler already set. Each onResume calls
 * checkAgreement. When the stored flag for urlTitle is set, it returns true and onResume calls
 * agreed. Otherwise it shows a dialog that can't be cancelled, whose OK button stores the flag and
 * calls agreed itself.
 */
package ca.norrivan.hgschoolapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class ModuleUnsafe extends FragmentModule {
    private WebView webView;
    private View view;
    String url;
    String urlTitle;

    public ModuleUnsafe() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.module_website,container,false);
        webView =  (WebView) view.findViewById(R.id.webView);


        DisplayMetrics metrics = MySchoolDay.appContext.getResources().getDisplayMetrics();
        // Same zoom rule as the other modules: a density of 3.0 gives an initial scale of 300
        // percent, and densities of 2.0 or less keep the default.
        if (metrics.density > 2.0) {
            float newDensity = metrics.density * 100.0f;
            webView.setInitialScale(Math.round(newDensity));
        }


        webView.setWebViewClient(new ModuleWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);



        return view;

    }

    @Override
    public void onResume() {
        super.onResume();
        if (checkAgreement()) {
            agreed();
        }
    }

    public boolean checkAgreement() {
        final SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // The key is "TAB_AGREED_" followed by the title, so a title of "Library" uses
        // TAB_AGREED_Library, and each title is asked about separately.
        if (defaults.getBoolean("TAB_AGREED_" + urlTitle, false)) {
            return true;
        }

        // The notice is HTML, so it is shown in its own WebView, which becomes the dialog's view.
        WebView messagePanel = new WebView(getActivity());

        String message =
                "<h2>" + getString(R.string.str_notice) + "</h2>" +
                        "<p>" + getString(R.string.str_externaltabnotice1) + "</p>" +
                        " <p><span style='color: #2255cc;text-align:center;'><strong>" + urlTitle + "</strong></span></p>" +
                        "<p>" + getString(R.string.str_externaltabnotice2) + "</p>";

        messagePanel.loadData(message, "text/html; charset=UTF-8", null);

        new AlertDialog.Builder(getActivity())
                .setTitle(urlTitle)
                .setView(messagePanel)
                .setCancelable(false)
                .setNeutralButton(getString(R.string.str_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // commit stores the flag before agreed runs, so the next checkAgreement
                        // returns true.
                        defaults.edit().putBoolean("TAB_AGREED_" + urlTitle,true).commit();
                        agreed();
                    }
                })
                .show();
        // false means the dialog is still open; agreed then runs from its OK button rather than
        // from onResume.
        return false;

    }

    public void refresh()  {
        super.refresh();
    }

    public void agreed() {

    }

    private class ModuleWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (HGACoreUtils.isHttpsLinkTo(url, "s.agenda-links.example")) {
                String theUrl = url;
                if (AgendaApplication.userId != null && AgendaApplication.userId.length() > 0)
                    theUrl = HGACoreUtils.withUserId(theUrl);

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(theUrl));
                startActivity(intent);
                return true;
            }
            // Returning true after loading the URL by hand keeps all other links inside this
            // WebView.
            view.loadUrl(url);
            return true;
        }
    }


}
