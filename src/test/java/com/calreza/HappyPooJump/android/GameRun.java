package com.calreza.HappyPooJump.android;

import static android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

import java.time.Duration;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The game as the device starts it (stubs/Device.java): HappyPooJump built by Robolectric, its
 * GL surface created and a first frame drawn.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameRun {
	final Device device = new Device();
	HappyPooJump activity;
	GameShared game;
	String startLog;

	@Before
	public void startGame() {
		// Empties the log, so startLog holds only what the start and the first frame sent.
		NativeStandIn.takeLog();
		device.start();
		activity = device.activity;
		game = ViewManager.getInstance().gameData;
		startLog = frame();
	}

	/** Draws a frame and answers what reached the native side since the last answer. */
	String frame() {
		device.glStandIn.frame();
		return NativeStandIn.takeLog();
	}

	/** A device command, as ./play reads it. */
	void send(String command) {
		// Splits on single spaces, so a doubled space gives an empty word, unlike ./play, which
		// trims and splits on any whitespace.
		device.command(command.split(" "));
	}

	/** A device command, then a frame. */
	String run(String command) {
		send(command);
		return frame();
	}

	boolean screenKeptOn() {
		return (activity.getWindow().getAttributes().flags & FLAG_KEEP_SCREEN_ON) != 0;
	}

	/** Lets more than the 500 ms in which keys after a touch are swallowed go by. */
	void wait500() {
		// 600 ms leaves a margin past the 500 ms window.
		ShadowSystemClock.advanceBy(Duration.ofMillis(600));
	}
}
