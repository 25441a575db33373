/*
 * Adapts a list of TerminalGroup entries to rows showing group name, online status and a
 * thumbnail. Rows are reused through an ItemHolder stored as the view tag. All rows share one icon
 * click listener, and each icon's tag holds its row position so the listener can find the matching
 * entry in DataSource.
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

import x1.Studio.Core.TerminalGroup;
import x1.Studio.Core.Thumbnail;
import x1.oem.UI.ItemHolder;

public class xDeviceListAdapter extends BaseAdapter {

    private Context context;
    private OnClickListener IconOnClickListener;
    public List<TerminalGroup> DataSource;
    private LayoutInflater mGroupInflater;

    /**
     * The list is kept by reference, not copied, so changes to it appear after the adapter is
     * refreshed.
     */
    public xDeviceListAdapter(Context context, List<TerminalGroup> DataSource,
                              int MStatusLeftWidth, OnClickListener IconOnClickListener) {
        this.context = context;
        mGroupInflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.IconOnClickListener = IconOnClickListener;
        this.DataSource = DataSource;
    }

    @Override
    public int getCount() {
        return DataSource != null ? DataSource.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Always null; callers must index DataSource themselves.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        // Views are inflated and wired only for new rows. A recycled row reuses its holder and
        // keeps the listener attached here.
        if (convertView == null) {
            convertView = mGroupInflater.inflate(R.layout.b, null);
            holder = new ItemHolder();
            holder.Icon = convertView.findViewById(R.id.icon);
            holder.Icon.setOnClickListener(IconOnClickListener);
            holder.Image = (ImageView) convertView.findViewById(R.id.thumbnail);
            convertView.setLayoutParams(new AbsListView.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
            convertView.setTag(holder);
            holder.Name = (TextView) convertView.findViewById(R.id.y);
            holder.Info = (TextView) convertView.findViewById(R.id.z);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        TerminalGroup item = null;
        if (DataSource != null) {
            item = DataSource.get(position);
        }
        if (item != null && holder != null) {
            // Only the Chinese and English online labels are shown in black; any other status text
            // is gray.
            String Status = item.getGroup().getOnline();
            holder.Name.setText(item.getGroup().getName());
            holder.Info.setText(Status);
            if (Status.equals("在线") || Status.equals("Online")) {
                holder.Info.setTextColor(Color.BLACK);
            } else {
                holder.Info.setTextColor(Color.GRAY);
            }
            // The thumbnail is looked up by device id on every bind. Without a stored one the
            // default image is set, so a recycled row never keeps another device's picture.
            Thumbnail Thumbnail = (new Thumbnail(context)).Get(item.getGroup().getDevId());
            if (Thumbnail != null) {
                holder.Image.setImageBitmap(Thumbnail.GetBitmap());
            } else {
                holder.Image.setImageDrawable(context.getResources().getDrawable(R.drawable.default_thumbnail));
            }
            // The position is rewritten on every bind so a recycled icon reports its current row
            // to the shared listener.
            holder.Icon.setTag(position);
        }
        return convertView;
    }
}
