/*
 * Lets a screen learn when the back key is released while this field has focus, before the input
 * method sees the key, without taking the key from EditText's normal handling.
 */
package com.norraro.musicplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * An EditText that tells its listener when the user backs out of editing.
 */
public class VoleEditText extends EditText {
	private OnVoleEditListener onVoleEditListener;

	public VoleEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// Checking ACTION_UP fires the listener once per press rather than on both down and up.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
				&& onVoleEditListener != null) {
			onVoleEditListener.onCancelWhenEdit();
		}
		return super.onKeyPreIme(keyCode, event);
	}

	public void setOnVoleEditListener(OnVoleEditListener onVoleEditListener) {
		this.onVoleEditListener = onVoleEditListener;
	}

	public interface OnVoleEditListener {
		public void onCancelWhenEdit();
	}
}
