/*
 * Buffers touch and accelerometer input from the activity and replays it to one IView when
 * processEvents is called. touchEvent converts screen coordinates into game space, scaling by
 * screenFactor and flipping y. It then sets the pressed, moved, released and cancelled flags.
 * processEvents turns those flags into DOWN, MOVE, CANCEL and UP calls on one reused
 * CachedTouchEvent, whose location is this object's location point. Accelerometer readings are
 * remapped for orientation, scaled, and checked for shakes with hysteresis; the latest reading
 * goes to the view on every processEvents call.
 */
package com.calreza.HappyPooJump.android;

import android.content.res.Configuration;
import android.hardware.SensorEvent;
import android.view.MotionEvent;

public class InputSystem {
	// Used to block touches outside of current touch screen.
	IView processingView = null;
	private static final int SHAKE_THRESHOLD = 800;
	long lastUpdate = 0;
    double lowPassResults;
    /**
     * Null until the first sensor reading, so processEvents sends no accelerometer data and no
     * shake test runs before then.
     */
    Vec3 lastAcceleration;
    /**
     * Set when a shake fires and cleared only once a later reading falls below the lower
     * threshold, so one jolt yields a single shake.
     */
    boolean histeresisExcited;
    /**
     * 0, Configuration.ORIENTATION_PORTRAIT or 3, the same codes OrientationChecker.getOrientation
     * returns; any other value leaves x and y at zero in onSensorChanged.
     */
    public int orientation = 0;
	
	boolean released = false;
	boolean moved = false;
	
	// Buffer touches
	boolean pressed = false;
	
	boolean cancelled = false;
	
	boolean shake = false;
	
	/**
	 * location is the point views see, and it trails nextLocation, the newest converted pointer
	 * position, by one event.
	 */
	CGPoint location = new CGPoint();
	CGPoint nextLocation = new CGPoint();

	CachedTouchEvent touchEvent = new CachedTouchEvent();
	
	InputSystem() {
		// The cached event shares the location object, so updating location changes what views
		// read without reassigning the field.
		touchEvent.location = location;
	}
	
	public boolean touchEvent(MotionEvent event) {
		CGPoint lastLocation = CGPoint.make(location.x, location.y);
		// The previous newest point becomes the reported one, so views lag the pointer by one
		// event except at gesture start, where it is snapped below.
		location.set(nextLocation);
		// x is scaled and y is flipped so the origin is bottom-left; e.g. with screenFactor 0.5
		// and screenMaxY 480, a raw y of 100 becomes 480 - 50 = 430.
		nextLocation.set(event.getX() * ViewManager.getInstance().gameData.screenFactor, 
						 ViewManager.getInstance().gameData.screenMaxY - event.getY() * ViewManager.getInstance().gameData.screenFactor);
		
		nextLocation.set(nextLocation.x, nextLocation.y + 0.0f);
		
		switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_CANCEL:
				// Any action arriving while no gesture is buffered, including a lone MOVE or UP,
				// starts a gesture. It also snaps location to the current point so the first DOWN
				// reports where the finger is.
				if (!pressed && !released && !cancelled) {
					pressed = true;
					released = false;
					moved = false;
	
					cancelled = false;
					
					processingView = null;
					
					location.set(nextLocation);
				}
				break;
		}
		
		
		
		float diffX = location.x - lastLocation.x;
		float diffY = location.y - lastLocation.y;
		float distance = (float)Math.sqrt(diffX * diffX + diffY * diffY);
		// Path length piles up across events; processEvents resets it to 0 when it sends DOWN.
		touchEvent.distance += distance;
		
		switch(event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				if (processingView != null) {
					if (!released) { //If released before called, will not know, so just ignore event.
						if (location.x != nextLocation.x || location.y != nextLocation.y) {
							moved = true;
						}
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				// UP drops any pending move, so processEvents delivers UP without a final MOVE.
				if (moved) {
					moved = false;
				}
				released = true;
				break;
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_CANCEL:
				cancelled = true;
				break;
		}
		return true;
	}
	
	public void processEvents(IView view) {
		
		
		// The first call after a press gives the gesture to whichever view is passed and sends it
		// DOWN; calls with any other view get no MOVE, CANCEL or UP for that gesture.
		if (pressed && processingView == null) {
			processingView = view;
			touchEvent.setAction(MotionEvent.ACTION_DOWN);
			touchEvent.distance = 0.0f;
			view.touchEvent(touchEvent);
		}
		
		if (pressed && moved && view == processingView) {
			touchEvent.setAction(MotionEvent.ACTION_MOVE);
			view.touchEvent(touchEvent);
			moved = false;
		}
		
		
		
		// Cancel is checked before release, so a gesture that is both cancelled and released
		// yields only CANCEL, and released is cleared with it.
		if (pressed && cancelled) {
			if (view == processingView) {
				touchEvent.setAction(MotionEvent.ACTION_CANCEL);
				view.touchEvent(touchEvent);
			}
			processingView = null;
			pressed = false;
			cancelled = false;			
			released = false;
		}
		
		if (pressed && released) {
			if (view == processingView) {
				touchEvent.setAction(MotionEvent.ACTION_UP);
				view.touchEvent(touchEvent);
			}
			processingView = null;
			pressed = false;
			released = false;
		}
		
		// A buffered shake goes once to whatever view is passed, whether or not that view owns the
		// touch.
		if (shake) {
			view.shake();
			shake = false;
		}
		
		if (lastAcceleration != null) {
			view.accelerometer(lastAcceleration);
		}
	}
	
	public void onSensorChanged(SensorEvent event) {
		Vec3 newValues = new Vec3();
		// 0 keeps the sensor axes, portrait swaps x and y with x negated, and 3 swaps them with y
		// negated. Every axis is scaled by 0.08, e.g. 9.81 becomes about 0.785.
		if (orientation == 0) {
			newValues.x = event.values[0] * 0.08f;
		    newValues.y = event.values[1] * 0.08f;
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			newValues.y = event.values[0] * 0.08f;
		    newValues.x = -(event.values[1]) * 0.08f;	
		} else if (orientation == 3) { //Flipped portrait orietnation.
			newValues.y = -(event.values[0]) * 0.08f;
		    newValues.x = (event.values[1]) * 0.08f;	
		}
	    newValues.z = event.values[2] * 0.08f;
	    accelerometer(newValues);
	}
	
	void accelerometer(Vec3 acceleration)  {
	  double value = 0;
	  // Hysteresis: trigger a shake above 0.7, re-arm once below 0.2
	  if (lastAcceleration != null) {
	  	  // Compares the change between consecutive readings, not absolute tilt; e.g. jumps of 0.8
	  	  // in x and 0.9 in y exceed 0.7 on two axes and fire a shake.
	  	  if (!histeresisExcited && AccelerationIsShaking(lastAcceleration, acceleration, 0.7)) {
	  		  value = 1;
	      } else if (histeresisExcited && !AccelerationIsShaking(lastAcceleration, acceleration, 0.2)) {
	    	  value = -1;
	      }
	  	  
	  	if (value == -1) {
			 histeresisExcited = false;
		 } else if (value == 1) {
			 histeresisExcited = true;
			 shake = true;
		 }
	  }
	  
	  lastAcceleration = new Vec3(acceleration);
	}
	
	/**
	 * True only when at least two of the three axes each changed by more than threshold; a large
	 * change on one axis alone never counts.
	 */
	static boolean AccelerationIsShaking(Vec3 last, Vec3 current, double threshold) {
		  double deltaX = Math.abs(last.x - current.x);
		  double deltaY = Math.abs(last.y - current.y);
		  double deltaZ = Math.abs(last.z - current.z);
		  
		  return (deltaX > threshold && deltaY > threshold) ||
		    (deltaX > threshold && deltaZ > threshold) ||
		    (deltaY > threshold && deltaZ > threshold);
	}
}
