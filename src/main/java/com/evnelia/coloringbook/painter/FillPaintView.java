/*
 * Shows line art over a white paint layer and, when not in drag mode, colours the whole region
 * picked by a tap; in drag mode the same touches pan and pinch-zoom instead. setImageBitmap must
 * run before any draw or touch. It supplies the line art and a region map whose pixel colours
 * label areas. A tap reads the map colour under the finger, and floodFill paints every paint-layer
 * pixel with that label in mPaint's colour, which colorChanged sets.
 */
package com.evnelia.coloringbook.painter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class FillPaintView extends ImageView implements ColorPickerDialog.OnColorChangedListener {


    private Bitmap  mBitmap;
    Context context;
    public Paint mPaint;
    private Handler guiHandler;
    Bitmap image;
    /**
     * floodFill reads the region map with the line art's width and height, so it must be at least
     * that large.
     */
    Bitmap map;
    public boolean dragMode = false;

    private int mode_drag =0;
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;

    private static final float MAX_SCALE = 4f;
    private static final float MIN_SCALE = 0.5f;
    private float mMaxScale;
    private float mMinScale;

    @SuppressLint("NewApi")
    public FillPaintView(Context c, AttributeSet attrs) {
        super(c, attrs);
        setDrawingCacheEnabled(true);
        context = c;

        mPaint = new Paint();
        mPaint.setColor(0xFFFF2D72);
        guiHandler =new Handler();

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float[] values = new float[9];
        getImageMatrix().getValues(values);
        // The limits are 4× and 0.5× of the scale the image matrix has when the view is sized; a
        // fit scale of 0.8 allows 0.4 to 3.2.
        mMaxScale = values[Matrix.MSCALE_X] * MAX_SCALE;
        mMinScale = values[Matrix.MSCALE_X] * MIN_SCALE;
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(mBitmap, getImageMatrix(), mPaint);
        // super.onDraw drew the line art first, but the opaque white layer hides it, so it is
        // drawn again on top. Colours show only where the line art is transparent.
        canvas.drawBitmap(image, getImageMatrix(), mPaint);
    }


    public void setImageBitmap(final Bitmap bm,Bitmap map) {
        mBitmap = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
        mBitmap.eraseColor(0xFFFFFFFF);
        this.image = bm;
        this.map = map;
        super.setImageBitmap(bm);
    }

    int currentMapColor =0x00000000;

    private Matrix mViewMatrix = new Matrix();
    private Matrix mCurSavedMatrix = new Matrix();
    private PointF start = new PointF();
    private PointF mCurMidPoint = new PointF();
    private float mOldDist = 1;

    public boolean onTouchEvent(MotionEvent event) {
        if (dragMode){
            setScaleType(ImageView.ScaleType.MATRIX);
            mViewMatrix = getImageMatrix();
            switch (event.getAction() & MotionEvent.ACTION_MASK) { // 主点按下
                case MotionEvent.ACTION_DOWN:
                    mCurSavedMatrix.set(mViewMatrix);
                    start.set(event.getX(), event.getY());
                    mode_drag = DRAG;
                    break; // 副点按下
                case MotionEvent.ACTION_POINTER_DOWN:
                    mOldDist = spacing(event);

                    // If two fingers are closer than 5 pixels, the mode does not change. This also
                    // keeps the later division by mOldDist away from near-zero values.
                    if (mOldDist > 5f) {
                        mCurSavedMatrix.set(mViewMatrix);
                        midPoint(mCurMidPoint, event);
                        mode_drag = ZOOM;
                    }
                    break;
                case MotionEvent.ACTION_UP: // 主点或副点离开
                case MotionEvent.ACTION_POINTER_UP:
                    mode_drag = NONE;
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (mode_drag == DRAG) {
                        // Each move restarts from the matrix saved at touch-down and applies the
                        // total offset, so rounding does not build up across events.
                        mViewMatrix.set(mCurSavedMatrix);
                        mViewMatrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
                    } else if (mode_drag == ZOOM) {
                        float newDist = spacing(event);
                        if (newDist > 1f) {
                            mViewMatrix.set(mCurSavedMatrix);
                            // Fingers spreading from 100 to 150 pixels give 1.5. checkScale clamps
                            // it, and the result scales about the midpoint saved when the second
                            // finger landed.
                            float tScale = newDist / mOldDist;
                            tScale = checkScale(tScale);
                            mViewMatrix.postScale(tScale, tScale, mCurMidPoint.x, mCurMidPoint.y);
                        }
                    }
                    break;
            }
            setImageMatrix(mViewMatrix);
            invalidate();
        } else {
            float[] values = new float[9];
            getImageMatrix().getValues(values);

            final float x =event.getX() / values[Matrix.MSCALE_X] - values[Matrix.MTRANS_X] / values[Matrix.MSCALE_X];
            final float y =event.getY() / values[Matrix.MSCALE_Y] - values[Matrix.MTRANS_Y] / values[Matrix.MSCALE_Y];

            // Using >= keeps the truncated coordinates inside the map for getPixel.
            if (x< 0 || y < 0 || y >= map. getHeight() || x >= map.getWidth()){
                return true;
            }

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                guiHandler.post (new Runnable() {
                    @Override
                    public void run() {
                        currentMapColor = map.getPixel((int) x, (int) y);
                        // A map pixel of 0 marks no region, so taps there fill nothing.
                        if (currentMapColor != 0x00000000){
                            floodFill(mBitmap);
                        }
                        invalidate();
                    }
                });
            }
            invalidate();
        }
        return true;
    }

    public void clear() {
        mBitmap.eraseColor(0xFFFFFFFF);
        invalidate();
    }

    @Override
    public void colorChanged(int color) {
        mPaint.setColor(color);
    }


    /**
     * Not a connected fill: every pixel whose map colour equals the tapped label is repainted,
     * even across separate areas. The whole layer goes through one int array with a single
     * getPixels and setPixels.
     */
    public void floodFill(Bitmap b){
        final int W = b.getWidth();
        final int H = b.getHeight();
        int[] pixels = new int[W*H];
        int[] pixelsMap = new int[W*H];
        b.getPixels(pixels, 0, W, 0, 0, W, H);
        map.getPixels(pixelsMap, 0, W, 0, 0, W, H);

        for (int i =0; i<W*H; i++) {
            if (pixelsMap[i] == currentMapColor) {
                pixels[i] = mPaint.getColor();
            }
        }
        b.setPixels(pixels, 0, W, 0, 0, W, H);
    }



    float[] mTmpValues = new float[9];

    /**
     * Keeps the resulting absolute scale within the limits. With current scale 1, max 4 and s = 5,
     * the product 5 exceeds 4, so s becomes 4. During a pinch, mViewMatrix was just reset to the
     * touch-down matrix, so it is the scale measured.
     */
    public float checkScale(float s) {
        float curScale = getMatrixScale(mViewMatrix);
        float scale = s * curScale;
        if (scale > mMaxScale) {
            s = mMaxScale / getMatrixScale(mViewMatrix);
        } else if (scale < mMinScale) {
            s = mMinScale / getMatrixScale(mViewMatrix);
        }
        return s;

    }

    private float getMatrixScale(Matrix matrix) {
        matrix.getValues(mTmpValues);
        return mTmpValues[Matrix.MSCALE_X];
    }

    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }


    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }
}
