/*
 * Shows a full-screen popup list of text items over a parent view and reports which row was
 * tapped. SetItem turns strings into row data and setTitle fills the header. Show then binds the
 * rows to the list and displays the popup, so SetItem must come before Show for rows to appear. A
 * row tap calls the listener and then dismisses the popup, and a background tap or the back key
 * dismisses it too.
 */
package x1.oem.UI.List.Menu;

import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import x.quintezz.cam.R;

public class ContextMenu extends PopupWindow {
    private View ParentView;
    private View ContentView;
    private Context Context;
    private TextView Title;
    /**
     * One map per row, with the row text under the key "Name"; null when there are no rows, in
     * which case Show binds nothing.
     */
    private ArrayList<HashMap<String, Object>> DataSource;
    private OnItemClickListener ItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(int position, long id);
    }

    public ContextMenu(Context context, View parentView) {
        // The parent view is passed here as the initial content and is replaced by the inflated
        // layout in Init; both sizes fill the parent.
        super(parentView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        Init(context, parentView);
    }

    private void Init(Context context, View parentView) {
        Context = context;
        ParentView = parentView;
        LayoutInflater inflater = (LayoutInflater) Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ContentView = inflater.inflate(R.layout.context_menu, null);
        // A tap that lands on the background rather than on a row dismisses the menu.
        ContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Close();
            }
        });
        ContentView.setOnKeyListener(new View.OnKeyListener() {
            @SuppressWarnings("ConstantConditions")
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        Close();
                    }
                }
                // Every key is reported as handled, so only back on key down has an effect.
                return true;
            }
        });
        Title = (TextView) ContentView.findViewById(R.id.contextMenuTitle);
        ContentView.bringToFront();
        super.setContentView(ContentView);
        this.setFocusable(true);
        this.setTouchable(true);
        this.setAnimationStyle(R.style.context_menu_anim);
        update();
    }

    public void Show() {
        // With no rows, the list keeps whatever adapter an earlier Show gave it.
        if (DataSource != null) {
            SimpleAdapter adapter = new SimpleAdapter(Context, DataSource, R.layout.context_menu_item, new String[]{"Name"}, new int[]{R.id.item_title});
            ContextMenuListView listView = (ContextMenuListView) ContentView.findViewById(R.id.contextMenuList);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // The listener is read at tap time, so it may be set after Show; the menu
                    // closes whether or not one is set.
                    if (ItemClickListener != null) ItemClickListener.onItemClick(position, id);
                    Close();
                }
            });
        }
        this.setFocusable(true);
        this.setTouchable(true);
        update();
        // No gravity with zero offsets places the popup at the top-left of the window that holds
        // the parent view.
        showAtLocation(ParentView, Gravity.NO_GRAVITY, 0, 0);
    }

    private void Close() {
        if (this.isShowing()) {
            this.dismiss();
        }
    }

    /**
     * A null title falls back to the default menu title resource; any other text is trimmed first.
     */
    public void setTitle(String value) {
        if (value == null)
            Title.setText(R.string.context_menu_title);
        else
            Title.setText(value.trim());
    }

    /**
     * Returns false only for a null list, which leaves the rows unchanged. An empty list clears
     * the rows to null. Otherwise the list is cleared and refilled, so ["A","B"] gives {Name=A}
     * and {Name=B}.
     */
    public boolean SetItem(ArrayList<String> items) {
        boolean result = false;
        if (items != null) {
            result = true;
            if (items.size() > 0) {
                if (DataSource == null)
                    DataSource = new ArrayList<HashMap<String, Object>>();
                else
                    DataSource.clear();
                for (int i = 0; i < items.size(); i++) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("Name", items.get(i));
                    DataSource.add(map);
                }
            } else {
                DataSource = null;
            }
        }
        return result;
    }

    public void SetOnItemClickListener(OnItemClickListener listener) {
        ItemClickListener = listener;
    }
}
