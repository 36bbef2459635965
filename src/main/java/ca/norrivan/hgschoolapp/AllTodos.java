package ca.norrivan.hgschoolapp;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ShareActionProvider;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

public class AllTodos implements TodoProvider.MSDTasks {

    View view;
    LinearLayout container;
    /**
     * Holds this so that anonymous listeners, where "this" is the listener, can pass the list to
     * the provider as its callback.
     */
    TodoProvider.MSDTasks delegateRef = this;
    SharedPreferences defaults;
    int appColor;
    int titleColor;
    private TodoProvider provider;
    private ListView taskView;
    private SwipeDetector swipeDetector;
    private TodoListAdapter adapter;
    String className;
    private EditText etNewTask;
    ArrayList<ListView> taskViews;
    ArrayList<TodoListAdapter> adapters;
    ArrayList<TodoProvider> providers;
    ArrayList<String> classnames;
    ShareActionProvider mShareActionProvider;
    CheckBox includeCompleted;

    public void addTask() {
        // Class names are reread on each add, so the dialog offers the calendar's current classes.
        classnames = PCoreFlexCalendar.sharedCalendar().getClassNames();
        provider.addTaskDialog(classnames, "", this.delegateRef);
    }

    /**
     * Does nothing if no provider exists.
     */
    public void refresh() {
        if (provider != null) {
            renderTodos();
        }
    }

    public AllTodos() {
        // container is still null here, so the layout is inflated without a parent and is returned
        // unattached.
        view = MySchoolDay.app.getLayoutInflater().inflate(R.layout.all_todos, container,false);
        view.setBackgroundColor(AppSettings.sharedSettings().isDarkModeOn() ? MySchoolDay.DARKMODE_BACKGROUND : MySchoolDay.LIGHTMODE_BACKGROUND);
        defaults = PreferenceManager.getDefaultSharedPreferences(MySchoolDay.app);
        this.className = "";
        this.provider  = new TodoProvider(MySchoolDay.app, className);
        taskView = (ListView)view.findViewById(R.id.taskListf);
        includeCompleted = view.findViewById(R.id.includeCompleted);
        includeCompleted.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                renderTodos();
            }
        });
        Button addButton = (Button) view.findViewById(R.id.addTask);
        addButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                classnames = PCoreFlexCalendar.sharedCalendar().getClassNames();
                provider.addTaskDialog(classnames, "", delegateRef);
            }
        });
        renderTodos();

    }

    @Override
    public void renderTodos() {
        ArrayList<TodoItem> todos = this.provider.findAll();
        // With the box unticked, only unchecked items remain. For example, 5 items with 2 checked
        // show 3.
        if (includeCompleted.isChecked() == false){
            ArrayList<TodoItem> filteredItems = new ArrayList<TodoItem>();
            for (TodoItem item : todos) {
                if (item.checked) {
                } else {
                    filteredItems.add(item);
                }
            }
            todos = filteredItems;
        }
        // The non-empty branch also gives the adapter the list view, the provider and a deleting
        // value of -1. The empty branch binds an adapter with only includeCompleted and the
        // delegate set, then makes the list visible again.
        if (!todos.isEmpty()) {
            adapter = new TodoListAdapter(MySchoolDay.app, todos);
            adapter.includeCompleted = includeCompleted.isChecked();
            adapter.deleting = -1;
            taskView.setAdapter(adapter);
            adapter.setListView(taskView);
            adapter.provider = this.provider;
            adapter.delegate = this;
        } else {
            taskView.setVisibility(View.GONE);
            adapter = new TodoListAdapter(MySchoolDay.app, todos);
            adapter.includeCompleted = includeCompleted.isChecked();
            taskView.setAdapter(adapter);
            taskView.setVisibility(View.VISIBLE);
            Log.d("todolist", "no tasks found");
            adapter.delegate = this;
        }
    }

    public void addTaskOld( ) {
        LayoutInflater inflater = LayoutInflater.from(MySchoolDay.app);
        View vd = inflater.inflate(R.layout.dialog_addtask, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(MySchoolDay.app);
        builder.setView(vd);

        final EditText tasktitle = (EditText) vd.findViewById(R.id.tasktitle);
        final CheckBox hasdue = (CheckBox) vd.findViewById(R.id.hasduedate);
        final DatePicker datepicker = (DatePicker) vd.findViewById(R.id.duedate);
        final EditText notes = (EditText) vd.findViewById(R.id.tasknotes);
        builder.setTitle(MySchoolDay.app.getString(R.string.str_addtask))
                .setPositiveButton(MySchoolDay.app.getString(R.string.str_savetask), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Nothing is saved unless both a title and a class are present; the class
                        // comes from the spinner listener below.
                        if (tasktitle.getText().length() > 0 && className.length() > 0) {
                            String duedate = "";
                            if (hasdue.isChecked()) {
                                // DatePicker months start at 0, so 1 is added. The format pads the
                                // year to four digits and the month and day to two, so month index
                                // 0 becomes "01".
                                duedate = String.format(
                                        "%04d-%02d-%02d",
                                        datepicker.getYear(),
                                        datepicker.getMonth() + 1,
                                        datepicker.getDayOfMonth());
                            }
                            provider.addTask(tasktitle.getText().toString(), className, false, duedate, notes.getText().toString());
                            dialog.cancel();
                            renderTodos();
                        }
                    }
                })
                .setNegativeButton(MySchoolDay.app.getString(R.string.str_Cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        final AlertDialog alertDialogEdit = builder.create();

        Spinner classname = (Spinner) vd.findViewById(R.id.classname);

        // Cleared so a class picked in an earlier dialog does not carry over; the spinner listener
        // sets it when an item is selected.
        className = "";
        classnames = PCoreFlexCalendar.sharedCalendar().getClassNames();
        ArrayAdapter<String> classNameAdapter = new ArrayAdapter<String>(MySchoolDay.app, android.R.layout.simple_spinner_item, classnames);
        classNameAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        classname.setAdapter(classNameAdapter);
        classname.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
             className = classnames.get(pos);
            }
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        final DatePicker mDueDate = (DatePicker) vd.findViewById(R.id.duedate);
        final CheckBox mHasDue = (CheckBox) vd.findViewById(R.id.hasduedate);
        // The due-date picker is visible only while the checkbox is checked; its starting
        // visibility comes from the layout.
        mHasDue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mHasDue.isChecked()) {
                    mDueDate.setVisibility(View.VISIBLE);
                } else {
                    mDueDate.setVisibility(View.GONE);
                }
            }
        });

        alertDialogEdit.show();
        // Tapping outside the dialog closes it as a cancel, and nothing is saved.
        alertDialogEdit.setCanceledOnTouchOutside(true);
    }

    public void saveTodos(View view) {
        // Only closes the provider; nothing is written from the view that is passed in.
        provider.close();
    }
}
