package app.gis.layer.dict;

import app.dict.io.CoordinateManager;
import app.dict.io.DictionaryFile;

/**
 * One registered GIS dictionary: its name, its .gdd path ("@" stands for the dictionary folder)
 * and how many layers it holds.
 */
public class DicLibraryItem {

    public String name = "";
    public String filePath = "";
    public int entityCount = 0;

    /** The .gdd path with "@" resolved to the dictionary folder. */
    public String getFilePath() {
        if (filePath.startsWith("@")) {
            return CoordinateManager.getInstance().getRootPath() + filePath.substring(1);
        }
        return filePath;
    }

    /** Loads the layers of this item's file into the dictionary (a template applied to it). */
    public void updateFromDictionary(DictionaryFile dictionary) {
        dictionary.load(getFilePath());
    }

    /** Saves the library list this item belongs to. */
    public void saveItem() {
        CoordinateManager.getInstance().saveLibraries();
    }
}
