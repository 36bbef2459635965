/*
 * Backs a ListView of student profiles: each row shows the student's name and school in dark- or
 * light-mode colours, an edit button that opens a rename dialog, and a delete view that a leftward
 * drag reveals. getView binds a row and attaches a ProfileSwipeDetector, whose touch handling
 * switches the app to the tapped student, slides the row, or calls remove. remove asks for
 * confirmation, then resets the profile, clears its course and grid entries from the default
 * SharedPreferences, drops it from the list and switches to student 0. The list passed to the
 * constructor is held by reference, so removals change the caller's list too.
 */
package ca.norrivan.hgschoolapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class StudentSelectorListAdapter extends BaseAdapter implements ListAdapter {
	/**
	 * Rows are read from this list by index; getCount, getItem and the row handlers all use it,
	 * and remove deletes from it.
	 */
	private ArrayList<StudentProfile> list = new ArrayList<StudentProfile>();
	private Context context;
    /**
     * Stays null until setListView is called, and while null the swipe detector never asks a
     * parent list to stop intercepting touches.
     */
    private ListView listView;
    /**
     * Context for the edit dialog; the delete dialog is built on MySchoolDay.app instead.
     */
    private Activity mActivity;
	
	public StudentSelectorListAdapter(ArrayList<StudentProfile> list, Context context, Activity act) {
		this.list =list;
		this.context = context;
		this.mActivity=act;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int pos) {
		return list.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}

    /**
     * Lets a horizontal drag stop the parent ListView from taking the gesture over as a scroll.
     */
    public void setListView(ListView view){
        this.listView = view;
    }
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A recycled row is reused as is; only a null convertView inflates profilelistitem.
		View view = convertView;
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.profilelistitem, null);
		}
        int textcolor = AppSettings.sharedSettings().isDarkModeOn()? MySchoolDay.DARKMODE_FOREGROUND: MySchoolDay.LIGHTMODE_FOREGROUND;
		TextView listItemText = (TextView)view.findViewById(R.id.list_student_name);
		listItemText.setText(list.get(position).name);
        listItemText.setTextColor(textcolor);
        // Finds the main and delete layouts used by the swipe; getProfileObjectHolder decides from
        // the view's tag whether a new holder is built.
        final ProfileObjectHolder profileObjectHolder = getProfileObjectHolder(view);
        profileObjectHolder.mainView.setBackgroundColor(Color.parseColor(AppSettings.sharedSettings().isDarkModeOn()? "#000000" :"#ffffff"));
        TextView schoolTextView=(TextView)view.findViewById(R.id.list_student_school);
        schoolTextView.setText(list.get(position).schoolName);
        schoolTextView.setTextColor(Color.parseColor(AppSettings.sharedSettings().isDarkModeOn()? "#aaaaaa" :"#333333"));
		// The row's tag becomes its position as a string, replacing the holder tag set just above,
		// so the next bind of this view builds a fresh holder.
		view.setTag(String.valueOf(position));
        ImageButton editBtn = (ImageButton)view.findViewById(R.id.list_student_edit_btn);
        // The click handler reads the index back from this tag instead of capturing position, so
        // it follows whichever row last bound the button.
        editBtn.setTag(String.valueOf(position));
        editBtn.setImageDrawable(AppSettings.sharedSettings().isDarkModeOn()
                ? MySchoolDay.app.getResources().getDrawable(R.drawable.profileinfobutton_white)
                : MySchoolDay.app.getResources().getDrawable(R.drawable.profileinfobutton));
        editBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                final int studentindex = Integer.valueOf(view.getTag().toString());
                final StudentProfile sp = list.get(studentindex);
        		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, android.R.style.Theme_Holo);
                builder.setTitle(R.string.str_editstudent);
                builder.setMessage(R.string.str_studentname);

                final EditText input = new EditText(context);
                input.setText(sp.name);
                input.setTextColor(Color.WHITE);
                builder.setView(input);
                // Puts the cursor after the existing name.
                input.setSelection(input.getText().length());
                
                builder.setPositiveButton(R.string.str_savename, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Only the name changes; notifyDataSetChanged redraws the rows from the
                        // same profile object that was just edited.
                        sp.name = input.getText().toString();
                        sp.save();
                        StudentSelectorListAdapter.this.notifyDataSetChanged();
                    }
                });

                builder.setNeutralButton(R.string.str_changeschool, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The typed name is saved before the school list opens for this profile's
                        // spindex, so a rename is kept when the user goes on to pick a school.
                        sp.name = input.getText().toString();
                        sp.save();
                        MySchoolDay.app.showSchoolList(sp.spindex, true);
                        StudentSelectorListAdapter.this.notifyDataSetChanged();
                    }
                });

                builder.setNegativeButton(R.string.str_Cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Canceled.
                    }
                });

                builder.show();
                
				
			}
        	
        });
        // The delete button lives in the layout revealed by a leftward drag; tapping it opens the
        // same confirmation as a long swipe.
        TextView deleteprofileview = (TextView)profileObjectHolder.deleteView.findViewById(R.id.profile_deleteviewbutton);
        deleteprofileview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				remove(position);
			}
		});
        // A recycled row may still carry the margins of an earlier drag, so both are reset to show
        // the row unshifted.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)profileObjectHolder.mainView.getLayoutParams();
        layoutParams.rightMargin = 0;
        layoutParams.leftMargin=0;
        profileObjectHolder.mainView.setLayoutParams(layoutParams);
        // A new detector per bind ties touch handling to this row's holder and current position.
        view.setOnTouchListener(new ProfileSwipeDetector(profileObjectHolder, position));
		return view;
	}
	/**
	 * Shows a yes/no dialog for the profile at this list position; only Yes changes data. For a
	 * profile with spindex 2, Yes marks it inactive, resets its schedule to DEFAULT, renames it
	 * Student3 and saves it before clearing its stored entries.
	 */
	private void remove(int position){
		final int pos=position;
		AlertDialog.Builder builder= new AlertDialog.Builder(MySchoolDay.app);
		builder.setTitle(context.getString(R.string.str_deleteprofile));
		builder.setMessage(this.list.get(position).name);
		
		builder.setPositiveButton(context.getString(R.string.str_yes), new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				StudentProfile p=StudentSelectorListAdapter.this.list.get(pos);
				p.active=false;
				p.schedule=HGSScheduleSetting.DEFAULT;
				// The default name is one-based: spindex 0 gives Student1.
				p.name = String.format("Student%d", p.spindex+1);
				p.save();

                //Remove all course data

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(StudentSelectorListAdapter.this.context);
                // Student 0 uses unsuffixed keys; any other student's keys end in _STUDENT plus
                // its spindex, for example _STUDENT2.
                String studentSuffix="";
                if(p.spindex>0) studentSuffix = String.format("_STUDENT%d", p.spindex);

                for (int weekScheduleNumber = 0; weekScheduleNumber<4; weekScheduleNumber++) {
                    int weekNumberSuffix = 0;
                    // Week blocks are offset by 0, 200, 300 and 400, so the four weeks cover slots
                    // 1-50, 201-250, 301-350 and 401-450.
                    if (weekScheduleNumber > 0) weekNumberSuffix = weekScheduleNumber * 100 + 100;

                    for (int i = 1; i <= 50; i++) {
                        // For spindex 2 in the first week this gives CLASS1_STUDENT2 through
                        // CLASS50_STUDENT2, each paired with a key ending in color.
                        String courseKey = "CLASS" + (i + weekNumberSuffix) + studentSuffix;
                        // Each removal is committed on its own, one synchronous write per call.
                        prefs.edit().remove(courseKey).commit();
                        prefs.edit().remove(courseKey + "color").commit();
                    }
                }

                //Clear AM/LUNCH/PM from Course Grid
                prefs.edit().putString("AM-Monday" + studentSuffix, "").commit();
                prefs.edit().putString("AM-Tuesday" + studentSuffix, "").commit();
                prefs.edit().putString("AM-Wednesday" + studentSuffix, "").commit();
                prefs.edit().putString("AM-Thursday" + studentSuffix, "").commit();
                prefs.edit().putString("AM-Friday" + studentSuffix, "").commit();

                // Schools with timetableXCDays add day names from timetableXCDayList; those AM
                // keys are removed outright, while the five weekday keys above are kept as empty
                // strings. A null or empty schoolKey, or a key missing from schoolProfiles, skips
                // this step.
                if(p.schoolKey!=null && !p.schoolKey.isEmpty()) {
                    PCoreSchoolProfile profile = MySchoolDay.app.schoolProfiles.get(p.schoolKey);
                    if(profile!=null && profile.timetableXCDays){
                        for (String day: profile.timetableXCDayList) {
                            prefs.edit().remove("AM-" + day  + studentSuffix).commit();
                        }
                    }
                }

                prefs.edit().putString("LUNCH-Monday" + studentSuffix, "").commit();
                prefs.edit().putString("LUNCH-Tuesday" + studentSuffix, "").commit();
                prefs.edit().putString("LUNCH-Wednesday" + studentSuffix, "").commit();
                prefs.edit().putString("LUNCH-Thursday" + studentSuffix, "").commit();
                prefs.edit().putString("LUNCH-Friday" + studentSuffix, "").commit();

                if(p.schoolKey!=null && !p.schoolKey.isEmpty()) {
                    PCoreSchoolProfile profile = MySchoolDay.app.schoolProfiles.get(p.schoolKey);
                    if(profile!=null && profile.timetableXCDays){
                        for (String day: profile.timetableXCDayList) {
                            prefs.edit().remove("LUNCH-" + day + studentSuffix).commit();
                        }
                    }
                }

                prefs.edit().putString("PM-Monday" + studentSuffix, "").commit();
                prefs.edit().putString("PM-Tuesday" + studentSuffix, "").commit();
                prefs.edit().putString("PM-Wednesday" + studentSuffix, "").commit();
                prefs.edit().putString("PM-Thursday" + studentSuffix, "").commit();
                prefs.edit().putString("PM-Friday" + studentSuffix, "").commit();

                if(p.schoolKey!=null && !p.schoolKey.isEmpty()) {
                    PCoreSchoolProfile profile = MySchoolDay.app.schoolProfiles.get(p.schoolKey);
                    if(profile!=null && profile.timetableXCDays){
                        for (String day: profile.timetableXCDayList) {
                            prefs.edit().remove("PM-" + day  + studentSuffix).commit();
                        }
                    }
                }

                // The profile leaves the list only after its stored data is cleared.
                list.remove(position);
				notifyDataSetChanged();
				// Always switches to spindex 0, whichever student was current before, reloading
				// the timetable and calendar for it.
				switchto(0);
                MySchoolDay.app.removeInactiveSchools();
			}
		});
		builder.setNegativeButton(context.getString(R.string.str_no), new DialogInterface.OnClickListener() {		
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Redrawing rebinds every row, which resets the margins and brings the dragged row
				// back into place.
				StudentSelectorListAdapter.this.notifyDataSetChanged();
			}
		});
		builder.show();
		// Rows are rebound as soon as the dialog is shown, so a swiped row snaps back while the
		// prompt is open.
		notifyDataSetChanged();
	}
    // switch to selected student from profile
    private void switchto(int studentindex){
        final StudentProfile sp = new StudentProfile(studentindex);
        PreferenceManager.getDefaultSharedPreferences(MySchoolDay.appContext).edit().putInt("CurrentStudent", studentindex).commit();
        MySchoolDay.app.currentStudent = studentindex;
        MySchoolDay.app.currentStudentProfile=sp;
        if(!sp.schoolKey.equals(MySchoolDay.app.currentSchoolProfile.schoolKey) && !sp.schoolKey.isEmpty()){
            MySchoolDay.app.switchActiveSchool(sp.schoolKey);
        }
        PCoreFlexCalendar.sharedCalendar().loadTimetable();
        MySchoolDay.calendarModule.updateHeader(PCoreFlexCalendar.sharedCalendar().currentDate);
        MySchoolDay.calendarModule.selectedCalendarFragment.refresh();
    }
	/**
	 * Returns the holder stored as the view's tag, or, when the tag is null or any other type such
	 * as the position string getView sets, builds one from profile_mainview and profile_deleteview
	 * and stores it as the tag.
	 */
	private ProfileObjectHolder getProfileObjectHolder(View workingView){
		Object tag = workingView.getTag();
		ProfileObjectHolder profileObjectHolder = null;
		
		if((null == tag) || !(tag instanceof ProfileObjectHolder)){			
			profileObjectHolder = new ProfileObjectHolder();					
			profileObjectHolder.mainView = (RelativeLayout)workingView.findViewById(R.id.profile_mainview);
			profileObjectHolder.deleteView = (RelativeLayout)workingView.findViewById(R.id.profile_deleteview);
			workingView.setTag(profileObjectHolder);			
		}else{
			profileObjectHolder = (ProfileObjectHolder)tag; 
		}
		return profileObjectHolder;
	}	

	/**
	 * Keeps a row's sliding layouts together so the swipe code can move mainView and show or hide
	 * deleteView.
	 */
	public static class ProfileObjectHolder{
		public RelativeLayout mainView;
		public RelativeLayout deleteView;
		public RelativeLayout shareView;
	}
	private static final int SELECT_SCHOOL_FOR_STUDENT = 12332142;


	/**
	 * Per-row touch handler. deltaX is downX minus the current x, so a leftward drag is positive;
	 * the row follows the finger by shifting mainView left, which uncovers deleteView.
	 */
	public class ProfileSwipeDetector implements View.OnTouchListener, View.OnClickListener {
		/**
		 * Both thresholds are compared with MotionEvent x values, which are in pixels.
		 */
		private static final int MIN_DISTANCE = 300;
		private static final int MIN_LOCK_DISTANCE = 30;
		private float downX, upX;
		private ProfileObjectHolder holder;
		private int position;
		/**
		 * Records that the parent ListView was already told to stop intercepting in this gesture,
		 * so the request is sent once and cleared on UP.
		 */
		private boolean motionInterceptDisallowed = false;
		public ProfileSwipeDetector(ProfileObjectHolder h, int pos){
			super();
			this.holder = h;
			this.position = pos;
		}
		@Override
		public void onClick(View v) {
			StudentSelectorListAdapter.this.notifyDataSetChanged();
		}
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {		        
		        // Returning true makes this row receive the rest of the gesture.
		        case MotionEvent.ACTION_DOWN: {	
		        	downX = event.getX();	
		            return true;
		        }
		        case MotionEvent.ACTION_MOVE:{
		        	// The row at position 0 never slides or shows its delete view while being
		        	// dragged, and UP never asks to delete it.
		        	if(this.position > 0) {
						upX = event.getX();
						float deltaX = downX - upX;
						// Need to cancel a parent listview getting this event
						if (deltaX > MIN_LOCK_DISTANCE && listView != null && !motionInterceptDisallowed) {
							listView.requestDisallowInterceptTouchEvent(true);
							motionInterceptDisallowed = true;
						}
						// A rightward drag hides deleteView and leaves the row in place; a
						// leftward one shows deleteView and slides the row.
						if (deltaX < 0) {
							holder.deleteView.setVisibility(View.GONE);
						} else {
							holder.deleteView.setVisibility(View.VISIBLE);
						}
						if (deltaX > 0) {
							// For a 120 px leftward drag, deltaX is 120 and swipe(-120) sets
							// leftMargin to -120 and rightMargin to 120.
							swipe((int) -deltaX);
						}
					}
		            return true;
		        }
		        case MotionEvent.ACTION_CANCEL:{
		        	// Restores deleteView's visibility; the row's margins stay as the last move
		        	// left them.
		        	holder.deleteView.setVisibility(View.VISIBLE);
		        	return false;
		        }
		        case MotionEvent.ACTION_UP: {
					upX = event.getX();
					float deltaX = downX - upX;
					// The checks run in order. More than 300 px left opens the delete prompt (the
					// first row snaps back instead). More than 300 px right only rebinds the rows.
					// Anything else under 30 px, including smaller rightward drags, counts as a tap.
					// A leftward drag from 30 to 300 px snaps the row back.
					if (deltaX > MIN_DISTANCE && this.position > 0) {
		        		swipeRemove();
		        	} else if (deltaX < 0 && Math.abs(deltaX)>MIN_DISTANCE ) {
						StudentSelectorListAdapter.this.notifyDataSetChanged();
					} else if (deltaX < MIN_LOCK_DISTANCE){
						// Switches by the profile's spindex, not by its list position.
						int spindex = list.get(position).spindex;
						switchto(spindex);
						notifyDataSetChanged();
						// Closes the switcher dialog through the instance SwitchStudent registers
						// on the app, when that dialog exists.
						if (MySchoolDay.app.studentSwitcher.dialog != null) {
							MySchoolDay.app.studentSwitcher.dialog.dismiss();
						}

					}else {
		        		swipe(0); // put back to normal
		        	}
					// Every release hands touch interception back to the parent ListView,
					// whichever branch ran.
					if(listView != null){
						listView.requestDisallowInterceptTouchEvent(false);
						motionInterceptDisallowed = false;
					}
					holder.deleteView.setVisibility(View.VISIBLE);
		            return true; 
		        }
		     }
			return true;
		}
		
		/**
		 * Moves mainView by distance pixels: a negative value shifts it left, and zero puts it
		 * back.
		 */
		private void swipe(int distance){		
			View animationView = holder.mainView;
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)animationView.getLayoutParams();
			layoutParams.rightMargin = -distance;
			layoutParams.leftMargin = distance;
			animationView.setLayoutParams(layoutParams);
			
		}
		
		private void swipeRemove(){		
			remove(position);
		}
		
	}
}
