/*
 * Checks GameShared against the game GameRun starts: how it fills, clears and acts on its
 * frameSettings slots, and which drawables it loads at each display width. It also checks how
 * ViewManager turns a surface size into game units. Most tests write a slot, call game.update,
 * then read fields, window flags or the native log.
 */
package com.calreza.HappyPooJump.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.content.res.Resources;
import android.util.TypedValue;

import com.calreza.HappyPooJump.android.free.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** GameShared's frame settings, textures and settings, and ViewManager's game units. */
public class GameSharedTest extends GameRun {

	@Test
	public void frameSettingsFollowTheSoundSlots() {
		game.record = 5;
		game.coinsToAdd = 7;
		game.setSoundVolume(0.5f);
		game.videosAvailable = true;
		game.initFrameSettings();
		// copyOfRange takes slots 12 through 21: record lands at 12, coinsToAdd at 15, the 0.5
		// volume as 500 at 17, and videosAvailable as 1 at 21.
		assertArrayEquals(new int[] { 5, 0, 0, 7, 0, 500, 0, 0, 0, 1 }, Arrays.copyOfRange(game.frameSettings, 12, 22));
	}

	@Test
	public void commandsAreClearedOnceHandledButTheScreenshot() {
		game.frameSettings[13] = 99;
		game.update(0);
		assertEquals(0, game.frameSettings[13]);
		// Value 30 asks for a screenshot and outlives update; the render path clears it, as
		// screenshotIsWrittenAndShared expects.
		game.frameSettings[13] = 30;
		game.update(0);
		assertEquals(30, game.frameSettings[13]);
	}

	@Test
	public void keepScreenOnIsClearedFiveSecondsAfterItIsReleased() {
		game.frameSettings[11] = 1;
		game.update(0);
		game.frameSettings[11] = 0;
		game.update(0);
		// Once slot 11 is back at 0, the flag lasts through 4.9 seconds of updates and is gone at
		// 5.1, so the delay lies between.
		game.update(4.9f);
		assertTrue(screenKeptOn());
		game.update(0.2f);
		assertFalse(screenKeptOn());
	}

	@Test
	public void soundsAreNotPlayedWhileSoundIsOff() {
		game.setSoundOn(false);
		game.frameSettings[GameShared.SOUND_SHINY] = 1;
		game.update(1);
		// stopRefs stays 0 when no sound starts; a played sound leaves a non-zero handle there.
		assertEquals(0, game.stopRefs[GameShared.SOUND_SHINY]);
	}

	/** The drawables GameShared loads at a display width (main, objectives, theme 0, store), then the main scale in hundredths. */
	List<Integer> texturesLoadedAt(String qualifiers) {
		RuntimeEnvironment.setQualifiers(qualifiers);
		List<Integer> opened = new ArrayList<>();
		Resources base = activity.getResources();
		// Texture2D decodes drawables through openRawResource(int, TypedValue), so this override
		// records each id in load order.
		Resources recording = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
			@Override
			public InputStream openRawResource(int id, TypedValue value) {
				opened.add(id);
				return super.openRawResource(id, value);
			}
		};
		// A separate GameShared, so the running game's textures stay as they are.
		GameShared shared = new GameShared(new ContextWrapper(activity) {
			@Override
			public Resources getResources() {
				return recording;
			}
		});
		shared.loadTextures(device.glStandIn.gl);
		shared.loadStoreTexture(device.glStandIn.gl);
		// The int cast turns a 0.75 scale into 75.
		opened.add((int) (shared.mainTexture.textureMatrixScale * 100));
		return opened;
	}

	@Test
	public void texturesFollowTheDisplayWidth() {
		// 320dp takes the small variants, 480dp the _480 main texture at 0.75, and 640dp the
		// full-size ones at 1; theme0 is the same at every width.
		assertEquals(List.of(R.drawable.main_texture2x_small, R.drawable.objectives_texture_512_small, R.drawable.theme0,
				R.drawable.store_texture_small, 100), texturesLoadedAt("w320dp-h480dp"));
		assertEquals(List.of(R.drawable.main_texture2x_480, R.drawable.objectives_texture_512, R.drawable.theme0,
				R.drawable.store_texture, 75), texturesLoadedAt("w480dp-h800dp"));
		assertEquals(List.of(R.drawable.main_texture2x, R.drawable.objectives_texture_512, R.drawable.theme0,
				R.drawable.store_texture, 100), texturesLoadedAt("w640dp-h960dp"));
	}

	@Test
	public void theSurfaceBecomesGameUnitsThreeHundredTwentyWide() {
		ViewManager.getInstance().updateDimensions(640, 960);
		// 640 pixels wide gives 320 / 640 = 0.5 units a pixel, so 960 pixels tall become 480
		// units.
		assertEquals(0.5f, game.screenFactor, 0);
		assertEquals(480, game.screenMaxY, 0);
		assertEquals("setViewSize 320 480 0.5\n", NativeStandIn.takeLog());
	}

	@Test
	public void aScreenshotThatWasNotSavedIsNotShared() {
		game.shareScreenshot(null);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
