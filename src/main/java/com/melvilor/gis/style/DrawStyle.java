package com.melvilor.gis.style;

import android.graphics.Canvas;

/**
 * One way of drawing a geometry's screen points (a line pattern, a point symbol).
 */
public interface DrawStyle {

	void draw(Canvas canvas, float[] points);

	String getName();
}
