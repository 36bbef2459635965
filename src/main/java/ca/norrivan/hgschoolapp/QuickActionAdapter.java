/*
 * Fills each quick-action row with an icon, a name and the foreground colour for the current mode.
 * Tapping a row maps its position to a calendar-module action. Positions are fixed: row 0 is the
 * current student and shows the school name as subtext, and row 10 is the last. The dialog field
 * must be set before any row is tapped.
 */
package ca.norrivan.hgschoolapp;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

class QuickActionAdapter extends ArrayAdapter<String>{
	
	/**
	 * Dismissed by each row's click handler before the action runs.
	 */
	public ChooseQuickAction dialog;
	/**
	 * Parallel to images: the same index gives a row's name and icon.
	 */
	private List<String> names;
	private List<Drawable> images;
	Context thisContext;
	
	/**
	 * The superclass gets names, so the row count is the names size; images needs at least that
	 * many entries.
	 */
	public QuickActionAdapter(Context context, List<String> names, List<Drawable> images) {
		super(context, android.R.layout.select_dialog_item, names);
		this.images = images;
		this.names = names;
		this.thisContext = context;

	}
	
	/**
	 * Array form of the constructor; the arrays are wrapped as fixed-size lists.
	 */
	public QuickActionAdapter(Context context, String[] names, Drawable[] images) {
		// create a layout for each row with the textview
		super(context, android.R.layout.select_dialog_item, names);
		// get the image and names (as lists for simplicity)
		this.images = Arrays.asList(images);
		this.names = Arrays.asList(names);
		this.thisContext = context;
	}
	

	
	@Override
	public View getView(final int choice, View view, ViewGroup parent){
		// A recycled row is reused and only a new row is inflated; it is inflated without a
		// parent.
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) thisContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.quickactionselector_entry, null);
		}
    	
    	// show the image next
    	ImageView icon = (ImageView) view.findViewById(R.id.list_quick_icon);
    	TextView item_name = (TextView) view.findViewById(R.id.list_quick_name);
    	int textColor = AppSettings.sharedSettings().isDarkModeOn() ? MySchoolDay.DARKMODE_FOREGROUND : MySchoolDay.LIGHTMODE_FOREGROUND;
    	
    	// Throws IndexOutOfBoundsException if images is shorter than names.
    	icon.setImageDrawable(images.get(choice));
    	item_name.setTextColor(textColor);
    	item_name.setText(names.get(choice));
    	
    	// Only row 0, the current student, gets a school name subtext; other rows hide it, since
    	// a reused row may have shown it.
    	if (choice == 0) {
    		// show the school name as a subtext here
    		TextView smalltext = (TextView) view.findViewById(R.id.list_quick_subtext);
    		smalltext.setVisibility(View.VISIBLE);
    		smalltext.setText("("+MySchoolDay.app.currentStudentProfile.schoolName+")");
    	} else {
    		view.findViewById(R.id.list_quick_subtext).setVisibility(View.GONE);
    	}
    	
    	// toggle our border on/off
    	int displayDensity = Math.round(MySchoolDay.app.getResources().getDisplayMetrics().density);
    	View border1 = view.findViewById(R.id.list_border);
    	ViewGroup.LayoutParams params = border1.getLayoutParams();
    	// Reset to visible because a recycled view may come from row 10, where the border was
    	// hidden.
    	border1.setVisibility(View.VISIBLE);
    	// Thicker borders after rows 1 and 9 split the list into groups; the last row, 10, has
    	// none.
    	if (choice == 1 || choice == 9) {
    		// At density 3 the border is 9 pixels high.
    		params.height = 3*displayDensity;
    		border1.setLayoutParams(params);
    	} else if (choice == 10) {
    		border1.setVisibility(View.GONE);
    	} else {
        	// A single pixel at every density.
        	params.height = 1;
        	border1.setLayoutParams(params);    	    		
    	}

    	view.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			// Dismisses first, then performs the action for this row's position.
    			dialog.dismiss();
    			
    			switch(choice) {
	    			case 0: MySchoolDay.calendarModule.performAction(ModuleCalendar.QuickAction.CHANGE_STUDENT);
	    			break;
	    			case 1: MySchoolDay.calendarModule.performAction(ModuleCalendar.QuickAction.SEARCH);
	    			break;
	    			case 2: MySchoolDay.calendarModule.performAction(ModuleCalendar.QuickAction.NEWS);
	    			break;
	    			case 3: MySchoolDay.calendarModule.performAction(ModuleCalendar.QuickAction.NOTIFICATIONS);
	    			break;
	    			case 4: MySchoolDay.calendarModule.performAction(ModuleCalendar.QuickAction.UPCOMING_EVENTS);
	    			break;
	    			case 5: MySchoolDay.calendarModule.performAction(ModuleCalendar.QuickAction.TASKS);
	    			break;
	    			case 6: MySchoolDay.calendarModule.performAction(ModuleCalendar.QuickAction.PHOTO_NOTE);
	    			break;
	    			case 7: MySchoolDay.calendarModule.performAction(ModuleCalendar.QuickAction.WEBSITE);
	    			break;  
	    			case 8: MySchoolDay.calendarModule.performAction(ModuleCalendar.QuickAction.HANDBOOK);
	    			break;  	    			
	    			case 9: MySchoolDay.calendarModule.performAction(ModuleCalendar.QuickAction.WEATHER);
	    			break;  		    			
	    			// Covers row 10 and any later position, all mapping to help.
	    			default: MySchoolDay.calendarModule.performAction(ModuleCalendar.QuickAction.HELP);
	    			break;
    			}
    		}
    	});
	
		return view;
	}
}
