/*
 * Maps each receiver manufacturer constant to an integer code, to the device models it offers for
 * GNSS receivers or for total stations, and to a display name. Codes are handed out in declaration
 * order by a running counter that explicit codes reset, so fromCode turns a number back into a
 * constant and getCode gives it out again. getModels chooses by device category: the total-station
 * path switches on ordinal positions, while the GNSS path and the name lookup switch on the
 * constants themselves. Several lists and names also depend on the app configuration and language
 * that AppHelper reports at call time, so repeated calls can differ if those change.
 */
package com.melvilor.device.command;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.AppId;

import java.util.ArrayList;

/**
 * Declaration order matters in two ways: it fixes the implicit codes, and it fixes the ordinals
 * that tpsModelsForFactory switches on. Appending after TYPE_FACTORY_TOPO_TECH gives code 259 and
 * ordinal 83 and changes nothing else. Inserting inside the list shifts the ordinal of every later
 * constant, and the code of every later implicit constant up to TYPE_FACTORY_GUOQING.
 */
public enum FactoryType {
    /**
     * Code -1 is below every array index, so fromCode reaches this constant only through its scan.
     * This constructor also primes the counter to 0 before any implicit constant reads it.
     */
    TYPE_UNKNOWN(-1),
    /**
     * The explicit 0 equals what the counter already holds after TYPE_UNKNOWN. From here through
     * TYPE_FACTORY_GUOQING, each code is one less than the ordinal; for example,
     * TYPE_FACTORY_STONEX has code 1 and ordinal 2.
     */
    TYPE_FACTORY_GEO(0),
    TYPE_FACTORY_STONEX,
    TYPE_FACTORY_UNISTRONG,
    TYPE_FACTORY_GINTEC,
    TYPE_FACTORY_QIANXUN,
    TYPE_FACTORY_SOUTH,
    TYPE_FACTORY_SOUTH_KOLIDA,
    TYPE_FACTORY_SOUTH_RUIDE,
    TYPE_FACTORY_SOUTH_SANDING,
    TYPE_FACTORY_ZHD,
    TYPE_FACTORY_ZHD_HUAXING,
    TYPE_FACTORY_ZHD_HISIND,
    TYPE_FACTORY_HUACE,
    TYPE_FACTORY_FOIF,
    TYPE_FACTORY_PENTAX,
    TYPE_FACTORY_KQGEO,
    TYPE_FACTORY_HEMISPHERE,
    TYPE_FACTORY_TOPCON,
    TYPE_FACTORY_SOKKIA,
    TYPE_FACTORY_TRIMBLE,
    TYPE_FACTORY_GEOMAX,
    TYPE_FACTORY_UFO,
    TYPE_FACTORY_GENEQ,
    TYPE_FACTORY_GEODEX,
    TYPE_FACTORY_ESURVEY,
    TYPE_FACTORY_SOUTH_TIANYU,
    TYPE_FACTORY_ZHD_TS,
    TYPE_FACTORY_GEOBOX,
    TYPE_FACTORY_ALLYNAV,
    TYPE_FACTORY_ZX,
    TYPE_FACTORY_HOWAY_GIS,
    TYPE_FACTORY_COM_NAV,
    TYPE_FACTORY_JIEBO,
    TYPE_FACTORY_SINGULAR,
    TYPE_FACTORY_SUNNAV,
    TYPE_FACTORY_ZX_MERIDIAN,
    TYPE_FACTORY_ALPHA_GEO,
    TYPE_FACTORY_GOOD_SURVEY,
    TYPE_FACTORY_ALPHA,
    TYPE_FACTORY_STONE,
    TYPE_FACTORY_ZX_TOKNAV,
    TYPE_FACTORY_TERSUS,
    TYPE_FACTORY_PRONIVO,
    TYPE_FACTORY_TAIXUAN,
    TYPE_FACTORY_NORTH,
    TYPE_FACTORY_ICEGPS,
    TYPE_FACTORY_QIANXUN_SDK,
    TYPE_FACTORY_TRUST,
    TYPE_FACTORY_SUNNAV_P,
    TYPE_FACTORY_HORIZON,
    TYPE_FACTORY_GEO_POSITION,
    TYPE_FACTORY_FENNEL_CONSTRUCT,
    TYPE_FACTORY_MERIDIAN,
    TYPE_FACTORY_ZOOM,
    TYPE_FACTORY_ZX_KANQ,
    TYPE_FACTORY_ZX_XMAP,
    TYPE_FACTORY_DA_DAO,
    TYPE_FACTORY_GZG_GNSS,
    TYPE_FACTORY_LELYNAV,
    TYPE_FACTORY_ZX_SP,
    TYPE_FACTORY_GEONAV,
    TYPE_FACTORY_VERTAX_NAV,
    TYPE_FACTORY_GEOFIX,
    TYPE_FACTORY_KPL,
    TYPE_FACTORY_CLOUD_MAP,
    TYPE_FACTORY_FMI,
    TYPE_FACTORY_GEOMATOS,
    TYPE_FACTORY_LOVD,
    TYPE_FACTORY_LEVEL_TEC,
    TYPE_FACTORY_PRIMAGEO,
    TYPE_FACTORY_FIELDER,
    TYPE_FACTORY_STELLA,
    TYPE_FACTORY_ISURVEY,
    TYPE_FACTORY_SUPER_GIS,
    TYPE_FACTORY_PILOTNAV,
    TYPE_FACTORY_RGK,
    TYPE_FACTORY_NILAMTEC,
    /**
     * This is the last constant of the implicit run, with code 77 and ordinal 78.
     */
    TYPE_FACTORY_GUOQING,

    /**
     * The explicit 255 breaks the run and resets the counter to 256. No constant carries codes 78
     * to 254, so fromCode maps them to TYPE_UNKNOWN.
     */
    TYPE_FACTORY_DEBUG(255),
    /**
     * This matches the counter value left by TYPE_FACTORY_DEBUG. An implicit constant inserted
     * between the two would also get 256 and duplicate this code, and fromCode would then return
     * whichever of them is declared first.
     */
    TYPE_FACTORY_OTHER(256),
    /**
     * This is numbered from the counter after TYPE_FACTORY_OTHER, giving code 257, and
     * TYPE_FACTORY_TOPO_TECH gets 258. Their ordinals are 81 and 82.
     */
    TYPE_FACTORY_EMLID_REACH,
    TYPE_FACTORY_TOPO_TECH;

    /**
     * This integer identity is read by fromCode and getCode, and it differs from ordinal(). It is
     * -1 for TYPE_UNKNOWN, ordinal minus one through TYPE_FACTORY_GUOQING, and 255 to 258 for the
     * last four constants. All of these values are distinct.
     */
    private final int code;

    // Constants without an explicit code take the code after the previous constant's.
    FactoryType() {
        // The post-increment hands out the current counter value and leaves the next value ready.
        // The counter lives in a separate class because Java forbids enum constructors from
        // reading the enum's own non-constant static fields.
        this.code = CodeCounter.next++;
    }

    /**
     * An explicit code overwrites the counter with code + 1, so numbering after this constant
     * continues from it whatever came before. With -1 this sets the counter to 0.
     */
    FactoryType(int code) {
        this.code = code;
        CodeCounter.next = code + 1;
    }

    /**
     * This holder keeps the running code during constant construction. Its class is initialized on
     * first access from a constructor, which happens inside the enum's own static initialization,
     * one constant at a time in declaration order.
     */
    private static class CodeCounter {
        /**
         * The field has no initializer, so it starts at 0 before TYPE_UNKNOWN sets it. After the
         * last constant it holds 259, and nothing in this enum reads it again.
         */
        private static int next;
    }

    /**
     * This builds the GNSS receiver model list for this manufacturer. It returns a new ArrayList
     * on every call, ordered as the add calls run, so callers can change it without affecting
     * other results. Every branch adds at least one model either unconditionally or in both arms
     * of its condition, so the list is never empty.
     */
    private ArrayList<DeviceModel> modelsForFactory() {
        ArrayList<DeviceModel> deviceModels = new ArrayList<>();

        // The switch is on the constant itself, so reordering the enum leaves this mapping intact,
        // unlike the ordinal switch in tpsModelsForFactory.
        switch (this) {
            case TYPE_FACTORY_GEO:
                deviceModels.add(DeviceModel.TYPE_MODEL_GEO_RTK);
                break;

            case TYPE_FACTORY_STONEX:
                deviceModels.add(DeviceModel.TYPE_MODEL_GEO_RTK);
                deviceModels.add(DeviceModel.TYPE_MODEL_GOOD_SURVEY_RTK_K6);
                break;

            case TYPE_FACTORY_UNISTRONG:
                deviceModels.add(DeviceModel.TYPE_MODEL_GEO_RTK);
                break;

            case TYPE_FACTORY_ESURVEY:
                deviceModels.add(DeviceModel.TYPE_MODEL_GEO_RTK);
                break;

            case TYPE_FACTORY_UFO:
                deviceModels.add(DeviceModel.TYPE_MODEL_GEO_RTK);
                break;

            case TYPE_FACTORY_GINTEC:
                deviceModels.add(DeviceModel.TYPE_MODEL_GEO_RTK);
                deviceModels.add(DeviceModel.TYPE_MODEL_ZX_RTK);
                deviceModels.add(DeviceModel.TYPE_MODEL_SOUTH_RTK_SIC_INS);
                deviceModels.add(DeviceModel.TYPE_MODEL_GPS_TB8_F9P);
                deviceModels.add(DeviceModel.TYPE_MODEL_HUASI_GIM_MINI);
                break;

            case TYPE_FACTORY_GEOMAX:
                deviceModels.add(DeviceModel.TYPE_MODEL_GEO_RTK);
                break;

            case TYPE_FACTORY_QIANXUN:
                deviceModels.add(DeviceModel.TYPE_MODEL_GEO_RTK_SR3);
                break;

            case TYPE_FACTORY_QIANXUN_SDK:
                // QIANXUN and QIANXUN_SDK share a display name but get different single models
                // here.
                deviceModels.add(DeviceModel.TYPE_MODEL_QXWZ_SDK);
                break;

            // The four grouped cases share one branch, so each of them gets the same four models
            // in the same order.
            case TYPE_FACTORY_SOUTH:
            case TYPE_FACTORY_SOUTH_KOLIDA:
            case TYPE_FACTORY_SOUTH_RUIDE:
            case TYPE_FACTORY_SOUTH_SANDING:
                deviceModels.add(DeviceModel.TYPE_MODEL_SOUTH_RTK_SIC_II);
                deviceModels.add(DeviceModel.TYPE_MODEL_SOUTH_RTK_SIC_INS);
                deviceModels.add(DeviceModel.TYPE_MODEL_SOUTH_RTK_HEX);
                deviceModels.add(DeviceModel.TYPE_MODEL_SOUTH_PAD);
                break;

            case TYPE_FACTORY_SOUTH_TIANYU:
                deviceModels.add(DeviceModel.TYPE_MODEL_SOUTH_RTK_SIC_II);
                break;

            // ZHD's six models are a superset of HUAXING's four and HISIND's three below, and
            // those subsets keep the same relative order.
            case TYPE_FACTORY_ZHD:
                deviceModels.add(DeviceModel.TYPE_MODEL_ZHD_RTK_V8_A8);
                deviceModels.add(DeviceModel.TYPE_MODEL_ZHD_RTK_V30_A10);
                deviceModels.add(DeviceModel.TYPE_MODEL_ZHD_RTK_V60);
                deviceModels.add(DeviceModel.TYPE_MODEL_ZHD_RTK_V90_A12);
                deviceModels.add(DeviceModel.TYPE_MODEL_ZHD_RTK_IRTK5_A16);
                deviceModels.add(DeviceModel.TYPE_MODEL_ZHD_RTK_V100);
                break;

            case TYPE_FACTORY_ZHD_HUAXING:
                deviceModels.add(DeviceModel.TYPE_MODEL_ZHD_RTK_V8_A8);
                deviceModels.add(DeviceModel.TYPE_MODEL_ZHD_RTK_V30_A10);
                deviceModels.add(DeviceModel.TYPE_MODEL_ZHD_RTK_V90_A12);
                deviceModels.add(DeviceModel.TYPE_MODEL_ZHD_RTK_IRTK5_A16);
                break;

            case TYPE_FACTORY_ZHD_HISIND:
                deviceModels.add(DeviceModel.TYPE_MODEL_ZHD_RTK_V30_A10);
                deviceModels.add(DeviceModel.TYPE_MODEL_ZHD_RTK_V90_A12);
                deviceModels.add(DeviceModel.TYPE_MODEL_ZHD_RTK_IRTK5_A16);
                break;

            case TYPE_FACTORY_ZHD_TS:
                deviceModels.add(DeviceModel.TYPE_MODEL_ZHD_RTK_TS3);
                break;

            case TYPE_FACTORY_HUACE:
                deviceModels.add(DeviceModel.TYPE_MODEL_HUACE_RTK);
                break;

            case TYPE_FACTORY_FOIF:
                deviceModels.add(DeviceModel.TYPE_MODEL_GEO_RTK_FOIF);
                deviceModels.add(DeviceModel.TYPE_MODEL_FOIF_RTK_A30);
                break;

            case TYPE_FACTORY_PENTAX:
                // The app configuration is read on each call. When it prefers a single RTK model
                // the list is just ZX_RTK; otherwise it holds two entries, GEO_RTK then
                // PENTAX_RTK_G5.
                if (AppHelper.getConfig().prefersSingleRtkModel())
                {
                    deviceModels.add(DeviceModel.TYPE_MODEL_ZX_RTK);
                }
                else
                {
                    deviceModels.add(DeviceModel.TYPE_MODEL_GEO_RTK);
                    deviceModels.add(DeviceModel.TYPE_MODEL_PENTAX_RTK_G5);
                }
                break;

            case TYPE_FACTORY_KQGEO:
                deviceModels.add(DeviceModel.TYPE_MODEL_KQGEO_RTK_M8);
                deviceModels.add(DeviceModel.TYPE_MODEL_KQGEO_RTK_M8_PRO);
                deviceModels.add(DeviceModel.TYPE_MODEL_KQGEO_RTK_M8_MINI);
                break;

            case TYPE_FACTORY_HEMISPHERE:
                deviceModels.add(DeviceModel.TYPE_MODEL_GEO_RTK_S321);
                deviceModels.add(DeviceModel.TYPE_MODEL_GEO_M1G2);
                break;

            case TYPE_FACTORY_SOKKIA:
                deviceModels.add(DeviceModel.TYPE_MODEL_SOKKIA_RTK_GCX2_3);
                break;

            case TYPE_FACTORY_TOPCON:
                deviceModels.add(DeviceModel.TYPE_MODEL_SOKKIA_RTK_HIPERVR);
                break;

            case TYPE_FACTORY_TRIMBLE:
                deviceModels.add(DeviceModel.TYPE_MODEL_TRIMBLE_RTK_R2);
                break;

            case TYPE_FACTORY_EMLID_REACH:
                deviceModels.add(DeviceModel.TYPE_MODEL_EMLID_REACH_RS_M);
                deviceModels.add(DeviceModel.TYPE_MODEL_EMLID_REACH_RS2);
                deviceModels.add(DeviceModel.TYPE_MODEL_EMLID_REACH_RS3);
                deviceModels.add(DeviceModel.TYPE_MODEL_EMLID_REACH_RX);
                break;

            case TYPE_FACTORY_TOPO_TECH:
                deviceModels.add(DeviceModel.TYPE_MODEL_EMLID_REACH_PDA);
                deviceModels.add(DeviceModel.TYPE_MODEL_SINGULAR_T8PRO_V2);
                break;

            case TYPE_FACTORY_GENEQ:
                deviceModels.add(DeviceModel.TYPE_MODEL_SOUTH_RTK_SIC_II);
                deviceModels.add(DeviceModel.TYPE_MODEL_GEO_RTK);
                deviceModels.add(DeviceModel.TYPE_MODEL_NMEA0183);
                break;

            case TYPE_FACTORY_GEODEX:
                deviceModels.add(DeviceModel.TYPE_MODEL_ZX_RTK);
                deviceModels.add(DeviceModel.TYPE_MODEL_TX_RTK);
                break;

            case TYPE_FACTORY_GEOBOX:
                deviceModels.add(DeviceModel.TYPE_MODEL_GEO_RTK);
                deviceModels.add(DeviceModel.TYPE_MODEL_GEO_RTK_1);
                deviceModels.add(DeviceModel.TYPE_MODEL_GEO_RTK_2);
                deviceModels.add(DeviceModel.TYPE_MODEL_EMLID_FORA_FIX2);
                break;

            case TYPE_FACTORY_ALLYNAV:
                deviceModels.add(DeviceModel.TYPE_MODEL_ALLYNAV_RTK_R10);
                deviceModels.add(DeviceModel.TYPE_MODEL_ALLYNAV_RTK);
                // The ALLYNAV list grows in two independent steps: three extra models for any
                // non-Chinese language, and two more for the ALLYNAV_LOGO app id. For example,
                // Chinese with that app id gives R10, ALLYNAV_RTK, NMEA0183 and LOCAL_GPS, while
                // another language with another app id gives five entries.
                if (!AppHelper.isChineseLanguage()) {
                    deviceModels.add(DeviceModel.TYPE_MODEL_GEO_RTK);
                    deviceModels.add(DeviceModel.TYPE_MODEL_SOUTH_RTK_SIC_II);
                    deviceModels.add(DeviceModel.TYPE_MODEL_SOUTH_RTK_SIC_INS);
                }
                if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_ALLYNAV_LOGO) {
                    deviceModels.add(DeviceModel.TYPE_MODEL_NMEA0183);
                    deviceModels.add(DeviceModel.TYPE_MODEL_LOCAL_GPS);
                }
                break;

            // These four constants share ZX_RTK. ZX_SP, GEONAV, KPL and ZX_KANQ further down get
            // the same single model through separate cases.
            case TYPE_FACTORY_ZX:
            case TYPE_FACTORY_ZX_MERIDIAN:
            case TYPE_FACTORY_ZX_XMAP:
            case TYPE_FACTORY_ZX_TOKNAV:
                deviceModels.add(DeviceModel.TYPE_MODEL_ZX_RTK);
                break;

            case TYPE_FACTORY_TAIXUAN:
                deviceModels.add(DeviceModel.TYPE_MODEL_TX_RTK);
                break;

            case TYPE_FACTORY_CLOUD_MAP:
                deviceModels.add(DeviceModel.TYPE_MODEL_TX_RTK);
                deviceModels.add(DeviceModel.TYPE_MODEL_QXWZ_SDK);
                deviceModels.add(DeviceModel.TYPE_MODEL_GEO_RTK);
                deviceModels.add(DeviceModel.TYPE_MODEL_SOUTH_RTK_SIC_INS);
                deviceModels.add(DeviceModel.TYPE_MODEL_COMNAV_RTK);
                deviceModels.add(DeviceModel.TYPE_MODEL_NMEA_ZHD);
                break;

            case TYPE_FACTORY_TERSUS:
                deviceModels.add(DeviceModel.TYPE_MODEL_TERSUS_RTK);
                // K6 is added only when both parts hold: the configuration is one of the two
                // Tersus app ids, and its tag is not the literal Android_Survey_Tersus. A Tersus
                // id carrying that tag gets TERSUS_RTK alone.
                if (((AppHelper.getConfig() == AppId.APP_ID_SURVEY_TERSUS) || (AppHelper.getConfig() == AppId.APP_ID_MINI_SURVEY_TERSUS))
                        && !AppHelper.getConfig().getAppTag().equals("Android_Survey_Tersus")) {
                    deviceModels.add(DeviceModel.TYPE_MODEL_GOOD_SURVEY_RTK_K6);
                }
                break;

            case TYPE_FACTORY_PRONIVO:
                deviceModels.add(DeviceModel.TYPE_MODEL_ZX_RTK);
                deviceModels.add(DeviceModel.TYPE_MODEL_GOOD_SURVEY_RTK);
                break;

            case TYPE_FACTORY_HOWAY_GIS:
                deviceModels.add(DeviceModel.TYPE_MODEL_HOWAY_P78P);
                deviceModels.add(DeviceModel.TYPE_MODEL_HOWAY_T38P);
                break;

            case TYPE_FACTORY_COM_NAV:
                deviceModels.add(DeviceModel.TYPE_MODEL_COMNAV_RTK);
                break;

            case TYPE_FACTORY_SINGULAR:
                deviceModels.add(DeviceModel.TYPE_MODEL_COMNAV_RTK);
                deviceModels.add(DeviceModel.TYPE_MODEL_NMEA0183);
                deviceModels.add(DeviceModel.TYPE_MODEL_ALLYNAV_RTK_R10);
                deviceModels.add(DeviceModel.TYPE_MODEL_SINGULAR_RTK_P2);
                deviceModels.add(DeviceModel.TYPE_MODEL_SINGULAR_RTK_SV100);
                deviceModels.add(DeviceModel.TYPE_MODEL_SINGULAR_RTK_E1);
                deviceModels.add(DeviceModel.TYPE_MODEL_SINGULAR_RTK_X1);
                deviceModels.add(DeviceModel.TYPE_MODEL_SINGULAR_T8PRO);
                deviceModels.add(DeviceModel.TYPE_MODEL_SINGULAR_T8PRO_V2);
                break;

            case TYPE_FACTORY_GEOMATOS:
                deviceModels.add(DeviceModel.TYPE_MODEL_COMNAV_RTK);
                deviceModels.add(DeviceModel.TYPE_MODEL_ALLYNAV_RTK_R10);
                break;

            case TYPE_FACTORY_LOVD:
                deviceModels.add(DeviceModel.TYPE_MODEL_PDA_LOVD);
                break;

            case TYPE_FACTORY_LEVEL_TEC:
                deviceModels.add(DeviceModel.TYPE_MODEL_GOOD_SURVEY_RTK_K6);
                deviceModels.add(DeviceModel.TYPE_MODEL_TX_RTK);
                deviceModels.add(DeviceModel.TYPE_MODEL_GOOD_SURVEY_RTK);
                break;

            case TYPE_FACTORY_PRIMAGEO:
                deviceModels.add(DeviceModel.TYPE_MODEL_TX_RTK);
                break;

            case TYPE_FACTORY_FIELDER:
                deviceModels.add(DeviceModel.TYPE_MODEL_ALPHA_RTK);
                break;

            case TYPE_FACTORY_STELLA:
                deviceModels.add(DeviceModel.TYPE_MODEL_TX_RTK);
                break;

            case TYPE_FACTORY_ISURVEY:
                deviceModels.add(DeviceModel.TYPE_MODEL_ZX_RTK);
                break;

            case TYPE_FACTORY_SUPER_GIS:
                deviceModels.add(DeviceModel.TYPE_MODEL_GEO_RTK);
                break;

            case TYPE_FACTORY_PILOTNAV:
                deviceModels.add(DeviceModel.TYPE_MODEL_GOOD_SURVEY_RTK);
                break;

            case TYPE_FACTORY_RGK:
                deviceModels.add(DeviceModel.TYPE_MODEL_COMNAV_RTK);
                deviceModels.add(DeviceModel.TYPE_MODEL_SINGULAR_RTK_X1);
                break;

            case TYPE_FACTORY_FENNEL_CONSTRUCT:
                deviceModels.add(DeviceModel.TYPE_MODEL_COMNAV_RTK);
                deviceModels.add(DeviceModel.TYPE_MODEL_FGS_LITE);
                deviceModels.add(DeviceModel.TYPE_MODEL_ALLYNAV_RTK_R10);
                break;

            case TYPE_FACTORY_ALPHA_GEO:
                deviceModels.add(DeviceModel.TYPE_MODEL_PDA_LOVD);
                // By De Morgan's law, ZX_RTK is left out only when the app is ALPHA_SURPRO and the
                // language is Russian at the same time. With ALPHA_SURPRO and Russian the list has
                // 5 models, and with ALPHA_SURPRO in another language it has 6. Any other app gets
                // 11 regardless of language, because the block below adds five more.
                if ((AppHelper.getConfig() != AppId.APP_ID_SURVEY_ALPHA_SURPRO) || !AppHelper.isRussianLanguage()) {
                    deviceModels.add(DeviceModel.TYPE_MODEL_ZX_RTK);
                }
                deviceModels.add(DeviceModel.TYPE_MODEL_TX_RTK);
                deviceModels.add(DeviceModel.TYPE_MODEL_GOOD_SURVEY_RTK_K6);
                deviceModels.add(DeviceModel.TYPE_MODEL_GOOD_SURVEY_RTK);
                deviceModels.add(DeviceModel.TYPE_MODEL_TX_RTK_1);
                // The same app id test gates the five generic models, so when present they always
                // come after TX_RTK_1.
                if (AppHelper.getConfig() != AppId.APP_ID_SURVEY_ALPHA_SURPRO) {
                    deviceModels.add(DeviceModel.TYPE_MODEL_GEO_RTK);
                    deviceModels.add(DeviceModel.TYPE_MODEL_SOUTH_RTK_SIC_II);
                    deviceModels.add(DeviceModel.TYPE_MODEL_SOUTH_RTK_SIC_INS);
                    deviceModels.add(DeviceModel.TYPE_MODEL_TERSUS_RTK);
                    deviceModels.add(DeviceModel.TYPE_MODEL_COMNAV_RTK);
                }
                break;

            case TYPE_FACTORY_STONE:
                deviceModels.add(DeviceModel.TYPE_MODEL_GOOD_SURVEY_RTK);
                break;

            case TYPE_FACTORY_GOOD_SURVEY:
                deviceModels.add(DeviceModel.TYPE_MODEL_GOOD_SURVEY_RTK_K6);
                deviceModels.add(DeviceModel.TYPE_MODEL_GOOD_SURVEY_RTK);
                break;

            case TYPE_FACTORY_LELYNAV:
                deviceModels.add(DeviceModel.TYPE_MODEL_GOOD_SURVEY_RTK);
                break;

            case TYPE_FACTORY_ZX_SP:
            case TYPE_FACTORY_GEONAV:
            case TYPE_FACTORY_KPL:
                deviceModels.add(DeviceModel.TYPE_MODEL_ZX_RTK);
                break;

            case TYPE_FACTORY_ALPHA:
                deviceModels.add(DeviceModel.TYPE_MODEL_ALPHA_RTK);
                deviceModels.add(DeviceModel.TYPE_MODEL_COMNAV_RTK);
                // The Korean language drops GEO_RTK, leaving ALPHA_RTK and COMNAV_RTK.
                if (!AppHelper.isKoreanLanguage())
                {
                    deviceModels.add(DeviceModel.TYPE_MODEL_GEO_RTK);
                }
                break;

            case TYPE_FACTORY_SUNNAV_P:
                deviceModels.add(DeviceModel.TYPE_MODEL_SUNNAV_T200);
                break;

            case TYPE_FACTORY_SUNNAV:
                // SUNNAV and SUNNAV_P share a display name, but SUNNAV gets these seven models
                // while SUNNAV_P gets only T200.
                deviceModels.add(DeviceModel.TYPE_MODEL_ALLYNAV_RTK_R10);
                deviceModels.add(DeviceModel.TYPE_MODEL_COMNAV_RTK);
                deviceModels.add(DeviceModel.TYPE_MODEL_ALLYNAV_RTK);
                deviceModels.add(DeviceModel.TYPE_MODEL_SOUTH_RTK_SIC_INS);
                deviceModels.add(DeviceModel.TYPE_MODEL_SOUTH_RTK_SIC_II);
                deviceModels.add(DeviceModel.TYPE_MODEL_GEO_RTK_1);
                deviceModels.add(DeviceModel.TYPE_MODEL_GEO_RTK);
                break;

            case TYPE_FACTORY_VERTAX_NAV:
                deviceModels.add(DeviceModel.TYPE_MODEL_ALLYNAV_RTK);
                deviceModels.add(DeviceModel.TYPE_MODEL_ALLYNAV_RTK_R10);
                deviceModels.add(DeviceModel.TYPE_MODEL_GEO_RTK);
                break;

            case TYPE_FACTORY_GEOFIX:
                deviceModels.add(DeviceModel.TYPE_MODEL_GOOD_SURVEY_RTK_K6);
                deviceModels.add(DeviceModel.TYPE_MODEL_GOOD_SURVEY_RTK);
                deviceModels.add(DeviceModel.TYPE_MODEL_GEO_RTK);
                break;

            case TYPE_FACTORY_JIEBO:
                deviceModels.add(DeviceModel.TYPE_MODEL_HUASI_GIM_MINI_4);
                deviceModels.add(DeviceModel.TYPE_MODEL_HUASI_GIM_MINI);
                // This if has no braces, so only the single GDM add is conditional; the break runs
                // for every app.
                if (AppHelper.getConfig() == AppId.APP_ID_MINI_SURVEY_JIEBO)
                    deviceModels.add(DeviceModel.TYPE_MODEL_HUASI_GDM);
                break;

            case TYPE_FACTORY_NORTH:
                deviceModels.add(DeviceModel.TYPE_MODEL_NORTH_RTK);
                break;

            case TYPE_FACTORY_ICEGPS:
                deviceModels.add(DeviceModel.TYPE_MODEL_ICEGPS_RTK);
                break;

            case TYPE_FACTORY_TRUST:
                deviceModels.add(DeviceModel.TYPE_MODEL_GOOD_SURVEY_RTK_K6);
                break;

            case TYPE_FACTORY_HORIZON:
                deviceModels.add(DeviceModel.TYPE_MODEL_TX_RTK);
                break;

            case TYPE_FACTORY_GEO_POSITION:
                deviceModels.add(DeviceModel.TYPE_MODEL_HI_TARGET_RTK);
                // Outside the GEO_POSITION app id the list holds only HI_TARGET_RTK. Inside it,
                // six more follow, for seven in total.
                if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_GEO_POSITION) {
                    deviceModels.add(DeviceModel.TYPE_MODEL_PDA_LOVD);
                    deviceModels.add(DeviceModel.TYPE_MODEL_GEO_RTK);
                    deviceModels.add(DeviceModel.TYPE_MODEL_SOUTH_RTK_SIC_II);
                    deviceModels.add(DeviceModel.TYPE_MODEL_SOUTH_RTK_SIC_INS);
                    deviceModels.add(DeviceModel.TYPE_MODEL_COMNAV_RTK);
                    deviceModels.add(DeviceModel.TYPE_MODEL_NMEA0183);
                }
                break;

            case TYPE_FACTORY_MERIDIAN:
                deviceModels.add(DeviceModel.TYPE_MODEL_TX_RTK);
                deviceModels.add(DeviceModel.TYPE_MODEL_GOOD_SURVEY_RTK_K6);
                deviceModels.add(DeviceModel.TYPE_MODEL_ZX_RTK);
                deviceModels.add(DeviceModel.TYPE_MODEL_HI_TARGET_RTK);
                deviceModels.add(DeviceModel.TYPE_MODEL_GOOD_SURVEY_RTK);
                deviceModels.add(DeviceModel.TYPE_MODEL_GEO_RTK);
                deviceModels.add(DeviceModel.TYPE_MODEL_SOUTH_RTK_SIC_II);
                deviceModels.add(DeviceModel.TYPE_MODEL_SOUTH_RTK_SIC_INS);
                break;

            case TYPE_FACTORY_NILAMTEC:
                deviceModels.add(DeviceModel.TYPE_MODEL_GOOD_SURVEY_RTK_K6);
                break;

            case TYPE_FACTORY_GUOQING:
                deviceModels.add(DeviceModel.TYPE_MODEL_GUOQING_RTK);
                break;

            case TYPE_FACTORY_DA_DAO:
                deviceModels.add(DeviceModel.TYPE_MODEL_DA_DAO_RTK);
                break;

            case TYPE_FACTORY_GZG_GNSS:
                deviceModels.add(DeviceModel.TYPE_MODEL_GZG_GNSS_1);
                deviceModels.add(DeviceModel.TYPE_MODEL_GZG_GNSS_1P);
                deviceModels.add(DeviceModel.TYPE_MODEL_GZG_GNSS_1J);
                deviceModels.add(DeviceModel.TYPE_MODEL_GZG_GNSS_1JP);
                break;

            case TYPE_FACTORY_ZX_KANQ:
                deviceModels.add(DeviceModel.TYPE_MODEL_ZX_RTK);
                break;

            case TYPE_FACTORY_FMI:
                deviceModels.add(DeviceModel.TYPE_MODEL_NMEA_FMI);
                break;

            case TYPE_FACTORY_OTHER:
                // The NFIELD app id gets LOCAL_GPS alone, and every other app gets NMEA0183 before
                // LOCAL_GPS.
                if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_MERIDIAN_NFIELD) {
                    deviceModels.add(DeviceModel.TYPE_MODEL_LOCAL_GPS);
                } else {
                    deviceModels.add(DeviceModel.TYPE_MODEL_NMEA0183);
                    deviceModels.add(DeviceModel.TYPE_MODEL_LOCAL_GPS);
                }
                break;

            // DEBUG, with code 255, offers ALPHA_RTK only.
            case TYPE_FACTORY_DEBUG:
                deviceModels.add(DeviceModel.TYPE_MODEL_ALPHA_RTK);
                break;

            // TYPE_UNKNOWN, which fromCode returns for unmatched codes, adds GEO_RTK and then runs
            // on into default, for three entries in all. A break here would cut the list to one
            // entry.
            case TYPE_UNKNOWN:
                deviceModels.add(DeviceModel.TYPE_MODEL_GEO_RTK);
                // falls through to the generic models
            default:
                // TYPE_FACTORY_ZOOM is the only constant other than TYPE_UNKNOWN with no case in
                // this switch, so it lands here, as would any later constant added without a case.
                // It gets NMEA0183 and LOCAL_GPS.
                deviceModels.add(DeviceModel.TYPE_MODEL_NMEA0183);
                deviceModels.add(DeviceModel.TYPE_MODEL_LOCAL_GPS);
                break;
        }
        return deviceModels;
    }

    // Cases are the ordinals of the constants named beside them.
    private ArrayList<DeviceModel> tpsModelsForFactory() {
        // This builds the total-station model list, as a new list on each call. The list is empty
        // for any manufacturer without a case, because default adds nothing. Ordinals are not
        // codes: TYPE_FACTORY_FOIF is case 14 although its code is 13. Inserting or removing a
        // constant ahead of any listed ordinal moves these lists onto different manufacturers with
        // no compile error.
        ArrayList<DeviceModel> deviceModels = new ArrayList<>();
        switch (this.ordinal()) {
            case 2: // TYPE_FACTORY_STONEX
                deviceModels.add(DeviceModel.TYPE_MODEL_TPS_FOIF);
                deviceModels.add(DeviceModel.TYPE_MODEL_TPS_FOIF_630);
                deviceModels.add(DeviceModel.TYPE_MODEL_TPS_ALPHA);
                break;

            // GINTEC and GEODEX (case 24) share GEODEX_122CR, and GINTEC also gets the SOUTH
            // model.
            case 4: // TYPE_FACTORY_GINTEC
                deviceModels.add(DeviceModel.TYPE_MODEL_TPS_GEODEX_122CR);
                deviceModels.add(DeviceModel.TYPE_MODEL_TPS_SOUTH);
                break;

            case 21: // TYPE_FACTORY_GEOMAX
                deviceModels.add(DeviceModel.TYPE_MODEL_TPS_GEOMAX_ZT16);
                break;

            case 10: // TYPE_FACTORY_ZHD
            case 13: // TYPE_FACTORY_HUACE
            // TYPE_FACTORY_OTHER is case 80, its ordinal, even though its code is 256.
            case 80: // TYPE_FACTORY_OTHER
                deviceModels.add(DeviceModel.TYPE_MODEL_TPS_ASCII);
                break;

            case 14: // TYPE_FACTORY_FOIF
                deviceModels.add(DeviceModel.TYPE_MODEL_TPS_FOIF);
                deviceModels.add(DeviceModel.TYPE_MODEL_TPS_FOIF_630);
                // The FOIF PAD model is added when the configuration reports extended TPS models
                // or is X_SURVEY, giving three entries instead of two.
                if (AppHelper.getConfig().hasExtendedTpsModels() || (AppHelper.getConfig() == AppId.APP_ID_X_SURVEY)) {
                    deviceModels.add(DeviceModel.TYPE_MODEL_TPS_FOIF_PAD);
                }
                break;

            case 24: // TYPE_FACTORY_GEODEX
                deviceModels.add(DeviceModel.TYPE_MODEL_TPS_GEODEX_122CR);
                break;

            // SINGULAR and FENNEL_CONSTRUCT get identical two-model lists, while GEOMATOS at 67
            // gets only TS1000.
            case 34: // TYPE_FACTORY_SINGULAR
            case 52: // TYPE_FACTORY_FENNEL_CONSTRUCT
                deviceModels.add(DeviceModel.TYPE_MODEL_TPS_TS1000);
                deviceModels.add(DeviceModel.TYPE_MODEL_TPS_F310);
                break;

            case 67: // TYPE_FACTORY_GEOMATOS
                deviceModels.add(DeviceModel.TYPE_MODEL_TPS_TS1000);
                break;

            case 37: // TYPE_FACTORY_ALPHA_GEO
                deviceModels.add(DeviceModel.TYPE_MODEL_TPS_FOIF_650);
                deviceModels.add(DeviceModel.TYPE_MODEL_TPS_FOIF_PAD);
                break;

            case 39: // TYPE_FACTORY_ALPHA
                deviceModels.add(DeviceModel.TYPE_MODEL_TPS_ALPHA);
                deviceModels.add(DeviceModel.TYPE_MODEL_TPS_ALPHA_PAD);
                break;

            case 53: // TYPE_FACTORY_MERIDIAN
                deviceModels.add(DeviceModel.TYPE_MODEL_TPS_GEOMAX_ZT16);
                break;

            case 6: // TYPE_FACTORY_SOUTH
                deviceModels.add(DeviceModel.TYPE_MODEL_TPS_SOUTH);
                // SOUTH gets NS10 only with extended TPS models, the same flag as the first test
                // in the FOIF case.
                if (AppHelper.getConfig().hasExtendedTpsModels()) {
                    deviceModels.add(DeviceModel.TYPE_MODEL_TPS_SOUTH_NS10);
                }
                break;

            case 7: // TYPE_FACTORY_SOUTH_KOLIDA
                deviceModels.add(DeviceModel.TYPE_MODEL_TPS_KTS440);
                break;

            case 8: // TYPE_FACTORY_SOUTH_RUIDE
                deviceModels.add(DeviceModel.TYPE_MODEL_TPS_SOUTH);
                break;

            case 9: // TYPE_FACTORY_SOUTH_SANDING
                deviceModels.add(DeviceModel.TYPE_MODEL_TPS_SANDING);
                break;

            case 19: // TYPE_FACTORY_SOKKIA
                deviceModels.add(DeviceModel.TYPE_MODEL_TPS_SOKKIA);
                break;

            case 18: // TYPE_FACTORY_TOPCON
                // This is the same single ASCII model as the ZHD, HUACE and OTHER group above.
                deviceModels.add(DeviceModel.TYPE_MODEL_TPS_ASCII);
                break;

            case 20: // TYPE_FACTORY_TRIMBLE
                deviceModels.add(DeviceModel.TYPE_MODEL_TPS_TRIMBLE);
                break;

            // Every other manufacturer, including TYPE_UNKNOWN at ordinal 0, gets an empty list,
            // so callers must handle zero total-station models.
            default:
                break;
        }
        return deviceModels;
    }

    /**
     * This resolves an integer code to its constant and falls back to TYPE_UNKNOWN when no
     * constant carries the code. For example, 13 returns TYPE_FACTORY_FOIF, 256 returns
     * TYPE_FACTORY_OTHER, -1 returns TYPE_UNKNOWN itself, and 100 or 300 return TYPE_UNKNOWN
     * because no code lies there. Since all codes are distinct, fromCode(t.getCode()) returns t
     * for every constant t.
     */
    public static FactoryType fromCode(int code) {
        // getEnumConstants lists the constants in declaration order, so an array index equals an
        // ordinal.
        FactoryType[] factoryTypes = FactoryType.class.getEnumConstants();

        // The bounds test keeps negative codes, and codes of 83 or more, from indexing the array.
        // A slot is returned directly only when its stored code equals the requested one.
        if (code < factoryTypes.length && code >= 0) {
            if (factoryTypes[code].code == code) {
                return factoryTypes[code];
            }
        }

        // The linear scan over all 83 constants decides every code that the direct check does not,
        // and the first constant whose code matches wins.
        for (FactoryType factoryType : factoryTypes) {
            if (factoryType.code == code) {
                return factoryType;
            }
        }

        // An unmatched code does not throw or return null. It maps to TYPE_UNKNOWN, whose GNSS
        // list has the three generic entries and whose display name is Unknown.
        return FactoryType.TYPE_UNKNOWN;
    }

    /**
     * The category is checked by reference: only TYPE_TPS takes the total-station list, and every
     * other category, including null, gets the GNSS list.
     */
    public ArrayList<DeviceModel> getModels(DeviceCategory type) {
        if (type == DeviceCategory.TYPE_TPS)
            return tpsModelsForFactory();
        return modelsForFactory();
    }

    /**
     * This returns the manufacturer name, mostly from string resources fetched through AppHelper
     * at call time. Some constants return fixed literals instead, which bypass the resources, and
     * a few choose between a literal and a resource by app id.
     */
    public String getDisplayName() {
        switch (this) {
            case TYPE_FACTORY_GEO:
                return AppHelper.getStringById(R.string.string_factory_type_geo);
            case TYPE_FACTORY_STONEX:
                return AppHelper.getStringById(R.string.string_factory_type_stonex);
            case TYPE_FACTORY_UNISTRONG:
                return AppHelper.getStringById(R.string.string_factory_type_unistrong);
            case TYPE_FACTORY_ESURVEY:
                return AppHelper.getStringById(R.string.string_factory_type_esurvey);
            case TYPE_FACTORY_UFO:
                return AppHelper.getStringById(R.string.string_factory_type_ufo);
            case TYPE_FACTORY_GINTEC:
                return AppHelper.getStringById(R.string.string_factory_type_gintec);
            case TYPE_FACTORY_GEOMAX:
                return AppHelper.getStringById(R.string.string_factory_type_geomax);
            case TYPE_FACTORY_QIANXUN:
            // QIANXUN and QIANXUN_SDK share this name, so the two cannot be told apart by display
            // name alone; SUNNAV and SUNNAV_P below work the same way.
            case TYPE_FACTORY_QIANXUN_SDK:
                return AppHelper.getStringById(R.string.string_factory_type_qianxun);
            case TYPE_FACTORY_SOUTH:
                return AppHelper.getStringById(R.string.string_factory_type_south);
            case TYPE_FACTORY_SOUTH_KOLIDA:
                return AppHelper.getStringById(R.string.string_factory_type_kolida);
            case TYPE_FACTORY_SOUTH_RUIDE:
                return AppHelper.getStringById(R.string.string_factory_type_ruide);
            case TYPE_FACTORY_SOUTH_SANDING:
                return AppHelper.getStringById(R.string.string_factory_type_sanding);
            case TYPE_FACTORY_SOUTH_TIANYU:
                return AppHelper.getStringById(R.string.string_factory_type_tianyu);
            case TYPE_FACTORY_ZHD:
                return AppHelper.getStringById(R.string.string_factory_type_hitarget);
            case TYPE_FACTORY_ZHD_HUAXING:
                return AppHelper.getStringById(R.string.string_factory_type_huaxing);
            case TYPE_FACTORY_ZHD_HISIND:
                return AppHelper.getStringById(R.string.string_factory_type_hisind);
            case TYPE_FACTORY_ZHD_TS:
                return AppHelper.getStringById(R.string.string_factory_type_ts);
            case TYPE_FACTORY_HUACE:
                return AppHelper.getStringById(R.string.string_factory_type_huace);
            case TYPE_FACTORY_FOIF:
                return AppHelper.getStringById(R.string.string_factory_type_foif);
            case TYPE_FACTORY_PENTAX:
                return AppHelper.getStringById(R.string.string_factory_type_pentax);
            case TYPE_FACTORY_KQGEO:
                return AppHelper.getStringById(R.string.string_factory_type_kqgeo);
            case TYPE_FACTORY_HEMISPHERE:
                return AppHelper.getStringById(R.string.string_factory_type_hemisphere);
            case TYPE_FACTORY_SOKKIA:
                return AppHelper.getStringById(R.string.string_factory_type_sokkia);
            case TYPE_FACTORY_TOPCON:
                return AppHelper.getStringById(R.string.string_factory_type_topcon);
            case TYPE_FACTORY_TRIMBLE:
                return AppHelper.getStringById(R.string.string_factory_type_trimble);
            case TYPE_FACTORY_EMLID_REACH:
                return AppHelper.getStringById(R.string.string_factory_type_emlid_reach);
            case TYPE_FACTORY_TOPO_TECH:
                return "TopoTECH";
            case TYPE_FACTORY_GENEQ:
                return AppHelper.getStringById(R.string.string_factory_type_geneq);
            case TYPE_FACTORY_GEODEX:
                return AppHelper.getStringById(R.string.string_factory_type_geodex);
            case TYPE_FACTORY_GEOBOX:
                return AppHelper.getStringById(R.string.string_factory_type_geobox);
            case TYPE_FACTORY_ALLYNAV:
                return AppHelper.getStringById(R.string.string_factory_type_allynav);
            case TYPE_FACTORY_ZX:
                return AppHelper.getStringById(R.string.string_factory_type_zx);
            case TYPE_FACTORY_ZX_MERIDIAN:
                return AppHelper.getStringById(R.string.string_factory_type_meridian);
            case TYPE_FACTORY_TAIXUAN:
                return AppHelper.getStringById(R.string.string_factory_type_taixuan);
            case TYPE_FACTORY_CLOUD_MAP:
                return AppHelper.getStringById(R.string.string_factory_type_cloud_map);
            case TYPE_FACTORY_ZX_TOKNAV:
                return AppHelper.getStringById(R.string.string_factory_type_tok_nav);
            case TYPE_FACTORY_TERSUS:
                // The TERSUS_BEIDOU app id replaces the Tersus resource with a fixed literal.
                if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_TERSUS_BEIDOU)
                    return "山东北斗";
                else
                    return AppHelper.getStringById(R.string.string_factory_type_tersus);
            case TYPE_FACTORY_PRONIVO:
                return AppHelper.getStringById(R.string.string_factory_type_pro_nivo);
            case TYPE_FACTORY_HOWAY_GIS:
                return AppHelper.getStringById(R.string.string_factory_type_howay_gis);
            case TYPE_FACTORY_COM_NAV:
                return AppHelper.getStringById(R.string.string_factory_type_com_nav);
            case TYPE_FACTORY_SINGULAR:
                return AppHelper.getStringById(R.string.string_factory_type_singular);
            case TYPE_FACTORY_GEOMATOS:
                return "GEOMATOS HOLDING GROUP";
            case TYPE_FACTORY_LOVD:
                return AppHelper.getStringById(R.string.string_factory_type_lovd);
            case TYPE_FACTORY_LEVEL_TEC:
                return "Leveltec";
            case TYPE_FACTORY_PRIMAGEO:
                return "PRIMAGEO";
            case TYPE_FACTORY_FIELDER:
                return "MERIDIAN";
            case TYPE_FACTORY_STELLA:
                return "STELLA";
            case TYPE_FACTORY_ISURVEY:
                return "爱测绘";
            case TYPE_FACTORY_SUPER_GIS:
                return "Super GIS";
            case TYPE_FACTORY_PILOTNAV:
                return "Pilotnav";
            case TYPE_FACTORY_RGK:
                return "RGK";
            case TYPE_FACTORY_FENNEL_CONSTRUCT:
                return AppHelper.getStringById(R.string.string_factory_type_fennel_construct);
            case TYPE_FACTORY_ALPHA_GEO:
                // Two app ids override the ALPHA_GEO name with literals, and any other
                // configuration falls back to the resource.
                if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_ART_GEO) {
                    return "Art-Geo";
                } else if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_FOR_GEO) {
                    return "FORGEO";
                } else {
                    return AppHelper.getStringById(R.string.string_factory_type_alpha_geo);
                }
            case TYPE_FACTORY_STONE:
                return AppHelper.getStringById(R.string.string_factory_type_stone);
            case TYPE_FACTORY_GOOD_SURVEY:
                return AppHelper.getStringById(R.string.string_factory_type_good_survey);
            case TYPE_FACTORY_LELYNAV:
                return AppHelper.getStringById(R.string.string_factory_type_lelynav);
            case TYPE_FACTORY_ZX_SP:
                return "Spectra Precision";
            case TYPE_FACTORY_GEONAV:
                // The NAVIGO app id gets one literal and every other app gets another; neither
                // comes from resources.
                if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_ZX_NAVIGO) {
                    return "GEONAVIK";
                } else {
                    return "GEONAV";
                }
            case TYPE_FACTORY_KPL:
                return AppHelper.getStringById(R.string.string_factory_type_kpl);
            case TYPE_FACTORY_ALPHA:
                return AppHelper.getStringById(R.string.string_factory_type_alpha);
            case TYPE_FACTORY_SUNNAV:
            case TYPE_FACTORY_SUNNAV_P:
                return AppHelper.getStringById(R.string.string_factory_type_sun_nav);
            case TYPE_FACTORY_VERTAX_NAV:
                return "VertaxNav";
            case TYPE_FACTORY_GEOFIX:
                return "GEOFIX";
            case TYPE_FACTORY_JIEBO:
                return AppHelper.getStringById(R.string.string_factory_type_jie_bo);
            case TYPE_FACTORY_NORTH:
                return AppHelper.getStringById(R.string.string_factory_type_north);
            case TYPE_FACTORY_ICEGPS:
                return AppHelper.getStringById(R.string.string_factory_type_icegps);
            case TYPE_FACTORY_TRUST:
                return "TRUST";
            case TYPE_FACTORY_HORIZON:
                return "HORIZON";
            case TYPE_FACTORY_GEO_POSITION:
                return AppHelper.getStringById(R.string.string_factory_type_survey_space);
            case TYPE_FACTORY_MERIDIAN:
                return AppHelper.getStringById(R.string.string_factory_type_meridian_gnss);
            case TYPE_FACTORY_NILAMTEC:
                return "Nilamtec Standalone GNSS";
            case TYPE_FACTORY_GUOQING:
                return "SurMap";
            case TYPE_FACTORY_DA_DAO:
                return AppHelper.getStringById(R.string.string_factory_type_da_dao);
            case TYPE_FACTORY_GZG_GNSS:
                return "GZG-GNSS";
            case TYPE_FACTORY_ZOOM:
                return AppHelper.getStringById(R.string.string_factory_type_zoom);
            case TYPE_FACTORY_ZX_KANQ:
                return AppHelper.getStringById(R.string.string_factory_type_kanq);
            case TYPE_FACTORY_ZX_XMAP:
                return "XMAP";
            case TYPE_FACTORY_FMI:
                return "FMI";
            case TYPE_FACTORY_OTHER:
                // This uses the same NFIELD test as the OTHER model list, so under that app the
                // name and the lone LOCAL_GPS model change together.
                if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_MERIDIAN_NFIELD) {
                    return "Nilamtec Built-in GNSS";
                } else
                    return AppHelper.getStringById(R.string.string_factory_type_other);
            case TYPE_FACTORY_DEBUG:
                return "Debug";
            // Only TYPE_UNKNOWN reaches this, since every other constant has a case here. The
            // literal does not come from resources.
            default:
                return "Unknown";
        }
    }

    /**
     * This returns the numbering described on the field, not the ordinal. For example,
     * TYPE_FACTORY_FOIF gives 13 and TYPE_FACTORY_DEBUG gives 255.
     */
    public int getCode() {
        return code;
    }
}
