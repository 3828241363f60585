/*
 * Keeps one shared list of electric line file records, loaded from "ConfigElectricLineLibrary.ini"
 * in the project config folder on the first getInstance call and written back in full by save.
 * importLine parses a line file, drops any record stored under the same path, appends a new record
 * and saves at once. Records are matched by file path, ignoring case, and never by display name.
 * Each record's index field is its list position plus 256, and removeLine renumbers the rest to
 * keep that rule.
 */
package com.melvilor.survey.electric;

import com.melvilor.base.IniFile;
import com.melvilor.base.TextUtil;
import com.melvilor.project.ProjectManager;

import java.util.ArrayList;

public class ElectricLineLibrary {
    /**
     * Created and loaded on the first getInstance call; later calls reuse it even if that load
     * failed.
     */
    private static ElectricLineLibrary instance = null;

    /**
     * List position is the key for getLine and is what save numbers from 1.
     */
    protected ArrayList<ElectricFileInfo> lines = new ArrayList<>();

    private IniFile config = new IniFile();

    /**
     * A failed load still returns an empty instance, and no later call retries the load.
     */
    public static ElectricLineLibrary getInstance() {
        if (instance == null) {
            instance = new ElectricLineLibrary();
            instance.load();
        }

        return instance;
    }

    /**
     * The index is taken from the size before the add, so it equals the new position plus 256;
     * e.g. adding to a list of two gives 258. The return value is the position, not the index.
     */
    public int addLine(ElectricFileInfo item) {
        item.index = lines.size() + 256;
        lines.add(item);

        return lines.size() - 1;
    }

    /**
     * Out-of-range positions give null instead of throwing.
     */
    public ElectricFileInfo getLine(int index) {
        if (index < 0 || index >= getCount()) {
            return null;
        }

        return lines.get(index);
    }

    /**
     * Null or empty names give null; otherwise the first record whose path matches, ignoring case,
     * wins.
     */
    public ElectricFileInfo findLine(String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }

        for (int i = 0; i < lines.size(); i++) {
            if (name.equalsIgnoreCase(lines.get(i).getFilePath())) {
                return lines.get(i);
            }
        }

        return null;
    }


    /**
     * name must not be null; gives -1 when no path matches.
     */
    public int indexOfLine(String name) {
        for (int i = 0; i < lines.size(); i++) {
            if (name.equalsIgnoreCase(lines.get(i).getFilePath())) {
                return i;
            }
        }

        return -1;
    }

    public void importLine(String szFilePath) {
        // Drops any record whose stored path equals szFilePath before the file is parsed.
        removeLine(szFilePath);

        ElectricLine polyLine = new ElectricLine();
        // If parsing fails, nothing is added and nothing is saved.
        if (!polyLine.loadFromString(szFilePath)) {
            return;
        }

        ElectricFileInfo item = new ElectricFileInfo();
        item.name = polyLine.getLineName();
        // indexOf returning 0 means the path begins with the project path; e.g. project "/p/x" and
        // file "/p/x/a.txt" is stored as "@/a.txt".
        if (szFilePath.indexOf(ProjectManager.getInstance().getProjectPath()) == 0) {
            item.filePath = szFilePath.replace(ProjectManager.getInstance().getProjectPath(), "@");
        } else {
            item.filePath = szFilePath;
        }
        // mode holds the point count, endValue the total length and startValue the start mileage,
        // matching the keys save writes.
        item.mode = polyLine.getPointCount();
        item.endValue = polyLine.getTotalLength();
        item.startValue = polyLine.getStartMileage();

        addLine(item);
        save();
    }

    public boolean load() {
        // Cleared first, so an unreadable file leaves the library empty and returns false.
        lines.clear();

        String fileName = ProjectManager.getInstance().getConfigPath() + "/ConfigElectricLineLibrary.ini";
        if (!config.load(fileName)) {
            return false;
        }

        config.getString("[Version]");
        int nCount = config.getInt("[ElectricLineCount]");

        for (int i = 0; i < nCount; i++) {
            ElectricFileInfo item = new ElectricFileInfo();

            item.index = i + 256;
            // Keys are numbered from 1, so list position i reads the keys ending in i+1.
            item.name = config.getString(TextUtil.format2("[ElectricLineName%d]", i + 1));
            item.filePath = config.getString(TextUtil.format2("[ElectricLineFilePath%d]", i + 1));
            item.mode = config.getInt(TextUtil.format2("[ElectricLineItemCount%d]", i + 1));
            item.startValue = config.getDouble(TextUtil.format2("[ElectricLineStartMileage%d]", i + 1));
            item.endValue = config.getDouble(TextUtil.format2("[ElectricLineTotalLength%d]", i + 1));

            addLine(item);
        }

        return true;
    }

    /**
     * Only the first matching record is removed. The remaining indexes are then reset to position
     * plus 256.
     */
    public boolean removeLine(String name) {
        for (int i = 0; i < lines.size(); i++) {
            if (!name.equalsIgnoreCase(lines.get(i).getFilePath())) {
                continue;
            }

            lines.remove(i);
            for (int n = 0; n < lines.size(); n++) {
                lines.get(n).index = n + 256;
            }

            return true;
        }

        return false;
    }

    public void save() {
        String fileName = ProjectManager.getInstance().getConfigPath() + "/ConfigElectricLineLibrary.ini";

        config.setString("[Version]", "V1.0.0");

        // The count is written first, then five keys per record, numbered from 1 as load expects.
        config.setInt("[ElectricLineCount]", lines.size());
        for (int i = 0; i < lines.size(); i++) {
            ElectricFileInfo item = lines.get(i);

            config.setString(TextUtil.format2("[ElectricLineName%d]", i + 1), item.name);
            config.setString(TextUtil.format2("[ElectricLineFilePath%d]", i + 1), item.filePath);
            config.setInt(TextUtil.format2("[ElectricLineItemCount%d]", i + 1), item.mode);
            config.setDouble(TextUtil.format2("[ElectricLineStartMileage%d]", i + 1), item.startValue);
            config.setDouble(TextUtil.format2("[ElectricLineTotalLength%d]", i + 1), item.endValue);
        }

        config.save(fileName);
    }

    public int getCount() {
        return lines.size();
    }
}
