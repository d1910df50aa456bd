package com.calreza.IceCreamJump.android;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start (mvn test -Dtest=StartGame): launches the game, plays its GL thread for about three
 * seconds of frames with the GL10 stand-in, then pauses and stops it. The ndksetup stand-in's
 * trace goes to standard output.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
	@Test
	public void start() {
		ShadowLog.stream = System.out;
		Game game = new Game().surface().frames(180);
		System.out.println("frames: " + Game.engine().frameUpdates + " updates, "
				+ Game.engine().frameRenders + " renders");
		game.controller.pause().stop();
	}
}
