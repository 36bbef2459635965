/*
 * Shows school notifications in a WebView with a filter spinner. onCreateView paints the cached
 * notifications, and each onResume calls refresh, which shows a busy page and runs
 * showNotifications. On the UI thread, that method starts one LoadNotifications and fills the
 * spinner with three fixed rows plus one name per subscribed channel. It then hands that same
 * loader to NotificationsDropdown. Choosing a row reprocesses through that loader instead of
 * creating a new one, so the spinner and its loader are rebuilt together on every refresh.
 */
package ca.norrivan.hgschoolapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Spinner;

import java.util.ArrayList;

public class ModuleNotifications extends FragmentModule {
    private WebView webView;
    private View view;
    String url;
    String urlTitle;
    /**
     * Spinner labels: three fixed rows, then channel display names in subscription order.
     */
    ArrayList<String> notificationFilters;
    String newsContent;


    Activity activity;
    Context context;



    public ModuleNotifications() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.module_dropdown_webview,container,false);
        webView =  (WebView) view.findViewById(R.id.webView);

        webView.setWebViewClient(new ModuleWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);

        DisplayMetrics metrics = MySchoolDay.appContext.getResources().getDisplayMetrics();
        if (metrics.density > 2.0) {
            float newDensity = metrics.density * 100.0f;
            webView.setInitialScale(Math.round(newDensity));
        }

        activity = this.getActivity();
        webView.setBackgroundColor(AppSettings.sharedSettings().isDarkModeOn() ? MySchoolDay.DARKMODE_BACKGROUND : MySchoolDay.LIGHTMODE_BACKGROUND);

        // Unlike the news module, nothing here calls refresh, so the load starts only in onResume.
        webView.loadDataWithBaseURL("file:///android_asset",AppSettings.sharedSettings().wrapHTML(AppSettings.sharedSettings().notificationsCache()), "text/html", "utf-8", null);

        return view;

    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, including the first one after onCreateView, because
        // onViewCreated here does not reload.
        refresh();
        updateHeader();
    }

    public void refresh()  {
        super.refresh();
        // The busy page replaces whatever was shown before showNotifications starts the new load.
        webView.loadDataWithBaseURL("file:///android_asset",AppSettings.sharedSettings().wrapHTML(HGACoreUtils.busyHTML()), "text/html", "utf-8", null);
        showNotifications();
        updateHeader();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // view is fully created.
        super.onViewCreated(view,savedInstanceState);

    }

    class NotificationsDropdown implements AdapterView.OnItemSelectedListener {
        /**
         * This is the loader built in showNotifications; each selection calls it again rather than
         * starting a new load.
         */
        LoadNotifications notificationLoader;
        public NotificationsDropdown(LoadNotifications loadObject) {
            notificationLoader = loadObject;
        }
        @Override
        public void onItemSelected(AdapterView<?> parent,
                                   View view, int pos, long id) {
            // Rows map to processNotificationJson arguments as follows: 0 gives (false, true, ""),
            // 1 gives (true, true, ""), 2 gives (false, false, ""), and later rows give (false,
            // false, channel key). Each call is bracketed by showWorking and show.
            notificationLoader.showWorking();
            if (pos == 0)  {
                notificationLoader.processNotificationJson(false,true,"");
            } else if (pos == 1)
                    {
                notificationLoader.processNotificationJson(true,true,"");
            }
            else if (pos == 2)
            {
                notificationLoader.processNotificationJson(false,false,"");
            }
            else notificationLoader.processNotificationJson(
                    false,
                    false,
                    MySchoolDay.app.currentSchoolProfile.keyForChannelName(parent.getItemAtPosition(pos).toString())
            );
            notificationLoader.show();
        }

        public void onNothingSelected(AdapterView<?> parent) {
            // Another interface callback
        }
    }

    public void showNotifications() {

        AppSettings.sharedSettings();

        activity = getActivity();
        context = AppSettings.sharedSettings().context;

        // Stops when the fragment has no activity or its view is not inflated yet, since both are
        // used below.
        if (activity == null)
            return;
        if (view == null)
            return;

        // Everything inside runs on the UI thread, and the spinner listener receives this exact
        // notifications instance so later selections reuse it.
        MySchoolDay.app.runOnUiThread(new Runnable() {
            public void run() {
                LoadNotifications notifications =
                    new LoadNotifications(activity, webView, activity);

                notifications.execute();

                // The labels are rebuilt on each call so the rows follow the current
                // subscriptions.
                notificationFilters = new ArrayList<>();
                notificationFilters.add(getActivity().getResources().getString(R.string.str_Notifications));
                notificationFilters.add(getActivity().getResources().getString(R.string.str_notifs_allpublic));
                notificationFilters.add(getActivity().getResources().getString(R.string.str_notifs_nochannels));
                for (String key : MySchoolDay.app.currentSchoolProfile.subscribedChannels()) {
                    notificationFilters.add(
                            MySchoolDay.app.currentSchoolProfile.nameOfChannel(key)
                    );

                }
                Spinner filterSpinner = (Spinner) view.findViewById(R.id.moduleSpinner);
                filterSpinner.setAdapter(new HeaderSpinnerAdapter(notificationFilters));

                filterSpinner.setOnItemSelectedListener(new NotificationsDropdown(notifications));


            }
        });

    }

    private class ModuleWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only links on this host go to an external viewer, with "id=" plus the user id added
            // to the query when it is non-empty.
            if (HGACoreUtils.isHttpsLinkTo(url, "s.agenda-links.example")) {
                String theUrl = url;
                if (AgendaApplication.userId != null && AgendaApplication.userId.length() > 0)
                    theUrl = HGACoreUtils.withUserId(theUrl);

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(theUrl));
                startActivity(intent);
                return true;
            }
            // Returning true after loading the URL by hand keeps every other link inside this
            // WebView.
            view.loadUrl(url);
            return true;
        }
    }


}
