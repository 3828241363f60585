package com.melvilor.project.format;

import com.alpha.surpro.R;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.AppHelper;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.settings.Backsight;
import com.melvilor.software.settings.BacksightType;
import com.melvilor.survey.record.PointListRecord;
import com.melvilor.survey.record.PointRecord;
import com.melvilor.survey.record.PointRecord3;
import app.cad.entity.PointEntity;
import app.event.SimpleEventPoster;
import survey.geometry.PolarObservation;
import i.p.a_2;
import i.p.e_2;
import i.r.d_2;
import i.r.i_2;
import i.r.j_2;
import i.r.l_2;
import i.r.m_2;
import i.r.n_2;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public class FormatFieldList extends DataFormatManager {
    private boolean cancelled = false;

    /**
     * 导出全站仪测站报表
     */
    private boolean exportReport(ArrayList<Long> recordIds, String strPathFile, String strReportTemplateFile) {
        // listPoint stays index-aligned with recordIds. Both per-station passes below read it with
        // the same index j.
        ArrayList<PointRecord3> listPoint = new ArrayList<>();
        for (long id : recordIds) {
            listPoint.add(getProjectData().getPoint(id));
        }

        ArrayList<Backsight> listBackSight = new ArrayList<>();
        for (int i = 0; i < listPoint.size(); ++i) {
            PointRecord3 pointRecord = listPoint.get(i);
            if (null == pointRecord.tpsRecord || !(pointRecord.tpsRecord instanceof PointRecord)) {
                continue;
            }
            PointRecord record = (PointRecord) pointRecord.tpsRecord;
            Backsight pointData = record.getPointData();

            if (null == pointData) {
                continue;
            }

            boolean bSame = false;
            for (int j = 0; j < listBackSight.size(); ++j) {
                // Stations are told apart by the backsight fileTime. Only the first Backsight seen
                // for each fileTime is kept, so stations appear in the order their first point
                // occurs in recordIds.
                bSame = pointData.fileTime.equals(listBackSight.get(j).fileTime);
                if (bSame) {
                    break;
                }
            }

            if (!bSame) {
                listBackSight.add(pointData);
            }
        }

        // If no selected point carries station data, nothing is created on disk and the export
        // reports failure.
        if (listBackSight.size() <= 0) {
            return false;
        }

        UnitType unitType = getUnitType();
        AngleFormat angleFormat = getAngleFormat();


        i_2 sheetBoldBlack = null;
        i_2 sheetBlack = null;
        i_2 sheetGray = null;

        try {
            j_2 style = new j_2(j_2.p, 10, j_2.r);
            sheetBoldBlack = new i_2(style);
            sheetBoldBlack.W(a_2.e);
            sheetBoldBlack.a0(e_2.o);

            style = new j_2(j_2.p, 10, j_2.r);
            sheetBlack = new i_2(style);
            sheetBlack.W(a_2.e);
            
            style = new j_2(j_2.p, 10);
            sheetGray = new i_2(style);
            sheetGray.W(a_2.d);
        } catch (n_2 e) {
            e.printStackTrace();
        }

        m_2 lasFile = null;

        // Create report:
        try {
            i.m_2 properties = new i.m_2();
            properties.z(strReportTemplateFile);

            File file = new File(strPathFile);
            if(!file.exists()) {
                file.createNewFile();
            }
            lasFile = i.l_2.d(file);

            // create table:

            l_2 table = lasFile.d("Report", 0);

            table.b(new d_2(0, 0, AppHelper.getString(R.string.label_info), sheetBoldBlack));
            table.d(0, 0, 1, 0);
            table.b(new d_2(0, 1, AppHelper.getString(R.string.label_project_name), sheetGray));
            String strValue = ProjectManager.getInstance().getProjectName();
            table.b(new d_2(1, 1, strValue));
            table.b(new d_2(0, 2, AppHelper.getString(R.string.label_operator), sheetGray));
            strValue = ProjectManager.getInstance().getOperator();
            table.b(new d_2(1, 2, strValue));
            table.b(new d_2(0, 3, AppHelper.getString(R.string.label_report_time), sheetGray));
            strValue = TextUtil.formatDate("yyyy-MM-dd HH:mm:ss", Calendar.getInstance().getTime());
            table.b(new d_2(1, 3, strValue));
            table.b(new d_2(0, 4, AppHelper.getString(R.string.string_angle_format), sheetGray));
            table.b(new d_2(1, 4, angleFormat.getName()));
            table.b(new d_2(0, 5, AppHelper.getString(R.string.string_system_unit), sheetGray));
            table.b(new d_2(1, 5, unitType.getUnitName()));

            // Rows 0 to 5 hold the report header and row 6 stays empty. The first station block
            // starts below that.
            int row = 7;
            for (int i = 0; i < listBackSight.size(); ++i) {
                Backsight backsight = listBackSight.get(i);

                PointRecord3 pointSetup = null;
                // A negative recordId leaves pointSetup null, which sends this station to the
                // backsight branch below.
                if ( backsight.recordId >= 0) {
                    pointSetup = getProjectData().getPoint(backsight.recordId);
                }
                
                table.b(new d_2(0, row, AppHelper.getString(R.string.label_format_export_name_tps_report), sheetBoldBlack));
                table.d(0, row, 4, row);
                ++row;

                // 基本信息
                table.b(new d_2(0, row, AppHelper.getString(R.string.string_station_setup_point), sheetBlack));
                table.b(new d_2(1, row, AppHelper.getString(R.string.label_point_detail_north), sheetBlack));
                table.b(new d_2(2, row, AppHelper.getString(R.string.label_point_detail_east), sheetBlack));
                table.b(new d_2(3, row, AppHelper.getString(R.string.label_point_detail_elevation), sheetBlack));
                table.b(new d_2(4, row, AppHelper.getString(R.string.string_instrument_height), sheetBlack));
                ++row;
                table.b(new d_2(0, row, backsight.point.name, sheetGray));
                // Coordinates, heights and distances throughout the report go through the project
                // unit and are printed with 4 decimals.
                table.b(new d_2(1, row, TextUtil.formatDouble(unitType.convert(backsight.point.x), 4), sheetGray));
                table.b(new d_2(2, row, TextUtil.formatDouble(unitType.convert(backsight.point.y), 4), sheetGray));
                table.b(new d_2(3, row, TextUtil.formatDouble(unitType.convert(backsight.point.z), 4), sheetGray));
                table.b(new d_2(4, row, TextUtil.formatDouble(unitType.convert(backsight.targetHeight), 4), sheetGray));
                ++row;
                // A blank row separates the setup point from the time line.
                ++row;

                table.b(new d_2(0, row, AppHelper.getString(R.string.label_point_detail_localTime), sheetBlack));
                table.b(new d_2(1, row, backsight.displayTime, sheetGray));
                ++row;
                // A blank row follows the time line before the backsight or resection section.
                ++row;

                // 后视点信息
                if (null != pointSetup && null != pointSetup.tpsRecord && pointSetup.tpsRecord instanceof PointListRecord) {
                    table.b(new d_2(0, row, AppHelper.getString(R.string.string_resection_point), sheetBlack));
                    table.b(new d_2(1, row, AppHelper.getString(R.string.label_point_detail_north), sheetBlack));
                    table.b(new d_2(2, row, AppHelper.getString(R.string.label_point_detail_east), sheetBlack));
                    table.b(new d_2(3, row, AppHelper.getString(R.string.label_point_detail_elevation), sheetBlack));
                    ++row;

                    PointListRecord temp = (PointListRecord) pointSetup.tpsRecord;
                    for (int j = 0; j < temp.entries.size(); ++j) {
                        PointEntity pointEntity = temp.entries.get(j);
                        table.b(new d_2(0, row, pointEntity.name, sheetGray));
                        table.b(new d_2(1, row, TextUtil.formatDouble(unitType.convert(pointEntity.x), 4), sheetGray));
                        table.b(new d_2(2, row, TextUtil.formatDouble(unitType.convert(pointEntity.y), 4), sheetGray));
                        table.b(new d_2(3, row, TextUtil.formatDouble(unitType.convert(pointEntity.z), 4), sheetGray));
                        ++row;
                    }

                    table.b(new d_2(0, row, AppHelper.getString(R.string.string_resection_point_survey_data), sheetBlack));
                    table.b(new d_2(1, row, "VA", sheetBlack));
                    table.b(new d_2(2, row, "HA", sheetBlack));
                    table.b(new d_2(3, row, "SD", sheetBlack));
                    table.b(new d_2(4, row, "HD", sheetBlack));
                    table.b(new d_2(5, row, "VD", sheetBlack));
                    table.b(new d_2(6, row, "Ph", sheetBlack));
                    ++row;

                    for (int j = 0; j < temp.points.size(); ++j) {
                        PolarObservation data = temp.points.get(j);
                        // Observation j is labelled with entry j, so each observation is matched
                        // to its known point by position alone.
                        table.b(new d_2(0, row, temp.entries.get(j).name, sheetGray));
                        // Angles use the project angle format in its default mode.
                        table.b(new d_2(1, row, angleFormat.format(data.getVerticalAngle(), AngleFormat.MODE_DEFAULT, 0),
                                sheetGray));
                        table.b(new d_2(2, row, angleFormat.format(data.getHorizontalAngle(), AngleFormat.MODE_DEFAULT, 0),
                                sheetGray));
                        table.b(new d_2(3, row, TextUtil.formatDouble(unitType.convert(data.getSlopeDistance()), 4), sheetGray));
                        table.b(new d_2(4, row, TextUtil.formatDouble(unitType.convert(data.getHorizontalDistance()), 4), sheetGray));
                        table.b(new d_2(5, row, TextUtil.formatDouble(unitType.convert(data.getVerticalDistance()), 4), sheetGray));
                        table.b(
                                new d_2(6, row, TextUtil.formatDouble(unitType.convert(data.correction.getHeight()), 4), sheetGray));
                        ++row;
                    }
                } else {
                    if (backsight.type == BacksightType.TYPE_POINT) {
                        table.b(new d_2(0, row, AppHelper.getString(R.string.string_station_back_sight_point), sheetBlack));
                        table.b(new d_2(1, row, AppHelper.getString(R.string.label_point_detail_north), sheetBlack));
                        table.b(new d_2(2, row, AppHelper.getString(R.string.label_point_detail_east), sheetBlack));
                        ++row;

                        table.b(new d_2(0, row, backsight.aimPoint.name, sheetGray));
                        table.b(new d_2(1, row, TextUtil.formatDouble(unitType.convert(backsight.aimPoint.x), 4), sheetGray));
                        table.b(new d_2(2, row, TextUtil.formatDouble(unitType.convert(backsight.aimPoint.y), 4), sheetGray));
                        ++row;

                        table.b(new d_2(0, row, AppHelper.getString(R.string.string_station_back_sight_point_survey_data), sheetBlack));
                        table.b(new d_2(1, row, "VA", sheetBlack));
                        table.b(new d_2(2, row, "HA", sheetBlack));
                        table.b(new d_2(3, row, "SD", sheetBlack));
                        table.b(new d_2(4, row, "HD", sheetBlack));
                        table.b(new d_2(5, row, "VD", sheetBlack));
                        ++row;

                        table.b(new d_2(0, row, backsight.aimPoint.name, sheetGray));
                        table.b(new d_2(1, row, angleFormat.format(backsight.observation.getVerticalAngle(), AngleFormat.MODE_DEFAULT, 0), sheetGray));
                        table.b(new d_2(2, row, angleFormat.format(backsight.observation.getHorizontalAngle(), AngleFormat.MODE_DEFAULT, 0), sheetGray));
                        table.b(new d_2(3, row, TextUtil.formatDouble(unitType.convert(backsight.observation.getSlopeDistance()), 4), sheetGray));
                        table.b(new d_2(4, row, TextUtil.formatDouble(unitType.convert(backsight.observation.getHorizontalDistance()), 4), sheetGray));
                        table.b(new d_2(5, row, TextUtil.formatDouble(unitType.convert(backsight.observation.getVerticalDistance()), 4), sheetGray));
                        table.b(new d_2(6, row, TextUtil.formatDouble(unitType.convert(backsight.observation.correction.getHeight()), 4), sheetGray));
                        ++row;
                    }
                }

                {
                    table.b(
                            new d_2(0, row, AppHelper.getString(R.string.string_survey_point_result), sheetBlack));
                    table.b(new d_2(1, row, AppHelper.getString(R.string.label_point_detail_north), sheetBlack));
                    table.b(new d_2(2, row, AppHelper.getString(R.string.label_point_detail_east), sheetBlack));
                    table.b(new d_2(3, row, AppHelper.getString(R.string.label_point_detail_elevation), sheetBlack));
                    ++row;

                    int lastProgress = 0;
                    for (int j = 0; j < recordIds.size() && !cancelled; ++j) {
                        // Progress for this pass runs from 0 to 50 using integer division, and a
                        // value is posted only when it changes. With 4 records it posts 12, 25,
                        // 37, 50. Both passes run again for every station, so the level restarts
                        // from 0 for each one.
                        if (lastProgress != (j + 1) * 50 / recordIds.size()) {
                            lastProgress = (j + 1) * 50 / recordIds.size();
                            SimpleEventPoster.postLevel(lastProgress);
                        }

                        PointRecord3 pointRecord3 = listPoint.get(j);
                        // Only points whose backsight fileTime matches the current station are
                        // listed. Every station therefore scans the whole selection, once here and
                        // once in the observation pass.
                        if (null == pointRecord3.tpsRecord
                                || !(pointRecord3.tpsRecord instanceof PointRecord)
                                || !(((PointRecord) pointRecord3.tpsRecord).getPointData().fileTime
                                        .equals(backsight.fileTime))) {
                            continue;
                        }

                        tagNEhCoord coord = pointRecord3.getNehCoord();

                        table.b(new d_2(0, row, pointRecord3.name, sheetGray));
                        table.b(new d_2(1, row, TextUtil.formatDouble(unitType.convert(coord.getN()), 4), sheetGray));
                        table.b(new d_2(2, row, TextUtil.formatDouble(unitType.convert(coord.getE()), 4), sheetGray));
                        table.b(new d_2(3, row, TextUtil.formatDouble(unitType.convert(coord.getH()), 4), sheetGray));

                        ++row;
                    }
                }

                // 水平角，斜距，垂直距离
                {
                    table.b(new d_2(0, row, AppHelper.getString(R.string.string_survey_point_survey_data), sheetBlack));
                    table.b(new d_2(1, row, "VA", sheetBlack));
                    table.b(new d_2(2, row, "HA", sheetBlack));
                    table.b(new d_2(3, row, "SD", sheetBlack));
                    table.b(new d_2(4, row, "HD", sheetBlack));
                    table.b(new d_2(5, row, "VD", sheetBlack));
                    table.b(new d_2(6, row, "Ph", sheetBlack));
                    ++row;

                    int lastProgress = 50;
                    for (int j = 0; j < recordIds.size() && !cancelled; ++j) {
                        // The second pass fills 50 to 100 the same way. With 4 records it posts
                        // 62, 75, 87, 100.
                        if (lastProgress != 50 + (j + 1) * 50 / recordIds.size()) {
                            lastProgress = 50 + (j + 1) * 50 / recordIds.size();
                            SimpleEventPoster.postLevel(lastProgress);
                        }

                        PointRecord3 pointRecord3 = listPoint.get(j);
                        if (null == pointRecord3.tpsRecord
                                || !(pointRecord3.tpsRecord instanceof PointRecord)
                                || !(((PointRecord) pointRecord3.tpsRecord).getPointData().fileTime
                                        .equals(backsight.fileTime))) {
                            continue;
                        }

                        PolarObservation data = ((PointRecord) pointRecord3.tpsRecord).gridCoord;
                        table.b(new d_2(0, row, pointRecord3.name, sheetGray));
                        table.b(new d_2(1, row, angleFormat.format(data.getVerticalAngle(), AngleFormat.MODE_DEFAULT, 0),
                                sheetGray));
                        table.b(new d_2(2, row, angleFormat.format(data.getHorizontalAngle(), AngleFormat.MODE_DEFAULT, 0),
                                sheetGray));
                        table.b(new d_2(3, row, TextUtil.formatDouble(unitType.convert(data.getSlopeDistance()), 4), sheetGray));
                        table.b(new d_2(4, row, TextUtil.formatDouble(unitType.convert(data.getHorizontalDistance()), 4), sheetGray));
                        table.b(new d_2(5, row, TextUtil.formatDouble(unitType.convert(data.getVerticalDistance()), 4), sheetGray));
                        table.b(
                                new d_2(6, row, TextUtil.formatDouble(unitType.convert(data.correction.getHeight()), 4), sheetGray));
                        ++row;
                    }

                    // An empty row separates one station block from the next.
                    ++row;
                }
            }

            // 表格宽度
            table.e(0, 20);// set colum width for table
            table.e(1, 20);// set colum width for table
            table.e(2, 20);// set colum width for table
            table.e(3, 12);// set colum width for table
            table.e(4, 12);// set colum width for table
            table.e(5, 12);// set colum width for table
            table.e(6, 12);// set colum width for table

            // This runs only when every step above finished without an exception. The close in the
            // finally block runs either way.
            lasFile.e();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (lasFile != null) {
                try {
                    // The writer is closed even when building the table threw. A failure to close
                    // is only printed.
                    lasFile.c();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        // A cancelled export deletes the partly written file instead of announcing it. A failure
        // to delete is ignored.
        if (cancelled) {
            try {
                new File(strPathFile).delete();
            } catch (Exception ex) {
            }
        } else {
            AppHelper.notifyFileChanged(strPathFile);
        }

        // The result reflects only cancellation. Exceptions while writing are printed and
        // swallowed above, so a write that threw still returns true.
        return !cancelled;
    }
}
