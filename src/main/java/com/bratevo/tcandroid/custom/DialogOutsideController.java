package com.bratevo.tcandroid.custom;

import android.app.Dialog;

/**
 * Keeps a notice dialog open when the user touches outside it: it closes only through its own
 * buttons (or back).
 */
public class DialogOutsideController {
	public static void setOutsideTouch(Dialog dialog) {
		if (dialog == null)
			return;
		dialog.setCanceledOnTouchOutside(false);
	}
}
