/*
 * Describes one data exchange format: its category, title, ordered field codes, separator, file
 * type and enabled flag. The field list is stored as a pipe-joined string. joinFieldIds builds
 * that string and parseFields turns it back into FormatField values, which buildText then renders
 * as a readable layout. toString and parseFrom use the same six comma-separated values in the same
 * order, so a config can be saved as one line and read back; formatId is not part of that line.
 */
package com.melvilor.project.format;

import com.melvilor.base.NumberParser;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextUtil;

import java.util.ArrayList;

public class FormatConfig {

    /**
     * Stays -1 until a caller assigns it; toString, parseFrom and copyFrom all leave it out, so it
     * must be set separately.
     */
    public int formatId = -1;
    public FormatCategory category = FormatCategory.FORMAT_TYPE_NULL;
    public boolean hasHeader = false;
    public String title = "";
    // field codes joined by '|'
    public String fieldIds = "";
    public FormatSeparator separator = FormatSeparator.TYPE_0;
    public FileType fileType = FileType.TYPE_DAT;
    public boolean enabled =false;

    /**
     * Joins the codes in list order with '|' and no trailing pipe, e.g. codes 3, 7 and 12 give
     * "3|7|12"; an empty list gives an empty string.
     */
    public static String joinFieldIds(ArrayList<FormatField> fieldList) {
        if (fieldList.size() <= 0) {
            return "";
        }
        StringBuilder ids = new StringBuilder();
        ids.append("" + fieldList.get(0).getCode());
        for (int index = 1; index < fieldList.size(); index++) {
            ids.append(TextUtil.format2("|%d", fieldList.get(index).getCode()));
        }
        return ids.toString();
    }

    public String getPlainText() {
        return buildText(false);
    }

    /**
     * With TYPE_NULL the raw code string is returned. Otherwise each field prints its name
     * followed by the separator symbol, except the last field, which gets no separator. Line-break
     * and more markers print CRLF or six dots with no separator, and the null field prints as
     * empty text. With withIndex each entry gets a 1-based prefix, e.g. fields A and B with a
     * comma separator give "[1]A,[2]B".
     */
    public String buildText(boolean withIndex) {
        if (separator == FormatSeparator.TYPE_NULL) {
            return fieldIds;
        }

        ArrayList<FormatField> fields = parseFields();
        StringBuilder output = new StringBuilder();
        for (int index = 0; index < fields.size(); index++) {
            if (withIndex) {
                output.append(TextUtil.format2("[%d]", index + 1));
            }
            if (fields.get(index) == FormatField.FORMAT_FIELD_ENTER) {
                output.append(TextUtil.format2("\r\n"));
            } else if (fields.get(index) == FormatField.FORMAT_FIELD_MORE) {
                output.append(TextUtil.format2("......"));
            } else {
                String fieldText = fields.get(index).toString();
                if (fields.get(index) == FormatField.FORMAT_FIELD_NULL) {
                    fieldText = "";
                }
                if (index == fields.size() - 1) {
                    output.append(TextUtil.format2("%s", fieldText));
                } else {
                    output.append(TextUtil.format2("%s%s", fieldText, separator.getSymbol()));
                }
            }
        }
        return output.toString();
    }

    public ArrayList<FormatField> parseFields() {
        ArrayList<FormatField> result = new ArrayList<>();
        // The pipe is escaped because String.split takes a regular expression; empty tokens are
        // skipped, so "" gives no fields and "3||7" gives two.
        String[] tokens = fieldIds.split("\\|");
        if (tokens != null) {
            for (int index = 0; index < tokens.length; index++) {
                if (tokens[index] == null || tokens[index].length() <= 0) {
                    continue;
                }
                result.add(FormatField.fromCode(NumberParser.parseInt(tokens[index])));
            }
        }
        return result;
    }

    /**
     * A null or empty string leaves every field as it was; values are read by position in the
     * order toString writes them.
     */
    public void parseFrom(String text) {
        if(null==text||text.isEmpty())
            return;

        StringSplitter info = new StringSplitter();
        info.split(text, ",");

        this.category = FormatCategory.fromCode(info.getInt(0));
        this.title = info.getString(1);
        this.fieldIds = info.getString(2);
        this.separator = FormatSeparator.fromValue(info.getInt(3));
        this.fileType = FileType.fromCode(info.getInt(4));
        this.enabled = info.getBoolean(5);
    }

    public void copyFrom(FormatConfig source) {
        this.category = source.category;
        this.title = source.title;
        this.fieldIds = source.fieldIds;
        this.separator = source.separator;
        this.fileType = source.fileType;
        this.enabled = source.enabled;
    }

    @Override
    public String toString() {
        // Writes the six values parseFrom reads, with enabled as 1 or 0.
        return TextUtil.format2("%d,%s,%s,%d,%d,%d", category.getCode(), title, fieldIds, separator.getCode(), fileType.getCode(), enabled?1:0);
    }

}
