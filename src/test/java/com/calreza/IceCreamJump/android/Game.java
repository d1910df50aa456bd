package com.calreza.IceCreamJump.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.calreza.IceCreamJump.android.free.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

/**
 * Launches IceCreamJump under Robolectric and plays the device's GL thread, which never calls the
 * renderer there: surface created and changed to the window's size, then frames.
 */
class Game {
	static final int IDLE = GameShared.FRAME_SETTINGS;
	static final int COMMAND = GameShared.SOUND_COUNT + GameShared.FRAME_COMMAND;
	static final int COMMAND_DATA = GameShared.SOUND_COUNT + GameShared.FRAME_COMMANDDATA;
	static final int EARNED_COINS = GameShared.SOUND_COUNT + GameShared.FRAME_EARNEDCOINS;
	static final int RECORD = GameShared.SOUND_COUNT + GameShared.FRAME_RECORD;
	static final int VOLUME = GameShared.SOUND_COUNT + GameShared.FRAME_VOLUME;
	static final int LOAD_THEME = GameShared.SOUND_COUNT + GameShared.FRAME_LOADTHEME;
	static final int VIDEOS = GameShared.SOUND_COUNT + GameShared.FRAME_VIDEOSAVAILABLE;

	final ActivityController<IceCreamJump> controller;
	final IceCreamJump activity;
	final GLSurfaceView.Renderer renderer;
	GL10 gl;

	Game() {
		// ViewManager and the renderer's timer outlive a test; the clock starts anew in each
		OpenGLRenderer.m_gameTimer = 0;
		ViewManager.getInstance().input = new InputSystem();
		ViewManager.getInstance().running = true;
		controller = Robolectric.buildActivity(IceCreamJump.class).setup();
		activity = controller.get();
		try {
			Field field = GLSurfaceView.class.getDeclaredField("mRenderer");
			field.setAccessible(true);
			renderer = (GLSurfaceView.Renderer) field.get(activity.findViewById(R.id.glSurface));
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** A new GL context: surface created and changed, as after a launch or a lost context. */
	Game surface() {
		gl = GL10StandIn.create();
		Uploads.gl = GL10StandIn.of(gl);
		View window = activity.getWindow().getDecorView();
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, window.getWidth(), window.getHeight());
		return this;
	}

	Game frames(int count) {
		for (int i = 0; i < count; i++) {
			renderer.onDrawFrame(gl);
			idle();
		}
		return this;
	}

	/** Queues a request from the game for the next frame and runs that frame. */
	Game request(int slot, int value) {
		engine().requests.put(slot, value);
		return frames(1);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the given time pass on the main looper's clock. */
	static void advanceClock(int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	void touch(int action, float x, float y) {
		activity.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	void tilt(float... values) {
		activity.onSensorChanged(SensorEventBuilder.newBuilder()
				.setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(values).build());
	}

	static ShadowMainView engine() {
		return Shadow.extract(ViewManager.getInstance().getMainView());
	}

	static GameShared data() {
		return ViewManager.getInstance().gameData;
	}

	static List<String> trace() {
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ndksetup"))
			calls.add(item.msg);
		return calls;
	}

	/** The texture holds the given drawable: the placeholders differ in colour. */
	static void assertSheet(int drawable, Texture2D texture) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		int colour = BitmapFactory.decodeResource(data().context.getResources(), drawable, options).getPixel(0, 0);
		assertEquals(Integer.valueOf(colour), Uploads.colours.get(texture.name));
	}

	/** Keeps the first pixel of each upload under the texture name bound at the time. */
	@Implements(GLUtils.class)
	public static class Uploads {
		static final Map<Integer, Integer> colours = new HashMap<Integer, Integer>();
		static GL10StandIn gl;

		@Implementation
		protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
			colours.put(gl.bound, bitmap.getPixel(0, 0));
		}
	}
}
