package com.melvilor.project.format;

import com.melvilor.base.AngleFormat;
import com.melvilor.base.NumberParser;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.UnitType;
import com.melvilor.lineroadlib.CrossSectionType;
import com.melvilor.lineroadlib.DesignType;
import com.melvilor.lineroadlib.ErrorType;
import com.melvilor.lineroadlib.VtcSectionCalcMode;
import com.melvilor.lineroadlib.tagBrokenChainItem;
import com.melvilor.lineroadlib.tagCrossSectionItem;
import com.melvilor.lineroadlib.tagElementItem;
import com.melvilor.lineroadlib.tagSectionNode;
import com.melvilor.lineroadlib.tagVtcSectionItem;
import com.melvilor.survey.road.StakeRoadManager;
import app.cad.entity.Point3D;
import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Loads one road alignment from an XML file into the shared StakeRoadManager instance. This covers
 * horizontal elements, cross sections, broken chains and the vertical profile.
 */
public class RoadFileManager extends DataFormat
{
	protected boolean checkFormat(String fileTitle) {
		return false;
	}
	
	@Override
	public boolean isFileBased() {
		return false;
	}


	@Override
	public boolean isEditable() {
		return true;
	}


	@Override
	public boolean checkValue(int nAttributeIndex, String strValue) {
		return false;
	}


	/**
	 * Returns true only when StakeRoadManager reports SUCCEED after loading. alignmentIndex is
	 * zero-based and counts Alignment elements inside each Alignments element.
	 */
	protected boolean importFile(String fileTitle, int alignmentIndex)
	{
		// The manager is reset before the file is opened, so a parse failure still leaves it empty
		// rather than holding the previous road.
		StakeRoadManager.getInstance().reset();

		StakeRoadManager.getInstance().setDesignType(DesignType.DESIGN_TYPE_ELEMENT);

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

		// 禁止加载外部实体和外部DTD, 解析器不支持时忽略
		String[] disabledFeatures = {
				"http://xml.org/sax/features/external-general-entities",
				"http://xml.org/sax/features/external-parameter-entities",
				"http://apache.org/xml/features/nonvalidating/load-external-dtd" };
		// Each feature is tried on its own so that a parser rejecting one name still gets the
		// others applied.
		for (String feature : disabledFeatures)
		{
			try
			{
				factory.setFeature(feature, false);
			}
			catch (Exception e)
			{
			}
		}

		DocumentBuilder builder = null;
		try
		{
			builder = factory.newDocumentBuilder();
		}
		catch (Exception e)
		{
			return false;
		}
		
		// 打开XML文件
		File xmlFile = new File(fileTitle);
		Document doc = null;
		try
		{
			// createNewFile makes an empty file when the path does not exist. The parse of that
			// empty file then fails as SAXException and returns false.
			xmlFile.createNewFile();
			doc = builder.parse(xmlFile);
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
		
		final Element root = doc.getDocumentElement();
		
		// Lengths default to meters. Only an Imperial child of the first Units element switches
		// them to UNIT_TYPE_FEET_IOS, and Imperial is checked before Metric.
		UnitType	unitType = UnitType.UNIT_TYPE_METER;
		AngleFormat	angleFormat = AngleFormat.FORMAT_ANGLE_DECIMAL_DU;
		{
			NodeList nodeElementUnits = root.getElementsByTagName("Units");
			if (nodeElementUnits.getLength() > 0)
			{
				Node unitNodeValue = null;

				NodeList nodeElementMeasurement = ((Element) nodeElementUnits.item(0)).getElementsByTagName("Imperial");
				if (nodeElementMeasurement.getLength() > 0)
				{
					unitType = UnitType.UNIT_TYPE_FEET_IOS;
					unitNodeValue = nodeElementMeasurement.item(0);
				}
				else
				{
					nodeElementMeasurement = ((Element) nodeElementUnits.item(0)).getElementsByTagName("Metric");
					if (nodeElementMeasurement.getLength() > 0)
					{
						unitNodeValue = nodeElementMeasurement.item(0);
					}
				}
				
				
				if (null != unitNodeValue)
				{
					Node angularUnit = unitNodeValue.getAttributes().getNamedItem("angularUnit");
					if (angularUnit != null && angularUnit.getNodeValue() != null)
					{
						if (angularUnit.getNodeValue().equals("decimal degrees"))
						{
							// 角度格式默认已是十进制度
						}						
					}
				}
			}
		}

		// 遍历所有Alignments下的Alignment
		NodeList nodeElementAlignments = root.getElementsByTagName("Alignments");
		// Name and start station are written for every Alignments element reached, so a later one
		// can overwrite them. Only the first element with a single CoordGeom reaches the break
		// below.
		for (int i = 0; i < nodeElementAlignments.getLength(); i++)
		{
			Element alignments = (Element) nodeElementAlignments.item(i);

			NodeList nodeElementAlignment = alignments.getElementsByTagName("Alignment");
			if (nodeElementAlignment.getLength() <= alignmentIndex)
			{
				continue;
			}
			
			Element alignmentElement = (Element) nodeElementAlignment.item(alignmentIndex);

			// 读线路名称
			{
				NamedNodeMap 	attrs = alignmentElement.getAttributes();
				Node 			nodeName = attrs.getNamedItem("name");
				if (nodeName != null)
				{
					StakeRoadManager.getInstance().setAlignmentName(nodeName.getNodeValue());
				}
			}

			// 读线路起点里程
			double dStart = 0.0;
			{
				NamedNodeMap 	attrs = alignmentElement.getAttributes();
				Node 			nodeName = attrs.getNamedItem("staStart");
				if (nodeName != null)
				{
					// A missing staStart keeps the start station at 0.
					dStart = unitType.toMeters(NumberParser.parseDouble(nodeName.getNodeValue()));
				}
			}
			StakeRoadManager.getInstance().setStartStation(dStart);

			// 遍历CoordGeom
			{
				NodeList nodeElementCoordGeom = alignmentElement.getElementsByTagName("CoordGeom");
				int nCnt = nodeElementCoordGeom.getLength();

				// XML CoordGeom	只有一个CoordGeom
				if (nCnt == 1)
				{
					NodeList nodeCoordinateList = nodeElementCoordGeom.item(0).getChildNodes();
					// Each element is built from the previous element's end rather than its own
					// Start. This keeps the chain continuous even when the file's points differ
					// slightly.
					Point3D pntPre = null; // 记住上一个元素的终点

					for (int k = 0; k < nodeCoordinateList.getLength(); ++k)
					{
						Node nodeCoordinateGeom = nodeCoordinateList.item(k);
						if (!nodeCoordinateGeom.getNodeName().equalsIgnoreCase("Line")
								&& !nodeCoordinateGeom.getNodeName().equalsIgnoreCase("Curve")
								&& !nodeCoordinateGeom.getNodeName().equalsIgnoreCase("Spiral"))
						{
							continue;
						}

						// 读起点
						if (StakeRoadManager.getInstance().getElementCount() == 0)
						{
							// 读草图起点 <Start>
							NodeList nodeCoordinateStartList = ((Element) nodeCoordinateGeom).getElementsByTagName("Start");
							if (nodeCoordinateStartList.getLength() != 1)
							{
								continue;
							}

							String strStartPt = nodeCoordinateStartList.item(0).getTextContent().trim();
							StringSplitter split = new StringSplitter();
							split.split(strStartPt, " ");

							// 起点线元
							tagElementItem item = new tagElementItem();
							item.setType(com.melvilor.lineroadlib.ElementType.ELEMENT_TYPE_POINT);
							item.setNorth(unitType.toMeters(split.getValue(0)));
							item.setEast(unitType.toMeters(split.getValue(1)));

							// 线元方位角
							{
								NamedNodeMap 	attrs = alignmentElement.getAttributes();
								Node 			nodeName = null;
								if (nodeCoordinateGeom.getNodeName().equalsIgnoreCase("Line"))
								{
									nodeName = attrs.getNamedItem("dir");
								}
								else
								{
									nodeName = attrs.getNamedItem("dirStart");
								}

								if (nodeName != null)
								{
									item.setAzimuth(angleFormat.parseAngle(nodeName.getNodeValue()));
								}
							}

							StakeRoadManager.getInstance().addElement(item);
						}

						// 缺少直线起点的结点,用上一个记录的点
						if (nodeCoordinateGeom.getNodeName().equalsIgnoreCase("Line"))
						{
							// 读Line直线线元起点 <Start>
							Point3D pt0 = null;
							NodeList nodeLineStart = ((Element) nodeCoordinateGeom).getElementsByTagName("Start");
							if (nodeLineStart.getLength() == 1)
							{
								pt0 = new Point3D();
								String strPoint0 = nodeLineStart.item(0).getTextContent().trim();
								StringSplitter split = new StringSplitter();
								split.split(strPoint0, " ");
								pt0.easting = unitType.toMeters(split.getValue(0));
								pt0.northing = unitType.toMeters(split.getValue(1));
							}

							// 读Line直线线元终点 <End>
							Point3D pt1 = null;
							NodeList nodeLineEnd = ((Element) nodeCoordinateGeom).getElementsByTagName("End");
							if (nodeLineEnd.getLength() == 1)
							{
								pt1 = new Point3D();
								String strPoint1 = nodeLineEnd.item(0).getTextContent().trim();
								StringSplitter split = new StringSplitter();
								split.split(strPoint1, " ");
								pt1.easting = unitType.toMeters(split.getValue(0));
								pt1.northing = unitType.toMeters(split.getValue(1));
							}

							// 有起点和终点
							if (null == pt0 || null == pt1)
							{
								continue;
							}

							// 没有上一个记录的点时用起点
							if (null == pntPre)
							{
								pntPre = pt0;
							}

							// 直线线元方位角及长度
							tagElementItem item = new tagElementItem();
							item.setType(com.melvilor.lineroadlib.ElementType.ELEMENT_TYPE_LINE);
							// Measured from the previous end to this End, so the line absorbs any
							// offset between the previous end and its own Start.
							item.setAzimuth(pntPre.azimuthTo(pt1));
							item.setLength(pntPre.distanceTo(pt1));

							StakeRoadManager.getInstance().addElement(item);

							pntPre = pt1;
						}
						// 读Curve
						else if (nodeCoordinateGeom.getNodeName().equalsIgnoreCase("Curve"))
						{
							// 读Curve 起点坐标 <Start>
							Point3D pt0 = null;
							NodeList nodeElementCurveStart = ((Element) nodeCoordinateGeom).getElementsByTagName("Start");
							if (nodeElementCurveStart.getLength() == 1)
							{
								pt0 = new Point3D();
								String strPoint0 = nodeElementCurveStart.item(0).getTextContent().trim();
								StringSplitter split = new StringSplitter();
								split.split(strPoint0, " ");
								pt0.easting = unitType.toMeters(split.getValue(0));
								pt0.northing = unitType.toMeters(split.getValue(1));
							}

							// 读Curve 圆心坐标 <Center>
							Point3D ptCenter0 = null;
							NodeList nodeElementCurveCenter = ((Element) nodeCoordinateGeom).getElementsByTagName("Center");
							if (nodeElementCurveCenter.getLength() == 1)
							{
								ptCenter0 = new Point3D();
								String strCenter = nodeElementCurveCenter.item(0).getTextContent().trim();
								StringSplitter split = new StringSplitter();
								split.split(strCenter, " ");
								ptCenter0.easting = unitType.toMeters(split.getValue(0));
								ptCenter0.northing = unitType.toMeters(split.getValue(1));
							}

							// 读Curve 终点坐标 <End>
							Point3D pt1 = null;
							NodeList nodeElementCurveEnd = ((Element) nodeCoordinateGeom).getElementsByTagName("End");
							if (nodeElementCurveEnd.getLength() == 1)
							{
								pt1 = new Point3D();
								String strPoint1 = nodeElementCurveEnd.item(0).getTextContent().trim();
								StringSplitter split = new StringSplitter();
								split.split(strPoint1, " ");
								pt1.easting = unitType.toMeters(split.getValue(0));
								pt1.northing = unitType.toMeters(split.getValue(1));
							}

							// 有起点、圆心和终点
							if (null == pt0 || null == ptCenter0 || null == pt1)
							{
								continue;
							}

							// 有上一个记录的点,替换起点
							if (null != pntPre)
							{
								pt0 = pntPre;
							}

							// 顺/逆时针
							boolean bClockWise = false;
							{
								Node nodeCW = nodeCoordinateGeom.getAttributes().getNamedItem("rot");
								if (nodeCW != null)
								{
									bClockWise = nodeCW.getNodeValue().equals("cw");
								}
							}

							// 算起始方位角
							double dDegree = ptCenter0.azimuthTo(pt0);
							double dStartAngel = 0.0;
							if (bClockWise)
							{
								dStartAngel = 90.0 + dDegree;
							}
							else
							{
								dStartAngel = dDegree - 90.0;
							}

							// Brings the azimuth into 0..360; exactly 360 is left as is.
							while (dStartAngel > 360.0)
							{
								dStartAngel -= 360.0;
							}

							while (dStartAngel < 0.0)
							{
								dStartAngel += 360.0;
							}

							tagElementItem item = new tagElementItem();
							item.setType(com.melvilor.lineroadlib.ElementType.ELEMENT_TYPE_CIRCLE);
							item.setAzimuth(dStartAngel);
							item.setDirectionR(bClockWise);
							// Radius is measured from Center to End, not to Start.
							item.setStartRadius(ptCenter0.distanceTo(pt1));

							// 扫过的角度
							double dAngleFrom = ptCenter0.azimuthTo(pt1);
							double dEndAngle = bClockWise ? dAngleFrom - dDegree : dDegree - dAngleFrom;
							if (dEndAngle < 0.0)
							{
								dEndAngle += 360.0;
							}

							item.setLength(item.getStartRadius() * dEndAngle * Math.PI / 180.0);

							// 上一个点与起点不重合时补一段直线
							if (null != pntPre && pntPre.distanceTo(pt0) > 0.0001)
							{
								tagElementItem itemLine = new tagElementItem();
								itemLine.setType(com.melvilor.lineroadlib.ElementType.ELEMENT_TYPE_LINE);

								double dB = pntPre.azimuthTo(pt0);
								double dLineLength = pntPre.distanceTo(pt0);

								if (Math.abs(dB - item.getAzimuth()) > 100.0)
								{
									dLineLength = -dLineLength;
								}

								itemLine.setLength(dLineLength);

								StakeRoadManager.getInstance().addElement(itemLine);
							}

							StakeRoadManager.getInstance().addElement(item);

							pntPre = pt1;
						} 
						else if (nodeCoordinateGeom.getNodeName().equalsIgnoreCase("Spiral"))
						{
							// 读Spiral 起点坐标 <Start>
							Point3D pt0 = null;
							NodeList nodeElementCurveStart = ((Element) nodeCoordinateGeom).getElementsByTagName("Start");
							if (nodeElementCurveStart.getLength() == 1)
							{
								pt0 = new Point3D();
								String strPoint0 = nodeElementCurveStart.item(0).getTextContent().trim();
								StringSplitter split = new StringSplitter();
								split.split(strPoint0, " ");
								pt0.easting = unitType.toMeters(split.getValue(0));
								pt0.northing = unitType.toMeters(split.getValue(1));
							}

							// 读Spiral 终点坐标 <End>
							Point3D pt1 = null;
							NodeList nodeElementCurveEnd = ((Element) nodeCoordinateGeom).getElementsByTagName("End");
							if (nodeElementCurveEnd.getLength() == 1)
							{
								pt1 = new Point3D();
								String strPoint1 = nodeElementCurveEnd.item(0).getTextContent().trim();
								StringSplitter split = new StringSplitter();
								split.split(strPoint1, " ");
								pt1.easting = unitType.toMeters(split.getValue(0));
								pt1.northing = unitType.toMeters(split.getValue(1));
							}

							// 读Spiral 交点坐标 <PI>
							Point3D ptPI = null;
							NodeList nodeElementCurvePI = ((Element) nodeCoordinateGeom).getElementsByTagName("PI");
							if (nodeElementCurvePI.getLength() == 1)
							{
								ptPI = new Point3D();
								String strCenter = nodeElementCurvePI.item(0).getTextContent().trim();
								StringSplitter split = new StringSplitter();
								split.split(strCenter, " ");
								ptPI.easting = unitType.toMeters(split.getValue(0));
								ptPI.northing = unitType.toMeters(split.getValue(1));
							}

							// 有起点、交点和终点
							if (null == pt0 || null == ptPI || null == pt1)
							{
								continue;
							}

							{
								NamedNodeMap 	attrs = nodeCoordinateGeom.getAttributes();
								Node 			nodeName = attrs.getNamedItem("length");
								double dLength = 0.0;
								if (nodeName != null)
								{
									dLength = NumberParser.parseDouble(nodeName.getNodeValue());
								}

								// 有上一个记录的点
								if (null != pntPre)
								{
									double dDisPrevious = pntPre.distanceTo(pt0);
									dLength -= dDisPrevious;
								}
								else
								{
									pntPre = pt0;
								}

								boolean bClockWise = false;
								Node nodeCW = attrs.getNamedItem("rot");
								if (nodeCW != null)
								{
									bClockWise = nodeCW.getNodeValue().equals("cw");
								}


								tagElementItem item = new tagElementItem();
								item.setAzimuth(0.0);
								item.setType(com.melvilor.lineroadlib.ElementType.ELEMENT_TYPE_EASE);
								item.setDirectionR(bClockWise);
								
								// 起点和终点半径可能缺失
								Node node = attrs.getNamedItem("radiusStart");
								if (node != null)
								{
									// [INF|...]
									if (node.getNodeValue().equals("INF"))
									{
										// An infinite radius is stored as -1, and the test below
										// treats any negative radius as infinite.
										item.setStartRadius(-1.000);
									}
									else
									{
										item.setStartRadius(unitType.toMeters(NumberParser.parseDouble(node.getNodeValue())));
									}
								}

								node = attrs.getNamedItem("radiusEnd");
								if (node != null)
								{
									// [INF|...]
									if (node.getNodeValue().equals("INF"))
									{
										item.setEndRadius(-1.000);
									}
									else
									{
										item.setEndRadius(unitType.toMeters(NumberParser.parseDouble(node.getNodeValue())));
									}
								}

								item.setLength(dLength);

								// When either radius is infinite or the radius grows along the
								// spiral, the start tangent points from the start point toward the
								// PI.
								if (item.getStartRadius() < 0.0 || item.getEndRadius() < 0.0 ||
										item.getStartRadius() < item.getEndRadius())
								{
									item.setAzimuth(pntPre.azimuthTo(ptPI));
								}
								else if (Math.abs(item.getStartRadius() - item.getEndRadius()) > 0.0001)
								{
									double dB = ptPI.azimuthTo(pt1);

									// dL0 is the spiral length from infinite radius up to this
									// element's start, from Rs * l0 = Re * (l0 + L). Example: Rs
									// 200, Re 100, L 50 gives l0 = 50.
									double dL0 = item.getLength() * item.getEndRadius()/(item.getStartRadius() - item.getEndRadius());

									// Deflection from the spiral origin is l / (2R) radians. In
									// the example, 50/400 = 7.162 deg and 100/200 = 28.648 deg, so
									// the element turns 21.486 deg.
									double dAngle0 = dL0/(2.0 * item.getStartRadius()) * 180.0 / Math.PI;
									double dAngle1 = (dL0 + item.getLength())/(2.0 * item.getEndRadius()) * 180.0 / Math.PI;

									double dStartAngel = 0.0;
									if (bClockWise)
									{
										dStartAngel = dB - (dAngle1 - dAngle0);
									}
									else
									{
										dStartAngel = dB + (dAngle1 - dAngle0);
									}

									while (dStartAngel > 360.0)
									{
										dStartAngel -= 360.0;
									}

									while (dStartAngel < 0.0)
									{
										dStartAngel += 360.0;
									}

									item.setAzimuth(dStartAngel);
								}


								StakeRoadManager.getInstance().addElement(item);
							}

							pntPre = pt1;
						}
					}

					// 遍历CrossSects下的所有CrossSect
					NodeList nodeElementCrossSects = alignmentElement.getElementsByTagName("CrossSects");
					// Cross sections are read only when exactly one CrossSects element exists.
					if (nodeElementCrossSects.getLength() == 1)
					{
						StakeRoadManager.getInstance().setCrossSectionType(CrossSectionType.CROSS_SECTION_TYPE_POINT);

						// 读断面 <CrossSect sta name>
						nodeCoordinateList = nodeElementCrossSects.item(0).getChildNodes();
						for (int k = 0; k < nodeCoordinateList.getLength(); ++k)
						{
							Node nodeCoordinateGeom = nodeCoordinateList.item(k);
							if (!nodeCoordinateGeom.getNodeName().equalsIgnoreCase("CrossSect"))
							{
								continue;
							}

							// 断面
							tagCrossSectionItem sectionItem = new tagCrossSectionItem();

							Element crossSectionElement = (Element) nodeCoordinateGeom;
							String strSta = "";
							String strName = "";

							// 桩号
							{
								NamedNodeMap 	attrs = crossSectionElement.getAttributes();
								Node 			nodeName = attrs.getNamedItem("sta");
								if (nodeName != null)
								{
									strSta = nodeName.getNodeValue();
								}

								nodeName = attrs.getNamedItem("name");
								if (nodeName != null)
								{
									strName = nodeName.getNodeValue();
								}
							}

							// A CrossSect needs at least a sta or a name to be kept.
							if (strSta.isEmpty() && strName.isEmpty())
							{
								continue;
							}

							// 桩号配准
							double dSta = unitType.toMeters(NumberParser.parseDouble(strSta));
							// A name such as "K1+250.5" is read as 1250.5, and any '-' makes it
							// negative. It replaces sta only when sta is about 0 and the name
							// gives a nonzero value.
							if (strName.indexOf("+") > 0)
							{
								double dMileage = (strName.contains("-") ? -1.0 : 1.0) * NumberParser.parseDouble(strName.trim().replace("K", "").replace("+", "").replace("-", "").replace(" ", ""));

								if (Math.abs(dSta) < 0.0001 && Math.abs(dMileage) > 0.0001)
								{
									dSta = dMileage;
								}
							}


							// <CrossSectSurf>
							NodeList nodeElementCrossPointList = crossSectionElement.getElementsByTagName("CrossSectSurf");
							// Only the first CrossSectSurf is read, and it must hold exactly one
							// PntList2D.
							if (nodeElementCrossPointList.getLength() < 1)
							{
								continue;
							}
							
							Element crossPointList = (Element) nodeElementCrossPointList.item(0);

							// <PntList2D> </PntList2D>
							NodeList nodeCrossPointStartList = crossPointList.getElementsByTagName("PntList2D");
							if (nodeCrossPointStartList.getLength() != 1)
							{
								continue;
							}

							String strAllPoints = nodeCrossPointStartList.item(0).getTextContent().trim();
							StringSplitter splitPoints = new StringSplitter();
							splitPoints.split(strAllPoints, " ");

							// <Feature> </Feature>
							String strFeature = "";
							NodeList nodeFeatureList = crossPointList.getElementsByTagName("Feature");
							if (nodeFeatureList.getLength() >= 1)
							{
								strFeature = nodeFeatureList.item(0).getTextContent().trim();
							}

							// 特征码
							StringSplitter splitFeature = new StringSplitter();
							// Feature names are comma separated. The n-th point pair takes the
							// n-th name, indexed by how many nodes are already added.
							splitFeature.split(strFeature, ",");

							sectionItem.setMileage(dSta);

							// PntList2D holds "offset height" pairs, and kp advances twice per
							// node. The bound size - 1 drops an odd trailing value: "-3.5 100.2 0
							// 100.5 3.5" gives two nodes.
							for (int kp = 0; kp < splitPoints.size() - 1; ++kp)
							{
								String strText = splitPoints.getText(kp);
								if (strText.isEmpty())
								{
									continue;
								}

								tagSectionNode sectionNode = new tagSectionNode();
								sectionNode.setOffset(unitType.toMeters(splitPoints.getValue(kp)));
								++kp;
								sectionNode.setHeight(unitType.toMeters(splitPoints.getValue(kp)));

								sectionNode.setNodeName(splitFeature.getText(sectionItem.getSectionCount()));

								sectionItem.addSectionNode(sectionNode);
							}

							// A section with no nodes is not added.
							if (sectionItem.getSectionCount() > 0)
							{
								StakeRoadManager.getInstance().addCrossSection(sectionItem);
							}
						}
					}

					// 读断链
					NodeList nodeElementStaEquation = alignmentElement.getElementsByTagName("StaEquation");
					// StaEquation elements are searched anywhere below the Alignment. A missing
					// staBack or staAhead leaves that station at the item's default.
					for (int k = 0; k < nodeElementStaEquation.getLength(); ++k)
					{
						Element staEquationElement = (Element) nodeElementStaEquation.item(k);

						NamedNodeMap 	attrs = staEquationElement.getAttributes();
						// 连接前后桩号					
						tagBrokenChainItem chainItem = new tagBrokenChainItem();
						{
							Node 			nodeName = attrs.getNamedItem("staBack");
							if (nodeName != null)
							{
								chainItem.setBackStation(unitType.toMeters(NumberParser.parseDouble(nodeName.getNodeValue())));
							}
						}

						{
							Node 			nodeName = attrs.getNamedItem("staAhead");
							if (nodeName != null)
							{
								chainItem.setAheadStation(unitType.toMeters(NumberParser.parseDouble(nodeName.getNodeValue())));
							}
						}

						StakeRoadManager.getInstance().addBrokenChain(chainItem);
					}

					NodeList nodeElementProfiles = alignmentElement.getElementsByTagName("Profile");

					// XML Profile只有一个
					if (nodeElementProfiles.getLength() == 1)
					{
						nodeCoordinateList = nodeElementProfiles.item(0).getChildNodes();
						for (int k = 0; k < nodeCoordinateList.getLength(); ++k)
						{
							Node nodeProfAlign = nodeCoordinateList.item(k);
							if (!nodeProfAlign.getNodeName().equalsIgnoreCase("ProfAlign"))
							{
								continue;
							}

							NodeList nodeElementVtc = nodeProfAlign.getChildNodes();
							for (int kv = 0; kv < nodeElementVtc.getLength(); ++kv)
							{
								Node nodeProfVtc = nodeElementVtc.item(kv);

								// 读竖曲线变坡点
								String strItem = nodeProfVtc.getNodeName().trim();
								if (!strItem.isEmpty() && (nodeProfVtc.getNodeName().equalsIgnoreCase("PVI")
										|| nodeProfVtc.getNodeName().equalsIgnoreCase("ParaCurve")))
								{
									String strPVI = nodeProfVtc.getTextContent().trim();
									StringSplitter split = new StringSplitter();
									split.split(strPVI, " ");

									tagVtcSectionItem item = new tagVtcSectionItem();

									// A single ParaCurve switches the whole profile to parabola
									// mode, and PVI points are added the same way.
									if (strItem.equalsIgnoreCase("ParaCurve"))
									{
										StakeRoadManager.getInstance().setVtcCalcMode(VtcSectionCalcMode.VTC_SECTION_CALC_MODE_PARABOLA);
									}

									// Point text is "station elevation", separated by spaces.
									item.setStation(unitType.toMeters(split.getValue(0)));
									item.setElevation(unitType.toMeters(split.getValue(1)));
									{
										NamedNodeMap 	attrs = nodeProfVtc.getAttributes();
										Node 			nodeName = attrs.getNamedItem("length");
										if (nodeName != null)
										{
											item.setLength(NumberParser.parseDouble(nodeName.getNodeValue()));
										}
									}

									StakeRoadManager.getInstance().addVtcSection(item);									
								}
							}
						}
					}

					// Ends the scan of Alignments elements, so later ones are never read.
					break;
				}
			}
		}
			
		return StakeRoadManager.getInstance().getResult() == ErrorType.SUCCEED;
	}
	
	private class FieldTriple
	{
		public String chainText = "";
		public String leftHeight = "";
		public String extra = "";
	}
	
	private class CoordinateRow
	{
		public String mileage = "";
		public String north = "";
		public String east = "";
		
		public String lineType = "";
		
		public String radius = "";
	}
	
	private class ElementRecord
	{
		public String name = "";
		public String mileage = "";
		
		public boolean coordinateValid = false;
		public String north = "";
		public String east = "";
		
		public String end = "";
		
		public String azimuth = "";
		public String radius = "";
		
		public String endLabelA = "";
		public String category = "";
		public boolean clockwise = false;

		public String lineLength = "";

		public String lineType = "";
	}
}
