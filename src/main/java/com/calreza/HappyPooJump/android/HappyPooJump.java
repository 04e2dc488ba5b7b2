/*
 * Runs the game in a full-screen, portrait-locked activity. It builds a GLSurfaceView driven by an
 * OpenGLRenderer and registers itself for accelerometer events. It forwards touches, sensor
 * readings, focus changes and key presses to the ViewManager singleton. The isRunning flag makes
 * pause, stop and resume act once per transition: the sensor listener and GL view are paused or
 * resumed only when the flag flips. ViewManager state is saved on every pause and stop. The
 * current game view gets Back first, and the exit prompt appears only when that view does not
 * handle it.
 */
package com.calreza.HappyPooJump.android;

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
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.calreza.HappyPooJump.android.free.R;

public class HappyPooJump extends Activity implements SensorEventListener {
	GLSurfaceView view = null;
	/**
	 * Uptime in ms of the most recent touch; onKeyDown ignores Menu and Back presses that come
	 * within 500 ms of it.
	 */
	long lastTouchTime = 0;
	/**
	 * Starts true because onCreate already registers the sensor and starts the view, so the first
	 * onResume skips re-registration; onPause or onStop set it false to arm the next onResume.
	 */
	boolean isRunning = true;
	private Handler mHandler = new Handler(); 
	boolean suppressAds = false;
	/**
	 * Mirrors whether this activity is registered as the accelerometer listener, so tiltOn never
	 * registers twice or unregisters an absent listener.
	 */
	boolean tilting = false;
	
	/**
	 * Assigned this at the end of onCreate; tiltOn registers and unregisters through it, so it
	 * must be the same object that onCreate and onResume register.
	 */
	HappyPooJump baseContext ;
	
	boolean showingInterstitial = false;
	boolean clickedInterstitial = false;
	
	boolean firstAd = true;
	
	/**
	 * Compared against uptime by adDue; while it is 0, adDue is true once the device uptime passes
	 * 180000 ms.
	 */
	long lastAdTime = 0;
	
	boolean firstRun = true;
	boolean showAdOnResume = false;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The hardware-acceleration window flag only exists from Honeycomb, so the helper is
        // guarded by the SDK check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	OpenGLRenderer.enableHardwareAcceleration(this);
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);        
        SensorManager sm = (SensorManager)getSystemService(SENSOR_SERVICE);
    	// Registering here and setting tilting lets a later tiltOn(false) in onPause or onStop
    	// unregister the listener.
    	sm.registerListener(this, sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
    	tilting = true;
        setContentView(R.layout.main);
        view = findViewById(R.id.glSurface);
        // Chooses an EGL config without a depth buffer; this must be called before setRenderer.
        view.setEGLConfigChooser(false);
        // Constructing the renderer creates GameShared on the ViewManager singleton and calls
        // init, so every later ViewManager.getInstance().gameData access depends on this step.
        view.setRenderer(new OpenGLRenderer(view.getContext()));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	OpenGLRenderer.preserveContext(view);
        }

        
        baseContext = this;
        
        // Makes the hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		lastTouchTime = SystemClock.uptimeMillis();
		return ViewManager.getInstance().touchEvent(event);
	}
	
	protected void onStart() {
		super.onStart();
	}
	
	protected void onRestart() {
		super.onRestart();
		Log.d("hpf","restart");
		showAdOnResume = false;
	}
	
	@Override
	protected void onResume() {
		// Re-registers the sensor and resumes the GL view only after onPause or onStop cleared
		// isRunning.
		if (!isRunning) {
			isRunning = true;
	        SensorManager sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
			sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
			tilting = true;
			
			if (view != null) {
				view.onResume();
			}
		}
		
		super.onResume();
		
		// Runs on every resume, including the first one after onCreate.
		ViewManager.getInstance().gameData.idleTimerDisabled(false);
		ViewManager.getInstance().returnFromBackground();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		// onPause followed by onStop pauses the sensor and view only once, but saveState runs in
		// both.
		if (isRunning) {
			isRunning = false;
		
			tiltOn(false);
			if (view != null) {
				view.onPause();
			}
		}
		ViewManager.getInstance().saveState();
		
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		if (isRunning) {
			isRunning = false;
			
			tiltOn(false);
			if (view != null) {
				view.onPause();
			}
		}
		ViewManager.getInstance().saveState();
		
		super.onStop();
	}
	
	@Override public void onWindowFocusChanged(boolean focus) {
		// Focus loss, for example when the exit dialog covers the game, pauses the game, and focus
		// gain resumes it.
		if (focus) {
			ViewManager.getInstance().resume();
		} else {
			ViewManager.getInstance().pause();
		}
		super.onWindowFocusChanged(focus);
	}
	
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
	
	public void onSensorChanged(SensorEvent event) {
		// Readings go to InputSystem, which rotates, scales and stores them until the next
		// processEvents.
		ViewManager.getInstance().input.onSensorChanged(event);		
	}
	
	@Override
	public void onBackPressed() {
		
		super.onBackPressed();
	}
	
	@Override
    public boolean onKeyDown(int keycode, KeyEvent e) {
        boolean returnValue = false;
    	
        switch(keycode) {
            case KeyEvent.KEYCODE_MENU:
            	long time = SystemClock.uptimeMillis();
            	// A Menu press within 500 ms of a touch does nothing but is still consumed; e.g. a
            	// touch at 1000 ms and Menu at 1400 ms gives 400, which is not over 500.
            	if ((time - lastTouchTime) > 500) {
            		if (ViewManager.getInstance().getMenu()) {
            		}
            	}
            	returnValue = true;
            	break;
            	
            case KeyEvent.KEYCODE_BACK:
            	long timeE = SystemClock.uptimeMillis();
            	// When the game view does not handle Back, state is saved first, because the Yes
            	// button kills the process without any further lifecycle calls.
            	if ((timeE - lastTouchTime) > 500) {
            		if (!ViewManager.getInstance().goBack()) {
            			ViewManager.getInstance().saveState();
            			exitApp();
            		}
            	}
            	// Back is always consumed, so the default handler never finishes the activity.
            	returnValue = true;
            
                break;
            
        }

        // Only keys other than Menu and Back reach the default Activity handling.
        if(!returnValue){
            returnValue = super.onKeyDown(keycode, e);
        }

        return returnValue;
    }
	
	public void turdPolished() {
	}
	
	/**
	 * Yes kills the whole process outright instead of finishing the activity; No simply dismisses
	 * the dialog.
	 */
	private void exitApp( ){
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		
		alertDialog.setPositiveButton("Yes", new
		DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
		android.os.Process.killProcess(android.os.Process.myPid());
		}});

		alertDialog.setNegativeButton("No", null);

		alertDialog.setMessage("Do you want to exit?");
		alertDialog.setTitle("Happy Poo Jump");
		alertDialog.show();
		}
	
	/**
	 * Acts only when the requested state differs from tilting; e.g. calling tiltOn(false) twice
	 * unregisters once.
	 */
	private void tiltOn(boolean val) {
		if (val && !tilting) {
			SensorManager sm = (SensorManager)getSystemService(SENSOR_SERVICE);
			sm.registerListener(baseContext, sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
			tilting = true;
		} else if (!val && tilting) {
			SensorManager sm = (SensorManager)getSystemService(SENSOR_SERVICE);
			sm.unregisterListener(baseContext);
			tilting = false;
		}		
	}
	
	/**
	 * True when more than 180000 ms (three minutes) of uptime have passed since lastAdTime.
	 */
	public boolean adDue() {
		long time = SystemClock.uptimeMillis();
		return ((time - lastAdTime) > 180000);
	}
	
	public void requestAd() {
	}
	
	public void adColonyVideo() {
	}
	
	public void startedIntent() {
		clickedInterstitial = true;
	}
}
