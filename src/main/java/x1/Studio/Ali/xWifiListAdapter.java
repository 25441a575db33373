/*
 * Adapter that gives a ListView one row per WifiInfo in DataSource: an inflated wifi_i layout
 * whose text view shows that entry's sId. A new row gets an ItemHolder stored as its tag, and a
 * reused row takes its holder back from that tag. So each call only sets the text.
 */
package x1.Studio.Ali;

import android.content.Context;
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
import x1.Studio.Ali.VideoConfig.WifiInfo;

/**
 * List adapter for the networks a device has found: one SSID per row.
 */
public class xWifiListAdapter extends BaseAdapter
{
	private LayoutInflater mGroupInflater;
	/**
	 * Public and stored as given, so a caller may replace or change it; notifyDataSetChanged is
	 * then needed for the list to redraw.
	 */
	public List<WifiInfo> DataSource;

	public xWifiListAdapter(Context c,List<WifiInfo> li)
	{
		mGroupInflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		DataSource=li;
	}

	public int getCount()
	{
		// A null list gives an empty ListView rather than an exception.
		return DataSource!=null ? DataSource.size() : 0;
	}

	public Object getItem(int position)
	{
		return DataSource.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		ItemHolder holder;
		if(view==null)
		{
			view=mGroupInflater.inflate(R.layout.wifi_i, null);
			// Rows inflated without a parent get list layout params here, full width and as tall
			// as their content.
			view.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			holder=new ItemHolder();
			holder.Name=(TextView)view.findViewById(R.id.wifi_ssid);
			view.setTag(holder);
		}
		else
		{
			holder=(ItemHolder)view.getTag();
		}
		holder.Name.setText(DataSource.get(position).getsId());
		return view;
	}
}
