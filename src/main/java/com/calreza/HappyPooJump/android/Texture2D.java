package com.calreza.HappyPooJump.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import javax.microedition.khronos.opengles.GL10;

/**
 * A drawable loaded unscaled into a GL texture; name is its GL texture name.
 */
public class Texture2D {
	public int name;
	public float textureMatrixScale = 1;
	
	/**
	 * repeat asks for GL_REPEAT wrapping, for the background textures that tile; otherwise the
	 * edges clamp.
	 */
	public Texture2D(int resourceId, GL10 gl, Context context, boolean unused, boolean repeat) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Without this, Android scales the drawable for screen density, and the texture would not
		// have the pixel size the sprite coordinates expect.
		options.inScaled = false;
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId, options);
		
		int[] names = new int[1];
		gl.glGenTextures(1, names, 0);
		name = names[0];
		
		gl.glBindTexture(GL10.GL_TEXTURE_2D, name);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		int wrap = repeat ? GL10.GL_REPEAT : GL10.GL_CLAMP_TO_EDGE;
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, wrap);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, wrap);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		// texImage2D has uploaded the pixels to GL, so the bitmap can be freed here.
		bitmap.recycle();
	}
	
	public void unload(GL10 gl) {
		// name keeps its value after deletion, so this texture must not be bound again.
		gl.glDeleteTextures(1, new int[] { name }, 0);
	}
}
