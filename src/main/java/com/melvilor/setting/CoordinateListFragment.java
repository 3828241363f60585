/*
 * Keeps an editable list of named north/east/height points for a grid screen and reports its
 * progress to a ProcessListener. Points arrive from the coordinate input screen (request 194 adds,
 * 222 replaces) or from the map screen (request 237). The map screen returns either coordinate
 * arrays or point ids left in PointLibraryActivityV2.selectedPointIds, which are then loaded from
 * ProjectDatabase. Bulk loads build their points on a worker thread and touch coordinates only on
 * the main thread, bracketed by onBatchModeChanged(true) and onBatchModeChanged(false). The
 * modified flag records any change since the last replaceCoordinates.
 */
package com.melvilor.setting;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonGridBaseFragment;
import com.melvilor.base.TextFileAccess;
import com.melvilor.base.TextUtil;
import com.melvilor.base.custom.CoordPointListAdapter;
import com.melvilor.base.widget.CoordinateInputActivity;
import com.melvilor.base.widget.CustomLabelLayout;
import com.melvilor.cloud.FunctionType;
import com.melvilor.cloud.ShareDataUploadActivity;
import com.melvilor.coordconvert.CoordType;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.data.PointLibraryActivityV2;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.survey.MainCadStakeoutActivity_Map;
import com.melvilor.survey.WorkMode;
import com.melvilor.survey.record.PointRecord3;

import app.cad.entity.PointEntity;

import java.util.ArrayList;
import java.util.Collections;

public class CoordinateListFragment extends CommonGridBaseFragment 
{
	/**
	 * onBatchModeChanged(true) is sent before deferred work. Loads from the map screen end with
	 * onBatchModeChanged(false), while deletion ends with onDone.
	 */
	public interface ProcessListener
	{
		public void onBatchModeChanged(boolean on);
		
		public void onDone();
	}
	
	/**
	 * Set by every edit to coordinates and cleared only by replaceCoordinates.
	 */
	private boolean									modified = false;
	
	/**
	 * Any non-zero value selects range picking on the map; the value 2 also selects the range
	 * title.
	 */
	private int mode = 0;
	
	protected ProcessListener listener = null;
	
	/**
	 * The adapter is built over this list, so it is changed in place and never reassigned.
	 */
	private ArrayList<PointEntity> coordinates = new ArrayList<PointEntity>();

	@Override
	public boolean isInputValid() 
	{
		return true;
	}
	
	public CoordinateListFragment(ProcessListener listener)
	{
		this.listener = listener;
	}

	public CoordinateListFragment(ProcessListener listener, int mode)
	{
		this.listener = listener;
		this.mode = mode;
	}
	
	public void addCoordinates(ArrayList<PointEntity> pointList)
	{
		modified = true;
		coordinates.addAll(pointList);
	}	

	public void clearCoordinates()
	{
		modified = true;
		coordinates.clear();
	}	

	public ArrayList<PointEntity> getCoordinates()
	{
		// Returns the live list, so changes made through it do not set modified.
		return coordinates;
	}
	
	public boolean isModified()
	{
		return modified;
	}
	
    public void launchCoordinateInput()
	{
		Intent intent = new Intent();

		intent.putExtra("VaildCoordType", 1);
		intent.putExtra("CoordinateType", CoordType.TYPE_COORD_NEH.getValue());		
		intent.putExtra("InputName", true);
		
		intent.setClass(getContext(), CoordinateInputActivity.class);

		// Started through the host activity with request code 194, which onActivityResult handles
		// as an add.
		getActivity().startActivityForResult(intent, 194);
	}

	public void setShareEnabled(boolean enabled) 
	{
		shareEnabled = enabled;
	}
	
	public void replaceCoordinates(ArrayList<PointEntity> points) 
	{
		// A replaced list counts as the new unmodified baseline.
		modified = false;
		
		// Passing the list itself would otherwise clear it and then copy from the now-empty list,
		// leaving nothing.
		if( coordinates == points )
		{
			return;
		}
		
		coordinates.clear();
		coordinates.addAll(points);
	}
	
	@Override
	public void loadData() 
	{
		// There is nothing to reset before the view exists.
		if( rootView == null )
		{
			return;
		}

		selectionManager.setSelectedPosition(-1);	
	}
	
	@Override
	protected void deleteSelectedItems()
	{
		if( listener != null )
		{
			listener.onBatchModeChanged(true);
		}

		// Deletion runs on the main thread after this call returns. The listener is told about
		// batch mode before it starts, and onDone is called from the main thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() 
		{
			@Override
			public void run() 
			{
				ArrayList<Integer> selectedIndices = selectionManager.getSelectedPositions();
				// Sorting ascending lets deleteItems remove from the highest index down; for
				// example, a selection of [4, 1] becomes [1, 4], and 4 goes first.
				Collections.sort(selectedIndices);

				deleteItems(selectedIndices);
				
				if( listener != null )
				{
					listener.onDone();
				}				
			}
		});
	}
	
	@Override
	public void onItemEdit()
	{
		int nPos = selectionManager.getSelectedPosition();
		
		PointEntity itemInfo = (PointEntity)selectionManager.getItem(nPos);
		
		Intent intent = new Intent();
		intent.putExtra("VaildCoordType", 1);
		intent.putExtra("CoordinateType", CoordType.TYPE_COORD_NEH.getValue());
		intent.putExtra("InputName", true);
		intent.putExtra("PointName", itemInfo.name);
		intent.putExtra("PointNorth", itemInfo.x);
		intent.putExtra("PointEast", itemInfo.y);
		intent.putExtra("PointHeight", itemInfo.z);
		// Position comes back in the result so that request 222 can replace the same entry.
		intent.putExtra("Position", nPos);
		
		intent.setClass(getContext(), CoordinateInputActivity.class);

		getActivity().startActivityForResult(intent, 222);
	}

	@Override
	protected void setupAdapter() 
	{
		try
		{
			if (selectionManager == null)
			{		
				selectionManager = new CoordPointListAdapter(this.getContext(), this, coordinates);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return;
		}
		
		gridView.setAdapter(selectionManager);

		CustomLabelLayout labelList = (CustomLabelLayout)rootView.findViewById(R.id.labelList);
		labelList.setRightBackground(R.drawable.icon_menu_select_point);
		labelList.setOnRightClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent();

				WorkMode mode = WorkMode.WORK_MODE_SELECT_MAP_POINT_LIST; 
				
				// Mode 0 picks a list of map points; any other mode picks a range.
				if( CoordinateListFragment.this.mode != 0 )
				{
					mode = WorkMode.WORK_MODE_SELECT_MAP_POINT_RANGE;
				}
					
				intent.putExtra("SurveyWordModeId", mode.getCode());

				intent.setClass(getContext(), MainCadStakeoutActivity_Map.class);

				// Started from the fragment itself, so the result returns to onActivityResult here
				// with the request code in its lower 16 bits.
				startActivityForResult(intent, 237);
			}
		});		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		if( 998 == resultCode )
		{
			// request codes of fragments arrive in the lower 16 bits
			int requestId = requestCode & 0x0000ffff;
			
			if (requestId == 237)
			{
				int pointCount = 0;
				
				if( data != null )
				{
					pointCount = data.getIntExtra("PointCount", 0);
				}
				
				if( pointCount > 0 )
				{
					// A point is built for each north value, so the three arrays are expected to
					// have the same length.
					final double[] pointNorths = data.getDoubleArrayExtra("CoordNorths");
					final double[] pointEasts = data.getDoubleArrayExtra("CoordEasts");
					final double[] pointHeights = data.getDoubleArrayExtra("CoordHeights");
					if( pointNorths == null || pointEasts == null || pointHeights == null )
					{
						// Returning here, like the early return below for a missing database
						// point, also skips the selection reset at the end of the method.
						return;
					}
					
					if( listener != null )
					{
						listener.onBatchModeChanged(true);
					}

					new Thread(new Runnable() 
					{
						@Override
						public void run() 
						{
							ArrayList<PointEntity> pointList = new ArrayList<PointEntity>();
							
							for (int i = 0; i < pointNorths.length; ++i)
							{
								PointEntity point3 = new PointEntity();
								
								// Points from the map are named by position, starting at "1".
								point3.name = String.valueOf(i+1);
								point3.x = pointNorths[i];
								point3.y = pointEasts[i];
								point3.z = pointHeights[i];
								
								pointList.add( point3);
							}

							// Cleared so that a later result with no point count does not reload
							// stale library ids.
							PointLibraryActivityV2.selectedPointIds = null;
							// The worker only builds a local list; coordinates is changed on the
							// main thread, where the adapter reads it.
							new Handler(Looper.getMainLooper()).post(new Runnable()
							{
								@Override
								public void run()
								{
									if( pointList.size() > 0 )
									{
										modified = true;
										// Map results replace the whole list, while library
										// selections below are appended.
										coordinates.clear();
										coordinates.addAll(pointList);
									}					
							
									if( listener != null )
									{
										listener.onBatchModeChanged(false);
									}
								}
							});
						}
					}).start();
				}
				else
				{	
					// With no point count, the map screen's choice is taken from the ids left in
					// this static field, if any.
					if( PointLibraryActivityV2.selectedPointIds != null )
					{
						if( listener != null )
						{
							listener.onBatchModeChanged(true);
						}

						new Thread(new Runnable() 
						{
							@Override
							public void run() 
							{
								ArrayList<PointEntity> pointList = new ArrayList<PointEntity>();
								
								for (Long pointId : PointLibraryActivityV2.selectedPointIds)
								{
									// Each id is read from the project database on the worker
									// thread and converted to north/east/height.
									PointRecord3 point = ProjectDatabase.getInstance().getPoint(pointId);
									
									PointEntity point3 = new PointEntity();
									
									point3.name = point.name;
									tagNEhCoord nehCoord = point.getNehCoord();
									point3.x = nehCoord.getNorth();
									point3.y = nehCoord.getEast();
									point3.z = nehCoord.getHeight();
									
									pointList.add( point3);
								}
								
								PointLibraryActivityV2.selectedPointIds = null;
								new Handler(Looper.getMainLooper()).post(new Runnable()
								{
									@Override
									public void run()
									{
										if( pointList.size() > 0 )
										{
											modified = true;
											coordinates.addAll(pointList);
										}					
								
										if( listener != null )
										{
											listener.onBatchModeChanged(false);
										}
									}
								});
							}
						}).start();
					}					
				}
			}
			else if (data != null)
			{
				PointEntity point = new PointEntity();
				
				long pointId = data.getLongExtra("ObjectID", -1);
				// A non-negative ObjectID means a stored point, whose coordinates are read from
				// the database instead of the extras.
				if (pointId >= 0)
				{
					PointRecord3 point0 = ProjectDatabase.getInstance().getPoint(pointId);
					if( point0 == null )
					{
						return;
					}
					
					point.name = point0.name;
					tagNEhCoord nehCoord = point0.getNehCoord();
					point.x = nehCoord.getNorth();
					point.y = nehCoord.getEast();
					point.z = nehCoord.getHeight();
				}
				else
				{
					// For manual input, absent coordinate extras default to 0.0.
					point.name = data.getStringExtra("PointName");
					point.x = data.getDoubleExtra("PointNorth", 0.0);
					point.y = data.getDoubleExtra("PointEast", 0.0);
					point.z = data.getDoubleExtra("PointHeight", 0.0);
				}

				if (requestId == 194)
				{
					modified = true;
					coordinates.add(point);
				}
				else if (requestId == 222)
				{
					modified = true;
					int nPos = data.getIntExtra("Position", -1);
					// Position must be an index into coordinates; onItemEdit sent it out.
					coordinates.set(nPos, point);
				}
			}
		}

		// Runs for every result, including cancelled ones. Points loaded by a worker thread started
		// above are added to the list later, on the main thread.
		selectionManager.setSelectedPosition(-1);
	}

	@Override
	protected void deleteItem(int nPos) 
	{
		modified = true;
		coordinates.remove(nPos);
	}

	@Override
	protected void deleteItems(ArrayList<Integer> selectedIndices) 
	{
		modified = true;
		
		// Relies on ascending indices, as sorted by deleteSelectedItems. nPos is an int, so
		// remove(int) deletes by index, not by value.
		for (int i = selectedIndices.size() - 1; i >= 0; i--)
		{
			int nPos = selectedIndices.get(i);
			
			coordinates.remove(nPos);
		}
	}

	@Override
	public String getTitle() 
	{
		// Only mode 2 gets the range title; mode 1 uses range picking with the library title.
		return AppHelper.getStringById( mode == 2 ? R.string.title_range_coordinate_point : R.string.title_library_coordinate_point );
	}

	@Override
	protected void shareItems() 
	{		
		ArrayList<Integer> selectedIndices = selectionManager.getSelectedPositions();
		
		String shareContent = "";
    	String shareFilePath = "";
    	
        // The length check runs before each point is added, so the line that pushes the text past
        // 256 characters is kept. For example, with lines of about 60 characters, five lines reach
        // about 308. The sixth pass then stops and names a cache file after the MD5 hex of the
        // text so far.
        for (int index = 0; index < selectedIndices.size(); ++index)
        {                        	
        	// 判断是否超过字符限制
        	if( shareContent.length() > 256 )
        	{
        		shareFilePath = TextUtil.format2("%s/%s", ProjectManager.getInstance().getCachePath(), TextUtil.md5Hex(shareContent));
        		
        		break;
        	}
        	
        	PointEntity point = coordinates.get(selectedIndices.get(index));
        	
        	String strValue = TextUtil.format2("%s,%s,%.4f,%.4f,%.4f,%s", point.name, point.blockName, point.x, point.y, point.z, point.groupPath);

			if( !shareContent.isEmpty() )
			{
				shareContent += "\r\n";
			}
			
			shareContent += strValue;
        }
        
        // A file path exists only when the loop broke early. If the file opens, the shared text
        // gets trailing dot lines as a preview and the file receives every selected point. If it
        // does not open, the path is cleared and only the truncated text is shared.
        if( shareFilePath.length() > 0 )
        {                        			
        	TextFileAccess textFile = new TextFileAccess(shareFilePath);
        	
        	if (textFile.openForWrite())
        	{
        		shareContent += "\r\n......\r\n......";
        		
        		for (int index = 0; index < selectedIndices.size(); ++index)
        		{
                	PointEntity point = coordinates.get(selectedIndices.get(index));
                	
                	String strValue = TextUtil.format2("%s,%s,%.4f,%.4f,%.4f,%s\r\n", point.name, point.blockName, point.x, point.y, point.z, point.groupPath);

        			textFile.writeString(strValue);
        		}
        		
    			textFile.closeStreams();
        	}
        	else
        	{
        		shareFilePath = "";
        	}
        }

		Intent intent = new Intent();
		intent.setClass(getActivity(), ShareDataUploadActivity.class);

		intent.putExtra("ShareFunctionType", FunctionType.TYPE_FUNCTION_SURVEY_RANGE.getCode()); // 测量功能

		intent.putExtra("ShareContent", shareContent);
		if( shareFilePath.length() > 0 )
		{
			intent.putExtra("ShareFilePath", shareFilePath);
		}

		getActivity().startActivityForResult(intent, 272);
	}

	@Override
	public void moveItemUp() 
	{
		int nPos = selectionManager.getSelectedPosition();
		
		PointEntity itemInfo = (PointEntity)selectionManager.getItem(nPos);
		
		// Moves the selected point one place toward the end of the list (index + 1) and keeps it
		// selected; the last point stays put.
		if (nPos < coordinates.size() - 1)
		{
			coordinates.remove(nPos);
			coordinates.add(++nPos, itemInfo);
			
			selectionManager.setSelectedPosition(nPos);
		}
	}

	@Override
	public void moveItemDown() 
	{
		int nPos = selectionManager.getSelectedPosition();
		
		PointEntity itemInfo = (PointEntity)selectionManager.getItem(nPos);
		
		// Moves the selected point one place toward the start (index - 1) and keeps it selected;
		// the first point stays put.
		if (nPos > 0)
		{
			coordinates.remove(nPos);
			coordinates.add(--nPos, itemInfo);
			
			selectionManager.setSelectedPosition(nPos);
		}
	}
}
