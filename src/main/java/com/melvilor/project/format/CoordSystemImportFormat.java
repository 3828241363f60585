package com.melvilor.project.format;

import com.melvilor.base.NumberParser;
import com.melvilor.coordconvert.CCoordinateSystemManage;
import com.melvilor.coordconvert.DatumType;
import com.melvilor.coordconvert.HorizontalTransformType;
import com.melvilor.coordconvert.ProjectType;
import com.melvilor.coordconvert.VerticalTransformType;
import com.melvilor.coordconvert.tagCoordinateSystemParameter;
import com.melvilor.coordconvert.tagDatumTransformParameter;
import com.melvilor.coordconvert.tagHeightFitParameter;
import com.melvilor.coordconvert.tagHorizontalTransformParameter;
import com.melvilor.coordconvert.tagProjectParameter;
import com.melvilor.coordconvert.tagVerticalBalancingParameter;
import com.melvilor.coordconvert.tagVerticalTransformParameter;
import com.melvilor.setting.coordsystem.CoordinateSystemManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Import of coordinate-system files into the coordinate system list. A .sys file is read by the
 * coordinate library, a .sp file is the XML the project details screen exports (angles in
 * radians); the imported system is named after the file when it has no name. There are no
 * user-defined formats.
 */
public class CoordSystemImportFormat extends DataFormatManager
{
	protected static CoordSystemImportFormat instance = null;

	public static CoordSystemImportFormat getInstance()
	{
		if (instance == null)
		{
			instance = new CoordSystemImportFormat();
			instance.loadDefinitions();
		}

		return instance;
	}

	@Override
	public FormatCategory getFormatType()
	{
		return FormatCategory.FORMAT_TYPE_COORD_SYSTEM_IMPORT;
	}

	@Override
	public ArrayList<FormatField> getFields()
	{
		return new ArrayList<>();
	}

	@Override
	public boolean isEditable()
	{
		return false;
	}

	@Override
	public void initItems()
	{
		fixedItems.clear();

		FormatConfig item = new FormatConfig();
		item.formatId = FormatType.FormatType_COORD_SYSTEM_SYS.getCode();
		item.category = getFormatType();
		item.hasHeader = true;
		item.title = "SYS";
		item.separator = FormatSeparator.TYPE_NULL;
		item.fileType = FileType.TYPE_COORD_SYSTEM_SYS;
		fixedItems.add(item);

		item = new FormatConfig();
		item.formatId = FormatType.FormatType_COORD_SYSTEM_SP.getCode();
		item.category = getFormatType();
		item.hasHeader = true;
		item.title = "SP";
		item.separator = FormatSeparator.TYPE_NULL;
		item.fileType = FileType.TYPE_COORD_SYSTEM_SP;
		fixedItems.add(item);
	}

	@Override
	public boolean checkValue(int formatId, String strFileName)
	{
		return importFile(formatId, strFileName);
	}

	/**
	 * Reads the file and adds its coordinate system to the user list, which is saved.
	 */
	public boolean importFile(int formatId, String strFileName)
	{
		tagCoordinateSystemParameter parameter = new tagCoordinateSystemParameter();
		if (FormatType.fromCode(formatId) == FormatType.FormatType_COORD_SYSTEM_SYS)
		{
			CCoordinateSystemManage systemFile = new CCoordinateSystemManage();
			if (!systemFile.loadFile(strFileName) || systemFile.getCoordinateSystemParameter() == null)
			{
				return false;
			}
			// the file's parameters live as long as systemFile, the list keeps a copy
			parameter.copyFrom(systemFile.getCoordinateSystemParameter());
		}
		else if (FormatType.fromCode(formatId) != FormatType.FormatType_COORD_SYSTEM_SP || !readSpFile(strFileName, parameter))
		{
			return false;
		}

		if (parameter.getName().isEmpty())
		{
			String name = new File(strFileName).getName();
			parameter.setName(name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name);
		}

		if (!CoordinateSystemManager.getInstance().addParameter(parameter))
		{
			return false;
		}
		CoordinateSystemManager.getInstance().saveUserParameters();
		return true;
	}

	/** Text of the first &lt;tag&gt; in text, "" when missing. */
	private static String getTag(String text, String tag)
	{
		Matcher m = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">", Pattern.DOTALL).matcher(text);
		return m.find() ? m.group(1).trim() : "";
	}

	private static double getDouble(String text, String tag)
	{
		return NumberParser.parseDouble(getTag(text, tag));
	}

	private static ProjectType toProjectType(int code)
	{
		switch (code)
		{
		case 228:
		case 229:
			return ProjectType.PRJ_UTM;
		case 222:
			return ProjectType.PRJ_TRANSVERSE_MERCATOR_SOUTH;
		case 161:
			return ProjectType.PRJ_LAMBERT_CONFORMAL_CONIC_1SP;
		case 162:
			return ProjectType.PRJ_LAMBERT_CONFORMAL_CONIC_2SP;
		case 215:
			return ProjectType.PRJ_STEREA;
		case 8:
			return ProjectType.ProjectType_Romania_30;
		case 9:
			return ProjectType.ProjectType_Romania_70;
		case 112:
			return ProjectType.PRJ_CASSINI;
		case 213:
			return ProjectType.PRJ_STERE;
		case 191:
			return ProjectType.PRJ_OMERC;
		case 151:
			return ProjectType.PRJ_KROVAK;
		default:
			return ProjectType.PRJ_TRANSVERSE_MERCATOR;
		}
	}

	private static DatumType toDatumType(int mode)
	{
		DatumType[] types = { DatumType.TYPE_DATUM_BURSA, DatumType.TYPE_DATUM_BURSA_ORIGIN, DatumType.TYPE_DATUM_HELMERT,
				DatumType.TYPE_DATUM_BURSA_STRICT, DatumType.TYPE_DATUM_MOLODENSKY, DatumType.TYPE_DATUM_HELMERT_ORIGIN };
		return mode >= 0 && mode < types.length ? types[mode] : DatumType.TYPE_DATUM_BURSA_STRICT;
	}

	/**
	 * Reads the sections the project details screen writes into a .sp file.
	 */
	private static boolean readSpFile(String strFileName, tagCoordinateSystemParameter parameter)
	{
		String text;
		try
		{
			text = new String(Files.readAllBytes(new File(strFileName).toPath()), StandardCharsets.UTF_8);
		}
		catch (Exception e)
		{
			return false;
		}

		String system = getTag(text, "CoordinateSystem");
		if (system.isEmpty())
		{
			return false;
		}
		double toDegree = 180 / Math.PI;

		String ellipsoid = getTag(system, "CoordinateSystem_EllipsoidParameter");
		parameter.getEllipsoidParameter().setName(getTag(ellipsoid, "Name"));
		parameter.getEllipsoidParameter().setSemiMajorAxis(getDouble(ellipsoid, "Axis"));
		parameter.getEllipsoidParameter().setInverseFlattening(getDouble(ellipsoid, "ReciprocalofFlatRate"));
		// the system's Name comes before the ellipsoid's
		parameter.setName(getTag(system, "Name"));

		String section = getTag(system, "CoordinateSystem_ProjectParameter");
		tagProjectParameter project = parameter.getProjectParameter();
		project.setProjectType(toProjectType(NumberParser.parseInt(getTag(section, "Type"))));
		project.setCentralMeridian(getDouble(section, "CentralMeridian") * toDegree);
		project.setFalseNorthing(getDouble(section, "Tx"));
		project.setFalseEasting(getDouble(section, "Ty"));
		project.setScale(getDouble(section, "TK"));
		project.setProjectionHeight(getDouble(section, "ProjectionHeight"));
		project.setOriginLatitude(getDouble(section, "ReferenceLatitude") * toDegree);
		project.setStandardParallel1(getDouble(section, "Parallel1") * toDegree);
		project.setStandardParallel2(getDouble(section, "Parallel2") * toDegree);
		project.setAzimuth(getDouble(section, "Azimuth") * toDegree);
		project.setGridAngle(getDouble(section, "GridAngle") * toDegree);

		section = getTag(system, "CoordinateSystem_SevenParameter");
		tagDatumTransformParameter datum = parameter.getDatumParameter();
		datum.setType("1".equals(getTag(section, "Use")) ? toDatumType(NumberParser.parseInt(getTag(section, "Mode"))) : DatumType.TYPE_DATUM_NULL);
		datum.setDx(getDouble(section, "DX"));
		datum.setDy(getDouble(section, "DY"));
		datum.setDz(getDouble(section, "DZ"));
		datum.setRx(getDouble(section, "RX") * toDegree);
		datum.setRy(getDouble(section, "RY") * toDegree);
		datum.setRz(getDouble(section, "RZ") * toDegree);
		datum.setScale(getDouble(section, "K"));
		datum.setX0(getDouble(section, "X0"));
		datum.setY0(getDouble(section, "Y0"));
		datum.setZ0(getDouble(section, "Z0"));

		section = getTag(system, "CoordinateSystem_FourParameter");
		tagHorizontalTransformParameter horizontal = parameter.getHorizontalParameter();
		double originNorth = getDouble(section, "Orgx");
		double originEast = getDouble(section, "Orgy");
		// only the TGO transform writes a rotation centre
		horizontal.setType(!"1".equals(getTag(section, "Use")) ? HorizontalTransformType.TYPE_HORIZONTAL_NULL
				: (Math.abs(originNorth) + Math.abs(originEast) > 0 ? HorizontalTransformType.TYPE_HORIZONTAL_TGO : HorizontalTransformType.TYPE_HORIZONTAL_FOUR));
		horizontal.setNorthOffset(getDouble(section, "Cx"));
		horizontal.setEastOffset(getDouble(section, "Cy"));
		horizontal.setRotation(getDouble(section, "Ca") * toDegree);
		horizontal.setScale(getDouble(section, "Ck"));
		horizontal.setOriginNorth(originNorth);
		horizontal.setOriginEast(originEast);
		String grid = getTag(system, "GridPar");
		horizontal.setGridFile("1".equals(getTag(grid, "Use")) ? getTag(grid, "GridFile") : "");

		tagVerticalTransformParameter vertical = parameter.getVerticalParameter();
		section = getTag(system, "CoordinateSystem_HeightFittingParameter");
		tagHeightFitParameter heightFit = vertical.getHeightFit();
		heightFit.setA0(getDouble(section, "a0"));
		heightFit.setA1(getDouble(section, "a1"));
		heightFit.setA2(getDouble(section, "a2"));
		heightFit.setA3(getDouble(section, "a3"));
		heightFit.setA4(getDouble(section, "a4"));
		heightFit.setA5(getDouble(section, "a5"));
		heightFit.setOriginNorth(getDouble(section, "x0"));
		heightFit.setOriginEast(getDouble(section, "y0"));
		vertical.setHeightFit(heightFit);
		VerticalTransformType verticalMode = VerticalTransformType.TYPE_VERTUCAL_NULL;
		if ("1".equals(getTag(section, "Use")))
		{
			// the fitting surface is told by the coefficients it uses
			if (Math.abs(heightFit.getA3()) + Math.abs(heightFit.getA4()) + Math.abs(heightFit.getA5()) > 0)
				verticalMode = VerticalTransformType.TYPE_VERTUCAL_SURFACE;
			else if (Math.abs(heightFit.getA1()) + Math.abs(heightFit.getA2()) > 0)
				verticalMode = VerticalTransformType.TYPE_VERTUCAL_PLANE;
			else
				verticalMode = VerticalTransformType.TYPE_VERTUCAL_FIX_HEIGHT;
		}

		section = getTag(system, "VerticalParameter");
		tagVerticalBalancingParameter balancing = vertical.getVerBalancing();
		balancing.setOriginNorth(getDouble(section, "Orgx"));
		balancing.setOriginEast(getDouble(section, "Orgy"));
		balancing.setDh(getDouble(section, "DH"));
		balancing.setNorthSlope(getDouble(section, "NorthSlope") / 1000000);
		balancing.setEastSlope(getDouble(section, "EastSlope") / 1000000);
		vertical.setVerBalancing(balancing);
		if ("1".equals(getTag(section, "Use")))
		{
			verticalMode = VerticalTransformType.TYPE_VERTUCAL_TGO;
		}
		vertical.setMode(verticalMode);
		String geoid = getTag(system, "GeoidPar");
		vertical.setGeoidFile("1".equals(getTag(geoid, "Use")) ? getTag(geoid, "GeoidFile") : "");

		section = getTag(system, "CoordinateSystem_CorrectParameter");
		parameter.getCorrectParameter().setNorth(getDouble(section, "Dx"));
		parameter.getCorrectParameter().setEast(getDouble(section, "Dy"));
		parameter.getCorrectParameter().setHeight(getDouble(section, "Dh"));

		return true;
	}
}
