/*
 * Passed to PromoManager.init as its TaskListener and keeps a reference to the activity.
 */
package com.game.cfph;

import com.velrono.sdk.TaskListener;

final class SdkCallback implements TaskListener {

	final CFPActivity activity;

	SdkCallback(CFPActivity activityInstance) {
		activity = activityInstance;
	}

}
