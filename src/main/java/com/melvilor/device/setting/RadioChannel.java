/*
 * Holds one named radio channel and its list of frequencies, and converts it to and from a
 * comma-separated line with the name first; toString writes the same format parseFrom reads, which
 * is how the manager stores user channels as text.
 */
package com.melvilor.device.setting;

import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextUtil;

import java.util.ArrayList;

public class RadioChannel {
    // 通道号
    public int channelNo = -1;

    // 名称
    public String name = "";

    // 频率
    public ArrayList<Double> frequencies = new ArrayList<>();

    /**
     * Null or empty input leaves the object unchanged. Otherwise the old frequencies are replaced
     * and channelNo is not touched. Example: "A,441.0,,442.0" gives name A and [441.0, 442.0],
     * because empty tokens are removed first.
     */
    public void parseFrom(String contentString) {
        if (contentString == null || contentString.isEmpty()) {
            return;
        }

        frequencies.clear();

        StringSplitter stringSplitter = new StringSplitter();
        stringSplitter.split(contentString, ",");
        stringSplitter.removeEmpty();

        int nIndex = 0;
        name = stringSplitter.getString(nIndex++);

        for (int i = 1; i < stringSplitter.getCount(); i++) {
            frequencies.add(Double.valueOf(stringSplitter.getDouble(i)));
        }
    }

    /**
     * channelNo is not copied, so the target keeps its own number.
     */
    public void copyFrom(RadioChannel baseParam) {
        name = baseParam.name;

        frequencies.clear();

        frequencies.addAll(baseParam.frequencies);
    }

    @Override
    public String toString() {
        String resultText = TextUtil.format2("%s", name);

        for (int i = 0; i < frequencies.size(); i++) {
            resultText += TextUtil.format2(",%s", TextUtil.formatFixed(frequencies.get(i).doubleValue(), 4, true));
        }
        return resultText;
    }
}
