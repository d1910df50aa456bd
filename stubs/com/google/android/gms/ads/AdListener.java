// Stand-in for Google Mobile Ads' AdListener, not the SDK.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}
}
