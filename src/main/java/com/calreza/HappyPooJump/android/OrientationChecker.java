/*
 * Maps display rotation to the orientation codes that InputSystem.onSensorChanged uses:
 * ROTATION_90 gives Configuration.ORIENTATION_PORTRAIT and ROTATION_270 gives 3. Every other
 * rotation, or a missing default display, gives 0.
 */
package com.calreza.HappyPooJump.android;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

public class OrientationChecker {
	public OrientationChecker() {}
	
	public int getOrientation(GameShared dataContext) {
		Display display = ((WindowManager) dataContext.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			int displayRotation = display.getRotation();
			if (displayRotation == Surface.ROTATION_90) {
				return Configuration.ORIENTATION_PORTRAIT;
			} else if (displayRotation == Surface.ROTATION_270) {
				return 3;
			} else {
				return 0;
			}
		} else {
			return 0;
		}
	}
}
