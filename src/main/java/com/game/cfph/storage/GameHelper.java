/*
 * Holds game-wide state as static fields that the view, panels and bubbles share, and supplies the
 * helpers they use: raw PNG loading, text wrapping, touch hit tests, a bounded random number and
 * byte XOR. The hit tests shift a rectangle by GameView.instance's offset and test it against a
 * one-pixel point, which is either the live touch (touchX, touchY) or the release point (releaseX,
 * releaseY). wrapText measures with GraphicsUtil, so its widths use the same units that
 * GraphicsUtil draws with.
 */
package com.game.cfph.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.game.cfph.CFPActivity;
import com.game.cfph.GameView;
import com.game.cfph.res.PlayerState;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

public final class GameHelper {
	public static boolean showFps = false;
	public static float lastAccelY;
	public static boolean paused;
	public static boolean autoRepeat = false;
	public static boolean inputEnabled = true;
	public static boolean soundEnabled;
	/**
	 * releaseX and releaseY mark where the last touch ended; isReleaseInRect and
	 * SlidingPanel.snapToPage read them.
	 */
	public static int releaseX;
	public static int releaseY;
	public static long lastFrameTime;
	public static long frameStartTime;
	public static boolean initialized;
	public static boolean l = true;
	public static volatile boolean musicPlaying;
	public static boolean vibrateEnabled;
	private static byte keyA = 2;
	private static byte keyB = 1;
	public static boolean active;
	public static byte gameState;
	public static boolean debugOverlay;
	public static boolean touchPressed;
	public static boolean touchMoved;
	public static int touchX;
	public static int touchY;
	/**
	 * SlidingPanel.handleTouchDrag advances lastTouchX and lastTouchY only after a move of more
	 * than 5 pixels, so smaller moves add up until they pass that threshold.
	 */
	public static int lastTouchX;
	public static int lastTouchY;
	public static int screenWidth;
	public static int screenHeight;
	public static byte frameCycle;
	public static Bitmap digitImage;
	public static Bitmap largeDigitImage;
	public static Bitmap coinIcon;
	public static Bitmap starImage;
	public static boolean assetsLoaded;
	public static short[][] tileMap = null;
	public static byte equipKind = 0;
	public static byte equipIndex = 0;
	public static PlayerState board;
	private static Random random = new Random();
	public static float tiltX;
	public static float tiltY;
	public static float lastAccelX;
	public static Vector messageQueue;
	/**
	 * Entries come in groups of three strings: a numeric code, a label and a decimal value.
	 */
	public static final String[] itemData = { "130204135456", "激活正版游戏", "4.0",
			"130204135552", "经验加倍", "1.0", "130204135737", "特殊道具", "0.5",
			"130204135828", "3万金币", "1.0", "130204140053", "小礼包", "5.0",
			"130204140142", "大礼包", "9.0", "130204140230", "新建碉堡", "1.0",
			"130204140318", "火力全开", "2.0", "130204140357", "快速升级", "1.0",
			"130204140439", "武器解锁", "3.0" };
	public static byte pendingAction = -1;
	public static boolean levelLoaded = false;
	public static String[] labels = null;
	public static byte lastChoice = -1;

	/**
	 * Reads four bytes into an int, most significant byte first; if an IOException is thrown, 0 is
	 * returned.
	 */
	private static int readBigEndianInt(InputStream reader) {
		int result = 0;
		try {
			result = ((reader.read() << 24) & 0xff000000)
					+ (reader.read() << 16 & 0x00ff0000)
					+ (reader.read() << 8 & 0x0000ff00)
					+ (reader.read() << 0 & 0x000000ff);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}

	// The raw resource holds a length prefix followed by PNG data without its
	// signature and IHDR chunk header, which are restored here before decoding.
	public static Bitmap loadRawPng(int resId) {
		Bitmap bitmap = null;
		try {
			InputStream reader = GameView.resources.openRawResource(resId);
			// s is the length prefix; the buffer holds the 16 restored header bytes plus s payload
			// bytes, and decoding covers exactly s + 16 bytes. On an IOException null is returned.
			final int s = readBigEndianInt(reader);
			byte[] b1 = new byte[16 + s];
			final byte headerData[] = { (byte) 0x89, 0x50, 0x4E, 0x47, 0x0D,
					0x0A, 0x1A, 0x0A, 0x00, 0x00, 0x00, 0x0D, 0x49, 0x48, 0x44,
					0x52 };
			for (int i = 0; i < headerData.length; i++)
				b1[i] = headerData[i];
			reader.read(b1, 16, s);
			reader.close();

			// No dithering, purgeable pixels and a 12 KB decode buffer; loadBitmapStream uses the
			// same settings.
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inDither = false;
			o.inPurgeable = true;
			o.inTempStorage = new byte[12 * 1024];
			bitmap = BitmapFactory.decodeByteArray(b1, 0, s + 16, o);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	public static String getDeviceId3(Context context) {
		return ((TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
	}

	/**
	 * Splits text into lines no wider than lineWidth, as measured by GraphicsUtil at textSize, and
	 * honours an explicit newline when the text before it fits. If delimiters is non-empty, a
	 * break moves back to just after the nearest delimiter character. Any exception ends the
	 * wrapping, and the lines built so far are returned.
	 */
	public static Vector wrapText(String text, int lineWidth, String delimiters,
			int textSize) {
		Vector lines = new Vector();
		try {
			// starting guess for the break position: the previous line's length
			int step = 1;
			while (!text.equals("")) {
				int breakAt = text.indexOf("\n");
				if (breakAt > 0
						&& (GraphicsUtil.measureText(
								text.substring(0, breakAt), textSize) > lineWidth))
					breakAt = -1;
				if (breakAt == -1) {
					// When the previous line's length exceeds what remains, the rest is taken
					// whole without being measured.
					if (step > text.length())
						breakAt = text.length();
					else {
						// The search runs from step toward the right break: backward if the first
						// step characters are too wide, forward otherwise. It stops where the
						// prefix fits and one more character would not. With 10-pixel characters
						// and lineWidth 100, the first line searches forward from 1 and stops at
						// 10; the next line starts at 10 and stops at once.
						int direction = GraphicsUtil.measureText(
								text.substring(0, step), textSize) > lineWidth ? -1
								: 1;
						if (step < text.length()) {
							breakAt = step;
							do {
								if ((GraphicsUtil.measureText(
										text.substring(0, breakAt), textSize) <= lineWidth)
										&& (GraphicsUtil.measureText(
												text.substring(0, breakAt + 1),
												textSize) > lineWidth)) {
									break;
								}
								breakAt += direction;
							} while (breakAt != text.length());
						} else {
							breakAt = step;
						}
					}
					// Scan back from breakAt; if no delimiter is found before index 0, breakAt is
					// kept.
					if (!delimiters.equals("") && breakAt < text.length()) {
						int i = breakAt;
						do {
							if (delimiters
									.indexOf(text.substring(i - 1, i)) != -1) {
								breakAt = i;
								break;
							}
						} while (--i != 0);
					}
				}

				lines.addElement(text.substring(0, breakAt));
				if (breakAt != text.length()) {
					text = text.substring(breakAt);
					// A newline that ended the line is dropped so the next line doesn't start with
					// it; text that starts with a newline therefore gives an empty line.
					if (text.substring(0, 1).equals("\n")) {
						text = text.substring(1);
					}
				} else {
					text = "";
				}
				// The next line's search begins at this line's length.
				step = breakAt;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lines;
	}

	/**
	 * Posts a message with what 103 and the string under the key "text" to the activity's
	 * paymentHandler, which handles it on that handler's own thread.
	 */
	public static void showMessage(String text) {
		Message message = new Message();
		message.what = 103;
		Bundle bundle = message.getData();
		bundle.putString("text", text);
		CFPActivity.activityInstance.paymentHandler.sendMessage(message);
	}

	public static boolean isTouchingRect(int x, int y, int width, int height) {
		return isTouchingOffsetRect(x, y, width, height, touchX, touchY);
	}

	/**
	 * The rectangle is in view coordinates and is shifted by GameView.instance.offsetX and
	 * offsetY; the touch point is tested as a 1x1 rectangle.
	 */
	public static boolean isTouchingOffsetRect(int x, int y, int width,
			int height, int touchX, int touchY) {
		return rectsOverlap(GameView.instance.offsetX + x,
				GameView.instance.offsetY + y, width, height, touchX, touchY, 1,
				1);
	}

	/**
	 * The comparisons are strict, so rectangles that only share an edge don't overlap: x1 0 with
	 * width1 10 against x2 10 gives 10 > 10, which is false.
	 */
	public static boolean rectsOverlap(int x1, int y1, int width1, int height1,
			int x2, int y2, int width2, int height2) {
		boolean flag = false;
		if ((x1 + width1 > x2) && (x1 < x2 + width2) && (y1 + height1 > y2)
				&& (y1 < y2 + height2))
			flag = true;
		return flag;
	}

	/**
	 * XORs each byte in place with keyA and keyB and returns the same array; applying it twice
	 * restores the input.
	 */
	public static byte[] decryptBytes(byte[] b) {
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) (keyA ^ b[i] ^ keyB);
		}
		return b;
	}

	public static Bitmap loadBitmapStream(int resourceId) {
		Bitmap bitmap = null;
		try {
			InputStream is = CFPActivity.activityInstance.getResources()
					.openRawResource(resourceId);
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inDither = false;
			o.inPurgeable = true;
			o.inTempStorage = new byte[12 * 1024];
			bitmap = BitmapFactory.decodeStream(is, null, o);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	public static boolean isTouchingTouchPoint(int panelX, int panelY,
			int width, int height) {
		return isTouchingOffsetRect(panelX, panelY, width, height, touchX,
				touchY);
	}

	/**
	 * Clearing the sign bit keeps the value non-negative, so the result lies in 0..bound-1. For
	 * example, nextInt -7 becomes 2147483641, and % 5 gives 1. A bound of 0 or less returns 0.
	 */
	public static int randomInt(int bound) {
		return bound > 0 ? (random.nextInt() & Integer.MAX_VALUE) % bound : 0;
	}

	/**
	 * Same test as isTouchingRect, but against the point where the last touch was released.
	 */
	public static boolean isReleaseInRect(int x, int y, int width, int height) {
		return isTouchingOffsetRect(x, y, width, height, releaseX, releaseY);
	}
}
