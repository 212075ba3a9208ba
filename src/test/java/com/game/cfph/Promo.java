/*
 * Sets the promo directory property and starts a host, after clearing the SDK's storage directory
 * so no earlier run's notices or images are read.
 */
package com.game.cfph;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * The promo tests' start: the promo server stand-in serves examples/promo (tools/make_promo.py: one
 * button, one banner, the popup and one due notification). The SDK keeps its notices and images
 * under the literal path /sdcard/Android/data/com.android.ydx, which each test removes before and after.
 */
final class Promo {
	private static final Path FILES = Paths.get("/sdcard/Android/data/com.android.ydx");

	static Host start() throws IOException {
		removeFiles();
		System.setProperty("promo.dir", "examples/promo");
		return Host.start(Host.DEVICE_ID);
	}

	static void removeFiles() throws IOException {
		if (Files.exists(FILES)) {
			try (Stream<Path> walk = Files.walk(FILES)) {
				// Reverse order puts children before their parents, so each directory is empty
				// when it is deleted; failed deletes are ignored.
				walk.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
			}
		}
	}
}
