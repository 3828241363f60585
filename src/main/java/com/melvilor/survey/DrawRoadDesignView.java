/*
 * Renders a road design in a custom Android view and lets the user pan and zoom it by touch.
 * m_displayMode selects the picture. Mode 0 draws the plan with assist lines, the node line, node
 * labels and intersection points. Mode 1 draws the vertical profile inside an axis frame, and
 * modes 2 and 3 draw the cross section picked by setMode. All drawing goes through viewTransform,
 * which maps (north, east) pairs to screen points; the profile and cross section reuse it by
 * storing height as north and mileage or offset as east. Callers supply the design with
 * setRoadDesign and enable drawing with setDisplayDraw, and the first enabled draw sizes the
 * transform and fits it to the current mode.
 */
package com.melvilor.survey;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.map.ColoredLayer;
import app.map.GestureHandler;
import app.map.MapDecorator;
import app.map.MapTouchListener;
import app.map.MapTransform;
import app.map.VisibilityListener;

import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.lineroadlib.DesignType;
import com.melvilor.lineroadlib.VectorNodeNE;
import com.melvilor.lineroadlib.VectorNodeText;
import com.melvilor.lineroadlib.tagCrossSectionItem;
import com.melvilor.lineroadlib.tagIntersectItem;
import com.melvilor.lineroadlib.tagNodeNE;
import com.melvilor.lineroadlib.tagNodeText;
import com.melvilor.lineroadlib.tagRect;
import com.melvilor.lineroadlib.tagSectionNode;
import com.melvilor.lineroadlib.tagVtcSectionItem;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.road.RoadStakeout;
import com.melvilor.survey.road.StakeRoadManager;

public class DrawRoadDesignView extends View {
	
	/**
	 * Draws the north arrow and scale bar overlays in plan and cross-section modes.
	 */
	private MapDecorator		gridRenderer	= new MapDecorator();
	
	/**
	 * Installed as the view's touch listener by initListeners; it hands gestures to
	 * gestureListener.
	 */
	private MapTouchListener touchHandler = new MapTouchListener();
	
	/**
	 * Design being drawn, null until setRoadDesign; drawPlanView and updateBounds return early
	 * without it, while setMode for modes 2 and 3 and the profile drawing use it directly.
	 */
	StakeRoadManager	roadDesign = null;
	
	/**
	 * Shared map-to-screen mapping used by every draw method and moved by the pan and zoom
	 * gestures; its listener repaints the view.
	 */
	MapTransform viewTransform = new ColoredLayer();
	/**
	 * Stays -1 until setMode is first called; for it onDraw draws nothing and updateBounds leaves
	 * the transform as it is.
	 */
	private int m_displayMode = -1;
	
	private boolean m_bNodeVisable = true;
	
	/**
	 * Cross section for modes 2 and 3, loaded by setMode from a mileage; when null,
	 * drawCrossSection draws nothing and getCrossSectionRange reports no range.
	 */
	private tagCrossSectionItem m_CrossSectionItem = null;
	
	/**
	 * Off by default, so onDraw paints nothing until setDisplayDraw(true).
	 */
	private boolean m_drawEnable = false;
	
	/**
	 * Both callbacks invalidate, so any signal from viewTransform leads to a redraw.
	 */
	VisibilityListener repaintListener = new VisibilityListener() 
	{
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

	// touch gestures pan and zoom the view
	GestureHandler gestureListener = new GestureHandler() 
	{
		@Override
		public boolean onDown(float screenX, float screenY) 
		{
			invalidate();
			return true;
		}

		@Override
		public void onDrag(float screenX, float screenY) {
		}

		// Receives the drag delta and pans the transform by it; the start point plays no part.
		@Override
		public boolean isInRect(float startX, float startY, float dx, float dy) 
		{
			// the vertical section only pans horizontally
			if (1 == m_displayMode)
			{
				dy = 0.0f;
			}
			
			viewTransform.panBy(dx, dy);

			return true;
		}

		// Zooms by factor about the pinch centre; in mode 1 only the horizontal mileage axis is
		// scaled, so heights keep their fitted scale.
		@Override
		public boolean isInCircle(float centerX, float centerY, float factor) 
		{
			if (1 == m_displayMode)
			{
				viewTransform.zoomXAt(centerX, factor);
			}
			else
			{
				viewTransform.zoomAt(centerX, centerY, factor);
			}
			
			return true;
		}

		@Override
		public boolean onUp(float screenX, float screenY) 
		{
			return false;
		}

		@Override
		public boolean isHit(float screenX, float screenY) 
		{
			return false;
		}
	};

	/**
	 * Listeners are wired at construction, so touch and repaint work before any design is set.
	 */
	public DrawRoadDesignView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);

		initListeners();
	}
	
	/**
	 * Draws the plan in layers: blue assist lines for each road section on the true side and then
	 * the false side, the main node line in the transform's line color, red node labels, then blue
	 * intersection markers. Node queries are limited to tagRectMap, built from the visible clip
	 * area, and receive 5 screen pixels converted to map length.
	 */
	private void drawPlanView(Canvas canvas, float fDefaultTextSize)
	{
		Paint paint = new Paint();
		paint.setColor(viewTransform.getLineDigits());
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		// Text is 8 default units high, e.g. 36 px when fDefaultTextSize is 4.5.
		paint.setTextSize(fDefaultTextSize * 8);
		
        double[]		dPoint = new double[2];
        // The range comes back as min north, min east, max north, max east, as the setters below
        // read it.
        double[] 		dMapRange = viewTransform.rectToCoordBounds(canvas.getClipBounds());
		tagRect			tagRectMap = new tagRect();
		tagRectMap.setMinNorth(dMapRange[0]);
		tagRectMap.setMinEast(dMapRange[1]);
		tagRectMap.setMaxNorth(dMapRange[2]);
		tagRectMap.setMaxEast(dMapRange[3]);
		
		if (null == roadDesign)
		{
			return;
		}
		
		// One list object is refilled by every node query below.
		VectorNodeNE	vecNodes = new VectorNodeNE();
		int i = 0;
		
		// 辅助线
		for (i = 0; i < roadDesign.getRoadSectionCountOnSide(true); ++i)
		{
			// Each section on this side gets its own polyline, drawn from a fresh fill of
			// vecNodes.
			roadDesign.getAssistRoadNodeList(tagRectMap, true, i, 0.0, viewTransform.toMapLengthY((float) 5), vecNodes);
			
			if (0 < vecNodes.size())
			{
				paint.setColor(Color.BLUE);
				// Pairs are stored north then east for coordsToScreen, whose result holds screen
				// x, y pairs in the same slots.
				double[] plinePoints = new double[2 * vecNodes.size()];
				int j = 0;
				for (int index = 0; index < vecNodes.size(); ++index) 
				{
					tagNodeNE item = vecNodes.get(index);

					plinePoints[j++] = item.getNorth();
					plinePoints[j++] = item.getEast();
				}
				
				float[] screenPlinePoints = viewTransform.coordsToScreen(plinePoints);
				// Joins consecutive screen points: j=2 draws point 0 to point 1, j=4 point 1 to
				// point 2; a single node draws nothing.
				for (j = 2; j < screenPlinePoints.length; j += 2) 
				{
					canvas.drawLine(screenPlinePoints[j - 2], screenPlinePoints[j - 1], screenPlinePoints[j], screenPlinePoints[j + 1], paint);
				}
			}
		}
		
		// Same drawing for the sections on the other side.
		for (i = 0; i < roadDesign.getRoadSectionCountOnSide(false); ++i)
		{
			roadDesign.getAssistRoadNodeList(tagRectMap, false, i, 0.0, viewTransform.toMapLengthY((float) 5), vecNodes);
			
			if (0 < vecNodes.size())
			{
				paint.setColor(Color.BLUE);
				double[] plinePoints = new double[2 * vecNodes.size()];
				int j = 0;
				for (int index = 0; index < vecNodes.size(); ++index) 
				{
					tagNodeNE item = vecNodes.get(index);

					plinePoints[j++] = item.getNorth();
					plinePoints[j++] = item.getEast();
				}
				
				float[] screenPlinePoints = viewTransform.coordsToScreen(plinePoints);
				for (j = 2; j < screenPlinePoints.length; j += 2) 
				{
					canvas.drawLine(screenPlinePoints[j - 2], screenPlinePoints[j - 1], screenPlinePoints[j], screenPlinePoints[j + 1], paint);
				}
			}
		}
		
		// 边线
		roadDesign.getNodeListInRect(tagRectMap, viewTransform.toMapLengthY((float) 5), vecNodes);
		// The main node line uses the transform's line color instead of blue.
		if (0 < vecNodes.size())
		{
			paint.setColor(viewTransform.getLineDigits());
			double[] plinePoints = new double[2 * vecNodes.size()];
			int j = 0;
			for (int index = 0; index < vecNodes.size(); ++index) 
			{
				tagNodeNE item = vecNodes.get(index);
				
				plinePoints[j++] = item.getNorth();
				plinePoints[j++] = item.getEast();
			}
			float[] screenPlinePoints = viewTransform.coordsToScreen(plinePoints);
			for (j = 2; j < screenPlinePoints.length; j += 2) 
			{
				canvas.drawLine(screenPlinePoints[j - 2], screenPlinePoints[j - 1], screenPlinePoints[j], screenPlinePoints[j + 1], paint);
			}
		}
		
		if (m_bNodeVisable)
		{
			paint.setColor(Color.RED);
			
	        VectorNodeText vecNodeTexts = new VectorNodeText();
	        roadDesign.getNodeTextList(vecNodeTexts, true, false, false);

			// The visible range is read again from the clip bounds, in the same index order as
			// dMapRange.
			double[] dMapRangePoint = viewTransform.rectToCoordBounds(canvas.getClipBounds());

			// Integer ceiling of size/50: 120 labels give nSplit 3, 100 give 2.
			int nSplit = (vecNodeTexts.size() +50 -1)/50;
			int nCount = 0;
			// Pass m visits m, m+nSplit, m+2*nSplit, so with 120 labels the first pass shows every
			// third label along the whole road before later passes fill the gaps.
			for (int m = 0; m < nSplit; ++m)
			{
				for (int n = m; n < vecNodeTexts.size(); n+= nSplit)
				{
					tagNodeText tagItem = vecNodeTexts.get(n);
					dPoint[0] = tagItem.getNorth();
					dPoint[1] = tagItem.getEast();
					// Labels outside the visible range are skipped and do not count toward the
					// cap.
					if ((dPoint[0] < dMapRangePoint[0]) || (dPoint[0] > dMapRangePoint[2]) || (dPoint[1] < dMapRangePoint[1]) || (dPoint[1] > dMapRangePoint[3]))
					{
						continue;
					}
					
					// limits the number of labels drawn
					if (nCount++ > 50)
					{
						// nCount is compared before it is incremented, so at most 51 labels are
						// drawn; after that every later pass stops at its first visible label.
						break;
					}
					
					float[] screenPoint = viewTransform.coordsToScreen(dPoint);
					
					canvas.drawCircle(screenPoint[0], screenPoint[1], 2, paint);
					String strText = TextUtil.format2("%s", tagItem.getText());
					// Only the label at index 0 gets the start mileage appended, formatted with
					// the configured mileage type.
					if (n == 0)
					{
						strText += SystemConfig.getInstance().getMileageType().format(roadDesign.getStartMileage());
					}
					// Text starts 2 default units right of and below the 2-pixel dot.
					canvas.drawText(strText, screenPoint[0] + 2 * fDefaultTextSize, screenPoint[1] + 2 * fDefaultTextSize, paint);
				}
			}
		}
		
		// Intersection points are drawn only for intersect-type designs, and every point is drawn
		// without checking the visible range.
		if ((roadDesign.getRoadDesignType() == DesignType.DESIGN_TYPE_INTERSECT) && (0 < roadDesign.getIntersectCount()))
		{
			paint.setColor(Color.BLUE);
			for (i = 0; i < roadDesign.getIntersectCount(); ++i)
			{
				tagIntersectItem intersectItem = new tagIntersectItem();
				roadDesign.getIntersectItem(i, intersectItem);
				
				dPoint[0] = intersectItem.getNorth();
				dPoint[1] = intersectItem.getEast();
				
				float[] screenPoint = viewTransform.coordsToScreen(dPoint);
				canvas.drawCircle(screenPoint[0], screenPoint[1], 2, paint);
				String strText = TextUtil.format2("%s", intersectItem.getName());
				canvas.drawText(strText, screenPoint[0] + 2 * fDefaultTextSize, screenPoint[1] + 2 * fDefaultTextSize, paint);
			}
		}
	}
	
	/**
	 * Draws the list as a connected polyline. It first sets the paint to the transform's line
	 * color, replacing whatever color the caller had set; an empty list draws nothing.
	 */
	private void drawNodeLine(VectorNodeNE	nodeLine, android.graphics.Canvas canvas, android.graphics.Paint paint)
	{
		if (0 >= nodeLine.size())
		{
			return;
		}
		
		paint.setColor(viewTransform.getLineDigits());
		double[] plinePoints = new double[2 * nodeLine.size()];
		int j = 0;
		for (int index = 0; index < nodeLine.size(); ++index) 
		{
			tagNodeNE item = nodeLine.get(index);
			
			plinePoints[j++] = item.getNorth();
			plinePoints[j++] = item.getEast();
		}
		float[] screenPlinePoints = viewTransform.coordsToScreen(plinePoints);
		for (j = 2; j < screenPlinePoints.length; j += 2) 
		{
			canvas.drawLine(screenPlinePoints[j - 2], screenPlinePoints[j - 1], screenPlinePoints[j], screenPlinePoints[j + 1], paint);
		}
	}
	
	/**
	 * Folds the section, left slope and right slope nodes into one extent, with pdLeft and pdRight
	 * taking the min and max height and pdBottom and pdTop the min and max offset. bIsFirst seeds
	 * the extent from the first node found in any of the three lists. Returns true whenever a
	 * cross section is set, even with all lists empty; the outputs then stay as passed in, and
	 * updateBounds widens those zeros to -0.5..0.5.
	 */
	private boolean getCrossSectionRange(double[] pdLeft, double[] pdTop, double[] pdRight, double[] pdBottom)
	{
		if (null == m_CrossSectionItem)
		{
			return false;
		}
		
		boolean bIsFirst = true;
		
		for (int i = 0; i < m_CrossSectionItem.getSectionCount(); ++i)
		{
			com.melvilor.lineroadlib.tagSectionNode tagNodeItem = m_CrossSectionItem.getSectionNode(i);
			
			if (bIsFirst)
			{
				pdLeft[0] = pdRight[0] = tagNodeItem.getHeight();
				pdBottom[0] = pdTop[0] = tagNodeItem.getOffset();
				bIsFirst = false;
			}
			else
			{
				pdLeft[0] = Math.min(pdLeft[0], tagNodeItem.getHeight());
				pdRight[0] = Math.max(pdRight[0], tagNodeItem.getHeight());
				pdBottom[0] = Math.min(pdBottom[0], tagNodeItem.getOffset());
				pdTop[0] = Math.max(pdTop[0], tagNodeItem.getOffset());
			}
		}
		
		for (int i = 0; i < m_CrossSectionItem.getLiftSlopeCount(); ++i)
		{
			com.melvilor.lineroadlib.tagSectionNode tagNodeItem = m_CrossSectionItem.getLiftSlopeNode(i);
			
			if (bIsFirst)
			{
				pdLeft[0] = pdRight[0] = tagNodeItem.getHeight();
				pdBottom[0] = pdTop[0] = tagNodeItem.getOffset();
				bIsFirst = false;
			}
			else
			{
				pdLeft[0] = Math.min(pdLeft[0], tagNodeItem.getHeight());
				pdRight[0] = Math.max(pdRight[0], tagNodeItem.getHeight());
				pdBottom[0] = Math.min(pdBottom[0], tagNodeItem.getOffset());
				pdTop[0] = Math.max(pdTop[0], tagNodeItem.getOffset());
			}
		}
		
		for (int i = 0; i < m_CrossSectionItem.getRightSlopeCount(); ++i)
		{
			com.melvilor.lineroadlib.tagSectionNode tagNodeItem = m_CrossSectionItem.getRightSlopeNode(i);
			
			if (bIsFirst)
			{
				pdLeft[0] = pdRight[0] = tagNodeItem.getHeight();
				pdBottom[0] = pdTop[0] = tagNodeItem.getOffset();
				bIsFirst = false;
			}
			else
			{
				pdLeft[0] = Math.min(pdLeft[0], tagNodeItem.getHeight());
				pdRight[0] = Math.max(pdRight[0], tagNodeItem.getHeight());
				pdBottom[0] = Math.min(pdBottom[0], tagNodeItem.getOffset());
				pdTop[0] = Math.max(pdTop[0], tagNodeItem.getOffset());
			}
		}
		
		return true;
	}
	
	/**
	 * Left and right are the min and max mileage. Bottom and top are the min and max height.
	 */
	private boolean getVertSectionRange(double[] pdLeft, double[] pdTop, double[] pdRight, double[] pdBottom)
	{
		// Without a design or profile items, the outputs are left untouched and false is returned.
		if ((null == roadDesign) || (0 >= roadDesign.getVtcSectionCount()))
		{
			return false;
		}
		
		// One item object is refilled by every getVtcSectionItem call.
		tagVtcSectionItem vtcSectionItem = new tagVtcSectionItem();
		
		for (int i = 0; i < roadDesign.getVtcSectionCount(); ++i)
		{
			roadDesign.getVtcSectionItem(i, vtcSectionItem);
			
			// The first item seeds all four outputs, so min and max start from real data.
			if (0 == i)
			{
				pdLeft[0] = pdRight[0] = vtcSectionItem.getMileage();
				pdBottom[0] = pdTop[0] = vtcSectionItem.getHeight();
			}
			else
			{
				pdLeft[0] = Math.min(pdLeft[0], vtcSectionItem.getMileage());
				pdRight[0] = Math.max(pdRight[0], vtcSectionItem.getMileage());
				pdBottom[0] = Math.min(pdBottom[0], vtcSectionItem.getHeight());
				pdTop[0] = Math.max(pdTop[0], vtcSectionItem.getHeight());
			}
		}
		
		return true;
	}
	
	/**
	 * Transform changes repaint the view, and touches reach gestureListener through touchHandler.
	 */
	private void initListeners() {
		viewTransform.setListener(repaintListener);
		touchHandler.setListener(gestureListener);
		setOnTouchListener(touchHandler);
	}

	/**
	 * Draws the current cross section with height as north and offset as east: the road width
	 * polyline with dashed vertical guides through each node, offset labels along the top, node
	 * dots labelled with name and height, then the left and right slope polylines and the slope
	 * scale texts. Each polyline needs at least two nodes; the slope scale texts are drawn
	 * whatever the node counts.
	 */
	private void drawCrossSection(Canvas canvas, float fDefaultTextSize)
	{
		if (null == m_CrossSectionItem)
		{
			return;
		}
		
		Paint paint = new Paint();
		paint.setColor(Color.RED);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		// Centred text places each label over its node's screen x.
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(fDefaultTextSize * 8);
		
		if (2 <= m_CrossSectionItem.getSectionCount())
		{
			// 路幅
			double[] plinePoints = new double[2 * m_CrossSectionItem.getSectionCount()];
			int j = 0;
			for (int i = 0; i < m_CrossSectionItem.getSectionCount(); ++i)
			{
				tagSectionNode node = m_CrossSectionItem.getSectionNode(i);
				
				plinePoints[j++] = node.getHeight();
				plinePoints[j++] = node.getOffset();
			}
			
			float[] screenPlinePoints = viewTransform.coordsToScreen(plinePoints);
			for (j = 2; j < screenPlinePoints.length; j += 2) 
			{
				canvas.drawLine(screenPlinePoints[j - 2], screenPlinePoints[j - 1], screenPlinePoints[j], screenPlinePoints[j + 1], paint);
			}
			
			// 中心
			paint.setColor(Color.GREEN);
			paint.setPathEffect(new DashPathEffect(new float[] { 6, 6 }, 0));
			// Each guide spans the full canvas height at the node's screen x.
			for (int i = 0; i < screenPlinePoints.length; i += 2)
			{
				canvas.drawLine(screenPlinePoints[i], 0.0f, screenPlinePoints[i], canvas.getHeight(), paint);
			}
			// The dash effect is cleared so the next drawing is solid.
			paint.setPathEffect(null);			

			// 节点偏距
			paint.setColor(Color.BLACK);
			paint.setPathEffect(new DashPathEffect(new float[] { 6, 6 }, 0));
			for (int i = 0; i < screenPlinePoints.length; i += 2)
			{
				// i/2 turns the screen pair index back into a node index, e.g. pair i=4 is node 2.
				com.melvilor.lineroadlib.tagSectionNode tagNodeItem = m_CrossSectionItem.getSectionNode(i/2);
				// Offsets within 0.01 of zero, such as 0.004, get no label.
				if (Math.abs(tagNodeItem.getOffset()) > 0.01)
				{
					// Offset labels sit 1.2 text heights below the top of the canvas.
					canvas.drawText(TextUtil.formatDoubleAuto(tagNodeItem.getOffset(), true), screenPlinePoints[i], 1.2f * paint.getTextSize(), paint);
				}
			}
			paint.setPathEffect(null);

			// 节点
			paint.setColor(Color.BLUE);
			for (int i = 0; i < screenPlinePoints.length; i += 2)
			{
				canvas.drawCircle(screenPlinePoints[i], screenPlinePoints[i + 1], 2, paint);
				com.melvilor.lineroadlib.tagSectionNode tagNodeItem = m_CrossSectionItem.getSectionNode(i/2);
				// The label is the height alone when the node has no name, otherwise the name
				// followed by the height in parentheses.
				canvas.drawText(tagNodeItem.getNodeName().isEmpty() ? TextUtil.formatDouble(tagNodeItem.getHeight()) : TextUtil.format2("%s(%s)", tagNodeItem.getNodeName(), TextUtil.formatDouble(tagNodeItem.getHeight())), screenPlinePoints[i], screenPlinePoints[i + 1], paint);
			}
			
		}
		
		// 左坡线
		if (2 <= m_CrossSectionItem.getLiftSlopeCount())
		{
			double[] plinePoints = new double[2 * m_CrossSectionItem.getLiftSlopeCount()];
			int j = 0;
			for (int i = 0; i < m_CrossSectionItem.getLiftSlopeCount(); ++i)
			{
				tagSectionNode node = m_CrossSectionItem.getLiftSlopeNode(i);
				
				plinePoints[j++] = node.getHeight();
				plinePoints[j++] = node.getOffset();
			}
			
			float[] screenPlinePoints = viewTransform.coordsToScreen(plinePoints);
			
			// 坡线
			paint.setColor(Color.RED);
			for (j = 2; j < screenPlinePoints.length; j += 2) 
			{
				canvas.drawLine(screenPlinePoints[j - 2], screenPlinePoints[j - 1], screenPlinePoints[j], screenPlinePoints[j + 1], paint);
			}
			
			// 节点
			paint.setColor(Color.BLUE);
			for (int i = 0; i < screenPlinePoints.length; i += 2)
			{
				canvas.drawCircle(screenPlinePoints[i], screenPlinePoints[i + 1], 2, paint);
				com.melvilor.lineroadlib.tagSectionNode tagNodeItem = m_CrossSectionItem.getLiftSlopeNode(i/2);
				canvas.drawText(TextUtil.formatDouble(tagNodeItem.getHeight()), screenPlinePoints[i], screenPlinePoints[i + 1], paint);
			}
			
		}
		
		// 右坡线
		if (2 <= m_CrossSectionItem.getRightSlopeCount())
		{
			double[] plinePoints = new double[2 * m_CrossSectionItem.getRightSlopeCount()];
			int j = 0;
			for (int i = 0; i < m_CrossSectionItem.getRightSlopeCount(); ++i)
			{
				tagSectionNode node = m_CrossSectionItem.getRightSlopeNode(i);
				
				plinePoints[j++] = node.getHeight();
				plinePoints[j++] = node.getOffset();
			}
			
			float[] screenPlinePoints = viewTransform.coordsToScreen(plinePoints);
			
			// 坡线
			paint.setColor(Color.RED);
			for (j = 2; j < screenPlinePoints.length; j += 2) 
			{
				canvas.drawLine(screenPlinePoints[j - 2], screenPlinePoints[j - 1], screenPlinePoints[j], screenPlinePoints[j + 1], paint);
			}
			
			// 节点
			paint.setColor(Color.BLUE);
			for (int i = 0; i < screenPlinePoints.length; i += 2)
			{
				tagSectionNode node = m_CrossSectionItem.getRightSlopeNode(i/2);
				canvas.drawCircle(screenPlinePoints[i], screenPlinePoints[i + 1], 2, paint);
				canvas.drawText(TextUtil.formatDouble(node.getHeight()), screenPlinePoints[i], screenPlinePoints[i + 1], paint);
			}
			
		}
		
		
		double[]		dPoint = new double[2];
		// 放坡
		paint.setColor(Color.BLACK);
		// Slope scale texts carry their own map positions and are drawn black at those points.
		VectorNodeText vectorNodeText = m_CrossSectionItem.getSlopeScaleDrawText();
		for (int i = 0; i < vectorNodeText.size(); ++i)
		{
			tagNodeText textNode = vectorNodeText.get(i);
			dPoint[0] = textNode.getNorth();
			dPoint[1] = textNode.getEast();
			
			float[] screenPoint = viewTransform.coordsToScreen(dPoint);
			canvas.drawText(textNode.getText(), screenPoint[0], screenPoint[1], paint);
		}
	}
	
	/**
	 * Draws the profile view: an inset axis frame with arrowheads, corner values, a blue centre
	 * line with its mileage and the design height there, then every profile node list. The frame
	 * is inset by 10 default units on the left and bottom and 15 on the top and right; with a unit
	 * of 4.5 that is 45 px and 67 px, since the int rect truncates 67.5.
	 */
	private void drawCoordinateFrame(Canvas canvas, float fDefaultTextSize)
	{
		Paint paint = new Paint();
		paint.setColor(viewTransform.getLineDigits());
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(fDefaultTextSize * 8);
		
		// Every value label is converted from meters into the project's length unit.
		UnitType unitType = ProjectManager.getInstance().getLengthUnit();
		
		android.graphics.Rect rectFrame = canvas.getClipBounds();
		rectFrame.left += 10 * fDefaultTextSize;
		rectFrame.top += 15 * fDefaultTextSize;
		rectFrame.bottom -= 10 * fDefaultTextSize;
		rectFrame.right -= 15 * fDefaultTextSize;
		canvas.drawLine(rectFrame.left, rectFrame.bottom, rectFrame.left, rectFrame.top, paint);
		canvas.drawLine(rectFrame.left + 2 * fDefaultTextSize, rectFrame.top + 2 * fDefaultTextSize, rectFrame.left, rectFrame.top, paint);
		canvas.drawLine(rectFrame.left - 2 * fDefaultTextSize, rectFrame.top + 2 * fDefaultTextSize, rectFrame.left, rectFrame.top, paint);
		
		canvas.drawLine(rectFrame.left, rectFrame.bottom, rectFrame.right, rectFrame.bottom, paint);
		canvas.drawLine(rectFrame.right - 2 * fDefaultTextSize, rectFrame.bottom + 2 * fDefaultTextSize, rectFrame.right, rectFrame.bottom, paint);
		canvas.drawLine(rectFrame.right - 2 * fDefaultTextSize, rectFrame.bottom - 2 * fDefaultTextSize, rectFrame.right, rectFrame.bottom, paint);
		
		canvas.drawText("L", rectFrame.right + 2 * fDefaultTextSize, rectFrame.bottom + 2 * fDefaultTextSize, paint);
		canvas.drawText("H", rectFrame.left - 2 * fDefaultTextSize, rectFrame.top - 2 * fDefaultTextSize, paint);
		
		// 画坐标刻度
		paint.setColor(Color.RED);
		// Height values are read and drawn 20 px inside the bottom and top of the vertical axis.
		tagNEhCoord coord = viewTransform.toCoord(rectFrame.left, rectFrame.bottom - 20);
		canvas.drawText(TextUtil.format2("%.2f", unitType.fromMeters(coord.getNorth())), rectFrame.left, rectFrame.bottom - 20, paint);
		
		coord = viewTransform.toCoord(rectFrame.left, rectFrame.top + 20);
		canvas.drawText(TextUtil.format2("%.2f", unitType.fromMeters(coord.getNorth())), rectFrame.left, rectFrame.top + 20, paint);
		
		// Mileage values are read at the left end of the horizontal axis and 20 px inside its
		// right end, and drawn one text height below it.
		coord = viewTransform.toCoord(rectFrame.left, rectFrame.bottom);
		canvas.drawText(TextUtil.format2("%.2f", unitType.fromMeters(coord.getEast())), rectFrame.left, rectFrame.bottom + fDefaultTextSize * 8, paint);
		
		coord = viewTransform.toCoord(rectFrame.right - 20, rectFrame.bottom);
		canvas.drawText(TextUtil.format2("%.2f", unitType.fromMeters(coord.getEast())), rectFrame.right - 20, rectFrame.bottom + fDefaultTextSize * 8, paint);
		
		// 画中心线
		paint.setColor(Color.BLUE);
		canvas.drawLine((rectFrame.left + rectFrame.right) / 2, rectFrame.top, (rectFrame.left + rectFrame.right) / 2, rectFrame.bottom, paint);
		
		// The coordinate under the centre line gets its north replaced by the design height at
		// that mileage, so the height label lands on the profile itself.
		coord = viewTransform.toCoord((rectFrame.left + rectFrame.right) / 2, rectFrame.bottom);
		coord.setNorth(roadDesign.getVtcSectionDesignHeight(coord.getEast(), false));
		
		canvas.drawText(TextUtil.format2("%.2f", unitType.fromMeters(coord.getEast())), (rectFrame.left + rectFrame.right) / 2, rectFrame.bottom + fDefaultTextSize * 8, paint);
		
		paint.setColor(Color.RED);
		String strText = TextUtil.format2("%.3f", unitType.fromMeters(coord.getNorth()));
		
		double[] point = new double[] { coord.getNorth(), coord.getEast()};
		float[] screenPlinePoints = viewTransform.coordsToScreen(point);
		canvas.drawText(strText, screenPlinePoints[0], screenPlinePoints[1], paint);
		
		// Where isDoubleMileage holds for this mileage, the second design height, fetched with
		// true, is also shown in blue.
		if (roadDesign.isDoubleMileage(coord.getEast()))
		{
			paint.setColor(Color.BLUE);
			coord.setNorth(roadDesign.getVtcSectionDesignHeight(coord.getEast(), true));
			strText = TextUtil.format2("%.3f", unitType.fromMeters(coord.getNorth()));
			
			point = new double[] { coord.getNorth(), coord.getEast() };
			screenPlinePoints = viewTransform.coordsToScreen(point);
			canvas.drawText(strText, screenPlinePoints[0], screenPlinePoints[1], paint);
		}
		
		// Node lines need at least one profile item.
		if (0 >= roadDesign.getVtcSectionCount())
		{
			return;
		}
		
		boolean bSuccess = true;
		int nIndex = 0;
		VectorNodeNE	vecNodes = new VectorNodeNE();
		// Fetches node lists by increasing index until getVtcSectionNodeList returns false,
		// passing one horizontal screen pixel converted to map length.
		while (bSuccess)
		{
			bSuccess = roadDesign.getVtcSectionNodeList(nIndex++, viewTransform.toMapLengthX((float) 1), vecNodes);
			
			if (bSuccess)
			{
				drawNodeLine(vecNodes, canvas, paint);
			}
		}
		
		
	}
	
	/**
	 * Computes the extent for the current mode and fits the transform to it; nothing changes
	 * without a design, for an unmatched mode or when the range query fails. For modes 2 and 3,
	 * left/right hold the height range and bottom/top the offset range.
	 */
	public void updateBounds() {
		double[] mapTopBoundary = new double[1];
		double[] mapRightBoundary = new double[1];
		double[] mapBottomBoundary = new double[1];
		double[] mapLeftBoundary = new double[1];
		
		boolean bSuccess = false;
		boolean bAutoScale = false;
		
		if (null == roadDesign)
		{
			return;
		}
		
		switch(m_displayMode)
		{
		case 0:
			{
				if (roadDesign instanceof RoadStakeout)
				{
					// This call takes left, bottom, right, top, while the helpers below take left,
					// top, right, bottom.
					bSuccess = ((RoadStakeout)roadDesign).extendBoundsBase(mapLeftBoundary, mapBottomBoundary, mapRightBoundary, mapTopBoundary, false);
				}
				else
				{
					bSuccess = roadDesign.getMapRange(mapLeftBoundary, mapBottomBoundary, mapRightBoundary, mapTopBoundary, false);
				}
				bAutoScale = false;
			}
			break;
		case 1:
			{
				// Only the vertical section fits with auto scale. The profile is drawn with height
				// as north and mileage as east, so its mileage fills the east (bottom/top) range.
				bAutoScale = true;
				bSuccess = getVertSectionRange(mapBottomBoundary, mapRightBoundary, mapTopBoundary, mapLeftBoundary);
				break;
			}
		case 2:
		case 3:
			{
				bSuccess = getCrossSectionRange(mapLeftBoundary, mapTopBoundary, mapRightBoundary, mapBottomBoundary);
				break;
			}
		}

		
		if (bSuccess)
		{
			// Widens a near-zero range by 0.5 on each side, e.g. a single node at height 12 gives
			// 11.5 to 12.5, so the fit gets a nonzero span.
			if ((mapRightBoundary[0] - mapLeftBoundary[0]) < 1e-4)
			{
				mapLeftBoundary[0] -= 0.5;
				mapRightBoundary[0] += 0.5;
			}
			
			if ((mapTopBoundary[0] - mapBottomBoundary[0]) < 1e-4)
			{
				mapBottomBoundary[0] -= 0.5;
				mapTopBoundary[0] += 0.5;
			}

			viewTransform.fitRangeDefault(mapLeftBoundary[0], mapRightBoundary[0], mapBottomBoundary[0], mapTopBoundary[0], bAutoScale);
		}
	}

	public void zoomIn() {
		// Zooms by factor 2 about the view centre; zoomOut uses 0.5.
		viewTransform.zoomAtCenter(2);
	}

	public void zoomOut() {
		viewTransform.zoomAtCenter(0.5);
	}
	
	/**
	 * Modes 2 and 3 always reload the cross section at dMileage, with bRightMile passed through to
	 * the design, and refit even when the mode is unchanged, so a new mileage shows. Other modes
	 * return early if already active.
	 */
	public void setMode(int mode, double dMileage, boolean bRightMile)
	{
		if ((2 == mode) || (3 == mode))
		{
			m_CrossSectionItem = roadDesign.getCrossSectionItemByMileage(dMileage, bRightMile);
		}
		else
		{
			if (m_displayMode == mode)
			{
				return;
			}
		}
		
		m_displayMode = mode;
		updateBounds();
	}

	@Override
	public void onDraw(Canvas canvas) 
	{
		if (!m_drawEnable)
		{
			return;
		}
		
		// On the first enabled draw the transform takes the canvas bounds and is fitted to the
		// current mode.
		if (null == viewTransform.getViewBounds())
		{
			viewTransform.setViewBounds(canvas.getClipBounds());
			updateBounds();
		}
		
			
		this.setBackgroundColor(viewTransform.getPointDigits());
		
		// One default unit is 1/240 of the shorter canvas side, e.g. 4.5 px on a 1080x1920 canvas;
		// text sizes and offsets scale from it.
		float fDefaultTextSize = (float)(Math.min(canvas.getWidth(), canvas.getHeight())/240.0);
		
		switch (m_displayMode)
		{
		case 0:
			gridRenderer.drawNorthArrow(canvas);
			gridRenderer.drawScaleBar(canvas, viewTransform);
			
			drawPlanView(canvas, fDefaultTextSize);
			break;
		case 1:
			drawCoordinateFrame(canvas, fDefaultTextSize);
			break;
		case 2:
		case 3:
			gridRenderer.drawScaleBar(canvas, viewTransform);
			
			drawCrossSection(canvas, fDefaultTextSize);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Only stores the flag; it takes effect on the next onDraw.
	 */
	public void setDisplayDraw(boolean bEnable)
	{
		m_drawEnable = bEnable;
	}

	/**
	 * Read by drawPlanView to show or hide node labels on the next draw.
	 */
	public void setDisplayNode(boolean bEnable)
	{
		m_bNodeVisable = bEnable;
	}
	
	/**
	 * Stores the design only; the view is refitted by the next setMode, updateBounds or first
	 * draw.
	 */
	public void setRoadDesign(StakeRoadManager roadDesignSet)
	{
		roadDesign = roadDesignSet;
	}
}
