/*
 * Handles two kinds of update: data (updateType 1), where a downloaded text file is sent line by
 * line to a Bluetooth device, and the app itself (updateType 2), where a downloaded APK is
 * installed after a signature check. A button click or intent extras pick the type, the progress
 * bar and the label, and the listeners later read all three. DataUpdateTask asks the server for
 * the latest version, and dataupdateListener compares it with the local one and offers a dialog.
 * Choosing to update calls apkSetup, whose apkListener drives the progress bar and then calls
 * UpDataDecice or installApk. A broadcast receiver, live between onStart and onStop, marks the
 * device update as finished.
 */
package cm.hetao.anlubao.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cm.hetao.anlubao.MyApplication;
import cm.hetao.anlubao.R;
import cm.hetao.anlubao.api.Version;
import cm.hetao.anlubao.entity.VersionInfo;
import cm.hetao.anlubao.service.Commond;

import com.lanravex.task.DownloadFileTask;
import com.lanravex.task.GetVersionTask;
import com.lanravex.task.framework.GenericTask;
import com.lanravex.task.framework.TaskAdapter;
import com.lanravex.task.framework.TaskListener;
import com.lanravex.task.framework.TaskParams;
import com.lanravex.task.framework.TaskResult;
import com.lanravex.util.Common;
import com.lanravex.util.Tools;
import com.lanravex.util.TxtReader;

import java.io.File;
import java.util.Arrays;

/**
 * 版本更新
 */
public class VersionUpdateActivity extends BaseActivity {

	public static final String DB_DIR = MyApplication.getInstance()
			.getDataBasePath();
	public static final String DATA_DIR = MyApplication.IMAGE_LOCAL;
	private DownloadFileTask downTask;
	private TextView mtxtolm_date = null; 
	private TextView mbtnolm_btnupdate = null;

	private TextView mtxtdata_date = null;
	private TextView mbtndate_btnupdate = null;

	private TextView mtxtversion_no = null;
	private TextView mbtnversion_btnupdate = null;

	/**
	 * The data file is cached on external storage; apkSetup switches cacheFileName to the APK path
	 * for type 2, and that value stays in place for later downloads in this instance.
	 */
	private String UpdateFileName = "anlubaoup.txt";
	private String cacheFileName = Environment.getExternalStorageDirectory()
			.getPath() + "/" + UpdateFileName;
	/**
	 * Filled from intent extras on automatic update, or from the GetVersionTask result; apkSetup
	 * reads its file path.
	 */
	VersionInfo serverinfo = new VersionInfo();
	/**
	 * May be null after setTxtValue, so every use below checks it first.
	 */
	VersionInfo Localinfo = new VersionInfo();
	ProgressBar progressBar1 = null;
	ProgressBar progressBar2 = null;
	ProgressBar progressBar = null;
	private TextView mtxtdata = null;
	/**
	 * 1 means data and 2 means app; the value also goes to GetVersionTask and decides which local
	 * version is compared.
	 */
	private int updateType = 1;
	private int returnid = 1;
	private boolean autoupdate = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,  WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_version_update);
		setCaption("版本更新");
		setStyle(BaseActivity.STYLE_VERUPDATE);
		autoupdate = getIntent().getBooleanExtra("autoupdate", false);
		updateType = getIntent().getIntExtra("updateType", 0);
		findViews();
		setTxtValue();
		// Types 1 and 2 take the version and file name from extras and start the download at once,
		// skipping the server check and dialog. Type 3 becomes a type 1 server check.
		if (autoupdate) {
			if (updateType == 1) {
				progressBar = progressBar1;
				mtxtdata = mtxtdata_date;
				serverinfo.setVersion(getIntent().getIntExtra("version", 0));
				serverinfo.setfiles(getIntent().getStringExtra("filename"));
				// progressBar and mtxtdata must be assigned before apkSetup, because apkListener
				// uses them from onPreExecute onward.
				apkSetup();
			}
			if (updateType == 2) {
				progressBar = progressBar2;
				mtxtdata = mtxtversion_no;
				serverinfo.setVersion(getIntent().getIntExtra("version", 0));
				serverinfo.setfiles(getIntent().getStringExtra("filename"));				
				apkSetup();
			}
			if(updateType == 3){
				returnid = 3;
				updateType = 1;
				progressBar = progressBar1;
				mtxtdata = mtxtdata_date;
				DataUpdateTask();
			}
		}
	}

	private void findViews() {
		mtxtdata_date = (TextView) findViewById(R.id.txtdata_date);
		mbtndate_btnupdate = (TextView) findViewById(R.id.btndate_btnupdate);	
		mtxtversion_no = (TextView) findViewById(R.id.txtversion_no);
		mbtnversion_btnupdate = (TextView) findViewById(R.id.btnversion_btnupdate);
		
		progressBar1 = (ProgressBar) findViewById(R.id.mprogressbar1);
		progressBar2 = (ProgressBar) findViewById(R.id.mprogressbar2);
		
		mbtndate_btnupdate.setOnClickListener(new OnItemClicked());
		mbtnversion_btnupdate.setOnClickListener(new OnItemClicked());
	}

	private void setTxtValue() {

		mtxtversion_no.setText("版本号:" + Tools.getVersionName(mContext));
		mtxtdata_date.setText("版本号:" + MyApplication.NOW_VER);		
		// The version text set just above is replaced by the local data date whenever local
		// version info exists.
		Localinfo = new Version().getDetailFromLocal();
		if (Localinfo != null) {
			mtxtdata_date.setText("" + Localinfo.getDate());
		}
	}

	private void DataUpdateTask() {
		GetVersionTask task = new GetVersionTask(mContext, updateType);
		task.setListener(dataupdateListener);
		task.execute();
	}

	private TaskListener dataupdateListener = new TaskAdapter() {

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			GetVersionTask myTask = (GetVersionTask) task;
			if (result == TaskResult.OK) {
				int localVersion = 0; 
				// Data updates compare against MyApplication.NOW_VER and app updates against the
				// installed versionCode. For example, local 12 and server 13 shows the dialog,
				// while 13 and 13 shows the already-latest toast.
				if (updateType == 1) {
					localVersion = MyApplication.NOW_VER;
				} else {
					localVersion = Tools.getVersionCode(mContext); 
				}
				serverinfo = myTask.getInfo();
				if (localVersion < serverinfo.getVersion()) {
					showUpdataDialog(serverinfo);
					Log.v("版本号", localVersion + "|" + serverinfo.getVersion());
				} else {
					Toast.makeText(mContext, "已经是最新版本", Toast.LENGTH_LONG).show();
				}

			} else {
				Toast.makeText(mContext, myTask.getErrorMessage(),
						Toast.LENGTH_LONG).show();
			}
			if (mLoading != null)
				mLoading.done();
		}

		@Override
		public void onPreExecute(GenericTask task) {
			if (mLoading != null)
				mLoading.start("正在检查新版本...");
		}
	};

	private class OnItemClicked implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btndate_btnupdate:
				// Data updates need a Bluetooth connection because the file is sent to the device;
				// app updates go ahead without one.
				if(!MyApplication.BLUETOOTH_CONNTENTED){
					showToastText("尚未连接蓝牙设备，不能进行后续操作！");
				}else{
					updateType = 1;
					progressBar = progressBar1;
					mtxtdata = mtxtdata_date; 
					DataUpdateTask();
				}
				break;
			case R.id.btnversion_btnupdate:
				updateType = 2;
				progressBar = progressBar2;
				mtxtdata = mtxtversion_no; 
				DataUpdateTask();
				break;
			}
		}
	}

	protected void showUpdataDialog(VersionInfo info) {
		AlertDialog.Builder builer = new AlertDialog.Builder(mContext);
		// Errors while reading the title or content are printed and the dialog is still shown with
		// its buttons.
		try {
			if (updateType == 1) {
				builer.setTitle("有新内容可以更新"); 
				builer.setMessage(info.getTitle() + "发布新数据");
			} else {
				builer.setTitle(info.getTitle());
				builer.setMessage(info.getContent());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		builer.setPositiveButton("现在更新",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						apkSetup();
					}
				});
		// Choosing later does nothing, so the fetched serverinfo stays set until the next check.
		builer.setNegativeButton("稍后更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog dialog = builer.create();
		dialog.show();
	}

	private void apkSetup() {
		downTask = new DownloadFileTask(mContext);
		TaskParams param = new TaskParams();
		// The server file path is used as a format string whose placeholders take the current user
		// id and token in that order.
		String url = MyApplication.SERVICE_HOST + serverinfo.getfiles();
		url = String.format(url, MyApplication.getCurrentUserId(), MyApplication.getToken());
		// App packages come from IMAGE_HOST without formatting and are saved as an APK file,
		// overriding the URL built above.
		if (updateType == 2) {
			String apkFileName = "anlubao.apk";
			cacheFileName = Environment.getExternalStorageDirectory()
					.getPath() + "/" + apkFileName;
			url = MyApplication.IMAGE_HOST + serverinfo.getfiles();
		} 
		param.put("URL", url);
		param.put("cacheFilename", cacheFileName);
		downTask.setListener(apkListener);
		downTask.execute(param);
	}

	private TaskListener apkListener = new TaskListener() {

		@Override
		public void onCancelled(GenericTask task) {
			// A cancelled download brings back the label and hides the bar without changing its
			// text.
			progressBar.setVisibility(View.GONE);
			mtxtdata.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if (result == TaskResult.OK) {
				mtxtdata.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				// Type 1 shows the local date and hands the file to the device; type 2 goes to
				// installation.
				if (updateType == 1) {
					if (Localinfo != null) {
						mtxtdata.setText("更新:"
								+ Localinfo.getDate());
					}
					UpDataDecice();
				} else {
					// 安装
					installApk();
				}

			} else {
				Toast.makeText(mContext, downTask.getErrorMessage(),
						Toast.LENGTH_LONG).show();
				mtxtdata.setVisibility(View.VISIBLE);
				if (Localinfo != null) {
					mtxtdata.setText("更新:" + Localinfo.getDate());
				}
			}
		}

		@Override
		public void onPreExecute(GenericTask task) {
			mtxtdata.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object... param) {
			// 1：总长度，2：当前进度
			if (param[0].equals(DownloadFileTask.MSG_FILE_LENGTH)) {
				progressBar.setProgress(0);
				progressBar.setMax(((Number) param[1]).intValue());
			} else if (param[0].equals(DownloadFileTask.MSG_PROGRESS)) {
				progressBar.setProgress(((Number) param[1]).intValue());
			}
		}

		public String getName() {
			return null;
		}

	};

	protected void installApk() {
		File file = new File(cacheFileName);
		// The system installer is started only when the downloaded archive passes
		// hasSameSignature.
		if (!hasSameSignature(file)) {
			Toast.makeText(mContext, "安装包校验失败，请重新下载!", Toast.LENGTH_LONG).show();
			return;
		}
		/* 调用系统安装程序 */
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		mContext.startActivity(intent);
	}

	/**
	 * Returns false if the archive can't be parsed, has no signatures, or names another package.
	 * Otherwise it compares the installed and archive signature arrays element by element in
	 * order. A missing installed package also gives false.
	 */
	private boolean hasSameSignature(File file) {
		try {
			PackageManager pm = mContext.getPackageManager();
			String packageName = mContext.getPackageName();
			PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(),
					PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| !packageName.equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(packageName,
					PackageManager.GET_SIGNATURES);
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * what 11 means the unzip succeeded and sets the data label to the current time; any other
	 * value is a failure. Both paths close the loading indicator.
	 */
	private Handler mUnZipHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 解压数据成功
			case 11:
				if (mLoading != null )mLoading.done();
				mtxtdata_date.setText(Common.getCurrentDateTimeString());
				Toast.makeText(mContext, "数据更新完毕!", Toast.LENGTH_LONG).show();
				break;
			// 解压数据失败
			default:
				Toast.makeText(mContext, "数据解压失败，请联系技术人员!", Toast.LENGTH_LONG).show();
				if (mLoading != null )mLoading.done();
			}
		}
	};

	@Override
	protected void onStart() {
		// Only senders holding the given permission can deliver to this receiver; it is registered
		// here and unregistered in onStop so the two calls stay paired.
		registerReceiver(this.mGattUpdateReceiver, makeGattUpdateIntentFilter(),
				"cm.hetao.anlubao.permission.BROADCAST", null);
		super.onStart();
	}

	@Override
	protected void onStop() {
		unregisterReceiver(this.mGattUpdateReceiver);
		super.onStop();
	}

	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cm.hetao.anlubao.le.SERVICE_UPDATE_SUECESS");
		return intentFilter;
	}

	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// On the device's success broadcast, the label shows the server version that was sent
			// and the send progress bar is hidden.
			if ("cm.hetao.anlubao.le.SERVICE_UPDATE_SUECESS".equals(action)) {
				mtxtdata_date
						.setText("版本号:" + serverinfo.getVersion());
				UpdateprogressBar.setVisibility(View.GONE);
			}
		}
	};

	protected void UpDataDecice() {
		if(!MyApplication.BLUETOOTH_CONNTENTED){
			showToastText("尚未连接蓝牙设备，不能进行后续操作！");
		}else{
		// The whole cached file is split on newlines into commands kept in MyApplication, so they
		// outlive this activity; the index is reset to 0 and the state flag set before the first
		// send.
		MyApplication.UPDATE_COMMANDS =  TxtReader.getString(cacheFileName).split("\n");
		MyApplication.UPDATE_INDEX = 0;
		MyApplication.UPDATE_STATE = true;		
		// Only the first command, index 0, is sent here, with a newline put back after it because
		// split removed it.
		Commond.SendDataToBlueBooth(getApplicationContext(), MyApplication.UPDATE_COMMANDS[MyApplication.UPDATE_INDEX]+ "\n");
		UpdateprogressBar = progressBar1;
		UpdateprogressBar.setProgress(0);
		// The bar's max is the command count, so a 200-line file gives a max of 200.
		UpdateprogressBar.setMax( MyApplication.UPDATE_COMMANDS.length);
		UpdateprogressBar.setVisibility(View.VISIBLE);
		}
	}
}
