package app.dict.io;

import com.map.shapelib.CDbfReader;
import com.melvilor.software.settings.SystemConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import app.cad.entity.EntityType;
import lib.gis.tools.data.esri.shape.reader.ShapeFileReader;
import lib.gis.tools.data.esri.shape.reader.exception.ShapeFormatException;

/**
 * A GIS dictionary: a named list of layer definitions (CodeTable). Stored as a .gdd file: the
 * magic "GDD1", the dictionary name, the count, then each layer's length and byte form.
 */
public class DictionaryFile {

    private static final byte[] MAGIC = {'G', 'D', 'D', '1'};

    protected ArrayList<CodeTable> entities = new ArrayList<>();
    private String dicName = "";

    public String getDicName() {
        return dicName;
    }

    public void setDicName(String dicName) {
        this.dicName = dicName == null ? "" : dicName;
    }

    public int getEntityCount() {
        return entities.size();
    }

    public CodeTable getEntity(int index) {
        return entities.get(index);
    }

    public boolean addEntity(CodeTable code) {
        return entities.add(code);
    }

    public boolean removeEntity(CodeTable code) {
        return entities.remove(code);
    }

    public boolean removeEntityAt(int index) {
        if (index < 0 || index >= entities.size()) {
            return false;
        }
        return removeEntity(entities.get(index));
    }

    public void clearEntities() {
        entities.clear();
    }

    /** Replaces the layers with those of a .gdd file; false (and nothing loaded) when it is not one. */
    public boolean load(String fileName) {
        byte[] data;
        try (InputStream is = new FileInputStream(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = is.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            data = out.toByteArray();
        } catch (IOException e) {
            return false;
        }
        if (data.length < MAGIC.length || !Arrays.equals(Arrays.copyOf(data, MAGIC.length), MAGIC)) {
            return false;
        }
        ArrayList<CodeTable> tables = new ArrayList<>();
        String name;
        try {
            AttrItem.Reader reader = new AttrItem.Reader(data, MAGIC.length);
            name = reader.readString();
            int count = reader.readInt();
            for (int i = 0; i < count; i++) {
                CodeTable table = new CodeTable();
                if (!table.parseBytes(reader.readBytes())) {
                    return false;
                }
                tables.add(table);
            }
        } catch (IndexOutOfBoundsException e) {
            return false;
        }
        clearEntities();
        setDicName(name);
        for (CodeTable table : tables) {
            addEntity(table);
        }
        return true;
    }

    public boolean saveGdd(String fileName) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(MAGIC, 0, MAGIC.length);
        AttrItem.writeString(out, dicName);
        AttrItem.writeInt(out, entities.size());
        for (CodeTable table : entities) {
            byte[] bytes = table.toBytes();
            AttrItem.writeInt(out, bytes.length);
            out.write(bytes, 0, bytes.length);
        }
        File parent = new File(fileName).getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream os = new FileOutputStream(fileName)) {
            os.write(out.toByteArray());
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    /**
     * Adds one layer made from a shapefile: named after the file, typed by the shapes, with one
     * attribute per .dbf field (integer, real or text).
     */
    public boolean loadShp(String shpFileName) {
        EntityType entityType;
        try (InputStream is = new FileInputStream(shpFileName)) {
            ShapeFileReader reader = new ShapeFileReader(is);
            switch (reader.getHeader().getShapeTypeCode() % 10) {
            case 1:
                entityType = EntityType.ENTITY_TYPE_POINT;
                break;
            case 3:
                entityType = EntityType.ENTITY_TYPE_POLYLINE;
                break;
            case 5:
                entityType = EntityType.ENTITY_TYPE_POLYGON;
                break;
            default:
                return false;
            }
        } catch (IOException | ShapeFormatException e) {
            return false;
        }
        String baseName = shpFileName.substring(0, shpFileName.length() - 4);
        CDbfReader dbfReader = new CDbfReader();
        if (!dbfReader.open(baseName + ".dbf")) {
            return false;
        }
        CodeTable table = new CodeTable();
        table.setName(baseName.substring(baseName.lastIndexOf('/') + 1));
        table.setEntityType(entityType);
        for (int i = 0; i < dbfReader.getFieldCount(); i++) {
            AttrItem item;
            switch (dbfReader.getFieldType(i)) {
            case 1:
                item = new GisIntAttrModel();
                break;
            case 2:
                item = new GisDoubleAttrModel();
                break;
            default:
                item = new ElectricAttributeInfo();
                break;
            }
            String name;
            try {
                name = new String(dbfReader.getFieldName(i), SystemConfig.getInstance().getEffectiveTextEncoding());
            } catch (UnsupportedEncodingException e) {
                name = new String(dbfReader.getFieldName(i), StandardCharsets.UTF_8);
            }
            item.setName(name);
            table.addAttribute(item);
        }
        dbfReader.close();
        if (table.getFieldCount() > 0) {
            table.setLabel1Index(0);
        }
        return addEntity(table);
    }
}
