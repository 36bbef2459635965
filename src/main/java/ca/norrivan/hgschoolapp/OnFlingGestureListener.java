/*
 * Turns the touch stream of a view into callbacks for four swipe directions, single taps and long
 * presses, which subclasses supply. onTouch hands every event to a GestureDetector whose inner
 * listener forwards taps and long presses and sorts each fling. Horizontal tests run first, so a
 * diagonal fling that passes them never reaches the vertical callbacks. filterVertical is read
 * when each fling is sorted, so changing it affects the next gesture.
 */
package ca.norrivan.hgschoolapp;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public abstract class OnFlingGestureListener implements View.OnTouchListener {

	/**
	 * When true, a horizontal swipe is rejected if the finger drifted vertically by 60 px or more
	 * (120 px for slower flings); when false, vertical drift is ignored for horizontal swipes.
	 */
	public boolean filterVertical = false;

	/**
	 * Created along with each listener from MySchoolDay.appContext, so that context is read when
	 * the subclass is constructed.
	 */
	private final GestureDetector gdt = new GestureDetector(MySchoolDay.appContext, new GestureListener());

	@Override
	public boolean onTouch(final View v, final MotionEvent event) {
		// The detector's result is returned, so true means the gesture was taken and the view
		// keeps sending the rest of the touch stream.
		return gdt != null ? gdt.onTouchEvent(event) : false;
	}

	public abstract void onRightToLeft();

	public abstract void onLeftToRight();

	public abstract void onBottomToTop();

	public abstract void onTopToBottom();

	public abstract boolean handleTap(MotionEvent e);

	public abstract void handleLongPress(MotionEvent e);

	private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

		/**
		 * Both limits are raw MotionEvent values: pixels, and pixels per second for velocity, with
		 * no density scaling.
		 */
		private static final int SWIPE_MIN_DISTANCE = 60;
		private static final int SWIPE_THRESHOLD_VELOCITY = 10;

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return handleTap(e);
		}

		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true on ACTION_DOWN makes onTouch report the down as consumed; otherwise
			// the view would stop delivering the moves that later become a fling, tap or long
			// press.
			return true;
		}
		
		@Override
		public void onLongPress(MotionEvent e) {
			handleLongPress(e);
		}
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

			float yoff = Math.abs(e1.getY() - e2.getY());
			
			// Fast tier: for example, a fling from x=300 to x=220 with 30 px of vertical drift at
			// velocityX -500 gives 80 > 60 and 30 < 60, so onRightToLeft fires.
			if (Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && (!filterVertical || yoff < SWIPE_MIN_DISTANCE)) {

					OnFlingGestureListener.this.onRightToLeft();

					return true;

				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && (!filterVertical || yoff < SWIPE_MIN_DISTANCE)) {

					OnFlingGestureListener.this.onLeftToRight();

					return true;

				}								
			} else if (Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY / 2) {

				// slower flings need a longer horizontal distance and allow more vertical drift
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE * 1.5 && (!filterVertical || yoff < 2 * SWIPE_MIN_DISTANCE)) {

					OnFlingGestureListener.this.onRightToLeft();

					return true;

				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE * 1.5 && (!filterVertical || yoff < 2 * SWIPE_MIN_DISTANCE)) {

					OnFlingGestureListener.this.onLeftToRight();

					return true;

				}				
			}

			// Reached only when no horizontal branch returned; it needs 60 px of vertical travel
			// and |velocityY| > 10, and filterVertical plays no part here.
			if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {

				OnFlingGestureListener.this.onBottomToTop();

				return true;

			} else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {

				OnFlingGestureListener.this.onTopToBottom();

				return true;

			}

			// False tells the detector that the fling was not consumed.
			return false;

		}

	}

}
