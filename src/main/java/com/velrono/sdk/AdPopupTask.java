/*
 * Builds and shows the ad popup: an AlertDialog that outside touches cannot cancel, whose content
 * is a RelativeLayout holding the shared item's icon with a close button laid over its top-right
 * corner. The dialog is stored in the shared dialog field, so the image and close click listeners
 * can dismiss it later.
 */
package com.velrono.sdk;

import static com.velrono.sdk.PromoManager.*;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * 广告弹框
 */
final class AdPopupTask implements Runnable {

	/**
	 * Builds views, so it must run on the main thread. It reads the shared popupItem at run time,
	 * and its icon must not be null.
	 */
	public final void run() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// The dialog is shown before setContentView runs at the end, because an AlertDialog
		// installs its own layout on first show and would replace content set earlier.
		dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		RelativeLayout layoutRel = new RelativeLayout(context);
		// The colour value is 0x00FFFFFF, whose alpha is zero, so the background is transparent.
		layoutRel.setBackgroundColor(16777215);
		int x = popupItem.icon.getWidth();
		int y = popupItem.icon.getHeight();
		RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		ImageView contentImage = new ImageView(context);
		contentImage.setBackgroundColor(16777215);
		contentImage.setImageBitmap(popupItem.icon);
		contentImage.setLayoutParams(contentParams);
		contentImage.setOnClickListener(new AdImageClickListener(this));
		layoutRel.addView(contentImage);

		// 关闭按钮放在图片右上角
		RelativeLayout.LayoutParams runParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// A left margin of x - 30 puts the button about 30 px inside the icon's right edge; a 300
		// px wide icon gives left 270 and top -5.
		runParams.setMargins(x - 30, -5, x, y);
		ImageButton closeImage = new ImageButton(context);
		closeImage.setBackgroundColor(16777215);
		// Replaces the transparent colour set on the line above with the system delete drawable.
		closeImage.setBackgroundResource(android.R.drawable.ic_delete);
		closeImage.setLayoutParams(runParams);
		closeImage.setOnClickListener(new AdCloseListener(this));
		layoutRel.addView(closeImage);

		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
		dialog.setContentView(layoutRel, layoutParams);
	}
}
