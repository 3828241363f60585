/*
 * Describes one shortcut directory: a numeric type, an optional user-given name and a path. Types
 * 0–8 are built-in locations whose label comes from string resources through getDisplayName. Any
 * other type, such as the 256+ IDs that CustomDirectoryConfig.addEntry assigns, shows the stored
 * name instead.
 */
package com.melvilor.software.setting;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;

public class DirectoryEntry {
    public static final int ROOT_TYPE_ROOT_FILE=0;
    public static final int ROOT_TYPE_SD_CARD=1;
    public static final int ROOT_TYPE_USB=2;
    public static final int ROOT_TYPE_QQFILE=3;
    public static final int ROOT_TYPE_QQ2FILE=4;
    public static final int ROOT_TYPE_TIMFILE=5;
    public static final int ROOT_TYPE_WECHATFOLDER1=6;
    public static final int ROOT_TYPE_WECHATFOLDER2=7;
    public static final int ROOT_TYPE_WECHATFOLDER3=8;

    /**
     * After construction -1 marks the entry as not yet numbered; addEntry replaces any value
     * outside 0–255.
     */
    public int rootType;

    /**
     * Displayed only for types without a built-in label; saved and loaded as-is.
     */
    public String name;

    public String path;

    public DirectoryEntry()
    {
        rootType = -1;

        name = "";
        path = "";
    }

    public String getDisplayName() {
        switch (rootType){
            case ROOT_TYPE_ROOT_FILE:
                return AppHelper.getStringById(R.string.string_root_file);
            case ROOT_TYPE_SD_CARD:
                return AppHelper.getStringById(R.string.string_root_sd_file);
            case ROOT_TYPE_USB:
                return AppHelper.getStringById(R.string.string_root_usb_file);
            case ROOT_TYPE_QQFILE:
                return AppHelper.getStringById(R.string.string_root_qq_file);
            case ROOT_TYPE_QQ2FILE:
                return AppHelper.getStringById(R.string.string_root_qq2_file);
            case ROOT_TYPE_TIMFILE:
                return AppHelper.getStringById(R.string.string_root_tim_file);
            case ROOT_TYPE_WECHATFOLDER1:
                return AppHelper.getStringById(R.string.string_root_wechat1_file);
            case ROOT_TYPE_WECHATFOLDER2:
                return AppHelper.getStringById(R.string.string_root_wechat_file);
            case ROOT_TYPE_WECHATFOLDER3:
                return AppHelper.getStringById(R.string.string_root_wechat2_file);
            default:
                // Custom types fall back to the stored name, which is empty unless a caller set
                // it.
                return name;
        }

    }
}
