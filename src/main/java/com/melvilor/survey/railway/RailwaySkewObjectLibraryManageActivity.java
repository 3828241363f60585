/*
 * Lists the skew objects held by the SkewObjectLibrary singleton in a table and lets the user add,
 * edit, delete or pick one. CommonListActivity drives the table through getDataSize, getRowData
 * and getRowViews, so the cells of each row and the text views they land in must stay in the same
 * order. Add and Edit open EditSkewObjectActivity and rebuild the table on return, and OK hands
 * the selected row index to RailwayStakeManager and closes. Each started activity uses the id of
 * the view that triggered it as its request code, and onActivityResult uses that code to route the
 * reply.
 */
package com.melvilor.survey.railway;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.CustomInputActivity;
import com.melvilor.base.MileageType;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.custom.CommonListActivity;
import com.melvilor.base.custom.FileSelectActivity;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.settings.SystemConfig;

import app.cad.entity.PointEntity;

import java.util.ArrayList;

public class RailwaySkewObjectLibraryManageActivity  extends CommonListActivity implements View.OnClickListener
{
	@Override
	public int getLayoutId()
	{
		return R.layout.activity_skew_object_library_manage;
	}
	
	@Override
	public int getHeaderLayoutId()
	{
		return R.layout.header_skew_object_library;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		bindClickListeners();
		
		refreshList();
	}
	
	private void bindClickListeners()
	{
		setClickListenerById(R.id.button_Add, this);
		setClickListenerById(R.id.button_Edit, this);
		setClickListenerById(R.id.button_Delete, this);
		setClickListenerById(R.id.button_OK, this);
		setClickListenerById(R.id.button_more, this);
		
		setVisibilityById(R.id.button_more, View.GONE);
	}
	
	/**
	 * Builds the eight cells of one row: a one-based ordinal, mileage, width, angle, description
	 * and three points, each point written as name(x,y). Lengths are converted from meters into
	 * the project length unit, and the width is shown as an absolute value, so a stored width of
	 * -2.5 m reads 2.5 with meters as the unit.
	 */
	@Override
	public ArrayList<String> getRowData(int index)
	{
		// 長度單位
		UnitType i_eDataModeLength = ProjectManager.getInstance().getLengthUnit();

		// 角度單位
		AngleFormat eAngleFormat = ProjectManager.getInstance().getAngleFormat();

		// 里程格式
		MileageType eMileageType = SystemConfig.getInstance().getMileageType();
		
		// The index comes from the table and must lie within 0 to getDataSize() minus 1.
		final SkewObject skewObject = SkewObjectLibrary.getInstance().getObject(index);
		
		ArrayList<String> srcData = new ArrayList<String>();
		// Row numbers start at 1 for display, so index 0 shows as 1.
		srcData.add("" + (index + 1));

		srcData.add(eMileageType.format(skewObject.mileage));
		srcData.add(TextUtil.formatDouble(i_eDataModeLength.fromMeters(Math.abs(skewObject.width))));
		srcData.add(eAngleFormat.formatWithMode(skewObject.angle));
		srcData.add(skewObject.description);
		
		final PointEntity ptEdge1 = skewObject.getEdgePoint1();
		// Point coordinates use a fixed three-decimal format rather than TextUtil.formatDouble.
		// For example, a point P1 at x=12.3456 m, y=7 m prints P1(12.346,7.000) with meters as the
		// unit.
		srcData.add(TextUtil.format2("%s(%.3f,%.3f)", ptEdge1.name, i_eDataModeLength.fromMeters(ptEdge1.x), i_eDataModeLength.fromMeters(ptEdge1.y) ));
		
		final PointEntity ptEdge2 = skewObject.getEdgePoint2();
		srcData.add(TextUtil.format2("%s(%.3f,%.3f)", ptEdge2.name, i_eDataModeLength.fromMeters(ptEdge2.x), i_eDataModeLength.fromMeters(ptEdge2.y) ));

		final PointEntity ptEdge3 = skewObject.getWidthPoint();
		srcData.add(TextUtil.format2("%s(%.3f,%.3f)", ptEdge3.name, i_eDataModeLength.fromMeters(ptEdge3.x), i_eDataModeLength.fromMeters(ptEdge3.y) ));

		return srcData;
	}

	/**
	 * Returns the eight text views in the same order that getRowData fills its cells, so
	 * reordering one list without the other puts values under the wrong headers.
	 */
	@Override
	public ArrayList<TextView> getRowViews(View view)
	{
		ArrayList<TextView> listView = new ArrayList<TextView>();

		listView.add((TextView)view.findViewById(R.id.textView_ID));
		listView.add((TextView)view.findViewById(R.id.textView_Mileage));
		listView.add((TextView)view.findViewById(R.id.textView_Width));
		listView.add((TextView)view.findViewById(R.id.textView_Angle));
		listView.add((TextView)view.findViewById(R.id.textView_Describe));
		listView.add((TextView)view.findViewById(R.id.textView_EdgePoint1));
		listView.add((TextView)view.findViewById(R.id.textView_EdgePoint2));
		listView.add((TextView)view.findViewById(R.id.textView_WidthPoint));
		
		return listView;
	}

	/**
	 * Removes the object from the shared library itself, then redraws so that the table and
	 * getDataSize agree.
	 */
	@Override
	public void deleteItem(int index)
	{
		SkewObjectLibrary.getInstance().removeObject(index);

		refreshList();
	}

	@Override
	public int getDataSize()
	{
		return SkewObjectLibrary.getInstance().getCount();
	}
	
	@Override
	public void onClick(View v)
	{
		if(R.id.button_Add == v.getId())
		{
			// EditMode false opens the editor for a new object, with no position to load.
			Intent intent =  new Intent(this, EditSkewObjectActivity.class);
			intent.putExtra("EditMode", false);
			startActivityForResult(intent, R.id.button_Add);
		}
		else if(R.id.button_Edit == v.getId())
		{
			// A negative index means no row is selected. In that case the prompt resource is
			// passed to clearTextById and no editor opens.
			int	iSelectedPosition = getSelectedIndex();
			if (iSelectedPosition < 0)
			{
				clearTextById(R.string.string_prompt_select_item);
				return;
			}
			
			Intent intent =  new Intent();
			intent.setClass(this, EditSkewObjectActivity.class);
			intent.putExtra("EditMode", true);
			// The editor receives the row index, which equals the library index because rows are
			// filled by index.
			intent.putExtra("Position", iSelectedPosition);
			
			startActivityForResult(intent, R.id.button_Edit);
		}
		else if(R.id.button_Delete == v.getId())
		{
			deleteSelected();
		}
		else if(R.id.button_OK == v.getId())
		{
			int	iSelectedPosition = getSelectedIndex();
			if (iSelectedPosition < 0)
			{
				clearTextById(R.string.string_prompt_select_item);
				return;
			}
			
			// Picking an object only stores its index in RailwayStakeManager, and this activity
			// then closes.
			RailwayStakeManager.getInstance().setSelectedIndex(iSelectedPosition);
			finish();
		}
		else if(R.id.button_more == v.getId())
		{
			Intent intent =  new Intent();
			intent.putExtra("title", getString(R.string.button_option));
			// Mode 2 with a valueList asks CustomInputActivity for a choice from the list. The
			// chosen position comes back as selectedIndex: 0 for import and 1 for export.
			intent.putExtra("mode", 2);
	
			ArrayList<String> valueList = new ArrayList<String>();
			valueList.add(getString(R.string.button_import));
			valueList.add(getString(R.string.button_export));
			intent.putStringArrayListExtra("valueList", valueList);
			intent.setClass(this, CustomInputActivity.class);
			startActivityForResult(intent, R.id.button_more);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Replies are acted on only when the result code is 998. Any other code leaves the table
		// as it is.
		if (resultCode == 998)
		{
			if (requestCode == R.id.button_Add || requestCode == R.id.button_Edit)
			{
				// After the editor returns, the table is rebuilt from the library.
				refreshList();
			}
			else if(requestCode == R.id.button_OK)
			{
				finish();
			}
			else if(requestCode == R.id.button_Export)
			{
				if (data == null)
				{
					return;
				}
                
				String filePath = data.getStringExtra("RootPath");
				if (filePath == null)
				{
					return;
				}
			}
			else if(requestCode == R.id.button_Select)
			{
				setTextById(R.id.textView_Name, RailwayStakeManager.getInstance().getStakeName() );
			}
			else if(requestCode == R.id.button_more)
			{
				if (data != null)
				{
					// A missing selectedIndex falls back to -1, which matches neither case, so no
					// picker opens.
					int	selectedIndex = data.getIntExtra("selectedIndex", -1);
					
					switch(selectedIndex)
					{
					case 0:
						selectImportFile();
						break;
					case 1:
						selectExportFile();
						break;
					}
				}
			}
			else if(requestCode == R.id.button_Import)
			{
				if (data == null)
				{
					return;
				}
				
	            String filePath = data.getStringExtra("RootPath");
	            
	            if(filePath == null)
	            {
	            	return;
	            }
	            
	            // The table is redrawn only when the chosen path contains .XDM.
	            if(filePath.contains(".XDM"))
	            {
					refreshList();
	            }
			}
		}
	}
	
	private void selectExportFile()
	{
		// When the library is empty, export stops with a prompt before the file picker opens.
		if(getDataSize() == 0)
		{
			clearTextById(R.string.string_prompt_export_file_failed);
			return;
		}

		Intent intent =  new Intent(this, FileSelectActivity.class);

		ArrayList<String> fileExtensionList = new ArrayList<String>();
		fileExtensionList.add(TextUtil.format2("%s(*.SDM)", getString(R.string.label_format_name_bridge_line)));

		// InputNameEnable lets the picker accept a typed file name; the import picker below does
		// not set it.
		intent.putExtra("InputNameEnable", true);
		intent.putExtra("RootPath", ProjectManager.getInstance().getExportPath());
		intent.putStringArrayListExtra("FileFormatList", fileExtensionList);
		startActivityForResult(intent, R.id.button_Export);
	}
	
	private void selectImportFile()
	{
		Intent intent =  new Intent(this, FileSelectActivity.class);
		
		ArrayList<String> fileExtensionList = new ArrayList<String>();
		fileExtensionList.add(TextUtil.format2("%s(*.SDM)", getString(R.string.label_format_name_bridge_line)));
        
		// Import browses from the project import path, and the reply comes back under request code
		// button_Import.
		intent.putExtra("RootPath", ProjectManager.getInstance().getImportPath());
		intent.putStringArrayListExtra("FileFormatList", fileExtensionList);
		startActivityForResult(intent, R.id.button_Import);
	}
}
