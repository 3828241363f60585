/*
 * Lists the radio link protocols with the numeric codes stored for them and gives each a display
 * name. Codes are explicit: 0 to 24 plus 80, with PROTOCOL_TYPE_NULL at -1. fromCode maps a stored
 * code back to a constant. getName builds the label, and in two cases the label depends on the
 * command type or the configured app id.
 */
package app.survey.config;

import com.melvilor.base.AppHelper;
import com.melvilor.base.AppId;
import com.melvilor.device.command.CommandType;
import com.melvilor.device.command.DeviceCommand;

public enum RadioProtocolType {
    PROTOCOL_TYPE_NULL(-1),

    PROTOCOL_TYPE_SATEL(0),
    PROTOCOL_TYPE_PCC_4FSK(1),
    PROTOCOL_TYPE_PCC_GMSK(2),
    PROTOCOL_TYPE_TrimTalk_450S(3),
    PROTOCOL_TYPE_South_9600(4),
    PROTOCOL_TYPE_TrimTalk_450S_T(5),
    PROTOCOL_TYPE_HiTarget_9600(6),
    PROTOCOL_TYPE_HiTarget_19200(7),
    PROTOCOL_TYPE_TrimMask_II(8),
    PROTOCOL_TYPE_TrimMask_III_19200(9),
    PROTOCOL_TYPE_South_19200(10),
    PROTOCOL_TYPE_TrimTalk_4800(11),
    PROTOCOL_TYPE_PCC_GMSK_4800(12),
    PROTOCOL_TYPE_GEOTALK(13),
    PROTOCOL_TYPE_GEOMARK(14),
    PROTOCOL_TYPE_900M_Hopping(15),
    PROTOCOL_TYPE_HZSZ(16),
    PROTOCOL_TYPE_GEO_FHSS(17),
    PROTOCOL_TYPE_FREEWAVE_900M(18),
    PROTOCOL_TYPE_SATEL_ADL(19),

    PROTOCOL_TYPE_SPCCFST(20),
    PROTOCOL_TYPE_SATEL_8FSK(21),
    PROTOCOL_TYPE_SATEL_16FSK(22),
    PROTOCOL_TYPE_SATEL_4FSK(23),
    PROTOCOL_TYPE_TRIMTALK_4800(24),

    PROTOCOL_TYPE_AlphaTalk15(80),

    ;

    private final int code;

    private RadioProtocolType(int code) {
        this.code = code;
    }

    public static RadioProtocolType fromCode(int code) {
        RadioProtocolType[] rtklibRadioChannelTypes = RadioProtocolType.class.getEnumConstants();

        // PROTOCOL_TYPE_NULL occupies index 0, so the constant at index c carries code c - 1 for
        // codes 0 to 24, the index check fails and the scan decides. Code 5 finds
        // PROTOCOL_TYPE_South_9600 (code 4) at index 5, and the scan returns
        // PROTOCOL_TYPE_TrimTalk_450S_T. Code 80 is beyond the array length and is found by the
        // scan; unlisted codes such as 25 or 50 return PROTOCOL_TYPE_NULL.
        if (code < rtklibRadioChannelTypes.length && 0 <= code && rtklibRadioChannelTypes[code].getCode() == code) {
            return rtklibRadioChannelTypes[code];
        } else {
            for (RadioProtocolType rtklibRadioChannelType : rtklibRadioChannelTypes) {
                if (rtklibRadioChannelType.getCode() == code) {
                    return rtklibRadioChannelType;
                }
            }
        }

        return PROTOCOL_TYPE_NULL;
    }

    public String getName() {
        // PROTOCOL_TYPE_NULL has no case below and keeps this default name.
        String strName = "UnKnown";

        switch (this) {
            case PROTOCOL_TYPE_PCC_4FSK:
                strName = "PCC-4FSK";
                break;
            case PROTOCOL_TYPE_PCC_GMSK:
                strName = "PCC-GMSK";
                break;
            case PROTOCOL_TYPE_SATEL:
                strName = "Satel";
                break;
            case PROTOCOL_TYPE_TrimTalk_450S:
                strName = "TrimTalk 450S";
                break;
            // PROTOCOL_TYPE_TrimTalk_4800 (code 11) and PROTOCOL_TYPE_TRIMTALK_4800 (code 24) are
            // separate constants whose names differ only in letter case. Their labels differ too:
            // TrimTalk(4800) against TrimTalk 4800.
            case PROTOCOL_TYPE_TrimTalk_4800:
                strName = "TrimTalk(4800)";
                break;
            case PROTOCOL_TYPE_PCC_GMSK_4800:
                strName = "PCC-GMSK(4800)";
                break;

            case PROTOCOL_TYPE_TrimTalk_450S_T:
                strName = "TrimTalk 450S(T)";
                break;
            case PROTOCOL_TYPE_South_9600:
                strName = "South 9600";
                break;
            case PROTOCOL_TYPE_South_19200:
                strName = "South 19200";
                break;
            case PROTOCOL_TYPE_HiTarget_9600:
                strName = "HiTarget(9600)";
                break;
            case PROTOCOL_TYPE_HiTarget_19200:
                strName = "HiTarget(19200)";
                break;
            case PROTOCOL_TYPE_TrimMask_II:
                strName = "TrimMask II";
                break;
            // The label drops the 19200 that the constant name carries.
            case PROTOCOL_TYPE_TrimMask_III_19200:
                strName = "TrimMask III";
                break;
            case PROTOCOL_TYPE_GEOTALK:
                strName = "GEOTALK";
                break;
            case PROTOCOL_TYPE_GEOMARK:
                strName = "GEOMARK";
                break;
            case PROTOCOL_TYPE_900M_Hopping:
                strName = "900M Hopping";
                break;
            case PROTOCOL_TYPE_HZSZ:
                strName = "HZSZ";
                break;
            case PROTOCOL_TYPE_GEO_FHSS:
                strName = "GEO FHSS";
                break;
            case PROTOCOL_TYPE_FREEWAVE_900M:
                strName = "Freewave-900M";
                break;
            case PROTOCOL_TYPE_SATEL_ADL:
                strName = "Satel_ADL";
                break;
            // The label drops the leading S of the constant name.
            case PROTOCOL_TYPE_SPCCFST:
                strName = "PCCFST";
                break;
            case PROTOCOL_TYPE_SATEL_8FSK:
                // Code 21 is shown as PCCFST_ADL when DeviceCommand reports the GEO command type,
                // otherwise as SATEL-8FSK.
                strName = (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_GEO) ? "PCCFST_ADL" : "SATEL-8FSK";
                break;
            case PROTOCOL_TYPE_SATEL_16FSK:
                strName = "SATEL-16FSK";
                break;
            case PROTOCOL_TYPE_SATEL_4FSK:
                strName = "SATEL-4FSK";
                break;
            case PROTOCOL_TYPE_TRIMTALK_4800:
                strName = "TrimTalk 4800";
                break;

            case PROTOCOL_TYPE_AlphaTalk15:
                // Checks in order: isAlphaGeo gives AlphaTalk15, then the Meridian app id gives
                // MeridianLink, then the cloud-map app id gives FIXED Link. Any other
                // configuration gives Lora; the first match wins.
                strName = AppHelper.getConfig().isAlphaGeo() ? "AlphaTalk15" : (AppHelper.getConfig() == AppId.APP_ID_SURVEY_MERIDIAN ? "MeridianLink" : (AppHelper.getConfig() == AppId.APP_ID_SURVEY_CLOUD_MAP ? "FIXED Link" : "Lora"));
                break;
        }

        return strName;
    }

    public int getCode() {
        return code;
    }
}
