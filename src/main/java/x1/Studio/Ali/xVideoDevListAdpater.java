/*
 * Supplies list rows that each show one string from the given list as white text. Recycled row
 * views are reused through a holder stored in the view's tag.
 */
package x1.Studio.Ali;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import x.Studio.UI.List.ItemHolder;
import x.quintezz.cam.R;

public class xVideoDevListAdpater extends BaseAdapter
{
    /**
     * Items are read with get(position) and set as text, so the list is expected to hold strings.
     */
    public List<String> list;
    private Context context;
    private int width;
    private LayoutInflater mGroupInflater;
    
    public xVideoDevListAdpater(Context _context,List _list)
    {
    	this.list=_list;
    	this.context=_context;
    	mGroupInflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
	@Override
	public long getItemId(int position) 
	{
		return 0;
	}

	@Override
	public Object getItem(int position) 
	{
		return null;
	}

	@Override
	public int getCount() 
	{
		return list.size();
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{	
		ItemHolder item = null;   
		try
		{
	        // A recycled row already carries its holder in its tag, so only new rows are inflated
	        // and have their text view looked up.
	        if(convertView != null)
	        {
	        	 item = (ItemHolder) convertView.getTag();   
	        }
	        else
	        {
	        	 convertView = mGroupInflater.inflate(R.layout.rightdown_i, null);   
	        	 item = new ItemHolder();   
	        	 item.Name = (TextView) convertView.findViewById(R.id.list_menu_text);    
	             convertView.setTag(item); 
	        }   
	        if (item == null) 
	        {   
	            return convertView;   
	        }
	        item.Name.setText(list.get(position));
	        item.Name.setTextColor(Color.WHITE);  
		}
        catch (Exception e) 
		{
			e.printStackTrace();
		}
        return convertView;  
	}
}
