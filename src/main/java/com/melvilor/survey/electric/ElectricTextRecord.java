/*
 * Stores the texts of a custom electric survey record and maps some of them to a type name,
 * display name, point name and code. The custom function is chosen by the current survey type's
 * distance from the custom type code, and its label, name and code indexes select entries of
 * texts. toBytes and fromBytes share one layout: a 4-byte type code, a 4-byte count, then a 4-byte
 * length and UTF-8 bytes for each text.
 */
package com.melvilor.survey.electric;

import com.melvilor.base.ByteUtils;
import com.melvilor.project.config.ElectricLineStakeoutConfig;
import com.melvilor.survey.record.RecordDataType;
import com.melvilor.survey.record.SurveyRecord;

import app.dict.io.CodeTable;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 记录临时属性记录
 *
 */
public class ElectricTextRecord extends SurveyRecord
{
    /**
     * Holds one entry per attribute field in field order; ElectricPointEntity reads entry i as the
     * previous value of field i.
     */
    public ArrayList<String> texts = new ArrayList<String>();

    @Override
    public byte[] toBytes()
    {
        // write texts.
        ArrayList<byte[]> byteList = new ArrayList<byte[]>();
        // Starts at 8 for the type code and count; texts "ab" and "" give 8 + (4+2) + (4+0) = 18
        // bytes.
        int nDateLength = 8;
        for (int i = 0; i < texts.size(); ++i)
        {
            byte[] btData = null;
            try
            {
                btData = texts.get(i).getBytes("UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
                // A text that cannot be encoded is written as an empty one, so the count still
                // matches the entries.
                btData = new byte[0];
            }
            byteList.add(btData);

            nDateLength += 4 + btData.length;
        }

        byte[] btOut = new byte[nDateLength];
        int nPos = 0;
        ByteUtils.writeInt(getDataType().getCode(), btOut, nPos);
        nPos += 4;
        ByteUtils.writeInt(texts.size(), btOut, nPos);
        nPos += 4;

        for (int i = 0; i < byteList.size(); ++i)
        {
            byte[] btData = byteList.get(i);
            ByteUtils.writeInt(btData.length, btOut, nPos);
            nPos += 4;
            System.arraycopy(btData, 0, btOut, nPos, btData.length);
            nPos += btData.length;
        }
        return btOut;
    }

    public RecordDataType getDataType()
    {
        return RecordDataType.DATA_TYPE_ELECTRIC_CUSTOM;
    }

    @Override
    public String getTypeName()
    {
        String strTypeName = "";
        // Survey type code minus the custom code gives the custom function's index. With no
        // function or an out-of-range label index, the type name is empty.
        CodeTable customItem = ElectricFunctionLibrary.getInstance()
                .getCustomFunction(ElectricLineStakeoutConfig.getInstance().getSurveyType().getCode() - SurveyType.SURVEY_TYPE_CUSTOM.getCode());
        if (null != customItem && customItem.getLabel1Index() >= 0 && customItem.getLabel1Index() < texts.size())
        {
            strTypeName = texts.get(customItem.getLabel1Index());
        }
        return strTypeName;
    }

    @Override
    public String getDisplayName()
    {
        String strDisplayName = "";
        CodeTable customItem = ElectricFunctionLibrary.getInstance()
                .getCustomFunction(ElectricLineStakeoutConfig.getInstance().getSurveyType().getCode() - SurveyType.SURVEY_TYPE_CUSTOM.getCode());
        if (null != customItem && customItem.getLabel2Index() >= 0 && customItem.getLabel2Index() < texts.size())
        {
            strDisplayName = texts.get(customItem.getLabel2Index());
        }
        return strDisplayName;
    }

    /**
     * The text at the custom function's name item, or an empty name.
     */
    public String getPointName()
    {
        CodeTable customItem = ElectricFunctionLibrary.getInstance()
                .getCustomFunction(ElectricLineStakeoutConfig.getInstance().getSurveyType().getCode() - SurveyType.SURVEY_TYPE_CUSTOM.getCode());
        if (null != customItem && customItem.getNameIndex() >= 0 && customItem.getNameIndex() < texts.size())
        {
            return texts.get(customItem.getNameIndex());
        }
        return "";
    }

    /**
     * The text at the custom function's code item, or an empty code.
     */
    public String getPointCode()
    {
        CodeTable customItem = ElectricFunctionLibrary.getInstance()
                .getCustomFunction(ElectricLineStakeoutConfig.getInstance().getSurveyType().getCode() - SurveyType.SURVEY_TYPE_CUSTOM.getCode());
        if (null != customItem && customItem.getCodeIndex() >= 0 && customItem.getCodeIndex() < texts.size())
        {
            return texts.get(customItem.getCodeIndex());
        }
        return "";
    }

    @Override
    public void fromBytes(byte[] btData)
    {
        // Clearing first means a read never mixes old texts with new ones.
        texts.clear();

        // If the data runs out or a read fails, reading stops without an error and keeps the texts
        // read before that point.
        try
        {
            // Skips the type code, which this method does not check.
            int nPos = 4;
            int nNumber = ByteUtils.readInt(btData, nPos);
            nPos += 4;

            for (int i = 0; i < nNumber; ++i)
            {
                int nTextSize = ByteUtils.readInt(btData, nPos);
                nPos += 4;

                String strText = "";
                // A zero or negative length gives an empty text.
                if (nTextSize > 0)
                {
                    strText = new String(Arrays.copyOfRange(btData, nPos, nPos + nTextSize), "UTF-8");
                }
                nPos += nTextSize;
                texts.add(strText);
            }
        }
        catch (Exception e)
        {
        }
    }
}
