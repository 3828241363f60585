/*
 * Collects coordinate records from the entities that an all-entity selection returns in the
 * current MxDraw drawing. Circles, points, lines, polylines and the children of block references
 * become PointEntity2 records, whose x, y and z come from anchor points or vertices.
 * collectLayerPoints keeps only entities whose type and layer match a reference entity.
 * extractPoints filters by three include flags and names every record from one shared counter.
 * loadBlockEntries fills the entries list with block table records and gives each entry a colour
 * and its insertion points, and cancelScan can stop it through the scanning flag its loops test.
 * extractPoints clears and partly rebuilds that same list.
 */
package com.melvilor.cad.mxcad;

import android.graphics.Color;

import com.MxDraw.McDb3DPolyline;
import com.MxDraw.McDbBlockReference;
import com.MxDraw.McDbBlockTableRecord;
import com.MxDraw.McDbCircle;
import com.MxDraw.McDbEntity;
import com.MxDraw.McDbLayerTableRecord;
import com.MxDraw.McDbLine;
import com.MxDraw.McDbPoint;
import com.MxDraw.McDbPolyline;
import com.MxDraw.McGePoint3d;
import com.MxDraw.MrxDbgSelSet;
import com.MxDraw.MxFunction;
import com.melvilor.base.UnitType;
import com.melvilor.project.config.CadConfig;

import app.cad.entity.BoundedEntity;
import app.cad.entity.CadBlockEntity;
import app.cad.entity.CadCircle;
import app.cad.entity.CadLine;
import app.cad.entity.CadPointElement;
import app.cad.entity.CadRoadPolyline;
import app.cad.entity.DrawableElement;
import app.cad.entity.EntityType;
import app.cad.entity.Point3D;
import app.cad.entity.PointEntity;
import app.cad.entity.PointEntity2;
import app.cad.entity.PolylineElement;

import java.util.ArrayList;

/**
 * Each instance has its own entries list and scanning flag. getInstance hands out one shared
 * instance, while the public constructor creates independent instances with their own lists.
 */
public class MxCadPointCollector
{
    /**
     * True only from the start of loadBlockEntries until it returns or cancelScan clears it. Each
     * block-table loop, and the reference loop in loadBlockEntries, stops once it sees this flag
     * false.
     */
    private boolean scanning;

    /**
     * Holds one entry per block table record that has entities and whose name does not start with
     * '*'. loadBlockEntries fills it, and extractPoints clears and refills it.
     */
    private ArrayList<BlockEntry> entries = new ArrayList<BlockEntry>();
    
    /**
     * Stays null until the first getInstance call creates the shared object.
     */
    private static MxCadPointCollector instance = null;
    
    /**
     * The first call creates the shared instance, and every later call returns that same object.
     * No lock guards the null check.
     */
    public static MxCadPointCollector getInstance()
    {
        if (null == instance)
        {
            instance = new MxCadPointCollector();
        }
        
        return instance;
    }
    
    /**
     * No scan is in progress at construction, so the block-table loop in extractPoints adds
     * nothing until loadBlockEntries sets the flag.
     */
    public MxCadPointCollector()
    {
        scanning = false;
    }

    /**
     * Once the list is empty, the next loadBlockEntries call scans again instead of returning
     * false at once.
     */
    public void clearEntries()
    {
        entries.clear();
    }
    
    /**
     * Valid indexes run from 0 to getEntryCount() - 1; any other index makes ArrayList.get throw
     * IndexOutOfBoundsException. Entries follow block-table order, then any entries that
     * extractPoints added while visiting block references.
     */
    public BlockEntry getEntry(int iIndex)
    {
        return entries.get(iIndex);
    }
    
    /**
     * 选中与指定对象类型相同且在同一图层的所有对象, 提取其点
     * @param hEntity 参考对象ID
     */
    public ArrayList<PointEntity> collectLayerPoints(long hEntity)
    {
        // Only circles and points produce records. A reference entity of any other type matches
        // only entities that fall to the default case, so the result is empty.
        ArrayList<PointEntity> tempArray = new ArrayList<PointEntity>();
        
        // The reference entity supplies both filters: its layer name and the class name that
        // MxFunction.getTypeName reports for it.
        McDbEntity mcEntity = new McDbEntity(hEntity);
        String layerName = mcEntity.layerName();
        String entityType = MxFunction.getTypeName(hEntity);
        
        MrxDbgSelSet sset = new MrxDbgSelSet();

        //选择所有实体
        sset.allSelect();
        
        // An empty selection returns the empty list without opening any entity.
        if (sset.size() <= 0)
        {
            return tempArray;
        }
        
        // 筛选类型相同的对象并且取得角点
        int entityCount = 0;
        for (int i = 0; i < sset.size(); i++)
        {
            long id = sset.at(i);
            
            String temptype = MxFunction.getTypeName(id);

            // The type test comes first, so only entities of the reference's class are opened.
            // Inside the switch below, continue jumps to the next selection index, while break
            // only leaves the switch.
            if (!temptype.equals(entityType))
            {
                continue;
            }
            
            switch (temptype)
            {
                case "McDbCircle":
                    McDbCircle mcDbCircle1 = new McDbCircle(id);
                    
                    // Layers are compared with String.equals, so the match is exact and
                    // case-sensitive.
                    if (!layerName.equals(mcDbCircle1.layerName()))
                    {
                        continue;
                    }
                    
                    CadCircle cadCircle = new CadCircle(mcDbCircle1);
                    
                    // An invalid circle is dropped before the counter moves, so the names of the
                    // records that are kept stay consecutive.
                    if (!cadCircle.isValid2())
                    {
                        break;
                    }
                    
                    Point3D point = cadCircle.getAnchorPoint();
                    PointEntity2 record = new PointEntity2();
                    
                    // The counter moves only for added records. For example, on layer L1 a valid
                    // circle, an invalid circle and another valid circle give L1_1 and L1_2.
                    ++entityCount;
                    
                    record.name = String.format("%s_%d", layerName, entityCount);
                    record.x = point.easting;
                    record.y = point.northing;
                    record.z = point.elevation;
                    // Every record gets flags 1.
                    record.flags = 1;
                    
                    tempArray.add(record);
                    
                    break;
                    
                case "McDbPoint":
                    McDbPoint mcDbPoint = new McDbPoint(id);
                    if (!layerName.equals(mcDbPoint.layerName()))
                    {
                        continue;
                    }

                    // Points follow the same layer filter and naming as circles. They reuse the
                    // point variable declared in the circle case for the anchor.
                    CadPointElement cadPointElement = new CadPointElement(mcDbPoint);
                    if (cadPointElement.isValid2())
                    {
                        point = cadPointElement.getAnchorPoint();
                        PointEntity2 record0 = new PointEntity2();
                        
                        ++entityCount;
                        
                        record0.name = String.format("%s_%d", layerName, entityCount);
                        record0.x = point.easting;
                        record0.y = point.northing;
                        record0.z = point.elevation;
                        record0.flags = 1;
                        tempArray.add(record0);
                    }
                    
                    break;
                    
                default:
                    break;
            }            
        }
        
        return tempArray;
    }
    
    /**
     * 选中的所有对象里面, 取得角点
     * @param bIncludeCircle 是否包括圆
     * @param bIncludePoint 是否包括点
     * @param bIncludeEntity 是否包括线和多段线
     */
    public ArrayList<PointEntity> extractPoints(boolean bIncludeCircle, boolean bIncludePoint, boolean bIncludeEntity)
    {
        // All records share the counter entityCount. A standalone circle, arc-shaped polyline or
        // point becomes one record named by the counter alone. Each line or polyline, and each run
        // of block children, takes one counter value and numbers its points after '#'.
        ArrayList<PointEntity> tempArray = new ArrayList<PointEntity>();

        MrxDbgSelSet sset = new MrxDbgSelSet();

        //选择所有实体
        sset.allSelect();
        
        // An empty selection returns before entries is cleared, so a list loaded earlier is kept.
        if (sset.size() <= 0)
        {
            return tempArray;
        }
        
        // Clearing here drops the colours and insertion points that loadBlockEntries stored in the
        // entries.
        entries.clear();
        
        // 扫描图形所有块表记录, 添加到块列表中
        {
            long[] aryBlockId = MxFunction.getCurrentDatabase().getBlockTable().getAll();
            
            if (null != aryBlockId)
            {
                // The loop also requires scanning to be true. When no scan is running it adds
                // nothing, and entries are then created one at a time in the block-reference case
                // below.
                for (int i = 0; i < aryBlockId.length && scanning; i++)
                {
                    McDbBlockTableRecord btr = new McDbBlockTableRecord(aryBlockId[i]);
                    
                    // 扫描所有块内实体
                    long[] entids = btr.getAllEntity();
                    // Records are skipped when their entity array is null or empty, or when their
                    // name begins with '*'.
                    if (entids != null && entids.length > 0 && btr.getName().indexOf('*') != 0)
                    {
                        BlockEntry newEntry = new BlockEntry();
                        newEntry.id = btr.m_lId;
                        // A record with fewer than 15 entities gets a CadBlockEntity built from
                        // it. Larger records get one from the no-argument constructor.
                        if (entids.length < 15)
                        {
                            newEntry.element = new CadBlockEntity(btr);
                        }
                        else
                        {
                            newEntry.element = new CadBlockEntity();
                        }
                        
                        newEntry.name = btr.getName();
                        entries.add(newEntry);
                    }
                }
            }
        }

        // 遍历所有对象并且取得角点
        int entityCount = 0;
        for (int i = 0; i < sset.size(); i++)
        {
            long id = sset.at(i);
            
            String temptype = MxFunction.getTypeName(id);
            
            // Reset at every selection index, so an entry matched for an earlier block reference
            // is never reused.
            BlockEntry entry = null;

            switch (temptype)
            {
                case "McDbCircle":
                    // continue moves to the next selection index without touching entityCount.
                    if (!bIncludeCircle)
                    {
                        continue;
                    }
                    
                    McDbCircle mcDbCircle1 = new McDbCircle(id);
                    
                    CadCircle cadCircle = new CadCircle(mcDbCircle1);
                    if (!cadCircle.isValid2())
                    {
                        break;
                    }
                    
                    {
                        Point3D point = cadCircle.getAnchorPoint();
                        PointEntity2 record = new PointEntity2();
                        
                        ++entityCount;
                        
                        record.name = String.format("%d", entityCount);
                        record.x = point.easting;
                        record.y = point.northing;
                        record.z = point.elevation;
                        record.flags = 1;
                    
                        tempArray.add(record);
                    }
                    
                    break;
                    
                case "McDb3dPolyline":
                    if (!bIncludeEntity)
                    {
                        continue;
                    }
                    
                    // No validity check is made here, so every included 3D polyline takes a
                    // counter value even if it yields no points.
                    McDb3DPolyline mcDb3DPolyline = new McDb3DPolyline(id);
                    
                    PolylineElement cadPolylineElement = new PolylineElement(mcDb3DPolyline);
                    
                    ++entityCount;
                    
                    // A closed polyline leaves out its last element. For example, after entity 2,
                    // a closed polyline with five elements gives 3#1 to 3#4, and an open one gives
                    // 3#1 to 3#5.
                    for (int i3 = 0; i3 < cadPolylineElement.getElementCount() - (cadPolylineElement.isClosed() ? 1 : 0); i3++)
                    {
                        Point3D point2 = (Point3D)cadPolylineElement.getElement(i3);

                        PointEntity2 record = new PointEntity2();
                        
                        record.name = String.format("%d#%d", entityCount, i3 + 1);
                        record.x = point2.easting;
                        record.y = point2.northing;
                        record.z = point2.elevation;
                        record.flags = 1;
                    
                        tempArray.add(record);
                    }
                    
                    break;
                    
                case "McDbLine":
                    if (!bIncludeEntity)
                    {
                        continue;
                    }

                    CadLine cadLine = new CadLine(new McDbLine(id));
                    
                    // Only a valid line takes a counter value. Its elements are numbered from 1.
                    if (cadLine.isValid2())
                    {
                        ++entityCount;
                        
                        for (int i2 = 0; i2 < cadLine.getElementCount(); ++i2)
                        {
                            Point3D point2 = (Point3D)cadLine.getElement(i2);

                            PointEntity2 record = new PointEntity2();
                            
                            record.name = String.format("%d#%d", entityCount, i2 + 1);
                            record.x = point2.easting;
                            record.y = point2.northing;
                            record.z = point2.elevation;
                            record.flags = 1;
                        
                            tempArray.add(record);
                        }
                    }
                    
                    break;
                    
                case "McDbPolyline":
                    // A lightweight polyline can feed either output, so it is skipped only when
                    // both circles and entities are excluded.
                    if (!bIncludeCircle && ! bIncludeEntity)
                    {
                        continue;
                    }

                    McDbPolyline mcDbPolyline = new McDbPolyline(id);

                    CadRoadPolyline cadRoadPolyline = null;

                    // For the circle output, only a polyline with exactly two vertices is tested
                    // as an arc. A simple arc yields one record at its anchor point.
                    if (bIncludeCircle && mcDbPolyline.numVerts() == 2)
                    {
                        cadRoadPolyline = new CadRoadPolyline(mcDbPolyline);
                        
                        if (cadRoadPolyline.isSimpleArc())
                        {
                            Point3D point = cadRoadPolyline.getAnchorPoint();
                            PointEntity2 record = new PointEntity2();
                            
                            ++entityCount;
                            
                            record.name = String.format("%d", entityCount);
                            record.x = point.easting;
                            record.y = point.northing;
                            record.z = point.elevation;
                            record.flags = 1;
                        
                            tempArray.add(record);
                        }
                    }
                    
                    if (bIncludeEntity)
                    {
                        // The CadRoadPolyline built for the arc test is reused when it exists, so
                        // each polyline is converted at most once.
                        if (null == cadRoadPolyline)
                        {
                            cadRoadPolyline = new CadRoadPolyline(mcDbPolyline);
                        }
                        
                        // A simple arc is never split into vertices. With circles excluded and
                        // entities included, it therefore yields no record. Any other polyline
                        // yields n#1, n#2 and so on, one per element, and a closed one is not
                        // shortened.
                        if (!cadRoadPolyline.isSimpleArc())
                        {
                            ++entityCount;
                            
                            for (int i3 = 0; i3 < cadRoadPolyline.getElementCount(); i3++)
                            {
                                Point3D point2 = (Point3D)cadRoadPolyline.getElement(i3);

                                PointEntity2 record = new PointEntity2();
                                
                                record.name = String.format("%d#%d", entityCount, i3 + 1);
                                record.x = point2.easting;
                                record.y = point2.northing;
                                record.z = point2.elevation;
                                record.flags = 1;
                            
                                tempArray.add(record);
                            }
                        }
                    }
        
                    break;
                    
                case "McDbPoint":
                    if (!bIncludePoint)
                    {
                        continue;
                    }

                    McDbPoint mcDbPoint = new McDbPoint(id);

                    CadPointElement cadPointElement = new CadPointElement(mcDbPoint);
                    
                    // An invalid point adds nothing and leaves the counter as it is.
                    if (cadPointElement.isValid2())
                    {
                        Point3D point = cadPointElement.getAnchorPoint();
                        PointEntity2 record = new PointEntity2();
                        
                        ++entityCount;
                        
                        record.name = String.format("%d", entityCount);
                        record.x = point.easting;
                        record.y = point.northing;
                        record.z = point.elevation;
                        record.flags = 1;
                    
                        tempArray.add(record);
                    }
                    
                    break;
                    
                case "McDbBlockReference":
                    // Block references are visited whatever the flags are; the flags filter each
                    // child below.
                    McDbBlockReference mcDbBlockReference = new McDbBlockReference(id);

                    // The search does not stop at a match, so when two entries share an id, the
                    // last one wins.
                    for (int iIndex = 0; iIndex < entries.size(); ++iIndex)
                    {
                        if (entries.get(iIndex).id == mcDbBlockReference.blockTableRecord())
                        {
                            entry = entries.get(iIndex);
                        }
                    }
                    
                    // A record not yet in entries is added here on first use, but only if it has 1
                    // to 15 entities and its name does not begin with '*'. Otherwise the reference
                    // is skipped.
                    if (null == entry)
                    {
                        McDbBlockTableRecord btr = new McDbBlockTableRecord(mcDbBlockReference.blockTableRecord());
                        
                        // 扫描所有块内实体
                        long[] entids = btr.getAllEntity();
                        if (entids != null && entids.length > 0 && btr.getName().indexOf('*') != 0 && entids.length <= 15)
                        {
                            BlockEntry newEntry = new BlockEntry();
                            newEntry.id = btr.m_lId;
                            newEntry.element = new CadBlockEntity(btr);
                            newEntry.name = btr.getName();
                            entries.add(newEntry);

                            entry = newEntry;
                        }
                    }

                    if (null == entry)
                    {
                        continue;
                    }
                    
                    // The insertion point becomes the translation passed to copyTransformed for
                    // every child of this reference.
                    McGePoint3d rtPoint = mcDbBlockReference.position();

                    // With UCS on, x and y are replaced by their UCS values, computed with z
                    // passed as 0. z keeps its WCS value.
                    if (CadSettings.ucsEnabled)
                    {
                        double[] ucs = MxFunction.wcsToUcs(rtPoint.x, rtPoint.y, 0);
                        rtPoint.x = ucs[0];
                        rtPoint.y = ucs[1];
                    }

                    // All three coordinates are converted from the configured length unit to
                    // metres. In this method x stays x and y stays y.
                    UnitType lengthUnit = CadConfig.getInstance().getLengthUnit();
                    PointEntity blockPosition = new PointEntity();
                    blockPosition.y =  lengthUnit.toMeters(rtPoint.y);
                    blockPosition.x =  lengthUnit.toMeters(rtPoint.x);
                    blockPosition.z =  lengthUnit.toMeters(rtPoint.z);
                    
                    // This counts the circle, arc and point children of this reference. The shared
                    // counter moves only on the first one of each run, so a run shares one number,
                    // e.g. three circles after entity 4 give "5#1", "5#2", "5#3".
                    int blockEntityIndex = 0;
                    for (int i2 = 0; i2 < entry.element.getElementCount(); ++i2)
                    {
                        DrawableElement element = entry.element.getChild(i2);
                        
                        if (bIncludeCircle && element.getEntityType() == EntityType.ENTITY_TYPE_CAD_CIRCLE)
                        {
                            // Each child is copied with the reference's insertion point, rotation
                            // and scale factors. A null copy adds nothing, and for circles an
                            // invalid copy adds nothing as well.
                            BoundedEntity circle = entry.element.copyTransformed(i2, blockPosition, mcDbBlockReference.rotation(), mcDbBlockReference.scaleFactors());
                                    
                            if (null != circle && circle.isValid2())
                            {
                                ++blockEntityIndex;
                               
                                if (blockEntityIndex <= 1)
                                {
                                    ++entityCount;
                                }

                                Point3D point = circle.getAnchorPoint();

                                PointEntity2 record = new PointEntity2();
                                
                                record.name = String.format("%d#%d", entityCount, blockEntityIndex);
                                record.x = point.easting;
                                record.y = point.northing;
                                record.z = point.elevation;
                                record.flags = 1;
                            
                                tempArray.add(record);
                            }
                        }
                        else if (bIncludeCircle && element.getEntityType() == EntityType.ENTITY_TYPE_CAD_LWPOLYLINE && ((CadRoadPolyline)element).isSimpleArc())
                        {
                            // The cast in this branch's condition requires every LWPOLYLINE child
                            // to be a CadRoadPolyline. An arc-shaped child joins the current run
                            // like a circle, with no validity check.
                            BoundedEntity circle = entry.element.copyTransformed(i2, blockPosition, mcDbBlockReference.rotation(), mcDbBlockReference.scaleFactors());
                            
                            if (null != circle)
                            {
                                ++blockEntityIndex;

                                if (blockEntityIndex <= 1)
                                {
                                    ++entityCount;
                                }

                                Point3D point = circle.getAnchorPoint();

                                PointEntity2 record = new PointEntity2();
                                
                                record.name = String.format("%d#%d", entityCount, blockEntityIndex);
                                record.x = point.easting;
                                record.y = point.northing;
                                record.z = point.elevation;
                                record.flags = 1;
                            
                                tempArray.add(record);
                            }
                        }
                        else if (bIncludePoint && element.getEntityType() == EntityType.ENTITY_TYPE_CAD_POINT)
                        {
                            // A point child joins the same run as circles and arcs, so mixed
                            // circles and points after entity 4 are numbered 5#1, 5#2 and so on.
                            BoundedEntity circle = entry.element.copyTransformed(i2, blockPosition, mcDbBlockReference.rotation(), mcDbBlockReference.scaleFactors());
                            
                            if (null != circle)
                            {
                                ++blockEntityIndex;
                               
                                if (blockEntityIndex <= 1)
                                {
                                    ++entityCount;
                                }

                                Point3D point = circle.getAnchorPoint();

                                PointEntity2 record = new PointEntity2();
                                
                                record.name = String.format("%d#%d", entityCount, blockEntityIndex);
                                record.x = point.easting;
                                record.y = point.northing;
                                record.z = point.elevation;
                                record.flags = 1;
                            
                                tempArray.add(record);
                            }
                        }
                        else if (bIncludeEntity && element.getEntityType() == EntityType.ENTITY_TYPE_CAD_LWPOLYLINE && !((CadRoadPolyline)element).isSimpleArc())
                        {
                            // A non-arc polyline takes its own counter value and resets
                            // blockEntityIndex, so the next circle, arc or point starts a new run.
                            // For example, circle, polyline, circle after entity 4 gives 5#1, then
                            // 6#1 onward, then 7#1.
                            BoundedEntity circle = entry.element.copyTransformed(i2, blockPosition, mcDbBlockReference.rotation(), mcDbBlockReference.scaleFactors());
                            
                            if (null != circle)
                            {
                                ++entityCount;
                                blockEntityIndex = 0;

                                for (int i3 = 0; i3 < circle.getElementCount(); ++i3)
                                {
                                    Point3D point = (Point3D)circle.getElement(i3);

                                    PointEntity2 record = new PointEntity2();
                                    
                                    record.name = String.format("%d#%d", entityCount, i3 + 1);
                                    record.x = point.easting;
                                    record.y = point.northing;
                                    record.z = point.elevation;
                                    record.flags = 1;
                                
                                    tempArray.add(record);
                                }
                            }
                        }
                        else if (bIncludeEntity && element.getEntityType() == EntityType.ENTITY_TYPE_CAD_POLYLINE)
                        {
                            BoundedEntity circle = entry.element.copyTransformed(i2, blockPosition, mcDbBlockReference.rotation(), mcDbBlockReference.scaleFactors());
                            
                            if (null != circle)
                            {
                                ++entityCount;
                                blockEntityIndex = 0;

                                // As with standalone 3D polylines, a closed polyline leaves out
                                // its last element, so a closed child with four elements gives n#1
                                // to n#3.
                                for (int i3 = 0; i3 < circle.getElementCount() - (circle.isClosed() ? 1 : 0); ++i3)
                                {
                                    Point3D point = (Point3D)circle.getElement(i3);

                                    PointEntity2 record = new PointEntity2();
                                    
                                    record.name = String.format("%d#%d", entityCount, i3 + 1);
                                    record.x = point.easting;
                                    record.y = point.northing;
                                    record.z = point.elevation;
                                    record.flags = 1;
                                
                                    tempArray.add(record);
                                }
                            }
                        }
                    }

                    break;
                    
                default:
                    break;
            }
        }

        return tempArray;
    }
    
    /**
     * 选中的所有对象里面, 扫描块表记录, 取得每个块表记录的块参照插入点列表
     * @return 扫描成功返回true, 否则返回false.
     */
    public boolean loadBlockEntries()
    {
        // A non-empty list means entries were loaded earlier or built by extractPoints, so no scan
        // starts and false is returned. clearEntries must be called before a rescan.
        if (entries.size() > 0)
        {
            return false;
        }
        
        // Set before the table scan, because the loops below continue only while this flag stays
        // true.
        scanning = true;
        
        entries.clear();
        
        // 扫描图形所有块表记录, 添加到块列表中
        {
            long[] aryBlockId = MxFunction.getCurrentDatabase().getBlockTable().getAll();
            
            if (null != aryBlockId)
            {
                for (int i = 0; i < aryBlockId.length && scanning; i++)
                {
                    McDbBlockTableRecord btr = new McDbBlockTableRecord(aryBlockId[i]);
                    
                    // 扫描所有块内实体
                    long[] entids = btr.getAllEntity();
                    // The same filter and 15-entity threshold as in extractPoints decide which
                    // records become entries and how they are built.
                    if (entids != null && entids.length > 0 && btr.getName().indexOf('*') != 0)
                    {
                        BlockEntry newEntry = new BlockEntry();
                        newEntry.id = btr.m_lId;
                        if (entids.length < 15)
                        {
                            newEntry.element = new CadBlockEntity(btr);
                        }
                        else
                        {
                            newEntry.element = new CadBlockEntity();
                        }

                        newEntry.name = btr.getName();
                        entries.add(newEntry);
                    }
                }
            }
        }

        MrxDbgSelSet sset = new MrxDbgSelSet();

        //选择所有实体
        sset.allSelect();
        
        if (sset.size() <= 0)
        {
            // The block entries built above are discarded and scanning is cleared.
            entries.clear();
            scanning = false;
            return false;
        }

        // 遍历所选实体
        for (int i = 0; i < sset.size() && scanning; i++)
        {
            long id = sset.at(i);

            // 获取对象类名
            String temptype = MxFunction.getTypeName(id);

            switch (temptype)
            {
                case "McDbBlockReference":
                    McDbBlockReference mcDbBlockReference = new McDbBlockReference(id);

                    BlockEntry entry = null;

                    // 查找块参照引用的块表记录
                    for (int i2 = 0; i2 < entries.size() && scanning; i2++)
                    {
                        // The first entry with the referenced record's id is used, and the break
                        // below ends the search.
                        if (entries.get(i2).id != mcDbBlockReference.blockTableRecord())
                        {
                            continue;
                        }

                        entry = entries.get(i2);

                        // 块未设置颜色时, 使用块参照颜色; 块参照颜色为BYLAYER时使用图层颜色
                        if (null != entry.element && entry.element.getColor() == 0)
                        {
                            if (mcDbBlockReference.getColorIndex() != 256)
                            {
                                int[] rgb = mcDbBlockReference.getColor();

                                // Color.rgb sets alpha to 255, so a stored colour is never 0
                                // again. The first reference found for an entry decides its
                                // colour, even when that colour is black (0xFF000000).
                                entry.element.setColor(Color.rgb(rgb[0], rgb[1], rgb[2]));
                            }
                            else
                            {
                                McDbLayerTableRecord layerRecord = new McDbLayerTableRecord(mcDbBlockReference.layer());

                                int[] rgb = layerRecord.getColor();
                                
                                entry.element.setColor(Color.rgb(rgb[0], rgb[1], rgb[2]));
                            }
                        }
                        
                        break;
                    }
                    
                    // References to records with no entry, such as '*'-named or empty ones, add no
                    // point.
                    if (null == entry)
                    {
                        continue;
                    }

                    // 记录块参照插入点
                    {
                        McGePoint3d rtPoint = mcDbBlockReference.position();

                        if (CadSettings.ucsEnabled)
                        {
                            double[] ucs = MxFunction.wcsToUcs(rtPoint.x, rtPoint.y, 0);
                            rtPoint.x = ucs[0];
                            rtPoint.y = ucs[1];
                        }
                        
                        // The reference position gets the same UCS step and metre conversion as in
                        // extractPoints.
                        UnitType lengthUnit = CadConfig.getInstance().getLengthUnit();
                        
                        Point3D point = new Point3D();
                        // Easting is taken from the converted y, and northing from the converted
                        // x. For example, a reference at x = 10, y = 20 in metres gives easting 20
                        // and northing 10.
                        point.easting = lengthUnit.toMeters(rtPoint.y);
                        point.northing =  lengthUnit.toMeters(rtPoint.x);
                        point.elevation = lengthUnit.toMeters(rtPoint.z);
                        
                        // One point is added per reference, so a block inserted three times ends
                        // with three points.
                        entry.points.add(point);
                    }
                    
                    break;
                    
                default:
                    break;
                    
            }
        }

        // A cancel during the table loop or the reference loop leaves scanning false. The partial
        // list is then dropped, so getEntryCount returns 0.
        if (!scanning)
        {
            entries.clear();
            return false;
        }
        
        // Cleared on success, so cancelScan now returns false and the block-table loop in
        // extractPoints adds nothing.
        scanning = false;
        
        return true;
    }
    
    public int getEntryCount()
    {
        return entries.size();
    }

    public boolean isScanning()
    {
        // Reports whether loadBlockEntries is between its start and its return and has not been
        // cancelled.
        return scanning;
    }
    
    public boolean cancelScan()
    {
        // Returns true only when a running scan was stopped. The loops see the cleared flag at
        // their next check, and loadBlockEntries then empties entries and returns false.
        if (scanning)
        {
            scanning = false;
            return true;
        }

        return false;
    }    
}
