/*
 * Shows a fixed menu of strings, one text row per entry, and adds an update mark on the second
 * entry when the adapter was built with the update flag set. The item array is kept as given, and
 * its length is the row count.
 */
package x1.Studio.Ali;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import x.quintezz.cam.R;

import x1.oem.UI.ItemHolder;

public class xMoreMenuAdapter extends BaseAdapter 
{
	private Context context;
	private LayoutInflater mGroupInflater;
	/**
	 * Menu labels; the row at position n shows item[n].
	 */
	String[] item;
	/**
	 * Read only for the row at position 1.
	 */
	boolean isUpdate;
	
	public xMoreMenuAdapter(Context c,String[] it,boolean update)
	{
		context = c;
		mGroupInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		item=it;
		isUpdate=update;
	}
	
	public int getCount()
	{
		return item.length;
	}
	
	public Object getItem(int arg0)
	{
		return null;
	}
	
	public long getItemId(int position)
	{
		return position; 
	}

	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View view = null;
		ItemHolder holder = null;
		if(convertView==null)
		{
			 view=mGroupInflater.inflate(R.layout.mo_i, null);
			 holder=new ItemHolder();
			 holder.Name=(TextView)view.findViewById(R.id.t);
			 holder.Image=(ImageView)view.findViewById(R.id.u);			 
			 view.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));  
			 view.setTag(holder);
		}
		else
		{
			view=convertView;
			holder=(ItemHolder)convertView.getTag();
		}
		
		// Text and the update flag are set for every row shown: a recycled view may come from
		// another position.
		holder.Image.setBackgroundResource(0);
		// Example: with isUpdate true, the row at position 1 shows the update flag, and every
		// other row keeps the cleared background.
		if(position==1)
		{
			if(isUpdate)
			{
				holder.Image.setBackgroundResource(R.drawable.update_flag);
			}				 
		}
		
		holder.Name.setText(item[position]);			 
					
		return view;
	}	
}
