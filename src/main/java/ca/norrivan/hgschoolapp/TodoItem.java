/*
 * Holds one to-do entry in public fields. Its eight constructors differ in whether checked arrives
 * as a boolean or as a string, and in whether course, due date and notes are given. Every
 * constructor leaves remoteID empty, and none leaves duedate or notes null.
 */
package ca.norrivan.hgschoolapp;

public class TodoItem {
    public boolean checked;
    public String title;
    public String duedate;
    public String notes;
    public String remoteID;
    public int todo_id;
    /**
     * Null in the constructors without a course argument. Three of the constructors that take one
     * store it unchanged; only the six-argument string constructor turns null into an empty
     * string.
     */
    public String course;

    public TodoItem(String title, boolean checked, int todo_id) {
        this.checked = checked;
        this.title = title;
        this.todo_id = todo_id;
        duedate = "";
        notes = "";
        remoteID = "";
    }

    public TodoItem(String title, boolean checked, int todo_id, String duedate, String notes) {
        this.checked = checked;
        this.title = title;
        this.todo_id = todo_id;
        // A null due date or null notes become empty strings, so readers can call string methods
        // on them without a null check.
        this.duedate = (duedate == null ? "" : duedate);
        this.notes = (notes == null ? "" : notes);
        remoteID = "";
    }

    // checked is given as "yes" or anything else
    public TodoItem(String title, String checked, int todo_id) {
        // Only the exact, case-sensitive "yes" gives true, so "Yes" or "no" give false. A null
        // checked throws NullPointerException because equals is called on it.
        if (checked.equals("yes")) {
            this.checked = true;
        } else {
            this.checked = false;
        }
        this.title = title;
        this.todo_id = todo_id;
        duedate = "";
        notes = "";
        remoteID = "";
    }


    public TodoItem(String title, String checked, int todo_id, String duedate, String notes) {
        if (checked.equals("yes")) {
            this.checked = true;
        } else {
            this.checked = false;
        }
        this.title = title;
        this.todo_id = todo_id;
        this.duedate = (duedate == null ? "" : duedate);
        this.notes = (notes == null ? "" : notes);
        remoteID = "";
    }


    public TodoItem(String title, boolean checked, int todo_id, String course) {
        this.checked = checked;
        this.title = title;
        this.todo_id = todo_id;
        this.course = course;
        this.duedate = "";
        this.notes = "";
        this.remoteID = "";
    }


    public TodoItem(String title, boolean checked, int todo_id, String course, String duedate, String notes) {
        this.checked = checked;
        this.title = title;
        this.todo_id = todo_id;
        this.course = course;
        this.duedate = (duedate == null ? "" : duedate);
        this.notes = (notes == null ? "" : notes);
        this.remoteID = "";
    }

    public TodoItem(String title, String checked, int todo_id, String course) {
        // The same "yes" rule as the other string constructors, so checked must not be null here
        // either.
        if (checked.equals("yes")) {

            this.checked = true;
        } else {
            this.checked = false;
        }
        this.title = title;
        this.todo_id = todo_id;
        this.course = course;
        this.duedate = "";
        this.notes = "";
        this.remoteID = "";
    }


    public TodoItem(String title, String checked, int todo_id, String course, String duedate, String notes) {
        if (checked.equals("yes")) {
            this.checked = true;
        } else {
            this.checked = false;
        }
        this.title = title;
        this.todo_id = todo_id;
        // This constructor alone turns a null course into an empty string.
        this.course = (course == null ? "" : course);
        this.duedate = (duedate == null ? "" : duedate);
        this.notes = (notes == null ? "" : notes);
        this.remoteID = "";
    }


}
