package com.calreza.HappyPooJump.android;

import android.graphics.Point;
import android.opengl.GLSurfaceView;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the GPU and the GL thread, which Robolectric does not run: a GL10 that hands out
 * texture names and answers every other call plainly, driving the renderer that HappyPooJump set
 * on its GLSurfaceView.
 */
public class GLStandIn {
	public final GL10 gl;
	final GLSurfaceView.Renderer renderer;
	final HappyPooJump activity;
	int nextTexture = 1;

	public GLStandIn(HappyPooJump activity) {
		this.activity = activity;
		renderer = ReflectionHelpers.getField(activity.view, "mRenderer");
		gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, method, args) -> {
					if (method.getName().equals("glGenTextures")) {
						int[] names = (int[]) args[1];
						for (int i = 0; i < (Integer) args[0]; i++) {
							names[(Integer) args[2] + i] = nextTexture++;
						}
					}
					return method.getReturnType() == int.class ? (Object) 0 : method.getReturnType() == boolean.class ? (Object) false : null;
				});
	}

	/** A new GL context and surface, the size of the display. */
	public void createSurface() {
		Point size = new Point();
		activity.getWindowManager().getDefaultDisplay().getSize(size);
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, size.x, size.y);
	}

	public void frame() {
		renderer.onDrawFrame(gl);
	}
}
