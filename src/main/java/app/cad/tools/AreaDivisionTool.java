/*
 * Splits a closed polygon with a cut whose cut-off piece has a user-entered target area, previews
 * the result and saves the cut points as calculated survey points. setBaseEntity takes the
 * polygon, handleTap picks either a vertex or an edge on it, and addElement then receives the area
 * as a LengthElement, optionally a point name as a TextElement and, in vertex mode, a reference
 * point. updateSolutions turns the area into candidate cuts: two one-sided fan polygons from a
 * vertex, or one polygon cut by a line parallel to an edge. getSolutions and getNearestSolution
 * expose the candidates to drawElements and commit, and removeLastElement steps back through the
 * inputs in reverse order.
 */
package app.cad.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.PointF;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.PointType;
import com.melvilor.base.TextUtil;
import com.melvilor.coordconvert.CoordType;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.project.config.CadConfig;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.project.data.RawDataWriter;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.survey.record.CalculateRecord;
import com.melvilor.survey.record.PointRecord3;

import app.cad.entity.BaseElement;
import app.cad.entity.BoundedEntity;
import app.cad.entity.CadLine;
import app.cad.entity.CadPolygon;
import app.cad.entity.CadRoadPolyline;
import app.cad.entity.ElementType;
import app.cad.entity.EntityType;
import app.cad.entity.IdPointElement;
import app.cad.entity.LengthElement;
import app.cad.entity.Point3D;
import app.cad.entity.PolylineElement;
import app.cad.entity.TextElement;
import app.map.MapTransform;

import java.util.ArrayList;
import java.util.Calendar;

/** 划分面积 */
public class AreaDivisionTool extends CadTool 
{
	/** 用于选择最近解的参考点 */
	private Point3D	referencePoint = null;
	/**
	 * When false, drawElements skips highlighting the base polygon; only setDrawBase changes it.
	 */
	private boolean		drawBase = true;
	
	/**
	 * Index into baseEntity's elements of the tapped vertex, or -1; handleTap sets this and
	 * segmentIndex together, so at most one of them is non-negative.
	 */
	private int pointIndex = -1;
	/**
	 * Index of the start vertex of the tapped edge, or -1; the edge runs from this element to the
	 * next one.
	 */
	private int segmentIndex = -1;

	/**
	 * Vertex mode: the polygon and cut point found by walking backwards through the vertex indexes
	 * from the chosen vertex.
	 */
	private CadPolygon leftSolutionLine = null;
	private Point3D leftSolutionPoint = null;
	
	/**
	 * Vertex mode: the polygon and cut point found by walking forwards through the vertex indexes
	 * from the chosen vertex.
	 */
	private CadPolygon rightSolutionLine = null;
	private Point3D rightSolutionPoint = null;
	
	/**
	 * Edge mode: the polygon bounded by the chosen edge and the parallel cut line, set only when
	 * its area matched the target.
	 */
	private CadPolygon centerSolutionLine = null;

	/**
	 * Edge mode: the two points where the cut line meets the polygon boundary; empty in vertex
	 * mode.
	 */
	private ArrayList<Point3D>		solutionPoints = new ArrayList<Point3D>();
	
	/**
	 * Recomputes every candidate from scratch, so earlier results and the reference point never
	 * survive a change of input. It gives up, leaving no candidates, when nothing is selected, no
	 * area was entered, the area is zero or negative, or the area is not smaller than the whole
	 * polygon.
	 */
	private void updateSolutions()
	{
		leftSolutionLine = null;
		leftSolutionPoint = null;
		
		rightSolutionLine = null;
		rightSolutionPoint = null;
		
		centerSolutionLine = null;
		solutionPoints.clear();
		
		this.referencePoint = null;
		
		if ( ( baseEntity == null ) || ( ( this.pointIndex < 0 ) && (this.segmentIndex < 0) ) || (elements.size() <= 0))
		{
			return;
		}
		
		// The first input element always holds the target area, because getElementType asks for a
		// length first.
		double	area = ((LengthElement)elements.get(0)).length;
		
		if ( area <= 0.0 )
		{
			return;
		}

		if (baseEntity instanceof PolylineElement && area >= ((PolylineElement)baseEntity).getArea())
		{
			return;
		}
		if (baseEntity instanceof CadRoadPolyline && area >= ((CadRoadPolyline)baseEntity).getArea())
		{
			return;
		}
		
		// Vertex indexes wrap modulo this count, so the code treats the last stored element as a
		// repeat of the first.
		int commitCount = this.baseEntity.getElementCount() - 1;
		
		// 顶点
		if ( this.pointIndex >= 0 )
		{
			// 右边（顺时针）
			CadPolygon lineClockwise = new CadPolygon();
			// The fan polygon starts at the chosen vertex and its forward neighbour, then gains
			// one vertex per pass until its area first exceeds the target.
			lineClockwise.addElement(baseEntity.getElement(this.pointIndex));
			lineClockwise.addElement(baseEntity.getElement((this.pointIndex + 1)%commitCount));
			
			// Example: on a 10 by 10 square with a target of 30, the triangle from the chosen
			// vertex through the next two corners has area 50, so the cut point is searched on the
			// edge just added.
			for (int i = 2; i < this.baseEntity.getElementCount() - 1; i++)
			{
				lineClockwise.addElement(baseEntity.getElement((this.pointIndex + i)%commitCount));
				lineClockwise.onElementsChanged();
				
				double	clockwiseArea = lineClockwise.getArea(); 
				
				if (clockwiseArea > area )
				{
					// 两分法求交点
					Point3D p1 = new Point3D(), p2 = new Point3D(), pMiddle = null;
					
					// These two stored points bracket the cut point; each pass replaces the
					// trailing points with their midpoint and narrows the bracket until the area
					// is within 0.0001 of the target.
					p1.copyFrom((Point3D)lineClockwise.getElement(lineClockwise.getElementCount() - 3));
					p2.copyFrom((Point3D)lineClockwise.getElement(lineClockwise.getElementCount() - 2));
					
					while (Math.abs(area - clockwiseArea) > 0.0001)
					{
						pMiddle = new Point3D();
						
						pMiddle.easting = (p1.easting + p2.easting)/2;
						pMiddle.northing = (p1.northing + p2.northing)/2;
						pMiddle.elevation = (p1.elevation + p2.elevation)/2;
						
						lineClockwise.removeLastElement();
						lineClockwise.removeLastElement();
						lineClockwise.addElement(pMiddle);
						lineClockwise.onElementsChanged();
						clockwiseArea = lineClockwise.getArea();
						
						if (clockwiseArea > area )
						{
							// Too much area means the cut point lies nearer p1, so p2 moves in;
							// otherwise p1 moves out.
							p2.copyFrom(pMiddle);
						}
						else
						{
							p1.copyFrom(pMiddle);
						}
					}
			
					// pMiddle stays null when the first area that exceeded the target was already
					// within tolerance, and then no forward solution is recorded.
					if ( pMiddle != null )
					{
						rightSolutionPoint = pMiddle;
						rightSolutionLine = lineClockwise;
					}
					// Only the first vertex whose fan exceeds the target is searched; later
					// vertices are never tried.
					break;
				}
				
				// Undoes the trailing element before the next vertex is appended, keeping the
				// count-based indexes used above in step.
				lineClockwise.removeLastElement();
			}
			
			
			// 左边（逆时针）
			CadPolygon lineAntiClockwise = new CadPolygon();
			lineAntiClockwise.addElement(baseEntity.getElement(this.pointIndex));
			// Adding commitCount keeps the modulo non-negative; with pointIndex 0 and 5 vertices
			// the previous vertex is (5 + 0 - 1) % 5 = 4.
			lineAntiClockwise.addElement(baseEntity.getElement((commitCount + this.pointIndex - 1)%commitCount));
			
			// Mirrors the forward search, walking the vertex indexes downwards so the result lies
			// on the other side of the chosen vertex.
			for (int i = 2; i < commitCount; i++)
			{
				lineAntiClockwise.addElement(baseEntity.getElement((this.pointIndex + commitCount - i)%commitCount));
				lineAntiClockwise.onElementsChanged();
				
				double	antiClockwiseArea = lineAntiClockwise.getArea(); 
				
				if (antiClockwiseArea > area )
				{
					// 两分法求交点
					Point3D p1 = new Point3D(), p2 = new Point3D(), pMiddle = null;
					
					p1.copyFrom((Point3D)lineAntiClockwise.getElement(lineAntiClockwise.getElementCount() - 3));
					p2.copyFrom((Point3D)lineAntiClockwise.getElement(lineAntiClockwise.getElementCount() - 2));
					
					while (Math.abs(area - antiClockwiseArea) > 0.0001)
					{
						pMiddle = new Point3D();
						
						pMiddle.easting = (p1.easting + p2.easting)/2;
						pMiddle.northing = (p1.northing + p2.northing)/2;
						pMiddle.elevation = (p1.elevation + p2.elevation)/2;
						
						lineAntiClockwise.removeLastElement();
						lineAntiClockwise.removeLastElement();
						lineAntiClockwise.addElement(pMiddle);
						lineAntiClockwise.onElementsChanged();
						antiClockwiseArea = lineAntiClockwise.getArea();
						
						if (antiClockwiseArea > area )
						{
							p2.copyFrom(pMiddle);
						}
						else
						{
							p1.copyFrom(pMiddle);
						}
					}
					
					if ( pMiddle != null )
					{
						leftSolutionLine = lineAntiClockwise;
						leftSolutionPoint = pMiddle;
					}
					break;
				}
				
				lineAntiClockwise.removeLastElement();
			}
		}
		// 线
		else if ( this.segmentIndex >= 0 )
		{
			Point3D p1 = (Point3D)this.baseEntity.getElement(this.segmentIndex);
			// The edge's end is read without wrapping, relying on the repeated closing element for
			// the last edge.
			Point3D p2 = (Point3D)this.baseEntity.getElement(this.segmentIndex + 1);
			
			double	maxDistance = 0.0;
			// 各顶点到基线的最大垂距
			for ( int i = 2; i < commitCount; i++ )
			{
				Point3D p3 = (Point3D)this.baseEntity.getElement((this.segmentIndex + i) % commitCount);
				
				double	a1 = p1.azimuthTo(p2);
				double	a2 = p1.azimuthTo(p3) - a1;
				// Brings the angle difference into (0, 360]; the absolute sine makes the side of
				// the edge irrelevant to the distance.
				if ( ! ( a2 > 0.0 ) )
				{
					a2 += 360.0;
				}
				
				maxDistance = Math.max(maxDistance, Math.abs(p1.distanceTo(p3)*Math.sin(a2 * Math.PI/180.0)));
			}

			// The trial line is extended past both ends of the edge by half this width along its
			// direction, so it can reach boundary edges that lie beyond the base edge's ends.
			double width = this.baseEntity.getWidth();
			
			// Tries an offset to one side of the edge first and then to the other, stopping after
			// the first side that produces a match.
			for(int i = 0; i < 2; i++)
			{
				double	leftMaxDistance = (i == 0) ? maxDistance : -maxDistance;
				double	rightMinDistance = 0.0;
				
				// 二分法查找
				while (Math.abs(leftMaxDistance - rightMinDistance) > 1.0E-6)
				{
					double	testDistance = (leftMaxDistance + rightMinDistance)/2;
					double	a3 = p1.azimuthTo(p2) * Math.PI / 180.0;
					
					// 划分线
					PolylineElement line = new CadLine();
					
					Point3D p3 = new Point3D();
					p3.easting = p1.easting + testDistance * Math.cos(a3 + Math.PI/2) - width * Math.cos(a3)/2;
					p3.northing = p1.northing + testDistance * Math.sin(a3 + Math.PI/2) - width * Math.sin(a3)/2;
					p3.elevation = p1.elevation;
					line.addElement(p3);
					
					p3 = new Point3D();
					p3.easting = p2.easting + testDistance * Math.cos(a3 + Math.PI/2) + width * Math.cos(a3)/2;
					p3.northing = p2.northing + testDistance * Math.sin(a3 + Math.PI/2) + width * Math.sin(a3)/2;
					p3.elevation = p2.elevation;
					line.addElement(p3);
					
					// 相交于两个点以上
					ArrayList<IdPointElement>	intersectionElements = baseEntity.collectIntersections(line);
					// With fewer than two crossings the line has moved past the polygon, so the
					// else branch pulls the offset back towards the edge.
					if ( intersectionElements.size() >= 2 )
					{
						// 新建多边形测试
						Point3D solutionPointAlpha = null;
						Point3D solutionPointBeta = null;
										
						ArrayList<Point3D> polygonElements = new ArrayList<Point3D>();
						
						polygonElements.add(p1);
						polygonElements.add(p2);
						
						// Walks forward from the edge's end vertex, collecting vertices until it
						// reaches an intersection whose pointId equals the index of the edge just
						// walked; that crossing closes this side of the polygon.
						for (int j = 2; j < commitCount; j++)
						{
							solutionPointAlpha = null;
							
							// 优先使用边界上交点
							for(int k = 0; k < intersectionElements.size(); k++)
							{
								if ( intersectionElements.get(k).pointId == ((this.segmentIndex + j - 1) % commitCount))
								{
									solutionPointAlpha = new Point3D();
									solutionPointAlpha.copyFrom(intersectionElements.get(k));
									polygonElements.add(solutionPointAlpha);
									break;
								}
							}
							
							if ( solutionPointAlpha != null )
							{
								break;
							}
							
							Point3D p4 = (Point3D)this.baseEntity.getElement((this.segmentIndex + j) % commitCount);
							
							polygonElements.add(p4);
						}
						
						// Walks backwards from the edge's start vertex the same way, inserting at
						// the front so the collected points stay in boundary order.
						for (int j = 1; j < commitCount; j++)
						{
							solutionPointBeta = null;
							
							// 优先使用边界上交点
							for(int k = 0; k < intersectionElements.size(); k++)
							{
								if ( intersectionElements.get(k).pointId == ((this.segmentIndex + commitCount - j) % commitCount))
								{
									solutionPointBeta = new Point3D();
									solutionPointBeta.copyFrom(intersectionElements.get(k));
									polygonElements.add(0, solutionPointBeta);
									break;
								}
							}
							
							if ( solutionPointBeta != null )
							{
								break;
							}
							
							Point3D p5 = (Point3D)this.baseEntity.getElement((this.segmentIndex + commitCount - j) % commitCount);
							
							polygonElements.add(0, p5);
						}
						
						// 测试新生成多边形面积
						CadPolygon polygon = new CadPolygon();
						for (int j = 0; j < polygonElements.size(); j++)
						{
							polygon.addElement(polygonElements.get(j));
						}
						
						polygon.onElementsChanged();
						double dPolygonArea = polygon.getArea();
						// A match within 0.0001 ends both loops; if the bisection converges
						// without one, no center solution is kept for this side.
						if (Math.abs(dPolygonArea - area) < 0.0001)
						{
							centerSolutionLine = polygon;
							solutionPoints.add(solutionPointAlpha);
							solutionPoints.add(solutionPointBeta);
							break;
						}
						
						// A piece that is too large means the line is too far from the edge, so
						// the far bound shrinks; otherwise the near bound grows.
						if (dPolygonArea > area )
						{
							leftMaxDistance = testDistance;
						}
						else
						{
							rightMinDistance = testDistance;
						}
					}
					else
					{
						leftMaxDistance = testDistance;
					}
				}
				
				// 成功
				if (centerSolutionLine != null)
				{
					break;
				}
			}
		}
	}

	/**
	 * The second input element, when present, supplies the name; if it is not a TextElement the
	 * cast throws and an empty name is returned.
	 */
	private String getPointName()
	{
		if (elements.size() > 1)
		{
			try 
			{
				return ((TextElement) elements.get(1)).label;
			} 
			catch (Exception e) 
			{
				return "";
			}
		}
		
		return getDefaultName();
	}
	
	/**
	 * Builds a calculated-point record with NEH and converted BLH coordinates, inserts it into the
	 * project database, then appends date, time and a coordinate line to the raw data files.
	 * Returns true only when the insert yields a non-negative id; the raw lines are written either
	 * way.
	 */
	public boolean saveResultPoint(String name, Point3D point)
	{
		boolean bReady = false;
		
		// 计算结果
		PointRecord3 record = new PointRecord3();
		
		record.name = name;
		record.code = "";
		record.setPointType(PointType.POINT_TYPE_CALCULATE);
	
		CalculateRecord calculateRecord = (CalculateRecord) record.plainRecord;
		calculateRecord.coordType = CoordType.TYPE_COORD_NEH;
	
		calculateRecord.neh.setNorth(point.easting);
		calculateRecord.neh.setEast(point.northing);
		calculateRecord.neh.setHeight(point.elevation);
		
		tagBLHCoord coord = com.melvilor.setting.coordsystem.CoordSystemManager2.getInstance().nehToBlh(point.easting, point.northing, point.elevation);
		calculateRecord.blh.copyFrom(coord);

		long idPoint = ProjectDatabase.getInstance().insertPoint(record);
		bReady = (idPoint >= 0);
		
		// 写入原始文件
		String rawDateTime = TextUtil.format2("--DT%s\r\n--TM%s\r\n",
				TextUtil.formatDate("MM-dd-yyyy", Calendar.getInstance().getTime()),
				TextUtil.formatDate("HH:mm:ss", Calendar.getInstance().getTime()));
		RawDataWriter.getInstance().writeRw5Data(rawDateTime);

		String rawText = TextUtil.format2("GS,PN%s,N %.4f,E %.4f,EL%.4f,--%s\r\n",
				name, calculateRecord.neh.getNorth(), calculateRecord.neh.getEast(), calculateRecord.neh.getHeight(), 
				calculateRecord.calcType.getLabel());
		
		RawDataWriter.getInstance().writeRawData(rawText);
		RawDataWriter.getInstance().writeRw5Data(rawText);

		//测量用时
		RawDataWriter.getInstance().writeRawData("Initialization time 0,00s\r\n");
		
		return bReady;
	}
	
	/**
	 * Before the tool is ready, only an element of the type getElementType asks for is accepted,
	 * and each accepted element reruns updateSolutions. Once ready, a Point3D in vertex mode
	 * becomes the reference point for choosing a solution, and a TextElement is appended as the
	 * name without recomputing.
	 */
	@Override
	public boolean addElement(BaseElement element)
	{
		if (isReady())
		{
			if ( (pointIndex >= 0)  && (element instanceof Point3D))
			{
				this.referencePoint = (Point3D) element;
				return true;
			}
			
			if ( element instanceof TextElement )
			{
				this.elements.add(element);
				return true;
			}
			return false;
		}
		
		if (getElementType() == element.getType())
		{
			this.elements.add(element);
			updateSolutions();
			return true;
		}
		
		return false;
	}
		
	/**
	 * Anything other than a closed polyline is ignored and the current base entity is kept.
	 */
	@Override
	public void setBaseEntity(BoundedEntity baseEntity)
	{
		// 要求是闭合多边形
		if (baseEntity instanceof PolylineElement && baseEntity.isClosed())
		{
			this.baseEntity = baseEntity;
		}
	}
	
	/**
	 * Undoes in reverse order of input: first the typed elements, recomputing the candidates, then
	 * the vertex or edge selection, then the polygon itself. Returns false only when there is
	 * nothing left to undo.
	 */
	@Override
	public boolean removeLastElement()
	{
		if (elements.size() > 0 && super.removeLastElement())
		{
			updateSolutions();
			return true;
		}
		else if ( ( this.pointIndex >= 0 ) || ( this.segmentIndex >= 0 ))
		{
			this.pointIndex = -1;
			this.segmentIndex = -1;
			return true;
		}
		else if ( this.baseEntity != null )
		{
			this.baseEntity = null;
			return true;
		}

		return false;
	}
	
	/**
	 * Tells the caller which input comes next: nothing until a polygon and a vertex or edge are
	 * chosen, then the area, then a point name when the feature is enabled, then in vertex mode a
	 * solution choice. Edge mode asks for nothing after these.
	 */
	@Override
	public ElementType getElementType()
	{
		if (this.isIncomplete()
				|| (( this.segmentIndex < 0 ) && ( this.pointIndex < 0 )))
		{
			return ElementType.ELEMENT_TYPE_NULL;
		}
		
		if (elements.size() == 0)
		{
			return ElementType.ELEMENT_TYPE_LENGTH;
		}
		
		if ( CadConfig.getInstance().isFeatureEnabled() )
		{
			if ( elements.size() == 1 )
			{
				return ElementType.ELEMENT_TYPE_TEXT;
			} 
			else
			{
				if ( this.pointIndex >= 0 )
				{
					switch (elements.size())
					{
						case 2:
						case 3:
							return ElementType.ELEMENT_TYPE_SELECT_SOL;
					}
				}			}
		}
		else 
		{
			if ( this.pointIndex >= 0 )
			{
				if (this.elements.size() == 1 || this.elements.size() == 2)
				{
					return ElementType.ELEMENT_TYPE_SELECT_SOL;
				}
			}
		}

		return ElementType.ELEMENT_TYPE_NULL;
	}

	/**
	 * Follows the same branches as getElementType, so prompts and expected inputs stay in step; in
	 * vertex mode the text also reflects how many candidates exist.
	 */
	@Override
	public String getPromptText(Context context) 
	{
		if (isIncomplete())
		{
			return context.getString(R.string.cad_element_type_select_polygon);
		}
		
		if ((this.segmentIndex < 0) && ( this.pointIndex < 0 ))
		{
			return context.getString(R.string.cad_element_type_select_point_line);
		}
		
		if (elements.size() == 0)
		{
			return context.getString(R.string.string_area);
		}
		
		if ( CadConfig.getInstance().isFeatureEnabled() )
		{
			if ( elements.size() == 1 )
			{
				return context.getString(R.string.string_point_name);
			} 
			else
			{
				if ( this.pointIndex >= 0 )
				{
					switch (elements.size())
					{
						case 2:
						case 3:
							if ( getSolutions().size() > 1 )
							{
								return context.getString(R.string.cad_element_type_select_solution);
							}
							
							if (getSolutions().size() > 0)
							{
								return context.getString(R.string.cad_element_type_can_finish);
							}
							
							return context.getString(R.string.cad_element_type_no_solution);
					}
				}			}
		}
		else 
		{
			if ( this.pointIndex >= 0 )
			{
				if (this.elements.size() == 1 || this.elements.size() == 2)
				{
					if ( getSolutions().size() > 1 )
					{
						return context.getString(R.string.cad_element_type_select_solution);
					}
					
					if (getSolutions().size() > 0)
					{
						return context.getString(R.string.cad_element_type_can_finish);
					}
					
					return context.getString(R.string.cad_element_type_no_solution);
				}
			}
		}

		return context.getString(R.string.cad_element_type_can_finish);
	}

	@Override
	public EntityType getEntityType() 
	{
		return EntityType.ENTITY_TYPE_TOOLS_AREA_DIVISION_POINT;
	}

	@Override
	public boolean isReady() 
	{
		// Ready once a polygon, a selection and at least the area are present, which switches
		// addElement to its post-area branch.
		return (baseEntity != null) && ((this.pointIndex >= 0) || (this.segmentIndex >= 0)) && (elements.size() >= 1);
	}

	@Override
	public boolean needsExtraInput() 
	{
		return (baseEntity != null) && (elements.size() <= 0);
	}
	
	@Override
	public boolean isIncomplete() 
	{
		return ( baseEntity == null );
	}
	
	/**
	 * Saves the paint's color, stroke width and text size and restores them at the end, since the
	 * paint belongs to the caller. Text size scales with the canvas; a canvas whose smaller side
	 * is 480 px gives 8 * 480 / 240 = 16.
	 */
	@Override
	public void drawElements(Canvas canvas, MapTransform coord, Paint paint, Point3D referPoint) 
	{
		// Keep current paint color
		int color = paint.getColor();
		paint.setColor(Color.BLUE);
		float width = paint.getStrokeWidth();
		paint.setStrokeWidth(AppHelper.dpToPx(2));
		float textSize = paint.getTextSize();
		paint.setTextSize(8.0F * (float)(Math.min(canvas.getWidth(), canvas.getHeight()) / 240.0));
		
        if (this.baseEntity != null && drawBase)
        {
			this.baseEntity.drawHighlight(canvas, coord, paint);
		}
       
		paint.setColor(Color.RED);
		
		// Marks the chosen vertex with a filled dot or the chosen edge with a thicker line.
		if ( this.pointIndex >= 0 )
		{
			paint.setStyle(Style.FILL);

			Point3D p = (Point3D) baseEntity.getElement(this.pointIndex);
			Point point = coord.coordToScreen(p.easting, p.northing);
			canvas.drawCircle(point.x, point.y, AppHelper.dpToPx(4), paint);
			
			paint.setStyle(Style.STROKE);
		}
		else if ( this.segmentIndex >= 0 )
		{
			paint.setStrokeWidth(AppHelper.dpToPx(3));
			
			Point3D p1 = (Point3D) baseEntity.getElement(this.segmentIndex);
			Point3D p2 = (Point3D) baseEntity.getElement(this.segmentIndex + 1);

			Point pF = coord.coordToScreen(p1.easting, p1.northing);
			Point pT = coord.coordToScreen(p2.easting, p2.northing);
			
			canvas.drawLine(pF.x, pF.y, pT.x, pT.y, paint);
		}
		
		ArrayList<Point3D> solutions = getSolutions();
		
		// getSolutions always returns a new list, so this test always passes; the real branch is
		// on solutionPoints, which is filled only in edge mode.
		if ( solutions != null )
		{
			if ( solutionPoints.size() <= 0 )
			{
				// 直接绘制两个顶点
				paint.setStyle(Style.FILL);
				paint.setTextSize(AppHelper.dpToPx(12));
				Point3D recommendSolution = getNearestSolution();
				
				for( int i = solutions.size() - 1; i >= 0; i-- )
				{
					Point3D solution = solutions.get(i);
					
					// 不重复绘制
					if ( recommendSolution != null
							&& (Math.abs(recommendSolution.easting - solution.easting) + Math.abs(recommendSolution.northing - solution.northing)) < 0.0001 )
					{
						continue;
					}
					
					float[]	fCoord = coord.coordsToScreen(new double[]{solution.easting, solution.northing});
					
					paint.setColor(0xBF888888);
					
					// The recommended candidate is compared by identity with leftSolutionPoint,
					// which works because getSolutions returns the stored objects; the other
					// side's polygon is drawn in gray.
					CadPolygon polygon = (recommendSolution == leftSolutionPoint) ? this.rightSolutionLine : leftSolutionLine;
					
					if (polygon != null) {
						polygon.setColor(Color.GRAY);
						polygon.drawHighlight(canvas, coord, paint);
						paint.setStyle(Style.FILL);
					}
					
					canvas.drawCircle(fCoord[0], fCoord[1], pointRadius, paint);
					canvas.drawText("Sol." + (i + 1), fCoord[0] + pointRadius, fCoord[1], paint);

					paint.setColor(color);
					
					canvas.drawCircle(fCoord[0], fCoord[1], pointRadius*1.0f/4, paint);
				}
				
				// 推荐点单独绘制
				if (recommendSolution != null)
				{
					float[]	fCoord = coord.coordsToScreen(new double[]{recommendSolution.easting, recommendSolution.northing});
					
					paint.setColor(highlightColor);
					
					// The recommended side's polygon is drawn with its color forced fully opaque.
					CadPolygon polygon = (recommendSolution == leftSolutionPoint) ? this.leftSolutionLine : rightSolutionLine;
					
					if (polygon != null) {
						polygon.setColor(0xFF000000 | highlightColor);
						polygon.draw(canvas, coord, paint);
						paint.setStyle(Style.FILL);
					}
					
					canvas.drawCircle(fCoord[0], fCoord[1], pointRadius, paint);
					canvas.drawText(getPointName(), fCoord[0] + pointRadius, fCoord[1], paint);
					
					paint.setColor(color);
					canvas.drawCircle(fCoord[0], fCoord[1], pointRadius*1.0f/4, paint);
				}
			}
			else
			{
				// 闭合绘制
				paint.setStyle(Style.FILL);
				paint.setTextSize(AppHelper.spToPx(12));

				paint.setColor(highlightColor);

				CadPolygon polygon = this.centerSolutionLine;

				if (polygon != null) {
					polygon.setColor(0xFF000000 | highlightColor);
					polygon.draw(canvas, coord, paint);
					paint.setStyle(Style.FILL);
				}
				
				// Edge-mode points are labelled with the entered name and its next serial name,
				// matching the names commit saves them under.
				String strPointName = getPointName();
				for( int i = 0; i < solutions.size(); i++ )
				{
					Point3D solutionPoint = solutions.get(i);
					
					Point point = coord.coordToScreen(solutionPoint.easting, solutionPoint.northing);
					
					paint.setColor(highlightColor);
					
					canvas.drawCircle(point.x, point.y, pointRadius, paint);
					canvas.drawText(strPointName, point.x + pointRadius, point.y, paint);
					
					strPointName = TextUtil.nextSerialName(strPointName);
					paint.setColor(color);
					
					canvas.drawCircle(point.x, point.y, pointRadius*1.0f/4, paint);
				}
			}
		}

		// Restore paint color
		paint.setColor(color);
		paint.setStrokeWidth(width);
		paint.setTextSize(textSize);
	}
	
	/**
	 * Edge mode saves every candidate under successive serial names; vertex mode saves only the
	 * candidate nearest the reference point. Returns false when there is no candidate.
	 */
	@Override
	public boolean commit() 
	{
		if (solutionPoints.size() > 0)
		{
			ArrayList<Point3D> solutions = getSolutions();
			
			if ( solutions != null )
			{
				String strPointName = getPointName();
				for( int i = 0; i < solutions.size(); i++ )
				{
					Point3D solutionPoint = solutions.get(i);
				
					saveResultPoint(strPointName, solutionPoint);
					
					strPointName = TextUtil.nextSerialName(strPointName);
				}
				
				return true;
			}
		}
		else
		{
			Point3D solution = getNearestSolution();
			if ( solution != null )
			{
				String strPointName = getPointName();
				
				saveResultPoint(strPointName, solution);
				return true;
			}
		}

		return false;
	}
	
	/**
	 * Vertices are tested first, strictly inside the selection box, and the first hit wins; only
	 * when none is hit is an edge looked for. A tap that hits neither leaves the current selection
	 * unchanged, and no candidates are recomputed here.
	 */
	@Override
	public void handleTap(PointF point, MapTransform coord) 
	{
		if (this.baseEntity == null)
		{
			return;
		}
		
		float fRadiusView = coord.getSymbolSize();
		
		double[] box = coord.getSelectionBox(point.x, point.y, fRadiusView);
		
		int selectedPointIndex = -1;
		int selectedSegmentIndex = -1;
		
		// 测试点
		for(int i = 0; i < this.baseEntity.getElementCount(); i++)
		{
			Point3D p = (Point3D)this.baseEntity.getElement(i);
			if ((p.easting > box[0]) && (p.easting < box[2])
				&& (p.northing > box[1]) && (p.northing < box[3])
				)
			{
				selectedPointIndex = i;
				break;
			}
		}
		
		if ( selectedPointIndex < 0 )
		{
			// 判读线是否被选中
			// 被选中的线段（按整条线查找，加快速度）
			this.baseEntity.containsRect(box[0], box[2], box[1], box[3]);
			
			if ( this.baseEntity instanceof PolylineElement )
			{
				selectedSegmentIndex = ((PolylineElement)this.baseEntity).getSelectedIndex();
			}
		}
		
		if ((selectedPointIndex >= 0) || (selectedSegmentIndex >= 0) )
		{
			this.pointIndex = selectedPointIndex;
			this.segmentIndex = selectedSegmentIndex;
		}
	}
	
	/**
	 * Without a reference point the first candidate, the forward one when present, is returned.
	 * With one, the closest candidate wins; scanning from the end with a strict comparison means a
	 * tie goes to the higher index. Returns null when there are no candidates.
	 */
	public Point3D getNearestSolution()
	{
		ArrayList<Point3D> solutions = getSolutions();
		
		if ( solutions.size() <= 0 )
		{
			return null;
		}
		
		Point3D recommendSolution = null;
		
		// 测试最近点
		int nNearestIndex = 0;
		if ( referencePoint != null )
		{
			double dist2Min = 10000000000.0;
			for( int i = solutions.size() - 1; i >= 0; i-- )
			{
				Point3D solution = solutions.get(i);
				
				double dist2 = referencePoint.distanceTo(solution);
				if ( dist2 < dist2Min )
				{
					nNearestIndex = i;
					dist2Min = dist2;
				}
			}
		}
		
		recommendSolution = solutions.get(nNearestIndex);

		return recommendSolution;
	}
	
	/**
	 * Builds a new list on each call, in the order forward solution, backward solution, then the
	 * edge-mode points.
	 */
	public ArrayList<Point3D> getSolutions()
	{
		ArrayList<Point3D> solutions = new ArrayList<Point3D>();
		
		if (rightSolutionPoint != null)
		{
			solutions.add(rightSolutionPoint);
		}

		if (leftSolutionPoint != null)
		{
			solutions.add(leftSolutionPoint);
		}

		solutions.addAll(solutionPoints);
		
		return solutions;
	}
	
	public void setDrawBase(boolean draw) {
		drawBase = draw;
	}
	
	@Override
	public int getIconResId() 
	{
		return R.drawable.icon_menu_area_segment_point;
	}
}
