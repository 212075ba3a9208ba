/*
 * Runs an in-game promotion layer on Android. init() measures the screen, derives an app key,
 * creates the on-storage cache folders, starts a background ConfigLoader and, when external
 * storage is mounted, starts a service. parseConfig() and parsePopup() turn JSON into rotating
 * buttons, timed banners, a popup and notices, caching every image on storage and downloading it
 * only when no cached copy exists. The host calls drawButton() and drawBanner() from its own
 * render loop and forwards touches to the isXPressed()/onXClick() pairs, which share the current
 * index and offset fields with the draw methods. Notices are kept in one binary file through
 * loadNotices()/saveNotices(), with noticeList holding data only during each operation.
 */
package com.velrono.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.velrono.cfw_mm.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Pattern;

import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public final class PromoManager {
	/**
	 * Milliseconds each button frame stays on screen before drawButton moves to the next entry.
	 */
	static float buttonFrameInterval;
	private static String appKey = "";

	/**
	 * Start time of the current banner slot or pause, compared against bannerInterval and
	 * bannerPause in drawBanner.
	 */
	private static long barTimer;
	/**
	 * Kind-0 notice built by parseConfig type 3; clearPendingNotice() resets it to null.
	 */
	static NoticeItem pendingNotice = null;
	private static String channelName = "";
	/**
	 * NotificationItem entries from parseConfig type 2; only entries whose image loaded are added.
	 */
	static ArrayList bannerList = null;
	/**
	 * PromoItem entries from parseConfig type 1; only entries with both a normal and a pressed
	 * icon are added.
	 */
	static ArrayList buttonList = null;
	static boolean debugMode = false;
	private static boolean unityMode = false;
	public static boolean sdkEnabled = false;
	public static boolean bannerShown = false;
	public static boolean popupReady = false;
	public static boolean bannerClosable = false;
	private static boolean sdCardMounted = false;
	/**
	 * Reference height that parsePopup uses to limit popup images to defaultHeight - 40 pixels.
	 */
	static int defaultWidth = 480;
	static int defaultHeight = 320;
	static Context context = null;
	private static TaskListener callback = null;
	static String packageName = "";
	static String activityName = "";
	static Bitmap iconBitmap = null;
	/**
	 * Notices parsed by parseConfig type 4, held until mergeNotices moves them into the stored
	 * list.
	 */
	static ArrayList tempNoticeList = null;
	static AlertDialog dialog = null;
	/**
	 * -1 means banner rotation has not started; drawBanner sets it to 0 on its first call.
	 */
	private static int bannerIndex = -1;
	/**
	 * Both values are in milliseconds: how long each banner shows, and how long the screen stays
	 * empty after the last banner before rotation restarts.
	 */
	static float bannerInterval = 0, bannerPause = 0;
	/**
	 * Number of banners drawBanner cycles through, counted from index 0.
	 */
	static int bannerCount = 0;
	private static boolean bannerActive = false;
	private static long buttonTimer = 0;
	/**
	 * buttonIndex -1 means rotation has not started; buttonState 1 means the current button is
	 * held, which shows its pressed icon and stops rotation.
	 */
	private static byte buttonIndex = -1, buttonState = 0;
	private static int buttonOffsetX = 0, buttonOffsetY = 0;
	private static Paint paint = new Paint();
	/**
	 * Popup built by parsePopup and shown through AdPopupTask on the UI thread.
	 */
	static NotificationItem popupItem = null;
	/**
	 * Loaded from the notice file by loadNotices and set back to null by each caller after saving,
	 * so it holds data only during one operation.
	 */
	static ArrayList noticeList = null;
	/**
	 * Times kept as digit-only longs; parseConfig type 4 compares lastNotifyTime with notice
	 * times, and both values are the first two fields of the notice file.
	 */
	static long lastNotifyTime = 199001010101L, syncTime = 199001010101L;

	public static int screenWidth = 0;
	public static int screenHeight = 0;

	/**
	 * Must run first, because every other method relies on context, appKey and the folders it
	 * prepares; ctx must be an Activity since it is cast to one. Always returns 0.
	 */
	public static byte init(Context ctx, String channel , TaskListener listener) {
		context = ctx;

		// The usable size ends up as the smallest of several measurements, which are the display
		// metrics, the display size minus the top and bottom insets, the real metrics and the
		// resource metrics, so every drawing limit fits the smallest area reported.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		
		
		WindowManager window = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE); 
		int w_screen = window.getDefaultDisplay().getWidth();
		int h_screen = window.getDefaultDisplay().getHeight();
		Rect frame = new Rect();
		((Activity)context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		// Inset values above 60 pixels are treated as 0, so for example a frame.top of 800
		// subtracts nothing while 25 subtracts 25.
		if(statusBarHeight > 60)statusBarHeight = 0;
		if(frame.bottom > 60)frame.bottom = 0;
		h_screen = h_screen - statusBarHeight - frame.bottom;
		if(w_screen < screenWidth)screenWidth = w_screen;
		if(h_screen < screenHeight)screenHeight = h_screen;
		
		
		// getRealMetrics is looked up by reflection, so on platforms without it the exception is
		// ignored and this measurement is skipped.
		Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		try {
			//通过反射获取虚拟按键栏隐藏前的分辨率
			@SuppressWarnings("rawtypes")
			Class c = Class.forName("android.view.Display");
			@SuppressWarnings("unchecked")
			Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
			method.invoke(display, metrics);
			if(metrics.widthPixels < screenWidth)screenWidth = metrics.widthPixels;
			if(metrics.heightPixels < screenHeight)screenHeight = metrics.heightPixels;
		}
		catch (Exception e) {}
		
		DisplayMetrics resMetrics = context.getResources().getDisplayMetrics();
		int resWidth = resMetrics.widthPixels;
		int resHeight = resMetrics.heightPixels;


		if(resWidth < screenWidth)screenWidth = resWidth;
		if(resHeight < screenHeight)screenHeight = resHeight;
		
		// For one device model at 1024 pixels wide and at least 600 high, 20 pixels are taken off
		// the height.
		if(Build.MODEL.indexOf("Kindle Fire") != -1 && screenWidth == 1024 && screenHeight >= 600)screenHeight -= 20;
		channelName = channel;
		packageName = context.getPackageName();
		activityName = ((Activity)context).getLocalClassName();
		// The launcher icon is kept for the kind-0 notice that parseConfig type 3 builds.
		iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
		// The key is the URL-safe Base64 form of "package_channel"; it names the image cache
		// folder and the server path, and it is computed only outside debug mode.
		if (!debugMode)appKey = Base64Codec.encodeUrlSafe(packageName + "_" + channelName);
		callback = listener; 
		// Folders and the service are used only when external storage reports "mounted".
		sdCardMounted = Environment.getExternalStorageState().equals("mounted");
		if (sdCardMounted) {
			makeDirs("/sdcard/Android");
			makeDirs("/sdcard/Android/data");
			makeDirs("/sdcard/Android/data/com.android.ydx");
			makeDirs("/sdcard/Android/data/com.android.ydx/image/");
			// This folder is the same one getLocalImagePath writes into, since the doubled slash
			// resolves to a single folder.
			makeDirs("/sdcard/Android/data/com.android.ydx/image//" + appKey); 
			makeDirs("/sdcard/Android/data/com.android.ydx/image//count");
		}		
		// Configuration is loaded on a new thread, so buttons, banners and notices appear later,
		// when parseConfig fills the lists.
		new Thread(new ConfigLoader(callback)).start();
		if (debugMode)System.out.println("blnIsSDcard = " + sdCardMounted);

		if (sdCardMounted){
			if (debugMode)System.out.println("startService");
			// The service receives the app key and the debug and unity flags as extras.
			Intent intent = new Intent("com.velrono.service.v1");

			Bundle bundle = new Bundle();
			  
        	bundle.putString("app", appKey); 
        	bundle.putBoolean("debug", debugMode); 
			bundle.putBoolean("unity", unityMode);

        	//将Bundle对象放到Intent中  
	        intent.putExtras(bundle);

			context.startService(intent);
		}
		return 0;
	}

	
	/**
	 * Stretches the bitmap to exactly width by height without keeping its aspect ratio; for
	 * example a 114x114 icon scaled to 57x57 gets a factor of 0.5 on both axes.
	 */
	private static Bitmap scaleBitmap(Bitmap bitmap, int width, int height){
		int srcWidth = bitmap.getWidth();
		int srcHeight = bitmap.getHeight();
		Matrix matrix = new Matrix();

		float scaleY = (float)height / srcHeight;
		float scaleX = (float)width / srcWidth;
		matrix.postScale(scaleX, scaleY);  //长和宽放大缩小的比例
		return Bitmap.createBitmap(bitmap, 0, 0, srcWidth, srcHeight, matrix, true);

	} 

	/**
	 * Stops the current banner from drawing; drawBanner turns it back on at the next slot change
	 * or when the pause ends.
	 */
	public static void hideBanner(){
		bannerActive = false;
	}

	// Drops stored kind-1 notices, appends the freshly parsed ones and records the sync time.
	static void mergeNotices(long time) {
		// Loading first keeps the kind-0 notices already on file, so only the kind-1 notices are
		// replaced.
		loadNotices();
		if (noticeList != null) {
			for (int i = noticeList.size() - 1; i >= 0; i--) {
				if (((NoticeItem)noticeList.get(i)).kind == 1) noticeList.remove(i);
			}
		}
		if (tempNoticeList != null) {
			if (noticeList == null) noticeList = new ArrayList();
			for (int i = 0; i < tempNoticeList.size(); i++) {
				noticeList.add((NoticeItem)tempNoticeList.get(i));
			}
			// The parsed list is used only once and is cleared after merging.
			tempNoticeList = null;
		}
		syncTime = time;
		saveNotices();
		// The list is written back and then dropped, as the other notice operations do.
		noticeList = null;
	}

	/**
	 * Writes a 4-byte length and then the PNG bytes, which is the layout loadBitmapFromFile reads
	 * back. A null bitmap writes nothing, and I/O errors are printed only in debug mode.
	 */
	static void saveBitmap(Bitmap bitmap, String fileName) {
		if (bitmap != null) {
			if(PromoManager.debugMode == true){ 
				Log.i("UWinGame", "保存图片路径：" + fileName);
			}
			try {
				FileOutputStream fout = new FileOutputStream(fileName);
				DataOutputStream dout = new DataOutputStream(fout);
			    ByteArrayOutputStream baos = new ByteArrayOutputStream();
			    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			    byte[] buffer = baos.toByteArray();
			    dout.writeInt(buffer.length);
			    if (buffer.length > 0) {
			    	dout.write(buffer);
			    }
			    dout.flush();
			    dout.close();
			    fout.close();
				} catch (FileNotFoundException ex) {
					if (debugMode)ex.printStackTrace();;
				} catch (IOException ex) {
					if (debugMode)ex.printStackTrace();;
				}
		}
	}
	

	/**
	 * Call once per frame; it draws the current button and advances to the next one after
	 * buttonFrameInterval milliseconds, wrapping to 0 at the end of the list. Exceptions such as
	 * an empty list are ignored.
	 */
	public static void drawButton(Canvas canvas) {
		if (buttonList != null) {
			try {
				if (buttonIndex == -1) {
					buttonIndex = 0;
					buttonTimer = System.currentTimeMillis();
				}
				// Negative coordinates, which parseConfig stores for empty image_x or image_y,
				// place the button at 100 pixels.
				if (((PromoItem)buttonList.get(buttonIndex)).x >= 0) buttonOffsetX = ((PromoItem)buttonList.get(buttonIndex)).x;
				else {
					buttonOffsetX = 100;	
				}
				if (((PromoItem)buttonList.get(buttonIndex)).y >= 0) buttonOffsetY = ((PromoItem)buttonList.get(buttonIndex)).y;
				else {
					buttonOffsetY = 100;				
				}
				// buttonState 0 draws the normal icon and any other value draws the pressed icon.
				drawBitmap(canvas, buttonState == 0 ? ((PromoItem)buttonList.get(buttonIndex)).icon : ((PromoItem)buttonList.get(buttonIndex)).pressedIcon, buttonOffsetX, buttonOffsetY);
				// While the button is held it stays on the same frame, so onButtonClick acts on
				// the button the player pressed.
				if (buttonState != 1){
					if (System.currentTimeMillis() - buttonTimer > buttonFrameInterval) {
						buttonTimer = System.currentTimeMillis();
						buttonIndex++;
						if (buttonIndex >= buttonList.size()) buttonIndex = 0;
					}
				}
			}catch (Exception ex) {}
		}
	}

	/**
	 * Skips null bitmaps so items whose image failed to load draw nothing.
	 */
	private static void drawBitmap(Canvas canvas, Bitmap bitmap, int x, int y) {
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, x, y, paint);
		}
	}

	// Stores the notice unless a kind-0 notice for the same package is already saved.
	static void addNotice(NoticeItem item) {
		// Reloads the stored list so the duplicate check sees every saved notice.
		loadNotices();
		if (noticeList != null) {
			Iterator iterator = noticeList.iterator();
			while (iterator.hasNext()) {
				NoticeItem existing = (NoticeItem)iterator.next();
				// Only one kind-0 notice per package is stored, so a repeated one is ignored
				// without saving.
				if (existing.kind == 0 && existing.packageName.equals(item.packageName)) return;
			}
			noticeList.add(item);
			saveNotices();
			noticeList = null;
			return;
		}
		// With no stored notices the new notice starts a fresh list.
		noticeList = new ArrayList();
		noticeList.add(item);
		saveNotices();
		noticeList = null;
	}

	/**
	 * content must be a JSON array whose elements are themselves JSON object strings; only objects
	 * whose "on" value is 1 are used. parseType selects the meaning: 1 buttons, 2 banners, 3 the
	 * pending notice, 4 timed notices.
	 */
	static void parseConfig(String content, byte parseType) {
		try {
			if (debugMode)System.out.println("_content = " + content + "  _parsetype = " + (int) parseType);
			if (content != null && content.length() > 0) {
				JSONArray array = new JSONArray(content);
				int length = array.length();
				for (byte index = 0; index < length; index++) {
					String entry = array.getString(index);
					JSONObject obj = new JSONObject(entry);
					byte on = Byte.valueOf(obj.getString("on"));
					if (on == 1) {
						switch (parseType) {
						// Each case has its own try, so one broken entry is skipped while the rest
						// of the array is still read.
						case 1: {
							try {
								if (debugMode)System.out.println("PARSE_GAME_BUTTON_on = " + (int) on);
								PromoItem item = new PromoItem();
								String icon0 = obj.getString("icon_0");
								// Each image name is read from the local cache when present;
								// otherwise it is downloaded from the server path for this app key
								// and saved to the cache for next time.
								if (fileExists(getLocalImagePath(icon0))) {
									item.icon = loadBitmapFromFile(getLocalImagePath(icon0));
								} else {
									item.iconUrl = getRemoteImageUrl(icon0);
									item.icon = downloadBitmap(item.iconUrl);
									saveBitmap(item.icon, getLocalImagePath(icon0));
								}
								String icon1 = obj.getString("icon_1");
								if (fileExists(getLocalImagePath(icon1))) {
									item.pressedIcon = loadBitmapFromFile(getLocalImagePath(icon1));
								} else {
									item.pressedIconUrl = getRemoteImageUrl(icon1);
									item.pressedIcon = downloadBitmap(item.pressedIconUrl);
									saveBitmap(item.pressedIcon, getLocalImagePath(icon1));
								}
								String imageX = obj.getString("image_x");
								String imageY = obj.getString("image_y");
								// An empty coordinate is stored as -1, which drawButton turns into
								// the default 100.
								item.x = imageX.length() > 0 ? Integer.parseInt(imageX) : -1;
								item.y = imageY.length() > 0 ? Integer.parseInt(imageY) : -1;
								item.url = obj.getString("url");
								if (item.icon != null && item.pressedIcon != null) {
									if (buttonList == null) buttonList = new ArrayList();
									buttonList.add(item);
								}
							} catch (Exception ex) {}
							break;
						}
						case 2:
							try {
								NotificationItem bar = new NotificationItem();
								String imageName = obj.getString("image_url");
								if (debugMode)Log.i("UWinGame", "读取Bar ：" + imageName);
								bar.url = obj.getString("url");
								// A "close" value of 1 marks the banner as closable.
								bar.closable = Byte.valueOf(obj.getString("close")).byteValue() == 1;
								String imageX = obj.getString("image_x");
								String imageY = obj.getString("image_y");
								// Empty banner coordinates default to 0, the top-left corner.
								bar.x = imageX.length() > 0 ? Integer.parseInt(imageX) : 0;
								bar.y = imageY.length() > 0 ? Integer.parseInt(imageY) : 0;
								if (fileExists(getLocalImagePath(imageName))) {
									bar.icon = loadBitmapFromFile(getLocalImagePath(imageName));
								} else {
									bar.imageUrl = getRemoteImageUrl(imageName);
									bar.icon = downloadBitmap(bar.imageUrl);
									saveBitmap(bar.icon, getLocalImagePath(imageName));
								}
								if (bar.icon != null) {
									if (bannerList == null) bannerList = new ArrayList();
									bannerList.add(bar);
									if (debugMode)Log.i("UWinGame", imageName + " 加入Bar队列");
								}
							} catch (Exception ex) {}
							break;
						case 3:
							try {
								// Builds a notice for this app itself from the launcher icon, with
								// the title, content and url from the config.
								pendingNotice = new NoticeItem();
								pendingNotice.kind = 0;
								pendingNotice.packageName = packageName;
								pendingNotice.activityName = activityName;
								pendingNotice.title = obj.getString("title");
								pendingNotice.content = obj.getString("content");
								pendingNotice.iconPath = "icon.png";
								// Icons wider than 57 pixels are resized to 57x57 before being
								// saved as "icon.png" in the cache.
								if (iconBitmap.getWidth() > 57) iconBitmap = scaleBitmap(iconBitmap, 57, 57);
								saveBitmap(iconBitmap, getLocalImagePath(pendingNotice.iconPath));
								pendingNotice.icon = iconBitmap;
								pendingNotice.url = obj.getString("url");
								pendingNotice.time = String.valueOf(System.currentTimeMillis());
								pendingNotice.delay = 172800000;
							} catch (Exception ex) {}
							break;
						case 4: {
							try {
								if (debugMode)System.out.println("解析通知！");
								NoticeItem notice = new NoticeItem();
								notice.kind = 1;
								notice.time = obj.getString("time");
								// The time string has '-' and ':' removed and is parsed as a long,
								// so "12-34:56" becomes 123456, which is the form lastNotifyTime
								// uses.
								long noticeTime = Long.parseLong(notice.time.replace("-", "").replace(":", ""));
								// Outside debug mode only notices newer than the last notification shown are kept
								if (!debugMode && lastNotifyTime >= noticeTime) break;
								notice.url = obj.getString("url");
								notice.title = obj.getString("title");
								notice.content = obj.getString("content");
								notice.packageName = obj.getString("package");
								notice.activityName = obj.getString("activity");
								notice.iconPath = obj.getString("icon");
								// A downloaded icon is saved under the notice's own icon name, so
								// later parses load it from the cache.
								if (fileExists(getLocalImagePath(notice.iconPath))) {
									notice.icon = loadBitmapFromFile(getLocalImagePath(notice.iconPath));
								} else {
									notice.icon = downloadBitmap(getRemoteImageUrl(notice.iconPath));
									saveBitmap(notice.icon, getLocalImagePath(notice.iconPath));
								}
								// Notices gather in tempNoticeList until mergeNotices moves them
								// into the stored file.
								if (tempNoticeList == null) tempNoticeList = new ArrayList();
								tempNoticeList.add(notice);
								if (debugMode)System.out.println("mTempList = " + tempNoticeList.size());
							} catch (Exception ex) {}
							break;
						}
						default:
							break;
						}
					}
				}
				// Empty or null content skips parsing without error.
				return;
			}
		} catch (Exception ex) {
			if (debugMode)ex.printStackTrace();
		}
	}

	/**
	 * Call on touch down; offsetX and offsetY are added to the button's drawn position to match
	 * the touch coordinate space. A hit sets buttonState to 1, which draws the pressed icon and
	 * pauses rotation, and a miss sets it back to 0.
	 */
	public static boolean isButtonPressed(int x, int y, int offsetX, int offsetY) {  
		boolean result = false;
		if ((buttonIndex != -1) && (buttonList != null)) {
			try {
				if (isPointInRect(x, y, buttonOffsetX + offsetX, buttonOffsetY + offsetY, ((PromoItem)buttonList.get(buttonIndex)).icon.getWidth(), ((PromoItem)buttonList.get(buttonIndex)).icon.getHeight())) {
					result = true;
					if (debugMode)Log.i("UWinGame", "Button已被按到");
					buttonState = 1;
				} else buttonState = 0;
			} catch (Exception ex){
				buttonState = 0;
			}
		} 
		return result;
	}


	/**
	 * Left and top edges are inside and right and bottom edges are outside; for offsetX 100 and
	 * width 50, x from 100 to 149 hits.
	 */
	private static boolean isPointInRect(int x, int y, int offsetX, int offsetY, int width, int height) {
		boolean result = false;
		if (x + 1 > offsetX && x < offsetX + width && y + 1 > offsetY && y < offsetY + height) result = true;
		return result;
	}

	static boolean hasNetwork(Context context) {
		return isNetworkAvailable(context);
	}

	static String stripWhitespace(String text) {
		// Removes every whitespace character; null returns "".
		return text != null ? Pattern.compile("\\s*|\t|\r|\n").matcher(text).replaceAll("") : "";
	}

	/**
	 * Call once per frame; it shows banners 0 to bannerCount-1 for bannerInterval milliseconds
	 * each, then hides them for bannerPause milliseconds before starting again. For example an
	 * interval of 5000, a pause of 30000 and a count of 2 show two banners for 5 seconds each,
	 * then nothing for 30 seconds.
	 */
	public static void drawBanner(Canvas canvas) {
		if (bannerList != null) {
			try{
				if (bannerIndex == -1) {
					bannerIndex = 0;
					bannerActive = true; 
					barTimer = System.currentTimeMillis();
				}
				// Reaching bannerCount starts the pause branch below, in which no banner is drawn.
				if (bannerIndex < bannerCount) {
					if (bannerActive) {
						if (bannerList.get(bannerIndex) != null) {
							drawBitmap(canvas, ((NotificationItem)bannerList.get(bannerIndex)).icon, ((NotificationItem)bannerList.get(bannerIndex)).x, ((NotificationItem)bannerList.get(bannerIndex)).y);
						}
					}
					// Each slot change turns drawing back on, which ends an earlier hideBanner or
					// banner click.
					if (System.currentTimeMillis() - barTimer > bannerInterval){
						barTimer = System.currentTimeMillis();
						bannerIndex++;
						bannerActive = true;
					}
				} else {
					// Clearing bannerActive during the pause keeps the touch methods from matching
					// a banner that is not shown.
					bannerActive = false;
					if (System.currentTimeMillis() - barTimer > bannerPause){
						barTimer = System.currentTimeMillis();
						bannerIndex = 0;
						bannerActive = true;
					}
				}
			}catch (Exception ex) {
			}
		}
	}


     /**
      * Returns true only when an active network exists, reports itself as connected and is in the
      * CONNECTED state; a missing service or any exception gives false.
      */
     private static boolean isNetworkAvailable(Context context) {
         boolean result = false;
         try {
             ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
             if (cm == null) {
            	 
             }
             else {
                 NetworkInfo info = cm.getActiveNetworkInfo();
                 if (info != null){
                     if (info.isConnected())
                     {
                         NetworkInfo.State netstate = info.getState();
                         if(netstate == NetworkInfo.State.CONNECTED) result = true;   
                     }
                 }
             }
        } catch (Exception ex){
        	Log.v("error", ex.toString());
        }
        return result;
    }

	/**
	 * Call on touch up; it always releases the pressed state, which restarts rotation, and opens
	 * the current button's url only when the touch is still inside it.
	 */
	public static boolean onButtonClick(int x, int y, int offsetX, int offsetY) {  
		boolean result = false;
		if (buttonIndex != -1 && buttonList != null) {
			buttonState = 0;
			try {
				if (isPointInRect(x, y, buttonOffsetX + offsetX, buttonOffsetY + offsetY, ((PromoItem)buttonList.get(buttonIndex)).icon.getWidth(), ((PromoItem)buttonList.get(buttonIndex)).icon.getHeight())) {
					result = true;
					if (debugMode)Log.i("UWinGame", "Button已经弹起，并且打开网页");
					openUrl(((PromoItem)buttonList.get(buttonIndex)).url);
				}
			} catch (Exception ex){
			}
		}
		return result;
	}

	/**
	 * Returns null instead of throwing when the key is missing.
	 */
	static String getStringOrNull(JSONObject obj, String key) {
		String result = null;
		try {
			result = obj.getString(key); 
		} catch (Exception ex) {}
		return result;
	}

	/**
	 * A popup whose "on" is 1 gets its image from the cache or the server; when the image loads,
	 * popupReady is set and AdPopupTask runs on the UI thread. Any error leaves the popup unset.
	 */
	static void parsePopup(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			if (Byte.valueOf(obj.getString("on")).byteValue() == 1) {
				popupItem = new NotificationItem();
				String imageName = obj.getString("image_url");
				popupItem.url = obj.getString("url");
				popupItem.closable = Byte.valueOf(obj.getString("close")).byteValue() == 1;
				if (fileExists(getLocalImagePath(imageName))) {
					popupItem.icon = loadBitmapFromFile(getLocalImagePath(imageName));
				} else {
					popupItem.imageUrl = getRemoteImageUrl(imageName);
					popupItem.icon = downloadBitmap(popupItem.imageUrl);
					// Shrink the image to fit 40 pixels below the default height, keeping its aspect ratio
					if (popupItem.icon.getHeight() > defaultHeight - 40) {
						// Downloaded images taller than defaultHeight - 40 are scaled down with
						// their aspect ratio kept; with the default 320 the limit is 280, so a
						// 400x560 image becomes 200x280. Cached copies are already scaled and are
						// used as they are.
						float newWidth = (float)(defaultHeight - 40) / popupItem.icon.getHeight() * popupItem.icon.getWidth();
						popupItem.icon = scaleBitmap(popupItem.icon, (int) newWidth, defaultHeight - 40);
					}
					saveBitmap(popupItem.icon, getLocalImagePath(imageName));
				}
				if (popupItem.icon != null) {
					// The flag is set before the UI task is posted, so the task runs with
					// popupReady already true.
					popupReady = true;
					try {
						((Activity)context).runOnUiThread(new AdPopupTask());
					} catch (Exception ex) {
						if (debugMode)ex.printStackTrace();
					}
				}
			}
		} catch (Exception ex) {}
	}

	/**
	 * Checks the touch only against the banner being drawn; offsetX and offsetY shift the banner's
	 * position into the touch coordinate space.
	 */
	public static boolean isBannerPressed(int x, int y, int offsetX, int offsetY) {  
		boolean result = false;
		if (bannerActive) {
			if (bannerList != null) {
				if (bannerList == null || bannerIndex < bannerList.size()) {
					try {
						if (isPointInRect(x, y, offsetX + ((NotificationItem)bannerList.get(bannerIndex)).x, offsetY + ((NotificationItem)bannerList.get(bannerIndex)).y, ((NotificationItem)bannerList.get(bannerIndex)).icon.getWidth(), ((NotificationItem)bannerList.get(bannerIndex)).icon.getHeight())) {
							result = true;
							if (debugMode)Log.i("UWinGame", "Bar已经按下");;
						}
					} catch (Exception ex){
					}
				}
			}
		}
		return result;
	}
 

	
	/**
	 * Reads a numeric string and multiplies it by 1000, so "2.5" becomes 2500; a missing or
	 * invalid value gives 0.
	 */
	static float getFloatMillis(JSONObject obj, String key) {
		float result = 0;
		try {
			String value = obj.getString(key);
			if (value != null) result = Float.valueOf(value) * 1000;
		} catch (Exception ex) {}
		return result;
	}

	/**
	 * Scans from the end and removes only the last kind-0 notice for the package, saving once; the
	 * file is not rewritten when nothing matches.
	 */
	static void removeNotice(String noticePackage) {
		loadNotices();
		if (noticeList != null) {
			for (int i = noticeList.size() - 1; i >= 0; i--) {
				NoticeItem item = (NoticeItem)noticeList.get(i);
				if (item.kind == 0 && item.packageName.equals(noticePackage)) {
					noticeList.remove(i);
					saveNotices();
					break;
				}
			}
			noticeList = null;
		}
	}
	
	/**
	 * A hit hides the current banner until drawBanner's next slot change and opens its url.
	 */
	public static boolean onBannerClick(int x, int y, int offsetX, int offsetY) {  
		boolean result = false;
		if (bannerActive) {
			if (bannerList != null) {
				if (bannerList == null || bannerIndex < bannerList.size()) {
					try {
						if (isPointInRect(x, y, offsetX + ((NotificationItem)bannerList.get(bannerIndex)).x, offsetY + ((NotificationItem)bannerList.get(bannerIndex)).y, ((NotificationItem)bannerList.get(bannerIndex)).icon.getWidth(), ((NotificationItem)bannerList.get(bannerIndex)).icon.getHeight())) {
							if  (PromoManager.debugMode == true){
								Log.i("UWinGame", "Bar已经弹起，并且打开网页");
							}
							bannerActive = false;
							openUrl(((NotificationItem)bannerList.get(bannerIndex)).url);
							result = true;
						}
					} catch (Exception ex){
					}
				}
			}
		}
		return result;
	}
 

	/**
	 * Returns null when the URL is malformed, the stream fails or the data cannot be decoded as an
	 * image; the stream is closed in every case.
	 */
	static Bitmap downloadBitmap(String filePath) {
		Bitmap result = null;
		try {
			if (debugMode) Log.i("UWinGame", "下载图片：" + filePath);
			URL myFileUrl = new URL(filePath);

			InputStream is = myFileUrl.openStream();
			try {
				result = BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}
			if (debugMode) Log.i("UWinGame", "下载" + (result == null ? "失败" : "成功"));

		} catch (MalformedURLException e) {
			result = null;
		} catch (IOException e) {
			result = null;
		}
		return result;
	}

	static void clearPendingNotice() {
		pendingNotice = null;
	}

	/**
	 * Creates the folder and any missing parents; failures are ignored.
	 */
	private static void makeDirs(String name) {
		File file;
		try {
			file = new File(name);
			if (!file.exists()) file.mkdirs();
		} catch (Exception ex) {}
	}

	/**
	 * Fetches a text file from the server folder for this app key, decodes it as UTF-8 and removes
	 * all spaces; any failure returns null.
	 */
	static String fetchFigure(String fileName) {
		String data = null;
		try {
			StringBuilder fileUrl = new StringBuilder("http://assets.example/figure");
			fileUrl.append("/").append(appKey).append("/");
			fileUrl.append(fileName);
			if (debugMode)Log.i("UWinGame", fileUrl.toString());
			URL myFileUrl = new URL(fileUrl.toString());
			InputStream is = myFileUrl.openConnection().getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);
			// The buffer starts at 50 bytes and grows as each byte is appended.
			ByteArrayBuffer buff = new ByteArrayBuffer(50); 
			int current = 0;
			try {
				while((current = bis.read()) != -1) buff.append((byte) current); 
			} finally {
				bis.close();
			}
			data = EncodingUtils.getString(buff.toByteArray(), "UTF-8");
			data = data.replace(" ", "");
		} catch (Exception ex) {
			if (debugMode) ex.printStackTrace(); 
			data = null;
		}
		return data;
	}

	
	/**
	 * Opens the url with ACTION_VIEW through the init context; errors such as no matching app are
	 * ignored.
	 */
	static void openUrl(String url){
		try{
			Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url)); 
			context.startActivity(intent);
		} catch (Exception ex){
			
		}
	}
	
	/**
	 * Any exception while checking is reported as false, which makes the callers download the
	 * image again.
	 */
	static boolean fileExists(String fileName){
		 boolean result;
		try {  
            File f = new File(fileName);  
            if (!f.exists()){
                result = false;
            }
            else {
                result = true;
            }
         }catch (Exception e){
        	 result = false;
         }
		return result;
	}

	
	/**
	 * Reads the length-prefixed PNG layout written by saveBitmap; a missing file, a non-positive
	 * length or a read error returns null.
	 */
	static Bitmap loadBitmapFromFile(String fileName) {
		Bitmap result = null;
		try {
			File file = new File(fileName);
			FileInputStream fin = new FileInputStream(file);
			DataInputStream din = new DataInputStream(fin);
			int length = din.readInt();
			if (length > 0) {
			    byte[] buffer = new byte[length];
				din.read(buffer);
				if (buffer.length != 0) {
				    result = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
				}
			} 
			din.close();
			fin.close();
		}catch (FileNotFoundException ex) {
			if (debugMode)ex.printStackTrace();;
		} catch (IOException ex) {
			if (debugMode)ex.printStackTrace();;
		}
		return result;
	}

	
	/**
	 * Maps an image name to its cache file in this app key's image folder, replacing everything
	 * after the first dot with "da", so "btn.png" becomes "btn.da"; a name without a dot becomes
	 * just "da".
	 */
	static String getLocalImagePath(String imageName){
		int index = imageName.indexOf(".");
		String prefixString = imageName.substring(0, index + 1);
		String fileName = prefixString + "da";
		String base = "/sdcard/Android/data/com.android.ydx/image/" + appKey;
		File file = new File(base, fileName);
		try {
			// When the resolved path leaves the folder, for example "../x.png", only the last name
			// part "x.da" is used, which keeps every cache file inside the folder.
			String root = new File(base).getCanonicalPath() + File.separator;
			if (!file.getCanonicalPath().startsWith(root)) file = new File(base, new File(fileName).getName());
		} catch (IOException ex) {
			file = new File(base, new File(fileName).getName());
		}
		return file.getPath();
	}
	
	/**
	 * Server location of an image, under the same app key that names the local cache folder.
	 */
	static String getRemoteImageUrl(String fileName) {
		return "http://assets.example/figure/" + appKey + "/" + fileName;
	}

	/**
	 * File layout is lastNotifyTime, syncTime, the count and then each notice in a fixed field
	 * order that loadNotices reads the same way. Every string field must be non-null, because
	 * writeUTF does not accept null.
	 */
	static void saveNotices() {
		try {
			File file = new File("/sdcard/Android/data/com.android.ydx/ydx.db");
			FileOutputStream fout = new FileOutputStream(file);
			DataOutputStream dout = new DataOutputStream(fout);
			dout.writeLong(lastNotifyTime);
			dout.writeLong(syncTime);
			if (noticeList != null && noticeList.size() > 0) {
				int count = noticeList.size();
				dout.writeInt(count);
				for(int i = 0; i < count; i++) {
					NoticeItem item = (NoticeItem)noticeList.get(i);
					dout.writeByte(item.kind);
					dout.writeUTF(item.packageName);
					dout.writeUTF(item.activityName);
					dout.writeUTF(item.title);
					dout.writeUTF(item.content);
					dout.writeUTF(item.url);
					dout.writeUTF(item.time);
					dout.writeInt(item.delay);
					dout.writeUTF(item.iconPath);
				}
			}
			else {
				// An empty or null list writes a count of 0, which loadNotices reads back as a
				// null list.
				dout.writeInt(0);
			}

			dout.flush();
			dout.close();
			fout.close();
		}catch (FileNotFoundException ex) {
			if (debugMode)ex.printStackTrace();;
		} catch (IOException ex) {
			if (debugMode)ex.printStackTrace();;
		}
	}
	
	/**
	 * Fills lastNotifyTime, syncTime and noticeList from the file; when the file is missing, the
	 * fields keep their current values.
	 */
	static void loadNotices() {
	try {
			File file = new File("/sdcard/Android/data/com.android.ydx/ydx.db");
			FileInputStream fin = new FileInputStream(file);
			DataInputStream din = new DataInputStream(fin);
			try {
				lastNotifyTime = din.readLong();
				syncTime = din.readLong();
				int count = din.readInt();
				// A count of 0 sets the list to null, so callers test for null rather than for an
				// empty list.
				if (count > 0) {
					noticeList = new ArrayList();
					for(int i = 0; i < count; i++) {
						NoticeItem item = new NoticeItem();
						item.kind = din.readByte();
						item.packageName = din.readUTF();
						item.activityName = din.readUTF();
						item.title = din.readUTF();
						item.content = din.readUTF();
						item.url = din.readUTF();
						item.time = din.readUTF();
						item.delay = din.readInt();
						item.iconPath = din.readUTF();
						noticeList.add(item);
					}
				}
				else noticeList = null;
			} finally {
				din.close();
				fin.close();
			}
		}catch (FileNotFoundException ex) {
			if (debugMode)ex.printStackTrace();;
		} catch (IOException ex) {
			if (debugMode)ex.printStackTrace();;
		}
	}
}
