// Stand-in for the Unity Ads video SDK, not the SDK: init fetches one video, show plays it to the
// end at once and uses it up. No network, no real video.
package com.unity3d.ads.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class UnityAds {
	private static final String REWARD_ITEM = "default";
	private static IUnityAdsListener listener;
	private static boolean videoHeld;

	private UnityAds() {
	}

	public static void init(Activity activity, String gameId, IUnityAdsListener unityAdsListener) {
		listener = unityAdsListener;
		videoHeld = false;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				videoHeld = true;
				listener.onFetchCompleted();
			}
		});
	}

	public static boolean canShowAds() {
		return videoHeld;
	}

	public static void changeActivity(Activity activity) {
	}

	public static void setDefaultRewardItemAsRewardItem() {
	}

	public static boolean show() {
		if (!videoHeld)
			return false;
		videoHeld = false;
		listener.onShow();
		listener.onVideoStarted();
		listener.onVideoCompleted(REWARD_ITEM, false);
		listener.onHide();
		return true;
	}
}
