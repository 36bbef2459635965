/*
 * A fragment that shows the school's absence page in a WebView, at the address held in
 * MySchoolDay.app.currentSchoolProfile.absencesEmail. That page loads on every resume through
 * refresh() and again when the reload button is tapped, while the back button steps through the
 * WebView's history. A private WebViewClient keeps navigation inside the WebView, except for links
 * its HGACoreUtils check accepts, which go out through ACTION_VIEW. checkAgreement() and agreed()
 * handle a notice page gated by a per-title flag in default shared preferences.
 */
package ca.norrivan.hgschoolapp;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;

public class ModuleAbsence extends FragmentModule {

    private View view;
    private WebView webView;
    String urlTitle;
    String url;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.module_website, container, false);

        webView = (WebView) view.findViewById(R.id.webView);
        ModuleWebViewClient wvc = new ModuleWebViewClient();
        ImageView back = ((ImageView) view.findViewById(R.id.button_back));
        // The back image is kept only when the layout has it, so onPageFinished can update it
        // after each load.
        if (back != null)
            wvc.backButton = back;
        webView.setWebViewClient(wvc);
        webView.getSettings().setJavaScriptEnabled(true);

        DisplayMetrics metrics = MySchoolDay.appContext.getResources().getDisplayMetrics();
        // Only on screens denser than 2x does the page start zoomed to density times 100 percent.
        // For example, density 3 gives setInitialScale(300), while at 2 or below the WebView's own
        // default scale applies.
        if (metrics.density > 2) {
            webView.setInitialScale(Math.round(metrics.density * 100));
        }
        ((Button) view.findViewById(R.id.agreebuttonweb)).setVisibility(View.INVISIBLE);

        view.findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // At the start of the history a tap does nothing, rather than leaving the page.
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });
        view.findViewById(R.id.button_reload).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                webView.loadUrl(MySchoolDay.app.currentSchoolProfile.absencesEmail);
            }
        });


        return view;
    }

    public void agreed()
    {
        ImageView back = ((ImageView) view.findViewById(R.id.button_back));
        if (back != null) {
            if (webView.canGoBack()) {
                back.setBackground(MySchoolDay.appContext.getResources().getDrawable(R.drawable.buttonwebbackhg));
            } else {
                back.setBackground(MySchoolDay.appContext.getResources().getDrawable(R.drawable.buttonwebbackhg));
            }
        }
        webView.loadUrl(MySchoolDay.app.currentSchoolProfile.absencesEmail);
    }
    public boolean checkAgreement()
    {
        // The key is "TAB_AGREED__" followed by urlTitle, so each title has its own flag, which
        // reads false when absent. While it is false, the notice replaces the WebView's content
        // and false is returned. This method never sets the flag.
        if (!PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("TAB_AGREED__"+urlTitle, false)) {
            String html = "<h2>"+getString(R.string.str_notice)+"</h2><p>"+getString(R.string.str_externaltabnotice1) +"</p> <p><span style='color: #2255cc;text-align:center;'><strong>"+urlTitle+"</strong></span></p><p>"+getString(R.string.str_externaltabnotice2)+"</p>";
            webView.loadData(html, "text/html; charset=UTF-8", null);
            return false;
        }
        ((Button) view.findViewById(R.id.agreebuttonweb)).setVisibility(View.INVISIBLE);
        return true;
    }

    /**
     * Reloading on each resume discards any in-page navigation made before the fragment left the
     * foreground.
     */
    public void onResume() {
        super.onResume();
        refresh();
    }

    public void refresh() {
        super.refresh();
        webView.loadUrl(MySchoolDay.app.currentSchoolProfile.absencesEmail);
    }


    private class ModuleWebViewClient extends WebViewClient {
        ImageView backButton;
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true on both paths means the WebView never follows a link by itself. Links
            // the HGACoreUtils check accepts open outside through ACTION_VIEW, and all others are
            // loaded into this WebView explicitly.
            if (HGACoreUtils.isHttpsLinkTo(url, "s.mysd.ca")) {
                // The user id is appended only when it is non-null and non-empty; otherwise the
                // link opens unchanged.
                if (AgendaApplication.userId != null && AgendaApplication.userId.length() > 0) {
                    // if we have a user id, then append it to the end of
                    // the URL.
                    url = HGACoreUtils.withUserId(url);
                }
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } else {
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }

        @Override
        public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
            super.onReceivedLoginRequest(view, realm, account, args);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs after every page load. It reads the fragment's webView, which is the view this
            // client is attached to.
            if (backButton != null)
                if (webView.canGoBack()) {
                    backButton.setBackground(MySchoolDay.appContext.getResources().getDrawable(R.drawable.buttonwebbackhg));
                } else {
                    backButton.setBackground(MySchoolDay.appContext.getResources().getDrawable(R.drawable.buttonwebbackhg));
                }
            super.onPageFinished(view, url);
        }

    }
}
