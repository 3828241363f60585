/*
 * Shows and edits the CAD entity currently selected in CadDataManager: its color, layer, line
 * width and style, its linked key/value info and, for anchored or polyline entities, a grid of its
 * stake nodes. setupAdapter reads the selection, builds the StakeNodeAdapter over the shared
 * stakeNodes list and wires the buttons, and finish writes width, style and layer edits back
 * before either hiding an open color picker or closing. The buttons explode a polyline or block
 * reference into separate entities, save nodes as points (one through
 * PointLibraryPointAddActivity, or all directly to ProjectDatabase and the raw data files), save a
 * polyline or arc as a road file, or hand a chosen node back for stakeout. Explode and stakeout
 * report back to the caller with result code 998.
 */
package com.melvilor.cad.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.MxDraw.MxFunction;
import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonGridBaseActivity;
import com.melvilor.base.NumberParser;
import com.melvilor.base.PointType;
import com.melvilor.base.TextUtil;
import com.melvilor.base.custom.StakeNodeAdapter;
import com.melvilor.base.widget.ColorPickerView;
import com.melvilor.base.widget.CustomEditTextLayout;
import com.melvilor.base.widget.CustomTextViewLayoutColor;
import com.melvilor.base.widget.CustomTextViewLayoutLineStyle;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.base.widget.CustomTextViewLayoutSelectCustom;
import com.melvilor.base.widget.CustomTextViewLayoutSelectEdit;
import com.melvilor.base.widget.CustomTextViewListLayout;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.cad.mxcad.CadCommandType;
import com.melvilor.coordconvert.CoordType;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.lineroadlib.DesignType;
import com.melvilor.lineroadlib.tagCoordinateItem;
import com.melvilor.lineroadlib.tagStakeNode;
import com.melvilor.project.NamePair;
import com.melvilor.project.data.CadDataManager;
import com.melvilor.project.data.PointLibraryPointAddActivity;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.project.data.RawDataWriter;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.survey.record.PointRecord2;
import com.melvilor.survey.record.PointRecord3;
import com.melvilor.survey.road.StakeRoadManager;
import com.melvilor.survey.road.RoadFileItem;
import com.melvilor.survey.road.RoadLibrary;

import app.cad.entity.BlockReferenceEntity;
import app.cad.entity.BoundedEntity;
import app.cad.entity.CadArcEntity;
import app.cad.entity.CadBlockEntity;
import app.cad.entity.CadLayer;
import app.cad.entity.CadLine;
import app.cad.entity.CadPolygon;
import app.cad.entity.CadRoadPolyline;
import app.cad.entity.EntityRecord;
import app.cad.entity.Point3D;
import app.cad.entity.PolylineElement;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public class CadEntityInfoActivity extends CommonGridBaseActivity {

	/**
	 * Backing list for the StakeNodeAdapter; loadStakeNodes clears and refills this same object
	 * rather than replacing it, because the adapter was built over it.
	 */
	private ArrayList<tagStakeNode> stakeNodes = new ArrayList<tagStakeNode>();

	@Override
	protected int getLayoutId() {
		return R.layout.activity_cad_entity_info;
	}

	@Override
	protected void onAddItem() {
	}

	@Override
	protected void deleteItem(int position) {
	}

	@Override
	public void onDataChanged() {
	}

	@Override
	protected void deleteItems(ArrayList<Integer> selectedPositions) {
	}

	@Override
	public void onItemApply() {
	}

	@Override
	protected void exportItems() {
	}

	@Override
	protected void importItems() {
	}

	@Override
	protected void confirmSelection() {
	}

	@Override
	protected void toggleBatchMode() {
	}

	@Override
	protected void shareItems() {
	}

	@Override
	protected void openItem(int position) {
	}

	@Override
	public void onItemEdit() {
	}

	@Override
	public void onItemShare() {
	}

	/**
	 * In batch selection mode a click toggles the row; otherwise the click goes through
	 * selectPosition, so the Stakeout and Save to Road buttons follow the single selection.
	 */
	@Override
	public void onItemClicked(int position) {
		if (selectionManager.isSelectionMode()) {
			selectionManager.toggleSelection(position);
		} else {
			// clicking the selected item again clears the selection
			selectPosition(selectionManager.getSelectedPosition() == position ? -1 : position);
		}
	}

	@Override
	protected void setupAdapter() {
		// The selection lives in the CadDataManager singleton, and every action in this screen
		// reads it again from there instead of keeping a copy.
		EntityRecord entityRecord = CadDataManager.getInstance().getSelectedPoint();

		// Without a record whose bounds is a BoundedEntity the later casts would fail, so the
		// screen closes at once.
		if (null == entityRecord || null == entityRecord.bounds || !(entityRecord.bounds instanceof BoundedEntity)) {
			finish();
			return;
		}

		// 初始化列表适配器
		try {
			// The adapter is built only once; if construction throws, setup stops before
			// setAdapter and the grid stays without an adapter.
			if (null == selectionManager) {
				selectionManager = new StakeNodeAdapter(this, this, stakeNodes);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		gridView.setAdapter(selectionManager);

		setClickListenerById(R.id.button_Save, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				savePoint();
			}
		});

		setClickListenerById(R.id.button_Save_to_Road, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				saveToRoad();
			}
		});

		setClickListenerById(R.id.button_Explode, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				explodeEntity();
			}
		});

		// Both explode buttons lead to the same confirmation dialog.
		setClickListenerById(R.id.button_BlockExplode, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				explodeEntity();
			}
		});

		setClickListenerById(R.id.button_Stakeout, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				stakeout();
			}
		});

		// The picker opens on the entity's effective color: a stored color of 0 falls back to the
		// geometry's type code, so a color of 0 with type code 7 opens the picker on 7.
		setClickListenerById(R.id.layoutColor_EntityColor, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ColorPickerView colorPickerView = (ColorPickerView) findViewById(R.id.colorPickerView);
				EntityRecord selectedRecord = CadDataManager.getInstance().getSelectedPoint();
				int currentColor = ((BoundedEntity) selectedRecord.bounds).getColor();
				if (0 == currentColor) {
					currentColor = selectedRecord.geometry.getTypeCode();
				}
				colorPickerView.setColor(currentColor);
				setVisibilityById(R.id.linearLayout_ColorPickerView, View.VISIBLE);
			}
		});

		// When geometry.isVisible() returns true, the color and layer controls are shown but
		// cannot be changed.
		if (entityRecord.geometry.isVisible()) {
			setViewEnabled(R.id.layoutColor_EntityColor, false);
			setViewEnabled(R.id.layoutSelect_LayerName, false);
		}

		// The width and style panel appears only when the geometry is not visible, the intent
		// extra MxCadInfo is false or absent, the bounds are not editable and the entity is not a
		// CadPolygon; finish checks this panel's visibility before writing anything back.
		if (!entityRecord.geometry.isVisible() && !getIntent().getBooleanExtra("MxCadInfo", false) && !entityRecord.bounds.isEditable()
				&& !(entityRecord.bounds instanceof CadPolygon)) {
			setVisibilityById(R.id.linearLayout_LineStyle, View.VISIBLE);
			CustomTextViewLayoutSelectEdit tvLineWidth = (CustomTextViewLayoutSelectEdit) findViewById(R.id.textView_LineWidth);
			// The first choice is the localized default label, and finish parses whatever text is
			// chosen with NumberParser.
			String[] defaultValues = { AppHelper.getStringById(R.string.string_default), "0.01", "0.02", "0.05", "0.1", "0.2", "0.5", "1.0" };
			tvLineWidth.clearValues();
			tvLineWidth.addValueArray(defaultValues);
			// The width is read from getLength and written back through setSpacing in finish;
			// values below 0.0001 show the default label, so 0.00005 shows as default while 0.05
			// is formatted as a number.
			if (entityRecord.bounds.getLength() < 0.0001) {
				tvLineWidth.acceptText(AppHelper.getStringById(R.string.string_default));
			} else {
				tvLineWidth.acceptText(TextUtil.formatDoubleAuto(entityRecord.bounds.getLength(), true));
			}

			// The style comes from getPointCount, where 0 means none is set on the entity and the
			// CadLayer's line type is shown instead; finish reverses this by storing 0 when the
			// pick equals the layer's type.
			int lineStyle = entityRecord.bounds.getPointCount();
			if (0 == lineStyle && entityRecord.geometry instanceof CadLayer) {
				lineStyle = ((CadLayer) entityRecord.geometry).getLineType();
			}

			CustomTextViewLayoutLineStyle tvLineStyle = (CustomTextViewLayoutLineStyle) findViewById(R.id.textView_LineStyle);
			tvLineStyle.setLineStyle(lineStyle);
		}

		// Explode is offered for block references, road polylines and polylines other than a plain
		// CadLine.
		if (entityRecord.bounds instanceof BlockReferenceEntity
				|| entityRecord.bounds instanceof CadRoadPolyline
				|| (entityRecord.bounds instanceof PolylineElement && !(entityRecord.bounds instanceof CadLine))
				) {
			setVisibilityById(R.id.button_Explode, View.VISIBLE);
		} else {
			setVisibilityById(R.id.button_Explode, View.GONE);
		}

		if (entityRecord.bounds instanceof BlockReferenceEntity
				|| entityRecord.bounds instanceof CadRoadPolyline
				|| (entityRecord.bounds instanceof PolylineElement && !(entityRecord.bounds instanceof CadLine))
				) {
			setVisibilityById(R.id.button_Explode, View.VISIBLE);
		} else {
			setVisibilityById(R.id.button_Explode, View.GONE);
		}
		
		// Save to Road is shown here for polylines and arcs; once a node is selected,
		// selectPosition hides it again.
		if (entityRecord.bounds instanceof PolylineElement
				|| entityRecord.bounds instanceof CadArcEntity
				) {
			setVisibilityById(R.id.button_Save_to_Road, View.VISIBLE);
		}

		ColorPickerView colorPickerView = (ColorPickerView) findViewById(R.id.colorPickerView);
		// Only confirmation has an effect: onColorChanged is empty, so moving through colors
		// changes nothing until the user confirms.
		colorPickerView.setOnColorChangedListener(new ColorPickerView.ColorChangeListener() {
			@Override
			public void onColorChanged(int color) {
			}

			@Override
			public void onColorConfirmed() {
				ColorPickerView colorPickerView = (ColorPickerView) findViewById(R.id.colorPickerView);
				// The label, the overlay and the entity are updated together so the shown value
				// matches what applyColor writes.
				setTextById(R.id.layoutColor_EntityColor, String.valueOf(colorPickerView.getColor()));

				setVisibilityById(R.id.linearLayout_ColorPickerView, View.GONE);

				applyColor(colorPickerView.getColor());
			}
		});

		// Tapping the overlay area dismisses the picker without applying its color.
		setClickListenerById(R.id.linearLayout_ColorPickerView, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setVisibilityById(R.id.linearLayout_ColorPickerView, View.GONE);
			}
		});

		// Layer names are added in CadDataManager's layer order with their index as id; finish
		// compares the chosen name with the current layer's name.
		CustomTextViewLayoutSelect layoutLayerName = (CustomTextViewLayoutSelectCustom) findViewById(R.id.layoutSelect_LayerName);
		for (int i = 0; i < CadDataManager.getInstance().getLayerCount(); ++i) {
			layoutLayerName.addLabelWithId(CadDataManager.getInstance().getLayer(i).getTypeName(), i);
		}

		CustomTextViewLayoutColor layoutEntityColor = (CustomTextViewLayoutColor) findViewById(R.id.layoutColor_EntityColor);
		layoutEntityColor.setTitle(entityRecord.bounds.getEntityType().getLabel());

		setTextById(R.id.layoutSelect_LayerName, entityRecord.geometry.getTypeName());

		// The color label uses the same fallback as the picker: a stored 0 shows the geometry's
		// type code.
		BoundedEntity pBoundedEntity = (BoundedEntity) entityRecord.bounds;
		int entityColor = pBoundedEntity.getColor();
		if (0 == entityColor) {
			entityColor = entityRecord.geometry.getTypeCode();
		}

		setTextById(R.id.layoutColor_EntityColor, String.valueOf(entityColor));
		colorPickerView.setColor(entityColor);

		CustomTextViewListLayout layoutEntityInfo = (CustomTextViewListLayout) findViewById(R.id.listLayout_EntityInfo);
		layoutEntityInfo.clearValues();
		// Each linked pair becomes one read-only row of the info list.
		for (NamePair item : pBoundedEntity.getLinkedItems()) {
			layoutEntityInfo.addTextView(item.key, item.value);
		}

		// The stake-node grid and its button bar are shown only for entities that have an anchor
		// point and are not editable, or that are polylines; every other entity keeps them hidden.
		if (!((null != pBoundedEntity.getAnchorPoint() && !pBoundedEntity.isEditable()) || pBoundedEntity instanceof PolylineElement)) {
		} else {
			setVisibilityById(R.id.labelList, View.VISIBLE);
			setVisibilityById(R.id.gridView_DataList, View.VISIBLE);
			setVisibilityById(R.id.linearLayout_Button, View.VISIBLE);

			loadStakeNodes(pBoundedEntity);
		}

		// When the node button bar stays hidden, the block button bar takes the Explode button's
		// visibility, so entities without a node list can still be exploded.
		if (View.GONE == getVisibilityById(R.id.linearLayout_Button)) {
			setVisibilityById(R.id.linearLayout_BlockButton, getVisibilityById(R.id.button_Explode));
		}
	}

	/**
	 * Writes the confirmed color straight onto the current selection and does nothing if no
	 * bounded entity is selected.
	 */
	private void applyColor(int color) {
		EntityRecord entityRecord = CadDataManager.getInstance().getSelectedPoint();
		if (null != entityRecord && null != entityRecord.bounds && entityRecord.bounds instanceof BoundedEntity) {
			((BoundedEntity) entityRecord.bounds).setColor(color);
		}
	}

	/**
	 * Every call commits the panel edits first, including the calls made by explode, stakeout and
	 * the setup guard.
	 */
	@Override
	public void finish() {
		EntityRecord entityRecord = CadDataManager.getInstance().getSelectedPoint();
		if (null != entityRecord && null != entityRecord.bounds && entityRecord.bounds instanceof BoundedEntity) {
			// Width and style are written only when the panel was shown in setup, so entities that
			// never showed it keep their values.
			if (View.VISIBLE == getVisibilityById(R.id.linearLayout_LineStyle)) {
				entityRecord.bounds.setSpacing(NumberParser.parseDouble(getTextById(R.id.textView_LineWidth)));

				if (View.VISIBLE == getVisibilityById(R.id.textView_LineWidth)) {
					int lineType_select = NumberParser.parseInt(getTextById(R.id.textView_LineStyle));
					// A style equal to the layer's own line type is stored as 0, the value that
					// setup displays as the layer's type; for example, with a layer type of 2,
					// picking 2 stores 0.
					if (entityRecord.geometry instanceof CadLayer && ((CadLayer) entityRecord.geometry).getLineType() == lineType_select) {
						lineType_select = 0;
					}

					entityRecord.bounds.setStyle(lineType_select);
				}
			}

			String layerName = getTextById(R.id.layoutSelect_LayerName);
			// Layer names are compared case-insensitively, so a change only in letter case moves
			// nothing; the geometry is replaced only when moveEntityToLayer returns a layer.
			if (!layerName.equalsIgnoreCase(entityRecord.geometry.getTypeName())) {
				CadLayer newLayer = CadDataManager.getInstance().moveEntityToLayer((BoundedEntity) entityRecord.bounds, entityRecord.geometry.getTypeName(),
						layerName);
				if (null != newLayer) {
					entityRecord.geometry = newLayer;
				}
			}
		}

		View pColorView = findViewById(R.id.linearLayout_ColorPickerView);

		// While the color picker is open, finishing only hides the picker and keeps the screen,
		// although the edits above have already been written on that call.
		if (View.VISIBLE == pColorView.getVisibility()) {
			pColorView.setVisibility(View.GONE);
		} else {
			super.finish();
		}
	}

	/**
	 * With a node selected, Stakeout is shown and Save to Road hidden; with -1, Stakeout is hidden
	 * and Save to Road follows the same entity-type test as in setup.
	 */
	@Override
	protected void selectPosition(int position) {
		super.selectPosition(position);

		setVisibilityById(R.id.button_Stakeout, position >= 0 ? View.VISIBLE : View.GONE);
		if (position >= 0) {
			setVisibilityById(R.id.button_Save_to_Road, View.GONE);
		} else {
			EntityRecord entityRecord = CadDataManager.getInstance().getSelectedPoint();
			if (null != entityRecord && (entityRecord.bounds instanceof PolylineElement || entityRecord.bounds instanceof CadArcEntity)) {
				setVisibilityById(R.id.button_Save_to_Road, View.VISIBLE);
			} else {
				setVisibilityById(R.id.button_Save_to_Road, View.GONE);
			}
		}
	}

	/**
	 * A null node list leaves the grid empty, and the selection is reset to -1 so an old position
	 * cannot point into the new list.
	 */
	private void loadStakeNodes(BoundedEntity pBoundedEntity) {
		ArrayList<tagStakeNode> stakeNode_array = pBoundedEntity.getStakeNodes();
		stakeNodes.clear();
		if (null != stakeNode_array) {
			stakeNodes.addAll(stakeNode_array);
		}

		selectionManager.setSelectedPosition(-1);
	}

	/**
	 * After confirmation, entities with a negative id are exploded through an MxDraw command,
	 * while polylines and block references from a loaded CAD file are split here and written back
	 * through CadDataManager.
	 */
	public void explodeEntity() {
		MessageDialog messageDialog = null;

		messageDialog = new MessageDialog(this, getString(R.string.string_prompt), getString(R.string.dialog_message_explode_block),
				getString(R.string.button_yes), getString(R.string.button_no));

		messageDialog.setListener(new MessageDialog.OnButtonClickListener() {
			@Override
			public void onPositiveClick(View arg0, DialogInterface dialog, int which) {
				EntityRecord entityRecord = CadDataManager.getInstance().getSelectedPoint();

				// The command route only closes the screen and sets no result code here.
				if (entityRecord.bounds.getEntityId() < 0) {
					// 命令方式
					MxFunction.doCommand(CadCommandType.COMMAND_TYPE_CAD_EXPLODE.getCode());

					finish();
					return;
				}

				// CAD文件直接处理
				if (entityRecord.bounds instanceof PolylineElement) {
					// 多段线转单体线
					double startStation = ((PolylineElement) entityRecord.bounds).getStartStation();
					// Each pair of neighbouring vertices becomes one CadLine, so n vertices give
					// n-1 lines; with start station 100 and segments of 10 and 15, the lines start
					// at 100 and 110, and each copies the polyline's color and getPointCount
					// style.
					for (int ii = 0; ii < ((PolylineElement) entityRecord.bounds).getElementCount() - 1; ++ii) {
						CadLine cadLine = new CadLine();
						cadLine.setColor(((PolylineElement) entityRecord.bounds).getColor());
						cadLine.setStartStation(startStation);
						cadLine.setStyle(((PolylineElement) entityRecord.bounds).getPointCount());
						cadLine.addElement(((PolylineElement) entityRecord.bounds).getElement(ii));
						cadLine.addElement(((PolylineElement) entityRecord.bounds).getElement(ii + 1));
						cadLine.onElementsChanged();
						startStation += cadLine.getTotalLength();

						CadDataManager.getInstance().addEntityToLayer(entityRecord.geometry.getTypeName(), cadLine);
					}
				} else if (entityRecord.bounds instanceof BlockReferenceEntity) {
					// 块参照转集合
					BlockReferenceEntity blockReferenceEntity = (BlockReferenceEntity) entityRecord.bounds;

					// 获取块实体
					CadBlockEntity pBlockEntity = blockReferenceEntity.getBlock();
					if (null != pBlockEntity) {
						// Each block element is copied with the reference's snapper, rotation and
						// scale; null copies are skipped, and copies with color 0 take the
						// reference's color.
						for (int ii = 0; ii < pBlockEntity.getElementCount(); ++ii) {
							BoundedEntity boundedEntity = pBlockEntity.copyTransformed(ii, blockReferenceEntity.getSnapper(),
									blockReferenceEntity.getRotation(), blockReferenceEntity.getScale());

							if (null == boundedEntity) {
								continue;
							}

							if (boundedEntity.getColor() == 0) {
								boundedEntity.setColor(blockReferenceEntity.getColor());
							}

							CadDataManager.getInstance().addEntityToLayer(entityRecord.geometry.getTypeName(), boundedEntity);
						}
					}
				} else {
					// Any other entity type leaves the dialog without changing the drawing or
					// closing the screen.
					return;
				}

				// The pieces were already added to the original entity's layer, so the source is
				// removed and the selection cleared before returning result 998 with an intent
				// that carries no extras.
				CadDataManager.getInstance().deleteEntity((BoundedEntity) entityRecord.bounds);
				CadDataManager.getInstance().clearSelection();

				setResult(998, new Intent());
				finish();
			}

			@Override
			public void onNegativeClick(View arg0, DialogInterface arg1, int arg2) {
			}
		});

		messageDialog.show();
	}

	/**
	 * With no node selected, the user is asked to save every node; otherwise the point form opens
	 * prefilled with the node's name, its NEH values and the BLH converted through the current
	 * coordinate system.
	 */
	public void savePoint() {
		final int position = selectionManager.getSelectedPosition();
		if (position < 0) {
			MessageDialog messageDialog = new MessageDialog(this, getString(R.string.string_prompt), getString(R.string.toast_save_all_point_data),
					getString(R.string.button_ok), getString(R.string.button_cancel));

			messageDialog.setListener(new MessageDialog.OnButtonClickListener() {
				@Override
				public void onPositiveClick(View arg0, DialogInterface dialog, int which) {
					saveAllPoints();
				}

				@Override
				public void onNegativeClick(View arg0, DialogInterface arg1, int arg2) {
				}
			});

			messageDialog.show();

			return;
		}

		tagStakeNode pStakeNode = (tagStakeNode) selectionManager.getItem(position);
		tagBLHCoord blh = CoordSystemManager2.getInstance().nehToBlh(pStakeNode.getNorth(), pStakeNode.getEast(), pStakeNode.getHeight());

		PointLibraryPointAddActivity.editPoint = null;
		Intent intent = new Intent();
		intent.setClass(this, PointLibraryPointAddActivity.class);
		intent.putExtra("PointLibrary", false);
		intent.putExtra("PointName", pStakeNode.getName());
		intent.putExtra("Latitude", blh.getLatitude());
		intent.putExtra("Longitude", blh.getLongitude());
		intent.putExtra("Altitude", blh.getHeight());
		intent.putExtra("PointNorth", pStakeNode.getNorth());
		intent.putExtra("PointEast", pStakeNode.getEast());
		intent.putExtra("PointHeight", pStakeNode.getHeight());
		startActivity(intent);
	}

	/**
	 * Saves every node in the adapter, not only a selected one, as a calculated point with an
	 * empty code, NEH taken from the node and BLH converted from it.
	 */
	private void saveAllPoints() {
		for (int ii = 0; ii < selectionManager.getCount(); ++ii) {
			tagStakeNode pStakeNode = (tagStakeNode) selectionManager.getItem(ii);

			// insert point record
			PointRecord3 pointRecord3 = new PointRecord3();
			pointRecord3.name = pStakeNode.getName();
			pointRecord3.code = "";
			pointRecord3.setPointType(PointType.POINT_TYPE_CALCULATE);

			PointRecord2 pointRecord = pointRecord3.plainRecord;
			pointRecord.coordType = CoordType.TYPE_COORD_NEH;

			pointRecord.neh.setNorth(pStakeNode.getNorth());
			pointRecord.neh.setEast(pStakeNode.getEast());
			pointRecord.neh.setHeight(pStakeNode.getHeight());

			tagBLHCoord blh = CoordSystemManager2.getInstance().nehToBlh(pStakeNode.getNorth(), pStakeNode.getEast(), pStakeNode.getHeight());
			pointRecord.blh.setLatitude(blh.getLatitude());
			pointRecord.blh.setLongitude(blh.getLongitude());
			pointRecord.blh.setHeight(blh.getHeight());

			ProjectDatabase.getInstance().insertPoint(pointRecord3);

			// The date and time header is written to the rw5 output before each point, since it
			// sits inside the loop.
			String currentDate = TextUtil.format2("--DT%s\r\n--TM%s\r\n", TextUtil.formatDate("MM-dd-yyyy", Calendar.getInstance().getTime()),
					TextUtil.formatDate("HH:mm:ss", Calendar.getInstance().getTime()));
			RawDataWriter.getInstance().writeRw5Data(currentDate);

			// The GS line goes to both raw and rw5 outputs; a node P1 at N 100.5 gives "GS,PNP1,N
			// 100.5000,…" with four decimals, and the following initialization line goes to the
			// raw output only.
			String pointInfo = TextUtil.format2("GS,PN%s,N %.4f,E %.4f,EL%.4f,--%s\r\n", pointRecord3.name, pointRecord.neh.getNorth(),
					pointRecord.neh.getEast(), pointRecord.neh.getHeight(), pointRecord3.getPointType().getLabel());
			RawDataWriter.getInstance().writeRawData(pointInfo);
			RawDataWriter.getInstance().writeRw5Data(pointInfo);

			String timeRunningInfo = "Initialization time 0,00s\r\n";
			RawDataWriter.getInstance().writeRawData(timeRunningInfo);
		}

		clearTextById(R.string.toast_save_succeed);
	}

	/**
	 * Asks for a name, then saves the selected arc or polyline as a road design file and registers
	 * it in RoadLibrary.
	 */
	public void saveToRoad() {
		LayoutInflater factory = LayoutInflater.from(AppHelper.currentActivity);
		final View dialogView = factory.inflate(R.layout.layout_input_name, null, false);

		MessageDialog messageDialog = new MessageDialog(AppHelper.currentActivity, dialogView, AppHelper.getStringById(R.string.button_save_to_road),
				AppHelper.getStringById(R.string.button_save), AppHelper.getStringById(R.string.button_cancel));

		messageDialog.setListener(new MessageDialog.OnButtonClickListener() {
			@Override
			public void onPositiveClick(View arg0, DialogInterface arg1, int arg2) {

				EntityRecord entityRecord = CadDataManager.getInstance().getSelectedPoint();

				if (entityRecord == null) {
					return;
				}

				// CAD文件直接处理
				if (entityRecord.bounds instanceof PolylineElement || entityRecord.bounds instanceof CadArcEntity) {
					StakeRoadManager pRoadDesignManage = null;

					if (entityRecord.bounds instanceof CadArcEntity) {
						// An arc without a road object aborts the save.
						StakeRoadManager arcRoad = ((CadArcEntity) entityRecord.bounds).getRoad();
						if (null == arcRoad) {
							return;
						}

						pRoadDesignManage = arcRoad;
					} else {
						if (entityRecord.bounds instanceof CadRoadPolyline) {
							pRoadDesignManage = ((CadRoadPolyline) entityRecord.bounds).getRoadDesign();
						}

						// Polylines without an existing road design get a coordinate-type design
						// built from their vertices: the first vertex is a point item and every
						// later one a line item, and calculateElement must run after all items are
						// added.
						if (null == pRoadDesignManage) {
							pRoadDesignManage = new StakeRoadManager();
							pRoadDesignManage.setStartMileage(entityRecord.bounds.getStartStation());
							pRoadDesignManage.setRoadDesignType(DesignType.DESIGN_TYPE_COORDINATE);

							for (int ii = 0; ii < ((PolylineElement) entityRecord.bounds).getElementCount(); ++ii) {
								Point3D point3d = (Point3D) ((PolylineElement) entityRecord.bounds).getElement(ii);
								tagCoordinateItem pCoordinateItem = new tagCoordinateItem();
								pCoordinateItem.setType(ii == 0 ? tagCoordinateItem.CoordinateType.COORDINATE_TYPE_POINT
										: tagCoordinateItem.CoordinateType.COORDINATE_TYPE_LINE);
								pCoordinateItem.setNorth(point3d.easting);
								pCoordinateItem.setEast(point3d.northing);
								pRoadDesignManage.addCoordinateItem(pCoordinateItem);
							}

							pRoadDesignManage.calculateElement();
						}
					}

					String fileName = ((CustomEditTextLayout) dialogView.findViewById(R.id.editText_Name)).getText().toString();

					RoadFileItem roadFileItem = new RoadFileItem();
					roadFileItem.name = fileName;
					// Clashing names get a numeric suffix: if road.rob and road_1.rob exist, the
					// file becomes road_2.rob; existence is tested through getFilePath, and the
					// item name takes the same suffix.
					roadFileItem.filePath = TextUtil.format2("@/%s.rob", fileName);
					int count = 0;
					while ((new File(roadFileItem.getFilePath())).exists()) {
						roadFileItem.filePath = TextUtil.format2("@/%s_%d.rob", fileName, ++count);
						roadFileItem.name = TextUtil.format2("%s_%d", fileName, count);
					}

					// The road is renamed to the final, possibly suffixed name before saving, so
					// the file and the library entry agree.
					pRoadDesignManage.setRoadName(roadFileItem.name);

					pRoadDesignManage.saveFile(roadFileItem.getFilePath());
					// The library entry takes its length, type and item count from the manager
					// after the file is written, and the whole library is then saved.
					roadFileItem.totalLength = pRoadDesignManage.getTotalLength();
					roadFileItem.designType = pRoadDesignManage.getRoadDesignType();
					roadFileItem.itemCount = pRoadDesignManage.getDesignItemCount();
					RoadLibrary.getInstance().addItem(roadFileItem);
					RoadLibrary.getInstance().saveItems();

					clearTextById(R.string.toast_save_succeed);
				}
			}

			@Override
			public void onNegativeClick(View arg0, DialogInterface arg1, int arg2) {
			}
		});

		messageDialog.show();
	}

	/**
	 * Needs a selected node, otherwise only a prompt is shown; nothing happens if the selection no
	 * longer holds a bounded entity.
	 */
	public void stakeout() {
		final int position = selectionManager.getSelectedPosition();
		if (position < 0) {
			clearTextById(R.string.string_prompt_select_item);
		} else {
			tagStakeNode stakeNode = (tagStakeNode) selectionManager.getItem(position);

			boolean bStakeCentrePoint = false;
			EntityRecord entityRecord = CadDataManager.getInstance().getSelectedPoint();
			if (null != entityRecord && null != entityRecord.bounds && entityRecord.bounds instanceof BoundedEntity) {
				BoundedEntity pBoundedEntity = (BoundedEntity) entityRecord.bounds;

				// The centre-point flag is set only for an anchored, non-polyline entity whose
				// node is named exactly C, compared case-sensitively.
				bStakeCentrePoint = ((null != pBoundedEntity.getAnchorPoint() && !(pBoundedEntity instanceof PolylineElement)) && 0 == stakeNode.getName()
						.compareTo("C"));
				Intent intent = new Intent();
				intent.putExtra("StakeCentrePoint", bStakeCentrePoint);
				intent.putExtra("Position", position);
				// The flag and the node's row position return with result 998, and finish also
				// commits any panel edits.
				setResult(998, intent);

				finish();
			}
		}
	}
}
