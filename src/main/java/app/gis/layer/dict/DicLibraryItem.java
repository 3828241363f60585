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

    /** Takes the name and layer count of the dictionary saved in this item's file. */
    public void updateFromDictionary(DictionaryFile dictionary) {
        name = dictionary.getDicName();
        entityCount = dictionary.getEntityCount();
    }

    /** Saves the library list this item belongs to. */
    public void saveItem() {
        CoordinateManager.getInstance().saveLibraries();
    }
}
