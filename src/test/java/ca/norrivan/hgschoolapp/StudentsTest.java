/*
 * Tests student profiles: switching, adding, renaming with a change of school, and deleting, all
 * through the profiles dialog opened from the app menu's first row. Each test seeds shared
 * preferences with per-slot keys before startAt. It then checks the dialog's rows, the app's state
 * and the stored keys. touch sends a down, move and up sequence to a row, so a tap and a sideways
 * swipe differ only in where the finger lifts. row finds a row by a whole line of its text.
 */
package ca.norrivan.hgschoolapp;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import ca.norrivan.stubserver.StubServer;

import java.util.List;

import org.junit.Test;

/** Issue 15: student profiles. */
public class StudentsTest extends AppTestBase {

    @Test
    public void switchStudent() {
        // Keys named Student1 belong to slot 1, the seeded second student, while the first row's
        // name Student1 is profile 0; CLASS1 without a suffix is profile 0's class and
        // CLASS1_STUDENT1 is slot 1's.
        prefs().edit().putString("Student1", "Sam").putBoolean("Student1_active", true).putString("Student1_schoolkey", "LSS")
                .putString("Student1_school", "Lakeview Secondary").putString("CLASS1_STUDENT1", "Chemistry").putString("CLASS1", "Math").commit();
        MySchoolDay app = startAt("NHS");
        Dialog students = profiles(app);
        assertEquals("Delete|Student1|Northgate High School|Delete|Sam|Lakeview Secondary|", rows(list(students)));
        // Down and up at the same x, 100, make a tap, which switches profile and closes the
        // dialog.
        touch(list(students), "Sam", 100, 100);
        settle();
        assertFalse(students.isShowing());
        assertEquals(1, prefs().getInt("CurrentStudent", 0));
        assertEquals("Lakeview Secondary", app.currentSchoolProfile.schoolname);
        assertEquals(Color.parseColor("#2E7D32"), app.getWindow().getStatusBarColor());
        // Switching rebuilds the tabs from the other school's modules: seven tabs, with
        // moduleNames indexes 4 to 6 holding its last three.
        assertEquals(7, app.tabBar.getTabCount());
        assertEquals(List.of("HG.links", "HG.website5", "HG.weather"), app.moduleNames.subList(4, 7));
        assertTrue(PCoreFlexCalendar.sharedCalendar().getClassNames().containsAll(List.of("Chemistry", "Period 2")));

        app.tabBar.getTabAt(3).getCustomView().findViewById(R.id.icon).performClick();
        settle();
        // The module behind tab 3 must show slot 1's class, not profile 0's.
        assertTrue(texts(app.moduleFragments.get(3).getView()).contains("Period 1\nChemistry\n"));
        app.findViewById(R.id.buttonProfileSwitcher).performClick();
        settle();
        // Switching back to profile 0 must restore its school, colour and classes.
        touch(list(dialog()), "Student1", 100, 100);
        settle();
        assertEquals("Northgate High School", app.currentSchoolProfile.schoolname);
        assertEquals(Color.parseColor("#1F6FB2"), app.getWindow().getStatusBarColor());
        assertTrue(PCoreFlexCalendar.sharedCalendar().getClassNames().containsAll(List.of("Math", "Block B")));
    }

    @Test
    public void addStudent() {
        MySchoolDay app = startAt("NHS");
        Dialog students = profiles(app);
        students.findViewById(R.id.profilesAddStudent).performClick();
        settle();
        // The name goes into the first EditText found in the dialog; the negative button then
        // leads to the school picker, whose cancel button must be hidden.
        find(dialog().getWindow().getDecorView(), EditText.class).setText("Alex");
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        assertEquals(View.GONE, dialog().findViewById(R.id.cancel_school).getVisibility());
        chooseSchool("North Region", "Lakeview District", "Lakeview Secondary");
        assertEquals("Delete|Student1|Northgate High School|Delete|Alex|Lakeview Secondary|", rows(list(students)));
        // activeSchools lists the school keys in use, with the new student's school appended after
        // NHS.
        assertEquals("[NHS, LSS]", prefs().getString("activeSchools", ""));
        // The new school's everyone topic is subscribed for the app's user id.
        assertTrue(StubServer.subscriptions(AgendaApplication.userId).contains("LSS.---EVERYONE---"));
    }

    @Test
    public void renameAndChangeSchool() {
        // the second row holds the student of slot 2
        prefs().edit().putString("Student2", "Robin").putBoolean("Student2_active", true).putString("Student2_schoolkey", "NHS").commit();
        // Only slot 2 is seeded, so slot 1 stays empty and the seeded student still shows as the
        // second row.
        MySchoolDay app = startAt("NHS");
        Dialog students = profiles(app);
        // The info button opens an edit dialog: the positive button saves the new name, and the
        // neutral button, used next, leads to the school picker.
        info(list(students), "Robin");
        find(dialog().getWindow().getDecorView(), EditText.class).setText("Robin B");
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("Robin B", prefs().getString("Student2", ""));
        info(list(students), "Robin B");
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        settle();
        chooseSchool("South Region", "Riverside District", "Riverside Academy");
        assertEquals("RSA", prefs().getString("Student2_schoolkey", ""));
        // Changing slot 2's school must not write a school key for the empty slot 1.
        assertFalse(prefs().contains("Student1_schoolkey"));
        assertEquals("Delete|Student1|Northgate High School|Delete|Robin B|Riverside Academy|", rows(list(students)));
    }

    @Test
    public void deleteStudent() {
        prefs().edit().putString("Student1", "Sam").putBoolean("Student1_active", true).putString("Student1_schoolkey", "LSS")
                .putString("CLASS1_STUDENT1", "Chemistry").putString("AM-Monday_STUDENT1", "Choir").putString("CLASS1", "Math").commit();
        MySchoolDay app = startAt("NHS");
        // Switching to the seeded student first means the delete below removes the current
        // profile.
        touch(list(profiles(app)), "Sam", 100, 100);
        settle();
        Dialog students = profiles(app);
        // A swipe from x 700 to 300 asks to delete; on profile 0 nothing opens, so the same dialog
        // stays on top.
        touch(list(students), "Student1", 700, 300); // the first profile stays
        settle();
        assertSame(students, dialog());
        touch(list(students), "Sam", 700, 300);
        settle();
        // The confirmation's texts joined by bars: message, name, then the two buttons.
        assertEquals("Delete this student profile?|Sam|No|Yes|", texts(dialog().getWindow().getDecorView()).replace('\n', '|'));
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("Delete|Student1|Northgate High School|", rows(list(students)));
        // Deleting clears slot 1: the active flag goes false, its class key is removed, its AM key
        // is emptied, profile 0's CLASS1 stays, and the current student falls back to 0.
        assertFalse(prefs().getBoolean("Student1_active", true));
        assertFalse(prefs().contains("CLASS1_STUDENT1"));
        assertEquals("", prefs().getString("AM-Monday_STUDENT1", ""));
        assertEquals("Math", prefs().getString("CLASS1", ""));
        assertEquals(0, prefs().getInt("CurrentStudent", -1));
        assertEquals("Northgate High School", app.currentSchoolProfile.schoolname);
    }

    /** Picks region, district and school in the school picker, then Confirm. */
    private static void chooseSchool(String region, String district, String school) {
        Dialog picker = dialog();
        // Spinners are set in cascade order, region before district before school, and Confirm is
        // pressed only after the last one.
        choose(picker.findViewById(R.id.province_spinner), region);
        choose(picker.findViewById(R.id.district_spinner), district);
        choose(picker.findViewById(R.id.school_spinner), school);
        picker.findViewById(R.id.confirm_school).performClick();
        settle();
    }

    /** The menu's first row: the student profiles. */
    private static Dialog profiles(MySchoolDay app) {
        app.tabBar.getTabAt(0).getCustomView().performLongClick();
        settle();
        ListView menu = list(dialog());
        // The first row is built from the adapter and clicked directly.
        menu.getAdapter().getView(0, null, menu).performClick();
        settle();
        return dialog();
    }

    /** Touches a row at x = from and lifts at x = to: a tap, or a swipe. */
    private static void touch(ListView list, String text, float from, float to) {
        View row = row(list, text);
        // All three events share the down time t and come 50 ms apart; the move lands midway, for
        // example at 500 for a swipe from 700 to 300.
        long t = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 10, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (from + to) / 2, 10, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, 10, 0));
    }

    /** Taps a row's info button. */
    private static void info(ListView list, String text) {
        row(list, text).findViewById(R.id.list_student_edit_btn).performClick();
        settle();
    }

    private static View row(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            // A newline is added in front of the row's text and required after the match, so only
            // a whole line matches and a name does not match a longer name that starts with it.
            if (("\n" + texts(row)).contains("\n" + text + "\n")) return row;
        }
        // The failure lists every row's text, so a missing row shows what the list held instead.
        throw new AssertionError("no row " + text + " in " + rows(list));
    }

}
