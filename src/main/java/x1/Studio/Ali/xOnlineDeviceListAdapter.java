/*
 * Lists devices from a DevInfo list with a name, a status line and a saved thumbnail, using the
 * same row layout and icon-listener pattern as the LAN list. The status text and its colour come
 * from the device's online code. The icon's tag holds the row position so the shared listener can
 * tell which device was tapped.
 */
package x1.Studio.Ali;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import x.quintezz.cam.R;

import x1.Studio.Core.Thumbnail;
import x1.oem.UI.ItemHolder;

public class xOnlineDeviceListAdapter extends BaseAdapter 
{
	private Context context;
	private LayoutInflater mGroupInflater;
	private OnClickListener IconOnClickListener;
	public List<DevInfo> DataSource;
	
	/**
	 * mode is accepted but not kept.
	 */
	public xOnlineDeviceListAdapter(Context c,List<DevInfo> li,int mode,OnClickListener listener)
	{
		context = c;
		mGroupInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		IconOnClickListener=listener;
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
		if(convertView==null)
		{
			view=mGroupInflater.inflate(R.layout.b, null);
			holder=new ItemHolder();
			holder.Icon=view.findViewById(R.id.icon);
			holder.Icon.setOnClickListener(IconOnClickListener);
			holder.Image=(ImageView)view.findViewById(R.id.thumbnail);
			view.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));  
			view.setTag(holder); 
			holder.Name=(TextView)view.findViewById(R.id.y);
			holder.Info=(TextView)view.findViewById(R.id.z);
		}
		else
		{
			view=convertView;
			holder=(ItemHolder)convertView.getTag();
		}
		
		DevInfo ti=null;
		if(DataSource!=null)
		{
			ti=DataSource.get(position);
		}	
		
		if(ti!=null && holder!=null)
		{				
			int online=ti.getOnline();
	    	holder.Name.setText(ti.getName());
			// Online code 0 gives a grey connecting text, 1 gives a black online text, and any
			// other value, negatives included, gives a grey offline text.
			if(online==0)
			{
				holder.Info.setText("连接中");
				holder.Info.setTextColor(Color.GRAY);
			}
			else if(online==1)
			{
				holder.Info.setText("在线");
				holder.Info.setTextColor(Color.BLACK);
			}
			else
			{
				holder.Info.setText("离线");
				holder.Info.setTextColor(Color.GRAY);
			}
			// With no device Id, the row shows the default thumbnail, as with no saved one.
			if(ti.getDevId()!=null)
			{
				// The thumbnail is looked up by device Id on each bind; a missing one falls back
				// to the default image so a recycled row does not show another device's picture.
				Thumbnail thumbnail=new Thumbnail(context).Get(ti.getDevId());
				if(thumbnail!=null)
				{
					holder.Image.setImageBitmap(thumbnail.GetBitmap());
				}
				else
				{
					holder.Image.setImageDrawable(context.getResources().getDrawable(R.drawable.default_thumbnail));
				}
			}
			else
			{
				holder.Image.setImageDrawable(context.getResources().getDrawable(R.drawable.default_thumbnail));
			}
			// Set only when an entry is bound, and refreshed each time because rows are recycled.
			holder.Icon.setTag(position);
		}
		return view;		
	}
}
