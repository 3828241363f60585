package com.melvilor.project.format;

import android.util.Base64;

import com.melvilor.base.NumberParser;
import com.melvilor.base.TextUtil;
import com.melvilor.lineroadlib.DesignType;
import com.melvilor.lineroadlib.ErrorType;
import com.melvilor.lineroadlib.SurerMode;
import com.melvilor.lineroadlib.tagBrokenChainItem;
import com.melvilor.lineroadlib.tagElementItem;
import com.melvilor.lineroadlib.ElementType;
import com.melvilor.lineroadlib.tagIntersectItem;
import com.melvilor.lineroadlib.tagRoadSectionItem;
import com.melvilor.lineroadlib.tagSuperHighItem;
import com.melvilor.lineroadlib.tagSuperWidenItem;
import com.melvilor.lineroadlib.tagVtcSectionItem;
import com.melvilor.survey.road.StakeRoadManager;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads a road design XML document into the shared StakeRoadManager: settings, station equations,
 * horizontal and vertical alignment, and left and right standard sections.
 */
public class RoadFileManager extends DataFormat {

	/**
	 * Returns false only when the final calculation fails. Missing or repeated tags never stop the
	 * load; they leave that field at the item's default. This method clears nothing, so items are
	 * appended to whatever the manager already holds.
	 */
	protected boolean loadRoadDocument(Document doc)
	{
		NodeList lineNodeList = doc.getDocumentElement().getChildNodes();
		// Only direct children of the root are checked. Whitespace text nodes have names that
		// match no branch and are skipped.
		for (int i = 0; i < lineNodeList.getLength(); i++) {
			String bIsNode = lineNodeList.item(i).getNodeName();
	
			if (bIsNode.equals("Settings"))
			{
				Element nodeItem = (Element)lineNodeList.item(i);

				// getElementsByTagName searches all descendants, so a nested tag with the same
				// name also counts. Any count other than one resets the start station to 0.
				NodeList elementItemList = nodeItem.getElementsByTagName("startStation");
				if (elementItemList.getLength() == 1)
				{
					StakeRoadManager.getInstance().setStartStation(NumberParser.toDouble(elementItemList.item(0).getTextContent().trim()));
				}
				else
				{
					StakeRoadManager.getInstance().setStartStation(0.00);
				}
			}
			else if (bIsNode.equals("StationsEquation"))
			{
				Element nodeItem = (Element)lineNodeList.item(i);
				
				NodeList elementItemList = nodeItem.getElementsByTagName("equation");
				for (int j = 0; j < elementItemList.getLength(); j++) {
					Element elementItem = (Element)elementItemList.item(j);
					
					// A missing "before" or "after" leaves that station at the item's default, and
					// the equation is still added.
					tagBrokenChainItem item3 = new tagBrokenChainItem();
					NodeList elementChildList = elementItem.getElementsByTagName("before");
					if (elementChildList.getLength() == 1)
						item3.setBeforeStation(NumberParser.toDouble(elementChildList.item(0).getTextContent().trim()));
					
					elementChildList = elementItem.getElementsByTagName("after");
					if (elementChildList.getLength() == 1)
						item3.setAfterStation(NumberParser.toDouble(elementChildList.item(0).getTextContent().trim()));
					
					StakeRoadManager.getInstance().addBrokenChainItem(item3);
				}
			}
			else if (bIsNode.equals("HorizontalAlignment"))
			{
				Element nodeItem = (Element)lineNodeList.item(i);
				String nType = "";
				
				// The first "type" in document order decides the design type. Because the search
				// is recursive, this may be an element's own "type" if no alignment-level one
				// comes before it.
				NodeList elementItemList = nodeItem.getElementsByTagName("type");
				if (elementItemList.getLength() >= 1)
				{
					nType = elementItemList.item(0).getTextContent().trim();
				}
			
				// Any value other than "1" or "0" sets no design type and adds no horizontal
				// items.
				if (nType.equals("1"))
				{
					StakeRoadManager.getInstance().setDesignType(DesignType.DESIGN_TYPE_INTERSECT);
					
					elementItemList = nodeItem.getElementsByTagName("element");
					for (int j = 0; j < elementItemList.getLength(); j++) {
						Element elementItem = (Element)elementItemList.item(j);
						
						tagIntersectItem item = new tagIntersectItem();
						
						NodeList elementChildList = elementItem.getElementsByTagName("name");
						if (elementChildList.getLength() == 1)
							item.setName(elementChildList.item(0).getTextContent().trim());
						else
							item.setName(TextUtil.format2("Pt%d", StakeRoadManager.getInstance().getIntersectCount() + 1));
						
						// The file's x is stored as north and y as east.
						elementChildList = elementItem.getElementsByTagName("x");
						if (elementChildList.getLength() == 1)
							item.setNorth(NumberParser.toDouble(elementChildList.item(0).getTextContent().trim()));
						
						elementChildList = elementItem.getElementsByTagName("y");
						if (elementChildList.getLength() == 1)
							item.setEast(NumberParser.toDouble(elementChildList.item(0).getTextContent().trim()));

						elementChildList = elementItem.getElementsByTagName("station");
						if (elementChildList.getLength() == 1)
						{
							// a station may be given as "before=after"; the value after '=' is used
							String text = elementChildList.item(0).getTextContent().trim();
							// For example, "1000=1005.3" gives 1005.3. Text without '=' is parsed
							// as it is.
							if (text.indexOf('=') >= 0)
							{
								text = text.substring(text.indexOf('=') + 1);
							}
							item.setMileage(NumberParser.toDouble(text.trim()));
						}
						
						elementChildList = elementItem.getElementsByTagName("radius");
						if (elementChildList.getLength() == 1)
							item.setRadius(NumberParser.toDouble(elementChildList.item(0).getTextContent().trim()));
						
						elementChildList = elementItem.getElementsByTagName("in");
						if (elementChildList.getLength() == 1)
							item.setInLength(NumberParser.toDouble(elementChildList.item(0).getTextContent().trim()));
						
						elementChildList = elementItem.getElementsByTagName("out");
						if (elementChildList.getLength() == 1)
							item.setOutLength(NumberParser.toDouble(elementChildList.item(0).getTextContent().trim()));
						
						StakeRoadManager.getInstance().addIntersectItem(item);
					}
				}
				else if (nType.equals("0"))
				{
					StakeRoadManager.getInstance().setDesignType(DesignType.DESIGN_TYPE_ELEMENT);

					elementItemList = nodeItem.getElementsByTagName("element");
					for (int j = 0; j < elementItemList.getLength(); j++) {
						Element elementItem = (Element)elementItemList.item(j);
						
						tagElementItem item = new tagElementItem();
						
						NodeList elementChildList = elementItem.getElementsByTagName("type");
						int nElementType = 0;
						if (elementChildList.getLength() == 1)
							nElementType = NumberParser.toInt(elementChildList.item(0).getTextContent().trim());
						
						// the file holds the azimuth in radians, it is stored in degrees
						double dAzimuth = 0.0;
						elementChildList = elementItem.getElementsByTagName("angle1");
						if (elementChildList.getLength() == 1)
							dAzimuth = NumberParser.toDouble(elementChildList.item(0).getTextContent().trim())*180/Math.PI;
						
						double dLength = 0.0;
						elementChildList = elementItem.getElementsByTagName("length");
						if (elementChildList.getLength() == 1)
							dLength = NumberParser.toDouble(elementChildList.item(0).getTextContent().trim());
						
						// the first element also supplies the start point of the alignment
						if (StakeRoadManager.getInstance().getElementCount() <= 0)
						{
							double x = 0.0;
							elementChildList = elementItem.getElementsByTagName("x1");
							if (elementChildList.getLength() == 1)
								x = NumberParser.toDouble(elementChildList.item(0).getTextContent().trim());
							
							double y = 0.0;
							elementChildList = elementItem.getElementsByTagName("y1");
							if (elementChildList.getLength() == 1)
								y = NumberParser.toDouble(elementChildList.item(0).getTextContent().trim());
							
							double l = 0.0;
							elementChildList = elementItem.getElementsByTagName("l1");
							if (elementChildList.getLength() == 1)
								l = NumberParser.toDouble(elementChildList.item(0).getTextContent().trim());
							
							item.setType(ElementType.ELEMENT_TYPE_POINT);
							item.setNorth(x);
							item.setEast(y);
							item.setMileage(l);
							item.setAzimuth(dAzimuth);
							StakeRoadManager.getInstance().addElementItem(item);
							
							// The point item has already been handed to the manager, so it must
							// not be reused for the element.
							item = new tagElementItem();
						}
						
						elementChildList = elementItem.getElementsByTagName("pz");
						if (elementChildList.getLength() == 1)
							item.setDirectionR(elementChildList.item(0).getTextContent().trim().equals("1"));
						
						item.setLength(dLength);
						item.setAzimuth(dAzimuth);
						
						if (nElementType == 1)	//直线
						{
							item.setType(ElementType.ELEMENT_TYPE_LINE);
						}
						else if (nElementType == 2)	//圆曲线
						{
							// rou is a curvature; a radius of -1 stands for zero curvature
							elementChildList = elementItem.getElementsByTagName("rou1");
							if (elementChildList.getLength() == 1)
							{
								// For example, rou 0.002 gives radius 500. Magnitudes at or below
								// 1e-6 are treated as zero.
								double rou = NumberParser.toDouble(elementChildList.item(0).getTextContent().trim());
								if (Math.abs(rou) > 0.000001)
									item.setStartRadius(1.0/rou);
								else
									item.setStartRadius(-1.0);
							}
							
							item.setType(ElementType.ELEMENT_TYPE_CIRCLE);
						}
						else if (nElementType == 3)	//缓和曲线
						{
							item.setType(ElementType.ELEMENT_TYPE_EASE);
							
							// For an easement curve, rou1 gives the start radius and rou2 the end
							// radius, with the same 1/rou and -1 rules. For example, rou1 0 and
							// rou2 0.004 give -1 and 250.
							elementChildList = elementItem.getElementsByTagName("rou1");
							if (elementChildList.getLength() == 1)
							{
								double rou = NumberParser.toDouble(elementChildList.item(0).getTextContent().trim());
								if (Math.abs(rou) > 0.000001)
									item.setStartRadius(1.0/rou);
								else
									item.setStartRadius(-1.0);
							}
							
							elementChildList = elementItem.getElementsByTagName("rou2");
							if (elementChildList.getLength() == 1)
							{
								double rou = NumberParser.toDouble(elementChildList.item(0).getTextContent().trim());
								if (Math.abs(rou) > 0.000001)
									item.setEndRadius(1.0/rou);
								else
									item.setEndRadius(-1.0);
							}
						}
						else
						{
							// Unknown element types are skipped. If this is the first element, its
							// start point has already been added.
							continue;
						}
						
						StakeRoadManager.getInstance().addElementItem(item);
					}
				}
			}
			else if (bIsNode.equals("VerticalAlignment"))
			{
				Element nodeItem = (Element)lineNodeList.item(i);
				
				NodeList elementItemList = nodeItem.getElementsByTagName("element");
				for (int j = 0; j < elementItemList.getLength(); j++) {
					Element elementItem = (Element)elementItemList.item(j);
	
					tagVtcSectionItem item2 = new tagVtcSectionItem();
					NodeList elementChildList = elementItem.getElementsByTagName("mile");
					// "mile" is used first. "station" in "before=after" form is the fallback when
					// "mile" is missing or repeated.
					if (elementChildList != null && elementChildList.getLength() == 1)
					{
						item2.setMileage(NumberParser.toDouble(elementChildList.item(0).getTextContent().trim()));
					}
					else
					{
						elementChildList = elementItem.getElementsByTagName("station");
						if (elementChildList.getLength() == 1)
						{
							String textInfo = elementChildList.item(0).getTextContent().trim();
							if (textInfo.indexOf('=') >= 0)
								textInfo = textInfo.substring(textInfo.indexOf('=') + 1);
							item2.setMileage(NumberParser.toDouble(textInfo.trim()));
						}
					}
					
					elementChildList = elementItem.getElementsByTagName("height");
					if (elementChildList.getLength() == 1)
						item2.setHeight(NumberParser.toDouble(elementChildList.item(0).getTextContent().trim()));
					
					elementChildList = elementItem.getElementsByTagName("radius");
					if (elementChildList != null && elementChildList.getLength() == 1)
					{
						item2.setRadius(NumberParser.toDouble(elementChildList.item(0).getTextContent().trim()));
					}
					
					StakeRoadManager.getInstance().addVtcSectionItem(item2);
				}
			}
			else if (bIsNode.equals("StandardSection"))
			{
				Element nodeItem = (Element)lineNodeList.item(i);
				
				NodeList elementItemList = nodeItem.getElementsByTagName("left");
				if (elementItemList.getLength() == 1)
				{
					// nodeItem is reused to walk down into "left", then each template, then
					// Superelevation and Widening. It no longer points at the section node.
					nodeItem = (Element)elementItemList.item(0);
					
					// This recursive search also returns the nested superelevation and widening
					// "element" nodes. These have no "template" child, so the check below skips
					// them.
					elementItemList = nodeItem.getElementsByTagName("element");
					for (int j = 0; j < elementItemList.getLength(); j++) {
						Element elementItem = (Element)elementItemList.item(j);						
						
						NodeList elementChildList = elementItem.getElementsByTagName("template");
						if (elementChildList.getLength() == 1)
						{
							nodeItem = (Element)elementChildList.item(0);
							
							tagRoadSectionItem item = new tagRoadSectionItem();
							elementChildList = nodeItem.getElementsByTagName("name");
							if (elementChildList.getLength() == 1)
							{
								// the section name is stored Base64 encoded
								String strName = elementChildList.item(0).getTextContent().trim();
								strName = new String( Base64.decode(strName.getBytes(), Base64.NO_WRAP));
								item.setName(strName);
							}
							
							elementChildList = nodeItem.getElementsByTagName("width");
							if (elementChildList.getLength() == 1)
							{
								item.setWidth(NumberParser.toDouble(elementChildList.item(0).getTextContent().trim()));
							}
							
							// slopes are given in percent
							elementChildList = nodeItem.getElementsByTagName("slope");
							if (elementChildList.getLength() == 1)
							{
								// For example, 2 in the file is stored as 0.02.
								item.setSlope(NumberParser.toDouble(elementChildList.item(0).getTextContent().trim()) * 0.01);
							}
							
							elementChildList = nodeItem.getElementsByTagName("delta_elevation");
							if (elementChildList.getLength() == 1)
							{
								item.setDeltaElevation(NumberParser.toDouble(elementChildList.item(0).getTextContent().trim()));
							}
							
							// Superelevation and Widening are looked up under the outer element,
							// not under its template.
							elementChildList = elementItem.getElementsByTagName("Superelevation");
							if (elementChildList.getLength() == 1)
							{
								nodeItem = (Element)elementChildList.item(0);
								
								elementChildList = nodeItem.getElementsByTagName("element");
								for (int k = 0; k < elementChildList.getLength(); k++) {
									Element elementItem2 = (Element)elementChildList.item(k);
	
									tagSuperHighItem item2 = new tagSuperHighItem();
	
									NodeList elementChildList2 = elementItem2.getElementsByTagName("method");
									if (elementChildList2.getLength() == 1)
									{
										// Method 1 is linear, 2 is the 3rd-order parabola, 3 is
										// the 4th-order parabola, and any other number is linear.
										// If "method" is missing or repeated, the item keeps its
										// default mode.
										int nType = NumberParser.toInt(elementChildList2.item(0).getTextContent().trim());
										if (nType == 1)
										{
											item2.setMode(SurerMode.SURER_MODE_LINEAR);
										}
										else if (nType == 2)
										{
											item2.setMode(SurerMode.SURER_MODE_PARABOLA_3);
										}
										else if (nType == 3)
										{
											item2.setMode(SurerMode.SURER_MODE_PARABOLA_4);
										}
										else
										{
											item2.setMode(SurerMode.SURER_MODE_LINEAR);
										}
									}
	
									
									elementChildList2 = elementItem2.getElementsByTagName("station");
									if (elementChildList2.getLength() == 1)
									{
										String textInfo = elementChildList2.item(0).getTextContent().trim();
										if (textInfo.indexOf('=') >= 0)
											textInfo = textInfo.substring(textInfo.indexOf('=') + 1);
										item2.setMileage(NumberParser.toDouble(textInfo.trim()));										
									}
									
									elementChildList2 = elementItem2.getElementsByTagName("slope");
									if (elementChildList2.getLength() == 1)
									{
										// Superelevation slopes are percentages too. For example,
										// 4 becomes 0.04.
										item2.setSlope(NumberParser.toDouble(elementChildList2.item(0).getTextContent().trim()) * 0.01);
									}
	
									item.addSuperHighItem(item2);
								}
							}
							
							
							elementChildList = elementItem.getElementsByTagName("Widening");
							if (elementChildList.getLength() == 1)
							{
								nodeItem = (Element)elementChildList.item(0);
								
								elementChildList = nodeItem.getElementsByTagName("element");
								for (int k = 0; k < elementChildList.getLength(); k++) {
									Element elementItem2 = (Element)elementChildList.item(k);
									
									tagSuperWidenItem item2 = new tagSuperWidenItem();
									
									NodeList elementChildList2 = elementItem2.getElementsByTagName("method");
									if (elementChildList2.getLength() == 1)
									{
										int nType = NumberParser.toInt(elementChildList2.item(0).getTextContent().trim());
										if (nType == 1)
										{
											item2.setMode(SurerMode.SURER_MODE_LINEAR);
										}
										else if (nType == 2)
										{
											item2.setMode(SurerMode.SURER_MODE_PARABOLA_3);
										}
										else if (nType == 3)
										{
											item2.setMode(SurerMode.SURER_MODE_PARABOLA_4);
										}
										else
										{
											item2.setMode(SurerMode.SURER_MODE_LINEAR);
										}
									}
	
									
									elementChildList2 = elementItem2.getElementsByTagName("station");
									if (elementChildList2.getLength() == 1)
									{
										String textInfo = elementChildList2.item(0).getTextContent().trim();
										if (textInfo.indexOf('=') >= 0)
											textInfo = textInfo.substring(textInfo.indexOf('=') + 1);
										item2.setMileage(NumberParser.toDouble(textInfo));										
									}
									
									elementChildList2 = elementItem2.getElementsByTagName("width");
									if (elementChildList2.getLength() == 1)
									{
										item2.setWidth(NumberParser.toDouble(elementChildList2.item(0).getTextContent().trim()));
									}
	
									item.addSuperWidenItem(item2);
								}
								
							}
							
							// false adds the section to the left side; the right side below passes
							// true.
							StakeRoadManager.getInstance().addRoadSectionItem(false, item);
						}
					}
				}
				
				
				// The section node is fetched again from the child list because nodeItem was
				// reassigned while reading the left side.
				elementItemList = ((Element)lineNodeList.item(i)).getElementsByTagName("right");
				if (elementItemList.getLength() == 1)
				{
					nodeItem = (Element)elementItemList.item(0);
					
					elementItemList = nodeItem.getElementsByTagName("element");
					for (int j = 0; j < elementItemList.getLength(); j++) {
						Element elementItem = (Element)elementItemList.item(j);						
						
						NodeList elementChildList = elementItem.getElementsByTagName("template");
						if (elementChildList.getLength() == 1)
						{
							nodeItem = (Element)elementChildList.item(0);
							
							tagRoadSectionItem item = new tagRoadSectionItem();
							elementChildList = nodeItem.getElementsByTagName("name");
							if (elementChildList.getLength() == 1)
							{
								String strName = elementChildList.item(0).getTextContent().trim();
								strName = new String( Base64.decode(strName.getBytes(), Base64.NO_WRAP));
								item.setName(strName);
							}
							
							elementChildList = nodeItem.getElementsByTagName("width");
							if (elementChildList.getLength() == 1)
							{
								item.setWidth(NumberParser.toDouble(elementChildList.item(0).getTextContent().trim()));
							}
							
							// Slope percent to ratio, as on the left side. For example, -1.5
							// becomes -0.015.
							elementChildList = nodeItem.getElementsByTagName("slope");
							if (elementChildList.getLength() == 1)
							{
								item.setSlope(NumberParser.toDouble(elementChildList.item(0).getTextContent().trim()) * 0.01);
							}
							
							elementChildList = nodeItem.getElementsByTagName("delta_elevation");
							if (elementChildList.getLength() == 1)
							{
								item.setDeltaElevation(NumberParser.toDouble(elementChildList.item(0).getTextContent().trim()));
							}
							
							elementChildList = elementItem.getElementsByTagName("Superelevation");
							if (elementChildList.getLength() == 1)
							{
								nodeItem = (Element)elementChildList.item(0);
								
								elementChildList = nodeItem.getElementsByTagName("element");
								for (int k = 0; k < elementChildList.getLength(); k++) {
									Element elementItem2 = (Element)elementChildList.item(k);
	
									tagSuperHighItem item2 = new tagSuperHighItem();
	
									NodeList elementChildList2 = elementItem2.getElementsByTagName("method");
									if (elementChildList2.getLength() == 1)
									{
										int nType = NumberParser.toInt(elementChildList2.item(0).getTextContent().trim());
										if (nType == 1)
										{
											item2.setMode(SurerMode.SURER_MODE_LINEAR);
										}
										else if (nType == 2)
										{
											item2.setMode(SurerMode.SURER_MODE_PARABOLA_3);
										}
										else if (nType == 3)
										{
											item2.setMode(SurerMode.SURER_MODE_PARABOLA_4);
										}
										else
										{
											item2.setMode(SurerMode.SURER_MODE_LINEAR);
										}
									}
	
									
									elementChildList2 = elementItem2.getElementsByTagName("station");
									if (elementChildList2.getLength() == 1)
									{
										String textInfo = elementChildList2.item(0).getTextContent().trim();
										if (textInfo.indexOf('=') >= 0)
											textInfo = textInfo.substring(textInfo.indexOf('=') + 1);
										item2.setMileage(NumberParser.toDouble(textInfo));										
									}
									
									elementChildList2 = elementItem2.getElementsByTagName("slope");
									if (elementChildList2.getLength() == 1)
									{
										item2.setSlope(NumberParser.toDouble(elementChildList2.item(0).getTextContent().trim()) * 0.01);
									}
	
									item.addSuperHighItem(item2);
								}
							}
							
							
							elementChildList = elementItem.getElementsByTagName("Widening");
							if (elementChildList.getLength() == 1)
							{
								nodeItem = (Element)elementChildList.item(0);
								
								elementChildList = nodeItem.getElementsByTagName("element");
								for (int k = 0; k < elementChildList.getLength(); k++) {
									Element elementItem2 = (Element)elementChildList.item(k);
									
									tagSuperWidenItem item2 = new tagSuperWidenItem();
									
									NodeList elementChildList2 = elementItem2.getElementsByTagName("method");
									if (elementChildList2.getLength() == 1)
									{
										int nType = NumberParser.toInt(elementChildList2.item(0).getTextContent().trim());
										if (nType == 1)
										{
											item2.setMode(SurerMode.SURER_MODE_LINEAR);
										}
										else if (nType == 2)
										{
											item2.setMode(SurerMode.SURER_MODE_PARABOLA_3);
										}
										else if (nType == 3)
										{
											item2.setMode(SurerMode.SURER_MODE_PARABOLA_4);
										}
										else
										{
											item2.setMode(SurerMode.SURER_MODE_LINEAR);
										}
									}
	
									
									elementChildList2 = elementItem2.getElementsByTagName("station");
									if (elementChildList2.getLength() == 1)
									{
										String textInfo = elementChildList2.item(0).getTextContent().trim();
										if (textInfo.indexOf('=') >= 0)
											textInfo = textInfo.substring(textInfo.indexOf('=') + 1);
										item2.setMileage(NumberParser.toDouble(textInfo));										
									}
									
									elementChildList2 = elementItem2.getElementsByTagName("width");
									if (elementChildList2.getLength() == 1)
									{
										item2.setWidth(NumberParser.toDouble(elementChildList2.item(0).getTextContent().trim()));
									}
	
									item.addSuperWidenItem(item2);
								}
								
							}
							
							// true adds the section to the right side.
							StakeRoadManager.getInstance().addRoadSectionItem(true, item);
						}
					}
				}
				
				
			}
		}
		
		// Calculation runs once, after every child has been read, so the order of sections in the
		// file does not matter.
		ErrorType eError = StakeRoadManager.getInstance().calculate();
		// An invalid length result still counts as a successful load. Every other error makes the
		// method return false.
		if (eError != ErrorType.SUCCEED && eError != ErrorType.ERROR_TYPE_LENGTH_INVALID)
		{
			return false;
		}
		
		return true;
	}
}
