/*
 * Shows a school week as day columns, each with a date label and day type, a few event titles and
 * a colored label per class zone, and lets the user page by week, open one day's details and add
 * local events. The shared calendar object is both data source and cursor. showWeek walks it
 * across the seven columns, and showInfoForDate points it at each day before reading that day's
 * blocks, colors, events and type; showWeek then points it back at currentDate. Tapping a day
 * makes it both currentDate and actionDate and opens an HTML dialog. addLocalEvent works on
 * actionDate, so a day must be opened first. Horizontal flings move currentDate by seven days.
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
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

public class WeekView extends FragmentModule implements AdapterView.OnItemSelectedListener {
	View mView;
	TextView currentDay, currentZ1, currentZ2, currentZ3, currentZ4, currentZ5, currentZ6, currentZ7, currentZ8, currentZ9;
	/**
	 * One container per weekday, indexed 0 = Sunday through 6 = Saturday. The offset in
	 * showInfoForDate and the touch hit test use the same index.
	 */
	ArrayList<RelativeLayout> dayContainers;
	/**
	 * zoneDays holds, per weekday index (0 = Sunday), that day's list of zonesMax zone label
	 * TextViews; zoneLabels is only the list being built for the current day in onCreateView.
	 */
	ArrayList zoneLabels, zoneDays;
	PCoreFlexCalendar theCalendar;
	/**
	 * currentDate is the date the shown week is chosen from, and displayStartDate is that week's
	 * Monday. actionDate is the day last opened with showWeekdayInfo and the day addLocalEvent
	 * works on.
	 */
	Calendar currentDate, displayStartDate, actionDate;
	int[] dayLayoutIds = new int[8];
	/**
	 * Chooses the 5-day (Monday to Friday) or 7-day (Sunday to Saturday) layout. It also changes
	 * the header range, Saturday handling in adjustToMonday and title truncation lengths.
	 */
	int daysToShow = 5;
	/**
	 * Hex color "#RRGGBB" picked in the color spinner, or empty for the first entry; read when a
	 * local event is saved.
	 */
	String localEventColor = "";

	int appColor, titleColor;

	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v;
		// Either layout must still hold all seven day block containers, labels and event views,
		// since the loop below looks each one up by id and adds labels to every day.
		if (daysToShow == 5) {
			v = inflater.inflate(R.layout.week_view_5, container, false);
		} else {
			v = inflater.inflate(R.layout.week_view_7, container, false);			
		}
		mView = v;
		// Today truncated to midnight by formatting and reparsing as yyyy-MM-dd; on a parse
		// failure it falls back to the current time. The shared calendar's currentDate then
		// replaces it.
		currentDate = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String dString = sdf.format(currentDate.getTime());
		try {
		    currentDate.setTime(sdf.parse(dString));
		} catch (ParseException e) {
			currentDate = Calendar.getInstance();
		}
		
		theCalendar = PCoreFlexCalendar.sharedCalendar();
		// From here currentDate is the same Calendar object as the shared calendar's field, so the
		// in-place add in nextDay and prevDay also changes that object.
		currentDate = theCalendar.currentDate;

		zoneDays = new ArrayList(7);

		dayLayoutIds[0] = R.id.weekSundayBlocks;
		dayLayoutIds[1] = R.id.weekMondayBlocks;
		dayLayoutIds[2] = R.id.weekTuesdayBlocks;
		dayLayoutIds[3] = R.id.weekWednesdayBlocks;
		dayLayoutIds[4] = R.id.weekThursdayBlocks;
		dayLayoutIds[5] = R.id.weekFridayBlocks;
		dayLayoutIds[6] = R.id.weekSaturdayBlocks;
		final float scale = MySchoolDay.appContext.getResources().getDisplayMetrics().density;

		dayContainers = new ArrayList<RelativeLayout>();

		// Builds zonesMax placeholder labels ("CLASS1", "CLASS2", ...) for each of the seven days.
		// showInfoForDate later overwrites their text and colors in portrait, or hides them in
		// landscape.
		for (int i = 0; i < 7; i++) {
			zoneLabels = new ArrayList(theCalendar.zonesMax);
			LinearLayout ll = (LinearLayout)v.findViewById(dayLayoutIds[i]);
			for (int j = 0; j < theCalendar.zonesMax; j++) {
				String labelString = "CLASS" + (j + 1);
				TextView p = new TextView(getActivity(), null);
				p.setText(labelString);
				p.setEllipsize(TextUtils.TruncateAt.END);
				p.setMaxLines(1);
				p.setTextColor(Color.BLACK);
				// Size is given in raw pixels times density, so 14 scales like 14dp on every
				// screen; the padding below is in unscaled pixels.
				p.setTextSize(TypedValue.COMPLEX_UNIT_PX, 14 * scale);
				p.setGravity(Gravity.CENTER);
				p.setPadding(0,12,0,12);
				p.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				zoneLabels.add(p);
				ll.addView(p);
			}
			// The switch below records each day's container in Sunday-to-Saturday order, so
			// dayContainers lines up with zoneDays and dayLayoutIds.
			zoneDays.add(zoneLabels);
			TextView dayName = (TextView)mView.findViewById(R.id.Sunday);
			TextView dayEvents = (TextView)mView.findViewById(R.id.SundayEv);

			switch (i) {
			case 0:
				dayName = (TextView)mView.findViewById(R.id.Sunday);
				dayEvents = (TextView)mView.findViewById(R.id.SundayEv);
				dayContainers.add((RelativeLayout)mView.findViewById(R.id.weekSunday));
				break;
			case 1:
				dayName = (TextView)mView.findViewById(R.id.Monday);
				dayEvents = (TextView)mView.findViewById(R.id.MondayEv);
				dayContainers.add((RelativeLayout)mView.findViewById(R.id.weekMonday));
				break;
			case 2:
				dayName = (TextView)mView.findViewById(R.id.Tuesday);
				dayEvents = (TextView)mView.findViewById(R.id.TuesdayEv);	
				dayContainers.add((RelativeLayout)mView.findViewById(R.id.weekTuesday));
				break;
			case 3:
				dayName = (TextView)mView.findViewById(R.id.Wednesday);
				dayEvents = (TextView)mView.findViewById(R.id.WednesdayEv);
				dayContainers.add((RelativeLayout)mView.findViewById(R.id.weekWednesday));
				break;
			case 4:
				dayName = (TextView)mView.findViewById(R.id.Thursday);
				dayEvents = (TextView)mView.findViewById(R.id.ThursdayEv);
				dayContainers.add((RelativeLayout)mView.findViewById(R.id.weekThursday));
				break;
			case 5:
				dayName = (TextView)mView.findViewById(R.id.Friday);
				dayEvents = (TextView)mView.findViewById(R.id.FridayEv);
				dayContainers.add((RelativeLayout)mView.findViewById(R.id.weekFriday));
				break;
			case 6:
				dayName = (TextView)mView.findViewById(R.id.Saturday);
				dayEvents = (TextView)mView.findViewById(R.id.SaturdayEv);
				dayContainers.add((RelativeLayout)mView.findViewById(R.id.weekSaturday));
				break;
			}
			
		}	
			
		// A tap or long press opens the tapped day. A left-to-right fling goes back a week and
		// right-to-left goes forward; vertical flings do nothing.
		OnFlingGestureListener contentGesture = new OnFlingGestureListener() {
			@Override			
			public boolean handleTap(MotionEvent e) {
				// Each container's hit rect is in its parent's coordinates and is compared with
				// the touch coordinates on RelativeLayout1. The first match wins and consumes the
				// tap; with no match the tap is not handled.
				for (int i = 0; i < dayContainers.size(); i++) {
					Rect rect = new Rect();
					dayContainers.get(i).getHitRect(rect);
					if (rect.contains((int)e.getX(), (int)e.getY())) {
						showWeekdayInfo(dayContainers.get(i));	
						return true;
					}
				}
			
				return false;

			}
			@Override
			public void handleLongPress(MotionEvent e) {
				for (int i = 0; i < dayContainers.size(); i++) {
					Rect rect = new Rect();
					dayContainers.get(i).getHitRect(rect);
					if (rect.contains((int)e.getX(), (int)e.getY())) {
						showWeekdayInfo(dayContainers.get(i));
						break;
					}
				}
			}
	
		    @Override
		    public void onLeftToRight() {
		    	prevDay(null);
		    }

		    @Override
		    public void onRightToLeft() {
		    	nextDay(null);
		    }

		    @Override
		    public void onTopToBottom() {
		    }

		    @Override
		    public void onBottomToTop() {
		    }
		};

		// event gesture listener
		mView.findViewById(R.id.RelativeLayout1).setOnTouchListener(contentGesture);
		
		// Draws the school watermark only when an app name is set; refreshLogo repeats the same
		// step.
		if (AgendaApplication.appname.length() > 0) {
			ImageView iv = (ImageView)mView.findViewById(R.id.WeekLogoView);
			MySchoolDay.app.currentSchoolProfile.setWatermark(iv);			
		}
		return v;
	}

	/**
	 * Redraws from the shared calendar's current date, fetching the calendar reference if it is
	 * not set yet. The currentDate fallback is overwritten right after.
	 */
	@Override
	public void refresh() {
		if (currentDate == null) {
			currentDate = Calendar.getInstance();
		}
		if (theCalendar == null) {
			theCalendar = PCoreFlexCalendar.sharedCalendar();
		}
		currentDate = theCalendar.currentDate;
		showWeek();	}
	
	@Override
	public void refreshLogo() {
		if (AgendaApplication.appname.length() > 0) {
			ImageView iv = (ImageView)mView.findViewById(R.id.WeekLogoView);
			MySchoolDay.app.currentSchoolProfile.setWatermark(iv);			
		}			
	}
	
	/**
	 * Refreshes each time the fragment becomes visible, so the week follows the shared calendar's
	 * date as it stood while hidden.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			refresh();
		}
	}
	
	public void showWeek() {
		// Every column is placed from this Monday in either layout: column 0 is the Sunday before
		// it and column 6 the Saturday after it.
		displayStartDate = adjustToMonday(currentDate);
		if (MySchoolDay.calendarModule != null) {
			MySchoolDay.calendarModule.updateHeader(currentDate);
			MySchoolDay.calendarModule.updateBanner();
		}
		Calendar displayDate = (Calendar)displayStartDate.clone();
		Calendar weekBegin = (Calendar)displayStartDate.clone();
		Calendar weekEnd = (Calendar)displayStartDate.clone();
		
		SimpleDateFormat formatter = new SimpleDateFormat("MMM d");
        // Steps back from Monday to Sunday, so the loop fills offset 0 (Sunday) through 6
        // (Saturday).
        displayDate.add(Calendar.DATE, -1);
        if (daysToShow == 7) {
        	weekBegin.add(Calendar.DATE, -1);
        }
        // Range end is the last day shown: Friday (Monday + 4) with 5 days; with 7 the range runs
        // from the Sunday before to Saturday (Monday + 5).
        weekEnd.add(Calendar.DATE, daysToShow - (daysToShow == 7 ? 2 : 1));
		// Skipped before the view exists. showInfoForDate moves the shared calendar to each shown
		// day, so the calendar is pointed back at currentDate afterwards.
		if (mView != null) {
			for (int i = 0; i < 7; i++) {
				showInfoForDate(displayDate, i);
				displayDate.add(Calendar.DATE, 1);
			}
			theCalendar.date(currentDate);
		}
		if (MySchoolDay.calendarModule != null) {
			// The range is shown in MMM d form joined by an en dash. With Monday the 8th, a 5-day
			// view spans the 8th to the 12th and a 7-day view the 7th to the 13th.
			MySchoolDay.calendarModule.setDayTypeText(formatter.format(weekBegin.getTime()) + " \u2013 " + formatter.format(weekEnd.getTime()));
		}
	}
	
	// returns the monday of the week shown for the given date: the next one on a weekend, but in
	// the 7-day view (Sunday to Saturday) a Saturday belongs to the Monday before it
	public Calendar adjustToMonday(Calendar date) {
	
		// Works on a clone, so the caller's Calendar, often currentDate, is left unchanged.
		Calendar tempDate = (Calendar)date.clone();
		// now fix the weekday
		int cwd = tempDate.get(Calendar.DAY_OF_WEEK);
		// DAY_OF_WEEK runs from Calendar.SUNDAY = 1 to SATURDAY = 7. Each case steps to the Monday
		// of the shown week; for example, a Thursday moves back 3 days.
		switch (cwd) {
			case 1: {
				// sunday
				tempDate.add(Calendar.DATE, 1);
				break;
			}
			case 2: {
				// monday
				break;
			}	
			case 3: {
				// tuesday
				tempDate.add(Calendar.DATE, -1);
				break;
			}	
			case 4: {
				// wednesday
				tempDate.add(Calendar.DATE, -2);
				break;	
			}
			case 5: {
				// thursday
				tempDate.add(Calendar.DATE, -3);
				break;
			}
			case 6: {
				// friday
				tempDate.add(Calendar.DATE, -4);
				break;
			}
			
			case 7: {
				// saturday
				tempDate.add(Calendar.DATE, daysToShow == 7 ? -5 : 2);
				break;
			}	
	    
		}
		return tempDate;
	}
	
	/**
	 * Fills column offset (0 = Sunday) for theDate: the day label with day of month and day type,
	 * the event text, the today highlight and the zone labels. It leaves the shared calendar on
	 * theDate, so the caller must reset it.
	 */
	private void showInfoForDate(Calendar theDate, int offset) {
		int textColor = AppSettings.foregroundColor();
		int myColor = MySchoolDay.app.getResources().getColor(R.color.myschoolday_color);
		int grayColor = Color.parseColor(AppSettings.sharedSettings().isDarkModeOn() ? "#bbbbbb" : "#444444");
		dayContainers.get(offset).setBackgroundColor(AppSettings.backgroundColor());

		int orientation = AppSettings.getScreenOrientation();
		// Three event titles in portrait and two in landscape; any other orientation keeps three.
		int eventCount = 3;
		if (AppSettings.getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
			eventCount = 2;
		} else if (AppSettings.getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			eventCount = 3;
		}

		// Everything read from theCalendar below (blocks, colors, allEvents, typeString and
		// currentDate) is read after this call and used as theDate's data.
		theCalendar.date(theDate);
		
		TextView currentDay = (TextView)mView.findViewById(R.id.Monday);
		TextView currentEvent = (TextView)mView.findViewById(R.id.MondayEv);
		String dName = "";
		// The offset picks the label and event views for that column. An offset outside 0..6 would
		// fall back to the Monday views with an empty name.
		switch (offset) {
		case 0:
			currentDay = (TextView)mView.findViewById(R.id.Sunday);
			dName = MySchoolDay.appContext.getResources().getString(R.string.Sun);
			currentEvent = (TextView)mView.findViewById(R.id.SundayEv);
			break;
		case 1:
			currentDay = (TextView)mView.findViewById(R.id.Monday);
			dName = MySchoolDay.appContext.getResources().getString(R.string.Mon);
			currentEvent = (TextView)mView.findViewById(R.id.MondayEv);
			break;
		case 2:
			currentDay = (TextView)mView.findViewById(R.id.Tuesday);
			dName = MySchoolDay.appContext.getResources().getString(R.string.Tue);
			currentEvent = (TextView)mView.findViewById(R.id.TuesdayEv);
			break;
		case 3:
			currentDay = (TextView)mView.findViewById(R.id.Wednesday);
			dName = MySchoolDay.appContext.getResources().getString(R.string.Wed);
			currentEvent = (TextView)mView.findViewById(R.id.WednesdayEv);
			break;
		case 4:
			currentDay = (TextView)mView.findViewById(R.id.Thursday);
			dName = MySchoolDay.appContext.getResources().getString(R.string.Thu);
			currentEvent = (TextView)mView.findViewById(R.id.ThursdayEv);
			break;
		case 5:
			currentDay = (TextView)mView.findViewById(R.id.Friday);
			dName = MySchoolDay.appContext.getResources().getString(R.string.Fri);
			currentEvent = (TextView)mView.findViewById(R.id.FridayEv);
			break;
		case 6:
			currentDay = (TextView)mView.findViewById(R.id.Saturday);;
			dName = MySchoolDay.appContext.getResources().getString(R.string.Sat);
			currentEvent = (TextView)mView.findViewById(R.id.SaturdayEv);
			break;
		}
		
		String eventString = "";
		SpannableString s = new SpannableString(eventString);

		final float scale = MySchoolDay.appContext.getResources().getDisplayMetrics().density;

		String tapToExpand = "";
		// Landscape hides the zone labels, so the event text gets a hint to tap for the schedule,
		// unless the day has no zone text at all.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			tapToExpand += "\n\ntap for schedule";
		}
				
		ArrayList thisDay = (ArrayList)zoneDays.get(offset);
		boolean allBlocksEmpty = true;
		// Stops at the first zone with non-empty text. A missing or null zone entry throws inside
		// the try and counts as empty.
		for (int i = 0; i < thisDay.size() & allBlocksEmpty; i++) {
			String b = "Z" + (i+1);
			try {
				String t = theCalendar.blocks.get(b);
				if (t.length() > 0) {
					allBlocksEmpty = false;
				}
			} catch (Exception e) {
				
			}
		}

		if (allBlocksEmpty)  {
			tapToExpand = "";
		}			
			
		String newLine = "";
		// In portrait the first event starts after a newline. Every later event gets a leading
		// newline and each ends with one, so titles are separated by an empty line; titles A and B
		// give "\n◆ A\n\n◆ B\n".
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			newLine = "\n";
		}

		// Title length limit is 24 characters in the 7-day view and 32 in the 5-day view. Below,
		// the 5-day limit rises to 40 when only two titles fit and 48 when only one does.
		int trunc = 24;
		if (daysToShow == 5) {
			trunc = 32;
		}
		
		try {
			// Clamped so a day with fewer events shows them all. If allEvents is null the
			// exception is caught and the event text stays empty.
			if (eventCount > theCalendar.allEvents.size()) {
				eventCount = theCalendar.allEvents.size();
			}
			// With three titles, spaces become non-breaking so a title is not split at its spaces.
			// With one or two titles, normal spaces allow wrapping.
			String wordSpace = "\u00A0";
			if (eventCount == 2) {
				wordSpace = " ";
				if (daysToShow == 5) {
					trunc = 40;	
				}					
			} else if (eventCount == 1)	 {
				wordSpace = " ";
				if (daysToShow == 5) {
					trunc = 48;
				}					
			}
			for (int i = 0; i < eventCount; i++) {
				eventString += newLine + "\u25C6\u00A0" + HGACoreUtils.ellipsize(theCalendar.allEvents.get(i).title, trunc).replace(" ", wordSpace) + "\n";
				newLine = "\n";
			}
			// Reports the events left out. For example, five events with three shown append "+2 "
			// and the plural string; exactly one left over appends the single-other string.
			if (eventCount < theCalendar.allEvents.size()) {
				
				if (theCalendar.allEvents.size() - eventCount > 1) {
					eventString += "\n+" + String.valueOf(theCalendar.allEvents.size() - eventCount) + " " + getString(R.string.str_plusother);
				} else if (theCalendar.allEvents.size() - eventCount == 1) {
					eventString += "\n+" + getString(R.string.str_plus1other);
				}
				
			}
			// The tap hint goes after the events, so the color span below can start at
			// eventString.length().
			s = new SpannableString(eventString + tapToExpand);			
			
		} catch (Exception e ) {
		}
		// Shrinks all event text to 80 percent. The next span colors only the tap hint, since the
		// titles take the color set on the view. If building failed above, that second setSpan can
		// throw, and the exception is ignored.
		s.setSpan(new RelativeSizeSpan(0.80f), 0, s.length(),
        		Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		try {
			ForegroundColorSpan fcs = new ForegroundColorSpan((AppSettings.sharedSettings().isDarkModeOn() ? getResources().getColor(R.color.norrivan_color) : textColor));
			s.setSpan(fcs, eventString.length(), s.length(), 0);
		} catch(Exception e) {
			
		}

		currentEvent.setText(s);
		currentEvent.setTextColor(myColor);
		currentEvent.setTextSize(TypedValue.COMPLEX_UNIT_PX, 15 * scale);
		ViewGroup.LayoutParams params = currentEvent.getLayoutParams();
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		currentEvent.setLayoutParams(params);
		
		int hltxt = textColor; 
		int currentDayHighlight = 0;
		// Today is found by comparing yyyy-MM-dd strings, so the time of day does not matter.
		// Today's label gets white text, a lighter gray type line and the app color background;
		// other days get background 0, which is fully transparent.
		Calendar cdate = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String cDate = sdf.format(cdate.getTime());
		String newDate = sdf.format(theDate.getTime());
		try {
			if (cDate.equals(newDate)) {
				hltxt = Color.WHITE;				
				grayColor = Color.parseColor("#aaaaaa");
				currentDayHighlight = getResources().getColor(R.color.myschoolday_color);
			}
		} catch (Exception e) {
			
		}
		// The day of month comes from the shared calendar after the date() call. The label is the
		// day name, a dash and that number, followed by the day type in parentheses on a second,
		// smaller gray line.
		dName += "-" + String.valueOf(theCalendar.currentDate.get(Calendar.DAY_OF_MONTH));
		SpannableString ss = new SpannableString(dName);
        ss.setSpan(new RelativeSizeSpan(1.0f), 0, ss.length(), 	Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(hltxt), 0, ss.length(), 0);

		SpannableString ds = new SpannableString("\n(" + theCalendar.typeString + ")");
        ds.setSpan(new RelativeSizeSpan(0.80f), 0, ds.length(), 	Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ds.setSpan(new ForegroundColorSpan(grayColor), 0, ds.length(), 0);

		currentDay.setText(TextUtils.concat(ss, ds));
		currentDay.setTextColor(hltxt);


		currentDay.setBackgroundColor(currentDayHighlight);			
		

		// Landscape uses INVISIBLE, so the labels keep their space. Portrait fills label i from
		// zone key "Z" + (i + 1).
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			for (int i = 0; i < thisDay.size(); i++) {
				TextView blockNameText = (TextView)thisDay.get(i);				
				blockNameText.setVisibility(View.INVISIBLE);
			}
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			for (int i = 0; i < thisDay.size(); i++) {
				TextView blockNameText = (TextView)thisDay.get(i);
				blockNameText.setVisibility(View.VISIBLE);
				int j = i + 1;
				String z = "Z" + j;
				blockNameText.setText(theCalendar.blocks.get(z));
				// The color is unboxed from the zone map, so each Z1..Zn key the day shows needs a
				// color entry, or this throws.
				int zoneColor = (int)theCalendar.colors.get(z);
				((TextView)thisDay.get(i)).setBackgroundColor(zoneColor);
				((TextView)thisDay.get(i)).setTextColor(textColor);
				((TextView)thisDay.get(i)).setTextSize(TypedValue.COMPLEX_UNIT_PX, 12 * scale);
			}
		}
	}
	
	/**
	 * Tests whether screen coordinates fall inside the view's on-screen bounds, edges included.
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
	
	/**
	 * Jumps to the week of the current moment; parent is not used.
	 */
	public void showToday(View parent) {
		currentDate = Calendar.getInstance();
		showWeek();
	}
	
	/**
	 * Finds the day for the tapped view and makes it both the current and the action day. It shows
	 * that day's detail and zone schedule in an HTML dialog, then redraws the week.
	 */
	public void showWeekdayInfo(View parent) {

		boolean pdDialog = true;
		// The day is the Monday of currentDate's week plus the column's offset, with Sunday one
		// day before that Monday. The four chains test each day's container, label, event text and
		// blocks layout; at most one matches a given view, and any other view yields the Monday.
		Calendar tappedDay = (Calendar)adjustToMonday(currentDate).clone();
		Log.d("monday adjusted: ", tappedDay.toString());
		if (parent == mView.findViewById(R.id.weekMonday)) {
		} else if (parent == mView.findViewById(R.id.weekTuesday)) {
			tappedDay.add(Calendar.DATE, 1);
		} else if (parent == mView.findViewById(R.id.weekWednesday)) {
			tappedDay.add(Calendar.DATE, 2);
		} else if (parent == mView.findViewById(R.id.weekThursday)) {
			tappedDay.add(Calendar.DATE, 3);
		} else if (parent == mView.findViewById(R.id.weekFriday)) {
			tappedDay.add(Calendar.DATE, 4);
		} else if (parent == mView.findViewById(R.id.weekSaturday)) {
			tappedDay.add(Calendar.DATE, 5);		
		} else if (parent == mView.findViewById(R.id.weekSunday)) {
			tappedDay.add(Calendar.DATE, -1);
		}

		if (parent == mView.findViewById(R.id.Monday)) {
		} else if (parent == mView.findViewById(R.id.Tuesday)) {
			tappedDay.add(Calendar.DATE, 1);
		} else if (parent == mView.findViewById(R.id.Wednesday)) {
			tappedDay.add(Calendar.DATE, 2);
		} else if (parent == mView.findViewById(R.id.Thursday)) {
			tappedDay.add(Calendar.DATE, 3);
		} else if (parent == mView.findViewById(R.id.Friday)) {
			tappedDay.add(Calendar.DATE, 4);
		} else if (parent == mView.findViewById(R.id.Saturday)) {
			tappedDay.add(Calendar.DATE, 5);		
		} else if (parent == mView.findViewById(R.id.Sunday)) {
			tappedDay.add(Calendar.DATE, -1);
		}

		if (parent == mView.findViewById(R.id.MondayEv)) {
		} else if (parent == mView.findViewById(R.id.TuesdayEv)) {
			tappedDay.add(Calendar.DATE, 1);
		} else if (parent == mView.findViewById(R.id.WednesdayEv)) {
			tappedDay.add(Calendar.DATE, 2);
		} else if (parent == mView.findViewById(R.id.ThursdayEv)) {
			tappedDay.add(Calendar.DATE, 3);
		} else if (parent == mView.findViewById(R.id.FridayEv)) {
			tappedDay.add(Calendar.DATE, 4);
		} else if (parent == mView.findViewById(R.id.SaturdayEv)) {
			tappedDay.add(Calendar.DATE, 5);		
		} else if (parent == mView.findViewById(R.id.SundayEv)) {
			tappedDay.add(Calendar.DATE, -1);
		}

		if (parent == mView.findViewById(R.id.weekMondayBlocks)) {
		} else if (parent == mView.findViewById(R.id.weekTuesdayBlocks)) {
			tappedDay.add(Calendar.DATE, 1);
		} else if (parent == mView.findViewById(R.id.weekWednesdayBlocks)) {
			tappedDay.add(Calendar.DATE, 2);
		} else if (parent == mView.findViewById(R.id.weekThursdayBlocks)) {
			tappedDay.add(Calendar.DATE, 3);
		} else if (parent == mView.findViewById(R.id.weekFridayBlocks)) {
			tappedDay.add(Calendar.DATE, 4);
		} else if (parent == mView.findViewById(R.id.weekSaturdayBlocks)) {
			tappedDay.add(Calendar.DATE, 5);		
		} else if (parent == mView.findViewById(R.id.weekSundayBlocks)) {
			tappedDay.add(Calendar.DATE, -1);
		}


		Log.d("final: ", tappedDay.toString());

		
		// actionDate and currentDate now refer to the same Calendar object, so the in-place add on
		// currentDate in nextDay and prevDay also moves actionDate.
		actionDate = tappedDay;
		theCalendar.date(tappedDay);
		currentDate = tappedDay;
		if (MySchoolDay.calendarModule != null) {
			MySchoolDay.calendarModule.updateHeader(currentDate);
		}
		String dayType = theCalendar.typeString;
		if (theCalendar.dayType.equals("X") || theCalendar.dayType.equals("NIS") || theCalendar.dayType.equals("PD") || theCalendar.dayType.equals("EX")
				|| theCalendar.dayType.equals("DA") || theCalendar.dayType.equals("RC"))    {
			pdDialog = true;
		} 
		
		AlertDialog.Builder builder;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		} else {
			builder = new AlertDialog.Builder(getActivity());
		}		

		// The detail HTML is followed by one block per zone, Z1 to zonesMax, with the zone's text
		// on its color at half opacity. For example, color 0xFF3366CC becomes
		// rgba(51,102,204,0.5).
		String disp = theCalendar.dayDetailHTML() + "<br /><br />";


		long y = 0;
		// y is incremented before use, so the keys run from Z1 through Zn rather than starting at
		// Z0.
		while (y < theCalendar.zonesMax) {
			y++;
			String basestr = "Z" + y;
			int tcolor = theCalendar.colors.get(basestr);
			disp += "<div style='display: block; width: 100%%; color: #000; background-color: rgba(" + Color.red(tcolor) + "," + Color.green(tcolor) + "," + Color.blue(tcolor) + ",0.5);  padding-right: 20px; padding-left: 20px; border-bottom: 1px dotted #000;'>&nbsp;" + theCalendar.blocks.get(basestr) + "</div>";	

		}

		if (MySchoolDay.calendarModule != null) {
			// The dialog opens only when the calendar module exists. showWeek then redraws around
			// the new currentDate.
			MySchoolDay.app.showHtmlDialog(theCalendar.dateString, disp);
		}			
		showWeek();

	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}


	/**
	 * Moves a week forward by changing currentDate in place, points the calendar at it and
	 * redraws. parent is unused, and the fling passes null; prevDay mirrors this.
	 */
	public void nextDay(View parent) {
		currentDate.add(Calendar.DATE, 7);
		theCalendar.date(currentDate);
		showWeek();
	}
	public void prevDay(View parent) {
		currentDate.add(Calendar.DATE, -7);
		theCalendar.date(currentDate);
		showWeek();
	}
	@Override
	public void onItemSelected(AdapterView<?> adapter, View v, int pos,
			long id) {
		// Position 0 means no color. Any other position takes HGACoreUtils.colorArray at the same
		// index, keeps the low 24 bits and formats them as "#RRGGBB"; for example, 0xFF3366CC
		// gives "#3366CC".
		if (pos > 0) {
			localEventColor = String.format("#%06X", (0xFFFFFF & HGACoreUtils.colorArray[pos]));
		} else {
			localEventColor = "";
		}

	}
	
	/**
	 * Opens a dialog for adding a local event to the day last opened with showWeekdayInfo.
	 * actionDate must be set first, since it is used unchecked.
	 */
	public void addLocalEvent() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Points the calendar at actionDate before its localEvents list is shown in the dialog.
		theCalendar.date(actionDate);
		
		final View mainType;
		mainType = LayoutInflater.from(getActivity()).inflate(R.layout.localeventadder, null);
		String displayDate = sdf.format(actionDate.getTime());

		// get and set the color spinner
		final Spinner colorSpinner = (Spinner)mainType.findViewById(R.id.eventColor);
		final EditText localEventText = (EditText)mainType.findViewById(R.id.localEvent);
		final TimePicker resEventTime = (TimePicker) mainType.findViewById(R.id.timePickerLE);

		ArrayList<String> arr = new ArrayList<String>();
		String[] colorNames = MySchoolDay.appContext.getResources().getStringArray(R.array.colorNames);
		ArrayList<String> colorList = new ArrayList<String>();
		colorList.addAll(Arrays.asList(colorNames));
        ColorSpinnerAdapter colorAdapter = new ColorSpinnerAdapter( getActivity(), R.layout.color_spinner_rows, colorList, MySchoolDay.appContext.getResources() );
        colorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        colorSpinner.setAdapter(colorAdapter);
        colorSpinner.setSelection(0);
        // This fragment receives the spinner's choices through onItemSelected, which writes
        // localEventColor.
        colorSpinner.setOnItemSelectedListener(this);
		final ListView localEventList = (ListView)mainType.findViewById(R.id.event_list);
		
		localEventList.setAdapter(new LocalEventAdapter(getActivity(), theCalendar.localEvents, theCalendar));		

		AlertDialog describeLocalEvent;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			describeLocalEvent = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK).create();
		} else {
			describeLocalEvent = new AlertDialog.Builder(getActivity()).create();
		}			
		
	    describeLocalEvent.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.str_done), new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int id) {
	        	// nothing
	        }
	    });
	    
	    // Saving appends a SchoolEvent with the typed text, the last chosen color and the picked
	    // time as zero-padded "HH:mm" (9:05 becomes "09:05"). It then persists the local events
	    // and redraws.
	    describeLocalEvent.setButton(DialogInterface.BUTTON_POSITIVE,  getString(R.string.str_saveevent), new DialogInterface.OnClickListener() {
	    	public void onClick(DialogInterface dialog, int id) {
				PreferenceManager.getDefaultSharedPreferences(getActivity());
				// getHour and getMinute exist from API 23; older versions use getCurrentHour and
				// getCurrentMinute.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					theCalendar.localEvents.add(new SchoolEvent(localEventText.getText().toString(), "", localEventColor,"", String.format("%02d:%02d", resEventTime.getHour(), resEventTime.getMinute())));
				} else {
					theCalendar.localEvents.add(new SchoolEvent(localEventText.getText().toString(), "", localEventColor,"", String.format("%02d:%02d", resEventTime.getCurrentHour(), resEventTime.getCurrentMinute())));
				}
				theCalendar.saveLocalEvents();
				showWeek();
	        }
	    });

	    describeLocalEvent.setView(mainType);
	    describeLocalEvent.show();						


		
	}
}
