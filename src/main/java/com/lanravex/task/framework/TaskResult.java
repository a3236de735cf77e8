/*
 * The outcome a GenericTask returns to its listener: success or failure.
 */
package com.lanravex.task.framework;

public enum TaskResult {
	OK, FAILED
}
