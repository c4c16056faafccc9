// Stand-in for the RH aggregator SDK's exit-dialog listener: the two buttons' callbacks.
package com.solnevio.rhsdk.interfaces;

public interface GameExitDialogListener {

	void onSure();

	void onCancel();
}
