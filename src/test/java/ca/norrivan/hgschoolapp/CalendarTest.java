/*
 * Drives the calendar module through Robolectric. Each test starts the app at school NHS, and
 * start() waits until its first calendar sync is done. The tests act only through synthetic
 * touches, button clicks, spinner selections and direct WebViewClient calls. They then read back
 * header TextViews, the visible block rows and the HTML last loaded into WebViews. Every gesture
 * helper ends in pause(), which moves the paused main looper on by half a second so that posted
 * work runs and the next tap is not merged with the last one. Expected dates are worked out from
 * the device clock, so each assertion follows whatever day the test runs on.
 */
package ca.norrivan.hgschoolapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import ca.norrivan.stubserver.StubServer;

import java.text.DateFormat;
import java.time.Duration;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;

/**
 * The calendar jobs, each from the app's start against the backend stand-in (NHS: a two-day
 * cycle D1/D2 with blocks A-D, events around today, the Spirit Week banner around today).
 */
public class CalendarTest extends AppTestBase {

    // The rows of a D1 and a D2 day: start, end, label; class 1 (Block A) is named "Math 10",
    // lunch on Day 1 "Chess Club"
    private static final List<String> DAY1 = Arrays.asList("8:00  —8:40 AM", "8:40  —9:55 Math 10",
            "9:55  —10:10 Break", "10:10  —11:25 Block B", "11:25  —12:10 Chess Club", "12:10  —1:25 Block C",
            "1:30  —2:45 Block D", "2:45  —3:30 PM");
    /**
     * In the Day 2 rotation, Blocks C and D take the morning and Math 10 (CLASS1) moves after
     * lunch. Lunch reads plain "LUNCH" because the tests only set a name for "LUNCH-Day 1".
     */
    private static final List<String> DAY2 = Arrays.asList("8:00  —8:40 AM", "8:40  —9:55 Block C",
            "9:55  —10:10 Break", "10:10  —11:25 Block D", "11:25  —12:10 LUNCH", "12:10  —1:25 Math 10",
            "1:30  —2:45 Block B", "2:45  —3:30 PM");

    @Test
    public void todaysSchedule() {
        prefs().edit().putString("CLASS1", "Math 10").putString("CLASS1color", "3").putString("LUNCH-Day 1", "Chess Club").commit();
        MySchoolDay app = start();
        Calendar today = Calendar.getInstance();

        // At launch the calendar module is the one on screen, not the first entry of
        // moduleFragments.
        assertTrue(MySchoolDay.calendarModule.isVisible());
        assertFalse(app.moduleFragments.get(0).isVisible());
        assertEquals(longDate(today), text(app, R.id.header_portrait_date));
        // dayInfo reads the markup the day strip WebView last loaded, so this matches HTML source,
        // not rendered text.
        assertTrue(dayInfo(app).contains("Winter Concert"));
        assertEquals("Spirit Week", text(app, R.id.bannerview_text));

        // Swipe left to the next school day: its type, blocks, class names and colours
        Calendar shown = toNextSchoolDay();
        assertEquals(longDate(shown), text(app, R.id.header_portrait_date));
        String type = text(app, R.id.dayType);
        // The next school day can be either a Day 1 or a Day 2 depending on the run date, so the
        // expected rows follow the shown day type.
        assertEquals(type.equals("Day 1") ? DAY1 : DAY2, rows(app));
        assertEquals((int) HGACoreUtils.colorArray[3], background(label(app, "Math 10")));
        // Block B has no colour pref, so its background must differ from colour 3.
        assertNotEquals((int) HGACoreUtils.colorArray[3], background(label(app, "Block B")));

        // Swipe right: the day before; a tap on the header: today again
        swipe(MySchoolDay.dayView.getView(), 50, 250);
        shown.add(Calendar.DATE, -1);
        assertEquals(longDate(shown), text(app, R.id.header_portrait_date));
        // A plain tap on the header jumps back to today, whatever day is shown.
        tap(app.findViewById(R.id.module_calendar_header), 100, 20);
        assertEquals(longDate(today), text(app, R.id.header_portrait_date));
        assertTrue(dayInfo(app).contains("Winter Concert"));
    }

    @Test
    public void alternateScheduleSkipsTheBlocksItDisables() {
        // Student0_schedule = 1 selects the alternate schedule. This test expects it to hide every
        // Block D row and leave the rest of the day unchanged.
        prefs().edit().putString("CLASS1", "Math 10").putString("LUNCH-Day 1", "Chess Club").putInt("Student0_schedule", 1).commit();
        MySchoolDay app = start();
        toNextSchoolDay();
        List<String> rows = new ArrayList<>(text(app, R.id.dayType).equals("Day 1") ? DAY1 : DAY2);
        // The copy on the line above is needed because Arrays.asList gives a fixed-size list, and
        // removeIf would throw UnsupportedOperationException on DAY1 or DAY2 once a row matches.
        rows.removeIf(row -> row.endsWith("Block D"));
        assertEquals(rows, rows(app));
    }

    @Test
    public void browseViewsAndDates() {
        MySchoolDay app = start();
        // On a weekend this is the coming Monday, so plus(monday, 0..4) spans the five days the
        // 5-day view shows.
        Calendar monday = monday(Calendar.getInstance());
        SimpleDateFormat md = new SimpleDateFormat("MMM d");

        // 5-day view: Monday to Friday; a tap on Wednesday opens its detail
        options(app).findViewById(R.id.calendarOptions5).performClick();
        settle();
        assertEquals(md.format(plus(monday, 0).getTime()) + " \u2013 " + md.format(plus(monday, 4).getTime()), text(app, R.id.dayType));
        View page = MySchoolDay.calendarModule.selectedCalendarFragment.getView();
        // The tap goes to RelativeLayout1, the view that handles touches, aimed at the centre of
        // the Wednesday column.
        tapOn(page.findViewById(R.id.RelativeLayout1), page.findViewById(R.id.weekWednesday));
        // The detail dialog titles its day in the FULL style, which includes the weekday, unlike
        // the LONG style of the header.
        assertEquals(fullDate(plus(monday, 2)), dialogTitle());
        assertTrue(dialogHtml().contains("Homework Club"));
        dialog().dismiss();

        // 7-day view: Sunday to Saturday
        options(app).findViewById(R.id.calendarOptions7).performClick();
        settle();
        // The 7-day view runs from the Sunday before that Monday (plus -1) to Saturday (plus 5).
        String week = md.format(plus(monday, -1).getTime()) + " \u2013 " + md.format(plus(monday, 5).getTime());
        assertEquals(week, text(app, R.id.dayType));
        // A tap on Saturday opens its detail and stays on that week
        page = MySchoolDay.calendarModule.selectedCalendarFragment.getView();
        tapOn(page.findViewById(R.id.RelativeLayout1), page.findViewById(R.id.weekSaturday));
        assertEquals(fullDate(plus(monday, 5)), dialogTitle());
        dialog().dismiss();
        // After dismissing, the header must still show the same week, so tapping Saturday did not
        // move the view on.
        assertEquals(week, text(app, R.id.dayType));

        // Month view
        options(app).findViewById(R.id.calendarOptionsMonth).performClick();
        settle();
        // The month named is the one containing monday + 2, the Wednesday of that week.
        assertEquals(new SimpleDateFormat("MMMM yyyy").format(plus(monday, 2).getTime()), text(app, R.id.dayType));

        // Day view, then the date picker and Go: the Pro-D day (today + 5, off the weekend) has
        // its type and no blocks; then Today
        View options = options(app);
        options.findViewById(R.id.calendarOptions1).performClick();
        settle();
        // options() taps the button and looks the popup up by tag again, so the lookups below use
        // the popup's current view.
        options = options(app);
        Calendar proD = plus(Calendar.getInstance(), 5);
        // Moves today + 5 off the weekend: Saturday gains 2 days and Sunday gains 1. For example,
        // from a Tuesday, today + 5 is Sunday, so proD becomes the Monday six days away.
        proD = plus(proD, proD.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY ? 2 : proD.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? 1 : 0);
        ((DatePicker) options.findViewById(R.id.gotoDatePicker)).updateDate(proD.get(Calendar.YEAR), proD.get(Calendar.MONTH), proD.get(Calendar.DAY_OF_MONTH));
        options.findViewById(R.id.calendarOptionsGo).performClick();
        settle();
        assertEquals(longDate(proD), text(app, R.id.header_portrait_date));
        assertEquals("PD", text(app, R.id.dayType));
        // The Pro-D day shows its "PD" type and no visible block rows at all.
        assertEquals(0, rows(app).size());
        options.findViewById(R.id.calendarOptionsToday).performClick();
        settle();
        assertEquals(longDate(Calendar.getInstance()), text(app, R.id.header_portrait_date));
        // Done closes the popup so that the header gestures below reach the main view.
        options.findViewById(R.id.popupDoneButton).performClick();
        settle();

        // A long press on the header: the date picker; a tap on the day strip: the day's detail
        longPress(app.findViewById(R.id.module_calendar_header));
        Calendar tomorrow = plus(Calendar.getInstance(), 1);
        // The cast fails if the long press opened any other kind of dialog.
        DatePickerDialog picker = (DatePickerDialog) dialog();
        picker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(longDate(tomorrow), text(app, R.id.header_portrait_date));
        View strip = app.findViewById(R.id.dayInfo);
        // The tap lands on the centre of the day strip, at half its laid-out width and height.
        tap(strip, strip.getWidth() / 2f, strip.getHeight() / 2f);
        assertEquals(fullDate(tomorrow), dialogTitle());
        assertTrue(dialogHtml().contains("Grad Photos"));
    }

    @Test
    public void monthTapAfterScrollingOpensTheDayTapped() {
        MySchoolDay app = start();
        options(app).findViewById(R.id.calendarOptionsMonth).performClick();
        settle();
        View page = MySchoolDay.calendarModule.selectedCalendarFragment.getView();
        android.widget.ScrollView scroller = page.findViewById(R.id.monthScroller);
        // A weekday late in the month (the narrow grid hides weekends)
        Calendar day = Calendar.getInstance();
        // Starting from the 20th, the weekend skip adds at most two days, so the day stays between
        // the 20th and the 22nd and exists in every month.
        day.set(Calendar.DAY_OF_MONTH, 20);
        while (day.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            day.add(Calendar.DATE, 1);
        }
        // cellOfDay matches the text "20 " and not "2", so the right cell is found even though
        // several cells contain the digit.
        TextView cell = cellOfDay(page, day.get(Calendar.DAY_OF_MONTH));
        int rowTop = ((View) cell.getParent()).getTop();
        // Scrolling to the top of the cell's row puts that row at the top edge of the scroller.
        scroller.scrollTo(0, rowTop);
        settle();

        // That day's cell is now at the top of the scroller
        tap(scroller, cell.getLeft() + cell.getWidth() / 2f, 10);
        assertEquals(fullDate(day), dialogTitle());
    }

    @Test
    public void monthStartingOnASundayShowsItsDaysUnderTheirWeekdays() {
        MySchoolDay app = start();
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // Steps forward a month at a time from the current month. Each step keeps the 1st, until a
        // month starts on a Sunday.
        while (first.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
            first.add(Calendar.MONTH, 1);
        }
        options(app).findViewById(R.id.calendarOptionsMonth).performClick();
        settle();
        View options = options(app);
        ((DatePicker) options.findViewById(R.id.gotoDatePicker)).updateDate(first.get(Calendar.YEAR), first.get(Calendar.MONTH), 10);
        options.findViewById(R.id.calendarOptionsGo).performClick();
        settle();

        // The grid runs Sunday to Saturday: Monday the 2nd is in the first week's second column
        TextView monday = cellOfDay(MySchoolDay.calendarModule.selectedCalendarFragment.getView(), 2);
        assertEquals(R.id.monthweek0, ((View) monday.getParent()).getId());
        // Index 1 in the row for week 0 means Sunday takes column 0.
        assertEquals(1, ((ViewGroup) monday.getParent()).indexOfChild(monday));
    }

    @Test
    public void eventWithAColourTheAppDoesNotKnowStillShows() {
        // Stores one local event for today under a "LOCALEVENTS." key plus the yyyy-MM-dd date.
        // Its colour is a name rather than an index into colorArray.
        prefs().edit().putString("LOCALEVENTS." + ymd(Calendar.getInstance()),
                "{\"events\": [{\"title\": \"Dentist\", \"color\": \"orange\", \"time\": \"15:30\"}]}").commit();
        MySchoolDay app = start();
        assertTrue(dayInfo(app).contains("Dentist"));
    }

    @Test
    public void filterByChannel() {
        MySchoolDay app = start();
        // Following a channel syncs its days into the day shown (today + 3: a sports event)
        for (int i = 0; i < 3; i++) {
            swipe(MySchoolDay.dayView.getView(), 250, 50);
        }
        // Before the channel is followed, the sports event is not in that day's markup.
        assertFalse(dayInfo(app).contains("Basketball Tournament"));
        follow(app, "Athletics", "Sports");
        synced(app);
        assertTrue(dayInfo(app).contains("Basketball Tournament"));

        // The filter: only that channel's events, and a line that says so
        View options = options(app);
        ((Spinner) options.findViewById(R.id.filterSpinner)).setSelection(1);
        // pause() lets the selection be handled before Done closes the popup.
        pause();
        options.findViewById(R.id.popupDoneButton).performClick();
        // Three drags the other way come back to today, where the concert is.
        for (int i = 0; i < 3; i++) {
            swipe(MySchoolDay.dayView.getView(), 50, 250);
        }
        // The filter note is the localized string, then &nbsp;, then the channel key in lower
        // case.
        assertTrue(dayInfo(app).contains(app.getString(R.string.str_showingonly) + "&nbsp;sports"));
        assertFalse(dayInfo(app).contains("Winter Concert"));
    }

    @Test
    public void addAndDeleteLocalEvent() {
        MySchoolDay app = start();
        options(app).findViewById(R.id.calendarOptionsAddEvent).performClick();
        settle();
        AlertDialog adder = (AlertDialog) dialog();
        ((EditText) adder.findViewById(R.id.localEvent)).setText("Dentist");
        TimePicker time = adder.findViewById(R.id.timePickerLE);
        // 15:30 set on the picker is shown as "3:30 PM" in the day's markup.
        time.setHour(15);
        time.setMinute(30);
        ((Spinner) adder.findViewById(R.id.eventColor)).setSelection(3);
        pause();
        adder.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // Drops the alpha byte and formats six upper-case hex digits. For example, 0xFF336699
        // becomes "#336699".
        String colour = String.format("#%06X", 0xFFFFFF & HGACoreUtils.colorArray[3]);
        assertTrue(dayInfo(app).contains("Dentist"));
        assertTrue(dayInfo(app).contains("3:30 PM"));
        assertTrue(dayInfo(app).contains(colour));
        // One drag forward shows tomorrow, which must not carry today's event.
        swipe(MySchoolDay.dayView.getView(), 250, 50);
        assertFalse(dayInfo(app).contains("Dentist"));

        // Kept after a restart; a swipe left on it in the event list deletes it
        app = synced(launch());
        assertTrue(dayInfo(app).contains("Dentist"));
        options(app).findViewById(R.id.calendarOptionsAddEvent).performClick();
        settle();
        ListView list = dialog().findViewById(R.id.event_list);
        assertEquals(1, list.getAdapter().getCount());
        // Dragging row 0 from x=400 to x=50 deletes the event. The adapter count and the day strip
        // both drop it.
        swipe(row(list, 0), 400, 50);
        assertEquals(0, list.getAdapter().getCount());
        assertFalse(dayInfo(app).contains("Dentist"));
        // The deletion also lasts across a restart.
        app = synced(launch());
        assertFalse(dayInfo(app).contains("Dentist"));
    }

    @Test
    public void searchEvents() {
        MySchoolDay app = start();
        quickMenu(app, app.getString(R.string.str_search));
        Dialog search = dialog();
        EditText field = search.findViewById(R.id.searchText);
        field.setText("science");
        // The Done action on the keyboard runs the search; no button is clicked.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        settle();
        WebView results = search.findViewById(R.id.searchResults);
        String link = "didtap://upcoming/" + ymd(plus(Calendar.getInstance(), 9));
        assertTrue(html(results).contains("Science Fair"));
        assertTrue(html(results).contains(link));
        assertFalse(html(results).contains("Winter Concert"));

        // A tap on the result's date opens that date
        follow(results, link);
        assertFalse(search.isShowing());
        assertEquals(longDate(plus(Calendar.getInstance(), 9)), text(app, R.id.header_portrait_date));
        assertTrue(dayInfo(app).contains("Science Fair"));
    }

    @Test
    public void upcomingEvents() {
        MySchoolDay app = start();
        Calendar today = Calendar.getInstance();
        quickMenu(app, app.getString(R.string.str_upcomingevents));
        // The upcoming-events dialog has no known WebView id, so webIn searches its whole view
        // tree.
        WebView list = webIn(dialog().getWindow().getDecorView());
        assertUpcoming(html(list));
        follow(list, "didtap://upcoming/" + ymd(plus(today, 1)));
        assertEquals(longDate(plus(today, 1)), text(app, R.id.header_portrait_date));

        // The upcoming tab lists them too; a tap on a date opens it in the calendar
        app.tabBar.getTabAt(app.moduleNames.indexOf("HG.upcoming")).select();
        settle();
        // The module's page WebView lives in its fragment's view, not in a dialog.
        list = app.moduleFragments.get(app.moduleNames.indexOf("HG.upcoming")).getView().findViewById(R.id.webView);
        assertUpcoming(html(list));
        follow(list, "didtap://upcoming/" + ymd(plus(today, 9)));
        // A date tapped in the tab switches back to the calendar module.
        assertTrue(MySchoolDay.calendarModule.isVisible());
        assertEquals(longDate(plus(today, 9)), text(app, R.id.header_portrait_date));
        assertTrue(dayInfo(app).contains("Science Fair"));
    }

    @Test
    public void syncAndResync() {
        MySchoolDay app = start();
        // The sync request names the school through its "app" parameter.
        assertEquals("NHS", StubServer.lastParams("calendarupdates_v12").get("app"));
        // After the first sync, the stored update id is exactly ten digits.
        assertTrue(prefs().getString("NHSLastCalendarUpdateId3", "0").matches("\\d{10}"));
        assertTrue(dayInfo(app).contains("Winter Concert"));

        // Settings, Resync: everything again, from the first update
        int before = StubServer.requests("calendarupdates_v12");
        quickMenu(app, app.getString(R.string.str_Settings));
        dialog().findViewById(R.id.resyncButton).performClick();
        synced(app);
        assertEquals(before + 1, StubServer.requests("calendarupdates_v12"));
        // "since" = "0" asks for every update from the first one.
        assertEquals("0", StubServer.lastParams("calendarupdates_v12").get("since"));
        assertTrue(dayInfo(app).contains("Winter Concert"));
    }

    // The coming events by date: today's first, past ones left out
    private static void assertUpcoming(String html) {
        Calendar today = Calendar.getInstance();
        // Each check compares offsets in the markup: today's date link comes before Winter
        // Concert, which comes before tomorrow's link, which comes before Grad Photos, then the
        // Science Fair.
        assertTrue(html.indexOf("didtap://upcoming/" + ymd(today)) < html.indexOf("Winter Concert"));
        assertTrue(html.indexOf("Winter Concert") < html.indexOf("didtap://upcoming/" + ymd(plus(today, 1))));
        assertTrue(html.indexOf("didtap://upcoming/" + ymd(plus(today, 1))) < html.indexOf("Grad Photos"));
        assertTrue(html.indexOf("Grad Photos") < html.indexOf("Science Fair"));
        // Parent-Teacher Interviews is expected to be in the past, so the list leaves it out.
        assertFalse(html.contains("Parent-Teacher Interviews"));
    }

    // ---- helpers

    // Swipes left from today to the next weekday (a school day in the stand-in's data)
    private static Calendar toNextSchoolDay() {
        // Swipes at least once, then again for each weekend day. For example, from a Friday it
        // swipes three times and returns Monday.
        Calendar shown = Calendar.getInstance();
        do {
            swipe(MySchoolDay.dayView.getView(), 250, 50);
            shown.add(Calendar.DATE, 1);
        } while (shown.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || shown.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY);
        return shown;
    }

    private static String ymd(Calendar c) {
        // The yyyy-MM-dd form is used by both the LOCALEVENTS pref keys and the didtap links.
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    // A tap on a link in a page, as the WebView hands it to the app
    private static void follow(WebView web, String url) {
        // Calls the WebViewClient on the shadow directly, so no page is loaded and only the app's
        // URL handling runs.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        settle();
    }

    // The calendar's menu (a quick button), then the row with that title
    private static void quickMenu(MySchoolDay app, String title) {
        // The first quick button opens the menu, and the menu fragment is then found by its
        // "setQuickAction" tag.
        app.findViewById(R.id.buttonQuick1).performClick();
        settle();
        DialogFragment menu = (DialogFragment) app.getSupportFragmentManager().findFragmentByTag("setQuickAction");
        ListView list = menu.getView().findViewById(R.id.actionList);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = row(list, i);
            // Matches any row whose texts contain the title, and clicks the first such row.
            if (texts(row).contains(title)) {
                row.performClick();
                settle();
                return;
            }
        }
        throw new AssertionError("no menu row " + title);
    }

    private static View row(ListView list, int i) {
        // Uses the laid-out child when one exists. For later positions it builds a new row from
        // the adapter that is not attached to the list. Index i counts from the first visible
        // child, so it matches the adapter position only while the list is unscrolled.
        return i < list.getChildCount() ? list.getChildAt(i) : list.getAdapter().getView(i, null, list);
    }

    // The app started at NHS, its first calendar sync done
    private static MySchoolDay start() {
        return synced(startAt("NHS"));
    }

    // Waits for the calendar sync that runs (its days written in the background)
    private static MySchoolDay synced(MySchoolDay app) {
        settle();
        // The sync writes on a background thread, so this sleeps in real time, 100 ms per try, for
        // up to 300 tries (about 30 seconds). settle() runs the main-thread work the sync posts.
        // If the sync is still running at the limit, the method returns without failing.
        for (int i = 0; i < 300 && !app.calendarInProgress.empty(); i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                break;
            }
            settle();
        }
        return app;
    }

    private static String text(MySchoolDay app, int id) {
        return ((TextView) app.findViewById(id)).getText().toString();
    }

    private static String longDate(Calendar c) {
        // The default locale's LONG date style, the form the header is compared against.
        return DateFormat.getDateInstance(DateFormat.LONG).format(c.getTime());
    }

    private static String fullDate(Calendar c) {
        return DateFormat.getDateInstance(DateFormat.FULL).format(c.getTime());
    }

    private static Calendar plus(Calendar c, int days) {
        // Works on a clone, so the caller's Calendar is never changed.
        Calendar r = (Calendar) c.clone();
        r.add(Calendar.DATE, days);
        return r;
    }

    // The Monday the 5-day view shows for a date (the next one on a weekend)
    private static Calendar monday(Calendar c) {
        int dow = c.get(Calendar.DAY_OF_WEEK);
        // MONDAY - dow moves back to Monday from a weekday: Wednesday (4) gives -2. Sunday gains 1
        // and Saturday gains 2, so weekends go forward.
        return plus(c, dow == Calendar.SUNDAY ? 1 : dow == Calendar.SATURDAY ? 2 : Calendar.MONDAY - dow);
    }

    private static String html(WebView web) {
        // Sees only content passed to loadDataWithBaseURL, and only the most recent call.
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    private static String dayInfo(MySchoolDay app) {
        return html(app.findViewById(R.id.dayInfo));
    }

    private static WebView webIn(View v) {
        // Searches depth first, returns the first WebView found, and returns null when the tree
        // has none.
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = webIn(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }

    private static String dialogHtml() {
        return html(webIn(dialog().getWindow().getDecorView()));
    }

    private static String dialogTitle() {
        // Reads the title TextView with id tv in whichever dialog is current.
        return ((TextView) dialog().findViewById(R.id.tv)).getText().toString();
    }

    // The visible rows of the day: "start end label"
    private static List<String> rows(MySchoolDay app) {
        List<String> rows = new ArrayList<>();
        ViewGroup blocks = app.findViewById(R.id.dayblocksLayout);
        for (int i = 0; i < blocks.getChildCount(); i++) {
            View row = blocks.getChildAt(i);
            // Only visible LinearLayout children count as rows, so blocks hidden by the alternate
            // schedule drop out.
            if (row instanceof LinearLayout && row.getVisibility() == View.VISIBLE) {
                // Line breaks between a row's texts become spaces, giving the "start —end label"
                // form used in DAY1.
                rows.add(texts(row).trim().replace("\n", " "));
            }
        }
        return rows;
    }

    private static View label(MySchoolDay app, String text) {
        ArrayList<View> found = new ArrayList<>();
        app.findViewById(R.id.dayblocksLayout).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Returns the first view whose text contains the given text; the lookup fails if none
        // does.
        return found.get(0);
    }

    private static int background(View v) {
        // The cast expects the label's background to be a plain ColorDrawable.
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    private static TextView cellOfDay(View monthPage, int day) {
        ArrayList<View> found = new ArrayList<>();
        monthPage.findViewsWithText(found, String.valueOf(day), View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            // Requires the text to start with the day and a space, so day 2 does not match the
            // cells for 20 to 29.
            if (((TextView) v).getText().toString().startsWith(day + " ")) return (TextView) v;
        }
        throw new AssertionError("no cell for day " + day);
    }

    // Calendar options, opened by a tap on its button; the popup's view
    private static View options(MySchoolDay app) {
        // The options popup is a DialogFragment found by its "calendarOptions" tag after the tap.
        tap(app.findViewById(R.id.calendarOptions), 10, 10);
        DialogFragment f = (DialogFragment) app.getSupportFragmentManager().findFragmentByTag("calendarOptions");
        return f.getView();
    }

    private static void touch(View v, long down, long at, int action, float x, float y) {
        // The event is built with meta state 0, dispatched straight to the view, and recycled once
        // handled.
        MotionEvent e = MotionEvent.obtain(down, at, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        touch(v, t, t, MotionEvent.ACTION_DOWN, x, y);
        // The up event comes 50 ms after the down, at the same point, so no movement is seen.
        touch(v, t, t + 50, MotionEvent.ACTION_UP, x, y);
        pause();
    }

    // A tap on target, given to the view that listens (coordinates in that view's frame)
    private static void tapOn(View listener, View target) {
        int[] l = new int[2], t = new int[2];
        listener.getLocationInWindow(l);
        target.getLocationInWindow(t);
        // The difference of the two window positions, plus half the target's size, is the target's
        // centre in the listener's own frame.
        tap(listener, t[0] - l[0] + target.getWidth() / 2f, t[1] - l[1] + target.getHeight() / 2f);
    }

    // A person's pause after a gesture: long enough that the next tap is not a double tap
    private static void pause() {
        // 500 ms of looper time goes past the platform's double-tap timeout before settle() drains
        // the queue.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        settle();
    }

    private static void longPress(View v) {
        long t = SystemClock.uptimeMillis();
        touch(v, t, t, MotionEvent.ACTION_DOWN, 100, 20);
        // Holding the touch for 1000 ms of looper time goes past the platform's long-press timeout
        // while the finger is still down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        touch(v, t, t + 1000, MotionEvent.ACTION_UP, 100, 20);
        pause();
    }

    private static void swipe(View v, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        touch(v, t, t, MotionEvent.ACTION_DOWN, fromX, 100);
        // The move comes at the midpoint 20 ms after the down and the up 20 ms later, all at y =
        // 100. A smaller toX moves a day forward; a larger one moves a day back.
        touch(v, t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100);
        touch(v, t, t + 40, MotionEvent.ACTION_UP, toX, 100);
        pause();
    }
}
