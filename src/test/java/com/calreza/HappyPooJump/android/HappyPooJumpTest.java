/*
 * Tests each feature end to end: a test sends device commands or native requests, draws a frame,
 * and compares the native log with Java-side state. That state includes window flags, started
 * activities, dialogs, sensor listeners and GameShared fields. Each frame() drains the log, so an
 * assertion sees only what the last step brought about.
 */
package com.calreza.HappyPooJump.android;

import static android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN;
import static android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.KeyEvent;

import java.io.File;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The game's features, each tested through the game as the device starts it. */
public class HappyPooJumpTest extends GameRun {

	@Test
	public void startSetsUpTheGameAndTheNativeSide() {
		assertTrue((activity.getWindow().getAttributes().flags & FLAG_FULLSCREEN) != 0);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		assertTrue(game.soundLoaded);
		assertEquals(0, ViewManager.getInstance().input.orientation);
		// The view is first sized 480 by 320; the real size comes with the first frame.
		assertTrue(startLog.startsWith("updateProduct purchased=0 available=0\nsetFilePath "
				+ activity.getFilesDir().getAbsolutePath() + "\nbasicLoadData\nconfigureInstance\n"
				+ "setViewSize 480 320 1\naddSpritesXML 4 sprites\nbuildSpriteLookup 0\n"
				+ "bitmapFontFromString 2 10 chars\nmakeGameFont 72 values, 53 set\nfirstLoad\nsetupView\n"));
	}

	@Test
	public void renderLoopSizesTheViewAndBindsTheTextures() {
		// The factor of 1 means the display is 320 pixels wide, so its 470 pixels stay 470 units.
		assertTrue(startLog.endsWith("setViewSize 320 470 1\nresetTheme\n"
				+ "setTextures main=1 objectives=2 store=-1 scale=1 tile=-1 extra=3\n"));
		assertEquals(470, game.screenMaxY, 0);
		double timer = game.timer;
		frame();
		// Each drawn frame advances the timer by 0.016.
		assertEquals(timer + 0.016, game.timer, 0.0001);
	}

	@Test
	public void touchesReachTheNativeSideOnceInGameUnits() {
		// Y is flipped against the 470-unit height: a press at 200 arrives as 470 − 200 = 270, and
		// the lift at 190 as 280.
		assertEquals("touchedAt 100 270\n", run("touch down 100 200"));
		assertEquals("touchMovedTo 100 270\n", run("touch move 110 190"));
		assertEquals("touchEndedAt 110 280\n", run("touch up 110 190"));
		run("touch down 5 5");
		assertEquals("touchAborted\n", run("touch cancel 5 5"));
		// Nothing is delivered twice: a frame with no new input logs nothing.
		assertEquals("", frame());
	}

	@Test
	public void tiltReachesTheNativeSideAndAShakeTheView() {
		// At orientation 0 each axis is scaled by 0.08: 1, 2 and 9.8 become 0.080, 0.160 and
		// 0.784.
		assertEquals("accelerometer 0.080 0.160 0.784\n", run("tilt 1 2 9.8"));
		// 10 and 11 scale to 0.8 and 0.88, enough for a shake; the flag is set on arrival and
		// cleared by the frame that passes the reading on.
		send("tilt 10 11 9.8");
		assertTrue(ViewManager.getInstance().input.shake);
		assertEquals("accelerometer 0.800 0.880 0.784\n", frame());
		assertFalse(ViewManager.getInstance().input.shake);
	}

	@Test
	public void backLeavesTheStoreElseAsksToExit() {
		// Waits out the key-swallowing window; slot 13 at 2 opens the store, so the first back
		// leaves it and the second saves and asks to exit.
		wait500();
		NativeStandIn.request(13, 2);
		frame();
		assertEquals("backPressed true\n", run("key back"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("backPressed false\nsaveData\n", run("key back"));
		assertEquals("Do you want to exit?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void keysSoonAfterATouchAndMenuAreSwallowed() {
		run("touch down 10 10");
		run("touch up 10 10");
		// Within 500 ms of the touch, back is consumed but does nothing; after the wait, menu is
		// consumed too, with no log and no dialog.
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		wait500();
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		assertEquals("", frame());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void pauseSavesAndResumeComesBack() {
		activity.getWindow().addFlags(FLAG_KEEP_SCREEN_ON);
		send("pause");
		assertEquals("saveData\n", NativeStandIn.takeLog());
		assertFalse(shadowOf(device.sensors).hasListener(activity));
		// Pausing stores the settings and removes the accelerometer listener; resume puts the
		// listener back.
		assertTrue(activity.getSharedPreferences("com.calreza.HappyPooJump.settings", 0).contains("4"));
		assertEquals("nativeReturnFromBackground\n", run("resume"));
		assertTrue(shadowOf(device.sensors).hasListener(activity));
		// frames N draws N − 1 frames and run one more: 310 frames are 4.96 seconds at 0.016 and
		// the flag holds, while 5 more make 5.04 and clear it.
		run("frames 310");
		assertTrue(screenKeptOn());
		run("frames 5");
		assertFalse(screenKeptOn());
	}

	@Test
	public void gameRequestsAreCarriedOut() {
		game.coinsToAdd = 50;
		// One frame carries out every request: the cheer plays, slot 11 keeps the screen on, slot
		// 12 sets the record, and slot 15 takes 20 from the 50 coins.
		NativeStandIn.request(GameShared.SOUND_CHEER, 1);
		NativeStandIn.request(11, 1);
		NativeStandIn.request(12, 42);
		NativeStandIn.request(15, 20);
		NativeStandIn.request(13, 8);
		frame();
		assertNotEquals(0, game.stopRefs[GameShared.SOUND_CHEER]);
		assertEquals(0, game.stopRefs[GameShared.SOUND_BASIC]);
		assertTrue(screenKeptOn());
		assertEquals(42, game.record);
		assertEquals(30, game.coinsToAdd);
		assertEquals("http://m.facebook.com/samplestudio?v=feed", shadowOf(activity).getNextStartedActivity().getDataString());
		NativeStandIn.request(13, 1);
		frame();
		assertEquals("http://market.android.com/search?q=pub:Sample+Studio", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void storeIsLoadedOnceAndItsTextureOnTheNextRender() {
		NativeStandIn.request(13, 2);
		// The first request loads the store's sprites and two fonts and binds its texture in the
		// same frame; a second finds it loaded.
		assertEquals("getFrameOptions 13=2\naddSpritesXML 3 sprites\nbuildSpriteLookup 1\n"
				+ "bitmapFontFromString 0 6 chars\nbitmapFontFromString 1 6 chars\nstoreViewAvailable\n"
				+ "setTextures main=1 objectives=2 store=4 scale=1 tile=-1 extra=3\n", frame());
		NativeStandIn.request(13, 2);
		assertEquals("getFrameOptions 13=2\nstoreViewAvailable\n", frame());
	}

	@Test
	public void themeSwitchLoadsItsTexturesAndANewContextTakesThemOver() {
		// The theme reload goes through slot 20; tile and extra get names 5 and 4, and the old
		// extra, name 3, is deleted.
		assertEquals("getFrameOptions 20=1\nresetTheme\n"
				+ "setTextures main=1 objectives=2 store=-1 scale=1 tile=5 extra=4\n", run("theme 2 1"));
		assertFalse(device.glStandIn.textures.contains(3));
		Texture2D main = game.mainTexture, objectives = game.objectivesTexture;
		Texture2D tile = game.backgroundTileTexture, extra = game.backgroundExtraTexture;
		// A new context drops every name; after one frame the same Texture2D objects remain, and
		// the live names are exactly theirs.
		device.glStandIn.createSurface();
		frame();
		assertSame(main, game.mainTexture);
		assertSame(tile, game.backgroundTileTexture);
		assertSame(extra, game.backgroundExtraTexture);
		assertEquals(Set.of(main.name, objectives.name, tile.name, extra.name), device.glStandIn.textures);
	}

	@Test
	public void screenshotIsWrittenAndShared() {
		NativeStandIn.request(13, 30);
		// Slot 13 at 30 writes screenshot.png, shares it as a PNG through a chooser and clears the
		// slot.
		assertTrue(frame().contains("screenshotRender\n"));
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("image/png", share.getType());
		File screenshot = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals("screenshot.png", screenshot.getName());
		assertTrue(screenshot.length() > 0);
		assertEquals(0, game.frameSettings[13]);
	}

	@Test
	public void settingsAreKeptForTheNextStart() {
		game.setSoundOn(false);
		game.setMusicOn(false);
		game.setSoundVolume(0.5f);
		game.setMusicVolume(0.25f);
		NativeStandIn.request(12, 99);
		frame();
		run("pause");
		// A second start after pause reads back sound, music, both volumes and the record.
		new Device().start();
		GameShared kept = ViewManager.getInstance().gameData;
		assertFalse(kept.soundOn());
		assertFalse(kept.musicOn());
		assertEquals(0.5f, kept.soundVolume, 0);
		assertEquals(0.25f, kept.musicVolume, 0);
		assertEquals(99, kept.record);
	}
}
