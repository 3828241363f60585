/*
 * Holds one triangulated surface: either triangles loaded from a LandXML, DXF/DWG, stake (.sjw) or
 * own binary file, or a plane described only by a datum point and slopes. loadFile and loadBinary
 * pick a reader. Each reader fills the shared triangles list, and the LandXML and binary readers
 * also fill points and auxPoints. Every reader then calls calculateStatistics to refresh the
 * elevation range and areas. sourceType selects the kind of model: only type 0 is backed by a
 * file, and saveBinary, saveLandXml and reloadFromFile return false for the others. toString and
 * parseString turn the model's summary into a comma-separated line and back, and getFileHash
 * caches an MD5 of either the file or that line until resetFileHash clears it.
 */
package com.melvilor.survey.triangle;

import com.melvilor.base.AngleFormat;
import com.melvilor.base.AppHelper;
import com.melvilor.base.ByteQueue;
import com.melvilor.base.ByteUtils;
import com.melvilor.base.NumberParser;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextFileAccess;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.project.format.FileType;
import com.melvilor.project.format.TriangleFileFormat;
import com.melvilor.project.ProjectManager;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.trianglelib.CDxfTriangleRead;
import com.melvilor.trianglelib.CStakeTriangleManage;
import com.melvilor.trianglelib.CTriangleNetCalculate;
import com.melvilor.trianglelib.tagDatumPalne;
import com.melvilor.trianglelib.tagTriangleItem;

import app.cad.entity.Point3D;
import app.cad.entity.PointEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class TriangleNetModel {
	public int				formatType = -1;
	
	/**
	 * 0 means the model lives in a file reached through filePath; 1, 2 and 3 are plane models
	 * whose fields parseString and toString lay out in different ways.
	 */
	public int          	sourceType = 0;
	public String       	surfaceName = "";
	
	public String 			filePath = "";
	public int				triangleCount = 0;
	public double        	minElevation = 0.0;			//最小高程
	public double        	maxElevation = 0.0;			//最大高程
    public double			area2D = 0.0;				//二至面积
    public double			area3D = 0.0;				//三维面积
	
	public tagDatumPalne	datum = new tagDatumPalne();
	public tagNEhCoord		firstPoint = new tagNEhCoord();
	public tagNEhCoord		secondPoint = new tagNEhCoord();

	//人工插入点
	public ArrayList<PointEntity>  	points = new ArrayList<>();

	//辅助点
	public ArrayList<PointEntity>  	auxPoints = new ArrayList<>();

    /**
     * Kept private so that setTriangles and the loaders can keep triangleCount and the statistics
     * in step with it; getTriangles still hands out the live list.
     */
    private ArrayList<tagTriangleItem> triangles = new ArrayList<>();
    
    /**
     * Cache for getFileHash; an empty string means no hash has been computed yet.
     */
    private String 			fileHash = "";
    
	/**
	 * Recomputes minElevation, maxElevation, area2D and area3D from the triangles list in three
	 * passes, using every vertex and Heron's formula for the areas.
	 */
	private void calculateStatistics()
	{
		// The extremes start at plus and minus ten billion so that any real height replaces them;
		// with no triangles the fields keep these start values.
		minElevation = 10000000000.0;
		maxElevation = -10000000000.0;
		for(int i = 0; i < triangles.size(); ++i)
		{
			tagTriangleItem item = triangles.get(i);
			minElevation = Math.min(minElevation, item.getZ1());
			maxElevation = Math.max(maxElevation, item.getZ1());
			
			minElevation = Math.min(minElevation, item.getZ2());
			maxElevation = Math.max(maxElevation, item.getZ2());
			
			minElevation = Math.min(minElevation, item.getZ3());
			maxElevation = Math.max(maxElevation, item.getZ3());
		}

		//calcuate two-dimension area
		area2D = 0.0;
		// The plan area sums each triangle's area with Z ignored, so a tilted face counts only by
		// its horizontal footprint.
		for(int i = 0; i < triangles.size(); ++i)
		{
			tagTriangleItem item = triangles.get(i);
			
			// Edge lengths use X and Y only, for example vertices (0,0), (3,0) and (0,4) give
			// edges 3, 4 and 5 and a plan area of 6.
			double dA = Math.sqrt((item.getX1() - item.getX2()) * (item.getX1() - item.getX2()) + (item.getY1() - item.getY2()) * (item.getY1() - item.getY2()));
			double dB = Math.sqrt((item.getX1() - item.getX3()) * (item.getX1() - item.getX3()) + (item.getY1() - item.getY3()) * (item.getY1() - item.getY3()));
			double dC = Math.sqrt((item.getX2() - item.getX3()) * (item.getX2() - item.getX3()) + (item.getY2() - item.getY3()) * (item.getY2() - item.getY3()));

			area2D += heronArea(dA, dB, dC);
		}	
		
		//calcuate three-dimension area
		area3D = 0.0;
		// The surface area uses full 3D edge lengths, so it is at least the plan area for the same
		// triangle and grows with steepness.
		for(int i = 0; i < triangles.size(); ++i)
		{
			tagTriangleItem item = triangles.get(i);
			
			double dA = Math.sqrt((item.getX1() - item.getX2()) * (item.getX1() - item.getX2()) + (item.getY1() - item.getY2()) * (item.getY1() - item.getY2()) + (item.getZ1() - item.getZ2()) * (item.getZ1() - item.getZ2()));
			double dB = Math.sqrt((item.getX1() - item.getX3()) * (item.getX1() - item.getX3()) + (item.getY1() - item.getY3()) * (item.getY1() - item.getY3()) + (item.getZ1() - item.getZ3()) * (item.getZ1() - item.getZ3()));
			double dC = Math.sqrt((item.getX2() - item.getX3()) * (item.getX2() - item.getX3()) + (item.getY2() - item.getY3()) * (item.getY2() - item.getY3()) + (item.getZ2() - item.getZ3()) * (item.getZ2() - item.getZ3()));

			area3D += heronArea(dA, dB, dC);
		}			
	}

	/**
	 * Heron's formula with semi-perimeter p. Example: edges 3, 4, 5 give p=6 and sqrt(6·3·2·1)=6.
	 * Collinear vertices give an area near zero; a NaN result counts as zero.
	 */
	private static double heronArea(double dA, double dB, double dC)
	{
		double p = (dA + dB + dC) / 2.0;

		double dS = Math.sqrt((p - dA) * p * (p - dB) * (p - dC));

		return Double.isNaN(dS) ? 0.0 : dS;
	}

	/**
	 * Returns the index of the first manual point whose x and y lie within a Manhattan distance
	 * below 0.001 of the given pair, or -1 when none does. For example, a point at (10.0, 20.0)
	 * matches a query of (10.0004, 20.0005), because 0.0004 + 0.0005 = 0.0009.
	 */
	private int findPointIndex(double dE, double dN)
	{
		for (int i = 0; i < points.size(); ++i)
		{
			PointEntity point = points.get(i);
			if (Math.abs(dE - point.x) + Math.abs(dN - point.y) < 1.0e-3)
			{
				return i;
			}
		}

		return -1;
	}

	//加载dxf和dwg格式文件
	private boolean loadDxf(String strFilePath)
	{
		// Replaces only the triangles. The points and auxPoints lists keep whatever an earlier
		// load or parse left in them.
		triangles.clear();

		// The reader opens and parses the file itself, and getCount returns zero when nothing was
		// read, so the method then returns false.
		CDxfTriangleRead dxfRead = new CDxfTriangleRead();
		dxfRead.readFile(strFilePath);
		for (int j = 0; j < dxfRead.getCount(); ++j)
		{
			triangles.add(dxfRead.getItem(j));
		}
		
		triangleCount = triangles.size();
		calculateStatistics();
		
		return  triangles.size() > 0;
	}

	//加载尖点.sjw格式文件
	private boolean loadStakeFile(String strFilePath)
	{
		// As with DXF, only triangles are reset, and an empty or unreadable stake file ends with a
		// false return.
		triangles.clear();

		//读取已经存在的尖点文件
		CStakeTriangleManage manage = new CStakeTriangleManage();
		manage.loadFile(strFilePath);
		
		for (int j = 0; j < manage.getTriangleNumber() ; ++j)
		{
			tagTriangleItem item = new tagTriangleItem();
			manage.getTriangleItem(j, item);
			// Inserting at index j acts as an append here, because the list was cleared above and
			// j counts up from zero.
			triangles.add(j, item);
		}
		triangleCount = triangles.size();
		
		calculateStatistics();
		return triangles.size() > 0;
	}

	//加载LandXml文件
	private boolean loadLandXml(String strFilePath) 
	{
		// Starts by clearing all three lists. The first Surface that has one Definition with one
		// Pnts gives the vertices, and its Faces give the triangles. Contour-only surfaces give
		// loose points, which are then triangulated. If there are still no triangles, three-line
		// Alignments are read as triangles. Heights and coordinates are converted to meters
		// according to the Units element.
		points.clear();
		auxPoints.clear();
		triangles.clear();
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Entity-reference expansion and external entities are turned off before parsing; a parser
		// that rejects the feature names raises ParserConfigurationException, which is ignored so
		// parsing can still go ahead.
		factory.setExpandEntityReferences(false);
		try
		{
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch(ParserConfigurationException e1)
		{
			//not supported by every parser
		}
		DocumentBuilder		   builder = null;
		try
		{
			builder = factory.newDocumentBuilder();
		}
		catch(Exception e1)
		{
			return false;
		}
		
		File f = new File(strFilePath);
		Document doc = null;

		try 
		{
			// A missing path or a directory returns false before parsing is tried.
			if (!f.isFile())
			{
				return false;
			}
			doc = builder.parse(f);
		}
		catch (SAXException e) 
		{
			e.printStackTrace();
			return false;
		}
		catch (IOException e) 
		{
			e.printStackTrace();
			return false;
		}
		
		Element rootElement = doc.getDocumentElement();
		UnitType unitType = UnitType.UNIT_TYPE_METER;
		AngleFormat angleFormat = AngleFormat.FORMAT_ANGLE_DECIMAL_DU;
		
		//unit
		NodeList unitItemList = rootElement.getElementsByTagName("Units");		
		// Only the first Units element counts. An Imperial child switches every conversion below
		// to feet, and anything else keeps meters.
		if (unitItemList.getLength() > 0)
		{
			Node nodeUnit = null;			
			Element unitElement = (Element) unitItemList.item(0);
			NodeList imperialList = unitElement.getElementsByTagName("Imperial");
			if (imperialList.getLength() > 0)
			{
				unitType = UnitType.UNIT_TYPE_FEET_IOS;
				nodeUnit = imperialList.item(0);
			}
			else
			{
				NodeList metricList = unitElement.getElementsByTagName("Metric");
				if (metricList.getLength() > 0)
				{
					nodeUnit = metricList.item(0);
				}
			}
			
			if (nodeUnit != null)
			{
				Node nodeAngularUnit = nodeUnit.getAttributes().getNamedItem("angularUnit");
				if (nodeAngularUnit != null && nodeAngularUnit.getNodeValue() != null)
				{
					nodeAngularUnit.getNodeValue().equals("decimal degrees");
				}
			}
		}
		
		NodeList nodeItems;
		
		nodeItems = rootElement.getElementsByTagName("Surface");
		
		// Maps each P element's id attribute to its position in vertices, so that F elements,
		// which refer to vertices by id, can find their coordinates.
		HashMap<Integer, Integer> verticesMap = new HashMap<Integer, Integer>();
		ArrayList<Point3D> vertices = new ArrayList<Point3D>();
		
		StringSplitter sp = new StringSplitter();
		for (int i = 0; i < nodeItems.getLength(); i++) 
		{
			Element itemElement = (Element) nodeItems.item(i);
			
			NodeList pointsInfoNode = itemElement.getElementsByTagName("Definition");
			
			// A Surface without exactly one Definition is read only for its Contour elements. Each
			// contour gives points at its elev height, and the loop then moves on to the next
			// Surface.
			if (pointsInfoNode.getLength() != 1)
			{
				NodeList contoursNode = itemElement.getElementsByTagName("Contour");
				for (int j = 0; j < contoursNode.getLength(); ++j)
				{
					Node contour = contoursNode.item(j);
					NamedNodeMap attributes = contour.getAttributes();
					
					Node node_elev = attributes.getNamedItem("elev");
					
					if (node_elev == null)
					{
						continue;
					}
					
					// A contour without an elev attribute was skipped above, because its points
					// would have no height.
					double dElev = unitType.toMeters(NumberParser.parseDouble(node_elev.getNodeValue()));
					
					NodeList pntList2dNode = ((Element) contour).getElementsByTagName("PntList2D");
					if (pntList2dNode.getLength() == 1)
					{
						Node pList = pntList2dNode.item(0);
						String sPList = pList.getTextContent().trim();
						
						if (sp.split(sPList, " ") >= 2)
						{
							sp.removeEmpty();
							// Values are taken in pairs, so an odd trailing value is ignored; for
							// example, five numbers give two points.
							for (int k = 0; k < sp.getCount() - 1; k += 2)
							{
								// Each pair is parsed as two angles in decimal degrees and
								// projected with the contour height through the shared coordinate
								// system into north, east and height.
								tagNEhCoord coord = CoordSystemManager2.getInstance().blhToNeh(angleFormat.parseAngle(sp.getString(k)), angleFormat.parseAngle(sp.getString(k + 1)), dElev);	

								PointEntity point = new PointEntity();
								// Contour points are named by their running position across all
								// contours, starting at "1".
								point.name = String.valueOf(points.size() + 1);
								point.x = coord.getNorth();
								point.y = coord.getEast();
								point.z = coord.getHeight();
								
								points.add(point);
							}
						}
					}
				}
				
				continue;
			}

			// A Definition without exactly one Pnts is passed over, and the next Surface is tried.
			NodeList itemPointsNode = ((Element) pointsInfoNode.item(0)).getElementsByTagName("Pnts");
			if (itemPointsNode.getLength() != 1)
			{
				continue;
			}

			// 点列表
			NodeList pointItemList = ((Element) itemPointsNode.item(0)).getElementsByTagName("P");
			for (int j = 0; j < pointItemList.getLength(); ++j)
			{
				Node p = pointItemList.item(j);
				NamedNodeMap attributes = p.getAttributes();
				
				Node node_id = attributes.getNamedItem("id");
				if (node_id == null)
				{
					continue;
				}

				int nID = NumberParser.parseInt(node_id.getNodeValue());

                String sP = p.getTextContent().trim();
                // A P element with fewer than three numbers is skipped and left out of
                // verticesMap, so faces that refer to its id are dropped later.
                if (sp.split(sP, " ") < 3)
                {
                    continue;
                }

				// A repeated id points to the latest vertex with that id, because put overwrites
				// the earlier entry.
				verticesMap.put(nID, vertices.size());
				
				Point3D point = new Point3D();
				// P text is read as northing, easting, elevation, in that order, and each value is
				// converted to meters.
				point.northing = unitType.toMeters(sp.getDouble(0));
				point.easting = unitType.toMeters(sp.getDouble(1));
				point.elevation = unitType.toMeters(sp.getDouble(2));
				vertices.add(point);
			}
			
			//Triangles
			NodeList trianglesNode = ((Element) pointsInfoNode.item(0)).getElementsByTagName("Faces");
			// Without exactly one Faces element, the vertices of this Surface are kept but give no
			// triangles, and the search goes on to the next Surface.
			if (trianglesNode.getLength() != 1)
			{
				continue;
			}

			NodeList triangleList = ((Element) trianglesNode.item(0)).getElementsByTagName("F");
			for (int j = 0; j < triangleList.getLength(); ++j)
			{
				Node p = triangleList.item(j);
				NamedNodeMap attributes = p.getAttributes();
				
				Node node_i = attributes.getNamedItem("i");
				if (node_i != null && NumberParser.parseInt(node_i.getNodeValue()) == 1)
				{
					//faces marked i="1" are skipped
					continue;
				}

				String sP = p.getTextContent().trim();
                if (sp.split(sP, " ") < 3)
                {
                    continue;
                }
				
				Point3D p1 = null;
				Point3D p2 = null;
				Point3D p3 = null;
				try
				{
					// An id that is not in verticesMap makes get return null, which fails when
					// unboxed to an int index; the catch turns that into skipping the face.
					p1 = vertices.get(verticesMap.get(sp.getInt(0)));
					p2 = vertices.get(verticesMap.get(sp.getInt(1)));
					p3 = vertices.get(verticesMap.get(sp.getInt(2)));
				}
				catch (Exception e)
				{
					continue;
				}
				if (p1 == null || p2 == null || p3 == null)
				{
					continue;
				}
				
				tagTriangleItem item = new tagTriangleItem();

				item.setX1(p1.northing);
				item.setY1(p1.easting);
				item.setZ1(p1.elevation);

				item.setX2(p2.northing);
				item.setY2(p2.easting);
				item.setZ2(p2.elevation);

				item.setX3(p3.northing);
				item.setY3(p3.easting);
				item.setZ3(p3.elevation);

				triangles.add(item);
			}
			
			// The loop stops after the first Surface that got as far as its Faces, so later
			// surfaces are never read even if this one gave no triangles.
			break;
		}

		// Contour points are only turned into a TIN when no Definition surface gave triangles.
		if (points.size() > 0 && triangles.size() <= 0)
		{
			//创建三角网
			CTriangleNetCalculate trianleNetCalculate = new CTriangleNetCalculate();
			for(PointEntity point : points)
			{
				trianleNetCalculate.addPoint(point.x, point.y, point.z);
			}
			
			trianleNetCalculate.calculate();
			
			for(int i = 0; i < trianleNetCalculate.getTriangleCount(); ++i)
			{
				triangles.add(trianleNetCalculate.getTriangle(i));
			}
			
			// The contour points are dropped once they have been triangulated, so they are not
			// saved later as manual points.
			points.clear();
		}
		
		// As a last fallback, each Alignment whose single CoordGeom has exactly three Line
		// elements becomes one triangle. The Start point of each line gives one vertex.
		if (triangles.size() <= 0)
		{
			//for land xml alignment.			
			NodeList alignmentNode = rootElement.getElementsByTagName("Alignment");
			for (int i = 0; i < alignmentNode.getLength(); i++) 
			{
				Element itemElement = (Element) alignmentNode.item(i);
	
				NodeList coordinateNode = itemElement.getElementsByTagName("CoordGeom");
				if (coordinateNode.getLength() != 1)
				{
					continue;
				}
				
				NodeList lineNodeList = ((Element) coordinateNode.item(0)).getElementsByTagName("Line");
				// Any count of Line elements other than three skips the whole alignment.
				if (lineNodeList.getLength() != 3)
				{
					continue;
				}
				
				tagTriangleItem item = new tagTriangleItem();
				for (int j = 0; j < lineNodeList.getLength(); ++j)
				{
					NodeList startNode = ((Element) lineNodeList.item(j)).getElementsByTagName("Start");
					// A line without exactly one Start leaves that vertex at its default
					// coordinates.
					if (startNode.getLength() != 1)
					{
						continue;
					}
					
					Node pList = startNode.item(0);
					String sPList = pList.getTextContent().trim();
					sp.split(sPList, " ");
					
					if (j == 0)
					{
						item.setX1(unitType.toMeters(sp.getDouble(0)));
						item.setY1(unitType.toMeters(sp.getDouble(1)));
						item.setZ1(unitType.toMeters(sp.getDouble(2)));
					}
					else if (j == 1)
					{
						item.setX2(unitType.toMeters(sp.getDouble(0)));
						item.setY2(unitType.toMeters(sp.getDouble(1)));
						item.setZ2(unitType.toMeters(sp.getDouble(2)));
					}
					else if (j == 2)
					{
						item.setX3(unitType.toMeters(sp.getDouble(0)));
						item.setY3(unitType.toMeters(sp.getDouble(1)));
						item.setZ3(unitType.toMeters(sp.getDouble(2)));
					}					
				}
				
				// Without exactly one ProfAlign, the triangle built from the lines is thrown away
				// and not added.
				NodeList profAlignNode = itemElement.getElementsByTagName("ProfAlign");
				if (profAlignNode.getLength() != 1)
				{
					continue;
				}
				
				// The second value of the first three PVI elements replaces the heights of
				// vertices 1 to 3 in turn. Further PVI elements are ignored.
				NodeList pviNodeList = ((Element) profAlignNode.item(0)).getElementsByTagName("PVI");
				for (int j = 0; j < pviNodeList.getLength(); ++j)
				{
					String sPList = pviNodeList.item(j).getTextContent().trim();
					sp.split(sPList, " ");
					
					if (j == 0)
					{
						item.setZ1(unitType.toMeters(sp.getDouble(1)));
					}
					else if (j == 1)
					{
						item.setZ2(unitType.toMeters(sp.getDouble(1)));
					}
					else if (j == 2)
					{
						item.setZ3(unitType.toMeters(sp.getDouble(1)));
					}					
				}
				
				triangles.add(item);
			}	 		
		}
		
		// triangleCount is refreshed here; the caller sees false when no triangles came out of any
		// of the paths above.
		triangleCount = triangles.size();
		calculateStatistics();
		
		return triangles.size() > 0;
	}
	
	/**
	 * Empties the three lists but leaves triangleCount, the statistics, filePath and the cached
	 * hash unchanged.
	 */
	public void clear()
	{
		points.clear();
		auxPoints.clear();
		triangles.clear();
	}
	
	/**
	 * Writes a LandXML 1.2 file with one TIN surface. The Pnts come from the manual points list,
	 * and each triangle is written as a face whose three vertex ids are looked up in that list by
	 * position. Only file-backed models (sourceType 0) are written. Any parser or transformer
	 * error is printed and gives false.
	 */
	public boolean saveLandXml(String strPath)
	{
		if (sourceType != 0)
		{
			return false;
		}

        try
        {
            Element element;
            Element rootElement;

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.newDocument();

            document.setXmlStandalone(true);// 不独立保存，如果直接写出数据，则数据中不出现standalone=no的属性

            Element rootNode = rootElement = document.createElement("LandXML");
            rootNode.setAttribute("xmlns", "http://www.landxml.org/schema/LandXML-1.2");
            rootNode.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
            rootNode.setAttribute("xsi:schemaLocation", "http://www.landxml.org/schema/LandXML-1.2 http://www.landxml.org/schema/LandXML-1.2/LandXML-1.2.xsd");
            rootNode.setAttribute("version", "1.2");

            java.util.Date nowDate = new java.util.Date(System.currentTimeMillis());
            rootNode.setAttribute("date", TextUtil.formatDate("yyyy-MM-dd", nowDate));
            rootNode.setAttribute("time", TextUtil.formatDate("HH:mm:ss", nowDate));

            rootNode.setAttribute("readOnly", "false");
            rootNode.setAttribute("language", "English");


			// 项目信息
            Element projectElement = document.createElement("Project");
            // The project name, remark and operator all come from the currently open project.
            projectElement.setAttribute("name", ProjectManager.getInstance().getOpenProjectName());
            projectElement.setAttribute("desc", ProjectManager.getInstance().getRemark());
            {
                Element featurElement = document.createElement("Feature");
                featurElement.setAttribute("name", "projectExt");
                projectElement.appendChild(featurElement);
            }
            rootElement.appendChild(projectElement);


			//metric
            Element unitElement = document.createElement("Units");
            // Units are always declared metric, because the coordinates below are written exactly
            // as held, without conversion.
            element = document.createElement("Metric");
            element.setAttribute("linearUnit", "meter");
            element.setAttribute("widthUnit", "meter");
            element.setAttribute("heightUnit", "meter");
            element.setAttribute("diameterUnit", "meter");
            element.setAttribute("areaUnit", "squareMeter");
            element.setAttribute("volumeUnit", "cubicMeter");
            element.setAttribute("temperatureUnit", "celsius");
            element.setAttribute("pressureUnit", "HPA");
            element.setAttribute("angularUnit", "decimal degrees");
            element.setAttribute("directionUnit", "decimal degrees");
            unitElement.appendChild(element);
            rootElement.appendChild(unitElement);
			

            Element applicationElement = document.createElement("Application");
            applicationElement.setAttribute("name", AppHelper.getAppName());
            applicationElement.setAttribute("manufacturer", AppHelper.getAppName());
            applicationElement.setAttribute("version", AppHelper.getVersionName());
            applicationElement.setAttribute("timeStamp", TextUtil.formatDate("yyyy-MM-dd HH:mm:ss", nowDate).replace(' ', 'T'));
            {
                Element authorElement = document.createElement("Author");
                authorElement.setAttribute("createdBy", ProjectManager.getInstance().getOperator());
                authorElement.setAttribute("timeStamp", TextUtil.formatDate("yyyy-MM-dd HH:mm:ss", nowDate).replace(' ', 'T'));
                applicationElement.appendChild(authorElement);
            }
            rootElement.appendChild(applicationElement);

			
			
			//max & min z;
			double maxZ = -1000000000.0;
			// The elevation range comes from the manual points, not from the triangles. With no
			// points, the extremes stay at plus and minus one billion.
			double minZ = 1000000000.0;
			for (int i = 0; i < points.size(); ++i)
			{
				PointEntity point = points.get(i);			
				maxZ = Math.max(maxZ, point.z);
				minZ = Math.min(minZ, point.z);
			}
			
            Element surfacesElement = document.createElement("Surfaces");
            {
                Element surfaceElement = document.createElement("Surface");
                surfaceElement.setAttribute("name", surfaceName);
                
                Element definitionElement = document.createElement("Definition");
                definitionElement.setAttribute("surfType", "TIN");
                definitionElement.setAttribute("elevMax", TextUtil.format2("%.6f", maxZ));
                definitionElement.setAttribute("elevMin", TextUtil.format2("%.6f", minZ));
                
                Element pntsElement = document.createElement("Pnts");
                for (int i = 0; i < points.size(); ++i)
                {
                	PointEntity point = points.get(i);
                	
                	Element pElement = document.createElement("P");
                	// Point ids are 1-based positions in points, and the face lookup below adds
                	// one to findPointIndex to match them.
                	pElement.setAttribute("id", String.format("%d", i + 1));
                	pElement.setTextContent(TextUtil.format2("%.6f %.6f %.6f", point.x, point.y, point.z));
                	pntsElement.appendChild(pElement);
                }
                definitionElement.appendChild(pntsElement);

                Element facesElement = document.createElement("Faces");
                for (int i = 0; i < triangles.size(); ++i)
                {
                	tagTriangleItem item = triangles.get(i);
                	
                	Element fElement = document.createElement("F");
                	// Each vertex is matched against the points list with the 0.001 tolerance of
                	// findPointIndex, so the saved faces refer to vertices only through points
                	// that lie at those positions.
                	fElement.setTextContent(TextUtil.format2("%d %d %d", findPointIndex(item.getX1(), item.getY1()) + 1, findPointIndex(item.getX2(), item.getY2()) + 1, findPointIndex(item.getX3(), item.getY3()) + 1));
                	facesElement.appendChild(fElement);
                }
                definitionElement.appendChild(facesElement);
                
                surfaceElement.appendChild(definitionElement);
                surfacesElement.appendChild(surfaceElement);
            }
            rootElement.appendChild(surfacesElement);

			
            document.appendChild(rootNode);
			
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");

            // StreamResult with a String treats it as a system id; the indent-amount property is
            // understood by the transformer shipped with the JDK.
            transformer.transform(new DOMSource(document), new StreamResult(strPath));
        }
        catch (ParserConfigurationException e1)
        {
        	e1.printStackTrace();
			return false;
        }
        catch (TransformerConfigurationException e2)
        {
        	e2.printStackTrace();
			return false;
        }
        catch (TransformerException e3)
        {
        	e3.printStackTrace();
			return false;
        }
        
    	// Reached only when the transform finished without an exception.
    	AppHelper.logDebug(strPath);
		return  true;
	}
	
	
	/**
	 * Throws IndexOutOfBoundsException for an index outside 0 to getTriangleCount() - 1.
	 */
	public tagTriangleItem getTriangle(int nIndex)
	{
		return triangles.get(nIndex);
	}
	
	/**
	 * Returns the internal list itself; edits made through it do not update triangleCount or the
	 * statistics until setTriangles or a loader runs.
	 */
	public ArrayList<tagTriangleItem> getTriangles()
	{
		return triangles;
	}

	/**
	 * For plane models the "path" is the model's own comma-separated text, which getFileHash also
	 * relies on. For file models, a leading '@' marks a name relative to the triangle format's
	 * temp directory.
	 */
	public String getFilePath() 
	{
		if (sourceType != 0)
		{
			//no source model, the content is model
			return toString();
		}
		
		if (filePath.isEmpty())
		{
			return filePath;
		}
		
		// For example, "@net.tnb" (longer than four characters) becomes the temp directory
		// followed by "net.tnb". A lone '@' or a name of four characters or fewer is returned
		// unchanged.
		if (filePath.length() > 4 && filePath.charAt(0) == '@')
		{
			//保存在指定目录下的文件
			return  TriangleFileFormat.getInstance().getTempDir() + filePath.substring(1, filePath.length());
		}
		else
		{
			return filePath;
		}
	}
	
	public FileType getFileType()
	{
		return FileType.TYPE_TRIANGLE_TNB;
	}

	/**
	 * Computes the MD5 once and caches it as 32 lowercase hex digits. File models hash the file's
	 * bytes, and plane models hash the UTF-8 bytes of toString. Callers must call resetFileHash
	 * after a change, or the old value keeps being returned.
	 */
	public String getFileHash()
	{
		if (fileHash.length() > 0)
		{
			return fileHash;
		}
		
		try 
		{
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			if (sourceType == 0)
			{
				byte[] buffer = new byte[1024];
			
				/* calculate MD5 */			
				int numRead;
				// getFilePath resolves the '@' temp-directory form, so the hash covers the file
				// that saveBinary and loadBinary use.
				FileInputStream in = new FileInputStream(getFilePath());
			
				while ((numRead = in.read(buffer, 0, buffer.length)) != -1)
				{
					md5.update(buffer, 0, numRead);
				}	
				in.close();
			}
			else
			{
				md5.update(toString().getBytes("UTF-8"));
			}

			// The digest is written as 32 hex digits, keeping leading zeros. A failed read leaves
			// the hash empty.
			fileHash = String.format("%032x", new BigInteger(1, md5.digest()));
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}

		return fileHash;
	}

	/**
	 * Selects a reader by the case-insensitive extension. It sets sourceType to 0 first, so the
	 * model counts as file-backed even when loading fails. Other extensions return false without
	 * touching the lists.
	 */
	public boolean loadFile(String strFilePath)
	{
		sourceType = 0;
		
		if(strFilePath.toUpperCase().endsWith(".XML"))
		{
			return loadLandXml(strFilePath);
		}
		else if(strFilePath.toUpperCase().endsWith(".DXF") || strFilePath.toUpperCase().endsWith(".DWG"))
		{
			return loadDxf(strFilePath);
		}
		else if(strFilePath.toUpperCase().endsWith(".SJW"))
		{
			return loadStakeFile(strFilePath);
		}
		
		return false;
	}
	
	/**
	 * Plane models have no file to read, so they return false, and a file model is re-read in the
	 * binary format from its resolved path.
	 */
	public boolean reloadFromFile()
	{
		if(sourceType != 0)
		{
			return false;
		}
		
		return loadBinary(getFilePath());
	}
	
	/**
	 * Reads the binary layout written by saveBinary: a 128-byte header, the aux points then the
	 * manual points, and then 72-byte triangle records until fewer than 72 bytes remain. The file
	 * is streamed through a queue in chunks of up to 4096 bytes. A missing or unreadable file
	 * leaves all three lists empty and returns false.
	 */
	public boolean loadBinary(String strFilePath)
	{
		sourceType = 0;
		
		points.clear();
		auxPoints.clear();
		triangles.clear();
		
		TextFileAccess textFileAccess = new TextFileAccess(strFilePath);
		if (textFileAccess.fileExists())
		{
			if (textFileAccess.openForRead())
			{
				final int BYTE_BUFFER_SIZE = 4096;
				byte[] bufferByte = new byte[BYTE_BUFFER_SIZE];
				
				ByteQueue queue = new ByteQueue();
				
				// One chunk is queued before the header is read, so the first 128 bytes are taken
				// from it.
				int nDealLength = textFileAccess.readChunk(bufferByte);
				if (nDealLength > 0)
				{
					queue.append(bufferByte, nDealLength);
				}

				// header
				byte[] byteHeader = new byte[128];
				queue.read(byteHeader, 128);

				// Header offsets match saveBinary: 52 holds the aux point count, 56 the manual
				// point count, 64 the surface name length, and 68 onward the name bytes.
				int nAuxPointCount = ByteUtils.readInt(byteHeader, 52);
				int nPointCount = ByteUtils.readInt(byteHeader, 56);
				ByteUtils.readInt(byteHeader, 60);
				int nSurfaceNameLength = ByteUtils.readInt(byteHeader, 64);
				
				try 
				{
					if(nSurfaceNameLength > 0)
					{
						// The name length is capped at the 60 bytes left in the header, for
						// example a stored length of 10 reads bytes 68 to 77.
						surfaceName = new String(Arrays.copyOfRange(byteHeader, 68, 68 + Math.min(nSurfaceNameLength, byteHeader.length - 68)), "UTF-8");
					}
					else
					{
						surfaceName = "";
					}
				}
				catch(Exception e) 
				{
					//do nothing
				}
								
				//--------------read points
				for(int i = 0; i < nPointCount + nAuxPointCount; ++i)
				{
					// Each point record is a 4-byte name length, then the name bytes, then three
					// 8-byte doubles for x, y and z.
					final int BLOCK_SIZE = 4;
					if (queue.read(bufferByte, BLOCK_SIZE) < BLOCK_SIZE)
					{
						break;
					}
					
					// 点名项
					int nPointNameLength = ByteUtils.readInt(bufferByte, 0);
					// A negative length, or one too long for the rest of the record to fit in the
					// 4096-byte buffer (over 4072), ends the point loop.
					if (nPointNameLength < 0 || nPointNameLength > bufferByte.length - 24)
					{
						break;
					}
					
					// The name and coordinates are read into the start of bufferByte, so the
					// doubles sit right after the name.
					final int BLOCK_SIZE2 = nPointNameLength + 24;
					if (queue.read(bufferByte, BLOCK_SIZE2) < BLOCK_SIZE2)
					{
						break;
					}
					
					PointEntity point = new PointEntity();
					try 
					{
						if(nPointNameLength > 0)
						{
							point.name = new String(Arrays.copyOfRange(bufferByte, 0, nPointNameLength), "UTF-8");
						}
						else
						{
							point.name = "";
						}
					}
					catch(Exception e) 
					{
						//do nothing
					}
					
					point.x = ByteUtils.readDouble(bufferByte, nPointNameLength);
					point.y = ByteUtils.readDouble(bufferByte, nPointNameLength + 8);
					point.z = ByteUtils.readDouble(bufferByte, nPointNameLength + 16);					
					

					// The first nAuxPointCount records go to auxPoints and the rest to points,
					// which is the same order saveBinary writes them in.
					if(auxPoints.size() < nAuxPointCount)
					{
						auxPoints.add(point);
					}
					else
					{
						points.add(point);
					}					
					
					// The queue is topped up only after the record has been decoded, because
					// readChunk reuses bufferByte and would overwrite the record.
					if (queue.size() < 1024)
					{
						int nLength = textFileAccess.readChunk(bufferByte);
						if (nLength > 0)
						{
							queue.append(bufferByte, nLength);
						}
					}
				}				
				
				// triangles
				while (queue.size() >= 72)
				{
					// Each triangle is nine doubles: x, y and z of vertex 1, then vertex 2, then
					// vertex 3.
					if (queue.read(bufferByte, 72) < 72)
					{
						break;
					}
					
					tagTriangleItem item = new tagTriangleItem();
					item.setX1(ByteUtils.readDouble(bufferByte, 0));
					item.setY1(ByteUtils.readDouble(bufferByte, 8));
					item.setZ1(ByteUtils.readDouble(bufferByte, 16));
					
					item.setX2(ByteUtils.readDouble(bufferByte, 24));
					item.setY2(ByteUtils.readDouble(bufferByte, 32));
					item.setZ2(ByteUtils.readDouble(bufferByte, 40));
					
					item.setX3(ByteUtils.readDouble(bufferByte, 48));
					item.setY3(ByteUtils.readDouble(bufferByte, 56));
					item.setZ3(ByteUtils.readDouble(bufferByte, 64));
					
					
					triangles.add(item);
					
					// As with points, the refill waits until the record has been copied into the
					// item, because it overwrites bufferByte.
					if (queue.size() < 1024)
					{
						int nLength = textFileAccess.readChunk(bufferByte);
						if (nLength > 0)
						{
							queue.append(bufferByte, nLength);
						}
					}
				}
			}			
		}
		
		

		// The triangle count comes from the records actually read, not from the count field in the
		// header.
		triangleCount = triangles.size();
		calculateStatistics();
		
		return triangles.size() > 0;
	}
	
	/**
	 * Restores a model from the text written by toString. It clears all three lists, then reads
	 * the type and surface name, then the fields for that type. Null or empty input leaves the
	 * model untouched. For type 0 only the stored summary is restored; the triangles are not
	 * loaded.
	 */
	public void parseString(String strModel)
	{
		if (strModel == null || strModel.isEmpty())
		{
			return;
		}
		
		points.clear();
		auxPoints.clear();
		triangles.clear();

		StringSplitter sp = new StringSplitter();
		sp.split(strModel, ",");
		
		sourceType = sp.getInt(0);
		surfaceName = sp.getString(1);
		
		switch (sourceType)
		{
		case 0:
			filePath = sp.getString(2);
			// triangleCount may now differ from getTriangleCount, which counts the list that was
			// just cleared.
			triangleCount = sp.getInt(3);			
			minElevation = sp.getDouble(4);			//最小高程
			maxElevation = sp.getDouble(5);			//最大高程			
			break;
			
		// Type 1 stores the slope and cross slope directly, with the azimuth fixed at 0.
		case 1:
			datum.setNorth(sp.getDouble(2));
			datum.setEast(sp.getDouble(3));
			datum.setHeight(sp.getDouble(4));
			datum.setAzimuth(0.0);
			datum.setSlope(sp.getDouble(5));
			datum.setCrossSlope(sp.getDouble(6));
			break;
			
		// Type 2 derives the azimuth and slope from the datum toward the first point. For example,
		// a datum at height 100 and a first point 10 m away at height 101 give a slope of (101 -
		// 100) / 10 = 0.1.
		case 2:
			datum.setNorth(sp.getDouble(2));
			datum.setEast(sp.getDouble(3));
			datum.setHeight(sp.getDouble(4));
			
			firstPoint.setNorth(sp.getDouble(5));
			firstPoint.setEast(sp.getDouble(6));
			firstPoint.setHeight(sp.getDouble(7));

			datum.setAzimuth(NumberParser.calcAzimuth(datum.getNorth(), datum.getEast(), firstPoint.getNorth(), firstPoint.getEast()));

			double dS = NumberParser.calcDistance(datum.getNorth(), datum.getEast(), firstPoint.getNorth(), firstPoint.getEast());
			// Points closer than 0.0001 in plan are treated as coincident, and the slope is set to
			// 0 rather than divided by a near-zero distance.
			if (Math.abs(dS) < 1e-4)
			{
				datum.setSlope(0.0);
			}
			else
			{
				datum.setSlope((firstPoint.getHeight() - datum.getHeight()) / dS);
			}
			
			datum.setCrossSlope(sp.getDouble(8));	
			
			break;
			
		// Type 3 derives the azimuth and slope as type 2 does. The cross slope comes from a second
		// point's height offset from the main slope, divided by its perpendicular distance from
		// the line from the datum to the first point.
		case 3:
			datum.setNorth(sp.getDouble(2));
			datum.setEast(sp.getDouble(3));
			datum.setHeight(sp.getDouble(4));
			
			firstPoint.setNorth(sp.getDouble(5));
			firstPoint.setEast(sp.getDouble(6));
			firstPoint.setHeight(sp.getDouble(7));
			
			secondPoint.setNorth(sp.getDouble(8));
			secondPoint.setEast(sp.getDouble(9));
			secondPoint.setHeight(sp.getDouble(10));
			
			double dAzimuth = NumberParser.calcAzimuth(datum.getNorth(), datum.getEast(), firstPoint.getNorth(), firstPoint.getEast());
			datum.setAzimuth(dAzimuth);
			
			double dS1 = NumberParser.calcDistance(datum.getNorth(), datum.getEast(), firstPoint.getNorth(), firstPoint.getEast());
			if (Math.abs(dS1) < 1e-4)
			{
				datum.setSlope(0.0);
			}
			else
			{
				datum.setSlope((firstPoint.getHeight() - datum.getHeight()) / dS1);
			}
			
			// The angle between the two directions is treated as degrees. A value of zero or less
			// (and NaN) gets 360 added, which keeps it in the range that the sine below reads as
			// left or right of the line.
			double dAngleDatum32 = NumberParser.calcAzimuth(datum.getNorth(), datum.getEast(), secondPoint.getNorth(), secondPoint.getEast()) - dAzimuth;
			if (!(dAngleDatum32 > 0.0))
			{
				dAngleDatum32 += 360.0;
			}
			// dS2 is the signed perpendicular distance of the second point from that line, for
			// example 5 m at an angle of 90 degrees gives 5.
			double dS2 = NumberParser.calcDistance(datum.getNorth(), datum.getEast(), secondPoint.getNorth(), secondPoint.getEast()) * Math.sin(dAngleDatum32 * Math.PI / 180.0);
			
			// A second point lying on the line (offset under 0.0001) gives a zero cross slope.
			if (Math.abs(dS2) < 1e-4)
			{
				datum.setCrossSlope(0.0);
			}
			else
			{
				// dS3 is the distance along the line, and fdm is the main slope's height at that
				// point. For example, with slope 0.1 and dS3 of 0, fdm is the datum height 100, so
				// a second point at 100.5 with dS2 of 5 gives a cross slope of 0.1.
				double dS3 = NumberParser.calcDistance(datum.getNorth(), datum.getEast(), secondPoint.getNorth(), secondPoint.getEast()) * Math.cos(dAngleDatum32 * Math.PI / 180.0);	
				double fdm = datum.getHeight();
				if(Math.abs(dS1) > 1e-4)
				{
					fdm += (firstPoint.getHeight() - datum.getHeight()) * dS3 / dS1;
				}
				datum.setCrossSlope((secondPoint.getHeight() - fdm) / dS2);
			}
			
			break;			
		}
	}
	
	/**
	 * Call after the file or model text changes, so that the next getFileHash recomputes the
	 * digest.
	 */
	public void resetFileHash()
	{
		fileHash = "";
	}
	
	/**
	 * Writes the binary layout that loadBinary reads: the header, then the aux points, then the
	 * manual points, then 72-byte triangles. Plane models and empty triangle lists return false
	 * before anything is written.
	 */
	public boolean saveBinary()
	{
		if (sourceType != 0)
		{
			return false;
		}
		
		if (triangles.size() <= 0)
		{
			return false;
		}
		
		// Records go to a ".temp" file beside the target, and that file is moved onto the real
		// path only after every record has been written.
		TextFileAccess textFileAccess = new TextFileAccess(getFilePath() + ".temp");
		if(textFileAccess.openForWrite())
		{
			//header
			byte[] byteHeader = new byte[128];
			// Bytes 0 onward hold the identifier text, and bytes 16 onward hold the text of its
			// MD5 digest from TextUtil.
			final String strStartIdentify = "TriangleNet";
			
			byte[] identifyData = strStartIdentify.getBytes();
			
			byte[] md5TestData = TextUtil.md5Digest(strStartIdentify).getBytes();
			
			System.arraycopy(identifyData, 0, byteHeader, 0, identifyData.length);
			System.arraycopy(md5TestData, 0, byteHeader, 16, md5TestData.length);
			
			// The triangle count at offset 60 is written for completeness, but loadBinary reads
			// triangles until the data runs out.
			ByteUtils.writeInt(auxPoints.size(), byteHeader, 52);
			ByteUtils.writeInt(points.size(), byteHeader, 56);
			ByteUtils.writeInt(triangles.size(), byteHeader, 60);
			
            byte[] byteNameData = null;
            try {
            	byteNameData = surfaceName.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
            	//do nothing
            }
            // The name is cut to 60 bytes so that it ends within the 128-byte header (68 + 60 =
            // 128), and the length field records the cut size.
            ByteUtils.writeInt(byteNameData == null ? 0 : Math.min(60, byteNameData.length), byteHeader, 64);
            if(byteNameData != null && byteNameData.length > 0)
            {
            	System.arraycopy(byteNameData, 0, byteHeader, 68, Math.min(60, byteNameData.length));
            }
			
			textFileAccess.writeBytes(byteHeader, 128);
			
			//--------------save point
			for (int i = 0; i < auxPoints.size(); ++i)
			{
				// The aux points are written first, because loadBinary sends the first
				// nAuxPointCount records to auxPoints.
				PointEntity point = auxPoints.get(i);
				
                byte[] byteData = null;
                try {
                	byteData = point.name.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                	//do nothing
                }
                
                // The record size is 4 for the length, plus the name bytes, plus 24 for three
                // doubles; for example, the name "P1" gives 4 + 2 + 24 = 30 bytes.
                final int	BLOCK_SIZE = 4 + (byteData == null ? 0 : byteData.length) + 24;
                
                byte[] byteBuffer = new byte[BLOCK_SIZE];

                if (byteData == null)
                {
                	ByteUtils.writeInt(0, byteBuffer, 0);
                }
                else
                {
                	ByteUtils.writeInt(byteData.length, byteBuffer, 0);
					System.arraycopy(byteData, 0, byteBuffer, 4, byteData.length);
                }
				ByteUtils.writeDouble(point.x, byteBuffer, 4 + (byteData == null ? 0 : byteData.length));
				ByteUtils.writeDouble(point.y, byteBuffer, 4 + (byteData == null ? 0 : byteData.length) + 8);
				ByteUtils.writeDouble(point.z, byteBuffer, 4 + (byteData == null ? 0 : byteData.length) + 16);
				
				textFileAccess.writeBytes(byteBuffer, BLOCK_SIZE);
				
			}
			
			//--------------save point
			for (int i = 0; i < points.size(); ++i)
			{
				// The manual points follow in list order, using the same record layout as the aux
				// points.
				PointEntity point = points.get(i);
				
                byte[] byteData = null;
                try {
                	byteData = point.name.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                	//do nothing
                }
                
                final int	BLOCK_SIZE = 4 + (byteData == null ? 0 : byteData.length) + 24;
                
                byte[] byteBuffer = new byte[BLOCK_SIZE];

                if (byteData == null)
                {
                	ByteUtils.writeInt(0, byteBuffer, 0);
                }
                else
                {
                	ByteUtils.writeInt(byteData.length, byteBuffer, 0);
					System.arraycopy(byteData, 0, byteBuffer, 4, byteData.length);
                }
				ByteUtils.writeDouble(point.x, byteBuffer, 4 + (byteData == null ? 0 : byteData.length));
				ByteUtils.writeDouble(point.y, byteBuffer, 4 + (byteData == null ? 0 : byteData.length) + 8);
				ByteUtils.writeDouble(point.z, byteBuffer, 4 + (byteData == null ? 0 : byteData.length) + 16);
				
				textFileAccess.writeBytes(byteBuffer, BLOCK_SIZE);
			}
			
			for (int i = 0; i < triangles.size(); ++i)
			{
				tagTriangleItem item = triangles.get(i);
				
				// Nine doubles per triangle (3 vertices times 3 coordinates times 8 bytes) give
				// the 72-byte record that loadBinary expects.
				final int	BLOCK_SIZE2 = 3 * 3 * 8;
				byte[] byteBuffer2 = new byte[BLOCK_SIZE2];

				ByteUtils.writeDouble(item.getX1(), byteBuffer2, 0);
				ByteUtils.writeDouble(item.getY1(), byteBuffer2, 8);
				ByteUtils.writeDouble(item.getZ1(), byteBuffer2, 16);

				ByteUtils.writeDouble(item.getX2(), byteBuffer2, 24);
				ByteUtils.writeDouble(item.getY2(), byteBuffer2, 32);
				ByteUtils.writeDouble(item.getZ2(), byteBuffer2, 40);
				
				ByteUtils.writeDouble(item.getX3(), byteBuffer2, 48);
				ByteUtils.writeDouble(item.getY3(), byteBuffer2, 56);
				ByteUtils.writeDouble(item.getZ3(), byteBuffer2, 64);
				
				textFileAccess.writeBytes(byteBuffer2, BLOCK_SIZE2);				
			}
			
			//rename
			textFileAccess.moveTo(getFilePath());
		}
		else
		{
			return false;
		}
		
		return true;
	}
	
	/**
	 * Replaces the triangles and refreshes triangleCount and the statistics, but leaves the points
	 * and the cached hash unchanged.
	 */
	public void setTriangles(ArrayList<tagTriangleItem> items)
	{
		// The copy is taken before clear, so that passing the list from getTriangles does not
		// empty the source before it is copied back.
		ArrayList<tagTriangleItem> copy = new ArrayList<>(items);
		triangles.clear();
		triangles.addAll(copy);
		triangleCount = items.size();
	
		calculateStatistics();
	}

	/**
	 * Counts the live list, which can differ from the triangleCount field after parseString or
	 * clear.
	 */
	public int getTriangleCount()
	{
		return triangles.size();
	}

	/**
	 * Builds the comma-separated line that parseString reads back, with every number at four
	 * decimals. Type 0 stores its path, count and elevation range. Type 1 stores the slopes
	 * directly. Type 2 stores the cross slope but not the slope, which is recomputed. Type 3
	 * stores only the points, so both slopes are recomputed. Any other type gives an empty string.
	 */
	@Override
	public String toString() {
		switch (sourceType)
		{
		case 0:
			return TextUtil.format2("%d,%s,%s,%d,%.4f,%.4f", sourceType, surfaceName, filePath, triangleCount, minElevation, maxElevation);
		case 1:
			return TextUtil.format2("%d,%s,%.4f,%.4f,%.4f,%.4f,%.4f", sourceType, surfaceName, datum.getNorth(), datum.getEast(), datum.getHeight(), datum.getSlope(), datum.getCrossSlope());
		case 2:
			return TextUtil.format2("%d,%s,%.4f,%.4f,%.4f,%.4f,%.4f,%.4f,%.4f", sourceType, surfaceName, datum.getNorth(), datum.getEast(), datum.getHeight(), firstPoint.getNorth(), firstPoint.getEast(), firstPoint.getHeight(), datum.getCrossSlope());
		case 3:
			return TextUtil.format2("%d,%s,%.4f,%.4f,%.4f,%.4f,%.4f,%.4f,%.4f,%.4f,%.4f", sourceType, surfaceName, datum.getNorth(), datum.getEast(), datum.getHeight(), 
					firstPoint.getNorth(), firstPoint.getEast(), firstPoint.getHeight(),
					secondPoint.getNorth(), secondPoint.getEast(), secondPoint.getHeight());
		}	
		return "";
	}	
	
}
