/*
 * Checks a server for a newer data version and, when one exists, offers the user an update that
 * opens VersionUpdateActivity. check builds the progress dialog, tests the network and starts
 * GetVersionTask, whose listener compares MyApplication.NOW_VER with the returned version. A
 * second path downloads the server file to external storage through DownloadFileTask and drives
 * the progress dialog from its updates. It then unzips the file on a worker thread and reports the
 * outcome through mHandler. serverinfo is the state shared along both paths: it is set from the
 * version result and read when building the download URL and when recording the sync.
 */
package com.lanravex.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cm.hetao.anlubao.MyApplication;
import cm.hetao.anlubao.activity.VersionUpdateActivity;
import cm.hetao.anlubao.api.Version;
import cm.hetao.anlubao.entity.VersionInfo;

import com.lanravex.task.DownloadFileTask;
import com.lanravex.task.GetVersionTask;
import com.lanravex.task.framework.GenericTask;
import com.lanravex.task.framework.TaskAdapter;
import com.lanravex.task.framework.TaskListener;
import com.lanravex.task.framework.TaskParams;
import com.lanravex.task.framework.TaskResult;
import com.lanravex.widget.Loading;

import java.io.File;

/**
 * 根据版本进行数据更新
 * 
 *
 */
public class DataUpdate {
	private ProgressDialog progressDlg;
	private DownloadFileTask downTask;
	/**
	 * Static and read when the class loads, so the application instance must exist before
	 * DataUpdate is first used.
	 */
	public static final String DB_DIR = MyApplication.getInstance().getDataBasePath();
	public static final String DATA_DIR = MyApplication.IMAGE_LOCAL;
	Context mContext;
	private String UpdateFileName = "anlubaoup.txt";
	/**
	 * 下载的更新文件存放在内存卡的位置
	 */
	private String cacheFileName = Environment.getExternalStorageDirectory().getPath() + "/"+UpdateFileName;
	private boolean isUpdate = false;
	/**
	 * Set only by check(boolean); with check() it stays false, so neither the "latest version"
	 * toast nor the error toast appears.
	 */
	private boolean mShowToast = false;
	String localVersion;
	VersionInfo info = null;
	/**
	 * Replaced by the version task's result; apkSetup and UnZipToDb read it afterwards.
	 */
	VersionInfo serverinfo = new VersionInfo();
	Loading mLoading;
	
	public DataUpdate(Context context) {
		mContext = context;
	}

	public DataUpdate(Context context, Loading loading) {
		mContext = context;
		mLoading = loading;
	}

	public void check(boolean showToast) {
		// The dialog must exist before any download starts, because apkListener shows and
		// dismisses it.
		progressDlg = new ProgressDialog(mContext);
		progressDlg.setCancelable(true);
		progressDlg.setCanceledOnTouchOutside(false);
		progressDlg.setTitle("新版本更新");
		progressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mShowToast = showToast;
		if (Tools.checkNet(mContext) > 0) {
			versionTask();
		} else {
			// The network-error toast appears only when a Loading widget was supplied.
			if (mLoading != null)
				Toast.makeText(mContext, "网络异常", Toast.LENGTH_LONG).show();
		}
	}
	
	public void check() {
		progressDlg = new ProgressDialog(mContext);
		progressDlg.setCancelable(true);
		progressDlg.setCanceledOnTouchOutside(false);
		progressDlg.setTitle("新版本更新");
		progressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		if (Tools.checkNet(mContext) > 0) {
			versionTask();
		} else {
			if (mLoading != null)
				Toast.makeText(mContext, "网络异常", Toast.LENGTH_LONG).show();
		}
	}

	private void versionTask() {
		GetVersionTask task = new GetVersionTask(mContext,1);
		task.setListener(versionListener);
		task.execute();
	}

	private void apkSetup()
	{
		downTask = new DownloadFileTask(mContext);
		TaskParams param = new TaskParams();
		String url = MyApplication.SERVICE_HOST+serverinfo.getfiles();
		// String.format fills format specifiers in the combined host and file path with the user
		// id and then the token.
		url = String.format(url, MyApplication.getCurrentUserId(),MyApplication.getToken());
		param.put("URL",url);
		param.put("cacheFilename",cacheFileName);
		downTask.setListener(apkListener);
		downTask.execute(param);
	}
	protected void showUpdataDialog(VersionInfo info) 
	{
		
		AlertDialog.Builder builer = new AlertDialog.Builder(mContext);
		try {
			builer.setTitle("有新数据可以更新");
			// If reading the title fails, the error is printed and the dialog is still shown,
			// possibly without a message.
			builer.setMessage(info.getTitle()+"发布新数据");
		} catch (Exception e) {
			e.printStackTrace();
		}

		builer.setPositiveButton("现在更新", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				Intent mIntent = new Intent();
				mIntent.setClass(mContext, VersionUpdateActivity.class);
				// The activity receives the server version and file name and carries out the
				// update itself.
				mIntent.putExtra("autoupdate", true);
				mIntent.putExtra("updateType", 1);
				mIntent.putExtra("version", info.getVersion());
				mIntent.putExtra("filename", info.getfiles());
				mContext.startActivity(mIntent);
			}

			
		});

		builer.setNegativeButton("稍后更新", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
			}
		});

		AlertDialog dialog = builer.create();
		dialog.show();
	}

	private TaskListener versionListener = new TaskAdapter() {

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			GetVersionTask myTask = (GetVersionTask)task;
			if (result == TaskResult.OK) {
				int localVersion = MyApplication.NOW_VER;
				serverinfo = myTask.getInfo();
				// An update is offered only when the server version is strictly greater; an equal
				// version falls through to the "latest" toast when mShowToast is set.
				if (localVersion < serverinfo.getVersion()) {
					showUpdataDialog(serverinfo);
					Log.v("版本号", localVersion+"|"+serverinfo.getVersion());
				} else if (mShowToast) {
					Toast.makeText(mContext, "已经是最新版本", Toast.LENGTH_LONG).show();
				}
			} else {
				if (mShowToast)
					Toast.makeText(mContext, myTask.getErrorMessage(), Toast.LENGTH_LONG).show();
			}

			// Loading is stopped on success and on failure alike.
			if (mLoading != null)
				mLoading.done();

		}

		public void onPreExecute(GenericTask task) {
			if (mLoading != null)
				mLoading.start("正在检查新版本...");

		}
	};

	private TaskListener apkListener = new TaskListener() {

		public String getName() {
			return null;
		}
		
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if (result == TaskResult.OK) {
				progressDlg.dismiss();
		        // The dialog is closed before unzipping, which then reports progress through the
		        // Loading widget instead.
		        UnZipToDb();
			} else {
				Toast.makeText(mContext, downTask.getErrorMessage(), Toast.LENGTH_LONG).show();
				progressDlg.dismiss();
			}
		}

		@Override
		public void onPreExecute(GenericTask task) {
			progressDlg.show();
		}

		@Override
		public void onCancelled(GenericTask task) {
			progressDlg.dismiss();
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object... param) {
			// param[0] names the kind of update and param[1] carries a Number: a total length
			// resets progress and sets the maximum, and a progress value moves the bar.
			if(param[0].equals(DownloadFileTask.MSG_FILE_LENGTH)){
				progressDlg.setProgress(0);
				progressDlg.setMax(((Number)param[1]).intValue());
			}
			else if(param[0].equals(DownloadFileTask.MSG_PROGRESS)){
				progressDlg.setProgress(((Number)param[1]).intValue());
			}
		}
	};
	
	
	protected void UnZipToDb(){
		if (mLoading != null)
			mLoading.start("解压文件中...");
		// Unzipping runs off the UI thread, and its result comes back as a Message so the toast
		// and Loading updates happen on mHandler's thread.
		Thread t = new Thread(new Runnable(){
			public void run() {
				Message m = new Message();
				try {
					ZipUtil.upZipFile(cacheFileName, DB_DIR, DATA_DIR);
					// The downloaded archive is kept in debug builds and deleted otherwise.
					if(! MyApplication.DEBUG) {
						File file=new File(cacheFileName); 
						file.delete();
					}
					// Stamps the current time on serverinfo before syncing it, so the sync is
					// recorded only after a successful unzip.
					serverinfo.setDate(Common.getCurrentDateTimeString());
					Version vm = new Version();
					vm.syncDetail(serverinfo);
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure in unzipping, deleting or syncing sends what 0 and returns
					// before the success message.
					m.what = 0;
					mHandler.sendMessage(m);
					return;
				}
				m.what = 1;
				mHandler.sendMessage(m);
				Log.v("解压文件","成功");
			}
		});
		t.start();
	}
	

	/**
	 * Created with no Looper argument, so it runs on the thread that built DataUpdate, which must
	 * have a Looper; what 1 means success and any other value means failure.
	 */
	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (mLoading != null)
					mLoading.done();
				Toast.makeText(mContext, "数据更新完毕!", Toast.LENGTH_LONG).show();
				break;
			default:
				Toast.makeText(mContext, "数据解压失败，请联系技术人员!", Toast
						.LENGTH_LONG).show();
				if (mLoading != null)
					mLoading.done();
				break;
			}
			super.handleMessage(msg);
		}

	};
	
	public void DeleteDataBase(){
		// The path is built by plain concatenation, so DB_DIR must end with a path separator.
		String data = DB_DIR+"ginseng.db";
		File file=new File(data); 
		file.delete();
		Log.v("删除文件","成功");
	}
}
