package app.dict.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.cad.entity.EntityType;

@RunWith(RobolectricTestRunner.class)
public class DictionaryFileTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void dictionarySavedAsGddLoadsBackWithItsTypedAttributes() throws Exception {
        DictionaryFile dictionary = new DictionaryFile();
        dictionary.setDicName("Utilities");
        CodeTable wells = new CodeTable();
        wells.setName("Wells");
        wells.setNote("water");
        wells.setEntityType(EntityType.ENTITY_TYPE_POINT);
        GisIntAttrModel depth = new GisIntAttrModel();
        depth.setName("Depth");
        depth.setUnit("m");
        depth.setIncrement(2);
        depth.setDefaultType(DefaultType.DEFAULT_TYPE_LAST);
        wells.addAttribute(depth);
        GisDoubleAttrModel flow = new GisDoubleAttrModel();
        flow.setName("Flow");
        flow.setDecimals(3);
        wells.addAttribute(flow);
        ElectricAttributeInfo owner = (ElectricAttributeInfo) AttributeFactory.ENTITY_ATTRIBUTE_STYLE_MENU.createItem();
        owner.setName("Owner");
        owner.setDefaultValue("city");
        owner.setEnterType(EnterType.ENTER_TYPE_HIDE);
        wells.addAttribute(owner);
        wells.addAttribute(new CheckBoxAttrItem());
        wells.setLabel1Index(2);
        dictionary.addEntity(wells);
        CodeTable pipes = new CodeTable();
        pipes.setName("Pipes");
        pipes.setEntityType(EntityType.ENTITY_TYPE_POLYLINE);
        dictionary.addEntity(pipes);
        File gdd = new File(folder.getRoot(), "Utilities.gdd");
        assertTrue(dictionary.saveGdd(gdd.getPath()));

        DictionaryFile loaded = new DictionaryFile();
        assertTrue(loaded.load(gdd.getPath()));
        assertEquals("Utilities", loaded.getDicName());
        assertEquals(2, loaded.getEntityCount());
        CodeTable table = loaded.getEntity(0);
        assertEquals("Wells", table.getName());
        assertEquals("water", table.getNote());
        assertEquals(EntityType.ENTITY_TYPE_POINT, table.getEntityType());
        assertEquals(2, table.getLabel1Index());
        assertEquals(4, table.getFieldCount());
        GisIntAttrModel depthBack = (GisIntAttrModel) table.getAttr(0);
        assertEquals("m", depthBack.getUnit());
        assertEquals(2, depthBack.getIncrement());
        assertEquals(DefaultType.DEFAULT_TYPE_LAST, depthBack.getDefaultType());
        assertEquals(3, ((GisDoubleAttrModel) table.getAttr(1)).getDecimals());
        assertEquals(AttributeFactory.ENTITY_ATTRIBUTE_STYLE_MENU, table.getAttr(2).getAttributeType());
        assertEquals("city", table.getAttr(2).getDefaultValue());
        assertEquals(EnterType.ENTER_TYPE_HIDE, table.getAttr(2).getEnterType());
        assertEquals(AttributeFactory.ENTITY_ATTRIBUTE_STYLE_CHECK_BOX, table.getAttr(3).getAttributeType());
        assertEquals(EntityType.ENTITY_TYPE_POLYLINE, loaded.getEntity(1).getEntityType());
        assertEquals(0, loaded.getEntity(1).getFieldCount());

        // a file that is not a dictionary, or one cut short, loads nothing and keeps what was there
        File other = folder.newFile("other.gdd");
        try (FileOutputStream out = new FileOutputStream(other)) {
            out.write("GDX1 not a dictionary".getBytes());
        }
        assertFalse(loaded.load(other.getPath()));
        byte[] full = Files.readAllBytes(gdd.toPath());
        Files.write(other.toPath(), Arrays.copyOf(full, full.length - 10));
        assertFalse(loaded.load(other.getPath()));
        assertEquals("Utilities", loaded.getDicName());
        assertEquals(2, loaded.getEntityCount());
    }
}
