/*
 * Builds the student switcher panel: inflates switch_student, fills its list with the app's active
 * student profiles through a StudentSelectorListAdapter, and registers itself as
 * MySchoolDay.app.studentSwitcher so the adapter can close its dialog once a student is picked.
 * The add button looks for the first inactive profile slot among indices 0 to 9 and asks for a
 * name; saving activates that slot, opens the school list for it and calls refresh, which rebuilds
 * the adapter from the active profiles.
 */
package ca.norrivan.hgschoolapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

public class SwitchStudent {
    LinearLayout container;

    /**
     * Field initializers run before the constructor body, so this view already exists when the
     * constructor looks up studentList; container has no value yet, so the view is not attached to
     * a parent.
     */
    View view = MySchoolDay.app.getLayoutInflater().inflate(R.layout.switch_student, container, false);

    ArrayList<ListView> taskViews;
    /**
     * Read by the adapter's tap handler, which dismisses it when it is non-null.
     */
    AlertDialog dialog;
    int titleColor;
    int appColor;
    int index;
    String key;
    String key2;

    private ListView listView;
    private static final int SELECT_SCHOOL_FOR_STUDENT = 12332142;


    SharedPreferences defaults;
    String className = "";

    ArrayList<StudentProfile> students;
    private StudentSelectorListAdapter adapter;

    public SwitchStudent() {
        defaults = PreferenceManager.getDefaultSharedPreferences(MySchoolDay.app);
        listView = (ListView) view.findViewById(R.id.studentList);
        students = MySchoolDay.app.getActiveProfiles();
        // The adapter keeps this list, so after profiles change refresh builds a new adapter.
        adapter = new StudentSelectorListAdapter(students, MySchoolDay.appContext, MySchoolDay.app);
        MySchoolDay.app.studentSwitcher = this;
        listView.setAdapter(adapter);
        view.setBackgroundColor(AppSettings.sharedSettings().isDarkModeOn() ? MySchoolDay.DARKMODE_BACKGROUND
                : MySchoolDay.LIGHTMODE_BACKGROUND);

        Button addStudentButton = (Button) view.findViewById(R.id.profilesAddStudent);
        addStudentButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Checks slots 0 to 9 in order and prompts for the first inactive one; the break
                // stops after one prompt, and when all ten are active the button does nothing.
                for (int i = 0; i < 10; i++) {
                    final StudentProfile sp = new StudentProfile(i);
                    final int spindex = i;
                    if (!sp.active) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(MySchoolDay.app, android.R.style.Theme_Holo);
                        builder.setTitle(R.string.str_editstudent);
                        builder.setMessage(R.string.str_studentname);

                        final EditText input = new EditText(MySchoolDay.app);
                        input.setText(sp.name);
                        input.setTextColor(Color.WHITE);
                        builder.setView(input);
                        input.setSelection(input.getText().length());

                        // Saving sits on the negative button here; it marks the slot active, saves
                        // it, then opens the school list for that spindex with false as the second
                        // argument.
                        builder.setNegativeButton(R.string.str_savenamesetschool, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                sp.name = input.getText().toString();
                                sp.active = true;
                                sp.save();

                                MySchoolDay.app.showSchoolList(spindex, false);
                                refresh();
                            }
                        });

                        builder.setNeutralButton(R.string.str_Cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Canceled.
                            }
                        });

                        builder.show();
                        break;
                    }
                }
            }
        });

        MySchoolDay.app.removeInactiveSchools();

    }

    /**
     * Re-reads the active profiles and sets a new adapter, since the old adapter still holds the
     * previous list; it also registers this instance again and calls removeInactiveSchools.
     */
    public void refresh() {

        if (view != null) {
            listView = (ListView) view.findViewById(R.id.studentList);
            students = MySchoolDay.app.getActiveProfiles();
            adapter = new StudentSelectorListAdapter(students, MySchoolDay.appContext, MySchoolDay.app);
            MySchoolDay.app.studentSwitcher = this;
            listView.setAdapter(adapter);

            MySchoolDay.app.removeInactiveSchools();
        }
    }

}
