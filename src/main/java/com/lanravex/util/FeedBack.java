/*
 * Asks the server for a feedback count when the network is up, stores it in
 * MyApplication.FEEDBACK_COUNT and shows the supplied image when the count is above zero.
 */
package com.lanravex.util;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import cm.hetao.anlubao.Constants;
import cm.hetao.anlubao.MyApplication;

import com.lanravex.task.FeedbackTask;
import com.lanravex.task.framework.GenericTask;
import com.lanravex.task.framework.TaskAdapter;
import com.lanravex.task.framework.TaskListener;
import com.lanravex.task.framework.TaskResult;

public class FeedBack {
	Context mContext;
	ImageView mbtnFeedBackImg;

	public FeedBack(Context context) {
		mContext = context;
	}

	public FeedBack(Context context, ImageView img) {
		mContext = context;
		mbtnFeedBackImg = img;
	}

	public void check() {
		// Without a connection nothing runs, and the stored count keeps its old value.
		if (Tools.checkNet(mContext) > 0) {
			countTask();
		}
	}

	private void countTask() {
		FeedbackTask task = new FeedbackTask(mContext, Constants.FEEDBACK_COUNT);
		task.setListener(countListener);
		task.execute();
	}

	private TaskListener countListener = new TaskAdapter() {

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {

			FeedbackTask myTask = (FeedbackTask) task;
			if (result == TaskResult.OK) {
				int hasfeed = myTask.getCount();
				MyApplication.FEEDBACK_COUNT = hasfeed;
				// The image is optional and is only ever made visible here, never hidden.
				if (hasfeed > 0 && mbtnFeedBackImg != null)
					mbtnFeedBackImg.setVisibility(View.VISIBLE);
			}
		}

		public void onPreExecute(GenericTask task) {
		}
	};
}
