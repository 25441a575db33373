/*
 * Lists study-code entries by alias, each row with an edit icon whose tag holds the row position
 * for the shared listener. selectPosition marks one row, which gets a different background from
 * the rest. It starts at 0, and a change in it shows only once getView runs again.
 */
package x1.Studio.Ali;

import android.content.Context;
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

import x1.Studio.Core.StudyCodeInfo;

public class xMenciListAdapter extends BaseAdapter 
{
	public int selectPosition = 0;  
	private Context context;
	private LayoutInflater mGroupInflater;
	public List<StudyCodeInfo> DataSource;
	private OnClickListener IconOnClickListener;
	
	public xMenciListAdapter(Context c,List<StudyCodeInfo> li,OnClickListener listener)
	{
		context = c;
		IconOnClickListener=listener;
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

	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View view = null;
		MenciListItemHolder holder = null;
		if(convertView==null)
		{
			view=mGroupInflater.inflate(R.layout.menci_list_item, null);
			holder=new MenciListItemHolder();
			view.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));  
			view.setTag(holder); 
			holder.Name=(TextView)view.findViewById(R.id.menci_name);
			holder.EditIcon=(ImageView)view.findViewById(R.id.menci_edit_icon);
			holder.EditIcon.setOnClickListener(IconOnClickListener);
		}
		else
		{
			view=convertView;
			holder=(MenciListItemHolder)convertView.getTag();
		}
		
		String ti=null;
		if(DataSource!=null)
		{
			// Only the alias is read from each entry; a null alias skips the text binding.
			ti=DataSource.get(position).getAlias();
		}	
		
		
		if(ti!=null && holder!=null)
		{			
			holder.Name.setText(ti);
			// The name colour comes from a colour resource rather than a fixed value.
			holder.Name.setTextColor(context.getResources().getColor(R.color.list_name));
		}

		
		// 设置点击列表项改变当前列表被选中项的背景颜色
        if(selectPosition == position)
        {  
        	// The selected row gets this background, and every other row gets the one below, so a
        	// recycled row never keeps an old highlight.
        	holder.Name.setBackgroundResource(R.color.font_hint_color);
        }  
        else if(selectPosition != position)
        {  
            holder.Name.setBackgroundResource(R.color.x_tab_title_selected);  
        }
		
		// This is refreshed on each bind because the row may be recycled from another position.
		holder.EditIcon.setTag(position);
		return view;
	}
	
	/**
	 * Only stores the index; the list must be redrawn, for example through notifyDataSetChanged,
	 * before the highlight moves.
	 */
	public void setSelectPosition(int position)
    {  
        selectPosition = position ;  
    }  
  
    public int getSelectPosition()  
    {  
        return selectPosition ;  
    }  
	
	/**
	 * Caches a row's name text and edit icon in the view tag.
	 */
	public class MenciListItemHolder
	{
		public TextView Name;		
		public ImageView EditIcon;
	}	
}
