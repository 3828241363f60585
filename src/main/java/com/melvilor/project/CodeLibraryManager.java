package com.melvilor.project;

import com.melvilor.base.IniFile;
import com.melvilor.base.TextUtil;
import com.melvilor.project.format.CodeImportFormat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * The registered feature-code libraries (Config/ConfigCodeLibrary.ini of the program) and, per
 * project (Config/ConfigCodeLibrary.ini of the project), the library in use and the recently used
 * codes that are not in it ("other use").
 */
public class CodeLibraryManager {

    private static final int MAX_OTHER_USE = 20;

    private static CodeLibraryManager instance = null;

    public static CodeLibraryManager getInstance() {
        if (instance == null) {
            instance = new CodeLibraryManager();
            instance.load();
        }
        return instance;
    }

    private final ArrayList<CodeLibrary> libraries = new ArrayList<>();
    private final ArrayList<String> otherUseList = new ArrayList<>();
    private int currentIndex = -1;

    private String getListFile() {
        return ProjectManager.getInstance().getConfigPath() + "/ConfigCodeLibrary.ini";
    }

    private String getProjectFile() {
        return ProjectManager.getInstance().getProjectConfigPath() + "/ConfigCodeLibrary.ini";
    }

    /** Reads the library list, then the project's library in use (with its codes) and other-use codes. */
    public void load() {
        libraries.clear();
        otherUseList.clear();
        currentIndex = -1;
        IniFile ini = new IniFile();
        if (ini.load(getListFile())) {
            int count = ini.getInt("[CodeLibraryCount]", 0);
            for (int i = 0; i < count; i++) {
                CodeLibrary library = new CodeLibrary();
                library.name = ini.getString(TextUtil.format2("[CodeLibraryName%d]", i + 1), "");
                library.path = ini.getString(TextUtil.format2("[CodeLibraryPath%d]", i + 1), "");
                library.accessLevel = ini.getInt(TextUtil.format2("[CodeLibraryAccess%d]", i + 1), 256);
                library.itemCount = ini.getInt(TextUtil.format2("[CodeLibraryItemCount%d]", i + 1), 0);
                if (!library.path.isEmpty()) {
                    libraries.add(library);
                }
            }
        }
        if (!ProjectManager.getInstance().isProjectOpened()) {
            return;
        }
        IniFile projectIni = new IniFile();
        if (projectIni.load(getProjectFile())) {
            int count = projectIni.getInt("[OtherUseCount]", 0);
            for (int i = 0; i < count; i++) {
                otherUseList.add(projectIni.getString(TextUtil.format2("[OtherUse%d]", i + 1), ""));
            }
            setLibraryIndex(projectIni.getInt("[CodeLibraryIndex]", -1));
        }
    }

    /** Saves the library list, the project's choice and the codes of the library in use. */
    public boolean save() {
        IniFile ini = new IniFile();
        ini.setInt("[CodeLibraryCount]", libraries.size());
        for (int i = 0; i < libraries.size(); i++) {
            CodeLibrary library = libraries.get(i);
            ini.setString(TextUtil.format2("[CodeLibraryName%d]", i + 1), library.name);
            ini.setString(TextUtil.format2("[CodeLibraryPath%d]", i + 1), library.path);
            ini.setInt(TextUtil.format2("[CodeLibraryAccess%d]", i + 1), library.accessLevel);
            ini.setInt(TextUtil.format2("[CodeLibraryItemCount%d]", i + 1), library.itemCount);
        }
        boolean result = ini.save(getListFile());
        CodeLibrary current = getCurrentLibrary();
        if (current != null) {
            result &= current.saveItems();
        }
        if (ProjectManager.getInstance().isProjectOpened()) {
            IniFile projectIni = new IniFile();
            projectIni.setInt("[CodeLibraryIndex]", currentIndex);
            projectIni.setInt("[OtherUseCount]", otherUseList.size());
            for (int i = 0; i < otherUseList.size(); i++) {
                projectIni.setString(TextUtil.format2("[OtherUse%d]", i + 1), otherUseList.get(i));
            }
            result &= projectIni.save(getProjectFile());
        }
        return result;
    }

    /** The library index a project's Config folder records, or -1. */
    public static int getLibraryIndex(String configFolder) {
        IniFile projectIni = new IniFile();
        if (!projectIni.load(configFolder + "/ConfigCodeLibrary.ini")) {
            return -1;
        }
        return projectIni.getInt("[CodeLibraryIndex]", -1);
    }

    /**
     * A new project that keeps no library of its own uses the default library "Default"
     * (@/Default.cdb), registered the first time, as the wizard gives a new project a "Default"
     * coordinate system when none is named; so codes added there are kept.
     */
    public void reset() {
        otherUseList.clear();
        CodeLibrary library = new CodeLibrary();
        library.name = "Default";
        library.path = "@/Default.cdb";
        CodeLibrary registered = findLibrary(library.getFilePath());
        if (registered == null) {
            addLibrary(library);
            registered = library;
        }
        setLibraryIndex(libraries.indexOf(registered));
        save();
    }

    public int getCount() {
        return libraries.size();
    }

    /** The library at the index, or null outside the list. */
    public CodeLibrary getLibrary(int index) {
        if (index < 0 || index >= libraries.size()) {
            return null;
        }
        return libraries.get(index);
    }

    public CodeLibrary getCurrentLibrary() {
        return getLibrary(currentIndex);
    }

    /**
     * Uses the library at the index (its codes are loaded); an index outside the list, or a library
     * whose existing file cannot be read, uses none. A library not written yet is used empty.
     */
    public void setLibraryIndex(int index) {
        currentIndex = (index >= 0 && index < libraries.size()) ? index : -1;
        CodeLibrary current = getCurrentLibrary();
        if (current != null && !current.loadItems() && new File(current.getFilePath()).exists()) {
            currentIndex = -1;
        }
    }

    /** The library whose file is the given path, or null. */
    public CodeLibrary findLibrary(String filePath) {
        for (CodeLibrary library : libraries) {
            if (library.getFilePath().equals(filePath)) {
                return library;
            }
        }
        return null;
    }

    /** Registers a library; one with the same path takes its place. */
    public void addLibrary(CodeLibrary library) {
        for (int i = 0; i < libraries.size(); i++) {
            if (libraries.get(i).path.equals(library.path)) {
                libraries.set(i, library);
                return;
            }
        }
        libraries.add(library);
    }

    /** Unregisters the library of the file; the one in use moves with the list. */
    public void removeLibrary(String filePath) {
        CodeLibrary current = getCurrentLibrary();
        for (int i = libraries.size() - 1; i >= 0; i--) {
            if (libraries.get(i).getFilePath().equals(filePath)) {
                libraries.remove(i);
            }
        }
        currentIndex = current == null ? -1 : libraries.indexOf(current);
    }

    /** Adds a code to the library in use when it is not there yet; false without a library. */
    public boolean addCode(String code) {
        CodeLibrary current = getCurrentLibrary();
        if (current == null || code == null || code.isEmpty()) {
            return false;
        }
        if (current.findCode(code) == null) {
            ArrayList<StyledFeature> items = current.getItems();
            items.add(new StyledFeature(code, code));
            current.itemCount = items.size();
        }
        return true;
    }

    public ArrayList<String> getOtherUseList() {
        return otherUseList;
    }

    /** Puts a code first in the other-use list (at most 20 kept). */
    public void addOtherUse(String code) {
        otherUseList.remove(code);
        otherUseList.add(0, code);
        while (otherUseList.size() > MAX_OTHER_USE) {
            otherUseList.remove(otherUseList.size() - 1);
        }
    }

    /**
     * Registers a received .cdb file, copied into the code library folder under a free name;
     * with bUseLibrary the project then uses it.
     */
    public boolean importFile(String fileName, boolean bUseLibrary) {
        CodeLibrary library = new CodeLibrary();
        if (!library.load(fileName)) {
            return false;
        }
        String title = new File(fileName).getName();
        if (title.indexOf('.') > 0) {
            title = title.substring(0, title.indexOf('.'));
        }
        library.name = title;
        library.path = TextUtil.format2("@/%s.cdb", title);
        int index = 0;
        while (new File(library.getFilePath()).exists() && !library.getFilePath().equals(fileName)) {
            library.path = TextUtil.format2("@/%s_%d.cdb", title, ++index);
            library.name = TextUtil.format2("%s_%d", title, index);
        }
        if (!library.getFilePath().equals(fileName) && !copyFile(fileName, library.getFilePath())) {
            return false;
        }
        addLibrary(library);
        if (bUseLibrary) {
            setLibraryIndex(libraries.indexOf(library));
        }
        return save();
    }

    private static boolean copyFile(String from, String to) {
        File parent = new File(to).getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (InputStream is = new FileInputStream(from); OutputStream os = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = is.read(buffer)) > 0) {
                os.write(buffer, 0, n);
            }
        } catch (IOException e) {
            return false;
        }
        return true;
    }
}
