/*
 * Loads an ESRI shapefile and its .dbf attribute table into a list of point, polyline or polygon
 * entities, draws them onto an Android canvas, answers hit tests, and writes them out again as a
 * new shapefile. The other methods have nothing to work with until load has run: it fills
 * entities, the extents and isLatLon, and keeps dbfReader open for labels and attributes until
 * reset closes it. Each entity carries its record number as entity id, and getFieldValue and
 * saveAs use that id as the .dbf row. drawSymbol, makeBounds and intersectsBox move coordinates
 * between display and file form through isLatLon, toDisplayCoords and toGeoCoords.
 */
package com.melvilor.layer;

import android.graphics.Canvas;
import android.graphics.Paint;

import app.cad.entity.BoundedEntity;
import app.cad.entity.CadTextEntity;
import app.cad.entity.DrawableElement;
import app.cad.entity.EntityType;
import app.cad.entity.Point3D;
import app.cad.entity.PolylineElement;
import app.cad.entity.ShpPoint;
import app.cad.entity.ShpPolygon;
import app.cad.entity.ShapefilePolyline;
import app.map.MapTransform;
import app.shape.writer.ShapeBuilder;
import app.shape.writer.ShapeFileWriter;
import app.shape.writer.ShapePoint;

import com.map.shapelib.CDbfReader;
import com.map.shapelib.CDbfWriter;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.io.WKTReader;
import com.melvilor.base.AppHelper;
import com.melvilor.base.StorageUtils;
import com.melvilor.coordconvert.CCoordinateConvert;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.software.settings.SystemConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import lib.gis.tools.data.esri.shape.reader.record.points.PointMRecord;
import lib.gis.tools.data.esri.shape.reader.record.points.PointRecord;
import lib.gis.tools.data.esri.shape.reader.record.points.PointZRecord;
import lib.gis.tools.data.esri.shape.reader.record.points.PolygonMRecord;
import lib.gis.tools.data.esri.shape.reader.record.points.PolygonRecord;
import lib.gis.tools.data.esri.shape.reader.record.points.PolygonZRecord;
import lib.gis.tools.data.esri.shape.reader.record.points.PolylineMRecord;
import lib.gis.tools.data.esri.shape.reader.record.points.PolylineRecord;
import lib.gis.tools.data.esri.shape.reader.record.points.PolylineZRecord;
import lib.gis.tools.data.esri.shape.reader.ShapeFileReader;
import lib.gis.tools.data.esri.shape.reader.exception.ShapeFormatException;
import lib.gis.tools.data.esri.shape.reader.header.ShapeFileHeader;
import lib.gis.tools.data.esri.shape.reader.record.PointData;
import lib.gis.tools.data.esri.shape.reader.record.ShapeRecordSet;
import lib.gis.tools.data.esri.shape.reader.record.points.AbstractPointRecord;
import lib.gis.tools.data.esri.shape.reader.record.points.AbstractPolyRecord;

public class ShapefileLayer extends MapLayer
{
	/**
	 * Set by load when the header extents fit longitude ±180 and latitude ±90. It decides whether
	 * coordinates go through the coordinate-system manager for display, and which direction saveAs
	 * converts.
	 */
	private boolean              isLatLon   = false;
	private Paint fillPaint = null;

	private Paint strokePaint = null;

	private Paint textPaint = null;
	
	/**
	 * Attribute table opened beside the .shp and indexed by entity id. It is null when it could
	 * not be opened; labels then read as empty strings and saveAs writes no .dbf.
	 */
	CDbfReader dbfReader = null;
	
	/**
	 * load copies the header extents into these fields swapped: minX/maxX hold the file's Y (north
	 * or latitude) range and minY/maxY its X (east or longitude) range. The starting values only
	 * stand until load overwrites them.
	 */
	private double minX = 10000000000.0;
	private double maxX = -0.0000000001;
	private double minY = 10000000000.0;
	private double maxY = -0.0000000001;

	/**
	 * Entities in record order. A multi-part polyline record adds one entity per part, all with
	 * the same entity id, so list indices do not match record numbers.
	 */
	private ArrayList<BoundedEntity> entities = new ArrayList<BoundedEntity>();
	private CCoordinateConvert converter = null;
	
    /**
     * The arguments are not consulted; the answer depends on isLatLon alone.
     */
    private boolean needsCoordConvert(double x, double y)
    {
    	return isLatLon;
    }

	/**
	 * Converts a flat array of (north, east) pairs to display north/east. For a longitude/latitude
	 * layer each pair is taken as (latitude, longitude) at height zero and projected with the
	 * coordinate-system manager. Otherwise the input array itself is returned when there is no
	 * converter; with one, each pair goes grid to geodetic through converter and back to grid
	 * through the manager. A trailing unpaired value is left 0 in the new array: for length 5 only
	 * indices 0 to 3 are filled.
	 */
	private double[] toDisplayCoords(double[] points)
    {
    	if(isLatLon)
    	{
    		double[] displayArray = new double[points.length];    		

    		for(int i=0; i<points.length-1; i+=2)
    		{
        		tagNEhCoord neh = CoordSystemManager2.getInstance().blhToNeh(points[i], points[i+1], 0.0);
                displayArray[i]   = neh.getNorth();
                displayArray[i+1] = neh.getEast();
    		}
    		        		
        	return displayArray;
    	}
    	
    	if(converter == null)
    		return points;
    	
		double[] displayArray = new double[points.length];    		

		tagNEhCoord nehCoord = new tagNEhCoord();
		tagBLHCoord blhCoord = new tagBLHCoord();

		for(int i=0; i<points.length-1; i+=2)
		{
			nehCoord.setNorth(points[i]);
			nehCoord.setEast(points[i+1]);
			
			converter.nehToBlh(nehCoord, blhCoord);
			
			tagNEhCoord neh = CoordSystemManager2.getInstance().blhToNeh(blhCoord.getLatitude(), blhCoord.getLongitude(), blhCoord.getHeight());
			displayArray[i]   = neh.getNorth();
			displayArray[i+1] = neh.getEast();
		}
		
    	return displayArray;
    }

	/**
	 * Reverse of the converter branch of toDisplayCoords: each display pair goes to
	 * latitude/longitude through the manager at height zero, then to the layer's grid through
	 * converter. Without a converter the same array comes back, whether or not the layer is
	 * longitude/latitude.
	 */
	private double[] toGeoCoords(double[] points)
    {
    	if(converter == null)
    		return points;
    	
		double[] displayArray = new double[points.length];    		

		tagNEhCoord nehCoord = new tagNEhCoord();
		
		for(int i=0; i<points.length-1; i+=2)
		{
			tagBLHCoord blhCoord = CoordSystemManager2.getInstance().nehToBlh(points[i], points[i+1], 0.0);

			converter.blhToNeh(blhCoord, nehCoord);
			
			displayArray[i]   = nehCoord.getNorth();
			displayArray[i+1] = nehCoord.getEast();
		}
		
    	return displayArray;
    }

	
	/**
	 * Reports the fill colour as the type code for the three shapefile entity types. It returns -1
	 * for an empty layer (ENTITY_TYPE_NULL) or any other type.
	 */
	@Override
	public int getTypeCode()
	{
		switch (getEntityType())
		{
		case ENTITY_TYPE_SHP_POINT:
		case ENTITY_TYPE_SHP_POLYLINE:	
		case ENTITY_TYPE_SHP_POLYGON:
			return fillColor;
		}
		return -1;
	}

	@Override
	public String getTypeName()
	{
		return this.displayName;
	}

	@Override
	public LayerDataType getLayer()
	{
		return LayerDataType.DATA_TYPE_FILE_SHP;
	}

	/**
	 * Returns true whatever the visible flag holds; drawing and hit tests check visible
	 * themselves.
	 */
	@Override
	public boolean isVisible()
	{
		return true;
	}

	
	/**
	 * Writes the layer extent into the single-element arrays, with the north range in left/right
	 * and the east range in top/bottom. With include set, the extent is merged by min/max into
	 * what the arrays already hold; otherwise it replaces them. A hidden or empty layer leaves the
	 * arrays untouched and returns include unchanged.
	 */
	@Override
	public boolean intersectsBox(double[] left, double[] right, double[] top, double[] bottom, boolean include)
	{
		if (!this.visible)
			return include;
		
		if(entities.size() <= 0)
			return include;

		if(needsCoordConvert(this.minX, this.minY))
		{
			// Here minX/maxX hold latitude and minY/maxY longitude, so each corner goes in as
			// (latitude, longitude). The result is {north, east} of the minimum corner, then of
			// the maximum corner, so indices 0 and 2 form the north range and 1 and 3 the east
			// range.
			double[] displayArray = toDisplayCoords(new double[]{this.minX, this.minY, this.maxX, this.maxY});
			
    		if (include)
    		{
    			left[0] = Math.min(displayArray[0], left[0]);
    			right[0] = Math.max(displayArray[2], right[0]);
    			top[0] = Math.min(displayArray[1], top[0]);
    			bottom[0] = Math.max(displayArray[3], bottom[0]);
    		}
            else
            {
            	left[0] = displayArray[0];
            	right[0] = displayArray[2];
            	top[0] = displayArray[1];
            	bottom[0] = displayArray[3];
            }
		}
		else
        {
    		if (include)
    		{
    			// Without conversion, minX/maxX already hold the north range and minY/maxY the
    			// east range.
    			left[0] = Math.min(this.minX, left[0]);
    			right[0] = Math.max(this.maxX, right[0]);
    			top[0] = Math.min(this.minY, top[0]);
    			bottom[0] = Math.max(this.maxY, bottom[0]);
    		}
            else
            {
            	left[0] = this.minX;
            	right[0] = this.maxX;
            	top[0] = this.minY;
            	bottom[0] = this.maxY;
            }
        }

		return true;
	}

	/**
	 * Draws the entities that fall within bound and creates the Paint objects on first use.
	 * Entities are walked in interleaved strides, so that when the per-call cap is reached the
	 * drawn ones are spread across the whole list rather than taken only from its start.
	 */
	@Override
	public void drawSymbol(Canvas canvas, MapTransform matrix, float scale, double[] bound)
	{
		if (!this.visible)
			return;

		// pre check
		if (fillPaint == null)
	    {
		    fillPaint = new Paint();
		    fillPaint.setAntiAlias(true);
		    fillPaint.setStyle(Paint.Style.FILL);
		    fillPaint.setStrokeWidth(2);
		}

	    if (strokePaint == null)
	    {
	    	strokePaint = new Paint();
	    	strokePaint.setStyle(Paint.Style.STROKE);
	    	strokePaint.setAntiAlias(true);
	    	strokePaint.setStrokeWidth(2);
	    }

	    if (textPaint == null)
        {
	    	textPaint = new Paint();
	    	textPaint.setTextAlign(Paint.Align.CENTER);
	    	textPaint.setAntiAlias(true);
	    	textPaint.setStyle(Paint.Style.FILL);
	    	// The text size comes from the scale of the first call only; later calls reuse this
	    	// Paint without resizing it.
	    	textPaint.setTextSize(12 * scale);
        }

		//是否需要坐标转换
		CCoordinateConvert converter = null;
		// The local converter shadows the field. It stays null unless the layer is
		// longitude/latitude; in that case it takes the field's value and bound is also passed
		// through toGeoCoords.
		if(needsCoordConvert(bound[0], bound[2]))
		{
			converter = this.converter;
			bound = toGeoCoords(bound);
		}
		
		textPaint.setColor(this.labelColor);
		
		// draw: bound is north first ({minNorth, minEast, maxNorth, maxEast}); the points'
		// extents take the east range first, the polylines' and polygons' the north range
		switch (getEntityType())
		{
		case ENTITY_TYPE_SHP_POINT:
			{
				fillPaint.setColor(this.fillColor);
				// outerStep = ceil(size / 4000). With 10000 points it is 3, and the inner loop
				// visits 0, 3, 6, ... then 1, 4, 7, ... then 2, 5, 8, ..., so each index is
				// touched once. With 4000 or fewer points it is 1 and the order is plain; with
				// none the loops do not run.
				int outerStep = (entities.size() + (4000 - 1)) / 4000;
				int drawOutCounter = 0;
				for(int subStep = 0; subStep < outerStep; ++subStep)
				{
					for(int i=subStep; i<entities.size(); i += outerStep)
					{
			            ShpPoint point = (ShpPoint)entities.get(i);
			            
						// Each entity's drawn coordinates are refreshed before the visibility
						// test, so the test uses the current isLatLon and converter.
						point.updateCoordinates(isLatLon, converter);
			            if(point.intersects(bound[1], bound[3], bound[0], bound[2]))
			            {
				            // The check comes before the increment, so up to 4001 points are
				            // drawn. break leaves only the inner loop: each later stride still
				            // refreshes entities until its first hit inside bound, where it stops
				            // again.
				            if (drawOutCounter > 4000)
				            	break;
			                drawOutCounter++;
			                point.draw(canvas, matrix, fillPaint);
			                
			                // A labelIndex below zero turns labels off. setLabel receives
			                // labelIndex together with the text, and the .dbf value is read again
			                // only when getStyleId differs from labelIndex.
			                if (this.labelIndex >= 0)
			                {
				                if (point.getStyleId() != this.labelIndex)
				                	point.setLabel(getFieldValue(point.getEntityId(), this.labelIndex), this.labelIndex);

				                point.drawLabel(canvas, matrix, textPaint);
			                }
			            }
					}
				}
			}
        	break;
		case ENTITY_TYPE_SHP_POLYLINE:
			{
				fillPaint.setColor(this.fillColor);
				// Same stride scheme with a cap of 350. For 1000 polylines outerStep is (1000 +
				// 349) / 350 = 3, and at most 351 are drawn.
				int outerStep = (entities.size() + (350 - 1)) / 350;
				int drawOutCounter = 0;
				for(int subStep = 0; subStep < outerStep; ++subStep)
				{
					for(int i=subStep; i<entities.size(); i += outerStep)
					{
						ShapefilePolyline polyline = (ShapefilePolyline)entities.get(i);
			            
						polyline.updateCoordinates(isLatLon, converter);
			            if(polyline.intersects(bound[0], bound[2], bound[1], bound[3]))
			            {
				            if (drawOutCounter > 350)
				            	break;
		                	drawOutCounter++;
				            
			                polyline.draw(canvas, matrix, fillPaint);
                
			                if (this.labelIndex >= 0)
			                {
				                // As with points, the label is read again from the .dbf only when
				                // the value compared here, taken from getTextSize, differs from
				                // labelIndex.
				                if (polyline.getTextSize() != this.labelIndex)
				                {
				                	polyline.setLabel(getFieldValue(polyline.getEntityId(), this.labelIndex), this.labelIndex);
				                }

			                	polyline.drawLabel(canvas, matrix, textPaint);
			                }            
			            }
					}
				}
			}
        	break;
		case ENTITY_TYPE_SHP_POLYGON:
			{
				//边框颜色
				strokePaint.setColor(this.borderColor);
				
				//填充颜色
				fillPaint.setColor(this.fillColor);
				// setColor also replaces the alpha, so the alpha must be set after it. A
				// fillTransparency of 30 gives (100 - 30) * 255 / 100 = 178 in integer arithmetic;
				// 0 gives 255 and 100 gives 0.
				fillPaint.setAlpha((100  - this.fillTransparency)  * 255 / 100);
				
				int outerStep = (entities.size() + (350 - 1)) / 350;
				int drawOutCounter = 0;
				for(int subStep = 0; subStep < outerStep; ++subStep)
				{
					for(int i=subStep; i<entities.size(); i += outerStep)
					{
			            ShpPolygon polygon = (ShpPolygon)entities.get(i);
			            
						polygon.updateCoordinates(isLatLon, converter);
			            if(polygon.intersects(bound[0], bound[2], bound[1], bound[3]))
			            {
				            if (drawOutCounter > 350)
				            	break;
		                	drawOutCounter++;
				            
			                polygon.drawOutline(canvas, matrix, fillPaint, strokePaint);
                
			                if (this.labelIndex >= 0)
			                {
				                if (polygon.getStyleId() != this.labelIndex)
				                	polygon.setLabel(getFieldValue(polygon.getEntityId(), this.labelIndex), this.labelIndex);

			                	polygon.drawLabel(canvas, matrix, textPaint);
			                }
			            }
					}
				}
			}
        	break;
		default:
			break;
		}
	}

	/**
	 * Returns the topmost entity under the box (left, right, top, bottom), or null. The list is
	 * scanned from its end, so the entity added last wins. A quick extent test on bound comes
	 * first. A non-editable entity must then also intersect the box polygon, and editable text
	 * needs that too unless it is horizontal. Any other editable entity is accepted on the extent
	 * test alone.
	 */
	@Override
	public DrawableElement makeBounds(double left, double right, double top, double bottom)
	{
		// pre check
		if((entities.size() <= 0) || !selected || !visible)
			return null;
		
		//是否需要坐标转换
		double[] saveBound = new double[]{left, top, right, bottom};
		// bound keeps the order {left, top, right, bottom}, so indices 0 and 2 give the horizontal
		// range and 1 and 3 the vertical range passed to intersects.
		double[] bound = saveBound;
		
		if(needsCoordConvert(bound[0], bound[2]))
		{
			bound = toGeoCoords(bound);
		}

		GeometryFactory factory = new GeometryFactory();
		WKTReader wktReader = new WKTReader(factory);
		Geometry theGeom = null;
		// The WKT box is built from the unconverted arguments. For left 1, top 2, right 3 and
		// bottom 4 it reads POLYGON((1.0 2.0,3.0 2.0,3.0 4.0,1.0 4.0,1.0 2.0)), a ring closed by
		// repeating its first corner.
		String wktString = "POLYGON((" + Double.toString(left);
		wktString += " ";
		wktString += Double.toString(top);
		wktString += ",";
		wktString += Double.toString(right);
		wktString += " ";
		wktString += Double.toString(top);
		wktString += ",";
		wktString += Double.toString(right);
		wktString += " ";
		wktString += Double.toString(bottom);
		wktString += ",";
		wktString += Double.toString(left);
		wktString += " ";
		wktString += Double.toString(bottom);
		wktString += ",";
		wktString += Double.toString(left);
		wktString += " ";
		wktString += Double.toString(top);
		wktString += "))";
		try
		{
			theGeom = wktReader.read(wktString);
		}
		catch (Exception e)
		{
			// If the box text cannot be parsed, no entity is returned.
			return null;
		}

		for (int i = entities.size() - 1; i >= 0; --i)
		{
			DrawableElement entity = entities.get(i);
			if (entity.intersects(bound[0], bound[2], bound[1], bound[3]))
			{
				if (!entity.isEditable())
				{
					if (entity.intersectsGeometry(theGeom))
						return entity;
				}
				else if (entity instanceof CadTextEntity)
				{
					CadTextEntity textEntity = (CadTextEntity) entity;

					if (textEntity.isHorizontal())
					{
						return entity;
					}

					if (textEntity.intersectsGeometry(theGeom))
					{
						return entity;
					}
				}
				else
				{
					return entity;
				}
			}
		}

		return null;
	}


	/**
	 * Asks each entity, last added first, for a point within the box and returns the first
	 * non-null answer. It returns null when the layer is hidden, unselected or empty, or when
	 * nothing matches. No coordinate conversion is applied to the box.
	 */
	@Override
	public Point3D findNearestPoint(double left, double right, double top, double bottom)
	{
		// pre check
		if(!selected || !visible)
			return null;

		for (int i = entities.size() - 1; i >= 0; --i)
		{
			Point3D nearestPoint = entities.get(i).getPointAt(left, right, top, bottom);
			if (nearestPoint != null)
			{
				return nearestPoint;
			}
		}

		return null;
	}

	/**
	 * Reads the .shp named by sourcePath, and its .dbf and .prj siblings, into entities. A second
	 * call returns true at once until reset clears loaded. On a failure while reading records,
	 * false is returned and the input stream is closed.
	 */
	@Override
	public boolean load()
	{
    	if(loaded)
    		return true;

		reset();

		// Drops the last four characters, the dot and the extension: /data/roads.shp gives
		// /data/roads, from which the .prj and .dbf names are built.
		String indexFileName = this.sourcePath.substring(0, this.sourcePath.length() - 4);
		
		String prjName = indexFileName + ".prj";
		
		ProjectionFile prjFile = new ProjectionFile();
		
		if(prjFile.loadFromFile(prjName))
			this.converter = null;
		else
			converter = null;

		FileInputStream fis;
		try
		{
			fis = new FileInputStream(sourcePath);
		}
		catch (FileNotFoundException e)
		{
			return false;
		}

		ShapeFileReader reader;

		try
		{
			reader = new ShapeFileReader(fis, false);
		}
		catch (ShapeFormatException e1)
		{
			StorageUtils.closeQuietly(fis);
			return false;
		}
		catch (IOException e1)
		{
			StorageUtils.closeQuietly(fis);
			return false;
		}

		// A missing or unreadable .dbf is tolerated: dbfReader becomes null and the layer loads
		// without attributes.
		dbfReader = new CDbfReader();
		if(!dbfReader.open(indexFileName + ".dbf"))
		{
			dbfReader = null;
		}
		
		ShapeFileHeader header = reader.getHeader();
		// The header's X range goes into minY/maxY and its Y range into minX/maxX, matching the
		// north-first order used by intersectsBox.
		this.minY = header.getMinX();
		this.maxY = header.getMaxX();
		this.minX = header.getMinY();
		this.maxX = header.getMaxY();

		// Longitude/latitude is inferred from the extents alone. Header X -75 to -74 and Y 40 to
		// 41 pass (|X| < 180, |Y| < 90), while projected values such as X 500000 fail.
		if (Math.abs(this.maxY) < 180.0 && Math.abs(this.minY) < 180.0 &&
			Math.abs(this.maxX) < 90.0  && Math.abs(this.minX) < 90.0)
			isLatLon = true;
		else
			isLatLon = false;
				
		ShapeRecordSet set = null;
		try
		{
			set = reader.nextRecord();
		}
		catch (ShapeFormatException e)
		{
			// A format error on the first record makes load reopen the file, build a second reader
			// with true as its second argument and read the first record again. The extents and
			// isLatLon from the first header stay as set. Any failure on this path returns false.
			StorageUtils.closeQuietly(fis);

			try
			{
				fis = new FileInputStream(sourcePath);
			}
			catch (Exception e2)
			{
				return false;
			}

			try
			{
				reader = new ShapeFileReader(fis, true);
			}
			catch (Exception e1)
			{
				StorageUtils.closeQuietly(fis);
				return false;
			}

			try
			{
				set = reader.nextRecord();
			}
			catch (Exception e2)
			{
				StorageUtils.closeQuietly(fis);
				return false;
			}
		}
		catch (IOException e)
		{
			StorageUtils.closeQuietly(fis);
			return false;
		}

		try
		{
			int entityIndex = 0;

			// If the first read returned null, set.getShapeType() throws, and the generic catch below makes
			// load return false.
			do
			{
				switch (set.getShapeType())
				{
				case POINT:
					AbstractPointRecord pointRecord = (PointRecord) set;
					
					{
						ShpPoint shppoint = new ShpPoint();
						shppoint.setEntityId(entityIndex);
						Point3D point = new Point3D();
						// Points keep the file's Y in northing and X in easting, unlike the
						// polylines and polygons below.
						point.northing = pointRecord.getY();
						point.easting = pointRecord.getX();

						shppoint.addElement(point);

						// assign label
						shppoint.setDbfReader(dbfReader);
						
						// merge
						entities.add(shppoint);
					}
					
					break;
				case POINT_Z:
					PointZRecord pointZRecord = (PointZRecord) set;
					{
						ShpPoint shppoint = new ShpPoint();
						shppoint.setEntityId(entityIndex);
						Point3D point = new Point3D();
						point.northing = pointZRecord.getY();
						point.easting = pointZRecord.getX();
						// PointZ keeps Z as the elevation. For POINT_M only X and Y are read.
						point.elevation = pointZRecord.getZ();

						shppoint.addElement(point);

						// assign label
						shppoint.setDbfReader(dbfReader);

						// merge
						entities.add(shppoint);
					}

					break;
				case POINT_M:
					pointRecord = (PointMRecord) set;
					{
						ShpPoint shppoint = new ShpPoint();
						shppoint.setEntityId(entityIndex);
						Point3D point = new Point3D();
						point.northing = pointRecord.getY();
						point.easting = pointRecord.getX();

						shppoint.addElement(point);

						// assign label
						shppoint.setDbfReader(dbfReader);

						// merge
						entities.add(shppoint);
					}
					break;
				case POLYLINE:
					AbstractPolyRecord polylineRecord = (PolylineRecord) set;
					// Each part becomes its own ShapefilePolyline, and all parts of one record
					// share one entity id and so one .dbf row. A polyline is drawn as the CAD
					// polylines are: its vertices keep y (north) in the field easting.
					for (int i = 0; i < polylineRecord.getNumberOfParts(); ++i)
					{
						PointData[] shpVs = polylineRecord.getPointsOfPart(i);
						ShapefilePolyline polyline = new ShapefilePolyline();
						polyline.setEntityId(entityIndex);

						for (int j = 0; j < shpVs.length; ++j)
						{
							PointData shpV = shpVs[j];
							Point3D vertex = new Point3D();
							vertex.easting = shpV.getY();
							vertex.northing = shpV.getX();
							polyline.addElement(vertex);
						}
						
						// onElementsChanged runs once all vertices of the part have been added,
						// before the entity goes into the list.
						polyline.onElementsChanged();

						// assign label
						polyline.setDbfReader(dbfReader);

						// merge
						entities.add(polyline);
					}
					break;
				case POLYLINE_Z:
					PolylineZRecord polylineZRecord = (PolylineZRecord) set;
					for (int i = 0; i < polylineZRecord.getNumberOfParts(); ++i)
					{
						PointData[] shpVs = polylineZRecord.getPointsOfPart(i);
						// zf may be null or shorter than the part. Vertices without a Z keep the
						// elevation a new Point3D starts with.
						double[] zf = polylineZRecord.getZOfPart(i);
						ShapefilePolyline polyline = new ShapefilePolyline();
						polyline.setEntityId(entityIndex);

						for (int j = 0; j < shpVs.length; ++j)
						{
							PointData shpV = shpVs[j];
							Point3D vertex = new Point3D();
							vertex.easting = shpV.getY();
							vertex.northing = shpV.getX();
							if(zf != null && (j < zf.length) )
								vertex.elevation = zf[j];
							polyline.addElement(vertex);
						}
						
						polyline.onElementsChanged();

						// assign label
						polyline.setDbfReader(dbfReader);

						// merge
						entities.add(polyline);
					}
					break;
				case POLYLINE_M:
					polylineRecord = (PolylineMRecord) set;
					for (int i = 0; i < polylineRecord.getNumberOfParts(); ++i)
					{
						PointData[] shpVs = polylineRecord.getPointsOfPart(i);
						ShapefilePolyline polyline = new ShapefilePolyline();
						polyline.setEntityId(entityIndex);
						
						for (int j = 0; j < shpVs.length; ++j)
						{
							PointData shpV = shpVs[j];
							Point3D vertex = new Point3D();
							vertex.easting = shpV.getY();
							vertex.northing = shpV.getX();
							polyline.addElement(vertex);
						}

						polyline.onElementsChanged();

						// assign label
						polyline.setDbfReader(dbfReader);

						// merge
						entities.add(polyline);
					}
					break;
				case POLYGON:
					AbstractPolyRecord polygonRecord = (PolygonRecord) set;
					// A polygon is drawn as the CAD polygons are: its vertices keep y (north) in the
					// field easting, as the polylines' do.
					
					{
						ShpPolygon polygon = new ShpPolygon();
						polygon.setEntityId(entityIndex);
						
						for (int i = 0; i < polygonRecord.getNumberOfParts(); ++i)
						{
							PointData[] shpVs = polygonRecord.getPointsOfPart(i);
							for (int j = 0; j < shpVs.length; ++j)
							{
								PointData shpV = shpVs[j];
								Point3D vertex = new Point3D();
								vertex.easting = shpV.getY();
								vertex.northing = shpV.getX();
								// The first part fills the polygon's main vertex list. Each later
								// part goes to acceptsVertex with index i - 1, so the second part
								// is 0, the third is 1, and so on.
								if(i == 0)
									polygon.addElement(vertex);
								else
									polygon.acceptsVertex(i - 1, vertex);
							}
						}
						
						polygon.onElementsChanged();

						// assign label
						polygon.setDbfReader(dbfReader);

						// merge
						entities.add(polygon);
					}
					break;
				case POLYGON_Z:						
					{
						ShpPolygon polygon = new ShpPolygon();
						polygon.setEntityId(entityIndex);
						
						PolygonZRecord polygonZRecord = (PolygonZRecord) set;
						for (int i = 0; i < polygonZRecord.getNumberOfParts(); ++i)
						{
							PointData[] shpVs = polygonZRecord.getPointsOfPart(i);
							double[] zf = polygonZRecord.getZOfPart(i);
							for (int j = 0; j < shpVs.length; ++j)
							{
								PointData shpV = shpVs[j];
								Point3D vertex = new Point3D();
								vertex.easting = shpV.getY();
								vertex.northing = shpV.getX();
								if(zf != null && (j < zf.length))
									vertex.elevation = zf[j];
								if(i == 0)
									polygon.addElement(vertex);
								else
									polygon.acceptsVertex(i - 1, vertex);
							}
						}
						
						polygon.onElementsChanged();

						// assign label
						polygon.setDbfReader(dbfReader);

						// merge
						entities.add(polygon);
					}
					break;
				case POLYGON_M:
					polygonRecord = (PolygonMRecord) set;
					{
						ShpPolygon polygon = new ShpPolygon();
						polygon.setEntityId(entityIndex);

						for (int i = 0; i < polygonRecord.getNumberOfParts(); ++i)
						{
							PointData[] shpVs = polygonRecord.getPointsOfPart(i);
							for (int j = 0; j < shpVs.length; ++j)
							{
								PointData shpV = shpVs[j];
								Point3D vertex = new Point3D();
								vertex.easting = shpV.getY();
								vertex.northing = shpV.getX();

								if(i == 0)
									polygon.addElement(vertex);
								else
									polygon.acceptsVertex(i - 1, vertex);
							}
						}

						polygon.onElementsChanged();

						// assign label
						polygon.setDbfReader(dbfReader);

						// merge
						entities.add(polygon);
					}
					break;
				default:
					break;
				}
				
				// The index advances for every record, including types that add no entity. It
				// therefore stays equal to the record number, which is the .dbf row each entity's
				// label is read from.
				++entityIndex;

				set = reader.nextRecord();
			}
			while (set != null);
			this.loaded = true;
		}
		catch (ShapeFormatException e)
		{
			this.loaded = false;
			StorageUtils.closeQuietly(fis);
			return false;
		}
		catch (Exception e)
		{
			this.loaded = false;
			StorageUtils.closeQuietly(fis);
			return false;
		}

		StorageUtils.closeQuietly(fis);
		
		// Runs only on success, after the stream is closed, and with no converter, so every entity
		// starts with coordinates for the detected isLatLon.
		refreshEntities();

		return this.loaded;
	}	

	/**
	 * Clears entities and the loaded flag and closes the .dbf, so the next load reads everything
	 * again. Labels and attributes read after this return empty strings until a load succeeds.
	 */
	public void reset()
	{
		this.loaded = false;
		this.converter = null;
		this.entities.clear();

		if(dbfReader != null)
		{
			dbfReader.close();
			dbfReader = null;
		}
	}
	
	/**
	 * Decodes each .dbf field name with the configured text encoding. It returns null when there
	 * is no .dbf or the table has no fields. A name whose encoding is unsupported is left null in
	 * the array.
	 */
	public String[] getFieldNames()
	{
		if (dbfReader == null)
			return null;

		if (dbfReader.getFieldCount() <= 0)
			return null;

		int fieldCount = dbfReader.getFieldCount();
		
		String[] nameArray = new String[fieldCount];
		
		String decodeString = SystemConfig.getInstance().getEffectiveTextEncoding();
		for (int i = 0; i < fieldCount; ++i)
		{
			try
			{
				byte[] fieldNameBuffer = dbfReader.getFieldName(i);
				
				nameArray[i] = new String(fieldNameBuffer, decodeString);
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		}
		
		return nameArray;

	}

	/**
	 * The first entity's type stands for the whole layer; drawSymbol casts every entity by it. An
	 * empty layer gives ENTITY_TYPE_NULL.
	 */
	public EntityType getEntityType()
	{
		if(entities.size() > 0)
        	return entities.get(0).getEntityType();

           return EntityType.ENTITY_TYPE_NULL;
	}

	/**
	 * Copies the stored extents without any conversion, unlike intersectsBox, so a
	 * longitude/latitude layer reports degrees here. It returns false and leaves the arrays
	 * untouched when the layer is empty.
	 */
	public boolean fillBounds(double[] left, double[] right, double[] top, double[] bottom)
	{
		if(entities.size() <= 0)
			return false;
		
		left[0] = this.minX;
		right[0] = this.maxX;
		top[0] = this.minY;
		bottom[0] = this.maxY;

		return true;
	}
	
	/**
	 * Invalidates each entity and refreshes its coordinates for isLatLon without a converter.
	 */
	public void refreshEntities()
	{
        for(int i = 0; i < entities.size(); i++)
        {
            entities.get(i).invalidate();
            entities.get(i).updateCoordinates(isLatLon, null);
        }
	}

	public boolean isLatLonLayer()
	{
		return isLatLon;
	}

	/**
	 * Reads one attribute of the .dbf row given by entityId, cast to int. Field type 1 is read as
	 * an integer and type 2 as a double, each formatted with toString; any other type is read as
	 * bytes and decoded with the configured text encoding. An absent .dbf, a field index outside 0
	 * to count - 1, or an unsupported encoding gives an empty string.
	 */
	public String getFieldValue(long entityId, int fieldIndex)
	{
		if (dbfReader == null)
			return "";

		if (fieldIndex < 0 || fieldIndex >= dbfReader.getFieldCount())
			return "";

		try
		{
			int nFieldType = dbfReader.getFieldType(fieldIndex);
			switch (nFieldType)
			{
			case 1:
				return Integer.toString(dbfReader.readIntegerAttribute((int) entityId,
						fieldIndex));

			case 2:
				return Double.toString(dbfReader.readDoubleAttribute((int) entityId,
						fieldIndex));

			default:
				String decodeString = SystemConfig.getInstance().getEffectiveTextEncoding();
				return new String(
						dbfReader.readStringAttribute((int) entityId, fieldIndex),
						decodeString);
			}

		}
		catch (UnsupportedEncodingException e)
		{

		}

		return "";
	}
	
	/**
	 * Writes the entities to a new .shp/.shx/.dbf set named after shapefileName minus its last
	 * four characters, and reports success. An empty layer returns false before anything is
	 * touched. Existing files of those names are deleted next, before the type check, so they are
	 * gone even when the type is rejected or writing fails later.
	 */
	public boolean saveAs(String shapefileName)
	{
        // pre check
        if(entities.size() <= 0)
            return false;

        shapefileName = shapefileName.substring(0, shapefileName.length() - 4);

        boolean isFind = true;
        {
        	File file = new File(shapefileName + ".shp");
            if (file.exists()) 
            	file.delete();
        	file = new File(shapefileName + ".shx");
            if (file.exists()) 
            	file.delete();
        	file = new File(shapefileName + ".dbf");
            if (file.exists()) 
            	file.delete();
        }

        ShapeFileWriter writer = null;

        // shape type codes: 11 PointZ, 13 PolyLineZ, 15 PolygonZ
        switch(entities.get(0).getEntityType())
        {
        case ENTITY_TYPE_SHP_POLYGON:
            writer = new ShapeFileWriter(15);
            break;
        case ENTITY_TYPE_SHP_POLYLINE:
            writer = new ShapeFileWriter(13);
            break;
        case ENTITY_TYPE_SHP_POINT:
            writer = new ShapeFileWriter(11);
            break;
        default:
            return false;
        }
        
        CDbfWriter dbfWriter = null;
        if (this.dbfReader != null)
        {
        	dbfWriter = new CDbfWriter();
        	dbfWriter.create(shapefileName + ".dbf");
                    
            for(int i = 0; i < this.dbfReader.getFieldCount(); ++i)
            {
            	byte[] nameBuffer = this.dbfReader.getFieldName(i);
                    
            	// Every field is declared with the same trailing arguments 0, 50 and 8, whatever
            	// its type in the source table; field names keep their raw bytes.
            	dbfWriter.addField(nameBuffer, nameBuffer.length, 0, 50, 8);
            }
        }

        try
        {
            // Output shape i and .dbf row i both come from entities[i]. A polyline record split
            // into three parts therefore becomes three shapes, each given a copy of the source row
            // named by its entity id.
            for(int i = 0; i < entities.size(); ++i)
            {
                BoundedEntity entity = entities.get(i);

                ShapeBuilder builder = new ShapeBuilder(writer.getShapeType());
                // The stored vertices: the entity's getElement gives a longitude/latitude layer's
                // projected copies made for drawing.
                PolylineElement stored = new PolylineElement();
                stored.copyFrom(entity);
                for(int j = 0; j < entity.getElementCount(); ++j)
                {
	                Point3D geoPoint = (Point3D)stored.getElement(j);
	                // A point keeps the north in northing, a polyline or polygon (as the CAD
	                // entities) in easting.
	                double north = (entity instanceof ShpPoint) ? geoPoint.northing : geoPoint.easting;
	                double east = (entity instanceof ShpPoint) ? geoPoint.easting : geoPoint.northing;
	                
	                // The output system is the opposite of the layer's. A longitude/latitude layer
	                // is written projected as (east, north, height), and a projected layer as
	                // (longitude, latitude, height). Each vertex is passed as (north, east) with
	                // its elevation.
	                if(this.isLatLon)
	                {
	            		tagNEhCoord neh = CoordSystemManager2.getInstance().blhToNeh(north, east, geoPoint.elevation);
	                	builder.addPoint(new ShapePoint(neh.getEast(), neh.getNorth(), neh.getHeight()));
	                }
	                else
	                {
	            		tagBLHCoord blh = CoordSystemManager2.getInstance().nehToBlh(north, east, geoPoint.elevation);
	                	builder.addPoint(new ShapePoint(blh.getLongitude(), blh.getLatitude(), blh.getHeight()));	
	                }
                }
                
                writer.addShape(builder);
                
                if (dbfWriter != null)
                {
                    for(int j = 0; j < this.dbfReader.getFieldCount(); ++j)
                    {
                    	// The source field type picks an integer copy, a double copy or a raw byte
                    	// copy for each column of row i.
                    	int nFieldType = this.dbfReader.getFieldType(j);
                    	
                    	switch(nFieldType)
                    	{
                    	case 1:
                    		dbfWriter.writeIntegerAttribute(i, j, this.dbfReader.readIntegerAttribute((int)entity.getEntityId(), j));
                    		break;
                    		
						case 2:
                    		dbfWriter.writeDoubleAttribute(i, j, this.dbfReader.readDoubleAttribute((int)entity.getEntityId(), j));
							break;

	                    default:
	                    	{
	                    		byte[] nameBuffer = this.dbfReader.readStringAttribute((int)entity.getEntityId(), j);
	                            dbfWriter.writeStringAttribute(i, j, nameBuffer, nameBuffer.length);
	                    	}
	                    	break;
	                    }
                    }
                }
            }
    
	        // An IOException from close or write is caught here and makes the return value false.
	        try
	    	{
	        	// The .dbf writer is closed before the shapes are written.
	        	if(dbfWriter != null)
	        	{
	        		dbfWriter.close();
	        		dbfWriter = null;
	        	}
	
	        	writer.write(shapefileName);
	    	}
	    	catch (IOException e)
	    	{
	    		isFind = false;
	    	}

	        // The three paths are logged whether or not writing succeeded.
	        AppHelper.logDebug(shapefileName + ".shp");
	        AppHelper.logDebug(shapefileName + ".shx");
	        AppHelper.logDebug(shapefileName + ".dbf");
        }
        catch (Exception e)
        {
        	// Any other exception in the loop closes the .dbf writer, ignoring errors from that
        	// close, and makes the result false.
        	if(dbfWriter != null)
        	{
        		try
        		{
        			dbfWriter.close();
        		}
        		catch (Exception e1)
        		{
        		}
        	}
        	isFind = false;
        }

        return isFind;
	}
}
