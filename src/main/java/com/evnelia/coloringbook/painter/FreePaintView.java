/*
 * A zoomable ImageView for a coloring page. In drag mode, a one-finger drag pans the image matrix
 * and a two-finger pinch zooms it. Otherwise each touch is mapped into bitmap coordinates and,
 * through a Handler, paints a stroke or fills a region. Strokes and fills land in mBitmap, which
 * onDraw composites into mMapBitmap, and then draws under the line-art image using the view's
 * matrix. setImageBitmap must run before any draw or touch, because it creates the bitmaps and
 * canvases that the other methods use.
 */
package com.evnelia.coloringbook.painter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.evnelia.coloringbook.FreePaintActivity;

public class FreePaintView extends ImageView implements
		ColorPickerDialog.OnColorChangedListener {

	/**
	 * These are not final, and setMode accepts any int; only these four values are ever compared
	 * against.
	 */
	public static int MODE_PENCIL = 0;
	public static int MODE_BRUSH = 1;
	public static int MODE_FILL = 2;
	public static int MODE_ERASER = 3;

	public boolean dragMode = false;
	private int mode = MODE_PENCIL;
	/**
	 * Set to DRAG on the first finger down, and to ZOOM once a second finger lands more than 5 px
	 * away.
	 */
	private int mode_drag = NONE;
	// these matrices will be used to move and zoom image
	private Matrix mViewMatrix = new Matrix();
	private Matrix mCurSavedMatrix = new Matrix();
	// pointers for touch management
	private PointF start = new PointF();
	private PointF mCurMidPoint = new PointF();
	/**
	 * Finger spacing when the pinch began; the pinch scale is the current spacing divided by this
	 * value.
	 */
	private float mOldDist = 1f;
	// limit zooming
	private float mMaxScale;
	private float mMinScale;
	/**
	 * Scratch array reused by getMatrixScale on every call.
	 */
	float[] mTmpValues = new float[9];
	// guiHandler
	private Handler guiHandler;
	/**
	 * Region map: the pixels whose RGB lies near the touched map pixel form the area that a fill
	 * or stroke may colour.
	 */
	Bitmap map;
	int currentMapColor = 0;

	Bitmap image;
	// tolerance for area detection
	protected int[] tolerance = { 20, 20, 20 };

	protected int[] startColor = new int[3];

	/**
	 * Paint colour saved when an eraser stroke starts, and restored in touch_up.
	 */
	int oldColor;
	Context context;

	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	// for paint
	private Paint mBitmapPaint;
	/**
	 * Layer for the current stroke or fill, cleared to transparent on each ACTION_DOWN.
	 */
	private Bitmap mBitmap;

	
	private Bitmap mMapBitmap;
	private Canvas mMapCanvas;
	private Canvas mCanvas;
	private Path mPath;
	public Paint mPaint;
	private float mX;
	private float mY;
	/**
	 * Copy of mMapBitmap taken at stroke start, with the touched region made transparent, so that
	 * drawing it over the stroke hides paint outside the region.
	 */
	private Bitmap mOldBitmap;
	Bitmap tmp;
	private FreePaintActivity activity;

	@SuppressLint("NewApi")
	public FreePaintView(Context c, AttributeSet attrs,
			final FreePaintActivity activity) {

		super(c, attrs);
		this.activity = activity;
		setDrawingCacheEnabled(true);
		context = c;

		mPaint = new Paint();
		mBitmapPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(0xFFFF2D72);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(15);
		mCanvas = new Canvas();
		guiHandler = new Handler();

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		float[] values = new float[9];
		getImageMatrix().getValues(values);
		// For example, a fitted scale of 0.5 gives a maximum of 2.0 and a minimum of 0.25.
		mMaxScale = values[Matrix.MSCALE_X] * 4;
		mMinScale = values[Matrix.MSCALE_X] / 2f;
	}

	public void setImageBitmap(Bitmap bm, Bitmap map) {
		mBitmap = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(),
				Bitmap.Config.ARGB_8888);
		mBitmap.eraseColor(0xFFFFFFFF);
		mMapBitmap = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(),
				Bitmap.Config.ARGB_8888);
		mMapBitmap.eraseColor(0xFFFFFFFF);
		mOldBitmap = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(),
				Bitmap.Config.ARGB_8888);

		mCanvas = new Canvas(mBitmap);
		mMapCanvas = new Canvas(mMapBitmap);

		this.map = map;
		this.image = bm;
		super.setImageBitmap(bm);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// In pencil and brush modes, the stroke is drawn first and the snapshot second, which
		// clips the stroke to the region; fill and eraser output goes on unclipped.
		mMapCanvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
		if ((mode != MODE_FILL) & (mode != MODE_ERASER))
			mMapCanvas.drawBitmap(mOldBitmap, 0, 0, mBitmapPaint);

		canvas.drawBitmap(mMapBitmap, getImageMatrix(), mBitmapPaint);
		// The line art is drawn last, so it stays above the colours.
		canvas.drawBitmap(image, getImageMatrix(), mBitmapPaint);

		setDrawingCacheEnabled(true);
	}

	private void touch_start(float x, float y) {
		// The dot makes a tap with no movement still leave a mark.
		mCanvas.drawPoint(x, y, mPaint);
		mPath = new Path();
		mPath.reset();
		mPath.moveTo(x, y);
		mX = x;
		mY = y;
	}

	private void touch_move(float x, float y) {
		// No stroke was started inside the picture.
		if (mPath == null)
			return;
		// Curves to the midpoint, using the previous point as the control: going from (10,10) to
		// (20,30) ends the curve at (15,20).
		mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);

		mX = x;
		mY = y;

		// The whole growing path is redrawn into mBitmap on each move.
		mCanvas.drawPath(mPath, mPaint);
	}

	private void touch_up() {
		if (mPath == null)
			return;
		mPath.lineTo(mX, mY);
		mCanvas.drawPath(mPath, mPaint);
		// With the path cleared, later moves or lifts are ignored until the next down.
		mPath = null;

		if (mode == MODE_ERASER)
			mPaint.setColor(oldColor);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		activity.setMenuVisibility(false);

		if (dragMode) {
			setScaleType(ScaleType.MATRIX);
			mViewMatrix = getImageMatrix();

			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				mCurSavedMatrix.set(mViewMatrix);
				start.set(event.getX(), event.getY());
				mode_drag = DRAG;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				mOldDist = spacing(event);
				// Tiny spacings are ignored, so the scale never divides by a near-zero distance.
				if (mOldDist > 5f) {
					mCurSavedMatrix.set(mViewMatrix);
					midPoint(mCurMidPoint, event);
					mode_drag = ZOOM;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				mode_drag = NONE;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mode_drag == DRAG) {
					mViewMatrix.set(mCurSavedMatrix);
					// The offset is measured from the saved matrix and the down point, not from
					// the previous move.
					mViewMatrix.postTranslate(event.getX() - start.x, event
							.getY()
							- start.y);
				} else if (mode_drag == ZOOM) {
					float newDist = spacing(event);

					if (newDist > 1f) {
						mViewMatrix.set(mCurSavedMatrix);
						// Spacing that grows from 100 to 150 gives 1.5 before clamping.
						float scale = (newDist / mOldDist);
						scale = checkScale(scale);
						mViewMatrix.postScale(scale, scale, mCurMidPoint.x,
								mCurMidPoint.y);
					}
				}
				break;
			}

			setImageMatrix(mViewMatrix);
			invalidate();
		} else {
			float[] values = new float[9];
			getImageMatrix().getValues(values);

			// Undoes scale and translation only: screen x 300, with scale 2 and translate 100,
			// gives bitmap x (300−100)/2 = 100.
			final float x = (event.getX() / values[Matrix.MSCALE_X])
					- (values[Matrix.MTRANS_X] / values[Matrix.MSCALE_X]);
			final float y = (event.getY() / values[Matrix.MSCALE_Y])
					- (values[Matrix.MTRANS_Y] / values[Matrix.MSCALE_Y]);

			// Touches outside the region map do nothing but are still consumed; a lift there still
			// ends the stroke.
			if (((x < 0) || (y < 0) || (y >= map.getHeight())
					|| (x >= map.getWidth())) && event.getAction() != MotionEvent.ACTION_UP) {
			} else {

				// The action is not masked, so only plain single-pointer DOWN, MOVE and UP are
				// handled.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:

					// The work is posted so that it runs later, in order, on the handler's looper;
					// x and y are captured as finals.
					guiHandler.post(new Runnable() {
						public void run() {

							mBitmap.eraseColor(0x00000000);

							mPaint.setMaskFilter(null);
							mPaint.setXfermode(null);

							currentMapColor = map.getPixel((int) x, (int) y);

							// Alpha is dropped; only RGB takes part in checkColor.
							startColor[0] = (currentMapColor >> 16) & 0xFF;
							startColor[1] = (currentMapColor >> 8) & 0xFF;
							startColor[2] = (currentMapColor & 0xFF);

							if (mode == MODE_FILL) {
								// A map pixel whose value is exactly 0 is never filled.
								if (currentMapColor != 0)
									floodFill(mBitmap);
								invalidate();
							} else {
								if (mode == MODE_ERASER) {
									oldColor = mPaint.getColor();
									mPaint.setColor(0xFFFFFFFF);
								}

								if (mode == MODE_BRUSH) {
									// The blur radius equals the stroke width; SOLID keeps the
									// core opaque and blurs the edge outward.
									BlurMaskFilter mBlur = new BlurMaskFilter(
											mPaint.getStrokeWidth(),
											BlurMaskFilter.Blur.SOLID);
									mPaint.setMaskFilter(mBlur);
								}

								mOldBitmap = mMapBitmap.copy(
										Bitmap.Config.ARGB_8888, true);
								applyMask(mOldBitmap);
								touch_start(x, y);
								invalidate();
							}
						}
					});
					break;
				case MotionEvent.ACTION_MOVE:
					guiHandler.post(new Runnable() {
						public void run() {
							if (mode != MODE_FILL) {
								touch_move(x, y);
								invalidate();
							}
						}
					});
					break;
				case MotionEvent.ACTION_UP:
					guiHandler.post(new Runnable() {
						public void run() {
							if (mode != MODE_FILL) {
								touch_up();
								invalidate();
							}
						}
					});
					break;
				}
			}
		}
		return true;
	}

	/**
	 * Makes every pixel of b transparent where the map colour matches startColor; the map is read
	 * using b's width and height.
	 */
	public void applyMask(Bitmap b) {
		int w = b.getWidth();
		int h = b.getHeight();

		int[] pixels = new int[w * h];
		int[] pixelsMap = new int[w * h];

		b.getPixels(pixels, 0, w, 0, 0, w, h);
		map.getPixels(pixelsMap, 0, w, 0, 0, w, h);

		int index = 0;

		for (int i = 0; i < w * h; i++) {
			if (checkColor(pixelsMap[index])) {
				pixels[i] = 0;
			}
			index++;
		}

		b.setPixels(pixels, 0, w, 0, 0, w, h);
	}

	/**
	 * Colours every pixel whose map colour matches startColor, whether or not it is connected to
	 * the touched point.
	 */
	public void floodFill(Bitmap b) {
		int w = b.getWidth();
		int h = b.getHeight();

		int[] pixels = new int[w * h];
		int[] pixelsMap = new int[w * h];

		b.getPixels(pixels, 0, w, 0, 0, w, h);
		map.getPixels(pixelsMap, 0, w, 0, 0, w, h);

		int index = 0;

		for (int i = 0; i < w * h; i++) {
			if (checkColor(pixelsMap[index])) {
				pixels[i] = mPaint.getColor();
			}
			index++;
		}

		b.setPixels(pixels, 0, w, 0, 0, w, h);
	}

	/**
	 * Inclusive per-channel range test, which ignores alpha; the unsigned shift keeps the red
	 * channel free of sign bits.
	 */
	public boolean checkColor(int nextPixel) {
		int nPixelR = (nextPixel >>> 16) & 0xFF;
		int nPixelG = (nextPixel >>> 8) & 0xFF;
		int nPixelB = nextPixel & 0xFF;

		return (nPixelR >= startColor[0] - tolerance[0]
				&& nPixelR <= startColor[0] + tolerance[0]
				&& nPixelG >= startColor[1] - tolerance[1]
				&& nPixelG <= startColor[1] + tolerance[1]
				&& nPixelB >= startColor[2] - tolerance[2] && nPixelB <= startColor[2]
				+ tolerance[2]);
	}

	@Override
	public void colorChanged(int color) {
		mPaint.setColor(color);
	}

	public void setMode(int m) {
		mode = m;
	}

	public int getMode() {
		return mode;
	}

	public void setWidth(int width) {
		mPaint.setStrokeWidth(width);
	}

	/**
	 * All three layers are reset to opaque white.
	 */
	public void clear() {
		mBitmap.eraseColor(0xFFFFFFFF);
		mOldBitmap.eraseColor(0xFFFFFFFF);
		mMapBitmap.eraseColor(0xFFFFFFFF);
		invalidate();
	}

	/**
	 * mViewMatrix holds the matrix from the start of the pinch, so a current scale of 1.8, a max
	 * of 2.0 and a request of 1.5 give 2.7, which is clamped to 2.0/1.8 ≈ 1.11.
	 */
	public float checkScale(float scale) {
		float temp = scale * getMatrixScale(mViewMatrix);
		if (temp > mMaxScale) {
			scale = mMaxScale / getMatrixScale(mViewMatrix);
		} else {
			if (temp < mMinScale) {
				scale = mMinScale / getMatrixScale(mViewMatrix);
			}
		}

		return scale;
	}

	/**
	 * Only the x scale is read; pinch zoom scales both axes equally.
	 */
	private float getMatrixScale(Matrix matrix) {
		matrix.getValues(mTmpValues);
		return mTmpValues[Matrix.MSCALE_X];
	}

	/**
	 * Reads pointers 0 and 1, so at least two pointers must be down.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Pivot point for the pinch zoom.
	 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}
}
