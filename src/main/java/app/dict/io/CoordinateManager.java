package app.dict.io;

import com.melvilor.base.IniFile;
import com.melvilor.base.TextUtil;
import com.melvilor.project.ProjectManager;

import java.io.File;
import java.util.ArrayList;

import app.gis.layer.dict.DicLibraryItem;

/**
 * The registered GIS dictionaries (.gdd), kept in Config/ConfigDictionaryLibrary.ini; the
 * dictionaries themselves live in the Dictionary folder of the program ("@" in their paths).
 */
public class CoordinateManager {

    private static CoordinateManager instance = null;

    public static CoordinateManager getInstance() {
        if (instance == null) {
            instance = new CoordinateManager();
            instance.loadLibraries();
        }
        return instance;
    }

    private final ArrayList<DicLibraryItem> libraries = new ArrayList<>();

    public String getRootPath() {
        String path = ProjectManager.getInstance().getBasePath() + "/Dictionary";
        File folder = new File(path);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return path;
    }

    /** The folder files shared as dictionaries are received into. */
    public String getFilePath() {
        return getRootPath();
    }

    private String getConfigFile() {
        return ProjectManager.getInstance().getConfigPath() + "/ConfigDictionaryLibrary.ini";
    }

    private void loadLibraries() {
        libraries.clear();
        IniFile ini = new IniFile();
        if (!ini.load(getConfigFile())) {
            return;
        }
        int count = ini.getInt("[DictionaryCount]", 0);
        for (int i = 0; i < count; i++) {
            DicLibraryItem item = new DicLibraryItem();
            item.name = ini.getString(TextUtil.format2("[DictionaryName%d]", i + 1), "");
            item.filePath = ini.getString(TextUtil.format2("[DictionaryPath%d]", i + 1), "");
            item.entityCount = ini.getInt(TextUtil.format2("[DictionaryEntityCount%d]", i + 1), 0);
            if (!item.filePath.isEmpty()) {
                libraries.add(item);
            }
        }
    }

    public boolean saveLibraries() {
        IniFile ini = new IniFile();
        ini.setInt("[DictionaryCount]", libraries.size());
        for (int i = 0; i < libraries.size(); i++) {
            DicLibraryItem item = libraries.get(i);
            ini.setString(TextUtil.format2("[DictionaryName%d]", i + 1), item.name);
            ini.setString(TextUtil.format2("[DictionaryPath%d]", i + 1), item.filePath);
            ini.setInt(TextUtil.format2("[DictionaryEntityCount%d]", i + 1), item.entityCount);
        }
        return ini.save(getConfigFile());
    }

    public int getLibraryCount() {
        return libraries.size();
    }

    /** The item at the index, or null outside the list. */
    public DicLibraryItem getLibrary(int index) {
        if (index < 0 || index >= libraries.size()) {
            return null;
        }
        return libraries.get(index);
    }

    /** Adds an item; an item with the same path replaces the old one. */
    public void addLibrary(DicLibraryItem item) {
        for (int i = 0; i < libraries.size(); i++) {
            if (libraries.get(i).filePath.equals(item.filePath)) {
                libraries.set(i, item);
                return;
            }
        }
        libraries.add(item);
    }

    /** Removes the item whose resolved path is the given one. */
    public void removeLibrary(String filePath) {
        for (int i = libraries.size() - 1; i >= 0; i--) {
            if (libraries.get(i).getFilePath().equals(filePath)) {
                libraries.remove(i);
            }
        }
    }

    /** Registers a received .gdd file (copied into the dictionary folder by the caller). */
    public boolean importFile(String fileName) {
        DictionaryFile dictionary = new DictionaryFile();
        if (!dictionary.load(fileName)) {
            return false;
        }
        DicLibraryItem item = new DicLibraryItem();
        String root = getRootPath();
        item.filePath = fileName.startsWith(root) ? "@" + fileName.substring(root.length()) : fileName;
        item.name = dictionary.getDicName();
        if (item.name.isEmpty()) {
            String fileTitle = new File(fileName).getName();
            item.name = fileTitle.indexOf('.') > 0 ? fileTitle.substring(0, fileTitle.indexOf('.')) : fileTitle;
        }
        item.entityCount = dictionary.getEntityCount();
        addLibrary(item);
        return saveLibraries();
    }
}
