/*
 * Adapter that lists the calendar's local events by title and lets the user delete one by swiping
 * it left. getView binds each row and attaches a fresh LocalEventSwipeDetector, which moves the
 * row's main view with the finger by changing its margins. A left swipe longer than MIN_DISTANCE
 * removes the event from the calendar, saves the list and refreshes the day view, while shorter
 * gestures snap the row back. setListView must be called for the detector to stop the ListView
 * from taking over a horizontal drag.
 */
package ca.norrivan.hgschoolapp;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class LocalEventAdapter extends ArrayAdapter<String> {
    public int deleting = -1;
    private final Activity context;
    public ArrayList<SchoolEvent> itemlist;
    public PCoreFlexCalendar calendar;
    private ListView listView;
    private LayoutInflater inflater;

    static public class LocalEventHolder{
        public LinearLayout mainView;
        public RelativeLayout deleteView;
        public RelativeLayout shareView;
    }

    /**
     * The superclass gets no items, so getCount and getView work from itemlist instead.
     */
    public LocalEventAdapter(Activity context, ArrayList<SchoolEvent> itemlist, PCoreFlexCalendar calendar){
        super(context, R.layout.localevent_item);
        inflater = context.getLayoutInflater();
        this.context = context;
        this.itemlist = itemlist;
        this.calendar = calendar;
    }

    @Override
    public int getCount() {
        return itemlist.size();
    }

    public View getView(int position,View view,ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(R.layout.localevent_item,null,true);
        }

        LocalEventHolder holder = getLocalEventHolder(view);

        TextView txtTitle = (TextView) view.findViewById(R.id.tv);
        txtTitle.setText(itemlist.get(position).title);

        // A recycled row may still carry the margins of an earlier swipe, so they are reset to
        // zero on every bind.
        RelativeLayout.LayoutParams buttonLayoutParams = (RelativeLayout.LayoutParams) holder.mainView.getLayoutParams();
        buttonLayoutParams.rightMargin = 0;
        buttonLayoutParams.leftMargin = 0;
        holder.mainView.setLayoutParams(buttonLayoutParams);

        // The detector captures this position, which swipeRemove later uses directly as the index
        // into calendar.localEvents.
        LocalEventSwipeDetector eventSwipeDetector = new LocalEventSwipeDetector(holder, position);
        view.setOnTouchListener(eventSwipeDetector);
        view.setOnClickListener(eventSwipeDetector);

        return view;
    }

    private LocalEventHolder getLocalEventHolder(View workingView) {
        Object tag = workingView.getTag();
        LocalEventHolder holder;

        // The holder is cached in the view tag so the findViewById lookups run once per inflated
        // row.
        if (tag == null || !(tag instanceof LocalEventHolder)) {
            holder = new LocalEventHolder();
            holder.mainView = (LinearLayout) workingView.findViewById(R.id.le_mainview);

            holder.deleteView = (RelativeLayout) workingView.findViewById(R.id.le_deleteview);
            workingView.setTag(holder);

        } else {
            holder = (LocalEventHolder) tag;
        }

        return holder;
    }

    public class LocalEventSwipeDetector implements View.OnTouchListener,View.OnClickListener {
        /**
         * Distances are in pixels, as reported by MotionEvent.getX: 300 to delete, and 30 before
         * the list is kept from intercepting the gesture.
         */
        private static final int MIN_DISTANCE = 300;
        private static final int MIN_LOCK_DISTANCE = 30;
        private float downX, upX;
        private LocalEventHolder holder;
        private boolean motionInterceptDisallowed = false;
        private int position;

        public LocalEventSwipeDetector(LocalEventHolder h, int pos) {
            holder = h;
            position = pos;
        }

        /**
         * Rebinding resets every row, including any row left partly swiped.
         */
        public void onClick(View v) {
            LocalEventAdapter.this.notifyDataSetChanged();
        }

        public boolean onTouch(View v, MotionEvent event) {
            switch(event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    downX = event.getX();
                    // Returning true here makes the view receive the move and up events that
                    // follow.
                    return true;
                }
                case MotionEvent.ACTION_CANCEL: {
                    //If we tap down the view and then scroll the view the event is canceled.
                    holder.deleteView.setVisibility(View.VISIBLE);
                    swipe(0);
                    return false;
                }
                case MotionEvent.ACTION_UP: {
                    upX = event.getX();
                    // deltaX is positive for a leftward drag. From downX 500, lifting at 150 gives
                    // 350, over 300, so the event is deleted; lifting at 400 gives 100 and the row
                    // snaps back through swipe(0); a rightward drag or one under 30 rebinds the
                    // list instead.
                    float deltaX = downX - upX;

                    if (deltaX > MIN_DISTANCE) {
                        swipeRemove();
                    } else if (deltaX < 0 && Math.abs(deltaX) > MIN_DISTANCE){
                        LocalEventAdapter.this.notifyDataSetChanged();
                    } else if (deltaX < MIN_LOCK_DISTANCE){
                        LocalEventAdapter.this.notifyDataSetChanged();
                    } else{
                        swipe(0);
                    }
                    if (listView != null)
                    {
                        listView.requestDisallowInterceptTouchEvent(false);
                        motionInterceptDisallowed = false;
                    }
                    holder.deleteView.setVisibility(View.VISIBLE);
                    return true;
                }
                case MotionEvent.ACTION_MOVE: {
                    upX = event.getX();
                    float deltaX = downX - upX;

                    float deltaAbsX = Math.abs(deltaX);

                    // once the swipe is far enough, keep the list from taking over the gesture
                    if (deltaAbsX > MIN_LOCK_DISTANCE && listView != null && !motionInterceptDisallowed)
                    {
                        listView.requestDisallowInterceptTouchEvent(true);
                        motionInterceptDisallowed = true;
                    }

                    // The delete view is hidden while dragging right and shown while dragging
                    // left.
                    if (deltaX < 0){
                        holder.deleteView.setVisibility(View.GONE);
                    } else{
                        holder.deleteView.setVisibility(View.VISIBLE);
                    }
                    // The main view follows the finger: a drag of 120 to the left calls
                    // swipe(-120), which sets leftMargin to -120 and rightMargin to 120.
                    swipe(-(int)deltaX);
                    return true;
                }
            }
            return true;
        }

        //Shifts the main view horizontally by the given distance
        private void swipe(int distance) {
            View animationTarget = holder.mainView;

            //Here I'm just setting margins to shift the button to left or right
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) animationTarget.getLayoutParams();
            // Both margins change together, so the view shifts sideways by distance; swipe(0) puts
            // it back.
            params.rightMargin = -distance;
            params.leftMargin = distance;
            animationTarget.setLayoutParams(params);
        }

        private void swipeRemove(){
            // The calendar's own list is the one edited and saved; itemlist is then pointed at it
            // so getCount and getView match it.
            calendar.localEvents.remove(position);
            calendar.saveLocalEvents();
            itemlist = calendar.localEvents;
            notifyDataSetChanged();
            MySchoolDay.dayView.refresh();
        }
    }

    /**
     * Without this call listView stays null, and the detector never blocks the list from
     * intercepting a drag.
     */
    public void setListView(ListView v){
        listView = v;
    }
}
