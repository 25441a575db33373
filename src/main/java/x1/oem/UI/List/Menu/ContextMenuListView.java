/*
 * Extends the framework list so the pressed-row highlight is shown only while a finger is down on
 * an actual row.
 */
package x1.oem.UI.List.Menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import x.quintezz.cam.R;

public class ContextMenuListView extends ListView {
    public ContextMenuListView(Context context) {
        super(context);
    }

    public ContextMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContextMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // pointToPosition returns -1 over empty space, so a touch below the last row sets
                // no highlight.
                if (pointToPosition((int) ev.getX(), (int) ev.getY()) != -1) {
                    setSelector(R.drawable.context_menu_item_selector);
                }
                break;
            case MotionEvent.ACTION_UP:
                setSelector(null);
                break;
        }
        // Only the selector changes here; interception itself is left to the framework.
        return super.onInterceptTouchEvent(ev);
    }
}
