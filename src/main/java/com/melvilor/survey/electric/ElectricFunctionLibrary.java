/*
 * Keeps one shared catalogue of electric survey functions behind a single index space: preset
 * entries come first and user-defined entries follow. getInstance builds the instance on first use
 * and fills it through loadFromFile, which rebuilds the presets and parses custom entries from hex
 * strings in the project's config INI. saveToFile writes the custom entries back under a count key
 * and keys numbered from 1. Each custom entry's survey type is kept equal to the custom base code
 * plus its list position.
 */
package com.melvilor.survey.electric;

import com.melvilor.base.AppHelper;
import com.melvilor.base.AppId;
import com.melvilor.base.IniFile;
import com.melvilor.base.TextUtil;
import com.melvilor.project.ProjectManager;

import java.util.ArrayList;

public class ElectricFunctionLibrary {
	private IniFile								iniFile				= new IniFile();

	private static ElectricFunctionLibrary		instance			= null;
	
	protected ArrayList<ElectricPointEntity> presetFunctions = new ArrayList<>();
	protected ArrayList<ElectricPointEntity> customFunctions = new ArrayList<>();

	/**
	 * The file is read only when the instance is first created, so later changes to it need an
	 * explicit loadFromFile call.
	 */
	public static ElectricFunctionLibrary getInstance() {
		if (ElectricFunctionLibrary.instance == null) {
			instance = new ElectricFunctionLibrary();
			instance.loadFromFile();
		}

		return instance;
	}

	/**
	 * Entries are matched on md5Hex, ignoring case; a match returns the existing combined index
	 * and adds nothing. Example: with 3 presets and 2 customs, a new entry gets code CUSTOM+2 and
	 * index 3+3-1=5, while a match at custom position 1 returns 4.
	 */
	public int addCustomFunction(ElectricPointEntity function) {
		for (int i = 0; i < customFunctions.size(); ++i) {
			if (function.md5Hex().equalsIgnoreCase(customFunctions.get(i).md5Hex())) {
				return presetFunctions.size() + i;
			}
		}
		
		function.surveyType = SurveyType.fromCode(SurveyType.SURVEY_TYPE_CUSTOM.getCode() + customFunctions.size());

		customFunctions.add(function);
		
		return presetFunctions.size() + customFunctions.size() - 1;
	}

	/**
	 * Indices 0 to presets-1 map to presets and the next range maps to customs; anything else,
	 * including negatives, yields null.
	 */
	public ElectricPointEntity getFunction(int nIndex) {
		if(nIndex >= 0 && nIndex < presetFunctions.size())
		{
			return presetFunctions.get(nIndex);
		}

		if(nIndex >= presetFunctions.size() && nIndex < getFunctionCount())
		{
			return customFunctions.get(nIndex - presetFunctions.size());
		}

		return null;
	}

	public ElectricPointEntity getCustomFunction(int nIndex) {
		if(nIndex >= 0 && nIndex < customFunctions.size())
		{
			return customFunctions.get(nIndex);
		}

		return null;
	}

	/**
	 * Returns true once the hex parses, even when addCustomFunction found a duplicate and added
	 * nothing.
	 */
	public boolean addFunctionFromString(String strLibraryInfo) {
		ElectricPointEntity functionInfo = new ElectricPointEntity();
		if (!functionInfo.fromHex(strLibraryInfo)) {
			return false;
		}

		addCustomFunction(functionInfo);

		return true;
	}

	/**
	 * Index 0 always holds a NULL-type placeholder, so there are 1 or 3 presets; this count shifts
	 * every custom entry's combined index.
	 */
	public void resetPresets() {
		presetFunctions.clear();
		
		ElectricPointEntity function = new ElectricPointEntity();
		function.surveyType = SurveyType.SURVEY_TYPE_NULL;
		presetFunctions.add(function);
		
		if (AppHelper.isChineseLanguage() || (AppHelper.getConfig() == AppId.APP_ID_SURVEY_SINGULAR_PAD && AppHelper.isRussianLanguage()))
		{
			function = new ElectricPointEntity();
			function.surveyType = SurveyType.SURVEY_TYPE_DH;
			presetFunctions.add(function);

			ElectricPointEntity function2 = new ElectricPointEntity();
			function2.surveyType = SurveyType.SURVEY_TYPE_SW;
			presetFunctions.add(function2);
		}
	}

	/**
	 * Both lists are cleared first, so a missing or unreadable file leaves only the presets and
	 * returns false.
	 */
	public boolean loadFromFile() {
		resetPresets();
		customFunctions.clear();

		String strFileName = ProjectManager.getInstance().getConfigPath() + "/ConfigElectricFunctionLibrary.ini";

		if (!iniFile.load(strFileName)) {
			return false;
		}

		iniFile.getString("[Version]");

		int nCount = iniFile.getInt("[ElectricFunctionCount]");
		for (int i = 0; i < nCount; ++i) {
			ElectricPointEntity function = new ElectricPointEntity();
			
			// addCustomFunction reassigns this code by list position, so an entry that fails to
			// parse or is a duplicate leaves no gap in the codes.
			function.surveyType = SurveyType.fromCode(SurveyType.SURVEY_TYPE_CUSTOM.getCode() + i);

			if (function.fromHex(iniFile.getString(TextUtil.format2("[ElectricFunctionCustom%d]", i + 1)))) {
				addCustomFunction(function);
			}
		}

		return true;
	}
	
	
	/**
	 * Out-of-range indices, including preset ones, are ignored; later customs move down one place
	 * and their codes are renumbered to match.
	 */
	public void removeCustomFunction(int nIndex) {
		if(nIndex >= presetFunctions.size() && nIndex < getFunctionCount())
		{
			customFunctions.remove(nIndex - presetFunctions.size());
			
			for(int i = 0; i < customFunctions.size(); ++i)
			{
				customFunctions.get(i).surveyType = SurveyType.fromCode(SurveyType.SURVEY_TYPE_CUSTOM.getCode() + i);
			}
		}
	}

	/**
	 * Only custom entries are written, each as its toString; presets are rebuilt on every load and
	 * are not stored.
	 */
	public void saveToFile() {
		String strFileName = ProjectManager.getInstance().getConfigPath() + "/ConfigElectricFunctionLibrary.ini";

		iniFile.setString("[Version]", "V1.0.0");

		iniFile.setInt("[ElectricFunctionCount]", customFunctions.size());

		for (int i = 0; i < customFunctions.size(); ++i) {
			ElectricPointEntity function = customFunctions.get(i);

			iniFile.setString(TextUtil.format2("[ElectricFunctionCustom%d]", i + 1), function.toString());
		}

		iniFile.save(strFileName);
	}

	public int getFunctionCount() {
		return customFunctions.size() + presetFunctions.size();
	}

}
