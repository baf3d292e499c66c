/*
 * Stand-in for the background task of the ypyproductions utility library, which no registry
 * serves: written from its callers.
 */
package com.ypyproductions.task;

import android.os.AsyncTask;

/**
 * Runs onDoInBackground off the UI thread, between onPreExcute and onPostExcute on the UI thread.
 */
public class DBTask extends AsyncTask<Void, Void, Void> {
	private IDBTaskListener mListener;

	public DBTask(IDBTaskListener mListener) {
		this.mListener = mListener;
	}

	@Override
	protected void onPreExecute() {
		mListener.onPreExcute();
	}

	@Override
	protected Void doInBackground(Void... params) {
		mListener.onDoInBackground();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		mListener.onPostExcute();
	}
}
