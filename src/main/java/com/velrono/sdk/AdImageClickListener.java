package com.velrono.sdk;

import static com.velrono.sdk.PromoManager.*;

import android.view.View;

/**
* 广告图片点击
*/
final class AdImageClickListener implements View.OnClickListener {
	AdImageClickListener(AdPopupTask task) {
		this.dialogTask = task;
	}
	final AdPopupTask dialogTask;
	
	/**
	 * The link always opens, but the dialog closes only when the item is closable.
	 */
	public final void onClick(View view) {
		openUrl(popupItem.url);
		if(popupItem.closable) {
			dialog.dismiss();
		}
	}
}
