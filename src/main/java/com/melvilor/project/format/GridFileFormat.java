/*
 * Offers fixed grid file formats and records an imported grid file as a choice in GridFileStore,
 * in the same way as the geoid manager. The singleton loads its definitions on first use, and
 * initItems gives two presets with the grid title, no fields and no separator. importFile takes
 * the display name from the file name before the first dot, stores paths under the geoid directory
 * with an "@" prefix, and saves the store. The manager is not file based and not editable.
 */
package com.melvilor.project.format;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.project.ProjectManager;
import com.melvilor.setting.coordsystem.CoordSystemChoice;
import com.melvilor.setting.coordsystem.GridFileStore;

import java.io.File;
import java.util.ArrayList;

public class GridFileFormat extends DataFormatManager
{
	/// 单实例对象
	protected static GridFileFormat instance = null;          

	//单例模式
	public static GridFileFormat getInstance()
	{
		if (instance == null)
		{
			instance = new GridFileFormat();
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
		GridFileStore.getInstance().remove(filename);

		{
			File file=new File(filename);
			String fileName = file.getName();
			
			String name = "";
			
			// "ntv2.ca.gsb" gives "ntv2"; without a dot after the first character the whole file
			// name is used.
			int nDot = fileName.indexOf('.');
			if (nDot > 0)
			{
				name = fileName.substring(0, fileName.indexOf('.'));
			}
			else
			{
				name = fileName;
			}
			
			CoordSystemChoice coordSystemChoice = new CoordSystemChoice();

			coordSystemChoice.displayName = name;
			
			// With temp dir "/data/geoid", "/data/geoid/b.gsb" is stored as "@/b.gsb"; other paths
			// are kept in full.
			if (filename.indexOf(getInstance().getTempDir()) == 0)
			{
				coordSystemChoice.rawName = filename.replace(getInstance().getTempDir(), "@");
			}
			else
			{
				coordSystemChoice.rawName = filename;
			}
			
			GridFileStore.getInstance().add(coordSystemChoice);
		}
		
		GridFileStore.getInstance().save();
	}
	
	@Override
	public String getDataDir()
	{
		// Grid files share the project geoid path for both data and temp directories.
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
		ArrayList<FormatField> arrayList = new ArrayList<FormatField>();
		
		return arrayList;
	}

	@Override
	public FormatCategory getFormatType()
	{
		return FormatCategory.FORMAT_TYPE_GRID_FILE_IMPORT;
	}
	
	/// 初始化所有输出格式（系統定義之預定義部分）
	@Override
	public void initItems()
	{
		fixedItems.clear();

		{
			FormatConfig item = new FormatConfig();
			
			item.hasHeader = true;
			item.formatId = FormatType.FormatType_GRID_GSB.getCode();
			item.title = AppHelper.getStringById(R.string.label_format_name_grid);
			item.fieldIds = "";
			item.separator = FormatSeparator.TYPE_NULL;
			item.fileType = FileType.TYPE_GRID_GSB;
			
			fixedItems.add(item);
		}
		
		{
			FormatConfig item = new FormatConfig();
			
			item.hasHeader = true;
			// The second preset reuses the geoid GRD format id and file type, shown under the grid
			// title.
			item.formatId = FormatType.FormatType_GEOID_GRD.getCode();
			item.title = AppHelper.getStringById(R.string.label_format_name_grid);
			item.fieldIds = "";
			item.separator = FormatSeparator.TYPE_NULL;
			item.fileType = FileType.TYPE_GEOID_GRD;
			
			fixedItems.add(item);
		}
	}
	
	/// 判断项目是否支持获取IndexList
	@Override
	public boolean hasIndexList(int id)
	{
		// True for every id, although every preset has empty fieldIds.
		return true;
	}
	
	/// 判断值的合理性
	@Override
	public boolean checkValue(int typeId, String value)
	{
		return false;
	}
	
	/// 是否文件型功能（默认true，有坐标系类功能为false）
	@Override
	public boolean isFileBased()
	{
		return false;
	}
	
	/// 是否可编辑（默认true）
	@Override
	public boolean isEditable()
	{
		return false;
	}
}
