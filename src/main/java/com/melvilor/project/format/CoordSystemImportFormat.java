package com.melvilor.project.format;

import com.melvilor.coordconvert.CCoordinateSystemManage;
import com.melvilor.coordconvert.tagCoordinateSystemParameter;
import com.melvilor.setting.coordsystem.CoordinateSystemManager;

import java.io.File;
import java.util.ArrayList;

/**
 * Import of coordinate-system files into the coordinate system list. A .sys file is read by the
 * coordinate library; the imported system is named after the file when it has no name. There are
 * no user-defined formats.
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
		if (FormatType.fromCode(formatId) != FormatType.FormatType_COORD_SYSTEM_SYS)
		{
			return false;
		}

		CCoordinateSystemManage systemFile = new CCoordinateSystemManage();
		if (!systemFile.loadFile(strFileName))
		{
			return false;
		}

		if (systemFile.getCoordinateSystemParameter() == null)
		{
			return false;
		}
		// the file's parameters live as long as systemFile, the list keeps a copy
		tagCoordinateSystemParameter parameter = new tagCoordinateSystemParameter();
		parameter.copyFrom(systemFile.getCoordinateSystemParameter());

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
}
