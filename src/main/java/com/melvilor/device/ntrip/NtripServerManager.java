/*
 * Singleton catalogue of NTRIP caster entries held in two lists that getServer and getServerCount
 * treat as one: built-in presets first, then user-added custom entries. Presets are rebuilt in
 * code from the app configuration and language on every load and are never saved. Custom entries
 * come from ConfigServerItem.ini in the project config path and are written back by saveToConfig.
 * Each entry's state field works as an id: presets carry small fixed numbers, and custom entries
 * carry 256 plus their list index. Changes made through add, remove and set stay in memory until
 * saveToConfig runs; importFromText saves on its own.
 */
package com.melvilor.device.ntrip;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.ByteQueue;
import com.melvilor.base.IniFile;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextUtil;
import com.melvilor.project.ProjectManager;

import java.util.ArrayList;

public class NtripServerManager
{
    private static NtripServerManager instance = null;

    /**
     * Rebuilt by loadPresetServers and never written to the ini file.
     */
    protected ArrayList<NtripConfig> presetServers = new ArrayList<>();

    /**
     * addServer, removeServer and loadFromConfig keep position i in this list paired with state
     * 256 + i.
     */
    protected ArrayList<NtripConfig> customServers = new ArrayList<>();

    /**
     * Kept between load and save, so saveToConfig writes into the same IniFile object that
     * loadFromConfig read.
     */
    private IniFile iniConfig = new IniFile();

    /**
     * The first call both creates the instance and reads the config file, so it touches disk. A
     * failed load still leaves the presets in place.
     */
    public static NtripServerManager getInstance()
    {
        if (instance == null)
        {
            instance = new NtripServerManager();
            instance.loadFromConfig();
        }

        return instance;
    }

    public boolean addServer(NtripConfig ntripConfig)
    {
        // The state is taken before the add, so it equals the new entry's index plus 256. For
        // example, with two custom entries already present, the new one gets 258.
        ntripConfig.state = customServers.size() + 256;
        customServers.add(ntripConfig);
        return true;
    }

    public void removeServer(NtripConfig config)
    {
        if (null == config)
            return;

        // ArrayList.remove drops the first element equal to config. The loop then renumbers the
        // rest, so removing the middle of states 256, 257, 258 leaves 256, 257.
        customServers.remove(config);

        for (int i = 0; i < customServers.size(); ++i)
        {
            customServers.get(i).state = i + 256;
        }
    }

    /**
     * Only enabled entries count. The mount point is matched without regard to case and the port
     * exactly, presets first. sMountPoint must not be null, because equalsIgnoreCase is called on
     * it.
     */
    public boolean hasServer(String sMountPoint, int nPort)
    {
        // 判断是否存在相同的服务器
        for (int i = 0; i < this.presetServers.size(); ++i)
        {
            if (presetServers.get(i).enabled && sMountPoint.equalsIgnoreCase(presetServers.get(i).mountPoint) && nPort == presetServers.get(i).port)
            {
                return true;
            }
        }

        // 判断是否存在相同的服务器
        for (int i = 0; i < this.customServers.size(); ++i)
        {
            if (customServers.get(i).enabled && sMountPoint.equalsIgnoreCase(customServers.get(i).mountPoint) && nPort == customServers.get(i).port)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Reads the text line by line through ByteQueue and skips blank lines and any line the
     * splitter breaks into fewer than 4 fields. Each remaining line that is not already present
     * becomes a custom entry. A line counts as present when it equals an existing custom entry's
     * toString, ignoring case. The file is saved afterwards even when nothing was added, and the
     * result is true in every case.
     */
    public boolean importFromText(String text)
    {
        byte response[] = text.getBytes();

        ByteQueue queue = new ByteQueue();

        queue.append(response, response.length);

        StringSplitter stringSplitter = new StringSplitter();

        for (String line = queue.readLine(); null != line; line = queue.readLine())
        {
            if (line.isEmpty())
                continue;
            // A full-width comma would not be seen as a separator, so a line using it would fail
            // the field count below.
            if (line.contains("，"))
            {
                line = line.replace("，", ",");
            }
            if (stringSplitter.split(line, ",") < 4)
                continue;

            // 判断是否存在相同的服务器
            boolean hasExist = false;
            for (int i = 0; i < this.customServers.size(); ++i)
            {
                if (line.equalsIgnoreCase(customServers.get(i).toString()))
                {
                    hasExist = true;
                    break;
                }
            }

            if (!hasExist)
            {
                NtripConfig ntripConfig = new NtripConfig();

                ntripConfig.parse(line);
                // A password flagged as encoded is not kept; the entry is stored with an empty
                // one.
                if (ntripConfig.passwordEncoded)
                    ntripConfig.password = "";

                addServer(ntripConfig);
            }
        }

        saveToConfig();
        return true;
    }

    /**
     * Indexes run over the presets first, then the custom entries. With 2 presets and 3 custom
     * entries, index 3 returns customServers.get(1), while index 5 or -1 returns null.
     */
    public NtripConfig getServer(int nIndex)
    {
        if (nIndex >= 0 && nIndex < presetServers.size())
        {
            return presetServers.get(nIndex);
        }

        if (nIndex >= presetServers.size() && nIndex < getServerCount())
        {
            return customServers.get(nIndex - presetServers.size());
        }

        return null;
    }

    /**
     * Copies into the stored object through copyFrom rather than replacing it, so anything holding
     * that object sees the change. An out-of-range index changes nothing, and nothing is saved to
     * disk here.
     */
    public boolean setServer(int nIndex, NtripConfig ntripConfig)
    {
        NtripConfig config = getServer(nIndex);
        if (null != config)
        {
            config.copyFrom(ntripConfig);
        }

        return true;
    }

    public int getServerCount()
    {
        return customServers.size() + presetServers.size();
    }

    // 读取配置
    public boolean loadFromConfig()
    {
        // Presets are rebuilt first, so they exist even when the file fails to load and false is
        // returned. Custom entries are cleared before reading, so a failed load leaves none.
        loadPresetServers();

        customServers.clear();

        String strNtripFilename = ProjectManager.getInstance().getConfigPath() + "/ConfigServerItem.ini";
        if (!iniConfig.load(strNtripFilename))
            return false;

        String strSectionVersion = "[Version]";
        String strVersion        = iniConfig.getString(strSectionVersion);

        String strSectionServerItemCount = "[ServerItemCount]";
        int    nServerItemCount          = iniConfig.getInt(strSectionServerItemCount);
        // Sections are numbered from 1, so a count of 3 reads [ServerItem1] to [ServerItem3]. The
        // count alone decides how many sections are read.
        for (int i = 0; i < nServerItemCount; ++i)
        {
            NtripConfig ntripConfig = new NtripConfig();

            // addServer sets this same value again, because after the clear the list holds exactly
            // i entries at this point.
            ntripConfig.state = 256 + i;

            String strSectionServerItem = TextUtil.format2("[ServerItem%d]", i + 1);
            String strServerItem        = iniConfig.getString(strSectionServerItem);

            ntripConfig.parse(strServerItem);

            addServer(ntripConfig);
        }

        return true;
    }

    // 保存配置
    public void saveToConfig()
    {
        String strNtripFilename = ProjectManager.getInstance().getConfigPath() + "/ConfigServerItem.ini";

        String strSectionVersion = "[Version]";
        String strVersion        = "V1.0.0";
        iniConfig.setString(strSectionVersion, strVersion);

        String strSectionServerItemCount = "[ServerItemCount]";
        // Only custom entries are written, since presets come from code. Any [ServerItemN] beyond
        // this count is not read back, because loading stops at the count.
        iniConfig.setInt(strSectionServerItemCount, customServers.size());
        for (int i = 0; i < customServers.size(); ++i)
        {
            NtripConfig ntripConfig = customServers.get(i);

            String strSectionServerItem = TextUtil.format2("[ServerItem%d]", i + 1);
            iniConfig.setString(strSectionServerItem, ntripConfig.toString());
        }

        iniConfig.save(strNtripFilename);
    }

    /**
     * Builds the preset list in three stages. First comes one app-specific group chosen by
     * AppHelper.getConfig, then an extra entry for one more app id. Last, only when the custom
     * language is Chinese, come twelve fixed entries with states 0 to 11 and enabled set. In all
     * of these, host carries the display label and mountPoint the caster address, and hasServer
     * matches on mountPoint.
     */
    public void loadPresetServers()
    {
        presetServers.clear();

        switch (AppHelper.getConfig())
        {
            case APP_ID_X_SURVEY:
            case APP_ID_SURVEY_DEVECENT:
            case APP_ID_X_SURVEY_C:
            case APP_ID_X_SURVEY_PRO:
            case APP_ID_MINI_SURVEY:
            case APP_ID_MINI_SURVEY_JIEBO:
            case APP_ID_X_PILING:
            {
                NtripConfig ntripConfig = new NtripConfig();
                // App-specific presets use states 64 to 66, apart from both the 0 to 11 range
                // below and the 256-based custom range.
                ntripConfig.state      = 64;
                ntripConfig.host       = "Preset CORS"; 
                ntripConfig.mountPoint = "caster.example";
                ntripConfig.port  = 6060;
                ntripConfig.user  = "";
                ntripConfig.password  = "";
                presetServers.add(ntripConfig);
            }
            break;

            case APP_ID_SURVEY_GZG_GNSS:
            {
                NtripConfig ntripConfig = new NtripConfig();
                ntripConfig.state      = 64;
                ntripConfig.host       = "Regional CORS"; 
                ntripConfig.mountPoint = "203.0.113.10";
                ntripConfig.port  = 2101;
                ntripConfig.user  = "";
                ntripConfig.password  = "";
                presetServers.add(ntripConfig);
            }
            break;

            case APP_ID_SURVEY_K_PAD:
            {
                NtripConfig ntripConfig = new NtripConfig();
                ntripConfig.state      = 64;
                ntripConfig.host       = "FKP"; 
                ntripConfig.mountPoint = "210.117.198.83";
                ntripConfig.port  = 2101;
                ntripConfig.user  = "user01";
                ntripConfig.password  = "YOUR_PASSWORD";
                ntripConfig.extra = "VRS-RTCM32";
                presetServers.add(ntripConfig);

                ntripConfig = new NtripConfig();
                ntripConfig.state      = 65;
                ntripConfig.host       = "VRS"; 
                ntripConfig.mountPoint = "210.117.198.81";
                ntripConfig.port  = 2101;
                ntripConfig.user  = "user01";
                ntripConfig.password  = "YOUR_PASSWORD";
                ntripConfig.extra = "RTK-RTCM32";
                presetServers.add(ntripConfig);
            }
            break;

            default:

                break;
        }

        // A separate switch, so its entry is added after whatever the first switch chose for the
        // same config.
        switch (AppHelper.getConfig())
        {
            case APP_ID_SURVEY_GINTEC: 
            {
                NtripConfig ntripConfig = new NtripConfig();
                ntripConfig.state      = 66;
                ntripConfig.host       = "Partner CORS"; 
                ntripConfig.mountPoint = "203.0.113.20";
                ntripConfig.port  = 1620;
                ntripConfig.user  = "";
                ntripConfig.password  = "";
                presetServers.add(ntripConfig);
            }
            break;
            
            default:

                break;
        }

        // Without the Chinese custom language, the list keeps only the entries from the two
        // switches.
        if (!AppHelper.isChineseCustomLanguage())
        {
            return;
        }

        {
            NtripConfig ntripConfig = new NtripConfig();
            ntripConfig.state = 0;
            ntripConfig.host = "千寻位置(ITRF2008)";
            ntripConfig.mountPoint = "rtk.ntrip.qxwz.com";
            ntripConfig.port = 8001;
            ntripConfig.user = "";
            ntripConfig.password = "";
            ntripConfig.enabled = true;
            presetServers.add(ntripConfig);
        }
        {
            NtripConfig ntripConfig = new NtripConfig();
            ntripConfig.state = 1;
            ntripConfig.host = "千寻位置(WGS84)";
            ntripConfig.mountPoint = "rtk.ntrip.qxwz.com";
            ntripConfig.port = 8002;
            ntripConfig.user = "";
            ntripConfig.password = "";
            ntripConfig.enabled = true;
            presetServers.add(ntripConfig);
        }
        {
            NtripConfig ntripConfig = new NtripConfig();
            ntripConfig.state = 2;
            ntripConfig.host = "千寻位置(CGCS2000)";
            ntripConfig.mountPoint = "rtk.ntrip.qxwz.com";
            ntripConfig.port = 8003;
            ntripConfig.user = "";
            ntripConfig.password = "";
            ntripConfig.enabled = true;
            presetServers.add(ntripConfig);
        }
        {
            NtripConfig ntripConfig = new NtripConfig();
            ntripConfig.state = 3;
            ntripConfig.host = "中国移动(CGCS2000)";
            ntripConfig.mountPoint = "sdk.pnt.10086.cn";
            ntripConfig.port = 8001;
            ntripConfig.user = "";
            ntripConfig.password = "";
            ntripConfig.enabled = true;
            presetServers.add(ntripConfig);
        }
        {
            NtripConfig ntripConfig = new NtripConfig();
            ntripConfig.state = 4;
            ntripConfig.host = "中国移动(WGS84)";
            ntripConfig.mountPoint = "sdk.pnt.10086.cn";
            ntripConfig.port = 8002;
            ntripConfig.user = "";
            ntripConfig.password = "";
            ntripConfig.enabled = true;
            presetServers.add(ntripConfig);
        }
        {
            NtripConfig ntripConfig = new NtripConfig();
            ntripConfig.state = 5;
            ntripConfig.host = "中国移动(ITRF2008)";
            ntripConfig.mountPoint = "sdk.pnt.10086.cn";
            ntripConfig.port = 8003;
            ntripConfig.user = "";
            ntripConfig.password = "";
            ntripConfig.enabled = true;
            presetServers.add(ntripConfig);
        }
        {
            NtripConfig ntripConfig = new NtripConfig();
            ntripConfig.state = 6;
            // The label comes from a string resource plus a reference-frame suffix, so it follows
            // the app's language resources.
            ntripConfig.host = TextUtil.format2("%s(ITRF2008)", AppHelper.getStringById(R.string.string_network_connect_type_kpl));
            ntripConfig.mountPoint = "103.143.19.54";
            ntripConfig.port = 8001;
            ntripConfig.user = "";
            ntripConfig.password = "";
            ntripConfig.enabled = true;
            presetServers.add(ntripConfig);
        }
        {
            NtripConfig ntripConfig = new NtripConfig();
            ntripConfig.state = 7;
            ntripConfig.host = TextUtil.format2("%s(WGS84)", AppHelper.getStringById(R.string.string_network_connect_type_kpl));
            ntripConfig.mountPoint = "103.143.19.54";
            ntripConfig.port = 8002;
            ntripConfig.user = "";
            ntripConfig.password = "";
            ntripConfig.enabled = true;
            presetServers.add(ntripConfig);
        }
        {
            NtripConfig ntripConfig = new NtripConfig();
            ntripConfig.state = 8;
            ntripConfig.host = TextUtil.format2("%s(CGCS2000)", AppHelper.getStringById(R.string.string_network_connect_type_kpl));
            ntripConfig.mountPoint = "103.143.19.54";
            ntripConfig.port = 8003;
            ntripConfig.user = "";
            ntripConfig.password = "";
            ntripConfig.enabled = true;
            presetServers.add(ntripConfig);
        }
        {
            NtripConfig ntripConfig = new NtripConfig();
            ntripConfig.state = 9;
            ntripConfig.host = "六分科技(ITRF2014)";
            ntripConfig.mountPoint = "vrs.sixents.com";
            ntripConfig.port = 8001;
            ntripConfig.user = "";
            ntripConfig.password = "";
            ntripConfig.enabled = true;
            presetServers.add(ntripConfig);
        }
        {
            NtripConfig ntripConfig = new NtripConfig();
            ntripConfig.state = 10;
            ntripConfig.host = "六分科技(WGS84)";
            ntripConfig.mountPoint = "vrs.sixents.com";
            ntripConfig.port = 8002;
            ntripConfig.user = "";
            ntripConfig.password = "";
            ntripConfig.enabled = true;
            presetServers.add(ntripConfig);
        }
        {
            NtripConfig ntripConfig = new NtripConfig();
            ntripConfig.state = 11;
            ntripConfig.host = "六分科技(CGCS2000)";
            ntripConfig.mountPoint = "vrs.sixents.com";
            ntripConfig.port = 8003;
            ntripConfig.user = "";
            ntripConfig.password = "";
            ntripConfig.enabled = true;
            presetServers.add(ntripConfig);
        }
    }
}
