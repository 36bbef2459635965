/*
 * Lets the user attach a short event to a schedule block on the calendar's current day, and opens
 * the device calendar's event editor for this class. The event text lives in the default
 * SharedPreferences under a key that refresh builds from the current date and blockKey.
 * addBlockEvent writes that key and deleteBlockEvent removes it, each then refreshing
 * MySchoolDay.calendarModule. The constructor wires the three buttons, tints the titles and calls
 * refresh to fill the spinner and load any saved text.
 */
package ca.norrivan.hgschoolapp;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ShareActionProvider;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FragmentClassReminders {

    String className;
    ClassDetails parent;

    SharedPreferences defaults;
    View thisview;

    String key, key2;
    int index;

    ShareActionProvider mShareActionProvider;

    Spinner eventSpinner;
    EditText eventText;
    /**
     * Starts empty; refresh sets it to Z1 when still empty.
     */
    String blockKey = "";
    /**
     * Built by refresh; save and delete use the value from the latest refresh.
     */
    String blockeventStorageKey;
    CourseInfo courseInfoMgr;

    public FragmentClassReminders(View parentview, String classTitle) {

        className = classTitle;
        defaults = PreferenceManager.getDefaultSharedPreferences(MySchoolDay.app);

        Button addReminderButton = parentview.findViewById(R.id.addReminderButton);
        addReminderButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setReminder(v);
            }
        });

        Button saveButton = parentview.findViewById(R.id.saveEventButton);
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                addBlockEvent();
            }
        });

        Button deleteButton = parentview.findViewById(R.id.deleteEventButton);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                deleteBlockEvent();
            }
        });

        TextView classTitle_future = parentview.findViewById(R.id.classTitleReminders);
        classTitle_future.setTextColor(AppSettings.foregroundColor());
        TextView addedit_title = parentview.findViewById(R.id.entertitle);
        addedit_title.setTextColor(AppSettings.foregroundColor());
        TextView entertitle2 = parentview.findViewById(R.id.entertitle2);
        entertitle2.setTextColor(AppSettings.foregroundColor());
        TextView today_title = parentview.findViewById(R.id.entertitle3);
        today_title.setTextColor(AppSettings.foregroundColor());

        // Must be stored before refresh, which does nothing while thisview is null.
        thisview = parentview;

        refresh();
    }

    public void refresh() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        if (thisview != null) {
            String currentDatestr = sdf.format(PCoreFlexCalendar.sharedCalendar().currentDate.getTime());
            // Key format "<yyyy-MM-dd>.EVENT.<blockKey>", e.g. "…EVENT.Z3"; it uses blockKey as it
            // stands before the Z1 default below is applied.
            blockeventStorageKey = currentDatestr + ".EVENT." + blockKey;
            eventSpinner = thisview.findViewById(R.id.eventSpinner);
            eventText = thisview.findViewById(R.id.eventUserEntered);

            if (blockKey.isEmpty()) blockKey = "Z1";
            List<String> eventlabels = new ArrayList<String>();

            int currentday = PCoreFlexCalendar.sharedCalendar().currentDate.get(Calendar.DAY_OF_WEEK);
            // English weekday names whatever the locale, because they form lookup keys such as
            // "eventlist_Monday".
            String weekday = Calendar.MONDAY == currentday ? "Monday" : Calendar.TUESDAY == currentday ? "Tuesday" : Calendar.WEDNESDAY == currentday ? "Wednesday" : Calendar.THURSDAY == currentday ? "Thursday" : Calendar.FRIDAY == currentday ? "Friday" : Calendar.SATURDAY == currentday ? "Saturday" : Calendar.SUNDAY == currentday ? "Sunday" : "";
            String[] existinglist = new String[0];
            // Any failure, such as no list for that weekday, leaves existinglist empty; entries
            // are split on "$$".
            try {
                String eventlist = MySchoolDay.app.currentSchoolProfile.eventLists.get("eventlist_" + weekday);
                existinglist = eventlist.split("\\$\\$");
            } catch (Exception e) {
            }

            String none = MySchoolDay.app.getString(R.string.str_elist_none);
            // Ten localized event types in fixed order with "none" last, which addBlockEvent
            // treats as a delete.
            String[] eventnames = {MySchoolDay.app.getString(R.string.str_elist_assignment), MySchoolDay.app.getString(R.string.str_elist_test), MySchoolDay.app.getString(R.string.str_elist_quiz), MySchoolDay.app.getString(R.string.str_elist_exam), MySchoolDay.app.getString(R.string.str_elist_review), MySchoolDay.app.getString(R.string.str_elist_practice), MySchoolDay.app.getString(R.string.str_elist_rehearsal), MySchoolDay.app.getString(R.string.str_elist_performance), MySchoolDay.app.getString(R.string.str_elist_assembly), MySchoolDay.app.getString(R.string.str_elist_fieldtrip), none};
            for (String e : eventnames
                    ) {
                eventlabels.add(e);
            }


            // Spinner row layout follows dark mode.
            int layoutID = AppSettings.sharedSettings().isDarkModeOn() ? R.layout.event_spinner_item_dark : R.layout.event_spinner_item;
            ArrayAdapter<String> eventsAdapter = new ArrayAdapter<String>(MySchoolDay.app, layoutID, eventlabels);
            eventSpinner.setAdapter(eventsAdapter);

            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(AppSettings.sharedSettings().context);
            // Preloads the saved text for this block and day, or empty when nothing is stored.
            String currentEvent = settings.getString(blockeventStorageKey, "");
            eventText.setText(currentEvent);
        }
    }

    public void addBlockEvent() {
        // Typed text takes priority over the spinner choice. The localized "none" entry or an empty
        // result deletes instead of saving.
        String eventBody = String.valueOf(eventSpinner.getSelectedItem()).trim();
        String tmp = eventText.getText().toString().trim();
        if (!tmp.isEmpty())
            eventBody = tmp;
        if (eventBody.isEmpty() || eventBody.equals(MySchoolDay.app.getString(R.string.str_elist_none))) {
            this.deleteBlockEvent();
        } else {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(AppSettings.sharedSettings().context);
            // commit writes synchronously before the calendar refresh reads it.
            settings.edit().putString(blockeventStorageKey, eventBody).commit();
        }
        // Both the save and the delete path refresh the calendar and then close the class popup.
        MySchoolDay.calendarModule.refresh();
        parent.closeClassPopup();
    }

    public void deleteBlockEvent() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(AppSettings.sharedSettings().context);
        // Removing a key that is absent leaves the preferences unchanged, and the "event deleted"
        // dialog still shows, also when addBlockEvent picks this path.
        settings.edit().remove(blockeventStorageKey).commit();
        MySchoolDay.calendarModule.refresh();
        AlertDialog alert2 = new AlertDialog.Builder(MySchoolDay.app).create();
        alert2.setTitle(MySchoolDay.app.getString(R.string.str_eventdeleted));
        alert2.setButton(AlertDialog.BUTTON_NEUTRAL, MySchoolDay.app.getString(R.string.str_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alert2.show();
    }

    public void setReminder(View v) {
        TextView mv1 = (TextView) v;
        try {
            // set a time 8am
            Calendar beginTime = (Calendar) PCoreFlexCalendar.sharedCalendar().currentDate.clone();
            Calendar endTime;

            // HOUR is the 12-hour field, so together with AM_PM this gives 8:00 AM; seconds and
            // milliseconds carry over from currentDate.
            beginTime.set(Calendar.HOUR, 8);
            beginTime.set(Calendar.MINUTE, 0);
            beginTime.set(Calendar.AM_PM, Calendar.AM);

            // one hour later
            endTime = (Calendar) beginTime.clone();
            endTime.add(Calendar.HOUR, 1);

            // The calendar app's editor is prefilled with an 8–9 AM slot in epoch millis, the
            // class as title and "<schoolKey>.<class>" as description.
            Intent intent = new Intent(Intent.ACTION_EDIT)
                    .setData(CalendarContract.Events.CONTENT_URI)
                    .putExtra("beginTime", beginTime.getTimeInMillis())
                    .putExtra("endTime", endTime.getTimeInMillis())
                    .putExtra(CalendarContract.Events.TITLE, className)
                    .putExtra(CalendarContract.Events.DESCRIPTION, MySchoolDay.app.currentSchoolProfile.schoolKey + "." + className);
            MySchoolDay.app.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(
                    MySchoolDay.app);
            alertDialog2.setMessage(MySchoolDay.app.getString(R.string.str_unabletoaddreminder));
            alertDialog2.setPositiveButton(MySchoolDay.app.getString(R.string.str_ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            alertDialog2.show();
        }
    }



}
