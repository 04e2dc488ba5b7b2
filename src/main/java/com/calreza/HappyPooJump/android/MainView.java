/*
 * Java side of a native game core from the ndksetup library. The constructor hands native code the
 * files path, loads basic data, and feeds it sprite-sheet XML and bitmap-font text from raw
 * resources before first-time setup. On each frame, update advances native state and reads back
 * frameSettings. Command 2 loads the store sprites and fonts once, and command 30 is handled in
 * render by capturing the framebuffer to a PNG and sharing it. render loads theme and store
 * textures through GameShared as needed, passes their names to native code and then draws. Touch,
 * accelerometer and Back input are forwarded to native functions.
 */
package com.calreza.HappyPooJump.android;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MotionEvent;

import com.calreza.HappyPooJump.android.free.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.opengles.GL10;

public class MainView implements IView {
	static {
		System.loadLibrary("ndksetup");
	}
	
	public MainView() {
		
		// Native product state starts as not purchased and not available, with all extra flags
		// false and counts 0.
		updateProduct(false, false);
		
		// The internal files directory must be set before basicLoadData and firstLoad run.
		setFilePath(ViewManager.getInstance().gameData.context.getFilesDir().getAbsolutePath());
		
		basicLoadData();
		configureInstance();
		updateDimensions();
				
		try {
			// The whole raw resource is read into a buffer sized by available() and passed as one
			// String; any exception is printed and construction goes on without this sheet.
			InputStream inputStream = ViewManager.getInstance().gameData.context.getResources().openRawResource(R.raw.objectives_texture_512);
			byte [] buffer=new byte[inputStream.available()];
			inputStream.read(buffer);
			inputStream.close();
			
	    	addSpritesXML(new String(buffer));
	    	// Lookup slot 0 holds the objectives sheet; the store sheet later uses slot 1.
	    	buildSpriteLookup(0);
		} catch (Exception e) {
			    e.printStackTrace();
		}
		
		try {
			InputStream inputStream = ViewManager.getInstance().gameData.context.getResources().openRawResource(R.raw.gamefont);
			byte [] buffer=new byte[inputStream.available()];
			inputStream.read(buffer);
			inputStream.close();
			
			// Font slot 2 is the game font; the store's plain and outline fonts use slots 0 and 1.
			bitmapFontFromString(new String(buffer), 2);

		} catch (Exception e) {
		    e.printStackTrace();
		}
		
		// Runs after the game font text has been given to native code, with the configuration held
		// in gameData.
		makeGameFont(ViewManager.getInstance().gameData.gameFontConfig);
		
		firstLoad();
		setupView();
	}
	
	/**
	 * Set once the store assets have been attempted, even if a load threw; render only looks at
	 * the store texture after that.
	 */
	private boolean storeLoaded = false;
	public void resetView() {
		
	}
	
	public void update(float delta) {
		frameUpdate(delta);
		// frameSettings is reset and then filled by the native side on every frame; the
		// command slot carries one-shot requests.
		ViewManager.getInstance().gameData.initFrameSettings();
				
		getFrameOptions(ViewManager.getInstance().gameData.frameSettings);
		
		// On the first command 2, store assets are loaded: the sprite sheet into lookup 1 and the
		// plain and outline fonts into 0 and 1. Native code is told the store is available every
		// time, and the slot is cleared so render does not act on it.
		if (ViewManager.getInstance().gameData.frameSettings[GameShared.SOUND_COUNT + GameShared.FRAME_COMMAND] == 2) {
			if (!storeLoaded) {
				try {
					InputStream inputStream = ViewManager.getInstance().gameData.context.getResources().openRawResource(R.raw.store_texture);
					byte [] buffer=new byte[inputStream.available()];
					inputStream.read(buffer);
					inputStream.close();
					
			    	addSpritesXML(new String(buffer));
			    	buildSpriteLookup(1);
				} catch (Exception e) {
					    e.printStackTrace();
				}
				
				try {
					InputStream inputStream = ViewManager.getInstance().gameData.context.getResources().openRawResource(R.raw.plainfont);
					byte [] buffer=new byte[inputStream.available()];
					inputStream.read(buffer);
					inputStream.close();
					bitmapFontFromString(new String(buffer), 0);
				} catch (Exception e) {
				    e.printStackTrace();
				}
				
				try {
					InputStream inputStream = ViewManager.getInstance().gameData.context.getResources().openRawResource(R.raw.outlinefont);
					byte [] buffer=new byte[inputStream.available()];
					inputStream.read(buffer);
					inputStream.close();
					bitmapFontFromString(new String(buffer), 1);
	
				} catch (Exception e) {
				    e.printStackTrace();
				}
				
				storeLoaded = true;
			}
			storeViewAvailable();
			ViewManager.getInstance().gameData.frameSettings[GameShared.SOUND_COUNT + GameShared.FRAME_COMMAND] = 0;
		}
		
		if (ViewManager.getInstance().gameData.frameSettings[GameShared.SOUND_COUNT + GameShared.FRAME_LOADTHEME] != 0) {
			// A non-zero load-theme slot forces the theme textures to reload on the next render,
			// which runs on the GL thread.
			themeLoaded = false;
		}
	}
		
	/**
	 * Starts false so the first render loads the theme textures on the GL thread.
	 */
	private boolean themeLoaded = false;
	public void render(GL10 gl) {
		// -1 tells native code that no store texture is bound.
		int storeTextureName = -1;
		if (storeLoaded) {
			if(ViewManager.getInstance().gameData.storeTexture != null) {
				storeTextureName = ViewManager.getInstance().gameData.storeTexture.name;
			} else if (needStoreTexture()) {
				ViewManager.getInstance().gameData.loadStoreTexture(gl);
				storeTextureName = ViewManager.getInstance().gameData.storeTexture.name;
			}
		}
		
		if (!themeLoaded) {
			// Theme and colour numbers come from native code, textures are loaded from them, and
			// resetTheme is called once the load is done.
			int themeColorNum = getThemeColor();
			int themeNum = getTheme();
			
			ViewManager.getInstance().gameData.loadThemeTextures(gl, themeNum, themeColorNum, false);
			
			resetTheme();
			
			themeLoaded = true;
		}
		
		setTextures(ViewManager.getInstance().gameData.mainTexture.name, ViewManager.getInstance().gameData.objectivesTexture.name, storeTextureName, ViewManager.getInstance().gameData.mainTexture.textureMatrixScale,
				ViewManager.getInstance().gameData.backgroundTileTextureName(), ViewManager.getInstance().gameData.backgroundExtraTextureName());
		
		// Screenshot command 30 is handled here rather than in update because glReadPixels needs
		// the GL thread; the slot is cleared afterwards, even if capture failed.
		if (ViewManager.getInstance().gameData.frameSettings[GameShared.SOUND_COUNT + GameShared.FRAME_COMMAND] == 30) {
			try {
				screenshotRender();
		       	  		
				
				// Sizes in pixels are game units divided by screenFactor; height is fixed at 200
				// per 320 of width, e.g. 640 px wide gives ratio 2 and a 400 px strip read from
				// the bottom of the framebuffer.
				float maxX = ViewManager.getInstance().gameData.screenMaxX / ViewManager.getInstance().gameData.screenFactor;
				float maxY = ViewManager.getInstance().gameData.screenMaxY / ViewManager.getInstance().gameData.screenFactor;
				
				float ratio = maxX / 320.0f;
				
				maxY = (200.0f * ratio);
				
				int pixelCount = (int)maxX * (int)maxY;
				ByteBuffer bb = ByteBuffer.allocateDirect(pixelCount * 4);
				bb.order(ByteOrder.nativeOrder());
				gl.glReadPixels(0, 0, (int)maxX, (int)maxY, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, bb);
						
				int bt[] = new int[pixelCount];
				bb.asIntBuffer().get(bt);
				
				// Swap red and blue channels
				for(int i= 0; i<bt.length;i++) {
					bt[i] = (bt[i] & 0xFF00FF00) | ((bt[i] & 0x000000FF) << 16) | ((bt[i]& 0x00FF0000) >> 16);
				}
				
				Bitmap bm = Bitmap.createBitmap((int)maxX, (int)maxY, Bitmap.Config.ARGB_8888);
				// An offset at the start of the last row and a negative stride write rows
				// bottom-up, turning GL's bottom-origin rows into the bitmap's top-origin order.
				bm.setPixels(bt, bt.length-(int)maxX, (int) -maxX, 0, 0, (int)maxX, (int)maxY);
		        		        
		        Uri uri = null;
		        
		        String fullPath = null;
		        try {
		        	File cachePath = ViewManager.getInstance().gameData.context.getExternalCacheDir();
		        	
		        	// getExternalCacheDir returns null when external storage is unavailable, so
		        	// the internal cache dir is used instead.
		        	if (cachePath == null) {
		        		cachePath = ViewManager.getInstance().gameData.context.getCacheDir();
		        	}
		        	
		        	// A fixed file name means each screenshot overwrites the previous one.
		        	fullPath = cachePath.getAbsolutePath() + "/" + "screenshot.png";
		        } catch (Exception e) {
		        	e.printStackTrace();
		        	
		        	try {
		        		fullPath = ViewManager.getInstance().gameData.context.getCacheDir().getAbsolutePath() + "/" + "screenshot.png";
		        	} catch (Exception fh) {
			        	fh.printStackTrace();
		        	}
		        	
		        }
		        
		        if (fullPath != null) {
		        	try {
		        		File f = new File(fullPath);
			        	
			        	FileOutputStream outputStream = new FileOutputStream(f);
					
			        	// The PNG format is lossless, so the quality value 80 is ignored.
			        	bm.compress(Bitmap.CompressFormat.PNG, 80, outputStream);
			        	
			        	outputStream.flush();
			        	outputStream.close();
			        	
			        	uri = Uri.fromFile(f);
		        	} catch (Exception fh) {
			        	// File failed... 
			        	fh.printStackTrace();
		        	}
		        }
		        
		        // uri stays null when no file could be written, and sharing is still requested
		        // with it.
		        ViewManager.getInstance().gameData.shareScreenshot(uri);
			} catch (Exception e) {
				e.printStackTrace();
			}
			ViewManager.getInstance().gameData.frameSettings[GameShared.SOUND_COUNT + GameShared.FRAME_COMMAND] = 0;
		}
		
		frameRender();
	}
	
	public void updateDimensions() {
		setViewSize(ViewManager.getInstance().gameData.screenMaxX, ViewManager.getInstance().gameData.screenMaxY, ViewManager.getInstance().gameData.screenFactor, 0, 0);
	}

	public void shake() {
		
	}
	
	public boolean goBack() {
		// Returns native code's answer on whether it handled Back.
		return backPressed();
	}
	
	public boolean getMenu() {
		return false;
	}
	
	public void returnFromBackground() {
		nativeReturnFromBackground();
	}
	
	public void updateProduct(boolean purchased, boolean available) {
		nativeUpdateProduct(purchased, available, false, false, false, false, false, 0, 0);
	}
	
	public void noLongerActive() {
		
	}
	
	/**
	 * Maps each buffered action to its native call and reports every event as handled.
	 */
	public boolean touchEvent(CachedTouchEvent touchEvent) {
		switch(touchEvent.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchedAt(touchEvent.location.x, touchEvent.location.y);
				break;
			case MotionEvent.ACTION_UP:
				touchEndedAt(touchEvent.location.x, touchEvent.location.y);
				break;
			case MotionEvent.ACTION_MOVE:
				touchMovedTo(touchEvent.location.x, touchEvent.location.y);
			    break;
			case MotionEvent.ACTION_CANCEL:
				touchAborted();
				break;
		}
		return true;
	}
	
	public void accelerometer(Vec3 accel) {
		accelerometer(accel.x, accel.y, accel.z);
	}
	
	public void saveState() {
		saveData();
	}
	
	// C FUNCTION CALLS
	public native int getTheme();
	public native int getThemeColor();
		
	private native void firstLoad();
	private native void saveData();
	private native void resetTheme();
	private native void makeGameFont(float[] config);
	private native void	configureInstance();
	
	private native void addSpritesXML(String xml);
	private native void bitmapFontFromString(String fontString, int index);
	private native void buildSpriteLookup(int index); // Following addSpritesXML.
	
	private native void frameRender();
	
	private native void getFrameOptions(int[] options);
	private native void frameUpdate(float delta);
	private native void setViewSize(float w, float h, float s, float x, float y);
	private native void basicLoadData();
	
	private native void setFilePath(String filePath);
	private native void setupView();
	private native void storeViewAvailable();
	private native void setTextures(int main, int objectivesTexture, int store, float globalMult, int backgroundTileTexture, int backgroundExtraTexture);
	
	private native boolean needStoreTexture();
	private native void screenshotRender();
	
	private native void enableSharing();
	
	private native void accelerometer(float x, float y, float z);
	private native boolean backPressed();
	
	private native void touchedAt(float x, float y);
	private native void touchMovedTo(float x, float y);
	private native void touchEndedAt(float x, float y);
	private native void touchAborted();
	
	private native void nativeReturnFromBackground();
	public native void startIAPProcess(int index);
	public native void endIAPProcess(int index);
	
	private native void nativeUpdateProduct(boolean purchased, boolean available, boolean adColonyZone, boolean adColonyVideoStarted, boolean leftApp, boolean adShowing, boolean shouldShowAd, int cash, int score);
	public native void setIAPPriceString(int index, String priceString);
}
