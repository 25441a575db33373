/*
 * Builds short toasts with a custom layout near the bottom of the screen, from either a string
 * resource or literal text. Callers must call show on the returned toast.
 */
package x1.oem.UI;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import x.quintezz.cam.R;

public class xToast {

    public static Toast makeText(Context context, int resId) {
        Toast toast = new Toast(context);
        // Bottom-centred and raised 80 pixels above the bottom edge.
        toast.setGravity(Gravity.BOTTOM, 0, 80);

        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.context_toast, null);
        TextView tvMsg = (TextView) view.findViewById(R.id.tvMsg);
        // The two overloads differ only here: in this one the int is taken as a string resource
        // id.
        tvMsg.setText(resId);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        return toast;
    }

    public static Toast makeText(Context context, String text) {
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.BOTTOM, 0, 80);
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.context_toast, null);
        TextView tvMsg = (TextView) view.findViewById(R.id.tvMsg);
        tvMsg.setText(text);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        return toast;
    }
}
