/*
 * Covers the first start with the school picker, the mapping from tabs to modules, the privacy
 * notice and user agreement that show until accepted, and push registration at start. pickSchool
 * drives SchoolSelector through its three spinners and starts MySchoolDay from the intent the
 * picker started. The school choice therefore reaches the app the way a user's would. The dialog
 * checks count ShadowDialog's shown list before a launch and read only the dialogs added after it,
 * because that list keeps dialogs from earlier starts in the same test.
 */
package ca.norrivan.hgschoolapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import ca.norrivan.stubserver.StubServer;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The first run (school picker), the one-time notices, and push registration at start. */
public class StartTest extends AppTestBase {

    /** A fresh start: the picker, Start, then region, district and school by name, and Confirm. */
    private static MySchoolDay pickSchool(String region, String district, String school) {
        SchoolSelector picker = Robolectric.buildActivity(SchoolSelector.class).setup().get();
        settle();
        // A fresh picker must not hand off to another activity until a school is confirmed.
        assertNull(shadowOf(picker).getNextStartedActivity());
        picker.findViewById(R.id.start_selection).performClick();
        settle();
        // Spinners are set in order, region, district, school, and each later spinner is searched
        // only after the earlier choice has settled.
        choose(picker, R.id.province_spinner, region);
        choose(picker, R.id.district_spinner, district);
        choose(picker, R.id.school_spinner, school);
        picker.findViewById(R.id.confirm_school).performClick();
        // The app is built from the intent the picker started, so whatever the picker put into it
        // reaches MySchoolDay.
        MySchoolDay app = Robolectric.buildActivity(MySchoolDay.class, shadowOf(picker).getNextStartedActivity()).setup().get();
        settle();
        return app;
    }

    private static void choose(SchoolSelector picker, int spinnerId, String item) {
        Spinner spinner = picker.findViewById(spinnerId);
        // The item object is compared with the string, so adapter items must be the names
        // themselves; with no match the spinner keeps its selection.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (item.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
            }
        }
        settle();
    }

    /** The texts of the dialogs shown after the first {@code count}. */
    private static String dialogsShownSince(int count) {
        StringBuilder texts = new StringBuilder();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // subList(count, size) skips the dialogs already counted; with count 0 it covers every
        // dialog shown so far.
        for (Dialog dialog : shown.subList(count, shown.size())) {
            texts.append(texts(dialog.getWindow().getDecorView()));
        }
        return texts.toString();
    }

    /** The modules that show, by class name. */
    private static List<String> shown(MySchoolDay app) {
        List<String> names = new ArrayList<String>();
        for (FragmentModule module : app.moduleFragments) {
            if (module.isVisible()) {
                names.add(module.getClass().getSimpleName());
            }
        }
        return names;
    }

    /** Taps each tab in turn; the modules they open, by class name. */
    private static List<String> tapEachTab(MySchoolDay app) {
        List<String> opened = new ArrayList<String>();
        for (int i = 0; i < app.tabBar.getTabCount(); i++) {
            // The click goes to the tab's icon view as a tap would, and each entry joins with
            // commas the names of all modules visible afterwards.
            app.tabBar.getTabAt(i).getCustomView().findViewById(R.id.icon).performClick();
            settle();
            opened.add(String.join(",", shown(app)));
        }
        return opened;
    }

    @Test
    public void firstRunOpensTheChosenSchoolOnTheCalendar() {
        MySchoolDay app = pickSchool("North Region", "Lakeview District", "Northgate High School");

        assertEquals("NHS", app.currentSchoolProfile.schoolKey);
        // Tab 1 is the calendar; tab 0 opens the sidebar, as the order in the next test shows.
        assertEquals(1, app.tabBar.getSelectedTabPosition());
        assertEquals(Arrays.asList("ModuleCalendar"), shown(app));
    }

    @Test
    public void eachTabOpensItsModuleInTheSchoolsOrder() {
        // NHS: HG.links, HG.news (no tab), HG.website, HG.weather, HG.tasks, HG.notifications, HG.upcoming
        List<String> expected = Arrays.asList("ModuleSidebar", "ModuleCalendar", "ModuleFeed", "ModuleConfig",
                "ModuleLinks", "ModuleWebsite", "ModuleWeather", "ModuleTasks", "ModuleNotifications", "ModuleUpcoming");

        // the tabs rebuilt when the school's info arrives, then built from the cached info at the next start
        assertEquals(expected, tapEachTab(startAt("NHS")));
        // launch() starts again on the stored state, so this second list comes from the cached
        // school info.
        assertEquals(expected, tapEachTab(launch()));
    }

    @Test
    public void privacyNoticeAndUserAgreementShowOnceUntilAccepted() {
        // the school chosen as the picker leaves it
        prefs().edit().putString("CURRENTSCHOOL", "NHS").putString("SELECTEDSCHOOL", "NHS")
                .putString("activeSchools", "[NHS]").commit();
        // appname is a static field of AgendaApplication, set here to the same key as the stored
        // school.
        AgendaApplication.appname = "NHS";

        launch();
        // With no earlier dialogs, counting from 0 covers everything this start showed.
        assertTrue(dialogsShownSince(0).contains("Privacy Policy"));
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();

        // the agreement comes with the school's info, so it shows from the next start on
        int shown = ShadowDialog.getShownDialogs().size();
        // The count taken just before means only this start's dialogs are read.
        MySchoolDay app = launch();
        String texts = dialogsShownSince(shown);
        assertFalse(texts.contains("Privacy Policy"));
        assertTrue(texts.contains("User Agreement"));
        ((DialogFragment) app.getSupportFragmentManager().findFragmentByTag("agreement")).getView()
                .findViewById(R.id.popupDoneButton).performClick();
        settle();

        shown = ShadowDialog.getShownDialogs().size();
        launch();
        // An empty string means no dialog at all showed on the third start.
        assertEquals("", dialogsShownSince(shown));
    }

    @Test
    public void agreementLinkThatNoAppOpensLeavesTheAgreementUp() {
        startSynced("NHS");
        // Removing the stored confirmation makes the agreement show again on this launch.
        prefs().edit().remove("nhs_userAgreementConfirm").commit();
        MySchoolDay app = launch();
        // With checkActivities(true), starting an intent that no activity matches throws; the link
        // must still count as handled (true) and the agreement must stay showing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no app on the device opens it
        DialogFragment agreement = (DialogFragment) app.getSupportFragmentManager().findFragmentByTag("agreement");
        WebView page = agreement.getView().findViewById(R.id.htmlContent);
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "schoolapp://conduct"));
        settle();
        assertTrue(agreement.getDialog().isShowing());
    }

    @Test
    public void startRegistersForPushAndSubscribesToTheSchool() {
        pickSchool("North Region", "Lakeview District", "Northgate High School");

        String token = FirebaseMessaging.getInstance().getToken().getResult();
        // The token sent to the register call must equal the one FirebaseMessaging gives, and the
        // stored user id must be non-empty and subscribed to the school's everyone topic.
        assertEquals(token, StubServer.lastParams("psh_register").get("fcmtoken"));
        String userid = prefs().getString("USERID", "");
        assertFalse(userid.isEmpty());
        assertTrue(StubServer.subscriptions(userid).contains("NHS.---EVERYONE---"));
    }
}
