/*
 * Hosts the game as a full-screen, portrait-only activity. It sets up an OpenGL surface driven by
 * OpenGLRenderer, a banner ad, Chartboost interstitials and Unity Ads reward videos. Touches and
 * accelerometer readings go to the ViewManager singleton. The lifecycle callbacks keep sensor
 * registration and the GL view in step through isRunning, and Chartboost calls after onCreate are
 * skipped while suppressAds is set. Game code asks for ads and videos through requestAd,
 * adColonyVideo and gameOverVideo, which post work to the UI thread through mHandler; a finished,
 * unskipped video adds 100 coins through gameData.coinsToAdd.
 */
package com.calreza.IceCreamJump.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.calreza.IceCreamJump.android.free.R;
import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

public class IceCreamJump extends Activity implements SensorEventListener, IUnityAdsListener {
	// main opengl surface view
	GLSurfaceView view = null;
	/**
	 * Uptime in milliseconds of the latest touch; back and menu key presses within 500 ms of it
	 * are ignored.
	 */
	long lastTouchTime = 0;
	/**
	 * Starts true because onCreate already registers the sensor listener and runs the view, so the
	 * first onResume skips re-registering.
	 */
	boolean isRunning = true; // initial state
	private AdView adView;
	private Handler mHandler = new Handler();
	/**
	 * When true, interstitials are neither requested nor displayed, and Chartboost lifecycle and
	 * back-press calls are skipped.
	 */
	boolean suppressAds = false;

	/**
	 * Refers to this activity from inside the exit dialog's click listener, where this would be
	 * the listener.
	 */
	IceCreamJump baseContext;
	/**
	 * Makes sure the banner is moved only on the first successful load, not on every refresh.
	 */
	boolean firstAd = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// fullscreen
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// enable hw acceleration on SDK 3.0 or later
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			OpenGLRenderer.enableHardwareAcceleration(this);
		}

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		SensorManager sm = (SensorManager) getSystemService(SENSOR_SERVICE);
		// The accelerometer feeds InputSystem through onSensorChanged; SENSOR_DELAY_GAME sets how
		// often readings arrive.
		sm.registerListener(this,
				sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_GAME);

		setContentView(R.layout.main);
		adView = this.findViewById(R.id.ad);
		adView.setVisibility(View.VISIBLE);
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice("YOUR_TEST_DEVICE_ID")
				.tagForChildDirectedTreatment(true)
				.build();
		adView.loadAd(adRequest);
		adView.setAdListener (new AdListener() {
			@Override
			public void onAdLoaded() {
				// move the banner to the bottom centre once the first ad arrives
				if (firstAd && adView.getVisibility() == View.VISIBLE) {
					FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) adView.getLayoutParams();
					lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
					adView.setLayoutParams(lp);
					adView.getParent().requestLayout();
					firstAd = false;
				}
			}
		});

		view = findViewById(R.id.glSurface);
		view.setEGLConfigChooser(false);
		view.setRenderer(new OpenGLRenderer(view.getContext()));
		baseContext = this;

		// enable frame buffer preserving for android >= 3.0
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			OpenGLRenderer.preserveContext(view);
		}

		// The Chartboost setup runs only on API level 8 and above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			Chartboost.startWithAppId(this, "YOUR_CHARTBOOST_APP_ID",
					"YOUR_CHARTBOOST_APP_SIGNATURE");
			Chartboost.setDelegate(new ChartboostDelegate() {
				// called when an interstitial or "more apps" is closed
				@Override
				public void didCloseInterstitial(String location) {
					Log.d("hpf", "closed");
				}

				@Override
				public void didDisplayInterstitial(String location) {
				}


				@Override
				public void didClickInterstitial(String location) {
				}

				@Override
				public boolean shouldRequestInterstitial(String location) {
					Log.d("hpf", "cache request " + location.toString());
					// Caching is refused whenever ads are suppressed.
					return !suppressAds;
				}

				@Override
				public boolean shouldDisplayInterstitial(String location) {
					Log.d("hpf", "interstitial received");
					// An interstitial that is ready is still held back while the game has the idle
					// timer flag set; onResume clears that flag.
					return !ViewManager.getInstance().gameData.isIdleTimerDisabled &&
							!suppressAds;
				}

				@Override
				public boolean shouldRequestMoreApps(String s) {
					return true;
				}
			});

			Chartboost.onCreate(this);
			// With auto-caching off, the "Game Over" interstitial must be cached by hand, which
			// onStart, onResume and requestAd do.
			Chartboost.setAutoCacheAds(false);
			Chartboost.setShouldPrefetchVideoContent(false);
			Chartboost.setShouldRequestInterstitialsInFirstSession(true);
			Chartboost.setShouldHideSystemUI(false);
		}

		// Registers this activity as the Unity Ads listener, so the onFetch and onVideo callbacks
		// below update gameData.
		UnityAds.init(this, "YOUR_UNITY_ADS_GAME_ID", this);
		// Lets the hardware volume keys control the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Records the touch time for the key guard in onKeyDown, then returns ViewManager's result
		// for the event.
		lastTouchTime = SystemClock.uptimeMillis();
		return ViewManager.getInstance().touchEvent(event);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (!suppressAds) {
			Chartboost.onStart(this);
			if (!Chartboost.hasInterstitial("Game Over"))
				Chartboost.cacheInterstitial("Game Over");
		}
	}

	@Override
	protected void onDestroy() {
		// The banner is destroyed before super.onDestroy.
		if (adView != null)
			adView.destroy();
		super.onDestroy();
		if (!suppressAds)
			Chartboost.onDestroy(this);
	}

	@Override
	protected void onResume() {
		// ensure that we restart
		if (!isRunning) {
			isRunning = true;

			SensorManager sm = (SensorManager) getSystemService(SENSOR_SERVICE);
			sm.registerListener(this,
					sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_GAME);

			if (view != null) view.onResume();
			if (!suppressAds) {
				Chartboost.onResume(this);
				if (!Chartboost.hasInterstitial("Game Over"))
					Chartboost.cacheInterstitial("Game Over");
			}
		}

		super.onResume();

		// Clears the idle timer flag so interstitials may display again after returning.
		ViewManager.getInstance().gameData.idleTimerDisabled(false);

		// ensure rendering states are reset
		ViewManager.getInstance().returnFromBackground();
		if (adView != null) adView.resume();

		UnityAds.changeActivity(this);
		// Refreshes video availability on each resume rather than relying only on the fetch
		// callbacks.
		ViewManager.getInstance().gameData.videosAvailable = UnityAds.canShowAds();
	}

	@Override
	protected void onPause() {
		// ensure that we stop
		if (isRunning) {
			isRunning = false;

			SensorManager sm = (SensorManager) getSystemService(SENSOR_SERVICE);
			sm.unregisterListener(this);
			if (view != null) view.onPause();

		}
		// State is saved on every pause, even when the branch above was skipped.
		ViewManager.getInstance().saveState();
		if (adView != null) adView.pause();
		super.onPause();
		if (!suppressAds)
			Chartboost.onPause(this);
	}

	@Override
	protected void onStop() {
		// ensure that we stop
		if (isRunning) {
			isRunning = false;

			SensorManager sm = (SensorManager) getSystemService(SENSOR_SERVICE);
			sm.unregisterListener(this);
			if (view != null) view.onPause();
		}
		ViewManager.getInstance().saveState();

		super.onStop();
		if (!suppressAds)
			Chartboost.onStop(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Pauses the game whenever the window loses focus, for example behind a dialog, and
		// resumes it when focus returns.
		if (hasFocus) ViewManager.getInstance().resume();
		else ViewManager.getInstance().pause();

		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		ViewManager.getInstance().input.onSensorChanged(event);
	}


	public void onBackPressed() {
		// If Chartboost reports that it handled the press, the activity stays open.
		if (this.suppressAds || !Chartboost.onBackPressed()) {
			super.onBackPressed();
		}
	}

	public boolean onKeyDown(int keycode, KeyEvent event) {
		// Back and menu are always reported as handled; only other keys go to the default
		// handling.
		boolean eaten = true;
		switch (keycode) {
			case KeyEvent.KEYCODE_BACK:
				if (suppressAds || !Chartboost.onBackPressed()) {
					long time = SystemClock.uptimeMillis();
					// Example: a touch at 10,000 ms and back at 10,300 ms gives 300, which is
					// ignored; back at 10,600 ms gives 600 and is handled.
					if (time - lastTouchTime > 500) {
					// When ViewManager has no screen to go back to, state is saved and the user is
					// asked to confirm exiting.
					if (!ViewManager.getInstance().goBack()) {
						ViewManager.getInstance().saveState();
						exitApp();
					}
					}
				}
				break;
			case KeyEvent.KEYCODE_MENU:
				long time = SystemClock.uptimeMillis();
				// The menu key goes through the same 500 ms touch guard before ViewManager.getMenu
				// is called.
				if (time - lastTouchTime > 500) {
				if (!ViewManager.getInstance().getMenu()) {
				}
				}
				break;
			default:
				eaten = super.onKeyDown(keycode, event);
				break;
		}
		return eaten;
	}

	public void turdPolished() {
	}

	/**
	 * Asks for confirmation before ending the process.
	 */
	private void exitApp() {

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Killing the process skips onPause, onStop and onDestroy, so Chartboost is
				// stopped and a backup is saved here first.
				if (!suppressAds) Chartboost.onStop(baseContext);
				ViewManager.getInstance().saveBackup();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});

		// A null listener means No just dismisses the dialog.
		alertDialog.setNegativeButton("No", null);

		alertDialog.setMessage("Do you want to exit?");
		alertDialog.setTitle("Ice Cream Jump");

		alertDialog.show();

	}

	/**
	 * With no interstitial cached, a call only starts caching. Only a later call, once one is
	 * ready, shows it, and only when the idle timer flag is clear. For example, the first game
	 * over caches and the next one shows.
	 */
	public void requestAd() {
		if (!suppressAds) {
			this.mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (!Chartboost.hasInterstitial("Game Over"))
						Chartboost.cacheInterstitial("Game Over");
					else {
						if (!ViewManager.getInstance().gameData.isIdleTimerDisabled)
						Chartboost.showInterstitial("Game Over");
					}
				}
			});

		}
	}

	/**
	 * Runs on the UI thread and saves state before the video covers the game. The reward arrives
	 * later through onVideoCompleted; with no video available, a dialog says so.
	 */
	public void adColonyVideo() {
		this.mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (UnityAds.canShowAds()) {
					ViewManager.getInstance().saveState();
					UnityAds.setDefaultRewardItemAsRewardItem();
					UnityAds.show();
				} else {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							IceCreamJump.this);

					alertDialog.setPositiveButton("OK", null);

					alertDialog.setMessage("No videos available, sorry. Please try again later.");
					alertDialog.setTitle("Ice Cream Jump");

					alertDialog.show();
				}
			}
		});
	}

	/**
	 * Unlike adColonyVideo, this grants the 100 coins straight away when no video can be shown.
	 */
	public void gameOverVideo() {
		this.mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (UnityAds.canShowAds()) {
					ViewManager.getInstance().saveState();
					UnityAds.setDefaultRewardItemAsRewardItem();
					UnityAds.show();
				} else {
					ViewManager.getInstance().gameData.coinsToAdd += 100;
				}
			}
		});
	}

	@Override
	public void onFetchCompleted() {
		Log.d("videos", "available");
		// Fetch results keep gameData.videosAvailable current between resumes.
		ViewManager.getInstance().gameData.videosAvailable = true;
	}

	@Override
	public void onFetchFailed() {
		Log.d("videos", "fail");
		ViewManager.getInstance().gameData.videosAvailable = false;
	}

	@Override
	public void onHide() {

	}

	@Override
	public void onShow() {

	}

	@Override
	public void onVideoCompleted(String arg0, boolean skipped) {
		// Skipped videos earn nothing.
		if (!skipped)
			ViewManager.getInstance().gameData.coinsToAdd += 100;
	}

	@Override
	public void onVideoStarted() {

	}

}
