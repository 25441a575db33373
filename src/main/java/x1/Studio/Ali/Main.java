/*
 * Home activity with one ListView whose adapter is swapped to show one page at a time. NowLayout
 * holds the page, and clicks, the back key and the callbacks branch on it. Binding OnlineService
 * delivers the IServiceCall. On connection, the activity registers the cloud device-list and LAN
 * callbacks and then draws the starting page. Device rows open Video, and their icons open a
 * per-device settings menu.
 */
package x1.Studio.Ali;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import x.quintezz.cam.R;

import x1.Studio.Ali.VideoConfig.AddDevice;
import x1.Studio.Ali.VideoConfig.ConfigOptions;
import x1.Studio.Ali.VideoConfig.SetAccessPwd;
import x1.Studio.Ali.VideoConfig.ConfigAlarm;
import x1.Studio.Ali.VideoConfig.ConfigCloud;
import x1.Studio.Ali.VideoConfig.ConfigLanIp;
import x1.Studio.Ali.VideoConfig.ConfigMailAlarm;
import x1.Studio.Ali.VideoConfig.ConfigMenci;
import x1.Studio.Ali.VideoConfig.ConfigNas;
import x1.Studio.Ali.VideoConfig.ConfigOnekeyWifi;
import x1.Studio.Ali.VideoConfig.ConfigSdCard;
import x1.Studio.Ali.VideoConfig.ConfigSystem;
import x1.Studio.Ali.VideoConfig.ConfigTelephones;
import x1.Studio.Ali.VideoConfig.ConfigUpdataPwd;
import x1.Studio.Ali.VideoConfig.ConfigVideo;
import x1.Studio.Ali.VideoConfig.ConfigWifiIp;
import x1.Studio.Ali.VideoConfig.QuerySdCard;
import x1.Studio.Core.Event;
import x1.Studio.Core.EventInfo;
import x1.Studio.Core.IDeviceListServiceCallback;
import x1.Studio.Core.ILanServiceCallback;
import x1.Studio.Core.IServiceCall;
import x1.Studio.Core.OnlineService;
import x1.Studio.Core.Screenshot;
import x1.Studio.Core.Terminal;
import x1.Studio.Core.TerminalLan;
import x1.Studio.Core.Tool;
import x1.oem.UI.xExitDialog;
import x1.oem.UI.xUpdateDialog;
import x1.oem.UI.List.Menu.ContextMenu;

/**
 * Pages: 0 online devices, 1 LAN devices, 2 local files, 3 events, 4 more. The page comes from
 * "nowLayout", or from "isOnline" when only that is given.
 */
public class Main extends Activity {
	/**
	 * Set when the bind completes and cleared on disconnect; page drawing and the callbacks reach
	 * the service through it.
	 */
	private IServiceCall Service;
	private ListView PageList;
	/**
	 * Current page index; Show writes it, and item clicks, the back key, onRestart and the
	 * callbacks branch on it.
	 */
	private int NowLayout;
	private xDeviceListAdapter OnlineAdapter;
	private xDeviceListAdapterForLan LanAdapter;
	/**
	 * Folder names in displayed order, so a row position on the folder list picks its folder.
	 */
	private List<String> Folders;
	/**
	 * Files of the opened folder on page 2. It is null while the folder list shows, which is how
	 * onItemClick and the back key tell the two levels apart.
	 */
	private List<Screenshot> Files;

	private ServiceConnection SerConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder service) {
			Service = (IServiceCall) service;
			Service.registerCallback(DeviceListCallback);
			Service.registerCallback(LanCallback);
			// The first page is drawn here rather than in onCreate, because Show reads the
			// service's caches.
			Show(NowLayout);
		}

		public void onServiceDisconnected(ComponentName name) {
			Service = null;
		}
	};

	private IDeviceListServiceCallback DeviceListCallback = new IDeviceListServiceCallback.Stub() {
		public void GetDeviceListCallBack() {
			// A list arriving while another page is showing is dropped, and that page is left as
			// it is.
			if (NowLayout == 0)
				Show(0);
		}

		public void TerminalOnlineCallBack() {
			// A device coming online asks for a fresh list, which comes back through
			// GetDeviceListCallBack.
			Service.GetDeviceList();
		}

		public void TerminalOfflineCallBack() {
			if (NowLayout == 0)
				Show(0);
		}

		public void LoggedInElsewhere() {
			// Both kinds of session loss end here, sending the user back to Start.
			BackToStart();
		}

		public void Disconnection() {
			BackToStart();
		}
	};

	private ILanServiceCallback LanCallback = new ILanServiceCallback.Stub() {
		public void GetDeviceListCallBack(int hkid, int channelCount, String devid, String devType, String audioType, String name) {
			if (LanAdapter != null) {
				// Each report replaces the adapter's whole list with a copy of the service cache;
				// the reported values themselves go unused.
				LanAdapter.DataSource = new ArrayList<TerminalLan>(Service.GetLanTerminalCache());
				LanAdapter.notifyDataSetChanged();
			}
		}

		// This screen only lists LAN devices, so the settings replies of the LAN callback are left
		// empty.
		public void GetWifiInfo(String list) {
		}

		public void GetAlarmMail(String mail) {
		}

		public void GetMenCiValue(int value) {
		}

		public void GetMenCiStatus(int status) {
		}

		public void GetNasParam(String param) {
		}

		public void GetTelephoneInfo(String info) {
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// nowLayout wins when present; otherwise isOnline false gives page 1, and true or
			// missing gives page 0. With no extras at all, NowLayout keeps its default 0.
			NowLayout = bundle.getInt("nowLayout", bundle.getBoolean("isOnline", true) ? 0 : 1);
		}
		PageList = (ListView) findViewById(R.id.main_list);
		PageList.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// On page 2 a row means a folder while Files is null and a file otherwise. Only
				// screenshots (type S) open; recordings (R) do nothing here.
				if (NowLayout == 0 || NowLayout == 1)
					OpenVideo(position);
				else if (NowLayout == 2 && Files == null)
					ShowFiles(Folders.get(position));
				else if (NowLayout == 2 && Files.get(position).Type.equals("S"))
					ShowPicture(Files.get(position).FilePath);
				else if (NowLayout == 3) {
					EventInfo event = ((xEventListAdapter) PageList.getAdapter()).DataSource.get(position);
					// An alarm whose push named no picture has none to show.
					if (!event.getPath().equals(""))
						ShowPicture(event.getPath());
				} else if (NowLayout == 4)
					MoreItemClick(position);
			}
		});
		// Splash unbinds as it closes; this bind keeps the service and its session alive.
		bindService(new Intent(this, OnlineService.class), SerConnection, BIND_AUTO_CREATE);
	}

	private void Show(int page) {
		// Files is cleared on every page change. So after switching pages from inside a folder,
		// Back shows the exit dialog rather than the folder list.
		NowLayout = page;
		Files = null;
		if (page == 0) {
			// A new adapter is built on each call from the service's current online cache.
			OnlineAdapter = new xDeviceListAdapter(this, Service.GetOnlineTerminalCache(), 0, IconListener);
			PageList.setAdapter(OnlineAdapter);
		} else if (page == 1) {
			// LAN registration with the service is guarded by Tool.IsLanInit, which is set here so
			// later visits skip it.
			if (!Tool.IsLanInit) {
				Service.RegionLanServer();
				Tool.IsLanInit = true;
			}
			// The page keeps its own copy, taken in LanCallback on the main thread: the service's list
			// changes on the SDK's thread and is cleared when a closed screen lets go of its callback.
			LanAdapter = new xDeviceListAdapterForLan(this, new ArrayList<TerminalLan>(Service.GetLanTerminalCache()), 0, IconListener);
			PageList.setAdapter(LanAdapter);
			// Asked after the new adapter is set, so replies handled by LanCallback fill this
			// page's adapter.
			Service.RefreshLan();
		} else if (page == 2) {
			Folders = new ArrayList<String>();
			// listFiles gives null for a missing or unreadable directory; the page then shows no
			// folders.
			File[] dirs = new File(Global.GetRecordVideoFilePath()).listFiles();
			if (dirs != null) {
				for (File dir : Tool.sortFileList(dirs)) {
					if (dir.isDirectory())
						Folders.add(dir.getName());
				}
			}
			PageList.setAdapter(new xFileListAdapter(this, Folders));
		} else if (page == 3) {
			PageList.setAdapter(new xEventListAdapter(this, new Event(this).GetEventList()));
		} else {
			String[] items = { getString(R.string.str_more_guide), getString(R.string.str_more_update),
					getString(R.string.str_more_soundwifi) };
			// Update.isUpdate drives the update row's mark; CheckUpdate sets it and redraws this
			// page.
			PageList.setAdapter(new xMoreMenuAdapter(this, items, Update.isUpdate));
		}
	}

	/** More page: 0 the guide again, 1 the update check (its row carries the update flag), 2 sound-wave Wi-Fi. */
	private void MoreItemClick(int position) {
		if (position == 0) {
			startActivity(new Intent(this, GuideActivity.class).putExtra("isMore", true));
		} else if (position == 1) {
			CheckUpdate();
		} else {
			// Seen now, so Start drops its "new" mark on the info tab.
			getSharedPreferences("soundwifi", MODE_PRIVATE).edit().putBoolean("soundwifi", false).commit();
			startActivity(new Intent(this, SoundWifi.class));
		}
	}

	/** Reads the update server's version off the main thread; a newer one than installed shows xUpdateDialog. */
	private void CheckUpdate() {
		new Thread() {
			public void run() {
				// A failed read (false) or a server version not above the installed one shows
				// nothing. For example, server 12 and installed 11 shows the dialog, while 11 and
				// 11 does not.
				if (Update.getServerVerCode(getApplicationContext())
						&& Update.newVerCode > Update.getVerCode(Main.this, getPackageName())) {
					// The flag, dialog and redraw run on the UI thread.
					runOnUiThread(new Runnable() {
						public void run() {
							Update.isUpdate = true;
							new xUpdateDialog(Main.this, R.style.MyDialog).show();
							// Redraws only if the More page is still showing, so its update row
							// picks up the flag.
							if (NowLayout == 4)
								Show(4);
						}
					});
				}
			}
		}.start();
	}

	private void ShowFiles(String folder) {
		// A non-null Files puts page 2 at folder level for clicks and the back key.
		Files = new ArrayList<Screenshot>();
		File[] list = new File(Global.GetRecordVideoFilePath(), folder).listFiles();
		if (list != null) {
			for (File f : list) {
				// Only .png names (S) and .avi names (R) become rows; any other file is skipped.
				String type = f.getName().endsWith(".png") ? "S" : f.getName().endsWith(".avi") ? "R" : null;
				if (type != null)
					Files.add(new Screenshot(f.getName(), f.getPath(), x.Studio.Kernel.Global.GetFormatSize(f.length()), folder, type));
			}
		}
		PageList.setAdapter(new xFileListAdapterOfScreenshot(this, Files, null));
	}

	/** Live video of a device row: Video reads "NetType" and the Terminal or TerminalLan. */
	private void OpenVideo(int position) {
		Intent intent = new Intent(this, Video.class);
		intent.putExtra("NetType", NowLayout == 0);
		// Online rows pass the Terminal held as the row's group, and LAN rows pass the TerminalLan
		// itself, both under the same extra key.
		if (NowLayout == 0)
			intent.putExtra("user@mail.example", OnlineAdapter.DataSource.get(position).getGroup());
		else
			intent.putExtra("user@mail.example", LanAdapter.DataSource.get(position));
		startActivity(intent);
	}

	private void ShowPicture(String path) {
		ImageView picture = new ImageView(this);
		picture.setImageBitmap(BitmapFactory.decodeFile(path));
		Dialog dialog = new Dialog(this, R.style.MyDialog);
		dialog.setContentView(picture);
		dialog.show();
	}

	/** A device row's icon opens its menu; the row position is the icon's tag. */
	private OnClickListener IconListener = new OnClickListener() {
		public void onClick(View v) {
			ShowDeviceMenu((Integer) v.getTag());
		}
	};

	/**
	 * The per-device menu. Every screen gets the same extras and reads the ones it needs; an
	 * entry without a screen is handled here.
	 */
	private void ShowDeviceMenu(int position) {
		// Any page other than 0 builds the LAN menu from LanAdapter.
		final boolean online = NowLayout == 0;
		final Bundle extras = new Bundle();
		final ArrayList<String> items = new ArrayList<String>();
		// Kept parallel to items: the entry at a position is the screen to start, or null for an
		// entry handled here.
		final ArrayList<Class<?>> screens = new ArrayList<Class<?>>();
		if (online) {
			Terminal t = OnlineAdapter.DataSource.get(position).getGroup();
			extras.putString("devid", t.getDevId());
			extras.putString("devName", t.getName());
			extras.putString("devType", t.getTypeStringForCall());
			AddMenuItem(items, screens, R.string.str_menu_rename, ConfigOptions.class);
			AddMenuItem(items, screens, R.string.str_menu_accesspwd, SetAccessPwd.class);
			// Delete has no screen; the click handler recognises it by its label.
			AddMenuItem(items, screens, R.string.str_menu_delete, null);
		} else {
			TerminalLan t = LanAdapter.DataSource.get(position);
			extras.putString("devid", t.Id);
			extras.putInt("hkid", t.HKID);
			extras.putString("devName", t.Name);
			extras.putString("devType", t.videoType);
			AddMenuItem(items, screens, R.string.str_menu_accesspwd, SetAccessPwd.class);
		}
		extras.putBoolean("isOnline", online);
		// Entries from here on appear for both kinds of device, after the kind-specific ones, so
		// the same entry sits at different positions in the two menus.
		AddMenuItem(items, screens, R.string.menu_alarm, ConfigAlarm.class);
		AddMenuItem(items, screens, R.string.menu_mail_alarm, ConfigMailAlarm.class);
		AddMenuItem(items, screens, R.string.menu_ftp, ConfigCloud.class);
		AddMenuItem(items, screens, R.string.menu_door_sensor, ConfigMenci.class);
		AddMenuItem(items, screens, R.string.str_menu_video, ConfigVideo.class);
		AddMenuItem(items, screens, R.string.str_menu_sdcard, ConfigSdCard.class);
		AddMenuItem(items, screens, R.string.str_menu_telephone, ConfigTelephones.class);
		AddMenuItem(items, screens, R.string.str_menu_updatapwd, ConfigUpdataPwd.class);
		AddMenuItem(items, screens, R.string.str_sdfile_list, QuerySdCard.class);
		if (!online) {
			// Set on the LAN only (hkid): wired address, NAS, Wi-Fi, one-key Wi-Fi, system.
			AddMenuItem(items, screens, R.string.menu_lan_ip, ConfigLanIp.class);
			AddMenuItem(items, screens, R.string.menu_nas, ConfigNas.class);
			AddMenuItem(items, screens, R.string.str_menu_wifi, ConfigWifiIp.class);
			AddMenuItem(items, screens, R.string.str_menu_onekeywifi, ConfigOnekeyWifi.class);
			AddMenuItem(items, screens, R.string.str_menu_system, ConfigSystem.class);
		}
		ContextMenu menu = new ContextMenu(this, PageList);
		menu.setTitle(extras.getString("devName"));
		menu.SetItem(items);
		menu.SetOnItemClickListener(new ContextMenu.OnItemClickListener() {
			public void onItemClick(int position, long id) {
				// A position with a screen starts it with the shared extras; with no screen, only
				// the Delete label leads anywhere.
				if (screens.get(position) != null)
					startActivity(new Intent(Main.this, screens.get(position)).putExtras(extras));
				else if (items.get(position).equals(getString(R.string.str_menu_delete)))
					ConfirmDelete(extras.getString("devid"), extras.getString("devName"));
			}
		});
		menu.Show();
	}

	/** Deletes a cloud device once the user confirms; the service toasts the result. */
	private void ConfirmDelete(final String devid, String name) {
		new AlertDialog.Builder(this)
				.setMessage(getString(R.string.str_del_confirm, name))
				.setPositiveButton(R.string.str_Sure, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 200: the device type AddDevice adds a camera with.
						Service.DeleteDev(devid, 200);
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	private void AddMenuItem(List<String> items, List<Class<?>> screens, int name, Class<?> screen) {
		// Adds to both lists together so their positions stay aligned.
		items.add(getString(name));
		screens.add(screen);
	}

	private void BackToStart() {
		Tool.IsLogin = false;
		Intent intent = new Intent(this, Start.class);
		// CLEAR_TOP brings back an existing Start in the task and closes the activities above it;
		// this screen finishes as well.
		intent.putExtra(Start.DataTransportKEY, false);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	/**
	 * Online page while logged in, else back to Start's login form.
	 */
	public void WanOnClick(View view) {
		if (Tool.IsLogin)
			Show(0);
		else
			BackToStart();
	}

	public void AddOnClick(View view) {
		startActivity(new Intent(this, AddDevice.class));
	}

	public void LanOnClick(View view) {
		Show(1);
	}

	public void FileOnClick(View view) {
		Show(2);
	}

	public void EventOnClick(View view) {
		Show(3);
	}

	public void InfoOnClick(View view) {
		Show(4);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK)
			return super.onKeyDown(keyCode, event);
		// Inside a folder, Back returns to the folder list; otherwise it asks before exiting.
		// Returning true stops the default close.
		if (Files != null)
			Show(2);
		else
			new xExitDialog(this, R.style.MyDialog).show();
		return true;
	}

	/**
	 * Back from a screen such as Video: the rows show the thumbnails it took. The LAN page scans
	 * again, since a screen that unregisters its LAN callback clears the service's LAN list.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (NowLayout == 1)
			Service.RefreshLan();
		if (PageList.getAdapter() != null)
			((BaseAdapter) PageList.getAdapter()).notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		// Callbacks are unregistered only while the service is connected; the unbind happens
		// either way.
		if (Service != null) {
			Service.unregisterCallback(DeviceListCallback);
			Service.unregisterCallback(LanCallback);
		}
		unbindService(SerConnection);
		super.onDestroy();
	}
}
