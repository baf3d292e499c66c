/*
 * Stand-in for the dialog helpers of the ypyproductions utility library, which no registry serves.
 */
package com.ypyproductions.dialog.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class AlertDialogUtils {

	/**
	 * A dialog with a title, a message and two buttons; an icon id of -1 shows no icon. The dialog
	 * is returned unshown.
	 */
	public static AlertDialog createFullDialog(Context mContext, int iconId, int titleId, int positiveId,
			int negativeId, int messageId, final IOnDialogListener mListener) {
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(mContext).setTitle(titleId).setMessage(messageId)
				.setPositiveButton(positiveId, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mListener != null) {
							mListener.onClickButtonPositive();
						}
					}
				}).setNegativeButton(negativeId, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mListener != null) {
							mListener.onClickButtonNegative();
						}
					}
				});
		if (iconId > 0) {
			mBuilder.setIcon(iconId);
		}
		return mBuilder.create();
	}

	public interface IOnDialogListener {
		public void onClickButtonPositive();

		public void onClickButtonNegative();
	}
}
