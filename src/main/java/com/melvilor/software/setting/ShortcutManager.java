/*
 * Maps app functions to hardware key codes and stores the mapping in ConfigShortCuts.ini under the
 * project config path. getInstance creates the shared instance and loads the file once. loadConfig
 * and importShortcuts both merge items by function, so a later line for the same function replaces
 * the earlier item in place. Key handling asks findFunctionByKey for the first listed function
 * bound to a key within an allowed set. getUnassignedFunctions and getKeyName supply the choices
 * and labels for a settings list. Edits need saveConfig, which importShortcuts calls itself.
 */
package com.melvilor.software.setting;

import android.view.KeyEvent;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.ByteQueue;
import com.melvilor.base.IniFile;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextUtil;
import com.melvilor.project.ProjectManager;
import com.melvilor.survey.display.FunctionType;

import java.util.ArrayList;

public class ShortcutManager {

    // 单例实例
    private static ShortcutManager instance = null;

    private ArrayList<ShortcutItem> shortcuts;

    private IniFile mIni;

    /**
     * Builds the set of functions that may be bound: 24 entries normally, or 19 in the simplified
     * edition, which drops the four road-transect entries and area calculation.
     */
    private ArrayList<FunctionType> getAvailableFunctions()
    {
        ArrayList<FunctionType>  functionList = new ArrayList<>();
        functionList.add(FunctionType.FUNCTION_TYPE_POINT_SURVEY);
        functionList.add(FunctionType.FUNCTION_TYPE_POINT_LIBRARY);
        functionList.add(FunctionType.FUNCTION_TYPE_SURVEY_SETTING);
        functionList.add(FunctionType.FUNCTION_TYPE_ANTENNA_SETTING);
        functionList.add(FunctionType.FUNCTION_TYPE_CODE_LIBRARY);
        functionList.add(FunctionType.FUNCTION_TYPE_ZOOM_IN);
        functionList.add(FunctionType.FUNCTION_TYPE_ZOOM_OUT);
        functionList.add(FunctionType.FUNCTION_TYPE_MOVE_CENTER_AUTO);
        functionList.add(FunctionType.FUNCTION_TYPE_ZOOM_ALL);
        functionList.add(FunctionType.FUNCTION_TYPE_NETWORK_MAP_DISPLAY);
        functionList.add(FunctionType.FUNCTION_TYPE_STAKE_COMPASS);
        functionList.add(FunctionType.FUNCTION_TYPE_STAKE_POINT_PRE);
        functionList.add(FunctionType.FUNCTION_TYPE_STAKE_POINT_NEXT);
        functionList.add(FunctionType.FUNCTION_TYPE_STAKE_POINT_LEAST);
        functionList.add(FunctionType.FUNCTION_TYPE_STAKE_LINE_PRE);
        functionList.add(FunctionType.FUNCTION_TYPE_STAKE_LINE_NEXT);
        if (!AppHelper.getConfig().isSimplifiedEdition())
        {
            functionList.add(FunctionType.FUNCTION_TYPE_STAKE_ROAD_TRANSECT_PRE);
            functionList.add(FunctionType.FUNCTION_TYPE_STAKE_ROAD_TRANSECT_NEXT);
            functionList.add(FunctionType.FUNCTION_TYPE_STAKE_ROAD_TRANSECT_LEAST);
            functionList.add(FunctionType.FUNCTION_TYPE_STAKE_ROAD_CROSS_SECTION_MAP);

            functionList.add(FunctionType.FUNCTION_TYPE_TOOL_AREA_CALCULATE);
        }
        functionList.add(FunctionType.FUNCTION_TYPE_TOOL_COORD_CONVERT);
        functionList.add(FunctionType.FUNCTION_TYPE_TOOL_ANGLE_CONVERT);
        functionList.add(FunctionType.FUNCTION_TYPE_DEVICE_RESET);

        return functionList;
    }

    /**
     * Turns a key code into a label. -1 and the volume keys use string resources, and digits,
     * letters and F keys are derived by offset from the first key of their range. A few
     * punctuation and editing keys get fixed text, and anything else shows its number. KEYCODE_C
     * gives 'A' + 2 = "C", KEYCODE_F3 gives "F3", and code 4 falls through to "(4)".
     */
    static public String getKeyName(int keyCode) {
        if (keyCode == -1) return AppHelper.getStringById(R.string.label_shortcut_no_set);
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) return AppHelper.getStringById(R.string.label_shortcut_vol_up);
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) return AppHelper.getStringById(R.string.label_shortcut_vol_down);
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) return String.valueOf(keyCode - KeyEvent.KEYCODE_0);
        if (keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z) return TextUtil.format2("%c", ('A' + keyCode - KeyEvent.KEYCODE_A));
        if (keyCode >= KeyEvent.KEYCODE_F1 && keyCode <= KeyEvent.KEYCODE_F12) return TextUtil.format2("F%d", keyCode - KeyEvent.KEYCODE_F1 + 1);
        if (keyCode == KeyEvent.KEYCODE_MINUS) return "-";
        if (keyCode == KeyEvent.KEYCODE_PERIOD) return ".";
        if (keyCode == KeyEvent.KEYCODE_DEL) return "(DEL)";
        if (keyCode == KeyEvent.KEYCODE_TAB) return "(TAB)";
        if (keyCode == KeyEvent.KEYCODE_ENTER) return "(ENTER)";
        return TextUtil.format2("(%d)", keyCode);
    }

    public ShortcutManager()
    {
        shortcuts = new ArrayList<>();
        mIni = new IniFile();
    }

    public static ShortcutManager getInstance()
    {
        if (instance == null)
        {
            instance = new ShortcutManager();
            instance.loadConfig();
        }

        return instance;
    }

    private void clearShortcuts()
    {
        shortcuts.clear();
    }

    /**
     * Appends without the by-function merge that loadConfig and importShortcuts apply, so
     * duplicates are kept and findFunctionByKey returns whichever comes first.
     */
    public void addShortcut(ShortcutItem shortcutItem)
    {
        shortcuts.add(shortcutItem);
    }

    public void clear()
    {
        shortcuts.clear();
    }

    public ShortcutItem getShortcut(int nIndex)
    {
        return shortcuts.get(nIndex);
    }

    public int getCount()
    {
        return shortcuts.size();
    }

    /**
     * Scans in list order and returns the first item whose key matches and whose function is in
     * the filter. One key bound to several functions therefore resolves differently per filter.
     * Returns FUNCTION_TYPE_NULL when nothing matches, including for an empty filter.
     */
    public FunctionType findFunctionByKey(int nKeyCode, ArrayList<FunctionType> functionFilterList)
    {
        FunctionType function = FunctionType.FUNCTION_TYPE_NULL;

        for (int i = 0; i < shortcuts.size(); ++i)
        {
            if (shortcuts.get(i).key == nKeyCode && functionFilterList.contains(shortcuts.get(i).function))
            {
                function = shortcuts.get(i).function;
                break;
            }
        }

        return function;
    }

    public boolean loadConfig()
    {
        // Clearing before reading means a failed load leaves no shortcuts and returns false.
        clearShortcuts();

        String strConfigFileName = ProjectManager.getInstance().getConfigPath() + "/ConfigShortCuts.ini";

        if(!mIni.load(strConfigFileName))
        {
            return false;
        }

        mIni.getString("[Version]");

        int nItemCount = mIni.getInt("[ShortCutsItemCount]");

        for(int i = 0 ; i < nItemCount; ++i)
        {
            final ShortcutItem shortcutItem = new ShortcutItem();
            // fromId turns the stored numeric ID back into a FunctionType; saveConfig writes getId
            // for the reverse.
            shortcutItem.function = FunctionType.fromId(mIni.getInt(TextUtil.format2("[ShortCutsFunction%d]", i + 1)));
            shortcutItem.key = mIni.getInt(TextUtil.format2("[ShortCutsKey%d]", i + 1));

            // If the file lists function X twice, with keys 5 and then 9, the second item
            // overwrites the first at its position and X ends up bound to 9.
            boolean bReplace = false;
            for(int j = 0; j < shortcuts.size(); ++j)
            {
                if (shortcuts.get(j).function == shortcutItem.function)
                {
                    shortcuts.set(j, shortcutItem);
                    bReplace = true;
                    break;
                }
            }

            if (!bReplace)
                addShortcut(shortcutItem);
        }

        return true;
    }

    public void saveConfig()
    {
        String CONFIG_INI_FILE = "ConfigShortCuts.ini";

        final String fileName = ProjectManager.getInstance().getConfigPath() + "/" + CONFIG_INI_FILE;

        // loadConfig reads this stamp but does not act on it; only the count and the 1-based
        // function and key pairs drive loading.
        mIni.setString("[Version]", "V1.0.0");

        mIni.setInt("[ShortCutsItemCount]", shortcuts.size());

        for (int i = 0; i < shortcuts.size(); ++i)
        {
            final ShortcutItem key = shortcuts.get(i);
            mIni.setInt(TextUtil.format2("[ShortCutsFunction%d]", i + 1), key.function.getId());
            mIni.setInt(TextUtil.format2("[ShortCutsKey%d]", i + 1), key.key);
        }

        mIni.save(fileName);
    }

    /**
     * Compares the available functions against the caller's list, not the stored shortcuts, so an
     * edit screen can pass its working copy. Results keep the order of getAvailableFunctions, and
     * functions outside that list, such as road entries in the simplified edition, never appear.
     */
    public ArrayList<FunctionType>  getUnassignedFunctions(ArrayList<ShortcutItem> shortUserDefinedItems)
    {
        ArrayList<FunctionType>  unassignedFunctionList = new ArrayList<>();
        ArrayList<FunctionType>  availableFunctionList = getAvailableFunctions();

        for (int i = 0; i < availableFunctionList.size(); ++i)
        {
            boolean bFound = false;
            for (int j = 0; j < shortUserDefinedItems.size(); ++j)
            {
                if(availableFunctionList.get(i) == shortUserDefinedItems.get(j).function)
                {
                    bFound = true;
                    break;
                }
            }

            if(!bFound)
                unassignedFunctionList.add(availableFunctionList.get(i));
        }

        return unassignedFunctionList;
    }

    /**
     * Reads text line by line, each line holding a function ID and a key code separated by a
     * comma. A full-width comma is converted first so such lines still split. Lines with fewer
     * than two fields are skipped and extra fields are ignored. Valid lines merge like loadConfig,
     * so "12,33" rebinds function 12 to key 33, and the result is saved at once. Returns true
     * however many lines were accepted.
     */
    public boolean importShortcuts(String strContent)
    {
        byte[] buf = strContent.getBytes();
        ByteQueue queueRead = new ByteQueue();
        queueRead.append(buf, buf.length);

        StringSplitter splitter = new StringSplitter();

        String str = queueRead.readLine();

        while (str != null) {
            if (!str.isEmpty()) {
                if (str.contains("，")) {
                    str = str.replace("，", ",");
                }

                if (splitter.split(str, ",") >= 2) {
                    final ShortcutItem shortcutItem = new ShortcutItem();
                    shortcutItem.function = FunctionType.fromId(splitter.getInt(0));
                    shortcutItem.key = splitter.getInt(1);

                    boolean bReplace = false;
                    for (int j = 0; j < shortcuts.size(); ++j) {
                        if (shortcuts.get(j).function == shortcutItem.function) {
                            shortcuts.set(j, shortcutItem);
                            bReplace = true;
                            break;
                        }
                    }

                    if (!bReplace)
                        addShortcut(shortcutItem);
                }
            }

            str = queueRead.readLine();
        }

        saveConfig();

        return true;
    }
}
