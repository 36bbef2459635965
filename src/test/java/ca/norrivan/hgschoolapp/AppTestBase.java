package ca.norrivan.hgschoolapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import ca.norrivan.stubserver.StubServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Shared steps of the tests: the backend stand-in, the app's start as Android does it, and
 * waiting for the app's background work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @BeforeClass
    public static void backend() {
        StubServer.start();
    }

    @Before
    public void resetBackend() {
        // The server starts once per class, and its state is reset before each test, so tests do
        // not see each other's requests.
        StubServer.reset();
    }

    static SharedPreferences prefs() {
        // The same default preferences that the app's code reads through PreferenceManager.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Runs the main thread until the background tasks and requests have ended (as the start does). */
    static void settle() {
        try {
            StartApp.settle();
        } catch (InterruptedException e) {
        }
    }

    /** The launcher as a person starts it, then the activity it forwards to. */
    static MySchoolDay launch() {
        SchoolSelector selector = Robolectric.buildActivity(SchoolSelector.class).setup().get();
        // The selector's own forwarding is used, so its start-up checks run as on a device.
        Intent next = shadowOf(selector).getNextStartedActivity();
        MySchoolDay app = Robolectric.buildActivity(MySchoolDay.class, next).setup().get();
        settle();
        return app;
    }

    /**
     * The app with a school already chosen (as the picker leaves it) and the one-time privacy
     * notice and user agreement accepted.
     */
    static MySchoolDay startAt(String school) {
        // commit() writes before returning, so the activities read these values. "activeSchools"
        // uses the "[KEY]" list text form.
        prefs().edit().putString("CURRENTSCHOOL", school).putString("SELECTEDSCHOOL", school)
                .putString("activeSchools", "[" + school + "]").putBoolean("privacyNotice", true)
                .putBoolean(school.toLowerCase() + "_userAgreementConfirm", true).commit();
        AgendaApplication.appname = school;
        return launch();
    }

    /** The app at a school, once the school's info and calendar asked for at the start have arrived. */
    static MySchoolDay startSynced(String school) {
        MySchoolDay app = startAt(school);
        long end = System.currentTimeMillis() + 30000;
        // Waits, up to 30 s, until three things hold: an info fetch has stored a stamp, no
        // calendar request is pending, and a calendar update id other than "0" is stored. The info
        // key is lower-cased; the calendar key uses the school as given.
        while (System.currentTimeMillis() < end && (prefs().getString(school.toLowerCase() + "_infoupdated", "").isEmpty()
                || !app.calendarInProgress.empty() || prefs().getString(school + "LastCalendarUpdateId3", "0").equals("0"))) {
            settle();
        }
        return app;
    }

    /** The dialog shown last. */
    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The texts that a view and its visible children show, one a line. */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                // Every visible TextView adds a line, even an empty one; hidden subtrees add
                // nothing.
                out.append(((TextView) view).getText()).append('\n');
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    out.append(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return out.toString();
    }

    /** The first view of that type in the view's tree. */
    @SuppressWarnings("unchecked")
    static <T extends View> T find(View view, Class<T> type) {
        // Depth-first, with the view itself tested before its children; null when none is found.
        if (type.isInstance(view)) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list that a dialog shows. */
    static ListView list(Dialog dialog) {
        return find(dialog.getWindow().getDecorView(), ListView.class);
    }

    /** The rows' texts, rows and lines joined by '|'. */
    static String rows(ListView list) {
        StringBuilder out = new StringBuilder();
        // Rows are built fresh through getView(i, null, list), not taken from the screen.
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.append(texts(list.getAdapter().getView(i, null, list)));
        return out.toString().replace('\n', '|');
    }

    /** Taps the first row whose texts hold the title, through the row's own listeners. */
    static void tapRow(ListView list, String title) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (texts(row).contains(title)) {
                // performClick is false when the row has no click listener of its own. The list's
                // item listener then gets the tap.
                if (!row.performClick()) {
                    list.performItemClick(row, i, adapter.getItemId(i));
                }
                settle();
                return;
            }
        }
        throw new AssertionError("no row " + title + " in " + rows(list));
    }

    /** Opens the app menu as a long press on the home tab does, and taps the row with the title. */
    static void menu(MySchoolDay app, String title) {
        // Settles before dialog() so that ShadowDialog's latest dialog is the menu.
        app.tabBar.getTabAt(0).getCustomView().performLongClick();
        settle();
        tapRow(dialog().findViewById(R.id.actionList), title);
    }

    /** Taps the home tab and the sidebar row with the title. */
    static void sidebar(MySchoolDay app, String title) {
        app.tabBar.getTabAt(0).select();
        settle();
        tapRow(app.moduleSidebar.getView().findViewById(R.id.sidebar_list), title);
    }

    /** Follows a channel in the menu's Follow Channels: its category, the channel, Done. */
    static void follow(MySchoolDay app, String category, String channel) {
        menu(app, "Follow Channels");
        Dialog channels = dialog();
        tapRow(list(channels), category);
        // Both taps go to the same dialog's list, which shows the category's channels after the
        // first tap. The neutral button is Done.
        tapRow(list(channels), channel);
        ((AlertDialog) channels).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        settle();
    }

    /** Chooses the spinner's entry with that text. */
    static void choose(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(item)) {
                // There is no break, so the last entry with that text is chosen; an absent text
                // leaves the selection unchanged.
                spinner.setSelection(i);
            }
        }
        settle();
    }
}
