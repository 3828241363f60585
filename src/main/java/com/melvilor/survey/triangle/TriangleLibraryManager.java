/*
 * Holds the list of surface models and a most-recent-first list of their paths, each saved as
 * ConfigTriangleLibrary.ini. The library file lives under the app config path (loadItems,
 * saveItems) and the recent list under the project config path (loadRecentPaths, saveRecentList).
 * Each item's formatType is its list index plus 256 and is renumbered after a removal. Adding or
 * replacing an item moves its path to the front of the recent list and rewrites the recent file.
 * Recent entries missing from the library are imported when their file exists.
 */
package com.melvilor.survey.triangle;

import com.melvilor.base.IniFile;
import com.melvilor.base.TextUtil;
import com.melvilor.project.ProjectManager;

import java.io.File;
import java.util.ArrayList;

public class TriangleLibraryManager
{
    private static TriangleLibraryManager instance = null;

    private ArrayList<TriangleNetModel> items = new ArrayList<TriangleNetModel>();

    /**
     * Newest first; addRecentPath keeps each path at most once.
     */
    private ArrayList<String> recentPaths = new ArrayList<String>();

    /**
     * Shared by loadItems, loadRecentPaths and saveItems; saveRecentList builds its own.
     */
    private IniFile config = new IniFile();

    /**
     * The first call also loads the library from the config path.
     */
    public static TriangleLibraryManager getInstance()
    {
        if (TriangleLibraryManager.instance == null)
        {
            TriangleLibraryManager.instance = new TriangleLibraryManager();

            TriangleLibraryManager.instance.loadItems();
        }

        return TriangleLibraryManager.instance;
    }

    /**
     * Writes the count and each path by 1-based slot, plus name, triangle count and heights for
     * paths found in the library.
     */
    private void saveRecentList()
    {
        String strIniFileName = ProjectManager.getInstance().getProjectConfigPath() + "/ConfigTriangleLibrary.ini";
        IniFile config = new IniFile();
        config.setString("[Version]", "V1.0.0");

        config.setInt("[TriangleItemCount]", recentPaths.size());
        for (int i = 0; i < recentPaths.size(); ++i)
        {
            config.setString(TextUtil.format2("[TrianglePath%d]", i + 1), recentPaths.get(i));

            // loadRecentPaths imports a path missing from the library with these fields.
            TriangleNetModel item = findItemByName(recentPaths.get(i));
            if (item != null)
            {
                config.setString(TextUtil.format2("[TriangleName%d]", i + 1), item.surfaceName);
                config.setInt(TextUtil.format2("[TriangleItemCount%d]", i + 1), item.triangleCount);
                config.setDouble(TextUtil.format2("[TriangleMinHeight%d]", i + 1), item.minElevation);
                config.setDouble(TextUtil.format2("[TriangleMaxHeight%d]", i + 1), item.maxElevation);
            }
        }

        config.save(strIniFileName);
    }

    /**
     * formatType is the current size plus 256, so the third item gets 258. The library file is not
     * saved here.
     */
    public void addItem(TriangleNetModel item)
    {
        // items are numbered from 256 upwards
        item.formatType = items.size() + 256;

        items.add(item);

        addRecentPath(item.getFilePath());
    }

    public TriangleNetModel getItem(int nIndex)
    {
        if (nIndex >= 0 && nIndex < getItemCount())
        {
            return items.get(nIndex);
        }

        return null;
    }

    /**
     * Matches the full file path ignoring case; the argument must not be null because
     * equalsIgnoreCase is called on it.
     */
    public TriangleNetModel findItemByName(String strFileName)
    {
        for (int i = 0; i < items.size(); ++i)
        {
            if (strFileName.equalsIgnoreCase(items.get(i).getFilePath()))
            {
                return items.get(i);
            }
        }

        return null;
    }

    public int indexOfItem(String strFileName)
    {
        for (int i = 0; i < items.size(); ++i)
        {
            if (strFileName.equalsIgnoreCase(items.get(i).getFilePath()))
            {
                return i;
            }
        }

        return -1;
    }

    /**
     * Returns the live list, so caller changes reach the manager without being saved.
     */
    public ArrayList<String> getRecentPaths()
    {
        return recentPaths;
    }

    /**
     * Parses a description string into a new model; a path already in the library is ignored,
     * otherwise the library is saved.
     */
    public void addItemFromName(String strFilePath)
    {
        TriangleNetModel item = new TriangleNetModel();
        item.parseString(strFilePath);

        if (indexOfItem(item.getFilePath()) >= 0)
        {
            return;
        }

        addItem(item);

        saveItems();
    }

    /**
     * Clears first, so a failed load leaves the library empty and returns false.
     */
    public boolean loadItems()
    {
        items.clear();

        String strIniFileName = ProjectManager.getInstance().getConfigPath() + "/ConfigTriangleLibrary.ini";

        if (!config.load(strIniFileName))
        {
            return false;
        }

        config.getString("[Version]");
        int nItemCount = config.getInt("[TriangleItemCount]");

        for (int i = 0; i < nItemCount; ++i)
        {
            TriangleNetModel item = new TriangleNetModel();
            item.surfaceName = config.getString(TextUtil.format2("[TriangleName%d]", i + 1));
            item.sourceType = config.getInt(TextUtil.format2("[TriangleDataType%d]", i + 1));
            // File sources store separate keys; other types store one string read back by
            // parseString.
            if (0 == item.sourceType)
            {
                item.filePath = config.getString(TextUtil.format2("[TrianglePath%d]", i + 1));
                item.triangleCount = config.getInt(TextUtil.format2("[TriangleItemCount%d]", i + 1));
                item.minElevation = config.getDouble(TextUtil.format2("[TriangleMinHeight%d]", i + 1));
                item.maxElevation = config.getDouble(TextUtil.format2("[TriangleMaxHeight%d]", i + 1));
            }
            else
            {
                item.parseString(config.getString(TextUtil.format2("[TriangleValue%d]", i + 1)));
            }

            // Entries with a path already present are dropped; numbering uses the current size to
            // stay contiguous.
            if (null == findItemByName(item.getFilePath()))
            {
                item.formatType = items.size() + 256;

                items.add(item);
            }
        }

        return true;
    }

    /**
     * Reads the project's recent file; returns false if it cannot be loaded, leaving the recent
     * list empty.
     */
    public boolean loadRecentPaths()
    {
        recentPaths.clear();

        String strIniFileName = ProjectManager.getInstance().getProjectConfigPath() + "/ConfigTriangleLibrary.ini";

        if (!config.load(strIniFileName))
        {
            return false;
        }

        config.getString("[Version]");
        int nItemCount = config.getInt("[TriangleItemCount]");

        for (int i = 0; i < nItemCount; ++i)
        {
            String strPath = config.getString(TextUtil.format2("[TrianglePath%d]", i + 1));
            // Paths already in the library keep their saved order, with duplicates removed.
            if (findItemByName(strPath) != null)
            {
                if (!recentPaths.contains(strPath))
                {
                    recentPaths.add(strPath);
                }

                continue;
            }

            TriangleNetModel item = new TriangleNetModel();
            item.surfaceName = config.getString(TextUtil.format2("[TriangleName%d]", i + 1));
            // An entry without a name has no saved library data to rebuild a model from.
            if (item.surfaceName.isEmpty())
            {
                continue;
            }

            item.filePath = config.getString(TextUtil.format2("[TrianglePath%d]", i + 1));
            item.triangleCount = config.getInt(TextUtil.format2("[TriangleItemCount%d]", i + 1));
            item.minElevation = config.getDouble(TextUtil.format2("[TriangleMinHeight%d]", i + 1));
            item.maxElevation = config.getDouble(TextUtil.format2("[TriangleMaxHeight%d]", i + 1));

            // Only files that exist on disk are imported into the library and the recent list.
            if ((new File(item.getFilePath())).exists())
            {
                if (null == findItemByName(item.getFilePath()))
                {
                    item.formatType = items.size() + 256;

                    items.add(item);
                }

                if (!recentPaths.contains(item.getFilePath()))
                {
                    recentPaths.add(item.getFilePath());
                }
            }
        }

        return true;
    }

    /**
     * Renumbering keeps formatType equal to index plus 256; e.g. removing index 1 of three turns
     * 258 into 257. Only the recent file is rewritten.
     */
    public boolean removeItem(TriangleNetModel item)
    {
        removeRecentPath(item.getFilePath());

        items.remove(item);

        for (int i = 0; i < items.size(); ++i)
        {
            items.get(i).formatType = i + 256;
        }

        return true;
    }

    /**
     * Removes the first case-insensitive match only. The loop variable is reused for renumbering,
     * which is safe because the method returns right after.
     */
    public boolean removeItemByName(String strFile)
    {
        for (int i = 0; i < items.size(); ++i)
        {
            if (strFile.equalsIgnoreCase(items.get(i).getFilePath()))
            {
                removeRecentPath(items.get(i).getFilePath());

                items.remove(i);

                for (i = 0; i < items.size(); ++i)
                {
                    items.get(i).formatType = i + 256;
                }

                return true;
            }
        }

        return false;
    }

    /**
     * Rewrites the recent file only when the path was present.
     */
    public void removeRecentPath(String strFilePath)
    {
        if (recentPaths.contains(strFilePath))
        {
            recentPaths.remove(strFilePath);

            saveRecentList();
        }
    }

    /**
     * Writes through the shared config object to the app config path.
     */
    public void saveItems()
    {
        String strIniFileName = ProjectManager.getInstance().getConfigPath() + "/ConfigTriangleLibrary.ini";
        config.setString("[Version]", "V1.0.0");

        config.setInt("[TriangleItemCount]", items.size());
        for (int i = 0; i < items.size(); ++i)
        {
            TriangleNetModel item = items.get(i);

            config.setString(TextUtil.format2("[TriangleName%d]", i + 1), item.surfaceName);
            config.setInt(TextUtil.format2("[TriangleDataType%d]", i + 1), item.sourceType);
            if (0 == item.sourceType)
            {
                config.setString(TextUtil.format2("[TrianglePath%d]", i + 1), item.filePath);
                config.setInt(TextUtil.format2("[TriangleItemCount%d]", i + 1), item.triangleCount);
                config.setDouble(TextUtil.format2("[TriangleMinHeight%d]", i + 1), item.minElevation);
                config.setDouble(TextUtil.format2("[TriangleMaxHeight%d]", i + 1), item.maxElevation);
            }
            else
            {
                config.setString(TextUtil.format2("[TriangleValue%d]", i + 1), item.toString());
            }
        }

        config.save(strIniFileName);
    }

    /**
     * Keeps the replaced item's formatType so numbering is unchanged; nIndex out of range throws
     * from ArrayList.get.
     */
    public void replaceItem(int nIndex, TriangleNetModel item)
    {
        item.formatType = items.get(nIndex).formatType;

        items.set(nIndex, item);

        addRecentPath(item.getFilePath());
    }

    /**
     * A path already first causes no change and no save. Otherwise it moves to the front; e.g. [a,
     * b, c] with c gives [c, a, b].
     */
    public void addRecentPath(String strFilePath)
    {
        if (recentPaths.indexOf(strFilePath) == 0)
        {
            return;
        }

        if (recentPaths.contains(strFilePath))
        {
            recentPaths.remove(strFilePath);
        }

        recentPaths.add(0, strFilePath);

        saveRecentList();
    }

    public int getItemCount()
    {
        return items.size();
    }
}
