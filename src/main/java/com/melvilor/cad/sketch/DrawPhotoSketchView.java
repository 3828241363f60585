/*
 * Hosts an interactive sketch editor over a SketchBoard. A MapTouchListener turns raw touches into
 * the GestureHandler callbacks below, which either select, pan and zoom board items or build a new
 * polyline or arrow. Drawing runs in steps: setDrawMode arms a shape type, and the next onUp
 * creates the shape at the lift point and resets drawMode to 0. Drags then extend the shape
 * through isInRect, and the next onDown or isHit commits it to the board. Most changes report
 * getSelectedType to the optional OnSketchChangeListener and call invalidate, so onDraw repaints
 * the board and any uncommitted shape.
 */
package com.melvilor.cad.sketch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import app.map.GestureHandler;
import app.map.MapTouchListener;

public class DrawPhotoSketchView extends View {

	
	/**
	 * Gesture recognizer attached as this view's touch listener in initTouchHandling; it forwards
	 * decoded gestures to touchListener.
	 */
	private MapTouchListener				mGestureDetector = new MapTouchListener();

	/**
	 * Board that owns the committed items and the selection; most methods return early while it is
	 * null.
	 */
	private SketchBoard sketchItemManager = null;
	
	private int					drawMode = 0;	//0 selected 1 polyline 2 arrow
		
	private OnSketchChangeListener  changeListener = null;

	/**
	 * Receives the board's selected-type value after changes, or -1 from setDrawMode while a draw
	 * mode is armed.
	 */
	public interface OnSketchChangeListener {
		void onStateChanged(int stateID);
	}
	
	/**
	 * Shape being drawn but not yet on the board: non-null from the onUp that creates it until
	 * isHit commits it or setDrawMode discards it.
	 */
	private SketchEntity	editingItem = null;
	
	GestureHandler touchListener = new GestureHandler() {
		
		@Override
		public void onDrag(float x, float y) {
			
		}

		@Override
		public boolean onDown(float x, float y) {
			
			// With nothing being drawn, a press selects; when selectAt finds nothing, false is
			// returned so the press is reported as unhandled and no listener call or repaint
			// happens.
			if(null == editingItem && null != sketchItemManager)
			{
				if(!sketchItemManager.selectAt(x, y))
					return false;
				
				if (null != changeListener)
				{
					changeListener.onStateChanged(sketchItemManager.getSelectedType());
				}
				invalidate();
			}
			else
			{
				// A press while a shape is in progress finishes it, because isHit appends this
				// point and commits the shape.
				if (null != editingItem)
				{
					isHit(x, y);
					return true;
				}
			}
			
			return true;
		}
		
		@Override
		public boolean onUp(float x, float y) {
	
			if (null == sketchItemManager)
				return false;
			
			// Lifting after setDrawMode(1) starts a polyline whose first point is the lift
			// position; drawMode drops back to 0, so isDrawing turns false while editingItem holds
			// the shape.
			if(drawMode == 1)
			{
				drawMode = 0;
				
				editingItem = new PolylineItem();
				
				((PolylineItem)editingItem).addPoint(x, y);
				
				return true;
			}
			
			// Same for mode 2, except that the lift position becomes the arrow's end point.
			if(drawMode == 2)
			{
				drawMode = 0;
				
				editingItem = new ArrowShape();
				
				((ArrowShape)editingItem).updateEnd(x, y);
				
				return true;
			}
			
			return false;
		}

		@Override
		public boolean isHit(float x, float y) {
			
	        if (null == sketchItemManager)
	            return false;

	        //draw
	        if(null != editingItem)
	        {
				// Adds the final point before commit; the item is made visible and added with the
				// false flag, and clearing editingItem makes later presses select again.
				if(editingItem instanceof ArrowShape)
				{
					((ArrowShape)editingItem).updateEnd(x, y);
				}
				else
				if(editingItem instanceof PolylineItem)
				{
					((PolylineItem)editingItem).addPoint(x, y);
				}
				
				editingItem.setVisible(true);
				
	        	sketchItemManager.addItem(editingItem,false);
	        	
	        	editingItem = null;
	        	
	        	if (null != changeListener)
	        	{
							changeListener.onStateChanged(sketchItemManager.getSelectedType());
				}
	        	
	        	invalidate();
	            return true;
	        }

	        return false;

		}

		@Override
		public boolean isInCircle(float x, float y, float scale) {
			
	        if (null != sketchItemManager)
	        {
	        	// The listener is told only when zoomAt returns false, but the view repaints in
	        	// either case and the gesture is always reported as consumed.
	        	if(!sketchItemManager.zoomAt(x, y, scale) && changeListener != null)
	        	{
	        		changeListener.onStateChanged(sketchItemManager.getSelectedType());
	        	}
            	invalidate();
	        }

			return true;
		}

		@Override
		public boolean isInRect(float x, float y, float dx, float dy) {

	        if (null == sketchItemManager)
	        {
	            return false;
	        }

	        //draw
	        if(null != editingItem)
	        {
				// While drawing, each drag step moves the arrow end or appends a polyline vertex;
				// otherwise the board is translated by dx, dy and the listener hears only when
				// translate returns true.
				if(editingItem instanceof ArrowShape)
				{
					((ArrowShape)editingItem).updateEnd(x, y);
				}
				else
				if(editingItem instanceof PolylineItem)
				{
					((PolylineItem)editingItem).addPoint(x, y);
				}
	        }
	        else
	        {
	            if (sketchItemManager.translate(dx, dy) && changeListener != null)
	        	{
						changeListener.onStateChanged(sketchItemManager.getSelectedType());
				}
	        }

			invalidate();
			return true;
		}
		
	};

	
	public DrawPhotoSketchView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		
		initTouchHandling();
	}

	public DrawPhotoSketchView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		initTouchHandling();
	}
	
	/**
	 * Both constructors call this, so touches reach touchListener whichever inflation path is
	 * used.
	 */
	private void initTouchHandling() 
	{
		// Set Multi Gesture Detect
		mGestureDetector.setListener(touchListener);
		this.setOnTouchListener(mGestureDetector);
	}
	
	public void addSketchItem(SketchEntity sketchItem)
	{
		if (null == sketchItemManager)
			return;

		sketchItemManager.addItem(sketchItem, false);
		if (changeListener != null)
		{
			changeListener.onStateChanged(sketchItemManager.getSelectedType());
		}
		invalidate();
	}
	
	public SketchEntity getSelectObject()
	{
		// An uncommitted shape takes precedence over the board's selection.
		if(null != editingItem)
			return editingItem;
		
		return sketchItemManager.getSelectedItem();
	}
	
	public boolean isDrawing()
	{
		// True only between setDrawMode with a nonzero mode and the next onUp.
		return (drawMode != 0);
	}
	
	public boolean hasBackgroundPhoto()
	{
		if (null == sketchItemManager)
			return false;

		return sketchItemManager.hasSelectedBitmap();
	}
	
	public void undo()
	{
		if(sketchItemManager.undo())
		{
			if (changeListener != null)
			{ 
				changeListener.onStateChanged(sketchItemManager.getSelectedType());
			}
			
			invalidate();
		}
	}
	
	public void setChangeListener(OnSketchChangeListener changeListener)
	{
		this.changeListener = changeListener;
	}
	
	public void deleteSelectedItem()
	{
		if (null == sketchItemManager)
			return;

		// Removes whatever getSelectedItem returns, then reports the resulting selection state.
		SketchEntity selectedItem = sketchItemManager.getSelectedItem();
		sketchItemManager.removeItem(selectedItem);
		if (changeListener != null)
		{ 
			changeListener.onStateChanged(sketchItemManager.getSelectedType());
		}
		
		invalidate();
	}
	
	public void clearSelection()
	{
		// Does nothing while a shape is being drawn; otherwise the selected item is hidden, not
		// removed from the board.
		if(null != editingItem)
			return;
		
		SketchEntity selectedItem = sketchItemManager.getSelectedItem();
		selectedItem.setVisible(false);

		if (changeListener != null)
		{ 
			changeListener.onStateChanged(sketchItemManager.getSelectedType());
		}
		
		invalidate();
	}
	
	public void rotateSelectObject(float fScale)
	{
		if (null == sketchItemManager)
			return;
        sketchItemManager.rotate(fScale);
		invalidate();
	}
	
	public void zoomAll()
	{
        if (null == sketchItemManager)
            return;

		sketchItemManager.fitToClipBounds();
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) 
	{
        // Board drawn with its flag set to true; DrawSketchItemView draws the same board with
        // false.
        if (null != sketchItemManager)
	    	sketchItemManager.drawBoard(canvas, true);

	   // The uncommitted shape is painted over the board with a fresh anti-aliased red paint on
	   // each draw.
	   if(null != editingItem)
	   {
		   Paint sketchPaint = new Paint();
		   sketchPaint.setAntiAlias(true);
		   sketchPaint.setColor(Color.RED);
		   
		   editingItem.prepare(canvas, sketchPaint);
	   }
 	}
	

	public void redo() 
	{
		if(sketchItemManager.redo())
		{
			if (changeListener != null)
			{ 
				changeListener.onStateChanged(sketchItemManager.getSelectedType());
			}
			
			invalidate();
		}
	}

	public void setDrawColor(int color) 
	{
		if (null == sketchItemManager)
			return;

        SketchEntity sketchItem = sketchItemManager.getSelectedItem();

        // Only the selected item's colour changes; no repaint or listener call follows.
        if (sketchItem != null)
        {
            sketchItem.setColor(color);
		}
	}

	public void setDrawMode(int nDrawMode)
	{
		drawMode = nDrawMode;
		
		// Switching mode discards any uncommitted shape.
		editingItem = null;
		
		if (changeListener != null)
		{
			// -1 signals an armed draw mode; otherwise the board's selected type is reported.
			changeListener.onStateChanged(this.isDrawing() ? -1 : sketchItemManager.getSelectedType());
		}
	}
	
	public void setSketchItemManager(SketchBoard itemManager) {
        // Setting the same board again returns early, so no listener call or repaint happens.
        if (sketchItemManager == itemManager)
            return;

        sketchItemManager = itemManager;

        if (changeListener != null)
        {
            changeListener.onStateChanged(itemManager.getSelectedType());
		}
        invalidate();
    }


}
