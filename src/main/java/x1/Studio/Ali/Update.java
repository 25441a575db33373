/*
 * Provides static helpers for version checks. They read the installed version code or name from
 * PackageManager, fetch a text file over HTTPS, and parse the server's version JSON into static
 * fields that Start compares against the installed code. Results are shared only through those
 * static fields, so readers must run after getServerVerCode returns.
 */
package x1.Studio.Ali;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

import x.quintezz.cam.R;

public class Update {

    public static String UPDATE_SERVER = "https://updates.example/down/new/";
    public static String UPDATE_SAVENAME="plug2view.apk";
    public static String UPDATE_APKNAME = "plug2view.apk";
    public static String UPDATE_VERJSON = "newVer.txt";
    public static String UPDATE_VER = "https://updates.example/down/new/";
    /**
     * Set by Start when the update dialog is shown.
     */
    public static boolean isUpdate;
    private static String packgeName;
    private Context context;
    public static String newVerName = "";
    public static int newVerCode;
    public static String verInfo = "";

    private TextView downText;
    private ProgressBar downPb;
    static int downLoadFileSize;
    static int fileSize;
    public ProgressDialog pBar;

    private static final String TAG = "Update";




    /**
     * Returns -1 when the package is not installed.
     */
    public static int getVerCode(Context context, String packgeName) {
        int verCode = -1;
        try {
            verCode = context.getPackageManager().getPackageInfo(
                    packgeName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage());
        }
        return verCode;
    }


    /**
     * Returns an empty string when the package is not installed.
     */
    public static String getVerName(Context context, String packgeName) {
        String verName = "";
        try {
            verName = context.getPackageManager().getPackageInfo(
                    packgeName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage());
        }
        return verName;
    }

    /**
     * Connection and read each time out after 3000 ms. Lines are joined without separators, so
     * line breaks in the file are dropped before JSON parsing. An empty body gives "", and network
     * errors propagate to the caller.
     */
    public static String getContent(String path) throws Exception {
        StringBuilder result = new StringBuilder();
        String line;
        HttpClient client = new DefaultHttpClient();
        HttpParams httpParameters = client.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
        HttpConnectionParams.setSoTimeout(httpParameters, 3000);
        HttpGet get = new HttpGet(path);
        HttpResponse response = client.execute(get);
        HttpEntity entity = response.getEntity();
        if (entity != null) {
            BufferedReader br = new BufferedReader(new InputStreamReader(
                    entity.getContent(), "UTF-8"), 8 * 1024);
            while ((line = br.readLine()) != null) {
                result.append(line);
            }
            br.close();
        }
        return result.toString();

    }

    /**
     * Expects a JSON array whose first object holds verCode, verName and both info texts. Example:
     * [{"verCode":"12",...}] sets newVerCode to 12 and returns true. A missing or non-numeric
     * field resets all three fields and returns false. An empty array returns true and leaves the
     * fields as they were. A network or JSON error returns false.
     */
    public static boolean getServerVerCode(Context context) {
        try {
            UPDATE_VER = UPDATE_SERVER = context.getString(R.string.update_server);
            String jsonStr = getContent(UPDATE_VER + UPDATE_VERJSON);

            JSONArray Json = new JSONArray(jsonStr);
            if (Json.length() > 0) {
                JSONObject obj = Json.getJSONObject(0);
                try {
                    newVerCode = Integer.parseInt(obj.getString("verCode"));
                    newVerName = obj.getString("verName");
                    // The info text is chosen by device language: the Cn entry for Chinese,
                    // otherwise En.
                    boolean IsZh = Global.isZh(context);
                    if (IsZh) {
                        verInfo = obj.getString("verInfoCn");
                    } else {
                        verInfo = obj.getString("verInfoEn");
                    }
                } catch (Exception e) {
                    newVerCode = -1;
                    newVerName = "";
                    verInfo = "";
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
