package com.bellario.displaymodule;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The display module: a grid of DisplayView panes for video. setLayout gives the number of panes
 * (a square grid: 4 is 2x2), setDisplayNum how many of them are in use, setExclusive whether the
 * current pane fills the whole view alone. A touch selects the pane under it; a swipe on the
 * video is reported with its direction.
 */
public class DisplayManagerView extends ViewGroup {
	/** What the owner hears from the panes. */
	public interface OnDisplayManagerViewListener {
		/** A swipe on a pane: the way the finger went, SWIPE_DOWN, SWIPE_UP, SWIPE_RIGHT or SWIPE_LEFT. */
		void onSwipeOnDisplay(DisplayView displayView, int direction);

		/** A finger came down on the view. */
		void onTouchStart();

		void onSelectionChanged(DisplayView oldView, DisplayView newView);
	}

	public static final int SWIPE_DOWN = 0, SWIPE_UP = 1, SWIPE_RIGHT = 2, SWIPE_LEFT = 3;
	/** Shortest travel, in pixels, that counts as a swipe. */
	private static final int SWIPE_MIN_DISTANCE = 30;

	private final List<DisplayView> displays = new ArrayList<DisplayView>();
	private int columns = 1;
	private int displayNum = 1;
	private boolean exclusive;
	private DisplayView current;
	private OnDisplayManagerViewListener listener;
	private final GestureDetector detector;

	public DisplayManagerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayout(1);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				if (listener != null) {
					listener.onTouchStart();
				}
				DisplayView touched = displayAt((int) e.getX(), (int) e.getY());
				if (touched != null && touched != current) {
					DisplayView old = current;
					current = touched;
					if (listener != null) {
						listener.onSelectionChanged(old, touched);
					}
				}
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				if (e1 == null || listener == null) {
					return false;
				}
				float dx = e2.getX() - e1.getX();
				float dy = e2.getY() - e1.getY();
				if (Math.max(Math.abs(dx), Math.abs(dy)) < SWIPE_MIN_DISTANCE) {
					return false;
				}
				int direction;
				if (Math.abs(dy) > Math.abs(dx)) {
					direction = dy > 0 ? SWIPE_DOWN : SWIPE_UP;
				} else {
					direction = dx > 0 ? SWIPE_RIGHT : SWIPE_LEFT;
				}
				listener.onSwipeOnDisplay(current, direction);
				return true;
			}
		});
	}

	/** Number of panes, laid out in the smallest square grid that holds them. */
	public void setLayout(int count) {
		while (displays.size() < count) {
			DisplayView display = new DisplayView(getContext());
			displays.add(display);
			addView(display);
		}
		while (displays.size() > count && displays.size() > 1) {
			removeView(displays.remove(displays.size() - 1));
		}
		columns = (int) Math.ceil(Math.sqrt(displays.size()));
		if (current == null || !displays.contains(current)) {
			current = displays.get(0);
		}
		showPanes();
	}

	/** How many panes, from the first, are in use; the others are hidden. */
	public void setDisplayNum(int num) {
		displayNum = Math.max(1, Math.min(num, displays.size()));
		if (displays.indexOf(current) >= displayNum) {
			current = displays.get(0);
		}
		showPanes();
	}

	/** true: the current pane alone fills the view. */
	public void setExclusive(boolean exclusive) {
		this.exclusive = exclusive;
		showPanes();
	}

	public void setOnDisplayManagerViewListener(OnDisplayManagerViewListener listener) {
		this.listener = listener;
	}

	/** The selected pane, where video goes. */
	public DisplayView currentDisplay() {
		return current;
	}

	private void showPanes() {
		for (int i = 0; i < displays.size(); i++) {
			DisplayView display = displays.get(i);
			boolean shown = exclusive ? display == current : i < displayNum;
			display.setVisibility(shown ? View.VISIBLE : View.GONE);
		}
		requestLayout();
	}

	private DisplayView displayAt(int x, int y) {
		for (DisplayView display : displays) {
			if (display.getVisibility() == View.VISIBLE && x >= display.getLeft()
					&& x < display.getRight() && y >= display.getTop() && y < display.getBottom()) {
				return display;
			}
		}
		return null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int cells = exclusive ? 1 : columns;
		for (DisplayView display : displays) {
			display.measure(MeasureSpec.makeMeasureSpec(width / cells, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height / cells, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l, height = b - t;
		if (exclusive) {
			current.layout(0, 0, width, height);
			return;
		}
		for (int i = 0; i < displays.size(); i++) {
			int x = (i % columns) * width / columns;
			int y = (i / columns) * height / columns;
			displays.get(i).layout(x, y, x + width / columns, y + height / columns);
		}
	}
}
