/*
 * Edits the horizontal-adjustment part of a coordinate system. It holds a mode selector (none,
 * four-parameter or TGO), offset, rotation and scale fields, two origin fields and a grid-file
 * path. setTransformParameter fills the widgets from a tagHorizontalTransformParameter and marks
 * the fragment modified when its view exists. getTransformParameter reads the widgets back into a
 * new parameter object, or returns null while unmodified or before the view is inflated. The
 * grid-file path is shown in display form and converted back with StorageUtils on every read; it
 * is picked through GridFileManageActivity, whose result comes back under request code 2185.
 */
package com.melvilor.setting.coordsystem;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.StorageUtils;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomTextViewLayoutEdit;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.coordconvert.HorizontalTransformType;
import com.melvilor.coordconvert.tagHorizontalTransformParameter;

import java.io.File;

public class HorizontalFragment extends CoordinateSystemCommonFragment implements View.OnClickListener {
	/**
	 * Each label is keyed by its enum value, so getSelectedId maps straight back to a
	 * HorizontalTransformType through fromValue.
	 */
	private void setupModeSelector() {
		CustomTextViewLayoutSelect selectView =
				(CustomTextViewLayoutSelect) rootView.findViewById(R.id.viewLayoutSelect_Horizontal_Mode);
		selectView.addLabelWithId(
				AppHelper.getStringById(R.string.string_none), HorizontalTransformType.TYPE_HORIZONTAL_NULL.getValue());
		selectView.addLabelWithId(
				AppHelper.getStringById(R.string.string_four_parameter), HorizontalTransformType.TYPE_HORIZONTAL_FOUR.getValue());
		selectView.addLabelWithId(
				AppHelper.getStringById(R.string.string_horizontal_tgo_parameter), HorizontalTransformType.TYPE_HORIZONTAL_TGO.getValue());
		selectView.selectById(HorizontalTransformType.TYPE_HORIZONTAL_NULL.getValue());
		selectView.setOnItemSelectListener(
				new CustomTextViewLayoutSelect.OnItemSelectListener() {
					@Override
					public void onItemSelected(View view, String selectItem, int id) {
						// Field visibility follows the mode. None hides every parameter field;
						// four-parameter shows Cx, Cy, Ca and K but hides the two origin fields;
						// TGO shows all six. Hidden fields are still read by
						// getTransformParameter.
						HorizontalTransformType transformType = HorizontalTransformType.fromValue(id);
						setViewVisibility(R.id.editText_Cx, transformType == HorizontalTransformType.TYPE_HORIZONTAL_NULL ? View.GONE : View.VISIBLE);
						setViewVisibility(R.id.editText_Cy, transformType == HorizontalTransformType.TYPE_HORIZONTAL_NULL ? View.GONE : View.VISIBLE);
						setViewVisibility(R.id.editText_Ca, transformType == HorizontalTransformType.TYPE_HORIZONTAL_NULL ? View.GONE : View.VISIBLE);
						setViewVisibility(R.id.editText_K, transformType == HorizontalTransformType.TYPE_HORIZONTAL_NULL ? View.GONE : View.VISIBLE);
						setViewVisibility(R.id.editText_Orgx, transformType == HorizontalTransformType.TYPE_HORIZONTAL_TGO ? View.VISIBLE : View.GONE);
						setViewVisibility(R.id.editText_Orgy, transformType == HorizontalTransformType.TYPE_HORIZONTAL_TGO ? View.VISIBLE : View.GONE);
					}
				});

		// Taps on the grid-file path go to onClick, which starts the file picker.
		setClickListener(R.id.textView_GridFilePath, this);
	}


	@Override
	public void setInputView(CustomInputView inputView) {
		super.setInputView(inputView);
		
		// All six numeric fields share the one custom input view; onCreateView calls this after
		// inflating the layout.
		bindInputView(R.id.editText_Cx, inputView);
		bindInputView(R.id.editText_Cy, inputView);
		bindInputView(R.id.editText_Ca, inputView);
		bindInputView(R.id.editText_K, inputView);

		bindInputView(R.id.editText_Orgx, inputView);
		bindInputView(R.id.editText_Orgy, inputView);
	}

	@Override
	public void onRtcmModeChanged(boolean isON) {

	}

	@Override
	public boolean isInputValid() {
		// An empty path means no grid file and passes. A non-empty path is converted from display
		// form and must name an existing file; otherwise the field is reset with a file-not-found
		// message and the input is rejected.
		String strFilePath = StorageUtils.fromDisplayPath(getTextValue(R.id.textView_GridFilePath));
		if (!strFilePath.isEmpty()) {
			File inputFile = new File(strFilePath);
			if (!inputFile.exists()) {
				resetField(R.string.toast_file_not_found);
				return false;
			}
		}

        return  true;
	}
	
	@Override
	public String getTitle() {
		return AppHelper.getStringById(R.string.title_coord_system_horizontal);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (null == rootView) {
			return;
		}
		
		// Only the picker's request code with a returned intent is handled here, and the chosen
		// RootPath is shown in display form. Everything else, including a cancelled pick with null
		// data, goes to the superclass.
		if (requestCode == 2185 && data != null) {
			String strFilePath = data.getStringExtra("RootPath");
			CustomTextViewLayoutEdit displayPathText =
					(CustomTextViewLayoutEdit) rootView.findViewById(R.id.textView_GridFilePath);
			displayPathText.acceptText(StorageUtils.toDisplayPath(strFilePath));
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.textView_GridFilePath) {
	        Intent intent = new Intent(getContext(), GridFileManageActivity.class); 
	        // 2185 is the request code that onActivityResult checks for.
	        getActivity().startActivityForResult(intent, 2185);
		}
	}

	@Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so a re-created view reuses the same widgets and their
        // values instead of inflating and setting up the selector again.
        if (null != rootView) {
            return rootView;
        }

        rootView = inflater.inflate(R.layout.layout_fragment_setting_coord_system_horizontal, container, false);

        setupModeSelector();

        setInputView(inputView);

        // Cx is paired with Cy and Orgx with Orgy, the same fields the getters map to north/east
        // offset and origin north/east.
        bindViewPair(R.id.editText_Cx, R.id.editText_Cy);
        bindViewPair(R.id.editText_Orgx, R.id.editText_Orgy);

        return rootView;
    }

	public Object getTransformParameter() {
		// Null means there is nothing to save: either the view was never inflated or modified is
		// still false.
		if (null == rootView || !modified) {
			return null;
		}

		tagHorizontalTransformParameter transformParamter = new tagHorizontalTransformParameter();

		CustomTextViewLayoutSelect selectView = rootView == null ? null : (CustomTextViewLayoutSelect) rootView.findViewById(R.id.viewLayoutSelect_Horizontal_Mode);

		// Cx and Cy become the north and east offsets, Ca is read as an angle and K as a plain
		// number, and Orgx/Orgy become the origin north and east. The path goes back from display
		// form to a storage path.
		transformParamter.setType(HorizontalTransformType.fromValue(selectView.getSelectedId()));
		transformParamter.setNorthOffset(getDistanceValue(R.id.editText_Cx));
        transformParamter.setEastOffset(getDistanceValue(R.id.editText_Cy));
        transformParamter.setRotation(getAngleValue(R.id.editText_Ca));
        transformParamter.setScale(getDoubleValue(R.id.editText_K));

        transformParamter.setOriginNorth(getDistanceValue(R.id.editText_Orgx));
        transformParamter.setOriginEast(getDistanceValue(R.id.editText_Orgy));

		transformParamter.setGridFile(StorageUtils.fromDisplayPath(getTextValue(R.id.textView_GridFilePath)));

		return transformParamter;
	}

	public void setTransformParameter(Object object) {
        tagHorizontalTransformParameter transformParamter = (tagHorizontalTransformParameter) object;
        // Modified is only set when the view exists, so calling this before onCreateView leaves
        // getTransformParameter returning null.
        modified = (null != rootView);

        CustomTextViewLayoutSelect selectView = rootView == null ? null : (CustomTextViewLayoutSelect) rootView.findViewById(R.id.viewLayoutSelect_Horizontal_Mode);

        if (null != selectView) {
            // The stored type is selected by its enum value, the same id the labels were
            // registered with in setupModeSelector.
            selectView.selectById(transformParamter.getType().getValue());
        }

        setDistanceValueWithUnit(R.id.editText_Cx, transformParamter.getNorthOffset(), 6);
        setDistanceValueWithUnit(R.id.editText_Cy, transformParamter.getEastOffset(), 6);
        setDoubleValue(R.id.editText_Ca, transformParamter.getRotation());
        setFormattedText(R.id.editText_K, transformParamter.getScale(), 16);

        setDistanceValueWithUnit(R.id.editText_Orgx, transformParamter.getOriginNorth(), 6);
        setDistanceValueWithUnit(R.id.editText_Orgy, transformParamter.getOriginEast(), 6);

        setTextValue(R.id.textView_GridFilePath, StorageUtils.toDisplayPath(transformParamter.getGridFile()));
	}

}
