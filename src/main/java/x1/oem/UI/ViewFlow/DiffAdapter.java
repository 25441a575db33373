package x1.oem.UI.ViewFlow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import x.quintezz.cam.R;

/**
 * The pages of the live-video control bar, each from its own layout: snapshot, record, audio and
 * PTZ; then presets, picture and quality. Their buttons call the activity's onClick handlers.
 */
public class DiffAdapter extends BaseAdapter {
	private static final int[] Pages = { R.layout.video_bar_1, R.layout.video_bar_2 };
	private final LayoutInflater inflater;

	public DiffAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return Pages.length;
	}

	public Object getItem(int position) {
		return Pages[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return convertView != null ? convertView : inflater.inflate(Pages[position], parent, false);
	}
}
