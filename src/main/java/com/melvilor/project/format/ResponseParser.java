/*
 * Reads point lists from delimited text files and writes them back out with each point converted
 * into the other coordinate forms. One shared instance keeps the points from the last parse in
 * m_dataList and the coordinate kind it chose in m_coordType. checkValue reads both, so importFile
 * or parseFile must run first; a failed or empty parse makes checkValue return false. initItems
 * registers four fixed column layouts, two grid and two geodetic, and getFields lists every column
 * a layout may use. Conversions go through NumberParser and the shared CoordSystemManager2, using
 * the project ellipsoid, angle format and unit.
 */
package com.melvilor.project.format;

import com.alpha.surpro.R;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.AppHelper;
import com.melvilor.base.ByteQueue;
import com.melvilor.base.NumberParser;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextFileAccess;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.coordconvert.CoordType;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagEllipsoidParameter;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.nmeaparse.tagDateTime;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.software.settings.SystemConfig;

import app.cad.entity.PointEntity;

import java.io.UnsupportedEncodingException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;

public class ResponseParser extends DataFormatManager
{
    /**
     * Created lazily by getInstance; being static, every caller shares the same m_dataList and
     * m_coordType.
     */
    protected static ResponseParser s_formatInstance       = null;

    /**
     * Points from the most recent parseFile, cleared at the start of each parse and read by
     * checkValue. Depending on m_coordType, x, y, z hold latitude/longitude/height, grid
     * north/east/height, or X/Y/Z.
     */
    private ArrayList<PointEntity> m_dataList = new ArrayList<PointEntity>();

    /**
     * The coordinate kind the last parse chose, NEH until a parse sets it. checkValue uses it to
     * pick both the header and the conversion path.
     */
    private CoordType m_coordType = CoordType.TYPE_COORD_NEH;

    /**
     * Creates the instance on the first call and runs loadDefinitions on it once; later calls
     * return that same object.
     */
    public static ResponseParser getInstance()
    {
        if (s_formatInstance == null)
        {
            s_formatInstance = new ResponseParser();
            s_formatInstance.loadDefinitions();
        }
        return s_formatInstance;
    }

    /**
     * Rebuilds fixedItems with four layouts. Two use the NEH format id, in the orders
     * name,N,E,elevation,code and name,code,N,E,elevation. Two use the BLH id, in the same two
     * orders with latitude, longitude and altitude. All have a header row and separator TYPE_0,
     * and clearing first keeps repeated calls from adding duplicates.
     */
    @Override
    public void initItems()
    {
        fixedItems.clear();

        ArrayList<FormatField> fieldArray = new ArrayList<>();
        fieldArray.add(FormatField.FORMAT_FIELD_NAME);
        fieldArray.add(FormatField.FORMAT_FIELD_NORTH);
        fieldArray.add(FormatField.FORMAT_FIELD_EAST);
        fieldArray.add(FormatField.FORMAT_FIELD_ELEVATION);
        fieldArray.add(FormatField.FORMAT_FIELD_CODE);

        FormatConfig formatItem = new FormatConfig();
        formatItem.formatId = FormatType.FormatType_SURVEY_NEH.getCode();
        formatItem.hasHeader = true;
        formatItem.title = AppHelper.getStringById(R.string.label_format_export_name_xyh);
        formatItem.fieldIds = FormatConfig.joinFieldIds(fieldArray);
        formatItem.separator = FormatSeparator.TYPE_0;
        formatItem.fileType = FileType.TYPE_DAT_TXT_CSV;
        fixedItems.add(formatItem);

        // The list is reused for the next layout; without the clear the second layout would start
        // with the first five fields.
        fieldArray.clear();
        fieldArray.add(FormatField.FORMAT_FIELD_NAME);
        fieldArray.add(FormatField.FORMAT_FIELD_CODE);
        fieldArray.add(FormatField.FORMAT_FIELD_NORTH);
        fieldArray.add(FormatField.FORMAT_FIELD_EAST);
        fieldArray.add(FormatField.FORMAT_FIELD_ELEVATION);

        formatItem = new FormatConfig();
        formatItem.formatId = FormatType.FormatType_SURVEY_NEH.getCode();
        formatItem.hasHeader = true;
        formatItem.title = AppHelper.getStringById(R.string.label_format_export_name_xyh);
        formatItem.fieldIds = FormatConfig.joinFieldIds(fieldArray);
        formatItem.separator = FormatSeparator.TYPE_0;
        formatItem.fileType = FileType.TYPE_DAT_TXT_CSV;
        fixedItems.add(formatItem);

        fieldArray.clear();
        fieldArray.add(FormatField.FORMAT_FIELD_NAME);
        fieldArray.add(FormatField.FORMAT_FIELD_LATITUDE);
        fieldArray.add(FormatField.FORMAT_FIELD_LONGITUDE);
        fieldArray.add(FormatField.FORMAT_FIELD_ALTITUDE);
        fieldArray.add(FormatField.FORMAT_FIELD_CODE);

        formatItem = new FormatConfig();
        formatItem.formatId = FormatType.FormatType_SURVEY_BLH.getCode();
        formatItem.hasHeader = true;
        formatItem.title = AppHelper.getStringById(R.string.label_format_export_name_blh);
        formatItem.fieldIds = FormatConfig.joinFieldIds(fieldArray);
        formatItem.separator = FormatSeparator.TYPE_0;
        formatItem.fileType = FileType.TYPE_DAT_TXT_CSV;
        fixedItems.add(formatItem);

        fieldArray.clear();
        fieldArray.add(FormatField.FORMAT_FIELD_NAME);
        fieldArray.add(FormatField.FORMAT_FIELD_CODE);
        fieldArray.add(FormatField.FORMAT_FIELD_LATITUDE);
        fieldArray.add(FormatField.FORMAT_FIELD_LONGITUDE);
        fieldArray.add(FormatField.FORMAT_FIELD_ALTITUDE);

        formatItem = new FormatConfig();
        formatItem.formatId = FormatType.FormatType_SURVEY_BLH.getCode();
        formatItem.hasHeader = true;
        formatItem.title = AppHelper.getStringById(R.string.label_format_export_name_blh);
        formatItem.fieldIds = FormatConfig.joinFieldIds(fieldArray);
        formatItem.separator = FormatSeparator.TYPE_0;
        formatItem.fileType = FileType.TYPE_DAT_TXT_CSV;
        fixedItems.add(formatItem);
    }

    /**
     * Looks up the layout registered under nFormatID with findItem and parses the file with it;
     * the result is parseFile's.
     */
    public boolean importFile(int nFormatID, String strFileName)
    {
        FormatType.fromCode(nFormatID).ordinal();
        return parseFile(strFileName, findItem(nFormatID));
    }

    /**
     * Fills m_dataList from the file, taking the layout's field order as the column order, and
     * returns true only when at least one point was kept. Returns false before reading any rows if
     * the layout has no usable coordinate set, the file is missing or won't open, or the first
     * chunk holds fewer than 10 bytes.
     */
    protected boolean parseFile(String filename, FormatConfig formatItem)
    {
        // Cleared before any check, so a failed import leaves checkValue with nothing to write.
        m_dataList.clear();

        ArrayList<FormatField> fieldArray = formatItem.parseFields();

        boolean bHasLatLon = fieldArray.contains(FormatField.FORMAT_FIELD_LATITUDE) && fieldArray.contains(FormatField.FORMAT_FIELD_LONGITUDE);
        boolean bHasXYZ = fieldArray.contains(FormatField.FORMAT_FIELD_X) && fieldArray.contains(FormatField.FORMAT_FIELD_Y)
                && fieldArray.contains(FormatField.FORMAT_FIELD_Z);
        boolean bHasNEH = fieldArray.contains(FormatField.FORMAT_FIELD_NORTH) && fieldArray.contains(FormatField.FORMAT_FIELD_EAST);

        // NEH wins over latitude/longitude, which wins over X/Y/Z, when a layout has more than one
        // set. For example, name,N,E,lat,lon is read as NEH: its latitude and longitude columns
        // are parsed but not stored.
        if (bHasNEH)
            m_coordType = CoordType.TYPE_COORD_NEH;
        else if (bHasLatLon)
            m_coordType = CoordType.TYPE_COORD_BLH;
        else if (bHasXYZ)
            m_coordType = CoordType.TYPE_COORD_XYZ;
        else
            return false;

        TextFileAccess file = new TextFileAccess(filename);
        if (!file.fileExists())
            return false;

        if (!file.openForRead())
        {
            return false;
        }

        final int inCapacity = 4096;
        byte[] byBuff = new byte[inCapacity];

        // Only one chunk of up to 4096 bytes is read before the loop; more is pulled in as the
        // queue drains below 1024 bytes.
        ByteQueue queue = new ByteQueue();
        {
            final int nReadSize = file.readChunk(byBuff);
            if (nReadSize > 0)
            {
                queue.append(byBuff, nReadSize);
            }
        }

        // A first read shorter than 10 bytes is rejected outright, which also makes sure peek(0)
        // and peek(1) below have bytes to look at.
        if (queue.size() < 10)
        {
            file.closeStreams();
            return false;
        }

        String charSet = SystemConfig.getInstance().getEffectiveTextEncoding();

        // 检查开头 "FF FE"（Utf16LittleEndian）;
        byte byHead0 = queue.peek(0);
        byte byHead1 = queue.peek(1);

        // A leading FF FE or FE FF switches decoding to the charset named UNICODE, and EF BB to
        // UTF-8; otherwise the configured text encoding stays. Only two bytes are compared, so EF
        // BB alone is enough to select UTF-8.
        if ((byHead0 == (byte) 0xFF) && (byHead1 == (byte) 0xFE) || (byHead0 == (byte) 0xFE) && (byHead1 == (byte) 0xFF))
        {
            charSet = "UNICODE";
        }
        else if ((byHead0 == (byte) 0xEF) && (byHead1 == (byte) 0xBB))
        {
            charSet = "UTF-8";
        }

        // Unit and angle settings are read once per parse; the same unit converts every linear
        // column, north and east included, to meters.
        UnitType projectHeightDatum = getHeightDatum();
        AngleFormat projectAngleFormat = getOutputCoordSystem();

        StringSplitter stringSplitter = new StringSplitter();

        while (true)
        {
            // A negative length ends the loop, zero yields no point and only tops up the queue,
            // and a positive length is a line now held in byBuff.
            int nQueueReadSize = queue.readLine(byBuff);            
            if (nQueueReadSize < 0)
                break;

            if (nQueueReadSize > 0)
            {
                String strData = null;
                try
                {
                    // Decoding has to come before the refill below, because readChunk reuses
                    // byBuff and would overwrite the line bytes. A line that hits an unsupported
                    // charset is skipped, not fatal.
                    strData = decodeLine(byBuff, nQueueReadSize, charSet);
                }
                catch (UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                    continue;
                }

                // 确保缓冲包含足够的数据
                if (queue.size() < 1024)
                {
                    // Adds at most one chunk per handled line, and only while fewer than 1024
                    // bytes remain queued.
                    int nReadSize = file.readChunk(byBuff);
                    if (nReadSize > 0)
                    {
                        queue.append(byBuff, nReadSize);
                    }
                }
                
                // A bare bar is a regular-expression alternation, so it is passed on escaped to be
                // matched literally.
                String strSeparator = formatItem.separator.getSymbol();
                if (strSeparator.equals("|"))
                    strSeparator = "\\|";
                
                // With a comma separator, full-width commas are turned into ASCII ones; e.g.
                // P1，100，200 becomes P1,100,200 and splits into three columns.
                if (strSeparator.equals(",") && strData.contains("，"))
                    strData = strData.replace("，", ",");
                
                int nResultCount = stringSplitter.split(strData, strSeparator);
                
                // Rows whose coordinate columns fail isNumeric are dropped, which is what skips
                // the header row the layouts declare, along with text lines. Every coordinate set
                // present in the layout is checked, not only the one chosen as m_coordType.
                if (bHasNEH && (!isNumeric(stringSplitter.getString(fieldArray.indexOf(FormatField.FORMAT_FIELD_NORTH)))
                        || !isNumeric(stringSplitter.getString(fieldArray.indexOf(FormatField.FORMAT_FIELD_EAST)))))
                {
                    continue;
                }
                if (bHasLatLon && (!isNumeric(stringSplitter.getString(fieldArray.indexOf(FormatField.FORMAT_FIELD_LATITUDE)))
                        || !isNumeric(stringSplitter.getString(fieldArray.indexOf(FormatField.FORMAT_FIELD_LONGITUDE)))))
                {
                    continue;
                }
                
                if (bHasXYZ && (!isNumeric(stringSplitter.getString(fieldArray.indexOf(FormatField.FORMAT_FIELD_X)))
                        || !isNumeric(stringSplitter.getString(fieldArray.indexOf(FormatField.FORMAT_FIELD_Y))) 
                        || !isNumeric(stringSplitter.getString(fieldArray.indexOf(FormatField.FORMAT_FIELD_Z)))))
                {
                    continue;
                }
                

                // New holders for each row keep values from leaking between rows. All sets are
                // filled, and only the one matching m_coordType is copied into the point.
                PointEntity pointData = new PointEntity();
                tagBLHCoord blhData = new tagBLHCoord();
                tagNEhCoord nehDataFile = new tagNEhCoord();
                // X, Y, Z reuse the north, east and height slots of a grid holder.
                tagNEhCoord xyzDataFile = new tagNEhCoord();
                
                // Bounded by both counts: extra columns are ignored, and missing trailing columns
                // leave their holder values at their defaults.
                for (int i = 0; i < nResultCount && i < fieldArray.size(); ++i)
                {
                    switch (fieldArray.get(i))
                    {
                    case FORMAT_FIELD_NAME:
                        pointData.name = stringSplitter.getString(i);
                        break;
                    case FORMAT_FIELD_LATITUDE:
                        // Latitude and longitude are the only columns parsed as angles; every
                        // other numeric column is converted from the project unit to meters.
                        blhData.setLatitude(projectAngleFormat.parseAngle(stringSplitter.getString(i)));
                        break;
                    case FORMAT_FIELD_LONGITUDE:
                        blhData.setLongitude(projectAngleFormat.parseAngle(stringSplitter.getString(i)));
                        break;
                    case FORMAT_FIELD_ALTITUDE:
                        blhData.setHeight(projectHeightDatum.toMeters(stringSplitter.getDouble(i)));
                        break;
                    case FORMAT_FIELD_NORTH:
                        nehDataFile.setNorth(projectHeightDatum.toMeters(stringSplitter.getDouble(i)));
                        break;
                    case FORMAT_FIELD_EAST:
                        nehDataFile.setEast(projectHeightDatum.toMeters(stringSplitter.getDouble(i)));
                        break;
                    case FORMAT_FIELD_ELEVATION:
                        nehDataFile.setHeight(projectHeightDatum.toMeters(stringSplitter.getDouble(i)));
                        break;
                    case FORMAT_FIELD_X:
                        xyzDataFile.setNorth(projectHeightDatum.toMeters(stringSplitter.getDouble(i)));
                        break;
                    case FORMAT_FIELD_Y:
                        xyzDataFile.setEast(projectHeightDatum.toMeters(stringSplitter.getDouble(i)));
                        break;
                    case FORMAT_FIELD_Z:
                        xyzDataFile.setHeight(projectHeightDatum.toMeters(stringSplitter.getDouble(i)));
                        break;
                    case FORMAT_FIELD_CODE:
                        // The code column is kept in blockName, and checkValue writes it back as
                        // the second column.
                        pointData.blockName = stringSplitter.getString(i);
                    default:
                        break;
                    }
                }
                
                // Copies the chosen set into x, y, z; for BLH, x is latitude and y is longitude,
                // in whatever form parseAngle returned.
                switch (m_coordType)
                {
                case TYPE_COORD_BLH:
                    pointData.x = blhData.getLatitude();
                    pointData.y = blhData.getLongitude();
                    pointData.z = blhData.getHeight();
                    break;
                case TYPE_COORD_XYZ:
                    pointData.x = xyzDataFile.getNorth();
                    pointData.y = xyzDataFile.getEast();
                    pointData.z = xyzDataFile.getHeight();
                    break;
                case TYPE_COORD_NEH:
                    pointData.x = nehDataFile.getNorth();
                    pointData.y = nehDataFile.getEast();
                    pointData.z = nehDataFile.getHeight();
                    break;
                default:
                    break;
                }
                
                m_dataList.add(pointData);
            }
            else if (queue.size() < 1024)
            {
                // With no line to process, the queue is still topped up, so the loop keeps going
                // until readLine reports the end.
                int nReadSize = file.readChunk(byBuff);
                if (nReadSize > 0)
                {
                    queue.append(byBuff, nReadSize);
                }
            }
        }

        file.closeStreams();

        return (m_dataList.size() > 0);
    }

    /**
     * Writes the points from the last parse to strFileName as comma-separated rows: name, code,
     * the parsed coordinates, then the same point in the other forms. Returns false without
     * writing if the file already exists, no points are held, or it can't be opened for writing.
     */
    @Override
    public boolean checkValue(int nFormatID, String strFileName)
    {
        TextFileAccess file = new TextFileAccess(strFileName);
        if (file.fileExists() || m_dataList.size() <= 0)
            return false;

        // Output uses the configured encoding, not any byte-order mark detected during import.
        String charSet = SystemConfig.getInstance().getEffectiveTextEncoding();

        if (!file.openForWrite())
        {
            return false;
        }
        
        // Header columns match the order of the values written per row below: counting name and
        // code, BLH gives 14 columns, XYZ 11 and NEH 14.
        String strContent = TextUtil.format2("%s,%s,", AppHelper.getStringById(R.string.label_point_detail_name), AppHelper.getStringById(R.string.label_point_detail_code));
        switch(m_coordType)
        {
        case TYPE_COORD_BLH:
            strContent += TextUtil.format2("%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s\r\n", 
                    AppHelper.getStringById(R.string.string_latitude), AppHelper.getStringById(R.string.string_longitude), AppHelper.getStringById(R.string.string_altitude),
                    AppHelper.getStringById(R.string.string_northing), AppHelper.getStringById(R.string.string_easting), AppHelper.getStringById(R.string.string_elevation),
                    AppHelper.getStringById(R.string.label_point_detail_wgs84_X), AppHelper.getStringById(R.string.label_point_detail_wgs84_Y), AppHelper.getStringById(R.string.label_point_detail_wgs84_Z),
                    AppHelper.getStringById(R.string.label_point_detail_X), AppHelper.getStringById(R.string.label_point_detail_Y), AppHelper.getStringById(R.string.label_point_detail_Z));
            break;
        case TYPE_COORD_XYZ:
            strContent += TextUtil.format2("%s,%s,%s,%s,%s,%s,%s,%s,%s\r\n", 
                    AppHelper.getStringById(R.string.label_point_detail_X), AppHelper.getStringById(R.string.label_point_detail_Y), AppHelper.getStringById(R.string.label_point_detail_Z),
                    AppHelper.getStringById(R.string.string_latitude), AppHelper.getStringById(R.string.string_longitude), AppHelper.getStringById(R.string.string_altitude),
                    AppHelper.getStringById(R.string.string_northing), AppHelper.getStringById(R.string.string_easting), AppHelper.getStringById(R.string.string_elevation));
            break;
        default:
            strContent += TextUtil.format2("%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s\r\n", 
                    AppHelper.getStringById(R.string.string_northing), AppHelper.getStringById(R.string.string_easting), AppHelper.getStringById(R.string.string_elevation),
                    AppHelper.getStringById(R.string.string_latitude), AppHelper.getStringById(R.string.string_longitude), AppHelper.getStringById(R.string.string_altitude),
                    AppHelper.getStringById(R.string.label_point_detail_wgs84_X), AppHelper.getStringById(R.string.label_point_detail_wgs84_Y), AppHelper.getStringById(R.string.label_point_detail_wgs84_Z),
                    AppHelper.getStringById(R.string.label_point_detail_X), AppHelper.getStringById(R.string.label_point_detail_Y), AppHelper.getStringById(R.string.label_point_detail_Z));
            break;
        }


        file.writeStringWithCharset(strContent, charSet);
        
        // Only the year, month and day reach the conversions, as the date given to blhToNeh and
        // nehToBlh. The value comes from the default Calendar, so it follows the device's time
        // zone.
        tagDateTime tagUTC = new tagDateTime();
        
        Calendar gc = Calendar.getInstance();

        // java.sql.Date keeps the full millisecond time, so gc ends up at the current moment.
        Date date = new Date(Calendar.getInstance().getTime().getTime());

        gc.setTime(date);

        tagUTC.setYear(gc.get(Calendar.YEAR));
        // Calendar.MONTH counts from 0, so March comes back as 2 and is stored as 3.
        tagUTC.setMonth(gc.get(Calendar.MONTH) + 1);
        tagUTC.setDay(gc.get(Calendar.DAY_OF_MONTH));
        tagUTC.setHour(gc.get(Calendar.HOUR_OF_DAY));
        tagUTC.setMinute(gc.get(Calendar.MINUTE));
        tagUTC.setSecond(gc.get(Calendar.SECOND));
        
        AngleFormat projectAngleFormat = getCoordSystem();
        UnitType projectHeightDatum = getHeightDatum();
        
        // One-element arrays serve as output parameters for NumberParser.
        double[] fXe = new double[1]; // X地心直角坐标
        double[] fYe = new double[1]; // Y
        double[] fZe = new double[1]; // Z
        double[] fB = new double[1]; // 纬度
        double[] fL = new double[1]; // 经度
        double[] fH = new double[1]; // 大地高
        
        // Filled by the blhToXyz call that takes ellipsoid values and written under the plain X,
        // Y, Z labels; fXe to fZe go under the WGS84 labels.
        double[] fA = new double[1];
        double[] fB0 = new double[1];
        double[] fl = new double[1];
        
        for(int i = 0; i < m_dataList.size(); ++i)
        {
            PointEntity pointEntity = m_dataList.get(i);
            strContent = TextUtil.format2("%s,%s,", pointEntity.name, pointEntity.blockName);
            
            switch(m_coordType)
            {
            case TYPE_COORD_BLH:
                // Without ellipsoid arguments the result goes to the columns headed WGS84 X, Y, Z;
                // the next call repeats it on the project ellipsoid for the X, Y, Z columns.
                NumberParser.blhToXyz(pointEntity.x, pointEntity.y, pointEntity.z, fXe, fYe, fZe);
                
                // Declared in this case, but the declaration is scoped to the whole switch block,
                // so the later cases assign it again before use.
                tagEllipsoidParameter projectEllipseParam = CoordSystemManager2.getInstance().getCoordinateSystemParameter().getEllipsoidParameter();
                NumberParser.blhToXyz(pointEntity.x, pointEntity.y, pointEntity.z, projectEllipseParam.getSemiMajorAxis(), projectEllipseParam.getInverseFlattening(), fA, fB0, fl);
  
                tagBLHCoord blhCoord = new tagBLHCoord();
                blhCoord.setLatitude(pointEntity.x);
                blhCoord.setLongitude(pointEntity.y);
                blhCoord.setHeight(pointEntity.z);
                tagNEhCoord nehCoord = new tagNEhCoord();
                // Grid values come from the shared coordinate-system manager with today's date.
                // The parsed latitude, longitude and height are written first, angles as formatted
                // strings and distances converted back from meters to 4 decimals.
                CoordSystemManager2.getInstance().blhToNeh(blhCoord, nehCoord, tagUTC.getYear(), tagUTC.getMonth(), tagUTC.getDay());

                strContent += TextUtil.format2("%s,%s,%.4f,%.4f,%.4f,%.4f,%.4f,%.4f,%.4f,%.4f,%.4f,%.4f\r\n", 
                        projectAngleFormat.formatWithMode(pointEntity.x), projectAngleFormat.formatWithMode(pointEntity.y), projectHeightDatum.fromMeters(pointEntity.z),
                        projectHeightDatum.fromMeters(nehCoord.getNorth()), projectHeightDatum.fromMeters(nehCoord.getEast()), projectHeightDatum.fromMeters(nehCoord.getHeight()),
                        projectHeightDatum.fromMeters(fXe[0]), projectHeightDatum.fromMeters(fYe[0]), projectHeightDatum.fromMeters(fZe[0]), 
                        projectHeightDatum.fromMeters(fA[0]), projectHeightDatum.fromMeters(fB0[0]), projectHeightDatum.fromMeters(fl[0])
                        );
                break;
            case TYPE_COORD_XYZ:
                projectEllipseParam = CoordSystemManager2.getInstance().getCoordinateSystemParameter().getEllipsoidParameter();
                // Latitude, longitude and height are derived on the project ellipsoid from the
                // parsed X, Y, Z and then projected to grid; no WGS84 columns are written for this
                // kind.
                NumberParser.xyzToBlh(pointEntity.x, pointEntity.y, pointEntity.z, 
                        projectEllipseParam.getSemiMajorAxis(), projectEllipseParam.getInverseFlattening(), fB, fL, fH);

                blhCoord = new tagBLHCoord();
                blhCoord.setLatitude(fB[0]);
                blhCoord.setLongitude(fL[0]);
                blhCoord.setHeight(fH[0]);
                nehCoord = new tagNEhCoord();
                CoordSystemManager2.getInstance().blhToNeh(blhCoord, nehCoord, tagUTC.getYear(), tagUTC.getMonth(), tagUTC.getDay());

                strContent += TextUtil.format2("%.4f,%.4f,%.4f,%s,%s,%.4f,%.4f,%.4f,%.4f\r\n", 
                        projectHeightDatum.fromMeters(pointEntity.x), projectHeightDatum.fromMeters(pointEntity.y), projectHeightDatum.fromMeters(pointEntity.z),
                        projectAngleFormat.formatWithMode(fB[0]), projectAngleFormat.formatWithMode(fL[0]), projectHeightDatum.fromMeters(fH[0]),
                        projectHeightDatum.fromMeters(nehCoord.getNorth()), projectHeightDatum.fromMeters(nehCoord.getEast()), projectHeightDatum.fromMeters(nehCoord.getHeight())
                        );
                break;
            default:
                // Grid input is first turned into latitude, longitude and height, and both XYZ
                // sets are computed from that result, so every column after the first three
                // depends on nehToBlh.
                nehCoord = new tagNEhCoord();
                nehCoord.setNorth(pointEntity.x);
                nehCoord.setEast(pointEntity.y);
                nehCoord.setHeight(pointEntity.z);
                blhCoord = new tagBLHCoord();
                CoordSystemManager2.getInstance().nehToBlh(nehCoord, blhCoord, tagUTC.getYear(), tagUTC.getMonth(), tagUTC.getDay());
                NumberParser.blhToXyz(blhCoord.getLatitude(), blhCoord.getLongitude(), blhCoord.getHeight(), fXe, fYe, fZe);
                projectEllipseParam = CoordSystemManager2.getInstance().getCoordinateSystemParameter().getEllipsoidParameter();
                NumberParser.blhToXyz(blhCoord.getLatitude(), blhCoord.getLongitude(), blhCoord.getHeight(), projectEllipseParam.getSemiMajorAxis(), projectEllipseParam.getInverseFlattening(), fA, fB0, fl);
                
                strContent += TextUtil.format2("%.4f,%.4f,%.4f,%s,%s,%.4f,%.4f,%.4f,%.4f,%.4f,%.4f,%.4f\r\n", 
                        projectHeightDatum.fromMeters(pointEntity.x), projectHeightDatum.fromMeters(pointEntity.y), projectHeightDatum.fromMeters(pointEntity.z),
                        projectAngleFormat.formatWithMode(blhCoord.getLatitude()), projectAngleFormat.formatWithMode(blhCoord.getLongitude()), projectHeightDatum.fromMeters(blhCoord.getHeight()),
                        projectHeightDatum.fromMeters(fXe[0]), projectHeightDatum.fromMeters(fYe[0]), projectHeightDatum.fromMeters(fZe[0]), 
                        projectHeightDatum.fromMeters(fA[0]), projectHeightDatum.fromMeters(fB0[0]), projectHeightDatum.fromMeters(fl[0])
                        );
                break;
            }
            
            // Each row uses the same charset as the header.
            file.writeStringWithCharset(strContent, charSet);
        }
        
        file.closeStreams();
        
        return true;        
    }
    
    /**
     * Returns a new list of the eleven fields a layout may use: name, code, the grid trio, the
     * geodetic trio and X, Y, Z. parseFile needs a grid pair, a latitude/longitude pair or all
     * three of X, Y, Z among them.
     */
    @Override
    public ArrayList<FormatField> getFields()
    {
        ArrayList<FormatField> fieldsArray = new ArrayList<>();

        fieldsArray.add(FormatField.FORMAT_FIELD_NAME);
        fieldsArray.add(FormatField.FORMAT_FIELD_CODE);
        fieldsArray.add(FormatField.FORMAT_FIELD_NORTH);
        fieldsArray.add(FormatField.FORMAT_FIELD_EAST);
        fieldsArray.add(FormatField.FORMAT_FIELD_ELEVATION);
        
        fieldsArray.add(FormatField.FORMAT_FIELD_LATITUDE);
        fieldsArray.add(FormatField.FORMAT_FIELD_LONGITUDE);
        fieldsArray.add(FormatField.FORMAT_FIELD_ALTITUDE);
        
        fieldsArray.add(FormatField.FORMAT_FIELD_X);
        fieldsArray.add(FormatField.FORMAT_FIELD_Y);
        fieldsArray.add(FormatField.FORMAT_FIELD_Z);

        return fieldsArray;
    }

    /**
     * Places these layouts in the coordinate-transform category.
     */
    @Override
    public FormatCategory getFormatType()
    {
        return FormatCategory.FORMAT_TYPE_COORD_TRANSFORM;
    }
    
    /**
     * True for every format id, including ids with no registered layout.
     */
    @Override
    public boolean supportsOptionC(int nFormatID)
    {
        return true;
    }

    /**
     * Likewise true for any id.
     */
    @Override
    public boolean supportsOptionD(int nFormatID)
    {
        return true;
    }
}
