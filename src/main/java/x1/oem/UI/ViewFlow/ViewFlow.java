/*
 * Lays the adapter's views side by side, each as wide as the flow, and scrolls between them by
 * touch. onInterceptTouchEvent takes the gesture from the children once the finger passes the
 * touch slop. onTouchEvent then moves the scroll with the finger, clamped to the first and last
 * view. On release it starts the Scroller toward the nearest view, and computeScroll plays that
 * animation frame by frame. Both touch handlers share lastX, downX and dragging.
 */
package x1.oem.UI.ViewFlow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Scroller;

/**
 * A horizontal flow of the adapter's views, each as wide as the flow: a drag moves the flow
 * sideways and on release it settles on the nearest view.
 */
public class ViewFlow extends ViewGroup {
	private final Scroller scroller;
	/**
	 * Pixels the finger must travel from the down point before the flow takes the gesture from its
	 * children.
	 */
	private final int touchSlop;
	private float lastX;
	private float downX;
	private boolean dragging;

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** Shows every view of the adapter, the first one in front. */
	public void setAdapter(Adapter adapter) {
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			addView(adapter.getView(i, null, this));
		}
		// Resets the scroll so the first view is in front, even if an earlier adapter left the
		// flow scrolled.
		scrollTo(0, 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Each child is forced to the flow's full width so one view fills it; the flow's
			// height is the tallest child's.
			child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					getChildMeasureSpec(heightMeasureSpec, 0, child.getLayoutParams().height));
			height = Math.max(height, child.getMeasuredHeight());
		}
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Child i starts i widths from the left: with width 480 the second child spans 480 to
			// 960, so scrolling to page times width shows that page.
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = lastX = event.getX();
			dragging = false;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE
				&& Math.abs(event.getX() - downX) > touchSlop) {
			dragging = true;
		}
		// Returning true steals the gesture: the children get a cancel and later events go to
		// onTouchEvent.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			return true;
		case MotionEvent.ACTION_MOVE:
			int max = Math.max(0, (getChildCount() - 1) * getWidth());
			// Moving the finger left raises the scroll; the clamp keeps it between 0 and the last
			// view's left edge.
			int x = (int) Math.max(0, Math.min(max, getScrollX() + lastX - event.getX()));
			scrollTo(x, 0);
			lastX = event.getX();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			if (getWidth() > 0) {
				// Rounding picks the nearest page: with width 480, a scroll of 250 settles at 480
				// and a scroll of 230 returns to 0.
				int page = Math.round((float) getScrollX() / getWidth());
				scroller.startScroll(getScrollX(), 0, page * getWidth() - getScrollX(), 0);
				invalidate();
			}
			return true;
		}
		return false;
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			// Asks for another frame so computeScroll runs again until the scroller ends.
			postInvalidate();
		}
	}
}
