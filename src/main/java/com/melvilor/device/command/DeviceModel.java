/*
 * Enumerates device models and maps each one to an integer code and to the data other code selects
 * by model: the link types offered, a command type, a parse type, a display text, and for the geo
 * family a protocol name and port. Codes come from two constructors sharing a counter in a nested
 * class: an explicit hex code starts a block, and each following plain constant takes the next
 * integer. fromCode reverses that numbering, and the two range checks classify a constant by its
 * code alone. Every mapping is a switch or comparison on the constant, with a default for unlisted
 * constants; display text also reads factory type, app configuration and language.
 */
package com.melvilor.device.command;

import android.os.Build;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.AppId;
import com.melvilor.base.TextUtil;
import com.melvilor.software.settings.TpsDeviceConnectSettings;

import java.util.ArrayList;

/**
 * Constants are declared in groups, and the order within a group fixes the codes of the plain
 * constants. Moving, inserting or deleting a constant shifts the code of every plain constant
 * after it, up to the next explicit code, and any code already stored elsewhere would then be read
 * back by fromCode as a different model. Names decide nothing by themselves: each predicate and
 * switch below lists the constants it covers one by one.
 */
public enum DeviceModel
{
    /**
     * Code -1 sits below every block. fromCode returns this constant for any code no other
     * constant holds. It is listed in no switch, so it takes the default branch everywhere:
     * Bluetooth and USB links, unknown command and parse types, and the text "unknown".
     */
    TYPE_UNKNOWN(-1),

    /**
     * The explicit 0x00 resets the shared counter to 1, so the seven plain constants after it get
     * codes 1 to 7 in declaration order. TYPE_MODEL_GEO_M1G2 is 3 and TYPE_MODEL_GEO_RTK_SR3 is 6.
     * The code follows declaration order, not the digit in the name: TYPE_MODEL_GEO_RTK_2 is 7.
     */
    TYPE_MODEL_GEO_RTK(0x00),
    TYPE_MODEL_GEO_RTK_1,
    TYPE_MODEL_GEO_RTK_S321,
    TYPE_MODEL_GEO_M1G2,
    /**
     * TYPE_MODEL_GEO_1 gets code 4 but appears in no predicate or switch in this enum. It is
     * therefore outside isGeoRtk and isGeoFamily and takes every default branch, including the
     * text "unknown".
     */
    TYPE_MODEL_GEO_1,
    TYPE_MODEL_GEO_RTK_FOIF,
    TYPE_MODEL_GEO_RTK_SR3,
    TYPE_MODEL_GEO_RTK_2,

    /**
     * 0x10 is 16, which leaves codes 8 to 15 unassigned. The five plain constants after it get 17
     * to 21, with TYPE_MODEL_SOUTH_RTK_SIC_INS at 21.
     */
    TYPE_MODEL_SOUTH_RTK_SIC_II(0x10),
    TYPE_MODEL_SOUTH_RTK_HEX,
    /**
     * TYPE_MODEL_SOUTH_1 (18) and TYPE_MODEL_SOUTH_2 (19) are named in no switch or predicate.
     * Like TYPE_MODEL_GEO_1, they resolve to the defaults and are excluded from isSouthSicRtk.
     */
    TYPE_MODEL_SOUTH_1,
    TYPE_MODEL_SOUTH_2,
    TYPE_MODEL_SOUTH_RTK_SIC,
    TYPE_MODEL_SOUTH_RTK_SIC_INS,


    /**
     * A one-constant block at 32. The codes 33 to 47 belong to no constant, so fromCode maps them
     * to TYPE_UNKNOWN.
     */
    TYPE_MODEL_FOIF_RTK_A30(0x20),

    /**
     * Block at 48: the plain M8 constant is 48, the PRO variant 49 and the MINI variant 50, again
     * by declaration order rather than by name.
     */
    TYPE_MODEL_KQGEO_RTK_M8(0x30),
    TYPE_MODEL_KQGEO_RTK_M8_PRO,
    TYPE_MODEL_KQGEO_RTK_M8_MINI,

    /**
     * Block at 64 with the HIPERVR variant at 65. This pair is exactly what isSokkiaRtk tests.
     */
    TYPE_MODEL_SOKKIA_RTK_GCX2_3(0x40),
    TYPE_MODEL_SOKKIA_RTK_HIPERVR,

    /**
     * The blocks at 0x50 (80), 0x60 (96) and 0x70 (112) each hold a single constant.
     */
    TYPE_MODEL_TRIMBLE_RTK_R2(0x50),

    TYPE_MODEL_PENTAX_RTK_G5(0x60),

    TYPE_MODEL_HUACE_RTK(0x70),

    /**
     * Block at 128. The eight constants here run from 128 to 135 in declaration order, so
     * TYPE_MODEL_ZHD_RTK_V60 is 134. TYPE_MODEL_ZHD_RTK_V200, after the blank line, is 135,
     * because blank lines do not break the count.
     */
    TYPE_MODEL_ZHD_RTK_V30_A10(0x80),
    TYPE_MODEL_ZHD_RTK_IRTK5_A16,
    TYPE_MODEL_ZHD_RTK_V8_A8,
    TYPE_MODEL_ZHD_RTK_V90_A12,
    TYPE_MODEL_ZHD_RTK_V100,
    TYPE_MODEL_ZHD_RTK_TS3,
    TYPE_MODEL_ZHD_RTK_V60,

    TYPE_MODEL_ZHD_RTK_V200,
    /**
     * The explicit 0x8C (140) skips 136 to 139. An explicit code must stay above the last plain
     * code of the block before it, or two constants would share a value.
     */
    TYPE_MODEL_HI_TARGET_RTK(0x8C),

    /**
     * A single constant at 144; it is one of the models isSpecialConnectionRtk selects.
     */
    TYPE_MODEL_ZX_RTK(0x90),

    /**
     * Block at 148 with the K6 variant at 149. The two get different link lists, command types and
     * parse types.
     */
    TYPE_MODEL_GOOD_SURVEY_RTK(0x94),
    TYPE_MODEL_GOOD_SURVEY_RTK_K6,

    /**
     * Block at 152 and 153. Although these codes lie below 0x100, both constants get local-style
     * links, TYPE_COMMAND_LOCAL and an unknown parse type. That is because the switches name them
     * directly, and nothing here dispatches on code ranges.
     */
    TYPE_MODEL_HOWAY_P78P(0x98),
    TYPE_MODEL_HOWAY_T38P,

    /**
     * A single constant at 156.
     */
    TYPE_MODEL_DA_DAO_RTK(0x9C),

    /**
     * Block at 160, with R10 at 161; codes 162 to 167 are unassigned.
     */
    TYPE_MODEL_ALLYNAV_RTK(0xA0),
    TYPE_MODEL_ALLYNAV_RTK_R10,

    /**
     * Block at 168: SV100 is 169, X1 is 170 and P2 is 171, which fills the space up to the
     * explicit 0xAC below. A constant inserted after P2 would also receive 172 and clash with
     * TYPE_MODEL_QXWZ_SDK, and fromCode would then return only the one declared first.
     */
    TYPE_MODEL_COMNAV_RTK(0xA8),
    TYPE_MODEL_SINGULAR_RTK_SV100,
    TYPE_MODEL_SINGULAR_RTK_X1,
    TYPE_MODEL_SINGULAR_RTK_P2,

    /**
     * The explicit 0xAC is 172, so TYPE_MODEL_SINGULAR_RTK_E1 after it gets 173. It sits in this
     * block rather than next to its siblings above, but its switch cases still group it with them.
     */
    TYPE_MODEL_QXWZ_SDK(0xAC),
    TYPE_MODEL_SINGULAR_RTK_E1,

    /**
     * Block at 176: GDM is 177 and GIM_MINI_4 is 178.
     */
    TYPE_MODEL_HUASI_GIM_MINI(0xB0),
    TYPE_MODEL_HUASI_GDM,
    TYPE_MODEL_HUASI_GIM_MINI_4,

    /**
     * Single-constant blocks at 184, 188 and 192 follow.
     */
    TYPE_MODEL_JIEBO_MINI_8(0xB8),

    TYPE_MODEL_ALPHA_RTK(0xBC),

    TYPE_MODEL_TERSUS_RTK(0xC0),

    /**
     * Block at 200 with the _1 variant at 201.
     */
    TYPE_MODEL_TX_RTK(0xC8),
    TYPE_MODEL_TX_RTK_1,

    /**
     * Code 204, and 206 for the next constant: only 205 is free between them. A second plain
     * constant added after this one would collide with TYPE_MODEL_ICEGPS_RTK.
     */
    TYPE_MODEL_NORTH_RTK(0xCC),

    TYPE_MODEL_ICEGPS_RTK(0xCE),

    /**
     * 208 is the highest code before the local block; codes 209 to 255 are unassigned.
     */
    TYPE_MODEL_GUOQING_RTK(0xD0),


    /**
     * Block at 256. The ten constants from here up to TYPE_MODEL_PDA_LOVD (265) all satisfy
     * isLocalRange, whatever links or parsers their switch cases give them.
     */
    TYPE_MODEL_LOCAL_GPS(0x100),
    TYPE_MODEL_UNISTRING_UG905,
    TYPE_MODEL_SOUTH_PAD,

    /**
     * TYPE_MODEL_SINGULAR_T8PRO is 259. Its successor TYPE_MODEL_SINGULAR_T8PRO_V2 is 262, with
     * TYPE_MODEL_GPS_TB8_F9P (260) and TYPE_MODEL_SUNNAV_T200 (261) between them.
     */
    TYPE_MODEL_SINGULAR_T8PRO,

    TYPE_MODEL_GPS_TB8_F9P,

    TYPE_MODEL_SUNNAV_T200,
    TYPE_MODEL_SINGULAR_T8PRO_V2,

    /**
     * The last three local constants take codes 263, 264 and 265.
     */
    TYPE_MODEL_EMLID_REACH_PDA,
    TYPE_MODEL_PDA_TF6762,
    TYPE_MODEL_PDA_LOVD,

    /**
     * 0x17F is 383, one below 0x180. This constant therefore passes isLocalRange and fails
     * isNmeaRange, unlike the block that follows.
     */
    TYPE_MODEL_NMEA_FMI(0x17F),
    /**
     * 0x180 is 384. This constant and the eleven plain constants after it, coded 385 to 395, are
     * the ones isNmeaRange accepts.
     */
    TYPE_MODEL_NMEA0183(0x180),
    TYPE_MODEL_EMLID_REACH_RS_M,
    TYPE_MODEL_EMLID_REACH_RS2,
    TYPE_MODEL_EMLID_FORA_FIX2,
    /**
     * The four GZG constants get 388 to 391 and share every link, command and parse mapping; only
     * their display text differs.
     */
    TYPE_MODEL_GZG_GNSS_1,
    TYPE_MODEL_GZG_GNSS_1P,
    TYPE_MODEL_GZG_GNSS_1J,
    TYPE_MODEL_GZG_GNSS_1JP,
    TYPE_MODEL_FGS_LITE,
    TYPE_MODEL_EMLID_REACH_RS3,
    TYPE_MODEL_EMLID_REACH_RX,
    /**
     * TYPE_MODEL_NMEA_ZHD is 395, the last code of this block.
     */
    TYPE_MODEL_NMEA_ZHD,

    /**
     * Block at 512; codes at or above 0x200 pass neither range check. None of the constants from
     * here to TYPE_MODEL_TPS_ALPHA_PAD (531) gets a DEBUG or demo link in getConnectionTypes.
     */
    TYPE_MODEL_TPS_ASCII(0x200),
    TYPE_MODEL_TPS_SOUTH,
    TYPE_MODEL_TPS_GEODEX_122CR,
    TYPE_MODEL_TPS_TS1000,
    TYPE_MODEL_TPS_F310,
    TYPE_MODEL_TPS_FOIF,
    TYPE_MODEL_TPS_FOIF_V2,
    TYPE_MODEL_TPS_ALPHA,
    TYPE_MODEL_TPS_SOKKIA,
    TYPE_MODEL_TPS_TRIMBLE,
    TYPE_MODEL_TPS_KTS440,
    TYPE_MODEL_TPS_ZOOM75,
    TYPE_MODEL_TPS_ZOOM95,

    /**
     * There is no explicit code here, so the count continues from TYPE_MODEL_TPS_ZOOM95 (524):
     * NS10 is 525, FOIF_630 526, FOIF_650 527, FOIF_PAD 528, SANDING 529 and GEOMAX_ZT16 530.
     */
    TYPE_MODEL_TPS_SOUTH_NS10,
    TYPE_MODEL_TPS_FOIF_630,
    TYPE_MODEL_TPS_FOIF_650,
    TYPE_MODEL_TPS_FOIF_PAD,
    TYPE_MODEL_TPS_SANDING,
    TYPE_MODEL_TPS_GEOMAX_ZT16,
    /**
     * The last constant gets 531 and leaves the counter at 532.
     */
    TYPE_MODEL_TPS_ALPHA_PAD;

    /**
     * Assigned once by whichever constructor runs, and -1 for TYPE_UNKNOWN. Traced through the
     * blocks above, no two constants share a value, and fromCode relies on that to give one answer
     * per code.
     */
    private final int code;

    /**
     * Resolves a stored integer back to its constant. It returns TYPE_UNKNOWN when nothing
     * matches, so callers never receive null.
     */
    public static DeviceModel fromCode(int theCode)
    {
        // The constants come back in declaration order, so index i holds the i-th declared
        // constant; TYPE_UNKNOWN is at index 0.
        DeviceModel[] array = DeviceModel.class.getEnumConstants();
        // The bounds test comes first, so the array is never indexed past its end.
        if (theCode < array.length)
        {
            // The direct lookup succeeds only when the constant at index theCode also has code
            // theCode, and the non-negative test keeps -1 out of the index. Example: fromCode(3)
            // reads index 3, which holds TYPE_MODEL_GEO_RTK_S321 with code 2. The test fails, and
            // the scan below finds TYPE_MODEL_GEO_M1G2.
            if (theCode >= 0 && (array[theCode]).getCode() == theCode)
            {
                return array[theCode];
            }
        }

        // A linear scan over every constant in which the first match in declaration order wins.
        // fromCode(-1) reaches TYPE_UNKNOWN here, and fromCode(0x200) reaches
        // TYPE_MODEL_TPS_ASCII.
        for (DeviceModel type : DeviceModel.values())
        {
            if (type.getCode() == theCode)
            {
                return type;
            }
        }

        // Reached for unassigned codes such as 8 or 0x300.
        return TYPE_UNKNOWN;
    }

    /**
     * Runs for every constant declared without an argument. It takes the counter's current value
     * as the code and advances the counter by one.
     */
    DeviceModel()
    {
        // The post-increment gives the constant the old value. Enum constants are constructed one
        // at a time in declaration order during class initialization, so the counter sequence
        // follows the source order.
        this.code = OrdinalCounter.nextOrdinal++;
    }

    /**
     * Runs for constants with an explicit code. It fixes this constant's code and restarts
     * numbering for the plain constants after it.
     */
    DeviceModel(int code)
    {
        this.code = code;

        // Sets the next plain code to one past this one: a plain constant declared right after
        // TYPE_MODEL_HI_TARGET_RTK would get 141. The counter is overwritten, not compared, so an
        // explicit code lower than earlier plain codes would let two constants share a value.
        OrdinalCounter.nextOrdinal = code + 1;
    }

    /**
     * This is the value fromCode inverts and that the two range checks test.
     */
    public int getCode()
    {
        return code;
    }

    /**
     * True for codes 256 to 383 inclusive, which covers the local block plus TYPE_MODEL_NMEA_FMI
     * at 383. Membership is decided by code alone, so a constant added to the local block stays
     * inside as long as its code stays below 0x180.
     */
    public boolean isLocalRange()
    {
        return this.getCode() >= 0x100 && this.getCode() < 0x180;
    }

    /**
     * True for codes 384 to 511 inclusive, which covers TYPE_MODEL_NMEA0183 through
     * TYPE_MODEL_NMEA_ZHD. The two ranges meet at 0x180 without overlapping, so no constant passes
     * both.
     */
    public boolean isNmeaRange()
    {
        return this.getCode() >= 0x180 && this.getCode() < 0x200;
    }

    /**
     * Identity comparison is enough because each enum constant is a single instance.
     */
    public boolean isGeoM1G2()
    {
        return TYPE_MODEL_GEO_M1G2 == this;
    }

    /**
     * True for six of the eight constants in the 0x00 block. TYPE_MODEL_GEO_M1G2 and
     * TYPE_MODEL_GEO_1 are left out, and isGeoFamily adds back only the former.
     */
    public boolean isGeoRtk()
    {
        return TYPE_MODEL_GEO_RTK == this
                || TYPE_MODEL_GEO_RTK_1 == this
                || TYPE_MODEL_GEO_RTK_2 == this
                || TYPE_MODEL_GEO_RTK_FOIF == this
                || TYPE_MODEL_GEO_RTK_S321 == this
                || TYPE_MODEL_GEO_RTK_SR3 == this;
    }

    /**
     * True for the three constants of the 0x30 block. They share PARSE_TYPE_KQGEO, while each has
     * its own command type.
     */
    public boolean isKqgeoRtkM8()
    {
        return TYPE_MODEL_KQGEO_RTK_M8 == this
                || TYPE_MODEL_KQGEO_RTK_M8_PRO == this
                || TYPE_MODEL_KQGEO_RTK_M8_MINI == this;
    }

    /**
     * True for the four 0x10-block constants that appear in the switches, the HEX variant
     * included. TYPE_MODEL_SOUTH_1 and TYPE_MODEL_SOUTH_2 return false.
     */
    public boolean isSouthSicRtk()
    {
        return TYPE_MODEL_SOUTH_RTK_SIC_INS == this
                || TYPE_MODEL_SOUTH_RTK_SIC_II == this
                || TYPE_MODEL_SOUTH_RTK_SIC == this
                || TYPE_MODEL_SOUTH_RTK_HEX == this;
    }

    /**
     * True for both constants of the 0x40 block.
     */
    public boolean isSokkiaRtk()
    {
        return TYPE_MODEL_SOKKIA_RTK_GCX2_3 == this
                || TYPE_MODEL_SOKKIA_RTK_HIPERVR == this;
    }

    /**
     * The six isGeoRtk constants plus TYPE_MODEL_GEO_M1G2, seven in all. getProtocolName and
     * getPort use it as their second test.
     */
    public boolean isGeoFamily()
    {
        return isGeoRtk() || isGeoM1G2();
    }

    /**
     * Total stations whose readings arrive fast enough for the 500 ms auto-survey interval; no model
     * in the tree is marked so.
     */
    public boolean isFastSurvey()
    {
        return false;
    }

    /**
     * True for eleven listed constants spread over several blocks. Related constants are left out:
     * TYPE_MODEL_SOUTH_RTK_SIC, TYPE_MODEL_SINGULAR_RTK_SV100, TYPE_MODEL_SINGULAR_RTK_P2 and
     * TYPE_MODEL_GOOD_SURVEY_RTK_K6 all return false. Membership therefore cannot be inferred from
     * a family name or from isSouthSicRtk.
     */
    public boolean isSpecialConnectionRtk()
    {
        return this == TYPE_MODEL_SOUTH_RTK_SIC_II
                || this == TYPE_MODEL_SOUTH_RTK_SIC_INS
                || this == TYPE_MODEL_ZX_RTK
                || this == TYPE_MODEL_COMNAV_RTK
                || this == TYPE_MODEL_SINGULAR_RTK_X1
                || this == TYPE_MODEL_SINGULAR_RTK_E1
                || this == TYPE_MODEL_TX_RTK
                || this == TYPE_MODEL_TX_RTK_1
                || this == TYPE_MODEL_HI_TARGET_RTK
                || this == TYPE_MODEL_TERSUS_RTK
                || this == TYPE_MODEL_GOOD_SURVEY_RTK;
    }

    /**
     * Returns the string literal below for TYPE_MODEL_GEO_RTK_SR3 alone. Every other constant, the
     * other geo-family models included, gets an empty string.
     */
    public String getKey()
    {
        if (DeviceModel.TYPE_MODEL_GEO_RTK_SR3 == this)
        {
            return "YOUR_DEVICE_KEY";
        }

        return "";
    }

    /**
     * Builds the ordered list of link types through which a model can be connected; the order is
     * the order of the add calls in each case. A new list is built on every call, so a caller may
     * sort or trim its copy without affecting any other caller.
     */
    public ArrayList<DeviceLinkType> getConnectionTypes()
    {
        ArrayList<DeviceLinkType> typeArray = new ArrayList<>();

        // Cases that share a body share the exact same list. A constant with no case of its own,
        // such as TYPE_MODEL_GEO_1 or TYPE_UNKNOWN, falls to the default pair of Bluetooth then
        // USB.
        switch (this)
        {
            // The six isGeoRtk models get five links: Bluetooth, WiFi, USB, the generic demo link
            // and debug.
            case TYPE_MODEL_GEO_RTK:
            case TYPE_MODEL_GEO_RTK_1:
            case TYPE_MODEL_GEO_RTK_2:
            case TYPE_MODEL_GEO_RTK_S321:
            case TYPE_MODEL_GEO_RTK_FOIF:
            case TYPE_MODEL_GEO_RTK_SR3:
                typeArray.add(DeviceLinkType.BLUETOOTH);
                typeArray.add(DeviceLinkType.WIFI);
                typeArray.add(DeviceLinkType.USB);
                typeArray.add(DeviceLinkType.DEMO);
                typeArray.add(DeviceLinkType.DEBUG);
                break;

            // The same as the group above minus the DEMO link, so TYPE_MODEL_GEO_M1G2 gets four
            // entries.
            case TYPE_MODEL_GEO_M1G2:
                typeArray.add(DeviceLinkType.BLUETOOTH);
                typeArray.add(DeviceLinkType.WIFI);
                typeArray.add(DeviceLinkType.USB);
                typeArray.add(DeviceLinkType.DEBUG);
                break;

            // The three SIC variants use DEMO_SOUTH, where the HEX variant below uses plain DEMO.
            // Neither branch offers WiFi.
            case TYPE_MODEL_SOUTH_RTK_SIC_II:
            case TYPE_MODEL_SOUTH_RTK_SIC_INS:
            case TYPE_MODEL_SOUTH_RTK_SIC:
                typeArray.add(DeviceLinkType.BLUETOOTH);
                typeArray.add(DeviceLinkType.USB);
                typeArray.add(DeviceLinkType.DEMO_SOUTH);
                typeArray.add(DeviceLinkType.DEBUG);
                break;

            case TYPE_MODEL_SOUTH_RTK_HEX:
                typeArray.add(DeviceLinkType.BLUETOOTH);
                typeArray.add(DeviceLinkType.USB);
                typeArray.add(DeviceLinkType.DEMO);
                typeArray.add(DeviceLinkType.DEBUG);
                break;

            // Two families with different command and parse types share this list, which includes
            // a TCP network link. Editing it changes all six models.
            case TYPE_MODEL_SOKKIA_RTK_GCX2_3:
            case TYPE_MODEL_SOKKIA_RTK_HIPERVR:
            case TYPE_MODEL_KQGEO_RTK_M8:
            case TYPE_MODEL_KQGEO_RTK_M8_MINI:
            case TYPE_MODEL_KQGEO_RTK_M8_PRO:
            case TYPE_MODEL_HUACE_RTK:
                typeArray.add(DeviceLinkType.BLUETOOTH);
                typeArray.add(DeviceLinkType.USB);
                typeArray.add(DeviceLinkType.NETWORK_TCP);
                typeArray.add(DeviceLinkType.DEBUG);
                break;

            // Three links only, with no network or demo entry.
            case TYPE_MODEL_FOIF_RTK_A30:
            case TYPE_MODEL_PENTAX_RTK_G5:
                typeArray.add(DeviceLinkType.BLUETOOTH);
                typeArray.add(DeviceLinkType.USB);
                typeArray.add(DeviceLinkType.DEBUG);
                break;

            // The only case in the RTK blocks that starts with BLUETOOTH_COM instead of BLUETOOTH.
            case TYPE_MODEL_TRIMBLE_RTK_R2:
                typeArray.add(DeviceLinkType.BLUETOOTH_COM);
                typeArray.add(DeviceLinkType.USB);
                typeArray.add(DeviceLinkType.DEBUG);
                break;

            // TYPE_MODEL_HI_TARGET_RTK is listed with the ZHD models here. getCommandType and
            // getParseType instead pair it with TYPE_MODEL_ZHD_RTK_V200, which gets its own list
            // below.
            case TYPE_MODEL_ZHD_RTK_V8_A8:
            case TYPE_MODEL_ZHD_RTK_V30_A10:
            case TYPE_MODEL_ZHD_RTK_V60:
            case TYPE_MODEL_ZHD_RTK_IRTK5_A16:
            case TYPE_MODEL_ZHD_RTK_V100:
            case TYPE_MODEL_ZHD_RTK_V90_A12:
            case TYPE_MODEL_ZHD_RTK_TS3:
            case TYPE_MODEL_HI_TARGET_RTK:
                typeArray.add(DeviceLinkType.BLUETOOTH);
                typeArray.add(DeviceLinkType.USB);
                typeArray.add(DeviceLinkType.NETWORK_TCP);
                typeArray.add(DeviceLinkType.DEBUG);
                break;

            // Like the ZHD list above, but with BLUETOOTH_CUSTOM as the first link.
            case TYPE_MODEL_ZHD_RTK_V200:
                typeArray.add(DeviceLinkType.BLUETOOTH_CUSTOM);
                typeArray.add(DeviceLinkType.USB);
                typeArray.add(DeviceLinkType.NETWORK_TCP);
                typeArray.add(DeviceLinkType.DEBUG);
                break;

            // Uses the ZX-specific WiFi and demo links. The two TX models below reuse DEMO_ZX but
            // swap WiFi for a TCP network link.
            case TYPE_MODEL_ZX_RTK:
                typeArray.add(DeviceLinkType.BLUETOOTH);
                typeArray.add(DeviceLinkType.WIFI_ZX);
                typeArray.add(DeviceLinkType.USB);
                typeArray.add(DeviceLinkType.DEMO_ZX);
                typeArray.add(DeviceLinkType.DEBUG);
                break;

            case TYPE_MODEL_TX_RTK:
            case TYPE_MODEL_TX_RTK_1:
                typeArray.add(DeviceLinkType.BLUETOOTH);
                typeArray.add(DeviceLinkType.USB);
                typeArray.add(DeviceLinkType.NETWORK_TCP);
                typeArray.add(DeviceLinkType.DEMO_ZX);
                typeArray.add(DeviceLinkType.DEBUG);
                break;

            // The two ALLYNAV models differ only in the Bluetooth link type, and neither offers
            // USB.
            case TYPE_MODEL_ALLYNAV_RTK:
                typeArray.add(DeviceLinkType.BLUETOOTH);
                typeArray.add(DeviceLinkType.DEMO_UNKNOWN);
                typeArray.add(DeviceLinkType.DEBUG);
                break;

            case TYPE_MODEL_ALLYNAV_RTK_R10:
                typeArray.add(DeviceLinkType.BLUETOOTH_ALLY_NAV_BLE);
                typeArray.add(DeviceLinkType.DEMO_UNKNOWN);
                typeArray.add(DeviceLinkType.DEBUG);
                break;

            // Five models with four links each. TYPE_MODEL_SINGULAR_RTK_E1, though declared in the
            // 0xAC block, is handled here with its siblings.
            case TYPE_MODEL_COMNAV_RTK:
            case TYPE_MODEL_SINGULAR_RTK_SV100:
            case TYPE_MODEL_SINGULAR_RTK_X1:
            case TYPE_MODEL_SINGULAR_RTK_E1:
            case TYPE_MODEL_SINGULAR_RTK_P2:
                typeArray.add(DeviceLinkType.BLUETOOTH);
                typeArray.add(DeviceLinkType.USB);
                typeArray.add(DeviceLinkType.DEMO_UNKNOWN);
                typeArray.add(DeviceLinkType.DEBUG);
                break;

            // Three SDK-specific links and no DEBUG entry, unlike every other explicit case for a
            // constant coded below 0x100.
            case TYPE_MODEL_QXWZ_SDK:
                typeArray.add(DeviceLinkType.BLUETOOTH_QXWZ_SDK);
                typeArray.add(DeviceLinkType.WIFI_QXWZ_SDK);
                typeArray.add(DeviceLinkType.DEMO_QXWZ_SDK);
                break;

            // Five links. The K6 variant below shares a three-link list with TYPE_MODEL_DA_DAO_RTK
            // instead.
            case TYPE_MODEL_GOOD_SURVEY_RTK:
                typeArray.add(DeviceLinkType.BLUETOOTH);
                typeArray.add(DeviceLinkType.USB);
                typeArray.add(DeviceLinkType.NETWORK_TCP);
                typeArray.add(DeviceLinkType.DEMO_UNKNOWN);
                typeArray.add(DeviceLinkType.DEBUG);
                break;

            case TYPE_MODEL_GOOD_SURVEY_RTK_K6:
            case TYPE_MODEL_DA_DAO_RTK:
                typeArray.add(DeviceLinkType.BLUETOOTH);
                typeArray.add(DeviceLinkType.DEMO_UNKNOWN);
                typeArray.add(DeviceLinkType.DEBUG);
                break;

            // Uses BLUETOOTH_BLE_ALPHA and WIFI_ALPHA in place of classic Bluetooth and WiFi, and
            // offers no USB.
            case TYPE_MODEL_ALPHA_RTK:
                typeArray.add(DeviceLinkType.BLUETOOTH_BLE_ALPHA);
                typeArray.add(DeviceLinkType.WIFI_ALPHA);
                typeArray.add(DeviceLinkType.DEMO_UNKNOWN);
                typeArray.add(DeviceLinkType.DEBUG);
                break;

            case TYPE_MODEL_TERSUS_RTK:
                typeArray.add(DeviceLinkType.BLUETOOTH);
                typeArray.add(DeviceLinkType.USB);
                typeArray.add(DeviceLinkType.NETWORK_TCP);
                typeArray.add(DeviceLinkType.DEMO_UNKNOWN);
                typeArray.add(DeviceLinkType.DEBUG);
                break;

            // Both GIM_MINI constants use the GIM BLE link. TYPE_MODEL_HUASI_GDM, from the same
            // block, gets the GDM BLE link further down.
            case TYPE_MODEL_HUASI_GIM_MINI_4:
            case TYPE_MODEL_HUASI_GIM_MINI:
                typeArray.add(DeviceLinkType.BLUETOOTH_BLE_GIM);
                typeArray.add(DeviceLinkType.USB);
                typeArray.add(DeviceLinkType.DEMO_UNKNOWN);
                typeArray.add(DeviceLinkType.DEBUG);
                break;

            case TYPE_MODEL_JIEBO_MINI_8:
                typeArray.add(DeviceLinkType.BLUETOOTH);
                typeArray.add(DeviceLinkType.USB);
                typeArray.add(DeviceLinkType.DEMO_UNKNOWN);
                typeArray.add(DeviceLinkType.DEBUG);
                break;

            // From here on, several local models start with a serial or internal link rather than
            // Bluetooth.
            case TYPE_MODEL_SOUTH_PAD:
                typeArray.add(DeviceLinkType.COM);
                typeArray.add(DeviceLinkType.LOCAL);
                typeArray.add(DeviceLinkType.DEBUG);
                break;

            case TYPE_MODEL_UNISTRING_UG905:
                typeArray.add(DeviceLinkType.COM_UBLOX_8P);
                typeArray.add(DeviceLinkType.LOCAL);
                typeArray.add(DeviceLinkType.DEBUG);
                break;

            // Only a dedicated serial link plus debug.
            case TYPE_MODEL_SINGULAR_T8PRO:
                typeArray.add(DeviceLinkType.COM_T8PRO);
                typeArray.add(DeviceLinkType.DEBUG);
                break;

            // The list depends on AppHelper.getConfig(). For APP_ID_LOCATION_SERVER or
            // APP_ID_SURVEY_SOUTH_CH it is LOCAL_SOUTH, COM, COM_TF6762, COM_T1, NETWORK_UDP,
            // DEBUG. For any other app it is LOCAL, COM, NETWORK_UDP, DEBUG.
            case TYPE_MODEL_LOCAL_GPS:
                // This test is the negation of the one below, so for an unchanged config exactly
                // one of LOCAL and LOCAL_SOUTH is added.
                if (AppHelper.getConfig() != AppId.APP_ID_LOCATION_SERVER && AppHelper.getConfig() != AppId.APP_ID_SURVEY_SOUTH_CH)
                {
                    typeArray.add(DeviceLinkType.LOCAL);
                }
                else
                {
                    typeArray.add(DeviceLinkType.LOCAL_SOUTH);
                }

                typeArray.add(DeviceLinkType.COM);

                // Adds the two extra serial links right after COM, which places them between COM
                // and the UDP link.
                if (AppHelper.getConfig() == AppId.APP_ID_LOCATION_SERVER || AppHelper.getConfig() == AppId.APP_ID_SURVEY_SOUTH_CH)
                {
                    typeArray.add(DeviceLinkType.COM_TF6762);
                    typeArray.add(DeviceLinkType.COM_T1);
                }

                typeArray.add(DeviceLinkType.NETWORK_UDP);

                typeArray.add(DeviceLinkType.DEBUG);
                break;

            // The two HOWAY handhelds share one list that starts with the internal link.
            case TYPE_MODEL_HOWAY_P78P:
            case TYPE_MODEL_HOWAY_T38P:
                typeArray.add(DeviceLinkType.LOCAL);
                typeArray.add(DeviceLinkType.COM);
                typeArray.add(DeviceLinkType.DEBUG);
                break;

            // Only the T8PRO-specific internal link plus debug; the older T8PRO constant uses a
            // serial link instead.
            case TYPE_MODEL_SINGULAR_T8PRO_V2:
                typeArray.add(DeviceLinkType.LOCAL_T8PRO);
                typeArray.add(DeviceLinkType.DEBUG);
                break;

            // A single dedicated serial link plus debug.
            case TYPE_MODEL_PDA_LOVD:
                typeArray.add(DeviceLinkType.COM_LOVD);
                typeArray.add(DeviceLinkType.DEBUG);
                break;

            // Pairs a serial link with the heading demo; this is the only case using DEMO_HEADING.
            case TYPE_MODEL_SUNNAV_T200:
                typeArray.add(DeviceLinkType.COM);
                typeArray.add(DeviceLinkType.DEMO_HEADING);
                typeArray.add(DeviceLinkType.DEBUG);
                break;


            // Five EMLID constants share this three-link list, although their command and parse
            // types differ.
            case TYPE_MODEL_EMLID_FORA_FIX2:
            case TYPE_MODEL_EMLID_REACH_RS3:
            case TYPE_MODEL_EMLID_REACH_RS_M:
            case TYPE_MODEL_EMLID_REACH_RS2:
            case TYPE_MODEL_EMLID_REACH_RX:
                typeArray.add(DeviceLinkType.BLUETOOTH);
                typeArray.add(DeviceLinkType.USB);
                typeArray.add(DeviceLinkType.DEBUG);
                break;

            case TYPE_MODEL_NORTH_RTK:
                typeArray.add(DeviceLinkType.BLUETOOTH);
                typeArray.add(DeviceLinkType.USB);
                typeArray.add(DeviceLinkType.DEMO_UNKNOWN);
                typeArray.add(DeviceLinkType.DEBUG);
                break;

            // Offers both classic Bluetooth and the ICEGPS BLE link, in that order.
            case TYPE_MODEL_ICEGPS_RTK:
                typeArray.add(DeviceLinkType.BLUETOOTH);
                typeArray.add(DeviceLinkType.BLUETOOTH_ICEGPS_BLE);
                typeArray.add(DeviceLinkType.USB);
                typeArray.add(DeviceLinkType.DEMO_UNKNOWN);
                typeArray.add(DeviceLinkType.DEBUG);
                break;

            // The only case using WIFI_GuoQing. It also uses the generic DEMO rather than
            // DEMO_UNKNOWN.
            case TYPE_MODEL_GUOQING_RTK:
                typeArray.add(DeviceLinkType.BLUETOOTH);
                typeArray.add(DeviceLinkType.WIFI_GuoQing);
                typeArray.add(DeviceLinkType.USB);
                typeArray.add(DeviceLinkType.DEMO);
                typeArray.add(DeviceLinkType.DEBUG);
                break;

            // Starts with the FMI BLE link. This constant lies in the local code range, yet its
            // links are Bluetooth LE, USB, TCP, demo and debug rather than an internal link.
            case TYPE_MODEL_NMEA_FMI:
                typeArray.add(DeviceLinkType.BLUETOOTH_BLE_FMI);
                typeArray.add(DeviceLinkType.USB);
                typeArray.add(DeviceLinkType.NETWORK_TCP);
                typeArray.add(DeviceLinkType.DEMO_UNKNOWN);
                typeArray.add(DeviceLinkType.DEBUG);
                break;

            case TYPE_MODEL_FGS_LITE:
                typeArray.add(DeviceLinkType.BLUETOOTH);
                typeArray.add(DeviceLinkType.DEMO_UNKNOWN);
                typeArray.add(DeviceLinkType.DEBUG);
                break;

            // The GZG models get Bluetooth and TCP only, without USB or a demo link.
            case TYPE_MODEL_GZG_GNSS_1:
            case TYPE_MODEL_GZG_GNSS_1P:
            case TYPE_MODEL_GZG_GNSS_1J:
            case TYPE_MODEL_GZG_GNSS_1JP:
                typeArray.add(DeviceLinkType.BLUETOOTH);
                typeArray.add(DeviceLinkType.NETWORK_TCP);
                typeArray.add(DeviceLinkType.DEBUG);
                break;

            case TYPE_MODEL_NMEA_ZHD:
                typeArray.add(DeviceLinkType.BLUETOOTH);
                typeArray.add(DeviceLinkType.USB);
                typeArray.add(DeviceLinkType.NETWORK_TCP);
                typeArray.add(DeviceLinkType.DEMO_UNKNOWN);
                typeArray.add(DeviceLinkType.DEBUG);
                break;

            case TYPE_MODEL_HUASI_GDM:
                typeArray.add(DeviceLinkType.BLUETOOTH_BLE_GDM);
                typeArray.add(DeviceLinkType.USB);
                typeArray.add(DeviceLinkType.DEMO_UNKNOWN);
                typeArray.add(DeviceLinkType.DEBUG);
                break;

            // The internal link plus debug; this model has no Bluetooth entry.
            case TYPE_MODEL_EMLID_REACH_PDA:
                typeArray.add(DeviceLinkType.LOCAL);
                typeArray.add(DeviceLinkType.DEBUG);
                break;

            // The model's serial link and the internal link, with no DEBUG entry.
            case TYPE_MODEL_PDA_TF6762:
                typeArray.add(DeviceLinkType.COM_TF6762);
                typeArray.add(DeviceLinkType.LOCAL);
                break;

            // Offers classic Bluetooth and custom BLE, USB, TCP, demo and debug, six entries in
            // all.
            case TYPE_MODEL_NMEA0183:
                typeArray.add(DeviceLinkType.BLUETOOTH);
                typeArray.add(DeviceLinkType.BLUETOOTH_BLE_CUSTOM);
                typeArray.add(DeviceLinkType.USB);
                typeArray.add(DeviceLinkType.NETWORK_TCP);
                typeArray.add(DeviceLinkType.DEMO_UNKNOWN);
                typeArray.add(DeviceLinkType.DEBUG);
                break;

            // Twelve total-station models share just Bluetooth and USB.
            case TYPE_MODEL_TPS_SOUTH:
            case TYPE_MODEL_TPS_TS1000:
            case TYPE_MODEL_TPS_F310:
            case TYPE_MODEL_TPS_FOIF:
            case TYPE_MODEL_TPS_FOIF_630:
            case TYPE_MODEL_TPS_FOIF_650:
            case TYPE_MODEL_TPS_FOIF_V2:
            case TYPE_MODEL_TPS_TRIMBLE:
            case TYPE_MODEL_TPS_KTS440:
            case TYPE_MODEL_TPS_ZOOM75:
            case TYPE_MODEL_TPS_ZOOM95:
            case TYPE_MODEL_TPS_GEODEX_122CR:
                typeArray.add(DeviceLinkType.BLUETOOTH);
                typeArray.add(DeviceLinkType.USB);
                break;

            // NS10 adds a TCP link to that pair.
            case TYPE_MODEL_TPS_SOUTH_NS10:
                typeArray.add(DeviceLinkType.BLUETOOTH);
                typeArray.add(DeviceLinkType.USB);
                typeArray.add(DeviceLinkType.NETWORK_TCP);
                break;

            // The only total station offered a COM link next to Bluetooth.
            case TYPE_MODEL_TPS_SANDING:
                typeArray.add(DeviceLinkType.BLUETOOTH);
                typeArray.add(DeviceLinkType.COM);
                break;

            // Depends on the handset running the app. Build.MODEL is compared, ignoring case, to
            // two model strings: a match gives only COM_FOIF_TSPAD, and anything else gives
            // BLUETOOTH_BLE then USB.
            case TYPE_MODEL_TPS_FOIF_PAD:
                if ("ALPHA_Y".equalsIgnoreCase(Build.MODEL) || "FOIF_TSPAD".equalsIgnoreCase(Build.MODEL))
                {
                    typeArray.add(DeviceLinkType.COM_FOIF_TSPAD);
                }
                else
                {
                    typeArray.add(DeviceLinkType.BLUETOOTH_BLE);
                    typeArray.add(DeviceLinkType.USB);
                }
                break;

            case TYPE_MODEL_TPS_ALPHA:
                typeArray.add(DeviceLinkType.BLUETOOTH);
                typeArray.add(DeviceLinkType.BLUETOOTH_ALPHA_BLE);
                typeArray.add(DeviceLinkType.USB);
                break;

            // The same pattern with one model string. A match gives COM_ALPHA_TSPAD alone;
            // otherwise the model gets the same three links as TYPE_MODEL_TPS_ALPHA.
            case TYPE_MODEL_TPS_ALPHA_PAD:
                if ("Alpha_T_Android".equalsIgnoreCase(Build.MODEL))
                {
                    typeArray.add(DeviceLinkType.COM_ALPHA_TSPAD);
                }
                else
                {
                    typeArray.add(DeviceLinkType.BLUETOOTH);
                    typeArray.add(DeviceLinkType.BLUETOOTH_ALPHA_BLE);
                    typeArray.add(DeviceLinkType.USB);
                }
                break;

            case TYPE_MODEL_TPS_SOKKIA:
                typeArray.add(DeviceLinkType.BLUETOOTH);
                typeArray.add(DeviceLinkType.BLUETOOTH_BLE_CUSTOM);
                typeArray.add(DeviceLinkType.USB);
                break;

            // The only case using WIFI_GEOMAX.
            case TYPE_MODEL_TPS_GEOMAX_ZT16:
                typeArray.add(DeviceLinkType.BLUETOOTH);
                typeArray.add(DeviceLinkType.WIFI_GEOMAX);
                typeArray.add(DeviceLinkType.USB);
                break;

            // Two optional entries depend on the factory type held by the TpsDeviceConnectSettings
            // singleton. With TYPE_FACTORY_OTHER the list is BLUETOOTH, BLUETOOTH_BLE_CUSTOM, USB,
            // OFFLINE; otherwise it is BLUETOOTH, USB.
            case TYPE_MODEL_TPS_ASCII:
                typeArray.add(DeviceLinkType.BLUETOOTH);
                if (FactoryType.TYPE_FACTORY_OTHER == TpsDeviceConnectSettings.getInstance().getFactoryType())
                {
                    typeArray.add(DeviceLinkType.BLUETOOTH_BLE_CUSTOM);
                }
                typeArray.add(DeviceLinkType.USB);
                // The setting is read again here rather than cached, so both optional entries
                // follow it as long as it does not change between the two reads. OFFLINE is
                // appended last.
                if (FactoryType.TYPE_FACTORY_OTHER == TpsDeviceConnectSettings.getInstance().getFactoryType())
                {
                    typeArray.add(DeviceLinkType.OFFLINE);
                }
                break;

            // Pairs the internal link with UDP, like part of the TYPE_MODEL_LOCAL_GPS list.
            case TYPE_MODEL_GPS_TB8_F9P:
                typeArray.add(DeviceLinkType.LOCAL);
                typeArray.add(DeviceLinkType.NETWORK_UDP);
                typeArray.add(DeviceLinkType.DEBUG);
                break;

            // Reached by TYPE_UNKNOWN, TYPE_MODEL_GEO_1, TYPE_MODEL_SOUTH_1 and
            // TYPE_MODEL_SOUTH_2, the only constants without a case of their own.
            default:
                typeArray.add(DeviceLinkType.BLUETOOTH);
                typeArray.add(DeviceLinkType.USB);
                break;

        }

        return typeArray;
    }

    /**
     * Picks the command type for the model. Several models share a command type, and the grouping
     * differs from getParseType's, so the two methods must be edited separately. Constants without
     * a case get TYPE_COMMAND_UNKNOWN.
     */
    public CommandType getCommandType()
    {
        switch (this)
        {
            // The six isGeoRtk models share one command type; TYPE_MODEL_GEO_M1G2 below has its
            // own.
            case TYPE_MODEL_GEO_RTK:
            case TYPE_MODEL_GEO_RTK_1:
            case TYPE_MODEL_GEO_RTK_2:
            case TYPE_MODEL_GEO_RTK_S321:
            case TYPE_MODEL_GEO_RTK_FOIF:
            case TYPE_MODEL_GEO_RTK_SR3:
                return CommandType.TYPE_COMMAND_GEO;

            case TYPE_MODEL_GEO_M1G2:
                return CommandType.TYPE_COMMAND_GEO_M5;

            // Each SIC variant and the HEX variant gets a distinct command type here, though
            // getParseType gives all four PARSE_TYPE_SOUTH.
            case TYPE_MODEL_SOUTH_RTK_SIC_II:
                return CommandType.TYPE_COMMAND_SOUTH_SIC_II;

            case TYPE_MODEL_SOUTH_RTK_SIC_INS:
                return CommandType.TYPE_COMMAND_SOUTH_SIC_INS;

            case TYPE_MODEL_SOUTH_RTK_SIC:
                return CommandType.TYPE_COMMAND_SOUTH_SIC;

            case TYPE_MODEL_SOUTH_RTK_HEX:
                return CommandType.TYPE_COMMAND_SOUTH_HEX;

            case TYPE_MODEL_SOKKIA_RTK_GCX2_3:
            case TYPE_MODEL_SOKKIA_RTK_HIPERVR:
                return CommandType.TYPE_COMMAND_SOKKIA;

            case TYPE_MODEL_FOIF_RTK_A30:
                return CommandType.TYPE_COMMAND_FOIF;

            case TYPE_MODEL_KQGEO_RTK_M8:
                return CommandType.TYPE_COMMAND_KQGEO_M8;

            case TYPE_MODEL_KQGEO_RTK_M8_MINI:
                return CommandType.TYPE_COMMAND_KQGEO_M8mini;

            case TYPE_MODEL_KQGEO_RTK_M8_PRO:
                return CommandType.TYPE_COMMAND_KQGEO_M8Pro;

            case TYPE_MODEL_PENTAX_RTK_G5:
                return CommandType.TYPE_COMMAND_PENTAX;

            case TYPE_MODEL_TRIMBLE_RTK_R2:
                return CommandType.TYPE_COMMAND_TRIMBLE;

            case TYPE_MODEL_HUACE_RTK:
                return CommandType.TYPE_COMMAND_HUACE;

            // The seven ZHD models other than V200 are split across six command types here, while
            // getParseType returns PARSE_TYPE_ZHD for all seven.
            case TYPE_MODEL_ZHD_RTK_V8_A8:
                return CommandType.TYPE_COMMAND_ZHD_A8;

            case TYPE_MODEL_ZHD_RTK_V30_A10:
                return CommandType.TYPE_COMMAND_ZHD_V30;

            case TYPE_MODEL_ZHD_RTK_V60:
                return CommandType.TYPE_COMMAND_ZHD_V60;

            case TYPE_MODEL_ZHD_RTK_IRTK5_A16:
            case TYPE_MODEL_ZHD_RTK_V100:
                return CommandType.TYPE_COMMAND_ZHD_A16_IRTK5;

            case TYPE_MODEL_ZHD_RTK_V90_A12:
                return CommandType.TYPE_COMMAND_ZHD_V90;

            case TYPE_MODEL_ZHD_RTK_TS3:
                return CommandType.TYPE_COMMAND_ZHD_TS3;

            // TYPE_MODEL_ZHD_RTK_V200 is grouped with TYPE_MODEL_HI_TARGET_RTK here and in
            // getParseType, not with the other ZHD models.
            case TYPE_MODEL_HI_TARGET_RTK:
            case TYPE_MODEL_ZHD_RTK_V200:
                return CommandType.TYPE_COMMAND_HI_TARGET;

            // ZX and the two TX models have distinct command types here but share PARSE_TYPE_ZX.
            case TYPE_MODEL_ZX_RTK:
                return CommandType.TYPE_COMMAND_ZX;

            case TYPE_MODEL_TX_RTK:
            case TYPE_MODEL_TX_RTK_1:
                return CommandType.TYPE_COMMAND_TX;

            case TYPE_MODEL_ALLYNAV_RTK:
                return CommandType.TYPE_COMMAND_ALLYNAV;

            case TYPE_MODEL_ALLYNAV_RTK_R10:
                return CommandType.TYPE_COMMAND_ALLYNAV_R10;

            case TYPE_MODEL_COMNAV_RTK:
                return CommandType.TYPE_COMMAND_COMNAV;

            // Three SINGULAR receivers share a command type and P2 has its own, yet all four share
            // PARSE_TYPE_SINGULAR.
            case TYPE_MODEL_SINGULAR_RTK_SV100:
            case TYPE_MODEL_SINGULAR_RTK_X1:
            case TYPE_MODEL_SINGULAR_RTK_E1:
                return CommandType.TYPE_COMMAND_SINGULAR;

            case TYPE_MODEL_SINGULAR_RTK_P2:
                return CommandType.TYPE_COMMAND_SINGULAR_P2;

            case TYPE_MODEL_QXWZ_SDK:
                return CommandType.TYPE_COMMAND_QXWZ;

            case TYPE_MODEL_GOOD_SURVEY_RTK:
                return CommandType.TYPE_COMMAND_GOOD_SURVEY;

            case TYPE_MODEL_GOOD_SURVEY_RTK_K6:
                return CommandType.TYPE_COMMAND_GOOD_SURVEY_K6;

            case TYPE_MODEL_DA_DAO_RTK:
                return CommandType.TYPE_COMMAND_DO_DAO;

            case TYPE_MODEL_ALPHA_RTK:
                return CommandType.TYPE_COMMAND_ALPHA;

            case TYPE_MODEL_TERSUS_RTK:
                return CommandType.TYPE_COMMAND_TERSUS;


            case TYPE_MODEL_HUASI_GIM_MINI:
            case TYPE_MODEL_HUASI_GIM_MINI_4:
                return CommandType.TYPE_COMMAND_NMEA_GIM_MINI;

            // TYPE_MODEL_JIEBO_MINI_8 and, further down, TYPE_MODEL_EMLID_FORA_FIX2 both return
            // TYPE_COMMAND_NMEA_UBLOX, although their parse types differ.
            case TYPE_MODEL_JIEBO_MINI_8:
                return CommandType.TYPE_COMMAND_NMEA_UBLOX;

            // Six models share the local command type. getParseType gives five of them
            // PARSE_TYPE_UNKNOWN and gives TYPE_MODEL_SINGULAR_T8PRO PARSE_TYPE_T8PRO.
            case TYPE_MODEL_SOUTH_PAD:
            case TYPE_MODEL_UNISTRING_UG905:
            case TYPE_MODEL_SINGULAR_T8PRO:
            case TYPE_MODEL_LOCAL_GPS:
            case TYPE_MODEL_HOWAY_P78P:
            case TYPE_MODEL_HOWAY_T38P:
                return CommandType.TYPE_COMMAND_LOCAL;

            // The V2 constant gets its own command type, although it shares PARSE_TYPE_T8PRO with
            // the older T8PRO constant.
            case TYPE_MODEL_SINGULAR_T8PRO_V2:
                return CommandType.TYPE_COMMAND_SINGULAR_T8PRO;

            case TYPE_MODEL_PDA_LOVD:
                return CommandType.TYPE_COMMAND_LOVD;

            case TYPE_MODEL_SUNNAV_T200:
                return CommandType.TYPE_COMMAND_SUNNAV_T200;

            case TYPE_MODEL_EMLID_FORA_FIX2:
                return CommandType.TYPE_COMMAND_NMEA_UBLOX;

            case TYPE_MODEL_NORTH_RTK:
                return CommandType.TYPE_COMMAND_NORTH;

            case TYPE_MODEL_ICEGPS_RTK:
                return CommandType.TYPE_COMMAND_ICEGPS;

            case TYPE_MODEL_GUOQING_RTK:
                return CommandType.TYPE_COMMAND_GUOQING;

            case TYPE_MODEL_NMEA_FMI:
                return CommandType.TYPE_COMMAND_NMEA_FMI;

            case TYPE_MODEL_FGS_LITE:
                return CommandType.TYPE_COMMAND_NMEA_FGS;

            case TYPE_MODEL_GZG_GNSS_1:
            case TYPE_MODEL_GZG_GNSS_1P:
            case TYPE_MODEL_GZG_GNSS_1J:
            case TYPE_MODEL_GZG_GNSS_1JP:
                return CommandType.TYPE_COMMAND_NMEA_GZG;

            // RS3 is the only EMLID constant with a dedicated command type.
            case TYPE_MODEL_EMLID_REACH_RS3:
                return CommandType.TYPE_COMMAND_EMLID_REACH_RS3;

            case TYPE_MODEL_NMEA_ZHD:
                return CommandType.TYPE_COMMAND_NMEA_ZHD;

            // Seven constants listed explicitly with the same result as the default branch.
            case TYPE_MODEL_HUASI_GDM:
            case TYPE_MODEL_EMLID_REACH_RS_M:
            case TYPE_MODEL_EMLID_REACH_RS2:
            case TYPE_MODEL_EMLID_REACH_RX:
            case TYPE_MODEL_EMLID_REACH_PDA:
            case TYPE_MODEL_PDA_TF6762:
            case TYPE_MODEL_NMEA0183:
                return CommandType.TYPE_COMMAND_UNKNOWN;

            // Total stations start here; each returns a TPS-specific command type.
            case TYPE_MODEL_TPS_SOUTH:
                return CommandType.TYPE_COMMAND_TPS_SOUTH;

            case TYPE_MODEL_TPS_SOUTH_NS10:
                return CommandType.TYPE_COMMAND_TPS_SOUTH_NS10;

            case TYPE_MODEL_TPS_SANDING:
                return CommandType.TYPE_COMMAND_TPS_SANDING;

            case TYPE_MODEL_TPS_TS1000:
                return CommandType.TYPE_COMMAND_TPS_TS1000;

            case TYPE_MODEL_TPS_F310:
                return CommandType.TYPE_COMMAND_TPS_F310;

            case TYPE_MODEL_TPS_FOIF:
                return CommandType.TYPE_COMMAND_TPS_FOIF;

            // TYPE_MODEL_TPS_FOIF_630 and TYPE_MODEL_TPS_FOIF_650 share TYPE_COMMAND_TPS_FOIF_650
            // here. In getParseType, however, they get PARSE_TYPE_TPS_FOIF, the parse type of
            // TYPE_MODEL_TPS_FOIF.
            case TYPE_MODEL_TPS_FOIF_630:
            case TYPE_MODEL_TPS_FOIF_650:
                return CommandType.TYPE_COMMAND_TPS_FOIF_650;

            // TYPE_MODEL_TPS_FOIF_V2 uses the PAD command type.
            case TYPE_MODEL_TPS_FOIF_V2:
            case TYPE_MODEL_TPS_FOIF_PAD:
                return CommandType.TYPE_COMMAND_TPS_FOIF_PAD;

            case TYPE_MODEL_TPS_ALPHA:
                return CommandType.TYPE_COMMAND_TPS_ALPHA;

            case TYPE_MODEL_TPS_ALPHA_PAD:
                return CommandType.TYPE_COMMAND_TPS_ALPHA_PAD;

            case TYPE_MODEL_TPS_TRIMBLE:
                return CommandType.TYPE_COMMAND_TPS_TRIMBLE;

            case TYPE_MODEL_TPS_SOKKIA:
                return CommandType.TYPE_COMMAND_TPS_SOKKIA;

            case TYPE_MODEL_TPS_KTS440:
                return CommandType.TYPE_COMMAND_TPS_KTS440;

            // The two ZOOM models share one command type here and one parse type in getParseType.
            case TYPE_MODEL_TPS_ZOOM75:
            case TYPE_MODEL_TPS_ZOOM95:
                return CommandType.TYPE_COMMAND_TPS_LEICA;

            case TYPE_MODEL_TPS_GEOMAX_ZT16:
                return CommandType.TYPE_COMMAND_TPS_GEOMAX;

            // TYPE_MODEL_TPS_GEODEX_122CR uses the ASCII command type of TYPE_MODEL_TPS_ASCII.
            case TYPE_MODEL_TPS_GEODEX_122CR:
            case TYPE_MODEL_TPS_ASCII:
                return CommandType.TYPE_COMMAND_TPS_ASCII;

            // Listed explicitly with the same result as the default.
            case TYPE_MODEL_GPS_TB8_F9P:
                return CommandType.TYPE_COMMAND_UNKNOWN;

            // TYPE_UNKNOWN, TYPE_MODEL_GEO_1, TYPE_MODEL_SOUTH_1 and TYPE_MODEL_SOUTH_2 arrive
            // here.
            default:
                return CommandType.TYPE_COMMAND_UNKNOWN;
        }
    }

    //解析方式
    public CommandParseType getParseType()
    {
        // Picks the parse type with its own grouping. Constants with no case, TYPE_MODEL_HUASI_GDM
        // among them, fall to PARSE_TYPE_UNKNOWN, as do many listed constants.
        switch (this)
        {
            case TYPE_MODEL_GEO_RTK:
            case TYPE_MODEL_GEO_RTK_1:
            case TYPE_MODEL_GEO_RTK_2:
            case TYPE_MODEL_GEO_RTK_S321:
            case TYPE_MODEL_GEO_RTK_FOIF:
            case TYPE_MODEL_GEO_RTK_SR3:
                return CommandParseType.PARSE_TYPE_GEO;

            // TYPE_MODEL_GEO_M1G2 keeps a separate parse type, matching its separate command type.
            case TYPE_MODEL_GEO_M1G2:
                return CommandParseType.PARSE_TYPE_GEO_M5;

            // All four isSouthSicRtk models share one parse type.
            case TYPE_MODEL_SOUTH_RTK_SIC_II:
            case TYPE_MODEL_SOUTH_RTK_SIC_INS:
            case TYPE_MODEL_SOUTH_RTK_SIC:
            case TYPE_MODEL_SOUTH_RTK_HEX:
                return CommandParseType.PARSE_TYPE_SOUTH;

            case TYPE_MODEL_SOKKIA_RTK_GCX2_3:
            case TYPE_MODEL_SOKKIA_RTK_HIPERVR:
                return CommandParseType.PARSE_TYPE_SOKKIA;

            case TYPE_MODEL_FOIF_RTK_A30:
                return CommandParseType.PARSE_TYPE_FOIF;

            case TYPE_MODEL_KQGEO_RTK_M8:
            case TYPE_MODEL_KQGEO_RTK_M8_MINI:
            case TYPE_MODEL_KQGEO_RTK_M8_PRO:
                return CommandParseType.PARSE_TYPE_KQGEO;

            case TYPE_MODEL_PENTAX_RTK_G5:
                return CommandParseType.PARSE_TYPE_PENTAX;

            case TYPE_MODEL_TRIMBLE_RTK_R2:
                return CommandParseType.PARSE_TYPE_TRIMBLE;

            case TYPE_MODEL_HUACE_RTK:
                return CommandParseType.PARSE_TYPE_HUACE;

            // Two case groups return the same parse type, so all seven ZHD models other than V200
            // parse alike.
            case TYPE_MODEL_ZHD_RTK_V8_A8:
            case TYPE_MODEL_ZHD_RTK_V30_A10:
            case TYPE_MODEL_ZHD_RTK_V60:
                return CommandParseType.PARSE_TYPE_ZHD;

            case TYPE_MODEL_ZHD_RTK_IRTK5_A16:
            case TYPE_MODEL_ZHD_RTK_V100:
            case TYPE_MODEL_ZHD_RTK_V90_A12:
            case TYPE_MODEL_ZHD_RTK_TS3:
                return CommandParseType.PARSE_TYPE_ZHD;

            case TYPE_MODEL_HI_TARGET_RTK:
            case TYPE_MODEL_ZHD_RTK_V200:
                return CommandParseType.PARSE_TYPE_HI_TARGET;

            case TYPE_MODEL_ZX_RTK:
            case TYPE_MODEL_TX_RTK:
            case TYPE_MODEL_TX_RTK_1:
                return CommandParseType.PARSE_TYPE_ZX;

            // Both ALLYNAV models share a parse type, even though each has its own command type
            // and Bluetooth link.
            case TYPE_MODEL_ALLYNAV_RTK:
            case TYPE_MODEL_ALLYNAV_RTK_R10:
                return CommandParseType.PARSE_TYPE_ALLYNAV;

            case TYPE_MODEL_COMNAV_RTK:
                return CommandParseType.PARSE_TYPE_COMNAV;

            case TYPE_MODEL_SINGULAR_RTK_SV100:
            case TYPE_MODEL_SINGULAR_RTK_X1:
            case TYPE_MODEL_SINGULAR_RTK_E1:
            case TYPE_MODEL_SINGULAR_RTK_P2:
                return CommandParseType.PARSE_TYPE_SINGULAR;

            case TYPE_MODEL_QXWZ_SDK:
                return CommandParseType.PARSE_TYPE_QXWZ;

            case TYPE_MODEL_GOOD_SURVEY_RTK:
                return CommandParseType.PARSE_TYPE_GOOD_SURVEY;

            case TYPE_MODEL_GOOD_SURVEY_RTK_K6:
                return CommandParseType.PARSE_TYPE_GOOD_SURVEY_K6;

            case TYPE_MODEL_DA_DAO_RTK:
                return CommandParseType.PARSE_TYPE_DA_DAO;

            case TYPE_MODEL_ALPHA_RTK:
                return CommandParseType.PARSE_TYPE_ALPHA;

            case TYPE_MODEL_TERSUS_RTK:
                return CommandParseType.PARSE_TYPE_TERSUS;

            // The GIM_MINI pair gets the _6 parse type and TYPE_MODEL_JIEBO_MINI_8 the _8 one.
            // TYPE_MODEL_HUASI_GDM has no case and gets PARSE_TYPE_UNKNOWN.
            case TYPE_MODEL_HUASI_GIM_MINI:
            case TYPE_MODEL_HUASI_GIM_MINI_4:
                return CommandParseType.PARSE_TYPE_GIM_MINI_6;

            case TYPE_MODEL_JIEBO_MINI_8:
                return CommandParseType.PARSE_TYPE_GIM_MINI_8;

            // The five local models here have no parse type of their own.
            case TYPE_MODEL_SOUTH_PAD:
            case TYPE_MODEL_UNISTRING_UG905:
            case TYPE_MODEL_LOCAL_GPS:
            case TYPE_MODEL_HOWAY_P78P:
            case TYPE_MODEL_HOWAY_T38P:
                return CommandParseType.PARSE_TYPE_UNKNOWN;

            case TYPE_MODEL_SINGULAR_T8PRO:
            case TYPE_MODEL_SINGULAR_T8PRO_V2:
                return CommandParseType.PARSE_TYPE_T8PRO;

            case TYPE_MODEL_PDA_LOVD:
                return CommandParseType.PARSE_TYPE_LOVD;

            case TYPE_MODEL_SUNNAV_T200:
                return CommandParseType.PARSE_TYPE_SUNNAV_T200;

            // Fourteen receivers and handhelds return PARSE_TYPE_UNKNOWN. Of the 0x180 block, only
            // TYPE_MODEL_EMLID_REACH_RS3 is left out of this group; it gets its own parse type
            // below.
            case TYPE_MODEL_EMLID_FORA_FIX2:
            case TYPE_MODEL_FGS_LITE:
            case TYPE_MODEL_GZG_GNSS_1:
            case TYPE_MODEL_GZG_GNSS_1P:
            case TYPE_MODEL_GZG_GNSS_1J:
            case TYPE_MODEL_GZG_GNSS_1JP:
            case TYPE_MODEL_NMEA_ZHD:
            case TYPE_MODEL_EMLID_REACH_RS_M:
            case TYPE_MODEL_EMLID_REACH_RS2:
            case TYPE_MODEL_EMLID_REACH_RX:
            case TYPE_MODEL_EMLID_REACH_PDA:
            case TYPE_MODEL_PDA_TF6762:
            case TYPE_MODEL_NMEA0183:
            case TYPE_MODEL_GPS_TB8_F9P:
                return CommandParseType.PARSE_TYPE_UNKNOWN;

            case TYPE_MODEL_NORTH_RTK:
                return CommandParseType.PARSE_TYPE_NORTH;

            case TYPE_MODEL_ICEGPS_RTK:
                return CommandParseType.PARSE_TYPE_ICEGPS;

            case TYPE_MODEL_GUOQING_RTK:
                return CommandParseType.PARSE_TYPE_GUOQING;

            case TYPE_MODEL_NMEA_FMI:
                return CommandParseType.PARSE_TYPE_FMI;

            case TYPE_MODEL_EMLID_REACH_RS3:
                return CommandParseType.PARSE_TYPE_EMLID_REACH_RS3;

            case TYPE_MODEL_TPS_SOUTH:
                return CommandParseType.PARSE_TYPE_TPS_SOUTH;

            case TYPE_MODEL_TPS_SOUTH_NS10:
                return CommandParseType.PARSE_TYPE_TPS_SOUTH_NS10;

            case TYPE_MODEL_TPS_SANDING:
                return CommandParseType.PARSE_TYPE_TPS_SANDING;

            case TYPE_MODEL_TPS_TS1000:
                return CommandParseType.PARSE_TYPE_TPS_TS1000;

            case TYPE_MODEL_TPS_F310:
                return CommandParseType.PARSE_TYPE_TPS_F310;

            // The plain FOIF total station and both numbered FOIF variants share one parse type.
            case TYPE_MODEL_TPS_FOIF:
            case TYPE_MODEL_TPS_FOIF_630:
            case TYPE_MODEL_TPS_FOIF_650:
                return CommandParseType.PARSE_TYPE_TPS_FOIF;

            // TYPE_MODEL_TPS_FOIF_V2 and the PAD model share PARSE_TYPE_TPS_FOIF_PDA, matching
            // their shared command type.
            case TYPE_MODEL_TPS_FOIF_V2:
            case TYPE_MODEL_TPS_FOIF_PAD:
                return CommandParseType.PARSE_TYPE_TPS_FOIF_PDA;

            case TYPE_MODEL_TPS_ALPHA:
                return CommandParseType.PARSE_TYPE_TPS_ALPHA;

            case TYPE_MODEL_TPS_ALPHA_PAD:
                return CommandParseType.PARSE_TYPE_TPS_ALPHA_PAD;

            case TYPE_MODEL_TPS_TRIMBLE:
                return CommandParseType.PARSE_TYPE_TPS_TRIMBLE;

            case TYPE_MODEL_TPS_SOKKIA:
                return CommandParseType.PARSE_TYPE_TPS_SOKKIA;

            case TYPE_MODEL_TPS_KTS440:
                return CommandParseType.PARSE_TYPE_TPS_KTS440;

            case TYPE_MODEL_TPS_ZOOM75:
            case TYPE_MODEL_TPS_ZOOM95:
                return CommandParseType.PARSE_TYPE_TPS_LEICA;

            case TYPE_MODEL_TPS_GEOMAX_ZT16:
                return CommandParseType.PARSE_TYPE_TPS_GEOMAX;

            // The GEODEX model and the ASCII model parse alike, as they also share a command type.
            case TYPE_MODEL_TPS_GEODEX_122CR:
            case TYPE_MODEL_TPS_ASCII:
                return CommandParseType.PARSE_TYPE_TPS_ASCII;

            // TYPE_UNKNOWN, TYPE_MODEL_GEO_1, TYPE_MODEL_SOUTH_1, TYPE_MODEL_SOUTH_2 and
            // TYPE_MODEL_HUASI_GDM reach this branch.
            default:
                return CommandParseType.PARSE_TYPE_UNKNOWN;
        }
    }

    /**
     * Builds the text shown for this model under the given factory type. Most branches start from
     * a localized resource string fetched through AppHelper.getStringById and append a model
     * suffix in parentheses; some return a fixed literal instead. Every test is written as
     * constant == factoryType, so a null factoryType causes no exception, matches no branch and
     * gives the fallback text.
     */
    public String getDisplayName(FactoryType factoryType)
    {
        switch (this)
        {
            // The if chain is checked top to bottom, and the first matching factory type returns.
            // A factory type that matches none gets the plain resource string at the end.
            case TYPE_MODEL_GEO_RTK:
                if (FactoryType.TYPE_FACTORY_GEO_POSITION == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + "(SZ)";
                }
                if (FactoryType.TYPE_FACTORY_QIANXUN == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + "(SR1)";
                }
                if (FactoryType.TYPE_FACTORY_PENTAX == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + "(G6)";
                }
                if (FactoryType.TYPE_FACTORY_FOIF == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + "(A90/A30Pro)";
                }
                if (FactoryType.TYPE_FACTORY_GEOMAX == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + "(Z35/Z35Pro)";
                }
                if (FactoryType.TYPE_FACTORY_GENEQ == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + "(F90)";
                }
                if (FactoryType.TYPE_FACTORY_GEOBOX == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + "(Fora20H)";
                }
                if (FactoryType.TYPE_FACTORY_GINTEC == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + "(F100/F90/G10)";
                }
                // TYPE_FACTORY_ALPHA picks one of two suffixes from
                // AppHelper.isChineseCustomLanguage(). The TYPE_FACTORY_CLOUD_MAP branch below
                // uses a different helper, AppHelper.isChineseLanguage().
                if (FactoryType.TYPE_FACTORY_ALPHA == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + (AppHelper.isChineseCustomLanguage() ? "(Alpha 6)" : "(Alpha 6i)");
                }
                if (FactoryType.TYPE_FACTORY_MERIDIAN == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + "(U20)";
                }
                if (FactoryType.TYPE_FACTORY_GEOFIX == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + "(C919)";
                }
                if (FactoryType.TYPE_FACTORY_VERTAX_NAV == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + "(z35/z35 pro)";
                }
                if (FactoryType.TYPE_FACTORY_CLOUD_MAP == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + (AppHelper.isChineseLanguage() ? "(G/S/U/A/F系列)" : "(G/S/U/A/F Series)");
                }
                // Seven factory types share one suffix here. The same seven-way test recurs for
                // TYPE_MODEL_SOUTH_RTK_SIC_II and TYPE_MODEL_SOUTH_RTK_SIC_INS with their own
                // suffixes, so adding a factory to the group means editing all three places.
                if (FactoryType.TYPE_FACTORY_ALPHA_GEO == factoryType || FactoryType.TYPE_FACTORY_ALLYNAV == factoryType || FactoryType.TYPE_FACTORY_SUNNAV == factoryType
                        || FactoryType.TYPE_FACTORY_ZX == factoryType  || FactoryType.TYPE_FACTORY_ZX_TOKNAV == factoryType
                        || FactoryType.TYPE_FACTORY_ZX_MERIDIAN == factoryType || FactoryType.TYPE_FACTORY_ZX_XMAP == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + "(U10)";
                }
                return AppHelper.getStringById(R.string.string_device_type_rtk);

            // Only three factory types add a suffix for this constant. Every other factory type,
            // null included, gets the plain resource string.
            case TYPE_MODEL_GEO_RTK_1:
                if (FactoryType.TYPE_FACTORY_FOIF == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + "(F90/F30-5)";
                }
                if (FactoryType.TYPE_FACTORY_GEOBOX == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + "(Fora20N)";
                }
                if (FactoryType.TYPE_FACTORY_SUNNAV == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + "(S10 plus)";
                }
                return AppHelper.getStringById(R.string.string_device_type_rtk);

            case TYPE_MODEL_GEO_RTK_2:
                if (FactoryType.TYPE_FACTORY_GEOBOX == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + "(Fora20T)";
                }
                return AppHelper.getStringById(R.string.string_device_type_rtk);

            // The factory type is ignored here, so this model always gets the same suffix;
            // TYPE_MODEL_GEO_RTK_SR3 below works the same way.
            case TYPE_MODEL_GEO_RTK_S321:
                return AppHelper.getStringById(R.string.string_device_type_rtk) + "(S321/S321+/S631)";

            case TYPE_MODEL_GEO_RTK_FOIF:
                return AppHelper.getStringById(R.string.string_device_type_rtk);

            case TYPE_MODEL_GEO_RTK_SR3:
                return AppHelper.getStringById(R.string.string_device_type_rtk) + "(SR1,SR3,SR6,SE)";

            // Returns one of two literals with no resource prefix: one for TYPE_FACTORY_UNISTRONG
            // or TYPE_FACTORY_HEMISPHERE, the other for any other factory type.
            case TYPE_MODEL_GEO_M1G2:
                if (FactoryType.TYPE_FACTORY_UNISTRONG == factoryType || FactoryType.TYPE_FACTORY_HEMISPHERE == factoryType)
                {
                    return "MG20";
                }
                else
                {
                    return "M5/M5II";
                }

            // TYPE_FACTORY_GENEQ gets a bare literal without the resource prefix; the other listed
            // factories get a suffixed resource string.
            case TYPE_MODEL_SOUTH_RTK_SIC_II:
                if (FactoryType.TYPE_FACTORY_GEO_POSITION == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + "(NF)";
                }
                if (FactoryType.TYPE_FACTORY_GENEQ == factoryType)
                {
                    return "SXBlue Premier";
                }
                if (FactoryType.TYPE_FACTORY_MERIDIAN == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + "(S20)";
                }
                if (FactoryType.TYPE_FACTORY_ALPHA_GEO == factoryType || FactoryType.TYPE_FACTORY_ALLYNAV == factoryType || FactoryType.TYPE_FACTORY_SUNNAV == factoryType
                        || FactoryType.TYPE_FACTORY_ZX == factoryType  || FactoryType.TYPE_FACTORY_ZX_TOKNAV == factoryType
                        || FactoryType.TYPE_FACTORY_ZX_MERIDIAN == factoryType || FactoryType.TYPE_FACTORY_ZX_XMAP == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + "(S10 lite)";
                }
                return AppHelper.getStringById(R.string.string_device_type_rtk);

            case TYPE_MODEL_SOUTH_RTK_SIC_INS:
                if (FactoryType.TYPE_FACTORY_GEO_POSITION == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + "(NF Ins)";
                }
                if (FactoryType.TYPE_FACTORY_GINTEC == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + "(G30)";
                }
                if (FactoryType.TYPE_FACTORY_MERIDIAN == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + "(S20 Ins)";
                }
                if (FactoryType.TYPE_FACTORY_CLOUD_MAP == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + (AppHelper.isChineseLanguage() ? "(S/K/R/T/G/X系列)" : "(S/K/R/T/G/X Series)");
                }
                if (FactoryType.TYPE_FACTORY_ALPHA_GEO == factoryType || FactoryType.TYPE_FACTORY_ALLYNAV == factoryType || FactoryType.TYPE_FACTORY_SUNNAV == factoryType
                        || FactoryType.TYPE_FACTORY_ZX == factoryType  || FactoryType.TYPE_FACTORY_ZX_TOKNAV == factoryType
                        || FactoryType.TYPE_FACTORY_ZX_MERIDIAN == factoryType || FactoryType.TYPE_FACTORY_ZX_XMAP == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + "(S10)";
                }
                // This fallback differs from the other constants. Instead of the plain resource
                // string, it calls TextUtil.format2 with the pattern "%s(%s)" and passes the RTK
                // string and the string_solution_geo_i string as the two arguments.
                return TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_device_type_rtk), AppHelper.getStringById(R.string.string_solution_geo_i));

            case TYPE_MODEL_SOUTH_RTK_SIC:
                return AppHelper.getStringById(R.string.string_device_type_rtk) + "(C96)";

            // An if/else-if/else chain: TYPE_FACTORY_SOUTH_KOLIDA first, then either of the two
            // listed factories, then a default suffix. Every factory type therefore gets a suffix.
            case TYPE_MODEL_SOUTH_RTK_HEX:
                if (FactoryType.TYPE_FACTORY_SOUTH_KOLIDA == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + "(K96T)";
                }
                else if (FactoryType.TYPE_FACTORY_SOUTH_RUIDE == factoryType || FactoryType.TYPE_FACTORY_SOUTH_SANDING == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + "(Old Model)";
                }
                else
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + "(S82T/S86T)";
                }

            case TYPE_MODEL_SOKKIA_RTK_GCX2_3:
                return AppHelper.getStringById(R.string.string_device_type_rtk) + "(GCX2,GCX3)";

            case TYPE_MODEL_SOKKIA_RTK_HIPERVR:
                return AppHelper.getStringById(R.string.string_device_type_rtk) + "(Hiper VR)";

            case TYPE_MODEL_FOIF_RTK_A30:
                return AppHelper.getStringById(R.string.string_device_type_rtk) + "(A30)";

            case TYPE_MODEL_KQGEO_RTK_M8:
                return AppHelper.getStringById(R.string.string_device_type_rtk) + "(M8)";

            case TYPE_MODEL_KQGEO_RTK_M8_MINI:
                return AppHelper.getStringById(R.string.string_device_type_rtk) + "(M8mini)";

            case TYPE_MODEL_KQGEO_RTK_M8_PRO:
                return AppHelper.getStringById(R.string.string_device_type_rtk) + "(M8pro)";

            case TYPE_MODEL_PENTAX_RTK_G5:
                return AppHelper.getStringById(R.string.string_device_type_rtk) + "(G5)";

            case TYPE_MODEL_TRIMBLE_RTK_R2:
                return AppHelper.getStringById(R.string.string_device_type_rtk) + "(R2)";

            // No factory-specific text: the plain resource string.
            case TYPE_MODEL_HUACE_RTK:
                return AppHelper.getStringById(R.string.string_device_type_rtk);

            // TYPE_FACTORY_ZHD_HUAXING selects one suffix, and every other factory type another.
            case TYPE_MODEL_ZHD_RTK_V8_A8:
                if (FactoryType.TYPE_FACTORY_ZHD_HUAXING == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + "(A8)";
                }
                else
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + "(V8,V9)";
                }

            // A three-way choice: TYPE_FACTORY_ZHD_HISIND, then TYPE_FACTORY_ZHD_HUAXING, then a
            // default suffix. The same pattern repeats for the IRTK5 and V90 constants below, with
            // different suffixes.
            case TYPE_MODEL_ZHD_RTK_V30_A10:
                if (FactoryType.TYPE_FACTORY_ZHD_HISIND == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + "(H32,F60)";
                }
                else if (FactoryType.TYPE_FACTORY_ZHD_HUAXING == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + "(A10)";
                }
                else
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + "(V30)";
                }

            case TYPE_MODEL_ZHD_RTK_V60:
                return AppHelper.getStringById(R.string.string_device_type_rtk) + "(V60)";

            case TYPE_MODEL_ZHD_RTK_IRTK5_A16:
                if (FactoryType.TYPE_FACTORY_ZHD_HISIND == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + "(iRTK5)";
                }
                else if (FactoryType.TYPE_FACTORY_ZHD_HUAXING == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + "(A16)";
                }
                else
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + "(V98)";
                }

            case TYPE_MODEL_ZHD_RTK_V100:
                return AppHelper.getStringById(R.string.string_device_type_rtk) + "(V100)";

            case TYPE_MODEL_ZHD_RTK_V90_A12:
                if (FactoryType.TYPE_FACTORY_ZHD_HISIND == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + "(iRTK2)";
                }
                else if (FactoryType.TYPE_FACTORY_ZHD_HUAXING == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + "(A12)";
                }
                else
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + "(V90)";
                }

            case TYPE_MODEL_ZHD_RTK_TS3:
                return AppHelper.getStringById(R.string.string_device_type_rtk) + "(TS3)";

            // For TYPE_FACTORY_GEO_POSITION, the result also depends on the running app. Only
            // under APP_ID_SURVEY_GEO_POSITION does the language helper choose between two
            // suffixes; other apps get the second of them.
            case TYPE_MODEL_HI_TARGET_RTK:
                if (FactoryType.TYPE_FACTORY_GEO_POSITION == factoryType)
                {
                    if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_GEO_POSITION)
                    {
                        return AppHelper.getStringById(R.string.string_device_type_rtk) + (AppHelper.isChineseCustomLanguage() ? "(P6)" : "(G6)");
                    }
                    else
                    {
                        return AppHelper.getStringById(R.string.string_device_type_rtk) + "(G6)";
                    }
                }
                else if (FactoryType.TYPE_FACTORY_MERIDIAN == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + "(M6)";
                }
                else
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk);
                }

            case TYPE_MODEL_ZHD_RTK_V200:
                return AppHelper.getStringById(R.string.string_device_type_rtk) + "(V200)";

            // Fourteen factory types each map to their own suffix, checked in order, and an
            // unlisted factory type gets the plain resource string.
            case TYPE_MODEL_ZX_RTK:
                if (FactoryType.TYPE_FACTORY_GINTEC == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + "(G20/G20M)";
                }
                else if (FactoryType.TYPE_FACTORY_ALPHA_GEO == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + "(L8/NetBOX1)";
                }
                else if (FactoryType.TYPE_FACTORY_ZX_MERIDIAN == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + "(M3/M3i/M5/M8)";
                }
                else if (FactoryType.TYPE_FACTORY_ZX_TOKNAV == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + "(P8/P8Pro/T10Pro/T10Plus/T5/T5Lite/T20/T20Pro)";
                }
                else if (FactoryType.TYPE_FACTORY_PRONIVO == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + "(PNR21)";
                }
                else if (FactoryType.TYPE_FACTORY_MERIDIAN == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + "(M5,M8)";
                }
                else if (FactoryType.TYPE_FACTORY_ZX_KANQ == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + "(KQ M8S)";
                }
                else if (FactoryType.TYPE_FACTORY_ZX_XMAP == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + "(X10Pro/X30)";
                }
                else if (FactoryType.TYPE_FACTORY_PENTAX == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + "(G2/LGN200A+)";
                }
                else if (FactoryType.TYPE_FACTORY_ZX_SP == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + "(SP80)";
                }
                else if (FactoryType.TYPE_FACTORY_GEONAV == factoryType)
                {
                    // Under TYPE_FACTORY_GEONAV, the suffix depends on whether the app is
                    // APP_ID_SURVEY_ZX_NAVIGO.
                    if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_ZX_NAVIGO)
                    {
                        return AppHelper.getStringById(R.string.string_device_type_rtk) + "(GK5/GK5Lite/GK10/GK20/G20Pro)";
                    }
                    else
                    {
                        return AppHelper.getStringById(R.string.string_device_type_rtk) + "(M68/M68GPlus)";
                    }
                }
                else if (FactoryType.TYPE_FACTORY_KPL == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + "(K500/K500+)";
                }
                else if (FactoryType.TYPE_FACTORY_GEODEX == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + "(G1/G5)";
                }
                else if (FactoryType.TYPE_FACTORY_ISURVEY == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + "(i6)";
                }
                else
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk);
                }


            case TYPE_MODEL_TX_RTK:
                if (FactoryType.TYPE_FACTORY_ALPHA_GEO == factoryType)
                {
                    // The first suffix needs both conditions: the app must be
                    // APP_ID_SURVEY_ALPHA_SURPRO, and AppHelper.isRussianLanguage() must be true.
                    // If either fails, the second suffix is used. The same test appears for
                    // TYPE_MODEL_TX_RTK_1, TYPE_MODEL_GOOD_SURVEY_RTK and the K6 variant.
                    if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_ALPHA_SURPRO && AppHelper.isRussianLanguage())
                    {
                        return AppHelper.getStringById(R.string.string_device_type_rtk) + "(A4)";
                    }
                    else
                    {
                        return AppHelper.getStringById(R.string.string_device_type_rtk) + "(NetBOX2/L1/L100)";
                    }
                }
                else if (FactoryType.TYPE_FACTORY_LEVEL_TEC == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + "(Vision)";
                }
                else if (FactoryType.TYPE_FACTORY_HORIZON == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + "(T78/X1)";
                }
                else if (FactoryType.TYPE_FACTORY_PRIMAGEO == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + "(BATAVIA 1.0)";
                }
                else if (FactoryType.TYPE_FACTORY_MERIDIAN == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + "(M5Plus/M20)";
                }
                else if (FactoryType.TYPE_FACTORY_CLOUD_MAP == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + (AppHelper.isChineseLanguage() ? "(L1/BD/Q/X系列)" : "(L1/BD/Q/X Series)");
                }
                else if (FactoryType.TYPE_FACTORY_GEODEX == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + "(G60Pro)";
                }
                else if (FactoryType.TYPE_FACTORY_STELLA == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + "(G300 AR)";
                }
                else
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk);
                }


            case TYPE_MODEL_TX_RTK_1:
                if (FactoryType.TYPE_FACTORY_ALPHA_GEO == factoryType)
                {
                    if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_ALPHA_SURPRO && AppHelper.isRussianLanguage())
                    {
                        return AppHelper.getStringById(R.string.string_device_type_rtk) + "(A5)";
                    }
                    else
                    {
                        return AppHelper.getStringById(R.string.string_device_type_rtk) + "(Matrix II)";
                    }
                }
                else
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk);
                }

            // TYPE_FACTORY_SUNNAV gets a suffix, TYPE_FACTORY_VERTAX_NAV a bare literal, and every
            // other factory type a default suffix.
            case TYPE_MODEL_ALLYNAV_RTK:
                if (FactoryType.TYPE_FACTORY_SUNNAV == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + "(S26/S90)";
                }
                else
                {
                    if (FactoryType.TYPE_FACTORY_VERTAX_NAV == factoryType)
                    {
                        return "VR10/VR11";
                    }
                    else
                    {
                        return AppHelper.getStringById(R.string.string_device_type_rtk) + "(R23/R26/R26L)";
                    }
                }

            // Two factory types return bare literals and two return suffixed resource strings;
            // anything else gets the default suffix.
            case TYPE_MODEL_ALLYNAV_RTK_R10:
                if (FactoryType.TYPE_FACTORY_SINGULAR == factoryType)
                {
                    return "Sfaira ONE/Sfaira ONE Plus";
                }
                else if (FactoryType.TYPE_FACTORY_FENNEL_CONSTRUCT == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + "(FGS Lite Plus)";
                }
                else if (FactoryType.TYPE_FACTORY_GEOMATOS == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + "(GHG Smart)";
                }
                else if (FactoryType.TYPE_FACTORY_VERTAX_NAV == factoryType)
                {
                    return "VR9";
                }
                else
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + "(R10)";
                }

            // Ten factory types each get a suffix, two of them chosen by language helpers; any
            // other factory type gets the plain resource string.
            case TYPE_MODEL_COMNAV_RTK:
                if (FactoryType.TYPE_FACTORY_GEO_POSITION == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + "(SN)";
                }
                else if (FactoryType.TYPE_FACTORY_ALPHA == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + (AppHelper.isChineseCustomLanguage() ? "(Alpha 5)" : "(Alpha 5i)");
                }
                else if (FactoryType.TYPE_FACTORY_QIANXUN == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + "(SR2)";
                }
                else if (FactoryType.TYPE_FACTORY_ALPHA_GEO == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + "(C10)";
                }
                else if (FactoryType.TYPE_FACTORY_SUNNAV == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + "(S12)";
                }
                else if (FactoryType.TYPE_FACTORY_SINGULAR == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + "(Y1)";
                }
                else if (FactoryType.TYPE_FACTORY_FENNEL_CONSTRUCT == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + "(FGS200/FGS200 Plus/FGS 1)";
                }
                else if (FactoryType.TYPE_FACTORY_GEOMATOS == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + "(GHG100)";
                }
                else if (FactoryType.TYPE_FACTORY_RGK == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + "(SR1)";
                }
                else if (FactoryType.TYPE_FACTORY_CLOUD_MAP == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + (AppHelper.isChineseLanguage() ? "(T/N/L系列)" : "(T/N/L Series)");
                }
                else
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk);
                }

            // Only TYPE_FACTORY_SINGULAR gets a literal; any other factory type gets the plain
            // resource string.
            case TYPE_MODEL_SINGULAR_RTK_SV100:
                if (FactoryType.TYPE_FACTORY_SINGULAR == factoryType)
                {
                    return "SV100";
                }
                else
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk);
                }

            // TYPE_FACTORY_SINGULAR and TYPE_FACTORY_RGK each pick a suffix. The E1 constant below
            // follows the same pattern with different suffixes.
            case TYPE_MODEL_SINGULAR_RTK_X1:
                if (FactoryType.TYPE_FACTORY_SINGULAR == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + "(X1)";
                }
                else if (FactoryType.TYPE_FACTORY_RGK == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + "(SR2/SR2 Lite/SR2 Pro)";
                }
                else
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk);
                }

            case TYPE_MODEL_SINGULAR_RTK_E1:
                if (FactoryType.TYPE_FACTORY_SINGULAR == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + "(E1)";
                }
                else if (FactoryType.TYPE_FACTORY_RGK == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + "(SR2 Lite)";
                }
                else
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk);
                }

            case TYPE_MODEL_SINGULAR_RTK_P2:
                if (FactoryType.TYPE_FACTORY_SINGULAR == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + "(P2)";
                }
                else
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk);
                }

            // TYPE_FACTORY_SUNNAV gets a fixed suffix, and TYPE_FACTORY_CLOUD_MAP gets a suffix
            // chosen by AppHelper.isChineseLanguage().
            case TYPE_MODEL_QXWZ_SDK:
                if (FactoryType.TYPE_FACTORY_SUNNAV == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + "(Q10)";
                }
                else if (FactoryType.TYPE_FACTORY_CLOUD_MAP == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + (AppHelper.isChineseLanguage() ? "(SR/A/K/V系列)" : "(SR/A/K/V Series)");
                }
                else
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk);
                }


            // The TYPE_FACTORY_ALPHA_GEO branch also depends on app and language; eight other
            // factory types each get a fixed suffix.
            case TYPE_MODEL_GOOD_SURVEY_RTK:
                if (FactoryType.TYPE_FACTORY_ALPHA_GEO == factoryType)
                {
                    if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_ALPHA_SURPRO && AppHelper.isRussianLanguage())
                    {
                        return AppHelper.getStringById(R.string.string_device_type_rtk) + "(A3/A10)";
                    }
                    else
                    {
                        return AppHelper.getStringById(R.string.string_device_type_rtk) + "(L6/L100 PRO/L300/L600)";
                    }
                }
                else if (FactoryType.TYPE_FACTORY_LEVEL_TEC == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + "(Eagle Series)";
                }
                else if (FactoryType.TYPE_FACTORY_STONE == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + "(Q6)";
                }
                else if (FactoryType.TYPE_FACTORY_PRONIVO == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + "(PNR20)";
                }
                else if (FactoryType.TYPE_FACTORY_MERIDIAN == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + "(M7/M20L)";
                }
                else if (FactoryType.TYPE_FACTORY_GEOFIX == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + "(C606/C808)";
                }
                else if (FactoryType.TYPE_FACTORY_LELYNAV == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + "(X7)";
                }
                else if (FactoryType.TYPE_FACTORY_PILOTNAV == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + "(P10)";
                }
                else
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk);
                }

            case TYPE_MODEL_GOOD_SURVEY_RTK_K6:
                if (FactoryType.TYPE_FACTORY_ALPHA_GEO == factoryType)
                {
                    // APP_ID_SURVEY_ART_GEO is tested first and returns a literal whatever the
                    // language. The Russian-language suffix is therefore reachable only under
                    // APP_ID_SURVEY_ALPHA_SURPRO.
                    if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_ART_GEO)
                    {
                        return "MiniRTK(Smart)/GeoPuls";
                    }
                    else if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_ALPHA_SURPRO && AppHelper.isRussianLanguage())
                    {
                        return AppHelper.getStringById(R.string.string_device_type_rtk) + "(A1/A2)";
                    }
                    else
                    {
                        return AppHelper.getStringById(R.string.string_device_type_rtk) + "(L2/GeoPuls)";
                    }
                }
                else if (FactoryType.TYPE_FACTORY_LEVEL_TEC == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + "(David/David+Laser)";
                }
                else if (FactoryType.TYPE_FACTORY_GOOD_SURVEY == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + "(K6)";
                }
                else if (FactoryType.TYPE_FACTORY_TERSUS == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + "(TP10)";
                }
                else if (FactoryType.TYPE_FACTORY_GEOFIX == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + "(JPS100/JPS200 Laser)";
                }
                else if (FactoryType.TYPE_FACTORY_STONEX == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + "(M9)";
                }
                else if (FactoryType.TYPE_FACTORY_MERIDIAN == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + "(M2pro/ML2)";
                }
                else if (FactoryType.TYPE_FACTORY_NILAMTEC == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + "(NL1)";
                }
                else if (FactoryType.TYPE_FACTORY_TRUST == factoryType)
                {
                    // TYPE_FACTORY_TRUST gets a literal with no resource prefix.
                    return "Mini RTK";
                }
                else
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk);
                }

            case TYPE_MODEL_DA_DAO_RTK:
                return AppHelper.getStringById(R.string.string_device_type_rtk);

            // Under TYPE_FACTORY_ALPHA, the suffix is chosen by
            // AppHelper.isChineseCustomLanguage().
            case TYPE_MODEL_ALPHA_RTK:
                if (FactoryType.TYPE_FACTORY_ALPHA == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + (
                            AppHelper.isChineseCustomLanguage() ? "(A3/A30/A300/A5S)" : "(A4i/A30/A300/A5W)");
                }
                else if (FactoryType.TYPE_FACTORY_FIELDER == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + "(MERIDIAN_M)";
                }
                else
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk);
                }

            case TYPE_MODEL_TERSUS_RTK:
                if (FactoryType.TYPE_FACTORY_ALPHA_GEO == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + "(T10)";
                }
                // TYPE_FACTORY_TERSUS gets a suffix only when the app is not
                // APP_ID_SURVEY_TERSUS_BEIDOU. With that app it falls to the plain resource
                // string, as does every factory type other than the two tested.
                if (FactoryType.TYPE_FACTORY_TERSUS == factoryType && AppHelper.getConfig() != AppId.APP_ID_SURVEY_TERSUS_BEIDOU)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + (AppHelper.isChineseLanguage() ? "(TS10/Oscar)" : "(Luka/Oscar)");
                }
                else
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk);
                }

            // TYPE_FACTORY_GINTEC gets a suffixed resource string; every other factory type gets a
            // bare literal.
            case TYPE_MODEL_HUASI_GIM_MINI:
                if (FactoryType.TYPE_FACTORY_GINTEC == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + "(MG1)";
                }
                else
                {
                    return "Mini6";
                }

            case TYPE_MODEL_HUASI_GIM_MINI_4:
                return "Mini4";

            case TYPE_MODEL_JIEBO_MINI_8:
                return "Mini8";

            // Handheld models use the string_device_type_pda resource as their base text instead
            // of the RTK one.
            case TYPE_MODEL_SOUTH_PAD:
                return AppHelper.getStringById(R.string.string_device_type_pda);

            case TYPE_MODEL_UNISTRING_UG905:
                return "UG905";

            case TYPE_MODEL_SINGULAR_T8PRO:
                return "T8Pro/TH10Pro";

            // Named from the internal-GPS resource string with no suffix, whatever the factory
            // type.
            case TYPE_MODEL_LOCAL_GPS:
                return AppHelper.getStringById(R.string.string_device_linker_internal_gps);

            case TYPE_MODEL_EMLID_FORA_FIX2:
                return AppHelper.getStringById(R.string.string_device_type_rtk) + "(ForaFix-2)";

            case TYPE_MODEL_FGS_LITE:
                if (FactoryType.TYPE_FACTORY_FENNEL_CONSTRUCT == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + "(FGS Lite)";
                }
                else
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk);
                }

            case TYPE_MODEL_GZG_GNSS_1:
                return AppHelper.getStringById(R.string.string_device_type_rtk) + "(GZG-GNSS-1)";

            case TYPE_MODEL_GZG_GNSS_1P:
                return AppHelper.getStringById(R.string.string_device_type_rtk) + "(GZG-GNSS-1P)";

            case TYPE_MODEL_GZG_GNSS_1J:
                return AppHelper.getStringById(R.string.string_device_type_rtk) + "(GZG-GNSS-1J)";

            case TYPE_MODEL_GZG_GNSS_1JP:
                return AppHelper.getStringById(R.string.string_device_type_rtk) + "(GZG-GNSS-1JP)";

            case TYPE_MODEL_EMLID_REACH_RS3:
                return AppHelper.getStringById(R.string.string_device_type_rtk) + "(RS3)";

            case TYPE_MODEL_EMLID_REACH_PDA:
                return AppHelper.getStringById(R.string.string_device_type_pda);

            case TYPE_MODEL_SUNNAV_T200:
                return "T200";

            case TYPE_MODEL_HOWAY_P78P:
                return AppHelper.getStringById(R.string.string_device_type_pda) + "(P78P/P78P-E)";

            case TYPE_MODEL_HOWAY_T38P:
                return AppHelper.getStringById(R.string.string_device_type_pda) + "(T38P/T38P-E)";

            // TYPE_FACTORY_TOPO_TECH gets the handheld resource string with a suffix; every other
            // factory type gets a literal.
            case TYPE_MODEL_SINGULAR_T8PRO_V2:
                if (FactoryType.TYPE_FACTORY_TOPO_TECH == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_pda) + "(New)";
                }
                else
                {
                    return "T8Pro(New)";
                }

            // Two factory types add a suffix to the handheld resource string; all others get it
            // plain.
            case TYPE_MODEL_PDA_LOVD:
                if (FactoryType.TYPE_FACTORY_GEO_POSITION == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_pda) + "(D5pro/D10)";
                }
                else if (FactoryType.TYPE_FACTORY_ALPHA_GEO == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_pda) + "(S60III Pro)";
                }
                else
                {
                    return AppHelper.getStringById(R.string.string_device_type_pda);
                }

            case TYPE_MODEL_NORTH_RTK:
                return AppHelper.getStringById(R.string.string_device_type_rtk);

            case TYPE_MODEL_ICEGPS_RTK:
                return AppHelper.getStringById(R.string.string_device_type_rtk);

            case TYPE_MODEL_GUOQING_RTK:
                return AppHelper.getStringById(R.string.string_device_type_rtk);

            case TYPE_MODEL_NMEA_FMI:
                return AppHelper.getStringById(R.string.string_device_type_rtk) + "(MG20/MG30)";

            case TYPE_MODEL_EMLID_REACH_RS_M:
                return AppHelper.getStringById(R.string.string_device_type_rtk) + "(RS+,M+)";

            case TYPE_MODEL_EMLID_REACH_RS2:
                return AppHelper.getStringById(R.string.string_device_type_rtk) + "(RS2)";

            case TYPE_MODEL_EMLID_REACH_RX:
                return AppHelper.getStringById(R.string.string_device_type_rtk) + "(RX)";

            case TYPE_MODEL_HUASI_GDM:
                return "GDM";

            case TYPE_MODEL_NMEA_ZHD:
                if (FactoryType.TYPE_FACTORY_CLOUD_MAP == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + (AppHelper.isChineseLanguage() ? "(V/A/TS/I系列)" : "(V/A/TS/I Series)");
                }
                else
                {
                    return AppHelper.getStringById(R.string.string_device_type_rtk) + "(ZHD)";
                }

            case TYPE_MODEL_PDA_TF6762:
                return "TF6762";

            // TYPE_FACTORY_GENEQ and TYPE_FACTORY_JIEBO get bare literals, and
            // TYPE_FACTORY_SINGULAR a suffixed resource string. Every other factory type gets the
            // resource string with an NMEA0183 suffix.
            case TYPE_MODEL_NMEA0183:
                if (FactoryType.TYPE_FACTORY_GENEQ == factoryType)
                {
                    return "SXBlue II+GNSS";
                }
                else
                {
                    if (FactoryType.TYPE_FACTORY_JIEBO == factoryType)
                    {
                        return "NMEA0183";
                    }
                    else if (FactoryType.TYPE_FACTORY_SINGULAR == factoryType)
                    {
                        return AppHelper.getStringById(R.string.string_device_type_rtk) + "(P1)";
                    }
                    else
                    {
                        return AppHelper.getStringById(R.string.string_device_type_rtk) + "(NMEA0183)";
                    }
                }


            // Total stations use string_device_type_totalstation as their base text, and several
            // return bare literals for specific factory types.
            case TYPE_MODEL_TPS_SOUTH:
                if (FactoryType.TYPE_FACTORY_GINTEC == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_totalstation) + "(M8)";
                }
                else
                {
                    return AppHelper.getStringById(R.string.string_device_type_totalstation);
                }

            case TYPE_MODEL_TPS_SOUTH_NS10:
                return AppHelper.getStringById(R.string.string_device_type_totalstation) + "(NS10)";

            case TYPE_MODEL_TPS_SANDING:
                return AppHelper.getStringById(R.string.string_device_type_totalstation);

            // Three factory types get bare literals; any other factory type gets the total-station
            // resource string.
            case TYPE_MODEL_TPS_TS1000:
                if (FactoryType.TYPE_FACTORY_SINGULAR == factoryType)
                {
                    return "TS1000";
                }
                else if (FactoryType.TYPE_FACTORY_FENNEL_CONSTRUCT == factoryType)
                {
                    return "F300";
                }
                else if (FactoryType.TYPE_FACTORY_GEOMATOS == factoryType)
                {
                    return "GHG-S1000";
                }
                else
                {
                    return AppHelper.getStringById(R.string.string_device_type_totalstation);
                }

            case TYPE_MODEL_TPS_F310:
                if (FactoryType.TYPE_FACTORY_SINGULAR == factoryType)
                {
                    return "F310";
                }
                else if (FactoryType.TYPE_FACTORY_FENNEL_CONSTRUCT == factoryType)
                {
                    return "FTS 300 BT";
                }
                else
                {
                    return AppHelper.getStringById(R.string.string_device_type_totalstation);
                }

            case TYPE_MODEL_TPS_FOIF:
                if (FactoryType.TYPE_FACTORY_FOIF == factoryType)
                {
                    return "TS810/TS680";
                }
                else if (FactoryType.TYPE_FACTORY_STONEX == factoryType)
                {
                    return "R1";
                }
                else
                {
                    return AppHelper.getStringById(R.string.string_device_type_totalstation);
                }

            case TYPE_MODEL_TPS_FOIF_630:
                if (FactoryType.TYPE_FACTORY_FOIF == factoryType)
                {
                    return "TS630H/TS650";
                }
                else if (FactoryType.TYPE_FACTORY_STONEX == factoryType)
                {
                    return "R2";
                }
                else
                {
                    return AppHelper.getStringById(R.string.string_device_type_totalstation);
                }

            case TYPE_MODEL_TPS_FOIF_650:
                if (FactoryType.TYPE_FACTORY_ALPHA_GEO == factoryType)
                {
                    return "ALPHA X";
                }
                else if (FactoryType.TYPE_FACTORY_FOIF == factoryType)
                {
                    return "TS650";
                }
                else
                {
                    return AppHelper.getStringById(R.string.string_device_type_totalstation);
                }

            case TYPE_MODEL_TPS_FOIF_V2:
                return AppHelper.getStringById(R.string.string_device_type_totalstation);

            case TYPE_MODEL_TPS_FOIF_PAD:
                if (FactoryType.TYPE_FACTORY_FOIF == factoryType)
                {
                    return "TSPAD";
                }
                else if (FactoryType.TYPE_FACTORY_ALPHA_GEO == factoryType)
                {
                    return "ALPHA Y";
                }
                else
                {
                    return AppHelper.getStringById(R.string.string_device_type_totalstation);
                }

            case TYPE_MODEL_TPS_ALPHA:
                if (FactoryType.TYPE_FACTORY_STONEX == factoryType)
                {
                    return "R3";
                }
                else if (FactoryType.TYPE_FACTORY_ALPHA == factoryType)
                {
                    // Under TYPE_FACTORY_ALPHA, the literal depends on
                    // AppHelper.isChineseCustomLanguage(), the same helper the RTK branches use
                    // for that factory.
                    return AppHelper.isChineseCustomLanguage() ? "Alpha T" : "Alpha Ti";
                }
                else
                {
                    return AppHelper.getStringById(R.string.string_device_type_totalstation);
                }

            case TYPE_MODEL_TPS_ALPHA_PAD:
                if (FactoryType.TYPE_FACTORY_ALPHA == factoryType)
                {
                    return "Alpha Ta/Tx";
                }
                else
                {
                    return AppHelper.getStringById(R.string.string_device_type_totalstation);
                }

            case TYPE_MODEL_TPS_TRIMBLE:
                return AppHelper.getStringById(R.string.string_device_type_totalstation);

            case TYPE_MODEL_TPS_SOKKIA:
                return AppHelper.getStringById(R.string.string_device_type_totalstation);

            case TYPE_MODEL_TPS_KTS440:
                return AppHelper.getStringById(R.string.string_device_type_totalstation);

            // The two ZOOM models return fixed literals regardless of factory type.
            case TYPE_MODEL_TPS_ZOOM75:
                return "Zoom75";

            case TYPE_MODEL_TPS_ZOOM95:
                return "Zoom95";

            // TYPE_FACTORY_MERIDIAN and TYPE_FACTORY_GEOMAX each add their own suffix to the
            // total-station string.
            case TYPE_MODEL_TPS_GEOMAX_ZT16:
                if (FactoryType.TYPE_FACTORY_MERIDIAN == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_totalstation) + "(MTS-1)";
                }
                else if (FactoryType.TYPE_FACTORY_GEOMAX == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_totalstation) + "(ZT16)";
                }
                else
                {
                    return AppHelper.getStringById(R.string.string_device_type_totalstation);
                }

            case TYPE_MODEL_TPS_GEODEX_122CR:
                if (FactoryType.TYPE_FACTORY_GINTEC == factoryType)
                {
                    return AppHelper.getStringById(R.string.string_device_type_totalstation) + "(120A)";
                }
                else
                {
                    return AppHelper.getStringById(R.string.string_device_type_totalstation);
                }

            // Under TYPE_FACTORY_FOIF, this returns the same literal as TYPE_MODEL_TPS_FOIF_630
            // does under that factory, so two entries in a list could read identically.
            case TYPE_MODEL_TPS_ASCII:
                if (FactoryType.TYPE_FACTORY_FOIF == factoryType)
                {
                    return "TS630H/TS650";
                }
                else
                {
                    return AppHelper.getStringById(R.string.string_device_type_totalstation);
                }

            // The plain handheld resource string, for any factory type.
            case TYPE_MODEL_GPS_TB8_F9P:
                return AppHelper.getStringById(R.string.string_device_type_pda);

            // A fixed English literal rather than a resource string. It is reached by
            // TYPE_UNKNOWN, TYPE_MODEL_GEO_1, TYPE_MODEL_SOUTH_1 and TYPE_MODEL_SOUTH_2.
            default:
                return "unknown";
        }
    }

    /**
     * Returns a protocol name only for the geo family. TYPE_MODEL_GEO_RTK_S321 gets its own name,
     * the other six isGeoFamily constants share a second one, and every other constant gets an
     * empty string.
     */
    public String getProtocolName()
    {
        // Checked before isGeoFamily because TYPE_MODEL_GEO_RTK_S321 is itself in that family;
        // swapping the two tests would give it the shared name.
        if (TYPE_MODEL_GEO_RTK_S321 == this)
        {
            return "phoenix";
        }

        if (isGeoFamily())
        {
            return "geo2800";
        }

        return "";
    }

    /**
     * Mirrors getProtocolName: 8321 for TYPE_MODEL_GEO_RTK_S321, 9000 for the other six geo-family
     * constants and 0 for the rest.
     */
    public int getPort()
    {
        // The same ordering rule as in getProtocolName: this test must stay ahead of isGeoFamily,
        // or S321 would receive 9000.
        if (TYPE_MODEL_GEO_RTK_S321 == this)
        {
            return 8321;
        }

        if (isGeoFamily())
        {
            return 9000;
        }

        return 0;
    }

    // 枚举构造函数中不能访问枚举自身的静态字段，故计数器放在嵌套类中
    private static class OrdinalCounter
    {
        /**
         * Holds the next code a plain constant will take. It has no initializer, so it starts at
         * 0; TYPE_UNKNOWN's constructor then sets it to 0 anyway. Each explicit code resets it,
         * and after the last constant it holds 532. Nothing in this enum reads it once all
         * constants exist.
         */
        private static int nextOrdinal;
    }

}
