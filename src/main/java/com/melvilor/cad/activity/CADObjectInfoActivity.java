/*
 * Shows the properties of the currently selected CAD entity and lets the user change its color.
 * showInfo fills the type, layer, color and linked attribute rows. For a polyline that is not a
 * LineElement, opened in WORK_MODE_NULL, it also offers exporting the vertices to a text file and
 * handing the entity back for surveying. Color changes go through setLayerColor, which writes to
 * the selected entity in CadDataManager and saves all entities. The export button opens
 * FileSelectActivity, and onActivityResult passes the chosen path to exportToFile.
 */
package com.melvilor.cad.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.ColorPicker;
import com.melvilor.base.TextFileAccess;
import com.melvilor.base.TextUtil;
import com.melvilor.base.custom.FileSelectActivity;
import com.melvilor.base.widget.CustomTextViewLayoutColor;
import com.melvilor.base.widget.CustomValueView;
import com.melvilor.project.NamePair;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.data.CadDataManager;
import com.melvilor.project.data.StakeoutPointManager;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.WorkMode;

import app.cad.entity.BoundedEntity;
import app.cad.entity.EntityRecord;
import app.cad.entity.EntityType;
import app.cad.entity.LineElement;
import app.cad.entity.Point3D;
import app.cad.entity.PointEntity;
import app.cad.entity.PolylineElement2;

import java.util.ArrayList;

public class CADObjectInfoActivity extends CommonBaseActivity {
	
	/**
	 * Set only when the polyline actions are enabled; while it is null, exportToFile returns
	 * false.
	 */
	private PolylineElement2 entity = null;

    private void showInfo(EntityRecord entityRecord) {
    	CustomTextViewLayoutColor viewLayerColor = (CustomTextViewLayoutColor) findViewById(R.id.textView_layer_color);
        viewLayerColor.setOnColorChangeListener(new ColorPicker.OnColorChangeListener() {
            @Override
            public void onColorChanged(int nCurrentColor, int nSize) {
                setLayerColor(nCurrentColor);
            }
        });

        // Read under the key "WordMode"; a missing extra gives code 0.
        WorkMode workMode = WorkMode.fromCode(getIntent().getIntExtra("WordMode", 0));

        entity = null;
        // LineElement instances are excluded, so the buttons appear only for other
        // PolylineElement2 entities and only in WORK_MODE_NULL.
        if (entityRecord.bounds instanceof PolylineElement2 && !(entityRecord.bounds instanceof LineElement) && workMode == WorkMode.WORK_MODE_NULL) {
			entity =  (PolylineElement2)entityRecord.bounds;

			setVisibilityById(R.id.linearLayout_Button, View.VISIBLE);

			setClickListenerById(R.id.button_Export, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ArrayList<String> szFileFormat = new ArrayList<>();

					szFileFormat.add(TextUtil.format2("%s(*.txt)", getString(R.string.label_format_name_coord)));
					Intent intent = new Intent();
					intent.putExtra("RootPath", ProjectManager.getInstance().getExportPath());
					intent.putExtra("DefaultPrefix", 3);
					intent.putExtra("DefaultFileName", entity.getName());
					intent.putStringArrayListExtra("FileFormatList", szFileFormat);
					intent.putExtra("InputNameEnable", true);

					intent.setClass(CADObjectInfoActivity.this, FileSelectActivity.class);
					startActivityForResult(intent, R.id.button_Export);
				}
			});

			setClickListenerById(R.id.button_Survey, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Hands the entity to CadDataManager for editing, clears the selection and
					// returns the polyline type value as the result code for the caller to act on.
					CadDataManager.getInstance().setEditingEntity((BoundedEntity)entityRecord.bounds);
                    CadDataManager.getInstance().clearSelection();
					CADObjectInfoActivity.this.setResult(EntityType.ENTITY_TYPE_POLYLINE.getValue());

                    finish();
				}
			});
        }

        TextView textViewByLayer = new TextView(this);
        textViewByLayer.setText("by layer");
        int nDefaultPadding = dpToPx(16);
        int nDefaultPaddingVertical = dpToPx(8);
        textViewByLayer.setPadding(nDefaultPadding, nDefaultPaddingVertical, nDefaultPadding, nDefaultPaddingVertical);
        textViewByLayer.setBackgroundResource(R.drawable.selector_main_button);

		textViewByLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes color 0 to mean "by layer"; the field then shows the layer's type code
                // instead of 0, the same way showInfo displays a zero color below.
                setLayerColor(0);

                final EntityRecord pEntity = CadDataManager.getInstance().getSelectedPoint();
                if (pEntity != null && pEntity.bounds != null) {
                    int nLayerColor =  pEntity.geometry.getTypeCode();

                    setIntValue(R.id.textView_layer_color, nLayerColor);

                    viewLayerColor.dismissDialog();
                }
            }
        });

		viewLayerColor.setExtraView(textViewByLayer);

        setTextById(R.id.value_entity_type, entityRecord.bounds.getEntityType().getLabel());
        setTextById(R.id.value_layer, entityRecord.geometry.getTypeName());

        if (entityRecord.bounds instanceof BoundedEntity) {
			BoundedEntity bounds = (BoundedEntity) entityRecord.bounds;

			int nColor = bounds.getColor();
			// A zero entity color is displayed as the geometry's type code, e.g. color 0 on a
			// layer with code 5 shows "5".
			setTextById(R.id.textView_layer_color, String.valueOf(nColor == 0 ? entityRecord.geometry.getTypeCode() : nColor));
        } else {
            // Entities that are not BoundedEntity have no color of their own, so the row is
            // hidden, and the attribute list below stays empty.
            setVisibilityById(R.id.textView_layer_color, View.GONE);
        }

        LinearLayout linearLayout = (LinearLayout)findViewById(R.id.layout_info_content);
        linearLayout.removeAllViews();
        if (!(entityRecord.bounds instanceof BoundedEntity)) return;
        for (NamePair item : ((BoundedEntity) entityRecord.bounds).getLinkedItems()) {
            // An item with a null or empty value gets an 8 dp spacer before it, separating groups;
            // the item itself is still added with its key as label.
            if (item.value == null || item.value.isEmpty()) {
                View viewSpace = new View(this);
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(8));
                viewSpace.setLayoutParams(layoutParams);
                linearLayout.addView(viewSpace);
            }

            CustomValueView linearItem = new CustomValueView(this);
            linearItem.setLabel(item.key);
            linearItem.setText(item.value);

            linearLayout.addView(linearItem);
        }
    }

    /**
     * Acts on whatever CadDataManager currently holds as selected, not on the record given to
     * showInfo, and saves every entity after the change; selections that are not BoundedEntity are
     * ignored.
     */
    private void setLayerColor(int nCurrentColor) {
        final EntityRecord pEntity = CadDataManager.getInstance().getSelectedPoint();
        if (pEntity != null && pEntity.bounds != null && pEntity.bounds instanceof BoundedEntity) {
            ((BoundedEntity)pEntity.bounds).setColor(nCurrentColor);

            CadDataManager.getInstance().saveEntities();
        }
    }

    private int dpToPx(int nDp)
    {
        return (int) AppHelper.dpToPx(this, nDp);
    }

	/**
	 * Writes a comma-separated table with a header row and one row per polyline vertex; returns
	 * false only when there is no polyline or the file cannot be opened.
	 */
	public boolean exportToFile(String szPathName) {
		if (entity == null) return false;

		TextFileAccess file = new TextFileAccess(szPathName);
		if (!file.openForWrite()) {
			return false;
		}

		String content = TextUtil.format2("%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,\r\n",
				getString(R.string.string_name),
				getString(R.string.label_point_detail_name),
				getString(R.string.string_mileage),
				getString(R.string.string_northing),
				getString(R.string.string_easting),
				getString(R.string.string_elevation),
				getString(R.string.string_azimuth),
				getString(R.string.string_slope) + "(%)",
				getString(R.string.string_display_bar_height_diff),
				getString(R.string.label_length_2d),
                getString(R.string.label_length_3d),
				getString(R.string.label_total_length_2d),
				getString(R.string.label_total_length_3d));

		file.writeStringWithCharset(content, SystemConfig.getInstance().getEffectiveTextEncoding());

        // A vertex's code column takes the name of the first stakeout point whose summed absolute
        // x, y and z difference from it is under 0.0001; otherwise it stays empty.
        ArrayList<PointEntity> list = StakeoutPointManager.getInstance().getPoints();
        String szCodeText = "";

        AngleFormat angleFormat = ProjectManager.getInstance().getAngleFormat();

        double dTotalLength2D = 0.0, dTotalLength3D = 0.0;

        Point3D pPointLast = null;
        for (int i = 0; i < entity.getElementCount(); i++) {
            Point3D pPoint = (Point3D) entity.getElement(i);
            szCodeText = "";

            for (PointEntity p : list) {
                if (Math.abs(pPoint.easting - p.x) + Math.abs(pPoint.northing - p.y) + Math.abs(pPoint.elevation - p.z) < 0.0001) {
                    szCodeText = p.name;
                    break;
                }
            }

            // The first vertex has no predecessor, so its row holds only name, code, start station
            // and coordinates, with the seven measured columns left empty.
            if (pPointLast != null) {
                // 方位角
                double dAzimuthD = pPointLast.azimuthTo(pPoint);
                // 平距
                double dLength2D = pPointLast.distanceTo(pPoint);
                // 斜距
                double dLength3D = pPointLast.distance3DTo(pPoint);

                // Example: a 2D step of 5.0 with a rise of 2.0 gives 0.4, written as 40.00; steps
                // shorter than 0.0001 give 0 instead of dividing by almost nothing.
                double dSlop = Math.abs(dLength2D) > 0.0001
                        ? (pPoint.elevation - pPointLast.elevation) / dLength2D
                        : 0.0;
                double dZ = pPoint.elevation - pPointLast.elevation;

                // The running 2D total feeds the mileage column: with start station 100.0 and
                // steps of 5.0 and 3.0 the rows read 105.0000 and 108.0000.
                dTotalLength2D += dLength2D;
                dTotalLength3D += dLength3D;

                String szData = TextUtil.format2("%s,%s,%.4f,%.4f,%.4f,%.4f,%s,%.2f,%.4f,%.4f,%.4f,%.4f,%.4f,\r\n",
                        entity.getName(),
                        szCodeText,
                        (entity.getStartStation() + dTotalLength2D),
                        pPoint.easting,
                        pPoint.northing,
                        pPoint.elevation,
                        angleFormat.formatWithMode(dAzimuthD),
                        dSlop * 100,
                        dZ,
                        dLength2D,
                        dLength3D,
                        dTotalLength2D,
                        dTotalLength3D);
                file.writeStringWithCharset(szData, SystemConfig.getInstance().getEffectiveTextEncoding());

            } else {
                // 起点
                String szData = TextUtil.format2("%s,%s,%.4f,%.4f,%.4f,%.4f,,,,,,,\r\n",
                        entity.getName(),
                        szCodeText,
                        (entity.getStartStation()),
                        pPoint.easting,
                        pPoint.northing,
                        pPoint.elevation);
                file.writeStringWithCharset(szData, SystemConfig.getInstance().getEffectiveTextEncoding());
            }

            // Kept so each later row measures from the vertex just before it.
            pPointLast = pPoint;
        }

        file.closeStreams();

		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only a 998 result for the export request writes the file, and the outcome is shown as a
		// success or failure prompt.
		if (resultCode == 998) {
			if (R.id.button_Export == requestCode) {
				if (data == null) {
					return;
				}

				Bundle extras = data.getExtras();
				if (extras != null) {
					if (exportToFile(extras.getString("RootPath"))) {
						clearTextById(R.string.string_prompt_export_file_succeed);
					} else {
						clearTextById(R.string.string_prompt_export_file_failed);
					}

				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cad_object_info);

        final EntityRecord pEntity = CadDataManager.getInstance().getSelectedPoint();
        // Without a selected record that has bounds, only a prompt is shown and the fields stay
        // unfilled.
        if (pEntity == null || pEntity.bounds == null) {
			clearText(getString(R.string.toast_no_selected_element));
        } else {
            showInfo(pEntity);
        }
	}
}
