package com.game.cfph.screen;

import android.widget.Toast;

import com.game.cfph.CFPActivity;

/**
 * The Class ShowToastTask.
 */
final class ShowToastTask implements Runnable {
	
	/** The shop. */
	final UpgradeScreen shop;

	/**
	 * Instantiates a new show toast task.
	 * 
	 * @param shop
	 *            the shop
	 */
	ShowToastTask(final UpgradeScreen shop) {
		this.shop = shop;
	}

	/**
	 * Run.
	 * 
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		// Shown as a long toast on the activity instance.
		Toast.makeText(CFPActivity.activityInstance, "金币不足!请点快速升级!", Toast.LENGTH_LONG)
				.show();
	}
}
