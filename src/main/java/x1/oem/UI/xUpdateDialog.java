/*
 * Offers an app update, downloads the package on a worker thread with a progress bar, and then
 * opens the system installer. The update button starts downFile, whose thread runs down_file.
 * down_file writes the stream to storage in 1 KB chunks and posts numbered messages to the
 * handler. The handler, on the thread that created the dialog, updates the bar and text, shows an
 * error toast, or calls update. The cancel button dismisses the dialog and sets updateStop, which
 * the download loop checks after every read.
 */
package x1.oem.UI;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import x.quintezz.cam.R;

import x1.Studio.Ali.Global;
import x1.Studio.Ali.Update;

public class xUpdateDialog extends Dialog {
    private RelativeLayout loadingView;
    private Button updateBtn;
    private Button cancalBtn;
    public TextView downVer;
    public TextView downVerInfo;
    public ProgressBar downPb;
    public TextView downTv;
    private boolean updateStop = false;
    Context context;
    /**
     * Byte length reported by the server; it is set, and known to be positive, before any progress
     * message is posted.
     */
    int fileSize;
    int downLoadFileSize;

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (!Thread.currentThread().isInterrupted()) {
                // Codes: 0 starts the download and sets the bar's maximum, 1 reports progress, 2
                // means finished, and -1 means failure.
                switch (msg.what) {
                    case 0:
                        downPb.setMax(fileSize);
                        // falls through to refresh the progress
                    case 1:
                        downPb.setProgress(downLoadFileSize);
                        // Whole-number percent; for example, 512 of 2048 bytes gives 512 * 100 /
                        // 2048 = 25, shown as "25%".
                        int result = downLoadFileSize * 100 / fileSize;
                        // The text colour changes only when the percentage is exactly 50.
                        if (result == 50) {
                            downTv.setTextColor(Color.BLACK);
                        }
                        downTv.setText(result + "%");
                        break;
                    case 2:
                        update();
                        break;
                    case -1:
                        String error = msg.getData().getString("error");
                        // The error text carried by the message is not shown; a fixed
                        // network-error string is shown instead.
                        xToast.makeText(context, R.string.str_Net_Error).show();
                        dismiss();
                        break;
                }
            }
            super.handleMessage(msg);
        }
    };

    public xUpdateDialog(Context context, int style) {
        super(context, style);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a);
        initView();
    }

    private void initView() {
        loadingView = (RelativeLayout) findViewById(R.id.loadingView);
        downVer = (TextView) findViewById(R.id.down_ver);
        downPb = (ProgressBar) findViewById(R.id.down_pb);
        downTv = (TextView) findViewById(R.id.down_tv);
        downVerInfo = (TextView) findViewById(R.id.down_verinfo);
        updateBtn = (Button) findViewById(R.id.updateBtn);
        cancalBtn = (Button) findViewById(R.id.cancalBtn);
        updateBtn.setOnClickListener(new updateClickListener());
        cancalBtn.setOnClickListener(new cancalClickListener());
        downVer.setText(Update.newVerName + "");
        downVerInfo.setText(Update.verInfo + "");
    }

    class updateClickListener implements android.view.View.OnClickListener {
        @Override
        public void onClick(View v) {
            loadingView.setVisibility(View.VISIBLE);
            // Hiding the button keeps a second download from starting while this one runs.
            updateBtn.setVisibility(View.GONE);
            downFile();
        }
    }

    class cancalClickListener implements android.view.View.OnClickListener {
        @Override
        public void onClick(View v) {
            dismiss();
            updateStop = true;
        }
    }

    private void downFile() {
        new Thread() {
            public void run() {
                // Gives the worker thread its own looper; Looper.loop then keeps the thread
                // running after the download ends.
                Looper.prepare();
                try {
                    down_file(Update.UPDATE_SERVER + Update.UPDATE_APKNAME);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure, including the size and null-stream checks below, is reported as
                    // message -1.
                    sendMsg(-1);
                }
                Looper.loop();
            }
        }.start();
    }

    public void down_file(String url) throws IOException {
        File file = new File(Global.root);
        if (!file.exists()) {
            if (file.mkdirs()) {
                System.out.println("已经创建文件存储目录");
            } else {
                System.out.println("创建目录失败");
            }
        }
        URL myURL = new URL(url);
        URLConnection conn = myURL.openConnection();
        conn.connect();
        InputStream is = conn.getInputStream();
        this.fileSize = conn.getContentLength();
        // A missing or zero length fails here before the file is opened, which also keeps the
        // percentage from dividing by zero.
        if (this.fileSize <= 0) {
            throw new RuntimeException("无法获知文件大小 ");
        }
        if (is == null) {
            throw new RuntimeException("stream is null");
        }
        FileOutputStream fos = new FileOutputStream(Global.root + Update.UPDATE_APKNAME);
        byte[] buf = new byte[1024];
        downLoadFileSize = 0;
        sendMsg(0);
        do {
            int numread = is.read(buf);
            // updateStop is checked after every read, so cancelling stops within one chunk and
            // leaves the partial file on disk.
            if (numread == -1 || updateStop) {
                break;
            }
            fos.write(buf, 0, numread);
            downLoadFileSize += numread;
            sendMsg(1);
        } while (true);
        fos.close();
        // a cancelled download leaves an incomplete file, so it is not installed
        if (!updateStop) {
            sendMsg(2);
        }
        try {
            is.close();
        } catch (Exception ex) {
            Log.e("tag", "error: " + ex.getMessage(), ex);
        }
    }

    private void sendMsg(int what) {
        // Messages are queued to the handler's thread, so the views change there and not on the
        // download thread.
        Message msg = new Message();
        msg.what = what;
        handler.sendMessage(msg);
    }

    public void update() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Asks the system to open the saved file as an Android package archive, which brings up
        // the installer, and then closes the dialog.
        intent.setDataAndType(Uri.fromFile(new File(Global.root, Update.UPDATE_SAVENAME)), "application/vnd.android.package-archive");
        context.startActivity(intent);
        dismiss();
    }
}
