package com.melvilor.layer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.cad.entity.EntityType;
import app.shape.writer.ShapeBuilder;
import app.shape.writer.ShapeFileWriter;
import app.shape.writer.ShapePoint;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShapefileLayerTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /** A dBASE III table as GIS programs write it: NAME C(10), NUM N(5,0), H N(8,2). */
  private static void writeDbf(File file, String[][] rows) throws Exception {
    String[] names = {"NAME", "NUM", "H"};
    char[] types = {'C', 'N', 'N'};
    int[] widths = {10, 5, 8};
    int[] decimals = {0, 0, 2};
    int headerLength = 32 + 32 * names.length + 1;
    int recordLength = 1 + 10 + 5 + 8;
    ByteBuffer b = ByteBuffer.allocate(headerLength + rows.length * recordLength + 1).order(ByteOrder.LITTLE_ENDIAN);
    b.put(0, (byte) 3).putInt(4, rows.length).putShort(8, (short) headerLength).putShort(10, (short) recordLength);
    for (int i = 0; i < names.length; i++) {
      b.position(32 + 32 * i);
      b.put(names[i].getBytes(StandardCharsets.US_ASCII));
      b.put(32 + 32 * i + 11, (byte) types[i]).put(32 + 32 * i + 16, (byte) widths[i]).put(32 + 32 * i + 17, (byte) decimals[i]);
    }
    b.put(headerLength - 1, (byte) 0x0D);
    b.position(headerLength);
    for (String[] row : rows) {
      b.put((byte) ' ');
      b.put(String.format("%-10s%5s%8s", row[0], row[1], row[2]).getBytes(StandardCharsets.US_ASCII));
    }
    b.put((byte) 0x1A);
    try (FileOutputStream out = new FileOutputStream(file)) {
      out.write(b.array());
    }
  }

  private static ShapefileLayer load(String path) {
    ShapefileLayer layer = new ShapefileLayer();
    layer.sourcePath = path;
    assertTrue(layer.load());
    return layer;
  }

  @Test
  public void shapefileLayerReadsAndSavesItsTable() throws Exception {
    String base = new File(folder.getRoot(), "wells").getPath();
    ShapeFileWriter writer = new ShapeFileWriter(11);
    double[][] points = {{500010.0, 3400020.0, 12.5}, {500030.0, 3400000.0, 13.5}};
    for (double[] p : points) {
      ShapeBuilder shape = new ShapeBuilder(writer.getShapeType());
      shape.addPoint(new ShapePoint(p[0], p[1], p[2]));
      writer.addShape(shape);
    }
    writer.write(base);
    writeDbf(new File(base + ".dbf"), new String[][] {{"W1", "7", "12.50"}, {"W2", "42", "-3.25"}});

    ShapefileLayer layer = load(base + ".shp");
    assertEquals(EntityType.ENTITY_TYPE_SHP_POINT, layer.getEntityType());
    assertFalse(layer.isLatLonLayer());
    assertArrayEquals(new String[] {"NAME", "NUM", "H"}, layer.getFieldNames());
    assertEquals("W2", layer.getFieldValue(1, 0));
    assertEquals("42", layer.getFieldValue(1, 1));
    assertEquals("-3.25", layer.getFieldValue(1, 2));
    assertEquals("12.5", layer.getFieldValue(0, 2));
    // a field or record outside the table gives nothing
    assertEquals("", layer.getFieldValue(0, 3));
    assertEquals("", layer.getFieldValue(5, 0));

    // the copy keeps the shapes, the field names and the text of each record
    String copy = new File(folder.getRoot(), "copy.shp").getPath();
    assertTrue(layer.saveAs(copy));
    ShapefileLayer saved = load(copy);
    assertEquals(EntityType.ENTITY_TYPE_SHP_POINT, saved.getEntityType());
    assertArrayEquals(new String[] {"NAME", "NUM", "H"}, saved.getFieldNames());
    assertEquals("W1", saved.getFieldValue(0, 0));
    assertEquals("W2", saved.getFieldValue(1, 0));
  }

  @Test
  public void shapefileWithoutTableOrShapes() throws Exception {
    String base = new File(folder.getRoot(), "bare").getPath();
    ShapeFileWriter writer = new ShapeFileWriter(11);
    ShapeBuilder shape = new ShapeBuilder(writer.getShapeType());
    shape.addPoint(new ShapePoint(113.25, 22.5, 35.0));
    writer.addShape(shape);
    writer.write(base);
    ShapefileLayer layer = load(base + ".shp");
    assertTrue(layer.isLatLonLayer());
    assertNull(layer.getFieldNames());
    assertEquals("", layer.getFieldValue(0, 0));

    // a file that is not a shapefile is refused
    File text = folder.newFile("notes.shp");
    try (FileOutputStream out = new FileOutputStream(text)) {
      out.write("not a shapefile".getBytes(StandardCharsets.US_ASCII));
    }
    ShapefileLayer other = new ShapefileLayer();
    other.sourcePath = text.getPath();
    assertFalse(other.load());
  }
}
