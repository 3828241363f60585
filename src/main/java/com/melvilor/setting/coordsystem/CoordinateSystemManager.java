/*
 * Keeps one list of coordinate system parameters, built-in presets first and user entries after,
 * and stores the user entries one text line each in CoordinateSystemList.cfg under the project
 * config path. getInstance creates the single instance on first use and calls loadUserParameters,
 * which rebuilds the presets through loadPresets before reading that file. getParameter,
 * setParameter and removeParameter take one index that runs over presets first and user entries
 * after, and only the user range can be changed. New entries pass through addParameter, which
 * rewrites file paths, rejects duplicates and numbers user entries from 256;
 * importCoordinateSystem adds text lines this way and saveUserParameters writes the user list
 * back.
 */
package com.melvilor.setting.coordsystem;

import com.melvilor.base.AppHelper;
import com.melvilor.base.ByteQueue;
import com.melvilor.base.TextFileAccess;
import com.melvilor.base.TextUtil;
import com.melvilor.coordconvert.tagCoordinateSystemParameter;
import com.melvilor.project.ProjectManager;

import java.util.ArrayList;

public class CoordinateSystemManager {
	/**
	 * Created lazily by getInstance; there is no other way to obtain it since nothing else assigns
	 * it.
	 */
	private static CoordinateSystemManager					instance			= null;

	/**
	 * Rebuilt from scratch by every loadPresets call; their ids are set by hand there, starting at
	 * 0.
	 */
	private ArrayList<tagCoordinateSystemParameter>	presetParameters	= new ArrayList<tagCoordinateSystemParameter>();

	/**
	 * Entries added through addParameter, with ids kept equal to their position plus 256, so they
	 * stay apart from the preset ids set in loadPresets.
	 */
	private ArrayList<tagCoordinateSystemParameter>	userParameters		= new ArrayList<tagCoordinateSystemParameter>();

	/**
	 * The first call also loads presets and the saved user list, so callers always see a filled
	 * instance; later calls return the same object without reloading.
	 */
	public static CoordinateSystemManager getInstance() {
		if (null == instance) {
			instance = new CoordinateSystemManager();
			instance.loadUserParameters();
		}

		return instance;
	}

	/**
	 * @brief 增加坐标系转换参数
	 * @param parameter
	 *            坐标系转换参数
	 */
	public boolean addParameter(tagCoordinateSystemParameter parameter) {
		// 设置网格文件路径
		if (!parameter.getVerticalParameter().getGeoidFile().isEmpty() && parameter.getVerticalParameter().getGeoidFile().indexOf(ProjectManager.getInstance().getBasePath()) < 0) {
			// A geoid file outside the project base path is moved under the project geoid folder
			// by keeping only the part after the last slash, e.g. "/x/y/abc.gri" becomes
			// getGeoidPath() + "/abc.gri"; a name with no slash is left as it is.
			String strFileName = parameter.getVerticalParameter().getGeoidFile();
			if (strFileName.indexOf('/') >= 0) {
				strFileName = strFileName.substring(strFileName.lastIndexOf('/') + 1);
				parameter.getVerticalParameter().setGeoidFile(ProjectManager.getInstance().getGeoidPath() + "/" + strFileName);
			}
		}

		// The horizontal grid file gets the same treatment and is also placed under the geoid
		// folder, not a separate grid folder.
		if (!parameter.getHorizontalParameter().getGridFile().isEmpty() && parameter.getHorizontalParameter().getGridFile().indexOf(ProjectManager.getInstance().getBasePath()) < 0) {
			String strFileName = parameter.getHorizontalParameter().getGridFile();
			if (strFileName.indexOf('/') >= 0) {
				strFileName = strFileName.substring(strFileName.lastIndexOf('/') + 1);
				parameter.getHorizontalParameter().setGridFile(ProjectManager.getInstance().getGeoidPath() + "/" + strFileName);
			}
		}

		// Duplicates are found by comparing the text forms case-insensitively, and only against
		// user entries, so a user entry equal to a preset is still accepted; a duplicate is not
		// added and gets no id.
		String strParameter = parameter.toString();
		for (int index = 0; index < userParameters.size(); ++index) {
			if (strParameter.equalsIgnoreCase(userParameters.get(index).toString())) {
				return false;
			}
		}

		// Ids run from 256 upward in list order: with two user entries already present, the new
		// one gets 258. removeParameter renumbers to keep this true.
		parameter.setId(userParameters.size() + 256);
		userParameters.add(parameter);

		return true;
	}

	/**
	 * @brief 根据index获得需要获得坐标转换参数
	 * @param index
	 *            索引号
	 */
	public tagCoordinateSystemParameter getParameter(int index) {
		// Index example with 3 presets and 2 user entries: 0..2 return presets, 3 and 4 return
		// user entries 0 and 1, and 5 or -1 return null.
		if (index >= 0 && index < presetParameters.size()) {
			return presetParameters.get(index);
		} else if (index >= presetParameters.size() && index < getParameterCount()) {
			return userParameters.get(index - presetParameters.size());
		}

		return null;
	}

	/**
	 * @brief 获得所有的坐标转换参数
	 */
	public ArrayList<tagCoordinateSystemParameter> getAllParameters() {
		// A new list is returned, so adding to or removing from it leaves the manager unchanged,
		// though the parameter objects themselves are the ones held here.
		ArrayList<tagCoordinateSystemParameter> parameters = new ArrayList<tagCoordinateSystemParameter>();
		parameters.addAll(presetParameters);
		parameters.addAll(userParameters);

		return parameters;
	}

	/**
	 * @brief 根据ID查找坐标转换参数
	 * @param pID
	 *            坐标系ID
	 */
	public tagCoordinateSystemParameter findParameterById(int pID) {
		// Presets are searched before user entries; since presets get small ids and user entries
		// start at 256, an id matches at most one list in practice. Returns null when no id
		// matches.
		for (int index = 0; index < presetParameters.size(); ++index) {
			if (presetParameters.get(index).getId() == pID) {
				return presetParameters.get(index);
			}
		}

		for (int index = 0; index < userParameters.size(); ++index) {
			if (userParameters.get(index).getId() == pID) {
				return userParameters.get(index);
			}
		}

		return null;
	}

	/**
	 * @brief 加载预设参数
	 */
	public void loadPresets() {
		// Cleared first so repeated calls do not pile up presets.
		presetParameters.clear();
		// Chinese custom language takes priority over the app config switch below and returns
		// early; the config flag chooses between two sets of three presets that share ids 0 to 2.
		if (AppHelper.isChineseCustomLanguage()) {
			if (AppHelper.getConfig().useAlternatePresets()) {
				tagCoordinateSystemParameter tagPreset1 = new tagCoordinateSystemParameter();
				tagPreset1.setId(0);
				tagPreset1.fromString("Beijing54,CHINA,;Beijing54,6378245,298.3;800,114,0,500000,1,0,0,0,0,0,0,0;0,0,0,0,0,0,0,0,0,0,0;0,0,0,0,0,0,0,;0,0,0,0,0,0,0,0,0,0,;0,0,0;0,2000,0,0,0,0;;");
				presetParameters.add(tagPreset1);

				tagCoordinateSystemParameter tagPreset2 = new tagCoordinateSystemParameter();
				tagPreset2.setId(1);
				tagPreset2.fromString("CGCS2000,CHINA,;CGCS2000,6378137,298.257222101;800,114,0,500000,1,0,0,0,0,0,0,0;0,0,0,0,0,0,0,0,0,0,0;0,0,0,0,0,0,0,;0,0,0,0,0,0,0,0,0,0,;0,0,0;0,2000,0,0,0,0;;");
				presetParameters.add(tagPreset2);

				tagCoordinateSystemParameter tagPreset3 = new tagCoordinateSystemParameter();
				tagPreset3.setId(2);
				tagPreset3.fromString("XiAn80,CHINA,;XiAn80,6378140,298.257;800,114,0,500000,1,0,0,0,0,0,0,0;0,0,0,0,0,0,0,0,0,0,0;0,0,0,0,0,0,0,;0,0,0,0,0,0,0,0,0,0,;0,0,0;0,2000,0,0,0,0;;");
				presetParameters.add(tagPreset3);
			} else {
				tagCoordinateSystemParameter tagPreset1 = new tagCoordinateSystemParameter();
				tagPreset1.setId(0);
				tagPreset1.fromString("Beijing54,CHINA,;Beijing54,6378245,298.3;121,114,0,500000,1,0,0,0,0,0,0,0;0,0,0,0,0,0,0,0,0,0,0;0,0,0,0,0,0,0,;0,0,0,0,0,0,0,0,0,0,;0,0,0;0,2000,0,0,0,0;;");
				presetParameters.add(tagPreset1);

				tagCoordinateSystemParameter tagPreset2 = new tagCoordinateSystemParameter();
				tagPreset2.setId(1);
				tagPreset2.fromString("CGCS2000,CHINA,;CGCS2000,6378137,298.257222101;121,114,0,500000,1,0,0,0,0,0,0,0;0,0,0,0,0,0,0,0,0,0,0;0,0,0,0,0,0,0,;0,0,0,0,0,0,0,0,0,0,;0,0,0;0,2000,0,0,0,0;;");
				presetParameters.add(tagPreset2);

				tagCoordinateSystemParameter tagPreset3 = new tagCoordinateSystemParameter();
				tagPreset3.setId(2);
				tagPreset3.fromString("XiAn80,CHINA,;XiAn80,6378140,298.257;121,114,0,500000,1,0,0,0,0,0,0,0;0,0,0,0,0,0,0,0,0,0,0;0,0,0,0,0,0,0,;0,0,0,0,0,0,0,0,0,0,;0,0,0;0,2000,0,0,0,0;;");
				presetParameters.add(tagPreset3);
			}
			return;
		}

		// Each app id gets its own preset set, with ids numbered from 0 in the order added.
		switch (AppHelper.getConfig()) {
		case APP_ID_SURVEY_ART_GEO:

			tagCoordinateSystemParameter tagPreset1 = new tagCoordinateSystemParameter();
			tagPreset1.setId(0);
			tagPreset1.fromString("1992,POLAND,;WGS 84,6378137,298.257223563;"
						+ "121,19,-5300000,500000,0.9993,0,0,0,0,0,0,0;"
						+ "0,0,0,0,0,0,0,0,0,0,0;"
						+ "0,0,0,0,0,0,0,;"
						+ "0,0,0,0,0,0,0,0,0,0,;"
						+ "0,0,0;0,2000,0,0,0,0;;");
			presetParameters.add(tagPreset1);

			tagCoordinateSystemParameter tagPreset2 = new tagCoordinateSystemParameter();
			tagPreset2.setId(1);
			tagPreset2.fromString("ETRS89 CS2000/Zone 5,POLAND,;GRS80,6378137,298.257222101;"
					+ "121,15,0,5500000,0.999923,0,0,0,0,0,0,0;"
					+ "0,0,0,0,0,0,0,0,0,0,0;"
					+ "0,0,0,0,0,0,0,;"
					+ "0,0,0,0,0,0,0,0,0,0,;"
					+ "0,0,0;0,2000,0,0,0,0;;");
			presetParameters.add(tagPreset2);

			tagCoordinateSystemParameter tagPreset3 = new tagCoordinateSystemParameter();
			tagPreset3.setId(2);
			tagPreset3.fromString("ETRS89 CS2000/Zone 6,POLAND,;GRS80,6378137,298.257222101;"
					+ "121,18,0,6500000,0.999923,0,0,0,0,0,0,0;"
					+ "0,0,0,0,0,0,0,0,0,0,0;"
					+ "0,0,0,0,0,0,0,;"
					+ "0,0,0,0,0,0,0,0,0,0,;"
					+ "0,0,0;0,2000,0,0,0,0;;");
			presetParameters.add(tagPreset3);

			tagCoordinateSystemParameter tagPreset4 = new tagCoordinateSystemParameter();
			tagPreset4.setId(3);
			tagPreset4.fromString("ETRS89 CS2000/Zone 7,POLAND,;GRS80,6378137,298.257222101;"
					+ "121,21,0,7500000,0.999923,0,0,0,0,0,0,0;"
					+ "0,0,0,0,0,0,0,0,0,0,0;"
					+ "0,0,0,0,0,0,0,;"
					+ "0,0,0,0,0,0,0,0,0,0,;"
					+ "0,0,0;0,2000,0,0,0,0;;");
			presetParameters.add(tagPreset4);

			tagCoordinateSystemParameter tagPreset5 = new tagCoordinateSystemParameter();
			tagPreset5.setId(4);
			tagPreset5.fromString("ETRS89 CS2000/Zone 8,POLAND,;GRS80,6378137,298.257222101;"
					+ "121,24,0,8500000,0.999923,0,0,0,0,0,0,0;"
					+ "0,0,0,0,0,0,0,0,0,0,0;"
					+ "0,0,0,0,0,0,0,;"
					+ "0,0,0,0,0,0,0,0,0,0,;"
					+ "0,0,0;0,2000,0,0,0,0;;");
			presetParameters.add(tagPreset5);
			break;

		case APP_ID_SURVEY_CARTOCAD:
			tagCoordinateSystemParameter tagPresetCarto1 = new tagCoordinateSystemParameter();
			tagPresetCarto1.setId(0);
			tagPresetCarto1.fromString(String.format("Romania Stereografic 1970&MN75(1.06),Romania,;"
									+ "WGS84,6378137,298.257223563;"
									+ "1001,0,0,500000,1,0,0,0,0,0,0,0,2;"
									+ "0,0,0,0,0,0,0,0,0,0,0;"
									+ "0,0,0,0,1,0,0,;"
									+ "0,0,0,0,0,0,0,0,0,0,;"
									+ "0,0,0;0,2000,0,0,0,0;;"));
			presetParameters.add(tagPresetCarto1);

			tagCoordinateSystemParameter tagPresetCarto2 = new tagCoordinateSystemParameter();
			tagPresetCarto2.setId(1);
			tagPresetCarto2.fromString(String.format("Romania Stereografic 1970&MN75(Bucurest),Romania,;"
					+ "WGS84,6378137,298.257223563;"
					+ "1001,0,0,500000,1,0,0,0,0,0,0,0,11;"
					+ "0,0,0,0,0,0,0,0,0,0,0;"
					+ "0,0,0,0,1,0,0,;"
					+ "0,0,0,0,0,0,0,0,0,0,;"
					+ "0,0,0;0,2000,0,0,0,0;;"));
			presetParameters.add(tagPresetCarto2);
			break;
			
			
		// Any other app id gets presets only when the Korean language is active; otherwise the
		// preset list stays empty and only user entries are offered.
		default:
			// 加载GEOID模型
			if (AppHelper.isKoreanLanguage()) {
				// All eight Korean presets share this one geoid model path, inserted into each
				// parameter string through its %s field.
				String strModelFileName = ProjectManager.getInstance().getGeoidPath() + "/KNGeoid18.gri";
				
	            tagCoordinateSystemParameter tagPresetKY0 = new tagCoordinateSystemParameter();
	            tagPresetKY0.setId(0);
	            tagPresetKY0.fromString(String.format("Bessel_125_서부,KOREA,;"
				+ "Bessel 1841,6377397.1550000003,299.15281285;"
				+ "121,125.0028903056,500000,200000,1,0,38,0,0,0,0,0;"
				+ "1,115.795,-474.99,-674.104,1.15998,-2.310009,-1.629987,-6.42995866,0,0,0;"
				+ "0,0,0,0,0,0,0,;"
				+ "0,0,0,0,0,0,0,0,0,0,%s;"
				+ "0,0,0;0,2000,0,0,0,0;;", strModelFileName));
				presetParameters.add(tagPresetKY0);
	
				tagCoordinateSystemParameter tagPresetKY1 = new tagCoordinateSystemParameter();
				tagPresetKY1.setId(1);
				tagPresetKY1.fromString(String.format("Bessel_127_중부,KOREA,;"
									+ "Bessel 1841,6377397.1550000003,299.15281285;"
									+ "121,127.0028903056,500000,200000,1,0,38,0,0,0,0,0;"
									+ "1,115.795,-474.99,-674.104,1.15998,-2.310009,-1.629987,-6.42995866,0,0,0;"
									+ "0,0,0,0,0,0,0,;"
									+ "0,0,0,0,0,0,0,0,0,0,%s;"
									+ "0,0,0;0,2000,0,0,0,0;;", strModelFileName));
				presetParameters.add(tagPresetKY1);
	
				tagCoordinateSystemParameter tagPresetKY2 = new tagCoordinateSystemParameter();
				tagPresetKY2.setId(2);
				tagPresetKY2.fromString(String.format("Bessel_129_동부,KOREA,;"
									+ "Bessel 1841,6377397.1550000003,299.15281285;"
									+ "121,129.0028903056,500000,200000,1,0,38,0,0,0,0,0;"
									+ "1,115.795,-474.99,-674.104,1.15998,-2.310009,-1.629987,-6.42995866,0,0,0;"
									+ "0,0,0,0,0,0,0,;"
									+ "0,0,0,0,0,0,0,0,0,0,%s;"
									+ "0,0,0;0,2000,0,0,0,0;;", strModelFileName));
				presetParameters.add(tagPresetKY2);
				
				tagCoordinateSystemParameter tagPresetKY3 = new tagCoordinateSystemParameter();
				tagPresetKY3.setId(3);
				tagPresetKY3.fromString(String.format("Bessel_131_동해,KOREA,;"
									+ "Bessel 1841,6377397.1550000003,299.15281285;"
									+ "121,131.0028903056,500000,200000,1,0,38,0,0,0,0,0;"
									+ "1,115.795,-474.99,-674.104,1.15998,-2.310009,-1.629987,-6.42995866,0,0,0;"
									+ "0,0,0,0,0,0,0,;"
									+ "0,0,0,0,0,0,0,0,0,0,%s;"
									+ "0,0,0;0,2000,0,0,0,0;;", strModelFileName));
				presetParameters.add(tagPresetKY3);	
				
				tagCoordinateSystemParameter tagPresetKY4 = new tagCoordinateSystemParameter();
				tagPresetKY4.setId(4);
				tagPresetKY4.fromString(String.format("GRS80_125_서부,KOREA,;"
									+ "GRS80,6378137,298.257222101;"
									+ "121,125,600000,200000,1,0,38,0,0,0,0,0;"
									+ "0,0,0,0,0,0,0,0,0,0,0;"
									+ "0,0,0,0,0,0,0,;"
									+ "0,0,0,0,0,0,0,0,0,0,%s;"
									+ "0,0,0;0,2000,0,0,0,0;;", strModelFileName));
				presetParameters.add(tagPresetKY4);	
				
	
				tagCoordinateSystemParameter tagPresetKY5 = new tagCoordinateSystemParameter();
				tagPresetKY5.setId(5);
				tagPresetKY5.fromString(String.format("GRS80_127_중부,KOREA,;"
									+ "GRS80,6378137,298.257222101;"
									+ "121,127,600000,200000,1,0,38,0,0,0,0,0;"
									+ "0,0,0,0,0,0,0,0,0,0,0;"
									+ "0,0,0,0,0,0,0,;"
									+ "0,0,0,0,0,0,0,0,0,0,%s;"
									+ "0,0,0;0,2000,0,0,0,0;;", strModelFileName));
				presetParameters.add(tagPresetKY5);	
				
				tagCoordinateSystemParameter tagPresetKY6 = new tagCoordinateSystemParameter();
				tagPresetKY6.setId(6);
				tagPresetKY6.fromString(String.format("GRS80_129_동부,KOREA,;"
									+ "GRS80,6378137,298.257222101;"
									+ "121,129,600000,200000,1,0,38,0,0,0,0,0;"
									+ "0,0,0,0,0,0,0,0,0,0,0;"
									+ "0,0,0,0,0,0,0,;"
									+ "0,0,0,0,0,0,0,0,0,0,%s;"
									+ "0,0,0;0,2000,0,0,0,0;;", strModelFileName));
				presetParameters.add(tagPresetKY6);	
				
				tagCoordinateSystemParameter tagPresetKY7 = new tagCoordinateSystemParameter();
				tagPresetKY7.setId(7);
				tagPresetKY7.fromString(String.format("GRS80_131_동해,KOREA,;"
									+ "GRS80,6378137,298.257222101;"
									+ "121,131,600000,200000,1,0,38,0,0,0,0,0;"
									+ "0,0,0,0,0,0,0,0,0,0,0;"
									+ "0,0,0,0,0,0,0,;"
									+ "0,0,0,0,0,0,0,0,0,0,%s;"
									+ "0,0,0;0,2000,0,0,0,0;;", strModelFileName));
				presetParameters.add(tagPresetKY7);				
			}
			break;
		}
	}

	/**
	 * @brief 加载用户参数
	 */
	public void loadUserParameters() {
		// Presets are reloaded first so indices and ids on both lists are rebuilt together.
		loadPresets();

		userParameters.clear();

		// init user parameter from file.
		String strFileName = ProjectManager.getInstance().getConfigPath() + "/CoordinateSystemList.cfg";

		// 打开文件

		TextFileAccess fileCoordParam = new TextFileAccess(strFileName);
		// With no readable file the user list stays empty and the presets remain.
		ByteQueue byteData = fileCoordParam.readContent(0);
		if (null == byteData) {
			return;
		}

		String strLine = "";
		// Blank lines are skipped, and lines that fail to parse are dropped without notice.
		while ((strLine = byteData.readLine()) != null) {
			if (strLine.isEmpty())
				continue;

			tagCoordinateSystemParameter tagParameter = new tagCoordinateSystemParameter();
			if (tagParameter.fromString(strLine)) {
				// Krovak grid files are filled in before addParameter, so the path rewrite and
				// duplicate check in addParameter see the completed parameter.
				CoordinateSystemTemplate.applyKrovakGridFiles(tagParameter);
				addParameter(tagParameter);
			}
		}
	}

	/**
	 * @brief 导入坐标系统文本
	 * Adds each line that parses to the user list and saves it. With bUseSystem the last one read
	 * also becomes the project's coordinate system.
	 */
	public boolean importCoordinateSystem(String strText, boolean bUseSystem) {
		// Holds the last line that parsed, whether or not addParameter accepted it as new.
		tagCoordinateSystemParameter lastParameter = null;
		// Accepts both LF and CRLF line endings, so text saved by saveUserParameters can be
		// imported back.
		for (String strLine : strText.split("\r?\n")) {
			tagCoordinateSystemParameter tagParameter = new tagCoordinateSystemParameter();
			if (!strLine.isEmpty() && tagParameter.fromString(strLine)) {
				addParameter(tagParameter);
				lastParameter = tagParameter;
			}
		}

		// When no line parsed, nothing is saved and the project is left unchanged.
		if (null == lastParameter) {
			return false;
		}

		// The user list is written before the project switches system, so the file already holds
		// the imported entries when the change is applied.
		saveUserParameters();

		// Only the last parsed line is made current; earlier lines are just added to the list.
		if (bUseSystem) {
			CoordSystemManager2.getInstance().setCoordinateSystemParameter(lastParameter);
			CoordSystemManager2.getInstance().applyProjectChanges();
		}
		return true;
	}

	/**
	 * @brief 删除坐标转换参数
	 * @param index
	 *            索引号
	 */
	public void removeParameter(int index) {
		// Preset indices and out-of-range indices are ignored without error.
		if (index >= presetParameters.size() && index < getParameterCount()) {
			userParameters.remove(index - presetParameters.size());

			// update index
			for (int i = 0; i < userParameters.size(); ++i) {
				// Ids are renumbered so they again equal position plus 256; with ids 256, 257,
				// 258, removing the first leaves 256, 257.
				userParameters.get(i).setId(i + 256);
			}
		}
	}

	/**
	 * @brief 保存坐标转换参数到文件
	 */
	public void saveUserParameters() {
		// Writes to the same file that loadUserParameters reads.
		String strFileName = ProjectManager.getInstance().getConfigPath() + "/CoordinateSystemList.cfg";

		// 打开文件
		TextFileAccess fileCoordParam = new TextFileAccess(strFileName);
		// The old file is removed first so the new content replaces it rather than being added
		// after it; if openForWrite then fails, nothing is written.
		if (fileCoordParam.fileExists())
			fileCoordParam.deleteFile();

		if (fileCoordParam.openForWrite()) {
			for (int index = 0; index < userParameters.size(); ++index) {
				// Only user entries are saved, one toString line each ending in CRLF; presets are
				// always rebuilt in code.
				fileCoordParam.writeString(TextUtil.format2("%s\r\n", userParameters.get(index).toString()));
			}

			// 关闭文件
			fileCoordParam.closeStreams();
		}
	}

	/**
	 * @brief 设置坐标转换参数
	 * @param index
	 *            索引号
	 * @param parameter
	 *            坐标系转换参数
	 */
	public void setParameter(int index, tagCoordinateSystemParameter parameter) {
		// Only indices in the user range are replaced; others are ignored.
		if (index >= presetParameters.size() && index < getParameterCount()) {
			// The new parameter takes the old id, so ids stay in order; unlike addParameter, no
			// path rewrite or duplicate check happens here.
			parameter.setId(userParameters.get(index - presetParameters.size()).getId());
			userParameters.set(index - presetParameters.size(), parameter);
		}
	}

	/**
	 * @brief 获得坐标系统参数个数
	 */
	public int getParameterCount() {
		// The upper bound for every combined index used by getParameter, setParameter and
		// removeParameter.
		return presetParameters.size() + userParameters.size();
	}
}
