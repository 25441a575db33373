/*
 * Lists plain strings, one text row per entry, with the row's text view cached in a holder on the
 * tag so recycled rows skip the lookup. A null list shows no rows.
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

import x.quintezz.cam.R;

public class xFileListAdapter extends BaseAdapter 
{
	private Context context;
	private LayoutInflater mGroupInflater;
	public List<String> DataSource;
	
	public xFileListAdapter(Context c,List<String> li)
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
		FileListItemHolder holder = null;
		if(convertView==null)
		{
			view=mGroupInflater.inflate(R.layout.fl_b, null);
			holder=new FileListItemHolder();
			view.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));  
			view.setTag(holder); 
			holder.Name=(TextView)view.findViewById(R.id.y);
		}
		else
		{
			view=convertView;
			// A recycled view reuses its FileListItemHolder; only the text is rebound, because the
			// row has no other changing content.
			holder=(FileListItemHolder)convertView.getTag();
		}
		
		String ti=null;
		if(DataSource!=null)
		{
			ti=DataSource.get(position);
		}		
		if(ti!=null && holder!=null)
		{			
			holder.Name.setText(ti);
		}
		return view;
	}
	
	/**
	 * Holds a row's single text view so getView need not call findViewById again for recycled
	 * rows.
	 */
	public class FileListItemHolder
	{
		public TextView Name;		
	}	
}
