/*
 * Offers six fixed geoid file formats and records an imported geoid file as a choice in
 * GeoidFileStore. getInstance builds the singleton and loads its definitions on first use.
 * initItems gives each geoid file type one preset with the same title, no fields and no separator.
 * importFile derives a display name from the file name, stores the path (shortened to "@" when it
 * lies under the temp directory) and saves the store. The manager is marked not file based and not
 * editable, and its data and temp directories are both the project geoid path.
 */
package com.melvilor.project.format;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.project.ProjectManager;
import com.melvilor.setting.coordsystem.GeoidFileStore;
import com.melvilor.setting.coordsystem.CoordSystemChoice;

import java.io.File;
import java.util.ArrayList;

public class GeoidFileFormat extends DataFormatManager
{
	/// 单实例对象
	protected static GeoidFileFormat instance = null;          

	//单例模式
	public static GeoidFileFormat getInstance()
	{
		// Definitions are loaded only when the singleton is created; releaseAll later rebuilds
		// just the presets.
		if (instance == null)
		{
			instance = new GeoidFileFormat();
			instance.loadDefinitions();
		}
		return instance;
	}
	
	/**
	 * 导入格式
	 * @param filename	导入的文件名
	 */
	public void importFile(String filename)
	{
		GeoidFileStore.getInstance().remove(filename);

		{
			File file=new File(filename);
			String fileName = file.getName();
			
			String name = "";
			
			// The display name is the text before the first dot: "egm08.v2.ggf" gives "egm08";
			// with no dot, or only a leading one as in ".ggf", the whole file name is kept.
			int nDot = fileName.indexOf('.');
			if (nDot > 0)
			{
				name = fileName.substring(0, fileName.indexOf('.'));
			}
			else
			{
				name = fileName;
			}
			
			CoordSystemChoice coordSystemOption = new CoordSystemChoice();

			coordSystemOption.displayName = name;
			
			// Paths under the temp directory are stored with it replaced by "@": temp dir
			// "/data/geoid" and "/data/geoid/a.ggf" give "@/a.ggf"; other paths are kept in full.
			if (filename.indexOf(getInstance().getTempDir()) == 0)
			{
				coordSystemOption.rawName = filename.replace(getInstance().getTempDir(), "@");
			}
			else
			{
				coordSystemOption.rawName = filename;
			}
			
			GeoidFileStore.getInstance().add(coordSystemOption);
		}
		
		GeoidFileStore.getInstance().save();
	}
	
	@Override
	public String getDataDir()
	{
		// Data and temp directories are the same geoid path, so files chosen from it get the "@"
		// form in importFile.
		return ProjectManager.getInstance().getGeoidPath();			
	}

	@Override
	public String getTempDir()
	{
		return ProjectManager.getInstance().getGeoidPath();			
	}

	@Override
	public ArrayList<FormatField> getFields()
	{
		// No fields exist for these formats; a new empty list is returned on each call.
		ArrayList<FormatField> arrayList = new ArrayList<FormatField>();
		
		return arrayList;
	}

	@Override
	public FormatCategory getFormatType()
	{
		return FormatCategory.FORMAT_TYPE_GEOID_FILE_IMPORT;
	}
	
	/// 初始化所有输出格式（系統定義之預定義部分）
	@Override
	public void initItems()
	{
		// Clearing first keeps repeated calls, e.g. from releaseAll, from duplicating presets; the
		// six presets differ only in formatId and fileType.
		fixedItems.clear();

		{
			FormatConfig item = new FormatConfig();
			
			item.hasHeader = true;
			item.formatId = FormatType.FormatType_GEOID_GGF.getCode();
			item.title = AppHelper.getStringById(R.string.label_format_name_geoid);
			item.fieldIds = "";
			item.separator = FormatSeparator.TYPE_NULL;
			item.fileType = FileType.TYPE_GEOID_GGF;
			
			fixedItems.add(item);
		}
		
		{
			FormatConfig item = new FormatConfig();
			
			item.hasHeader = true;
			item.formatId = FormatType.FormatType_GEOID_SGF.getCode();
			item.title = AppHelper.getStringById(R.string.label_format_name_geoid);
			item.fieldIds = "";
			item.separator = FormatSeparator.TYPE_NULL;
			item.fileType = FileType.TYPE_GEOID_SGF;
			
			fixedItems.add(item);
		}
		
		{
			FormatConfig item = new FormatConfig();
			
			item.hasHeader = true;
			item.formatId = FormatType.FormatType_GEOID_UGF.getCode();
			item.title = AppHelper.getStringById(R.string.label_format_name_geoid);
			item.fieldIds = "";
			item.separator = FormatSeparator.TYPE_NULL;
			item.fileType = FileType.TYPE_GEOID_UGF;
			
			fixedItems.add(item);
		}
		
		{
			FormatConfig item = new FormatConfig();
			
			item.hasHeader = true;
			item.formatId = FormatType.FormatType_GEOID_GSF.getCode();
			item.title = AppHelper.getStringById(R.string.label_format_name_geoid);
			item.fieldIds = "";
			item.separator = FormatSeparator.TYPE_NULL;
			item.fileType = FileType.TYPE_GEOID_GSF;

			fixedItems.add(item);
		}

		{
			FormatConfig item = new FormatConfig();
			
			item.hasHeader = true;
			item.formatId = FormatType.FormatType_GEOID_GRD.getCode();
			item.title = AppHelper.getStringById(R.string.label_format_name_geoid);
			item.fieldIds = "";
			item.separator = FormatSeparator.TYPE_NULL;
			item.fileType = FileType.TYPE_GEOID_GRD;

			fixedItems.add(item);
		}

		{
			FormatConfig item = new FormatConfig();
			
			item.hasHeader = true;
			item.formatId = FormatType.FormatType_GEOID_GRI.getCode();
			item.title = AppHelper.getStringById(R.string.label_format_name_geoid);
			item.fieldIds = "";
			item.separator = FormatSeparator.TYPE_NULL;
			item.fileType = FileType.TYPE_GEOID_GRI;

			fixedItems.add(item);
		}
	}
	
	/// 判断项目是否支持获取IndexList
	@Override
	public boolean hasIndexList(int id)
	{
		// True for every id, replacing the base check on fieldIds, which is empty for all presets
		// here.
		return true;
	}
	
	/// 判断值的合理性
	@Override
	public boolean checkValue(int typeId, String value)
	{
		// Every value is reported as invalid.
		return false;
	}
	
	/// 是否文件型功能（默认true，有坐标系类功能为false）
	@Override
	public boolean isFileBased()
	{
		// Together with isEditable, marks this manager as not file based and its formats as not
		// editable.
		return false;
	}
	
	/// 是否可编辑（默认true）
	@Override
	public boolean isEditable()
	{
		return false;
	}
}
