package x1.oem.UI;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ItemHolder {
	public View I;
	public ImageView T;
	public TextView N;
	public TextView O;
}
