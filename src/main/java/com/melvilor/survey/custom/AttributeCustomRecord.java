/*
 * Survey record that stores parallel lists of attribute names and values. They are serialized as a
 * 4-byte data-type code, a 4-byte pair count, then each pair as a length-prefixed UTF-8 name
 * followed by a length-prefixed UTF-8 value. fromBytes skips the type code and rebuilds both lists
 * from scratch.
 */
package com.melvilor.survey.custom;

import com.melvilor.base.ByteUtils;
import com.melvilor.survey.record.RecordDataType;
import com.melvilor.survey.record.SurveyRecord;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AttributeCustomRecord extends SurveyRecord {

    
    /**
     * names and values are read by the same index. toBytes counts pairs from values, so names must
     * hold at least as many elements.
     */
    public ArrayList<String> names = new ArrayList<>();
    public ArrayList<String> values = new ArrayList<>();

    @Override
    public byte[] toBytes() {
        List<byte[]> nameBytes = new ArrayList<>();
        List<byte[]> valueBytes = new ArrayList<>();
        // Sizes the buffer in a first pass and writes it in a second. Example: name "H" with value
        // "12" gives 8 + (4 + 1) + (4 + 2) = 19 bytes. A string that fails to encode is written
        // with zero length.
        int length = Integer.BYTES + Integer.BYTES; // type(4) + count(4)
        for (int i = 0; i < values.size(); ++i) {
            byte[] byTextN;
            try {
                byTextN = names.get(i).getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                byTextN = new byte[0];
            }
            nameBytes.add(byTextN);
            length += Integer.BYTES + byTextN.length;

            byte[] byTextV;
            try {
                byTextV = values.get(i).getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                byTextV = new byte[0];
            }
            valueBytes.add(byTextV);
            length += Integer.BYTES + byTextV.length;
        }

        byte[] byBytes = new byte[length];

        int pos = 0;
        ByteUtils.writeInt(getDataType().getCode(), byBytes, pos);
        pos += Integer.BYTES;
        ByteUtils.writeInt(values.size(), byBytes, pos);
        pos += Integer.BYTES;

        for (int i = 0; i < values.size(); ++i) {
            byte[] bytes = nameBytes.get(i);
            ByteUtils.writeInt(bytes.length, byBytes, pos);
            pos += Integer.BYTES;
            System.arraycopy(bytes, 0, byBytes, pos, bytes.length);
            pos += bytes.length;

            bytes = valueBytes.get(i);
            ByteUtils.writeInt(bytes.length, byBytes, pos);
            pos += Integer.BYTES;
            System.arraycopy(bytes, 0, byBytes, pos, bytes.length);
            pos += bytes.length;
        }

        return byBytes;

    }

    @Override
    public void fromBytes(byte[] byBytes) {
        names.clear();
        values.clear();

        // On any exception the pairs decoded so far are kept and the rest are dropped.
        try {
            int pos = 4; // skip data type
            int nCount = ByteUtils.readInt(byBytes, pos);
            pos += Integer.BYTES;

            for (int i = 0; i < nCount; ++i) {
                int length = ByteUtils.readInt(byBytes, pos);
                pos += Integer.BYTES;

                String name = "";
                if (length > 0) {
                    name = new String(Arrays.copyOfRange(byBytes, pos, pos + length), "UTF-8");
                }
                pos += length;
                this.names.add(name);

                length = ByteUtils.readInt(byBytes, pos);
                pos += Integer.BYTES;

                String strValue = "";
                if (length > 0) {
                    strValue = new String(Arrays.copyOfRange(byBytes, pos, pos + length), "UTF-8");
                }
                pos += length;

                values.add(strValue);
            }
        } catch (Exception e) {
        }

    }

    public RecordDataType getDataType() {

        return RecordDataType.DATA_TYPE_ATTRIBUTE_CUSTOM;
    }

}
