/*
 * Stand-in for the base fragment of the ypyproductions utility library, which no registry serves:
 * only what this app calls, written from its callers.
 */
package com.ypyproductions.abtractclass.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A fragment that inflates its layout, then, once its activity is created, reads its arguments in
 * onExtractData and binds its views in findView.
 */
public abstract class DBFragment extends Fragment {
	protected View mRootView;

	public abstract View onInflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	public abstract void findView();

	public void onExtractData() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = onInflateLayout(inflater, container, savedInstanceState);
		return mRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		onExtractData();
		findView();
	}
}
