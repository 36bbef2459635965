/*
 * Binds a class's notes editor to default SharedPreferences under the key className plus "-NOTES".
 * The constructor loads the saved text, then attaches a watcher so every edit writes the whole
 * text back through saveNotes. The editor wraps text over any number of lines and takes the
 * theme's foreground colour.
 */
package ca.norrivan.hgschoolapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ShareActionProvider;
import android.widget.TextView;

import java.util.ArrayList;

public class FragmentClassNotes {

    ArrayList<String> myStringArray1;
    String className;
    SharedPreferences defaults;
    int index;
    EditText input;

    public FragmentClassNotes(View view, String name) {
        className = name;
        defaults = PreferenceManager.getDefaultSharedPreferences(MySchoolDay.app);

        notesView = (EditText) view.findViewById(R.id.notesFragText);
        // The text is set before the watcher is added, so loading saved notes does not trigger a
        // save.
        notesView.setText(defaults.getString(className + "-NOTES", ""));

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every change, so typing "abc" saves "a", "ab" and "abc" in turn.
                saveNotes(null);
            }
        };

        // This is the same view as notesView, looked up again to attach the watcher.
        EditText notes = (EditText) view.findViewById(R.id.notesFragText);
        notes.addTextChangedListener(textWatcher);

        notesView.setTextColor(AppSettings.foregroundColor());
        notesView.setRawInputType(InputType.TYPE_CLASS_TEXT);
        // With horizontal scrolling off and no line limit, long notes wrap and grow downward.
        notesView.setHorizontallyScrolling(false);
        notesView.setMaxLines(Integer.MAX_VALUE);

        TextView classTitle = (TextView) view.findViewById(R.id.classTitleNotes);
        classTitle.setTextColor(AppSettings.foregroundColor());

    }

    public EditText notesView;

    String key;
    String key2;

    ShareActionProvider mShareActionProvider;

    public void saveNotes(View view) {
        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(MySchoolDay.app);
        SharedPreferences.Editor ed = defaults.edit();
        // commit writes synchronously on each call. The view argument is not read, so null is
        // accepted.
        ed.putString(className + "-NOTES", notesView.getText().toString()).commit();
    }

    /**
     * Builds a plain-text send intent whose subject is the class name followed by " Notes" and
     * whose text is the current notes.
     */
    private Intent createShareIntent() {

        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, className + " Notes");
        shareIntent.putExtra(Intent.EXTRA_TEXT, notesView.getText().toString());

        return shareIntent;

    }

    /**
     * On the Done action it hides the soft keyboard and consumes the event. Other actions return
     * false, leaving them to default handling.
     */
    class DoneOnEditorActionListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent e) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                MySchoolDay.app.hideSoftKeyboard(v);
                return true;
            }
            return false;
        }
    }

}
