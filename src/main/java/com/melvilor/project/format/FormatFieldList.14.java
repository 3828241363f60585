package com.melvilor.project.format;

import app.survey.config.CoordRecord;
import app.event.SimpleEventPoster;
import com.alpha.surpro.R;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.AppHelper;
import com.melvilor.base.NumberParser;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagCoordinateSystemParameter;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.nmeaparse.tagDateTime;
import com.melvilor.nmeaparse.tagGnssRefStationItem;
import com.melvilor.project.ProjectManager;
import com.melvilor.setting.coordsystem.DataManager;
import com.melvilor.software.settings.DeviceConnectConfig;
import com.melvilor.survey.record.CoordSystemRecord;
import com.melvilor.survey.record.GnssSurveyRecord;
import com.melvilor.survey.record.PointRecord3;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Builds a GNSS measurement report with one section per reference station, each listing the points
 * measured against that station.
 */
public class FormatFieldList extends DataFormat {


    private ArrayList<Long> recordIds = new ArrayList<>();

    /**
     * Checked before each point row. When set, the partly written file is deleted and
     * exportGnssReport returns false.
     */
    private boolean cancelled = false;

    /**
     * Rows follow the order of recordIds. Returns false only when cancelled; any other failure is
     * printed and the method still returns true.
     */
    public boolean exportGnssReport(ArrayList<Long> recordIds, String fileName, String strTemplateFileName) {
        // 投影记录点

        ArrayList<PointRecord3> pointRecords = new ArrayList<>();

        for (long recordId : recordIds) {
            // The result is added without a null check, and both later loops dereference it.
            pointRecords.add(getProjectData().getPoint(recordId));
        }

        // 基站记录
        ArrayList<tagGnssRefStationItem> baseItems = new ArrayList<>();

        // GPS接收器
        String strGpsNumber = "";

        // 天线类型
        CoordRecord coordAntenna = null;

        for (int j = 0; j < pointRecords.size(); j++) {
            PointRecord3 pointRecord = pointRecords.get(j);

            // For an averaged point, the station and antenna come from the first raw point of the
            // average, not from the point's own survey data.
            CoordSystemRecord coordBase = pointRecord.getSurveyData();
            if (null != pointRecord.averageRecord && pointRecord.averageRecord.pointIds.size() > 0) {
                coordBase = getProjectData().getBackupPoint(pointRecord.averageRecord.pointIds.get(0));
            }
            // A point with no survey data or no station adds no station section here.
            if (null == coordBase) {
                continue;
            }

            tagGnssRefStationItem baseItem = coordBase.getRefStation();
            if (null == baseItem) {
                continue;
            }

            // Stations are matched by key id, ignoring case. The first instance seen is kept, so
            // sections follow first appearance and each header row shows that first instance's
            // values.
            boolean bNewBase = true;
            for (int i = 0; i < baseItems.size(); i++) {
                tagGnssRefStationItem oldBase = baseItems.get(i);
                if (oldBase.getKeyId().equalsIgnoreCase(baseItem.getKeyId())) {
                    bNewBase = false;
                    break;
                }
            }

            if (bNewBase) {
                // 保存
                baseItems.add(baseItem);
            }

            // The antenna and serial number come only from the first point that has a station;
            // later points are ignored.
            if (null == coordAntenna) {
                coordAntenna = coordBase.getAntennaRecord();

                //GNSS接收器
                strGpsNumber = coordBase.getGeoidModelName();
            }
        }

        i.r.i_2 sheetTitle1 = null;
        i.r.i_2 sheetTitle2 = null;
        i.r.i_2 sheetText1 = null;
        i.r.i_2 sheetHead = null;
        // If style creation throws, the remaining styles stay null and the rows are still written
        // with them.
        try {
            // 大字体
            sheetTitle1 = new i.r.i_2(new i.r.j_2(i.r.j_2.p, 14, i.r.j_2.r));
            sheetTitle1.Z(i.p.o.c);

            sheetTitle2 = new i.r.i_2(new i.r.j_2(i.r.j_2.p, 12, i.r.j_2.r));
            sheetTitle2.Z(i.p.o.c);

            // 标准字体
            sheetText1 = new i.r.i_2(new i.r.j_2(i.r.j_2.p, 12));
            sheetText1.Z(i.p.o.c);

            // 表格样式
            sheetHead = new i.r.i_2(new i.r.j_2(i.r.j_2.p, 10));
            sheetHead.Z(i.p.o.c);
            sheetHead.b0(i.p.b_2.b, i.p.c_2.e);


        } catch (i.r.n_2 e1) {
            e1.printStackTrace();
        }

        AngleFormat angleFormat = getAngleFormat();
        UnitType unitType = getUnitType();

        i.r.m_2 reportFile = null;
        try {
            (new i.m_2()).z(strTemplateFileName);

            File file = new File(fileName);
            // An existing file at this path is reused, not recreated.
            if (!file.exists()) {
                file.createNewFile();
            }

            reportFile = i.l_2.d(file);
            i.r.l_2 table = reportFile.d("Report", 0);

            // Every written row moves this on. The bare increments between blocks leave one empty
            // row as a spacer.
            int nRowIndex = 0;
            //列调整
            table.d(0, nRowIndex, 10, nRowIndex);
            table.b(new i.r.d_2(0, nRowIndex, "GNSS MEASUREMENT REPORT", sheetTitle1));
            // Row 0 gets its own value here. The row loop at the end starts at 1 so it does not
            // overwrite it.
            table.c(0, 520);
            nRowIndex++;

            nRowIndex++;
            //列调整
            table.d(0, nRowIndex, 10, nRowIndex);
            String strTitle = TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_project_name), ProjectManager.getInstance().getProjectName2());
            table.b(new i.r.d_2(0, nRowIndex, strTitle, sheetTitle2));
            nRowIndex++;
            //-----------------------

            nRowIndex++;
            //列调整
            table.d(0, nRowIndex, 10, nRowIndex);
            // This is the export date, not a measurement date.
            strTitle = TextUtil.format2("%s:%s", "Date", TextUtil.formatDate("dd-MM-yyyy", Calendar.getInstance().getTime()));
            table.b(new i.r.d_2(0, nRowIndex, strTitle, sheetText1));
            nRowIndex++;
            //-----------------------

            // 坐标系统参数
            tagCoordinateSystemParameter coordinateSystemParameter = DataManager.getInstance().getActiveCoordinateSystemParameter();

            nRowIndex++;
            //列调整
            table.d(0, nRowIndex, 10, nRowIndex);
            // With no active coordinate system the name is empty and the geoid and grid rows are
            // left out.
            table.b(new i.r.d_2(0, nRowIndex, TextUtil.format2("%s:%s", "Coordinate system", (coordinateSystemParameter == null ? "" : coordinateSystemParameter.getName())), sheetText1));
            nRowIndex++;
            //-----------------------

            if (null != coordinateSystemParameter && coordinateSystemParameter.getGeoidParameter().getGeoidFileName().length() > 0) {
                String strGeoid = coordinateSystemParameter.getGeoidParameter().getGeoidFileName();
                // Keeps only the part after the last slash, so "/geoid/a.bin" becomes "a.bin". A
                // slash at index 0 alone is kept, so "/a.bin" stays as is.
                if (strGeoid.lastIndexOf('/') > 0) {
                    strGeoid = strGeoid.substring(strGeoid.lastIndexOf('/') + 1);
                }

                //列调整
                table.d(0, nRowIndex, 10, nRowIndex);
                // For height model type 1 the row still appears, but with an empty value.
                strTitle = TextUtil.format2("%s:%s", "Geoid file", (coordinateSystemParameter.getHeightModelParameter().getModelType() == 1 ? "" : strGeoid));
                table.b(new i.r.d_2(0, nRowIndex, strTitle, sheetText1));
                nRowIndex++;
                //-----------------------
            }

            if (null != coordinateSystemParameter && coordinateSystemParameter.getGridParameter().getGridFileName().length() > 0) {
                String strGrid = coordinateSystemParameter.getGridParameter().getGridFileName();
                if (strGrid.lastIndexOf('/') > 0) {
                    strGrid = strGrid.substring(strGrid.lastIndexOf('/') + 1);
                }

                //列调整
                table.d(0, nRowIndex, 10, nRowIndex);
                // This row also depends on the height model type, not on anything grid-specific.
                strTitle = TextUtil.format2("%s:%s", "Grid file", (coordinateSystemParameter.getHeightModelParameter().getModelType() == 1 ? "" : strGrid));
                table.b(new i.r.d_2(0, nRowIndex, strTitle, sheetText1));
                nRowIndex++;
                //-----------------------
            }


            // GPS接收器设置
            nRowIndex++;
            //列调整
            table.d(0, nRowIndex, 10, nRowIndex);
            table.b(new i.r.d_2(0, nRowIndex, "GPS receiver", sheetTitle2));
            nRowIndex++;
            //-----------------------

            //列调整
            table.d(0, nRowIndex, 10, nRowIndex);
            strTitle = TextUtil.format2("%s:%s", "Receiver Type", DeviceConnectConfig.getInstance().getDeviceType().getTypeName());
            table.b(new i.r.d_2(0, nRowIndex, strTitle, sheetText1));
            nRowIndex++;
            //-----------------------

            //列调整
            table.d(0, nRowIndex, 10, nRowIndex);
            strTitle = TextUtil.format2("%s:%s", "Receiver serial number", strGpsNumber);
            table.b(new i.r.d_2(0, nRowIndex, strTitle, sheetText1));
            nRowIndex++;
            //-----------------------

            if (null != coordAntenna) {

                //列调整
                table.d(0, nRowIndex, 10, nRowIndex);
                strTitle = TextUtil.format2("%s:%s", "Antenna type", coordAntenna.pointName);
                table.b(new i.r.d_2(0, nRowIndex, strTitle, sheetText1));
                nRowIndex++;
                //-----------------------

                //列调整
                table.d(0, nRowIndex, 10, nRowIndex);
                strTitle = TextUtil.format2("%s:%s", "L1 offset", TextUtil.formatDouble(coordAntenna.easting + coordAntenna.elevation));
                table.b(new i.r.d_2(0, nRowIndex, strTitle, sheetText1));
                nRowIndex++;
                //-----------------------

                //列调整
                table.d(0, nRowIndex, 10, nRowIndex);
                strTitle = TextUtil.format2("%s:%s", "L2 offset", TextUtil.formatDouble(coordAntenna.easting + coordAntenna.scaleFactor));
                table.b(new i.r.d_2(0, nRowIndex, strTitle, sheetText1));
                nRowIndex++;
                //-----------------------
            }

            //列调整
            table.d(0, nRowIndex, 10, nRowIndex);
            strTitle = TextUtil.format2("%s:%s Version %s", "Firmware Name", AppHelper.getAppName(),
                    AppHelper.getVersionName());
            table.b(new i.r.d_2(0, nRowIndex, strTitle, sheetText1));
            nRowIndex++;
            //-----------------------

            double[] x = new double[1];
            double[] y = new double[1];
            double[] z = new double[1];

            //-----------------

            for (int iBase = 0; iBase < baseItems.size(); iBase++) {
                tagGnssRefStationItem gnssRefStationItem = baseItems.get(iBase);

                //列调整
                nRowIndex++;
                table.d(0, nRowIndex, 10, nRowIndex);
                table.b(new i.r.d_2(0, nRowIndex, "GNSS base station", sheetTitle2));
                nRowIndex++;
                //-----------------------

                // ========表头部分
                table.b(new i.r.d_2(0, nRowIndex, "Nr", sheetHead));
                table.b(new i.r.d_2(1, nRowIndex, "Date", sheetHead));
                table.b(new i.r.d_2(2, nRowIndex, "Time", sheetHead));
                table.b(new i.r.d_2(3, nRowIndex, "B", sheetHead));
                table.b(new i.r.d_2(4, nRowIndex, "L", sheetHead));
                table.b(new i.r.d_2(5, nRowIndex, "H", sheetHead));
                table.b(new i.r.d_2(6, nRowIndex, "X", sheetHead));
                table.b(new i.r.d_2(7, nRowIndex, "Y", sheetHead));
                table.b(new i.r.d_2(8, nRowIndex, "Z", sheetHead));
                nRowIndex++;

                // ==================

                tagDateTime dateTime = gnssRefStationItem.getDateTime();

                // ========正文部分
                table.b(new i.r.d_2(0, nRowIndex, "" + gnssRefStationItem.getBaseId(), sheetHead));
                // Dates are written day-month-year, unlike the ISO-like order some readers expect.
                table.b(new i.r.d_2(1, nRowIndex, TextUtil.format2("%02d-%02d-%d", dateTime.getDay(), dateTime.getMonth(), dateTime.getYear()), sheetHead));
                table.b(new i.r.d_2(2, nRowIndex, TextUtil.format2("%02d:%02d:%02d", dateTime.getHour(), dateTime.getMinute(), dateTime.getSecond()), sheetHead));
                table.b(new i.r.d_2(3, nRowIndex, angleFormat.formatDirected(gnssRefStationItem.getLatitude(), AngleFormat.AXIS_NORTH_SOUTH), sheetHead));
                table.b(new i.r.d_2(4, nRowIndex, angleFormat.formatDirected(gnssRefStationItem.getLongitude(), AngleFormat.AXIS_EAST_WEST), sheetHead));
                table.b(new i.r.d_2(5, nRowIndex, TextUtil.formatDouble(unitType.fromMeters(gnssRefStationItem.getAltitude())), sheetHead));

                // 基站坐标转换为XYZ
                NumberParser.blhToXyz(gnssRefStationItem.getLatitude(), gnssRefStationItem.getLongitude(), gnssRefStationItem.getAltitude(), x, y, z);
                table.b(new i.r.d_2(6, nRowIndex, TextUtil.formatDouble(unitType.fromMeters(x[0])), sheetHead));
                table.b(new i.r.d_2(7, nRowIndex, TextUtil.formatDouble(unitType.fromMeters(y[0])), sheetHead));
                table.b(new i.r.d_2(8, nRowIndex, TextUtil.formatDouble(unitType.fromMeters(z[0])), sheetHead));

                nRowIndex++;
                // ==================

                nRowIndex = nRowIndex + 1;

                // 流动站
                //列调整
                table.d(0, nRowIndex, 10, nRowIndex);
                table.b(new i.r.d_2(0, nRowIndex, "GNSS measurements", sheetTitle2));
                nRowIndex++;
                //-----------------------

                // ========表头部分
                table.b(new i.r.d_2(0, nRowIndex, "Nr", sheetHead));
                table.b(new i.r.d_2(1, nRowIndex, "Date", sheetHead));
                table.b(new i.r.d_2(2, nRowIndex, "Time", sheetHead));
                table.b(new i.r.d_2(3, nRowIndex, "GMT", sheetHead));
                table.b(new i.r.d_2(4, nRowIndex, "Mode", sheetHead));
                table.b(new i.r.d_2(5, nRowIndex, "B", sheetHead));
                table.b(new i.r.d_2(6, nRowIndex, "L", sheetHead));
                table.b(new i.r.d_2(7, nRowIndex, "H", sheetHead));
                table.b(new i.r.d_2(8, nRowIndex, "X", sheetHead));
                table.b(new i.r.d_2(9, nRowIndex, "Y", sheetHead));
                table.b(new i.r.d_2(10, nRowIndex, "Z", sheetHead));
                table.b(new i.r.d_2(11, nRowIndex, "x", sheetHead));
                table.b(new i.r.d_2(12, nRowIndex, "y", sheetHead));
                table.b(new i.r.d_2(13, nRowIndex, "h", sheetHead));
                table.b(new i.r.d_2(14, nRowIndex, "E", sheetHead));
                table.b(new i.r.d_2(15, nRowIndex, "Sat", sheetHead));
                table.b(new i.r.d_2(16, nRowIndex, "PDOP", sheetHead));
                table.b(new i.r.d_2(17, nRowIndex, "mp", sheetHead));
                table.b(new i.r.d_2(18, nRowIndex, "mh", sheetHead));
                table.b(new i.r.d_2(19, nRowIndex, "H.ant", sheetHead));
                nRowIndex++;
                // ==================

                int nPercentLast = 0;
                for (int j = 0; j < pointRecords.size(); j++) {
                    if (cancelled) {
                        break;
                    }

                    // 按基站与点的总数计算进度
                    int nPercent = (pointRecords.size() * iBase + j + 1) * 100 / (baseItems.size() * pointRecords.size());
                    if (nPercentLast != nPercent) {
                        SimpleEventPoster.postLevel(nPercent);
                        nPercentLast = nPercent;
                    }

                    PointRecord3 pointRecord = pointRecords.get(j);

                    // The lookup here differs from the first pass. The first raw point of an
                    // average is used only when survey data is null; otherwise the station comes
                    // from the survey data.
                    CoordSystemRecord coordSystemRecord = pointRecord.getSurveyData();
                    tagGnssRefStationItem refStationItem = null;
                    if (coordSystemRecord == null) {
                        if (null != pointRecord.averageRecord && pointRecord.averageRecord.pointIds.size() > 0) {
                            GnssSurveyRecord surveyRecord = getProjectData().getBackupPoint(pointRecord.averageRecord.pointIds.get(0));
                            if (null != surveyRecord) {
                                refStationItem = surveyRecord.getRefStation();
                            }
                        }
                    } else {
                        refStationItem = coordSystemRecord.getRefStation();
                    }

                    if (refStationItem == null) {
                        continue;
                    }

                    // 相同基站的点之间开始处理
                    if (!refStationItem.getKeyId().equalsIgnoreCase(gnssRefStationItem.getKeyId())) {
                        continue;
                    }

                    // An averaged point takes one row per raw point. Name, B/L/H, X/Y/Z and x/y/h
                    // are shared values written once on the first row. Date, time, GMT, mode and
                    // the quality columns come from each raw point.
                    if (null != pointRecord.averageRecord) {

                        // Covers rows nRowIndex to nRowIndex+size-1; for example, 3 raw points
                        // starting at row 20 use rows 20 to 22.
                        table.d(0, nRowIndex, 0, nRowIndex + pointRecord.averageRecord.pointIds.size() - 1);
                        table.b(new i.r.d_2(0, nRowIndex, pointRecord.name, sheetHead));

                        tagBLHCoord blhCoord = pointRecord.getCoord();

                        table.d(5, nRowIndex, 5, nRowIndex + pointRecord.averageRecord.pointIds.size() - 1);
                        table.b(new i.r.d_2(5, nRowIndex, angleFormat.formatDirected(blhCoord.getLatitude(), AngleFormat.AXIS_NORTH_SOUTH), sheetHead));

                        table.d(6, nRowIndex, 6, nRowIndex + pointRecord.averageRecord.pointIds.size() - 1);
                        table.b(new i.r.d_2(6, nRowIndex, angleFormat.formatDirected(blhCoord.getLongitude(), AngleFormat.AXIS_EAST_WEST), sheetHead));

                        table.d(7, nRowIndex, 7, nRowIndex + pointRecord.averageRecord.pointIds.size() - 1);
                        table.b(new i.r.d_2(7, nRowIndex, TextUtil.formatDoubleAuto(unitType.fromMeters(blhCoord.getHeight()), false), sheetHead));

                        NumberParser.blhToXyz(gnssRefStationItem.getLatitude(), gnssRefStationItem.getLongitude(), gnssRefStationItem.getAltitude(), x, y, z);
                        table.d(8, nRowIndex, 8, nRowIndex + pointRecord.averageRecord.pointIds.size() - 1);
                        table.b(new i.r.d_2(8, nRowIndex, TextUtil.formatDoubleAuto(unitType.fromMeters(x[0]), false), sheetHead));

                        table.d(9, nRowIndex, 9, nRowIndex + pointRecord.averageRecord.pointIds.size() - 1);
                        table.b(new i.r.d_2(9, nRowIndex, TextUtil.formatDoubleAuto(unitType.fromMeters(y[0]), false), sheetHead));

                        table.d(10, nRowIndex, 10, nRowIndex + pointRecord.averageRecord.pointIds.size() - 1);
                        table.b(new i.r.d_2(10, nRowIndex, TextUtil.formatDoubleAuto(unitType.fromMeters(z[0]), false), sheetHead));

                        tagNEhCoord nEhCoord = pointRecord.getNehCoord();

                        table.d(11, nRowIndex, 11, nRowIndex + pointRecord.averageRecord.pointIds.size() - 1);
                        table.b(new i.r.d_2(11, nRowIndex, TextUtil.formatDoubleAuto(unitType.fromMeters(nEhCoord.getNorth()), false), sheetHead));

                        table.d(12, nRowIndex, 12, nRowIndex + pointRecord.averageRecord.pointIds.size() - 1);
                        table.b(new i.r.d_2(12, nRowIndex, TextUtil.formatDoubleAuto(unitType.fromMeters(nEhCoord.getEast()), false), sheetHead));

                        table.d(13, nRowIndex, 13, nRowIndex + pointRecord.averageRecord.pointIds.size() - 1);
                        table.b(new i.r.d_2(13, nRowIndex, TextUtil.formatDoubleAuto(unitType.fromMeters(nEhCoord.getHeight()), false), sheetHead));

                        for (int k = 0; k < pointRecord.averageRecord.pointIds.size(); k++) {
                            GnssSurveyRecord gnssSurveyRecord = getProjectData().getBackupPoint(pointRecord.averageRecord.pointIds.get(k));

                            tagDateTime dateTime1 = gnssSurveyRecord.getLocalDateTime();

                            // ========正文部分
                            table.b(new i.r.d_2(1, nRowIndex + k, TextUtil.format2("%02d-%02d-%d", dateTime1.getDay(), dateTime1.getMonth(), dateTime1.getYear()), sheetHead));
                            table.b(new i.r.d_2(2, nRowIndex + k, TextUtil.format2("%02d:%02d:%02d", dateTime1.getHour(), dateTime1.getMinute(), dateTime1.getSecond()), sheetHead));
                            // The offset is in milliseconds; integer division drops any part below
                            // a second. For example, 28800000 ms becomes 28800 s, which is 8
                            // hours, printed after "GMT+".
                            int nGmtOffset = gnssSurveyRecord.getTimeOffset() / 1000;
                            table.b(new i.r.d_2(3, nRowIndex + k, TextUtil.format2("GMT%s%s", (nGmtOffset < 0 ? "-" : "+"), TextUtil.formatDoubleAuto(nGmtOffset / 3600.0, true)), sheetHead));
                            table.b(new i.r.d_2(4, nRowIndex + k, gnssSurveyRecord.getSolutionDescription(), sheetHead));
                            table.b(new i.r.d_2(14, nRowIndex + k, "" + gnssSurveyRecord.getMinSatellites(), sheetHead));
                            table.b(new i.r.d_2(15, nRowIndex + k, "" + gnssSurveyRecord.getSatelliteCount(), sheetHead));
                            table.b(new i.r.d_2(16, nRowIndex + k, TextUtil.formatDouble(gnssSurveyRecord.getPdop()), sheetHead));
                            table.b(new i.r.d_2(17, nRowIndex + k, TextUtil.formatDouble(gnssSurveyRecord.getHrms()), sheetHead));
                            table.b(new i.r.d_2(18, nRowIndex + k, TextUtil.formatDouble(gnssSurveyRecord.getVrms()), sheetHead));
                            table.b(new i.r.d_2(19, nRowIndex + k, TextUtil.formatDouble(unitType.fromMeters(gnssSurveyRecord.getPhaseHeight())), sheetHead));
                        }

                        // Skips past all the rows this averaged point used, so the next point
                        // starts below them.
                        nRowIndex = nRowIndex + pointRecord.averageRecord.pointIds.size();
                        // ==================
                    } else {

                        table.b(new i.r.d_2(0, nRowIndex, pointRecord.name, sheetHead));

                        tagDateTime dateTime1 = coordSystemRecord.getLocalDateTime();

                        // ========正文部分
                        table.b(new i.r.d_2(1, nRowIndex, TextUtil.format2("%02d-%02d-%d", dateTime1.getDay(), dateTime1.getMonth(), dateTime1.getYear()), sheetHead));
                        table.b(new i.r.d_2(2, nRowIndex, TextUtil.format2("%02d:%02d:%02d", dateTime1.getHour(), dateTime1.getMinute(), dateTime1.getSecond()), sheetHead));
                        int nGmtOffset = coordSystemRecord.getTimeOffset() / 1000;
                        table.b(new i.r.d_2(3, nRowIndex, TextUtil.format2("GMT%s%s", (nGmtOffset < 0 ? "-" : "+"), TextUtil.formatDoubleAuto(nGmtOffset / 3600.0, true)), sheetHead));
                        table.b(new i.r.d_2(4, nRowIndex, coordSystemRecord.getSolutionDescription(), sheetHead));


                        tagBLHCoord blhCoord = pointRecord.getCoord();
                        table.b(new i.r.d_2(5, nRowIndex, angleFormat.formatDirected(blhCoord.getLatitude(), AngleFormat.AXIS_NORTH_SOUTH), sheetHead));
                        table.b(new i.r.d_2(6, nRowIndex, angleFormat.formatDirected(blhCoord.getLongitude(), AngleFormat.AXIS_EAST_WEST), sheetHead));
                        table.b(new i.r.d_2(7, nRowIndex, TextUtil.formatDoubleAuto(unitType.fromMeters(blhCoord.getHeight()), false), sheetHead));

                        NumberParser.blhToXyz(gnssRefStationItem.getLatitude(), gnssRefStationItem.getLongitude(), gnssRefStationItem.getAltitude(), x, y, z);
                        table.b(new i.r.d_2(8, nRowIndex, TextUtil.formatDoubleAuto(unitType.fromMeters(x[0]), false), sheetHead));
                        table.b(new i.r.d_2(9, nRowIndex, TextUtil.formatDoubleAuto(unitType.fromMeters(y[0]), false), sheetHead));
                        table.b(new i.r.d_2(10, nRowIndex, TextUtil.formatDoubleAuto(unitType.fromMeters(z[0]), false), sheetHead));

                        tagNEhCoord nEhCoord = pointRecord.getNehCoord();
                        table.b(new i.r.d_2(11, nRowIndex, TextUtil.formatDoubleAuto(unitType.fromMeters(nEhCoord.getNorth()), false), sheetHead));
                        table.b(new i.r.d_2(12, nRowIndex, TextUtil.formatDoubleAuto(unitType.fromMeters(nEhCoord.getEast()), false), sheetHead));
                        table.b(new i.r.d_2(13, nRowIndex, TextUtil.formatDoubleAuto(unitType.fromMeters(nEhCoord.getHeight()), false), sheetHead));

                        table.b(new i.r.d_2(14, nRowIndex, "" + coordSystemRecord.getMinSatellites(), sheetHead));
                        table.b(new i.r.d_2(15, nRowIndex, "" + coordSystemRecord.getSatelliteCount(), sheetHead));
                        table.b(new i.r.d_2(16, nRowIndex, TextUtil.formatDouble(coordSystemRecord.getPdop()), sheetHead));
                        table.b(new i.r.d_2(17, nRowIndex, TextUtil.formatDouble(coordSystemRecord.getHrms()), sheetHead));
                        table.b(new i.r.d_2(18, nRowIndex, TextUtil.formatDouble(coordSystemRecord.getVrms()), sheetHead));
                        table.b(new i.r.d_2(19, nRowIndex, TextUtil.formatDouble(unitType.fromMeters(coordSystemRecord.getPhaseHeight())), sheetHead));
                        nRowIndex = nRowIndex + 1;
                        // ==================
                    }

                }

            }

            // 统一行高
            for (int i = 1; i < nRowIndex; i++) {
                table.c(i, 360);
            }

            // Values are indexed by column 0 to 19, in the same order as the measurements header.
            table.e(0, 8);
            table.e(1, 12);
            table.e(2, 10);
            table.e(3, 10);
            table.e(4, 10);
            table.e(5, 14);
            table.e(6, 14);
            table.e(7, 10);
            table.e(8, 16);
            table.e(9, 16);
            table.e(10, 16);
            table.e(11, 16);
            table.e(12, 16);
            table.e(13, 10);
            table.e(14, 3);
            table.e(15, 4);
            table.e(16, 6);
            table.e(17, 6);
            table.e(18, 6);
            table.e(19, 6);

            // 保存文件
            reportFile.e();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs whether or not writing succeeded. A failure here is only printed.
            if (reportFile != null) {
                try {
                    reportFile.c();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // A cancelled export removes the file; errors from deleting are ignored.
        if (cancelled) {
            try {
                File file = new File(fileName);
                file.delete();
            } catch (Exception e) {
            }
        } else {
            AppHelper.logDebug(fileName);
        }

        // Reflects only cancellation, not whether writing succeeded.
        return !cancelled;
    }

}
