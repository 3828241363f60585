package com.melvilor.project.format;

import app.event.SimpleEventPoster;
import com.melvilor.base.AppHelper;
import com.melvilor.base.PointType;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.coordconvert.tagCoordinateSystemParameter;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.survey.record.CoordSystemRecord;
import com.melvilor.survey.record.PointRecord3;
import i.r.d_2;
import i.r.i_2;
import i.r.j_2;
import i.r.l_2;
import i.r.m_2;
import i.r.n_2;
import java.io.File;
import java.util.ArrayList;

/**
 * Exports the project's point records as a GNSS report spreadsheet; m_cancelled is checked between
 * records so an export can stop partway.
 */
public class FormatFieldList extends DataFormat
{
    private ProjectDatabase dataSet = null;
    private ArrayList<Long> recordIds = new ArrayList<>();
    private boolean m_cancelled = false;

    /**
     * Holds the records of one group; their mean coordinate is the group's absolute coordinate in
     * the report.
     */
    class CoordAverager
    {
        public ArrayList<PointRecord3> records = new ArrayList<>();

        public tagNEhCoord averageCoord()
        {
            double n  = 0.0;
            double e  = 0.0;
            double h  = 0.0;

            for (int i = 0; i < records.size(); ++i) {
                tagNEhCoord coord = records.get(i).getNehCoord();
                // Each term is divided by the count, so the sum is the mean: N values 10.0 and
                // 12.0 give 5.0 + 6.0 = 11.0. With no records the loop never runs and the result
                // is 0, 0, 0.
                n += coord.getN() / records.size();
                e += coord.getE() / records.size();
                h += coord.getH() / records.size();
            }

            tagNEhCoord coord = new tagNEhCoord();
            coord.setN(n);
            coord.setE(e);
            coord.setH(h);

            return coord;
        }
    }

    // 导出GNSS报告
    private boolean exportGnssReport(ArrayList<Long> dataIdArray, String strOutputFile, String strTemplateFile) {
        // Returns true unless m_cancelled is set; exceptions while writing are printed and do not
        // change the result.
        ArrayList<PointRecord3> dataArray = new ArrayList<>();
        int oldPercent = 0;
        int m          = 0;

        for (long id : dataIdArray) {
            // Cancelling while loading returns before any output file is touched.
            if (m_cancelled) {
                return false;
            }

            m++;
            // Loading fills 0–50 of the progress. Integer division, so 3 ids post 16, 33 and 50.
            // An empty id list never enters the loop, so there is no division by zero.
            int percent = m * 50 / dataIdArray.size();
            if (oldPercent != percent) {
                SimpleEventPoster.postLevel(percent);
                oldPercent = percent;
            }

            dataArray.add(getProjectData().getPointRecord(id));
        }

        UnitType unit = getUnitType();

        // 表头及单元格样式
        i_2 styleHeader = null;
        i_2 styleCellCenter = null;
        try {
            j_2.b_2 fontName = j_2.p;
            styleHeader = new i_2(new j_2(fontName, 10, j_2.r));
            styleHeader.W(i.p.a_2.e);
            styleHeader.Z(i.p.o.c);
            styleHeader.b0(i.p.b_2.b, i.p.c_2.e);
            styleHeader.a0(i.p.e_2.l);

            styleCellCenter = new i_2(new j_2(fontName, 10));
            styleCellCenter.W(i.p.a_2.e);
            styleCellCenter.Z(i.p.o.c);
        } catch (n_2 e) {
            e.printStackTrace();
        }

        m_2 xls = null;
        try {
            //打开Excel文档
            i.m_2 properties = new i.m_2();
            properties.z(strTemplateFile);

            File xlsFile = new File(strOutputFile);
            // The output file is created if it does not already exist.
            if (!xlsFile.exists()) {
                xlsFile.createNewFile();
            }

            //  创建文档
            xls = i.l_2.d(xlsFile);

            //创建第一个工作表(sheet)
            l_2 sheet = xls.d("Turkish", 0);
            sheet.d(15, 0, 17, 0);
            sheet.d(12, 0, 14, 0);

            sheet.d(0, 0, 0, 1);
            sheet.d(1, 0, 1, 1);
            sheet.d(2, 0, 2, 1);
            sheet.d(3, 0, 3, 1);
            sheet.d(4, 0, 4, 1);
            sheet.d(5, 0, 5, 1);
            sheet.d(6, 0, 6, 1);
            sheet.d(7, 0, 7, 1);
            sheet.d(8, 0, 8, 1);
            sheet.d(9, 0, 9, 1);
            sheet.d(10, 0, 10, 1);
            sheet.d(11, 0, 11, 1);

            {
                sheet.b(new d_2(0, 0, "POINT NAME", styleHeader));
                sheet.b(new d_2(1, 0, "SESSION NO", styleHeader));
                sheet.b(new d_2(2, 0, "SESSION TIME(UTC)", styleHeader));
                sheet.b(new d_2(3, 0, "EPOCHS", styleHeader));
                sheet.b(new d_2(4, 0, "DATA COLLECT INTERVAL", styleHeader));
                sheet.b(new d_2(5, 0, "SV NO", styleHeader));
                sheet.b(new d_2(6, 0, "HRMS(m)", styleHeader));
                sheet.b(new d_2(7, 0, "VRMS(m)", styleHeader));
                sheet.b(new d_2(8, 0, "PDOP", styleHeader));
                sheet.b(new d_2(9, 0, "SOLUTION", styleHeader));
                sheet.b(new d_2(10, 0, "MOUNT POINT", styleHeader));

                sheet.b(new d_2(11, 0, "ANTENNA HEIGHT", styleHeader));

                sheet.b(new d_2(12, 0, "COORDINATES", styleHeader));

                String strTitle = "ABSOLUTE COORDINATES";
                // The absolute-coordinates title gets the current coordinate system name appended
                // only when a parameter is set.
                tagCoordinateSystemParameter para = CoordSystemManager2.getInstance().getCoordSystemParameter();
                if (null != para) {
                    strTitle += TextUtil.format2("(%s)", para.getName());
                }
                sheet.b(new d_2(15, 0, strTitle, styleHeader));

                sheet.b(new d_2(12, 1, "EASTING(Y)(m)", styleHeader));
                sheet.b(new d_2(13, 1, "NORTHING(X)(m)", styleHeader));
                sheet.b(new d_2(14, 1, "ELIPSOIDAL HEIGHT(H)(m)", styleHeader));

                sheet.b(new d_2(15, 1, "EASTING(Y)(m)", styleHeader));
                sheet.b(new d_2(16, 1, "NORTHING(X)(m)", styleHeader));
                sheet.b(new d_2(17, 1, "ELIPSOIDAL HEIGHT(H)(m)", styleHeader));
            }

            // Rows 0 and 1 hold the two-line header, so data starts at row 2.
            int row      = 2;

            ArrayList<CoordAverager> averageDataArray = new ArrayList<>();
            // 获取点对应的平滑点(recordID-averageRecord, 去除propertyRecord)
            for (int i = 0; i < dataArray.size(); ++i) {
                if (m_cancelled) {
                    break;
                }

                // 取图形界面更新时机
                int percent = (i + 1) * 20 / dataArray.size() + 50;
                if (oldPercent != percent) {
                    SimpleEventPoster.postLevel(percent);
                    oldPercent = percent;
                }

                PointRecord3 pointRecord3 = dataArray.get(i);

                if (null != pointRecord3.averageRecord) {
                    // 如果是平滑点
                    CoordAverager averager = new CoordAverager();
                    for (int k = 0; k < pointRecord3.averageRecord.pointIds.size(); ++k) {
                        CoordSystemRecord serveyRecord = getProjectData().getSurveyRecord(pointRecord3.averageRecord.pointIds.get(k));

                        PointRecord3 pointrecord3_2 = new PointRecord3();
                        // An averaged point expands to one row per listed survey record. Each copy
                        // keeps the parent's fields and is typed as smooth, but carries that
                        // session's survey record.
                        pointrecord3_2.copyFrom(pointRecord3);
                        pointrecord3_2.setPointType(PointType.POINT_TYPE_SURVEY_SMOOTH);
                        pointrecord3_2.surveyRecord = serveyRecord;

                        averager.records.add(pointrecord3_2);
                    }

                    averageDataArray.add(averager);
                } else if (null == pointRecord3.surveyRecord && null == pointRecord3.offsetRecord) {
                    // Points with neither a survey record nor an offset record are left out of the
                    // report.
                    continue;
                } else {
                    tagNEhCoord coord = pointRecord3.getNehCoord();
                    boolean    flag   = false;
                    for (int j = 0; j < averageDataArray.size(); ++j) {
                        CoordAverager averager           = averageDataArray.get(j);
                        PointRecord3  point3_base        = averager.records.get(0);
                        tagNEhCoord   coord_compare_base = point3_base.getNehCoord();
                        // A point joins the first group whose first record lies within 0.07 of it
                        // on N, E and H alike. Later records of the group are never compared, so
                        // the grouping depends on input order.
                        if (Math.abs(coord_compare_base.getN() - coord.getN()) < 0.07 && Math.abs(coord_compare_base.getE() - coord.getE()) < 0.07
                            && Math.abs(coord_compare_base.getH() - coord.getH()) < 0.07) {
                            // 精度小于7厘米
                            averager.records.add(dataArray.get(i));

                            flag = true;
                            break;
                        }
                    }

                    if (!flag) {
                        CoordAverager averager = new CoordAverager();
                        averager.records.add(dataArray.get(i));
                        averageDataArray.add(averager);
                    }
                }
            }

            // 计算需要创建的行数，以及表格融合格子的设置
            int nNeedAddLines = 0;
            // The total record count across groups is the divisor for the last progress stage.
            for (int i = 0; i < averageDataArray.size(); ++i) {
                nNeedAddLines += averageDataArray.get(i).records.size();
            }

            int k = 0;
            for (int i = 0; i < averageDataArray.size(); ++i) {
                if (m_cancelled) {
                    break;
                }

                CoordAverager averager        = averageDataArray.get(i);
                tagNEhCoord   averageCoord = averager.averageCoord();

                // The name is written once for the group only when every record in it has the same
                // name. Otherwise each row writes its own name.
                boolean isBlockNameMerge = true;
                for (int j = 1; j < averager.records.size(); ++j) {
                    PointRecord3 point3_base = averager.records.get(j - 1);
                    PointRecord3 point3_j      = averager.records.get(j);

                    if (!point3_base.name.equals(point3_j.name)) {
                        isBlockNameMerge = false;
                    }
                }

                if (averager.records.size() > 1) {
                    // 测量点可融合
                    if (isBlockNameMerge)
                        sheet.d(0, row, 0, row + averager.records.size() - 1);    // 测量点名称融合

                    // 坐标信息融合
                    sheet.d(15, row, 15, row + averager.records.size() - 1);
                    sheet.d(16, row, 16, row + averager.records.size() - 1);
                    sheet.d(17, row, 17, row + averager.records.size() - 1);
                }

                for (int j = 0; j < averager.records.size(); ++j) {
                    if (m_cancelled) {
                        break;
                    }

                    k++;

                    // 取图形界面更新时机
                    int percent = k * 30 / nNeedAddLines + 70;
                    if (oldPercent != percent) {
                        SimpleEventPoster.postLevel(percent);
                        oldPercent = percent;
                    }

                    //  记录
                    PointRecord3 point3 = averager.records.get(j);

                    CoordSystemRecord record = point3.getSurveyData();
                    if (null == record) {
                        continue;
                    }

                    tagNEhCoord coord = point3.getNehCoord();

                    if (!isBlockNameMerge || 0 == j) {
                        sheet.b(new d_2(0, row, point3.name, styleCellCenter));
                    }

                    // Session numbers restart at 1 within each group.
                    sheet.b(new d_2(1, row, TextUtil.formatInt(j + 1), styleCellCenter));

                    sheet.b(new d_2(2, row, record.getRecordDateTime().toString(), styleCellCenter));
                    sheet.b(new d_2(3, row, "" + record.getScaleFactor(), styleCellCenter));
                    sheet.b(new d_2(4, row, "1", styleCellCenter));
                    sheet.b(new d_2(5, row, "" + record.getSatelliteCount(), styleCellCenter));
                    sheet.b(new d_2(6, row, TextUtil.formatDouble(record.getHrms()), styleCellCenter));
                    sheet.b(new d_2(7, row, TextUtil.formatDouble(record.getVrms()), styleCellCenter));
                    sheet.b(new d_2(8, row, TextUtil.formatDouble(record.getPdop()), styleCellCenter));
                    sheet.b(new d_2(9, row, record.getSolutionName(), styleCellCenter));
                    sheet.b(new d_2(10, row, record.getSiteName(), styleCellCenter));
                    // The antenna height, like the coordinates below, is converted from meters to
                    // the current unit.
                    sheet.b(new d_2(11, row, TextUtil.formatDouble(unit.fromMeters(record.getPhaseHeight()), 3), styleCellCenter));

                    sheet.b(new d_2(12, row, TextUtil.formatDouble(unit.fromMeters(coord.getE())), styleCellCenter));
                    sheet.b(new d_2(13, row, TextUtil.formatDouble(unit.fromMeters(coord.getN())), styleCellCenter));
                    sheet.b(new d_2(14, row, TextUtil.formatDouble(unit.fromMeters(coord.getH())), styleCellCenter));

                    // The averaged coordinate is written once per group, on its first row.
                    if (0 == j) {
                        // 第一个设定坐标信息
                        sheet.b(new d_2(15, row, TextUtil.formatDouble(unit.fromMeters(averageCoord.getE())), styleCellCenter));
                        sheet.b(new d_2(16, row, TextUtil.formatDouble(unit.fromMeters(averageCoord.getN())), styleCellCenter));
                        sheet.b(new d_2(17, row, TextUtil.formatDouble(unit.fromMeters(averageCoord.getH())), styleCellCenter));
                    }

                    row++;
                }
            }

            // 设定行高
            for (m = 0; m < row; ++m) {
                sheet.c(m, 360);
            }

            // 设定列宽
            sheet.e(0, 12);
            sheet.e(1, 12);
            sheet.e(2, 32);
            sheet.e(3, 16);
            sheet.e(4, 24);
            sheet.e(5, 16);
            sheet.e(6, 16);
            sheet.e(7, 16);
            sheet.e(8, 16);
            sheet.e(9, 24);
            sheet.e(10, 24);
            sheet.e(11, 24);

            sheet.e(12, 24);
            sheet.e(13, 24);
            sheet.e(14, 24);

            sheet.e(15, 24);
            sheet.e(16, 24);
            sheet.e(17, 24);

            xls.e();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // This runs in finally, so xls.c() is reached whenever xls is non-null, even when
            // writing throws.
            if (xls != null) {
                try {
                    xls.c();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }

        // A cancelled export deletes whatever file was written and returns false. Otherwise the
        // file is announced as created.
        if (m_cancelled) {
            try {
                new File(strOutputFile).delete();
            } catch (Exception e) {
            }
        } else {
            // 完成提示文件
            AppHelper.notifyFileCreated(strOutputFile);
        }

        return !m_cancelled;
    }
}
