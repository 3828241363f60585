/*
 * Edits the settings of one map layer, taken from LayerManager by the "Position" intent extra.
 * setupAdapter loads the layer, builds a grid adapter over its CAD sub-layers or WFS features, and
 * shows or hides controls by layer data type. refreshLayerState fills the adapter's lists from the
 * layer and sets the bulk lock and display icons. Single items are edited in
 * CreateCadLayerActivity or WfsLayerConfigActivity with request code 222, and their results are
 * applied in onActivityResult. shareItems writes the form back into the layer, saves all layers
 * through LayerManager, returns result 100 and finishes.
 */
package com.melvilor.layer;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.AppId;
import com.melvilor.base.CommonGridBaseActivity;
import com.melvilor.base.NumberParser;
import com.melvilor.base.StorageUtils;
import com.melvilor.base.TextUtil;
import com.melvilor.base.custom.CadLayerAdapter;
import com.melvilor.base.custom.CadLayerAdapter2;
import com.melvilor.base.custom.FileSelectActivity;
import com.melvilor.base.widget.CustomCheckButton;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomTextViewLayoutColor;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.layer.wfs.WfsLayer;
import com.melvilor.layer.wfs.WfsLayerConfigActivity;
import com.melvilor.project.ProjectManager;
import com.melvilor.setting.ShapeBoundaryInfoActivity;
import com.melvilor.software.settings.SystemConfig;

import app.cad.entity.CadLayer;
import app.cad.entity.EntityType;

import java.util.ArrayList;

/**
 * cadLayers and wfsLayers are the lists the grid adapter holds; refreshLayerState clears and
 * refills those same list objects rather than replacing them. layerIndex and layer are set once in
 * setupAdapter, and every other method assumes layer is non-null.
 */
public class EditLayersConfigActivity extends CommonGridBaseActivity
{	
	/// CAD图层列表
	private ArrayList<CadLayer> cadLayers					= new ArrayList<CadLayer>();
	
	/// WFS图层列表
	private ArrayList<WfsLayer> wfsLayers					= new ArrayList<WfsLayer>();
	
	/// 当前图层索引
	private int layerIndex									= -1;
	
	/// 当前图层
	private MapLayer layer;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_layer_config;
	}

	@Override
	public void onDataChanged() {
	
	}

	@Override
	protected void toggleBatchMode() {
		
	}

	@Override
	protected void importItems() {
		
	}

	@Override
	public void exportItems() {
		// Shapefile export starts here: the file selector lets the user type a name under the
		// project export path, and the result comes back to onActivityResult.
		Intent intent = new Intent(EditLayersConfigActivity.this, FileSelectActivity.class);
		
		ArrayList<String> fileFormats = new ArrayList<String>();
		// The format list has one entry, so the selector offers only the .shp type.
		fileFormats.add(TextUtil.format2("%s(*.shp)", getString(R.string.label_format_name_shp)));
		
		intent.putExtra("InputNameEnable", true);
		intent.putExtra("RootPath", ProjectManager.getInstance().getExportPath());
		intent.putStringArrayListExtra("FileFormatList", fileFormats);
		
		// The request code is the export button's view id; onActivityResult compares it directly,
		// without masking, and then calls ShapefileLayer.saveAs with the returned "RootPath".
		startActivityForResult(intent, R.id.button_Export);
	}

	@Override
	protected void confirmSelection() {
		
	}

	@Override
	protected void openItem(int position) {

	}
	
	/**
	 *  编辑选中的图元
	 */
	@Override
	public void onItemEdit() {
		// The item type depends on the adapter built in setupAdapter: a WfsFileLayer gets
		// CadLayerAdapter over wfsLayers, and any other layer gets CadLayerAdapter2 over
		// cadLayers. The casts below rely on that pairing.
		int position = selectionManager.getSelectedPosition();
		if(layer instanceof DxfMapLayer)
		{
			final CadLayer item = (CadLayer) selectionManager.getItem(position);

			Intent intent = new Intent();
			
			// Position is sent out and comes back in the result, so onActivityResult can find the
			// entity to update without relying on the grid selection.
			intent.putExtra("Position", position);
			// The type name and type code go out as LayerName and LayerColor; the result is
			// applied through setLayerName and setColor.
			intent.putExtra("LayerName", item.getTypeName());
			intent.putExtra("LayerColor", item.getTypeCode());
			intent.putExtra("Visible", item.isVisible());
			intent.putExtra("Select", item.isEditable());
			intent.putExtra("ConstantWidth", item.getLineWidth());
			intent.putExtra("LineStyle", item.getLineType());
			intent.putExtra("BackgroundLayer", true);
			
			intent.setClass(EditLayersConfigActivity.this, CreateCadLayerActivity.class);
			// Both editors use request code 222; onActivityResult tells them apart by the layer's
			// class, not by the code.
			EditLayersConfigActivity.this.startActivityForResult(intent, 222);
		}
		else if(layer instanceof WfsFileLayer)
		{
			final WfsLayer item = (WfsLayer) selectionManager.getItem(position);

			Intent intent = new Intent();
			
			intent.putExtra("Position", position);
			intent.putExtra("LayerName", item.getDisplayName());
			intent.putExtra("EntityType", item.getEntityType().getValue());
			// The label index and colors that come back are written straight into the matching
			// public fields of the same feature.
			intent.putExtra("BorderColor", item.borderColor);
			intent.putExtra("LayerColor", item.fillColor);
			intent.putExtra("FillTransparency", item.transparency);
			intent.putExtra("LabelIndex", item.labelFieldIndex);
			intent.putExtra("LabelColor", item.labelColor);
			intent.putExtra("FieldNameList", item.getFieldNames());
			
			intent.setClass(EditLayersConfigActivity.this, WfsLayerConfigActivity.class);
			EditLayersConfigActivity.this.startActivityForResult(intent, 222);				
		}
	}

	@Override
	protected void onAddItem() {
		
	}

	@Override
	protected void deleteItem(int position) {

	}
	
	@Override
	protected void deleteItems(ArrayList<Integer> itemsIndex)
	{
	}
	
	@Override
	protected void setupAdapter() {
		// Each call to setupAdapter registers the boundary button, including for WFS layers, even
		// though that button is hidden for them further down.
		setClickListenerById(R.id.button_Boundary, new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				openBoundaryInfo();
			}
		});
		
		// A missing extra gives -1. If LayerManager returns null, the activity finishes and
		// returns before anything else here runs.
		layerIndex = getIntent().getIntExtra("Position", -1);
		layer = LayerManager.getInstance().getLayer(layerIndex);
		if(layer == null)
		{
			finish();
			return;
		}
		
		CustomInputView inputViewCustom = (CustomInputView) findViewById(R.id.inputViewCustom);
		if(inputViewCustom != null)
		{
			// The custom input view is bound to the name field only when SystemConfig reports
			// ready; otherwise the field keeps its default input.
			if(SystemConfig.getInstance().isReady())
				bindInputView(R.id.editText_Name, inputViewCustom);
		}
		
		try {
			// The adapter is created only once. It wraps the list fields, so later refills in
			// refreshLayerState appear in the grid without a new adapter.
			if( selectionManager == null)
			{
				if(layer instanceof WfsFileLayer)
				{					
					selectionManager = new CadLayerAdapter(this, this, wfsLayers);
				}
				else
				{			
					selectionManager = new CadLayerAdapter2(this, this, cadLayers);
				}
			}

		}catch(Exception e) {
			// If the adapter cannot be built, the stack trace is printed and setup stops before
			// setAdapter, so the grid stays empty and the controls below are never set up.
			e.printStackTrace();
			return;
		}
				
		gridView.setAdapter(selectionManager);
				
        CustomTextViewLayoutSelect select_FillTransparency = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_FillTransparency);
        // Each label's id is its percentage, 0 to 100 in steps of 10. The default of 50 is
        // replaced by layer.fillTransparency in refreshLayerState for layers that are neither DXF
        // nor WFS.
        select_FillTransparency.addLabelWithId("0%", 0);
        select_FillTransparency.addLabelWithId("10%", 10);
        select_FillTransparency.addLabelWithId("20%", 20);
        select_FillTransparency.addLabelWithId("30%", 30);
        select_FillTransparency.addLabelWithId("40%", 40);
        select_FillTransparency.addLabelWithId("50%", 50);
        select_FillTransparency.addLabelWithId("60%", 60);
        select_FillTransparency.addLabelWithId("70%", 70);
        select_FillTransparency.addLabelWithId("80%", 80);
        select_FillTransparency.addLabelWithId("90%", 90);
        select_FillTransparency.addLabelWithId("100%", 100);
        select_FillTransparency.selectById(50);
                
		// 根据类别屏蔽界面控件
		switch(layer.getLayer())
		{
		// For a shapefile, the label selector lists the layer's field names starting at index 0,
		// so a selected id is a field index. Only polygon shapefiles also show border color and
		// transparency.
		case DATA_TYPE_FILE_SHP:
			CustomTextViewLayoutSelect select_DisplayLabel = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_DisplayLabel);
			select_DisplayLabel.addLabelArray(((ShapefileLayer)layer).getFieldNames());
			select_DisplayLabel.setDefaultIndex(0);
			
			if(((ShapefileLayer)layer).getEntityType() == EntityType.ENTITY_TYPE_SHP_POLYGON)
			{
				((CustomTextViewLayoutColor)findViewById(R.id.textView_FillColor)).setTitle(getString(R.string.string_layer_fill_color));
				setVisibilityById(R.id.textView_BorderColor, View.VISIBLE);			
				setVisibilityById(R.id.layoutSelect_FillTransparency, View.VISIBLE);
			}
			
			setVisibilityById(R.id.linearLayout_Shp, View.VISIBLE);
			// The export button appears only when the app configuration is
			// APP_ID_SURVEY_SINGULAR_PAD.
			setVisibilityById(R.id.button_Export, (AppHelper.getConfig() == AppId.APP_ID_SURVEY_SINGULAR_PAD) ? View.VISIBLE : View.GONE);
			break;
        // DXF and WFS layers share a panel: the general layer settings are hidden and the sub-item
        // list with bulk lock and display buttons is shown.
        case DATA_TYPE_FILE_DXF:
        case DATA_TYPE_FILE_WFS:
			setVisibilityById(R.id.linearLayout_Layer,  View.GONE);
			setVisibilityById(R.id.linearLayout_DxfLayer,  View.VISIBLE);

			setClickListenerById(R.id.imageButton_Lock, new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					View imageView_Lock = findViewById(R.id.imageView_Lock);
					
					// The lock icon is selected when no item is locked (see refreshLayerState), so
					// a click while selected locks every item and any other click unlocks every
					// item. Example: three entities, one locked, give an unselected icon, and a
					// click makes all three editable.
					if(layer instanceof DxfMapLayer)
					{
						if(imageView_Lock.isSelected())
						{
							for (int j = 0; j < ((DxfMapLayer)layer).getEntityCount(); ++j)
							{
								CadLayer item = ((DxfMapLayer)layer).getEntity(j);
								
								if(item.isEditable())
								{
									item.setEditable(false);
								}
							}
						}
						else
						{
							for (int j = 0; j < ((DxfMapLayer)layer).getEntityCount(); ++j)
							{
								CadLayer item = ((DxfMapLayer)layer).getEntity(j);
								
								if(!item.isEditable())
								{
									item.setEditable(true);
								}
							}
						}
					}
					else if(layer instanceof WfsFileLayer)
					{
						// For WFS features, locking means clearing the selectable flag rather than
						// the editable flag.
						if(imageView_Lock.isSelected())
						{
							for (int j = 0; j < ((WfsFileLayer)layer).getFeatureCount(); ++j)
							{
								WfsLayer item = ((WfsFileLayer)layer).getFeature(j);
								
								if(item.isSelectable())
								{
									item.setSelectable(false);
								}
							}
						}
						else
						{
							for (int j = 0; j < ((WfsFileLayer)layer).getFeatureCount(); ++j)
							{
								WfsLayer item = ((WfsFileLayer)layer).getFeature(j);
								
								if(!item.isSelectable())
								{
									item.setSelectable(true);
								}
							}
						}				   
					}
							
					// A full refresh rebuilds the lists and sets the icon again from the new
					// per-item flags.
					refreshLayerState();
				}
			});
			
			setClickListenerById(R.id.imageButton_Display, new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					View imageView_Display = findViewById(R.id.imageView_Display);

					// This works like the lock button: a selected display icon means every item is
					// visible, so a click hides all of them, and otherwise shows all of them.
					if(layer instanceof DxfMapLayer)
					{
						if(imageView_Display.isSelected())
						{
							for (int j = 0; j < ((DxfMapLayer)layer).getEntityCount(); ++j)
							{
								CadLayer item = ((DxfMapLayer)layer).getEntity(j);
								
								if(item.isVisible())
								{
									item.setVisible(false);
								}
							}
						}
						else
						{
							for (int j = 0; j < ((DxfMapLayer)layer).getEntityCount(); ++j)
							{
								CadLayer item = ((DxfMapLayer)layer).getEntity(j);
								
								if(!item.isVisible())
								{
									item.setVisible(true);
								}
							}
						}
					}
					else if(layer instanceof WfsFileLayer)
					{
						if(imageView_Display.isSelected())
						{
							for (int j = 0; j < ((WfsFileLayer)layer).getFeatureCount(); ++j)
							{
								WfsLayer item = ((WfsFileLayer)layer).getFeature(j);
								
								if(item.isVisible())
								{
									item.setVisible(false);
								}
							}
						}
						else
						{
							for (int j = 0; j < ((WfsFileLayer)layer).getFeatureCount(); ++j)
							{
								WfsLayer item = ((WfsFileLayer)layer).getFeature(j);
								
								if(!item.isVisible())
								{
									item.setVisible(true);
								}
							}
						}			    
					}
					
					refreshLayerState();
				}
			});
			break;
        // Text-file vector layers hide the shapefile panel and show border color and transparency
        // only when the layer is polygonal.
        case DATA_TYPE_FILE_TXT:
    		setVisibilityById(R.id.linearLayout_Shp, View.GONE);
    		if(((VectorFileLayer)layer).isPolygonal())
    		{
    			((CustomTextViewLayoutColor)findViewById(R.id.textView_FillColor)).setTitle(getString(R.string.string_layer_fill_color));
    			setVisibilityById(R.id.textView_BorderColor, View.VISIBLE);			
    			setVisibilityById(R.id.layoutSelect_FillTransparency, View.VISIBLE);
    		}
        	break;
		// Other layer types hide fill color, the shapefile panel and the select checkbox.
		default:
			setVisibilityById(R.id.textView_FillColor,  View.GONE);
    		setVisibilityById(R.id.linearLayout_Shp, View.GONE);
    		setVisibilityById(R.id.checkBox_Select,  View.GONE);
			break;
		}
		
		((CustomCheckButton) findViewById(R.id.checkButton_DisplayLabel)).setOnCheckedChangeListener(new CustomCheckButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(Button checkButton, boolean bChecked) {
				// The label field selector and label color are shown only while label display is
				// checked. refreshLayerState sets that check from labelIndex >= 0.
				setVisibilityById(R.id.layoutSelect_DisplayLabel, bChecked ? View.VISIBLE  : View.GONE);
				setVisibilityById(R.id.textView_LabelColor, bChecked ? View.VISIBLE  : View.GONE);
			}
		});
		
		// WFS图层单独控制参数
		if(layer instanceof WfsFileLayer)
		{
    		setVisibilityById(R.id.button_Boundary,  View.GONE);
    		
    		// fetchCapabilities runs on its own thread so setup does not wait for it. Nothing here
    		// waits for it to finish or uses its result.
    		new Thread(
    				new Runnable() {

    					@Override
    					public void run() {
							((WfsFileLayer)layer).fetchCapabilities();			
    					}
    				}).start();						
		}
		
		setTextById(R.id.editText_Name, layer.displayName);
		
		// A ".temp" suffix is cut off, five characters, before the path is shown. For example,
		// "/data/map.dxf.temp" is shown as "/data/map.dxf". The layer's sourcePath is not changed.
		if(layer.sourcePath.endsWith(".temp"))
		{
			String str = layer.sourcePath;
			str = str.substring(0, str.length() - 5);
			setTextById(R.id.editText_Path,  StorageUtils.toDisplayPath(str));
		}
		else
		{
			setTextById(R.id.editText_Path,  StorageUtils.toDisplayPath(layer.sourcePath));
		}

		// The first refresh fills the adapter lists and copies the layer's values into the form.
		refreshLayerState();
	}
	
	private void openBoundaryInfo()
	{
		// One-element arrays act as output parameters for the bounds calls. For layer types other
		// than SHP and WFS they keep Java's default 0.0, and BLHCoord stays false.
		double[] shapeMinx = new double[1];
		double[] shapeMaxx = new double[1];
		double[] shapeMiny = new double[1];
		double[] shapeMaxy = new double[1];

		boolean isBLHCoord = false;

		if (layer.getLayer() == LayerDataType.DATA_TYPE_FILE_SHP) 
		{
			((ShapefileLayer)layer).fillBounds(shapeMinx, shapeMaxx, shapeMiny, shapeMaxy);
			// Shapefiles report whether they use latitude and longitude; WFS bounds are always
			// flagged as such.
			isBLHCoord = ((ShapefileLayer)layer).isLatLonLayer();
		}
		else if (layer.getLayer() == LayerDataType.DATA_TYPE_FILE_WFS) 
		{
			((WfsFileLayer)layer).getBounds(shapeMinx, shapeMaxx, shapeMiny, shapeMaxy);
			isBLHCoord = true;
		}

		double[] localMinx = new double[1];
		double[] localMaxx = new double[1];
		double[] localMiny = new double[1];
		double[] localMaxy = new double[1];
		
		// visible is forced to true only for the intersectsBox call and restored right after, so
		// the layer's own flag is unchanged on return.
		boolean visibleTemp = layer.visible;
		layer.visible = true;
		layer.intersectsBox(localMinx, localMaxx, localMiny, localMaxy, false);
		layer.visible = visibleTemp;

		// Two boxes are sent to the viewer: the source extent and the local box from
		// intersectsBox, each as min/max x and y.
		Intent intent = new Intent(EditLayersConfigActivity.this, ShapeBoundaryInfoActivity.class);
		intent.putExtra("MapDataType", layer.getLayer().getCode());
		intent.putExtra("BLHCoord", isBLHCoord);
		intent.putExtra("ShapeMinx", shapeMinx[0]);
		intent.putExtra("ShapeMaxx", shapeMaxx[0]);
		intent.putExtra("ShapeMiny", shapeMiny[0]);
		intent.putExtra("ShapeMaxy", shapeMaxy[0]);

		intent.putExtra("LocalMinx", localMinx[0]);
		intent.putExtra("LocalMaxx", localMaxx[0]);
		intent.putExtra("LocalMiny", localMiny[0]);
		intent.putExtra("LocalMaxy", localMaxy[0]);

		startActivity(intent);
	}

	@Override
	public void finish() {
		// While the custom input view is visible, finish only hides it and returns. A back action
		// therefore closes the keyboard view first, and the activity closes on the next call.
		View inputViewCustom = findViewById(R.id.inputViewCustom);
		if(inputViewCustom != null  &&  inputViewCustom.getVisibility() == View.VISIBLE)
		{
			inputViewCustom.setVisibility(View.GONE);
			return;
		}
		
		super.finish();		
	}

	public void onRefresh() {
	
	}
	
	private void refreshLayerState()
	{
		// Both lists are cleared on every call, so for layers that are neither DXF nor WFS they
		// stay empty and the grid shows nothing.
		cadLayers.clear();
		wfsLayers.clear();
    	
		if(layer instanceof DxfMapLayer)
		{
			boolean haveInvisible = false;
			boolean haveLocked = false;

			// One pass both refills the list and records whether any item is hidden or locked.
			for (int j = 0; j < ((DxfMapLayer)layer).getEntityCount(); ++j)
			{
			    CadLayer item = ((DxfMapLayer)layer).getEntity(j);
				
				if(!item.isVisible())
				{
					haveInvisible = true;
				}

				if(!item.isEditable())
				{
					haveLocked = true;
				}
				
				cadLayers.add(item);
			}
			
			View imageView_Lock = findViewById(R.id.imageView_Lock);
			// A selected icon means no item is locked, which is the state the bulk lock click
			// handler reads. Example: editable flags true, false give a lock drawable and an
			// unselected icon.
			imageView_Lock.setSelected(!haveLocked);
			imageView_Lock.setBackgroundResource(haveLocked ? R.drawable.icon_view_lock : R.drawable.icon_view_unlock);
			
			View imageView_Display = findViewById(R.id.imageView_Display);
			imageView_Display.setSelected(!haveInvisible);
			imageView_Display.setBackgroundResource(haveInvisible ? R.drawable.icon_view_hide : R.drawable.icon_view_display);
			
			// Clearing the selection after a refill stops the old grid position from pointing at
			// an item that was re-added.
			selectionManager.setSelectedPosition(-1);
		}
		else if(layer instanceof WfsFileLayer)
		{
			boolean haveInvisible = false;
			boolean haveLocked = false;

			for (int j = 0; j < ((WfsFileLayer)layer).getFeatureCount(); ++j)
			{
			    WfsLayer item = ((WfsFileLayer)layer).getFeature(j);
				
				if(!item.isVisible())
				{
					haveInvisible = true;
				}

				if(!item.isSelectable())
				{
					haveLocked = true;
				}
				
				wfsLayers.add(item);
			}
			
			View imageView_Lock = findViewById(R.id.imageView_Lock);
			imageView_Lock.setSelected(!haveLocked);
			imageView_Lock.setBackgroundResource(haveLocked ? R.drawable.icon_view_lock : R.drawable.icon_view_unlock);
			
			View imageView_Display = findViewById(R.id.imageView_Display);
			imageView_Display.setSelected(!haveInvisible);
			imageView_Display.setBackgroundResource(haveInvisible ? R.drawable.icon_view_hide : R.drawable.icon_view_display);
			
			selectionManager.setSelectedPosition(-1);
		}
		else 
		{	    	
			// Colors are written as decimal integer strings because shareItems reads them back
			// with NumberParser.parseInt. An opaque color such as 0xFF000000 appears as a negative
			// number.
			setTextById(R.id.textView_BorderColor, String.valueOf(layer.borderColor));
			setTextById(R.id.textView_FillColor, String.valueOf(layer.fillColor));
			
			CustomTextViewLayoutSelect layoutSelect_FillTransparency = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_FillTransparency);
			// selectById matches the transparency ids set up in setupAdapter, so fillTransparency
			// is expected to be a multiple of 10 between 0 and 100.
			layoutSelect_FillTransparency.selectById(layer.fillTransparency);
			
			// A labelIndex of -1 means labels are off; any index of 0 or more checks the box and
			// selects that field.
			setCheckedById(R.id.checkButton_DisplayLabel, (layer.labelIndex >= 0));
			CustomTextViewLayoutSelect layoutSelect_DisplayLabel = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_DisplayLabel);
			layoutSelect_DisplayLabel.selectById(layer.labelIndex);
			setTextById(R.id.textView_LabelColor, String.valueOf(layer.labelColor));
		}
	}
	
	/**
	 *  显示或隐藏图元
	 *  
	 *  @param position 图元位置
	 */
	@Override
	public void onDisplayClick(int position)
	{
		if(layer instanceof DxfMapLayer)
		{
			// Only the clicked item is toggled. The other items are then scanned to set the bulk
			// display icon, and the lists are not rebuilt.
			CadLayer item = ((CadLayer) selectionManager.getItem(position));
			item.setVisible(!item.isVisible());
			selectionManager.setSelectedPosition(-1);
			
			boolean haveInvisible = false;

			for (int j = 0; j < ((DxfMapLayer)layer).getEntityCount(); ++j)
			{
			    if(!((DxfMapLayer)layer).getEntity(j).isVisible())
				{
					haveInvisible = true;
				}
			}
			
			View imageView_Display = findViewById(R.id.imageView_Display);
			imageView_Display.setSelected(!haveInvisible);
			imageView_Display.setBackgroundResource(haveInvisible ? R.drawable.icon_view_hide : R.drawable.icon_view_display);			
		}
		else if(layer instanceof WfsFileLayer)
		{
			WfsLayer item = ((WfsLayer) selectionManager.getItem(position));
			item.setVisible(!item.isVisible());
			selectionManager.setSelectedPosition(-1);
			
			boolean haveInvisible = false;

			for (int j = 0; j < ((WfsFileLayer)layer).getFeatureCount(); ++j)
			{
			    if(!((WfsFileLayer)layer).getFeature(j).isVisible())
				{
					haveInvisible = true;
				}
			}
			
			View imageView_Display = findViewById(R.id.imageView_Display);
			imageView_Display.setSelected(!haveInvisible);
			imageView_Display.setBackgroundResource(haveInvisible ? R.drawable.icon_view_hide : R.drawable.icon_view_display);			
		}
	}
	
	/**
	 *  锁定或解锁图形要素
	 *  
	 *  @param position 图形要素位置
	 */
	@Override
	public void onLockClick(int position)
	{
		if(layer instanceof DxfMapLayer)
		{
			// The lock toggle flips the editable flag for DXF entities and the selectable flag for
			// WFS features. The bulk lock icon is then recomputed from every item.
			CadLayer item = ((CadLayer) selectionManager.getItem(position));
			
			item.setEditable(!item.isEditable());
		    
			selectionManager.setSelectedPosition(-1);
		    
		    boolean haveLocked = false;

		    for (int j = 0; j < ((DxfMapLayer)layer).getEntityCount(); ++j)
			{
			    if(!((DxfMapLayer)layer).getEntity(j).isEditable())
				{
					haveLocked = true;
				}
			}
			
			View imageView_Lock = findViewById(R.id.imageView_Lock);
			imageView_Lock.setSelected(!haveLocked);
			imageView_Lock.setBackgroundResource(haveLocked ? R.drawable.icon_view_lock : R.drawable.icon_view_unlock);
		}
		else if(layer instanceof WfsFileLayer)
		{
			WfsLayer item = ((WfsLayer) selectionManager.getItem(position));
			
			item.setSelectable(!item.isSelectable());
		    
			selectionManager.setSelectedPosition(-1);
		    
		    boolean haveLocked = false;

		    for (int j = 0; j < ((WfsFileLayer)layer).getFeatureCount(); ++j)
			{
			    if(!((WfsFileLayer)layer).getFeature(j).isSelectable())
				{
					haveLocked = true;
				}
			}
			
			View imageView_Lock = findViewById(R.id.imageView_Lock);
			imageView_Lock.setSelected(!haveLocked);
			imageView_Lock.setBackgroundResource(haveLocked ? R.drawable.icon_view_lock : R.drawable.icon_view_unlock);
		}
	}
	
	@Override
	public void shareItems() {		
		// Everything is read back from the form, even for DXF and WFS layers, whose general
		// settings panel is hidden.
		layer.displayName = getTextById(R.id.editText_Name);
		
		// The colors are parsed from the decimal strings that refreshLayerState wrote.
		layer.borderColor = NumberParser.parseInt(getTextById(R.id.textView_BorderColor));
		layer.fillColor = NumberParser.parseInt(getTextById(R.id.textView_FillColor));
		CustomTextViewLayoutSelect layoutSelect_FillTransparency = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_FillTransparency);
		layer.fillTransparency = layoutSelect_FillTransparency.getSelectedId();
		
		if(getCheckedById(R.id.checkButton_DisplayLabel))
		{
			CustomTextViewLayoutSelect layoutSelect_DisplayLabel = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_DisplayLabel);
			// The selected id is the field index, because setupAdapter built the label list from
			// the field names in order.
			layer.labelIndex = layoutSelect_DisplayLabel.getSelectedId();		
		}
		else
		{
			layer.labelIndex = -1;
		}
		
		layer.labelColor = NumberParser.parseInt(getTextById(R.id.textView_LabelColor));
	
		// All layers are saved, not just this one, before result 100 is set for the caller.
		LayerManager.getInstance().saveLayers();
		
		setResult(100);
		
		// The input view is hidden first so the overridden finish does not stop at it and the
		// activity actually closes.
		setVisibilityById(R.id.inputViewCustom, View.GONE);
		
		finish();
	}
	
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// 998 is the result code the item editors return on success. Only the low 16 bits of
		// requestCode are compared with 222, so a code with extra high bits still matches.
		if(resultCode == 998 && data != null && (0xFFFF & requestCode) == 222)
		{
			if(layer instanceof DxfMapLayer)
			{
				String layerName = data.getStringExtra("LayerName");
				int typeColor = data.getIntExtra("LayerColor", -1);
				boolean visible = data.getBooleanExtra("Visible", true);
				boolean editable = data.getBooleanExtra("Select", true);
				double lineWidth = data.getDoubleExtra("ConstantWidth", 0.0);
				int lineType = data.getIntExtra("LineStyle", 0);
				
				// A returned color equal to the background contrast color is replaced with the
				// background color before it is stored on the entity.
				if(typeColor == SystemConfig.getInstance().getBackgroundContrastColor())
				{
					typeColor = SystemConfig.getInstance().getBackgroundColor();
				}
				
				int index = data.getIntExtra("Position", -1);
				// A missing or negative Position skips the update, and the refresh is skipped too.
				if(index < 0)
				{
					return;
				}				

				CadLayer item = ((DxfMapLayer)layer).getEntity(index);
				item.setLayerName(layerName);
				item.setColor(typeColor);
				item.setVisible(visible);
				item.setEditable(editable);
				item.setLineWidth(lineWidth);
				item.setLineType(lineType);
			}
			else if(layer instanceof WfsFileLayer)
			{
				int index = data.getIntExtra("Position", -1);
				if(index < 0)
				{
					return;
				}				
				
				WfsLayer item = ((WfsFileLayer)layer).getFeature(index);
				// A missing extra falls back to opaque black for colors, 50 for transparency and
				// -1 (no label) for the label index.
				item.borderColor = data.getIntExtra("BorderColor", 0xFF000000);
				item.fillColor = data.getIntExtra("LayerColor", 0xFF000000);
				item.transparency = data.getIntExtra("FillTransparency", 50);
				item.labelFieldIndex = data.getIntExtra("LabelIndex", -1);
				item.labelColor = data.getIntExtra("LabelColor", 0xFF000000);
			}
			
			refreshLayerState();
		}			
		
		// This branch checks only the request code and data, not resultCode, and saves only when
		// the layer is a ShapefileLayer.
		if(R.id.button_Export == requestCode && data != null)
		{
			String path = data.getStringExtra("RootPath");
			// 导出shapefile
			if (layer instanceof ShapefileLayer) 
			{
				((ShapefileLayer)layer).saveAs(path);
			}			
		}
	}
}
