/*
 * Models a closed polygon entity on the map. Its vertex list (elements, held by the parent class)
 * is kept without a repeated closing point, and a virtual extra index that maps back to the first
 * vertex lets callers walk the closed ring. Drawing fills the shape translucently, strokes its
 * outline, and labels edge lengths, perimeter and area at the vertex mean. While vertices are
 * still being placed, drawPoints previews the closing edge and the running area. Hit tests go
 * through a JTS polygon from buildGeometry, and most draw steps change the shared Paint and
 * restore it afterwards.
 */
package app.cad.entity;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.alpha.surpro.R;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.io.WKTReader;

import com.melvilor.base.AppHelper;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.NavigationMarkerDrawer;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.settings.SystemConfig;
import app.map.MapTransform;

public class CadPolygon extends PolylineElement {
	
	/**
	 * Reports one slot more than the stored vertices once there are three or more and isValid2
	 * holds, so the extra index returns the first vertex again. For example, a square of 4
	 * vertices reports 5, and index 4 maps back to vertex 0 in getElement; otherwise the parent's
	 * count is used.
	 */
	@Override
	public int getElementCount()
	{
		if (this.elements.size() < 3 || !isValid2())
		{
			return super.getElementCount();
		}
		else
		{
			return this.elements.size() + 1;			
		}
	}
	
	/**
	 * Closing needs at least three vertices. With fewer, the short-circuit skips onElementsChanged
	 * entirely and the result is false.
	 */
	@Override
    public boolean closePolygon() {
    	return this.elements.size() >= 3 && this.onElementsChanged();
    }	
	
	/**
	 * Returns the plain mean of the vertex eastings and northings, not the area-weighted centroid,
	 * and returns null with no vertices. Example: (0,0), (4,0), (4,2) gives (8/3, 2/3); each
	 * element is cast to Point3D.
	 */
	@Override
    public Point3D getCentroid() {
    	
    	if (this.elements.size() <= 0) {
    		return null;
    	}
    	Point3D centroid = new Point3D();
		for (int index = 0; index < this.elements.size(); ++index) {
			centroid.easting += ((Point3D) this.elements.get(index)).easting;
			centroid.northing += ((Point3D) this.elements.get(index)).northing;
		}
		centroid.easting /= this.elements.size();
		centroid.northing /= this.elements.size();
    	
    	return centroid;
    }

	/**
	 * The polygon is ready as soon as isClosed holds, that is with three or more vertices.
	 */
	@Override
	public boolean isReady() {
		return isClosed();
	}

	// 判断是否闭合
	@Override
	public boolean onElementsChanged() {
		// Drops a trailing vertex equal to the first so the ring is stored open. The size check
		// keeps at least three distinct vertices: A,B,C,D,A becomes A,B,C,D, while A,B,A stays as
		// is.
		if ((this.elements.size() > 3) && this.elements.get(0).isSame(this.elements.get(this.elements.size() - 1)))
		{
			this.elements.remove(this.elements.size() - 1);
		}
		
		return super.onElementsChanged();
	}
	
	// 句柄是否在当前多边形内
	public boolean containsPoint(double easting, double northing) {
		
		// An invalid polygon or one with fewer than three vertices answers false without building
		// any geometry.
		if (!isValid2() || !isClosed())
		{
			return false;
		}

		Polygon polygonJTS = (Polygon) this.buildGeometry();
		if (null == polygonJTS)
		{
			return false;
		}

		// The query point goes through a WKT string into a JTS Point, and a non-empty point
		// intersection with the polygon counts as inside. Any exception while parsing or
		// intersecting falls through to false.
		GeometryFactory pmGeoFactory = new GeometryFactory();
		WKTReader pmWKTReader = new WKTReader(pmGeoFactory);
		String strPoint = "POINT(" + Double.toString(easting) + " " + Double.toString(northing) + ")";
		try {
			Point point = (Point) pmWKTReader.read(strPoint);
			Geometry geoIntersection = polygonJTS.intersection(point);
			if (null != geoIntersection && geoIntersection.getGeometryType() == "Point" && !geoIntersection.isEmpty())
			{
				return true;
			}
		} catch (Exception err) {
		}
		return false;
	}

	/**
	 * The index is checked against getElementCount, so an index equal to the stored size is
	 * accepted only when the extra closing slot exists, and it then yields the first vertex.
	 * Indexes out of range return null.
	 */
	@Override
	public BaseElement getElement(int index) {
		if (index >= 0 && index < getElementCount())
		{
			if (this.elements.size() == index)
			{
				return this.elements.get(0);
			}
			else
			{
				return super.getElement(index);
			}
		}
		return null;
	}

	/**
	 * Either paint may be null to skip its part: paintLinePolygon draws the closed Path, and
	 * paintLine draws connected segments. Nothing is drawn with fewer than two vertices.
	 */
	public void drawOutline(Canvas canvas, MapTransform transform, Paint paintLinePolygon, Paint paintLine) {
		if (this.elements.size() < 2) {
			return;
		}

		// coordinates
		double[] coords = new double[2 * getElementCount()];
		// Uses getElementCount and getElement, so a valid closed polygon gets its first vertex
		// repeated at the end of the coordinate list.
		for (int i = 0; i < getElementCount(); i++) {
			Point3D element = (Point3D) getElement(i);
			coords[(2 * i)] = element.easting;
			coords[(2 * i) + 1] = element.northing;
		}

		// transform
		float[] scaled = transform.coordsToScreen(coords);

		// polygon
		if (null != paintLinePolygon) {
			Path pathPolygon = new Path();
			pathPolygon.moveTo(scaled[0], scaled[1]);
			for (int i = 2; i < scaled.length; i += 2) {
				pathPolygon.lineTo(scaled[i], scaled[i + 1]);
			}
			pathPolygon.close();
			canvas.drawPath(pathPolygon, paintLinePolygon);
		}

		// outline
		if (null != paintLine) {
			// Two points make exactly one segment, which drawLines takes directly.
			if (scaled.length == 4) {
				canvas.drawLines(scaled, paintLine);
			} else {
				// Canvas.drawLines treats each four floats as a separate segment, so interior
				// points are copied twice to chain them: n points need 4(n-1) floats, which is
				// scaled.length*2-4. With 3 points, the first loop copies p0,p1 and then i=2
				// writes p1,p2 at positions 4 to 7.
				float[] subpoints = new float[scaled.length * 2 - 4];
				for (int i = 0; i < 4; ++i) {
					subpoints[i] = scaled[i];
				}
				for (int i = 2; i < scaled.length - 3; i += 2) {
					subpoints[i * 2 + 0] = scaled[i + 0];
					subpoints[i * 2 + 1] = scaled[i + 1];
					subpoints[i * 2 + 2] = scaled[i + 2];
					subpoints[i * 2 + 3] = scaled[i + 3];
				}
				canvas.drawLines(subpoints, paintLine);
			}
		}
	}
	
	/**
	 * Subclasses can override this to return false, which skips the translucent fill in draw and
	 * handleTap.
	 */
	protected boolean isFillEnabled() {
		return true;
	}

	@Override
	public EntityType getEntityType() {
		return EntityType.ENTITY_TYPE_CAD_POLYGON;
	}

	@Override
	public boolean canEditVertices() {
		return false;
	}
	
	@Override
	public int getSubType() {
		return R.drawable.icon_menu_cad_polygon;
	}	

	/**
	 * Counts as closed from three vertices on; the ring is closed implicitly rather than by
	 * storing the first point again.
	 */
	@Override
	public boolean isClosed() {
		return (this.elements.size() >= 3);
	}	

	/**
	 * Clears any selected vertex, then tests only the centre of the given geometry. For a box
	 * whose coordinates run around its corners, indexes 0 and 2 are opposite corners:
	 * (0,0),(10,0),(10,10),(0,10),(0,0) gives (5,5), which goes to containsPoint. Fewer than four
	 * coordinates never match.
	 */
	@Override
	public boolean intersectsGeometry(Geometry geometry) {
		this.selectedIndex = -1;

		Coordinate[] point2d = geometry.getCoordinates();

		if (null == point2d || point2d.length < 4) {
			return false;
		}

		return containsPoint((point2d[0].x + point2d[2].x) / 2, (point2d[0].y + point2d[2].y) / 2);
	}

	// draw
	@Override
	public void draw(Canvas canvas, MapTransform transform, Paint pen) {
		// An invalid polygon is drawn by the parent class instead.
		if (!isValid2()) {
			super.draw(canvas, transform, pen);
			return;
		}

		if (this.elements.size() < 3) {
			return;
		}

		int oldColor = Color.BLACK;
		// A colour of 0 keeps the pen's own colour. Otherwise the pen colour is saved and
		// replaced, with getPointDigits swapped for getLineDigits, and it is restored at the end
		// of draw.
		if (color != 0) {
			oldColor = pen.getColor();

	        if (color == transform.getPointDigits()) {
	            pen.setColor(transform.getLineDigits());
	        }
	        else {
	        	pen.setColor(color);
	        }
    	}      

		// coordinates
		double[] coords = new double[2 * this.elements.size()];
		// Only the stored vertices are used here, without the repeated first point; Path.close
		// adds the closing edge.
		for (int i = 0; i < this.elements.size(); i++) {
			Point3D element = (Point3D) getElement(i);
			coords[(2 * i)] = element.easting;
			coords[(2 * i) + 1] = element.northing;
		}

		// transform
		float[] scaled = transform.coordsToScreen(coords);

		// polygon
		Path pathPolygon = new Path();
		pathPolygon.moveTo(scaled[0], scaled[1]);
		for (int i = 2; i < scaled.length; i += 2) {
			pathPolygon.lineTo(scaled[i], scaled[i + 1]);
		}
		pathPolygon.close();
		
		// Fills at alpha 48 of 255, then sets alpha back to 255 and the style to stroke for the
		// outline drawn next.
		if (isFillEnabled()) {
			pen.setStyle(Paint.Style.FILL);
			pen.setAlpha(48);
			canvas.drawPath(pathPolygon, pen);
			pen.setAlpha(255);
			pen.setStyle(Paint.Style.STROKE);
		}
		
		canvas.drawPath(pathPolygon, pen);

		// Style, alignment, text size and colour are saved here and restored after the labels. The
		// text size becomes 80 percent of the configured point text height in screen units, but
		// only when that height is above 0.0001.
		if (isValid2()) {
			Paint.Style oldPaintStyle = pen.getStyle();
			Paint.Align oldAlign = pen.getTextAlign();
			pen.setStyle(Paint.Style.FILL);
			pen.setTextAlign(Paint.Align.CENTER);
			float fOldTextSize = pen.getTextSize();
			if (SystemConfig.getInstance().getPointTextHeight() > 0.0001)
			{
				pen.setTextSize(transform.toScreenLengthY(SystemConfig.getInstance().getPointTextHeight() * 0.8f));
			}

			int oldTextColor = pen.getColor();
			// Labels are black unless black is the getPointDigits colour, in which case
			// getLineDigits is used instead.
			if (Color.BLACK == transform.getPointDigits()) {
	            pen.setColor(transform.getLineDigits());
	        }
	        else {
	            pen.setColor(Color.BLACK);
	        }			
			
	        UnitType pmUnitDefault = ProjectManager.getInstance().getLengthUnit();
	        
	        if (NavigationMarkerDrawer.showNorth)
	        {
		        // Labels each edge at its screen midpoint with its length in the project unit: 3D
		        // when map heights are shown, 2D otherwise. The modulo wraps the last edge back to
		        // the first vertex: with 4 vertices, scaled holds 8 floats and edge 3 uses indexes
		        // 6 and 8%8=0.
		        for (int i = 0; i < getElementCount() - 1; i++)
				{
	        		if (SystemConfig.getInstance().isDisplayMapHeight())
	        		{
						canvas.drawText(TextUtil.formatDouble(pmUnitDefault.fromMeters(((Point3D) getElement(i)).distance3DTo(getElement(i + 1))) ) + pmUnitDefault.getSuffix(), (scaled[i * 2] + scaled[(i * 2 + 2) % scaled.length]) / 2.0f, (scaled[i * 2 + 1] + scaled[(i * 2 + 3) % scaled.length]) / 2.0f, pen);
	        		}
	        		else
	        		{
						canvas.drawText(TextUtil.formatDouble(pmUnitDefault.fromMeters(((Point3D) getElement(i)).distanceTo(getElement(i + 1))) ) + pmUnitDefault.getSuffix(), (scaled[i * 2] + scaled[(i * 2 + 2) % scaled.length]) / 2.0f, (scaled[i * 2 + 1] + scaled[(i * 2 + 3) % scaled.length]) / 2.0f, pen);
	        		}
				}
	        }
	        
	        // The perimeter is drawn just above the vertex mean and the area just below it. With
	        // showNorth off, only the area is drawn, centred there.
	        Point3D centroid = this.getCentroid();
	        if (null != centroid)
	        {
	        	android.graphics.Point point = transform.coordToScreen(centroid.easting, centroid.northing);
		        if (NavigationMarkerDrawer.showNorth)
		        {
					if (SystemConfig.getInstance().isDisplayMapHeight())
					{
						canvas.drawText(TextUtil.formatDouble(pmUnitDefault.fromMeters(get3DLength())) + pmUnitDefault.getSuffix(), point.x, point.y - pen.getTextSize() * 0.2f, pen);
						canvas.drawText(TextUtil.formatDouble(pmUnitDefault.toAreaUnits(get3DArea()))  + pmUnitDefault.getAreaSuffix(), point.x, point.y + pen.getTextSize() * 0.6f, pen);	
					}
					else
					{
						canvas.drawText(TextUtil.formatDouble(pmUnitDefault.fromMeters(getTotalLength())) + pmUnitDefault.getSuffix(), point.x, point.y - pen.getTextSize() * 0.2f, pen);
						canvas.drawText(TextUtil.formatDouble(pmUnitDefault.toAreaUnits(getArea()))  + pmUnitDefault.getAreaSuffix(), point.x, point.y + pen.getTextSize() * 0.6f, pen);	
					}					
		        }
				else
		        {
					canvas.drawText(TextUtil.formatDouble(pmUnitDefault.toAreaUnits(getArea()))  + pmUnitDefault.getAreaSuffix(), point.x, point.y, pen);	
		        }
	        }

			pen.setColor(oldTextColor);
			pen.setStyle(oldPaintStyle);
			pen.setTextAlign(oldAlign);
			pen.setTextSize(fOldTextSize);
		}
		
		// 绘制高亮
		if (NavigationMarkerDrawer.isMoved() && !NavigationMarkerDrawer.showCompass)
		{
			float delta = AppHelper.dpToPx(6);
			
		    PointF point = NavigationMarkerDrawer.getPointerPosition();
			
			for (int i= 0; i < scaled.length; i+=2)
			{
				if (point.x - delta < scaled[i] && scaled[i] < point.x + delta)
				{
					if (point.y - delta < scaled[i + 1] && scaled[i + 1] < point.y + delta)
					{
						NavigationMarkerDrawer.showCompass = true;	
						
						int oldColor2 = pen.getColor();
						pen.setColor(Color.RED);
						canvas.drawLine(scaled[i] - delta, scaled[i + 1] - delta, scaled[i] + delta, scaled[i + 1] + delta, pen);
						canvas.drawLine(scaled[i] - delta, scaled[i + 1] + delta, scaled[i] + delta, scaled[i + 1] - delta, pen);
						pen.setColor(oldColor2);
						
						break;
					}
				}
			}			
		}			
		
		// Restores the pen colour saved at the start when a colour was applied.
		if (color != 0) {
			pen.setColor(oldColor);
		}
	}	

	/**
	 * After the parent draws the points, a dashed line previews the closing edge back to the first
	 * vertex. It starts from the pending point, or from the last vertex when there is no pending
	 * point and more than two vertices exist.
	 */
	@Override
	public void drawPoints(Canvas canvas, MapTransform transform, Paint pen, Point3D tempPoint) {
		Point3D lastPoint = tempPoint;
		super.drawPoints(canvas, transform, pen, tempPoint);
		
		// draw the auxiliary line
		if (null == tempPoint && this.elements.size() > 2)
		{			
			lastPoint = (Point3D) this.elements.get(this.elements.size() - 1);
		}
		if (this.elements.size() > 1 && null != lastPoint) {

			// coordinates
			double[] coords = new double[4];
			coords[0] = lastPoint.easting;
			coords[1] = lastPoint.northing;
			coords[2] = ((Point3D) this.elements.get(0)).easting;
			coords[3] = ((Point3D) this.elements.get(0)).northing;

			// transform
			float[] scaled = transform.coordsToScreen(coords);

			// outline
			pen.setPathEffect(new DashPathEffect(new float[] { 8.0f, 8.0f }, 0.0f));
			// Skips the dashed line when the two screen points are 100000 or more apart in summed
			// x and y distance.
			if (Math.abs(scaled[2] - scaled[0]) + Math.abs(scaled[3] - scaled[1]) < 100000)
			{
				canvas.drawLine(scaled[0], scaled[1], scaled[2], scaled[3], pen);
			}
			// Resets the path effect to none, not to whatever the pen had before.
			pen.setPathEffect(null);
			
			// A throwaway copy with the pending point appended supplies the area and label
			// position. Its onElementsChanged drops the pending point if it repeats the first
			// vertex beyond three vertices.
			CadPolygon polygon = new CadPolygon();
			for (int i = 0; i < this.elements.size(); i++) {
				polygon.addElement(this.elements.get(i));
			}
			if (null != tempPoint)
			{
				polygon.addElement(tempPoint);
			}
			
			polygon.onElementsChanged();
			
			Point3D centroid = polygon.getCentroid();
			float[] scaled2 = transform.coordsToScreen(new double[]{centroid.easting, centroid.northing});
			
			UnitType pmUnit = ProjectManager.getInstance().getLengthUnit();
			
			double dArea = polygon.getArea();

			pen.setTextAlign(Paint.Align.CENTER);
			Paint.Style oldStyle = pen.getStyle();
			pen.setStyle(Paint.Style.FILL);
			canvas.drawText(TextUtil.format2("%s%s", TextUtil.formatDouble(pmUnit.toAreaUnits(dArea)), pmUnit.getAreaSuffix()), scaled2[0],  scaled2[1], pen);	
			
			//中文单位
			if (AppHelper.isMetricUnit())
			{
				// With metric units, a second line shows the area times 0.0015 with the 亩 suffix,
				// using three more decimals than the distance setting.
				canvas.drawText(TextUtil.format2("(%s亩)", TextUtil.formatDouble(dArea * 0.0015,  SystemConfig.getInstance().getDistanceDecimal() + 3)), scaled2[0], scaled2[1] + pen.getTextSize() +2.0f, pen);	
			}

			pen.setStyle(oldStyle);			
		}
	}

	@Override
	public double distanceTo(Point3D pt) {
		return 0.0;
	}	
	
	/**
	 * Draws the polygon around a tapped screen point, offsetting each vertex from centerPoint. The
	 * northing difference goes to x and the negated easting difference to y, both divided by
	 * getScaleY and, when ratio is given, scaled by ratio[0] and ratio[1]. Example: a vertex 10
	 * north of centerPoint, with scale 2 and no ratio, lands 5 pixels right of the tap.
	 */
	@Override
	public void handleTap(android.graphics.Point point, Point3D centerPoint, double[] ratio,
			Canvas canvas, MapTransform transform, Paint pen) {
		if (!isValid2()) {
			return;
		}
		
		if (this.elements.size() < 3) {
			return;
		}

		// Same colour swap and restore as in draw.
		int oldColor = Color.BLACK;
		if (color != 0) {
			oldColor = pen.getColor();
			
	        if (color == transform.getPointDigits()) {
	            pen.setColor(transform.getLineDigits());
	        }
	        else {
	        	pen.setColor(color);
	        }
    	}
		
		// polygon
		Path pathPolygon = new Path();
		
		for (int i = 0; i < this.elements.size(); i++)
		{
			Point3D element = (Point3D) getElement(i);
			
			float x = point.x;
			float y = point.y;

			if (null != ratio)
			{
				x += (float) ((element.northing - centerPoint.northing) / transform.getScaleY() * ratio[0]);
				y += (float) (- (element.easting - centerPoint.easting) / transform.getScaleY() * ratio[1]);							
			}
			else
			{
				x += (float) ((element.northing - centerPoint.northing) / transform.getScaleY());
				y += (float) (- (element.easting - centerPoint.easting) / transform.getScaleY());				
			}
			
			if (0 == i)
			{			
				pathPolygon.moveTo(x, y);
			}
			else
			{
				pathPolygon.lineTo(x, y);
			}
		}
		pathPolygon.close();
		if (isFillEnabled()) {
			pen.setStyle(Paint.Style.FILL);
			pen.setAlpha(48);
			canvas.drawPath(pathPolygon, pen);
			pen.setAlpha(255);
			pen.setStyle(Paint.Style.STROKE);
		}		
		canvas.drawPath(pathPolygon, pen);
		        
		if (color != 0) {
			pen.setColor(oldColor);
    	}		
	}

	/**
	 * Draws the same connected segment outline as drawOutline with the given pen. This includes
	 * the closing edge when the polygon has its extra slot.
	 */
	@Override
	public void drawHighlight(Canvas cavans, MapTransform transform, Paint pen) {
		
		if (this.elements.size() < 2) {
			return;
		}

		// coordinates
		double[] coords = new double[2 * getElementCount()];
		for (int i = 0; i < getElementCount(); i++) {
			Point3D element = (Point3D) getElement(i);
			coords[(2 * i)] = element.easting;
			coords[(2 * i) + 1] = element.northing;
		}

		// transform
		float[] scaled = transform.coordsToScreen(coords);

		// outline
		if (scaled.length == 4) {
			cavans.drawLines(scaled, pen);
		} else {
			float[] subpoints = new float[scaled.length * 2 - 4];
			for (int i = 0; i < 4; ++i) {
				subpoints[i] = scaled[i];
			}
			for (int i = 2; i < scaled.length - 3; i += 2) {
				subpoints[i * 2 + 0] = scaled[i + 0];
				subpoints[i * 2 + 1] = scaled[i + 1];
				subpoints[i * 2 + 2] = scaled[i + 2];
				subpoints[i * 2 + 3] = scaled[i + 3];
				
				float sx = subpoints[i * 2 + 0];
				float sy = subpoints[i * 2 + 1];
				float ex = subpoints[i * 2 + 2];
				float ey = subpoints[i * 2 + 3];
			}
			cavans.drawLines(subpoints, pen);
		}
	}	
}
