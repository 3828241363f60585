/*
 * Shows the project's stake points from StakeoutPointManager as a filterable grid and lets the
 * user add, edit, delete, import, export, share, navigate to or stake out a point. Loading,
 * importing, restoring and sharing run on worker threads and report progress, batch-mode changes
 * and completion through the callback given to the constructor. Worker threads never write the
 * shown list directly; they post a refill of pointList to the main looper, because the grid
 * adapter reads that same list object. setupAdapter marks a reload as pending so that the first
 * loadData queries the store. An import is parsed into the StakePointFormat singleton, and
 * processPoints or saveImportedPoints then add those points to the store and save it.
 */
package com.melvilor.project.data;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.TextFileAccess;
import com.melvilor.base.TextUtil;
import com.melvilor.base.custom.CoordPointListAdapter;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.cloud.FunctionType;
import com.melvilor.cloud.ShareDataUploadActivity;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.config.PointSurveyConfig;
import com.melvilor.project.format.DataFormatExportActivityV2;
import com.melvilor.project.format.DataFormatImportActivityV2;
import com.melvilor.project.format.DataFormatImportActivityV2;
import com.melvilor.project.format.StakePointFormat;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.software.settings.StakeoutSettings;
import com.melvilor.survey.MainPointSurveyActivity;
import com.melvilor.survey.WorkMode;
import com.melvilor.survey.record.PointRecord3;

import app.cad.entity.DrawableElement;
import app.cad.entity.PointEntity;
import app.cad.entity.PointEntity2;

import java.util.ArrayList;

/**
 * The callback held through the base class receives the progress, batch-mode, reload, share and
 * finish events that the worker threads below report.
 */
@SuppressLint("ValidFragment")
public class PointLibraryStakePointFragment extends PointCommonFragment
{
	//从放样表中选择点的模式,Intent会返回点的数据
	private boolean				selectMode	= false;
	
	/**
	 * The adapter built in bindGridAdapter keeps this exact list object, so it is only cleared and
	 * refilled, never reassigned; positions used by every handler index into it.
	 */
	protected ArrayList<PointEntity2> pointList = new ArrayList<>();
	
	/**
	 * When true, the list is shown read-only and staking a point sets an activity result of 100
	 * instead of opening the survey screen.
	 */
	private boolean returnResult = false;

	/**
	 * Set on setup and by markReloadPending; loadData consumes it so the store is queried only
	 * when something may have changed, otherwise it only clears the selection.
	 */
	private boolean reloadPending = false;
	
	public PointLibraryStakePointFragment(PointProgressCallback callback) 
	{
		super(callback);
	}
	
	@Override
	protected int getLayoutId() 
	{
		return R.layout.fragment_point_library;
	}

	@Override
	protected void setupAdapter() 
	{
		shareEnabled = true;

		CustomTextViewLayoutSelect customTextViewLayoutSelect = (CustomTextViewLayoutSelect) rootView.findViewById(R.id.linearLayout_Query);
		customTextViewLayoutSelect.setLabelVisibility(View.GONE);
		// The label ids come from QueryType values so that queryPoints can map the selected label
		// back with QueryType.fromValue; name search is preselected.
		customTextViewLayoutSelect.addLabelWithId(AppHelper.getStringById(R.string.string_all), QueryType.TYPE_QUERY_ALL.getValue());
		customTextViewLayoutSelect.addLabelWithId(AppHelper.getStringById(R.string.string_name), QueryType.TYPE_QUERY_NAME.getValue());
		customTextViewLayoutSelect.addLabelWithId(AppHelper.getStringById(R.string.string_code), QueryType.TYPE_QUERY_CODE.getValue());
		customTextViewLayoutSelect.selectById(QueryType.TYPE_QUERY_NAME.getValue());
		// The same value is returned by getQueryRequestCode, so the selector and the base class
		// share one request code.
		customTextViewLayoutSelect.setRequestCode(getQueryRequestCode());

		EditText editText = rootView.findViewById(R.id.editText_Select);

        editText.addTextChangedListener(new TextWatcher() {
			String lastText = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
				// Skips the reload when the field is set to the text it already holds, so only a
				// real change starts a new query thread.
				if (lastText.equals(getTextValue(R.id.editText_Select)))
				{
					return;
				}

                lastText = getTextValue(R.id.editText_Select);
				reloadList();
            }
        });

		setClickListener(R.id.button_Add, this);
		setClickListener(R.id.button_Library, this);
		setClickListener(R.id.button_Import, this);
		setClickListener(R.id.button_Export, this);
		setClickListener(R.id.button_OK, this);

		setViewVisibility(R.id.button_Library, View.VISIBLE);
		setViewVisibility(R.id.button_Restore, View.GONE);
		setInputView(inputView);

		// The adapter must exist before the next line calls selectionManager.setEditable, which
		// reads returnResult; setReturnResult therefore has to be called before setup for it to
		// take effect here.
		bindGridAdapter();

		selectionManager.setEditable(!this.returnResult);
		reloadPending = true;
	}
	
	@Override
	protected void bindGridAdapter()
	{
		try
		{
			// Created only once, so rebinding after a view is recreated reuses the adapter and its
			// selection state together with pointList.
			if (selectionManager == null)
			{
				selectionManager = new CoordPointListAdapter(getContext(), this, (ArrayList) pointList);
			}
			gridView.setAdapter(selectionManager);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void loadData() 
	{
		// The first call after setup reloads because setupAdapter leaves reloadPending set; later
		// calls just clear the selected row unless markReloadPending was called.
		if (reloadPending) 
		{
			reloadList();
		}
		else 
		{
			selectionManager.setSelectedPosition(-1);
		}
	}

	@Override
	public void setInputView(CustomInputView customInputView)
	{
		super.setInputView(customInputView);
		
		// 绑定需要实时对焦的输入框
		bindInputView(R.id.editText_Select, customInputView);
	}
	
	@Override
	public void queryPoints() 
	{
		// Reads the current query type and text from the views, so the filter always reflects what
		// is on screen when the query starts.
		queryWith(QueryType.fromValue(((CustomTextViewLayoutSelect) rootView.findViewById(R.id.linearLayout_Query)).getSelectedId()),
				  getTextValue(R.id.editText_Select));
	}
	
	@Override
	protected void queryWith(QueryType type, String condition)
	{
		// The query fills a list of its own; the shown list is refilled in place on the UI thread,
		// where the grid reads it, because the adapter created in bindGridAdapter holds this same
		// list object and several reload threads may run at once. Visible points are added first,
		// then hidden ones, so hidden points always sort after visible ones.
		final ArrayList<PointEntity2> foundPoints = new ArrayList<>();

		// Reads the store on the calling thread, which is a worker thread when reached through
		// reloadList or the import and restore paths.
		ArrayList<PointEntity2> allPoints = StakeoutPointManager.getInstance().getStakePoints();

		//先添加显示的点位
		for (int i = 0; i < allPoints.size(); i++) 
		{
			PointEntity2 pointItem = allPoints.get(i);
			
			if (pointItem.isStakeDone())
			{
				continue;
			}
			
			// Name matching is a suffix test while code matching is a substring test; with
			// condition "12", name "P112" matches but "P120" does not, and code "A12B" matches. In
			// the all mode a point is added at most once, since the code test runs only when the
			// name test fails.
			if (condition.length() > 0)
			{
				if ((type == QueryType.TYPE_QUERY_NAME || type == QueryType.TYPE_QUERY_ALL) && pointItem.name.endsWith(condition))
				{
					foundPoints.add(pointItem);
				} else if ((type == QueryType.TYPE_QUERY_CODE || type == QueryType.TYPE_QUERY_ALL) && pointItem.blockName.indexOf(condition) >= 0)
				{
					foundPoints.add(pointItem);
				}
			}
			else
			{
				foundPoints.add(pointItem);
			}
		}

		//再添加隐藏的点位
		for (int i = 0; i < allPoints.size(); i++)
		{
			PointEntity2 pointItem = allPoints.get(i);

			if (!pointItem.isStakeDone())
			{
				continue;
			}

			if (condition.length() > 0)
			{
				if ((type == QueryType.TYPE_QUERY_NAME || type == QueryType.TYPE_QUERY_ALL) && pointItem.name.endsWith(condition))
				{
					foundPoints.add(pointItem);
				} else if ((type == QueryType.TYPE_QUERY_CODE || type == QueryType.TYPE_QUERY_ALL) && pointItem.blockName.indexOf(condition) >= 0)
				{
					foundPoints.add(pointItem);
				}
			}
			else
			{
				foundPoints.add(pointItem);
			}
		}

		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				pointList.clear();
				pointList.addAll(foundPoints);
				selectionManager.notifyDataSetChanged();
			}
		});
	}
	
	@Override
	protected int getQueryRequestCode()
	{
		// Passed to the query selector in setupAdapter.
		return 9826;
	}
	
	@Override
	protected void exportData() 
	{
		// Exports only what the grid shows, so an active filter also limits the export.
		ArrayList<Integer> listSelected = selectionManager.getSelectedPositions();
		
		ArrayList<PointEntity> pointListToExport = new ArrayList<PointEntity>();
		if (listSelected.size() > 0)
		{
			for (int i = 0; i < listSelected.size(); i++) 
			{
				PointEntity2 pointEntity2 = pointList.get(listSelected.get(i));
				pointListToExport.add(pointEntity2);
			}
		}
		else
		{
			// With nothing selected, every point currently shown is exported.
			pointListToExport.addAll(pointList);
		}
		
		// The export activity reads the points from the StakePointFormat singleton, so they are
		// stored there before the activity starts.
		StakePointFormat.getInstance().setPoints(pointListToExport);
		
		Intent intent = new Intent();
		intent.setClass(getActivity(), DataFormatExportActivityV2.class);
		intent.putExtra("PointLibrary", true);
		intent.putExtra("DataFormatType", StakePointFormat.getInstance().getFormatType().getCode());
		getActivity().startActivity(intent);
	}
	
	@Override
	protected int getPointFlags()
	{
		// Matches the flag value 1 that every stake point created in this file receives.
		return 1;
	}
	
	@Override
	protected void openPointLibrary() 
	{
		// Cleared first so a value left from an earlier pick is not passed to onRestoredPoints
		// when this request returns under 237.
		PointLibraryActivityV2.selectedPointIds = null;
		Intent intent = new Intent();
		intent.putExtra("PointLibraryMode", PointMode.MODE_SELECT_STAKE_POINT_LIST.getValue());
		intent.setClass(getActivity(), PointLibraryActivityV2.class);
		getActivity().startActivityForResult(intent, 237);
	}
	
	@Override
	protected void reloadList() 
	{
		// Clearing the pending mark before the thread starts means a later loadData only clears
		// the selection instead of querying again.
		reloadPending = false;
		
		if (null != callback)
		{
			callback.onBatchModeChanged(false);
		}
		
		// Each call starts its own thread; the query posts the list refill to the UI thread, then
		// onReload is reported.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				queryPoints();
				
				if (null != callback)
				{
					callback.onReload();
				}
			}
		}).start();
	}
	
	private void openAddPointActivity() 
	{
		// Adding requires an open project; otherwise a prompt is shown and nothing starts.
		if (!ProjectManager.getInstance().isProjectOpened())
		{
			AppHelper.showToast(AppHelper.getStringById(R.string.string_prompt_load_project));
			return;
		}
		
		// The proposed name follows the last stake point name by the configured step, so it
		// continues the existing sequence.
		String strNewPointName = TextUtil.nextSerialName(StakeoutPointManager.getInstance().getLastStakePointName(), PointSurveyConfig.getInstance().getPointNameAddStep());
		PointLibraryPointAddActivity.editPoint = null;
		
		Intent intent = new Intent();
		intent.setClass(getActivity(), PointLibraryPointAddActivity.class);
		intent.putExtra("PointName", strNewPointName);
		intent.putExtra("StakePoint", true);
		// The add screen answers with result 998 under request 194, and onActivityResult turns
		// that answer into a new stake point.
		getActivity().startActivityForResult(intent, 194);
	}
	
	private void startImport()
	{
		if (!ProjectManager.getInstance().isProjectOpened())
		{
			AppHelper.showToast(AppHelper.getStringById(R.string.string_prompt_load_project));
			return;
		}
		
		Intent intent = new Intent();
		intent.putExtra("PointLibrary", true);
		intent.putExtra("DataFormatType", StakePointFormat.getInstance().getFormatType().getCode());
		if(AppHelper.getConfig().isNotMiniSurvey())
		{
			intent.setClass(getActivity(), DataFormatImportActivityV2.class);
		}
		else 
		{
			intent.setClass(getActivity(), DataFormatImportActivityV2.class);
		}
		// The chosen file comes back under request 234 and is parsed in onActivityResult.
		getActivity().startActivityForResult(intent, 234);
	}

	@Override
	protected void onRestoredPoints(final ArrayList<Long> pointIdList)
	{
		// Batch mode is switched on before the worker starts; onReload at the end lets the caller
		// leave it.
		if (null != callback)
		{
			callback.onBatchModeChanged(true);
		}
		
		new Thread(new Runnable()
		{
			@Override
			public void run()
		    {
				//所有未保存的点,都不送签入数据库
				boolean hasUnSavedPoint = StakeoutPointManager.getInstance().hasUnsavedPoint();
				
				for (int i = 0; i < pointIdList.size(); i++) 
				{
					if (null != callback)
					{
						// Progress runs from 1 to 100; for 3 ids it reports 33, 66 and 100, and a
						// false return stops the loop with the remaining ids skipped.
						if (!callback.updateProgress((i + 1) * 100 / pointIdList.size())) 
						{
							break;
						}
					}
					
		    		PointRecord3 point_item =ProjectDatabase.getInstance().getPoint(pointIdList.get(i));
					
					// The low four bits are replaced by 1 while the upper bits of the record's
					// extra type are kept; an extra type of 0x0023 gives 0x0020 | 1 = 0x0021.
					int flags = 1;
					if (!hasUnSavedPoint)
					{
						if (null != point_item)
						{
							flags |= (point_item.extraType & 0xfff0);
						}
						
						ProjectDatabase.getInstance().updateStakeState(pointIdList.get(i), flags);
					}
		    		
					// A missing record can still have its stake state written, but it adds no
					// point.
					if (null == point_item)
					{
						continue;
					}
					
		    		PointEntity2 pointItem = new PointEntity2();
		    		// Keeping the database record id makes the point count as database-backed, so
		    		// editPoint and onItemApply later read it from the database instead of using
		    		// its own coordinates.
		    		pointItem.setEntityId(point_item.recordId);
		    		pointItem.name = point_item.name;
		    		pointItem.blockName = point_item.code;
					pointItem.groupPath = point_item.remark;
					pointItem.pointType = point_item.getPointType();
					
					tagNEhCoord pointNeh = point_item.getNehCoord();
					pointItem.x = pointNeh.getNorth();
					pointItem.y = pointNeh.getEast();
					pointItem.z = pointNeh.getHeight();
					pointItem.flags = flags;
					
					StakeoutPointManager.getInstance().addPoint(pointItem);
				}
				
				// The selected point is remembered before the selection is reset and selected
				// again by id after the requery, with the direction arrow turned off.
				DrawableElement drawableElement = StakeoutPointManager.getInstance().getSelectedPoint();
				StakeoutPointManager.getInstance().resetSelection();
				
				queryPoints();
				
				if (null != drawableElement)
				{
					StakeoutSettings.getInstance().setArrowEnabled(false);
					StakeoutPointManager.getInstance().selectPointById(drawableElement.getEntityId());
				}
				
				if (null != callback)
				{
					callback.onReload();
				}
		    }
		}).start();
	}
	
	@Override
	public void processPoints(final int mode) 
	{
		if (null != callback)
		{
			callback.onBatchModeChanged(true);
		}
		
		new Thread(new Runnable()
		{
			@Override
			public void run()
		    {
				// Points are taken from the StakePointFormat singleton filled by the import; mode
				// decides what happens to a point whose name already exists in the store.
				ArrayList<PointEntity> importPointList = StakePointFormat.getInstance().getPoints();
				
				for (int i = 0; i < importPointList.size(); i++) 
				{
					if (null != callback)
					{
						// The first 2 percent are left for the import step; with 49 points the
						// first report is 98/49 + 2 = 4 and the last is 100.
						if (!callback.updateProgress((i + 1) * 98 / importPointList.size() + 2)) 
						{
							break;
						}
					}
					
					// 增加一个点
					PointEntity2 pointItem = new PointEntity2();
					
					// 复制导入点坐标
					pointItem.copyFrom(importPointList.get(i));
		    		
		    		pointItem.flags = 1;
		    		
		    		//检查是否有重复点
		    		PointEntity2 pointInDestination = null;
		    		
		    		// Mode 0 skips the name lookup, so every imported point is added even when its
		    		// name already exists.
		    		if (0 != mode)
		    		{
			    		ArrayList<PointEntity2> libarayPointFileEntityList = StakeoutPointManager.getInstance().getStakePoints();
			    		
			    		for (int j = 0; j < libarayPointFileEntityList.size(); j++) 
						{
							PointEntity2 sourcePoint = libarayPointFileEntityList.get(j);
							if (pointItem.name.equals(sourcePoint.name))
							{
								pointInDestination = sourcePoint;
								break;
							}
						}
		    		}
		    		
		    		// A duplicate is renamed and added in mode 3 and copied into the existing
		    		// point in mode 1; in any other non-zero mode the duplicate is dropped.
		    		if (null != pointInDestination)
		    		{
		    			if (3 == mode)
		    			{
		    				// Starts from the last stake point name and steps on until a name not
		    				// yet used is found, so the renamed point is unique.
		    				String newName = TextUtil.nextSerialName(StakeoutPointManager.getInstance().getLastStakePointName());
		    				while(StakeoutPointManager.getInstance().containsStakePointName(newName))
		    				{
		    					newName = TextUtil.nextSerialName(newName);
		    				}
		    				pointItem.name = newName;
		    				
		    	    		StakeoutPointManager.getInstance().addPoint(pointItem);
		    			}
		    			else if (1 == mode)
		    			{
		    				// 替换放样点
		    				pointInDestination.copyPointFrom(pointItem);
		    			}
		    		}
		    		else
		    		{
		    			//添加新点
		    			StakeoutPointManager.getInstance().addPoint(pointItem);
		    		}
				}
				
				// Saving runs once after the whole loop, including when the loop stopped early on
				// a cancelled progress report.
				StakeoutPointManager.getInstance().saveStakePoints();
				
				if (null != callback)
				{
					callback.onFinished(true);
				}

				queryPoints();

				if (null != callback)
				{
					callback.onReload();
				}
		    }
		}).start();
	}
	
	@Override
	public void saveImportedPoints() 
	{
		if (null != callback)
		{
			callback.onBatchModeChanged(true);
		}
		
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				if (null != callback)
				{
					callback.updateProgress(0);
				}
				
				ArrayList<PointEntity> importPointList = StakePointFormat.getInstance().getPoints();

				if (null != callback)
				{
					callback.updateProgress(1);
				}
				
				// Set when an imported name already exists in the store or appears twice in the
				// import, for example two rows both named "P5".
				boolean bCoordSysCodeExist = false;
				// The pairwise check grows with the square of the count, so imports of 5000 points
				// or more skip it and are added without any name check.
				if (importPointList.size() < 5000)
				{
					for (int i = 0; i < importPointList.size(); i++) 
					{
						PointEntity pointEntity = importPointList.get(i);
						if (StakeoutPointManager.getInstance().containsStakePointName(pointEntity.name))
						{
							bCoordSysCodeExist = true;
							break;
						}

						for (int j = i + 1; j < importPointList.size(); j++) 
						{
							PointEntity pointEntityNext = importPointList.get(j);
							if (pointEntity.name.equals(pointEntityNext.name))
							{
								bCoordSysCodeExist = true;
								break;
							}
						}
						
						if (bCoordSysCodeExist)
						{
							break;
						}
					}
				}
				
				if (bCoordSysCodeExist)
				{
					if (null != callback)
					{
						// A name clash adds nothing and saves nothing; the caller is told through
						// onEmpty.
						callback.onEmpty();
					}
					return;
				}

				for (int i = 0; i < importPointList.size(); i++) 
				{
					if (null != callback)
					{
						if (!callback.updateProgress((i + 1) * 98 / importPointList.size() + 2)) 
						{
							break;
						}
					}

		    		// 增加一个点
		    		PointEntity2 pointItem = new PointEntity2();
		    		
		    		// 复制导入点坐标
		    		pointItem.copyFrom(importPointList.get(i));
		    		
					// Every saved import gets flag 1, the same value getPointFlags returns.
					pointItem.flags = 1;
		    		
		    		StakeoutPointManager.getInstance().addPoint(pointItem);
				}
				
				StakeoutPointManager.getInstance().saveStakePoints();
				
				if (null != callback)
				{
					callback.onFinished(true);
				}
				
				queryPoints();
				
				if (null != callback)
				{
					callback.onReload();
				}
			}
		}).start();
	}
	
	@Override
	protected void deleteItem(int position) 
	{
		// Removes the point from the store first and then from the shown list at the same
		// position; negative positions are ignored.
		if (position < 0)
		{
			return;
		}
		
		PointEntity2 pointItem = pointList.get(position);
		StakeoutPointManager.getInstance().removeStakePoint(pointItem);
		this.pointList.remove(position);
	}

	@Override
	protected void editPoint(int position) 
    {
		if (position < 0)
		{
			return;
		}

		PointEntity2 pointItem = pointList.get(position);

		// A non-negative entity id means the point came from the database, so its record is shown
		// in the details screen; other points open the add screen in edit mode.
		if (pointItem.getEntityId() >= 0)
		{
			StakePointDetailsActivity.stakePoint = ProjectDatabase.getInstance().getPoint(pointItem.getEntityId());

			Intent intent = new Intent();
			intent.setClass(getActivity(), StakePointDetailsActivity.class);
			getActivity().startActivity(intent);
		}
		else
		{
			PointLibraryPointAddActivity.editPoint = null;

			Intent intent = new Intent();
			intent.setClass(getActivity(), PointLibraryPointAddActivity.class);
			intent.putExtra("EditMode", true);
			intent.putExtra("StakePoint", true);
			intent.putExtra("Position", position);
			intent.putExtra("PointName", pointItem.name);
			intent.putExtra("PointNorth", pointItem.x);
			intent.putExtra("PointEast", pointItem.y);
			intent.putExtra("PointHeight", pointItem.z);
			intent.putExtra("PointCode", pointItem.blockName);
			// The position is sent along so onActivityResult can write the edited values back into
			// the same list entry under request 222.
			getActivity().startActivityForResult(intent, 222);
		}
    }
	
	@Override
	protected void deleteItems(ArrayList<Integer> listSelected)
	{
		// Walks the selection from the end; the shown list drops the deleted points afterwards on
		// the UI thread, where the grid reads it. Progress with 4 selected items goes 25, 50, 75, 100.
		final ArrayList<PointEntity2> deletedPoints = new ArrayList<>();
		for (int i = listSelected.size() - 1; i >= 0 ; i--)
		{
			if (null != callback)
			{
				if (!callback.updateProgress(100 * (listSelected.size() - i) / listSelected.size())) 
				{
					break;
				}
			}
			
			int nPositionToDel = listSelected.get(i);

			PointEntity2 pointItem = pointList.get(nPositionToDel);
			StakeoutPointManager.getInstance().removeStakePoint(pointItem);
			deletedPoints.add(pointItem);
		}

		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				pointList.removeAll(deletedPoints);
				selectionManager.notifyDataSetChanged();
			}
		});
	}
	
	@Override
	protected void shareItems()
	{
		if (null != callback)
		{
			callback.onBatchModeChanged(true);
		}

		final FunctionType shareFunctionType = FunctionType.TYPE_FUNCTION_STAKE_POINT_LIST;

		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				// Selected positions index into pointList, so sharing describes what the grid
				// shows when the thread runs.
				ArrayList<Integer> listSelected = selectionManager.getSelectedPositions();

				String strText = "";
				String strFile = "";

				if (listSelected.size() > 0)
				{
					for (int i = 0; i < listSelected.size(); i++)
					{
						// The length check comes before each line is added, so a file is made only
						// when text already over 256 characters is followed by another selected
						// point.
						if (strText.length() > 256)
						{
							String strCacheFolder = ProjectManager.getInstance().getCachePath();
							// The file name is the MD5 hex of the text built so far, inside the
							// project cache folder.
							strFile = TextUtil.format2("%s/%s", strCacheFolder, TextUtil.md5Hex(strText));
							break;
						}

						int nSelectItemIndex = listSelected.get(i);
						PointEntity2 pointItem = pointList.get(nSelectItemIndex);

						String strLine = TextUtil.format2("%s,%s,%.4f,%.4f,%.4f", pointItem.name, pointItem.blockName, pointItem.x, pointItem.y, pointItem.z);
						if (!strText.isEmpty())
						{
							strText += "\r\n";
						}
						strText += strLine;
					}

					if (strFile.length() > 0)
					{
						TextFileAccess file = new TextFileAccess(strFile);
						if (file.openForWrite())
						{
							// The marker lines show that the text is cut short and the file holds
							// every selected point.
							strText += "\r\n......\r\n......";

							for (int i = 0; i < listSelected.size(); i++)
							{
								if (null != callback)
								{
									if (!callback.updateProgress((i + 1) * 100 / listSelected.size()))
									{
										break;
									}
								}

								int nSelectItemIndex = listSelected.get(i);
								PointEntity2 pointItem = pointList.get(nSelectItemIndex);

								String strLine = TextUtil.format2("%s,%s,%.4f,%.4f,%.4f", pointItem.name, pointItem.blockName, pointItem.x, pointItem.y, pointItem.z);
								file.writeString(strLine);
							}

							file.closeStreams();
						}
						else
						{
							// 文件无法写入时不分享文件
							strFile = "";
						}
					}
				}
				
				// Reported even with nothing selected, in which case both text and file are empty.
				if (null != callback)
				{
					callback.onShareReady(shareFunctionType, strText, strFile);
				}
			}
		}).start();
	}
	
	@Override
	public boolean isInputValid()
	{
		// This list has no input to check, so the base class can proceed.
		return true;
	}
	
	@Override
	public void onItemClicked(int position)
	{
		// In select mode a tap returns the point's name and coordinates instead of the base
		// behaviour; negative positions are ignored.
		if(selectMode)
		{
			if (position >= 0)
			{
				PointEntity2 pointItem = pointList.get(position);
				
				Intent intent = new Intent();
				intent.putExtra("PointName", pointItem.name);
				intent.putExtra("PointNorth", pointItem.x);
				intent.putExtra("PointEast", pointItem.y);
				intent.putExtra("PointHeight", pointItem.z);
				// Result 998 carries the same extras that the add screen returns.
				getActivity().setResult(998, intent);
				
				if (null != callback)
				{
					callback.onClear();
				}
				else
				{
					getActivity().finish();
				}
			}
		}
		else
		{
			super.onItemClicked(position);
		}
	}
	
	@Override
    public void onPrepare()
    {
		// Nothing happens without a selected row.
		int nSelectItemIndex = selectionManager.getSelectedPosition();
		
		if (nSelectItemIndex < 0)
		{
			return;
		}
		
		if (null != callback)
		{
			callback.onBatchModeChanged(false);
		}
		
		PointEntity2 pointItem = pointList.get(nSelectItemIndex);
		
		//关闭箭头指向
		StakeoutSettings.getInstance().setArrowEnabled(false);
		
		// If the store refuses the point, only onUpdate is reported and no screen is opened or
		// closed.
		if (!StakeoutPointManager.getInstance().selectStakePoint(pointItem))
		{
			if (null != callback)
			{
				callback.onUpdate();
			}

			return;
		}
		
		// Outside result mode the survey screen opens in stake-out point mode; in result mode the
		// calling activity gets result 100 instead.
		if (!returnResult)
		{
			Intent intent = new Intent(getActivity(), MainPointSurveyActivity.class);
			intent.putExtra("SurveyWordModeId", WorkMode.WORK_MODE_STAKEOUT_POINT.getCode());
			startActivity(intent);
		}
		else
		{
			getActivity().setResult(100);
		}
		
		// With a callback the host clears the fragment; without one the hosting activity closes.
		if (null != callback)
		{
			callback.onClear();
		}
		else
		{
			getActivity().finish();
		}
    }
	
	@Override
	public void onItemApply() 
	{
		int nSelectItemIndex = selectionManager.getSelectedPosition();
		
		if (nSelectItemIndex < 0)
		{
			return;
		}
		
		PointEntity2 pointItem = pointList.get(nSelectItemIndex);
		tagBLHCoord pointBlh;
		// Database-backed points use their stored geodetic coordinate; other points are converted
		// from their north, east and height values through the coordinate system.
		if (pointItem.getEntityId() >= 0)
		{
			PointRecord3 point3 = ProjectDatabase.getInstance().getPoint(pointItem.getEntityId());
			pointBlh = point3.getCoord();
		}
		else
		{
			pointBlh = CoordSystemManager2.getInstance().nehToBlh(pointItem.x, pointItem.y, pointItem.z);
		}

		try
		{
			Uri gmmIntentUri = Uri.parse("google.navigation:q="+pointBlh.getLatitude()+","+pointBlh.getLongitude());
			Intent intent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
			// The geo: URI is used when the custom language is Chinese or no app handles the
			// navigation URI, and it starts only if an app resolves it.
			if (AppHelper.isChineseCustomLanguage() || intent.resolveActivity(getContext().getPackageManager()) == null)
			{
				Uri uri = Uri.parse("geo:" + pointBlh.getLatitude() + "," + pointBlh.getLongitude());
				Intent intent2 = new Intent(Intent.ACTION_VIEW, uri);
				if (intent2.resolveActivity(getContext().getPackageManager()) != null)
				{
					getContext().startActivity(intent2);
				}
			}
			else
			{
				// The navigation intent is limited to the maps app package that resolved it.
				intent.setPackage("com.google.android.apps.maps");
				getContext().startActivity(intent);
			}
		}
		catch (Exception e)
		{

		}

		// The selection is cleared whether or not a map app was started, since the catch block
		// ignores any failure.
		selectionManager.setSelectedPosition(-1);
	}
	
	@Override
	public void onItemShare()
	{
		int nSelectItemIndex = selectionManager.getSelectedPosition();
		
		if (nSelectItemIndex < 0)
		{
			return;
		}
		
		// Read through the adapter, which returns null for a missing item, so nothing is shared in
		// that case.
		PointEntity2 pointItem = (PointEntity2) selectionManager.getItem(nSelectItemIndex);
		if (null == pointItem)
		{
			return;
		}

		// Uses the same line format as shareItems; name P1, code A and coordinates 1234.5, 678,
		// 12.3 give "P1,A,1234.5000,678.0000,12.3000".
		String strText = TextUtil.format2("%s,%s,%.4f,%.4f,%.4f", pointItem.name, pointItem.blockName, pointItem.x, pointItem.y, pointItem.z);

		Intent intent = new Intent();
		intent.setClass(getActivity(), ShareDataUploadActivity.class);
		intent.putExtra("ShareFunctionType", FunctionType.TYPE_FUNCTION_STAKE_POINT_LIST.getCode());
		intent.putExtra("ShareContent", strText);
		getActivity().startActivityForResult(intent, 272);
	}
	
	@Override
	public void onSelectionChanged()
	{
		super.onSelectionChanged();

		// The delete button reads delete while the store has unsaved points and remove otherwise.
		setTextValue(R.id.button_Delete, AppHelper.getStringById(StakeoutPointManager.getInstance().hasUnsavedPoint() ? R.string.button_delete : R.string.button_remove));
	}
	
	public void setSelectMode(boolean selectMode)
	{
		// Read on each tap in onItemClicked, so it can change at any time.
		this.selectMode = selectMode;
	}

	public void setReturnResult(boolean returnResult)
	{
		// Read in setupAdapter and onPrepare, so it must be set before setup to make the list
		// read-only.
		this.returnResult = returnResult;
	}

    @Override
    public void markReloadPending()
    {
        // The next loadData will query the store again instead of only clearing the selection.
        reloadPending = true;
    }

    @Override
    public String getTitle()
    {
        return AppHelper.getStringById(R.string.label_point_to_stakeout);
    }

    @Override
    protected void onOkClicked()
    {
		// OK stakes the selected point, as onPrepare does
		onPrepare();
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only result 998 is handled here; every other result, and any request under 998 not
		// matched below, goes to the base class.
		if (998 == resultCode)
		{
			if (194 == requestCode && data != null)
			{
				// Builds the new point from the add screen's extras; coordinates missing from the
				// intent default to 0.0.
				PointEntity2 pointItem = new PointEntity2();
				pointItem.name = data.getStringExtra("PointName");
				pointItem.x = data.getDoubleExtra("PointNorth", 0.0);
				pointItem.y = data.getDoubleExtra("PointEast", 0.0);
				pointItem.z = data.getDoubleExtra("PointHeight", 0.0);
				pointItem.blockName = data.getStringExtra("PointCode");
				pointItem.flags = 1;
				StakeoutPointManager.getInstance().addPoint(pointItem);
				reloadList();
				return;
			}

			if (222 == requestCode && data != null)
			{
				// Edits are written into the shown entry in place, then loadData refreshes.
				PointEntity2 pointItem = pointList.get(data.getIntExtra("Position", -1));
				if (pointItem != null)
				{
					pointItem.name = data.getStringExtra("PointName");
					pointItem.x = data.getDoubleExtra("PointNorth", 0.0);
					pointItem.y = data.getDoubleExtra("PointEast", 0.0);
					pointItem.z = data.getDoubleExtra("PointHeight", 0.0);
					pointItem.blockName = data.getStringExtra("PointCode");
					pointItem.flags = 1;
					loadData();
				}
				return;
			}

			if (237 == requestCode)
			{
				// Restores the ids picked in the point library, which openPointLibrary cleared
				// before the request.
				onRestoredPoints(PointLibraryActivityV2.selectedPointIds);
				return;
			}

			// 只比较请求码的低16位
			if (234 == (0xffff & requestCode) && data != null)
			{
				// The format key and root path chosen in the import screen tell StakePointFormat
				// which parser to use and where to read.
				final int formatKeyId = data.getIntExtra("FormatKeyId", -1);
				final String rootPath = data.getStringExtra("RootPath");

				if (null != callback)
				{
					callback.onBatchModeChanged(true);
				}

				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						// Parsing runs off the UI thread. A failed parse reports
						// onFinished(false), and success is reported through onFinished(true).
						if (!StakePointFormat.getInstance().importFile(formatKeyId, rootPath))
						{
							if (null != callback)
							{
								callback.onFinished(false);
							}
							return;
						}

						if (null != callback)
						{
							callback.onFinished(true);
						}
					}
				}).start();
				return;
			}
		}

		// The base class handles all other results, including those for its own request codes.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View view)
	{
		// Add, export, import and library are handled here; any other id, including the OK button
		// registered in setup, goes to the base class.
		switch (view.getId())
		{
			case R.id.button_Add:
				openAddPointActivity();
				break;
			case R.id.button_Export:
				exportData();
				break;
			case R.id.button_Import:
				startImport();
				break;
			case R.id.button_Library:
				openPointLibrary();
				break;
			default:
				super.onClick(view);
				break;
		}
	}
}
