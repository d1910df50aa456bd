package com.calreza.IceCreamJump.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import javax.microedition.khronos.opengles.GL10;

/**
 * A drawable uploaded as a GL texture. name is the GL texture name, -1 when there is none.
 */
public class Texture2D {
	public int name = -1;
	public float textureMatrixScale = 1.0f;

	/**
	 * Must run on the GL thread. repeat wraps the texture across the background; otherwise it is
	 * clamped to its edges. No caller asks for mipmaps, so none are made.
	 */
	public Texture2D(int resourceId, GL10 gl, Context context, boolean mipmaps, boolean repeat) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false; // the sheet's pixels as they are, whatever the density
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId, options);

		int[] names = new int[1];
		gl.glGenTextures(1, names, 0);
		name = names[0];

		int wrap = repeat ? GL10.GL_REPEAT : GL10.GL_CLAMP_TO_EDGE;
		gl.glBindTexture(GL10.GL_TEXTURE_2D, name);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, wrap);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, wrap);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		bitmap.recycle();
	}

	public void unload(GL10 gl) {
		gl.glDeleteTextures(1, new int[] { name }, 0);
		name = -1;
	}
}
