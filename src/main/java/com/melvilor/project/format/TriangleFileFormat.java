/*
 * Shared manager for triangle network imports, created once and loaded from stored definitions on
 * first access. It lists TNB, SJW, LandXML and CAD entries, and both its data and temporary
 * folders are the project's import folder. importTriangleFile drops any library entry of the same
 * name, loads the binary, records its path and saves the library. The manager reports itself as
 * neither file-based nor editable, has no fields, and checkValue always returns false.
 */
package com.melvilor.project.format;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.project.ProjectManager;
import com.melvilor.survey.triangle.TriangleLibraryManager;
import com.melvilor.survey.triangle.TriangleNetModel;

import java.util.ArrayList;

public class TriangleFileFormat extends DataFormatManager 
{
	
	protected static TriangleFileFormat	instance = null;
	
	/**
	 * Created and loaded only on the first call; every later call returns the same instance.
	 */
	public static TriangleFileFormat getInstance()
	{
		if (instance == null)
		{
			instance = new TriangleFileFormat();
			instance.loadDefinitions();
		}
		
		return instance;
	}
	
	public void importTriangleFile(String strFileName)
	{
		// Removing by this name first stops a repeated import of the same file from leaving two
		// entries.
		TriangleLibraryManager.getInstance().removeItemByName(strFileName);
		
		TriangleNetModel triangleNetModel = new TriangleNetModel();
		// A file inside the import folder is stored with that folder replaced by "@", for example
		// import path /p/imp and file /p/imp/net.tnb give @/net.tnb; other files keep their full
		// path.
		if(strFileName.indexOf(getInstance().getTempDir()) == 0)
		{
			triangleNetModel.filePath = strFileName.replace(getInstance().getTempDir(), "@");			
		}
		else
		{
			triangleNetModel.filePath = strFileName;
		}
		// Loading uses the real full path, not the stored "@" form.
		triangleNetModel.loadBinary(strFileName);
		triangleNetModel.clear();
		TriangleLibraryManager.getInstance().addItem(triangleNetModel);
		TriangleLibraryManager.getInstance().saveItems();
	}

	@Override
	public String getDataDir() 
	{
		return ProjectManager.getInstance().getImportPath();
	}
	
	@Override
	public String getTempDir()
	{
		return ProjectManager.getInstance().getImportPath();
	}
	
	
	@Override
	public ArrayList<FormatField>	getFields()
	{
		ArrayList<FormatField>	allFields = new ArrayList<FormatField>();

		return allFields;
	}
	
	@Override
	public FormatCategory		getFormatType()
	{
		return FormatCategory.FORMAT_TYPE_TRIANGLE_FILE_IMPORT;
	}
	
	@Override
    public void initItems()
	{
    	// Clearing first stops repeated calls from adding the entries twice.
    	fixedItems.clear();
    	
    	// 预定义格式
    	FormatConfig item = new FormatConfig();
    	item.hasHeader = true;
    	item.formatId = FormatType.FormatType_TRIANGLE_TNB.getCode();
    	item.title = AppHelper.getStringById(R.string.string_elevation_control_type_triangle_file);
    	item.fieldIds = "";
    	item.separator = FormatSeparator.TYPE_NULL;
    	item.fileType = FileType.TYPE_TRIANGLE_TNB;
    	
    	fixedItems.add(item);

    	item = new FormatConfig();
    	item.hasHeader = true;
    	item.formatId = FormatType.FormatType_TRIANGLE_SJW.getCode();
    	item.title = AppHelper.getStringById(R.string.string_elevation_control_type_triangle_file);
    	item.fieldIds = "";
    	item.separator = FormatSeparator.TYPE_NULL;
    	item.fileType = FileType.TYPE_TRIANGLE_SJW;
    	
    	fixedItems.add(item);
    	
    	item = new FormatConfig();
    	item.hasHeader = true;
    	item.formatId = FormatType.FormatType_XML.getCode();
    	item.title = AppHelper.getStringById(R.string.label_format_name_landxml);
    	item.fieldIds = "";
    	item.separator = FormatSeparator.TYPE_NULL;
    	item.fileType = FileType.TYPE_XML;
    	
    	fixedItems.add(item);

    	item = new FormatConfig();
    	// CAD is the only entry with hasHeader false; the two triangle entries share one title and
    	// differ only in file type.
    	item.hasHeader = false;
    	item.formatId = FormatType.FormatType_CAD.getCode();
    	item.title = AppHelper.getStringById(R.string.label_format_export_name_cad);
    	item.fieldIds = "";
    	item.separator = FormatSeparator.TYPE_NULL;
    	item.fileType = FileType.TYPE_DXF_DWG;
    	
    	fixedItems.add(item);
	}

	
	@Override
	public boolean isFileBased()
	{
		return false;
	}
	
	@Override
	public boolean isEditable()
	{
		return false;
	}
	
	@Override
	public boolean checkValue(int formatId, String strFileName)
	{
		return false;
	}
}
