package ca.norrivan.hgschoolapp;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

public class TodoProvider {
    /**
     * Callback the dialogs invoke after a successful save so the caller can redraw its task list;
     * cancelling never calls it.
     */
    public interface MSDTasks {
        public void renderTodos();
    }

    /**
     * Course name used by the overloads that take no course: addTask(title, checked),
     * deleteTask(title), updateTask(title, checked, id) and findAll(). An empty value makes
     * findAll() return every row.
     */
    private String className = "";

    /**
     * Raising this number makes the helper call onUpgrade on existing databases; onUpgrade below
     * acts only when the target is 5, 6 or 7.
     */
    private static final int DB_VERSION = 7;
    private SQLiteOpenHelper helper;
    private SQLiteDatabase storage;
    private static final String TABLE_NAME = "tasks";
    private static final String DB_NAME = "tasks";

    public TodoProvider(Context ctx, String cName) {
        className = cName;
        helper = new SQLiteOpenHelper(ctx, DB_NAME, null, DB_VERSION) {
            // Adds the columns missing since oldV, in the order they appeared: checked at 5,
            // duedate and notes at 6, remoteid at 7. Going from 4 to 7 runs all four ALTERs, while
            // 6 to 7 adds only remoteid. Each added column is NOT NULL with a default, so existing
            // rows get 'no' or ''.
            public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
                if (newV == 7) {
                    if (oldV < 5) {
                        db.execSQL("ALTER TABLE tasks ADD checked VARCHAR NOT NULL DEFAULT 'no';");
                    }
                    if (oldV < 6) {
                        db.execSQL("ALTER TABLE tasks ADD duedate VARCHAR NOT NULL DEFAULT '';");
                        db.execSQL("ALTER TABLE tasks ADD notes VARCHAR NOT NULL DEFAULT '';");
                    }
                    db.execSQL("ALTER TABLE tasks ADD remoteid VARCHAR NOT NULL DEFAULT '';");
                }
                if (newV == 6) {
                    if (oldV < 5) {
                        db.execSQL("ALTER TABLE tasks ADD checked VARCHAR NOT NULL DEFAULT 'no';");
                    }
                    db.execSQL("ALTER TABLE tasks ADD duedate VARCHAR NOT NULL DEFAULT '';");
                    db.execSQL("ALTER TABLE tasks ADD notes VARCHAR NOT NULL DEFAULT '';");
                }
                if (newV == 5) {
                    db.execSQL("ALTER TABLE tasks ADD checked VARCHAR NOT NULL DEFAULT 'no';");
                }
            }

            // Fresh installs get the full version-7 schema at once, so onUpgrade is not needed for
            // them; checked holds the text "yes" or "no", and the other added columns default to
            // ''.
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE_NAME + " (id integer primary key autoincrement, class text not null, title text not null, checked varchar not null default 'no', duedate varchar not null default '', notes varchar not null default '', remoteid varchar not null default '');");
            }
        };
        // If the database can't be opened, storage is left null; the finders then hit an exception
        // inside their try block and return an empty list.
        try {
            storage = helper.getWritableDatabase();
        } catch (Exception e) {
            storage = null;
        }
    }

    public void close() {
        storage.close();
    }

    /**
     * Returns the tasks for className, or every task when className is empty. Columns are read by
     * position, so the projection order id, title, checked, class, duedate, notes, remoteid must
     * match the indexes 0 to 6 used below. Any exception during the query or the read is
     * swallowed, and the rows collected so far are returned.
     */
    public ArrayList<TodoItem> findAll() {
        ArrayList<TodoItem> list = new ArrayList<TodoItem>();
        try {
            Cursor cursor;
            if (className.length() > 0) {
                cursor = storage.query(TABLE_NAME, new String[]{ "id", "title", "checked", "class", "duedate", "notes", "remoteid"}, "class=?", new String[]{ className }, null, null, null);
            }
            else {
                cursor = storage.query(TABLE_NAME, new String[]{ "id", "title", "checked", "class", "duedate", "notes", "remoteid" }, null, null, null, null, null);
            }
            if (cursor != null) {
                cursor.moveToFirst();
                while (cursor.isAfterLast() == false) {
                    TodoItem item = new TodoItem(cursor.getString(1), cursor.getString(2), cursor.getInt(0),
                                                 cursor.getString(3), cursor.getString(4), cursor.getString(5));
                    if (!cursor.getString(6).isEmpty()) {
                        item.remoteID = cursor.getString(6);
                    }
                    list.add(item);
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch(Exception e) {}
        return list;
    }

    /**
     * Uses the same row mapping as findAll(), filtered by the given course. String.valueOf turns a
     * null course into the text "null", so null matches only rows whose class is literally that
     * string.
     */
    public ArrayList<TodoItem> findAll(String courseName) {
        ArrayList<TodoItem> list = new ArrayList<TodoItem>();
        try {
            Cursor cursor = storage.query(TABLE_NAME, new String[]{ "id", "title", "checked", "class", "duedate", "notes", "remoteid" }, "class=?", new String[]{ String.valueOf(courseName) }, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                while (cursor.isAfterLast() == false) {
                    TodoItem item = new TodoItem(cursor.getString(1), cursor.getString(2), cursor.getInt(0),
                            cursor.getString(3), cursor.getString(4), cursor.getString(5));
                    if (!cursor.getString(6).isEmpty()) {
                        item.remoteID = cursor.getString(6);
                    }
                    list.add(item);
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch(Exception e) {}
        return list;
    }

    /**
     * Returns only the rows still stored as checked='no' for the course. A null or empty course
     * returns an empty list without touching the database.
     */
    public ArrayList<TodoItem> findIncomplete(String courseName) {
        ArrayList<TodoItem> list = new ArrayList<TodoItem>();
        if (courseName != null && !courseName.isEmpty()) {
            try {
                Cursor cursor = storage.query(TABLE_NAME, new String[]{ "id", "title", "checked", "class", "duedate", "notes", "remoteid" }, "class=? and checked='no'", new String[]{ courseName }, null, null, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    while (cursor.isAfterLast() == false) {
                        TodoItem item = new TodoItem(cursor.getString(1), cursor.getString(2), cursor.getInt(0),
                                cursor.getString(3), cursor.getString(4), cursor.getString(5));
                        if (!cursor.getString(6).isEmpty()) {
                            item.remoteID = cursor.getString(6);
                        }
                        list.add(item);
                        cursor.moveToNext();
                    }
                    cursor.close();
                }
            } catch (Exception e) {
            }
        }
        return list;
    }

    /**
     * Finds the tasks linked to a remote id. Local tasks store remoteid as '', so passing an empty
     * string returns every task that has no remote link.
     */
    public ArrayList<TodoItem> findRemote(String remoteid) {
        ArrayList<TodoItem> list = new ArrayList<TodoItem>();
        try {
            Cursor cursor = storage.query(TABLE_NAME, new String[]{ "id", "title", "checked", "class", "duedate", "notes", "remoteid" }, "remoteid=?", new String[]{ String.valueOf(remoteid) }, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                while (cursor.isAfterLast() == false) {
                    TodoItem item = new TodoItem(cursor.getString(1), cursor.getString(2), cursor.getInt(0),
                            cursor.getString(3), cursor.getString(4), cursor.getString(5));
                    if (!cursor.getString(6).isEmpty()) {
                        item.remoteID = cursor.getString(6);
                    }
                    list.add(item);
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch(Exception e) {}
        return list;
    }

    /**
     * Inserts a task under className with no due date, notes or remote id. checked is stored as
     * the text "yes" or "no", which is the value findIncomplete filters on.
     */
    public void addTask (String title, boolean ischecked) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("class", className);
        if (ischecked) {
            values.put("checked","yes");
        }
        else {
            values.put("checked","no");
        }
        values.put("duedate","");
        values.put("notes","");
        values.put("remoteid","");
        storage.insert(TABLE_NAME, null, values);
    }

    /**
     * Same as the two-argument form, except the course is passed in rather than taken from
     * className.
     */
    public void addTask (String title, String course, boolean ischecked) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("class", course);
        if (ischecked) {
            values.put("checked","yes");
        }
        else {
            values.put("checked","no");
        }
        values.put("duedate","");
        values.put("notes","");
        values.put("remoteid","");
        storage.insert(TABLE_NAME, null, values);
    }

    /**
     * A null due date or notes is stored as '', because the columns are NOT NULL. The dialogs pass
     * due dates as yyyy-mm-dd, which editTaskDialog later parses by position.
     */
    public void addTask (String title, String course, boolean ischecked, String due, String notestext) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("class", course);
        if (ischecked) {
            values.put("checked", "yes");
        } else {
            values.put("checked", "no");
        }
        values.put("duedate", due == null ? "" : due);
        values.put("notes", notestext == null ? "" : notestext);
        values.put("remoteid", "");
        storage.insert(TABLE_NAME, null, values);
    }

    /**
     * A null remote id is stored as '', which the finders treat as not linked, so such a row never
     * gets a remoteID.
     */
    public void addTask (String title, String course, boolean ischecked, String due, String notestext, String remoteID) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("class", course);
        if (ischecked) {
            values.put("checked", "yes");
        } else {
            values.put("checked", "no");
        }
        values.put("duedate", due == null ? "" : due);
        values.put("notes", notestext == null ? "" : notestext);
        values.put("remoteid", remoteID == null ? "" : remoteID);
        storage.insert(TABLE_NAME, null, values);
    }

    /**
     * Deletes every row with this title in className, so two tasks that share a title in the same
     * course are removed together.
     */
    public void deleteTask (String title) {
        storage.delete(TABLE_NAME, "title=? and  class=?", new String[]{ String.valueOf(title), String.valueOf(className) });
    }

    /**
     * Uses the same title-and-course match for the given course; String.valueOf turns a null
     * argument into the text "null".
     */
    public void deleteTask (String title, String courseName) {
        storage.delete(TABLE_NAME, "title=? and  class=?", new String[]{ String.valueOf(title), String.valueOf(courseName) });
    }

    /**
     * update changes only the columns given here; duedate, notes and remoteid keep their values.
     */
    public void updateTask (String title, boolean ischecked, int theid) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        // Writing class from className moves the row into this provider's course, even if it was
        // stored under another course.
        values.put("class", className);
        if (ischecked) {
            values.put("checked","yes");
        }
        else {
            values.put("checked","no");
        }
        // id is set to its current value, so the row's key stays the same.
        values.put("id", theid);
        // If no row has theid, nothing is written.
        storage.update(TABLE_NAME, values, "id=?", new String[]{ String.valueOf(theid) });
    }

    /**
     * remoteid isn't written here, so the edited row keeps it.
     */
    public void updateTask (String title, boolean ischecked, int theid, String courseName, String due, String notestext) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        // The row is moved to courseName. A null due date or notes clears that column to '' rather
        // than leaving its old value.
        values.put("class", courseName);
        if (ischecked) {
            values.put("checked","yes");
        }
        else {
            values.put("checked","no");
        }
        values.put("id", theid);
        values.put("duedate", due == null ? "" : due);
        values.put("notes", notestext == null ? "" : notestext);
        storage.update(TABLE_NAME, values, "id=?", new String[]{ String.valueOf(theid) });
    }

    /**
     * The id is a long concatenated into the where clause, so it can only form a number; if no row
     * matches, nothing is deleted.
     */
    public void deleteTask (long id) {
        storage.delete(TABLE_NAME, "id=" + id, null);
    }

    /**
     * Builds the add-task dialog from dialog_addtask, with MySchoolDay.app as the context. The
     * spinner lists classnames, and the date picker is shown or hidden as the due-date box is
     * toggled. New tasks are always saved unchecked.
     */
    public void addTaskDialog(final ArrayList<String> classnames, String selected, final TodoProvider.MSDTasks delegate) {
        LayoutInflater dinflater = LayoutInflater.from(MySchoolDay.app);
        final View addtaskView = dinflater.inflate(R.layout.dialog_addtask, null);
        AlertDialog.Builder addtaskdialog = new AlertDialog.Builder(MySchoolDay.app);
        addtaskdialog.setView(addtaskView);

        final Spinner mSpinner = (Spinner) addtaskView.findViewById(R.id.classname);
        EditText tasktitle = (EditText) addtaskView.findViewById(R.id.tasktitle);
        CheckBox hasdue = (CheckBox) addtaskView.findViewById(R.id.hasduedate);
        DatePicker datepicker = (DatePicker) addtaskView.findViewById(R.id.duedate);
        EditText notes = (EditText) addtaskView.findViewById(R.id.tasknotes);

        addtaskdialog.setTitle(MySchoolDay.app.getString(R.string.str_addtask)).setPositiveButton(MySchoolDay.app.getString(R.string.str_savetask), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // An empty title saves nothing. The button still closes the dialog, because
                // AlertDialog buttons dismiss it by default.
                if (tasktitle.getText().length() > 0) {
                    // A position past the end of the list is clamped to the last course; with 3
                    // courses, position 3 becomes index 2.
                    String course = classnames.get(mSpinner.getSelectedItemPosition() < classnames.size() ? mSpinner.getSelectedItemPosition() : classnames.size() - 1);
                    // DatePicker months start at 0, so 1 is added: month index 2 and day 5 format
                    // as -03-05 after the four-digit year. An unchecked box stores an empty due
                    // date.
                    String dueDate = hasdue.isChecked() ? String.format("%04d-%02d-%02d", datepicker.getYear(), datepicker.getMonth()+1, datepicker.getDayOfMonth()) : "";
                    addTask(tasktitle.getText().toString(), course, false, dueDate, notes.getText().toString());
                    dialog.cancel();
                    // Redraws only after the row is inserted, so the new task appears in the list.
                    delegate.renderTodos();
                }
            }
        }).setNegativeButton(MySchoolDay.app.getString(R.string.str_Cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        // Create the AlertDialog object
        final AlertDialog dialog = addtaskdialog.create();

        // attach any adapter here
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(MySchoolDay.app, android.R.layout.simple_spinner_item, classnames);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(spinnerArrayAdapter);

        // These are the same views as datepicker and hasdue looked up above; the listener keeps
        // the picker visible only while the box is checked.
        final DatePicker mDueDate = (DatePicker) addtaskView.findViewById(R.id.duedate);
        final CheckBox mHasDue = (CheckBox) addtaskView.findViewById(R.id.hasduedate);
        mHasDue.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mHasDue.isChecked()) {
                    mDueDate.setVisibility(View.VISIBLE);
                }
                else {
                    mDueDate.setVisibility(View.GONE);
                }
            }
        });

        dialog.show();

        // Touch outside of the dialog should close dialog
        dialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Builds the same dialog, prefilled from task, and saves through the six-argument updateTask
     * with the task's id and checked state. Title, course, due date and notes come from the form.
     */
    public void editTaskDialog(final ArrayList<String> classnames, final TodoItem task, final TodoProvider.MSDTasks delegate) {
        LayoutInflater dinflater = LayoutInflater.from(MySchoolDay.app);
        final View addtaskView = dinflater.inflate(R.layout.dialog_addtask, null);
        AlertDialog.Builder addtaskdialog = new AlertDialog.Builder(MySchoolDay.app);
        addtaskdialog.setView(addtaskView);

        final Spinner mSpinner = (Spinner) addtaskView.findViewById(R.id.classname);
        final EditText tasktitle = (EditText) addtaskView.findViewById(R.id.tasktitle);
        tasktitle.setText(task.title);
        final CheckBox hasdue = (CheckBox) addtaskView.findViewById(R.id.hasduedate);
        final DatePicker datepicker = (DatePicker) addtaskView.findViewById(R.id.duedate);
        // A stored due date is split at fixed positions, so it must be in the yyyy-mm-dd form the
        // dialogs write. A month of 03 is passed as 2, because the picker counts months from 0.
        if (task.duedate.length() > 0) {
            hasdue.setChecked(true);
            datepicker.setVisibility(View.VISIBLE);
            String yr = task.duedate.substring(0, 4);
            String mth = task.duedate.substring(5, 7);
            String dy = task.duedate.substring(8, 10);
            datepicker.updateDate(Integer.valueOf(yr), Integer.valueOf(mth) -1, Integer.valueOf(dy));
        }

        final EditText notes = (EditText) addtaskView.findViewById(R.id.tasknotes);
        notes.setText(task.notes);

        addtaskdialog.setTitle(MySchoolDay.app.getString(R.string.str_edittask)).setPositiveButton(MySchoolDay.app.getString(R.string.str_savetask), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (tasktitle.getText().length() > 0) {
                    // The course comes straight from the spinner position, which is set to the
                    // task's course below when classnames contains it.
                    String course = classnames.get(mSpinner.getSelectedItemPosition());
                    String dueDate = hasdue.isChecked() ? String.format("%04d-%02d-%02d", datepicker.getYear(), datepicker.getMonth()+1, datepicker.getDayOfMonth()) : "";
                    // This updateTask keeps the task's remoteid, because it updates only the
                    // columns it is given.
                    updateTask(tasktitle.getText().toString(), task.checked, task.todo_id, course, dueDate, notes.getText().toString());
                    dialog.cancel();
                    delegate.renderTodos();
                }
            }
        }).setNegativeButton(MySchoolDay.app.getString(R.string.str_Cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        // Create the AlertDialog object
        final AlertDialog dialog = addtaskdialog.create();

        // attach any adapter here
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(MySchoolDay.app, android.R.layout.simple_spinner_item, classnames);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(spinnerArrayAdapter);
        // select the task's course once the adapter is attached, since setAdapter resets the selection
        int courseIndex = classnames.indexOf(task.course);
        // If classnames does not contain the task's course, the spinner keeps the adapter's first
        // item, and saving moves the task to that course.
        if (courseIndex >= 0) {
            mSpinner.setSelection(courseIndex);
        }

        final DatePicker mDueDate = (DatePicker) addtaskView.findViewById(R.id.duedate);
        final CheckBox mHasDue = (CheckBox) addtaskView.findViewById(R.id.hasduedate);
        // Keeps the picker visible only while the due-date box is checked; the prefill above has
        // already made it visible when a date exists.
        mHasDue.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mHasDue.isChecked()) {
                    mDueDate.setVisibility(View.VISIBLE);
                }
                else {
                    mDueDate.setVisibility(View.GONE);
                }
            }
        });

        dialog.show();

        // Touch outside of the dialog should close dialog
        dialog.setCanceledOnTouchOutside(true);
    }
}
