/*
 * Shows the polylines held by the shared LineStakeout manager in a grid and routes add, insert,
 * edit, delete, import, export and share through child activities started for result.
 * polylineItems is a copy of lineManager's list, rebuilt by reloadPolylineItems after each change,
 * so changes go to lineManager first and then to the copy. Import and export run on background
 * threads and report through messageHandler, whose codes drive the waiting indicator and the
 * result prompts. Choosing a line sets up LineStakeout and then either opens the survey screen or,
 * when launched with ReturnToSurveyMain, closes with result 100.
 */
package com.melvilor.survey.stakeout;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonGridBaseActivity;
import com.melvilor.base.TextFileAccess;
import com.melvilor.base.TextUtil;
import com.melvilor.base.custom.PolylineListAdapter;
import com.melvilor.cloud.FunctionType;
import com.melvilor.cloud.ShareDataUploadActivity;
import com.melvilor.lineroadlib.MakeType;
import com.melvilor.lineroadlib.tagPolylineItem;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.format.DataFormatExportActivity;
import com.melvilor.project.format.DataFormatExportActivityV2;
import com.melvilor.project.format.DataFormatImportActivityV2;
import com.melvilor.project.format.FormatCategory;
import com.melvilor.project.format.LineDataImportActivity;
import com.melvilor.project.format.LineFormatManager;
import com.melvilor.project.format.PointFileFormat2;
import com.melvilor.software.settings.StakeoutSettings;
import com.melvilor.survey.MainPointSurveyActivity;
import com.melvilor.survey.WorkMode;

import app.cad.entity.PointEntity;

import java.util.ArrayList;

public class StakeoutLineLibraryActivity extends CommonGridBaseActivity {
	/**
	 * Read from the launching intent. When true, items are read-only, the arrow setting is passed
	 * on when a line is opened, and choosing a line closes back to the caller instead of starting
	 * the survey screen.
	 */
	private boolean		returnToSurveyMain 	= 	false;

	/**
	 * Holds the same items as lineManager in the same order, so a grid position indexes both lists
	 * alike.
	 */
	private ArrayList<tagPolylineItem>		polylineItems			= 	new ArrayList<tagPolylineItem>();
	PolylineStakeLineManage						lineManager				=	null;

	@Override
	protected void setupAdapter() {
		shareEnabled = true;

		setVisibilityById(R.id.button_Import, View.VISIBLE);
		setVisibilityById(R.id.button_Export, View.VISIBLE);
		setVisibilityById(R.id.button_OK, View.GONE);
		
		setTitleText(getString(R.string.title_line_library));
		
		lineManager = LineStakeout.getInstance();

        Intent intent = getIntent();
        
        returnToSurveyMain 	= intent.getBooleanExtra("ReturnToSurveyMain", false);
		
        // If the adapter cannot be created, setup stops before the grid gets an adapter and before
        // any items are loaded.
        try {
			if (null == selectionManager) {
				selectionManager = new PolylineListAdapter(this, this, polylineItems);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		selectionManager.setEditable(!returnToSurveyMain);

		gridView.setAdapter(selectionManager);

		reloadPolylineItems();
	}

	@Override
	protected void toggleBatchMode() {
		
	}

	@Override
	protected void confirmSelection() {
	}

	private void closeActivity() {
    	lineManager.onReset();

		super.finish();
	}
	
	@Override
	protected void onAddItem()
	{
		Intent intent = new Intent();
		intent.setClass(this, EditLineItemActivity.class);
		intent.putExtra("EditMode", false);
		intent.putExtra("AddParallelLine", false);
		intent.putExtra("Position", lineManager.size());
		//	里程已存在的线最大里程 + 线长
		if (0 < lineManager.size()) {
			// The new line starts where the last line ends. For example, mileage 50 with length 20
			// gives 70; with an empty list no StartMileage is sent.
			tagPolylineItem item = lineManager.get(lineManager.size() - 1);
			
			intent.putExtra("StartMileage", item.getMileage() + item.getLengthValue());	
		}
		startActivityForResult(intent, R.id.button_Add);
	}
	
	@Override
	protected void deleteItem(int position)
	{
		lineManager.remove(position);
		reloadPolylineItems();
	}
	
	@Override
	public void openItem(int position) {
		if (position < 0)
			return;
		tagPolylineItem item = polylineItems.get(position);

		Intent intent = new Intent();
		intent.putExtra("Position", position);
		intent.setClass(this, LineStakeoutSettingActivity.class);
		
		if (returnToSurveyMain) {
			intent.putExtra("AutoStakePoint", StakeoutSettings.getInstance().isArrowEnabled());
		}
		intent.putExtra("StakeMileage", item.getMileage());
		intent.putExtra("MinMileage", item.getMileage());
		intent.putExtra("Length", item.getLengthValue());
		// Slope length from the horizontal length and the height difference; 3 and 4 give 5.
		intent.putExtra("Length3D", Math.sqrt(item.getLengthValue() * item.getLengthValue() + item.getHeightDiffValue() * item.getHeightDiffValue()));
		
		// Using button_OK as the request code sends the result to the line-selection branch of
		// onActivityResult.
		startActivityForResult(intent, R.id.button_OK);
	}
	
	@Override
	public void onItemEdit() {
		int index = selectionManager.getSelectedPosition();
		if (index < 0)
			return;
		
		tagPolylineItem item = polylineItems.get(index);
		
		Intent intent = new Intent();
		intent.setClass(this, EditLineItemActivity.class);
		intent.putExtra("EditMode", true);
		intent.putExtra("AddParallelLine", false);
		intent.putExtra("Position", index);
		intent.putExtra("PolylineItem", item.toString());
		startActivityForResult(intent, R.id.button_Edit);
	}
	
	@Override
	public void onItemShare()
	{
		int index = selectionManager.getSelectedPosition();
		if (index < 0)
			return;
		
		// Opens the editor in add mode to insert a new line at the selected index, starting its
		// mileage where the preceding line ends; at index 0 no start mileage is sent.
		Intent intent = new Intent();
		intent.setClass(this, EditLineItemActivity.class);
		intent.putExtra("EditMode", false);
		intent.putExtra("AddParallelLine", false);
		intent.putExtra("Position", index);
		//	里程已存在的线最大里程 + 线长
		if (0 < index) {
			tagPolylineItem item = polylineItems.get(index - 1);
			intent.putExtra("StartMileage", item.getMileage() + item.getLengthValue());	
		}
		
		startActivityForResult(intent, R.id.button_Add);
	}
	
	@Override
	protected void deleteItems(ArrayList<Integer> indexsList)
	{
		// Removing from the last index down keeps the lower indices valid, provided the list is in
		// ascending order.
		for(int i = indexsList.size() - 1; i >= 0; --i)
		{
			lineManager.remove(indexsList.get(i).intValue());
		}
		reloadPolylineItems();
	}
	
	private void reloadPolylineItems() {
		polylineItems.clear();

		for (int i = 0; i < lineManager.size(); ++i) {
			tagPolylineItem polylineItem = lineManager.get(i);
			polylineItems.add(polylineItem);
		}
		
		// Clears the selection, since old positions may no longer match the rebuilt list.
		selectionManager.setSelectedPosition(-1);
	}

	@Override
	public void finish() {
		// A true return means batch mode was only left, and the screen stays open.
		if (clearBatchMode()) {
			return;
		}
		
		// When not returning to the survey screen, leaving this screen deselects any line.
		if (!returnToSurveyMain) {
			lineManager.onLineSelected(-1);
		}
		
		// closeActivity calls super.finish directly, so this override is not entered again.
		closeActivity();
	}

	@Override
	protected void exportItems() {
		// Exporting an empty list shows the failure prompt and opens no export screen.
		if (polylineItems.size() < 1) {
    		clearTextById(R.string.string_prompt_export_file_failed);
    		return;
    	}

		LineFormatManager.getInstance().setLineItems(polylineItems);
		
		Intent intent = new Intent();
		intent.putExtra("DataFormatType", LineFormatManager.getInstance().getFormatType().getCode());
		// Configurations that are not the mini survey use the V2 export screen; the same check
		// picks the import screen below.
		if (AppHelper.getConfig().isNotMiniSurvey()) {
			intent.setClass(this, DataFormatExportActivityV2.class);
		}
		else {
			intent.setClass(this, DataFormatExportActivity.class);
		}
		startActivityForResult(intent, R.id.button_Export);		
	}
	
	@Override
	protected void importItems() {
		Intent intent = new Intent();
		intent.putExtra("DataFormatType", FormatCategory.FORMAT_TYPE_LINE_DATA_IMPORT.getCode());
		if (AppHelper.getConfig().isNotMiniSurvey()) {
			intent.setClass(this, DataFormatImportActivityV2.class);
		}
		else {
			intent.setClass(this, LineDataImportActivity.class);
		}
		startActivityForResult(intent, R.id.button_Import);		
	}
	
	@Override
	protected void shareItems() {
		ArrayList<Integer> indexsList = selectionManager.getSelectedPositions();
		String content = "";
		String filePath = "";
		// Items are joined with CRLF until the text passes 256 characters. At that point a cache
		// file named by the MD5 hex of the text so far takes over. For example, three
		// 100-character items give 304 characters, so the loop stops on its fourth pass.
		for (int i = 0; i < indexsList.size(); ++i) {
			//	内容过长时改为分享文件
			if (content.length() > 256) {
				filePath = TextUtil.format2("%s/%s", ProjectManager.getInstance().getCachePath(), TextUtil.md5Hex(content));
				break;
			}
			
			tagPolylineItem item = polylineItems.get(indexsList.get(i));
			
			if (!content.isEmpty()) {
				content += "\r\n";
			}
			
			content += item.toString();
		}
		
		if (filePath.length() > 0) {
			TextFileAccess fileAccess = new TextFileAccess(filePath);
			
			if (fileAccess.openForWrite()) {
				// The inline text keeps its first items plus a marker, while the file holds every
				// selected item, one per line.
				content += "\r\n......\r\n......";
				
				for (int i = 0; i < indexsList.size(); ++i) {
					tagPolylineItem item = polylineItems.get(indexsList.get(i));
					fileAccess.writeString(TextUtil.format2("%s\r\n", item.toString()));
				}
				
				fileAccess.closeStreams();
			}
			else {
				// If the file cannot be opened, only the inline text is shared.
				filePath = "";
			}
		}
		
		
		Intent intent = new Intent();
		intent.setClass(this, ShareDataUploadActivity.class);
		intent.putExtra("ShareFunctionType", FunctionType.TYPE_FUNCTION_LINE_LIST.getCode());
		intent.putExtra("ShareContent", content);
		if (filePath.length() > 0) {
			intent.putExtra("ShareFilePath", filePath);
		}
		startActivityForResult(intent, R.id.button_Share);
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        // Acts only on result code 998 with a non-null intent; every other result is ignored.
        if(998 != resultCode || intent == null)
        {
        	return;
        }
        
        if (requestCode == R.id.button_OK)	//	选择线
        {
        	int position = intent.getIntExtra("Position", -1);
    		boolean  isNodeMode         	=	intent.getBooleanExtra("StakePoint", false);
    		double   stakeMileage			=	intent.getDoubleExtra("StakeMileage", 0.0);
    		double   stakeOffset        	= 	intent.getDoubleExtra("StakeOffset", 0.0);
    		double   stakeSectionSlope     	= 	intent.getDoubleExtra("CrossSectionSlope", 0.0);
    		MakeType eSetoutType            =   MakeType.fromValue(intent.getIntExtra("MakeType", MakeType.MAKE_TYPE_INTEGRAL_MARK.getValue()));
    		double   dSetoutNext            =   intent.getDoubleExtra("StakeInterval", 0.0);

    		// Deselects first, then sets offset and slope, then selects the position, so the line
    		// is chosen with the new offset and slope already in place.
    		LineStakeout.getInstance().onLineSelected(-1);
        	LineStakeout.getInstance().setOffset(stakeOffset);
        	LineStakeout.getInstance().setSlope(stakeSectionSlope);
        	LineStakeout.getInstance().onLineSelected(position);
        	LineStakeout.getInstance().setNodeMode(isNodeMode);
        	
        	// In node mode, nodes are first added at the chosen interval and type, then one more
        	// at the chosen mileage and offset.
        	if (isNodeMode) {
        		LineStakeout.getInstance().addNodesAtInterval(eSetoutType, dSetoutNext);
        		LineStakeout.getInstance().addStakeNode(stakeMileage, stakeOffset);
        	}
        			
        	if (!returnToSurveyMain) {
        		Intent intentSurvery = new Intent(this, MainPointSurveyActivity.class);
    			intentSurvery.putExtra("SurveyWordModeId", WorkMode.WORK_MODE_STAKEOUT_LINE.getCode());
    			startActivity(intentSurvery);
    		}
        	// closeActivity resets lineManager and finishes without going through finish(), so the
        	// deselect there is skipped.
        	setResult(100);
        	closeActivity();	
        }
        else if (requestCode == R.id.button_Import) {
    		final int formatKeyId = intent.getIntExtra("FormatKeyId", -1);
    		final String rootPath = intent.getStringExtra("RootPath");
    		final FormatCategory formatType = FormatCategory.fromCode(intent.getIntExtra("DataFormatType", FormatCategory.FORMAT_TYPE_POINT_DATA.getCode()));
    		final boolean resetMileage = intent.getBooleanExtra("ResetMileage", false);
    		final double startMileage = intent.getDoubleExtra("StartMileage", 0.0);
    		
			// The import runs off the UI thread. Message 1 shows the waiting indicator, and 5 or 6
			// reports the result back on the handler's thread.
			new Thread(new Runnable() {
				public void run() {
					
		            messageHandler.sendEmptyMessage(1);
		            
		            ArrayList<tagPolylineItem> lineItems = new ArrayList<tagPolylineItem>();
		            if (formatType == FormatCategory.FORMAT_TYPE_LINE_DATA) {
		            	LineFormatManager.getInstance().importLines(formatKeyId, rootPath);
		            	
		            	lineItems = LineFormatManager.getInstance().getLineItems();
		            	
		            	// Renumbers imported lines one after another from startMileage, each step
		            	// adding that line's horizontal length; height is ignored.
		            	if (resetMileage) {
		            		double curMileage = startMileage;
			            	for (int i=0; i<lineItems.size(); ++i) {
			            		tagPolylineItem item = lineItems.get(i);
			            		item.setMileage(curMileage);
			            		
			            		curMileage += Math.sqrt(
			            								Math.pow(item.getEndNorth() - item.getStartNorth(), 2.0)
			            								+ Math.pow(item.getEndEast() - item.getStartEast(), 2.0)
			            							);
			            	}
		            	}
		            }
		            else if (formatType == FormatCategory.FORMAT_TYPE_POINT_DATA) {
		            	double curMileage = startMileage;
		            	PointFileFormat2.getInstance().importFile(formatKeyId, rootPath);
		            	ArrayList<PointEntity> points = PointFileFormat2.getInstance().getPoints();
		            	// Each pair of neighbouring points becomes one line, so n points give n -
		            	// 1 lines and fewer than two give none. For example, points (0,0), (3,4),
		            	// (3,10) from mileage 100 give lines at 100 and 105.
		            	for (int i=0; i<points.size() - 1; ++i) {
		            		PointEntity ptStart = points.get(i);
		            		PointEntity ptEnd = points.get(i + 1);
		            		
		            		tagPolylineItem item = new tagPolylineItem();
		            		item.setName(TextUtil.format2("%s_%s", ptStart.name, ptEnd.name));
		            		item.setStartNorth(ptStart.x);
		            		item.setStartEast(ptStart.y);
		            		item.setStartHeight(ptStart.z);
		            		item.setEndNorth(ptEnd.x);
		            		item.setEndEast(ptEnd.y);
		            		item.setEndHeight(ptEnd.z);
		            		item.setMileage(curMileage);

		            		item.setStartName(ptStart.name);
		            		item.setEndName(ptEnd.name);		            		

		            		curMileage += Math.sqrt(
		            								Math.pow(item.getEndNorth() - item.getStartNorth(), 2.0)
		            								+ Math.pow(item.getEndEast() - item.getStartEast(), 2.0)
		            							);
		            		
		            		lineItems.add(item);
		            	}
		            }
		            
		            // Imported lines are appended after the existing ones.
		            for (int i=0; i<lineItems.size(); ++i) {
		            	lineManager.add(lineItems.get(i));
		            }
		            
		            // An import that yields no lines is reported as a failure (6).
		            messageHandler.sendEmptyMessage((lineItems.size() > 0) ? 5 : 6);
				}
			}).start();	    		
    	}
        else if (requestCode == R.id.button_Export) {
    		final int formatKeyId = intent.getIntExtra("FormatKeyId", -1);
    		final String rootPath = intent.getStringExtra("RootPath");
    		
			new Thread(new Runnable() {
				public void run() {

		            messageHandler.sendEmptyMessage(1);
		            
		            // The export thread hands the current list to the format manager, and
		            // checkValue's result decides the prompt: 7 for success, 8 for failure.
		            LineFormatManager.getInstance().setLineItems(polylineItems);
		            boolean isSuccessed = LineFormatManager.getInstance().checkValue(formatKeyId, rootPath);

		            messageHandler.sendEmptyMessage(isSuccessed ? 7 : 8);
				}
			}).start();	    		
    	}
        else
        {
        	// Add and edit results both return the line as a string; a missing or empty string
        	// leaves the list unchanged.
        	String polylineItem	=	intent.getStringExtra("PolylineItem");
        	if(null != polylineItem && !polylineItem.isEmpty())
        	{
        		tagPolylineItem item = new tagPolylineItem();
        		item.parseString(polylineItem);
        		
        		int position = intent.getIntExtra("Position", -1);
        		if (requestCode == R.id.button_Add) {
        			// A negative position appends the line and moves position to the new last
        			// item, so the parallel-line step below uses that item.
        			if (position < 0) {
        				lineManager.add(item);
        				
        				position = lineManager.size() - 1;
        			}
        			else {
        				lineManager.addAt(item, position);
        			}
        		}
        		else if (requestCode == R.id.button_Edit) {
        			lineManager.set(position, item);
        			// After a line is edited, the stakeout state is reset.
        			LineStakeout.getInstance().reset();
        		}
        		
        		//	创建平行线
        		double lineInterval	=	intent.getDoubleExtra("LineInterval", -1);
        		// The default of -1 and intervals near zero skip parallel lines.
        		if (lineInterval > 0.0001) {
        			
        			// item is refilled from the stored line at position, then offset copies are
        			// added at lineInterval, with the given counts on the right and the left.
        			lineManager.getItem(position, item);
        			
        			int lineRightNum = intent.getIntExtra("LineRightNum", 0);
        			int lineLeftNum = intent.getIntExtra("LineLeftNum", 0);
        			
        			lineManager.addOffsetLines(item, lineInterval, lineRightNum, lineLeftNum);
        		}
        		
        		reloadPolylineItems();
        	}
        }
    }
	
	//	接收消息
  	private Handler messageHandler = new Handler()
  	{
  		@Override
  		public void handleMessage(Message msg)  
  		{
  			// Runs on the thread that created the handler. Codes 1 and 2 show and hide the waiting
  			// indicator, and 5 to 8 show the import and export results; 5 also rebuilds the list
  			// after the import thread has added lines.
  			switch(msg.what)
			{
			case 1:
				setWaitingVisible(true);
				break;
			case 2:
				setWaitingVisible(false);
				break;
			case 5:
				reloadPolylineItems();
				clearTextById(R.string.string_prompt_import_file_succeed);
				setWaitingVisible(false);
				break;
			case 6:
				clearTextById(R.string.note_import_fail);
				setWaitingVisible(false);
				break;
			case 7:
				clearTextById(R.string.string_prompt_export_file_succeed);
				setWaitingVisible(false);
				break;
			case 8:
				clearTextById(R.string.string_prompt_export_file_failed);
				setWaitingVisible(false);
				break;
			default:
				break;
			}
  		}
  	};
}
