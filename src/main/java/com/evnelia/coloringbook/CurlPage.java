/*
 * Holds what one displayed page shows: a front and a back bitmap and a background colour for each
 * side, both colours white at first. Setters and getters choose the field by side, and any value
 * other than SIDE_BACK means the front. reset returns everything to that starting state before the
 * view asks its provider to fill the page again.
 */
package com.evnelia.coloringbook;

import android.graphics.Bitmap;
import android.graphics.Color;

/** One page of CurlView: a picture and a colour for each side, side 1 the front and 2 the back. */
public class CurlPage {

	public static final int SIDE_FRONT = 1;
	public static final int SIDE_BACK = 2;

	private Bitmap mTextureFront;
	private Bitmap mTextureBack;
	private int mColorFront = Color.WHITE;
	private int mColorBack = Color.WHITE;

	public void setTexture(Bitmap texture, int side) {
		if (side == SIDE_BACK) mTextureBack = texture;
		else mTextureFront = texture;
	}

	public void setColor(int color, int side) {
		if (side == SIDE_BACK) mColorBack = color;
		else mColorFront = color;
	}

	Bitmap getTexture(int side) {
		return side == SIDE_BACK ? mTextureBack : mTextureFront;
	}

	int getColor(int side) {
		return side == SIDE_BACK ? mColorBack : mColorFront;
	}

	/** Drops the bitmaps (without recycling them: the provider made them) and restores white. */
	void reset() {
		mTextureFront = null;
		mTextureBack = null;
		mColorFront = Color.WHITE;
		mColorBack = Color.WHITE;
	}
}
