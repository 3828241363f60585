/*
 * Manages the grid of background map layers held by LayerManager, with BgLayerListAdapter serving
 * as both the grid adapter and the selection manager. Clicks, toggles, deletes and moves act on
 * LayerManager by grid position, and loadData only clears the single selection. Download, edit and
 * import open other activities through the hosting activity with request codes 221, 222 and 234,
 * and onActivityResult turns their results into new layers. Each new layer is built on a new
 * thread, framed by batchListener calls: onBatchModeChanged(true) before and onSelectAllChanged
 * with the addLayer result after. Sharing sends one selected WFS layer's settings to
 * ShareDataUploadActivity under code 272.
 */
package com.melvilor.layer;

import android.content.Intent;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.ByteUtils;
import com.melvilor.base.CommonGridBaseFragment;
import com.melvilor.base.TextFileAccess;
import com.melvilor.base.TextUtil;
import com.melvilor.base.custom.BgLayerListAdapter;
import com.melvilor.cad.mxcad.CadBlockReader;
import com.melvilor.cad.mxcad.MxCadFileSelectActivity;
import com.melvilor.cloud.FunctionType;
import com.melvilor.cloud.ShareDataUploadActivity;
import com.melvilor.layer.tilecache.TileLayer;
import com.melvilor.layer.wfs.WfsMapDownloadActivity;
import com.melvilor.project.ProjectManager;

import app.cad.entity.BoundedEntity;
import app.cad.entity.CadLayer;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class BgLayerSettingFragment extends CommonGridBaseFragment {
	
	private void openWfsDownload() {
		Intent intent = new Intent(getContext(), WfsMapDownloadActivity.class);
		getActivity().startActivityForResult(intent, 221);
	}

	private void openLayerConfig(int index) {
		if (index < 0)
			return;
		
		Intent intent = new Intent();
		// Position carries the grid index; request code 222 makes onActivityResult reload on
		// return.
		intent.putExtra("Position", index);
		intent.setClass(getContext(), EditLayersConfigActivity.class);
		getActivity().startActivityForResult(intent, 222);
	}

	public void openCadImport() {
		Intent intent = new Intent(getContext(), MxCadFileSelectActivity.class);
		ArrayList<String> fileFormats = new ArrayList<String>();
		// Each entry is a localized format name followed by its file patterns in parentheses; the
		// chosen file's path comes back in the RootPath extra under request 234.
		fileFormats.add(TextUtil.format2("%s(*.dxf,*.dwg)", AppHelper.getStringById(R.string.label_format_name_cad)));
		fileFormats.add(TextUtil.format2("%s(*.shp)", AppHelper.getStringById(R.string.label_format_name_shp)));
		fileFormats.add(TextUtil.format2("%s(*.xml)", AppHelper.getStringById(R.string.label_format_name_landxml)));
		fileFormats.add(TextUtil.format2("%s(*.kml,*.kmz)", AppHelper.getStringById(R.string.label_format_export_name_kml)));
		fileFormats.add(TextUtil.format2("%s(*.txt)", AppHelper.getStringById(R.string.label_format_name_ogr)));
		fileFormats.add(TextUtil.format2("%s(*.json)", AppHelper.getStringById(R.string.label_format_name_json)));

		intent.putExtra("RootPath", ProjectManager.getInstance().getMapPath());
		intent.putExtra("ImportBlock", true);
		intent.putStringArrayListExtra("FileFormatList", fileFormats);
		getActivity().startActivityForResult(intent, 234);
	}

	@Override
	public void onItemClicked(int index) {
		// In selection mode a click toggles the item; otherwise it opens that layer's settings.
		if(selectionManager.isSelectionMode())
		{
			selectionManager.toggleSelection(index);
		}
		else
		{
			openLayerConfig(index);
		}
	}
	
	/**
	 * Only resets the single selected position to -1.
	 */
	@Override
	public void loadData() {
		selectionManager.setSelectedPosition(-1);
   }
	
	@Override
	public void onItemEdit() {	
		int selectedIndex = selectionManager.getSelectedPosition();
		if (selectedIndex < 0)	{
			return;
		}

		openLayerConfig(selectedIndex);
	}

	@Override
	public void onDisplayClick(int position) {
		// Flips the layer's visible flag, then clears the single selection.
		boolean bSelect = LayerManager.getInstance().getLayer(position).visible;
		LayerManager.getInstance().getLayer(position).visible = !bSelect;
		
		loadData();
	}
	
	@Override
	public void onLockClick(int position) {
		// onLockClick flips the layer's selected field, then clears the single selection.
		boolean bLock = LayerManager.getInstance().getLayer(position).selected;
		LayerManager.getInstance().getLayer(position).selected = !bLock;
		
		loadData();
	}

	@Override
	public void onSelectionChanged() {
		ArrayList<Integer> listSelected = selectionManager.getSelectedPositions();
		int totalView = listSelected.size();
		
		// Share is offered only when exactly one layer is selected and it is a WfsFileLayer, the
		// same checks shareItems makes.
		MapLayer mapLayer = listSelected.size() == 1 ? LayerManager.getInstance().getLayer(listSelected.get(0)) : null;
		setViewVisibility(R.id.button_Share, mapLayer != null && mapLayer instanceof WfsFileLayer ? View.VISIBLE : View.GONE);
			
		setViewVisibility(R.id.button_Delete, totalView > 0 ? View.VISIBLE : View.GONE);
		
		// The label shows the selection count, so three selected layers give the text followed by
		// (3).
		setTextValue(R.id.button_Select_All, TextUtil.format2("%s(%d)", AppHelper.getStringById(R.string.button_select_all), totalView));
		setCheckedValue(R.id.button_Select_All, selectionManager.isAllSelected());
	}
	
	@Override
	protected void setupAdapter() {
		this.shareEnabled = false;
		
		try
		{
			// The adapter is created once and kept across calls; if construction throws, the
			// method returns before the grid and buttons are wired.
			if (this.selectionManager == null)
			{
				this.selectionManager = new BgLayerListAdapter(getContext(), this);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return;
		}
	
		gridView.setAdapter(this.selectionManager);
		
		//show button
		setViewVisibility(R.id.button_Download, View.VISIBLE);
		
		setClickListener(R.id.button_Download, new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				openWfsDownload();
			}
		});
		
		rootView.findViewById(R.id.button_Import).setOnClickListener(new View.OnClickListener() {						
			@Override
			public void onClick(View v) {
				openCadImport();
			}
		});
		
		this.loadData();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Masking with 0x0000FFFF keeps only the low 16 bits, so the codes match even if the
		// framework packed other bits above them. Code 222 reloads whatever the result; 221 and
		// 234 need result code 998 and non-null data.
		if ((requestCode & 0x0000FFFF) == 222) {
			this.loadData();
		}
		else if (resultCode == 998 && data != null) {
			if ((requestCode & 0x0000FFFF) == 221) {
				final String layerName = data.getStringExtra("LayerName");
				final String serverUrl = data.getStringExtra("ServerUrl");
				final String layerConfig = data.getStringExtra("LayerConfig");

				// Batch mode is switched on before the worker starts; the worker reports back
				// through onSelectAllChanged on its own thread.
				if (this.batchListener != null) {
					this.batchListener.onBatchModeChanged(true);
				}
				
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The WFS layer keeps the server URL as sourcePath and the config text
						// returned by the download screen.
						MapLayer mapLayer = new WfsFileLayer();
						mapLayer.sourcePath = serverUrl;
						mapLayer.visible = true;
						mapLayer.displayName = layerName;
						mapLayer.setConfig(layerConfig);

						boolean ret = LayerManager.getInstance().addLayer(mapLayer);
						if (BgLayerSettingFragment.this.batchListener != null) {
							BgLayerSettingFragment.this.batchListener.onSelectAllChanged(ret);
						}
					}
				}).start();
			}
			else if ((requestCode & 0x0000FFFF) == 234) {
				final String rootPath = data.getStringExtra("RootPath");

				if (this.batchListener != null) {
					this.batchListener.onBatchModeChanged(true);
				}
				
				(new Thread(new Runnable() {
					@Override
					public void run() {
						MapLayer mapLayer = null;
						// Lower-casing only serves the extension tests; rootPath keeps its case
						// for the stored path and the display name.
						String filePath = rootPath.toLowerCase();
						if (filePath.endsWith(".dxf") || filePath.endsWith(".dwg")) {
							mapLayer = new DxfMapLayer();
						} else if (filePath.endsWith(".xml") || filePath.endsWith(".txt") || filePath.endsWith(".kml")
								|| filePath.endsWith(".kmz") || filePath.endsWith(".json")) {
							mapLayer = new VectorFileLayer();
						} else if (filePath.endsWith(".shp")) {
							mapLayer = new ShapefileLayer();
						} else if (filePath.endsWith(".gcp")) {
							mapLayer = new TileLayer();
						} else if (filePath.endsWith(".wfs")) {
							mapLayer = new WfsFileLayer();
						} else {
							// Any other extension ends the thread without creating or adding a
							// layer.
							return;
						}

						String cacheFilePath = rootPath;
						if (filePath.endsWith(".dxf") || filePath.endsWith(".dwg")) {
							// CAD files are cached: for /maps/a.dxf the cache path is
							// /maps/a.dxf.temp, and the data is first written to
							// /maps/a.dxf.temp.temp and then moved there by moveTo.
							cacheFilePath += ".temp";
							ArrayList<CadLayer> listBlock = new ArrayList<CadLayer>();
							for (int i = 0; i < CadBlockReader.getInstance().getLayerCount(); ++i) {
								CadLayer cadLayer = CadBlockReader.getInstance().getLayer(i);
								// Only CAD layers reporting isVisible3 are written, each with its
								// handle reset to -1L first.
								if (cadLayer.isVisible3()) {
									cadLayer.setHandle(-1L);
									listBlock.add(cadLayer);
								}
							}

							TextFileAccess sciFileAccess = new TextFileAccess(cacheFilePath + ".temp");
							if (sciFileAccess.openForWrite()) {
								// Four-byte scratch buffer reused for every integer written; the
								// first is the number of kept layers.
								byte[] bValue = new byte[4];
								ByteUtils.writeInt(listBlock.size(), bValue, 0);
								sciFileAccess.writeBytes(bValue, bValue.length);
								for (int i = 0; i < listBlock.size(); ++i) {
									CadLayer cadLayer = listBlock.get(i);
									byte[] btTypeName = null;
									try {
										btTypeName = cadLayer.getTypeName().getBytes("UTF-8");
									} catch (UnsupportedEncodingException e) {
										btTypeName = new byte[0];
									}

									// Header: name length, UTF-8 name, type code and entity count;
									// a two-byte name gives 4 + 2 + 4 + 4 = 14 bytes.
									byte[] btValue = new byte[4 + btTypeName.length + 4 + 4];

									int index = 0;
									// typeName
									ByteUtils.writeInt(btTypeName.length, btValue, index);
									index += 4;

									System.arraycopy(btTypeName, 0, btValue, index, btTypeName.length);
									index += btTypeName.length;

									// typeCode
									ByteUtils.writeInt(cadLayer.getTypeCode(), btValue, index);
									index += 4;

									// count
									ByteUtils.writeInt(cadLayer.getEntityCount(), btValue, index);

									// Each header is preceded by its own length as an int.
									ByteUtils.writeInt(btValue.length, bValue, 0);
									sciFileAccess.writeBytes(bValue, bValue.length);

									sciFileAccess.writeBytes(btValue, btValue.length);
									for (int j = 0; j < cadLayer.getEntityCount(); ++j) {
										BoundedEntity entity = cadLayer.getEntity(j);

										byte[] btEntityValue = entity.toBytes();

										// Each entity is written as type, colour and payload
										// length followed by the payload; a null toBytes result is
										// stored as length 0 with no payload bytes.
										ByteUtils.writeInt(entity.getEntityType().getValue(), bValue, 0);
										sciFileAccess.writeBytes(bValue, bValue.length);

										ByteUtils.writeInt(entity.getColor(), bValue, 0);
										sciFileAccess.writeBytes(bValue, bValue.length);

										ByteUtils.writeInt(btEntityValue == null ? 0 : btEntityValue.length, bValue, 0);
										sciFileAccess.writeBytes(bValue, bValue.length);

										if (btEntityValue != null) {
											sciFileAccess.writeBytes(btEntityValue, btEntityValue.length);
										}
									}
								}

								sciFileAccess.moveTo(cacheFilePath);
							}

							// The reader's layers are cleared whether or not the cache file could
							// be opened.
							CadBlockReader.getInstance().clear();
						}

						// For CAD files sourcePath points at the cache file; other formats keep
						// the chosen file's path.
						mapLayer.sourcePath = cacheFilePath;
						mapLayer.visible = true;
						String layerName = rootPath;
						// The display name is the file name up to its first dot, so
						// /maps/site.v2.dxf gives site; the extension match means the name always
						// contains a dot.
						layerName = layerName.substring(layerName.lastIndexOf("/") + 1);
						mapLayer.displayName = layerName;
						mapLayer.displayName = mapLayer.displayName.substring(0, mapLayer.displayName.indexOf("."));

						boolean ret = LayerManager.getInstance().addLayer(mapLayer);

						if (BgLayerSettingFragment.this.batchListener != null) {
							BgLayerSettingFragment.this.batchListener.onSelectAllChanged(ret);
						}
					}
				})).start();
			}
		}
	}

	@Override
	public void deleteItem(int index) {
		LayerManager.getInstance().removeLayer(index);
	}

	@Override
	protected void deleteItems(ArrayList<Integer> listDeleteIndex) {
		// Removing from the last entry down keeps the other positions valid when the list is
		// ascending; for [1, 3], position 3 goes first, so position 1 is still correct.
		for (int i = listDeleteIndex.size() - 1; i >= 0; --i) {
			LayerManager.getInstance().removeLayer(listDeleteIndex.get(i));
		}

		loadData();
	}
	
	@Override
	public String getTitle() {
		return AppHelper.getStringById(R.string.title_bg_layer);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.layout_bg_layer_setting_fragment;
	}

	@Override
	public boolean isInputValid() {
		return true;
	}
	
	@Override
	protected void shareItems() {
		ArrayList<Integer> listSelected = selectionManager.getSelectedPositions();
		// Only a single selected WfsFileLayer is shared; anything else returns silently.
		if (listSelected.size() != 1) {
			return;
		}

		MapLayer mapLayer = LayerManager.getInstance().getLayer(listSelected.get(0));
		if (!(mapLayer instanceof WfsFileLayer))
			return;

		WfsFileLayer wfsFileLayer = (WfsFileLayer)mapLayer;
		
		// The content is the display name, source URL and config joined by |.
		String strValue = TextUtil.format2("%s|%s|%s", wfsFileLayer.displayName, wfsFileLayer.sourcePath, wfsFileLayer.getConfig());

		String filePath = "";
		// Content over 256 characters is written to the cache directory under the MD5 hex of the
		// text, and the share text then becomes the layer description.
		if (strValue.length() > 256) {
			filePath = TextUtil.format2("%s/%s", ProjectManager.getInstance().getCachePath(), TextUtil.md5Hex(strValue));
		}

		if (filePath.length() > 0) {
			// long content is shared as a file instead
			TextFileAccess sciFileAccess = new TextFileAccess(filePath);
			if (sciFileAccess.openForWrite()) {
				sciFileAccess.writeString(strValue);
				sciFileAccess.closeStreams();

				strValue = wfsFileLayer.getDescription();
			} else {
				// If the file cannot be opened, the full text is sent inline and no file path is
				// attached.
				filePath = "";
			}
		}

		Intent intent = new Intent();
		intent.setClass(getContext(), ShareDataUploadActivity.class);
		intent.putExtra("ShareFunctionType", FunctionType.TYPE_FUNCTION_WFS_CONFIG.getCode());
		intent.putExtra("ShareContent", strValue);
		if (filePath.length() > 0) {
			intent.putExtra("ShareFilePath", filePath);
		}
		// Unlike the other requests, this one is started from the fragment itself.
		startActivityForResult(intent, 272);
	}
	
	@Override
	public void moveItemDown() {
		int selectedIndex = this.selectionManager.getSelectedPosition();
		// The last layer cannot move down; the selection moves with the layer so repeated presses
		// keep moving it.
		if (selectedIndex >= 0 && selectedIndex < this.selectionManager.getCount() - 1) {
			LayerManager.getInstance().moveLayerDown(selectedIndex);
			this.selectionManager.setSelectedPosition(selectedIndex + 1);
		}
	}
	
	@Override
	public void moveItemUp() {
		int selectedIndex = this.selectionManager.getSelectedPosition();
		// The first layer cannot move up; as in moveItemDown, the selection follows the layer.
		if (selectedIndex > 0) {
			LayerManager.getInstance().moveLayerUp(selectedIndex);
			this.selectionManager.setSelectedPosition(selectedIndex - 1);
		}
	}
}
