/*
 * Holds the singleton that links the renderer, input, the current view and the shared gameData.
 * Lifecycle, frame, touch and save calls arrive here and are forwarded to the view and to gameData
 * in a fixed order. The running flag stops input and update while paused and makes repeated pause
 * or resume calls do nothing.
 */
package com.calreza.IceCreamJump.android;

import android.os.Build;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

public class ViewManager {
	private IView currentView;
	private MainView mainView;
	InputSystem input = new InputSystem();
	boolean running = true;
	GameShared gameData = null;

	protected ViewManager() {
	}

	/**
	 * Created on first call; gameData stays null until OpenGLRenderer assigns it, and init must
	 * run only after that.
	 */
	public static ViewManager getInstance() {
		if (instance == null) {
			instance = new ViewManager();
		}
		return instance;
	}

	private static ViewManager instance = null;

	public void init() {
		currentView = mainView  = new MainView();
		// The orientation is read only on API level 8 and above; on older devices
		// input.orientation keeps its default.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO )
		{
			OrientationChecker check = new OrientationChecker();
			input.orientation = check.getOrientation( gameData );
		}	
	}

	public MainView getMainView() {
		return mainView;
	}
	
	public void pause()
	{
		if( running )
		{
			gameData.pause();
			running = false;
		}
	}

	
	public void updateDimensions( float width, float height )
	{
		float screenFactor, screenMaxX, screenMaxY;
		// The width is first fitted to 320 units, and 384 is used when that leaves fewer than 480
		// units of height. For example, 768x1024 gives 426 at 320 units, so the width becomes 384,
		// the factor 2 and the height 512.
		screenFactor = width / 320.0f;
		screenMaxX = 320.0f;
		screenMaxY = (int)( height / screenFactor );

		if( screenMaxY < 480 )
		{
			screenMaxX = 384.0f;
			screenFactor = width / screenMaxX;
			screenMaxY = (int)( height / screenFactor );
		}

		// The stored factor is the inverse, in game units per pixel: 384 / 768 = 0.5.
		gameData.screenFactor = screenMaxX / width;
		gameData.screenMaxX = screenMaxX;
		gameData.screenMaxY = screenMaxY;
		
		if( currentView != null )
		{
			currentView.updateDimensions();
		}
	}

	public void returnFromBackground()
	{
		mainView.returnFromBackground();
	}	

	public void resume()
	{
		if( !running )
		{
			gameData.resume();
			running = true;
		}
	}

	public boolean goBack() {
		return currentView.goBack();
	}

	public boolean getMenu() {
		return currentView.getMenu();
	}

	public void update( float interval ) {
		
		// While paused, neither input nor update runs, but render still draws every frame.
		if( running && currentView != null )
		{
			input.processEvents( currentView );
		
			currentView.update(interval);
			gameData.update(interval);
		}
	}

	public void render( GL10 gl )
	{
		currentView.render( gl);
		gameData.render(gl);
	}

	public boolean touchEvent(MotionEvent event) {
		boolean retval = input.touchEvent(event);		
		if( event.getAction() == MotionEvent.ACTION_MOVE ) 
		{
			try
			{
				// Each move event holds the caller for 8 ms, and an interruption simply ends the
				// wait.
				java.lang.Thread.sleep(8);
			}
			catch( InterruptedException e )
			{
			}
		}
		return retval;
	}
		
	public void saveState()
	{
		// The view's native data is saved before gameData saves its own state.
		mainView.saveState();
		gameData.saveState();
	}
	
	public void saveBackup()
	{
		mainView.saveBackupState();
	}
}
