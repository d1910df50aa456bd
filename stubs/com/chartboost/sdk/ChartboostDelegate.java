// Stand-in for Chartboost's delegate, not the SDK: the callbacks the game overrides.
package com.chartboost.sdk;

public abstract class ChartboostDelegate {
	public abstract void didCloseInterstitial(String location);

	public abstract void didDisplayInterstitial(String location);

	public abstract void didClickInterstitial(String location);

	public abstract boolean shouldRequestInterstitial(String location);

	public abstract boolean shouldDisplayInterstitial(String location);

	public abstract boolean shouldRequestMoreApps(String location);
}
