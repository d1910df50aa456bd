/*
 * Runs the game on the GL thread as a GLSurfaceView renderer. The constructor creates GameShared
 * and initializes ViewManager, which builds MainView. Surface creation sets fixed GL state and
 * loads textures, and surface changes reset the viewport and the orthographic projection. Each
 * frame waits until at least 16 ms have passed since the previous frame, limits the step to 50 ms,
 * then updates and renders through ViewManager.
 */
package com.calreza.IceCreamJump.android;

import android.annotation.TargetApi;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.SystemClock;
import android.view.WindowManager;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class OpenGLRenderer implements GLSurfaceView.Renderer {
	/**
	 * Uptime in ms of the last frame; 0 means no frame has run yet. It is static, so it is shared
	 * by every renderer instance.
	 */
	static long m_gameTimer = 0;
	static int m_timerLoopMS = 16;
	ViewManager controller = null;
	
	public OpenGLRenderer( Context context )
	{
		this.controller = ViewManager.getInstance();
		controller.gameData = new GameShared( context );
		// gameData must be set before init, because init constructs MainView and MainView reads
		// gameData.
		controller.init();
	}
	
	@Override
	public void onDrawFrame(GL10 gl) {
		long curTime = SystemClock.uptimeMillis();

		if( m_gameTimer == 0 )
		{
			// Seeding one interval in the past skips the wait and gives the first frame a 16 ms
			// step.
			m_gameTimer = (curTime - m_timerLoopMS);
		}

		// Sleeps in 1 ms steps until 16 ms have passed since the last frame, which caps the loop
		// at roughly 60 updates per second.
		while( m_gameTimer > curTime - m_timerLoopMS )
		{
			SystemClock.sleep(1);
			curTime = SystemClock.uptimeMillis();
		}
		// Limits the step after a stall: after a 200 ms gap, update receives 0.05 s instead of 0.2
		// s.
		if( (curTime - m_gameTimer) > 50 )
		{
			m_gameTimer = curTime - 50;
		}
		
		controller.update( (curTime - m_gameTimer) * 0.001f );
		m_gameTimer = curTime;
		
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		controller.render(gl);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();

		// Must run before glOrthof below, because the projection bounds come from the screenMaxX
		// and screenMaxY this call sets.
		controller.updateDimensions(width, height);
		
		if( controller.gameData.screenMaxX != 320 )
			gl.glOrthof(-32.0f, -32.0f + controller.gameData.screenMaxX, 0.0f, controller.gameData.screenMaxY, -1.0f, 1.0f);
		else
			gl.glOrthof(0.0f, controller.gameData.screenMaxX, 0.0f, controller.gameData.screenMaxY, -1.0f, 1.0f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);

		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnable(GL10.GL_BLEND);
		// Source colors are added unscaled while the destination is scaled by one minus source
		// alpha, which is blending for premultiplied-alpha textures.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glColor4f(1, 1, 1, 1);
		
		controller.gameData.loadTextures(gl);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void preserveContext( GLSurfaceView view )
	{
		// Asks GLSurfaceView to keep the EGL context through a pause, so textures tied to that
		// context can survive where the device allows it.
		view.setPreserveEGLContextOnPause(true);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void enableHardwareAcceleration( Context context )
	{
		((IceCreamJump)context).getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
	}
}
