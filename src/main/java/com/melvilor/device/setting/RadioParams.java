/*
 * Holds a radio setting as four text fields and converts it to and from the form
 * name,frequency,spacing,fec; values stay strings, so no number check is done here.
 */
package com.melvilor.device.setting;

import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextUtil;

public class RadioParams {
    // 通道号
    public int channelIndex = -1;

    // 名称
    public String name = "";

    // 频率
    public String frequency = "";

    // 频率间隔
    public String spacing = "";

    // FEC
    public String fec;

    /**
     * Unlike RadioChannel, empty tokens are kept so each field stays in its fixed position:
     * "A,,12.5,1" leaves frequency empty. channelIndex is never parsed or copied.
     */
    public void parseFrom(String contentString) {
        if (contentString == null || contentString.isEmpty()) {
            return;
        }

        StringSplitter stringSplitter = new StringSplitter();
        stringSplitter.split(contentString, ",");

        int nIndex = 0;
        name = stringSplitter.getString(nIndex++);
        frequency = stringSplitter.getString(nIndex++);
        spacing = stringSplitter.getString(nIndex++);
        fec = stringSplitter.getString(nIndex++);
    }

    public void copyFrom(RadioParams baseParam) {
        name = baseParam.name;
        frequency = baseParam.frequency;
        spacing = baseParam.spacing;
        fec = baseParam.fec;
    }

    @Override
    public String toString() {
        return TextUtil.format2("%s,%s,%s,%s", name, frequency, spacing, fec);
    }
}
