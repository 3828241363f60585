package com.melvilor.survey.record;

import com.alpha.surpro.R;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.AppHelper;
import com.melvilor.base.GeodeticMath;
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
import com.melvilor.software.settings.SystemConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.format.Colour;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import app.survey.config.AntennaHeight;
import lib.gnss.antenna.model.AntennaInfo;

// Control point record; this part writes the control point report as an Excel sheet.
public class ControlPointReportWriter extends RecordBase
{
	/**
	 * Writes the whole report to one sheet and returns true once the sheet has been written. The
	 * sections come in this order: title, record info, coordinate system (only if present), base
	 * station (only if present), final coordinate, best measured data, per-record deltas,
	 * statistics, record coordinates, observation details and RTK details. It returns false when
	 * the guard below rejects the input or when a WriteException or IOException escapes.
	 */
	public boolean exportControlPointReport(String strFileName)
	{
		// Nothing is created on disk when there are fewer than four readings or no current record.
		if (readings.size() < 4 || this.currentRecord == null) {
			return false;
		}
		AngleFormat latLonFormat = ProjectManager.getInstance().getLatLonFormat();
		AngleFormat rotateAngleFormat = ProjectManager.getInstance().getAngleFormat();
		UnitType lengthUnit = ProjectManager.getInstance().getLengthUnit();
		WritableCellFormat p_sheet_small = null;
		WritableCellFormat p_sheet_big = null;
		WritableCellFormat p_sheet_small_center = null;
		WritableCellFormat p_sheet_middle_center = null;
		try {
			// If building a format throws, the error is only printed. Any format not yet built
			// stays null, and the export continues with it.
			p_sheet_small = new WritableCellFormat(new WritableFont(WritableFont.p, 10, WritableFont.r));
			p_sheet_small.W(i.p.a_2.e);
			p_sheet_small.setBackground(Colour.o);
			p_sheet_small_center = new WritableCellFormat(new WritableFont(WritableFont.p, 10, WritableFont.r));
			p_sheet_small_center.W(i.p.a_2.e);
			p_sheet_middle_center = new WritableCellFormat(new WritableFont(WritableFont.p, 10));
			p_sheet_middle_center.W(i.p.a_2.e);
			WritableFont bigFont = new WritableFont(WritableFont.p, 12);
			bigFont.setColour(Colour.h);
			p_sheet_big = new WritableCellFormat(bigFont);
			p_sheet_big.W(i.p.a_2.e);
			p_sheet_big.setBackground(Colour.o);
		} catch (WriteException e) {
			e.printStackTrace();
		}

		WritableWorkbook p_Report = null;
		try {
			new WorkbookSettings().z(SystemConfig.getInstance().getEffectiveTextEncoding());

			File objFile = new File(strFileName);
			// The file is created only when it is missing. Both branches then open the workbook on
			// the same File.
			if (!objFile.exists()) {
				objFile.createNewFile();
				p_Report = Workbook.createWorkbook(objFile);
			} else {
				p_Report = Workbook.createWorkbook(objFile);
			}

			// The sheet name is fixed, and the sheet is placed at index 0.
			WritableSheet p_table = p_Report.createSheet("ControlPointReport", 0);
			int nRow = 0;
			int nColumn = 0;

			String strName = AppHelper.getStringById(R.string.string_gps_control_point_report) + "(" + getName() + ")";
			p_table.addCell(new Label(nColumn++, nRow, strName, p_sheet_big));
			// The title is merged across columns 0 to 7 on row 0. The row2 value of 0 is correct
			// only because nRow is 0 here. The second increment leaves row 1 empty.
			p_table.mergeCells(0, nRow++, 7, 0);
			nRow++;

			nColumn = 0;
			p_table.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.label_info), p_sheet_small));
			// Row 2 is hard-coded in the merge. It matches nRow only while the title takes exactly
			// rows 0 and 1.
			p_table.mergeCells(0, nRow++, 1, 2);

			nColumn = 0;
			p_table.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.label_project_name), p_sheet_middle_center));
			p_table.addCell(new Label(nColumn++, nRow++, TextUtil.format2("(%s)", ProjectManager.getInstance().getProjectName2()), p_sheet_middle_center));
			nColumn = 0;
			p_table.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.label_operator), p_sheet_middle_center));
			p_table.addCell(new Label(nColumn++, nRow++, ProjectManager.getInstance().getOperator(), p_sheet_middle_center));
			nColumn = 0;
			p_table.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.string_instrument_serial_no), p_sheet_middle_center));
			p_table.addCell(new Label(nColumn++, nRow++, this.currentRecord.getSerialNumber(), p_sheet_middle_center));
			nColumn = 0;
			p_table.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.label_report_time), p_sheet_middle_center));
			p_table.addCell(new Label(nColumn++, nRow++, TextUtil.formatDate("yyyy-MM-dd HH:mm:ss", Calendar.getInstance().getTime()), p_sheet_middle_center));


			tagDateTime cBeginTime = this.currentRecord.getStartTime();
			tagDateTime cEndTime = this.currentRecord.getEndTime();
			// The start second counts as observed, so both ends are included. For 10:00:00 to
			// 10:00:59, nTime1 is 35999 and nTime2 is 36059, giving 60 s. Equal start and end
			// times give 1 s.
			int nTime1 = cBeginTime.getHour() * 3600 + cBeginTime.getMinute() * 60 + cBeginTime.getSecond() - 1;
			int nTime2 = cEndTime.getHour() * 3600 + cEndTime.getMinute() * 60 + cEndTime.getSecond();
			// observation passed midnight: add one day in seconds
			if(nTime1>nTime2) {
				// Example: a start of 23:59:50 gives 86389 and an end of 00:00:10 gives 10. Adding
				// 86400 makes 86410, so the duration is 21 s. The times carry no date here, so
				// only one crossing of midnight can be shown.
				nTime2 += 24 * 3600;
			}

			nColumn = 0;
			p_table.addCell(new Label(nColumn++, nRow, TextUtil.format2("%s(S)", AppHelper.getStringById(R.string.string_observation_time)), p_sheet_middle_center));
			p_table.addCell(new Label(nColumn++, nRow++, String.valueOf(nTime2 - nTime1), p_sheet_middle_center));
			nColumn = 0;
			p_table.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.string_start_time), p_sheet_middle_center));
			p_table.addCell(new Label(nColumn++, nRow++, cBeginTime.toString(), p_sheet_middle_center));
			nColumn = 0;
			p_table.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.string_adjust_station_refresh_end_time), p_sheet_middle_center));
			p_table.addCell(new Label(nColumn++, nRow++, cEndTime.toString(), p_sheet_middle_center));


			AntennaInfo antennaInfo = this.currentRecord.antenna;
			nColumn = 0;
			p_table.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.label_antenna_type), p_sheet_middle_center));
			p_table.addCell(new Label(nColumn++, nRow++, antennaInfo.name, p_sheet_middle_center));
			nColumn = 0;
			p_table.addCell(new Label(nColumn++, nRow, TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.label_point_detail_measuring_height), lengthUnit.getSymbol()), p_sheet_middle_center));
			p_table.addCell(new Label(nColumn++, nRow++, TextUtil.toText(this.currentRecord.getMeasuredHeight()), p_sheet_middle_center));
			// The antenna height is derived from the antenna model, the measured height and the
			// measure type together. All three must be set before getAntennaHeight is read.
			AntennaHeight d = new AntennaHeight();
			d.setAntenna(antennaInfo);
			d.setMeasuredHeight(this.currentRecord.getMeasuredHeight());
			d.setMeasureType(this.currentRecord.getMeasureType());
			nColumn = 0;
			p_table.addCell(new Label(nColumn++, nRow, TextUtil.format2("%s(%s)",AppHelper.getStringById(R.string.string_antenna_height), lengthUnit.getSymbol()), p_sheet_middle_center));
			p_table.addCell(new Label(nColumn++, nRow++, TextUtil.toText(d.getAntennaHeight()), p_sheet_middle_center));
			nColumn = 0;
			p_table.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.label_point_detail_measuring_type), p_sheet_middle_center));
			p_table.addCell(new Label(nColumn++, nRow++, this.currentRecord.getMeasureType().getName(), p_sheet_middle_center));

			// one empty row before the coordinate system block
			nRow++;

			// The whole coordinate-system block is skipped when the record has no parameter. The
			// base-station conversion then falls back to the global system.
			tagCoordinateSystemParameter coordinateSystemParam = this.currentRecord.getCoordinateSystemParameter();
			if (coordinateSystemParam != null) {
				p_table.addCell(new Label(0, nRow, AppHelper.getStringById(R.string.title_coordinate_system_parameter), p_sheet_small));
				// Java evaluates arguments left to right. nRow++ passes the current row, and nRow
				// - 1 then names that same row, so the merge is one row high across columns 0 to 2
				// and nRow ends on the next row. Every section title below uses this pattern;
				// splitting the increment out would shift the merge down by one row.
				p_table.mergeCells(0, nRow++, 2, nRow - 1);

				p_table.addCell(new Label(0, nRow, AppHelper.getStringById(R.string.string_coordinate_system_name), p_sheet_middle_center));
				p_table.addCell(new Label(1, nRow++, coordinateSystemParam.getName(), p_sheet_middle_center));
				p_table.mergeCells(1, nRow - 1, 2, nRow - 1);

				tagEllipsoidParameter ellipsoidParameter = coordinateSystemParam.getEllipsoidParameter();
				p_table.addCell(new Label(0, nRow, AppHelper.getStringById(R.string.title_ellipsoid_param), p_sheet_middle_center));
				p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_ellipsoid_name), p_sheet_middle_center));
				p_table.addCell(new Label(2, nRow++, ellipsoidParameter.getName(), p_sheet_middle_center));
				// Column 0 spans three rows: the ellipsoid name, the semi-major axis and the
				// inverse flattening.
				p_table.mergeCells(0, nRow-1, 0, nRow+1);
				p_table.addCell(new Label(1, nRow, TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_ellipsoid_axis),
						lengthUnit.getSymbol()), p_sheet_middle_center));
				// The semi-major axis is converted to the project unit and written with up to 5
				// trimmed decimals.
				p_table.addCell(new Label(2, nRow++, TextUtil.toFixedTrim(lengthUnit.convert(ellipsoidParameter.getSemiMajorAxis()),5, true), p_sheet_middle_center));
				p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_ellipsoid_1_f), p_sheet_middle_center));
				p_table.addCell(new Label(2, nRow++, TextUtil.toFixedTrim(ellipsoidParameter.getInverseFlattening(),12, true), p_sheet_middle_center));

				tagProjectParameter projectParameter = coordinateSystemParam.getProjectParameter();
				p_table.addCell(new Label(0, nRow, AppHelper.getStringById(R.string.title_project_param), p_sheet_middle_center));
				p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_projection_type), p_sheet_middle_center));
				p_table.addCell(new Label(2, nRow++, CoordSystemLabels.getProjectionTypeName(projectParameter.getProjectionType()), p_sheet_middle_center));

				// Each angle is formatted once to 6 decimals because the same strings fill both
				// the shared rows and the type-specific rows.
				String strCentralMeridian = latLonFormat.format(projectParameter.getCentralMeridian(), AngleFormat.AXIS_EAST_WEST, 6, true);
				String strReferenceLatitude = latLonFormat.format(projectParameter.getReferenceLatitude(), AngleFormat.AXIS_NORTH_SOUTH, 6, true);
				String strParallel1 = latLonFormat.format(projectParameter.getParallel1(), AngleFormat.AXIS_NORTH_SOUTH, 6, true);
				String strParallel2 = latLonFormat.format(projectParameter.getParallel2(), AngleFormat.AXIS_NORTH_SOUTH, 6, true);
				String strGridAngle = rotateAngleFormat.format(projectParameter.getGridAngle(), AngleFormat.MODE_DEFAULT, 6, true);
				String strAzimuth = rotateAngleFormat.format(projectParameter.getAzimuth(), AngleFormat.MODE_DEFAULT, 6, true);

				// rows of the projection title cell to merge
				int nProjectRows;
				// Sets how many rows below the projection-type row the title cell in column 0
				// spans. A type that maps to 0 gets no merge at all.
				switch (projectParameter.getProjectionType())
				{
					case TYPE_PROJECT_HIGH_TRANSVERSE_MERCATOR_BOSE:
					case TYPE_PROJECT_UTM_NORTH:
					case TYPE_PROJECT_UTM_SOUTH:
					case TYPE_PROJECT_MERCATOR:
					case TYPE_PROJECT_NORMAL_AZIMUTHAL_STEREOGRAPHIC:
						nProjectRows = 5;
						break;
					case TYPE_PROJECT_LAMBERT_CHINA_8:
					case TYPE_PROJECT_TRANS_MERCATOR_3:
						nProjectRows = 7;
						break;
					case TYPE_PROJECT_SIMPLE:
						nProjectRows = 2;
						break;
					case TYPE_PROJECT_GNOMONIC:
					case TYPE_PROJECT_ANGLE_PRESERVE_STEREOGRAPHIC:
						nProjectRows = 0;
						break;
					default:
						nProjectRows = 6;
						break;
				}

				// The merge runs from the projection-type row down through nProjectRows further
				// rows. For example, 5 spans six rows.
				if (nProjectRows > 0) {
					p_table.mergeCells(0, nRow - 1, 0, nRow - 1 + nProjectRows);
				}

				// These rows are written for every projection type. The switch after them only
				// appends rows specific to each type.
				p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_projection_central_meridian), p_sheet_middle_center));
				p_table.addCell(new Label(2, nRow++, strCentralMeridian, p_sheet_middle_center));

				p_table.addCell(new Label(1, nRow, TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_northing), lengthUnit.getSymbol()), p_sheet_middle_center));
				p_table.addCell(new Label(2, nRow++, TextUtil.toText(lengthUnit.convert(projectParameter.getFalseNorthing())), p_sheet_middle_center));

				p_table.addCell(new Label(1, nRow, TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_easting), lengthUnit.getSymbol()), p_sheet_middle_center));
				p_table.addCell(new Label(2, nRow++, TextUtil.toText(lengthUnit.convert(projectParameter.getFalseEasting())), p_sheet_middle_center));

				p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_projection_scale), p_sheet_middle_center));
				p_table.addCell(new Label(2, nRow++, TextUtil.toFixed(projectParameter.getScale(), 10), p_sheet_middle_center));

				p_table.addCell(new Label(1, nRow, TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_projection_height), lengthUnit.getSymbol()), p_sheet_middle_center));
				p_table.addCell(new Label(2, nRow++, TextUtil.toFixed(lengthUnit.convert(projectParameter.getProjectionHeight()), 6), p_sheet_middle_center));

				p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_projection_reference_longitude), p_sheet_middle_center));
				// The reference longitude row shows the same string as the central meridian,
				// because no separate value is read for it.
				p_table.addCell(new Label(2, nRow++, strCentralMeridian, p_sheet_middle_center));

				p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_projection_reference_latitude), p_sheet_middle_center));
				p_table.addCell(new Label(2, nRow++, strReferenceLatitude, p_sheet_middle_center));

				p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_projection_parallel1), p_sheet_middle_center));
				p_table.addCell(new Label(2, nRow++, strParallel1, p_sheet_middle_center));

				p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_projection_parallel2), p_sheet_middle_center));
				p_table.addCell(new Label(2, nRow++, strParallel2, p_sheet_middle_center));

				p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_projection_grid_angle), p_sheet_middle_center));
				p_table.addCell(new Label(2, nRow++, strGridAngle, p_sheet_middle_center));

				p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_projection_azimuth), p_sheet_middle_center));
				p_table.addCell(new Label(2, nRow++, strAzimuth, p_sheet_middle_center));

				// Appends the rows specific to each projection type after the shared ones.
				// GNOMONIC and ANGLE_PRESERVE_STEREOGRAPHIC add nothing.
				switch (projectParameter.getProjectionType())
				{
					case TYPE_PROJECT_ALBERS:
						p_table.addCell(new Label(1, nRow, TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_northing), lengthUnit.getSymbol()), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, TextUtil.toText(lengthUnit.convert(projectParameter.getFalseNorthing())), p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_easting), lengthUnit.getSymbol()), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, TextUtil.toText(lengthUnit.convert(projectParameter.getFalseEasting())), p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_projection_reference_longitude), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, strCentralMeridian, p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_projection_reference_latitude), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, strReferenceLatitude, p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_projection_parallel1), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, strParallel1, p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_projection_parallel2), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, strParallel2, p_sheet_middle_center));
						break;
					case TYPE_PROJECT_HIGH_TRANSVERSE_MERCATOR_BOSE:
						p_table.addCell(new Label(1, nRow, TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_northing), lengthUnit.getSymbol()), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, TextUtil.toText(lengthUnit.convert(projectParameter.getFalseNorthing())), p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_easting), lengthUnit.getSymbol()), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, TextUtil.toText(lengthUnit.convert(projectParameter.getFalseEasting())), p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_projection_scale), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, TextUtil.toFixed(projectParameter.getScale(), 10), p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_projection_reference_longitude), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, strCentralMeridian, p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_projection_reference_latitude), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, strReferenceLatitude, p_sheet_middle_center));
						break;
					case TYPE_PROJECT_LAMBERT_CHINA_8:
						p_table.addCell(new Label(1, nRow, TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_northing), lengthUnit.getSymbol()), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, TextUtil.toText(lengthUnit.convert(projectParameter.getFalseNorthing())), p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_easting), lengthUnit.getSymbol()), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, TextUtil.toText(lengthUnit.convert(projectParameter.getFalseEasting())), p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_projection_scale), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, TextUtil.toFixed(projectParameter.getScale(), 10), p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_projection_reference_longitude), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, strCentralMeridian, p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_projection_reference_latitude), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, strReferenceLatitude, p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_projection_grid_angle), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, strGridAngle, p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_projection_azimuth), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, strAzimuth, p_sheet_middle_center));
						break;
					case TYPE_PROJECT_TRANS_MERCATOR_GAUSS:
					case TYPE_PROJECT_TRANS_MERCATOR:
						p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_projection_central_meridian), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, strCentralMeridian, p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_northing), lengthUnit.getSymbol()), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, TextUtil.toText(lengthUnit.convert(projectParameter.getFalseNorthing())), p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_easting), lengthUnit.getSymbol()), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, TextUtil.toText(lengthUnit.convert(projectParameter.getFalseEasting())), p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_projection_scale), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, TextUtil.toFixed(projectParameter.getScale(), 10), p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_projection_projection_height), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, TextUtil.toFixed(projectParameter.getProjectionHeight(), 4), p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_projection_reference_latitude), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, strReferenceLatitude, p_sheet_middle_center));
						break;
					case TYPE_PROJECT_UTM_NORTH:
					case TYPE_PROJECT_UTM_SOUTH:
					case TYPE_PROJECT_MERCATOR:
						p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_projection_central_meridian), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, strCentralMeridian, p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_northing), lengthUnit.getSymbol()), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, TextUtil.toText(lengthUnit.convert(projectParameter.getFalseNorthing())), p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_easting), lengthUnit.getSymbol()), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, TextUtil.toText(lengthUnit.convert(projectParameter.getFalseEasting())), p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_projection_scale), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, TextUtil.toFixed(projectParameter.getScale(), 10), p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_projection_reference_latitude), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, strReferenceLatitude, p_sheet_middle_center));
						break;
					case TYPE_PROJECT_SIMPLE:
						p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_projection_central_meridian), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, strCentralMeridian, p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_northing), lengthUnit.getSymbol()), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, TextUtil.toText(lengthUnit.convert(projectParameter.getFalseNorthing())), p_sheet_middle_center));
						break;
					case TYPE_PROJECT_NORMAL_AZIMUTHAL_STEREOGRAPHIC:
						p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_projection_central_meridian), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, strCentralMeridian, p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_northing), lengthUnit.getSymbol()), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, TextUtil.toText(lengthUnit.convert(projectParameter.getFalseNorthing())), p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_easting), lengthUnit.getSymbol()), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, TextUtil.toText(lengthUnit.convert(projectParameter.getFalseEasting())), p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_projection_height), lengthUnit.getSymbol()), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, TextUtil.toFixed(lengthUnit.convert(projectParameter.getProjectionHeight()), 6), p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_projection_reference_latitude), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, strReferenceLatitude, p_sheet_middle_center));
						break;
					case TYPE_PROJECT_TRANS_MERCATOR_3:
						p_table.addCell(new Label(1, nRow, TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_northing), lengthUnit.getSymbol()), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, TextUtil.toText(lengthUnit.convert(projectParameter.getFalseNorthing())), p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_easting), lengthUnit.getSymbol()), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, TextUtil.toText(lengthUnit.convert(projectParameter.getFalseEasting())), p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_projection_scale), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, TextUtil.toFixed(projectParameter.getScale(), 10), p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_projection_reference_longitude), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, strCentralMeridian, p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_projection_reference_latitude), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, strReferenceLatitude, p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_projection_parallel), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, strParallel1, p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_projection_azimuth), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, strAzimuth, p_sheet_middle_center));
						break;
					case TYPE_PROJECT_GNOMONIC:
					case TYPE_PROJECT_ANGLE_PRESERVE_STEREOGRAPHIC:
						break;
					default:
						p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_projection_central_meridian), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, strCentralMeridian, p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_northing), lengthUnit.getSymbol()), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, TextUtil.toText(lengthUnit.convert(projectParameter.getFalseNorthing())), p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_easting), lengthUnit.getSymbol()), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, TextUtil.toText(lengthUnit.convert(projectParameter.getFalseEasting())), p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_projection_scale), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, TextUtil.toFixed(projectParameter.getScale(), 10), p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_projection_height), lengthUnit.getSymbol()), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, TextUtil.toFixed(lengthUnit.convert(projectParameter.getProjectionHeight()), 6), p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_projection_reference_latitude), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, strReferenceLatitude, p_sheet_middle_center));
						break;
				}

				tagItrfParameter itrfParameter = coordinateSystemParam.getItrfParameter();
				if (itrfParameter.getItrfType() != ItrfType.TYPE_ITRF_NULL)
				{
					String strItrfTypeName = CoordSystemLabels.getItrfTypeName(itrfParameter.getItrfType());
					boolean bCoordOffset = itrfParameter.isVelocityEnabled();
					p_table.addCell(new Label(0, nRow, AppHelper.getStringById(R.string.title_itrf_param), p_sheet_middle_center));
					p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.label_itrf_type), p_sheet_middle_center));
					p_table.addCell(new Label(2, nRow++, strItrfTypeName, p_sheet_middle_center));

					// At this point nRow is the epoch row. Without velocities the title spans the
					// type and epoch rows (two rows). With velocities, nRow + 3 reaches the Vz row
					// (five rows).
					p_table.mergeCells(0, nRow - 1, 0, bCoordOffset ? nRow + 3 : nRow);

					p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.label_src_ellipsoid_itrf_eph), p_sheet_middle_center));
					p_table.addCell(new Label(2, nRow++, TextUtil.toText(itrfParameter.getEpoch()), p_sheet_middle_center));

					if (bCoordOffset)
					{
						p_table.addCell(new Label(1, nRow, "Vx(mm)", p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, TextUtil.toText(itrfParameter.getVx()), p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, "Vy(mm)", p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, TextUtil.toText(itrfParameter.getVy()), p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, "Vz(mm)", p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, TextUtil.toText(itrfParameter.getVz()), p_sheet_middle_center));
					}
				}


				tagDatumTransformParameter datumTransformParameter = coordinateSystemParam.getDatumParameter();
				if (datumTransformParameter.getDatumType() != DatumType.TYPE_DATUM_NULL)
				{
					String strBurshModeName = CoordSystemLabels.getDatumTypeName(datumTransformParameter.getDatumType());

					p_table.addCell(new Label(0, nRow, AppHelper.getStringById(R.string.title_coord_system_datum_convert), p_sheet_middle_center));
					p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_seven_parameter_mode), p_sheet_middle_center));
					p_table.addCell(new Label(2, nRow++, strBurshModeName, p_sheet_middle_center));

					// The merge depth depends on the datum type. Molodensky writes only Dx, Dy and
					// Dz. The origin variants add X0, Y0 and Z0 after the rotations and scale.
					// Every other type writes the translations plus the rotations and scale.
					int nRow2 = 8;
					if (datumTransformParameter.getDatumType() == DatumType.TYPE_DATUM_MOLODENSKY) {
						nRow2 = 4;
					}
					else if (datumTransformParameter.getDatumType() == DatumType.TYPE_DATUM_BURSA_ORIGIN
							|| datumTransformParameter.getDatumType() == DatumType.TYPE_DATUM_HELMERT_ORIGIN) {
						nRow2 = 11;
					}

					p_table.mergeCells(0, nRow - 1, 0, nRow - 1 + nRow2);

					// Dx、Dy、Dz
					p_table.addCell(new Label(1, nRow, TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_seven_parameter_dx), lengthUnit.getSymbol()), p_sheet_middle_center));
					p_table.addCell(new Label(2, nRow++, TextUtil.toFixedTrim(lengthUnit.convert(datumTransformParameter.getDx()),6, true), p_sheet_middle_center));

					p_table.addCell(new Label(1, nRow, TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_seven_parameter_dy), lengthUnit.getSymbol()), p_sheet_middle_center));
					p_table.addCell(new Label(2, nRow++, TextUtil.toFixedTrim(lengthUnit.convert(datumTransformParameter.getDy()),6, true), p_sheet_middle_center));

					p_table.addCell(new Label(1, nRow, TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_seven_parameter_dz), lengthUnit.getSymbol()), p_sheet_middle_center));
					p_table.addCell(new Label(2, nRow++, TextUtil.toFixedTrim(lengthUnit.convert(datumTransformParameter.getDz()),6, true), p_sheet_middle_center));

					// Rx、Ry、Rz、K
					if (!(datumTransformParameter.getDatumType() == DatumType.TYPE_DATUM_MOLODENSKY
							|| datumTransformParameter.getDatumType() == DatumType.TYPE_DATUM_NULL))
					{
						p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_seven_parameter_rx), p_sheet_middle_center));
						// Rotations are shown as the stored value times 3600, and no length
						// conversion is applied. For example, 0.0001 is shown as 0.36.
						p_table.addCell(new Label(2, nRow++, TextUtil.toFixedTrim(datumTransformParameter.getRx()*3600.0,6, true), p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_seven_parameter_ry), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, TextUtil.toFixedTrim(datumTransformParameter.getRy()*3600.0,6, true), p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_seven_parameter_rz), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, TextUtil.toFixedTrim(datumTransformParameter.getRz()*3600.0,6, true), p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_seven_parameter_k), p_sheet_middle_center));
						// Scale is shown as the stored value times 1e6. For example, 0.0000025 is
						// shown as 2.5.
						p_table.addCell(new Label(2, nRow++, TextUtil.toFixedTrim(datumTransformParameter.getScale()*1000000.0,6, true), p_sheet_middle_center));
					}


					// Only the two origin-based datum types carry X0, Y0 and Z0. These rows are
					// lengths and go through the length unit.
					if (datumTransformParameter.getDatumType() == DatumType.TYPE_DATUM_BURSA_ORIGIN
							|| datumTransformParameter.getDatumType() == DatumType.TYPE_DATUM_HELMERT_ORIGIN)
					{
						p_table.addCell(new Label(1, nRow, TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_seven_parameter_x0), lengthUnit.getSymbol()), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, TextUtil.toFixedTrim(lengthUnit.convert(datumTransformParameter.getX0()),6, true), p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_seven_parameter_y0), lengthUnit.getSymbol()), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, TextUtil.toFixedTrim(lengthUnit.convert(datumTransformParameter.getY0()),6, true), p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_seven_parameter_z0), lengthUnit.getSymbol()), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, TextUtil.toFixedTrim(lengthUnit.convert(datumTransformParameter.getZ0()),6, true), p_sheet_middle_center));
					}
				}

				tagHorizontalTransformParameter horizontalTransformParameter = coordinateSystemParam.getHorizontalParameter();
				if (horizontalTransformParameter.getHorizontalType() != HorizontalTransformType.TYPE_HORIZONTAL_NULL)
				{
					p_table.addCell(new Label(0, nRow, AppHelper.getStringById(R.string.title_horizontal_param), p_sheet_middle_center));
					p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_correction_type), p_sheet_middle_center));
					p_table.addCell(new Label(2, nRow++, CoordSystemLabels.getHorizontalTypeName(horizontalTransformParameter.getHorizontalType()), p_sheet_middle_center));

					// TGO writes seven rows: type, north, east, angle, scale, origin north and
					// origin east. That is the type row plus 6. Other types stop after scale,
					// which is the type row plus 4.
					if(horizontalTransformParameter.getHorizontalType() == HorizontalTransformType.TYPE_HORIZONTAL_TGO)
					{
						p_table.mergeCells(0, nRow - 1, 0, nRow - 1 + 6);
					}
					else
					{
						p_table.mergeCells(0, nRow - 1, 0, nRow - 1 + 4);
					}

					p_table.addCell(new Label(1, nRow, TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_horizontal_parameter_north), lengthUnit.getSymbol()), p_sheet_middle_center));
					p_table.addCell(new Label(2, nRow++, TextUtil.toFixed(lengthUnit.convert(horizontalTransformParameter.getNorthOffset()),6), p_sheet_middle_center));

					p_table.addCell(new Label(1, nRow, TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_horizontal_parameter_east), lengthUnit.getSymbol()), p_sheet_middle_center));
					p_table.addCell(new Label(2, nRow++, TextUtil.toFixed(lengthUnit.convert(horizontalTransformParameter.getEastOffset()),6), p_sheet_middle_center));

					String strHeightJointAngle = rotateAngleFormat.formatAngle(horizontalTransformParameter.getRotateAngle());
					p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_horizontal_parameter_ca), p_sheet_middle_center));
					p_table.addCell(new Label(2, nRow++, strHeightJointAngle, p_sheet_middle_center));

					p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_horizontal_parameter_k), p_sheet_middle_center));
					// Scale is kept to 18 trimmed decimals, so small differences from 1 stay
					// visible.
					p_table.addCell(new Label(2, nRow++, TextUtil.toFixedTrim(horizontalTransformParameter.getScale(),18, true), p_sheet_middle_center));

					if (horizontalTransformParameter.getHorizontalType() == HorizontalTransformType.TYPE_HORIZONTAL_TGO)
					{
						p_table.addCell(new Label(1, nRow, TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_horizontal_parameter_org_north), lengthUnit.getSymbol()), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, TextUtil.toFixed(lengthUnit.convert(horizontalTransformParameter.getOriginNorth()),6), p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_horizontal_parameter_org_east), lengthUnit.getSymbol()), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, TextUtil.toFixed(lengthUnit.convert(horizontalTransformParameter.getOriginEast()),6), p_sheet_middle_center));
					}
				}


				tagVerticalTransformParameter verticalTransformParameter = coordinateSystemParam.getVerticalParameter();
				if (verticalTransformParameter.getVerticalType() != VerticalTransformType.TYPE_VERTUCAL_NULL)
				{
					p_table.addCell(new Label(0, nRow, AppHelper.getStringById(R.string.title_vertical_param), p_sheet_middle_center));
					p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_correction_type), p_sheet_middle_center));
					p_table.addCell(new Label(2, nRow++, CoordSystemLabels.getVerticalTypeName(verticalTransformParameter.getVerticalType()), p_sheet_middle_center));

					// The merge depth is chosen per vertical type. Types not listed here get no
					// merge in this step.
					if (verticalTransformParameter.getVerticalType() == VerticalTransformType.TYPE_VERTUCAL_FIX_HEIGHT)
					{
						p_table.mergeCells(0, nRow - 1, 0, nRow - 1 + 1);
					}
					else if (verticalTransformParameter.getVerticalType() == VerticalTransformType.TYPE_VERTUCAL_SURFACE)
					{
						p_table.mergeCells(0, nRow - 1, 0, nRow - 1 + 8);
					}
					else if (verticalTransformParameter.getVerticalType() == VerticalTransformType.TYPE_VERTUCAL_PLANE
							|| verticalTransformParameter.getVerticalType() == VerticalTransformType.TYPE_VERTUCAL_STRIP
							|| verticalTransformParameter.getVerticalType() == VerticalTransformType.TYPE_VERTUCAL_TGO)
					{
						p_table.mergeCells(0, nRow - 1, 0, nRow - 1 + 5);
					}

					// type name in the first column of the next row, beside the first parameter
					p_table.addCell(new Label(0, nRow, CoordSystemLabels.getVerticalTypeName(verticalTransformParameter.getVerticalType()), p_sheet_middle_center));

					tagHeightFitParameter heightFitParameter = verticalTransformParameter.getHeightFitParameter();
					if (verticalTransformParameter.getVerticalType() == VerticalTransformType.TYPE_VERTUCAL_FIX_HEIGHT
							|| verticalTransformParameter.getVerticalType() == VerticalTransformType.TYPE_VERTUCAL_PLANE
							|| verticalTransformParameter.getVerticalType() == VerticalTransformType.TYPE_VERTUCAL_STRIP
							|| verticalTransformParameter.getVerticalType() == VerticalTransformType.TYPE_VERTUCAL_SURFACE)
					{
						p_table.addCell(new Label(1, nRow, TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_height_fitting_parameter_a1), lengthUnit.getSymbol()), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, TextUtil.toFixedTrim(lengthUnit.convert(heightFitParameter.getA0()),6,true), p_sheet_middle_center));

						if(verticalTransformParameter.getVerticalType() != VerticalTransformType.TYPE_VERTUCAL_FIX_HEIGHT)
						{
							p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_height_fitting_parameter_a1), p_sheet_middle_center));
							p_table.addCell(new Label(2, nRow++, TextUtil.toFixedTrim(heightFitParameter.getA1(),10,true), p_sheet_middle_center));

							p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_height_fitting_parameter_a2), p_sheet_middle_center));
							// The a2 row is written without advancing nRow. The SURFACE branch
							// advances before a3, and the shared increment after this block moves
							// off the a2 or a5 row.
							p_table.addCell(new Label(2, nRow, TextUtil.toFixedTrim(heightFitParameter.getA2(),10,true), p_sheet_middle_center));

							if(verticalTransformParameter.getVerticalType() == VerticalTransformType.TYPE_VERTUCAL_SURFACE)
							{
								nRow++;
								p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_height_fitting_parameter_a3), p_sheet_middle_center));
								p_table.addCell(new Label(2, nRow++, TextUtil.toFixedTrim(heightFitParameter.getA3(),15,true), p_sheet_middle_center));

								p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_height_fitting_parameter_a4), p_sheet_middle_center));
								p_table.addCell(new Label(2, nRow++, TextUtil.toFixedTrim(heightFitParameter.getA4(),15,true), p_sheet_middle_center));

								p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_height_fitting_parameter_a5), p_sheet_middle_center));
								// The a5 row also leaves nRow in place; the increment that follows
								// this block steps past it.
								p_table.addCell(new Label(2, nRow, TextUtil.toFixedTrim(heightFitParameter.getA5(),15,true), p_sheet_middle_center));
							}
						}
						nRow++;

						p_table.addCell(new Label(1, nRow, TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_height_fitting_parameter_n0), lengthUnit.getSymbol()), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, TextUtil.toFixed(lengthUnit.convert(heightFitParameter.getNorthOrigin()),6), p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_height_fitting_parameter_e0), lengthUnit.getSymbol()), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, TextUtil.toFixed(lengthUnit.convert(heightFitParameter.getEastOrigin()),6), p_sheet_middle_center));
					}
					else if (verticalTransformParameter.getVerticalType() == VerticalTransformType.TYPE_VERTUCAL_TGO)
					{
						tagVerticalBalancingParameter balancingParameter = verticalTransformParameter.getBalancingParameter();

						p_table.addCell(new Label(1, nRow, TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_vertical_parameter_dh), lengthUnit.getSymbol()), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, TextUtil.toFixed(lengthUnit.convert(balancingParameter.getHeightOffset()),6), p_sheet_middle_center));

						p_table.mergeCells(0, nRow - 1, 0, nRow - 1 + 4);

						p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_vertical_parameter_north_slope), p_sheet_middle_center));
						// Slopes are written as the stored value times 1e6. For example, 0.000003
						// is shown as 3.000000.
						p_table.addCell(new Label(2, nRow++, TextUtil.toFixed(balancingParameter.getNorthSlope()*1000000.0,6), p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_vertical_parameter_east_slope), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, TextUtil.toFixed(balancingParameter.getEastSlope()*1000000.0,6), p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, TextUtil.format2("%s(%s)",
								AppHelper.getStringById(R.string.string_horizontal_parameter_org_north), lengthUnit.getSymbol()), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, TextUtil.toFixed(lengthUnit.convert(balancingParameter.getOriginNorth()),6), p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, TextUtil.format2("%s(%s)",
								AppHelper.getStringById(R.string.string_horizontal_parameter_org_east), lengthUnit.getSymbol()), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, TextUtil.toFixed(lengthUnit.convert(balancingParameter.getOriginEast()),6), p_sheet_middle_center));
					}

				}

				String strGeoidFormat = coordinateSystemParam.getVerticalParameter().getGeoidFilePath();
				// An empty geoid path skips the geoid row entirely.
				if (strGeoidFormat.length() > 0) {
					// Only the file name is written; the directory part of the path is dropped.
					File objGeoidFile = new File(strGeoidFormat);

					p_table.addCell(new Label(0, nRow, AppHelper.getStringById(R.string.title_geoid_file), p_sheet_middle_center));
					CoordSystemLabels.getGeoidModelName(coordinateSystemParam.getVerticalParameter().getGeoidModel());
					p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.label_file), p_sheet_middle_center));
					p_table.addCell(new Label(2, nRow++, objGeoidFile.getName(), p_sheet_middle_center));

				}

				// Grid-based transform
				String strGridTransform = horizontalTransformParameter.getGridFilePath();
				if (strGridTransform.length() > 0) {
					String strGridTransformFormat = strGridTransform;
					// The name is taken from after the last '/'. For example, "dir/a.grd" becomes
					// "a.grd". A path whose only slash is at index 0 is kept whole because the
					// test is > 0.
					if (strGridTransform.lastIndexOf('/') > 0) {
						strGridTransformFormat = strGridTransform.substring(strGridTransform.lastIndexOf('/') + 1);
					}

					// With grid mode 1 the row is still written, but the file name cell is left
					// blank.
					strGridTransformFormat = (coordinateSystemParam.getProjectParameter().getGridMode() == 1) ? "" : strGridTransformFormat;

					p_table.addCell(new Label(0, nRow, AppHelper.getStringById(R.string.title_grid_file), p_sheet_middle_center));
					p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.label_file), p_sheet_middle_center));
					p_table.addCell(new Label(2, nRow++, strGridTransformFormat, p_sheet_middle_center));
				}

				// Coordinate correction
				tagCorrectParameter correctParameter = coordinateSystemParam.getCorrectParameter();
				// The correction block appears only when the summed absolute components exceed
				// 0.0001 in stored units. For example, 0.00005 on each of the three axes sums to
				// 0.00015, so the block is shown.
				if ((Math.abs(correctParameter.getNorth()) + Math.abs(correctParameter.getEast())
						+ Math.abs(correctParameter.getHeight())) > 0.0001) {
					p_table.addCell(new Label(0, nRow, AppHelper.getStringById(R.string.title_correct_param), p_sheet_middle_center));
					p_table.addCell(new Label(1, nRow, TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_correct_parameter_north), lengthUnit.getSymbol()), p_sheet_middle_center));
					p_table.addCell(new Label(2, nRow++, TextUtil.toText(lengthUnit.convert(correctParameter.getNorth())), p_sheet_middle_center));

					p_table.mergeCells(0, nRow - 1, 0, nRow - 1 + 2);

					p_table.addCell(new Label(1, nRow, TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_correct_parameter_east), lengthUnit.getSymbol()), p_sheet_middle_center));
					p_table.addCell(new Label(2, nRow++, TextUtil.toFixed(lengthUnit.convert(correctParameter.getEast()),6), p_sheet_middle_center));

					p_table.addCell(new Label(1, nRow, TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_correct_parameter_height), lengthUnit.getSymbol()), p_sheet_middle_center));
					p_table.addCell(new Label(2, nRow++, TextUtil.toFixed(lengthUnit.convert(correctParameter.getHeight()),6), p_sheet_middle_center));

				}
			}

			// Base station information
			nRow++;
			// The base section is optional. When it is written, it ends with an extra empty row
			// before the coordinate result.
			tagGnssRefStationItem referenceStation = this.currentRecord.getBaseStation();
			if (referenceStation != null) {
				p_table.addCell(new Label(0, nRow, AppHelper.getStringById(R.string.string_base_information), p_sheet_small));
				p_table.mergeCells(0, nRow++, 1, nRow - 1);

				p_table.addCell(new Label(0, nRow, AppHelper.getStringById(R.string.label_point_detail_base_id), p_sheet_middle_center));
				p_table.addCell(new Label(1, nRow++, "" + referenceStation.getBaseId(), p_sheet_middle_center));

				p_table.addCell(new Label(0, nRow, AppHelper.getStringById(R.string.label_point_detail_latitude), p_sheet_middle_center));
				p_table.addCell(new Label(1, nRow++, latLonFormat.formatLatLon(referenceStation.getLatitude(), AngleFormat.AXIS_NORTH_SOUTH), p_sheet_middle_center));

				p_table.addCell(new Label(0, nRow, AppHelper.getStringById(R.string.label_point_detail_longitude), p_sheet_middle_center));
				p_table.addCell(new Label(1, nRow++, latLonFormat.formatLatLon(referenceStation.getLongitude(), AngleFormat.AXIS_EAST_WEST), p_sheet_middle_center));

				p_table.addCell(new Label(0, nRow, TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.label_point_detail_altitude), lengthUnit.getSymbol()), p_sheet_middle_center));
				p_table.addCell(new Label(1, nRow++, TextUtil.toText(lengthUnit.convert(referenceStation.getAltitude())), p_sheet_middle_center));

				CCoordinateConvert coordinateConvert = new CCoordinateConvert();
				// The record's own coordinate system is used when it has one. Otherwise the
				// current global one converts the base position.
				if (coordinateSystemParam != null) {
					coordinateConvert.setCoordinateSystemParameter(coordinateSystemParam);
				} else {
					coordinateConvert.setCoordinateSystemParameter(CoordSystemManager2.getCoordinateSystemParameter());
				}

				tagBLHCoord baseBLHCoord = new tagBLHCoord();
				baseBLHCoord.setLatitude(referenceStation.getLatitude());
				baseBLHCoord.setLongitude(referenceStation.getLongitude());
				baseBLHCoord.setAltitude(referenceStation.getAltitude());

				tagNEhCoord NEhCoord = new tagNEhCoord();
				// convertBLHToNEh fills NEhCoord in place. This NEhCoord is local to the base
				// block and is separate from the one declared for the final coordinate.
				coordinateConvert.convertBLHToNEh(baseBLHCoord, NEhCoord);

				p_table.addCell(new Label(0, nRow, TextUtil.format2("%s(%s)",
						AppHelper.getStringById(R.string.string_export_field_define_north), lengthUnit.getSymbol()), p_sheet_middle_center));
				p_table.addCell(new Label(1, nRow++, TextUtil.toText(lengthUnit.convert(NEhCoord.getNorth())), p_sheet_middle_center));
				p_table.addCell(new Label(0, nRow, TextUtil.format2("%s(%s)",
						AppHelper.getStringById(R.string.string_export_field_define_east), lengthUnit.getSymbol()), p_sheet_middle_center));
				p_table.addCell(new Label(1, nRow++, TextUtil.toText(lengthUnit.convert(NEhCoord.getEast())), p_sheet_middle_center));
				p_table.addCell(new Label(0, nRow, TextUtil.format2("%s(%s)",
						AppHelper.getStringById(R.string.string_export_field_define_height), lengthUnit.getSymbol()), p_sheet_middle_center));
				p_table.addCell(new Label(1, nRow++, TextUtil.toText(lengthUnit.convert(NEhCoord.getHeight())), p_sheet_middle_center));

				p_table.addCell(new Label(0, nRow, TextUtil.format2("%s(%s)",
						AppHelper.getStringById(R.string.label_point_detail_ref_distance), lengthUnit.getSymbol()), p_sheet_middle_center));
				p_table.addCell(new Label(1, nRow++, TextUtil.toText(lengthUnit.convert(this.currentRecord.getBaseDistance())), p_sheet_middle_center));

				nRow++;
			}

			// Coordinate result
			p_table.addCell(new Label(0, nRow, AppHelper.getStringById(R.string.string_coordinate_result), p_sheet_small));
			// The same left-to-right merge pattern makes a one-row title across columns 0 to 2.
			p_table.mergeCells(0, nRow++, 2, nRow - 1);
			p_table.addCell(new Label(0, nRow, TextUtil.format2("%s(%s)",
					AppHelper.getStringById(R.string.string_export_field_define_north), lengthUnit.getSymbol()), p_sheet_small_center));
			p_table.addCell(new Label(1, nRow, TextUtil.format2("%s(%s)",
					AppHelper.getStringById(R.string.string_export_field_define_east), lengthUnit.getSymbol()), p_sheet_small_center));
			p_table.addCell(new Label(2, nRow++, TextUtil.format2("%s(%s)",
					AppHelper.getStringById(R.string.string_export_field_define_height), lengthUnit.getSymbol()), p_sheet_small_center));
			// This is the current record's final coordinate. It is also the reference that the
			// per-record deltas are measured from.
			tagNEhCoord NEhCoord = this.currentRecord.getNEhCoord();
			tagBLHCoord BLHCoord = this.currentRecord.getBLHCoord();
			p_table.addCell(new Label(0, nRow, TextUtil.toFixed(lengthUnit.convert(NEhCoord.getNorth()), 3), p_sheet_middle_center));
			p_table.addCell(new Label(1, nRow, TextUtil.toFixed(lengthUnit.convert(NEhCoord.getEast()), 3), p_sheet_middle_center));
			p_table.addCell(new Label(2, nRow++, TextUtil.toFixed(lengthUnit.convert(NEhCoord.getHeight()), 3), p_sheet_middle_center));
			p_table.addCell(new Label(0, nRow, AppHelper.getStringById(R.string.string_export_field_define_latitude), p_sheet_small_center));
			p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_export_field_define_longitude), p_sheet_small_center));
			p_table.addCell(new Label(2, nRow++, TextUtil.format2("%s(%s)",
					AppHelper.getStringById(R.string.string_export_field_define_altitude), lengthUnit.getSymbol()), p_sheet_small_center));
			p_table.addCell(new Label(0, nRow, latLonFormat.formatLatLon(BLHCoord.getLatitude(), AngleFormat.AXIS_NORTH_SOUTH), p_sheet_middle_center));
			p_table.addCell(new Label(1, nRow, latLonFormat.formatLatLon(BLHCoord.getLongitude(), AngleFormat.AXIS_EAST_WEST), p_sheet_middle_center));
			p_table.addCell(new Label(2, nRow++, TextUtil.toFixed(lengthUnit.convert(BLHCoord.getAltitude()), 3), p_sheet_middle_center));

			p_table.addCell(new Label(0, nRow, TextUtil.format2("%s(%s)", "X", lengthUnit.getSymbol()), p_sheet_small_center));
			p_table.addCell(new Label(1, nRow, TextUtil.format2("%s(%s)", "Y", lengthUnit.getSymbol()), p_sheet_small_center));
			p_table.addCell(new Label(2, nRow++, TextUtil.format2("%s(%s)", "Z", lengthUnit.getSymbol()), p_sheet_small_center));
			// The one-element arrays receive the results of blhToXyz. They are reused for each
			// best record in the X/Y/Z table below.
			double[] dX = new double[1];
			double[] dY = new double[1];
			double[] dZ = new double[1];
			GeodeticMath.blhToXyz(BLHCoord.getLatitude(), BLHCoord.getLongitude(), BLHCoord.getAltitude(), dX, dY, dZ);
			p_table.addCell(new Label(0, nRow, TextUtil.toText(lengthUnit.convert(dX[0])), p_sheet_middle_center));
			p_table.addCell(new Label(1, nRow, TextUtil.toText(lengthUnit.convert(dY[0])), p_sheet_middle_center));
			p_table.addCell(new Label(2, nRow++, TextUtil.toText(lengthUnit.convert(dZ[0])), p_sheet_middle_center));
			nRow++;



			p_table.addCell(new Label(0, nRow, AppHelper.getStringById(R.string.string_gps_control_point_best_measured_data), p_sheet_small));
			// The best-data title spans four columns: number, north, east and height.
			p_table.mergeCells(0, nRow++, 3, nRow - 1);
			p_table.addCell(new Label(0, nRow, AppHelper.getStringById(R.string.string_number), p_sheet_small_center));
			p_table.addCell(new Label(1, nRow, TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_export_field_define_north), lengthUnit.getSymbol()), p_sheet_small_center));
			p_table.addCell(new Label(2, nRow, TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_export_field_define_east), lengthUnit.getSymbol()), p_sheet_small_center));
			p_table.addCell(new Label(3, nRow++, TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_export_field_define_height), lengthUnit.getSymbol()), p_sheet_small_center));

			// The list is raw, and each element is cast to GnssSurveyRecord where it is used. Any
			// other element type would throw ClassCastException, which the catches below do not
			// handle.
			ArrayList listRecord = getRecords();
			// The three best-data tables use this list. The deltas, statistics and the three
			// record tables use the full list from getRecords.
			ArrayList<GnssSurveyRecord> listControlPointRecord = getBestRecords();

			// The grid, geodetic and XYZ tables loop over the same list in the same order, so a
			// point's rows line up across the three tables.
			for (int i = 0; i < listControlPointRecord.size(); i++) {
				GnssSurveyRecord point = listControlPointRecord.get(i);
				tagNEhCoord Pt = point.getNEhCoord();
				p_table.addCell(new Label(0, nRow, point.getPointName(), p_sheet_middle_center));
				p_table.addCell(new Label(1, nRow, TextUtil.toFixed(lengthUnit.convert(Pt.getNorth()), 3), p_sheet_middle_center));
				p_table.addCell(new Label(2, nRow, TextUtil.toFixed(lengthUnit.convert(Pt.getEast()), 3), p_sheet_middle_center));
				p_table.addCell(new Label(3, nRow++, TextUtil.toFixed(lengthUnit.convert(Pt.getHeight()), 3), p_sheet_middle_center));
			}

			nRow++;
			p_table.addCell(new Label(0, nRow, AppHelper.getStringById(R.string.string_number), p_sheet_small_center));
			p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_export_field_define_latitude), p_sheet_small_center));
			p_table.addCell(new Label(2, nRow, AppHelper.getStringById(R.string.string_export_field_define_longitude), p_sheet_small_center));
			p_table.addCell(new Label(3, nRow++, TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_export_field_define_altitude), lengthUnit.getSymbol()), p_sheet_small_center));

			for (int i = 0; i < listControlPointRecord.size(); i++) {
				GnssSurveyRecord point = listControlPointRecord.get(i);
				tagBLHCoord Pt = point.getBLHCoord();
				p_table.addCell(new Label(0, nRow, point.getPointName(), p_sheet_middle_center));
				p_table.addCell(new Label(1, nRow, latLonFormat.formatLatLon(Pt.getLatitude(), AngleFormat.AXIS_NORTH_SOUTH), p_sheet_middle_center));
				p_table.addCell(new Label(2, nRow, latLonFormat.formatLatLon(Pt.getLongitude(), AngleFormat.AXIS_EAST_WEST), p_sheet_middle_center));
				p_table.addCell(new Label(3, nRow++, TextUtil.toText(lengthUnit.convert(Pt.getAltitude())), p_sheet_middle_center));
			}

			nRow++;
			p_table.addCell(new Label(0, nRow, AppHelper.getStringById(R.string.string_number), p_sheet_small_center));
			p_table.addCell(new Label(1, nRow, TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.label_point_detail_wgs84_X), lengthUnit.getSymbol()), p_sheet_small_center));
			p_table.addCell(new Label(2, nRow, TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.label_point_detail_wgs84_Y), lengthUnit.getSymbol()), p_sheet_small_center));
			p_table.addCell(new Label(3, nRow++, TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.label_point_detail_wgs84_Z), lengthUnit.getSymbol()), p_sheet_small_center));

			for (int i = 0; i < listControlPointRecord.size(); i++) {
				GnssSurveyRecord point = listControlPointRecord.get(i);
				tagBLHCoord Pt = point.getBLHCoord();
				GeodeticMath.blhToXyz(Pt.getLatitude(), Pt.getLongitude(), Pt.getAltitude(), dX, dY, dZ);
				p_table.addCell(new Label(0, nRow, point.getPointName(), p_sheet_middle_center));
				p_table.addCell(new Label(1, nRow, TextUtil.toText(lengthUnit.convert(dX[0])), p_sheet_middle_center));
				p_table.addCell(new Label(2, nRow, TextUtil.toText(lengthUnit.convert(dY[0])), p_sheet_middle_center));
				p_table.addCell(new Label(3, nRow++, TextUtil.toText(lengthUnit.convert(dZ[0])), p_sheet_middle_center));
			}

			nRow++;
			p_table.addCell(new Label(0, nRow, AppHelper.getStringById(R.string.label_rms_error), p_sheet_small));
			p_table.mergeCells(0, nRow++, 3, nRow - 1);
			p_table.addCell(new Label(0, nRow, AppHelper.getStringById(R.string.string_number), p_sheet_small_center));
			p_table.addCell(new Label(1, nRow, "\u0394N(mm)", p_sheet_small_center));
			p_table.addCell(new Label(2, nRow, "\u0394E(mm)", p_sheet_small_center));
			p_table.addCell(new Label(3, nRow++, "\u0394h(mm)", p_sheet_small_center));

			// The ±1e10 seeds are replaced by the first record. The extremes stay in stored units
			// and are converted only when written. With no records, the seeds themselves would
			// reach the output.
			double dRecordMaxNorth = -10000000000.0;
			double dRecordMinNorth = 10000000000.0;
			double dRecordMaxEast = -10000000000.0;
			double dRecordMinEast = 10000000000.0;
			double dRecordMaxHeight = -10000000000.0;
			double dRecordMinHeigh = 10000000000.0;
			double dRecordMaxOff = 0.0;
			double dRecordMaxOffHeight = 0.0;
			int nQualificationCount = 0;
			double dMeanSquare = 0.0;
			// Statistics and deltas cover every record, not only the best ones.
			for (int i = 0; i < listRecord.size(); i++) {
				GnssSurveyRecord point = (GnssSurveyRecord) listRecord.get(i);
				tagNEhCoord Pt = point.getNEhCoord();
				dRecordMaxNorth = Math.max(dRecordMaxNorth, Pt.getNorth());
				dRecordMinNorth = Math.min(dRecordMinNorth, Pt.getNorth());
				dRecordMaxEast = Math.max(dRecordMaxEast, Pt.getEast());
				dRecordMinEast = Math.min(dRecordMinEast, Pt.getEast());
				dRecordMaxHeight = Math.max(dRecordMaxHeight, Pt.getHeight());
				dRecordMinHeigh = Math.min(dRecordMinHeigh, Pt.getHeight());

				// The deltas are taken against NEhCoord, which at this point still holds the
				// current record's final grid coordinate. The record table further down reassigns
				// NEhCoord, so this loop has to stay before that table.
				double dDeltaN = Pt.getNorth() - NEhCoord.getNorth();
				double dDeltaE = Pt.getEast() - NEhCoord.getEast();
				double dDeltaH = Pt.getHeight() - NEhCoord.getHeight();

				// Only north and east form the horizontal offset; the height delta is judged on
				// its own.
				double dOff = Math.sqrt(Math.pow(dDeltaN, 2.0) + Math.pow(dDeltaE, 2.0));
				dMeanSquare += Math.pow(dOff, 2.0);
				dRecordMaxOff = Math.max(dRecordMaxOff, dOff);
				// This keeps the signed vertical delta with the largest magnitude, not the largest
				// value. Deltas of +0.004 and -0.006 leave -0.006, which is written as -6.0.
				if (Math.abs(dRecordMaxOffHeight) < Math.abs(dDeltaH)) {
					dRecordMaxOffHeight = dDeltaH;
				}

				// A record qualifies only when both the horizontal distance and the absolute
				// height delta are within their tolerances. Both limits are inclusive.
				if (dOff <= getHorizontalTolerance() // m
						&& Math.abs(dDeltaH) <= getVerticalTolerance()) // m
				{
					nQualificationCount++;
				}

				p_table.addCell(new Label(0, nRow, point.getPointName(), p_sheet_middle_center));
				// Deltas are multiplied by 1000 to match the mm headers, whatever the project
				// length unit is.
				p_table.addCell(new Label(1, nRow, TextUtil.toFixed(dDeltaN * 1000.0, 1), p_sheet_middle_center));
				p_table.addCell(new Label(2, nRow, TextUtil.toFixed(dDeltaE * 1000.0, 1), p_sheet_middle_center));
				p_table.addCell(new Label(3, nRow++, TextUtil.toFixed(dDeltaH * 1000.0, 1), p_sheet_middle_center));
			}

			// Horizontal RMS is the square root of the mean squared horizontal offset. For offsets
			// of 0.003 and 0.004, the mean square is 0.0000125 and the root is 0.003536, which is
			// written as 3.5 after the ×1000 below.
			double dHRmsError = Math.sqrt(dMeanSquare / (double) (listRecord.size()));
			// This is an integer percentage, truncated: 7 of 9 records gives 77. It relies on
			// listRecord being non-empty, because an integer division by a size of zero throws
			// ArithmeticException.
			int nQualificationRate = nQualificationCount * 100 / listRecord.size();
			nRow++;
			p_table.addCell(new Label(0, nRow, AppHelper.getStringById(R.string.label_statistical_analysis), p_sheet_small));
			p_table.mergeCells(0, nRow++, 1, nRow - 1);
			p_table.addCell(new Label(0, nRow, TextUtil.format2("%s(mm)", AppHelper.getStringById(R.string.string_gps_control_point_mean_square_error)), p_sheet_middle_center));
			p_table.addCell(new Label(1, nRow++, TextUtil.toFixed(dHRmsError * 1000.0, 1), p_sheet_middle_center));
			p_table.addCell(new Label(0, nRow, AppHelper.getStringById(R.string.string_gps_control_point_plane_max), p_sheet_middle_center));
			p_table.addCell(new Label(1, nRow++, TextUtil.toFixed(dRecordMaxOff * 1000.0, 1), p_sheet_middle_center));
			p_table.addCell(new Label(0, nRow, AppHelper.getStringById(R.string.string_gps_control_point_height_max), p_sheet_middle_center));
			p_table.addCell(new Label(1, nRow++, TextUtil.toFixed(dRecordMaxOffHeight * 1000.0, 1), p_sheet_middle_center));
			p_table.addCell(new Label(0, nRow, AppHelper.getStringById(R.string.string_gps_control_point_record_number), p_sheet_middle_center));
			p_table.addCell(new Label(1, nRow++, "" + listRecord.size(), p_sheet_middle_center));
			p_table.addCell(new Label(0, nRow, AppHelper.getStringById(R.string.string_gps_control_point_qualified_point), p_sheet_middle_center));
			p_table.addCell(new Label(1, nRow++, "" + nQualificationCount, p_sheet_middle_center));
			p_table.addCell(new Label(0, nRow, TextUtil.format2("%s(%s)",
					AppHelper.getStringById(R.string.string_gps_control_point_max_north), lengthUnit.getSymbol()), p_sheet_middle_center));
			p_table.addCell(new Label(1, nRow++, TextUtil.toText(lengthUnit.convert(dRecordMaxNorth)), p_sheet_middle_center));
			p_table.addCell(new Label(0, nRow, TextUtil.format2("%s(%s)",
					AppHelper.getStringById(R.string.string_gps_control_point_min_north), lengthUnit.getSymbol()), p_sheet_middle_center));
			p_table.addCell(new Label(1, nRow++, TextUtil.toText(lengthUnit.convert(dRecordMinNorth)), p_sheet_middle_center));
			p_table.addCell(new Label(0, nRow, TextUtil.format2("%s(%s)",
					AppHelper.getStringById(R.string.string_gps_control_point_max_east), lengthUnit.getSymbol()), p_sheet_middle_center));
			p_table.addCell(new Label(1, nRow++, TextUtil.toText(lengthUnit.convert(dRecordMaxEast)), p_sheet_middle_center));
			p_table.addCell(new Label(0, nRow, TextUtil.format2("%s(%s)",
					AppHelper.getStringById(R.string.string_gps_control_point_min_east), lengthUnit.getSymbol()), p_sheet_middle_center));
			p_table.addCell(new Label(1, nRow++, TextUtil.toText(lengthUnit.convert(dRecordMinEast)), p_sheet_middle_center));
			p_table.addCell(new Label(0, nRow, TextUtil.format2("%s(%s)",
					AppHelper.getStringById(R.string.string_gps_control_point_max_height), lengthUnit.getSymbol()), p_sheet_middle_center));
			p_table.addCell(new Label(1, nRow++, TextUtil.toText(lengthUnit.convert(dRecordMaxHeight)), p_sheet_middle_center));
			p_table.addCell(new Label(0, nRow, TextUtil.format2("%s(%s)",
					AppHelper.getStringById(R.string.string_gps_control_point_min_height), lengthUnit.getSymbol()), p_sheet_middle_center));
			p_table.addCell(new Label(1, nRow++, TextUtil.toText(lengthUnit.convert(dRecordMinHeigh)), p_sheet_middle_center));
			p_table.addCell(new Label(0, nRow, AppHelper.getStringById(R.string.string_gps_control_point_qualification_rate), p_sheet_middle_center));
			p_table.addCell(new Label(1, nRow++, "" + nQualificationRate, p_sheet_middle_center));
			// The conclusion depends only on the truncated rate. 3 of 5 gives 60 and passes; 5 of
			// 9 gives 55 and fails.
			p_table.addCell(new Label(0, nRow++, (nQualificationRate >= 60)
					? AppHelper.getStringById(R.string.string_gps_control_point_conclusion_point_can_used)  : AppHelper.getStringById(R.string.string_gps_control_point_conclusion_point_can_not_used), p_sheet_big));
			p_table.mergeCells(0, nRow-1, 1, nRow-1);
			nRow++;

			p_table.addCell(new Label(0, nRow, AppHelper.getStringById(R.string.label_control_point_record), p_sheet_small));
			p_table.mergeCells(0, nRow++, 7, nRow - 1);
			nColumn = 0;
			p_table.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.string_number), p_sheet_small_center));
			p_table.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.string_display_bar_name), p_sheet_small_center));
			p_table.addCell(new Label(nColumn++, nRow, TextUtil.format2("%s(%s)",
					AppHelper.getStringById(R.string.string_export_field_define_north), lengthUnit.getSymbol()), p_sheet_small_center));
			p_table.addCell(new Label(nColumn++, nRow, TextUtil.format2("%s(%s)",
					AppHelper.getStringById(R.string.string_export_field_define_east), lengthUnit.getSymbol()), p_sheet_small_center));
			p_table.addCell(new Label(nColumn++, nRow, TextUtil.format2("%s(%s)",
					AppHelper.getStringById(R.string.string_export_field_define_height), lengthUnit.getSymbol()), p_sheet_small_center));
			p_table.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.string_export_field_define_latitude), p_sheet_small_center));
			p_table.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.string_export_field_define_longitude), p_sheet_small_center));
			p_table.addCell(new Label(nColumn++, nRow++, TextUtil.format2("%s(%s)",
					AppHelper.getStringById(R.string.string_export_field_define_altitude), lengthUnit.getSymbol()), p_sheet_small_center));

			// This loop overwrites NEhCoord and BLHCoord with each record's values. Anything that
			// needs the current record's coordinates must run before it.
			for (int i = 0; i < listRecord.size(); i++) {
				GnssSurveyRecord point = (GnssSurveyRecord) listRecord.get(i);
				NEhCoord = point.getNEhCoord();
				BLHCoord = point.getBLHCoord();

				nColumn = 0;
				// The number column is the zero-based index into listRecord, so it matches across
				// the three record tables.
				p_table.addCell(new Label(nColumn++, nRow, "" + i, p_sheet_middle_center));
				p_table.addCell(new Label(nColumn++, nRow, point.getPointName(), p_sheet_middle_center));
				p_table.addCell(new Label(nColumn++, nRow, TextUtil.toText(lengthUnit.convert(NEhCoord.getNorth())), p_sheet_middle_center));
				p_table.addCell(new Label(nColumn++, nRow, TextUtil.toText(lengthUnit.convert(NEhCoord.getEast())), p_sheet_middle_center));
				p_table.addCell(new Label(nColumn++, nRow, TextUtil.toText(lengthUnit.convert(NEhCoord.getHeight())), p_sheet_middle_center));

				p_table.addCell(new Label(nColumn++, nRow, latLonFormat.formatLatLon(BLHCoord.getLatitude(), AngleFormat.AXIS_NORTH_SOUTH), p_sheet_middle_center));
				p_table.addCell(new Label(nColumn++, nRow, latLonFormat.formatLatLon(BLHCoord.getLongitude(), AngleFormat.AXIS_EAST_WEST), p_sheet_middle_center));
				p_table.addCell(new Label(nColumn++, nRow++, TextUtil.toText(lengthUnit.convert(BLHCoord.getAltitude())), p_sheet_middle_center));
			}

			nRow++;
			p_table.addCell(new Label(0, nRow, AppHelper.getStringById(R.string.label_observation_message), p_sheet_small));
			p_table.mergeCells(0, nRow++, 7, nRow - 1);
			nColumn = 0;
			p_table.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.string_number), p_sheet_small_center));
			p_table.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.string_display_bar_name), p_sheet_small_center));
			p_table.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.string_observation_time), p_sheet_small_center));
			p_table.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.label_point_detail_pdop), p_sheet_small_center));
			p_table.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.label_point_detail_hdop), p_sheet_small_center));
			p_table.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.label_point_detail_vdop), p_sheet_small_center));
			p_table.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.string_export_field_define_track_sat), p_sheet_small_center));
			p_table.addCell(new Label(nColumn++, nRow++, AppHelper.getStringById(R.string.string_export_field_define_solution_sat), p_sheet_small_center));

			for (int i = 0; i < listRecord.size(); i++) {
				GnssSurveyRecord point = (GnssSurveyRecord) listRecord.get(i);
				nColumn = 0;
				p_table.addCell(new Label(nColumn++, nRow, "" + i, p_sheet_middle_center));
				p_table.addCell(new Label(nColumn++, nRow, point.getPointName(), p_sheet_middle_center));
				p_table.addCell(new Label(nColumn++, nRow, point.getObservationTime().toString(), p_sheet_middle_center));
				p_table.addCell(new Label(nColumn++, nRow, TextUtil.toText(point.getPdop()), p_sheet_middle_center));
				p_table.addCell(new Label(nColumn++, nRow, TextUtil.toText(point.getHdop()), p_sheet_middle_center));
				p_table.addCell(new Label(nColumn++, nRow, TextUtil.toText(point.getVdop()), p_sheet_middle_center));
				p_table.addCell(new Label(nColumn++, nRow, TextUtil.toCountText(point.getTrackedSatellites()), p_sheet_middle_center));// tracked satellites
				p_table.addCell(new Label(nColumn++, nRow++, TextUtil.toCountText(point.getSolvedSatellites()), p_sheet_middle_center));// solution satellites
			}

			nRow++;
			p_table.addCell(new Label(0, nRow, AppHelper.getStringById(R.string.string_rtk_calculate_message), p_sheet_small));
			p_table.mergeCells(0, nRow++, 6, nRow - 1);
			nColumn = 0;
			p_table.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.string_number), p_sheet_small_center));
			p_table.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.string_display_bar_name), p_sheet_small_center));
			p_table.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.string_solution), p_sheet_small_center));
			p_table.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.label_point_detail_hrms), p_sheet_small_center));
			p_table.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.label_point_detail_vrms), p_sheet_small_center));
			p_table.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.string_cut_angle), p_sheet_small_center));
			p_table.addCell(new Label(nColumn++, nRow++, AppHelper.getStringById(R.string.label_point_detail_diff_delay), p_sheet_small_center));// differential delay

			for (int i = 0; i < listRecord.size(); i++) {
				GnssSurveyRecord point = (GnssSurveyRecord) listRecord.get(i);
				nColumn = 0;
				p_table.addCell(new Label(nColumn++, nRow, "" + i, p_sheet_middle_center));
				p_table.addCell(new Label(nColumn++, nRow, point.getPointName(), p_sheet_middle_center));
				p_table.addCell(new Label(nColumn++, nRow, point.getSolutionName(), p_sheet_middle_center));
				p_table.addCell(new Label(nColumn++, nRow, TextUtil.toText(lengthUnit.convert(point.getHrms())), p_sheet_middle_center));
				p_table.addCell(new Label(nColumn++, nRow, TextUtil.toText(lengthUnit.convert(point.getVrms())), p_sheet_middle_center));
				// The cut angle comes from the current record and is repeated on every row.
				p_table.addCell(new Label(nColumn++, nRow, currentRecord.getCutAngle()+"", p_sheet_middle_center));
				// Age of differential is rounded up. For example, 1.2 becomes 2.
				p_table.addCell(new Label(nColumn++, nRow, "" + TextUtil.toIntText(Math.ceil(point.getAgeOfDiff()), true), p_sheet_middle_center));// differential delay
				nRow++;
			}

			// Called once for each index from 0 to nRow - 1 with 20 * 18 = 360. Anything appended
			// to the sheet after this loop is not covered.
			for (int i = 0; i < nRow; i++) {
				p_table.c(i, 20 * 18);
			}
			// Indices 0 to 7 each get 4 * 6 = 24, matching the eight columns spanned by the widest
			// titles and tables.
			p_table.e(0, 4 * 6);
			p_table.e(1, 4 * 6);
			p_table.e(2, 4 * 6);
			p_table.e(3, 4 * 6);
			p_table.e(4, 4 * 6);
			p_table.e(5, 4 * 6);
			p_table.e(6, 4 * 6);
			p_table.e(7, 4 * 6);

			p_Report.e();
			// An exception here is only printed, so the method still returns true.
			try {
				p_Report.c();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			AppHelper.logDebug(strFileName);
		}
		catch (WriteException e) {
			e.printStackTrace();
			return false;
		}
		catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		finally {
			// This runs on every exit path, including the false returns from the catches above.
			// Any exception raised here is printed and not rethrown.
			if (p_Report != null) {
				try {
					p_Report.c();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

		return true;
	}
}
