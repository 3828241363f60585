package com.melvilor.project.format;

import app.event.SimpleEventPoster;
import app.survey.config.CoordRecord;
import com.alpha.surpro.R;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.AppHelper;
import com.melvilor.base.PointType;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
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
import com.melvilor.nmeaparse.tagGnssRefStationItem;
import com.melvilor.project.ProjectManager;
import com.melvilor.setting.coordsystem.CoordSystemLabels;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.survey.record.CoordSystemRecord;
import com.melvilor.survey.record.PointRecord3;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Builds the field-list HTML report, a page of small floated tables written straight to a file as
 * each part is finished.
 */
public class FormatFieldList extends DataFormat {
    /**
     * Read by both point loops and again after the file is closed; once set, the loops stop early
     * and the written file is deleted.
     */
    private boolean cancelled = false;

    // Writes an HTML report of the project, the coordinate system, the stakeout results
    // and the surveyed points of the given list to the given file.
    public boolean exportHtmlReport(ArrayList<Long> list, String fileName) {
        // Returns true only when the whole report was written and no cancel happened. A blank or
        // all-space name returns false before any file is touched; the path is trimmed, so
        // surrounding spaces never reach the file system.
        String filePath = fileName.trim();  // get file path
        if (filePath.isEmpty()) {
            return false;
        }

        try {
            // Progress goes from 1 to 50 while points are grouped by type, then from 51 to 100
            // while stakeout rows are written. A count is posted only when the whole-number value
            // changes.
            int progressValue = 0;  // init progress value
            File file = new File(filePath);  // new file object
            if (false == file.exists()) {
                file.createNewFile();  // create file if not exists
            }

            FileOutputStream outStream = new FileOutputStream(filePath);  // get output stream

            // The report is built one part at a time in this string and flushed after each part.
            // The buffer is reset or reassigned after each write, so no part is written twice. The
            // parts follow a fixed order: head, project info, coordinate system, stakeout list,
            // survey points, closing tags.
            String htmlReportString = "";
            htmlReportString += "<head>\r\n";
            htmlReportString += "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />\r\n";
            htmlReportString += "<title>" + AppHelper.getStringById(R.string.string_gps_report) + "</title>\r\n";
            htmlReportString += "</head>\r\n";
            htmlReportString += "<style type=\"text/css\">.source_1{font-family: \"times\";font-size: 18px;font-weight: bold;}.td_2{font-family:\"arial\";font-size: 12px;position: static;width: 200px;}table.gridtable {font-family: verdana,arial,sans-serif;margin-bottom:20px;margin-right:20px;font-size:14px;color:#333333;border-width: 1px;border-color: #0F94D8;border-collapse: collapse;float:left;}table.gridtable th {border-width: 1px;padding: 8px;border-style: solid;border-color: #0F94D8;background-color: #2FB4F8;color:#ffffff;}table.gridtable td {border-width: 1px;padding: 8px;border-style: solid;border-color: #0F94D8;background-color: #96D6F8;}.div_clear{clear:both;}.hr_line{clear:both;}.noContent{margin-bottom:20px;}.td_left{text-align:left;width:200px;}.td_center{text-align:center;}\r\n";
            htmlReportString += "</style>\r\n";
            htmlReportString += "\r\n";
            outStream.write(htmlReportString.getBytes());  // write report head

            htmlReportString = "";
            htmlReportString += "<body>\r\n";
            htmlReportString +=
                    "<center><h1>" + AppHelper.getStringById(R.string.label_format_export_name_dol_csv) + "</h1></center>\r\n";

            // Three formatters are used from here on. coordSystem formats the projection origin
            // and parallels. unitAngle formats grid angle, azimuth, rotation, the point latitudes
            // and longitudes, and the sensor angles. unitHeight converts every length, including
            // north, east, offsets and distances, not only heights.
            AngleFormat coordSystem = getOutputCoordSystem();
            final AngleFormat unitAngle = getCoordSystem();
            UnitType unitHeight = getHeightDatum();

            htmlReportString += "<hr class=\"hr_line\" color=#0F94D8>\r\n";
            htmlReportString += "<font class=\"source_1\">" + AppHelper.getStringById(R.string.label_info) + "</font>\r\n";
            htmlReportString += "<hr class=\"hr_line\" color=#0F94D8>\r\n";

            // Rows alternate between the td_left class and a white inline background. Keep that
            // pattern when adding rows so the striping stays regular.
            htmlReportString += "<table class=\"gridtable\">\r\n";
            htmlReportString += "<tr>\r\n";
            htmlReportString += "<th class=\"td_left\">" + AppHelper.getStringById(R.string.label_project_name) + "</th>\r\n";
            htmlReportString += "<td class=\"td_left\">" + ProjectManager.getInstance().getProjectName2() + "</td>\r\n";
            htmlReportString += "</tr>\r\n";
            htmlReportString += "<tr>\r\n";
            htmlReportString += "<th class=\"td_left\">" + AppHelper.getStringById(R.string.label_operator) + "</th>\r\n";
            htmlReportString += "<td style='background-color:white;'>" + ProjectManager.getInstance().getOperator() + "</td>\r\n";
            htmlReportString += "</tr>\r\n";
            htmlReportString += "<tr>\r\n";
            htmlReportString += "<th class=\"td_left\">" + AppHelper.getStringById(R.string.label_report_time) + "</th>\r\n";
            // The report time is the device time at export, in yyyy-MM-dd HH:mm:ss form.
            htmlReportString += "<td class=\"td_left\">"
                    + TextUtil.formatDate("yyyy-MM-dd HH:mm:ss", Calendar.getInstance().getTime()) + "</td>\r\n";
            htmlReportString += "</tr>\r\n";
            htmlReportString += "<tr>\r\n";
            htmlReportString += "<th class=\"td_left\">" + AppHelper.getStringById(R.string.string_project_remark) + "</th>\r\n";
            htmlReportString += "<td style='background-color:white;'>" + ProjectManager.getInstance().getRemark() + "</td>\r\n";
            htmlReportString += "</tr>\r\n";
            htmlReportString += "</table>\r\n";
            htmlReportString += "<div class=\"div_clear\"></div>\r\n";

            outStream.write(htmlReportString.getBytes());  // write to file

            // Stays empty when there is no coordinate system parameter. Every point table prints
            // this value, so those rows are then blank.
            String strCoordSystem = "";

            tagCoordinateSystemParameter sCoordSystemParam = CoordSystemManager2.getInstance().getCoordinateSystemParameter();
            // Without a coordinate system parameter the whole section is left out, and the report
            // goes straight to the stakeout list.
            if (null != sCoordSystemParam) {
                htmlReportString = "";
                String strSectionCoordSys =
                        AppHelper.getStringById(R.string.title_coordinate_system_parameter);
                htmlReportString +=
                        "<hr class=\"hr_line\" color=#0F94D8>\r\n<font class=\"source_1\">" + strSectionCoordSys + "</font>\r\n";
                htmlReportString += "<hr class=\"hr_line\" color=#0F94D8>\r\n";

                strCoordSystem = sCoordSystemParam.getName();

                tagEllipsoidParameter ellipsoidParam = sCoordSystemParam.getEllipsoidParameter();

                htmlReportString += "<table class=\"gridtable\">\r\n";
                htmlReportString += "<tr>\r\n"
                        + "<th class=\"td_left\">" + AppHelper.getStringById(R.string.string_coordinate_system_name) + "</th>\r\n";
                htmlReportString += "<td class=\"td_left\">" + sCoordSystemParam.getName() + "</td>\r\n"
                        + "</tr>\r\n";
                htmlReportString += "<tr>\r\n"
                        + "<th class=\"td_left\">" + AppHelper.getStringById(R.string.string_ellipsoid_name) + "</th>\r\n";
                htmlReportString += "<td style='background-color:white;'>" + ellipsoidParam.getName() + "</td>\r\n"
                        + "</tr>\r\n";
                htmlReportString += "<tr>\r\n"
                        + "<th class=\"td_left\">" + TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_ellipsoid_axis), unitHeight.getUnitName())
                        + "</th>\r\n";
                // The semi-major axis is a length, so it is converted to the height unit and shown
                // with 6 decimals. The inverse flattening below has no unit and gets 12 decimals.
                htmlReportString += "<td class=\"td_left\">"
                        + TextUtil.formatFixed(unitHeight.convert(ellipsoidParam.getSemiMajorAxis()), 6, true) + "</td>\r\n"
                        + "</tr>\r\n";
                htmlReportString += "<tr>\r\n"
                        + "<th class=\"td_left\">" + AppHelper.getStringById(R.string.string_ellipsoid_1_f) + "</th>\r\n";
                htmlReportString += "<td style='background-color:white;'>" + TextUtil.formatFixed(ellipsoidParam.getInverseFlattening(), 12, true)
                        + "</td>\r\n"
                        + "</tr>\r\n";

                tagProjectParameter prjParam = sCoordSystemParam.getProjectParameter();
                // These strings are built once, before the switch, for every projection type. Each
                // case picks only the ones it lists, so some go unused; strAngle1, for example, is
                // read only by PRJ_OMERC.
                String strProjectionLongitude = coordSystem.formatSigned(prjParam.getOriginLongitude(), AngleFormat.AXIS_EAST_WEST, 6, true);
                String strProjectionLatitude = coordSystem.formatSigned(prjParam.getOriginLatitude(), AngleFormat.AXIS_NORTH_SOUTH, 6, true);
                String strProjectionParallel = coordSystem.formatSigned(prjParam.getParallel1(), AngleFormat.AXIS_NORTH_SOUTH, 6, true);
                String strProjectionParallel2 = coordSystem.formatSigned(prjParam.getParallel2(), AngleFormat.AXIS_NORTH_SOUTH, 6, true);

                String strAngle1 = unitAngle.formatSigned(prjParam.getGridAngle(), AngleFormat.MODE_DEFAULT, 6, true);
                String strAngle2 = unitAngle.formatSigned(prjParam.getAzimuth(), AngleFormat.MODE_DEFAULT, 6, true);

                // listName and listValue are parallel lists and must always grow together. The
                // table loop below reads both at the same index.
                ArrayList<String> listName = new ArrayList<String>();
                ArrayList<String> listValue = new ArrayList<String>();

                listName.add(AppHelper.getStringById(R.string.string_projection_type));
                listValue.add(CoordSystemLabels.getProjectionName(prjParam.getProjectionType()));

                // Each projection type lists only the parameters it has. The default branch gives
                // the same list as the transverse Mercator and Gauss cases.
                switch (prjParam.getProjectionType()) {
                case PRJ_TRANSVERSE_MERCATOR_SOUTH:
                case PRJ_TRANSVERSE_MERCATOR:
                case ProjectType_Gauss_3:
                case ProjectType_Gauss_6:
                    listName.add(AppHelper.getStringById(R.string.string_projection_central_meridian));
                    listValue.add(strProjectionLongitude);
                    listName.add(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_northing), unitHeight.getUnitName()));
                    listValue.add(TextUtil.formatDouble(unitHeight.convert(prjParam.getFalseNorthing())));
                    listName.add(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_easting), unitHeight.getUnitName()));
                    listValue.add(TextUtil.formatDouble(unitHeight.convert(prjParam.getFalseEasting())));
                    listName.add(AppHelper.getStringById(R.string.string_projection_scale));
                    listValue.add(TextUtil.formatDouble(prjParam.getScale(), 10));
                    listName.add(AppHelper.getStringById(R.string.string_projection_projection_height));
                    listValue.add(TextUtil.formatDouble(prjParam.getProjectionHeight(), 4));
                    listName.add(AppHelper.getStringById(R.string.string_projection_reference_latitude));
                    listValue.add(strProjectionLatitude);
                    break;

                // For these two types only the projection type row is shown.
                case ProjectType_Romania_30:
                case ProjectType_Romania_70:
                    break;

                case PRJ_STEREA:
                case PRJ_STERE:
                case PRJ_LAMBERT_CONFORMAL_CONIC_1SP:
                    listName.add(AppHelper.getStringById(R.string.string_projection_central_meridian));
                    listValue.add(strProjectionLongitude);
                    listName.add(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_northing), unitHeight.getUnitName()));
                    listValue.add(TextUtil.formatDouble(unitHeight.convert(prjParam.getFalseNorthing())));
                    listName.add(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_easting), unitHeight.getUnitName()));
                    listValue.add(TextUtil.formatDouble(unitHeight.convert(prjParam.getFalseEasting())));
                    listName.add(AppHelper.getStringById(R.string.string_projection_scale));
                    listValue.add(TextUtil.formatDouble(prjParam.getScale(), 10));
                    listName.add(AppHelper.getStringById(R.string.string_projection_reference_latitude));
                    listValue.add(strProjectionLatitude);
                    break;

                case PRJ_LAMBERT_CONFORMAL_CONIC_2SP:
                    listName.add(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_northing), unitHeight.getUnitName()));
                    listValue.add(TextUtil.formatDouble(unitHeight.convert(prjParam.getFalseNorthing())));
                    listName.add(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_easting), unitHeight.getUnitName()));
                    listValue.add(TextUtil.formatDouble(unitHeight.convert(prjParam.getFalseEasting())));
                    listName.add(AppHelper.getStringById(R.string.string_projection_reference_longitude));
                    listValue.add(strProjectionLongitude);
                    listName.add(AppHelper.getStringById(R.string.string_projection_reference_latitude));
                    listValue.add(strProjectionLatitude);
                    listName.add(AppHelper.getStringById(R.string.string_projection_parallel1));
                    listValue.add(strProjectionParallel);
                    listName.add(AppHelper.getStringById(R.string.string_projection_parallel2));
                    listValue.add(strProjectionParallel2);
                    break;

                case PRJ_KROVAK:
                    listName.add(AppHelper.getStringById(R.string.string_projection_central_meridian));
                    listValue.add(strProjectionLongitude);
                    listName.add(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_northing), unitHeight.getUnitName()));
                    listValue.add(TextUtil.formatDouble(unitHeight.convert(prjParam.getFalseNorthing())));
                    listName.add(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_easting), unitHeight.getUnitName()));
                    listValue.add(TextUtil.formatDouble(unitHeight.convert(prjParam.getFalseEasting())));
                    listName.add(AppHelper.getStringById(R.string.string_projection_scale));
                    listValue.add(TextUtil.formatDouble(prjParam.getScale(), 10));
                    listName.add(AppHelper.getStringById(R.string.string_projection_reference_longitude));
                    listValue.add(strProjectionLongitude);
                    listName.add(AppHelper.getStringById(R.string.string_projection_reference_latitude));
                    listValue.add(strProjectionLatitude);
                    listName.add(AppHelper.getStringById(R.string.string_projection_parallel));
                    listValue.add(strProjectionParallel);
                    listName.add(AppHelper.getStringById(R.string.string_projection_azimuth));
                    listValue.add(strAngle2);
                    break;

                // For UTM only the central meridian and false northing are listed. There is no
                // false easting or scale row.
                case PRJ_UTM:
                    listName.add(AppHelper.getStringById(R.string.string_projection_central_meridian));
                    listValue.add(strProjectionLongitude);
                    listName.add(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_northing), unitHeight.getUnitName()));
                    listValue.add(TextUtil.formatDouble(unitHeight.convert(prjParam.getFalseNorthing())));
                    break;

                case PRJ_CASSINI:
                    listName.add(AppHelper.getStringById(R.string.string_projection_central_meridian));
                    listValue.add(strProjectionLongitude);
                    listName.add(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_northing), unitHeight.getUnitName()));
                    listValue.add(TextUtil.formatDouble(unitHeight.convert(prjParam.getFalseNorthing())));
                    listName.add(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_easting), unitHeight.getUnitName()));
                    listValue.add(TextUtil.formatDouble(unitHeight.convert(prjParam.getFalseEasting())));
                    listName.add(AppHelper.getStringById(R.string.string_projection_projection_height));
                    listValue.add(TextUtil.formatDouble(prjParam.getProjectionHeight(), 4));
                    listName.add(AppHelper.getStringById(R.string.string_projection_reference_latitude));
                    listValue.add(strProjectionLatitude);
                    break;

                case PRJ_SOMERC:
                    listName.add(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_northing), unitHeight.getUnitName()));
                    listValue.add(TextUtil.formatDouble(unitHeight.convert(prjParam.getFalseNorthing())));
                    listName.add(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_easting), unitHeight.getUnitName()));
                    listValue.add(TextUtil.formatDouble(unitHeight.convert(prjParam.getFalseEasting())));
                    listName.add(AppHelper.getStringById(R.string.string_projection_scale));
                    listValue.add(TextUtil.formatDouble(prjParam.getScale(), 10));
                    listName.add(AppHelper.getStringById(R.string.string_projection_reference_longitude));
                    listValue.add(strProjectionLongitude);
                    listName.add(AppHelper.getStringById(R.string.string_projection_reference_latitude));
                    listValue.add(strProjectionLatitude);
                    break;

                case PRJ_OMERC:
                    listName.add(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_northing), unitHeight.getUnitName()));
                    listValue.add(TextUtil.formatDouble(unitHeight.convert(prjParam.getFalseNorthing())));
                    listName.add(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_easting), unitHeight.getUnitName()));
                    listValue.add(TextUtil.formatDouble(unitHeight.convert(prjParam.getFalseEasting())));
                    listName.add(AppHelper.getStringById(R.string.string_projection_scale));
                    listValue.add(TextUtil.formatDouble(prjParam.getScale(), 10));
                    listName.add(AppHelper.getStringById(R.string.string_projection_reference_longitude));
                    listValue.add(strProjectionLongitude);
                    listName.add(AppHelper.getStringById(R.string.string_projection_reference_latitude));
                    listValue.add(strProjectionLatitude);
                    listName.add(AppHelper.getStringById(R.string.string_projection_grid_angle));
                    listValue.add(strAngle1);
                    listName.add(AppHelper.getStringById(R.string.string_projection_azimuth));
                    listValue.add(strAngle2);
                    break;

                default:
                    listName.add(AppHelper.getStringById(R.string.string_projection_central_meridian));
                    listValue.add(strProjectionLongitude);
                    listName.add(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_northing), unitHeight.getUnitName()));
                    listValue.add(TextUtil.formatDouble(unitHeight.convert(prjParam.getFalseNorthing())));
                    listName.add(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_easting), unitHeight.getUnitName()));
                    listValue.add(TextUtil.formatDouble(unitHeight.convert(prjParam.getFalseEasting())));
                    listName.add(AppHelper.getStringById(R.string.string_projection_scale));
                    listValue.add(TextUtil.formatDouble(prjParam.getScale(), 10));
                    listName.add(AppHelper.getStringById(R.string.string_projection_projection_height));
                    listValue.add(TextUtil.formatDouble(prjParam.getProjectionHeight(), 4));
                    listName.add(AppHelper.getStringById(R.string.string_projection_reference_latitude));
                    listValue.add(strProjectionLatitude);
                    break;
                }

                tagItrfParameter sItrfParam = sCoordSystemParam.getItrfParameter();
                // ITRF rows appear only when an ITRF type is set. Epoch and velocities are printed
                // as stored, without unit conversion.
                if (sItrfParam.getItrfType() != ItrfType.TYPE_ITRF_NULL) {
                    listName.add(AppHelper.getStringById(R.string.label_itrf_type));
                    listValue.add(CoordSystemLabels.getItrfName(sItrfParam.getItrfType()));

                    listName.add(AppHelper.getStringById(R.string.label_src_ellipsoid_itrf_eph));
                    listValue.add(TextUtil.formatDouble(sItrfParam.getEpoch()));

                    // Velocity rows are added only when the parameter has a velocity. Their labels
                    // say mm, and the values are not passed through unitHeight.
                    if (sItrfParam.hasVelocity()) {
                        listName.add("Vx(mm)");
                        listValue.add(TextUtil.formatDouble(sItrfParam.getVx()));
                        listName.add("Vy(mm)");
                        listValue.add(TextUtil.formatDouble(sItrfParam.getVy()));
                        listName.add("Vz(mm)");
                        listValue.add(TextUtil.formatDouble(sItrfParam.getVz()));
                    }
                }

                tagDatumTransformParameter sDatumParam = sCoordSystemParam.getDatumParameter();
                if (sDatumParam.getDatumType() != DatumType.TYPE_DATUM_NULL) {
                    listName.add(AppHelper.getStringById(R.string.string_seven_parameter_mode));
                    listValue.add(CoordSystemLabels.getDatumName(sDatumParam.getDatumType()));

                    listName.add(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_seven_parameter_dx), unitHeight.getUnitName()));
                    listValue.add(TextUtil.formatFixed(unitHeight.convert(sDatumParam.getDx()), 6, true));
                    listName.add(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_seven_parameter_dy), unitHeight.getUnitName()));
                    listValue.add(TextUtil.formatFixed(unitHeight.convert(sDatumParam.getDy()), 6, true));
                    listName.add(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_seven_parameter_dz), unitHeight.getUnitName()));
                    listValue.add(TextUtil.formatFixed(unitHeight.convert(sDatumParam.getDz()), 6, true));

                    // Molodensky shows only the three shifts. The other datum types add three
                    // rotations and a scale.
                    if ((sDatumParam.getDatumType() != DatumType.TYPE_DATUM_MOLODENSKY) && (sDatumParam.getDatumType() != DatumType.TYPE_DATUM_NULL)) {
                        listName.add(AppHelper.getStringById(R.string.string_seven_parameter_rx));
                        // Rotations are shown multiplied by 3600. For example, a stored 0.0001
                        // prints as 0.360000.
                        listValue.add(TextUtil.formatFixed(sDatumParam.getRx() * 3600.0, 6, true));
                        listName.add(AppHelper.getStringById(R.string.string_seven_parameter_ry));
                        listValue.add(TextUtil.formatFixed(sDatumParam.getRy() * 3600.0, 6, true));
                        listName.add(AppHelper.getStringById(R.string.string_seven_parameter_rz));
                        listValue.add(TextUtil.formatFixed(sDatumParam.getRz() * 3600.0, 6, true));

                        listName.add(AppHelper.getStringById(R.string.string_seven_parameter_k));
                        // The scale is shown in millionths. For example, a stored 2.5E-6 prints as
                        // 2.5000000000.
                        listValue.add(TextUtil.formatFixed(sDatumParam.getScale() * 1E06, 10, true));
                    }

                    // Only these two origin-based datum types have X0, Y0 and Z0 rows.
                    if ((sDatumParam.getDatumType() == DatumType.TYPE_DATUM_BURSA_ORIGIN) || (sDatumParam.getDatumType() == DatumType.TYPE_DATUM_HELMERT_ORIGIN)) {
                        listName.add(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_seven_parameter_x0), unitHeight.getUnitName()));
                        listValue.add(TextUtil.formatFixed(unitHeight.convert(sDatumParam.getX0()), 6, true));
                        listName.add(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_seven_parameter_y0), unitHeight.getUnitName()));
                        listValue.add(TextUtil.formatFixed(unitHeight.convert(sDatumParam.getY0()), 6, true));
                        listName.add(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_seven_parameter_z0), unitHeight.getUnitName()));
                        listValue.add(TextUtil.formatFixed(unitHeight.convert(sDatumParam.getZ0()), 6, true));
                    }

                }

                tagHorizontalTransformParameter sHorizontalParam = sCoordSystemParam.getHorizontalParameter();
                if (sHorizontalParam.getHorizontalType() != HorizontalTransformType.TYPE_HORIZONTAL_NULL) {
                    // The horizontal and vertical sections use the same correction-type label. The
                    // value after each label shows which transform it belongs to.
                    listName.add(AppHelper.getStringById(R.string.string_correction_type));
                    listValue.add(CoordSystemLabels.getHorizontalName(sHorizontalParam.getHorizontalType()));

                    listName.add(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_horizontal_parameter_north), unitHeight.getUnitName()));
                    listValue.add(TextUtil.formatDouble(unitHeight.convert(sHorizontalParam.getNorth()), 6));
                    listName.add(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_horizontal_parameter_east), unitHeight.getUnitName()));
                    listValue.add(TextUtil.formatDouble(unitHeight.convert(sHorizontalParam.getEast()), 6));
                    listName.add(AppHelper.getStringById(R.string.string_horizontal_parameter_ca));
                    listValue.add(unitAngle.formatWithMode(sHorizontalParam.getRotation()));
                    listName.add(AppHelper.getStringById(R.string.string_horizontal_parameter_k));
                    // The horizontal scale is printed with 18 decimals, so values very close to 1
                    // stay visible.
                    listValue.add(TextUtil.formatFixed(sHorizontalParam.getScale(), 18, true));

                    // Only the TGO horizontal type has a transform origin to list.
                    if (sHorizontalParam.getHorizontalType() == HorizontalTransformType.TYPE_HORIZONTAL_TGO) {
                        listName.add(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_horizontal_parameter_org_north), unitHeight.getUnitName()));
                        listValue.add(TextUtil.formatDouble(unitHeight.convert(sHorizontalParam.getOriginNorth()), 6));
                        listName.add(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_horizontal_parameter_org_east), unitHeight.getUnitName()));
                        listValue.add(TextUtil.formatDouble(unitHeight.convert(sHorizontalParam.getOriginEast()), 6));
                    }
                }

                tagVerticalTransformParameter sVerticalParam = sCoordSystemParam.getVerticalParameter();
                if (sVerticalParam.getVerticalType() != VerticalTransformType.TYPE_VERTUCAL_NULL) {
                    listName.add(AppHelper.getStringById(R.string.string_correction_type));
                    listValue.add(CoordSystemLabels.getVerticalName(sVerticalParam.getVerticalType()));

                    // TGO vertical uses the balancing parameters in the else branch. Every other
                    // vertical type uses the height-fit parameters.
                    if (sVerticalParam.getVerticalType() != VerticalTransformType.TYPE_VERTUCAL_TGO) {
                        tagHeightFitParameter sHeightFitParam = sVerticalParam.getHeightFitParameter();

                        listName.add(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_height_fitting_parameter_a0), unitHeight.getUnitName()));
                        listValue.add(TextUtil.formatFixed(unitHeight.convert(sHeightFitParam.getA0()), 6, true));

                        // Fixed height shows only A0. The other fit types add A1, A2, N0 and E0,
                        // and the surface type also adds A3 to A5.
                        if (sVerticalParam.getVerticalType() != VerticalTransformType.TYPE_VERTUCAL_FIX_HEIGHT) {
                            listName.add(AppHelper.getStringById(R.string.string_height_fitting_parameter_a1));
                            listValue.add(TextUtil.formatFixed(sHeightFitParam.getA1(), 10, true));
                            listName.add(AppHelper.getStringById(R.string.string_height_fitting_parameter_a2));
                            listValue.add(TextUtil.formatFixed(sHeightFitParam.getA2(), 10, true));

                            if (sVerticalParam.getVerticalType() == VerticalTransformType.TYPE_VERTUCAL_SURFACE) {
                                listName.add(AppHelper.getStringById(R.string.string_height_fitting_parameter_a3));
                                listValue.add(TextUtil.formatFixed(sHeightFitParam.getA3(), 15, true));
                                listName.add(AppHelper.getStringById(R.string.string_height_fitting_parameter_a4));
                                listValue.add(TextUtil.formatFixed(sHeightFitParam.getA4(), 15, true));
                                listName.add(AppHelper.getStringById(R.string.string_height_fitting_parameter_a5));
                                listValue.add(TextUtil.formatFixed(sHeightFitParam.getA5(), 15, true));
                            }

                            listName.add(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_height_fitting_parameter_n0), unitHeight.getUnitName()));
                            listValue.add(TextUtil.formatDouble(unitHeight.convert(sHeightFitParam.getN0()), 6));
                            listName.add(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_height_fitting_parameter_e0), unitHeight.getUnitName()));
                            listValue.add(TextUtil.formatDouble(unitHeight.convert(sHeightFitParam.getE0()), 6));
                        }
                    } else {
                        tagVerticalBalancingParameter sVertialBalancingParam = sVerticalParam.getBalancingParameter();

                        listName.add(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_vertical_parameter_dh), unitHeight.getUnitName()));
                        listValue.add(TextUtil.formatDouble(unitHeight.convert(sVertialBalancingParam.getDh()), 6));

                        listName.add(AppHelper.getStringById(R.string.string_vertical_parameter_north_slope));
                        // Both slopes are shown in millionths. For example, a stored 1.2E-5 prints
                        // as 12.
                        listValue.add(TextUtil.formatDouble(sVertialBalancingParam.getNorthSlope() * 1E06, 6));
                        listName.add(AppHelper.getStringById(R.string.string_vertical_parameter_east_slope));
                        listValue.add(TextUtil.formatDouble(sVertialBalancingParam.getEastSlope() * 1E06, 6));

                        listName.add(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_horizontal_parameter_org_north),
                                unitHeight.getUnitName()));
                        listValue.add(TextUtil.formatDouble(unitHeight.convert(sVertialBalancingParam.getOriginNorth()), 6));
                        listName.add(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_horizontal_parameter_org_east),
                                unitHeight.getUnitName()));
                        listValue.add(TextUtil.formatDouble(unitHeight.convert(sVertialBalancingParam.getOriginEast()), 6));
                    }
                }

                {
                    String strFileName = sVerticalParam.getGeoidFile();
                    if (strFileName.length() > 0) {
                        // Only the part after the last slash is kept. For example,
                        // "/data/geo/g.bin" becomes "g.bin". A name whose only slash is at index
                        // 0, such as "/g.bin", keeps its leading slash because the test is > 0.
                        if (strFileName.lastIndexOf('/') > 0) {
                            strFileName = strFileName.substring(strFileName.lastIndexOf('/') + 1);
                        }
                        // the file name is not shown when the flag is 1
                        if (sCoordSystemParam.getProjectParameter().getFileFlag() == 1) {
                            strFileName = "";
                        }
                        // A name that is empty after the flag check adds no row at all. The row is
                        // dropped, not left blank.
                        if (!strFileName.isEmpty()) {
                            listName.add(AppHelper.getStringById(R.string.title_geoid_file));
                            listValue.add(strFileName);
                        }
                    }
                }

                {
                    String strFileName = sHorizontalParam.getGridFile();
                    if (strFileName.length() > 0) {
                        // Same stripping rule as for the geoid file: the text after the last slash
                        // is kept only when that slash is past index 0.
                        if (strFileName.lastIndexOf('/') > 0) {
                            strFileName = strFileName.substring(strFileName.lastIndexOf('/') + 1);
                        }
                        // the file name is not shown when the flag is 1
                        if (sCoordSystemParam.getProjectParameter().getFileFlag() == 1) {
                            strFileName = "";
                        }
                        if (!strFileName.isEmpty()) {
                            listName.add(AppHelper.getStringById(R.string.title_grid_file));
                            listValue.add(strFileName);
                        }
                    }
                }

                tagCorrectParameter sCorrectParam = sCoordSystemParam.getCorrectParameter();
                // Correction rows appear only when the correction is enabled. All three values are
                // lengths and are converted.
                if (sCorrectParam.isEnabled()) {
                    listName.add(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_correct_parameter_north), unitHeight.getUnitName()));
                    listValue.add(TextUtil.formatDouble(unitHeight.convert(sCorrectParam.getNorth()), 6));
                    listName.add(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_correct_parameter_east), unitHeight.getUnitName()));
                    listValue.add(TextUtil.formatDouble(unitHeight.convert(sCorrectParam.getEast()), 6));
                    listName.add(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_correct_parameter_height), unitHeight.getUnitName()));
                    listValue.add(TextUtil.formatDouble(unitHeight.convert(sCorrectParam.getHeight()), 6));
                }

                // Entries go out two per step, the first in td_left style and the second on white.
                // Every tenth step (i = 0, 20, 40, ...) flushes the buffer. The flush at i = 0
                // writes the section heading and the table opening tag built above. For example,
                // 23 entries are flushed at i = 0 and i = 20; the last step, i = 22, has no
                // partner and adds a single row.
                for (int i = 0; i < listName.size(); i += 2) {
                    if (0 == (i % 20)) {
                        outStream.write(htmlReportString.getBytes());  // write to file

                        htmlReportString = "";
                    }

                    htmlReportString += "<tr>\r\n"
                            + "<th class=\"td_left\">" + listName.get(i) + "</th>\r\n";
                    htmlReportString += "<td class=\"td_left\">" + listValue.get(i) + "</td>\r\n"
                            + "</tr>\r\n";

                    // Guards an odd entry count, where the last step has no second entry.
                    if (i + 1 < listName.size()) {
                        htmlReportString += "<tr>\r\n"
                                + "<th class=\"td_left\">" + listName.get(i + 1) + "</th>\r\n";
                        htmlReportString +=
                                "<td style='background-color:white;'>" + listValue.get(i + 1) + "</td>\r\n" + "</tr>\r\n";
                    }
                }
                htmlReportString += "</table>\r\n";
                htmlReportString += "<div class=\"div_clear\"></div>\r\n";

                // Writes the final group of rows and closes this table.
                outStream.write(htmlReportString.getBytes());  // write to file
            }

            // Points go into three groups. Any point type that is not base, control or a survey
            // type is not collected.
            ArrayList<PointRecord3> listGnssBasePoint = new ArrayList<>();
            ArrayList<PointRecord3> listContolPoint = new ArrayList<>();
            ArrayList<PointRecord3> listSurveyPoint = new ArrayList<>();

            // sort the points by type
            for (int i = 0; i < list.size(); i++) {
                if (cancelled) {
                    break;
                }

                // The division runs only inside the loop, so an empty list never divides by zero.
                // For example, 4 points post 12, 25, 37 and 50.
                int currentProgress = (i + 1) * 50 / list.size();
                if (progressValue != currentProgress) {
                    progressValue = currentProgress;
                    SimpleEventPoster.postCount(currentProgress);
                }

                PointRecord3 pointLib = getProjectData().getPoint(list.get(i));
                if (pointLib.getPointType() == PointType.POINT_TYPE_SURVEY_BASE) {
                    listGnssBasePoint.add(pointLib);
                } else if (pointLib.getPointType() == PointType.POINT_TYPE_SURVEY_CONTROL) {
                    listContolPoint.add(pointLib);
                } else if (pointLib.getPointType().isSurveyPoint()) {
                    listSurveyPoint.add(pointLib);
                }
            }

            // The stakeout heading and column row are always written, even when no point produces
            // a stakeout row.
            htmlReportString = "";
            htmlReportString += "<hr class=\"hr_line\" color=#0F94D8>\r\n";
            htmlReportString += "<font class=\"source_1\">Stakeout list</font>\r\n";
            htmlReportString += "<hr class=\"hr_line\" color=#0F94D8>\r\n";
            htmlReportString += "<table class=\"gridtable\">\r\n";
            htmlReportString += "<tr>\r\n"
                    + "<th align='center'>Point to be staked</th>\r\n";
            htmlReportString += "<th align='center'>N(X)</th>\r\n";
            htmlReportString += "<th align='center'>E(Y)</th>\r\n";
            htmlReportString += "<th align='center'>H</th>\r\n";
            htmlReportString += "<th align='center'>Stakeout point</th>\r\n";
            htmlReportString += "<th align='center'>x</th>\r\n";
            htmlReportString += "<th align='center'>y</th>\r\n";
            htmlReportString += "<th align='center'>H</th>\r\n";
            htmlReportString += "<th align='center'>Horizontal tolerance</th>\r\n";
            htmlReportString += "<th align='center'>Vertical tolerance</th>\r\n";
            htmlReportString += "<th align='center'>Horizontal error</th>\r\n";
            htmlReportString += "<th align='center'>Vertical error</th>\r\n";
            htmlReportString += "</tr>\r\n";
            
            outStream.write(htmlReportString.getBytes());  // write to file

            // This second pass reads the points again in their original order. It is not limited
            // to the grouped lists.
            for (int i = 0; i < list.size(); i++) {
                if (cancelled) {
                    break;
                }

                // Adds 50 to continue from the first loop. For example, 4 points post 62, 75, 87
                // and 100.
                int currentProgress = (i + 1) * 50 / list.size() + 50;
                if (progressValue != currentProgress) {
                    progressValue = currentProgress;
                    SimpleEventPoster.postCount(currentProgress);
                }

                PointRecord3 pointLib = getProjectData().getPoint(list.get(i));
                
                // Only points whose low four flag bits equal 2 produce rows. Each record returned
                // for this point's id gives one row.
                if((pointLib.flags&0x0f) == 2)
                {
                    ArrayList<PointRecord3> pointListSource = getProjectData().getStakeoutPointsByTarget(pointLib.id);
                    tagNEhCoord pointLibCoord = pointLib.getNehCoord();
                    
                    for(int j = 0; j < pointListSource.size(); ++j)
                    {
                        PointRecord3 pointSource = pointListSource.get(j);
                        
                        // A new string is assigned here, so each stakeout row is built and written
                        // on its own.
                        htmlReportString = "<tr>\r\n";
                        htmlReportString += "<td class=\"td_center\" style='background-color:white;'>" + pointSource.name + "</td>\r\n";
                        
                        tagNEhCoord pointSourceCoord = pointSource.getNehCoord();
                        htmlReportString += "<td class=\"td_center\" style='background-color:white;'>" + TextUtil.formatDouble(unitHeight.convert(pointSourceCoord.getNorth()), 4) + "</td>\r\n";
                        htmlReportString += "<td class=\"td_center\" style='background-color:white;'>" + TextUtil.formatDouble(unitHeight.convert(pointSourceCoord.getEast()), 4) + "</td>\r\n";
                        htmlReportString += "<td class=\"td_center\" style='background-color:white;'>" + TextUtil.formatDouble(unitHeight.convert(pointSourceCoord.getHeight()), 4) + "</td>\r\n";
                        
                        htmlReportString += "<td class=\"td_center\" style='background-color:white;'>" + pointLib.name + "</td>\r\n";
                        htmlReportString += "<td class=\"td_center\" style='background-color:white;'>" + TextUtil.formatDouble(unitHeight.convert(pointLibCoord.getNorth()), 4) + "</td>\r\n";
                        htmlReportString += "<td class=\"td_center\" style='background-color:white;'>" + TextUtil.formatDouble(unitHeight.convert(pointLibCoord.getEast()), 4) + "</td>\r\n";
                        htmlReportString += "<td class=\"td_center\" style='background-color:white;'>" + TextUtil.formatDouble(unitHeight.convert(pointLibCoord.getHeight()), 4) + "</td>\r\n";
                        
                        // The two tolerance columns are written as empty cells.
                        htmlReportString += "<td class=\"td_center\" style='background-color:white;'></td>\r\n";
                        htmlReportString += "<td class=\"td_center\" style='background-color:white;'></td>\r\n";
                        // The horizontal error uses only north and east. For example, rows at
                        // N=100, E=200 and N=103, E=204 give 5. The vertical error is the first
                        // column's height minus the stakeout point's height.
                        double dDistance = Math.sqrt((pointSourceCoord.getNorth() - pointLibCoord.getNorth()) * (pointSourceCoord.getNorth() - pointLibCoord.getNorth()) + (pointSourceCoord.getEast() - pointLibCoord.getEast()) * (pointSourceCoord.getEast() - pointLibCoord.getEast()));
                        htmlReportString += "<td class=\"td_center\" style='background-color:white;'>" + TextUtil.formatDouble(unitHeight.convert(dDistance), 4) + "</td>\r\n";
                        htmlReportString += "<td class=\"td_center\" style='background-color:white;'>" + TextUtil.formatDouble(unitHeight.convert(pointSourceCoord.getHeight() - pointLibCoord.getHeight()), 4) + "</td>\r";
                        
                        htmlReportString += "</tr>\r\n";
                        
                        outStream.write(htmlReportString.getBytes());  // write to file
                    }
                }
            }

            // Closes the stakeout table that was opened before the loop, and starts the survey
            // section.
            htmlReportString = "";
            htmlReportString += "</table>\r\n";
            htmlReportString += "<div class=\"div_clear\"></div>\r\n";

            htmlReportString += "<hr class=\"hr_line\" color=#0F94D8>\r\n";
            htmlReportString += "<font class=\"source_1\">Survey</font>\r\n";
            htmlReportString += "<hr class=\"hr_line\" color=#0F94D8>\r\n";
            
            // GNSS Base points
            if (listGnssBasePoint.size() > 0) {
                htmlReportString += "<font class=\"source_1\">Points with GNSS base</font>\r\n";
                htmlReportString += "<div class=\"div_clear\"></div>\r\n";

                for (int i = 0; i < listGnssBasePoint.size(); ++i) {
                    htmlReportString += "<table class=\"gridtable\">\r\n";

                    PointRecord3 pointLib = listGnssBasePoint.get(i);
                    
                    htmlReportString += "<tr>\r\n"
                            + "<th class=\"td_left\">" + "PointID" + "</th>\r\n";
                    htmlReportString += "<td class=\"td_left\">" + pointLib.id + "</td>\r\n" + "</tr>\r\n";

                    htmlReportString += "<tr>\r\n"
                            + "<th class=\"td_left\">" + AppHelper.getStringById(R.string.string_export_field_define_name) + "</th>\r\n";
                    htmlReportString += "<td style='background-color:white;'>" + pointLib.name + "</td>\r\n" + "</tr>\r\n";

                    htmlReportString += "<tr>\r\n"
                            + "<th class=\"td_left\">" + AppHelper.getStringById(R.string.string_export_field_define_code) + "</th>\r\n";
                    htmlReportString += "<td class=\"td_left\">" + pointLib.code + "</td>\r\n" + "</tr>\r\n";

                    htmlReportString += "<tr>\r\n"
                            + "<th class=\"td_left\">" + AppHelper.getStringById(R.string.string_system_parameter) + "</th>\r\n";
                    htmlReportString += "<td style='background-color:white;'>" + strCoordSystem + "</td>\r\n" + "</tr>\r\n";

                    htmlReportString += "<tr>\r\n"
                            + "<th class=\"td_left\">" + AppHelper.getStringById(R.string.string_coordinate_type) + "</th>\r\n";
                    // The coordinate type cell always shows this fixed text.
                    htmlReportString += "<td class=\"td_left\">WGS84 Lat/Lon/H</td>\r\n" + "</tr>\r\n";

                    tagNEhCoord ptCoord = pointLib.getNehCoord();
                    tagBLHCoord blhCoord = pointLib.getBlhCoord();
                    htmlReportString += "<tr>\r\n"
                            + "<th class=\"td_left\">" + AppHelper.getStringById(R.string.string_export_field_define_north) + "</th>\r\n";
                    htmlReportString += "<td style='background-color:white;'>"
                            + TextUtil.formatDouble(unitHeight.convert(ptCoord.getNorth()), 4) + "</td>\r\n" + "</tr>\r\n";
                    htmlReportString += "<tr>\r\n"
                            + "<th class=\"td_left\">" + AppHelper.getStringById(R.string.string_export_field_define_east) + "</th>\r\n";
                    htmlReportString += "<td class=\"td_left\">"
                            + TextUtil.formatDouble(unitHeight.convert(ptCoord.getEast()), 4) + "</td>\r\n" + "</tr>\r\n";
                    htmlReportString += "<tr>\r\n"
                            + "<th class=\"td_left\">" + AppHelper.getStringById(R.string.string_export_field_define_height) + "</th>\r\n";
                    htmlReportString += "<td style='background-color:white;'>"
                            + TextUtil.formatDouble(unitHeight.convert(ptCoord.getHeight()), 4) + "</td>\r\n" + "</tr>\r\n";

                    htmlReportString += "<tr>\r\n"
                            + "<th class=\"td_left\">"
                            + AppHelper.getStringById(R.string.string_export_field_define_latitude)
                            + "</th>\r\n";
                    htmlReportString += "<td class=\"td_left\">"
                            + unitAngle.secondaryFormat(blhCoord.getLatitude(), AngleFormat.AXIS_NORTH_SOUTH)
                            + "</td>\r\n" + "</tr>\r\n";
                    // create row
                    htmlReportString += "<tr>\r\n"
                            + "<th class=\"td_left\">"
                            + AppHelper.getStringById(R.string.string_export_field_define_longitude) +
                            "</th>\r\n";
                    htmlReportString += "<td style='background-color:white;'>"
                            + unitAngle.secondaryFormat(blhCoord.getLongitude(), AngleFormat.AXIS_EAST_WEST) + "</td>\r\n" + "</tr>\r\n";
                    // create row
                    htmlReportString += "<tr>\r\n"
                            + "<th class=\"td_left\">"
                            + AppHelper.getStringById(R.string.string_export_field_define_altitude) + "</th>\r\n";
                    htmlReportString += "<td class=\"td_left\">" + TextUtil.formatDouble(
                            unitHeight.convert(blhCoord.getHeight()), 4) + "</td>\r\n" + "</tr>\r\n";
                    // The offset rows always show zero, converted to the height unit and printed
                    // with 4 decimals.
                    htmlReportString += "<tr>\r\n"
                            + "<th class=\"td_left\">Offset X</th>\r\n";
                    htmlReportString += "<td style='background-color:white;'>" + TextUtil.formatDouble(unitHeight.convert(0.0), 4)
                            + "</td>\r\n" + "</tr>\r\n";
                    htmlReportString += "<tr>\r\n"
                            + "<th class=\"td_left\">Offset Y</th>\r\n";
                    htmlReportString += "<td class=\"td_left\">" + TextUtil.formatDouble(unitHeight.convert(0.0), 4)
                            + "</td>\r\n" + "</tr>\r\n";
                    htmlReportString += "<tr>\r\n"
                            + "<th class=\"td_left\">Offset Z</th>\r\n";
                    htmlReportString += "<td style='background-color:white;'>" + TextUtil.formatDouble(unitHeight.convert(0.0), 4)
                            + "</td>\r\n" + "</tr>\r\n";

                    // create row
                    htmlReportString += "<tr>\r\n"
                            + "<th class=\"td_left\">Start on a known position</th>\r\n";
                    htmlReportString += "<td class=\"td_left\">" + "No" + "</td>\r\n" + "</tr>\r\n";
                    htmlReportString += "<tr>\r\n"
                            + "<th class=\"td_left\">Initialization time</th>\r\n";
                    htmlReportString += "<td style='background-color:white;'>" + ""
                            + "</td>\r\n" + "</tr>\r\n";

                    htmlReportString += "</table>\r\n";
                }
            }

            htmlReportString += "<div class=\"div_clear\"></div>\r\n";
            // Writes the survey heading, and the base tables when there are any, in one piece.
            outStream.write(htmlReportString.getBytes());  // write to file

            // Survey points
            for (int i = 0; i < listSurveyPoint.size(); ++i) {
                PointRecord3 pointLib = listSurveyPoint.get(i);
                CoordSystemRecord sysRecord = pointLib.getCoordSystemRecord();
                // Survey points without a coordinate system record get no table at all.
                if (sysRecord == null) {
                    continue;
                }

                htmlReportString = "";
                htmlReportString += "<table class=\"gridtable\">\r\n";
                htmlReportString += "<tr>\r\n"
                        + "<th class=\"td_left\">" + "PointID" + "</th>\r\n";
                htmlReportString += "<td class=\"td_left\">" + pointLib.id + "</td>\r\n" + "</tr>\r\n";

                htmlReportString += "<tr>\r\n"
                        + "<th class=\"td_left\">" + AppHelper.getStringById(R.string.string_export_field_define_name) + "</th>\r\n";
                htmlReportString += "<td style='background-color:white;'>" + pointLib.name + "</td>\r\n" + "</tr>\r\n";

                htmlReportString += "<tr>\r\n"
                        + "<th class=\"td_left\">" + AppHelper.getStringById(R.string.string_export_field_define_code) + "</th>\r\n";
                htmlReportString += "<td class=\"td_left\">" + pointLib.code + "</td>\r\n" + "</tr>\r\n";

                htmlReportString += "<tr>\r\n"
                        + "<th class=\"td_left\">" + AppHelper.getStringById(R.string.string_system_parameter) + "</th>\r\n";
                htmlReportString += "<td style='background-color:white;'>" + strCoordSystem + "</td>\r\n" + "</tr>\r\n";

                htmlReportString += "<tr>\r\n"
                        + "<th class=\"td_left\">" + AppHelper.getStringById(R.string.string_coordinate_type) + "</th>\r\n";
                htmlReportString += "<td class=\"td_left\">WGS84 Lat/Lon/H</td>\r\n" + "</tr>\r\n";

                tagNEhCoord ptCoord = pointLib.getNehCoord();
                htmlReportString += "<tr>\r\n"
                        + "<th class=\"td_left\">" + AppHelper.getStringById(R.string.string_export_field_define_north) + "</th>\r\n";
                htmlReportString += "<td style='background-color:white;'>"
                        + TextUtil.formatDouble(unitHeight.convert(ptCoord.getNorth()), 4) + "</td>\r\n" + "</tr>\r\n";
                htmlReportString += "<tr>\r\n"
                        + "<th class=\"td_left\">" + AppHelper.getStringById(R.string.string_export_field_define_east) + "</th>\r\n";
                htmlReportString += "<td class=\"td_left\">"
                        + TextUtil.formatDouble(unitHeight.convert(ptCoord.getEast()), 4) + "</td>\r\n" + "</tr>\r\n";
                htmlReportString += "<tr>\r\n"
                        + "<th class=\"td_left\">" + AppHelper.getStringById(R.string.string_export_field_define_height) + "</th>\r\n";
                htmlReportString += "<td style='background-color:white;'>"
                        + TextUtil.formatDouble(unitHeight.convert(ptCoord.getHeight()), 4) + "</td>\r\n" + "</tr>\r\n";

                tagBLHCoord blhCoord = pointLib.getBlhCoord();
                tagGnssRefStationItem baseItem = sysRecord.getRefStation();
                CoordRecord antennaRecord = sysRecord.getAntenna();

                htmlReportString += "<tr>\r\n"
                        + "<th class=\"td_left\">GNSS base</th>\r\n";
                // When there is no base or antenna record, the cell is left empty and the row is
                // still written.
                htmlReportString += "<td class=\"td_left\">" + (baseItem != null ? baseItem.getBaseId() : "")
                        + "</td>\r\n" + "</tr>\r\n";
                htmlReportString += "<tr>\r\n"
                        + "<th class=\"td_left\">" + AppHelper.getStringById(R.string.label_antenna_type) + "</th>\r\n";
                htmlReportString += "<td style='background-color:white;'>" + (antennaRecord != null ? antennaRecord.name : "")
                        + "</td>\r\n" + "</tr>\r\n";
                htmlReportString += "<tr>\r\n"
                        + "<th class=\"td_left\">" + AppHelper.getStringById(R.string.string_antenna_measure_height) + "</th>\r\n";
                // Antenna heights are printed as stored. They are not passed through unitHeight.
                htmlReportString += "<td class=\"td_left\">" + TextUtil.formatDouble(sysRecord.getMeasureHeight())
                        + "</td>\r\n" + "</tr>\r\n";
                htmlReportString += "<tr>\r\n"
                        + "<th class=\"td_left\">" + AppHelper.getStringById(R.string.string_display_bar_antenna_height) + "</th>\r\n";
                htmlReportString += "<td style='background-color:white;'>" + TextUtil.formatDouble(sysRecord.getPhaseHeight())
                        + "</td>\r\n" + "</tr>\r\n";
                // create row
                htmlReportString += "<tr>\r\n"
                        + "<th class=\"td_left\">" + AppHelper.getStringById(R.string.label_point_detail_record_mode) + "</th>\r\n";
                htmlReportString += "<td class=\"td_left\">" + pointLib.getPointType().getName() + "</td>\r\n" + "</tr>\r\n";
                // create row
                htmlReportString += "<tr>\r\n"
                        + "<th class=\"td_left\">" + AppHelper.getStringById(R.string.label_point_detail_pdop) + "</th>\r\n";
                htmlReportString += "<td style='background-color:white;'>" + TextUtil.formatDouble(sysRecord.getPdop())
                        + "</td>\r\n" + "</tr>\r\n";
                // create row
                htmlReportString += "<tr>\r\n"
                        + "<th class=\"td_left\">" + AppHelper.getStringById(R.string.label_point_detail_solution_sate_num) + "</th>\r\n";
                htmlReportString += "<td class=\"td_left\">" + sysRecord.getSatelliteCount() + "</td>\r\n" + "</tr>\r\n";
                // create row
                htmlReportString += "<tr>\r\n"
                        + "<th class=\"td_left\">" + AppHelper.getStringById(R.string.label_point_detail_solution_state) + "</th>\r\n";
                htmlReportString += "<td style='background-color:white;'>" + sysRecord.getSolutionState() + "</td>\r\n" + "</tr>\r\n";
                // create row
                htmlReportString += "<tr>\r\n"
                        + "<th class=\"td_left\">" + AppHelper.getStringById(R.string.label_point_detail_rms) + "</th>\r\n";
                // The overall RMS combines both parts. For example, Hrms 0.03 and Vrms 0.04 give
                // 0.05.
                htmlReportString += "<td class=\"td_left\">"
                        + TextUtil.formatDouble(Math.sqrt(sysRecord.getHrms() * sysRecord.getHrms()
                        + sysRecord.getVrms() * sysRecord.getVrms()))
                        + "</td>\r\n" + "</tr>\r\n";
                // create row
                htmlReportString += "<tr>\r\n"
                        + "<th class=\"td_left\">" + AppHelper.getStringById(R.string.label_point_detail_hrms) + "</th>\r\n";
                htmlReportString += "<td style='background-color:white;'>" + TextUtil.formatDouble(sysRecord.getHrms())
                        + "</td>\r\n" + "</tr>\r\n";
                // create row
                htmlReportString += "<tr>\r\n"
                        + "<th class=\"td_left\">" + AppHelper.getStringById(R.string.label_point_detail_vrms) + "</th>\r\n";
                htmlReportString += "<td class=\"td_left\">" + TextUtil.formatDouble(sysRecord.getVrms())
                        + "</td>\r\n" + "</tr>\r\n";
                // create row
                htmlReportString += "<tr>\r\n"
                        + "<th class=\"td_left\">" + AppHelper.getStringById(R.string.string_adjust_station_refresh_start_time) + "</th>\r\n";
                htmlReportString += "<td style='background-color:white;'>" + sysRecord.getStartTime().toString()
                        + "</td>\r\n" + "</tr>\r\n";
                // create row
                htmlReportString += "<tr>\r\n"
                        + "<th class=\"td_left\">" + AppHelper.getStringById(R.string.string_adjust_station_refresh_end_time) + "</th>\r\n";
                htmlReportString += "<td class=\"td_left\">" + sysRecord.getEndTime().toString() + "</td>\r\n" + "</tr>\r\n";
                // create row
                htmlReportString += "<tr>\r\n"
                        + "<th class=\"td_left\">" + AppHelper.getStringById(R.string.string_record_epoch_number) + "</th>\r\n";
                htmlReportString += "<td style='background-color:white;'>" + sysRecord.getEpochCount() + "</td>\r\n" + "</tr>\r\n";
                // create row
                htmlReportString += "<tr>\r\n"
                        + "<th class=\"td_left\">" + AppHelper.getStringById(R.string.label_point_detail_diff_delay_best) + "</th>\r\n";
                htmlReportString += "<td class=\"td_left\">" + TextUtil.formatDoubleAuto(sysRecord.getBestDiffDelay(), true)
                        + "</td>\r\n" + "</tr>\r\n";
                // create row
                htmlReportString += "<tr>\r\n"
                        + "<th class=\"td_left\">" + AppHelper.getStringById(R.string.label_point_detail_diff_delay_worst) + "</th>\r\n";
                htmlReportString += "<td style='background-color:white;'>" + TextUtil.formatDoubleAuto(sysRecord.getWorstDiffDelay(), true)
                        + "</td>\r\n" + "</tr>\r\n";
                // create row
                htmlReportString += "<tr>\r\n"
                        + "<th class=\"td_left\">" + AppHelper.getStringById(R.string.string_export_field_define_latitude) + "</th>\r\n";
                htmlReportString += "<td class=\"td_left\">"
                        + unitAngle.secondaryFormat(blhCoord.getLatitude(), AngleFormat.AXIS_NORTH_SOUTH) + "</td>\r\n" + "</tr>\r\n";
                // create row
                htmlReportString += "<tr>\r\n"
                        + "<th class=\"td_left\">" + AppHelper.getStringById(R.string.string_export_field_define_longitude) + "</th>\r\n";
                htmlReportString += "<td style='background-color:white;'>"
                        + unitAngle.secondaryFormat(blhCoord.getLongitude(), AngleFormat.AXIS_EAST_WEST) + "</td>\r\n" + "</tr>\r\n";
                // create row
                htmlReportString += "<tr>\r\n"
                        + "<th class=\"td_left\">" + AppHelper.getStringById(R.string.string_export_field_define_altitude) + "</th>\r\n";
                htmlReportString += "<td class=\"td_left\">"
                        + TextUtil.formatDouble(unitHeight.convert(blhCoord.getHeight()), 4) + "</td>\r\n" + "</tr>\r\n";
                // create row
                htmlReportString += "<tr>\r\n"
                        + "<th class=\"td_left\">Sensor Roll</th>\r\n";
                htmlReportString += "<td style='background-color:white;'>"
                        + unitAngle.formatWithMode(sysRecord.getSensorRoll()) + "</td>\r\n" + "</tr>\r\n";
                // create row
                htmlReportString += "<tr>\r\n"
                        + "<th class=\"td_left\">Sensor Pitch</th>\r\n";
                htmlReportString += "<td class=\"td_left\">"
                        + unitAngle.formatWithMode(sysRecord.getSensorPitch()) + "</td>\r\n" + "</tr>\r\n";
                // create row
                htmlReportString += "<tr>\r\n"
                        + "<th class=\"td_left\">Sensor Angle</th>\r\n";
                htmlReportString += "<td style='background-color:white;'>"
                        + unitAngle.formatWithMode(sysRecord.getSensorAngle()) + "</td>\r\n" + "</tr>\r\n";
                // create row
                htmlReportString += "<tr>\r\n"
                        + "<th class=\"td_left\">" + AppHelper.getStringById(R.string.label_point_detail_projected_angle) + "</th>\r\n";
                htmlReportString += "<td class=\"td_left\">"
                        + unitAngle.formatWithMode(sysRecord.getProjectedAngle()) + "</td>\r\n" + "</tr>\r\n";
                // create row
                htmlReportString += "<tr>\r\n"
                        + "<th class=\"td_left\">" + AppHelper.getStringById(R.string.label_point_detail_inclined_angle) + "</th>\r\n";
                htmlReportString += "<td style='background-color:white;'>"
                        + unitAngle.formatWithMode(sysRecord.getInclinedAngle()) + "</td>\r\n" + "</tr>\r\n";

                htmlReportString += "</table>\r\n";
                // Each survey point's table is written as soon as it is built, so only one table
                // is held in memory at a time.
                outStream.write(htmlReportString.getBytes());  // write to file
            }

            htmlReportString = "";
            htmlReportString += "<hr class=\"hr_line\" color=#0F94D8>\r\n";
            htmlReportString += "</body>\r\n";
            htmlReportString += "</html>\r\n";

            // The closing tags are written even after a cancel; the file is removed afterwards.
            outStream.write(htmlReportString.getBytes());  // write to file
            // The stream is closed only on the normal path. An IOException jumps to the catch
            // block and returns false.
            outStream.close();  // close stream
        } catch (IOException e) {  // catch IO exception
            e.printStackTrace();  // print stack trace
            return false;
        }

        // A cancelled export leaves no file behind. Errors while deleting are ignored, and the
        // method still returns false.
        if (cancelled)  // export cancelled
        {
            try {
                File file = new File(filePath);  // get file object
                file.delete();  // delete file
            } catch (Exception e) {
            }
        } else {
            AppHelper.logDebug(filePath);
        }

        return !cancelled;  // return operation result
    }

    /**
     * Hands off to the inherited exportReport with the flag and an empty last argument. The HTML
     * writer above is not used by this path.
     */
    public boolean exportHtmlReportWithFlag(ArrayList<Long> list, String fileName, boolean flag) {
        return exportReport(list, fileName, flag, "");
    }
}
