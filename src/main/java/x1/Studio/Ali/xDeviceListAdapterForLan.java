/*
 * Binds a list of LAN terminals to list rows, each showing a name, an online text and a saved
 * thumbnail. getView reads the caller-owned DataSource by position on every call, so the list has
 * to be refreshed after the list changes. All row icons share one click listener, and each icon's
 * tag carries its row position so the listener can tell the rows apart.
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

import x1.Studio.Core.TerminalLan;
import x1.Studio.Core.Thumbnail;
import x1.oem.UI.ItemHolder;

public class xDeviceListAdapterForLan extends BaseAdapter 
{
	private Context context;
	private LayoutInflater mGroupInflater;
	private OnClickListener IconOnClickListener;
	public List<TerminalLan> DataSource;
	
	/**
	 * The mode argument is not read; only the context, list and listener are kept.
	 */
	public xDeviceListAdapterForLan(Context c,List<TerminalLan> li,int mode,OnClickListener listener)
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
		try 
		{
			// Inflation and view lookups happen only for a new row; a recycled row gets its holder
			// back from the tag set below.
			if(convertView==null)
			{
				view=mGroupInflater.inflate(R.layout.b, null);
				holder=new ItemHolder();
				holder.Icon=view.findViewById(R.id.icon);
				// The listener is attached once, when the row is inflated, so a recycled row keeps
				// it and only the position tag needs refreshing.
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
			
			TerminalLan ti=null;
			if(DataSource!=null)
			{
				ti=DataSource.get(position);
			}	
			
			if(ti!=null && holder!=null)
			{				
		    	holder.Name.setText(ti.Name);
				holder.Info.setText(ti.getOnline());
				holder.Info.setTextColor(Color.BLACK);
				// The thumbnail is looked up by terminal Id on every bind; when none is saved, the
				// default drawable is set so that a recycled row does not keep another terminal's
				// image.
				Thumbnail thumbnail=new Thumbnail(context).Get(ti.Id);
				if(thumbnail!=null)
				{
					holder.Image.setImageBitmap(thumbnail.GetBitmap());
				}
				else
				{
					holder.Image.setImageDrawable(context.getResources().getDrawable(R.drawable.default_thumbnail));
				}
				// This is refreshed on each bind because a recycled row's icon may still hold an
				// earlier position.
				holder.Icon.setTag(position);
			}
		}
		catch(Exception e)
		{
			// Any failure while binding is only printed, and whatever view was built so far is
			// returned.
			e.printStackTrace();
		}	
		return view;		
	}
}
