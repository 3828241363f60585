/*
 * Imports road designs from many file formats into the shared StakeRoadManager singleton, which
 * every reader here writes into. importFileByFormat picks a reader from the format id and, for
 * several vendor formats, from the file extension. Most readers clear the manager, set a design
 * type and add broken chains, intersection points, line elements, coordinate points, vertical
 * curve points or cross sections. They then call calculateElement and turn its result into a
 * boolean. Text readers pull the file through a ByteQueue in 1024-byte chunks, XML readers use
 * DOM, and spreadsheet readers try the POI reader before the JXL one. Table and CSV rows are held
 * as text in ElementRecord or CoordinateRow until addIntersectItems or addCoordinateItems convert
 * them to metres.
 */
package com.melvilor.project.format;

import com.melvilor.base.ByteQueue;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextFileAccess;
import com.melvilor.cad.mxcad.CadBlockReader;
import com.melvilor.lineroadlib.CRoadDesignManage;
import com.melvilor.lineroadlib.DesignType;
import com.melvilor.lineroadlib.ErrorType;
import com.melvilor.lineroadlib.tagCoordinateItem;
import com.melvilor.survey.road.StakeRoadManager;

import app.cad.entity.BoundedEntity;
import app.cad.entity.BsplineElement;
import app.cad.entity.CadArcEntity;
import app.cad.entity.CadEllipse;
import app.cad.entity.CadLayer;
import app.cad.entity.CadLine;
import app.cad.entity.CadRoadPolyline;
import app.cad.entity.DrawableElement;
import app.cad.entity.Point3D;
import app.cad.entity.PolylineElement;
import app.cad.entity.SplineElement;
import java.util.ArrayList;
import com.melvilor.base.NumberParser;
import com.melvilor.lineroadlib.CrossSectionType;
import com.melvilor.lineroadlib.SectionNodeType;
import com.melvilor.lineroadlib.SurerMode;
import com.melvilor.lineroadlib.VtcSectionCalcMode;
import com.melvilor.lineroadlib.tagBrokenChainItem;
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
import java.io.File;
import java.io.IOException;
import java.util.List;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import com.melvilor.base.UnitType;
import com.melvilor.project.format.spreadsheet.JxlSheetReader;
import com.melvilor.project.format.spreadsheet.PoiSheetReader;
import com.melvilor.project.format.spreadsheet.SheetReader;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import org.json.JSONArray;
import org.json.JSONObject;
import android.util.Base64;
import com.melvilor.base.TextUtil;
import com.melvilor.lineroadlib.tagElementItem.ElementType;
import com.melvilor.base.AngleFormat;
import org.w3c.dom.NamedNodeMap;
import android.util.Log;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.lineroadlib.tagCoordinateItem.CoordinateType;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import com.melvilor.base.SafeBufferedReader;
import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.project.ProjectManager;
import com.melvilor.survey.road.RoadFileItem;
import java.io.InputStream;

/**
 * Lazily created singleton; getInstance builds it and loads its format definitions once, and every
 * import method writes into StakeRoadManager rather than into fields of this object.
 */
public class RoadFileManager extends DataFormatManager {
    /**
     * Set only by getInstance; stays null until the first call.
     */
    protected static RoadFileManager instance;

    /**
     * Limit on the rough segment estimate built in importCadEntities. Once the running estimate
     * passes it, everything collected so far is dropped and the drawing yields no coordinates at
     * all.
     */
    private static final int MAX_ENTITY_COUNT = 5000;
    /**
     * Alignment index handed to importFile for LandXML imports. It is zero until setVariant
     * changes it, and it keeps its value across imports.
     */
    private int count = 0;

    /**
     * Raw text of one intersection-point row from a table or CSV file. Fields stay text until
     * addIntersectItems parses them. There azimuth and category become the spiral-in and
     * spiral-out lengths, end and endLabelA the two spiral parameters, and lineLength the start
     * radius. The field names describe other meanings than the ones the code gives them, so follow
     * the uses.
     */
    private class ElementRecord {
        public String name = "";
        public String mileage = "";

        /**
         * Set by the readers when north and east both parse and |north| + |east| exceeds 0.0001. A
         * row reading 0 and 0 therefore counts as having no coordinates and is not turned into a
         * point.
         */
        public boolean coordinateValid = false;
        public String north = "";
        public String east = "";

        public String end = "";
        public String azimuth = "";

        public String radius = "";
        public String endLabelA = "";
        public String category = "";
        /**
         * Set by the readers when lineLength parses as a number. A row with neither this flag nor
         * coordinateValid is dropped; a row with only this flag passes its line length on to the
         * next point with coordinates.
         */
        public boolean clockwise = false;

        /**
         * Text of the straight-line length column; parsed by addIntersectItems into the start
         * radius of the next intersection point that has coordinates.
         */
        public String lineLength = "";
        public String lineType = "";
    }

    /**
     * One vertical-curve row from a spreadsheet: chainage text, height text and radius text, all
     * converted later by loadVerticalSections.
     */
    private class FieldTriple {
        public String chainText = "";
        public String leftHeight = "";
        public String extra = "";
    }

    /**
     * One coordinate-method point kept as text. lineType and radius describe the segment that ends
     * at this point and are copied from the row before it; addCoordinateItems converts the values
     * and picks the point type from lineType.
     */
    private class CoordinateRow {
        public String mileage = "";
        public String north = "";
        public String east = "";
        public String lineType = "";
        public String radius = "";
    }

    /**
     * Builds a coordinate-method alignment from the entities currently held by CadBlockReader. The
     * first pass groups entities so that one starting within 0.01 of a stored end point is placed
     * right after it. SegmentChain then orders them into chains, and the second pass writes their
     * vertices as coordinate items, walking a chain backward when SegmentChain marks it visited.
     * The reader is cleared after the first pass, so the drawing must be loaded again before
     * another import. Returns true only when calculateElement reports SUCCEED.
     */
    private boolean importCadEntities(final String strFileName) {
        StakeRoadManager.getInstance().clear();
        StakeRoadManager.getInstance().setRoadDesignType(DesignType.DESIGN_TYPE_COORDINATE);

        // Entities in their grouped order. It is kept in step with l_EndPoint: the entity at index
        // k ends at the point stored at index k.
        ArrayList<BoundedEntity> l_list = new ArrayList<BoundedEntity>();

        // End point of each entity at the same index in l_list. A new entity is matched against
        // these to find the entity it continues.
        ArrayList<Point3D> l_EndPoint = new ArrayList<>();

        // Rough segment count compared with MAX_ENTITY_COUNT. Polylines and lines add their vertex
        // count minus one, arcs and ellipses add 5, splines and B-splines add 10. Example: a
        // 4-vertex polyline followed by one arc gives 3 + 5 = 8.
        int nCount = 0;

        for (int i = 0; i < CadBlockReader.getInstance().getLayerCount(); i++) {
            CadLayer l_layer = CadBlockReader.getInstance().getLayer(i);

            for (int j = 0; j < l_layer.getEntityCount(); j++) {
                DrawableElement dwgEntity = l_layer.getEntity(j);
                // Every case body sits in a do { } while (false) block, so the plain break inside
                // it leaves the case early when the entity has fewer than two vertices without
                // leaving the switch.
                switch (dwgEntity.getEntityType()) {
                    case ENTITY_TYPE_CAD_POLYLINE:
                        do {
                            // A polyline is handled through the BoundedEntity view, which gives
                            // vertex count and vertices by index.
                            BoundedEntity polyline = (PolylineElement) dwgEntity;
                            if (polyline.getElementCount() < 2) {
                                break;
                            }

                            nCount += polyline.getElementCount() - 1;

                            boolean bInserted = false;
                            Point3D pt = (Point3D) polyline.getElement(0);

                            // Linear search over the stored end points. The first one that matches
                            // wins, and the new entity and its end point are inserted right after
                            // it in both lists so the indexes stay paired.
                            for (int k = 0; k < l_EndPoint.size(); k++) {
                                Point3D pt_end = l_EndPoint.get(k);
                                // The match test uses |dE| + |dN| < 0.01 rather than a
                                // straight-line distance. Offsets of 0.004 and 0.005 give 0.009
                                // and match; 0.006 and 0.005 give 0.011 and do not.
                                if (Math.abs(pt.easting - pt_end.easting) + Math.abs(pt.northing - pt_end.northing) < 0.01) {
                                    l_list.add(k + 1, polyline);
                                    l_EndPoint.add(k + 1, (Point3D) polyline.getElement(polyline.getElementCount() - 1));

                                    bInserted = true;
                                    break;
                                }
                            }

                            // No stored entity ends where this one starts, so it is appended to
                            // both lists.
                            if (!bInserted) {
                                l_list.add(polyline);
                                l_EndPoint.add((Point3D) polyline.getElement(polyline.getElementCount() - 1));
                            }
                        } while (false);
                        break;

                    case ENTITY_TYPE_CAD_LWPOLYLINE:
                        do {
                            // Lightweight polylines are grouped whole; the second pass reads their
                            // per-segment arc factors to tell straight pieces from arcs.
                            CadRoadPolyline polyline = (CadRoadPolyline) dwgEntity;
                            if (polyline.getElementCount() < 2) {
                                break;
                            }

                            nCount += polyline.getElementCount() - 1;

                            boolean bInserted = false;
                            Point3D pt = (Point3D) polyline.getElement(0);

                            for (int k = 0; k < l_EndPoint.size(); k++) {
                                Point3D pt_end = l_EndPoint.get(k);
                                if (Math.abs(pt.easting - pt_end.easting) + Math.abs(pt.northing - pt_end.northing) < 0.01) {
                                    l_list.add(k + 1, polyline);
                                    l_EndPoint.add(k + 1, (Point3D) polyline.getElement(polyline.getElementCount() - 1));
                                    bInserted = true;
                                    break;
                                }
                            }

                            if (!bInserted) {
                                l_list.add(polyline);
                                l_EndPoint.add((Point3D) polyline.getElement(polyline.getElementCount() - 1));
                            }
                        } while (false);
                        break;

                    case ENTITY_TYPE_CAD_LINE:
                        do {
                            // Straight lines are grouped by their two vertices in the same way as
                            // polylines.
                            BoundedEntity line = (CadLine) dwgEntity;
                            if (line.getElementCount() < 2) {
                                break;
                            }

                            nCount += line.getElementCount() - 1;

                            boolean bInserted = false;
                            Point3D pt = (Point3D) line.getElement(0);

                            for (int k = 0; k < l_EndPoint.size(); k++) {
                                Point3D pt_end = l_EndPoint.get(k);
                                if (Math.abs(pt.easting - pt_end.easting) + Math.abs(pt.northing - pt_end.northing) < 0.01) {
                                    l_list.add(k + 1, line);
                                    l_EndPoint.add(k + 1, (Point3D) line.getElement(line.getElementCount() - 1));
                                    bInserted = true;
                                    break;
                                }
                            }

                            if (!bInserted) {
                                l_list.add(line);
                                l_EndPoint.add((Point3D) line.getElement(1));
                            }
                        } while (false);
                        break;

                    case ENTITY_TYPE_CAD_ARC:
                        do {
                            CadArcEntity arcEntity = (CadArcEntity) dwgEntity;
                            // An arc contributes its parent polyline instead of itself. An arc
                            // without a parent, or whose parent has fewer than two vertices, adds
                            // nothing and nothing to the estimate.
                            CadRoadPolyline polyline = (CadRoadPolyline) arcEntity.getParent();
                            if (polyline == null || polyline.getElementCount() < 2) {
                                break;
                            }

                            // Arcs and ellipses add 5 to the estimate whatever the size of their
                            // parent.
                            nCount += 5;

                            boolean bInserted = false;
                            Point3D pt = (Point3D) polyline.getElement(0);

                            for (int k = 0; k < l_EndPoint.size(); k++) {
                                Point3D pt_end = l_EndPoint.get(k);
                                if (Math.abs(pt.easting - pt_end.easting) + Math.abs(pt.northing - pt_end.northing) < 0.01) {
                                    l_list.add(k + 1, polyline);
                                    l_EndPoint.add(k + 1, (Point3D) polyline.getElement(polyline.getElementCount() - 1));
                                    bInserted = true;
                                    break;
                                }
                            }

                            if (!bInserted) {
                                l_list.add(polyline);
                                l_EndPoint.add((Point3D) polyline.getElement(polyline.getElementCount() - 1));
                            }
                        } while (false);
                        break;

                    case ENTITY_TYPE_CAD_ELLIPSE:
                        do {
                            CadEllipse ellipseEntity = (CadEllipse) dwgEntity;
                            // Ellipses, like arcs, contribute their parent entity, and are matched
                            // by that parent's first and last vertex.
                            BoundedEntity polyline = ellipseEntity.getParent();
                            if (polyline == null || polyline.getElementCount() < 2) {
                                break;
                            }

                            nCount += 5;

                            boolean bInserted = false;
                            Point3D pt = (Point3D) polyline.getElement(0);

                            for (int k = 0; k < l_EndPoint.size(); k++) {
                                Point3D pt_end = l_EndPoint.get(k);
                                if (Math.abs(pt.easting - pt_end.easting) + Math.abs(pt.northing - pt_end.northing) < 0.01) {
                                    l_list.add(k + 1, polyline);
                                    l_EndPoint.add(k + 1, (Point3D) polyline.getElement(polyline.getElementCount() - 1));
                                    bInserted = true;
                                    break;
                                }
                            }

                            if (!bInserted) {
                                l_list.add(polyline);
                                l_EndPoint.add((Point3D) polyline.getElement(polyline.getElementCount() - 1));
                            }
                        } while (false);
                        break;

                    case ENTITY_TYPE_CAD_SPLINE:
                        do {
                            SplineElement splineEntity = (SplineElement) dwgEntity;
                            // Splines contribute their parent polyline and add 10 to the estimate.
                            BoundedEntity polyline = (PolylineElement) splineEntity.getParent();
                            if (polyline == null || polyline.getElementCount() < 2) {
                                break;
                            }

                            nCount += 10;

                            boolean bInserted = false;
                            Point3D pt = (Point3D) polyline.getElement(0);

                            for (int k = 0; k < l_EndPoint.size(); k++) {
                                Point3D pt_end = l_EndPoint.get(k);
                                if (Math.abs(pt.easting - pt_end.easting) + Math.abs(pt.northing - pt_end.northing) < 0.01) {
                                    l_list.add(k + 1, polyline);
                                    l_EndPoint.add(k + 1, (Point3D) polyline.getElement(polyline.getElementCount() - 1));
                                    bInserted = true;
                                    break;
                                }
                            }

                            if (!bInserted) {
                                l_list.add(polyline);
                                l_EndPoint.add((Point3D) polyline.getElement(polyline.getElementCount() - 1));
                            }
                        } while (false);
                        break;

                    case ENTITY_TYPE_CAD_BSPLINE:
                        do {
                            // B-splines are handled like splines: the parent polyline is grouped
                            // and the estimate grows by 10.
                            BsplineElement splineEntity = (BsplineElement) dwgEntity;
                            BoundedEntity polyline = (PolylineElement) splineEntity.getParent();
                            if (polyline == null || polyline.getElementCount() < 2) {
                                break;
                            }

                            nCount += 10;

                            boolean bInserted = false;
                            Point3D pt = (Point3D) polyline.getElement(0);

                            for (int k = 0; k < l_EndPoint.size(); k++) {
                                Point3D pt_end = l_EndPoint.get(k);
                                if (Math.abs(pt.easting - pt_end.easting) + Math.abs(pt.northing - pt_end.northing) < 0.01) {
                                    l_list.add(k + 1, polyline);
                                    l_EndPoint.add(k + 1, (Point3D) polyline.getElement(polyline.getElementCount() - 1));
                                    bInserted = true;
                                    break;
                                }
                            }

                            if (!bInserted) {
                                l_list.add(polyline);
                                l_EndPoint.add((Point3D) polyline.getElement(polyline.getElementCount() - 1));
                            }
                        } while (false);
                        break;

                    default:
                        break;
                }

                // Past the limit both lists are emptied and the entity loop stops. The check after
                // the inner loop stops the layer loop too, so an oversized drawing leaves nothing
                // to import.
                if (nCount > MAX_ENTITY_COUNT) {
                    l_list.clear();
                    l_EndPoint.clear();
                    break;
                }
            }

            if (nCount > MAX_ENTITY_COUNT) {
                break;
            }
        }

        // The shared CAD reader is cleared once all entities are collected; everything below works
        // only from l_list.
        CadBlockReader.getInstance().clear();

        CRoadDesignManage stakeManage = StakeRoadManager.getInstance();
        // joinChains reorders the grouped entities into connected chains. isVisited then tells
        // whether an entity must be walked from its last vertex to its first to continue the
        // chain.
        ArrayList<BoundedEntity> l_ChainList = SegmentChain.joinChains(l_list);

        for (int i = 0; i < l_ChainList.size(); i++) {
            tagCoordinateItem aCoordinate;

            BoundedEntity dwgEntity = l_ChainList.get(i);
            // The visited flag is read once per entity and decides the walking direction for all
            // of its vertices.
            boolean bChainVisited = SegmentChain.isVisited(dwgEntity);

            switch (dwgEntity.getEntityType()) {
                case ENTITY_TYPE_CAD_POLYLINE:
                    do {
                        PolylineElement polyline = (PolylineElement) l_ChainList.get(i);

                        // Backward walk: vertices go from last to first. The first vertex handled
                        // is skipped when it lies within 0.01 of the last stored coordinate, so
                        // joined entities do not repeat their shared point.
                        if (bChainVisited) {
                            for (int k = polyline.getElementCount() - 1; k >= 0; k--) {
                                Point3D pt = (Point3D) polyline.getElement(k);

                                // 起点与上一段地物的终点相等时,跳过
                                if (k == polyline.getElementCount() - 1 && stakeManage.getCoordinateCount() > 0) {
                                    tagCoordinateItem pt0 = new tagCoordinateItem();
                                    stakeManage.getCoordinateItem(stakeManage.getCoordinateCount() - 1, pt0);
                                    if (Math.abs(pt.easting - pt0.getNorth()) + Math.abs(pt.northing - pt0.getEast()) < 0.01) {
                                        continue;
                                    }
                                }

                                aCoordinate = new tagCoordinateItem();
                                // Only the first coordinate of the whole alignment becomes the
                                // start point; every later vertex of a plain polyline becomes a
                                // straight-line node.
                                if (stakeManage.getCoordinateCount() == 0) {
                                    aCoordinate.setType(com.melvilor.lineroadlib.tagCoordinateItem.CoordinateType.COORDINATE_TYPE_POINT);
                                } else {
                                    aCoordinate.setType(com.melvilor.lineroadlib.tagCoordinateItem.CoordinateType.COORDINATE_TYPE_LINE);
                                }

                                aCoordinate.setNorth(pt.easting);
                                aCoordinate.setEast(pt.northing);

                                stakeManage.addCoordinateItem(aCoordinate);
                            }
                        } else {
                            // Forward walk from the first vertex; the first vertex is skipped when
                            // it repeats the last stored coordinate within 0.01.
                            for (int k = 0; k < polyline.getElementCount(); k++) {
                                Point3D pt = (Point3D) polyline.getElement(k);

                                // 起点与上一段地物的终点相等时,跳过
                                if (k == 0 && stakeManage.getCoordinateCount() > 0) {
                                    tagCoordinateItem pt0 = new tagCoordinateItem();
                                    stakeManage.getCoordinateItem(stakeManage.getCoordinateCount() - 1, pt0);
                                    if (Math.abs(pt.easting - pt0.getNorth()) + Math.abs(pt.northing - pt0.getEast()) < 0.01) {
                                        continue;
                                    }
                                }

                                aCoordinate = new tagCoordinateItem();
                                if (stakeManage.getCoordinateCount() == 0) {
                                    aCoordinate.setType(com.melvilor.lineroadlib.tagCoordinateItem.CoordinateType.COORDINATE_TYPE_POINT);
                                } else {
                                    aCoordinate.setType(com.melvilor.lineroadlib.tagCoordinateItem.CoordinateType.COORDINATE_TYPE_LINE);
                                }

                                aCoordinate.setNorth(pt.easting);
                                aCoordinate.setEast(pt.northing);

                                stakeManage.addCoordinateItem(aCoordinate);
                            }
                        }
                    } while (false);
                    break;

                case ENTITY_TYPE_CAD_LWPOLYLINE:
                    do {
                        CadRoadPolyline polyline = (CadRoadPolyline) l_ChainList.get(i);

                        // Backward walk over lightweight polyline segments. Segment k-1 to k is
                        // written as an item ending at vertex k-1, and segments whose two vertices
                        // are equal are skipped without writing anything.
                        if (bChainVisited) {
                            for (int k = polyline.getElementCount() - 1; k > 0; k--) {
                                Point3D pt1 = (Point3D) polyline.getElement(k);
                                Point3D pt0 = (Point3D) polyline.getElement(k - 1);

                                // Equal end points give a zero-length chord, which the radius
                                // formula below could not use, so such segments are passed over.
                                if (pt1.equals(pt0)) {
                                    continue;
                                }

                                // While the alignment is still empty, the walk's first vertex is
                                // written as the start point before the first segment item.
                                if (k == polyline.getElementCount() - 1 && stakeManage.getCoordinateCount() == 0) {
                                    aCoordinate = new tagCoordinateItem();
                                    aCoordinate.setType(com.melvilor.lineroadlib.tagCoordinateItem.CoordinateType.COORDINATE_TYPE_POINT);
                                    aCoordinate.setNorth(pt1.easting);
                                    aCoordinate.setEast(pt1.northing);
                                    stakeManage.addCoordinateItem(aCoordinate);
                                }

                                aCoordinate = new tagCoordinateItem();
                                // An arc factor below 1e-8 in magnitude marks a straight segment;
                                // any larger value makes the segment a circle whose radius comes
                                // from its chord.
                                if (Math.abs(polyline.getArcFactor(k - 1)) < 0.00000001) {
                                    aCoordinate.setType(com.melvilor.lineroadlib.tagCoordinateItem.CoordinateType.COORDINATE_TYPE_LINE);
                                } else {
                                    aCoordinate.setType(com.melvilor.lineroadlib.tagCoordinateItem.CoordinateType.COORDINATE_TYPE_CIRCLE);
                                    // Radius from chord and arc factor: with half-chord c and
                                    // sagitta m = |factor| * c, R = (c^2 + m^2) / (2m). Example: a
                                    // chord of 10 gives c = 5; a factor of 1 gives m = 5 and R =
                                    // (25 + 25) / 10 = 5, a half circle.
                                    double dChord = Math
                                            .sqrt(Math.pow(pt1.easting - pt0.easting, 2) + Math.pow(pt1.northing - pt0.northing, 2)) / 2.0;
                                    double dm = Math.abs(polyline.getArcFactor(k - 1)) * dChord;
                                    aCoordinate.setRadius((dChord * dChord + dm * dm) / (dm * 2.0));
                                    // Walking backward reverses the direction of travel, so here a
                                    // positive factor sets the right-turn flag, the opposite of
                                    // the forward branch.
                                    aCoordinate.setDirectionR(polyline.getArcFactor(k - 1) > 0.0);
                                }

                                aCoordinate.setNorth(pt0.easting);
                                aCoordinate.setEast(pt0.northing);

                                stakeManage.addCoordinateItem(aCoordinate);
                            }
                        } else {
                            // Forward walk over segments; segment k to k+1 is written as an item
                            // ending at vertex k+1.
                            for (int k = 0; k < polyline.getElementCount() - 1; k++) {
                                Point3D pt0 = (Point3D) polyline.getElement(k);
                                Point3D pt1 = (Point3D) polyline.getElement(k + 1);

                                if (pt0.equals(pt1)) {
                                    continue;
                                }

                                // A start point is written before the first segment only when the
                                // alignment holds nothing yet; later polylines continue from the
                                // last stored point.
                                if (k == 0 && stakeManage.getCoordinateCount() == 0) {
                                    aCoordinate = new tagCoordinateItem();
                                    aCoordinate.setType(com.melvilor.lineroadlib.tagCoordinateItem.CoordinateType.COORDINATE_TYPE_POINT);
                                    aCoordinate.setNorth(pt0.easting);
                                    aCoordinate.setEast(pt0.northing);
                                    stakeManage.addCoordinateItem(aCoordinate);
                                }

                                aCoordinate = new tagCoordinateItem();
                                // Same straight-or-arc test as the backward branch, on the factor
                                // of the segment that starts at vertex k.
                                if (Math.abs(polyline.getArcFactor(k)) < 0.00000001) {
                                    aCoordinate.setType(com.melvilor.lineroadlib.tagCoordinateItem.CoordinateType.COORDINATE_TYPE_LINE);
                                } else {
                                    aCoordinate.setType(com.melvilor.lineroadlib.tagCoordinateItem.CoordinateType.COORDINATE_TYPE_CIRCLE);
                                    // Same chord and sagitta radius formula as above, measured
                                    // between vertices k and k+1.
                                    double dChord = Math
                                            .sqrt(Math.pow(pt0.easting - pt1.easting, 2) + Math.pow(pt0.northing - pt1.northing, 2)) / 2.0;
                                    double dm = Math.abs(polyline.getArcFactor(k)) * dChord;
                                    aCoordinate.setRadius((dChord * dChord + dm * dm) / (dm * 2.0));
                                    // In the forward walk a negative arc factor sets the
                                    // right-turn flag.
                                    aCoordinate.setDirectionR(polyline.getArcFactor(k) < 0.00);
                                }
                                // Each segment is stored at its end vertex; its type, radius and
                                // turn describe the segment that leads to that vertex.
                                aCoordinate.setNorth(pt1.easting);
                                aCoordinate.setEast(pt1.northing);

                                stakeManage.addCoordinateItem(aCoordinate);
                            }
                        }
                    } while (false);
                    break;

                case ENTITY_TYPE_CAD_LINE:
                    do {
                        BoundedEntity line = (CadLine) l_ChainList.get(i);

                        // Plain lines are written like polylines: backward when visited, with the
                        // shared point skipped when it repeats the last stored one.
                        if (bChainVisited) {
                            for (int k = line.getElementCount() - 1; k >= 0; k--) {
                                Point3D pt = (Point3D) line.getElement(k);

                                // 起点与上一段地物的终点相等时,跳过
                                if (k == line.getElementCount() - 1 && stakeManage.getCoordinateCount() > 0) {
                                    tagCoordinateItem pt0 = new tagCoordinateItem();
                                    stakeManage.getCoordinateItem(stakeManage.getCoordinateCount() - 1, pt0);
                                    if (Math.abs(pt.easting - pt0.getNorth()) + Math.abs(pt.northing - pt0.getEast()) < 0.01) {
                                        continue;
                                    }
                                }

                                aCoordinate = new tagCoordinateItem();
                                if (stakeManage.getCoordinateCount() == 0) {
                                    aCoordinate.setType(com.melvilor.lineroadlib.tagCoordinateItem.CoordinateType.COORDINATE_TYPE_POINT);
                                } else {
                                    aCoordinate.setType(com.melvilor.lineroadlib.tagCoordinateItem.CoordinateType.COORDINATE_TYPE_LINE);
                                }

                                aCoordinate.setNorth(pt.easting);
                                aCoordinate.setEast(pt.northing);

                                stakeManage.addCoordinateItem(aCoordinate);
                            }
                        } else {
                            // Forward walk over the line's vertices, skipping a first vertex that
                            // repeats the last stored coordinate.
                            for (int k = 0; k < line.getElementCount(); k++) {
                                Point3D pt = (Point3D) line.getElement(k);

                                // 起点与上一段地物的终点相等时,跳过
                                if (k == 0 && stakeManage.getCoordinateCount() > 0) {
                                    tagCoordinateItem pt0 = new tagCoordinateItem();
                                    stakeManage.getCoordinateItem(stakeManage.getCoordinateCount() - 1, pt0);
                                    if (Math.abs(pt.easting - pt0.getNorth()) + Math.abs(pt.northing - pt0.getEast()) < 0.01) {
                                        continue;
                                    }
                                }

                                aCoordinate = new tagCoordinateItem();
                                if (stakeManage.getCoordinateCount() == 0) {
                                    aCoordinate.setType(com.melvilor.lineroadlib.tagCoordinateItem.CoordinateType.COORDINATE_TYPE_POINT);
                                } else {
                                    aCoordinate.setType(com.melvilor.lineroadlib.tagCoordinateItem.CoordinateType.COORDINATE_TYPE_LINE);
                                }

                                aCoordinate.setNorth(pt.easting);
                                aCoordinate.setEast(pt.northing);

                                stakeManage.addCoordinateItem(aCoordinate);
                            }
                        }
                    } while (false);
                    break;

                default:
                    break;
            }
        }

        // The visited marks kept by SegmentChain are reset so the next import starts without stale
        // state.
        SegmentChain.clearVisited();

        // The element calculation turns the stored coordinate items into the design; only SUCCEED
        // counts as a successful import here.
        ErrorType nReturn = StakeRoadManager.getInstance().calculateElement();

        return (nReturn == ErrorType.SUCCEED);
    }

    /**
     * Reads a delimited text file whose column order comes from fmt.parseFields. Rows are kept
     * when they carry coordinates or a numeric line length. A format with a radius column and no
     * line-type column produces intersection points; any other format produces coordinate points,
     * each taking line type and radius from the row before it. Returns false, with the manager
     * already cleared, when north or east is not among the configured fields.
     */
    private boolean importCsvFile(final String strFileName, final FormatConfig fmt) {
        StakeRoadManager.getInstance().clear();

        // The configured field list; position i in it names the meaning of column i in each row.
        ArrayList<FormatField> aFieldList = fmt.parseFields();

        // Both coordinate columns are required, because each kind of output needs north and east.
        if (!aFieldList.contains(FormatField.FORMAT_FIELD_NORTH) || !aFieldList.contains(FormatField.FORMAT_FIELD_EAST)) {
            return false;
        }

        // The file is opened before the first chunk read; the loop below refills the queue and
        // closes the streams when the file runs out.
        TextFileAccess file = new TextFileAccess(strFileName);
        file.open(strFileName, true);

        // The file is read 1024 bytes at a time into this queue, and topped up whenever fewer than
        // 1024 bytes remain after taking a line.
        ByteQueue buffer = new ByteQueue();

        byte[] bBuffer = new byte[1024];
        int nCount = file.readChunk(bBuffer);
        if (nCount > 0) {
            buffer.append(bBuffer, nCount);
        }

        String text;

        // 读取要素数组
        ArrayList<ElementRecord> l_ElementList = new ArrayList<>();

        StringSplitter sectionSpliter = new StringSplitter();

        while ((text = buffer.readLine()) != null) {
            // Refill after taking each line. When a read returns nothing the streams are closed
            // and the loop keeps draining what the queue still holds.
            if (buffer.size() < 1024) {
                nCount = file.readChunk(bBuffer);
                if (nCount > 0) {
                    buffer.append(bBuffer, nCount);
                } else {
                    file.closeStreams();
                }
            }

            // A row containing 1,2,3,4,5,6 is taken as a column-number header and skipped.
            if (text.indexOf("1,2,3,4,5,6") >= 0) {
                continue;
            }

            // Fields are split on commas; the count returned bounds how many configured fields can
            // be filled from this row.
            int nSectionCount = sectionSpliter.split(text, ",");

            ElementRecord aElement = new ElementRecord();

            // Column i fills the i-th configured field. Columns past the end of the field list,
            // and fields past the end of the row, are left alone and keep their empty defaults.
            for (int i = 0; i < nSectionCount && i < aFieldList.size(); i++) {
                switch (aFieldList.get(i)) {
                    case FORMAT_FIELD_ROAD_POINT_NAME:
                        aElement.name = sectionSpliter.getString(i);
                        break;

                    case FORMAT_FIELD_ROAD_POINT_MILEAGE:
                        aElement.mileage = sectionSpliter.getString(i);
                        break;

                    case FORMAT_FIELD_NORTH:
                        aElement.north = sectionSpliter.getString(i);
                        break;

                    case FORMAT_FIELD_EAST:
                        aElement.east = sectionSpliter.getString(i);
                        break;

                    case FORMAT_FIELD_ROAD_RADIUS:
                        aElement.radius = sectionSpliter.getString(i);
                        break;

                    // One cell may hold both spiral lengths separated by a newline; quotes are
                    // removed first. Without such a newline the same text fills both azimuth and
                    // category, so one value serves both spirals.
                    case FORMAT_FIELD_ROAD_LS_LENGTH: {
                        String strValue = sectionSpliter.getString(i).replace("\"", "");
                        // indexOf('\n') > 0 means only a newline after the first character splits
                        // the cell; a cell that starts with a newline is used whole.
                        if (strValue.indexOf('\n') > 0) {
                            String[] sSubValue = strValue.split("\n");
                            if (null != sSubValue) {
                                if (sSubValue.length > 0) {
                                    aElement.azimuth = sSubValue[0];
                                }

                                if (sSubValue.length > 1) {
                                    aElement.category = sSubValue[1];
                                }
                            }
                        } else {
                            aElement.azimuth = strValue;
                            aElement.category = strValue;
                        }
                    } break;

                    // Separate first and second spiral length columns fill azimuth and category
                    // one at a time.
                    case FORMAT_FIELD_ROAD_LS_LENGTH_1:
                        aElement.azimuth = sectionSpliter.getString(i);
                        break;

                    case FORMAT_FIELD_ROAD_LS_LENGTH_2:
                        aElement.category = sectionSpliter.getString(i);
                        break;

                    // The same two-in-one handling for the spiral parameter column, filling end
                    // and endLabelA.
                    case FORMAT_FIELD_ROAD_LS_PARAM: {
                        String strValue = sectionSpliter.getString(i).replace("\"", "");
                        if (strValue.indexOf('\n') > 0) {
                            String[] sSubValue = strValue.split("\n");
                            if (null != sSubValue) {
                                if (sSubValue.length > 0) {
                                    aElement.end = sSubValue[0];
                                }

                                if (sSubValue.length > 1) {
                                    aElement.endLabelA = sSubValue[1];
                                }
                            }
                        } else {
                            aElement.end = strValue;
                            aElement.endLabelA = strValue;
                        }
                    } break;

                    case FORMAT_FIELD_ROAD_LS_PARAM_1:
                        aElement.end = sectionSpliter.getString(i);
                        break;

                    case FORMAT_FIELD_ROAD_LS_PARAM_2:
                        aElement.endLabelA = sectionSpliter.getString(i);
                        break;

                    // Line length text; a numeric value keeps the row even without coordinates.
                    case FORMAT_FIELD_ROAD_LINE_LENGTH:
                        aElement.lineLength = sectionSpliter.getString(i);
                        break;

                    // Line type text, copied later to the next coordinate point so it describes
                    // the segment ending there.
                    case FORMAT_FIELD_ROAD_LINE_TYPE:
                        aElement.lineType = sectionSpliter.getString(i);
                        break;

                    default:
                        break;
                }
            }

            // The do/while(false) block gives the NumberFormatException handler somewhere to break
            // to; a non-numeric coordinate simply leaves coordinateValid false.
            do {
                // 判断northing easting是否为数字
                try {
                    double north = Double.valueOf(aElement.north).doubleValue();
                    double east = Double.valueOf(aElement.east).doubleValue();

                    if (Math.abs(north) + Math.abs(east) > 0.0001) {
                        aElement.coordinateValid = true;
                    }
                } catch (NumberFormatException e) {
                    break;
                }
            } while (false);

            // A numeric line length alone is enough to keep the row. Such a row carries its value
            // to the next intersection point in addIntersectItems.
            do {
                // 判断线长是否为数字
                try {
                    Double.valueOf(aElement.lineLength).doubleValue();
                    aElement.clockwise = true;
                } catch (NumberFormatException e) {
                }
            } while (false);

            // Rows with neither usable coordinates nor a numeric line length are dropped here,
            // which also removes text headers.
            if (!aElement.coordinateValid && !aElement.clockwise) {
                continue;
            }

            l_ElementList.add(aElement);
        }

        // Closing again after the loop covers a file whose last chunk read did not return zero
        // before the queue emptied.
        file.closeStreams();

        // 计算要素点
        if (aFieldList.contains(FormatField.FORMAT_FIELD_ROAD_RADIUS) && !aFieldList.contains(FormatField.FORMAT_FIELD_ROAD_LINE_TYPE)) {
            // A radius column without a line-type column marks intersection-method data. Whether a
            // line-length column is configured is passed on as the clockwise flag of every
            // intersection point.
            return addIntersectItems(l_ElementList, aFieldList.contains(FormatField.FORMAT_FIELD_ROAD_LINE_LENGTH));
        } else {
            // Otherwise only rows with coordinates become points; rows kept only for their line
            // length drop out here.
            ArrayList<CoordinateRow> l_CoordinateList = new ArrayList<>();
            for (int i = 0; i < l_ElementList.size(); i++) {
                ElementRecord aElement = l_ElementList.get(i);
                if (aElement.coordinateValid) {
                    CoordinateRow aCoordinate = new CoordinateRow();

                    String strName = aElement.name;
                    aCoordinate.mileage = aElement.mileage;
                    aCoordinate.north = aElement.north;
                    aCoordinate.east = aElement.east;

                    // Every point after the first kept one takes line type and radius from the row
                    // just before it in l_ElementList, which may be a row without coordinates. The
                    // first point gets neither and keeps empty text.
                    if (l_CoordinateList.size() > 0) {
                        ElementRecord aPreviousElement = l_ElementList.get(i - 1);
                        aCoordinate.lineType = aPreviousElement.lineType;

                        String strRadius = aPreviousElement.lineLength;
                        aCoordinate.radius = aPreviousElement.radius;
                    }
                    l_CoordinateList.add(aCoordinate);
                }
            }

            // The coordinate rows are converted and added in one pass; the result reflects
            // calculateElement.
            return addCoordinateItems(l_CoordinateList);
        }
    }


	//道路库导入
    private boolean importRoadLibrary(String strFileName) {
    	// Reads an XML road library. The first RoadLibrary element found anywhere under the root
    	// is walked child by child, and each named section adds its items to the manager as it is
    	// read. A value is taken only when exactly one matching descendant exists; otherwise the
    	// item keeps its default. Returns true only when calculateElement reports SUCCEED.
    	StakeRoadManager.getInstance().clear();
    	
        // External general and parameter entities are switched off before the builder is made; a
        // parser that rejects these feature names keeps its defaults.
        DocumentBuilderFactory domfac = DocumentBuilderFactory.newInstance();
        // 禁止解析外部实体；解析器不支持这些特性时忽略
        try {
            domfac.setFeature("http://xml.org/sax/features/external-general-entities", false);
            domfac.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
        }

        DocumentBuilder domBuilder;
        try {
            // Any failure to create a builder ends the import with false, leaving the manager
            // cleared.
            domBuilder = domfac.newDocumentBuilder();
        } catch (Exception e1) {
            return false;
        }

        File file = new File(strFileName);

        Document document;
        try {
            // A parse or read error prints its trace and returns false; nothing has been added at
            // that point.
            document = domBuilder.parse(file);
        } catch (SAXException e) {
            e.printStackTrace();
            return false;

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        Element taskElement = null;
        // getElementsByTagName searches all descendants of the root, so RoadLibrary may be nested
        // at any depth; only the first match is used.
        NodeList nodeListTask = document.getDocumentElement().getElementsByTagName("RoadLibrary");
        if (nodeListTask.getLength() <= 0) {
            return false;
        }
        taskElement = (Element) nodeListTask.item(0);
        // Only direct children of RoadLibrary are dispatched by name; text nodes and unknown names
        // fall through every branch.
        NodeList nodeList = taskElement.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node1 = nodeList.item(i);

            String name = node1.getNodeName();
            if (name.equals("Scisson")) // 断链
            {
            	// Each Scisson_Item gives one broken chain from its Before_mileage and
            	// After_mileage values.
            	NodeList nodeList_Scisson = ((Element) node1).getElementsByTagName("Scisson_Item");
                for (int j = 0; j < nodeList_Scisson.getLength(); j++) {
                	Node node_Scisson_Item = nodeList_Scisson.item(j);
                	
                	tagBrokenChainItem pScissonItem = new tagBrokenChainItem();
                	
                	NodeList childList_Item = ((Element) node_Scisson_Item).getElementsByTagName("Before_mileage");
                	if (childList_Item.getLength() == 1) {
                		pScissonItem.setBeforeMileage(NumberParser.parseDouble(childList_Item.item(0).getTextContent().trim()));
                	}
                	
                	childList_Item = ((Element) node_Scisson_Item).getElementsByTagName("After_mileage");
                	if (childList_Item.getLength() == 1) {
                		pScissonItem.setAfterMileage(NumberParser.parseDouble(childList_Item.item(0).getTextContent().trim()));
                	}
                	StakeRoadManager.getInstance().addBrokenChainItem(pScissonItem);
                }
            }
            else if (name.equals("Flat_Curve")) // 平曲线
            {
                Element scissionElement = (Element) node1;
                
            	// FlatcurveType picks the design type: 0 intersection, 1 or 2 element, 3
            	// coordinate, and any other text none. Without the tag, the type already in the
            	// manager decides which branch below runs.
            	NodeList nodeList_FlatCurve = scissionElement.getElementsByTagName("FlatcurveType");
                if (nodeList_FlatCurve.getLength() == 1) {
                	String strFlatCurveType = nodeList_FlatCurve.item(0).getTextContent().trim();

                	if (strFlatCurveType.equals("0")) // 交点法
                    {
                    	StakeRoadManager.getInstance().setRoadDesignType(DesignType.DESIGN_TYPE_INTERSECT);
                    } else if (strFlatCurveType.equals("1")) // 元素法
                    {
                    	StakeRoadManager.getInstance().setRoadDesignType(DesignType.DESIGN_TYPE_ELEMENT);
                    } else if (strFlatCurveType.equals("2"))
					{
                    	StakeRoadManager.getInstance().setRoadDesignType(DesignType.DESIGN_TYPE_ELEMENT);
                    } 
					else if (strFlatCurveType.equals("3")) // 坐标法
					{
						StakeRoadManager.getInstance().setRoadDesignType(DesignType.DESIGN_TYPE_COORDINATE);
                    } else {
                    	StakeRoadManager.getInstance().setRoadDesignType(DesignType.DESIGN_TYPE_NULL);
                    }
                }

				// The switch reads the manager's current type, so the mapping above decides which
				// child tags are searched.
				switch (StakeRoadManager.getInstance().getRoadDesignType()) {
                case DESIGN_TYPE_INTERSECT: { //交点法
                    // Intersection method: each CROSSPT becomes one intersection point with name,
                    // coordinates, mileage, radius and spiral data.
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
                            pIntersectItem.setNorth(NumberParser.parseDouble(childList_Item.item(0).getTextContent().trim()));
                        }

                        childList_Item = itemElement.getElementsByTagName("Dy");
                        if (childList_Item.getLength() == 1) {
                            pIntersectItem.setEast(NumberParser.parseDouble(childList_Item.item(0).getTextContent().trim()));
                        }

                        childList_Item = itemElement.getElementsByTagName("Mileage");
                        if (childList_Item.getLength() == 1) {
                            pIntersectItem.setMileage(NumberParser.parseDouble(childList_Item.item(0).getTextContent().trim()));
                        }

                        childList_Item = itemElement.getElementsByTagName("Radius");
                        if (childList_Item.getLength() == 1) {
                            pIntersectItem.setRadius(NumberParser.parseDouble(childList_Item.item(0).getTextContent().trim()));
                        }

                        childList_Item = itemElement.getElementsByTagName("CurveLength_Left");
                        if (childList_Item.getLength() == 1) {
                            pIntersectItem.setSpiralIn(NumberParser.parseDouble(childList_Item.item(0).getTextContent().trim()));
                        }

                        childList_Item = itemElement.getElementsByTagName("CurveA_Left");
                        if (childList_Item.getLength() == 1) {
                            pIntersectItem.setParameterIn(NumberParser.parseDouble(childList_Item.item(0).getTextContent().trim()));
                        }

                        childList_Item = itemElement.getElementsByTagName("CurveLength_Right");
                        if (childList_Item.getLength() == 1) {
                            pIntersectItem.setSpiralOut(NumberParser.parseDouble(childList_Item.item(0).getTextContent().trim()));
                        }

                        childList_Item = itemElement.getElementsByTagName("CurveA_Right");
                        if (childList_Item.getLength() == 1) {
                            pIntersectItem.setParameterOut(NumberParser.parseDouble(childList_Item.item(0).getTextContent().trim()));
                        }

                        childList_Item = itemElement.getElementsByTagName("InputLength");
                        if (childList_Item.getLength() == 1) {
                            // An InputLength of 1 turns input-length mode on; any other number
                            // turns it off.
                            pIntersectItem.setInputLength(NumberParser.parseInt(childList_Item.item(0).getTextContent().trim()) == 1);
                        }

                        childList_Item = itemElement.getElementsByTagName("LineLength");
                        if (childList_Item.getLength() == 1) {
                            pIntersectItem.setLineLength(NumberParser.parseDouble(childList_Item.item(0).getTextContent().trim()));
                        }

                        StakeRoadManager.getInstance().addIntersectItem(pIntersectItem);
                    }
                    break;
                }
                case DESIGN_TYPE_ELEMENT: { //元素法
                    // Element method: LINEELEMENT entries carry full element data; the ELEMENT
                    // fallback below is used only when none exist.
                    NodeList nodeList_Flat_Curve = scissionElement.getElementsByTagName("LINEELEMENT");
                    for (int j = 0; j < nodeList_Flat_Curve.getLength(); j++) {
						Node node_Curve_Item = nodeList_Flat_Curve.item(j);
                        tagElementItem pElementItem = new tagElementItem();

                        Element itemElement = (Element) node_Curve_Item;
                        NodeList childList_Item = itemElement.getElementsByTagName("Dx");
                        if (childList_Item.getLength() == 1) {
                        	pElementItem.setNorth(NumberParser.parseDouble(childList_Item.item(0).getTextContent().trim()));
                        }

                        childList_Item = itemElement.getElementsByTagName("Dy");
                        if (childList_Item.getLength() == 1) {
                        	pElementItem.setEast(NumberParser.parseDouble(childList_Item.item(0).getTextContent().trim()));
                        }

                        childList_Item = itemElement.getElementsByTagName("Mileage");
                        if (childList_Item.getLength() == 1) {
                        	pElementItem.setMileage(NumberParser.parseDouble(childList_Item.item(0).getTextContent().trim()));
                        }

                        childList_Item = itemElement.getElementsByTagName("Deviation");
                        if (childList_Item.getLength() == 1) {
                        	pElementItem.setDirectionR(NumberParser.parseInt(childList_Item.item(0).getTextContent().trim()) == 1);
                        }

                        childList_Item = itemElement.getElementsByTagName("StartRadius");
                        if (childList_Item.getLength() == 1) {
                        	pElementItem.setStartRadius(NumberParser.parseDouble(childList_Item.item(0).getTextContent().trim()));
                        }

                        childList_Item = itemElement.getElementsByTagName("EndRadius");
                        if (childList_Item.getLength() == 1) {
                        	pElementItem.setEndRadius(NumberParser.parseDouble(childList_Item.item(0).getTextContent().trim()));
                        }

                        childList_Item = itemElement.getElementsByTagName("Length");
                        if (childList_Item.getLength() == 1) {
                        	pElementItem.setLength(NumberParser.parseDouble(childList_Item.item(0).getTextContent().trim()));
                        }

                        childList_Item = itemElement.getElementsByTagName("Azimuth");
                        if (childList_Item.getLength() == 1) {
                        	pElementItem.setAzimuth(NumberParser.parseDouble(childList_Item.item(0).getTextContent().trim()));
                        }

                        childList_Item = itemElement.getElementsByTagName("Type");
                        if (childList_Item.getLength() == 1) {
                        	// Types in the file are one-based, so 1 is subtracted to get the
                        	// ElementType value; a file value of 1 maps to value 0.
                        	pElementItem.setType(com.melvilor.lineroadlib.tagElementItem.ElementType.fromValue(NumberParser.parseInt(childList_Item.item(0).getTextContent().trim()) - 1));
                        }

                        // A point element also sets the alignment's start mileage from its own
                        // mileage.
                        if (pElementItem.getType() == com.melvilor.lineroadlib.tagElementItem.ElementType.ELEMENT_TYPE_POINT) {
                            StakeRoadManager.getInstance().setStartMileage(pElementItem.getMileage());
                        }

                        StakeRoadManager.getInstance().addElementItem(pElementItem);
                    }
                    //没有LINEELEMENT节点时按ELEMENT节点读取
                    if (nodeList_Flat_Curve.getLength() <= 0 ) {
                        // The ELEMENT form stores fewer fields per entry and borrows values from
                        // the element read just before it, so the order of entries in the file
                        // matters.
                        nodeList_Flat_Curve = scissionElement.getElementsByTagName("ELEMENT");
                        for (int j = 0; j < nodeList_Flat_Curve.getLength(); j++) {
                            Node node_Curve_Item = nodeList_Flat_Curve.item(j);
                            tagElementItem pElementItem = new tagElementItem();

                            Element itemElement = (Element) node_Curve_Item;

                            //ParseElementItem
                            NodeList childList_Item = itemElement.getElementsByTagName("Type");
                            if (childList_Item.getLength() == 1) {
                                pElementItem.setType(com.melvilor.lineroadlib.tagElementItem.ElementType.fromValue(NumberParser.parseInt(childList_Item.item(0).getTextContent().trim()) - 1));
                            }

                            // Each type reads only its own tags; an unknown type adds an element
                            // with whatever defaults it has.
                            switch (pElementItem.getType()) {
                            case ELEMENT_TYPE_POINT:
                                childList_Item = itemElement.getElementsByTagName("Dx");
                                if (childList_Item.getLength() == 1) {
                                	pElementItem.setNorth(NumberParser.parseDouble(childList_Item.item(0).getTextContent().trim()));
                                }

                                childList_Item = itemElement.getElementsByTagName("Dy");
                                if (childList_Item.getLength() == 1) {
                                	pElementItem.setEast(NumberParser.parseDouble(childList_Item.item(0).getTextContent().trim()));
                                }

                                childList_Item = itemElement.getElementsByTagName("Mileage");
                                if (childList_Item.getLength() == 1) {
                                	pElementItem.setMileage(NumberParser.parseDouble(childList_Item.item(0).getTextContent().trim()));
                                }

                                StakeRoadManager.getInstance().setStartMileage(pElementItem.getMileage());
                                break;
                            case ELEMENT_TYPE_LINE:
                                // Line length and azimuth are read; the start point in this form
                                // has no azimuth of its own.
                                pElementItem.setType(com.melvilor.lineroadlib.tagElementItem.ElementType.ELEMENT_TYPE_LINE);
                                childList_Item = itemElement.getElementsByTagName("Length");
                                if (childList_Item.getLength() == 1) {
                                	pElementItem.setLength(NumberParser.parseDouble(childList_Item.item(0).getTextContent().trim()));
                                }

                                childList_Item = itemElement.getElementsByTagName("Azimuth");
                                if (childList_Item.getLength() == 1) {
                                	pElementItem.setAzimuth(NumberParser.parseDouble(childList_Item.item(0).getTextContent().trim()));
                                }

                                //当前为第1条直线时，从已读入的元素中更新起始点坐标方位角
                                if (StakeRoadManager.getInstance().getElementCount() == 1) {
                                    // The start point is element 0 and was read without an
                                    // azimuth, so the first line copies its azimuth back into it.
                                    tagElementItem firstElementItem = new tagElementItem();
                                    StakeRoadManager.getInstance().getElementItem(0, firstElementItem);
                                    firstElementItem.setAzimuth(pElementItem.getAzimuth());
                                    StakeRoadManager.getInstance().setElementItem(0, firstElementItem);
                                }
                                break;
                            case ELEMENT_TYPE_CIRCLE: {
                                childList_Item = itemElement.getElementsByTagName("Length");
                                if (childList_Item.getLength() == 1) {
                                	pElementItem.setLength(NumberParser.parseDouble(childList_Item.item(0).getTextContent().trim()));
                                }

                                // Signed radius: the magnitude is stored as the start radius, a
                                // negative value clears the right-turn flag and zero or positive
                                // sets it. Example: -500 gives radius 500 turning not right.
                                double dRadius = 0.0;
                                childList_Item = itemElement.getElementsByTagName("Radius");
                                if (childList_Item.getLength() == 1) {
                                	dRadius = NumberParser.parseDouble(childList_Item.item(0).getTextContent().trim());
                                }
                                pElementItem.setStartRadius(Math.abs(dRadius));
                                if (dRadius < 0) {
                                	pElementItem.setDirectionR(false);
                                } else {
                                	pElementItem.setDirectionR(true);
                                }

                                //前一元素为缓和曲线时，用本圆曲线更新其终点半径和偏向
                                if (StakeRoadManager.getInstance().getElementCount() > 1) {
                                    // getElementCount() > 1 means at least one element beyond the
                                    // start point exists to look back at.
                                    tagElementItem preElementItem = new tagElementItem();
                                    StakeRoadManager.getInstance().getElementItem(
                                    		StakeRoadManager.getInstance().getElementCount() - 1, preElementItem);
									//ELEMENT_TYPE_EASE
                                    if (preElementItem.getType() == com.melvilor.lineroadlib.tagElementItem.ElementType.ELEMENT_TYPE_EASE) {
										preElementItem.setEndRadius(pElementItem.getStartRadius());
										preElementItem.setDirectionR(pElementItem.getDirectionR());
										StakeRoadManager.getInstance().setElementItem(
												StakeRoadManager.getInstance().getElementCount() - 1, preElementItem);
                                    }
                                }
                                break;
                            }
                            case ELEMENT_TYPE_EASE: {
                                childList_Item = itemElement.getElementsByTagName("Length");
                                if (childList_Item.getLength() == 1) {
                                	pElementItem.setLength(NumberParser.parseDouble(childList_Item.item(0).getTextContent().trim()));
                                }
                                // A spiral right after a circle starts from that circle's radius
                                // and turn direction. Its end radius is filled in only when a
                                // circle follows it.
                                if (StakeRoadManager.getInstance().getElementCount() > 1) {
                                    tagElementItem preElementItem = new tagElementItem();
                                    StakeRoadManager.getInstance().getElementItem(
                                    		StakeRoadManager.getInstance().getElementCount() - 1, preElementItem);
                                    if (preElementItem.getType() == com.melvilor.lineroadlib.tagElementItem.ElementType.ELEMENT_TYPE_CIRCLE) {
										pElementItem.setStartRadius(preElementItem.getStartRadius());
										pElementItem.setDirectionR(preElementItem.getDirectionR());
                                    }
                                }
                                break;
                            }
                            default:
                                break;
                            }
                            // Every ELEMENT entry is added, whatever its type, after the
                            // type-specific adjustments.
                            StakeRoadManager.getInstance().addElementItem(pElementItem);
                        }
                    }
                    break;
                }
                case DESIGN_TYPE_COORDINATE: //坐标法
                {
                	// Coordinate method: each COORDINATE entry becomes one coordinate item.
                	NodeList nodeList_Flat_Curve = scissionElement.getElementsByTagName("COORDINATE");
                    for (int j = 0; j < nodeList_Flat_Curve.getLength(); j++) {
                        Node node_Curve_Item = nodeList_Flat_Curve.item(j);
                        tagCoordinateItem pCoordinateItem = new tagCoordinateItem();

                        Element itemElement = (Element) node_Curve_Item;

                        NodeList childList_Item = itemElement.getElementsByTagName("Dx");
                        if (childList_Item.getLength() == 1) {
                        	pCoordinateItem.setNorth(NumberParser.parseDouble(childList_Item.item(0).getTextContent().trim()));
                        }

                        childList_Item = itemElement.getElementsByTagName("Dy");
                        if (childList_Item.getLength() == 1) {
                        	pCoordinateItem.setEast(NumberParser.parseDouble(childList_Item.item(0).getTextContent().trim()));
                        }

                        childList_Item = itemElement.getElementsByTagName("Mileage");
                        if (childList_Item.getLength() == 1) {
                        	pCoordinateItem.setMileage(NumberParser.parseDouble(childList_Item.item(0).getTextContent().trim()));
                        }

                        childList_Item = itemElement.getElementsByTagName("Radius");
                        if (childList_Item.getLength() == 1) {
                        	pCoordinateItem.setRadius(NumberParser.parseDouble(childList_Item.item(0).getTextContent().trim()));
                        }
                        
                        childList_Item = itemElement.getElementsByTagName("Deviation");
                        if (childList_Item.getLength() == 1) {
                        	pCoordinateItem.setDirectionR(NumberParser.parseInt(childList_Item.item(0).getTextContent().trim()) == 1);
                        }
                        
                        childList_Item = itemElement.getElementsByTagName("Type");
                        if (childList_Item.getLength() == 1) {
                        	// Coordinate types are one-based in the file as well, so 1 is
                        	// subtracted before the lookup.
                        	pCoordinateItem.setType(com.melvilor.lineroadlib.tagCoordinateItem.CoordinateType.fromValue(NumberParser.parseInt(childList_Item.item(0).getTextContent().trim()) - 1));
                        }
                        
                        StakeRoadManager.getInstance().addCoordinateItem(pCoordinateItem);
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

                // Vertical curve type: 0 circular, 1 parabola, 2 the APARABOLA mode; any other
                // value leaves the calculation mode as it was.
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

                // Each Curve_Item becomes one vertical curve point with mileage, height, radius
                // and curve-length settings.
                NodeList nodeList_Curve_Item = verticalCurveElement.getElementsByTagName("Curve_Item");
                for (int j = 0; j < nodeList_Curve_Item.getLength(); j++) {
                    Node node_Curve_Item = nodeList_Curve_Item.item(j);
                    tagVtcSectionItem pVertInfo = new tagVtcSectionItem();

                    Element itemElement = (Element) node_Curve_Item;

                    NodeList childList_Item = itemElement.getElementsByTagName("Mileage");
                    if (childList_Item.getLength() == 1) {
                    	pVertInfo.setMileage(NumberParser.parseDouble(childList_Item.item(0).getTextContent().trim()));
                    }

                    childList_Item = itemElement.getElementsByTagName("High");
                    if (childList_Item.getLength() == 1) {
                    	pVertInfo.setHeight(NumberParser.parseDouble(childList_Item.item(0).getTextContent().trim()));
                    }

                    childList_Item = itemElement.getElementsByTagName("Radius");
                    if (childList_Item.getLength() == 1) {
                    	pVertInfo.setRadius(NumberParser.parseDouble(childList_Item.item(0).getTextContent().trim()));
                    }

                    childList_Item = itemElement.getElementsByTagName("AfterBroken");
                    if (childList_Item.getLength() == 1) {
                    	// AfterBroken of 1 sets the after-mileage flag; any other number clears
                    	// it.
                    	pVertInfo.setAfterMileage(NumberParser.parseInt(childList_Item.item(0).getTextContent().trim()) == 1);
                    }

                    childList_Item = itemElement.getElementsByTagName("inputLength");
                    if (childList_Item.getLength() == 1) {
                    	// inputLength of 1 makes the curve length, not the radius, the value to
                    	// use.
                    	pVertInfo.setCurveLengthMode(NumberParser.parseInt(childList_Item.item(0).getTextContent().trim()) == 1);
                    }

                    childList_Item = itemElement.getElementsByTagName("CurveL");
                    if (childList_Item.getLength() == 1) {
                    	pVertInfo.setCurveLength(NumberParser.parseDouble(childList_Item.item(0).getTextContent().trim()));
                    }
                    
                    StakeRoadManager.getInstance().addVtcSectionItem(pVertInfo);
                }
            }
            else if (name.equals("Cross_Section")) // 横断面
            {
                // Each Section becomes one standard road section on the side chosen by
                // LeftOrRight.
                NodeList nodeList_Section = ((Element) node1).getElementsByTagName("Section");
                for (int j = 0; j < nodeList_Section.getLength(); j++) {
                    Node node_Section_Item = nodeList_Section.item(j);
                    tagRoadSectionItem pSectionItem = new tagRoadSectionItem();

                    Element itemElement = (Element) node_Section_Item;

                    NodeList childList_Item = itemElement.getElementsByTagName("ModuleName");
                    if (childList_Item.getLength() == 1) {
                    	pSectionItem.setName(childList_Item.item(0).getTextContent().trim());
                    }

                    childList_Item = itemElement.getElementsByTagName("Width");
                    if (childList_Item.getLength() == 1) {
                    	pSectionItem.setWidth(NumberParser.parseDouble(childList_Item.item(0).getTextContent().trim()));
                    }

                    childList_Item = itemElement.getElementsByTagName("Slope");
                    if (childList_Item.getLength() == 1) {
                    	// Slopes are stored as fractions: a file value of 2 becomes 0.02.
                    	pSectionItem.setSlope(NumberParser.parseDouble(childList_Item.item(0).getTextContent().trim()) * 0.01);
                    }

                    childList_Item = itemElement.getElementsByTagName("Roadteeth");
                    if (childList_Item.getLength() == 1) {
                    	pSectionItem.setRoadTooth(NumberParser.parseDouble(childList_Item.item(0).getTextContent().trim()));
                    }

                    // LeftOrRight of 1 passes true as the side flag to addRoadSectionItem; any
                    // other value or a missing tag passes false.
                    boolean bLeftOrRight = false;
                    childList_Item = itemElement.getElementsByTagName("LeftOrRight");
                    if (childList_Item.getLength() == 1) {
                    	bLeftOrRight = (NumberParser.parseInt(childList_Item.item(0).getTextContent().trim()) == 1);
                    }
                    StakeRoadManager.getInstance().addRoadSectionItem(bLeftOrRight, pSectionItem);
                }
            }
            else if (name.equals("Change_Section")) // 变化截面
            {
            }
            else if (name.equals("SuperHigh")) // 超高参数
            {
                // Each SuperHighItem targets a section already added by side flag and
                // InSectionIndex. Items with a missing or negative index are skipped; the section
                // is fetched, extended with the parsed values and written back.
                NodeList nodeList_SuperHigh = ((Element) node1).getElementsByTagName("SuperHighItem");

                for (int j = 0; j < nodeList_SuperHigh.getLength(); j++) {
                    Element itemElementSuperHigh = (Element) nodeList_SuperHigh.item(j);

                    boolean bLeft = false;
                    NodeList childList_LeftRight = itemElementSuperHigh.getElementsByTagName("LeftRight");
                    if (childList_LeftRight.getLength() == 1) {
                        bLeft = NumberParser.parseInt(childList_LeftRight.item(0).getTextContent().trim()) == 1;
                    }

                    // -1 marks a missing index so the check below can skip the item.
                    int nSectionIndex = -1;
                    childList_LeftRight = itemElementSuperHigh.getElementsByTagName("InSectionIndex");
                    if (childList_LeftRight.getLength() == 1) {
                        nSectionIndex = NumberParser.parseInt(childList_LeftRight.item(0).getTextContent().trim());
                    }

                    if (nSectionIndex < 0) {
                        continue;
                    }

                    childList_LeftRight = itemElementSuperHigh.getElementsByTagName("Value_Array");
                    if (childList_LeftRight.getLength() == 1) {
                    	// A fresh item is filled from the stored section, so existing data is kept
                    	// and the new values are appended to it.
                    	tagRoadSectionItem pItem = new tagRoadSectionItem();
                        StakeRoadManager.getInstance().getRoadSectionItem(bLeft, nSectionIndex, pItem);
                        NodeList childList_Value = ((Element) childList_LeftRight.item(0)).getElementsByTagName("Value");
                        for (int k = 0; k < childList_Value.getLength(); k++) {
                        	tagSuperHighItem superHighItem = new tagSuperHighItem();

                        	StringSplitter stringSplitter = new StringSplitter();
                        	// Each Value is split at '|' (given as the escaped form \\|) into
                        	// mileage, slope percent and transition mode. Example: 100|3|1 gives
                        	// mileage 100, slope 0.03 and the PARABOLA_3 mode. A mode outside 0 to
                        	// 2 leaves the item's default.
                        	stringSplitter.split(childList_Value.item(k).getTextContent().trim(), "\\|");
                        	superHighItem.setMileage(stringSplitter.getDouble(0));
                        	superHighItem.setSlope(stringSplitter.getDouble(1) * 0.01);

                        	if (stringSplitter.getInt(2) == 0) {
                        		superHighItem.setMode(SurerMode.SURER_MODE_LINEAR);
                        	} else if (stringSplitter.getInt(2) == 1) {
                        		superHighItem.setMode(SurerMode.SURER_MODE_PARABOLA_3);
                        	} else if (stringSplitter.getInt(2) == 2) {
                        		superHighItem.setMode(SurerMode.SURER_MODE_PARABOLA_4);
                        	}

                        	pItem.addSuperHighItem(superHighItem);
                        }
                        // Writing the section back is what makes the appended superelevation
                        // values part of the design.
                        StakeRoadManager.getInstance().setRoadSectionItem(bLeft, nSectionIndex, pItem);
                    }
                }
            } else if (name.equals("Widen")) // 加宽参数
            {
                // Widening works like superelevation, but the second value is a width taken as
                // given rather than a percent.
                NodeList nodeList_SuperHigh = ((Element) node1).getElementsByTagName("WidenItem");

                for (int j = 0; j < nodeList_SuperHigh.getLength(); j++) {
                    Element itemElementSuperHigh = (Element) nodeList_SuperHigh.item(j);

                    boolean bLeft = false;
                    NodeList childList_LeftRight = itemElementSuperHigh.getElementsByTagName("LeftRight");
                    if (childList_LeftRight.getLength() == 1) {
                        bLeft = NumberParser.parseInt(childList_LeftRight.item(0).getTextContent().trim()) == 1;
                    }

                    int nSectionIndex = -1;
                    childList_LeftRight = itemElementSuperHigh.getElementsByTagName("InSectionIndex");
                    if (childList_LeftRight.getLength() == 1) {
                        nSectionIndex = NumberParser.parseInt(childList_LeftRight.item(0).getTextContent().trim());
                    }

                    if (nSectionIndex < 0) {
                        continue;
                    }

                    childList_LeftRight = itemElementSuperHigh.getElementsByTagName("Value_Array");
                    if (childList_LeftRight.getLength() == 1) {
                    	tagRoadSectionItem pItem = new tagRoadSectionItem();
                        StakeRoadManager.getInstance().getRoadSectionItem(bLeft, nSectionIndex, pItem);
                        NodeList childList_Value = ((Element) childList_LeftRight.item(0)).getElementsByTagName("Value");
                        for (int k = 0; k < childList_Value.getLength(); k++) {
                        	tagSuperWidenItem superWidenItem = new tagSuperWidenItem();

                        	StringSplitter stringSplitter = new StringSplitter();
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

                        	pItem.addSuperWidenItem(superWidenItem);
                        }
                        StakeRoadManager.getInstance().setRoadSectionItem(bLeft, nSectionIndex, pItem);
                    }
                }
            } else if (name.equals("CrossSect")) // 横断面点
            {
                // Each CrossSectItem gives one point cross section at its mileage.
                NodeList nodeList_Section = ((Element) node1).getElementsByTagName("CrossSectItem");
                for (int j = 0; j < nodeList_Section.getLength(); j++) {
                    Node node_Section_Item = nodeList_Section.item(j);
                    tagCrossSectionItem pItem = new tagCrossSectionItem();

                    Element itemElement = (Element) node_Section_Item;

                    NodeList childList_Item = itemElement.getElementsByTagName("Mileage");
                    if (childList_Item.getLength() == 1) {
                    	pItem.setMileage(NumberParser.parseDouble(childList_Item.item(0).getTextContent().trim()));
                    }

                    String strSection = "";
                    childList_Item = itemElement.getElementsByTagName("Value_Array");
                    if (childList_Item.getLength() == 1) {
                    	strSection = childList_Item.item(0).getTextContent().trim();
                    }

                    // 逗号分隔时每个节点三个值，否则为空格分隔的两个值
                    StringSplitter stringSplitter = new StringSplitter();
                    if (strSection.indexOf(',') >= 0) {
                        int nItem = stringSplitter.split(strSection, ",");
                        int k = 0;
                        // Triples are read while at least three values remain; 7 values give two
                        // nodes and the last value is ignored.
                        while (k < nItem - 2) {
                            tagSectionNode sectionNode = new tagSectionNode();

                            sectionNode.setNodeName(stringSplitter.getString(k));
                            sectionNode.setOffset(stringSplitter.getDouble(k + 1));
                            sectionNode.setHeight(stringSplitter.getDouble(k + 2));

                            pItem.addSectionNode(sectionNode);
                            k += 3;
                        }
                    } else {
                        int nItem = stringSplitter.split(strSection, " ");
                        int k = 0;
                        // Offset and height pairs; an odd trailing value is ignored.
                        while (k < nItem - 1) {
                            tagSectionNode sectionNode = new tagSectionNode();

                            sectionNode.setOffset(stringSplitter.getDouble(k));
                            sectionNode.setHeight(stringSplitter.getDouble(k + 1));

                            pItem.addSectionNode(sectionNode);
                            k += 2;
                        }
                    }
                    StakeRoadManager.getInstance().addCrossSectionItem(pItem);
                    // Any point cross section switches the design's cross-section type to point
                    // mode.
                    StakeRoadManager.getInstance().setCrossSectionType(CrossSectionType.CROSS_SECTION_TYPE_POINT);
                }
            }
            else if (name.equals("SlopeCrossSection")) // 边坡横断面
            {
                // Two passes. SlopeCrossSection_Array entries build sections in file order, then
                // SlopeItem_Array entries add slopes to the section at their Index. Sections go to
                // the manager only after all slopes are attached.
                Element slopeCrossSectionElement = (Element) node1;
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

                    // -1 is kept when the Index tag is missing.
                    int nSlopeSectionIndex = -1;
                    NodeList childList_Item = itemElement.getElementsByTagName("Index");
                    if (childList_Item.getLength() == 1) {
                    	nSlopeSectionIndex = NumberParser.parseInt(childList_Item.item(0).getTextContent().trim());
                    }

                    int nLeft = 0;
                    childList_Item = itemElement.getElementsByTagName("LeftRight");
                    if (childList_Item.getLength() == 1) {
                    	nLeft = (NumberParser.parseInt(childList_Item.item(0).getTextContent().trim()) == 1) ? 1 : 0;
                    }

                    int nRef = 0;
                    childList_Item = itemElement.getElementsByTagName("Type");
                    if (childList_Item.getLength() == 1) {
                    	nRef = (NumberParser.parseInt(childList_Item.item(0).getTextContent().trim()) == 1) ? 1 : 0;
                    }

                    childList_Item = itemElement.getElementsByTagName("Mileage");
                    if (childList_Item.getLength() == 1) {
                    	pSlopeCrossSectionItem.setMileage(NumberParser.parseDouble(childList_Item.item(0).getTextContent().trim()));
                    }

                    slopeCrossSectionItemList.add(pSlopeCrossSectionItem);
                    SlopeSectionIndexList.add(nSlopeSectionIndex);
                    // Packs the two flags into bits: bit 0 is the LeftRight flag and bit 1 the
                    // Type flag. LeftRight 1 with Type 1 gives 3.
                    SlopeSectionAttrList.add((nRef != 0 ? 2 : 0) | nLeft);
                }

                //Slope Item Array
				nodeList_SlopeCrossSection_Array = slopeCrossSectionElement.getElementsByTagName("SlopeItem_Array");
                for (int j = 0; j < nodeList_SlopeCrossSection_Array.getLength(); j++) {
                    Element itemElement = (Element) nodeList_SlopeCrossSection_Array.item(j);
                    NodeList childList_Item = itemElement.getElementsByTagName("Index");

                    // The slope's Index is used as a position in the list built above; a missing,
                    // negative or too large value skips the slope.
                    int SlopeIndex = -1;
                    if (childList_Item.getLength() == 1) {
                    	SlopeIndex = NumberParser.parseInt(childList_Item.item(0).getTextContent().trim());
                    }

                    tagSlopeCrossSectionItem pSlopeCrossSectionItem = null;
                    if( (SlopeIndex < 0) || (SlopeIndex >= slopeCrossSectionItemList.size()) ){
						continue;
					}else{
                        pSlopeCrossSectionItem = slopeCrossSectionItemList.get(SlopeIndex);
                    }
                    if (pSlopeCrossSectionItem != null) {
                    	tagSlopeItem pSlopeItem = new tagSlopeItem();

                        childList_Item = itemElement.getElementsByTagName("Mode");
                        if (childList_Item.getLength() == 1) {
                        	// Mode is turned into a SectionNodeType directly, without the minus
                        	// one used for other types.
                        	pSlopeItem.setMode(SectionNodeType.fromValue(NumberParser.parseInt(childList_Item.item(0).getTextContent().trim())));
                        }

                        childList_Item = itemElement.getElementsByTagName("SlopeH");
                        if (childList_Item.getLength() == 1) {
                        	pSlopeItem.setSlopeHeight(NumberParser.parseDouble(childList_Item.item(0).getTextContent().trim()));
                        }

                        childList_Item = itemElement.getElementsByTagName("SlopeScale");
                        if (childList_Item.getLength() == 1) {
                        	pSlopeItem.setSlopeRatio(NumberParser.parseDouble(childList_Item.item(0).getTextContent().trim()));
                        }

                        childList_Item = itemElement.getElementsByTagName("Width");
                        if (childList_Item.getLength() == 1) {
                        	pSlopeItem.setWidth(NumberParser.parseDouble(childList_Item.item(0).getTextContent().trim()));
                        }

                        pSlopeCrossSectionItem.addSlope(pSlopeItem);
                    }
                }

                // Unpacks the two bits into the flags of addSlopeCrossSectionItem, in the order
                // the sections were read.
                for (int j = 0; j < SlopeSectionIndexList.size(); j++) {
                	tagSlopeCrossSectionItem slopeCrossSectionItem = slopeCrossSectionItemList.get(j);

                	StakeRoadManager.getInstance().addSlopeCrossSectionItem((SlopeSectionAttrList.get(j) & 1) > 0, (SlopeSectionAttrList.get(j) & 2) > 0, slopeCrossSectionItem);
                }
            }
        }
        // Everything read so far is kept even if the calculation fails; the result reports only
        // the calculation.
        return (StakeRoadManager.getInstance().calculateElement() == ErrorType.SUCCEED);
    };

  /**
   * Replaces the vertical curve list with one item per FieldTriple. Chainage text goes through
   * parseChainage, and height and radius are converted from the getHeightDatum unit to metres.
   * Returns false without touching the list when there are no rows.
   */
  private boolean loadVerticalSections(ArrayList<FieldTriple> listTriple) {
    if (listTriple.size() <= 0) {
      return false;
    }

    // 清空已抓到的值
    StakeRoadManager.getInstance().clearVtcSection();

    // The unit comes from the inherited height datum and is applied to heights and radii alike.
    UnitType unitType = getHeightDatum();

    for (int i = 0; i < listTriple.size(); ++i) {
      FieldTriple pTriple = listTriple.get(i);
      tagVtcSectionItem vtcSectionItem = new tagVtcSectionItem();
      // Chainage text such as K1+200 becomes 1200 through parseChainage.
      vtcSectionItem.setMileage(parseChainage(pTriple.chainText));
      vtcSectionItem.setHeight(unitType.toMeters(NumberParser.parseDouble(pTriple.leftHeight)));
      vtcSectionItem.setRadius(unitType.toMeters(NumberParser.parseDouble(pTriple.extra)));
      StakeRoadManager.getInstance().addVtcSectionItem(vtcSectionItem);
    }
    return true;
  }

  /**
   * Reads a comma text file in sections. A line starting IP,X,Y, begins intersection rows and one
   * starting chain,hight, begins vertical curve rows. A row that fails the numeric check ends its
   * section until the next header. Lengths are converted from the getHeightDatum unit, and both
   * SUCCEED and ERROR_TYPE_LENGTH_INVALID count as success.
   */
  private boolean importIntersectData(String strFilename) {
    StakeRoadManager.getInstance().clear();
    StakeRoadManager.getInstance().setRoadDesignType(DesignType.DESIGN_TYPE_INTERSECT);
    StakeRoadManager.getInstance().setVtcSectionCalcMode(VtcSectionCalcMode.VTC_SECTION_CALC_MODE_PARABOLA);
    UnitType unitType = getHeightDatum();
    // Section markers for the rows that follow; under CMD_NULL rows are read past. Rows under the
    // chain spacing header are also read past, as no branch below handles them.
    final int CMD_NULL = -1;
    final int CMD_IP = 0;
    final int CMD_CHAIN = 1;
    final int CMD_CHAIN_SPACING = 2;
    int nCommandType = CMD_NULL;

    ByteQueue          textFile      = new ByteQueue();
    byte[]             byRead        = new byte[1024];

    TextFileAccess     textFileAccess = new TextFileAccess(strFilename);
    textFileAccess.open(strFilename, true);
    int nLength = textFileAccess.readChunk(byRead);
    if(nLength > 0)
    {
      textFile.append(byRead, nLength);
    }

    String       strLine;
    StringSplitter      strList       = new StringSplitter();

    while ((strLine = textFile.readLine()) != null) {
      // Empty lines are skipped before the refill check, so the queue is only topped up after a
      // non-empty line.
      if (strLine.isEmpty()) {
        continue;
      }

      if (textFile.size() < 1024) {
        nLength = textFileAccess.readChunk(byRead);
        if (nLength > 0) {
          textFile.append(byRead, nLength);
        } else {
          textFileAccess.closeStreams();
        }
      }

      // Headers must start the line; indexOf(...) == 0 rejects the text anywhere else.
      if (strLine.indexOf("IP,X,Y,") == 0) {
        nCommandType = CMD_IP;
        continue;
      }

      if (strLine.indexOf("chain,hight,") == 0) {
        nCommandType = CMD_CHAIN;
        continue;
      }

      if (strLine.indexOf("Chain Spacing,Start chain,End chain") == 0) {
        nCommandType = CMD_CHAIN_SPACING;
        continue;
      }

      // Rows with fewer than two fields are skipped without changing the current section.
      int nColumn = strList.split(strLine, ",");
      if (nColumn < 2) {
        continue;
      }

      if (nCommandType == CMD_IP) {
        // 检查所有数值有效性
        try {
          // Parsing columns 1 to 3 only validates them; the values are read again through
          // getDouble below.
          double fValue0 = Double.parseDouble(strList.getString(1));
          double fValue1 = Double.parseDouble(strList.getString(2));
          double fValue2 = Double.parseDouble(strList.getString(3));
        } catch (Exception e) {
          // 数值无效时结束当前数据段
          nCommandType = CMD_NULL;
          continue;
        }

        // 写入相交计算点
        tagIntersectItem pIntersectItem = new tagIntersectItem();
        // The intersection point takes its name from column 0 and coordinates, radius and spiral
        // lengths from columns 1 to 5, all in metres.
        pIntersectItem.setName(strList.getString(0));
        pIntersectItem.setNorth(unitType.toMeters(strList.getDouble(1)));
        pIntersectItem.setEast(unitType.toMeters(strList.getDouble(2)));
        pIntersectItem.setRadius(unitType.toMeters(strList.getDouble(3)));
        pIntersectItem.setSpiralIn(unitType.toMeters(strList.getDouble(4)));
        pIntersectItem.setSpiralOut(unitType.toMeters(strList.getDouble(5)));

        StakeRoadManager.getInstance().addIntersectItem(pIntersectItem);
      } else if (nCommandType == CMD_CHAIN) {
        // 检查所有数值有效性
        try {
          double fValue0 = Double.parseDouble(strList.getString(0));
          double fValue1 = Double.parseDouble(strList.getString(1));
          double fValue2 = Double.parseDouble(strList.getString(2));
        } catch (Exception e) {
          // 数值无效时结束当前数据段
          nCommandType = CMD_NULL;
          continue;
        }

        // 写入纵断面数据
        tagVtcSectionItem vtcSectionItem = new tagVtcSectionItem();
        // Mileage is converted like the other lengths. Curve length mode is switched on because
        // the third column holds a curve length.
        vtcSectionItem.setMileage(unitType.toMeters(strList.getDouble(0)));
        vtcSectionItem.setHeight(unitType.toMeters(strList.getDouble(1)));
        vtcSectionItem.setCurveLength(unitType.toMeters(strList.getDouble(2)));
        vtcSectionItem.setCurveLengthMode(true);

        StakeRoadManager.getInstance().addVtcSectionItem(vtcSectionItem);
      }
    }

    textFileAccess.closeStreams();

    // ERROR_TYPE_LENGTH_INVALID is accepted as well as SUCCEED, so data that loads but does not
    // fully compute still imports.
    ErrorType calcResult = StakeRoadManager.getInstance().calculateElement();
    if (calcResult != ErrorType.SUCCEED && calcResult != ErrorType.ERROR_TYPE_LENGTH_INVALID) {
      return false;
    }

    return true;
  }

  /**
   * Reads a comma text file whose first non-empty line gives the start chainage and each later
   * line an intersection point: name, east, north, radius and two spiral parameters. Only the
   * first intersection point receives the start chainage as its mileage.
   */
  private boolean importChainSpacingData(String strFilename) {
    // 清空已抓到的值
    StakeRoadManager.getInstance().clear();
    StakeRoadManager.getInstance().setRoadDesignType(DesignType.DESIGN_TYPE_INTERSECT);

    ByteQueue          textFile      = new ByteQueue();
    byte[]             byRead        = new byte[1024];

    TextFileAccess     textFileAccess = new TextFileAccess(strFilename);
    textFileAccess.open(strFilename, true);
    int nLength = textFileAccess.readChunk(byRead);
    if(nLength > 0)
    {
      textFile.append(byRead, nLength);
    }

    String       strLine;
    StringSplitter      strList       = new StringSplitter();

    // Set until the first non-empty line, which is taken as the start chainage and not as a point.
    boolean bFirstLine = true;
    double  fChainStart = 0.0;
    // Lines that are empty once trimmed are skipped after the refill. Each line is trimmed and
    // normalized before splitting.
    while ((strLine = textFile.readLine()) != null) {
      if (textFile.size() < 1024) {
        nLength = textFileAccess.readChunk(byRead);
        if (nLength > 0) {
          textFile.append(byRead, nLength);
        } else {
          textFileAccess.closeStreams();
        }
      }

      strLine = strLine.trim();
      if (strLine.isEmpty()) {
        continue;
      }

      // The splitter is reused for every line; its contents are replaced by each split.
      strList.split(strLine, ",");
      // Empty fields are dropped, so consecutive commas do not shift the columns.
      strList.removeEmpty();

      // 首行为起始里程
      if(bFirstLine)
      {
        fChainStart = strList.getDouble(0);
        bFirstLine = false;
        continue;
      }

      // 写入交点数据
      tagIntersectItem pIntersectItem = new tagIntersectItem();
      pIntersectItem.setName(strList.getString(0));
      // Column 2 is north and column 1 is east in this format.
      pIntersectItem.setNorth(strList.getDouble(2));
      pIntersectItem.setEast(strList.getDouble(1));
      pIntersectItem.setRadius(strList.getDouble(3));
      pIntersectItem.setParameterIn(strList.getDouble(4));
      pIntersectItem.setParameterOut(strList.getDouble(5));
      // The manager is empty only for the first point, which is the one that gets the start
      // chainage.
      if(StakeRoadManager.getInstance().getIntersectCount() <= 0)
      {
        pIntersectItem.setMileage(fChainStart);
      }

      StakeRoadManager.getInstance().addIntersectItem(pIntersectItem);
    }

    textFileAccess.closeStreams();

    ErrorType calcResult = StakeRoadManager.getInstance().calculateElement();
    if (calcResult != ErrorType.SUCCEED && calcResult != ErrorType.ERROR_TYPE_LENGTH_INVALID) {
      return false;
    }

    return true;
  }


    //导入道路线元数据
    private boolean importRoadDesign(String strFname) {
        // Reads an XML road design from the first RoadDesign element. Section_FlatCurve sets the
        // design type and adds points, elements or coordinates; Section_VerticalCurve,
        // Section_CrossSection, Section_SuperHigh and Section_Widen add their own items. Other
        // section names are read past. Returns true only when calculateElement reports SUCCEED.
        com.melvilor.survey.road.StakeRoadManager.getInstance().clear();

        // Same external-entity settings as the other XML readers; any exception from setFeature is
        // ignored.
        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
        // 禁止解析外部实体；解析器不支持时忽略
        try {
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
        // A file without RoadDesign is rejected before anything is added.
        if (nodeListRoadDesign.getLength() <= 0) {
            //不存在
            return false;
        }
        Node nodeRoadDesign = nodeListRoadDesign.item(0);
        //////////////////////////////////////////////////////////////////////////////////////////

        //依次读取 Section
        NodeList nodeListRoadDesignItem = nodeRoadDesign.getChildNodes();
        // Sections are handled in file order, so superelevation and widening must follow the cross
        // sections they refer to.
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
                // FlatCurveType maps 0 to intersection, 1 or 2 to element, 3 to coordinate and
                // other text to none.
                NodeList nodeListFlatCurveType = element.getElementsByTagName("FlatCurveType");
                if (nodeListFlatCurveType.getLength() == 1) {
                    //调用.item(i)方法获得子节点，调用getTextContent()获得内容
                    String strFlatCurveType = nodeListFlatCurveType.item(0).getTextContent().trim();
                    //<FlatCurveType>0</FlatCurveType>
                    if (strFlatCurveType.equals("0")) {
                        com.melvilor.survey.road.StakeRoadManager.getInstance().setRoadDesignType(DesignType.DESIGN_TYPE_INTERSECT);

                    } else if (strFlatCurveType.equals("1")) {
                        com.melvilor.survey.road.StakeRoadManager.getInstance().setRoadDesignType(DesignType.DESIGN_TYPE_ELEMENT);

                    } else if (strFlatCurveType.equals("2")) {
                        com.melvilor.survey.road.StakeRoadManager.getInstance().setRoadDesignType(DesignType.DESIGN_TYPE_ELEMENT);

                    } else if (strFlatCurveType.equals("3")) {
                        com.melvilor.survey.road.StakeRoadManager.getInstance().setRoadDesignType(DesignType.DESIGN_TYPE_COORDINATE);

                    } else {

                        com.melvilor.survey.road.StakeRoadManager.getInstance().setRoadDesignType(DesignType.DESIGN_TYPE_NULL);

                    }
                }

                // With no FlatCurveType tag the type already in the manager picks the branch.
                switch (com.melvilor.survey.road.StakeRoadManager.getInstance().getRoadDesignType()) {
                    case DESIGN_TYPE_NULL:
                        break;

                    case DESIGN_TYPE_INTERSECT: {
                        // Each Intersection gives one point; names and spiral tags differ from the
                        // library format but the mapping is the same.
                        NodeList nodeListIntersection = element.getElementsByTagName("Intersection");
                        for (int nIndex = 0; nIndex < nodeListIntersection.getLength(); nIndex++) {
                            Node nodeIntersection = nodeListIntersection.item(nIndex);
                            tagIntersectItem intersectItem = new tagIntersectItem();

                            Element elementIntersection = (Element)nodeIntersection;
                            //查找 Name 标签
                            NodeList nodeListTmp = elementIntersection.getElementsByTagName("Name");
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
                                intersectItem.setSpiralIn(NumberParser.parseDouble(nodeListTmp.item(0).getTextContent().trim()));
                            }

                            //查找 Angle_Left 标签
                            nodeListTmp = elementIntersection.getElementsByTagName("Angle_Left");
                            if (nodeListTmp.getLength() == 1) {
                                intersectItem.setParameterIn(NumberParser.parseDouble(nodeListTmp.item(0).getTextContent().trim()));
                            }
                            //查找 Length_Right 标签
                            nodeListTmp = elementIntersection.getElementsByTagName("Length_Right");
                            if (nodeListTmp.getLength() == 1) {
                                intersectItem.setSpiralOut(NumberParser.parseDouble(nodeListTmp.item(0).getTextContent().trim()));
                            }

                            //查找 Angle_Right 标签
                            nodeListTmp = elementIntersection.getElementsByTagName("Angle_Right");
                            if (nodeListTmp.getLength() == 1) {
                                intersectItem.setParameterOut(NumberParser.parseDouble(nodeListTmp.item(0).getTextContent().trim()));
                            }

                            //查找 Input_Length 标签
                            nodeListTmp = elementIntersection.getElementsByTagName("Input_Length");
                            if (nodeListTmp.getLength() == 1) {
                                // Input_Length of 1 turns input-length mode on.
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
                        // Each LineElement gives one element; a Type of 1 maps to ElementType
                        // value 0.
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
                                elementItem.setDirectionR(NumberParser.parseInt(nodeListTmp.item(0).getTextContent().trim()) == 1);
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
                                // One-based type in the file, as in the library format.
                                elementItem.setType(com.melvilor.lineroadlib.tagElementItem.ElementType.fromValue(NumberParser.parseInt(nodeListTmp.item(0).getTextContent().trim()) - 1));
                            }

                            if (elementItem.getType() == com.melvilor.lineroadlib.tagElementItem.ElementType.ELEMENT_TYPE_POINT) {
                                com.melvilor.survey.road.StakeRoadManager.getInstance().setStartMileage(elementItem.getMileage());
                            }

                            com.melvilor.survey.road.StakeRoadManager.getInstance().addElementItem(elementItem);
                        }
                        break;
                    }

                    case DESIGN_TYPE_COORDINATE: {
                        // Each Coordinate gives one coordinate item; its Type is also one-based.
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
                                pointItem.setDirectionR(NumberParser.parseInt(nodeListTmp.item(0).getTextContent().trim()) == 1);
                            }

                            //查找 Type 标签
                            nodeListTmp = elementLineElement.getElementsByTagName("Type");
                            if (nodeListTmp.getLength() == 1) {
                                pointItem.setType(com.melvilor.lineroadlib.tagCoordinateItem.CoordinateType.fromValue(NumberParser.parseInt(nodeListTmp.item(0).getTextContent().trim()) - 1));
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
                // 0 circular, 1 parabola, 2 APARABOLA; other values leave the mode unchanged.
                if (nodeListVerticalCurveType.getLength() == 1) {
                    //调用.item(i)方法获得子节点，调用getTextContent()获得内容
                    String strVerticalCurveType = nodeListVerticalCurveType.item(0).getTextContent().trim();
                    //<VerticalCurveType>0</VerticalCurveType>
                    if (strVerticalCurveType.equals("0")) {
                        com.melvilor.survey.road.StakeRoadManager.getInstance().setVtcSectionCalcMode(VtcSectionCalcMode.VTC_SECTION_CALC_MODE_CIRCULAR);

                    } else if (strVerticalCurveType.equals("1")) {
                        com.melvilor.survey.road.StakeRoadManager.getInstance().setVtcSectionCalcMode(VtcSectionCalcMode.VTC_SECTION_CALC_MODE_PARABOLA);

                    } else if (strVerticalCurveType.equals("2")) {
                        com.melvilor.survey.road.StakeRoadManager.getInstance().setVtcSectionCalcMode(VtcSectionCalcMode.VTC_SECTION_CALC_MODE_APARABOLA);

                    }
                }

                //处理纵横断面数据
                NodeList nodeListVerticalCurveItem = element.getElementsByTagName("VerticalCurveItem");
                // Each VerticalCurveItem gives one vertical curve point.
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
                        vtcSectionItem.setHeight(NumberParser.parseDouble(nodeListTmp.item(0).getTextContent().trim()));
                    }

                    //查找 Radius 标签
                    nodeListTmp = elementVerticalCurveItem.getElementsByTagName("Radius");
                    if (nodeListTmp.getLength() == 1) {
                        vtcSectionItem.setRadius(NumberParser.parseDouble(nodeListTmp.item(0).getTextContent().trim()));
                    }

                    //查找 AfterBroken 标签
                    nodeListTmp = elementVerticalCurveItem.getElementsByTagName("AfterBroken");
                    if (nodeListTmp.getLength() == 1) {
                        vtcSectionItem.setAfterMileage(NumberParser.parseInt(nodeListTmp.item(0).getTextContent().trim())  == 1);
                    }

                    //查找 Input_Length 标签
                    nodeListTmp = elementVerticalCurveItem.getElementsByTagName("Input_Length");
                    if (nodeListTmp.getLength() == 1) {
                        vtcSectionItem.setCurveLengthMode(NumberParser.parseInt(nodeListTmp.item(0).getTextContent().trim())  == 1);
                    }

                    //查找 CurveLength 标签
                    nodeListTmp = elementVerticalCurveItem.getElementsByTagName("CurveLength");
                    if (nodeListTmp.getLength() == 1) {
                        vtcSectionItem.setCurveLength(NumberParser.parseDouble(nodeListTmp.item(0).getTextContent().trim()));
                    }

                    com.melvilor.survey.road.StakeRoadManager.getInstance().addVtcSectionItem(vtcSectionItem);
                }

            } else if (strNodeName.equals("Section_CrossSection")) {
                // 纵横断面横断面段

                //查找 CrossSectionItem 标签
                Element element = (Element)nodeItem;

                //处理纵横断面数据
                NodeList nodeListCrossSectionItem = element.getElementsByTagName("CrossSectionItem");
                // Each CrossSectionItem gives one standard section.
                for (int j = 0; j < nodeListCrossSectionItem.getLength(); j++) {
                    Node nodeCrossSectionItem = nodeListCrossSectionItem.item(j);
                    tagRoadSectionItem roadSectionItem = new tagRoadSectionItem();

                    Element elementCrossSectionItem = (Element) nodeCrossSectionItem;
                    //查找 ModuleName 标签
                    NodeList nodeListTmp = elementCrossSectionItem.getElementsByTagName("ModuleName");
                    if (nodeListTmp.getLength() == 1) {
                        roadSectionItem.setName(nodeListTmp.item(0).getTextContent().trim());
                    }

                    //查找 Width 标签
                    nodeListTmp = elementCrossSectionItem.getElementsByTagName("Width");
                    if (nodeListTmp.getLength() == 1) {
                        roadSectionItem.setWidth(NumberParser.parseDouble(nodeListTmp.item(0).getTextContent().trim()));
                    }

                    //查找 Slope 标签
                    nodeListTmp = elementCrossSectionItem.getElementsByTagName("Slope");
                    if (nodeListTmp.getLength() == 1) {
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
                        // LeftOrRight of 1 passes true as the side flag.
                        bRight = NumberParser.parseInt(nodeListTmp.item(0).getTextContent().trim())  == 1;
                    }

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
                // Each SuperHighItem updates one section chosen by the Right flag and
                // InSectionIndex.
                for (int j = 0; j < nodeListSuperHighItem.getLength(); j++) {
                    Element element = (Element) nodeListSuperHighItem.item(j);

                    //查找 Right 标签
                    boolean bRight = false;
                    // Here the side flag comes from a Right tag.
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

                    // A missing or negative index skips the item.
                    if (nInSectionIndex < 0) {
                        continue;
                    }

                    //查找 DataArray 标签
                    nodeListTmp = element.getElementsByTagName("DataArray");
                    // Items need exactly one DataArray; otherwise they are skipped.
                    if (nodeListTmp.getLength() != 1) {
                        continue;
                    }

                    tagRoadSectionItem roadSectionItem = new tagRoadSectionItem();
                    com.melvilor.survey.road.StakeRoadManager.getInstance().getRoadSectionItem(bRight, nInSectionIndex, roadSectionItem);

                    //超高数据
                    NodeList nodeList_Value = ((Element)nodeListTmp.item(0)).getElementsByTagName("Value");

                    for (int k = 0; k < nodeList_Value.getLength(); k++) {
                        tagSuperHighItem superHighItem = new tagSuperHighItem();

                        StringSplitter stringSplitter = new StringSplitter();
                        // Values here are comma separated: 250,2,0 gives mileage 250, slope 0.02
                        // and the linear mode.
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

                    // Writing back stores the appended superelevation values on that section.
                    com.melvilor.survey.road.StakeRoadManager.getInstance().setRoadSectionItem(bRight, nInSectionIndex, roadSectionItem);
                }
            } else if (strNodeName.equals("Section_Widen")) {
                // 加宽段

                //查找 WidenItem 标签
                Element elementWidenItem = (Element)nodeItem;

                //处理加宽数据
                NodeList nodeListWidenItem = elementWidenItem.getElementsByTagName("WidenItem");
                // Widening items follow the same layout with a width as the second value.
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
                    com.melvilor.survey.road.StakeRoadManager.getInstance().getRoadSectionItem(bRight, nInSectionIndex, roadSectionItem);

                    //加宽数据
                    NodeList nodeList_Value = ((Element)nodeListTmp.item(0)).getElementsByTagName("Value");

                    for (int k = 0; k < nodeList_Value.getLength(); k++) {
                        tagSuperWidenItem widenItem = new tagSuperWidenItem();

                        StringSplitter stringSplitter = new StringSplitter();
                        // Comma separated: mileage, width, mode 0 to 2.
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

        // Only SUCCEED counts; a partial design stays in the manager either way.
        if (com.melvilor.survey.road.StakeRoadManager.getInstance().calculateElement() == ErrorType.SUCCEED) {
            return true;
        } else {
            return false;
        }
    }

	/**
	 * Reads every sheet of a spreadsheet design table and builds the road design in
	 * StakeRoadManager. Each sheet is classified on its own, and rows from all sheets go into the
	 * same lists. Broken chains are added to the manager while reading; everything else is added
	 * at the end. Returns false if neither reader can open the file, and always returns false when
	 * b_checkOnly is set.
	 */
	private boolean importContent(final String strPathFile, boolean b_checkOnly) {
		// The manager is cleared before the file is opened, so a failed open still leaves it
		// empty.
		StakeRoadManager.getInstance().clear();

		// Intersection-point rows gathered from every recognised sheet, in sheet and row order.
		ArrayList<ElementRecord> elementRecord = new ArrayList<ElementRecord>();

		// Coordinate-method rows from layouts 81 and 82; when any exist they are used and
		// elementRecord is ignored.
		ArrayList<CoordinateRow> tableCoord = new ArrayList<CoordinateRow>();

		// Vertical curve rows from layout 107.
		ArrayList<FieldTriple> tableOther = new ArrayList<FieldTriple>();

		// The POI reader is tried first; if it cannot open the file it is closed and the JXL
		// reader is tried.
		SheetReader excelReader = new PoiSheetReader();
		if (false == excelReader.open(strPathFile)) {
			excelReader.close();

			excelReader = new JxlSheetReader();
			if (false == excelReader.open(strPathFile)) {
				return false;
			}
		}

		// Layout number of the sheet being read; it is recomputed for every sheet.
		int table_type = -1;
		// Passed to addIntersectItems as the clockwise flag. Layouts 9, 10 and 11 clear it, and
		// once cleared it stays false for the whole file.
		boolean bLastIsIntersectPoint = true;

		// read excel sheet cell value
		int sheet_count = excelReader.getSheetCount();
		for (int sheet_index = 0; sheet_index < sheet_count; ++sheet_index) {
			excelReader.selectSheet(sheet_index);
			int row_count = excelReader.getRowCount();

			// Each sheet is classified from its header cells; an unrecognised sheet (-1) falls to
			// default and is skipped.
			table_type = detectZqbTableType(excelReader);

			switch (table_type) {
			case 0: {
				// Layout 0 reads every row, headers included. Header rows drop out because neither
				// their coordinate cells nor their line length cell parse.
				for (int i = 0; i < row_count; ++i) {
					ElementRecord item = new ElementRecord();
					// Columns 3 to 6 hold name, north, east and mileage; 9 to 13 hold radius and
					// the spiral values; 23 holds the line length.
					item.name = excelReader.getCellText(i, 3);
					item.north = excelReader.getCellText(i, 4);
					item.east = excelReader.getCellText(i, 5);
					item.mileage = excelReader.getCellText(i, 6);
					item.radius = excelReader.getCellText(i, 9);

					item.end = excelReader.getCellText(i, 10);
					item.azimuth = excelReader.getCellText(i, 11);
					item.endLabelA = excelReader.getCellText(i, 12);

					item.category = excelReader.getCellText(i, 13);

					item.lineLength = excelReader.getCellText(i, 23);
					excelReader.getCellText(i, 26);

					// Coordinates count only when both parse and are not both near zero.
					try {
						double x = Double.valueOf(item.north);
						double y = Double.valueOf(item.east);
						if (Math.abs(x) + Math.abs(y) > 0.0001) {
							item.coordinateValid = true;
						}
					} catch (NumberFormatException e) {

					}

					// A numeric line length keeps the row even without coordinates.
					try {
						Double.valueOf(item.lineLength);
						item.clockwise = true;
					} catch (NumberFormatException e) {

					}

					// Kept rows keep their order, which addIntersectItems relies on to carry line
					// lengths forward.
					if (item.coordinateValid || item.clockwise) {
						elementRecord.add(item);
					}
				}
			}
				break;
			case 1: {
				// Layout 1 uses the same fields shifted three columns left, with the line length
				// in column 20.
				for (int i = 0; i < row_count; ++i) {
					ElementRecord item = new ElementRecord();
					item.name = excelReader.getCellText(i, 0);
					item.north = excelReader.getCellText(i, 1);
					item.east = excelReader.getCellText(i, 2);
					item.mileage = excelReader.getCellText(i, 3);
					item.radius = excelReader.getCellText(i, 6);
					item.end = excelReader.getCellText(i, 7);
					item.azimuth = excelReader.getCellText(i, 8);
					item.endLabelA = excelReader.getCellText(i, 9);
					item.category = excelReader.getCellText(i, 10);
					item.lineLength = excelReader.getCellText(i, 20);
					excelReader.getCellText(i, 23);

					try {
						double x = Double.valueOf(item.north);
						double y = Double.valueOf(item.east);
						if (Math.abs(x) + Math.abs(y) > 0.0001) {
							item.coordinateValid = true;
						}
					} catch (NumberFormatException e) {

					}

					try {
						Double.valueOf(item.lineLength);
						item.clockwise = true;
					} catch (NumberFormatException e) {

					}

					if (item.coordinateValid || item.clockwise) {
						elementRecord.add(item);
					}
				}
			}
				break;
			case 2:
			{
				// Layout 2: a row whose column 4 contains the marker text tested below is skipped
				// entirely, including its broken chain cell.
				for (int i = 0; i < row_count; ++i) {
					String strJDName = excelReader.getCellText(i, 4);
					if (strJDName.indexOf("接上页") < 0) {
						ElementRecord item = new ElementRecord();
						item.name = excelReader.getCellText(i, 0);
						item.north = excelReader.getCellText(i, 1);
						item.east = excelReader.getCellText(i, 2);
						item.mileage = excelReader.getCellText(i, 3);

						// Radius in column 5; the spiral cells in columns 6 and 7 may each hold
						// two values on separate lines.
						item.radius = excelReader.getCellText(i, 5);
						String strNext = excelReader.getCellText(i, 6);
						String strLast = excelReader.getCellText(i, 7);

						// a cell may hold two values, one per line
						if (strNext.indexOf('\n') > 0) {
							// With a newline after the first character, the first line goes to
							// azimuth and the second to category; otherwise one value fills both.
							String[] dataSet = strNext.split("\n");
							if (dataSet != null) {
								if (dataSet.length > 0) {
									item.azimuth = dataSet[0];
								}
								if (dataSet.length > 1) {
									item.category = dataSet[1];
								}
							}
						} else {
							item.azimuth = strNext;
							item.category = strNext;
						}

						if (strLast.indexOf('\n') > 0) {
							String[] dataSet = strLast.split("\n");
							if (dataSet != null) {
								if (dataSet.length > 0) {
									item.end = dataSet[0];
								}
								if (dataSet.length > 1) {
									item.endLabelA = dataSet[1];
								}
							}
						} else {
							item.end = strLast;
							item.endLabelA = strLast;
						}

						// Line length sits in column 17.
						item.lineLength = excelReader.getCellText(i, 17);

						// The condition skips only a row whose north text is exactly 2 and whose
						// east text is exactly 3; every other row is checked for numbers.
						if (!(item.north.equals("2")) || !(item.east.equals("3"))) {
							try {
								double x = Double.valueOf(item.north);
								double y = Double.valueOf(item.east);
								if (Math.abs(x) + Math.abs(y) > 0.0001) {
									item.coordinateValid = true;
								}
							} catch (NumberFormatException e) {

							}

							try {
								Double.valueOf(item.lineLength);
								item.clockwise = true;
							} catch (NumberFormatException e) {

							}
							if (item.coordinateValid || item.clockwise) {
								elementRecord.add(item);
							}
						}

						// broken chain, given as "K... = K..."
						String roadTypeInfo = excelReader.getCellText(i, 20);
						// A cell starting with either chain marker is cut from its first K (found
						// case-insensitively) and split at '=' into the chainages before and
						// after. A cell ending K1+200=K1+180 yields 1200 and 1180.
						if (roadTypeInfo.startsWith("长链") || roadTypeInfo.startsWith("短链")) {
							roadTypeInfo = roadTypeInfo.substring(roadTypeInfo.toUpperCase().indexOf("K"));

							String[] dataSet = roadTypeInfo.split("=");
							if (dataSet.length == 2) {
								tagBrokenChainItem breakChainItem = new tagBrokenChainItem();

								// Broken chains go to the manager at once, while other rows wait
								// until all sheets are read.
								breakChainItem.setBeforeMileage(parseChainage(dataSet[0].trim()));

								breakChainItem.setAfterMileage(parseChainage(dataSet[1].trim()));

								// add break chain
								StakeRoadManager.getInstance().addBrokenChainItem(breakChainItem);
							}
						}
					}

				}
			}
				break;
			// Vertical curve table: chainage in column 1, height in column 2, and the radius from
			// column 3 or, when that cell is empty, column 4.
			case 107: {
            	for (int i = 0; i < row_count; ++i)
            	{
            		FieldTriple cItem = new FieldTriple();
            		cItem.chainText = excelReader.getCellText(i, 1);
            		cItem.leftHeight = excelReader.getCellText(i, 2);
            		String str1 = excelReader.getCellText(i, 3);
            		String str2 = excelReader.getCellText(i, 4);
            		if(str1.isEmpty())
            		{
            			str1 = str2;
            		}
            		cItem.extra = str1;
            		
            		// Only rows with a numeric height are kept, which drops the header rows.
            		boolean b_number = false;
                    try {
                        Double.valueOf(cItem.leftHeight);
                        b_number = true;
                    } catch (NumberFormatException e) {

                    }

            		if (b_number) 
            		{
            			tableOther.add(cItem);
            		}
                }
            }
                break;
			case 82: {
				// Row 0 holds the header, so data starts at row 1.
				for (int row_index = 1; row_index < row_count + 1; ++row_index) {
					CoordinateRow coordItem = new CoordinateRow();

					excelReader.getCellText(row_index, 0);

					coordItem.mileage = excelReader.getCellText(row_index, 1);
					coordItem.north = excelReader.getCellText(row_index, 2);
					coordItem.east = excelReader.getCellText(row_index, 3);

					// Line type and radius come from the row above, so each point describes the
					// segment that reaches it. They are only taken once a point has been kept; the
					// first point gets neither.
					if (tableCoord.size() != 0) {
						coordItem.lineType = excelReader.getCellText(row_index - 1, 6);
						excelReader.getCellText(row_index - 1, 7);
						coordItem.radius = excelReader.getCellText(row_index - 1, 8);
					}

					// Rows whose north or east does not parse are skipped.
					try {
						Double.valueOf(coordItem.north);
						Double.valueOf(coordItem.east);
					} catch (NumberFormatException e) {
						continue;
					}
					tableCoord.add(coordItem);
				}
			}
				break;
			case 81: {
				// Layout 81 is layout 82 shifted one column right, with data from row 1.
				for (int row_index = 1; row_index < row_count; ++row_index) {
					CoordinateRow coordItem = new CoordinateRow();

					excelReader.getCellText(row_index, 1);

					coordItem.mileage = excelReader.getCellText(row_index, 2);

					coordItem.north = excelReader.getCellText(row_index, 3);
					coordItem.east = excelReader.getCellText(row_index, 4);

					if (tableCoord.size() != 0) {
						coordItem.lineType = excelReader.getCellText(row_index - 1, 7);
						excelReader.getCellText(row_index - 1, 8);
						coordItem.radius = excelReader.getCellText(row_index - 1, 9);
					}

					try {
						Double.valueOf(coordItem.north);
						Double.valueOf(coordItem.east);
					} catch (NumberFormatException e) {
						continue;
					}
					tableCoord.add(coordItem);
				}
			}
				break;
			case 3: {
				// Layout 3: mileage precedes the coordinates, and the spiral cells are in columns
				// 7 and 8, in the opposite order to layout 2.
				for (int i = 0; i < row_count; ++i) {
					ElementRecord item = new ElementRecord();
					item.name = excelReader.getCellText(i, 0);
					item.mileage = excelReader.getCellText(i, 1);
					item.north = excelReader.getCellText(i, 2);
					item.east = excelReader.getCellText(i, 3);
					item.radius = excelReader.getCellText(i, 6);

					String strLast = excelReader.getCellText(i, 7);
					String strNext = excelReader.getCellText(i, 8);

					if (strNext.indexOf('\n') > 0) {
						String[] dataSet = strNext.split("\n");
						if (dataSet != null) {
							if (dataSet.length > 0) {
								item.azimuth = dataSet[0];
							}
							if (dataSet.length > 1) {
								item.category = dataSet[1];
							}
						}
					} else {
						item.azimuth = strNext;
						item.category = strNext;
					}

					if (strLast.indexOf('\n') > 0) {
						String[] dataSet = strLast.split("\n");
						if (dataSet != null) {
							if (dataSet.length > 0) {
								item.end = dataSet[0];
							}
							if (dataSet.length > 1) {
								item.endLabelA = dataSet[1];
							}
						}
					} else {
						item.end = strLast;
						item.endLabelA = strLast;
					}

					// Line length in column 21.
					item.lineLength = excelReader.getCellText(i, 21);

					// Skips only a row whose north text is 3 and east text is 4.
					if (!(item.north.equals("3")) || !(item.east.equals("4"))) {
						try {
							double x = Double.valueOf(item.north);
							double y = Double.valueOf(item.east);
							if (Math.abs(x) + Math.abs(y) > 0.0001) {
								item.coordinateValid = true;
							}
						} catch (NumberFormatException e) {

						}

						try {
							Double.valueOf(item.lineLength);
							item.clockwise = true;
						} catch (NumberFormatException e) {

						}
						if (item.coordinateValid || item.clockwise) {
							elementRecord.add(item);
						}
					}
				}
			}
				break;
			case 4: {
				// Layout 4: name, coordinates and mileage in columns 3 to 6.
				for (int i = 0; i < row_count; ++i) {
					ElementRecord item = new ElementRecord();

					item.name = excelReader.getCellText(i, 3);
					item.north = excelReader.getCellText(i, 4);
					item.east = excelReader.getCellText(i, 5);
					item.mileage = excelReader.getCellText(i, 6);

					// Line length in column 22 of the same row.
					item.lineLength = excelReader.getCellText(i, 22);

					excelReader.getCellText(i, 23);

					try {
						double x = Double.valueOf(item.north);
						double y = Double.valueOf(item.east);
						if (Math.abs(x) + Math.abs(y) > 0.0001) {
							item.coordinateValid = true;
						}
					} catch (NumberFormatException e) {

					}

					try {
						Double.valueOf(item.lineLength);
						item.clockwise = true;
					} catch (NumberFormatException e) {

					}

					// the values of one intersection point span this row and the next
					if (item.coordinateValid) {
						// Row i gives end and endLabelA, and row i + 1 gives azimuth and category;
						// addIntersectItems uses these as the spiral parameters and lengths.
						item.end = excelReader.getCellText(i, 8);
						item.azimuth = excelReader.getCellText(i + 1, 8);

						item.radius = excelReader.getCellText(i, 9);
						excelReader.getCellText(i + 1, 9);

						item.endLabelA = excelReader.getCellText(i, 10);
						item.category = excelReader.getCellText(i + 1, 10);

						excelReader.getCellText(i, 11);
						excelReader.getCellText(i + 1, 11);

						excelReader.getCellText(i, 12);
						excelReader.getCellText(i + 1, 12);
					}

					// A row kept only for its line length carries that value to the next point.
					if (item.coordinateValid || item.clockwise) {
						elementRecord.add(item);
					}
				}
			}
				break;
			case 5: {
				// each intersection point takes three rows
				for (int i = 8; i < row_count; i = i + 3) {
					// Data starts at row 8. For a block starting at row i, name and mileage are on
					// row i, and north and east are in column 2 of rows i + 1 and i + 2.
					ElementRecord item = new ElementRecord();
					item.name = excelReader.getCellText(i, 0);
					item.mileage = excelReader.getCellText(i, 2);
					item.north = excelReader.getCellText(i + 1, 2);
					item.east = excelReader.getCellText(i + 2, 2);

					try {
						double x = Double.valueOf(item.north);
						double y = Double.valueOf(item.east);
						if (Math.abs(x) + Math.abs(y) > 0.0001) {
							item.coordinateValid = true;
						}
					} catch (NumberFormatException e) {

					}

					// The curve values are read only for a block with coordinates: radius from row
					// i + 1, spiral values spread over columns 9 and 10 of the three rows.
					if (item.coordinateValid) {
						item.radius = excelReader.getCellText(i + 1, 8);
						item.end = excelReader.getCellText(i, 9);
						item.endLabelA = excelReader.getCellText(i + 2, 9);
						item.azimuth = excelReader.getCellText(i, 10);
						excelReader.getCellText(i + 1, 10);
						item.category = excelReader.getCellText(i + 2, 10);
						elementRecord.add(item);
					}

					// A separate record carries the line length from row i + 2, column 5. It is
					// added after the point, so addIntersectItems applies it to the next point
					// with coordinates.
					ElementRecord startItem = new ElementRecord();
					startItem.lineLength = excelReader.getCellText(i + 2, 5);
					try {
						Double.valueOf(startItem.lineLength);
						startItem.clockwise = true;
					} catch (NumberFormatException e) {

					}

					if (startItem.clockwise) {
						elementRecord.add(startItem);
					}

					// broken chain, given as "K... = K..."
					String roadTypeInfo = excelReader.getCellText(i, 23);
					// Broken chains in this layout are in column 23 of the block's first row.
					if (roadTypeInfo.startsWith("长链") || roadTypeInfo.startsWith("短链")) {
						roadTypeInfo = roadTypeInfo.substring(roadTypeInfo.toUpperCase().indexOf("K"));

						String[] dataSet = roadTypeInfo.split("=");
						if (dataSet.length == 2) {
							tagBrokenChainItem breakChainItem = new tagBrokenChainItem();

							breakChainItem.setBeforeMileage(parseChainage(dataSet[0].trim()));

							breakChainItem.setAfterMileage(parseChainage(dataSet[1].trim()));

							// add break chain
							StakeRoadManager.getInstance().addBrokenChainItem(breakChainItem);
						}
					}
				}
			}
				break;
			case 6: {
				for (int i = 0; i < row_count; ++i) {
					// A row whose name equals the last kept point with coordinates is skipped, so
					// a point printed over several rows produces one record.
					if (elementRecord.size() > 0) {
						ElementRecord lastItem = elementRecord.get(elementRecord.size() - 1);
						if (lastItem.coordinateValid && (excelReader.getCellText(i, 0).equals(lastItem.name))) // same intersection point as the last record
						{
							continue;
						}
					}

					// Layout 6 then reads the same columns as layout 2.
					ElementRecord item = new ElementRecord();
					item.name = excelReader.getCellText(i, 0);
					item.north = excelReader.getCellText(i, 1);
					item.east = excelReader.getCellText(i, 2);
					item.mileage = excelReader.getCellText(i, 3);
					item.radius = excelReader.getCellText(i, 5);

					String strNext = excelReader.getCellText(i, 6);
					String strLast = excelReader.getCellText(i, 7);

					if (strNext.indexOf('\n') > 0) {
						String[] dataSet = strNext.split("\n");
						if (dataSet != null) {
							if (dataSet.length > 0) {
								item.azimuth = dataSet[0];
							}
							if (dataSet.length > 1) {
								item.category = dataSet[1];
							}
						}
					} else {
						item.azimuth = strNext;
						item.category = strNext;
					}

					if (strLast.indexOf('\n') > 0) {
						String[] dataSet = strLast.split("\n");
						if (dataSet != null) {
							if (dataSet.length > 0) {
								item.end = dataSet[0];
							}
							if (dataSet.length > 1) {
								item.endLabelA = dataSet[1];
							}
						}
					} else {
						item.end = strLast;
						item.endLabelA = strLast;
					}

					item.lineLength = excelReader.getCellText(i, 17);

					// Skips only a row whose north text is 2 and east text is 3.
					if (!(item.north.equals("2")) || !(item.east.equals("3"))) {
						try {
							double x = Double.valueOf(item.north);
							double y = Double.valueOf(item.east);
							if (Math.abs(x) + Math.abs(y) > 0.0001) {
								item.coordinateValid = true;
							}
						} catch (NumberFormatException e) {

						}

						try {
							Double.valueOf(item.lineLength);
							item.clockwise = true;
						} catch (NumberFormatException e) {

						}
						if (item.coordinateValid || item.clockwise) {
							elementRecord.add(item);
						}
					}

					// broken chain, given as "K... = K..."
					String roadTypeInfo = excelReader.getCellText(i, 20);
					if (roadTypeInfo.startsWith("长链") || roadTypeInfo.startsWith("短链")) {
						roadTypeInfo = roadTypeInfo.substring(roadTypeInfo.toUpperCase().indexOf("K"));

						String[] dataSet = roadTypeInfo.split("=");
						if (dataSet.length == 2) {
							tagBrokenChainItem breakChainItem = new tagBrokenChainItem();

							breakChainItem.setBeforeMileage(parseChainage(dataSet[0].trim()));

							breakChainItem.setAfterMileage(parseChainage(dataSet[1].trim()));

							// add break chain
							StakeRoadManager.getInstance().addBrokenChainItem(breakChainItem);
						}
					}
				}
			}
				break;
			case 7:
			{
				// Layout 7: name, mileage, north, east in columns 0 to 3, radius and spiral values
				// in columns 5 to 9.
				for (int i = 0; i < row_count; ++i) {
					ElementRecord item = new ElementRecord();
					item.name = excelReader.getCellText(i, 0);
					
					item.north = excelReader.getCellText(i, 2);
					item.east = excelReader.getCellText(i, 3);
					
					item.mileage = excelReader.getCellText(i, 1);
					
					item.radius = excelReader.getCellText(i, 5);
					item.azimuth = excelReader.getCellText(i, 6);
					item.end = excelReader.getCellText(i, 8);
					
					item.category = excelReader.getCellText(i, 7);
					item.endLabelA = excelReader.getCellText(i, 9);
					
					
					// Line length comes from column 19 of the row above.
					item.lineLength = excelReader.getCellText(i-1, 19);
					
					// Skips only a row whose north text is 3 and east text is 4.
					if (!(item.north.equals("3")) || !(item.east.equals("4"))) {
						try {
							double x = Double.valueOf(item.north);
							double y = Double.valueOf(item.east);
							if (Math.abs(x) + Math.abs(y) > 0.0001) {
								item.coordinateValid = true;
							}
						} catch (NumberFormatException e) {

						}

						try {
							Double.valueOf(item.lineLength);
							item.clockwise = true;
						} catch (NumberFormatException e) {

						}
					}

					// Only rows with coordinates are kept here, so a row with just a line length
					// adds nothing.
					if (item.coordinateValid) {
						elementRecord.add(item);
					}
				}
			}
				break;
			case 8: {
				// each intersection point takes six rows
				for (int i = 4; i < row_count; i = i + 6) {
					// Blocks start at row 4 and repeat every six rows: name and mileage on the
					// first row, north two rows down and east four rows down, both in column 1.
					ElementRecord item = new ElementRecord();
					item.name = excelReader.getCellText(i, 0);

					item.north = excelReader.getCellText(i + 2, 1);
					item.east = excelReader.getCellText(i + 4, 1);

					item.mileage = excelReader.getCellText(i, 1);

					item.radius = excelReader.getCellText(i + 2, 4);
					item.azimuth = excelReader.getCellText(i, 5);
					item.end = "";
					item.category = excelReader.getCellText(i + 4, 5);
					item.endLabelA = "";

					// Line length comes from column 12, three rows above the block's first row.
					item.lineLength = excelReader.getCellText(i - 3, 12);
					
					try {
						double x = Double.valueOf(item.north);
						double y = Double.valueOf(item.east);
						if (Math.abs(x) + Math.abs(y) > 0.0001) {
							item.coordinateValid = true;
						}
					} catch (NumberFormatException e) {

					}

					try {
						Double.valueOf(item.lineLength);
						item.clockwise = true;
					} catch (NumberFormatException e) {

					}

					// Only blocks with coordinates are kept.
					if (item.coordinateValid) {
						elementRecord.add(item);
					}
				}
			}
				break;
			case 9: {
				// Layouts 9, 10 and 11 have a single header row at row 0 and no line lengths, so
				// every record needs coordinates.
				for (int i = 1; i < row_count; ++i) {
					ElementRecord item = new ElementRecord();

					item.name = excelReader.getCellText(i, 1);

					item.north = excelReader.getCellText(i, 2);
					item.east = excelReader.getCellText(i, 3);

					item.azimuth = excelReader.getCellText(i, 4);
					item.radius = excelReader.getCellText(i, 5);

					item.category = excelReader.getCellText(i, 6);
					item.end = "";
					item.endLabelA = "";

					item.lineLength = "";

					try {
						double x = Double.valueOf(item.north);
						double y = Double.valueOf(item.east);
						if (Math.abs(x) + Math.abs(y) > 0.0001) {
							item.coordinateValid = true;
						}
					} catch (NumberFormatException e) {

					}

					if (item.coordinateValid) {
						elementRecord.add(item);
					}
				}
				// These layouts clear the clockwise flag that addIntersectItems writes to every
				// point.
				bLastIsIntersectPoint = false;
			}
			break;
			case 10: {
				// Layout 10 has its spiral lengths in columns 3 and 6 and parameters in columns 4
				// and 7.
				for (int i = 1; i < row_count; ++i) {
					ElementRecord item = new ElementRecord();

					item.name = excelReader.getCellText(i, 0);

					item.north = excelReader.getCellText(i, 1);
					item.east = excelReader.getCellText(i, 2);

					item.azimuth = excelReader.getCellText(i, 3);
					item.end = excelReader.getCellText(i, 4);
					item.radius = excelReader.getCellText(i, 5);

					item.category = excelReader.getCellText(i, 6);
					item.endLabelA = excelReader.getCellText(i, 7);

					item.lineLength = "";

					try {
						double x = Double.valueOf(item.north);
						double y = Double.valueOf(item.east);
						if (Math.abs(x) + Math.abs(y) > 0.0001) {
							item.coordinateValid = true;
						}
					} catch (NumberFormatException e) {

					}

					if (item.coordinateValid) {
						elementRecord.add(item);
					}
				}
				bLastIsIntersectPoint = false;
			}
			break;
			case 11: {
				// Layout 11 puts the radius first, then the two spiral lengths, then the two
				// parameters.
				for (int i = 1; i < row_count; ++i) {
					ElementRecord item = new ElementRecord();

					item.name = excelReader.getCellText(i, 0);

					item.north = excelReader.getCellText(i, 1);
					item.east = excelReader.getCellText(i, 2);

					item.radius = excelReader.getCellText(i, 3);

					item.azimuth = excelReader.getCellText(i, 4);
					item.category = excelReader.getCellText(i, 5);

					item.end = excelReader.getCellText(i, 6);
					item.endLabelA = excelReader.getCellText(i, 7);

					item.lineLength = "";

					try {
						double x = Double.valueOf(item.north);
						double y = Double.valueOf(item.east);
						if (Math.abs(x) + Math.abs(y) > 0.0001) {
							item.coordinateValid = true;
						}
					} catch (NumberFormatException e) {

					}

					if (item.coordinateValid) {
						elementRecord.add(item);
					}
				}
				bLastIsIntersectPoint = false;
			}
			break;
			default:
				break;
			}
		}

		// The reader is closed before the collected rows are converted.
		excelReader.close();

		// Vertical curves load before the check-only return, so a check-only run still fills them
		// and any broken chains.
		loadVerticalSections(tableOther);

		if (b_checkOnly) {
			return false;
		}

		// save road file from excel

		if (tableCoord.size() > 0) {
			// Coordinate rows win: when any layout 81 or 82 sheet had data, intersection rows are
			// ignored.
			return addCoordinateItems(tableCoord);
		}

		// The last value of bLastIsIntersectPoint is written to every intersection point as its
		// clockwise flag.
		return addIntersectItems(elementRecord, bLastIsIntersectPoint);
	}

	// 读取交点文件
	private boolean importIntersectCsv(final String strFilename) {
		// Reads comma rows of name, north, east, mileage, radius, spiral in and spiral out. A row
		// needs at least three fields and a numeric second field, which drops a text header. Both
		// SUCCEED and ERROR_TYPE_LENGTH_INVALID count as success.
		boolean bResult = true;
		StakeRoadManager.getInstance().clear();
		StakeRoadManager.getInstance().setRoadDesignType(DesignType.DESIGN_TYPE_INTERSECT);

		TextFileAccess textFileAccess = new TextFileAccess(strFilename);
		textFileAccess.open(strFilename, true);
		ByteQueue byteQueue = new ByteQueue();

		byte[] byteBuffer = new byte[1024];
		int iLen = textFileAccess.readChunk(byteBuffer);
		if (iLen > 0) {
			byteQueue.append(byteBuffer, iLen);
		}

		StringSplitter stringSplitter = new StringSplitter();

		// This loop fetches the next line at its end, so every path that continues must fetch
		// first.
		String strLine = byteQueue.readLine();
		while (strLine != null) {
			// Empty lines skip both the refill and the parse.
			if (!strLine.isEmpty()) {
				if (byteQueue.size() < 1024) {
					iLen = textFileAccess.readChunk(byteBuffer);
					if (iLen > 0) {
						byteQueue.append(byteBuffer, iLen);
					} else {
						// 文件已读取完毕
						textFileAccess.closeStreams();
					}
				}

				// Fewer than three fields means the row is ignored without adding a point.
				if (stringSplitter.split(strLine, ",") >= 3) {
					try {
						Double.valueOf(stringSplitter.getString(1));
					} catch (Exception e) {
						// The next line is fetched before continue, since the loop otherwise
						// advances only at its bottom.
						strLine = byteQueue.readLine();
						continue;
					}

					tagIntersectItem item = new tagIntersectItem();

					item.setName(stringSplitter.getString(0));
					item.setNorth(stringSplitter.getDouble(1));
					item.setEast(stringSplitter.getDouble(2));
					item.setMileage(stringSplitter.getDouble(3));
					item.setRadius(stringSplitter.getDouble(4));
					item.setSpiralIn(stringSplitter.getDouble(5));
					item.setSpiralOut(stringSplitter.getDouble(6));

					StakeRoadManager.getInstance().addIntersectItem(item);
				}
			}

			strLine = byteQueue.readLine();
		}
		textFileAccess.closeStreams();

		// The calculation runs even when no point was added.
		ErrorType errorType = StakeRoadManager.getInstance().calculateElement();
		if (errorType != ErrorType.SUCCEED && errorType != ErrorType.ERROR_TYPE_LENGTH_INVALID) {
			bResult = false;
		}

		return bResult;
	}

	/**
	 * Reads JSON from the first line of a GB18030 text file. Optional BreakChain, JDLine,
	 * SectionLine and RoadProfile objects add broken chains, intersection points, elements and
	 * vertical curve points; a missing object or array is skipped. Any other exception ends
	 * parsing, and calculateElement still decides the result.
	 */
	private boolean importRoadJson(final String strFilename) {
		StakeRoadManager.getInstance().clear();

		try
		{
			// The file is decoded as GB18030 whatever its actual encoding.
			InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(strFilename), "GB18030");
			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

			JSONObject jsonObjectRoot;
			try {
				// Only the first line is parsed, so the whole JSON text must be on one line.
				jsonObjectRoot = new JSONObject(bufferedReader.readLine());
			} finally {
				bufferedReader.close();
			}

			JSONObject jsonObject = null;

			// 解析断链
			jsonObject = null;
			// Each top-level object is looked up on its own; a failed lookup sets null and the
			// section is skipped.
			try {
				jsonObject = jsonObjectRoot.getJSONObject("BreakChain");
			} catch (Exception e) {
				jsonObject = null;
			}

			if (jsonObject != null) {
				JSONArray jsonArrayData = null;
				try {
					jsonArrayData = jsonObject.getJSONArray("BreakPiles");
				} catch (Exception e) {
					jsonArrayData = null;
				}

				if (jsonArrayData != null)
				{
					for (int i = 0; i < jsonArrayData.length(); i++) {
						JSONObject jsonBreakChain = jsonArrayData.getJSONObject(i);

						tagBrokenChainItem item = new tagBrokenChainItem();

						// FrontMile is stored as the after mileage and BackMile as the before
						// mileage.
						item.setAfterMileage(jsonBreakChain.getDouble("FrontMile"));
						item.setBeforeMileage(jsonBreakChain.getDouble("BackMile"));

						StakeRoadManager.getInstance().addBrokenChainItem(item);
					}
				}
			}

			// 导入交点设计
			jsonObject = null;
			try {
				// Intersection data sets the intersection design type only when its Jds array is
				// present.
				jsonObject = jsonObjectRoot.getJSONObject("JDLine");
			} catch (Exception e) {
				jsonObject = null;
			}

			if (jsonObject != null) {
				JSONArray jsonArrayData = null;
				try {
					jsonArrayData = jsonObject.getJSONArray("Jds");
				} catch (Exception e) {
					jsonArrayData = null;
				}

				if (jsonArrayData != null)
				{
					StakeRoadManager.getInstance().setRoadDesignType(DesignType.DESIGN_TYPE_INTERSECT);

					for (int i = 0; i < jsonArrayData.length(); i++) {
						JSONObject jsonObjectJD = jsonArrayData.getJSONObject(i);

						tagIntersectItem item = new tagIntersectItem();

						item.setName(jsonObjectJD.getString("Name"));
						item.setNorth(jsonObjectJD.getDouble("N"));
						item.setEast(jsonObjectJD.getDouble("E"));
						item.setMileage(jsonObjectJD.getDouble("Mile"));
						item.setRadius(jsonObjectJD.getDouble("Radius"));
						item.setSpiralIn(jsonObjectJD.getDouble("SpiralIn"));
						item.setParameterIn(jsonObjectJD.getDouble("ParameterIn"));
						item.setSpiralOut(jsonObjectJD.getDouble("SpiralOut"));
						item.setParameterOut(jsonObjectJD.getDouble("ParameterOut"));

						StakeRoadManager.getInstance().addIntersectItem(item);
					}
				}
			}

			// 导入线元设计
			jsonObject = null;
			try {
				jsonObject = jsonObjectRoot.getJSONObject("SectionLine");
			} catch (Exception e) {
				jsonObject = null;
			}

			if (jsonObject != null) {
				// SectionLine first sets the intersection type, and switches to element type only
				// when a Start object exists.
				StakeRoadManager.getInstance().setRoadDesignType(DesignType.DESIGN_TYPE_INTERSECT);

				JSONObject jsonStart = null;
				try {
					jsonStart = jsonObject.getJSONObject("Start");
				} catch (Exception e) {
					jsonStart = null;
				}

				if (jsonStart != null)
				{
					// The start point gives both the start mileage and element 0 of the design.
					StakeRoadManager.getInstance().setRoadDesignType(DesignType.DESIGN_TYPE_ELEMENT);
					StakeRoadManager.getInstance().setStartMileage(jsonStart.getDouble("Mile"));

					tagElementItem item = new tagElementItem();
					item.setType(com.melvilor.lineroadlib.tagElementItem.ElementType.ELEMENT_TYPE_POINT);
					item.setNorth(jsonStart.getDouble("N"));
					item.setEast(jsonStart.getDouble("E"));
					item.setMileage(jsonStart.getDouble("Mile"));
					// Azimuths in the file are radians and are stored in degrees; pi / 2 becomes
					// 90.
					item.setAzimuth(jsonStart.getDouble("StartAzi") * 180.0 / Math.PI);

					StakeRoadManager.getInstance().addElementItem(item);

					JSONArray jsonArraySection = null;
					try {
						jsonArraySection = jsonObject.getJSONArray("Sections");
					} catch (Exception e) {
						jsonArraySection = null;
					}

					if (jsonArraySection != null) {
						for (int i = 0; i < jsonArraySection.length(); i++) {
							JSONObject jsonElement = jsonArraySection.getJSONObject(i);

							item = new tagElementItem();

							// A missing Type or other field throws, which ends all parsing through
							// the outer catch.
							String elementType = jsonElement.getString("Type");

							if (elementType.equals("L")) {
								item.setType(com.melvilor.lineroadlib.tagElementItem.ElementType.ELEMENT_TYPE_LINE);
							} else if (elementType.equals("S")) {
								item.setType(com.melvilor.lineroadlib.tagElementItem.ElementType.ELEMENT_TYPE_EASE);
							} else if (elementType.equals("A")) {
								item.setType(com.melvilor.lineroadlib.tagElementItem.ElementType.ELEMENT_TYPE_CIRCLE);
							} else {
								// Types other than L, S and A are skipped.
								continue;
							}

							item.setStartRadius(jsonElement.getDouble("RadiusIn"));
							item.setEndRadius(jsonElement.getDouble("RadiusOut"));
							item.setLength(jsonElement.getDouble("Length"));
							// Direction R sets the right-turn flag; any other text clears it.
							item.setDirectionR(jsonElement.getString("Direction").equals("R"));
							item.setAzimuth(jsonElement.getDouble("StartAzi") * 180.0 / Math.PI);
							StakeRoadManager.getInstance().addElementItem(item);
						}
					}
				}

			}
			
			
			// 导入纵断面
			jsonObject = null;
			try {
				jsonObject = jsonObjectRoot.getJSONObject("RoadProfile");
			} catch (Exception e) {
				jsonObject = null;
			}

			if (jsonObject != null) {
				JSONArray jsonArrayData = null;
				try {
					jsonArrayData = jsonObject.getJSONArray("ProfileDatas");
				} catch (Exception e) {
					jsonArrayData = null;
				}

				if (jsonArrayData != null)
				{
					for (int i = 0; i < jsonArrayData.length(); i++) {
						JSONObject jsonObjectJD = jsonArrayData.getJSONObject(i);

						tagVtcSectionItem item = new tagVtcSectionItem();
						// Each profile entry gives mileage, height and radius.
						item.setMileage(jsonObjectJD.getDouble("Mile"));
						item.setHeight(jsonObjectJD.getDouble("H"));
						item.setRadius(jsonObjectJD.getDouble("Radius"));

						StakeRoadManager.getInstance().addVtcSectionItem(item);
					}					
				}
			}
		}		
		catch (Exception e) {
			// 解析出错时仍按已导入的数据校验结果
		}
		
		
		// Only SUCCEED counts as success here.
		if (StakeRoadManager.getInstance().calculateElement() == ErrorType.SUCCEED) {
			return true;
		}
		
		return false;
	}


	/**
	 * Builds a design from a parsed road XML document by walking the root's direct children.
	 * Settings sets the start station, or 0 when it is missing; StationsEquation adds broken
	 * chains; HorizontalAlignment adds intersection points or elements; VerticalAlignment adds
	 * vertical curve points; StandardSection adds left and right sections with superelevation and
	 * widening. It adds to whatever the manager already holds and accepts SUCCEED or
	 * ERROR_TYPE_LENGTH_INVALID.
	 */
	protected boolean loadRoadDocument(Document doc)
	{
		// Only direct children of the root are checked by name; deeper structure is reached
		// through getElementsByTagName inside each branch.
		NodeList lineNodeList = doc.getDocumentElement().getChildNodes();
		for (int i = 0; i < lineNodeList.getLength(); i++) {
			String bIsNode = lineNodeList.item(i).getNodeName();
	
			if (bIsNode.equals("Settings"))
			{
				Element nodeItem = (Element)lineNodeList.item(i);

				NodeList elementItemList = nodeItem.getElementsByTagName("startStation");
				if (elementItemList.getLength() == 1)
				{
					// startStation must appear exactly once in Settings; otherwise the start
					// mileage is set to 0.
					StakeRoadManager.getInstance().setStartMileage(NumberParser.parseDouble(elementItemList.item(0).getTextContent().trim()));
				}
				else
				{
					StakeRoadManager.getInstance().setStartMileage(0.00);
				}
			}
			else if (bIsNode.equals("StationsEquation"))
			{
				Element nodeItem = (Element)lineNodeList.item(i);
				
				// Each equation gives one broken chain from its before and after values.
				NodeList elementItemList = nodeItem.getElementsByTagName("equation");
				for (int j = 0; j < elementItemList.getLength(); j++) {
					Element elementItem = (Element)elementItemList.item(j);
					
					tagBrokenChainItem item3 = new tagBrokenChainItem();
					NodeList elementChildList = elementItem.getElementsByTagName("before");
					if (elementChildList.getLength() == 1)
						item3.setBeforeMileage(NumberParser.parseDouble(elementChildList.item(0).getTextContent().trim()));
					
					elementChildList = elementItem.getElementsByTagName("after");
					if (elementChildList.getLength() == 1)
						item3.setAfterMileage(NumberParser.parseDouble(elementChildList.item(0).getTextContent().trim()));
					
					StakeRoadManager.getInstance().addBrokenChainItem(item3);
				}
			}
			else if (bIsNode.equals("HorizontalAlignment"))
			{
				Element nodeItem = (Element)lineNodeList.item(i);
				String nType = "";
				
				NodeList elementItemList = nodeItem.getElementsByTagName("type");
				// The alignment type is taken from the first type descendant in document order.
				if (elementItemList.getLength() >= 1)
				{
					nType = elementItemList.item(0).getTextContent().trim();
				}
			
				// Type 1 is intersection method and type 0 element method; any other value adds
				// nothing from this section.
				if (nType.equals("1"))
				{
					StakeRoadManager.getInstance().setRoadDesignType(DesignType.DESIGN_TYPE_INTERSECT);
					
					elementItemList = nodeItem.getElementsByTagName("element");
					for (int j = 0; j < elementItemList.getLength(); j++) {
						Element elementItem = (Element)elementItemList.item(j);
						
						tagIntersectItem item = new tagIntersectItem();
						
						NodeList elementChildList = elementItem.getElementsByTagName("name");
						// A point without a name gets Pt followed by its one-based position, e.g.
						// Pt3 for the third point.
						if (elementChildList.getLength() == 1)
							item.setName(elementChildList.item(0).getTextContent().trim());
						else
							item.setName(TextUtil.format2("Pt%d", StakeRoadManager.getInstance().getIntersectCount() + 1));
						
						elementChildList = elementItem.getElementsByTagName("x");
						if (elementChildList.getLength() == 1)
							item.setNorth(NumberParser.parseDouble(elementChildList.item(0).getTextContent().trim()));
						
						elementChildList = elementItem.getElementsByTagName("y");
						if (elementChildList.getLength() == 1)
							item.setEast(NumberParser.parseDouble(elementChildList.item(0).getTextContent().trim()));

						elementChildList = elementItem.getElementsByTagName("station");
						if (elementChildList.getLength() == 1)
						{
							// a station may be given as "before=after"; the value after '=' is used
							String text = elementChildList.item(0).getTextContent().trim();
							if (text.indexOf('=') >= 0)
							{
								text = text.substring(text.indexOf('=') + 1);
							}
							// 1000=1020 gives a mileage of 1020.
							item.setMileage(NumberParser.parseDouble(text.trim()));
						}
						
						elementChildList = elementItem.getElementsByTagName("radius");
						if (elementChildList.getLength() == 1)
							item.setRadius(NumberParser.parseDouble(elementChildList.item(0).getTextContent().trim()));
						
						elementChildList = elementItem.getElementsByTagName("in");
						if (elementChildList.getLength() == 1)
							item.setSpiralIn(NumberParser.parseDouble(elementChildList.item(0).getTextContent().trim()));
						
						elementChildList = elementItem.getElementsByTagName("out");
						if (elementChildList.getLength() == 1)
							item.setSpiralOut(NumberParser.parseDouble(elementChildList.item(0).getTextContent().trim()));
						
						StakeRoadManager.getInstance().addIntersectItem(item);
					}
				}
				else if (nType.equals("0"))
				{
					// Element method: each element may produce a start point and then its own
					// element item.
					StakeRoadManager.getInstance().setRoadDesignType(DesignType.DESIGN_TYPE_ELEMENT);

					elementItemList = nodeItem.getElementsByTagName("element");
					for (int j = 0; j < elementItemList.getLength(); j++) {
						Element elementItem = (Element)elementItemList.item(j);
						
						tagElementItem item = new tagElementItem();
						
						NodeList elementChildList = elementItem.getElementsByTagName("type");
						// Element type 0 stays when the tag is missing, and such an element is
						// skipped below.
						int nElementType = 0;
						if (elementChildList.getLength() == 1)
							nElementType = NumberParser.parseInt(elementChildList.item(0).getTextContent().trim());
						
						// the file holds the azimuth in radians, it is stored in degrees
						double dAzimuth = 0.0;
						elementChildList = elementItem.getElementsByTagName("angle1");
						if (elementChildList.getLength() == 1)
							dAzimuth = NumberParser.parseDouble(elementChildList.item(0).getTextContent().trim())*180/Math.PI;
						
						double dLength = 0.0;
						elementChildList = elementItem.getElementsByTagName("length");
						if (elementChildList.getLength() == 1)
							dLength = NumberParser.parseDouble(elementChildList.item(0).getTextContent().trim());
						
						// the first element also supplies the start point of the alignment
						if (StakeRoadManager.getInstance().getElementCount() <= 0)
						{
							// x1, y1 and l1 of the first element give the start point's north,
							// east and mileage, and it takes this element's azimuth.
							double x = 0.0;
							elementChildList = elementItem.getElementsByTagName("x1");
							if (elementChildList.getLength() == 1)
								x = NumberParser.parseDouble(elementChildList.item(0).getTextContent().trim());
							
							double y = 0.0;
							elementChildList = elementItem.getElementsByTagName("y1");
							if (elementChildList.getLength() == 1)
								y = NumberParser.parseDouble(elementChildList.item(0).getTextContent().trim());
							
							double l = 0.0;
							elementChildList = elementItem.getElementsByTagName("l1");
							if (elementChildList.getLength() == 1)
								l = NumberParser.parseDouble(elementChildList.item(0).getTextContent().trim());
							
							item.setType(ElementType.ELEMENT_TYPE_POINT);
							item.setNorth(x);
							item.setEast(y);
							item.setMileage(l);
							item.setAzimuth(dAzimuth);
							StakeRoadManager.getInstance().addElementItem(item);
							
							// A fresh item is started so the same element is still added below as
							// a normal element.
							item = new tagElementItem();
						}
						
						// pz of 1 sets right turn; any other text clears it.
						elementChildList = elementItem.getElementsByTagName("pz");
						if (elementChildList.getLength() == 1)
							item.setDirectionR(elementChildList.item(0).getTextContent().trim().equals("1"));
						
						// Length and azimuth apply to every element type.
						item.setLength(dLength);
						item.setAzimuth(dAzimuth);
						
						// Type 1 line, 2 circle, 3 spiral. Any other type skips the element,
						// though a start point already added for it stays.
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
								double rou = NumberParser.parseDouble(elementChildList.item(0).getTextContent().trim());
								// Curvature 0.002 gives a radius of 500, and -0.002 gives -500.
								if (Math.abs(rou) > 0.000001)
									item.setStartRadius(1.0/rou);
								else
									item.setStartRadius(-1.0);
							}
							
							item.setType(ElementType.ELEMENT_TYPE_CIRCLE);
						}
						else if (nElementType == 3)	//缓和曲线
						{
							// A spiral reads both rou1 and rou2, for start and end radius.
							item.setType(ElementType.ELEMENT_TYPE_EASE);
							
							elementChildList = elementItem.getElementsByTagName("rou1");
							if (elementChildList.getLength() == 1)
							{
								double rou = NumberParser.parseDouble(elementChildList.item(0).getTextContent().trim());
								if (Math.abs(rou) > 0.000001)
									item.setStartRadius(1.0/rou);
								else
									item.setStartRadius(-1.0);
							}
							
							elementChildList = elementItem.getElementsByTagName("rou2");
							if (elementChildList.getLength() == 1)
							{
								double rou = NumberParser.parseDouble(elementChildList.item(0).getTextContent().trim());
								if (Math.abs(rou) > 0.000001)
									item.setEndRadius(1.0/rou);
								else
									item.setEndRadius(-1.0);
							}
						}
						else
						{
							continue;
						}
						
						StakeRoadManager.getInstance().addElementItem(item);
					}
				}
			}
			else if (bIsNode.equals("VerticalAlignment"))
			{
				Element nodeItem = (Element)lineNodeList.item(i);
				
				// Each element gives one vertical curve point.
				NodeList elementItemList = nodeItem.getElementsByTagName("element");
				for (int j = 0; j < elementItemList.getLength(); j++) {
					Element elementItem = (Element)elementItemList.item(j);
	
					tagVtcSectionItem item2 = new tagVtcSectionItem();
					NodeList elementChildList = elementItem.getElementsByTagName("mile");
					// Mileage comes from mile, or from station after any '=' when mile is absent;
					// station 1000=1020 gives 1020.
					if (elementChildList != null && elementChildList.getLength() == 1)
					{
						item2.setMileage(NumberParser.parseDouble(elementChildList.item(0).getTextContent().trim()));
					}
					else
					{
						elementChildList = elementItem.getElementsByTagName("station");
						if (elementChildList.getLength() == 1)
						{
							String textInfo = elementChildList.item(0).getTextContent().trim();
							if (textInfo.indexOf('=') >= 0)
								textInfo = textInfo.substring(textInfo.indexOf('=') + 1);
							item2.setMileage(NumberParser.parseDouble(textInfo.trim()));
						}
					}
					
					// Height and radius need exactly one tag each; a missing one leaves the
					// default.
					elementChildList = elementItem.getElementsByTagName("height");
					if (elementChildList.getLength() == 1)
						item2.setHeight(NumberParser.parseDouble(elementChildList.item(0).getTextContent().trim()));
					
					elementChildList = elementItem.getElementsByTagName("radius");
					if (elementChildList != null && elementChildList.getLength() == 1)
					{
						item2.setRadius(NumberParser.parseDouble(elementChildList.item(0).getTextContent().trim()));
					}
					
					StakeRoadManager.getInstance().addVtcSectionItem(item2);
				}
			}
			else if (bIsNode.equals("StandardSection"))
			{
				Element nodeItem = (Element)lineNodeList.item(i);
				
				// Only a single left child is read; each element in it with exactly one template
				// becomes a left section.
				NodeList elementItemList = nodeItem.getElementsByTagName("left");
				if (elementItemList.getLength() == 1)
				{
					// nodeItem is reused for nested nodes below, which is why the right side is
					// looked up again from the StandardSection node itself.
					nodeItem = (Element)elementItemList.item(0);
					
					elementItemList = nodeItem.getElementsByTagName("element");
					for (int j = 0; j < elementItemList.getLength(); j++) {
						Element elementItem = (Element)elementItemList.item(j);						
						
						// Name, width, slope and height difference come from the template;
						// superelevation and widening come from the element that holds it.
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
								// The decoded bytes are turned into text with the platform default
								// charset.
								strName = new String( Base64.decode(strName.getBytes(), Base64.NO_WRAP));
								item.setName(strName);
							}
							
							elementChildList = nodeItem.getElementsByTagName("width");
							if (elementChildList.getLength() == 1)
							{
								item.setWidth(NumberParser.parseDouble(elementChildList.item(0).getTextContent().trim()));
							}
							
							// slopes are given in percent
							elementChildList = nodeItem.getElementsByTagName("slope");
							if (elementChildList.getLength() == 1)
							{
								item.setSlope(NumberParser.parseDouble(elementChildList.item(0).getTextContent().trim()) * 0.01);
							}
							
							elementChildList = nodeItem.getElementsByTagName("delta_elevation");
							if (elementChildList.getLength() == 1)
							{
								item.setHeightDiff(NumberParser.parseDouble(elementChildList.item(0).getTextContent().trim()));
							}
							
							// Superelevation is searched on the element, not on the template.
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
										// method 1 linear, 2 PARABOLA_3, 3 PARABOLA_4, anything
										// else linear; without a method tag the item keeps its
										// default mode.
										int nType = NumberParser.parseInt(elementChildList2.item(0).getTextContent().trim());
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
										item2.setMileage(NumberParser.parseDouble(textInfo.trim()));										
									}
									
									elementChildList2 = elementItem2.getElementsByTagName("slope");
									if (elementChildList2.getLength() == 1)
									{
										item2.setSlope(NumberParser.parseDouble(elementChildList2.item(0).getTextContent().trim()) * 0.01);
									}
	
									// Every superelevation entry is added to the section, even
									// when its station or slope is missing.
									item.addSuperHighItem(item2);
								}
							}
							
							
							// Widening entries follow the same method and station rules, with a
							// width instead of a slope.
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
										int nType = NumberParser.parseInt(elementChildList2.item(0).getTextContent().trim());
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
										item2.setMileage(NumberParser.parseDouble(textInfo));										
									}
									
									elementChildList2 = elementItem2.getElementsByTagName("width");
									if (elementChildList2.getLength() == 1)
									{
										item2.setWidth(NumberParser.parseDouble(elementChildList2.item(0).getTextContent().trim()));
									}
	
									item.addSuperWidenItem(item2);
								}
								
							}
							
							// Left sections go in with false as the side flag; right ones below
							// use true.
							StakeRoadManager.getInstance().addRoadSectionItem(false, item);
						}
					}
				}
				
				
				// Looked up from the StandardSection node because nodeItem no longer points to it.
				elementItemList = ((Element)lineNodeList.item(i)).getElementsByTagName("right");
				if (elementItemList.getLength() == 1)
				{
					nodeItem = (Element)elementItemList.item(0);
					
					elementItemList = nodeItem.getElementsByTagName("element");
					for (int j = 0; j < elementItemList.getLength(); j++) {
						Element elementItem = (Element)elementItemList.item(j);						
						
						// The right side repeats the left-side reading exactly.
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
								item.setWidth(NumberParser.parseDouble(elementChildList.item(0).getTextContent().trim()));
							}
							
							elementChildList = nodeItem.getElementsByTagName("slope");
							if (elementChildList.getLength() == 1)
							{
								item.setSlope(NumberParser.parseDouble(elementChildList.item(0).getTextContent().trim()) * 0.01);
							}
							
							elementChildList = nodeItem.getElementsByTagName("delta_elevation");
							if (elementChildList.getLength() == 1)
							{
								item.setHeightDiff(NumberParser.parseDouble(elementChildList.item(0).getTextContent().trim()));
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
										int nType = NumberParser.parseInt(elementChildList2.item(0).getTextContent().trim());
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
										item2.setMileage(NumberParser.parseDouble(textInfo));										
									}
									
									elementChildList2 = elementItem2.getElementsByTagName("slope");
									if (elementChildList2.getLength() == 1)
									{
										item2.setSlope(NumberParser.parseDouble(elementChildList2.item(0).getTextContent().trim()) * 0.01);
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
										int nType = NumberParser.parseInt(elementChildList2.item(0).getTextContent().trim());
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
										item2.setMileage(NumberParser.parseDouble(textInfo));										
									}
									
									elementChildList2 = elementItem2.getElementsByTagName("width");
									if (elementChildList2.getLength() == 1)
									{
										item2.setWidth(NumberParser.parseDouble(elementChildList2.item(0).getTextContent().trim()));
									}
	
									item.addSuperWidenItem(item2);
								}
								
							}
							
							// Each right element with a template becomes one right section.
							StakeRoadManager.getInstance().addRoadSectionItem(true, item);
						}
					}
				}
				
				
			}
		}
		
		// ERROR_TYPE_LENGTH_INVALID is accepted as well as SUCCEED.
		ErrorType eError = StakeRoadManager.getInstance().calculateElement();
		if (eError != ErrorType.SUCCEED && eError != ErrorType.ERROR_TYPE_LENGTH_INVALID)
		{
			return false;
		}
		
		return true;
	}

	/**
	 * Returns false whatever the title, so the ZHD .road branch reports failure without reading
	 * the file.
	 */
	protected boolean checkFormat(String fileTitle) {
		return false;
	}
	
	/**
	 * This manager is not file based in the inherited sense.
	 */
	@Override
	public boolean isFileBased() {
		return false;
	}


	/**
	 * Imported road data can be edited.
	 */
	@Override
	public boolean isEditable() {
		return true;
	}


	/**
	 * No attribute value passes this check.
	 */
	@Override
	public boolean checkValue(int nAttributeIndex, String strValue) {
		return false;
	}


	/**
	 * Imports one alignment from a LandXML file. For each Alignments element with more than
	 * alignmentIndex Alignment children, that child is read. Its name and staStart give road name
	 * and start mileage; a single CoordGeom gives a start point plus line, circle and spiral
	 * elements. CrossSects, StaEquation and Profile add cross sections, broken chains and vertical
	 * points. Returns true only when calculateElement reports SUCCEED.
	 */
	protected boolean importFile(String fileTitle, int alignmentIndex)
	{
		// The design is cleared and set to element method before the file is parsed, so a parse
		// failure leaves an empty element design.
		StakeRoadManager.getInstance().clear();

		// Every geometry element is converted to an element item, so element method is fixed from
		// the start.
		StakeRoadManager.getInstance().setRoadDesignType(DesignType.DESIGN_TYPE_ELEMENT);

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

		// 禁止加载外部实体和外部DTD, 解析器不支持时忽略
		String[] disabledFeatures = {
				"http://xml.org/sax/features/external-general-entities",
				"http://xml.org/sax/features/external-parameter-entities",
				"http://apache.org/xml/features/nonvalidating/load-external-dtd" };
		// Each feature is switched off on its own, so one unsupported name does not stop the
		// others.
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
		
		// The root is searched for Units and Alignments at any depth.
		final Element root = doc.getDocumentElement();
		
		// Units default to metres and decimal degrees; an Imperial element switches lengths to
		// UNIT_TYPE_FEET_IOS.
		UnitType	unitType = UnitType.UNIT_TYPE_METER;
		AngleFormat	angleFormat = AngleFormat.FORMAT_ANGLE_DECIMAL_DU;
		{
			NodeList nodeElementUnits = root.getElementsByTagName("Units");
			if (nodeElementUnits.getLength() > 0)
			{
				Node unitNodeValue = null;

				// Imperial is checked first, so a file listing both uses the foot unit.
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
					// angularUnit is looked at, but decimal degrees is already the default, so no
					// value changes the angle format.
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
		// Each Alignments group is tried in turn until one yields a read alignment.
		for (int i = 0; i < nodeElementAlignments.getLength(); i++)
		{
			Element alignments = (Element) nodeElementAlignments.item(i);

			NodeList nodeElementAlignment = alignments.getElementsByTagName("Alignment");
			// Groups with too few Alignment children are skipped.
			if (nodeElementAlignment.getLength() <= alignmentIndex)
			{
				continue;
			}
			
			Element alignmentElement = (Element) nodeElementAlignment.item(alignmentIndex);

			// 读线路名称
			{
				// The name attribute, when present, becomes the road name.
				NamedNodeMap 	attrs = alignmentElement.getAttributes();
				Node 			nodeName = attrs.getNamedItem("name");
				if (nodeName != null)
				{
					StakeRoadManager.getInstance().setRoadName(nodeName.getNodeValue());
				}
			}

			// 读线路起点里程
			double dStart = 0.0;
			{
				// staStart is converted to metres; a missing value keeps 0.
				NamedNodeMap 	attrs = alignmentElement.getAttributes();
				Node 			nodeName = attrs.getNamedItem("staStart");
				if (nodeName != null)
				{
					dStart = unitType.toMeters(NumberParser.parseDouble(nodeName.getNodeValue()));
				}
			}
			StakeRoadManager.getInstance().setStartMileage(dStart);

			// 遍历CoordGeom
			{
				// Geometry is read only when the alignment has exactly one CoordGeom.
				NodeList nodeElementCoordGeom = alignmentElement.getElementsByTagName("CoordGeom");
				int nCnt = nodeElementCoordGeom.getLength();

				// XML CoordGeom	只有一个CoordGeom
				if (nCnt == 1)
				{
					NodeList nodeCoordinateList = nodeElementCoordGeom.item(0).getChildNodes();
					// End of the previous geometry element. Each new line is measured from it and
					// each curve starts at it, which keeps the chain continuous even when a Start
					// tag is missing or off.
					Point3D pntPre = null; // 记住上一个元素的终点

					// Only Line, Curve and Spiral children are used, in file order; case is
					// ignored.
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
							// The start point comes from the first usable geometry element with
							// exactly one Start. Its azimuth is the dir attribute for a line and
							// dirStart otherwise, parsed as decimal degrees.
							if (nodeCoordinateStartList.getLength() != 1)
							{
								continue;
							}

							// Point text is split on spaces.
							String strStartPt = nodeCoordinateStartList.item(0).getTextContent().trim();
							StringSplitter split = new StringSplitter();
							split.split(strStartPt, " ");

							// 起点线元
							tagElementItem item = new tagElementItem();
							item.setType(com.melvilor.lineroadlib.tagElementItem.ElementType.ELEMENT_TYPE_POINT);
							// The first value goes to north and the second to east.
							item.setNorth(unitType.toMeters(split.getDouble(0)));
							item.setEast(unitType.toMeters(split.getDouble(1)));

							// 线元方位角
							{
								NamedNodeMap 	attrs = nodeCoordinateGeom.getAttributes();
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

							// After this the manager holds one element, so later geometry skips
							// this block.
							StakeRoadManager.getInstance().addElementItem(item);
						}

						// 缺少直线起点的结点,用上一个记录的点
						if (nodeCoordinateGeom.getNodeName().equalsIgnoreCase("Line"))
						{
							// 读Line直线线元起点 <Start>
							Point3D pt0 = null;
							// A line needs both Start and End; otherwise it is skipped and pntPre
							// does not move.
							NodeList nodeLineStart = ((Element) nodeCoordinateGeom).getElementsByTagName("Start");
							if (nodeLineStart.getLength() == 1)
							{
								pt0 = new Point3D();
								String strPoint0 = nodeLineStart.item(0).getTextContent().trim();
								StringSplitter split = new StringSplitter();
								split.split(strPoint0, " ");
								pt0.easting = unitType.toMeters(split.getDouble(0));
								pt0.northing = unitType.toMeters(split.getDouble(1));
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
								pt1.easting = unitType.toMeters(split.getDouble(0));
								pt1.northing = unitType.toMeters(split.getDouble(1));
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
							item.setType(com.melvilor.lineroadlib.tagElementItem.ElementType.ELEMENT_TYPE_LINE);
							// Azimuth and length are measured from the previous end point, not
							// from this line's own Start.
							item.setAzimuth(pntPre.azimuthTo(pt1));
							item.setLength(pntPre.distanceTo(pt1));

							StakeRoadManager.getInstance().addElementItem(item);

							// The line's End becomes the start for the next element.
							pntPre = pt1;
						}
						// 读Curve
						else if (nodeCoordinateGeom.getNodeName().equalsIgnoreCase("Curve"))
						{
							// 读Curve 起点坐标 <Start>
							Point3D pt0 = null;
							// A curve needs Start, Center and End; a missing one skips it without
							// moving pntPre.
							NodeList nodeElementCurveStart = ((Element) nodeCoordinateGeom).getElementsByTagName("Start");
							if (nodeElementCurveStart.getLength() == 1)
							{
								pt0 = new Point3D();
								String strPoint0 = nodeElementCurveStart.item(0).getTextContent().trim();
								StringSplitter split = new StringSplitter();
								split.split(strPoint0, " ");
								pt0.easting = unitType.toMeters(split.getDouble(0));
								pt0.northing = unitType.toMeters(split.getDouble(1));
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
								ptCenter0.easting = unitType.toMeters(split.getDouble(0));
								ptCenter0.northing = unitType.toMeters(split.getDouble(1));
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
								pt1.easting = unitType.toMeters(split.getDouble(0));
								pt1.northing = unitType.toMeters(split.getDouble(1));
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
								// rot of cw marks a clockwise curve; any other value or no
								// attribute means counter-clockwise.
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

							// Brings the angle into the 0 to 360 range; exactly 360 is left as it
							// is.
							while (dStartAngel > 360.0)
							{
								dStartAngel -= 360.0;
							}

							while (dStartAngel < 0.0)
							{
								dStartAngel += 360.0;
							}

							tagElementItem item = new tagElementItem();
							item.setType(com.melvilor.lineroadlib.tagElementItem.ElementType.ELEMENT_TYPE_CIRCLE);
							item.setAzimuth(dStartAngel);
							item.setDirectionR(bClockWise);
							// Radius is the distance from the centre to the end point.
							item.setStartRadius(ptCenter0.distanceTo(pt1));

							// 扫过的角度
							double dAngleFrom = ptCenter0.azimuthTo(pt1);
							// Swept angle from the two radial azimuths, made positive by adding
							// 360. Clockwise from radial 10 to radial 40 gives 30 degrees; with
							// radius 100 the length is 100 * 30 * pi / 180, about 52.36.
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
								itemLine.setType(com.melvilor.lineroadlib.tagElementItem.ElementType.ELEMENT_TYPE_LINE);

								double dB = pntPre.azimuthTo(pt0);
								double dLineLength = pntPre.distanceTo(pt0);

								if (Math.abs(dB - item.getAzimuth()) > 100.0)
								{
									dLineLength = -dLineLength;
								}

								itemLine.setLength(dLineLength);

								StakeRoadManager.getInstance().addElementItem(itemLine);
							}

							// The curve element goes in after any gap line.
							StakeRoadManager.getInstance().addElementItem(item);

							// The curve's End becomes the start for the next element.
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
								pt0.easting = unitType.toMeters(split.getDouble(0));
								pt0.northing = unitType.toMeters(split.getDouble(1));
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
								pt1.easting = unitType.toMeters(split.getDouble(0));
								pt1.northing = unitType.toMeters(split.getDouble(1));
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
								ptPI.easting = unitType.toMeters(split.getDouble(0));
								ptPI.northing = unitType.toMeters(split.getDouble(1));
							}

							// 有起点、交点和终点
							if (null == pt0 || null == ptPI || null == pt1)
							{
								continue;
							}

							{
								NamedNodeMap 	attrs = nodeCoordinateGeom.getAttributes();
								Node 			nodeName = attrs.getNamedItem("length");
								// Spiral length from the length attribute, in metres.
								double dLength = 0.0;
								if (nodeName != null)
								{
									dLength = unitType.toMeters(NumberParser.parseDouble(nodeName.getNodeValue()));
								}

								// 有上一个记录的点
								if (null != pntPre)
								{
									// When a previous end exists, the distance from it to this
									// Start is taken off the length.
									double dDisPrevious = pntPre.distanceTo(pt0);
									dLength -= dDisPrevious;
								}
								else
								{
									// For a first element with no previous end, its own Start is
									// used as the reference point.
									pntPre = pt0;
								}

								// rot of cw sets right turn.
								boolean bClockWise = false;
								Node nodeCW = attrs.getNamedItem("rot");
								if (nodeCW != null)
								{
									bClockWise = nodeCW.getNodeValue().equals("cw");
								}


								tagElementItem item = new tagElementItem();
								// Azimuth starts at 0 and is filled in below when the radii allow
								// it.
								item.setAzimuth(0.0);
								item.setType(com.melvilor.lineroadlib.tagElementItem.ElementType.ELEMENT_TYPE_EASE);
								item.setDirectionR(bClockWise);
								
								// 起点和终点半径可能缺失
								Node node = attrs.getNamedItem("radiusStart");
								if (node != null)
								{
									// [INF|...]
									if (node.getNodeValue().equals("INF"))
									{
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

								// When either end is straight (radius -1) or the spiral opens
								// (start radius below end radius), the azimuth is measured from
								// the previous end to the PI.
								if (item.getStartRadius() < 0.0 || item.getEndRadius() < 0.0 ||
										item.getStartRadius() < item.getEndRadius())
								{
									item.setAzimuth(pntPre.azimuthTo(ptPI));
								}
								else if (Math.abs(item.getStartRadius() - item.getEndRadius()) > 0.0001)
								{
									// For a spiral closing between two finite radii, the start
									// azimuth is worked back from the tangent at the end, PI to
									// end point.
									double dB = ptPI.azimuthTo(pt1);

									// dL0 is the length from straight up to the start radius; with
									// L * R2 / (R1 - R2), R1 = 600, R2 = 300 and L = 100 give dL0
									// = 100.
									double dL0 = item.getLength() * item.getEndRadius()/(item.getStartRadius() - item.getEndRadius());

									// Deflection at length l with radius r is l / (2r) radians;
									// the example gives 100 / 1200 rad, about 4.775 degrees, and
									// 200 / 600 rad, about 19.099 degrees.
									double dAngle0 = dL0/(2.0 * item.getStartRadius()) * 180.0 / Math.PI;
									double dAngle1 = (dL0 + item.getLength())/(2.0 * item.getEndRadius()) * 180.0 / Math.PI;

									double dStartAngel = 0.0;
									if (bClockWise)
									{
										// The difference of the two deflections, 14.324 degrees in
										// the example, is taken off the tangent for a right turn
										// and added for a left turn.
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


								// Every complete spiral is added, with or without an azimuth
								// worked out.
								StakeRoadManager.getInstance().addElementItem(item);
							}

							// The spiral's End becomes the start for the next element.
							pntPre = pt1;
						}
					}

					// 遍历CrossSects下的所有CrossSect
					NodeList nodeElementCrossSects = alignmentElement.getElementsByTagName("CrossSects");
					// Cross sections are read only when there is exactly one CrossSects element.
					if (nodeElementCrossSects.getLength() == 1)
					{
						// Any CrossSects element switches the design to point cross sections.
						StakeRoadManager.getInstance().setCrossSectionType(CrossSectionType.CROSS_SECTION_TYPE_POINT);

						// 读断面 <CrossSect sta name>
						nodeCoordinateList = nodeElementCrossSects.item(0).getChildNodes();
						// Each CrossSect child with a station or a name can give one cross
						// section.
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
							// Both stay empty when the attributes are missing; a section with
							// neither is skipped.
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

							// A section needs at least a station or a name to place it.
							if (strSta.isEmpty() && strName.isEmpty())
							{
								continue;
							}

							// 桩号配准
							double dSta = unitType.toMeters(NumberParser.parseDouble(strSta));
							// A name like K1+250 overrides a station near zero: a '-' anywhere
							// makes it negative, and K, '+', '-' and spaces are removed, so K1+250
							// gives 1250.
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
							// Sections without a CrossSectSurf are skipped.
							if (nodeElementCrossPointList.getLength() < 1)
							{
								continue;
							}
							
							Element crossPointList = (Element) nodeElementCrossPointList.item(0);

							// <PntList2D> </PntList2D>
							NodeList nodeCrossPointStartList = crossPointList.getElementsByTagName("PntList2D");
							// Exactly one PntList2D is needed for the points.
							if (nodeCrossPointStartList.getLength() != 1)
							{
								continue;
							}

							String strAllPoints = nodeCrossPointStartList.item(0).getTextContent().trim();
							StringSplitter splitPoints = new StringSplitter();
							splitPoints.split(strAllPoints, " ");

							// <Feature> </Feature>
							String strFeature = "";
							// Feature codes are optional; without them every node name comes back
							// from the splitter for an empty string.
							NodeList nodeFeatureList = crossPointList.getElementsByTagName("Feature");
							if (nodeFeatureList.getLength() >= 1)
							{
								strFeature = nodeFeatureList.item(0).getTextContent().trim();
							}

							// 特征码
							StringSplitter splitFeature = new StringSplitter();
							// Feature codes are comma separated, one per node.
							splitFeature.split(strFeature, ",");

							sectionItem.setMileage(dSta);

							// Points come as offset and height pairs; kp moves two places per
							// node, while empty tokens are skipped one at a time.
							for (int kp = 0; kp < splitPoints.getCount() - 1; ++kp)
							{
								String strText = splitPoints.getString(kp);
								if (strText.isEmpty())
								{
									continue;
								}

								tagSectionNode sectionNode = new tagSectionNode();
								sectionNode.setOffset(unitType.toMeters(splitPoints.getDouble(kp)));
								++kp;
								sectionNode.setHeight(unitType.toMeters(splitPoints.getDouble(kp)));

								// Each node takes the feature code at its own position, so the
								// third node gets the third code.
								sectionNode.setNodeName(splitFeature.getString(sectionItem.getSectionCount()));

								sectionItem.addSectionNode(sectionNode);
							}

							// Sections that gave no nodes are not added.
							if (sectionItem.getSectionCount() > 0)
							{
								StakeRoadManager.getInstance().addCrossSectionItem(sectionItem);
							}
						}
					}

					// 读断链
					NodeList nodeElementStaEquation = alignmentElement.getElementsByTagName("StaEquation");
					// Each StaEquation gives one broken chain from staBack and staAhead, converted
					// to metres.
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
								chainItem.setBeforeMileage(unitType.toMeters(NumberParser.parseDouble(nodeName.getNodeValue())));
							}
						}

						{
							Node 			nodeName = attrs.getNamedItem("staAhead");
							if (nodeName != null)
							{
								chainItem.setAfterMileage(unitType.toMeters(NumberParser.parseDouble(nodeName.getNodeValue())));
							}
						}

						StakeRoadManager.getInstance().addBrokenChainItem(chainItem);
					}

					// The vertical profile is read only when there is exactly one Profile element.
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

							// Each ProfAlign's children are scanned for PVI and ParaCurve points.
							NodeList nodeElementVtc = nodeProfAlign.getChildNodes();
							for (int kv = 0; kv < nodeElementVtc.getLength(); ++kv)
							{
								Node nodeProfVtc = nodeElementVtc.item(kv);

								// 读竖曲线变坡点
								String strItem = nodeProfVtc.getNodeName().trim();
								// PVI and ParaCurve give mileage and height as the first two
								// space-separated numbers.
								if (!strItem.isEmpty() && (nodeProfVtc.getNodeName().equalsIgnoreCase("PVI")
										|| nodeProfVtc.getNodeName().equalsIgnoreCase("ParaCurve")))
								{
									String strPVI = nodeProfVtc.getTextContent().trim();
									StringSplitter split = new StringSplitter();
									split.split(strPVI, " ");

									tagVtcSectionItem item = new tagVtcSectionItem();

									// Any ParaCurve switches the whole vertical design to parabola
									// mode.
									if (strItem.equalsIgnoreCase("ParaCurve"))
									{
										StakeRoadManager.getInstance().setVtcSectionCalcMode(VtcSectionCalcMode.VTC_SECTION_CALC_MODE_PARABOLA);
									}

									item.setMileage(unitType.toMeters(split.getDouble(0)));
									item.setHeight(unitType.toMeters(split.getDouble(1)));
									{
										NamedNodeMap 	attrs = nodeProfVtc.getAttributes();
										Node 			nodeName = attrs.getNamedItem("length");
										if (nodeName != null)
										{
											// The length attribute, when present, becomes the
											// curve length in metres.
											item.setCurveLength(unitType.toMeters(NumberParser.parseDouble(nodeName.getNodeValue())));
										}
									}

									StakeRoadManager.getInstance().addVtcSectionItem(item);									
								}
							}
						}
					}

					// Stops after the first alignment read that has exactly one CoordGeom;
					// otherwise the loop moves on to the next Alignments group.
					break;
				}
			}
		}
			
		// Only SUCCEED counts; whatever was added stays in the manager either way.
		return StakeRoadManager.getInstance().calculateElement() == ErrorType.SUCCEED;
	}

	/**
	 * Lazily creates the importer and loads its format definitions on the first call; later calls
	 * return the same object.
	 */
	public static RoadFileManager getInstance() 
	{ 
		// loadDefinitions runs only when the instance is created, so definitions are loaded once
		// per process.
		if (instance == null)
		{
			instance = new RoadFileManager();
			instance.loadDefinitions();
		}

		return instance;
	}

	/**
	 * Reads a comma text element file. The first line with a numeric first field becomes the start
	 * point, and each later line with at least four fields becomes a line, circle or spiral
	 * element. Azimuths are radians converted to degrees. Returns true only when calculateElement
	 * reports SUCCEED.
	 */
	private boolean loadElementFile(String strFilePathName)
	{
		// Cleared and set to element method before reading, so an unreadable file leaves an empty
		// element design.
		StakeRoadManager.getInstance().clear();

		StakeRoadManager.getInstance().setRoadDesignType(DesignType.DESIGN_TYPE_ELEMENT);

		TextFileAccess textFileAccess = new TextFileAccess(strFilePathName);
		textFileAccess.open(strFilePathName, true);

		ByteQueue byteQueue = new ByteQueue();
		byte[] byteContent = new byte[1024];

		// First chunk; the loop tops the queue up after each line.
		int nReadCount = textFileAccess.readChunk(byteContent);
		if (nReadCount > 0)
		{
			byteQueue.append(byteContent, nReadCount);
		}

		StringSplitter stringSplitter = new StringSplitter();

		// 起点行: N,E,里程,方位角(弧度)
		// 线元行: 类型(A/S/L),起点半径,终点半径,长度,偏向(R/L),...,第8项为方位角(弧度)
		while (true)
		{
			String strLine = byteQueue.readLine();
			if (strLine == null)
			{
				break;
			}

			// Empty lines are skipped before the refill check.
			if (strLine.length() <= 0)
			{
				continue;
			}

			// Refill when fewer than 1024 bytes remain.
			if ( 1024 > byteQueue.size())
			{
				nReadCount = textFileAccess.readChunk(byteContent);
				if (nReadCount > 0)
				{
					byteQueue.append(byteContent, nReadCount);
				}
				else
				{
					textFileAccess.closeStreams();
				}
			}

			// Lines with fewer than three fields are skipped in both phases.
			int nItemCount = stringSplitter.split(strLine, ",");
			if (nItemCount < 3)
			{
				continue;
			}

			// Which phase applies depends on whether the manager holds any element yet;
			// non-numeric lines before the start point are skipped.
			if (0 >= StakeRoadManager.getInstance().getElementCount())
			{
				// 起点行首项须为数字，否则跳过该行
				try
				{
					// Only validates the first field; the values are read through getDouble below.
					Double.valueOf(stringSplitter.getString(0));
				}
				catch (Exception ex)
				{
					continue;
				}

				tagElementItem elementItem = new tagElementItem();

				elementItem.setType(ElementType.ELEMENT_TYPE_POINT);
				elementItem.setNorth(stringSplitter.getDouble(0));
				elementItem.setEast(stringSplitter.getDouble(1));
				elementItem.setMileage(stringSplitter.getDouble(2));
				elementItem.setAzimuth(stringSplitter.getDouble(3) * 180.0 / Math.PI);

				StakeRoadManager.getInstance().addElementItem(elementItem);
			}
			else
			{
				// Element lines need at least four fields: type, two radii and length.
				if (nItemCount < 4)
				{
					continue;
				}

				tagElementItem elementItem;
				// Type A is a circle, S a spiral, L a line; other letters skip the line.
				String strType = stringSplitter.getString(0);
				if (strType.equals("A"))
				{
					elementItem = new tagElementItem();
					elementItem.setType(ElementType.ELEMENT_TYPE_CIRCLE);
				}
				else if (strType.equals("S"))
				{
					elementItem = new tagElementItem();
					elementItem.setType(ElementType.ELEMENT_TYPE_EASE);
				}
				else if (strType.equals("L"))
				{
					elementItem = new tagElementItem();
					elementItem.setType(ElementType.ELEMENT_TYPE_LINE);
				}
				else
				{
				    continue;
                }

				elementItem.setStartRadius(stringSplitter.getDouble(1));
				elementItem.setEndRadius(stringSplitter.getDouble(2));
				elementItem.setLength(stringSplitter.getDouble(3));
				// R sets right turn; any other text clears it.
				if (stringSplitter.getString(4).equals("R"))
				{
					elementItem.setDirectionR(true);
				}
				else
				{
					elementItem.setDirectionR(false);
				}
				// Azimuth is read only when an eighth field exists; otherwise the element keeps
				// its default.
				if (nItemCount >= 8)
				{
					elementItem.setAzimuth(stringSplitter.getDouble(7) * 180.0 / Math.PI);
				}

				// 直缓,缓直直线长度为负数,则方位角取上一要素的方位角
				tagElementItem elementItemPrevious = new tagElementItem();
				// The last stored element is checked; for the first element that is the start
				// point.
				StakeRoadManager.getInstance().getElementItem(StakeRoadManager.getInstance().getElementCount() - 1, elementItemPrevious);
				if (elementItemPrevious.getType() == ElementType.ELEMENT_TYPE_LINE)
				{
					if (elementItemPrevious.getLength() < 0.0)
					{
						elementItem.setAzimuth(elementItemPrevious.getAzimuth());
					}
				}

				StakeRoadManager.getInstance().addElementItem(elementItem);
			}

		}

		textFileAccess.closeStreams();

		// Only SUCCEED counts as success.
		return (StakeRoadManager.getInstance().calculateElement() == ErrorType.SUCCEED);
	}


	/**
	 * 解析类似 K2+345.678 格式的里程字符串
	 * @param chainageStr 里程字符串
	 * @return 里程值（米）
	 */
	private double parseChainage(String chainageStr) {
		// Null or empty text gives 0.
		if (chainageStr == null || chainageStr.isEmpty()) {
			return 0.0;
		}

		// A '-' anywhere makes the value negative; -K0+050 gives -50.
		double direction = 1.0;
		if (chainageStr.contains("-")) {
			direction = -1.0;
		}

		// 移除 ZK、K、+、- 及空格，转换为纯数字
		String cleaned = chainageStr.trim()
				.replace("ZK", "")
				.replace("K", "")
				.replace("+", "")
				.replace("-", "")
				.replace(" ", "");

		// Removing ZK, K, '+', '-' and spaces turns K2+345.678 into 2345.678. ZK is removed before
		// K so no Z is left behind; text that still does not parse gives 0 through the catch.
		try {
			return com.melvilor.base.NumberParser.parseDouble(cleaned) * direction;
		} catch (NumberFormatException e) {
			return 0.0;
		}
	}

	/** 导入KML格式线路，经纬度转换为北东坐标 */
	private boolean parseKmlDocument(Document document)
	{
		// Any exception ends the loop but keeps the points added so far; the calculation still
		// decides the result.
		try
		{
			// 获取所有Placemark标签
			NodeList placemarks = document.getDocumentElement().getElementsByTagName("Placemark");

			// Only the first Placemark with a LineString is imported. A Placemark without one ends
			// the loop, one whose LineString has no coordinates is skipped, and the loop stops
			// after one import.
			for (int index = 0; index < placemarks.getLength(); index++)
			{
				Element placemark = (Element) placemarks.item(index);
				String    designName = "";

				NodeList  nameList = placemark.getElementsByTagName("name");
				if (nameList.getLength() >= 1)
				{
					designName = nameList.item(0).getTextContent().trim();
				}

				// The road name is set for every Placemark visited, so the last one reached names
				// the road.
				StakeRoadManager.getInstance().setRoadName(designName);

				NodeList lineStringList = placemark.getElementsByTagName("LineString");
				if (lineStringList.getLength() < 1)
				{
					break;
				}

				// Only the first LineString's first coordinates element is read.
				NodeList lineList = ((Element)lineStringList.item(0)).getElementsByTagName("coordinates");
				if (lineList.getLength() < 1)
				{
					continue;
				}

				// Newlines become spaces so the coordinate tuples split on spaces.
				String        strLineContent = lineList.item(0).getTextContent().trim().replace('\n', ' ').replace('\r', ' ');

				StringSplitter stringSplitter = new StringSplitter();
				// Empty tokens from repeated spaces are removed.
				stringSplitter.split(strLineContent, " ");
				stringSplitter.removeEmpty();

				StringSplitter stringSplitter2 = new StringSplitter();
				tagBLHCoord blhCoord = new tagBLHCoord();

				// Each tuple is one point; the first becomes the start point and the rest
				// straight-line nodes.
				for (int i = 0; i < stringSplitter.getCount(); i++)
				{
					// KML坐标顺序为 经度,纬度,高程
					stringSplitter2.split(stringSplitter.getString(i), ",");
					// KML tuples are longitude, latitude and height, so field 1 is latitude and
					// field 0 longitude.
					blhCoord.setLatitude(stringSplitter2.getDouble(1));
					blhCoord.setLongitude(stringSplitter2.getDouble(0));
					blhCoord.setHeight(stringSplitter2.getDouble(2));

					// Each point is converted through the current coordinate system from latitude,
					// longitude and height to north, east and height.
					tagNEhCoord coord = CoordSystemManager2.getInstance().blhToNeh(blhCoord.getLatitude(), blhCoord.getLongitude(), blhCoord.getHeight());

					tagCoordinateItem coordinateItem = new tagCoordinateItem();
					// The design type was set by the caller; this loop only picks point or line
					// per item.
					if (0 == StakeRoadManager.getInstance().getCoordinateCount())
					{
						coordinateItem.setType(CoordinateType.COORDINATE_TYPE_POINT);
					}
					else
					{
						coordinateItem.setType(CoordinateType.COORDINATE_TYPE_LINE);
					}
					coordinateItem.setNorth(coord.getNorth());
					coordinateItem.setEast(coord.getEast());

					StakeRoadManager.getInstance().addCoordinateItem(coordinateItem);
				}
				
				// Stops after the first imported line.
				break;
			}
		}
		catch (Exception ex)
		{
		}

		// Only SUCCEED counts as success.
		return (StakeRoadManager.getInstance().calculateElement() == ErrorType.SUCCEED);
	}

	/** 根据表头单元格文字判断曲线要素表的格式类型，无法识别时返回-1 */
	private int detectZqbTableType(SheetReader table) {
		// -1 stays when no layout matches.
		int nType = -1;
		
		// Tests run in a fixed order and the first match wins, so a sheet matching two layouts
		// gets the earlier number. indexOf means a header cell only needs to contain its label,
		// and newlines are stripped from cells whose labels wrap.
		if (table.getCellText(2, 3).replace("\n", "").indexOf("交点序号") >= 0
				&& table.getCellText(2, 4).indexOf("交点坐标") >= 0
				&& table.getCellText(2, 6).replace("\n", "").indexOf("交点桩号") >= 0

				&& table.getCellText(3, 9).indexOf("半径R") >= 0
				&& table.getCellText(3, 10).indexOf("第一缓和曲线参数A1") >= 0
				&& table.getCellText(3, 11).indexOf("第一缓和曲线长度Ls1") >= 0
				&& table.getCellText(3, 12).indexOf("第二缓和曲线参数A2") >= 0
				&& table.getCellText(3, 13).indexOf("第二缓和曲线长度Ls2") >= 0
						
				&& table.getCellText(3, 23).indexOf("直线长度") >= 0) {
			// Layout 0: labels sit in rows 2 and 3 with the columns starting at 3.
			nType = 0;
		} else if (table.getCellText(2, 0).replace("\n", "").indexOf("交点序号") >= 0
				&& table.getCellText(2, 1).indexOf("交点坐标") >= 0
				&& table.getCellText(2, 3).replace("\n", "").indexOf("交点桩号") >= 0

				&& table.getCellText(3, 6).indexOf("半径R") >= 0
				&& table.getCellText(3, 7).indexOf("第一缓和曲线参数A1") >= 0
				&& table.getCellText(3, 8).indexOf("第一缓和段长Ls1") >= 0
				&& table.getCellText(3, 9).indexOf("第二缓和曲线参数A2") >= 0
				&& table.getCellText(3, 10).indexOf("第二缓和段长Ls2") >= 0
				
				&& table.getCellText(3, 20).indexOf("直线长度") >= 0) {
			// Layout 1: the layout 0 labels shifted three columns left.
			nType = 1;
		} else if ((table.getCellText(2, 0).replace("\n", "").indexOf("交点号") >= 0
				&& table.getCellText(2, 1).indexOf("交点坐标") >= 0
				&& table.getCellText(2, 3).replace("\n", "").indexOf("交点桩号") >= 0
				
				&& table.getCellText(3, 5).indexOf("半径") >= 0
				&& table.getCellText(3, 6).indexOf("缓和曲") >= 0
				&& table.getCellText(4, 6).indexOf("线长度") >= 0
				&& table.getCellText(3, 7).indexOf("缓和曲") >= 0
				&& table.getCellText(4, 7).indexOf("线参数") >= 0
				&& table.getCellText(3, 17).indexOf("直线段") >= 0
				&& table.getCellText(4, 17).indexOf("长") >= 0)
				||
			(table.getCellText(2, 0).replace("\n", "").indexOf("交点号") >= 0
					&& table.getCellText(2, 1).indexOf("交点坐标") >= 0
					&& table.getCellText(2, 3).replace("\n", "").indexOf("交点桩号") >= 0
					&& table.getCellText(3, 5).indexOf("半径") >= 0
					&& table.getCellText(3, 6).replace("\n", "").indexOf("缓和曲线长度") >= 0
					&& table.getCellText(3, 7).replace("\n", "").indexOf("缓和曲线参数") >= 0
					&& table.getCellText(3, 17).replace("\n", "").indexOf("直线段长") >= 0)
				||
			(table.getCellText(0, 0).indexOf("交点号") >= 0
					&& table.getCellText(0, 1).indexOf("交点坐标") >= 0
					&& table.getCellText(0, 3).indexOf("交点桩号") >= 0
					&& table.getCellText(1, 5).indexOf("半径") >= 0
					&& table.getCellText(1, 6).indexOf("缓和曲线长度") >= 0
					&& table.getCellText(1, 7).indexOf("缓和曲线参数") >= 0
					&& table.getCellText(1, 17).indexOf("直线段长") >= 0)) {
			// Layout 2 accepts three header variants: labels split over rows 3 and 4, labels whole
			// in row 3, or labels in rows 0 and 1.
			nType = 2;
		} else if (table.getCellText(2, 0).replace("\n", "").indexOf("交点号JD") >= 0
				&& table.getCellText(2, 1).replace("\n", "").indexOf("交点桩号") >= 0
				&& table.getCellText(2, 2).indexOf("交点坐标") >= 0
				&& table.getCellText(3, 6).indexOf("半径") >= 0
				&& table.getCellText(3, 7).replace("\n", "").indexOf("缓和曲线参数") >= 0
				&& table.getCellText(3, 8).replace("\n", "").indexOf("缓和曲线长度") >= 0
				&& table.getCellText(3, 21).indexOf("直线长度") >= 0){
			// Layout 3: mileage column before the coordinate columns.
			nType = 3;
		} else if (table.getCellText(2, 3).replace("\n", "").indexOf("交点序号") >= 0
				&& table.getCellText(2, 4).indexOf("交点坐标") >= 0
				&& table.getCellText(2, 6).replace("\n", "").indexOf("交点桩号") >= 0
				&& table.getCellText(3, 8).indexOf("第一缓和曲线A1/Ls1") >= 0
				&& table.getCellText(3, 9).indexOf("第一园曲线R1/La1") >= 0
				&& table.getCellText(3, 10).indexOf("第二缓和曲线A2/Ls2") >= 0
				&& table.getCellText(3, 11).indexOf("第二园曲线R2/La2") >= 0
				&& table.getCellText(3, 12).indexOf("第三缓和曲线A3/Ls3") >= 0
				&& table.getCellText(3, 22).indexOf("直线长度") >= 0){
			// Layout 4: three spiral and two circle column groups.
			nType = 4;
		} else if (table.getCellText(3, 1).indexOf("交点桩号") >= 0
				&& table.getCellText(6, 1).indexOf("交点坐标") >= 0
				&& table.getCellText(3, 5).indexOf("曲线间") >= 0
				&& table.getCellText(5, 5).indexOf("直线长") >= 0
				&& table.getCellText(4, 8).indexOf("半径") >= 0
				&& table.getCellText(4, 9).indexOf("缓和参数") >= 0
				&& table.getCellText(4, 10).indexOf("曲线长度") >= 0){
			// Layout 5: labels spread over rows 3 to 6, matching the three-row blocks read later.
			nType = 5;
		} else if (table.getCellText(3, 0).indexOf("交点号") >= 0
				&& table.getCellText(3, 1).indexOf("交点坐标") >= 0
				&& table.getCellText(3, 3).indexOf("交点桩号") >= 0
				&& table.getCellText(4, 5).indexOf("半径") >= 0
				&& table.getCellText(4, 6).replace("\n", "").indexOf("缓和曲线长度") >= 0
				&& table.getCellText(4, 7).replace("\n", "").indexOf("缓和曲线参数") >= 0
				&& table.getCellText(4, 17).replace("\n", "").indexOf("直线段长(m)") >= 0){
			// Layout 6: labels one row lower than layout 2.
			nType = 6;
		} else if (table.getCellText(2, 0).indexOf("交点编号") >= 0
				&& table.getCellText(2, 1).indexOf("桩号") >= 0
				&& table.getCellText(2, 2).indexOf("交点坐标") >= 0
				&& table.getCellText(3, 5).indexOf("圆曲线半径") >= 0 
				&& table.getCellText(3, 6).replace("\n", "").indexOf("第一缓和曲线长度") >= 0
				&& table.getCellText(3, 7).replace("\n", "").indexOf("第二缓和曲线长度") >= 0
				&& table.getCellText(2, 19).indexOf("直线长度(m)") >= 0){
			// Layout 7: line length label in row 2, column 19.
			nType = 7;
		} else if (table.getCellText(3, 0).indexOf("名称") >= 0
				&& table.getCellText(3, 1).replace("\n", "").indexOf("桩号坐标X坐标Y") >= 0
				&& table.getCellText(2, 3).indexOf("曲线要素") >= 0
				&& table.getCellText(3, 4).replace("\n", "").indexOf("R1RyR2") >= 0
				&& table.getCellText(3, 5).replace("\n", "").indexOf("Ls1LyLs2") >= 0
				&& table.getCellText(3, 12).replace("\n", "").indexOf("直线段长方位角") >= 0){
			// Layout 8: combined labels with newlines removed, matching the six-row blocks read
			// later.
			nType = 8;
		} else if (table.getCellText(0, 1).indexOf("交点名") >= 0
				&& table.getCellText(0, 2).indexOf("坐标X") >= 0
				&& table.getCellText(0, 3).indexOf("坐标Y") >= 0
				&& table.getCellText(0, 4).indexOf("第一缓曲长") >= 0
				&& table.getCellText(0, 5).indexOf("半径") >= 0
				&& table.getCellText(0, 6).indexOf("第二缓曲长") >= 0){
			// Layout 9: single header row, name in column 1.
			nType = 9;
		} else if (table.getCellText(0, 0).indexOf("交点名") >= 0
				&& table.getCellText(0, 1).indexOf("北坐标") >= 0
				&& table.getCellText(0, 2).indexOf("东坐标") >= 0
				&& table.getCellText(0, 3).indexOf("第一缓曲长") >= 0
				&& table.getCellText(0, 4).indexOf("第一缓曲参数") >= 0
				&& table.getCellText(0, 5).indexOf("半径") >= 0
				&& table.getCellText(0, 6).indexOf("第二缓曲长") >= 0 
				&& table.getCellText(0, 7).indexOf("第二缓曲参数") >= 0){
			// Layout 10: single header row with spiral lengths before the radius.
			nType = 10;
		} else if (table.getCellText(0, 0).indexOf("交点名") >= 0
				&& table.getCellText(0, 1).indexOf("北坐标") >= 0
				&& table.getCellText(0, 2).indexOf("东坐标") >= 0
				&& table.getCellText(0, 3).indexOf("半径") >= 0
				&& table.getCellText(0, 4).indexOf("第一缓曲长") >= 0
				&& table.getCellText(0, 5).indexOf("第二缓曲长") >= 0
				&& table.getCellText(0, 6).indexOf("第一缓曲参数") >= 0
				&& table.getCellText(0, 7).indexOf("第二缓曲参数") >= 0){
			// Layout 11: single header row with the radius before the spiral lengths.
			nType = 11;
		} else if (table.getCellText(0, 1).replace(" ", "").indexOf("点名") >= 0
				&& table.getCellText(0, 2).replace(" ", "").indexOf("桩号(m)") >= 0
				&& table.getCellText(0, 3).indexOf("坐标X(N)(m)") >= 0
				&& table.getCellText(0, 4).indexOf("坐标Y(E)(m)") >= 0
				&& table.getCellText(0, 7).replace(" ", "").indexOf("线型") >= 0
				&& table.getCellText(0, 8).indexOf("曲线长(m)") >= 0
				&& table.getCellText(0, 9).replace(" ", "").indexOf("半径(m)") >= 0){
			// Layout 81: coordinate table with the point name in column 1.
			nType = 81;
		} else if (table.getCellText(0, 0).replace(" ", "").indexOf("点名") >= 0
				&& table.getCellText(0, 1).replace(" ", "").indexOf("桩号(m)") >= 0
				&& table.getCellText(0, 2).indexOf("坐标X(m)") >= 0
				&& table.getCellText(0, 3).indexOf("坐标Y(m)") >= 0
				&& table.getCellText(0, 6).replace(" ", "").indexOf("线型") >= 0
				&& table.getCellText(0, 7).indexOf("曲线长(m)") >= 0
				&& table.getCellText(0, 8).replace(" ", "").indexOf("半径(m)") >= 0
				|| table.getCellText(1, 0).replace(" ", "").indexOf("点名") >= 0
				&& table.getCellText(1, 1).replace(" ", "").indexOf("桩号(m)") >= 0
				&& table.getCellText(1, 2).indexOf("坐标X(m)") >= 0
				&& table.getCellText(1, 3).indexOf("坐标Y(m)") >= 0
				&& table.getCellText(1, 6).replace(" ", "").indexOf("线型") >= 0
				&& table.getCellText(1, 7).indexOf("曲线长(m)") >= 0
				&& table.getCellText(1, 8).replace(" ", "").indexOf("半径(m)") >= 0){
			// Layout 82 accepts its header in row 0 or row 1; && binds tighter than ||, so each
			// group of tests stands on its own.
			nType = 82;
		} else if (table.getCellText(2, 1).indexOf("变坡点桩号") >= 0
				&& table.getCellText(2, 2).replace("\n", "").indexOf("变坡点高程（m）") >= 0
				&& table.getCellText(3, 3).indexOf("凸半径") >= 0
				&& table.getCellText(3, 4).indexOf("凹半径") >= 0){
			// 纵断面变坡点表
			nType = 107;
		} else {
			// Any other sheet is left unrecognised.
			nType = -1;
		}
		
		// The detected layout number is logged for every sheet.
		Log.d("ReadExcel", "getZqbTableType: " + nType);
		return nType;
	}

	/**
	 * Builds road designs in the StakeRoadManager singleton from text, KML or KMZ files or from
	 * parsed rows. Each import clears the manager first, so a failed import leaves it holding whatever
	 * was added before the failure.
	 */
	
	
	//导入点元素和线元素数据
	private boolean importPointLineElements(String filename)
	{
		//清除所有道路文件
		StakeRoadManager.getInstance().clear();
		
		// Reads KEY:values lines. MILEAGE sets the start mileage, POINTELEMENT needs seven values
		// and LINEELEMENT five, and ROADNAME is read past. Returns true only when calculateElement
		// reports SUCCEED.
		StakeRoadManager.getInstance().setRoadDesignType(DesignType.DESIGN_TYPE_ELEMENT);
		
		// Opened for reading; the streams are closed when a refill reads nothing and again after
		// the loop.
		TextFileAccess readFile = new TextFileAccess(filename);
		readFile.open(filename, true);
		
		byte[] byFileContent = new byte[1024];
		ByteQueue readBuffer = new ByteQueue();
		int fileLength = readFile.readChunk(byFileContent);
		if (fileLength > 0)
		{
			readBuffer.append(byFileContent, fileLength);
		}

		String text;
		StringSplitter lineParseClass = new StringSplitter();
		while ((text = readBuffer.readLine()) != null)
		{
			// Empty lines are skipped before the refill check.
			if (text.length() <= 0)
			{
				continue;
			}
			
			// Refill when fewer than 1024 bytes remain.
			if (readBuffer.size() < 1024)
			{
				int length = readFile.readChunk(byFileContent);
				if (length > 0)
				{
					readBuffer.append(byFileContent, length);
				}
				else
				{
					readFile.closeStreams();
				}
			}
			
			// Lines without a colon are skipped.
			if (lineParseClass.split(text, ":") < 2)
			{
				continue;
			}
			
			String itemType = lineParseClass.getString(0).trim();
			// The same splitter is reused, so after this split getString and getDouble refer to
			// the comma fields of the value part.
			int item_count = lineParseClass.split(lineParseClass.getString(1), ",");

			if (itemType.compareTo("ROADNAME") == 0)
			{
			}
			else if (itemType.compareTo("MILEAGE") == 0)
			{
				// MILEAGE sets the start mileage from its first value.
				StakeRoadManager.getInstance().setStartMileage(lineParseClass.getDouble(0));
			}
			else if (itemType.compareTo("POINTELEMENT") == 0)
			{
				// Point lines need seven values.
				if (item_count < 7)
				{
					continue;
				}
				
				tagElementItem elementItem = new tagElementItem();
				elementItem.setType(com.melvilor.lineroadlib.tagElementItem.ElementType.ELEMENT_TYPE_POINT);
				
				// Point fields: 1 north, 2 east, 4 mileage, 5 length, 6 azimuth; fields 0 and 3
				// are not read.
				elementItem.setNorth(lineParseClass.getDouble(1));
				elementItem.setEast(lineParseClass.getDouble(2));
				
				elementItem.setMileage(lineParseClass.getDouble(4));
				
				elementItem.setLength(lineParseClass.getDouble(5));
				elementItem.setAzimuth(lineParseClass.getDouble(6));

				StakeRoadManager.getInstance().addElementItem(elementItem);
			}
			else if (itemType.compareTo("LINEELEMENT") == 0)
			{
				if (item_count < 5)
				{
					continue;
				}
				
				tagElementItem elementItem = new tagElementItem();
				// Field 0 is the ElementType value itself, not one-based as in the XML readers.
				elementItem.setType(com.melvilor.lineroadlib.tagElementItem.ElementType.fromValue(lineParseClass.getInt(0)));
				
				// Field 1 is the turn flag, read as a boolean by the splitter.
				elementItem.setDirectionR(lineParseClass.getBoolean(1));
				elementItem.setStartRadius(lineParseClass.getDouble(2));
				elementItem.setEndRadius(lineParseClass.getDouble(3));
				
				elementItem.setLength(lineParseClass.getDouble(4));
				elementItem.setAzimuth(lineParseClass.getDouble(5));

				StakeRoadManager.getInstance().addElementItem(elementItem);
			}
		}

		readFile.closeStreams();
		
		// Only SUCCEED counts as success.
		if ( StakeRoadManager.getInstance().calculateElement() != ErrorType.SUCCEED )
		{
			return false;
		}
		
		return true;
	}
	
	//导入线元文件
	private boolean importElementFile(String filename)
	{
		//清除所有道路文件
		StakeRoadManager.getInstance().clear();
		
		// ELEMENT lines need nine comma fields; field 0 picks 1 point, 2 line, 3 circle, 4 spiral,
		// and any other value adds an element with its default type.
		StakeRoadManager.getInstance().setRoadDesignType(DesignType.DESIGN_TYPE_ELEMENT);
		
		TextFileAccess readFile = new TextFileAccess(filename);
		readFile.open(filename, true);
		
		byte[] byFileContent = new byte[1024];
		ByteQueue readBuffer = new ByteQueue();
		int fileLength = readFile.readChunk(byFileContent);
		if (fileLength > 0)
		{
			readBuffer.append(byFileContent, fileLength);
		}

		String text;
		StringSplitter lineParseClass = new StringSplitter();
		while ((text = readBuffer.readLine()) != null)
		{
			if (text.isEmpty())
			{
				continue;
			}
			
			if (readBuffer.size() < 1024)
			{
				int length = readFile.readChunk(byFileContent);
				if (length > 0)
				{
					readBuffer.append(byFileContent, length);
				}
				else
				{
					readFile.closeStreams();
				}
			}
			
			if (lineParseClass.split(text, ":") < 2)
			{
				continue;
			}
			
			String itemType = lineParseClass.getString(0).trim();
			int item_count = lineParseClass.split(lineParseClass.getString(1), ",");

			if (itemType.compareTo("ROADNAME") == 0)
			{
			}
			else if (itemType.compareTo("MILEAGE") == 0)
			{
				StakeRoadManager.getInstance().setStartMileage(lineParseClass.getDouble(0));
			}
			else if (itemType.compareTo("ELEMENT") == 0)
			{
				// Nine fields are required even though each type reads only some of them.
				if (item_count < 9)
				{
					continue;
				}
				
				tagElementItem elementItem = new tagElementItem();

				// Fields used: 2 and 3 for a point's coordinates, 6 for azimuth, 7 for length, 8
				// for a signed radius.
				int element_type = lineParseClass.getInt(0);
				switch (element_type)
				{
					case 1:		// 固定点
						elementItem.setType(com.melvilor.lineroadlib.tagElementItem.ElementType.ELEMENT_TYPE_POINT);
						
						// Only the coordinates are set for a point; mileage comes from a MILEAGE
						// line.
						elementItem.setNorth(lineParseClass.getDouble(2));
						elementItem.setEast(lineParseClass.getDouble(3));
						break;
					case 2:		// 直线
						elementItem.setType(com.melvilor.lineroadlib.tagElementItem.ElementType.ELEMENT_TYPE_LINE);

						// Field 7 length and field 6 azimuth for a line.
						elementItem.setLength(lineParseClass.getDouble(7));
						elementItem.setAzimuth(lineParseClass.getDouble(6));
						break;
					case 3:		// 圆曲线
						elementItem.setType(com.melvilor.lineroadlib.tagElementItem.ElementType.ELEMENT_TYPE_CIRCLE);

						elementItem.setLength(lineParseClass.getDouble(7));
						
						// Signed radius in field 8: the magnitude is stored and a negative value
						// clears right turn; -300 gives radius 300 turning not right.
						double dRadius = lineParseClass.getDouble(8);
						elementItem.setStartRadius(Math.abs(dRadius));
						if (dRadius < 0)
						{
							elementItem.setDirectionR(false);
						}
						else
						{
							elementItem.setDirectionR(true);
						}
						break;
					case 4:		// 缓和曲线
						elementItem.setType(com.melvilor.lineroadlib.tagElementItem.ElementType.ELEMENT_TYPE_EASE);
						
						elementItem.setLength(lineParseClass.getDouble(7));

						// Spirals are stored with both radii 0.
						elementItem.setStartRadius(0);
						elementItem.setEndRadius(0);
						break;
					default:
						break;
				}

				// Every ELEMENT line with enough fields is added, known type or not.
				StakeRoadManager.getInstance().addElementItem(elementItem);
			}
		}

		readFile.closeStreams();
		
		// Only SUCCEED counts as success.
		if ( StakeRoadManager.getInstance().calculateElement() != ErrorType.SUCCEED )
		{
			return false;
		}
		
		return true;
	}

	//导入交点文件
	private boolean importIntersectFile(String filename)
	{
		//清除所有道路文件
		StakeRoadManager.getInstance().clear();
		
		// CROSSPT lines need nine fields: 0 name, 1 north, 2 east, 5 spiral in, 6 radius, 7 spiral
		// out, 8 mileage. Both SUCCEED and ERROR_TYPE_LENGTH_INVALID count as success.
		StakeRoadManager.getInstance().setRoadDesignType(DesignType.DESIGN_TYPE_INTERSECT);
		
		TextFileAccess readFile = new TextFileAccess(filename);
		readFile.open(filename, true);
		
		byte[] byFileContent = new byte[1024];
		ByteQueue readBuffer = new ByteQueue();
		int fileLength = readFile.readChunk(byFileContent);
		if (fileLength > 0)
		{
			readBuffer.append(byFileContent, fileLength);
		}

		String text;
		StringSplitter lineParseClass = new StringSplitter();
		while ((text = readBuffer.readLine()) != null)
		{
			if (text.isEmpty())
			{
				continue;
			}
			
			if (readBuffer.size() < 1024)
			{
				int length = readFile.readChunk(byFileContent);
				if (length > 0)
				{
					readBuffer.append(byFileContent, length);
				}
				else
				{
					readFile.closeStreams();
				}
			}
			
			if (lineParseClass.split(text, ":") < 2)
			{
				continue;
			}
			
			String itemType = lineParseClass.getString(0).trim();
			int item_count = lineParseClass.split(lineParseClass.getString(1), ",");

			if (itemType.compareTo("ROADNAME") == 0)
			{
			}
			else if (itemType.compareTo("CROSSPT") == 0)
			{
				// Nine values are required; fields 3 and 4 are not read.
				if (item_count < 9)
				{
					continue;
				}
				
				tagIntersectItem intersectItem = new tagIntersectItem();

				intersectItem.setName(lineParseClass.getString(0));
				
				intersectItem.setNorth(lineParseClass.getDouble(1));
				intersectItem.setEast(lineParseClass.getDouble(2));

				intersectItem.setSpiralIn(lineParseClass.getDouble(5));
				intersectItem.setRadius(lineParseClass.getDouble(6));

				intersectItem.setSpiralOut(lineParseClass.getDouble(7));
				intersectItem.setMileage(lineParseClass.getDouble(8));

				StakeRoadManager.getInstance().addIntersectItem(intersectItem);
			}
		}

		readFile.closeStreams();
		
		// The calculation runs even when no point was added.
		ErrorType errorType = StakeRoadManager.getInstance().calculateElement();
		if ( (errorType != ErrorType.SUCCEED) && (errorType != ErrorType.ERROR_TYPE_LENGTH_INVALID) )
		{
			return false;
		}
		
		return true;
	}

	//导入KML坐标点文件
	private boolean importXmlCoordinates(String filename)
	{
		//清除所有道路文件
		StakeRoadManager.getInstance().clear();
		
		// Sets coordinate method, parses the KML file and hands the document to parseKmlDocument,
		// which imports the first line string.
		StakeRoadManager.getInstance().setRoadDesignType(DesignType.DESIGN_TYPE_COORDINATE);
		
		// DOCTYPE declarations are refused where the parser supports it, so such files fail to
		// parse and return false.
		DocumentBuilderFactory domfac = DocumentBuilderFactory.newInstance();
		try
		{
			//禁止DOCTYPE声明,防止外部实体注入
			domfac.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		}
		catch (ParserConfigurationException e)
		{
			//解析器不支持该特性时使用默认设置
		}
		DocumentBuilder dombuilder;
		try
		{
			// Failure to build a parser returns false with the manager already cleared.
			dombuilder = domfac.newDocumentBuilder();
		}
		catch (Exception e)
		{
			return false;
		}

		Document doc;
		File myxml = new File(filename);

		try
		{
			// A parse or read error prints its trace and returns false.
			doc = dombuilder.parse(myxml);
			
		}
		catch (SAXException e1)
		{
			e1.printStackTrace();
			return false;
		}
		catch (IOException e1)
		{
			e1.printStackTrace();
			return false;
		}
		
		// The result comes from parseKmlDocument.
		return parseKmlDocument(doc );
	}
	
	//导入KMZ坐标点文件
	private boolean importKmzCoordinates(String filename)
	{
		//清除所有道路文件
		StakeRoadManager.getInstance().clear();
		
		// Opens the KMZ as a zip, reads doc.kml or, when that is absent, the first entry, and
		// hands the parsed document to parseKmlDocument.
		StakeRoadManager.getInstance().setRoadDesignType(DesignType.DESIGN_TYPE_COORDINATE);
		
		// Same DOCTYPE refusal as the KML reader.
		DocumentBuilderFactory domfac = DocumentBuilderFactory.newInstance();
		try
		{
			//禁止DOCTYPE声明,防止外部实体注入
			domfac.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		}
		catch (ParserConfigurationException e)
		{
			//解析器不支持该特性时使用默认设置
		}
		DocumentBuilder dombuilder;
		try
		{
			dombuilder = domfac.newDocumentBuilder();
		}
		catch (Exception e)
		{
			return false;
		}

		Document doc = null;
		ZipFile zipFile = null;

		try
		{
			// ZipFile reads the archive directory when it is opened; a non-zip file raises an
			// IOException handled below.
			zipFile = new ZipFile(filename);
			// doc.kml is looked up by exact name at the archive root.
			ZipEntry entry = zipFile.getEntry("doc.kml");
			if (null == entry)
			{
				//没有doc.kml时取压缩包中的第一个文件
				Enumeration<? extends ZipEntry> entries = zipFile.entries();
				while (entries.hasMoreElements())
				{
					entry = entries.nextElement();
					break;
				}
			}

			// The document is fully parsed before the archive is closed in the finally block.
			doc = dombuilder.parse(zipFile.getInputStream(entry));
		}
		catch (SAXException e1)
		{
			e1.printStackTrace();
			return false;
		}
		catch (IOException e1)
		{
			e1.printStackTrace();
			return false;
		}
		finally
		{
			// Closes the archive on every path, including early returns from the catches.
			closeQuietly(zipFile);
		}
		
		// The result comes from parseKmlDocument.
		return parseKmlDocument(doc );
	}
	
	
	//添加曲线点至项目
	private boolean addCoordinateItems(ArrayList<CoordinateRow> coordinateRowsGroup)
	{
		// Converts CoordinateRow text into coordinate items: mileage through parseChainage, and
		// north, east and radius from the getHeightDatum unit to metres. Both SUCCEED and
		// ERROR_TYPE_LENGTH_INVALID count as success.
		StakeRoadManager.getInstance().setRoadDesignType(DesignType.DESIGN_TYPE_COORDINATE);
		
		// The length unit comes from the inherited height datum.
		UnitType unitCoordinate = getHeightDatum();
		
		tagCoordinateItem coordinateItem = null;
		// Rows are added in order, so each row's line type and radius describe the segment from
		// the row before.
		for (int i = 0; i < coordinateRowsGroup.size(); i++)
		{
			CoordinateRow coordinateRow = coordinateRowsGroup.get(i);
			
			coordinateItem = new tagCoordinateItem();
			// Mileage text such as K0+500 becomes 500.
			coordinateItem.setMileage(parseChainage(coordinateRow.mileage));
			coordinateItem.setNorth(unitCoordinate.toMeters(NumberParser.parseDouble(coordinateRow.north)));
			coordinateItem.setEast(unitCoordinate.toMeters(NumberParser.parseDouble(coordinateRow.east)));
			
			// The first row, added before any other item, becomes the start point whatever its line
			// type. Otherwise an empty value or the first literal gives a line, and any other value
			// gives a circle.
			if (StakeRoadManager.getInstance().getCoordinateCount() == 0)
			{
				coordinateItem.setType(com.melvilor.lineroadlib.tagCoordinateItem.CoordinateType.COORDINATE_TYPE_POINT);
			}
			else if (!coordinateRow.lineType.equals("\u76f4\u7ebf") && !coordinateRow.lineType.isEmpty())
			{
				coordinateItem.setType(com.melvilor.lineroadlib.tagCoordinateItem.CoordinateType.COORDINATE_TYPE_CIRCLE);
				// The turn is set only for the two literals tested here; any other circle text
				// keeps the item's default direction.
				if (coordinateRow.lineType.equals("\u53f3\u8f6c\u5706"))
				{
					coordinateItem.setDirectionR(true);
				}
				else if (coordinateRow.lineType.equals("\u5de6\u8f6c\u5706"))
				{
					coordinateItem.setDirectionR(false);
				}
			}
			else
			{
				coordinateItem.setType(com.melvilor.lineroadlib.tagCoordinateItem.CoordinateType.COORDINATE_TYPE_LINE);
			}
			
			coordinateItem.setRadius(unitCoordinate.toMeters(NumberParser.parseDouble(coordinateRow.radius)));
			
			// Each row gives exactly one coordinate item.
			StakeRoadManager.getInstance().addCoordinateItem(coordinateItem);
		}
	
		// The calculation decides the result; items stay in the manager either way.
		ErrorType errorType = StakeRoadManager.getInstance().calculateElement();
		if ( (errorType != ErrorType.SUCCEED) && (errorType != ErrorType.ERROR_TYPE_LENGTH_INVALID) )
		{
			return false;
		}
		
		return true;
	}
		
	//添加交点至项目
	private boolean addIntersectItems(ArrayList<ElementRecord> elementRecordGroup, boolean bClockWise)
	{
		// Builds intersection points from ElementRecords in order. A numeric line length on any
		// record is held in dCircleRadius and given to the next record with coordinates as its
		// start radius, then reset. Example: records A with coordinates, B with only a line length
		// of 50, C with coordinates give C a start radius of 50. bClockWise is written to every
		// point.
		StakeRoadManager.getInstance().setRoadDesignType(DesignType.DESIGN_TYPE_INTERSECT);
		
		// The length unit comes from the inherited height datum.
		UnitType unitCoordinate = getHeightDatum();
		
		tagIntersectItem intersectItem = null;

		// Points are collected first and added to the manager in one pass afterwards.
		ArrayList<tagIntersectItem> intersectItemGroup = new ArrayList<tagIntersectItem>();
		//无坐标记录中的值保留给下一个有坐标的交点
		double dCircleRadius = 0.0;
		for (int i = 0; i < elementRecordGroup.size(); i++)
		{
			ElementRecord elementRecord = elementRecordGroup.get(i);
			// A record without coordinates only updates the carried line length.
			if (!elementRecord.coordinateValid)
			{
				if (elementRecord.clockwise)
				{
					dCircleRadius = unitCoordinate.toMeters(NumberParser.parseDouble(elementRecord.lineLength));
				}
			}
			else
			{			
				// A record with coordinates and its own line length uses that value, replacing one
				// carried from earlier records.
				if (elementRecord.clockwise)
				{
					dCircleRadius = unitCoordinate.toMeters(NumberParser.parseDouble(elementRecord.lineLength));
				}
							
				intersectItem = new tagIntersectItem();
				intersectItem.setName(elementRecord.name);
				
				intersectItem.setMileage(parseChainage(elementRecord.mileage));
				intersectItem.setNorth(unitCoordinate.toMeters(NumberParser.parseDouble(elementRecord.north)));
				intersectItem.setEast(unitCoordinate.toMeters(NumberParser.parseDouble(elementRecord.east)));
				intersectItem.setRadius(unitCoordinate.toMeters(NumberParser.parseDouble(elementRecord.radius)));
				// The same flag is written to every point.
				intersectItem.setClockwise(bClockWise);
				// The carried line length becomes the start radius.
				intersectItem.setStartRadius(dCircleRadius);
				// azimuth and category carry the spiral-in and spiral-out lengths, converted to
				// metres.
				intersectItem.setSpiralIn(unitCoordinate.toMeters(NumberParser.parseDouble(elementRecord.azimuth)));
				intersectItem.setSpiralOut(unitCoordinate.toMeters(NumberParser.parseDouble(elementRecord.category)));
				// The spiral parameters come from end and endLabelA and are not unit converted.
				intersectItem.setParameterIn(NumberParser.parseDouble(elementRecord.end));
				intersectItem.setParameterOut(NumberParser.parseDouble(elementRecord.endLabelA));		
			
				intersectItemGroup.add(intersectItem);
				
				// Reset so a line length is used by one point only.
				dCircleRadius = 0.0;
			}
		}
	
		for (int i = 0; i < intersectItemGroup.size(); i++)
		{
			intersectItem = intersectItemGroup.get(i);
			StakeRoadManager.getInstance().addIntersectItem(intersectItem);
		}
		
		// Both SUCCEED and ERROR_TYPE_LENGTH_INVALID count as success.
		ErrorType errorType = StakeRoadManager.getInstance().calculateElement();
		if ( (errorType != ErrorType.SUCCEED) && (errorType != ErrorType.ERROR_TYPE_LENGTH_INVALID) )
		{
			return false;
		}
		
		return true;
	}


  /**
   * 加载道路设计文件
   * 
   * @param strFileName 文件路径
   * 
   */
  private boolean loadSectionFile(String strFileName) {
    // Reads a space-separated .road text file. The first non-empty line gives the start mileage
    // and is also checked as a header. A line containing a keyword starts a block, each block
    // reads rows until an empty line, and scanning then returns to headers. Both SUCCEED and
    // ERROR_TYPE_LENGTH_INVALID count as success.
    StakeRoadManager.getInstance().clear();
    // The reader picks the text encoding itself; null means the file could not be opened.
    InputStreamReader xmlReader = SafeBufferedReader.openDetectedReader(strFileName);
    if (null == xmlReader) {
      return false;
    }

    // Lines are read through the wrapper until it returns null.
    SafeBufferedReader reader = new SafeBufferedReader(xmlReader);

    StringSplitter sp = new StringSplitter();

    // True until the first non-empty line has given the start mileage.
    boolean bFirst = true;
    String strLine = "";
    // The label lets the inner block loops go back to header scanning with continue label_out.
    label_out: while ((strLine = reader.readLine()) != null) {
      if (strLine.length() <= 0) {
        continue;
      }

      // The first field of the first non-empty line is the start mileage.
      if (bFirst) {
        sp.split(strLine, " ");
        sp.removeEmpty();
        StakeRoadManager.getInstance().setStartMileage(sp.getDouble(0));
        bFirst = false;
      }

      // 交点
      if (strLine.indexOf("Intersection") >= 0) {
        // Intersection rows: name, north, east, then radius in field 4 and spiral lengths in
        // fields 6 and 7; fields 3 and 5 are not read.
        StakeRoadManager.getInstance().setRoadDesignType(DesignType.DESIGN_TYPE_INTERSECT);
        while ((strLine = reader.readLine()) != null) {
          if (strLine.length() > 0) {
            sp.split(strLine, " ");
            sp.removeEmpty();

            tagIntersectItem item = new tagIntersectItem();
            item.setName(sp.getString(0));
            item.setNorth(sp.getDouble(1));
            item.setEast(sp.getDouble(2));
            item.setRadius(sp.getDouble(4));
            item.setSpiralIn(sp.getDouble(6));
            item.setSpiralOut(sp.getDouble(7));

            StakeRoadManager.getInstance().addIntersectItem(item);
          } else {
            // An empty line ends the block; continue label_out returns to header scanning.
            continue label_out;
          }
        }
        // End of file inside a block also returns to the outer loop, which then ends.
        continue label_out;
      }

      // 线元
      if (strLine.indexOf("Element") >= 0) {
        // Element rows switch the design to element method.
        StakeRoadManager.getInstance().setRoadDesignType(DesignType.DESIGN_TYPE_ELEMENT);

        // bFirst is reused: the first row of an Element block is the start point (north, east,
        // azimuth), and later rows are elements.
        bFirst = true;
        while ((strLine = reader.readLine()) != null) {
          if (strLine.length() > 0) {
            tagElementItem elementItem = new tagElementItem();
            sp.split(strLine, " ");
            sp.removeEmpty();

            if (bFirst) {
              elementItem.setType(ElementType.ELEMENT_TYPE_POINT);
              elementItem.setNorth(sp.getDouble(0));
              elementItem.setEast(sp.getDouble(1));
              elementItem.setAzimuth(sp.getDouble(2));
              StakeRoadManager.getInstance().addElementItem(elementItem);
              bFirst = false;
            } else {
              // Element length is field 0.
              elementItem.setLength(sp.getDouble(0));

              // Azimuth is read only when field 1 is 0.
              if (0 == sp.getInt(1)) {
                elementItem.setAzimuth(sp.getDouble(2));
              }

              // 点线圆类型
              if (1 == sp.getInt(3)) {
                // Field 3 picks 1 line, 2 circle, 3 spiral; other values keep the default type.
                elementItem.setType(ElementType.ELEMENT_TYPE_LINE);
              } else if (2 == sp.getInt(3)) {
                elementItem.setType(ElementType.ELEMENT_TYPE_CIRCLE);
              } else if (3 == sp.getInt(3)) {
                elementItem.setType(ElementType.ELEMENT_TYPE_EASE);
              }

              // 起点半径
              elementItem.setStartRadius(sp.getDouble(4));
              // 终点半径
              elementItem.setEndRadius(sp.getDouble(5));
              // 线元转角
              elementItem.setDirectionR(sp.getInt(6) == 0);

              // Radii come from fields 4 and 5, and field 6 of 0 sets right turn before the
              // element is added.
              StakeRoadManager.getInstance().addElementItem(elementItem);
            }
          } else {
            continue label_out;
          }
        }
        continue label_out;
      }


      // 独立的坐标点
      if (strLine.indexOf("Coordinate") >= 0) {
        // Coordinate rows switch the design to coordinate method.
        StakeRoadManager.getInstance().setRoadDesignType(DesignType.DESIGN_TYPE_COORDINATE);

        while ((strLine = reader.readLine()) != null) {
          if (strLine.length() > 0) {
            sp.split(strLine, " ");
            sp.removeEmpty();

            tagCoordinateItem coordinateItem = new tagCoordinateItem();

            // 坐标点线圆类型
            if (0 == sp.getInt(0)) {
              coordinateItem.setType(CoordinateType.COORDINATE_TYPE_POINT);
            } else if (1 == sp.getInt(0)) {
              coordinateItem.setType(CoordinateType.COORDINATE_TYPE_LINE);
            } else if (2 == sp.getInt(0)) {
              coordinateItem.setType(CoordinateType.COORDINATE_TYPE_CIRCLE);
            } else {
              continue;
            }

            // Field 1 of 1 sets right turn.
            coordinateItem.setDirectionR(sp.getInt(1) == 1);

            coordinateItem.setNorth(sp.getDouble(2));
            coordinateItem.setEast(sp.getDouble(3));

            // 固定半径
            coordinateItem.setRadius(sp.getDouble(4));

            // North, east and radius come from fields 2, 3 and 4.
            StakeRoadManager.getInstance().addCoordinateItem(coordinateItem);
          } else {
            continue label_out;
          }
        }
        continue label_out;
      }

      // 断链
      if (strLine.indexOf("BrokenChain") >= 0) {
        while ((strLine = reader.readLine()) != null) {
          if (strLine.length() > 0) {
            sp.split(strLine, " ");
            sp.removeEmpty();

            tagBrokenChainItem brokenChainItem = new tagBrokenChainItem();

            // Each row gives one broken chain from fields 0 and 1.
            brokenChainItem.setBeforeMileage(sp.getDouble(0));
            brokenChainItem.setAfterMileage(sp.getDouble(1));

            StakeRoadManager.getInstance().addBrokenChainItem(brokenChainItem);
          } else {
            continue label_out;
          }
        }
        continue label_out;
      }

      // 纵断面
      if (strLine.indexOf("VerticalCurve") >= 0) {
        while ((strLine = reader.readLine()) != null) {
          if (strLine.length() > 0) {
            sp.split(strLine, " ");
            sp.removeEmpty();

            tagVtcSectionItem itemVcurve = new tagVtcSectionItem();
            // Each row gives mileage, height and radius in fields 0 to 2.
            itemVcurve.setMileage(sp.getDouble(0));
            itemVcurve.setHeight(sp.getDouble(1));
            itemVcurve.setRadius(sp.getDouble(2));

            StakeRoadManager.getInstance().addVtcSectionItem(itemVcurve);
          } else {
            continue label_out;
          }
        }
        continue label_out;
      }

      // 标准右路基段
      if (strLine.indexOf("StandardSectionRight") >= 0) {
        while ((strLine = reader.readLine()) != null) {
          if (strLine.length() > 0) {
            sp.split(strLine, " ");
            sp.removeEmpty();

            tagRoadSectionItem standardSectionItem = new tagRoadSectionItem();

            // Fields 0 name, 2 width, 3 slope percent, 4 height difference; field 1 is not read.
            standardSectionItem.setName(sp.getString(0));
            standardSectionItem.setWidth(sp.getDouble(2));
            standardSectionItem.setSlope(sp.getDouble(3) * 0.01);
            standardSectionItem.setHeightDiff(sp.getDouble(4));

            // Right sections pass true as the side flag.
            StakeRoadManager.getInstance().addRoadSectionItem(true, standardSectionItem);
          } else {
            continue label_out;
          }
        }
        continue label_out;
      }

      // 标准左路基段
      if (strLine.indexOf("StandardSectionLeft") >= 0) {
        while ((strLine = reader.readLine()) != null) {
          if (strLine.length() > 0) {
            sp.split(strLine, " ");
            sp.removeEmpty();

            tagRoadSectionItem standardSectionItem = new tagRoadSectionItem();

            standardSectionItem.setName(sp.getString(0));
            standardSectionItem.setWidth(sp.getDouble(2));
            standardSectionItem.setSlope(sp.getDouble(3) * 0.01);
            standardSectionItem.setHeightDiff(sp.getDouble(4));

            // Left sections pass false as the side flag.
            StakeRoadManager.getInstance().addRoadSectionItem(false, standardSectionItem);
          } else {
            continue label_out;
          }
        }
        continue label_out;
      }

      // 右侧拓宽
      if (strLine.indexOf("WidenSectionRight") >= 0) {
        while ((strLine = reader.readLine()) != null) {
          if (strLine.length() > 0) {
            sp.split(strLine, " ");
            sp.removeEmpty();

            // A widening row is a mileage followed by one width per existing section on that side,
            // in order; widths past the section count are dropped. 500 0.5 0.75 adds 0.5 to
            // section 0 and 0.75 to section 1 at mileage 500.
            for (int i = 1; i < sp.getCount(); ++i) {
              tagSuperWidenItem widenItem = new tagSuperWidenItem();
              widenItem.setMileage(sp.getDouble(0));
              widenItem.setWidth(sp.getDouble(i));
              widenItem.setMode(SurerMode.SURER_MODE_LINEAR);

              // Sections must already exist, so StandardSectionRight must come earlier in the
              // file.
              if (i - 1 < StakeRoadManager.getInstance().getRoadSectionCountOnSide(true)) {
                tagRoadSectionItem roadSectionItem = new tagRoadSectionItem();
                StakeRoadManager.getInstance().getRoadSectionItem(true, i - 1, roadSectionItem);

                roadSectionItem.addSuperWidenItem(widenItem);

                StakeRoadManager.getInstance().setRoadSectionItem(true, i - 1, roadSectionItem);
              }
            }

          } else {
            continue label_out;
          }
        }
        continue label_out;
      }

      // 左侧拓宽
      if (strLine.indexOf("WidenSectionLeft") >= 0) {
        while ((strLine = reader.readLine()) != null) {
          if (strLine.length() > 0) {
            sp.split(strLine, " ");
            sp.removeEmpty();

            for (int i = 1; i < sp.getCount(); ++i) {
              tagSuperWidenItem widenItem = new tagSuperWidenItem();
              widenItem.setMileage(sp.getDouble(0));
              widenItem.setWidth(sp.getDouble(i));
              widenItem.setMode(SurerMode.SURER_MODE_LINEAR);

              if (i - 1 < StakeRoadManager.getInstance().getRoadSectionCountOnSide(false)) {
                tagRoadSectionItem roadSectionItem = new tagRoadSectionItem();
                StakeRoadManager.getInstance().getRoadSectionItem(false, i - 1, roadSectionItem);

                roadSectionItem.addSuperWidenItem(widenItem);

                StakeRoadManager.getInstance().setRoadSectionItem(false, i - 1, roadSectionItem);
              }
            }

          } else {
            continue label_out;
          }
        }
        continue label_out;
      }

      // 右侧升高渐变
      if (strLine.indexOf("HeightenSectionRight") >= 0) {
        while ((strLine = reader.readLine()) != null) {
          if (strLine.length() > 0) {
            sp.split(strLine, " ");
            sp.removeEmpty();

            // A heightening row is a mileage followed by one slope percent per section; 500 2 3
            // gives slopes 0.02 and 0.03 at mileage 500.
            for (int i = 1; i < sp.getCount(); ++i) {
              tagSuperHighItem superHighItem = new tagSuperHighItem();

              superHighItem.setMileage(sp.getDouble(0));
              // Slope values are percent and stored as fractions.
              superHighItem.setSlope(sp.getDouble(i) * 0.01);

              if (i - 1 < StakeRoadManager.getInstance().getRoadSectionCountOnSide(true)) {
                tagRoadSectionItem roadSectionItem = new tagRoadSectionItem();
                StakeRoadManager.getInstance().getRoadSectionItem(true, i - 1, roadSectionItem);

                roadSectionItem.addSuperHighItem(superHighItem);

                StakeRoadManager.getInstance().setRoadSectionItem(true, i - 1, roadSectionItem);
              }
            }

          } else {
            continue label_out;
          }
        }
        continue label_out;
      }

      // 左侧升高渐变
      if (strLine.indexOf("HeightenSectionLeft") >= 0) {
        while ((strLine = reader.readLine()) != null) {
          if (strLine.length() > 0) {
            sp.split(strLine, " ");
            sp.removeEmpty();

            for (int i = 1; i < sp.getCount(); ++i) {
              tagSuperHighItem superHighItem = new tagSuperHighItem();

              superHighItem.setMileage(sp.getDouble(0));
              superHighItem.setSlope(sp.getDouble(i) * 0.01);


              if (i - 1 < StakeRoadManager.getInstance().getRoadSectionCountOnSide(false)) {
                tagRoadSectionItem roadSectionItem = new tagRoadSectionItem();
                StakeRoadManager.getInstance().getRoadSectionItem(false, i - 1, roadSectionItem);

                roadSectionItem.addSuperHighItem(superHighItem);

                StakeRoadManager.getInstance().setRoadSectionItem(false, i - 1, roadSectionItem);
              }
            }

          } else {
            continue label_out;
          }
        }
        continue label_out;
      }

      // 右侧边坡开挖段
      if (strLine.indexOf("SideSlopeRightDig") >= 0) {
        // Right dig rows are split and read past without storing anything.
        while ((strLine = reader.readLine()) != null) {
          if (strLine.length() > 0) {
            sp.split(strLine, " ");
            sp.removeEmpty();



          } else {
            continue label_out;
          }
        }
        continue label_out;
      }

      // 左侧边坡开挖段
      if (strLine.indexOf("SideSlopeLeftDig") >= 0) {
        // Left dig rows are split and read past the same way.
        while ((strLine = reader.readLine()) != null) {
          if (strLine.length() > 0) {
            sp.split(strLine, " ");
            sp.removeEmpty();



          } else {
            continue label_out;
          }
        }
      }
    }

    // Closed once the outer loop ends.
    reader.close();

    // The calculation decides the result.
    ErrorType nResult = StakeRoadManager.getInstance().calculateElement();
    return nResult == ErrorType.SUCCEED || nResult == ErrorType.ERROR_TYPE_LENGTH_INVALID;
  }

  /**
   * 加载交点文件
   * 
   * @param strFileName 文件路径
   * 
   */
  private boolean loadIntersectionFile(String strFileName) {
    // Reads space-separated intersection lines: name, north, east, then field 3, which is the
    // mileage for the first point and the radius for later ones, followed by two spiral lengths.
    // Both SUCCEED and ERROR_TYPE_LENGTH_INVALID count as success.
    StakeRoadManager.getInstance().clear();
    StakeRoadManager.getInstance().setRoadDesignType(DesignType.DESIGN_TYPE_INTERSECT);

    // Chunk buffer; its length is also the refill threshold below.
    byte[] byteDataBuffer = new byte[1024];

    TextFileAccess textFile = new TextFileAccess(strFileName);

    textFile.open(strFileName, true);

    ByteQueue byteQueue = new ByteQueue();

    int nDataSize = textFile.readChunk(byteDataBuffer);
    if (nDataSize > 0) {
      byteQueue.append(byteDataBuffer, nDataSize);
    }

    StringSplitter sp = new StringSplitter();
    String strLine = "";
    while ((strLine = byteQueue.readLine()) != null) {
      // Refill when fewer than the buffer length remains.
      if (byteQueue.size() < byteDataBuffer.length) {
        nDataSize = textFile.readChunk(byteDataBuffer);
        if (nDataSize > 0) {
          byteQueue.append(byteDataBuffer, nDataSize);
        } else {
          textFile.closeStreams();
        }
      }

      // Empty fields are removed, so repeated spaces do not shift columns.
      sp.split(strLine, " ");
      sp.removeEmpty();

      tagIntersectItem item = new tagIntersectItem();
      item.setName(sp.getString(0));
      item.setNorth(sp.getDouble(1));
      item.setEast(sp.getDouble(2));

      // Only the first point takes field 3 as its mileage; it gets no radius.
      if (StakeRoadManager.getInstance().getIntersectCount() <= 0) {
        item.setMileage(sp.getDouble(3));
      } else {
        item.setRadius(sp.getDouble(3));
      }

      item.setSpiralIn(sp.getDouble(4));
      item.setSpiralOut(sp.getDouble(5));

      StakeRoadManager.getInstance().addIntersectItem(item);
    }

    textFile.closeStreams();

    // The calculation decides the result.
    ErrorType errorType = StakeRoadManager.getInstance().calculateElement();
    if (errorType != ErrorType.SUCCEED && errorType != ErrorType.ERROR_TYPE_LENGTH_INVALID) {
      return false;
    }

    return true;
  }

  /**
   * Reads every sheet of a spreadsheet with a configured column order; column c of each row is
   * read as the c-th configured field. Rows then follow the same path as importCsvFile:
   * intersection points when there is a radius column and no line-type column, coordinate points
   * otherwise. Returns false when north or east is not configured or neither reader opens the
   * file.
   */
  private boolean importTable(String strFileName, FormatConfig formatItem) {
    StakeRoadManager.getInstance().clear();

    // The configured fields decide both the column meanings and the kind of output.
    ArrayList<FormatField> listFormatField = formatItem.parseFields();



    // Without north and east nothing is read and the method returns false.
    if (listFormatField.contains(FormatField.FORMAT_FIELD_NORTH) && listFormatField.contains(FormatField.FORMAT_FIELD_EAST)) {
      // POI is tried first; JXL is tried when POI cannot open the file.
      SheetReader sheetReader = new PoiSheetReader();
      if (!sheetReader.open(strFileName)) {
        sheetReader.close();
        sheetReader = new JxlSheetReader();
        if (!sheetReader.open(strFileName)) {
          return false;
        }
      }

      ArrayList<ElementRecord> listItemValue = new ArrayList<>();

      // Rows from all sheets go into one list in sheet order.
      int sheetNumber = sheetReader.getSheetCount();
      for (int i = 0; i < sheetNumber; ++i) {
        sheetReader.selectSheet(i);

        final int rowCount = sheetReader.getRowCount();

        for (int rowIndex = 0; rowIndex < rowCount; ++rowIndex) {
          ElementRecord valueItem = new ElementRecord();

          // Only as many columns as there are configured fields are read.
          for (int colIndex = 0; colIndex < listFormatField.size(); ++colIndex) {
            switch (listFormatField.get(colIndex)) {
              case FORMAT_FIELD_ROAD_POINT_NAME:
                valueItem.name = sheetReader.getCellText(rowIndex, colIndex);
                break;

              case FORMAT_FIELD_NORTH:
                valueItem.north = sheetReader.getCellText(rowIndex, colIndex);
                break;
              case FORMAT_FIELD_EAST:
                valueItem.east = sheetReader.getCellText(rowIndex, colIndex);
                break;
              case FORMAT_FIELD_ROAD_POINT_MILEAGE:
                valueItem.mileage = sheetReader.getCellText(rowIndex, colIndex);
                break;
              case FORMAT_FIELD_ROAD_RADIUS:
                valueItem.radius = sheetReader.getCellText(rowIndex, colIndex);
                break;

              case FORMAT_FIELD_ROAD_LS_LENGTH:
                String strLSLength = sheetReader.getCellText(rowIndex, colIndex).replace("\"", "");
                // Character 10 is the newline; a cell holding two lengths splits into azimuth and
                // category.
                if (strLSLength.indexOf((char) 10) > 0) {
                  String[] listValue = strLSLength.split("\n");
                  if (null != listValue) {
                    if (listValue.length > 0) {
                      valueItem.azimuth = listValue[0];
                    }

                    if (listValue.length > 1) {
                      valueItem.category = listValue[1];
                    }
                  }
                } else {
                  valueItem.azimuth = strLSLength;
                  valueItem.category = strLSLength;
                }
                break;
              case FORMAT_FIELD_ROAD_LS_LENGTH_1:
                valueItem.azimuth = sheetReader.getCellText(rowIndex, colIndex);
                break;
              case FORMAT_FIELD_ROAD_LS_LENGTH_2:
                valueItem.category = sheetReader.getCellText(rowIndex, colIndex);
                break;

              case FORMAT_FIELD_ROAD_LS_PARAM:
                String strLSParam = sheetReader.getCellText(rowIndex, colIndex).replace("\"", "");
                if (strLSParam.indexOf((char) 10) > 0) {
                  String[] listValue = strLSParam.split("\n");
                  if (null != listValue) {
                    if (listValue.length > 0) {
                      valueItem.end = listValue[0];
                    }

                    if (listValue.length > 1) {
                      valueItem.endLabelA = listValue[1];
                    }
                  }
                } else {
                  valueItem.end = strLSParam;
                  valueItem.endLabelA = strLSParam;
                }
                break;
              case FORMAT_FIELD_ROAD_LS_PARAM_1:
                valueItem.end = sheetReader.getCellText(rowIndex, colIndex);
                break;
              case FORMAT_FIELD_ROAD_LS_PARAM_2:
                valueItem.endLabelA = sheetReader.getCellText(rowIndex, colIndex);
                break;

              case FORMAT_FIELD_ROAD_LINE_LENGTH:
                valueItem.lineLength = sheetReader.getCellText(rowIndex, colIndex);
                break;
              // Line type falls through into default, which only breaks.
              case FORMAT_FIELD_ROAD_LINE_TYPE:
                valueItem.lineType = sheetReader.getCellText(rowIndex, colIndex);
              default:
                break;
            }
          }

          // Coordinates count only when both parse and are not both near zero.
          try {
            double dNorth = Double.valueOf(valueItem.north);
            double dEast = Double.valueOf(valueItem.east);

            if (Math.abs(dNorth) + Math.abs(dEast) > 0.0001) {
              valueItem.coordinateValid = true;
            }
          } catch (NumberFormatException e) {
          }

          try {
            Double.valueOf(valueItem.lineLength);
            valueItem.clockwise = true;
          } catch (NumberFormatException e) {
          }


          // Rows with neither coordinates nor a numeric line length are dropped, which removes
          // header rows.
          if (valueItem.coordinateValid || valueItem.clockwise) {
            listItemValue.add(valueItem);
          }
        }
      }
      
      // The reader is closed before any manager updates.
      sheetReader.close();

      // A radius column without a line-type column gives intersection points, with the presence of
      // a line-length column as the clockwise flag.
      if (listFormatField.contains(FormatField.FORMAT_FIELD_ROAD_RADIUS) && !listFormatField.contains(FormatField.FORMAT_FIELD_ROAD_LINE_TYPE)) // 只转交点文件
      {
        return addIntersectItems(listItemValue, listFormatField.contains(FormatField.FORMAT_FIELD_ROAD_LINE_LENGTH));
      } else {
        // Otherwise only rows with coordinates become points.
        ArrayList<CoordinateRow> listCoordinateItem = new ArrayList<>();
        for (int i = 0; i < listItemValue.size(); ++i) {
          ElementRecord valueItem = listItemValue.get(i);
          if (valueItem.coordinateValid) {
            CoordinateRow item = new CoordinateRow();

            String name = valueItem.name;
            item.mileage = valueItem.mileage;
            item.north = valueItem.north;
            item.east = valueItem.east;

            // Each point after the first takes line type and radius from the row just before it in
            // the kept list.
            if (listCoordinateItem.size() > 0) {
              ElementRecord valueItemPrevious = listItemValue.get(i - 1);
              item.lineType = valueItemPrevious.lineType;
              String strLineLength = valueItemPrevious.lineLength;
              item.radius = valueItemPrevious.radius;
            }

            listCoordinateItem.add(item);
          }
        }

        return addCoordinateItems(listCoordinateItem);
      }
    }

    // Reached only when north or east is not configured.
    return false;
  }
	
	/**
	 * True only for the custom format type code.
	 */
	public boolean isCustomFormat(int formatId) {
		FormatType type = FormatType.fromCode(formatId);
		switch (type) {
		case FormatType_CUSTOM:
			return true;
		default:
			return false;
		}
	}
	
	/**
	 * Sets the alignment index used by later LandXML imports.
	 */
	public void setVariant(int count)
	{
		this.count = count;
	}

	/**
	 * Parses a road XML file with external entities disabled where supported, clears the manager
	 * and hands the document to loadRoadDocument.
	 */
	protected boolean importXmlFile(String fileName)
	{
		// Cleared before parsing, so a parse failure leaves the manager empty.
		com.melvilor.survey.road.StakeRoadManager.getInstance().clear();

		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		try
		{
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (Exception e)
		{
			// 解析器不支持时保持默认设置
		}
		DocumentBuilder builder;
		try
		{
			builder = documentBuilderFactory.newDocumentBuilder();
		}
		catch (Exception e)
		{
			return false;
		}

		Document document;
		File xmlFile = new File(fileName);
		try
		{
			document = builder.parse(xmlFile);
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

		// The result comes from loadRoadDocument.
		return loadRoadDocument(document);
	}

	/**
	 * Reads the RoadSurface.rod entry of a .rodx zip and hands the parsed document to
	 * loadRoadDocument. Returns false when the entry is missing or the parse fails.
	 */
	protected boolean importRodxFromZip(String fileName)
	{
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		try
		{
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (Exception e)
		{
			// 解析器不支持时保持默认设置
		}
		DocumentBuilder builder;
		try
		{
			builder = documentBuilderFactory.newDocumentBuilder();
		}
		catch (Exception e)
		{
			return false;
		}

		Document document;
		ZipFile zipFile = null;
		try
		{
			zipFile = new ZipFile(fileName);
			// The entry is looked up by exact name.
			ZipEntry entry = zipFile.getEntry("RoadSurface.rod");
			if (entry == null)
			{
				return false;
			}
			InputStream is = zipFile.getInputStream(entry);
			document = builder.parse(is);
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
		finally
		{
			// Closes the archive on every path, including the early return for a missing entry.
			closeQuietly(zipFile);
		}

		// The result comes from loadRoadDocument.
		return loadRoadDocument(document);
	}
	
	@Override
	public boolean readItemsInto(String fileName, FormatConfig formatItem, RowCallback callback) {
		// For non-Chinese languages or XLS files the inherited reader handles the rows.
		if (!AppHelper.isChineseLanguage() || formatItem.fileType == FileType.TYPE_XLS) {
			return super.readItemsInto(fileName, formatItem, callback);
		}

		// The first entry is the format's plain text, followed by raw lines.
		ArrayList<String> strings = new ArrayList<>();
		strings.add(formatItem.getPlainText());

		TextFileAccess textFile = new TextFileAccess(fileName);
		textFile.open(fileName, true);

		ByteQueue byteQueue = new ByteQueue();
		byte[] data = new byte[1024];
		int size = textFile.readChunk(data);
		if (size > 0) {
			byteQueue.append(data, size);
		}
		
		String line;

		// Reads lines until the file ends or the list exceeds the callback's row limit.
		do {
			line = byteQueue.readLine();

			if (line == null) {
				break;
			}

			// 一次性多读一点数据
			if (byteQueue.size() < 1024) {
				// Refill when fewer than 1024 bytes remain.
				size = textFile.readChunk(data);
				if (size > 0) {
					byteQueue.append(data, size);
				} else {
					textFile.closeStreams();
				}
			}
			//清空
            if(line.indexOf("1,2,3,4,5,6,7,8,9,10") >= 0)
            {
                // A line containing 1,2,3,4,5,6,7,8,9,10 restarts the list, so rows before that
                // header are dropped.
                strings.clear();
                strings.add(formatItem.getPlainText());
            }

			// The header line itself is kept as a row.
			strings.add(line);
		} while (strings.size() <= callback.getRowLimit());

		textFile.closeStreams();

		// The format's separator symbol is passed to the callback with the rows.
		String separatorChar = formatItem.separator.getSymbol();
		if (separatorChar.equals("|")) {
			separatorChar = "\\|";
		}
		// Hands over the collected rows; the method reports true whatever they contain.
		callback.onRows(separatorChar, strings);
		return true;
	}
	
	/**
	 * Reads a comma text file with section headers: N0,E0,S0,Azi0 starts start-point rows,
	 * Type{L,A,S},R1,R2 starts element rows and sets element method, and StationsEquation starts
	 * broken-chain rows. The result does not use calculateElement's outcome; it is true when any
	 * element or intersection point exists.
	 */
	public boolean importRoadElmFile(String fileName) {
		com.melvilor.survey.road.StakeRoadManager.getInstance().clear();

		TextFileAccess textFile = new TextFileAccess(fileName);
		textFile.open(fileName, true);

		ByteQueue byteQueue = new ByteQueue();
		byte[] data = new byte[1024];
		int size = textFile.readChunk(data);
		if (size > 0) {
			byteQueue.append(data, size);
		}
		
		// -1 until the first header, so rows before any header are read past.
		int     mode = -1;

		StringSplitter sp = new StringSplitter();
		String line;
		while ((line = byteQueue.readLine()) != null) {
			// 一次性多读一点数据
			if (byteQueue.size() < 1024) {
				size = textFile.readChunk(data);
				if (size > 0) {
					byteQueue.append(data, size);
				} else {
					textFile.closeStreams();
				}
			}

			// Empty lines are skipped after the refill.
			if(line.isEmpty())
				continue;

			// Headers are matched anywhere in the line.
			if (line.indexOf("N0,E0,S0,Azi0") >= 0) {
				mode = 0;
				continue;
			} else if (line.indexOf("Type{L,A,S},R1,R2") >= 0) {
				mode = 1;
				com.melvilor.survey.road.StakeRoadManager.getInstance().setRoadDesignType(DesignType.DESIGN_TYPE_ELEMENT);
				continue;
			} else if (line.indexOf("StationsEquation") >= 0) {
				mode = 3;
				continue;
			}
			
			// Rows with fewer than two fields are skipped.
			if(sp.split(line, ",") < 2)
				continue;

			// The current section decides how the row's fields are read.
			switch (mode) {
			case 0:		// 路线起始点坐标和方位角
			{
				tagElementItem elementItem = new tagElementItem();
				elementItem.setType(ElementType.ELEMENT_TYPE_POINT);
	
				elementItem.setNorth(sp.getDouble(0));
				elementItem.setEast(sp.getDouble(1));
				elementItem.setMileage(sp.getDouble(2));
				// Azimuth is stored in degrees; pi becomes 180.
				elementItem.setAzimuth(sp.getDouble(3) * 180.0 / Math.PI);
				com.melvilor.survey.road.StakeRoadManager.getInstance().addElementItem(elementItem);
				// The start point's mileage also becomes the start mileage.
				com.melvilor.survey.road.StakeRoadManager.getInstance().setStartMileage(elementItem.getMileage());
			}
			break;
			case 1: // 路线元素
			{
				tagElementItem elementItem = new tagElementItem();
				// L line, S spiral, A circle.
				if (sp.getString(0).equals("L")) {
					elementItem.setType(ElementType.ELEMENT_TYPE_LINE);
				} else if (sp.getString(0).equals("S")) {
					elementItem.setType(ElementType.ELEMENT_TYPE_EASE);
				} else if (sp.getString(0).equals("A")) {
					elementItem.setType(ElementType.ELEMENT_TYPE_CIRCLE);
				} else {
					// An unknown type letter skips the line.
					continue;
				}

				// When only the start point exists, the first element takes its azimuth.
				if(com.melvilor.survey.road.StakeRoadManager.getInstance().getElementCount() == 1) //如果是第一条线 特殊处理， 取第一个点的方位角
				{
					tagElementItem e = new tagElementItem();
					com.melvilor.survey.road.StakeRoadManager.getInstance().getElementItem(0, e);
					elementItem.setAzimuth(e.getAzimuth());
				}
				
				elementItem.setStartRadius(sp.getDouble(1));
				elementItem.setEndRadius(sp.getDouble(2));
	
				elementItem.setLength(sp.getDouble(3));
	
				// R sets right turn; any other text clears it.
				elementItem.setDirectionR(sp.getString(4).equals("R"));
	
				com.melvilor.survey.road.StakeRoadManager.getInstance().addElementItem(elementItem);
			}
			break;
			case 3: // 断链数据
			{
				tagBrokenChainItem brokenChainItem = new tagBrokenChainItem();
				// Field 1 gives the before mileage and field 2 the after mileage; field 0 is not
				// read.
				brokenChainItem.setBeforeMileage(sp.getDouble(1));
				brokenChainItem.setAfterMileage(sp.getDouble(2));
				com.melvilor.survey.road.StakeRoadManager.getInstance().addBrokenChainItem(brokenChainItem);
			}
			break;
			default:
				break;
			}
		}
		
		textFile.closeStreams();

		// The calculation runs but its result is not checked.
		com.melvilor.survey.road.StakeRoadManager.getInstance().calculateElement();

		// Success means at least one element or intersection point was added.
		return com.melvilor.survey.road.StakeRoadManager.getInstance().getElementCount() > 0 || com.melvilor.survey.road.StakeRoadManager.getInstance().getIntersectCount() > 0;
	}

	/**
	 * Dispatches by format id and, for several vendor formats, by lower-cased extension;
	 * extensions not listed leave result false. ZQB and SOKKIA formats force metres first. Custom
	 * formats force metres unless custom units are enabled, and choose the spreadsheet or CSV
	 * reader from the format's file type.
	 */
	public boolean importFileByFormat(int formatId, String fileName)
	{
		boolean result = false;
		FormatType type = FormatType.fromCode(formatId);
		switch (type) {
		case FormatType_ROAD_ROB:
			// ROB road files are loaded by the manager itself.
			result = (com.melvilor.survey.road.StakeRoadManager.getInstance().loadFile(fileName));
			break;
		case FormatType_CAD:
			// CAD import reads the drawing already held by CadBlockReader.
			result = (importCadEntities(fileName));
			break;
		case FormatType_XML:
			// LandXML uses the alignment index set through setVariant.
			return importFile(fileName, count);
		case FormatType_KML:
			result = (importXmlCoordinates(fileName));
			break;
		case FormatType_KMZ:
			result = (importKmzCoordinates(fileName));
			break;
		case FormatType_ROAD_Surveyor:
			// Surveyor text files go to the comma intersection reader.
			return importIntersectionFile(fileName);
		case FormatType_ROAD_ELM:
			return importRoadElmFile(fileName);
		case FormatType_ROAD_SOUTH:
			// South-format files are routed by extension to the manager's own IP and ROD readers
			// or to the readers in this class.
			if (fileName.toLowerCase().endsWith(".ip"))
				return com.melvilor.survey.road.StakeRoadManager.getInstance().importIPFile(fileName);
			else if (fileName.toLowerCase().endsWith(".rod"))
				return com.melvilor.survey.road.StakeRoadManager.getInstance().importRodFile(fileName);
			else if (fileName.toLowerCase().endsWith(".dy")) {
				// .dy files hold a start chainage line followed by intersection rows.
				return importChainSpacingData(fileName);
			} else if (fileName.toLowerCase().endsWith(".rd")) {
				return importRoadDesign(fileName);
			} else if (fileName.toLowerCase().endsWith(".road")) {
				return loadSectionFile(fileName);
			}
			break;
		case FormatType_ROAD_SOUTH_XY:
			return loadIntersectionFile(fileName);
		case FormatType_ROAD_GEO:
			if (fileName.toLowerCase().endsWith(".rp"))
				return importIntersectFile(fileName);
			else if (fileName.toLowerCase().endsWith(".le"))
				return importPointLineElements(fileName);
			else if (fileName.toLowerCase().endsWith(".re"))
				return importElementFile(fileName);
			else if (fileName.toLowerCase().endsWith(".rec")) {
				return importRoadLibrary(fileName);
			}
			break;
		case FormatType_ROAD_ZHD:
			if (fileName.toLowerCase().endsWith(".phi"))
				return importIntersectCsv(fileName);
			else if (fileName.toLowerCase().endsWith(".sec")) {
				return loadElementFile(fileName);
			} else if (fileName.toLowerCase().endsWith(".road2"))
				return importRoadJson(fileName);
			else if (fileName.toLowerCase().endsWith(".road")) {
				// ZHD .road files go to checkFormat.
				return checkFormat(fileName);
			}
			break;
		case FormatType_ROAD_CHC: 
			// CHC .rodx files are zip archives; any other CHC file is read as plain XML.
			if (fileName.toLowerCase().endsWith(".rodx")) {
				return importRodxFromZip(fileName);
			}
			else
				return importXmlFile(fileName);
		case FormatType_ROAD_SOKKIA:
			// Metres are forced before the SOKKIA reader converts with getHeightDatum.
			setHeightDatum(UnitType.UNIT_TYPE_METER);
			result = importIntersectData(fileName);
			break;
		case FormatType_ROAD_ZQB_1:
			setHeightDatum(UnitType.UNIT_TYPE_METER);
			// ZQB_1 runs the full spreadsheet import.
			result = (importContent(fileName, false));
			break;
		case FormatType_ROAD_ZQB_2:
			setHeightDatum(UnitType.UNIT_TYPE_METER);
			// ZQB_2 runs the spreadsheet import in check-only mode, which returns false after
			// loading broken chains and vertical curves.
			result = (importContent(fileName, true));
			break;
		default:
			if (!AppHelper.getConfig().isCustomUnitEnabled())
				setHeightDatum(UnitType.UNIT_TYPE_METER);
			// The format's file type picks the reader: XLS goes to importTable, everything else to
			// importCsvFile.
			result = this.findItem(formatId).fileType == FileType.TYPE_XLS ? importTable(fileName, findItem(formatId)) : importCsvFile(fileName, findItem(formatId));
			break;
		}

		return result;
	}
	
	/**
	 * Road files are kept in the project's road folder.
	 */
	@Override
	public String getTempDir()
	{
		// The path comes from the project manager each time, so it follows a change of project.
		return ProjectManager.getInstance().getRoadPath();
	}
	
	/**
	 * Fields a custom road format may use, starting with FORMAT_FIELD_NULL.
	 */
	@Override
	public ArrayList<FormatField> getFields()
	{
		// The list is built anew on each call.
		ArrayList<FormatField> listNames = new ArrayList<>();
		listNames.add(FormatField.FORMAT_FIELD_NULL);
		listNames.add(FormatField.FORMAT_FIELD_ROAD_POINT_NAME);
		listNames.add(FormatField.FORMAT_FIELD_NORTH);
		listNames.add(FormatField.FORMAT_FIELD_EAST);
		listNames.add(FormatField.FORMAT_FIELD_ROAD_POINT_MILEAGE);

		listNames.add(FormatField.FORMAT_FIELD_ROAD_RADIUS);

		listNames.add(FormatField.FORMAT_FIELD_ROAD_LS_LENGTH);
		listNames.add(FormatField.FORMAT_FIELD_ROAD_LS_LENGTH_1);
		listNames.add(FormatField.FORMAT_FIELD_ROAD_LS_LENGTH_2);
		
		listNames.add(FormatField.FORMAT_FIELD_ROAD_LS_PARAM);
		listNames.add(FormatField.FORMAT_FIELD_ROAD_LS_PARAM_1);
		listNames.add(FormatField.FORMAT_FIELD_ROAD_LS_PARAM_2);

		listNames.add(FormatField.FORMAT_FIELD_ROAD_LINE_LENGTH);

		listNames.add(FormatField.FORMAT_FIELD_ROAD_LINE_TYPE);

		return listNames;
	}

	/**
	 * Marks these formats as road data imports.
	 */
	@Override
	public FormatCategory getFormatType() {
		return FormatCategory.FORMAT_TYPE_ROAD_DATA_IMPORT;
	}

	// 保存数据到数据库
	public void saveRoadToDatabase(String sectionCaption)
	{
		// 先移除同名记录
		com.melvilor.survey.road.RoadLibrary.getInstance().removeItemByName(sectionCaption);

		// Loads the saved road file into the shared manager to read its summary, then clears the
		// manager, so any design it held before is lost.
		com.melvilor.survey.road.StakeRoadManager.getInstance().loadFile(sectionCaption);
		RoadFileItem roadItem = new RoadFileItem();
		roadItem.name = com.melvilor.survey.road.StakeRoadManager.getInstance().getRoadName();
		// Paths inside the project's road folder are stored with that prefix replaced by @.
		if(sectionCaption.indexOf(com.melvilor.project.ProjectManager.getInstance().getRoadPath()) == 0)
		{
			roadItem.filePath = sectionCaption.replace(com.melvilor.project.ProjectManager.getInstance().getRoadPath(), "@");
		}
		else
		{
			roadItem.filePath = sectionCaption;
		}
		// Summary values are read from the manager while the file is loaded.
		roadItem.sectionType = com.melvilor.survey.road.StakeRoadManager.getInstance().getCrossSectionType();
		roadItem.designType = com.melvilor.survey.road.StakeRoadManager.getInstance().getRoadDesignType();
		roadItem.itemCount = com.melvilor.survey.road.StakeRoadManager.getInstance().getDesignItemCount();
		roadItem.totalLength = com.melvilor.survey.road.StakeRoadManager.getInstance().getTotalLength();
		roadItem.vtcSectionCount = com.melvilor.survey.road.StakeRoadManager.getInstance().getVtcSectionCount();
		roadItem.brokenChainCount = com.melvilor.survey.road.StakeRoadManager.getInstance().getBrokenChainCount();
		roadItem.startStation = com.melvilor.survey.road.StakeRoadManager.getInstance().getStartMileage(); 
		roadItem.endStation = com.melvilor.survey.road.StakeRoadManager.getInstance().getEndMileage(); 
		roadItem.crossSectionCount = com.melvilor.survey.road.StakeRoadManager.getInstance().getCrossSectionCount(); 
		roadItem.roadSectionCount = com.melvilor.survey.road.StakeRoadManager.getInstance().getRoadSectionCount();
		roadItem.slopeSectionCount = com.melvilor.survey.road.StakeRoadManager.getInstance().getSlopeCrossSectionCount();
		roadItem.roadBridgeCount = com.melvilor.survey.road.StakeRoadManager.getInstance().getRoadBridgeCount();
		roadItem.conicalSlopeCount = com.melvilor.survey.road.StakeRoadManager.getInstance().getConicalSlopeCount();
		
		// Cleared before the record is stored, so the manager is empty afterwards.
		com.melvilor.survey.road.StakeRoadManager.getInstance().clear();

		// The record is added and the library saved at once.
		com.melvilor.survey.road.RoadLibrary.getInstance().addItem(roadItem);
		com.melvilor.survey.road.RoadLibrary.getInstance().saveItems();
	}	
	
	/**
	 * Rebuilds the list of fixed import formats.
	 */
	@Override
	public void initItems()
	{
		// Registers the fixed import formats; the surveyor text, ELM and ZQB_1 entries are added
		// only when isChineseCustomLanguage is true.
		fixedItems.clear();
		{
			FormatConfig formatItem = new FormatConfig();	
			formatItem.formatId = FormatType.FormatType_ROAD_ROB.getCode();
			formatItem.hasHeader = true;
			formatItem.title = AppHelper.getStringById(R.string.label_format_name_road);
			formatItem.fieldIds = "";
			formatItem.separator = FormatSeparator.TYPE_NULL;
			formatItem.fileType = FileType.TYPE_ROB;
			fixedItems.add(formatItem);
		}

		{
			FormatConfig formatItem = new FormatConfig();
			formatItem.formatId = FormatType.FormatType_ROAD_GEO.getCode();
			formatItem.hasHeader = true;
			formatItem.title = AppHelper.getStringById(R.string.label_format_name_road); 
			formatItem.fieldIds = "";
			formatItem.separator = FormatSeparator.TYPE_NULL;
			formatItem.fileType = FileType.TYPE_ROAD_GEO;
			fixedItems.add(formatItem);
		}

		// Language-specific formats are added between the road and LandXML entries.
		if(AppHelper.isChineseCustomLanguage())
		{
			{
				FormatConfig formatItem = new FormatConfig();
				formatItem.formatId = FormatType.FormatType_ROAD_Surveyor.getCode();
				formatItem.hasHeader = true;
				formatItem.title = TextUtil.format2("%s[%s]", "测量员Txt", AppHelper.getStringById(R.string.title_intersection_method));
				formatItem.fieldIds = "";
				formatItem.separator = FormatSeparator.TYPE_0;
				formatItem.fileType = FileType.TYPE_TXT;
				fixedItems.add(formatItem);
			}
			
			{
				FormatConfig formatItem = new FormatConfig();
				formatItem.formatId = FormatType.FormatType_ROAD_ELM.getCode();
				formatItem.title = AppHelper.getStringById(R.string.label_format_name_road); 
				formatItem.fieldIds = "";
				formatItem.separator = FormatSeparator.TYPE_0;
				formatItem.fileType = FileType.TYPE_ROAD_ELM;
				fixedItems.add(formatItem);
            }

			{
				FormatConfig formatItem = new FormatConfig();
				formatItem.formatId = FormatType.FormatType_ROAD_ZQB_1.getCode();
				formatItem.hasHeader = true;
				formatItem.title = TextUtil.format2("%s[%s]", AppHelper.getStringById(R.string.label_format_name_zqb), AppHelper.getStringById(R.string.title_intersection_method));
				formatItem.fieldIds = "";
				formatItem.separator = FormatSeparator.TYPE_NULL;
				formatItem.fileType = FileType.TYPE_XLS;
				fixedItems.add(formatItem);
			}
		}

		{
			// LandXML entry; its alignment index comes from setVariant.
			FormatConfig formatItem = new FormatConfig();
			formatItem.formatId = FormatType.FormatType_XML.getCode();
			formatItem.hasHeader = true;
			formatItem.title = AppHelper.getStringById(R.string.label_format_name_landxml);
			formatItem.fieldIds = "";
			formatItem.separator = FormatSeparator.TYPE_NULL;
			formatItem.fileType = FileType.TYPE_XML;
			fixedItems.add(formatItem);
		}

		{
			FormatConfig formatItem = new FormatConfig();
			formatItem.formatId = FormatType.FormatType_CAD.getCode();
			formatItem.hasHeader = true;
			formatItem.title = AppHelper.getStringById(R.string.label_format_export_name_cad);
			formatItem.fieldIds = "";
			formatItem.separator = FormatSeparator.TYPE_NULL;
			formatItem.fileType = FileType.TYPE_DXF_DWG;
			fixedItems.add(formatItem);
		}

		{
			FormatConfig formatItem = new FormatConfig();
			formatItem.formatId = FormatType.FormatType_KML.getCode();
			formatItem.title = AppHelper.getStringById(R.string.label_format_export_name_kml);
			formatItem.fieldIds = "";
			formatItem.separator = FormatSeparator.TYPE_NULL;
			formatItem.fileType = FileType.TYPE_KML;
			fixedItems.add(formatItem);
		}

		{
			FormatConfig formatItem = new FormatConfig();
			formatItem.formatId = FormatType.FormatType_KMZ.getCode();
			formatItem.title = AppHelper.getStringById(R.string.label_format_export_name_kml);
			formatItem.fieldIds = "";
			formatItem.separator = FormatSeparator.TYPE_NULL;
			formatItem.fileType = FileType.TYPE_KMZ;
			fixedItems.add(formatItem);
		}

		{
			FormatConfig formatItem = new FormatConfig();
			formatItem.formatId = FormatType.FormatType_ROAD_SOUTH.getCode();
			formatItem.title = AppHelper.getStringById(R.string.label_format_name_road_south);
			formatItem.fieldIds = "";
			formatItem.separator = FormatSeparator.TYPE_NULL;
			formatItem.fileType = FileType.TYPE_ROAD_SOUTH;
			fixedItems.add(formatItem);
		}

		{
			FormatConfig formatItem = new FormatConfig();
			formatItem.formatId = FormatType.FormatType_ROAD_SOUTH_XY.getCode();
			formatItem.title = AppHelper.getStringById(R.string.label_format_name_road); 
			formatItem.fieldIds = "";
			formatItem.separator = FormatSeparator.TYPE_NULL;
			formatItem.fileType = FileType.TYPE_ROAD_SOUTH_XY;
			fixedItems.add(formatItem);
		}

		{
			FormatConfig formatItem = new FormatConfig();
			formatItem.formatId = FormatType.FormatType_ROAD_ZHD.getCode();
			formatItem.title = AppHelper.getStringById(R.string.label_format_name_road_zhd);
			formatItem.fieldIds = "";
			formatItem.separator = FormatSeparator.TYPE_NULL;
			formatItem.fileType = FileType.TYPE_ROAD_ZHD;
			fixedItems.add(formatItem);
		}

		{
			FormatConfig formatItem = new FormatConfig();
			formatItem.formatId = FormatType.FormatType_ROAD_CHC.getCode();
			formatItem.hasHeader = true;
			formatItem.title = AppHelper.getStringById(R.string.label_format_name_road_chc);
			formatItem.fieldIds = "";
			formatItem.separator = FormatSeparator.TYPE_NULL;
			formatItem.fileType = FileType.TYPE_ROAD_CHC;
			fixedItems.add(formatItem);
		}

		{
			FormatConfig formatItem = new FormatConfig();
			formatItem.formatId = FormatType.FormatType_ROAD_SOKKIA.getCode();
			formatItem.title = AppHelper.getStringById(R.string.label_format_name_power_magnic);
			formatItem.fieldIds = "";
			formatItem.separator = FormatSeparator.TYPE_NULL;
			formatItem.fileType = FileType.TYPE_ROAD_SOKKIA;
			fixedItems.add(formatItem);
		}
	}	
	
    /**
     * Reads comma lines. The first becomes start point QD with mileage, north and east; later
     * lines with fewer than three fields become end point ZD from north and east. Others give
     * name, north, east, radius, two spiral lengths and two parameters. Returns true when any
     * point was added, without running calculateElement.
     */
    public boolean importIntersectionFile(String absFileName) {
        com.melvilor.survey.road.StakeRoadManager.getInstance().clear();
		com.melvilor.survey.road.StakeRoadManager.getInstance().setRoadDesignType(DesignType.DESIGN_TYPE_INTERSECT);

		// Lengths are converted from the inherited height datum unit.
		UnitType lengthUnit = this.getHeightDatum();

		TextFileAccess textFile = new TextFileAccess(absFileName);
		textFile.open(absFileName, true);

		ByteQueue byteQueue = new ByteQueue();
		byte[] data = new byte[1024];
		int size = textFile.readChunk(data);
		if (size > 0) {
			byteQueue.append(data, size);
		}
		StringSplitter sp = new StringSplitter();
		String line;

		// Lines are taken one at a time, topping up the queue when fewer than 1024 bytes remain.
		while ((line = byteQueue.readLine()) != null) {
			// 一次性多读一点数据
			if (byteQueue.size() < 1024) {
				size = textFile.readChunk(data);
				if (size > 0) {
					byteQueue.append(data, size);
				} else {
					textFile.closeStreams();
				}
			}

			// Empty lines are skipped after the refill.
			if(line.isEmpty())
				continue;

			// Lines with fewer than two fields are skipped.
			if (sp.split(line, ",") < 2)
				continue;

			tagIntersectItem intersectionItem = new tagIntersectItem();

			// The first point is the start point QD: mileage, north and east from fields 0 to 2.
			if (com.melvilor.survey.road.StakeRoadManager.getInstance().getIntersectCount() <= 0) {
                intersectionItem.setName("QD");
                intersectionItem.setMileage(sp.getDouble(0));
                intersectionItem.setNorth(lengthUnit.toMeters(sp.getDouble(1)));
                intersectionItem.setEast(lengthUnit.toMeters(sp.getDouble(2)));
			} else if (sp.getCount() < 3) {
				intersectionItem.setName("ZD");
                intersectionItem.setNorth(lengthUnit.toMeters(sp.getDouble(0)));
				intersectionItem.setEast(lengthUnit.toMeters(sp.getDouble(1)));
            }
			else
			{
                // Full rows give name, coordinates, radius and spiral lengths from fields 0 to 5.
                intersectionItem.setName(sp.getString(0));
                intersectionItem.setNorth(lengthUnit.toMeters(sp.getDouble(1)));
                intersectionItem.setEast(lengthUnit.toMeters(sp.getDouble(2)));
                intersectionItem.setRadius(lengthUnit.toMeters(sp.getDouble(3)));
                intersectionItem.setSpiralIn(lengthUnit.toMeters(sp.getDouble(4)));
                intersectionItem.setSpiralOut(lengthUnit.toMeters(sp.getDouble(5)));
                // The spiral parameters go through the length unit conversion as well.
                intersectionItem.setParameterIn(lengthUnit.toMeters(sp.getDouble(6)));
                intersectionItem.setParameterOut(lengthUnit.toMeters(sp.getDouble(7)));
			}

			com.melvilor.survey.road.StakeRoadManager.getInstance().addIntersectItem(intersectionItem);
		}

		textFile.closeStreams();

		// Success means at least one point was added; no element calculation runs here.
		return com.melvilor.survey.road.StakeRoadManager.getInstance().getIntersectCount() > 0;
    }
}
