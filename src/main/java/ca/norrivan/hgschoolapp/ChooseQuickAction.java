/*
 * Builds a dialog list of eleven quick actions: the current student's name, then ten labelled
 * actions. Each row gets an icon drawn at run time in the foreground colour for dark or light
 * mode. Names and icons go into two parallel lists whose positions must match, because
 * QuickActionAdapter uses each row's position to fetch both and to choose the action a tap
 * performs. The adapter holds a reference back to this dialog so it can dismiss it when a row is
 * tapped. Cancel only dismisses.
 */
package ca.norrivan.hgschoolapp;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;

public class ChooseQuickAction extends MSDDialogFragment {

	ArrayList<ListView> taskViews;
	ArrayList<StudentProfile> students;
	private ListView listView;
	LinearLayout container;
	SharedPreferences defaults;
	int titleColor, appColor, index;
	String className, key, key2;
	private StudentSelectorListAdapter adapter;

	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
		
	  	// Inflate the layout to use as dialog or embedded fragment
	  	View v = inflater.inflate(R.layout.choose_quickaction,viewGroup, false);
	  	// Read from the activity's default shared preferences.
	  	defaults = PreferenceManager.getDefaultSharedPreferences(getActivity());
		listView = (ListView) v.findViewById(R.id.actionList);
		
		// Density is rounded to a whole number, e.g. 1.5 becomes 2 and 2.625 becomes 3, so every
		// size below is a whole multiple.
		int displayDensity = Math.round(getResources().getDisplayMetrics().density);
		Bitmap b;
  	    // At density 3 each bitmap is 120 by 120 pixels, and the icon is drawn into a 120 by 135
  	    // rect. Any part drawn below the bitmap's bottom edge is clipped by the canvas.
  	    int bitmapWidth = 40*displayDensity;
	    int bitmapHeight = 40*displayDensity;
	    // the icons are drawn into a slightly taller area than the bitmap
	    int drawHeight = 45*displayDensity;
	    
	    b = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888); 
		Canvas canvas = new Canvas(b);			
			
		// This order must match the order in which icons are added below and the positions 0 to 10
		// that the adapter's click switch handles.
		String[] names = {
				MySchoolDay.app.currentStudentProfile.name,
				getString(R.string.str_search),
				getString(R.string.str_qb_news),
				getString(R.string.str_qb_notifications),
				getString(R.string.str_qb_upcoming),
				getString(R.string.str_qb_todos),
				getString(R.string.str_qb_photo),
				getString(R.string.str_qb_website),
				getString(R.string.str_SchoolHandbook),
				getString(R.string.str_qb_weather),
				getString(R.string.str_help)
		};
		
		// Copied into a resizable list for the adapter.
		ArrayList<String> namesList = new ArrayList<String>(Arrays.asList(names));
		
		ArrayList<Drawable> images = new ArrayList<Drawable>();
		
		// Chosen once and used for every icon, matching the text colour the adapter picks.
		int iconColor;
		if (AppSettings.sharedSettings().isDarkModeOn()) {
			iconColor = MySchoolDay.DARKMODE_FOREGROUND;
		} else {
			iconColor = MySchoolDay.LIGHTMODE_FOREGROUND;
		}		
		
	    // Each icon gets a new bitmap and canvas, because each drawable keeps its bitmap and
	    // drawing again on an earlier one would change an icon already added.
	    b = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);   
	    canvas = new Canvas(b);
	    HGSchoolStyleKit.drawFAStudents(canvas, 
	                               new RectF(0, 0, bitmapWidth, drawHeight), 
                                   HGSchoolStyleKit.ResizingBehavior.AspectFit,iconColor);	
		// Position 0 pairs with the student name.
		images.add(new BitmapDrawable(getResources(), b));		
	    
		// Search
	    b = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);   
	    canvas = new Canvas(b);
	    HGSchoolStyleKit.drawFASearch(canvas, 
	                               new RectF(0, 0, bitmapWidth, drawHeight), 
                                   HGSchoolStyleKit.ResizingBehavior.AspectFit,iconColor);	
		images.add(new BitmapDrawable(getResources(), b));		
		
		// News/subscriptions
	    b = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);   
	    canvas = new Canvas(b);
	    HGSchoolStyleKit.drawFANews(canvas, 
	                               new RectF(0, 0, bitmapWidth, drawHeight), 
                                   HGSchoolStyleKit.ResizingBehavior.AspectFit,iconColor);	
		images.add(new BitmapDrawable(getResources(), b));	
		
		// Notifications
	    b = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);   
	    canvas = new Canvas(b);
	    HGSchoolStyleKit.drawFANotifications(canvas, 
	                               new RectF(0, 0, bitmapWidth, drawHeight), 
                                   HGSchoolStyleKit.ResizingBehavior.AspectFit,iconColor);	
		images.add(new BitmapDrawable(getResources(), b));	
		
		// Upcoming Events
	    b = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);   
	    canvas = new Canvas(b);
	    HGSchoolStyleKit.drawFACalendar(canvas, 
	                               new RectF(0, 0, bitmapWidth, drawHeight), 
                                   HGSchoolStyleKit.ResizingBehavior.AspectFit,iconColor);	
		images.add(new BitmapDrawable(getResources(), b));			
		
		// Todos/Tasks
	    b = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);   
	    canvas = new Canvas(b);
	    HGSchoolStyleKit.drawFATodo(canvas, 
	                               new RectF(0, 0, bitmapWidth, drawHeight), 
                                   HGSchoolStyleKit.ResizingBehavior.AspectFit,iconColor);	
		images.add(new BitmapDrawable(getResources(), b));
		
		// Photo journal
	    b = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);   
	    canvas = new Canvas(b);
	    HGSchoolStyleKit.drawFAPhoto(canvas, 
	                               new RectF(0, 0, bitmapWidth, drawHeight), 
                                   HGSchoolStyleKit.ResizingBehavior.AspectFit,iconColor);	
		images.add(new BitmapDrawable(getResources(), b));		
		
		// Website
	    b = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);   
	    canvas = new Canvas(b);
	    HGSchoolStyleKit.drawFAWebsite(canvas, 
	                               new RectF(0, 0, bitmapWidth, drawHeight), 
                                   HGSchoolStyleKit.ResizingBehavior.AspectFit,iconColor);	
		images.add(new BitmapDrawable(getResources(), b));		

		// School Handbook
	    b = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);   
	    canvas = new Canvas(b);
	    HGSchoolStyleKit.drawFAHandbook(canvas, 
	                               new RectF(0, 0, bitmapWidth, drawHeight), 
                                   HGSchoolStyleKit.ResizingBehavior.AspectFit,iconColor);	
		images.add(new BitmapDrawable(getResources(), b));	

		// Weather
	    b = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);   
	    canvas = new Canvas(b);
	    HGSchoolStyleKit.drawFAWeather(canvas, 
	                               new RectF(0, 0, bitmapWidth, drawHeight), 
                                   HGSchoolStyleKit.ResizingBehavior.AspectFit,iconColor);	
		images.add(new BitmapDrawable(getResources(), b));		
		
		// Help
	    b = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);   
	    canvas = new Canvas(b);
	    HGSchoolStyleKit.drawFAHelp(canvas, 
	                               new RectF(0, 0, bitmapWidth, drawHeight), 
                                   HGSchoolStyleKit.ResizingBehavior.AspectFit,iconColor);	
		images.add(new BitmapDrawable(getResources(), b));		
	    
	    ImageView quickButton = MySchoolDay.calendarModule.currentQuickButton;
	    
	    // create our adapter
		QuickActionAdapter adapter = new QuickActionAdapter(getActivity(), namesList, images);
		// Must be set before the list is shown, because each row's click handler dismisses through
		// this reference.
		adapter.dialog = this;

    	// set-up our list view
	    listView.setAdapter(adapter);

	    // The background uses the same mode check as the icons, so icons stay in contrast with it.
	    int bg_color = AppSettings.sharedSettings().isDarkModeOn() ? MySchoolDay.DARKMODE_BACKGROUND : MySchoolDay.LIGHTMODE_BACKGROUND; 
        v.setBackgroundColor(bg_color); 	    

        final Button buttonCancel = (Button) v.findViewById(R.id.cancel);

        // Cancel closes the dialog without performing an action.
        buttonCancel.setOnClickListener(new View.OnClickListener() {
    	    @Override
    	    public void onClick(View view) {
    	    	dismiss();
    	    }	    	
	    });        
	  	
		return v;
	}    	

    @Override
    public void refresh() {
    	View v = getView();
    } 
    
    /**
     * Dismisses the dialog, the same as the Cancel button.
     */
    public void close() {
    	dismiss();
    }
}
