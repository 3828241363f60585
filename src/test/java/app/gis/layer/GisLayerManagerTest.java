package app.gis.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.map.shapelib.CDbfWriter;
import com.melvilor.coordconvert.tagCoordinateSystemParameter;
import com.melvilor.project.ProjectManageActivity;
import com.melvilor.project.ProjectManager;
import com.melvilor.setting.coordsystem.SystemType;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.cad.entity.EntityType;
import app.dict.io.CodeTable;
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
    }
}
