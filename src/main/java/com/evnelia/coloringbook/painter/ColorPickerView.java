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



    public ColorPickerView(Context context) {
        super(context);
        init(null, 0);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public ColorPickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * Initialize all the values to defaults
     * @param attrs Set of attributes.
     */
    private void init(AttributeSet attrs, int defStyle) {
        res = new ResProvider(getContext());

        mColorWheelThickness = res.getDimensPx("color_wheel_thickness");
        mColorWheelRadius = res.getDimensPx("color_wheel_radius");
        // Keeps the resource radius, because onMeasure overwrites mColorWheelRadius and scales the
        // center radii by their ratio to this value.
        mPreferredColorWheelRadius = mColorWheelRadius;
        mColorCenterRadius = res.getDimensPx("color_center_radius");
        mPreferredColorCenterRadius = mColorCenterRadius;
        mColorCenterHaloRadius = res.getDimensPx("color_center_halo_radius");
        mPreferredColorCenterHaloRadius = mColorCenterHaloRadius;
        mColorPointerRadius = res.getDimensPx("color_pointer_radius");
        mColorPointerHaloRadius = res.getDimensPx("color_pointer_halo_radius");
        // Since screen y grows downward, -π/2 puts the pointer straight above the center.
        // calculateColor(-π/2) gives unit 0.75 and p 4.5, a halfway blend of GREEN and YELLOW,
        // which is 0xFF80FF00.
        mAngle = -(float) Math.PI / 2;

        // Centered at the origin, because onDraw moves the origin to the view's center.
        Shader s = new SweepGradient(0, 0, COLORS, null);

        mColorWheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mColorWheelPaint.setShader(s);
        mColorWheelPaint.setStyle(Paint.Style.STROKE);
        mColorWheelPaint.setStrokeWidth(mColorWheelThickness);

        mPointerHaloPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPointerHaloPaint.setColor(0xff000000);
        // 0x50 of 255 makes the pointer halo about 31% opaque.
        mPointerHaloPaint.setAlpha(0x50);

        mPointerColor = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPointerColor.setColor(calculateColor(mAngle));

        mCenterNewPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCenterNewColor = calculateColor(mAngle);
        mCenterNewPaint.setColor(mCenterNewColor);
        mCenterNewPaint.setStyle(Paint.Style.FILL);

        mCenterHaloPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCenterHaloPaint.setColor(0xff000000);
        // The center halo starts fully transparent, so it is drawn but not seen.
        mCenterHaloPaint.setAlpha(0x00);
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

        // Measure Width
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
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

        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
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

        setMeasuredDimension(min, min);

        mTranslationOffset = min * 0.5f;

        // Example: min 400, thickness 20 and halo 15 give a radius of 200 - 20 - 15 = 165.
        mColorWheelRadius = min / 2 - mColorWheelThickness - mColorPointerHaloRadius;

        mColorWheelRectangle.set(-mColorWheelRadius, -mColorWheelRadius,
                mColorWheelRadius, mColorWheelRadius);

        // The center circles shrink by the same ratio as the wheel. Example: preferred wheel 200,
        // actual 165, preferred center 60 gives 60 * 0.825 = 49.5, truncated to 49.
        mColorCenterRadius = (int) (mPreferredColorCenterRadius *
                ((float) mColorWheelRadius / mPreferredColorWheelRadius));

        mColorCenterHaloRadius = (int) (mPreferredColorCenterHaloRadius *
                ((float) mColorWheelRadius / mPreferredColorWheelRadius));

        mCenterRectangle.set(-mColorCenterRadius, -mColorCenterRadius,
                mColorCenterRadius, mColorCenterRadius);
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
        int i0 = (int) p;
        p -= i0;

        // calculate the color point
        int c0 = COLORS[i0];
        int c1 = COLORS[i0 + 1];
        int a = ave(Color.alpha(c0), Color.alpha(c1), p);
        int r = ave(Color.red(c0), Color.red(c1), p);
        int g = ave(Color.green(c0), Color.green(c1), p);
        int b = ave(Color.blue(c0), Color.blue(c1), p);
        // Also stores the result in mColor, which is what a center tap reports and what the SVBar
        // receives.
        mColor = Color.argb(a, r, g, b);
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
        if(mSVbar!=null) {
            Color.colorToHSV(color, mHSV);
            mSVbar.setColor(mColor);
            // Whichever of saturation and value is smaller is passed to the bar; the other is not
            // set.
            if (mHSV[1] < mHSV[2]) {
                mSVbar.setSaturation(mHSV[1]);
            } else {
                mSVbar.setValue(mHSV[2]);
            }
        }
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
        float y = event.getY() - mTranslationOffset;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Check whether the user pressed on the pointer.
                float[] pointerPosition = calculatePointerPosition(mAngle);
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
                    invalidate();
                }
                // No? Then don't care
                else {
                    // Returning false on ACTION_DOWN gives up the gesture, so this view gets no
                    // further events from it and the parent may intercept again.
                    getParent().requestDisallowInterceptTouchEvent(false);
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
                    mCenterNewColor = calculateColor(mAngle);
                    setNewCenterColor(mCenterNewColor);
                    if(mSVbar!=null) {
                        mSVbar.setColor(mColor);
                    }
                    invalidate();
                }
                // If the user is not moving the pointer around, we don't care.
                else {
                    getParent().requestDisallowInterceptTouchEvent(false);
                    return false;
                }
                break;
            // Fade back the center halo.
            case MotionEvent.ACTION_UP:
                // Ends the drag, so later ACTION_MOVE events are refused until the pointer is
                // pressed again.
                mUserIsMovingPointer = false;
                // Turn the center halo fully transparent.
                mCenterHaloPaint.setAlpha(0);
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
        mSVbar.setColor(mColor);
    }

    /**
     * Programmatically set the center new color swatch
     * @param color Color to set the swatch to
     */
    public void setNewCenterColor(int color) {
        mCenterNewColor = color;
        mCenterNewPaint.setColor(color);
        // Also updates mColor, so a later center tap reports this swatch color.
        mColor = color;
        invalidate();
    }

}
