/*
 * Row holder that keeps a list row's TextView, so a reused row needs no findViewById.
 */
package x.Studio.UI.List;

import android.widget.TextView;

public class ItemHolder {
	public TextView Name;
}
