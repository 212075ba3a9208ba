package com.game.cfph;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command's launcher (./play SCRIPT): starts CFPActivity on the Host and plays the
 * script named by -Dplay.script, one command a line: tap X Y, drag X1 Y1 X2 Y2, hold X Y MS, back,
 * tilt X Y, wait MS, shot NAME.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {

	@Test
	public void play() throws Exception {
		Host host = Host.start(System.getProperty("play.device", Host.DEVICE_ID));
		for (String line : Files.readAllLines(Paths.get(System.getProperty("play.script")))) {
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
				host.back();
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
		}
	}
}
