/*
 * Reads a script line by line, turns each command into a Host input, and after each one reports
 * what happened outside the game's own screen. Blank lines and lines starting with # are skipped,
 * each command is echoed before it runs, and an unknown word is printed without stopping the run.
 * report() keeps two values between commands, so each dialog change and each notification is
 * printed once.
 */
package com.game.cfph;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velrono.res.NotificationIds;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command's launcher (./play SCRIPT): starts CFPActivity on the Host and plays the
 * script named by -Dplay.script, one command a line: tap X Y, drag X1 Y1 X2 Y2, hold X Y MS, back,
 * tilt X Y, wait MS, shot NAME (back goes to a dialog when one is showing). After each command it
 * prints what a player would see beside the game's screen: activities asked for, dialogs, notifications.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {

	@Test
	public void play() throws Exception {
		// With play.device unset, the standard device id is used.
		Host host = Host.start(System.getProperty("play.device", Host.DEVICE_ID));
		for (String line : Files.readAllLines(Paths.get(System.getProperty("play.script")))) {
			// After trim, splitting on whitespace gives an empty first word only for a blank line.
			// Arguments are parsed unchecked, so a missing or non-numeric one throws and ends the
			// run.
			String[] w = line.trim().split("\\s+");
			if (w[0].isEmpty() || w[0].startsWith("#")) {
				continue;
			}
			System.out.println("> " + line.trim());
			switch (w[0]) {
			case "tap":
				host.tap(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
				break;
			case "drag":
				host.drag(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]));
				break;
			case "hold":
				host.hold(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Long.parseLong(w[3]));
				break;
			case "back":
				Dialog dialog = ShadowDialog.getLatestDialog();
				if (dialog != null && dialog.isShowing()) { // the Back key goes to the window on top
					dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
					dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
					// Gives the dialog 150 ms to handle the key pair before report() looks at it.
					host.waitMs(150);
				} else {
					host.back();
				}
				break;
			case "tilt":
				host.tilt(Float.parseFloat(w[1]), Float.parseFloat(w[2]));
				break;
			case "wait":
				host.waitMs(Long.parseLong(w[1]));
				break;
			case "shot":
				host.shot(w[1]);
				break;
			default:
				System.out.println("unknown command: " + line);
			}
			report();
		}
	}

	/**
	 * Whether a dialog was showing at the last report; only a change is printed.
	 */
	private boolean dialogShown;
	/**
	 * Index of the next notification to print; those before it are already printed.
	 */
	private int notificationsSeen;

	/** Prints the activities the game asked to start, a dialog shown or closed, and each notification posted. */
	private void report() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		// getNextStartedActivity removes each intent it returns, so the loop drains the queue.
		while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
			System.out.println("intent: " + intent.getAction() + " " + intent.getDataString());
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialogShown != (dialog != null && dialog.isShowing())) {
			dialogShown = !dialogShown;
			System.out.println("dialog: " + dialog.getClass().getSimpleName() + (dialogShown ? " shown" : " closed"));
		}
		List<Notification> posted = shadowOf((NotificationManager) app.getSystemService("notification")).getAllNotifications();
		for (; notificationsSeen < posted.size(); notificationsSeen++) {
			// The notification's content view is inflated into a spare FrameLayout so its title
			// and text views can be read by id.
			View view = posted.get(notificationsSeen).contentView.apply(app, new FrameLayout(app));
			System.out.println("notification: " + ((TextView) view.findViewById(NotificationIds.titleTextId)).getText()
					+ " / " + ((TextView) view.findViewById(NotificationIds.contentTextId)).getText());
		}
	}
}
