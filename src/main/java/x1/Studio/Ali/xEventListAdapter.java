/*
 * Shows event records as rows with a title, a grey message and an image taken from the event's
 * stored file path. It uses the recycle pattern: a new row is inflated and its views are cached in
 * a holder on the tag, a recycled row reuses that holder, and then the event at the position is
 * bound.
 */
package x1.Studio.Ali;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import x.quintezz.cam.R;

import x1.Studio.Core.EventInfo;
import x1.oem.UI.ItemHolder;

public class xEventListAdapter extends BaseAdapter 
{
	private Context context;
	private LayoutInflater mGroupInflater;
	public List<EventInfo> DataSource;
	
	public xEventListAdapter(Context c,List<EventInfo> li)
	{
		context = c;
		mGroupInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
		DataSource=li;
	}
	
	public int getCount()
	{
		if(DataSource!=null)
		{
			return DataSource.size();			
		}
		else
		{
			return 0;
		}
	}
	
	public Object getItem(int arg0)
	{
		return null;
	}
	
	public long getItemId(int position)
	{
		return position; 
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = null;
		ItemHolder holder = null;
		// A row is inflated only when the list has no view to recycle.
		if(convertView==null)
		{
			view=mGroupInflater.inflate(R.layout.ev_i, null);
			holder=new ItemHolder();
			view.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));  
			view.setTag(holder); 
			holder.Name=(TextView)view.findViewById(R.id.t);
			holder.Image=(ImageView)view.findViewById(R.id.e);
			holder.Info=(TextView)view.findViewById(R.id.m);
		}
		else
		{
			view=convertView;
			holder=(ItemHolder)convertView.getTag();
		}
		
		EventInfo ti=null;
		if(DataSource!=null)
		{
			ti=DataSource.get(position);
		}		
		if(ti!=null && holder!=null)
		{		
			
			// An empty path selects the built-in alarm drawable. Otherwise the file is decoded at
			// full size on every bind. A failed decode returns null, which leaves the image view
			// with no picture.
			if(DataSource.get(position).getPath().equals(""))
			{
				
				holder.Image.setImageDrawable(context.getResources().getDrawable(R.drawable.default_alarm));
			}
			else
			{
				Bitmap bm = BitmapFactory.decodeFile(DataSource.get(position).getPath());
				holder.Image.setImageBitmap(bm);
				
			}
			// Title and message are rebound on each call, so recycled rows always show the current
			// event.
			holder.Name.setText(ti.getTitle());
			holder.Info.setText(ti.getMessage());
			holder.Info.setTextColor(Color.GRAY);
		}
		return view;
	}
}
