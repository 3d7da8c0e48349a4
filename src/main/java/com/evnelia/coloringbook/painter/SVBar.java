/*
 * A horizontal bar for a single hue. It draws a gradient from white through the full hue to black,
 * with a pointer at the fraction mPosition. A touch maps x to a fraction t, and moveTo turns t
 * into a colour with colorAt and passes it to the linked ColorPickerView's centre. setColor
 * changes only the hue and recomputes the colour at the same place, while setSaturation and
 * setValue move the pointer. Sizes come from dimens through ResProvider, with fallbacks. onMeasure
 * sets the bar length and rectangle and rebuilds the shader, so mBarRect stays empty until the
 * first measure.
 */
package com.evnelia.coloringbook.painter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evnelia.coloringbook.ResProvider;

/**
 * Horizontal bar that shows the wheel's hue from white through the full colour to black.
 * The left half sets the saturation (value 1), the right half the value (saturation 1).
 */
public class SVBar extends View {

    /** Used when the dimens are missing (ResProvider returns 0). */
    private static final int FALLBACK_THICKNESS = 16;
    private static final int FALLBACK_POINTER_RADIUS = 12;
    private static final int FALLBACK_POINTER_HALO_RADIUS = 18;
    private static final int FALLBACK_LENGTH = 400;

    private int mBarThickness;
    private int mPointerRadius;
    private int mPointerHaloRadius;
    private int mPreferredLength;
    /** Drawable length of the bar; it starts at x = mPointerHaloRadius. */
    private int mBarLength;

    /**
     * Pointer position as a fraction of the bar length: 0 white, 0.5 full colour, 1 black.
     * Kept as a fraction so it does not depend on whether the view has been measured yet.
     */
    private float mPosition = 0.5f;
    /**
     * Hue in degrees (0..360). It is 0, red, until setColor is called.
     */
    private float mHue;
    /**
     * The colour under the pointer, kept equal to colorAt(mPosition) by moveTo.
     */
    private int mColor;

    private final RectF mBarRect = new RectF();
    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPointerHaloPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Null until setColorPicker is called, and moveTo skips the hand-off while it is null.
     */
    private ColorPickerView mPicker;

    public SVBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        ResProvider res = new ResProvider(getContext());
        mBarThickness = orElse(res.getDimensPx("color_wheel_thickness"), FALLBACK_THICKNESS);
        mPointerRadius = orElse(res.getDimensPx("color_pointer_radius"), FALLBACK_POINTER_RADIUS);
        mPointerHaloRadius = orElse(res.getDimensPx("color_pointer_halo_radius"),
                FALLBACK_POINTER_HALO_RADIUS);
        // A missing radius gives 2 * 0 = 0, so the 400 px fallback applies.
        mPreferredLength = orElse(2 * res.getDimensPx("color_wheel_radius"), FALLBACK_LENGTH);
        mBarLength = mPreferredLength;

        mPointerHaloPaint.setColor(0xff000000);
        // setAlpha comes after setColor because setColor also sets the alpha. This makes the halo
        // a translucent black (0x50 of 0xFF).
        mPointerHaloPaint.setAlpha(0x50);
        // With hue 0 at the middle this is full red. No picker is told here, because none can be
        // set yet.
        mColor = colorAt(mPosition);
        mPointerPaint.setColor(mColor);
    }

    private static int orElse(int value, int fallback) {
        return value > 0 ? value : fallback;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int width;
        if (widthMode == MeasureSpec.EXACTLY) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        } else if (widthMode == MeasureSpec.AT_MOST) {
            // One halo radius is added at each end so the pointer fits at both extremes. Example:
            // 400 + 2 * 18 = 436, capped by the parent's limit.
            width = Math.min(mPreferredLength + 2 * mPointerHaloRadius, MeasureSpec.getSize(widthMeasureSpec));
        } else {
            width = mPreferredLength + 2 * mPointerHaloRadius;
        }
        // The height is always the halo's diameter, whatever heightMeasureSpec says.
        int height = 2 * mPointerHaloRadius;
        setMeasuredDimension(width, height);

        // The length is at least 1, so the division in onTouchEvent never divides by zero when the
        // width is 2 * halo or less.
        mBarLength = Math.max(width - 2 * mPointerHaloRadius, 1);
        // The bar is centred on y = halo radius. Example: halo 18 and thickness 16 give a top of
        // 10 and a bottom of 26.
        mBarRect.set(mPointerHaloRadius, mPointerHaloRadius - mBarThickness / 2f,
                mPointerHaloRadius + mBarLength, mPointerHaloRadius + mBarThickness / 2f);
        updateShader();
    }

    private void updateShader() {
        int full = Color.HSVToColor(new float[] { mHue, 1f, 1f });
        // With null positions the three colours are spaced evenly, so the full hue sits at the
        // middle, matching t = 0.5 in colorAt. CLAMP keeps the end colours beyond the bar's ends.
        mBarPaint.setShader(new LinearGradient(mBarRect.left, 0, mBarRect.right, 0,
                new int[] { Color.WHITE, full, Color.BLACK }, null, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(mBarRect, mBarPaint);
        // Example: mPosition 0.25, length 400 and halo 18 put the pointer at x = 118.
        float x = mPointerHaloRadius + mPosition * mBarLength;
        canvas.drawCircle(x, mPointerHaloRadius, mPointerHaloRadius, mPointerHaloPaint);
        canvas.drawCircle(x, mPointerHaloRadius, mPointerRadius, mPointerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN && getParent() != null) {
            // Stops a parent, such as a scrolling container, from taking over the drag once it has
            // started.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // Converts x to a distance along the bar and clamps it to 0..mBarLength. Example: getX
            // 5 with halo 18 gives -13, which clamps to 0, so t is 0 and the colour is white.
            float x = Math.max(0, Math.min(event.getX() - mPointerHaloRadius, mBarLength));
            moveTo(x / mBarLength);
        }
        // Every event is consumed, so the ACTION_MOVE events of a drag keep arriving.
        return true;
    }

    /** Colour at fraction t: saturation 0..1 over the left half, value 1..0 over the right. */
    private int colorAt(float t) {
        if (t <= 0.5f) {
            // Example: t 0.25 gives saturation 0.5, which for hue 0 is about (255, 128, 128).
            return Color.HSVToColor(new float[] { mHue, t * 2, 1f });
        }
        // Example: t 0.75 gives value 0.5, which for hue 180 is about (0, 128, 128).
        return Color.HSVToColor(new float[] { mHue, 1f, 1f - (t - 0.5f) * 2 });
    }

    /** Moves the pointer and hands the colour under it to the picker. */
    private void moveTo(float t) {
        mPosition = t;
        mColor = colorAt(t);
        mPointerPaint.setColor(mColor);
        if (mPicker != null) {
            mPicker.setNewCenterColor(mColor);
        }
        invalidate();
    }

    /** Takes the hue of color; the pointer keeps its place. */
    public void setColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        mHue = hsv[0];
        updateShader();
        // Moving to the same place recomputes the colour with the new hue and sends it to the
        // picker.
        moveTo(mPosition);
    }

    /** Puts the pointer on the left half at saturation s (0..1). */
    public void setSaturation(float saturation) {
        // Example: saturation 0.6 puts the pointer at t = 0.3.
        moveTo(saturation / 2);
    }

    /** Puts the pointer on the right half at value v (0..1). */
    public void setValue(float value) {
        // Example: value 1 gives 0.5 and value 0 gives 1 (black), so value 0.5 gives 0.75.
        moveTo(0.5f + (1f - value) / 2);
    }

    public void setColorPicker(ColorPickerView picker) {
        mPicker = picker;
    }
}
