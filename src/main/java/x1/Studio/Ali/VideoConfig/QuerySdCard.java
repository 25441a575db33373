/*
 * Lists the recordings on a device's SD card page by page, and lets the user play one, delete one
 * or delete them all. It binds OnlineService and asks for page 1 of 15 rows, by device id when
 * isOnline is set or by hkid otherwise. The reply comes back as one string through the registered
 * callback: getData parses it and buildList appends the rows to a list that the adapter shares.
 * Scrolling to the last loaded row asks for the next page. Meanwhile a background thread ticks a
 * handler once a second, which gives up and hides the loading row after about ten seconds without
 * a reply.
 */
package x1.Studio.Ali.VideoConfig;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import x.quintezz.cam.R;

import x1.Studio.Ali.RecordVideo;
import x1.Studio.Core.ISdFileCallback;
import x1.Studio.Core.IServiceCall;
import x1.Studio.Core.OnlineService;
import x1.Studio.Core.Terminal;
import x1.Studio.Core.TerminalLan;
import x1.oem.UI.xToast;

public class QuerySdCard extends ListActivity implements
		AbsListView.OnScrollListener {

	private final String tag = "SdCardFileList";
	private TextView btnReturn;
	private String devid;
	private int hkid;
	/**
	 * Rebuilt on every reply, so it holds only the rows that the latest page added.
	 */
	private List<SdFileInfo> sdFileinfos = new ArrayList<SdFileInfo>();
	/**
	 * Every row listed so far, as maps with "name" and "size" keys; the adapter is given this same
	 * list object, so removing a row through adapter.list also removes it here and keeps positions
	 * in onListItemClick aligned.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private ListView controlActionView;
	private ListAdapter adapter;
	private IServiceCall ServiceCall;
	private boolean isOnline;
	private boolean isRefresh = false;
	/**
	 * One past the index of the last visible row, kept up to date by onScroll.
	 */
	private int lastItem;

	/**
	 * currPage is the 1-based page last requested; listCount is the number of rows listed now,
	 * lowered by each single delete.
	 */
	private int currPage = 1;
	private int pageSize = 15;
	private int listCount = 0;
	/**
	 * Ticks left before the screen gives up waiting; isTimOut ends the timeout thread's loop and
	 * is set by a reply, by the give-up tick or by ServiceIsStart.
	 */
	private int timeOutCount = 10;
	private boolean isTimOut = false;
	private SdFileInfo sdFileInfo;
	private View loadingLayout;
	private TextView loadingText;
	/**
	 * Entries in the most recent reply; a full page of 15 means more pages may follow.
	 */
	private int count;
	private Dialog DelFileDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sdfile_list);

		isOnline = this.getIntent().getBooleanExtra("isOnline", false);
		hkid = this.getIntent().getIntExtra("hkid", 0);
		devid = this.getIntent().getStringExtra("devid");

		loadingLayout = this.findViewById(R.id.loadingLayout);
		loadingText = (TextView) this.findViewById(R.id.loading);
		// Binding completes later, so the first page is requested in onServiceConnected rather
		// than here.
		bindService(new Intent(this, OnlineService.class),
				DataServiceConnection, Context.BIND_AUTO_CREATE);

		btnReturn = (TextView) this.findViewById(R.id.btn_return);
		btnReturn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		controlActionView = getListView();
		controlActionView.setOnScrollListener(this);

		controlActionView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView parent,
							View view, int position, long id) {
						// fileName is the formatted text that getView stored for this position and
						// is only shown in the dialog; name is the raw file name that the delete
						// request uses.
						String fileName = adapter.getFileName(position);
						String name = adapter.list.get(position).get("name").toString();
						ShowDelDialog(fileName,name, position);
						return true;
					}
				});

		// Starts the countdown that hides the loading row if no reply arrives.
		new Thread(new myThread()).start();
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position,
			long id) {
		
		// The raw name from the row map is passed on, not the date text shown in the row.
		String name = list.get(position).get("name").toString();
		
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		
		// The online case sends a Terminal carrying only the device id; otherwise a TerminalLan
		// carrying both hkid and the id.
		if (isOnline) {
			Terminal device = new Terminal();
			device.setDevId(devid);
			bundle.putSerializable("device@example.com", device);
			bundle.putBoolean("isReplay", true);
			bundle.putBoolean("NetType", isOnline);
			bundle.putString("filename", name);
			intent.putExtras(bundle);
		} else {
			TerminalLan deviceLAN = new TerminalLan();
			deviceLAN.HKID = hkid;
			deviceLAN.Id = devid;
			bundle.putSerializable("device@example.com", deviceLAN);
			bundle.putBoolean("isReplay", true);
			bundle.putBoolean("NetType", isOnline);
			bundle.putString("filename", name);
			intent.putExtras(bundle);
		}
		intent.setClass(this, RecordVideo.class);
		startActivity(intent);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, first visible row 5 with 10 rows visible gives 15, which matches listCount
		// after a full first page.
		this.lastItem = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The next page is requested only once the first is listed, when scrolling stops with the
		// last loaded row visible.
		if (adapter != null && lastItem == listCount && scrollState == SCROLL_STATE_IDLE) {
			refresh();
		}
	}

	private void refresh() {
		// The loading row is shown only when the last reply filled a whole page.
		if (count == pageSize) {
			loadingLayout.setVisibility(View.VISIBLE);
		}
		// Makes buildList update the existing adapter instead of creating a new one.
		isRefresh = true;
		// The page holding the first recording not listed yet: page 2 after a full first page. After
		// deletes it starts with rows already listed, which getData skips.
		currPage = listCount / pageSize + 1;
		if (isOnline) {
			ServiceCall.getWanReadSdData(devid, currPage, pageSize, 0);
		} else {
			ServiceCall.getLanReadSdData(hkid, currPage, pageSize, 0);
		}
	}

	private ServiceConnection DataServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			try {
				// The first page is requested with currPage 1 before the callback is registered.
				ServiceCall = (IServiceCall) service;

				if (isOnline) {
					ServiceCall.getWanReadSdData(devid, currPage, pageSize, 0);
				} else {
					ServiceCall.getLanReadSdData(hkid, currPage, pageSize, 0);
				}
				ServiceCall.registerCallback(ServiceCallback);
			} catch (Exception e) {
				ServiceCall = null;
				if (e.getClass().getName().equals("RemoteException")) {
					Log.v(tag, "Service can't registerCallback");
				} else {
					Log.v(tag, "Service can't connected");
				}
				e.printStackTrace();
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			ServiceCall = null;
		}
	};

	/**
	 * Replies for both connection kinds go to getData.
	 */
	private ISdFileCallback ServiceCallback = new ISdFileCallback.Stub() {

		public void GetLanSdFileListCallBack(String fileList)
				throws RemoteException {
			getData(fileList);
		}

		public void GetWanSdFileListCallBack(String fileList)
				throws RemoteException {
			getData(fileList);
		}
	};

	private void getData(String fileList) {
		// Any reply stops the timeout thread's loop.
		isTimOut = true;
		loadingLayout.setVisibility(View.GONE);
		sdFileinfos = new ArrayList<SdFileInfo>();
		// Entries are separated by "&", and each entry is "key=value" pairs separated by ";"; only
		// name and size are read, and other keys are ignored.
		String[] file = fileList.split("&");
		count = file.length;
		// Rows of the requested page already listed are skipped. For example, after a full first
		// page one delete leaves listCount 14, so refresh asks for page 1 again; listed is 14 - 0
		// = 14, only entry 14 is added, and listCount becomes 14 + (15 - 14) = 15.
		int listed = Math.max(0, listCount - (currPage - 1) * pageSize);
		listCount += Math.max(0, file.length - listed);
		for (int i = listed; i < file.length; i++) {
			sdFileInfo = new SdFileInfo();
			String[] info = file[i].split(";");
			for (int j = 0; j < info.length; j++) {
				String[] val = info[j].split("=");
				if (val[0].equals("name")) {
					sdFileInfo.setFileName(val[1]);
				}
				if (val[0].equals("size")) {
					sdFileInfo.setFileSize(val[1]);
				}
			}
			sdFileinfos.add(sdFileInfo);
		}
		buildList(sdFileinfos);
	}

	private void buildList(List<SdFileInfo> sdFileinfos) {
		for (int i = 0; i < sdFileinfos.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("name", sdFileinfos.get(i).getFileName());
			map.put("size", sdFileinfos.get(i).getFileSize());

			list.add(map);
		}
		if (isRefresh) {
			loadingLayout.setVisibility(View.GONE);
			// adapter.list already is this list; the notify call redraws it with the appended
			// rows.
			adapter.list = list;
			adapter.notifyDataSetChanged();
		} else {
			// The first reply creates the adapter; until then adapter stays null, which the scroll
			// and delete-all code check.
			adapter = new ListAdapter(this, list);
			setListAdapter(adapter);
		}
	}

	private Handler timeOutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:

				// Ten ticks count timeOutCount down to 0 and the eleventh gives up; because ticks
				// are one second apart, this takes about ten seconds.
				if (timeOutCount > 0) {
					timeOutCount--;
				} else {
					isTimOut = true;
					loadingLayout.setVisibility(View.GONE);
					xToast.makeText(QuerySdCard.this, R.string.str_nodata)
							.show();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	class myThread implements Runnable {
		public void run() {
			// Posts one tick a second until isTimOut is set.
			while (!isTimOut) {
				Message message = new Message();
				message.what = 1;
				timeOutHandler.sendMessage(message);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// Restores the interrupt flag; the loop still runs until isTimOut is set.
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	/**
	 * Draws rows from the shared list and records the text shown for each position, so that the
	 * long click can reuse it.
	 */
	public class ListAdapter extends BaseAdapter {
		private List<Map<String, Object>> list;
		private LayoutInflater mInflater;
		private ViewHolder holder = null;
		private Context context;
		/**
		 * Position to shown name, filled only for rows that getView has drawn.
		 */
		private Map fileNameList = new HashMap();

		public ListAdapter(Context context, List<Map<String, Object>> list) {
			this.list = list;
			this.mInflater = LayoutInflater.from(context);
			this.context = context;
		}

		@Override
		public int getCount() {
			return this.list.size();
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public Object getItem(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view gets its holder stored as its tag; a recycled one reuses the holder
			// instead of calling findViewById again.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.sdfile_list_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.filename);
				holder.size = (TextView) convertView.findViewById(R.id.filesize);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (list.size() != 0) {
				String FileName = list.get(position).get("name").toString();
				String FileSize = list.get(position).get("size").toString();

				// Keeps the text before the first dot minus the one character just before it; for
				// a name of 14 digits, one more character, a dot and an extension, the 14 digits
				// remain and are parsed as yyyyMMddHHmmss, then shown as yyyy-MM-dd HH:mm.
				FileName = FileName.substring(0, FileName.indexOf(".") - 1);
				try {
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyyMMddHHmmss");
					Date date = formatter.parse(FileName);
					SimpleDateFormat formatter2 = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm");
					String dateString = formatter2.format(date);
					FileName = dateString;
					// fileNameList holds the shown name of each drawn row by its position.
					fileNameList.put(position, dateString);
				} catch (ParseException e) {
					// If parsing fails, the cut text itself is stored and shown.
					fileNameList.put(position, FileName);
					e.printStackTrace();
				}

				if (FileName != null && FileSize != null) {
					holder.name.setText(FileName);
					// The size is in bytes and truncated to whole MB: 3500000 / 1024 gives 3417,
					// and / 1024 again gives 3, shown as "3MB".
					holder.size.setText(Integer.parseInt(FileSize) / 1024
							/ 1024 + "MB");
				}
			}
			return convertView;
		}

		public String getFileName(int position) {
			// Works only for positions that getView has already drawn.
			return fileNameList.get(position).toString();
		}
	}

	public class ViewHolder {
		public TextView name;
		public TextView size;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Item id 2 is the delete-all entry, handled in onOptionsItemSelected.
		menu.add(0, 2, 0, this.getResources().getString(R.string.str_device_delAll));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		super.onOptionsItemSelected(item);

		switch (item.getItemId()) {
		case 2:
			showTotalDelDialog();
			break;
		}
		return true;
	}
	/**
	 * info is the shown name used in the message; fileName is the raw name sent to the service,
	 * and position is the row to drop once the user confirms.
	 */
	private void ShowDelDialog(String info, final String fileName, final int position) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		String delInfo = String.format(this.getResources().getString(R.string.str_Del), info);
		DelFileDialog = builder
				.setMessage(delInfo)
				.setPositiveButton(R.string.str_Sure,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// The flag 0 goes with a file name here, while DeleteTotalDev
								// sends 1 with an empty name.
								if (isOnline)
									ServiceCall.DeleteSdFile(devid, 0, fileName);
								else
								{
									System.out.println(fileName);
									ServiceCall.LocalDeleteSdFile(hkid, 0, fileName);
								}
								// The row is dropped locally and listCount lowered so that refresh
								// computes the next page from the rows that remain.
								adapter.list.remove(position);
								listCount--;
								adapter.notifyDataSetChanged();
							}
						})
				.setNegativeButton(R.string.str_Cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).create();

		if (!DelFileDialog.isShowing())
			DelFileDialog.show();

	}

	/**
	 * Asks for confirmation, then DeleteTotalDev sends the request and empties the list.
	 */
	private void showTotalDelDialog() {
		DelFileDialog = new AlertDialog.Builder(this).setMessage(R.string.str_file_delAll)
			.setPositiveButton(R.string.str_Sure,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				DeleteTotalDev();
			}
		}).setNegativeButton(R.string.str_Cancel,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int whichButton) {

					}
				}).show();
	}
	private void DeleteTotalDev() {
			// ServiceCall stays null until the service is connected, and again after a disconnect
			// or a failed connect.
			if (ServiceCall == null) {
				xToast.makeText(QuerySdCard.this, R.string.str_video_failure).show();
				return;
			}
			if (isOnline)
				ServiceCall.DeleteSdFile(devid, 1, "");
			else
			{
				ServiceCall.LocalDeleteSdFile(hkid, 1, "");
			}
			// With nothing listed there is no adapter to empty.
			if (adapter != null) {
				adapter.list.clear();
				adapter.notifyDataSetChanged();
			}

    } 
	@Override
	protected void onDestroy() {
		// Unbinds first, then ExitServiceBind unregisters the callback if OnlineService is still
		// running.
		unbindService(DataServiceConnection);
		ExitServiceBind();
		super.onDestroy();
	}

	private void ExitServiceBind() {
		// 确定OnlineService服务有没运行
		ActivityManager mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> mServiceList = mActivityManager
				.getRunningServices(70);
		if (ServiceIsStart(mServiceList, OnlineService.class.getName())) {
			if (ServiceCall != null) {
				// 注销回调监听获得数据反馈信息
				ServiceCall.unregisterCallback(ServiceCallback);

				if (DataServiceConnection != null) {
					try {
						getApplicationContext().unbindService(
								DataServiceConnection);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		}
	}

	/**
	 * Linear search by class name; it also sets isTimOut, so the timeout thread's loop ends when
	 * the screen is destroyed.
	 */
	private boolean ServiceIsStart(List<ActivityManager.RunningServiceInfo> list,
			String className) {

		boolean found = false;
		isTimOut = true;
		for (int i = 0; i < list.size(); i++) {
			if (className.equals(list.get(i).service.getClassName())) {
				found = true;
				break;
			}
		}

		return found;
	}

}
