/*
 * Shows the native engine on an OpenGL ES 2 surface: GLSurfaceView's render thread calls the
 * renderer, which passes each surface size to GL2JNILib.init and steps the engine once per frame.
 */
package com.evrenor.pipeglider.free;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

// The game's surface: an OpenGL ES 2 view whose renderer drives the native engine
class GL2JNIView extends GLSurfaceView {
	public GL2JNIView(Context context) {
		super(context);
		// Must come before setRenderer, or GLSurfaceView throws.
		setEGLContextClientVersion(2);
		setRenderer(new Renderer());
	}

	private static class Renderer implements GLSurfaceView.Renderer {
		public void onDrawFrame(GL10 gl) {
			GL2JNILib.step();
		}

		public void onSurfaceChanged(GL10 gl, int width, int height) {
			GL2JNILib.init(width, height);
		}

		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		}
	}
}
