package com.melvilor.project.format;

import com.alpha.surpro.R;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.AppHelper;
import com.melvilor.base.NumberParser;
import com.melvilor.base.PointType;
import com.melvilor.base.TextFileAccess;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.coordconvert.DatumType;
import com.melvilor.coordconvert.HorizontalTransformType;
import com.melvilor.coordconvert.VerticalTransformType;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagCoordinateSystemParameter;
import com.melvilor.coordconvert.tagDatumTransformParameter;
import com.melvilor.coordconvert.tagEllipsoidParameter;
import com.melvilor.coordconvert.tagHeightFitParameter;
import com.melvilor.coordconvert.tagHorizontalTransformParameter;
import com.melvilor.coordconvert.tagItrfParameter;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.coordconvert.tagProjectParameter;
import com.melvilor.coordconvert.tagVerticalBalancingParameter;
import com.melvilor.coordconvert.tagVerticalTransformParameter;
import com.melvilor.coordconvert.tagXYZCoord;
import com.melvilor.nmeaparse.tagGnssRefStationItem;
import com.melvilor.project.CodeLibrary;
import com.melvilor.project.CodeLibraryManager;
import com.melvilor.project.StyledFeature;
import com.melvilor.setting.coordsystem.CoordSystemLabels;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.software.settings.Backsight;
import com.melvilor.software.settings.BaseCorrectData;
import com.melvilor.survey.custom.AttributeCustomRecord;
import com.melvilor.survey.record.CoordSystemRecord;
import com.melvilor.survey.record.PointRecord;
import com.melvilor.survey.record.PointRecord3;
import com.melvilor.survey.record.SurveyRecord;
import com.melvilor.survey.record.TiltLaserRecord;
import com.melvilor.survey.stakeout.StakeoutElement;

import app.event.SimpleEventPoster;
import survey.geometry.PolarObservation;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Writes the given points as separator-delimited text rows, in the column order chosen by a
 * FormatItem. Optionally it adds a header line and the current coordinate system parameters.
 */
public class FormatFieldList extends DataFormat
{
	private ArrayList<Long>		recordIds = new ArrayList<>();
	private boolean cancelled = false;

	/**
	 * Returns true only when the file was created, opened and fully written without cancellation.
	 */
	public boolean exportPoints(ArrayList<Long> listPointID, String strFileNameToSave, FormatItem formatItem, String charsetName)
	{
		TextFileAccess textFileAccess = new TextFileAccess(strFileNameToSave);
    	// An existing file is never overwritten. The method returns false without writing.
    	if(!textFileAccess.fileExists())
    	{
	    	ArrayList<Integer>fieldIndexList = new ArrayList<>();
			ArrayList<FormatField> pointFieldList = getFields();

			ArrayList<FormatField> fieldList = formatItem.parseFields();

			// The position of each requested field in getFields() is its index into the per-point
			// value list. That list must be filled in exactly the getFields() order. A requested
			// field not found there gets no index, so it has a header title but no data column.
			for (int i = 0; i < fieldList.size(); i++)
			{
				for (int j = 0; j < pointFieldList.size(); j++)
				{
					// Fields are matched by reference, not by equals().
					if (fieldList.get(i) == pointFieldList.get(j))
					{
						fieldIndexList.add(j);
						break;
					}
				}
			}

			// Set when any XYZ field is requested, so that the XYZ conversion can be skipped
			// otherwise.
			boolean bHeightField = fieldList.contains(FormatField.FORMAT_FIELD_X) ||
					fieldList.contains(FormatField.FORMAT_FIELD_Y) ||
					fieldList.contains(FormatField.FORMAT_FIELD_Z);
			boolean bAntennaTypeField = fieldList.contains(FormatField.FORMAT_FIELD_ANTENNA_TYPE);

			boolean bHasCode = false;
			// When the code is the last column, '/' in codes is turned into ',' so that several
			// codes spill into trailing columns. An empty field list also satisfies this test,
			// because -1 equals size() - 1.
			if (fieldList.indexOf(FormatField.FORMAT_FIELD_CODE) == fieldList.size() -1)
			{
				bHasCode = true;
			}

			AngleFormat outputCoordAngleFormat = getOutputCoordSystem();
			AngleFormat nehAngleFormat = getCoordSystem();
			UnitType outputHeightUnit = getHeightDatum();

			ArrayList<String> listTempPoint = new ArrayList<>();

			if (textFileAccess.openForWrite())
	    	{
				SimpleEventPoster.postProgress(0);
				// 写入项目数据
				// //
				String strParameterTitle = "";
				// The title columns go once onto the header line, and the values are appended to
				// every data row. Both stay empty unless this is a survey-point CSV with
				// coordinate system export enabled and separator TYPE_0.
				String strParameter = "";
				boolean bAddTimeZone = false;
				if (FormatType.FormatType_SURVEY_POINT_CSV.getCode() == formatItem.formatId && AppHelper.getConfig().isExportCoordSystemEnabled() && formatItem.separator == FieldSeparator.TYPE_0)
				{
					tagCoordinateSystemParameter	coordinateSystemParameter = CoordSystemManager2.getInstance().getCoordinateSystemParameter();
					if (coordinateSystemParameter != null)
					{
						strParameterTitle += TextUtil.format2(",%s", AppHelper.getStringById(R.string.title_itrf_param));
						TextUtil.format2(",%s", CoordSystemLabels.getItrfName(coordinateSystemParameter.getItrfParameter().getItrfType()));

						strParameterTitle += TextUtil.format2(",%s,%s,%s,%s", AppHelper.getStringById(R.string.string_system_parameter), AppHelper.getStringById(R.string.string_ellipsoid_name), AppHelper.getStringById(R.string.string_ellipsoid_axis), AppHelper.getStringById(R.string.string_ellipsoid_1_f));
						strParameter += TextUtil.format2(",%s", coordinateSystemParameter.getName());
						tagEllipsoidParameter ellipsoidParameter = coordinateSystemParameter.getEllipsoidParameter();
						strParameter += TextUtil.format2(",%s,%s,%s", ellipsoidParameter.getName(), TextUtil.formatFixed(ellipsoidParameter.getSemiMajorAxis(), 6, true), TextUtil.formatFixed(ellipsoidParameter.getInverseFlattening(), 12, true));

						tagProjectParameter projectParameter = coordinateSystemParameter.getProjectParameter();
						strParameterTitle += TextUtil.format2(",%s", AppHelper.getStringById(R.string.string_projection_type));
						strParameter += TextUtil.format2(",%s", CoordSystemLabels.getProjectionName(projectParameter.getProjectionType()));
						switch (projectParameter.getProjectionType())
						{
							case PRJ_LAMBERT_CONFORMAL_CONIC_2SP:
								strParameterTitle += TextUtil.format2(",%s,%s,%s,%s,%s,%s", AppHelper.getStringById(R.string.string_projection_false_northing), AppHelper.getStringById(R.string.string_projection_false_easting), AppHelper.getStringById(R.string.string_projection_reference_longitude), AppHelper.getStringById(R.string.string_projection_reference_latitude), AppHelper.getStringById(R.string.string_projection_parallel), AppHelper.getStringById(R.string.string_projection_parallel2));
								strParameter += TextUtil.format2(",%s,%s,%s,%s,%s,%s", TextUtil.formatFixed(outputHeightUnit.fromMeters(projectParameter.getFalseNorthing()), 6, true), TextUtil.formatFixed(outputHeightUnit.fromMeters(projectParameter.getFalseEasting()), 6, true), outputCoordAngleFormat.formatDirected(projectParameter.getCentralMeridian(), AngleFormat.AXIS_EAST_WEST), outputCoordAngleFormat.formatDirected(projectParameter.getReferenceLatitude(), AngleFormat.AXIS_NORTH_SOUTH), outputCoordAngleFormat.formatDirected(projectParameter.getParallel1(), AngleFormat.AXIS_NORTH_SOUTH), outputCoordAngleFormat.formatDirected(projectParameter.getParallel2(), AngleFormat.AXIS_NORTH_SOUTH));
								break;
							case PRJ_SOMERC:
								strParameterTitle += TextUtil.format2(",%s,%s,%s,%s,%s", AppHelper.getStringById(R.string.string_projection_false_northing), AppHelper.getStringById(R.string.string_projection_false_easting), AppHelper.getStringById(R.string.string_projection_scale), AppHelper.getStringById(R.string.string_projection_reference_longitude), AppHelper.getStringById(R.string.string_projection_reference_latitude));
								strParameter += TextUtil.format2(",%s,%s,%s,%s,%s", TextUtil.formatNumber(outputHeightUnit.fromMeters(projectParameter.getFalseNorthing())), TextUtil.formatNumber(outputHeightUnit.fromMeters(projectParameter.getFalseEasting())), TextUtil.formatDouble(projectParameter.getScale(), 10), outputCoordAngleFormat.formatDirected(projectParameter.getCentralMeridian(), AngleFormat.AXIS_EAST_WEST), outputCoordAngleFormat.formatDirected(projectParameter.getReferenceLatitude(), AngleFormat.AXIS_NORTH_SOUTH));
								break;
							case PRJ_OMERC:
								strParameterTitle += TextUtil.format2(",%s,%s,%s,%s,%s,%s,%s", AppHelper.getStringById(R.string.string_projection_false_northing), AppHelper.getStringById(R.string.string_projection_false_easting), AppHelper.getStringById(R.string.string_projection_scale), AppHelper.getStringById(R.string.string_projection_reference_longitude), AppHelper.getStringById(R.string.string_projection_reference_latitude), AppHelper.getStringById(R.string.string_projection_azimuth), AppHelper.getStringById(R.string.string_projection_grid_angle));
								strParameter += TextUtil.format2(",%s,%s,%s,%s,%s,%s,%s", TextUtil.formatNumber(outputHeightUnit.fromMeters(projectParameter.getFalseNorthing())), TextUtil.formatNumber(outputHeightUnit.fromMeters(projectParameter.getFalseEasting())), TextUtil.formatDouble(projectParameter.getScale(), 10), outputCoordAngleFormat.formatDirected(projectParameter.getCentralMeridian(), AngleFormat.AXIS_EAST_WEST), outputCoordAngleFormat.formatDirected(projectParameter.getReferenceLatitude(), AngleFormat.AXIS_NORTH_SOUTH), nehAngleFormat.formatWithMode(projectParameter.getAzimuth()), nehAngleFormat.formatWithMode(projectParameter.getGridAngle()));
								break;
							case PRJ_LAMBERT_CONFORMAL_CONIC_1SP:
							case PRJ_STERE:
							case PRJ_STEREA:
								strParameterTitle += TextUtil.format2(",%s,%s,%s,%s,%s", AppHelper.getStringById(R.string.string_projection_central_meridian), AppHelper.getStringById(R.string.string_projection_false_northing), AppHelper.getStringById(R.string.string_projection_false_easting), AppHelper.getStringById(R.string.string_projection_scale), AppHelper.getStringById(R.string.string_projection_reference_latitude));
								strParameter += TextUtil.format2(",%s,%s,%s,%s,%s", outputCoordAngleFormat.formatDirected(projectParameter.getCentralMeridian(), AngleFormat.AXIS_EAST_WEST), TextUtil.formatFixed(outputHeightUnit.fromMeters(projectParameter.getFalseNorthing()), 6, true), TextUtil.formatFixed(outputHeightUnit.fromMeters(projectParameter.getFalseEasting()), 6, true), TextUtil.formatDouble(projectParameter.getScale(), 10), outputCoordAngleFormat.formatDirected(projectParameter.getReferenceLatitude(), AngleFormat.AXIS_NORTH_SOUTH));
								break;
							case PRJ_UTM:
								strParameterTitle += TextUtil.format2(",%s,%s", AppHelper.getStringById(R.string.string_projection_central_meridian), AppHelper.getStringById(R.string.string_projection_false_northing));
								strParameter += TextUtil.format2(",%s,%s", outputCoordAngleFormat.formatDirected(projectParameter.getCentralMeridian(), AngleFormat.AXIS_EAST_WEST), TextUtil.formatFixed(outputHeightUnit.fromMeters(projectParameter.getFalseNorthing()), 6, true));
								break;
							case PRJ_CASSINI:
								strParameterTitle += TextUtil.format2(",%s,%s,%s,%s", AppHelper.getStringById(R.string.string_projection_central_meridian), AppHelper.getStringById(R.string.string_projection_false_northing), AppHelper.getStringById(R.string.string_projection_false_easting), AppHelper.getStringById(R.string.string_projection_reference_latitude));
								strParameter += TextUtil.format2(",%s,%s,%s,%s", outputCoordAngleFormat.formatDirected(projectParameter.getCentralMeridian(), AngleFormat.AXIS_EAST_WEST), TextUtil.formatFixed(outputHeightUnit.fromMeters(projectParameter.getFalseNorthing()), 6, true), TextUtil.formatNumber(outputHeightUnit.fromMeters(projectParameter.getFalseEasting())), outputCoordAngleFormat.formatDirected(projectParameter.getReferenceLatitude(), AngleFormat.AXIS_NORTH_SOUTH));
								break;
							case PRJ_KROVAK:
								strParameterTitle += TextUtil.format2(",%s,%s,%s,%s,%s,%s", AppHelper.getStringById(R.string.string_projection_false_northing), AppHelper.getStringById(R.string.string_projection_false_easting), AppHelper.getStringById(R.string.string_projection_scale), AppHelper.getStringById(R.string.string_projection_reference_longitude), AppHelper.getStringById(R.string.string_projection_reference_latitude), AppHelper.getStringById(R.string.string_projection_parallel));
								strParameter += TextUtil.format2(",%s,%s,%s,%s,%s,%s", TextUtil.formatFixed(outputHeightUnit.fromMeters(projectParameter.getFalseNorthing()), 6, true), TextUtil.formatFixed(outputHeightUnit.fromMeters(projectParameter.getFalseEasting()), 6, true), TextUtil.formatDouble(projectParameter.getScale(), 10), outputCoordAngleFormat.formatDirected(projectParameter.getCentralMeridian(), AngleFormat.AXIS_EAST_WEST), outputCoordAngleFormat.formatDirected(projectParameter.getReferenceLatitude(), AngleFormat.AXIS_NORTH_SOUTH), outputCoordAngleFormat.formatDirected(projectParameter.getParallel1(), AngleFormat.AXIS_NORTH_SOUTH));
								break;
							case ProjectType_Gauss_3:
							case ProjectType_Gauss_6:
							case PRJ_TRANSVERSE_MERCATOR:
							case PRJ_TRANSVERSE_MERCATOR_SOUTH:
								strParameterTitle += TextUtil.format2(",%s,%s,%s,%s,%s,%s", AppHelper.getStringById(R.string.string_projection_central_meridian), AppHelper.getStringById(R.string.string_projection_false_northing), AppHelper.getStringById(R.string.string_projection_false_easting), AppHelper.getStringById(R.string.string_projection_scale), AppHelper.getStringById(R.string.string_projection_projection_height), AppHelper.getStringById(R.string.string_projection_reference_latitude));
								strParameter += TextUtil.format2(",%s,%s,%s,%s,%s,%s", outputCoordAngleFormat.formatDirected(projectParameter.getCentralMeridian(), AngleFormat.AXIS_EAST_WEST), TextUtil.formatFixed(outputHeightUnit.fromMeters(projectParameter.getFalseNorthing()), 6, true), TextUtil.formatFixed(outputHeightUnit.fromMeters(projectParameter.getFalseEasting()), 6, true), TextUtil.formatDouble(projectParameter.getScale(), 10), TextUtil.formatFixed(outputHeightUnit.fromMeters(projectParameter.getProjectionHeight()), 6, true), outputCoordAngleFormat.formatDirected(projectParameter.getReferenceLatitude(), AngleFormat.AXIS_NORTH_SOUTH));
								break;
							default:
								break;					
						}

						tagDatumTransformParameter datumParameter = coordinateSystemParameter.getDatumParameter();
						strParameterTitle += TextUtil.format2(",%s", AppHelper.getStringById(R.string.title_coord_system_datum_convert));
						strParameter += TextUtil.format2(",%s", CoordSystemLabels.getDatumName(datumParameter.getDatumType()));
						// Shift values are written only when a datum transform is set. Rotation
						// and scale are written only for types other than Molodensky.
						if (datumParameter.getDatumType() != DatumType.TYPE_DATUM_NULL)
						{
							strParameterTitle += TextUtil.format2(",%s,%s,%s", AppHelper.getStringById(R.string.string_seven_parameter_dx), AppHelper.getStringById(R.string.string_seven_parameter_dy), AppHelper.getStringById(R.string.string_seven_parameter_dz));
							strParameter += TextUtil.format2(",%s,%s,%s", TextUtil.formatFixed(outputHeightUnit.fromMeters(datumParameter.getDx()), 6, true), TextUtil.formatFixed(outputHeightUnit.fromMeters(datumParameter.getDy()), 6, true), TextUtil.formatFixed(datumParameter.getDz(), 6, true));

							if (datumParameter.getDatumType() != DatumType.TYPE_DATUM_MOLODENSKY)
							{
								strParameterTitle += TextUtil.format2(",%s,%s,%s,%s", AppHelper.getStringById(R.string.string_seven_parameter_rx), AppHelper.getStringById(R.string.string_seven_parameter_ry), AppHelper.getStringById(R.string.string_seven_parameter_rz), AppHelper.getStringById(R.string.string_seven_parameter_k));
								// The rotations are multiplied by 3600 and the scale by 1e6. For
								// example, a scale of 0.0000025 is written as 2.5.
								strParameter += TextUtil.format2(",%s,%s,%s,%s", TextUtil.formatFixed(datumParameter.getRx() * 3600.0, 6, true), TextUtil.formatFixed(datumParameter.getRy() * 3600.0, 6, true), TextUtil.formatFixed(datumParameter.getRz() * 3600.0, 6, true), TextUtil.formatFixed(datumParameter.getScale() * 1000000.0, 10, true));

								if (datumParameter.getDatumType() == DatumType.TYPE_DATUM_BURSA_ORIGIN || datumParameter.getDatumType() == DatumType.TYPE_DATUM_HELMERT_ORIGIN)
								{
									strParameterTitle += TextUtil.format2(",%s,%s,%s", AppHelper.getStringById(R.string.string_seven_parameter_dx), AppHelper.getStringById(R.string.string_seven_parameter_dy), AppHelper.getStringById(R.string.string_seven_parameter_dz));
									strParameter += TextUtil.format2(",%s,%s,%s", TextUtil.formatFixed(outputHeightUnit.fromMeters(datumParameter.getDx()), 6, true), TextUtil.formatFixed(outputHeightUnit.fromMeters(datumParameter.getDy()), 6, true), TextUtil.formatFixed(datumParameter.getDz(), 6, true));
								}
							}
						}

						tagHorizontalTransformParameter	transformParameter = coordinateSystemParameter.getHorizontalParameter();
						strParameterTitle += TextUtil.format2(",%s", AppHelper.getStringById(R.string.title_coord_system_horizontal));
						strParameter += TextUtil.format2(",%s", CoordSystemLabels.getHorizontalName(transformParameter.getTransformType()));
						if (transformParameter.getTransformType() != HorizontalTransformType.TYPE_HORIZONTAL_NULL)
						{
							strParameterTitle += TextUtil.format2(",%s,%s,%s,%s", AppHelper.getStringById(R.string.string_horizontal_parameter_north), AppHelper.getStringById(R.string.string_horizontal_parameter_east), AppHelper.getStringById(R.string.string_horizontal_parameter_ca), AppHelper.getStringById(R.string.string_horizontal_parameter_k));
							strParameter += TextUtil.format2(",%s,%s,%s,%s", TextUtil.formatFixed(outputHeightUnit.fromMeters(transformParameter.getNorthOffset()), 6, true), TextUtil.formatFixed(outputHeightUnit.fromMeters(transformParameter.getEastOffset()), 6, true), nehAngleFormat.formatWithMode(transformParameter.getRotationAngle()), TextUtil.formatFixed(transformParameter.getScale(), 16, true));

							// TGO transforms are written without origin north and east.
							if (transformParameter.getTransformType() != HorizontalTransformType.TYPE_HORIZONTAL_TGO)
							{
								strParameterTitle += TextUtil.format2(",%s,%s", AppHelper.getStringById(R.string.string_horizontal_parameter_org_north), AppHelper.getStringById(R.string.string_horizontal_parameter_org_east));
								strParameter += TextUtil.format2(",%s,%s", TextUtil.formatFixed(outputHeightUnit.fromMeters(transformParameter.getOriginNorth()), 6, true), TextUtil.formatFixed(outputHeightUnit.fromMeters(transformParameter.getOriginEast()), 6, true));
							}
						}

						strParameterTitle += TextUtil.format2(",%s", AppHelper.getStringById(R.string.title_grid_file));
						String strGridFile = transformParameter.getGridFilePath();
						// The path is cut down to the file name only when a '/' appears after the
						// first character. For example, "/a/b/grid.gsb" becomes "grid.gsb".
						if (strGridFile.lastIndexOf('/') > 0)
						{
							strGridFile = strGridFile.substring(strGridFile.lastIndexOf('/') + 1);
						}
						// Coordinate mode 1 always writes the "none" label in place of the grid
						// file name.
						if (coordinateSystemParameter.getProjectParameter().getCoordinateMode() == 1)
						{
							strGridFile = "";
						}
						strParameter += TextUtil.format2(",%s", strGridFile.isEmpty() ? AppHelper.getStringById(R.string.string_none) : strGridFile);

						tagVerticalTransformParameter	verticalParmeter = coordinateSystemParameter.getVerticalParameter();
						strParameterTitle += TextUtil.format2(",%s", AppHelper.getStringById(R.string.title_coord_system_vertical));
						strParameter += TextUtil.format2(",%s", CoordSystemLabels.getVerticalName(verticalParmeter.getTransformType()));
						// TGO vertical transforms write balancing parameters. Other non-null types
						// write height-fitting coefficients, and the count depends on the type.
						if (verticalParmeter.getTransformType() != VerticalTransformType.TYPE_VERTUCAL_TGO)
						{
							if (verticalParmeter.getTransformType() != VerticalTransformType.TYPE_VERTUCAL_NULL)
							{
								tagHeightFitParameter	heightFitParameter = verticalParmeter.getHeightFitParameter();
								strParameterTitle += TextUtil.format2(",%s", AppHelper.getStringById(R.string.string_height_fitting_parameter_a0));									
								strParameter += TextUtil.format2(",%s", TextUtil.formatFixed(outputHeightUnit.fromMeters(heightFitParameter.getA0()), 6, true));

								if (verticalParmeter.getTransformType() == VerticalTransformType.TYPE_VERTUCAL_PLANE || 
										verticalParmeter.getTransformType() == VerticalTransformType.TYPE_VERTUCAL_STRIP)
								{							
									strParameterTitle += TextUtil.format2(",%s,%s,%s,%s", AppHelper.getStringById(R.string.string_height_fitting_parameter_a1), AppHelper.getStringById(R.string.string_height_fitting_parameter_a2), AppHelper.getStringById(R.string.string_height_fitting_parameter_n0), AppHelper.getStringById(R.string.string_height_fitting_parameter_e0));
									strParameter += TextUtil.format2(",%s,%s,%s,%s", TextUtil.formatFixed(heightFitParameter.getA1(), 10, true), TextUtil.formatFixed(heightFitParameter.getA2(), 10, true), TextUtil.formatDouble(outputHeightUnit.fromMeters(heightFitParameter.getN0()), 6), TextUtil.formatDouble(outputHeightUnit.fromMeters(heightFitParameter.getE0()), 6));
								}
								else if (verticalParmeter.getTransformType() == VerticalTransformType.TYPE_VERTUCAL_SURFACE)
								{
									strParameterTitle += TextUtil.format2(",%s,%s,%s,%s,%s,%s,%s", AppHelper.getStringById(R.string.string_height_fitting_parameter_a1), AppHelper.getStringById(R.string.string_height_fitting_parameter_a2), AppHelper.getStringById(R.string.string_height_fitting_parameter_a3), AppHelper.getStringById(R.string.string_height_fitting_parameter_a4), AppHelper.getStringById(R.string.string_height_fitting_parameter_a5), AppHelper.getStringById(R.string.string_height_fitting_parameter_n0), AppHelper.getStringById(R.string.string_height_fitting_parameter_e0));
									strParameter += TextUtil.format2(",%s,%s,%s,%s,%s,%s,%s", TextUtil.formatFixed(heightFitParameter.getA1(), 10, true), TextUtil.formatFixed(heightFitParameter.getA2(), 10, true), TextUtil.formatFixed(heightFitParameter.getA3(), 15, true), TextUtil.formatFixed(heightFitParameter.getA4(), 15, true), TextUtil.formatFixed(heightFitParameter.getA5(), 15, true), TextUtil.formatDouble(outputHeightUnit.fromMeters(heightFitParameter.getN0()), 6), TextUtil.formatDouble(outputHeightUnit.fromMeters(heightFitParameter.getE0()), 6));
								}
							}
						}
						else
						{
							tagVerticalBalancingParameter verticalBalancingParameter = verticalParmeter.getBalancingParameter();
							strParameterTitle += TextUtil.format2(",%s,%s,%s,%s,%s", AppHelper.getStringById(R.string.string_vertical_parameter_dh),AppHelper.getStringById(R.string.string_vertical_parameter_north_slope),AppHelper.getStringById(R.string.string_vertical_parameter_east_slope),AppHelper.getStringById(R.string.string_horizontal_parameter_org_north),AppHelper.getStringById(R.string.string_horizontal_parameter_org_east));
							// Slopes are multiplied by 1e6. For example, 0.0000012 is written as
							// 1.2.
							strParameter += TextUtil.format2(",%s,%s,%s,%s,%s", TextUtil.formatDouble(outputHeightUnit.fromMeters(verticalBalancingParameter.getDh()), 6), TextUtil.formatDouble(verticalBalancingParameter.getNorthSlope() * 1000000.0, 6), TextUtil.formatDouble(verticalBalancingParameter.getEastSlope() * 1000000.0, 6), TextUtil.formatDouble(outputHeightUnit.fromMeters(verticalBalancingParameter.getOriginNorth()), 6), TextUtil.formatDouble(outputHeightUnit.fromMeters(verticalBalancingParameter.getOriginEast()), 6));							
						}

						strParameterTitle += TextUtil.format2(",%s", AppHelper.getStringById(R.string.title_geoid_file));
						String strGeoidFile = verticalParmeter.getGeoidFilePath();
						if (strGeoidFile.lastIndexOf('/') > 0)
						{
							strGeoidFile = strGeoidFile.substring(strGeoidFile.lastIndexOf('/') + 1);
						}
						// Coordinate mode 1 always writes the "none" label in place of the geoid
						// file name.
						if (coordinateSystemParameter.getProjectParameter().getCoordinateMode() == 1)
						{
							strGeoidFile = "";
						}
						strParameter += TextUtil.format2(",%s", strGeoidFile.isEmpty() ? AppHelper.getStringById(R.string.string_none) : strGeoidFile);
					}
					// Time zone suffixes depend only on the format, separator and export setting.
					// They are added even when no coordinate system parameter is available.
					bAddTimeZone = true;
				}

				// 写入输出格式
				// //
				if (formatItem.enable)
				{
					String strOutputLine = "";				
					for (int i = 0; i < fieldList.size(); i++)
					{
						if (i != 0)
						{
							strOutputLine += formatItem.separator.getSymbol();
						}
						strOutputLine += fieldList.get(i).toString();
					}
	
					strOutputLine += strParameterTitle;
					strOutputLine += "\r\n";
					
					textFileAccess.writeStringWithCharset(strOutputLine, charsetName);
				}

				StringBuilder strPointLine = new StringBuilder();
				CodeLibrary codeLibrary = CodeLibraryManager.getInstance().getCurrentLibrary();
				boolean bHasCodeName = fieldList.indexOf(FormatField.FORMAT_FIELD_CODE_NAME) >= 0;

				boolean bIsFieldPointAttribute = fieldList.indexOf(FormatField.FORMAT_FIELD_POINT_ATTRIBUTE) >= 0;
				boolean bHasPointAttribute = pointFieldList.indexOf(FormatField.FORMAT_FIELD_POINT_ATTRIBUTE) >= 0;

				tagNEhCoord lastNehCoord = null;

				ArrayList<CoordSystemRecord> listExtraPoint = new ArrayList<>();

				int nProcess = 0;
				for (int i = 0; i < listPointID.size(); i++)
				{
					// Cancellation is checked once per point, so the row in progress and its extra
					// rows are always finished first.
					if (cancelled)
					{
						break;
					}

					// The ITRF column comes from this separator rather than from strParameter.
					// With survey data it becomes ",<frame name>". Without it the row gets a lone
					// "," and then strParameter, which starts with its own comma, so that column
					// is left empty. No ITRF cell is added when no coordinate system parameters
					// are exported.
					String strSeparator = "";
					if (!strParameter.isEmpty())
					{
						strSeparator = ",";
					}
					// Cleared for every point so that smoothing sub-points from an earlier point
					// are never written again.
					listExtraPoint.clear();

					// Points that fail to load are skipped without a row.
					PointRecord3 pointRecord3 = getProjectData().loadPoint(listPointID.get(i), true, false);
					if (pointRecord3 != null)
					{
						// Integer percent, counted before the type filter, so skipped points still
						// advance it. For example, point 3 of 7 gives 300 / 7 = 42. Progress is
						// posted only when the percent changes. Points that fail to load post
						// nothing.
						int nProcessNew = ((i + 1) * 100) / listPointID.size();
			
						if (nProcess != nProcessNew)
						{
							SimpleEventPoster.postProgress(nProcessNew);
			
							nProcess = nProcessNew;
						}

						// The survey-point CSV keeps only survey, survey-average and offset
						// points. The TPS CSV keeps only TPS points.
						if (FormatType.FormatType_SURVEY_POINT_CSV.getCode() == formatItem.formatId &&
								!pointRecord3.getPointType().isSurvey() &&
								pointRecord3.getPointType() != PointType.POINT_TYPE_SURVEY_AVERAGE &&
								!pointRecord3.getPointType().isOffset())
						{
							continue;
						}
						if (FormatType.FormatType_SURVEY_POINT_TPS_CSV.getCode() == formatItem.formatId &&
								!pointRecord3.getPointType().isTps())
						{
							continue;
						}

						// 依次写入点数据
						// //
						listTempPoint.clear();
						listTempPoint.add(String.valueOf(pointRecord3.recordId));
						listTempPoint.add(pointRecord3.name);
						if (bHasCode)
						{
							listTempPoint.add(pointRecord3.code.replace('/', ','));
						}
						else
						{
							listTempPoint.add(pointRecord3.code);
						}


						String strCodeName = "";
						if (codeLibrary != null && bHasCodeName)
						{
							StyledFeature item = codeLibrary.findItem(pointRecord3.code);
							if (item != null)
							{
								strCodeName = item.name;
							}
						}
						listTempPoint.add(strCodeName);
						listTempPoint.add(pointRecord3.remark);

						tagNEhCoord nehCoord = pointRecord3.getNehCoord();
						listTempPoint.add(TextUtil.formatDoubleAuto(outputHeightUnit.fromMeters(nehCoord.getN()), false));
						listTempPoint.add(TextUtil.formatDoubleAuto(outputHeightUnit.fromMeters(nehCoord.getE()), false));
						listTempPoint.add(TextUtil.formatDoubleAuto(outputHeightUnit.fromMeters(nehCoord.getH()), false));

						String strDateTime = pointRecord3.getDateTime().toString();

						//ISO 8601格式的时间字符串
						if (formatItem.separator == FieldSeparator.TYPE_2)
						{
							strDateTime = strDateTime.replace(" ", "T");
						}
						else if (bAddTimeZone)
						{
							int nTimeOffset = 0;
							if (pointRecord3.surveyRecord != null)
							{
								// The offset is in milliseconds and is reduced to whole minutes.
								// For example, -19800000 ms gives -330 minutes, which is written
								// as "GMT-05:30".
								nTimeOffset = pointRecord3.surveyRecord.getTimeOffset() / 1000 / 60;
							}
							else
							{
								// Without a survey record, the device's current zone offset is
								// used instead of the one recorded at measurement time.
								Calendar calendar = Calendar.getInstance();
								nTimeOffset = NumberParser.getTimeZoneOffset(calendar) / 1000 / 60;
							}
							strDateTime += TextUtil.format2(" GMT%s%02d:%02d", (nTimeOffset < 0) ? "-" : "+", Math.abs(nTimeOffset) / 60, Math.abs(nTimeOffset) % 60);
						}

						listTempPoint.add(strDateTime);
						
					    // The attribute cell is appended whenever getFields() holds the attribute
					    // field, so that later positions stay aligned. Its text is only built when
					    // the output actually requests it.
					    if (bHasPointAttribute)
					    {
					    	String strPointAttributeString = "";
					    	if (bIsFieldPointAttribute)
							{
					            SurveyRecord surveyRecord = getProjectData().getPointRecord(listPointID.get(i));
					            if (surveyRecord != null && surveyRecord instanceof AttributeCustomRecord)
					            {
					            	AttributeCustomRecord attributeCustomRecord = (AttributeCustomRecord)surveyRecord;
									
									// Names and values are paired up to the shorter of the two
									// lists. Pairs are written as "name:value" and joined with the
									// output separator.
									for (int r = 0; r < attributeCustomRecord.names.size() && r < attributeCustomRecord.values.size(); r++)
									{
										if (strPointAttributeString != null && !strPointAttributeString.isEmpty())
										{
											strPointAttributeString += formatItem.separator.getSymbol();
										}
										strPointAttributeString += TextUtil.format2("%s:%s", attributeCustomRecord.names.get(r), attributeCustomRecord.values.get(r));
									}
					            }
							}
					    	
							listTempPoint.add(strPointAttributeString);
						}

						listTempPoint.add(pointRecord3.getPointType().getLabel());

						// The whole GNSS block, including any padding, is appended only when GNSS
						// is enabled. When it is disabled, the TPS and later values sit at lower
						// positions.
						if (AppHelper.getConfig().isGnssEnabled())
						{		
							tagBLHCoord coordBLH = pointRecord3.getCoord();
							listTempPoint.add(outputCoordAngleFormat.formatDirected(coordBLH.getLatitude(), AngleFormat.AXIS_NORTH_SOUTH));
							listTempPoint.add(outputCoordAngleFormat.formatDirected(coordBLH.getLongitude(), AngleFormat.AXIS_EAST_WEST));
							listTempPoint.add(TextUtil.formatDoubleAuto(outputHeightUnit.fromMeters(coordBLH.getHeight()), false));

							// The XYZ conversion only runs when X, Y or Z is requested. Otherwise
							// three empty cells keep the positions.
							if (bHeightField)
							{
								tagXYZCoord coordXYZ = CoordSystemManager2.getInstance().convertToXYZ(pointRecord3.getCoord());
								listTempPoint.add(TextUtil.formatDoubleAuto(outputHeightUnit.fromMeters(coordXYZ.getX()), false));
								listTempPoint.add(TextUtil.formatDoubleAuto(outputHeightUnit.fromMeters(coordXYZ.getY()), false));
								listTempPoint.add(TextUtil.formatDoubleAuto(outputHeightUnit.fromMeters(coordXYZ.getZ()), false));
							}
							else
							{
								listTempPoint.add("");
								listTempPoint.add("");
								listTempPoint.add("");
							}

							// 写入测量数据
							// //
							CoordSystemRecord coordSystemRecord = pointRecord3.getSurveyData();
							if (coordSystemRecord != null)
							{
								// 参考框架
								tagItrfParameter itrfParameter = coordSystemRecord.getItrfParameter();
								if (!strSeparator.isEmpty())
								{
									strSeparator += ((itrfParameter != null) ? CoordSystemLabels.getItrfName(itrfParameter.getItrfType()) : AppHelper.getStringById(R.string.string_none));
								}

								// 测量时间
								String strTime = coordSystemRecord.getDateTime().toString();
								// Stays 0 on the TYPE_2 path. The corrected time and second time
								// below reuse the offset taken from the measurement time.
								int nTimeOffset = 0;

								//ISO 8601格式的时间字符串
								if (formatItem.separator == FieldSeparator.TYPE_2)
								{
									strTime = strTime.replace(" ", "T");
								}
								else if (bAddTimeZone)
								{
									nTimeOffset = coordSystemRecord.getTimeOffset() / 1000 / 60;
									strTime += TextUtil.format2(" GMT%s%02d:%02d", (nTimeOffset < 0) ? "-" : "+", Math.abs(nTimeOffset) / 60, Math.abs(nTimeOffset) % 60);
								}
								listTempPoint.add(strTime);
								listTempPoint.add(coordSystemRecord.getSolutionDescription());									

								// Age of differential is rounded up to a whole number. For
								// example, 1.2 becomes 2.
								listTempPoint.add(TextUtil.formatDoubleAuto(Math.ceil(coordSystemRecord.getAgeOfDiff()), true));

								listTempPoint.add(TextUtil.formatDoubleAuto(coordSystemRecord.getAntennaHeight(), true));
								listTempPoint.add(TextUtil.formatDoubleAuto(coordSystemRecord.getAntennaHeightOffset(), true));
								listTempPoint.add(String.valueOf(coordSystemRecord.getTrackedSatellites()));
								listTempPoint.add(String.valueOf(coordSystemRecord.getUsedSatellites()));
								listTempPoint.add(String.valueOf(coordSystemRecord.getMinSatellites()));
								listTempPoint.add(String.valueOf(coordSystemRecord.getSiteName()));

								listTempPoint.add(pointRecord3.getPointType().getName());
								
								listTempPoint.add(String.valueOf(coordSystemRecord.getScaleFactor()));
								
								strTime = coordSystemRecord.getCorrectedDateTime().toString();
								if (formatItem.separator == FieldSeparator.TYPE_2)
								{
									strTime = strTime.replace(" ", "T");
								}
								else if (bAddTimeZone)
								{
									strTime += TextUtil.format2(" GMT%s%02d:%02d", (nTimeOffset < 0) ? "-" : "+", Math.abs(nTimeOffset) / 60, Math.abs(nTimeOffset) % 60);
								}
								listTempPoint.add(strTime);

								strTime = coordSystemRecord.getDateTime2().toString();
								if (formatItem.separator == FieldSeparator.TYPE_2)
								{
									strTime = strTime.replace(" ", "T");
								}
								else if (bAddTimeZone)
								{
									strTime += TextUtil.format2(" GMT%s%02d:%02d", (nTimeOffset < 0) ? "-" : "+", Math.abs(nTimeOffset) / 60, Math.abs(nTimeOffset) % 60);
								}
								listTempPoint.add(strTime);

								// This is the combined 3D error from the horizontal and vertical
								// RMS. For example, 0.03 and 0.04 give 0.05.
								listTempPoint.add(TextUtil.formatNumber(outputHeightUnit.fromMeters(Math.sqrt(Math.pow(coordSystemRecord.getHrms(), 2) + Math.pow(coordSystemRecord.getVrms(), 2)))));
								listTempPoint.add(TextUtil.formatNumber(outputHeightUnit.fromMeters(coordSystemRecord.getHrms())));
								listTempPoint.add(TextUtil.formatNumber(outputHeightUnit.fromMeters(coordSystemRecord.getVrms())));
								listTempPoint.add(TextUtil.formatNumber(outputHeightUnit.fromMeters(coordSystemRecord.getNrms())));									
								listTempPoint.add(TextUtil.formatNumber(outputHeightUnit.fromMeters(coordSystemRecord.getErms())));									

								listTempPoint.add(TextUtil.formatNumber(coordSystemRecord.getPdop()));
								listTempPoint.add(TextUtil.formatNumber(coordSystemRecord.getHdop()));
								listTempPoint.add(TextUtil.formatNumber(coordSystemRecord.getVdop()));

								// Velocity is multiplied by 3.6, the factor from m/s to km/h. For
								// example, 10 gives 36.
								listTempPoint.add(TextUtil.formatNumber(outputHeightUnit.fromMeters(coordSystemRecord.getVelocity() * 3.6)));								
								listTempPoint.add(nehAngleFormat.formatWithMode(coordSystemRecord.getAzimuth()));								

								// The antenna name is read only when its column is requested.
								// Otherwise an empty cell keeps the position.
								if (bAntennaTypeField)
								{
									//天线类型
									listTempPoint.add(coordSystemRecord.getAntenna().name);
								}
								else
								{
									listTempPoint.add("");
								}
								listTempPoint.add(coordSystemRecord.getHeightMode().getLabel());

								listTempPoint.add(TextUtil.formatNumber(outputHeightUnit.fromMeters(coordSystemRecord.getGeoidHeight())));
								listTempPoint.add(TextUtil.formatNumber(outputHeightUnit.fromMeters(coordSystemRecord.getPhaseHeight())));
								listTempPoint.add(coordSystemRecord.getGeoidModelName());

								//流动站基站信息
								tagGnssRefStationItem refStationItem = coordSystemRecord.getRefStation();
								// Five empty cells stand in for the base ID, latitude, longitude,
								// altitude and distance when there is no reference station.
								if (refStationItem != null)
								{
									listTempPoint.add(String.valueOf(refStationItem.getBaseId()));
									listTempPoint.add(outputCoordAngleFormat.formatDirected(refStationItem.getLatitude(), AngleFormat.AXIS_NORTH_SOUTH));
									listTempPoint.add(outputCoordAngleFormat.formatDirected(refStationItem.getLongitude(), AngleFormat.AXIS_EAST_WEST));
									listTempPoint.add(TextUtil.formatDoubleAuto(outputHeightUnit.fromMeters(refStationItem.getAltitude()), false));
									listTempPoint.add(TextUtil.formatNumber(outputHeightUnit.fromMeters(coordSystemRecord.getRefStationDistance())));
								}
								else
								{
									listTempPoint.add("");
									listTempPoint.add("");
									listTempPoint.add("");
									listTempPoint.add("");
									listTempPoint.add("");
								}

								{
									listTempPoint.add(outputCoordAngleFormat.formatDirected(coordSystemRecord.getPhaseLatitude(), AngleFormat.AXIS_NORTH_SOUTH));
									listTempPoint.add(outputCoordAngleFormat.formatDirected(coordSystemRecord.getPhaseLongitude(), AngleFormat.AXIS_EAST_WEST));
									listTempPoint.add(TextUtil.formatDoubleAuto(outputHeightUnit.fromMeters(coordSystemRecord.getPhaseAltitude()), false));
									listTempPoint.add(TextUtil.formatDoubleAuto(outputHeightUnit.fromMeters(coordSystemRecord.getUndulation()), false));
								}

								BaseCorrectData baseCorrectData = coordSystemRecord.getBaseCorrection();
								if (baseCorrectData != null)
								{
									tagNEhCoord nehBaseCoord = baseCorrectData.getNehCoord();
									listTempPoint.add(TextUtil.formatDoubleAuto(outputHeightUnit.fromMeters(nehBaseCoord.getN()), false));
									listTempPoint.add(TextUtil.formatDoubleAuto(outputHeightUnit.fromMeters(nehBaseCoord.getE()), false));
									listTempPoint.add(TextUtil.formatDoubleAuto(outputHeightUnit.fromMeters(nehBaseCoord.getH()), false));
								}
								else
								{
									listTempPoint.add("");
									listTempPoint.add("");
									listTempPoint.add("");
								}

								{
									double distance = 0.0;
									// The measured distance is written only for tilt-laser
									// offsets. Every other point gets 0 converted to the output
									// unit.
									if (pointRecord3.offsetRecord != null && pointRecord3.offsetRecord instanceof TiltLaserRecord)
									{
										distance = ((TiltLaserRecord)pointRecord3.offsetRecord).measuredDistance;
									}
									listTempPoint.add(TextUtil.formatNumber(outputHeightUnit.fromMeters(distance)));
								}
								
								// Only the listed sensor types count as tilt compensation in use.
								switch (coordSystemRecord.getSensorType())
								{
									case TYPE_SENSOR_TILT_ICEGPS:
									case TYPE_SENSOR_TILT_COMVAV:
									case TYPE_SENSOR_UNICORE:
									case TYPE_SENSOR_TILT_TERSUS:
									case TYPE_SENSOR_TILT_EMILID:
									case TYPE_SENSOR_TILT:
									case TYPE_SENSOR_INCLINE:
									{
										listTempPoint.add(AppHelper.getStringById(R.string.string_use));
									}
									break;
									default:
									{
										listTempPoint.add(AppHelper.getStringById(R.string.string_not_use));
									}
									break;
								}
								listTempPoint.add(TextUtil.formatDouble(coordSystemRecord.getSensorPitch(), 8));
								listTempPoint.add(TextUtil.formatDouble(coordSystemRecord.getSensorRoll(), 8));
								listTempPoint.add(TextUtil.formatDouble(coordSystemRecord.getSensorAzimuth(), 8));

								// 由传感器姿态计算倾斜角和倾斜方向
								double	dPitchInRad = (coordSystemRecord.getSensorPitch() * Math.PI ) / 180;
								double	dRollInRad = (coordSystemRecord.getSensorRoll() * Math.PI ) / 180;
								double	dAzimuthInRad = (coordSystemRecord.getSensorAzimuth() * Math.PI ) / 180;

								double dX = Math.sin(dAzimuthInRad) * Math.sin(dRollInRad) + Math.cos(dAzimuthInRad) * Math.sin(dPitchInRad) * Math.cos(dRollInRad);
								double dY = -Math.cos(dAzimuthInRad) * Math.sin(dRollInRad) + Math.sin(dAzimuthInRad) * Math.sin(dPitchInRad) * Math.cos(dRollInRad);
								double dZ = Math.cos(dPitchInRad) * Math.cos(dRollInRad);
								double dRoateY = 0.0;
								// When dX is within 1e-15 of zero, the tilt direction is left at 0
								// and atan2 is not called.
								if (Math.abs(dX) > 1e-15)
								{
									// atan2 lies in (-180, 180], so subtracting 180 gives (-360,
									// 0]. The wrap below brings negative results into (0, 360).
									dRoateY = 180.0 * Math.atan2(dY, dX) / Math.PI - 180.0;
								}
								double dRoateX = 180.0 * Math.acos(dZ) / Math.PI;

								if (dRoateY > 360.0)
								{
									dRoateY = dRoateY - 360.0;
								}
								else if (dRoateY < 0.0)
								{
									dRoateY =dRoateY + 360.0;
								}

								listTempPoint.add(nehAngleFormat.formatWithMode(dRoateX));
								listTempPoint.add(nehAngleFormat.formatWithMode(dRoateY));
							}
							else
							{
								// Extra rows are only gathered on this path. The padding below
								// then makes the list long enough for the later set() calls on
								// indices up to 63, which would throw if the list were shorter.
								if (pointRecord3.smoothRecord != null && formatItem.formatId == FormatType.FormatType_SURVEY_POINT_CSV.getCode())
								{
									for (int t = 0; t < pointRecord3.smoothRecord.pointIds.size(); t++)
									{
										listExtraPoint.add(getProjectData().getSurveyRecord(pointRecord3.smoothRecord.pointIds.get(t).longValue()));
									}
								}

								// 空字段补齐到投影角度字段
								for (int t = 0; t < pointFieldList.size(); t++)
								{
									if (pointFieldList.get(t) == FormatField.FORMAT_FIELD_PROJECTED_ANGLE)
									{
										for (int nSize = listTempPoint.size(); nSize <= t; nSize++)
										{
											listTempPoint.add("");
										}
										break;
									}
								}
							}
						}

						if (AppHelper.getConfig().isTpsEnabled())
						{
							boolean bTpsData = false;
							if (pointRecord3.baseRecord != null && pointRecord3.baseRecord instanceof PointRecord)
							{
								PointRecord pTpsRecord = (PointRecord)pointRecord3.baseRecord;

								PolarObservation polarObservation = pTpsRecord.getValidGridCoord();
								if (polarObservation != null)
								{
									listTempPoint.add(TextUtil.formatNumber(outputHeightUnit.fromMeters(polarObservation.getSlopeDistance())));
									listTempPoint.add(TextUtil.formatNumber(outputHeightUnit.fromMeters(polarObservation.getVerticalOffset())));
									listTempPoint.add(TextUtil.formatNumber(outputHeightUnit.fromMeters(polarObservation.getHorizontalDistance())));
									// The horizontal angle is the bearing plus the record offset,
									// normalized. Angles are written in default mode with 0 as the
									// third argument.
									listTempPoint.add(nehAngleFormat.formatPlain(NumberParser.normalizeAngle(polarObservation.getBearing() + pTpsRecord.getOffset()), AngleFormat.MODE_DEFAULT, 0));
									listTempPoint.add(nehAngleFormat.formatPlain(polarObservation.getZenithAngle(), AngleFormat.MODE_DEFAULT, 0));
									listTempPoint.add(polarObservation.correction.value.getLabel());
									listTempPoint.add(TextUtil.formatDouble(polarObservation.correction.getValue(), 1));
									listTempPoint.add(TextUtil.formatNumber(outputHeightUnit.fromMeters(polarObservation.correction.getOffset())));

									Backsight backsight = pTpsRecord.getPointData();
									listTempPoint.add(backsight.point.pointName);
									listTempPoint.add(TextUtil.formatNumber(outputHeightUnit.fromMeters(backsight.point.coordX)));
									listTempPoint.add(TextUtil.formatNumber(outputHeightUnit.fromMeters(backsight.point.coordY)));
									listTempPoint.add(TextUtil.formatNumber(outputHeightUnit.fromMeters(backsight.point.coordZ)));
									listTempPoint.add(TextUtil.formatNumber(outputHeightUnit.fromMeters(backsight.targetHeight)));
									bTpsData = true;
								}
							}

							// With no valid observation, empty cells are padded up to the
							// instrument height field so that later columns keep their positions.
							if (!bTpsData)
							{
								// 空字段补齐到仪器高字段
								for (int t = 0; t < pointFieldList.size(); t++)
								{
									if (pointFieldList.get(t) == FormatField.FORMAT_FIELD_TPS_INSTRUMENT_HEIGHT)
									{
										for (int nSize = listTempPoint.size(); nSize <= t; nSize++)
										{
											listTempPoint.add("");
										}
										break;
									}
								}
							}
						}

						// Only points with a plain record take part in the point-to-point
						// distances.
						tagNEhCoord tagNEh1 = null;
						if (pointRecord3.plainRecord != null)
						{
							tagNEh1 = pointRecord3.getNehCoord();
						}

						// The first such point, or any point without a plain record, gets two
						// empty cells. The two values are calcDistance with the flag set to true
						// and to false.
						if (tagNEh1 != null && lastNehCoord != null)
						{
							listTempPoint.add(TextUtil.formatNumber(outputHeightUnit.fromMeters(NumberParser.calcDistance(lastNehCoord, tagNEh1 ,true))));									
							listTempPoint.add(TextUtil.formatNumber(outputHeightUnit.fromMeters( NumberParser.calcDistance(lastNehCoord, tagNEh1 ,false))));
						}
						else
						{
							listTempPoint.add("");
							listTempPoint.add("");
						}

						// The previous coordinate is only replaced by points that have one. A
						// point without a plain record therefore does not break the chain, and
						// filtered-out points never update it.
						if (tagNEh1 != null)
						{
							lastNehCoord = tagNEh1;
						}

						StakeoutElement stakeoutElement = (pointRecord3.stakeoutData);
						if (stakeoutElement != null)
						{	
							listTempPoint.add(stakeoutElement.elementType.getTypeName());
							listTempPoint.add(stakeoutElement.label);
							listTempPoint.add(TextUtil.formatNumber(outputHeightUnit.fromMeters(stakeoutElement.startDistance)));
							listTempPoint.add(TextUtil.formatNumber(outputHeightUnit.fromMeters(stakeoutElement.endDistance)));
							listTempPoint.add(TextUtil.formatNumber(outputHeightUnit.fromMeters(stakeoutElement.coordX)));
							listTempPoint.add(TextUtil.formatNumber(outputHeightUnit.fromMeters(stakeoutElement.coordY)));
							listTempPoint.add(TextUtil.formatNumber(outputHeightUnit.fromMeters(stakeoutElement.height)));
						}
						else
						{
							// 空字段补齐到高差字段
							for (int t = 0; t < pointFieldList.size(); t++)
							{
								if (pointFieldList.get(t) == FormatField.FORMAT_FIELD_HEIGHT_DIFF)
								{
									for (int nSize = listTempPoint.size(); nSize <= t; nSize++)
									{
										listTempPoint.add("");
									}
									break;
								}
							}
						}

				
						// 写入输出域
						// //
						strPointLine.setLength(0);

						for (int r = 0; r < fieldIndexList.size(); r++)
						{
							int nFieldIndex = fieldIndexList.get(r);
		
							if (r != 0)
							{
								strPointLine.append(formatItem.separator.getSymbol());
							}
		
							// An index past the end of the value list yields an empty cell, but
							// the separator is still written.
							if (nFieldIndex >= 0 && nFieldIndex < listTempPoint.size())
							{
								strPointLine.append(listTempPoint.get(nFieldIndex));
							}
						}

						String strPoint = strPointLine.toString();
						strPoint += strSeparator;
						strPoint += strParameter;
						strPoint += "\r\n";
						// 非 Unicode 字符集下替换度、分、秒符号
						if (!charsetName.equals("GB18030") && !charsetName.equals("UTF-8") && !charsetName.equals("UNICODE"))
						{
							strPoint = strPoint.replace("°", "d");
							strPoint = strPoint.replace("′", "m");
							strPoint = strPoint.replace("″", "s");
						}
						textFileAccess.writeStringWithCharset(strPoint, charsetName);

						// 写入补点
						// //
						for (int j = 0; j < listExtraPoint.size(); j++)
						{
							CoordSystemRecord extraSurveyData = listExtraPoint.get(j);
			
							// A smoothing sub-point whose survey record could not be loaded is
							// skipped without writing a row.
							if (extraSurveyData == null)
							{
								continue;
							}
					
							// 依次写入点数据
							// //
							//点名
							listTempPoint.set(1, String.format("%s_%d", pointRecord3.name, j + 1));

							//测点坐标
							tagNEhCoord extraNehCoord = extraSurveyData.getNehCoord();
							listTempPoint.set(4, TextUtil.formatDoubleAuto(outputHeightUnit.fromMeters(extraNehCoord.getN()), false));
							listTempPoint.set(5, TextUtil.formatDoubleAuto(outputHeightUnit.fromMeters(extraNehCoord.getE()), false));
							listTempPoint.set(6, TextUtil.formatDoubleAuto(outputHeightUnit.fromMeters(extraNehCoord.getH()), false));

							//测点时间
							String strExtraDateTime = extraSurveyData.getDateTime().toString();
							//ISO 8601格式的时间字符串
							if (formatItem.separator == FieldSeparator.TYPE_2)
							{
								strExtraDateTime = strExtraDateTime.replace(" ", "T");
							}
							else if (bAddTimeZone)
							{
								int nDateTimeOffset = extraSurveyData.getTimeOffset() / 1000 / 60;
								strExtraDateTime += TextUtil.format2(" GMT%s%02d:%02d", (nDateTimeOffset < 0) ? "-" : "+", Math.abs(nDateTimeOffset) / 60, Math.abs(nDateTimeOffset) % 60);
							}
							listTempPoint.set(7, strExtraDateTime);

							//扩展属性
							listTempPoint.set(8, "");

							//测点经纬度和高程
							tagBLHCoord coordBLH = extraSurveyData.getBlhCoord();
							listTempPoint.set(9, outputCoordAngleFormat.formatDirected(coordBLH.getLatitude(), AngleFormat.AXIS_NORTH_SOUTH));
							listTempPoint.set(10, outputCoordAngleFormat.formatDirected(coordBLH.getLongitude(), AngleFormat.AXIS_EAST_WEST));
							listTempPoint.set(11, TextUtil.formatDoubleAuto(outputHeightUnit.fromMeters(coordBLH.getHeight()), false));

							//测点空间直角坐标
							if (bHeightField)
							{
								tagXYZCoord coordXYZ = CoordSystemManager2.getInstance().convertToXYZ(pointRecord3.getCoord());
								listTempPoint.set(12, TextUtil.formatDoubleAuto(outputHeightUnit.fromMeters(coordXYZ.getX()), false));
								listTempPoint.set(13, TextUtil.formatDoubleAuto(outputHeightUnit.fromMeters(coordXYZ.getY()), false));
								listTempPoint.set(14, TextUtil.formatDoubleAuto(outputHeightUnit.fromMeters(coordXYZ.getZ()), false));
							}
							else
							{
								listTempPoint.set(12, "");
								listTempPoint.set(13, "");
								listTempPoint.set(14, "");
							}

							// 写入扩展点测量数据
							// //
							// 测量时间
							String strTime = extraSurveyData.getDateTime().toString();
							int nTimeOffset = 0;

							//ISO 8601格式的时间字符串
							if (formatItem.separator == FieldSeparator.TYPE_2)
							{
								strTime = strTime.replace(" ", "T");
							}
							else if (bAddTimeZone)
							{
								// The offset is taken from the sub-point's own record and is
								// reused for its corrected time and second time below.
								nTimeOffset = extraSurveyData.getTimeOffset() / 1000 / 60;
								strTime += TextUtil.format2(" GMT%s%02d:%02d", (nTimeOffset < 0) ? "-" : "+", Math.abs(nTimeOffset) / 60, Math.abs(nTimeOffset) % 60);
							}
							listTempPoint.set(18, strTime);
							listTempPoint.set(19, extraSurveyData.getSolutionDescription());

							listTempPoint.set(20, TextUtil.formatDoubleAuto(Math.ceil(extraSurveyData.getAgeOfDiff()), true));

							listTempPoint.set(21, TextUtil.formatDoubleAuto(extraSurveyData.getAntennaHeight(), true));
							listTempPoint.set(22, TextUtil.formatDoubleAuto(extraSurveyData.getAntennaHeightOffset(), true));
							listTempPoint.set(23, String.valueOf(extraSurveyData.getTrackedSatellites()));
							listTempPoint.set(24, String.valueOf(extraSurveyData.getUsedSatellites()));
							listTempPoint.set(25, String.valueOf(extraSurveyData.getMinSatellites()));
							listTempPoint.set(26, String.valueOf(extraSurveyData.getSiteName()));

							//同步平滑
							listTempPoint.set(27, PointType.POINT_TYPE_SURVEY_SMOOTH.getName());

							listTempPoint.set(28, String.valueOf(extraSurveyData.getScaleFactor()));

							strTime = extraSurveyData.getCorrectedDateTime().toString();
							if (formatItem.separator == FieldSeparator.TYPE_2)
							{
								strTime = strTime.replace(" ", "T");
							}
							else if (bAddTimeZone)
							{
								strTime += TextUtil.format2(" GMT%s%02d:%02d", (nTimeOffset < 0) ? "-" : "+", Math.abs(nTimeOffset) / 60, Math.abs(nTimeOffset) % 60);
							}
							listTempPoint.set(29, strTime);
                            
							strTime = extraSurveyData.getDateTime2().toString();
							if (formatItem.separator == FieldSeparator.TYPE_2)
							{
								strTime = strTime.replace(" ", "T");
							}
							else if (bAddTimeZone)
							{
								strTime += TextUtil.format2(" GMT%s%02d:%02d", (nTimeOffset < 0) ? "-" : "+", Math.abs(nTimeOffset) / 60, Math.abs(nTimeOffset) % 60);
							}
							listTempPoint.set(30, strTime);

							listTempPoint.set(31, TextUtil.formatNumber(outputHeightUnit.fromMeters(Math.sqrt(Math.pow(extraSurveyData.getHrms(), 2) + Math.pow(extraSurveyData.getVrms(), 2)))));
							listTempPoint.set(32, TextUtil.formatNumber(outputHeightUnit.fromMeters(extraSurveyData.getHrms())));
							listTempPoint.set(33, TextUtil.formatNumber(outputHeightUnit.fromMeters(extraSurveyData.getVrms())));
							listTempPoint.set(34, TextUtil.formatNumber(outputHeightUnit.fromMeters(extraSurveyData.getNrms())));									
							listTempPoint.set(35, TextUtil.formatNumber(outputHeightUnit.fromMeters(extraSurveyData.getErms())));									

							listTempPoint.set(36, TextUtil.formatNumber(extraSurveyData.getPdop()));
							listTempPoint.set(37, TextUtil.formatNumber(extraSurveyData.getHdop()));
							listTempPoint.set(38, TextUtil.formatNumber(extraSurveyData.getVdop()));

							listTempPoint.set(39, TextUtil.formatNumber(outputHeightUnit.fromMeters(extraSurveyData.getVelocity() * 3.6)));								
							listTempPoint.set(40, nehAngleFormat.formatWithMode(extraSurveyData.getAzimuth()));

							if (bAntennaTypeField)
							{
								//天线类型
								listTempPoint.set(41, extraSurveyData.getAntenna().name);
							}
							else
							{
								listTempPoint.set(41, "");
							}
							listTempPoint.set(42, extraSurveyData.getHeightMode().getLabel());

							listTempPoint.set(43, TextUtil.formatNumber(outputHeightUnit.fromMeters(extraSurveyData.getGeoidHeight())));
							listTempPoint.set(44, TextUtil.formatNumber(outputHeightUnit.fromMeters(extraSurveyData.getPhaseHeight())));
							listTempPoint.set(45, extraSurveyData.getGeoidModelName());

							//流动站基站信息
							tagGnssRefStationItem refStationItem = extraSurveyData.getRefStation();
							if (refStationItem != null)
							{
								listTempPoint.set(46, String.valueOf(refStationItem.getBaseId()));
								listTempPoint.set(47, outputCoordAngleFormat.formatDirected(refStationItem.getLatitude(), AngleFormat.AXIS_NORTH_SOUTH));
								listTempPoint.set(48, outputCoordAngleFormat.formatDirected(refStationItem.getLongitude(), AngleFormat.AXIS_EAST_WEST));
								listTempPoint.set(49, TextUtil.formatDoubleAuto(outputHeightUnit.fromMeters(refStationItem.getAltitude()), false));
								listTempPoint.set(50, TextUtil.formatNumber(outputHeightUnit.fromMeters(extraSurveyData.getRefStationDistance())));
							}
							else
							{
								listTempPoint.set(46, "");
								listTempPoint.set(47, "");
								listTempPoint.set(48, "");
								listTempPoint.set(49, "");
								listTempPoint.set(50, "");
							}

							//移动站坐标
							{
								listTempPoint.set(51, outputCoordAngleFormat.formatDirected(extraSurveyData.getLatitude(), AngleFormat.AXIS_NORTH_SOUTH));
								listTempPoint.set(52, outputCoordAngleFormat.formatDirected(extraSurveyData.getLongitude(), AngleFormat.AXIS_EAST_WEST));
								listTempPoint.set(53, TextUtil.formatDoubleAuto(outputHeightUnit.fromMeters(extraSurveyData.getAltitude()), false));
								listTempPoint.set(54, TextUtil.formatDoubleAuto(outputHeightUnit.fromMeters(extraSurveyData.getUndulation()), false));
							}

							BaseCorrectData baseCorrectData = extraSurveyData.getBaseCorrection();
							if (baseCorrectData != null)
							{
								tagNEhCoord nehBaseCoord = baseCorrectData.getNehCoord();
								listTempPoint.set(55, TextUtil.formatDoubleAuto(outputHeightUnit.fromMeters(nehBaseCoord.getN()), false));
								listTempPoint.set(56, TextUtil.formatDoubleAuto(outputHeightUnit.fromMeters(nehBaseCoord.getE()), false));
								listTempPoint.set(57, TextUtil.formatDoubleAuto(outputHeightUnit.fromMeters(nehBaseCoord.getH()), false));
							}
							else
							{
								listTempPoint.set(55, "");
								listTempPoint.set(56, "");
								listTempPoint.set(57, "");
							}

							switch (extraSurveyData.getSensorType())
							{
								case TYPE_SENSOR_TILT_ICEGPS:
								case TYPE_SENSOR_TILT_COMVAV:
								case TYPE_SENSOR_UNICORE:
								case TYPE_SENSOR_TILT_TERSUS:
								case TYPE_SENSOR_TILT_EMILID:
								case TYPE_SENSOR_TILT:
								case TYPE_SENSOR_INCLINE:
								{
									listTempPoint.set(58, AppHelper.getStringById(R.string.string_use));
								}
								break;
								default:
								{
									listTempPoint.set(58, AppHelper.getStringById(R.string.string_not_use));
								}
								break;
							}
							listTempPoint.set(59, TextUtil.formatDouble(extraSurveyData.getSensorPitch(), 8));
							listTempPoint.set(60, TextUtil.formatDouble(extraSurveyData.getSensorRoll(), 8));
							listTempPoint.set(61, TextUtil.formatDouble(extraSurveyData.getSensorAzimuth(), 8));

							// 由传感器姿态计算倾斜角和倾斜方向
							double	dPitchInRad = (extraSurveyData.getSensorPitch() * Math.PI ) / 180;
							double	dRollInRad = (extraSurveyData.getSensorRoll() * Math.PI ) / 180;
							double	dAzimuthInRad = (extraSurveyData.getSensorAzimuth() * Math.PI ) / 180;

							double dX = Math.sin(dAzimuthInRad) * Math.sin(dRollInRad) + Math.cos(dAzimuthInRad) * Math.sin(dPitchInRad) * Math.cos(dRollInRad);
							double dY = -Math.cos(dAzimuthInRad) * Math.sin(dRollInRad) + Math.sin(dAzimuthInRad) * Math.sin(dPitchInRad) * Math.cos(dRollInRad);
							double dZ = Math.cos(dPitchInRad) * Math.cos(dRollInRad);
							double dRoateY = 0.0;
							if (Math.abs(dX) > 1e-15)
							{
								dRoateY = 180.0 * Math.atan2(dY, dX) / Math.PI - 180.0;
							}
							double dRoateX = 180.0 * Math.acos(dZ) / Math.PI;

							if (dRoateY > 360.0)
							{
								dRoateY = dRoateY - 360.0;
							}
							else if (dRoateY < 0.0)
							{
								dRoateY =dRoateY + 360.0;
							}

							listTempPoint.set(62, nehAngleFormat.formatWithMode(dRoateX));
							listTempPoint.set(63, nehAngleFormat.formatWithMode(dRoateY));

							// 写入输出域

							strPointLine.setLength(0);

							for (int r = 0; r < fieldIndexList.size(); r++)
							{
								int nFieldIndex = fieldIndexList.get(r);
			
								if (r != 0)
								{
									strPointLine.append(formatItem.separator.getSymbol());
								}
			
								if (nFieldIndex >= 0 && nFieldIndex < listTempPoint.size())
								{
									strPointLine.append(listTempPoint.get(nFieldIndex));
								}
							}

							// Extra rows get strParameter appended directly, with no ITRF
							// separator in front of it.
							String strExtraPoint = strPointLine.toString();
							strExtraPoint += strParameter;
							strExtraPoint += "\r\n";

							if (!charsetName.equals("GB18030") && !charsetName.equals("UTF-8") && !charsetName.equals("UNICODE"))
							{
								strExtraPoint = strExtraPoint.replace("°", "d");
								strExtraPoint = strExtraPoint.replace("′", "m");
								strExtraPoint = strExtraPoint.replace("″", "s");
							}
							
							textFileAccess.writeStringWithCharset(strExtraPoint, charsetName);
						}
					}
				}

				textFileAccess.closeStreams();
				// A cancelled export closes and then deletes the partial file. Delete failures are
				// ignored, and the method returns false.
				if (cancelled)
				{
					try
					{
						textFileAccess.deleteFile();
					}
					catch (Exception e)
					{
						
					}
				}
	    	}
	    	else
	    	{
	    		return false;
	    	}
			return !cancelled;
    	}
		
		return false;
	}
}
