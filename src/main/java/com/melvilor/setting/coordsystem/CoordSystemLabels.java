package com.melvilor.setting.coordsystem;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.coordconvert.DatumType;
import com.melvilor.coordconvert.HorizontalTransformType;
import com.melvilor.coordconvert.ItrfType;
import com.melvilor.coordconvert.ProjectType;
import com.melvilor.coordconvert.VerticalTransformType;

/**
 * Display names of the coordinate-system types. The method names are the technical names used
 * in every language; "none" is localized.
 */
public class CoordSystemLabels
{
	public static String getProjectTypeName(ProjectType type)
	{
		switch (type)
		{
		case PRJ_UTM:
			return "UTM";
		case PRJ_TRANSVERSE_MERCATOR:
			return "Transverse Mercator";
		case PRJ_TRANSVERSE_MERCATOR_SOUTH:
			return "Transverse Mercator (South Orientated)";
		case PRJ_LAMBERT_CONFORMAL_CONIC_1SP:
			return "Lambert Conformal Conic (1SP)";
		case PRJ_LAMBERT_CONFORMAL_CONIC_2SP:
			return "Lambert Conformal Conic (2SP)";
		case PRJ_STEREA:
			return "Oblique Stereographic";
		case PRJ_STERE:
			return "Polar Stereographic";
		case PRJ_CASSINI:
			return "Cassini-Soldner";
		case PRJ_SOMERC:
			return "Swiss Oblique Mercator";
		case PRJ_OMERC:
			return "Hotine Oblique Mercator";
		case PRJ_KROVAK:
			return "Krovak";
		case ProjectType_Gauss_3:
			return "Gauss-Kruger (3\u00b0)";
		case ProjectType_Gauss_6:
			return "Gauss-Kruger (6\u00b0)";
		case ProjectType_Romania_70:
			return "Stereo 70";
		case ProjectType_Romania_30:
			return "Stereo 30";
		default:
			return type.name();
		}
	}

	public static String getDatumTypeName(DatumType type)
	{
		switch (type)
		{
		case TYPE_DATUM_BURSA:
			return AppHelper.getStringById(R.string.string_seven_parameter_mode_bursa);
		case TYPE_DATUM_BURSA_STRICT:
			return "Bursa-Wolf (strict)";
		case TYPE_DATUM_BURSA_ORIGIN:
			return "Molodensky-Badekas (Bursa)";
		case TYPE_DATUM_HELMERT:
			return AppHelper.getStringById(R.string.string_seven_parameter_mode_helmert);
		case TYPE_DATUM_HELMERT_ORIGIN:
			return "Molodensky-Badekas (Helmert)";
		case TYPE_DATUM_MOLODENSKY:
			return AppHelper.getStringById(R.string.string_seven_parameter_mode_molodensky);
		default:
			return AppHelper.getStringById(R.string.string_none);
		}
	}

	public static String getHorizontalTypeName(HorizontalTransformType type)
	{
		switch (type)
		{
		case TYPE_HORIZONTAL_FOUR:
			return "Four parameters";
		case TYPE_HORIZONTAL_TGO:
			return "TGO";
		default:
			return AppHelper.getStringById(R.string.string_none);
		}
	}

	public static String getVerticalTypeName(VerticalTransformType type)
	{
		switch (type)
		{
		case TYPE_VERTUCAL_FIX_HEIGHT:
			return "Fixed difference";
		case TYPE_VERTUCAL_PLANE:
			return "Plane fitting";
		case TYPE_VERTUCAL_SURFACE:
			return "Surface fitting";
		case TYPE_VERTUCAL_STRIP:
			return "Strip fitting";
		case TYPE_VERTUCAL_TGO:
			return "TGO";
		case TYPE_VERTUCAL_AUTO:
			return "Auto";
		default:
			return AppHelper.getStringById(R.string.string_none);
		}
	}

	public static String getItrfTypeName(ItrfType type)
	{
		switch (type)
		{
		case TYPE_ITRF2014To2000:
			return "ITRF2014 \u2192 ITRF2000";
		case TYPE_ITRF2008To2000:
			return "ITRF2008 \u2192 ITRF2000";
		case TYPE_ITRF2014To1997_TAP:
			return "ITRF2014 \u2192 ITRF97";
		case TYPE_ITRF2000ToETRF2000:
			return "ITRF2000 \u2192 ETRF2000";
		case TYPE_ITRF_CUSTOM:
			return "Custom";
		default:
			return AppHelper.getStringById(R.string.string_none);
		}
	}

	/**
	 * Mode 0 interpolates the model bilinearly; any other mode is shown by its number.
	 */
	public static String getGeoidModeName(int mode)
	{
		return mode == 0 ? "Bilinear" : String.valueOf(mode);
	}
}
