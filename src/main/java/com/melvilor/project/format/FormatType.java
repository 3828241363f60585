/*
 * Numbers the import/export formats the same way as the file kinds: plain constants take the next
 * code, and an explicit argument jumps the count. FormatType_NULL is -1, CASS is 0 and the
 * following constants count up from 1. Groups start at fixed bases such as 112, 128, 144, 152,
 * 160, 168, 240 and 256. fromCode turns a stored number back into a constant, falling back to
 * CUSTOM or NULL.
 */
package com.melvilor.project.format;

public enum FormatType
{
    FormatType_NULL( -1 ),
    FormatType_CASS( 0 ),
    FormatType_SURVEY_POINT_CSV,
    FormatType_SURVEY_NEH,
    FormatType_SURVEY_BLH,
    FormatType_CAD,
    FormatType_XML,
    FormatType_KML,
    FormatType_KMZ,
    FormatType_GPX,

    FormatType_DOL_CSV,
    FormatType_LINE_SL,
    FormatType_LINE_CSV,
    FormatType_COT,
    FormatType_POINT_PS_PHOTO,
    FormatType_CASS_NCN,
    FormatType_DOL_HTML_COMPLETE,
    FormatType_CONTROL_REPORT_CSV,
    FormatType_REPORT_XLS_BRIEF,
    FormatType_REPORT_XLS_COMPLETE,
    FormatType_SURVEY_POINT_TPS_CSV,
    FormatType_PXY,
    FormatType_CRD,
    FormatType_FG_RAW,
    FormatType_SURVCE_RW5,
    FormatType_CONTROL_REPORT_XLS,
    FormatType_LSS,
    FormatType_GNSS_REPORT_PDF,
    FormatType_GNSS_REPORT_XLS,
    FormatType_CODE_CDB,
    FormatType_LOC,

    FormatType_SHP,
    FormatType_SHP_NEh,
    FormatType_SHP_BLH,

    FormatType_STAKE_REPORT_XLS,
    FormatType_REPORT_XLS,
    FormatType_TPS_REPORT_XLS,
    FormatType_PILING_REPORT,
    FormatType_GERMANY_BW,
    FormatType_DOL_HTML_BRIEF,
    FormatType_BENTLEY_MICROSTATION,
    FormatType_JSON,
    FormatType_SURPAD_PD,
    FormatType_WSP,

    FormatType_PREVIEW_MAP,
    FormatType_DOL_HTML,
    FormatType_DWG,
    FormatType_CST,
    FormatType_AGKK_BG_HTML,
    FormatType_CSV,

    FormatType_ROAD_SECTION_REPORT,
    FormatType_JXL,
    FormatType_SDR,

    FormatType_FIX_CSV1 ( 112 ),
    FormatType_FIX_CSV2 ,
    FormatType_FIX_CSV3 ,
    FormatType_FIX_CSV4 ,

    FormatType_ROAD_ROB ( 128 ),
    FormatType_ROAD_GEO,
    FormatType_ROAD_SOUTH,
    FormatType_ROAD_SOUTH_XY,
    FormatType_ROAD_ZHD,
    FormatType_ROAD_CHC,
    FormatType_ROAD_SOKKIA,
    FormatType_ROAD_ZQB_1,
    FormatType_ROAD_ZQB_2,
    FormatType_ROAD_Surveyor,

    FormatType_ROAD_ELM,

    FormatType_GEOID_GGF ( 144 ),
    FormatType_GEOID_SGF,
    FormatType_GEOID_UGF,
    FormatType_GEOID_GSF,
    FormatType_GEOID_GRD,
    FormatType_GEOID_GRI,

    FormatType_GRID_GSB ( 152 ),

    FormatType_COORD_SYSTEM_SYS ( 160 ),
    FormatType_COORD_SYSTEM_SP,
    FormatType_COORD_SYSTEM_DC,
    FormatType_COORD_SYSTEM_CSP,

    FormatType_TRIANGLE_TNB ( 168 ),
    FormatType_TRIANGLE_SJW ,

    FormatType_Transect_DH( 240 ),
    FormatType_Transect_TZ,
    FormatType_Transect_SOUTH,
    FormatType_Transect_HD,
    FormatType_Transect_CSV,
    FormatType_Transect_DH_TXT,
    FormatType_Transect_TXT,
    FormatType_Transect_REPORT_CSV,

    FormatType_CUSTOM( 256 ),

        ;

    /**
     * Holds the shared counter outside the enum, since enum constructors cannot use the enum's own
     * mutable statics. After FormatType_NULL(-1) it is 0, so FormatType_CASS(0) and the next
     * constant continue from there.
     */
    private static class FormatTypeOrdinals {
        private static int nextOrdinal;
    }

    private final int code;

    /**
     * Checks values[code] directly, then scans every constant for a matching code. For example,
     * code 128 is found by the scan as FormatType_ROAD_ROB.
     */
    public static FormatType fromCode(int code) {
        final FormatType[] values = FormatType.values();
        if (code < values.length
                && code >= 0
                && values[code].code == code) {
            return values[code];
        }
        for (FormatType value : values) {
            if (value.code == code)
                return value;
        }

        // Codes at or above 256 that match no constant all map to CUSTOM, so code 300 gives
        // FormatType_CUSTOM. An unknown code below 256, such as 200, gives FormatType_NULL.
        if( code >= FormatType_CUSTOM.getCode() )
        {
            return FormatType_CUSTOM;
        }

        return FormatType_NULL;
    }

    public int getCode() {
        return code;
    }

    FormatType() {
        this.code = FormatTypeOrdinals.nextOrdinal++;
    }

    FormatType( int code) {
        this.code = code;
        FormatTypeOrdinals.nextOrdinal = code + 1;
    }
}
