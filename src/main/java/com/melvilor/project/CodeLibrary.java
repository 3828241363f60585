package com.melvilor.project;

import com.melvilor.base.ByteUtils;
import com.melvilor.project.format.CodeImportFormat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * A feature-code library: its name, its .cdb path ("@" stands for the code library folder), the
 * access level (256 and above: the user may edit it), the codes (StyledFeature) and how often each
 * code was picked ("common use"). A .cdb file holds the code count, each code's length and bytes,
 * then the common-use count and its (index, count) pairs.
 */
public class CodeLibrary {

    public String name = "";
    public String path = "";
    public int accessLevel = 256;
    public int itemCount = 0;

    private ArrayList<StyledFeature> items = new ArrayList<>();
    private final ArrayList<Integer> commonUseList = new ArrayList<>();
    private final ArrayList<Integer> commonUseCounts = new ArrayList<>();

    /** The .cdb path with "@" resolved to the code library folder. */
    public String getFilePath() {
        if (path.startsWith("@")) {
            return CodeImportFormat.getInstance().getTempDir() + path.substring(1);
        }
        return path;
    }

    public ArrayList<StyledFeature> getItems() {
        return items;
    }

    public void setItems(ArrayList<StyledFeature> features) {
        items = new ArrayList<>(features);
        itemCount = items.size();
        commonUseList.clear();
        commonUseCounts.clear();
    }

    public int getItemCount() {
        return items.size();
    }

    public StyledFeature getItem(int index) {
        return items.get(index);
    }

    public void clearItems() {
        items.clear();
        itemCount = 0;
        clearCommonUse();
    }

    /** The code whose name is the given one, or null. */
    public StyledFeature findFeature(String featureName) {
        for (StyledFeature feature : items) {
            if (feature.name.equals(featureName)) {
                return feature;
            }
        }
        return null;
    }

    /** The code whose code text is the given one, or null. */
    public StyledFeature findCode(String code) {
        for (StyledFeature feature : items) {
            if (feature.code.equals(code)) {
                return feature;
            }
        }
        return null;
    }

    /** Indexes of the codes picked so far, most picked first. */
    public ArrayList<Integer> getCommonUseList() {
        return new ArrayList<>(commonUseList);
    }

    public int getCommonUseCount(int index) {
        int position = commonUseList.indexOf(index);
        return position < 0 ? 0 : commonUseCounts.get(position);
    }

    /** Counts one more pick of the code at the index, keeping the list ordered by count. */
    public void addCommonUse(int index) {
        if (index < 0 || index >= items.size()) {
            return;
        }
        int position = commonUseList.indexOf(index);
        int count = 1;
        if (position >= 0) {
            count = commonUseCounts.get(position) + 1;
            commonUseList.remove(position);
            commonUseCounts.remove(position);
        }
        int insert = 0;
        while (insert < commonUseCounts.size() && commonUseCounts.get(insert) >= count) {
            insert++;
        }
        commonUseList.add(insert, index);
        commonUseCounts.add(insert, count);
    }

    public void clearCommonUse() {
        commonUseList.clear();
        commonUseCounts.clear();
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        byte[] b = new byte[4];
        ByteUtils.writeInt(value, b, 0);
        out.write(b, 0, 4);
    }

    /** Replaces the codes with those of a .cdb file; false (nothing changed) when it can't be read. */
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
        if (data.length < 4) {
            return false;
        }
        ArrayList<StyledFeature> features = new ArrayList<>();
        int count = ByteUtils.readInt(data, 0);
        int pos = 4;
        for (int i = 0; i < count; i++) {
            if (pos + 4 > data.length) {
                return false;
            }
            int len = ByteUtils.readInt(data, pos);
            pos += 4;
            if (len < 0 || pos + len > data.length) {
                return false;
            }
            StyledFeature feature = new StyledFeature();
            feature.fromBytes(Arrays.copyOfRange(data, pos, pos + len));
            features.add(feature);
            pos += len;
        }
        setItems(features);
        if (pos + 4 <= data.length) {
            int useCount = ByteUtils.readInt(data, pos);
            pos += 4;
            for (int i = 0; i < useCount && pos + 8 <= data.length; i++) {
                int index = ByteUtils.readInt(data, pos);
                int uses = ByteUtils.readInt(data, pos + 4);
                pos += 8;
                if (index >= 0 && index < items.size()) {
                    commonUseList.add(index);
                    commonUseCounts.add(uses);
                }
            }
        }
        return true;
    }

    public boolean save(String fileName) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeInt(out, items.size());
        for (StyledFeature feature : items) {
            byte[] bytes = feature.toBytes();
            writeInt(out, bytes.length);
            out.write(bytes, 0, bytes.length);
        }
        writeInt(out, commonUseList.size());
        for (int i = 0; i < commonUseList.size(); i++) {
            writeInt(out, commonUseList.get(i));
            writeInt(out, commonUseCounts.get(i));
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
        itemCount = items.size();
        return true;
    }

    /** Loads the codes from the library's own file. */
    public boolean loadItems() {
        return load(getFilePath());
    }

    /** Saves the codes to the library's own file. */
    public boolean saveItems() {
        return save(getFilePath());
    }
}
