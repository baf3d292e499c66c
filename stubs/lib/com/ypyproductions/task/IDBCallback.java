/*
 * Stand-in for the ypyproductions utility library, which no registry serves.
 */
package com.ypyproductions.task;

public interface IDBCallback {
	public void onAction();
}
