/*
 * Drives the whole app under Robolectric through Game, one test for each job the game does. Each
 * test launches a fresh activity and usually gives it a GL context with surface(). It then queues
 * engine requests with request(), or fires touches, keys, tilt and lifecycle steps. It reads the
 * outcome from GameShared, the window, started intents, dialogs, SharedPreferences and
 * ShadowMainView, which stands in for the native library. A queued request reaches the Java side
 * only through the frame that follows, because ShadowMainView writes it into the frame options
 * array during getFrameOptions. The engine's logged calls come back through trace(), which reads
 * the ndksetup log tag.
 */
package com.calreza.IceCreamJump.android;

import static com.calreza.IceCreamJump.android.Game.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Process;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.calreza.IceCreamJump.android.free.R;
import com.chartboost.sdk.Chartboost;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

/** One test for each thing the game does, through the activity as the program joins it. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
	/**
	 * True when the given bit, such as FLAG_FULLSCREEN or FLAG_KEEP_SCREEN_ON, is set in the
	 * activity window's layout flags.
	 */
	private static boolean flag(Game game, int flag) {
		return (game.activity.getWindow().getAttributes().flags & flag) != 0;
	}

	/**
	 * The preferences file the game saves into; the tests below read key "4" as the record and key
	 * "5" as the earned coins.
	 */
	private static SharedPreferences prefs() {
		return data().context.getSharedPreferences("com.calreza.IceCreamJump.settings", Context.MODE_PRIVATE);
	}

	@Test
	public void launchBuildsTheGameAndHandsTheEngineItsData() {
		// There is no surface here, so these checks cover only what the launch does before any GL
		// context or frame.
		Game game = new Game();
		assertTrue(flag(game, WindowManager.LayoutParams.FLAG_FULLSCREEN));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, game.activity.getRequestedOrientation());
		assertTrue(game.renderer instanceof OpenGLRenderer);
		assertTrue(game.activity.findViewById(R.id.ad) instanceof AdView);
		assertTrue(data().soundLoaded);
		assertEquals(71f, data().gameFontConfig[71], 0);
		ShadowMainView engine = engine();
		// Nine values in nativeUpdateProduct's parameter order; the last is the earned coins, 0 on
		// a first launch.
		assertEquals("true false false false true false false 0 0", engine.productFlags);
		assertEquals(game.activity.getFilesDir().getAbsolutePath(), engine.filePath);
		assertNotNull(engine.externalFilePath);
		assertTrue(engine.sprites.get(0).contains("objective_star"));
		assertTrue(engine.fonts.get(2).contains("gamefont"));
		assertSame(data().gameFontConfig, engine.gameFontConfig);
		// With no save file, ShadowMainView.read fails and leaves record and coins at 0, which
		// basicLoadData then logs.
		assertTrue(trace().containsAll(Arrays.asList("basicLoadData record 0 coins 0", "firstLoad", "setupView")));
	}

	@Test
	public void framesStepTheEngineWithTheSheetsForTheWidth() {
		new Game().surface().frames(3);
		assertSheet(R.drawable.main_texture2x_small, data().mainTexture);
		assertSheet(R.drawable.objectives_texture_small, data().objectivesTexture);
		// The numbers fit a 320 by 470 window: 320 × 1.2 = 384 wide and 470 × 1.2 = 564 high, and
		// −32 = −(384 − 320)/2 centres a 320-unit width.
		assertArrayEquals(new float[] { 384, 564, 1.2f, -32, 0 }, engine().viewSize, 0.001f);
		assertEquals(3, engine().frameUpdates);
		assertEquals(3, engine().frameRenders);
		// Three frames must take between 0.048 s and 0.15 s on the game's timer, that is about 16
		// to 50 ms each.
		assertTrue(data().timer >= 0.048 && data().timer <= 0.15);
		// The order is setTextures's: main, objectives, store, overflow, tile, extra, theme.
		// Store, overflow and extra have no texture yet, so they hold -1.
		assertArrayEquals(new int[] { data().mainTexture.name, data().objectivesTexture.name, -1, -1,
				data().backgroundTileTexture.name, -1, data().themeTexture.name }, engine().textures);
	}

	@Test
	public void aTouchReachesTheEngineInLogicalUnits() {
		Game game = new Game().surface();
		game.touch(MotionEvent.ACTION_DOWN, 100, 200);
		game.frames(1);
		assertEquals("down", engine().touchPhase);
		// The touch goes through the same factor and offset as viewSize, with y counted up from
		// the bottom: x becomes 100 × 1.2 − 32 = 88, and y becomes 564 − 200 × 1.2 = 324.
		assertEquals(100 * 1.2f - 32, engine().touchX, 0.01f);
		assertEquals(564 - 200 * 1.2f, engine().touchY, 0.01f);
	}

	@Test
	public void tiltReachesTheEngineScaled() {
		Game game = new Game().surface();
		game.tilt(1, 2, 3);
		game.frames(1);
		// Each axis is scaled by 0.085, so the readings 1, 2 and 3 become 0.085, 0.17 and 0.255.
		assertArrayEquals(new float[] { 0.085f, 0.17f, 0.255f }, engine().acceleration, 0.0001f);
	}

	@Test
	public void aSoundSlotPlaysThatSoundAtTheEngineVolume() {
		Game game = new Game().surface();
		// The volume is queued without a frame of its own, so it lands in the same getFrameOptions
		// call as the sound; 500 reads as 500/1000 = 0.5.
		engine().requests.put(VOLUME, 500);
		game.request(GameShared.SOUND_CHEER, 1);
		assertEquals(0.5f, data().soundVolume, 0);
		// A played sound leaves a nonzero stop ref and stamps its timer with the current time; a
		// sound that was not requested stays at 0.
		assertNotEquals(0, data().stopRefs[GameShared.SOUND_CHEER]);
		assertEquals(data().timer, data().soundTimers[GameShared.SOUND_CHEER], 0);
		assertEquals(0, data().stopRefs[GameShared.SOUND_SHINY]);
	}

	@Test
	public void stateIsSavedOnPauseAndReadBackByTheNextLaunch() {
		Game game = new Game().surface();
		// The record rides in the same frame as the coins, and one more frame runs before the
		// pause saves.
		engine().requests.put(RECORD, 42);
		game.request(EARNED_COINS, 250).frames(1);
		game.controller.pause();
		assertEquals(42, prefs().getInt("4", 0));
		assertEquals(250, prefs().getInt("5", 0));
		assertTrue(prefs().getAll().keySet().containsAll(Arrays.asList("0", "1", "2", "3")));
		assertTrue(trace().contains("saveData record 42 coins 250"));

		// A second launch in the same test reads the saved values back and hands them to the
		// engine through the frame options.
		new Game().surface().frames(1);
		assertEquals(42, data().record);
		assertEquals(250, engine().coins);
		assertEquals(42, engine().record);
		assertEquals(900, engine().volume);
	}

	@Test
	public void aThemeRequestLoadsThatThemesSheets() {
		Game game = new Game().surface();
		int oldTile = data().backgroundTileTexture.name;
		// Theme 3 in colour 2 selects the tile_3_2 sheet.
		engine().theme = 3;
		engine().themeColor = 2;
		game.request(LOAD_THEME, 1);
		assertSheet(R.drawable.tile_3_2, data().backgroundTileTexture);
		assertSheet(R.drawable.stars_extra, data().backgroundExtraTexture);
		assertSheet(R.drawable.theme0, data().themeTexture);
		// GL10StandIn forgets a name when it is deleted, so the old tile's absence shows that it
		// was freed.
		assertFalse(GL10StandIn.of(game.gl).textures.contains(oldTile));
		// Indexes 4 and 5 are the tile and extra slots in setTextures's order.
		assertEquals(data().backgroundTileTexture.name, engine().textures[4]);
		assertEquals(data().backgroundExtraTexture.name, engine().textures[5]);
	}

	@Test
	public void theStoreGetsItsSpritesFontsAndTexture() {
		Game game = new Game().surface();
		// Commands 2, 22 and 23, one frame each, set up the store: sprite pack 1, built exactly
		// once, and fonts in slots 0 and 1.
		game.request(COMMAND, 2).request(COMMAND, 22).request(COMMAND, 23);
		assertTrue(engine().sprites.get(1).contains("store_coin"));
		assertTrue(engine().fonts.get(0).contains("plainfont"));
		assertTrue(engine().fonts.get(1).contains("outlinefont"));
		assertEquals(1, Collections.frequency(trace(), "buildSpriteLookup pack 1"));
		assertTrue(trace().containsAll(Arrays.asList("storeViewAvailable", "storeTextureAvailable", "storeTextureLoaded")));
		// Index 2, the store texture, stays -1 until the engine reports that it needs one.
		assertEquals(-1, engine().textures[2]);
		engine().needStoreTexture = true;
		game.frames(1);
		assertSheet(R.drawable.store_texture_small, data().storeTexture);
		assertEquals(data().storeTexture.name, engine().textures[2]);
	}

	@Test
	public void theOverflowSheetComesOn30AndGoesWhenNotNeeded() {
		Game game = new Game().surface();
		assertNull(data().overflowTexture);
		// The overflow sheet comes only with both the engine's need flag and command 30, which,
		// unlike other commands, stays in its slot.
		engine().needOverflowTexture = true;
		game.request(COMMAND, 30).frames(1);
		assertSheet(R.drawable.overflow_texture_half_small, data().overflowTexture);
		int name = data().overflowTexture.name;
		assertEquals(name, engine().textures[3]);
		// Once the engine no longer needs the sheet, the next frame drops the texture and deletes
		// its name from the GL.
		engine().needOverflowTexture = false;
		game.frames(1);
		assertNull(data().overflowTexture);
		assertFalse(GL10StandIn.of(game.gl).textures.contains(name));
	}

	@Test
	public void commandsOpenPagesAndVideos() {
		Game game = new Game().surface();
		game.request(COMMAND, 1);
		// Command 1 starts a view intent on a store search page, and its slot is cleared
		// afterwards.
		Intent page = shadowOf(game.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertTrue(page.getDataString().startsWith("http://market.android.com/search?q=pub:"));
		assertEquals(0, data().frameSettings[COMMAND]);
		game.request(COMMAND, 8);
		assertTrue(shadowOf(game.activity).getNextStartedActivity().getDataString().startsWith("http://m.facebook.com/"));
		// The first command 6 sets 100 coins pending with no dialog; the second command 6 gets the
		// no-videos dialog.
		game.request(COMMAND, 6);
		assertEquals(100, data().coinsToAdd);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		game.request(COMMAND, 6);
		assertEquals("No videos available, sorry. Please try again later.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void videoCoinsEndUpEarnedAndSaved() {
		Game game = new Game().surface();
		// The frame after command 6 moves the pending 100 coins into earnedCoins.
		game.request(COMMAND, 6).frames(1);
		assertEquals(0, data().coinsToAdd);
		assertEquals(100, data().earnedCoins);
		game.request(COMMAND, 16).frames(1); // no video left: the coins come at once
		assertEquals(200, data().earnedCoins);
		// Pausing saves the 200 earned coins under key "5".
		game.controller.pause();
		assertEquals(200, prefs().getInt("5", 0));
	}

	@Test
	public void theEngineKeepsTheScreenOnAndHoldsBackInterstitials() {
		Game game = new Game().surface();
		// IDLE is the last slot that getFrameOptions zeroes each frame, so one request sets
		// FLAG_KEEP_SCREEN_ON and the next plain frame clears it.
		game.request(IDLE, 1);
		assertTrue(flag(game, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
		// While the screen is held on, requestAd leaves the Game Over interstitial cached instead
		// of showing it.
		game.activity.requestAd();
		idle();
		assertTrue(Chartboost.hasInterstitial("Game Over"));
		game.frames(1);
		assertFalse(flag(game, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
		game.request(IDLE, 1);
		// A pause and resume clears the hold, even though the last frame asked for it.
		game.controller.pause().resume();
		assertFalse(flag(game, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
		assertFalse(data().isIdleTimerDisabled);
	}

	@Test
	public void backGoesToTheEngineThenAsksToExit() {
		Game game = new Game().surface();
		advanceClock(600);
		// With canGoBack true, the engine takes the back press and no dialog appears.
		engine().canGoBack = true;
		assertTrue(game.activity.onKeyDown(KeyEvent.KEYCODE_BACK, null));
		assertTrue(trace().contains("backPressed true"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		engine().canGoBack = false;
		game.activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to exit?", shadowOf(dialog).getMessage());
		// By the time the exit dialog shows, the game has already saved, so key "5" exists before
		// either button is pressed.
		assertTrue(prefs().contains("5"));
		// No closes the dialog and leaves the process running.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		game.activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		// Yes kills the process, and backup.dat on the external path shows that saveBackupData
		// ran, the only stub method that writes it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertTrue(new File(engine().externalFilePath, "backup.dat").exists());
		// The menu key is reported as handled.
		assertTrue(game.activity.onKeyDown(KeyEvent.KEYCODE_MENU, null));

		// A fresh launch finds backup.dat and restores from it the record 0 and coins 0 just
		// written.
		new Game();
		assertTrue(trace().contains("loadRestoreData true record 0 coins 0"));
	}

	@Test
	public void theBannerMovesToTheBottomOnceLoaded() {
		Game game = new Game();
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) game.activity.findViewById(R.id.ad).getLayoutParams();
		// After launch, the ad view sits at the bottom centre.
		assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, params.gravity);
	}

	@Test
	public void theGameOverInterstitialIsCachedThenShownThenClosedByBack() {
		Game game = new Game().surface();
		// The interstitial is already cached at launch; requestAd shows it, so it is no longer
		// cached.
		assertTrue(Chartboost.hasInterstitial("Game Over"));
		game.activity.requestAd();
		idle();
		assertFalse(Chartboost.hasInterstitial("Game Over"));
		advanceClock(600);
		// Back while the interstitial shows closes it, and the press never reaches the engine.
		game.activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertFalse(trace().contains("backPressed false"));
		assertEquals("closed", ShadowLog.getLogsForTag("hpf").get(ShadowLog.getLogsForTag("hpf").size() - 1).msg);
		// The next requestAd finds the interstitial cached again.
		game.activity.requestAd();
		idle();
		assertTrue(Chartboost.hasInterstitial("Game Over"));
	}

	@Test
	public void videoAvailabilityReachesTheEngine() {
		Game game = new Game().surface().frames(1);
		// One video is available after the first frame.
		assertEquals(1, data().frameSettings[VIDEOS]);
		// A failed fetch shows up as 0 videos on the next frame.
		game.activity.onFetchFailed();
		game.frames(1);
		assertEquals(0, data().frameSettings[VIDEOS]);
		// A completed fetch, followed by command 6, uses the video up, so after a pause and resume
		// none is left.
		game.activity.onFetchCompleted();
		game.request(COMMAND, 6);
		game.controller.pause().resume();
		assertFalse(data().videosAvailable);
	}

	@Test
	public void pauseStopsFramesAndANewContextRenamesTheTextures() {
		Game game = new Game().surface().frames(1);
		// Without window focus, frames still run but the engine is not stepped.
		game.activity.onWindowFocusChanged(false);
		game.frames(2);
		assertEquals(1, engine().frameUpdates);
		game.activity.onWindowFocusChanged(true);
		game.frames(1);
		assertEquals(2, engine().frameUpdates);

		SensorManager sensors = (SensorManager) game.activity.getSystemService(Context.SENSOR_SERVICE);
		// The activity's sensor listener is removed on pause and added back on resume.
		game.controller.pause();
		assertFalse(shadowOf(sensors).hasListener(game.activity));
		game.controller.resume();
		assertTrue(shadowOf(sensors).hasListener(game.activity));

		// A new context gives the same Texture2D objects fresh names in the new GL, and tells the
		// engine once more that the game is back from the background. GL10StandIn never reuses a
		// name, so old and new names differ.
		Texture2D main = data().mainTexture;
		int name = main.name;
		int returns = Collections.frequency(trace(), "returnFromBackground");
		game.surface();
		assertSame(main, data().mainTexture);
		assertNotEquals(name, main.name);
		assertTrue(GL10StandIn.of(game.gl).textures.contains(main.name));
		assertEquals(returns + 1, Collections.frequency(trace(), "returnFromBackground"));
	}

	@Test
	public void aScoreIsSharedWithOrWithoutTheImage() {
		Game game = new Game().surface();
		// COMMAND_DATA carries the score that appears in the share text.
		game.request(COMMAND_DATA, 1234);
		Uri image = Uri.parse("content://shots/1.png");
		data().shareScreenshot(image);
		Intent share = shadowOf(game.activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/*", share.getType());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Check out my scoop! I got 1234 "));
		assertEquals(image, share.getParcelableExtra(Intent.EXTRA_STREAM));
		// Without an image the share is text/plain and has no stream.
		data().shareScreenshot(null);
		share = shadowOf(game.activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", share.getType());
		assertFalse(share.hasExtra(Intent.EXTRA_STREAM));
	}
}
