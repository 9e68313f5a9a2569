package com.wellaren.task;

import android.os.AsyncTask;

/**
 * Runs doInBackground off the main thread between onPreExecute and onPostExecute on it. Tasks run
 * one after another, in the order they were started.
 */
public abstract class BackgroundTask {
	public enum Status { PENDING, RUNNING, FINISHED }

	public volatile Status status = Status.PENDING;

	protected abstract void onPreExecute();

	protected abstract Object doInBackground();

	protected abstract void onPostExecute(Object result);

	protected abstract void onCancelled();

	public final void execute(Void... params) {
		this.status = Status.RUNNING;
		new AsyncTask<Void, Void, Object>() {
			@Override
			protected void onPreExecute() {
				BackgroundTask.this.onPreExecute();
			}

			@Override
			protected Object doInBackground(Void... params) {
				return BackgroundTask.this.doInBackground();
			}

			@Override
			protected void onPostExecute(Object result) {
				try {
					BackgroundTask.this.onPostExecute(result);
				} finally {
					status = BackgroundTask.Status.FINISHED;
				}
			}

			@Override
			protected void onCancelled() {
				status = BackgroundTask.Status.FINISHED;
				BackgroundTask.this.onCancelled();
			}
		}.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, params);
	}
}
