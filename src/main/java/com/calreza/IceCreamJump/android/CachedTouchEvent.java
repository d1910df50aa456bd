package com.calreza.IceCreamJump.android;

/**
 * The touch that InputSystem hands to a view: a MotionEvent action code, the point in logical
 * units and the distance moved since the press.
 */
public class CachedTouchEvent {
	public CGPoint location;
	public float distance;
	private int action;

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}
}
