/*
 * Stand-in for the ypyproductions utility library, which no registry serves.
 */
package com.ypyproductions.task;

public interface IDBTaskListener {
	public void onPreExcute();

	public void onDoInBackground();

	public void onPostExcute();
}
