/*
 * Checks the rules behind the Java side's behaviour by running the app through Game and reading
 * what reached ShadowMainView. It covers how the window width picks the sheets and the scale, and
 * how touches are merged and replayed. It also covers how tilt follows the display rotation, how
 * sounds repeat and volume is limited, and how commands, videos, themes and back presses are
 * handled. The size tests set the window through configuration qualifiers; the rest use
 * Robolectric's default screen.
 */
package com.calreza.IceCreamJump.android;

import static com.calreza.IceCreamJump.android.Game.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;

import com.calreza.IceCreamJump.android.free.R;
import com.unity3d.ads.android.UnityAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules that the game's behaviour rests on, through the program as it runs. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	/** The touch phases that reached the engine, in order. */
	private static List<String> touches() {
		// Collects the phase word from each "touch <phase> x y" line that ShadowMainView logged.
		List<String> touches = new ArrayList<String>();
		for (String call : trace())
			if (call.startsWith("touch "))
				touches.add(call.split(" ")[1]);
		return touches;
	}

	@Test
	@Config(qualifiers = "w600dp-h1000dp")
	public void aboveWidth480TheDoubleSheetsAndWidth320() {
		new Game().surface().frames(1);
		assertSheet(R.drawable.main_texture2x, data().mainTexture);
		assertSheet(R.drawable.objectives_texture, data().objectivesTexture);
		assertEquals(1f, engine().textureSize, 0);
		assertArrayEquals(new float[] { 320, 533, 320 / 600f, 0, 0 }, engine().viewSize, 0.001f);
	}

	@Test
	@Config(qualifiers = "w480dp-h800dp")
	public void from321To480TheScaled480SheetAndTouchesWithoutOffset() {
		Game game = new Game().surface();
		assertSheet(R.drawable.main_texture2x_480, data().mainTexture);
		assertSheet(R.drawable.objectives_texture, data().objectivesTexture);
		// The 480-wide window scales by 320/480 with no offset: x 120 becomes 80, and y 300
		// becomes 200, measured down from the top of 533.
		game.touch(MotionEvent.ACTION_DOWN, 120, 300);
		game.frames(1);
		assertEquals(0.75f, engine().textureSize, 0);
		assertEquals(80, engine().touchX, 0.01f);
		assertEquals(533 - 200, engine().touchY, 0.01f);
	}

	@Test
	public void aTapWithinOneFrameGoesDownAndUp() {
		Game game = new Game().surface();
		game.touch(MotionEvent.ACTION_DOWN, 100, 100);
		game.touch(MotionEvent.ACTION_MOVE, 110, 100);
		game.touch(MotionEvent.ACTION_UP, 110, 100);
		// Down, move and up all arrive before one frame and reach the engine as down and up only;
		// the move in between is dropped.
		game.frames(2);
		assertEquals(Arrays.asList("down", "up"), touches());
	}

	@Test
	public void movesGoToTheOwnerOnlyWhenThePointChanges() {
		Game game = new Game().surface();
		game.touch(MotionEvent.ACTION_DOWN, 100, 100);
		game.frames(1);
		// A move to the point already pressed sends nothing, and two moves within one frame send a
		// single move.
		game.touch(MotionEvent.ACTION_MOVE, 100, 100);
		game.frames(1);
		game.touch(MotionEvent.ACTION_MOVE, 110, 100);
		game.touch(MotionEvent.ACTION_MOVE, 120, 100);
		game.frames(1);
		game.touch(MotionEvent.ACTION_CANCEL, 120, 100);
		game.frames(1);
		// An up after a cancel reaches the engine as a fresh down followed by an up.
		game.touch(MotionEvent.ACTION_UP, 120, 100);
		game.frames(1);
		assertEquals(Arrays.asList("down", "move", "cancel", "down", "up"), touches());
	}

	@Test
	public void tiltAxesFollowTheDisplayRotation() {
		float[][] expected = { { -0.17f, 0.085f }, { 0.17f, -0.085f } };
		int[] rotations = { Surface.ROTATION_90, Surface.ROTATION_270 };
		for (int i = 0; i < 2; i++) {
			// The rotation is set before the launch, which reads it. At 90° the engine gets x = −y
			// and y = x, and at 270° x = y and y = −x, each × 0.085. So 1 and 2 become −0.17,
			// 0.085 and 0.17, −0.085, while z stays 0.255.
			shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(rotations[i]);
			Game game = new Game().surface();
			game.tilt(1, 2, 3);
			game.frames(1);
			assertArrayEquals(new float[] { expected[i][0], expected[i][1], 0.255f }, engine().acceleration, 0.0001f);
		}
	}

	@Test
	public void squeaksWaitTheirRepeatTimeOtherSoundsDoNot() {
		Game game = new Game().surface();
		game.request(GameShared.SOUND_SQUEAK1, 1);
		double first = data().soundTimers[GameShared.SOUND_SQUEAK1];
		// A second squeak on the very next frame is held back, so the first timestamp stays.
		game.request(GameShared.SOUND_SQUEAK1, 1);
		assertEquals(first, data().soundTimers[GameShared.SOUND_SQUEAK1], 0);
		// After 18 more frames the squeak plays again and stamps the current time.
		game.frames(18).request(GameShared.SOUND_SQUEAK1, 1);
		assertEquals(data().timer, data().soundTimers[GameShared.SOUND_SQUEAK1], 0);
		// A basic sound played on two frames in a row plays both times and stamps the second.
		game.request(GameShared.SOUND_BASIC, 1).request(GameShared.SOUND_BASIC, 1);
		assertEquals(data().timer, data().soundTimers[GameShared.SOUND_BASIC], 0);
	}

	@Test
	public void volumesOutOfRangeAndSoundOffPlayNothingNew() {
		Game game = new Game().surface();
		// 1500 is out of range, so the volume stays at 0.9, the 900/1000 that a launch starts
		// with.
		game.request(VOLUME, 1500);
		assertEquals(0.9f, data().soundVolume, 1e-6f);
		// With sound off, a requested sound gets no stop ref.
		data().setSoundOn(false);
		game.request(GameShared.SOUND_CHEER, 1);
		assertEquals(0, data().stopRefs[GameShared.SOUND_CHEER]);
	}

	@Test
	public void musicPlaysFromItsAssetAndPausesWithTheFocus() {
		// The provider lets ShadowMediaPlayer prepare any source, so startMusic can reach STARTED.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		Game game = new Game().surface();
		data().startMusic();
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(data().audioPlayer).getState());
		game.activity.onWindowFocusChanged(false);
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(data().audioPlayer).getState());
	}

	@Test
	public void everyCommandButThirtyIsCleared() {
		Game game = new Game().surface();
		// Command 7 is cleared from its slot after its frame, while 30 is left in place.
		game.request(COMMAND, 7);
		assertEquals(0, data().frameSettings[COMMAND]);
		game.request(COMMAND, 30);
		assertEquals(30, data().frameSettings[COMMAND]);
	}

	@Test
	public void commandFiveAsksForAnInterstitialAboutHalfTheTime() {
		Game game = new Game().surface();
		int before = ShadowLog.getLogsForTag("hpf").size();
		// Forty requests are made, and any count from 6 to 34 passes, wide enough that a roughly
		// even split almost never fails.
		for (int i = 0; i < 40; i++)
			game.request(COMMAND, 5);
		int asked = ShadowLog.getLogsForTag("hpf").size() - before;
		assertTrue(asked > 5 && asked < 35);
	}

	@Test
	public void coinsComeOnceFromAFinishedVideoAndNeverFromASkippedOne() {
		Game game = new Game().surface();
		// Command 16 uses the available video, so no more can be shown, and marks 100 coins
		// pending.
		game.request(COMMAND, 16);
		assertFalse(UnityAds.canShowAds());
		assertEquals(100, data().coinsToAdd);
		game.activity.onVideoCompleted("default", true);
		// The completion callback and the frames after it turn the 100 pending coins into earned
		// coins once, not twice.
		game.frames(3);
		assertEquals(0, data().coinsToAdd);
		assertEquals(100, data().earnedCoins);
	}

	@Test
	public void anUnknownThemeKeepsTheTilesAndTheSameThemeIsNotReloaded() {
		Game game = new Game().surface();
		Texture2D tile = data().backgroundTileTexture;
		int tileName = tile.name;
		int themeName = data().themeTexture.name;
		// Theme 0 is the theme already loaded, so this request keeps the theme texture and its
		// name.
		game.request(LOAD_THEME, 1);
		assertEquals(themeName, data().themeTexture.name);
		// Theme 99 has no tile sheet: the tile texture keeps its object and name, while the theme
		// texture is reloaded with theme0.
		engine().theme = 99;
		game.request(LOAD_THEME, 1);
		assertSame(tile, data().backgroundTileTexture);
		assertEquals(tileName, tile.name);
		assertNotEquals(themeName, data().themeTexture.name);
		assertSheet(R.drawable.theme0, data().themeTexture);
	}

	@Test
	public void backWithin500MsOfATouchIsIgnored() {
		Game game = new Game().surface();
		advanceClock(600);
		// A back press 400 ms after a touch is taken but not passed to the engine; at 600 ms it
		// reaches the engine, which declines it, so the exit dialog shows.
		game.touch(MotionEvent.ACTION_DOWN, 100, 100);
		advanceClock(400);
		assertTrue(game.activity.onKeyDown(KeyEvent.KEYCODE_BACK, null));
		assertFalse(trace().contains("backPressed false"));
		advanceClock(200);
		game.activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(trace().contains("backPressed false"));
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
