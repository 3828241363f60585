package com.melvilor.project.format;

import com.alpha.surpro.R;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.AppHelper;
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
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.record.CoordSystemRecord;
import com.melvilor.survey.record.PointRecord3;
import app.event.SimpleEventPoster;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Writes project data to an HTML report. The cancelled flag is read once per exported record and
 * decides whether the finished file is kept.
 */
public class FormatFieldList extends DataFormat
{
   
	//记录数据ID
	private ArrayList<Long>     recordIds = new ArrayList<>();


	
	//中断保存标记
	private boolean             cancelled = false;

	/**
	 * 导出为HTML报告
	 * @param recordsId       记录ID表
	 * @param strFileName     导出数据文件名
	 * @param bLayerMode      是否输出详细数据列表
	 * @param strReportTitle  报告标题, 为空时使用默认标题
	 * @return 是否导出成功
	 */
	public boolean exportHtmlReport(ArrayList<Long> recordsId, String strFileName, boolean bLayerMode, String strReportTitle)
	{
		// A blank name returns false before any file is created. A null name or title throws,
		// because both are used without a check.
		strFileName = strFileName.trim();
		if (strFileName.isEmpty())
		{
			return false;
		}

		try
		{
			//创建导出数据
			File fileData = new File(strFileName);
			// Creating the file first is not needed for a fresh export; the stream opened next
			// creates the file if it is absent and truncates it if it exists. A previous report at
			// the same path is therefore replaced.
			if (!fileData.exists())
			{
				fileData.createNewFile();
			}
			
			// Every part of the page goes through this one stream in document order: head, project
			// table, coordinate-system table, point table, footer.
			FileOutputStream fileStream = new FileOutputStream(strFileName);
			
			String strContent = "<head>\r\n";
			strContent += "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />\r\n";
			strContent += "<title>" + AppHelper.getStringById(R.string.string_gps_report) + "</title>\r\n";
			strContent += "<style type=\"text/css\">\r\n";
			strContent += "<!--\r\n";
			strContent += ".STYLE4 {color: #FF0000}\r\n";
			strContent += ".STYLE5 {color: #225AD9}\r\n";
			strContent += ".STYLE_CAPTION {font-size:18;color:#225AD9;}\r\n";
			strContent += "-->\r\n";
			strContent += "</style>\r\n";
			strContent += "</head>\r\n\r\n";
			
			// getBytes() uses the platform default charset. It must stay UTF-8 to agree with the
			// charset declared in the meta tag above, or non-ASCII labels and names are misread.
			fileStream.write(strContent.getBytes());
			
			strContent = "<body>\r\n";
			// An empty title falls back to the default report name; any other title is used as
			// given.
			strContent += String.format("<h3 align=\"center\" class=\"STYLE5\">%s</h2>\r\n", strReportTitle.isEmpty() ? AppHelper.getStringById(R.string.label_format_export_name_dol_csv) : strReportTitle);
			
			//输出格式及单位
			AngleFormat outputFormat = getOutputCoordSystem();
			// outputFormat formats latitudes and longitudes with a hemisphere axis. outputFormat2
			// formats grid angle, azimuth and convergence. outputUnits converts every value held
			// in metres and supplies the unit suffix shown in column headers, so header and value
			// always use the same unit.
			AngleFormat outputFormat2 = getCoordSystem();
			UnitType outputUnits = getHeightDatum();
			
			//工程信息
			strContent += "<table border=\"1\" bgcolor=\"#c9daf8\" cellspacing=\"0\" cellpadding=\"4\">\r\n";
			strContent += "<caption class=\"STYLE_CAPTION\">" + AppHelper.getStringById(R.string.label_info) + "</caption>\r\n";
			strContent += "<tr>\r\n";
			strContent += "<th >" + AppHelper.getStringById(R.string.label_project_name) + "</th>\r\n";
			strContent += String.format("<td>%s</td>\r\n", ProjectManager.getInstance().getProjectName2());
			strContent += "</tr>\r\n";

			strContent += "<tr>\r\n";
			strContent += "<th >" + AppHelper.getStringById(R.string.label_operator) + "</th>\r\n";
			strContent += String.format("<td>%s</td>\r\n", ProjectManager.getInstance().getOperator());
			strContent += "</tr>\r\n";

			strContent += "<tr>\r\n";
			strContent += "<th >" + AppHelper.getStringById(R.string.label_report_time) + "</th>\r\n";
			// The report time is the device's current local time when the export starts.
			strContent += String.format("<td>%s</td>\r\n", TextUtil.formatDate("yyyy-MM-dd HH:mm:ss", Calendar.getInstance().getTime()));
			strContent += "</tr>\r\n";

			strContent += "<tr>\r\n";
			strContent += "<th >" + AppHelper.getStringById(R.string.string_project_remark) + "</th>\r\n";
			strContent += String.format("<td>%s</td>\r\n", ProjectManager.getInstance().getRemark());
			strContent += "</tr>\r\n";
			strContent += "</table>\r\n";
			
			fileStream.write(strContent.getBytes());
					
			// >>>>>>>>>>>>>>>>>>>>>>> 坐标系统信息
			tagCoordinateSystemParameter sysParam = CoordSystemManager2.getInstance().getCurrentParameter();
			// With no current coordinate-system parameter the whole system table is skipped. The
			// project table and the point table are still written.
			if (sysParam != null)
			{
				// One builder serves every coordinate-system section. After each section it is
				// written and cleared with setLength(0), so nothing is written twice. 4096 is only
				// the starting capacity.
				StringBuilder stringBuilder = new StringBuilder(4096);
				stringBuilder.append("</br>\r\n</br>\r\n");
				stringBuilder.append("<table border=\"1\" bgcolor=\"#c9daf8\" cellspacing=\"0\" cellpadding=\"4\">\r\n");
				stringBuilder.append("<caption class=\"STYLE_CAPTION\">");
				stringBuilder.append(AppHelper.getStringById(R.string.title_coordinate_system_parameter));
				stringBuilder.append("</caption>\r\n");
				
				stringBuilder.append("<tr>\r\n");
				stringBuilder.append("<th>");
				stringBuilder.append(AppHelper.getStringById(R.string.string_coordinate_system_name));
				stringBuilder.append("</th>\r\n");
				stringBuilder.append("<td colspan=\"2\">");
				stringBuilder.append(sysParam.getName());
				stringBuilder.append("</td>");
				stringBuilder.append("</tr>\r\n");

				//椭球参数
				tagEllipsoidParameter ellipsoidParam = sysParam.getEllipsoid();
				stringBuilder.append("<tr>\r\n");
				// Rowspan 3 covers exactly the name, semi-major axis and 1/f rows of this section.
				stringBuilder.append("<th rowspan=\"3\">");
				stringBuilder.append(AppHelper.getStringById(R.string.title_ellipsoid_param));
				stringBuilder.append("</th>\r\n");
				stringBuilder.append("<th>");
				stringBuilder.append(AppHelper.getStringById(R.string.string_ellipsoid_name));
				stringBuilder.append("</th>\r\n");
				stringBuilder.append("<td>");
				stringBuilder.append(ellipsoidParam.getName());
				stringBuilder.append("</td>");
				stringBuilder.append("</tr>\r\n");
				stringBuilder.append("<tr>\r\n");
				stringBuilder.append("<th>");
				// Suffix and converted value both come from outputUnits, so changing the unit
				// changes header and number together.
				stringBuilder.append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_ellipsoid_axis), outputUnits.getSuffix()));
				stringBuilder.append("</th>\r\n");
				stringBuilder.append("<td>");
				// The axis is held in metres and converted to the output unit named in the
				// header's suffix.
				stringBuilder.append(TextUtil.formatFixed(outputUnits.fromMeters(ellipsoidParam.getSemiMajorAxis()), 6, true));
				stringBuilder.append("</td>\r\n");
				stringBuilder.append("</tr>\r\n");
				stringBuilder.append("<tr>\r\n");
				stringBuilder.append("<th>");
				stringBuilder.append(AppHelper.getStringById(R.string.string_ellipsoid_1_f));
				stringBuilder.append("</th>\r\n");
				stringBuilder.append("<td>");
				// This value has no unit, so it skips outputUnits and no suffix appears in its
				// header.
				stringBuilder.append(TextUtil.formatFixed(ellipsoidParam.getFlattening(), 12, true));
				stringBuilder.append("</td>\r\n");
				stringBuilder.append("</tr>\r\n");
				
				fileStream.write(stringBuilder.toString().getBytes());
				stringBuilder.setLength(0);

				//投影参数
				tagProjectParameter projectParam = sysParam.getProjectParam();
				// All projection strings are formatted once here, before the switch, whether or
				// not the chosen case uses them.
				final double dCentralMeridian = projectParam.getCentralMeridian();
				String strCentralMeridian = outputFormat.formatSigned(dCentralMeridian, AngleFormat.AXIS_EAST_WEST, 6, true);
				String strReferenceLatitude = outputFormat.formatSigned(projectParam.getReferenceLatitude(), AngleFormat.AXIS_NORTH_SOUTH, 6, true);
				String strLatitude1 = outputFormat.formatSigned(projectParam.getParallel1(), AngleFormat.AXIS_NORTH_SOUTH, 6, true);
				String strLatitude2 = outputFormat.formatSigned(projectParam.getParallel2(), AngleFormat.AXIS_NORTH_SOUTH, 6, true);
				// Grid angle and azimuth use outputFormat2 with MODE_DEFAULT rather than a
				// north/south or east/west axis.
				String strAngle1 = outputFormat2.formatSigned(projectParam.getGridAngle(), AngleFormat.MODE_DEFAULT, 6, true);
				String strAngle2 = outputFormat2.formatSigned(projectParam.getAzimuth(), AngleFormat.MODE_DEFAULT, 6, true);
				// Each case opens its section with a header whose rowspan must equal the number of
				// rows that case appends, or the label column of the following sections shifts.
				// 2SP writes 7 rows: type, false northing, false easting, reference longitude,
				// reference latitude and both parallels. Adding or dropping a row in any case
				// means changing its rowspan to match.
				switch (projectParam.getProjectionType())
				{
				case PRJ_LAMBERT_CONFORMAL_CONIC_2SP:
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th rowspan=\"7\">");
					stringBuilder.append(AppHelper.getStringById(R.string.title_project_param));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.string_projection_type));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(CoordSystemLabels.getProjectionTypeName(projectParam.getProjectionType()));
					stringBuilder.append("</td>");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_northing), outputUnits.getSuffix()));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(TextUtil.formatDouble(outputUnits.fromMeters(projectParam.getFalseNorthing())));
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_easting), outputUnits.getSuffix()));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(TextUtil.formatDouble(outputUnits.fromMeters(projectParam.getFalseEasting())));
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.string_projection_reference_longitude));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(strCentralMeridian);
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.string_projection_reference_latitude));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(strReferenceLatitude);
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.string_projection_parallel1));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(strLatitude1);
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.string_projection_parallel2));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(strLatitude2);
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					break;

				// These three share 6 rows: type, central meridian, false northing, false easting,
				// scale and reference latitude.
				case PRJ_LAMBERT_CONFORMAL_CONIC_1SP:
				case PRJ_STEREA:
				case PRJ_STERE:
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th rowspan=\"6\">");
					stringBuilder.append(AppHelper.getStringById(R.string.title_project_param));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.string_projection_type));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(CoordSystemLabels.getProjectionTypeName(projectParam.getProjectionType()));
					stringBuilder.append("</td>");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.string_projection_central_meridian));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(strCentralMeridian);
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_northing), outputUnits.getSuffix()));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(TextUtil.formatDouble(outputUnits.fromMeters(projectParam.getFalseNorthing())));
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_easting), outputUnits.getSuffix()));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(TextUtil.formatDouble(outputUnits.fromMeters(projectParam.getFalseEasting())));
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.string_projection_scale));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(TextUtil.formatDouble(projectParam.getScale(),10));
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.string_projection_reference_latitude));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(strReferenceLatitude);
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					break;

				// UTM writes only 3 rows: type, central meridian and false northing. No false
				// easting or scale row is written here.
				case PRJ_UTM:
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th rowspan=\"3\">");
					stringBuilder.append(AppHelper.getStringById(R.string.title_project_param));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.string_projection_type));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(CoordSystemLabels.getProjectionTypeName(projectParam.getProjectionType()));
					stringBuilder.append("</td>");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.string_projection_central_meridian));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(strCentralMeridian);
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_northing), outputUnits.getSuffix()));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(TextUtil.formatDouble(outputUnits.fromMeters(projectParam.getFalseNorthing())));
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					break;

				// These write 7 rows: type, central meridian, false northing, false easting,
				// scale, projection height and reference latitude.
				case ProjectType_Gauss_3:
				case ProjectType_Gauss_6:
				case PRJ_TRANSVERSE_MERCATOR:
				case PRJ_TRANSVERSE_MERCATOR_SOUTH:
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th rowspan=\"7\">");
					stringBuilder.append(AppHelper.getStringById(R.string.title_project_param));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.string_projection_type));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(CoordSystemLabels.getProjectionTypeName(projectParam.getProjectionType()));
					stringBuilder.append("</td>");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.string_projection_central_meridian));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(strCentralMeridian);
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_northing), outputUnits.getSuffix()));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(TextUtil.formatDouble(outputUnits.fromMeters(projectParam.getFalseNorthing())));
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_easting), outputUnits.getSuffix()));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(TextUtil.formatDouble(outputUnits.fromMeters(projectParam.getFalseEasting())));
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.string_projection_scale));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(TextUtil.formatDouble(projectParam.getScale(),10));
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.string_projection_projection_height));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					// Unlike the Cassini and default branches, the projection height here is
					// printed as stored, with four decimals and no unit suffix in its header.
					stringBuilder.append(TextUtil.formatDouble(projectParam.getProjectionHeight(),4));
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.string_projection_reference_latitude));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(strReferenceLatitude);
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					break;

				// Only the type row is written, so the rowspan is 1.
				case ProjectType_Romania_30:
				case ProjectType_Romania_70:
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th rowspan=\"1\">");
					stringBuilder.append(AppHelper.getStringById(R.string.title_project_param));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.string_projection_type));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(CoordSystemLabels.getProjectionTypeName(projectParam.getProjectionType()));
					stringBuilder.append("</td>");
					stringBuilder.append("</tr>\r\n");
					break;

				// SOMERC writes 6 rows. It uses no central-meridian row; strCentralMeridian is
				// shown under the reference-longitude label instead.
				case PRJ_SOMERC:
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th rowspan=\"6\">");
					stringBuilder.append(AppHelper.getStringById(R.string.title_project_param));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.string_projection_type));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(CoordSystemLabels.getProjectionTypeName(projectParam.getProjectionType()));
					stringBuilder.append("</td>");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_northing), outputUnits.getSuffix()));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(TextUtil.formatDouble(outputUnits.fromMeters(projectParam.getFalseNorthing())));
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_easting), outputUnits.getSuffix()));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(TextUtil.formatDouble(outputUnits.fromMeters(projectParam.getFalseEasting())));
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.string_projection_scale));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(TextUtil.formatDouble(projectParam.getScale(),10));
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.string_projection_reference_longitude));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(strCentralMeridian);
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.string_projection_reference_latitude));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(strReferenceLatitude);
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					break;

				// Cassini writes 6 rows, with no scale row. Its projection height goes through
				// outputUnits with six decimals.
				case PRJ_CASSINI:
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th rowspan=\"6\">");
					stringBuilder.append(AppHelper.getStringById(R.string.title_project_param));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.string_projection_type));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(CoordSystemLabels.getProjectionTypeName(projectParam.getProjectionType()));
					stringBuilder.append("</td>");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.string_projection_central_meridian));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(strCentralMeridian);
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_northing), outputUnits.getSuffix()));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(TextUtil.formatDouble(outputUnits.fromMeters(projectParam.getFalseNorthing())));
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_easting), outputUnits.getSuffix()));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(TextUtil.formatDouble(outputUnits.fromMeters(projectParam.getFalseEasting())));
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_projection_height), outputUnits.getSuffix()));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(TextUtil.formatDouble(outputUnits.fromMeters(projectParam.getProjectionHeight()), 6));
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.string_projection_reference_latitude));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(strReferenceLatitude);
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					break;

				// OMERC writes 8 rows. It is the only case that uses strAngle1 (grid angle);
				// strAngle2 (azimuth) also appears under Krovak.
				case PRJ_OMERC:
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th rowspan=\"8\">");
					stringBuilder.append(AppHelper.getStringById(R.string.title_project_param));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.string_projection_type));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(CoordSystemLabels.getProjectionTypeName(projectParam.getProjectionType()));
					stringBuilder.append("</td>");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_northing), outputUnits.getSuffix()));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(TextUtil.formatDouble(outputUnits.fromMeters(projectParam.getFalseNorthing())));
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_easting), outputUnits.getSuffix()));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(TextUtil.formatDouble(outputUnits.fromMeters(projectParam.getFalseEasting())));
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.string_projection_scale));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(TextUtil.formatDouble(projectParam.getScale(),10));
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.string_projection_reference_longitude));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(strCentralMeridian);
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.string_projection_reference_latitude));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(strReferenceLatitude);
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.string_projection_grid_angle));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(strAngle1);
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.string_projection_azimuth));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(strAngle2);
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					break;

				// Krovak writes 8 rows. The single parallel row reuses strLatitude1, the value
				// formatted from getParallel1().
				case PRJ_KROVAK:
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th rowspan=\"8\">");
					stringBuilder.append(AppHelper.getStringById(R.string.title_project_param));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.string_projection_type));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(CoordSystemLabels.getProjectionTypeName(projectParam.getProjectionType()));
					stringBuilder.append("</td>");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_northing), outputUnits.getSuffix()));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(TextUtil.formatDouble(outputUnits.fromMeters(projectParam.getFalseNorthing())));
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_easting), outputUnits.getSuffix()));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(TextUtil.formatDouble(outputUnits.fromMeters(projectParam.getFalseEasting())));
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.string_projection_scale));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(TextUtil.formatDouble(projectParam.getScale(),10));
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.string_projection_reference_longitude));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(strCentralMeridian);
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.string_projection_reference_latitude));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(strReferenceLatitude);
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.string_projection_parallel));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(strLatitude1);
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.string_projection_azimuth));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(strAngle2);
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					break;

				// Any other projection type writes 7 rows, the same set as the Gauss and
				// transverse Mercator group. The projection height is unit-converted with six
				// decimals.
				default:
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th rowspan=\"7\">");
					stringBuilder.append(AppHelper.getStringById(R.string.title_project_param));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.string_projection_type));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(CoordSystemLabels.getProjectionTypeName(projectParam.getProjectionType()));
					stringBuilder.append("</td>");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.string_projection_central_meridian));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(strCentralMeridian);
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_northing), outputUnits.getSuffix()));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(TextUtil.formatDouble(outputUnits.fromMeters(projectParam.getFalseNorthing())));
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_easting), outputUnits.getSuffix()));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(TextUtil.formatDouble(outputUnits.fromMeters(projectParam.getFalseEasting())));
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.string_projection_scale));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(TextUtil.formatDouble(projectParam.getScale(),10));
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_projection_height), outputUnits.getSuffix()));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(TextUtil.formatDouble(outputUnits.fromMeters(projectParam.getProjectionHeight()),6));
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.string_projection_reference_latitude));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(strReferenceLatitude);
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					break;
				}
				
				fileStream.write(stringBuilder.toString().getBytes());
				stringBuilder.setLength(0);

				//ITRF参数
				tagItrfParameter itrfParam = sysParam.getItrfParam();
				// The ITRF section is left out entirely for TYPE_ITRF_NULL. Its rowspan is 5 with
				// velocities (type, epoch, Vx, Vy, Vz) and 2 without.
				if (itrfParam.getType() != ItrfType.TYPE_ITRF_NULL)
				{
					boolean bHasVelocity = itrfParam.hasVelocity();
					
					stringBuilder.append("<tr>\r\n");
					if (bHasVelocity)
					{
						stringBuilder.append("<th rowspan=\"5\">");
						stringBuilder.append(AppHelper.getStringById(R.string.title_itrf_param));
						stringBuilder.append("</th>\r\n");
					}
					else
					{
						stringBuilder.append("<th rowspan=\"2\">");
						stringBuilder.append(AppHelper.getStringById(R.string.title_itrf_param));
						stringBuilder.append("</th>\r\n");
					}
					
					String strITRF = CoordSystemLabels.getItrfTypeName(itrfParam.getType());
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.label_itrf_type));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(strITRF);
					stringBuilder.append("</td>");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.label_src_ellipsoid_itrf_eph));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(TextUtil.formatDouble(itrfParam.getEpoch()));
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					
					if (bHasVelocity)
					{
						stringBuilder.append("<tr>\r\n");
						stringBuilder.append("<th>");
						// The velocity headers carry a fixed "mm" label, and the values are
						// printed as stored, not through outputUnits.
						stringBuilder.append("Vx(mm)");
						stringBuilder.append("</th>\r\n");
						stringBuilder.append("<td>");
						stringBuilder.append(TextUtil.formatDouble(itrfParam.getVx()));
						stringBuilder.append("</td>\r\n");
						stringBuilder.append("</tr>\r\n");
						stringBuilder.append("<tr>\r\n");
						stringBuilder.append("<th>");
						stringBuilder.append("Vy(mm)");
						stringBuilder.append("</th>\r\n");
						stringBuilder.append("<td>");
						stringBuilder.append(TextUtil.formatDouble(itrfParam.getVy()));
						stringBuilder.append("</td>\r\n");
						stringBuilder.append("</tr>\r\n");
						stringBuilder.append("<tr>\r\n");
						stringBuilder.append("<th>");
						stringBuilder.append("Vz(mm)");
						stringBuilder.append("</th>\r\n");
						stringBuilder.append("<td>");
						stringBuilder.append(TextUtil.formatDouble(itrfParam.getVz()));
						stringBuilder.append("</td>\r\n");
						stringBuilder.append("</tr>\r\n");
					}
					
					fileStream.write(stringBuilder.toString().getBytes());
					stringBuilder.setLength(0);
				}
				
				//基准转换参数
				tagDatumTransformParameter datumParam = sysParam.getDatumParam();
				// The datum section is left out entirely for TYPE_DATUM_NULL.
				if (datumParam.getType() != DatumType.TYPE_DATUM_NULL)
				{
					String strDatumTransformType = CoordSystemLabels.getDatumTypeName(datumParam.getType());
					
					stringBuilder.append("<tr>\r\n");
					// The datum rowspan counts the type row plus every row written below.
					// Molodensky gives 4: type, dx, dy, dz. The two *_ORIGIN types give 11: those
					// 4, plus three rotations, scale and X0/Y0/Z0. Every other type gives 8.
					if (datumParam.getType() == DatumType.TYPE_DATUM_MOLODENSKY)
					{
						stringBuilder.append("<th rowspan=\"4\">");
					}
					else if (datumParam.getType() == DatumType.TYPE_DATUM_BURSA_ORIGIN || datumParam.getType() == DatumType.TYPE_DATUM_HELMERT_ORIGIN)
					{
						stringBuilder.append("<th rowspan=\"11\">");
					}
					else
					{
						stringBuilder.append("<th rowspan=\"8\">");
					}
					
					stringBuilder.append(AppHelper.getStringById(R.string.title_coord_system_datum_convert));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.string_seven_parameter_mode));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(strDatumTransformType);
					stringBuilder.append("</td>");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_seven_parameter_dx), outputUnits.getSuffix()));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(TextUtil.formatFixed(outputUnits.fromMeters(datumParam.getDx()), 6, true));
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_seven_parameter_dy), outputUnits.getSuffix()));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(TextUtil.formatFixed(outputUnits.fromMeters(datumParam.getDy()), 6, true));
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_seven_parameter_dz), outputUnits.getSuffix()));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(TextUtil.formatFixed(outputUnits.fromMeters(datumParam.getDz()), 6, true));
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					
					// Rotations and scale are written for every datum type except Molodensky. This
					// matches the 4-row rowspan given to Molodensky above.
					if ((datumParam.getType() != DatumType.TYPE_DATUM_MOLODENSKY) && (datumParam.getType() != DatumType.TYPE_DATUM_NULL))
					{
						//布尔沙模型的旋转参数大于60秒时标记为红色
						if (((datumParam.getType() == DatumType.TYPE_DATUM_BURSA) || (datumParam.getType() == DatumType.TYPE_DATUM_BURSA_ORIGIN)) && (Math.abs(datumParam.getRx() * 60) > 1.0))
						{
							// This red row is reached only for Bursa types whose Rx times 60
							// exceeds 1.0. Since the value is printed times 3600 as seconds, the
							// test is the 60-second limit stated above. For example, Rx = 0.02
							// gives 0.02 × 60 = 1.2 > 1.0, and the cell shows 72.000000 in the
							// STYLE4 red class.
							stringBuilder.append("<tr>\r\n");
							stringBuilder.append("<th>");
							stringBuilder.append(AppHelper.getStringById(R.string.string_seven_parameter_rx));
							stringBuilder.append("</th>\r\n");
							stringBuilder.append("<td class=\"STYLE4\">");
							stringBuilder.append(TextUtil.formatFixed(datumParam.getRx() * 3600, 6, true));
							stringBuilder.append("</td>\r\n");
							stringBuilder.append("</tr>\r\n");
						}
						else
						{
							stringBuilder.append("<tr>\r\n");
							stringBuilder.append("<th>");
							stringBuilder.append(AppHelper.getStringById(R.string.string_seven_parameter_rx));
							stringBuilder.append("</th>\r\n");
							stringBuilder.append("<td>");
							stringBuilder.append(TextUtil.formatFixed(datumParam.getRx() * 3600, 6, true));
							stringBuilder.append("</td>\r\n");
							stringBuilder.append("</tr>\r\n");
						}
						
						if (((datumParam.getType() == DatumType.TYPE_DATUM_BURSA) || (datumParam.getType() == DatumType.TYPE_DATUM_BURSA_ORIGIN)) && (Math.abs(datumParam.getRy() * 60) > 1.0))
						{
							// Same 60-second test as Rx. Ry = 0.01 gives 0.6, which stays
							// uncoloured and prints as 36.000000.
							stringBuilder.append("<tr>\r\n");
							stringBuilder.append("<th>");
							stringBuilder.append(AppHelper.getStringById(R.string.string_seven_parameter_ry));
							stringBuilder.append("</th>\r\n");
							stringBuilder.append("<td class=\"STYLE4\">");
							stringBuilder.append(TextUtil.formatFixed(datumParam.getRy() * 3600, 6, true));
							stringBuilder.append("</td>\r\n");
							stringBuilder.append("</tr>\r\n");
						}
						else
						{
							stringBuilder.append("<tr>\r\n");
							stringBuilder.append("<th>");
							stringBuilder.append(AppHelper.getStringById(R.string.string_seven_parameter_ry));
							stringBuilder.append("</th>\r\n");
							stringBuilder.append("<td>");
							stringBuilder.append(TextUtil.formatFixed(datumParam.getRy() * 3600, 6, true));
							stringBuilder.append("</td>\r\n");
							stringBuilder.append("</tr>\r\n");
						}

						if (((datumParam.getType() == DatumType.TYPE_DATUM_BURSA) || (datumParam.getType() == DatumType.TYPE_DATUM_BURSA_ORIGIN)) && (Math.abs(datumParam.getRz() * 60) > 1.0))
						{
							// Same 60-second test for Rz. Exactly one minute (0.016666...) is not
							// greater than 1.0 after times 60 and is not coloured.
							stringBuilder.append("<tr>\r\n");
							stringBuilder.append("<th>");
							stringBuilder.append(AppHelper.getStringById(R.string.string_seven_parameter_rz));
							stringBuilder.append("</th>\r\n");
							stringBuilder.append("<td class=\"STYLE4\">");
							stringBuilder.append(TextUtil.formatFixed(datumParam.getRz() * 3600, 6, true));
							stringBuilder.append("</td>\r\n");
							stringBuilder.append("</tr>\r\n");
						}
						else
						{
							stringBuilder.append("<tr>\r\n");
							stringBuilder.append("<th>");
							stringBuilder.append(AppHelper.getStringById(R.string.string_seven_parameter_rz));
							stringBuilder.append("</th>\r\n");
							stringBuilder.append("<td>");
							stringBuilder.append(TextUtil.formatFixed(datumParam.getRz() * 3600, 6, true));
							stringBuilder.append("</td>\r\n");
							stringBuilder.append("</tr>\r\n");
						}

						stringBuilder.append("<tr>\r\n");
						stringBuilder.append("<th>");
						stringBuilder.append(AppHelper.getStringById(R.string.string_seven_parameter_k));
						stringBuilder.append("</th>\r\n");
						stringBuilder.append("<td>");
						// Scale is multiplied by 1,000,000 before printing, so a stored 2.5e-6
						// shows as 2.5000000000.
						stringBuilder.append(TextUtil.formatFixed(datumParam.getScale() * 1000000, 10, true));
						stringBuilder.append("</td>\r\n");
						stringBuilder.append("</tr>\r\n");
					}
					
					// These three origin rows exist only for the *_ORIGIN types. They are the
					// reason those types get rowspan 11 instead of 8.
					if ((datumParam.getType() == DatumType.TYPE_DATUM_BURSA_ORIGIN) || (datumParam.getType() == DatumType.TYPE_DATUM_HELMERT_ORIGIN))
					{
						stringBuilder.append("<tr>\r\n");
						stringBuilder.append("<th>");
						stringBuilder.append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_seven_parameter_x0), outputUnits.getSuffix()));
						stringBuilder.append("</th>\r\n");
						stringBuilder.append("<td>");
						stringBuilder.append(TextUtil.formatFixed(outputUnits.fromMeters(datumParam.getX0()), 6, true));
						stringBuilder.append("</td>\r\n");
						stringBuilder.append("</tr>\r\n");
						stringBuilder.append("<tr>\r\n");
						stringBuilder.append("<th>");
						stringBuilder.append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_seven_parameter_y0), outputUnits.getSuffix()));
						stringBuilder.append("</th>\r\n");
						stringBuilder.append("<td>");
						stringBuilder.append(TextUtil.formatFixed(outputUnits.fromMeters(datumParam.getY0()), 6, true));
						stringBuilder.append("</td>\r\n");
						stringBuilder.append("</tr>\r\n");
						stringBuilder.append("<tr>\r\n");
						stringBuilder.append("<th>");
						stringBuilder.append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_seven_parameter_z0), outputUnits.getSuffix()));
						stringBuilder.append("</th>\r\n");
						stringBuilder.append("<td>");
						stringBuilder.append(TextUtil.formatFixed(outputUnits.fromMeters(datumParam.getZ0()), 6, true));
						stringBuilder.append("</td>\r\n");
						stringBuilder.append("</tr>\r\n");
					}
					
					fileStream.write(stringBuilder.toString().getBytes());
					stringBuilder.setLength(0);
				}
				
				//平面转换参数
				tagHorizontalTransformParameter horizontalTransformParam = sysParam.getHorizontalParam();
				// The horizontal section is left out entirely for TYPE_HORIZONTAL_NULL.
				if (horizontalTransformParam.getType() != HorizontalTransformType.TYPE_HORIZONTAL_NULL)
				{
					stringBuilder.append("<tr>\r\n");
					// The horizontal rowspan counts type, north, east, convergence and scale,
					// which is 5. TGO adds origin north and east for 7, matching the extra rows
					// appended at the end of this block.
					if (horizontalTransformParam.getType() == HorizontalTransformType.TYPE_HORIZONTAL_TGO)
					{
						stringBuilder.append("<th rowspan=\"7\">");
					}
					else
					{
						stringBuilder.append("<th rowspan=\"5\">");
					}
					stringBuilder.append(AppHelper.getStringById(R.string.title_horizontal_param));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.string_correction_type));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(TextUtil.formatDouble(outputUnits.fromMeters(horizontalTransformParam.getNorth()),6));
					stringBuilder.append(CoordSystemLabels.getHorizontalTypeName(horizontalTransformParam.getType()));
					stringBuilder.append("</td>");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_horizontal_parameter_north), outputUnits.getSuffix()));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(TextUtil.formatDouble(outputUnits.fromMeters(horizontalTransformParam.getNorth()), 6));
					stringBuilder.append("</td>");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_horizontal_parameter_east), outputUnits.getSuffix()));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(TextUtil.formatDouble(outputUnits.fromMeters(horizontalTransformParam.getEast()), 6));
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");

					// strContent is reused here only as scratch space for the convergence text.
					// Every later use of strContent assigns it afresh before appending.
					strContent = outputFormat2.formatWithMode(horizontalTransformParam.getConvergence());
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.string_horizontal_parameter_ca));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(strContent);
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.string_horizontal_parameter_k));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					// The horizontal scale is printed with 18 decimals and without unit
					// conversion.
					stringBuilder.append(TextUtil.formatFixed(horizontalTransformParam.getScale(), 18, true));
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					
					if (horizontalTransformParam.getType() == HorizontalTransformType.TYPE_HORIZONTAL_TGO)
					{
						stringBuilder.append("<tr>\r\n");
						stringBuilder.append("<th>");
						stringBuilder.append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_horizontal_parameter_org_north), outputUnits.getSuffix()));
						stringBuilder.append("</th>\r\n");
						stringBuilder.append("<td>");
						stringBuilder.append(TextUtil.formatDouble(outputUnits.fromMeters(horizontalTransformParam.getOriginNorth()), 6));
						stringBuilder.append("</td>\r\n");
						stringBuilder.append("</tr>\r\n");
						stringBuilder.append("<tr>\r\n");
						stringBuilder.append("<th>");
						stringBuilder.append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_horizontal_parameter_org_east), outputUnits.getSuffix()));
						stringBuilder.append("</th>\r\n");
						stringBuilder.append("<td>");
						stringBuilder.append(TextUtil.formatDouble(outputUnits.fromMeters(horizontalTransformParam.getOriginEast()), 6));
						stringBuilder.append("</td>\r\n");
						stringBuilder.append("</tr>\r\n");
					}
					
					fileStream.write(stringBuilder.toString().getBytes());
					stringBuilder.setLength(0);
				}
				
				//高程拟合模型
				tagVerticalTransformParameter verticalParam = sysParam.getVerticalParam();
				// The vertical section is left out entirely for TYPE_VERTUCAL_NULL. The geoid rows
				// below are decided separately, by the file name.
				if (verticalParam.getMode() != VerticalTransformType.TYPE_VERTUCAL_NULL)
				{
					stringBuilder.append("<tr>\r\n");
					// The vertical rowspan must follow the rows below. Fixed height writes type
					// and a0, which is 2. TGO writes type, dh, two slopes and two origins, which
					// is 6. Plane and strip write type, a0, a1, a2, n0 and e0, which is 6.
					// Anything else, including surface, adds a3 to a5 for 9.
					if (verticalParam.getMode() == VerticalTransformType.TYPE_VERTUCAL_FIX_HEIGHT)
					{
						stringBuilder.append("<th rowspan=\"2\">");
					}
					else if ((verticalParam.getMode() == VerticalTransformType.TYPE_VERTUCAL_PLANE) || 
							(verticalParam.getMode() == VerticalTransformType.TYPE_VERTUCAL_STRIP) ||
							(verticalParam.getMode() == VerticalTransformType.TYPE_VERTUCAL_TGO))
					{
						stringBuilder.append("<th rowspan=\"6\">");
					}
					else
					{
						stringBuilder.append("<th rowspan=\"9\">");
					}
					stringBuilder.append(AppHelper.getStringById(R.string.title_vertical_param));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.string_correction_type));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(CoordSystemLabels.getVerticalTypeName(verticalParam.getMode()));
					stringBuilder.append("</td>");
					stringBuilder.append("</tr>\r\n");
					
					if (verticalParam.getMode() == VerticalTransformType.TYPE_VERTUCAL_TGO)
					{
						tagVerticalBalancingParameter verBalancing = verticalParam.getVerBalancing();
						stringBuilder.append("<th>");
						stringBuilder.append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_vertical_parameter_dh), outputUnits.getSuffix()));
						stringBuilder.append("</th>\r\n");
						stringBuilder.append("<td>");
						stringBuilder.append(TextUtil.formatDouble(outputUnits.fromMeters(verBalancing.getDh()), 6));
						stringBuilder.append("</td>");
						stringBuilder.append("</tr>\r\n");
						stringBuilder.append("<tr>\r\n");
						stringBuilder.append("<th>");
						stringBuilder.append(AppHelper.getStringById(R.string.string_vertical_parameter_north_slope));
						stringBuilder.append("</th>\r\n");
						stringBuilder.append("<td>");
						// Slopes are multiplied by 1,000,000 before printing, so a stored 0.000003
						// shows as 3.000000.
						stringBuilder.append(TextUtil.formatDouble(verBalancing.getNorthSlope()*1000000, 6));
						stringBuilder.append("</td>\r\n");
						stringBuilder.append("</tr>\r\n");
						stringBuilder.append("<tr>\r\n");
						stringBuilder.append("<th>");
						stringBuilder.append(AppHelper.getStringById(R.string.string_vertical_parameter_east_slope));
						stringBuilder.append("</th>\r\n");
						stringBuilder.append("<td>");
						stringBuilder.append(TextUtil.formatDouble(verBalancing.getEastSlope()*1000000, 6));
						stringBuilder.append("</td>\r\n");
						stringBuilder.append("</tr>\r\n");
						stringBuilder.append("<tr>\r\n");
						stringBuilder.append("<th>");
						stringBuilder.append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_horizontal_parameter_org_north), outputUnits.getSuffix()));
						stringBuilder.append("</th>\r\n");
						stringBuilder.append("<td>");
						stringBuilder.append(TextUtil.formatDouble(outputUnits.fromMeters(verBalancing.getOriginNorth()), 6));
						stringBuilder.append("</td>\r\n");
						stringBuilder.append("</tr>\r\n");
						stringBuilder.append("<tr>\r\n");
						stringBuilder.append("<th>");
						stringBuilder.append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_horizontal_parameter_org_east), outputUnits.getSuffix()));
						stringBuilder.append("</th>\r\n");
						stringBuilder.append("<td>");
						stringBuilder.append(TextUtil.formatDouble(outputUnits.fromMeters(verBalancing.getOriginEast()), 6));
						stringBuilder.append("</td>\r\n");
						stringBuilder.append("</tr>\r\n");
						
					}
					else
					{
						tagHeightFitParameter heightFitParam = verticalParam.getHeightFit();
						stringBuilder.append("<th>");
						stringBuilder.append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_height_fitting_parameter_a0), outputUnits.getSuffix()));
						stringBuilder.append("</th>\r\n");
						stringBuilder.append("<td>");
						stringBuilder.append(TextUtil.formatFixed(outputUnits.fromMeters(heightFitParam.getA0()), 6, true));
						stringBuilder.append("</td>");
						stringBuilder.append("</tr>\r\n");
						
						// Fixed-height mode stops after a0. The a1, a2, n0 and e0 rows below
						// belong to the 6- and 9-row modes only.
						if (verticalParam.getMode() != VerticalTransformType.TYPE_VERTUCAL_FIX_HEIGHT)
						{
							stringBuilder.append("<tr>\r\n");
							stringBuilder.append("<th>");
							stringBuilder.append(AppHelper.getStringById(R.string.string_height_fitting_parameter_a1));
							stringBuilder.append("</th>\r\n");
							stringBuilder.append("<td>");
							stringBuilder.append(TextUtil.formatFixed(heightFitParam.getA1(), 10, true));
							stringBuilder.append("</td>\r\n");
							stringBuilder.append("</tr>\r\n");
							stringBuilder.append("<tr>\r\n");
							stringBuilder.append("<th>");
							stringBuilder.append(AppHelper.getStringById(R.string.string_height_fitting_parameter_a2));
							stringBuilder.append("</th>\r\n");
							stringBuilder.append("<td>");
							stringBuilder.append(TextUtil.formatFixed(heightFitParam.getA2(), 10, true));
							stringBuilder.append("</td>\r\n");
							stringBuilder.append("</tr>\r\n");

							// Only surface mode has the a3 to a5 coefficients, printed with 15
							// decimals. These three rows are what raise its rowspan from 6 to 9.
							if (verticalParam.getMode() == VerticalTransformType.TYPE_VERTUCAL_SURFACE)
							{
								stringBuilder.append("<tr>\r\n");
								stringBuilder.append("<th>");
								stringBuilder.append(AppHelper.getStringById(R.string.string_height_fitting_parameter_a3));
								stringBuilder.append("</th>\r\n");
								stringBuilder.append("<td>");
								stringBuilder.append(TextUtil.formatFixed(heightFitParam.getA3(), 15, true));
								stringBuilder.append("</td>\r\n");
								stringBuilder.append("</tr>\r\n");
								stringBuilder.append("<tr>\r\n");
								stringBuilder.append("<th>");
								stringBuilder.append(AppHelper.getStringById(R.string.string_height_fitting_parameter_a4));
								stringBuilder.append("</th>\r\n");
								stringBuilder.append("<td>");
								stringBuilder.append(TextUtil.formatFixed(heightFitParam.getA4(), 15, true));
								stringBuilder.append("</td>\r\n");
								stringBuilder.append("</tr>\r\n");
								stringBuilder.append("<tr>\r\n");
								stringBuilder.append("<th>");
								stringBuilder.append(AppHelper.getStringById(R.string.string_height_fitting_parameter_a5));
								stringBuilder.append("</th>\r\n");
								stringBuilder.append("<td>");
								stringBuilder.append(TextUtil.formatFixed(heightFitParam.getA5(), 15, true));
								stringBuilder.append("</td>\r\n");
								stringBuilder.append("</tr>\r\n");
							}
							stringBuilder.append("<tr>\r\n");
							stringBuilder.append("<th>");
							stringBuilder.append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_height_fitting_parameter_n0), outputUnits.getSuffix()));
							stringBuilder.append("</th>\r\n");
							stringBuilder.append("<td>");
							stringBuilder.append(TextUtil.formatDouble(outputUnits.fromMeters(heightFitParam.getN0()), 6));
							stringBuilder.append("</td>\r\n");
							stringBuilder.append("</tr>\r\n");
							stringBuilder.append("<tr>\r\n");
							stringBuilder.append("<th>");
							stringBuilder.append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_height_fitting_parameter_e0), outputUnits.getSuffix()));
							stringBuilder.append("</th>\r\n");
							stringBuilder.append("<td>");
							stringBuilder.append(TextUtil.formatDouble(outputUnits.fromMeters(heightFitParam.getE0()), 6));
							stringBuilder.append("</td>\r\n");
							stringBuilder.append("</tr>\r\n");
						}
					}
					
					fileStream.write(stringBuilder.toString().getBytes());
					stringBuilder.setLength(0);
				}
				
				//使用GEOID模型
				if (verticalParam.getGeoidFile().length() > 0)
				{
					// Only the part after the last '/' is shown. For example, "dir/sub/model.bin"
					// becomes "model.bin". The test is nPos > 0, so a name whose only slash is at
					// index 0 is kept whole. These rows are not flushed here; they stay in the
					// builder until the write after the closing table tag.
					String strFilePath = verticalParam.getGeoidFile();
					int nPos = strFilePath.lastIndexOf('/');
					if (nPos > 0)
					{
						strFilePath = strFilePath.substring(nPos + 1);
					}
					
					// When the projection display mode is 1, the file name cell is written empty
					// but both rows are still written.
					if (projectParam.getDisplayMode() == 1)
					{
						strFilePath = "";
					}
					
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th rowspan=\"2\">");
					stringBuilder.append(AppHelper.getStringById(R.string.title_geoid_file));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.label_geoid_mode));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					// strContent again serves only as scratch for the geoid mode label.
					strContent = CoordSystemLabels.getGeoidModeName(verticalParam.getGeoidMode());
					stringBuilder.append(strContent);
					stringBuilder.append("</td>");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.label_file));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(strFilePath);
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
				}
				
				//使用水平GRID模型
				if (horizontalTransformParam.getGridFile().length() > 0)
				{
					// The same rule as the geoid name applies: the text after the last '/' is
					// kept, and the display mode 1 check blanks it.
					String strFilePath = horizontalTransformParam.getGridFile();
					int nPos = strFilePath.lastIndexOf('/');
					if (nPos > 0)
					{
						strFilePath = strFilePath.substring(nPos + 1);
					}
					
					if (projectParam.getDisplayMode() == 1)
					{
						strFilePath = "";
					}
					
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th rowspan=\"2\">");
					stringBuilder.append(AppHelper.getStringById(R.string.title_grid_file));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(AppHelper.getStringById(R.string.label_file));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(strFilePath);
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
				}
				
				//校正参数
				tagCorrectParameter correctParam = sysParam.getCorrectParam();
				// The correction section is written only when enabled: 3 rows for north, east and
				// height.
				if (correctParam.isEnabled())
				{
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th rowspan=\"3\">");
					stringBuilder.append(AppHelper.getStringById(R.string.title_correct_param));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_correct_parameter_north), outputUnits.getSuffix()));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(TextUtil.formatDouble(outputUnits.fromMeters(correctParam.getNorth()), 6));
					stringBuilder.append("</td>");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_correct_parameter_east), outputUnits.getSuffix()));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(TextUtil.formatDouble(outputUnits.fromMeters(correctParam.getEast()), 6));
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
					stringBuilder.append("<tr>\r\n");
					stringBuilder.append("<th>");
					stringBuilder.append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_correct_parameter_height), outputUnits.getSuffix()));
					stringBuilder.append("</th>\r\n");
					stringBuilder.append("<td>");
					stringBuilder.append(TextUtil.formatDouble(outputUnits.fromMeters(correctParam.getHeight()), 6));
					stringBuilder.append("</td>\r\n");
					stringBuilder.append("</tr>\r\n");
				}
				
				// The table is closed only inside this branch. Without system parameters no
				// coordinate-system table is opened, so none is closed.
				stringBuilder.append("</table>");

				// This write also carries the geoid, grid and correction rows, which were left in
				// the builder without their own flush.
				fileStream.write(stringBuilder.toString().getBytes());
				stringBuilder.setLength(0);
			}

			//创建数据列表
			if (!bLayerMode)
			{
				// bLayerMode false gives the compact table of 16 columns. true gives the detailed
				// table in the else branch, with 37 columns.
				strContent = "</br>\r\n</br>\r\n";
				strContent += "<table border=\"1\" bgcolor=\"#c9daf8\" cellspacing=\"0\" cellpadding=\"4\">\r\n";
				strContent += "<caption class=\"STYLE_CAPTION\">" + AppHelper.getStringById(R.string.string_measurement_point) + "</caption>\r\n";

				strContent += "<tr>\r\n";
				strContent += "<th>" + AppHelper.getStringById(R.string.string_export_field_define_name) + "</th>\r\n";
				// The order chosen here must match the data cells in each row, which test the same
				// setting again.
				if (SystemConfig.getInstance().isDisplayNorthFirst())
				{
					strContent += "<th>" + AppHelper.getStringById(R.string.string_export_field_define_north) + "</th>\r\n";
					strContent += "<th>" + AppHelper.getStringById(R.string.string_export_field_define_east) + "</th>\r\n";
				} else
				{
					strContent += "<th>" + AppHelper.getStringById(R.string.string_export_field_define_east) + "</th>\r\n";
					strContent += "<th>" + AppHelper.getStringById(R.string.string_export_field_define_north) + "</th>\r\n";
				}
				strContent += "<th>" + AppHelper.getStringById(R.string.string_export_field_define_height) + "</th>\r\n";
				strContent += "<th>" + AppHelper.getStringById(R.string.string_export_field_define_latitude) + "</th>\r\n";
				strContent += "<th>" + AppHelper.getStringById(R.string.string_export_field_define_longitude) + "</th>\r\n";
				strContent += "<th>" + AppHelper.getStringById(R.string.string_export_field_define_altitude) + "</th>\r\n";
				strContent += "<th>" + AppHelper.getStringById(R.string.label_antenna_measure_height) + "</th>\r\n";
				strContent += "<th>" + AppHelper.getStringById(R.string.label_antenna_measure_type) + "</th>\r\n";
				strContent += "<th>" + AppHelper.getStringById(R.string.string_antenna_height) + "</th>\r\n";

				strContent += "<th>" + AppHelper.getStringById(R.string.label_point_detail_solution_state) + "</th>\r\n";
				strContent += "<th>" + AppHelper.getStringById(R.string.label_point_detail_pdop) + "</th>\r\n";
				strContent += "<th>" + AppHelper.getStringById(R.string.label_point_detail_hdop) + "</th>\r\n";
				strContent += "<th>" + AppHelper.getStringById(R.string.label_point_detail_vdop) + "</th>\r\n";

				strContent += "<th>" + AppHelper.getStringById(R.string.label_point_detail_hrms) + "</th>\r\n";
				strContent += "<th>" + AppHelper.getStringById(R.string.label_point_detail_vrms) + "</th>\r\n";

				strContent += "</tr>\r\n";

				fileStream.write(strContent.getBytes());

				// Progress is (i + 1) * 100 / size in whole percent and is posted only when it
				// changes, so at most 100 events go out. With 3 records it posts 33, 66 and 100.
				// With 250 records, i = 0 and 1 give 0, which equals the starting value, so the
				// first post is 1 at i = 2. An empty list never enters the loop, so nothing is
				// divided by zero. The int product stays in range only while i + 1 is at most
				// 21,474,836.
				int nLastPercent = 0;
				for (int i = 0; i < recordsId.size(); ++i)
				{
					// Checked once per record. After it is set, the loop stops, the table and page
					// footer are still written and the stream closed, and the file is then deleted
					// below.
					if (cancelled)
					{
						break;
					}

					//显示百分比
					int nPercent = (i + 1) * 100 / recordsId.size();
					// Posting only on change keeps the event count at or below 100, whatever the
					// number of records.
					if (nLastPercent != nPercent)
					{
						SimpleEventPoster.postLevel(nPercent);
						nLastPercent = nPercent;
					}

					// Records without a survey, average or offset record are skipped without a
					// row. They are still counted in the percentage above.
					PointRecord3 pointRecord = getProjectData().getPoint(recordsId.get(i));
					if ((pointRecord.surveyRecord == null) && (pointRecord.averageRecord == null) && (pointRecord.offsetRecord == null))
					{
						continue;
					}

					strContent = "<tr>\r\n";
					strContent += "<td>" + pointRecord.name + "</td>\r\n";

					tagNEhCoord nehData = pointRecord.getNehCoord();
					// Same setting as the header, so north and east land under the right column
					// titles.
					if (SystemConfig.getInstance().isDisplayNorthFirst())
					{
						strContent += "<td>" + TextUtil.formatDoubleAuto(outputUnits.fromMeters(nehData.getNorth()), false) + "</td>\r\n";
						strContent += "<td>" + TextUtil.formatDoubleAuto(outputUnits.fromMeters(nehData.getEast()), false) + "</td>\r\n";
					} else
					{
						strContent += "<td>" + TextUtil.formatDoubleAuto(outputUnits.fromMeters(nehData.getEast()), false) + "</td>\r\n";
						strContent += "<td>" + TextUtil.formatDoubleAuto(outputUnits.fromMeters(nehData.getNorth()), false) + "</td>\r\n";
					}
					strContent += "<td>" + TextUtil.formatDoubleAuto(outputUnits.fromMeters(nehData.getHeight()), false) + "</td>\r\n";

					tagBLHCoord blhData = pointRecord.getCoord();

					strContent += "<td>" + outputFormat.formatSigned(blhData.getLatitude(), AngleFormat.AXIS_NORTH_SOUTH, 6, false) + "</td>\r\n";
					strContent += "<td>" + outputFormat.formatSigned(blhData.getLongitude(), AngleFormat.AXIS_EAST_WEST, 6, false) + "</td>\r\n";
					strContent += "<td>" + TextUtil.formatDoubleAuto(outputUnits.fromMeters(blhData.getHeight()), false) + "</td>\r\n";

					CoordSystemRecord coordSystemRecord = pointRecord.getSurveyData();
					if (coordSystemRecord == null)
					{
						// Without survey data the 9 survey columns of the compact table are still
						// filled with empty cells. These are antenna measure height, measure type,
						// antenna height, solution state, PDOP, HDOP, VDOP, HRMS and VRMS. Each
						// row therefore keeps 16 cells, matching the 16 headers.
						strContent += "<td></td>\r\n";
						strContent += "<td></td>\r\n";
						strContent += "<td></td>\r\n";
						strContent += "<td></td>\r\n";
						strContent += "<td></td>\r\n";
						strContent += "<td></td>\r\n";
						strContent += "<td></td>\r\n";
						strContent += "<td></td>\r\n";
						strContent += "<td></td>\r\n";
					} else
					{
						// Antenna heights go through outputUnits. DOP and RMS values are printed
						// as stored.
						strContent += "<td>" + TextUtil.formatDouble(outputUnits.fromMeters(coordSystemRecord.getAntennaHeight())) + "</td>\r\n";

						strContent += "<td>" + coordSystemRecord.getAntennaMeasureType().getName() + "</td>\r\n";
						strContent += "<td>" + TextUtil.formatDouble(outputUnits.fromMeters(coordSystemRecord.getPhaseHeight())) + "</td>\r\n";
						strContent += "<td>" + coordSystemRecord.getSolutionState() + "</td>\r\n";
						strContent += "<td>" + TextUtil.formatDouble(coordSystemRecord.getPdop()) + "</td>\r\n";
						strContent += "<td>" + TextUtil.formatDouble(coordSystemRecord.getHdop()) + "</td>\r\n";
						strContent += "<td>" + TextUtil.formatDouble(coordSystemRecord.getVdop()) + "</td>\r\n";
						strContent += "<td>" + TextUtil.formatDouble(coordSystemRecord.getHrms()) + "</td>\r\n";
						strContent += "<td>" + TextUtil.formatDouble(coordSystemRecord.getVrms()) + "</td>\r\n";

					}

					strContent += "</tr>\r\n";

					fileStream.write(strContent.getBytes());
				}

			} else
			{
				strContent = "</br>\r\n</br>\r\n";
				strContent += "<table border=\"1\" bgcolor=\"#c9daf8\" cellspacing=\"0\" cellpadding=\"4\">\r\n";
				// The detailed table repeats the compact one's caption and opening; only its
				// columns differ.
				strContent += "<caption class=\"STYLE_CAPTION\">" + AppHelper.getStringById(R.string.string_measurement_point) + "</caption>\r\n";

				strContent += "<tr>\r\n";
				strContent += "<th>" + AppHelper.getStringById(R.string.string_number) + "</th>\r\n";
				strContent += "<th>" + AppHelper.getStringById(R.string.string_export_field_define_name) + "</th>\r\n";
				strContent += "<th>" + AppHelper.getStringById(R.string.string_export_field_define_code) + "</th>\r\n";
				strContent += "<th>" + AppHelper.getStringById(R.string.string_data_type) + "</th>\r\n";
				if (SystemConfig.getInstance().isDisplayNorthFirst())
				{
					strContent += "<th>" + AppHelper.getStringById(R.string.string_export_field_define_north) + "</th>\r\n";
					strContent += "<th>" + AppHelper.getStringById(R.string.string_export_field_define_east) + "</th>\r\n";
				} else
				{
					strContent += "<th>" + AppHelper.getStringById(R.string.string_export_field_define_east) + "</th>\r\n";
					strContent += "<th>" + AppHelper.getStringById(R.string.string_export_field_define_north) + "</th>\r\n";
				}
				strContent += "<th>" + AppHelper.getStringById(R.string.string_export_field_define_height) + "</th>\r\n";
				strContent += "<th>" + AppHelper.getStringById(R.string.string_export_field_define_latitude) + "</th>\r\n";
				strContent += "<th>" + AppHelper.getStringById(R.string.string_export_field_define_longitude) + "</th>\r\n";
				strContent += "<th>" + AppHelper.getStringById(R.string.string_export_field_define_altitude) + "</th>\r\n";

				strContent += "<th>" + AppHelper.getStringById(R.string.string_ntrip_mount_point) + "</th>\r\n";
				strContent += "<th>" + AppHelper.getStringById(R.string.label_point_detail_base_id) + "</th>\r\n";
				strContent += "<th>" + AppHelper.getStringById(R.string.label_point_detail_base_latitude) + "</th>\r\n";
				strContent += "<th>" + AppHelper.getStringById(R.string.label_point_detail_base_longitude) + "</th>\r\n";
				strContent += "<th>" + AppHelper.getStringById(R.string.label_point_detail_base_altitude) + "</th>\r\n";
				strContent += "<th>" + AppHelper.getStringById(R.string.title_base_northing) + "</th>\r\n";
				strContent += "<th>" + AppHelper.getStringById(R.string.title_base_easting) + "</th>\r\n";
				strContent += "<th>" + AppHelper.getStringById(R.string.title_base_height) + "</th>\r\n";
				strContent += "<th>" + AppHelper.getStringById(R.string.string_export_field_define_distance_to_base) + "</th>\r\n";

				strContent += "<th>" + AppHelper.getStringById(R.string.string_instrument_serial_no) + "</th>\r\n";
				strContent += "<th>" + AppHelper.getStringById(R.string.label_antenna_measure_height) + "</th>\r\n";
				strContent += "<th>" + AppHelper.getStringById(R.string.label_antenna_measure_type) + "</th>\r\n";
				strContent += "<th>" + AppHelper.getStringById(R.string.string_antenna_height) + "</th>\r\n";

				strContent += "<th>" + AppHelper.getStringById(R.string.string_record_epoch_number) + "</th>\r\n";

				strContent += "<th>" + AppHelper.getStringById(R.string.string_adjust_station_refresh_start_time) + "</th>\r\n";
				strContent += "<th>" + AppHelper.getStringById(R.string.string_adjust_station_refresh_end_time) + "</th>\r\n";

				strContent += "<th>" + AppHelper.getStringById(R.string.label_point_detail_solution_state) + "</th>\r\n";
				strContent += "<th>" + AppHelper.getStringById(R.string.label_point_detail_pdop) + "</th>\r\n";
				strContent += "<th>" + AppHelper.getStringById(R.string.label_point_detail_hdop) + "</th>\r\n";
				strContent += "<th>" + AppHelper.getStringById(R.string.label_point_detail_vdop) + "</th>\r\n";
				strContent += "<th>" + AppHelper.getStringById(R.string.string_export_field_define_track_sat) + "</th>\r\n";
				strContent += "<th>" + AppHelper.getStringById(R.string.string_export_field_define_solution_sat) + "</th>\r\n";
				strContent += "<th>" + AppHelper.getStringById(R.string.label_point_detail_hrms) + "</th>\r\n";
				strContent += "<th>" + AppHelper.getStringById(R.string.label_point_detail_vrms) + "</th>\r\n";
				strContent += "<th>" + AppHelper.getStringById(R.string.string_cut_angle) + "</th>\r\n";
				strContent += "<th>" + AppHelper.getStringById(R.string.label_point_detail_diff_delay_best) + "</th>\r\n";
				strContent += "<th>" + AppHelper.getStringById(R.string.label_point_detail_diff_delay_worst) + "</th>\r\n";

				strContent += "</tr>\r\n";

				fileStream.write(strContent.getBytes());

				int nLastPercent = 0;
				for (int i = 0; i < recordsId.size(); ++i)
				{
					if (cancelled)
					{
						break;
					}

					//显示百分比
					int nPercent = (i + 1) * 100 / recordsId.size();
					if (nLastPercent != nPercent)
					{
						SimpleEventPoster.postLevel(nPercent);
						nLastPercent = nPercent;
					}

					// Records without a survey, average or offset record produce no row. They
					// still count toward the progress percentage.
					PointRecord3 pointRecord = getProjectData().getPoint(recordsId.get(i));
					if ((pointRecord.surveyRecord == null) && (pointRecord.averageRecord == null) && (pointRecord.offsetRecord == null))
					{
						continue;
					}

					strContent = "<tr>\r\n";
					// This number is the position in recordsId plus one, not a count of rows
					// written. Skipped records therefore leave gaps in the numbering.
					strContent += "<td>" + (i + 1) + "</td>\r\n";
					strContent += "<td>" + pointRecord.name + "</td>\r\n";
					strContent += "<td>" + pointRecord.code + "</td>\r\n";
					strContent += "<td>" + pointRecord.getPointType().getName() + "</td>\r\n";

					tagNEhCoord nehData = pointRecord.getNehCoord();
					if (SystemConfig.getInstance().isDisplayNorthFirst())
					{
						strContent += "<td>" + TextUtil.formatDoubleAuto(outputUnits.fromMeters(nehData.getNorth()), false) + "</td>\r\n";
						strContent += "<td>" + TextUtil.formatDoubleAuto(outputUnits.fromMeters(nehData.getEast()), false) + "</td>\r\n";
					} else
					{
						strContent += "<td>" + TextUtil.formatDoubleAuto(outputUnits.fromMeters(nehData.getEast()), false) + "</td>\r\n";
						strContent += "<td>" + TextUtil.formatDoubleAuto(outputUnits.fromMeters(nehData.getNorth()), false) + "</td>\r\n";
					}
					strContent += "<td>" + TextUtil.formatDoubleAuto(outputUnits.fromMeters(nehData.getHeight()), false) + "</td>\r\n";

					tagBLHCoord blhData = pointRecord.getCoord();

					strContent += "<td>" + outputFormat.formatSigned(blhData.getLatitude(), AngleFormat.AXIS_NORTH_SOUTH, 6, false) + "</td>\r\n";
					strContent += "<td>" + outputFormat.formatSigned(blhData.getLongitude(), AngleFormat.AXIS_EAST_WEST, 6, false) + "</td>\r\n";
					strContent += "<td>" + TextUtil.formatDoubleAuto(outputUnits.fromMeters(blhData.getHeight()), false) + "</td>\r\n";

					CoordSystemRecord coordSystemRecord = pointRecord.getSurveyData();
					if (coordSystemRecord == null)
					{
						// The compact header and this detailed header each name one column per
						// data cell, and every row must match that count. Here 10 cells come first
						// (number through altitude), then 27 more. Without survey data this branch
						// writes 27 empty cells: 9 base-station cells, 4 instrument and antenna
						// cells, 1 epoch count, 2 times and 11 solution-quality cells. Adding a
						// column means adding a header cell, a data cell, and an empty cell in
						// each fallback.
						strContent += "<td></td>\r\n";
						strContent += "<td></td>\r\n";
						strContent += "<td></td>\r\n";
						strContent += "<td></td>\r\n";
						strContent += "<td></td>\r\n";
						strContent += "<td></td>\r\n";
						strContent += "<td></td>\r\n";
						strContent += "<td></td>\r\n";
						strContent += "<td></td>\r\n";

						strContent += "<td></td>\r\n";

						strContent += "<td></td>\r\n";
						strContent += "<td></td>\r\n";
						strContent += "<td></td>\r\n";

						strContent += "<td></td>\r\n";

						strContent += "<td></td>\r\n";
						strContent += "<td></td>\r\n";

						strContent += "<td></td>\r\n";
						strContent += "<td></td>\r\n";
						strContent += "<td></td>\r\n";
						strContent += "<td></td>\r\n";
						strContent += "<td></td>\r\n";
						strContent += "<td></td>\r\n";
						strContent += "<td></td>\r\n";
						strContent += "<td></td>\r\n";
						strContent += "<td></td>\r\n";
						strContent += "<td></td>\r\n";
						strContent += "<td></td>\r\n";
					} else
					{
						strContent += "<td>" + coordSystemRecord.getSiteName() + "</td>\r\n";

						// The site name cell is written whether or not a reference station is
						// attached.
						tagGnssRefStationItem refStationItem = coordSystemRecord.getRefStationItem();
						if (refStationItem == null)
						{
							// With no reference-station item, the site name cell is still written
							// and these 8 empty cells stand in for the base cells. They cover base
							// ID, latitude, longitude and altitude, the three converted base grid
							// coordinates, and distance to base. This keeps the instrument columns
							// under their headers.
							strContent += "<td></td>\r\n";
							strContent += "<td></td>\r\n";
							strContent += "<td></td>\r\n";
							strContent += "<td></td>\r\n";
							strContent += "<td></td>\r\n";
							strContent += "<td></td>\r\n";
							strContent += "<td></td>\r\n";
							strContent += "<td></td>\r\n";
						} else
						{
							strContent += "<td>" + refStationItem.getBaseId() + "</td>\r\n";
							strContent += "<td>" + outputFormat.formatSigned(refStationItem.getLatitude(), AngleFormat.AXIS_NORTH_SOUTH, 6, false) + "</td>\r\n";
							strContent += "<td>" + outputFormat.formatSigned(refStationItem.getLongitude(), AngleFormat.AXIS_EAST_WEST, 6, false) + "</td>\r\n";
							// Base altitude is printed as stored, while the three converted base
							// coordinates that follow go through outputUnits.
							strContent += "<td>" + TextUtil.formatDouble(refStationItem.getAltitude()) + "</td>\r\n";

							// Base grid coordinates are computed per row from the base station's
							// stored latitude, longitude and altitude through the current
							// coordinate system. They are not read from the record.
							tagNEhCoord baseCoord = CoordSystemManager2.getInstance().convertBlhToNeh(refStationItem.getLatitude(), refStationItem.getLongitude(), refStationItem.getAltitude());
							strContent += "<td>" + TextUtil.formatDoubleAuto(outputUnits.fromMeters(baseCoord.getNorth()), false) + "</td>\r\n";
							strContent += "<td>" + TextUtil.formatDoubleAuto(outputUnits.fromMeters(baseCoord.getEast()), false) + "</td>\r\n";
							strContent += "<td>" + TextUtil.formatDoubleAuto(outputUnits.fromMeters(baseCoord.getHeight()), false) + "</td>\r\n";

							// Distance to base shares the base-station check, so it is blank
							// whenever the station item is missing.
							strContent += "<td>" + TextUtil.formatDouble(outputUnits.fromMeters(coordSystemRecord.getDistanceToBase())) + "</td>\r\n";
						}

						strContent += "<td>" + coordSystemRecord.getInstrumentSerialNo() + "</td>\r\n";

						strContent += "<td>" + TextUtil.formatDouble(outputUnits.fromMeters(coordSystemRecord.getAntennaHeight())) + "</td>\r\n";

						strContent += "<td>" + coordSystemRecord.getAntennaMeasureType().getName() + "</td>\r\n";
						strContent += "<td>" + TextUtil.formatDouble(outputUnits.fromMeters(coordSystemRecord.getPhaseHeight())) + "</td>\r\n";
						strContent += "<td>" + coordSystemRecord.getEpochCount() + "</td>\r\n";
						// The times appear in whatever form their toString() gives. No date
						// pattern is applied here.
						strContent += "<td>" + coordSystemRecord.getStartTime().toString() + "</td>\r\n";
						strContent += "<td>" + coordSystemRecord.getEndTime().toString() + "</td>\r\n";

						strContent += "<td>" + coordSystemRecord.getSolutionState() + "</td>\r\n";
						strContent += "<td>" + TextUtil.formatDouble(coordSystemRecord.getPdop()) + "</td>\r\n";
						strContent += "<td>" + TextUtil.formatDouble(coordSystemRecord.getHdop()) + "</td>\r\n";
						strContent += "<td>" + TextUtil.formatDouble(coordSystemRecord.getVdop()) + "</td>\r\n";
						strContent += "<td>" + coordSystemRecord.getTrackSatellites() + "</td>\r\n";
						strContent += "<td>" + coordSystemRecord.getSolutionSatellites() + "</td>\r\n";
						strContent += "<td>" + TextUtil.formatDouble(coordSystemRecord.getHrms()) + "</td>\r\n";
						strContent += "<td>" + TextUtil.formatDouble(coordSystemRecord.getVrms()) + "</td>\r\n";
						strContent += "<td>" + coordSystemRecord.getCutAngle() + "</td>\r\n";
						strContent += "<td>" + TextUtil.formatDoubleAuto(coordSystemRecord.getDiffDelayBest(), true) + "</td>\r\n";
						strContent += "<td>" + TextUtil.formatDoubleAuto(coordSystemRecord.getDiffDelayWorst(), true) + "</td>\r\n";
					}

					strContent += "</tr>\r\n";

					fileStream.write(strContent.getBytes());
				}

			}

			// Both table branches leave their table open, so this one tag closes whichever was
			// written.
			fileStream.write("</table>".getBytes());

			strContent = "<p> &nbsp; </p>\r\n";
			strContent += "</body>\r\n";
			strContent += "</html>\r\n";
			fileStream.write(strContent.getBytes());

			//关闭文件
			fileStream.close();

			// On cancel, the partly written file is deleted and any failure to delete is ignored.
			// The method then returns false.
			if (cancelled)
			{
				try
				{
					//取消时删除已导出的文件
					File fileDelete = new File(strFileName);
					fileDelete.delete();
				} catch (Exception e)
				{
				}
			} else
			{
				// Only a finished, uncancelled export logs its path.
				AppHelper.logDebug(strFileName);
			}
			
			// True only when every record was processed and no IOException occurred.
			return !cancelled;
		} catch (IOException e)
		{
			// Any IOException ends the export with false. Exceptions of other kinds are not caught
			// here and reach the caller.
			e.printStackTrace();
		}

		return false;
	}




}
