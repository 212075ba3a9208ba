/*
 * Dismisses the shared popup dialog that AdPopupTask assigns, whatever the item's closable
 * setting.
 */
package com.velrono.sdk;

import static com.velrono.sdk.PromoManager.*;

import android.view.View;

/**
* 广告关闭按钮点击
*/
final class AdCloseListener implements View.OnClickListener {
	AdCloseListener(AdPopupTask task) {
		this.dialogTask = task;
	}
	final AdPopupTask dialogTask;
	
	public final void onClick(View view) {
		dialog.dismiss();
	}
}
