// Stand-in for the Chartboost interstitial SDK, not the SDK: it holds one interstitial per
// location once cached, shows it when the delegate agrees, and closes it on back. No network.
package com.chartboost.sdk;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

public final class Chartboost {
	private static ChartboostDelegate delegate;
	private static final Set<String> cached = new HashSet<String>();
	private static String shown;

	private Chartboost() {
	}

	public static void startWithAppId(Activity activity, String appId, String appSignature) {
		cached.clear();
		shown = null;
	}

	public static void setDelegate(ChartboostDelegate chartboostDelegate) {
		delegate = chartboostDelegate;
	}

	public static boolean hasInterstitial(String location) {
		return cached.contains(location);
	}

	public static void cacheInterstitial(String location) {
		if (delegate.shouldRequestInterstitial(location))
			cached.add(location);
	}

	public static void showInterstitial(String location) {
		if (cached.contains(location) && delegate.shouldDisplayInterstitial(location)) {
			cached.remove(location);
			shown = location;
			delegate.didDisplayInterstitial(location);
		}
	}

	/** Closes a shown interstitial and reports true; false when none is open. */
	public static boolean onBackPressed() {
		if (shown == null)
			return false;
		String location = shown;
		shown = null;
		delegate.didCloseInterstitial(location);
		return true;
	}

	public static void onCreate(Activity activity) {
	}

	public static void onStart(Activity activity) {
	}

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}

	public static void onStop(Activity activity) {
	}

	public static void onDestroy(Activity activity) {
	}

	public static void setAutoCacheAds(boolean autoCache) {
	}

	public static void setShouldPrefetchVideoContent(boolean prefetch) {
	}

	public static void setShouldRequestInterstitialsInFirstSession(boolean request) {
	}

	public static void setShouldHideSystemUI(boolean hide) {
	}
}
