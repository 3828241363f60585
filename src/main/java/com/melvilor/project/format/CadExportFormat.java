/*
 * Lazily builds one shared manager for CAD-style data and loads its stored definitions on first
 * access. It offers three fixed formats, CAD drawing, LandXML and KML, none of which has a field
 * list or a separator. Imports for those three codes go to CadDataManager, and any other code
 * reports failure. checkValue always returns false, and temporary files use the project's map
 * folder.
 */
package com.melvilor.project.format;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.data.CadDataManager;

import java.util.ArrayList;

public class CadExportFormat extends DataFormatManager 
{
	protected static CadExportFormat	instance = null;
	
	/**
	 * The instance is created and its definitions are loaded on the first call only; later calls
	 * return that same object.
	 */
	public static CadExportFormat getInstance()
	{
		if (instance == null)
		{
			instance = new CadExportFormat();
			instance.loadDefinitions();
		}
		
		return instance;
	}
	
	public boolean importByFormat(int formatId, String strFileName)
	{
		boolean bReturn = false;
		
		// A code other than CAD, XML or KML leaves bReturn false, so the caller sees a failed
		// import.
		switch(FormatType.fromCode(formatId))
		{
		case FormatType_CAD:
		case FormatType_XML:
		case FormatType_KML:
			bReturn = CadDataManager.getInstance().importEntities(strFileName, null);
			break;
		}
		
		return bReturn;
    }
	
	
	@Override
	public String getTempDir()
	{
		return ProjectManager.getInstance().getMapPath();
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
		return FormatCategory.FORMAT_TYPE_CAD_DATA;
	}
	
	@Override
    public void initItems()
	{
    	// Clearing first stops repeated calls from adding the three entries again.
    	fixedItems.clear();
    	
    	// Cad
    	FormatConfig item = new FormatConfig();
    	item.formatId = FormatType.FormatType_CAD.getCode();
    	item.hasHeader = true;
    	item.title = AppHelper.getStringById(R.string.label_format_export_name_cad);
    	item.fieldIds = "";
    	item.separator = FormatSeparator.TYPE_NULL;
    	item.fileType = FileType.TYPE_DXF_DWG;
    	
    	fixedItems.add(item);

    	// LandXml
    	item = new FormatConfig();
    	item.formatId = FormatType.FormatType_XML.getCode();
    	item.hasHeader = true;
    	item.title = AppHelper.getStringById(R.string.label_format_name_landxml);
    	item.fieldIds = "";
    	item.separator = FormatSeparator.TYPE_NULL;
    	item.fileType = FileType.TYPE_XML;
    	
    	fixedItems.add(item);

    	// Kml
    	item = new FormatConfig();
    	item.formatId = FormatType.FormatType_KML.getCode();
    	item.hasHeader = true;
    	item.title = AppHelper.getStringById(R.string.label_format_export_name_kml);
    	item.fieldIds = "";
    	item.separator = FormatSeparator.TYPE_NULL;
    	item.fileType = FileType.TYPE_KML;
    	
    	fixedItems.add(item);

	}


	@Override
	public boolean checkValue(int formatId, String strFileName)
	{
		return false;
	}

}
