package com.melvilor.survey.record;

import app.survey.config.AntennaHeight;
import app.survey.config.CoordRecord;
import com.alpha.surpro.R;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.AppHelper;
import com.melvilor.base.NumberParser;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.coordconvert.CCoordinateConvert;
import com.melvilor.coordconvert.DatumType;
import com.melvilor.coordconvert.HorizontalTransformType;
import com.melvilor.coordconvert.ItrfType;
import com.melvilor.coordconvert.VerticalTransformType;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagCoordinateSystemParameter;
import com.melvilor.coordconvert.tagCorrectParameter;
import com.melvilor.coordconvert.tagDatumTransformParameter;
import com.melvilor.coordconvert.tagEllipsoidParameter;
import com.melvilor.coordconvert.tagHeightFitParameter;
import com.melvilor.coordconvert.tagHorizontalTransformParameter;
import com.melvilor.coordconvert.tagItrfParameter;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.coordconvert.tagProjectParameter;
import com.melvilor.coordconvert.tagVerticalBalancingParameter;
import com.melvilor.coordconvert.tagVerticalTransformParameter;
import com.melvilor.nmeaparse.tagDateTime;
import com.melvilor.nmeaparse.tagGnssRefStationItem;
import com.melvilor.project.ProjectManager;
import com.melvilor.setting.coordsystem.CoordSystemLabels;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.software.settings.BaseCorrectData;
import com.melvilor.survey.PointRecordMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Report writer for control-point records. It produces an HTML report from the readings and the
 * current record held by RecordBase.
 */
public class ControlPointReportWriter extends RecordBase {

    /**
     * Writes the control-point report for the current record as HTML to the given path. It
     * includes general info, coordinate-system parameters, measured and result coordinates, an
     * error analysis with statistics and a usability conclusion, base-station data and every
     * individual reading. It returns true once the file has been written and closed, and false
     * when the preconditions fail or an IOException occurs.
     */
    public boolean exportHtmlReport(String strHtmlFileName) {
        // At least four readings and a current record are needed before anything is written. The
        // coordinate tables below span the name and result cells over four rows. On either failure
        // nothing is created and false is returned.
        if (this.readings.size() < 4 || this.currentRecord == null) {
            return false;
        }

        AngleFormat angleFormatProjectAngle = ProjectManager.getInstance().getCoordinateAngleFormat();
        AngleFormat angleFormatLocateAngle = ProjectManager.getInstance().getAzimuthAngleFormat();
        UnitType unitTypeLocal = ProjectManager.getInstance().getLengthUnit();

        try {
            File file = new File(strHtmlFileName);
            if (!file.exists()) {
                file.createNewFile();
            }

            // Opening the stream truncates any existing file, so each export replaces the previous
            // report. A missing parent directory causes an IOException here or in createNewFile,
            // and the method then returns false.
            FileOutputStream fileOutputStream = new FileOutputStream(strHtmlFileName);
            // Each section is appended to this builder, written to the file, and cleared with
            // setLength(0). Memory therefore stays near the initial 4 KB instead of holding the
            // whole report. If a single section is larger, the builder grows, and the flush
            // threshold in the last loop follows the grown capacity.
            StringBuilder stringBuilder = new StringBuilder(1024 * 4);

            stringBuilder.append("<head>\r\n");
            stringBuilder.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />\r\n");
            stringBuilder.append("<title>").append(AppHelper.getStringById(R.string.string_gps_control_point_report)).append("</title>\r\n");

            stringBuilder.append("<style type=\"text/css\">\r\n");
            stringBuilder.append("<!--\r\n");
            stringBuilder.append(".STYLE4 {color: #FF0000}\r\n");
            stringBuilder.append(".STYLE5 {color: #225AD9}\r\n");
            stringBuilder.append(".STYLE_CAPTION {font-size:18;color:#225AD9;}\r\n");
            stringBuilder.append("-->\r\n");
            stringBuilder.append("</style>\r\n");
            stringBuilder.append("</head>\r\n\r\n");
            // getBytes() uses the platform default charset, which on Android is UTF-8. That
            // matches the charset declared in the meta tag.
            fileOutputStream.write(stringBuilder.toString().getBytes());
            stringBuilder.setLength(0);

            stringBuilder.append("<body>\r\n");
            stringBuilder.append("<h3 align=\"center\" class=\"STYLE5\">").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_gps_control_point_report), getPointName())).append("</h2>\r\n");


            // print base information
            stringBuilder.append("<table border=\"1\" bgcolor=\"#c9daf8\" cellspacing=\"0\" cellpadding=\"4\">\r\n");
            stringBuilder.append("<caption class=\"STYLE_CAPTION\">").append(AppHelper.getStringById(R.string.label_info)).append("</caption>\r\n");
            stringBuilder.append("<tr>\r\n");
                stringBuilder.append("<th >").append(AppHelper.getStringById(R.string.label_project_name)).append("</th>\r\n");
                String strTmp = TextUtil.format2("(%s)", ProjectManager.getInstance().getProjectName2());
                stringBuilder.append("<td>").append(strTmp).append("</td>\r\n");
                stringBuilder.append("</tr>\r\n");

                strTmp = ProjectManager.getInstance().getOperator();
                stringBuilder.append("<tr>\r\n");
                stringBuilder.append("<th >").append(AppHelper.getStringById(R.string.label_operator)).append("</th>\r\n");
                stringBuilder.append("<td>").append(strTmp).append("</td>\r\n");
                stringBuilder.append("</tr>\r\n");

                stringBuilder.append("<tr>\r\n");
                stringBuilder.append("<th >").append(AppHelper.getStringById(R.string.string_instrument_serial_no)).append("</th>\r\n");
                stringBuilder.append("<td>").append(currentRecord.getSerialNumber()).append("</td>\r\n");
                stringBuilder.append("</tr>\r\n");

                // The report time is the device clock at export, not the observation time. The
                // observation times follow below.
                strTmp = TextUtil.formatDate("yyyy-MM-dd HH:mm:ss", Calendar.getInstance().getTime());
                stringBuilder.append("<tr>\r\n");
                stringBuilder.append("<th >").append(AppHelper.getStringById(R.string.label_report_time)).append("</th>\r\n");
                stringBuilder.append("<td>").append(strTmp).append("</td>\r\n");
                stringBuilder.append("</tr>\r\n");

                // survey time analyze

                tagDateTime dateTimeStart = this.currentRecord.getStartTime();
                tagDateTime dateTimeEnd = this.currentRecord.getEndTime();

                // Times are reduced to seconds of the day, so the date part is ignored and any
                // span of 24 hours or more comes out too short. Taking one second off the start
                // makes the duration count both end epochs. For example, 10:00:00 to 10:00:59
                // gives 35999 and 36059, so 60 seconds. A record whose start and end are equal
                // reports 1 second.
                int nSecondsTime = dateTimeStart.getHour()*3600 + dateTimeStart.getMinute()*60 + dateTimeStart.getSecond();
                int nSecondsTimeEnd = dateTimeEnd.getHour()*3600 + dateTimeEnd.getMinute()*60 + dateTimeEnd.getSecond();
                nSecondsTime -= 1;
                // the observation crossed midnight
                if (nSecondsTime > nSecondsTimeEnd) {
                    nSecondsTimeEnd += 24 * 3600;
                }

                stringBuilder.append("<tr>\r\n");
                stringBuilder.append("<th>").append(TextUtil.format2("%s(S)", AppHelper.getStringById(R.string.string_observation_time))).append("</th>\r\n");
                stringBuilder.append("<td>").append(TextUtil.formatInt(nSecondsTimeEnd-nSecondsTime)).append("</td>\r\n");
                stringBuilder.append("</tr>\r\n");

                stringBuilder.append("<tr>\r\n");
                stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_start_time)).append("</th>\r\n");
                stringBuilder.append("<td>").append(dateTimeStart.toString()).append("</td>\r\n");
                stringBuilder.append("</tr>\r\n");

                stringBuilder.append("<tr>\r\n");
                stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_adjust_station_refresh_end_time)).append("</th>\r\n");
                stringBuilder.append("<td>").append(dateTimeEnd.toString()).append("</td>\r\n");
                stringBuilder.append("</tr>\r\n");

                // 天线和天线高信息
                CoordRecord coordRecord = this.currentRecord.getAntenna();
                // AntennaHeight is built from the record's antenna, measured height and height
                // type. This lets getCalculatedHeight derive the antenna height from the measured
                // value according to the measuring type.
                AntennaHeight antennaHeightReport = new AntennaHeight();
                antennaHeightReport.setAntenna(coordRecord);
                antennaHeightReport.setHeightValue(this.currentRecord.getAntennaHeight());
                antennaHeightReport.setHeightType(this.currentRecord.getAntennaHeightType());

                stringBuilder.append("<tr>\r\n");
                stringBuilder.append("<th >").append(AppHelper.getStringById(R.string.label_antenna_type)).append("</th>\r\n");
                // The antenna type cell shows the pointName field of the record's antenna entry.
                stringBuilder.append("<td>").append(coordRecord.pointName).append("</td>\r\n");
                stringBuilder.append("</tr>\r\n");

                stringBuilder.append("<tr>\r\n");
                stringBuilder.append("<th >").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.label_point_detail_measuring_height), unitTypeLocal.getSuffix())).append("</th>\r\n");
                // Both heights are stored in meters and converted to the project length unit for
                // display.
                stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(antennaHeightReport.getHeightValue()))).append("</td>\r\n");
                stringBuilder.append("</tr>\r\n");

                stringBuilder.append("<tr>\r\n");
                stringBuilder.append("<th >").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_antenna_height), unitTypeLocal.getSuffix())).append("</th>\r\n");
                stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(antennaHeightReport.getCalculatedHeight()))).append("</td>\r\n");
                stringBuilder.append("</tr>\r\n");

                stringBuilder.append("<tr>\r\n");
                stringBuilder.append("<th >").append(AppHelper.getStringById(R.string.label_point_detail_measuring_type)).append("</th>\r\n");
                stringBuilder.append("<td>").append(antennaHeightReport.getHeightType().getName()).append("</td>\r\n");
                stringBuilder.append("</tr>\r\n");
            stringBuilder.append("</table>\r\n");

            fileOutputStream.write(stringBuilder.toString().getBytes());
            stringBuilder.setLength(0);

            // print coord system parameter
            tagCoordinateSystemParameter coordinateSystemParameter = this.currentRecord.getCoordinateSystemParameter();
            // Without a coordinate-system parameter on the record, this whole table is skipped.
            // The base-station section later falls back to the current system.
            if (coordinateSystemParameter != null) {
                stringBuilder.append("</br>\r\n</br>\r\n");
                stringBuilder.append("<table border=\"1\" bgcolor=\"#c9daf8\" cellspacing=\"0\" cellpadding=\"4\">\r\n");
                stringBuilder.append("<caption class=\"STYLE_CAPTION\">").append(AppHelper.getStringById(R.string.title_coordinate_system_parameter)).append("</caption>\r\n");

                // coord-system name
                stringBuilder.append("<tr>\r\n");
                stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_coordinate_system_name)).append("</th>\r\n");
                stringBuilder.append("<td colspan=\"2\">").append(coordinateSystemParameter.getName()).append("</td>");
                stringBuilder.append("</tr>\r\n");

                // ellipsoid
                tagEllipsoidParameter ellipsoidParameter = coordinateSystemParameter.getEllipsoidParameter();
                stringBuilder.append("<tr>\r\n");
                stringBuilder.append("<th rowspan=\"3\">").append(AppHelper.getStringById(R.string.title_ellipsoid_param)).append("</th>\r\n");
                stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_ellipsoid_name)).append("</th>\r\n");
                stringBuilder.append("<td>").append(ellipsoidParameter.getName()).append("</td>");
                stringBuilder.append("</tr>\r\n");

                stringBuilder.append("<tr>\r\n");
                stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_ellipsoid_axis), unitTypeLocal.getSuffix())).append("</th>\r\n");
                // The semi-major axis is a length, so it follows the project unit with 6 decimals.
                // The inverse flattening below is dimensionless and is shown with 12 decimals.
                stringBuilder.append("<td>").append(TextUtil.formatFixed(unitTypeLocal.fromMeters(ellipsoidParameter.getSemiMajorAxis()), 6, true)).append("</td>\r\n");
                stringBuilder.append("</tr>\r\n");

                stringBuilder.append("<tr>\r\n");
                stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_ellipsoid_1_f)).append("</th>\r\n");
                stringBuilder.append("<td>").append(TextUtil.formatFixed(ellipsoidParameter.getInverseFlattening(), 12, true)).append("</td>\r\n");
                stringBuilder.append("</tr>\r\n");

                // projection
                fileOutputStream.write(stringBuilder.toString().getBytes());
                stringBuilder.setLength(0);

                {
                    tagProjectParameter projectParameter = coordinateSystemParameter.getProjectParameter();
                    // All angle strings are formatted once, before the switch, and each case picks
                    // the ones it shows. Origin and standard parallel angles use the coordinate
                    // angle format with a hemisphere axis. The grid angle and azimuth use the
                    // azimuth format.
                    String strLongitude = angleFormatProjectAngle.formatSigned(projectParameter.getOriginLongitude(), AngleFormat.AXIS_EAST_WEST, 6, true);
                    String strLatitude = angleFormatProjectAngle.formatSigned(projectParameter.getOriginLatitude(), AngleFormat.AXIS_NORTH_SOUTH, 6, true);
                    String strParallel1 = angleFormatProjectAngle.formatSigned(projectParameter.getParallel1(), AngleFormat.AXIS_NORTH_SOUTH, 6, true);
                    String strParallel2 = angleFormatProjectAngle.formatSigned(projectParameter.getParallel2(), AngleFormat.AXIS_NORTH_SOUTH, 6, true);
                    String strAngle = angleFormatLocateAngle.formatSigned(projectParameter.getGridAngle(), AngleFormat.MODE_DEFAULT, 6, true);
                    String strAzimuth = angleFormatLocateAngle.formatSigned(projectParameter.getAzimuth(), AngleFormat.MODE_DEFAULT, 6, true);

                    // Each case opens the parameter group with a header whose rowspan equals the
                    // rows it writes. Local has 7, local-term 6, the Dukui case 8, the UTM and
                    // Gauss group 7, the velocity group 6, Mercator 3, tangent-central 6,
                    // tangent-central-rotate 8, Krovak 1 and default 7. Any row added to or
                    // removed from a case must be matched in its rowspan.
                    switch (projectParameter.getProjectionType()) {
                        case TYPE_PROJECTION_LOCAL:
                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th rowspan=\"7\">").append(AppHelper.getStringById(R.string.title_project_param)).append("</th>\r\n");

                            stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_projection_type)).append("</th>\r\n");
                            stringBuilder.append("<td>").append(CoordSystemLabels.getProjectionTypeName(projectParameter.getProjectionType())).append("</td>");
                            stringBuilder.append("</tr>\r\n");

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_northing), unitTypeLocal.getSuffix())).append("</th>\r\n");
                            stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(projectParameter.getFalseNorthing()))).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_easting), unitTypeLocal.getSuffix())).append("</th>\r\n");
                            stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(projectParameter.getFalseEasting()))).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_projection_reference_longitude)).append("</th>\r\n");
                            stringBuilder.append("<td>").append(strLongitude).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");
                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_projection_reference_latitude)).append("</th>\r\n");
                            stringBuilder.append("<td>").append(strLatitude).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_projection_parallel1)).append("</th>\r\n");
                            stringBuilder.append("<td>").append(strParallel1).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");
                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_projection_parallel2)).append("</th>\r\n");
                            stringBuilder.append("<td>").append(strParallel2).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");
                            break;

                        case TYPE_PROJECTION_LOCAL_TERM:
                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th rowspan=\"6\">").append(AppHelper.getStringById(R.string.title_project_param)).append("</th>\r\n");

                            stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_projection_type)).append("</th>\r\n");
                            stringBuilder.append("<td>").append(CoordSystemLabels.getProjectionTypeName(projectParameter.getProjectionType())).append("</td>");
                            stringBuilder.append("</tr>\r\n");

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_northing), unitTypeLocal.getSuffix())).append("</th>\r\n");
                            stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(projectParameter.getFalseNorthing()))).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_easting), unitTypeLocal.getSuffix())).append("</th>\r\n");
                            stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(projectParameter.getFalseEasting()))).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_projection_scale)).append("</th>\r\n");
                            // The projection scale is dimensionless, so it is printed with 10
                            // decimals and no unit conversion.
                            stringBuilder.append("<td>").append(TextUtil.formatDouble(projectParameter.getScale(), 10)).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_projection_reference_longitude)).append("</th>\r\n");
                            stringBuilder.append("<td>").append(strLongitude).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");
                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_projection_reference_latitude)).append("</th>\r\n");
                            stringBuilder.append("<td>").append(strLatitude).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");
                            break;

                        case TYPE_PROJECTION_DUKUI:
                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th rowspan=\"8\">").append(AppHelper.getStringById(R.string.title_project_param)).append("</th>\r\n");

                            stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_projection_type)).append("</th>\r\n");
                            stringBuilder.append("<td>").append(CoordSystemLabels.getProjectionTypeName(projectParameter.getProjectionType())).append("</td>");
                            stringBuilder.append("</tr>\r\n");

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_northing), unitTypeLocal.getSuffix())).append("</th>\r\n");
                            stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(projectParameter.getFalseNorthing()))).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_easting), unitTypeLocal.getSuffix())).append("</th>\r\n");
                            stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(projectParameter.getFalseEasting()))).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_projection_scale)).append("</th>\r\n");
                            stringBuilder.append("<td>").append(TextUtil.formatDouble(projectParameter.getScale(),10)).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_projection_reference_longitude)).append("</th>\r\n");
                            stringBuilder.append("<td>").append(strLongitude).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");
                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_projection_reference_latitude)).append("</th>\r\n");
                            stringBuilder.append("<td>").append(strLatitude).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_projection_grid_angle)).append("</th>\r\n");
                            stringBuilder.append("<td>").append(strAngle).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_projection_azimuth)).append("</th>\r\n");
                            stringBuilder.append("<td>").append(strAzimuth).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");
                            break;

                        // For UTM and the Gauss projections, the origin longitude appears under
                        // the central-meridian label, followed by the projection height and
                        // reference latitude.
                        case TYPE_PROJECTION_UTM:
                        case TYPE_PROJECTION_GUASS_KRUGER:
                        case TYPE_PROJECTION_GAUSS3:
                        case TYPE_PROJECTION_GAUSS6:
                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th rowspan=\"7\">").append(AppHelper.getStringById(R.string.title_project_param)).append("</th>\r\n");

                            stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_projection_type)).append("</th>\r\n");
                            stringBuilder.append("<td>").append(CoordSystemLabels.getProjectionTypeName(projectParameter.getProjectionType())).append("</td>");
                            stringBuilder.append("</tr>\r\n");

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_projection_central_meridian)).append("</th>\r\n");
                            stringBuilder.append("<td>").append(strLongitude).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_northing), unitTypeLocal.getSuffix())).append("</th>\r\n");
                            stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(projectParameter.getFalseNorthing()))).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_easting), unitTypeLocal.getSuffix())).append("</th>\r\n");
                            stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(projectParameter.getFalseEasting()))).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_projection_scale)).append("</th>\r\n");
                            stringBuilder.append("<td>").append(TextUtil.formatDouble(projectParameter.getScale(),10)).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_projection_projection_height)).append("</th>\r\n");
                            stringBuilder.append("<td>").append(TextUtil.formatDouble(projectParameter.getProjectionHeight(),4)).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_projection_reference_latitude)).append("</th>\r\n");
                            stringBuilder.append("<td>").append(strLatitude).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");
                            break;

                        // The velocity variants show the same rows as their base projections,
                        // except for the projection height, hence rowspan 6.
                        case TYPE_PROJECTION_UTM_VELOCITY:
                        case TYPE_PROJECTION_GUASS_KRUGER_VELOCITY:
                        case TYPE_PROJECTION_GAUSS3_VELOCITY:
                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th rowspan=\"6\">").append(AppHelper.getStringById(R.string.title_project_param)).append("</th>\r\n");

                            stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_projection_type)).append("</th>\r\n");
                            stringBuilder.append("<td>").append(CoordSystemLabels.getProjectionTypeName(projectParameter.getProjectionType())).append("</td>");
                            stringBuilder.append("</tr>\r\n");

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_projection_central_meridian)).append("</th>\r\n");
                            stringBuilder.append("<td>").append(strLongitude).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_northing), unitTypeLocal.getSuffix())).append("</th>\r\n");
                            stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(projectParameter.getFalseNorthing()))).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_easting), unitTypeLocal.getSuffix())).append("</th>\r\n");
                            stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(projectParameter.getFalseEasting()))).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_projection_scale)).append("</th>\r\n");
                            stringBuilder.append("<td>").append(TextUtil.formatDouble(projectParameter.getScale(),10)).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_projection_reference_latitude)).append("</th>\r\n");
                            stringBuilder.append("<td>").append(strLatitude).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");
                            break;

                        // Mercator shows only the type, central meridian and false northing,
                        // matching rowspan 3.
                        case TYPE_PROJECTION_MERCATOR:
                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th rowspan=\"3\">").append(AppHelper.getStringById(R.string.title_project_param)).append("</th>\r\n");

                            stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_projection_type)).append("</th>\r\n");
                            stringBuilder.append("<td>").append(CoordSystemLabels.getProjectionTypeName(projectParameter.getProjectionType())).append("</td>");
                            stringBuilder.append("</tr>\r\n");

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_projection_central_meridian)).append("</th>\r\n");
                            stringBuilder.append("<td>").append(strLongitude).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_northing), unitTypeLocal.getSuffix())).append("</th>\r\n");
                            stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(projectParameter.getFalseNorthing()))).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");
                            break;

                        case TYPE_PROJECTION_TANGENT_CENTRAL:
                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th rowspan=\"6\">").append(AppHelper.getStringById(R.string.title_project_param)).append("</th>\r\n");

                            stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_projection_type)).append("</th>\r\n");
                            stringBuilder.append("<td>").append(CoordSystemLabels.getProjectionTypeName(projectParameter.getProjectionType())).append("</td>");
                            stringBuilder.append("</tr>\r\n");

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_projection_central_meridian)).append("</th>\r\n");
                            stringBuilder.append("<td>").append(strLongitude).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_northing), unitTypeLocal.getSuffix())).append("</th>\r\n");
                            stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(projectParameter.getFalseNorthing()))).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_easting), unitTypeLocal.getSuffix())).append("</th>\r\n");
                            stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(projectParameter.getFalseEasting()))).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_projection_height), unitTypeLocal.getSuffix())).append("</th>\r\n");
                            stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(projectParameter.getProjectionHeight()),6)).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_projection_reference_latitude)).append("</th>\r\n");
                            stringBuilder.append("<td>").append(strLatitude).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");
                            break;

                        // The rotated variant shows the first standard parallel under a single
                        // parallel label, and adds the azimuth.
                        case TYPE_PROJECTION_TANGENT_CENTRAL_ROTATE:
                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th rowspan=\"8\">").append(AppHelper.getStringById(R.string.title_project_param)).append("</th>\r\n");

                            stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_projection_type)).append("</th>\r\n");
                            stringBuilder.append("<td>").append(CoordSystemLabels.getProjectionTypeName(projectParameter.getProjectionType())).append("</td>");
                            stringBuilder.append("</tr>\r\n");

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_northing), unitTypeLocal.getSuffix())).append("</th>\r\n");
                            stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(projectParameter.getFalseNorthing()))).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_easting), unitTypeLocal.getSuffix())).append("</th>\r\n");
                            stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(projectParameter.getFalseEasting()))).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_projection_scale)).append("</th>\r\n");
                            stringBuilder.append("<td>").append(TextUtil.formatDouble(projectParameter.getScale(),10)).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_projection_reference_longitude)).append("</th>\r\n");
                            stringBuilder.append("<td>").append(strLongitude).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");
                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_projection_reference_latitude)).append("</th>\r\n");
                            stringBuilder.append("<td>").append(strLatitude).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_projection_parallel)).append("</th>\r\n");
                            stringBuilder.append("<td>").append(strParallel1).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");
                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_projection_azimuth)).append("</th>\r\n");
                            stringBuilder.append("<td>").append(strAzimuth).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");

                            break;

                        // The Krovak types list only the projection type, so the group header
                        // spans a single row.
                        case TYPE_PROJECTION_MERCATOR_KROVAK:
                        case TYPE_PROJECTION_MERCATOR_KROVAK_VELOCITY:
                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th rowspan=\"1\">").append(AppHelper.getStringById(R.string.title_project_param)).append("</th>\r\n");

                            stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_projection_type)).append("</th>\r\n");
                            stringBuilder.append("<td>").append(CoordSystemLabels.getProjectionTypeName(projectParameter.getProjectionType())).append("</td>");
                            stringBuilder.append("</tr>\r\n");
                            break;

                        // Any projection type not named above is reported with the UTM and Gauss
                        // layout.
                        default:
                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th rowspan=\"7\">").append(AppHelper.getStringById(R.string.title_project_param)).append("</th>\r\n");

                            stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_projection_type)).append("</th>\r\n");
                            stringBuilder.append("<td>").append(CoordSystemLabels.getProjectionTypeName(projectParameter.getProjectionType())).append("</td>");
                            stringBuilder.append("</tr>\r\n");

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_projection_central_meridian)).append("</th>\r\n");
                            stringBuilder.append("<td>").append(strLongitude).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_northing), unitTypeLocal.getSuffix())).append("</th>\r\n");
                            stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(projectParameter.getFalseNorthing()))).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_easting), unitTypeLocal.getSuffix())).append("</th>\r\n");
                            stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(projectParameter.getFalseEasting()))).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_projection_scale)).append("</th>\r\n");
                            stringBuilder.append("<td>").append(TextUtil.formatDouble(projectParameter.getScale(),10)).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_projection_height), unitTypeLocal.getSuffix())).append("</th>\r\n");
                            stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(projectParameter.getProjectionHeight()),6)).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_projection_reference_latitude)).append("</th>\r\n");
                            stringBuilder.append("<td>").append(strLatitude).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");
                            break;
                    }
                    fileOutputStream.write(stringBuilder.toString().getBytes());
                    stringBuilder.setLength(0);
                }

                BaseCorrectData baseItem = this.currentRecord.getBaseCorrectData();
                // Base-station correction rows are added only when the record carries a
                // correction. The three offsets are converted from meters to the display unit.
                if (baseItem != null && baseItem.hasCorrection()) {
                    tagNEhCoord baseCorrectionCoord = baseItem.getCorrection();
                    stringBuilder.append("<tr>\r\n");
                    stringBuilder.append("<th rowspan=\"3\">").append(AppHelper.getStringById(R.string.string_station_calibrate_point)).append("</th>\r\n");

                    stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_calibrate_parameter_north), unitTypeLocal.getSuffix())).append("</th>\r\n");
                    stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(baseCorrectionCoord.getNorth()))).append("</td>");
                    stringBuilder.append("</tr>\r\n");

                    stringBuilder.append("<tr>\r\n");
                    stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_calibrate_parameter_east), unitTypeLocal.getSuffix())).append("</th>\r\n");
                    stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(baseCorrectionCoord.getEast()))).append("</td>\r\n");
                    stringBuilder.append("</tr>\r\n");

                    stringBuilder.append("<tr>\r\n");
                    stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_calibrate_parameter_height), unitTypeLocal.getSuffix())).append("</th>\r\n");
                    stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(baseCorrectionCoord.getHeight()))).append("</td>\r\n");
                    stringBuilder.append("</tr>\r\n");
                }

                // ITRF parameter
                {
                    tagItrfParameter itrfParameter = coordinateSystemParameter.getItrfParameter();
                    // ITRF rows are written only when an ITRF type is set. The header spans 5 rows
                    // with velocities (type, epoch, Vx, Vy, Vz) and 2 rows without them.
                    if (itrfParameter.getItrfType() != ItrfType.TYPE_ITRF_NULL) {
                        boolean bVelocity = itrfParameter.isVelocityEnabled();

                        stringBuilder.append("<tr>\r\n");
                        if (bVelocity) {
                            stringBuilder.append("<th rowspan=\"5\">").append(AppHelper.getStringById(R.string.title_itrf_param)).append("</th>\r\n");
                        } else {
                            stringBuilder.append("<th rowspan=\"2\">").append(AppHelper.getStringById(R.string.title_itrf_param)).append("</th>\r\n");
                        }

                        String strItrfType = CoordSystemLabels.getItrfTypeName(itrfParameter.getItrfType());
                        stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.label_itrf_type)).append("</th>\r\n");
                        stringBuilder.append("<td>").append(strItrfType).append("</td>");
                        stringBuilder.append("</tr>\r\n");

                        stringBuilder.append("<tr>\r\n");
                        stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.label_src_ellipsoid_itrf_eph)).append("</th>\r\n");
                        stringBuilder.append("<td>").append(TextUtil.formatDouble(itrfParameter.getEpoch())).append("</td>\r\n");
                        stringBuilder.append("</tr>\r\n");

                        // The velocity rows are labelled mm, and the values are printed as stored,
                        // without the project unit conversion.
                        if (bVelocity) {
                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append("Vx(mm)").append("</th>\r\n");
                            stringBuilder.append("<td>").append(TextUtil.formatDouble(itrfParameter.getVx())).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append("Vy(mm)").append("</th>\r\n");
                            stringBuilder.append("<td>").append(TextUtil.formatDouble(itrfParameter.getVy())).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append("Vz(mm)").append("</th>\r\n");
                            stringBuilder.append("<td>").append(TextUtil.formatDouble(itrfParameter.getVz())).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");
                        }
                    }
                }

                // 基准转换
                {
                    tagDatumTransformParameter datumTransformParameter = coordinateSystemParameter.getDatumParameter();
                    if (datumTransformParameter.getDatumType() != DatumType.TYPE_DATUM_NULL) {
                        String strDatumType = CoordSystemLabels.getDatumTypeName(datumTransformParameter.getDatumType());

                        stringBuilder.append("<tr>\r\n");
                        // The header rowspan must equal the rows written below. Molodensky has 4
                        // (type, dx, dy, dz). The two origin types have 11 (adding three
                        // rotations, scale, x0, y0 and z0). Every other type has 8. Adding or
                        // removing a row means changing these counts.
                        if (datumTransformParameter.getDatumType() == DatumType.TYPE_DATUM_MOLODENSKY) {
                            stringBuilder.append("<th rowspan=\"4\">");
                        } else if (datumTransformParameter.getDatumType() == DatumType.TYPE_DATUM_BURSA_ORIGIN || datumTransformParameter.getDatumType() == DatumType.TYPE_DATUM_HELMERT_ORIGIN) {
                            stringBuilder.append("<th rowspan=\"11\">");
                        } else {
                            stringBuilder.append("<th rowspan=\"8\">");
                        }
                        stringBuilder.append(AppHelper.getStringById(R.string.title_coord_system_datum_convert)).append("</th>\r\n");

                        stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_seven_parameter_mode)).append("</th>\r\n");
                        stringBuilder.append("<td>").append(strDatumType).append("</td>");
                        stringBuilder.append("</tr>\r\n");

                        stringBuilder.append("<tr>\r\n");
                        stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_seven_parameter_dx), unitTypeLocal.getSuffix())).append("</th>\r\n");
                        stringBuilder.append("<td>").append(TextUtil.formatFixed(unitTypeLocal.fromMeters(datumTransformParameter.getDx()), 6, true)).append("</td>\r\n");
                        stringBuilder.append("</tr>\r\n");

                        stringBuilder.append("<tr>\r\n");
                        stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_seven_parameter_dy), unitTypeLocal.getSuffix())).append("</th>\r\n");
                        stringBuilder.append("<td>").append(TextUtil.formatFixed(unitTypeLocal.fromMeters(datumTransformParameter.getDy()), 6, true)).append("</td>\r\n");
                        stringBuilder.append("</tr>\r\n");

                        stringBuilder.append("<tr>\r\n");
                        stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_seven_parameter_dz), unitTypeLocal.getSuffix())).append("</th>\r\n");
                        stringBuilder.append("<td>").append(TextUtil.formatFixed(unitTypeLocal.fromMeters(datumTransformParameter.getDz()), 6, true)).append("</td>\r\n");
                        stringBuilder.append("</tr>\r\n");

                        if (datumTransformParameter.getDatumType() != DatumType.TYPE_DATUM_MOLODENSKY && datumTransformParameter.getDatumType() != DatumType.TYPE_DATUM_NULL) {
                            {
                                // Rotations are multiplied by 3600 for display and by 60 for this
                                // check. With rotations in degrees, the cell shows arc-seconds and
                                // is drawn red (STYLE4) once the magnitude exceeds one arc-minute.
                                // For example, 0.02 gives 72 and is highlighted because 0.02 × 60
                                // = 1.2 > 1. Only the two Bursa types are highlighted; other types
                                // always use the plain cell.
                                if ((datumTransformParameter.getDatumType() == DatumType.TYPE_DATUM_BURSA || datumTransformParameter.getDatumType() == DatumType.TYPE_DATUM_BURSA_ORIGIN)
                                        && Math.abs(datumTransformParameter.getRx() * 60.0) > 1.0) {
                                    stringBuilder.append("<tr>\r\n");
                                    stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_seven_parameter_rx)).append("</th>\r\n");
                                    stringBuilder.append("<td class=\"STYLE4\">").append(TextUtil.formatFixed(datumTransformParameter.getRx() * 3600.0, 6, true)).append("</td>\r\n");
                                    stringBuilder.append("</tr>\r\n");
                                } else {
                                    stringBuilder.append("<tr>\r\n");
                                    stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_seven_parameter_rx)).append("</th>\r\n");
                                    stringBuilder.append("<td>").append(TextUtil.formatFixed(datumTransformParameter.getRx() * 3600.0, 6, true)).append("</td>\r\n");
                                    stringBuilder.append("</tr>\r\n");
                                }
                            }

                            {

                                // Same rule as Rx: Bursa and Bursa-origin rotations above one
                                // arc-minute are shown in red, and the value is printed times
                                // 3600.
                                if ((datumTransformParameter.getDatumType() == DatumType.TYPE_DATUM_BURSA || datumTransformParameter.getDatumType() == DatumType.TYPE_DATUM_BURSA_ORIGIN)
                                        && Math.abs(datumTransformParameter.getRy() * 60.0) > 1.0) {
                                    stringBuilder.append("<tr>\r\n");
                                    stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_seven_parameter_ry)).append("</th>\r\n");
                                    stringBuilder.append("<td class=\"STYLE4\">").append(TextUtil.formatFixed(datumTransformParameter.getRy() * 3600.0, 6, true)).append("</td>\r\n");
                                    stringBuilder.append("</tr>\r\n");
                                } else {
                                    stringBuilder.append("<tr>\r\n");
                                    stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_seven_parameter_ry)).append("</th>\r\n");
                                    stringBuilder.append("<td>").append(TextUtil.formatFixed(datumTransformParameter.getRy() * 3600.0, 6, true)).append("</td>\r\n");
                                    stringBuilder.append("</tr>\r\n");
                                }
                            }

                            {
                                // Same rule as Rx and Ry, applied to the Z rotation.
                                if ((datumTransformParameter.getDatumType() == DatumType.TYPE_DATUM_BURSA || datumTransformParameter.getDatumType() == DatumType.TYPE_DATUM_BURSA_ORIGIN)
                                        && Math.abs(datumTransformParameter.getRz() * 60.0) > 1.0) {
                                    stringBuilder.append("<tr>\r\n");
                                    stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_seven_parameter_rz)).append("</th>\r\n");
                                    stringBuilder.append("<td class=\"STYLE4\">").append(TextUtil.formatFixed(datumTransformParameter.getRz() * 3600.0, 6, true)).append("</td>\r\n");
                                    stringBuilder.append("</tr>\r\n");
                                } else {
                                    stringBuilder.append("<tr>\r\n");
                                    stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_seven_parameter_rz)).append("</th>\r\n");
                                    stringBuilder.append("<td>").append(TextUtil.formatFixed(datumTransformParameter.getRz() * 3600.0, 6, true)).append("</td>\r\n");
                                    stringBuilder.append("</tr>\r\n");
                                }
                            }

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_seven_parameter_k)).append("</th>\r\n");
                            // The datum scale is printed times one million, in parts per million.
                            // For example, 0.0000025 shows as 2.5000000000.
                            stringBuilder.append("<td>").append(TextUtil.formatFixed(datumTransformParameter.getScale() * 1000000.0, 10, true)).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");
                        }

                        // These origin rows exist only for the two origin types, which is why
                        // their header spans 11 rows.
                        if (datumTransformParameter.getDatumType() == DatumType.TYPE_DATUM_BURSA_ORIGIN || datumTransformParameter.getDatumType() == DatumType.TYPE_DATUM_HELMERT_ORIGIN) {
                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_seven_parameter_x0), unitTypeLocal.getSuffix())).append("</th>\r\n");
                            stringBuilder.append("<td>").append(TextUtil.formatFixed(unitTypeLocal.fromMeters(datumTransformParameter.getX0()), 6, true)).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_seven_parameter_y0), unitTypeLocal.getSuffix())).append("</th>\r\n");
                            stringBuilder.append("<td>").append(TextUtil.formatFixed(unitTypeLocal.fromMeters(datumTransformParameter.getY0()), 6, true)).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_seven_parameter_z0), unitTypeLocal.getSuffix())).append("</th>\r\n");
                            stringBuilder.append("<td>").append(TextUtil.formatFixed(unitTypeLocal.fromMeters(datumTransformParameter.getZ0()), 6, true)).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");
                        }
                        fileOutputStream.write(stringBuilder.toString().getBytes());
                        stringBuilder.setLength(0);
                    }
                }

                // 平面转换
                {
                    tagHorizontalTransformParameter horizontalTransformParameter = coordinateSystemParameter.getHorizontalParameter();
                    // The TGO type adds origin north and east rows, so its header spans 7 rows
                    // instead of 5.
                    if (horizontalTransformParameter.getTransformType() != HorizontalTransformType.TYPE_HORIZONTAL_NULL) {
                        stringBuilder.append("<tr>\r\n");
                        if (horizontalTransformParameter.getTransformType() == HorizontalTransformType.TYPE_HORIZONTAL_TGO) {
                            stringBuilder.append("<th rowspan=\"7\">");
                        } else {
                            stringBuilder.append("<th rowspan=\"5\">");
                        }
                        stringBuilder.append(AppHelper.getStringById(R.string.title_horizontal_param)).append("</th>\r\n");

                        stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_correction_type)).append("</th>\r\n");
                        stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(horizontalTransformParameter
                                .getNorthShift()), 6)).append(CoordSystemLabels.getHorizontalTypeName(horizontalTransformParameter.getTransformType())).append("</td>");
                        stringBuilder.append("</tr>\r\n");


                        stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_horizontal_parameter_north), unitTypeLocal.getSuffix()))
                                .append("</th>\r\n");
                        stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(horizontalTransformParameter.getNorthShift()), 6))
                                .append("</td>");
                        stringBuilder.append("</tr>\r\n");

                        stringBuilder.append("<tr>\r\n");
                        stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_horizontal_parameter_east), unitTypeLocal.getSuffix())).append("</th>\r\n");
                        stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(horizontalTransformParameter.getEastShift()), 6)).append("</td>\r\n");
                        stringBuilder.append("</tr>\r\n");

                        // The rotation uses the azimuth angle format in its configured display
                        // mode.
                        strTmp = angleFormatLocateAngle.formatWithMode(horizontalTransformParameter.getRotation());
                        stringBuilder.append("<tr>\r\n");
                        stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_horizontal_parameter_ca)).append("</th>\r\n");
                        stringBuilder.append("<td>").append(strTmp).append("</td>\r\n");
                        stringBuilder.append("</tr>\r\n");

                        stringBuilder.append("<tr>\r\n");
                        stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_horizontal_parameter_k)).append("</th>\r\n");
                        // The horizontal scale is dimensionless and printed to 18 decimals.
                        stringBuilder.append("<td>").append(TextUtil.formatFixed(horizontalTransformParameter.getScale(), 18, true)).append("</td>\r\n");
                        stringBuilder.append("</tr>\r\n");

                        if (horizontalTransformParameter.getTransformType() == HorizontalTransformType.TYPE_HORIZONTAL_TGO) {
                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_horizontal_parameter_org_north), unitTypeLocal.getSuffix())).append("</th>\r\n");
                            stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(horizontalTransformParameter
                                    .getOriginNorth()), 6)).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_horizontal_parameter_org_east), unitTypeLocal.getSuffix())).append("</th>\r\n");
                            stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(horizontalTransformParameter.getOriginEast()), 6)).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");
                        }
                        fileOutputStream.write(stringBuilder.toString().getBytes());
                        stringBuilder.setLength(0);
                    }
                }

                // 高程拟合
                {
                    tagVerticalTransformParameter verticalTransformParameter = coordinateSystemParameter.getVerticalParameter();
                    if (verticalTransformParameter.getTransformType() != VerticalTransformType.TYPE_VERTUCAL_NULL) {
                        stringBuilder.append("<tr>\r\n");

                        // The rowspan follows the rows written for each type. Fixed height has 2
                        // (type, a0). Plane and strip have 6 (type, a0, a1, a2, n0, e0), and TGO
                        // has 6 (type, dh, two slopes, origin north, origin east). The remaining
                        // case has 9, which matches the surface type's three extra coefficients.
                        if (verticalTransformParameter.getTransformType() == VerticalTransformType.TYPE_VERTUCAL_FIX_HEIGHT) {
                            stringBuilder.append("<th rowspan=\"2\">");
                        } else if (verticalTransformParameter.getTransformType() == VerticalTransformType.TYPE_VERTUCAL_PLANE
                                || verticalTransformParameter.getTransformType() == VerticalTransformType.TYPE_VERTUCAL_STRIP
                                || verticalTransformParameter.getTransformType() == VerticalTransformType.TYPE_VERTUCAL_TGO
                                ) {
                            stringBuilder.append("<th rowspan=\"6\">");
                        } else {
                            stringBuilder.append("<th rowspan=\"9\">");
                        }
                        stringBuilder.append(AppHelper.getStringById(R.string.title_vertical_param)).append("</th>\r\n");

                        stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_correction_type)).append("</th>\r\n");
                        stringBuilder.append("<td>").append(CoordSystemLabels.getVerticalTypeName(verticalTransformParameter.getTransformType())).append("</td>");
                        stringBuilder.append("</tr>\r\n");

                        // 平衡单点
                        if (verticalTransformParameter.getTransformType() == VerticalTransformType.TYPE_VERTUCAL_TGO) {
                            tagVerticalBalancingParameter balancingParameter = verticalTransformParameter.getBalancingParameter();
                            {
                                stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_vertical_parameter_dh), unitTypeLocal.getSuffix())).append("</th>\r\n");
                                stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(balancingParameter.getDh()), 6)).append("</td>");
                                stringBuilder.append("</tr>\r\n");
                            }

                            {
                                stringBuilder.append("<tr>\r\n");
                                stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_vertical_parameter_north_slope)).append("</th>\r\n");
                                // Slopes are printed times one million. For example, a slope of
                                // 0.000003 shows as 3.000000.
                                stringBuilder.append("<td>").append(TextUtil.formatDouble(balancingParameter.getNorthSlope()*1e6, 6)).append("</td>\r\n");
                                stringBuilder.append("</tr>\r\n");
                            }

                            {
                                stringBuilder.append("<tr>\r\n");
                                stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_vertical_parameter_east_slope)).append("</th>\r\n");
                                stringBuilder.append("<td>").append(TextUtil.formatDouble(balancingParameter.getEastSlope()*1e6, 6)).append("</td>\r\n");
                                stringBuilder.append("</tr>\r\n");
                            }

                            {
                                stringBuilder.append("<tr>\r\n");
                                stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_horizontal_parameter_org_north), unitTypeLocal.getSuffix())).append("</th>\r\n");
                                stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(balancingParameter.getOriginNorth()), 6)).append("</td>\r\n");
                                stringBuilder.append("</tr>\r\n");
                            }


                            {
                                stringBuilder.append("<tr>\r\n");
                                stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_horizontal_parameter_org_east), unitTypeLocal.getSuffix())).append("</th>\r\n");
                                stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(balancingParameter.getOriginEast()), 6)).append("</td>\r\n");
                                stringBuilder.append("</tr>\r\n");
                            }
                        } else {
                            tagHeightFitParameter heightFitParameter = verticalTransformParameter.getHeightFitParameter();
                            {
                                stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_height_fitting_parameter_a0), unitTypeLocal.getSuffix())).append("</th>\r\n");
                                stringBuilder.append("<td>").append(TextUtil.formatFixed(unitTypeLocal.fromMeters(heightFitParameter.getA0()), 6, true)).append("</td>");
                                stringBuilder.append("</tr>\r\n");
                            }

                            // Fixed height stops after a0. Every other fitting type also writes
                            // a1, a2 and the n0/e0 origin.
                            if (verticalTransformParameter.getTransformType() != VerticalTransformType.TYPE_VERTUCAL_FIX_HEIGHT) {
                                stringBuilder.append("<tr>\r\n");
                                stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_height_fitting_parameter_a1)).append("</th>\r\n");
                                stringBuilder.append("<td>").append(TextUtil.formatFixed(heightFitParameter.getA1(), 10, true)).append("</td>\r\n");
                                stringBuilder.append("</tr>\r\n");

                                stringBuilder.append("<tr>\r\n");
                                stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_height_fitting_parameter_a2)).append("</th>\r\n");
                                stringBuilder.append("<td>").append(TextUtil.formatFixed(heightFitParameter.getA2(), 10, true)).append("</td>\r\n");
                                stringBuilder.append("</tr>\r\n");

                                // Only the surface type writes the higher-order coefficients a3 to
                                // a5, printed with 15 decimals.
                                if (verticalTransformParameter.getTransformType() == VerticalTransformType.TYPE_VERTUCAL_SURFACE) {
                                    stringBuilder.append("<tr>\r\n");
                                    stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_height_fitting_parameter_a3)).append("</th>\r\n");
                                    stringBuilder.append("<td>").append(TextUtil.formatFixed(heightFitParameter.getA3(), 15, true)).append("</td>\r\n");
                                    stringBuilder.append("</tr>\r\n");

                                    stringBuilder.append("<tr>\r\n");
                                    stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_height_fitting_parameter_a4)).append("</th>\r\n");
                                    stringBuilder.append("<td>").append(TextUtil.formatFixed(heightFitParameter.getA4(), 15, true)).append("</td>\r\n");
                                    stringBuilder.append("</tr>\r\n");

                                    stringBuilder.append("<tr>\r\n");
                                    stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_height_fitting_parameter_a5)).append("</th>\r\n");
                                    stringBuilder.append("<td>").append(TextUtil.formatFixed(heightFitParameter.getA5(), 15, true)).append("</td>\r\n");
                                    stringBuilder.append("</tr>\r\n");
                                }

                                {
                                    stringBuilder.append("<tr>\r\n");
                                    stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_height_fitting_parameter_n0), unitTypeLocal.getSuffix())).append("</th>\r\n");
                                    stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(heightFitParameter.getN0()), 6)).append("</td>\r\n");
                                    stringBuilder.append("</tr>\r\n");
                                }

                                {
                                    stringBuilder.append("<tr>\r\n");
                                    stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_height_fitting_parameter_e0), unitTypeLocal.getSuffix())).append("</th>\r\n");
                                    stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(heightFitParameter.getE0()), 6)).append("</td>\r\n");
                                    stringBuilder.append("</tr>\r\n");
                                }
                            }
                        }
                        fileOutputStream.write(stringBuilder.toString().getBytes());
                        stringBuilder.setLength(0);
                    }
                }

                // 似大地水准面
                {
                    tagVerticalTransformParameter verticalTransformParameter = coordinateSystemParameter.getVerticalParameter();
                    // The geoid rows appear only when a geoid path is set. Only the part after the
                    // last '/' is shown, so "dir/g.bin" prints as "g.bin". A path whose only '/'
                    // is at index 0 is left whole, because the check requires an index above 0.
                    if (verticalTransformParameter.getGeoidFile().length() > 0) {
                        String strFileGeoid = verticalTransformParameter.getGeoidFile();
                        if (strFileGeoid.lastIndexOf('/') > 0) {
                            strFileGeoid = strFileGeoid.substring(strFileGeoid.lastIndexOf('/') + 1);
                        }

                        // When the projection's source type is 1, the file name is blanked, but
                        // the rows are still written.
                        if (coordinateSystemParameter.getProjectParameter().getSourceType() == 1) {
                            strFileGeoid = "";
                        }

                        stringBuilder.append("<tr>\r\n");
                        stringBuilder.append("<th rowspan=\"2\">").append(AppHelper.getStringById(R.string.title_geoid_file)).append("</th>\r\n");
                        {
                            stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.label_geoid_mode)).append("</th>\r\n");
                            CoordSystemLabels.getGeoidModeName(verticalTransformParameter.getGeoidMode());
                            stringBuilder.append("</tr>\r\n");
                        }

                        {
                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.label_file)).append("</th>\r\n");
                            stringBuilder.append("<td>").append(strFileGeoid).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");
                        }
                    }
                }

                // 网格文件
                {
                    tagHorizontalTransformParameter horizontalTransformParameter = coordinateSystemParameter.getHorizontalParameter();
                    // Grid-file rows follow the same rules as the geoid file: they appear only for
                    // a non-empty path, show only the name after the last '/', and are blanked
                    // when the source type is 1.
                    if (horizontalTransformParameter.getGridFile().length() > 0) {
                        String strFileGrid = horizontalTransformParameter.getGridFile();
                        if (strFileGrid.lastIndexOf('/') > 0) {
                            strFileGrid = strFileGrid.substring(strFileGrid.lastIndexOf('/') + 1);
                        }

                        // The same source-type rule as for the geoid file applies here.
                        if (coordinateSystemParameter.getProjectParameter().getSourceType() == 1) {
                            strFileGrid = "";
                        }

                        stringBuilder.append("<tr>\r\n");
                        stringBuilder.append("<th rowspan=\"2\">").append(AppHelper.getStringById(R.string.title_grid_file)).append("</th>\r\n");
                        {
                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.label_file)).append("</th>\r\n");
                            stringBuilder.append("<td>").append(strFileGrid).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");
                        }
                    }
                }

                // correct
                {
                    tagCorrectParameter correctParameter = coordinateSystemParameter.getCorrectParameter();
                    // Correction rows appear only when the correction is enabled, and the header
                    // spans its three offset rows.
                    if (correctParameter.isEnabled()) {
                        stringBuilder.append("<tr>\r\n");
                        stringBuilder.append("<th rowspan=\"3\">").append(AppHelper.getStringById(R.string.title_correct_param)).append("</th>\r\n");

                        stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_correct_parameter_north), unitTypeLocal.getSuffix())).append("</th>\r\n");
                        stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(correctParameter.getNorth()), 6)).append("</td>");
                        stringBuilder.append("</tr>\r\n");

                        stringBuilder.append("<tr>\r\n");
                        stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_correct_parameter_east), unitTypeLocal.getSuffix())).append("</th>\r\n");
                        stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(correctParameter.getEast()), 6)).append("</td>\r\n");
                        stringBuilder.append("</tr>\r\n");

                        stringBuilder.append("<tr>\r\n");
                        stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_correct_parameter_height), unitTypeLocal.getSuffix())).append("</th>\r\n");
                        stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(correctParameter.getHeight()), 6)).append("</td>\r\n");
                        stringBuilder.append("</tr>\r\n");
                    }
                }

                {
                    // Closes the coordinate-system table opened above. The table stays open across
                    // the intermediate flushes, which only write finished rows to disk.
                    stringBuilder.append("</table>");
                    fileOutputStream.write(stringBuilder.toString().getBytes());
                    stringBuilder.setLength(0);

                }
            }


            // print survey record
            stringBuilder.append("</br>\r\n");
            stringBuilder.append("</br>\r\n");
            // Columns are the name, the number, then three measured and three result coordinates,
            // all in the project length unit.
            stringBuilder.append("<table width=\"934\" border=\"1\" bgcolor=\"#c9daf8\" cellspacing=\"0\" cellpadding=\"4\">\r\n");
            stringBuilder.append("<caption class=\"STYLE_CAPTION\">").append(AppHelper.getStringById(R.string.string_gps_control_point_coordinate)).append("</caption>\r\n");
            stringBuilder.append("<tr>\r\n");
            stringBuilder.append("<th width=\"91\" rowspan=\"2\" scope=\"col\">").append(AppHelper.getStringById(R.string.string_export_field_define_name)).append("</th>\r\n");
            stringBuilder.append("<th width=\"58\" rowspan=\"2\" align=\"center\" valign=\"middle\" nowrap scope=\"col\">").append(AppHelper.getStringById(R.string.string_number)).append("</th>\r\n");
            stringBuilder.append("<th colspan=\"3\" scope=\"col\">").append(AppHelper.getStringById(R.string.string_gps_control_point_best_measured_data)).append("</th>\r\n");
            stringBuilder.append("<th colspan=\"3\" scope=\"col\">").append(AppHelper.getStringById(R.string.string_coordinate_result)).append("</th>\r\n");
            stringBuilder.append("</tr>\r\n");
            stringBuilder.append("<tr>\r\n");
            stringBuilder.append("<td height=\"19\">").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_export_field_define_north), unitTypeLocal.getSuffix())).append("</td>\r\n");
            stringBuilder.append("<td>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_export_field_define_east), unitTypeLocal.getSuffix())).append("</td>\r\n");
            stringBuilder.append("<td>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_export_field_define_height), unitTypeLocal.getSuffix())).append("</td>\r\n");
            stringBuilder.append("<td height=\"19\">").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_export_field_define_north), unitTypeLocal.getSuffix())).append("</td>\r\n");
            stringBuilder.append("<td>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_export_field_define_east), unitTypeLocal.getSuffix())).append("</td>\r\n");
            stringBuilder.append("<td>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_export_field_define_height), unitTypeLocal.getSuffix())).append("</td>\r\n");
            stringBuilder.append("</tr>\r\n");

            stringBuilder.append("<tr>\r\n");
            // The point-name cell spans four rows, as do the result cells written with the first
            // reading. The layout lines up when there are four readings below the header. The <tr>
            // opened here is closed by the first iteration of the loop.
            stringBuilder.append(TextUtil.format2("<th rowspan=\"4\" scope=\"row\">%s</th>\r\n", getPointName()));
            fileOutputStream.write(stringBuilder.toString().getBytes());
            stringBuilder.setLength(0);

            // Two lists are used. The survey records from getSurveyRecords() fill the two
            // coordinate tables. The reading items from getReadingItems() feed the error analysis,
            // the statistics and the per-record table at the end. Their sizes are counted
            // separately from the check at the top.
            ArrayList<GnssSurveyRecord> listReadingTmp = this.getReadingItems();
            ArrayList<GnssSurveyRecord> listReading = this.getSurveyRecords();
            tagNEhCoord neCoordResult = currentRecord.getNeCoord();
            tagBLHCoord blhCoordResult = currentRecord.getBlhCoord();

            for (int i = 0; i < listReading.size(); ++i){
                GnssSurveyRecord surveyRecord = listReading.get(i);
                tagNEhCoord neCoord = surveyRecord.getNeCoord();

                // The first reading continues the row opened by the point-name cell above. It
                // therefore opens no <tr> of its own, and it also writes the three result cells
                // with rowspan 4 so they sit beside all the reading rows. Later readings open
                // their own rows and write only their measured values.
                if (i == 0) {
                    strTmp = TextUtil.format2("<td height=\"19\" width=\"58\">%s</td>\r\n", surveyRecord.getDescription());
                    stringBuilder.append(strTmp);

                    strTmp = TextUtil.format2("<td width=\"106\">%s</td>\r\n", TextUtil.formatDouble(unitTypeLocal.fromMeters(neCoord.getNorth())));
                    stringBuilder.append(strTmp);
                    strTmp = TextUtil.format2("<td width=\"106\">%s</td>\r\n", TextUtil.formatDouble(unitTypeLocal.fromMeters(neCoord.getEast())));
                    stringBuilder.append(strTmp);
                    strTmp = TextUtil.format2("<td width=\"106\">%s</td>\r\n", TextUtil.formatDouble(unitTypeLocal.fromMeters(neCoord.getHeight())));
                    stringBuilder.append(strTmp);

                    strTmp = TextUtil.format2("<td width=\"106\" rowspan=\"4\">%s</td>\r\n", TextUtil.formatDouble(unitTypeLocal.fromMeters(neCoordResult.getNorth())));
                    stringBuilder.append(strTmp);

                    strTmp = TextUtil.format2("<td width=\"106\" rowspan=\"4\">%s</td>\r\n", TextUtil.formatDouble(unitTypeLocal.fromMeters(neCoordResult.getEast())));
                    stringBuilder.append(strTmp);

                    strTmp = TextUtil.format2("<td width=\"106\" rowspan=\"4\">%s</td>\r\n", TextUtil.formatDouble(unitTypeLocal.fromMeters(neCoordResult.getHeight())));
                    stringBuilder.append(strTmp);

                    stringBuilder.append("</tr>\r\n");
                } else {
                    stringBuilder.append("<tr>\r\n");

                    strTmp = TextUtil.format2("<td height=\"19\">%s</td>\r\n", surveyRecord.getDescription());
                    stringBuilder.append(strTmp);

                    strTmp = TextUtil.format2("<td>%s</td>\r\n", TextUtil.formatDouble(unitTypeLocal.fromMeters(neCoord.getNorth())));
                    stringBuilder.append(strTmp);
                    strTmp = TextUtil.format2("<td>%s</td>\r\n", TextUtil.formatDouble(unitTypeLocal.fromMeters(neCoord.getEast())));
                    stringBuilder.append(strTmp);
                    strTmp = TextUtil.format2("<td>%s</td>\r\n", TextUtil.formatDouble(unitTypeLocal.fromMeters(neCoord.getHeight())));
                    stringBuilder.append(strTmp);


                    stringBuilder.append("</tr>\r\n");
                }
                fileOutputStream.write(stringBuilder.toString().getBytes());
                stringBuilder.setLength(0);
            }

            stringBuilder.append("</table>\r\n");
            stringBuilder.append("</br>\r\n");
            stringBuilder.append("</br>\r\n");
            stringBuilder.append("<table width=\"934\" border=\"1\" bgcolor=\"#c9daf8\" cellspacing=\"0\" cellpadding=\"4\">\r\n");
            // The second table repeats the layout with geodetic latitude, longitude and altitude
            // plus WGS84 Cartesian X, Y and Z. That makes six measured and six result columns.
            stringBuilder.append("<caption class=\"STYLE_CAPTION\">").append(AppHelper.getStringById(R.string.string_gps_control_point_wgs84_coordinate)).append("</caption>\r\n");
            stringBuilder.append("<tr>\r\n");
            stringBuilder.append("<th width=\"91\" rowspan=\"2\" scope=\"col\">").append(AppHelper.getStringById(R.string.string_export_field_define_name)).append("</th>\r\n");
            stringBuilder.append("<th width=\"58\" rowspan=\"2\" align=\"center\" valign=\"middle\" nowrap scope=\"col\">").append(AppHelper.getStringById(R.string.string_number)).append("</th>\r\n");
            stringBuilder.append("<th colspan=\"6\" scope=\"col\">").append(AppHelper.getStringById(R.string.string_gps_control_point_best_measured_data)).append("</th>\r\n");
            stringBuilder.append("<th colspan=\"6\" scope=\"col\">").append(AppHelper.getStringById(R.string.string_coordinate_result)).append("</th>\r\n");
            stringBuilder.append("</tr>\r\n");
            stringBuilder.append("<tr>\r\n");
            stringBuilder.append("<td height=\"19\">").append(AppHelper.getStringById(R.string.string_export_field_define_latitude)).append("</td>\r\n");
            stringBuilder.append("<td>").append(AppHelper.getStringById(R.string.string_export_field_define_longitude)).append("</td>\r\n");
            stringBuilder.append("<td>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_export_field_define_altitude), unitTypeLocal.getSuffix())).append("</td>\r\n");
            stringBuilder.append("<td>").append(TextUtil.format2("%s(%s)", "WGS84 X", unitTypeLocal.getSuffix())).append("</td>\r\n");
            stringBuilder.append("<td>").append(TextUtil.format2("%s(%s)", "WGS84 Y", unitTypeLocal.getSuffix())).append("</td>\r\n");
            stringBuilder.append("<td>").append(TextUtil.format2("%s(%s)", "WGS84 Z", unitTypeLocal.getSuffix())).append("</td>\r\n");
            stringBuilder.append("<td height=\"19\">").append(AppHelper.getStringById(R.string.string_export_field_define_latitude)).append("</td>\r\n");
            stringBuilder.append("<td>").append(AppHelper.getStringById(R.string.string_export_field_define_longitude)).append("</td>\r\n");
            stringBuilder.append("<td>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_export_field_define_altitude), unitTypeLocal.getSuffix())).append("</td>\r\n");
            stringBuilder.append("<td>").append(TextUtil.format2("%s(%s)", "WGS84 X", unitTypeLocal.getSuffix())).append("</td>\r\n");
            stringBuilder.append("<td>").append(TextUtil.format2("%s(%s)", "WGS84 Y", unitTypeLocal.getSuffix())).append("</td>\r\n");
            stringBuilder.append("<td>").append(TextUtil.format2("%s(%s)", "WGS84 Z", unitTypeLocal.getSuffix())).append("</td>\r\n");
            stringBuilder.append("</tr>\r\n");

            stringBuilder.append("<tr>\r\n");
            stringBuilder.append(TextUtil.format2("<th rowspan=\"4\" scope=\"row\">%s</th>\r\n", getPointName()));
            fileOutputStream.write(stringBuilder.toString().getBytes());
            stringBuilder.setLength(0);
            for (int i = 0; i < listReading.size(); ++i){
                GnssSurveyRecord surveyRecord = listReading.get(i);
                tagBLHCoord blhCoord = surveyRecord.getBlhCoord();

                // WGS84 X,Y,Z as output parameters
                double[] dX = new double[1];
                double[] dY = new double[1];
                double[] dZ = new double[1];
                // X, Y and Z come back in meters and are converted to the display unit like every
                // other length.
                NumberParser.blhToXyz(blhCoord.getLatitude(), blhCoord.getLongitude(), blhCoord.getHeight(), dX, dY, dZ);

                if (i == 0) {
                    strTmp = TextUtil.format2("<td height=\"19\" width=\"58\">%s</td>\r\n", surveyRecord.getDescription());
                    stringBuilder.append(strTmp);

                    // B,L,H
                    strTmp = TextUtil.format2("<td width=\"106\">%s</td>\r\n", angleFormatProjectAngle.formatDirected(blhCoord.getLatitude(), AngleFormat.AXIS_NORTH_SOUTH));
                    stringBuilder.append(strTmp);
                    strTmp = TextUtil.format2("<td width=\"106\">%s</td>\r\n", angleFormatProjectAngle.formatDirected(blhCoord.getLongitude(), AngleFormat.AXIS_EAST_WEST));
                    stringBuilder.append(strTmp);
                    strTmp = TextUtil.format2("<td width=\"106\">%s</td>\r\n", TextUtil.formatDouble(unitTypeLocal.fromMeters(blhCoord.getHeight())));
                    stringBuilder.append(strTmp);

                    strTmp = TextUtil.format2("<td width=\"106\">%s</td>\r\n", TextUtil.formatDouble(unitTypeLocal.fromMeters(dX[0])));
                    stringBuilder.append(strTmp);
                    strTmp = TextUtil.format2("<td width=\"106\">%s</td>\r\n", TextUtil.formatDouble(unitTypeLocal.fromMeters(dY[0])));
                    stringBuilder.append(strTmp);
                    strTmp = TextUtil.format2("<td width=\"106\">%s</td>\r\n", TextUtil.formatDouble(unitTypeLocal.fromMeters(dZ[0])));
                    stringBuilder.append(strTmp);

                    strTmp = TextUtil.format2("<td width=\"106\" rowspan=\"4\">%s</td>\r\n", angleFormatProjectAngle.formatDirected(blhCoordResult.getLatitude(), AngleFormat.AXIS_NORTH_SOUTH));
                    stringBuilder.append(strTmp);
                    strTmp = TextUtil.format2("<td width=\"106\" rowspan=\"4\">%s</td>\r\n", angleFormatProjectAngle.formatDirected(blhCoordResult.getLongitude(), AngleFormat.AXIS_EAST_WEST));
                    stringBuilder.append(strTmp);

                    strTmp = TextUtil.format2("<td width=\"106\" rowspan=\"4\">%s</td>\r\n", TextUtil.formatDouble(unitTypeLocal.fromMeters(blhCoordResult.getHeight())));
                    stringBuilder.append(strTmp);

                    // This call overwrites dX, dY and dZ with the averaged result, so it must stay
                    // after the first reading's own X, Y and Z cells have been appended. Moving it
                    // earlier would print the result in place of the first reading's values.
                    NumberParser.blhToXyz(blhCoordResult.getLatitude(), blhCoordResult.getLongitude(), blhCoordResult.getHeight(), dX, dY, dZ);

                    strTmp = TextUtil.format2("<td width=\"106\" rowspan=\"4\">%s</td>\r\n", TextUtil.formatDouble(unitTypeLocal.fromMeters(dX[0])));
                    stringBuilder.append(strTmp);
                    strTmp = TextUtil.format2("<td width=\"106\" rowspan=\"4\">%s</td>\r\n", TextUtil.formatDouble(unitTypeLocal.fromMeters(dY[0])));
                    stringBuilder.append(strTmp);
                    strTmp = TextUtil.format2("<td width=\"106\" rowspan=\"4\">%s</td>\r\n", TextUtil.formatDouble(unitTypeLocal.fromMeters(dZ[0])));
                    stringBuilder.append(strTmp);

                    stringBuilder.append("</tr>\r\n");
                } else {
                    stringBuilder.append("<tr>\r\n");

                    strTmp = TextUtil.format2("<td height=\"19\">%s</td>\r\n", surveyRecord.getDescription());
                    stringBuilder.append(strTmp);

                    // B,L,H
                    strTmp = TextUtil.format2("<td>%s </td>\r\n", angleFormatProjectAngle.formatDirected(blhCoord.getLatitude(), AngleFormat.AXIS_NORTH_SOUTH));
                    stringBuilder.append(strTmp);
                    strTmp = TextUtil.format2("<td>%s </td>\r\n", angleFormatProjectAngle.formatDirected(blhCoord.getLongitude(), AngleFormat.AXIS_EAST_WEST));
                    stringBuilder.append(strTmp);
                    strTmp = TextUtil.format2("<td>%s</td>\r\n", TextUtil.formatDouble(unitTypeLocal.fromMeters(blhCoord.getHeight())));
                    stringBuilder.append(strTmp);

                    strTmp = TextUtil.format2("<td width=\"106\">%s</td>\r\n", TextUtil.formatDouble(unitTypeLocal.fromMeters(dX[0])));
                    stringBuilder.append(strTmp);
                    strTmp = TextUtil.format2("<td width=\"106\">%s</td>\r\n", TextUtil.formatDouble(unitTypeLocal.fromMeters(dY[0])));
                    stringBuilder.append(strTmp);
                    strTmp = TextUtil.format2("<td width=\"106\">%s</td>\r\n", TextUtil.formatDouble(unitTypeLocal.fromMeters(dZ[0])));
                    stringBuilder.append(strTmp);

                    stringBuilder.append("</tr>\r\n");
                }
                fileOutputStream.write(stringBuilder.toString().getBytes());
                stringBuilder.setLength(0);
            }

            stringBuilder.append("</table>\r\n");
            stringBuilder.append("</br>\r\n</br>\r\n");


            // print error distribution
            stringBuilder.append("<table width=\"200\" border=\"1\" bgcolor=\"#c9daf8\" cellspacing=\"0\" cellpadding=\"4\">\r\n");
            stringBuilder.append("<caption class=\"STYLE_CAPTION\">").append(AppHelper.getStringById(R.string.label_error_analysis)).append("</caption>\r\n");

            fileOutputStream.write(stringBuilder.toString().getBytes());
            stringBuilder.setLength(0);

            // The error table is laid out transposed: one column per reading and four rows
            // (number, Δx, Δy, Δh). Each row is therefore built in its own builder and joined
            // after the loop. The capacities are only size hints per reading.
            StringBuilder stringBuilderThead = new StringBuilder(16 * listReadingTmp.size());
            StringBuilder stringBuilderDX = new StringBuilder(31 * listReadingTmp.size());
            StringBuilder stringBuilderDy = new StringBuilder(31 * listReadingTmp.size());
            StringBuilder stringBuilderDh = new StringBuilder(31 * listReadingTmp.size());

            stringBuilderThead.append("<tr>\r\n<th>").append(AppHelper.getStringById(R.string.string_number)).append("</th>\r\n");
            stringBuilderDX.append("<tr>\r\n<th>").append("\u0394x").append("</th>\r\n");
            stringBuilderDy.append("<tr>\r\n<th>").append("\u0394y").append("</th>\r\n");
            stringBuilderDh.append("<tr>\r\n<th>").append("\u0394h").append("</th>\r\n");

            // The ±1e10 values are starting sentinels so the first reading always replaces them.
            // Despite the Delta names, the loop tracks the extremes of the raw north, east and
            // height coordinates, not of the differences. dMaxCloss and dMaxDeltaVer start at 0
            // because they only ever grow in magnitude.
            double dMaxCloss = 0.0;
            double dMaxDeltaY = -1e10;
            double dMaxDeltaX = -1e10;
            double dMinDeltaY = 1e10;
            double dMinDeltaX = 1e10;
            double dMaxDeltaH = -1e10;
            double dMinDeltaH = 1e10;
            double dMaxDeltaVer = 0.0;

            int nCount = 0;
            double dResult = 0;
            for (int i = 0; i < listReadingTmp.size(); ++i){
                GnssSurveyRecord surveyRecord = listReadingTmp.get(i);
                tagNEhCoord neCoord = surveyRecord.getNeCoord();
                dMaxDeltaX = Math.max(dMaxDeltaX, neCoord.getNorth());
                dMinDeltaX = Math.min(dMinDeltaX, neCoord.getNorth());

                dMaxDeltaY = Math.max(dMaxDeltaY, neCoord.getEast());
                dMinDeltaY = Math.min(dMinDeltaY, neCoord.getEast());

                dMaxDeltaH = Math.max(dMaxDeltaH, neCoord.getHeight());
                dMinDeltaH = Math.min(dMinDeltaH, neCoord.getHeight());

                // The differences are taken against the final result coordinate of the current
                // record, in meters. They are printed unconverted in the error table.
                double dx = neCoord.getNorth() - neCoordResult.getNorth();
                double dy = neCoord.getEast() - neCoordResult.getEast();
                double dh = neCoord.getHeight() - neCoordResult.getHeight();

                // The plane closure combines the north and east differences, all still in meters.
                // For example, dx = 0.003 and dy = 0.004 give 0.005. Its square is added to
                // dResult for the RMS, and the largest closure is kept.
                double dCloss = Math.sqrt(dx * dx + dy * dy);
                dResult += Math.pow(dCloss, 2.0);
                dMaxCloss = Math.max(dMaxCloss, dCloss);

                // The height difference with the largest magnitude is kept with its sign. For
                // example, after 0.01 and -0.03 the stored value is -0.03, so the report shows
                // -30.0 mm.
                if (Math.abs(dMaxDeltaVer) < Math.abs(dh)) {
                    dMaxDeltaVer = dh;
                }

                // a point is qualified only when both the plane and the height difference are within tolerance
                boolean bQualified = true;
                stringBuilderThead.append("<td>").append(surveyRecord.getDescription()).append("</td>\r\n");
                if (Math.abs(dCloss) <= getVerticalTolerance()) {
                    stringBuilderDX.append("<td width=\"80\">").append(TextUtil.formatDouble(dx)).append("</td>\r\n");
                    stringBuilderDy.append("<td width=\"80\">").append(TextUtil.formatDouble(dy)).append("</td>\r\n");
                } else {
                    stringBuilderDX.append("<td width=\"80\"><span class=\"STYLE4\">").append(TextUtil.formatDouble(dx)).append("</span></td>\r\n");
                    stringBuilderDy.append("<td width=\"80\"><span class=\"STYLE4\">").append(TextUtil.formatDouble(dy)).append("</span></td>\r\n");
                    bQualified = false;
                }

                if (Math.abs(dh) <= getHorizontalTolerance()) {
                    stringBuilderDh.append("<td width=\"80\">").append(TextUtil.formatDouble(dh)).append("</td>\r\n");
                } else {
                    stringBuilderDh.append("<td width=\"80\"><span class=\"STYLE4\">").append(TextUtil.formatDouble(dh)).append("</span></td>\r\n");
                    bQualified = false;
                }

                if (bQualified) {
                    nCount++;
                }
             }
            // Root mean square of the plane closures over all reading items. For example, closures
            // of 0.003 and 0.004 give sqrt((0.000009 + 0.000016) / 2) ≈ 0.00354.
            dResult = Math.sqrt(dResult/listReadingTmp.size());

            stringBuilder.append(stringBuilderThead.toString());
            stringBuilder.append("</tr>\r\n");

            stringBuilder.append(stringBuilderDX.toString());
            stringBuilder.append("</tr>\r\n");

            stringBuilder.append(stringBuilderDy.toString());
            stringBuilder.append("</tr>\r\n");

            stringBuilder.append(stringBuilderDh.toString());
            stringBuilder.append("</tr>\r\n");
            stringBuilder.append("</table>");
            fileOutputStream.write(stringBuilder.toString().getBytes());
            stringBuilder.setLength(0);

            stringBuilder.append("</table>\r\n");
            stringBuilder.append("</br>\r\n</br>\r\n");


            // statistics
            stringBuilder.append("<table border=\"1\" bgcolor=\"#c9daf8\" cellspacing=\"0\" cellpadding=\"4\">\r\n");
            stringBuilder.append("<caption class=\"STYLE_CAPTION\">").append(AppHelper.getStringById(R.string.string_gps_control_point_statistics)).append("</caption>");

            // The extremes are converted to the display unit only after the loop. All comparisons
            // above therefore run in meters, and these six values are the only statistics shown in
            // the project unit.
            dMaxDeltaX = unitTypeLocal.fromMeters(dMaxDeltaX);
            dMaxDeltaY = unitTypeLocal.fromMeters(dMaxDeltaY);
            dMaxDeltaH = unitTypeLocal.fromMeters(dMaxDeltaH);
            dMinDeltaX = unitTypeLocal.fromMeters(dMinDeltaX);
            dMinDeltaY = unitTypeLocal.fromMeters(dMinDeltaY);
            dMinDeltaH = unitTypeLocal.fromMeters(dMinDeltaH);
            // The RMS, the maximum plane closure and the maximum height difference are in meters.
            // Multiplying by 1000 shows them in millimetres with one decimal, so 0.00354 prints as
            // 3.5. They do not follow the project length unit.
            strTmp = TextUtil.format2("<td>%s</td>\r\n", TextUtil.formatDouble(dResult*1000, 1));
            stringBuilder.append("<tr>\r\n");
            stringBuilder.append("<th scope=\"row\">").append(AppHelper.getStringById(R.string.string_gps_control_point_mean_square_error)).append(" (mm)").append("</th>\r\n").append(strTmp);

            strTmp = TextUtil.format2("<td>%s</td>\r\n", TextUtil.formatDouble(dMaxCloss*1000, 1));
            stringBuilder.append("<tr>\r\n");
            stringBuilder.append("<th scope=\"row\">").append(AppHelper.getStringById(R.string.string_gps_control_point_plane_max)).append("</th>\r\n").append(strTmp);

            strTmp = TextUtil.format2("<td>%s</td>\r\n", TextUtil.formatDouble(dMaxDeltaVer*1000, 1));
            stringBuilder.append("<tr>\r\n");
            stringBuilder.append("<th scope=\"row\">").append(AppHelper.getStringById(R.string.string_gps_control_point_height_max)).append("</th>\r\n").append(strTmp);

            strTmp = TextUtil.format2("<td>%d</td>\r\n", listReadingTmp.size());
            stringBuilder.append("<tr>\r\n");
            stringBuilder.append("<th scope=\"row\">").append(AppHelper.getStringById(R.string.string_gps_control_point_record_number)).append("</th>\r\n").append(strTmp);
            stringBuilder.append("</tr>\r\n");

            strTmp = TextUtil.format2("<td>%d</td>\r\n", nCount);
            stringBuilder.append("<tr>\r\n");
            stringBuilder.append("<th scope=\"row\">").append(AppHelper.getStringById(R.string.string_gps_control_point_qualified_point)).append("</th>\r\n").append(strTmp);
            stringBuilder.append("</tr>\r\n");

            strTmp = TextUtil.format2("<td>%d</td>\r\n", listReadingTmp.size()-nCount);
            stringBuilder.append("<tr>\r\n");
            stringBuilder.append("<th scope=\"row\">").append(AppHelper.getStringById(R.string.string_gps_control_point_limit_point)).append("</th>\r\n").append(strTmp);
            stringBuilder.append("</tr>\r\n");

            strTmp = TextUtil.format2("<td>%s</td>\r\n", TextUtil.formatDouble(dMaxDeltaX));
            stringBuilder.append("<tr>\r\n");
            stringBuilder.append("<th scope=\"row\">").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_gps_control_point_max_north), unitTypeLocal.getSuffix()))
                    .append("</th>\r\n").append(strTmp);
            stringBuilder.append("</tr>\r\n");

            strTmp = TextUtil.format2("<td>%s</td>\r\n", TextUtil.formatDouble(dMinDeltaX));
            stringBuilder.append("<tr>\r\n");
            stringBuilder.append("<th scope=\"row\">").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_gps_control_point_min_north), unitTypeLocal.getSuffix()))
                    .append("</th>\r\n").append(strTmp);
            stringBuilder.append("</tr>\r\n");

            strTmp = TextUtil.format2("<td>%s</td>\r\n", TextUtil.formatDouble(dMaxDeltaY));
            stringBuilder.append("<tr>\r\n");
            stringBuilder.append("<th scope=\"row\">").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_gps_control_point_max_east), unitTypeLocal.getSuffix()))
                    .append("</th>\r\n").append(strTmp);
            stringBuilder.append("</tr>\r\n");

            strTmp = TextUtil.format2("<td>%s</td>\r\n", TextUtil.formatDouble(dMinDeltaY));
            stringBuilder.append("<tr>\r\n");
            stringBuilder.append("<th scope=\"row\">").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_gps_control_point_min_east), unitTypeLocal.getSuffix()))
                    .append("</th>\r\n").append(strTmp);
            stringBuilder.append("</tr>\r\n");

            strTmp = TextUtil.format2("<td>%s</td>\r\n", TextUtil.formatDouble(dMaxDeltaH));
            stringBuilder.append("<tr>\r\n");
            stringBuilder.append("<th scope=\"row\">").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_gps_control_point_max_height), unitTypeLocal.getSuffix()))
                    .append("</th>\r\n").append(strTmp);
            stringBuilder.append("</tr>\r\n");

            strTmp = TextUtil.format2("<td>%s</td>\r\n", TextUtil.formatDouble(dMinDeltaH));
            stringBuilder.append("<tr>\r\n");
            stringBuilder.append("<th scope=\"row\">").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_gps_control_point_min_height), unitTypeLocal.getSuffix()))
                    .append("</th>\r\n").append(strTmp);
            stringBuilder.append("</tr>\r\n");

            stringBuilder.append("<tr>\r\n");
            stringBuilder.append("<th scope=\"row\">").append(AppHelper.getStringById(R.string.string_gps_control_point_qualification_rate)).append("</th>\r\n");
            // This is integer division, so the rate is truncated: 3 of 4 qualified gives 75, and 2
            // of 3 gives 66. The list of reading items must not be empty here.
            int nPercent = nCount * 100 / listReadingTmp.size();
            stringBuilder.append(TextUtil.format2("<td>%d</td>\r\n", nPercent));
            stringBuilder.append("</tr>\r\n");
            stringBuilder.append("</table>\r\n");

            fileOutputStream.write(stringBuilder.toString().getBytes());
            stringBuilder.setLength(0);
            // The conclusion depends only on the truncated rate. 60 or more counts as usable, so 3
            // of 5 (60) passes and 2 of 4 (50) does not. A failing conclusion is drawn in STYLE4
            // red.
            if (nPercent >= 60) {
                stringBuilder.append("<p>").append(AppHelper.getStringById(R.string.string_gps_control_point_conclusion_point_can_used)).append("</p>\r\n");
            }
            else {
                stringBuilder.append("<p>").append("<span class=\"STYLE4\">").append(AppHelper.getStringById(R.string.string_gps_control_point_conclusion_point_can_not_used)).append("</span></p>\r\n");
            }
            fileOutputStream.write(stringBuilder.toString().getBytes());
            stringBuilder.setLength(0);

            // base information
            tagGnssRefStationItem refStationItem = this.currentRecord.getRefStation();
            // The base-information table appears only when the current record has a reference
            // station.
            if (refStationItem != null) {
                stringBuilder.append("</br>\r\n</br>\r\n");
                stringBuilder.append("<table border=\"1\" bgcolor=\"#c9daf8\" cellspacing=\"0\" cellpadding=\"4\">\r\n");
                stringBuilder.append("<caption class=\"STYLE_CAPTION\">").append(AppHelper.getStringById(R.string.string_base_information)).append("</caption>\r\n");

                // The base station's projected coordinates are computed with the record's own
                // coordinate system when it has one, and otherwise with the currently active
                // system. This keeps the base station's values comparable to the reading
                // coordinates above.
                CCoordinateConvert coordinateConvert = new CCoordinateConvert();
                if (coordinateSystemParameter != null) {
                    coordinateConvert.setCoordinateSystem(coordinateSystemParameter);
                } else {
                    coordinateConvert.setCoordinateSystem(CoordSystemManager2.getCurrentParameter());
                }

                tagBLHCoord blhCoordBase = new tagBLHCoord();
                blhCoordBase.setLatitude(refStationItem.getLatitude());
                blhCoordBase.setLongitude(refStationItem.getLongitude());
                blhCoordBase.setHeight(refStationItem.getAltitude());

                tagNEhCoord neCoordBase = new tagNEhCoord();
                // The base station is known only in latitude, longitude and altitude, so its
                // north, east and height are derived here before the rows are written.
                coordinateConvert.convertBLHToNEh(blhCoordBase, neCoordBase);

                {
                    stringBuilder.append("<tr>\r\n");
                    stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.label_point_detail_base_id)).append("</th>\r\n");
                    stringBuilder.append("<td>").append(refStationItem.getBaseId()).append("</td>\r\n");
                    stringBuilder.append("</tr>\r\n");

                    stringBuilder.append("<tr>\r\n");
                    stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.label_point_detail_latitude)).append("</th>\r\n");
                    stringBuilder.append("<td>").append(angleFormatProjectAngle.formatDirected(refStationItem.getLatitude(), AngleFormat.AXIS_NORTH_SOUTH)).append("</td>\r\n");
                    stringBuilder.append("</tr>\r\n");

                    stringBuilder.append("<tr>\r\n");
                    stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.label_point_detail_longitude)).append("</th>\r\n");
                    stringBuilder.append("<td>").append(angleFormatProjectAngle.formatDirected(refStationItem.getLongitude(), AngleFormat.AXIS_EAST_WEST)).append("</td>\r\n");
                    stringBuilder.append("</tr>\r\n");

                    stringBuilder.append("<tr>\r\n");
                    stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.label_point_detail_altitude), unitTypeLocal.getSuffix())).append("</th>\r\n");
                    stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(refStationItem.getAltitude()))).append("</td>\r\n");
                    stringBuilder.append("</tr>\r\n");

                    stringBuilder.append("<tr>\r\n");
                    stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_export_field_define_north), unitTypeLocal.getSuffix())).append("</th>\r\n");
                    stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(neCoordBase.getNorth()))).append("</td>\r\n");
                    stringBuilder.append("</tr>\r\n");

                    stringBuilder.append("<tr>\r\n");
                    stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_export_field_define_east), unitTypeLocal.getSuffix())).append("</th>\r\n");
                    stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(neCoordBase.getEast()))).append("</td>\r\n");
                    stringBuilder.append("</tr>\r\n");

                    stringBuilder.append("<tr>\r\n");
                    stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.label_point_detail_elevation), unitTypeLocal.getSuffix())).append("</th>\r\n");
                    stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(neCoordBase.getHeight()))).append("</td>\r\n");
                    stringBuilder.append("</tr>\r\n");

                    stringBuilder.append("<tr>\r\n");
                    stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.label_point_detail_ref_distance), unitTypeLocal.getSuffix())).append("</th>\r\n");
                    stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(this.currentRecord.getRefDistance()))).append("</td>\r\n");
                    stringBuilder.append("</tr>\r\n");

                    stringBuilder.append("</table>\r\n");
                    fileOutputStream.write(stringBuilder.toString().getBytes());
                    stringBuilder.setLength(0);
                }
            }

            stringBuilder.append("</br>\r\n");
            stringBuilder.append("</br>\r\n");
            {
                stringBuilder.append("<table border=\"1\" bgcolor=\"#c9daf8\" cellspacing=\"0\" cellpadding=\"4\">\r\n");
                stringBuilder.append("<caption class=\"STYLE_CAPTION\">").append(AppHelper.getStringById(R.string.label_control_point_record)).append("</caption>\r\n");

                stringBuilder.append("<tr>\r\n");
                stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_number)).append("</th>\r\n");

                stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_export_field_define_name)).append("</th>\r\n");
                stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_export_field_define_code)).append("</th>\r\n");

                stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_export_field_define_north), unitTypeLocal.getSuffix())).append("</th>\r\n");
                stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_export_field_define_east), unitTypeLocal.getSuffix()))
                        .append("</th>\r\n");
                stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_export_field_define_height), unitTypeLocal.getSuffix())).append("</th>\r\n");

                stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_export_field_define_latitude)).append("</th>\r\n");
                stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_export_field_define_longitude)).append("</th>\r\n");
                stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_export_field_define_altitude), unitTypeLocal.getSuffix())).append("</th>\r\n");

                stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", "WGS84 X", unitTypeLocal.getSuffix())).append("</th>\r\n");
                stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", "WGS84 Y", unitTypeLocal.getSuffix())).append("</th>\r\n");
                stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", "WGS84 Z", unitTypeLocal.getSuffix())).append("</th>\r\n");

                stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_base_information)).append("</th>\r\n");
                stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_observation_time)).append("</th>\r\n");
                stringBuilder.append("<th>").append("PDOP").append("</th>\r\n");
                stringBuilder.append("<th>").append("HDOP").append("</th>\r\n");
                stringBuilder.append("<th>").append("VDOP").append("</th>\r\n");
                stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_export_field_define_track_sat)).append("</th>\r\n");
                stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_export_field_define_solution_sat)).append("</th>\r\n");
                stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.label_point_detail_solution_state)).append("</th>\r\n");
                stringBuilder.append("<th>").append("HRMS").append("</th>\r\n");
                stringBuilder.append("<th>").append("VRMS").append("</th>\r\n");
                stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_cut_angle)).append("</th>\r\n");
                stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.label_point_detail_diff_delay)).append("</th>\r\n");
                stringBuilder.append("</tr>\r\n");
                fileOutputStream.write(stringBuilder.toString().getBytes());
                stringBuilder.setLength(0);
            }

            // print every point record
            for (int i = 0; i < listReadingTmp.size(); ++i){
                GnssSurveyRecord surveyRecord = listReadingTmp.get(i);
                tagNEhCoord neCoord = surveyRecord.getNeCoord();
                stringBuilder.append("<tr>\r\n");

                // The row number is the zero-based position in the reading list.
                stringBuilder.append("<td>").append(i).append("</td>\r\n");

                stringBuilder.append("<td>").append(surveyRecord.getDescription()).append("</td>\r\n");
                stringBuilder.append("<td>").append(code).append("</td>\r\n");

                // N,E
                stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(neCoord.getNorth()))).append("</td>\r\n");
                stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(neCoord.getEast()))).append("</td>\r\n");
                stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(neCoord.getHeight()))).append("</td>\r\n");

                tagBLHCoord blhCoord = surveyRecord.getBlhCoord();

                // B,L,H
                stringBuilder.append("<td>").append(angleFormatProjectAngle.formatDirected(blhCoord.getLatitude(), AngleFormat.AXIS_NORTH_SOUTH)).append("</td>\r\n");
                stringBuilder.append("<td>").append(angleFormatProjectAngle.formatDirected(blhCoord.getLongitude(), AngleFormat.AXIS_EAST_WEST)).append("</td>\r\n");
                stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(blhCoord.getHeight()))).append("</td>\r\n");

                double[] dX = new double[1];
                double[] dY = new double[1];
                double[] dZ = new double[1];
                NumberParser.blhToXyz(blhCoord.getLatitude(), blhCoord.getLongitude(), blhCoord.getHeight(), dX, dY, dZ);

                stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(dX[0]))).append("</td>\r\n");
                stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(dY[0]))).append("</td>\r\n");
                stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(dZ[0]))).append("</td>\r\n");

                // A reading without its own reference station gets an empty base cell.
                stringBuilder.append("<td>").append((surveyRecord.getRefStation() == null) ? "" : surveyRecord.getRefStation().getBaseId()).append("</td>\r\n");
                stringBuilder.append("<td>").append(surveyRecord.getLocalDateTime().toString()).append("</td>\r\n");

                stringBuilder.append("<td>").append(TextUtil.formatDouble(surveyRecord.getPdop())).append("</td>\r\n");
                stringBuilder.append("<td>").append(TextUtil.formatDouble(surveyRecord.getHdop())).append("</td>\r\n");
                stringBuilder.append("<td>").append(TextUtil.formatDouble(surveyRecord.getVdop())).append("</td>\r\n");
                stringBuilder.append("<td>").append(surveyRecord.getCode()).append("</td>\r\n");

                stringBuilder.append("<td>").append(surveyRecord.getPointNumber()).append("</td>\r\n");
                // Every row reports the solution state as the literal FIXED; the reading's own
                // state is not consulted.
                stringBuilder.append("<td>").append("FIXED").append("</td>\r\n");
                stringBuilder.append("<td>").append(TextUtil.formatDouble(surveyRecord.getHrms())).append("</td>\r\n");
                stringBuilder.append("<td>").append(TextUtil.formatDouble(surveyRecord.getVrms())).append("</td>\r\n");

                // The cut angle comes from the current record, so it is the same in every row.
                stringBuilder.append("<td>").append(TextUtil.formatInt(this.currentRecord.getCutAngle())).append("</td>\r\n");
                // The differential age is rounded up to whole units. For example, 1.2 shows as 2.
                stringBuilder.append("<td>").append(TextUtil.formatDoubleAuto(Math.ceil(surveyRecord.getAgeOfDiff()), true)).append("</td>\r\n");

                stringBuilder.append("</tr>\r\n");

                // 写一次文件
                if (stringBuilder.length() > (stringBuilder.capacity() - 1024)) {
                    fileOutputStream.write(stringBuilder.toString().getBytes());
                    // 初始化
                    stringBuilder.setLength(0);
                }
            }

            stringBuilder.append("</table>");

            stringBuilder.append("<p>&nbsp; </p>\r\n");
            stringBuilder.append("</body>\r\n");
            stringBuilder.append("</html>\r\n");

            fileOutputStream.write(stringBuilder.toString().getBytes());
            stringBuilder.setLength(0);
            // The stream is closed only after the last write. Any IOException before this point
            // skips the close and returns false.
            fileOutputStream.close();

            // The written file path is logged after a successful export.
            AppHelper.logDebug(strHtmlFileName);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Marks this record type as a control-point record.
     */
    @Override
    public PointRecordMode getRecordMode() {
        return PointRecordMode.POINT_RECORD_MODE_CONTROL;
    }
}
