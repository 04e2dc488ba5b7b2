/*
 * Contract for a game screen: per-frame update and GL rendering, touch, shake and accelerometer
 * input, and Back and Menu hooks that return whether the screen handled them.
 */
package com.calreza.HappyPooJump.android;

import javax.microedition.khronos.opengles.GL10;

public interface IView {
	void update(float delta);
	void render(GL10 gl);
	void updateDimensions();
	
	void accelerometer(Vec3 accel);
	void shake();
	
	boolean touchEvent(CachedTouchEvent touchEvent);
	
	boolean goBack();
	boolean getMenu();
	
	void resetView();
	
	void noLongerActive();
}
