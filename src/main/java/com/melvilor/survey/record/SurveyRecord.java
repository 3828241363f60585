/*
 * Base type for stored attribute records. parse reads the leading type code and builds the
 * matching subclass, which then decodes the whole buffer itself.
 */
package com.melvilor.survey.record;

import com.melvilor.base.ByteUtils;
import com.melvilor.survey.custom.AttributeCustomRecord;
import com.melvilor.survey.electric.ElectricTextRecord;
import com.melvilor.survey.electric.dh.DhPointRecord;
import com.melvilor.survey.electric.sw.SwPointRecord;
import com.melvilor.survey.piling.PilingInfoRecord;

// 属性数据
public class SurveyRecord
{
    /**
     * Returns null for a null buffer, for one shorter than 4 bytes, or for a code with no case.
     * The full buffer, including the type header, goes to fromBytes. If fromBytes throws, the
     * exception is swallowed and the record already created is returned with whatever it had read.
     */
    public static SurveyRecord parse(byte[] bytes) {
        if (bytes == null || bytes.length < 4) {
            return null;
        }

        SurveyRecord record = null;
        RecordDataType type = RecordDataType.fromCode(ByteUtils.readInt(bytes, 0));
        try {

            switch (type)
            {
                case DATA_TYPE_ELECTRIC_DH:
                    record = new DhPointRecord();
                    break;
                case DATA_TYPE_ELECTRIC_SW:
                    record = new SwPointRecord();
                    break;

                case DATA_TYPE_ELECTRIC_CUSTOM:
                    record = new ElectricTextRecord();
                    break;

                case DATA_TYPE_ATTRIBUTE_CUSTOM:
                    record = new AttributeCustomRecord();
                    break;

                case DATA_TYPE_PILING_INFO:
                    record = new PilingInfoRecord();
                    break;

                case DATA_TYPE_NULL:
                default:
                    break;
            }

            if (null != record) {
                record.fromBytes(bytes);
            }
        } catch (Exception ex) {

        }

        return record;
    }

    /**
     * Throws unless overridden, so every class that parse can create must supply its own toBytes
     * and fromBytes.
     */
    public byte[] toBytes() {
        throw new NullPointerException();
    }

    /**
     * Returns an empty string unless overridden; the three name getters below do the same.
     */
    public String getTypeName()
    {
        return "";
    }

    public String getDisplayName()
    {
        return "";
    }

    public String getPointName()
    {
        return "";
    }

    public String getPointCode()
    {
        return "";
    }

    public void fromBytes(byte[] bytes) {
        throw new NullPointerException();
    }
}
