/*
 * Shows an image beneath a white cover layer and erases that cover wherever a finger drags, so the
 * image shows through. setImageBitmap sizes the cover to the shown bitmap and sets firstDraw, so
 * the next onDraw paints a greyscale copy of the second bitmap onto it. Each draw then places the
 * cover over the image using the view's image matrix. Touches are mapped into bitmap coordinates
 * and posted to a Handler, which builds smoothed paths and draws them with a clearing paint onto
 * the cover's canvas.
 */
package com.evnelia.coloringbook.painter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.evnelia.coloringbook.EasyPaintActivity;

public class EasyPaintView extends ImageView {


    /**
     * Cover layer in bitmap coordinates; it stays null until setImageBitmap runs, and onDraw,
     * onTouchEvent and clear all dereference it.
     */
    private Bitmap  mBitmap;
    private Canvas  mCanvas;
    private Path    mPath;
    private Paint mBitmapPaint;
    Context context;
    public Paint mPaint;
    private float mX, mY;
    private Handler guiHandler;
    Bitmap monochromeBm;
    EasyPaintActivity activity;

    @SuppressLint("NewApi")
    public EasyPaintView(Context c, AttributeSet attrs, EasyPaintActivity activity) {
        super(c, attrs);
        setDrawingCacheEnabled(true);
        context = c;

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(40);
        // CLEAR mode sets stroked cover pixels to fully transparent, so the black colour above
        // never shows. The width of 40 is in bitmap pixels because strokes go onto the bitmap's
        // own canvas.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        mCanvas = new Canvas();
        guiHandler =new Handler();

        this.activity = activity;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

    }




    public void setImageBitmap(Bitmap bm, Bitmap mon) {
        super.setImageBitmap(bm);
        monochromeBm = mon;
        // The cover takes the displayed bitmap's size. The monochrome bitmap is drawn at its
        // origin, so a size mismatch leaves white margins or crops it.
        mBitmap = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
        mBitmap.eraseColor(Color.WHITE);
        mCanvas = new Canvas(mBitmap);
        firstDraw = true;
    }

    boolean firstDraw = true;

    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFFFFFFFF);
        super.onDraw(canvas);

        // Runs once after each setImageBitmap or clear. Saturation 0 turns the monochrome bitmap
        // grey before it is painted over the white cover.
        if (firstDraw) {
            ColorMatrix colForFilter = new ColorMatrix();
            colForFilter.setSaturation(0);

            ColorMatrixColorFilter matrixColorFilter = new ColorMatrixColorFilter(colForFilter);

            Paint paintForColorMatrix = new Paint();
            paintForColorMatrix.setColorFilter(matrixColorFilter);

            mCanvas.drawBitmap(monochromeBm,  0f, 0f, paintForColorMatrix);
            firstDraw = false;
        }

        canvas.drawBitmap(mBitmap, getImageMatrix(), mBitmapPaint);
    }

    private void touch_start(float x, float y) {
        mCanvas.drawPoint(x, y, mPaint);
        mPath = new Path();
        mPath.reset();
        mPath.moveTo(x, y);
        mX = x;
        mY = y;
    }

    private void touch_move(float x, float y) {
        // The stroke may enter the image without a preceding down event inside it
        if (mPath == null) {
            touch_start(x, y);
            return;
        }
        // Each segment curves toward the midpoint of the previous and new positions, with the
        // previous position as control point, which smooths jagged input. Redrawing the whole path
        // each time does no harm, because clearing a pixel twice gives the same result.
        mPath.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
        mX = x;
        mY = y;
        mCanvas.drawPath(mPath, mPaint);
    }

    private void touch_up() {
        if (mPath == null) {
            return;
        }
        mCanvas.drawPath(mPath, mPaint);
        // The stroke ends here, so the next one entering from outside starts afresh.
        mPath = null;
    }

    public boolean onTouchEvent(MotionEvent event) {
        activity.setMenuVisibility(false);

        float[] values1 = new float[9];
        getImageMatrix().getValues(values1);

        // Undoes only the matrix's scale and translation. With scale 2 and translation 100, a
        // touch at x 300 maps to 300/2 − 100/2 = 100 bitmap pixels.
        final float x =event.getX() / values1[Matrix.MSCALE_X] - values1[Matrix.MTRANS_X] / values1[Matrix.MSCALE_X];
        final float y =event.getY() / values1[Matrix.MSCALE_Y] - values1[Matrix.MTRANS_Y] / values1[Matrix.MSCALE_Y];

        // Touches off the bitmap are still consumed, so the gesture keeps coming here; a lift
        // there still ends the stroke.
        if ((x< 0 || y < 0 || y > mBitmap. getHeight() || x > mBitmap.getWidth()) && event.getAction() != MotionEvent.ACTION_UP){
            return true;
        }
        switch (event.getAction()) {

        case MotionEvent.ACTION_DOWN:

            // Posting defers each stroke step until after this event returns, in arrival order.
            // That is why x and y are captured as finals.
            guiHandler.post (new Runnable() {
                @Override
                public void run() {
                    touch_start(x, y);
                    invalidate();
                }
            });
            break;
        case MotionEvent.ACTION_MOVE:
            guiHandler.post (new Runnable() {
                @Override
                public void run() {
                    touch_move(x, y);
                    invalidate();
                }
            });
            break;
        case MotionEvent.ACTION_UP:
            guiHandler.post (new Runnable() {
                @Override
                public void run() {
                    touch_up();
                    invalidate();
                }
            });
            break;
        }


        return true;
    }

    public void setWidth(int w) {
        mPaint.setStrokeWidth(w);
    }

    public void clear() {
        // Only the cover is whited out; the greyscale copy returns on the next draw because
        // firstDraw is set again.
        mBitmap.eraseColor(Color.WHITE);
        firstDraw = true;
        invalidate();
    }


}
