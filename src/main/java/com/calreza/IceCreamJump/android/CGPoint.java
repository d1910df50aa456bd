/*
 * A mutable 2D point: make builds one from x and y, and either set overwrites it in place.
 */
package com.calreza.IceCreamJump.android;

/**
 * A point in logical units.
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

	public void set(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
