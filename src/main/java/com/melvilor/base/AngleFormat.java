package com.melvilor.base;

import com.alpha.surpro.R;

import com.melvilor.software.settings.SystemConfig;

/**
 * Represents the display format for an angle.
 * Each variant knows how to format a decimal-degrees angle into its textual
 * representation and how to parse it back.
 */
public enum AngleFormat {

    /** Decimal degrees. */
    FORMAT_ANGLE_DECIMAL_DU(0),

    /** Radians (decimal degrees converted to rad). */
    FORMAT_ANGLE_RADIAN,

    /** dd°mm′ss″ format with unit signs. */
    FORMAT_ANGLE_DU_FEN_MIAO_UNIT,

    /** dd.mmssss packed format. */
    FORMAT_ANGLE_DU_FENMIAO,

    /** dd:mm:ss.ss format. */
    FORMAT_ANGLE_DU_FEN_MIAO_COLON,

    /** Format with d/m/s letters, e.g. {@code 32d58m43.25s}. */
    FORMAT_ANGLE_DU_FEN_MIAO_dms,

    /** Gon (decimal degrees / 0.9). */
    FORMAT_ANGLE_G,

    /** Gon, centigon and centi-centigon, e.g. {@code 58g31c25cc}. */
    FORMAT_ANGLE_G_C_CC,

    /** Centigon (decimal degrees / 0.009). */
    FORMAT_ANGLE_C;

    /**
     * Persisted code. A constant without an explicit code takes the previous code plus one, so
     * FORMAT_ANGLE_DECIMAL_DU is 0, FORMAT_ANGLE_RADIAN is 1, and so on up to FORMAT_ANGLE_C at 8.
     * Inserting or reordering constants changes the codes of every later one.
     */
    private final int code;

    AngleFormat() {
        // This relies on constants being built in declaration order, each one raising Counter.next
        // for the next.
        this.code = Counter.next++;
    }

    AngleFormat(int code) {
        this.code = code;
        // Reset the counter so the following constants continue from this code.
        Counter.next = code + 1;
    }

    /** Resolve an integer code; unknown codes give {@link #FORMAT_ANGLE_DU_FENMIAO}. */
    public static AngleFormat fromCode(int code) {
        // The fast path works when a code equals its array index, which holds for every constant
        // here. The scan covers codes that no longer match their position. Negative and unknown
        // codes fall back to dd.mmssss.
        AngleFormat[] formats = AngleFormat.class.getEnumConstants();
        if (code < formats.length && code >= 0 && formats[code].code == code) {
            return formats[code];
        }
        for (AngleFormat f : formats) {
            if (f.code == code) return f;
        }
        return FORMAT_ANGLE_DU_FENMIAO;
    }

    /** @return number of extra decimal places this format adds to the requested count. */
    public int getDecimalPlaces() {
        // These counts are added to the requested decimals. For example, decimal degrees with 4
        // requested print 8 places. Sexagesimal and gon/centigon formats add nothing, so the
        // requested count applies directly to seconds or to cc.
        switch (this) {
            case FORMAT_ANGLE_DECIMAL_DU: return 4;
            case FORMAT_ANGLE_RADIAN:    return 6;
            case FORMAT_ANGLE_G:         return 4;
            case FORMAT_ANGLE_C:         return 2;
            default:                     return 0;
        }
    }

    /** Human-readable label for this format. */
    public String getFormatName() {
        switch (this) {
            case FORMAT_ANGLE_DECIMAL_DU:       return AppHelper.getStringById(R.string.string_angle_format_dd_dddddd);
            case FORMAT_ANGLE_RADIAN:          return AppHelper.getStringById(R.string.string_angle_format_radian);
            case FORMAT_ANGLE_G:               return AppHelper.getStringById(R.string.string_angle_format_g);
            case FORMAT_ANGLE_G_C_CC:          return AppHelper.getStringById(R.string.string_angle_format_g_c_cc);
            case FORMAT_ANGLE_C:               return AppHelper.getStringById(R.string.string_angle_format_c);
            case FORMAT_ANGLE_DU_FENMIAO:       return AppHelper.getStringById(R.string.string_angle_format_dd_mmssss);
            case FORMAT_ANGLE_DU_FEN_MIAO_COLON: return AppHelper.getStringById(R.string.string_angle_format_dd_mm_ssss);
            case FORMAT_ANGLE_DU_FEN_MIAO_UNIT: return AppHelper.getStringById(R.string.string_angle_format_dd_mm_ssss_);
            case FORMAT_ANGLE_DU_FEN_MIAO_dms: return AppHelper.getStringById(R.string.string_angle_format_dd_mm_ssss_2);
            default:                           return AppHelper.getStringById(R.string.string_angle_format_dd_dddddd);
        }
    }

    /** @return the integer code used for persistence. */
    public int getCode() { return code; }

    // ===== static constants for direction suffix =====
    public static int MODE_DEFAULT = 0;
    public static int AXIS_NORTH_SOUTH = 2;
    public static int AXIS_EAST_WEST = 1;

    /**
     * Format an angle using the configured decimal count.
     * A compass letter, if any, is placed after the number.
     */
    public String formatDirected(double value, int axisType) {
        // Any non-default axis, east/west or north/south, uses the latitude/longitude decimal
        // setting instead of the angle setting.
        return formatAngle(value, axisType,
                axisType == MODE_DEFAULT ? SystemConfig.getInstance().getAngleDecimal() : SystemConfig.getInstance().getLatLonDecimal(),
                false, true);
    }

    /** Format using the default decimal precision stored in the app settings. */
    public String formatWithMode(double value) {
        return formatDirected(value, MODE_DEFAULT);
    }

    /**
     * Format an angle with an explicit decimal-place count.
     * @param value   the numeric value
     * @param axisType 0 = default, 1 = east/west, 2 = north/south
     * @param decimal  requested number of decimal places
     */
    public String formatPlain(double value, int axisType, int decimal) {
        // keepMark is false here, so a compass letter goes before the number.
        return formatAngle(value, axisType, decimal, false, false);
    }

    /**
     * Format an angle with an explicit decimal-place count; a compass letter, if any,
     * is placed before the number.
     * @param value  the numeric value
     * @param axisType  axis type (see constants)
     * @param decimal  requested number of decimal places
     * @param keepMark  flag handed on to the number formatter
     */
    public String formatSigned(double value, int axisType, int decimal, boolean keepMark) {
        // keepMark is passed in the stripZeros position. The letter-placement flag is always false
        // here, so any compass letter becomes a prefix.
        return formatAngle(value, axisType, decimal, keepMark, false);
    }

    // ===== formatAngle – the main routine =====

    public String formatAngle(double dAngle, int axisType, int numPlaces, boolean stripZeros,
                              boolean keepMark) {
        // Negative values get a leading minus unless a compass letter carries the sign
        boolean negative = false;
        // True only for values below -1e-10. Tiny negatives print as an unsigned zero rather than
        // with a minus sign.
        if (dAngle < 1.0E-10 && Math.abs(dAngle) > 1.0E-10) negative = true;

        // Every branch formats the magnitude. The sign is reattached at the end, either as '-' or
        // as a W/S letter.
        double dAngle2 = Math.abs(dAngle);
        String strAngle = "";

        switch (this) {
            case FORMAT_ANGLE_DECIMAL_DU:
                strAngle = TextUtil.formatFixed(dAngle2, getDecimalPlaces() + numPlaces, stripZeros);
                break;

            case FORMAT_ANGLE_RADIAN:
                strAngle = TextUtil.formatFixed(dAngle2 * Math.PI / 180.0,
                        getDecimalPlaces() + numPlaces, stripZeros);
                break;

            case FORMAT_ANGLE_G_C_CC: {
                // Split into whole gon, two-digit centigon and the remainder in centi-centigon.
                // For example, 58.3125 gon gives 58g31c25cc.
                double decimalAngle = dAngle2 / 0.9;
                int int_ = (int) Math.floor(decimalAngle);
                double decPart = decimalAngle - int_;
                int c    = (int) Math.floor(decPart * 100.0);
                String cc = TextUtil.formatFixed(100.0 * (decPart * 100.0 - c),
                        numPlaces + getDecimalPlaces(), stripZeros);
                // Pad cc to two integer digits ("5.00" to "05.00", "5" to "05") so parseAngle can
                // read c and cc as two-digit groups.
                if (cc.indexOf('.') == 1 || cc.length() <= 1) cc = "0" + cc;
                strAngle = TextUtil.format2("%dg%02dc%scc", int_, c, cc);
                break;
            }

            case FORMAT_ANGLE_G:
                strAngle = TextUtil.formatFixed(dAngle2 / 0.9,
                        getDecimalPlaces() + numPlaces, stripZeros);
                break;

            case FORMAT_ANGLE_C:
                strAngle = TextUtil.formatFixed(dAngle2 / 0.009,
                        getDecimalPlaces() + numPlaces, stripZeros);
                break;

            case FORMAT_ANGLE_DU_FENMIAO:
            case FORMAT_ANGLE_DU_FEN_MIAO_COLON:
            case FORMAT_ANGLE_DU_FEN_MIAO_UNIT:
            case FORMAT_ANGLE_DU_FEN_MIAO_dms: {
                // Split into whole degrees, whole minutes and decimal seconds. For example,
                // 30.2514° gives 30, 15 and 5.04.
                double fDU = Math.floor(dAngle2);
                double fMinutes = (dAngle2 - (int) fDU) * 60.0;
                double fFen = Math.floor(fMinutes);
                double fMiao = (fMinutes - (int) fFen) * 60.0;
                // Round seconds to the displayed decimals so a value that would print as 60 is
                // carried below.
                double fScale = Math.pow(10.0, numPlaces);
                fMiao = Math.round(fMiao * fScale) / fScale;

                // Rounding
                if (Math.abs(fMiao - 60.0) < 0.0001) {
                    // Seconds within 1e-4 of 60 come from floating-point error or display rounding. Carry them into
                    // minutes, and into degrees when minutes reach 60, so this error does not
                    // print as a 60 seconds field.
                    fFen += 1.0;
                    if (Math.abs(fFen - 60.0) < 0.0001) {
                        fDU += 1.0;
                        fMiao = 0.0;
                        fFen = 0.0;
                    } else {
                        fMiao = 0.0;
                    }
                }
                if (Math.abs(fMiao - 60.0) < 1.0E-5) {
                    fFen += 1.0;
                    fMiao = 0.0;
                }
                if (Math.abs(fFen - 60.0) < 1.0E-5) {
                    fDU += 1.0;
                    fFen = 0.0;
                }

                // Seconds take exactly the requested decimals. A single integer digit is padded,
                // so 5.04 becomes "05.04".
                String str_fen_o = TextUtil.formatFixed(fMiao, numPlaces, stripZeros);
                if (str_fen_o.indexOf('.') == 1 || str_fen_o.length() <= 1)
                    str_fen_o = "0" + str_fen_o;

                if (FORMAT_ANGLE_DU_FEN_MIAO_COLON == this) {
                    strAngle = TextUtil.format2("%d:%02d:%s", (int) fDU, (int) fFen, str_fen_o);
                    // A compass letter replaces the minus sign: negative east/west values get W
                    // and others get E; north/south values use S and N. Clearing negative stops '-'
                    // being added at the end. The default axis keeps the '-'.
                    if (axisType == AXIS_EAST_WEST) {
                        if (keepMark) {
                            String postfix = negative ? "W" : "E";
                            strAngle += postfix;
                        } else {
                            String prefix = negative ? "W" : "E";
                            strAngle = prefix + strAngle;
                        }
                        negative = false;
                    } else if (axisType == AXIS_NORTH_SOUTH) {
                        if (keepMark) {
                            String postfix = negative ? "S" : "N";
                            strAngle += postfix;
                        } else {
                            String prefix = negative ? "S" : "N";
                            strAngle = prefix + strAngle;
                        }
                        negative = false;
                    }
                } else if (FORMAT_ANGLE_DU_FEN_MIAO_UNIT == this) {
                    strAngle = TextUtil.format2("%d°%02d′%s″", (int) fDU, (int) fFen, str_fen_o);
                    // Same letter rules as the colon form.
                    if (axisType == AXIS_EAST_WEST) {
                        if (keepMark) {
                            String postfix = negative ? "W" : "E";
                            strAngle += postfix;
                        } else {
                            String prefix = negative ? "W" : "E";
                            strAngle = prefix + strAngle;
                        }
                        negative = false;
                    } else if (axisType == AXIS_NORTH_SOUTH) {
                        if (keepMark) {
                            String postfix = negative ? "S" : "N";
                            strAngle += postfix;
                        } else {
                            String prefix = negative ? "S" : "N";
                            strAngle = prefix + strAngle;
                        }
                        negative = false;
                    }
                } else if (FORMAT_ANGLE_DU_FEN_MIAO_dms == this) {
                    strAngle = TextUtil.format2("%dd%02dm%ss", (int) fDU, (int) fFen, str_fen_o);
                    // Same letter rules as the colon form.
                    if (axisType == AXIS_EAST_WEST) {
                        if (keepMark) {
                            String postfix = negative ? "W" : "E";
                            strAngle += postfix;
                        } else {
                            String prefix = negative ? "W" : "E";
                            strAngle = prefix + strAngle;
                        }
                        negative = false;
                    } else if (axisType == AXIS_NORTH_SOUTH) {
                        if (keepMark) {
                            String postfix = negative ? "S" : "N";
                            strAngle += postfix;
                        } else {
                            String prefix = negative ? "S" : "N";
                            strAngle = prefix + strAngle;
                        }
                        negative = false;
                    }
                } else {
                    // FORMAT_ANGLE_DU_FENMIAO — dd.mmssss
                    str_fen_o = str_fen_o.replace(".", "");
                    // Dropping the seconds' decimal point packs them after the minutes, so
                    // 30°15′05.04″ becomes 30.150504. stripZeros selects TextUtil.formatTrimmed
                    // instead of format2.
                    if (stripZeros) {
                        strAngle = TextUtil.formatTrimmed("%d.%02d%s", (int) fDU, (int) fFen, str_fen_o);
                    } else {
                        strAngle = TextUtil.format2("%d.%02d%s", (int) fDU, (int) fFen, str_fen_o);
                    }
                }
                break;
            }
        }

        // negative is still set only when no compass letter carried the sign. dd.mmssss and the
        // non-sexagesimal formats always use '-'.
        if (negative) strAngle = "-" + strAngle;
        return strAngle;
    }

    // ===== formatDefault =====

    /**
     * Format using the app's configured decimal-places default.
     */
    public String formatDefault(double dAngle, boolean stripZeros) {
        return formatWithDefaultDigits(dAngle, MODE_DEFAULT, stripZeros);
    }

    /**
     * fRemoveLeadTailZero is handed on as stripZeros. Any compass letter goes before the number.
     */
    public String formatWithDefaultDigits(double dAngle, int axisType, boolean fRemoveLeadTailZero) {
        int iDecimal = axisType == MODE_DEFAULT
                ? SystemConfig.getInstance().getAngleDecimal()
                : SystemConfig.getInstance().getLatLonDecimal();
        return formatAngle(dAngle, axisType, iDecimal, fRemoveLeadTailZero, false);
    }

    // ===== parseAngle – inverse of formatAngle =====

    public double parseAngle(String strText) {
        double angle = 0.0;
        // Null or empty text parses as 0.
        if (strText == null) return 0.0;

        strText = strText.replace(" ", "");
        if (strText.isEmpty()) return 0.0;

        // Only letters after the first character are handled here. A trailing W or S becomes a
        // leading minus, so "30:15:00W" becomes "-30:15:00". A letter in first position is left
        // for the sexagesimal branch.
        if (strText.indexOf('N') > 0) strText = strText.replace("N", "");
        if (strText.indexOf('E') > 0) strText = strText.replace("E", "");
        if (strText.indexOf('W') > 0) strText = "-" + strText.replace("W", "");
        if (strText.indexOf('S') > 0) strText = "-" + strText.replace("S", "");
        boolean negative = false;
        // Strip the sign so each branch parses a magnitude. The sign is reapplied at the end.
        if (strText.charAt(0) == '-') {
            strText = strText.substring(1);
            negative = true;
        }

        switch (this) {
            case FORMAT_ANGLE_DECIMAL_DU:
                angle = NumberParser.parseDouble(strText);
                break;
            case FORMAT_ANGLE_RADIAN:
                angle = 180.0 * NumberParser.parseDouble(strText) / Math.PI;
                break;
            case FORMAT_ANGLE_G:
                angle = 0.9 * NumberParser.parseDouble(strText);
                break;
            case FORMAT_ANGLE_C:
                angle = 0.009 * NumberParser.parseDouble(strText);
                break;
            case FORMAT_ANGLE_G_C_CC:
                // "cc" must be removed before "c". With that order, "58g31c25cc" becomes "58.3125"
                // gon. The digits only line up when c has two digits, as formatAngle writes it.
                int cPos = strText.indexOf('c');
                if (cPos >= 0) strText = strText.substring(0, cPos) + strText.substring(cPos).replace(".", "");
                strText = strText.replace("cc", "").replace("c", "").replace("g", ".");
                angle = 0.9 * NumberParser.parseDouble(strText);
                break;
            case FORMAT_ANGLE_DU_FENMIAO: {
                // Minutes and seconds are packed in the decimals; small offsets absorb rounding
                double value = NumberParser.parseDouble(strText);
                // Values within 1e-10 of zero leave the angle at 0.
                if (Math.abs(value) > 1.0E-10) {
                    // The 1e-13 nudges stop a field such as 05 being read as 4.999... and
                    // truncated to 4.
                    double packed = value + 1.0E-13;
                    double degrees = (int) packed;
                    double minutesPart = (packed - degrees) * 100.0 + 1.0E-13;
                    double minutes = (int) minutesPart;
                    double secondsPart = (minutesPart - minutes) * 100.0 + 1.0E-13;
                    double seconds = (int) secondsPart;
                    // Digits after the fourth decimal are hundredths of a second, so 30.150504
                    // gives 30 + 15/60 + 5/3600 + 4/360000. The result is truncated to 1e-12
                    // degrees.
                    angle = (long) ((degrees + minutes / 60.0 + seconds / 3600.0
                            + (secondsPart - seconds) * 100.0 / 360000.0) * 1.0E12) * 1.0E-12;
                }
                break;
            }
            // Deliberate fall-through. Each case rewrites its separators to ':' and continues into
            // the colon parser, so a break here would skip the shared parsing.
            case FORMAT_ANGLE_DU_FEN_MIAO_UNIT:
                strText = strText.replace("°", ":").replace("′", ":").replace("'", ":").replace("″", "").replace("\"", "");
            case FORMAT_ANGLE_DU_FEN_MIAO_dms:
                strText = strText.replace("d", ":").replace("m", ":").replace("s", "");
            case FORMAT_ANGLE_DU_FEN_MIAO_COLON: {
                // This handles a compass letter in first position, so "W30:15:00" becomes
                // "-30:15:00".
                strText = strText.replace("W", "-");
                strText = strText.replace("S", "-");
                strText = strText.replace("E", "");
                strText = strText.replace("N", "");

                // Missing minute or second fields are passed on as empty strings.
                String[] lan = strText.split(":");
                String work1 = lan.length > 0 ? lan[0] : "";
                String work2 = lan.length > 1 ? lan[1] : "";
                String work3 = "";
                if (lan.length>2) work3 = lan[2];

                // When the minus is on the degree field, minutes and seconds are subtracted too.
                // So -30:15:00 gives -30.25, not -29.75.
                if (work1.indexOf('-') >= 0) {
                    angle = NumberParser.parseDouble(work1) - NumberParser.parseDouble(work2) / 60.0 - NumberParser.parseDouble(work3) / 3600.0;
                } else {
                    angle = NumberParser.parseDouble(work1) + NumberParser.parseDouble(work2) / 60.0 + NumberParser.parseDouble(work3) / 3600.0;
                }
                break;
            }
            default:
                angle = 0;
                break;
        }

        // Reapply the leading minus stripped above.
        if (negative) angle *= -1.0;
        return angle;
    }

    /**
     * Holds the next code for constants declared without one; enum constructors
     * may not touch the enum's own static fields.
     */
    private static class Counter {
        /**
         * Starts at 0, so the first constant without an explicit code would get 0.
         */
        private static int next;
    }
}
