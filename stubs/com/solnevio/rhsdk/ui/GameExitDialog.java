// Stand-in for the RH aggregator SDK's exit confirmation dialog: shown at once when built.
package com.solnevio.rhsdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.solnevio.rhsdk.interfaces.GameExitDialogListener;

public class GameExitDialog {

	private final AlertDialog dialog;

	public GameExitDialog(Activity activity, final GameExitDialogListener listener) {
		dialog = new AlertDialog.Builder(activity)
				.setMessage("确定退出游戏吗？")
				.setCancelable(false)
				.setPositiveButton("退出游戏", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						listener.onSure();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						listener.onCancel();
					}
				})
				.create();
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
