/*
 * Grid page that lists the features of one layer, newest first, and edits, opens or deletes them
 * through the layer manager. setLibrary must run before the page loads; loadData then refills the
 * list that the grid adapter was built on. Grid positions run opposite to layer order, so each
 * action converts grid position p to layer index itemCount - p - 1.
 */
package com.melvilor.gis.activity;

import android.content.Intent;

import com.alpha.surpro.R;
import com.melvilor.base.CommonGridBaseFragment;
import com.melvilor.base.custom.EntityGridAdapter2;

import app.dict.io.CodeTable;
import app.draw.feature.DrawFeature;
import app.draw.feature.GeometryLayer;
import app.gis.layer.GisLayerManager;

import java.util.ArrayList;

public class GisEntityLibraryFragment extends CommonGridBaseFragment
{
	private ArrayList<DrawFeature> listItemValues = new ArrayList<>();
	private CodeTable library = null;
	private int index = -1;
	
	public void onPrepareList()
	{
	}

	@Override
	protected void shareItems()
    {
	}

	@Override
	public void deleteItem(int nPos)
	{
		GeometryLayer geometryLayer = GisLayerManager.getInstance().findEntry(this.library);
		if (geometryLayer == null)
			return;

		// E.g. with 5 features, grid position 0 is layer item 4, the newest.
		DrawFeature entity = geometryLayer.getItem(geometryLayer.getItemCount() - nPos - 1);
		GisLayerManager.getInstance().deleteEntity(this.library, entity);

		loadData();
	}
	
	@Override
	protected void deleteItems(ArrayList<Integer> positionList) 
	{
		GeometryLayer geometryLayer = GisLayerManager.getInstance().findEntry(this.library);
		if (geometryLayer == null)
			return;
		
		// Selecting every feature removes the whole layer table instead of deleting the features
		// one by one.
		if (geometryLayer.getItemCount() == positionList.size())
		{
			GisLayerManager.getInstance().deleteLayerTable(this.library);
		}
		else
		{
			// Each index is computed against the count taken before any deletion.
			int nTotal = geometryLayer.getItemCount();
			for (int i = 0; i < positionList.size(); ++i)
			{
				DrawFeature entity = geometryLayer.getItem(nTotal - positionList.get(i) - 1);
				GisLayerManager.getInstance().deleteEntity(this.library, entity);
			}				
		}
		
		loadData();
	}
	
	@Override
	protected void setupAdapter()
	{
		try
		{
			if(selectionManager == null)
			{
				// Built once around listItemValues; loadData refills that same list in place.
				selectionManager = new EntityGridAdapter2(getContext(), this, listItemValues);
			}
		}
		catch(Exception e)
		{			
			e.printStackTrace();
			return;
		}
		
		gridView.setAdapter(selectionManager);
		loadData();
	}
	
	@Override
	public void loadData()
	{
		if (selectionManager != null && library != null)
		{
			((EntityGridAdapter2)selectionManager).setLibrary(library);

			listItemValues.clear();
			GeometryLayer geometryLayer = GisLayerManager.getInstance().findEntry(library);
			// Walks the layer backwards so the newest feature comes first.
			for (int i = geometryLayer.getItemCount() - 1; i >= 0; --i)
			{
				DrawFeature entity = geometryLayer.getItem(i);
				listItemValues.add(entity);
			}
			
			// A reload clears the selection, since old positions may now point at other features.
			selectionManager.setSelectedPosition(-1);
		}
	}
	
	@Override
	public boolean isInputValid()
	{
		return true;
	}
	
	@Override
	public void onItemApply()
	{
		int nIndex = selectionManager.getSelectedPosition();
		if(library == null || nIndex < 0)
		{
			resetField(R.string.string_prompt_select_item);
			return;
		}

		// Makes this layer current and starts editing the selected feature; result 998 tells the
		// caller a feature was chosen.
		GisLayerManager.getInstance().setCurrentLayer(library);

		GeometryLayer geometryLayer = GisLayerManager.getInstance().findEntry(library);
		if (geometryLayer == null)
		{
			return;
		}

		DrawFeature entity = geometryLayer.getItem(geometryLayer.getItemCount() - nIndex - 1);
		GisLayerManager.getInstance().setCurrentLayer(library);
		GisLayerManager.getInstance().startEditing(library, entity);

		getActivity().setResult(998);

		// In batch mode the listener is notified and the activity stays open; otherwise it closes.
		if(batchListener != null)
			batchListener.onDataChanged();
		else
			getActivity().finish();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}	
	
	@Override
	public String getTitle()
	{
		if (library != null)
		{
			return library.getName();
		}
		return "";
	}

	@Override
	public void onItemOpen()
	{
		int nIndex = selectionManager.getSelectedPosition();

		if (nIndex < 0)
			return;

		GeometryLayer geometryLayer = GisLayerManager.getInstance().findEntry(library);
		if (geometryLayer == null)
			return;

		Intent intent = new Intent(getContext(), GisEntityItemDetailActivity.class);
		// Sends the layer index given to setLibrary and the feature's layer index. The activity
		// starts the request, so its onActivityResult receives 222 and passes it back to the
		// visible page.
		intent.putExtra("IndexDetailEntity", index);
		intent.putExtra("IndexDetailShpObject", geometryLayer.getItemCount() - nIndex - 1);

		getActivity().startActivityForResult(intent, 222);
	}

	public void setLibrary(int index, CodeTable library)
	{
		this.index = index;
		this.library = library;
	}
}
