/*
 * Lists RTCM node choices with explicit, non-contiguous codes and maps each to an RTCM name, a
 * node name and a short description. fromCode turns stored codes back into constants and falls
 * back to TYPE_NODE_11. For TYPE_NULL, getRtcmName and getNodeName both return NODE11, while
 * getDescription uses the unknown string.
 */
package app.survey.config;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.AppId;

public enum RtcmNodeType {
    TYPE_NULL(-1),
    TYPE_NODE_1(1),
    TYPE_NODE_3(3),
    TYPE_NODE_4(4),
    TYPE_NODE_9(9),
    TYPE_NODE_11(11);

    private final int code;

    private RtcmNodeType(int code) {
        this.code = code;
    }

    public static RtcmNodeType fromCode(int code) {
        RtcmNodeType[] rtcmNodeTypes = RtcmNodeType.class.getEnumConstants();

        // The index check succeeds only for code 1, which sits at index 1. Code 3 finds
        // TYPE_NODE_4 at index 3, fails, and the scan returns TYPE_NODE_3.
        if (code < rtcmNodeTypes.length && 0 <= code && rtcmNodeTypes[code].getCode() == code)
        {
            return rtcmNodeTypes[code];
        }
        else
        {
            for (RtcmNodeType rtcmNodeType : rtcmNodeTypes) {
                if (rtcmNodeType.getCode() == code) {
                    return rtcmNodeType;
                }
            }
        }

        // Unlisted codes such as 0 or 5 default to TYPE_NODE_11, while -1 matches TYPE_NULL in the
        // scan.
        return TYPE_NODE_11;
    }

    public String getRtcmName() {
        switch (this) {
            case TYPE_NODE_1:
                return "RTCM33_GRC";
            case TYPE_NODE_3:
                return "RTCM33_GRCE";
            case TYPE_NODE_4:
                return "RTCM33_GRCEpro";
            case TYPE_NODE_9:
                return "RTCM33_GR";
            case TYPE_NODE_11:
                return "RTCM33_GRCEJ";
        }

        // Reached only by TYPE_NULL; it returns the node name rather than an RTCM33 name.
        return "NODE11";
    }

    public String getNodeName() {
        switch (this) {
            case TYPE_NODE_1:
                return "NODE1";
            case TYPE_NODE_3:
                return "NODE3";
            case TYPE_NODE_4:
                return "NODE4";
            case TYPE_NODE_9:
                return "NODE9";
            case TYPE_NODE_11:
                return "NODE11";
        }

        return "NODE11";
    }

    public String getDescription()
    {
        String strName;

        switch(this)
        {
            case TYPE_NODE_1:
                strName = "3星8频";
                break;
            case TYPE_NODE_3:
                strName = "4星11频";
                break;
            case TYPE_NODE_4:
                strName = "4星13频";
                break;
            case TYPE_NODE_9:
                strName = "2星5频";
                break;
            case TYPE_NODE_11:
                // Node 11's description depends on the configured app id.
                strName = AppHelper.getConfig() == AppId.APP_ID_SURVEY_CLOUD_MAP ? "7星30频" : "5星16频";
                break;
            default:
                strName = AppHelper.getStringById(R.string.unknown);
                break;
        }

        return strName;
    }

    public int getCode() {
        return code;
    }
}
