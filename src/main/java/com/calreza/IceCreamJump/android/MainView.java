/*
 * Connects the game to a native library and drives it from Java. The constructor hands file paths
 * and saved state to native code, then feeds it sprite sheets and fonts from raw resources in a
 * fixed order. Each frame, update advances the native game and reads back a settings array; store
 * resources are loaded and native code is notified according to the codes found there. Render then
 * makes sure the store, overflow and theme textures exist before passing every texture name to
 * native code and drawing. All shared state goes through the ViewManager singleton's gameData, and
 * touch, tilt, back-key and save calls are forwarded straight to native methods.
 */
package com.calreza.IceCreamJump.android;

import android.view.MotionEvent;

import com.calreza.IceCreamJump.android.free.R;

import java.io.File;

import javax.microedition.khronos.opengles.GL10;

public class MainView implements IView
{
	static {
        // Runs once when the class is loaded, so every native method below can be bound before the
        // constructor calls the first one; if the library is missing, the load throws and no view
        // can be built.
        System.loadLibrary("ndksetup");
    }

	public MainView()
	{
		boolean loaded;
		// Runs before any other setup and reads earnedCoins from gameData, so ViewManager's
		// gameData must already be assigned when this view is constructed.
		updateProduct(true, false);
		
		setFilePath(ViewManager.getInstance().gameData.context.getFilesDir().getAbsolutePath());
		
		loaded = false;
		try
		{
			File dir;
			String file_path;
			
			// getExternalFilesDir returns null when shared storage is unavailable; the next line
			// then throws, the catch below absorbs it, and loaded stays false, so the game falls
			// back to basicLoadData.
			dir= ViewManager.getInstance().gameData.context.getExternalFilesDir(null);
			file_path = dir.getAbsolutePath();
			setExternalFilePath( file_path );

			// Restore data is used only when it exists and loads successfully; a false result from
			// either call leads to the basic load below.
			if( hasRestoreData() )
			{
				loaded = loadRestoreData();
			}
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
		if( !loaded )
		{
			basicLoadData();
		}
		
		// The view size is pushed to native code only after configureInstance, using screen values
		// that ViewManager has already stored in gameData.
		configureInstance(); 
		updateDimensions();
		
		try
		{
			// The whole resource is read into one buffer and decoded with the platform charset;
			// these sprites are registered and indexed as pack 0, while store sprites later become
			// pack 1. A failure is printed and construction continues without them.
			java.io.InputStream in_s = ViewManager.getInstance().gameData.context.getResources().openRawResource( R.raw.objectives_texture );
			byte[] b = new byte[in_s.available()];
			in_s.read(b);
			in_s.close();
			addSpritesXML(new String(b));
			buildSpriteLookup( 0 );
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}

		try
		{
			java.io.InputStream in_s = ViewManager.getInstance().gameData.context.getResources().openRawResource( R.raw.gamefont );
			byte[] b = new byte[in_s.available()];
			in_s.read(b);
			in_s.close();
			// The game font takes font slot 2; the plain and outline fonts fill slots 0 and 1 when
			// the store first opens.
			bitmapFontFromString( new String(b), 2 );
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
		
		makeGameFont( ViewManager.getInstance().gameData.gameFontConfig );

		// firstLoad and setupView come last, after all data, sprites and fonts have been handed
		// over.
		firstLoad();
				
		setupView();
	}
	
	private native void configureInstance();
	private native void setFilePath( String file_path );
	private native void setExternalFilePath( String file_path );
	private native boolean hasRestoreData();
	private native boolean loadRestoreData();

	private native void basicLoadData();
	private native void addSpritesXML(String data);
	private native void buildSpriteLookup(int pack);
	private native void bitmapFontFromString(String data, int index);
	
	private native void makeGameFont( float[] font_config  );
	
	private native void firstLoad();
	private native void setViewSize(float maxx, float maxy, float factor, float offset_x, float offset_y);
	private native void frameUpdate(float delta);
	private native void frameRender();
	
	private native void setupView();
	private native void enableSharing();

	private native void setTextures(int main_texture, int objectives_texture, int store_texture, float texture_size, int overflow_texture_name, int tile_texture_name, int extra_texture_name, int theme_texture_name);

	private native void getFrameOptions(int[] settings);
	private native void storeViewAvailable();
	private native void storeTextureAvailable();
	
	private native void touchedAt(float x, float y);
	private native void touchMovedTo(float x, float y);
	private native void touchEndedAt(float x, float y);
	private native void touchAborted();
	private native void accelerometer(float x, float y, float z);
	
	private native boolean backPressed();
	
	private native void storeTextureLoaded();
	private native boolean needStoreTexture();
	public native boolean needOverflowTexture();
	
	public native int getThemeColor();
	public native int getTheme();
	private native void resetTheme();

	private native void nativeReturnFromBackground();
	private native void nativeUpdateProduct(boolean ads_enabled, boolean can_remove_ads, boolean p3, boolean p4, boolean p5, boolean p6, boolean p7, int p8, int earned_coins);

	public native void setIAPPriceString(int index, String price);
	public native void startIAPProcess( int type );
	public native void endIAPProcess( int type );
	
	private native void saveData();
	private native void saveBackupData();

	
	/**
	 * Becomes true after the first store request has loaded store sprites and fonts; render
	 * supplies a store texture only after that.
	 */
	private boolean storeLoaded = false;
	/**
	 * Starts false so the first render loads the theme textures; update clears it again whenever
	 * native code asks for a theme reload.
	 */
	private boolean themeLoaded = false;
	
	private native void screenshotRender();
	
	@Override
	public void resetView() {
	}

	@Override
	public void update(float interval) {
		// Native code steps forward by the interval first; the settings array is then reset and
		// refilled, so the checks below see this frame's requests.
		this.frameUpdate(interval);

		ViewManager.getInstance().gameData.initFrameSettings();		
		this.getFrameOptions(ViewManager.getInstance().gameData.frameSettings);
		
		// Codes 2, 22 and 23 in the command slot load the store resources on first use. Native code
		// is then notified, and the slot is reset to 0 so each request is handled once.
		if( ViewManager.getInstance().gameData.frameSettings[GameShared.SOUND_COUNT+GameShared.FRAME_COMMAND] == 2 || 
			ViewManager.getInstance().gameData.frameSettings[GameShared.SOUND_COUNT+GameShared.FRAME_COMMAND] == 22 ||
		    ViewManager.getInstance().gameData.frameSettings[GameShared.SOUND_COUNT+GameShared.FRAME_COMMAND] == 23 )
		{
			// The store assets are loaded at most once; the flag is set even if a read throws, so
			// a failed load is not retried.
			if( storeLoaded == false )
			{
				try
				{
					java.io.InputStream in_s = ViewManager.getInstance().gameData.context.getResources().openRawResource( R.raw.store_texture );
					byte[] b = new byte[in_s.available()];
					in_s.read(b);
					in_s.close();
					addSpritesXML(new String(b));
					buildSpriteLookup( 1 );
				}
				catch( Exception e )
				{
					e.printStackTrace();
				}
				
				try
				{
					java.io.InputStream in_s = ViewManager.getInstance().gameData.context.getResources().openRawResource( R.raw.plainfont );
					byte[] b = new byte[in_s.available()];
					in_s.read(b);
					in_s.close();
					bitmapFontFromString( new String(b), 0 );
				}
				catch( Exception e )
				{
					e.printStackTrace();
				}
				
				try
				{
					java.io.InputStream in_s = ViewManager.getInstance().gameData.context.getResources().openRawResource( R.raw.outlinefont );
					byte[] b = new byte[in_s.available()];
					in_s.read(b);
					in_s.close();
					bitmapFontFromString( new String(b), 1 );
				}
				catch( Exception e )
				{
					e.printStackTrace();
				}
				storeLoaded = true;
			}
				
			// Each code gets its own notification: 22 calls storeTextureAvailable, 23 calls
			// storeTextureLoaded, and 2 calls storeViewAvailable.
			if(  ViewManager.getInstance().gameData.frameSettings[GameShared.SOUND_COUNT+GameShared.FRAME_COMMAND] == 22 )
			{
				this.storeTextureAvailable();
			}
			else if(  ViewManager.getInstance().gameData.frameSettings[GameShared.SOUND_COUNT+GameShared.FRAME_COMMAND] == 23 )
			{
				this.storeTextureLoaded();								
			}
			else
			{
				this.storeViewAvailable();
			}
			
			// After this reset, render in the same frame sees 0 rather than the store code in the
			// command slot.
			ViewManager.getInstance().gameData.frameSettings[GameShared.SOUND_COUNT+GameShared.FRAME_COMMAND] = 0;
		}
		
		// Any nonzero load-theme value schedules a theme texture reload on the next render.
		if( ViewManager.getInstance().gameData.frameSettings[GameShared.SOUND_COUNT+GameShared.FRAME_LOADTHEME] != 0 )
		{
			themeLoaded = false;
		}
	}

	@Override
	public void render(GL10 gl) {
		// -1 is passed to native code while no store texture is available.
		int storeTextureName = -1;
		
		if( storeLoaded )
		{
			// An existing store texture is reused; otherwise one is created on this GL thread only
			// when native code asks for it, and never before the store assets have loaded.
			if( ViewManager.getInstance().gameData.storeTexture != null )
			{
				storeTextureName = ViewManager.getInstance().gameData.storeTexture.name;
			}
			else if( this.needStoreTexture() )
			{
				ViewManager.getInstance().gameData.loadStoreTexture(gl);
				storeTextureName = ViewManager.getInstance().gameData.storeTexture.name;
			}
		}

		
		// The overflow texture is kept while the command is 30 or native code still needs it, and
		// dropped otherwise. When it is absent, code 30 reloads it.
		if( ViewManager.getInstance().gameData.hasOverflowTexture() )
		{
			if( ViewManager.getInstance().gameData.frameSettings[GameShared.SOUND_COUNT+GameShared.FRAME_COMMAND] == 30 )
			{
				// do nothing
			}
			else if( !this.needOverflowTexture() )
			{
				ViewManager.getInstance().gameData.dropOverflowTexture(gl);
			}
			else
			{
				// do nothing
			}
		}
		else
		{
			if( ViewManager.getInstance().gameData.frameSettings[GameShared.SOUND_COUNT+GameShared.FRAME_COMMAND] == 30 && !ViewManager.getInstance().gameData.hasOverflowTexture() )
			{
				ViewManager.getInstance().gameData.reloadOverflowTexture(gl);				
			}
		}
		
		// Theme textures are loaded with the theme and color that native code reports, then
		// resetTheme is called and the flag is set, so the reload runs once per request.
		if( themeLoaded == false )
		{
			int theme_color = this.getThemeColor();
			int theme = this.getTheme();
			ViewManager.getInstance().gameData.loadThemeTextures(gl, theme, theme_color, false);
			this.resetTheme();
			themeLoaded = true;
		}

		// Every texture name is passed again each frame; the main and objectives textures must
		// exist by now, because their fields are read without a null check.
		setTextures(ViewManager.getInstance().gameData.mainTexture.name, ViewManager.getInstance().gameData.objectivesTexture.name, storeTextureName, ViewManager.getInstance().gameData.mainTexture.textureMatrixScale, ViewManager.getInstance().gameData.overflowTextureName(), ViewManager.getInstance().gameData.backgroundTileTextureName(), ViewManager.getInstance().gameData.backgroundExtraTextureName(), ViewManager.getInstance().gameData.themeTextureName());

		this.frameRender();
	}

	@Override
	public void updateDimensions() {
		// A 320-unit layout needs no offset. Any other width, such as the 384 chosen by
		// ViewManager, is shifted by -32 to match OpenGLRenderer's projection: x then spans -32 to
		// 352, which leaves 32 units on each side of the 0 to 320 playfield.
		if( ViewManager.getInstance().gameData.screenMaxX != 320 )
			this.setViewSize(ViewManager.getInstance().gameData.screenMaxX, ViewManager.getInstance().gameData.screenMaxY, ViewManager.getInstance().gameData.screenFactor, -32.0f, 0.0f);
		else
			this.setViewSize(ViewManager.getInstance().gameData.screenMaxX, ViewManager.getInstance().gameData.screenMaxY, ViewManager.getInstance().gameData.screenFactor, 0.0f, 0.0f);
	}

	@Override
	public void shake() {
	}

	@Override
	public boolean goBack() {
		return this.backPressed();
	}

	@Override
	public boolean getMenu() {
		return false;
	}
	
	public void returnFromBackground()
	{
		nativeReturnFromBackground();
	}	
	
	public void updateProduct(boolean ads_enabled, boolean can_remove_ads)
	{
		// Only the first two flags vary; the remaining five flags and the integer are fixed, and
		// the coin count comes from gameData.
		nativeUpdateProduct(ads_enabled, can_remove_ads, false, false, true, false, false, 0, ViewManager.getInstance().gameData.earnedCoins);
	}
	
	@Override
	public void noLongerActive() {
	}

	@Override
	public boolean touchEvent(CachedTouchEvent event) {
		// Other actions are ignored but still reported as handled.
		switch (event.getAction()) 
		{
		// Down, move and up pass the cached location to native code; cancel passes no position.
		case MotionEvent.ACTION_DOWN:
			touchedAt(event.location.x, event.location.y);
			break;
		case MotionEvent.ACTION_MOVE:
			touchMovedTo(event.location.x, event.location.y);
			break;
		case MotionEvent.ACTION_UP:
			touchEndedAt(event.location.x, event.location.y);
			break;
		case MotionEvent.ACTION_CANCEL:
			touchAborted();
			break;
		}
		return true;
	}

	@Override
	public void accelerometer(Vec3 value) {
		this.accelerometer(value.x, value.y, value.z);
	}
	
	public void saveState()
	{
		this.saveData();
	}
	
	public void saveBackupState()
	{
		// Errors from the backup save are printed and swallowed, whereas saveState lets native
		// errors propagate.
		try
		{
			this.saveBackupData();
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}

}
