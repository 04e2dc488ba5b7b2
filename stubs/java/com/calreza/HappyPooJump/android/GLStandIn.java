package com.calreza.HappyPooJump.android;

import android.graphics.Point;
import android.opengl.GLSurfaceView;

import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.Set;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the GPU and the GL thread, which Robolectric does not run: a GL10 that hands out
 * texture names, keeps the live ones and answers every other call plainly, driving the renderer
 * that HappyPooJump set on its GLSurfaceView.
 */
public class GLStandIn {
	public final GL10 gl;
	final GLSurfaceView.Renderer renderer;
	final HappyPooJump activity;
	public final Set<Integer> textures = new HashSet<>();
	int nextTexture = 1;

	public GLStandIn(HappyPooJump activity) {
		this.activity = activity;
		renderer = ReflectionHelpers.getField(activity.view, "mRenderer");
		gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, method, args) -> {
					String call = method.getName();
					if (call.equals("glGenTextures") || call.equals("glDeleteTextures")) {
						int[] names = (int[]) args[1];
						for (int i = (Integer) args[2]; i < (Integer) args[2] + (Integer) args[0]; i++) {
							if (call.equals("glGenTextures")) {
								names[i] = nextTexture++;
								textures.add(names[i]);
							} else {
								textures.remove(names[i]);
							}
						}
					}
					// Every other call draws nothing and answers 0, false or null, unlike a real
					// GL10.
					return method.getReturnType() == int.class ? (Object) 0 : method.getReturnType() == boolean.class ? (Object) false : null;
				});
	}

	/** A new GL context, whose textures are none of the old one's, and surface, the size of the display. */
	public void createSurface() {
		textures.clear();
		Point size = new Point();
		activity.getWindowManager().getDefaultDisplay().getSize(size);
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, size.x, size.y);
	}

	public void frame() {
		renderer.onDrawFrame(gl);
	}
}
