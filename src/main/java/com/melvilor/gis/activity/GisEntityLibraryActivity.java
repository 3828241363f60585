/*
 * Shows one tabbed page per GIS layer held by the layer manager. It also lets the user import a
 * shapefile as a new layer or export the layers in a chosen format. onCreate builds the pages in
 * layer order, so a page's position equals its layer index, and onPageSelected keeps the manager's
 * current layer in step with the visible page. The import and export buttons open file pickers,
 * whose results come back to onActivityResult; it first forwards each result to the visible page,
 * then runs the import or export and reports through messageHandler. finish defers to the visible
 * page so batch selection is cleared before the activity closes.
 */
package com.melvilor.gis.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alpha.surpro.R;
import com.google.android.material.tabs.TabLayout;
import com.melvilor.base.AppHelper;
import com.melvilor.base.AppId;
import com.melvilor.base.CommonBaseFragmentActivity;
import com.melvilor.base.CommonFragmentAdapter;
import com.melvilor.base.CommonGridBaseFragment;
import com.melvilor.base.CommonV4Fragment;
import com.melvilor.base.TextUtil;
import com.melvilor.base.custom.FileSelectActivity;
import com.melvilor.base.widget.CustomWaittingLayout;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.cad.mxcad.MxCadFileSelectActivity;
import com.melvilor.cloud.FunctionType;
import com.melvilor.cloud.ShareDataUploadActivity;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.SurveyManager;
import com.melvilor.survey.WorkMode;

import app.dict.io.CodeTable;
import app.gis.layer.GisLayerManager;

import java.io.File;
import java.util.ArrayList;

public class GisEntityLibraryActivity extends CommonBaseFragmentActivity implements ViewPager.OnPageChangeListener
{	
	/**
	 * Holds the pages in layer order; onActivityResult and finish read the visible page from it,
	 * and a successful import appends to it.
	 */
	private CommonFragmentAdapter adapter = null;
		
	/**
	 * Wires the two toolbar buttons to their pickers; called at the end of onCreate, after the
	 * import button may have been hidden.
	 */
	public void bindButtons()
	{		
		setClickListenerById(R.id.button_Import,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startImportPicker();
			}
		});

		setClickListenerById(R.id.button_Export,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startExportPicker();
			}
		});
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

       	setContentView(R.layout.activity_gis_entity_library);
    	
		adapter = new CommonFragmentAdapter(getSupportFragmentManager());

        int libraryCount = GisLayerManager.getInstance().getEntityCount();
        // With no layers there is nothing to page through, so the activity closes before any page
        // is built, past this class's finish, which asks the current page to leave batch mode.
        if(libraryCount <= 0)
        {
            super.finish();
            return;
        }

		// Stays -1 when the current layer matches no layer by reference, and then the pager opens
		// on its first page.
		int initialPosition = -1;
		CodeTable selectedLibrary = GisLayerManager.getInstance().getCurrentLayer();
        for (int i = 0; i < libraryCount; ++i)
		{
			CodeTable library = GisLayerManager.getInstance().getEntity(i);
			if (selectedLibrary == library)
			{
				initialPosition = i;
			}

			// Each page gets its layer's index as well as the layer; the page later passes that
			// index on to the detail screen.
			GisEntityLibraryFragment fragment = new GisEntityLibraryFragment();
	        fragment.setLibrary(i, library);
			adapter.addFragment(fragment);
		}

		ViewPager mViewPager = (ViewPager) findViewById(R.id.viewPager_Fragment);
		mViewPager.setAdapter(adapter);
		if (initialPosition >= 0)
		{
			mViewPager.setCurrentItem(initialPosition);
		}

		TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout_Fragment);
		tabLayout.setupWithViewPager(mViewPager);
		// After the tabs' own listener, so a page turned back in onPageSelected keeps its tab.
        mViewPager.addOnPageChangeListener(this);

        // With a single page the tab strip is hidden and the page title goes into the title bar
        // instead, as "<feature library label>-<layer name>" in GIS survey mode and the bare layer
        // name otherwise.
        if (adapter.getCount() <= 1)
		{
			if (SurveyManager.getInstance().getWorkMode() == WorkMode.WORK_MODE_SURVEY_GIS)
			{
				setTitleText(TextUtil.format2("%s-%s",getString(R.string.surface_feature_library),adapter.getItem(mViewPager.getCurrentItem()).getTitle()));
			}
			else
			{
				setTitleText(adapter.getItem(mViewPager.getCurrentItem()).getTitle());
			}

			tabLayout.setVisibility(View.GONE);
		}

		// Up to three tabs are laid out fixed rather than scrollable.
		if (adapter.getCount() <= 3)
		{
			tabLayout.setTabMode(TabLayout.MODE_FIXED);
		}

		// Shapefile import is offered only in GIS survey mode; export stays available in every
		// mode.
		if (SurveyManager.getInstance().getWorkMode() != WorkMode.WORK_MODE_SURVEY_GIS)
		{
			setVisibilityById(R.id.button_Import, View.GONE);
		}
		
		//bind buttons
		bindButtons();
	}

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
		ViewPager mViewPager = (ViewPager) findViewById(R.id.viewPager_Fragment);
    }

    @Override
    public void onPageSelected(int position)
    {
		GisLayerManager layers = GisLayerManager.getInstance();
		// A feature in progress stays in its layer: the pager goes back to that layer's page.
		if (layers.hasCurrentEntities())
		{
			((ViewPager) findViewById(R.id.viewPager_Fragment)).setCurrentItem(layers.indexOfEntry(layers.findEntry(layers.getCurrentLayer())));
			return;
		}
		// Otherwise the page's layer becomes current; position works as a layer index because
		// pages were added in layer order.
		layers.selectLayer(position);
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
    }

    /**
     * When clearBatchMode returns true, the page was in batch mode and has just left it, so the
     * activity stays open; a later finish call then closes it.
     */
    @Override
	public void finish()
	{
		ViewPager mViewPager = (ViewPager) findViewById(R.id.viewPager_Fragment);

		CommonGridBaseFragment codeFragment = (CommonGridBaseFragment) adapter.getItem(mViewPager.getCurrentItem());
		if (!codeFragment.clearBatchMode())
		{
			super.finish();
		}
	}
	
	/**
	 * Message codes: 1 shows the waiting overlay, 2 reports a failed export, 3 reports a
	 * successful one and may offer sharing, 4 updates the waiting label with the Progress extra.
	 * onActivityResult posts 1 before an export and then 3 or 2.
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
					CustomWaittingLayout waittingControl = (CustomWaittingLayout) findViewById(R.id.waittingLayout);
					waittingControl.setLabel(getString(R.string.toast_wait));
					waittingControl.setVisibility(View.VISIBLE);
					break;

				case 2:
					speakResource(R.string.string_prompt_export_file_failed);
					setWaitingVisible(false);
					break;

				case 3:
					setWaitingVisible(false);

					// FileSharePath is set only for exports other than shapefiles; without it,
					// success is only announced.
					Bundle bundle = msg.getData();
					final String filePath = bundle.getString("FileSharePath");
					if (filePath != null && filePath.length() > 0)
					{
						LinearLayout linearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_custom_affirm_dialog, null);
						TextView extDescTextView = (TextView) linearLayout.findViewById(R.id.textView_Message);
						extDescTextView.setText(R.string.string_prompt_export_file_and_share);

						final CheckBox checkBox = (CheckBox) linearLayout.findViewById(R.id.checkBox_Affirm);
						// The checkbox starts at the saved share preference; the yes button writes
						// it back only when the user changed it.
						checkBox.setChecked(SystemConfig.getInstance().isExportShareApp());
						checkBox.setText(getString(R.string.string_share_third_party_software));

						MessageDialog alertDialog = new MessageDialog(GisEntityLibraryActivity.this,
								linearLayout,
								GisEntityLibraryActivity.this.getString(R.string.string_prompt),
								GisEntityLibraryActivity.this.getString(R.string.button_yes),
								GisEntityLibraryActivity.this.getString(R.string.button_no));
						alertDialog.setListener(new MessageDialog.OnButtonClickListener() {

							@Override
							public void onPositiveClick(View view,  DialogInterface dialog, int which)
							{
								if (SystemConfig.getInstance().isExportShareApp() != checkBox.isChecked())
								{
									SystemConfig.getInstance().setExportShareApp(checkBox.isChecked());
									SystemConfig.getInstance().saveConfig();
								}

								if (SystemConfig.getInstance().isExportShareApp())
								{
									Intent shareIntent = new Intent("android.intent.action.SEND");
									shareIntent.setType(filePath.endsWith(".jpg") ? "image/*" : "*/*");
									shareIntent.putExtra("android.intent.extra.SUBJECT", R.string.button_share);
									shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									shareIntent.putExtra("android.intent.extra.STREAM", AppHelper.getFileUri(GisEntityLibraryActivity.this, new File(filePath)));
									startActivity(Intent.createChooser(shareIntent, getTitle()));
								}
								else
								{
									Intent intent = new Intent();
									intent.setClass(GisEntityLibraryActivity.this, ShareDataUploadActivity.class);
									intent.putExtra("ShareFunctionType", FunctionType.TYPE_FUNCTION_FILE.getCode());
									intent.putExtra("ShareFilePath", filePath);
									startActivity(intent);
								}
							}
							// No leaves the exported file where it is and does nothing more.
							@Override
							public void onNegativeClick(View view,  DialogInterface dialog, int which)
							{

							}
						});
						alertDialog.show();
					}
					else
					{
						speakResource(R.string.string_prompt_export_file_succeed);
					}
					break;

				case 4:
					CustomWaittingLayout waitting = (CustomWaittingLayout) findViewById(R.id.waittingLayout);
					// Gives the wait text followed by the number, e.g. 40, and the percent sign is
					// appended after formatting.
					waitting.setLabel(TextUtil.format2("%s%d",
							GisEntityLibraryActivity.this.getString(R.string.toast_wait),
							msg.getData().getInt("Progress")) + "%");
					break;

				default:
					break;
			}
		}
	};

	/**
	 * The list order is the selectedFormatIndex the export switch reads back: 0 DXF, 1 XLSX, 2 and
	 * 3 the two shapefile kinds, 4 KML, 5 KMZ. Reordering here needs the same change in
	 * onActivityResult.
	 */
	private void startExportPicker()
	{
		Intent intent = new Intent(this, MxCadFileSelectActivity.class);
		ArrayList<String> supportTypes = new ArrayList<>();
		supportTypes.add(TextUtil.format2("%s(*.dxf)", AppHelper.getStringById(R.string.label_format_name_cad)));
		supportTypes.add(TextUtil.format2("%s(*.xlsx)", getString(R.string.label_format_name_gis_xls)));
		supportTypes.add(TextUtil.format2("%s(*.shp)", getString(R.string.label_format_name_gis_xyh_shp)));
		supportTypes.add(TextUtil.format2("%s(*.shp)", getString(R.string.label_format_name_gis_blh_shp)));
		supportTypes.add(TextUtil.format2("%s(*.kml)", getString(R.string.label_format_export_name_kml)));
		supportTypes.add(TextUtil.format2("%s(*.kmz)", getString(R.string.label_format_export_name_kml)));
		// Lets the user type an output file name; RootPath is the starting folder, and it depends
		// on the app configuration.
		intent.putExtra("InputNameEnable", true);
		intent.putExtra("GisExport", true);
		if(AppHelper.getConfig() == AppId.APP_ID_SURVEY_FOR_GEO)
            intent.putExtra("RootPath", ProjectManager.getInstance().getProjectExportPath());
		else
            intent.putExtra("RootPath", ProjectManager.getInstance().getExportPath());
		intent.putStringArrayListExtra("FileFormatList", supportTypes);
		// 225 is matched in onActivityResult to run the export.
		startActivityForResult(intent, 225);
	}

	/**
	 * Offers only shapefiles, starting in the project import folder; 234 is matched in
	 * onActivityResult to run the import.
	 */
	private void startImportPicker()
	{
		Intent intent = new Intent(this, FileSelectActivity.class);
		ArrayList<String> supportTypes = new ArrayList<>();
		supportTypes.add(TextUtil.format2("%s(*.shp)", getString(R.string.label_format_name_shp)));
		intent.putExtra("RootPath", ProjectManager.getInstance().getImportPath());
		intent.putStringArrayListExtra("FileFormatList", supportTypes);
		startActivityForResult(intent, 234);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		ViewPager mViewPager = (ViewPager) findViewById(R.id.viewPager_Fragment);

		// Every result, including 222 from a page's detail screen, goes to the visible page first.
		CommonV4Fragment codeFragment = adapter.getItem(mViewPager.getCurrentItem());

		// Results for requests a fragment started carry extra high bits; keeping the low 16 bits
		// restores the plain code before the comparisons below.
		requestCode &= 0xffff;
		codeFragment.onActivityResult(requestCode, resultCode, data);

		// 998 is the result code a picker returns with a selection; any other code, or no data,
		// stops here after the page has seen it.
		if (998 == resultCode && null != data)
		{						    
			if (requestCode == 225)
		    {
				final String rootPath = data.getStringExtra("RootPath");
				// Falls back to -1 when the index is missing, which takes the default case and is
				// reported as a failure.
				final int exportFormatId = data.getIntExtra("selectedFormatIndex", -1);

				boolean bResult = false;

				messageHandler.sendEmptyMessage(1);

				String textEncoding = SystemConfig.getInstance().getEffectiveTextEncoding();

				switch (exportFormatId)
				{
					// The DXF entry makes no export call here and is reported as a success.
					case 0:
						bResult = true;
						break;

					case 1:
						bResult = GisLayerManager.getInstance().exportToXlsx(rootPath, textEncoding);
						break;

					case 2:
					case 3:
					{
						// The shapefile exporter takes the path without its suffix, e.g.
						// /exports/roads.shp becomes /exports/roads; its flag is true only for
						// index 2.
						String exportFullPath = rootPath.substring(0, rootPath.length() - ".shp".length());

						bResult = GisLayerManager.getInstance().exportShapefiles(
								exportFullPath,
								textEncoding,
								(exportFormatId == 2));
						break;
					}

					case 4:
						bResult = GisLayerManager.getInstance().writeKmlFile(rootPath);
						break;

					case 5:
						bResult = GisLayerManager.getInstance().exportKmz(rootPath);
						break;

					default:
						break;
				}

				Bundle bundle = new Bundle();
				// Shapefile exports get no share path, so their success skips the share dialog.
				if (exportFormatId != 2 && exportFormatId != 3)
				{
					bundle.putString("FileSharePath", rootPath);
				}

				Message msg = new Message();
				// The bundle is attached either way, but only case 3 reads it.
				msg.what = bResult ? 3 : 2;
				msg.setData(bundle);
				messageHandler.sendMessage(msg);
		    }
			else if (requestCode == 234)
			{
				final String rootPath = data.getStringExtra("RootPath");
				
				if (GisLayerManager.getInstance().importShapefile(rootPath))
				{
					speakResource(R.string.string_prompt_import_file_succeed);
					
					// A successful import appends the new layer at the end, so the last index is
					// its position, and its page is appended to match (the pager and its tabs are
					// told of the new page).
					int libraryIndex = GisLayerManager.getInstance().getEntityCount() - 1;
					CodeTable library = GisLayerManager.getInstance().getEntity(libraryIndex);
					GisEntityLibraryFragment libraryFragment = new GisEntityLibraryFragment();
					libraryFragment.setLibrary(libraryIndex, library);
                    adapter.addFragment(libraryFragment);
                    adapter.notifyDataSetChanged();

                    if (libraryIndex < mViewPager.getChildCount())
                        mViewPager.setCurrentItem(libraryIndex);

                    // Tabs were hidden when the activity opened with one page; now there are at
                    // least two, so they are shown and the title reverts to the plain library
                    // label.
                    TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout_Fragment);
                    if (tabLayout.getVisibility() == View.GONE)
                    {
                        setTitleText(getString(R.string.surface_feature_library));
                        tabLayout.setVisibility(View.VISIBLE);
                    }

					if (adapter.getCount() > 3)
					{
						tabLayout.setTabMode(TabLayout.MODE_FIXED);
					}
				}
				else
				{
					speakResource(R.string.note_import_fail);
				}
			}
	    }
	}
}
