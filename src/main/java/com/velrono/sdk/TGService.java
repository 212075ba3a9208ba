package com.velrono.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.app.Service;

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
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Background service that periodically reads the notification configuration and shows the
 * scheduled notifications in the status bar.
 */
public class TGService extends Service implements Runnable {
	
	private static Random random;
	private static String appId = null; // App id, used in the remote and local icon paths
	static boolean unityMode = false; // Whether this application is of Unity Engine
	private int startHour; // Hour of the day when the daemon starts service
	private long lastNotifyTime = 199001010101L; // The previous time when notification was shown in status bar
	private long lastCheckTime = 199001010101L; // The previous time when the notification configuration was processed
	private boolean disabled = false; // Whether the configuration check is suspended
	private Thread worker = null; // The working thread running infinitely in the background
	private boolean debug = false; // Whether we are in debug mode
	private Handler handler = new NotificationHandler(this); // Handler for sending and receiving messages
	private ArrayList pendingItems = null, newItems; // The ArrayList of the notification items as AdStates
	private byte checkCounter = -1; // Counter of the loop passes, the configuration is checked every fifth pass
	int timeScale = 10000; // The scale of the comparison of the time, lower scale means better resolution
	int timeDigits = 8; // Number of leading digits of the time stamp that form the date
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		// This function will be called only once on initialization
		if (debug) System.out.println("TGService - onCreate");
		
		if (random == null) random = new Random();
		startHour = (random.nextInt() & 0x7fffffff) % 11 + 10; // in range 10 - 20
		
		loadState(); pendingItems = null;
		
		if (worker == null) worker = new Thread(this);
		worker.start();
	}
	
	@Override
	public void onDestroy() {
		if (worker != null) worker.interrupt();
		super.onDestroy();
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		System.out.println("onStart!!!!" + intent);
		if (intent != null) {
			try {
				Bundle data = intent.getExtras();
				appId = data.getString("app");
				debug = data.getBoolean("debug");
				if (data.containsKey("unity")) unityMode = data.getBoolean("unity");
				if (debug) System.out.println("COUNT = " + appId);
			}
			catch (Exception e) {
				onDestroy();
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This will be called in higher version of Android OS
		return super.onStartCommand(intent,flags,startId);
	}
	
	@Override
	public void run() {
		while (true) {
			if (debug) System.out.println("run --> Starts");
			
			try {
				String _now = new SimpleDateFormat("yyyyMMddHHmm").format(System.currentTimeMillis()).toString();
				
				if ((int) (Long.valueOf(_now) / timeScale - lastCheckTime / timeScale) > 0) {			
					if (++checkCounter % 5 == 0 && !disabled) {
						// assets/counter.db
						String text = readAssetText("counter.db", this);
						text = stripWhitespace(text); // Strip off the white spaces in the text
	
						// Fetch the remote configuration, the result is not used
						fetchRemoteConfig();
						if (debug) System.out.println("通知解密前：" + text);
						
						if (text != null) {
							checkCounter = 0;
							// Decode the content
							String decrypted = Base64Codec.decodeAltB(text);							
							if (debug) System.out.println("通知解密后：" + decrypted);
							
							// Parse the decoded json string
							JSONObject reader = new JSONObject(stripWhitespace(decrypted));
							
							// Notification data
							String notification = reader.getString("notification");
							handleNotificationJson(notification);
						}
					}
				}
				
				// Check whether the current time is greater or equal to the preset starting time of the day of show up
				long _hour = Long.parseLong(new SimpleDateFormat("HH").format(System.currentTimeMillis()).toString());
				if (debug) startHour = 9;
				if (debug) System.out.println("_now1>=intCountTime = " + (_hour >= startHour));
				if (_hour >= startHour) {				
					// Obtain the current date
					long today = Long.parseLong(_now.substring(0, timeDigits));
					
					// Update data list first
					loadState();
					
					// Check whether time matches with a timestamp has not sent before
					if (debug || today > lastNotifyTime / timeScale) {
						if (debug) System.out.println("mList = " + pendingItems);
						if (pendingItems != null && pendingItems.size() > 0) {
							boolean nonePosted = true;
							
							// <<< check whether any item existed in the list meets the scheduled time
							for (int i = 0; i < pendingItems.size(); i++) {
								AdState item = (AdState) pendingItems.get(i);
								if (debug) {
									System.out.println("--------------------------------------------");
									System.out.println(i + "--_no.mType = " + item.kind);
								}
								// Date item
								if (item.kind == 1) {
									long noticeTime = Long.parseLong(item.time.replace("-", "").replace(":", ""));
									if (noticeTime / timeScale <= today) {
										if (debug) System.out.println("_old = " + noticeTime / timeScale);
										if (debug) System.out.println("mNotificationTime = " + lastNotifyTime / timeScale);
										if (debug || lastNotifyTime / timeScale < noticeTime / timeScale) {
											// send notification (and remove old item and save parameters)
											nonePosted = false;
											postNotification(item);;
											pendingItems.remove(i);
											lastNotifyTime = Long.parseLong(_now);
											saveState();
											break;
										}
									}
								}
							}
							if (debug) System.out.println("_aa = " + nonePosted);
							// >>> check whether any item existed in the list meets the scheduled time
							
							// <<< check each item existed in the list that whether meets the schedules
							if (nonePosted) {
								for (int i = 0; i < pendingItems.size(); i++) {
									AdState item = (AdState) pendingItems.get(i);
									if (debug || item.kind == 0) {
										long queuedTime = Long.parseLong(item.time);
										int delay = item.delay;
										if (debug) System.out.println("_time = " + queuedTime);
										if (debug) System.out.println("_data = " + delay);
										if (debug) System.out.println("--------------------------------------------");
										if (debug) System.out.println("System.currentTimeMillis() - _time = " + (System.currentTimeMillis() - queuedTime));
										if (debug || System.currentTimeMillis() - queuedTime >= delay) {
											// send notification (and remove old item and save parameters)
											postNotification(item);;
											pendingItems.remove(i);
											lastNotifyTime = Long.parseLong(_now);
											saveState();
											break;
										}
									}
								}
							}
							// >>> check each item existed in the list that whether meets the schedules							
						}
					}
					
					pendingItems = null;
				}
				
				System.gc();

				Thread.sleep(10000);
			}
			catch (InterruptedException ie) {
				if (debug) ie.printStackTrace();
				return;
			}
			catch (Exception e) {
				if (debug) e.printStackTrace();
			}
		}
	}
	
	/**
	 * Strip off all the whitespaces in the content json string of the notification parameters.
	 * @param content The input json parameter string of the notifications
	 * @return The json string after stripping off the whitespaces, or an empty string for null.
	 */
	private static String stripWhitespace(String content) {
        String dest = "";
        if (content != null) {
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(content);
            dest = m.replaceAll("");
        }
        return dest;
    }
	
	/**
	 * Save the current state of the notification, either sent or unsent
	 */
	private void saveState() {	
		try {
			FileOutputStream fos = new FileOutputStream("/sdcard/Android/data/com.android.ydx/ydx.db");
			DataOutputStream dos = new DataOutputStream(fos);
			dos.writeLong(lastNotifyTime);
			dos.writeLong(lastCheckTime);
			
			// <<< notification list
			if (pendingItems == null || pendingItems.size() <= 0) {
				dos.writeInt(0); // notification list size
			}
			else {
				int notiCount = pendingItems.size();
				AdState item;
				dos.writeInt(notiCount); // notification list size
				
				for (int i = 0; i < notiCount; i++) {
					item = (AdState) pendingItems.get(i);
					dos.writeByte(item.kind); // kind
					dos.writeUTF(item.packageName); // package
					dos.writeUTF(item.activityName); // activity
					dos.writeUTF(item.title); // title
					dos.writeUTF(item.content); // content
					dos.writeUTF(item.url); // browser url
					dos.writeUTF(item.time); // time
					dos.writeInt(item.delay); // delay
					dos.writeUTF(item.iconPath); // icon name
				}
			}
			// notification list >>>
			dos.flush();
			dos.close();
			fos.close();
		}
		catch (FileNotFoundException e) {
			if (debug) e.printStackTrace();
		}
		catch (IOException e) {
			if (debug) e.printStackTrace();
		}
	}

	/**
	 * Load the current state of the notifications, either sent or unsent in real time, and update the
	 * notification items list in the class in real time.
	 */
	private void loadState() {
		try {
			File file = new File("/sdcard/Android/data/com.android.ydx/ydx.db");
			FileInputStream fis = new FileInputStream(file);
			DataInputStream dis = new DataInputStream(fis);
			try {
				lastNotifyTime = dis.readLong();
				lastCheckTime = dis.readLong();
				
				// <<< notification list
				int notiListCount = dis.readInt();
				if (notiListCount > 0) {
					pendingItems = new ArrayList();
					AdState item;
					for (int i = 0; i < notiListCount; i++) {
						item = new AdState(this);
						item.kind = dis.readByte(); // kind
						item.packageName = dis.readUTF(); // package
						item.activityName = dis.readUTF(); // activity
						item.title = dis.readUTF(); // title
						item.content = dis.readUTF(); // content
						item.url = dis.readUTF(); // browser url
						item.time = dis.readUTF(); // time
						item.delay = dis.readInt(); // delay
						item.iconPath = dis.readUTF(); // icon name
						pendingItems.add(item);
					}
				}
				else {
					pendingItems = null;
				}
				// notification list >>>
			}
			finally {
				dis.close();
				fis.close();
			}
		}
		catch (FileNotFoundException e) {
			if (debug) e.printStackTrace();
		}
		catch (IOException e) {
			if (debug) e.printStackTrace();
		}
	}
	
	private void handleNotificationJson(String json) {
		try {		
			// Parse json string
			JSONArray reader = null;
			if (json != null && json.length() > 0) reader = new JSONArray(json);
			else return;
			int tasksize = reader.length(); 
			String jsonstr = null;
			for (byte i = 0; i < tasksize; i++) {
				jsonstr = reader.getString(i);
				JSONObject jsonObj = new JSONObject(jsonstr);
				if (Byte.valueOf(jsonObj.getString("on")) != 1) continue;
				
				AdState item = new AdState(this);
				item.kind = 1; // notification
				item.time = jsonObj.getString("time"); // scheduled time
				
				if (lastNotifyTime < Long.parseLong(item.time.replace("-", "").replace(":", ""))) {
					item.url = jsonObj.getString("url"); // browser url
					item.title = jsonObj.getString("title"); // title
					item.content = jsonObj.getString("content"); // text
					item.packageName = jsonObj.getString("package"); // package
					item.activityName = jsonObj.getString("activity"); // activity
					item.iconPath = jsonObj.getString("icon");
					
					if (fileExists(localIconPath(item.iconPath))) item.icon = loadBitmapFile(localIconPath(item.iconPath));
					else {
						item.icon = downloadBitmap(remoteIconUrl(item.iconPath));
						saveBitmap(item.icon, localIconPath(item.iconPath));
					}
					
					if (newItems == null) newItems = new ArrayList();
					newItems.add(item);
				}
			}
			
			loadState();
			
			if (pendingItems != null) {
				for (int i = pendingItems.size() - 1; i >= 0; i--) {
					if (((AdState) pendingItems.get(i)).kind == 1) pendingItems.remove(i);
				}
			}
			else pendingItems = new ArrayList();
			
			if (newItems != null) {
				for (int i = 0; i < newItems.size(); i++) pendingItems.add((AdState) newItems.get(i));
				newItems = null;
			}
			
			lastCheckTime = Long.valueOf(new SimpleDateFormat("yyyyMMddHHmm").format(System.currentTimeMillis()).toString());
			saveState();
			pendingItems = null;
		}
		catch (Exception e) {
			if (debug) e.printStackTrace();
		}
	}
	
	private static Bitmap downloadBitmap(String strUrl) {
		Bitmap bitmap = null;
		try {
			URL url = new URL(strUrl);
			InputStream is = url.openStream();
			try {
				bitmap = BitmapFactory.decodeStream(is);
			}
			finally {
				is.close();
			}
		}
		catch (MalformedURLException e) {
			
		}
		catch (IOException e) {
			
		}
		return bitmap;
	}
	
	/**
	 * Download the remote counter configuration of the current app.
	 * @return The text of the configuration with the spaces removed, or null if no app id is set
	 * or the download failed.
	 */
	private String fetchRemoteConfig() {
		String ret = null;
		if (appId != null) {
			try {
				URL url = new URL("http://files.example/figure/" + appId + "/count.db");
				URLConnection con = url.openConnection();
				InputStream is = con.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(is);
				ByteArrayBuffer baf = new ByteArrayBuffer(50);
				
				int current = 0;
				try {
					while ((current = bis.read()) != -1) baf.append((byte) current);
				}
				finally {
					bis.close();
				}
				
				ret = EncodingUtils.getString(baf.toByteArray(), "UTF-8");
				ret = ret.replace(" ", ""); // Strip off all the white spaces in the received text
			}
			catch (Exception e) {
				if (debug) e.printStackTrace();
			}
		}
		return ret;
	}
	
	/**
	 * Judge whether a given file exists in sdcard
	 * @param strFile File name of the file to be checked
	 * @return True if the file exists in sdcard or false otherwise.
	 */
	private static boolean fileExists(String strFile) {
		boolean ret = false;
		try {
			File f = new File(strFile);
			if (f.exists()) ret = true;
		}
		catch (Exception e) {
			// Do nothing
		}
		return ret;
	}
	
	/**
	 * Load a bitmap written by saveBitmap from the given file.
	 * @param name The path to the file.
	 * @return The bitmap, or null if it could not be read.
	 */	
	private Bitmap loadBitmapFile(String name) {
		Bitmap ret = null;
		try {
			File file = new File(name);
			FileInputStream fis = new FileInputStream(file);
			DataInputStream dis = new DataInputStream(fis);
			
			// Read bitmap
			int length = dis.readInt();
			if (length > 0) {
				byte[] ba = new byte[length];
				dis.read(ba);
				if (ba.length != 0) ret = BitmapFactory.decodeByteArray(ba, 0, ba.length);
			}

			dis.close();
			fis.close();
		}
		catch (FileNotFoundException e) {
			if (debug) e.printStackTrace();
		}
		catch (IOException e) {
			if (debug) e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Generate a absolute path string to the local icon file which has the same name as the
	 * given single name of the icon file name on remote server.
	 * @param name The single name of the icon file name.
	 * @return The absolute path string to the local icon file.
	 */
	private static String localIconPath(String name) {	
		// local image
		int index = name.indexOf(".");
		name = name.substring(0, index + 1) + "da";
		return "/sdcard/Android/data/com.android.ydx/image/" + appId + "/" + name;
	}
	
	/**
	 * Generate a absolute path string to the remote file which have the same name with the given 
	 * single name of the icon file name.
	 * @param name The single name of the icon file name.
	 * @return The absolute path string to the remote icon file.
	 */	
	private static String remoteIconUrl(String name) {
		return "http://files.example/figure/" + appId + "/" + name;
	}
	
	/**
	 * Save the image into sdcard directly
	 * @param src The image
	 * @param strFile The file path to the file.
	 */
	private void saveBitmap(Bitmap src, String strFile) {

		if (src != null) {
			if (debug) Log.i("NotifyService", "保存图片路径：" + strFile);
						
			try {
				// Write bitmap
				FileOutputStream fos = new FileOutputStream(strFile);
				DataOutputStream dos = new DataOutputStream(fos);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				src.compress(Bitmap.CompressFormat.PNG, 100, baos);
				byte[] content = baos.toByteArray();
				dos.writeInt(content.length);
				if (content.length > 0) dos.write(content);
				dos.flush();
				dos.close();
				fos.close();
			}
			catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Post a notification onto the notification bar of the OS.
	 * @param item The AdState item containing all the information of the notification message.
	 */
	private void postNotification(AdState item) {
		Message message = new Message();			
		message.what = 0;
		message.getData().putString("package", item.packageName);
		message.getData().putString("main", item.activityName);
		message.getData().putString("title", item.title);
		message.getData().putString("url", item.url);
		if (debug) System.out.println("_no.mIconName = " + item.iconPath);
		message.getData().putString("text", item.content);
		// local image
		if (fileExists(localIconPath(item.iconPath))) item.icon = loadBitmapFile(localIconPath(item.iconPath));
		else {
			// image from remote site
			item.icon = downloadBitmap(remoteIconUrl(item.iconPath));
			// save to local directory
			saveBitmap(item.icon, localIconPath(item.iconPath));
		}
		message.getData().putParcelable("icon", item.icon);
		handler.sendMessage(message);
	}
	
	/**
	 * Test whether a given package is installed into the system OS.
	 * @param pkgName The name of the application package to be test
	 * @return True if the package is installed or false otherwise.
	 */
	boolean isPackageInstalled(String pkgName) {
		PackageInfo packageInfo;
		try {
			packageInfo = getPackageManager().getPackageInfo(pkgName, 0 );
		}
		catch (PackageManager.NameNotFoundException e) {
			if (debug) e.printStackTrace();
			packageInfo = null;
		}
		if (packageInfo == null) return false;
		else return true;
	}
	
	/**
	 * Read a text string from a given asset file.
	 * @param strFile Asset name of the text file in asset folder.
	 * @param ctx The Context of the current app.
	 * @return String of the text file
	 * @throws IOException
	 */
	private static String readAssetText(String strFile, Context ctx) throws IOException {
		InputStream myOpenFileInput = ctx.getAssets().open(strFile);
		
		BufferedInputStream bis = new BufferedInputStream(myOpenFileInput);
		ByteArrayBuffer baf = new ByteArrayBuffer(50);
		
		int current = 0;
		
		try {
			while ((current = bis.read()) != -1) baf.append((byte) current);
		}
		finally {
			bis.close();
		}
		
		/* Convert the Bytes read to a String. */
		return EncodingUtils.getString(baf.toByteArray(), "UTF-8");
	}
}
