/*
 * Drives the to-do screens through Robolectric as a person would, with clicks on views and
 * synthetic touch events, and checks them by comparing the joined texts of the list rows with an
 * expected string. Each test starts a synced app, reaches the list through menuTodos and creates
 * tasks with addTask, and calls settle() after each action before the list is read or touched
 * again. rows reads every row through the adapter, while row searches only the rows the ListView
 * has laid out as children, which are the ones clicks and touches reach. Expected due dates come
 * from day, which shifts today's date the same way addTask does.
 */
package ca.norrivan.hgschoolapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;

/**
 * To-dos: the menu's To-dos list and the tasks tab, adding, ticking, deleting and
 * editing tasks.
 */
public class TodosTest extends AppTestBase {

    @Test
    public void tasksAreListedByClassThenDueDateWithOverdueMarked() {
        MySchoolDay app = startSynced("NHS");
        View list = menuTodos(app);
        addTask(list, 1, "Lab report", 7, "Section 2 only");
        addTask(list, 1, "Worksheet", -1, "");
        addTask(list, 0, "Read chapter 3", 0, "");

        // Class headings come as Block A then Block B. Within Block B the overdue Worksheet
        // (today-1) comes before Lab report (today+7), even though it was added later. Empty notes
        // leave no blank line because rows collapses runs of newlines.
        String shown = "Block A\nRead chapter 3\n" + day(0) + "\n"
                + "Block B\nWorksheet\nOVERDUE\n" + day(-1) + "\nLab report\nSection 2 only\n" + day(7) + "\n";
        assertEquals(shown, rows(list));

        dialog().dismiss();
        // The tab is found by its module name, not by a fixed position.
        int tasksTab = app.moduleNames.indexOf("HG.tasks");
        app.tabBar.getTabAt(tasksTab).select();
        settle();
        // The tasks tab must show exactly the same rows as the menu's list.
        assertEquals(shown, rows(app.moduleFragments.get(tasksTab).getView()));
    }

    @Test
    public void tickedTaskShowsOnlyWithCompletedUntilReopened() {
        MySchoolDay app = startSynced("NHS");
        // A null due date skips the due-date box, so the expected row has no date line.
        addTask(menuTodos(app), 0, "Read chapter 3", null, "");
        dialog().dismiss();
        int tasksTab = app.moduleNames.indexOf("HG.tasks");
        app.tabBar.getTabAt(tasksTab).select();
        settle();
        View list = app.moduleFragments.get(tasksTab).getView();
        CheckBox completed = list.findViewById(R.id.includeCompleted);

        // Ticking through the row icon hides the task while includeCompleted is off, so no rows
        // are left.
        row(list, "Read chapter 3").findViewById(R.id.lvicon).performClick();
        settle();
        assertEquals("", rows(list));
        completed.performClick();
        settle();
        assertEquals("Block A\nRead chapter 3\n", rows(list));

        // Unticking the task and then turning includeCompleted back off must keep it listed, so a
        // reopened task returns to the normal list.
        row(list, "Read chapter 3").findViewById(R.id.lvicon).performClick();
        completed.performClick();
        settle();
        assertEquals("Block A\nRead chapter 3\n", rows(list));
    }

    @Test
    public void swipeAndYesDeleteATask() {
        MySchoolDay app = startSynced("NHS");
        View list = menuTodos(app);
        addTask(list, 0, "Read chapter 3", null, "");
        addTask(list, 0, "Quiz review", null, "");

        // Putting the finger down at x=310 and lifting it at x=5 is a 305-pixel swipe to the left.
        // That swipe brings up a question whose message is the task's title.
        touch(row(list, "Quiz review"), 310, 5);
        android.app.AlertDialog ask = (android.app.AlertDialog) dialog();
        assertEquals("Quiz review", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("Block A\nRead chapter 3\n", rows(list));
        // Opening the list again from the menu checks that the deletion was stored, not only
        // dropped from this adapter.
        assertEquals("Block A\nRead chapter 3\n", rows(menuTodos(app)));
    }

    @Test
    public void tapOpensTheEditorAndSavesTheChange() {
        MySchoolDay app = startSynced("NHS");
        View list = menuTodos(app);
        addTask(list, 1, "Lab report", 7, "");

        // With equal x values, touch sends no move event, so this is a tap.
        touch(row(list, "Lab report"), 100, 100);
        Dialog edit = dialog();
        EditText title = edit.findViewById(R.id.tasktitle);
        assertEquals("Lab report", title.getText().toString());
        title.setText("Lab report draft");
        ((EditText) edit.findViewById(R.id.tasknotes)).setText("Intro and method");
        ((AlertDialog) edit).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // The due date set when adding (today+7) survives the edit.
        assertEquals("Block B\nLab report draft\nIntro and method\n" + day(7) + "\n", rows(list));
    }

    @Test
    public void tickingASyncedTaskKeepsItsRemoteCopy() {
        MySchoolDay app = startSynced("NHS");
        TodoProvider tasks = new TodoProvider(app, "");
        // The task is stored directly with remote id r17, without going through the add dialog.
        tasks.addTask("Permission slip", "Block A", false, "", "", "r17"); // as a sync stores it
        View list = menuTodos(app);

        row(list, "Permission slip").findViewById(R.id.lvicon).performClick();
        settle();
        // Reads the provider again after the tick: the task is checked and still carries its
        // remote id.
        assertTrue(tasks.findAll().get(0).checked);
        assertEquals("r17", tasks.findAll().get(0).remoteID);
    }

    // ---- steps a person takes ----


    /** Long-presses the home tab and picks To-dos in the menu; returns the to-do list. */
    private static View menuTodos(MySchoolDay app) {
        // The menu opens on a long click on the home tab's custom view.
        app.tabBar.getTabAt(0).getCustomView().performLongClick();
        ListView menu = dialog().findViewById(R.id.actionList);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            View row = menu.getAdapter().getView(i, null, menu);
            // The trailing newline makes "To-dos" match only as the row's whole first line.
            if (texts(row).startsWith("To-dos\n")) {
                row.performClick();
            }
        }
        settle();
        // Returns the root of the dialog's view tree, so callers can find addTask, taskListf and
        // includeCompleted in it.
        return dialog().findViewById(R.id.taskListf).getRootView();
    }

    /** Add, then the class's position, a title, a due date in days from today (or none), notes, Save. */
    private static void addTask(View list, int classIndex, String title, Integer dueInDays, String notes) {
        list.findViewById(R.id.addTask).performClick();
        Dialog add = dialog();
        ((Spinner) add.findViewById(R.id.classname)).setSelection(classIndex);
        ((EditText) add.findViewById(R.id.tasktitle)).setText(title);
        if (dueInDays != null) {
            // Ticks the has-due-date box before the picker is set.
            add.findViewById(R.id.hasduedate).performClick();
            Calendar due = Calendar.getInstance();
            due.add(Calendar.DATE, dueInDays);
            ((DatePicker) add.findViewById(R.id.duedate)).updateDate(due.get(Calendar.YEAR), due.get(Calendar.MONTH), due.get(Calendar.DATE));
        }
        ((EditText) add.findViewById(R.id.tasknotes)).setText(notes);
        ((AlertDialog) add).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** The texts that the list's rows show (on top of their swipe-to-delete backs), in order. */
    private static String rows(View list) {
        ListView tasks = list.findViewById(R.id.taskListf);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < tasks.getAdapter().getCount(); i++) {
            out.append(texts(tasks.getAdapter().getView(i, null, tasks).findViewById(R.id.todo_mainview)));
        }
        // Collapses empty lines, so "A\n\nB\n" becomes "A\nB\n".
        return out.toString().replaceAll("\n+", "\n");
    }

    /** The row of the list that shows the task. */
    private static View row(View list, String title) {
        ListView tasks = list.findViewById(R.id.taskListf);
        // Only laid-out children are searched, so the returned view is one that is on screen.
        for (int i = 0; i < tasks.getChildCount(); i++) {
            // Appending a newline makes the title match only the row's whole first line, so "Lab
            // report" does not match "Lab report draft".
            if (texts(tasks.getChildAt(i).findViewById(R.id.todo_mainview)).startsWith(title + "\n")) {
                return tasks.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title + " in " + tasks.getChildCount());
    }

    private static String day(int fromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, fromToday);
        // Uses the same Calendar arithmetic as addTask, in the yyyy-MM-dd form the rows show.
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /** A finger put down at one point of a view and lifted at another. */
    private static void touch(View v, float x1, float x2) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a moment after the last touch
        // Read after idling, so the gesture's times come after the advanced clock.
        long t = SystemClock.uptimeMillis();
        // All events of one gesture share the downTime t and y=10; only x varies.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, 10, 0));
        if (x1 != x2) {
            // One move event halfway in both place and time: going from 310 to 5, it is x=157.5 at
            // t+50.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x2, 10, 0));
    }
}
