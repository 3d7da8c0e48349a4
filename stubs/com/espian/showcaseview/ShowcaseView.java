// Small replacement for the ShowcaseView library (no registry serves it), written from its callers.
package com.espian.showcaseview;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import com.espian.showcaseview.targets.PointTarget;

/** A dimmed overlay with a bright circle at the target point, the title, and an optional moving hint. */
public class ShowcaseView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;
	private Point mark;
	private String title;
	private ValueAnimator gesture;
	private float hintX, hintY;

	ShowcaseView(Context context) {
		super(context);
		density = context.getResources().getDisplayMetrics().density;
	}

	/**
	 * The detail argument is ignored and never drawn, unlike the ShowcaseView library, which shows
	 * it as text beneath the title.
	 */
	public static ShowcaseView insertShowcaseView(PointTarget target, Activity activity, String title, String detail) {
		ShowcaseView view = new ShowcaseView(activity);
		view.mark = target.getPoint();
		view.title = title;
		((ViewGroup) activity.findViewById(android.R.id.content)).addView(view,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return view;
	}

	/** Moves the mark at once; animate is not used. */
	public void setShowcase(PointTarget target, boolean animate) {
		mark = target.getPoint();
		invalidate();
	}

	/** Moves a small hint from the start point to the end point, three times over. */
	public void animateGesture(final float startX, final float startY, final float endX, final float endY) {
		if (gesture != null) {
			gesture.cancel();
		}
		gesture = ValueAnimator.ofFloat(0f, 1f);
		gesture.setDuration(1500);
		gesture.setRepeatCount(2);
		gesture.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float f = (Float) animation.getAnimatedValue();
				hintX = startX + (endX - startX) * f;
				hintY = startY + (endY - startY) * f;
				invalidate();
			}
		});
		hintX = startX;
		hintY = startY;
		gesture.start();
	}

	/**
	 * Takes the overlay off the screen. The view stays in its parent, so the rest of a touch
	 * gesture that began on it still reaches its touch listener.
	 */
	public void hide() {
		if (gesture != null) {
			gesture.cancel();
			gesture = null;
		}
		setVisibility(GONE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.argb(160, 0, 0, 0));
		paint.setColor(Color.argb(200, 255, 255, 255));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4 * density);
		canvas.drawCircle(mark.x, mark.y, 48 * density, paint);
		paint.setStyle(Paint.Style.FILL);
		if (gesture != null) {
			paint.setColor(Color.argb(220, 255, 255, 255));
			canvas.drawCircle(hintX, hintY, 16 * density, paint);
		}
		paint.setColor(Color.WHITE);
		paint.setTextSize(24 * density);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(title, getWidth() / 2f, getHeight() / 2f, paint);
	}
}
