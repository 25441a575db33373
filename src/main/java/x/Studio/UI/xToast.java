/*
 * Builds short toasts from the app's context_toast layout, placed 80 px above the bottom edge, and
 * puts the message into that layout's tvMsg text view. The two overloads differ only in taking a
 * string resource id or a literal string. Neither one shows the toast, so callers must call show()
 * on the result.
 */
package x.Studio.UI;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import x.Studio.Ali.R;

public class xToast {
	public static Toast makeText(Context context, int resId){
		Toast toast = new Toast(context);
		toast.setGravity(Gravity.BOTTOM, 0, 80);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = layoutInflater.inflate(R.layout.context_toast, null);
        TextView tvMsg = (TextView)v.findViewById(R.id.tvMsg);
        tvMsg.setText(resId);
        toast.setView(v);
        toast.setDuration(Toast.LENGTH_SHORT);
        return toast;  	
	}
	
	public static Toast makeText(Context context, String msg){
		Toast toast = new Toast(context);
		toast.setGravity(Gravity.BOTTOM, 0, 80);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = layoutInflater.inflate(R.layout.context_toast, null);
        TextView tvMsg = (TextView)v.findViewById(R.id.tvMsg);
        tvMsg.setText(msg);
        toast.setView(v);
        toast.setDuration(Toast.LENGTH_SHORT);
        return toast;
	}	
}
