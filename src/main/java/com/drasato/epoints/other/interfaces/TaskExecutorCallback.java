/*
 * Receives TaskExecutor events. onTaskFinished is called off the UI thread and the other three
 * methods on it.
 */
package com.drasato.epoints.other.interfaces;

public interface TaskExecutorCallback {
	public void onExecutorFinished();
	public void onTaskFinished(TaskExecutor te, TaskResult tr);
	public void onExecutorProgress(TaskExecutor te, TaskResult tr);
	public void onExecutorError(TaskResult tr);
}
