package com.melvilor.project.format;

import com.alpha.surpro.R;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.AppHelper;
import com.melvilor.base.NumberParser;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.coordconvert.CCoordinateConvert;
import com.melvilor.coordconvert.CRtcm31Convert;
import com.melvilor.coordconvert.DatumType;
import com.melvilor.coordconvert.HorizontalTransformType;
import com.melvilor.coordconvert.ItrfType;
import com.melvilor.coordconvert.ProjectType;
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
import com.melvilor.coordconvert.tagRtcmCoordinateSystemParameter;
import com.melvilor.coordconvert.tagVerticalBalancingParameter;
import com.melvilor.coordconvert.tagVerticalTransformParameter;
import com.melvilor.nmeaparse.tagGnssRefStationItem;
import com.melvilor.project.ProjectManager;
import com.melvilor.survey.record.CoordSystemRecord;
import com.melvilor.survey.record.GnssSurveyRecord;
import com.melvilor.survey.record.PointRecord3;
import com.melvilor.setting.coordsystem.CoordSystemLabels;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.setting.coordsystem.RomaniaCoordConverter;
import com.melvilor.software.settings.BaseCorrectData;
import app.event.SimpleEventPoster;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public class FormatFieldList extends DataFormatManager
{
	private boolean		bCancel = false;
	
	/**
	 * Builds the point report in strFileName from the records behind arrayRecordListKey. Progress
	 * runs 0 to 30 while records load and from 30 upward while sections are written. Returns false
	 * only when bCancel is seen, and in that case the file is deleted. bExportBaseData adds the
	 * base correction, solution, satellite, base, survey point and undulation sections.
	 */
	private boolean ReportData(ArrayList<Long> arrayRecordListKey, String strFileName, String strFontPath, boolean bExportBaseData)
	{
		ArrayList<PointRecord3>  arrayRecord	= new ArrayList<PointRecord3>();
		int		iPos	= 0;
		int		iLoad	= 0;
		
		for (long key : arrayRecordListKey)
		{
			// A cancel seen while loading returns before the output file is created or opened.
			if (bCancel)
				return false;
			
			iPos++;
			// Loading takes the first 30 steps of progress. With 200 keys, the 100th gives 100 *
			// 30 / 200 = 15. An event is posted only when the integer value changes. An empty key
			// list never enters the loop, so the division never runs.
			int iLoadTemp = iPos * 30 / arrayRecordListKey.size();
			if (iLoad != iLoadTemp)
			{
				iLoad = iLoadTemp;
				SimpleEventPoster.postLevel(iLoad);
			}
			
			// Records keep the order of arrayRecordListKey. Every later section walks this list in
			// the same order.
			PointRecord3 pointRecord3 = getProjectData().getPoint(key);
			arrayRecord.add(pointRecord3);
		}
		
		// 长度单位
		UnitType		heightUnit 		= getHeightDatum();
		
		// 纬度经度单位
		AngleFormat	coordAngleFormat	= getOutputCoordSystem();

		// 方位角单位
		AngleFormat	orientateAngleFormat = getCoordSystem();
    	
    	// The three styles are built once and shared by every write in the report.
    	i.r.i_2 sheetHeader = null;
    	i.r.i_2 sheetSubHeader = null;
    	i.r.i_2 sheetText2 = null;
		// If this block throws, any style not built yet stays null and is still passed to the
		// writes below.
		try
		{
			sheetHeader = new i.r.i_2(new i.r.j_2(
					i.r.j_2.p,
					10,
					i.r.j_2.r));
			sheetHeader.W(i.p.a_2.e);
			sheetHeader.a0(i.p.e_2.o);
			
			sheetSubHeader = new i.r.i_2(new i.r.j_2(
					i.r.j_2.p,
					10,
					i.r.j_2.r));
			sheetSubHeader.W(i.p.a_2.e);
			
			sheetText2 = new i.r.i_2(new i.r.j_2(
					i.r.j_2.p,
					10));
			sheetText2.W(i.p.a_2.d);
		}
		catch (i.r.n_2 e1)
		{
			e1.printStackTrace();
		}
    	
		i.r.m_2 		workbook = null;
		try 
		{
			i.m_2 properties = new i.m_2();
			properties.z(strFontPath);
			
			File file = new File(strFileName);
			if(!file.exists())
			{
				file.createNewFile();
			}
			// 创建工作簿
			workbook = i.l_2.d(file);
			
			i.r.l_2 sheet0 = workbook.d("Report", 0);
			
			// 标题
			int  nRow	= 0;
			int  nColumn = 0;
			sheet0.b(new i.r.d_2(nColumn, nRow, AppHelper.getStringById(R.string.label_info), sheetHeader));
			// The column pair 0 and 1 matches the two-column label/value layout of the info block.
			// Later tables pass wider spans that match their own column counts.
			sheet0.d(nColumn, nRow, nColumn + 1, nRow);
			nRow++;
			
			// Each label/value pair puts the label in column 0 with nColumn++ and the value in
			// column 1 with nColumn--, which returns nColumn to 0. Every pair must keep the ++ and
			// -- balanced, or all later rows shift one column.
			sheet0.b(new i.r.d_2(nColumn++, nRow, AppHelper.getStringById(R.string.label_project_name), sheetText2));
			sheet0.b(new i.r.d_2(nColumn--, nRow, ProjectManager.getInstance().getProjectName()));
			nRow++;
			sheet0.b(new i.r.d_2(nColumn++, nRow, AppHelper.getStringById(R.string.label_operator), sheetText2));
			sheet0.b(new i.r.d_2(nColumn--, nRow, ProjectManager.getInstance().getOperator()));
			nRow++;
			sheet0.b(new i.r.d_2(nColumn++, nRow, AppHelper.getStringById(R.string.label_report_time), sheetText2));
			sheet0.b(new i.r.d_2(nColumn--, nRow, TextUtil.formatDate("yyyy-MM-dd HH:mm:ss", Calendar.getInstance().getTime())));
			
			nRow++;
			sheet0.b(new i.r.d_2(nColumn++, nRow, AppHelper.getStringById(R.string.string_angle_format), sheetText2));
			sheet0.b(new i.r.d_2(nColumn--, nRow, orientateAngleFormat.getFormatName()));
			
			// The lat/lon format row is written only when the config shows that format, so the row
			// count above the parameter block varies.
			if (AppHelper.getConfig().isShowLatLonFormat())
			{
				nRow++;
				sheet0.b(new i.r.d_2(nColumn++, nRow, AppHelper.getStringById(R.string.string_latlon_format), sheetText2));
				sheet0.b(new i.r.d_2(nColumn--, nRow, coordAngleFormat.getFormatName()));
			}
			
			nRow++;
			sheet0.b(new i.r.d_2(nColumn++, nRow, AppHelper.getStringById(R.string.string_system_unit), sheetText2));
			sheet0.b(new i.r.d_2(nColumn--, nRow, heightUnit.getUnitName()));
			
			// 空一行
			nRow++;
			nRow++;
			// 当前坐标系参数
			tagCoordinateSystemParameter  currentSystemParam = CoordSystemManager2.getInstance().getCurrentParameter();
			// With no current coordinate system, the whole parameter block is skipped and the
			// geodetic table follows the blank row.
			if (null != currentSystemParam)
			{
				sheet0.b(new i.r.d_2(nColumn, nRow, AppHelper.getStringById(R.string.title_coordinate_system_parameter), sheetHeader));
				sheet0.d(nColumn, nRow, nColumn + 1, nRow);
				nRow++;
				
				// 椭球参数
				sheet0.b(new i.r.d_2(nColumn, nRow, AppHelper.getStringById(R.string.title_ellipsoid_param), sheetSubHeader));
				nRow++;
				
				// 坐标系名称
				sheet0.b(new i.r.d_2(nColumn++, nRow, AppHelper.getStringById(R.string.string_coordinate_system_name), sheetText2));
				sheet0.b(new i.r.d_2(nColumn--, nRow, currentSystemParam.getName()));
				nRow++;
				
				//椭球参数
				tagEllipsoidParameter ellipsoidParameter = currentSystemParam.getEllipsoidParameter();
				
				// 参考椭球名称
				sheet0.b(new i.r.d_2(nColumn++, nRow, AppHelper.getStringById(R.string.string_ellipsoid_name), sheetText2));
				sheet0.b(new i.r.d_2(nColumn--, nRow, ellipsoidParameter.getName()));
				nRow++;
				
				// 长半径
				sheet0.b(new i.r.d_2(nColumn++, nRow, AppHelper.getStringById(R.string.string_ellipsoid_axis), sheetText2));
				// The semi-major axis is a length, so it goes through heightUnit with 5 decimals.
				// Inverse flattening below has no unit and is written raw with 10 decimals.
				sheet0.b(new i.r.d_2(nColumn--, nRow, TextUtil.formatDouble(heightUnit.convert(ellipsoidParameter.getSemiMajorAxis()), 5)));
				nRow++;
				
				// 扁率
				sheet0.b(new i.r.d_2(nColumn++, nRow, AppHelper.getStringById(R.string.string_ellipsoid_1_f), sheetText2));
				sheet0.b(new i.r.d_2(nColumn--, nRow, TextUtil.formatDouble(ellipsoidParameter.getInverseFlattening(), 10)));
				nRow++;
				
				// 投影参数
				sheet0.b(new i.r.d_2(nColumn, nRow, AppHelper.getStringById(R.string.title_project_param), sheetSubHeader));
				nRow++;
				
				tagProjectParameter	projectParameter = currentSystemParam.getProjectParameter();
				// 投影类型
				sheet0.b(new i.r.d_2(nColumn++, nRow, AppHelper.getStringById(R.string.string_projection_type), sheetText2));
				sheet0.b(new i.r.d_2(nColumn--, nRow, CoordSystemLabels.getProjectTypeName(projectParameter.getProjectType())));
				nRow++;
				
				// 中央子午线
				String  strDegree1 = coordAngleFormat.formatCoordinate(projectParameter.getCentralMeridian(), AngleFormat.AXIS_EAST_WEST);
				sheet0.b(new i.r.d_2(nColumn++, nRow, AppHelper.getStringById(R.string.string_projection_central_meridian), sheetText2));
				sheet0.b(new i.r.d_2(nColumn--, nRow, strDegree1));
				nRow++;
				
				// 北向加常数
				sheet0.b(new i.r.d_2(nColumn++, nRow, AppHelper.getStringById(R.string.string_projection_false_northing), sheetText2));
				sheet0.b(new i.r.d_2(nColumn--, nRow, TextUtil.formatDouble(heightUnit.convert(projectParameter.getFalseNorthing()))));
				nRow++;
				
				// 东向加常数
				sheet0.b(new i.r.d_2(nColumn++, nRow, AppHelper.getStringById(R.string.string_projection_false_easting), sheetText2));
				sheet0.b(new i.r.d_2(nColumn--, nRow, TextUtil.formatDouble(heightUnit.convert(projectParameter.getFalseEasting()))));
				nRow++;
				
				// 尺度比
				sheet0.b(new i.r.d_2(nColumn++, nRow, AppHelper.getStringById(R.string.string_projection_scale), sheetText2));
				sheet0.b(new i.r.d_2(nColumn--, nRow, TextUtil.formatDouble(projectParameter.getScale(), 10)));
				nRow++;
				
				// 投影高
				sheet0.b(new i.r.d_2(nColumn++, nRow, AppHelper.getStringById(R.string.string_projection_projection_height), sheetText2));
				sheet0.b(new i.r.d_2(nColumn--, nRow, TextUtil.formatDouble(heightUnit.convert(projectParameter.getProjectionHeight()), 6)));
				nRow++;
				
				// 参考纬度
				String  strDegree2 = coordAngleFormat.formatCoordinate(projectParameter.getReferenceLatitude(), AngleFormat.AXIS_NORTH_SOUTH);
				sheet0.b(new i.r.d_2(nColumn++, nRow, AppHelper.getStringById(R.string.string_projection_reference_latitude), sheetText2));
				sheet0.b(new i.r.d_2(nColumn--, nRow, strDegree2));
				nRow++;
				
				// ITRF
				tagItrfParameter itrfParameter = currentSystemParam.getItrfParameter();
				// The ITRF section appears only when a parameter exists and its type is not
				// TYPE_ITRF_NULL. The velocity rows are added only when velocity is enabled.
				if (null != itrfParameter && itrfParameter.getItrfType() != ItrfType.TYPE_ITRF_NULL)
				{
					sheet0.b(new i.r.d_2(nColumn, nRow, AppHelper.getStringById(R.string.title_itrf_param), sheetSubHeader));
					nRow++;
					
					// ITRF 类型
					String strItrfType = CoordSystemLabels.getItrfTypeName(itrfParameter.getItrfType());
					sheet0.b(new i.r.d_2(nColumn++, nRow, AppHelper.getStringById(R.string.label_itrf_type), sheetText2));
					sheet0.b(new i.r.d_2(nColumn--, nRow, strItrfType));
					nRow++;
					
					// ITRF 历元
					sheet0.b(new i.r.d_2(nColumn++, nRow, AppHelper.getStringById(R.string.label_src_ellipsoid_itrf_eph), sheetText2));
					sheet0.b(new i.r.d_2(nColumn--, nRow, TextUtil.formatDouble(itrfParameter.getEpoch())));
					nRow++;
					
					// ITRF 速度
					if (itrfParameter.isVelocityEnabled())
					{
						// Vx
						sheet0.b(new i.r.d_2(nColumn++, nRow, "Vx(mm)", sheetText2));
						sheet0.b(new i.r.d_2(nColumn--, nRow, TextUtil.formatDouble(itrfParameter.getVx())));
						nRow++;
						
						// Vy
						sheet0.b(new i.r.d_2(nColumn++, nRow, "Vy(mm)", sheetText2));
						sheet0.b(new i.r.d_2(nColumn--, nRow, TextUtil.formatDouble(itrfParameter.getVy())));
						nRow++;
						
						// Vz
						sheet0.b(new i.r.d_2(nColumn++, nRow, "Vz(mm)", sheetText2));
						sheet0.b(new i.r.d_2(nColumn--, nRow, TextUtil.formatDouble(itrfParameter.getVz())));
						nRow++;
					}
				}
				
				
				// 基准转换参数
				tagDatumTransformParameter datumTransformParam = currentSystemParam.getDatumTransformParameter();
				// The seven-parameter rows are written only for a datum type other than
				// TYPE_DATUM_NULL.
				if (datumTransformParam.getDatumType() != DatumType.TYPE_DATUM_NULL)
				{
					sheet0.b(new i.r.d_2(nColumn, nRow, AppHelper.getStringById(R.string.title_coord_system_datum_convert), sheetSubHeader));
					nRow++;
					
					// 基准转换类型
					String strDatumType = CoordSystemLabels.getDatumTypeName(datumTransformParam.getDatumType());
					sheet0.b(new i.r.d_2(nColumn++, nRow, AppHelper.getStringById(R.string.string_seven_parameter_mode), sheetText2));
					sheet0.b(new i.r.d_2(nColumn--, nRow, strDatumType));
					nRow++;
					
					// DX
					sheet0.b(new i.r.d_2(nColumn++, nRow, AppHelper.getStringById(R.string.string_seven_parameter_dx), sheetText2));
					sheet0.b(new i.r.d_2(nColumn--, nRow, TextUtil.formatDouble(datumTransformParam.getDx(), 6)));
					nRow++;
					
					// DY
					sheet0.b(new i.r.d_2(nColumn++, nRow, AppHelper.getStringById(R.string.string_seven_parameter_dy), sheetText2));
					sheet0.b(new i.r.d_2(nColumn--, nRow, TextUtil.formatDouble(datumTransformParam.getDy(), 6)));
					nRow++;
					
					// DZ
					sheet0.b(new i.r.d_2(nColumn++, nRow, AppHelper.getStringById(R.string.string_seven_parameter_dz), sheetText2));
					sheet0.b(new i.r.d_2(nColumn--, nRow, TextUtil.formatDouble(datumTransformParam.getDz(), 6)));
					nRow++;
					
					// RX
					sheet0.b(new i.r.d_2(nColumn++, nRow, AppHelper.getStringById(R.string.string_seven_parameter_rx), sheetText2));
					// The rotations are scaled by 3600 before display, so 0.0001 is written as
					// 0.36. The shifts above are written as stored, not converted through
					// heightUnit.
					sheet0.b(new i.r.d_2(nColumn--, nRow, TextUtil.formatDouble(datumTransformParam.getRx() * 3600, 6)));
					nRow++;
					
					// RY
					sheet0.b(new i.r.d_2(nColumn++, nRow, AppHelper.getStringById(R.string.string_seven_parameter_ry), sheetText2));
					sheet0.b(new i.r.d_2(nColumn--, nRow, TextUtil.formatDouble(datumTransformParam.getRy() * 3600, 6)));
					nRow++;
					
					// RZ
					sheet0.b(new i.r.d_2(nColumn++, nRow, AppHelper.getStringById(R.string.string_seven_parameter_rz), sheetText2));
					sheet0.b(new i.r.d_2(nColumn--, nRow, TextUtil.formatDouble(datumTransformParam.getRz() * 3600, 6)));
					nRow++;
					
					// K
					sheet0.b(new i.r.d_2(nColumn++, nRow, AppHelper.getStringById(R.string.string_seven_parameter_k), sheetText2));
					// The scale is multiplied by 1,000,000, so 0.0000025 appears as 2.5.
					sheet0.b(new i.r.d_2(nColumn--, nRow, TextUtil.formatDouble(datumTransformParam.getScale() * 1000000, 10)));
					nRow++;
				}

				// 水平转换
				tagHorizontalTransformParameter horizontalTransformParam = currentSystemParam.getHorizontalTransformParameter();
				if (horizontalTransformParam.getHorizontalType() != HorizontalTransformType.TYPE_HORIZONTAL_NULL)
				{
					sheet0.b(new i.r.d_2(nColumn, nRow, AppHelper.getStringById(R.string.title_coord_system_horizontal), sheetSubHeader));
					nRow++;

					// 北向平移
					sheet0.b(new i.r.d_2(nColumn++, nRow, AppHelper.getStringById(R.string.string_horizontal_parameter_north), sheetText2));
					sheet0.b(new i.r.d_2(nColumn--, nRow, TextUtil.formatDouble(heightUnit.convert(horizontalTransformParam.getNorth()), 6)));
					nRow++;

					// 东向平移
					sheet0.b(new i.r.d_2(nColumn++, nRow, AppHelper.getStringById(R.string.string_horizontal_parameter_east), sheetText2));
					sheet0.b(new i.r.d_2(nColumn--, nRow, TextUtil.formatDouble(heightUnit.convert(horizontalTransformParam.getEast()), 6)));
					nRow++;

					// 旋转角
					String  strDegreeCA = orientateAngleFormat.formatAngle(horizontalTransformParam.getRotationAngle());
					sheet0.b(new i.r.d_2(nColumn++, nRow, AppHelper.getStringById(R.string.string_horizontal_parameter_ca), sheetText2));
					sheet0.b(new i.r.d_2(nColumn--, nRow, strDegreeCA));
					nRow++;

					// K
					sheet0.b(new i.r.d_2(nColumn++, nRow, AppHelper.getStringById(R.string.string_horizontal_parameter_k), sheetText2));
					// The horizontal scale keeps 18 decimals, far more than any other value in the
					// report.
					sheet0.b(new i.r.d_2(nColumn--, nRow, TextUtil.formatDouble(horizontalTransformParam.getScale(), 18)));
					nRow++;

					// 旋转中心点坐标
					if (horizontalTransformParam.getHorizontalType() == HorizontalTransformType.TYPE_HORIZONTAL_TGO)
					{
						sheet0.b(new i.r.d_2(nColumn++, nRow, AppHelper.getStringById(R.string.string_horizontal_parameter_org_north), sheetText2));
						sheet0.b(new i.r.d_2(nColumn--, nRow, TextUtil.formatDouble(heightUnit.convert(horizontalTransformParam.getOriginNorth()), 6)));
						nRow++;

						// Y
						sheet0.b(new i.r.d_2(nColumn++, nRow, AppHelper.getStringById(R.string.string_horizontal_parameter_org_east), sheetText2));
						sheet0.b(new i.r.d_2(nColumn--, nRow, TextUtil.formatDouble(heightUnit.convert(horizontalTransformParam.getOriginEast()), 6)));
						nRow++;
					}
				}
				
				// 垂直转换
				tagVerticalTransformParameter verticalTransformParam = currentSystemParam.getVerticalTransformParameter();
				// Only these four vertical types print polynomial rows. FIX_HEIGHT writes a0
				// alone. PLANE and STRIP add a1, a2 and the origin N0/E0. SURFACE also adds a3 to
				// a5. TGO takes the balancing branch below, and any other type writes nothing
				// here.
				if (verticalTransformParam.getVerticalType() == VerticalTransformType.TYPE_VERTUCAL_FIX_HEIGHT 
					|| verticalTransformParam.getVerticalType() == VerticalTransformType.TYPE_VERTUCAL_PLANE 
					|| verticalTransformParam.getVerticalType() == VerticalTransformType.TYPE_VERTUCAL_STRIP
					|| verticalTransformParam.getVerticalType() == VerticalTransformType.TYPE_VERTUCAL_SURFACE)
				{
					sheet0.b(new i.r.d_2(nColumn, nRow, CoordSystemLabels.getVerticalTypeName(verticalTransformParam.getVerticalType()), sheetSubHeader));
					nRow++;
					
					// 高程拟合多项式参数
					tagHeightFitParameter heightFitParameter = verticalTransformParam.getHeightFitParameter();
					
					// a0
					sheet0.b(new i.r.d_2(nColumn++, nRow, AppHelper.getStringById(R.string.string_height_fitting_parameter_a0), sheetText2));
					// a0 is a height and goes through heightUnit. a1 to a5 are coefficients and
					// are written raw.
					sheet0.b(new i.r.d_2(nColumn--, nRow, TextUtil.formatDouble(heightUnit.convert(heightFitParameter.getA0()), 6)));
					nRow++;
					
					if (verticalTransformParam.getVerticalType() != VerticalTransformType.TYPE_VERTUCAL_FIX_HEIGHT)
					{
						// a1
						sheet0.b(new i.r.d_2(nColumn++, nRow, AppHelper.getStringById(R.string.string_height_fitting_parameter_a1), sheetText2));
						sheet0.b(new i.r.d_2(nColumn--, nRow, TextUtil.formatDouble(heightFitParameter.getA1(), 10)));
						nRow++;
						
						// a2
						sheet0.b(new i.r.d_2(nColumn++, nRow, AppHelper.getStringById(R.string.string_height_fitting_parameter_a2), sheetText2));
						sheet0.b(new i.r.d_2(nColumn--, nRow, TextUtil.formatDouble(heightFitParameter.getA2(), 10)));
						nRow++;
						
						// 曲面拟合
						if (verticalTransformParam.getVerticalType() == VerticalTransformType.TYPE_VERTUCAL_SURFACE)	
						{
							//a3
							sheet0.b(new i.r.d_2(nColumn++, nRow, AppHelper.getStringById(R.string.string_height_fitting_parameter_a3), sheetText2));
							sheet0.b(new i.r.d_2(nColumn--, nRow, TextUtil.formatDouble(heightFitParameter.getA3(), 15)));
							nRow++;
							
							//a4
							sheet0.b(new i.r.d_2(nColumn++, nRow, AppHelper.getStringById(R.string.string_height_fitting_parameter_a4), sheetText2));
							sheet0.b(new i.r.d_2(nColumn--, nRow, TextUtil.formatDouble(heightFitParameter.getA4(), 15)));
							nRow++;
							
							//a5
							sheet0.b(new i.r.d_2(nColumn++, nRow, AppHelper.getStringById(R.string.string_height_fitting_parameter_a5), sheetText2));
							sheet0.b(new i.r.d_2(nColumn--, nRow, TextUtil.formatDouble(heightFitParameter.getA5(), 15)));
							nRow++;
						}
						
						// 基准点X
						sheet0.b(new i.r.d_2(nColumn++, nRow, AppHelper.getStringById(R.string.string_height_fitting_parameter_n0), sheetText2));
						sheet0.b(new i.r.d_2(nColumn--, nRow, TextUtil.formatDouble(heightUnit.convert(heightFitParameter.getN0()), 6)));
						nRow++;
						
						// 基准点Y
						sheet0.b(new i.r.d_2(nColumn++, nRow, AppHelper.getStringById(R.string.string_height_fitting_parameter_e0), sheetText2));
						sheet0.b(new i.r.d_2(nColumn--, nRow, TextUtil.formatDouble(heightUnit.convert(heightFitParameter.getE0()), 6)));
						nRow++;
					}
				}
				else if (verticalTransformParam.getVerticalType() == VerticalTransformType.TYPE_VERTUCAL_TGO)
				{
					// 垂直平差
					sheet0.b(new i.r.d_2(nColumn, nRow, AppHelper.getStringById(R.string.title_vertical_param), sheetSubHeader));
					
					tagVerticalBalancingParameter balancingParam = verticalTransformParam.getBalancingParameter();
					nRow++;

					// dh
					sheet0.b(new i.r.d_2(nColumn++, nRow, AppHelper.getStringById(R.string.string_vertical_parameter_dh), sheetText2));
					sheet0.b(new i.r.d_2(nColumn--, nRow, TextUtil.formatDouble(heightUnit.convert(balancingParam.getDh()), 6)));
					nRow++;

					// 北向倾斜
					sheet0.b(new i.r.d_2(nColumn++, nRow, AppHelper.getStringById(R.string.string_vertical_parameter_north_slope), sheetText2));
					// The slopes are multiplied by 1,000,000, so 0.000003 is written as 3.
					sheet0.b(new i.r.d_2(nColumn--, nRow, TextUtil.formatDouble(balancingParam.getNorthSlope() * 1000000, 6)));
					nRow++;

					// 东向倾斜
					sheet0.b(new i.r.d_2(nColumn++, nRow, AppHelper.getStringById(R.string.string_vertical_parameter_east_slope), sheetText2));
					sheet0.b(new i.r.d_2(nColumn--, nRow, TextUtil.formatDouble(balancingParam.getEastSlope() * 1000000, 6)));
					nRow++;

					// X
					sheet0.b(new i.r.d_2(nColumn++, nRow, AppHelper.getStringById(R.string.string_horizontal_parameter_org_north), sheetText2));
					sheet0.b(new i.r.d_2(nColumn--, nRow, TextUtil.formatDouble(heightUnit.convert(balancingParam.getOriginNorth()), 6)));
					nRow++;

					// Y
					sheet0.b(new i.r.d_2(nColumn++, nRow, AppHelper.getStringById(R.string.string_horizontal_parameter_org_east), sheetText2));
					sheet0.b(new i.r.d_2(nColumn--, nRow, TextUtil.formatDouble(heightUnit.convert(balancingParam.getOriginEast()), 6)));
					nRow++;
				}
				
				// 高程参数
				String strGeoHeightModelFileName = verticalTransformParam.getGeoidFileName();
				// Only the text after the last '/' is kept: "/data/g.gsb" becomes "g.gsb". A name
				// with no slash is kept whole. A slash at index 0 is not past 0, so "/g.gsb" keeps
				// its slash.
				if (strGeoHeightModelFileName.lastIndexOf('/') > 0)
				{
					strGeoHeightModelFileName = strGeoHeightModelFileName.substring(strGeoHeightModelFileName.lastIndexOf('/') + 1);
				}
				
				// When the projection mode is 1, the name is blanked, so the geoid section below
				// is skipped.
				if (currentSystemParam.getProjectParameter().getMode() == 1)
				{
					strGeoHeightModelFileName = "";
				}
				
				if (strGeoHeightModelFileName.length() > 0)
				{
					sheet0.b(new i.r.d_2(nColumn, nRow, AppHelper.getStringById(R.string.title_geoid_file), sheetSubHeader));
					nRow++;

					sheet0.b(new i.r.d_2(nColumn++, nRow, AppHelper.getStringById(R.string.label_file), sheetText2));
					sheet0.b(new i.r.d_2(nColumn--, nRow, strGeoHeightModelFileName));
					nRow++;
				}
								
				// 格网文件
				String strGridFileName = horizontalTransformParam.getGridFileName();
				if (strGridFileName.lastIndexOf('/') > 0)
				{
					strGridFileName = strGridFileName.substring(strGridFileName.lastIndexOf('/') + 1);
				}
				
				// The same mode-1 rule blanks the grid file name and skips its section.
				if (currentSystemParam.getProjectParameter().getMode() == 1)
				{
					strGridFileName = "";
				}
				
				if (strGridFileName.length() > 0)
				{
					sheet0.b(new i.r.d_2(nColumn, nRow, AppHelper.getStringById(R.string.title_grid_file), sheetSubHeader));
					nRow++;
					
					sheet0.b(new i.r.d_2(nColumn++, nRow, AppHelper.getStringById(R.string.label_file), sheetText2));
					sheet0.b(new i.r.d_2(nColumn--, nRow, strGridFileName));
					nRow++;
				}
				
				tagCorrectParameter correctParameter = currentSystemParam.getCorrectParameter();
				// The correction rows are written only when the correction is enabled. Every value
				// is a length and goes through heightUnit.
				if (correctParameter.isEnabled())
				{
					sheet0.b(new i.r.d_2(nColumn, nRow, AppHelper.getStringById(R.string.title_correct_param), sheetSubHeader));
					nRow++;
	
					// 北向平移
					sheet0.b(new i.r.d_2(nColumn++, nRow, AppHelper.getStringById(R.string.string_correct_parameter_north), sheetText2));
					sheet0.b(new i.r.d_2(nColumn--, nRow, TextUtil.formatDouble(heightUnit.convert(correctParameter.getNorth()), 6)));
					nRow++;
	
					// 东向平移
					sheet0.b(new i.r.d_2(nColumn++, nRow, AppHelper.getStringById(R.string.string_correct_parameter_east), sheetText2));
					sheet0.b(new i.r.d_2(nColumn--, nRow, TextUtil.formatDouble(heightUnit.convert(correctParameter.getEast()), 6)));
					nRow++;
	
					// 垂直平移
					sheet0.b(new i.r.d_2(nColumn++, nRow, AppHelper.getStringById(R.string.string_correct_parameter_height), sheetText2));
					sheet0.b(new i.r.d_2(nColumn--, nRow, TextUtil.formatDouble(heightUnit.convert(correctParameter.getHeight()), 6)));
					nRow++;
				}

			}
			
			// This section and the ones after it are written whether or not a coordinate system
			// exists. They start at column 0 because nColumn is back at 0 after the last pair.
			nRow++;
			// 大地坐标
			sheet0.b(new i.r.d_2(nColumn, nRow, AppHelper.getStringById(R.string.label_coord_type_org_geodetic), sheetHeader));
			sheet0.d(nColumn, nRow, nColumn + 3, nRow);
			nRow++;
			// 点名
			sheet0.b(new i.r.d_2(nColumn, nRow, AppHelper.getStringById(R.string.label_point_detail_name), sheetSubHeader));
			
			// 大地纬度
			sheet0.b(new i.r.d_2(nColumn + 1, nRow, AppHelper.getStringById(R.string.label_point_detail_latitude), sheetSubHeader));
			
			// 大地经度
			sheet0.b(new i.r.d_2(nColumn + 2, nRow, AppHelper.getStringById(R.string.label_point_detail_longitude), sheetSubHeader));
			
			// 大地高度
			sheet0.b(new i.r.d_2(nColumn + 3, nRow, AppHelper.getStringById(R.string.label_point_detail_altitude), sheetSubHeader));
			
			// Data rows start right under the header. A skipped record does not advance
			// nRow_BLHData, so skips leave no blank rows.
			int  nRow_BLHData = nRow + 1;	
			int	 nPointNumBLH = 0;

			// The second phase budgets 5 passes per record, or 11 with base data. For example, 10
			// records with base data give 110, and step 55 gives 55 * 70 / 110 + 30 = 65.
			// nPointNumBLH is shared by every later loop, so the sections must keep their order.
			int   nTotalPointNum = arrayRecord.size() * 5;
			if (bExportBaseData)
			{
				nTotalPointNum += arrayRecord.size() * 6;
			}

			// A cancel stops each loop early. The partial output is still finished below and then
			// deleted at the end.
			for (int i = 0; i < arrayRecord.size() && !bCancel; i++)
			{
				nPointNumBLH++;
				// The step is counted before the skip test, so skipped records still move progress
				// forward.
				int iLoadTemp = nPointNumBLH * 70 / (nTotalPointNum) + 30;
				if (iLoad != iLoadTemp)
				{
					iLoad = iLoadTemp;
					SimpleEventPoster.postLevel(iLoad);
				}

				PointRecord3 pointRecord = arrayRecord.get(i);
				// A record with no survey, input or calculated data has nothing to place and is
				// left out of this table and the grid table.
				if (pointRecord.surveyData == null && pointRecord.inputData == null && pointRecord.calculateData == null)
					continue;

				tagBLHCoord  blhCoord = pointRecord.getBLH();

				// 点名、纬度、经度、大地高
				nColumn = 0;
				sheet0.b(new i.r.d_2(nColumn++, nRow_BLHData, pointRecord.name, sheetText2));
				sheet0.b(new i.r.d_2(nColumn++, nRow_BLHData, coordAngleFormat.formatCoordinate(blhCoord.getLatitude(), AngleFormat.AXIS_NORTH_SOUTH), sheetText2));
				sheet0.b(new i.r.d_2(nColumn++, nRow_BLHData, coordAngleFormat.formatCoordinate(blhCoord.getLongitude(), AngleFormat.AXIS_EAST_WEST), sheetText2));
				sheet0.b(new i.r.d_2(nColumn, nRow_BLHData, TextUtil.formatDouble(heightUnit.convert(blhCoord.getHeight()), 4), sheetText2));
				nRow_BLHData++;
			}
			nRow = nRow_BLHData;
			nColumn = 0;
			
			nRow++;
			// 地图坐标
			sheet0.b(new i.r.d_2(nColumn, nRow, AppHelper.getStringById(R.string.label_coord_type_local), sheetHeader));
			sheet0.d(nColumn, nRow, nColumn + 3, nRow);
			nRow++;
			// 点名
			sheet0.b(new i.r.d_2(nColumn, nRow, AppHelper.getStringById(R.string.label_point_detail_name), sheetSubHeader));
			
			// 北向 N
			sheet0.b(new i.r.d_2(nColumn + 1, nRow, AppHelper.getStringById(R.string.label_point_detail_north), sheetSubHeader));
			
			//  东向 E
			sheet0.b(new i.r.d_2(nColumn + 2, nRow, AppHelper.getStringById(R.string.label_point_detail_east), sheetSubHeader));
			
			// 高程 Z
			sheet0.b(new i.r.d_2(nColumn + 3, nRow, AppHelper.getStringById(R.string.label_point_detail_elevation), sheetSubHeader));

			int  nRow_NEhData = nRow + 1;
			for (int i = 0; i < arrayRecord.size() && !bCancel; i++)
			{
				nPointNumBLH++;
				int iLoadTemp = nPointNumBLH * 70 / (nTotalPointNum) + 30;
				if (iLoad != iLoadTemp)
				{
					iLoad = iLoadTemp;
					SimpleEventPoster.postLevel(iLoad);
				}

				PointRecord3 pointRecord = arrayRecord.get(i);
				if (pointRecord.surveyData == null && pointRecord.inputData == null && pointRecord.calculateData == null)
					continue;

				tagNEhCoord  nehCoord = pointRecord.getNEh();

				nColumn = 0;
				sheet0.b(new i.r.d_2(nColumn++, nRow_NEhData, pointRecord.name, sheetText2));
				// Grid coordinates use formatFixed with 4 decimals, while the geodetic height
				// above uses formatDouble.
				sheet0.b(new i.r.d_2(nColumn++, nRow_NEhData, TextUtil.formatFixed(heightUnit.convert(nehCoord.getNorth()), 4, false), sheetText2));
				sheet0.b(new i.r.d_2(nColumn++, nRow_NEhData, TextUtil.formatFixed(heightUnit.convert(nehCoord.getEast()), 4, false), sheetText2));
				sheet0.b(new i.r.d_2(nColumn, nRow_NEhData, TextUtil.formatFixed(heightUnit.convert(nehCoord.getHeight()), 4, false), sheetText2));
				nRow_NEhData++;
			}
			nRow = nRow_NEhData;
			nColumn = 0;

			//-----  基线分量 ------------------------------------
			nRow++;
			sheet0.b(new i.r.d_2(nColumn, nRow, AppHelper.getStringById(R.string.label_baseline_component), sheetHeader));
			sheet0.d(nColumn, nRow, nColumn + 3, nRow);
			nRow++;
			// 点名
			sheet0.b(new i.r.d_2(nColumn, nRow, AppHelper.getStringById(R.string.label_point_detail_name), sheetSubHeader));

			sheet0.b(new i.r.d_2(nColumn + 1, nRow, "dX", sheetSubHeader));
			sheet0.b(new i.r.d_2(nColumn + 2, nRow, "dY", sheetSubHeader));
			sheet0.b(new i.r.d_2(nColumn + 3, nRow, "dZ", sheetSubHeader));
			int  nRow_DxyzData = nRow + 1;
			for (int i = 0; i < arrayRecord.size() && !bCancel; i++)
			{
				nPointNumBLH++;
				int iLoadTemp = nPointNumBLH * 70 / (nTotalPointNum) + 30;
				if (iLoad != iLoadTemp)
				{
					iLoad = iLoadTemp;
					SimpleEventPoster.postLevel(iLoad);
				}

				PointRecord3 pointRecord = arrayRecord.get(i);
				GnssSurveyRecord  gnssSurveyRecord = pointRecord.getGnssRecord();
				// A baseline needs both a GNSS record and its reference station. If either is
				// missing, no row is written for that record.
				if (gnssSurveyRecord == null)
					continue;

				tagBLHCoord  coordinateSystemRecord_Blh = pointRecord.getBLH();
				tagGnssRefStationItem refStationItem = gnssSurveyRecord.getRefStation();
				if (refStationItem == null)
					continue;

				nColumn = 0;
				sheet0.b(new i.r.d_2(nColumn++, nRow_DxyzData, pointRecord.name, sheetText2));

				// One-element arrays receive the three outputs of each blhToXyz call.
				double[]  pXYZ = new double[1];
				double[]  pXYZ2 = new double[1];
				double[]  pXYZ3 = new double[1];
				double[]  pXYZ4 = new double[1];
				double[]  pXYZ5 = new double[1];
				double[]  pXYZ6 = new double[1];

				NumberParser.blhToXyz(coordinateSystemRecord_Blh.getLatitude(), coordinateSystemRecord_Blh.getLongitude(), coordinateSystemRecord_Blh.getHeight(), pXYZ, pXYZ2, pXYZ3);
				NumberParser.blhToXyz(refStationItem.getLatitude(), refStationItem.getLongitude(), refStationItem.getAltitude(), pXYZ4, pXYZ5, pXYZ6);

				// Each component is the point minus the reference station, in heightUnit with 4
				// decimals.
				sheet0.b(new i.r.d_2(nColumn++, nRow_DxyzData, TextUtil.formatDouble(heightUnit.convert(pXYZ[0] - pXYZ4[0]), 4), sheetText2));
				sheet0.b(new i.r.d_2(nColumn++, nRow_DxyzData, TextUtil.formatDouble(heightUnit.convert(pXYZ2[0] - pXYZ5[0]), 4), sheetText2));
				sheet0.b(new i.r.d_2(nColumn, nRow_DxyzData, TextUtil.formatDouble(heightUnit.convert(pXYZ3[0] - pXYZ6[0]), 4), sheetText2));
				nRow_DxyzData++;
			}

			nRow = nRow_DxyzData;
			nColumn = 0;
			//-----  解算精度 ------------------------------------
			nRow++;
			sheet0.b(new i.r.d_2(nColumn, nRow, AppHelper.getStringById(R.string.label_coordinate_precision), sheetHeader));
			// The precision header is followed directly by the next section's blank row, with no
			// data rows of its own.
			sheet0.d(nColumn, nRow, nColumn + 3, nRow);
			nRow++;


			// ---- 基站校正
			if (bExportBaseData)
			{
				//基站校正
				nRow++;
				sheet0.b(new i.r.d_2(nColumn, nRow, AppHelper.getStringById(R.string.label_base_correction), sheetHeader));
				sheet0.d(nColumn, nRow, nColumn + 3, nRow);
				nRow++;

				// 点名
				sheet0.b(new i.r.d_2(nColumn, nRow, AppHelper.getStringById(R.string.label_point_detail_name), sheetSubHeader));
				sheet0.b(new i.r.d_2(nColumn + 1, nRow, AppHelper.getStringById(R.string.label_point_detail_correction_lat), sheetSubHeader));
				sheet0.b(new i.r.d_2(nColumn + 2, nRow, AppHelper.getStringById(R.string.label_point_detail_correction_lon), sheetSubHeader));
				sheet0.b(new i.r.d_2(nColumn + 3, nRow, AppHelper.getStringById(R.string.label_point_detail_correction_alt), sheetSubHeader));

				// Base correction rows appear only for GNSS records that carry BaseCorrectData.
				int  nRow_BaseCorrection = nRow + 1;
				for (int i = 0; i < arrayRecord.size() && !bCancel; i++)
				{
					nPointNumBLH++;
					int iLoadTemp = nPointNumBLH * 70 / (nTotalPointNum) + 30;
					if (iLoad != iLoadTemp)
					{
						iLoad = iLoadTemp;
						SimpleEventPoster.postLevel(iLoad);
					}

					PointRecord3 pointRecord = arrayRecord.get(i);
					GnssSurveyRecord  gnssSurveyRecord = pointRecord.getGnssRecord();
					if (gnssSurveyRecord == null)
						continue;

					BaseCorrectData  baseCorrectData = gnssSurveyRecord.getBaseCorrectData();
					if (baseCorrectData == null)
						continue;

					tagNEhCoord  nehCoord = baseCorrectData.getCorrection();
					nColumn = 0;
					sheet0.b(new i.r.d_2(nColumn++, nRow_BaseCorrection, pointRecord.name, sheetText2));
					sheet0.b(new i.r.d_2(nColumn++, nRow_BaseCorrection, TextUtil.formatDouble(heightUnit.convert(nehCoord.getNorth())), sheetText2));
					sheet0.b(new i.r.d_2(nColumn++, nRow_BaseCorrection, TextUtil.formatDouble(heightUnit.convert(nehCoord.getEast())), sheetText2));
					sheet0.b(new i.r.d_2(nColumn, nRow_BaseCorrection, TextUtil.formatDouble(heightUnit.convert(nehCoord.getHeight())), sheetText2));
					nRow_BaseCorrection++;
				}

				nRow = nRow_BaseCorrection;
				nColumn = 0;

				// 解算状态
				nRow++;
				sheet0.b(new i.r.d_2(nColumn, nRow, AppHelper.getStringById(R.string.label_solution_content), sheetHeader));
				sheet0.d(nColumn, nRow, nColumn + 5, nRow);
				nRow++;

				// 点名
				int nColumn2 = nColumn;
				sheet0.b(new i.r.d_2(nColumn2, nRow, AppHelper.getStringById(R.string.label_point_detail_name), sheetSubHeader));
				sheet0.b(new i.r.d_2(nColumn2 + 1, nRow, AppHelper.getStringById(R.string.label_point_detail_hrms), sheetSubHeader));
				sheet0.b(new i.r.d_2(nColumn2 + 2, nRow, AppHelper.getStringById(R.string.label_point_detail_vrms), sheetSubHeader));
				sheet0.b(new i.r.d_2(nColumn2 + 3, nRow, AppHelper.getStringById(R.string.label_point_detail_solution_state), sheetSubHeader));
				sheet0.b(new i.r.d_2(nColumn2 + 4, nRow, AppHelper.getStringById(R.string.label_point_detail_storage_mode), sheetSubHeader));
				sheet0.b(new i.r.d_2(nColumn2 + 5, nRow, AppHelper.getStringById(R.string.label_point_detail_diff_delay), sheetSubHeader));

				// This table and the next two advance nRow directly instead of through a separate
				// counter, with the same result.
				nRow++;
				for (int i = 0; i < arrayRecord.size() && !bCancel; i++)
				{
					nPointNumBLH++;
					int iLoadTemp = nPointNumBLH * 70 / (nTotalPointNum) + 30;
					if (iLoad != iLoadTemp)
					{
						iLoad = iLoadTemp;
						SimpleEventPoster.postLevel(iLoad);
					}

					PointRecord3 pointRecord = arrayRecord.get(i);
					// getGnssRecord is assigned to a CoordSystemRecord here and to a
					// GnssSurveyRecord elsewhere, so both types accept its result.
					CoordSystemRecord  coordinateSystemRecord_Blh = pointRecord.getGnssRecord();
					if (coordinateSystemRecord_Blh == null)
						continue;

					nColumn = nColumn2;
					sheet0.b(new i.r.d_2(nColumn++, nRow, pointRecord.name, sheetText2));
					sheet0.b(new i.r.d_2(nColumn++, nRow, TextUtil.formatDouble(coordinateSystemRecord_Blh.getHrms()), sheetText2));
					sheet0.b(new i.r.d_2(nColumn++, nRow, TextUtil.formatDouble(coordinateSystemRecord_Blh.getVrms()), sheetText2));
					sheet0.b(new i.r.d_2(nColumn++, nRow, coordinateSystemRecord_Blh.getSolutionStateName(), sheetText2));
					sheet0.b(new i.r.d_2(nColumn++, nRow, pointRecord.getStorageMode().getName(), sheetText2));
					// The differential age is rounded up, so 1.2 is written as 2.
					sheet0.b(new i.r.d_2(nColumn, nRow, TextUtil.formatDoubleAuto(Math.ceil(coordinateSystemRecord_Blh.getAgeOfDiff()), true), sheetText2));

					nRow++;
				}

				// 卫星信息
				nRow++;
				sheet0.b(new i.r.d_2(nColumn2, nRow, AppHelper.getStringById(R.string.label_satellite_information), sheetHeader));
				sheet0.d(nColumn2, nRow, nColumn2 + 3, nRow);
				nRow++;

				// 点名
				sheet0.b(new i.r.d_2(nColumn2, nRow, AppHelper.getStringById(R.string.label_point_detail_name), sheetSubHeader));
				sheet0.b(new i.r.d_2(nColumn2 + 1, nRow, AppHelper.getStringById(R.string.label_point_detail_solution_sate_num), sheetSubHeader));
				sheet0.b(new i.r.d_2(nColumn2 + 2, nRow, AppHelper.getStringById(R.string.label_point_detail_tracked_sate_num), sheetSubHeader));
				sheet0.b(new i.r.d_2(nColumn2 + 3, nRow, AppHelper.getStringById(R.string.label_point_detail_pdop), sheetSubHeader));

				nRow++;
				for (int i = 0; i < arrayRecord.size() && !bCancel; i++)
				{
					nPointNumBLH++;
					int iLoadTemp = nPointNumBLH * 70 / (nTotalPointNum) + 30;
					if (iLoad != iLoadTemp)
					{
						iLoad = iLoadTemp;
						SimpleEventPoster.postLevel(iLoad);
					}

					PointRecord3 pointRecord3 = arrayRecord.get(i);
					CoordSystemRecord  coordinateSystemRecord_Blh = pointRecord3.getGnssRecord();
					if (coordinateSystemRecord_Blh == null)
						continue;

					nColumn = nColumn2;
					sheet0.b(new i.r.d_2(nColumn++, nRow, pointRecord3.name, sheetText2));
					sheet0.b(new i.r.d_2(nColumn++, nRow, TextUtil.formatInt(coordinateSystemRecord_Blh.getSolutionSatCount()), sheetText2));
					sheet0.b(new i.r.d_2(nColumn++, nRow, TextUtil.formatInt(coordinateSystemRecord_Blh.getTrackedSatCount()), sheetText2));
					sheet0.b(new i.r.d_2(nColumn, nRow, TextUtil.formatDouble(coordinateSystemRecord_Blh.getPdop()), sheetText2));

					nRow++;
				}

				// 基站信息
				nRow++;
				sheet0.b(new i.r.d_2(nColumn2, nRow, AppHelper.getStringById(R.string.string_base_information), sheetHeader));
				sheet0.d(nColumn2, nRow, nColumn2 + 4, nRow);
				nRow++;

				sheet0.b(new i.r.d_2(nColumn2, nRow, AppHelper.getStringById(R.string.string_base_id_show), sheetSubHeader));
				sheet0.b(new i.r.d_2(nColumn2 + 1, nRow, AppHelper.getStringById(R.string.label_point_detail_latitude), sheetSubHeader));
				sheet0.b(new i.r.d_2(nColumn2 + 2, nRow, AppHelper.getStringById(R.string.label_point_detail_longitude), sheetSubHeader));
				sheet0.b(new i.r.d_2(nColumn2 + 3, nRow, AppHelper.getStringById(R.string.label_point_detail_altitude), sheetSubHeader));
				sheet0.b(new i.r.d_2(nColumn2 + 4, nRow, AppHelper.getStringById(R.string.label_point_detail_name), sheetSubHeader));
				sheet0.b(new i.r.d_2(nColumn2 + 5, nRow, AppHelper.getStringById(R.string.string_display_bar_distance_to_base), sheetSubHeader));

				nRow++;
				for (int i = 0; i < arrayRecord.size() && !bCancel; i++)
				{
					nPointNumBLH++;
					int iLoadTemp = nPointNumBLH * 70 / (nTotalPointNum) + 30;
					if (iLoad != iLoadTemp)
					{
						iLoad = iLoadTemp;
						SimpleEventPoster.postLevel(iLoad);
					}

					PointRecord3 pointRecord3 = arrayRecord.get(i);
					GnssSurveyRecord  gnssSurveyRecord = pointRecord3.getGnssRecord();
					if (gnssSurveyRecord == null)
						continue;

					tagGnssRefStationItem refStationItem = gnssSurveyRecord.getRefStation();
					if (refStationItem == null)
						continue;

					nColumn = nColumn2;
					// The base id is written without sheetText2, unlike the other cells in the
					// row.
					sheet0.b(new i.r.d_2(nColumn++, nRow, refStationItem.getBaseId()));
					sheet0.b(new i.r.d_2(nColumn++, nRow, coordAngleFormat.formatCoordinate(refStationItem.getLatitude(), AngleFormat.AXIS_NORTH_SOUTH), sheetText2));
					sheet0.b(new i.r.d_2(nColumn++, nRow, coordAngleFormat.formatCoordinate(refStationItem.getLongitude(), AngleFormat.AXIS_EAST_WEST), sheetText2));
					sheet0.b(new i.r.d_2(nColumn++, nRow, TextUtil.formatDouble(heightUnit.convert(refStationItem.getAltitude()), 4), sheetText2));
					sheet0.b(new i.r.d_2(nColumn++, nRow, pointRecord3.name, sheetText2));
					sheet0.b(new i.r.d_2(nColumn, nRow, TextUtil.formatDouble(heightUnit.convert(gnssSurveyRecord.getDistanceToBase()), 4), sheetText2));

					nRow++;
				}

				// 测点信息
				nRow++;
				sheet0.b(new i.r.d_2(nColumn2, nRow, AppHelper.getStringById(R.string.label_survey_point_information), sheetHeader));
				sheet0.d(nColumn2, nRow, nColumn2 + 4, nRow);
				nRow++;

				sheet0.b(new i.r.d_2(nColumn2, nRow, AppHelper.getStringById(R.string.label_point_detail_name), sheetSubHeader));
				sheet0.b(new i.r.d_2(nColumn2 + 1, nRow, AppHelper.getStringById(R.string.label_point_detail_localTime), sheetSubHeader));
				sheet0.b(new i.r.d_2(nColumn2 + 2, nRow, AppHelper.getStringById(R.string.label_point_detail_measuring_type), sheetSubHeader));
				sheet0.b(new i.r.d_2(nColumn2 + 3, nRow, AppHelper.getStringById(R.string.label_point_detail_measuring_height), sheetSubHeader));
				sheet0.b(new i.r.d_2(nColumn2 + 4, nRow, AppHelper.getStringById(R.string.label_point_detail_antenna_phase_center), sheetSubHeader));

				int  nRow_PointInfo = nRow + 1;
				for (int i = 0; i < arrayRecord.size() && !bCancel; i++)
				{
					nPointNumBLH++;
					int iLoadTemp = nPointNumBLH * 70 / (nTotalPointNum) + 30;
					if (iLoad != iLoadTemp)
					{
						iLoad = iLoadTemp;
						SimpleEventPoster.postLevel(iLoad);
					}

					PointRecord3 pointRecord3 = arrayRecord.get(i);
					CoordSystemRecord  coordinateSystemRecord = pointRecord3.getGnssRecord();
					if (coordinateSystemRecord == null)
						continue;

					nColumn = nColumn2;
					sheet0.b(new i.r.d_2(nColumn++, nRow_PointInfo, pointRecord3.name, sheetText2));
					sheet0.b(new i.r.d_2(nColumn++, nRow_PointInfo, coordinateSystemRecord.getLocalTime().toString(), sheetText2));
					sheet0.b(new i.r.d_2(nColumn++, nRow_PointInfo, coordinateSystemRecord.getMeasureType().getName(), sheetText2));
					sheet0.b(new i.r.d_2(nColumn++, nRow_PointInfo, TextUtil.formatDouble(heightUnit.convert(coordinateSystemRecord.getMeasureHeight())), sheetText2));
					sheet0.b(new i.r.d_2(nColumn, nRow_PointInfo, TextUtil.formatDouble(heightUnit.convert(coordinateSystemRecord.getPhaseHeight())), sheetText2));

					nRow_PointInfo++;
				}
				nRow = nRow_PointInfo;
				nColumn = 0;
			}

			// 尺度因子
			nRow++;
			sheet0.b(new i.r.d_2(nColumn, nRow, AppHelper.getStringById(R.string.label_scale_correction_factor), sheetHeader));
			sheet0.d(nColumn, nRow, nColumn + 1, nRow);
			nRow++;
			// 点名
			sheet0.b(new i.r.d_2(nColumn, nRow, AppHelper.getStringById(R.string.label_point_detail_name), sheetSubHeader));

			// 尺度因子
			sheet0.b(new i.r.d_2(nColumn + 1, nRow, AppHelper.getStringById(R.string.label_point_detail_scale_factor), sheetSubHeader));

			int nRowScale = nRow + 1;
			// The converters are created lazily, at most once each, and reused across records.
			CCoordinateConvert  coordinateConvert = null;
			RomaniaCoordConverter  coordinateConvert_Romania = null;

			CRtcm31Convert rtcm31Convert = null;
			for (int i = 0; i < arrayRecord.size() && !bCancel; i++)
			{
				nPointNumBLH++;
				int iLoadTemp = nPointNumBLH * 70 / (nTotalPointNum) + 30;
				if (iLoad != iLoadTemp)
				{
					iLoad = iLoadTemp;
					SimpleEventPoster.postLevel(iLoad);
				}

				PointRecord3 pointRecord = arrayRecord.get(i);
				CoordSystemRecord  coordinateSystemRecord_Blh = pointRecord.getGnssRecord();
				if (coordinateSystemRecord_Blh == null)
					continue;

				nColumn = 0;
				sheet0.b(new i.r.d_2(nColumn++, nRowScale, pointRecord.name, sheetText2));

				tagBLHCoord  blh = pointRecord.getBLH();

				// Each record carries its own coordinate system, so the parameters are set again
				// for every record before its scale factor is read. RTCM parameters take
				// precedence over the stored coordinate system.
				tagRtcmCoordinateSystemParameter rtcmCoordSystemParam = coordinateSystemRecord_Blh.getRtcmCoordinateSystemParameter();
				if (rtcmCoordSystemParam != null)
				{
					if (rtcm31Convert == null)
					{
						rtcm31Convert = new CRtcm31Convert();
					}

					rtcm31Convert.setCoordinateSystemParameter(rtcmCoordSystemParam);
					double fscalefactor = rtcm31Convert.getScaleFactor(blh.getLatitude(), blh.getLongitude(), blh.getHeight());
					sheet0.b(new i.r.d_2(nColumn++, nRowScale, TextUtil.formatDouble(fscalefactor, 10), sheetText2));
				}
				else
				{
					tagCoordinateSystemParameter  currentCoordSystemParam = coordinateSystemRecord_Blh.getCoordinateSystemParameter();
					if (null != currentCoordSystemParam)
					{
						ProjectType projectType = currentCoordSystemParam.getProjectParameter().getProjectType();

						// Romania_70 and Romania_30 use RomaniaCoordConverter, initialised from
						// the extra projection parameters and the geoid file name. Every other
						// projection uses CCoordinateConvert.
						if (projectType == ProjectType.ProjectType_Romania_70 || projectType == ProjectType.ProjectType_Romania_30)
						{
							if (null == coordinateConvert_Romania)
							{
								coordinateConvert_Romania = new RomaniaCoordConverter();
							}

							coordinateConvert_Romania.init(projectType, currentCoordSystemParam.getProjectParameter().getExtraParameter(), currentCoordSystemParam.getVerticalTransformParameter().getGeoidFileName());

							double fscalefactor = coordinateConvert_Romania.getScaleFactor(blh.getLatitude(), blh.getLongitude(), blh.getHeight());
							sheet0.b(new i.r.d_2(nColumn++, nRowScale, TextUtil.formatDouble(fscalefactor, 10), sheetText2));
						}
						else
						{
							if (null == coordinateConvert)
							{
								coordinateConvert = new CCoordinateConvert();
							}

							coordinateConvert.setCoordinateSystemParameter(currentCoordSystemParam);

							double fscalefactor = coordinateConvert.getScaleFactor(blh.getLatitude(), blh.getLongitude(), blh.getHeight());
							sheet0.b(new i.r.d_2(nColumn++, nRowScale, TextUtil.formatDouble(fscalefactor, 10), sheetText2));
						}
					}
				}
				// When a record has neither RTCM nor stored parameters, only its name is written,
				// and the row still advances.
				nRowScale++;
			}
			nRow = nRowScale;
			nColumn = 0;


			// 高程异常
			if (bExportBaseData)
			{
				// This pre-scan decides whether the undulation section appears at all. It neither
				// checks bCancel nor advances progress.
				boolean  bExistDeltaHeightOfEllipsoid = false;
				for (int i = 0; i < arrayRecord.size(); i++)
				{
					PointRecord3 pointRecord = arrayRecord.get(i);
					GnssSurveyRecord  gnssSurveyRecord = pointRecord.getGnssRecord();
					if (gnssSurveyRecord == null)
					{
						continue;
					}

					if (gnssSurveyRecord.getDeltaHeightOfEllipsoid() != null)
					{
						bExistDeltaHeightOfEllipsoid = true;
						break;
					}
				}

				if (bExistDeltaHeightOfEllipsoid)
				{
					nRow++;
					sheet0.b(new i.r.d_2(nColumn, nRow, AppHelper.getStringById(R.string.label_earth_undulation), sheetHeader));
					sheet0.d(nColumn, nRow, nColumn + 1, nRow);
					nRow++;
					// 点名
					sheet0.b(new i.r.d_2(nColumn, nRow, AppHelper.getStringById(R.string.label_point_detail_name), sheetSubHeader));

					// 高程异常
					sheet0.b(new i.r.d_2(nColumn + 1, nRow, AppHelper.getStringById(R.string.label_earth_undulation), sheetSubHeader));

					// 写入高程异常
					int  nRowHeightOfEllipsoid = nRow + 1;
					for (int i = 0; i < arrayRecord.size() && !bCancel; i++)
					{
						nPointNumBLH++;
						int iLoadTemp = nPointNumBLH * 70 / (nTotalPointNum) + 30;
						if (iLoad != iLoadTemp)
						{
							iLoad = iLoadTemp;
							SimpleEventPoster.postLevel(iLoad);
						}

						PointRecord3 pointRecord = arrayRecord.get(i);
						GnssSurveyRecord  gnssSurveyRecord = pointRecord.getGnssRecord();
						if (gnssSurveyRecord == null)
							continue;

						tagBLHCoord  deltaHeightOfEllipsoid = gnssSurveyRecord.getDeltaHeightOfEllipsoid();
						if (deltaHeightOfEllipsoid == null)
							continue;

						nColumn = 0;
						sheet0.b(new i.r.d_2(nColumn++, nRowHeightOfEllipsoid, pointRecord.name, sheetText2));
						// Only the height component of the delta is written, and it does not go
						// through heightUnit.
						sheet0.b(new i.r.d_2(nColumn++, nRowHeightOfEllipsoid, TextUtil.formatDouble(deltaHeightOfEllipsoid.getHeight()), sheetText2));
						nRowHeightOfEllipsoid++;
					}
					nRow = nRowHeightOfEllipsoid;
				}
			}
			//--------------------------------------------------------------------------------------
			
			// 行高
			for(int i = 0; i < nRow; i++)
			{
				// nRow is one past the last row used, so the loop reaches every row written above
				// with the same value, 360.
				sheet0.c(i, 360);
			}
			// Base data produces tables up to six columns wide (0 to 5). Without it, the widest
			// table has four columns, so only columns 0 to 3 get values.
			if (bExportBaseData)
			{
				sheet0.e(0, 12);
				sheet0.e(1, 20);
				sheet0.e(2, 18);
				sheet0.e(3, 12);
				sheet0.e(4, 10);
				sheet0.e(5, 10);
			}
			else
			{
				sheet0.e(0, 15);
				sheet0.e(1, 25);
				sheet0.e(2, 20);
				sheet0.e(3, 15);
			}
			
            workbook.e();
		} 
		catch(Exception e) 
		{
			e.printStackTrace();
		} 
		finally 
		{
			// This runs after both success and failure, so the workbook gets its final call even
			// when writing threw.
			if (workbook != null)
			{
				try 
				{
					workbook.c();
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
		}
		
		// Failures caught above do not change the result. Only bCancel decides whether the file is
		// deleted and false is returned. Errors from the delete are ignored.
		if (bCancel)
		{
			try
			{
				File file = new File(strFileName);
				file.delete();	
			}
			catch(Exception e)
			{
			}
		}
		else
		{
			AppHelper.logDebug(strFileName);
		}
		
		return !bCancel;
	}
}
