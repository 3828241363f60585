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

public class RoadFileManager extends DataFormat {
    protected static RoadFileManager instance;

    /**
     * Limit on the weighted entity count. Past it, the collected entities are dropped and the
     * import continues with an empty list.
     */
    private static final int MAX_ENTITY_COUNT = 5000;
    private int count = 0;

    /**
     * One parsed input row with every value kept as text. The coordinateValid and clockwise flags
     * are set only after parsing.
     */
    private class ElementRecord {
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

    private class FieldTriple {
        public String chainText = "";
        public String leftHeight = "";
        public String extra = "";
    }

    /**
     * One coordinate row, still as text. The line type and radius describe the segment that ends
     * at this point.
     */
    private class CoordinateRow {
        public String mileage = "";
        public String north = "";
        public String east = "";
        public String lineType = "";
        public String radius = "";
    }

    /**
     * Rebuilds the stake road as a coordinate design from the layers held by CadBlockReader.
     * Entities are first ordered end to start, then joined into chains and converted into
     * coordinate items.
     */
    private boolean importCadEntities(final String strFileName) {
        StakeRoadManager.getInstance().clear();
        StakeRoadManager.getInstance().setRoadDesignType(DesignType.DESIGN_TYPE_COORDINATE);

        ArrayList<BoundedEntity> l_list = new ArrayList<BoundedEntity>();

        ArrayList<Point3D> l_EndPoint = new ArrayList<>();

        int nCount = 0;

        for (int i = 0; i < CadBlockReader.getInstance().getLayerCount(); i++) {
            CadLayer l_layer = CadBlockReader.getInstance().getLayer(i);

            for (int j = 0; j < l_layer.getEntityCount(); j++) {
                DrawableElement dwgEntity = l_layer.getEntity(j);
                switch (dwgEntity.getEntityType()) {
                    case ENTITY_TYPE_CAD_POLYLINE:
                        // The do { } while (false) lets an early break skip the rest of this case.
                        // The break after it then leaves the switch.
                        do {
                            BoundedEntity polyline = (PolylineElement) dwgEntity;
                            // An entity with fewer than two vertices has no segment, so it is
                            // neither counted nor collected.
                            if (polyline.getElementCount() < 2) {
                                break;
                            }

                            nCount += polyline.getElementCount() - 1;

                            boolean bInserted = false;
                            Point3D pt = (Point3D) polyline.getElement(0);

                            for (int k = 0; k < l_EndPoint.size(); k++) {
                                Point3D pt_end = l_EndPoint.get(k);
                                // Ends match when the sum of the east and north differences is
                                // under 0.01. For example, 0.004 and 0.005 give 0.009 and match,
                                // while 0.006 and 0.005 do not.
                                if (Math.abs(pt.easting - pt_end.easting) + Math.abs(pt.northing - pt_end.northing) < 0.01) {
                                    // l_list and l_EndPoint are parallel lists, and index k of one
                                    // always belongs to index k of the other. Inserting at k + 1
                                    // in both places this entity right after the one whose end
                                    // point matches its start.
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

                    case ENTITY_TYPE_CAD_LWPOLYLINE:
                        do {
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
                                // A line records its second vertex as its end point.
                                l_EndPoint.add((Point3D) line.getElement(1));
                            }
                        } while (false);
                        break;

                    case ENTITY_TYPE_CAD_ARC:
                        do {
                            CadArcEntity arcEntity = (CadArcEntity) dwgEntity;
                            // An arc is imported through its parent polyline rather than on its
                            // own, and an arc without a parent is skipped.
                            CadRoadPolyline polyline = (CadRoadPolyline) arcEntity.getParent();
                            if (polyline == null || polyline.getElementCount() < 2) {
                                break;
                            }

                            // Curved entities count as 5 toward the limit and splines as 10,
                            // whatever their vertex count, while polylines and lines count one per
                            // segment.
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

                // Going over the limit discards everything gathered so far, not just the current
                // layer. The outer loop then stops as well.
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

        // The reader is cleared only after every entity has been collected into l_list.
        CadBlockReader.getInstance().clear();

        CRoadDesignManage stakeManage = StakeRoadManager.getInstance();
        ArrayList<BoundedEntity> l_ChainList = SegmentChain.joinChains(l_list);

        for (int i = 0; i < l_ChainList.size(); i++) {
            tagCoordinateItem aCoordinate;

            BoundedEntity dwgEntity = l_ChainList.get(i);
            // A visited entity is emitted with its vertices in reverse order. Every branch below
            // has a reversed loop for this case.
            boolean bChainVisited = SegmentChain.isVisited(dwgEntity);

            // Only polylines, lightweight polylines and lines produce coordinates here. Every
            // other type falls through and adds nothing.
            switch (dwgEntity.getEntityType()) {
                case ENTITY_TYPE_CAD_POLYLINE:
                    do {
                        PolylineElement polyline = (PolylineElement) l_ChainList.get(i);

                        if (bChainVisited) {
                            for (int k = polyline.getElementCount() - 1; k >= 0; k--) {
                                Point3D pt = (Point3D) polyline.getElement(k);

                                // 起点与上一段地物的终点相等时,跳过
                                if (k == polyline.getElementCount() - 1 && stakeManage.getCoordinateCount() > 0) {
                                    tagCoordinateItem pt0 = new tagCoordinateItem();
                                    stakeManage.getCoordinateItem(stakeManage.getCoordinateCount() - 1, pt0);
                                    // The manager stores the CAD easting in its north field and
                                    // the northing in its east field. This check keeps that same
                                    // crossing so it compares against what was actually stored.
                                    if (Math.abs(pt.easting - pt0.getNorth()) + Math.abs(pt.northing - pt0.getEast()) < 0.01) {
                                        continue;
                                    }
                                }

                                aCoordinate = new tagCoordinateItem();
                                // Only the very first coordinate in the manager is a POINT, and
                                // every later one becomes a LINE to that point.
                                if (stakeManage.getCoordinateCount() == 0) {
                                    aCoordinate.setType(com.melvilor.lineroadlib.CoordinateType.COORDINATE_TYPE_POINT);
                                } else {
                                    aCoordinate.setType(com.melvilor.lineroadlib.CoordinateType.COORDINATE_TYPE_LINE);
                                }

                                // The CAD easting goes into the north field and the northing into
                                // the east field. The duplicate checks above rely on this exact
                                // mapping.
                                aCoordinate.setNorth(pt.easting);
                                aCoordinate.setEast(pt.northing);

                                stakeManage.addCoordinateItem(aCoordinate);
                            }
                        } else {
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
                                    aCoordinate.setType(com.melvilor.lineroadlib.CoordinateType.COORDINATE_TYPE_POINT);
                                } else {
                                    aCoordinate.setType(com.melvilor.lineroadlib.CoordinateType.COORDINATE_TYPE_LINE);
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

                        if (bChainVisited) {
                            for (int k = polyline.getElementCount() - 1; k > 0; k--) {
                                Point3D pt1 = (Point3D) polyline.getElement(k);
                                Point3D pt0 = (Point3D) polyline.getElement(k - 1);

                                // A zero-length segment adds neither a point nor an arc, and its
                                // arc factor is never read.
                                if (pt1.equals(pt0)) {
                                    continue;
                                }

                                // A lightweight polyline adds its start as a POINT only when the
                                // manager is still empty. Otherwise the previous chain's last
                                // stored coordinate is taken as its start.
                                if (k == polyline.getElementCount() - 1 && stakeManage.getCoordinateCount() == 0) {
                                    aCoordinate = new tagCoordinateItem();
                                    aCoordinate.setType(com.melvilor.lineroadlib.CoordinateType.COORDINATE_TYPE_POINT);
                                    aCoordinate.setNorth(pt1.easting);
                                    aCoordinate.setEast(pt1.northing);
                                    stakeManage.addCoordinateItem(aCoordinate);
                                }

                                aCoordinate = new tagCoordinateItem();
                                // Arc factors below 1e-8 in magnitude are treated as straight
                                // segments, which avoids dividing by a near-zero sagitta.
                                if (Math.abs(polyline.getArcFactor(k - 1)) < 0.00000001) {
                                    aCoordinate.setType(com.melvilor.lineroadlib.CoordinateType.COORDINATE_TYPE_LINE);
                                } else {
                                    aCoordinate.setType(com.melvilor.lineroadlib.CoordinateType.COORDINATE_TYPE_CIRCLE);
                                    // The radius follows the sagitta relation r = (c² + s²) /
                                    // (2s), with dChord as the half chord c and dm as the sagitta
                                    // s. For a chord of 10 (c = 5), a factor of 1 gives s = 5 and
                                    // r = 5, a half circle. A factor of 0.5 gives s = 2.5 and r =
                                    // (25 + 6.25) / 5 = 6.25.
                                    double dChord = Math
                                            .sqrt(Math.pow(pt1.easting - pt0.easting, 2) + Math.pow(pt1.northing - pt0.northing, 2)) / 2.0;
                                    double dm = Math.abs(polyline.getArcFactor(k - 1)) * dChord;
                                    aCoordinate.setRadius((dChord * dChord + dm * dm) / (dm * 2.0));
                                    // Walking the vertices backwards reverses the turn, so a
                                    // positive factor means right here, while the forward branch
                                    // uses a negative one.
                                    aCoordinate.setDirectionR(polyline.getArcFactor(k - 1) > 0.0);
                                }

                                // When walking backwards, pt0 is the far end of the segment, so it
                                // is stored as the segment's end point.
                                aCoordinate.setNorth(pt0.easting);
                                aCoordinate.setEast(pt0.northing);

                                stakeManage.addCoordinateItem(aCoordinate);
                            }
                        } else {
                            for (int k = 0; k < polyline.getElementCount() - 1; k++) {
                                Point3D pt0 = (Point3D) polyline.getElement(k);
                                Point3D pt1 = (Point3D) polyline.getElement(k + 1);

                                if (pt0.equals(pt1)) {
                                    continue;
                                }

                                if (k == 0 && stakeManage.getCoordinateCount() == 0) {
                                    aCoordinate = new tagCoordinateItem();
                                    aCoordinate.setType(com.melvilor.lineroadlib.CoordinateType.COORDINATE_TYPE_POINT);
                                    aCoordinate.setNorth(pt0.easting);
                                    aCoordinate.setEast(pt0.northing);
                                    stakeManage.addCoordinateItem(aCoordinate);
                                }

                                aCoordinate = new tagCoordinateItem();
                                if (Math.abs(polyline.getArcFactor(k)) < 0.00000001) {
                                    aCoordinate.setType(com.melvilor.lineroadlib.CoordinateType.COORDINATE_TYPE_LINE);
                                } else {
                                    aCoordinate.setType(com.melvilor.lineroadlib.CoordinateType.COORDINATE_TYPE_CIRCLE);
                                    double dChord = Math
                                            .sqrt(Math.pow(pt0.easting - pt1.easting, 2) + Math.pow(pt0.northing - pt1.northing, 2)) / 2.0;
                                    double dm = Math.abs(polyline.getArcFactor(k)) * dChord;
                                    aCoordinate.setRadius((dChord * dChord + dm * dm) / (dm * 2.0));
                                    // In forward order a negative arc factor marks a right-hand
                                    // turn, the opposite test to the reversed branch.
                                    aCoordinate.setDirectionR(polyline.getArcFactor(k) < 0.00);
                                }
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
                                    aCoordinate.setType(com.melvilor.lineroadlib.CoordinateType.COORDINATE_TYPE_POINT);
                                } else {
                                    aCoordinate.setType(com.melvilor.lineroadlib.CoordinateType.COORDINATE_TYPE_LINE);
                                }

                                aCoordinate.setNorth(pt.easting);
                                aCoordinate.setEast(pt.northing);

                                stakeManage.addCoordinateItem(aCoordinate);
                            }
                        } else {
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
                                    aCoordinate.setType(com.melvilor.lineroadlib.CoordinateType.COORDINATE_TYPE_POINT);
                                } else {
                                    aCoordinate.setType(com.melvilor.lineroadlib.CoordinateType.COORDINATE_TYPE_LINE);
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

        // Visited marks are reset so the next import starts with none set.
        SegmentChain.clearVisited();

        // The import reports success only when the element calculation returns SUCCEED. An empty
        // coordinate list, as left by the entity limit, goes through this same call.
        ErrorType nReturn = StakeRoadManager.getInstance().calculateElement();

        return (nReturn == ErrorType.SUCCEED);
    }

    /**
     * Imports road elements from a comma-separated file laid out by the field list in fmt. Returns
     * false before reading anything if north or east is missing from that list, although the road
     * manager has already been cleared.
     */
    private boolean importCsvFile(final String strFileName, final FormatConfig fmt) {
        StakeRoadManager.getInstance().clear();

        ArrayList<FormatField> aFieldList = fmt.parseFields();

        if (!aFieldList.contains(FormatField.FORMAT_FIELD_NORTH) || !aFieldList.contains(FormatField.FORMAT_FIELD_EAST)) {
            return false;
        }

        prepareImport();

        TextFileAccess file = new TextFileAccess(strFileName);
        file.open(strFileName, true);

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
            // The buffer is topped up whenever fewer than 1024 bytes remain, so readLine keeps
            // getting whole lines. When no more bytes come back, the streams are closed.
            if (buffer.getSize() < 1024) {
                nCount = file.readChunk(bBuffer);
                if (nCount > 0) {
                    buffer.append(bBuffer, nCount);
                } else {
                    file.closeStreams();
                }
            }

            // Any line containing this sequence anywhere is skipped, not only a first line.
            if (text.indexOf("1,2,3,4,5,6") >= 0) {
                continue;
            }

            int nSectionCount = sectionSpliter.split(text, ",");

            ElementRecord aElement = new ElementRecord();

            // Columns map to fields by position. Extra columns beyond the field list are ignored,
            // and missing ones leave the field as an empty string.
            for (int i = 0; i < nSectionCount && i < aFieldList.size(); i++) {
                switch (aFieldList.get(i)) {
                    case FORMAT_FIELD_ROAD_POINT_NAME:
                        aElement.name = sectionSpliter.get(i);
                        break;

                    case FORMAT_FIELD_ROAD_POINT_MILEAGE:
                        aElement.mileage = sectionSpliter.get(i);
                        break;

                    case FORMAT_FIELD_NORTH:
                        aElement.north = sectionSpliter.get(i);
                        break;

                    case FORMAT_FIELD_EAST:
                        aElement.east = sectionSpliter.get(i);
                        break;

                    case FORMAT_FIELD_ROAD_RADIUS:
                        aElement.radius = sectionSpliter.get(i);
                        break;

                    case FORMAT_FIELD_ROAD_LS_LENGTH: {
                        // Quotes are removed first. A value with a line break after its first
                        // character is split, with the first part going to azimuth and the second
                        // to category. Otherwise the one value goes to both, so "150" sets both to
                        // "150".
                        String strValue = sectionSpliter.get(i).replace("\"", "");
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

                    case FORMAT_FIELD_ROAD_LS_LENGTH_1:
                        aElement.azimuth = sectionSpliter.get(i);
                        break;

                    case FORMAT_FIELD_ROAD_LS_LENGTH_2:
                        aElement.category = sectionSpliter.get(i);
                        break;

                    case FORMAT_FIELD_ROAD_LS_PARAM: {
                        // Same splitting rule as above, but the parts go to end and endLabelA.
                        String strValue = sectionSpliter.get(i).replace("\"", "");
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
                        aElement.end = sectionSpliter.get(i);
                        break;

                    case FORMAT_FIELD_ROAD_LS_PARAM_2:
                        aElement.endLabelA = sectionSpliter.get(i);
                        break;

                    case FORMAT_FIELD_ROAD_LINE_LENGTH:
                        aElement.lineLength = sectionSpliter.get(i);
                        break;

                    case FORMAT_FIELD_ROAD_LINE_TYPE:
                        aElement.lineType = sectionSpliter.get(i);
                        break;

                    default:
                        break;
                }
            }

            do {
                // 判断northing easting是否为数字
                try {
                    // An empty or non-numeric north or east throws here and leaves coordinateValid
                    // false.
                    double north = Double.valueOf(aElement.north).doubleValue();
                    double east = Double.valueOf(aElement.east).doubleValue();

                    // Coordinates whose absolute values sum to 0.0001 or less count as unset. For
                    // example, north 0.00003 and east 0.00005 give 0.00008 and are rejected.
                    if (Math.abs(north) + Math.abs(east) > 0.0001) {
                        aElement.coordinateValid = true;
                    }
                } catch (NumberFormatException e) {
                    break;
                }
            } while (false);

            do {
                // 判断线长是否为数字
                try {
                    // Here clockwise only records that lineLength parsed as a number.
                    Double.valueOf(aElement.lineLength).doubleValue();
                    aElement.clockwise = true;
                } catch (NumberFormatException e) {
                }
            } while (false);

            // A row is kept only if it has a usable coordinate or a numeric line length.
            if (!aElement.coordinateValid && !aElement.clockwise) {
                continue;
            }

            l_ElementList.add(aElement);
        }

        file.closeStreams();

        // 计算要素点
        if (aFieldList.contains(FormatField.FORMAT_FIELD_ROAD_RADIUS) && !aFieldList.contains(FormatField.FORMAT_FIELD_ROAD_LINE_TYPE)) {
            return addIntersectItems(l_ElementList, aFieldList.contains(FormatField.FORMAT_FIELD_ROAD_LINE_LENGTH));
        } else {
            ArrayList<CoordinateRow> l_CoordinateList = new ArrayList<>();
            for (int i = 0; i < l_ElementList.size(); i++) {
                ElementRecord aElement = l_ElementList.get(i);
                if (aElement.coordinateValid) {
                    CoordinateRow aCoordinate = new CoordinateRow();

                    String strName = aElement.name;
                    aCoordinate.mileage = aElement.mileage;
                    aCoordinate.north = aElement.north;
                    aCoordinate.east = aElement.east;

                    // The line type and radius for the segment arriving at this point come from
                    // the row just before it in l_ElementList. That row may have no valid
                    // coordinate of its own.
                    if (l_CoordinateList.size() > 0) {
                        // i - 1 is always in range here, because a non-empty l_CoordinateList
                        // means an earlier row was already taken.
                        ElementRecord aPreviousElement = l_ElementList.get(i - 1);
                        aCoordinate.lineType = aPreviousElement.lineType;

                        String strRadius = aPreviousElement.lineLength;
                        aCoordinate.radius = aPreviousElement.radius;
                    }
                    l_CoordinateList.add(aCoordinate);
                }
            }

            return addCoordinateItems(l_CoordinateList);
        }
    }

}
