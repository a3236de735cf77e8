/*
 * check() runs GetVersionTask with versionListener. When the task ends OK and the fetched version
 * is above the installed version code, showUpdataDialog offers the update. Accepting it starts
 * VersionUpdateActivity with the info's version and file name as extras. mContext is used both to
 * build the dialog and to start that activity.
 */
package com.lanravex.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import cm.hetao.anlubao.activity.VersionUpdateActivity;
import cm.hetao.anlubao.entity.VersionInfo;

import com.lanravex.task.GetVersionTask;
import com.lanravex.task.framework.GenericTask;
import com.lanravex.task.framework.TaskAdapter;
import com.lanravex.task.framework.TaskListener;
import com.lanravex.task.framework.TaskResult;

/**
 * 应用程序版本检测
 */
public class VersionUpdate {
	Context mContext;

	public VersionUpdate(Context context) {
		mContext = context;
	}

	public void check() {
		GetVersionTask task = new GetVersionTask(mContext, 2);
		task.setListener(versionListener);
		task.execute();
	}

	protected void showUpdataDialog(final VersionInfo info) {
		AlertDialog.Builder builer = new AlertDialog.Builder(mContext);
		builer.setTitle(info.getTitle());
		builer.setMessage(info.getContent());
		builer.setPositiveButton("现在更新", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent mIntent = new Intent();
				mIntent.setClass(mContext, VersionUpdateActivity.class);
				mIntent.putExtra("autoupdate", true);
				// 2 is the same value check() passes to GetVersionTask; the firmware tests open
				// this screen with 1.
				mIntent.putExtra("updateType", 2);
				mIntent.putExtra("version", info.getVersion());
				mIntent.putExtra("filename", info.getfiles());
				mContext.startActivity(mIntent);
			}
		});
		// A null listener means the negative button only dismisses the dialog.
		builer.setNegativeButton("稍后更新", null);
		builer.create().show();
	}

	private TaskListener versionListener = new TaskAdapter() {
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			GetVersionTask myTask = (GetVersionTask) task;
			// The result is checked first, so getInfo() is only read from a task that succeeded.
			if (result == TaskResult.OK
					&& Tools.getVersionCode(mContext) < myTask.getInfo().getVersion()) {
				showUpdataDialog(myTask.getInfo());
			}
		}
	};
}
