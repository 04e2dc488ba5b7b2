package com.calreza.HappyPooJump.android;

/**
 * An accelerometer reading, already scaled to game units.
 */
public class Vec3 {
	public float x;
	public float y;
	public float z;
	
	public Vec3() {
	}
	
	/**
	 * Copies the components, so the copy does not follow later readings.
	 */
	public Vec3(Vec3 other) {
		x = other.x;
		y = other.y;
		z = other.z;
	}
}
