/*
 * Read-only view that paints a SketchBoard with drawBoard's flag set to false and has no touch
 * handling; setSketchItemManager swaps the board and requests a redraw, and with no board nothing
 * is painted.
 */
package com.melvilor.cad.sketch;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class DrawSketchItemView extends View {	

	private SketchBoard sketchItemManager = null;
	
	public DrawSketchItemView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}
	public DrawSketchItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	@Override
	protected void onDraw(Canvas canvas) 
	{
        if (null != sketchItemManager)
	    {
	    	sketchItemManager.drawBoard(canvas, false);
	    }
 	}
	
	public void setSketchItemManager(SketchBoard itemManager) {
		sketchItemManager = itemManager;
        invalidate();
    }
}
