package com.calreza.HappyPooJump.android;

import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

/**
 * The game's controller: one instance, reached by the activity, the renderer and the views. It
 * owns the shared data, the input buffer and the main view.
 */
public class ViewManager {
	/**
	 * Created on the first getInstance call and never reset, so one instance lasts the process.
	 */
	private static ViewManager instance = null;
	
	public GameShared gameData = null;
	public InputSystem input = null;
	MainView mainView = null;
	
	public static ViewManager getInstance() {
		if (instance == null) {
			instance = new ViewManager();
		}
		return instance;
	}
	
	/**
	 * gameData must be set first: MainView's constructor reads it.
	 */
	public void init() {
		input = new InputSystem();
		// OrientationChecker is given gameData, so gameData must be set before init.
		input.orientation = new OrientationChecker().getOrientation(gameData);
		mainView = new MainView();
	}
	
	public void update(float delta) {
		// Input is handed to the main view before it and the shared data advance, so this frame
		// sees it.
		input.processEvents(mainView);
		mainView.update(delta);
		gameData.update(delta);
	}
	
	public void render(GL10 gl) {
		mainView.render(gl);
	}
	
	/**
	 * The game is 320 units wide; screenFactor turns pixels into game units.
	 */
	public void updateDimensions(int width, int height) {
		// Worked example: width 640 gives factor 0.5, so a height of 960 pixels becomes 480 units.
		gameData.screenFactor = 320.0f / width;
		gameData.screenMaxX = 320;
		gameData.screenMaxY = height * gameData.screenFactor;
		// The main view resizes only after the shared data hold the new size.
		mainView.updateDimensions();
	}
	
	public boolean touchEvent(MotionEvent event) {
		return input.touchEvent(event);
	}
	
	public boolean goBack() {
		return mainView.goBack();
	}
	
	public boolean getMenu() {
		return mainView.getMenu();
	}
	
	public void saveState() {
		gameData.saveState();
		mainView.saveState();
	}
	
	public void returnFromBackground() {
		mainView.returnFromBackground();
	}
	
	public void pause() {
		gameData.pause();
	}
	
	public void resume() {
		gameData.resume();
	}
	
	public MainView getMainView() {
		return mainView;
	}
}
