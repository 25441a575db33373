/*
 * Handles alarm pushes and network changes. An alarm message, arriving as a broadcast or through a
 * direct startPush call, becomes a stored Event, an optional FTP file download and a status-bar
 * notification. A regained connection starts the login activity instead. Both push paths follow
 * the same steps: skip the push if the last one was under a second ago, take the title from the
 * text before the first ';', and build the display text from the alarm name saved for the code.
 * They then decode the part after ';' into FTP details, insert the Event and notify.
 * Global.pushTime and Global.loginTime hold the throttling state across calls and instances.
 */
package x1.Studio.Core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import x.quintezz.cam.R;

import x1.Studio.Ali.Global;
import x1.Studio.Ali.Main;
import x1.Studio.Ali.NetConnect;

public class MyReceiver extends BroadcastReceiver {
    private static final String TAG = "MyReceiver";
    private String message;
    private String codeValue;
    private String title;
    private String alarmName;
    /**
     * Created lazily by getInstance; instances made with the public constructor are separate from
     * it.
     */
    private static MyReceiver myReceiver;
    /**
     * Both preference handles are reloaded on every startPush and onReceive call.
     */
    private SharedPreferences pushSwichFlag = null;
    private SharedPreferences codeFlag = null;

    public MyReceiver() {
    }

    public static MyReceiver getInstance() {
        if (myReceiver == null) {
            myReceiver = new MyReceiver();
        }
        return myReceiver ;
    }

    /**
     * startMessage takes the form title;payload, where payload is either (null) or an encoded
     * buffer; startCode selects the saved alarm name.
     */
    public  void startPush(Context context, String startMessage, String startCode){
        pushSwichFlag = context.getSharedPreferences("pushFlag", Context.MODE_PRIVATE);
        codeFlag = context.getSharedPreferences("code", Context.MODE_PRIVATE);
        if (pushSwichFlag != null) {
            if (pushSwichFlag.getBoolean("push", true)) {
                // Drops a push that arrives less than 1000 ms after the last handled one. For
                // example, with pushTime 10000 and now 10800 the method returns here. pushTime
                // only moves once a push has been handled.
                long now = System.currentTimeMillis();
                if ((now - Global.pushTime) < 1000) {
                    return;
                }
                SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String date = sdf.format(new Date(System.currentTimeMillis()));

                String message = startMessage;
                System.out.println("message="+message);
                // A message with no ';' splits into a single element. fields[1] below then throws
                // inside the try, and the catch still lets the Event and notification go ahead.
                String[] fields=message.split(";");
                this.title=fields[0];

                // The code preferences map a code to an alarm name. A saved name Door gives "Door
                // " followed by the timestamp; a missing or empty name falls back to "Alarm " plus
                // the timestamp.
                alarmName = codeFlag.getString(startCode, null);
                if(alarmName != null && !alarmName.equals("")){
                    message = alarmName + " "+ date;
                }else {
                    message = "Alarm " + date;
                }
                String path = "";
                String fileName = "";
                String localPath = "";
                try {
                    String pushBuf = fields[1];
                    // (null) marks a push with no attached file; anything else is decoded and
                    // split again.
                    if(!pushBuf.equals("(null)")){
                        pushBuf = sccDecodePushBuf(pushBuf);
                        System.out.println("new message="+pushBuf);
                        fields=pushBuf.split(";");
                    }
                    // The decoded layout is domain/dir/...;remote name;port;user;password. The
                    // header's first segment is the FTP host, and the remaining segments form the
                    // directory.
                    if(!pushBuf.equals("(null)")){
                        String header=fields[0];
                        String[] pathParts=header.split("/");
                        String domain = pathParts[0];
                        path = getPath(pathParts);
                        String remoteName=fields[1];
                        // A non-numeric port throws NumberFormatException, which the catch absorbs
                        // before localPath and fileName are set, so no download starts and both
                        // stay empty.
                        int port = Integer.parseInt(fields[2]);
                        String username = fields[3];
                        String password = fields[4];
                        localPath = Global.GetAlarmFilePath();
                        fileName = new File(remoteName).getName();

                        FtpUtil ftp = new FtpUtil(username,password,domain,port,path,remoteName,localPath,fileName);
                        ftp.start();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                // The Event gets the planned local file path, or an empty string when there was no
                // attachment or parsing failed early.
                Event event = new Event(context,this.title,message,(localPath+fileName));
                event.insert();
                showNotification(context,this.title,message);
                // Because the time is stamped last, the one-second window counts from the end of
                // handling.
                Global.pushTime = now;
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The broadcast path mirrors startPush, but reads the message and code from the message
        // and codevalue extras and keeps them in fields.
        Bundle bundle = intent.getExtras();
        this.pushSwichFlag = context.getSharedPreferences("pushFlag", Context.MODE_PRIVATE);
        this.codeFlag = context.getSharedPreferences("code", Context.MODE_PRIVATE);
        // When the push preference, which defaults to true, is false, every action is ignored.
        // This includes connectivity changes, because both branches sit inside this check.
        if (pushSwichFlag.getBoolean("push", true)) {
            if ("studycode.action.broadcast".equals(intent.getAction())) {
                long now = System.currentTimeMillis();
                if ((now - Global.pushTime) < 1000) {
                    return;
                }
                SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String date = sdf.format(new Date(System.currentTimeMillis()));
                this.message = bundle.getString("message");
                this.codeValue = bundle.getString("codevalue");

                System.out.println("message="+this.message);
                String[] fields=this.message.split(";");
                this.title=fields[0];
                alarmName = codeFlag.getString(this.codeValue, null);
                if(alarmName != null && !alarmName.equals("")){
                    this.message = alarmName + " "+ date;
                }else {
                    this.message = "Alarm " + date;
                }
                String path = "";
                String fileName = "";
                String localPath = "";
                try {
                    String pushBuf = fields[1];
                    if(!pushBuf.equals("(null)")){
                        pushBuf = sccDecodePushBuf(pushBuf);
                        System.out.println("new message="+pushBuf);
                        fields=pushBuf.split(";");
                    }
                    if(!pushBuf.equals("(null)")){
                        String header=fields[0];
                        String[] pathParts=header.split("/");
                        String domain = pathParts[0];
                        path = getPath(pathParts);
                        String remoteName=fields[1];
                        int port = Integer.parseInt(fields[2]);
                        String username = fields[3];
                        String password = fields[4];
                        localPath = Global.GetAlarmFilePath();
                        fileName = new File(remoteName).getName();

                        FtpUtil ftp = new FtpUtil(username,password,domain,port,path,remoteName,localPath,fileName);
                        ftp.start();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                Event event = new Event(context,this.title,message,(localPath+fileName));
                event.insert();

                // 在状态栏显示
                showNotification(context,this.title,message);
                Global.pushTime = now;

            } else if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
                long now = System.currentTimeMillis();
                if( (now - Global.loginTime) < 5000){
                    return;
                }
                ConnectivityManager conMan = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if(conMan != null){
                    // The first network in the CONNECTED state triggers one login and ends the
                    // scan. loginTime is stamped whether or not any network was connected.
                    NetworkInfo[] allNetInfo = conMan.getAllNetworkInfo();
                    for (int i = 0; i < allNetInfo.length; i++) {
                        NetworkInfo info = allNetInfo[i];
                        NetworkInfo.State stat = info.getState();
                        if (NetworkInfo.State.CONNECTED == stat) {
                            System.out.println("------------> Network is ok");
                            Global.loginTime = now;
                            Login(context);
                            return;
                        }
                    }
                }
                Global.loginTime = now;
            }
            else {
                Log.d(TAG, "Unhandled intent - " + intent.getAction());

            }
        }
    }

    /**
     * Joins every part after the domain, each followed by '/'. So ["host","a","b"] gives "a/b/",
     * and ["host"] gives an empty string.
     */
    private String getPath(String[] pathParts) {
        String path = "";
        for (int i = 1; i < pathParts.length; i++) {
            path = path + pathParts[i];
            path = path + "/";
        }
        return path;
    }


    /**
     * Decoding is delegated to OnlineService.sccDecodeBuf.
     */
    private String sccDecodePushBuf(String recToDecode) {
        return OnlineService.sccDecodeBuf(recToDecode);
    }

    /**
     * Starts NetConnect with the stored user name and password, but only when the default Account
     * reports complete info. FLAG_ACTIVITY_NEW_TASK is required because a receiver's context has
     * no activity task.
     */
    private void Login(Context context) {
        //账号信息完整时才启动登录界面
        Account currentAccount = new Account(context).GetDefault();
        if (currentAccount.IsCompleteInfo()) {
            Intent intent = new Intent();
            intent.putExtra("Name", currentAccount.getUserName());
            intent.putExtra("Word", currentAccount.getPassWord());
            intent.setAction(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(context, NetConnect.class);
            context.startActivity(intent);
        }
    }

    private void showNotification(Context context, String title, String message) {
        // Before Android O the platform builder is used directly. From O on, a notification must
        // belong to a channel, so channel_1 is created first; the platform accepts creating the
        // same channel again.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            long when = System.currentTimeMillis();
            NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent i = new Intent();
            Bundle bundle = new Bundle();
            i.setClass(context, Main.class);
            i.putExtras(bundle);
            i.setAction(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0, so
            // tapping the notification opens Main with the current intent.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                    i, PendingIntent.FLAG_CANCEL_CURRENT);

            Notification notification = new Notification.Builder(context)
                    .setSmallIcon(R.drawable.icon)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setContentIntent(contentIntent)
                    .setContentText(message)
                    .setContentTitle(title)
                    .setAutoCancel(true)
                    .build();
            // The fixed id 0 makes each new alarm replace the previous notification rather than
            // stack beside it.
            nm.notify(0, notification);
        } else {
            System.out.println("107.....showNotification");
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
            NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel("channel_1", "push", NotificationManager.IMPORTANCE_DEFAULT);
            nm.createNotificationChannel(notificationChannel);
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            intent.setClass(context, Main.class);
            intent.putExtras(bundle);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            PendingIntent contentIntent = PendingIntent.getActivity(context,0,intent,PendingIntent.FLAG_CANCEL_CURRENT);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "channel_1");
            notificationBuilder.setSmallIcon(R.drawable.icon).setLargeIcon(bitmap)
                    .setContentIntent(contentIntent)
                    .setContentText(message)
                    .setContentTitle(title)
                    .setAutoCancel(true);
            Notification notification = notificationBuilder.build();
            nm.notify(0, notification);

        }
    }
}
