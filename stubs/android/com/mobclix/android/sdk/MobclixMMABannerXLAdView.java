/*
 * Stand-in for the Mobclix ad SDK banner view. It loads no ads: it shows a grey box with the word
 * "Ad", 50dp high unless the layout gives a height, and ignores its settings and listeners.
 */
package com.mobclix.android.sdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class MobclixMMABannerXLAdView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MobclixMMABannerXLAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.GRAY);
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setAllowAutoplay(boolean allowAutoplay) {
	}

	public void setRefreshTime(long refreshTime) {
	}

	public void addMobclixAdViewListener(MobclixAdViewListener listener) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = Math.round(50 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setTextSize(getHeight() / 2f);
		canvas.drawText("Ad", getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
	}
}
