/*
 * A fragment that shows the website at url in a WebView, but only after the user has agreed once
 * to a notice for that tab. The agreement is stored in the default SharedPreferences under
 * "TAB_AGREED__" plus urlTitle. refresh, run on every resume, calls checkAgreement: when agreed it
 * calls agreed() to load url, and otherwise it shows the notice HTML. The agree button stores the
 * flag and loads the site. updateHeader redraws the back icon after each finished page, in the
 * header color when there is history to go back to and gray when there is none.
 */
package ca.norrivan.hgschoolapp;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class ModuleWebsite extends FragmentModule {
    private View view;
    private WebView webView;

    /**
     * url and urlTitle are not set in this class and must be assigned before refresh runs;
     * urlTitle also forms the preference key, so tabs with the same title share one agreement.
     */
    String url;
    String urlTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.module_website, container, false);

        webView = (WebView) view.findViewById(R.id.webView);
        ModuleWebViewClient client = new ModuleWebViewClient();
        ImageView backButton = (ImageView) view.findViewById(R.id.button_back);
        if (backButton != null) {
            client.backButton = backButton;
        }

        webView.setWebViewClient(new ModuleWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);

        Resources resources = MySchoolDay.appContext.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float scale = metrics.density;
        if (scale > 2.0f) {
            webView.setInitialScale(Math.round(100 * scale));
        }

        final Button button = (Button) view.findViewById(R.id.agreebuttonweb);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Hiding the button at once gives feedback before the page starts loading.
                button.setVisibility(View.INVISIBLE);

                // commit() writes synchronously; a title "Library" stores true under
                // "TAB_AGREED__Library".
                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("TAB_AGREED__" + urlTitle, true).commit();
                agreed();
            }
        });

        view.findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The back button does nothing when the WebView has no history.
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });

        view.findViewById(R.id.button_reload).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Reload checks the agreement again, so until the user agrees it re-shows the
                // notice instead of the site.
                if (checkAgreement()) {
                    agreed();
                }
            }
        });

        TextView theTitleView = (TextView) view.findViewById(R.id.module_title);
        if (theTitleView != null) {
            theTitleView.setText(urlTitle);
        }

        return view;
    }

    public void agreed() {
        TextView theTitleView = (TextView) view.findViewById(R.id.module_title);
        if (theTitleView != null) {
            theTitleView.setText(urlTitle);
        }
        ImageView backButton = (ImageView) view.findViewById(R.id.button_back);
        // updateHeader calls setImageBitmap on the back button without a null check, so it only
        // runs when that button exists.
        if (backButton != null) {
            updateHeader();
        }

        webView.loadUrl(url);
    }
    public boolean checkAgreement() {
        // The stored flag defaults to false, so a title never agreed to shows the notice.
        String agreedTo = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("TAB_AGREED__" + urlTitle, false) ? "true" : "false";
        if (agreedTo.equals("true")) {
            ((Button) view.findViewById(R.id.agreebuttonweb)).setVisibility(View.INVISIBLE);
            return true;
        } else {
            // The notice is built from string resources, with urlTitle inserted as raw HTML in
            // bold blue between the two paragraphs.
            String newHTML = "<h2>" + getString(R.string.str_notice) + "</h2><p>" + getString(R.string.str_externaltabnotice1) + "</p> <p><span style='color: #2255cc;text-align:center;'><strong>" + this.urlTitle + "</strong></span></p><p>" + getString(R.string.str_externaltabnotice2) + "</p>";
            webView.loadData(newHTML, "text/html; charset=UTF-8", null);
        }
        // Only the agreed branch returns true; after the notice is loaded this returns false.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void refresh() {
        super.refresh();
        // view is null until onCreateView, so a refresh before then only calls super.refresh().
        if (view != null) {

            if (checkAgreement()) {
                agreed();
            }
        }
    }

    @Override
    public void updateHeader() {
        super.updateHeader();
        int headerButtonColor = AppSettings.sharedSettings().headerButtonColor();

        Resources resources = MySchoolDay.app.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        int scale = Math.round(metrics.density);

        ImageView backButton = (ImageView) view.findViewById(R.id.button_back);

        // The icon is 40 units times the rounded density: at density 3 this is a 120 × 120 px
        // bitmap.
        int size = 40 * scale;
        Bitmap bm = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        // A new bitmap is drawn on each call; the gray icon marks that back has nowhere to go.
        if (webView.canGoBack()) {
            HGSchoolStyleKit.drawFABack(canvas, new RectF(0.0f, 0.0f, size, size), HGSchoolStyleKit.ResizingBehavior.AspectFit, headerButtonColor);
        }else {
            HGSchoolStyleKit.drawFABack(canvas, new RectF(0.0f, 0.0f, size, size), HGSchoolStyleKit.ResizingBehavior.AspectFit, Color.GRAY);
        }
        backButton.setImageBitmap(bm);

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getView().findViewById(R.id.webView).getLayoutParams();
        // The top margin is 70 times the rounded density whatever the orientation.
        lp.setMargins(0, scale * 70, 0, 0);
        getView().findViewById(R.id.webView).setLayoutParams(lp);
    }

    private class ModuleWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String nextUrl) {
            // Links to this host open in an external app; the user id is added only when one is
            // set.
            if (HGACoreUtils.isHttpsLinkTo(nextUrl, "s.agendalink.example")) {

                if (AgendaApplication.userId != null && AgendaApplication.userId.length() > 0) {
                    nextUrl = HGACoreUtils.withUserId(nextUrl);
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(nextUrl));
                startActivity(intent);
                return true;
            }
            view.loadUrl(nextUrl);
            return true;
        }

        public ImageView backButton;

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
            // Redrawing after each page load keeps the back icon's color in step with canGoBack().
            updateHeader();

            super.onPageFinished(view, url);
        }
    }
}
