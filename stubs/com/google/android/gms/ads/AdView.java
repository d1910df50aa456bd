// Stand-in for Google Mobile Ads' banner view, not the SDK: a plain solid banner with the word
// "Ad" that "loads" every ad at once. Ad services are not rebuilt here.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	private AdListener adListener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(40, 60, 140));
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (320 * density), widthMeasureSpec),
				resolveSize((int) (50 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setTextSize(getHeight() * 0.5f);
		canvas.drawText("Ad", getWidth() / 2f, getHeight() * 0.68f, paint);
	}

	/** The ad is there at once; the listener hears of it later, as from the network. */
	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (adListener != null)
					adListener.onAdLoaded();
			}
		});
	}

	public void setAdListener(AdListener listener) {
		adListener = listener;
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}
}
