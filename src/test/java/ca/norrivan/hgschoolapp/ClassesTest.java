/*
 * Drives the app through Robolectric the way a person would, then checks the calendar and the
 * class popup for the result. Each test starts a school with startSynced and makes its edits on
 * the classes tab or in the popup that a tap on a day block opens. It then reads the outcome from
 * DayView's zoneLabels, the stored preferences or the intents the app starts. The helpers at the
 * end turn steps into view calls: schoolDay and touch send swipes and taps as MotionEvents, and
 * classRow and field find inputs by the text beside them. settle is called after each action and
 * before results are read.
 */
package ca.norrivan.hgschoolapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Classes and class details: the classes tab, the AM/lunch/PM pages and the class
 * popup that a tap on a calendar block opens.
 */
public class ClassesTest extends AppTestBase {

    @Test
    public void classNameAndColourShowInTheCalendar() {
        MySchoolDay app = startSynced("NHS");
        // The row's children are used by position: 1 is the name field, 3 a container holding the
        // colour spinner, and 4 the course button that searchCourses clicks.
        ViewGroup row = classRow(classesTab(app), "Block A");
        // type also presses Done, so the field's editor-action handling runs as it would for a
        // user, not just its text change.
        type((EditText) row.getChildAt(1), "Chemistry");
        ((Spinner) ((ViewGroup) row.getChildAt(3)).getChildAt(0)).setSelection(3);
        settle();

        DayView day = schoolDay(app, "D1");
        // On a day 1 page zone 1 carries Block A, while zone 0 holds the morning text, as the
        // morning/lunch/afternoon test shows.
        TextView blockA = (TextView) day.zoneLabels.get(1);
        assertEquals("Chemistry", blockA.getText().toString());
        // Spinner position 3 maps to entry 3 of HGACoreUtils.colorArray; the cast to int lets it
        // match the int that ColorDrawable.getColor returns.
        assertEquals((int) HGACoreUtils.colorArray[3], ((ColorDrawable) blockA.getBackground()).getColor());
    }

    @Test
    public void alternateScheduleDropsItsDisabledBlock() {
        MySchoolDay app = startSynced("NHS");
        View page = classesTab(app);
        ((Spinner) app.findViewById(R.id.scheduleSpinner)).setSelection(1);
        settle();
        // Schedule position 1 disables Block D's name field but leaves Block C's editable.
        assertFalse(classRow(page, "Block D").getChildAt(1).isEnabled());
        assertTrue(classRow(page, "Block C").getChildAt(1).isEnabled());

        DayView day = schoolDay(app, "D1");
        // With Block D dropped the day has 7 zones, so Block C lands at index 5 and PM moves from
        // index 7, where the afternoon test finds it, to index 6.
        assertEquals(7, PCoreFlexCalendar.sharedCalendar().zoneCount);
        assertEquals("Block C", ((TextView) day.zoneLabels.get(5)).getText().toString());
        assertEquals("PM", ((TextView) day.zoneLabels.get(6)).getText().toString());
    }

    @Test
    public void weekdayTextsAndEnableListOnASchoolWithoutScheduleDays() {
        MySchoolDay app = startSynced("LSS");
        // LSS days have the type REG, and the morning rows are labelled by weekday; the English
        // name of the shown day's date, such as "Monday", picks that day's row.
        String weekday = new SimpleDateFormat("EEEE", Locale.ENGLISH).format(schoolDay(app, "REG").currentDate.getTime());
        classesTab(app);
        type(field(app.findViewById(R.id.config_page_morning), weekday), "Homeroom");
        ((Spinner) app.findViewById(R.id.scheduleSpinner)).setSelection(1);
        settle();

        DayView day = schoolDay(app, "REG");
        assertEquals("Homeroom", ((TextView) day.zoneLabels.get(0)).getText().toString());
        // Schedule position 1 at this school also brings the day to 7 zones with PM at index 6.
        assertEquals(7, PCoreFlexCalendar.sharedCalendar().zoneCount);
        assertEquals("PM", ((TextView) day.zoneLabels.get(6)).getText().toString());
    }

    @Test
    public void pickedCourseNamesTheClassAndShowsInItsInfo() {
        MySchoolDay app = startSynced("NHS");
        View page = classesTab(app);
        // Searching "Singh" in Block A's course picker gives results of four lines each: course
        // name, code, teacher and room.
        ListView results = searchCourses(page, "Block A", "Singh");
        assertEquals("Mathematics 10\nMA10\nMs. Singh\nRoom 204", results.getAdapter().getItem(3));
        // Picking position 0 leaves the name as the block title, while position 3 renames the
        // class to the course name.
        pick(results, 0);
        assertEquals("Block A", ((EditText) classRow(page, "Block A").getChildAt(1)).getText().toString());
        pick(searchCourses(page, "Block A", "Singh"), 3);
        assertEquals("Mathematics 10", ((EditText) classRow(page, "Block A").getChildAt(1)).getText().toString());

        // The teacher of the picked course appears in the Info HTML of Block A's popup.
        assertTrue(classInfo(app).contains("Ms. Singh"));
    }

    @Test
    public void courseForARenamedClassLeavesItsNameWhenAsked() {
        MySchoolDay app = startSynced("NHS");
        View page = classesTab(app);
        // A name typed by hand first makes the later course pick ask before overwriting it.
        type((EditText) classRow(page, "Block A").getChildAt(1), "Chem");
        pick(searchCourses(page, "Block A", "Singh"), 3);
        // The positive button offers the course name; the test presses the negative one, so the
        // typed name stays while the course is still linked, as the Info check shows.
        AlertDialog ask = (AlertDialog) dialog();
        assertEquals("Change it to 'Mathematics 10'", ask.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        assertEquals("Chem", ((EditText) classRow(page, "Block A").getChildAt(1)).getText().toString());

        assertTrue(classInfo(app).contains("Ms. Singh"));
    }

    @Test
    public void morningLunchAndAfternoonTextsShowInTheirZones() {
        MySchoolDay app = startSynced("NHS");
        classesTab(app);
        // field finds each page's text box by its "Day 1" label; on day 1 these texts show in
        // zones 0 (morning), 4 (lunch) and 7 (afternoon).
        type(field(app.findViewById(R.id.config_page_morning), "Day 1"), "Choir");
        type(field(app.findViewById(R.id.config_page_lunch), "Day 1"), "Chess Club");
        type(field(app.findViewById(R.id.config_page_afternoon), "Day 1"), "Soccer");

        DayView day = schoolDay(app, "D1");
        assertEquals("Choir", ((TextView) day.zoneLabels.get(0)).getText().toString());
        assertEquals("Chess Club", ((TextView) day.zoneLabels.get(4)).getText().toString());
        assertEquals("Soccer", ((TextView) day.zoneLabels.get(7)).getText().toString());

        // The same pages as tabs of their own screen, started as a caller would
        Intent intent = new Intent(app, TabbedConfig.class).putExtra("APPCOLOR", app.currentSchoolProfile.appColor)
                .putExtra("APPNAME", app.currentSchoolProfile.schoolname);
        // setup() drives the activity through create, start and resume, so the action bar and its
        // tabs exist before they are read.
        TabbedConfig tabbed = Robolectric.buildActivity(TabbedConfig.class, intent).setup().get();
        ActionBar bar = tabbed.getActionBar();
        // The title comes from the APPNAME extra, filled from the school profile's name.
        assertEquals("Northgate High School", bar.getTitle().toString());
        assertEquals(4, bar.getTabCount());
        assertEquals("Classes", bar.getTabAt(0).getText().toString());
        // Selecting tab 1 shows the Mornings page in fragment_container, and its Day 1 field holds
        // "Choir" typed on the classes tab, so text typed in one screen shows in the other.
        bar.getTabAt(1).select();
        settle();
        assertEquals("Mornings", bar.getTabAt(1).getText().toString());
        assertEquals("Choir", field(tabbed.findViewById(R.id.fragment_container), "Day 1").getText().toString());
    }

    @Test
    public void notesKeepWhatIsTyped() {
        MySchoolDay app = startSynced("NHS");
        DayView day = schoolDay(app, "D1");
        ((EditText) openClass(day, 1).findViewById(R.id.notesFragText)).setText("Lab report due Friday");
        // Closes the popup; reopening Block A shows the note again, while zone 3's popup has empty
        // notes, so notes are kept per class.
        dialog().dismiss();

        EditText notes = openClass(day, 1).findViewById(R.id.notesFragText);
        assertEquals("Lab report due Friday", notes.getText().toString());
        assertEquals("", ((EditText) openClass(day, 3).findViewById(R.id.notesFragText)).getText().toString());
    }

    @Test
    public void photoFromTheCameraShowsOpensAndDeletes() throws Exception {
        MySchoolDay app = startSynced("NHS");
        // A camera activity with an ACTION_IMAGE_CAPTURE filter in the DEFAULT category is
        // registered so that the app's capture intent resolves in Robolectric's package manager.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capturing = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capturing.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capturing);
        DayView day = schoolDay(app, "D1");

        // The first Add asks for the camera; once allowed, Add starts it
        View details = openClass(day, 1);
        // The first Add opens a dialog; its positive button leads to the CAMERA permission request
        // checked below.
        details.findViewById(R.id.addButtonf).performClick();
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(Manifest.permission.CAMERA, shadowOf(app).getLastRequestedPermission().requestedPermissions[0]);
        // Clearing the started-activity queue makes the next getNextStartedActivity return the
        // capture intent of the second Add, not anything started earlier.
        shadowOf(app).clearNextStartedActivities();
        shadowOf(app.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        details.findViewById(R.id.addButtonf).performClick();
        Intent capture = shadowOf(app).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The camera writes its picture to the file behind the output uri
        File shot = app.getExternalFilesDir(null).listFiles()[0];
        assertEquals(shot.getName(), ((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment());
        try (OutputStream out = new FileOutputStream(shot)) {
            // Writes what a camera would: a 64×48 ARGB bitmap compressed as JPEG at quality 90
            // into that file.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Delivering RESULT_OK for the capture intent returns control to the app as if the camera
        // had finished.
        shadowOf(app).receiveResult(capture, Activity.RESULT_OK, null);
        dialog().dismiss();

        GridView grid = openClass(day, 1).findViewById(R.id.gridview);
        // One photo for Block A and none for the zone 3 class: photos are filed per class.
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(0, ((GridView) openClass(day, 3).findViewById(R.id.gridview)).getAdapter().getCount());
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent view = shadowOf(app).getNextStartedActivity();
        // The item click started an intent whose imagepath extra names the photo file; building
        // ImageViewer from it shows the 64-pixel-wide picture as a bitmap 32 pixels wide, half its
        // width.
        ImageViewer viewer = Robolectric.buildActivity(ImageViewer.class, view).setup().get();
        assertEquals(32, ((BitmapDrawable) ((ImageView) viewer.findViewById(R.id.viewer_image)).getDrawable()).getBitmap().getWidth());

        // A long click asks before deleting; here the negative button removes the file and empties
        // the grid.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getAdapter().getView(0, null, grid), 0, 0);
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        assertFalse(new File(view.getStringExtra("imagepath")).exists());
        assertEquals(0, grid.getAdapter().getCount());
    }

    @Test
    public void classWithMoreThanAHundredPhotosShowsThemAll() throws Exception {
        MySchoolDay app = startSynced("NHS");
        // Creates 101 empty files named by school code, block title, PHOTONOTE and a counter, up
        // to "NHS_Block A_PHOTONOTE_100.jpg"; all 101 must be listed, so the grid has no cap at
        // 100.
        for (int i = 0; i < 101; i++) {
            new File(app.getExternalFilesDir(null), "NHS_Block A_PHOTONOTE_" + i + ".jpg").createNewFile();
        }
        GridView grid = openClass(schoolDay(app, "D1"), 1).findViewById(R.id.gridview);
        assertEquals(101, grid.getAdapter().getCount());
    }

    @Test
    public void eventForAClassShowsAfterItsBlockUntilDeleted() {
        MySchoolDay app = startSynced("NHS");
        DayView day = schoolDay(app, "D1");
        // The shown day as yyyy-MM-dd is the prefix of the event's preference key.
        String date = new SimpleDateFormat("yyyy-MM-dd").format(PCoreFlexCalendar.sharedCalendar().currentDate.getTime());

        View details = openClass(day, 3);
        ((EditText) details.findViewById(R.id.eventUserEntered)).setText("Quiz");
        details.findViewById(R.id.saveEventButton).performClick();
        settle();
        assertFalse(dialog().isShowing());
        // The event for zone index 3 is stored under date + ".EVENT.Z4", so the key's zone number
        // is one more than the index.
        assertEquals("Quiz", prefs().getString(date + ".EVENT.Z4", null));
        // The label gets two spaces, a vertical ellipsis (U+22EE) and the event text appended,
        // while Block A in zone 1 keeps its plain label.
        assertEquals("Block B  \u22EE Quiz", ((TextView) day.zoneLabels.get(3)).getText().toString());
        assertEquals("Block A", ((TextView) day.zoneLabels.get(1)).getText().toString());

        details = openClass(day, 3);
        assertEquals("Quiz", ((EditText) details.findViewById(R.id.eventUserEntered)).getText().toString());
        details.findViewById(R.id.deleteEventButton).performClick();
        settle();
        // Deleting shows a dialog titled "Event deleted", and the block's label loses its suffix.
        assertEquals("Event deleted", shadowOf(dialog()).getTitle().toString());
        assertEquals("Block B", ((TextView) day.zoneLabels.get(3)).getText().toString());

        // With nothing typed, the event chosen in the list is saved
        details = openClass(day, 3);
        ((Spinner) details.findViewById(R.id.eventSpinner)).setSelection(1);
        // With the text field left empty, spinner position 1 supplies "Test" as the event.
        details.findViewById(R.id.saveEventButton).performClick();
        settle();
        assertEquals("Block B  \u22EE Test", ((TextView) day.zoneLabels.get(3)).getText().toString());
    }

    @Test
    public void addReminderOpensTheCalendarEditorForTheClassAndDate() {
        MySchoolDay app = startSynced("NHS");
        DayView day = schoolDay(app, "D1");
        // The clone lets the hour and minute be set to 08:00 without changing the shared
        // calendar's own date object.
        Calendar eight = (Calendar) PCoreFlexCalendar.sharedCalendar().currentDate.clone();
        eight.set(Calendar.HOUR_OF_DAY, 8);
        eight.set(Calendar.MINUTE, 0);

        openClass(day, 1).findViewById(R.id.addReminderButton).performClick();
        Intent editor = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, editor.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, editor.getData());
        assertEquals("Block A", editor.getStringExtra(CalendarContract.Events.TITLE));
        // Both times are divided by 1000, so they are compared in whole seconds and leftover
        // milliseconds are dropped.
        assertEquals(eight.getTimeInMillis() / 1000, editor.getLongExtra("beginTime", 0) / 1000);
    }

    @Test
    public void classPopupListsThatClassesTasks() {
        MySchoolDay app = startSynced("NHS");
        // The class index is a position in the task editor's class spinner, so 0 and 1 are its
        // first two classes.
        addTask(app, 0, "Read chapter 3");
        addTask(app, 1, "Worksheet");

        ListView tasks = openClass(schoolDay(app, "D1"), 1).findViewById(R.id.taskListf);
        // Block A's popup list holds two rows, and "Read chapter 3", added for class index 0, sits
        // in the second one.
        assertEquals(2, tasks.getAdapter().getCount());
        assertEquals("Read chapter 3", texts(tasks.getAdapter().getView(1, null, tasks).findViewById(R.id.tv)).trim());
    }

    // ---- steps a person takes ----


    /** Menu (its fifth row is To-dos), Add: a task for the class at that place of the list, saved. */
    private static void addTask(MySchoolDay app, int classIndex, String title) {
        // A long click on the first tab's custom view opens the menu dialog whose list is
        // actionList.
        app.tabBar.getTabAt(0).getCustomView().performLongClick();
        ListView menu = dialog().findViewById(R.id.actionList);
        menu.getAdapter().getView(4, null, menu).performClick();
        settle();
        // Every later step reads the newest dialog; the task editor is cast to the androidx
        // AlertDialog, unlike the framework AlertDialogs used elsewhere.
        dialog().findViewById(R.id.addTask).performClick();
        ((Spinner) dialog().findViewById(R.id.classname)).setSelection(classIndex);
        ((EditText) dialog().findViewById(R.id.tasktitle)).setText(title);
        ((androidx.appcompat.app.AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Taps the classes icon of the tab bar; returns the classes page. */
    private static View classesTab(MySchoolDay app) {
        // Clicks the icon inside tab 3's custom view, as a tap on it would.
        app.tabBar.getTabAt(3).getCustomView().findViewById(R.id.icon).performClick();
        settle();
        return app.findViewById(R.id.classConfigLayout);
    }

    /** The first row of the classes page whose block title is the given one. */
    private static ViewGroup classRow(View page, String block) {
        ViewGroup rows = (ViewGroup) page;
        for (int i = 0; i < rows.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(i);
            // A row counts only if its first child is a TextView with the block title and it has
            // more children, so a row holding only the title is skipped.
            if (row.getChildAt(0) instanceof TextView && ((TextView) row.getChildAt(0)).getText().toString().equals(block)
                    && row.getChildCount() > 1) {
                return row;
            }
        }
        // The AssertionError fails the test with the block's name.
        throw new AssertionError("no row " + block);
    }

    /** The course button of a block's row, then a search; returns the results list. */
    private static ListView searchCourses(View page, String block, String text) {
        // Runs up to 60 settle rounds until CourseInfo has any course names, so the search does
        // not run before the courses have arrived.
        for (int i = 0; i < 60 && CourseInfo.sharedCourseInfo().AllCourseNames().length == 0; i++) {
            settle(); // the school's courses, asked for at the start
        }
        classRow(page, block).getChildAt(4).performClick();
        // The root view is reached through resultsList, so the search field and button are read
        // from the same picker window.
        View picker = dialog().findViewById(R.id.resultsList).getRootView();
        ((TextView) picker.findViewById(R.id.searchtext)).setText(text);
        picker.findViewById(R.id.searchButton).performClick();
        return picker.findViewById(R.id.resultsList);
    }

    private static void pick(ListView results, int position) {
        // The position is passed as both the position and the row id to the list's item click.
        results.performItemClick(results.getAdapter().getView(position, null, results), position, position);
        settle();
    }

    /** The Info section of the popup of the first day 1 class (block A). */
    private static String classInfo(MySchoolDay app) {
        View details = openClass(schoolDay(app, "D1"), 1);
        // Info is a WebView, and Robolectric's shadow records the last loadDataWithBaseURL call,
        // whose data is the HTML the tests search.
        return shadowOf((WebView) details.findViewById(R.id.infoHtml)).getLastLoadDataWithBaseURL().data;
    }

    /** Taps a block of the day; returns the class popup that opens. */
    private static View openClass(DayView day, int zone) {
        // One second of idle lets layout run, so the blocks have sizes and screen positions before
        // one is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the screen is drawn
        View root = day.getView(), block = (View) day.zoneBlocks.get(zone);
        int[] r = new int[2], b = new int[2];
        root.getLocationOnScreen(r);
        block.getLocationOnScreen(b);
        // The tap point is the block's centre relative to the day view's root. For example, with
        // the root at (0, 100) and a 200×80 block at (40, 300), x = 40 + 100 = 140 and y = 200 +
        // 40 = 240.
        float x = b[0] - r[0] + block.getWidth() / 2f, y = b[1] - r[1] + block.getHeight() / 2f;
        // Counting shown dialogs before and after the tap checks that this tap opened one new
        // popup, not merely that an older one is still listed.
        int shown = ShadowDialog.getShownDialogs().size();
        // Down and up at the same point, so touch sends no move and the gesture is a tap.
        touch(root, x, y, x, y);
        settle();
        assertEquals("a popup opened", shown + 1, ShadowDialog.getShownDialogs().size());
        return dialog().findViewById(R.id.classDetailsScrollView);
    }

    /** The text field of a page's row that has the given label. */
    private static EditText field(View page, String label) {
        if (page instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) page;
            EditText edit = null;
            boolean labelled = false;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                // EditText is a subclass of TextView, so this test must come first; otherwise a
                // field whose text equals the label would be taken for the label.
                if (child instanceof EditText) {
                    edit = (EditText) child;
                } else if (child instanceof TextView && ((TextView) child).getText().toString().equals(label)) {
                    labelled = true;
                } else if (field(child, label) != null) {
                    // A child that holds a labelled field returns it at once, so the first match
                    // in layout order wins.
                    return field(child, label);
                }
            }
            // A group matches only when it has both the label and a field among its direct
            // children; the last EditText seen is returned.
            if (labelled && edit != null) {
                return edit;
            }
        }
        // Null is also the result for a plain view or when nothing matches, and callers then fail
        // on it.
        return null;
    }

    /** Types a text into a field and presses the keyboard's Done. */
    private static void type(EditText field, String text) {
        field.setText(text);
        // IME_ACTION_DONE runs the field's editor-action handling as the keyboard's Done key
        // would.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /** Back on the calendar tab, swipes to the next day of the given day type. */
    private static DayView schoolDay(MySchoolDay app, String dayType) {
        app.tabBar.getTabAt(1).getCustomView().findViewById(R.id.icon).performClick();
        settle();
        // MySchoolDay.dayView is a static field, read after the calendar tab is shown.
        DayView day = MySchoolDay.dayView;
        // Up to 10 swipes, each to the next day, until the shared calendar's day type matches; the
        // assert below fails if it never does.
        for (int i = 0; i < 10 && !PCoreFlexCalendar.sharedCalendar().dayType.equals(dayType); i++) {
            View v = day.getView();
            // A right-to-left swipe across the middle, from 80% to 20% of the width: on a view
            // 1000 pixels wide that is x 800 to 200.
            touch(v, v.getWidth() * 0.8f, v.getHeight() / 2f, v.getWidth() * 0.2f, v.getHeight() / 2f);
            settle();
        }
        assertEquals(dayType, PCoreFlexCalendar.sharedCalendar().dayType);
        return day;
    }

    /** A finger put down at one point of a view and lifted at another. */
    private static void touch(View v, float x1, float y1, float x2, float y2) {
        // One second of idle before each gesture keeps it apart in time from the previous one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a moment after the last touch
        // All events share the down time t; the move and the up follow 50 and 100 ms later.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        // A move at the midpoint is sent only when the x coordinates differ, which makes it a
        // swipe; with equal x the gesture is a down and an up only.
        if (x1 != x2) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x2, y2, 0));
    }
}
