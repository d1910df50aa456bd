/*
 * Holds x, y, z; set copies all three from another Vec3.
 */
package com.calreza.IceCreamJump.android;

/**
 * An accelerometer reading.
 */
public class Vec3 {
	public float x;
	public float y;
	public float z;

	public void set(Vec3 other) {
		x = other.x;
		y = other.y;
		z = other.z;
	}
}
