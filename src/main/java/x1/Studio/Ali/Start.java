package x1.Studio.Ali;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import x.quintezz.cam.R;

import x1.Studio.Ali.VideoConfig.AddUser;
import x1.Studio.Core.Account;
import x1.Studio.Core.MuteType;
import x1.Studio.Core.NetType;
import x1.Studio.Core.Plugin.Manager;
import x1.Studio.Core.ShakeType;
import x1.oem.UI.List.Menu.ContextMenuWD;
import x1.oem.UI.xButton;
import x1.oem.UI.xExitDialog;
import x1.oem.UI.xToast;
import x1.oem.UI.xUpdateDialog;

public class Start extends Activity {

    public static final String DataTransportKEY = "IsNeedStartupView";

    private List<xButton> btnList;
    private xButton xbutton = new xButton();


    private List<xButton> buttonList = new ArrayList<xButton>();
    private int HeightPixels = -1;
    private boolean IsPressExit = false;

    private boolean IsSysConfigMenu = false;
    private boolean IsStartuped = false;
    private boolean IsFirst = true;//是否是首次执行

    private Manager PluginManager;

    long touchTime = 0;

    // 扫描二维码用

    private final int REQUEST_CODE = 20140510;
    /**
     * MainView and StartupView overlap: StartupView covers the form until ShowMan hides it.
     */
    private View MainView;
    private View StartupView;
    private ImageView startupImg;
    private CheckBox cbPassWord, cbShowPwd;
    private EditText tbUserName, tbPassword;
    private ContextMenuWD xContextMenu;

    //更新

    Handler handler = new Handler() {
        // Only message 2 does work. It starts a worker thread that fetches the server version and,
        // if it is newer, shows the update dialog and swaps the info button for its "new" variant.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    final String packgeName = Start.this.getPackageName();
                    boolean testMode = packgeName.equals("x.quintezz.cam") || packgeName.equals("x.quintezz.cam");
                    if (testMode) {
                        new Thread(new Runnable() {
                            public void run() {
                                // A looper is prepared so the dialog created in doNewVersionUpdate
                                // can be built on this worker thread; Looper.loop at the end then
                                // keeps the thread processing its messages and does not return.
                                Looper.prepare();
                                boolean status = Update.getServerVerCode(getApplicationContext());
                                if (status) {
                                    int VerCode = Update.getVerCode(Start.this, packgeName);
                                    // newVerCode comes from getServerVerCode and is -1 after a
                                    // parse failure, so no dialog appears then. Example: server 12
                                    // and installed 11 shows the dialog, while server 11 and
                                    // installed 11 does nothing.
                                    if (Update.newVerCode > VerCode) {
                                        doNewVersionUpdate();
                                        Start.this.findViewById(R.id.btn_Info_new).setVisibility(View.VISIBLE);
                                        Start.this.findViewById(R.id.btn_Info).setVisibility(View.GONE);
                                    }
                                }
                                Looper.loop();
                            }
                        }).start();
                    }
                    break;
                default:
                    break;
            }
        }
    };


    private ImageButton BtnRecorded;
    private SharedPreferences pushSwichFlag = null, soundwifiFlag = null;

    /**
     * The menu is built once and reused; later calls only reload its items. Picking an item fills
     * the fields through Get, and deleting one goes through Del and then refreshes the list. A
     * null or empty NameList shows a toast instead.
     */
    private void ShowRecordedContextMenu() {
        IsPressExit = false;
        if (NameList != null) {
            if (NameList.size() > 0) {
                if (xContextMenu == null) {
                    xContextMenu = new ContextMenuWD(this, findViewById(R.id.mainView));
                    xContextMenu.setTitle(getResources().getString(R.string.str_RecordedUsrInfo_Title));
                    xContextMenu.SetOnItemClickListener(new ContextMenuWD.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position, long id) {
                            // The item id, not the position, is used as the index into NameList.
                            itemSelected = (int) id;
                            Get(NameList.get(itemSelected));
                        }

                        @Override
                        public void onItemDeleteClick(int position) {
                            if (Del(NameList.get(position))) {
                                RestRecordedContextMenuData();
                            }
                        }

                    });
                }

                xContextMenu.SetItem(NameList);
                xContextMenu.Show();
            } else {
                xToast.makeText(this, R.string.str_RecordedUsrInfo_NoOne).show();
            }
        } else {
            xToast.makeText(this, R.string.str_RecordedUsrInfo_NoOne).show();
        }
    }


    /**
     * Reloads the names from the account store after a delete. When none remain, the open menu is
     * closed and a toast shows. Otherwise the menu is updated in place; the non-null menu that
     * branch needs is guaranteed because this is only called from the menu's own delete callback.
     */
    private void RestRecordedContextMenuData() {
        NameList = new Account().GetNameList(getApplicationContext());
        if (NameList.size() == 0) {
            if (xContextMenu != null) {
                if (xContextMenu.isShowing()) {
                    xContextMenu.dismiss();
                }
            }
            xToast.makeText(this, R.string.str_RecordedUsrInfo_NoOne).show();
        } else {
            xContextMenu.SetItem(NameList);
            xContextMenu.UpdateSubListView();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView or the window rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.c_n);
        // Defaults to true, so the startup fade runs unless the caller passes false.
        IsFirst = getIntent().getBooleanExtra(DataTransportKEY, true);
        MainView = findViewById(R.id.mainView);
        StartupView = findViewById(R.id.startupView);
        StartupView.setVisibility(View.VISIBLE);
        tbUserName = (EditText) findViewById(R.id.login_edit_account);
        startupImg = (ImageView) findViewById(R.id.startupImage);
        tbPassword = (EditText) findViewById(R.id.login_edit_pwd);
        cbPassWord = (CheckBox) findViewById(R.id.login_cb_openvibra);
        ((Button) findViewById(R.id.start_btn_login)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginNow();
            }
        });
        ((ImageButton) findViewById(R.id.start_btn_scan)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowSysScanView();
            }
        });

        ((TextView) findViewById(R.id.start_btn_register)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goRegister();
            }
        });
        // Remembering the password starts enabled.
        cbPassWord.setChecked(true);
        btnList = new ArrayList<xButton>();

        BottomBtnLan = (Button) findViewById(R.id.lan_btn);

        ((TextView) findViewById(R.id.internet_text)).setTextColor(getResources().getColor(R.color.x_button_selected));
        BottomBtnInternet = (Button) findViewById(R.id.internet_btn);
        findViewById(R.id.internet_btn).setBackgroundResource(R.drawable.start_bottom_remote_s);


        BottomBtnFile = (Button) findViewById(R.id.file_btn);
        BottomBtnEvent = (Button) findViewById(R.id.event_btn);
        BottomBtnInfo = (Button) findViewById(R.id.info_btn);
        BottomBtnInfoNew = (Button) findViewById(R.id.info_n_btn);
        BtnRecorded = (ImageButton) findViewById(R.id.login_btn_record);
        BtnRecorded.setOnClickListener(new OnClickListener() {
                                 public void onClick(View arg0) {
                                     ShowRecordedContextMenu();
                                 }
                             }
        );

        cbPassWord.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    IsPressExit = false;
                }
            }
        });
        // 获取默认显示的像素
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        HeightPixels = dm.heightPixels;

        // 读取最后一次使用的用户信息

        Account account = (new Account(getApplicationContext())).GetDefault();
        if (tbUserName != null) {
            tbUserName.setText(account.getUserName());
        }
        if (tbPassword != null) {
            tbPassword.setText(account.getPassWord());
        }
        // NameList feeds the saved-account menu, ReSet and Del.
        NameList = account.GetNameList();
        // Each edit of the name runs ReSet, which loads the stored password for a known name or
        // clears the password field.
        tbUserName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
                ReSet(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                IsPressExit = false;
            }
        });
        // An absent preference reads as true, so the "new" info button shows until something
        // stores false.
        soundwifiFlag = this.getSharedPreferences("soundwifi", MODE_PRIVATE);
        if (soundwifiFlag.getBoolean("soundwifi", true)) {
            this.findViewById(R.id.btn_Info_new).setVisibility(View.VISIBLE);
            this.findViewById(R.id.btn_Info).setVisibility(View.GONE);
        }
        ShowMan(IsFirst);
    }

    private Button BottomBtnLan;//本地连接
    private Button BottomBtnInternet;

    /**
     * Only stores online mode and stays on this screen, unlike LanOnClick.
     */
    public void WanOnClick(View view) {
        new NetType().Set(this, true);
    }

    /**
     * Offline mode is stored before LoginNow because LoginNow reads it back through NetType.Get
     * and then skips the credential check.
     */
    public void LanOnClick(View view) {
        new NetType().Set(this, false);
        LoginNow();
    }

    private Button BottomBtnEvent;//事件记录

    /**
     * Event, file and info buttons differ only in the layout index handed to Main through Go: 3, 2
     * and 4.
     */
    public void EventOnClick(View view) {

        Go(3);
    }

    private Button BottomBtnFile;//本地文件

    public void FileOnClick(View view) {

        Go(2);

    }

    private Button BottomBtnInfo;
    private Button BottomBtnInfoNew;

    public void InfoOnClick(View view) {
        Go(4);
    }

    private int itemSelected = -1;

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * CLEAR_TOP removes activities above an existing ForgotPwd instance instead of stacking a
     * second one.
     */
    public void goForgot(View v) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(Start.this, ForgotPwd.class);
        startActivity(intent);
    }

    /**
     * Chooses the startup picture and then reveals the form. A downloaded image at Global.root +
     * "startup" is used only when the file exists and the package name matches; otherwise the
     * bundled drawable is used. With animation, the startup view fades out while the form fades
     * in, and IsStartuped turns true only when the fade ends. Until then onKeyDown swallows every
     * key.
     */
    private void ShowMan(boolean showAnimation) {
        try {
            String startup = Global.root + "startup";
            File file = new File(startup);
            boolean testMode = getPackageName().equals("x.quintezz.cam");
            if (file.exists() && testMode) {
                startupImg.setImageBitmap(BitmapFactory.decodeFile(startup));
            } else {
                // The fallback goes on the background, while a downloaded file is set as the image
                // content.
                startupImg.setBackgroundResource(R.drawable.startup);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (showAnimation) {
            Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            fadeOut.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Hiding the view after the fade keeps it from covering the form and catching
                    // touches.
                    StartupView.setVisibility(View.GONE);
                    MainView.requestFocus();
                    IsStartuped = true;
                }
            });

            Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
            StartupView.startAnimation(fadeOut);
            MainView.startAnimation(fadeIn);
        } else {
            StartupView.setVisibility(View.GONE);
            MainView.setVisibility(View.VISIBLE);
            MainView.requestFocus();
            IsStartuped = true;
        }
    }

    /**
     * Whether the URI uses the private device scheme.
     */
    private boolean isPrivateURI(String uri) {
        boolean isPrivate = false;
        if (uri != null) {
            String head = "p2p://dev/";
            isPrivate = uri.startsWith(head);
        }
        return isPrivate;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onActivityResult runs before onResume when returning from the scanner. The intent it
        // sets is therefore the one analysed here, so scanned codes are handled on the same path
        // as launch intents.
        Analyze(this.getIntent());

    }


    /**
     * A true boolean extra logs in straight away with whatever the fields hold. Otherwise the mode
     * is forced to online, and a string extra that is a private URI supplies user and password.
     * Any other string is ignored.
     */
    private void Analyze(Intent intent) {
        if (intent != null) {
            System.out.println(intent);
            boolean byplugin = intent.getBooleanExtra("owner@mail.example", false);
            if (byplugin) {
                LoginNow();
            } else {
                // Every non-plugin resume resets the stored network mode to online, overriding an
                // earlier LanOnClick choice.
                new NetType(this).Set(this, true);
                Bundle bundle = intent.getExtras();
                String data = null;
                if (bundle != null) {
                    data = bundle.getString("scan.result@mail.example");
                }
                if (data != null) {
                    if (isPrivateURI(data)) {
                        Uri uri = Uri.parse(data);
                        String user = uri.getQueryParameter("u");
                        String password = uri.getQueryParameter("p");

                        if (IsNeedAutoSetUserInfo(user, password)) {
                            LoginNow();
                        } else {
                            xToast.makeText(this, R.string.str_UserName_And_PassWord_No_Empty).show();
                        }
                    }
                } else if (bundle == null) {

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                        }
                    }, 100);
                }

            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }


    /**
     * Fills the fields only when both values are non-null and non-empty after trimming. Example: user
     * " user1 " and password "" returns false and leaves the form untouched, so the caller shows the
     * empty-field toast.
     */
    private boolean IsNeedAutoSetUserInfo(String user, String password) {
        if (user != null && password != null) {
            user = user.trim();
            password = password.trim();

            if (user.length() > 0 && password.length() > 0) {
                tbUserName.setText(user);
                tbPassword.setText(password);
                return true;
            }
        }
        return false;
    }


    private void goRegister() {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setClass(this, AddUser.class);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 公用登录函数
    private void LoginNow() {
        // Mute is turned off and shake on at every login, in both modes.
        boolean isOnline = new NetType().Get(Start.this);
        new MuteType().Set(this, false);
        new ShakeType().Set(this, true);
        if (isOnline) {
            String name = tbUserName.getText().toString().trim();
            String word = tbPassword.getText().toString().trim();
            // Both values are trimmed first, so input of only spaces counts as empty.
            if (name.length() > 0 && word.length() > 0) {
                // The account is stored with the remember-password checkbox state before Splash
                // starts, so it becomes the default shown next time.
                new Account(name, word).Save(this, true, cbPassWord.isChecked());

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(this, Splash.class);
                intent.putExtra("Name", name);
                intent.putExtra("Word", word);
                intent.putExtra("IsOnline", isOnline);
                startActivity(intent);
                // Finishing removes the login screen from the back stack.
                finish();
            } else {
                xToast.makeText(this, R.string.str_UserName_And_PassWord_No_Empty).show();
            }
        } else {
            // In offline mode no credentials are checked or passed; Splash receives only the false
            // flag.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(this, Splash.class);
            intent.putExtra("IsOnline", isOnline);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Before the startup fade ends, every key is consumed and ignored. Afterwards Back opens the
     * exit dialog and is consumed, and other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (IsStartuped) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                new xExitDialog(this, R.style.MyDialog).show();
            } else {
                return super.onKeyDown(keyCode, event);
            }

        }
        return true;
    }

    private void ShowSysScanView() {
        Intent intent = new Intent();
        intent.setClass(this, CaptureActivity.class);
        // The result comes back to onActivityResult under REQUEST_CODE.
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed scan leaves the current intent unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }

        try {
            // Replacing the intent makes the next onResume run
            // Analyze on the scanner's result, which must carry the URI in the same string extra
            // that launch intents use.
            switch (requestCode) {
                // 二维码扫描完成后的处理
                case REQUEST_CODE:
                    // 重新设置当前Activity的数据
                    setIntent(data);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null until onCreate loads it; every reader checks for null or runs after onCreate.
     */
    ArrayList<String> NameList;

    /**
     * Removes a stored account and returns whether the store succeeded. On success NameList is
     * reloaded. If the deleted name is the one in the name box, both fields are cleared and the
     * remember checkbox goes back to checked.
     */
    private boolean Del(String Name) {
        Account Account = new Account(this);
        boolean result = Account.Del(Name);
        if (result) {
            NameList = Account.GetNameList();
            String LastName = tbUserName.getText().toString().trim();
            if (LastName.equals(Name)) { // 如果登陆的正好是这个用户，则清空当前框数据
                tbUserName.setText("");
                tbPassword.setText("");
                cbPassWord.setChecked(true);
            }
        }
        return result;
    }


    /**
     * FromIndex travels as "nowLayout" so Main can open that page. This screen then finishes, as
     * after login.
     */
    private void Go(int FromIndex) {


        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        intent.setClass(Start.this, Main.class);
        bundle.putInt("nowLayout", FromIndex);
        intent.putExtras(bundle);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();


    }

    /**
     * Posts message 2, the only message the handler acts on, to start the version check.
     */
    private void checkUpdate() {
        Message msg = new Message();
        msg.what = 2;
        handler.sendMessage(msg);
    }

    private void doNewVersionUpdate() {
        // The flag is set before the dialog shows so other code reading Update.isUpdate sees that
        // an update was offered.
        Update.isUpdate = true;
        new xUpdateDialog(this, R.style.MyDialog).show();
    }

    /**
     * Loads a saved account into the form; the remember checkbox follows whether a password was
     * stored. The name must be set first. Its setText triggers ReSet, which may overwrite the
     * password field, and the explicit password set afterwards wins.
     */
    private void Get(String Name) {
        Account Account = (new Account(this)).Get(Name);
        tbUserName.setText(Account.getUserName());
        tbPassword.setText(Account.getPassWord());
        String p = Account.getPassWord();
        if (p.length() > 0) {
            cbPassWord.setChecked(true);
        } else {
            cbPassWord.setChecked(false);
        }
    }

    /**
     * Looks the trimmed name up in NameList. A match loads that account's password and sets the
     * checkbox from it; no match or an empty name clears the password. A null name changes
     * nothing.
     */
    private void ReSet(String Name) {
        boolean isHaved = false;
        if (Name != null) {
            Name = Name.trim();
            if (Name.length() > 0 && NameList != null) {
                for (int i = 0; i < NameList.size(); i++) {
                    if (NameList.get(i).equals(Name)) {
                        isHaved = true;
                        break;
                    }
                }
            }
            if (isHaved) {
                Account Account = (new Account(this)).Get(Name);
                tbPassword.setText(Account.getPassWord());
                String p = Account.getPassWord();
                if (p.length() > 0) {
                    cbPassWord.setChecked(true);
                } else {
                    cbPassWord.setChecked(false);
                }
            } else {
                tbPassword.setText("");
            }
        }
    }

    private void showAd() {
    }

    /**
     * Downloads startup.png next to the update files, decodes it and writes it back as a
     * full-quality PNG to Global.root/startup, where ShowMan looks on the next start. The work
     * runs on its own thread because of the network access, and any failure is only printed.
     */
    private void downLoadStartupImage() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    URL url = new URL(Update.UPDATE_VER + "startup.png");
                    HttpURLConnection conn = (HttpURLConnection) url
                            .openConnection();
                    conn.setDoInput(true);
                    conn.connect();
                    InputStream is = conn.getInputStream();
                    Bitmap mBitmap = BitmapFactory.decodeStream(is);
                    FileOutputStream fos = new FileOutputStream(new File(
                            Global.root, "startup"));
                    boolean done = mBitmap.compress(
                            Bitmap.CompressFormat.PNG, 100, fos);
                    if (done) {
                        fos.flush();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


}
