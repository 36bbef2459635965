/*
 * A month calendar screen that lays out a grid of day cells and fills each one from the shared
 * PCoreFlexCalendar. buildMonthView must run first: it creates the 40 cells that showMonth,
 * refresh and the touch handlers index into. showMonth moves the shared calendar to each day of
 * the month in turn to read its day type, tags and events, then moves it back to currentDate.
 * Touches on the scroll view go through a fling listener: horizontal flings change month, and a
 * tap or long press finds the cell under the finger, selects that day and opens its detail dialog.
 * addLocalEvent works on the day last chosen by showDetail and stores the new event through the
 * shared calendar.
 */
package ca.norrivan.hgschoolapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class MonthView extends FragmentModule implements AdapterView.OnItemSelectedListener {

    View mView;
    /**
     * Cells indexed by grid position, Sunday-first and row by row. Only indexes 0 to 39 are
     * filled, and day d of the shown month sits at index dayOffset + d.
     */
    BorderedTextView[] daysOfMonthViews = new BorderedTextView[50];
    /**
     * Set by showMonth to a value from -1 to 5, so the last day lands at most at index 5 + 31 =
     * 36, inside the 40 built cells.
     */
    int dayOffset = 0;
    /**
     * Recomputed by showMonth for the shown month and used by the touch handlers to bound their
     * cell search.
     */
    int daysInMonth = 31;

    Calendar currentDate;
    Calendar actionDate;
    PCoreFlexCalendar theCalendar;

    int titleColor;
    int appColor;
    ScrollView scrollView;
    FrameLayout monthLayout;

    /**
     * Empty when the spinner's first entry is chosen, otherwise a "#RRGGBB" string built in
     * onItemSelected and stored with the next saved local event.
     */
    String localEventColor = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.month_view, container, false);

        monthLayout = (FrameLayout) mView.findViewById(R.id.MonthViewLayout);
        scrollView = (ScrollView) mView.findViewById(R.id.monthScroller);

        theCalendar = PCoreFlexCalendar.sharedCalendar();
        currentDate = theCalendar.currentDate;

        OnFlingGestureListener listener = new OnFlingGestureListener() {

            @Override
            public void onRightToLeft() {
                nextMonth();

            }
            @Override
            public void onLeftToRight() {
                prevMonth();

            }
            @Override
            public void onTopToBottom() {

            }

            @Override
            public void onBottomToTop() {

            }

            @Override
            public void handleLongPress(MotionEvent e) {
                // The clone is edited so currentDate keeps its value until the shared calendar has
                // accepted the new day.
                Calendar newDate = (Calendar) currentDate.clone();
                for (int i = 1; i <= daysInMonth; i++) {
                    Rect viewRect = new Rect();
                    daysOfMonthViews[dayOffset + i].getHitRect(viewRect);
                    // Hit rects are relative to the week row; shift by row and scroll position
                    viewRect.offset(0, ((dayOffset + i) / 7) * viewRect.height() - scrollView.getScrollY());

                    // Touch coordinates are compared against the shifted rect, so a point counts
                    // only if it lies inside that day's cell as drawn on screen.
                    if (viewRect.contains((int) e.getX(), (int) e.getY())) {
                        newDate.set(Calendar.DAY_OF_MONTH, i);
                        theCalendar.date(newDate);
                        currentDate = theCalendar.currentDate;

                        MySchoolDay.calendarModule.updateHeader(currentDate);
                        showDetail();
                    }
                }
            }

            @Override
            public boolean handleTap(MotionEvent e) {
                Calendar newDate = (Calendar) currentDate.clone();
                for (int i = 1; i <= daysInMonth; i++) {
                    Rect viewRect = new Rect();
                    daysOfMonthViews[dayOffset + i].getHitRect(viewRect);
                    // Same row shift as in handleLongPress: with dayOffset 2, day 10 is cell 12 in
                    // row 1, so its rect moves down one cell height, less the scroll offset.
                    viewRect.offset(0, ((dayOffset + i) / 7) * viewRect.height() - scrollView.getScrollY());

                    if (viewRect.contains((int) e.getX(), (int) e.getY())) {
                        newDate.set(Calendar.DAY_OF_MONTH, i);
                        theCalendar.date(newDate);
                        currentDate = theCalendar.currentDate;

                        MySchoolDay.calendarModule.updateHeader(currentDate);
                        showDetail();
                        // Consumes the tap only when it hit a day cell; taps on blank cells or
                        // outside the month return false.
                        return true;
                    }
                }
                return false;
            }
        };
        listener.filterVertical = true;

        scrollView.setOnTouchListener(listener);

        buildMonthView(mView, container);

        return mView;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

        float densityf = this.getActivity().getResources().getDisplayMetrics().density;
        int density = Math.round(densityf);

        int orientation = newConfig.orientation;

		// currentDate is replaced by the shared calendar's date just below, so this fallback only
		// guards against a null before that assignment.
		if(currentDate == null) {
			currentDate = Calendar.getInstance();
		}
		
		if(theCalendar == null) {
            theCalendar = PCoreFlexCalendar.sharedCalendar();
		}
		
		currentDate = theCalendar.currentDate;
		
		// A filled cell at index 10 means buildMonthView has already run, so the grid exists and
		// can be redrawn.
		if(daysOfMonthViews[10] != null) {
			// Passing true lets showMonth swap the measured width and height, which may still
			// reflect the previous orientation at this point.
			showMonth(true);
		}
	}
	
	/**
	 * Creates the cell views once and stores them in daysOfMonthViews; later sizing, colouring and
	 * text all come from showMonth.
	 */
	public void buildMonthView(View mView, ViewGroup container) {

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int statusBarHeight = 0;
        int resourceId = MySchoolDay.appContext.getResources().getIdentifier("status_bar_height","dimen","android");
        if (resourceId > 0) {
            statusBarHeight = getActivity().getResources().getDimensionPixelSize(resourceId);
        }

        int mvw = container.getWidth() / 7;
        int mvh = (container.getHeight() - 50) / 6;

        int mLayoutIds[] = {
                R.id.monthweek0,
                R.id.monthweek1,
                R.id.monthweek2,
                R.id.monthweek3,
                R.id.monthweek4,
                R.id.monthweek5
        };

        ArrayList<LinearLayout> mLayoutList = new ArrayList<LinearLayout>();
        mLayoutList.add((LinearLayout) mView.findViewById(mLayoutIds[0]));
        mLayoutList.add((LinearLayout) mView.findViewById(mLayoutIds[1]));
        mLayoutList.add((LinearLayout) mView.findViewById(mLayoutIds[2]));
        mLayoutList.add((LinearLayout) mView.findViewById(mLayoutIds[3]));
        mLayoutList.add((LinearLayout) mView.findViewById(mLayoutIds[4]));
        mLayoutList.add((LinearLayout) mView.findViewById(mLayoutIds[5]));

        // Cell i goes into week row i / 7, so rows 0 to 4 get seven cells each and row 5 gets
        // cells 35 to 39, only five.
        for (int i = 0; i < 40; i++) {

            int x = i / 7;

            BorderedTextView dayView = new BorderedTextView(getActivity());
            // Placeholder text and the tag both hold the grid index; showMonth replaces the text
            // before any cell is made visible.
            dayView.setText(String.valueOf(i));
            dayView.setTag(i);
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0, 100);
            params1.weight = 1.0f;
            dayView.setLayoutParams(params1);
            dayView.setEllipsize(TextUtils.TruncateAt.END);
            dayView.setMaxLines(8);
            dayView.setBackgroundColor(Color.parseColor("#eeeeee"));
            if(i % 7 == 3 || i % 7 == 4) {
                dayView.setBackgroundColor(Color.parseColor("#bbbbbb"));
            }
            // Two density-independent pixels converted to physical pixels for this screen.
            dayView.borderWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, metrics);
            dayView.setGravity(Gravity.TOP | Gravity.LEFT);

            mLayoutList.get(x).addView(dayView);

            daysOfMonthViews[i] = dayView;
        }

        // Invisible filler cells at the end of the last week row
        for (int i = 0; i < 2; i++) {
            int x = 5;
            BorderedTextView dayView = new BorderedTextView(getActivity());
            dayView.setText("");
            dayView.setTag(0);
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0, 100);
            params1.weight = 1.0f;
            dayView.setLayoutParams(params1);
            dayView.setEllipsize(TextUtils.TruncateAt.END);
            dayView.setMaxLines(8);
            dayView.setBackgroundColor(Color.TRANSPARENT);
            dayView.borderWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, metrics);
            mLayoutList.get(x).addView(dayView);
            dayView.setVisibility(View.INVISIBLE);
        }

    }
	
	@Override
	public void refresh() {

        if(currentDate == null) {
			currentDate = Calendar.getInstance();
		}
		
		if(theCalendar == null) {
            theCalendar = PCoreFlexCalendar.sharedCalendar();

		}
		
		currentDate = theCalendar.currentDate;


		if(daysOfMonthViews[10] != null) {
			
				showMonth(false);
		}

	}
	
	@Override
	public void refreshLogo(){
	}

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);

        // Reloads the timetable before redrawing, so a fragment shown again reflects current data.
        if(!hidden)
        {

            theCalendar.loadTimetable();
            refresh();
        }
    }
	
	public void nextMonth() {
		// Calendar.add keeps the day inside the new month, so the 31st moves to the last day of a
		// shorter month instead of spilling over.
		currentDate.add(Calendar.MONTH, 1);
        // Resets the scroll so the new month starts at its first row.
        scrollView.setScrollY(0);
        showMonth(false);
	}
	
	public void prevMonth() {
		currentDate.add(Calendar.MONTH, -1);
        scrollView.setScrollY(0);
        showMonth(false);
	}

	public void showMonth(boolean orientationAllowed)
	{
		// Works on a copy pinned to the 1st so that currentDate itself is not changed while
		// stepping through the days.
		Calendar c = (Calendar) currentDate.clone();
		c.set(Calendar.DATE, 1);

        View MonthViewRectangle;

        // If the calendar module's view cannot be looked up, the method returns before touching
        // any cell.
        try {
            MonthViewRectangle = MySchoolDay.calendarModule.getView().findViewById(R.id.calendar_page_container);
        }
        catch (Exception ex) {
            return;
        }

        monthLayout.setBackgroundColor(AppSettings.backgroundColor());

		SimpleDateFormat format = new SimpleDateFormat("MMMM yyyy");

        MySchoolDay.calendarModule.setDayTypeText(format.format(c.getTime()));
        MySchoolDay.calendarModule.updateBanner();

		int weekDay = c.get(Calendar.DAY_OF_WEEK);
	 	daysInMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);

        DisplayMetrics displaymetrics = MySchoolDay.appContext.getResources().getDisplayMetrics();

		// Maps Calendar.DAY_OF_WEEK of the 1st to the offset before it in the Sunday-first grid, so
		// day 1 lands in cell dayOffset + 1. Monday (2) gives 0 and Saturday (7) gives 5. Sunday
		// (1) gives 6, which is then placed at -1 so that the 1st takes cell 0, the first Sunday.
		dayOffset = (weekDay + 5) % 7;
		if(dayOffset == 6) dayOffset = -1;
		
		Calendar today = Calendar.getInstance();

		DisplayMetrics metrics = new DisplayMetrics();
		MySchoolDay.app.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		int vw = MonthViewRectangle.getWidth();
		// The 60 pixels taken off the height leave room above the grid, and the rest is shared
		// among the week rows.
		int vh = MonthViewRectangle.getHeight()-60;

        // Swap the measured sides when they don't match the configured orientation yet
        if (orientationAllowed) {
            if (AppSettings.getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                if(vw < vh){

                    vh = MonthViewRectangle.getWidth()-60;
                    vw = MonthViewRectangle.getHeight();
                }
            }

            else if (AppSettings.getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                if(vw > vh){

                    vw = MonthViewRectangle.getHeight();
                    vh = MonthViewRectangle.getWidth()-60;
                }
            }
        }

        Log.d("MSD:monthlayout⭕️ vw ", String.valueOf(vw));
        Log.d("MSD:monthlayout⭕️ vh ", String.valueOf(vh));

        Log.d("MSD:monthlayout⭕️ mw ", String.valueOf(monthLayout.getWidth()));
        Log.d("MSD:monthlayout⭕️ mh ", String.valueOf(monthLayout.getHeight()));

        int mvw = vw / 7;
		// One row more than the month's week count. Row height is never below 320 px: with vh 1500
		// and five weeks, 1500 / 6 = 250, which is raised to 320, and the scroll view handles the
		// overflow.
		int numWeeks = c.getActualMaximum(Calendar.WEEK_OF_MONTH) + 1;
		int mvh = vh / numWeeks;
		if(mvh < 320) mvh = 320;
		
		// Every cell is first hidden but keeps its space, so cells outside the month stay blank
		// while the grid keeps its shape; only the month's days are made visible below.
		for(int i = 0; i < 40; i++) {
			daysOfMonthViews[i].setVisibility(View.INVISIBLE);
			daysOfMonthViews[i].setText("blank");
			daysOfMonthViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, displaymetrics.density * 12.0f);
			
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0, mvh);
	        params1.weight = 1.0f;
            params1.gravity = Gravity.TOP;
	        daysOfMonthViews[i].setLayoutParams(params1);
		}
		
		// With cells 160 px wide or less, weekend columns are removed (GONE) to leave room for
		// weekdays, starting with cell 0, the first Sunday.
		if(mvw <= 160) {
			daysOfMonthViews[0].setVisibility(View.GONE);
		}

        int tintColor = AppSettings.foregroundColor();
		int appColor = getResources().getColor(R.color.myschoolday_color);
		int weekdayColor = Color.parseColor("#eeeeee");
		int weekendColor = Color.parseColor("#bbbbbb");
		if(AppSettings.sharedSettings().isDarkModeOn()) {
            weekdayColor = Color.parseColor("#222222");
            weekendColor = Color.parseColor("#444444");
        }

		for(int i = 1; i <= daysInMonth; i++) {
			
			BorderedTextView theDay = daysOfMonthViews[i + dayOffset];


			// Grid column, where 0 is Sunday and 6 is Saturday; those two get the weekend colour
			// and are dropped in the narrow layout.
			int dayOfWeek = ((i + dayOffset) % 7);
			if(dayOfWeek == 0 || dayOfWeek == 6) {
				theDay.setBackgroundColor(weekendColor);
				if (mvw > 160) {
					theDay.setVisibility(View.VISIBLE);
				}
				else {
					theDay.setVisibility(View.GONE);
				}				
			}
			else {
				theDay.setBackgroundColor(weekdayColor);
				theDay.setVisibility(View.VISIBLE);
			}

            c.set(Calendar.DATE, i);
            // Moves the shared calendar to day i, so dayType, allEvents and tagString below all
            // describe that day; the calendar is moved back to currentDate after the loop.
            theCalendar.date(c);

            // Any event at all on the day gives the cell a border in the school profile's colour.
            if(theCalendar.allEvents.size() > 0) {
                theDay.borderColor = MySchoolDay.app.currentSchoolProfile.appColor;
            }
            else {
                theDay.borderColor = AppSettings.backgroundColor();
            }

            SpannableString primaryText = new SpannableString(String.valueOf(i));

            SpannableString dayTypeText = new SpannableString("  " + theCalendar.dayType);
            SpannableString eventsText = new SpannableString("\n");

            // For the "OT" day type the cell shows only a space after the day number.
            if (theCalendar.dayType.equals("OT")) {
                dayTypeText = new SpannableString(" ");

            }

            int eMax = 0;

            // At most three event titles are listed. With five events, three titles are shown plus
            // "+2" and the str_plusother text; with four, the str_plus1other line is used.
            if (theCalendar.allEvents.size() >= 3) {
                eMax = 3;
            } else {
                eMax = theCalendar.allEvents.size();
            }

            String eText = "";

            for (int j = 0; j < eMax; j++) {
                // Titles are cut to 24 characters, and spaces become no-break spaces so a title
                // wraps as a whole unit rather than between words.
                eText = eText + "\n・" + HGACoreUtils.ellipsize(theCalendar.allEvents.get(j).title, 24).replace(" ", "\u00A0");
            }

            if(eMax < theCalendar.allEvents.size()) {
                if(theCalendar.allEvents.size() - eMax > 1) {
                    eText += "\n+" + String.valueOf(theCalendar.allEvents.size() - eMax) + " " + getString(R.string.str_plusother);
                }
                else if (theCalendar.allEvents.size() - eMax == 1) {
                    eText += "\n+" + getString(R.string.str_plus1other);
                }

            }

            eventsText = new SpannableString(eText);

            // The day number is drawn at 1.1 times the base size in the foreground colour, the day
            // type in gray, and event lines at 0.75 times the size in the app colour.
            primaryText.setSpan(new RelativeSizeSpan(1.1f), 0, primaryText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            primaryText.setSpan(new ForegroundColorSpan(tintColor), 0, primaryText.length(), 0);

            dayTypeText.setSpan(new RelativeSizeSpan(1.0f), 0, dayTypeText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            dayTypeText.setSpan(new ForegroundColorSpan(Color.GRAY), 0, dayTypeText.length(), 0);

            eventsText.setSpan(new RelativeSizeSpan(0.75f), 0, eventsText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            eventsText.setSpan(new ForegroundColorSpan(appColor), 0, eventsText.length(), 0);

			String theText = String.valueOf(i) + "\n" + theCalendar.dayType;
			
			if(!theCalendar.tagString.isEmpty()) {
				theText += "\n" + theCalendar.tagString;
			}

            if(theCalendar.allEvents.size() > 1) {
                int l = theCalendar.allEvents.size()-1;
                String morePos2 = String.valueOf(l);
                String theText2 = getString(R.string.str_plusother);
			}
			
			// TextUtils.concat keeps each part's spans in the combined text.
			theDay.setText(TextUtils.concat(primaryText, dayTypeText,eventsText));
			
			// Today's date, matched on day, month and year, gets the app text colour and a
			// highlight border that depends on dark mode.
			if (c.get(Calendar.MONTH) == today.get(Calendar.MONTH) &&
					c.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH) &&
					c.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
				theDay.setTextColor(appColor);
                theDay.borderColor = AppSettings.sharedSettings().isDarkModeOn() ? getActivity().getResources().getColor(R.color.norrivan_color) : getResources().getColor(R.color.myschoolday_color);
				theDay.invalidate();
			}
		}
		
		// Narrow layout: after the last day, cells in the weekend columns are removed as well, so
		// trailing rows keep only weekday columns.
		if(mvw <= 160) {
			for(int i = daysInMonth+1; i < 40; i++) {


                BorderedTextView theDay = daysOfMonthViews[i];

                int dayOfWeek = ((i) % 7);
                if(dayOfWeek == 0 || dayOfWeek == 6) {
                    theDay.setVisibility(View.GONE);
                }

			}
		}

        // Puts the shared calendar back on the selected date after the day loop moved it, so later
        // readers and the header see that day.
        theCalendar.date(currentDate);
		MySchoolDay.calendarModule.updateHeader(currentDate);
		monthLayout.invalidate();
	}

	/**
	 * True when the raw screen point lies within the view's on-screen bounds, edges included.
	 */
	private boolean isViewContains(View view, float rx, float ry) {
       int[] l = new int[2];
       view.getLocationOnScreen(l);
       int x = l[0];
       int y = l[1];
       int w = view.getWidth();
       int h = view.getHeight();

       if (rx < x || rx > x + w || ry < y || ry > y + h) {
           return false;
       }
       return true;
   }

    public void showDetail() {

        String dt = theCalendar.typeString;

        boolean cancelled = theCalendar.dayType.equals("X");
        boolean holiday = theCalendar.dayType.equals("NIS");
        boolean pd = theCalendar.dayType.equals("PD");
        boolean exam = theCalendar.dayType.equals("EX");
        boolean da = theCalendar.dayType.equals("DA");
        boolean rc = theCalendar.dayType.equals("RC");

        // The tapped day is remembered here; addLocalEvent reads actionDate, so showDetail must
        // have run before it.
        actionDate = theCalendar.currentDate;



        String detailText = theCalendar.dayDetailHTML();


        detailText += "<br /><br />";

        long i = 0;

        // i is increased before use, so keys run "Z1" through "Z" + zonesMax; with zonesMax 3 that
        // gives Z1, Z2 and Z3, and none when zonesMax is 0.
        while(i < theCalendar.zonesMax) {
            i++;
            String KEY = "Z" + i;
            // The value is unboxed to int, so colors must hold an entry for every zone key.
            int zoneColor = theCalendar.colors.get(KEY);
            // Each zone becomes a row tinted with its colour at half opacity and labelled with
            // that zone's block text.
            detailText += "<div style='display: block; width: 100%%; color: #000; background-color: rgba("+Color.red(zoneColor)+","+Color.green(zoneColor)+","+Color.blue(zoneColor)+",0.5);  padding-right: 20px; padding-left: 20px; border-bottom: 1px dotted #000;'>&nbsp;" + theCalendar.blocks.get(KEY) + "</div>";
        }



        // The dialog is titled with the calendar's date string and shows the day's HTML detail
        // followed by the zone rows.
        MySchoolDay.app.showHtmlDialog(theCalendar.dateString, detailText);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapter, View v, int i, long lng) {

        // Position 0 means no colour. Otherwise the alpha byte is masked off and the rest is
        // written as six upper-case hex digits, so 0xFF3366CC gives "#3366CC".
        if (i > 0) {
            int selectedColor = HGACoreUtils.colorArray[i];
            selectedColor = selectedColor & 0xFFFFFF;
            localEventColor = String.format("#%06X", selectedColor);
        } else {
            localEventColor = "";
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        return;
    }

    public void addLocalEvent() {

        SimpleDateFormat format1;

        format1 = new SimpleDateFormat("yyyy-MM-dd");
        PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Points the shared calendar at the chosen day so that localEvents below, and the event
        // saved later, belong to it.
        theCalendar.date(actionDate);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View theLayout = inflater.inflate(R.layout.localeventadder, null);
        String dateString = format1.format(actionDate.getTime());

        View colorSpinner = theLayout.findViewById(R.id.eventColor);
        final EditText inputEvent = (EditText) theLayout.findViewById(R.id.localEvent);
        final TimePicker timePicker = (TimePicker) theLayout.findViewById(R.id.timePickerLE);

        final ArrayList<Integer> colors = new ArrayList<Integer>();
        String[] colorNames = getActivity().getResources().getStringArray(R.array.colorNames);

        final List<String> colorList = new ArrayList<String>();
        colorList.addAll(Arrays.asList(colorNames));


        ColorSpinnerAdapter adapter = new ColorSpinnerAdapter(getActivity(), R.layout.color_spinner_rows, colorList, getActivity().getResources());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ((Spinner) colorSpinner).setAdapter(adapter);
        ((Spinner) colorSpinner).setSelection(0);
        ((Spinner) colorSpinner).setOnItemSelectedListener(this);

        final ListView eventList = (ListView) theLayout.findViewById(R.id.event_list);
        // The list shows the chosen day's existing local events.
        eventList.setAdapter(new LocalEventAdapter(getActivity(), theCalendar.localEvents, theCalendar));


        final AlertDialog alertDialog;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            alertDialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK).create();
        } else {
            alertDialog = new AlertDialog.Builder(getActivity()).create();
        }

        // The Done button does nothing beyond the dialog's own dismissal.
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.str_done), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });


        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.str_saveevent), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {


                PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
                // getHour and getMinute need API 23 or later; older versions use the deprecated
                // getters. Either way the time is stored as zero-padded "HH:mm", so 9:05 becomes
                // "09:05".
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    theCalendar.localEvents.add(new SchoolEvent(inputEvent.getText().toString(), "", localEventColor, "", String.format("%02d:%02d", timePicker.getHour(), timePicker.getMinute())));
                } else {
                    theCalendar.localEvents.add(new SchoolEvent(inputEvent.getText().toString(), "", localEventColor, "", String.format("%02d:%02d", timePicker.getCurrentHour(), timePicker.getCurrentMinute())));
                }

                // Events are saved before the grid is redrawn, so the new event shows in its day's
                // cell right away.
                theCalendar.saveLocalEvents();
                showMonth(false);

            }
        });



        alertDialog.setView(theLayout);

        alertDialog.show();
    }
}
