/*
 * Opens the settings dialog through the app menu and changes one setting at a time, then checks
 * its effect in the running app. It next starts the app again with launch() and checks that both
 * the setting and its effect came back. settings walks the menu's adapter to find the Settings
 * row. notifications reads the HTML that the sidebar's Notifications dialog loaded. background
 * reads the dialog container's colour, which is how the dark-mode tests tell the modes apart.
 */
package ca.norrivan.hgschoolapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.ListAdapter;
import android.widget.ListView;

import ca.norrivan.stubserver.StubServer;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** The app settings: each change shows at once and stays after a restart. */
public class SettingsTest extends AppTestBase {

    @Test
    public void darkModeAlwaysShowsAtOnceAndStays() {
        MySchoolDay app = startAt("NHS");
        View settings = settings(app);
        assertEquals(MySchoolDay.LIGHTMODE_BACKGROUND, background(settings));
        settings.findViewById(R.id.darkModeAlways).performClick();
        // The background changes in the open dialog without reopening it.
        assertEquals(MySchoolDay.DARKMODE_BACKGROUND, background(settings));

        // A new start reads the stored choice, so both the checkbox and the colour must come back.
        settings = settings(launch());
        assertTrue(((CheckBox) settings.findViewById(R.id.darkModeAlways)).isChecked());
        assertEquals(MySchoolDay.DARKMODE_BACKGROUND, background(settings));
    }

    @Test
    public void darkModeAutomaticFollowsTheHour() {
        MySchoolDay app = startAt("NHS");
        settings(app).findViewById(R.id.darkModeAuto).performClick();
        // The hour is read before the restart. Dark is expected when it is above 20 or below 7, so
        // at 22 or 5 dark, and at 7 through 20 light.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        View settings = settings(launch());
        assertTrue(((CheckBox) settings.findViewById(R.id.darkModeAuto)).isChecked());
        assertEquals(hour > 20 || hour < 7 ? MySchoolDay.DARKMODE_BACKGROUND : MySchoolDay.LIGHTMODE_BACKGROUND,
                background(settings));
    }

    @Test
    public void tagsClassInfoAndPhoneCalendarStay() {
        MySchoolDay app = startAt("NHS");
        View settings = settings(app);
        // Each box is clicked once and all four must be checked afterwards, so each starts
        // unchecked; a second click would turn it off again.
        int[] boxes = {R.id.showNotesTag, R.id.showTodosTag, R.id.showPhotosTag, R.id.showPhoneCalendar};
        for (int id : boxes) {
            settings.findViewById(id).performClick();
        }
        settings.findViewById(R.id.classInfoNotes).performClick();

        settings = settings(launch());
        for (int id : boxes) {
            assertTrue(((CheckBox) settings.findViewById(id)).isChecked());
        }
        assertTrue(((RadioButton) settings.findViewById(R.id.classInfoNotes)).isChecked());
    }

    @Test
    public void defaultViewShowsAtOnceAndStays() {
        MySchoolDay app = startAt("NHS");
        settings(app).findViewById(R.id.landscape5).performClick();
        settle();
        // The default view applies at once: the static calendarModule must hold a WeekView right
        // after the click.
        assertTrue(MySchoolDay.calendarModule.selectedCalendarFragment instanceof WeekView);

        launch();
        assertTrue(MySchoolDay.calendarModule.selectedCalendarFragment instanceof WeekView);
    }

    @Test
    public void resyncFetchesTheCalendarAfresh() {
        MySchoolDay app = startAt("NHS");
        // The stored update id must be non-zero first, so that since=0 later shows the resync
        // reset it.
        assertNotEquals("0", prefs().getString("NHSLastCalendarUpdateId3", "0"));
        // The request count is taken before the click, so any rise comes from the resync.
        int requests = StubServer.requests("calendarupdates_v12");
        settings(app).findViewById(R.id.resyncButton).performClick();
        settle();
        assertTrue(StubServer.requests("calendarupdates_v12") > requests);
        assertEquals("0", StubServer.lastParams("calendarupdates_v12").get("since"));
    }

    @Test
    @Config(qualifiers = "fr")
    public void noTranslationsShowsTheSchoolsOwnWords() {
        // The fr qualifier runs the test in a French locale, so the notifications show the
        // translated text until translations are switched off.
        MySchoolDay app = startAt("NHS");
        assertTrue(notifications(app).contains("L'école finit à"));
        View settings = settings(app);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.languageSettings).getVisibility());
        settings.findViewById(R.id.dontUseTranslations).performClick();
        assertTrue(notifications(app).contains("School dismisses at"));

        assertTrue(notifications(launch()).contains("School dismisses at"));
    }

    /** Opens Settings from the app menu (a long press on the home tab) and returns the dialog's views. */
    private static View settings(MySchoolDay app) {
        // A long press on the home tab's custom view opens the app menu.
        app.tabBar.getTabAt(0).getCustomView().performLongClick();
        settle();
        ListView menu = dialog().findViewById(R.id.actionList);
        ListAdapter adapter = menu.getAdapter();
        // Rows are built straight from the adapter and the click goes to the built row, so the
        // row's own listener handles it.
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, menu);
            if (texts(row).contains("Settings")) {
                row.performClick();
                settle();
                return dialog().getWindow().getDecorView();
            }
        }
        throw new AssertionError("no Settings row");
    }

    /** What the sidebar's Notifications shows. */
    private static String notifications(MySchoolDay app) {
        // Selecting the home tab first shows the sidebar; performItemClick passes the row index as
        // both position and id.
        app.tabBar.getTabAt(0).select();
        settle();
        ListView sidebar = app.moduleSidebar.getView().findViewById(R.id.sidebar_list);
        for (int i = 0; i < sidebar.getAdapter().getCount(); i++) {
            if (texts(sidebar.getAdapter().getView(i, null, sidebar)).contains("Notifications")) {
                sidebar.performItemClick(null, i, i);
                settle();
                WebView page = dialog().findViewById(R.id.htmlContent);
                return shadowOf(page).getLastLoadDataWithBaseURL().data;
            }
        }
        throw new AssertionError("no Notifications row");
    }

    private static int background(View settings) {
        // The colour is read from the dialog container, not the decor view.
        return ((ColorDrawable) settings.findViewById(R.id.dialogcontainer).getBackground()).getColor();
    }
}
