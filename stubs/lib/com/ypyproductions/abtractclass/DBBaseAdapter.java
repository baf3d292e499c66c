/*
 * Stand-in for the base adapter of the ypyproductions utility library, which no registry serves:
 * only what this app calls, written from its callers.
 */
package com.ypyproductions.abtractclass;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * An adapter over a list of objects. A subclass builds its rows in getNormalView, or in
 * getAnimatedView when it animates them; a null animated view falls back to the normal one.
 */
public abstract class DBBaseAdapter extends BaseAdapter {
	protected Activity mContext;
	protected ArrayList<? extends Object> mListObjects;

	public DBBaseAdapter(Activity mContext, ArrayList<? extends Object> mListObjects) {
		this.mContext = mContext;
		this.mListObjects = mListObjects;
	}

	public abstract View getNormalView(int position, View convertView, ViewGroup parent);

	public abstract View getAnimatedView(int position, View convertView, ViewGroup parent);

	/**
	 * Shows another list, such as the result of a filter.
	 */
	public void setListObjects(ArrayList<? extends Object> mListObjects) {
		this.mListObjects = mListObjects;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mListObjects != null ? mListObjects.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mListObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View mView = getAnimatedView(position, convertView, parent);
		return mView != null ? mView : getNormalView(position, convertView, parent);
	}
}
