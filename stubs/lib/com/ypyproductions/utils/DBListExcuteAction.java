/*
 * Stand-in for the action queue of the ypyproductions utility library, which no registry serves:
 * written from its callers.
 */
package com.ypyproductions.utils;

import com.ypyproductions.task.IDBCallback;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs queued actions one after another on a single thread off the UI thread.
 */
public class DBListExcuteAction {
	private static DBListExcuteAction instance;
	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread mThread = new Thread(r, "DBListExcuteAction");
			mThread.setDaemon(true);
			return mThread;
		}
	});

	public static synchronized DBListExcuteAction getInstance() {
		if (instance == null) {
			instance = new DBListExcuteAction();
		}
		return instance;
	}

	public void queueAction(final IDBCallback mCallback) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					mCallback.onAction();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
