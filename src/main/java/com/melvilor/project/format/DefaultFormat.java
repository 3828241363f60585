/*
 * Provides an empty format manager: it is neither editable nor file based, defines no fixed
 * formats, offers no fields, belongs to no category, and its checkValue always returns false.
 */
package com.melvilor.project.format;

import com.melvilor.base.AppHelper;
import com.melvilor.base.AppId;
import com.melvilor.project.ProjectManager;

import java.util.ArrayList;

public class DefaultFormat extends DataFormatManager
{
    protected static DefaultFormat   instance = null;     ///< 数据格式化对象
	
	public static DefaultFormat getInstance()
	{
        if (null == instance)
        {
            instance = new DefaultFormat();
            instance.loadDefinitions();
        }
        return instance;
	}
	
	@Override
	public boolean isEditable()
	{
		return false;
	}
	
	@Override
	public boolean isFileBased()
	{
		return false;
	}
	
	@Override
	public String getDataDir()
	{
		// The SURVEY_FOR_GEO app exports into the project's own export folder, and every other app
		// uses the general export path.
		if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_FOR_GEO)
		{
			return ProjectManager.getInstance().getProjectExportPath();
		}
		
		return ProjectManager.getInstance().getExportPath();
	}
	
	@Override
	public String getTempDir()
	{
		// Temporary files come from the project's import path.
		return ProjectManager.getInstance().getImportPath();
	}
	
	

    @Override
    public ArrayList<FormatField> getFields()
    {       
        return new ArrayList<FormatField>();
    }

	@Override
	public boolean checkValue(int nTypeCode, String fileName) {
		return false;
	}

    @Override
    public FormatCategory getFormatType() {
        return FormatCategory.FORMAT_TYPE_NULL;
    }

    @Override
    public void initItems()
    {
        fixedItems.clear();
    }
}
