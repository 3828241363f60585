/*
 * Editor for a user-defined file format: the user builds an ordered field list by tapping
 * available fields and picks extension and separator, with a live preview; for survey data export
 * a header checkbox is also shown. onCreate resolves the category from the intent and builds its
 * manager, then setupViews wires the widgets and loadFromIntent fills them from any existing
 * definition string. saveFormat validates and returns the serialized definition with result code
 * 998 and the caller's position. selectedFields is the state shared by the tap, delete, preview
 * and save paths.
 */
package com.melvilor.project.format;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.TextUtil;
import com.melvilor.base.widget.CustomCheckButton;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomItemListLayout;
import com.melvilor.base.widget.CustomListItemRow;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.software.settings.SystemConfig;

import java.util.ArrayList;

public class UserCustomFileFormatActivity extends CommonBaseActivity implements View.OnClickListener 
{
	/**
	 * Every field the category offers; set in setupViews and used to work out which fields are
	 * still available.
	 */
	private ArrayList<FormatField>	allFields = null;

	/**
	 * Ordered fields of the format being built: taps append, Delete removes the last one.
	 */
	private ArrayList<FormatField>	selectedFields = new ArrayList<FormatField>();

    private DataFormatManager		format = null;
      
    private void setupViews()
    {
        setClickListenerById(R.id.button_OK, this);
        setClickListenerById(R.id.button_Delete, this);
        
    	CustomInputView inputViewCustom = (CustomInputView)findViewById(R.id.inputViewCustom);
    	if (null != inputViewCustom && SystemConfig.getInstance().isReady())
    	{
    		bindInputView(R.id.editText_FormatName, inputViewCustom);
    	}
    	
    	// Fields come from the manager for the intent's category, so each category offers its own
    	// set.
    	allFields = format.getFields();

        // The header checkbox is made visible only for survey data export; other categories keep
        // the layout's default.
        switch(format.getFormatType())
        {
        case FORMAT_TYPE_SURVEY_DATA_EXPORT:
        	// 显示文件头选项
        	setVisibilityById(R.id.checkButton_Header, View.VISIBLE);

        	break;
        }

        // Export mode only changes how extension labels are produced.
        boolean bExport = getIntent().getBooleanExtra("ExportFormat", false);


        CustomTextViewLayoutSelect extensionSelect = (CustomTextViewLayoutSelect)findViewById(R.id.layoutSelect_Extension);
        FileType[] extTypes = FileType.class.getEnumConstants();
        for (int i = 0; i < extTypes.length; ++i)
        {
        	// Only file types whose code is below TYPE_DAT_TXT_CSV are offered, with TYPE_DAT
        	// preselected.
        	if(extTypes[i].getCode() < FileType.TYPE_DAT_TXT_CSV.getCode())
        	{
        		extensionSelect.addLabelWithId(extTypes[i].getExtension(bExport), extTypes[i].getCode());
        	}
        }
        extensionSelect.selectById(FileType.TYPE_DAT.getCode());
        extensionSelect.setOnItemSelectListener(new CustomTextViewLayoutSelect.OnItemSelectListener() 
        {
			
			@Override
			public void onItemSelected(View view, String description, int id)
			{
				// Choosing XLS hides the separator picker; any other type shows it again.
				setVisibilityById(R.id.layoutSelect_Splitor, FileType.fromCode(id) == FileType.TYPE_XLS ? View.GONE : View.VISIBLE);
			}
		});

        //初始化字符分割符
        CustomTextViewLayoutSelect splitorSelect = (CustomTextViewLayoutSelect)findViewById(R.id.layoutSelect_Splitor);
        FormatSeparator[] splitTypes = FormatSeparator.class.getEnumConstants();
        for (int i = 0; i < splitTypes.length; ++i)
        {
        	// TYPE_NULL is left out of the separator choices.
        	if(splitTypes[i] != FormatSeparator.TYPE_NULL)
        	{
        		splitorSelect.addLabelWithId(splitTypes[i].getLabel(), splitTypes[i].getCode());
        	}
        }
        splitorSelect.selectById(FormatSeparator.TYPE_0.getCode());
    	splitorSelect.setOnItemSelectListener(new CustomTextViewLayoutSelect.OnItemSelectListener() 
        {
            @Override
            public void onItemSelected(View view, String description, int id)
            {
            	refreshFieldList();
            }
        });
    	splitorSelect.selectById(FormatSeparator.TYPE_0.getCode());

    	CustomItemListLayout linearLayoutItemList = (CustomItemListLayout)findViewById(R.id.linearLayout_ItemList);
    	// When getScreenOrientation returns 2 the list gets more columns, 5 in Chinese and 3
    	// otherwise; else it gets 3 or 2.
    	if (2 == AppHelper.getScreenOrientation())
    	{
        	linearLayoutItemList.setColumnCount(AppHelper.isChineseLanguage() ? 5 : 3);
    	}
    	else
    	{
        	linearLayoutItemList.setColumnCount(AppHelper.isChineseLanguage() ? 3 : 2);
    	}
    	
    	linearLayoutItemList.setOnClickListener(new CustomListItemRow.ItemClickListener() 
        {
			@Override
			public void onItemClick(String item, int id) 
			{
		    	// Appending and refreshing removes the field from the available list, so each
		    	// field can be picked once, except FORMAT_FIELD_NULL, which stays listed.
		    	selectedFields.add(FormatField.fromCode(id));
		    	
		    	refreshFieldList();
			}

			@Override
			public void onItemLongClick(String item, int id) 
			{	
			}
		});
    	
    }
    
    private void loadFromIntent()
    {
    	// 从intent中加载格式定义
    	String userFormatDefine = getIntent().getStringExtra("FileFormatDefineString");
    	// Without a definition string the widgets keep setupViews defaults and selectedFields is
    	// left as it is, which keeps already picked fields across a configuration change.
    	if (null != userFormatDefine && !userFormatDefine.isEmpty())
    	{
    		FormatConfig item = new FormatConfig();
    		item.parseFrom(userFormatDefine);
    		
    		setTextById(R.id.editText_FormatName, item.title);
    		setCheckedById(R.id.checkButton_Header, item.enabled);
    		
    		selectedFields.clear();
    		// Fields are replaced by the definition's own, in its stored order.
    		selectedFields.addAll(item.parseFields());
    		
            CustomTextViewLayoutSelect splitorSelect = (CustomTextViewLayoutSelect)findViewById(R.id.layoutSelect_Splitor);
            CustomTextViewLayoutSelect extensionSelect = (CustomTextViewLayoutSelect)findViewById(R.id.layoutSelect_Extension);
            splitorSelect.selectById(item.separator.getCode());
            extensionSelect.selectById(item.fileType.getCode());
    	}

    	// Runs in both cases so the preview and available list match the current selection.
    	refreshFieldList();
    }

    /**
     * Checks run in order: at least one field, a non-empty name, then no illegal characters; each
     * failure shows a message and leaves editing open.
     */
    private void saveFormat()
    {
        // 判断是否有定义格式
    	if (selectedFields.size() <= 0)
    	{
    		clearTextById(R.string.string_format_error_prompt_select);
    		return;
    	}

        // 判断是否有格式名	
     	if (null == getTextById(R.id.editText_FormatName) || getTextById(R.id.editText_FormatName).isEmpty())
     	{
     		clearTextById(R.string.string_prompt_input_name_null);
     		return;
     	}
     	
		if (TextUtil.containsIllegalChar(getTextById(R.id.editText_FormatName)))
		{
			clearTextById(R.string.string_prompt_name_error);
			return;
		}
     	
    	FormatConfig item = new FormatConfig();

    	CustomCheckButton checkButtonHeader = (CustomCheckButton)findViewById(R.id.checkButton_Header);
    	CustomTextViewLayoutSelect extensionSelect = (CustomTextViewLayoutSelect)findViewById(R.id.layoutSelect_Extension);
        CustomTextViewLayoutSelect splitorSelect = (CustomTextViewLayoutSelect)findViewById(R.id.layoutSelect_Splitor);
    	item.title = getTextById(R.id.editText_FormatName);
        item.fileType = FileType.fromCode(extensionSelect.getSelectedId());
        item.separator = FormatSeparator.fromValue(splitorSelect.getSelectedId());
    	item.fieldIds = FormatConfig.joinFieldIds(selectedFields);
    	// The header checkbox state is stored in the enabled flag, the same flag loadFromIntent
    	// reads back.
    	item.enabled = checkButtonHeader.isChecked();
    	item.category = format.getFormatType();
    	
        // 返回最新定义格式
        Intent intent = new Intent();
        // Echoes the caller's Position extra, or -1 when it was not given.
        intent.putExtra("Position", getIntent().getIntExtra("Position", -1));
        intent.putExtra("FileFormatDefineString", item.toString());
        
        // Result code 998 marks a saved definition; hiding the input view first lets finish close
        // the screen.
        setResult(998, intent);
        setVisibilityById(R.id.inputViewCustom, View.GONE);
        finish();
    }

    /**
     * Renders the preview from a temporary config holding the current separator and fields, then
     * lists allFields minus the selected ones; for example allFields A, B, NULL with B selected
     * leaves A and NULL.
     */
    private void refreshFieldList()
    {
    	// 从选定fieldId生成展示field名称列表
        CustomTextViewLayoutSelect splitorSelect = (CustomTextViewLayoutSelect)findViewById(R.id.layoutSelect_Splitor);
        FormatConfig item = new FormatConfig();
        item.separator = FormatSeparator.fromValue(splitorSelect.getSelectedId());
        item.fieldIds = FormatConfig.joinFieldIds(selectedFields);
    	
    	// 刷新预览
    	setTextById(R.id.textView_Format_Descr_Display, item.buildText(true));
    	
    	// 未选定的字段列表
    	ArrayList<FormatField>	listFields = new ArrayList<FormatField>();
    	
    	for (int i = 0; i < allFields.size(); i++)
    	{
    		FormatField field = allFields.get(i);
    		
    		boolean b = false;
    		if (field != FormatField.FORMAT_FIELD_NULL)
    		{
        		for (int j = 0; j < selectedFields.size(); ++j)
        		{
        			if (selectedFields.get(j) == field)
        			{
        				b = true;
        				break;
        			}
        		}
    		}
        		
    		if (!b)
    		{
    			listFields.add(field);
    		}
    	}

    	CustomItemListLayout linearLayoutItemList = (CustomItemListLayout)findViewById(R.id.linearLayout_ItemList);
    	linearLayoutItemList.clearItems();
    	for (int i = 0; i < listFields.size(); ++i)
    	{
    		FormatField tmpItem = listFields.get(i);
    		linearLayoutItemList.addItem(tmpItem.toString(), tmpItem.getCode());
    	}
    	linearLayoutItemList.refresh();
    }
    
    @Override 
    public void finish() 
    {
		// A visible input view is hidden first; the screen closes only on a later call.
		View stackView = findViewById(R.id.inputViewCustom);
		if (null != stackView && View.VISIBLE == stackView.getVisibility())
		{
			setVisibilityById(R.id.inputViewCustom, View.GONE);
		}
		else
		{
	         super.finish();
		}
    } 
    
	@Override
	public void onClick(View v) 
	{
        if (R.id.button_Delete == v.getId())
        {
        	if (selectedFields.size() > 0)
        	{
        		// Delete removes only the most recently added field and does nothing when the list
        		// is empty.
        		selectedFields.remove(selectedFields.size()-1);
        		refreshFieldList();
        	}
        }
        else if (R.id.button_OK == v.getId())
        {
        	saveFormat();
        }
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{ 
		super.onConfigurationChanged(newConfig);
		
		// The locale is reapplied before the layout is inflated again, so the rebuilt views use
		// the configured language; setupViews and loadFromIntent then rewire them.
		SystemConfig.getInstance().getLanguageType().applyLocale(this);
		
		setContentView(R.layout.activity_user_define_format_item);

		setupViews();
		loadFromIntent();

	} 
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_define_format_item);
        
        // A category of FORMAT_TYPE_NULL closes the screen at once through super.finish, before
        // any views are wired.
        FormatCategory formatType = FormatCategory.fromCode(getIntent().getIntExtra("DataFormatType", -1));
        if (FormatCategory.FORMAT_TYPE_NULL == formatType)
        {
	         super.finish();
	         return;
        }
        
    	// 数据持久化对象初始化
        format = DataFormatManager.createByType(formatType);
    	
        // setupViews must come first because it fills allFields and the selectors that
        // loadFromIntent and refreshFieldList use.
        setupViews();
        loadFromIntent();
    }
}
