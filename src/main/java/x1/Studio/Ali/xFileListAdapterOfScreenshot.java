/*
 * Lists screenshots and recordings with a name, a size, a thumbnail and a send button whose tag
 * holds the row position for the shared listener. It ignores convertView and instead keeps one row
 * view per position in a map, so a position that was already built gets the same view back and is
 * rebound. Type S entries get a downsampled bitmap, and type R entries get a fixed play drawable
 * as their background.
 */
package x1.Studio.Ali;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import java.util.WeakHashMap;

import x.quintezz.cam.R;

import x1.Studio.Core.Screenshot;
import x1.Studio.Core.Tool;

public class xFileListAdapterOfScreenshot extends BaseAdapter 
{
	private Context context;
	private LayoutInflater mGroupInflater;
	public List<Screenshot> DataSource;
	private OnClickListener IconOnClickListener;
	private WeakHashMap<Integer, View> map = new WeakHashMap<Integer, View>();
	public xFileListAdapterOfScreenshot(Context c,List<Screenshot> li,OnClickListener listener)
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

		// The view comes from the per-position map; when there is no entry, a new row is inflated
		// and stored under its position at the end.
		View view = map.get(position);
		FileListItemHolder holder = null;
		if(view==null)
		{
			view=mGroupInflater.inflate(R.layout.fl_f_s_b, null);
			holder=new FileListItemHolder();
			holder.Thumbnail=(ImageView)view.findViewById(R.id.thumbnail);
			holder.SendBtn=(ImageView)view.findViewById(R.id.sendBtn);
			holder.SendBtn.setOnClickListener(IconOnClickListener);
			view.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));  
			view.setTag(holder); 
			holder.Name=(TextView)view.findViewById(R.id.y);
			holder.Size=(TextView)view.findViewById(R.id.z);		
		}
		else
		{
			holder=(FileListItemHolder)view.getTag();
		}
		
		Screenshot ti=null;
		if(DataSource!=null)
		{
			ti=DataSource.get(position);
		}	
		
		
		if(ti!=null && holder!=null)
		{			
			holder.Name.setText(ti.Name);
			holder.Size.setText(ti.Size);
			if(ti.Type.equals("S"))
			{				
				BitmapFactory.Options opts = new BitmapFactory.Options();  
				opts.inJustDecodeBounds = true;  // 先查询图片基本信息
				BitmapFactory.decodeFile(ti.FilePath, opts);  
				// The bounds-only decode fills in width and height without loading pixels.
				// inSampleSize is then taken from Tool.computeSampleSize, given those bounds and
				// 128*128 = 16384 as the pixel figure. With inSampleSize n, the decoder keeps
				// about one pixel in n along each side.
				opts.inSampleSize=Tool.computeSampleSize(opts, -1, 128*128);
				// This must be reset, or the second decode would again return only bounds and no
				// bitmap.
				opts.inJustDecodeBounds=false;
				try
				{
					// An OutOfMemoryError during the decode is caught and ignored, which leaves
					// the thumbnail as it was.
					Bitmap bm=BitmapFactory.decodeFile(ti.FilePath, opts);
					if(bm!=null)
					{
						holder.Thumbnail.setImageBitmap(bm);
					}
				}
				catch(OutOfMemoryError e)
				{
					
				}	
			}
			else if(ti.Type.equals("R"))
			{
				holder.Thumbnail.setBackgroundResource(R.drawable.record_play);
			}
		}
		// This is set on every call, outside the null check, so the send listener can always read
		// the row position.
		holder.SendBtn.setTag(position);
		map.put(position, view);
		return view;
	}
	
	/**
	 * Caches a row's views, kept in the view tag.
	 */
	public class FileListItemHolder
	{
		public TextView Name;		
		public TextView Size;
		public ImageView Thumbnail;
		public ImageView SendBtn;
	}	
}
