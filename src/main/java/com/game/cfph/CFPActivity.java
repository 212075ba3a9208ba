/*
 * Hosts the game. onCreate stores the activity in the static activityInstance and reads device and
 * package info. It then adds a GameView to the layout, registers an AccelerometerListener, and
 * starts PromoManager with SdkCallback and PurchaseManager with PaymentHandler. Lifecycle
 * callbacks set GameHelper flags that GameView's render thread reads. onPause sets musicPlaying,
 * which makes the loop skip frames. onResume either sets vibrateEnabled while the keyguard is up,
 * so the loop restarts music once the screen is unlocked, or clears both flags and starts music at
 * once.
 */
package com.game.cfph;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import com.game.cfph.audio.SoundManager;
import com.game.cfph.purchase.PurchaseManager;
import com.game.cfph.storage.GameHelper;
import com.velrono.cfw_mm.R;
import com.velrono.sdk.PromoManager;
import com.velrono.sdk.TaskListener;
import com.umeng.a.a;
import com.umeng.b.b;

public class CFPActivity extends Activity {

    /**
     * onIdleTick is called by GameView's render loop at most once per 60 seconds while
     * GameHelper.inputEnabled is true; its body is empty.
     */
    public static void onIdleTick() {
    }

    public static void onPayTick() {
    }

    public static void onFirstUse() {
    }

    public static void onReserved() {
    }

    private PackageInfo packageInfo;
    private RelativeLayout gameLayout = null;
    // 传感器
    private SensorManager sensorManager = null;
    private Sensor accelerometer = null;
    private SensorEventListener sensorListener = null;
    // 手机
    private TelephonyManager telephonyManager = null;
    public String deviceId;
    // 应用信息
    public String versionName;
    public String packageName;
    public int versionCode;
    // 游戏入口
    public static CFPActivity activityInstance;
    TaskListener sdkListener = new SdkCallback(this);
    /**
     * Set by PaymentHandler when a purchase has to wait for login; it is cleared when message 101
     * resumes that purchase.
     */
    public boolean pendingPayment = false;
    /**
     * Created during construction on the main thread, so its messages are handled there; it is
     * passed to PurchaseManager and LoginClient.
     */
    public Handler paymentHandler = new PaymentHandler(this);
    private GameView gameView;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
            return super.dispatchKeyEvent(event);
        }
        // The flag is raised only on the press; the render thread calls the current screen's
        // onBack and clears it. Returning true for both press and release stops the system from
        // finishing the activity.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            GameHelper.soundEnabled = true;
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a.c(this);
        a.a();
        // 手机
        this.telephonyManager = ((TelephonyManager) getSystemService("phone"));
        // 实例化
        activityInstance = this;
        // 音频
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // 手机Id
        this.deviceId = this.telephonyManager.getDeviceId();
        // 应用信息
        try {
            // If the lookup fails, versionName and packageName stay null and versionCode stays 0.
            this.packageInfo = getPackageManager().getPackageInfo(
                    getApplication().getPackageName(), 0);
            this.versionName = this.packageInfo.versionName;
            this.packageName = this.packageInfo.packageName;
            this.versionCode = this.packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // GameHelper.labels refers to the same array as PurchaseManager.productDescriptions.
        GameHelper.labels = PurchaseManager.productDescriptions;
        // 画面
        setContentView(R.layout.park_fruit);
        // Must come after activityInstance is set, because the GameView constructor reads the
        // display metrics through it.
        gameView = new GameView(this);
        gameLayout = (RelativeLayout) findViewById(R.id.fruitLayout);
        gameLayout.addView(this.gameView, 0);
        // 传感器
        this.sensorManager = ((SensorManager) getSystemService("sensor"));
        this.accelerometer = this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        this.sensorListener = new AccelerometerListener(this);
        this.sensorManager.registerListener(this.sensorListener,
                this.accelerometer, SensorManager.SENSOR_DELAY_GAME);
        b.a();
        b.a(this);
        // PromoManager receives the SdkCallback and PurchaseManager receives the PaymentHandler,
        // which drives the purchase and login messages.
        PromoManager.init(this, "MM", this.sdkListener);
        PurchaseManager.getInstance().init(this, this.paymentHandler);
    }

    /**
     * True while the keyguard restricts input; onResume and the render loop use it to hold music
     * back until the screen is unlocked.
     */
    public static final boolean isScreenLocked(Context context) {
        KeyguardManager km = (KeyguardManager) context
                .getSystemService(Context.KEYGUARD_SERVICE);
        return km.inKeyguardRestrictedInputMode();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After the banner is hidden the process is killed, which discards every static field such
        // as activityInstance and the GameHelper flags, along with the render thread.
        PromoManager.hideBanner();
        // 结束进程
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onPause() {
        super.onPause();
        a.a(this);
        // Setting musicPlaying makes the render loop skip input and drawing until onResume or the
        // unlock check clears it; the accelerometer stays unregistered until onResume.
        GameHelper.musicPlaying = true;
        SoundManager.getInstance().resetMusic();
        this.sensorManager.unregisterListener(this.sensorListener);
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        a.b(this);
        // Registered again after onPause unregistered it; the first resume repeats onCreate's
        // registration, which the sensor manager ignores.
        this.sensorManager.registerListener(this.sensorListener,
                this.accelerometer, SensorManager.SENSOR_DELAY_GAME);
        // While locked, musicPlaying stays as onPause left it, so frames stay stopped; the render
        // loop clears the flags and starts music once isScreenLocked returns false.
        if (isScreenLocked(this)) {
            GameHelper.vibrateEnabled = true;
            return;
        } else {
            GameHelper.vibrateEnabled = false;
            GameHelper.musicPlaying = false;
            SoundManager.getInstance().startMusic();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * finish leads to onDestroy, which ends the process.
     */
    public static void exitApp() {
        activityInstance.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        activityInstance.finish();
    }

}
