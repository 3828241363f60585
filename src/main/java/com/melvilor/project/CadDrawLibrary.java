package com.melvilor.project;

import com.melvilor.base.ByteUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * A CAD drawing library: named entity templates (EntityRecord) kept in a .caf file. Its path may
 * start with "@" for the library folder; code 256 and above marks a user library (lower codes are
 * built in). A .caf file holds "CAF", the version, the name, the record count, then each record's
 * length and bytes.
 */
public class CadDrawLibrary {

    public static final int VERSION = 0x0100;
    private static final byte[] MAGIC = {'C', 'A', 'F'};

    public String name = "";
    public String path = "";
    public String subtitle = "";
    public int code = 256;
    public int version = VERSION;
    public int itemCount = 0;

    private ArrayList<EntityRecord> items = new ArrayList<>();

    /** The .caf path with "@" resolved to the library folder. */
    public String getFilePath() {
        if (path.startsWith("@")) {
            return CadDrawLibraryManager.getInstance().getRootPath() + path.substring(1);
        }
        return path;
    }

    public ArrayList<EntityRecord> getItems() {
        return items;
    }

    public void setItems(ArrayList<EntityRecord> records) {
        items = new ArrayList<>(records);
        itemCount = items.size();
    }

    public int getCount() {
        return items.size();
    }

    /** The record at the index, or null outside the list. */
    public EntityRecord getRecord(int index) {
        if (index < 0 || index >= items.size()) {
            return null;
        }
        return items.get(index);
    }

    /** Frees the records kept in memory; the library entry stays. */
    public void releaseItems() {
        items = new ArrayList<>();
    }

    /** Reads name, version and records from a .caf file; false (nothing changed) when it isn't one. */
    public boolean loadFile(String fileName) {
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
        if (data.length < 15 || !Arrays.equals(Arrays.copyOf(data, 3), MAGIC)) {
            return false;
        }
        int pos = 3;
        int fileVersion = ByteUtils.readInt(data, pos);
        pos += 4;
        int nameLength = ByteUtils.readInt(data, pos);
        pos += 4;
        if (nameLength < 0 || pos + nameLength + 4 > data.length) {
            return false;
        }
        String fileName2 = new String(data, pos, nameLength, StandardCharsets.UTF_8);
        pos += nameLength;
        int count = ByteUtils.readInt(data, pos);
        pos += 4;
        ArrayList<EntityRecord> records = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            if (pos + 4 > data.length) {
                return false;
            }
            int len = ByteUtils.readInt(data, pos);
            pos += 4;
            if (len < 0 || pos + len > data.length) {
                return false;
            }
            EntityRecord record = new EntityRecord();
            record.fromBytes(Arrays.copyOfRange(data, pos, pos + len));
            records.add(record);
            pos += len;
        }
        version = fileVersion;
        name = fileName2;
        setItems(records);
        return true;
    }

    public boolean loadItems() {
        return loadFile(getFilePath());
    }

    /** Writes the library to its own file. */
    public boolean writeFile() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4];
        out.write(MAGIC, 0, MAGIC.length);
        ByteUtils.writeInt(version, b, 0);
        out.write(b, 0, 4);
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        ByteUtils.writeInt(nameBytes.length, b, 0);
        out.write(b, 0, 4);
        out.write(nameBytes, 0, nameBytes.length);
        ByteUtils.writeInt(items.size(), b, 0);
        out.write(b, 0, 4);
        for (EntityRecord record : items) {
            byte[] bytes = record.toBytes();
            ByteUtils.writeInt(bytes.length, b, 0);
            out.write(b, 0, 4);
            out.write(bytes, 0, bytes.length);
        }
        File file = new File(getFilePath());
        if (file.getParentFile() != null && !file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        try (OutputStream os = new FileOutputStream(file)) {
            os.write(out.toByteArray());
        } catch (IOException e) {
            return false;
        }
        itemCount = items.size();
        return true;
    }

    /** Saves the library list this entry (name, count) belongs to. */
    public void updateSummary() {
        CadDrawLibraryManager.getInstance().save();
    }
}
