/*
 * Describes each app variant as an enum constant and answers, per variant, the numbers, display
 * texts, storage folder, tags, licence state, device factory lists and menu rules that other code
 * asks for. Most methods switch over this, so a variant without its own case gets the default
 * answer of that method. A few answers read runtime state at call time: feature flags and a serial
 * prefix from SoftwareAuthorization, the command type from DeviceCommand, and language and device
 * checks from AppHelper, so they can change between calls. The constructors hand out numeric codes
 * as the constants are created in declaration order, using a counter kept in a nested holder
 * class. The only other static state is the default variant, which is chosen lazily.
 */
package com.melvilor.base;

import com.alpha.surpro.R;
import com.melvilor.device.command.CommandType;
import com.melvilor.device.command.DeviceCategory;
import com.melvilor.device.command.DeviceCommand;
import com.melvilor.device.command.FactoryType;
import com.melvilor.software.SoftwareAuthorization;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.splash.MenuType;

import java.util.ArrayList;

/**
 * Declaration order matters here: a constant without an argument takes the code after the one
 * before it. Inserting, removing or moving such a constant therefore renumbers every implicit code
 * after it, up to the next constant that passes its own code.
 */
public enum AppId {

    /**
     * Code -1 also sets the counter to 0, but the next constant passes 0 explicitly, so the
     * implicit run really starts with APP_ID_X_SURVEY_C.
     */
    APP_ID_UNKNOWN(-1),
    APP_ID_X_SURVEY_F(0),
    /**
     * First implicit code: 0 + 1 = 1. The run then rises by one per constant, so
     * APP_ID_SURVEY_ART_GEO gets 14 and APP_ID_SURVEY_GUOQING_SURMAP gets 56. ordinal() differs:
     * APP_ID_UNKNOWN is ordinal 0, so APP_ID_SURVEY_ART_GEO has ordinal 15. Code and ordinal must
     * not be mixed up.
     */
    APP_ID_X_SURVEY_C,
    APP_ID_X_SURVEY,
    APP_ID_SURVEY_CARTOCAD,
    /**
     * APP_ID_SURVEY_SOUTH and the three constants after it have no case in most switches below.
     * They take the default answers: product code 0, short name "Undefined", tag
     * "Android_unknown", folder "/XSurvey" and the two-entry default factory list.
     */
    APP_ID_SURVEY_SOUTH,
    APP_ID_SURVEY_SOUTH_KOLIDA,
    APP_ID_SURVEY_SOUTH_RUIDE,
    APP_ID_SURVEY_SOUTH_SVNDING,
    APP_ID_SURVEY_ALLYNAV,
    APP_ID_SURVEY_DEVECENT,
    APP_ID_SURVEY_SUNNAV,
    APP_ID_SURVEY_SOUTH_GEOPAD,
    APP_ID_SURVEY_SINGULAR_PAD,
    APP_ID_SURVEY_ALPHA_SURPRO,
    APP_ID_SURVEY_ART_GEO,
    APP_ID_SURVEY_FOR_GEO,
    APP_ID_SURVEY_ALPHA_SURPRO_G,
    APP_ID_SURVEY_GINTEC,
    APP_ID_SURVEY_TAIXUAN,
    APP_ID_SURVEY_ALLYNAV_LOGO,
    APP_ID_SURVEY_SUNNAV_QX,
    APP_ID_SURVEY_TOKNAV,
    APP_ID_SURVEY_ZX_MERIDIAN,
    APP_ID_SURVEY_ALPHA_TRUST,
    APP_ID_SURVEY_ALPHA_HORIZON,
    APP_ID_SURVEY_CLOUD_MAP,
    APP_ID_SURVEY_PING_GIS,
    APP_ID_SURVEY_TERSUS,
    APP_ID_SURVEY_GEO_POSITION,
    APP_ID_SURVEY_FENNEL_CONSTRUCT,
    APP_ID_SURVEY_MERIDIAN,
    APP_ID_SURVEY_XFIELD,
    APP_ID_SURVEY_GOOD_SURVEY,
    APP_ID_SURVEY_PENTAX,
    APP_ID_SURVEY_DI_MAP,
    APP_ID_SURVEY_ALPHA_SURVPAL,
    APP_ID_SURVEY_GZG_GNSS,
    APP_ID_SURVEY_ZX_GEOSURVEY,
    APP_ID_SURVEY_ZX_NAVIGO,
    APP_ID_SURVEY_VERTAX_NAV,
    APP_ID_SURVEY_GEOFIX,
    APP_ID_SURVEY_TAIXUAN_GONGTU,
    APP_ID_SURVEY_FIELDER,
    APP_ID_SURVEY_K_PAD,
    APP_ID_SURVEY_ZX_KPL_SURVEY,
    APP_ID_SURVEY_GEODEX,
    APP_ID_SURVEY_GEOMATOS,
    APP_ID_SURVEY_ALPHA_LEVEL_PRO,
    APP_ID_SURVEY_QXWZ,
    APP_ID_SURVEY_TAIXUAN_KPL,
    APP_ID_SURVEY_SUPER_SURVEY,
    APP_ID_SURVEY_PILOT_SURV,
    APP_ID_SURVEY_TAIXUAN_JINGDIAN,
    APP_ID_SURVEY_MERIDIAN_NFIELD,
    APP_ID_SURVEY_TERSUS_BEIDOU,
    APP_ID_SURVEY_GEO_POSITION_MUYA,
    APP_ID_SURVEY_GUOQING_SURMAP,
    /**
     * The explicit 240 leaves codes 57 to 239 unused. A new argument-less constant placed after
     * APP_ID_SURVEY_GUOQING_SURMAP would take 57. No code in this enum checks that codes are
     * unique.
     */
    APP_ID_SURVEY_CUSTOM(240),
    /**
     * All three customize codes are passed explicitly, so they stay fixed whatever is inserted
     * above them. The counter they leave behind is never used, because the next constant passes
     * 256 itself.
     */
    APP_ID_SURVEY_CUSTOMIZE_B(253),
    APP_ID_SURVEY_CUSTOMIZE_A(254),
    APP_ID_SURVEY_CUSTOMIZE(255),
    APP_ID_MINI_SURVEY(256),
    /**
     * Implicit codes after 256: APP_ID_MINI_SURVEY_JIEBO gets 257, APP_ID_MINI_SURVEY_TERSUS 258
     * and APP_ID_SURVEY_SOUTH_CH 259.
     */
    APP_ID_MINI_SURVEY_JIEBO,
    APP_ID_MINI_SURVEY_TERSUS,
    APP_ID_SURVEY_SOUTH_CH,
    /**
     * From here to the last constant every code is passed explicitly, so these values do not
     * depend on the order of the constants above.
     */
    APP_ID_FACTORY_CALIBRATION(495),
    APP_ID_LOCATION_SERVER(511),
    APP_ID_X_SURVEY_PRO(512),
    APP_ID_X_PILING(768),
    APP_ID_PILING_SUNNAV(778);

    /**
     * Numeric id returned by getCode, fixed once the constructor runs. It is separate both from
     * ordinal() and from the product number returned by getProductCode.
     */
    private final int code;
    /**
     * Starts as the placeholder APP_ID_UNKNOWN. Only getDefault writes it, replacing the
     * placeholder the first time it is called.
     */
    private static AppId defaultApp = APP_ID_UNKNOWN;

    /**
     * Stores the given code and sets the counter to code + 1, so the next argument-less constant
     * carries on from here. For example, APP_ID_MINI_SURVEY(256) leaves the counter at 257 for
     * APP_ID_MINI_SURVEY_JIEBO.
     */
    AppId(int code) {
        this.code = code;
        OrdinalCounter.nextOrdinal = code + 1;
    }

    // Continues numbering from the last constant that was given an explicit code
    AppId() {
        // Post-increment hands out the current counter value and leaves the next one ready. After
        // APP_ID_SURVEY_ALPHA_SURPRO takes 13, APP_ID_SURVEY_ART_GEO gets 14 and leaves 15 for
        // APP_ID_SURVEY_FOR_GEO.
        this.code = OrdinalCounter.nextOrdinal++;
    }

    /**
     * Lazily chooses APP_ID_SURVEY_ART_GEO the first time it finds the placeholder. defaultApp is
     * private and written nowhere else, so every call returns APP_ID_SURVEY_ART_GEO.
     */
    public static AppId getDefault() {
        AppId result = defaultApp;
        // APP_ID_UNKNOWN marks "not chosen yet". Once a real variant is stored, this early return
        // skips the assignment below.
        if (result != APP_ID_UNKNOWN) return result;
        defaultApp = APP_ID_SURVEY_ART_GEO;
        return defaultApp;
    }

    /**
     * Reads the software settings this build runs with again.
     */
    public void load() {
        // Works on the SystemConfig singleton, not on this constant, so the effect is the same
        // whichever constant it is called on.
        SystemConfig.getInstance().loadConfig();
    }

    /**
     * Only delegates to load, so both names reload the same SystemConfig settings. Any change to
     * how reloading works belongs in load.
     */
    public void refreshConfig() {
        load();
    }

    /**
     * Returns the same drawable resource id for every constant. The id comes from the generated R
     * class of the app package imported above.
     */
    public int getQrCodeResource() {
        return R.drawable.logo_qr_code;
    }

    // Holds the next code to assign while the enum constants are being created
    private static class OrdinalCounter {
        /**
         * The counter lives in a nested class because an enum constructor may not read a
         * non-constant static field of its own enum. The holder class is initialised when the
         * first constant is constructed, just before that constructor writes to it, so it is ready
         * for every constant.
         */
        private static int nextOrdinal = 0;
    }

    /**
     * Returns the value fixed by the constructors, for example 495 for APP_ID_FACTORY_CALIBRATION
     * or 14 for APP_ID_SURVEY_ART_GEO.
     */
    public int getCode() {
        return code;
    }

    /**
     * The switch has only a default branch, so this returns true for every constant. A different
     * answer for one variant would need its own case above the default.
     */
    public boolean    isEnabled() {
        switch (this) {

            default:
                return true;
        }
    }

    /**
     * Product number, separate from getCode: APP_ID_SURVEY_ART_GEO has code 14 but product code
     * 10, which it shares with the rest of its case group. Many variants share a value, and 8 is
     * even returned by three separate cases, so a product code cannot be mapped back to one
     * constant.
     */
    public int getProductCode() {
        switch (this) {
            // 255 matches the explicit code of APP_ID_SURVEY_CUSTOMIZE. APP_ID_LOCATION_SERVER
            // (code 511) and APP_ID_SURVEY_CUSTOMIZE_A (code 254) return it as well.
            case APP_ID_LOCATION_SERVER:
            case APP_ID_SURVEY_CUSTOMIZE_A:
            case APP_ID_SURVEY_CUSTOMIZE:
                // 255 is the highest value returned and no case returns a negative number. A
                // variant without a case gets 0, not its own code.
                return 255;

            // APP_ID_SURVEY_CUSTOMIZE_B has code 253 but product code 254, one higher than its
            // code.
            case APP_ID_SURVEY_CUSTOMIZE_B:
                return 254;

            case APP_ID_SURVEY_MERIDIAN:
            case APP_ID_SURVEY_MERIDIAN_NFIELD:
                return 15;

            case APP_ID_SURVEY_TERSUS:
            case APP_ID_SURVEY_TERSUS_BEIDOU:
            case APP_ID_MINI_SURVEY_TERSUS:
                return 13;

            case APP_ID_SURVEY_SINGULAR_PAD:
                return 8;

            case APP_ID_SURVEY_GEO_POSITION:
            case APP_ID_SURVEY_GEO_POSITION_MUYA:
                return 14;

            case APP_ID_X_SURVEY_F:
            case APP_ID_SURVEY_ALPHA_SURPRO:
            case APP_ID_SURVEY_ALPHA_SURPRO_G:
            case APP_ID_SURVEY_ALPHA_HORIZON:
            case APP_ID_SURVEY_ALPHA_TRUST:
            case APP_ID_SURVEY_ART_GEO:
            case APP_ID_SURVEY_FOR_GEO:
            case APP_ID_SURVEY_ALPHA_LEVEL_PRO:
            case APP_ID_SURVEY_ALPHA_SURVPAL:
                return 10;

            case APP_ID_SURVEY_ZX_MERIDIAN:
            case APP_ID_SURVEY_ZX_GEOSURVEY:
            case APP_ID_SURVEY_ZX_NAVIGO:
            case APP_ID_SURVEY_ZX_KPL_SURVEY:
            case APP_ID_SURVEY_TOKNAV:
            case APP_ID_SURVEY_DEVECENT:
            case APP_ID_SURVEY_PENTAX:
            case APP_ID_SURVEY_XFIELD:
                return 7;

            case APP_ID_SURVEY_VERTAX_NAV:
            case APP_ID_SURVEY_SUNNAV:
            // APP_ID_PILING_SUNNAV shares 6 with APP_ID_SURVEY_SUNNAV and
            // APP_ID_SURVEY_VERTAX_NAV. The other piling variant, APP_ID_X_PILING, has no case and
            // gets 0.
            case APP_ID_PILING_SUNNAV:
                return 6;

            case APP_ID_SURVEY_ALLYNAV:
            case APP_ID_SURVEY_ALLYNAV_LOGO:
                return 4;

            case APP_ID_SURVEY_SUNNAV_QX:
                return 11;

            case APP_ID_SURVEY_TAIXUAN:
            case APP_ID_SURVEY_TAIXUAN_KPL:
            case APP_ID_SURVEY_TAIXUAN_GONGTU:
            case APP_ID_SURVEY_TAIXUAN_JINGDIAN:
            case APP_ID_SURVEY_CLOUD_MAP:
                return 5;

            case APP_ID_SURVEY_CARTOCAD:
            case APP_ID_SURVEY_GINTEC:
                return 2;

            case APP_ID_SURVEY_PING_GIS:
                return 12;

            case APP_ID_SURVEY_SOUTH_GEOPAD:
                return 3;

            // Value 1 covers APP_ID_MINI_SURVEY, APP_ID_X_SURVEY_C, APP_ID_X_SURVEY and three
            // more. APP_ID_MINI_SURVEY_JIEBO and APP_ID_X_SURVEY_PRO have no case and get 0.
            case APP_ID_MINI_SURVEY:
            case APP_ID_X_SURVEY_C:
            case APP_ID_X_SURVEY:
            case APP_ID_SURVEY_GZG_GNSS:
            case APP_ID_SURVEY_SUPER_SURVEY:
            case APP_ID_SURVEY_GEODEX:
                return 1;

            // Same value as APP_ID_SURVEY_SINGULAR_PAD above and APP_ID_SURVEY_FENNEL_CONSTRUCT
            // below; the three are kept as separate cases.
            case APP_ID_SURVEY_GEOMATOS:
                return 8;

            case APP_ID_SURVEY_FENNEL_CONSTRUCT:
                return 8;

            case APP_ID_SURVEY_QXWZ:
                return 19;

            case APP_ID_SURVEY_K_PAD:
                return 18;

            case APP_ID_SURVEY_GOOD_SURVEY:
                return 16;

            // Four variants share 200, and the calibration tool below gets 199.
            case APP_ID_SURVEY_CUSTOM:
            case APP_ID_SURVEY_FIELDER:
            case APP_ID_SURVEY_PILOT_SURV:
            case APP_ID_SURVEY_GEOFIX:
                return 200;

            case APP_ID_SURVEY_DI_MAP:
                return 17;

            case APP_ID_SURVEY_GUOQING_SURMAP:
                return 21;

            case APP_ID_FACTORY_CALIBRATION:
                return 199;

            case APP_ID_SURVEY_SOUTH_CH:
                return 20;

            // Reached by APP_ID_UNKNOWN, APP_ID_SURVEY_SOUTH with its KOLIDA, RUIDE and SVNDING
            // variants, APP_ID_MINI_SURVEY_JIEBO, APP_ID_X_SURVEY_PRO and APP_ID_X_PILING. All of
            // them return 0.
            default:
                return 0;
        }
    }


    /**
     * The result may be empty, may span several lines joined with \r\n, and for many variants
     * depends on AppHelper.isChineseLanguage at the moment of the call. A caller that caches it
     * keeps the old language after the language changes.
     */
    public String getCompanyName() {
        // Only two variants keep this starting value: APP_ID_X_SURVEY_F and
        // APP_ID_SURVEY_ALPHA_SURPRO, whose cases break without assigning.
        String company = "EXAMPLE VENDOR 1";

        switch (this) {
            // These variants get an empty string, not null, so callers must handle "" as "no
            // company line".
            case APP_ID_LOCATION_SERVER:
            case APP_ID_FACTORY_CALIBRATION:
            case APP_ID_SURVEY_CUSTOMIZE_B:
            case APP_ID_SURVEY_PING_GIS:
            case APP_ID_SURVEY_VERTAX_NAV:
            case APP_ID_MINI_SURVEY_JIEBO:
            case APP_ID_SURVEY_ALLYNAV_LOGO:
            case APP_ID_SURVEY_GUOQING_SURMAP:
            case APP_ID_SURVEY_DEVECENT:
            case APP_ID_SURVEY_ZX_MERIDIAN:
            case APP_ID_SURVEY_ZX_GEOSURVEY:
            case APP_ID_SURVEY_CUSTOM:
                company = "";
                break;

            case APP_ID_SURVEY_GZG_GNSS:
                company = "Example Vendor 17";
                break;

            case APP_ID_SURVEY_TAIXUAN:
            case APP_ID_SURVEY_TAIXUAN_KPL:
            case APP_ID_SURVEY_TAIXUAN_GONGTU:
            case APP_ID_SURVEY_TAIXUAN_JINGDIAN:
            case APP_ID_SURVEY_CLOUD_MAP:
                // Both branches of this conditional are empty, so these five variants also get ""
                // in either language.
                company = AppHelper.isChineseLanguage() ? "" : "";
                break;

            case APP_ID_SURVEY_DI_MAP:
                company = AppHelper.isChineseLanguage() ? "示例厂商2" : "Example Vendor 2";
                break;

            case APP_ID_MINI_SURVEY_TERSUS:
            case APP_ID_SURVEY_TERSUS:
                // APP_ID_SURVEY_TERSUS and APP_ID_MINI_SURVEY_TERSUS share one localised name.
                // APP_ID_SURVEY_TERSUS_BEIDOU below uses a single text with no language check.
                company = AppHelper.isChineseLanguage() ? "示例厂商12" : "Example Vendor 12";
                break;

            case APP_ID_SURVEY_TERSUS_BEIDOU:
                // No language check here, so every user sees this same text.
                company = "示例厂商15";
                break;

            case APP_ID_SURVEY_SINGULAR_PAD:
                company = AppHelper.isChineseLanguage() ? "示例厂商8" : "Example Vendor 8";
                break;

            case APP_ID_SURVEY_FENNEL_CONSTRUCT:
                company = "Example Vendor 10";
                break;

            case APP_ID_SURVEY_QXWZ:
                company = AppHelper.isChineseLanguage() ? "示例厂商27" : "Example Vendor 27 ";
                break;

            case APP_ID_PILING_SUNNAV:
            case APP_ID_SURVEY_SUNNAV_QX:
            case APP_ID_SURVEY_SUNNAV:
                // One localised name covers APP_ID_PILING_SUNNAV, APP_ID_SURVEY_SUNNAV_QX and
                // APP_ID_SURVEY_SUNNAV. APP_ID_SURVEY_VERTAX_NAV shares their product code but
                // gets the empty name from the first case group.
                company = AppHelper.isChineseLanguage() ? "示例厂商11" : "Example Vendor 11";
                break;

            case APP_ID_SURVEY_GEO_POSITION:
                company = AppHelper.isChineseLanguage() ? "示例厂商3" : "Example Vendor 3";
                break;

            case APP_ID_SURVEY_GEO_POSITION_MUYA:
                company = "Example Vendor 4";
                break;

            case APP_ID_SURVEY_MERIDIAN:
                company = AppHelper.isChineseLanguage() ? "示例厂商5" : "Example Vendor 5";
                break;

            case APP_ID_SURVEY_MERIDIAN_NFIELD:
                // The \r\n splits this value into two lines, so any view that shows it must allow
                // more than one line.
                company = "Example Vendor 6\r\nSupport: info@vendor6.example";
                break;

            case APP_ID_SURVEY_FIELDER:
                company = "Example Vendor 7";
                break;

            case APP_ID_SURVEY_GEODEX:
                company = AppHelper.isChineseLanguage() ? "示例厂商20" : "Example Vendor 20";
                break;

            case APP_ID_SURVEY_PENTAX:
                company = AppHelper.isChineseLanguage() ? "示例厂商24" : "Example Vendor 24";
                break;

            case APP_ID_SURVEY_SUPER_SURVEY:
                company = "EXAMPLE VENDOR 18";
                break;

            case APP_ID_SURVEY_PILOT_SURV:
                company = "Example Vendor 19";
                break;

            case APP_ID_SURVEY_GEOFIX:
                company = "EXAMPLE VENDOR 34";
                break;

            case APP_ID_SURVEY_K_PAD:
                // Two lines joined with \r\n, in the same text for every language.
                company = "EXAMPLE VENDOR 16\r\nwww.vendor16.example";
                break;

            case APP_ID_SURVEY_CARTOCAD:
                // Four lines joined with \r\n, so this value holds contact lines as well as a
                // name.
                company = "office@vendor21.example\r\nExample City\r\n+00000000000\r\nwww.vendor21.example";
                break;

            case APP_ID_SURVEY_ZX_KPL_SURVEY:
                company = AppHelper.isChineseLanguage() ? "示例厂商26" : "Example Vendor 26";
                break;

            case APP_ID_SURVEY_XFIELD:
                company = AppHelper.isChineseLanguage() ? "" : "";
                break;

            case APP_ID_SURVEY_ZX_NAVIGO:
                // Begins with \r\n, so the shown text starts with an empty line before the name.
                company = "\r\nExample Vendor 25\r\ngnss@vendor25.example\r\nwww.vendor25.example";
                break;

            case APP_ID_SURVEY_TOKNAV:
                // Same four-line layout in both languages, with an empty first line. The
                // non-Chinese literal is split with + across two source lines but forms one
                // string.
                company =
                        AppHelper.isChineseLanguage() ? "\r\n示例厂商23\r\ninfo@vendor23.example\r\nwww.vendor23.example" : "\r\nExample Vendor 23\r\ninfo@vendor23.example\r\nwww.vendor23" +
                                ".example";
                break;

            // Breaks without assigning, so this variant returns the starting value.
            case APP_ID_X_SURVEY_F:
                break;

            case APP_ID_SURVEY_ALPHA_SURPRO:
                // This variant also returns the starting value, in either language.
                AppHelper.isChineseLanguage();
                break;

            case APP_ID_SURVEY_ALPHA_SURPRO_G:
                company = "EXAMPLE VENDOR 28";
                break;

            case APP_ID_SURVEY_ALPHA_TRUST:
                company = "EXAMPLE VENDOR 31";
                break;

            case APP_ID_SURVEY_ALPHA_HORIZON:
                company = "EXAMPLE VENDOR 32";
                break;

            case APP_ID_SURVEY_ALPHA_LEVEL_PRO:
                company = "Example Vendor 33";
                break;

            case APP_ID_SURVEY_ART_GEO:
                company = "EXAMPLE VENDOR 29";
                break;

            case APP_ID_SURVEY_FOR_GEO:
                company = "EXAMPLE VENDOR 30";
                break;

            case APP_ID_SURVEY_ALPHA_SURVPAL:
                company = AppHelper.isChineseLanguage() ? "" : "";
                break;

            case APP_ID_SURVEY_GEOMATOS:
                company = "EXAMPLE VENDOR 9";
                break;

            case APP_ID_SURVEY_GOOD_SURVEY:
                company = AppHelper.isChineseLanguage() ? "" : "";
                break;

            case APP_ID_SURVEY_GINTEC:
                // isChineseCustomLanguage is only consulted when isChineseLanguage is true, and
                // picks between two Chinese spellings of the name.
                company = AppHelper.isChineseLanguage() ? (AppHelper.isChineseCustomLanguage() ? "示例厂商22" : "示例廠商22") :
                        "Example Vendor 22";
                break;

            case APP_ID_SURVEY_SOUTH_GEOPAD:
                company = AppHelper.isChineseLanguage() ? "" : "";
                break;

            case APP_ID_SURVEY_SOUTH_CH:
                company = "示例厂商13";
                break;

            case APP_ID_SURVEY_ALLYNAV:
                company = AppHelper.isChineseLanguage() ? "示例厂商14" : "Example Vendor 14";
                break;

            case APP_ID_UNKNOWN:
                // The placeholder constant shows a row of dashes instead of a company.
                company = "---------------------------";
                break;

            default:
                // Reached by the variants without a case, such as APP_ID_X_SURVEY,
                // APP_ID_X_SURVEY_PRO, APP_ID_MINI_SURVEY, APP_ID_SURVEY_CUSTOMIZE and
                // APP_ID_SURVEY_CUSTOMIZE_A. They get the same localised name that getCopyright
                // puts in its full notice.
                company = AppHelper.isChineseLanguage() ? (AppHelper.isChineseCustomLanguage() ? "示例厂商35" : "示例廠商35") :
                        "Example Vendor 35";
                break;

        }

        return company;
    }

    /**
     * Returns one of two texts, each in three language forms chosen on every call. The listed
     * variants get a full notice with a year range and a company name. All others get only the
     * reserved-rights sentence.
     */
    public String getCopyright() {
        switch (this) {
            case APP_ID_MINI_SURVEY:
            case APP_ID_X_PILING:
            case APP_ID_X_SURVEY_PRO:
            case APP_ID_X_SURVEY:
            case APP_ID_SURVEY_CUSTOMIZE:
            case APP_ID_SURVEY_CUSTOMIZE_A:
            case APP_ID_X_SURVEY_C:
                return AppHelper.isChineseLanguage() ? (AppHelper.isChineseCustomLanguage() ? "©2021-2024 示例厂商35。保留所有权利。" : "©2021-2024 示例廠商35。保留所有權利。") :
                        "Copyright © 2021-2024 Example Vendor 35. All Rights Reserved.";

            default:
                // Used by every variant outside the list above, APP_ID_UNKNOWN included.
                return AppHelper.isChineseLanguage() ? (AppHelper.isChineseCustomLanguage() ? "保留所有权利。" : "保留所有權利。") :
                        "All Rights Reserved.";
        }
    }

    /**
     * Builds a comma-separated contact text from parts decoded from byte arrays. The switch adds
     * zero, one or two parts of its own; a comma follows only if something was added; one fixed
     * part always comes last. A default variant gets just the fixed part, APP_ID_SURVEY_TOKNAV
     * gets "own,fixed", and APP_ID_SURVEY_ALPHA_LEVEL_PRO gets three entries.
     */
    public String getJoinedText() {
        String ret = "";
        switch (this) {
            case APP_ID_SURVEY_DI_MAP:
                // new String(bytes, 0, n) decodes the first n bytes with the platform default
                // charset. Every count here equals its array length, so editing an array means
                // editing its count too. A smaller count cuts the text short; a larger one throws
                // StringIndexOutOfBoundsException.
                ret += new String(new byte[]{108, 120, 113, 64, 97, 46, 122, 111, 110, 101}, 0, 10);
                break;

            case APP_ID_SURVEY_K_PAD:
                ret += new String(new byte[]{106, 97, 109, 105, 115, 64, 107, 97, 107, 97, 111, 46, 99, 111, 109}, 0, 15);
                break;

            case APP_ID_SURVEY_GINTEC:
            case APP_ID_SURVEY_CARTOCAD:
                ret += new String(new byte[]{111, 118, 101, 114, 115, 101, 97, 115, 64, 103, 105, 110, 116, 101,
                        99, 46, 99, 110}, 0, 18);
                break;

            case APP_ID_SURVEY_FENNEL_CONSTRUCT:
            case APP_ID_SURVEY_SINGULAR_PAD:
            case APP_ID_SURVEY_GEOMATOS:
                ret += new String(new byte[]{115, 117, 112, 112, 111, 114, 116, 64, 115, 105, 110, 103,
                        117, 108, 97, 114, 120, 121, 122, 46, 99, 111, 109}, 0, 23);
                break;

            case APP_ID_SURVEY_ALPHA_LEVEL_PRO:
                // Two parts joined by a comma inside this case, so with the fixed part the result
                // holds three comma-separated entries.
                ret += new String(new byte[]{97, 108, 112, 104, 97, 103, 101, 111, 105, 110, 102, 111, 64, 103,
                        109, 97, 105, 108, 46, 99, 111, 109}, 0, 22)
                        + ","
                        + new String(new byte[]{115, 117, 112, 112, 111, 114, 116, 64, 108, 101, 118, 101, 108, 116,
                        101, 99, 46, 100, 101}, 0, 19);
                break;

            case APP_ID_SURVEY_ALPHA_SURPRO_G:
            case APP_ID_SURVEY_ALPHA_SURVPAL:
            case APP_ID_SURVEY_ALPHA_SURPRO:
            case APP_ID_SURVEY_ART_GEO:
            case APP_ID_SURVEY_FOR_GEO:
            case APP_ID_SURVEY_ALPHA_TRUST:
            case APP_ID_SURVEY_ALPHA_HORIZON:
                ret += new String(new byte[]{97, 108, 112, 104, 97, 103, 101, 111, 105, 110, 102, 111, 64, 103,
                        109, 97, 105, 108, 46, 99, 111, 109}, 0, 22);
                break;

            case APP_ID_SURVEY_TOKNAV:
                ret += new String(new byte[]{105, 110, 102, 111, 64, 116, 111, 107, 110, 97, 118, 46, 99, 110}, 0, 14);
                break;

            case APP_ID_SURVEY_ZX_MERIDIAN:
            case APP_ID_SURVEY_XFIELD:
            case APP_ID_SURVEY_ZX_GEOSURVEY:
            case APP_ID_SURVEY_ZX_NAVIGO:
            case APP_ID_SURVEY_DEVECENT:
            case APP_ID_SURVEY_ZX_KPL_SURVEY:
                ret += new String(new byte[]{120, 115, 117, 114, 118, 101, 121, 45, 105, 110, 102, 111, 64, 100,
                        101, 118, 101, 99, 101, 110, 116, 46, 99, 111, 109}, 0, 25);
                break;

            default:
                break;
        }

        // The comma is only a separator, so a variant with no part of its own gets the fixed part
        // with no leading comma.
        if (!ret.isEmpty()) {
            ret += ",";
        }
        // Appended for every constant, so the result is never empty.
        ret += new String(new byte[]{115, 117, 112, 112, 111, 114, 116, 64, 120, 115, 117, 114, 118, 101, 121,
                103, 110, 115, 115, 46, 99, 111, 109}, 0, 23);

        return ret;
    }

    /**
     * Returns a level from 0 to 3: 3 for the two piling variants, 2 for APP_ID_X_SURVEY_PRO, 1 for
     * the calibration tool, the location server and the three listed groups, and 0 for all others.
     * The separate cases returning 1 are only grouped for layout; they all give the same answer.
     */
    public int getAccessLevel() {
        switch (this) {
            case APP_ID_FACTORY_CALIBRATION:
                return 1;

            case APP_ID_LOCATION_SERVER:
                return 1;

            case APP_ID_SURVEY_DI_MAP:
            case APP_ID_SURVEY_PING_GIS:
            case APP_ID_SURVEY_GEO_POSITION:
            case APP_ID_SURVEY_GEO_POSITION_MUYA:
            case APP_ID_SURVEY_MERIDIAN:
            case APP_ID_SURVEY_MERIDIAN_NFIELD:
            case APP_ID_SURVEY_TAIXUAN:
            case APP_ID_SURVEY_TAIXUAN_GONGTU:
            case APP_ID_SURVEY_TAIXUAN_JINGDIAN:
            case APP_ID_SURVEY_TAIXUAN_KPL:
            case APP_ID_SURVEY_CLOUD_MAP:
                return 1;

            case APP_ID_SURVEY_SINGULAR_PAD:
            case APP_ID_SURVEY_GEOMATOS:
            case APP_ID_SURVEY_FENNEL_CONSTRUCT:
            case APP_ID_SURVEY_SUNNAV:
            case APP_ID_SURVEY_VERTAX_NAV:
            case APP_ID_SURVEY_SUNNAV_QX:
            case APP_ID_MINI_SURVEY:
            case APP_ID_MINI_SURVEY_JIEBO:
            case APP_ID_MINI_SURVEY_TERSUS:
            case APP_ID_SURVEY_SOUTH_CH:
                return 1;

            case APP_ID_X_PILING:
            case APP_ID_PILING_SUNNAV:
                return 3;

            case APP_ID_X_SURVEY_PRO:
                return 2;

            default:
                return 0;
        }
    }

    /**
     * Variants without a fixed name fall back to AppHelper.getAppName, so only the listed variants
     * ignore the name the app reports.
     */
    public String getDisplayName() {
        String namme;

        switch (this) {
            case APP_ID_FACTORY_CALIBRATION:
                // Fixed names like this one are the same in every language, unlike getCompanyName,
                // which can depend on AppHelper's language checks.
                namme = "ToolsCalibration";
                break;

            case APP_ID_LOCATION_SERVER:
                namme = "LocationServer";
                break;

            case APP_ID_SURVEY_TERSUS_BEIDOU:
                namme = "Beidou";
                break;

            case APP_ID_SURVEY_GOOD_SURVEY:
            case APP_ID_SURVEY_TAIXUAN:
            case APP_ID_SURVEY_TAIXUAN_GONGTU:
            case APP_ID_SURVEY_TAIXUAN_JINGDIAN:
            case APP_ID_SURVEY_TAIXUAN_KPL:
            case APP_ID_SURVEY_CLOUD_MAP:
                // Six variants share this display name, so the name alone does not identify the
                // variant.
                namme = "X-Survey";
                break;

            case APP_ID_SURVEY_SINGULAR_PAD:
                namme = "SingularPad";
                break;

            case APP_ID_SURVEY_FENNEL_CONSTRUCT:
                namme = "FennelConstruct";
                break;

            case APP_ID_SURVEY_GEOMATOS:
                namme = "GeoMatos";
                break;

            case APP_ID_MINI_SURVEY_TERSUS:
            case APP_ID_SURVEY_TERSUS:
                namme = "T-Survey";
                break;

            case APP_ID_SURVEY_DI_MAP:
                namme = "DiMap";
                break;

            case APP_ID_SURVEY_PING_GIS:
                namme = "i-Survey";
                break;

            case APP_ID_SURVEY_ALLYNAV:
            case APP_ID_SURVEY_ALLYNAV_LOGO:
                namme = "AllyPad";
                break;

            case APP_ID_SURVEY_GUOQING_SURMAP:
                namme = "SurMap";
                break;

            case APP_ID_SURVEY_GEO_POSITION_MUYA:
                namme = "Muya";
                break;

            case APP_ID_SURVEY_GEO_POSITION:
                namme = "GEO-POSITION";
                break;

            case APP_ID_SURVEY_MERIDIAN:

                namme = "Meridian GNSS";
                break;

            case APP_ID_SURVEY_MERIDIAN_NFIELD:
                namme = "NField";
                break;

            default:
                // AppHelper.getAppName is called on every call, so these variants follow whatever
                // it returns at that moment.
                namme = AppHelper.getAppName();
                break;
        }

        return namme;
    }

    /**
     * Only two variants have a website. All others, APP_ID_UNKNOWN included, get the empty string
     * the variable already held, which the default branch assigns again.
     */
    public String getWebsite() {
        String ret = "";
        switch (this) {
            case APP_ID_SURVEY_ALPHA_LEVEL_PRO:
                ret = "www.vendor33.example";
                break;

            case APP_ID_SURVEY_FIELDER:
                ret = "www.vendor7.example";
                break;

            default:
                ret = "";
                break;
        }

        return ret;

    }


    /**
     * True for the seven variants in the first two groups and false for APP_ID_MINI_SURVEY_TERSUS.
     * Any other variant gets isLicensed, which is false for most and follows the feature flags for
     * some. APP_ID_MINI_SURVEY_TERSUS is one of those flag-dependent variants in isLicensed, but
     * its explicit false here bypasses that check.
     */
    public boolean hasDataLink() {
        switch (this) {
            case APP_ID_LOCATION_SERVER:
            case APP_ID_FACTORY_CALIBRATION:
            case APP_ID_SURVEY_PING_GIS:
            case APP_ID_X_SURVEY_C:
                return true;

            // Through isLicensed, these two mini variants would be true only while flag bit 8 is
            // clear. Here they are true even when that bit is set.
            case APP_ID_MINI_SURVEY:
            case APP_ID_MINI_SURVEY_JIEBO:
            case APP_ID_SURVEY_SOUTH_CH:
                return true;

            case APP_ID_MINI_SURVEY_TERSUS:
                return false;

            default:
                // isLicensed may read SoftwareAuthorization's feature flags, so for some variants
                // this answer changes when the authorisation changes.
                return isLicensed();

        }
    }

    /**
     * True only for APP_ID_SURVEY_CUSTOMIZE_A, APP_ID_SURVEY_CUSTOMIZE_B and
     * APP_ID_SURVEY_CUSTOMIZE; the three cases return the same value. APP_ID_SURVEY_CUSTOM is not
     * one of them.
     */
    public boolean    isCustomizable() {
        switch (this) {
            case APP_ID_SURVEY_CUSTOMIZE_A:
                return true;

            case APP_ID_SURVEY_CUSTOMIZE_B:
                return true;

            case APP_ID_SURVEY_CUSTOMIZE:
                return true;


            default:
                return false;
        }
    }

    /**
     * Seven variants belong here. APP_ID_SURVEY_ZX_MERIDIAN is not listed, although
     * isStationLinkRequired and getShortName put it in one group with these seven.
     */
    public boolean    isZxFamily() {
        switch (this) {
            case APP_ID_SURVEY_TOKNAV:
            case APP_ID_SURVEY_ZX_GEOSURVEY:
            case APP_ID_SURVEY_ZX_NAVIGO:
            case APP_ID_SURVEY_ZX_KPL_SURVEY:
            case APP_ID_SURVEY_PENTAX:
            case APP_ID_SURVEY_XFIELD:
            case APP_ID_SURVEY_DEVECENT:
                return true;

            default:
                return false;

        }
    }

    /**
     * Eight variants. It is the isAlphaGeo set minus APP_ID_SURVEY_ALPHA_LEVEL_PRO, so the two
     * checks differ only for that variant. isStationLinkRequired tests this first, so a variant
     * listed here never reaches that method's switch.
     */
    public boolean    isLegacyType() {
        switch (this) {
            case APP_ID_X_SURVEY_F:
            case APP_ID_SURVEY_ALPHA_SURPRO:
            case APP_ID_SURVEY_ALPHA_SURPRO_G:
            case APP_ID_SURVEY_ART_GEO:
            case APP_ID_SURVEY_FOR_GEO:
            case APP_ID_SURVEY_ALPHA_TRUST:
            case APP_ID_SURVEY_ALPHA_HORIZON:
            case APP_ID_SURVEY_ALPHA_SURVPAL:
                return true;

            default:
                return false;

        }
    }

    /**
     * The union of APP_ID_SURVEY_ALLYNAV, APP_ID_SURVEY_ALLYNAV_LOGO and the three variants that
     * isTersusFamily lists.
     */
    public boolean isAllyNavOrTersus() {
        switch (this) {
            case APP_ID_MINI_SURVEY_TERSUS:
            case APP_ID_SURVEY_ALLYNAV:
            case APP_ID_SURVEY_ALLYNAV_LOGO:
            case APP_ID_SURVEY_TERSUS:
            case APP_ID_SURVEY_TERSUS_BEIDOU:
                return true;

            default:
                return false;
        }
    }

    /**
     * Returns a folder segment with a leading slash and no trailing one. Variants without a case,
     * such as APP_ID_X_SURVEY, APP_ID_X_SURVEY_PRO and APP_ID_UNKNOWN, all get "/XSurvey". Some
     * distinct variants share a folder, for example APP_ID_SURVEY_ZX_KPL_SURVEY and
     * APP_ID_SURVEY_TAIXUAN_KPL, so anything keyed on the folder is shared between them.
     */
    public String    getFolderName() {

        switch (this) {
            case APP_ID_LOCATION_SERVER:
                // The location server and the calibration tool get folders of their own, apart
                // from every survey variant.
                return "/LocationServer";
            case APP_ID_FACTORY_CALIBRATION:
                return "/Calibration";
            case APP_ID_SURVEY_PING_GIS:
                return "/iSurvey";
            case APP_ID_SURVEY_GEO_POSITION:
                return "/GeoPosition";
            case APP_ID_SURVEY_GEO_POSITION_MUYA:
                return "/Muya";
            case APP_ID_SURVEY_MERIDIAN:
                return "/MeridianGNSS";
            case APP_ID_SURVEY_MERIDIAN_NFIELD:
                return "/NilamtecNField";

            case APP_ID_SURVEY_TERSUS_BEIDOU:
                return "/Beidou";
            case APP_ID_SURVEY_TERSUS:
            case APP_ID_MINI_SURVEY_TERSUS:
                return "/Tersus";
            case APP_ID_SURVEY_GZG_GNSS:
                return "/GZG_GNSS";
            case APP_ID_SURVEY_SUPER_SURVEY:
                return "/SuperSurvey";
            case APP_ID_SURVEY_PILOT_SURV:
                return "/PilotNav";

            case APP_ID_MINI_SURVEY:
            case APP_ID_MINI_SURVEY_JIEBO:
                return "/MiniSurvey";
            case APP_ID_SURVEY_ALLYNAV:
            case APP_ID_SURVEY_ALLYNAV_LOGO:
                return "/AllyNavSurvey";
            case APP_ID_X_PILING:
                return "/XPiling";
            case APP_ID_PILING_SUNNAV:
                return "/SPiling";
            case APP_ID_SURVEY_CARTOCAD:
                return "/CartoCAD";

            case APP_ID_X_SURVEY_F:
            case APP_ID_SURVEY_ALPHA_SURPRO:
            case APP_ID_SURVEY_ALPHA_SURPRO_G:
            case APP_ID_SURVEY_ALPHA_TRUST:
                // Four of the isAlphaGeo variants share this folder. APP_ID_SURVEY_ART_GEO,
                // APP_ID_SURVEY_FOR_GEO, APP_ID_SURVEY_ALPHA_HORIZON,
                // APP_ID_SURVEY_ALPHA_LEVEL_PRO and APP_ID_SURVEY_ALPHA_SURVPAL each have their
                // own.
                return "/SurPro";

            case APP_ID_SURVEY_DI_MAP:
                return "/DiMapPro";

            case APP_ID_SURVEY_ART_GEO:
                return "/ArtGeo";

            case APP_ID_SURVEY_FOR_GEO:
                return "/FORGEO";

            case APP_ID_SURVEY_ALPHA_HORIZON:
                return "/MapPro";

            case APP_ID_SURVEY_FIELDER:
                return "/FIELDER";

            case APP_ID_SURVEY_GEOFIX:
                return "/Geofind";

            case APP_ID_SURVEY_K_PAD:
                return "/KPAD";

            case APP_ID_SURVEY_ALPHA_LEVEL_PRO:
                return "/LevelPro";

            case APP_ID_SURVEY_SINGULAR_PAD:
                return "/SingularPad";

            case APP_ID_SURVEY_GEOMATOS:
                return "/GEOMATOS";

            case APP_ID_SURVEY_ALPHA_SURVPAL:
                return "/SurvPal";

            case APP_ID_SURVEY_FENNEL_CONSTRUCT:
                return "/FennelConstruct";

            case APP_ID_SURVEY_SUNNAV_QX:
            case APP_ID_SURVEY_SUNNAV:
                // APP_ID_SURVEY_SUNNAV_QX and APP_ID_SURVEY_SUNNAV share this folder.
                // APP_ID_SURVEY_VERTAX_NAV and APP_ID_PILING_SUNNAV get different ones.
                return "/SSurvey";

            case APP_ID_SURVEY_VERTAX_NAV:
                return "/VertexNavS";

            case APP_ID_SURVEY_GINTEC:
                return "/CreateYours";

            case APP_ID_SURVEY_GUOQING_SURMAP:
                return "/SurMap";

            case APP_ID_SURVEY_SOUTH_GEOPAD:
                return "/GeoPad";

            case APP_ID_SURVEY_TOKNAV:
                return "/tSurvey";

            case APP_ID_SURVEY_PENTAX:
                return "/Pentax";

            case APP_ID_SURVEY_XFIELD:
                return "/XField";

            case APP_ID_SURVEY_ZX_MERIDIAN:
                return "/mSurvey";

            case APP_ID_SURVEY_ZX_GEOSURVEY:
                return "/GeoSurvey";

            case APP_ID_SURVEY_ZX_NAVIGO:
                return "/Navigo";

            case APP_ID_SURVEY_QXWZ:
                return "/QXWZ";

            case APP_ID_SURVEY_ZX_KPL_SURVEY:
            case APP_ID_SURVEY_TAIXUAN_KPL:
                return "/KplSurvey";

            default:
                // Reached by every variant without a case above.
                return "/XSurvey";
        }

    }


    /**
     * Gives each variant a tag string. Both APP_ID_UNKNOWN and any unlisted variant, such as
     * APP_ID_SURVEY_SOUTH, get "Android_unknown". The three customize variants share one tag, so
     * the tag cannot tell them apart.
     */
    public String getAppTag() {
        String ret = "";
        switch (this) {
            case APP_ID_LOCATION_SERVER:
                // These two cases return at once; all the others assign ret and leave through the
                // single return at the end. The result is the same either way.
                return "Android_Location_Server";
            case APP_ID_FACTORY_CALIBRATION:
                return "Android_Tools_Calibration";
            case APP_ID_MINI_SURVEY:
                ret = "Android_Mini_Survey";
                break;
            case APP_ID_MINI_SURVEY_JIEBO:
                ret = "Android_Mini_Survey_JIEBO";
                break;
            case APP_ID_MINI_SURVEY_TERSUS:
                ret = "Android_Mini_Survey_Tersus";
                break;
            case APP_ID_X_SURVEY:
                ret = "Android_XSurvey";
                break;
            case APP_ID_X_SURVEY_C:
                ret = "Android_XSurvey_C";
                break;
            case APP_ID_X_SURVEY_F:
                ret = "Android_SurPro_ALPHA_V2";
                break;
            case APP_ID_X_SURVEY_PRO:
                ret = "Android_X_Survey_Pro";
                break;
            case APP_ID_X_PILING:
                ret = "Android_X_Piling";
                break;
            case APP_ID_PILING_SUNNAV:
                ret = "Android_Piling_SunNav";
                break;
            case APP_ID_SURVEY_ALLYNAV:
                ret = "Android_Survey_AllyNav";
                break;
            case APP_ID_SURVEY_ALLYNAV_LOGO:
                ret = "Android_Survey_AllyNav_logo";
                break;
            case APP_ID_SURVEY_SUNNAV:
                ret = "Android_Survey_SunNav";
                break;
            case APP_ID_SURVEY_VERTAX_NAV:
                ret = "Android_Survey_VertaxNav";
                break;
            case APP_ID_SURVEY_CUSTOMIZE_A:
            case APP_ID_SURVEY_CUSTOMIZE_B:
            case APP_ID_SURVEY_CUSTOMIZE:
                ret = "Android_Survey_Customize";
                break;
            case APP_ID_SURVEY_CUSTOM:
                ret = "Android_Survey_Custom";
                break;
            case APP_ID_SURVEY_DI_MAP:
                ret = "Android_A_MAP";
                break;

            case APP_ID_SURVEY_GEO_POSITION_MUYA:
                ret = "Android_Survey_Muya";
                break;

            case APP_ID_SURVEY_GEO_POSITION:
                ret = "Android_Survey_Space";
                break;

            case APP_ID_SURVEY_MERIDIAN:
                ret = "Android_Survey_DaDao";
                break;
            case APP_ID_SURVEY_MERIDIAN_NFIELD:
                ret = "Android_Survey_NField";
                break;
            case APP_ID_SURVEY_PING_GIS:
                ret = "Android_iSurvey";
                break;

            case APP_ID_SURVEY_K_PAD:
                ret = "Android_Survey_K_Pad";
                break;

            case APP_ID_SURVEY_QXWZ:
                ret = "Android_Survey_QXWZ";
                break;

            case APP_ID_SURVEY_TERSUS:
                ret = "Android_Survey_Tersus";
                break;
            case APP_ID_SURVEY_TERSUS_BEIDOU:
                ret = "Android_Survey_Beidou";
                break;
            case APP_ID_SURVEY_TAIXUAN:
                ret = "Android_Survey_TaiXuan";
                break;
            case APP_ID_SURVEY_TAIXUAN_KPL:
                ret = "Android_Survey_TaiXuan_KPL";
                break;
            case APP_ID_SURVEY_TAIXUAN_JINGDIAN:
                ret = "Android_Survey_TaiXuan_JingDian";
                break;
            case APP_ID_SURVEY_CLOUD_MAP:
                ret = "Android_Survey_CloudMap";
                break;
            case APP_ID_SURVEY_TAIXUAN_GONGTU:
                ret = "Android_Survey_TaiXuan_Gongtu";
                break;
            case APP_ID_SURVEY_GINTEC:
                ret = "Android_Survey_Gintec";
                break;

            case APP_ID_SURVEY_GUOQING_SURMAP:
                ret = "Android_Survey_SurMap";
                break;

            case APP_ID_SURVEY_CARTOCAD:
                ret = "Android_Survey_CartoCAD";
                break;

            case APP_ID_SURVEY_GZG_GNSS:
                ret = "Android_GZG_GNSS";
                break;

            case APP_ID_SURVEY_SUPER_SURVEY:
                ret = "Android_SUPER_SURVEY";
                break;

            case APP_ID_SURVEY_PILOT_SURV:
                ret = "Android_PILOT_SURVEY";
                break;

            case APP_ID_SURVEY_GEODEX:
                ret = "Android_Geodex";
                break;

            case APP_ID_SURVEY_ALPHA_SURPRO:
                ret = "Android_SurPro_ALPHA";
                break;

            case APP_ID_SURVEY_ALPHA_SURPRO_G:
                ret = "Android_SurPro_G";
                break;

            case APP_ID_SURVEY_DEVECENT:
                ret = "Android_Survey_Devecent";
                break;

            case APP_ID_SURVEY_ART_GEO:
                // For these two variants the tag is the constant's own name, not an "Android_"
                // form. Renaming the constant without editing the literal would make the two
                // differ.
                ret = "APP_ID_SURVEY_ART_GEO";
                break;

            case APP_ID_SURVEY_FOR_GEO:
                ret = "APP_ID_SURVEY_FOR_GEO";
                break;

            case APP_ID_SURVEY_ALPHA_TRUST:
                ret = "Android_SurPro_TRUST";
                break;

            case APP_ID_SURVEY_ALPHA_HORIZON:
                ret = "Android_SurPro_HORIZON";
                break;

            case APP_ID_SURVEY_ALPHA_LEVEL_PRO:
                ret = "Android_LevelPro";
                break;

            case APP_ID_SURVEY_ALPHA_SURVPAL:
                ret = "Android_SurvPal";
                break;

            case APP_ID_SURVEY_GOOD_SURVEY:
                ret = "Android_Good_Survey";
                break;

            case APP_ID_SURVEY_FIELDER:
                ret = "Android_Survey_Fielder";
                break;

            case APP_ID_SURVEY_SINGULAR_PAD:
                ret = "Android_Survey_SingularPad";
                break;

            case APP_ID_SURVEY_FENNEL_CONSTRUCT:
                ret = "Android_Survey_FennelConstruct";
                break;

            case APP_ID_SURVEY_GEOMATOS:
                ret = "Android_Survey_GEOMATOS";
                break;

            case APP_ID_SURVEY_GEOFIX:
                ret = "Android_Survey_GeoFix";
                break;

            case APP_ID_SURVEY_PENTAX:
                ret = "Android_Survey_Pentax";
                break;

            case APP_ID_SURVEY_SOUTH_CH:
                ret = "Android_Survey_South_CH";
                break;

            case APP_ID_SURVEY_SOUTH_GEOPAD:
                ret = "Android_Survey_SOUTH_GEOPAD";
                break;

            case APP_ID_SURVEY_TOKNAV:
                ret = "Android_Survey_TokNav";
                break;

            case APP_ID_SURVEY_XFIELD:
                ret = "Android_Survey_XField";
                break;

            case APP_ID_SURVEY_SUNNAV_QX:
                ret = "Android_Survey_SunNav_QX";
                break;

            case APP_ID_SURVEY_ZX_MERIDIAN:
                ret = "Android_Survey_Meridian";
                break;

            case APP_ID_SURVEY_ZX_GEOSURVEY:
                ret = "Android_GEO_SURVEY";
                break;

            case APP_ID_SURVEY_ZX_NAVIGO:
                ret = "Android_ZX_NAVIGO";
                break;

            case APP_ID_SURVEY_ZX_KPL_SURVEY:
                ret = "Android_ZX_KPL_SURVEY";
                break;

            // Gives the same text as the default branch, so the explicit case does not change the
            // result.
            case APP_ID_UNKNOWN:
                ret = "Android_unknown";
                break;

            default:
                ret = "Android_unknown";
                break;
        }
        return ret;
    }

    /**
     * True for the same three variants that getShortName maps to one shared short name.
     */
    public boolean isCompactPad() {
        switch (this) {
            case APP_ID_SURVEY_SINGULAR_PAD:
            case APP_ID_SURVEY_FENNEL_CONSTRUCT:
            case APP_ID_SURVEY_GEOMATOS:
                return true;
            default:
                return false;
        }
    }

    /**
     * Returns one of three fixed strings, each decoded from 24 bytes. One is shared by most
     * variants, one by the location server, the calibration tool and the three mini variants, and
     * one by the two piling variants. The shared one is built first and replaced in the two listed
     * groups.
     */
    public String getGroupCode() {
        String result = new String(new byte[]{54, 49, 98, 98, 101, 53, 57, 51, 101, 48, 102, 57, 98, 98, 52, 57,
                50, 98, 57, 98, 98, 51, 56, 101}, 0, 24);

        switch (this) {
            case APP_ID_LOCATION_SERVER:
            case APP_ID_FACTORY_CALIBRATION:
            case APP_ID_MINI_SURVEY:
            case APP_ID_MINI_SURVEY_JIEBO:
            case APP_ID_MINI_SURVEY_TERSUS:
                // Replaces the shared default for five variants.
                result = new String(new byte[]{54, 49, 97, 52, 51, 52, 56, 48, 101, 48, 102, 57, 98, 98, 52, 57, 50,
                        98, 55, 49, 50, 48, 57, 52}, 0, 24);
                break;

            case APP_ID_X_PILING:
            case APP_ID_PILING_SUNNAV:
                result = new String(new byte[]{54, 51, 54, 100, 97, 102, 50, 99, 48, 53, 56, 52, 52, 54, 50, 55, 98,
                        53, 55, 101, 57, 54, 57, 100}, 0, 24);
                break;

            default:
                break;
        }

        return result;
    }


    /**
     * Private helper used by isLicensed. Unlike isNotMiniSurvey, it counts
     * APP_ID_MINI_SURVEY_TERSUS as mini.
     */
    private boolean isMiniSurvey() {
        switch (this) {
            case APP_ID_MINI_SURVEY:
            case APP_ID_MINI_SURVEY_JIEBO:
            case APP_ID_MINI_SURVEY_TERSUS:
                return true;

            default:
                return false;
        }
    }

    /**
     * False only for APP_ID_MINI_SURVEY and APP_ID_MINI_SURVEY_JIEBO. APP_ID_MINI_SURVEY_TERSUS
     * counts as not mini here, although isMiniSurvey counts it as mini.
     */
    public boolean isNotMiniSurvey() {
        switch (this) {
            case APP_ID_MINI_SURVEY:
            case APP_ID_MINI_SURVEY_JIEBO:
                return false;
            default:
                return true;
        }
    }

    /**
     * Same cases and results as isNotMiniSurvey, so the two agree for every constant.
     */
    public boolean isNotMiniSurveyBase() {
        switch (this) {
            case APP_ID_MINI_SURVEY:
            case APP_ID_MINI_SURVEY_JIEBO:
                return false;
            default:
                return true;
        }
    }

    /**
     * Nine variants. isLegacyType is this set without APP_ID_SURVEY_ALPHA_LEVEL_PRO.
     */
    public boolean isAlphaGeo() {
        return (this == APP_ID_SURVEY_ALPHA_SURPRO)
                || (this == APP_ID_X_SURVEY_F)
                || (this == APP_ID_SURVEY_ART_GEO)
                || (this == APP_ID_SURVEY_FOR_GEO)
                || (this == APP_ID_SURVEY_ALPHA_SURPRO_G)
                || (this == APP_ID_SURVEY_ALPHA_TRUST)
                || (this == APP_ID_SURVEY_ALPHA_HORIZON)
                || (this == APP_ID_SURVEY_ALPHA_SURVPAL)
                || (this == APP_ID_SURVEY_ALPHA_LEVEL_PRO);
    }

    /**
     * Five variants. getShortName gives all five the same short name, and getDisplayName gives
     * them the name it also gives APP_ID_SURVEY_GOOD_SURVEY.
     */
    public boolean isTaixuanFamily() {
        return (this == APP_ID_SURVEY_TAIXUAN)
                || (this == APP_ID_SURVEY_TAIXUAN_GONGTU)
                || (this == APP_ID_SURVEY_CLOUD_MAP)
                || (this == APP_ID_SURVEY_TAIXUAN_KPL)
                || (this == APP_ID_SURVEY_TAIXUAN_JINGDIAN);
    }

    /**
     * Three variants. isAllyNavOrTersus adds APP_ID_SURVEY_ALLYNAV and APP_ID_SURVEY_ALLYNAV_LOGO
     * to them.
     */
    public boolean isTersusFamily() {
        return (this == APP_ID_SURVEY_TERSUS)
                || (this == APP_ID_SURVEY_TERSUS_BEIDOU)
                || (this == APP_ID_MINI_SURVEY_TERSUS);
    }

    /**
     * Three variants are always licensed, every variant not listed is never licensed, and the long
     * list in between depends on SoftwareAuthorization's feature flags. hasDataLink, isBasic and
     * isBasicInGroup all build on this answer.
     */
    public boolean isLicensed() {
        switch (this) {
            case APP_ID_LOCATION_SERVER:
            case APP_ID_FACTORY_CALIBRATION:
            case APP_ID_SURVEY_CUSTOMIZE_B:
                return true;

            case APP_ID_SURVEY_SINGULAR_PAD:
            case APP_ID_SURVEY_FENNEL_CONSTRUCT:
            case APP_ID_SURVEY_GEOMATOS:
            case APP_ID_SURVEY_PING_GIS:
            case APP_ID_SURVEY_GEO_POSITION:
            case APP_ID_SURVEY_GEO_POSITION_MUYA:
            case APP_ID_SURVEY_DI_MAP:

            case APP_ID_SURVEY_SUNNAV:
            case APP_ID_SURVEY_VERTAX_NAV:
            case APP_ID_SURVEY_SUNNAV_QX:
            case APP_ID_SURVEY_TAIXUAN_KPL:
            case APP_ID_SURVEY_TAIXUAN_JINGDIAN:
            case APP_ID_SURVEY_TAIXUAN_GONGTU:
            case APP_ID_SURVEY_TAIXUAN:
            case APP_ID_SURVEY_CLOUD_MAP:

            case APP_ID_SURVEY_SOUTH_CH:
            case APP_ID_MINI_SURVEY:
            case APP_ID_MINI_SURVEY_JIEBO:
            case APP_ID_MINI_SURVEY_TERSUS:
            case APP_ID_SURVEY_MERIDIAN:
            case APP_ID_SURVEY_FIELDER:
            case APP_ID_SURVEY_MERIDIAN_NFIELD:
                // Bit 8 is tested first and wins over bit 1. Flags 9 (8 + 1) give false, flags 1
                // give true, and flags 0 fall through to isMiniSurvey. With no bit set, only the
                // three mini variants in this list are licensed. getFeatureFlags is called
                // separately for each test.
                if ((SoftwareAuthorization.getInstance().getFeatureFlags() & 8) > 0) {
                    return false;
                } else if ((SoftwareAuthorization.getInstance().getFeatureFlags() & 1) > 0) {
                    return true;
                }
                // Reached only when neither bit 8 nor bit 1 is set.
                return isMiniSurvey();

            default:
                return false;
        }
    }

    /**
     * Piling variants are never basic, even though isLicensed is false for them. APP_ID_X_PILING
     * gives !false && !true = false, while an unlicensed variant such as APP_ID_X_SURVEY gives
     * true.
     */
    public boolean isBasic() {
        return (!isLicensed()) && (!isPiling());
    }

    /**
     * For listed variants that isLicensed never licenses, such as APP_ID_X_SURVEY or
     * APP_ID_SURVEY_ART_GEO, this is always true. For listed variants whose licence follows the
     * feature flags, such as APP_ID_SURVEY_DI_MAP, it follows those flags too. Unlisted variants
     * always return false, even when unlicensed.
     */
    public boolean isBasicInGroup() {
        switch (this) {
            case APP_ID_SURVEY_DI_MAP:
            case APP_ID_SURVEY_GEO_POSITION:
            case APP_ID_SURVEY_MERIDIAN:
            case APP_ID_X_SURVEY_C:
            case APP_ID_X_SURVEY_F:
            case APP_ID_X_SURVEY:
            case APP_ID_SURVEY_CARTOCAD:
            case APP_ID_SURVEY_GINTEC:
            case APP_ID_SURVEY_DEVECENT:
            case APP_ID_SURVEY_ALPHA_SURVPAL:
            case APP_ID_SURVEY_SINGULAR_PAD:
            case APP_ID_SURVEY_GEOMATOS:
            case APP_ID_SURVEY_FENNEL_CONSTRUCT:
            case APP_ID_SURVEY_ALPHA_SURPRO:
            case APP_ID_SURVEY_ALPHA_SURPRO_G:
            case APP_ID_SURVEY_ART_GEO:
            case APP_ID_SURVEY_FOR_GEO:
                return !isLicensed();

            default:
                return false;
        }
    }

    /**
     * isNotPiling returns the exact opposite for every constant.
     */
    public boolean isPiling() {
        switch (this) {
            case APP_ID_X_PILING:
            case APP_ID_PILING_SUNNAV:
                return true;

            default:
                return false;
        }
    }

    public boolean isNotPiling() {
        switch (this) {
            case APP_ID_X_PILING:
            case APP_ID_PILING_SUNNAV:
                return false;

            default:
                return true;
        }
    }

    /**
     * Same as this == APP_ID_X_SURVEY_C.
     */
    public boolean isXSurveyC() {
        switch (this) {
            case APP_ID_X_SURVEY_C:
                return true;

            default:
                return false;
        }
    }

    /**
     * Only DeviceCategory.TYPE_TPS selects the total-station list. Any other category, null
     * included, gets the general list. Each call builds a new list, so a caller can change it
     * without affecting later calls. The total-station list can be empty.
     */
    public ArrayList<FactoryType> getFactoryTypesFor(DeviceCategory category) {
        if (category == DeviceCategory.TYPE_TPS) {
            return getTpsFactoryTypes();
        }

        return getFactoryTypes();
    }

    /**
     * Builds the general device factory list in a fixed insertion order, which is the order
     * callers receive. Every case adds at least one entry, so the result is never empty, and most
     * lists end with TYPE_FACTORY_OTHER. Some branches add entries depending on feature flags,
     * language or the serial prefix, so positions can differ between calls.
     */
    private ArrayList<FactoryType> getFactoryTypes() {
        ArrayList<FactoryType> listFactory = new ArrayList<>();

        switch (this) {
            // The location server gets only TYPE_FACTORY_OTHER, and the calibration tool below
            // only TYPE_FACTORY_DEBUG.
            case APP_ID_LOCATION_SERVER:
                listFactory.add(FactoryType.TYPE_FACTORY_OTHER);
                break;

            case APP_ID_FACTORY_CALIBRATION:
                listFactory.add(FactoryType.TYPE_FACTORY_DEBUG);
                break;
            case APP_ID_MINI_SURVEY:
                listFactory.add(FactoryType.TYPE_FACTORY_SOUTH);
                listFactory.add(FactoryType.TYPE_FACTORY_STONEX);
                listFactory.add(FactoryType.TYPE_FACTORY_UNISTRONG);
                listFactory.add(FactoryType.TYPE_FACTORY_ZHD);
                listFactory.add(FactoryType.TYPE_FACTORY_GOOD_SURVEY);
                listFactory.add(FactoryType.TYPE_FACTORY_ZX);
                listFactory.add(FactoryType.TYPE_FACTORY_FMI);
                listFactory.add(FactoryType.TYPE_FACTORY_OTHER);
                break;

            case APP_ID_MINI_SURVEY_JIEBO:
                listFactory.add(FactoryType.TYPE_FACTORY_JIEBO);
                break;

            case APP_ID_MINI_SURVEY_TERSUS:
            case APP_ID_SURVEY_TERSUS_BEIDOU:
            case APP_ID_SURVEY_TERSUS:
                listFactory.add(FactoryType.TYPE_FACTORY_TERSUS);
                listFactory.add(FactoryType.TYPE_FACTORY_OTHER);
                break;

            case APP_ID_SURVEY_CUSTOM:
                listFactory.add(FactoryType.TYPE_FACTORY_STONEX);
                listFactory.add(FactoryType.TYPE_FACTORY_UNISTRONG);
                listFactory.add(FactoryType.TYPE_FACTORY_OTHER);
                break;

            case APP_ID_X_SURVEY_C:
                listFactory.add(FactoryType.TYPE_FACTORY_SOUTH);
                listFactory.add(FactoryType.TYPE_FACTORY_SOUTH_KOLIDA);
                listFactory.add(FactoryType.TYPE_FACTORY_SOUTH_RUIDE);
                listFactory.add(FactoryType.TYPE_FACTORY_SOUTH_SANDING);
                listFactory.add(FactoryType.TYPE_FACTORY_STONEX);
                listFactory.add(FactoryType.TYPE_FACTORY_UNISTRONG);
                listFactory.add(FactoryType.TYPE_FACTORY_ZHD);
                listFactory.add(FactoryType.TYPE_FACTORY_ZHD_HUAXING);
                listFactory.add(FactoryType.TYPE_FACTORY_ZHD_HISIND);
                listFactory.add(FactoryType.TYPE_FACTORY_ZHD_TS);
                listFactory.add(FactoryType.TYPE_FACTORY_ZX);
                listFactory.add(FactoryType.TYPE_FACTORY_COM_NAV);
                listFactory.add(FactoryType.TYPE_FACTORY_GOOD_SURVEY);
                listFactory.add(FactoryType.TYPE_FACTORY_ICEGPS);
                listFactory.add(FactoryType.TYPE_FACTORY_TRIMBLE);
                listFactory.add(FactoryType.TYPE_FACTORY_FOIF);
                listFactory.add(FactoryType.TYPE_FACTORY_PENTAX);
                listFactory.add(FactoryType.TYPE_FACTORY_KQGEO);
                listFactory.add(FactoryType.TYPE_FACTORY_OTHER);
                break;

            case APP_ID_SURVEY_CUSTOMIZE_A:
                listFactory.add(FactoryType.TYPE_FACTORY_ICEGPS);
                listFactory.add(FactoryType.TYPE_FACTORY_OTHER);
                break;

            case APP_ID_SURVEY_CUSTOMIZE_B:
                listFactory.add(FactoryType.TYPE_FACTORY_SOUTH);
                listFactory.add(FactoryType.TYPE_FACTORY_OTHER);
                break;

            case APP_ID_SURVEY_CUSTOMIZE:
                listFactory.add(FactoryType.TYPE_FACTORY_SOUTH);
                listFactory.add(FactoryType.TYPE_FACTORY_SOUTH_KOLIDA);
                listFactory.add(FactoryType.TYPE_FACTORY_SOUTH_RUIDE);
                listFactory.add(FactoryType.TYPE_FACTORY_SOUTH_SANDING);
                listFactory.add(FactoryType.TYPE_FACTORY_STONEX);
                listFactory.add(FactoryType.TYPE_FACTORY_UNISTRONG);
                // With feature bit 8 set, TYPE_FACTORY_QIANXUN goes in as the seventh entry and
                // every later entry moves down one. Code that picks entries by index sees
                // different items with and without the flag.
                if (((SoftwareAuthorization.getInstance().getFeatureFlags() & 8) > 0)) {
                    listFactory.add(FactoryType.TYPE_FACTORY_QIANXUN);
                }
                listFactory.add(FactoryType.TYPE_FACTORY_ZHD);
                listFactory.add(FactoryType.TYPE_FACTORY_ZHD_HUAXING);
                listFactory.add(FactoryType.TYPE_FACTORY_ZHD_HISIND);
                listFactory.add(FactoryType.TYPE_FACTORY_ZHD_TS);
                listFactory.add(FactoryType.TYPE_FACTORY_ALPHA);
                listFactory.add(FactoryType.TYPE_FACTORY_ZX);
                listFactory.add(FactoryType.TYPE_FACTORY_COM_NAV);
                listFactory.add(FactoryType.TYPE_FACTORY_GOOD_SURVEY);
                listFactory.add(FactoryType.TYPE_FACTORY_TRIMBLE);
                listFactory.add(FactoryType.TYPE_FACTORY_FOIF);
                listFactory.add(FactoryType.TYPE_FACTORY_PENTAX);
                listFactory.add(FactoryType.TYPE_FACTORY_KQGEO);
                listFactory.add(FactoryType.TYPE_FACTORY_OTHER);
                break;

            case APP_ID_SURVEY_DI_MAP:
                listFactory.add(FactoryType.TYPE_FACTORY_ALPHA);
                listFactory.add(FactoryType.TYPE_FACTORY_STONEX);
                listFactory.add(FactoryType.TYPE_FACTORY_OTHER);
                break;

            case APP_ID_SURVEY_SUNNAV:
                listFactory.add(FactoryType.TYPE_FACTORY_SUNNAV);
                listFactory.add(FactoryType.TYPE_FACTORY_ZHD);
                listFactory.add(FactoryType.TYPE_FACTORY_ZHD_HUAXING);
                listFactory.add(FactoryType.TYPE_FACTORY_ZHD_HISIND);
                listFactory.add(FactoryType.TYPE_FACTORY_ZHD_TS);
                listFactory.add(FactoryType.TYPE_FACTORY_OTHER);
                break;

            case APP_ID_SURVEY_VERTAX_NAV:
                listFactory.add(FactoryType.TYPE_FACTORY_VERTAX_NAV);
                listFactory.add(FactoryType.TYPE_FACTORY_OTHER);
                break;

            // This variant gets only the SDK type and no TYPE_FACTORY_OTHER. APP_ID_SURVEY_QXWZ
            // below gets the same type plus TYPE_FACTORY_OTHER.
            case APP_ID_SURVEY_SUNNAV_QX:
                listFactory.add(FactoryType.TYPE_FACTORY_QIANXUN_SDK);
                break;

            case APP_ID_SURVEY_ALLYNAV:
                listFactory.add(FactoryType.TYPE_FACTORY_ALLYNAV);
                // The middle entry is added only when the app language is not Chinese, so this
                // list has three entries in other languages and two in Chinese.
                if (!AppHelper.isChineseLanguage()) {
                    listFactory.add(FactoryType.TYPE_FACTORY_ZHD);
                }

                listFactory.add(FactoryType.TYPE_FACTORY_OTHER);
                break;

            case APP_ID_SURVEY_ALLYNAV_LOGO:
                listFactory.add(FactoryType.TYPE_FACTORY_ALLYNAV);
                break;

            case APP_ID_SURVEY_PING_GIS:
                listFactory.add(FactoryType.TYPE_FACTORY_ISURVEY);
                listFactory.add(FactoryType.TYPE_FACTORY_OTHER);
                break;

            case APP_ID_SURVEY_CARTOCAD:
                listFactory.add(FactoryType.TYPE_FACTORY_EMLID_REACH);
                listFactory.add(FactoryType.TYPE_FACTORY_TOPO_TECH);
                listFactory.add(FactoryType.TYPE_FACTORY_ZHD);
                listFactory.add(FactoryType.TYPE_FACTORY_SOUTH);
                listFactory.add(FactoryType.TYPE_FACTORY_STONEX);
                listFactory.add(FactoryType.TYPE_FACTORY_TRIMBLE);
                listFactory.add(FactoryType.TYPE_FACTORY_OTHER);
                break;

            // Both piling variants share one single-entry list with no TYPE_FACTORY_OTHER.
            case APP_ID_X_PILING:
            case APP_ID_PILING_SUNNAV:
                listFactory.add(FactoryType.TYPE_FACTORY_SUNNAV_P);
                break;

            case APP_ID_X_SURVEY_PRO:
                listFactory.add(FactoryType.TYPE_FACTORY_SOUTH);
                listFactory.add(FactoryType.TYPE_FACTORY_SOUTH_KOLIDA);
                listFactory.add(FactoryType.TYPE_FACTORY_SOUTH_SANDING);
                listFactory.add(FactoryType.TYPE_FACTORY_SOUTH_RUIDE);
                listFactory.add(FactoryType.TYPE_FACTORY_STONEX);
                listFactory.add(FactoryType.TYPE_FACTORY_UNISTRONG);
                listFactory.add(FactoryType.TYPE_FACTORY_TRIMBLE);
                listFactory.add(FactoryType.TYPE_FACTORY_ZHD);
                listFactory.add(FactoryType.TYPE_FACTORY_ZHD_HUAXING);
                listFactory.add(FactoryType.TYPE_FACTORY_ZHD_HISIND);
                listFactory.add(FactoryType.TYPE_FACTORY_ZHD_TS);
                listFactory.add(FactoryType.TYPE_FACTORY_OTHER);
                break;

            // The placeholder constant gets its own three entries, ending with TYPE_UNKNOWN rather
            // than TYPE_FACTORY_OTHER.
            case APP_ID_UNKNOWN:
                listFactory.add(FactoryType.TYPE_FACTORY_COM_NAV);
                listFactory.add(FactoryType.TYPE_FACTORY_GEO);
                listFactory.add(FactoryType.TYPE_UNKNOWN);
                break;

            // Both variants get the same 24 entries, with TYPE_FACTORY_ALPHA_GEO first and
            // TYPE_FACTORY_OTHER last.
            case APP_ID_X_SURVEY_F:
            case APP_ID_SURVEY_ALPHA_SURPRO:
                listFactory.add(FactoryType.TYPE_FACTORY_ALPHA_GEO);
                listFactory.add(FactoryType.TYPE_FACTORY_PRONIVO);
                listFactory.add(FactoryType.TYPE_FACTORY_SOUTH);
                listFactory.add(FactoryType.TYPE_FACTORY_SOUTH_KOLIDA);
                listFactory.add(FactoryType.TYPE_FACTORY_SOUTH_RUIDE);
                listFactory.add(FactoryType.TYPE_FACTORY_SOUTH_SANDING);
                listFactory.add(FactoryType.TYPE_FACTORY_UNISTRONG);
                listFactory.add(FactoryType.TYPE_FACTORY_STONEX);
                listFactory.add(FactoryType.TYPE_FACTORY_ESURVEY);
                listFactory.add(FactoryType.TYPE_FACTORY_HEMISPHERE);
                listFactory.add(FactoryType.TYPE_FACTORY_GEOMAX);
                listFactory.add(FactoryType.TYPE_FACTORY_TERSUS);
                listFactory.add(FactoryType.TYPE_FACTORY_COM_NAV);
                listFactory.add(FactoryType.TYPE_FACTORY_ZHD);
                listFactory.add(FactoryType.TYPE_FACTORY_ZHD_HUAXING);
                listFactory.add(FactoryType.TYPE_FACTORY_ZHD_HISIND);
                listFactory.add(FactoryType.TYPE_FACTORY_ZHD_TS);
                listFactory.add(FactoryType.TYPE_FACTORY_TOPCON);
                listFactory.add(FactoryType.TYPE_FACTORY_SOKKIA);
                listFactory.add(FactoryType.TYPE_FACTORY_TRIMBLE);
                listFactory.add(FactoryType.TYPE_FACTORY_FOIF);
                listFactory.add(FactoryType.TYPE_FACTORY_PENTAX);
                listFactory.add(FactoryType.TYPE_FACTORY_EMLID_REACH);
                listFactory.add(FactoryType.TYPE_FACTORY_OTHER);
                break;

            case APP_ID_SURVEY_GUOQING_SURMAP:
                listFactory.add(FactoryType.TYPE_FACTORY_GUOQING);
                break;

            case APP_ID_SURVEY_ALPHA_SURPRO_G:
                listFactory.add(FactoryType.TYPE_FACTORY_STONE);
                listFactory.add(FactoryType.TYPE_FACTORY_ALPHA_GEO);
                listFactory.add(FactoryType.TYPE_FACTORY_TOPCON);
                listFactory.add(FactoryType.TYPE_FACTORY_SOKKIA);
                listFactory.add(FactoryType.TYPE_FACTORY_TRIMBLE);
                listFactory.add(FactoryType.TYPE_FACTORY_ZHD);
                listFactory.add(FactoryType.TYPE_FACTORY_ZHD_HUAXING);
                listFactory.add(FactoryType.TYPE_FACTORY_ZHD_HISIND);
                listFactory.add(FactoryType.TYPE_FACTORY_ZHD_TS);
                listFactory.add(FactoryType.TYPE_FACTORY_EMLID_REACH);
                listFactory.add(FactoryType.TYPE_FACTORY_OTHER);
                break;

            case APP_ID_SURVEY_ALPHA_HORIZON:
                listFactory.add(FactoryType.TYPE_FACTORY_HORIZON);
                listFactory.add(FactoryType.TYPE_FACTORY_OTHER);
                break;

            case APP_ID_SURVEY_ALPHA_TRUST:
                listFactory.add(FactoryType.TYPE_FACTORY_TRUST);
                listFactory.add(FactoryType.TYPE_FACTORY_OTHER);
                break;

            case APP_ID_SURVEY_ART_GEO:
            case APP_ID_SURVEY_FOR_GEO:
                listFactory.add(FactoryType.TYPE_FACTORY_ALPHA_GEO);
                listFactory.add(FactoryType.TYPE_FACTORY_TOPCON);
                listFactory.add(FactoryType.TYPE_FACTORY_SOKKIA);
                listFactory.add(FactoryType.TYPE_FACTORY_TRIMBLE);
                listFactory.add(FactoryType.TYPE_FACTORY_ZHD);
                listFactory.add(FactoryType.TYPE_FACTORY_ZHD_HUAXING);
                listFactory.add(FactoryType.TYPE_FACTORY_ZHD_HISIND);
                listFactory.add(FactoryType.TYPE_FACTORY_ZHD_TS);
                listFactory.add(FactoryType.TYPE_FACTORY_EMLID_REACH);
                listFactory.add(FactoryType.TYPE_FACTORY_OTHER);
                break;

            case APP_ID_SURVEY_ALPHA_LEVEL_PRO:
                listFactory.add(FactoryType.TYPE_FACTORY_LEVEL_TEC);
                listFactory.add(FactoryType.TYPE_FACTORY_ALPHA_GEO);
                listFactory.add(FactoryType.TYPE_FACTORY_COM_NAV);
                listFactory.add(FactoryType.TYPE_FACTORY_PRONIVO);
                listFactory.add(FactoryType.TYPE_FACTORY_SOKKIA);
                listFactory.add(FactoryType.TYPE_FACTORY_OTHER);
                break;

            // The same list as APP_ID_X_SURVEY_F with TYPE_FACTORY_PRIMAGEO added as the third
            // entry, 25 entries in all.
            case APP_ID_SURVEY_ALPHA_SURVPAL:
                listFactory.add(FactoryType.TYPE_FACTORY_ALPHA_GEO);
                listFactory.add(FactoryType.TYPE_FACTORY_PRONIVO);
                listFactory.add(FactoryType.TYPE_FACTORY_PRIMAGEO);
                listFactory.add(FactoryType.TYPE_FACTORY_SOUTH);
                listFactory.add(FactoryType.TYPE_FACTORY_SOUTH_KOLIDA);
                listFactory.add(FactoryType.TYPE_FACTORY_SOUTH_RUIDE);
                listFactory.add(FactoryType.TYPE_FACTORY_SOUTH_SANDING);
                listFactory.add(FactoryType.TYPE_FACTORY_UNISTRONG);
                listFactory.add(FactoryType.TYPE_FACTORY_STONEX);
                listFactory.add(FactoryType.TYPE_FACTORY_ESURVEY);
                listFactory.add(FactoryType.TYPE_FACTORY_HEMISPHERE);
                listFactory.add(FactoryType.TYPE_FACTORY_GEOMAX);
                listFactory.add(FactoryType.TYPE_FACTORY_TERSUS);
                listFactory.add(FactoryType.TYPE_FACTORY_COM_NAV);
                listFactory.add(FactoryType.TYPE_FACTORY_ZHD);
                listFactory.add(FactoryType.TYPE_FACTORY_ZHD_HUAXING);
                listFactory.add(FactoryType.TYPE_FACTORY_ZHD_HISIND);
                listFactory.add(FactoryType.TYPE_FACTORY_ZHD_TS);
                listFactory.add(FactoryType.TYPE_FACTORY_TOPCON);
                listFactory.add(FactoryType.TYPE_FACTORY_SOKKIA);
                listFactory.add(FactoryType.TYPE_FACTORY_TRIMBLE);
                listFactory.add(FactoryType.TYPE_FACTORY_FOIF);
                listFactory.add(FactoryType.TYPE_FACTORY_PENTAX);
                listFactory.add(FactoryType.TYPE_FACTORY_EMLID_REACH);
                listFactory.add(FactoryType.TYPE_FACTORY_OTHER);
                break;

            case APP_ID_SURVEY_GOOD_SURVEY:
                listFactory.add(FactoryType.TYPE_FACTORY_LELYNAV);
                listFactory.add(FactoryType.TYPE_FACTORY_OTHER);
                break;

            case APP_ID_SURVEY_GEOFIX:
                listFactory.add(FactoryType.TYPE_FACTORY_GEOFIX);
                listFactory.add(FactoryType.TYPE_FACTORY_OTHER);
                break;

            case APP_ID_SURVEY_ZX_MERIDIAN:
                listFactory.add(FactoryType.TYPE_FACTORY_ZX_MERIDIAN);
                listFactory.add(FactoryType.TYPE_FACTORY_OTHER);
                break;

            case APP_ID_SURVEY_PENTAX:
                listFactory.add(FactoryType.TYPE_FACTORY_PENTAX);
                listFactory.add(FactoryType.TYPE_FACTORY_OTHER);
                break;

            case APP_ID_SURVEY_XFIELD:
                listFactory.add(FactoryType.TYPE_FACTORY_ZX_XMAP);
                listFactory.add(FactoryType.TYPE_FACTORY_OTHER);
                break;

            // APP_ID_SURVEY_ZX_GEOSURVEY and APP_ID_SURVEY_ZX_NAVIGO build identical lists in
            // separate cases.
            case APP_ID_SURVEY_ZX_GEOSURVEY:
                listFactory.add(FactoryType.TYPE_FACTORY_GEONAV);
                listFactory.add(FactoryType.TYPE_FACTORY_OTHER);
                break;

            case APP_ID_SURVEY_ZX_NAVIGO:
                listFactory.add(FactoryType.TYPE_FACTORY_GEONAV);
                listFactory.add(FactoryType.TYPE_FACTORY_OTHER);
                break;

            case APP_ID_SURVEY_ZX_KPL_SURVEY:
                listFactory.add(FactoryType.TYPE_FACTORY_KPL);
                listFactory.add(FactoryType.TYPE_FACTORY_OTHER);
                break;

            case APP_ID_SURVEY_QXWZ:
                listFactory.add(FactoryType.TYPE_FACTORY_QIANXUN_SDK);
                listFactory.add(FactoryType.TYPE_FACTORY_OTHER);
                break;

            case APP_ID_SURVEY_DEVECENT:
                listFactory.add(FactoryType.TYPE_FACTORY_ZX_MERIDIAN);
                listFactory.add(FactoryType.TYPE_FACTORY_ZX_TOKNAV);
                listFactory.add(FactoryType.TYPE_FACTORY_ZX);
                listFactory.add(FactoryType.TYPE_FACTORY_ZX_KANQ);
                listFactory.add(FactoryType.TYPE_FACTORY_PENTAX);
                listFactory.add(FactoryType.TYPE_FACTORY_ZX_SP);
                // Feature bit 4 adds eleven entries before TYPE_FACTORY_OTHER, so this list has 7
                // entries without the flag and 18 with it.
                if ((SoftwareAuthorization.getInstance().getFeatureFlags() & 4) > 0) {
                    listFactory.add(FactoryType.TYPE_FACTORY_SOUTH);
                    listFactory.add(FactoryType.TYPE_FACTORY_SOUTH_KOLIDA);
                    listFactory.add(FactoryType.TYPE_FACTORY_SOUTH_RUIDE);
                    listFactory.add(FactoryType.TYPE_FACTORY_SOUTH_SANDING);
                    listFactory.add(FactoryType.TYPE_FACTORY_STONEX);
                    listFactory.add(FactoryType.TYPE_FACTORY_UNISTRONG);
                    listFactory.add(FactoryType.TYPE_FACTORY_ZHD);
                    listFactory.add(FactoryType.TYPE_FACTORY_ZHD_HUAXING);
                    listFactory.add(FactoryType.TYPE_FACTORY_ZHD_HISIND);
                    listFactory.add(FactoryType.TYPE_FACTORY_ZHD_TS);
                    listFactory.add(FactoryType.TYPE_FACTORY_TOPCON);
                }
                listFactory.add(FactoryType.TYPE_FACTORY_OTHER);
                break;

            case APP_ID_SURVEY_TOKNAV:
                listFactory.add(FactoryType.TYPE_FACTORY_ZX_TOKNAV);
                // The same bit 4 as for APP_ID_SURVEY_DEVECENT, but here it adds only three
                // entries, giving 5 instead of 2.
                if ((SoftwareAuthorization.getInstance().getFeatureFlags() & 4) > 0) {
                    listFactory.add(FactoryType.TYPE_FACTORY_SOUTH);
                    listFactory.add(FactoryType.TYPE_FACTORY_UNISTRONG);
                    listFactory.add(FactoryType.TYPE_FACTORY_ZHD);
                }
                listFactory.add(FactoryType.TYPE_FACTORY_OTHER);
                break;

            case APP_ID_SURVEY_MERIDIAN:
                listFactory.add(FactoryType.TYPE_FACTORY_MERIDIAN);
                listFactory.add(FactoryType.TYPE_FACTORY_ZHD);
                listFactory.add(FactoryType.TYPE_FACTORY_TRIMBLE);
                listFactory.add(FactoryType.TYPE_FACTORY_TOPCON);
                listFactory.add(FactoryType.TYPE_FACTORY_OTHER);
                break;

            case APP_ID_SURVEY_MERIDIAN_NFIELD:
                listFactory.add(FactoryType.TYPE_FACTORY_NILAMTEC);
                listFactory.add(FactoryType.TYPE_FACTORY_OTHER);
                break;

            case APP_ID_SURVEY_FIELDER:
                listFactory.add(FactoryType.TYPE_FACTORY_FIELDER);
                listFactory.add(FactoryType.TYPE_FACTORY_OTHER);
                break;

            case APP_ID_SURVEY_PILOT_SURV:
                listFactory.add(FactoryType.TYPE_FACTORY_PILOTNAV);
                listFactory.add(FactoryType.TYPE_FACTORY_OTHER);
                break;

            case APP_ID_SURVEY_GEODEX:
                listFactory.add(FactoryType.TYPE_FACTORY_GEODEX);
                listFactory.add(FactoryType.TYPE_FACTORY_OTHER);
                break;

            case APP_ID_SURVEY_SINGULAR_PAD:
                listFactory.add(FactoryType.TYPE_FACTORY_SINGULAR);
                // Adds one entry only when AppHelper reports the Russian language, so the list has
                // 2 or 3 entries.
                if (AppHelper.isRussianLanguage()) {
                    listFactory.add(FactoryType.TYPE_FACTORY_RGK);
                }
                listFactory.add(FactoryType.TYPE_FACTORY_OTHER);
                break;

            case APP_ID_SURVEY_GEOMATOS:
                listFactory.add(FactoryType.TYPE_FACTORY_GEOMATOS);
                listFactory.add(FactoryType.TYPE_FACTORY_OTHER);
                break;

            case APP_ID_SURVEY_FENNEL_CONSTRUCT:
                listFactory.add(FactoryType.TYPE_FACTORY_FENNEL_CONSTRUCT);
                listFactory.add(FactoryType.TYPE_FACTORY_OTHER);
                break;

            case APP_ID_SURVEY_SUPER_SURVEY:
                listFactory.add(FactoryType.TYPE_FACTORY_SUPER_GIS);
                listFactory.add(FactoryType.TYPE_FACTORY_SOUTH);
                listFactory.add(FactoryType.TYPE_FACTORY_ZHD);
                listFactory.add(FactoryType.TYPE_FACTORY_STONEX);
                listFactory.add(FactoryType.TYPE_FACTORY_FOIF);
                listFactory.add(FactoryType.TYPE_FACTORY_COM_NAV);
                listFactory.add(FactoryType.TYPE_FACTORY_TRIMBLE);
                listFactory.add(FactoryType.TYPE_FACTORY_OTHER);
                break;

            case APP_ID_SURVEY_K_PAD:
                listFactory.add(FactoryType.TYPE_FACTORY_STELLA);
                listFactory.add(FactoryType.TYPE_FACTORY_GINTEC);
                listFactory.add(FactoryType.TYPE_FACTORY_ESURVEY);
                listFactory.add(FactoryType.TYPE_FACTORY_OTHER);
                break;

            case APP_ID_SURVEY_TAIXUAN_JINGDIAN:
            case APP_ID_SURVEY_TAIXUAN_GONGTU:
            case APP_ID_SURVEY_TAIXUAN_KPL:
            case APP_ID_SURVEY_TAIXUAN:
                // These four variants get one entry and no TYPE_FACTORY_OTHER.
                // APP_ID_SURVEY_CLOUD_MAP, which isTaixuanFamily puts in the same family, also
                // gets TYPE_FACTORY_OTHER.
                listFactory.add(FactoryType.TYPE_FACTORY_TAIXUAN);
                break;

            case APP_ID_SURVEY_CLOUD_MAP:
                listFactory.add(FactoryType.TYPE_FACTORY_CLOUD_MAP);
                listFactory.add(FactoryType.TYPE_FACTORY_OTHER);
                break;

            case APP_ID_SURVEY_GINTEC:
                listFactory.add(FactoryType.TYPE_FACTORY_GINTEC);
                listFactory.add(FactoryType.TYPE_FACTORY_SOUTH);
                listFactory.add(FactoryType.TYPE_FACTORY_SOUTH_KOLIDA);
                listFactory.add(FactoryType.TYPE_FACTORY_SOUTH_RUIDE);
                listFactory.add(FactoryType.TYPE_FACTORY_SOUTH_SANDING);
                listFactory.add(FactoryType.TYPE_FACTORY_STONEX);
                listFactory.add(FactoryType.TYPE_FACTORY_UNISTRONG);
                listFactory.add(FactoryType.TYPE_FACTORY_HEMISPHERE);
                listFactory.add(FactoryType.TYPE_FACTORY_GEOMAX);
                listFactory.add(FactoryType.TYPE_FACTORY_ZHD);
                listFactory.add(FactoryType.TYPE_FACTORY_ZHD_HUAXING);
                listFactory.add(FactoryType.TYPE_FACTORY_ZHD_HISIND);
                listFactory.add(FactoryType.TYPE_FACTORY_ZHD_TS);
                listFactory.add(FactoryType.TYPE_FACTORY_TOPCON);
                listFactory.add(FactoryType.TYPE_FACTORY_SOKKIA);
                listFactory.add(FactoryType.TYPE_FACTORY_TRIMBLE);
                listFactory.add(FactoryType.TYPE_FACTORY_FOIF);
                listFactory.add(FactoryType.TYPE_FACTORY_PENTAX);
                listFactory.add(FactoryType.TYPE_FACTORY_KQGEO);
                listFactory.add(FactoryType.TYPE_FACTORY_GENEQ);
                listFactory.add(FactoryType.TYPE_FACTORY_EMLID_REACH);
                listFactory.add(FactoryType.TYPE_FACTORY_HOWAY_GIS);
                listFactory.add(FactoryType.TYPE_FACTORY_GEOBOX);
                listFactory.add(FactoryType.TYPE_FACTORY_NORTH);
                listFactory.add(FactoryType.TYPE_FACTORY_OTHER);
                break;

            // Both variants get one entry with no TYPE_FACTORY_OTHER. Only
            // APP_ID_SURVEY_GEO_POSITION also has a total-station list.
            case APP_ID_SURVEY_GEO_POSITION:
            case APP_ID_SURVEY_GEO_POSITION_MUYA:
                listFactory.add(FactoryType.TYPE_FACTORY_GEO_POSITION);
                break;

            case APP_ID_SURVEY_SOUTH_GEOPAD:
                listFactory.add(FactoryType.TYPE_FACTORY_SOUTH);
                listFactory.add(FactoryType.TYPE_FACTORY_SOUTH_KOLIDA);
                listFactory.add(FactoryType.TYPE_FACTORY_SOUTH_RUIDE);
                listFactory.add(FactoryType.TYPE_FACTORY_SOUTH_SANDING);
                listFactory.add(FactoryType.TYPE_FACTORY_STONEX);
                listFactory.add(FactoryType.TYPE_FACTORY_UNISTRONG);
                listFactory.add(FactoryType.TYPE_FACTORY_OTHER);
                break;

            // This variant gets only TYPE_FACTORY_OTHER.
            case APP_ID_SURVEY_SOUTH_CH:
                listFactory.add(FactoryType.TYPE_FACTORY_OTHER);
                break;

            case APP_ID_X_SURVEY:
                listFactory.add(FactoryType.TYPE_FACTORY_SOUTH);
                listFactory.add(FactoryType.TYPE_FACTORY_SOUTH_KOLIDA);
                listFactory.add(FactoryType.TYPE_FACTORY_SOUTH_RUIDE);
                listFactory.add(FactoryType.TYPE_FACTORY_SOUTH_SANDING);
                listFactory.add(FactoryType.TYPE_FACTORY_STONEX);
                listFactory.add(FactoryType.TYPE_FACTORY_UNISTRONG);
                // Whether TYPE_FACTORY_QIANXUN is added depends on where indexOf finds the digit
                // string in the serial prefix from SoftwareAuthorization; only a position above
                // zero adds it. When it is added, every later entry moves down one.
                if (SoftwareAuthorization.getInstance().getSerialPrefix().indexOf("2021100302418") > 0) {
                    listFactory.add(FactoryType.TYPE_FACTORY_QIANXUN);
                }
                listFactory.add(FactoryType.TYPE_FACTORY_ESURVEY);
                listFactory.add(FactoryType.TYPE_FACTORY_HEMISPHERE);
                listFactory.add(FactoryType.TYPE_FACTORY_GEOMAX);
                listFactory.add(FactoryType.TYPE_FACTORY_ZHD);
                listFactory.add(FactoryType.TYPE_FACTORY_ZHD_HUAXING);
                listFactory.add(FactoryType.TYPE_FACTORY_ZHD_HISIND);
                listFactory.add(FactoryType.TYPE_FACTORY_ZHD_TS);
                listFactory.add(FactoryType.TYPE_FACTORY_ZX);
                listFactory.add(FactoryType.TYPE_FACTORY_TERSUS);
                listFactory.add(FactoryType.TYPE_FACTORY_JIEBO);
                listFactory.add(FactoryType.TYPE_FACTORY_FMI);
                listFactory.add(FactoryType.TYPE_FACTORY_COM_NAV);
                listFactory.add(FactoryType.TYPE_FACTORY_GOOD_SURVEY);
                listFactory.add(FactoryType.TYPE_FACTORY_DA_DAO);
                listFactory.add(FactoryType.TYPE_FACTORY_GEOFIX);
                listFactory.add(FactoryType.TYPE_FACTORY_ICEGPS);
                listFactory.add(FactoryType.TYPE_FACTORY_TOPCON);
                listFactory.add(FactoryType.TYPE_FACTORY_SOKKIA);
                listFactory.add(FactoryType.TYPE_FACTORY_GINTEC);
                listFactory.add(FactoryType.TYPE_FACTORY_GEODEX);
                listFactory.add(FactoryType.TYPE_FACTORY_TRIMBLE);
                listFactory.add(FactoryType.TYPE_FACTORY_FOIF);
                listFactory.add(FactoryType.TYPE_FACTORY_PENTAX);
                listFactory.add(FactoryType.TYPE_FACTORY_EMLID_REACH);
                listFactory.add(FactoryType.TYPE_FACTORY_LOVD);
                listFactory.add(FactoryType.TYPE_FACTORY_KQGEO);
                listFactory.add(FactoryType.TYPE_FACTORY_OTHER);
                break;

            case APP_ID_SURVEY_GZG_GNSS:
                listFactory.add(FactoryType.TYPE_FACTORY_GZG_GNSS);
                listFactory.add(FactoryType.TYPE_FACTORY_OTHER);
                break;

            // Reached only by APP_ID_SURVEY_SOUTH and its KOLIDA, RUIDE and SVNDING variants,
            // since every other constant has a case above.
            default:
                listFactory.add(FactoryType.TYPE_FACTORY_GEO);
                listFactory.add(FactoryType.TYPE_FACTORY_OTHER);
                break;
        }

        return listFactory;
    }

    /**
     * Total-station counterpart of getFactoryTypes. Unlike it, the default branch adds nothing, so
     * the list is empty for every variant without a case, and isDirectConnect relies on that.
     * Three cases add one brand entry and no TYPE_FACTORY_OTHER.
     */
    private ArrayList<FactoryType> getTpsFactoryTypes() {
        ArrayList<FactoryType> listFactory = new ArrayList<>();

        switch (this) {
            case APP_ID_SURVEY_DI_MAP:
                listFactory.add(FactoryType.TYPE_FACTORY_ALPHA);
                break;

            case APP_ID_SURVEY_GEO_POSITION:
                listFactory.add(FactoryType.TYPE_FACTORY_SOUTH);
                listFactory.add(FactoryType.TYPE_FACTORY_SOUTH_KOLIDA);
                listFactory.add(FactoryType.TYPE_FACTORY_FOIF);
                listFactory.add(FactoryType.TYPE_FACTORY_ZHD);
                listFactory.add(FactoryType.TYPE_FACTORY_TRIMBLE);
                listFactory.add(FactoryType.TYPE_FACTORY_SOKKIA);
                listFactory.add(FactoryType.TYPE_FACTORY_TOPCON);
                listFactory.add(FactoryType.TYPE_FACTORY_OTHER);
                break;

            case APP_ID_SURVEY_MERIDIAN:
                listFactory.add(FactoryType.TYPE_FACTORY_MERIDIAN);
                listFactory.add(FactoryType.TYPE_FACTORY_SOUTH);
                listFactory.add(FactoryType.TYPE_FACTORY_SOUTH_KOLIDA);
                listFactory.add(FactoryType.TYPE_FACTORY_STONEX);
                listFactory.add(FactoryType.TYPE_FACTORY_FOIF);
                listFactory.add(FactoryType.TYPE_FACTORY_ZHD);
                listFactory.add(FactoryType.TYPE_FACTORY_HUACE);
                listFactory.add(FactoryType.TYPE_FACTORY_TOPCON);
                listFactory.add(FactoryType.TYPE_FACTORY_TRIMBLE);
                listFactory.add(FactoryType.TYPE_FACTORY_SOKKIA);
                listFactory.add(FactoryType.TYPE_FACTORY_GEOMAX);
                listFactory.add(FactoryType.TYPE_FACTORY_OTHER);
                break;

            // Three variants share this ten-entry list.
            case APP_ID_X_SURVEY:
            case APP_ID_X_SURVEY_C:
            case APP_ID_SURVEY_DEVECENT:
                listFactory.add(FactoryType.TYPE_FACTORY_SOUTH);
                listFactory.add(FactoryType.TYPE_FACTORY_SOUTH_KOLIDA);
                listFactory.add(FactoryType.TYPE_FACTORY_STONEX);
                listFactory.add(FactoryType.TYPE_FACTORY_FOIF);
                listFactory.add(FactoryType.TYPE_FACTORY_ZHD);
                listFactory.add(FactoryType.TYPE_FACTORY_HUACE);
                listFactory.add(FactoryType.TYPE_FACTORY_TOPCON);
                listFactory.add(FactoryType.TYPE_FACTORY_TRIMBLE);
                listFactory.add(FactoryType.TYPE_FACTORY_SOKKIA);
                listFactory.add(FactoryType.TYPE_FACTORY_OTHER);
                break;

            // These two variants get one brand entry and no TYPE_FACTORY_OTHER.
            // APP_ID_SURVEY_SINGULAR_PAD, which isCompactPad groups with them, also gets
            // TYPE_FACTORY_OTHER.
            case APP_ID_SURVEY_FENNEL_CONSTRUCT:
                listFactory.add(FactoryType.TYPE_FACTORY_FENNEL_CONSTRUCT);
                break;

            case APP_ID_SURVEY_GEOMATOS:
                listFactory.add(FactoryType.TYPE_FACTORY_GEOMATOS);
                break;

            case APP_ID_SURVEY_SINGULAR_PAD:
                listFactory.add(FactoryType.TYPE_FACTORY_SINGULAR);
                listFactory.add(FactoryType.TYPE_FACTORY_OTHER);
                break;

            case APP_ID_SURVEY_CARTOCAD:
                listFactory.add(FactoryType.TYPE_FACTORY_SOUTH);
                listFactory.add(FactoryType.TYPE_FACTORY_ZHD);
                listFactory.add(FactoryType.TYPE_FACTORY_TRIMBLE);
                listFactory.add(FactoryType.TYPE_FACTORY_OTHER);
                break;

            case APP_ID_SURVEY_GINTEC:
                listFactory.add(FactoryType.TYPE_FACTORY_GINTEC);
                listFactory.add(FactoryType.TYPE_FACTORY_OTHER);
                break;

            case APP_ID_SURVEY_SOUTH_GEOPAD:
                listFactory.add(FactoryType.TYPE_FACTORY_SOUTH);
                listFactory.add(FactoryType.TYPE_FACTORY_SOUTH_KOLIDA);
                listFactory.add(FactoryType.TYPE_FACTORY_OTHER);
                break;

            // Seven isAlphaGeo variants share this list. APP_ID_SURVEY_ALPHA_HORIZON and
            // APP_ID_SURVEY_ALPHA_LEVEL_PRO are not among them and get an empty list.
            case APP_ID_X_SURVEY_F:
            case APP_ID_SURVEY_ALPHA_SURVPAL:
            case APP_ID_SURVEY_ALPHA_SURPRO_G:
            case APP_ID_SURVEY_ART_GEO:
            case APP_ID_SURVEY_FOR_GEO:
            case APP_ID_SURVEY_ALPHA_SURPRO:
            case APP_ID_SURVEY_ALPHA_TRUST:
                listFactory.add(FactoryType.TYPE_FACTORY_ALPHA_GEO);
                listFactory.add(FactoryType.TYPE_FACTORY_SOUTH);
                listFactory.add(FactoryType.TYPE_FACTORY_SOUTH_KOLIDA);
                listFactory.add(FactoryType.TYPE_FACTORY_SOUTH_SANDING);
                listFactory.add(FactoryType.TYPE_FACTORY_FOIF);
                listFactory.add(FactoryType.TYPE_FACTORY_TRIMBLE);
                listFactory.add(FactoryType.TYPE_FACTORY_SOKKIA);
                listFactory.add(FactoryType.TYPE_FACTORY_TOPCON);
                listFactory.add(FactoryType.TYPE_FACTORY_OTHER);
                break;

            // Every variant without a case, APP_ID_UNKNOWN included, gets an empty list.
            default:
                break;
        }

        return listFactory;
    }

    /**
     * Groups variants under a shared short name, so many return the same value; for example, eight
     * variants map to "Custom". Only five constants reach the default.
     */
    public String getShortName() {
        switch (this) {
            case APP_ID_LOCATION_SERVER:
                return "LocationServer";

            case APP_ID_FACTORY_CALIBRATION:
                return "Calibration";

            case APP_ID_MINI_SURVEY_TERSUS:
            case APP_ID_SURVEY_TERSUS_BEIDOU:
            case APP_ID_SURVEY_TERSUS:
                return "Tersus";

            case APP_ID_MINI_SURVEY_JIEBO:
            case APP_ID_MINI_SURVEY:
                return "MiniSurvey";

            case APP_ID_PILING_SUNNAV:
            case APP_ID_SURVEY_SUNNAV_QX:
            case APP_ID_SURVEY_SUNNAV:
            case APP_ID_SURVEY_VERTAX_NAV:
                // APP_ID_SURVEY_VERTAX_NAV joins this group, in line with its shared product code
                // 6.
                return "SunNav";

            case APP_ID_X_PILING:
                return "XPiling";

            case APP_ID_SURVEY_CUSTOMIZE_A:
            case APP_ID_SURVEY_CUSTOMIZE_B:
            case APP_ID_SURVEY_CUSTOMIZE:
                return "Customize";

            case APP_ID_SURVEY_K_PAD:
            case APP_ID_SURVEY_GZG_GNSS:
            case APP_ID_SURVEY_FIELDER:
            case APP_ID_SURVEY_PILOT_SURV:
            case APP_ID_SURVEY_SUPER_SURVEY:
            case APP_ID_SURVEY_GEODEX:
            case APP_ID_SURVEY_GEOFIX:
            case APP_ID_SURVEY_CUSTOM:
                return "Custom";

            case APP_ID_SURVEY_GINTEC:
            case APP_ID_SURVEY_CARTOCAD:
                return "Gintec";

            // A short name of its own, separate from the one the isAlphaGeo variants share below.
            case APP_ID_SURVEY_DI_MAP:
                return "AlphaSurvey";

            case APP_ID_SURVEY_PING_GIS:
                return "Stonex";

            case APP_ID_SURVEY_ALPHA_LEVEL_PRO:
            case APP_ID_SURVEY_ALPHA_HORIZON:
            case APP_ID_SURVEY_ALPHA_SURPRO:
            case APP_ID_SURVEY_ALPHA_SURPRO_G:
            case APP_ID_SURVEY_ART_GEO:
            case APP_ID_SURVEY_FOR_GEO:
            case APP_ID_SURVEY_ALPHA_TRUST:
            case APP_ID_SURVEY_ALPHA_SURVPAL:
            case APP_ID_X_SURVEY_F:
                return "AlphaGeo";

            case APP_ID_SURVEY_GOOD_SURVEY:
                return "GoodSurvey";

            case APP_ID_SURVEY_GUOQING_SURMAP:
                return "GuoQing";

            case APP_ID_SURVEY_GEO_POSITION_MUYA:
            case APP_ID_SURVEY_GEO_POSITION:
                return "SurveySpace";

            case APP_ID_SURVEY_MERIDIAN:
            case APP_ID_SURVEY_MERIDIAN_NFIELD:
                return "DaDao";

            case APP_ID_SURVEY_TAIXUAN:
            case APP_ID_SURVEY_TAIXUAN_JINGDIAN:
            case APP_ID_SURVEY_CLOUD_MAP:
            case APP_ID_SURVEY_TAIXUAN_KPL:
            case APP_ID_SURVEY_TAIXUAN_GONGTU:
                return "TaiXuan";

            case APP_ID_X_SURVEY_PRO:
            case APP_ID_X_SURVEY:
                return "XSurvey";

            case APP_ID_SURVEY_DEVECENT:
            case APP_ID_SURVEY_ZX_KPL_SURVEY:
            case APP_ID_SURVEY_ZX_MERIDIAN:
            case APP_ID_SURVEY_ZX_GEOSURVEY:
            case APP_ID_SURVEY_ZX_NAVIGO:
            case APP_ID_SURVEY_TOKNAV:
            case APP_ID_SURVEY_PENTAX:
            case APP_ID_SURVEY_XFIELD:
                return "Devecent";

            case APP_ID_SURVEY_QXWZ:
                return "QXWZ";

            case APP_ID_SURVEY_ALLYNAV_LOGO:
            case APP_ID_SURVEY_ALLYNAV:
                return "AllyNav";

            // APP_ID_X_SURVEY_C has its own short name, while APP_ID_X_SURVEY and
            // APP_ID_X_SURVEY_PRO share one.
            case APP_ID_X_SURVEY_C:
                return "XSurvey_C";

            case APP_ID_SURVEY_SOUTH_GEOPAD:
                return "GeoPad";

            case APP_ID_SURVEY_GEOMATOS:
            case APP_ID_SURVEY_FENNEL_CONSTRUCT:
            case APP_ID_SURVEY_SINGULAR_PAD:
                return "SingularPad";

            case APP_ID_SURVEY_SOUTH_CH:
                return "SouthCH";

            // Reached by APP_ID_UNKNOWN and by APP_ID_SURVEY_SOUTH with its KOLIDA, RUIDE and
            // SVNDING variants.
            default:
                return "Undefined";
        }
    }

    public boolean isCloudOrPro() {
        switch (this) {
            case APP_ID_X_SURVEY_PRO:
            case APP_ID_SURVEY_CLOUD_MAP:
                return true;

            default:
                return false;
        }
    }

    /**
     * Decides from the variant, AppHelper.isTpsDevice and the current DeviceCommand command type,
     * both read on each call. On a total-station device the answer is true for legacy variants,
     * APP_ID_SURVEY_ALPHA_LEVEL_PRO and the eight-variant group. It is false for APP_ID_X_SURVEY,
     * APP_ID_SURVEY_K_PAD and every variant in the default branch.
     */
    public boolean isStationLinkRequired() {
        // Legacy variants never look at the command type; the answer is just whether the device is
        // a total station.
        if (isLegacyType()) {
            return AppHelper.isTpsDevice();
        } else {
            switch (this) {
                case APP_ID_X_SURVEY:
                case APP_ID_SURVEY_K_PAD:
                    // These two variants never need the link, whatever the device or command type.
                    return false;

                // The braces keep levelCommandType local to this case. The later cases declare
                // their locals in the shared switch scope, which is why those need the distinct
                // names commandType and commandType2.
                case APP_ID_SURVEY_ALPHA_LEVEL_PRO: {
                    if (AppHelper.isTpsDevice()) return true;

                    CommandType levelCommandType = DeviceCommand.getInstance().getCommandType();
                    // Off a total-station device, only the two command types tested here give
                    // true; TYPE_COMMAND_NMEA, for example, gives false.
                    if ((levelCommandType == CommandType.TYPE_COMMAND_TRIMBLE) || (levelCommandType == CommandType.TYPE_COMMAND_SOKKIA)) return true;

                    return false;
                }

                case APP_ID_SURVEY_DEVECENT:
                case APP_ID_SURVEY_TOKNAV:
                case APP_ID_SURVEY_PENTAX:
                case APP_ID_SURVEY_XFIELD:
                case APP_ID_SURVEY_ZX_MERIDIAN:
                case APP_ID_SURVEY_ZX_GEOSURVEY:
                case APP_ID_SURVEY_ZX_NAVIGO:
                case APP_ID_SURVEY_ZX_KPL_SURVEY:
                    // The reverse of the default branch: a total-station device always needs the
                    // link.
                    if (AppHelper.isTpsDevice()) return true;

                    CommandType commandType = DeviceCommand.getInstance().getCommandType();
                    // Off a total-station device, only these four command types skip the link. Any
                    // other CommandType value, including one added later, counts as needing it.
                    if ((commandType == CommandType.TYPE_COMMAND_ZX) || (commandType == CommandType.TYPE_COMMAND_LOCAL) || (commandType ==
                            CommandType.TYPE_COMMAND_NMEA) || (commandType == CommandType.TYPE_COMMAND_UNKNOWN)) {
                        return false;
                    } else {
                        return true;
                    }

                default:
                    // In the default branch a total-station device means no link, the opposite of
                    // the group above.
                    if (AppHelper.isTpsDevice()) {
                        return false;
                    }
                    // Only read off a total-station device, after the early return above.
                    CommandType commandType2 = DeviceCommand.getInstance().getCommandType();
                    if ((commandType2 == CommandType.TYPE_COMMAND_TRIMBLE) || (commandType2 == CommandType.TYPE_COMMAND_SOKKIA)) return true;

                    return false;
            }
        }
    }

    /**
     * Only two groups can ever return true. The long list accepts a menu whose code is 128 to 191
     * inclusive, unless it is one of five excluded point-survey and stakeout types;
     * APP_ID_SURVEY_CUSTOMIZE accepts only MENU_TYPE_SURVEY_CUSTOM_1. A non-excluded menu with
     * code 150 is available; code 192 is not. For the listed variants, a null menuType throws when
     * getCode is called.
     */
    public boolean isMenuAvailable(MenuType menuType) {
        switch (this) {
            case APP_ID_LOCATION_SERVER:
            case APP_ID_SURVEY_GEO_POSITION:
            case APP_ID_SURVEY_GEO_POSITION_MUYA:
            case APP_ID_SURVEY_MERIDIAN:
            case APP_ID_SURVEY_MERIDIAN_NFIELD:
            case APP_ID_MINI_SURVEY:
            case APP_ID_MINI_SURVEY_JIEBO:
            case APP_ID_MINI_SURVEY_TERSUS:
            case APP_ID_SURVEY_PING_GIS:
            case APP_ID_SURVEY_TAIXUAN:
            case APP_ID_SURVEY_TAIXUAN_KPL:
            case APP_ID_SURVEY_TAIXUAN_GONGTU:
            case APP_ID_SURVEY_TAIXUAN_JINGDIAN:
            case APP_ID_SURVEY_CLOUD_MAP:
            case APP_ID_SURVEY_FENNEL_CONSTRUCT:
            case APP_ID_SURVEY_SINGULAR_PAD:
            case APP_ID_SURVEY_GEOMATOS:
            case APP_ID_SURVEY_SUNNAV:
            case APP_ID_SURVEY_VERTAX_NAV:
            case APP_ID_SURVEY_SUNNAV_QX:
            case APP_ID_SURVEY_SOUTH_CH:
                // The exclusions only matter for menu types whose code lies inside the range;
                // anything outside it is already rejected.
                if ((menuType.getCode() >= 128) && (menuType.getCode() <= 191)) {
                    if ((MenuType.MENU_TYPE_SURVEY_POINT_SURVEY != menuType) &&
                            (MenuType.MENU_TYPE_SURVEY_POINT_SURVEY_TEXT != menuType) &&
                            (MenuType.MENU_TYPE_SURVEY_POINT_STATEOUT != menuType) &&
                            (MenuType.MENU_TYPE_SURVEY_LINE_STATEOUT != menuType) &&
                            (MenuType.MENU_TYPE_CAD_STAKEOUT_FUNCTION != menuType)) {
                        return true;
                    }
                }

                // Leaves the switch for the shared false when the code is out of range or names an
                // excluded menu.
                break;

            case APP_ID_SURVEY_CUSTOMIZE:
                // The constant is on the left, so a null menuType gives false for this variant
                // without throwing.
                if (MenuType.MENU_TYPE_SURVEY_CUSTOM_1 == menuType) return true;
                break;

            default:
                break;
        }

        return false;
    }

    /**
     * Total-station support: a build with a total-station factory list connects to a total
     * station as well as to a GNSS receiver.
     */
    public boolean isDirectConnect() {
        // Builds the whole total-station list just to test whether it is empty. The result is true
        // for the nineteen variants that have a case in getTpsFactoryTypes and false for all
        // others, such as APP_ID_SURVEY_ALPHA_HORIZON.
        return !getTpsFactoryTypes().isEmpty();
    }

    /**
     * No constant is listed for the switches below, so each one answers one value for every build,
     * save the point and line style switches, which the default APP_ID_SURVEY_ART_GEO answers true.
     */
    public boolean hasAutoSurveyAzimuth() {
        return false;
    }

    public boolean hasMoreProjectParams() {
        return false;
    }

    public boolean hasRadioAntennaPrompt() {
        return false;
    }

    public boolean isAntennaTypeDisplayed() {
        return false;
    }

    public boolean isAssistEnabled() {
        return false;
    }

    public boolean isAutoConnectCode() {
        return false;
    }

    public boolean isBaselineDisplay() {
        return false;
    }

    public boolean isBearingInputEnabled() {
        return false;
    }

    public boolean isBlockSymbolEnabled() {
        return false;
    }

    public boolean isButtonLayoutHidden() {
        return false;
    }

    public boolean isCadLayerEnabled() {
        return false;
    }

    public boolean isCadStakeout() {
        return false;
    }

    public boolean isCadSurvey() {
        return false;
    }

    public boolean isCgcs2000v2Supported() {
        return false;
    }

    public boolean isCheckMode() {
        return false;
    }

    public boolean isCloseMenuEnabled() {
        return false;
    }

    public boolean isCloudShareRestricted() {
        return false;
    }

    public boolean isCloudShareUnavailable() {
        return false;
    }

    public boolean isCodeSortEnabled() {
        return false;
    }

    public boolean isControlPointEnabled() {
        return false;
    }

    public boolean isCorrectCalculateEnabled() {
        return false;
    }

    public boolean isCrossSectionSlopeHidden() {
        return false;
    }

    public boolean isCustomUnitEnabled() {
        return false;
    }

    public boolean isDataFilterSupported() {
        return false;
    }

    public boolean isDualLocationEnabled() {
        return false;
    }

    public boolean isExportCoordSystemEnabled() {
        return false;
    }

    public boolean isExportShareAppDefault() {
        return false;
    }

    public boolean isExtraFormatsEnabled() {
        return false;
    }

    public boolean isFeatureEnabled() {
        return false;
    }

    public boolean isFullItrfListEnabled() {
        return false;
    }

    public boolean isFullVersion() {
        return false;
    }

    public boolean isInternationalVersion() {
        return false;
    }

    public boolean isItrfParamHidden() {
        return false;
    }

    public boolean isKeepPointEnabled() {
        return false;
    }

    public boolean isLatLonFormatVisible() {
        return false;
    }

    /**
     * Returns false even for APP_ID_SURVEY_ART_GEO, for which isLineStyleSupported is true, so a
     * check that needs both is false for every variant.
     */
    public boolean isLineStyleEnabled() {
        return false;
    }

    public boolean isLineStyleSupported() {
        return this == APP_ID_SURVEY_ART_GEO;
    }

    public boolean isLiteMode() {
        return false;
    }

    public boolean isMapSurveyEnabled() {
        return false;
    }

    public boolean isNoneItemEnabled() {
        return false;
    }

    public boolean isOemBrand() {
        return false;
    }

    /**
     * The only switch in this run that returns true, and it does so for every variant.
     */
    public boolean isOverTimeCheckEnabled() {
        return true;
    }

    public boolean isPointInputLimited() {
        return false;
    }

    public boolean isPointStyleSupported() {
        return this == APP_ID_SURVEY_ART_GEO;
    }

    public boolean isProjectManageEnabled() {
        return false;
    }

    public boolean isRegionLimited() {
        return false;
    }

    public boolean isRegionalFormatsEnabled() {
        return false;
    }

    public boolean isRestrictedEdition() {
        return false;
    }

    public boolean isRoadConstruction() {
        return false;
    }

    public boolean isRoadStakePointOnly() {
        return false;
    }

    public boolean isRtcm32Default() {
        return false;
    }

    public boolean isSdkEnabled() {
        return false;
    }

    public boolean isSelectButtonOnRight() {
        return false;
    }

    public boolean isServiceOpen() {
        return false;
    }

    public boolean isShareSupported() {
        return false;
    }

    public boolean isSimpleMode() {
        return false;
    }

    public boolean isSimplifiedEdition() {
        return false;
    }

    public boolean isSpecialEdition() {
        return false;
    }

    public boolean isStakeoutMode() {
        return false;
    }

    public boolean isStyleEnabled() {
        return false;
    }

    public boolean isStyleVisible() {
        return false;
    }

    public boolean isSurveyEnabledByDefault() {
        return false;
    }

    public boolean isSurveyModeEnabled() {
        return false;
    }

    public boolean isSurveyPro() {
        return false;
    }

    public boolean isSystemSettingV2() {
        return false;
    }

    public boolean isTransectDisabled() {
        return false;
    }

    public boolean isVerticalCorrection() {
        return false;
    }

    public boolean isWmsMapDisabled() {
        return false;
    }

    public boolean isWmsMapHidden() {
        return false;
    }

    /**
     * Unlike isStationLinkRequired, which varies with device and command type, this is false for
     * every variant.
     */
    public boolean requiresDeviceConnection() {
        return false;
    }

    public boolean showsNewProjectOptions() {
        return false;
    }

    public boolean skipsDefaultProjectParams() {
        return false;
    }

    public boolean supportsArDistance() {
        return false;
    }

    /**
     * False even for the two variants that isCloudOrPro marks.
     */
    public boolean supportsCloudConnect() {
        return false;
    }

    public boolean supportsJsonFormat() {
        return false;
    }

    public boolean supportsProjectTemplate() {
        return false;
    }

    public boolean useAlternatePresets() {
        return false;
    }

    public boolean useFourParamConvertDefaults() {
        return false;
    }

    public boolean useFullCoordinateSystemEditor() {
        return false;
    }

    public boolean useStrictConvertDefaults() {
        return false;
    }

    public boolean usesAltimetryIconForSlanting() {
        return false;
    }

    public boolean usesPointListSelect() {
        return false;
    }

    /**
     * Returns a boolean, false for every variant, not a date value.
     */
    public boolean getSoftwareExpireDate() {
        return false;
    }

    public boolean prefersSingleRtkModel() {
        return false;
    }

    /**
     * False for every variant, including the nineteen for which isDirectConnect is true.
     */
    public boolean hasExtendedTpsModels() {
        return false;
    }
}
