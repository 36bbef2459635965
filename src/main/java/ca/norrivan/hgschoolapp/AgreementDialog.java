/*
 * Shows an HTML text (contents) under a title in a WebView dialog, and records in preferences that
 * the user accepted it when Done is pressed. Callers set title and contents; onCreateView loads
 * them, and refresh reloads them into a view that already exists. Links tapped in the page go
 * through HgaWebViewClient. Links with the didtap scheme trigger sidebar or calendar actions,
 * short links get the user id appended before they open outside, and any other link is handed to
 * an external app.
 */
package ca.norrivan.hgschoolapp;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AgreementDialog extends MSDDialogFragment {
    View mView;
    WebView resultsView;
    public String contents = "";
    LinearLayout container;
    String title;
    Button doneButton;
    SharedPreferences defaults;

    public AgreementDialog() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             final ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.agreement_dialog, container, false);
        defaults = PreferenceManager.getDefaultSharedPreferences(getActivity());
        view.setBackgroundColor(AppSettings.backgroundColor());
        Button doneButton = (Button) view.findViewById(R.id.popupDoneButton);
        doneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MySchoolDay.appContext);
                // The acceptance key carries the app's filePrefix, so a different prefix reads and
                // writes a separate flag.
                preferences.edit().putBoolean(MySchoolDay.app.filePrefix() + "userAgreementConfirm" , true).commit();
                dismiss();
            }
        });

        TextView popupTitle = (TextView) view.findViewById(R.id.popupTitle);
        popupTitle.setText(title);

        WebView wv = (WebView) view.findViewById(R.id.htmlContent);
        this.resultsView = wv;
        wv.getSettings().setAllowContentAccess(true);
        wv.getSettings().setAllowFileAccess(true);
        wv.getSettings().setJavaScriptEnabled(true);

        wv.setWebViewClient(new HgaWebViewClient());
        DisplayMetrics metrics = MySchoolDay.appContext.getResources().getDisplayMetrics();
        // Only screens denser than 2.0 get an explicit initial scale. For example, a density of
        // 3.0 gives setInitialScale(300), which is 300 percent; lower densities keep the WebView
        // default.
        if (metrics.density > 2.0) {
            wv.setInitialScale(Math.round(100 * metrics.density));
        }
        wv.setBackgroundColor(AppSettings.backgroundColor());
        wv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // Dark mode swaps the button area to a dark gradient and the title bar to a dark grey.
        if (AppSettings.sharedSettings().isDarkModeOn()) {
            LinearLayout btnview = (LinearLayout) view.findViewById(R.id.doneButtonContainer);
            btnview.setBackground(getActivity().getDrawable(R.drawable.gradient_dark));
            LinearLayout titleBar = (LinearLayout) view.findViewById(R.id.popupTitleContainer);
            titleBar.setBackgroundColor(Color.parseColor("#222222"));
        }



        MySchoolDay.app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resultsView.loadDataWithBaseURL("file:///android_asset", AppSettings.sharedSettings().wrapHTML(contents), "text/html", "utf-8", null);
            }
        });
        return view;
    }

    /**
     * Each branch returns true, so the WebView itself only navigates when the page calls loadUrl
     * in the "somePartOfYourUniqueUrl" branch.
     */
    class HgaWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // An indexOf of 0 means the URL starts with this prefix.
            if (url.indexOf("didtap://feedback") == 0) {
                MySchoolDay.app.moduleSidebar.sendFeedback();
                return true;
            }

            if (url.indexOf("didtap://absence") == 0) {
                MySchoolDay.app.moduleSidebar.reportAbsence();
                return true;
            }

            if (url.indexOf("didtap://upcoming") == 0) {
                String[] parts = url.split("/"); // didtap://upcoming/2020-01-01 -> parts[3] is the date
                String datePart = parts[3];
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    // The parsed Date is discarded. The formatter's own calendar now holds the
                    // parsed fields, and getCalendar returns it to set the shared calendar, the
                    // header and the selected fragment.
                    formatter.parse(datePart);
                    Calendar calendar = formatter.getCalendar();
                    PCoreFlexCalendar.sharedCalendar().date(calendar);
                    MySchoolDay.calendarModule.updateHeader(calendar);
                    MySchoolDay.calendarModule.selectedCalendarFragment.refresh();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The dialog closes whether or not the date parsed.
                dismiss();
                return true;
            }

            // The user id is added only when it is non-empty, and the link then opens in an
            // external app.
            if (HGACoreUtils.isHttpsLinkTo(url, "s.shortlinks.example")) {
                if (AgendaApplication.userId != null && AgendaApplication.userId.length() > 0) {
                    // The id starts the query, or is added to it with an ampersand.
                    url = HGACoreUtils.withUserId(url);
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return true;
            }

            // URLs containing this text load inside the dialog's WebView instead of leaving the
            // app.
            if (url.contains("somePartOfYourUniqueUrl"))
            {
                view.loadUrl(url);
                return true;
            }

            // Any other URL goes to an external handler, and true keeps the WebView from
            // navigating; a link that no installed app opens is ignored.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
            return true;
        }
    }

    @Override
    public void refresh() {
        // Before the view exists this does nothing; onCreateView later reads whatever title and
        // contents were set.
        if (getView() != null) {
            TextView popupTitle = (TextView) getView().findViewById(R.id.popupTitle);
            popupTitle.setText(title);
            MySchoolDay.app.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    resultsView.loadDataWithBaseURL("file:///android_asset", AppSettings.sharedSettings().wrapHTML(contents), "text/html", "utf-8", null);
                }
            });
        }
    }
}
