/*
 * Base class for the managers of each format category. Each subclass is a singleton that builds
 * its preset FormatConfig list in initItems. This class keeps the user-defined items after the
 * presets and persists them in ConfigFormatDefined.ini under the project config path, through one
 * IniFile that all subclasses share. Items are addressed in two ways. By list position, positions
 * below the preset count hit fixedItems and the rest hit customItems. By formatId, addCustomItem
 * and both remove methods set custom ids to 256 plus their position in customItems. The usual
 * order is loadDefinitions (which itself calls initItems), then edits, then saveDefinitions.
 */
package com.melvilor.project.format;

import com.melvilor.base.AngleFormat;
import com.melvilor.base.AppHelper;
import com.melvilor.base.AppId;
import com.melvilor.base.ByteQueue;
import com.melvilor.base.IniFile;
import com.melvilor.base.SafeBufferedReader;
import com.melvilor.base.StorageUtils;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextFileAccess;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.cloud.FunctionType;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.format.spreadsheet.JxlSheetReader;
import com.melvilor.project.format.spreadsheet.PoiSheetReader;
import com.melvilor.project.format.spreadsheet.SheetReader;

import java.io.Closeable;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 输出格式列表管理.
 */
public abstract class DataFormatManager
{
	/// 文件存储信息
	private static IniFile iniFile = new IniFile();
	
	/// 当前数据高程基准设置
	private UnitType heightDatum = null;
	
	/// 当前数据角度格式设置
	private AngleFormat coordSystem = null;

	/// 数据默认坐标系/角度格式设置
	private AngleFormat defaultCoordSystem = null;
	
	/// 标记格式设置是否更改
	private boolean modified = false;
	
	/// 标记是否可导出
	private boolean exportEnabled = false;
	
	/// 标记格式每个功能是否可用
	private boolean enabled = true;
	
	/// 值的类型
	private int valueType = 1;
	
	/// 是否有头结构
	private boolean hasHead = false;
	
	/// 预设项目列表
	protected ArrayList<FormatConfig> fixedItems = new ArrayList<>();
	
	/// 自定义项目列表
	protected ArrayList<FormatConfig> customItems = new ArrayList<>();
	
	/**
	 * @param functionType 功能代码
	 * @return 失败返回null
	 */
	public static DataFormatManager createByFunction(FunctionType functionType)
	{
		// Maps a function code to the singleton of its manager, and any code without a case yields
		// null, so callers must check the result.
		switch (functionType)
		{
			case TYPE_FUNCTION_FORMAT_POINT_EXPORT:
				return FormatFieldList.getInstance();

			case TYPE_FUNCTION_FORMAT_POINT_IMPORT:
				return PointFileFormat.getInstance();
				
			case TYPE_FUNCTION_FORMAT_LINE:
				return LineFormatManager.getInstance();
				
			case TYPE_FUNCTION_FORMAT_POINT:
				return PointFileFormat2.getInstance();
				
			case TYPE_FUNCTION_FORMAT_STAKE_POINT:
				return StakePointFormat.getInstance();
				
			case TYPE_FUNCTION_FORMAT_PILING_POINT:
				return PilingReportFormat.getInstance();
				
			case TYPE_FUNCTION_FORMAT_CONTROL_POINT:
				return ControlPointFormat.getInstance();
				
			case TYPE_FUNCTION_FORMAT_TRANSECT_EXPORT:
				return TransectExportFormat.getInstance();
				
			case TYPE_FUNCTION_FORMAT_TRANSECT_IMPORT:
				return TransectImportFormat.getInstance();
				
			default:
				return null;
		}
	}

	/**
	 * @param formatType 格式类型
	 */
	public static DataFormatManager createByType(FormatCategory formatType)
	{
		// Unlike createByFunction, a category that matches no case falls through to the
		// PointFileFormat singleton at the end instead of null; FORMAT_TYPE_NULL has its own
		// DefaultFormat manager.
		switch (formatType)
		{
			case FORMAT_TYPE_SURVEY_DATA_EXPORT:
				return FormatFieldList.getInstance();

			case FORMAT_TYPE_SURVEY_DATA_IMPORT:
				return PointFileFormat.getInstance();
				
			case FORMAT_TYPE_STAKE_POINT_DATA:
				return StakePointFormat.getInstance();
				
			case FORMAT_TYPE_LINE_DATA:
				return LineFormatManager.getInstance();
				
			case FORMAT_TYPE_POINT_DATA:
				return PointFileFormat2.getInstance();
				
			case FORMAT_TYPE_RANGE_POINT_DATA:
				return CadRangeFormat.getInstance();
				
			case FORMAT_TYPE_PILING_DATA:
				return PilingReportFormat.getInstance();
				
			case FORMAT_TYPE_ROAD_DATA_IMPORT:
				return RoadFileManager.getInstance();
				
			case FORMAT_TYPE_CONTROL_POINT_DATA:
				return ControlPointFormat.getInstance();
				
			case FORMAT_TYPE_ROAD_FLAT_CURVE_IMPORT:
				return FlatCurveImporter.getInstance();

			case FORMAT_TYPE_ROAD_VERTICAL_CURVE_IMPORT:
				return RoadSectionFormat.getInstance();

			case FORMAT_TYPE_ROAD_BROKEN_CHAIN_IMPORT:
				return BrokenChainFormat.getInstance();

			case FORMAT_TYPE_ROAD_STANDARD_SECTION:
				return RoadStandardSectionFormat.getInstance();

			case FORMAT_TYPE_ROAD_SUPER_HIGH:
				return RoadSuperHighFormat.getInstance();

			case FORMAT_TYPE_ROAD_CHECK:
				return ReadFormatFactory.getInstance();

			case FORMAT_TYPE_ROAD_SUPER_WIDTH:
				return RoadSuperWidenFormat.getInstance();
				
			case FORMAT_TYPE_TRANSECT_EXPORT:
				return TransectExportFormat.getInstance();

			case FORMAT_TYPE_TRANSECT_IMPORT:
				return TransectImportFormat.getInstance();
				
			case FORMAT_TYPE_CODE_IMPORT:
				return CodeImportFormat.getInstance();

			case FORMAT_TYPE_CAD_DATA:
				return CadExportFormat.getInstance();
				
			case FORMAT_TYPE_GEOID_FILE_IMPORT:
				return GeoidFileFormat.getInstance();
				
			case FORMAT_TYPE_GRID_FILE_IMPORT:
				return GridFileFormat.getInstance();
				
			case FORMAT_TYPE_TRIANGLE_FILE_IMPORT:
				return TriangleFileFormat.getInstance();
				
			case FORMAT_TYPE_COORD_SYSTEM_IMPORT:
				return CoordSystemImportFormat.getInstance();
				
			case FORMAT_TYPE_VOLUME_EXPORT:
				return VolumePreviewFormat.getInstance();
				
			case FORMAT_TYPE_COORD_TRANSFORM:
				return ResponseParser.getInstance();
				
			case FORMAT_TYPE_NULL:
				return DefaultFormat.getInstance();
		}
		
		return PointFileFormat.getInstance();
	}

	/**
	 * Only singletons that already exist are touched, each after a null check, so none is created
	 * here; initItems rebuilds their preset lists while custom items and other settings stay as
	 * they are.
	 */
	public static void releaseAll()
	{
		if (null != FormatFieldList.instance)
		{
			FormatFieldList.instance.initItems();
		}

		if (null != PointFileFormat.instance)
		{
			PointFileFormat.instance.initItems();
		}
		
		if (null != LineFormatManager.m_instance)
		{
			LineFormatManager.m_instance.initItems();
		}

		if (null != PointFileFormat2.instance)
		{
			PointFileFormat2.instance.initItems();
		}
		
		if (null != PilingReportFormat.instance)
		{
			PilingReportFormat.instance.initItems();
		}
		
		if (null != RoadFileManager.instance)
		{
			RoadFileManager.instance.initItems();
		}
		
		if (null != ControlPointFormat.instance)
		{
			ControlPointFormat.instance.initItems();
		}
		
		if (null != FlatCurveImporter.instance)
		{
			FlatCurveImporter.instance.initItems();
		}
		
		if (null != RoadSectionFormat.instance)
		{
			RoadSectionFormat.instance.initItems();
		}
		
		if (null != BrokenChainFormat.instance)
		{
			BrokenChainFormat.instance.initItems();
		}
		
		if (null != RoadStandardSectionFormat.instance)
		{
			RoadStandardSectionFormat.instance.initItems();
		}
		
		if (null != RoadSuperHighFormat.instance)
		{
			RoadSuperHighFormat.instance.initItems();
		}
		
		if (null != RoadSuperWidenFormat.instance)
		{
			RoadSuperWidenFormat.instance.initItems();
		}
		
		if (null != TransectExportFormat.instance)
		{
			TransectExportFormat.instance.initItems();
		}
		
		if (null != TransectImportFormat.instance)
		{
			TransectImportFormat.instance.initItems();
		}
		
		if (null != CodeImportFormat.instance)
		{
			CodeImportFormat.instance.initItems();
		}
		
		if (null != GeoidFileFormat.instance)
		{
			GeoidFileFormat.instance.initItems();
		}
		
		if (null != GridFileFormat.instance)
		{
			GridFileFormat.instance.initItems();
		}
		
		if (null != TriangleFileFormat.instance)
		{
			TriangleFileFormat.instance.initItems();
		}
		
		if (null != CoordSystemImportFormat.instance)
		{
			CoordSystemImportFormat.instance.initItems();
		}
	}
	
	/**
	 * @return 各表头格式列表数据内容
	 */
	public abstract ArrayList<FormatField> getFields();
	
	/// 判断值的合理性
	public abstract boolean checkValue(int typeID, String value);
	
	/// 判断项目是否支持获取IndexList
	public boolean hasIndexList(int id)
	{
		// findItem falls back to the first preset for an unknown id, so such an id is answered
		// with that preset's field list; null arises only when there are no presets.
		FormatConfig formatItem = findItem(id);
		if (null == formatItem)
		{
			return false;
		}

		// An empty fieldIds string means the item has no index list.
		return !formatItem.fieldIds.isEmpty();
	}

	/// 读入预定义的格式内容
	public boolean loadDefinitions()
	{
		// Presets are rebuilt and custom items cleared before the file is read, so a failed or
		// outdated load leaves the presets only and returns false.
		initItems();
		
		customItems.clear();
		
		String strFileName = ProjectManager.getInstance().getConfigPath() + "/ConfigFormatDefined.ini";
		if (!iniFile.load(strFileName))
		{
			return false;
		}
		
		// This is a plain string comparison: "V1.0.9" sorts before "V1.1.0" and stops the load,
		// while the version written by saveDefinitions passes.
		if (iniFile.getString("[Version]").compareTo("V1.1.0") < 0)
		{
			return false;
		}
		
		int nCount = iniFile.getInt(TextUtil.format2("[FormatItemCount%d]", getFormatType().getCode()));
		
		StringSplitter formatCommonlyUsed = new StringSplitter();
		
		// The commonly used entry is a comma list of format ids, presets and custom items alike,
		// as built by saveDefinitions; "3,256" gives the list [3, 256].
		int nKeyCount = formatCommonlyUsed.split(iniFile.getString(TextUtil.format2("[FormatCommonlyUsed%d]", getFormatType().getCode())), ",");
		
		ArrayList<Integer> commonlyUsedList = new ArrayList<Integer>();
		
		for (int i = 0; i < nKeyCount; ++i)
		{
			commonlyUsedList.add(formatCommonlyUsed.getInt(i));
		}
		
		// Preset flags are overwritten only when the list holds at least one id; with an empty
		// list the values set in initItems stay.
		if (commonlyUsedList.size() > 0)
		{
			for (int i = 0; i < fixedItems.size(); ++i)
			{
				FormatConfig item = fixedItems.get(i);
				
				item.hasHeader = commonlyUsedList.contains(item.formatId);
			}
		}
		
		// Entry keys carry the category code and a 1-based index, e.g. for code 7 the first title
		// comes from "[FormatTableName7_1]"; since entries of other categories are skipped, the
		// eItemType code used in later keys equals getFormatType's code.
		for(int i = 0; i < nCount; ++i)
		{
			FormatCategory eItemType = FormatCategory.fromCode(iniFile.getInt(TextUtil.format2("[FormatCategory%d_%d]", getFormatType().getCode(), 1 + i)));
			
			if (eItemType != getFormatType())
			{
				continue;
			}
			
			// The stored id only decides membership in the commonly used list; addCustomItem then
			// replaces formatId with 256 plus the list position, so ids stay dense even when
			// entries are skipped.
			int nFormatKeyId = iniFile.getInt(TextUtil.format2("[DataFormatKeyId%d_%d]", getFormatType().getCode(), 1 + i));
			
			FormatConfig item = new FormatConfig();
			
			item.hasHeader = commonlyUsedList.contains(nFormatKeyId);
			item.category = eItemType;
			item.title = iniFile.getString(TextUtil.format2("[FormatTableName%d_%d]", eItemType.getCode(), 1 + i));
			item.fieldIds = iniFile.getString(TextUtil.format2("[FormatDefineIndexList%d_%d]", eItemType.getCode(), 1 + i));
			item.separator = FormatSeparator.fromValue(iniFile.getInt(TextUtil.format2("[FormatSeparator%d_%d]", eItemType.getCode(), 1 + i)));
			item.fileType = FileType.fromCode(iniFile.getInt(TextUtil.format2("[FormatExtendName%d_%d]", eItemType.getCode(), 1 + i)));
			item.enabled = iniFile.getBoolean(TextUtil.format2("[FormatWriteHead%d_%d]", eItemType.getCode(), 1 + i));
			
			if (item.title.isEmpty())
			{
				continue;
			}
			addCustomItem(item);
		}
		
		return true;
	}

	/**
	 * 删除指定序号的用户自定义格式设置项
	 * @param index 格式项序号
	 */
	public void removeCustomItem(int index)
	{
		// The index counts presets first: with 4 presets, index 5 removes customItems entry 1,
		// while indexes 0-3 and those from getItemCount upward are ignored.
		if (index < fixedItems.size() || index >= getItemCount())
		{
			return;
		}
		
		customItems.remove(index - fixedItems.size());
		
		// Renumbering keeps each custom id equal to 256 plus its position: ids 256, 257, 258
		// become 256, 257 after the middle one goes, so an id held elsewhere may now name another
		// item.
		for (int i = 0; i<customItems.size(); ++i)
	    {
			customItems.get(i).formatId = 256 + i;
	    }
	}
	
	/**
	 * @param typeId 格式项目Id。
	 */
	public void removeCustomItemById(int typeId)
	{
		// Only the first custom item with that id is removed, preset ids never match here, and
		// renumbering runs even when nothing was removed.
		for (int i = 0; i < customItems.size(); i++)
		{
			FormatConfig formatItem = customItems.get(i);
			if (formatItem.formatId == typeId)
			{
				customItems.remove(i);
				
				break;
			}
		}
		
		for (int i = 0; i<customItems.size(); ++i)
	    {
			customItems.get(i).formatId = 256 + i;
	    }
	}
	
	/// 保存格式设置信息
	public void saveDefinitions()
	{
		String strFileName = ProjectManager.getInstance().getConfigPath() + "/ConfigFormatDefined.ini";
		
		// Loading first fills the shared IniFile from the file before this category's keys are set
		// and the whole content is saved.
		iniFile.load(strFileName);
		
		iniFile.setString("[Version]", "V1.1.0");
		
		// Numbered entries left from an earlier, longer save are not deleted; this count limits
		// how many of them loadDefinitions reads.
		iniFile.setInt(TextUtil.format2("[FormatItemCount%d]", getFormatType().getCode()), customItems.size());

		// Collects the ids of flagged presets, then of flagged custom items, comma separated, e.g.
		// "3,5,256".
		String strCommonlyUsed = "";
		for (int i = 0; i < fixedItems.size(); ++i)
		{
			FormatConfig item = fixedItems.get(i);
			if (item.hasHeader)
			{
				if (!strCommonlyUsed.isEmpty())
				{
					strCommonlyUsed += ",";
				}

				strCommonlyUsed += TextUtil.formatInt(item.formatId);
			}
		}
		
		for(int i = 0; i < customItems.size(); ++i)
		{
			FormatConfig item = customItems.get(i);
			
			// Every key uses this manager's category code; item.category is still written so that
			// loadDefinitions can skip entries of other categories.
			iniFile.setInt(TextUtil.format2("[DataFormatKeyId%d_%d]", getFormatType().getCode(), 1 + i), item.formatId);
			iniFile.setInt(TextUtil.format2("[FormatCategory%d_%d]", getFormatType().getCode(), 1 + i), item.category.getCode());
			iniFile.setString(TextUtil.format2("[FormatTableName%d_%d]", getFormatType().getCode(), 1 + i), item.title);
			iniFile.setString(TextUtil.format2("[FormatDefineIndexList%d_%d]", getFormatType().getCode(), 1 + i), item.fieldIds);
			iniFile.setInt(TextUtil.format2("[FormatSeparator%d_%d]", getFormatType().getCode(), 1 + i), item.separator.getCode());
			iniFile.setInt(TextUtil.format2("[FormatExtendName%d_%d]", getFormatType().getCode(), 1 + i), item.fileType.getCode());
			iniFile.setBoolean(TextUtil.format2("[FormatWriteHead%d_%d]", getFormatType().getCode(), 1 + i), item.enabled);
			
			if (item.hasHeader)
			{
				if (!strCommonlyUsed.isEmpty())
				{
					strCommonlyUsed += ",";
				}

				strCommonlyUsed += TextUtil.formatInt(item.formatId);
			}
		}
		
		iniFile.setString(TextUtil.format2("[FormatCommonlyUsed%d]", getFormatType().getCode()), strCommonlyUsed);
		
		iniFile.save(strFileName);
	}
	
	/**
	 * 替换指定序号的格式项 (预设及自定义)
	 * @param index		替换的格式项标识
	 * @param formatItemNew 新的格式项
	 * @return 总是返回true
	 */
	public boolean replaceItem(int index, FormatConfig formatItemNew)
	{
		// An out-of-range index gives null from getItem, so nothing changes, yet true is still
		// returned.
		FormatConfig formatItemOld = getItem(index);

		if (null != formatItemOld)
		{
			formatItemNew.category = getFormatType();

			// copyFrom is called on the object already in the list instead of swapping in the
			// argument, so references to the old item see the change; the category is forced to
			// this manager's type first.
			formatItemOld.copyFrom(formatItemNew);
		}

		return true;
	}

	/**
	* 判断格式项是否为Shape文件类型
	* @param formatId 格式项目Id
	* @return 该格式项是否对应文件类型为Shape文件的格式化类型
	*/
	public boolean isShapeType(int formatId)
	{
		// Only the two Shape format ids answer true; the manager's own items are not consulted.
		switch (FormatType.fromCode(formatId))
		{
			case FormatType_SHP_BLH:
			case FormatType_SHP_NEh:
				return true;

			default:
				return false;
		}

	}

	/// 设置当前数据模块坐标系/角度格式设置
	public void setCoordSystem(AngleFormat eCoordSystem)
	{
		coordSystem = eCoordSystem;
	}
	
	/// 设置当前数据格式化是否被更改
	public void setModified(boolean bModified)
	{
		// This class only stores the flag and never sets it itself; callers set and read it.
		modified = bModified;
	}
	
	/// 设置值的合理性类型
	public void setValueType(int value)
	{
		valueType = value;
	}
	
	/// 标记该功能是否可导出
	public void setExportEnabled(boolean exportEnable)
	{
		exportEnabled = exportEnable;
	}
	
	/// 设置数据默认坐标系/角度格式
	public void setDefaultCoordSystem(AngleFormat eCoordSystem)
	{
		defaultCoordSystem = eCoordSystem;
	}
	
	/// 设置默认高程基准单位
	public void setHeightDatum(UnitType heightDatum)
	{
		this.heightDatum = heightDatum;
	}

	/// 标记该功能是否可用
	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	/// 获取格式类型
	public abstract FormatCategory getFormatType();

	/// 获取功能对应的功能代码
	public FunctionType getFunctionType()
	{
		return FunctionType.TYPE_FUNCTION_NULL;
	}
	
	/// 获取格式项目个数
	public int getItemCount()
	{
		// Also the first index past the last custom item, used as the upper bound by getItem and
		// removeCustomItem.
		return fixedItems.size() + customItems.size();
	}
	
	/**
	 * 增加一个自定义格式设置项，名称重复时只合并常用标记
	 * @param formatItem 新增的格式信息
	 * @return 总是返回true
	 */
	public boolean addCustomItem(FormatConfig formatItem)
	{
		// Duplicates are found by comparing toString without case; the existing item keeps its
		// values and only gains the hasHeader flag when the new one has it, and the argument is
		// not added.
		String strName = formatItem.toString();
		
		for(int i = 0; i < customItems.size(); ++i)
		{
			if(strName.equalsIgnoreCase(customItems.get(i).toString()))
			{
				if (formatItem.hasHeader)
				{
					customItems.get(i).hasHeader = true;
				}
				
				return true;
			}
		}
		
		// The id is 256 plus the current size, so the third custom item gets 258; the caller's
		// object itself is stored.
		formatItem.formatId = 256 + customItems.size();
		formatItem.category = getFormatType();
		
		customItems.add(formatItem);

		return true;
	}

	/**
	 * 初始化所有输出格式（系統定義之預定義部分）
	 */
	public abstract void initItems();
	
	/// 判断是否支持选项
	public boolean supportsOptionA(int id)
	{
		// These hooks are overridden per format id by subclasses; here every option reports false
		// for any id.
		return false;
	}
	
	public boolean supportsOptionY(int id)
	{
		return false;
	}
	
	public boolean supportsOptionB(int id)
	{
		return false;
	}
	
	public boolean supportsOptionC(int id)
	{
		return false;
	}
	
	public boolean supportsOptionE(int id)
	{
		return false;
	}
	
	public boolean supportsOptionD(int id)
	{
		return false;
	}
	
	public boolean supportsOptionG(int id)
	{
		return false;
	}
	
	public boolean supportsOptionZ(int id)
	{
		return false;
	}

	/// 是否文件型功能（默认true，有坐标系类功能为false）
	public boolean isFileBased()
	{
		return true;
	}

	/// 是否可编辑（默认true）
	public boolean isEditable()
	{
		return true;
	}
	
	/**
	 * 读取文件到字符串数组
	 * @param filename 文件名
	 * @param item 格式项
	 * @param callback 接收读取结果
	 * @return 文件无法打开时返回false
	 */
	public boolean readItemsInto(String filename, FormatConfig item, RowCallback callback)
	{
		// Encoding detection is left to openDetectedReader; when it gives null, false is returned
		// without calling the callback.
		InputStreamReader inputStream = SafeBufferedReader.openDetectedReader(filename);
		if (inputStream == null)
		{
			return false;
		}

		ArrayList<String> itemList = new ArrayList<String>();
		// The item's own plain text is always the first entry, so the callback gets at least one
		// entry ahead of any file rows.
		itemList.add(item.getPlainText());
		
		if (item.fileType != FileType.TYPE_XLS)
		{
			SafeBufferedReader cReader = new SafeBufferedReader(inputStream);

			// 处理行
			while (true)
			{
				String line = cReader.readLine();
				if (null == line)
				{
					break;
				}

				// Empty lines are dropped and do not count toward the limit.
				if (line.isEmpty())
				{
					continue;
				}
				
				itemList.add(line);

				// The check runs after adding, so with a row limit of 3 reading stops once the
				// list holds the plain text plus three rows.
				if (itemList.size() > callback.getRowLimit())
				{
					break;
				}
			}
			
			cReader.close();
		}
		else
		{
			// Excel文件
			closeQuietly(inputStream);

			// For spreadsheets the detected reader only proves the file opens; rows come from the
			// POI reader, or the JXL reader if POI cannot open the file, and false is returned
			// when neither can.
			SheetReader xls_ws = new PoiSheetReader();

			if (!xls_ws.open(filename))
			{
				xls_ws.close();
				
				xls_ws = new JxlSheetReader();
				
				if (!xls_ws.open(filename))
				{
					return false;
				}
			}

			// 加载字段内容
			ArrayList<FormatField> arrayList = item.parseFields();

			// 填充字段列表
			int nSheetCount = xls_ws.getSheetCount();
			// The inner break only leaves the current sheet's row loop; this condition then stops
			// before the next sheet once the limit is passed.
			for (int i = 0; i < nSheetCount && itemList.size() <= callback.getRowLimit(); ++i)
			{
				xls_ws.selectSheet(i);
				
				int nRowCount = xls_ws.getRowCount();
				for (int nRow = 0; nRow < nRowCount; ++nRow)
				{
					String strLineText = "";

					// Each row is rebuilt with one cell per field of the item, columns 0 to field
					// count minus 1, joined by the item's separator; with three fields and a comma
					// it reads like "A,B,C", and further columns are ignored.
					for (int nIndex = 0; nIndex < arrayList.size(); ++nIndex)
					{
						if (0 != nIndex)
						{
							strLineText += item.separator.getSymbol();
						}

						strLineText += xls_ws.getCellText(nRow, nIndex);
					}

					itemList.add(strLineText);

					if (itemList.size() > callback.getRowLimit())
					{
						break;
					}
				}
			}

			xls_ws.close();
		}
		
		String strSeparator = item.separator.getSymbol();
		// A pipe is handed over escaped, since in a regular expression a bare pipe means
		// alternation; other separators pass unchanged.
		if (strSeparator.equals("|"))
		{
			strSeparator = "\\|";
		}
		callback.onRows(strSeparator, itemList);

		return true;
	}

	protected static void closeQuietly(Closeable stream)
	{
		StorageUtils.closeQuietly(stream);
	}

	/** Decodes the first length bytes of a text line, without a leading UTF-8 byte-order mark. */
	protected static String decodeLine(byte[] buffer, int length, String encoding) throws UnsupportedEncodingException
	{
		// Bytes past length, such as leftovers in a reused buffer, are ignored; an unknown
		// encoding name throws UnsupportedEncodingException to the caller.
		String line = new String(Arrays.copyOf(buffer, length), encoding);
		return line.startsWith("\uFEFF") ? line.substring(1) : line;
	}

	/**
	 * Lines are cut at the byte 0A, which in UTF-16 is only half of a character, so a UTF-16 file
	 * is put into the queue as UTF-8 for its lines to be read. Returns that encoding.
	 */
	protected static String refillAsUtf8(TextFileAccess file, ByteQueue queue)
	{
		ByteQueue content = file.readContent(0);
		byte[] text = new byte[content.size()];
		content.read(text, text.length);
		// Java's UTF_16 charset honours a leading byte-order mark and reads big-endian without
		// one; the text is then re-encoded as UTF-8.
		text = new String(text, StandardCharsets.UTF_16).getBytes(StandardCharsets.UTF_8);
		// The queue is cleared before the converted bytes go in, and the file's streams are
		// closed, so later reading works from the queue alone.
		queue.clear();
		queue.append(text, text.length);
		file.closeStreams();
		return "UTF-8";
	}

	public interface RowCallback
	{
		int getRowLimit();
		
		void onRows(String strSeparator, ArrayList<String> decodedList);
	}

	/**
	 * 获取指定序号的格式信息
	 * @param index 格式项序号。
	 * @return	格式项。
	 */
	public FormatConfig getItem(int index)
	{
		// With 4 presets and 2 custom items, indexes 0-3 return presets, 4-5 return custom items
		// 0-1, and negative indexes or 6 and above return null.
		if (index < 0)
		{
			return null;
		}
		
		if (index < fixedItems.size())
		{
			return fixedItems.get(index);
		}
		
		if (index >= fixedItems.size() && index < getItemCount())
		{
			return customItems.get(index - fixedItems.size());
		}
		
		return null;
	}
	
	/**
	 * @return 当前数据角度格式设置
	 */
	public AngleFormat getCoordSystem()
	{
		// An unset value follows the project: its angle format is returned.
		return coordSystem == null ? ProjectManager.getInstance().getAngleFormat() : coordSystem;
	}

	/**
	 * @return 默认数据文件存储路径
	 */
	public String getDataDir()
	{
		// The survey-for-geo app configuration uses the project's own export path; other
		// configurations use the general export path.
		if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_FOR_GEO)
		{
			return ProjectManager.getInstance().getProjectExportPath();
		}
		
		return ProjectManager.getInstance().getExportPath();
	}
	
	/**
	 * @return 默认临时文件存储路径
	 */
	public String getTempDir()
	{
		return ProjectManager.getInstance().getImportPath();
	}
	
	/**
	 * 根据提供的ID查找到对应的格式化对象
	 * @param formatId 项目分类标识Id
	 * @return 对应分类标识的格式项对象；找不到时返回第一个预设项，无预设项时返回null
	 */
	public FormatConfig findItem(int formatId)
	{
		// Presets are searched before custom items, and an unknown id returns the first preset, so
		// null only means the preset list is empty.
		for (int i = 0; i < fixedItems.size(); ++i)
		{
			if (fixedItems.get(i).formatId == formatId)
			{
				return fixedItems.get(i);
			}
		}

		for (int i = 0; i < customItems.size(); ++i)
		{
			if (customItems.get(i).formatId == formatId)
			{
				return customItems.get(i);
			}
		}
		
		if (fixedItems.size() > 0)
		{
			return fixedItems.get(0);
		}

		return null;
	}

	/**
	 * @return 值的类型
	 */
	public int getValueType()
	{
		return valueType;
	}
	
	/// 获取项目数据默认坐标系/角度格式设置
	public AngleFormat getOutputCoordSystem()
	{
		// Outside mini survey configurations the default setting is used, or the project lat/lon
		// format when it is unset; mini survey uses getCoordSystem.
		if (AppHelper.getConfig().isNotMiniSurvey())
		{
			return defaultCoordSystem == null ? ProjectManager.getInstance().getLatLonFormat() : defaultCoordSystem;
		}
		
		return getCoordSystem();
	}
	
	/**
	 * 获取高程基准单位
	 * @return 高程基准单位
	 */
	public UnitType getHeightDatum()
	{
		// An unset datum falls back to the project's length unit.
		return heightDatum == null ? ProjectManager.getInstance().getLengthUnit() : heightDatum;
	}
	
	/**
	 * 格式设置是否发生了修改
	 * @return true 是 false 否
	 */
	public boolean isModified()
	{
		return modified;
	}
	
	/// 是否可导出
	public boolean isExportEnabled()
	{
		return exportEnabled;
	}

	/**
	 * 判断字符串是否为数字
	 * @param str 字符串
	 * @return 是否为数字
	 */
	protected boolean isNumeric(String str)
	{
		// Double.parseDouble also accepts forms such as " 12.5 ", "1e3", "NaN" and "Infinity", so
		// these count as numeric; a null argument throws NullPointerException, which this catch
		// does not cover.
		boolean bNumeric = false;
		
		try
		{
			Double.parseDouble(str); 
			bNumeric = true; 
		} 
		catch (NumberFormatException e)
		{ 
		} 		
		
		return bNumeric;
	}
	
	/// 是否可用
	public boolean isEnabled()
	{
		return enabled;
	}
	
	/// 是否有头结构
	public boolean hasHead()
	{
		return hasHead;
	}
}
