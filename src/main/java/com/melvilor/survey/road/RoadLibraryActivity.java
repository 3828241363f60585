/*
 * Lists the road design files in the road library and lets the user create, edit, import, share,
 * remove or open them, then hands the chosen road to stakeout. Intent extras set the stake type
 * and whether the screen returns to an already open survey. These extras decide the title, whether
 * items are editable and where exitActivity goes. Loading and importing run on plain threads and
 * report back through messageHandler codes, which update the waiting layout and the list on the UI
 * thread. Design edits go through StakeRoadManager, while the road used for stakeout is loaded
 * into RoadManager and calculated in message 10.
 */
package com.melvilor.survey.road;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonGridBaseActivity;
import com.melvilor.base.TextUtil;
import com.melvilor.base.custom.RoadItemAdapter2;
import com.melvilor.base.widget.CustomWaittingLayout;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.cloud.ShareDataUploadActivity;
import com.melvilor.cloud.FunctionType;
import com.melvilor.lineroadlib.ErrorType;
import com.melvilor.lineroadlib.MakeType;
import com.melvilor.lineroadlib.RoadStakeType;
import com.melvilor.project.config.RoadStakeoutConfig;
import com.melvilor.project.format.DataFormatImportActivityV2;
import com.melvilor.project.format.DataFormatImportActivityV2;
import com.melvilor.project.format.FormatType;
import com.melvilor.project.format.RoadFileManager;
import com.melvilor.survey.MainPointSurveyActivity;
import com.melvilor.survey.WorkMode;

import java.io.File;
import java.util.ArrayList;

public class RoadLibraryActivity extends CommonGridBaseActivity
{
	/**
	 * Rows shown by the adapter; reloadFileList rebuilds this same list object in place, so the
	 * adapter never needs a new list.
	 */
	private ArrayList<RoadFileItem>	roadItems	= new ArrayList<>();
	/**
	 * Null when the intent carries no RoadStakeMode extra; when set, a tap opens and calculates
	 * the road instead of using the base click behaviour.
	 */
	private RoadStakeType			roadStakeType = null;
	private boolean					returnToSurvey = false;
	/**
	 * Stakeout file that was open when the screen was entered from a point or transect survey;
	 * exitActivity reloads it if the user leaves without a usable new section list.
	 */
	private String					stakeoutFilePath = "";
	/**
	 * When false, the list shows only items whose paths are in RoadLibrary's path list, and delete
	 * just drops the path. When true, every library item is listed and delete may also remove the
	 * file.
	 */
	private boolean					allowFileDelete = false;
	
	@Override
	protected void setupAdapter() {
		setTitleText(getString(R.string.title_road_library));
		setTextById(R.id.button_Add, getString(R.string.button_new));

		setVisibilityById(R.id.button_Import, View.VISIBLE);
		setVisibilityById(R.id.button_OK, View.GONE);

		// With no path in the path list, the full library view with file deletion is used from the
		// start.
		if (RoadLibrary.getInstance().getPaths().isEmpty()) {
			allowFileDelete = true;
		}
		
		returnToSurvey = getIntent().getBooleanExtra("ReturnToSurveyMain", false);
		
		// -1 means no stake mode was given, which leaves roadStakeType null.
		int nStakeMode = getIntent().getIntExtra("RoadStakeMode", -1);
		if (nStakeMode >= 0)
		{
			roadStakeType = RoadStakeType.fromValue(nStakeMode);
			
			switch (roadStakeType)
			{
			case ROAD_STAKE_TYPE_POINT:
				setTitleText(getString(R.string.main_menu_survey_road_stakeout_point));
				
				// Only a returning survey needs the current file remembered, because only that
				// exit path restores it.
				if (returnToSurvey) {
					stakeoutFilePath = RoadManager.getInstance().getStakeoutFilePath();
				}
				
				break;
			case ROAD_STAKE_TYPE_TRANSECT:
				setTitleText(getString(R.string.main_menu_survey_road_measure_cross_section));
				
				if (returnToSurvey) {
					stakeoutFilePath = RoadManager.getInstance().getStakeoutFilePath();
				}
				
				break;
			case ROAD_STAKE_TYPE_WAY:
			case ROAD_STAKE_TYPE_ASSIST_ROAD:
				setTitleText(getString(R.string.main_menu_survey_road_stakeout_construction));
				break;
			case ROAD_STAKE_TYPE_CROSS_SECTION:
				setTitleText(getString(R.string.main_menu_survey_road_stakeout_cross_section));
				break;
			default:
				break;
			}
		}

		try {
			if (null == selectionManager) {
				selectionManager = new RoadItemAdapter2(this, this, roadItems);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		
		// A screen opened to pick a road for a running survey does not allow editing.
		selectionManager.setEditable(!returnToSurvey);
		
		gridView.setAdapter(selectionManager);

		// Called after the adapter is attached, since reloadFileList also resets the adapter's
		// selection.
		reloadFileList();
		
		// 直接计算
		if (null != roadStakeType && !returnToSurvey
			&& 1 == RoadLibrary.getInstance().getPaths().size()) 
		{
			// Runs only with a stake type, on a fresh (not returning) entry and with exactly one
			// path in the library; that road is then loaded and calculated without waiting for a
			// tap.
			new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							messageHandler.sendEmptyMessage(1);
							
							// On failure only message 2 is sent, which hides the waiting layout
							// and leaves the list for a manual choice.
							if (!RoadManager.getInstance().loadFile(RoadLibrary.getInstance().getPaths().get(0))) {
								messageHandler.sendEmptyMessage(2);
								return;
							}
							
							// Message 10 runs the calculation on the UI thread with the road just
							// loaded into RoadManager.
							messageHandler.sendEmptyMessage(10);
						}
					}).start();			
		}
	}

	@Override
	protected void onAddItem() {
		Intent intentDataFormat = new Intent();
		
		intentDataFormat.setClass(this, RoadDesignActivity.class);

		// Cleared so the design screen starts from an empty road; its result comes back to
		// onActivityResult under the button_Add request code.
		StakeRoadManager.getInstance().clear();

		startActivityForResult(intentDataFormat, R.id.button_Add);
	}

	@Override
	protected void deleteItem(int position) {
	}

	@Override
	protected void deleteItems(ArrayList<Integer> itemsToDelete) {
	}

	@Override
	public void onItemEdit() {
		int currentPosition = selectionManager.getSelectedPosition();
		if (currentPosition < 0) {
			return;
		}
		
		RoadFileItem roadFileItem = (RoadFileItem) selectionManager.getItem(currentPosition);
		
		// The design screen works on StakeRoadManager's data, so the file is loaded there first. A
		// file that cannot be loaded is removed from the library at this position, and the list is
		// rebuilt.
		if (!StakeRoadManager.getInstance().loadFile(roadFileItem.getFilePath())) {
			clearTextById(R.string.string_prompt_file_select_not_exist);
			RoadLibrary.getInstance().removeItemAt(currentPosition);
			reloadFileList();
			return;
		}
		
		Intent intentDataFormat = new Intent();
		
		intentDataFormat.setClass(this, RoadDesignActivity.class);
		// Position is sent back in the result so onActivityResult can update the same row.
		intentDataFormat.putExtra("Position", currentPosition);
		intentDataFormat.putExtra("filePath", roadFileItem.getFilePath());
		
		startActivityForResult(intentDataFormat, R.id.button_Edit);
	}

	@Override
	public void onItemDelete() {
		final int currentPosition = selectionManager.getSelectedPosition();
		if (currentPosition < 0) {
			return;
		}
		
		final RoadFileItem roadFileItem = (RoadFileItem) selectionManager.getItem(currentPosition);
		if (null == roadFileItem) {
			clearTextById(R.string.string_prompt_select_item);
			return;
		}
		
		// In the path-only view a delete removes only the path; the library item and the file
		// stay.
		if (!allowFileDelete) {
			RoadLibrary.getInstance().removePath(roadFileItem.getFilePath());
			reloadFileList();
			return;
		}
		
		LinearLayout dialogLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_custom_delete_dialog, null);
		
		final CheckBox deleteFileCheck = (CheckBox) dialogLayout.findViewById(R.id.checkBox_DeleteFile);
		// Deleting the file on disk is preselected; unticking it keeps the file and removes only
		// the library entry.
		deleteFileCheck.setChecked(true);
		
		MessageDialog dialog = new MessageDialog(this, dialogLayout, getString(R.string.string_prompt), getString(R.string.button_yes), getString(R.string.button_no), false);
		dialog.setListener(new MessageDialog.OnButtonClickListener() {
			@Override
			public void onPositiveClick(View view, DialogInterface dialog, int which) {
				if (deleteFileCheck.isChecked()) {
					File sourcename = new File(roadFileItem.getFilePath());
					if (sourcename.exists()) {
						sourcename.delete();
					}
				}

				// Runs whether or not the file was deleted, with the file path as the key.
				RoadLibrary.getInstance().removeItemByName(roadFileItem.getFilePath());
				
				reloadFileList();
			}

			@Override
			public void onNegativeClick(View view, DialogInterface dialog, int which) {
				// Cancelling only clears the selection; nothing is removed.
				selectionManager.setSelectedPosition(-1);
			}
		});
			
		dialog.show();
	}	
	
	@Override
	protected void shareItems()
	{
	}
	
	@Override
	protected void importItems() {
		Intent intentDataFormat = new Intent();
		
		if (AppHelper.getConfig().isNotMiniSurvey()) {
			intentDataFormat.setClass(this, DataFormatImportActivityV2.class);
		} else {
			intentDataFormat.setClass(this, DataFormatImportActivityV2.class);
		}
		
		// The import screen gets RoadFileManager's current format code; its choice comes back in
		// onActivityResult under button_Import.
		intentDataFormat.putExtra("DataFormatType", RoadFileManager.getInstance().getFormatType().getCode());		

		startActivityForResult(intentDataFormat, R.id.button_Import);
	}

	@Override
	protected void exportItems() {
		
	}
	
	@Override
	protected void openItem(final int position) {
		// In stakeout mode without a stake type, the road is loaded for checking rather than for
		// stakeout. It is added to the path list and RoadCheckCalculateActivity is opened.
		if (AppHelper.getConfig().isStakeoutMode() && null == roadStakeType) {
			RoadFileItem roadFileItem = (RoadFileItem) selectionManager.getItem(position);
			
			if (!StakeRoadManager.getInstance().loadFile(roadFileItem.getFilePath())) {
				clearTextById(R.string.string_prompt_file_select_not_exist);
				RoadLibrary.getInstance().removeItemAt(position);
				reloadFileList();
				return;
			} 
			
			RoadLibrary.getInstance().addPath(roadFileItem.getFilePath());
			
			Intent intent = new Intent(AppHelper.currentActivity, RoadCheckCalculateActivity.class);
			
			intent.putExtra("PointCheck", true);
			
			startActivityForResult(intent, R.id.button_Apply);
			
			return;
		}
		
		// Every other case loads the road into RoadManager off the UI thread. A load failure
		// removes the item and sends 9; success sends 10 to calculate.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				RoadFileItem roadFileItem = (RoadFileItem) selectionManager.getItem(position);
				messageHandler.sendEmptyMessage(1);
				
				if (!RoadManager.getInstance().loadFile(roadFileItem.getFilePath())) {
					RoadLibrary.getInstance().removeItemAt(position);
					messageHandler.sendEmptyMessage(9);
					return;
				}
				
				messageHandler.sendEmptyMessage(10);
			}
		}).start();		
	}	

	@Override
	protected void confirmSelection() {
	}

	@Override
	protected void toggleBatchMode() {
	}	
	
	@Override
	public void onItemClicked(int position) {
		// In the path-only view, tapping a row with an empty name switches the list to the full
		// library view instead of opening anything.
		if (!allowFileDelete) {
			RoadFileItem roadFileItem = (RoadFileItem) selectionManager.getItem(position);
			if (roadFileItem != null && roadFileItem.name.isEmpty()) {
				allowFileDelete = true;
				reloadFileList();
				return;
			}
		}
		
		// Without a stake type the base class handles the click; with one, a single tap opens and
		// calculates the road.
		if (null == roadStakeType)
		{
			super.onItemClicked(position);
			return;
		}
		openItem(position);
	}

	/**
	 * Background threads post their codes here, so list and waiting-layout updates run on the
	 * thread that created the handler.
	 */
	private Handler messageHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1: // start waiting
				setWaitingVisible(true);
				break;
			case 2: // stop waiting
				setWaitingVisible(false);
				break;
			case 3: // refresh list
				reloadFileList();
				break;
			case 5: // import success
				reloadFileList();
				clearTextById(R.string.string_prompt_import_file_succeed);
				((CustomWaittingLayout) findViewById(R.id.waittingLayout))
						.setVisibility(View.GONE);
				break;
			case 6: // import fail
				clearTextById(R.string.note_import_fail);
				((CustomWaittingLayout) findViewById(R.id.waittingLayout))
						.setVisibility(View.GONE);
				break;
			case 9: // 文件不存在
				reloadFileList();
				setWaitingVisible(false);
				clearTextById(R.string.string_prompt_file_select_not_exist);
				break;
				
			case 10: // 计算道路参数
				{
					// Calculates the road loaded into RoadManager with the integral-mark make type
					// and the arguments -1.0 and 0.0. ERROR_TYPE_LENGTH_INVALID is accepted like
					// success; any other error stops here with a prompt.
					ErrorType calculateResult = RoadManager.getInstance().designCalculate(MakeType.MAKE_TYPE_INTEGRAL_MARK, -1.0, 0.0);
					
					setWaitingVisible(false);

					if (ErrorType.SUCCEED != calculateResult && ErrorType.ERROR_TYPE_LENGTH_INVALID != calculateResult) {
						clearTextById(R.string.string_prompt_line_calculate_error);
						break;
					}

					// In stakeout mode roadStakeType is not null here: openItem handles the null
					// case itself without sending 10, and the direct calculation in setupAdapter
					// requires a type.
					if (AppHelper.getConfig().isStakeoutMode()) {
						// 道路放样
						switch (roadStakeType) 
						{
						case ROAD_STAKE_TYPE_POINT:
							// If a point list already exists, the stake type is set and the screen
							// is left. Otherwise the node list screen is opened to pick a node,
							// and its result returns under FUNCTION_TYPE_STAKE_ROAD.
							if (RoadManager.getInstance().getPointList().getSectionCount() > 0) {
								RoadManager.getInstance().setStakeType(roadStakeType);
								exitActivity();
								break;
							}
							
							Intent intent = new Intent(RoadLibraryActivity.this, RoadStakePointNodeListActivity.class);
							startActivityForResult(intent, com.melvilor.survey.display.FunctionType.FUNCTION_TYPE_STAKE_ROAD.getId());
							break;
							
						case ROAD_STAKE_TYPE_TRANSECT:
							// Same as the point case, but for the transect list.
							if (RoadManager.getInstance().getTransectList().getSectionCount() > 0) {
								RoadManager.getInstance().setStakeType(roadStakeType);
								exitActivity();
								break;
							}
							
							Intent intentTransect = new Intent(RoadLibraryActivity.this, RoadStakeTransectNodeListActivity.class);
							startActivityForResult(intentTransect, com.melvilor.survey.display.FunctionType.FUNCTION_TYPE_STAKE_ROAD.getId());
							break;
							
						default:
							RoadManager.getInstance().setStakeType(roadStakeType);
							exitActivity();
							break;
						}
					}
					else {
						// Outside stakeout mode the stake type comes from the saved stakeout
						// config, not from the intent.
						RoadManager.getInstance().setStakeType(RoadStakeoutConfig.getInstance().getRoadStakeType());
						exitActivity();
					}
				}
				break;
			default:
				break;
			}
		}
	};
	
	private void exitActivity() {
		// A fresh entry starts the main survey in road stakeout mode; a returning one reports
		// result 100 to the survey that opened it.
		if (!returnToSurvey) {
			Intent intent1 = new Intent(this, MainPointSurveyActivity.class);
			intent1.putExtra("SurveyWordModeId", WorkMode.WORK_MODE_STAKEOUT_ROAD.getCode());
			startActivity(intent1);
		}
		else {
			if (roadStakeType == RoadStakeType.ROAD_STAKE_TYPE_POINT )
			{
				// If the new road has no point sections, the file that was open before this screen
				// is loaded again, so the survey keeps a point list.
				if (RoadManager.getInstance().getPointList().getSectionCount() <= 0 && !stakeoutFilePath.isEmpty()) {
					RoadManager.getInstance().loadFile(stakeoutFilePath);
				}
			}
			else if (roadStakeType == RoadStakeType.ROAD_STAKE_TYPE_TRANSECT )
			{
				if (RoadManager.getInstance().getTransectList().getSectionCount() <= 0 && !stakeoutFilePath.isEmpty()) {
					RoadManager.getInstance().loadFile(stakeoutFilePath);
				}
			}			
			
			setResult(100);

		}
		
		// The library is saved on both exit paths before finishing.
		RoadLibrary.getInstance().saveItems();
		
		super.finish();
	}

	/**
	 * Rebuilds roadItems in two steps. First come the library items for each path in path-list
	 * order, skipping paths with no item. Then, when the counts differ, either the rest of the
	 * library or one blank row is added. Example: 3 library items and 1 path give 1 row. With
	 * allowFileDelete the 2 others are appended, for 3 rows; otherwise one new RoadFileItem is
	 * added, for 2 rows, unless the adapter is in selection mode.
	 */
	private void reloadFileList() {
		roadItems.clear();

		ArrayList<String> filePathList = RoadLibrary.getInstance().getPaths();
		for (int i = 0; i < filePathList.size(); i++) {
			RoadFileItem roadFileItem = RoadLibrary.getInstance().findItem(
					filePathList.get(i));
			if (roadFileItem != null) {
				roadItems.add(roadFileItem);
			}
		}

		// Counts match when every library item already has a path, so nothing extra is added.
		boolean bItemMatch = (roadItems.size() == RoadLibrary.getInstance().getItemCount());

		if (allowFileDelete && !bItemMatch) {
			for (int i = 0; i < RoadLibrary.getInstance().getItemCount(); i++) {
				RoadFileItem roadFileItem = RoadLibrary.getInstance().getItem(i);

				if (!filePathList.contains(roadFileItem.getFilePath())) {
					roadItems.add(roadFileItem);
				}
			}

			// After appending, the list holds every library item, so no blank row is added.
			bItemMatch = true;
		}

		if (!bItemMatch && !selectionManager.isSelectionMode())
			roadItems.add(new RoadFileItem());

		// Row order may have changed, so any old selection index is cleared.
		selectionManager.setSelectedPosition(-1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 998 with data carries a choice; other results are ignored, except the
		// returning-survey case at the end.
		if (resultCode == 998 && data != null) {
			if (requestCode == com.melvilor.survey.display.FunctionType.FUNCTION_TYPE_STAKE_ROAD.getId()) {
				// When AutoSelected is true, RoadManager keeps its own index; otherwise
				// SelectedPosition is applied to the point or transect list. A missing
				// RoadStakeMode falls back to ROAD_STAKE_TYPE_WAY.
				boolean bAuto = data.getBooleanExtra("AutoSelected", false);
				int position = data.getIntExtra("SelectedPosition", -1);
				
				int stakeType = data.getIntExtra("RoadStakeMode", RoadStakeType.ROAD_STAKE_TYPE_WAY.getValue());
				RoadManager.getInstance().setStakeType(RoadStakeType.fromValue(stakeType));
				
				switch (RoadStakeType.fromValue(stakeType)) {
				case ROAD_STAKE_TYPE_POINT:
					if (!bAuto) {
						RoadManager.getInstance().setPointIndex(position);
					}
					break;
				case ROAD_STAKE_TYPE_TRANSECT:
					if (!bAuto) {
						RoadManager.getInstance().setTransectIndex(position);
					}
					break;
				default:
					break;
				}
				
				exitActivity();
				return;
			}
			
			if (requestCode == R.id.button_Add) {
				// The new entry's summary fields are copied from StakeRoadManager, which still
				// holds the road the design screen saved to filePath.
				RoadFileItem roadFileItem = new RoadFileItem();
				roadFileItem.filePath = data.getStringExtra("filePath");
				roadFileItem.name = StakeRoadManager.getInstance().getRoadName();
				roadFileItem.designType = StakeRoadManager.getInstance().getRoadDesignType();
				roadFileItem.itemCount = StakeRoadManager.getInstance().getDesignItemCount();
				roadFileItem.vtcSectionCount = StakeRoadManager.getInstance().getVtcSectionCount();
				roadFileItem.totalLength = StakeRoadManager.getInstance().getTotalLength();
				roadFileItem.brokenChainCount = StakeRoadManager.getInstance().getBrokenChainCount();
				roadFileItem.crossSectionCount = StakeRoadManager.getInstance().getCrossSectionCount();
				roadFileItem.roadSectionCount = StakeRoadManager.getInstance().getRoadSectionCount();
				roadFileItem.slopeSectionCount = StakeRoadManager.getInstance().getSlopeCrossSectionCount();
				roadFileItem.roadBridgeCount = StakeRoadManager.getInstance().getRoadBridgeCount();
				roadFileItem.conicalSlopeCount = StakeRoadManager.getInstance().getConicalSlopeCount();

				RoadLibrary.getInstance().addItem(roadFileItem);
				RoadLibrary.getInstance().saveItems();

				StakeRoadManager.getInstance().clear();
				
				reloadFileList();
				
				return;
			}
			
			if (requestCode == R.id.button_Edit) {
				int position = data.getIntExtra("Position", -1);
				// Position comes from onItemEdit; a value outside the current rows is ignored.
				if (position < 0 || position >= roadItems.size()) {
					return;
				}
				RoadFileItem roadFileItem = (RoadFileItem) selectionManager.getItem(position);
				roadFileItem.filePath = data.getStringExtra("filePath");
				roadFileItem.name = StakeRoadManager.getInstance().getRoadName();
				roadFileItem.designType = StakeRoadManager.getInstance().getRoadDesignType();
				roadFileItem.itemCount = StakeRoadManager.getInstance().getDesignItemCount();
				roadFileItem.vtcSectionCount = StakeRoadManager.getInstance().getVtcSectionCount();
				roadFileItem.totalLength = StakeRoadManager.getInstance().getTotalLength();
				roadFileItem.brokenChainCount = StakeRoadManager.getInstance().getBrokenChainCount();
				roadFileItem.crossSectionCount = StakeRoadManager.getInstance().getCrossSectionCount();
				roadFileItem.roadSectionCount = StakeRoadManager.getInstance().getRoadSectionCount();
				roadFileItem.slopeSectionCount = StakeRoadManager.getInstance().getSlopeCrossSectionCount();
				roadFileItem.roadBridgeCount = StakeRoadManager.getInstance().getRoadBridgeCount();
				roadFileItem.conicalSlopeCount = StakeRoadManager.getInstance().getConicalSlopeCount();
				// The edited row object is changed in place, so saving the library stores it;
				// updateSummary is called only after every field is set.
				roadFileItem.updateSummary();
				
				RoadLibrary.getInstance().saveItems();

				StakeRoadManager.getInstance().clear();
				
				reloadFileList();
				
				return;
			}				

			if (requestCode == R.id.button_Import) {
				// Read into finals so the import thread can use them.
				final int formatKeyId = data.getIntExtra("FormatKeyId", -1);
				final String rootPath = data.getStringExtra("RootPath");
				
				new Thread(new Runnable() {
					@Override
					public void run() {
						File sourcename = new File(rootPath);
						// A missing file ends the thread without any message.
						if (!sourcename.exists()) {
							return;
						}
						
						// A file already in the library is not imported again; its path is only
						// added back to the path list.
						if (RoadLibrary.getInstance().findItem(rootPath) != null) {
							RoadLibrary.getInstance().addPath(rootPath);
							messageHandler.sendEmptyMessage(3);
							return;
						}
						
						messageHandler.sendEmptyMessage(1);

						String filepath = rootPath;
						String roadName = sourcename.getName();
						// The road name is the file name up to its first dot, e.g. "North.v2.dxf"
						// gives "North"; a name starting with a dot is kept whole.
						if (roadName.indexOf('.') > 0) {
							roadName = roadName.substring(0, roadName.indexOf('.'));
						}

						// Variant starts at 0. For XML the loop below raises it by one per pass
						// and imports again until importFileByFormat returns false, so one file
						// can yield several items; other formats give exactly one.
						RoadFileManager.getInstance().setVariant(0);						
						if (!RoadFileManager.getInstance().importFileByFormat(formatKeyId, filepath)) {
							messageHandler.sendEmptyMessage(6);
							return;
						}
						
						int n = 0;
						do {
							RoadFileItem roadFileItem = new RoadFileItem();
							roadFileItem.name = StakeRoadManager.getInstance().getRoadName();
							
							// An imported road without a name takes the file-based name.
							if (roadFileItem.name.isEmpty()) {
								roadFileItem.name = roadName;
							}
							
							//如果是，rob类型，就原始路面保存
							if (filepath.toLowerCase().endsWith(".rob")) {
								
								// A path under RoadFileManager's temp dir is stored with that
								// prefix replaced by "@"; any other path is kept as is.
								if (filepath.indexOf(RoadFileManager.getInstance().getTempDir()) == 0) {
									roadFileItem.filePath = filepath.replace(RoadFileManager.getInstance().getTempDir(), "@");
								}
								else {
									roadFileItem.filePath = filepath;
								}
							}
							// 其他格式另存为 rob 文件，文件名重复时追加序号
							else {
								// Other formats are saved as a new .rob file under "@". Example:
								// with "@/North.rob" present, "@/North_1.rob" is tried, then
								// "@/North_2.rob", and the first free one also renames the road to
								// "North_1" or "North_2". The suffixed names use the file-based
								// name, even when the imported road had its own name.
								roadFileItem.filePath = TextUtil.format2("@/%s.rob", roadFileItem.name);
								
								int count = 0;
								File checkFile = new File(roadFileItem.getFilePath());
								while (checkFile.exists()) {
									count++;
									roadFileItem.filePath = TextUtil.format2("@/%s_%d.rob", roadName, count);
									roadFileItem.name = TextUtil.format2("%s_%d", roadName, count);
									
									checkFile = new File(roadFileItem.getFilePath());
								}
								
								// The road is saved under its final name, so the file and the item
								// agree.
								StakeRoadManager.getInstance().setRoadName(roadFileItem.name);
								StakeRoadManager.getInstance().saveFile(roadFileItem.getFilePath());
							}

							roadFileItem.slopeSectionCount = StakeRoadManager.getInstance().getSlopeCrossSectionCount();
							roadFileItem.designType = StakeRoadManager.getInstance().getRoadDesignType();
							roadFileItem.itemCount = StakeRoadManager.getInstance().getDesignItemCount();
							roadFileItem.vtcSectionCount = StakeRoadManager.getInstance().getVtcSectionCount();
							roadFileItem.brokenChainCount = StakeRoadManager.getInstance().getBrokenChainCount();
							roadFileItem.crossSectionCount = StakeRoadManager.getInstance().getCrossSectionCount();
							roadFileItem.roadSectionCount = StakeRoadManager.getInstance().getRoadSectionCount();
							roadFileItem.totalLength	= StakeRoadManager.getInstance().getTotalLength();				
							roadFileItem.roadBridgeCount = StakeRoadManager.getInstance().getRoadBridgeCount();
							roadFileItem.conicalSlopeCount = StakeRoadManager.getInstance().getConicalSlopeCount();
							
							RoadLibrary.getInstance().addItem(roadFileItem);
							
							// Cleared after each item, so the next variant starts empty.
							StakeRoadManager.getInstance().clear();
							
							if (formatKeyId != FormatType.FormatType_XML.getCode()) {
								break;
							}
							
							RoadFileManager.getInstance().setVariant(++n);
						}
						while (RoadFileManager.getInstance().importFileByFormat(formatKeyId, filepath));
						
						// Saved once after all variants; message 5 then refreshes the list and
						// hides the waiting layout.
						RoadLibrary.getInstance().saveItems();
						
						messageHandler.sendEmptyMessage(5);
					}
				}).start();
				
				return;
			}
		}
		else if (returnToSurvey && requestCode == com.melvilor.survey.display.FunctionType.FUNCTION_TYPE_STAKE_ROAD.getId())
		{
			// A returning survey that leaves the node list without a choice still exits, which
			// restores its earlier file and returns 100.
			exitActivity();
		}
	}

	@Override
	public void onItemShare() {
		int currentPosition = selectionManager.getSelectedPosition();
		if (currentPosition < 0) {
			return;
		}
		
		RoadFileItem roadFileItem = (RoadFileItem) selectionManager.getItem(currentPosition);
		
		Intent intentDataShare =new Intent();
		intentDataShare.setClass(RoadLibraryActivity.this, ShareDataUploadActivity.class);
		// The share screen is told this is a road file and which path to upload.
		intentDataShare.putExtra("ShareFunctionType", FunctionType.TYPE_FUNCTION_FILE_ROAD.getCode());
		intentDataShare.putExtra("ShareFilePath", roadFileItem.getFilePath());
		
		startActivityForResult(intentDataShare, R.id.button_Share);
	};
}
