/*
 * Acts as the phone under Robolectric. start sets up the device's shadows, brings CFPActivity to
 * visible, makes this object GameView's SurfaceHolder and calls surfaceCreated, so frames land in
 * an 800×480 bitmap. waitMs is the one pump: it advances the main looper, runs started services
 * and logs screen and toast changes. Every input method sends its events and then pumps. kill
 * resets the app's static state so start can act as a new process.
 */
package com.game.cfph;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.game.cfph.screen.SceneManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The phone and the host program for tests and ./play: it does only the device's part (permissions,
 * device id, accelerometer, SD card, a surface to draw on, running started services) and drives
 * CFPActivity the way a player does, through touch events, the Back key and the accelerometer.
 * src/test/resources/robolectric.properties gives every test this phone's screen and Context.
 */
public final class Host implements SurfaceHolder {

	/**
	 * The phone's Context: like Android before 5.0, it starts a service by an implicit intent
	 * for an app that targets an SDK below 21.
	 */
	@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
	public static class Phone extends ShadowContextImpl {
		/**
		 * Service intents are checked only for apps that target SDK 21 or higher, so implicit
		 * service intents pass for older targets.
		 */
		@Override
		protected void validateServiceIntent(Intent intent) {
			if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 21) {
				super.validateServiceIntent(intent);
			}
		}
	}

	public static final String DEVICE_ID = "860000000000001";

	public ActivityController<CFPActivity> controller;
	public CFPActivity activity;
	/** The services the app started, running. */
	public final List<ServiceController<?>> services = new ArrayList<>();
	/**
	 * Kept so restart starts again with the same device id.
	 */
	private String deviceId;
	/**
	 * Canvas and SurfaceHolder drawing go into this buffer, and it is also the lock shared by shot
	 * and unlockCanvasAndPost.
	 */
	private final Bitmap frame = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
	/**
	 * A copy taken at each post, null until the first frame is posted.
	 */
	private Bitmap last;
	/**
	 * Starts empty so the first report always prints a screen name.
	 */
	private String lastScreen = "";
	/**
	 * The number of toasts already printed, so each report prints only newer ones.
	 */
	private int toastsSeen;

	/** Starts the game with the given device id (null: the phone gives none). */
	public static Host start(String deviceId) {
		Host host = new Host();
		host.deviceId = deviceId;
		try {
			// A failure here is printed and ignored, so the game starts without the server.
			server.GameServer.start();
		} catch (Exception e) {
			System.out.println("host: game server not started: " + e);
		}
		// -Dpromo.dir=FOLDER: the promo hosts' files come from FOLDER, through a proxy for java.net.URL.
		if (System.getProperty("promo.dir") != null) {
			try {
				int port = server.PromoServer.start(new File(System.getProperty("promo.dir")));
				System.setProperty("http.proxyHost", "127.0.0.1");
				System.setProperty("http.proxyPort", String.valueOf(port));
			} catch (Exception e) {
				System.out.println("host: promo server not started: " + e);
			}
		}
		Application app = RuntimeEnvironment.getApplication();
		ShadowApplication shadowApp = shadowOf(app);
		shadowApp.grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.INTERNET,
				Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// A null id is passed on unchanged, so the phone gives no device id.
		shadowOf((TelephonyManager) app.getSystemService("phone")).setDeviceId(deviceId);
		shadowOf((SensorManager) app.getSystemService("sensor"))
				.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Ten minutes a track: a short looping track kept the main looper busy with the player's events.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		// Runs the lifecycle through create, start, resume and visible before any touch is sent.
		host.controller = Robolectric.buildActivity(CFPActivity.class).create().start().resume().visible();
		host.activity = host.controller.get();
		// Runs services started during the activity's startup before drawing begins.
		host.runServices();
		try {
			// Sets GameView's private surfaceHolder to this host, so that the surfaceCreated call
			// below and later drawing use this host's canvas.
			java.lang.reflect.Field field = GameView.class.getDeclaredField("surfaceHolder");
			field.setAccessible(true);
			field.set(GameView.instance, host);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		GameView.instance.surfaceCreated(host);
		return host;
	}

	/**
	 * A new process for the app on the same phone and app data, as when the player starts the game
	 * again after CFPActivity.onDestroy killed the process: see kill().
	 */
	public Host restart() throws Exception {
		// Uses the saved deviceId, so the restarted game sees the same phone.
		kill();
		return start(deviceId);
	}

	/**
	 * Ends the app's process as CFPActivity.onDestroy does on a phone: destroys the activity, stops
	 * the threads that run the app's code (the render loop, the promo service's worker) and gives
	 * every static field of the app's classes (target/classes, less the game server, which is
	 * another machine) the value it has in a newly loaded class: a second class loader loads each
	 * class afresh and runs its static initializer, and its values are copied over. Static final
	 * fields are left: constants, and the analytics stand-ins' records of calls.
	 */
	public void kill() throws Exception {
		// Runs pending messages for 100 ms before tearing down.
		waitMs(100);
		if (!activity.isDestroyed()) {
			controller.pause().stop().destroy();
		}
		// Collects the dotted names of the compiled classes, leaving out the server package.
		Path root = Paths.get("target/classes");
		Set<String> names = new HashSet<>();
		try (Stream<Path> files = Files.walk(root)) {
			files.map(f -> root.relativize(f).toString()).filter(f -> f.endsWith(".class") && !f.startsWith("server"))
					.forEach(f -> names.add(f.substring(0, f.length() - 6).replace(File.separatorChar, '.')));
		}
		// Any other thread with an app class anywhere on its stack is stopped and joined for up to
		// 2 s.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement frame : thread.getStackTrace()) {
				if (thread != Thread.currentThread() && names.contains(frame.getClassName())) {
					thread.stop();
					thread.join(2000);
					break;
				}
			}
		}
		ClassLoader live = Host.class.getClassLoader();
		// A child-first loader: collected names are defined here from their class files, and any
		// other class is delegated to the parent.
		ClassLoader fresh = new ClassLoader(live) {
			@Override
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				synchronized (getClassLoadingLock(name)) {
					Class<?> type = findLoadedClass(name);
					if (type == null && names.contains(name)) {
						try {
							byte[] code = Files.readAllBytes(root.resolve(name.replace('.', '/') + ".class"));
							type = defineClass(name, code, 0, code.length);
						} catch (java.io.IOException e) {
							throw new ClassNotFoundException(name, e);
						}
					}
					return type != null ? type : super.loadClass(name, resolve);
				}
			}
		};
		for (String name : names) {
			// The live class is looked up without initializing it. The fresh copy is initialized,
			// so its static initializer produces the starting values.
			Class<?> now = Class.forName(name, false, live);
			Class<?> initial = Class.forName(name, true, fresh);
			for (Field field : now.getDeclaredFields()) {
				// Only non-final statics are copied, each read from the fresh class's field of the
				// same name.
				if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
					Field first = initial.getDeclaredField(field.getName());
					first.setAccessible(true);
					field.setAccessible(true);
					field.set(null, first.get(null));
				}
			}
		}
	}

	/** Lets the game run for ms milliseconds, running the main thread's messages meanwhile. */
	public void waitMs(long ms) {
		// The do-while runs at least once, so waitMs(0) still pumps once.
		long end = System.currentTimeMillis() + ms;
		do {
			// Each step advances the looper's clock by 10 ms and also sleeps 10 ms of real time
			// for the game's own threads.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			runServices();
			report();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interrupt ends the wait early without an error.
				return;
			}
		} while (System.currentTimeMillis() < end);
	}

	private void runServices() {
		Intent intent;
		// Drains the queue of started services. Each intent is resolved to its class and then
		// created and started with flags 0 and start id 1.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			try {
				Class<?> type = Class.forName(RuntimeEnvironment.getApplication().getPackageManager()
						.resolveService(intent, 0).serviceInfo.name);
				services.add(Robolectric.buildService(type.asSubclass(android.app.Service.class), intent).create().startCommand(0, 1));
			} catch (Exception e) {
				// A service that cannot be run is printed and skipped, and the loop goes on.
				System.out.println("host: cannot run service " + intent + ": " + e);
			}
		}
	}

	/** Prints the top screen's class when it changes and each new Toast's text. */
	private void report() {
		SceneManager manager = SceneManager.getInstance();
		// Before SceneManager exists, the top screen is reported as "none".
		Object top = manager == null ? null : manager.current;
		String name = top == null ? "none" : top.getClass().getSimpleName();
		if (!name.equals(lastScreen)) {
			lastScreen = name;
			System.out.println("screen: " + name);
		}
		List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		// Prints once for each toast not yet counted, then records it as seen.
		while (toastsSeen < toasts.size()) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			toastsSeen++;
		}
	}

	private void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, with no modifier keys.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		GameView.instance.dispatchTouchEvent(event);
		event.recycle();
	}

	public void tap(int x, int y) {
		// A tap is a 100 ms hold.
		hold(x, y, 100);
	}

	public void hold(int x, int y, long ms) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		waitMs(ms);
		touch(MotionEvent.ACTION_UP, x, y);
		// The 150 ms after release gives the game time to handle the up event.
		waitMs(150);
	}

	public void drag(int x1, int y1, int x2, int y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		waitMs(60);
		// Ten moves along the straight line, using integer division. From (0, 0) to (100, 50),
		// step 3 is at (30, 15).
		for (int i = 1; i <= 10; i++) {
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
			waitMs(40);
		}
		touch(MotionEvent.ACTION_UP, x2, y2);
		waitMs(150);
	}

	public void back() {
		// Sends the key down and then up, as a real key press does.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		waitMs(150);
	}

	public void tilt(float x, float y) {
		SensorManager manager = (SensorManager) activity.getSystemService("sensor");
		SensorEvent event = SensorEventBuilder.newBuilder()
				.setSensor(manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] { x, y, 9.8F }).build();
		shadowOf(manager).sendSensorEventToListeners(event);
		waitMs(60);
	}

	/** Writes the last frame drawn as target/play/NAME.png. */
	public File shot(String name) throws Exception {
		// The file goes under target/play, and missing folders are created first.
		File file = new File("target/play/" + name + ".png");
		file.getParentFile().mkdirs();
		// Locked on frame, so the copy made in unlockCanvasAndPost cannot change during the write.
		// Before any post, the live buffer itself is written.
		synchronized (frame) {
			try (FileOutputStream out = new FileOutputStream(file)) {
				(last == null ? frame : last).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		System.out.println("shot: " + file);
		return file;
	}

	public Object top() {
		// The current scene as SceneManager holds it.
		return SceneManager.getInstance().current;
	}

	// The surface GameView draws into.
	private final Canvas canvas = new Canvas(frame);

	@Override
	public Canvas lockCanvas() {
		// Both lock calls return the one canvas over frame and ignore any dirty rectangle.
		return canvas;
	}

	@Override
	public Canvas lockCanvas(Rect dirty) {
		return canvas;
	}

	@Override
	public void unlockCanvasAndPost(Canvas c) {
		synchronized (frame) {
			// The copy is made under the frame lock, so shot reads a finished frame.
			last = frame.copy(Bitmap.Config.ARGB_8888, false);
		}
	}

	/**
	 * Callbacks are dropped; start calls surfaceCreated itself.
	 */
	@Override
	public void addCallback(Callback callback) {
	}

	@Override
	public void removeCallback(Callback callback) {
	}

	@Override
	public boolean isCreating() {
		// Always false: the surface is already created when GameView receives it.
		return false;
	}

	@Override
	public void setType(int type) {
	}

	@Override
	public void setFixedSize(int width, int height) {
	}

	@Override
	public void setSizeFromLayout() {
	}

	@Override
	public void setFormat(int format) {
	}

	@Override
	public void setKeepScreenOn(boolean screenOn) {
	}

	@Override
	public Rect getSurfaceFrame() {
		// Matches the 800×480 frame bitmap.
		return new Rect(0, 0, 800, 480);
	}

	@Override
	public Surface getSurface() {
		// No real Surface exists, so callers get null.
		return null;
	}
}
