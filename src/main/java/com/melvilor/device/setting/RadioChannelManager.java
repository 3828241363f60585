/*
 * Keeps radio channels in two lists that share one index: built-in presets first, then user
 * channels saved to ConfigRadioChannel.ini under the project config path. The singleton loads on
 * first access. loadChannels rebuilds the presets for the current app configuration and then reads
 * the user entries, each parsed by RadioChannel.parseFrom from the text its toString wrote.
 * Presets are numbered from 1 and user channels from 256, and removing a user channel renumbers
 * the others so each stays at 256 plus its list position.
 */
package com.melvilor.device.setting;

import com.melvilor.base.AppHelper;
import com.melvilor.base.IniFile;
import com.melvilor.base.TextUtil;
import com.melvilor.project.ProjectManager;

import java.util.ArrayList;

public class RadioChannelManager {
    private static RadioChannelManager instance;

    /**
     * Rebuilt in code by buildPresetChannels; they are never written to the ini file, and
     * removeChannel ignores their indexes.
     */
    protected ArrayList<RadioChannel> presetChannels = new ArrayList<RadioChannel>();

    /**
     * Channels added by the user, and the only ones saved. The channel at position i carries
     * channelNo 256 + i, set by addChannel and restored by removeChannel.
     */
    protected ArrayList<RadioChannel> userChannels = new ArrayList<RadioChannel>();

    private IniFile configFile = new IniFile();


    /**
     * The first call builds the instance and loads channels before returning it, so presets are in
     * place even when the ini file is missing.
     */
    public static RadioChannelManager getInstance() {
        if (instance == null) {
            instance = new RadioChannelManager();

            instance.loadChannels();
        }
        return instance;
    }


    //添加频点设置
    public boolean addChannel(RadioChannel radioChannel) {
        // The number comes from the list length before the add, so with three user channels the
        // new one gets 259; any number the caller set is overwritten.
        radioChannel.channelNo = userChannels.size() + 256;

        userChannels.add(radioChannel);

        return true;
    }

    public void removeChannel(int nChannelIndex) {
        // Indexes are global: presets take 0 to presetChannels.size()-1, so preset indexes and
        // anything past the end are ignored. With 12 presets and 3 user channels, only 12 to 14
        // are removable.
        if (nChannelIndex < presetChannels.size() || nChannelIndex >= getChannelCount()) {
            return;
        }

        // Converts to a user-list position; with 12 presets, global index 13 removes user item 1.
        userChannels.remove(nChannelIndex - presetChannels.size());

        // Renumbers the remaining channels so their numbers stay contiguous from 256; after
        // removing 257 from 256, 257 and 258, the old 258 becomes 257.
        for (int i = 0; i < userChannels.size(); i++) {
            userChannels.get(i).channelNo = 256 + i;
        }
    }

    public int getChannelCount() {
        return presetChannels.size() + userChannels.size();
    }

    /**
     * Returns the stored object itself, so changes made to it change the list directly; a negative
     * or out-of-range index gives null.
     */
    public RadioChannel getChannel(int radioIndex) {
        if (radioIndex >= 0 && radioIndex < presetChannels.size()) {
            return presetChannels.get(radioIndex);
        } else if (radioIndex >= presetChannels.size() && radioIndex < getChannelCount()) {
            return userChannels.get(radioIndex - presetChannels.size());
        }

        return null;
    }

    /**
     * Copies the name and frequencies into the existing entry, which keeps its channelNo; presets
     * can be overwritten this way too. An invalid index changes nothing but still returns true.
     */
    public boolean setChannel(int nIndex, RadioChannel radioChannel) {
        RadioChannel channel = getChannel(nIndex);
        if (channel != null) {
            channel.copyFrom(radioChannel);
        }
        return true;
    }


    public void saveChannels() {
        // Writes the version, the user count and one [RadioChannelItemN] line per user channel,
        // with N starting at 1; presets are not written.
        String configFileName = ProjectManager.getInstance().getConfigPath() + "/ConfigRadioChannel.ini";

        // write version
        configFile.setString("[Version]", "V1.0.0");

        configFile.setInt("[RadioChannelItemCount]", userChannels.size());

        for (int i = 0; i < userChannels.size(); i++) {
            RadioChannel radioChannel = userChannels.get(i);

            configFile.setString(TextUtil.format2("[RadioChannelItem%d]", i + 1), radioChannel.toString());
        }

        configFile.save(configFileName);
    }

    public boolean loadChannels() {
        // Presets are rebuilt before the file is read, so a failed load still leaves them in place
        // with an empty user list.
        buildPresetChannels();

        userChannels.clear();

        String configFileName = ProjectManager.getInstance().getConfigPath() + "/ConfigRadioChannel.ini";

        // A missing or unreadable file returns false after the user list has already been cleared.
        if (!configFile.load(configFileName))
        {
            return false;
        }
        // The version is read, but its value is not used.
        configFile.getString("[Version]");

        int nRecordCount = configFile.getInt("[RadioChannelItemCount]");
        for (int i = 0; i < nRecordCount; i++) {
            RadioChannel radioChannel = new RadioChannel();

            // addChannel sets the same number again, because the list holds exactly i entries at
            // that point.
            radioChannel.channelNo = 256 + i;

            // Keys are 1-based to match saveChannels, so item i is read from
            // [RadioChannelItem(i+1)].
            radioChannel.parseFrom(configFile.getString(TextUtil.format2("[RadioChannelItem%d]", i + 1)));

            addChannel(radioChannel);
        }
        return true;
    }

    /**
     * Begins with at most one entry chosen by AppHelper.getConfig() and then appends the same
     * twelve fixed sets every time. Numbers count up from 1, so the fixed sets get 1 to 12 when no
     * configuration matches and 2 to 13 when one does.
     */
    public void buildPresetChannels() {
        presetChannels.clear();
        int channelNo = 0;
        RadioChannel radioChannel;

        // Configurations that share a case label get the same preset; the default case adds
        // nothing here.
        switch (AppHelper.getConfig()) {
            case APP_ID_SURVEY_TERSUS :
            case APP_ID_MINI_SURVEY_TERSUS :
                radioChannel = new RadioChannel();
                radioChannel.channelNo = ++channelNo;
                radioChannel.parseFrom("Northwind,457.55,458.05,458.55,459.05,459.55,460.55,461.55,462.55,463.55,464.55,465.55");

                presetChannels.add(radioChannel);
                break;

            case APP_ID_SURVEY_TERSUS_BEIDOU :
                radioChannel = new RadioChannel();
                radioChannel.channelNo = ++channelNo;
                radioChannel.parseFrom("Beidou,457.55,458.05,458.55,459.05,459.55,460.55,461.55,462.55,463.55,464.55,465.55");

                presetChannels.add(radioChannel);
                break;

            case APP_ID_SURVEY_DI_MAP :
                radioChannel = new RadioChannel();
                radioChannel.channelNo = ++channelNo;
                radioChannel.parseFrom("Meridian,441.25,442.25,443.25,444.25,445.25,446.25,447.25,448.25");

                presetChannels.add(radioChannel);
                break;

            case APP_ID_SURVEY_ALLYNAV :
            case APP_ID_SURVEY_ALLYNAV_LOGO :
                radioChannel = new RadioChannel();
                radioChannel.channelNo = ++channelNo;
                radioChannel.parseFrom("Skyline,460.0125,461.0125,462.0125,463.0125,464.0125,465.0125,466.0125,467.0125");

                presetChannels.add(radioChannel);
                break;

            case APP_ID_SURVEY_SUNNAV:
            case APP_ID_SURVEY_SUNNAV_QX:
            case APP_ID_PILING_SUNNAV:
                radioChannel = new RadioChannel();
                radioChannel.channelNo = ++channelNo;
                radioChannel.parseFrom("Horizon,460.0125,461.0125,462.0125,463.0125,464.0125,465.0125,466.0125,467.0125");

                presetChannels.add(radioChannel);
                break;

            case APP_ID_SURVEY_QXWZ :
                radioChannel = new RadioChannel();
                radioChannel.channelNo = ++channelNo;
                radioChannel.parseFrom("Geodata,452.05,452.15,452.25,452.35,452.45,452.55,452.65,452.75");

                presetChannels.add(radioChannel);
                break;

            case APP_ID_SURVEY_VERTAX_NAV :
                radioChannel = new RadioChannel();
                radioChannel.channelNo = ++channelNo;
                radioChannel.parseFrom("Vantage,460.0125,461.0125,462.0125,463.0125,464.0125,465.0125,466.0125,467.0125");

                presetChannels.add(radioChannel);
                break;

            case APP_ID_SURVEY_GEO_POSITION :
                radioChannel = new RadioChannel();
                radioChannel.channelNo = ++channelNo;
                radioChannel.parseFrom("Landmark,463.125,464.125,465.125,466.125,463.625,464.625,465.625,466.625");

                presetChannels.add(radioChannel);
                break;

            case APP_ID_SURVEY_GEO_POSITION_MUYA :
                radioChannel = new RadioChannel();
                radioChannel.channelNo = ++channelNo;
                radioChannel.parseFrom("Summit,463.125,464.125,465.125,466.125,463.625,464.625,465.625,466.625");

                presetChannels.add(radioChannel);
                break;

            default :
                break;
        }

        // Each preset string is a name followed by its frequencies, in the format parseFrom reads.
        radioChannel = new RadioChannel();
        radioChannel.channelNo = ++channelNo;
        radioChannel.parseFrom("Stonex,438.125,440.125,441.125,442.125,443.125,444.125,446.125,447.125");

        presetChannels.add(radioChannel);


        radioChannel = new RadioChannel();
        radioChannel.channelNo = ++channelNo;
        radioChannel.parseFrom("UniStrong,441.0,442.0,443.0,444.0,445.0,446.0,447.0,448.0");

        presetChannels.add(radioChannel);

        radioChannel = new RadioChannel();
        radioChannel.channelNo = ++channelNo;
        radioChannel.parseFrom("South,463.125,464.125,465.125,466.125,463.625,464.625,465.625,466.625");

        presetChannels.add(radioChannel);

        radioChannel = new RadioChannel();
        radioChannel.channelNo = ++channelNo;
        radioChannel.parseFrom("HiTarget-460,459.325,459.425,459.525,459.625,459.725,459.825,459.925,460.025");

        presetChannels.add(radioChannel);

        radioChannel = new RadioChannel();
        radioChannel.channelNo = ++channelNo;
        radioChannel.parseFrom("HiTarget-445,445.125,445.225,445.325,445.425,445.525,445.626,445.725,445.825");

        presetChannels.add(radioChannel);

        radioChannel = new RadioChannel();
        radioChannel.channelNo = ++channelNo;
        radioChannel.parseFrom("HiTarget-230,230.725,230.825,230.925,231.025,231.125,231.225,231.325,231.425");

        presetChannels.add(radioChannel);

        radioChannel = new RadioChannel();
        radioChannel.channelNo = ++channelNo;
        radioChannel.parseFrom("ComNav,455.05,456.05,457.05,458.05,459.05,460.05,461.05,462.05");

        presetChannels.add(radioChannel);

        radioChannel = new RadioChannel();
        radioChannel.channelNo = ++channelNo;
        radioChannel.parseFrom("HuaCe,456.05,456.55,457.05,458.05,459.05,460.05,461.05,462.05");

        presetChannels.add(radioChannel);

        radioChannel = new RadioChannel();
        radioChannel.channelNo = ++channelNo;
        radioChannel.parseFrom("Topcon,451.55,453.55,455.55,457.55,459.55,461.55,463.55,465.55");

        presetChannels.add(radioChannel);

        radioChannel = new RadioChannel();
        radioChannel.channelNo = ++channelNo;
        radioChannel.parseFrom("Leica,445.0,445.125,445.25,445.375,445.5,445.625,445.75,445.875");

        presetChannels.add(radioChannel);

        radioChannel = new RadioChannel();
        radioChannel.channelNo = ++channelNo;
        radioChannel.parseFrom("Trimble,411.05,412.05,413.05,414.05,415.05,416.05,417.05,418.05");

        presetChannels.add(radioChannel);

        radioChannel = new RadioChannel();
        radioChannel.channelNo = ++channelNo;
        radioChannel.parseFrom("PENTAX,433.95,435.6,436.675,437.925,439.275,441.475,443.775,443.95");

        presetChannels.add(radioChannel);
    }
}
