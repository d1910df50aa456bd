package com.calreza.IceCreamJump.android;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.WindowManager;

/**
 * Kept apart because Display.getRotation needs SDK 8; ViewManager.init calls it only there.
 */
public class OrientationChecker {
	@TargetApi(Build.VERSION_CODES.FROYO)
	public int getOrientation(GameShared gameData) {
		// 0 to 3, Surface.ROTATION_0 to ROTATION_270
		return ((WindowManager) gameData.context.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getRotation();
	}
}
