/*
 * Keeps the game's shared state on Android: volumes, on/off flags and the record are read from
 * SharedPreferences in the constructor and written back by saveState. Eleven effects are loaded
 * into a SoundPool, and a looping MediaPlayer is used for music. GL textures are chosen by display
 * width and by theme. The int array frameSettings passes values between this class and the game
 * each frame: initFrameSettings fills the frame slots from state, and update reads them back to
 * play flagged sounds, toggle keep-screen-on, copy the record and run commands. playSound's repeat
 * throttling depends on the timer that update advances, and textures need the GL context passed to
 * loadTextures.
 */
package com.calreza.HappyPooJump.android;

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

import com.calreza.HappyPooJump.android.free.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.microedition.khronos.opengles.GL10;

public class GameShared {

	/**
	 * Frame slot offsets are added to SOUND_COUNT to index frameSettings, so FRAME_RECORD lands at
	 * 12 and FRAME_VIDEOSAVAILABLE at 21.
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
	
	/**
	 * Sound ids index soundRefs, stopRefs, soundTimers and minRepeatTimes, and also the first
	 * SOUND_COUNT flag slots of frameSettings; SOUND_COUNT sizes all of those per-sound arrays.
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
	
	public int[] frameSettings;
	
	public Texture2D mainTexture;
	public Texture2D objectivesTexture;
	public Texture2D storeTexture;
	public Texture2D backgroundExtraTexture;
	public Texture2D backgroundTileTexture;

	public float[] gameFontConfig;

	public Context context;

	public float screenFactor;
	public float screenMaxX;
	public float screenMaxY;
	
	public int record;
	
	/**
	 * Created in the constructor with room for 30 simultaneous streams on the music stream;
	 * loadSounds stores its sample ids in soundRefs.
	 */
	SoundPool soundPool;
	public int[] soundRefs;
	
	MediaPlayer audioPlayer;
	
	boolean musicStarted;
	boolean musicLoaded;
	boolean musicShouldPlay;
	boolean soundLoaded;
		
	/**
	 * Running total of the seconds passed to update; playSound compares it with soundTimers to
	 * throttle repeats.
	 */
	double timer;
	

	/**
	 * Stream id per sound as returned by soundPool.play; 0 means no stream is held, which is the
	 * guard loopSound and stopSound test.
	 */
	public int[] stopRefs;
	double [] soundTimers;
	/**
	 * Minimum seconds between two plays of the same sound; the constructor sets each to 0, so by
	 * default every request passes the throttle.
	 */
	double [] minRepeatTimes;
	/**
	 * Multiplier applied to the music volume only when loadMusic creates the player; set to 1 in
	 * the constructor.
	 */
	float volumeLevel;
	
	boolean isIdleTimerDisabled;
	/**
	 * Seconds left before keep-screen-on is cleared; idleTimerDisabled(false) sets it to 5 and
	 * update counts it down.
	 */
	float idleTimerTimer;
	
	/**
	 * Pending coin bonus; initFrameSettings publishes it and update subtracts whatever the bonus
	 * slot holds.
	 */
	int coinsToAdd;
	
	boolean videosAvailable;
	
	public GL10 openGL;
	
	/**
	 * Theme and color whose textures are loaded; -1 until loadThemeTextures records its first
	 * pair.
	 */
	int loadedTheme;
	int loadedThemeColor;
	
	boolean soundOn;
	boolean musicOn;
	
	float soundVolume;
	float musicVolume;
	
	boolean scoreSoundStarted;
	boolean cantStartMusic;
	
	public void render(GL10 gl) {
		
	}
	
	/**
	 * Sets defaults, then overrides volumes, on flags and record from preferences stored under
	 * keys "0" to "4", the same keys saveState writes. Samples are loaded here only when sound is
	 * on; otherwise setSoundOn loads them later.
	 */
	public GameShared(Context newContext) {
		
		// Holds 22 slots: indices 0 to 10 are per-sound play flags read by update, and frame
		// values start at SOUND_COUNT, up to FRAME_VIDEOSAVAILABLE at index 21. update reads
		// the settings flag at index FRAME_SETTINGS (11).
		frameSettings = new int[22];
		mainTexture = null;
		objectivesTexture = null;
		storeTexture = null;
		backgroundExtraTexture = null;
		backgroundTileTexture = null;
		
		screenFactor = 1;
		screenMaxX = 480;
		screenMaxY = 320;
		
		soundPool = new SoundPool(30, AudioManager.STREAM_MUSIC, 0);
		soundRefs = new int[SOUND_COUNT];
		stopRefs = new int[SOUND_COUNT];
		soundTimers = new double[SOUND_COUNT];
		minRepeatTimes = new double[SOUND_COUNT];
		
		volumeLevel = 1;
		
		isIdleTimerDisabled = false;
		idleTimerTimer = 0;
		
		coinsToAdd = 0;
		
		videosAvailable = false;
		
		loadedTheme = -1;
		loadedThemeColor = -1;
		
		soundVolume = 0.9f;
		musicVolume = 0.6f;
		
		context = newContext;
		
		SharedPreferences settings = context.getSharedPreferences("com.calreza.HappyPooJump.settings", Context.MODE_PRIVATE);
        
		soundVolume = settings.getFloat(String.format("%d", 0), soundVolume);
		musicVolume = settings.getFloat(String.format("%d", 1), musicVolume);
		soundOn = settings.getBoolean(String.format("%d", 2), true);
		musicOn = settings.getBoolean(String.format("%d", 3), true);
		
		record = settings.getInt(String.format("%d", 4), 0);
		
		musicStarted = false;
		musicLoaded = false;
		musicShouldPlay = false;
		
		cantStartMusic = false;
				
		if (soundOn) loadSounds(context);
		
		for (int q=0; q<SOUND_COUNT; q++) {
			soundTimers[q] = 0;
			minRepeatTimes[q] = 0;
		}
		
		gameFontConfig = loadFontConfig("gamefontconfig.txt");
	}
	
	/**
	 * Reads the whole asset into one string with lines joined by spaces, splits on single spaces
	 * and parses up to 72 floats; extra values are ignored and unfilled slots stay 0. A token
	 * Float cannot parse throws, and the catch returns the array filled so far; if the asset
	 * cannot be opened, null is returned.
	 */
	private float[] loadFontConfig(String fontConfigFile) { 	
		float [] temp = null;
		
		try {
			InputStreamReader inputStream = new InputStreamReader( context.getAssets().open( fontConfigFile ) );
			StringBuffer buf = new StringBuffer();
			BufferedReader br = new BufferedReader( inputStream );
			String thisLine = br.readLine();
			while ( thisLine != null ) {
				buf.append(thisLine+ " ");
				thisLine = br.readLine();
			}
			String tempString = buf.toString();
			br.close();
			inputStream.close();
			
			TextUtils.StringSplitter splitter = new TextUtils.SimpleStringSplitter(' ');
			splitter.setString(tempString);
			
			// parse each space separated value into the array (at most 72)
			int temp_n = 0;
			temp = new float[72];
			for(String value : splitter) {
				if (temp_n < 72) {
					temp[temp_n] = new Float(value);
					temp_n++;
				}
			}
			
			return temp;

		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return temp;
	}
	
	/**
	 * Values outside 0..1 are ignored; a new value only affects later play calls, not streams
	 * already playing.
	 */
	void setSoundVolume(float newValue) {
		if (newValue <= 1 && newValue >= 0) {
			soundVolume = newValue;
		}
	}

	/**
	 * No range check here, and the player gets musicVolume without the volumeLevel factor that
	 * loadMusic applies.
	 */
	void setMusicVolume(float newValue) {
		musicVolume = newValue;
		if (musicLoaded) {
			audioPlayer.setVolume(musicVolume, musicVolume);
		}
	}
	
	boolean musicOn() {
		return musicOn;
	}

	boolean soundOn() {
		return soundOn;
	}
	
	/**
	 * Loads the samples the first time sound is switched on, if the constructor skipped them
	 * because sound was off.
	 */
	void setSoundOn(boolean val) {
		if (val == true) {
			if (soundOn == false) {
				if (!soundLoaded) {
					loadSounds(context);
				}
			}
		}
		
		soundOn = val;
	}
	
	/**
	 * Creates the player on first use; musicShouldPlay is set even when music is off, so a later
	 * setMusicOn(true) can start playback.
	 */
	void startMusic() {
		if (musicOn()) {
			if (!musicLoaded) {
				loadMusic();
			}
			if (audioPlayer != null) {
				audioPlayer.start();
				musicStarted = true;
			}
		}
		musicShouldPlay = true;
	}
	
	/**
	 * Pauses rather than stops so playback can continue later; musicShouldPlay is cleared whether
	 * or not anything was playing.
	 */
	void stopMusic() {
		if (musicStarted) {
			if (musicOn()) {
				audioPlayer.pause();
				musicStarted = false;
			}
		}
		musicShouldPlay = false;
	}
	
	/**
	 * Acts only on a real change. When turning off, stopMusic would clear musicShouldPlay, so the
	 * value is saved and restored; that remembered intent restarts music when it is turned back
	 * on.
	 */
	void setMusicOn(boolean val) {
		if (musicOn() != val) {
			if (musicOn == true) {
				if (val == false) {
					if (musicLoaded) {
						// turn it off if we are turning music off
						boolean rememberShouldPlay = this.musicShouldPlay;
						stopMusic();
						musicShouldPlay = rememberShouldPlay;
					}
				}
			}
			
			musicOn = val;
			
			// After turning off, this calls startMusic, whose musicOn check skips playback while
			// keeping musicShouldPlay true.
			if (musicShouldPlay) {
				startMusic();
			}
		}
	}
	
	/**
	 * Creates a looping player at volumeLevel * musicVolume per channel, e.g. 1 * 0.6 = 0.6 with
	 * the defaults.
	 */
	void loadMusic() {
		// release any previous player before creating a new one
		if (audioPlayer != null) {
			audioPlayer.stop();
			audioPlayer.release();
			audioPlayer = null;
			
			musicLoaded = false;
			musicStarted = false;
		}
		
		audioPlayer = new MediaPlayer();
		
		if (audioPlayer != null) {
			audioPlayer.setLooping(true);
			audioPlayer.setVolume(volumeLevel * musicVolume, volumeLevel * musicVolume);
			
			musicLoaded = true;
		}
	}
	
	/**
	 * Each asset descriptor is passed to SoundPool with priority 1, and the returned sample id is
	 * stored under its sound constant. An IOException stops at the failing file, leaving later
	 * slots 0 and soundLoaded false, so setSoundOn can try again.
	 */
	private void loadSounds(Context context) {
		AssetFileDescriptor afd;
		try {
			afd = context.getAssets().openFd("audio/basicmatch.ogg");
			soundRefs[SOUND_BASIC] = soundPool.load(afd, 1);
			
			afd = context.getAssets().openFd("audio/squeak1.ogg");
			soundRefs[SOUND_SQUEAK1] = soundPool.load(afd, 1);
			
			afd = context.getAssets().openFd("audio/squeak3.ogg");
			soundRefs[SOUND_SQUEAK2] = soundPool.load(afd, 1);
			
			afd = context.getAssets().openFd("audio/cheer.ogg");
			soundRefs[SOUND_CHEER] = soundPool.load(afd, 1);
			
			afd = context.getAssets().openFd("audio/shiny.ogg");
			soundRefs[SOUND_SHINY] = soundPool.load(afd, 1);
			
			afd = context.getAssets().openFd("audio/back1.ogg");
			soundRefs[SOUND_BACK1] = soundPool.load(afd, 1);
			
			afd = context.getAssets().openFd("audio/back2.ogg");
			soundRefs[SOUND_BACK2] = soundPool.load(afd, 1);
			
			afd = context.getAssets().openFd("audio/back3.ogg");
			soundRefs[SOUND_BACK3] = soundPool.load(afd, 1);
			
			afd = context.getAssets().openFd("audio/up1.ogg");
			soundRefs[SOUND_UP1] = soundPool.load(afd, 1);
			
			afd = context.getAssets().openFd("audio/up2.ogg");
			soundRefs[SOUND_UP2] = soundPool.load(afd, 1);
			
			afd = context.getAssets().openFd("audio/up3.ogg");
			soundRefs[SOUND_UP3] = soundPool.load(afd, 1);
			
			soundLoaded = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Turning the idle timer off adds FLAG_KEEP_SCREEN_ON through runOnUiThread, which needs
	 * context to be an Activity. Turning it back on does not clear the flag at once; it starts a 5
	 * second countdown that update finishes.
	 */
	public void idleTimerDisabled(boolean val) {
		if (val) {
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					Log.d("DT", "IdleTimerOff");
				}
			});
		}
		else {
			idleTimerTimer = 5;
		}
		isIdleTimerDisabled = val;
	}

	/**
	 * Writes the same five keys the constructor reads; commit writes them synchronously.
	 */
	public void saveState() {
		//Save shared preferences
    	SharedPreferences settings = context.getSharedPreferences("com.calreza.HappyPooJump.settings", Context.MODE_PRIVATE);
    	SharedPreferences.Editor mPrefsEditor = settings.edit();
    	
    	mPrefsEditor.putFloat(String.format("%d", 0), this.soundVolume);
    	mPrefsEditor.putFloat(String.format("%d", 1), this.musicVolume);
    	
    	mPrefsEditor.putBoolean(String.format("%d", 2), this.soundOn);
    	mPrefsEditor.putBoolean(String.format("%d", 3), this.musicOn);
    	
    	mPrefsEditor.putInt(String.format("%d", 4), this.record);

    	mPrefsEditor.commit();
	}

	public void pause() {
		if (audioPlayer != null) {
			audioPlayer.pause();
		}
	}

	/**
	 * Restarts only if music had been started, so music stopped through stopMusic stays silent.
	 */
	public void resume() {
		if (audioPlayer != null && musicStarted) {
			audioPlayer.start();
		}	
	}

	
	/**
	 * Starts an endless loop (-1) only if this sound holds no stream yet, so repeated calls do not
	 * stack streams; stopSound resets the id so the sound can loop again.
	 */
	public void loopSound(int sound) {
		if (this.stopRefs[sound] == 0) {
			try {
				if (soundOn()) {
					stopRefs[sound] = soundPool.play(soundRefs[sound], soundVolume, soundVolume, 1, -1, 1f);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void stopSound(int sound) {
		if (this.stopRefs[sound] != 0) {
			try {
				soundPool.stop(stopRefs[sound]);
	            stopRefs[sound] = 0;
	        } catch (Exception e) {
	        	e.printStackTrace();
	        }    	
		}
    }
	
	/**
	 * Plays once when enough time has passed: with minRepeatTimes 0, timer 3.2 and a last play at
	 * 3.2 give 0 >= 0, so it plays. The new stream id overwrites stopRefs, so stopSound targets
	 * the latest play.
	 */
	public void playSound(int sound) {
		if (soundOn()) {
			if (timer - this.soundTimers[sound] >= this.minRepeatTimes[sound]) {
				stopRefs[sound] = soundPool.play(soundRefs[sound], soundVolume, soundVolume, 1, 0, 1f);
				soundTimers[sound] = timer;
			}
		}
	}
	
	/**
	 * A null uri is ignored; otherwise the system chooser opens to send the PNG.
	 */
	public void shareScreenshot(Uri uri) {
		if (uri != null) {
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("image/png");
			share.putExtra(Intent.EXTRA_STREAM, uri);
			context.startActivity(Intent.createChooser(share, null));
		}
	}
	
	/**
	 * Returns -1 when no texture is loaded.
	 */
	public int backgroundExtraTextureName() {
		return this.backgroundExtraTexture != null ? backgroundExtraTexture.name : -1;
	}

	public int backgroundTileTextureName() {
		return this.backgroundTileTexture != null ? backgroundTileTexture.name : -1;
	}
	
	/**
	 * Picks texture variants by display width: above 480 the full set, 321 to 480 a reduced main
	 * texture with textureMatrixScale 3/4, and 320 or less the small set. When textures already
	 * exist, the new GL names are moved into the existing objects and the temporaries get -1, so
	 * objects already referenced keep working with the new names.
	 */
	public void loadTextures(GL10 gl) {
		this.openGL = gl;
		
		Texture2D temp_mainTexture, temp_objectivesTexture;
		
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		
		if (display.getWidth() > 320) {
			if (display.getWidth() > 480) {
				temp_mainTexture = new Texture2D(R.drawable.main_texture2x, gl, context, false, false);
				temp_objectivesTexture = new Texture2D(R.drawable.objectives_texture_512, gl, context, false, false);
			}
			else {
				// scale the texture down for this screen width
				temp_mainTexture = new Texture2D(R.drawable.main_texture2x_480, gl, context, false, false);
				temp_mainTexture.textureMatrixScale = 3f/4f;
				temp_objectivesTexture = new Texture2D(R.drawable.objectives_texture_512, gl, context, false, false);			
			}
		}
		else {
			//small
			temp_mainTexture = new Texture2D(R.drawable.main_texture2x_small, gl, context, false, false);
			temp_objectivesTexture = new Texture2D(R.drawable.objectives_texture_512_small, gl, context, false, false);
		}
		
		if (ViewManager.getInstance().getMainView() != null) {
			int currentThemeColor = ViewManager.getInstance().getMainView().getThemeColor();
			int currentTheme = ViewManager.getInstance().getMainView().getTheme();
			
			// forceLoad makes existing background objects receive fresh names as well.
			this.loadThemeTextures(gl, currentTheme, currentThemeColor, true);
		}
		
		boolean coming_from_background = false;
		
		if (mainTexture != null) {
			mainTexture.name = temp_mainTexture.name;
			temp_mainTexture.name = -1;
			coming_from_background = true;
		}
		else {
			mainTexture = temp_mainTexture;
		}

		if (objectivesTexture != null) {
			objectivesTexture.name = temp_objectivesTexture.name;
			temp_objectivesTexture.name = -1;
		}
		else {
			objectivesTexture = temp_objectivesTexture;
		}
		
		// loaded on demand by loadStoreTexture
		storeTexture = null;
		
		// Only when mainTexture already existed is the view manager told about the return from
		// background.
		if (coming_from_background) {
			ViewManager.getInstance().returnFromBackground();
		}
	}
	
	/**
	 * Loads when the theme or color changed, or when forceLoad is set, and returns whether it did.
	 * Theme 0 has no tile, so the previous tile texture stays. Themes outside 0..6 load nothing
	 * but still update loadedTheme, and the color is only recorded, never used to pick files.
	 */
	public boolean loadThemeTextures(GL10 gl, int theTheme, int theThemeColor, boolean forceLoad) {
		boolean loaded_new_textures = false;
		
		if (!(theTheme == loadedTheme && theThemeColor == loadedThemeColor) || forceLoad) {
			loaded_new_textures = true;
			
			Texture2D temp_backgroundTileTexture = null;
			Texture2D temp_backgroundExtraTexture = null;
			
			switch(theTheme) {

				case 0:
					temp_backgroundExtraTexture = new Texture2D(R.drawable.theme0, gl, context, false, true);
				break;

				case 1:
					temp_backgroundExtraTexture = new Texture2D(R.drawable.theme1, gl, context, false, true);
					temp_backgroundTileTexture = new Texture2D(R.drawable.tile_1, gl, context, false, true);
				break;
					
				case 2:
					temp_backgroundExtraTexture = new Texture2D(R.drawable.theme2, gl, context, false, true);
					temp_backgroundTileTexture = new Texture2D(R.drawable.tile_2, gl, context, false, true);
				break;
					
				case 3:
					temp_backgroundExtraTexture = new Texture2D(R.drawable.theme3, gl, context, false, true);
					temp_backgroundTileTexture = new Texture2D(R.drawable.tile_3, gl, context, false, true);
				break;
				
				case 4:
					temp_backgroundExtraTexture = new Texture2D(R.drawable.theme4, gl, context, false, true);
					temp_backgroundTileTexture = new Texture2D(R.drawable.tile_4, gl, context, false, true);
				break;
				
				case 5:
					temp_backgroundExtraTexture = new Texture2D(R.drawable.theme5, gl, context, false, true);
					temp_backgroundTileTexture = new Texture2D(R.drawable.tile_5, gl, context, false, true);
				break;

				case 6:
					temp_backgroundExtraTexture = new Texture2D(R.drawable.theme6, gl, context, false, false);
					temp_backgroundTileTexture = new Texture2D(R.drawable.tile_6, gl, context, false, false);
				break;

			}
			
			// With forceLoad the existing object takes the new GL name; otherwise the old texture
			// is unloaded and replaced by the new one.
			if (temp_backgroundTileTexture != null) {
				if (backgroundTileTexture != null) {
					if (forceLoad) {
						backgroundTileTexture.name = temp_backgroundTileTexture.name;
						temp_backgroundTileTexture.name = -1;
					}
					else {
						backgroundTileTexture.unload(gl);
						backgroundTileTexture = temp_backgroundTileTexture;					
					}
				}
				else {
					backgroundTileTexture = temp_backgroundTileTexture;					
				}
			}

			if (temp_backgroundExtraTexture != null) {
				if (backgroundExtraTexture != null) {
					if (forceLoad) {
						backgroundExtraTexture.name = temp_backgroundExtraTexture.name;
						temp_backgroundExtraTexture.name = -1;
					}
					else {
						backgroundExtraTexture.unload(gl);
						backgroundExtraTexture = temp_backgroundExtraTexture;					
					}
				}
				else {
					backgroundExtraTexture = temp_backgroundExtraTexture;					
				}
			}

			loadedTheme = theTheme;
			loadedThemeColor = theThemeColor;
		}
		
		return loaded_new_textures;
	}
	
	/**
	 * Loads only once; loadTextures resets storeTexture to null so the next call here loads it
	 * again.
	 */
	public void loadStoreTexture(GL10 gl) {
		if (storeTexture == null) {
		
			Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			if (display.getWidth() > 320) {
				storeTexture = new Texture2D(R.drawable.store_texture, gl, context, false, false);
			}
			else {
				storeTexture = new Texture2D(R.drawable.store_texture_small, gl, context, false, false);				
			}
		}
	}
	
	/**
	 * Volume is sent as an integer in thousandths, e.g. 0.5 becomes 500; the command and
	 * load-theme slots are cleared, and videosAvailable becomes 1 or 0. The sound flag slots are
	 * left as they are.
	 */
	public void initFrameSettings() {
		// frame slots follow the per-sound slots
		frameSettings[SOUND_COUNT + FRAME_RECORD] = record;
		frameSettings[SOUND_COUNT + FRAME_COMMAND] = 0;
		frameSettings[SOUND_COUNT + FRAME_COINBONUS] = coinsToAdd;
		frameSettings[SOUND_COUNT + FRAME_EARNEDCOINS] = 0;
		frameSettings[SOUND_COUNT + FRAME_VOLUME] = (int) (soundVolume*1000f);
		frameSettings[SOUND_COUNT + FRAME_THEME] = loadedTheme;
		frameSettings[SOUND_COUNT + FRAME_THEMECOLOR] = loadedThemeColor;
		frameSettings[SOUND_COUNT + FRAME_LOADTHEME] = 0;
		
		if (videosAvailable) {
			frameSettings[SOUND_COUNT + FRAME_VIDEOSAVAILABLE] = 1;
		}
		else {
			frameSettings[SOUND_COUNT + FRAME_VIDEOSAVAILABLE] = 0;
		}
	}
	
	/**
	 * Sound flag slots are not cleared here, so a flag that stays non-zero requests its sound on
	 * every update, subject only to the repeat throttle.
	 */
	public void update(float seconds) {
		timer += seconds;
		
		for (int q=0; q<SOUND_COUNT; q++) {
			if (frameSettings[q] != 0) {
				playSound(q);
			}
		}
		
		boolean newIdleTimerDisabled = (frameSettings[FRAME_SETTINGS] != 0);
		if (newIdleTimerDisabled != isIdleTimerDisabled) {
			idleTimerDisabled(newIdleTimerDisabled);
		}
		
		if (!isIdleTimerDisabled) {
			if (idleTimerTimer > 0) {
				idleTimerTimer -= seconds;
				// Once the 5 second delay ends, the flag is cleared so the screen can sleep again;
				// with 1/60 s frames that takes about 300 updates.
				if (idleTimerTimer <= 0) {
					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
							Log.d("DT", "IdleTimerOn");
						}
					});
				}
			}
		}
		
		// The game side owns the record while it runs; saveState persists whatever value was
		// copied here.
		record = frameSettings[SOUND_COUNT + FRAME_RECORD];
		
		// Codes 1 and 8 open web pages, 5 requests an ad when adDue() is true or otherwise with
		// about even chance, and 6 asks the activity for a video; cases 5 and 6 require context to
		// be a HappyPooJump. Other codes do nothing here.
		if (frameSettings[SOUND_COUNT + FRAME_COMMAND] != 0) {
			switch (frameSettings[SOUND_COUNT + FRAME_COMMAND])
			{
			// publisher page on the market
				case 1:
				{
					Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse("http://market.android.com/search?q=pub:Sample+Studio") );
					context.startActivity( browse );
				}
				break;
				
				case 5:
				{
					if (((HappyPooJump)context).adDue() || (Math.random()>=0.5)) {
						((HappyPooJump)context).requestAd();
					}
				}
				break;
				
				case 6:
				{
					((HappyPooJump)context).adColonyVideo();
				}
				break;
				
				case 8:
				{
					Intent facebook = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.facebook.com/samplestudio?v=feed"));
					context.startActivity(facebook);
				}
				break;
			}
			
			// Code 30 stays in the slot and is seen again on later frames; every other code is
			// consumed after one frame.
			if (frameSettings[SOUND_COUNT + FRAME_COMMAND] != 30) {
				frameSettings[SOUND_COUNT + FRAME_COMMAND] = 0;
			}
		}
		
		// The bonus slot is not reset here, so the same amount is subtracted on each update until
		// the slot changes; e.g. 50 pending minus 50 reported leaves 0.
		coinsToAdd -= frameSettings[SOUND_COUNT + FRAME_COINBONUS];
	}
}
