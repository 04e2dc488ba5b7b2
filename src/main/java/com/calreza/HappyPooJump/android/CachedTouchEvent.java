/*
 * Holds one touch sample: its location, a distance and an action code.
 */
package com.calreza.HappyPooJump.android;

public class CachedTouchEvent {
	CGPoint location;
	public float distance;
	
	int action;
	
	int getAction() {
		return action;
	}
	
	void setAction(int theAction) {
		action = theAction;
	}
}
