/*
 * Keeps one app-wide progress dialog that showMsg opens with a message and close dismisses. A
 * later showMsg replaces the stored reference, and users cannot cancel the dialog.
 */
package x1.oem.UI;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class xProgressDialog {

    static ProgressDialog progressDialog;

    public static void showMsg(String msg, Context c, DialogInterface.OnKeyListener listener) {
        progressDialog = ProgressDialog.show(c, "", msg);
        progressDialog.setCancelable(false);
        progressDialog.setOnKeyListener(listener);
    }

    public static void close() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
