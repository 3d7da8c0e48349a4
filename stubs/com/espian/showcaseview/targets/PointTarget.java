// Small replacement for ShowcaseView's PointTarget (no registry serves it), written from its callers.
package com.espian.showcaseview.targets;

import android.graphics.Point;

public class PointTarget {
	private final Point point;

	public PointTarget(int x, int y) {
		point = new Point(x, y);
	}

	public Point getPoint() {
		return new Point(point);
	}
}
