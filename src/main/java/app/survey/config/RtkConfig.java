/*
 * Keeps one working configuration, saved as a single semicolon-separated line: a role, the
 * settings for that role, link settings and static settings. toString writes nine fields: title,
 * role code, role settings, link settings, three link-dependent fields, a mode-specific field and
 * static settings. parse reads the same positions back. Which settings object fills a field
 * depends on the role and on the link settings' work mode, and each is read before the fields that
 * depend on it.
 */
package app.survey.config;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextUtil;

import java.util.ArrayList;

/**
 * 通道配置
 * <p>
 */
public class RtkConfig {

    /**
     * 0 to 2 select a built-in configuration name in getConfigName; -1 and any other value use
     * title.
     */
    public int configIndex = -1;


    public String title = "";

    public WorkMode role = WorkMode.Rover;

    public DeviceSettings staticSettings = new DeviceSettings();

    public MeasureSetting roverSettings = new MeasureSetting();

    public BaseSettings baseSettings = new BaseSettings();

    public ReceiverConfig linkSettings = new ReceiverConfig();

    public String remark = "";

    // The receiver's output datum and coordinate option, as it reports them; not saved.
    public boolean coordinateEnabled = false;

    public int datumIndex = 0;

    public int coordinateIndex = 0;

    public String getConfigName() {
        switch (configIndex) {
            case 0:
                return AppHelper.getStringById(R.string.string_default_config_1);
            case 1:
                return AppHelper.getStringById(R.string.string_default_config_2);
            case 2:
                return AppHelper.getStringById(R.string.string_default_config_3);
            default:
                return title;

        }
    }

    /**
     * Copied by copyFrom, but not part of the saved text.
     */
    public ArrayList<WorkMode> roleList = new ArrayList<>();

    /**
     * Null or empty input leaves every field as it is.
     */
    public void parse(String sSetting) {
        if (sSetting == null || sSetting.isEmpty()) {
            return;
        }

        StringSplitter myStringSplitter = new StringSplitter();

        myStringSplitter.split(sSetting, ";");

        title = myStringSplitter.getString(0);

        // The role from field 1 decides which settings object reads field 2; other roles leave all
        // three untouched.
        role = WorkMode.fromCode(myStringSplitter.getInt(1));

        switch (role) {
            case Base:
                baseSettings.parse(myStringSplitter.getString(2));
                break;

            case Rover:
                roverSettings.parseSettings(myStringSplitter.getString(2));
                break;

            case Static:
                staticSettings.parseFrom(myStringSplitter.getString(2));
                break;

            default:
                break;
        }

        // The switch on linkSettings.workMode runs after fields 3 to 6 are parsed, so the parser
        // for field 7 follows the mode as it stands after them.
        linkSettings.parse(myStringSplitter.getString(3));
        linkSettings.baseSettings.parse(myStringSplitter.getString(4));
        linkSettings.networkSettings.parseFrom(myStringSplitter.getString(5));
        linkSettings.radioSettings.parse(myStringSplitter.getString(6));

        switch (linkSettings.workMode) {
            case PPP:
                linkSettings.dataLinkSettings.parseSettings(myStringSplitter.getString(7));
                break;

            case LONGLINK:
                linkSettings.storageSettings.parse(myStringSplitter.getString(7));
                break;

            case ExtendSource:
                linkSettings.ntripSettings.parse(myStringSplitter.getString(7));
                break;

            case None:
            case Network:
            case UHF:
            case DUAL:
            case RTX:
            case UHF_Network:
            case SLINK:
            case L_Band:
            default:
                break;
        }

        // For the Static role, field 2 has already filled staticSettings, and toString writes the
        // same object to field 8 as well, so it is read only once.
        if (role != WorkMode.Static) {
            staticSettings.parseFrom(myStringSplitter.getString(8));
        }
    }

    /**
     * Copies role, every settings object and roleList; title, configIndex, remark and the
     * receiver-reported fields keep their values.
     */
    public void copyFrom(RtkConfig otherRef) {
        role = otherRef.role;

        staticSettings.copyFrom(otherRef.staticSettings);
        roverSettings.copyFrom(otherRef.roverSettings);
        baseSettings.copyFrom(otherRef.baseSettings);
        linkSettings.copyFrom(otherRef.linkSettings);
        roleList.clear();
        roleList.addAll(otherRef.roleList);
    }

    @Override
    public String toString() {

        String sLinkString = "";
        String sBaseLinkString = "";
        String sRoleString = "";
        String sSpecial1String = "";
        String sSpecial2String = "";
        switch (role) {
            case Static:
                sRoleString = staticSettings.toString();
                break;

            case Rover:
                sRoleString = roverSettings.toString();
                break;

            case Base:
                sRoleString = baseSettings.toString();
                break;

            default:
                break;
        }

        // Fields 4 to 7 stay empty unless the work mode needs them. Network and DUAL fill 4 to 6,
        // ExtendSerialPort fills only 6, UHF fills only 5, and PPP, LONGLINK and ExtendSource fill
        // 7.
        switch (linkSettings.workMode) {
            case PPP:
                sSpecial2String = linkSettings.dataLinkSettings.toString();
                break;

            case LONGLINK:
                sSpecial2String = linkSettings.storageSettings.toString();
                break;

            case ExtendSource:
                sSpecial2String = linkSettings.ntripSettings.toString();
                break;

            case Network:
                sLinkString = linkSettings.baseSettings.toString();
                sBaseLinkString = linkSettings.networkSettings.toString();
                sSpecial1String = linkSettings.radioSettings.toString();
                break;

            case ExtendSerialPort:
                sSpecial1String = linkSettings.radioSettings.toString();
                break;

            case DUAL:
                sLinkString = linkSettings.baseSettings.toString();
                sBaseLinkString = linkSettings.networkSettings.toString();
                sSpecial1String = linkSettings.radioSettings.toString();
                break;

            case UHF:
                sBaseLinkString = linkSettings.networkSettings.toString();
                break;

            case None:
            case L_Band:
            case SLINK:
            case RTX:
            case UHF_Network:
            default:
                break;
        }

        // When the link mode fills none of fields 4 to 7, the result is
        // title;code;roleSettings;link;;;;;static; with a trailing separator.
        return TextUtil.format2("%s;%d;%s;%s;%s;%s;%s;%s;%s;", title, role.getCode(), sRoleString, linkSettings.toString(), sLinkString, sBaseLinkString,
                sSpecial1String, sSpecial2String, staticSettings.toString());
    }
}
