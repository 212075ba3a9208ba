/*
 * Draws the game and feeds input to screens on its own thread. The constructor creates the
 * SceneManager with a SplashScreen and stores the display size with the longer side as width. It
 * also computes offsetX and offsetY to centre a 480x320 play area. surfaceCreated starts one
 * thread running run. Each frame of roughly 30 ms, run turns the touch, back and purchase flags
 * set by onTouch, CFPActivity and BuyHelper into calls on the current screen, advances that screen
 * with onFrame and draws the screen stack. The state they share lives in static GameHelper fields.
 */
package com.game.cfph;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PaintFlagsDrawFilter;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.game.cfph.audio.SoundManager;
import com.game.cfph.screen.Screen;
import com.game.cfph.screen.SceneManager;
import com.game.cfph.screen.SplashScreen;
import com.game.cfph.storage.GameHelper;
import com.game.cfph.storage.GraphicsUtil;
import com.velrono.cfw_mm.R;

import java.text.SimpleDateFormat;

public final class GameView extends SurfaceView implements
		GestureDetector.OnGestureListener, SurfaceHolder.Callback,
		View.OnTouchListener, Runnable {

	GestureDetector gestureDetector;
	private Bitmap borderBitmap;
	/**
	 * Set only when the play area is offset. For example, screenWidth 800 gives offsetX 160, and a
	 * 40 px tile then gives borderCount (800 - 160) / 2 / 40 = 8.
	 */
	private short borderWidth;
	private byte borderCount;
	public PaintFlagsDrawFilter drawFilter;
	private SurfaceHolder surfaceHolder;
	private Canvas canvas;
	private long lastFrameTime;
	private Thread renderThread;
	/**
	 * Centring offsets for the 480x320 area; an 800x480 screen gives offsetX 160 and offsetY 80.
	 */
	public short offsetX;
	public short offsetY;
	public static Resources resources;
	public static GameView instance;
	/**
	 * Set once in the constructor by comparing today's yyyyMMdd number with a fixed limit; it
	 * decides how the top and bottom margins are painted.
	 */
	public boolean isExpired = false;

	public GameView(Context context) {
		super(context);

		this.drawFilter = null;
		instance = this;
		// stay on
		setKeepScreenOn(true);
		resources = getResources();
		this.surfaceHolder = getHolder();
		this.surfaceHolder.addCallback(this);
		// paint
		GraphicsUtil.initPaint();

		// 初始化
		setFocusable(true);
		// 窗口管理
		new SceneManager();
		// Relies on the SceneManager constructor above having set up the instance returned by
		// getInstance; the splash screen is the first screen pushed.
		SceneManager.getInstance().pushScreen(new SplashScreen());
		// touch
		setOnTouchListener(this);
		setLongClickable(true);
		this.gestureDetector = new GestureDetector(this);
		// 绘画过滤器
		this.drawFilter = new PaintFlagsDrawFilter(0, 3);

		// 判断屏幕
		DisplayMetrics dm = new DisplayMetrics();
		CFPActivity.activityInstance.getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		// Swaps the sides when the display reports portrait, so 480x800 is stored as 800x480.
		if (screenWidth < screenHeight) {
			GameHelper.screenWidth = screenHeight;
			GameHelper.screenHeight = screenWidth;
		} else {
			GameHelper.screenWidth = screenWidth;
			GameHelper.screenHeight = screenHeight;
		}

		// 居中偏移
		this.offsetX = ((short) ((GameHelper.screenWidth - 480) / 2));
		// A screen narrower than 480 or shorter than 320 would give a negative offset, so the
		// offset is clamped to 0.
		this.offsetX = (this.offsetX < 0 ? 0 : this.offsetX);
		this.offsetY = ((short) ((GameHelper.screenHeight - 320) / 2));
		this.offsetY = (this.offsetY < 0 ? 0 : this.offsetY);

		// 边框
		if (this.offsetX > 0 || this.offsetY > 0) {
			// Loaded only when a margin exists; drawBorders and the margin drawing in run use
			// borderBitmap and borderWidth only when an offset is positive.
			this.borderBitmap = GameHelper.loadRawPng(R.drawable.bian);
			this.borderWidth = ((short) this.borderBitmap.getWidth());
			this.borderCount = ((byte) ((GameHelper.screenWidth - this.offsetX) / 2 / this.borderWidth));
		}

		// 有效期
		Long current = Long.valueOf(new SimpleDateFormat("yyyyMMdd")
				.format(Long.valueOf(System.currentTimeMillis())).toString());
		// Comparing yyyyMMdd values as numbers keeps them in date order.
		this.isExpired = (current >= 20140201);

	}

	// 绘制边框
	public final void drawBorders() {
		// Draws borderCount tiles inward from both edges onto the canvas last locked by run. Both
		// x positions subtract offsetX, so on a canvas translated by offsetX the left tiles land
		// at borderWidth * i. Without a horizontal margin nothing is drawn.
		int i;
		if (this.offsetX > 0) {
			i = 0;
		} else {
			return;
		}
		while (i < this.borderCount) {
			GraphicsUtil.drawBitmap(this.canvas, this.borderBitmap,
					this.borderWidth * i - this.offsetX, 0, 20);
			GraphicsUtil.drawBitmap(this.canvas, this.borderBitmap,
					GameHelper.screenWidth - this.borderWidth * i
							- this.offsetX, 0, 24);
			i = (byte) (i + 1);
		}
	}

	/**
	 * All gesture callbacks decline; touches reach screens only through the GameHelper flags set
	 * in onTouch.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	// 滑动
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Coordinates are raw view pixels and are not shifted by offsetX or offsetY.
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			// 按下
			GameHelper.lastTouchX = (int) event.getX();
			GameHelper.lastTouchY = (int) event.getY();
			// After a press, the lastTouch and touch pairs both hold the press point; moves then
			// update only touchX and touchY.
			GameHelper.touchX = GameHelper.lastTouchX;
			GameHelper.touchY = GameHelper.lastTouchY;
			// paused is set on press and cleared on release. The render loop treats paused or
			// touchMoved as an interruption and calls the current screen's onTouch.
			GameHelper.paused = true;
		} else if (action == MotionEvent.ACTION_MOVE) {
			// 移动
			GameHelper.touchX = (int) event.getX();
			GameHelper.touchY = (int) event.getY();
			GameHelper.touchMoved = true;
		} else if (action == MotionEvent.ACTION_UP) {
			// 放开
			GameHelper.releaseX =  (int) event.getX();
			// The release point is stored in releaseX and releaseY. touchPressed then triggers
			// onRelease on the next frame that sees neither paused nor touchMoved.
			GameHelper.releaseY = (int) event.getY();
			GameHelper.paused = false;
			GameHelper.touchMoved = false;
			GameHelper.touchPressed = true;
		}
		return this.gestureDetector.onTouchEvent(event);
	}

	@Override
	public void run() {
		try {
			while (true) {
				// vibrateEnabled comes from onResume while the screen is locked; once the keyguard
				// is gone the loop clears both flags and starts music, which lets frames run
				// again.
				if ((GameHelper.vibrateEnabled == true)
						&& (!CFPActivity.isScreenLocked(CFPActivity.activityInstance))) {
					GameHelper.vibrateEnabled = false;
					GameHelper.musicPlaying = false;
					SoundManager.getInstance().startMusic();
				}
				// While musicPlaying is set, the loop goes round with no input, drawing or sleep.
				if (GameHelper.musicPlaying) {
					continue;
				}
				lastFrameTime = System.currentTimeMillis();
				// Input handling, the screen update and drawing all happen while holding the
				// holder's lock.
				synchronized (this.surfaceHolder) {
					if (SceneManager.getInstance().current != null) {
						// 触屏事件
						if ((!GameHelper.paused && !GameHelper.touchMoved)) {
							if (GameHelper.touchPressed) {
								SceneManager.getInstance().current
										.onRelease();
								GameHelper.touchPressed = false;
							}
						}
						// 事件发生
						else {
							SceneManager.getInstance().current.onTouch();
							GameHelper.paused = false;
							GameHelper.touchMoved = false;
						}
						// 返回键
						if (GameHelper.soundEnabled) {
							SceneManager.getInstance().current.onBack();
							GameHelper.soundEnabled = false;
						}
						// A pending purchase completes here, on the render thread, before the
						// current screen's onFrame.
						if (BuyHelper.isBuyPending) {
							BuyHelper.isBuyPending = false;
							BuyHelper.completeBuy();
						}
						SceneManager.getInstance().current.onFrame();
					}

					// lockCanvas returns null when no surface is available; the frame is still
					// updated but not drawn.
					this.canvas = this.surfaceHolder.lockCanvas();
					if (this.canvas != null) {
						this.canvas.drawColor(Color.BLACK);
						this.canvas.save();
						this.canvas.translate(this.offsetX, this.offsetY);

						// Screens are drawn from drawFromIndex to the top, so lower screens stay
						// visible beneath overlays.
						int size = SceneManager.getInstance().screens.size();
						// 画屏
						for (byte pos = SceneManager.getInstance().drawFromIndex; pos < size; pos = (byte) (pos + 1)) {
							((Screen) SceneManager.getInstance().screens
									.elementAt(pos)).draw(this.canvas);
						}

						// 演示版标记
						if (GameHelper.showFps) {
							GraphicsUtil.setColor(Color.GREEN);
							GraphicsUtil.setTextSize(20);
							GraphicsUtil.drawText(this.canvas, "演示版", 10, 10, 20);
							GraphicsUtil.setTextSize(16);
						}
						// 选择字号
						GraphicsUtil.setTextSize(16);
						// The translate back is followed by restore; the margins below are drawn
						// in plain screen coordinates.
						this.canvas.translate(-this.offsetX, -this.offsetY);
						this.canvas.restore();

						// 判断过期时间
						if (!isExpired) {
							if (offsetY > 0) {
								int wth = GameHelper.screenWidth / borderWidth;
								for (int i = 0; i < wth + 1; i++) {
									GraphicsUtil.drawBitmapRegion(this.canvas,
											this.borderBitmap, borderWidth * i,
											0, 0, 0, borderWidth, offsetY,
											20, -1);
									GraphicsUtil.drawBitmapRegion(this.canvas,
											this.borderBitmap, borderWidth * i,
											320 + offsetY, 0, 0, borderWidth,
											offsetY, 20, -1);
								}
							}
						} else {
							GraphicsUtil.setColor(Color.BLACK);
							GraphicsUtil.fillRect(this.canvas, 0, 0,
									GameHelper.screenWidth, offsetY);
							GraphicsUtil.fillRect(this.canvas, 0, 320
									+ offsetY, GameHelper.screenWidth,
									offsetY);
						}

						this.surfaceHolder
								.unlockCanvasAndPost(this.canvas);
					}
					// initialized asks for screen 19 to be removed after this frame and is then
					// cleared.
					if (GameHelper.initialized) {
						SceneManager.getInstance().removeScreen((byte) 19);
						GameHelper.initialized = false;
					}
					// frameCycle counts 0, 1, 2 and then wraps to 0.
					GameHelper.frameCycle++;
					if (GameHelper.frameCycle > 2) {
						GameHelper.frameCycle = 0;
					}

					// GameHelper.lastFrameTime, not the field of the same name, holds the time of
					// the last idle tick.
					if ((GameHelper.inputEnabled)
							&& ((System.currentTimeMillis()
									- GameHelper.lastFrameTime >= 60000L))) {
						GameHelper.lastFrameTime = System.currentTimeMillis();
						CFPActivity.onIdleTick();
					}
				}

				long duration = System.currentTimeMillis() - this.lastFrameTime;
				// Frames take at least 30 ms: a 12 ms frame sleeps for 18 ms, and a frame longer
				// than 30 ms starts the next one at once.
				if (duration < 30L) {
					Thread.sleep(30L - duration);
				}
			}
		} catch (Exception e) {
			// Any exception, including an interrupt during sleep, ends the loop, and
			// surfaceCreated does not start another thread while renderThread is set.
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Only the first surfaceCreated starts the thread; a recreated surface is drawn by the
		// loop that is already running.
		if (renderThread == null) {
			renderThread = new Thread(this);
			renderThread.start();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

}
