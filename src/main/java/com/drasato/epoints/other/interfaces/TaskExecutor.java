/*
 * Runs a queue of Task objects one after another on an AsyncTask background thread, optionally
 * behind a non-cancelable spinner whose message follows each task's status text. Failures are
 * reported on the UI thread. onTaskFinished runs on the background thread and onExecutorProgress
 * on the UI thread. onExecutorFinished runs once the queue empties or a blocking task fails. Add
 * tasks and set the dialog flag before calling execute.
 */
package com.drasato.epoints.other.interfaces;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import java.util.LinkedList;
import java.util.Queue;

public class TaskExecutor extends AsyncTask<Void, TaskResult, Boolean> {
	
	public static final String TAG = "TaskExecutor ";

	private boolean showDialog = true;
	private ProgressDialog sDialog;
	private Queue<Task> taskQueue = new LinkedList<Task>();
	private Task currentTask = null;
	private TaskExecutorCallback taskExecutorCallback = null;
	private Activity activity = null;

	public TaskExecutor(Activity activity, TaskExecutorCallback tsCallback) {
		this.activity = activity;
		this.taskExecutorCallback = tsCallback;
	}

	public void addTask(Task task) {
		taskQueue.add(task);
	}

	public boolean isShowDialog() {
		return showDialog;
	}

	public void setShowDialog(boolean showDialog) {
		this.showDialog = showDialog;
	}

	@Override
	protected void onPreExecute() {
		// The dialog exists only when showDialog is true and an activity was given. Later uses of
		// sDialog repeat the same check.
		if (isShowDialog() && activity != null) {
			sDialog = new ProgressDialog(activity);
			sDialog.setMessage("Reading Data. Please wait...");
			sDialog.setCancelable(false);
			sDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			sDialog.show();
		}
	}

	@Override
	protected Boolean doInBackground(Void... arg0) {
		while (taskQueue.size() > 0) {
			currentTask = taskQueue.poll();
			if (isShowDialog() && activity != null) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						sDialog.setMessage(currentTask.getStatusMessage());
					}
				});
			}
			final TaskResult tr = currentTask.execute(this);
			
			Log.i(getClass().getSimpleName(), "*** Start Task ***");
			Log.i(getClass().getSimpleName(), "Name: " + currentTask.getApiName());
			Log.i(getClass().getSimpleName(), "DB Name: " + currentTask.getApiDBName());
			Log.i(getClass().getSimpleName(), "************************");
			
			if (!tr.isResult()) {
				// onExecutorError is posted only when an activity exists to run it on the UI
				// thread.
				if (taskExecutorCallback != null && activity != null) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							taskExecutorCallback.onExecutorError(tr);
						}
					});
				}
				// A failed blocking task ends the loop before onTaskFinished and progress are
				// reported for it, leaving later tasks in the queue. A failed non-blocking task
				// still gets both calls.
				if (currentTask.isBlookable()) {
					break;
				}
			}
			if (taskExecutorCallback != null) {
				taskExecutorCallback.onTaskFinished(this, tr);
			}
			publishProgress(tr);
		}
		// Always returns true, even after a blocking failure; per-task outcomes travel only
		// through the callbacks.
		return true;
	}

	@Override
	protected void onProgressUpdate(TaskResult... values) {
		if (values.length > 0) {
			TaskResult tr = values[0];
			if (taskExecutorCallback != null) {
				taskExecutorCallback.onExecutorProgress(this, tr);
			}
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (isShowDialog() && activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					sDialog.dismiss();
				}
			});
		}
		if (taskExecutorCallback != null) {
			taskExecutorCallback.onExecutorFinished();
		}
	}
}
