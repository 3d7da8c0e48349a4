/*
 * Shows one page from a PageProvider inside fractional margins and changes page on a swipe. The
 * view keeps a single CurlPage and refills it in updatePage whenever the provider, the index or
 * the size changes. updatePage does nothing until a provider is set and the view has a non-zero
 * size, so the first fill usually comes from onSizeChanged. onTouch compares the x of the finger's
 * release with the x of its press to step the index by one within 0..count-1, then reports the
 * 1-based number to the activity. onDraw paints the page colour and the front bitmap scaled to
 * fit.
 */
package com.evnelia.coloringbook;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Pager for the lesson previews: shows one page at a time, drawn on a Canvas, and turns to the
 * next or previous page on a horizontal swipe. No curl animation.
 */
public class CurlView extends View implements View.OnTouchListener {

	/** Supplies the pages. */
	public interface PageProvider {
		public int getPageCount();
		/** Fills page (already reset to no pictures, white) for index; width/height are the view's. */
		public void updatePage(CurlPage page, int width, int height, int index);
	}

	/** Told the view's new size when it changes. */
	public interface SizeChangedObserver {
		public void onSizeChanged(int width, int height);
	}

	private PageProvider mPageProvider;
	private SizeChangedObserver mSizeChangedObserver;
	private PickPictureActivity mActivity;
	private final CurlPage mPage = new CurlPage();
	private boolean mPageLoaded = false;	// mPage holds the provider's data for mCurrentIndex
	private int mCurrentIndex = 0;
	// Stored only: the page is never turned past the last one either way.
	private boolean mAllowLastPageCurl = true;
	// Stored only: one page is the only mode drawn.
	private int mViewMode = 1;
	private final RectF mMargins = new RectF();	// fractions of width (left, right) and height (top, bottom)
	private float mDownX;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final RectF mPageRect = new RectF();
	private final RectF mDst = new RectF();

	public CurlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnTouchListener(this);
	}

	public void setPageProvider(PageProvider pageProvider) {
		mPageProvider = pageProvider;
		// Applies the current index again, so it is clamped to the new provider's page count and
		// the page is loaded if the size is already known.
		setCurrentIndex(mCurrentIndex);
	}

	public void setSizeChangedObserver(SizeChangedObserver observer) {
		mSizeChangedObserver = observer;
	}

	/** Clamped into 0..getPageCount()-1 when a provider is set. Does not report to the activity. */
	public void setCurrentIndex(int index) {
		if (mPageProvider != null) {
			// Example: with 4 pages, index 7 becomes 3. With 0 pages the min gives -1, the max
			// below lifts it to 0, and updatePage then declines because 0 >= count.
			index = Math.min(index, mPageProvider.getPageCount() - 1);
		}
		mCurrentIndex = Math.max(index, 0);
		updatePage();
	}

	public int getCurrentIndex() {
		return mCurrentIndex;
	}

	public void setAllowLastPageCurl(boolean allowLastPageCurl) {
		mAllowLastPageCurl = allowLastPageCurl;
	}

	/** The activity whose counter is set, with the 1-based page number, after each turn. */
	public void setActivity(PickPictureActivity activity) {
		mActivity = activity;
	}

	public void setViewMode(int viewMode) {
		mViewMode = viewMode;
	}

	/** Space left around the page, as fractions of the view's width (left, right) and height (top, bottom). */
	public void setMargins(float left, float top, float right, float bottom) {
		mMargins.set(left, top, right, bottom);
		invalidate();
	}

	public void onPause() {
	}

	/** Asks for the page again if clear() let it go. */
	public void onResume() {
		if (!mPageLoaded) updatePage();
	}

	/** Lets go of the page's bitmaps; they are not recycled, the provider made them. */
	public void clear() {
		mPage.reset();
		mPageLoaded = false;
		invalidate();
	}

	/** ACTION_DOWN remembers x; ACTION_UP after a leftward swipe goes to the next page, rightward to the previous. */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = event.getX();
				break;
			case MotionEvent.ACTION_UP:
				float dx = event.getX() - mDownX;
				// The swipe must travel a tenth of the width, for example 48 px on a 480-wide
				// view. Before layout the width is 0, so a fixed 20 px applies.
				float threshold = getWidth() > 0 ? getWidth() / 10f : 20f;
				int count = mPageProvider != null ? mPageProvider.getPageCount() : 0;
				int index = mCurrentIndex;
				// A leftward swipe (negative dx) moves forward. On the last page, or with no
				// provider (count 0), the index stays the same, so nothing reloads and the counter
				// is not set.
				if (dx < -threshold && index < count - 1) index++;
				else if (dx > threshold && index > 0) index--;
				if (index != mCurrentIndex) {
					mCurrentIndex = index;
					updatePage();
					// Adds one to the 0-based index for the counter, so index 2 shows as 3.
					if (mActivity != null) mActivity.setCounter(mCurrentIndex + 1);
				}
				break;
		}
		// Every event is consumed, including ACTION_DOWN, which is what makes the matching
		// ACTION_UP arrive here.
		return true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mSizeChangedObserver != null) mSizeChangedObserver.onSizeChanged(w, h);
		// The page is refilled because the provider draws it for the view's width and height.
		updatePage();
	}

	/** Refills mPage from the provider once the size is known. */
	private void updatePage() {
		// The count check also covers a provider with zero pages, where index 0 is out of range.
		if (mPageProvider == null || getWidth() == 0 || getHeight() == 0
				|| mCurrentIndex >= mPageProvider.getPageCount()) return;
		// Resetting first means anything the provider leaves unset is null and white, as
		// PageProvider.updatePage promises.
		mPage.reset();
		mPageProvider.updatePage(mPage, getWidth(), getHeight(), mCurrentIndex);
		mPageLoaded = true;
		invalidate();
	}

	/** The page colour over the margin rectangle, the front picture fitted and centred in it. */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth(), h = getHeight();
		// Example: a 400x600 view with margins of 0.1 left and right and 0.05 top and bottom gives
		// the rectangle (40, 30) to (360, 570).
		mPageRect.set(w * mMargins.left, h * mMargins.top, w - w * mMargins.right, h - h * mMargins.bottom);
		// Margins that add up to 1 or more on either axis leave no area, so nothing is drawn.
		if (mPageRect.width() <= 0 || mPageRect.height() <= 0) return;
		mPaint.setColor(mPage.getColor(CurlPage.SIDE_FRONT));
		canvas.drawRect(mPageRect, mPaint);
		Bitmap front = mPage.getTexture(CurlPage.SIDE_FRONT);
		if (front == null || front.isRecycled() || front.getWidth() == 0 || front.getHeight() == 0) return;
		// The smaller ratio fits the whole bitmap. Example: a 320x540 rectangle and a 160x120
		// bitmap give min(2, 4.5) = 2, so 320x240 centred at (200, 300), from (40, 180) to (360,
		// 420).
		float scale = Math.min(mPageRect.width() / front.getWidth(), mPageRect.height() / front.getHeight());
		float bw = front.getWidth() * scale, bh = front.getHeight() * scale;
		mDst.set(mPageRect.centerX() - bw / 2, mPageRect.centerY() - bh / 2,
				mPageRect.centerX() + bw / 2, mPageRect.centerY() + bh / 2);
		// drawBitmap takes its alpha from the paint, so resetting it to opaque draws the picture
		// at full alpha whatever alpha the page colour had.
		mPaint.setColor(0xFF000000);
		canvas.drawBitmap(front, null, mDst, mPaint);
	}
}
