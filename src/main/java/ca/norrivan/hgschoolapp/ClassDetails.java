/*
 * Builds a class detail screen by inflating the tabbed notes layout once and handing that same
 * view and the class name to the notes, photos, to-dos, info and reminders helpers. Each helper
 * works on its own part of the shared view. The reminders helper also receives this object as its
 * parent and the block key. On API 23 and later, scrolling hides the soft keyboard for the notes
 * field, and the background follows dark mode.
 */
package ca.norrivan.hgschoolapp;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.ShareActionProvider;

import androidx.core.content.ContextCompat;

public class ClassDetails {

    LinearLayout container;
    static final int REQUEST_TAKE_PHOTO = 101;

    int appColor;
    AlertDialog dialog;
    FragmentClassNotes fragmentClassNotes;
    FragmentClassReminders fragmentClassReminder;
    FragmentClassPhotos fragmentClassPhotos;
    FragmentClassToDos fragmentClassTodos;
    FragmentClassInfo fragmentClassInfo;


    int preference = -99;
    String className;
    String blockKey = "";

    View view;

    int titleColor;

    ClassDetails instance;
    ShareActionProvider mShareActionProvider;

    public ClassDetails(String title) {

        className = title;

        view = MySchoolDay.app.getLayoutInflater().inflate(R.layout.tabbed_notes, container, false);
        instance = this;

        MySchoolDay.app.getFragmentManager();

        fragmentClassNotes = new FragmentClassNotes(view, className);
        fragmentClassPhotos = new FragmentClassPhotos(view, className);
        fragmentClassTodos = new FragmentClassToDos(view, className);
        fragmentClassInfo = new FragmentClassInfo(view, className);
        fragmentClassReminder = new FragmentClassReminders(view, className);
        // The block key is copied at construction, so assigning blockKey on this object afterwards
        // does not reach the reminders helper.
        fragmentClassReminder.blockKey = blockKey;
        fragmentClassReminder.parent = this;

        if (ContextCompat.checkSelfPermission(MySchoolDay.app, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (MySchoolDay.app.DEBUG_MODE > 2) {
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final ScrollView scrollView = view.findViewById(R.id.classDetailsScrollView);
            scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    MySchoolDay.app.hideSoftKeyboard(fragmentClassNotes.notesView);
                }
            });
        }

        view.setBackgroundColor(AppSettings.sharedSettings().isDarkModeOn() ? MySchoolDay.DARKMODE_BACKGROUND :
                MySchoolDay.LIGHTMODE_BACKGROUND);
    }

    /**
     * Does nothing when no dialog has been attached.
     */
    public void closeClassPopup() {
        if (dialog!=null) {
            dialog.dismiss();
        }
    }



    /**
     * Only the to-do helper is redrawn; the other tabs keep what they were showing.
     */
    public void refresh() {
        fragmentClassTodos.renderTodos();
    }




}
