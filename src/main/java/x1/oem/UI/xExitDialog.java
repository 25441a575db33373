/*
 * Confirmation dialog for leaving the app, with two choices. One button logs out, turns the stored
 * push flag on, dismisses the dialog and finishes the hosting Activity. The other button ends the
 * whole process. The context passed in must be an Activity, because the first choice casts it to
 * one.
 */
package x1.oem.UI;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Process;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import x.quintezz.cam.R;

import x1.Studio.Core.Tool;

public class xExitDialog extends Dialog {
    private RelativeLayout loadingView;
    private Button exitBtn;
    private Button backgroundBtn;
    public TextView downVer;
    public TextView downVerInfo;
    public ProgressBar downPb;
    public TextView downTv;
    private boolean updateStop = false;
    private SharedPreferences pushSwichFlag = null;

    Context context;

    public xExitDialog(Context context, int style) {
        super(context, style);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exit);
        initView();
    }

    private void initView() {
        backgroundBtn = (Button) findViewById(R.id.exit_sure_btn);
        exitBtn = (Button) findViewById(R.id.exit_cancal_btn);
        backgroundBtn.setOnClickListener(new backgroundClickListener());
        exitBtn.setOnClickListener(new exitClickListener());
        // Push preference store that the first button writes; it exists only after onCreate has
        // run.
        pushSwichFlag = context.getSharedPreferences("pushFlag", Context.MODE_PRIVATE);
    }


    private class ExitAsyncTask extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            // No background work is done here; the task only defers the exit until onPostExecute
            // runs on the main thread.
            return 1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // System.exit normally does not return, so killProcess runs only if it does.
            System.exit(0);
            Process.killProcess(Process.myPid());
        }
    }

    class backgroundClickListener implements android.view.View.OnClickListener {
        @Override
        public void onClick(View v) {
            Tool.IsLogin = false;
            // commit writes synchronously, so the flag is stored before the Activity finishes.
            pushSwichFlag.edit().putBoolean("push", true).commit();
            xExitDialog.this.dismiss();
            ((Activity) context).finish();
        }
    }

    class exitClickListener implements android.view.View.OnClickListener {
        @Override
        public void onClick(View v) {
            new ExitAsyncTask().execute();
        }
    }

}
