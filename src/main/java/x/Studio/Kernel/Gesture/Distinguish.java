/*
 * Gesture listener that turns a fling into one of four Direction events and delivers it to
 * registered listeners. Only onFling does work; the other callbacks return false or do nothing.
 * The listener list is guarded by this object's lock, and each dispatch iterates over a copy.
 */
package x.Studio.Kernel.Gesture;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import java.util.Vector;

public class Distinguish implements GestureDetector.OnGestureListener {

	private static final int SWIPE_MIN_DISTANCE = 100;
	private static final int SWIPE_MAX_OFF_PATH = 100;
	private static final int SWIPE_THRESHOLD_VELOCITY = 100;
	
	private static final String tag = "Gesture";
	
	/**
	 * Vector allows duplicates, so a listener added twice is notified twice per fling.
	 */
	private Vector<DirectionChangeEventListener> vectorListeners = new Vector<DirectionChangeEventListener>();

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	/**
	 * 手势滑动 Fling event
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
		// Offsets are start minus end, so a finger moving from (300,500) to (310,350) gives x =
		// -10 and y = 150.
		float x = e1.getX() - e2.getX();
		float y = e1.getY() - e2.getY();

		boolean Fling = true;
		
		// Exactly one axis must move at least 100 px while the other moves under 100. Diagonal or
		// short strokes go to the final else. The example above qualifies on the vertical axis.
		if (Math.abs(y) >= SWIPE_MIN_DISTANCE && Math.abs(x) < SWIPE_MIN_DISTANCE) {
			// A positive y (finger ended higher than it started) fires Down when the vertical
			// speed is over 100. A y of exactly 100 passes the outer test but neither inner one,
			// so it falls to the else branch.
			if (y > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
				FireDirectionChangeEvent(Direction.Down);
			} else if (y < SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
				FireDirectionChangeEvent(Direction.Up);
			} else {
				// Reached when the distance qualifies but the fling speed is 100 or less, or for
				// the exact-100 edge case.
				Fling = false;
				Log.i(tag, "JJJJJJJJJJJJJJJJJ");
			}
		} else if (Math.abs(y) < SWIPE_MIN_DISTANCE && Math.abs(x) >= SWIPE_MIN_DISTANCE) {
			if (x > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				FireDirectionChangeEvent(Direction.Right);
			} else if (x < SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				FireDirectionChangeEvent(Direction.Left);
			} else {
				Fling = false;
				Log.i(tag, "KKKKKKKKKKKK");
			}
		} else {
			Fling = false;
			Log.i(tag, "TTTTTTTT");
		}
		
		// True only when an event was fired.
		return Fling;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	/**
	 * Add DirectionChangeEventListener
	 */
	public synchronized void addDirectionChangeEventListener(DirectionChangeEventListener listener) {
		vectorListeners.addElement(listener);
	}
		  
	/**
	 * Remove DirectionChangeEventListener
	 */
	public synchronized void removeDirectionChangeEventListener(DirectionChangeEventListener listener) {
		// Removes only the first occurrence if the same listener was added more than once.
		vectorListeners.removeElement(listener);
	}
	
	/**
	 * Call all listeners
	 */
	private void FireDirectionChangeEvent(Direction direction) {
		DirectionChangeEvent event = new DirectionChangeEvent(this, direction);
		
		synchronized (this) {
			// Iterating over a clone lets listeners add or remove themselves during dispatch
			// without disturbing the loop; callbacks still run while holding the lock on this
			// object.
			Vector<?> list = (Vector<?>) vectorListeners.clone();
			
			for (int i = 0; i < list.size(); i++) {
				((DirectionChangeEventListener) list.elementAt(i)).OnDirectionChange(event);
			}
		}
	}
}
