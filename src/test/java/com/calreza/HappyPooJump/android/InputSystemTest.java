/*
 * Tests InputSystem through device commands or direct calls: how a press is buffered and which
 * view owns it, and how move distance counts. It also covers how readings are scaled and remapped
 * by orientation code, when a shake fires, and the code OrientationChecker gives each rotation.
 */
package com.calreza.HappyPooJump.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.hardware.Sensor;
import android.view.Surface;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;

/** InputSystem's rules, and the orientation codes it remaps by. */
public class InputSystemTest extends GameRun {

	/** A view that only records the touch actions it is given. */
	static class OtherView implements IView {
		/**
		 * Records each touch action handed to it, showing which events reach a second view.
		 */
		final List<Integer> actions = new ArrayList<>();
		public boolean touchEvent(CachedTouchEvent touchEvent) { actions.add(touchEvent.getAction()); return true; }
		public void update(float delta) {}
		public void render(GL10 gl) {}
		public void updateDimensions() {}
		public void accelerometer(Vec3 accel) {}
		public void shake() {}
		public boolean goBack() { return false; }
		public boolean getMenu() { return false; }
		public void resetView() {}
		public void noLongerActive() {}
	}

	@Test
	public void aNewPressWaitsUntilTheLastIsDelivered() {
		send("touch down 10 10");
		send("touch up 10 10");
		send("touch down 50 50");
		// The second down, sent before the first press reached a view, is never delivered; y is
		// 470 − 10 = 460.
		assertEquals("touchedAt 10 460\ntouchEndedAt 10 460\n", frame());
		assertEquals("", frame());
	}

	@Test
	public void theFirstViewPolledOwnsThePress() {
		OtherView other = new OtherView();
		send("touch down 10 10");
		// Polling another view first makes it the press's owner: it gets ACTION_DOWN (0), and the
		// main view logs nothing more for that press.
		ViewManager.getInstance().input.processEvents(other);
		run("touch move 20 20");
		assertEquals("", run("touch up 20 20"));
		assertEquals(List.of(0), other.actions);
	}

	@Test
	public void aCancelledPressEndsWithTheCancelAloneAndFreesTheNext() {
		run("touch down 10 10");
		send("touch cancel 10 10");
		send("touch up 10 10");
		// The cancel ends the press alone, dropping the queued up; the next down arrives as 470 −
		// 30 = 440.
		assertEquals("touchAborted\n", frame());
		assertEquals("touchedAt 30 440\n", run("touch down 30 30"));
	}

	@Test
	public void distanceAddsUpFromTheDeliveredPress() {
		run("touch down 0 0");
		send("touch move 3 4");
		send("touch move 6 8");
		// With both moves undelivered, the expected 5 is the step from 0,0 to 3,4, not the 10 to
		// 6,8.
		assertEquals(5, ViewManager.getInstance().input.touchEvent.distance, 0.0001);
	}

	@Test
	public void tiltIsRemappedByOrientation() {
		InputSystem input = ViewManager.getInstance().input;
		int[] orientations = { 0, Configuration.ORIENTATION_PORTRAIT, 3, 2 };
		// Code 0 keeps (x, y) × 0.08, ORIENTATION_PORTRAIT (1) gives (−y, x), 3 gives (y, −x), and
		// 2 zeroes both; z is always 10 × 0.08 = 0.8.
		float[][] expected = { { 0.08f, 0.16f }, { -0.16f, 0.08f }, { 0.16f, -0.08f }, { 0, 0 } };
		for (int i = 0; i < orientations.length; i++) {
			input.orientation = orientations[i];
			input.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(device.sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
					.setValues(new float[] { 1, 2, 10 }).build());
			assertEquals(expected[i][0], input.lastAcceleration.x, 0.0001);
			assertEquals(expected[i][1], input.lastAcceleration.y, 0.0001);
			assertEquals(0.8f, input.lastAcceleration.z, 0.0001);
		}
	}

	@Test
	public void aShakeNeedsTwoAxesAboveSevenTenthsAndRearmsBelowTwoTenths() {
		InputSystem input = ViewManager.getInstance().input;
		// input keeps state between readings, so order matters: shakes fire only at readings 2 and
		// 5.
		float[][] readings = { { 0, 0, 0 }, { 0.9f, 0, 0 }, { 0.1f, 0.8f, 0 }, { 0.9f, 0, 0 }, { 1, 0.1f, 0 }, { 0.2f, 0.9f, 0 } };
		boolean[] shakes = { false, false, true, false, false, true };
		for (int i = 0; i < readings.length; i++) {
			Vec3 reading = new Vec3();
			reading.x = readings[i][0];
			reading.y = readings[i][1];
			// Cleared first so each reading is judged on its own.
			input.shake = false;
			input.accelerometer(reading);
			assertEquals("reading " + i, shakes[i], input.shake);
		}
	}

	@Test
	public void orientationCodesFollowTheDisplayRotation() {
		int[] rotations = { Surface.ROTATION_0, Surface.ROTATION_90, Surface.ROTATION_180, Surface.ROTATION_270 };
		// Rotations 0 and 180 give 0, 90 gives ORIENTATION_PORTRAIT and 270 gives 3.
		int[] codes = { 0, Configuration.ORIENTATION_PORTRAIT, 0, 3 };
		for (int i = 0; i < rotations.length; i++) {
			shadowOf(activity.getSystemService(WindowManager.class).getDefaultDisplay()).setRotation(rotations[i]);
			assertEquals(codes[i], new OrientationChecker().getOrientation(game));
		}
	}
}
