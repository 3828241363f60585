package app.shape.writer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import lib.gis.tools.data.esri.shape.reader.ShapeFileReader;
import lib.gis.tools.data.esri.shape.reader.header.ShapeFileHeader;
import lib.gis.tools.data.esri.shape.reader.record.ShapeType;
import lib.gis.tools.data.esri.shape.reader.record.points.PointZRecord;
import lib.gis.tools.data.esri.shape.reader.record.points.PolylineZRecord;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ShapeFileWriterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void writtenShapesReadBack() throws Exception {
        String base = new File(folder.getRoot(), "lines").getPath();
        ShapeFileWriter writer = new ShapeFileWriter(13);
        ShapeBuilder first = new ShapeBuilder(writer.getShapeType());
        first.addPoint(new ShapePoint(500010.0, 3400020.0, 12.5));
        first.addPoint(new ShapePoint(500030.0, 3400000.0, 13.5));
        writer.addShape(first);
        ShapeBuilder second = new ShapeBuilder(writer.getShapeType());
        second.addPoint(new ShapePoint(499990.0, 3400050.0, 9.0));
        second.addPoint(new ShapePoint(500000.0, 3400040.0, 8.0));
        second.addPoint(new ShapePoint(500005.0, 3400045.0, 7.0));
        writer.addShape(second);
        writer.write(base);

        try (InputStream is = new FileInputStream(base + ".shp")) {
            ShapeFileReader reader = new ShapeFileReader(is);
            ShapeFileHeader header = reader.getHeader();
            // The header box covers every vertex of both shapes.
            assertEquals(499990.0, header.getMinX(), 0.0);
            assertEquals(500030.0, header.getMaxX(), 0.0);
            assertEquals(3400000.0, header.getMinY(), 0.0);
            assertEquals(3400050.0, header.getMaxY(), 0.0);

            PolylineZRecord line = (PolylineZRecord) reader.nextRecord();
            assertEquals(ShapeType.POLYLINE_Z, line.getShapeType());
            assertEquals(1, line.getNumberOfParts());
            assertEquals(2, line.getPointsOfPart(0).length);
            assertEquals(3400000.0, line.getPointsOfPart(0)[1].getY(), 0.0);
            assertArrayEquals(new double[] {12.5, 13.5}, line.getZOfPart(0), 0.0);
            line = (PolylineZRecord) reader.nextRecord();
            assertEquals(3, line.getPointsOfPart(0).length);
            assertArrayEquals(new double[] {9.0, 8.0, 7.0}, line.getZOfPart(0), 0.0);
            assertNull(reader.nextRecord());
        }
        // The index holds one 8-byte entry per record after its 100-byte header.
        assertEquals(116, new File(base + ".shx").length());
    }

    @Test
    public void pointShapesKeepTheirHeight() throws Exception {
        String base = new File(folder.getRoot(), "points").getPath();
        ShapeFileWriter writer = new ShapeFileWriter(11);
        ShapeBuilder point = new ShapeBuilder(writer.getShapeType());
        point.addPoint(new ShapePoint(113.25, 22.5, 35.0));
        writer.addShape(point);
        writer.write(base);

        try (InputStream is = new FileInputStream(base + ".shp")) {
            ShapeFileReader reader = new ShapeFileReader(is);
            PointZRecord record = (PointZRecord) reader.nextRecord();
            assertEquals(113.25, record.getX(), 0.0);
            assertEquals(22.5, record.getY(), 0.0);
            assertEquals(35.0, record.getZ(), 0.0);
        }
    }
}
