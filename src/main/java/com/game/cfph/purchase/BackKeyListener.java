/*
 * Swallows Back key events on a dialog by returning true for them, so Back cannot dismiss it;
 * every other key passes through.
 */
package com.game.cfph.purchase;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyListener implements DialogInterface.OnKeyListener {
	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode,
			KeyEvent event) {
		boolean flag;

		flag = true;
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			flag = false;
		}
		return flag;
	}
}
