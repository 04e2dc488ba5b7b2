/*
 * Drives the game loop on the GL thread. Constructing it creates GameShared on the ViewManager
 * singleton and initializes the controller. onSurfaceCreated sets up blending and client states
 * and loads textures, and onSurfaceChanged sets an orthographic projection in game units.
 * onDrawFrame throttles frames, updates the controller with elapsed seconds and then renders. The
 * timing fields are static, so they carry over to any later renderer instance.
 */
package com.calreza.HappyPooJump.android;

import android.annotation.TargetApi;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.SystemClock;
import android.view.WindowManager;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class OpenGLRenderer implements GLSurfaceView.Renderer {
	ViewManager controller = null;
	public OpenGLRenderer(Context context) {
		controller = ViewManager.getInstance();
		controller.gameData = new GameShared(context);
		controller.init();
	}	
	
	/**
	 * Uptime of the last update in ms; 0 means no frame has run yet.
	 */
	static long m_gameTimer = 0;
	static int m_timerLoopMS =  16;
	
	public void onDrawFrame(GL10 gl) {	
		// Throttle to one update per m_timerLoopMS, capping the step at 50ms.
		long time = SystemClock.uptimeMillis();
		if (m_gameTimer == 0) {
			// The first frame acts as if one interval has already passed, so its delta is 0.016 s.
			m_gameTimer = (time - m_timerLoopMS);
		}
		// Sleeps in 1 ms steps until at least 16 ms have passed since the last update; e.g. last
		// at 1000 and now 1010, it waits until 1016.
		while(m_gameTimer > (time - m_timerLoopMS)) {
			SystemClock.sleep(1);
			time = SystemClock.uptimeMillis();
		}
		
		// After a 300 ms stall the step passed to update is 0.05 s, not 0.3 s.
		if (time - m_gameTimer > 50) {
			m_gameTimer = time - 50;
		}
		controller.update((time - m_gameTimer) * 0.001f);
		m_gameTimer = time;
		
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		
		controller.render(gl);
	}
	
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		controller.updateDimensions(width, height);
		// The projection spans 0..screenMaxX and 0..screenMaxY as set by updateDimensions just
		// above, with y growing upward to match the flipped touch y in InputSystem.
		gl.glOrthof(0.0f, controller.gameData.screenMaxX, 0.0f, controller.gameData.screenMaxY, -1.0f, 1.0f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}
	
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glClearColor(0, 0, 0, 1.0f);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
	    gl.glEnable(GL10.GL_BLEND);
	    // GL_ONE with GL_ONE_MINUS_SRC_ALPHA is the blend for premultiplied-alpha textures.
	    gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
	    gl.glColor4f(1, 1, 1, 1);
	    // Textures are loaded here because surface creation brings a new GL context, in which
	    // earlier texture names are invalid.
	    controller.gameData.loadTextures(gl);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void preserveContext(GLSurfaceView view) {
		// Keeps the OpenGL context when the app is paused on Android 3.0 and above.
		view.setPreserveEGLContextOnPause(true);
	}
	
	/**
	 * The cast requires the context to be the HappyPooJump activity.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	static public void enableHardwareAcceleration(Context context) {
		// Enables hardware acceleration for the activity's window.
		((HappyPooJump)context).getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
	}
}
