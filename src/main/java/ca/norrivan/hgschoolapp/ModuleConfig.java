/*
 * Builds the timetable settings screen from four child page fragments (classes, morning, lunch,
 * afternoon), each placed in its own layout container. Each page is first looked up by tag, so a
 * page kept from an earlier view of this module is reused rather than added twice. The pages are
 * kept in a list in a fixed order, and refresh and refreshAppearance pass down to every page
 * before redoing the header. A profile button jumps to tab 1 and opens the profile switcher, and a
 * nested WebViewClient decides which links stay in a WebView and which open externally.
 */
package ca.norrivan.hgschoolapp;

import android.app.FragmentManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

public class ModuleConfig extends FragmentModule implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Order is fixed at index 0 classes, 1 morning, 2 lunch, 3 afternoon; refreshAppearance casts
     * by these indices, so adding or reordering pages must keep both in step. It stays null until
     * onCreateView runs, which refresh and refreshAppearance check for.
     */
    ArrayList<FragmentModule> configPageFragments;
    /**
     * While onCreateView runs, this holds each page in turn as it is added; afterwards it is reset
     * to the classes page, which changeFragment saves.
     */
    FragmentModule selectedPageFragment;
    ImageView selectedPageIcon;

    CourseInfo courseInfoMgr;
    /**
     * Resolved from a string resource in onCreateView and written into module_title by
     * updateHeader.
     */
    String title;

    public ModuleConfig() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ll = inflater.inflate(R.layout.module_config, container, false);

        FragmentManager fm = getChildFragmentManager();
        configPageFragments = new ArrayList<FragmentModule>(5);
        FragmentConfigClasses ccFrag;
        // A lookup by tag finds a page that the child manager still holds; only when it returns
        // null is a new page made.
        selectedPageFragment = ccFrag = (FragmentConfigClasses) fm.findFragmentByTag("configClasses");
        if (ccFrag == null) selectedPageFragment = ccFrag = new FragmentConfigClasses();
        configPageFragments.add(ccFrag);
        // The pages are children of this module: a page kept from an earlier view of it is added
        // already and shows again in the new containers; only a new page is added here.
        if (!selectedPageFragment.isAdded()) {
            fm.beginTransaction().add(R.id.config_page_class, selectedPageFragment, "configClasses").commit();
            // Showing is committed separately after the add, so a page that was added hidden still
            // appears.
            fm.beginTransaction().show(selectedPageFragment).commit();
        }
        FragmentConfigAm amFrag;
        selectedPageFragment = amFrag = (FragmentConfigAm) fm.findFragmentByTag("configAM");
        if (amFrag == null) selectedPageFragment = amFrag = new FragmentConfigAm();
        configPageFragments.add(amFrag);
        if (!selectedPageFragment.isAdded()) {
            fm.beginTransaction().add(R.id.config_page_morning, selectedPageFragment, "configAM").commit();
            fm.beginTransaction().show(selectedPageFragment).commit();
        }

        FragmentConfigLunch luFrag;
        selectedPageFragment = luFrag = (FragmentConfigLunch) fm.findFragmentByTag("configLunch");
        if (luFrag == null) selectedPageFragment = luFrag = new FragmentConfigLunch();
        configPageFragments.add(luFrag);
        if (!selectedPageFragment.isAdded()) {
            fm.beginTransaction().add(R.id.config_page_lunch, selectedPageFragment, "configLunch").commit();
            fm.beginTransaction().show(selectedPageFragment).commit();
        }

        FragmentConfigPm pmFrag;
        selectedPageFragment = pmFrag = (FragmentConfigPm) fm.findFragmentByTag("configPM");
        if (pmFrag == null) selectedPageFragment = pmFrag = new FragmentConfigPm();
        configPageFragments.add(pmFrag);
        if (!selectedPageFragment.isAdded()) {
            fm.beginTransaction().add(R.id.config_page_afternoon, selectedPageFragment, "configPM").commit();
            fm.beginTransaction().show(selectedPageFragment).commit();
        }

        // The loop above used this field as a scratch variable, so it is reset here to the first
        // page, the classes page.
        selectedPageFragment = configPageFragments.get(0);
        for (FragmentModule f : configPageFragments) {
            // Each page refreshes once it is attached, so it shows current data in the new view.
            f.refresh();
        }

        title = MySchoolDay.app.getString(R.string.str_timetablesettings);
        updateHeader();
        Button profileSwitcherButton = (Button) ll.findViewById(R.id.buttonProfileSwitcher);
        profileSwitcherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching to tab 1 comes before opening the switcher, so the switcher appears
                // over that tab.
                MySchoolDay.app.changeTab(1, true);
                MySchoolDay.app.showProfileSwitcher();
            }
        });
        // The background follows the dark mode setting; refreshAppearance repeats this so that a
        // later toggle also reaches this view.
        ll.setBackgroundColor(AppSettings.sharedSettings().isDarkModeOn() ? MySchoolDay.DARKMODE_BACKGROUND : MySchoolDay.LIGHTMODE_BACKGROUND);

        return ll;
    }


    @Override
    public void onResume() {
        super.onResume();

        updateHeader();
    }

    @Override
    public void updateHeader() {
        super.updateHeader();
        // The tab bar appearance is set to false each time the header is redone, as well as on
        // every refresh.
        MySchoolDay.app.setTabBarAppearance(false);
        if (getView() != null) {
            Spinner spinner = (Spinner) getView().findViewById(R.id.moduleSpinner);
        }

        // The title is written only when the inflated layout has the student name header;
        // module_title is then expected to be in the same layout.
        if (getView() != null && getView().findViewById(R.id.header_studentname) != null) {
            TextView title = (TextView) getView().findViewById(R.id.module_title);
            title.setText(this.title);
        }
    }

    private void changeFragment() {

        // Only the selected page is saved, which after onCreateView is the classes page.
        selectedPageFragment.save();
    }

    @Override
    public void refresh() {
        super.refresh();
        // Before the view exists the list is null, so a refresh then only sets the tab bar
        // appearance.
        if (configPageFragments != null) {
            for (FragmentModule f : configPageFragments) {
                f.refresh();
            }
            updateHeader();
        }
        MySchoolDay.app.setTabBarAppearance(false);
    }

    public void refreshAppearance() {
        // Each page is cast to its own type by its fixed index so that its refreshAppearance can
        // be called.
        if (configPageFragments != null) {
            ((FragmentConfigClasses) configPageFragments.get(0)).refreshAppearance();
            ((FragmentConfigAm) configPageFragments.get(1)).refreshAppearance();
            ((FragmentConfigLunch) configPageFragments.get(2)).refreshAppearance();
            ((FragmentConfigPm) configPageFragments.get(3)).refreshAppearance();
            updateHeader();
        }
        MySchoolDay.app.setTabBarAppearance(false);
        getView().setBackgroundColor(AppSettings.sharedSettings().isDarkModeOn() ? MySchoolDay.DARKMODE_BACKGROUND : MySchoolDay.LIGHTMODE_BACKGROUND);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        } else {
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

    }

    public void studentSwitcher() {

    }

    /**
     * An inner class, so it calls this fragment's startActivity to open links outside the app.
     */
    class HgaWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Links to this host open externally, with the user id added to their query when
            // known.
            if (HGACoreUtils.isHttpsLinkTo(url, "links.agenda.example")) {
                // The user id is added only when it is set and not empty; otherwise the link opens
                // as given.
                if (AgendaApplication.userId != null && AgendaApplication.userId.length() > 0)
                    url = HGACoreUtils.withUserId(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            } else if (url.contains("somePartOfYourUniqueUrl")) {
                view.loadUrl(url);
            } else {

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
            return true;// Returning true means the application handles the url itself instead of the WebView.
        }
    }

}
