/*
 * Shows the layers of the current MxDraw drawing in a grid and lets the user lock, hide, delete or
 * sort them. The layers list is handed to CadLayerAdapter3 once, in setupAdapter, and loadData
 * refills that same list in place from the engine. Two header icons show whether any layer is
 * locked or off, and their selected state decides which way the bulk lock and display buttons act.
 * Each change writes to the layer records and then reloads or recomputes the icon state.
 */
package com.melvilor.cad.mxcad;

import android.view.View;

import com.MxDraw.McDbLayerTableRecord;
import com.MxDraw.MxFunction;
import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonGridBaseFragment;
import com.melvilor.base.custom.CadLayerAdapter3;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MxCadLayerSettingFragment extends CommonGridBaseFragment {
	/**
	 * When true, loadData sorts layers by name, ignoring case; otherwise they keep the order the
	 * engine returns.
	 */
	private boolean sortByName = false;	//true:按名称排序
	
	//图层集合
	private ArrayList<McDbLayerTableRecord>		layers = new ArrayList<>();
	
	/**
	 * Compares names ignoring case, so "wall" and "Wall" compare as equal.
	 */
	Comparator<McDbLayerTableRecord> nameComparator = new Comparator<McDbLayerTableRecord>(){
		@Override
		public int compare(McDbLayerTableRecord o1, McDbLayerTableRecord o2)
		{
			return o1.getName().compareToIgnoreCase(o2.getName()); 
		}			
	};
	
	@Override
	public String getTitle()
	{
		return AppHelper.getStringById(R.string.title_drawing_layer);
	}

	@Override
	public void clearState()
	{
	}

	@Override
	protected int getLayoutId() 
	{
		return R.layout.fragment_mx_cad_layer_setting;
	}
	
	/**
	 * Rebuilds the records from the engine's layer ids; a null id array leaves the list empty, and
	 * both icons then show "nothing locked, nothing off". The single selection is reset
	 * afterwards.
	 */
	@Override
	public void loadData()
	{		
		// reload all layers
		layers.clear();
		
		long[] layerIds = MxFunction.getAllLayer();
		if(layerIds != null)
		{
			for (int i = 0; i < layerIds.length; ++i)
			{
				layers.add( new McDbLayerTableRecord(layerIds[i]) );
			}
		}	

        //按名称排序
		if (sortByName)
		{
			Collections.sort(layers, nameComparator);
		}

		boolean isAnyLock = false;
		boolean isAnyOFF  = false;
		for (int i=0; i<layers.size(); ++i)
		{
			McDbLayerTableRecord layerInfo = layers.get(i);
			
			if(layerInfo.isOff())
			{
				isAnyOFF = true;
			}
			if(layerInfo.isLocked())
			{
				isAnyLock = true;
			}
		}
		
        View imageViewLock = rootView.findViewById(R.id.imageView_Lock);
        // The icon is selected when no layer is locked; the bulk lock button reads this to decide
        // whether to lock all layers or unlock them.
        imageViewLock.setSelected(!isAnyLock);
		imageViewLock.setBackgroundResource(isAnyLock ? R.drawable.icon_view_lock : R.drawable.icon_view_unlock);
		
		View imageViewDisplay = rootView.findViewById(R.id.imageView_Display);
		imageViewDisplay.setSelected(!isAnyOFF);
		imageViewDisplay.setBackgroundResource(isAnyOFF ? R.drawable.icon_view_hide : R.drawable.icon_view_display);
		
		selectionManager.setSelectedPosition(-1);
	}

	@Override
	public void onItemOpen()
	{
		if ((selectionManager.getSelectedPosition()) < 0)
		{
		}
	}

	@Override
	public void onUpdateView()
	{
		if ((selectionManager.getSelectedPosition()) < 0)
		{
		}
	}

	@Override
	public void onLockClick(int position)
	{
		// Toggles one layer, then recomputes only the lock icon from the whole list.
		McDbLayerTableRecord record = ((McDbLayerTableRecord)selectionManager.getItem(position));
		record.setIsLocked(!record.isLocked());

		boolean isAnyLock = false;
		for (int i=0; i<layers.size(); ++i)
		{
			if (layers.get(i).isLocked())
			{
				isAnyLock = true;
			}
		}
		
		View imageViewLock = rootView.findViewById(R.id.imageView_Lock);
		imageViewLock.setSelected(!isAnyLock);
		imageViewLock.setBackgroundResource(isAnyLock ? R.drawable.icon_view_lock : R.drawable.icon_view_unlock);
		
		selectionManager.setSelectedPosition(-1);
	}
	
	
	@Override
	public void onDisplayClick(int position)
	{
		// Toggles one layer's visibility, then recomputes only the display icon from the whole
		// list.
		McDbLayerTableRecord record = ((McDbLayerTableRecord)selectionManager.getItem(position));
		record.setIsOff(!record.isOff());

		boolean isAnyOFF = false;
		for (int i=0; i<layers.size(); ++i)
		{
			if (layers.get(i).isOff())
			{
				isAnyOFF = true;
			}
		}
		
		View imageViewDisplay = rootView.findViewById(R.id.imageView_Display);
		imageViewDisplay.setSelected(!isAnyOFF);
		imageViewDisplay.setBackgroundResource(isAnyOFF ? R.drawable.icon_view_hide : R.drawable.icon_view_display);
		
		selectionManager.setSelectedPosition(-1);
	}
	
	@Override
	public void onSelectionChanged() 
	{
		super.onSelectionChanged();
		
		// With no selection, isAllRecordOff stays true, so the button offers "display".
		ArrayList<Integer> array = selectionManager.getSelectedPositions();
		
		boolean isAllRecordOff = true;

		for(int j = array.size() - 1; j >= 0; --j)
		{
			McDbLayerTableRecord record = (McDbLayerTableRecord)selectionManager.getItem(array.get(j));
			if (!record.isOff())
			{
				isAllRecordOff = false;
				break;
			}
		}
		
		setTextValue(R.id.button_Share, getContext().getString(isAllRecordOff ? R.string.string_display : R.string.button_hide));
	}
    
	@Override
	protected void setupAdapter()
	{
		// The adapter is created only once; later calls reuse it with the same layers list.
		shareEnabled = false;
		try
		{
			if(null == selectionManager)
			{
				selectionManager = new CadLayerAdapter3(getContext(), this, layers);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return;
		}
		
		gridView.setAdapter(selectionManager);

		// 批量锁定
		setClickListener(R.id.imageButton_Lock, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Selected means no layer is locked, so every layer gets locked; otherwise every
				// locked layer is unlocked. loadData then updates both icons.
				boolean isSelect = rootView.findViewById(R.id.imageView_Lock).isSelected();
				
				if (isSelect)
				{
					for ( int i=0; i < selectionManager.getCount(); ++i)
					{
						McDbLayerTableRecord layerTableRecord = (McDbLayerTableRecord)selectionManager.getItem(i);
						if (!layerTableRecord.isLocked())
						{	
							layerTableRecord.setIsLocked(true);
						}
					}
				}
				else
				{
					for ( int i=0; i < selectionManager.getCount(); ++i)
					{
						McDbLayerTableRecord layerTableRecord = (McDbLayerTableRecord)selectionManager.getItem(i);
						if (layerTableRecord.isLocked())
						{	
							layerTableRecord.setIsLocked(false);
						}
					}
				}
				
				loadData();
			}
		});
		
		// 批量显示
		setClickListener(R.id.imageButton_Display, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Selected means no layer is off, so every layer is turned off; otherwise every
				// hidden layer is turned on again.
				boolean isSelect = rootView.findViewById(R.id.imageView_Display).isSelected();
				
				if (isSelect)
				{
					for ( int i=0; i < selectionManager.getCount(); ++i)
					{
						McDbLayerTableRecord layerTableRecord = (McDbLayerTableRecord)selectionManager.getItem(i);
						if (!layerTableRecord.isOff())
						{	
							layerTableRecord.setIsOff(true);
						}
					}
				}
				else
				{
					for ( int i=0; i < selectionManager.getCount(); ++i)
					{
						McDbLayerTableRecord layerTableRecord = (McDbLayerTableRecord)selectionManager.getItem(i);
						if (layerTableRecord.isOff())
						{	
							layerTableRecord.setIsOff(false);
						}
					}
				}
				
				loadData();
			}
		});
		
		loadData();
		
	}

	@Override
	public void deleteItem(int position)
	{
		
	}
	
	@Override
	protected void deleteItems(ArrayList<Integer> array)
	{
		// The argument is replaced by the current selection, and layers are deleted by name
		// together with their entities before the list is reloaded.
		array = selectionManager.getSelectedPositions();
		for( int i = array.size() - 1; i >= 0; --i)
		{
			MxFunction.deleteLayerAndEntitys(((McDbLayerTableRecord)selectionManager.getItem(array.get(i))).getName() );
		}
		
		loadData();
	}

	@Override
	public boolean isInputValid() 
	{
		return true;
	}

	@Override
	protected void shareItems()
	{		
		// If every selected layer is off they are all turned on; otherwise they are all turned
		// off. For example, two selected layers with one off both end up off.
		ArrayList<Integer> array = selectionManager.getSelectedPositions();

		boolean isAllRecordOff = true;

		for(int j = array.size() - 1; j >= 0; --j)
		{
			McDbLayerTableRecord record = (McDbLayerTableRecord)selectionManager.getItem(array.get(j));
			if (!record.isOff())
			{
				isAllRecordOff = false;
				break;
			}
		}
		
		for(int j = array.size() - 1; j >= 0; --j)
		{
			McDbLayerTableRecord record = (McDbLayerTableRecord)selectionManager.getItem(array.get(j));
			record.setIsOff(!isAllRecordOff);
		}
		
		loadData();
	}	
	
}
