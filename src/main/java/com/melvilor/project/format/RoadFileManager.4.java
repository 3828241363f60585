package com.melvilor.project.format;

import com.melvilor.base.NumberParser;
import com.melvilor.base.StringSplitter;
import com.melvilor.lineroadlib.CalcResult;
import com.melvilor.lineroadlib.DesignType;
import com.melvilor.lineroadlib.SurerMode;
import com.melvilor.lineroadlib.VtcSectionCalcMode;
import com.melvilor.lineroadlib.tagCoordinateItem;
import com.melvilor.lineroadlib.tagElementItem;
import com.melvilor.lineroadlib.tagIntersectItem;
import com.melvilor.lineroadlib.tagRoadSectionItem;
import com.melvilor.lineroadlib.tagSuperHighItem;
import com.melvilor.lineroadlib.tagSuperWidenItem;
import com.melvilor.lineroadlib.tagVtcSectionItem;
import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Imports road design data from XML into the shared StakeRoadManager.
 */
public class RoadFileManager extends DataFormat {

    //导入道路线元数据
    private boolean importRoadDesign(String strFname) {
        // Reads a road design XML file into the StakeRoadManager singleton and returns whether its
        // calculation succeeds. The manager is cleared first, so any early return leaves it empty
        // or holding only the sections read so far.
        com.melvilor.survey.road.StakeRoadManager.getInstance().clear();

        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
        // 禁止解析外部实体；解析器不支持时忽略
        try {
            // These flags ask the parser not to resolve external entities. A parser that rejects
            // either feature name throws, and that is swallowed so that parsing goes on with the
            // factory defaults.
            docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (Exception ignored) {
        }
        DocumentBuilder db;
        try {
            db = docFactory.newDocumentBuilder();
        } catch (Exception e1) {
            return false;
        }

        //读取道路设计文件
        File tmpFile = new File(strFname);

        Document doc;
        try {
            // If the path does not exist, this creates an empty file. Parsing an empty file throws
            // SAXException, so a missing file ends in the false return below rather than the
            // IOException branch.
            tmpFile.createNewFile();

            doc = db.parse(tmpFile);
        } catch (SAXException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            // 读取文件出错
            return false;
        }

        //////////////////////////////////////////////////////////////////////////////////////////
        //查找是否存在RoadDesign
        NodeList nodeListRoadDesign = doc.getDocumentElement().getElementsByTagName("RoadDesign");
        // getElementsByTagName searches only below the root element, so a root that is itself
        // RoadDesign is not found. Any nested RoadDesign counts, and only the first in document
        // order is used.
        if (nodeListRoadDesign.getLength() <= 0) {
            //不存在
            return false;
        }
        Node nodeRoadDesign = nodeListRoadDesign.item(0);
        //////////////////////////////////////////////////////////////////////////////////////////

        //依次读取 Section
        NodeList nodeListRoadDesignItem = nodeRoadDesign.getChildNodes();
        // Sections are handled in document order, and child text and whitespace nodes match no
        // name and fall through. Section_SuperHigh and Section_Widen look up cross-section items
        // by index, so a Section_CrossSection must come before them in the file or those lookups
        // find nothing added yet.
        for (int i = 0; i < nodeListRoadDesignItem.getLength(); i++) {
            Node nodeItem = nodeListRoadDesignItem.item(i);
            String strNodeName = nodeItem.getNodeName();
            if (strNodeName.equals("Section_BrokenChain")) {
                // 断链段
                nodeItem.getChildNodes().getLength();

            } else if (strNodeName.equals("Section_FlatCurve")) {
                // 平曲线段

                //查找 FlatCurveType 标签
                Element element = (Element)nodeItem;
                // getElementsByTagName searches all descendants. If FlatCurveType appears more
                // than once anywhere in this section, it is ignored like a missing tag, and the
                // design type keeps whatever value it already had.
                NodeList nodeListFlatCurveType = element.getElementsByTagName("FlatCurveType");
                if (nodeListFlatCurveType.getLength() == 1) {
                    //调用.item(i)方法获得子节点，调用getTextContent()获得内容
                    String strFlatCurveType = nodeListFlatCurveType.item(0).getTextContent().trim();
                    //<FlatCurveType>0</FlatCurveType>
                    if (strFlatCurveType.equals("0")) {
                        // Value 0 selects intersection-point design, which reads Intersection tags
                        // below.
                        com.melvilor.survey.road.StakeRoadManager.getInstance().setDesignType(DesignType.DESIGN_TYPE_INTERSECT);

                    } else if (strFlatCurveType.equals("1")) {
                        // Types 1 and 2 both map to element design and are read the same way.
                        com.melvilor.survey.road.StakeRoadManager.getInstance().setDesignType(DesignType.DESIGN_TYPE_ELEMENT);

                    } else if (strFlatCurveType.equals("2")) {
                        com.melvilor.survey.road.StakeRoadManager.getInstance().setDesignType(DesignType.DESIGN_TYPE_ELEMENT);

                    } else if (strFlatCurveType.equals("3")) {
                        // Value 3 selects coordinate design, which reads Coordinate tags below.
                        com.melvilor.survey.road.StakeRoadManager.getInstance().setDesignType(DesignType.DESIGN_TYPE_COORDINATE);

                    } else {

                        // Any other text, including an unrecognized number, sets a null design
                        // type, so no flat curve items are read from this section.
                        com.melvilor.survey.road.StakeRoadManager.getInstance().setDesignType(DesignType.DESIGN_TYPE_NULL);

                    }
                }

                // This switches on the manager's current design type, not only on what this
                // section set. A section without a usable FlatCurveType is therefore read using
                // the type left by an earlier section.
                switch (com.melvilor.survey.road.StakeRoadManager.getInstance().getDesignType()) {
                    // With no design type, nothing from this section is added.
                    case DESIGN_TYPE_NULL:
                        break;

                    case DESIGN_TYPE_INTERSECT: {
                        NodeList nodeListIntersection = element.getElementsByTagName("Intersection");
                        for (int nIndex = 0; nIndex < nodeListIntersection.getLength(); nIndex++) {
                            Node nodeIntersection = nodeListIntersection.item(nIndex);
                            tagIntersectItem intersectItem = new tagIntersectItem();

                            Element elementIntersection = (Element)nodeIntersection;
                            //查找 Name 标签
                            NodeList nodeListTmp = elementIntersection.getElementsByTagName("Name");
                            // Here and below, a tag found more or less than once anywhere under
                            // the item is skipped, and that field keeps the item's default value.
                            if (nodeListTmp.getLength() == 1) {
                                intersectItem.setName(nodeListTmp.item(0).getTextContent().trim());
                            }

                            //查找 North 标签
                            nodeListTmp = elementIntersection.getElementsByTagName("North");
                            if (nodeListTmp.getLength() == 1) {
                                intersectItem.setNorth(NumberParser.parseDouble(nodeListTmp.item(0).getTextContent().trim()));
                            }

                            //查找 East 标签
                            nodeListTmp = elementIntersection.getElementsByTagName("East");
                            if (nodeListTmp.getLength() == 1) {
                                intersectItem.setEast(NumberParser.parseDouble(nodeListTmp.item(0).getTextContent().trim()));
                            }

                            //查找 Mileage 标签
                            nodeListTmp = elementIntersection.getElementsByTagName("Mileage");
                            if (nodeListTmp.getLength() == 1) {
                                intersectItem.setMileage(NumberParser.parseDouble(nodeListTmp.item(0).getTextContent().trim()));
                            }

                            //查找 Radius 标签
                            nodeListTmp = elementIntersection.getElementsByTagName("Radius");
                            if (nodeListTmp.getLength() == 1) {
                                intersectItem.setRadius(NumberParser.parseDouble(nodeListTmp.item(0).getTextContent().trim()));
                            }

                            //查找 Length_Left 标签
                            nodeListTmp = elementIntersection.getElementsByTagName("Length_Left");
                            if (nodeListTmp.getLength() == 1) {
                                intersectItem.setLengthLeft(NumberParser.parseDouble(nodeListTmp.item(0).getTextContent().trim()));
                            }

                            //查找 Angle_Left 标签
                            nodeListTmp = elementIntersection.getElementsByTagName("Angle_Left");
                            if (nodeListTmp.getLength() == 1) {
                                intersectItem.setAngleLeft(NumberParser.parseDouble(nodeListTmp.item(0).getTextContent().trim()));
                            }
                            //查找 Length_Right 标签
                            nodeListTmp = elementIntersection.getElementsByTagName("Length_Right");
                            if (nodeListTmp.getLength() == 1) {
                                intersectItem.setLengthRight(NumberParser.parseDouble(nodeListTmp.item(0).getTextContent().trim()));
                            }

                            //查找 Angle_Right 标签
                            nodeListTmp = elementIntersection.getElementsByTagName("Angle_Right");
                            if (nodeListTmp.getLength() == 1) {
                                intersectItem.setAngleRight(NumberParser.parseDouble(nodeListTmp.item(0).getTextContent().trim()));
                            }

                            //查找 Input_Length 标签
                            nodeListTmp = elementIntersection.getElementsByTagName("Input_Length");
                            if (nodeListTmp.getLength() == 1) {
                                // This flag is true only when the value is exactly 1. Absent keeps
                                // the default, and any other number, such as 2, gives false.
                                intersectItem.setInputLength(NumberParser.parseInt(nodeListTmp.item(0).getTextContent().trim()) == 1);
                            }

                            //查找 Line_Length 标签
                            nodeListTmp = elementIntersection.getElementsByTagName("Line_Length");
                            if (nodeListTmp.getLength() == 1) {
                                intersectItem.setLineLength(NumberParser.parseDouble(nodeListTmp.item(0).getTextContent().trim()));
                            }

                            com.melvilor.survey.road.StakeRoadManager.getInstance().addIntersectItem(intersectItem);

                        }
                        break;
                    }

                    case DESIGN_TYPE_ELEMENT : {
                        NodeList nodeListLineElement = element.getElementsByTagName("LineElement");
                        for (int nIndex = 0; nIndex < nodeListLineElement.getLength(); nIndex++) {
                            Node nodeLineElement = nodeListLineElement.item(nIndex);
                            tagElementItem elementItem = new tagElementItem();

                            Element elementLineElement = (Element)nodeLineElement;
                            //查找 North 标签
                            NodeList nodeListTmp = elementLineElement.getElementsByTagName("North");
                            if (nodeListTmp.getLength() == 1) {
                                elementItem.setNorth(NumberParser.parseDouble(nodeListTmp.item(0).getTextContent().trim()));
                            }

                            //查找 East 标签
                            nodeListTmp = elementLineElement.getElementsByTagName("East");
                            if (nodeListTmp.getLength() == 1) {
                                elementItem.setEast(NumberParser.parseDouble(nodeListTmp.item(0).getTextContent().trim()));
                            }

                            //查找 Mileage 标签
                            nodeListTmp = elementLineElement.getElementsByTagName("Mileage");
                            if (nodeListTmp.getLength() == 1) {
                                elementItem.setMileage(NumberParser.parseDouble(nodeListTmp.item(0).getTextContent().trim()));
                            }

                            //查找 Deviation 标签
                            nodeListTmp = elementLineElement.getElementsByTagName("Deviation");
                            if (nodeListTmp.getLength() == 1) {
                                // Deviation is true only for the value 1.
                                elementItem.setDeviation(NumberParser.parseInt(nodeListTmp.item(0).getTextContent().trim()) == 1);
                            }

                            //查找 StartRadius 标签
                            nodeListTmp = elementLineElement.getElementsByTagName("StartRadius");
                            if (nodeListTmp.getLength() == 1) {
                                elementItem.setStartRadius(NumberParser.parseDouble(nodeListTmp.item(0).getTextContent().trim()));
                            }

                            //查找 EndRadius 标签
                            nodeListTmp = elementLineElement.getElementsByTagName("EndRadius");
                            if (nodeListTmp.getLength() == 1) {
                                elementItem.setEndRadius(NumberParser.parseDouble(nodeListTmp.item(0).getTextContent().trim()));
                            }

                            //查找 Length 标签
                            nodeListTmp = elementLineElement.getElementsByTagName("Length");
                            if (nodeListTmp.getLength() == 1) {
                                elementItem.setLength(NumberParser.parseDouble(nodeListTmp.item(0).getTextContent().trim()));
                            }

                            //查找 Azimuth 标签
                            nodeListTmp = elementLineElement.getElementsByTagName("Azimuth");
                            if (nodeListTmp.getLength() == 1) {
                                elementItem.setAzimuth(NumberParser.parseDouble(nodeListTmp.item(0).getTextContent().trim()));
                            }

                            //查找 Type 标签
                            nodeListTmp = elementLineElement.getElementsByTagName("Type");
                            if (nodeListTmp.getLength() == 1) {
                                // The file's Type is one-based, so file value 1 becomes
                                // fromValue(0).
                                elementItem.setType(com.melvilor.lineroadlib.ElementType.fromValue(NumberParser.parseInt(nodeListTmp.item(0).getTextContent().trim()) - 1));
                            }

                            // A point-type element also sets the road start point. If several
                            // point elements appear, the last one wins.
                            if (elementItem.getType() == com.melvilor.lineroadlib.ElementType.ELEMENT_TYPE_POINT) {
                                com.melvilor.survey.road.StakeRoadManager.getInstance().setStartPoint(elementItem.getPoint());
                            }

                            com.melvilor.survey.road.StakeRoadManager.getInstance().addElementItem(elementItem);
                        }
                        break;
                    }

                    case DESIGN_TYPE_COORDINATE: {
                        NodeList nodeListCoordinate = element.getElementsByTagName("Coordinate");
                        for (int nIndex = 0; nIndex < nodeListCoordinate.getLength(); nIndex++) {
                            Node nodeCoordinate = nodeListCoordinate.item(nIndex);
                            tagCoordinateItem pointItem = new tagCoordinateItem();

                            Element elementLineElement = (Element)nodeCoordinate;
                            //查找 North 标签
                            NodeList nodeListTmp = elementLineElement.getElementsByTagName("North");
                            if (nodeListTmp.getLength() == 1) {
                                pointItem.setNorth(NumberParser.parseDouble(nodeListTmp.item(0).getTextContent().trim()));
                            }

                            //查找 East 标签
                            nodeListTmp = elementLineElement.getElementsByTagName("East");
                            if (nodeListTmp.getLength() == 1) {
                                pointItem.setEast(NumberParser.parseDouble(nodeListTmp.item(0).getTextContent().trim()));
                            }

                            //查找 Mileage 标签
                            nodeListTmp = elementLineElement.getElementsByTagName("Mileage");
                            if (nodeListTmp.getLength() == 1) {
                                pointItem.setMileage(NumberParser.parseDouble(nodeListTmp.item(0).getTextContent().trim()));
                            }

                            //查找 Radius 标签
                            nodeListTmp = elementLineElement.getElementsByTagName("Radius");
                            if (nodeListTmp.getLength() == 1) {
                                pointItem.setRadius(NumberParser.parseDouble(nodeListTmp.item(0).getTextContent().trim()));
                            }

                            //查找 Deviation 标签
                            nodeListTmp = elementLineElement.getElementsByTagName("Deviation");
                            if (nodeListTmp.getLength() == 1) {
                                pointItem.setDeviation(NumberParser.parseInt(nodeListTmp.item(0).getTextContent().trim()) == 1);
                            }

                            //查找 Type 标签
                            nodeListTmp = elementLineElement.getElementsByTagName("Type");
                            if (nodeListTmp.getLength() == 1) {
                                // As with line elements, Type is one-based in the file, so value 1
                                // becomes fromValue(0).
                                pointItem.setType(com.melvilor.lineroadlib.CoordinateType.fromValue(NumberParser.parseInt(nodeListTmp.item(0).getTextContent().trim()) - 1));
                            }

                            com.melvilor.survey.road.StakeRoadManager.getInstance().addCoordinateItem(pointItem);
                        }
                        break;
                    }

                    default:
                        break;
                }


            } else if (strNodeName.equals("Section_VerticalCurve")) {
                // 纵横断面竖曲线段

                Element element = (Element)nodeItem;

                //查找 VerticalCurveType 标签
                NodeList nodeListVerticalCurveType = element.getElementsByTagName("VerticalCurveType");
                if (nodeListVerticalCurveType.getLength() == 1) {
                    //调用.item(i)方法获得子节点，调用getTextContent()获得内容
                    String strVerticalCurveType = nodeListVerticalCurveType.item(0).getTextContent().trim();
                    //<VerticalCurveType>0</VerticalCurveType>
                    if (strVerticalCurveType.equals("0")) {
                        // Values other than 0, 1 or 2 leave the calculation mode unchanged.
                        com.melvilor.survey.road.StakeRoadManager.getInstance().setVtcCalcMode(VtcSectionCalcMode.VTC_SECTION_CALC_MODE_CIRCULAR);

                    } else if (strVerticalCurveType.equals("1")) {
                        com.melvilor.survey.road.StakeRoadManager.getInstance().setVtcCalcMode(VtcSectionCalcMode.VTC_SECTION_CALC_MODE_PARABOLA);

                    } else if (strVerticalCurveType.equals("2")) {
                        com.melvilor.survey.road.StakeRoadManager.getInstance().setVtcCalcMode(VtcSectionCalcMode.VTC_SECTION_CALC_MODE_APARABOLA);

                    }
                }

                //处理纵横断面数据
                NodeList nodeListVerticalCurveItem = element.getElementsByTagName("VerticalCurveItem");
                // Vertical curve points are added in file order, one per VerticalCurveItem found
                // anywhere in this section.
                for (int j = 0; j < nodeListVerticalCurveItem.getLength(); j++) {
                    Node nodeVerticalCurveItem = nodeListVerticalCurveItem.item(j);
                    tagVtcSectionItem vtcSectionItem = new tagVtcSectionItem();

                    Element elementVerticalCurveItem = (Element)nodeVerticalCurveItem;
                    //查找 Mileage 标签
                    NodeList nodeListTmp = elementVerticalCurveItem.getElementsByTagName("Mileage");
                    if (nodeListTmp.getLength() == 1) {
                        vtcSectionItem.setMileage(NumberParser.parseDouble(nodeListTmp.item(0).getTextContent().trim()));
                    }

                    //查找 High 标签
                    nodeListTmp = elementVerticalCurveItem.getElementsByTagName("High");
                    if (nodeListTmp.getLength() == 1) {
                        vtcSectionItem.setHigh(NumberParser.parseDouble(nodeListTmp.item(0).getTextContent().trim()));
                    }

                    //查找 Radius 标签
                    nodeListTmp = elementVerticalCurveItem.getElementsByTagName("Radius");
                    if (nodeListTmp.getLength() == 1) {
                        vtcSectionItem.setRadius(NumberParser.parseDouble(nodeListTmp.item(0).getTextContent().trim()));
                    }

                    //查找 AfterBroken 标签
                    nodeListTmp = elementVerticalCurveItem.getElementsByTagName("AfterBroken");
                    if (nodeListTmp.getLength() == 1) {
                        vtcSectionItem.setAfterBroken(NumberParser.parseInt(nodeListTmp.item(0).getTextContent().trim())  == 1);
                    }

                    //查找 Input_Length 标签
                    nodeListTmp = elementVerticalCurveItem.getElementsByTagName("Input_Length");
                    if (nodeListTmp.getLength() == 1) {
                        vtcSectionItem.setInputLength(NumberParser.parseInt(nodeListTmp.item(0).getTextContent().trim())  == 1);
                    }

                    //查找 CurveLength 标签
                    nodeListTmp = elementVerticalCurveItem.getElementsByTagName("CurveLength");
                    if (nodeListTmp.getLength() == 1) {
                        vtcSectionItem.setCurveLength(NumberParser.parseDouble(nodeListTmp.item(0).getTextContent().trim()));
                    }

                    // The item is added even when some tags were missing, with those fields left
                    // at their defaults.
                    com.melvilor.survey.road.StakeRoadManager.getInstance().addVtcSectionItem(vtcSectionItem);
                }

            } else if (strNodeName.equals("Section_CrossSection")) {
                // 纵横断面横断面段

                //查找 CrossSectionItem 标签
                Element element = (Element)nodeItem;

                //处理纵横断面数据
                NodeList nodeListCrossSectionItem = element.getElementsByTagName("CrossSectionItem");
                // Each CrossSectionItem found anywhere in this section is appended to the chosen
                // side's list. Its position in that list is the InSectionIndex that later
                // superelevation and widening items refer to.
                for (int j = 0; j < nodeListCrossSectionItem.getLength(); j++) {
                    Node nodeCrossSectionItem = nodeListCrossSectionItem.item(j);
                    tagRoadSectionItem roadSectionItem = new tagRoadSectionItem();

                    Element elementCrossSectionItem = (Element) nodeCrossSectionItem;
                    //查找 ModuleName 标签
                    NodeList nodeListTmp = elementCrossSectionItem.getElementsByTagName("ModuleName");
                    if (nodeListTmp.getLength() == 1) {
                        roadSectionItem.setModuleName(nodeListTmp.item(0).getTextContent().trim());
                    }

                    //查找 Width 标签
                    nodeListTmp = elementCrossSectionItem.getElementsByTagName("Width");
                    if (nodeListTmp.getLength() == 1) {
                        roadSectionItem.setWidth(NumberParser.parseDouble(nodeListTmp.item(0).getTextContent().trim()));
                    }

                    //查找 Slope 标签
                    nodeListTmp = elementCrossSectionItem.getElementsByTagName("Slope");
                    if (nodeListTmp.getLength() == 1) {
                        // The file gives slope in percent, and it is stored as a ratio: 2 becomes
                        // 0.02, and -1.5 becomes -0.015.
                        roadSectionItem.setSlope(NumberParser.parseDouble(nodeListTmp.item(0).getTextContent().trim()) * 0.01);
                    }

                    //查找 RoadTooth 标签
                    nodeListTmp = elementCrossSectionItem.getElementsByTagName("RoadTooth");
                    if (nodeListTmp.getLength() == 1) {
                        roadSectionItem.setRoadTooth(NumberParser.parseDouble(nodeListTmp.item(0).getTextContent().trim()));
                    }

                    //查找 LeftOrRight 标签
                    boolean bRight = false;
                    nodeListTmp = elementCrossSectionItem.getElementsByTagName("LeftOrRight");
                    if (nodeListTmp.getLength() == 1) {
                        // 1 selects the right side. An absent tag or any other value adds the item
                        // to the left side.
                        bRight = NumberParser.parseInt(nodeListTmp.item(0).getTextContent().trim())  == 1;
                    }

                    // Adding happens in file order, so the first item of each side gets index 0.
                    com.melvilor.survey.road.StakeRoadManager.getInstance().addRoadSectionItem(bRight, roadSectionItem);
                }

            } else if (strNodeName.equals("Section_TransverseSlope")) {
                // 纵横断面横坡段

            } else if (strNodeName.equals("Section_SuperHigh")) {
                // 超高段

                //查找 SuperHighItem 标签
                Element elementSuperHighItem = (Element)nodeItem;

                //处理超高数据
                NodeList nodeListSuperHighItem = elementSuperHighItem.getElementsByTagName("SuperHighItem");
                for (int j = 0; j < nodeListSuperHighItem.getLength(); j++) {
                    Element element = (Element) nodeListSuperHighItem.item(j);

                    //查找 Right 标签
                    boolean bRight = false;
                    NodeList nodeListTmp = element.getElementsByTagName("Right");
                    if (nodeListTmp.getLength() == 1) {
                        // 1 selects the right-side cross-section list. Otherwise the left list is
                        // used, and it must match the side used when the section was added.
                        bRight = NumberParser.parseInt(nodeListTmp.item(0).getTextContent().trim()) == 1;
                    }

                    //查找 InSectionIndex 标签
                    int nInSectionIndex = -1;
                    nodeListTmp = element.getElementsByTagName("InSectionIndex");
                    if (nodeListTmp.getLength() == 1) {
                        nInSectionIndex = NumberParser.parseInt(nodeListTmp.item(0).getTextContent().trim());
                    }

                    // An item without an InSectionIndex tag, or with a negative index, has no
                    // target section and is skipped.
                    if (nInSectionIndex < 0) {
                        continue;
                    }

                    //查找 DataArray 标签
                    nodeListTmp = element.getElementsByTagName("DataArray");
                    // The values must sit under exactly one DataArray. Otherwise the whole item is
                    // skipped and the section is left untouched.
                    if (nodeListTmp.getLength() != 1) {
                        continue;
                    }

                    tagRoadSectionItem roadSectionItem = new tagRoadSectionItem();
                    // Fetch the cross-section item read earlier so that the rows below are added
                    // to it. The copy written back at the end of this loop then keeps its width,
                    // slope and other fields along with the new superelevation rows.
                    com.melvilor.survey.road.StakeRoadManager.getInstance().getRoadSectionItem(bRight, nInSectionIndex, roadSectionItem);

                    //超高数据
                    NodeList nodeList_Value = ((Element)nodeListTmp.item(0)).getElementsByTagName("Value");

                    for (int k = 0; k < nodeList_Value.getLength(); k++) {
                        tagSuperHighItem superHighItem = new tagSuperHighItem();

                        StringSplitter stringSplitter = new StringSplitter();
                        // Each Value is "mileage,slope percent,mode". For example, "1250.5,3,0"
                        // gives mileage 1250.5, slope 0.03 and linear mode. A mode other than 0, 1
                        // or 2 sets no mode and leaves the item's default.
                        stringSplitter.split(nodeList_Value.item(k).getTextContent().trim(), ",");

                        //里程
                        superHighItem.setMileage(stringSplitter.getDouble(0));
                        //横坡
                        superHighItem.setSlope(stringSplitter.getDouble(1) * 0.01);
                        //超高模式 0,1,2
                        if (stringSplitter.getInt(2) == 0) {
                            superHighItem.setMode(SurerMode.SURER_MODE_LINEAR);
                        } else if (stringSplitter.getInt(2) == 1) {
                            superHighItem.setMode(SurerMode.SURER_MODE_PARABOLA_3);
                        } else if (stringSplitter.getInt(2) == 2) {
                            superHighItem.setMode(SurerMode.SURER_MODE_PARABOLA_4);
                        }

                        roadSectionItem.addSuperHighItem(superHighItem);

                    }

                    // Store the merged item back under the same side and index it was read from.
                    com.melvilor.survey.road.StakeRoadManager.getInstance().setRoadSectionItem(bRight, nInSectionIndex, roadSectionItem);
                }
            } else if (strNodeName.equals("Section_Widen")) {
                // 加宽段

                //查找 WidenItem 标签
                Element elementWidenItem = (Element)nodeItem;

                //处理加宽数据
                NodeList nodeListWidenItem = elementWidenItem.getElementsByTagName("WidenItem");
                for (int j = 0; j < nodeListWidenItem.getLength(); j++) {
                    Element element = (Element) nodeListWidenItem.item(j);

                    //查找 Right 标签
                    boolean bRight = false;
                    NodeList nodeListTmp = element.getElementsByTagName("Right");
                    if (nodeListTmp.getLength() == 1) {
                        bRight = NumberParser.parseInt(nodeListTmp.item(0).getTextContent().trim()) == 1;
                    }

                    //查找 InSectionIndex 标签
                    int nInSectionIndex = -1;
                    nodeListTmp = element.getElementsByTagName("InSectionIndex");
                    if (nodeListTmp.getLength() == 1) {
                        nInSectionIndex = NumberParser.parseInt(nodeListTmp.item(0).getTextContent().trim());
                    }

                    if (nInSectionIndex < 0) {
                        continue;
                    }

                    //查找 DataArray 标签
                    nodeListTmp = element.getElementsByTagName("DataArray");
                    if (nodeListTmp.getLength() != 1) {
                        continue;
                    }

                    tagRoadSectionItem roadSectionItem = new tagRoadSectionItem();
                    // As for superelevation, start from the stored cross-section item so that the
                    // widening rows are added to it and its other fields are written back as read.
                    com.melvilor.survey.road.StakeRoadManager.getInstance().getRoadSectionItem(bRight, nInSectionIndex, roadSectionItem);

                    //加宽数据
                    NodeList nodeList_Value = ((Element)nodeListTmp.item(0)).getElementsByTagName("Value");

                    for (int k = 0; k < nodeList_Value.getLength(); k++) {
                        tagSuperWidenItem widenItem = new tagSuperWidenItem();

                        StringSplitter stringSplitter = new StringSplitter();
                        // Each Value is "mileage,width,mode". Width is stored as read with no
                        // scaling, unlike the slope in superelevation rows. For example,
                        // "980,0.5,1" gives mileage 980, width 0.5 and a cubic parabola
                        // transition.
                        stringSplitter.split(nodeList_Value.item(k).getTextContent().trim(), ",");

                        //里程
                        widenItem.setMileage(stringSplitter.getDouble(0));
                        //宽度值
                        widenItem.setWidth(stringSplitter.getDouble(1));
                        //过渡模式 0,1,2
                        if (stringSplitter.getInt(2) == 0) {
                            widenItem.setMode(SurerMode.SURER_MODE_LINEAR);
                        } else if (stringSplitter.getInt(2) == 1) {
                            widenItem.setMode(SurerMode.SURER_MODE_PARABOLA_3);
                        } else if (stringSplitter.getInt(2) == 2) {
                            widenItem.setMode(SurerMode.SURER_MODE_PARABOLA_4);
                        }

                        // The rows are added in file order after any widening rows the item
                        // already held.
                        roadSectionItem.addSuperWidenItem(widenItem);

                    }

                    com.melvilor.survey.road.StakeRoadManager.getInstance().setRoadSectionItem(bRight, nInSectionIndex, roadSectionItem);
                }

            } else if (strNodeName.equals("Section_SectionPoint")) {
                // 加桩段

            } else if (strNodeName.equals("Section_SideSlope")) {
                // 边坡段

            }
        }

        // The loaded data stays in the manager even when calculation fails. Only the return value
        // reports the failure.
        if (com.melvilor.survey.road.StakeRoadManager.getInstance().calculate() == CalcResult.SUCCEED) {
            return true;
        } else {
            return false;
        }
    }

}
