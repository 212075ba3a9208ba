package com.game.cfph;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.game.cfph.storage.GameHelper;
import com.game.cfph.storage.SaveStore;

final class AccelerometerListener implements SensorEventListener {

	final CFPActivity activity;

	AccelerometerListener(CFPActivity activityInstance) {
		activity = activityInstance;
	}

	public final void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	// 当传感器数值变化时被触发
	public final void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		// The threshold grows with SaveStore.tiltThreshold: 0.1 by default, 0.2 for 1, 0.35 for
		// 2. Smaller changes leave the stored values as they are.
		float threshold = 0.1F;
		if (SaveStore.tiltThreshold == 1) {
			threshold = 0.2F;
		} else if (SaveStore.tiltThreshold == 2) {
			threshold = 0.35F;
		}
		if (Math.abs(GameHelper.lastAccelX - x) >= threshold) {
			GameHelper.lastAccelX = x;
			// tiltX only updates for positive readings. For example, x = 3 gives 3 with tiltInverted
			// on, otherwise 10 - 3 = 7.
			if (x > 0.0F) {
				if (SaveStore.tiltInverted) {
					GameHelper.tiltX = Math.abs(GameHelper.lastAccelX);
				} else {
					GameHelper.tiltX = 10.0F - GameHelper.lastAccelX;
				}
			}
		}
		if (Math.abs(GameHelper.lastAccelY - y) >= threshold) {
			GameHelper.lastAccelY = y;
			GameHelper.tiltY = y;
		}
	}

}
