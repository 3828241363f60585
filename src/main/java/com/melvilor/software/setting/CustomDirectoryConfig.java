/*
 * Keeps the list of shortcut directories the user can jump to and stores it in
 * ConfigCustomDirectory.ini under the project manager's config path. getInstance creates the
 * shared instance and immediately runs loadConfig. That fills the list from the file or, if the
 * file cannot be loaded, from resetDefaults. Every entry read from the file passes through
 * addEntry, so entries whose rootType is outside 0–255 get sequential IDs from 256 in list order.
 * Callers edit the list with addEntry and removeEntry and must call saveConfig to persist it,
 * which also stamps the file as V1.1.0.
 */
package com.melvilor.software.setting;

import com.melvilor.base.AppHelper;
import com.melvilor.base.IniFile;
import com.melvilor.base.StorageUtils;
import com.melvilor.base.TextUtil;
import com.melvilor.project.ProjectManager;

import java.util.ArrayList;

public class CustomDirectoryConfig {

    // 单例实例
    private static CustomDirectoryConfig instance = null;

    /**
     * List order is the order getEntry indexes and the 1-based key numbering used in the ini file.
     */
    private ArrayList<DirectoryEntry> entries;

    private IniFile mIni;

    public CustomDirectoryConfig()
    {
        entries = new ArrayList<>();
        mIni = new IniFile();
    }

    /**
     * 获取默认目录列表
     * 1. SD卡
     * 2. U盘
     * 3. QQ文件
     * 4. QQ文件2（Android/data/com.tencent.mobileqq/Tencent/QQfile_recv）
     * 5. TIM文件
     * 6. 微信文件1（Tencent/MicroMsg/Download）
     * 7. 微信文件（Android/data/com.tencent.mm/MicroMsg/Download）
     * 8. 微信文件2（Download/WeiXin）
     */
    public static ArrayList<DirectoryEntry> getDefaultDirectories() {
        // Builds a fresh list of all eight built-in locations, types 1 to 8, with no language
        // check, unlike resetDefaults. Paths for types 3–8 are joined onto the primary storage
        // root, so a root R yields R/Download/WeiXin for type 8. Names stay empty, so
        // getDisplayName supplies the labels.
        String mainRoot = StorageUtils.getPrimaryStorageRoot();
        ArrayList<DirectoryEntry> list = new ArrayList<>();

        // 1. SD卡
        DirectoryEntry e1 = new DirectoryEntry();
        e1.rootType = 1;  // ROOT_TYPE_SD_CARD
        e1.path = StorageUtils.getSdCardRoot();
        list.add(e1);

        // 2. U盘
        DirectoryEntry e2 = new DirectoryEntry();
        e2.rootType = 2;  // ROOT_TYPE_USB
        e2.path = StorageUtils.getUsbRoot();
        list.add(e2);

        // 3. QQ文件
        DirectoryEntry e3 = new DirectoryEntry();
        e3.rootType = 3;  // ROOT_TYPE_QQFILE
        e3.path = mainRoot + "/Tencent/QQfile_recv";
        list.add(e3);

        // 4. QQ文件2
        DirectoryEntry e4 = new DirectoryEntry();
        e4.rootType = 4;  // ROOT_TYPE_QQ2FILE
        e4.path = mainRoot + "/Android/data/com.tencent.mobileqq/Tencent/QQfile_recv";
        list.add(e4);

        // 5. TIM文件
        DirectoryEntry e5 = new DirectoryEntry();
        e5.rootType = 5;  // ROOT_TYPE_TIMFILE
        e5.path = mainRoot + "/Tencent/TIMfile_recv";
        list.add(e5);

        // 6. 微信文件1
        DirectoryEntry e6 = new DirectoryEntry();
        e6.rootType = 6;  // ROOT_TYPE_WECHATFOLDER1
        e6.path = mainRoot + "/Tencent/MicroMsg/Download";
        list.add(e6);

        // 7. 微信文件（Android/data/com.tencent.mm/MicroMsg/Download）
        DirectoryEntry e7 = new DirectoryEntry();
        e7.rootType = 7;  // ROOT_TYPE_WECHATFOLDER2
        e7.path = mainRoot + "/Android/data/com.tencent.mm/MicroMsg/Download";
        list.add(e7);

        // 8. 微信文件2（Download/WeiXin）
        DirectoryEntry e8 = new DirectoryEntry();
        // 8 is the value of DirectoryEntry.ROOT_TYPE_WECHATFOLDER3, the type resetDefaults uses
        // for the same path.
        e8.rootType = 8;
        e8.path = mainRoot + "/Download/WeiXin";
        list.add(e8);

        return list;
    }

    public static CustomDirectoryConfig getInstance()
    {
        // Loading happens only on the first call; later calls return the same object without
        // rereading the file.
        if (instance == null)
        {
            instance = new CustomDirectoryConfig();
            instance.loadConfig();
        }

        return instance;
    }

    /**
     * 重置为默认目录列表
     */
    private void resetDefaults() {
        // Clearing first makes the result exactly the default set rather than an addition to
        // loaded entries. SD card and USB are always added. Of the app folders only types 3, 4, 7
        // and 8 are added, and only under the Chinese custom language, so types 5 and 6 come only
        // from getDefaultDirectories.
        entries.clear();

        // 1. SD卡
        DirectoryEntry e1 = new DirectoryEntry();
        e1.rootType = DirectoryEntry.ROOT_TYPE_SD_CARD;
        e1.path = StorageUtils.getSdCardRoot();
        entries.add(e1);

        // 2. U盘
        DirectoryEntry e2 = new DirectoryEntry();
        e2.rootType = DirectoryEntry.ROOT_TYPE_USB;
        e2.path = StorageUtils.getUsbRoot();
        entries.add(e2);

        // QQ、微信目录仅在中文版中添加
        if (AppHelper.isChineseCustomLanguage()) {
            String mainRoot = StorageUtils.getPrimaryStorageRoot();

            DirectoryEntry e3 = new DirectoryEntry();
            e3.rootType = DirectoryEntry.ROOT_TYPE_QQFILE;
            e3.path = mainRoot + "/Tencent/QQfile_recv";
            entries.add(e3);

            DirectoryEntry e4 = new DirectoryEntry();
            e4.rootType = DirectoryEntry.ROOT_TYPE_QQ2FILE;
            e4.path = mainRoot + "/Android/data/com.tencent.mobileqq/Tencent/QQfile_recv";
            entries.add(e4);

            DirectoryEntry e7 = new DirectoryEntry();
            e7.rootType = DirectoryEntry.ROOT_TYPE_WECHATFOLDER2;
            e7.path = mainRoot + "/Android/data/com.tencent.mm/MicroMsg/Download";
            entries.add(e7);

            DirectoryEntry e8 = new DirectoryEntry();
            e8.rootType = DirectoryEntry.ROOT_TYPE_WECHATFOLDER3;
            e8.path = mainRoot + "/Download/WeiXin";
            entries.add(e8);
        }
    }

    /**
     * 添加目录条目（若 rootType 无效则自动分配新ID，从256开始）
     */
    public void addEntry(DirectoryEntry entry) {
        // The new entry is appended first so the renumbering loop covers it. Every entry with
        // rootType below 0 or at least 256 is renumbered in list order, so custom IDs stay dense:
        // types [1, 256, 258, -1] become [1, 256, 257, 258]. An ID a caller kept may change after
        // any add, while built-in types 0–255 are left alone.
        entries.add(entry);

        int indexNewId = 256;
        for (int i = 0; i < entries.size(); ++i) {
            DirectoryEntry e = entries.get(i);
            if (e.rootType < 0 || e.rootType >= 256) {
                e.rootType = indexNewId++;
            }
        }
    }

    public DirectoryEntry getEntry(int nIndex)
    {
        // Index-based, so an out-of-range index throws IndexOutOfBoundsException from the list.
        return entries.get(nIndex);
    }

    public int getEntryCount()
    {
        return entries.size();
    }

    public void removeEntry(int rootType)
    {
        // Matches by rootType, not index, and removes only the first match; an unknown type leaves
        // the list unchanged. Removing a custom entry leaves a gap in the 256+ IDs until the next
        // addEntry renumbers them.
        for (int i = 0; i < entries.size(); ++i)
        {
            if(entries.get(i).rootType == rootType)
            {
                entries.remove(i);
                break;
            }
        }
    }

    public boolean loadConfig()
    {
        String fileName = ProjectManager.getInstance().getConfigPath() + "/ConfigCustomDirectory.ini";
        // When the file is missing or unreadable, the defaults replace the list and false is
        // returned; nothing is written back until saveConfig.
        if(!mIni.load(fileName))
        {
            resetDefaults();
            return false;
        }

        String strVersion = mIni.getString("[Version]");

        // Keys are numbered from 1 to match saveConfig; a count of 3 reads ShortDirectoryKeyId1 to
        // ShortDirectoryKeyId3 with their Name and FilePath siblings.
        int nItemCount = mIni.getInt("[ShortDirectoryItemCount]");
        for (int i = 0; i < nItemCount; ++i)
        {
            DirectoryEntry entry = new DirectoryEntry();
            entry.rootType = mIni.getInt(TextUtil.format2("[ShortDirectoryKeyId%d]", i + 1));
            entry.name = mIni.getString(TextUtil.format2("[ShortDirectoryName%d]", i + 1));
            entry.path = mIni.getString(TextUtil.format2("[ShortDirectoryFilePath%d]", i + 1));
            // Going through addEntry renumbers stored custom IDs, so an ID saved as 300 loads as
            // 256 if it is the first custom entry.
            addEntry(entry);
        }

        //Version 1.1.0 增加微信文件2目录
        if(strVersion.compareTo("V1.1.0") < 0 && AppHelper.isChineseCustomLanguage()) {
            String mainRoot = StorageUtils.getPrimaryStorageRoot();
            DirectoryEntry e8 = new DirectoryEntry();
            e8.rootType = DirectoryEntry.ROOT_TYPE_WECHATFOLDER3;
            e8.path = mainRoot + "/Download/WeiXin";
            entries.add(e8);
        }

        return true;
    }

    public void saveConfig()
    {
        String CONFIG_INI_FILE = "ConfigCustomDirectory.ini";

        final String fileName = ProjectManager.getInstance().getConfigPath() + "/" + CONFIG_INI_FILE;

        // This stamp is what turns off the V1.1.0 migration step in loadConfig.
        mIni.setString("[Version]", "V1.1.0");

        // The count decides how many numbered keys loadConfig reads back.
        mIni.setInt("[ShortDirectoryItemCount]", entries.size());

        for (int i = 0; i < entries.size(); ++i)
        {
            final DirectoryEntry entry = entries.get(i);
            mIni.setInt(TextUtil.format2("[ShortDirectoryKeyId%d]", i + 1), entry.rootType);
            mIni.setString(TextUtil.format2("[ShortDirectoryName%d]", i + 1), entry.name);
            mIni.setString(TextUtil.format2("[ShortDirectoryFilePath%d]", i + 1), entry.path);
        }

        mIni.save(fileName);
    }
}
