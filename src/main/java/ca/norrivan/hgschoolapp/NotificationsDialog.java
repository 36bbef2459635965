/*
 * Shows school notifications in a dialog's WebView and lets the user narrow them with a spinner.
 * The choices are all, all public, without a channel, or one subscribed channel. onCreateView sets
 * up the view, shows the HTML cached under NotificationsCache at once, then calls refresh. Each
 * refresh starts one LoadNotifications task and hands that same instance to a new spinner
 * listener, so filter changes call processNotificationJson and show on it rather than creating
 * another task. refresh acts only after onCreateView has set mView.
 */
package ca.norrivan.hgschoolapp;

import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.util.ArrayList;

public class NotificationsDialog extends HtmlDialog
{
    Button doneButton;
    View mView;
    WebView resultsView;
    String title;

    public String contents = HGACoreUtils.busyHTML();  // this message will be shown while the app loads for the first time

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.notifications_dialog, container, false);

        mView = view;

        // Restore preferences
        defaults = PreferenceManager.getDefaultSharedPreferences(getActivity());
        view.setBackgroundColor(AppSettings.backgroundColor());
        Button doneButton = view.findViewById(R.id.popupDoneButton);
        doneButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                NotificationsDialog.this.dismiss();
            }
        });

        resultsView = view.findViewById(R.id.htmlContent);
        WebView wv = resultsView;
        wv.getSettings().setAllowContentAccess(true);
        wv.getSettings().setAllowFileAccess(true);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.setWebViewClient(new MSDWebViewClient());
        DisplayMetrics dm = MySchoolDay.appContext.getResources().getDisplayMetrics();
        // Above density 2, the page is zoomed to density × 100 percent, e.g. 300 at density 3;
        // otherwise the WebView keeps its default scale.
        if (dm.density > 2){
            wv.setInitialScale(Math.round(100 * dm.density));
        }
        wv.setBackgroundColor(AppSettings.backgroundColor());
        wv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        if (AppSettings.sharedSettings().isDarkModeOn())
        {
            LinearLayout doneButtonContainer = view.findViewById(R.id.doneButtonContainer);
            doneButtonContainer.setBackground(getActivity().getDrawable(R.drawable.gradient_dark));
            LinearLayout popupTitleContainer = view.findViewById(R.id.popupTitleContainer);
            popupTitleContainer.setBackgroundColor(Color.parseColor("#222222"));
        }

        // Falls back to the busy page when nothing has been cached under this key yet.
        contents = defaults.getString("NotificationsCache", HGACoreUtils.busyHTML());

        // show the cached contents on the UI thread
        MySchoolDay.app.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // The asset base URL lets relative links in the wrapped HTML resolve to files
                // bundled in the app's assets.
                resultsView.loadDataWithBaseURL("file:///android_asset", AppSettings.sharedSettings().wrapHTML(contents), "text/html", "utf-8", null);
            }
        });
        refresh();

        return view;
    }

    @Override
    public void refresh()
    {
        if (mView != null) {
            LoadNotifications notifications = new LoadNotifications(getActivity(), resultsView, getActivity());
            notifications.execute();
            // The filter list, adapter and listener are rebuilt on every refresh, so spinner
            // positions follow the channels subscribed at that moment, and the new listener starts
            // with finishedSetup false.
            notificationFilters = new ArrayList<String>();
            notificationFilters.add(getActivity().getResources().getString(R.string.str_Notifications));
            notificationFilters.add(getActivity().getResources().getString(R.string.str_notifs_allpublic));
            notificationFilters.add(getActivity().getResources().getString(R.string.str_notifs_nochannels));
            for (String key : MySchoolDay.app.currentSchoolProfile.subscribedChannelsSortedByName())
            {
                // Only display names are stored here; the listener maps a chosen name back to its
                // key, so no parallel key list is kept.
                if (key.length() > 0 && !notificationFilters.contains(key))
                {
                    notificationFilters.add(MySchoolDay.app.currentSchoolProfile.nameOfChannel(key));
                }
            }
            Spinner spinner = mView.findViewById(R.id.popupSpinner);
            spinner.setAdapter(new HGSchoolSpinnerAdapter(notificationFilters));
            spinner.setOnItemSelectedListener(new NotificationsDropdown(notifications));
        }
    }

    ArrayList<String> notificationFilters;

    class NotificationsDropdown implements AdapterView.OnItemSelectedListener {

        boolean finishedSetup;
        LoadNotifications notificationLoader;

        /**
         * fetcher is the loader started by the same refresh; every selection calls back into this
         * one instance.
         */
        public NotificationsDropdown(LoadNotifications fetcher) {
            notificationLoader = fetcher;
            finishedSetup = false;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            // The spinner reports its initial selection on its own once the adapter is set.
            // finishedSetup is false for that first call, so it neither swaps in the busy page nor
            // calls show. Later selections do both around the reprocessing.
            if (finishedSetup) {
                // show loading message
                resultsView.loadData(HGACoreUtils.busyHTML(), "text/html; utf-8", null);
            }
            // Positions 0 to 2 are the fixed filters and pass only the two flags, with an empty
            // channel key.
            if (pos == 0) {
                notificationLoader.processNotificationJson(false, true, "");
            } else if (pos == 1) {
                notificationLoader.processNotificationJson(true, true, "");
            } else if (pos == 2)
            {
                notificationLoader.processNotificationJson(false, false, "");
            } else {
                // Positions from 3 up are channels: the key comes from the displayed name through
                // keyForChannelName, not from the position.
                notificationLoader.processNotificationJson(false, false, MySchoolDay.app.currentSchoolProfile.keyForChannelName(parent.getItemAtPosition(pos).toString()));
            }
            if (finishedSetup) notificationLoader.show();
            finishedSetup = true;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }

    };
}
