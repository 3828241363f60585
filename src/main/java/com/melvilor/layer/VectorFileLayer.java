/*
 * Loads vector features from a file, picking the loader by file extension (.xml, .kmz, .kml, .txt
 * holding WKT, .json), into one shared features list of bounded CAD entities, then draws, clips
 * and picks from that list. load() is the entry point: once loaded it returns at once, otherwise
 * it empties the list and calls a single loader, which appends features and sets the polygonal
 * flag when it produces areas. KML and KMZ both end in parseKmlDocument, which converts
 * latitude/longitude to grid coordinates through the coordinate system manager. The drawing,
 * bounds and picking methods all read the same list and check the inherited visible flag, and
 * picking also checks selected.
 */
package com.melvilor.layer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.io.WKTReader;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.ByteQueue;
import com.melvilor.base.NumberParser;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextFileAccess;
import com.melvilor.base.UnitType;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.setting.coordsystem.CoordSystemManager2;

import app.cad.entity.BoundedEntity;
import app.cad.entity.CadPointElement;
import app.cad.entity.CadPolygon;
import app.cad.entity.CadTextEntity;
import app.cad.entity.DrawableElement;
import app.cad.entity.PolylineElement;
import app.cad.entity.PolylineElement2;
import app.cad.entity.Point3D;
import app.map.MapTransform;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/****************************************************************
 * 矢量文件图层
 *
 * 支持格式：xml、kmz、kml、txt（WKT）、json
 ****************************************************************/
public class VectorFileLayer extends MapLayer{
    /**
     * Set to true by the loaders whenever they add an area feature and never set back to false in
     * the code shown; drawSymbol reads it to choose between border/fill colouring and line
     * colouring.
     */
    private boolean 			polygonal				= false;				//  矢量数据是否为多边形
    /**
     * Created on the first drawSymbol call and reused afterwards; only its colour and alpha are
     * reassigned on each draw.
     */
    private Paint				fillPaint				= null;

    private Paint				strokePaint				= null;

	/**
	 * Each loader appends to this list in file order; drawSymbol walks it by index in interleaved
	 * passes, while makeBounds and findNearestPoint scan from the end, so features added later are
	 * hit first.
	 */
	protected ArrayList<BoundedEntity>	features			= new ArrayList<BoundedEntity>();

	/**
	 * Treats each non-empty line of the file as a separate JSON object with string fields "type"
	 * and "coordinates". Only "MultiPolygon" lines produce features; a line that fails to parse or
	 * lacks either field is skipped by the empty catch. Returns true when the list holds at least
	 * one feature.
	 */
	private boolean loadJson(String filename) {
        TextFileAccess textFileAccess = new TextFileAccess(filename);
        ByteQueue queue = textFileAccess.readContent(0);

        if (null == queue) {
            return false;
        }

        String jsonString;
        while (null != (jsonString = queue.readLine())) {
            if (!jsonString.isEmpty()) {
                try {
                    JSONObject root = new JSONObject(jsonString);

                    String strType = root.getString("type");

                    // The coordinates value is taken as text and scanned character by character
                    // below, not walked as nested JSON arrays.
                    String strCoordinates = root.getString("coordinates").trim();

                    StringSplitter stringSplitter = new StringSplitter();

                    if (strType.equals("MultiPolygon")) {
                        polygonal = true;

                        ArrayList<String> match = new ArrayList<String>();

                        String strCoord = "";

                        // nLevel tracks bracket depth. '[' starts a fresh coordinate text, and ']'
                        // closes one. When depth drops back to 2 or 1 (a ring or polygon closing),
                        // the collected coordinates become one polygon. Example
                        // "[[[[1,2],[3,4],[5,6]]]]": each inner ']' leaves depth 3 and stores
                        // "1,2", "3,4" and "5,6"; the next ']' brings depth to 2 with three
                        // stored, so one triangle is emitted.
                        int nLevel = 0;
                        for (int i = 0; i < strCoordinates.length(); ++i) {
                            if (strCoordinates.charAt(i) == '[') {
                                ++nLevel;
                                strCoord = "";
                                continue;
                            }

                            if (strCoordinates.charAt(i) == ']') {
                                --nLevel;

                                // The three-character minimum drops empty text and the lone ","
                                // that builds up between a ']' and the next '['.
                                if (strCoord.length() >= 3) {
                                    match.add(strCoord);
                                }
                                strCoord = "";

                                if ((nLevel == 1) || (nLevel == 2)) {
                                    // A polygon needs at least three vertices; the list is cleared
                                    // only after a polygon is built.
                                    if (match.size() >= 3) {
                                        CadPolygon feature = new CadPolygon();

                                        for (int j = 0; j < match.size(); ++j) {
                                            // Each tuple is split on commas. Value 0 goes to
                                            // northing, value 1 to easting and value 2 to
                                            // elevation.
                                            stringSplitter.split(match.get(j), ",");

                                            Point3D kNeh = new Point3D();
                                            kNeh.northing = stringSplitter.getDouble(0);
                                            kNeh.easting = stringSplitter.getDouble(1);
                                            kNeh.elevation = stringSplitter.getDouble(2);
                                            feature.addElement(kNeh);
                                        }

                                        feature.onElementsChanged();
                                        features.add(feature);

                                        match.clear();
                                    }
                                }
                                continue;
                            }

                            strCoord += strCoordinates.charAt(i);
                        }
                    }
                } catch (Exception error) {
                }
            }
        }

		return (features.size()>0);
	}

	/**
	 * Parses the file as a DOM document. A parse error, an I/O error or a builder failure leaves
	 * document null, and the method returns false. Otherwise the work goes to parseKmlDocument,
	 * the same path that loadKmz uses.
	 */
	private boolean loadKml(String strFilePath) {
		DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder;
		Document document = null;
		try{
			builder = builderFactory.newDocumentBuilder();
			File xml = new File(strFilePath);
			try {
				document = builder.parse(xml);// 打开文件
			} 
			catch (SAXException e) {
				e.printStackTrace();
			}
			catch (IOException e) {
				e.printStackTrace();
			}

		}
		catch(Exception e){
		}
		if (null == document) {
			return false;
		}
		return parseKmlDocument(document);
	}

	/**
	 * Reads one WKT geometry per line using JTS. Empty lines, unparseable lines and types other
	 * than Polygon and LineString are skipped. Returns true when the list holds any feature.
	 */
	private boolean loadWkt(String filename) {
		TextFileAccess			textFileAccess = new TextFileAccess(filename);
		ByteQueue 				queue = textFileAccess.readContent(0);

		if (null == queue) {
            return false;
        }

		String strLine;
		GeometryFactory geometryFactory = new GeometryFactory();
		
		WKTReader reader = new WKTReader(geometryFactory);
		Geometry geometry;
		
		while(null != (strLine = queue.readLine()))
		{
			if(strLine.isEmpty())
			{
				continue;
			}
			
			geometry = null;			
			
			try{
				geometry = reader.read(strLine);
			}
			catch(Exception err)
			{	
			}
			
			if(null == geometry)
			{
				continue;
			}
			
			if(geometry.getGeometryType().equals("Polygon"))
			{
				Coordinate[] coords = geometry.getCoordinates();
				// JTS polygon coordinates repeat the first point at the end, so more than three
				// entries means at least a triangle; for example, a triangle arrives as four
				// coordinates. The repeated closing point is kept as a vertex.
				if(null == coords || coords.length <= 3)
				{
					continue;
				}
				
				polygonal = true;
				
				CadPolygon feature = new CadPolygon();				
				
				Point3D kNeh;
				for(int i=0; i< coords.length; ++i)
				{
					kNeh = new Point3D();
					// The WKT x value is stored as northing and y as easting. A 2D WKT gives z as
					// NaN, which is replaced by 0 here.
					kNeh.easting = coords[i].y;
					kNeh.northing = coords[i].x;
					kNeh.elevation = coords[i].z;
					if(Double.isNaN(kNeh.elevation))
					{
						kNeh.elevation = 0.0;
					}
					
					feature.addElement(kNeh);														
				}
				
				feature.onElementsChanged();
				features.add(feature);
			}
			else if(geometry.getGeometryType().equals("LineString"))
			{
				Coordinate[] coords = geometry.getCoordinates();
				// A line needs at least two vertices; shorter ones are skipped.
				if(null == coords || coords.length < 2)
				{
					continue;
				}
				
				PolylineElement feature = new PolylineElement();				
				
				Point3D kNeh;
				for(int i=0; i< coords.length; ++i)
				{
					kNeh = new Point3D();
					kNeh.easting = coords[i].y;
					kNeh.northing = coords[i].x;
					kNeh.elevation = coords[i].z;
					if(Double.isNaN(kNeh.elevation))
					{
						kNeh.elevation = 0.0;
					}
					
					feature.addElement(kNeh);														
				}
				
				feature.onElementsChanged();
				features.add(feature);
			}
		}
	
		return (features.size()>0);
	}

	/**
	 * Visits every Placemark. Its LineString elements are used if there are any; otherwise its
	 * LinearRing elements are used and built as CadPolygon; only when neither exists are Point
	 * elements read. Every coordinate goes through blhToNeh, so the result depends on the
	 * coordinate system that CoordSystemManager2 currently holds. Returns true when the whole
	 * list, not only this document's part, is non-empty.
	 */
	private boolean parseKmlDocument(Document document)
	{
		Element root = document.getDocumentElement();
	
		NodeList elementList = root.getElementsByTagName("Placemark");
		for(int i = 0; i < elementList.getLength(); ++i)
		{
			Element element = (Element)elementList.item(i);
					
			String name = "";
			NodeList textNames = element.getElementsByTagName("name");
			if(textNames.getLength() >= 1)
			{				
				Element textelement = (Element)textNames.item(0);
				name = textelement.getTextContent().trim();
			}
			
			NodeList lineElements = element.getElementsByTagName("LineString");
			boolean isPolygonal = false;
			if(null == lineElements || lineElements.getLength() <= 0)
			{
				lineElements = element.getElementsByTagName("LinearRing");
				isPolygonal = lineElements.getLength() > 0;
				// The flag is ORed, so once any placemark has rings the layer stays polygonal.
				polygonal = polygonal || isPolygonal;
			}
			
			if(lineElements != null && lineElements.getLength() >= 1 )
			{
				for(int j = 0; j < lineElements.getLength(); ++j)
				{
					Element lineElement = (Element)lineElements.item(j);
					NodeList coordinateList = lineElement.getElementsByTagName("coordinates");
					
					// Only the first coordinates element under each line or ring is read.
					if(coordinateList.getLength() >= 1)
					{
						String strValues = coordinateList.item(0).getTextContent().trim();
						// Newlines, carriage returns and tabs are turned into spaces so that one
						// space split separates the tuples; removeEmpty then drops the empty
						// tokens left by runs of spaces.
						strValues = strValues.replace('\n', ' ');
						strValues = strValues.replace('\r', ' ');
						strValues = strValues.replace('\t', ' ');
						
						StringSplitter stringSplitter = new StringSplitter(); 
						stringSplitter.split(strValues, " ");
						stringSplitter.removeEmpty();
						
						PolylineElement feature;
						if(isPolygonal)
						{
							feature = new CadPolygon();
						}
						else
						{
							feature = new PolylineElement();
						}
						
						StringSplitter stringSplitter2 = new StringSplitter(); 
						
						// One kBLH holder is reused for every tuple; its values are read back
						// right away for the conversion.
						tagBLHCoord kBLH = new tagBLHCoord();
						tagNEhCoord kNEh;
						
						// Each tuple is "longitude,latitude[,height]": index 1 is latitude, 0 is
						// longitude and 2 is height. For example, "114.1,22.5,10 114.2,22.6,10"
						// gives two vertices.
						for(int k = 0;k < stringSplitter.getCount(); ++k)
						{				
							stringSplitter2.split(stringSplitter.getString(k), ",");
						
							kBLH.setLatitude(stringSplitter2.getDouble(1));
							kBLH.setLongitude(stringSplitter2.getDouble(0));
							kBLH.setHeight(stringSplitter2.getDouble(2));
					  		
					  		kNEh = CoordSystemManager2.getInstance().blhToNeh(kBLH.getLatitude(), kBLH.getLongitude(), kBLH.getHeight());
					  		
			  				Point3D kNeh = new Point3D();
			  				kNeh.easting = kNEh.getEast();
			  				kNeh.northing = kNEh.getNorth();
			  				kNeh.elevation = kNEh.getHeight();
			  				feature.addElement(kNeh);
						}
						feature.onElementsChanged();
						
						features.add(feature);
					}
				}
			}
			else
			{				
				NodeList pointElements = element.getElementsByTagName("Point");
				if(pointElements.getLength() >= 1 )
				{
					for(int j = 0; j < pointElements.getLength(); ++j)
					{
						Element pointElement = (Element)pointElements.item(j);
						NodeList coordinateList = pointElement.getElementsByTagName("coordinates");
						
						if(coordinateList.getLength() >= 1)
						{
							String strValues = coordinateList.item(0).getTextContent().trim();
							
							StringSplitter stringSplitter = new StringSplitter(); 
							stringSplitter.split(strValues, ",");
												
							// Each Point with a coordinates element becomes a single-vertex point
							// feature, converted the same way as line vertices.
							BoundedEntity feature = new CadPointElement();
							
							tagBLHCoord kBLH = new tagBLHCoord();
							tagNEhCoord kNEh;
							
									
							kBLH.setLatitude(stringSplitter.getDouble(1));
							kBLH.setLongitude(stringSplitter.getDouble(0));
							kBLH.setHeight(stringSplitter.getDouble(2));
							
							kNEh = CoordSystemManager2.getInstance().blhToNeh(kBLH.getLatitude(), kBLH.getLongitude(), kBLH.getHeight());
															
							Point3D kNeh = new Point3D();
							kNeh.easting = kNEh.getEast();
							kNeh.northing = kNEh.getNorth();
							kNeh.elevation = kNEh.getHeight();
							feature.addElement(kNeh);
							
							features.add(feature);
						}
					}
				}
			}
		}
		
		return (features.size()>0);
	}
	
	//////////////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////////
	
	//矢量数据符号类型
	@Override
	public int getTypeCode()
	{	
		return fillColor;
	}

	//矢量数据描述
	@Override
	public String getTypeName()
	{
		return displayName;
	}

	//图层枚举类型
	@Override
	public LayerDataType getLayer()
	{
		return LayerDataType.DATA_TYPE_FILE_TXT;
	}

	@Override
	public boolean intersectsBox(double[] pfXBound, double[] pfYBound, double[] pfZBound, double[] pfBound, boolean initFlag)
	{
		// When hidden, the incoming flag is returned untouched. Otherwise the running flag passes
		// through every feature's clipToRect in list order, each call getting the previous result.
		if(!this.visible) {
			return initFlag;
		}
		boolean flag = initFlag;
 		for (int i=0; i < this.features.size(); ++i) {
            flag = features.get(i).clipToRect(pfXBound, pfYBound, pfZBound, pfBound, flag);
        }
        return flag;

	}

	@Override
	public void drawSymbol(Canvas canvas, MapTransform mapTransform, float fScale, double[] pfBound)
	{
		if(!this.visible)
		{
			return;
		}
		
	    // The paints are built once on first draw so that later frames do not allocate new ones.
	    if (null == fillPaint) {
	    	fillPaint = new Paint();
	    	fillPaint.setAntiAlias(true);
	    	fillPaint.setStyle(Paint.Style.FILL);
        }
	    
	    if (null == strokePaint) {
	    	strokePaint = new Paint();
	    	strokePaint.setAntiAlias(true);
	    	strokePaint.setStyle(Paint.Style.STROKE);
	    	strokePaint.setStrokeWidth(2.0f);
        }
	  	
	    if(this.isPolygonal())
	    {	    		    
		    strokePaint.setColor(this.borderColor); 		    
		    fillPaint.setColor(this.fillColor);
	    	// Transparency is a percentage turned into an alpha value; for example, a transparency
	    	// of 40 gives (100-40)*255/100 = 153.
	    	fillPaint.setAlpha((100-this.fillTransparency)*255/100);
	    }
	    else
	    {
		    strokePaint.setColor(this.fillColor); 		    
	    }

	    // pfBound is ordered east-min, north-min, east-max, north-max (see the intersects call
	    // below), so the threshold is 1/240 of the visible north span; a view 2400 units tall
	    // gives 10.
	    double dfThreshold = (pfBound[3] - pfBound[1]) / 240.0;
	    
        // 要素过多时分批交错遍历，最多完整绘制800个
        int nDivide = (this.features.size() + 800 - 1) / 800;

        int nDrawCount = 0;

        for (int i = 0; i < nDivide; ++i) {
            for (int j = i; j < this.features.size(); j += nDivide) {
                BoundedEntity entity = this.features.get(j);

                // Features whose bounds miss the view are skipped and do not count toward the cap.
                if (!entity.intersects(pfBound[0], pfBound[2], pfBound[1], pfBound[3])) {
                    continue;
                }

                // Once more than two features are drawn in full, a feature smaller than the
                // threshold is drawn as a single pixel at its anchor point; it does not raise
                // nDrawCount.
                if (nDrawCount > 2 && entity.isSmallerThan(dfThreshold)) {
                    Point3D kNeh = entity.getAnchorPoint();
                    if (null != kNeh) {
                        Point kPoint = mapTransform.coordToScreen(kNeh.easting, kNeh.northing);
                        canvas.drawPoint(kPoint.x, kPoint.y, strokePaint);
                    }
                    continue;
                }

                // The counter is compared before it is incremented; features beyond the cap are
                // skipped completely, not even drawn as points.
                if (nDrawCount++ > 800) {
                    continue;
                }

                // Polygons go through drawOutline with both paints when fillTransparency is above
                // zero; every other case is drawn with the stroke paint alone.
                if (entity instanceof CadPolygon && fillTransparency > 0) {
                    ((CadPolygon)entity).drawOutline(canvas, mapTransform, fillPaint, strokePaint);
                } else {
                    entity.draw(canvas, mapTransform, strokePaint);
                }
            }
        }
	}

	//拾取要素
	@Override
	public DrawableElement makeBounds(double dfEastMin, double dfEastMax,
			double	dfNorthMin, double dfNorthMax) 
	{
		// Picking needs a non-empty list and a layer that is both visible and selected; otherwise
		// the result is null.
		if(features.size() <= 0 || !this.visible || !this.selected)
		{
			return null;
		}
		
		GeometryFactory geometryFactory = new GeometryFactory();
		
		WKTReader reader = new WKTReader(geometryFactory);
		
		// Builds a closed WKT rectangle with east as x and north as y, repeating the first corner
		// at the end. For example, east 10..20 and north 5..8 give "POLYGON((10.0 5.0,20.0
		// 5.0,20.0 8.0,10.0 8.0,10.0 5.0))".
		String strWkt = "POLYGON((" + Double.toString(dfEastMin);
		strWkt += " ";
		strWkt += Double.toString(dfNorthMin);
		strWkt += ",";
		strWkt += Double.toString(dfEastMax);
		strWkt += " ";
		strWkt += Double.toString(dfNorthMin);
		strWkt += ",";
		strWkt += Double.toString(dfEastMax);
		strWkt += " ";
		strWkt += Double.toString(dfNorthMax);
		strWkt += ",";
		strWkt += Double.toString(dfEastMin);
		strWkt += " ";
		strWkt += Double.toString(dfNorthMax);
		strWkt += ",";
		strWkt += Double.toString(dfEastMin);
		strWkt += " ";
		strWkt += Double.toString(dfNorthMin);
		strWkt += "))";
		
		
		Geometry geometry;		
		
		try{
			geometry = reader.read(strWkt);
		}
		catch(Exception err)
		{
			return null;
		}
	    
	 
		// Scans from the newest feature down and returns the first hit. Each feature first needs a
		// bounding-box overlap.
		for(int i = features.size() - 1; i >= 0; --i)
		{
			DrawableElement	feature	= features.get(i);
			
			if(!feature.intersects(dfEastMin, dfEastMax, dfNorthMin, dfNorthMax))
			{
				continue;
			}
			
			// An editable feature is returned on the box overlap alone, except a text entity not
			// natively created, which must also intersect the rectangle geometry. A non-editable
			// feature always needs that exact geometry test.
			if(feature.isEditable())
			{
				if((feature instanceof CadTextEntity))
				{
					CadTextEntity featureText = (CadTextEntity)feature;
					if(featureText.isNativeCreated())
					{
						return feature;
					}
					
					if(!featureText.intersectsGeometry(geometry))
					{
						continue;
					}
				}
				
				return feature;
			}
			else
			{
				if(feature.intersectsGeometry(geometry))
				{
					return feature;
				}
			}			
		}

		return null;
	}
	
	//查找最近点
	@Override
	public Point3D findNearestPoint(double dfEastMin, double dfEastMax,
			double dfNorthMin, double dfNorthMax) 
	{
		if(!this.selected || !this.visible)
		{
			return null;
		}

		Point3D kNeh = null;
		// Scans from the newest feature down and returns the first non-null point from getPointAt;
		// it returns null when no feature gives one.
		for(int i = features.size() - 1; i >= 0; --i)
		{
			BoundedEntity	feature	= features.get(i);
				
			kNeh = feature.getPointAt(dfEastMin, dfEastMax, dfNorthMin, dfNorthMax);
			if(null != kNeh)
			{
				return kNeh;
			}
		}

		return kNeh;
	}
		
	//清空数据

	public void clear()
	{
		// Resetting loaded lets the next load() read the file again; load() calls this before it
		// dispatches.
		loaded = false;		
		features.clear();
	}
	
	//加载数据
	@Override
	public boolean load() {
		// Cached: once a load has succeeded, later calls return true without reading the file
		// again.
		if (loaded) {
			return true;
		}

		clear();

		// Extensions are matched without regard to case. A path with any other extension leaves
		// loaded false and the list empty.
		if (sourcePath.toLowerCase().endsWith(".xml")) {
			loaded = loadXmlDocument(sourcePath);
		} else if (sourcePath.toLowerCase().endsWith(".kmz")) {
			loaded = loadKmz(sourcePath);
		} else if (sourcePath.toLowerCase().endsWith(".kml")) {
			loaded = loadKml(sourcePath);
		} else if (sourcePath.toLowerCase().endsWith(".txt")) {
			loaded = loadWkt(sourcePath);
		} else if (sourcePath.toLowerCase().endsWith(".json")) {
			loaded = loadJson(sourcePath);
		}

		return loaded;
	}

	//获取要素

	public BoundedEntity getFeature(int nIndex)
	{
	  // The index must lie between 0 and getFeatureCount()-1; ArrayList throws outside that range.
	  return this.features.get(nIndex);
	}
	
	public boolean isPolygonal() {
		return this.polygonal;
	}

	@Override
	public boolean isVisible() {
		return true;
	}

	/**
	 * Opens the archive and parses the entry named doc.kml, or, when there is none, the first
	 * entry the archive lists; an empty archive returns false. The inner finally blocks close the
	 * entry stream and the zip even when parsing throws or the early return is taken. The parsed
	 * document then goes through parseKmlDocument, just as KML files do.
	 */
	protected boolean loadKmz(String strFilePath)
	{		
		Document document;
		
		DocumentBuilderFactory domfac = DocumentBuilderFactory.newInstance();
		DocumentBuilder dombuilder;
		try {
			dombuilder = domfac.newDocumentBuilder();
		} 
		catch (Exception e) {
			return false;
		}
		
		try{
			ZipFile zipfile = new ZipFile( strFilePath );
			try {
				ZipEntry entry = zipfile.getEntry("doc.kml");
				
				if(null == entry)
				{
					// 如果找不到，就取第一个
					Enumeration<? extends ZipEntry> e = zipfile.entries();
					
					if(e.hasMoreElements()) {
						entry = e.nextElement();
					}
				}

				if (null == entry) {
					return false;
				}

				InputStream is = zipfile.getInputStream(entry);
				try {
					document = dombuilder.parse(is);
				} finally {
					is.close();
				}
			} finally {
				zipfile.close();
			}
		} 
		catch (SAXException e) {
			e.printStackTrace();
			return false;
		}
		catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		
		return parseKmlDocument(document);
	}

	/**
	 * Parses an XML survey document in three passes over shared state: Surface elements (contours
	 * or triangle faces), then PlanFeature line chains, and then Alignment elements, the last only
	 * if nothing else produced a feature. Linear values are converted to metres using the unit
	 * found under Units.
	 */
	protected boolean loadXmlDocument(String strFilePath)
	{
		DocumentBuilderFactory domfac = DocumentBuilderFactory.newInstance();
		DocumentBuilder dombuilder;
		try {
			dombuilder = domfac.newDocumentBuilder();
		} 
		catch (Exception e) {
			return false;
		}
		
		Document document = null;
		try {
			// 打开文件
			File xml = new File(strFilePath);
			document = dombuilder.parse(xml);
		} 
		catch (SAXException e) {
			e.printStackTrace();
			return false;
		}
		catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		
		
		Element root = document.getDocumentElement();				
				
		UnitType eLineUnitType = UnitType.UNIT_TYPE_METER;
		AngleFormat eAngleFormat = AngleFormat.FORMAT_ANGLE_DECIMAL_DU;
		
		NodeList elementList = root.getElementsByTagName("Units");
		if(elementList.getLength() > 0)
		{
			Element unitsElement = (Element)elementList.item(0);
			NodeList unitList = unitsElement.getElementsByTagName("Imperial");
			
			Node attr = null;
			if(unitList.getLength() > 0)
			{
				// An Imperial units element switches every linear value read below to feet
				// converted to metres; otherwise metres are used as they are.
				eLineUnitType = UnitType.UNIT_TYPE_FEET_IOS;
				Element element = (Element)unitList.item(0);
				attr = element.getAttributes().getNamedItem("angularUnit");
			}
			else
			{
				unitList = unitsElement.getElementsByTagName("Metric");
				if(unitList.getLength() > 0)
				{
					Element element = (Element)unitList.item(0);
					attr = element.getAttributes().getNamedItem("angularUnit");
				}
			}			
			
			if(null != attr)
			{
				if(null != attr.getNodeValue())
				{
					if(attr.getNodeValue().equals("decimal degrees"))
					{
						;
					}
				}
			}
		}

		elementList = root.getElementsByTagName("Surface");
		Map<Integer, Integer>		id2Index	= new HashMap<Integer, Integer>();
		ArrayList<Point3D>			ids		= new ArrayList<Point3D>();

		// surface
		StringSplitter stringSplitter = new StringSplitter();

		// stringSplitter is shared by every pass, and each split replaces the previous tokens, so
		// values are read out before the next split. The ids and id2Index tables are shared across
		// all Surface elements.
		for (int i = 0; i < elementList.getLength(); ++i)
		{
			Element element = (Element) elementList.item(i);
			Node attr = element.getAttributes().getNamedItem("name");

			NodeList definitionList = element.getElementsByTagName("Definition");
			// A surface without exactly one Definition is read as contours instead of a triangle
			// mesh.
			if (definitionList.getLength() != 1) {
				NodeList contourList = element.getElementsByTagName("Contour");

				for (int j = 0; j < contourList.getLength(); ++j)
				{
					Node n = contourList.item(j);
					//得到属性值
					attr = n.getAttributes().getNamedItem("elev");

					if (null == attr) {
						continue;
					}

					// The contour's elev attribute gives the height of every vertex in it and also
					// becomes the polyline's name.
					double elevation = eLineUnitType.toMeters(NumberParser.parseDouble(attr.getNodeValue()));

					Element el = (Element) n;
					NodeList PntList2DList = el.getElementsByTagName("PntList2D");

					if (PntList2DList.getLength() == 1) {

						String strPntList = PntList2DList.item(0).getTextContent().trim();

						// Fewer than two tokens cannot make a coordinate pair, so the contour is
						// skipped. The count is taken before empty tokens are removed.
						if (stringSplitter.split(strPntList, " ") < 2) {
							continue;
						}

						stringSplitter.removeEmpty();

						PolylineElement2 polyline = new PolylineElement2();

						polyline.setName(attr.getNodeValue());

						// Tokens are read in pairs, first as latitude and second as longitude,
						// both parsed as decimal-degree angles; an odd trailing token is ignored.
						// For example, "22.5 114.1 22.6 114.2" gives two vertices.
						for (int k = 0; k < stringSplitter.getCount() - 1; k += 2) {
							tagNEhCoord neh = CoordSystemManager2.getInstance().blhToNeh(eAngleFormat.parseAngle(stringSplitter.getString(k)),
									eAngleFormat.parseAngle(stringSplitter.getString(k + 1)),
									elevation);

							Point3D point3D = new Point3D();
							point3D.easting = neh.getEast();
							point3D.northing = neh.getNorth();
							point3D.elevation = neh.getHeight();
							polyline.addElement(point3D);
						}
						polyline.onElementsChanged();
						features.add(polyline);

					}
				}
			}
			else {
				Element el = (Element) definitionList.item(0);

				NodeList pList = el.getElementsByTagName("Pnts");

				if (pList.getLength() == 1) {
					Element el2 = (Element) pList.item(0);
					NodeList pList2 = el2.getElementsByTagName("P");

					for (int j = 0; j < pList2.getLength(); ++j) {
						Node n = pList2.item(j);
						//得到属性值
						attr = n.getAttributes().getNamedItem("id");

						if (null == attr) {
							continue;
						}

						// id2Index maps the point id to its position in ids; if the same id
						// appears again, the later point replaces the earlier one.
						int id = NumberParser.parseInt(attr.getNodeValue());
						String strValues = n.getTextContent();

						if (stringSplitter.split(strValues.trim(), " ") >= 3) {
							id2Index.put(id, ids.size());

							Point3D point = new Point3D();
							// Mesh points are already in grid order, with easting, northing and
							// elevation, and are only converted to metres, not projected.
							point.easting = eLineUnitType.toMeters(stringSplitter.getDouble(0));
							point.northing = eLineUnitType.toMeters(stringSplitter.getDouble(1));
							point.elevation = eLineUnitType.toMeters(stringSplitter.getDouble(2));

							ids.add(point);
						}
					}

					// Each face lists three point ids. Faces whose i attribute is 1 are skipped.
					NodeList facesList = el.getElementsByTagName("Faces");
					if (facesList.getLength() == 1) {
						Element el3 = (Element) facesList.item(0);

						NodeList fList = el3.getElementsByTagName("F");

						for (int j = 0; j < fList.getLength(); ++j) {
							Node n = fList.item(j);
							//得到属性值
							attr = n.getAttributes().getNamedItem("i");

							if (null != attr) {
								int id = NumberParser.parseInt(attr.getNodeValue());

								if (id == 1) {
									continue;
								}
							}
							String strValues = n.getTextContent();

							if (stringSplitter.split(strValues.trim(), " ") >= 3) {
								Point3D point3D0 = null;
								Point3D point3D1 = null;
								Point3D point3D2 = null;

								// An id that is missing from id2Index returns null, which throws
								// when unboxed; the catch leaves the remaining points null, so the
								// face is dropped. Triangles that share a vertex refer to the same
								// Point3D object.
								try {
									point3D0 = ids.get(id2Index.get(stringSplitter.getInt(0)));
									point3D1 = ids.get(id2Index.get(stringSplitter.getInt(1)));
									point3D2 = ids.get(id2Index.get(stringSplitter.getInt(2)));
								} catch (Exception err) {
								}

								if ((null != point3D0) && (null != point3D1) && (null != point3D2)) {
									polygonal = true;

									CadPolygon polygon = new CadPolygon();

									polygon.addElement(point3D0);
									polygon.addElement(point3D1);
									polygon.addElement(point3D2);
									polygon.onElementsChanged();

									features.add(polygon);
								}
							}
						}
					}
				}
			}
		}

		// PlanFeature
		elementList = root.getElementsByTagName("PlanFeature");
		// Each PlanFeature's Line segments are chained into polylines. A segment whose Start
		// equals the previous End extends the current polyline; a break starts a new one. For
		// example, the lines A-B, B-C and D-E give the polylines A-B-C and D-E.
		for (int i = 0; i < elementList.getLength(); ++i)
		{
			Element element = (Element) elementList.item(i);
			Node attr = element.getAttributes().getNamedItem("name");

			PolylineElement polyline = new PolylineElement();

			Element coordGeom = (Element) element.getElementsByTagName("CoordGeom").item(0);

			NodeList lineList = coordGeom.getElementsByTagName("Line");

			for (int j = 0; j < lineList.getLength(); ++j) {
				Element el = (Element) lineList.item(j);

				NodeList startList = el.getElementsByTagName("Start");
				if (startList.getLength() == 1) {
					Element el2 = (Element) startList.item(0);
					String strStart = el2.getTextContent().trim();

					if (stringSplitter.split(strStart, " ") < 3) {
						continue;
					}

					Point3D point = new Point3D();

					point.easting = eLineUnitType.toMeters(stringSplitter.getDouble(0));
					point.northing = eLineUnitType.toMeters(stringSplitter.getDouble(1));
					point.elevation = eLineUnitType.toMeters(stringSplitter.getDouble(2));

					// A finished chain is saved only when it has at least two vertices and this
					// Start differs from its last vertex.
					if (polyline.getElementCount() >= 2) {
						if (!point.isSame(polyline.getElement(polyline.getElementCount() - 1))) {
							polyline.onElementsChanged();
							features.add(polyline);

							polyline = new PolylineElement();
						}
					}
					// The Start point is added only to an empty polyline; in a connected chain it
					// is the previous End already stored.
					if (polyline.getElementCount() <= 0) {
						polyline.addElement(point);
					}

					NodeList endList = el.getElementsByTagName("End");
					if (endList.getLength() == 1) {
						el2 = (Element) endList.item(0);
						String strEnd = el2.getTextContent().trim();

						if (stringSplitter.split(strEnd, " ") >= 3) {
							Point3D point2 = new Point3D();

							point2.easting = eLineUnitType.toMeters(stringSplitter.getDouble(0));
							point2.northing = eLineUnitType.toMeters(stringSplitter.getDouble(1));
							point2.elevation = eLineUnitType.toMeters(stringSplitter.getDouble(2));

							polyline.addElement(point2);
						}
					}
				}
			}

			// Saves the last open chain when it has at least two vertices.
			if (polyline.getElementCount() >= 2) {
				polyline.onElementsChanged();
				features.add(polyline);
			}
		}

		//Alignment

		if (features.size() <= 0)
		{
			// Alignments are read only as a fallback, when the surface and plan passes found
			// nothing.
			elementList = root.getElementsByTagName("Alignment");

			for (int i = 0; i < elementList.getLength(); ++i) {
				Element element = (Element) elementList.item(i);

				NodeList coordGeomList = element.getElementsByTagName("CoordGeom");

				if (coordGeomList.getLength() != 1) {
					continue;
				}

				Element el = (Element) coordGeomList.item(0);
				NodeList lineList = el.getElementsByTagName("Line");

				if (lineList.getLength() <= 0) {
					continue;
				}

				// Each usable alignment becomes a polygon whose vertices are the Start points of
				// its Line segments.
				polygonal = true;

				CadPolygon polygon = new CadPolygon();

				for (int j = 0; j < lineList.getLength(); ++j) {
					el = (Element) lineList.item(j);

					NodeList startList = el.getElementsByTagName("Start");

					if (startList.getLength() == 1) {
						Element startElement = (Element) startList.item(0);

						String strPoint = startElement.getTextContent().trim();
						stringSplitter.split(strPoint, " ");

						Point3D point3D = new Point3D();
						point3D.easting = eLineUnitType.toMeters(stringSplitter.getDouble(0));
						point3D.northing = eLineUnitType.toMeters(stringSplitter.getDouble(1));
						point3D.elevation = eLineUnitType.toMeters(stringSplitter.getDouble(2));

						polygon.addElement(point3D);
					}
				}
				// The PVI entries replace elevations by position: the second value of the j-th PVI
				// becomes the j-th vertex's elevation, and PVIs beyond the vertex count are
				// ignored.
				NodeList profileList = element.getElementsByTagName("ProfAlign");

				if (profileList.getLength() == 1) {
					el = (Element) profileList.item(0);

					NodeList pviList = el.getElementsByTagName("PVI");

					for (int j = 0; j < pviList.getLength(); ++j) {
						Element pviElement = (Element) pviList.item(j);
						String strPoint = pviElement.getTextContent().trim();
						stringSplitter.split(strPoint, " ");

						if (j < polygon.getElementCount()) {
							Point3D point = (Point3D) polygon.getElement(j);
							point.elevation = eLineUnitType.toMeters(stringSplitter.getDouble(1));
						}
					}
				}

				polygon.onElementsChanged();
				features.add(polygon);

			}

		}

		return (features.size() > 0);
	}
	
	/**
	 * Gives the exclusive upper bound for getFeature indices.
	 */
	public int getFeatureCount()
	{
	  return this.features.size();
	}
}
