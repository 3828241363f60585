/*
 * Screen for exporting transect data in one or more chosen formats. setupAdapter loads the
 * transect export manager and fills in the file path, prefix choices, parameter summary and format
 * grid. It then rechecks the formats remembered in the "Format_Config" preferences.
 * confirmSelection validates the choice and checks for name clashes, then startExport calls
 * checkValue per format on a worker thread and posts the outcome to messageHandler. finish saves
 * the checked positions and the transect definitions, and onActivityResult applies edited
 * parameters or reloads the list after format management.
 */
package com.melvilor.project.format;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.CommonGridBaseActivity;
import com.melvilor.base.StorageUtils;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.custom.FormatListAdapter;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.base.widget.CustomTextViewListLayout;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.settings.SystemConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public class TransectDataExportActivity extends CommonGridBaseActivity 
{
	/**
	 * The grid adapter is built on this list, so reloadEnabledItems clears and refills it in place
	 * rather than replacing it; grid positions index into it.
	 */
	ArrayList<FormatConfig>	enabledItems = new ArrayList<>();
	
	// 持久化对象
	private DataFormatManager			format = null;
	
	// Prefix that confirmSelection checked; the worker reuses it for the date-time option.
	private String						exportPrefix = "";
	
	/**
	 * Receives the worker's result on the UI thread: what 1 means at least one format reported
	 * true, 0 means none did.
	 */
	@SuppressLint("HandlerLeak")
	Handler messageHandler = new Handler() 
	{   
		@Override  
        public void handleMessage(Message msg) 
		{   
            switch (msg.what) 
            {  
            case 1:
        		setWaitingVisible(false);
        		clearTextById(R.string.string_prompt_export_file_succeed);
        		// Hiding the input view first makes the finish call below close the screen instead
        		// of only hiding that view.
        		setVisibilityById(R.id.inputViewCustom, View.GONE);
				finish();
                break;  
            case 0:
        		// On failure the screen stays open, so the user can change settings and try again.
        		clearTextById(R.string.string_prompt_export_file_failed);
        		setWaitingVisible(false);
                break;                        
            }  
        }  
    };
    /**
     * Selected positions are read on the UI thread before the worker starts; the waiting indicator
     * is shown right after start and hidden by messageHandler.
     */
    private void startExport()
    {
    	ArrayList<Integer>	selectedFormatList = selectionManager.getSelectedPositions();
    	
		new Thread(new Runnable() 
    	{
            public void run() 
            {
            	String			strExportPrefix = "";
            	
            	CustomTextViewLayoutSelect  prefixSelect = (CustomTextViewLayoutSelect)findViewById(R.id.layoutSelectCustom_Prefix);
            	int iSelectedId = prefixSelect.getSelectedId();
            	
            	// Ids match the labels added in setupAdapter: 1 project name, 2 operator, 3 date,
            	// 4 date-time; 0 leaves the prefix empty.
            	if (1 == iSelectedId)
            	{
            		strExportPrefix = ProjectManager.getInstance().getOpenProjectName();
            	}
            	else if (2 == iSelectedId)
            	{
            		strExportPrefix = ProjectManager.getInstance().getOperator();
            	}
            	
            	if (3 == iSelectedId)
            	{
            		strExportPrefix = TextUtil.formatDate("yyyyMMdd", Calendar.getInstance().getTime());
            	}

            	if (4 == iSelectedId)
            	{
            		strExportPrefix = exportPrefix;
            	}
            	
            	boolean	bResult = false;
            	// A single format writes one file, for example path /data, prefix Proj and name A
            	// give /data/ProjA.<ext>.
            	if (selectedFormatList.size() == 1)
            	{
                	FormatConfig currentItem = (FormatConfig)selectionManager.getItem(selectedFormatList.get(0));
                	String strTargetFileName = TextUtil.format2("%s/%s%s.%s", getTextById(R.id.editText_FilePath), strExportPrefix, getTextById(R.id.editText_FileName), currentItem.fileType.getExtension(true));
                	
                	bResult = format.checkValue(currentItem.formatId, strTargetFileName);
            	}
            	else
            	{
                	// Several formats write into the folder confirmSelection created, one file per
                	// format named by its title, for example /data/ProjA/<title>.<ext>.
                	for(int i = 0; i < selectedFormatList.size(); ++i)
                	{
                    	FormatConfig currentItem = (FormatConfig)selectionManager.getItem(selectedFormatList.get(i));
                    	String strTargetFileName = TextUtil.format2("%s/%s%s/%s.%s", getTextById(R.id.editText_FilePath), strExportPrefix, getTextById(R.id.editText_FileName), currentItem.title, currentItem.fileType.getExtension(true));
                    	
                    	// OR-ing the results makes the whole run count as successful as soon as
                    	// any one format returns true.
                    	bResult |= format.checkValue(currentItem.formatId, strTargetFileName);
                	}
            	}

            	Message msg = Message.obtain();
                if (bResult) 
                {  
                    msg.what = 1;  
                } 
                else 
                {  
                    msg.what = 0;  
                }  
                messageHandler.sendMessage(msg);
            }
        }).start();
    	
    	setWaitingVisible(true);
    }
    
    /**
     * Keeps only manager items whose hasHeader flag is set, in manager order, so the grid shows
     * exactly those.
     */
    private void reloadEnabledItems()
    {
    	enabledItems.clear();
    	for(int i=0; i<format.getItemCount(); ++i)
    	{
    		FormatConfig item = format.getItem(i);
    		if (item.hasHeader)
    		{
    			enabledItems.add(item);
    		}
    	}

    	// Positions from the old list may not match the refilled one, so the single selection is
    	// reset to -1.
    	selectionManager.setSelectedPosition(-1);
    }

    // 初始化成员变量
    @Override
    protected void setupAdapter()
    {
    	// The file-name field is bound to the input view only when that view exists and the system
    	// config is ready.
    	CustomInputView inputViewCustom = (CustomInputView)findViewById(R.id.inputViewCustom);
    	if (null != inputViewCustom && SystemConfig.getInstance().isReady())
    	{
    		bindInputView(R.id.editText_FileName, inputViewCustom);
    	}
    	
    	// 加载持久化数据
    	format =  DataFormatManager.createByType(FormatCategory.FORMAT_TYPE_TRANSECT_EXPORT);
    	
    	// 判断记录存储是否存在，如果不存在则创建
    	String dataDir = format.getDataDir();
    	// The path field shows the format's data folder, which is created here if it does not yet
    	// exist.
    	setTextById(R.id.editText_FilePath, dataDir);
    	StorageUtils.ensureDir(dataDir);

    	// 初始化文件名前缀
        CustomTextViewLayoutSelect  prefixSelect = (CustomTextViewLayoutSelect)findViewById(R.id.layoutSelectCustom_Prefix);
        // Ids 0 to 4 are the values confirmSelection and startExport branch on; id 1, the project
        // name, is preselected.
        prefixSelect.addLabelWithId(getString(R.string.string_null), 0);
        prefixSelect.addLabelWithId(getString(R.string.label_project_name), 1);
        prefixSelect.addLabelWithId(getString(R.string.label_operator), 2);
        prefixSelect.addLabelWithId(getString(R.string.string_attribute_style_date), 3);
        prefixSelect.addLabelWithId(getString(R.string.string_attribute_style_datetime), 4);
        prefixSelect.selectById(1);
    	

        CustomTextViewListLayout customTextViewListLayoutExport = (CustomTextViewListLayout)findViewById(R.id.listLayout_ExportParam);
           
        // Opens the parameter editor with the current unit, angle format, sort flag and
        // height-difference type; its answer arrives in onActivityResult under this layout's id as
        // request code.
        customTextViewListLayoutExport.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // 启动输入参数编辑界面
                Intent intent = new Intent(TransectDataExportActivity.this, FormatParamEditActivity.class);
                intent.putExtra("TransectFormat", true);
                intent.putExtra("LengthUnitType", format.getHeightDatum().getValue());
                intent.putExtra("AngleFormatType", format.getCoordSystem().getCode());
                intent.putExtra("OffsetSort", TransectExportFormat.getInstance().isOffsetSort());
                intent.putExtra("HeightDiffType", TransectExportFormat.getInstance().getHeightDiffType());
                
                startActivityForResult(intent, R.id.listLayout_ExportParam);
            }
        });

        // Summary rows show the unit's display name, sorted or not sorted, and height-difference
        // type where 1 means relative to middle and any other value relative to previous point.
        customTextViewListLayoutExport.clearValues();
        customTextViewListLayoutExport.addTextView(getString(R.string.string_system_unit), format.getHeightDatum().getDisplayName());
        customTextViewListLayoutExport.addTextView(getString(R.string.string_sort_type), getString(TransectExportFormat.getInstance().isOffsetSort() ? R.string.string_sort : R.string.string_not_sort));
        customTextViewListLayoutExport.addTextView(getString(R.string.string_height_diff_type), getString(TransectExportFormat.getInstance().getHeightDiffType() == 1 ? R.string.string_display_bar_relative_middle: R.string.string_display_bar_relative_pre_point));
        

    	try
        {   
    		// The adapter is created only once and wraps enabledItems, so later reloads appear
    		// without building a new adapter.
    		if (null == selectionManager)
    		{
    			selectionManager = new FormatListAdapter(this, this, enabledItems);
    		}
            
            ((FormatListAdapter)selectionManager).setExportFormat(true);
            selectionManager.setSelectionMode(true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // If adapter setup throws, the method stops here, leaving the grid without this
            // adapter and the saved checks unrestored.
            return;
        }
           
    	gridView.setAdapter(selectionManager);
    	gridView.setOnTouchListener(null);
    	
    	// Must follow attaching the adapter and precede restoring checks, because the saved
    	// positions index into the refilled list.
    	reloadEnabledItems();
    	
    	SharedPreferences pref =  getSharedPreferences("Format_Config", MODE_PRIVATE);
    	// The stored value is a comma list of grid positions written by finish under SelectedItem
    	// plus the category code, for example "0,2" rechecks the first and third formats; it
    	// assumes the list order is unchanged since saving.
    	String selectedItem = pref.getString(TextUtil.format2("SelectedItem%d", format.getFormatType().getCode()), "");
    	
    	StringSplitter lineSplitter = new StringSplitter();
    	int iCount = lineSplitter.split(selectedItem, ",");
    	for (int i = 0; i < iCount; ++i)
    	{
    		selectionManager.setItemChecked(lineSplitter.getInt(i), true);
    	}
    }

    @Override
    protected int getLayoutId()
    {
    	return R.layout.activity_data_format_export;
    }
	
	@Override
	protected void deleteItem(int itemPosition)
	{
	}

	@Override
	protected void deleteItems(ArrayList<Integer> selectedItemList)
	{	
	}

	@Override
	protected void importItems()
	{
	}

	@Override
	protected void toggleBatchMode()
	{
		
	}

	@Override
	protected void shareItems()
	{
		
	}

	/**
	 * Opens format management for this category in export mode; onActivityResult reloads the
	 * enabled list on return with request code button_Add, whatever the result code.
	 */
	@Override
	protected void onAddItem()
	{
		// 启动file manage界面
		Intent intent = new Intent(this, FormatManageActivity.class);
		
		intent.putExtra("ExportFormat", true);
		intent.putExtra("DataFormatType", format.getFormatType().getCode());
		
		startActivityForResult(intent, R.id.button_Add);
	}
	
	@Override
	protected void exportItems()
	{
		
	}
	
	/**
	 * Works in two steps: a visible input view is only hidden, and a later call saves state and
	 * closes the screen.
	 */
	@Override
	public void finish()
	{
		View stackView = findViewById(R.id.inputViewCustom);
		if (null != stackView && View.VISIBLE == stackView.getVisibility())
		{
			setVisibilityById(R.id.inputViewCustom, View.GONE);
		}
		else
		{
	       	// 记录已经选定的格式列表
	        ArrayList<Integer>  enabledItemList = selectionManager.getSelectedPositions();
	       	
	    	SharedPreferences pref =  getSharedPreferences("Format_Config", MODE_PRIVATE);
	    	String strEnableItems = "";
	    	// Positions 1 and 3 become "1,3", the form setupAdapter splits on commas when it
	    	// restores the checks.
	    	for(int i = 0; i < enabledItemList.size(); ++i)
	    	{
	    		strEnableItems += ( 0 == i ) ? String.valueOf(enabledItemList.get(i)) : TextUtil.format2(",%d", enabledItemList.get(i));
	    	}
    		SharedPreferences.Editor editor = pref.edit();
    		editor.putString(TextUtil.format2("SelectedItem%d", format.getFormatType().getCode()), strEnableItems);
    		editor.commit();
			
			// Saves the shared transect format's definitions, whose sort and height-difference
			// settings onActivityResult changes through its setters.
			TransectExportFormat.getInstance().saveDefinitions();
			
			super.finish();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	if (R.id.button_Add == requestCode)
    	{
    		reloadEnabledItems();
    	}
    	
        // Only result code 998 carries edited parameters; any other code leaves the settings
        // unchanged.
        if (998 == resultCode)
        {
            if (R.id.listLayout_ExportParam == requestCode && null != data)
            {
                // Missing extras fall back to the DMS angle format, metres, no sorting and
                // height-difference type 1.
                format.setCoordSystem(AngleFormat.fromCode(data.getIntExtra("AngleFormatType", AngleFormat.FORMAT_ANGLE_DU_FEN_MIAO_dms.getCode())));
                format.setHeightDatum(UnitType.fromValue(data.getIntExtra("LengthUnitType", UnitType.UNIT_TYPE_METER.getValue())));
                TransectExportFormat.getInstance().setOffsetSort(data.getBooleanExtra("OffsetSort", false));
                TransectExportFormat.getInstance().setHeightDiffType(data.getIntExtra("HeightDiffType", 1));

                // The summary is rebuilt the same way as in setupAdapter so it shows the values
                // just applied.
                CustomTextViewListLayout customTextViewListLayoutExport = (CustomTextViewListLayout)findViewById(R.id.listLayout_ExportParam);
                customTextViewListLayoutExport.clearValues();
                customTextViewListLayoutExport.addTextView(getString(R.string.string_system_unit), format.getHeightDatum().getDisplayName());
                customTextViewListLayoutExport.addTextView(getString(R.string.string_sort_type), getString(TransectExportFormat.getInstance().isOffsetSort() ? R.string.string_sort : R.string.string_not_sort));
                customTextViewListLayoutExport.addTextView(getString(R.string.string_height_diff_type), getString(TransectExportFormat.getInstance().getHeightDiffType() == 1 ? R.string.string_display_bar_relative_middle: R.string.string_display_bar_relative_pre_point));

            }
        }
	}

	@Override
	public void onSelectionChanged()
	{
	}

	@Override
	public void openItem(int position)
	{
	}

	/**
	 * Requires at least one checked format, resolves the prefix, validates the name and checks for
	 * existing targets before starting the export.
	 */
	@Override
	protected void confirmSelection()
	{
        // 判断是否有选定格式
        ArrayList<Integer>  enabledItemList = selectionManager.getSelectedPositions();
        if (enabledItemList.size() <= 0)
        {
    		clearTextById(R.string.string_prompt_select_export_format);
            return;
        }
        
		String strExportPrefix = "";
        
		CustomTextViewLayoutSelect  prefixSelect = (CustomTextViewLayoutSelect)findViewById(R.id.layoutSelectCustom_Prefix);
		int iSelectedId = prefixSelect.getSelectedId();
		if (1 == iSelectedId)
		{
			strExportPrefix = ProjectManager.getInstance().getOpenProjectName();
		}
		else if (2 == iSelectedId)
		{
			strExportPrefix = ProjectManager.getInstance().getOperator();
		}
    	
    	if (3 == iSelectedId)
    	{
    		strExportPrefix = TextUtil.formatDate("yyyyMMdd", Calendar.getInstance().getTime());
    	}

    	if (4 == iSelectedId)
    	{
    		// Recomputing this timestamp in the worker could give a later second than the one
    		// whose target was just checked here.
    		strExportPrefix = TextUtil.formatDate("yyyyMMddHHmmss", Calendar.getInstance().getTime());
    	}
        
    	exportPrefix = strExportPrefix;
    	// 判断文件名称是否输入
    	if (strExportPrefix.isEmpty() && isTextEmpty(R.id.editText_FileName))
    	{
    		// A name is required only when the prefix is empty, for example option 0, or an empty
    		// project name or operator, with a blank name field.
    		clearTextById(R.string.string_prompt_input_name_null);
    		return;
    	}

		// Only the typed name is checked for illegal characters, not the prefix.
		if (TextUtil.containsIllegalChar(getTextById(R.id.editText_FileName)))
		{
			clearTextById(R.string.string_prompt_name_error);
			return;
		}
		
		// The empty case has already returned, so this branch means exactly one format.
		if (1 >= enabledItemList.size())
		{
	        // 判断目标文件是否存在
			FormatConfig currentItem = (FormatConfig)selectionManager.getItem(enabledItemList.get(0));
			final String strTargetFileName = TextUtil.format2("%s/%s%s.%s", getTextById(R.id.editText_FilePath), strExportPrefix, getTextById(R.id.editText_FileName), currentItem.fileType.getExtension(true));
			
			File myFile=new File(strTargetFileName); 
			// An existing file prompts for replacement; Replace deletes it and then exports,
			// Cancel does nothing, and the return stops the export from starting before the user
			// chooses.
			if (myFile.exists()) 
			{
				MessageDialog dialog = new MessageDialog(this, R.string.string_prompt, R.string.string_prompt_export_file_exist, R.string.button_replace,R.string.button_cancel);
				dialog.setListener(new MessageDialog.OnButtonClickListener() 
				{		
					@Override
					public void onPositiveClick(View v, DialogInterface dialog, int which) 
					{	
						// 删除同名文件
						(new File(strTargetFileName)).delete();
						
						startExport();
					}
					@Override
					public void onNegativeClick(View v, DialogInterface dialog, int which) 
					{
					}
				});
				
				dialog.show();
				
				return;
			}
		}
		else
		{
			// Several formats need a new folder named prefix plus name; an existing one is
			// rejected, otherwise it is created here before the worker writes into it.
			String strTargetDirectory = TextUtil.format2("%s/%s%s", getTextById(R.id.editText_FilePath), strExportPrefix, getTextById(R.id.editText_FileName));
			File inputFile=new File(strTargetDirectory); 
			if (inputFile.exists()) 
			{
				clearTextById(R.string.string_prompt_export_directory_exist);
				return;
			}
	    	
			StorageUtils.ensureDir(strTargetDirectory);
		}
		
		startExport();
	}

	@Override
	public boolean clearBatchMode()
	{
		return false;
	}

	@Override
	public void onDataChanged()
	{
	}
}
