/*
 * Loads the features of one or more WFS feature types that are named in the layer's source URL,
 * and keeps each type as a WfsLayer in the features list, which drawing, hit testing and
 * configuration all walk. load builds that list from the TYPENAME parameter and then parses the
 * cached GML file, whose name is the MD5 digest of the source path. downloadFeatures refills that
 * cache for a bounding box and parses it again, and fetchCapabilities requests features for each
 * type that still has no fields. Each of these paths ends in parseDocument, which reads the
 * extent, turns each featureMember into a point, polyline or polygon item, and aligns its
 * attribute values with the type's field names. The per-type display settings travel as a
 * semicolon-separated config string; filterText keeps the last one so that load can apply it again
 * once the types exist.
 */
package com.melvilor.layer;

import android.graphics.Canvas;

import com.melvilor.base.NumberParser;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextUtil;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.layer.wfs.WfsLayer;
import com.melvilor.layer.wfs.WfsPointItem;
import com.melvilor.layer.wfs.WfsPolygonItem;
import com.melvilor.layer.wfs.WfsPolylineItem;
import com.melvilor.layer.wfs.WfsService;
import com.melvilor.project.ProjectManager;
import com.melvilor.setting.coordsystem.CoordSystemManager2;

import app.cad.entity.BoundedEntity;
import app.cad.entity.DrawableElement;
import app.cad.entity.EntityType;
import app.cad.entity.Point3D;
import app.map.MapTransform;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class WfsFileLayer extends MapLayer
{
	/**
	 * Parses sourcePath in load, then supplies its TYPENAME parameter, its base URL and the
	 * per-type request URLs.
	 */
	private	WfsService					wfsClient	= new WfsService();

	/**
	 * Holds the last non-empty config string given to setConfig; load replays it once the types
	 * exist, since setConfig can only store it while the list is empty.
	 */
	private	String						filterText = "";
	
	/**
	 * Stays set while fetchCapabilities runs, so a second call made meanwhile returns at once.
	 */
	private boolean 					fetching = false;
	
	/**
	 * These take the four gml:boundedBy numbers in order (first to extentMinX, then extentMaxX,
	 * extentMaxY, extentMinY) and are handed out by getBounds; they keep these start values until
	 * a document carries a boundedBy.
	 */
	private double						extentMaxX	= 1.00e10;
	private double						extentMinY	= -1.0e-10;
	private double						extentMinX	= 1.00e10;
	private double						extentMaxY	= -1.0e-10;

	/**
	 * Holds one WfsLayer per TYPENAME entry, in that order; drawing walks it front to back and hit
	 * tests walk it back to front.
	 */
	protected ArrayList<WfsLayer>		features	= new ArrayList<>();
	
	/**
	 * Does a linear, case-sensitive search by name and returns null when nothing matches, which
	 * parseDocument and setConfig treat as skipping that entry.
	 */
	private WfsLayer findFeature(String layerName)
	{
		for (int i=0; i<features.size(); i++)
		{
			if (layerName.equals(features.get(i).getName()))
			{
				return features.get(i);
			}
		}
		

		return null;
	}
	
	// external entities in the downloaded XML are not resolved
	private static DocumentBuilderFactory newDocumentBuilderFactory()
	{
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		// A parser that rejects either feature name throws here; the error is dropped, that
		// setting keeps the parser's default, and the factory is still returned.
		try
		{
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		}
		catch (Exception e)
		{
		}
		try
		{
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (Exception e)
		{
		}
		return dbFactory;
	}
	
    private boolean loadFromFile(String fileName)
    {
    	// With no types there is nothing a feature could be matched to, so the file is not opened.
    	if (features.size() <= 0)
    	{
    		return false;
    	}
    	
    	DocumentBuilderFactory dbFactory = newDocumentBuilderFactory();
    	DocumentBuilder				dBuilder;
		try
		{
			dBuilder = dbFactory.newDocumentBuilder();
		} catch (Exception e)
		{
			return false;
		}
    	Document					doc;
    	
    	File file = new File(fileName);
        try
        {
        	// createNewFile makes an empty file when no cache exists yet; parsing an empty file
        	// throws SAXException, so a first load returns false and leaves that empty file
        	// behind.
        	file.createNewFile();
        	
    		doc = dBuilder.parse(file);
		} 
        catch (SAXException e)
		{
			e.printStackTrace();
			return false;
		} catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}
 
    	return parseDocument(doc);
    }
	
    /**
     * Returns true for any document, null included, so false only comes from the builder or file
     * steps in loadFromFile.
     */
    private boolean parseDocument(Document doc) 
    {
		if (null != doc)
		{
			Element rootElement = doc.getDocumentElement();
			
			// boundBy
			NodeList nl = rootElement.getElementsByTagName("gml:boundedBy");
			if (nl.getLength() > 0)
			{
				Node node = nl.item(0);
				
				NodeList nl2 = ((Element)node).getElementsByTagName("gml:coordinates");
				if (nl2.getLength() > 0)
				{
					Node node2 = nl2.item(0);
					
					String strCoords = node2.getTextContent().trim();
					// Newlines and spaces become commas so that a two-pair box splits into four
					// numbers; removeEmpty drops the blanks left by runs of separators.
					strCoords = strCoords.replace('\n', ' ');
					strCoords = strCoords.replace('\r', ' ');
					strCoords = strCoords.replace(' ', ',');
					
					StringSplitter	stringSplitter = new StringSplitter();
					stringSplitter.split(strCoords, ",");
					stringSplitter.removeEmpty();
					
					// For "10,20 30,40" this gives extentMinX 10, extentMaxX 20, extentMaxY 30 and
					// extentMinY 40.
					extentMinX	= stringSplitter.getDouble(0);
					extentMaxX	= stringSplitter.getDouble(1);
					extentMaxY	= stringSplitter.getDouble(2);
					extentMinY	= stringSplitter.getDouble(3);
				}
			}
			
			// member
			nl = rootElement.getElementsByTagName("gml:featureMember");
			
			for(int i=0; i< nl.getLength(); i++)
			{
				Node node = nl.item(i);
				
				NodeList nlItems = ((Element)node).getChildNodes();
				
				// Only the first element child of each featureMember is read as the feature
				// element; the white space of an indented answer before it is passed over.
				Element elementItem	= null;
				for (int k=0; k<nlItems.getLength() && elementItem == null; k++)
				{
					if (nlItems.item(k) instanceof Element)
					{
						elementItem = (Element)nlItems.item(k);
					}
				}
				
				if (elementItem == null)
				{
					continue;
				}
				
				String strItemName	= elementItem.getTagName();
				String strItemFid	= elementItem.getAttribute("fid");

				// "ns:road" becomes "road" (its attributes are the children with the prefix "ns:").
				// A name that starts with ':' is kept whole, since indexOf must be above 0.
				String strItemPrefix = strItemName.substring(0, strItemName.indexOf(':') + 1);
				// With no colon, indexOf gives -1, so the prefix is empty; every name starts with
				// the empty string, so all children without coordinates then count as attributes.
				if (strItemName.indexOf(':') > 0)
				{
					strItemName = strItemName.substring(strItemName.indexOf(':')+1);
				}

				// "road.17" keeps "17", and "a.b.c" keeps "b.c"; an id that starts with '.' or has
				// no dot is kept whole.
				if (strItemFid.indexOf('.') > 0)
				{
					strItemFid = strItemFid.substring(strItemFid.indexOf('.')+1);
				}
				
				// Members of a type not listed in TYPENAME are skipped whole, attributes included.
				WfsLayer	featureLayer = findFeature(strItemName);
				if (featureLayer == null)
				{
					continue;
				}

				// These two lists are kept in step: each name has its value at the same index,
				// which the field alignment below relies on.
				ArrayList<String>	elementNames	= new ArrayList<String>(); 
				ArrayList<String>	elementValues	= new ArrayList<String>();
									
				NodeList nlItemElements = elementItem.getChildNodes();
				
				// Stays null for a feature without recognised geometry, whose attributes still
				// shape the field names though no item is added; if several children carry
				// coordinates, each builds a new item and the last is kept.
				BoundedEntity	mapEntity	= null;
				
				for(int j=0; j< nlItemElements.getLength(); j++)
				{
					Node nodeElement = nlItemElements.item(j);
					
					if (nodeElement instanceof Element)
					{
						Element element = (Element)nodeElement;
						
						String strElementName = element.getTagName();
						
						// The child holding gml:coordinates (sop:ag_geom, bar:geom...) carries the
						// geometry. The feature's other children with its prefix become attribute
						// name/value pairs, and children with any other prefix are ignored.
						if (element.getElementsByTagName("gml:coordinates").getLength() > 0)
						{
							EntityType entityType	= EntityType.ENTITY_TYPE_NULL; 
							
							// Each feature's geometry type is detected (one feature type may mix
							// them, a polygon and a point) by checking Point, then Polygon, then
							// Polyline.
							if (entityType == EntityType.ENTITY_TYPE_NULL)
							{
								if (element.getElementsByTagName("gml:Point").getLength() > 0)
								{
									entityType = EntityType.ENTITY_TYPE_WFS_POINT;
								}
								else if (element.getElementsByTagName("gml:Polygon").getLength() > 0)
								{
									entityType = EntityType.ENTITY_TYPE_WFS_POLYGON;
								}
								else if (element.getElementsByTagName("gml:LineString").getLength() > 0)
								{
									entityType = EntityType.ENTITY_TYPE_WFS_POLYLINE;
								}
							}
							
							NodeList	elementGeoms = null;
							switch (entityType)
							{
							case ENTITY_TYPE_WFS_POINT:
								mapEntity = new WfsPointItem(featureLayer);
								elementGeoms = element.getElementsByTagName("gml:Point");
								break;

							case ENTITY_TYPE_WFS_POLYLINE:
								mapEntity = new WfsPolylineItem(featureLayer);
								elementGeoms = element.getElementsByTagName("gml:LineString");
								break;

							case ENTITY_TYPE_WFS_POLYGON:
								mapEntity = new WfsPolygonItem(featureLayer);
								elementGeoms = element.getElementsByTagName("gml:Polygon");
								break;

							// A child with coordinates but none of the three geometry elements
							// leaves both values null, so no item comes from it.
							default:
								
								break;
							}

							if ((elementGeoms != null) && (mapEntity != null))
							{
								// Only the first geometry element that holds gml:coordinates is
								// read, and only its first gml:coordinates, because the loop
								// breaks after it; further parts of the same geometry add no
								// points.
								for (int k=0; k<elementGeoms.getLength(); ++k)
								{
									NodeList nl2 = ((Element)elementGeoms.item(k)).getElementsByTagName("gml:coordinates");
									if (nl2.getLength() < 1)
									{
										continue;
									}

									Node node2 = nl2.item(0);
									
									String strCoords = node2.getTextContent().trim();
									strCoords = strCoords.replace('\n', ' ');
									strCoords = strCoords.replace('\r', ' ');
									
									StringSplitter	stringSplitter = new StringSplitter();
									// Tuples are separated by spaces and their numbers by commas,
									// so "120.1,30.2,5 120.3,30.4,5" gives two points.
									stringSplitter.split(strCoords, " ");
									stringSplitter.removeEmpty();

									StringSplitter	stringSplitter2 = new StringSplitter();
									for (int x=0; x<stringSplitter.getCount(); ++x)
									{
										stringSplitter2.split(stringSplitter.getString(x), ",");
										
										// The second number of each tuple goes first, then the
										// first, then the third as height: "120.1,30.2,5" calls
										// blhToNeh(30.2, 120.1, 5).
										tagNEhCoord nehPoint = CoordSystemManager2.getInstance().blhToNeh(stringSplitter2.getDouble(1), stringSplitter2.getDouble(0), stringSplitter2.getDouble(2));
										
										// The WFS items keep north in easting and east in northing (as
										// they draw and list them).
										Point3D	point = new Point3D();
										point.easting = nehPoint.getNorth();
										point.northing = nehPoint.getEast();
										point.elevation = nehPoint.getHeight();
										mapEntity.addElement(point);
									}
									// Called once, after the whole point list is in place.
									mapEntity.onElementsChanged();
									
									break;
								}
							}
						}
						else if (strElementName.indexOf(strItemPrefix) == 0)
						{
							// getTextContent joins all nested text, which is trimmed and stored
							// under the part of the tag after its first colon.
							elementNames.add(strElementName.substring(strElementName.indexOf(":")+1));
							
							String text = element.getTextContent().trim();
							
							elementValues.add(text);
						}
					}
				}
				
				if (featureLayer.getFieldCount() > 0)
				{
					ArrayList<String>	fieldNames = featureLayer.getFieldNames();
					
					// The first pass fills gaps: a field this feature lacks is inserted with an
					// empty value just before the first later field it does have, or appended if
					// there is none; with fields [a,b,c] and names [a,c], b lands at index 1,
					// giving values [va,"",vc].
					int j = 0;
					while (j < fieldNames.size())
					{
						if (elementNames.indexOf(fieldNames.get(j)) < 0)
						{
							int index = -1;
							for (int k=j + 1; k<fieldNames.size(); ++k)
							{
								index = elementNames.indexOf(fieldNames.get(k));
								if (index >= 0)
								{
									break;
								}
							}
							if (index < 0)
							{
								elementNames.add(fieldNames.get(j));
								elementValues.add("");
							}
							else
							{
								elementNames.add(index, fieldNames.get(j));
								elementValues.add(index, "");
							}
						}
						j++;
					}
					// The second pass adds names the type does not know yet: each goes in at the
					// field index of the next known name after it, or at index -1 when none
					// follows; with fields [a,b] and names [a,x,b], x is added at index 1.
					if (fieldNames.size() != elementNames.size())
					{
						for (j=0; j<elementNames.size(); ++j)
						{
							if (fieldNames.indexOf(elementNames.get(j)) < 0)
							{
								int index = -1;
								for (int k=j + 1; k<elementNames.size(); ++k)
								{
									index = fieldNames.indexOf(elementNames.get(k));
									if (index >= 0)
									{
										break;
									}
								}
								featureLayer.addField(index, elementNames.get(j));
							}
						}
					}
				}
				else
				{
					// The first matching feature of a type without fields sets that type's field
					// list, in its own element order.
					featureLayer.setFieldNames(elementNames);
				}
				
				if (mapEntity != null)
				{
					// The id is the fid text left after the cut at the first dot above.
					mapEntity.setEntityId(NumberParser.parseLong(strItemFid));
					
					if (mapEntity instanceof WfsPointItem)
					{
						((WfsPointItem)mapEntity).setValues(elementValues);
					}
					else if (mapEntity instanceof WfsPolylineItem)
					{
						((WfsPolylineItem)mapEntity).setValues(elementValues);
					}
					else if (mapEntity instanceof WfsPolygonItem)
					{
						((WfsPolygonItem)mapEntity).setValues(elementValues);
					}
					
					// Only features that produced an item are added to the type.
					featureLayer.addFeature(mapEntity);
				}
			}
		}
		
		return true;
    }
    
    
    /**
     * Reports the inherited fill color as the type code.
     */
    @Override
    public int getTypeCode()
    {
        return fillColor;
    }
    
	@Override
	public String getTypeName()
	{
		return displayName;
	}	
    
    @Override
	public LayerDataType getLayer()
	{
		return LayerDataType.DATA_TYPE_FILE_WFS;
	}

	/**
	 * Always reports visible; drawing and hit tests check the visible field instead.
	 */
	@Override
	public boolean isVisible()
	{
		return true;
	}

	@Override
	public void drawSymbol(Canvas canvas, MapTransform mapTransform, float density, double[] point3)
	{
		if (!visible)
		{
			return;
		}

		// Types draw in list order, so later types paint over earlier ones on the canvas.
		for (int i=0; i<features.size(); i++)
		{
			features.get(i).drawSymbol(canvas, mapTransform, density, point3);
		}
	}

	@Override
	public DrawableElement makeBounds(double left, double right, double bottom, double top)
	{
		if (visible && selected)
		{
			// Searches from the last type back, the reverse of draw order, so the type painted on
			// top wins; this runs only when the layer is both visible and selected.
			for (int i=features.size() - 1; i>=0; --i)
			{
				DrawableElement element = features.get(i).makeBounds(left, right, bottom, top);
				if (null != element)
				{
					return element;
				}
			}
		}
		
		return null;
	}

	@Override
	public Point3D findNearestPoint(double left, double right, double bottom, double top)
	{
		if (visible && selected)
		{
			// Uses the same back-to-front search as makeBounds and returns the first point any
			// type finds.
			for (int i=features.size() - 1; i>=0; --i)
			{
				Point3D element = features.get(i).findNearestPoint(left, right, bottom, top);
				if (null != element)
				{
					return element;
				}
			}
		}
		
		return null;
	}

	@Override
	public String getConfig()
	{
		String layerConfig = "";
		for (int i=0; i<features.size(); i++)
		{
			WfsLayer featureLayer = features.get(i);
			
			if (!layerConfig.isEmpty())
			{
				layerConfig += ";";
			}
			// Each type writes name, display name, visible and selectable as 1 or 0, border color,
			// fill color, transparency, label field index and label color; types are joined by
			// ';', and setConfig reads the same order.
			layerConfig += TextUtil.format2("%s,%s,%d,%d,%d,%d,%d,%d,%d", featureLayer.getName(), featureLayer.getDisplayName(), (featureLayer.isVisible() ? 1 : 0), 
					(featureLayer.isSelectable() ? 1 : 0), featureLayer.borderColor, featureLayer.fillColor, featureLayer.transparency,
					featureLayer.labelFieldIndex, featureLayer.labelColor);
		}
		
		return layerConfig;
	}

	@Override
	public boolean intersectsBox(double[] leftBottom3, double[] rightTop3, double[] leftBottom, double[] rightTop,
			boolean wholeEntity)
	{
		// The boxes are not tested; the answer is the wholeEntity flag as given.
		return wholeEntity;
	}

	@Override
	public boolean load()
	{
		// Once loaded, the types and their items are kept, so loading again needs loaded cleared
		// first.
		if (loaded)
		{
			return true;
		}
		
		wfsClient.parseUrl(sourcePath);
		
		// The list is rebuilt from the URL, so any items held by the old types go with them.
		features.clear();
		String typeName = wfsClient.getParam("TYPENAME");
		StringSplitter stringSplitter = new StringSplitter();
		stringSplitter.split(typeName, ",");
		
		for (int i=0; i<stringSplitter.getCount(); ++i)
		{
			WfsLayer featureLayer = new WfsLayer(stringSplitter.getString(i));
			features.add(featureLayer);
		}
		
		// A URL without type names leaves loaded false, and loadFromFile then returns at once.
		loaded = features.size() > 0;
		
		final String cachePath =	ProjectManager.getInstance().getCachePath();
		final String cacheName = TextUtil.md5Digest(sourcePath);
		
		String cacheFileName = TextUtil.format2("%s/%s.wfs", cachePath, cacheName);
		loadFromFile(cacheFileName);
		
		// Applies the stored config to the new types; load's result reports whether types exist,
		// not whether the cache parsed.
		setConfig(filterText);
		
		return loaded;
	}

	@Override
	public void setConfig(String configText)
	{
		// An empty string leaves both the stored config and the types unchanged.
		if (configText.isEmpty())
		{
			return;
		}
		
		filterText = configText;
		if (!filterText.isEmpty() && features.size() > 0)
		{
			StringSplitter stringSplitter = new StringSplitter();
			stringSplitter.split(filterText, ";");
			
			StringSplitter stringSplitter2 = new StringSplitter();
			// Entries are matched to types by name, not by position, but no more entries are read
			// than there are types; an entry with only a name and a display name sets just the
			// display name.
			for (int i=0; i<stringSplitter.getCount() && i<features.size(); ++i)
			{
				stringSplitter2.split(stringSplitter.getString(i), ",");
				
				WfsLayer featureLayer = findFeature(stringSplitter2.getString(0));
				
				if (null != featureLayer)
				{
					featureLayer.setDisplayName(stringSplitter2.getString(1));
					
					if (stringSplitter2.getCount() > 2)
					{
						featureLayer.setVisible(stringSplitter2.getBoolean(2));
						featureLayer.setSelectable(stringSplitter2.getBoolean(3));
						featureLayer.borderColor = stringSplitter2.getInt(4);
						featureLayer.fillColor = stringSplitter2.getInt(5);
						featureLayer.transparency = stringSplitter2.getInt(6);
						featureLayer.labelFieldIndex = stringSplitter2.getInt(7);
						featureLayer.labelColor = stringSplitter2.getInt(8);
					}
				}
			}
		}
	}
	
	/**
	 * Builds the same cache name as load and downloadFeatures and removes that file; the types
	 * stay in the list, with clear called on each.
	 */
	public void deleteCache()
	{
		final String cachePath =	ProjectManager.getInstance().getCachePath();
		final String md5 =	TextUtil.md5Digest(sourcePath);
		
		String cacheFileName = TextUtil.format2("%s/%s.wfs", cachePath, md5);
		
		File file = new File(cacheFileName);
		if (file.exists())
		{
			file.delete();
		}
		
		for (int i=0; i<features.size(); ++i)
		{
			features.get(i).clear();
		}
	}
	
	public int getTotalCount()
	{
		int count = 0;
		
		for (int i=0; i<features.size(); ++i)
		{
			count += features.get(i).getEntityCount();
		}
		
		return count;
	}
	
	/**
	 * layerIndex must lie between 0 and getFeatureCount() - 1, or ArrayList throws
	 * IndexOutOfBoundsException.
	 */
	public WfsLayer getFeature(int layerIndex)
	{
		return features.get(layerIndex);
	}

	/**
	 * Returns three lines separated by CRLF: display name, service base URL and the TYPENAME list.
	 */
	public String getDescription()
	{
		return TextUtil.format2("%s\r\n%s\r\n%s", displayName, wfsClient.getBaseUrl(), wfsClient.getParam("TYPENAME"));
	}

	/**
	 * Each argument is a one-element out array, filled with the second, fourth, first and third
	 * boundedBy numbers as left, right, bottom and top; the box "10,20 30,40" gives left 20, right
	 * 40, bottom 10 and top 30. Returns false only when there are no types.
	 */
	public boolean getBounds(double[] left, double[] right, double[] bottom, double[] top)
	{
		if (features.size() <= 0)
		{
			return false;
		}

    	left[0] = extentMaxX;
    	right[0] = extentMinY;
    	bottom[0] = extentMinX;
    	top[0] = extentMaxY;
    	
		return true;
	}
	
	/**
	 * Requests only types that have no fields yet, with one GET each and 8-second timeouts;
	 * parseDocument sets their fields and also adds any returned features as items. A failure is
	 * printed and the next type is tried.
	 */
	public void fetchCapabilities()
	{
		if (fetching)
		{
			return;
		}
		
		fetching = true;
		
		for (int i=0; i<features.size(); i++)
		{
			WfsLayer featureLayer = features.get(i);
			if (featureLayer.getFieldCount() > 0)
			{
				continue;
			}
			
			String		request = wfsClient.getFeatureUrl(featureLayer.getName(), 2);
	        
            HttpURLConnection httpConn = null;
            try
            {
                URL httpUrl = new URL(request);
                httpConn = (HttpURLConnection) httpUrl.openConnection();
                
                httpConn.setRequestMethod("GET");
                httpConn.setConnectTimeout(8000);
                httpConn.setReadTimeout(8000);
                
                InputStream inputStream = httpConn.getInputStream();
               
            	DocumentBuilderFactory dbFactory = newDocumentBuilderFactory();
            	
            	Document		   doc;
            	// A parse failure moves on to the next type; that continue still passes through
            	// the finally below, which disconnects.
            	try
            	{
            		DocumentBuilder	   dBuilder = dbFactory.newDocumentBuilder();
            		doc = dBuilder.parse(inputStream);
            	}
            	catch (Exception e)
            	{
            		// an unreadable response is skipped silently
            		continue;
            	}
        		
                parseDocument(doc);
                
            } 
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                if (null != httpConn)
                {
                    httpConn.disconnect();
                }
            }
		}
		
		// Each exception inside the loop is caught, so the flag is always cleared here after every
		// type has been tried.
		fetching = false;
	}
	
	public int getFeatureCount()
	{
		return features.size();
	}
	
	/**
	 * Replaces the cached GML and the loaded items with the service's features inside a box; the
	 * cache and items are cleared first, so after a failed download the types stay empty.
	 */
	public void downloadFeatures(double left, double right, double bottom, double top)
	{
		if (!visible)
		{
			return;
		}
	
		deleteCache();
		
		// The source URL already holds the query that load read TYPENAME from, so the box is
		// appended with '&', listing right, left, top and bottom with 12 decimals each.
		String strGmlUrl = sourcePath + TextUtil.format2("&BBOX=%.12f,%.12f,%.12f,%.12f", right, left, top, bottom);

		final String cachePath =	ProjectManager.getInstance().getCachePath();
		// The cache name comes from the source path without the box, so each layer keeps one cache
		// file, whatever box was fetched last.
		final String md5 =	TextUtil.md5Digest(sourcePath);
		
		String cacheFileName = TextUtil.format2("%s/%s.wfs", cachePath, md5);
		
		File file = new File(cacheFileName);

		if (file.exists())
		{
			file.delete();
		};
		
        HttpURLConnection httpConn = null;
        try
        {
            URL httpUrl = new URL(strGmlUrl);
            httpConn = (HttpURLConnection) httpUrl.openConnection();
            
            httpConn.setRequestMethod("GET");
            httpConn.setConnectTimeout(8000);
            httpConn.setReadTimeout(8000);
            
            InputStream inputStream = httpConn.getInputStream();
            
            // create a cache file
            File tmpFile = new File(cacheFileName + ".temp");
            // The body goes to a ".temp" file first and is renamed only after a full read, so a
            // broken download leaves no partial file under the cache name.
            if (tmpFile.exists())
        		tmpFile.delete();

        	tmpFile.createNewFile();    

            FileOutputStream cacheStream = new FileOutputStream(tmpFile);
            
            byte[] buffer = new byte[2048];
            int bufferLenght;
            try
            {
                // read returns -1 at the end of the stream, which ends the loop.
                while ((bufferLenght = inputStream.read(buffer)) > 0)
                {
                	cacheStream.write(buffer, 0, bufferLenght);
                }
            }
            catch (IOException e)
            {
                // On a read error the output stream is closed before the error reaches the outer
                // catch, which returns without parsing.
                cacheStream.close();
                throw e;
            }
            
            try
            {
            	cacheStream.flush();
            	cacheStream.close();
            	
            	inputStream.close();
            }
            catch (Exception e) 
            {
			}
            
            try
            {
            	tmpFile.renameTo(file);
            }
            catch (Exception e) 
            {
            	e.printStackTrace();
            	return;
			}
            
        } 
        catch (Exception e)
        {
            e.printStackTrace();
            return;
        }
        finally
        {
            if (null != httpConn)
            {
                httpConn.disconnect();
            }
        }
		
    	// Reached only when the download, close and rename steps threw nothing.
    	loadFromFile(cacheFileName);
	}
}
