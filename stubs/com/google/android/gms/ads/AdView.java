// Stand-in for the Google Mobile Ads (AdMob) AdView: loadAd shows a plain 50dp "Ad" band, no service.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

public class AdView extends View {
    private String adUnitId;
    private AdSize adSize;
    private boolean loaded;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
        requestLayout();
        invalidate();
    }

    public void destroy() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        loaded = false;
        adUnitId = null;
        adSize = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is always 50dp once loaded and adSize is ignored, whereas the Mobile Ads
        // SMART_BANNER picks 32, 50 or 90dp from the screen height.
        int height = loaded ? (int) (50 * getResources().getDisplayMetrics().density) : 0;
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!loaded) {
            return;
        }
        // Inset band so the black background the caller sets shows as a frame.
        int inset = getHeight() / 10;
        paint.setColor(Color.rgb(255, 204, 0));
        canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, paint);
        paint.setColor(Color.BLACK);
        paint.setTextSize(getHeight() / 2f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("Ad", getWidth() / 2f, getHeight() * 0.68f, paint);
    }
}
