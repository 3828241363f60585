/*
 * Lists the CAD layers held by CadDataManager in a grid and lets the user toggle, sort, create,
 * edit, import and delete them. loadData rebuilds the local list from the data manager, tagging
 * each layer with its data position in index, so later edits and deletes can go back to the right
 * data entry even after a name sort. Creation, editing and import run in other activities started
 * through the host activity, and onActivityResult matches their request codes (194, 222, 234) and
 * result code 998 to apply the returned values. Header lock and display icons show whether every
 * layer is editable and visible, and their buttons set all layers at once.
 */
package com.melvilor.layer;

import android.content.Intent;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonGridBaseFragment;
import com.melvilor.base.TextUtil;
import com.melvilor.base.custom.CadLayerAdapter2;
import com.melvilor.cad.mxcad.MxCadExportActivity;
import com.melvilor.cad.mxcad.MxCadFileSelectActivity;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.data.CadDataManager;
import com.melvilor.software.settings.SystemConfig;
import app.cad.entity.CadLayer;
import app.cad.entity.CadLayerImporter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CADLayerSettingFragment extends CommonGridBaseFragment
{
	/**
	 * Adapter-order copy of the data manager's layers, shared with the adapter and rebuilt by each
	 * loadData call.
	 */
	private ArrayList<CadLayer> layers = new ArrayList<>();
	
	/**
	 * Static, so the name sort choice outlives this fragment and applies to every instance; each
	 * sort button tap flips it and reloads.
	 */
	private static boolean sortEnabled = false;
	
	@Override
	protected int getLayoutId() 
	{
		return R.layout.fragment_cad_layer_setting;
	}
	
	/**
	 * Orders layers by getTypeName ignoring case, so "road" and "Road" compare equal and keep
	 * their relative order under Collections.sort.
	 */
	Comparator<CadLayer> nameComparator = new Comparator<CadLayer>() 
	{
		@Override
		public int compare(CadLayer lhs, CadLayer rhs) 
		{
			return lhs.getTypeName().compareToIgnoreCase(rhs.getTypeName());
		}
	};
	
	public void openCreateLayer()
	{	
		Intent intent = new Intent();
		intent.setClass(getContext(), CreateCadLayerActivity.class);
		// Started on the host activity with code 194, which onActivityResult reads as "add a new
		// layer".
		getActivity().startActivityForResult(intent, 194);
	}
	
	public void openExport()
	{	
		Intent intent = new Intent(getContext(), MxCadExportActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Offers five import format labels and roots the file picker at the project's map path; code
	 * 234 routes the chosen path back to onActivityResult.
	 */
	public void openImport()
	{	
		Intent intent = new Intent(getContext(), MxCadFileSelectActivity.class);

		ArrayList<String> list = new ArrayList<>();
		list.add(TextUtil.format2("%s(*.dxf,*.dwg)",	AppHelper.getStringById(R.string.label_format_name_cad)));
		list.add(TextUtil.format2("%s(*.xml)",			AppHelper.getStringById(R.string.label_format_name_landxml)));
		list.add(TextUtil.format2("%s(*.kml,*kmz)",		AppHelper.getStringById(R.string.label_format_export_name_kml)));
		list.add(TextUtil.format2("%s(*.txt)",			AppHelper.getStringById(R.string.label_format_name_ogr)));
		list.add(TextUtil.format2("%s(*.json)",			AppHelper.getStringById(R.string.label_format_name_json)));

		intent.putExtra("RootPath", ProjectManager.getInstance().getMapPath());
		intent.putExtra("ImportBlock", true);
		intent.putStringArrayListExtra("FileFormatList", list);
		
		getActivity().startActivityForResult(intent, 234);
	}
	
	@Override
	protected void setupAdapter()
	{
		shareEnabled = false;

		try
		{
			// The adapter is built only once; if building it throws, the method returns before the
			// grid and the buttons are wired.
			if (selectionManager == null)
			{
				selectionManager = new CadLayerAdapter2(getContext(), this, layers);
				((CadLayerAdapter2) selectionManager).setMxCadMode(getActivity().getIntent().getBooleanExtra("MxCadLayer", false));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return;
		}

		gridView.setAdapter(selectionManager);

		// Sorting never changes data indices, because loadData records index before the sort, so
		// edits and deletes still reach the right layer.
		setClickListener(R.id.imageButton_Sort, new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				CADLayerSettingFragment.sortEnabled = !CADLayerSettingFragment.sortEnabled;
				loadData();
			}
		});
	
		setClickListener(R.id.imageButton_Lock, new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// loadData marks this icon selected only when no layer is locked, so a tap on an
				// all-editable set locks every layer; if any layer is locked, the tap unlocks all
				// of them. Example: three layers with one locked gives selected false, and all
				// three become editable.
				boolean isLocked = rootView.findViewById(R.id.imageView_Lock).isSelected();
				
				if (isLocked)
				{
					for (int i = 0; i < CadDataManager.getInstance().getLayerCount(); ++i)
					{
						CadLayer layer = CadDataManager.getInstance().getLayer(i);
						if (layer.isEditable())
						{
							layer.setEditable(false);
							CadDataManager.getInstance().updateLayer(layer);
						}
					}
				}
				else
				{
					for (int i = 0; i < CadDataManager.getInstance().getLayerCount(); ++i)
					{
						CadLayer layer = CadDataManager.getInstance().getLayer(i);
						if (!layer.isEditable())
						{
							layer.setEditable(true);
							CadDataManager.getInstance().updateLayer(layer);
						}
					}
				}
				
				loadData();
			}
		});
		
		setClickListener(R.id.imageButton_Display, new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Same rule as the lock button: selected means every layer is visible, so a tap
				// hides all layers; if any layer is hidden, the tap shows all of them.
				boolean isDisplay = rootView.findViewById(R.id.imageView_Display).isSelected();
				
				if (isDisplay)
				{
					for (int i = 0; i < CadDataManager.getInstance().getLayerCount(); ++i)
					{
						CadLayer layer = CadDataManager.getInstance().getLayer(i);
						if (layer.isVisible())
						{
							layer.setVisible(false);
							CadDataManager.getInstance().updateLayer(layer);
						}
					}
				}
				else
				{
					for (int i = 0; i < CadDataManager.getInstance().getLayerCount(); ++i)
					{
						CadLayer layer = CadDataManager.getInstance().getLayer(i);
						if (!layer.isVisible())
						{
							layer.setVisible(true);
							CadDataManager.getInstance().updateLayer(layer);
						}
					}
				}
				
				loadData();
			}
		});
		
		rootView.findViewById(R.id.button_Add).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				openCreateLayer();
			}
		});
		
		rootView.findViewById(R.id.button_Import).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				openImport();
			}
		});
		
		rootView.findViewById(R.id.button_Export).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				openExport();
			}
		});
		
		
		// In MxCad layer mode only add, sort and per-item actions remain; import, export and the
		// bulk lock and display buttons are hidden.
		if (getActivity().getIntent().getBooleanExtra("MxCadLayer", false))
		{
			setViewVisibility(R.id.button_Import, View.GONE);
			setViewVisibility(R.id.button_Export, View.GONE);
			
			setViewVisibility(R.id.imageButton_Display, View.GONE);
			setViewVisibility(R.id.imageButton_Lock, View.GONE);
		}

		loadData();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		
		// 998 is the value CreateCadLayerActivity passes to setResult (0x3E6); any other result,
		// such as a cancel, is ignored.
		if (resultCode == 998)
		{
			// Keeps the low 16 bits, so a code of the form (k << 16) | 222 still matches 222.
			requestCode = requestCode & 0xFFFF;
			if (intent != null)
			{
				if (requestCode == 194)
				{
					String layerName = intent.getStringExtra("LayerName");
					int layerColor = intent.getIntExtra("LayerColor", -1);
					boolean visible = intent.getBooleanExtra("Visible", true);
					boolean select = intent.getBooleanExtra("Select", true);
					double lineWidth = intent.getDoubleExtra("ConstantWidth", 0);
					int lineStyle = intent.getIntExtra("LineStyle", 0);

					//颜色与背景对比色相同时改用背景色
					if (layerColor == SystemConfig.getInstance().getBackgroundContrastColor())
					{
						layerColor = SystemConfig.getInstance().getBackgroundColor();
					}

					//Layer
					CadLayer layer = new CadLayer();

					layer.setLayerName(layerName);
					layer.setColor(layerColor);
					layer.setVisible(visible);
					layer.setEditable(select);
					layer.setLineWidth(lineWidth);
					layer.setLineType(lineStyle);
					// Add
					CadDataManager.getInstance().addLayer(layer);

					loadData();
				}
				else if (requestCode == 222)
				{
					String layerName = intent.getStringExtra("LayerName");
					int layerColor = intent.getIntExtra("LayerColor", -1);
					boolean visible = intent.getBooleanExtra("Visible", true);
					boolean select = intent.getBooleanExtra("Select", true);
					double lineWidth = intent.getDoubleExtra("ConstantWidth", 0);
					int lineStyle = intent.getIntExtra("LineStyle", 0);

					//颜色与背景对比色相同时改用背景色
					if (layerColor == SystemConfig.getInstance().getBackgroundContrastColor())
					{
						layerColor = SystemConfig.getInstance().getBackgroundColor();
					}

					// Position carries the data index sent by onItemEdit, so the data layer is
					// fetched directly and not through adapter order.
					int layerIndex = intent.getIntExtra("Position", -1);

					CadLayer layer = CadDataManager.getInstance().getLayer(layerIndex);
					layer.setLayerName(layerName);
					layer.setColor(layerColor);
					layer.setVisible(visible);
					layer.setEditable(select);
					layer.setLineWidth(lineWidth);
					layer.setLineType(lineStyle);
					CadDataManager.getInstance().updateLayer(layer);

					loadData();
				}
				else if (requestCode == 234)
				{
					String rootPath = intent.getStringExtra("RootPath");
					// An empty path is reported to batchListener as select-all set to true, and no
					// import is started.
					if (rootPath.isEmpty())
					{
						if (null != batchListener)
						{
							batchListener.onSelectAllChanged(true);
						}
					}
					else if (rootPath.toUpperCase().contains(".DXF")
							|| rootPath.toUpperCase().contains(".DWG")
							|| rootPath.toUpperCase().contains(".XML")
							|| rootPath.toUpperCase().contains(".KML")
							|| rootPath.toUpperCase().contains(".KMZ")
							|| rootPath.toUpperCase().contains(".TXT")
							|| rootPath.toUpperCase().contains(".JSON")
					)
					{
						//在子线程导入文件
						if (null != batchListener)
						{
							batchListener.onBatchModeChanged(true);
						}

						// importEntities runs on a new thread, and its title and select-all
						// callbacks are passed on unchanged to batchListener when one is set.
						new Thread(new Runnable()
						{
							@Override
							public void run()
							{
								CadDataManager.getInstance().importEntities(rootPath, new CadLayerImporter.ImportCallback()
								{
									@Override
									public void onTitleChanged(String s)
									{
										if (null != batchListener)
										{
											batchListener.onTitleChanged(s);
										}
									}

									@Override
									public void onSelectAllChanged(boolean bSelect)
									{
										if (null != batchListener)
										{
											batchListener.onSelectAllChanged(bSelect);
										}
									}
								});
							}
						}).start();
					}
				}
			}
		}
	}
	
	@Override
	public void loadData() 
	{
		layers.clear();

		// These flags turn true as soon as one layer is hidden or locked, and they drive the
		// header icons below.
		boolean hasLocked = false;
		boolean hasNoDisplay = false;
		for (int i = 0; i < CadDataManager.getInstance().getLayerCount(); ++i)
		{
			CadLayer layer = CadDataManager.getInstance().getLayer(i);
			if (!layer.isVisible())
			{
				hasNoDisplay = true;
			}
			if (!layer.isEditable())
			{
				hasLocked = true;
			}
			// index is the layer's position in the data manager, set before any sort; adapter
			// position and index can differ after sorting.
			layer.index = i;
			layers.add(layer);
		}
		
		if (sortEnabled)
		{
			//根据指定的Comparator产生的顺序对指定列表进行排序。
			Collections.sort(layers, nameComparator);
		}

		//Lock
		View viewLock = rootView.findViewById(R.id.imageView_Lock);
		viewLock.setSelected(!hasLocked);
		viewLock.setBackgroundResource(hasLocked ? R.drawable.icon_view_lock : R.drawable.icon_view_unlock);
		//Display
		View viewDisplay = rootView.findViewById(R.id.imageView_Display);
		viewDisplay.setSelected(!hasNoDisplay);
		viewDisplay.setBackgroundResource(hasNoDisplay ? R.drawable.icon_view_hide : R.drawable.icon_view_display);
		
		// Clears any selection, because positions from before the reload may no longer point at
		// the same layer.
		selectionManager.setSelectedPosition(-1);
	}

	@Override
	public void onLockClick(int position)
	{
		// The item is toggled and written back, then only the header lock icon is recomputed over
		// all data layers, with no full reload.
		CadLayer layer = (CadLayer) selectionManager.getItem(position);
		layer.setEditable(!layer.isEditable());
		CadDataManager.getInstance().updateLayer(layer);
		selectionManager.setSelectedPosition(-1);

		boolean hasLocked = false;
		for (int i = 0; i < CadDataManager.getInstance().getLayerCount(); ++i)
		{
			if (!CadDataManager.getInstance().getLayer(i).isEditable())
			{
				hasLocked = true;
			}
		}

		//Lock
		View viewLock = rootView.findViewById(R.id.imageView_Lock);
		viewLock.setSelected(!hasLocked);
		viewLock.setBackgroundResource(hasLocked ? R.drawable.icon_view_lock : R.drawable.icon_view_unlock);
	}

	@Override
	public void onDisplayClick(int position)
	{
		// Mirrors onLockClick for visibility: the item is toggled, saved, and the display icon is
		// recomputed from every layer.
		CadLayer layer = (CadLayer) selectionManager.getItem(position);
		layer.setVisible(!layer.isVisible());
		CadDataManager.getInstance().updateLayer(layer);
		selectionManager.setSelectedPosition(-1);

		boolean hasNoDisplay = false;
		for (int i = 0; i < CadDataManager.getInstance().getLayerCount(); ++i)
		{
			if (!CadDataManager.getInstance().getLayer(i).isVisible())
			{
				hasNoDisplay = true;
			}
		}

		//Display
		View viewDisplay = rootView.findViewById(R.id.imageView_Display);
		viewDisplay.setSelected(!hasNoDisplay);
		viewDisplay.setBackgroundResource(hasNoDisplay ? R.drawable.icon_view_hide : R.drawable.icon_view_display);
	}

	@Override
	public void onSelectModeChanged()
	{
		super.onSelectModeChanged();

		// The bulk lock and display buttons show only outside selection mode and never in MxCad
		// layer mode.
		setViewVisibility(R.id.imageButton_Lock, (!selectionManager.isSelectionMode() && !getActivity().getIntent().getBooleanExtra("MxCadLayer", false)) ? View.VISIBLE : View.GONE);
		setViewVisibility(R.id.imageButton_Display, (!selectionManager.isSelectionMode() && !getActivity().getIntent().getBooleanExtra("MxCadLayer", false)) ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onItemEdit()
	{
		// A negative position means no item is selected, so nothing opens.
		final int position = selectionManager.getSelectedPosition();
		if (0 > position)
		{
			return;
		}

		CadLayer layer = (CadLayer) selectionManager.getItem(position);
		Intent intent = new Intent();
		// The editor sends Position back unchanged, so the 222 branch of onActivityResult updates
		// this data index; name and color come from getTypeName and getTypeCode.
		intent.putExtra("Position", layer.index);

		intent.putExtra("LayerName", layer.getTypeName());
		intent.putExtra("LayerColor", layer.getTypeCode());
		intent.putExtra("Visible", layer.isVisible());
		intent.putExtra("Select", layer.isEditable());
		intent.putExtra("ConstantWidth", layer.getLineWidth());
		intent.putExtra("LineStyle", layer.getLineType());

		intent.setClass(getContext(), CreateCadLayerActivity.class);
		getActivity().startActivityForResult(intent, 222);
	}
	
	@Override
	public void onItemDelete()
	{
		// The selected layer's data index is passed to setCurrentLayerIndex, and the selection is
		// then cleared; no layer is removed here.
		final int position = selectionManager.getSelectedPosition();
		if (0 > position)
		{
			return;
		}

		{
			CadLayer layer = (CadLayer) selectionManager.getItem(position);

			CadDataManager.getInstance().setCurrentLayerIndex(layer.index);

			selectionManager.setSelectedPosition(-1);	
		}
	}
	
	@Override
	public String getTitle() 
	{
		return AppHelper.getStringById(R.string.title_mapping_layer);
	}
	
	@Override
	public boolean isInputValid() 
	{
		return true;
	}

	@Override
	protected void shareItems() 
	{
	}
	
	@Override
	public void deleteItem(int position)
	{
		final CadLayer layer = (CadLayer) selectionManager.getItem(position);
		
		// The layer is deleted by its data index, then removed from the local list by adapter
		// position, and after a real delete later data indices are shifted down to keep both in step
		// without a reload.
		boolean deleted = CadDataManager.getInstance().deleteLayerAt(layer.index);
		
		layers.remove(position);
		for (CadLayer other : layers)
		{
			// Example: data indices 0 to 3 and index 1 deleted, so the layers at 2 and 3 become 1
			// and 2; if deleteLayerAt returns false, no index changes.
			if (deleted && other.index > layer.index)
			{
				--other.index;
			}
		}
	}

	
	@Override
	protected void deleteItems(ArrayList<Integer> listSelection)
	{
		// Adapter positions are mapped to data indices first, because sorting can make the two
		// orders differ.
		ArrayList<Integer> n = new ArrayList<>();

		for (int i = 0; i < listSelection.size(); ++i)
		{
			final CadLayer layer = (CadLayer) selectionManager.getItem(listSelection.get(i));
			n.add(layer.index);
		}

		Collections.sort(n);
		// Deleting from the highest index down keeps lower indices valid; for indices 1 and 3,
		// removing 1 first would shift the target 3 to 2.
		for (int i = n.size() - 1; i >= 0; --i)
		{
			CadDataManager.getInstance().deleteLayerAt(n.get(i));
		}

		loadData();

    }

	@Override
	public void onUpdateView() 
	{

	}
}
