/*
 * Turns a list of strings into centred white text rows for a menu. Every row has id 0 and getItem
 * returns null, so callers work from the position alone.
 */
package x1.Studio.Ali;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import x.Studio.UI.List.ItemHolder;
import x.quintezz.cam.R;

public class xRightMenuAdapter extends BaseAdapter {
	private int width;
	private List<String> list;
	private Context context;
	private LayoutInflater mGroupInflater;

	/**
	 * The list is taken without a type argument and stored as a List<String>; its elements are
	 * shown as text.
	 */
	public xRightMenuAdapter(Context c, List listContext) {
		list = listContext;
		context = c;
		mGroupInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ItemHolder holder = null;
		try {

			if (convertView == null) {
				view = mGroupInflater.inflate(R.layout.rightdown_i, null);
				holder = new ItemHolder();
				holder.Name = (TextView) view.findViewById(R.id.list_menu_text);
				view.setLayoutParams(new AbsListView.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ItemHolder) convertView.getTag();
			}
			// A recycled view whose tag holds no holder is returned without binding.
			if (holder == null) {
				return view;
			}
			holder.Name.setText(list.get(position));
			// Gravity and colour are set on every bind, so they apply to new and recycled rows
			// alike.
			holder.Name.setGravity(Gravity.CENTER);
			holder.Name.setTextColor(Color.WHITE);
		} catch (Exception e) {
			// Errors during binding are only printed, and the view built so far is returned.
			e.printStackTrace();
		}
		return view;
	}
}
