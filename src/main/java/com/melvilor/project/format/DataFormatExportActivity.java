/*
 * Lets the user pick an export format and a file-name prefix and name, then returns the chosen
 * format id and the full output path to the caller with result code 998. setupAdapter builds the
 * DataFormatManager for the category passed in the intent. It fills the directory field, the
 * prefix selector and the parameter summary, and attaches a FormatListAdapter over the formats
 * that have headers. confirmSelection validates the name, builds the path, asks before replacing
 * an existing file, then finishes. finish stores the selected position per category so the next
 * visit restores it.
 */
package com.melvilor.project.format;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.CommonGridBaseActivity;
import com.melvilor.base.StorageUtils;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.custom.FormatListAdapter;
import com.melvilor.base.widget.CustomAngleEditTextLayout;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomTextViewLayout;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.base.widget.CustomTextViewListLayout;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.settings.SystemConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public class DataFormatExportActivity extends CommonGridBaseActivity
{
	/**
	 * refreshExportItems refills this same list in place, then notifies the adapter that was
	 * created over it.
	 */
	ArrayList<FormatConfig>	exportItems	= new ArrayList<FormatConfig>();

	/**
	 * Created in setupAdapter from the intent's format category; the summary, result handling and
	 * finish all read it afterwards.
	 */
	private DataFormatManager dataFormat = null;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_data_format_export;
	}

	/**
	 * Only formats with hasHeader set are listed. The notify call at the end needs
	 * selectionManager, so this must run after the adapter is created.
	 */
	private void refreshExportItems() {
		exportItems.clear();

		for (int i = 0; i < dataFormat.getItemCount(); i++) {
			FormatConfig formatConfig = dataFormat.getItem(i);

			if (formatConfig.hasHeader) exportItems.add(formatConfig);
		}

		selectionManager.notifyDataSetChanged();
	}

	@Override
	public boolean clearBatchMode()
	{
		return false;
	}

	@Override
	protected void setupAdapter() {
		final CustomInputView view = (CustomInputView) findViewById(R.id.inputViewCustom);

		// The input view is bound to the name field only when it exists and SystemConfig reports
		// ready.
		if ((view != null) && SystemConfig.getInstance().isReady()) {
			bindInputView(R.id.editText_FileName, view);
		}

		// A missing extra defaults to the point-data category.
		int nFormatType = getIntent().getIntExtra("DataFormatType", FormatCategory.FORMAT_TYPE_POINT_DATA.getCode());

		dataFormat = DataFormatManager.createByType(FormatCategory.fromCode(nFormatType));

		String strFileName = dataFormat.getDataDir();
		setTextById(R.id.editText_FilePath, strFileName);
		// The directory is created up front, so the path built in confirmSelection points into an
		// existing folder.
		StorageUtils.ensureDir(strFileName);

		{
			CustomTextViewLayoutSelect layoutTextView = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelectCustom_Prefix);
			// Ids 0 to 4 are the prefix options that confirmSelection maps to empty, project name,
			// operator, date and date-time; id 3 is preselected.
			layoutTextView.addLabelWithId(getString(R.string.string_null), 0);
			layoutTextView.addLabelWithId(getString(R.string.label_project_name), 1);
			layoutTextView.addLabelWithId(getString(R.string.label_operator), 2);
			layoutTextView.addLabelWithId(getString(R.string.string_attribute_style_date), 3);
			layoutTextView.addLabelWithId(getString(R.string.string_attribute_style_datetime), 4);

			layoutTextView.selectById(3);
		}

		{
			CustomTextViewListLayout listViewExportParam = (CustomTextViewListLayout) findViewById(R.id.listLayout_ExportParam);
			listViewExportParam.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(DataFormatExportActivity.this, FormatParamEditActivity.class);
					// Passes the current settings as codes; the editor returns them under the same
					// keys, which onActivityResult reads back.
					intent.putExtra("LengthUnitType", dataFormat.getHeightDatum().getValue());
					intent.putExtra("AngleFormatType", dataFormat.getCoordSystem().getCode());

					startActivityForResult(intent, R.id.listLayout_ExportParam);
				}
			});

			listViewExportParam.clearValues();
			listViewExportParam.addTextView(getString(R.string.string_system_unit), dataFormat.getHeightDatum().getDisplayName());
			listViewExportParam.addTextView(getString(R.string.string_angle_format), dataFormat.getCoordSystem().getFormatName());
		}

		try
		{
			// The adapter is created only once and reused if setupAdapter runs again. On any
			// exception the method returns before the grid gets an adapter or the list is filled.
			if(selectionManager == null)
				selectionManager = new FormatListAdapter(DataFormatExportActivity.this, DataFormatExportActivity.this, exportItems);
			((FormatListAdapter)selectionManager).setEditable(true);
			((FormatListAdapter)selectionManager).setExportFormat(true);
			selectionManager.setHasStableIds(true);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return;
		}

		gridView.setAdapter(selectionManager);
		gridView.setOnTouchListener(null);

		refreshExportItems();

		SharedPreferences pref = getSharedPreferences("Format_Config", MODE_PRIVATE);
		// The saved position is keyed by the ExportSelectedItem%d pattern plus the category code;
		// the default 0 selects the first listed format.
		int nSelectIndexTemp = pref.getInt(TextUtil.format2("ExportSelectedItem%d", dataFormat.getFormatType().getCode()), 0);

		selectionManager.setSelectedPosition(nSelectIndexTemp);
	}

	@Override
	protected void onAddItem()
	{
		// Opens format management for export formats of this category; onActivityResult refreshes
		// the list on its return whatever the result code.
		Intent intent = new Intent(DataFormatExportActivity.this, FormatManageActivity.class);
		intent.putExtra("ExportFormat", true);
		intent.putExtra("DataFormatType", dataFormat.getFormatType().getCode());
		startActivityForResult(intent, R.id.button_Add);
	}

	@Override
	protected void toggleBatchMode()
	{

	}

	@Override
	protected void deleteItem(int nIndex)
	{

	}

	@Override
	protected void deleteItems(ArrayList<Integer> listSelected)
	{

	}

	@Override
	protected void shareItems()
	{

	}

	@Override
	protected void importItems()
	{

	}

	@Override
	protected void exportItems()
	{

	}

	@Override
	public void openItem(int nIndex)
	{

	}

	@Override
	public void finish()
	{
		// A first call only hides an open input view; a later call saves the selection and closes.
		// Code that finishes on purpose therefore hides the view first.
		View view = findViewById(R.id.inputViewCustom);
		if (view != null && view.getVisibility() == View.VISIBLE)
		{
			view.setVisibility(View.GONE);
			return;
		}

		SharedPreferences.Editor editor = getSharedPreferences("Format_Config", MODE_PRIVATE).edit();
		editor.putInt(TextUtil.format2("ExportSelectedItem%d", dataFormat.getFormatType().getCode()), selectionManager.getSelectedPosition());
		// commit writes synchronously, so the position is stored before the activity closes.
		editor.commit();

		super.finish();
	}

	@Override
	public void onDataChanged()
	{

	}

	public void onResume2() {

	}

	@Override
	protected void confirmSelection()
	{
		int nIndex = selectionManager.getSelectedPosition();
		// A negative position means no format is selected.
		if (nIndex < 0)
		{
			clearTextById(R.string.string_prompt_select_export_format);
			return;
		}

		//自动命名
		String strPrefix = "";
		
		CustomTextViewLayoutSelect layoutTextViewPrefix = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelectCustom_Prefix);

		// The ids match the labels added in setupAdapter; id 0, or any other id, leaves the prefix
		// empty.
		if(layoutTextViewPrefix.getSelectedId() ==1)
			strPrefix = ProjectManager.getInstance().getOpenProjectName();
		else if(layoutTextViewPrefix.getSelectedId() ==2)
			strPrefix = ProjectManager.getInstance().getOperator();
		else if(layoutTextViewPrefix.getSelectedId() == 3)
			strPrefix = TextUtil.formatDate("yyyyMMdd", Calendar.getInstance().getTime());
		else if(layoutTextViewPrefix.getSelectedId() == 4)
				strPrefix = TextUtil.formatDate("yyyyMMddHHmmss", Calendar.getInstance().getTime());
		
		// The name may be empty only when a prefix supplies the file name.
		if(strPrefix.isEmpty() && isTextEmpty(R.id.editText_FileName))
		{
			clearTextById(R.string.string_prompt_input_name_null);
			return;
		}
		
		// Only the typed name is checked for illegal characters, not the prefix.
		if(TextUtil.containsIllegalChar(getTextById(R.id.editText_FileName)))
		{
			clearTextById(R.string.string_prompt_name_error);
			return;
		}

		FormatConfig formatConfig = (FormatConfig) selectionManager.getItem(nIndex);

		// The path is the directory, a slash, the prefix joined directly to the name, a dot and
		// the extension. For example, directory D, prefix P, name A and extension txt give
		// D/PA.txt.
		final String filePath= TextUtil.format2("%s/%s%s.%s", getTextById(R.id.editText_FilePath), strPrefix, getTextById(R.id.editText_FileName),
				formatConfig.fileType.getExtension(true));
		// If the file exists, the user is asked first. Replace deletes it and returns the same
		// result as the normal path below; Cancel leaves the screen open so another name can be
		// entered.
		if (new File(filePath).exists())
		{
			MessageDialog dialog = new MessageDialog(DataFormatExportActivity.this, R.string.string_prompt, R.string.string_prompt_export_file_exist,
					R.string.button_replace, R.string.button_cancel);

			final FormatConfig tempFormatConfig = formatConfig;
			dialog.setListener(new MessageDialog.OnButtonClickListener() {
				@Override
				public void onPositiveClick(View button, DialogInterface dialog, int which)
				{
					new File(filePath).delete();

					Intent intent = new Intent();
					intent.putExtra("FormatKeyId", tempFormatConfig.formatId);
					intent.putExtra("RootPath", filePath);
					setResult(998, intent);

					// Hiding the input view first keeps finish from only closing that view.
					setVisibilityById(R.id.inputViewCustom, View.GONE);
					finish();
				}

				@Override
				public void onNegativeClick(View button, DialogInterface dialog, int which)
				{

				}
			});

			dialog.show();
			return;
		}
		
		{
			Intent intent = new Intent();
			intent.putExtra("FormatKeyId", formatConfig.formatId);
			intent.putExtra("RootPath", filePath);
			// 998 is the result code the caller checks; FormatKeyId and RootPath carry the choice.
			setResult(998, intent);

			setVisibilityById(R.id.inputViewCustom, View.GONE);
			finish();
		}
			
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A 998 result is forwarded to the view whose id lookupMappedValue returns for the request
		// code, if that view is one of the two custom layouts.
		if (resultCode == 998)
		{
			View viewResponse = findViewById(CustomTextViewLayout.lookupMappedValue(requestCode));
			if (viewResponse != null && viewResponse instanceof CustomTextViewLayout)
			{
				((CustomTextViewLayout) viewResponse).onIntentResult(data);
			}
			else if (viewResponse != null && viewResponse instanceof CustomAngleEditTextLayout)
			{
				((CustomAngleEditTextLayout) viewResponse).onIntentResult(data);
			}
		}

		// Refreshes after any return from format management, whatever its result code.
		if (requestCode == R.id.button_Add)
		{
			refreshExportItems();
		}

		if (resultCode == 998 && requestCode == R.id.listLayout_ExportParam && data != null)
		{
			// Missing extras fall back to FORMAT_ANGLE_DU_FEN_MIAO_dms and UNIT_TYPE_METER; the
			// summary is then rebuilt from the stored values, as in setupAdapter.
			dataFormat.setCoordSystem(AngleFormat.fromCode(data.getIntExtra("AngleFormatType", AngleFormat.FORMAT_ANGLE_DU_FEN_MIAO_dms.getCode())));
			dataFormat.setHeightDatum(UnitType.fromValue(data.getIntExtra("LengthUnitType", UnitType.UNIT_TYPE_METER.getValue())));
		
			CustomTextViewListLayout listViewExportParam = (CustomTextViewListLayout) findViewById(R.id.listLayout_ExportParam);
			listViewExportParam.clearValues();
			listViewExportParam.addTextView(getString(R.string.string_system_unit), dataFormat.getHeightDatum().getDisplayName());
			listViewExportParam.addTextView(getString(R.string.string_angle_format), dataFormat.getCoordSystem().getFormatName());
		}

	}
}
