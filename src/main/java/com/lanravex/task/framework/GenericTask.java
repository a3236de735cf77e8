/*
 * AsyncTask base that runs the subclass's _doInBackground and forwards each lifecycle stage to an
 * optional TaskListener. When no listener is set, the call is skipped. Set the listener before
 * execute so that onPreExecute reaches it.
 */
package com.lanravex.task.framework;

import android.os.AsyncTask;
import android.os.Looper;

/**
 * 后台任务：在后台执行 _doInBackground，并把各阶段交给监听器
 */
public abstract class GenericTask extends AsyncTask<TaskParams, Object, TaskResult> {
	private TaskListener mListener = null;

	public void setListener(TaskListener listener) {
		mListener = listener;
	}

	protected abstract TaskResult _doInBackground(TaskParams... params);

	@Override
	protected TaskResult doInBackground(TaskParams... params) {
		return _doInBackground(params);
	}

	@Override
	protected void onPreExecute() {
		if (mListener != null)
			mListener.onPreExecute(this);
	}

	@Override
	protected void onPostExecute(TaskResult result) {
		if (mListener != null)
			mListener.onPostExecute(this, result);
	}

	/** 后台线程里直接调用时转到主线程 */
	@Override
	protected void onProgressUpdate(Object... values) {
		// Subclasses may call this straight from the worker thread. The call is then reposted with
		// publishProgress, and the second call, on the main thread, reaches the listener.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			publishProgress(values);
			return;
		}
		if (mListener != null)
			mListener.onProgressUpdate(this, values);
	}

	@Override
	protected void onCancelled() {
		if (mListener != null)
			mListener.onCancelled(this);
	}
}
