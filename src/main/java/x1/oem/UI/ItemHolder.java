/*
 * Public holder for one View, one ImageView and two TextView references, all null until assigned.
 */
package x1.oem.UI;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ItemHolder {
	public View Icon;
	public ImageView Image;
	public TextView Name;
	public TextView Info;
}
