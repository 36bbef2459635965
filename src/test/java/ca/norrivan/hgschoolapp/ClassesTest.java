package ca.norrivan.hgschoolapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Classes and class details (issue 11): the classes tab, the AM/lunch/PM pages and the class
 * popup that a tap on a calendar block opens.
 */
public class ClassesTest extends AppTestBase {

    @Test
    public void classNameAndColourShowInTheCalendar() {
        MySchoolDay app = startAt("NHS");
        ViewGroup row = classRow(classesTab(app), "Block A");
        type((EditText) row.getChildAt(1), "Chemistry");
        ((Spinner) ((ViewGroup) row.getChildAt(3)).getChildAt(0)).setSelection(3);
        settle();

        DayView day = schoolDay(app, "D1");
        TextView blockA = (TextView) day.zoneLabels.get(1);
        assertEquals("Chemistry", blockA.getText().toString());
        assertEquals((int) HGACoreUtils.colorArray[3], ((ColorDrawable) blockA.getBackground()).getColor());
    }

    @Test
    public void alternateScheduleDropsItsDisabledBlock() {
        MySchoolDay app = startAt("NHS");
        View page = classesTab(app);
        ((Spinner) app.findViewById(R.id.scheduleSpinner)).setSelection(1);
        settle();
        assertFalse(classRow(page, "Block D").getChildAt(1).isEnabled());
        assertTrue(classRow(page, "Block C").getChildAt(1).isEnabled());

        DayView day = schoolDay(app, "D1");
        assertEquals(7, PCoreFlexCalendar.sharedCalendar().zoneCount);
        assertEquals("Block C", ((TextView) day.zoneLabels.get(5)).getText().toString());
        assertEquals("PM", ((TextView) day.zoneLabels.get(6)).getText().toString());
    }

    @Test
    public void pickedCourseNamesTheClassAndShowsInItsInfo() {
        MySchoolDay app = startAt("NHS");
        classRow(classesTab(app), "Block A").getChildAt(4).performClick();
        View picker = dialog().findViewById(R.id.resultsList).getRootView();
        ((TextView) picker.findViewById(R.id.searchtext)).setText("Singh");
        picker.findViewById(R.id.searchButton).performClick();
        ListView results = picker.findViewById(R.id.resultsList);
        assertEquals("Mathematics 10\nMA10\nMs. Singh\nRoom 204", results.getAdapter().getItem(3));
        results.performItemClick(results.getAdapter().getView(3, null, results), 3, 3);
        settle();
        assertEquals("Mathematics 10", ((EditText) classRow(app.findViewById(R.id.classConfigLayout), "Block A").getChildAt(1)).getText().toString());

        View details = openClass(schoolDay(app, "D1"), 1);
        String info = shadowOf((WebView) details.findViewById(R.id.infoHtml)).getLastLoadDataWithBaseURL().data;
        assertTrue(info, info.contains("Ms. Singh") && info.contains("Room 204"));
    }

    @Test
    public void morningLunchAndAfternoonTextsShowInTheirZones() {
        MySchoolDay app = startAt("NHS");
        classesTab(app);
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
        TabbedConfig tabbed = Robolectric.buildActivity(TabbedConfig.class, intent).setup().get();
        ActionBar bar = tabbed.getActionBar();
        assertEquals("Northgate High School", bar.getTitle().toString());
        assertEquals(4, bar.getTabCount());
        assertEquals("Classes", bar.getTabAt(0).getText().toString());
        bar.getTabAt(1).select();
        settle();
        assertEquals("Mornings", bar.getTabAt(1).getText().toString());
        assertEquals("Choir", field(tabbed.findViewById(R.id.fragment_container), "Day 1").getText().toString());
    }

    // ---- steps a person takes ----

    /** Taps the classes icon of the tab bar; returns the classes page. */
    private static View classesTab(MySchoolDay app) {
        app.tabBar.getTabAt(3).getCustomView().findViewById(R.id.icon).performClick();
        settle();
        return app.findViewById(R.id.classConfigLayout);
    }

    /** The first row of the classes page whose block title is the given one. */
    private static ViewGroup classRow(View page, String block) {
        ViewGroup rows = (ViewGroup) page;
        for (int i = 0; i < rows.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(i);
            if (row.getChildAt(0) instanceof TextView && ((TextView) row.getChildAt(0)).getText().toString().equals(block)
                    && row.getChildCount() > 1) {
                return row;
            }
        }
        throw new AssertionError("no row " + block);
    }

    /** Taps a block of the day; returns the class popup that opens. */
    private static View openClass(DayView day, int zone) {
        View root = day.getView(), block = (View) day.zoneBlocks.get(zone);
        int[] r = new int[2], b = new int[2];
        root.getLocationOnScreen(r);
        block.getLocationOnScreen(b);
        float x = b[0] - r[0] + block.getWidth() / 2f, y = b[1] - r[1] + block.getHeight() / 2f;
        touch(root, x, y, x, y);
        settle();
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
                if (child instanceof EditText) {
                    edit = (EditText) child;
                } else if (child instanceof TextView && ((TextView) child).getText().toString().equals(label)) {
                    labelled = true;
                } else if (field(child, label) != null) {
                    return field(child, label);
                }
            }
            if (labelled && edit != null) {
                return edit;
            }
        }
        return null;
    }

    /** Types a text into a field and presses the keyboard's Done. */
    private static void type(EditText field, String text) {
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /** Back on the calendar tab, swipes to the next day of the given day type. */
    private static DayView schoolDay(MySchoolDay app, String dayType) {
        app.tabBar.getTabAt(1).getCustomView().findViewById(R.id.icon).performClick();
        settle();
        DayView day = MySchoolDay.dayView;
        for (int i = 0; i < 10 && !PCoreFlexCalendar.sharedCalendar().dayType.equals(dayType); i++) {
            View v = day.getView();
            touch(v, v.getWidth() * 0.8f, v.getHeight() / 2f, v.getWidth() * 0.2f, v.getHeight() / 2f);
            settle();
        }
        assertEquals(dayType, PCoreFlexCalendar.sharedCalendar().dayType);
        return day;
    }

    /** A finger put down at one point of a view and lifted at another. */
    private static void touch(View v, float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        if (x1 != x2) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x2, y2, 0));
    }
}
