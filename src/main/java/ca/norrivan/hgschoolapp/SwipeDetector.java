package ca.norrivan.hgschoolapp;

import android.view.MotionEvent;
import android.view.View;

public class SwipeDetector implements View.OnTouchListener {
	
    public static enum Action {
    	LR, // Left to Right
    	RL, // Right to Left
    	TB, // Top to bottom
    	BT, // Bottom to Top
        None // when no action was detected
    }	
	
	private static final String logTag = "SwipeDetector";
	private static final int MIN_DISTANCE = 300;   
    private float downX, downY, upX, upY;
    private float oldDeltaX=0;
    private float oldDeltaY=0;
    private Action mSwipeDetected = Action.None;
    int min_swipe_dist=300;
	
    public boolean swipeDetected() {
        return mSwipeDetected != Action.None;
    }
    
    public Action getAction() {
    	return mSwipeDetected;
    }
    /**
     * Returns horizontal progress toward the threshold, capped at 1. For example, 200 px of 400
     * gives 0.5.
     */
    public float getSwipePercentageX(){
    	float dist = Math.abs(downX - upX);
    	if(dist > min_swipe_dist) return 1;
    	return dist/min_swipe_dist;
    }

	public boolean onTouch(View v, MotionEvent event) {
		// The horizontal threshold is 40% of the view width, recomputed on every event; a 1000 px
		// wide view needs more than 400 px. Vertical swipes use the fixed 300.
		min_swipe_dist=(int)(v.getWidth()*0.4);
		switch (event.getAction()) {
	        case MotionEvent.ACTION_DOWN: {
	        	downX = event.getX();
	            downY = event.getY();
	            upX = downX;
	            upY = downY;
	            // Returning false on DOWN leaves the touch to other handlers. Each new touch
	            // clears the last detected swipe and its progress.
	            mSwipeDetected = Action.None;
	            return false;
	        }
	        case MotionEvent.ACTION_MOVE: {
	            upX = event.getX();
	            upY = event.getY();

	            float deltaX = downX - upX;
	            float deltaY = downY - upY;

	            // swipe horizontal?
	            if(Math.abs(deltaX) > min_swipe_dist){
	                // left or right
	                if(deltaX < 0) { 
	                	mSwipeDetected = Action.LR;
	                	return true; 
	                }
	                if(deltaX > 0) { 
	                	mSwipeDetected = Action.RL; 
	                	return true; 
	                }
	            }
	            else
	            
	            // swipe vertical?
	            if(Math.abs(deltaY) > MIN_DISTANCE){
	                // top or down
	                if(deltaY < 0) { mSwipeDetected = Action.TB; return false; }
	                if(deltaY > 0) { mSwipeDetected = Action.BT; return false; }
	            }

	            return true;
	        }
	    }
	    return false;
	}
	
}
