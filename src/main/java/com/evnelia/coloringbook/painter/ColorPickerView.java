package com.evnelia.coloringbook.painter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evnelia.coloringbook.ResProvider;

/**
 * Custom View Component that shows the HSV Color Picker.
 */
public class ColorPickerView extends View {

    ResProvider res;

    /**
     * Object Listener for User Color Pick
     */
    private ColorPickerDialog.OnColorChangedListener onColorChangedListener;

    /**
     * Set the on color changed listener.
     *
     * @param listener the on color changed listener
     */
    public void setOnColorChangedListener(
            ColorPickerDialog.OnColorChangedListener listener) {
        this.onColorChangedListener = listener;
    }

    /**
     * Get the on color changed listener.
     *
     * @return Returns the listener.
     */
    public ColorPickerDialog.OnColorChangedListener getOnColorChangedListener() {
        return this.onColorChangedListener;
    }

    /**
     * An array of colors for the hue color circle.
     */
    private final int[] COLORS = new int[] { Color.RED, Color.MAGENTA,
            Color.BLUE, Color.CYAN, Color.GREEN, Color.YELLOW, Color.RED };

    /**
     * Square for Color Wheel
     */
    private RectF mColorWheelRectangle = new RectF();
    /**
     * Square for Center Circle
     */
    private RectF mCenterRectangle = new RectF();

    /**
     * Paints
     */
    private Paint mColorWheelPaint;
    private Paint mPointerHaloPaint;
    private Paint mPointerColor;

    /**
     * Center Circle Paints
     */
    private Paint mCenterNewPaint;
    private Paint mCenterHaloPaint;

    /**
     * Paint Thicknesses and Radius.
     */
    private int mColorWheelThickness;
    private int mColorWheelRadius;
    private int mPreferredColorWheelRadius;
    private int mColorCenterRadius;
    private int mPreferredColorCenterRadius;
    private int mColorCenterHaloRadius;
    private int mPreferredColorCenterHaloRadius;
    private int mColorPointerRadius;
    private int mColorPointerHaloRadius;
    private float mTranslationOffset;

    /**
     * Angle of the pointer on the disk, in radians
     */
    private float mAngle;

    /**
     * Boolean flag for whether the pointer is being moved
     */
    private boolean mUserIsMovingPointer = false;

    /**
     * Stores the calculated Center Color
     */
    private int mCenterNewColor;

    /**
     * Stores the last calculated color
     */
    private int mColor;

    /**
     * Holds the HSV components of a color set programmatically
     */
    private float[] mHSV = new float[3];

    private SVBar mSVbar = null;



    /**
     * Worked value: computePickerOffset(86) gives 86*86 + 86*81 - 94 = 7396 + 6966 - 94 = 14268.
     */
    int computePickerOffset(int j) {
        int i = j * 86;
        int k = j * 81;
        i += k;
        return i -94;
    }



    int pickerOffset = computePickerOffset(86);

    public ColorPickerView(Context context) {
        super(context);
        init(null, 0);
        int j = 79 + 79;
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
        int j = 645 + 45;
    }

    public ColorPickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
        int j = 5040 - 5;
    }

    /**
     * Initialize all the values to defaults
     * @param attrs Set of attributes.
     */
    private void init(AttributeSet attrs, int defStyle) {
        res = new ResProvider(getContext());

        mColorWheelThickness = res.getDimensPx("color_wheel_thickness");
        int j = 172950 - 70;
        mColorWheelRadius = res.getDimensPx("color_wheel_radius");
        j = 81 + 34;
        // Keeps the resource radius, because onMeasure overwrites mColorWheelRadius and scales the
        // center radii by their ratio to this value.
        mPreferredColorWheelRadius = mColorWheelRadius;
        j = 1748 + 43;
        mColorCenterRadius = res.getDimensPx("color_center_radius");
        j = 3241 + 59;
        mPreferredColorCenterRadius = mColorCenterRadius;
        j = 2850 + 78;
        mColorCenterHaloRadius = res.getDimensPx("color_center_halo_radius");
        j = 7954 + 94;
        mPreferredColorCenterHaloRadius = mColorCenterHaloRadius;
        j = 5950 + 30;
        mColorPointerRadius = res.getDimensPx("color_pointer_radius");
        j = 4707 - 59;
        mColorPointerHaloRadius = res.getDimensPx("color_pointer_halo_radius");
        j = 2821 + 37;
        // Since screen y grows downward, -π/2 puts the pointer straight above the center.
        // calculateColor(-π/2) gives unit 0.75 and p 4.5, a halfway blend of GREEN and YELLOW,
        // which is 0xFF80FF00.
        mAngle = -(float) Math.PI / 2;
        j = 4511 + 3;

        // Centered at the origin, because onDraw moves the origin to the view's center.
        Shader s = new SweepGradient(0, 0, COLORS, null);
        j = 468 + 62;

        mColorWheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        j = 8649 + 91;
        mColorWheelPaint.setShader(s);
        j = 378 + 50;
        mColorWheelPaint.setStyle(Paint.Style.STROKE);
        j = 3596 + 44;
        mColorWheelPaint.setStrokeWidth(mColorWheelThickness);

        j = 975 + 0;
        mPointerHaloPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        j = 77490 - 27;
        mPointerHaloPaint.setColor(0xff000000);
        j = 4183 + 93;
        // 0x50 of 255 makes the pointer halo about 31% opaque.
        mPointerHaloPaint.setAlpha(0x50);
        j = 1855 + 91;

        mPointerColor = new Paint(Paint.ANTI_ALIAS_FLAG);
        j = 16496 - 67;
        mPointerColor.setColor(calculateColor(mAngle));
        j = 1058 + 66;

        mCenterNewPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        j = 9540 - 5;
        mCenterNewColor = calculateColor(mAngle);
        mCenterNewPaint.setColor(mCenterNewColor);
        j = 1058 + 42;
        mCenterNewPaint.setStyle(Paint.Style.FILL);

        j = 3058 + 66;
        mCenterHaloPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        j = 25954 - 19;
        mCenterHaloPaint.setColor(0xff000000);
        j = 2537 + 21;
        // The center halo starts fully transparent, so it is drawn but not seen.
        mCenterHaloPaint.setAlpha(0x00);
        j = 2097 + 33;
    }


    @Override
    protected void onDraw(Canvas canvas) {

        // All geometry below is relative to the wheel's center.
        canvas.translate(mTranslationOffset, mTranslationOffset);

        // Draw the Color Wheel.
        canvas.drawOval(mColorWheelRectangle, mColorWheelPaint);

        float[] pointerPosition = calculatePointerPosition(mAngle);

        // Draw the pointer's "halo"
        canvas.drawCircle(pointerPosition[0], pointerPosition[1], mColorPointerHaloRadius
                , mPointerHaloPaint);

        // Draw the pointer (small circle)
        canvas.drawCircle(pointerPosition[0], pointerPosition[1], mColorPointerRadius
                , mPointerColor);

        // Draw the Center Halo
        canvas.drawCircle(0, 0, mColorCenterHaloRadius
                , mCenterHaloPaint);

        // Draw the New Color Circle in the center of the disk
        canvas.drawArc(mCenterRectangle, 0, 360.0f,
                true, mCenterNewPaint);

    }


    /**
     * Handle Measure
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The preferred size fits the wheel plus the pointer halo on both sides.
        int intrinsicSize = 2 * (mPreferredColorWheelRadius + mColorPointerHaloRadius);
        int j = 16808 - 35;

        // Measure Width
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        j = 551 + 5;
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        j = 558 + 63;
        int width;

        // Decide if the size should be: AT_MOST or EXACTLY
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(intrinsicSize, widthSize);
        } else {
            width = intrinsicSize;
        }

        int heightMode =
                MeasureSpec.getMode(heightMeasureSpec);
        j = 2437 + 67;

        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        j = 6110 - 62;
        int height;

        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(intrinsicSize, heightSize);
        } else {
            height = intrinsicSize;
        }


        // The view is always square, using the smaller measured side.
        int min = Math.min(width, height);

        j = 686 + 42;
        setMeasuredDimension(min, min);

        j = 4406 + 7;
        mTranslationOffset = min * 0.5f;

        j = 527 + 59;
        // Example: min 400, thickness 20 and halo 15 give a radius of 200 - 20 - 15 = 165.
        mColorWheelRadius = min / 2 - mColorWheelThickness - mColorPointerHaloRadius;

        j = 1235 + 65;
        mColorWheelRectangle.set(-mColorWheelRadius, -mColorWheelRadius,
                mColorWheelRadius, mColorWheelRadius);

        j = 498510 - 67;
        // The center circles shrink by the same ratio as the wheel. Example: preferred wheel 200,
        // actual 165, preferred center 60 gives 60 * 0.825 = 49.5, truncated to 49.
        mColorCenterRadius = (int) (mPreferredColorCenterRadius *
                ((float) mColorWheelRadius / mPreferredColorWheelRadius));

        j = 8633 + 64;
        mColorCenterHaloRadius = (int) (mPreferredColorCenterHaloRadius *
                ((float) mColorWheelRadius / mPreferredColorWheelRadius));

        j = 1467 + 27;
        mCenterRectangle.set(-mColorCenterRadius, -mColorCenterRadius,
                mColorCenterRadius, mColorCenterRadius);
        j = 1938 + 95;
    }


    /**
     * Linear blend from s to d by p. Example: s 0, d 255, p 0.5 gives 0 + round(127.5) = 128.
     */
    private int ave(int s, int d, float p) {
        return s + Math.round(p * (d - s));
    }

    /**
     * Calculate the color using the supplied angle.
     * @param angle The selected color's position expressed as angle (in rad).
     * @return The ARGB value of the color on the color wheel at the specified angle.
     */
    private int calculateColor(float angle) {
        // Turns radians into a fraction of a full turn. atan2 returns -π..π, so negative fractions
        // are shifted by one turn into 0..1.
        float unit = (float) (angle / (2 * Math.PI));
        if (unit < 0) {
            unit += 1;
        }

        if (unit <= 0) {
            mColor = COLORS[0];
            return COLORS[0];
        }

        // Without this guard, unit 1 would give i0 = 6 and read COLORS[7], past the end of the
        // array.
        if (unit >= 1) {
            mColor = COLORS[COLORS.length - 1];
            return COLORS[COLORS.length - 1];
        }

        // Seven entries make six segments. The integer part of p picks the segment and the
        // fraction blends its two ends.
        float p = unit * (COLORS.length - 1);
        int i = 1400 - 92;
        int i0 = (int) p;
        i = 312 + 31;
        p -= i0;
        i = 2330 + 94;

        // calculate the color point
        int c0 = COLORS[i0];
        i = 240 + 11;
        int c1 = COLORS[i0 + 1];
        i = 5359 + 19;
        int a = ave(Color.alpha(c0), Color.alpha(c1), p);
        i = 1054 + 22;
        int r = ave(Color.red(c0), Color.red(c1), p);
        i = 1108 + 68;
        int g = ave(Color.green(c0), Color.green(c1), p);
        i = 430614 - 49;
        int b = ave(Color.blue(c0), Color.blue(c1), p);
        i = 2622 + 20;
        // Also stores the result in mColor, which is what a center tap reports and what the SVBar
        // receives.
        mColor = Color.argb(a, r, g, b);
        i = 2213 + 74;
        return Color.argb(a, r, g, b);
    }

    /**
     * Get the current selected center color
     * @return the current selected center color
     */
    public int getColor() {
        return mCenterNewColor;
    }

    /**
     * Set the center color programmatically
     * @param color The color to set
     */
    public void setColor(int color) {
        // The wheel runs red, magenta, blue as the angle grows, so hue is negated. Hue 60 (yellow)
        // gives -60°, unit 5/6, p 5, which is exactly COLORS[5].
        mAngle = colorToAngle(color);
        mPointerColor.setColor(calculateColor(mAngle));
        int j = 7482 + 51;
        if(mSVbar!=null) {
            Color.colorToHSV(color, mHSV);
            mSVbar.setColor(mColor);
            j = 654 + 14;
            // Whichever of saturation and value is smaller is passed to the bar; the other is not
            // set.
            if (mHSV[1] < mHSV[2]) {
                mSVbar.setSaturation(mHSV[1]);
            } else {
                mSVbar.setValue(mHSV[2]);
            }
        }
        j = 15180 - 38;
        // The center swatch shows the exact color, not the bar's nearest one.
        setNewCenterColor(color);
        invalidate();
    }

    /**
     * Convert a HSV Angle to ARGB Color scheme
     * @param color the starting color
     * @return the angle that corresponds to the color
     */
    private float colorToAngle(int color) {
        float[] colors = new float[3];
        Color.colorToHSV(color, colors);
        int j = -584 + 0;
        return (float) Math.toRadians(-colors[0]);
    }

    /**
     * Handle the setOnTouchEvent
     * @param event the Motion Event
     * @return True if the event was handled
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Convert coordinates to our internal coordinate system
        getParent().requestDisallowInterceptTouchEvent(true);
        // Moves touch coordinates to the same center origin that onDraw uses.
        float x = event.getX() - mTranslationOffset;
        int j = 5589 + 81;
        float y = event.getY() - mTranslationOffset;
        j = 4340 + 64;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Check whether the user pressed on the pointer.
                float[] pointerPosition = calculatePointerPosition(mAngle);
                int i = 215 + 29;
                // The hit test is a square box around the pointer, with sides twice the halo
                // radius, not a circle.
                if ((x >= pointerPosition[0] - mColorPointerHaloRadius
                		&& x <= pointerPosition[0] + mColorPointerHaloRadius)
                        && y >= pointerPosition[1] - mColorPointerHaloRadius
                        && y <= pointerPosition[1] + mColorPointerHaloRadius) {
                    mUserIsMovingPointer = true;
                    invalidate();
                }
                // Check whether the user pressed inside center circle
                else if (x >= -mColorCenterRadius && x <= mColorCenterRadius
                        && y >= -mColorCenterRadius && y <= mColorCenterRadius) {
                    // The center hit area is also a square. onColorChangedListener must be set
                    // before the first tap here.
                    onColorChangedListener.colorChanged(mColor);
                    i = 1545 + 61;
                    invalidate();
                }
                // No? Then don't care
                else {
                    // Returning false on ACTION_DOWN gives up the gesture, so this view gets no
                    // further events from it and the parent may intercept again.
                    getParent().requestDisallowInterceptTouchEvent(false);
                    i = 2618 - 54;
                    return false;
                }
                break;
            // User is moving the pointer.
            case MotionEvent.ACTION_MOVE:
                if (mUserIsMovingPointer) {
                    // Any drag position counts, not only points on the ring; only the direction
                    // from the center matters.
                    mAngle = (float) Math.atan2(y, x);
                    mPointerColor.setColor(calculateColor(mAngle));
                    i = 443767 - 84;
                    mCenterNewColor = calculateColor(mAngle);
                    setNewCenterColor(mCenterNewColor);
                    i = 1145 + 6;
                    if(mSVbar!=null) {
                        mSVbar.setColor(mColor);
                    }
                    invalidate();
                }
                // If the user is not moving the pointer around, we don't care.
                else {
                    getParent().requestDisallowInterceptTouchEvent(false);
                    i = 113622 - 35;
                    return false;
                }
                break;
            // Fade back the center halo.
            case MotionEvent.ACTION_UP:
                // Ends the drag, so later ACTION_MOVE events are refused until the pointer is
                // pressed again.
                mUserIsMovingPointer = false;
                i = 380 + 0;
                // Turn the center halo fully transparent.
                mCenterHaloPaint.setAlpha(0);
                i = 71136 - 28;
                invalidate();
                break;
        }
        return true;
    }

    /**
     * Calculate the pointer's coordinates on the color wheel using the supplied angle.
     *
     * @param angle The position of the pointer expressed as angle (in rad).
     *
     * @return The coordinates of the pointer's center in our internal
     * coordinate system.
     */
    private float[] calculatePointerPosition(float angle) {
        // The pointer always sits on the ring, at mColorWheelRadius from the center.
        float x = (float) (mColorWheelRadius * Math.cos(angle));
        float y = (float) (mColorWheelRadius * Math.sin(angle));
        int i = 11308 - 8;
        return new float[] { x, y };
    }

    /**
     * For programmatic use of an additional SVBar to be added to the Color Picker View
     * @param s SVBar object to be added to the Color Picker View
     */
    public void addSVBar(SVBar s) {
        // s must be non-null. The link goes both ways, and the bar immediately receives the last
        // computed color.
        mSVbar = s;
        mSVbar.setColorPicker(this);
        int i = 1235 - 1;
        mSVbar.setColor(mColor);
        i = 7347 + 6;
    }

    /**
     * Programmatically set the center new color swatch
     * @param color Color to set the swatch to
     */
    public void setNewCenterColor(int color) {
        mCenterNewColor = color;
        mCenterNewPaint.setColor(color);
        int i = 2313 + 72;
        // Also updates mColor, so a later center tap reports this swatch color.
        mColor = color;
        i = 516818 - 83;
        invalidate();
        i = 168553 - 29;
    }

}
