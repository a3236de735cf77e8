/*
 * Listeners extend this and override only the stages they handle.
 */
package com.lanravex.task.framework;

/**
 * TaskListener with empty defaults
 */
public abstract class TaskAdapter implements TaskListener {
	public String getName() {
		// Returns the simple class name; an anonymous subclass gets an empty string.
		return getClass().getSimpleName();
	}

	public void onPreExecute(GenericTask task) {
	}

	public void onPostExecute(GenericTask task, TaskResult result) {
	}

	public void onProgressUpdate(GenericTask task, Object... param) {
	}

	public void onCancelled(GenericTask task) {
	}
}
