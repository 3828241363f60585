package com.melvilor.project.format;

import com.alpha.surpro.R;
import app.event.SimpleEventPoster;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.AppHelper;
import com.melvilor.base.NumberParser;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.coordconvert.DatumType;
import com.melvilor.coordconvert.HorizontalTransformType;
import com.melvilor.coordconvert.ItrfType;
import com.melvilor.coordconvert.VerticalTransformType;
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
import com.melvilor.survey.record.GnssSurveyData;
import com.melvilor.survey.record.PointRecord3;
import com.melvilor.survey.stakeout.StakeoutPointType;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

/**
 * Export format for a stakeout point report workbook. The cancelled flag is checked between points
 * in both passes and once more at the end.
 */
public class FormatFieldList extends DataFormat
{
	/**
	 * Read while loading points, while writing rows, and when deciding whether to keep the file.
	 */
	private boolean	    			cancelled = false;
	
	/**
	 * Writes one "Report" sheet: a project info block, the coordinate system parameters, then one
	 * row per stakeout point of TYPE_POINT. Progress runs 0–60 while points load and 60–100 while
	 * rows are written. Exceptions are only printed. The return value reflects cancellation alone,
	 * so a failed write still returns true.
	 */
	private boolean writeReport(ArrayList<Long> pointList, String strFile, String strTemplateFile)
	{
		int nCurrentLevel = 0;
		int nPreviousLevel = 0;

		ArrayList<PointRecord3>	listDetailPoint = new ArrayList<>();
		
		for (Long nIndex : pointList)
		{
			// Cancelling during loading returns before any file is created or opened.
			if(this.cancelled)
				return false;
			
			++nCurrentLevel;
			// Integer division gives 0..60 in whole steps. An event is posted only when the step
			// changes. With 200 points, points 1–3 give 0, point 4 gives 1, and the last point
			// gives 60. The size is non-zero here because the loop is iterating it.
			if(nCurrentLevel * 60 / pointList.size() != nPreviousLevel)
			{
				nPreviousLevel = nCurrentLevel * 60 / pointList.size();
				SimpleEventPoster.postLevel(nPreviousLevel);
			}

			PointRecord3	pointRecord = getProjectData().loadPoint(nIndex, true, false);

			// Only records with stakeout data of TYPE_POINT are kept. All others are dropped
			// before the sheet is built.
			if(pointRecord.stakeoutData != null)
			{
				if(pointRecord.stakeoutData.elementType == StakeoutPointType.TYPE_POINT)
					listDetailPoint.add(pointRecord);
			}
		}

        // Read once so every row of the report uses the same unit and angle formats.
        final UnitType nHeightUnit = getHeightDatum();
        final AngleFormat nAngleFormat = getOutputCoordSystem();
        final AngleFormat nCoordAngleFormat = getCoordSystem();

        WritableCellFormat	reportSheetHead = null;
        WritableCellFormat	reportSheetList = null;
        WritableCellFormat	reportSheet = null;

        // A failure building any format is only logged. Writing goes on with whichever formats
        // were built before it.
        try
        {
            final WritableFont style = new WritableFont(WritableFont.p, 10, WritableFont.r);

            reportSheetHead = new WritableCellFormat(style);
            reportSheetHead.W(i.p.a_2.e);
            reportSheetHead.a0(i.p.e_2.o);

            final WritableFont styleList = new WritableFont(WritableFont.p, 10, WritableFont.r);
            reportSheetList = new WritableCellFormat(styleList);
            reportSheetList.W(i.p.a_2.e);

            final WritableFont stylebody = new WritableFont(WritableFont.p, 10);

            reportSheet = new WritableCellFormat(stylebody);
            reportSheet.W(i.p.a_2.d);
        }
        catch (WriteException e)
        {
            e.printStackTrace();
        }

        WritableWorkbook reportFile = null;

        try
		{
			WorkbookSettings properties = new WorkbookSettings();
			properties.z(strTemplateFile);

            // 生成Excel文件
            final File excelFile = new File(strFile);
			// An existing file is left in place, not deleted first.
			if (!excelFile.exists())
			{
				excelFile.createNewFile();
			}

            reportFile = Workbook.createWorkbook(excelFile);

            // 设置工作表名称
            WritableSheet reportTable = reportFile.createSheet("Report", 0);

            // nLine is always the next free row. Optional sections advance it only when written,
            // so later rows shift with the configuration.
            int nLine = 0;

            // The section title spans columns 0 and 1.
            reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.label_info), reportSheetHead));
            reportTable.mergeCells(0, nLine, 1, nLine);
            ++nLine;

            reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.label_project_name), reportSheet));
            final String strProjectName = ProjectManager.getInstance().getProjectName2();
            // Value cells in the info block carry no cell format, unlike their captions.
            reportTable.addCell(new Label(1, nLine, strProjectName));
            ++nLine;

            reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.label_operator), reportSheet));
            reportTable.addCell(new Label(1, nLine, ProjectManager.getInstance().getOperatorName()));
            ++nLine;

            reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.label_report_time), reportSheet));

            final String strDateTime = TextUtil.formatDate("yyyy-MM-dd HH:mm:ss", Calendar.getInstance().getTime());
            reportTable.addCell(new Label(1, nLine, strDateTime));
            ++nLine;


            // 输出角度格式
            reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.string_angle_format), reportSheet));
            reportTable.addCell(new Label(1, nLine, nCoordAngleFormat.getFormatName()));
            ++nLine;

            //经纬度显示格式
            if(AppHelper.getConfig().isLatLonFormatVisible())
            {
                reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.string_latlon_format), reportSheet));
                reportTable.addCell(new Label(1, nLine, nAngleFormat.getFormatName()));
                ++nLine;
            }

            // 系统单位
            reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.string_system_unit), reportSheet));
            reportTable.addCell(new Label(1, nLine, nHeightUnit.getSuffix()));
            // Skipping two rows leaves one blank spacer row before the parameter block.
            nLine += 2;

            tagCoordinateSystemParameter param = CoordSystemManager2.getInstance().getCoordSystemParameter();
            // With no coordinate system parameter the whole block is skipped, but the point table
            // is still written.
            if (null != param)
            {
                reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.title_coordinate_system_parameter), reportSheetHead));
                reportTable.mergeCells(0, nLine, 1, nLine);
                ++nLine;

                reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.title_ellipsoid_param), reportSheetList));
                ++nLine;

                // 坐标系统
                reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.string_coordinate_system_name), reportSheet));
                reportTable.addCell(new Label(1, nLine, param.getName()));
                ++nLine;

                //椭球参数
                {
                    final tagEllipsoidParameter ellipsoid = param.getEllipsoidPar();

                    //椭球名称
                    reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.string_ellipsoid_name), reportSheet));
                    reportTable.addCell(new Label(1, nLine, ellipsoid.getName()));
                    ++nLine;

                    //椭球参数
                    reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.string_ellipsoid_axis), reportSheet));
                    // Lengths are stored in meters and shown in the chosen unit. Inverse
                    // flattening and scale are unitless and printed as stored.
                    reportTable.addCell(new Label(1, nLine, TextUtil.formatDouble(nHeightUnit.fromMeters(ellipsoid.getSemiMajorAxis()), 5)));
                    ++nLine;

                    reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.string_ellipsoid_1_f), reportSheet));
                    reportTable.addCell(new Label(1, nLine, TextUtil.formatDouble(ellipsoid.getInverseFlattening(), 10)));
                    ++nLine;
                }

                // 投影平面参数
                reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.title_project_param), reportSheetList));
                ++nLine;

                {
                    final tagProjectParameter project = param.getProjectPar();

                    reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.string_projection_type), reportSheet));
                    reportTable.addCell(new Label(1, nLine, CoordSystemLabels.getProjectionTypeName(project.getProjectionType())));
                    ++nLine;

                    // 中央经线
                    final String strCM = nAngleFormat.formatDirected(project.getCentralMeridian(), AngleFormat.AXIS_EAST_WEST);
                    reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.string_projection_central_meridian), reportSheet));
                    reportTable.addCell(new Label(1, nLine, strCM));
                    ++nLine;

                    // 北加
                    reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.string_projection_false_northing), reportSheet));
                    reportTable.addCell(new Label(1, nLine, TextUtil.formatDouble(nHeightUnit.fromMeters(project.getFalseNorthing()))));
                    ++nLine;

                    // 东加
                    reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.string_projection_false_easting), reportSheet));
                    reportTable.addCell(new Label(1, nLine, TextUtil.formatDouble(nHeightUnit.fromMeters(project.getFalseEasting()))));
                    ++nLine;

                    // 比例
                    reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.string_projection_scale), reportSheet));
                    reportTable.addCell(new Label(1, nLine, TextUtil.formatDouble(project.getScale(), 10)));
                    ++nLine;

                    // 投影面高程
                    reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.string_projection_projection_height), reportSheet));
                    reportTable.addCell(new Label(1, nLine, TextUtil.formatDouble(nHeightUnit.fromMeters(project.getProjectionHeight()), 6)));
                    ++nLine;

                    // 参考纬线
                    {
                        final String strReferenceLatitude = nAngleFormat.formatDirected(project.getReferenceLatitude(), AngleFormat.AXIS_NORTH_SOUTH);
                        reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.string_projection_reference_latitude), reportSheet));
                        reportTable.addCell(new Label(1, nLine, strReferenceLatitude));
                        ++nLine;
                    }
                }

                // ITRF参数
                final tagItrfParameter itrf_param = param.getItrfPar();
                if (null != itrf_param)
                {
                    // The ITRF section needs both a present parameter and a type other than NULL.
                    // Velocity rows are added only when hasVelocity() is true.
                    if (ItrfType.TYPE_ITRF_NULL != itrf_param.getItrfType())
                    {
                        reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.title_itrf_param), reportSheetList));
                        ++nLine;

                        // ITRF类型
                        {
                            final String strLabel = CoordSystemLabels.getItrfTypeName(itrf_param.getItrfType());
                            reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.label_itrf_type), reportSheet));
                            reportTable.addCell(new Label(1, nLine, strLabel));
                            ++nLine;
                        }

                        // 源椭球 或 ITRF历元
                        {
                            String strLabel = AppHelper.getStringById(R.string.label_src_ellipsoid_itrf_eph);
                            reportTable.addCell(new Label(0, nLine, strLabel, reportSheet));

                            // The epoch is printed as stored, with no unit conversion.
                            final String strInfo = TextUtil.formatDouble(itrf_param.getEpoch());
                            reportTable.addCell(new Label(1, nLine, strInfo));
                            ++nLine;
                        }

                        if (itrf_param.hasVelocity())
                        {
                            {
                                // X轴速度
                                reportTable.addCell(new Label(0, nLine, "Vx(mm)", reportSheet));

                                final String strInfo = TextUtil.formatDouble(itrf_param.getVx());
                                reportTable.addCell(new Label(1, nLine, strInfo));
                                ++nLine;
                            }
                            {
                                // Y轴速度
                                reportTable.addCell(new Label(0, nLine, "Vy(mm)", reportSheet));

                                final String strInfo = TextUtil.formatDouble(itrf_param.getVy());
                                reportTable.addCell(new Label(1, nLine, strInfo));
                                ++nLine;
                            }
                            {
                                // Z轴速度
                                reportTable.addCell(new Label(0, nLine, "Vz(mm)", reportSheet));

                                final String strInfo = TextUtil.formatDouble(itrf_param.getVz());
                                reportTable.addCell(new Label(1, nLine, strInfo));
                                ++nLine;
                            }
                        }
                    }
                }

                // 基准转换参数
                final tagDatumTransformParameter datum_param = param.getDatumPar();
                // The section appears only when a datum type is set. It always writes the mode row
                // plus seven values.
                if (datum_param.getDatumType() != DatumType.TYPE_DATUM_NULL)
                {
                    reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.title_coord_system_datum_convert), reportSheetList));
                    ++nLine;

                    {
                        final String strInfo = CoordSystemLabels.getDatumTypeName(datum_param.getDatumType());
                        reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.string_seven_parameter_mode), reportSheet));
                        reportTable.addCell(new Label(1, nLine, strInfo));
                        ++nLine;
                    }

                    {
                        // X轴移动(m)
                        reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.string_seven_parameter_dx), reportSheet));

                        final String strInfo = TextUtil.formatDouble(datum_param.getDx(), 6);
                        reportTable.addCell(new Label(1, nLine, strInfo));
                        ++nLine;
                    }
                    {
                        // Y轴移动(m)
                        reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.string_seven_parameter_dy), reportSheet));

                        final String strInfo = TextUtil.formatDouble(datum_param.getDy(), 6);
                        reportTable.addCell(new Label(1, nLine, strInfo));
                        ++nLine;
                    }
                    {
                        // Z轴移动(m)
                        reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.string_seven_parameter_dz), reportSheet));

                        final String strInfo = TextUtil.formatDouble(datum_param.getDz(), 6);
                        reportTable.addCell(new Label(1, nLine, strInfo));
                        ++nLine;
                    }
                    {
                        // X轴旋转(")
                        reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.string_seven_parameter_rx), reportSheet));

                        // The ×3600 gives the arc-seconds named in the label, e.g. a stored 0.0001
                        // prints as 0.360000.
                        final String strInfo = TextUtil.formatDouble(datum_param.getRx() * 3600, 6);
                        reportTable.addCell(new Label(1, nLine, strInfo));
                        ++nLine;
                    }
                    {
                        // Y轴旋转(")
                        reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.string_seven_parameter_ry), reportSheet));

                        final String strInfo = TextUtil.formatDouble(datum_param.getRy() * 3600, 6);
                        reportTable.addCell(new Label(1, nLine, strInfo));
                        ++nLine;
                    }
                    {
                        // Z轴旋转(")
                        reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.string_seven_parameter_rz), reportSheet));

                        final String strInfo = TextUtil.formatDouble(datum_param.getRz() * 3600, 6);
                        reportTable.addCell(new Label(1, nLine, strInfo));
                        ++nLine;
                    }
                    {
                        // 尺度差(ppm)
                        reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.string_seven_parameter_k), reportSheet));

                        // The ×1e6 gives ppm, e.g. a stored 2.5e-6 prints as 2.5.
                        final String strInfo = TextUtil.formatDouble(datum_param.getScale() * 1.0e6, 10);
                        reportTable.addCell(new Label(1, nLine, strInfo));
                        ++nLine;
                    }
                }

                // 水平转换参数
                final tagHorizontalTransformParameter horizontal_param = param.getHorizontalPar();
                // Four common rows are written for every non-NULL horizontal type.
                if (horizontal_param.getHorizontalType() != HorizontalTransformType.TYPE_HORIZONTAL_NULL)
                {
                    reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.title_coord_system_horizontal), reportSheetList));
                    ++nLine;

                    {
                        reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.string_horizontal_parameter_north), reportSheet));

                        final String strInfo = TextUtil.formatDouble(nHeightUnit.fromMeters(horizontal_param.getNorth()), 6);
                        reportTable.addCell(new Label(1, nLine, strInfo));
                        ++nLine;
                    }
                    {
                        reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.string_horizontal_parameter_east), reportSheet));

                        final String strInfo = TextUtil.formatDouble(nHeightUnit.fromMeters(horizontal_param.getEast()), 6);
                        reportTable.addCell(new Label(1, nLine, strInfo));
                        ++nLine;
                    }
                    {
                        // 子午线收敛角
                        reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.string_horizontal_parameter_ca), reportSheet));

                        // The rotation uses the coordinate angle format, unlike the meridian and
                        // latitude above.
                        final String strInfo = nCoordAngleFormat.formatWithMode(horizontal_param.getRotation());
                        reportTable.addCell(new Label(1, nLine, strInfo));
                        ++nLine;
                    }
                    {
                        // 尺度因子
                        reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.string_horizontal_parameter_k), reportSheet));

                        // The scale is printed with 18 decimals so tiny differences from 1 stay
                        // visible.
                        final String strInfo = TextUtil.formatDouble(horizontal_param.getScale(), 18);
                        reportTable.addCell(new Label(1, nLine, strInfo));
                        ++nLine;
                    }

                    // Only the TGO horizontal type adds the two origin rows after the four common
                    // ones.
                    if (horizontal_param.getHorizontalType() == HorizontalTransformType.TYPE_HORIZONTAL_TGO)
                    {
                        {
                            // 网格参数(平面)(原点北坐标)
                            reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.string_horizontal_parameter_org_north), reportSheet));

                            final String strInfo = TextUtil.formatDouble(nHeightUnit.fromMeters(horizontal_param.getOriginNorth()), 6);
                            reportTable.addCell(new Label(1, nLine, strInfo));
                            ++nLine;
                        }
                        {
                            // 网格参数(平面)(原点东坐标)
                            reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.string_horizontal_parameter_org_east), reportSheet));

                            final String strInfo = TextUtil.formatDouble(nHeightUnit.fromMeters(horizontal_param.getOriginEast()), 6);
                            reportTable.addCell(new Label(1, nLine, strInfo));
                            ++nLine;
                        }
                    }
                }

                // 垂直转换参数
                final tagVerticalTransformParameter vertical_param = param.getVerticalPar();
                // a0 is written for all four fitting modes. a1, a2 and the fitting origin are
                // written for every mode but fixed height. a3–a5 are written only for the surface
                // mode. TGO has its own block below, and any other mode writes nothing here.
                if ((vertical_param.getMode() == VerticalTransformType.TYPE_VERTUCAL_FIX_HEIGHT) || (vertical_param.getMode() == VerticalTransformType.TYPE_VERTUCAL_PLANE)
                        || (vertical_param.getMode() == VerticalTransformType.TYPE_VERTUCAL_STRIP) || (vertical_param.getMode() == VerticalTransformType.TYPE_VERTUCAL_SURFACE))
                {
                    reportTable.addCell(new Label(0, nLine, CoordSystemLabels.getVerticalTypeName(vertical_param.getMode()), reportSheetList));
                    ++nLine;

                    final tagHeightFitParameter height_fit = vertical_param.getHeightFit();
                    {
                        // 拟合高程异常参数a0
                        reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.string_height_fitting_parameter_a0), reportSheet));

                        // a0 is converted like a length. a1–a5 are printed as stored, with 10 or
                        // 15 decimals.
                        final String strInfo = TextUtil.formatDouble(nHeightUnit.fromMeters(height_fit.getA0()), 6);
                        reportTable.addCell(new Label(1, nLine, strInfo));
                    }
                    ++nLine;

                    // Row order is a1, a2, then a3–a5 for surface only, then N0, E0. The origin
                    // rows always come last.
                    if (vertical_param.getMode() != VerticalTransformType.TYPE_VERTUCAL_FIX_HEIGHT)
                    {
                        {
                            // 拟合高程异常参数a1
                            reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.string_height_fitting_parameter_a1), reportSheet));

                            final String strInfo = TextUtil.formatDouble(height_fit.getA1(), 10);
                            reportTable.addCell(new Label(1, nLine, strInfo));
                        }
                        ++nLine;

                        {
                            // 拟合高程异常参数a2
                            reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.string_height_fitting_parameter_a2), reportSheet));

                            final String strInfo = TextUtil.formatDouble(height_fit.getA2(), 10);
                            reportTable.addCell(new Label(1, nLine, strInfo));
                        }
                        ++nLine;

                        if (vertical_param.getMode() == VerticalTransformType.TYPE_VERTUCAL_SURFACE)
                        {
                            {
                                // 拟合高程异常参数a3
                                reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.string_height_fitting_parameter_a3), reportSheet));

                                final String strInfo = TextUtil.formatDouble(height_fit.getA3(), 15);
                                reportTable.addCell(new Label(1, nLine, strInfo));
                            }
                            ++nLine;
                            {
                                // 拟合高程异常参数a4
                                reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.string_height_fitting_parameter_a4), reportSheet));

                                final String strInfo = TextUtil.formatDouble(height_fit.getA4(), 15);
                                reportTable.addCell(new Label(1, nLine, strInfo));
                            }
                            ++nLine;
                            {
                                // 拟合高程异常参数a5
                                reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.string_height_fitting_parameter_a5), reportSheet));

                                final String strInfo = TextUtil.formatDouble(height_fit.getA5(), 15);
                                reportTable.addCell(new Label(1, nLine, strInfo));
                            }
                            ++nLine;
                        }

                        {
                            // 网格参数(拟合)(原点北坐标)[X0]
                            reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.string_height_fitting_parameter_n0), reportSheet));

                            final String strInfo = TextUtil.formatDouble(nHeightUnit.fromMeters(height_fit.getN0()), 6);
                            reportTable.addCell(new Label(1, nLine, strInfo));
                        }
                        ++nLine;

                        {
                            // 网格参数(拟合)(原点东坐标)[Y0]
                            reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.string_height_fitting_parameter_e0), reportSheet));

                            final String strInfo = TextUtil.formatDouble(nHeightUnit.fromMeters(height_fit.getE0()), 6);
                            reportTable.addCell(new Label(1, nLine, strInfo));
                        }
                        ++nLine;
                    }
                }
                else if (vertical_param.getMode() == VerticalTransformType.TYPE_VERTUCAL_TGO)
                {
                    reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.title_vertical_param), reportSheetList));

                    // 水准参数
                    final tagVerticalBalancingParameter verticalBalancing = vertical_param.getVerBalancing();
                    ++nLine;
                    {
                        reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.string_vertical_parameter_dh), reportSheet));

                        final String strInfo = TextUtil.formatDouble(nHeightUnit.fromMeters(verticalBalancing.getDh()), 6);
                        reportTable.addCell(new Label(1, nLine, strInfo));
                        ++nLine;
                    }

                    {
                        reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.string_vertical_parameter_north_slope), reportSheet));

                        // Slopes are scaled by 1e6 and not unit-converted, e.g. 1.2e-6 prints as
                        // 1.2.
                        final String strInfo = TextUtil.formatDouble(verticalBalancing.getNorthSlope() * 1e6, 6);
                        reportTable.addCell(new Label(1, nLine, strInfo));
                        ++nLine;
                    }
                    {
                        reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.string_vertical_parameter_east_slope), reportSheet));

                        final String strInfo = TextUtil.formatDouble(verticalBalancing.getEastSlope() * 1e6, 6);
                        reportTable.addCell(new Label(1, nLine, strInfo));
                        ++nLine;
                    }

                    {
                        // 纵坐标
                        reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.string_horizontal_parameter_org_north), reportSheet));

                        final String strInfo = TextUtil.formatDouble(nHeightUnit.fromMeters(verticalBalancing.getOriginNorth()), 6);
                        reportTable.addCell(new Label(1, nLine, strInfo));
                        ++nLine;
                    }
                    {
                        // 横坐标
                        reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.string_horizontal_parameter_org_east), reportSheet));

                        final String strInfo = TextUtil.formatDouble(nHeightUnit.fromMeters(verticalBalancing.getOriginEast()), 6);
                        reportTable.addCell(new Label(1, nLine, strInfo));
                        ++nLine;
                    }
                }

                // Geoid文件名称
                {
                    String strGeoidFile = vertical_param.getGeoidFile();

                    // Only the part after the last '/' is shown, e.g. "maps/geo/a.ggf" becomes
                    // "a.ggf". The test is > 0, so a name whose only slash is at index 0 keeps
                    // that slash.
                    if (strGeoidFile.lastIndexOf('/') > 0)
                    {
                        strGeoidFile = strGeoidFile.substring(strGeoidFile.lastIndexOf('/') + 1);
                    }

                    // With projection mode 1 the name is blanked, so the section below is skipped
                    // whatever file is set.
                    if (param.getProjectPar().getProjectionMode() == 1)
                    {
                        strGeoidFile = "";
                    }

                    // An empty name writes no section and uses no rows.
                    if (strGeoidFile.length() > 0)
                    {
                        reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.title_geoid_file), reportSheetList));
                        ++nLine;

                        reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.label_file), reportSheet));
                        reportTable.addCell(new Label(1, nLine, strGeoidFile));
                        ++nLine;
                    }
                }

                // Grid文件名称
                {
                    String strGridFile = horizontal_param.getGridFile();

                    // Same trimming as the geoid name: text after the last '/' when that slash is
                    // past index 0.
                    if (strGridFile.lastIndexOf('/') > 0)
                    {
                        strGridFile = strGridFile.substring(strGridFile.lastIndexOf('/') + 1);
                    }

                    if (param.getProjectPar().getProjectionMode() == 1)
                    {
                        strGridFile = "";
                    }

                    if (strGridFile.length() > 0)
                    {
                        reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.title_grid_file), reportSheetList));
                        ++nLine;

                        reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.label_file), reportSheet));
                        reportTable.addCell(new Label(1, nLine, strGridFile));
                        ++nLine;
                    }
                }

                //三维改正参数
                final tagCorrectParameter correctParam = param.getCorrectPar();
                // The 3D correction rows appear only when the correction is enabled. All three are
                // lengths converted from meters.
                if (correctParam.isEnabled())
                {
                    reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.title_correct_param), reportSheetList));
                    ++nLine;
                    {
                        // X(N)轴移动
                        reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.string_correct_parameter_north), reportSheet));

                        final String strInfo = TextUtil.formatDouble(nHeightUnit.fromMeters(correctParam.getNorth()), 6);
                        reportTable.addCell(new Label(1, nLine, strInfo));
                        ++nLine;
                    }
                    {
                        // Y(E)轴移动
                        reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.string_correct_parameter_east), reportSheet));

                        final String strInfo = TextUtil.formatDouble(nHeightUnit.fromMeters(correctParam.getEast()), 6);
                        reportTable.addCell(new Label(1, nLine, strInfo));
                        ++nLine;
                    }
                    {
                        // Z轴移动
                        reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.string_correct_parameter_height), reportSheet));

                        final String strInfo = TextUtil.formatDouble(nHeightUnit.fromMeters(correctParam.getHeight()), 6);
                        reportTable.addCell(new Label(1, nLine, strInfo));
                        ++nLine;
                    }
                }
            }

            // Blank spacer row between the parameter block and the point table.
            ++nLine;

            // 表头
            reportTable.addCell(new Label(0, nLine, AppHelper.getStringById(R.string.label_stake_survey_point), reportSheetHead));
            // Spans columns 0–22, the 23 header captions written below.
            reportTable.mergeCells(0, nLine, 22, nLine);
            ++nLine;

            // Column order here must match the fixed indices used per row: base fields 2–8, survey
            // fields 9–17, stakeout fields 18–22.
            int nColunmIndex  = 0;
            reportTable.addCell(new Label(nColunmIndex++, nLine, AppHelper.getStringById(R.string.label_point_detail_name), reportSheetList));
            reportTable.addCell(new Label(nColunmIndex++, nLine, AppHelper.getStringById(R.string.label_point_detail_code), reportSheetList));
            reportTable.addCell(new Label(nColunmIndex++, nLine, AppHelper.getStringById(R.string.label_point_detail_base_id), reportSheetList));
            reportTable.addCell(new Label(nColunmIndex++, nLine, AppHelper.getStringById(R.string.label_point_detail_base_latitude), reportSheetList));
            reportTable.addCell(new Label(nColunmIndex++, nLine, AppHelper.getStringById(R.string.label_point_detail_base_longitude), reportSheetList));
            reportTable.addCell(new Label(nColunmIndex++, nLine, AppHelper.getStringById(R.string.label_point_detail_base_altitude), reportSheetList));

            reportTable.addCell(new Label(nColunmIndex++, nLine, AppHelper.getStringById(R.string.label_point_detail_base_grid_azimuth), reportSheetList));
            reportTable.addCell(new Label(nColunmIndex++, nLine, AppHelper.getStringById(R.string.string_display_bar_distance_to_base), reportSheetList));
            reportTable.addCell(new Label(nColunmIndex++, nLine, AppHelper.getStringById(R.string.label_point_detail_base_height_diff), reportSheetList));
            reportTable.addCell(new Label(nColunmIndex++, nLine, AppHelper.getStringById(R.string.string_display_bar_antenna_height), reportSheetList));
            reportTable.addCell(new Label(nColunmIndex++, nLine, AppHelper.getStringById(R.string.string_record_epoch_number), reportSheetList));
            reportTable.addCell(new Label(nColunmIndex++, nLine, AppHelper.getStringById(R.string.label_point_detail_hrms), reportSheetList));
            reportTable.addCell(new Label(nColunmIndex++, nLine, AppHelper.getStringById(R.string.label_point_detail_vrms), reportSheetList));
            reportTable.addCell(new Label(nColunmIndex++, nLine, AppHelper.getStringById(R.string.label_point_detail_pdop), reportSheetList));
            reportTable.addCell(new Label(nColunmIndex++, nLine, AppHelper.getStringById(R.string.label_point_detail_solution_sate_num), reportSheetList));
            reportTable.addCell(new Label(nColunmIndex++, nLine, AppHelper.getStringById(R.string.label_point_detail_tracked_sate_num), reportSheetList));

            reportTable.addCell(new Label(nColunmIndex++, nLine, AppHelper.getStringById(R.string.label_point_detail_localDate), reportSheetList));
            reportTable.addCell(new Label(nColunmIndex++, nLine, AppHelper.getStringById(R.string.label_point_detail_localTime), reportSheetList));
            reportTable.addCell(new Label(nColunmIndex++, nLine, AppHelper.getStringById(R.string.string_project_remark), reportSheetList));
            reportTable.addCell(new Label(nColunmIndex++, nLine, AppHelper.getStringById(R.string.string_display_bar_target), reportSheetList));
            reportTable.addCell(new Label(nColunmIndex++, nLine, AppHelper.getStringById(R.string.string_display_bar_transect_diff_north), reportSheetList));
            reportTable.addCell(new Label(nColunmIndex++, nLine, AppHelper.getStringById(R.string.string_display_bar_transect_diff_east), reportSheetList));
            reportTable.addCell(new Label(nColunmIndex++, nLine, AppHelper.getStringById(R.string.string_display_bar_height_diff), reportSheetList));
            ++nLine;


            // Cancelling here only ends the rows early. The workbook is still finished and closed,
            // then deleted below.
            for (int i = 0; i < listDetailPoint.size() && !this.cancelled; ++i)
            {
                // An empty list never enters the loop, so this never divides by zero. For 4 points
                // this posts 70, 80, 90, 100. The last row always reaches 100.
                if ((i + 1) * 40 / listDetailPoint.size() + 60 != nPreviousLevel) {
                    nPreviousLevel = (i + 1) * 40 / listDetailPoint.size() + 60;
                    SimpleEventPoster.postLevel(nPreviousLevel);
                }

                PointRecord3 pointRecord = listDetailPoint.get(i);
                if (null == pointRecord.stakeoutData)
                    continue;


                // surveyData may be null. Then only name, code and the stakeout columns are
                // written for this point.
                GnssSurveyData surveyData = pointRecord.getSurveyData();
                nColunmIndex = 0;

                // 点名
                reportTable.addCell(new Label(nColunmIndex++, nLine, pointRecord.name, reportSheet));
                // 编码
                reportTable.addCell(new Label(nColunmIndex++, nLine, pointRecord.code, reportSheet));

                if (surveyData != null) {
                    tagGnssRefStationItem refStationItem = surveyData.getRefStationItem();
                    // Without a base-station item the seven base columns stay empty, and the index
                    // is reset to 9 below.
                    if (null != refStationItem) {
                        // 基准站ID
                        reportTable.addCell(new Label(nColunmIndex++, nLine, refStationItem.getBaseId(), reportSheet));

                        // 基准站纬度
                        String strInfo = nAngleFormat.formatDirected(refStationItem.getLatitude(), AngleFormat.AXIS_NORTH_SOUTH);
                        reportTable.addCell(new Label(nColunmIndex++, nLine, strInfo, reportSheet));


                        // 基准站经度
                        strInfo = nAngleFormat.formatDirected(refStationItem.getLongitude(), AngleFormat.AXIS_EAST_WEST);
                        reportTable.addCell(new Label(nColunmIndex++, nLine, strInfo, reportSheet));

                        // 基准站高程
                        strInfo = TextUtil.formatDouble(nHeightUnit.fromMeters(refStationItem.getAltitude()), 4);
                        reportTable.addCell(new Label(nColunmIndex++, nLine, strInfo, reportSheet));

                        // 基准站图方位角
                        tagNEhCoord ehRef = CoordSystemManager2.getInstance().toLocalCoord(refStationItem.getLatitude(), refStationItem.getLongitude(), refStationItem.getAltitude());
                        tagNEhCoord eh = CoordSystemManager2.getInstance().toLocalCoord(surveyData.getLatitude(), surveyData.getLongitude(), surveyData.getAltitude());
                        // Both positions are projected into the current local grid first, so this
                        // is a grid azimuth. The surveyed point is passed first and the base
                        // second.
                        double fAzimuth = NumberParser.calcAzimuth(eh.getNorth(), eh.getEast(), ehRef.getNorth(), ehRef.getEast());
                        strInfo = nCoordAngleFormat.formatDirected(fAzimuth, AngleFormat.AXIS_AZIMUTH);
                        reportTable.addCell(new Label(nColunmIndex++, nLine, strInfo, reportSheet));

                        // 到基准站距离
                        strInfo = TextUtil.formatDouble(nHeightUnit.fromMeters(surveyData.getDistanceToBase()), 4);
                        reportTable.addCell(new Label(nColunmIndex++, nLine, strInfo, reportSheet));


                        // 基准站高差
                        strInfo = TextUtil.formatDouble(nHeightUnit.fromMeters(surveyData.getAltitude() - refStationItem.getAltitude()), 4);
                        reportTable.addCell(new Label(nColunmIndex++, nLine, strInfo, reportSheet));

                    }

                    // 无基准站信息时后续各列仍写在固定列
                    nColunmIndex = 9;

                    // 天线高
                    {
                        String strInfo = TextUtil.formatDouble(nHeightUnit.fromMeters(surveyData.getPhaseHeight()), 4);
                        reportTable.addCell(new Label(nColunmIndex++, nLine, strInfo, reportSheet));
                    }

                    // Epoch个数
                    reportTable.addCell(new Label(nColunmIndex++, nLine, TextUtil.formatInt(surveyData.getEpochCount()), reportSheet));

                    // HRMS
                    {
                        String strInfo = TextUtil.formatDouble(surveyData.getHrms(), 4);
                        reportTable.addCell(new Label(nColunmIndex++, nLine, strInfo, reportSheet));
                    }

                    // VRMS
                    {
                        String strInfo = TextUtil.formatDouble(surveyData.getVrms(), 4);
                        reportTable.addCell(new Label(nColunmIndex++, nLine, strInfo, reportSheet));
                    }

                    // PDOP
                    reportTable.addCell(new Label(nColunmIndex++, nLine, TextUtil.formatDouble(surveyData.getPdop(), 4), reportSheet));

                    // 解算卫星数
                    reportTable.addCell(new Label(nColunmIndex++, nLine, TextUtil.formatInt(surveyData.getSolutionSatNum()), reportSheet));

                    // 追踪卫星数
                    reportTable.addCell(new Label(nColunmIndex++, nLine, TextUtil.formatInt(surveyData.getTrackedSatNum()), reportSheet));

                    tagDateTime date = surveyData.getDateTime();

                    {
                        // Month and day are zero-padded to two digits, e.g. month 5, day 7 gives
                        // "-05-07".
                        String strInfo = TextUtil.format2("%d-%02d-%02d", date.getYear(), date.getMonth(), date.getDay());

                        // 日期
                        reportTable.addCell(new Label(nColunmIndex++, nLine, strInfo, reportSheet));
                    }
                    {
                        String strInfo = TextUtil.format2("%02d:%02d:%02d", date.getHour(), date.getMonth(), date.getSecond());

                        // 时间
                        reportTable.addCell(new Label(nColunmIndex++, nLine, strInfo, reportSheet));
                    }
                }

                // 放样结果固定从第18列开始
                nColunmIndex = 18;

                // 放样元素备注
                reportTable.addCell(new Label(nColunmIndex++, nLine, AppHelper.getStringById(R.string.string_stake_finish), reportSheet));

                // 放样元素名称
                reportTable.addCell(new Label(nColunmIndex++, nLine, pointRecord.stakeoutData.targetName, reportSheet));

                //纵距
                reportTable.addCell(new Label(nColunmIndex++, nLine, TextUtil.formatDouble(nHeightUnit.fromMeters(pointRecord.stakeoutData.diffNorth), 4), reportSheet));
                //横距
                reportTable.addCell(new Label(nColunmIndex++, nLine, TextUtil.formatDouble(nHeightUnit.fromMeters(pointRecord.stakeoutData.diffEast), 4), reportSheet));
                //高差
                reportTable.addCell(new Label(nColunmIndex++, nLine, TextUtil.formatDouble(nHeightUnit.fromMeters(pointRecord.stakeoutData.diffHeight), 4), reportSheet));

                ++nLine;
            }


            for (int i = 0; i < nLine; ++i)
            {
                reportTable.c(i, 360);
            }

            reportTable.e(0, 18);
            reportTable.e(1, 18);

            reportTable.e(2, 12);
            reportTable.e(3, 20);
            reportTable.e(4, 20);
            reportTable.e(5, 12);
            reportTable.e(6, 12);
            reportTable.e(7, 18);
            reportTable.e(8, 14);
            reportTable.e(9, 14);
            reportTable.e(10, 12);
            reportTable.e(11, 12);
            reportTable.e(12, 12);
            reportTable.e(13, 12);
            reportTable.e(14, 14);
            reportTable.e(15, 14);
            reportTable.e(16, 12);
            reportTable.e(17, 12);
            reportTable.e(18, 12);
            reportTable.e(19, 12);
            reportTable.e(20, 12);
            reportTable.e(21, 12);
            reportTable.e(22, 12);


            // 写出工作簿
            reportFile.e();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        } finally
        {
            // Close is attempted even after an exception. reportFile is still null when the
            // workbook was never created.
            try {
                if (null != reportFile) {
                    reportFile.c();
                }
            } catch (Exception ex2) {
                ex2.printStackTrace();
            }
        }

        // A cancelled run deletes whatever was written. Failures during the delete are swallowed.
        if (this.cancelled)
        {
            try
            {
                File output = new File(strFile);
                output.delete();
            } catch (Exception ex1)
            {
            }
        } else
        {
            AppHelper.logDebug(strFile);
        }

        return !this.cancelled;
    }
}
