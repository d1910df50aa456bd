/*
 * Holds the state that an Android OpenGL game shares between its Java host and its game code:
 * audio (short effects through a SoundPool and one looping music track through a MediaPlayer),
 * settings kept in SharedPreferences, the GL textures the renderer draws with, and an int buffer,
 * frameSettings, that the two sides use to exchange values. The constructor reads the saved
 * settings, loads the sound effects and parses the font config. loadTextures and loadThemeTextures
 * choose bitmaps by screen width and theme. When textures are rebuilt, the existing Texture2D
 * objects are kept and given the new GL names. Each frame, initFrameSettings fills the buffer and
 * update reads it back to play sounds, apply the volume, run commands and copy the score and
 * coins. saveState writes the settings back.
 */
package com.calreza.IceCreamJump.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.calreza.IceCreamJump.android.free.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.microedition.khronos.opengles.GL10;

public class GameShared {
	public Context context;
	MediaPlayer audioPlayer;
	public GL10 openGL;

    /**
     * Indices into soundRefs, stopRefs, soundTimers and minRepeatTimes, and also the first
     * frameSettings slots, which act as play triggers. SOUND_COUNT sizes all of these arrays, so
     * adding a sound means raising it and adding a load in loadSounds.
     */
    public static final int SOUND_BASIC = 0;
    public static final int SOUND_SQUEAK1 = 1;
    public static final int SOUND_SQUEAK2 = 2;
    public static final int SOUND_CHEER = 3;
    public static final int SOUND_SHINY = 4;
    public static final int SOUND_BACK1 = 5;
    public static final int SOUND_BACK2 = 6;
    public static final int SOUND_BACK3 = 7;
    public static final int SOUND_UP1 = 8;
    public static final int SOUND_UP2 = 9;
    public static final int SOUND_UP3 = 10;
    public static final int SOUND_COUNT = 11;
    
    /**
     * Offsets that are added to SOUND_COUNT to reach a frameSettings slot. For example,
     * FRAME_RECORD is slot 12 and FRAME_VIDEOSAVAILABLE is slot 21, the last of the 22. update
     * reads FRAME_SETTINGS without the offset, so it reads slot 11, the same slot as
     * SOUND_COUNT+FRAME_IDLE.
     */
    public static final int FRAME_IDLE = 0;
    public static final int FRAME_RECORD = 1;
    public static final int FRAME_COMMAND = 2;
    public static final int FRAME_COMMANDDATA = 3;
    public static final int FRAME_COINBONUS = 4;
    public static final int FRAME_EARNEDCOINS = 5;
    public static final int FRAME_VOLUME = 6;
    public static final int FRAME_THEME = 7;
    public static final int FRAME_THEMECOLOR = 8;
    public static final int FRAME_LOADTHEME = 9;
    public static final int FRAME_VIDEOSAVAILABLE = 10;
    public static final int FRAME_SETTINGS = 11;
    
    // the first SOUND_COUNT slots are sound triggers, the FRAME_* values follow after them
    public int[] frameSettings = new int[22];
	/**
	 * Texture fields stay null until a load method fills them. The *TextureName getters below
	 * return -1 for any that is still null.
	 */
	public Texture2D mainTexture=null; 
	public Texture2D objectivesTexture=null;
	public Texture2D storeTexture=null;
	public Texture2D backgroundExtraTexture=null; 
	public Texture2D backgroundTileTexture=null;
	public Texture2D themeTexture=null; 
    public Texture2D overflowTexture=null;
    
    /**
     * Holds up to 72 floats from gamefontconfig.txt. It is null if the asset could not be opened.
     */
    public float[] gameFontConfig;
    
    public float screenFactor = 1f; //Compared to 480x320

    public float screenMaxX = 480f;
    public float screenMaxY = 320f;
    
    /**
     * Up to 10 effect streams can play at once, all on the music audio stream.
     */
    SoundPool soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
    /**
     * Sound ids returned by SoundPool.load, indexed by the SOUND_* constants.
     */
    public int[] soundRefs = new int[SOUND_COUNT];
    /**
     * Stream ids of the sounds last started. 0 means no stream is held, which is what loopSound
     * and stopSound check.
     */
    public int[] stopRefs = new int[SOUND_COUNT];
    /**
     * Value of timer when each sound last played, used by playSound to throttle repeats.
     */
    double[] soundTimers = new double[SOUND_COUNT];
    double[] minRepeatTimes = new double[SOUND_COUNT];
    /**
     * Used only in loadMusic, where it is multiplied with musicVolume. Nothing shown here changes
     * it from 1.0.
     */
    float volumeLevel = 1.0f;
    
    
    /**
     * Running total of the intervals passed to update. playSound compares it with minRepeatTimes,
     * so both must use the same unit.
     */
    double timer;
    /**
     * Remembers the flag last applied, so that update posts to the UI thread only when the
     * requested value changes.
     */
    boolean isIdleTimerDisabled=false;
    
    /**
     * Coin bonus offered to the game through the FRAME_COINBONUS slot. Within this class it
     * changes only in update, which subtracts what the game reports.
     */
    int coinsToAdd=0;
    int earnedCoins=0;
    /**
     * -1 means no theme is loaded yet, so the first loadThemeTextures call loads even theme 0 and
     * color 0. initFrameSettings passes -1 through to the game until then.
     */
    int loadedTheme=-1;
    int loadedThemeColor=-1;
    boolean videosAvailable=false;
    
    /**
     * Field initializers, including the ones declared at the bottom of the class, run before this
     * body, so the values read from preferences here replace those defaults. The keys "0" to "5"
     * must stay matched with saveState.
     */
    public GameShared(Context c) //constructor of the game
    {
    	context = c;
    	// The same preferences file and mode as saveState. String.format("%d", 0) yields the key
    	// "0", and so on up to "5" for earnedCoins.
    	SharedPreferences settings = c.getSharedPreferences("com.calreza.IceCreamJump.settings", Context.MODE_PRIVATE);
        soundVolume = settings.getFloat(String.format("%d", 0), 0.9f);
        musicVolume = settings.getFloat(String.format("%d", 1), 0.6f);
        soundOn = settings.getBoolean(String.format("%d", 2), true);
        musicOn = settings.getBoolean(String.format("%d", 3), true);
        record = settings.getInt(String.format("%d", 4), 0);
        earnedCoins = settings.getInt(String.format("%d", 5), 0);
        
        musicStarted=false;
        musicLoaded=false; 
        musicShouldPlay=false; 
        cantStartMusic=false;
        
        // Sound effects are loaded only when sound is enabled. If it starts off, setSoundOn loads
        // them later.
        if(soundOn())
        	loadSounds(c);
        
        for(int i=0;i<SOUND_COUNT;i++)
        {
        	soundTimers[i]=0;
        	minRepeatTimes[i]=0;
        }
        
        // Throttles rapid repeats of these three sounds. For example, a squeak played at timer 1.0
        // is ignored at 1.2 (0.2 < 0.28) and plays again at 1.3. Every other sound keeps 0 and
        // plays whenever requested.
        minRepeatTimes[SOUND_SQUEAK1]=0.28f;
        minRepeatTimes[SOUND_SQUEAK2]=0.28f;
        minRepeatTimes[SOUND_UP1]=0.28f;
        
        // Runs after context is assigned, because loadFontConfig reads the asset through it.
        gameFontConfig = loadFontConfig("gamefontconfig.txt");
    }
    
    
    /**
     * Joins every line of the asset with spaces, splits on single spaces and parses each token as
     * a float into a fixed array of 72. The array is allocated before parsing, so if a token fails
     * to parse, the values read so far are returned with zeros after them. If opening or reading
     * fails, null is returned.
     */
    private float[] loadFontConfig(String filename) {
		float[] data=null;
		try {
			InputStreamReader inputStreamReader = new InputStreamReader(context.getAssets().open(filename));
		
			StringBuffer text = new StringBuffer();
			BufferedReader br = new BufferedReader(inputStreamReader);
			
			String readString = br.readLine();
			while( readString != null )
			{
				// Appending a space turns each line break into a separator, so values may be
				// spread across lines.
				text.append(readString + " ");
				readString = br.readLine();
			}
			
			br.close();
			inputStreamReader.close();
			
			TextUtils.StringSplitter splitter = new TextUtils.SimpleStringSplitter(' ');
			splitter.setString(text.toString());
			// Tokens after the 72nd are skipped by continue. The loop still runs to the end but
			// stores nothing more.
			int maxValues=72;
			int cnt=0;
			data = new float[maxValues];
			
			for (String s : splitter) {
				if(cnt>=maxValues)
					continue;
				
				// A token that is not a number throws NumberFormatException here, which the catch
				// below logs.
				data[cnt]=new Float(s);
				cnt++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return data;
	}


	//to set the sound volume
    void setSoundVolume(float value)
    {
        // Values outside 0 to 1 are ignored and soundVolume keeps its old value. For example, 1.2
        // leaves it unchanged.
        if(value<=1.0 && value>=0.0)
            soundVolume=value;
    }

    //to set the music volume
    void setMusicVolume(float value)
    {
        // Unlike setSoundVolume, there is no range check. The new value reaches the player at once
        // only when music is already loaded; otherwise loadMusic applies it later.
        musicVolume=value;

        if(musicLoaded) 
        {
        	audioPlayer.setVolume(musicVolume, musicVolume); 
        }
    }

    boolean musicOn()
    {
        return musicOn;
    }

    boolean soundOn()
    {
        return soundOn;
    }

    void setSoundOn(boolean value)
    {
        // Sounds are loaded on the first switch to on. soundLoaded stays false if loading failed,
        // so a later call tries again.
        if(value && !soundOn && !soundLoaded) //if sound is being turned on and hasn't been loaded, than load it
        {
        	loadSounds(context);
        }
        
        soundOn=value;
    }

    /**
     * Loads the music on first use. musicShouldPlay is set even when music is off, so that a later
     * setMusicOn(true) starts playback.
     */
    void startMusic()
    {
        if(musicOn()) 
        {
            if(!musicLoaded) loadMusic();
            audioPlayer.start();
            musicStarted=true;
        }
        musicShouldPlay=true;
    }

    void stopMusic()
    {
        // Pauses only when playback was started and music is on. musicShouldPlay is always
        // cleared, so setMusicOn will not restart the music afterwards.
        if(musicStarted && musicOn()) 
        {
            audioPlayer.pause();
        	musicStarted=false;
        }
        
        musicShouldPlay=false;
    }

    /**
     * Switching off while loaded pauses the player but restores musicShouldPlay, which stopMusic
     * clears. That lets a later switch back on resume the music. For example, playing, then off,
     * pauses and keeps shouldPlay true; then on calls startMusic, which starts the player. When
     * switching off, startMusic only sets musicShouldPlay.
     */
    void setMusicOn(boolean val)
    {
        if(musicOn()!=val) //only if the existing status is being changed
        {
        	if(musicOn && !val && musicLoaded) //good candidate for fading out
        	{
        		boolean rememberShouldPlay=musicShouldPlay;
        		stopMusic();
        		musicShouldPlay=rememberShouldPlay;
        	}
        	
            musicOn=val;
            
            if(musicShouldPlay) 
                startMusic(); //restart music

        }
    }
    
    /**
     * Any previous player is stopped and released first, so only one MediaPlayer exists. The track
     * is read straight from the packaged asset by file descriptor, offset and length, and prepared
     * synchronously.
     */
    void loadMusic()
	{
        if(audioPlayer!=null){
        	audioPlayer.stop();
        	audioPlayer.release();
        	audioPlayer = null;
        	
        	musicLoaded=false;
            musicStarted=false;
        }
        
		audioPlayer = new MediaPlayer();
        if(audioPlayer!=null)
        {
        	try
        	{
        		AssetFileDescriptor md=context.getAssets().openFd("audio/music.ogg");
        		audioPlayer.setDataSource(md.getFileDescriptor(), md.getStartOffset(), md.getLength());
        		md.close();
        		audioPlayer.prepare();
        	}catch (IOException e) {
        		e.printStackTrace();
        		// On failure musicLoaded stays false, so the next startMusic tries loadMusic
        		// again.
        		return;
        	}
        	audioPlayer.setLooping(true); //looping
        	// Looping is set so the track repeats without further calls. The volume is volumeLevel
        	// times musicVolume, for example 1.0 × 0.6 = 0.6 per channel.
        	audioPlayer.setVolume(volumeLevel*musicVolume, volumeLevel*musicVolume);
        	musicLoaded=true;
        }
	}

    
    /**
     * Loads each effect into soundPool and stores the returned id under its SOUND_* index. The
     * descriptor is closed after each load. If any asset fails to open, the rest are skipped and
     * soundLoaded stays false.
     */
    private void loadSounds(Context c) //load sounds using sound API
    {
    	try 
    	{
			 AssetFileDescriptor sd=c.getAssets().openFd("audio/basicmatch.ogg");
			 soundRefs[SOUND_BASIC] = soundPool.load(sd, 1);
			 sd.close();
			 sd=c.getAssets().openFd("audio/squeak1.ogg");
			 soundRefs[SOUND_SQUEAK1] = soundPool.load(sd, 1);
			 sd.close();
			 sd=c.getAssets().openFd("audio/squeak3.ogg");
			 soundRefs[SOUND_SQUEAK2] = soundPool.load(sd, 1);
			 sd.close();
			 sd=c.getAssets().openFd("audio/cheer.ogg");
			 soundRefs[SOUND_CHEER] = soundPool.load(sd, 1);
			 sd.close();
			 sd=c.getAssets().openFd("audio/shiny.ogg");
			 soundRefs[SOUND_SHINY] = soundPool.load(sd, 1);
			 sd.close();
			 
			 sd=c.getAssets().openFd("audio/back1.ogg");
			 soundRefs[SOUND_BACK1] = soundPool.load(sd, 1);
			 sd.close();
			 sd=c.getAssets().openFd("audio/back2.ogg");
			 soundRefs[SOUND_BACK2] = soundPool.load(sd, 1);
			 sd.close();
			 sd=c.getAssets().openFd("audio/back3.ogg");
			 soundRefs[SOUND_BACK3] = soundPool.load(sd, 1);
			 sd.close();
			 
			 
			 sd=c.getAssets().openFd("audio/up1.ogg");
			 soundRefs[SOUND_UP1] = soundPool.load(sd, 1);
			 sd.close();
			 sd=c.getAssets().openFd("audio/up2.ogg");
			 soundRefs[SOUND_UP2] = soundPool.load(sd, 1);
			 sd.close();
			 sd=c.getAssets().openFd("audio/up3.ogg");
			 soundRefs[SOUND_UP3] = soundPool.load(sd, 1);
			 sd.close();
			 
			 // Set only after all eleven loads returned without an IOException.
			 soundLoaded=true;
    	}catch (IOException e) {
			e.printStackTrace();
		}

    }
    
    /**
     * Window flags must be changed on the UI thread, so the change is posted with runOnUiThread.
     * context must be an Activity for the casts to succeed. true keeps the screen on; false clears
     * that flag.
     */
    public void idleTimerDisabled(final boolean value)
    {
    	if(value)
    	{
	    	((Activity)context).runOnUiThread(new Runnable() {
	    	    public void run() {
	    	    	((Activity)context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    	    	Log.d("DT","IdleTimerOff");
	    	    }
	    	});
    	}else
    	{
    		((Activity)context).runOnUiThread(new Runnable() {
	    	    public void run() {
	    	    	((Activity)context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
	    	    	Log.d("DT","IdleTimerOn");
	    	    }
	    	});
    	}
    	
    	// Recorded at once, before the posted change has actually run.
    	isIdleTimerDisabled=value;
    }
    
    /**
     * Writes the six values under the same keys the constructor reads.
     */
    public void saveState()
    {
    	SharedPreferences prefs = context.getSharedPreferences("com.calreza.IceCreamJump.settings", Context.MODE_PRIVATE);
    	SharedPreferences.Editor mPrefsEditor = prefs.edit();
    	mPrefsEditor.putFloat(String.format("%d", 0), soundVolume);
    	mPrefsEditor.putFloat(String.format("%d", 1), musicVolume);
    	mPrefsEditor.putBoolean(String.format("%d", 2), soundOn);
    	mPrefsEditor.putBoolean(String.format("%d", 3), musicOn);
    	mPrefsEditor.putInt(String.format("%d", 4), record);
    	mPrefsEditor.putInt(String.format("%d", 5), earnedCoins);
    	// commit writes synchronously and blocks until the preferences are stored.
    	mPrefsEditor.commit();
    }

	/**
	 * Pauses the music player if one exists, whatever musicStarted says.
	 */
	public void pause() 
	{
		if(audioPlayer!=null)
		{
			audioPlayer.pause();
		}
	}

	/**
	 * Starts the player whenever one exists, regardless of musicStarted or musicShouldPlay.
	 */
	public void resume()
	{
		if(audioPlayer!=null)
		{
			audioPlayer.start();
		}
	}
	

	/**
	 * Starts an endless loop (-1 repeats) only when no stream id is held for idx. Because
	 * playSound also stores its stream id, a loop will not start after a playSound of the same
	 * index until stopSound clears that id.
	 */
	public void loopSound(int idx)
	{
		if(stopRefs[idx]==0)
		{
	    	try
	    	{
				if (soundOn())
					stopRefs[idx] = soundPool.play(soundRefs[idx], soundVolume, soundVolume, 1, -1, 1f);
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}


	/**
	 * Stops the held stream and resets its id to 0, so loopSound can start the sound again.
	 */
	public void stopSound(int idx) {
		if(stopRefs[idx]!=0)
		{
			try
	    	{
				soundPool.stop(stopRefs[idx]);
				stopRefs[idx] = 0;
	    	}catch(Exception e)
	    	{
	    		e.printStackTrace();
	    	}
		}
	}
	
	/**
	 * Plays once (0 repeats) only when sound is on and at least minRepeatTimes[idx] has passed
	 * since the last play. The stream id replaces any id held before, so stopSound then stops only
	 * the newest stream.
	 */
	public void playSound(int idx) 
	{
		if(soundOn() && timer-soundTimers[idx]>=minRepeatTimes[idx])
		{
			stopRefs[idx] = soundPool.play(soundRefs[idx], soundVolume, soundVolume, 1, 0, 1f);
			soundTimers[idx]=timer;
		}
	}
	
    
    /**
     * Returns the GL name of the texture, or -1 when it is not loaded. The three getters below
     * follow the same rule.
     */
    public int backgroundExtraTextureName() {
    	if(backgroundExtraTexture!=null)
    		return backgroundExtraTexture.name;
    	else
    		return -1;
	}
    
    public int themeTextureName() {
    	if(themeTexture!=null)
    		return themeTexture.name;
    	else
    		return -1;
	}
    
    public int backgroundTileTextureName() {
    	if(backgroundTileTexture!=null)
    		return backgroundTileTexture.name;
    	else
    		return -1;
	}
    
    public int overflowTextureName() {
    	if(overflowTexture!=null)
    		return overflowTexture.name;
    	else
    		return -1;
	}
    
    public boolean hasOverflowTexture() {
    	if(overflowTexture!=null)
    		return true;
    	else
    		return false; 
	}
    
    
    /**
     * Frees the GL texture and clears the field. hasOverflowTexture then returns false until
     * reloadOverflowTexture or loadTextures creates a new one.
     */
    public void dropOverflowTexture(GL10 gl) {
    	if(overflowTexture!=null)
    	{
    		overflowTexture.unload(gl);
    		overflowTexture=null;
    	}
	}
    
    /**
     * Picks the overflow sheet by width as loadTextures does. An existing object keeps its
     * identity and takes over the new name.
     */
    public void reloadOverflowTexture(GL10 gl) {
    	// The overflow sheet is chosen by width, with the same 320-pixel threshold that
    	// loadTextures uses.
    	Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
    	Texture2D tmpOverflow;
    	if(display.getWidth()>320)
    		tmpOverflow = new Texture2D(R.drawable.overflow_texture_half, gl, context, false, false);
    	else
    		tmpOverflow = new Texture2D(R.drawable.overflow_texture_half_small, gl, context, false, false);
    	
    	if(overflowTexture!=null) //if it was modified keep the new name and release the old resources
    	{
    		if(tmpOverflow==null)
    			overflowTexture=null;
    		else
    		{
	    		overflowTexture.name=tmpOverflow.name;
	    		tmpOverflow.name=-1; //make sure it doesn't self-destruct in the next step
    		}
    	}else
    	{
    		//not modified, assume that the passed texture is good (it should match)
    		overflowTexture=tmpOverflow;
    	}
	}
    
    public void render(GL10 gl) //render the objects
    {
    	
    }
    
    /**
     * Builds all base textures for the GL context it is given and stores that context in openGL.
     * If mainTexture already exists, this is treated as a return from the background: the existing
     * objects take the new names, and ViewManager is told once every texture is in place.
     */
    public void loadTextures(GL10 gl)
	{
    	openGL=gl;
		
		Texture2D mainTextureTemp=null;
		Texture2D objectivesTextureTemp=null;
		
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
		int sWidth = display.getWidth();
	
		boolean overflowNeeded = false;
		
		// Widths over 480 get main_texture2x, widths from 321 to 480 get the 480 variant at scale
		// 0.75, and widths of 320 or less get the small sheets. For example, 480 picks the 480
		// variant, not 2x.
		if(sWidth>320)
		{
			if(sWidth>480)
			{
				mainTextureTemp = new Texture2D(R.drawable.main_texture2x, gl, context, false, false); //optimized texture
				objectivesTextureTemp = new Texture2D(R.drawable.objectives_texture, gl, context, false, false);
			}
			else
			{
				mainTextureTemp = new Texture2D(R.drawable.main_texture2x_480, gl, context, false, false); //optimized texture
				mainTextureTemp.textureMatrixScale=0.75f; //it's not 2x
				objectivesTextureTemp = new Texture2D(R.drawable.objectives_texture, gl, context, false, false);
			}
		}
		else
		{
			mainTextureTemp = new Texture2D(R.drawable.main_texture2x_small, gl, context, false, false); //optimized texture
			objectivesTextureTemp = new Texture2D(R.drawable.objectives_texture_small, gl, context, false, false);
		}
		
		//If we still haven't finished initializing, force load the overflow
		if(ViewManager.getInstance().getMainView()==null) {
			overflowNeeded = true;
		}else{
			
			if(ViewManager.getInstance().getMainView().needOverflowTexture())
			{
				overflowNeeded=true;
			}
			
			// The main view exists, so the current theme is loaded with forced set to true. That
			// makes any existing theme objects take the new names instead of being replaced.
			int themeColor = ViewManager.getInstance().getMainView().getThemeColor();
			int theme = ViewManager.getInstance().getMainView().getTheme();
			
			loadThemeTextures(gl, theme, themeColor, true);
		}
		
		
		Texture2D tmpOverflow=null;
		// Built only when needed or while the main view is missing. Otherwise tmpOverflow stays
		// null.
		if(overflowNeeded)
		{
			if(sWidth>320)
			{
				tmpOverflow = new Texture2D(R.drawable.overflow_texture_half, gl, context, false, false); 
			}else
			{
				tmpOverflow = new Texture2D(R.drawable.overflow_texture_half_small, gl, context, false, false); 
			}
		}
		
		// Set only when textures already existed, which marks a return from the background.
		boolean performReset=false;
    	if(mainTexture!=null) //if it was modified keep the new name and release the old resources
    	{
    		performReset=true; //This is a coming from background scenario
    		mainTexture.name=mainTextureTemp.name;
    		mainTextureTemp.name=-1; //make sure it doesn't self-destruct in the next step
    	}else
    	{
    		//not modified, assume that the passed texture is good (it should match)
    		mainTexture=mainTextureTemp;
    	}
    	
    	if(objectivesTexture!=null) //if it was modified keep the new name and release the old resources
    	{
    		objectivesTexture.name=objectivesTextureTemp.name;
    		objectivesTextureTemp.name=-1; //make sure it doesn't self-destruct in the next step
    	}else
    	{
    		//not modified, assume that the passed texture is good (it should match)
    		objectivesTexture=objectivesTextureTemp;
    	}
    	
    	// When no overflow was built this time, an existing overflowTexture field is cleared to
    	// null rather than renamed.
    	if(overflowTexture!=null) //if it was modified keep the new name and release the old resources
    	{
    		if(tmpOverflow==null)
    			overflowTexture=null;
    		else
    		{
	    		overflowTexture.name=tmpOverflow.name;
	    		tmpOverflow.name=-1; //make sure it doesn't self-destruct in the next step
    		}
    	}else
    	{
    		overflowTexture=tmpOverflow;
    	}
    	
    	//reset the store texture as it is likely wiped
    	storeTexture=null;
    	
    	// Runs last, so that returnFromBackground sees every texture with its new name.
    	if(performReset)
    		ViewManager.getInstance().returnFromBackground();
	
	}
    
    
    /**
     * Loads the tile, extra and theme textures for a theme and color, but only when they differ
     * from the ones loaded or when forced. It returns true when it loaded and false when nothing
     * changed. When forced, existing objects take the new GL names; otherwise the old textures are
     * unloaded and the new objects replace them.
     */
    public boolean loadThemeTextures(GL10 gl, int theme, int themeColor, boolean forced)
    {
    	if(theme!=loadedTheme || themeColor!=loadedThemeColor || forced)
    	{
    		Texture2D backgroundTileTextureTemp=null;
    		Texture2D backgroundExtraTextureTemp=null;
    		Texture2D themeTextureTemp=null;
    		
    		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
    		// The width matters only for theme 15, which has larger tiles above 480 pixels.
    		int sWidth = display.getWidth();
    		
    		//TODO: Better judgeness about dimensions here?
    		switch(theme)
    		{
    		// Colors 0 to 3 pick their own tile, and any other color, negative ones included,
    		// falls through to the _4 tile. Most themes below follow this pattern.
    		case 0:
    			
    			switch(themeColor)
    			{
    				case 0:
    					backgroundTileTextureTemp=new Texture2D(R.drawable.tile_0_0, gl, context, false, true);
    					break;
    				case 1:
    					backgroundTileTextureTemp=new Texture2D(R.drawable.tile_0_1, gl, context, false, true);
    					break;
    				case 2:
    					backgroundTileTextureTemp=new Texture2D(R.drawable.tile_0_2, gl, context, false, true);
    					break;
    				case 3:
    					backgroundTileTextureTemp=new Texture2D(R.drawable.tile_0_3, gl, context, false, true);
    					break;
    				default:
    					backgroundTileTextureTemp=new Texture2D(R.drawable.tile_0_4, gl, context, false, true);
    					break;
    			}
    			break;
    			
    		case 1:
    			
    			switch(themeColor)
    			{
    				case 0:
    					backgroundTileTextureTemp=new Texture2D(R.drawable.tile_1_0, gl, context, false, true);
    					break;
    				case 1:
    					backgroundTileTextureTemp=new Texture2D(R.drawable.tile_1_1, gl, context, false, true);
    					break;
    				case 2:
    					backgroundTileTextureTemp=new Texture2D(R.drawable.tile_1_2, gl, context, false, true);
    					break;
    				case 3:
    					backgroundTileTextureTemp=new Texture2D(R.drawable.tile_1_3, gl, context, false, true);
    					break;
    				default:
    					backgroundTileTextureTemp=new Texture2D(R.drawable.tile_1_4, gl, context, false, true);
    					break;
    			}
    			break;
    			
    		case 2: //flowers
    			
    			switch(themeColor)
    			{
    				case 0:
    					backgroundTileTextureTemp=new Texture2D(R.drawable.tile_2_0, gl, context, false, true);
    					break;
    				case 1:
    					backgroundTileTextureTemp=new Texture2D(R.drawable.tile_2_1, gl, context, false, true);
    					break;
    				case 2:
    					backgroundTileTextureTemp=new Texture2D(R.drawable.tile_2_2, gl, context, false, true);
    					break;
    				case 3:
    					backgroundTileTextureTemp=new Texture2D(R.drawable.tile_2_3, gl, context, false, true);
    					break;
    				default:
    					backgroundTileTextureTemp=new Texture2D(R.drawable.tile_2_4, gl, context, false, true);
    					break;
    			}
				backgroundExtraTextureTemp=new Texture2D(R.drawable.flowers_extra, gl, context, false, false);
    			break;
    		case 3: //stars

    			switch(themeColor)
    			{
    				case 0:
    					backgroundTileTextureTemp=new Texture2D(R.drawable.tile_3_0, gl, context, false, true);
    					break;
    				case 1:
    					backgroundTileTextureTemp=new Texture2D(R.drawable.tile_3_1, gl, context, false, true);
    					break;
    				case 2:
    					backgroundTileTextureTemp=new Texture2D(R.drawable.tile_3_2, gl, context, false, true);
    					break;
    				case 3:
    					backgroundTileTextureTemp=new Texture2D(R.drawable.tile_3_3, gl, context, false, true);
    					break;
    				default:
    					backgroundTileTextureTemp=new Texture2D(R.drawable.tile_3_4, gl, context, false, true);
    					break;
    			}
				backgroundExtraTextureTemp=new Texture2D(R.drawable.stars_extra, gl, context, false, false);
    			break;
    		case 4: //hearts

    			switch(themeColor)
    			{
    				case 0:
    					backgroundTileTextureTemp=new Texture2D(R.drawable.tile_4_0, gl, context, false, true);
    					break;
    				case 1:
    					backgroundTileTextureTemp=new Texture2D(R.drawable.tile_4_1, gl, context, false, true);
    					break;
    				case 2:
    					backgroundTileTextureTemp=new Texture2D(R.drawable.tile_4_2, gl, context, false, true);
    					break;
    				case 3:
    					backgroundTileTextureTemp=new Texture2D(R.drawable.tile_4_3, gl, context, false, true);
    					break;
    				default:
    					backgroundTileTextureTemp=new Texture2D(R.drawable.tile_4_4, gl, context, false, true);
    					break;
    			}
				backgroundExtraTextureTemp=new Texture2D(R.drawable.hearts_extra, gl, context, false, false);
    			break;
    		case 5: //plaid
			
    			switch(themeColor)
    			{
    				case 0:
    					backgroundTileTextureTemp=new Texture2D(R.drawable.tile_5_0, gl, context, false, true);
    					break;
    				case 1:
    					backgroundTileTextureTemp=new Texture2D(R.drawable.tile_5_1, gl, context, false, true);
    					break;
    				case 2:
    					backgroundTileTextureTemp=new Texture2D(R.drawable.tile_5_2, gl, context, false, true);
    					break;
    				case 3:
    					backgroundTileTextureTemp=new Texture2D(R.drawable.tile_5_3, gl, context, false, true);
    					break;
    				default:
    					backgroundTileTextureTemp=new Texture2D(R.drawable.tile_5_4, gl, context, false, true);
    					break;
    			}
				backgroundExtraTextureTemp=new Texture2D(R.drawable.plaid_extra, gl, context, false, false);
				break;
    		// Themes 6, 7 and 8 have one tile each, and themeColor is ignored.
    		case 6: //fabric
    			backgroundTileTextureTemp=new Texture2D(R.drawable.tile_6_0, gl, context, false, false);
				backgroundExtraTextureTemp=new Texture2D(R.drawable.fabric_extra, gl, context, false, false);
				break;
    		case 7: //chalkboard
    			backgroundTileTextureTemp=new Texture2D(R.drawable.tile_7_0, gl, context, false, false);
				backgroundExtraTextureTemp=new Texture2D(R.drawable.chalkboard_extra, gl, context, false, false);
				break;
    		case 8: //paper
    			backgroundTileTextureTemp=new Texture2D(R.drawable.tile_8_0, gl, context, false, false);
				backgroundExtraTextureTemp=new Texture2D(R.drawable.paper_extra, gl, context, false, false);
				break;
    		case 9: //leaves

    			backgroundTileTextureTemp=new Texture2D(R.drawable.tile_9_0, gl, context, false, true);
				backgroundExtraTextureTemp=new Texture2D(R.drawable.leaves_extra, gl, context, false, false);
    			break;
    			
    		// Theme 10 has two tiles: color 0 picks one, and every other color picks the second.
    		case 10:

    			switch(themeColor)
    			{
    				case 0:
    					backgroundTileTextureTemp=new Texture2D(R.drawable.tile_10_0, gl, context, false, true);
    					break;
    				default:
    					backgroundTileTextureTemp=new Texture2D(R.drawable.tile_10_1, gl, context, false, true);
    					break;
    			}
				backgroundExtraTextureTemp=new Texture2D(R.drawable.halloween_extra, gl, context, false, true);
    			break;
    	
    		case 11:
    			  
    			switch(themeColor)
    			{
    				case 0:
    					backgroundTileTextureTemp=new Texture2D(R.drawable.tile_11_0, gl, context, false, true);
    					break;
    				case 1:
    					backgroundTileTextureTemp=new Texture2D(R.drawable.tile_11_1, gl, context, false, true);
    					break;
    				case 2:
    					backgroundTileTextureTemp=new Texture2D(R.drawable.tile_11_2, gl, context, false, true);
    					break;
    				case 3:
    					backgroundTileTextureTemp=new Texture2D(R.drawable.tile_11_3, gl, context, false, true);
    					break;
    				default:
    					backgroundTileTextureTemp=new Texture2D(R.drawable.tile_11_4, gl, context, false, true);
    					break;
    			}
    			break;
    			
    		case 12: //particles

    			switch(themeColor)
    			{
    				case 0:
    					backgroundTileTextureTemp=new Texture2D(R.drawable.tile_12_0, gl, context, false, true);
    					break;
    				case 1:
    					backgroundTileTextureTemp=new Texture2D(R.drawable.tile_12_1, gl, context, false, true);
    					break;
    				case 2:
    					backgroundTileTextureTemp=new Texture2D(R.drawable.tile_12_2, gl, context, false, true);
    					break;
    				case 3:
    					backgroundTileTextureTemp=new Texture2D(R.drawable.tile_12_3, gl, context, false, true);
    					break;
    				default:
    					backgroundTileTextureTemp=new Texture2D(R.drawable.tile_12_4, gl, context, false, true);
    					break;
    			}
    			backgroundExtraTextureTemp=new Texture2D(R.drawable.particle_extra, gl, context, false, true);
    			break;

    		case 13: //particles

    			switch(themeColor)
    			{
    				case 0:
    					backgroundTileTextureTemp=new Texture2D(R.drawable.tile_13_0, gl, context, false, true);
    					break;
    				case 1:
    					backgroundTileTextureTemp=new Texture2D(R.drawable.tile_13_1, gl, context, false, true);
    					break;
    				case 2:
    					backgroundTileTextureTemp=new Texture2D(R.drawable.tile_13_2, gl, context, false, true);
    					break;
    				case 3:
    					backgroundTileTextureTemp=new Texture2D(R.drawable.tile_13_3, gl, context, false, true);
    					break;
    				default:
    					backgroundTileTextureTemp=new Texture2D(R.drawable.tile_13_4, gl, context, false, true);
    					break;
    			}
    			backgroundExtraTextureTemp=new Texture2D(R.drawable.particle_extra, gl, context, false, true);
    			break;
    		case 14:

    			switch(themeColor)
    			{
    				case 0:
    					backgroundTileTextureTemp=new Texture2D(R.drawable.tile_14_0, gl, context, false, true);
    					break;
    				case 1:
    					backgroundTileTextureTemp=new Texture2D(R.drawable.tile_14_1, gl, context, false, true);
    					break;
    				case 2:
    					backgroundTileTextureTemp=new Texture2D(R.drawable.tile_14_2, gl, context, false, true);
    					break;
    				case 3:
    					backgroundTileTextureTemp=new Texture2D(R.drawable.tile_14_3, gl, context, false, true);
    					break;
    				default:
    					backgroundTileTextureTemp=new Texture2D(R.drawable.tile_14_4, gl, context, false, true);
    					break;
    			}
    			break;
    		case 15: //space

    			// Theme 15 loads tiles with false as the last argument, unlike most tiles. Widths
    			// above 480 use the _large set.
    			if(sWidth>480)
    			{
	    			switch(themeColor)
	    			{
	    				case 0:
	    					backgroundTileTextureTemp=new Texture2D(R.drawable.tile_15_0_large, gl, context, false, false);
	    					break;
	    				case 1:
	    					backgroundTileTextureTemp=new Texture2D(R.drawable.tile_15_1_large, gl, context, false, false);
	    					break;
	    				case 2:
	    					backgroundTileTextureTemp=new Texture2D(R.drawable.tile_15_2_large, gl, context, false, false);
	    					break;
	    				case 3:
	    					backgroundTileTextureTemp=new Texture2D(R.drawable.tile_15_3_large, gl, context, false, false);
	    					break;
	    				default:
	    					backgroundTileTextureTemp=new Texture2D(R.drawable.tile_15_4_large, gl, context, false, false);
	    					break;
	    			}
    			}else
    			{
    				switch(themeColor)
	    			{
	    				case 0:
	    					backgroundTileTextureTemp=new Texture2D(R.drawable.tile_15_0, gl, context, false, false);
	    					break;
	    				case 1:
	    					backgroundTileTextureTemp=new Texture2D(R.drawable.tile_15_1, gl, context, false, false);
	    					break;
	    				case 2:
	    					backgroundTileTextureTemp=new Texture2D(R.drawable.tile_15_2, gl, context, false, false);
	    					break;
	    				case 3:
	    					backgroundTileTextureTemp=new Texture2D(R.drawable.tile_15_3, gl, context, false, false);
	    					break;
	    				default:
	    					backgroundTileTextureTemp=new Texture2D(R.drawable.tile_15_4, gl, context, false, false);
	    					break;
	    			}
    			}
    			backgroundExtraTextureTemp=new Texture2D(R.drawable.space_extra, gl, context, false, false);
    			break;
    		case 16:

    			switch(themeColor)
    			{
    				case 0:
    					backgroundTileTextureTemp=new Texture2D(R.drawable.tile_16_0, gl, context, false, true);
    					break;
    				case 1:
    					backgroundTileTextureTemp=new Texture2D(R.drawable.tile_16_1, gl, context, false, true);
    					break;
    				case 2:
    					backgroundTileTextureTemp=new Texture2D(R.drawable.tile_16_2, gl, context, false, true);
    					break;
    				case 3:
    					backgroundTileTextureTemp=new Texture2D(R.drawable.tile_16_3, gl, context, false, true);
    					break;
    				default:
    					backgroundTileTextureTemp=new Texture2D(R.drawable.tile_16_4, gl, context, false, true);
    					break;
    			}
				backgroundExtraTextureTemp=new Texture2D(R.drawable.particle_extra, gl, context, false, false);
    			break;
    		case 17:

    			switch(themeColor)
    			{
    				case 0:
    					backgroundTileTextureTemp=new Texture2D(R.drawable.tile_17_0, gl, context, false, true);
    					break;
    				case 1:
    					backgroundTileTextureTemp=new Texture2D(R.drawable.tile_17_1, gl, context, false, true);
    					break;
    				case 2:
    					backgroundTileTextureTemp=new Texture2D(R.drawable.tile_17_2, gl, context, false, true);
    					break;
    				case 3:
    					backgroundTileTextureTemp=new Texture2D(R.drawable.tile_17_3, gl, context, false, true);
    					break;
    				default:
    					backgroundTileTextureTemp=new Texture2D(R.drawable.tile_17_4, gl, context, false, true);
    					break;
    			}
    			// A null extra is never applied below, so for themes 17 to 19 any extra texture
    			// from an earlier theme stays loaded.
    			backgroundExtraTextureTemp=null;
    			break;
    		case 18:

    			switch(themeColor)
    			{
    				case 0:
    					backgroundTileTextureTemp=new Texture2D(R.drawable.tile_18_0, gl, context, false, true);
    					break;
    				case 1:
    					backgroundTileTextureTemp=new Texture2D(R.drawable.tile_18_1, gl, context, false, true);
    					break;
    				case 2:
    					backgroundTileTextureTemp=new Texture2D(R.drawable.tile_18_2, gl, context, false, true);
    					break;
    				case 3:
    					backgroundTileTextureTemp=new Texture2D(R.drawable.tile_18_3, gl, context, false, true);
    					break;
    				default:
    					backgroundTileTextureTemp=new Texture2D(R.drawable.tile_18_4, gl, context, false, true);
    					break;
    			}
    			backgroundExtraTextureTemp=null;
    			break;
    		case 19:

    			switch(themeColor)
    			{
    				case 0:
    					backgroundTileTextureTemp=new Texture2D(R.drawable.tile_19_0, gl, context, false, true);
    					break;
    				case 1:
    					backgroundTileTextureTemp=new Texture2D(R.drawable.tile_19_1, gl, context, false, true);
    					break;
    				case 2:
    					backgroundTileTextureTemp=new Texture2D(R.drawable.tile_19_2, gl, context, false, true);
    					break;
    				case 3:
    					backgroundTileTextureTemp=new Texture2D(R.drawable.tile_19_3, gl, context, false, true);
    					break;
    				default:
    					backgroundTileTextureTemp=new Texture2D(R.drawable.tile_19_4, gl, context, false, true);
    					break;
    			}
    			backgroundExtraTextureTemp=null;
    			break;

    		case 20:

    			switch(themeColor)
    			{
    				case 0:
    					backgroundTileTextureTemp=new Texture2D(R.drawable.tile_20_0, gl, context, false, false);
    					break;
    				case 1:
    					backgroundTileTextureTemp=new Texture2D(R.drawable.tile_20_1, gl, context, false, false);
    					break;
    				case 2:
    					backgroundTileTextureTemp=new Texture2D(R.drawable.tile_20_2, gl, context, false, false);
    					break;
    				case 3:
    					backgroundTileTextureTemp=new Texture2D(R.drawable.tile_20_3, gl, context, false, false);
    					break;
    				default:
    					backgroundTileTextureTemp=new Texture2D(R.drawable.tile_20_4, gl, context, false, false);
    					break;
    			}
    			backgroundExtraTextureTemp=null;
    			break;

    		// For a theme outside 0 to 20, no tile or extra is built, and only the theme texture
    		// switch below loads anything.
    		default:
    			break;
    		} //end of switch
    		
    		// The default label sits above case 0 and falls through to it, so every theme not
    		// listed here uses theme0. Themes 12 and 13 share theme3.
    		switch(theme)
    		{
    		default:
    		case 0:
	    		themeTextureTemp = new Texture2D(R.drawable.theme0, gl, context, false, true);
	    		break;
    		case 10:
    			themeTextureTemp = new Texture2D(R.drawable.theme1, gl, context, false, true);
	    		break;
    		case 9:
    			themeTextureTemp = new Texture2D(R.drawable.theme2, gl, context, false, true);
    			break;
    		case 12:
    		case 13:
    			themeTextureTemp = new Texture2D(R.drawable.theme3, gl, context, false, true);
    			break;
    		case 4:
    			themeTextureTemp = new Texture2D(R.drawable.theme4, gl, context, false, true);
    			break;
    		case 19:
    			themeTextureTemp = new Texture2D(R.drawable.theme5, gl, context, false, true);
    			break;
    		case 20:
    			themeTextureTemp = new Texture2D(R.drawable.theme6, gl, context, false, false);
    			break;
    		}
    		
	    	// A texture is applied only when one was built above, so a slot with no new texture
	    	// keeps its current one.
	    	if(backgroundTileTextureTemp!=null) //perform a load
	    	{
	    		if(backgroundTileTexture!=null) //if it was modified keep the new name and release the old resources
		    	{
		    		if(!forced)
		    		{
			    		backgroundTileTexture.unload(gl);
			    		backgroundTileTexture=backgroundTileTextureTemp;
		    		}else
		    		{
		    			backgroundTileTexture.name=backgroundTileTextureTemp.name;
			    		backgroundTileTextureTemp.name=-1; //make sure it doesn't self-destruct in the next step
		    		}
		    	}else
		    	{
		    		//not modified, assume that the passed texture is good (it should match)
		    		backgroundTileTexture=backgroundTileTextureTemp;
		    	}
	    	}
	    	
    		if(backgroundExtraTextureTemp!=null) //perform a load
	    	{
	    		if(backgroundExtraTexture!=null) //if it was modified keep the new name and release the old resources
		    	{
		    		if(!forced)
		    		{
			    		backgroundExtraTexture.unload(gl);
			    		backgroundExtraTexture=backgroundExtraTextureTemp;
		    		}else
		    		{
		    			backgroundExtraTexture.name=backgroundExtraTextureTemp.name;
			    		backgroundExtraTextureTemp.name=-1; //make sure it doesn't self-destruct in the next step
		    		}
		    	}else
		    	{
		    		//not modified, assume that the passed texture is good (it should match)
		    		backgroundExtraTexture=backgroundExtraTextureTemp;
		    	}
	    	}
    		    		
    		if(themeTextureTemp!=null) //perform a load
	    	{
	    		if(themeTexture!=null) //if it was modified keep the new name and release the old resources
		    	{
		    		if(!forced)
		    		{
			    		themeTexture.unload(gl);
			    		themeTexture=themeTextureTemp;
		    		}else
		    		{
			    		themeTexture.name=themeTextureTemp.name;
			    		themeTextureTemp.name=-1; //make sure it doesn't self-destruct in the next step
		    		}
		    	}else
		    	{
		    		//not modified, assume that the passed texture is good (it should match)
		    		themeTexture=themeTextureTemp;
		    	}
	    	}
    		
    		// Recorded so that a later call with the same pair and forced false returns false
    		// without loading anything.
    		loadedTheme=theme;
    		loadedThemeColor=themeColor;
    		return true;
    	}else
    	{	
    		return false; //theme was not loaded
    	}
    }
    
    /**
     * Loads the store sheet only while the field is null. loadTextures sets it to null, so it is
     * rebuilt on the next call after the textures are restored.
     */
    public void loadStoreTexture(GL10 gl)
	{
    	if(storeTexture==null) //load texture
    	{
    		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
    		int sWidth = display.getWidth();
    		
    		//TODO: Prolly don't do this all the time ?
    		if(sWidth>320) //small != 2x
    			storeTexture = new Texture2D(R.drawable.store_texture, gl, context, false, false); //optimized texture
    		else
    			storeTexture = new Texture2D(R.drawable.store_texture_small, gl, context, false, false); //optimized texture
    	}
	}
    
    /**
     * Fills the exchange slots that the game reads. The FRAME_COMMANDDATA slot is not written
     * here; shareScreenshot reads it.
     */
    public void initFrameSettings() //only used on the initFrame with apropriate values
    {
    	frameSettings[SOUND_COUNT+FRAME_RECORD] = record;
    	frameSettings[SOUND_COUNT+FRAME_COMMAND] = 0;
    	frameSettings[SOUND_COUNT+FRAME_COINBONUS] = coinsToAdd; 
    	frameSettings[SOUND_COUNT+FRAME_EARNEDCOINS] = earnedCoins;
    	// The volume is sent as thousandths. For example, 0.9 becomes 900, and update turns it
    	// back into 0.9 by multiplying by 0.001.
    	frameSettings[SOUND_COUNT+FRAME_VOLUME] = (int) (1000f*soundVolume);
    	frameSettings[SOUND_COUNT+FRAME_THEME] = loadedTheme;
    	frameSettings[SOUND_COUNT+FRAME_THEMECOLOR] = loadedThemeColor;
    	frameSettings[SOUND_COUNT+FRAME_LOADTHEME] = 0;
    	frameSettings[SOUND_COUNT+FRAME_VIDEOSAVAILABLE] = (videosAvailable ? 1 : 0);
    	
    }
    
    /**
     * Reads back what the game wrote into frameSettings. Order within a frame: advance the timer,
     * apply the volume, play sounds, set the screen-on flag, copy the score, run one command, and
     * settle the coin counts.
     */
    public void update(float interval) //update the buffer with apropriate values always on each frame game is ran
    {
    	timer+=interval;
    	
    	// If the slot holds a value outside 0 to 1000, setSoundVolume rejects the result,
    	// soundVolume stays as it was, and the check runs again the next frame.
    	if(soundVolume!=frameSettings[SOUND_COUNT+FRAME_VOLUME]*0.001f)
    		setSoundVolume(frameSettings[SOUND_COUNT+FRAME_VOLUME]*0.001f);
    	
    	// Any nonzero trigger slot requests its sound, subject to playSound's throttle. This
    	// method only reads these slots and never resets them.
    	for(int i=0;i<SOUND_COUNT;i++)
    		if(frameSettings[i]!=0)
    		{
    			playSound(i); 
    		}
    	 
    	// Reads slot 11 directly. Nonzero keeps the screen on, and the UI is changed only when the
    	// value differs from the last one applied.
    	boolean newIdleTimer=(frameSettings[FRAME_SETTINGS]!=0);  
    	if(newIdleTimer!=isIdleTimerDisabled)
		{  
			idleTimerDisabled(newIdleTimer);
		}	 
    	
    	record=frameSettings[SOUND_COUNT+FRAME_RECORD];
    	
    	if(frameSettings[SOUND_COUNT+FRAME_COMMAND]!=0)
    	{
	        // Codes 1 and 8 open external web pages. 5, 6 and 16 call methods on the host
	        // activity, which requires context to be an IceCreamJump. Any other code does nothing
	        // here.
	        switch(frameSettings[SOUND_COUNT+FRAME_COMMAND])
	        {
	        case 1:
		       	 context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/search?q=pub:Example+Studio")));
	        	break;
	        case 5:
	        	 // Math.random() returns a value in [0, 1), so requestAd is called on about half
	        	 // of the frames that carry code 5.
	        	 if(Math.random()>=0.5)
	        		 ((IceCreamJump)context).requestAd();
	        	break;
	        case 6:
        		 ((IceCreamJump)context).adColonyVideo();
	        	break;
	        case 8:
		       	 context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.facebook.com/examplestudio?v=feed")));
	        	break;
	        case 16:
        		 ((IceCreamJump)context).gameOverVideo();
	        	break;
	        }
    		
	        // Every other code is cleared once handled, so it runs once. Code 30 stays in the
	        // slot.
	        if(frameSettings[SOUND_COUNT+FRAME_COMMAND]!=30)
	        	frameSettings[SOUND_COUNT+FRAME_COMMAND]=0; //command was read,
    	}
	        
        // Subtracts whatever the game reports in the slot on this frame. For example, if
        // coinsToAdd 10 is sent and 10 is reported back, the pending bonus becomes 0.
        coinsToAdd-=frameSettings[SOUND_COUNT+FRAME_COINBONUS]; //was added by the game

    	// The game owns the coin total. This copy is what saveState persists.
    	earnedCoins=frameSettings[SOUND_COUNT+FRAME_EARNEDCOINS];
    	
    }
    
    public void shareScreenshot(Uri imageUri)
    {
    	Intent shareIntent;
        shareIntent = new Intent(Intent.ACTION_SEND);
        if(imageUri != null) {
            shareIntent.setType("image/*");
        }
        else {
            shareIntent.setType("text/plain");
        }
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        // The score comes from the FRAME_COMMANDDATA slot, so the game must write it there before
        // this is called.
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Check out my scoop! I got "+this.frameSettings[SOUND_COUNT+FRAME_COMMANDDATA]+" in Ice Cream Jump #icecreamjump https://play.google.com/store/apps/details?id=com.calreza.IceCreamJump.android.free");
        if(imageUri != null) {
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        }
        // Wrapping the intent in a chooser lets the user pick the target app each time.
        context.startActivity(Intent.createChooser(shareIntent, "How do you want to share?"));
    }
    
    /**
     * Playback state used by startMusic, stopMusic and setMusicOn. musicLoaded is set only after a
     * successful prepare in loadMusic.
     */
    boolean musicStarted; 
    boolean musicLoaded; 
    boolean musicShouldPlay; 
    boolean cantStartMusic;
    boolean soundLoaded;
    /**
     * These defaults match the constructor's fallback values and are replaced by the saved
     * settings when they exist.
     */
    boolean soundOn = true;
    boolean musicOn = true;
    float soundVolume = 0.9f, musicVolume = 0.6f;
    
    /**
     * Replaced each frame in update by the game's FRAME_RECORD slot, and saved under key "4".
     */
    public int record; //high score
    
}
