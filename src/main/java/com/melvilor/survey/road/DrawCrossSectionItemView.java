/*
 * Draws a road cross-section in a custom view and lets the user pan and zoom it by touch. A set
 * section item is drawn as a solid profile through its section nodes, with dashed left and right
 * slope lines, dashed vertical guides at each section node and optional height labels. An optional
 * stake overlay and an optional current point with its stake deltas are drawn on top. Every point
 * is stored as offset (x) and height (y) and passed through the shared MapTransform viewport to
 * get pixels. The viewport is fitted to the data when data is set, and on the first draw, once the
 * view's clip bounds are known.
 */
package com.melvilor.survey.road;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.melvilor.base.AppHelper;
import com.melvilor.base.TextUtil;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.lineroadlib.VectorNodeText;
import com.melvilor.lineroadlib.tagCrossSectionItem;
import com.melvilor.lineroadlib.tagNodeText;
import com.melvilor.lineroadlib.tagSectionNode;
import com.melvilor.lineroadlib.tagSectionStakeResult;

import app.map.ColoredLayer;
import app.map.GestureHandler;
import app.map.MapTouchListener;
import app.map.MapTransform;
import app.map.VisibilityListener;

public class DrawCrossSectionItemView extends View
{	
	
	public DrawCrossSectionItemView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);

		setupListeners();
	}

	/**
	 * Shared by drawing and gestures: drawContent maps data to pixels through it, while the
	 * gesture handler pans and zooms it.
	 */
	private MapTransform     viewport        = new ColoredLayer();
    private MapTouchListener gestureDetector = new MapTouchListener();
    
    /**
     * While null, onDraw and drawContent return at once, so neither the overlay nor the current
     * point appears.
     */
    private tagCrossSectionItem crossSectionItem = null;
    
    private RoadOverlay roadTransectItem = null;
    
    /**
     * Its east value is used as the x offset and its north value as the height, so it shares axes
     * with the section nodes.
     */
    private tagNEhCoord curOffset = null;
    
    private boolean displayText = false;

    /**
     * Called once from the constructor, so the viewport and gesture callbacks are in place before
     * the first touch or draw.
     */
    private void setupListeners()
    {
        viewport.setListener(viewportListener);
        gestureDetector.setListener(gestureListener);
        setOnTouchListener(gestureDetector);
    }
	    
    /**
     * Either visibility change of the viewport triggers a redraw.
     */
    protected VisibilityListener viewportListener = new VisibilityListener() {
        @Override
        public void onShow()
        {
        	invalidate();
        }

        @Override
        public void onHide()
        {
        	invalidate();
        }
    };
    
    /**
     * Only the drag-style and pinch-style callbacks change the view; a single point is never
     * reported as hit.
     */
    GestureHandler gestureListener = new GestureHandler()
    {
    	@Override
    	public boolean onDown(float x, float y) 
    	{
    		// A redraw on every touch-down; returning true marks the event as handled.
    		invalidate();
    		return true;
    	}
    	
    	@Override
    	public boolean onUp(float x, float y) 
    	{
    		return false;
    	}

    	@Override
    	public void onDrag(float x, float y) 
    	{
    	}
    	
    	@Override
    	public boolean isHit(float x, float y) 
    	{
    		return false;
    	}

		@Override
		public boolean isInRect(float centerX, float centerY, float distanceX, float distanceY)
		{
			// Pans the viewport by the drag distances; any redraw for the new position comes from
			// other callbacks.
			viewport.panBy(distanceX, distanceY);
			return true;
		}

		@Override
		public boolean isInCircle(float scale, float focusX, float focusY) 
		{
			// Zooms by the given factor about the gesture's focus point, so that point stays where
			// it is on screen.
			viewport.zoomAt(focusX, focusY, scale);
			return true;
		}
    };
    
    /**
     * Returns the box around all drawn data through one-element arrays, because Java has no out
     * parameters. For example, section nodes at (-5, 10) and (5, 12) plus an overlay point at (8,
     * 9) give x 10 wide from -5 to 8 and y from 9 to 12. Returns false when there is no point, and
     * the arrays then keep their incoming values.
     */
    private boolean computeBounds(double[] xMin, double[] yMin, double[] xMax, double[] yMax) 
	{
        if (crossSectionItem == null)
        	return false;
    	
    	boolean bRet = false;
    	// These seeds are only written back when nothing was found; the first real point replaces
    	// them.
    	double xStart = xMin[0];
        double xEnd = xMax[0];
        double yStart = yMin[0];
        double yEnd = yMax[0];
        
        // Slope nodes count only when there are at least two section nodes; a section with one
        // node adds nothing to the bounds.
        if (crossSectionItem.getSectionCount() >= 2)
        {
            for(int i = 0; i < crossSectionItem.getSectionCount(); ++i)
            {
            	tagSectionNode coordNode = crossSectionItem.getSectionNode(i);
            	
            	if (false == bRet)
	            {
		            // The first point found, from whichever list, seeds both ends of each range,
		            // so the starting array values never widen the box.
		            xStart = xEnd = coordNode.getOffset();
		            yStart = yEnd = coordNode.getHeight();
		            bRet = true;
	            }
	            else
	            {
		            xStart = Math.min(xStart, coordNode.getOffset());
		            xEnd = Math.max(xEnd, coordNode.getOffset());
		            yStart = Math.min(yStart, coordNode.getHeight());
		            yEnd = Math.max(yEnd, coordNode.getHeight());
	            }
            }

            for(int i = 0; i < crossSectionItem.getLiftSlopeCount(); ++i)
            {
            	tagSectionNode coordNode = crossSectionItem.getLiftSlopeNode(i);
            	
            	if (false == bRet)
	            {
		            xStart = xEnd = coordNode.getOffset();
		            yStart = yEnd = coordNode.getHeight();
		            bRet = true;
	            }
	            else
	            {
		            xStart = Math.min(xStart, coordNode.getOffset());
		            xEnd = Math.max(xEnd, coordNode.getOffset());
		            yStart = Math.min(yStart, coordNode.getHeight());
		            yEnd = Math.max(yEnd, coordNode.getHeight());
	            }
            }
            
            for(int i = 0; i < crossSectionItem.getRightSlopeCount(); ++i)
            {
            	tagSectionNode coordNode = crossSectionItem.getRightSlopeNode(i);
	            if (false == bRet)
	            {
		            xStart = xEnd = coordNode.getOffset();
		            yStart = yEnd = coordNode.getHeight();
		            bRet = true;
	            }
	            else
	            {
		            xStart = Math.min(xStart, coordNode.getOffset());
		            xEnd = Math.max(xEnd, coordNode.getOffset());
		            yStart = Math.min(yStart, coordNode.getHeight());
		            yEnd = Math.max(yEnd, coordNode.getHeight());
	            }
            }
        }

        // Overlay points widen the box whenever an overlay is set, even when the section has fewer
        // than two nodes.
        if (roadTransectItem != null)
        {
        	for (int i = 0; i < roadTransectItem.getPointCount(); ++i)
            {
        		RoadStakeRecord vertexPt = roadTransectItem.getPoint(i);
	        	if (false == bRet)
	            {
		            xStart = xEnd = vertexPt.offset;
		            yStart = yEnd = vertexPt.height;
		            bRet = true;
	            }
	            else
	            {
		            xStart = Math.min(xStart, vertexPt.offset);
		            xEnd = Math.max(xEnd, vertexPt.offset);
		            yStart = Math.min(yStart, vertexPt.height);
		            yEnd = Math.max(yEnd, vertexPt.height);
	            }
            }
        }

        xMin[0] = xStart;
        xMax[0] = xEnd;
        yMin[0] = yStart;
        yMax[0] = yEnd;

        return bRet;
	}
    
    private void drawContent(Canvas canvas) 
	{
        if(crossSectionItem == null)
        	return;
        
        // The division is done in integers before any conversion: a 1080-pixel-wide canvas gives
        // 4, not 4.5, and a text size of 32.
        float fZoomScale = canvas.getWidth() / 240;;
        
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(fZoomScale * 8);
        
        // Left slope: a dashed orange polyline, drawn only when there are at least two nodes so
        // that there is a segment.
        if (crossSectionItem.getLiftSlopeCount() >= 2)
        {
        	double[] fArrayPt2d13 = new double[crossSectionItem.getLiftSlopeCount() * 2];
        	int index = 0;
            for(int i = 0; i < crossSectionItem.getLiftSlopeCount(); ++i)
            {
            	tagSectionNode coordNode = crossSectionItem.getLiftSlopeNode(i);
            	fArrayPt2d13[index++] = coordNode.getOffset();
            	fArrayPt2d13[index++] = coordNode.getHeight();
            }
            float[] fDesignPath = viewport.coordsToScreen(fArrayPt2d13);
            
            paint.setPathEffect(new DashPathEffect(new float[]{10,10},0));
            paint.setColor(Color.rgb(255, 119, 51));
            // Each step joins point i/2-1 to point i/2, so n points give n-1 segments; for 3
            // points the length is 6 and i takes 2 and 4.
            for(int i = 2; i < fDesignPath.length; i+=2)
            {
            	canvas.drawLine(fDesignPath[i - 2], fDesignPath[i - 1], fDesignPath[i - 0], fDesignPath[i + 1], paint);
            }
            
            // Cleared so the following lines are solid unless a dash is set again.
            paint.setPathEffect(null);
        }

        if (crossSectionItem.getRightSlopeCount() >= 2)
        {
        	double[] fArrayPt2d13 = new double[crossSectionItem.getRightSlopeCount() * 2];
        	int index = 0;
            for(int i = 0; i < crossSectionItem.getRightSlopeCount(); ++i)
            {
            	tagSectionNode coordNode = crossSectionItem.getRightSlopeNode(i);
            	fArrayPt2d13[index++] = coordNode.getOffset();
            	fArrayPt2d13[index++] = coordNode.getHeight();
            }
            float[] fDesignPath = viewport.coordsToScreen(fArrayPt2d13);
            
            paint.setColor(Color.rgb(255, 119, 51));
            paint.setPathEffect(new DashPathEffect(new float[]{10,10},0));
            for(int i = 2; i < fDesignPath.length; i+=2)
            {
            	canvas.drawLine(fDesignPath[i - 2], fDesignPath[i - 1], fDesignPath[i - 0], fDesignPath[i + 1], paint);
            }
            
            paint.setPathEffect(null);
        }

        if (crossSectionItem.getSectionCount() >= 2)
        {
        	double[] fArrayPt2d13 = new double[crossSectionItem.getSectionCount() * 2];
        	int index = 0;
            for(int i = 0; i < crossSectionItem.getSectionCount(); ++i)
            {
            	tagSectionNode coordNode = crossSectionItem.getSectionNode(i);
            	fArrayPt2d13[index++] = coordNode.getOffset();
            	fArrayPt2d13[index++] = coordNode.getHeight();
            }
            // The profile line is one dp wide, while the slope lines above keep the paint's
            // default width.
            paint.setStrokeWidth(AppHelper.dpToPx(1));
            paint.setColor(Color.RED);
            float[] fDesignPath = viewport.coordsToScreen(fArrayPt2d13);

            for(int i = 2; i < fDesignPath.length; i+=2)
            {
            	canvas.drawLine(fDesignPath[i - 2], fDesignPath[i - 1], fDesignPath[i - 0], fDesignPath[i + 1], paint);
            }

			// Dashed green vertical guides run the full view height at each section node's x.
			paint.setStrokeWidth(1);
            paint.setColor(Color.GREEN);
            paint.setPathEffect(new DashPathEffect(new float[]{8,8},0));
            // Starts at 0, unlike the segment loops, so every node gets a guide, the first one
            // included.
            for(int i = 0; i < fDesignPath.length; i+=2)
            {
            	canvas.drawLine(fDesignPath[i], 0, fDesignPath[i], canvas.getHeight(), paint);
            }
            paint.setPathEffect(null);
            
            if (displayText)
            {
	            paint.setColor(Color.BLACK);
	            for(int i = 0; i < fDesignPath.length; i+=2)
	            {
	            	// i/2 turns the index into the flat x,y array back into the node index.
	            	tagSectionNode coordNode = crossSectionItem.getSectionNode(i / 2);
	            	// Heights within 0.01 of zero get no label; labels sit in a band near the top
	            	// at 1.3 times the text size, not at the node's y.
	            	if(Math.abs(coordNode.getHeight()) > 0.01)
	            		canvas.drawText(TextUtil.formatDoubleAuto(coordNode.getHeight(), true), fDesignPath[i], paint.getTextSize() * 1.3f, paint);
	            }
            }
        }
        
        //绘制线路额外文字标记
        double[] fPointData = new double[2]; 
        // Slope-scale labels from the section item, each at its own offset and height, shifted
        // down by fZoomScale pixels.
        paint.setColor(Color.BLACK);
        VectorNodeText textVector = crossSectionItem.getSlopeScaleDrawText();
        for(int i = 0; i < textVector.size(); ++i)
        {
         	tagNodeText nodeText = textVector.get(i);
         	fPointData[0] = nodeText.getOffset();
         	fPointData[1] = nodeText.getHeight();
         	float[] fScreenPoint = viewport.coordsToScreen(fPointData);
         	
        	 canvas.drawText(nodeText.getText(), fScreenPoint[0], fScreenPoint[1] + fZoomScale, paint);
        }
        
        //绘制初始设计高
        if (null != roadTransectItem)
        {
        	// The record offset is used as x and its height as y, the same axes as the section nodes.
        	double[] fArrayPt2d13 = new double[roadTransectItem.getPointCount() * 2];
    		// The overlay is drawn in black as a polyline, then as a blue dot with the point's
    		// name at each vertex; with a single point only the dot and name appear.
    		for (int i = 0; i < roadTransectItem.getPointCount(); ++i)
            {
            	RoadStakeRecord vertexPt = roadTransectItem.getPoint(i);
            	fArrayPt2d13[2 * i] = vertexPt.offset;
            	fArrayPt2d13[2 * i + 1] = vertexPt.height;
            }
            float[] fArraypt = viewport.coordsToScreen(fArrayPt2d13);

    		paint.setColor(Color.BLACK);
    		for (int i = 2; i < fArraypt.length; i+=2)
            	canvas.drawLine(fArraypt[i - 2], fArraypt[i - 1], fArraypt[i - 0], fArraypt[i + 1], paint);
    		
    		paint.setColor(Color.BLUE);
            for(int i = 0; i < fArraypt.length; i+=2)
            {
            	RoadStakeRecord vertexPt = roadTransectItem.getPoint(i / 2);
            	canvas.drawCircle(fArraypt[i], fArraypt[i +1], AppHelper.dpToPx(2), paint);
            	canvas.drawText(vertexPt.name, fArraypt[i], fArraypt[i +1], paint);
            }
        	
        }
        
        //当前高程目标
        if (null != curOffset)
        {
        	// The north value is passed first and the east value second, while the drawing below
        	// uses east as x; the filled result gives the indices and deltas used for the magenta
        	// lines.
        	tagSectionStakeResult stakeResult = new tagSectionStakeResult();
        	crossSectionItem.stakeCalculate(curOffset.getNorth(), curOffset.getEast(), stakeResult);
        	
        	fPointData[0] = curOffset.getEast();
        	fPointData[1] = curOffset.getNorth();
            // The current point is marked by a red dot and a dashed red vertical line over the
            // whole height.
            float[] fCurHeightPoint = viewport.coordsToScreen(fPointData);
            paint.setStyle(Paint.Style.FILL);
        	paint.setColor(Color.RED);
            canvas.drawCircle(fCurHeightPoint[0], fCurHeightPoint[1], AppHelper.dpToPx(3), paint);
            
            paint.setPathEffect(new DashPathEffect(new float[]{10,10},0));
        	canvas.drawLine(fCurHeightPoint[0], 0, fCurHeightPoint[0], canvas.getHeight(), paint);
            paint.setPathEffect(null);
        	
            if (displayText)
            {
                // The larger text size holds for the rest of this call; the label is the north
                // value to three decimals, placed near the top.
                paint.setTextSize(12 * fZoomScale);
                canvas.drawText(TextUtil.formatFixed(curOffset.getNorth(), 3, true), fCurHeightPoint[0], paint.getTextSize() * 2, paint);
            }
            
            paint.setColor(Color.rgb(255, 0, 255));
            paint.setStrokeWidth(2);
            // Each magenta line is drawn only when its index is above zero: the first goes
            // straight up or down by the up delta, the second sideways by the right delta.
            if (stakeResult.getUpIndex() > 0)
            {
                double[] point1 = {curOffset.getEast(), curOffset.getNorth() + stakeResult.getDetalUp()};
                float[] fPoint1 = viewport.coordsToScreen(point1);
                canvas.drawLine(fCurHeightPoint[0], fCurHeightPoint[1], fPoint1[0], fPoint1[1], paint);
            }
            if (stakeResult.getRightIndex() > 0)
            {
                double[] point1 = {curOffset.getEast() + stakeResult.getDetalRight(), curOffset.getNorth()};
                float[] fPoint1 = viewport.coordsToScreen(point1);
                canvas.drawLine(fCurHeightPoint[0], fCurHeightPoint[1], fPoint1[0], fPoint1[1], paint);
            }
            if (stakeResult.getFillIndex() > 0)
            {
                // This line is diagonal, moving by the R delta along x and by the fill delta along
                // y.
                double[] point1 = {curOffset.getEast() + stakeResult.getDetalR(), curOffset.getNorth() + stakeResult.getDetalFill()};
            	float[] fPoint1 = viewport.coordsToScreen(point1);
            	canvas.drawLine(fCurHeightPoint[0], fCurHeightPoint[1], fPoint1[0], fPoint1[1], paint);
            }
            
        }

	}
    
    public void fitToBounds()
    {
        double[] minX = new double[1];
        double[] minY = new double[1];
        double[] maxX = new double[1];
        double[] maxY = new double[1];
   	
        // When the bounds call finds no data the viewport is left as it was, so fitting never acts
        // on the unused seed values.
        if(computeBounds(minX, minY, maxX, maxY))
    	{
    		viewport.fitRangeDefault(minX[0], maxX[0], minY[0], maxY[0], false);
        }
    }
    
	@Override
    public void onDraw(Canvas canvas) 
    {
        if (crossSectionItem == null)
        {
        	return;
        }

        // Clip bounds only exist during a draw, so the viewport size is taken from the first
        // canvas and the fit is repeated then. Bounds stay set afterwards, so later draws keep the
        // user's pan and zoom.
        if(viewport.getViewBounds() == null)
        {
        	viewport.setViewBounds(canvas.getClipBounds());
        	
        	fitToBounds();
        }

		setBackgroundColor(viewport.getPointDigits());
        
        drawContent(canvas);
    }
    
	/**
	 * 设置设计横断面
	 * @param crossSectionItem
	 */
	public void setCrossSectionItem(tagCrossSectionItem crossSectionItem) 
	{
		this.crossSectionItem = crossSectionItem;
        
        // Passing null leaves the viewport as it is; the next draw then returns at once.
        if (crossSectionItem != null)
        {
        	fitToBounds();
        }

	}

	/**
	 * 显示当前高程点
	 * @param coordNEH
	 */
	public void setCurOffsetHeight(tagNEhCoord coordNEH) 
	{
		// Does not call invalidate, so the new point shows only on the next redraw.
		this.curOffset = coordNEH;
	}
	
	/**
	 * 设置是否显示标注文字
	 * @param displayText
	 */
	public void setDisplayText(boolean displayText)
	{
		this.displayText = displayText;
	}

	/**
	 * 设置设计 高
	 * @param roadTransectItem
	 */
	public void setRoadTransectItem(RoadOverlay roadTransectItem) 
	{
		this.roadTransectItem = roadTransectItem;
		// Fits to the overlay only when the section is absent or has fewer than two nodes;
		// otherwise the current fit and any pan or zoom are kept.
		if(crossSectionItem == null || crossSectionItem.getSectionCount() < 2)
		{
			if (roadTransectItem != null)
	        {
	        	fitToBounds();
	        }
		}
		
	}

}
