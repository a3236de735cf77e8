/*
 * Callbacks that GenericTask makes at each stage of its run, each receiving the task itself.
 */
package com.lanravex.task.framework;

public interface TaskListener {
	String getName();

	void onPreExecute(GenericTask task);

	void onPostExecute(GenericTask task, TaskResult result);

	void onProgressUpdate(GenericTask task, Object... param);

	void onCancelled(GenericTask task);
}
