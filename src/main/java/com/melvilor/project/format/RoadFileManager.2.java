package com.melvilor.project.format;
import com.melvilor.base.NumberParser;
import com.melvilor.base.StringSplitter;
import com.melvilor.lineroadlib.CalcResult;
import com.melvilor.lineroadlib.CrossSectionType;
import com.melvilor.lineroadlib.DesignType;
import com.melvilor.lineroadlib.SectionNodeType;
import com.melvilor.lineroadlib.SurerMode;
import com.melvilor.lineroadlib.VtcSectionCalcMode;
import com.melvilor.lineroadlib.tagBrokenChainItem;
import com.melvilor.lineroadlib.tagCoordinateItem;
import com.melvilor.lineroadlib.tagCrossSectionItem;
import com.melvilor.lineroadlib.tagElementItem;
import com.melvilor.lineroadlib.tagIntersectItem;
import com.melvilor.lineroadlib.tagRoadSectionItem;
import com.melvilor.lineroadlib.tagSectionNode;
import com.melvilor.lineroadlib.tagSlopeCrossSectionItem;
import com.melvilor.lineroadlib.tagSlopeItem;
import com.melvilor.lineroadlib.tagSuperHighItem;
import com.melvilor.lineroadlib.tagSuperWidenItem;
import com.melvilor.lineroadlib.tagVtcSectionItem;
import com.melvilor.survey.road.StakeRoadManager;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Imports road design data from a road library XML file into the shared StakeRoadManager instance.
 */
public class RoadFileManager extends DataFormatManager {

	//道路库导入
    private boolean importRoadLibrary(String strFileName) {
    	// The manager is cleared before anything is read. Every failure path below therefore
    	// leaves it empty or holding only the sections read so far, and nothing of the previous
    	// road survives a failed import.
    	StakeRoadManager.getInstance().clear();
    	
        DocumentBuilderFactory domfac = DocumentBuilderFactory.newInstance();
        // 禁止解析外部实体；解析器不支持这些特性时忽略
        try {
            domfac.setFeature("http://xml.org/sax/features/external-general-entities", false);
            domfac.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
        }

        DocumentBuilder domBuilder;
        try {
            domBuilder = domfac.newDocumentBuilder();
        } catch (Exception e1) {
            return false;
        }

        File file = new File(strFileName);

        Document document;
        try {
            file.createNewFile();
            // A read or parse error prints the stack trace and returns false, with the manager
            // already cleared.
            document = domBuilder.parse(file);
        } catch (SAXException e) {
            e.printStackTrace();
            return false;

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        Element taskElement = null;
        // getElementsByTagName searches descendants only, so the document root itself never
        // matches. The first RoadLibrary found in document order is used and any later ones are
        // ignored.
        NodeList nodeListTask = document.getDocumentElement().getElementsByTagName("RoadLibrary");
        if (nodeListTask.getLength() <= 0) {
            return false;
        }
        taskElement = (Element) nodeListTask.item(0);
        // Child nodes include whitespace text nodes. Their names match none of the branches below,
        // so they are skipped before any cast to Element. Sections are applied in document order,
        // which matters for SuperHigh and Widen: they edit road sections that Cross_Section must
        // already have added.
        NodeList nodeList = taskElement.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node1 = nodeList.item(i);

            String name = node1.getNodeName();
            if (name.equals("Scisson")) // 断链
            {
            	// Like every lookup here, this matches descendants at any depth, not only direct
            	// children. Broken chain items are added in file order.
            	NodeList nodeList_Scisson = ((Element) node1).getElementsByTagName("Scisson_Item");
                for (int j = 0; j < nodeList_Scisson.getLength(); j++) {
                	Node node_Scisson_Item = nodeList_Scisson.item(j);
                	
                	tagBrokenChainItem pScissonItem = new tagBrokenChainItem();
                	
                	NodeList childList_Item = ((Element) node_Scisson_Item).getElementsByTagName("Before_mileage");
                	// Throughout this method a field is set only when exactly one matching element
                	// exists. A missing or duplicated tag leaves the field at the default of a
                	// freshly created item, and the item is still added.
                	if (childList_Item.getLength() == 1) {
                		pScissonItem.setBeforeMileage(NumberParser.toDouble(childList_Item.item(0).getTextContent().trim()));
                	}
                	
                	childList_Item = ((Element) node_Scisson_Item).getElementsByTagName("After_mileage");
                	if (childList_Item.getLength() == 1) {
                		pScissonItem.setAfterMileage(NumberParser.toDouble(childList_Item.item(0).getTextContent().trim()));
                	}
                	StakeRoadManager.getInstance().addBrokenChain(pScissonItem);
                }
            }
            else if (name.equals("Flat_Curve")) // 平曲线
            {
                Element scissionElement = (Element) node1;
                
            	NodeList nodeList_FlatCurve = scissionElement.getElementsByTagName("FlatcurveType");
                // Without a FlatcurveType element the design type is left as the manager holds it,
                // and the switch below acts on that value.
                if (nodeList_FlatCurve.getLength() == 1) {
                	String strFlatCurveType = nodeList_FlatCurve.item(0).getTextContent().trim();

                	if (strFlatCurveType.equals("0")) // 交点法
                    {
                    	StakeRoadManager.getInstance().setDesignType(DesignType.DESIGN_TYPE_INTERSECT);
                    } else if (strFlatCurveType.equals("1")) // 元素法
                    {
                    	StakeRoadManager.getInstance().setDesignType(DesignType.DESIGN_TYPE_ELEMENT);
                    } else if (strFlatCurveType.equals("2"))
					{
                    	// Type "2" is read the same way as "1", including the LINEELEMENT/ELEMENT
                    	// lookup below.
                    	StakeRoadManager.getInstance().setDesignType(DesignType.DESIGN_TYPE_ELEMENT);
                    } 
					else if (strFlatCurveType.equals("3")) // 坐标法
					{
						StakeRoadManager.getInstance().setDesignType(DesignType.DESIGN_TYPE_COORDINATE);
                    } else {
                    	// Any other value selects DESIGN_TYPE_NULL, which reaches the default
                    	// branch of the switch, so no flat curve items are read.
                    	StakeRoadManager.getInstance().setDesignType(DesignType.DESIGN_TYPE_NULL);
                    }
                }

				switch (StakeRoadManager.getInstance().getDesignType()) {
                case DESIGN_TYPE_INTERSECT: { //交点法
                    NodeList nodeList_Flat_Curve = scissionElement.getElementsByTagName("CROSSPT");
                    for (int j = 0; j < nodeList_Flat_Curve.getLength(); j++) {
                        Node node_Curve_Item = nodeList_Flat_Curve.item(j);
                        tagIntersectItem pIntersectItem = new tagIntersectItem();

                        Element itemElement = (Element) node_Curve_Item;

                        NodeList childList_Item = itemElement.getElementsByTagName("Name");
                        if (childList_Item.getLength() == 1) {
                            pIntersectItem.setName(childList_Item.item(0).getTextContent().trim());
                        }

                        childList_Item = itemElement.getElementsByTagName("Dx");
                        if (childList_Item.getLength() == 1) {
                            pIntersectItem.setDx(NumberParser.toDouble(childList_Item.item(0).getTextContent().trim()));
                        }

                        childList_Item = itemElement.getElementsByTagName("Dy");
                        if (childList_Item.getLength() == 1) {
                            pIntersectItem.setDy(NumberParser.toDouble(childList_Item.item(0).getTextContent().trim()));
                        }

                        childList_Item = itemElement.getElementsByTagName("Mileage");
                        if (childList_Item.getLength() == 1) {
                            pIntersectItem.setMileage(NumberParser.toDouble(childList_Item.item(0).getTextContent().trim()));
                        }

                        childList_Item = itemElement.getElementsByTagName("Radius");
                        if (childList_Item.getLength() == 1) {
                            pIntersectItem.setRadius(NumberParser.toDouble(childList_Item.item(0).getTextContent().trim()));
                        }

                        childList_Item = itemElement.getElementsByTagName("CurveLength_Left");
                        if (childList_Item.getLength() == 1) {
                            pIntersectItem.setCurveLengthLeft(NumberParser.toDouble(childList_Item.item(0).getTextContent().trim()));
                        }

                        childList_Item = itemElement.getElementsByTagName("CurveA_Left");
                        if (childList_Item.getLength() == 1) {
                            pIntersectItem.setCurveALeft(NumberParser.toDouble(childList_Item.item(0).getTextContent().trim()));
                        }

                        childList_Item = itemElement.getElementsByTagName("CurveLength_Right");
                        if (childList_Item.getLength() == 1) {
                            pIntersectItem.setCurveLengthRight(NumberParser.toDouble(childList_Item.item(0).getTextContent().trim()));
                        }

                        childList_Item = itemElement.getElementsByTagName("CurveA_Right");
                        if (childList_Item.getLength() == 1) {
                            pIntersectItem.setCurveARight(NumberParser.toDouble(childList_Item.item(0).getTextContent().trim()));
                        }

                        childList_Item = itemElement.getElementsByTagName("InputLength");
                        if (childList_Item.getLength() == 1) {
                            // Only the value 1 gives true; 0 or any other number gives false. The
                            // same rule applies to every flag read with toInt(...) == 1 in this
                            // method.
                            pIntersectItem.setInputLength(NumberParser.toInt(childList_Item.item(0).getTextContent().trim()) == 1);
                        }

                        childList_Item = itemElement.getElementsByTagName("LineLength");
                        if (childList_Item.getLength() == 1) {
                            pIntersectItem.setLineLength(NumberParser.toDouble(childList_Item.item(0).getTextContent().trim()));
                        }

                        // An intersection point is added even when some of its fields were absent.
                        StakeRoadManager.getInstance().addIntersect(pIntersectItem);
                    }
                    break;
                }
                case DESIGN_TYPE_ELEMENT: { //元素法
                    NodeList nodeList_Flat_Curve = scissionElement.getElementsByTagName("LINEELEMENT");
                    for (int j = 0; j < nodeList_Flat_Curve.getLength(); j++) {
						Node node_Curve_Item = nodeList_Flat_Curve.item(j);
                        tagElementItem pElementItem = new tagElementItem();

                        Element itemElement = (Element) node_Curve_Item;
                        NodeList childList_Item = itemElement.getElementsByTagName("Dx");
                        if (childList_Item.getLength() == 1) {
                        	pElementItem.setDx(NumberParser.toDouble(childList_Item.item(0).getTextContent().trim()));
                        }

                        childList_Item = itemElement.getElementsByTagName("Dy");
                        if (childList_Item.getLength() == 1) {
                        	pElementItem.setDy(NumberParser.toDouble(childList_Item.item(0).getTextContent().trim()));
                        }

                        childList_Item = itemElement.getElementsByTagName("Mileage");
                        if (childList_Item.getLength() == 1) {
                        	pElementItem.setMileage(NumberParser.toDouble(childList_Item.item(0).getTextContent().trim()));
                        }

                        childList_Item = itemElement.getElementsByTagName("Deviation");
                        if (childList_Item.getLength() == 1) {
                        	pElementItem.setDeviation(NumberParser.toInt(childList_Item.item(0).getTextContent().trim()) == 1);
                        }

                        childList_Item = itemElement.getElementsByTagName("StartRadius");
                        if (childList_Item.getLength() == 1) {
                        	pElementItem.setStartRadius(NumberParser.toDouble(childList_Item.item(0).getTextContent().trim()));
                        }

                        childList_Item = itemElement.getElementsByTagName("EndRadius");
                        if (childList_Item.getLength() == 1) {
                        	pElementItem.setEndRadius(NumberParser.toDouble(childList_Item.item(0).getTextContent().trim()));
                        }

                        childList_Item = itemElement.getElementsByTagName("Length");
                        if (childList_Item.getLength() == 1) {
                        	pElementItem.setLength(NumberParser.toDouble(childList_Item.item(0).getTextContent().trim()));
                        }

                        childList_Item = itemElement.getElementsByTagName("Azimuth");
                        if (childList_Item.getLength() == 1) {
                        	pElementItem.setAzimuth(NumberParser.toDouble(childList_Item.item(0).getTextContent().trim()));
                        }

                        childList_Item = itemElement.getElementsByTagName("Type");
                        if (childList_Item.getLength() == 1) {
                        	// The file numbers element types from 1, while ElementType.fromValue
                        	// takes the value one lower. A Type of 1 is passed as 0.
                        	pElementItem.setType(com.melvilor.lineroadlib.ElementType.fromValue(NumberParser.toInt(childList_Item.item(0).getTextContent().trim()) - 1));
                        }

                        // A point element supplies the start mileage of the route. With several
                        // point elements, the last one read wins.
                        if (pElementItem.getType() == com.melvilor.lineroadlib.ElementType.ELEMENT_TYPE_POINT) {
                            StakeRoadManager.getInstance().setStartMileage(pElementItem.getMileage());
                        }

                        StakeRoadManager.getInstance().addElement(pElementItem);
                    }
                    //没有LINEELEMENT节点时按ELEMENT节点读取
                    if (nodeList_Flat_Curve.getLength() <= 0 ) {
                        nodeList_Flat_Curve = scissionElement.getElementsByTagName("ELEMENT");
                        for (int j = 0; j < nodeList_Flat_Curve.getLength(); j++) {
                            Node node_Curve_Item = nodeList_Flat_Curve.item(j);
                            tagElementItem pElementItem = new tagElementItem();

                            Element itemElement = (Element) node_Curve_Item;

                            //ParseElementItem
                            NodeList childList_Item = itemElement.getElementsByTagName("Type");
                            if (childList_Item.getLength() == 1) {
                                pElementItem.setType(com.melvilor.lineroadlib.ElementType.fromValue(NumberParser.toInt(childList_Item.item(0).getTextContent().trim()) - 1));
                            }

                            // Which tags are read depends on the element type, so Type is parsed
                            // first. An entry without a Type keeps the item's default type. A type
                            // without a case here is added with no further fields read.
                            switch (pElementItem.getType()) {
                            case ELEMENT_TYPE_POINT:
                                childList_Item = itemElement.getElementsByTagName("Dx");
                                if (childList_Item.getLength() == 1) {
                                	pElementItem.setDx(NumberParser.toDouble(childList_Item.item(0).getTextContent().trim()));
                                }

                                childList_Item = itemElement.getElementsByTagName("Dy");
                                if (childList_Item.getLength() == 1) {
                                	pElementItem.setDy(NumberParser.toDouble(childList_Item.item(0).getTextContent().trim()));
                                }

                                childList_Item = itemElement.getElementsByTagName("Mileage");
                                if (childList_Item.getLength() == 1) {
                                	pElementItem.setMileage(NumberParser.toDouble(childList_Item.item(0).getTextContent().trim()));
                                }

                                // A missing Mileage still sets the start mileage, to the item's
                                // default mileage.
                                StakeRoadManager.getInstance().setStartMileage(pElementItem.getMileage());
                                break;
                            case ELEMENT_TYPE_LINE:
                                pElementItem.setType(com.melvilor.lineroadlib.ElementType.ELEMENT_TYPE_LINE);
                                childList_Item = itemElement.getElementsByTagName("Length");
                                if (childList_Item.getLength() == 1) {
                                	pElementItem.setLength(NumberParser.toDouble(childList_Item.item(0).getTextContent().trim()));
                                }

                                childList_Item = itemElement.getElementsByTagName("Azimuth");
                                if (childList_Item.getLength() == 1) {
                                	pElementItem.setAzimuth(NumberParser.toDouble(childList_Item.item(0).getTextContent().trim()));
                                }

                                //当前为第1条直线时，从已读入的元素中更新起始点坐标方位角
                                if (StakeRoadManager.getInstance().getElementCount() == 1) {
                                    tagElementItem firstElementItem = new tagElementItem();
                                    StakeRoadManager.getInstance().getElement(0, firstElementItem);
                                    firstElementItem.setAzimuth(pElementItem.getAzimuth());
                                    StakeRoadManager.getInstance().setElement(0, firstElementItem);
                                }
                                break;
                            case ELEMENT_TYPE_CIRCLE: {
                                childList_Item = itemElement.getElementsByTagName("Length");
                                if (childList_Item.getLength() == 1) {
                                	pElementItem.setLength(NumberParser.toDouble(childList_Item.item(0).getTextContent().trim()));
                                }

                                double dRadius = 0.0;
                                childList_Item = itemElement.getElementsByTagName("Radius");
                                if (childList_Item.getLength() == 1) {
                                	dRadius = NumberParser.toDouble(childList_Item.item(0).getTextContent().trim());
                                }
                                // The sign of Radius carries the turn direction. The radius is
                                // stored as its absolute value; a negative radius gives deviation
                                // false, and zero or positive gives true. For example, -500 gives
                                // start radius 500 with deviation false.
                                pElementItem.setStartRadius(Math.abs(dRadius));
                                if (dRadius < 0) {
                                	pElementItem.setDeviation(false);
                                } else {
                                	pElementItem.setDeviation(true);
                                }

                                //前一元素为缓和曲线时，用本圆曲线更新其终点半径和偏向
                                if (StakeRoadManager.getInstance().getElementCount() > 1) {
                                    tagElementItem preElementItem = new tagElementItem();
                                    StakeRoadManager.getInstance().getElement(
                                    		StakeRoadManager.getInstance().getElementCount() - 1, preElementItem);
									//ELEMENT_TYPE_EASE
                                    if (preElementItem.getType() == com.melvilor.lineroadlib.ElementType.ELEMENT_TYPE_EASE) {
										// A transition curve entering this circle ends at the
										// circle's radius and turns the same way. ELEMENT entries
										// give no end radius for a transition curve, so it is
										// filled in here when the following circle is read.
										preElementItem.setEndRadius(pElementItem.getStartRadius());
										preElementItem.setDeviation(pElementItem.getDeviation());
										StakeRoadManager.getInstance().setElement(
												StakeRoadManager.getInstance().getElementCount() - 1, preElementItem);
                                    }
                                }
                                break;
                            }
                            case ELEMENT_TYPE_EASE: {
                                childList_Item = itemElement.getElementsByTagName("Length");
                                if (childList_Item.getLength() == 1) {
                                	pElementItem.setLength(NumberParser.toDouble(childList_Item.item(0).getTextContent().trim()));
                                }
                                // A transition curve that follows a circle starts at that circle's
                                // radius and direction. Its end radius is set only if a circle
                                // comes next; before a line it keeps the item's default.
                                if (StakeRoadManager.getInstance().getElementCount() > 1) {
                                    tagElementItem preElementItem = new tagElementItem();
                                    StakeRoadManager.getInstance().getElement(
                                    		StakeRoadManager.getInstance().getElementCount() - 1, preElementItem);
                                    if (preElementItem.getType() == com.melvilor.lineroadlib.ElementType.ELEMENT_TYPE_CIRCLE) {
										pElementItem.setStartRadius(preElementItem.getStartRadius());
										pElementItem.setDeviation(preElementItem.getDeviation());
                                    }
                                }
                                break;
                            }
                            default:
                                break;
                            }
                            // Every ELEMENT entry is added. The adjustments above change earlier
                            // stored entries, not only this one.
                            StakeRoadManager.getInstance().addElement(pElementItem);
                        }
                    }
                    break;
                }
                case DESIGN_TYPE_COORDINATE: //坐标法
                {
                	NodeList nodeList_Flat_Curve = scissionElement.getElementsByTagName("COORDINATE");
                    for (int j = 0; j < nodeList_Flat_Curve.getLength(); j++) {
                        Node node_Curve_Item = nodeList_Flat_Curve.item(j);
                        tagCoordinateItem pCoordinateItem = new tagCoordinateItem();

                        Element itemElement = (Element) node_Curve_Item;

                        NodeList childList_Item = itemElement.getElementsByTagName("Dx");
                        if (childList_Item.getLength() == 1) {
                        	pCoordinateItem.setDx(NumberParser.toDouble(childList_Item.item(0).getTextContent().trim()));
                        }

                        childList_Item = itemElement.getElementsByTagName("Dy");
                        if (childList_Item.getLength() == 1) {
                        	pCoordinateItem.setDy(NumberParser.toDouble(childList_Item.item(0).getTextContent().trim()));
                        }

                        childList_Item = itemElement.getElementsByTagName("Mileage");
                        if (childList_Item.getLength() == 1) {
                        	pCoordinateItem.setMileage(NumberParser.toDouble(childList_Item.item(0).getTextContent().trim()));
                        }

                        childList_Item = itemElement.getElementsByTagName("Radius");
                        if (childList_Item.getLength() == 1) {
                        	pCoordinateItem.setRadius(NumberParser.toDouble(childList_Item.item(0).getTextContent().trim()));
                        }
                        
                        childList_Item = itemElement.getElementsByTagName("Deviation");
                        if (childList_Item.getLength() == 1) {
                        	pCoordinateItem.setDeviation(NumberParser.toInt(childList_Item.item(0).getTextContent().trim()) == 1);
                        }
                        
                        childList_Item = itemElement.getElementsByTagName("Type");
                        if (childList_Item.getLength() == 1) {
                        	// Coordinate types are also numbered from 1 in the file, so the value
                        	// passed to fromValue is one lower.
                        	pCoordinateItem.setType(com.melvilor.lineroadlib.CoordinateType.fromValue(NumberParser.toInt(childList_Item.item(0).getTextContent().trim()) - 1));
                        }
                        
                        StakeRoadManager.getInstance().addCoordinate(pCoordinateItem);
                    }
                    break;
                }
                default:
                	break;
                }
            }
            else if (name.equals("Vertical_Curve")) // 纵断面
            {
                Element verticalCurveElement = (Element) node1;

                // An absent or unrecognised Vertical_Curve_Type leaves the calculation mode as the
                // manager holds it.
                NodeList nodeList_Vertical_Curve_Type = verticalCurveElement.getElementsByTagName("Vertical_Curve_Type");
                if (nodeList_Vertical_Curve_Type.getLength() == 1) {
                	String strCurveType = nodeList_Vertical_Curve_Type.item(0).getTextContent().trim();

                	if (strCurveType.equals("0")) // 圆单竖曲线
                    {
                    	StakeRoadManager.getInstance().setVtcSectionCalcMode(VtcSectionCalcMode.VTC_SECTION_CALC_MODE_CIRCULAR);
                    } else if (strCurveType.equals("1")) // 抛物线
                    {
                    	StakeRoadManager.getInstance().setVtcSectionCalcMode(VtcSectionCalcMode.VTC_SECTION_CALC_MODE_PARABOLA);
                    } else if (strCurveType.equals("2")) // 等角抛物线
                    {
                    	StakeRoadManager.getInstance().setVtcSectionCalcMode(VtcSectionCalcMode.VTC_SECTION_CALC_MODE_APARABOLA);
                    }
                }

                NodeList nodeList_Curve_Item = verticalCurveElement.getElementsByTagName("Curve_Item");
                for (int j = 0; j < nodeList_Curve_Item.getLength(); j++) {
                    Node node_Curve_Item = nodeList_Curve_Item.item(j);
                    tagVtcSectionItem pVertInfo = new tagVtcSectionItem();

                    Element itemElement = (Element) node_Curve_Item;

                    NodeList childList_Item = itemElement.getElementsByTagName("Mileage");
                    if (childList_Item.getLength() == 1) {
                    	pVertInfo.setMileage(NumberParser.toDouble(childList_Item.item(0).getTextContent().trim()));
                    }

                    childList_Item = itemElement.getElementsByTagName("High");
                    if (childList_Item.getLength() == 1) {
                    	pVertInfo.setHeight(NumberParser.toDouble(childList_Item.item(0).getTextContent().trim()));
                    }

                    childList_Item = itemElement.getElementsByTagName("Radius");
                    if (childList_Item.getLength() == 1) {
                    	pVertInfo.setRadius(NumberParser.toDouble(childList_Item.item(0).getTextContent().trim()));
                    }

                    childList_Item = itemElement.getElementsByTagName("AfterBroken");
                    if (childList_Item.getLength() == 1) {
                    	pVertInfo.setAfterBroken(NumberParser.toInt(childList_Item.item(0).getTextContent().trim()) == 1);
                    }

                    // Tag names are case sensitive. Vertical items use "inputLength" while
                    // intersection points use "InputLength", and each is matched only in its own
                    // spelling.
                    childList_Item = itemElement.getElementsByTagName("inputLength");
                    if (childList_Item.getLength() == 1) {
                    	pVertInfo.setInputLength(NumberParser.toInt(childList_Item.item(0).getTextContent().trim()) == 1);
                    }

                    childList_Item = itemElement.getElementsByTagName("CurveL");
                    if (childList_Item.getLength() == 1) {
                    	pVertInfo.setCurveLength(NumberParser.toDouble(childList_Item.item(0).getTextContent().trim()));
                    }
                    
                    StakeRoadManager.getInstance().addVtcSection(pVertInfo);
                }
            }
            else if (name.equals("Cross_Section")) // 横断面
            {
                NodeList nodeList_Section = ((Element) node1).getElementsByTagName("Section");
                for (int j = 0; j < nodeList_Section.getLength(); j++) {
                    Node node_Section_Item = nodeList_Section.item(j);
                    tagRoadSectionItem pSectionItem = new tagRoadSectionItem();

                    Element itemElement = (Element) node_Section_Item;

                    NodeList childList_Item = itemElement.getElementsByTagName("ModuleName");
                    if (childList_Item.getLength() == 1) {
                    	pSectionItem.setModuleName(childList_Item.item(0).getTextContent().trim());
                    }

                    childList_Item = itemElement.getElementsByTagName("Width");
                    if (childList_Item.getLength() == 1) {
                    	pSectionItem.setWidth(NumberParser.toDouble(childList_Item.item(0).getTextContent().trim()));
                    }

                    childList_Item = itemElement.getElementsByTagName("Slope");
                    if (childList_Item.getLength() == 1) {
                    	// Slope is stored in the file as a percentage and kept as a ratio: 2
                    	// becomes 0.02.
                    	pSectionItem.setSlope(NumberParser.toDouble(childList_Item.item(0).getTextContent().trim()) * 0.01);
                    }

                    childList_Item = itemElement.getElementsByTagName("Roadteeth");
                    if (childList_Item.getLength() == 1) {
                    	pSectionItem.setRoadTeeth(NumberParser.toDouble(childList_Item.item(0).getTextContent().trim()));
                    }

                    boolean bLeftOrRight = false;
                    childList_Item = itemElement.getElementsByTagName("LeftOrRight");
                    if (childList_Item.getLength() == 1) {
                    	// A missing tag or any value other than 1 passes false.
                    	bLeftOrRight = (NumberParser.toInt(childList_Item.item(0).getTextContent().trim()) == 1);
                    }
                    // SuperHigh and Widen later look sections up by side and InSectionIndex, so
                    // they depend on the sections added here.
                    StakeRoadManager.getInstance().addRoadSection(bLeftOrRight, pSectionItem);
                }
            }
            else if (name.equals("Change_Section")) // 变化截面
            {
            }
            else if (name.equals("SuperHigh")) // 超高参数
            {
                NodeList nodeList_SuperHigh = ((Element) node1).getElementsByTagName("SuperHighItem");

                for (int j = 0; j < nodeList_SuperHigh.getLength(); j++) {
                    Element itemElementSuperHigh = (Element) nodeList_SuperHigh.item(j);

                    boolean bLeft = false;
                    NodeList childList_LeftRight = itemElementSuperHigh.getElementsByTagName("LeftRight");
                    if (childList_LeftRight.getLength() == 1) {
                        bLeft = NumberParser.toInt(childList_LeftRight.item(0).getTextContent().trim()) == 1;
                    }

                    // A missing InSectionIndex keeps -1, and any negative index skips the item.
                    int nSectionIndex = -1;
                    childList_LeftRight = itemElementSuperHigh.getElementsByTagName("InSectionIndex");
                    if (childList_LeftRight.getLength() == 1) {
                        nSectionIndex = NumberParser.toInt(childList_LeftRight.item(0).getTextContent().trim());
                    }

                    if (nSectionIndex < 0) {
                        continue;
                    }

                    childList_LeftRight = itemElementSuperHigh.getElementsByTagName("Value_Array");
                    if (childList_LeftRight.getLength() == 1) {
                    	tagRoadSectionItem pItem = new tagRoadSectionItem();
                        // The existing section is fetched, extended with every Value, and written
                        // back whole with setRoadSection.
                        StakeRoadManager.getInstance().getRoadSection(bLeft, nSectionIndex, pItem);
                        NodeList childList_Value = ((Element) childList_LeftRight.item(0)).getElementsByTagName("Value");
                        for (int k = 0; k < childList_Value.getLength(); k++) {
                        	tagSuperHighItem superHighItem = new tagSuperHighItem();

                        	StringSplitter stringSplitter = new StringSplitter();
                        	// Each Value holds "mileage|slope|mode", with the slope as a
                        	// percentage. For example, "1200|3|1" gives mileage 1200, slope 0.03
                        	// and SURER_MODE_PARABOLA_3.
                        	stringSplitter.split(childList_Value.item(k).getTextContent().trim(), "\\|");
                        	superHighItem.setMileage(stringSplitter.getDouble(0));
                        	superHighItem.setSlope(stringSplitter.getDouble(1) * 0.01);

                        	// Modes 0, 1 and 2 map to SURER_MODE_LINEAR, SURER_MODE_PARABOLA_3 and
                        	// SURER_MODE_PARABOLA_4. Any other mode leaves the item's default.
                        	if (stringSplitter.getInt(2) == 0) {
                        		superHighItem.setMode(SurerMode.SURER_MODE_LINEAR);
                        	} else if (stringSplitter.getInt(2) == 1) {
                        		superHighItem.setMode(SurerMode.SURER_MODE_PARABOLA_3);
                        	} else if (stringSplitter.getInt(2) == 2) {
                        		superHighItem.setMode(SurerMode.SURER_MODE_PARABOLA_4);
                        	}

                        	pItem.addSuperHigh(superHighItem);
                        }
                        StakeRoadManager.getInstance().setRoadSection(bLeft, nSectionIndex, pItem);
                    }
                }
            } else if (name.equals("Widen")) // 加宽参数
            {
                NodeList nodeList_SuperHigh = ((Element) node1).getElementsByTagName("WidenItem");

                for (int j = 0; j < nodeList_SuperHigh.getLength(); j++) {
                    Element itemElementSuperHigh = (Element) nodeList_SuperHigh.item(j);

                    boolean bLeft = false;
                    NodeList childList_LeftRight = itemElementSuperHigh.getElementsByTagName("LeftRight");
                    if (childList_LeftRight.getLength() == 1) {
                        bLeft = NumberParser.toInt(childList_LeftRight.item(0).getTextContent().trim()) == 1;
                    }

                    int nSectionIndex = -1;
                    childList_LeftRight = itemElementSuperHigh.getElementsByTagName("InSectionIndex");
                    if (childList_LeftRight.getLength() == 1) {
                        nSectionIndex = NumberParser.toInt(childList_LeftRight.item(0).getTextContent().trim());
                    }

                    if (nSectionIndex < 0) {
                        continue;
                    }

                    childList_LeftRight = itemElementSuperHigh.getElementsByTagName("Value_Array");
                    if (childList_LeftRight.getLength() == 1) {
                    	tagRoadSectionItem pItem = new tagRoadSectionItem();
                        StakeRoadManager.getInstance().getRoadSection(bLeft, nSectionIndex, pItem);
                        NodeList childList_Value = ((Element) childList_LeftRight.item(0)).getElementsByTagName("Value");
                        for (int k = 0; k < childList_Value.getLength(); k++) {
                        	tagSuperWidenItem superWidenItem = new tagSuperWidenItem();

                        	StringSplitter stringSplitter = new StringSplitter();
                        	// Widen values use the same "mileage|width|mode" layout. The width is
                        	// kept as read, without the percent scaling applied to SuperHigh
                        	// slopes.
                        	stringSplitter.split(childList_Value.item(k).getTextContent().trim(), "\\|");
                        	superWidenItem.setMileage(stringSplitter.getDouble(0));
                        	superWidenItem.setWidth(stringSplitter.getDouble(1));

                        	if (stringSplitter.getInt(2) == 0) {
                        		superWidenItem.setMode(SurerMode.SURER_MODE_LINEAR);
                        	} else if (stringSplitter.getInt(2) == 1) {
                        		superWidenItem.setMode(SurerMode.SURER_MODE_PARABOLA_3);
                        	} else if (stringSplitter.getInt(2) == 2) {
                        		superWidenItem.setMode(SurerMode.SURER_MODE_PARABOLA_4);
                        	}

                        	pItem.addSuperWiden(superWidenItem);
                        }
                        StakeRoadManager.getInstance().setRoadSection(bLeft, nSectionIndex, pItem);
                    }
                }
            } else if (name.equals("CrossSect")) // 横断面点
            {
                NodeList nodeList_Section = ((Element) node1).getElementsByTagName("CrossSectItem");
                for (int j = 0; j < nodeList_Section.getLength(); j++) {
                    Node node_Section_Item = nodeList_Section.item(j);
                    tagCrossSectionItem pItem = new tagCrossSectionItem();

                    Element itemElement = (Element) node_Section_Item;

                    NodeList childList_Item = itemElement.getElementsByTagName("Mileage");
                    if (childList_Item.getLength() == 1) {
                    	pItem.setMileage(NumberParser.toDouble(childList_Item.item(0).getTextContent().trim()));
                    }

                    String strSection = "";
                    childList_Item = itemElement.getElementsByTagName("Value_Array");
                    if (childList_Item.getLength() == 1) {
                    	strSection = childList_Item.item(0).getTextContent().trim();
                    }

                    // 逗号分隔时每个节点三个值，否则为空格分隔的两个值
                    StringSplitter stringSplitter = new StringSplitter();
                    // With commas, each node is a name, distance and height. For example,
                    // "A,0,10.5,B,3.5,10.2" gives nodes (A, 0, 10.5) and (B, 3.5, 10.2). A
                    // trailing group of fewer than three values is dropped.
                    if (strSection.indexOf(',') >= 0) {
                        int nItem = stringSplitter.split(strSection, ",");
                        int k = 0;
                        while (k < nItem - 2) {
                            tagSectionNode sectionNode = new tagSectionNode();

                            sectionNode.setName(stringSplitter.getString(k));
                            sectionNode.setDistance(stringSplitter.getDouble(k + 1));
                            sectionNode.setHeight(stringSplitter.getDouble(k + 2));

                            pItem.addNode(sectionNode);
                            k += 3;
                        }
                    } else {
                        // Without commas, each node is an unnamed distance and height pair. For
                        // example, "0 10.5 3.5 10.2" gives two nodes, and an odd trailing value is
                        // dropped. An empty Value_Array also takes this branch and yields no nodes
                        // when split returns fewer than two items.
                        int nItem = stringSplitter.split(strSection, " ");
                        int k = 0;
                        while (k < nItem - 1) {
                            tagSectionNode sectionNode = new tagSectionNode();

                            sectionNode.setDistance(stringSplitter.getDouble(k));
                            sectionNode.setHeight(stringSplitter.getDouble(k + 1));

                            pItem.addNode(sectionNode);
                            k += 2;
                        }
                    }
                    StakeRoadManager.getInstance().addCrossSection(pItem);
                    // The cross section type becomes CROSS_SECTION_TYPE_POINT only when at least
                    // one CrossSectItem exists. It is set again for every item.
                    StakeRoadManager.getInstance().setCrossSectionType(CrossSectionType.CROSS_SECTION_TYPE_POINT);
                }
            }
            else if (name.equals("SlopeCrossSection")) // 边坡横断面
            {
                Element slopeCrossSectionElement = (Element) node1;
                // Three parallel lists share one index per SlopeCrossSection_Array entry: the
                // item, its Index value, and its packed side/type attribute.
                List<tagSlopeCrossSectionItem> slopeCrossSectionItemList = new ArrayList<>();
                List<Integer> SlopeSectionIndexList = new ArrayList<>();
                List<Integer> SlopeSectionAttrList = new ArrayList<>();

                // SlopeCrossSectionArray
                NodeList nodeList_SlopeCrossSection_Array =
                		slopeCrossSectionElement.getElementsByTagName("SlopeCrossSection_Array");
                for (int j = 0; j < nodeList_SlopeCrossSection_Array.getLength(); j++) {
                    Node node_Curve_Item = nodeList_SlopeCrossSection_Array.item(j);
                    tagSlopeCrossSectionItem pSlopeCrossSectionItem = new tagSlopeCrossSectionItem();

                    Element itemElement = (Element) node_Curve_Item;

                    int nSlopeSectionIndex = -1;
                    NodeList childList_Item = itemElement.getElementsByTagName("Index");
                    if (childList_Item.getLength() == 1) {
                    	nSlopeSectionIndex = NumberParser.toInt(childList_Item.item(0).getTextContent().trim());
                    }

                    int nLeft = 0;
                    childList_Item = itemElement.getElementsByTagName("LeftRight");
                    if (childList_Item.getLength() == 1) {
                    	nLeft = (NumberParser.toInt(childList_Item.item(0).getTextContent().trim()) == 1) ? 1 : 0;
                    }

                    int nRef = 0;
                    childList_Item = itemElement.getElementsByTagName("Type");
                    if (childList_Item.getLength() == 1) {
                    	nRef = (NumberParser.toInt(childList_Item.item(0).getTextContent().trim()) == 1) ? 1 : 0;
                    }

                    childList_Item = itemElement.getElementsByTagName("Mileage");
                    if (childList_Item.getLength() == 1) {
                    	pSlopeCrossSectionItem.setMileage(NumberParser.toDouble(childList_Item.item(0).getTextContent().trim()));
                    }

                    slopeCrossSectionItemList.add(pSlopeCrossSectionItem);
                    SlopeSectionIndexList.add(nSlopeSectionIndex);
                    // Bit 0 holds LeftRight and bit 1 holds Type, and each counts as set only when
                    // equal to 1. For example, LeftRight 1 with Type 1 packs to 3, which the final
                    // loop unpacks into (true, true).
                    SlopeSectionAttrList.add((nRef != 0 ? 2 : 0) | nLeft);
                }

                //Slope Item Array
				nodeList_SlopeCrossSection_Array = slopeCrossSectionElement.getElementsByTagName("SlopeItem_Array");
                for (int j = 0; j < nodeList_SlopeCrossSection_Array.getLength(); j++) {
                    Element itemElement = (Element) nodeList_SlopeCrossSection_Array.item(j);
                    NodeList childList_Item = itemElement.getElementsByTagName("Index");

                    // A slope item's Index selects the cross section by its position in
                    // SlopeCrossSection_Array order, not by that section's own Index value. A
                    // missing or out-of-range Index skips the slope item.
                    int SlopeIndex = -1;
                    if (childList_Item.getLength() == 1) {
                    	SlopeIndex = NumberParser.toInt(childList_Item.item(0).getTextContent().trim());
                    }

                    tagSlopeCrossSectionItem pSlopeCrossSectionItem = null;
                    if( (SlopeIndex < 0) || (SlopeIndex >= slopeCrossSectionItemList.size()) ){
						continue;
					}else{
                        // The list holds the same objects that are passed to the manager below, so
                        // slopes added here appear in those sections.
                        pSlopeCrossSectionItem = slopeCrossSectionItemList.get(SlopeIndex);
                    }
                    if (pSlopeCrossSectionItem != null) {
                    	tagSlopeItem pSlopeItem = new tagSlopeItem();

                        childList_Item = itemElement.getElementsByTagName("Mode");
                        if (childList_Item.getLength() == 1) {
                        	// Mode is passed to SectionNodeType.fromValue as read, without the
                        	// minus one used for element types.
                        	pSlopeItem.setMode(SectionNodeType.fromValue(NumberParser.toInt(childList_Item.item(0).getTextContent().trim())));
                        }

                        childList_Item = itemElement.getElementsByTagName("SlopeH");
                        if (childList_Item.getLength() == 1) {
                        	pSlopeItem.setSlopeHeight(NumberParser.toDouble(childList_Item.item(0).getTextContent().trim()));
                        }

                        childList_Item = itemElement.getElementsByTagName("SlopeScale");
                        if (childList_Item.getLength() == 1) {
                        	pSlopeItem.setSlopeScale(NumberParser.toDouble(childList_Item.item(0).getTextContent().trim()));
                        }

                        childList_Item = itemElement.getElementsByTagName("Width");
                        if (childList_Item.getLength() == 1) {
                        	pSlopeItem.setWidth(NumberParser.toDouble(childList_Item.item(0).getTextContent().trim()));
                        }

                        pSlopeCrossSectionItem.addSlope(pSlopeItem);
                    }
                }

                // Sections are handed over only after all slope items are attached, in file order.
                // The Index list supplies only the count here.
                for (int j = 0; j < SlopeSectionIndexList.size(); j++) {
                	tagSlopeCrossSectionItem slopeCrossSectionItem = slopeCrossSectionItemList.get(j);

                	StakeRoadManager.getInstance().addSlopeCrossSection((SlopeSectionAttrList.get(j) & 1) > 0, (SlopeSectionAttrList.get(j) & 2) > 0, slopeCrossSectionItem);
                }
            }
        }
        // Returns true only if the calculation succeeds. When it fails, the imported data stays in
        // the manager.
        return (StakeRoadManager.getInstance().calculate() == CalcResult.SUCCEED);
    }
}
