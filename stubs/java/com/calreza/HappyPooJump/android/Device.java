package com.calreza.HappyPooJump.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

/**
 * Stand-in for the device, and the start of the game (./play): its main runs HappyPooJump under
 * Robolectric, creates the GL surface and draws a frame, then reads commands, one a line, until
 * the end of its input:
 *   touch down|move|up|cancel X Y   (pixels)      tilt X Y Z     (m/s2)
 *   key back|menu                                 frames N
 *   game SLOT VALUE (the native side asks it)     theme T C      (the player picks a theme)
 *   pause                                         resume
 * After each it draws a frame and prints what reached the native side, any activity started and
 * the message of any dialog shown.
 */
@RunWith(RobolectricTestRunner.class)
public class Device {
	static final Map<String, Integer> TOUCHES = Map.of("down", MotionEvent.ACTION_DOWN,
			"move", MotionEvent.ACTION_MOVE, "up", MotionEvent.ACTION_UP, "cancel", MotionEvent.ACTION_CANCEL);
	static final Map<String, Integer> KEYS = Map.of("back", KeyEvent.KEYCODE_BACK, "menu", KeyEvent.KEYCODE_MENU);

	ActivityController<HappyPooJump> controller;
	HappyPooJump activity;
	GLStandIn glStandIn;
	SensorManager sensors;
	AlertDialog dialog;

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Device.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void play() throws IOException {
		start();
		report();

		BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
		for (String line = input.readLine(); line != null; line = input.readLine()) {
			String[] words = line.trim().split("\\s+");
			if (words[0].isEmpty()) {
				continue;
			}
			try {
				if (!command(words)) {
					System.out.println("? " + line.trim() + ": not a command");
					continue;
				}
			} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
				System.out.println("? " + line.trim() + ": " + e.getMessage());
				continue;
			}
			report();
		}
	}

	/** The device starts the game: the activity with its accelerometer, and the GL surface. */
	void start() {
		controller = Robolectric.buildActivity(HappyPooJump.class);
		sensors = (SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		activity = controller.setup().get();
		glStandIn = new GLStandIn(activity);
		glStandIn.createSurface();
	}

	boolean command(String[] words) {
		switch (words[0]) {
			case "touch":
				if (!TOUCHES.containsKey(words[1])) {
					return false;
				}
				long time = SystemClock.uptimeMillis();
				MotionEvent event = MotionEvent.obtain(time, time, TOUCHES.get(words[1]),
						Float.parseFloat(words[2]), Float.parseFloat(words[3]), 0);
				activity.dispatchTouchEvent(event);
				event.recycle();
				return true;
			case "tilt":
				float[] values = { Float.parseFloat(words[1]), Float.parseFloat(words[2]), Float.parseFloat(words[3]) };
				shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
						.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(values).build());
				return true;
			case "key":
				if (!KEYS.containsKey(words[1])) {
					return false;
				}
				activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KEYS.get(words[1])));
				return true;
			case "frames":
				for (int i = Integer.parseInt(words[1]); i > 1; i--) {
					glStandIn.frame();
				}
				return true;
			case "game":
				NativeStandIn.request(Integer.parseInt(words[1]), Integer.parseInt(words[2]));
				return true;
			case "theme":
				NativeStandIn.theme(Integer.parseInt(words[1]), Integer.parseInt(words[2]));
				return true;
			case "pause":
				controller.pause().windowFocusChanged(false);
				return true;
			case "resume":
				controller.resume().windowFocusChanged(true);
				return true;
			default:
				return false;
		}
	}

	/** Draws a frame, then prints what it brought about. */
	void report() {
		glStandIn.frame();
		System.out.print(NativeStandIn.takeLog());
		for (Intent intent = shadowOf(activity).getNextStartedActivity(); intent != null;
				intent = shadowOf(activity).getNextStartedActivity()) {
			Intent shared = intent.getParcelableExtra(Intent.EXTRA_INTENT);
			System.out.println("activity started: " + intent.getAction() + " " + (shared == null ? intent.getDataString()
					: shared.getAction() + " " + shared.getType() + " " + shared.getParcelableExtra(Intent.EXTRA_STREAM)));
		}
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		if (shown != null && shown != dialog) {
			dialog = shown;
			System.out.println("dialog: " + shadowOf(shown).getMessage());
		}
	}
}
