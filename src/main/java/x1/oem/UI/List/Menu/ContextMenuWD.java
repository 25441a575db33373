/*
 * Shows a full-screen popup list of text items in which each row also carries a delete icon. Row
 * taps and delete taps are reported separately through one listener. SetItem fills the row data,
 * Show builds an Adapter over it and displays the popup, and UpdateSubListView redraws the rows
 * after the data changes. The Adapter reads the outer DataSource on every call and keeps no copy,
 * so calling SetItem and then UpdateSubListView changes the visible rows while the menu is open. A
 * row tap closes the popup, but a delete tap does not.
 */
package x1.oem.UI.List.Menu;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import x.quintezz.cam.R;

@TargetApi(Build.VERSION_CODES.CUPCAKE)
public class ContextMenuWD extends PopupWindow {
    private View ParentView;
    private View ContentView;
    private Context Context;
    private TextView Title;
    /**
     * Created by each Show that has rows; until then UpdateSubListView does nothing.
     */
    private Adapter DataAdapter;
    private ArrayList<HashMap<String, Object>> DataSource;
    private OnItemClickListener ItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(int position, long id);

        /**
         * Receives the row index read back from the delete icon's tag, or -1 when the tag cannot
         * be parsed as a number.
         */
        void onItemDeleteClick(int position);
    }

    public ContextMenuWD(Context context, View parentView) {
        super(parentView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        Init(context, parentView);
    }

    private void Init(Context context, View parentView) {
        Context = context;
        ParentView = parentView;
        LayoutInflater inflater = (LayoutInflater) Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ContentView = inflater.inflate(R.layout.context_menu_wd, null);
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
                // Every key is consumed; only back on key down closes the menu.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        Close();
                    }
                }
                return true;
            }
        });
        Title = (TextView) ContentView.findViewById(R.id.contextMenuTitle);
        ContentView.bringToFront();
        super.setContentView(ContentView);
        // Focus lets the popup receive the back key; touchability is set later, in Show.
        this.setFocusable(true);
        this.setAnimationStyle(R.style.context_menu_anim);
        update();
    }

    public void Show() {
        if (DataSource != null) {
            ListView listView = (ListView) ContentView.findViewById(R.id.contextMenuList);
            // A fresh adapter on each Show; it holds no rows of its own and reads DataSource
            // through the enclosing instance.
            DataAdapter = new Adapter(Context);
            listView.setAdapter(DataAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    if (ItemClickListener != null) ItemClickListener.onItemClick(position, id);
                    // Row taps notify the listener and then close the menu.
                    Close();
                }
            });
        }
        this.setFocusable(true);
        this.setTouchable(true);
        update();
        showAtLocation(ParentView, Gravity.NO_GRAVITY, 0, 0);
    }

    private void Close() {
        if (this.isShowing()) {
            this.dismiss();
        }
    }

    public void setTitle(String value) {
        if (value == null)
            Title.setText(R.string.context_menu_title);
        else
            Title.setText(value.trim());
    }

    /**
     * Returns false only for null input. An empty list sets the rows to null, which the Adapter
     * shows as zero rows. Otherwise the same list is cleared and refilled with one "Name" map per
     * string.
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

    /**
     * Call this after SetItem while the menu is showing, so the list asks the Adapter again for
     * its count and its rows.
     */
    public void UpdateSubListView() {
        if (DataAdapter != null) DataAdapter.notifyDataSetChanged();
    }

    public void SetOnItemClickListener(OnItemClickListener listener) {
        ItemClickListener = listener;
    }

    public class Adapter extends BaseAdapter {

        protected static final int BUTTON_ADD = 0;

        private LayoutInflater mInflater;

        public Adapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Null rows count as an empty list.
            if (DataSource != null)
                return DataSource.size();
            else
                return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The row index also serves as the id passed to onItemClick.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (DataSource != null) {
                ItemViewHolder holder;
                // A new row inflates the layout once and keeps its views in a holder stored as the
                // row's tag; a recycled row reuses that holder.
                if (convertView == null) {
                    holder = new ItemViewHolder();
                    convertView = mInflater.inflate(R.layout.context_menu_item_wd, null);
                    holder.deleteIcon = (ImageView) convertView.findViewById(R.id.wd_item_delete);
                    holder.titleText = (TextView) convertView.findViewById(R.id.wd_item_title);
                    convertView.setTag(holder);
                } else {
                    holder = (ItemViewHolder) convertView.getTag();
                }
                holder.titleText.setText((String) DataSource.get(position).get("Name"));
                // The position is stored on the icon because the row view, and the icon with it,
                // is reused for other positions; the tag always holds the latest position.
                holder.deleteIcon.setTag(position);
                holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ItemClickListener != null && v != null && v.getTag() != null) {
                            int pos = -1;
                            try {
                                // The tag is read back through its text form, so the Integer
                                // stored above parses to the same index, for example 3 becomes "3"
                                // and then 3.
                                pos = Integer.parseInt(String.valueOf(v.getTag()));
                            } catch (Exception ex) {
                                pos = -1;
                            } finally {
                                // This runs in finally, so the listener is called even when
                                // parsing fails, and in that case it receives -1.
                                ItemClickListener.onItemDeleteClick(pos);
                            }
                        }
                    }
                });
                return convertView;
            }
            return null;
        }

    }

    public class ItemViewHolder {
        public ImageView deleteIcon;
        public TextView titleText;
    }
}
