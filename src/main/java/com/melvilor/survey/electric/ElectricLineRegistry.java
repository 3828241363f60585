/*
 * Holds one shared in-memory list of stakeout layouts, each tied to a centre point, and stores
 * them one per text line in a ".tow" file in the project config folder. That file's name comes
 * from the last "/" segment of the configured stakeout file path. findLine and updateLine locate
 * layouts with matchesPoint on a point, and updateLine either refreshes the matching layout or
 * appends a new one. loadFromFile replaces the list, and saveToFile writes a ".temp" file before
 * moving it over the target.
 */
package com.melvilor.survey.electric;

import com.melvilor.base.ByteQueue;
import com.melvilor.base.TextFileAccess;
import com.melvilor.base.TextUtil;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.config.ElectricLineStakeoutConfig;

import app.cad.entity.PointEntity;

import java.util.ArrayList;

public class ElectricLineRegistry  {
    private static ElectricLineRegistry instance = null;

    private ArrayList<ElectricStakeoutLayout> lines = new ArrayList<>();

    /**
     * Nothing is loaded here; loadFromFile must be called to fill the list.
     */
    public static ElectricLineRegistry getInstance() {
        if (instance == null) {
            instance = new ElectricLineRegistry();
        }

        return instance;
    }

    /**
     * Gives the first layout whose matchesPoint accepts the point, or null for a null point or no
     * match.
     */
    public ElectricStakeoutLayout findLine(PointEntity line) {
        if (line == null) {
            return null;
        }

        for (int i = 0; i < lines.size(); ++i) {
            ElectricStakeoutLayout item = lines.get(i);

            if (item.matchesPoint(line)) {
                return item;
            }
        }

        return null;
    }

    public boolean loadFromFile() {
        // Cleared first, so any failure below returns false and leaves the list empty.
        lines.clear();

        String szLineLibraryName = ElectricLineStakeoutConfig.getInstance().getFilePath();
        // A configured path with no "/" gives no file name, so it returns false.
        if (szLineLibraryName.indexOf("/") < 0) {
            return false;
        }

        // The substring keeps the leading "/"; e.g. "/data/lineA" becomes "/lineA", and the file
        // read is the project config path followed by "/lineA.tow".
        szLineLibraryName = szLineLibraryName.substring(szLineLibraryName.lastIndexOf("/"));
        szLineLibraryName = ProjectManager.getInstance().getProjectConfigPath() + szLineLibraryName + ".tow";

        ByteQueue byteQueue = (new TextFileAccess(szLineLibraryName)).readContent(0);
        if (byteQueue == null) {
            return false;
        }

        // Reads until readLine gives null. Blank lines are skipped, and lines that parseParams
        // rejects are dropped without error.
        for (;;) {
            String szLine = byteQueue.readLine();
            if (szLine == null) {
                break;
            }

            if (szLine.isEmpty()) {
                continue;
            }

            ElectricStakeoutLayout item = new ElectricStakeoutLayout();
            if (item.parseParams(szLine)) {
                lines.add(item);
            }
        }

        return true;
    }

    public boolean saveToFile() {
        String szLineLibraryName = ElectricLineStakeoutConfig.getInstance().getFilePath();
        if (szLineLibraryName.indexOf("/") < 0) {
            return false;
        }

        szLineLibraryName = szLineLibraryName.substring(szLineLibraryName.lastIndexOf("/"));
        szLineLibraryName = ProjectManager.getInstance().getProjectConfigPath() + szLineLibraryName + ".tow";

        // Lines go to a ".temp" file first, and the target is only replaced by the move at the
        // end; any temp file left from before is deleted.
        TextFileAccess textFileAccess = new TextFileAccess(szLineLibraryName + ".temp");

        if (textFileAccess.fileExists()) {
            textFileAccess.deleteFile();
        }
        if (!textFileAccess.openForWrite()) {
            return false;
        }

        for (int i = 0; i < lines.size(); ++i) {
            ElectricStakeoutLayout item = lines.get(i);
            // One layout per line, each ending in CRLF.
            textFileAccess.writeString(TextUtil.format2("%s\r\n", item.toString()));
        }

        textFileAccess.moveTo(szLineLibraryName);

        return true;
    }

    /**
     * Null items and items with no centre are ignored. Matching is by the item's centre point.
     */
    public void updateLine(ElectricStakeoutLayout item) {
        if (item == null || null == item.getCenter()) {
            return;
        }

        boolean bResult = false;
        for (int i = 0; i < lines.size(); ++i) {
            ElectricStakeoutLayout line = lines.get(i);

            if (line.matchesPoint(item.getCenter())) {
                // When item is already the stored instance, copyFrom is skipped.
                if (line != item) {
                    line.copyFrom(item);
                }
                bResult = true;
                break;
            }
        }

        if (!bResult) {
            // With no match, a fresh layout filled by copyFrom is appended, not item itself.
            ElectricStakeoutLayout newLine = new ElectricStakeoutLayout();

            newLine.copyFrom(item);

            lines.add(newLine);
        }
    }
}
