package com.calreza.IceCreamJump.android;

import javax.microedition.khronos.opengles.GL10;

/**
 * A screen that ViewManager drives: it gets the frame steps, the render calls and the input that
 * InputSystem replays to it.
 */
public interface IView {
	void resetView();
	void update(float interval);
	void render(GL10 gl);
	void updateDimensions();
	void shake();
	boolean goBack();
	boolean getMenu();
	void noLongerActive();
	boolean touchEvent(CachedTouchEvent event);
	void accelerometer(Vec3 value);
}
