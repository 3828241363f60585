package app.gis.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.map.shapelib.CDbfWriter;
import com.melvilor.base.PointType;
import com.melvilor.coordconvert.tagCoordinateSystemParameter;
import com.melvilor.nmeaparse.tagDateTime;
import com.melvilor.project.ProjectManageActivity;
import com.melvilor.project.ProjectManager;
import com.melvilor.setting.coordsystem.SystemType;
import com.melvilor.survey.record.CoordSystemRecord;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.cad.entity.EntityType;
import app.cad.entity.IdPointElement;
import app.dict.io.CodeTable;
import app.dict.io.ElectricAttributeInfo;
import app.draw.feature.DrawFeature;
import app.draw.feature.PointFeature;
import app.draw.feature.PolygonEntity;
import app.shape.writer.ShapeBuilder;
import app.shape.writer.ShapeFileWriter;
import app.shape.writer.ShapePoint;
import lib.gis.tools.data.esri.shape.reader.ShapeFileReader;
import lib.gis.tools.data.esri.shape.reader.record.points.PointZRecord;

@RunWith(RobolectricTestRunner.class)
public class GisLayerManagerTest {

    @Test
    public void shapefileImportedAsALayerIsExportedBack() throws Exception {
        ProjectManager manager = ProjectManager.getInstance();
        String root = manager.getProjectsPath();
        new File(root).mkdirs();
        Robolectric.buildActivity(ProjectManageActivity.class).setup();
        assertTrue(manager.createProject(root, "Gis", "", "", "2026-01-02 03:04:05", SystemType.SYSTEM_TYPE_LOCAL, new tagCoordinateSystemParameter()));

        File in = new File(manager.getImportPath());
        in.mkdirs();
        String base = new File(in, "wells").getPath();
        ShapeFileWriter writer = new ShapeFileWriter(11);
        double[][] wells = {{500010.0, 3400020.0, 12.5}, {500030.0, 3400000.0, 9.0}};
        for (double[] well : wells) {
            ShapeBuilder shape = new ShapeBuilder(writer.getShapeType());
            shape.addPoint(new ShapePoint(well[0], well[1], well[2]));
            writer.addShape(shape);
        }
        writer.write(base);
        CDbfWriter dbf = new CDbfWriter();
        assertTrue(dbf.create(base + ".dbf"));
        dbf.addField("NAME".getBytes(StandardCharsets.US_ASCII), 4, 0, 10, 0);
        dbf.addField("DEPTH".getBytes(StandardCharsets.US_ASCII), 5, 1, 6, 0);
        dbf.writeStringAttribute(0, 0, "W1".getBytes(StandardCharsets.US_ASCII), 2);
        dbf.writeIntegerAttribute(0, 1, 40);
        dbf.writeStringAttribute(1, 0, "W2".getBytes(StandardCharsets.US_ASCII), 2);
        dbf.writeIntegerAttribute(1, 1, 55);
        dbf.close();

        // the feature library's shapefile import makes one point layer with the .dbf fields
        GisLayerManager layers = GisLayerManager.getInstance();
        assertTrue(layers.importShapefile(base + ".shp"));
        CodeTable layer = layers.getCurrentLayer();
        assertNotNull(layer);
        assertEquals("wells", layer.getName());
        assertEquals(EntityType.ENTITY_TYPE_POINT, layer.getEntityType());
        assertEquals(2, layer.getFieldCount());
        assertEquals("DEPTH", layer.getAttr(1).getName().trim());
        assertEquals(2, layers.getEntityCount(layer));

        // export of all layers in project coordinates writes the points back, with a .prj
        File out = new File(manager.getProjectExportPath(), "gis");
        assertTrue(layers.exportShapefiles(out.getPath(), "UTF-8", true));
        File shp = new File(out, "wells.shp");
        assertTrue(new File(out, "wells.prj").exists());
        assertTrue(new File(out, "wells.dbf").exists());
        try (InputStream is = new FileInputStream(shp)) {
            ShapeFileReader reader = new ShapeFileReader(is);
            for (double[] well : wells) {
                PointZRecord record = (PointZRecord) reader.nextRecord();
                assertEquals(well[0], record.getX(), 1e-6);
                assertEquals(well[1], record.getY(), 1e-6);
                assertEquals(well[2], record.getZ(), 1e-6);
            }
            assertNull(reader.nextRecord());
        }
        // a file that is not a shapefile makes no layer
        assertFalse(layers.importShapefile(base + ".dbf"));

        // a polygon shapefile makes a polygon layer whose field is a ring with its area: 20 m x 10 m
        String fieldBase = new File(in, "field").getPath();
        ShapeFileWriter polygons = new ShapeFileWriter(5);
        ShapeBuilder ring = new ShapeBuilder(polygons.getShapeType());
        double[][] corners = {{500000.0, 3400000.0}, {500000.0, 3400010.0}, {500020.0, 3400010.0}, {500020.0, 3400000.0}, {500000.0, 3400000.0}};
        for (double[] corner : corners) {
            ring.addPoint(new ShapePoint(corner[0], corner[1], 0.0));
        }
        polygons.addShape(ring);
        polygons.write(fieldBase);
        CDbfWriter fieldDbf = new CDbfWriter();
        assertTrue(fieldDbf.create(fieldBase + ".dbf"));
        fieldDbf.addField("NAME".getBytes(StandardCharsets.US_ASCII), 4, 0, 10, 0);
        fieldDbf.writeStringAttribute(0, 0, "F1".getBytes(StandardCharsets.US_ASCII), 2);
        fieldDbf.close();
        assertTrue(layers.importShapefile(fieldBase + ".shp"));
        CodeTable fields = layers.getEntity(layers.getEntityCount() - 1);
        assertEquals(EntityType.ENTITY_TYPE_POLYGON, fields.getEntityType());
        DrawFeature field = layers.findEntry(fields).getItem(0);
        assertTrue(field instanceof PolygonEntity);
        assertEquals(200.0, field.getStartValue(), 1e-6);

        // two more point layers; the well stands on a measured point kept in the layers' point table
        CodeTable wellLayer = pointLayer("Well");
        CodeTable trees = pointLayer("Tree");
        assertTrue(layers.addEntity(wellLayer));
        assertTrue(layers.addEntity(trees));
        CoordSystemRecord record = new CoordSystemRecord();
        record.setRecordDateTime(new tagDateTime());
        long measured = layers.insertPointRecord(record, PointType.POINT_TYPE_SURVEY_SMOOTH);
        assertTrue(measured >= 0);
        PointFeature tree = pointFeature(-1);
        layers.saveEntity(wellLayer, pointFeature(measured), Arrays.asList("W1"));
        layers.saveEntity(trees, tree, Arrays.asList("T1"));

        // deleting the only tree leaves the well's measured point in place
        layers.deleteEntity(trees, tree);
        assertEquals(0, layers.getEntityCount(trees));
        assertEquals(1, layers.getEntityCount(wellLayer));
        assertTrue(layers.loadRecord(measured) instanceof CoordSystemRecord);
    }

    private static CodeTable pointLayer(String name) {
        CodeTable layer = new CodeTable();
        layer.setName(name);
        layer.setEntityType(EntityType.ENTITY_TYPE_POINT);
        ElectricAttributeInfo label = new ElectricAttributeInfo();
        label.setName("Name");
        layer.addAttribute(label);
        return layer;
    }

    private static PointFeature pointFeature(long pointId) {
        IdPointElement vertex = new IdPointElement();
        vertex.easting = 3400000.0;
        vertex.northing = 500000.0;
        vertex.pointId = (int) pointId;
        PointFeature point = new PointFeature();
        point.addElement(vertex);
        point.refreshBounds();
        return point;
    }
}
