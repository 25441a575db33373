/*
 * An empty LinearLayout subclass whose two constructors only pass their arguments to the base
 * class.
 */
package x.Studio.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class xIpEdit extends LinearLayout{

	public xIpEdit(Context context) {
		super(context);
	}
	
	public xIpEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
}
