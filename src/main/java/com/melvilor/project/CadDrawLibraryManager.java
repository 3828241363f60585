package com.melvilor.project;

import com.melvilor.base.IniFile;
import com.melvilor.base.TextUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * The registered CAD drawing libraries (Config/ConfigCadDrawLibrary.ini of the program) and, per
 * project (its Config/ConfigCadDrawLibrary.ini), the library in use.
 */
public class CadDrawLibraryManager {

    private static CadDrawLibraryManager instance = null;

    public static CadDrawLibraryManager getInstance() {
        if (instance == null) {
            instance = new CadDrawLibraryManager();
            instance.load();
        }
        return instance;
    }

    private final ArrayList<CadDrawLibrary> libraries = new ArrayList<>();
    private int currentIndex = -1;

    public String getRootPath() {
        return ProjectManager.getInstance().getBasePath() + "/CadDraw";
    }

    private String getListFile() {
        return ProjectManager.getInstance().getConfigPath() + "/ConfigCadDrawLibrary.ini";
    }

    private String getProjectFile() {
        return ProjectManager.getInstance().getProjectConfigPath() + "/ConfigCadDrawLibrary.ini";
    }

    public void load() {
        libraries.clear();
        currentIndex = -1;
        IniFile ini = new IniFile();
        if (ini.load(getListFile())) {
            int count = ini.getInt("[CadDrawLibraryCount]", 0);
            for (int i = 0; i < count; i++) {
                CadDrawLibrary library = new CadDrawLibrary();
                library.name = ini.getString(TextUtil.format2("[CadDrawLibraryName%d]", i + 1), "");
                library.path = ini.getString(TextUtil.format2("[CadDrawLibraryPath%d]", i + 1), "");
                library.code = ini.getInt(TextUtil.format2("[CadDrawLibraryCode%d]", i + 1), 256);
                library.version = ini.getInt(TextUtil.format2("[CadDrawLibraryVersion%d]", i + 1), CadDrawLibrary.VERSION);
                library.itemCount = ini.getInt(TextUtil.format2("[CadDrawLibraryItemCount%d]", i + 1), 0);
                if (!library.path.isEmpty()) {
                    libraries.add(library);
                }
            }
        }
        if (ProjectManager.getInstance().isProjectOpened()) {
            IniFile projectIni = new IniFile();
            if (projectIni.load(getProjectFile())) {
                setCurrentIndex(projectIni.getInt("[CadDrawLibraryIndex]", -1));
            }
        }
    }

    public boolean save() {
        IniFile ini = new IniFile();
        ini.setInt("[CadDrawLibraryCount]", libraries.size());
        for (int i = 0; i < libraries.size(); i++) {
            CadDrawLibrary library = libraries.get(i);
            ini.setString(TextUtil.format2("[CadDrawLibraryName%d]", i + 1), library.name);
            ini.setString(TextUtil.format2("[CadDrawLibraryPath%d]", i + 1), library.path);
            ini.setInt(TextUtil.format2("[CadDrawLibraryCode%d]", i + 1), library.code);
            ini.setInt(TextUtil.format2("[CadDrawLibraryVersion%d]", i + 1), library.version);
            ini.setInt(TextUtil.format2("[CadDrawLibraryItemCount%d]", i + 1), library.itemCount);
        }
        boolean result = ini.save(getListFile());
        if (ProjectManager.getInstance().isProjectOpened()) {
            IniFile projectIni = new IniFile();
            projectIni.setInt("[CadDrawLibraryIndex]", currentIndex);
            result &= projectIni.save(getProjectFile());
        }
        return result;
    }

    public int getCount() {
        return libraries.size();
    }

    /** The library at the index, or null outside the list. */
    public CadDrawLibrary get(int index) {
        if (index < 0 || index >= libraries.size()) {
            return null;
        }
        return libraries.get(index);
    }

    public CadDrawLibrary getCurrentLibrary() {
        return get(currentIndex);
    }

    /** Uses the library at the index (its records are loaded); an index outside the list uses none. */
    public void setCurrentIndex(int index) {
        currentIndex = (index >= 0 && index < libraries.size()) ? index : -1;
        CadDrawLibrary current = getCurrentLibrary();
        if (current != null) {
            current.loadItems();
        }
    }

    /** The library whose file is the given path, or null. */
    public CadDrawLibrary getByPath(String filePath) {
        for (CadDrawLibrary library : libraries) {
            if (library.getFilePath().equals(filePath)) {
                return library;
            }
        }
        return null;
    }

    /** Registers a library; one with the same path takes its place. */
    public void add(CadDrawLibrary library) {
        for (int i = 0; i < libraries.size(); i++) {
            if (libraries.get(i).path.equals(library.path)) {
                libraries.set(i, library);
                return;
            }
        }
        libraries.add(library);
    }

    /** Unregisters the library of the file; the one in use moves with the list. */
    public void remove(String filePath) {
        CadDrawLibrary current = getCurrentLibrary();
        for (int i = libraries.size() - 1; i >= 0; i--) {
            if (libraries.get(i).getFilePath().equals(filePath)) {
                libraries.remove(i);
            }
        }
        currentIndex = current == null ? -1 : libraries.indexOf(current);
    }

    /**
     * Registers a received .caf file, copied into the library folder under a free name; with
     * bUseLibrary the project then uses it.
     */
    public boolean importFile(String fileName, boolean bUseLibrary) {
        CadDrawLibrary library = new CadDrawLibrary();
        if (!library.loadFile(fileName)) {
            return false;
        }
        String title = new File(fileName).getName();
        if (title.indexOf('.') > 0) {
            title = title.substring(0, title.indexOf('.'));
        }
        if (library.name.isEmpty()) {
            library.name = title;
        }
        library.path = TextUtil.format2("@/%s.caf", title);
        int index = 0;
        while (new File(library.getFilePath()).exists() && !library.getFilePath().equals(fileName)) {
            library.path = TextUtil.format2("@/%s_%d.caf", title, ++index);
        }
        if (!library.getFilePath().equals(fileName) && !library.writeFile()) {
            return false;
        }
        library.releaseItems();
        add(library);
        if (bUseLibrary) {
            setCurrentIndex(libraries.indexOf(library));
        }
        return save();
    }
}
