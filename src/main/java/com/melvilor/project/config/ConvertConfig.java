/*
 * Keeps the coordinate transform parameters of the current project, inherited from
 * tagConvertCalculateParameter, in one shared instance backed by ConfigConvertParam.ini. The
 * instance loads itself on first getInstance. loadConfig always starts from setDefaults, which
 * picks app-dependent values, and then overlays stored values only where the file's version
 * allows, while saveConfig writes every value with version V1.0.3.
 */
package com.melvilor.project.config;

import com.melvilor.base.AppHelper;
import com.melvilor.base.AppId;
import com.melvilor.base.IniFile;
import com.melvilor.coordconvert.DatumType;
import com.melvilor.coordconvert.HorizontalTransformType;
import com.melvilor.coordconvert.VerticalTransformType;
import com.melvilor.coordconvert.tagConvertCalculateParameter;
import com.melvilor.project.ProjectManager;

public class ConvertConfig extends tagConvertCalculateParameter
{
	private static ConvertConfig	instance	= null;

	private IniFile										config;

	public ConvertConfig()
	{
		config = new IniFile();
	}

	/**
	 * A failed load here still leaves the setDefaults values in place, since loadConfig applies
	 * them before opening the file.
	 */
	public static ConvertConfig getInstance()
	{
		if (null == instance)
		{
			instance = new ConvertConfig();
			instance.loadConfig();
		}

		return instance;
	}

	/**
	 * Base values are a null datum, one pair of horizontal and vertical transform types and 0.1
	 * limits. Strict defaults switch to the four-parameter horizontal transform with auto vertical
	 * and tighten limits to 0.02 and 0.03; the four-parameter option changes only the transform
	 * types and keeps 0.1. Strict is checked first, so it wins when both are set.
	 */
	public void setDefaults()
	{
		setDatumType(DatumType.TYPE_DATUM_NULL);
		setHorizontalType(HorizontalTransformType.TYPE_HORIZONTAL_TGO);
		setVerticalType(VerticalTransformType.TYPE_VERTUCAL_TGO);
		setGeoidFile("");
		setGridFile("");
		setLimitH(0.1);
		setLimitV(0.1);
		
		if (AppHelper.getConfig().useStrictConvertDefaults())
		{
			setHorizontalType(HorizontalTransformType.TYPE_HORIZONTAL_FOUR);
			setVerticalType(VerticalTransformType.TYPE_VERTUCAL_AUTO);
			setLimitH(0.02);
			setLimitV(0.03);
		}
		else if (AppHelper.getConfig().useFourParamConvertDefaults())
		{
			setHorizontalType(HorizontalTransformType.TYPE_HORIZONTAL_FOUR);
			setVerticalType(VerticalTransformType.TYPE_VERTUCAL_AUTO);
		}
	}
	
	public boolean loadConfig()
	{
		setDefaults();
		
		String strThePath = ProjectManager.getInstance().getProjectConfigPath() + "/ConfigConvertParam.ini";

		if (!config.load(strThePath))
		{
			return false;
		}

		String strVersion = config.getString("[Version]");
		// Stored transform types are applied only if the app check passes or the file is newer
		// than V1.0.1, and the file is newer than V1.0.2 or four-parameter defaults are off. For
		// example, a V1.0.2 file with four-parameter defaults on keeps the setDefaults types,
		// while a V1.0.3 file, as saveConfig writes, passes both tests.
		if ((AppHelper.getConfig() != AppId.APP_ID_SURVEY_TERSUS || strVersion.compareTo("V1.0.1") > 0) && (strVersion.compareTo("V1.0.2") > 0 || !AppHelper.getConfig().useFourParamConvertDefaults()))
		{
			setDatumType(DatumType.fromValue(config.getInt("[DatumTransformType]")));
			setHorizontalType(HorizontalTransformType.fromValue(config.getInt("[HorizontalTransformType]")));
			setVerticalType(VerticalTransformType.fromValue(config.getInt("[VerticalTransformType]")));
		}

		setGeoidMode(config.getInt("[GeoidMode]"));

		setGeoidFile(config.getString("[GeoidFile]"));
		setGridFile(config.getString("[GridFile]"));

		// Limits use the same app check with a V1.0.0 cut-off; when it fails the setDefaults
		// limits remain.
		if (AppHelper.getConfig() != AppId.APP_ID_SURVEY_TERSUS || strVersion.compareTo("V1.0.0") > 0)
		{
			setLimitH(config.getDouble("[LimitH]"));

			setLimitV(config.getDouble("[LimitV]"));
		}

		return true;
	}

	public boolean saveConfig()
	{
		String strThePath = ProjectManager.getInstance().getProjectConfigPath() + "/ConfigConvertParam.ini";

		config.setString("[Version]", "V1.0.3");
		
		config.setInt("[DatumTransformType]", getDatumType().getValue());
		config.setInt("[HorizontalTransformType]", getHorizontalType().getValue());
		config.setInt("[VerticalTransformType]", getVerticalType().getValue());
		
		config.setInt("[GeoidMode]", getGeoidMode());

		config.setString("[GeoidFile]", getGeoidFile());
		config.setString("[GridFile]", getGridFile());

		config.setDouble("[LimitH]", getLimitH());
		config.setDouble("[LimitV]", getLimitV());

		return config.save(strThePath);
	}
}
