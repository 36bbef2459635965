/*
 * Builds a dialog of calendar controls that change the shared calendar module and the shared flex
 * calendar rather than any state of its own. Four segment buttons pick the view style: each
 * highlights itself through showViewSetting, switches and refreshes the module, then closes the
 * dialog. A spinner lists a show-all entry followed by the subscribed channels sorted by name, and
 * writes the choice into the module's channel filter. A date picker with Go and Today buttons
 * moves the shared calendar's date and redraws the header and the selected calendar fragment while
 * the dialog stays open.
 */
package ca.norrivan.hgschoolapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Every widget is built in onCreateView, so the view-related fields below hold nothing until it
 * has run.
 */
public class CalendarOptions extends MSDDialogFragment {


    View mView;
    LinearLayout container;
    SharedPreferences defaults;


    int index;
    String key;
    String key2;
    /**
     * Date that Go applies; it is replaced with a new Calendar on each picker change or Today tap
     * rather than edited in place.
     */
    private Calendar selectedDate;
    private DatePicker gotoDatePicker;

    /**
     * Spinner entries: index 0 is the show-all label and later indices are channel names, so a
     * spinner position maps straight onto this list.
     */
    ArrayList<String> calendarFilters;

    /**
     * The four view-style buttons in view-index order 0 to 3; showViewSetting indexes this list
     * directly.
     */
    ArrayList<TextView> viewButtons;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.popup_calendaroptions, container, false);
        mView = v;

        viewButtons = new ArrayList<TextView>();

        TextView buttonView = mView.findViewById(R.id.calendarOptions1);
        // Each view button runs the same steps: highlight itself, switch the module to the
        // matching index, refresh, then dismiss.
        buttonView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showViewSetting(0);
                MySchoolDay.calendarModule.viewCalendar(0);
                MySchoolDay.calendarModule.refresh();
                dismiss();
            }
        });
        TextView buttonView5 = mView.findViewById(R.id.calendarOptions5);
        buttonView5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showViewSetting(1);
                MySchoolDay.calendarModule.viewCalendar(1);
                MySchoolDay.calendarModule.refresh();
                dismiss();
            }
        });
        TextView buttonView7 = mView.findViewById(R.id.calendarOptions7);
        buttonView7.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showViewSetting(2);
                MySchoolDay.calendarModule.viewCalendar(2);
                MySchoolDay.calendarModule.refresh();
                dismiss();
            }
        });
        TextView buttonViewMonth = mView.findViewById(R.id.calendarOptionsMonth);
        buttonViewMonth.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showViewSetting(3);
                MySchoolDay.calendarModule.viewCalendar(3);
                MySchoolDay.calendarModule.refresh();
                dismiss();
            }
        });

        // Added in the same order as the indices 0 to 3 used by the click handlers above;
        // showViewSetting relies on this order to choose left, middle or right segment artwork.
        viewButtons.add(buttonView);
        viewButtons.add(buttonView5);
        viewButtons.add(buttonView7);
        viewButtons.add(buttonViewMonth);

        v.setBackgroundColor(MySchoolDay.DARKMODE_BACKGROUND);

        defaults = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Position 0 is the localized show-all label, followed by each subscribed channel in name
        // order; the listener below treats position 0 as no filter.
        calendarFilters = new ArrayList<String>();
        calendarFilters.add(getActivity().getResources().getString(R.string.str_showallevents));
        ArrayList<String> sorted = MySchoolDay.app.currentSchoolProfile.subscribedChannelsSortedByName();
        for (String channel : sorted) {
            calendarFilters.add(channel);
        }

        // Must run after viewButtons is filled, because showViewSetting reads positions 0 to 3; it
        // marks the view the module is already showing.
        showViewSetting(MySchoolDay.calendarModule.currentCalendarView);


        HGSchoolSpinnerAdapter adapter;
        final Spinner sItems = (Spinner) v.findViewById(R.id.filterSpinner);
        sItems.setVisibility(View.VISIBLE);

        sItems.setBackgroundResource(R.drawable.spinner_darkbg);
        adapter = new HGSchoolSpinnerAdapter(calendarFilters);

        sItems.setAdapter(adapter);
        // Preselects the module's current filter; a null, empty or show-all filter leaves the
        // spinner on its first entry.
        if (MySchoolDay.calendarModule.channelFilter != null && MySchoolDay.calendarModule.channelFilter.length()>0) {
            if (!MySchoolDay.calendarModule.channelFilter.equals(MySchoolDay.app.getResources().getString(R.string.str_showallevents))) {
                int position = calendarFilters.indexOf(MySchoolDay.calendarModule.channelFilter);
                sItems.setSelection(position);
            }
        }
        sItems.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Show-all is stored as an empty string rather than as its label, matching the
                // empty-filter case checked above.
                if (position == 0) {
                    MySchoolDay.calendarModule.channelFilter = "";
                } else {
                    MySchoolDay.calendarModule.channelFilter = sItems.getItemAtPosition(position).toString();
                }
                MySchoolDay.calendarModule.refresh();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The picker opens on the date the shared calendar is showing, and falls back to the
        // current moment when it has none.
        if (PCoreFlexCalendar.sharedCalendar().currentDate!=null) {
            selectedDate = PCoreFlexCalendar.sharedCalendar().currentDate;
        }
        else {
            selectedDate = Calendar.getInstance();
        }

        Button goToButton = v.findViewById(R.id.calendarOptionsGo);

        goToButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Go leaves the dialog open; it only moves the shared calendar and redraws the
                // header and the selected calendar fragment.
                PCoreFlexCalendar.sharedCalendar().date(selectedDate);

                MySchoolDay.calendarModule.updateHeader(selectedDate);
                MySchoolDay.calendarModule.selectedCalendarFragment.refresh();
            }
        });

        Button btnCalendarOptionsToday = v.findViewById(R.id.calendarOptionsToday);
        btnCalendarOptionsToday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Today discards any picked date in favour of the current moment, then applies it
                // exactly as Go does.
                selectedDate = Calendar.getInstance();
                PCoreFlexCalendar.sharedCalendar().date(selectedDate);

                MySchoolDay.calendarModule.updateHeader(selectedDate);
                MySchoolDay.calendarModule.selectedCalendarFragment.refresh();
            }
        });

        gotoDatePicker = v.findViewById(R.id.gotoDatePicker);
        gotoDatePicker.init(selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH),
                selectedDate.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {

                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear,
                                              int dayOfMonth) {
                        // Picking a date enables and restyles Go. The new Calendar starts at the
                        // current moment and only its year, month and day are overwritten, so the
                        // time of day comes from when the change happened; for example, picking 3
                        // March at 14:20 yields 3 March 14:20.
                        goToButton.setEnabled(true);
                        goToButton.setTextColor(Color.parseColor("#ffffff"));
                        goToButton.setBackground(MySchoolDay.app.getResources().getDrawable(R.drawable.hgbutton_myschoolday));

                        selectedDate = Calendar.getInstance();
                        selectedDate.set(Calendar.YEAR, year);
                        selectedDate.set(Calendar.MONTH, monthOfYear);
                        selectedDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    }
                });

        AppSettings.sharedSettings().isDarkModeOn();


        Button addEventButton = v.findViewById(R.id.calendarOptionsAddEvent);
        addEventButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Adding an event needs the day view; when MySchoolDay.dayView is null the tap
                // does nothing.
                if (MySchoolDay.dayView != null) {
                    MySchoolDay.dayView.addLocalEvent(null);
                    MySchoolDay.calendarModule.selectedCalendarFragment.refresh();
                }
            }
        });

        Button btn = v.findViewById(R.id.popupDoneButton);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                dismiss();
            }
        });

        return v;
    }

    /**
     * Resets every button to grey text and its unselected segment shape, then gives the chosen one
     * accent text and the selected shape: index 0 is the left end, 1 and 2 are middles, and 3 is
     * the right end. An index outside 0 to 3 throws from viewButtons.get before the switch is
     * reached.
     */
    void showViewSetting(int thisOne) {
        for (TextView button : viewButtons) {
            button.setTextColor(getResources().getColor(R.color.light_grey));
        }
        viewButtons.get(0).setBackground(getResources().getDrawable(R.drawable.hgsegment_left));
        viewButtons.get(1).setBackground(getResources().getDrawable(R.drawable.hgsegment_middle));
        viewButtons.get(2).setBackground(getResources().getDrawable(R.drawable.hgsegment_middle));
        viewButtons.get(3).setBackground(getResources().getDrawable(R.drawable.hgsegment_right));
        TextView selectedButton = viewButtons.get(thisOne);
        selectedButton.setTextColor(getResources().getColor(R.color.norrivan_color));
        switch (thisOne) {
            case 0:
                selectedButton.setBackground(getResources().getDrawable(R.drawable.hgsegment_left_selected));
                break;
            case 1:
                selectedButton.setBackground(getResources().getDrawable(R.drawable.hgsegment_middle_selected));
                break;
            case 2:
                selectedButton.setBackground(getResources().getDrawable(R.drawable.hgsegment_middle_selected));
                break;
            case 3:
                selectedButton.setBackground(getResources().getDrawable(R.drawable.hgsegment_right_selected));
                break;
        }

    }

    public void refresh() {
        getView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
