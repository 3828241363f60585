/*
 * Turns one electric survey code table into display strings, a byte key, a hash and hex text. The
 * two display-value methods walk the table's attribute items in order and return one string per
 * item. Each string is a fixed default, or the previous value from the stakeout manager's electric
 * text record advanced by the item's increment, or a value read from a coordinate record according
 * to the item's display type. getKeyBytes serializes the name and attribute names. md5Hex hashes
 * toBytes(), and toString and fromHex carry the entity as hex text.
 */
package com.melvilor.survey.electric;

import com.melvilor.base.AngleFormat;
import com.melvilor.base.ByteUtils;
import com.melvilor.base.NumberParser;
import com.melvilor.base.TextUtil;
import com.melvilor.lineroadlib.tagStakeResult;
import com.melvilor.nmeaparse.tagDateTime;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.data.StakeoutPointManager;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.display.DisplayItemType;
import com.melvilor.survey.record.BaseRecord;
import com.melvilor.survey.record.CoordSystemRecord;

import app.dict.io.AttrItem;
import app.dict.io.AttributeFactory;
import app.dict.io.CodeTable;
import app.dict.io.DateTimeAttrItem;
import app.dict.io.DefaultType;
import app.dict.io.ElectricAttributeInfo;
import app.cad.entity.EntityType;
import app.dict.io.GisDoubleAttrModel;
import app.dict.io.GisIntAttrModel;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ElectricPointEntity extends CodeTable
{
    /**
     * Chooses where getName takes its name from: built-in types replace the stored name.
     */
    public SurveyType surveyType = SurveyType.SURVEY_TYPE_NULL;

    /**
     * Every instance is marked as a point entity.
     */
    public ElectricPointEntity()
    {
        setEntityType(EntityType.ENTITY_TYPE_POINT);
    }

    /**
     * Returns the MD5 of toBytes() as 32 lowercase hex digits, or an empty string if the digest
     * cannot be computed.
     */
    public String md5Hex()
    {
        MessageDigest messageDigest = null;
        byte[] bytes = null;
        try
        {
            messageDigest = MessageDigest.getInstance("MD5");
            bytes = messageDigest.digest(toBytes());
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder(2 * bytes.length);
        for (byte b : bytes)
        {
            // Masks to 0..255 so negative bytes are not sign-extended; a byte of -1 becomes 255
            // and prints "ff".
            int i = b & 255;
            // Values under 16 get a leading zero, so byte 10 prints "0a" rather than "a" and a
            // 16-byte digest always gives 32 digits.
            if (i < 16)
            {
                stringBuilder.append("0");
            }
            stringBuilder.append(Integer.toHexString(i));
        }
        return stringBuilder.toString();
    }

    /**
     * Builds a key from the name and each attribute's name, leaving out attribute values. The
     * layout is a 4-byte name length, the UTF-8 name, a 4-byte item count, then a 4-byte length
     * and UTF-8 name for each item. A name "P1" with one item "H" gives 4+2+4 = 10 bytes, then
     * 10+4+1 = 15. Returns null only when the name cannot be encoded.
     */
    public byte[] getKeyBytes()
    {
        int nIndex = 0;
        byte[] szName = null;
        try
        {
            szName = getName().getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
        }

        if (null == szName)
        {
            return null;
        }

        // Sized for exactly the name part and the count; the item names are added below by growing
        // the array once per item.
        byte[] btOutput = new byte[4 + szName.length + 4];
        ByteUtils.writeInt(szName.length, btOutput, nIndex);
        nIndex += 4;

        if (szName.length > 0)
        {
            System.arraycopy(szName, 0, btOutput, nIndex, szName.length);
            nIndex += szName.length;
        }

        // write attr item list.
        ByteUtils.writeInt(items.size(), btOutput, nIndex);
        nIndex += 4;

        for (int i = 0; i < items.size(); ++i)
        {
            byte[] szKey = null;
            try
            {
                szKey = items.get(i).getName().getBytes("UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
            }

            // save attr key
            byte[] btAttrKey = new byte[btOutput.length + 4 + ((null != szKey) ? szKey.length : 0)];
            System.arraycopy(btOutput, 0, btAttrKey, 0, btOutput.length);
            ByteUtils.writeInt(((null != szKey) ? szKey.length : 0), btAttrKey, btOutput.length);
            if (null != szKey && szKey.length > 0)
            {
                System.arraycopy(szKey, 0, btAttrKey, btOutput.length + 4, szKey.length);
            }

            btOutput = btAttrKey;
        }
        return btOutput;
    }


    /**
     * Returns one string per attribute item in field order, so index i of the result belongs to
     * getAttr(i). Items whose default type matches no branch give an empty string.
     */
    public ArrayList<String> getPointDisplayValues(CoordSystemRecord coordSystemRecord)
    {
        ArrayList<String> recordValues = new ArrayList<>();
        // The record's texts line up with the field indexes. When no record exists, every "last
        // value" default starts from an empty string.
        ElectricTextRecord record = StakeoutPointManager.getInstance().findElectricRecord();
        ArrayList<String> texts = null;
        if (null != record)
        {
            // The record's texts are copied into a new list before the loop reads them.
            texts = new ArrayList<String>();
            texts.addAll(record.texts);
        }

        for (int i = 0; i < getFieldCount(); ++i)
        {
            AttrItem item = getAttr(i);

            String strDefaultValue = "";
            // ENTER items show the default value stored in the attribute definition.
            if (item.getDefaultType() == DefaultType.DEFAULT_TYPE_ENTER)
            {
                strDefaultValue = item.getDefaultValue();
            }
            else if (item.getDefaultType() == DefaultType.DEFAULT_TYPE_LAST)
            {
                // Stays empty when the previous record has fewer texts than this field index.
                String strPreValue = "";
                if (null != texts && i < texts.size())
                {
                    strPreValue = texts.get(i);
                }
                switch (item.getAttributeType())
                {
                    case ENTITY_ATTRIBUTE_STYLE_TEXT:
                        ElectricAttributeInfo textAttrItem = (ElectricAttributeInfo) item;
                        // Text is advanced only when there is a previous value to advance; an
                        // empty previous value stays empty.
                        if (textAttrItem.getIncrement() != 0 && !strPreValue.isEmpty())
                        {
                            strDefaultValue = TextUtil.nextSerialName(strPreValue, textAttrItem.getIncrement());
                        }
                        else
                        {
                            strDefaultValue = strPreValue;
                        }
                        break;
                    case ENTITY_ATTRIBUTE_STYLE_INT32:
                        GisIntAttrModel intAttrModel = (GisIntAttrModel) item;
                        // A previous value of 7 with increment 2 gives "9"; an increment of 0
                        // copies the previous text as it is.
                        if (intAttrModel.getIncrement() != 0)
                        {
                            strDefaultValue = TextUtil.formatInt(NumberParser.parseInt(strPreValue) + intAttrModel.getIncrement());
                        }
                        else
                        {
                            strDefaultValue = strPreValue;
                        }
                        break;
                    case ENTITY_ATTRIBUTE_STYLE_DOUBLE:
                        GisDoubleAttrModel doubleAttrModel = (GisDoubleAttrModel) item;
                        // Increments of 0.0001 or less in size count as zero and copy the previous
                        // text. Otherwise previous plus increment is formatted with the item's
                        // decimals, so 1.5 plus 0.25 at 2 decimals gives "1.75".
                        if (Math.abs(doubleAttrModel.getIncrement()) > 0.0001)
                        {
                            strDefaultValue = TextUtil.formatDouble(
                                    NumberParser.parseDouble(strPreValue) + doubleAttrModel.getIncrement(), doubleAttrModel.getDecimals());
                        }
                        else
                        {
                            strDefaultValue = strPreValue;
                        }
                        break;
                    // File attributes never take a previous value and stay empty.
                    case ENTITY_ATTRIBUTE_STYLE_FILE:
                        break;
                    default:
                        strDefaultValue = strPreValue;
                }
            }
            else if (item.getDefaultType() == DefaultType.DEFAULT_TYPE_REAL &&
                    item.getDisplayItemType() != DisplayItemType.DISPLAY_ITEM_TYPE_NULL)
            {
                // Coordinate values use the distance decimals from the system settings, or the
                // item's own decimals for double attributes.
                int decimal = SystemConfig.getInstance().getDistanceDecimal();
                if (item.getAttributeType() == AttributeFactory.ENTITY_ATTRIBUTE_STYLE_DOUBLE)
                {
                    decimal = ((GisDoubleAttrModel) item).getDecimals();
                }
                AngleFormat angleStyle = ProjectManager.getInstance().getAngleFormat();
                // With no coordinate record, every REAL item stays empty.
                if (null != coordSystemRecord)
                {
                    switch (item.getDisplayItemType())
                    {
                        case DISPLAY_ITEM_TYPE_MILEAGE:
                            // Mileage and offset both come from the current stakeout computation
                            // at the record's plane coordinates and height. A missing result, or
                            // one whose offset is 1e9 or more, leaves the field empty.
                            tagStakeResult stakeResult = StakeoutDisplay.getInstance().computeStakeOut(
                                    coordSystemRecord.getNeCoord().getNorth(),
                                    coordSystemRecord.getNeCoord().getEast(),
                                    coordSystemRecord.getNeCoord().getHeight());
                            if (null != stakeResult && stakeResult.getOffset() < 1e9)
                            {
                                strDefaultValue = SystemConfig.getInstance().getMileageType()
                                        .format(stakeResult.getMileage());
                            }
                            break;
                        case DISPLAY_ITEM_TYPE_OFFSET:
                            tagStakeResult horizontalResult = StakeoutDisplay.getInstance().computeStakeOut(
                                    coordSystemRecord.getNeCoord().getNorth(),
                                    coordSystemRecord.getNeCoord().getEast(),
                                    coordSystemRecord.getNeCoord().getHeight());
                            if (null != horizontalResult && horizontalResult.getOffset() < 1e9)
                            {
                                // Offset uses formatDouble's own default decimals, not the decimal
                                // count chosen above.
                                strDefaultValue = TextUtil.formatDouble(horizontalResult.getOffset());
                            }
                            break;
                        case DISPLAY_ITEM_TYPE_NORTH:
                            strDefaultValue = TextUtil.formatDouble(coordSystemRecord.getNeCoord().getNorth(), decimal);
                            break;
                        case DISPLAY_ITEM_TYPE_EAST:
                            strDefaultValue = TextUtil.formatDouble(coordSystemRecord.getNeCoord().getEast(), decimal);
                            break;
                        case DISPLAY_ITEM_TYPE_ELEVATION:
                            strDefaultValue = TextUtil.formatDouble(coordSystemRecord.getNeCoord().getHeight(), decimal);
                            break;
                        case DISPLAY_ITEM_TYPE_LON:
                            // Double attributes store longitude as plain degrees with the item's
                            // decimals. Any other type gets the project's angle format with an
                            // east/west marker.
                            if (item.getAttributeType() == AttributeFactory.ENTITY_ATTRIBUTE_STYLE_DOUBLE)
                            {
                                strDefaultValue = TextUtil
                                        .formatDouble(coordSystemRecord.getBlhCoord().getLongitude(), decimal);
                            }
                            else
                            {
                                strDefaultValue = angleStyle
                                        .formatDirected(coordSystemRecord.getBlhCoord().getLongitude(), AngleFormat.AXIS_EAST_WEST);
                            }
                            break;
                        // Latitude follows the longitude rule, with a north/south marker for
                        // non-double items.
                        case DISPLAY_ITEM_TYPE_LAT:
                            if (item.getAttributeType() == AttributeFactory.ENTITY_ATTRIBUTE_STYLE_DOUBLE)
                            {
                                strDefaultValue = TextUtil.formatDouble(coordSystemRecord.getBlhCoord().getLatitude(), decimal);
                            }
                            else
                            {
                                strDefaultValue = angleStyle
                                        .formatDirected(coordSystemRecord.getBlhCoord().getLatitude(), AngleFormat.AXIS_NORTH_SOUTH);
                            }
                            break;
                        case DISPLAY_ITEM_TYPE_ALT:
                            strDefaultValue = TextUtil.formatDouble(coordSystemRecord.getBlhCoord().getHeight(), decimal);
                            break;
                        case DISPLAY_ITEM_TYPE_AntennaHeight:
                            strDefaultValue = TextUtil.formatDouble(coordSystemRecord.getPhaseHeight(), decimal);
                            break;
                        case DISPLAY_ITEM_TYPE_RefStationDist:
                            strDefaultValue = TextUtil.formatDouble(coordSystemRecord.getRefStationDistance(), decimal);
                            break;
                        case DISPLAY_ITEM_TYPE_RefStationDist_2D:
                            strDefaultValue = TextUtil
                                    .formatDouble(coordSystemRecord.getRefStationSlopeDistance(), decimal);
                            break;
                        case DISPLAY_ITEM_TYPE_HRMS:
                            strDefaultValue = TextUtil.formatDouble(coordSystemRecord.getHrms(), decimal);
                            break;
                        case DISPLAY_ITEM_TYPE_VRHS:
                            strDefaultValue = TextUtil.formatDouble(coordSystemRecord.getVrms(), decimal);
                            break;
                        case DISPLAY_ITEM_TYPE_NRMS:
                            strDefaultValue = TextUtil.formatDouble(coordSystemRecord.getNrms(), decimal);
                            break;
                        case DISPLAY_ITEM_TYPE_ERMS:
                            strDefaultValue = TextUtil.formatDouble(coordSystemRecord.getErms(), decimal);
                            break;
                        case DISPLAY_ITEM_TYPE_PDOP:
                            strDefaultValue = TextUtil.formatDouble(coordSystemRecord.getPdop(), decimal);
                            break;
                        case DISPLAY_ITEM_TYPE_HDOP:
                            strDefaultValue = TextUtil.formatDouble(coordSystemRecord.getHdop(), decimal);
                            break;
                        case DISPLAY_ITEM_TYPE_VDOP:
                            strDefaultValue = TextUtil.formatDouble(coordSystemRecord.getVdop(), decimal);
                            break;
                        case DISPLAY_ITEM_TYPE_LOCAL_DATETIME:
                            tagDateTime localDateTime = coordSystemRecord.getLocalDateTime();
                            if (item.getAttributeType() == AttributeFactory.ENTITY_ATTRIBUTE_STYLE_DATETIME)
                            {
                                // The date starts from now, and day 1 is set before year and month
                                // so a lenient Date cannot roll over. On the 31st, for example,
                                // setting a 30-day month first would move the date into the
                                // following month. The time of day stays that of the call, and the
                                // item's date pattern decides what prints.
                                Date date = new Date();
                                date.setDate(1);
                                date.setYear(localDateTime.getYear() - 1900);
                                date.setMonth(localDateTime.getMonth() - 1);
                                date.setDate(localDateTime.getDay());
                                strDefaultValue = new SimpleDateFormat(
                                        ((DateTimeAttrItem) item).getDateFormatType().getPattern(), Locale.ENGLISH)
                                        .format(date);
                            }
                            else
                            {
                                // Text items get the full date and time; %02d only pads to at
                                // least two digits, so the year prints at its full width.
                                strDefaultValue = TextUtil.format2("%02d-%02d-%02d %02d:%02d:%02d", localDateTime.getYear(),
                                        localDateTime.getMonth(), localDateTime.getDay(), localDateTime.getHour(), localDateTime.getMinute(),
                                        localDateTime.getSecond());
                            }
                            break;
                        case DISPLAY_ITEM_TYPE_UTC_DATETIME:
                            // Same handling as the local date-time, but from the record's UTC
                            // time.
                            tagDateTime utcDateTime = coordSystemRecord.getDateTime();
                            if (item.getAttributeType() == AttributeFactory.ENTITY_ATTRIBUTE_STYLE_DATETIME)
                            {
                                Date date = new Date();
                                date.setDate(1);
                                date.setYear(utcDateTime.getYear() - 1900);
                                date.setMonth(utcDateTime.getMonth() - 1);
                                date.setDate(utcDateTime.getDay());
                                strDefaultValue = new SimpleDateFormat(
                                        ((DateTimeAttrItem) item).getDateFormatType().getPattern(), Locale.ENGLISH)
                                        .format(date);
                            }
                            else
                            {
                                strDefaultValue = TextUtil.format2("%02d-%02d-%02d %02d:%02d:%02d", utcDateTime.getYear(),
                                        utcDateTime.getMonth(), utcDateTime.getDay(), utcDateTime.getHour(), utcDateTime.getMinute(),
                                        utcDateTime.getSecond());
                            }
                            break;
                        default:
                            break;
                    }
                }
            }

            recordValues.add(strDefaultValue);
        }
        return recordValues;
    }

    /**
     * Handles ENTER and LAST items as getPointDisplayValues does, but reads REAL values from a
     * plain record. Only mileage, offset, north, east, elevation and local date-time are offered,
     * and any other display type stays empty.
     */
    public ArrayList<String> getRecordDisplayValues(BaseRecord baseRecord)
    {
        ArrayList<String> recordValues = new ArrayList<>();
        ElectricTextRecord record = StakeoutPointManager.getInstance().findElectricRecord();
        ArrayList<String> texts = null;
        if (null != record)
        {
            texts = new ArrayList<String>();
            texts.addAll(record.texts);
        }

        for (int i = 0; i < getFieldCount(); ++i)
        {
            AttrItem item = getAttr(i);

            String strDefaultValue = "";
            if (item.getDefaultType() == DefaultType.DEFAULT_TYPE_ENTER)
            {
                strDefaultValue = item.getDefaultValue();
            }
            else if (item.getDefaultType() == DefaultType.DEFAULT_TYPE_LAST)
            {
                String strPreValue = "";
                if (null != texts && i < texts.size())
                {
                    strPreValue = texts.get(i);
                }

                switch (item.getAttributeType())
                {
                    case ENTITY_ATTRIBUTE_STYLE_TEXT:
                        ElectricAttributeInfo textAttrItem = (ElectricAttributeInfo) item;
                        if (textAttrItem.getIncrement() != 0 && !strPreValue.isEmpty())
                        {
                            strDefaultValue = TextUtil.nextSerialName(strPreValue, textAttrItem.getIncrement());
                        }
                        else
                        {
                            strDefaultValue = strPreValue;
                        }
                        break;
                    case ENTITY_ATTRIBUTE_STYLE_INT32:
                        GisIntAttrModel intAttrModel = (GisIntAttrModel) item;
                        if (intAttrModel.getIncrement() != 0)
                        {
                            strDefaultValue = TextUtil.formatInt(NumberParser.parseInt(strPreValue) + intAttrModel.getIncrement());
                        }
                        else
                        {
                            strDefaultValue = strPreValue;
                        }
                        break;
                    case ENTITY_ATTRIBUTE_STYLE_DOUBLE:
                        GisDoubleAttrModel doubleAttrModel = (GisDoubleAttrModel) item;
                        if (Math.abs(doubleAttrModel.getIncrement()) > 0.0001)
                        {
                            strDefaultValue = TextUtil.formatDouble(
                                    NumberParser.parseDouble(strPreValue) + doubleAttrModel.getIncrement(), doubleAttrModel.getDecimals());
                        }
                        else
                        {
                            strDefaultValue = strPreValue;
                        }
                        break;
                    case ENTITY_ATTRIBUTE_STYLE_FILE:
                        break;
                    default:
                        strDefaultValue = strPreValue;
                }
            }
            else if (item.getDefaultType() == DefaultType.DEFAULT_TYPE_REAL &&
                    item.getDisplayItemType() != DisplayItemType.DISPLAY_ITEM_TYPE_NULL)
            {
                int decimal = SystemConfig.getInstance().getDistanceDecimal();
                if (item.getAttributeType() == AttributeFactory.ENTITY_ATTRIBUTE_STYLE_DOUBLE)
                {
                    decimal = ((GisDoubleAttrModel) item).getDecimals();
                }
                AngleFormat angleStyle = ProjectManager.getInstance().getAngleFormat();
                if (null != baseRecord)
                {
                    switch (item.getDisplayItemType())
                    {
                        case DISPLAY_ITEM_TYPE_MILEAGE:
                            tagStakeResult stakeResult = StakeoutDisplay.getInstance().computeStakeOut(
                                    baseRecord.getNeCoord().getNorth(), baseRecord.getNeCoord().getEast(),
                                    baseRecord.getNeCoord().getHeight());
                            if (null != stakeResult && stakeResult.getOffset() < 1e9)
                            {
                                strDefaultValue = SystemConfig.getInstance().getMileageType().format(stakeResult.getMileage());
                            }
                            break;
                        case DISPLAY_ITEM_TYPE_OFFSET:
                            tagStakeResult horizontalResult = StakeoutDisplay.getInstance().computeStakeOut(
                                    baseRecord.getNeCoord().getNorth(), baseRecord.getNeCoord().getEast(),
                                    baseRecord.getNeCoord().getHeight());
                            if (null != horizontalResult && horizontalResult.getOffset() < 1e9)
                            {
                                strDefaultValue = TextUtil.formatDouble(horizontalResult.getOffset());
                            }
                            break;
                        case DISPLAY_ITEM_TYPE_NORTH:
                            strDefaultValue = TextUtil.formatDouble(baseRecord.getNeCoord().getNorth(), decimal);
                            break;
                        case DISPLAY_ITEM_TYPE_EAST:
                            strDefaultValue = TextUtil.formatDouble(baseRecord.getNeCoord().getEast(), decimal);
                            break;
                        case DISPLAY_ITEM_TYPE_ELEVATION:
                            strDefaultValue = TextUtil.formatDouble(baseRecord.getNeCoord().getHeight(), decimal);
                            break;
                        case DISPLAY_ITEM_TYPE_LOCAL_DATETIME:
                            // The record's single date-time serves as the local date-time.
                            tagDateTime localDateTime = baseRecord.getDateTime();
                            if (item.getAttributeType() == AttributeFactory.ENTITY_ATTRIBUTE_STYLE_DATETIME)
                            {
                                Date date = new Date();
                                date.setDate(1);
                                date.setYear(localDateTime.getYear() - 1900);
                                date.setMonth(localDateTime.getMonth() - 1);
                                date.setDate(localDateTime.getDay());
                                strDefaultValue = new SimpleDateFormat(((DateTimeAttrItem) item).getDateFormatType().getPattern(), Locale.ENGLISH)
                                        .format(date);
                            }
                            else
                            {
                                strDefaultValue = TextUtil.format2("%02d-%02d-%02d %02d:%02d:%02d", localDateTime.getYear(),
                                        localDateTime.getMonth(), localDateTime.getDay(), localDateTime.getHour(), localDateTime.getMinute(), localDateTime.getSecond());
                            }
                            break;
                        default:
                            break;
                    }
                }
            }

            recordValues.add(strDefaultValue);
        }
        return recordValues;
    }

    /**
     * 从十六进制字符串中加载实体
     *
     * @param strData 十六进制字符串
     * @return 是否加载成功
     */
    public boolean fromHex(String strData)
    {
        byte[] bins = new byte[strData.length() / 2];
        for (int i = 0; i < bins.length; i++)
        {
            try
            {
                bins[i] = (byte) (Integer.parseInt(strData.substring(2 * i, 2 * i + 2), 16));
            }
            catch (Exception ex)
            {
                // Any pair that is not hex stops before parseBytes runs, so nothing is loaded.
                return false;
            }
        }

        return parseBytes(bins);
    }

    @Override
    public String getName()
    {
        // Built-in survey types, whose codes are below the custom type's, are named by the type
        // itself; custom types use the name stored in the table.
        if (this.surveyType.getCode() < SurveyType.SURVEY_TYPE_CUSTOM.getCode())
        {
            return this.surveyType.getDisplayName();
        }

        return super.getName();
    }

    @Override
    public String toString()
    {
        // Each byte of toBytes() is formatted with %02X and joined, the digit-pair form fromHex
        // reads.
        byte[] btData = toBytes();

        String strHex = "";
        for (int i = 0; i < btData.length; ++i)
        {
            strHex += TextUtil.format2("%02X", btData[i]);
        }
        return strHex;
    }
}
