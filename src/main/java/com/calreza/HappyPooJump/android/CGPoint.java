/*
 * Holds a mutable float x and y; make builds a point through set, and set(CGPoint) copies another
 * point's fields in place.
 */
package com.calreza.HappyPooJump.android;

/**
 * A point in game units.
 */
public class CGPoint {
	public float x;
	public float y;
	
	public static CGPoint make(float x, float y) {
		CGPoint point = new CGPoint();
		point.set(x, y);
		return point;
	}
	
	public void set(CGPoint other) {
		set(other.x, other.y);
	}
	
	public void set(float newX, float newY) {
		x = newX;
		y = newY;
	}
}
