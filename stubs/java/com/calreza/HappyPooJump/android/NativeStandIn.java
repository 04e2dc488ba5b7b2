package com.calreza.HappyPooJump.android;

/**
 * Stand-in: the control of the native game's stand-in (stubs/ndksetup.c), whose natives live in
 * the same library. It plays the part of the game engine asking things of the Java side, and
 * reads back what the engine was told.
 */
public class NativeStandIn {
	static {
		System.loadLibrary("ndksetup");
	}

	/** What the game asks of the Java side on the next frame, in GameShared's frame settings layout. */
	public static native void request(int slot, int value);

	/** The player picks a theme: the theme is set and a reload asked for (slot SOUND_COUNT + FRAME_LOADTHEME). */
	public static native void theme(int theme, int color);

	/** The lines written since the last call. */
	public static native String takeLog();
}
