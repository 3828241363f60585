/*
 * Lets the user choose DXF export options, keeps them between sessions and runs the export on a
 * worker thread. initViews restores a pipe-separated option string from private preferences into
 * exportConfig and the widgets. The export button calls startExport, which saves the current
 * widget states back into that string. It then either opens a file picker or, when the launching
 * intent supplied "RootPath", exports straight to that path. exportDxf copies the widgets into the
 * shared exportConfig on a background thread, calls CadDataManager, and reports through
 * messageHandler, which closes the activity on success.
 */
package com.melvilor.cad.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.alpha.surpro.R;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.NumberParser;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.custom.FileSelectActivity;
import com.melvilor.base.widget.CustomCheckButton;
import com.melvilor.base.widget.CustomTextViewLayoutColor;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.base.widget.CustomTextViewLayoutSelectEdit;
import com.melvilor.project.data.CadDataManager;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.settings.SystemConfig;

import app.cad.entity.CadExportConfig;

import java.io.File;
import java.util.ArrayList;

public class CADExportActivity extends CommonBaseActivity implements View.OnClickListener {
	/**
	 * Target path supplied by the caller under "RootPath"; when it is null or empty the user picks
	 * the file through FileSelectActivity instead, and a successful export then returns no result
	 * to the caller.
	 */
	private String	m_strRootPath			= "";
	/**
	 * Shared by the UI thread, which fills it from preferences in initViews, and the export
	 * thread, which overwrites it from the widgets just before exporting.
	 */
	private CadExportConfig exportConfig = new CadExportConfig();
	
	/**
	 * Receives the worker's status codes on the thread that created it: 1 shows the waiting
	 * indicator, 7 reports success, 8 reports failure and 2 only hides the indicator.
	 */
	Handler messageHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			switch (msg.what) 
			{
			case 1:
				setWaitingVisible(true);
				break;

			case 7:
				clearTextById(R.string.string_prompt_export_file_succeed);
				setWaitingVisible(false);

				// Only a caller-supplied path is handed back, with result code 998, the same code
				// this activity accepts from FileSelectActivity; a path picked here finishes
				// without setting a result.
				if (m_strRootPath != null && !m_strRootPath.isEmpty())
				{
					Intent intent = new Intent();
					intent.putExtra("RootPath", m_strRootPath);
					CADExportActivity.this.setResult(998, intent);
				}
				finish();
				break;
			case 8:
				// On failure the activity stays open so the options can be changed and the export
				// retried.
				clearTextById(R.string.string_prompt_export_file_failed);
				setWaitingVisible(false);
				break;
			case 2:
				setWaitingVisible(false);
				break;
			}
		};
	};

	 private void initViews() {
	        SharedPreferences configSettingsData = getSharedPreferences("CADExport_Config", Context.MODE_PRIVATE);
	        // The empty default splits into a single empty field, which fails the length check
	        // below, so a first run keeps the CadExportConfig defaults.
	        String configData = configSettingsData.getString("ExportDxfConfig", "");
	        String[] argv = configData.split("\\|");

	        // Field order, as startExport writes it: 0 CAD map, 1 line name, 2 point library, 3
	        // name, 4 code, 5 height, 6 code layer, 7 point color, 8 and 9 skipped here, 10
	        // attribute layer, 11 name color, 12 code color, then optional 13 height color, 14
	        // height digits, 15 text height. Example: "1|0|1|1|1|0|0|7|0|1|1|2|3|4|3|0.5" enables
	        // CAD map, point library, name, code and attribute layer, with point color 7 and text
	        // height 0.5.
	        if (argv != null && argv.length >= 13) {
	        	exportConfig.enableCadMap = NumberParser.parseInt(argv[0]) == 1;
	        	exportConfig.enableLineName = NumberParser.parseInt(argv[1]) == 1;
	        	exportConfig.enablePointLibrary = NumberParser.parseInt(argv[2]) == 1;
	        	exportConfig.enableName = NumberParser.parseInt(argv[3]) == 1;
	        	exportConfig.enableCode = NumberParser.parseInt(argv[4]) == 1;
	        	exportConfig.enableHeight = NumberParser.parseInt(argv[5]) == 1;
	        	exportConfig.enableCodeLayer = NumberParser.parseInt(argv[6]) == 1;
	        	exportConfig.pointColor = NumberParser.parseInt(argv[7]);
	        	exportConfig.enableAttributeLayer = NumberParser.parseInt(argv[10]) == 1;
	        	exportConfig.nameColor = NumberParser.parseInt(argv[11]);
	        	exportConfig.codeColor = NumberParser.parseInt(argv[12]);
	        	if (argv.length > 13) exportConfig.heightColor = NumberParser.parseInt(argv[13]);
	            if (argv.length > 14) exportConfig.heightDigit = NumberParser.parseInt(argv[14]);
				if (argv.length > 15) exportConfig.textHeight = NumberParser.parseDouble(argv[15]);
	        }
			// A "TextHeight" extra from the caller takes priority over the saved value; without it
			// the saved or default height stays.
			exportConfig.textHeight	= getIntent().getDoubleExtra("TextHeight", exportConfig.textHeight);

	        ((CustomCheckButton) findViewById(R.id.checkButton_PointLibrary)).setOnCheckedChangeListener(new CustomCheckButton.OnCheckedChangeListener() {
	            @Override
	            public void onCheckedChanged(Button buttonView, boolean isChecked) {
	                setVisibilityById(R.id.linearLayout_PointParam,
	                        isChecked ? View.VISIBLE : View.GONE);

	            }
	        });

	        ((CustomCheckButton) findViewById(R.id.checkButton_CadMap)).setOnCheckedChangeListener(new CustomCheckButton.OnCheckedChangeListener() {
	            @Override
	            public void onCheckedChanged(Button buttonView, boolean isChecked) {
					setVisibilityById(R.id.checkButton_LineName,
							isChecked ? View.VISIBLE : View.GONE);
	            }
	        });

	        setCheckedById(R.id.checkButton_CadMap, exportConfig.enableCadMap);
	        setCheckedById(R.id.checkButton_LineName, exportConfig.enableLineName);
	        setCheckedById(R.id.checkButton_PointLibrary, exportConfig.enablePointLibrary);
	        setCheckedById(R.id.checkButton_Name, exportConfig.enableName);
	        setCheckedById(R.id.checkButton_Code, exportConfig.enableCode);
	        setCheckedById(R.id.checkButton_Height, exportConfig.enableHeight);
	        setCheckedById(R.id.checkButton_CodeLayer, exportConfig.enableCodeLayer);

	        ((CustomCheckButton) findViewById(R.id.checkButton_Name)).setOnCheckedChangeListener(new CustomCheckButton.OnCheckedChangeListener() {
	            @Override
	            public void onCheckedChanged(Button buttonView, boolean isChecked) {
	                // A per-attribute color row is visible only while both its own box and the
	                // attribute-layer box are checked; each side's listener tests the other box,
	                // so a change on either side keeps this rule.
	                setVisibilityById(R.id.textView_layer_color_name,
	                        isChecked && getCheckedById(R.id.checkButton_Attribute_Layer) ? View.VISIBLE : View.GONE);
	            }
	        });

	        ((CustomCheckButton) findViewById(R.id.checkButton_Code)).setOnCheckedChangeListener(new CustomCheckButton.OnCheckedChangeListener() {
	            @Override
	            public void onCheckedChanged(Button buttonView, boolean isChecked) {
	                setVisibilityById(R.id.textView_layer_color_code,
	                        isChecked && getCheckedById(R.id.checkButton_Attribute_Layer) ? View.VISIBLE : View.GONE);
	            }
	        });

	        ((CustomCheckButton) findViewById(R.id.checkButton_Height)).setOnCheckedChangeListener(new CustomCheckButton.OnCheckedChangeListener() {
	            @Override
	            public void onCheckedChanged(Button buttonView, boolean isChecked) {
	                setVisibilityById(R.id.textView_layer_color_height,
	                        isChecked && getCheckedById(R.id.checkButton_Attribute_Layer) ? View.VISIBLE : View.GONE);
	            }
	        });

	        ((CustomCheckButton) findViewById(R.id.checkButton_Attribute_Layer)).setOnCheckedChangeListener(new CustomCheckButton.OnCheckedChangeListener() {
	            @Override
	            public void onCheckedChanged(Button buttonView, boolean isChecked) {
	                setVisibilityById(R.id.textView_layer_color_name,
	                        isChecked && getCheckedById(R.id.checkButton_Name) ? View.VISIBLE : View.GONE);

	                setVisibilityById(R.id.textView_layer_color_code,
	                        isChecked && getCheckedById(R.id.checkButton_Code) ? View.VISIBLE : View.GONE);

	                setVisibilityById(R.id.textView_layer_color_height,
	                        isChecked && getCheckedById(R.id.checkButton_Height) ? View.VISIBLE : View.GONE);
	            }
	        });

	        // Applied after every listener is registered, so if setting the state notifies its
	        // listener, all three color rows are recomputed from the final name, code and height
	        // states.
	        setCheckedById(R.id.checkButton_Attribute_Layer, exportConfig.enableAttributeLayer);

	        // Colors are shown as integer codes, which the export thread and startExport parse
	        // back with NumberParser.
	        setTextById(R.id.textView_layer_color, String.valueOf(exportConfig.pointColor));
	        setTextById(R.id.textView_layer_color_name, String.valueOf(exportConfig.nameColor));
	        setTextById(R.id.textView_layer_color_code, String.valueOf(exportConfig.codeColor));
	        setTextById(R.id.textView_layer_color_height, String.valueOf(exportConfig.heightColor));

	        ((CustomTextViewLayoutColor) findViewById(R.id.textView_layer_color_name)).setTitle(getString(R.string.title_layer_color) + "[" + getString(R.string.label_point_detail_name) + "]");
	        ((CustomTextViewLayoutColor) findViewById(R.id.textView_layer_color_code)).setTitle(getString(R.string.title_layer_color) + "[" + getString(R.string.label_point_detail_code) + "]");
	        ((CustomTextViewLayoutColor) findViewById(R.id.textView_layer_color_height)).setTitle(getString(R.string.title_layer_color) + "[" + getString(R.string.label_point_detail_elevation) + "]");

			CustomTextViewLayoutSelect selectHeightDigit = (CustomTextViewLayoutSelect) findViewById(R.id.viewLayoutSelect_HeightDigit);
			selectHeightDigit.addLabelWithId("1", 1);
			selectHeightDigit.addLabelWithId("2", 2);
			selectHeightDigit.addLabelWithId("3", 3);
			selectHeightDigit.addLabelWithId("4", 4);
			// Saved digit counts outside the offered 1 to 4, including the 0 left by a missing
			// field, fall back to 3.
			if (exportConfig.heightDigit <= 0 || exportConfig.heightDigit > 4) {
				exportConfig.heightDigit = 3;
			}
			selectHeightDigit.selectById(exportConfig.heightDigit);

			final UnitType unitType = ProjectManager.getInstance().getLengthUnit();

			CustomTextViewLayoutSelectEdit editTextTextHeight = (CustomTextViewLayoutSelectEdit) findViewById(R.id.editText_TextHeight);
			final String[] szTextHeight = new String[] { "0.5", "1.0", "2.0", "3.0", "5.0", "8.0", "10.0" };
			editTextTextHeight.clearValues();
			editTextTextHeight.addValueArray(szTextHeight);
			// The stored height is converted from meters into the project's length unit for
			// display; export reads it back through getUnitDoubleValue.
			editTextTextHeight.acceptText(TextUtil.formatDoubleAuto(unitType.fromMeters(exportConfig.textHeight), true));

	        setClickListenerById(R.id.button_Export, this);
	    }

	private void exportDxf(final String strFileName)
	{
		// An existing file is never overwritten: only the failure prompt appears, no message
		// reaches the handler, and the activity stays open.
		if (new File(strFileName).exists())
		{
			clearTextById(R.string.string_prompt_export_file_failed);
			return;
		}

		new Thread(new Runnable() 
		{
			@Override
			public void run() 
			{
				// Sent first so the waiting indicator appears before the widgets are read and the
				// export runs.
				messageHandler.sendEmptyMessage(1);

				// Re-read from the widgets because the user may have changed them since initViews;
				// these values, not the saved string, are what CadDataManager receives.
				exportConfig.enableCadMap = getCheckedById(R.id.checkButton_CadMap);
				exportConfig.enableLineName = getCheckedById(R.id.checkButton_LineName);
				exportConfig.enablePointLibrary = getCheckedById(R.id.checkButton_PointLibrary);
				exportConfig.enableName = getCheckedById(R.id.checkButton_Name);
				exportConfig.enableCode = getCheckedById(R.id.checkButton_Code);
				exportConfig.enableHeight = getCheckedById(R.id.checkButton_Height);
				exportConfig.enableCodeLayer = getCheckedById(R.id.checkButton_CodeLayer);
				exportConfig.pointColor = NumberParser.parseInt(getTextById(R.id.textView_layer_color));
				exportConfig.enableAttributeLayer = getCheckedById(R.id.checkButton_Attribute_Layer);
				exportConfig.nameColor = NumberParser.parseInt(getTextById(R.id.textView_layer_color_name));
				exportConfig.codeColor = NumberParser.parseInt(getTextById(R.id.textView_layer_color_code));
				exportConfig.heightColor = NumberParser.parseInt(getTextById(R.id.textView_layer_color_height));

				CustomTextViewLayoutSelect selectHeightDigit = (CustomTextViewLayoutSelect) findViewById(R.id.viewLayoutSelect_HeightDigit);
				exportConfig.heightDigit = selectHeightDigit.getSelectedId();

				CustomTextViewLayoutSelectEdit editTextTextHeight = (CustomTextViewLayoutSelectEdit) findViewById(R.id.editText_TextHeight);
				exportConfig.textHeight = editTextTextHeight.getUnitDoubleValue();

				// Receives the target file, the configured text encoding and the filled config;
				// its boolean result selects message 7 or 8.
				boolean nResult = CadDataManager.getInstance().handleSelection(strFileName, SystemConfig.getInstance().getEffectiveTextEncoding(), exportConfig);
				messageHandler.sendEmptyMessage(nResult ? 7 : 8);
			}
		}).start();
	}
	
	private void startExport()
	{
		// With neither CAD map nor point library selected there is nothing to export, so the click
		// is ignored without a prompt.
		if (!getCheckedById(R.id.checkButton_CadMap) && !getCheckedById(R.id.checkButton_PointLibrary))
		{
			return;
		}

		CustomTextViewLayoutSelect selectHeightDigit = (CustomTextViewLayoutSelect) findViewById(R.id.viewLayoutSelect_HeightDigit);
		CustomTextViewLayoutSelectEdit editTextTextHeight = (CustomTextViewLayoutSelectEdit) findViewById(R.id.editText_TextHeight);

		// Uses the layout that initViews parses. Positions 8 and 9 are always written as 0 and 1,
		// and the text height is the value getUnitDoubleValue returns, passed through
		// formatDouble.
		String strConfig = TextUtil.format2("%d|%d|%d|%d|%d|%d|%d|%d|%d|%d|%d|%d|%d|%d|%d|%s",
				getCheckedById(R.id.checkButton_CadMap) ? 1 : 0,
                getCheckedById(R.id.checkButton_LineName) ? 1 : 0,
				getCheckedById(R.id.checkButton_PointLibrary) ? 1 : 0,
				getCheckedById(R.id.checkButton_Name) ? 1 : 0,
				getCheckedById(R.id.checkButton_Code) ? 1 : 0,
				getCheckedById(R.id.checkButton_Height) ? 1 : 0,
				getCheckedById(R.id.checkButton_CodeLayer) ? 1 : 0,
				NumberParser.parseInt(getTextById(R.id.textView_layer_color)),
				0, 1,
				getCheckedById(R.id.checkButton_Attribute_Layer) ? 1 : 0,
				NumberParser.parseInt(getTextById(R.id.textView_layer_color_name)),
				NumberParser.parseInt(getTextById(R.id.textView_layer_color_code)),
				NumberParser.parseInt(getTextById(R.id.textView_layer_color_height)),
				selectHeightDigit.getSelectedId(),
				TextUtil.formatDouble(editTextTextHeight.getUnitDoubleValue()));

		SharedPreferences configSettingsData = getSharedPreferences("CADExport_Config", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = configSettingsData.edit();
		edit.putString("ExportDxfConfig", strConfig);
		// commit writes synchronously, so the options are kept even if the picker is cancelled or
		// the export fails.
		edit.commit();

		if (m_strRootPath == null || m_strRootPath.isEmpty())
		{
			ArrayList<String> szFileFormat = new ArrayList<>();

			szFileFormat.add(TextUtil.format2("%s(*.%s)", getString(R.string.label_format_export_name_cad), "dxf"));
			Intent intent = new Intent();
			intent.putExtra("RootPath", ProjectManager.getInstance().getExportPath());
			intent.putStringArrayListExtra("FileFormatList", szFileFormat);
			intent.putExtra("InputNameEnable", true);

			intent.setClass(this, FileSelectActivity.class);
			// The button id doubles as the request code that onActivityResult matches.
			startActivityForResult(intent, R.id.button_Export);
		}
		else
		{
			exportDxf(m_strRootPath);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 998 marks a chosen file, whose path arrives in the "RootPath" extra.
		if (resultCode == 998) {
			final int nID = requestCode;

			if (R.id.button_Export == nID) {
				if (data == null) {
					return;
				}

				Bundle extras = data.getExtras();
				if (extras != null) {
					exportDxf(extras.getString("RootPath"));
				}
			}
		}
		else
		{
			// Any other result for the export request, such as a cancelled picker, closes this
			// activity too.
			final int nID = requestCode;
			if (R.id.button_Export == nID)
			{
				finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		final int nID = v.getId();
		
		if (R.id.button_Export == nID)
		{
			startExport();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cad_export);
		
		m_strRootPath = getIntent().getStringExtra("RootPath");
		if (m_strRootPath != null && !m_strRootPath.isEmpty())
		{
			// With a path already given there is no picker step, so the button is relabelled OK.
			setTextById(R.id.button_Export, getString(R.string.button_ok));
		}

		initViews() ;
	}

}
