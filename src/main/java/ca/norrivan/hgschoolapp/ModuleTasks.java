package ca.norrivan.hgschoolapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Calendar;

public class ModuleTasks extends FragmentModule implements TodoProvider.MSDTasks  {

    private ListView taskView;
    private TodoProvider provider;
    /**
     * renderTodos replaces this on each render; it gets the list view and provider only when there
     * are items to show.
     */
    private TodoListAdapter adapter;

    private EditText etNewTask;
    /**
     * Its checked state filters renderTodos and is copied into each new adapter.
     */
    CheckBox includeCompleted;

    /**
     * Class names from the shared calendar. editTask's spinner listener reads this field by index,
     * so it must stay the list given to that spinner's adapter.
     */
    ArrayList<String> classnames;

    SharedPreferences defaults;

    private SwipeDetector swipeDetector;
    private View view;

    int appColor;

    int titleColor;

    EditText input;

    LinearLayout container;
    /**
     * The class chosen in editTask's spinner. It is reset to "" whenever that dialog opens, and a
     * task is saved only once it is non-empty.
     */
    String className;
    Context context;

    int index;
    ArrayList<String> myStringArray1;
    ArrayList<TodoProvider> providers;
    ArrayList<ListView> taskViews;
    ArrayList<TodoListAdapter> adapters;
    /**
     * Holds this fragment so anonymous listeners, where "this" means the listener, can pass it on
     * as the MSDTasks callback.
     */
    TodoProvider.MSDTasks delegateRef;
    Activity activity;


    public ModuleTasks() {
    }

    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

            delegateRef = this;

            view = inflater.inflate(R.layout.module_tasks,container,false);

            activity = this.getActivity();
            view.setBackgroundColor(AppSettings.sharedSettings().isDarkModeOn() ? MySchoolDay.DARKMODE_BACKGROUND : MySchoolDay.LIGHTMODE_BACKGROUND);

            defaults = PreferenceManager.getDefaultSharedPreferences(getActivity());

            className = "";
            // The provider starts with an empty class name. The checkbox and list view found below
            // must exist before the renderTodos call at the end.
            provider = new TodoProvider(getActivity(), className);

            taskView = (ListView) view.findViewById(R.id.taskListf);

            includeCompleted = (CheckBox) view.findViewById(R.id.includeCompleted);
            // Ticking or clearing the box redraws the list with the new filter.
            includeCompleted.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    renderTodos();
                }
            });

            Button b = (Button) view.findViewById(R.id.addTask);
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    classnames = PCoreFlexCalendar.sharedCalendar().getClassNames();
                    provider.addTaskDialog(classnames,"",delegateRef);
                }
            });

            b = (Button) view.findViewById(R.id.addReminder);
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addReminder();
                }
            });
            renderTodos();

        return view;

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void refresh() {
        super.refresh();
        view.setBackgroundColor(AppSettings.sharedSettings().isDarkModeOn() ? MySchoolDay.DARKMODE_BACKGROUND : MySchoolDay.LIGHTMODE_BACKGROUND);

        // renderTodos dereferences the provider, so this check stops it running before
        // onCreateView has built one.
        if (provider != null) {
            renderTodos();
        }

    }



    public void renderTodos(){

        if (AppSettings.sharedSettings().isDarkModeOn()) {
            includeCompleted.setBackgroundColor(MySchoolDay.DARKMODE_BACKGROUND);
            includeCompleted.setTextColor(MySchoolDay.DARKMODE_FOREGROUND);
        } else {
            includeCompleted.setBackgroundColor(MySchoolDay.LIGHTMODE_BACKGROUND);
            includeCompleted.setTextColor(MySchoolDay.LIGHTMODE_FOREGROUND);
        }
        updateHeader();

        final ArrayList<TodoItem> theitems = provider.findAll();

        final ArrayList<TodoItem> items = new ArrayList<>();

        // An item is kept when it is unchecked or the box is ticked. With items a (open) and b
        // (done), an unticked box leaves [a] and a ticked box leaves [a, b].
        for (TodoItem i : theitems) {
            if (!i.checked || includeCompleted.isChecked())
                items.add(i);
        }

        // Only a non-empty list sets deleting to -1 and gives the adapter the list view and
        // provider; the empty branch sets only includeCompleted and the delegate.
        if (!items.isEmpty()) {

            adapter = new TodoListAdapter(this, items);

            adapter.includeCompleted = includeCompleted.isChecked();
            adapter.deleting = -1;

            taskView.setAdapter(adapter);

            adapter.setListView(taskView);
            adapter.provider = provider;
            adapter.delegate = this;
        } else {

            taskView.setVisibility(View.GONE);
            adapter = new TodoListAdapter(this, items);
            adapter.includeCompleted = includeCompleted.isChecked();
            taskView.setAdapter(adapter);
            taskView.setVisibility(View.VISIBLE);
            Log.d("todolist", "no tasks found");
            adapter.delegate = this;

        }
    }


    public void addReminder() {
        try {

            // currentDate is cloned so that setting the time leaves the shared calendar's date
            // unchanged.
            Calendar starttime = (Calendar) PCoreFlexCalendar.sharedCalendar().currentDate.clone();
            // HOUR is the 12-hour field, so 8 together with AM_PM set to AM gives 08:00 on the
            // current date. The end time, one hour later, is 09:00.
            starttime.set(Calendar.HOUR, 8);
            starttime.set(Calendar.MINUTE, 0);
            starttime.set(Calendar.AM_PM, Calendar.AM);

            Calendar endtime = (Calendar) starttime.clone();
            endtime.add(Calendar.HOUR, 1);

            // "beginTime" and "endTime" are the extra keys the calendar editor reads for the
            // event's span. The description is the school key followed by a period.
            startActivity(new Intent(Intent.ACTION_EDIT)
                    .setData(CalendarContract.Events.CONTENT_URI)
                    .putExtra("beginTime", starttime.getTimeInMillis())
                    .putExtra("endTime", endtime.getTimeInMillis())
                    .putExtra("title","")
                    .putExtra("description", MySchoolDay.app.currentSchoolProfile.schoolKey + ".")
            );


        } catch (ActivityNotFoundException e) {
            // Reached when no app handles the calendar edit intent. The alert's OK button only
            // closes the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            //Setting message manually and performing action on button click

            builder.setMessage(getString(R.string.str_unabletoaddreminder))

                    .setPositiveButton(getString(R.string.str_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {

                        }
                    });

            //Creating dialog box
            AlertDialog alert = builder.create();

            alert.show();

        }
    }


    public void editTask(boolean adding, TodoItem tasktoedit) {

        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_addtask, null);

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());

        builder.setView(dialogView);
        final EditText tasktitle = (EditText) dialogView.findViewById(R.id.tasktitle);
        final CheckBox hasdue = (CheckBox) dialogView.findViewById(R.id.hasduedate);
        final DatePicker datepicker = (DatePicker) dialogView.findViewById(R.id.duedate);
        final EditText notes = (EditText) dialogView.findViewById(R.id.tasknotes);

        builder.setTitle(adding ? getString(R.string.str_addtask) : getString(R.string.str_edittask))
                .setPositiveButton(getString(R.string.str_savetask), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Nothing is saved unless both a title and a class are set. className
                        // comes from the spinner wired below, which first resets it to "".
                        if ((tasktitle.getText().length() > 0) && (className.length() > 0)) {
                            String task_due = "";
                            if (hasdue.isChecked()) {
                                // DatePicker months start at 0, hence the +1: month 0 and day 7
                                // give "-01-07" after the four-digit year.
                                task_due = String.format(
                                        "%04d-%02d-%02d",
                                        datepicker.getYear(),
                                        datepicker.getMonth() + 1,
                                        datepicker.getDayOfMonth()
                                );
                            }
                            // Saved as a new, unchecked task; an empty due string means no due
                            // date was ticked.
                            provider.addTask(
                                    tasktitle.getText().toString(),
                                    className,
                                    false,
                                    task_due,
                                    notes.getText().toString()
                            );
                            dialog.cancel();
                            renderTodos();
                        }
                    }
                })
                .setNegativeButton(getString(R.string.str_Cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });


        androidx.appcompat.app.AlertDialog dialog = builder.create();


        // The spinner and the due-date toggle are wired after create() but before show(); they
        // live in dialogView, which the builder already holds.
        Spinner spinner = (Spinner) dialogView.findViewById(R.id.classname);

        className = "";

        classnames = PCoreFlexCalendar.sharedCalendar().getClassNames();

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
                getActivity(), android.R.layout.simple_spinner_item, classnames);

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(dataAdapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Uses the index into the classnames field, which holds the list just given to
                // dataAdapter.
                className = classnames.get(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        final DatePicker mDueDate = (DatePicker) dialogView.findViewById(R.id.duedate);
        final CheckBox mHasDue = (CheckBox) dialogView.findViewById(R.id.hasduedate);
        // The DatePicker is visible only while the due-date box is ticked; mDueDate and mHasDue
        // are the same views as datepicker and hasdue.
        mHasDue.setOnClickListener(new View.OnClickListener() {
                                       @Override
                                       public void onClick(View view) {
                                           if (mHasDue.isChecked()) mDueDate.setVisibility(View.VISIBLE);
                                           else mDueDate.setVisibility(View.GONE);
                                       }
                                   });

        dialog.show();
        dialog.setCanceledOnTouchOutside(true);

    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // view is fully created.
        super.onViewCreated(view,savedInstanceState);
        // Runs after onCreateView, so the view, provider and checkbox exist, and the list is drawn
        // again with the current colours.
        refresh();
    }


}
