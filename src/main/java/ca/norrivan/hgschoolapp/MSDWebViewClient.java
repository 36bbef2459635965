package ca.norrivan.hgschoolapp;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MSDWebViewClient extends WebViewClient {

    /**
     * Optional dialog hosting the page; every branch except the loadUrl one dismisses it when it
     * is set.
     */
    public android.app.AlertDialog dialog;

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        // indexOf(...) == 0 is a prefix test, so text after the action name still matches.
        if (url.indexOf("didtap://feedback") == 0)
        {
            if (dialog != null) { dialog.dismiss(); }
            MySchoolDay.app.moduleSidebar.sendFeedback();
            return true;
        }
        if (url.indexOf("didtap://absence") == 0)
        {
            if (dialog != null) { dialog.dismiss(); }
            MySchoolDay.app.moduleSidebar.reportAbsence();
            return true;
        }
        if (url.indexOf("didtap://upcoming") == 0) {
            String[] parts = url.split("/");
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            try
            {
                formatter.parse(parts[3]);
                // After a successful parse, the formatter's calendar holds the parsed date. That
                // date becomes the shared calendar's date before the header and visible calendar
                // refresh. On a parse failure nothing changes, but the dialog still closes.
                Calendar calendar = formatter.getCalendar();
                PCoreFlexCalendar.sharedCalendar().date(calendar);
                MySchoolDay.calendarModule.updateHeader(calendar);
                MySchoolDay.calendarModule.selectedCalendarFragment.refresh();
            } catch (ParseException e)
            {
                e.printStackTrace();
            }

            if (dialog != null) { dialog.dismiss(); }
            return true;
        }
        if (url.indexOf("didtap://acks") == 0)
        {
            String defaultAcknowledgementsHtml = HGACoreUtils.loadTextFile("acknowledgements_a.html");
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MySchoolDay.app);
            // A stored "acknowledgements" preference takes precedence over the bundled
            // acknowledgements_a.html text.
            String acknowledgementsHtml = prefs.getString("acknowledgements", defaultAcknowledgementsHtml);
            if (dialog != null) { dialog.dismiss(); }
            MySchoolDay.app.showHtmlDialog(   MySchoolDay.app.getString(R.string.str_acknowledgments)  ,  acknowledgementsHtml);
            return true;
        }

        if (HGACoreUtils.isHttpsLinkTo(url, "s.school-links.example"))
        {
            if (dialog != null) { dialog.dismiss(); }
            if (AgendaApplication.userId != null && AgendaApplication.userId.length() > 0)
            {
                // Starts the query with "?", or adds to it with "&".
                url = HGACoreUtils.withUserId(url);
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            MySchoolDay.app.startActivity(intent);
            return true;
         }

        if (url.contains("somePartOfYourUniqueUrl")) {
            //load url
            view.loadUrl(url);
            return true;
        }
        else{
            if (dialog != null) { dialog.dismiss(); }
             // open web browser to url
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            MySchoolDay.app.startActivity(intent);

            return true;
        }
    }

}
