/*
 * Maps stored integer language codes to enum constants, each of which yields a Locale, a label for
 * the language chooser, and can push its locale into an Android Context. fromCode and
 * fromLegacyCode turn persisted numbers into constants, getLocale builds a Locale and caches it on
 * the constant, and applyLocale writes that Locale into the context's resource Configuration.
 * Because enum constants are singletons, the cached Locale is shared by every caller in the
 * process. Codes do not follow declaration order, so a constant's code and its ordinal can differ.
 */
package com.melvilor.base;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.alpha.surpro.R;

import java.util.Locale;

/**
 * Represents the app display language type.
 */
public enum LanguageType {

    LANGUAGE_TYPE_AUTO(0),
    LANGUAGE_TYPE_ENGLISH(1),
    LANGUAGE_TYPE_CHINESE(2),
    /**
     * Code 9 sits fourth in declaration order, so ordinals 3 to 9 carry codes one off from their
     * position until ITALIAN realigns them at 10.
     */
    LANGUAGE_TYPE_CHINESE_TAIWAN(9),
    LANGUAGE_TYPE_PROTUGUESE(3),
    LANGUAGE_TYPE_KOREAN(4),
    LANGUAGE_TYPE_POLISH(5),
    LANGUAGE_TYPE_ESPANOL(6),
    LANGUAGE_TYPE_TURKEY(7),
    LANGUAGE_TYPE_RUSSIAN(8),
    LANGUAGE_TYPE_ITALIAN(10),
    LANGUAGE_TYPE_JAPANESE(11),
    LANGUAGE_TYPE_HUNGARIAN(12),
    LANGUAGE_TYPE_SWEDEN(13),
    LANGUAGE_TYPE_SERBIAN(14),
    LANGUAGE_TYPE_GREECE(15),
    LANGUAGE_TYPE_FRENCH(16),
    /**
     * Code 17 is unused, so every later constant's code is one above its ordinal and fromCode(17)
     * falls back to AUTO.
     */
    LANGUAGE_TYPE_BULGARIAN(18),
    LANGUAGE_TYPE_SLOVAKIA(19),
    LANGUAGE_TYPE_CZECH(20),
    LANGUAGE_TYPE_PERSIAN(21),
    LANGUAGE_TYPE_VIETNAMESE(22),
    LANGUAGE_TYPE_GERMAN(23),
    LANGUAGE_TYPE_ROMANIAN(24),
    LANGUAGE_TYPE_INDONESIAN(25),
    LANGUAGE_TYPE_CAMBODIA(26),
    LANGUAGE_TYPE_UKRAINE(27),
    LANGUAGE_TYPE_LATVIAN(28),
    LANGUAGE_TYPE_ESTONIAN(29),
    LANGUAGE_TYPE_LITHUANIAN(30),
    LANGUAGE_TYPE_ARABIC(31),
    LANGUAGE_TYPE_FINNISH(32),
    LANGUAGE_TYPE_DUTCH(33),
    LANGUAGE_TYPE_DANISH(34),
    LANGUAGE_TYPE_THAI(35),
    LANGUAGE_TYPE_HEBREW(36);

    private final int code;

    LanguageType(int code) {
        this.code = code;
    }

    /** Resolve an integer code; unknown codes give {@link #LANGUAGE_TYPE_AUTO}. */
    public static LanguageType fromCode(int code) {
        LanguageType[] types = LanguageType.class.getEnumConstants();
        // Fast path for codes that equal the constant's ordinal; the code check guards the shifted
        // ranges. Example: fromCode(9) finds types[9] is RUSSIAN with code 8, so it falls through
        // to the scan, which returns CHINESE_TAIWAN.
        if (code < types.length && code >= 0 && types[code].code == code) {
            return types[code];
        }
        for (LanguageType t : types) {
            if (t.code == code) return t;
        }
        // Negative, unused or out-of-range codes end here, and AUTO then resolves to the device
        // default locale.
        return LANGUAGE_TYPE_AUTO;
    }

    /** Resolve from a legacy mode: 1→CHINESE, 2→ENGLISH, 3→JAPANESE, anything else→AUTO. */
    public static LanguageType fromLegacyCode(int legacyCode) {
        // Legacy numbering is a separate scheme: legacy 1 means Chinese while fromCode(1) means
        // English, so the two must not be mixed.
        switch (legacyCode) {
            case 1: return LANGUAGE_TYPE_CHINESE;
            case 2: return LANGUAGE_TYPE_ENGLISH;
            case 3: return LANGUAGE_TYPE_JAPANESE;
            default: return LANGUAGE_TYPE_AUTO;
        }
    }

    /** Return the integer code. */
    public int getCode() { return code; }

    /** Cached {@link Locale} instance. LANGUAGE_TYPE_AUTO uses the device default. */
    private Locale cachedLocale = null;

    /**
     * Return the {@link Locale} for this language type.
     */
    public Locale getLocale() {
        // AUTO is excluded so each call re-reads the current device default instead of a value
        // frozen at first use.
        if (cachedLocale != null && LANGUAGE_TYPE_AUTO != this) {
            return cachedLocale;
        }

        // Every constant except AUTO has its own case below, so the default branch is reached only
        // by AUTO, and it returns before the cache store.
        Locale locale;
        switch (this) {
            case LANGUAGE_TYPE_ENGLISH:        locale = Locale.ENGLISH; break;
            case LANGUAGE_TYPE_CHINESE:       locale = Locale.CHINESE; break;
            case LANGUAGE_TYPE_CHINESE_TAIWAN: locale = Locale.TAIWAN; break;
            case LANGUAGE_TYPE_PROTUGUESE:     locale = new Locale("pt"); break;
            case LANGUAGE_TYPE_KOREAN:         locale = Locale.KOREAN; break;
            case LANGUAGE_TYPE_POLISH:         locale = new Locale("pl"); break;
            case LANGUAGE_TYPE_ESPANOL:        locale = new Locale("es"); break;
            case LANGUAGE_TYPE_TURKEY:         locale = new Locale("tr"); break;
            case LANGUAGE_TYPE_RUSSIAN:        locale = new Locale("ru"); break;
            case LANGUAGE_TYPE_ITALIAN:        locale = new Locale("it"); break;
            case LANGUAGE_TYPE_JAPANESE:       locale = new Locale("ja"); break;
            case LANGUAGE_TYPE_HUNGARIAN:      locale = new Locale("hu"); break;
            case LANGUAGE_TYPE_SWEDEN:         locale = new Locale("sv"); break;
            case LANGUAGE_TYPE_SERBIAN:        locale = new Locale("sr"); break;
            case LANGUAGE_TYPE_GREECE:         locale = new Locale("el"); break;
            case LANGUAGE_TYPE_FRENCH:         locale = new Locale("fr"); break;
            case LANGUAGE_TYPE_BULGARIAN:      locale = new Locale("bg"); break;
            case LANGUAGE_TYPE_SLOVAKIA:       locale = new Locale("sk"); break;
            case LANGUAGE_TYPE_CZECH:          locale = new Locale("cs"); break;
            case LANGUAGE_TYPE_PERSIAN:        locale = new Locale("fa"); break;
            case LANGUAGE_TYPE_VIETNAMESE:     locale = new Locale("vi"); break;
            case LANGUAGE_TYPE_GERMAN:         locale = new Locale("de"); break;
            case LANGUAGE_TYPE_ROMANIAN:       locale = new Locale("ro"); break;
            // "in" is the older ISO 639 code for Indonesian, which java.util.Locale has
            // traditionally used internally in place of "id".
            case LANGUAGE_TYPE_INDONESIAN:      locale = new Locale("in"); break;
            case LANGUAGE_TYPE_CAMBODIA:       locale = new Locale("km"); break;
            case LANGUAGE_TYPE_UKRAINE:        locale = new Locale("uk"); break;
            case LANGUAGE_TYPE_LATVIAN:        locale = new Locale("lv"); break;
            case LANGUAGE_TYPE_ESTONIAN:       locale = new Locale("et"); break;
            case LANGUAGE_TYPE_LITHUANIAN:    locale = new Locale("lt"); break;
            case LANGUAGE_TYPE_ARABIC:         locale = new Locale("ar"); break;
            case LANGUAGE_TYPE_FINNISH:        locale = new Locale("fi"); break;
            case LANGUAGE_TYPE_DUTCH:          locale = new Locale("nl"); break;
            case LANGUAGE_TYPE_DANISH:         locale = new Locale("da"); break;
            case LANGUAGE_TYPE_THAI:          locale = new Locale("th"); break;
            // "iw" is likewise the older ISO 639 code for Hebrew, the form Locale has
            // traditionally used in place of "he".
            case LANGUAGE_TYPE_HEBREW:        locale = new Locale("iw"); break;
            default:                          return Locale.getDefault();
        }
        // The cache is written without synchronization; two threads racing here each build an
        // equal Locale for the same constant, and either may end up stored.
        cachedLocale = locale;
        return locale;
    }

    /**
     * Return the display name shown to the user in the language chooser.
     */
    public String getDisplayName() {
        switch (this) {
            // Only AUTO's label comes from resources, so it follows the applied locale; the rest
            // are fixed strings, mostly in each language's own script, so a user can find their
            // language whatever locale is active.
            case LANGUAGE_TYPE_AUTO:           return AppHelper.getStringById(R.string.string_language_type_auto);
            case LANGUAGE_TYPE_ENGLISH:        return "English";
            case LANGUAGE_TYPE_CHINESE:       return "中文(简体)";
            case LANGUAGE_TYPE_CHINESE_TAIWAN: return "中文(繁體)";
            case LANGUAGE_TYPE_PROTUGUESE:     return "Português";
            case LANGUAGE_TYPE_KOREAN:         return "한글";
            case LANGUAGE_TYPE_POLISH:         return "w j\u0119zyku polskim";
            case LANGUAGE_TYPE_ESPANOL:        return "Espanol";
            case LANGUAGE_TYPE_TURKEY:         return "Türkçe";
            case LANGUAGE_TYPE_RUSSIAN:        return "русский";
            case LANGUAGE_TYPE_ITALIAN:        return "Italiano";
            case LANGUAGE_TYPE_JAPANESE:       return "日本語";
            case LANGUAGE_TYPE_HUNGARIAN:      return "magyar";
            case LANGUAGE_TYPE_SWEDEN:         return "svenska";
            case LANGUAGE_TYPE_SERBIAN:        return "Српски";
            case LANGUAGE_TYPE_GREECE:         return "Ελληνικά";
            case LANGUAGE_TYPE_FRENCH:         return "Le français";
            case LANGUAGE_TYPE_BULGARIAN:      return "български";
            case LANGUAGE_TYPE_SLOVAKIA:      return "slovenský";
            case LANGUAGE_TYPE_CZECH:         return "čeština";
            case LANGUAGE_TYPE_PERSIAN:       return "فارسی";
            case LANGUAGE_TYPE_VIETNAMESE:     return "Tiếng Việt";
            case LANGUAGE_TYPE_GERMAN:         return "Deutsch";
            case LANGUAGE_TYPE_ROMANIAN:       return "Română";
            case LANGUAGE_TYPE_INDONESIAN:      return "bahasa Indonesia";
            case LANGUAGE_TYPE_CAMBODIA:       return "\u1780\u1798\u17d2\u1796\u17bb\u1787\u17b6\u17d4";
            case LANGUAGE_TYPE_UKRAINE:        return "Україна";
            case LANGUAGE_TYPE_LATVIAN:        return "Latvijas";
            case LANGUAGE_TYPE_ESTONIAN:       return "Eesti keel";
            case LANGUAGE_TYPE_LITHUANIAN:    return "Lietuva";
            case LANGUAGE_TYPE_ARABIC:         return "بالعربية";
            case LANGUAGE_TYPE_FINNISH:        return "Suomen kieli";
            case LANGUAGE_TYPE_DUTCH:          return "Nederlands";
            case LANGUAGE_TYPE_DANISH:         return "Dansk";
            case LANGUAGE_TYPE_THAI:          return "ภาษาไทย";
            case LANGUAGE_TYPE_HEBREW:        return "\u05d4\u05d9\u05d1\u05e8\u05d9\u05ea";
            // Every current constant has a case above, so this empty result only applies if a
            // constant is added without one.
            default:                          return "";
        }
    }

    /**
     * Apply this language type to the app context so that all subsequent resource
     * lookups use the corresponding locale.
     */
    public void applyLocale(Context ctx) {
        // Resources and Configuration belong to the given context; the shared Configuration object
        // is edited in place and then handed back.
        Resources resources = ctx.getResources();
        Configuration config = resources.getConfiguration();
        // For AUTO this sets whatever Locale.getDefault() returns at the moment of the call.
        config.locale = getLocale();
        // Pushing the edited Configuration back through updateConfiguration makes later resource
        // lookups on these Resources resolve strings for the new locale.
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
