/*
 * Settings page of the coordinate system editor for the grid file, the geoid file and the vertical
 * transform parameters. applyParameter fills the fields from a tagVerticalTransformParameter, and
 * buildParameter reads them back into a new one, but only once the view exists and modified is
 * set. Tapping a path field opens GridFileManageActivity or GeoidFileManageActivity through the
 * host activity, and onActivityResult routes the returned "RootPath" into the matching field by
 * request code, 2185 or 2184. Paths are shown in display form through StorageUtils.toDisplayPath
 * and turned back with fromDisplayPath when read. Choosing a vertical mode shows only the inputs
 * that mode uses.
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
import com.melvilor.base.widget.CustomTextViewLayoutEdit;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.coordconvert.VerticalTransformType;
import com.melvilor.coordconvert.tagHeightFitParameter;
import com.melvilor.coordconvert.tagVerticalBalancingParameter;
import com.melvilor.coordconvert.tagVerticalTransformParameter;

import java.io.File;

public class GridFragment extends CoordinateSystemCommonFragment implements View.OnClickListener
{
	private void initVerticalModeSelect() {
		CustomTextViewLayoutSelect verticalMode = this.rootView.findViewById(R.id.layoutSelect_Vertical_Mode);
		// Each label's id is the enum value, so getSelectedId can be mapped back with
		// VerticalTransformType.fromValue.
		verticalMode.addLabelWithId(AppHelper.getStringById(R.string.string_none), VerticalTransformType.TYPE_VERTUCAL_NULL.getValue());
		verticalMode.addLabelWithId(AppHelper.getStringById(R.string.string_fix_height_parameter), VerticalTransformType.TYPE_VERTUCAL_FIX_HEIGHT.getValue());
		verticalMode.addLabelWithId(AppHelper.getStringById(R.string.string_nihe_mode_2), VerticalTransformType.TYPE_VERTUCAL_PLANE.getValue());
		verticalMode.addLabelWithId(AppHelper.getStringById(R.string.string_nihe_mode_3), VerticalTransformType.TYPE_VERTUCAL_SURFACE.getValue());
		verticalMode.addLabelWithId(AppHelper.getStringById(R.string.string_vertical_tgo_parameter), VerticalTransformType.TYPE_VERTUCAL_TGO.getValue());

		// Starts on "none", which leaves the parameter fields as the layout sets them until a
		// selection event fires.
		verticalMode.selectById(VerticalTransformType.TYPE_VERTUCAL_NULL.getValue());
		verticalMode.setOnItemSelectListener(new CustomTextViewLayoutSelect.OnItemSelectListener() {

			@Override
			public void onItemSelected(View widget, String item, int id) {
				// TGO shows DH, both slopes and Orgx/Orgy. Fixed height shows only A0. Plane and
				// strip show A0 to A2 plus X0/Y0. Surface shows A0 to A5 plus X0/Y0. None hides
				// them all.
				VerticalTransformType verticalTransformType = VerticalTransformType.fromValue(id);

				setViewVisibility(R.id.editText_DH, verticalTransformType == VerticalTransformType.TYPE_VERTUCAL_TGO ? View.VISIBLE : View.GONE);
				setViewVisibility(R.id.editText_NorthSlope, verticalTransformType == VerticalTransformType.TYPE_VERTUCAL_TGO ? View.VISIBLE : View.GONE);
				setViewVisibility(R.id.editText_EastSlope, verticalTransformType == VerticalTransformType.TYPE_VERTUCAL_TGO ? View.VISIBLE : View.GONE);
				setViewVisibility(R.id.editText_Orgx, verticalTransformType == VerticalTransformType.TYPE_VERTUCAL_TGO ? View.VISIBLE : View.GONE);
				setViewVisibility(R.id.editText_Orgy, verticalTransformType == VerticalTransformType.TYPE_VERTUCAL_TGO ? View.VISIBLE : View.GONE);

				setViewVisibility(R.id.editText_A0, verticalTransformType == VerticalTransformType.TYPE_VERTUCAL_FIX_HEIGHT || verticalTransformType == VerticalTransformType.TYPE_VERTUCAL_PLANE || verticalTransformType == VerticalTransformType.TYPE_VERTUCAL_STRIP || verticalTransformType == VerticalTransformType.TYPE_VERTUCAL_SURFACE ? View.VISIBLE : View.GONE);
				setViewVisibility(R.id.editText_A1, verticalTransformType == VerticalTransformType.TYPE_VERTUCAL_PLANE || verticalTransformType == VerticalTransformType.TYPE_VERTUCAL_STRIP || verticalTransformType == VerticalTransformType.TYPE_VERTUCAL_SURFACE ? View.VISIBLE : View.GONE);
				setViewVisibility(R.id.editText_A2, verticalTransformType == VerticalTransformType.TYPE_VERTUCAL_PLANE || verticalTransformType == VerticalTransformType.TYPE_VERTUCAL_STRIP || verticalTransformType == VerticalTransformType.TYPE_VERTUCAL_SURFACE ? View.VISIBLE : View.GONE);
				setViewVisibility(R.id.editText_A3, verticalTransformType == VerticalTransformType.TYPE_VERTUCAL_SURFACE ? View.VISIBLE : View.GONE);
				setViewVisibility(R.id.editText_A4, verticalTransformType == VerticalTransformType.TYPE_VERTUCAL_SURFACE ? View.VISIBLE : View.GONE);
				setViewVisibility(R.id.editText_A5, verticalTransformType == VerticalTransformType.TYPE_VERTUCAL_SURFACE ? View.VISIBLE : View.GONE);

				setViewVisibility(R.id.editText_X0, verticalTransformType == VerticalTransformType.TYPE_VERTUCAL_PLANE || verticalTransformType == VerticalTransformType.TYPE_VERTUCAL_STRIP || verticalTransformType == VerticalTransformType.TYPE_VERTUCAL_SURFACE ? View.VISIBLE : View.GONE);
				setViewVisibility(R.id.editText_Y0, verticalTransformType == VerticalTransformType.TYPE_VERTUCAL_PLANE || verticalTransformType == VerticalTransformType.TYPE_VERTUCAL_STRIP || verticalTransformType == VerticalTransformType.TYPE_VERTUCAL_SURFACE ? View.VISIBLE : View.GONE);
			}
		});
		
		// Both path fields are handled by this fragment's onClick.
		setClickListener(R.id.textView_GridFilePath, GridFragment.this);
		setClickListener(R.id.textView_GeoidFilePath, GridFragment.this);
	}
	
	public String getGridFilePath() {
		// Turns the displayed text back into a storage path for callers.
		return StorageUtils.fromDisplayPath(getTextValue(R.id.textView_GridFilePath));
	}
	
	@Override
	public void onRtcmModeChanged(boolean enableRtcm) {
	}
	
	public Object buildParameter()
	{
		// Returns null when there is no view or the fields were never marked modified, so callers
		// must accept null.
		if (this.rootView == null || !this.modified) {
			return null;
		}
		tagVerticalTransformParameter verticalTransformParameter = new tagVerticalTransformParameter();

		CustomTextViewLayoutSelect verticalMode = this.rootView.findViewById(R.id.layoutSelect_Vertical_Mode);
		verticalTransformParameter.setMode(VerticalTransformType.fromValue(verticalMode.getSelectedId()));
		tagVerticalBalancingParameter verticalBalancing = verticalTransformParameter.getVerBalancing();
		tagHeightFitParameter heightFitParameter = verticalTransformParameter.getHeightFit();

		verticalBalancing.setDh(getDistanceValue(R.id.editText_DH));
		// The slope fields hold the value scaled by one million, and applyParameter multiplies by
		// the same factor: an entry of 2.5 stores 0.0000025.
		verticalBalancing.setNorthSlope(getDoubleValue(R.id.editText_NorthSlope) / 1000000.0d);
		verticalBalancing.setEastSlope(getDoubleValue(R.id.editText_EastSlope) / 1000000.0d);
		verticalBalancing.setOriginNorth(getDistanceValue(R.id.editText_Orgx));
		verticalBalancing.setOriginEast(getDistanceValue(R.id.editText_Orgy));
		
		// A1 to A5 are read as plain numbers; only A0's neighbours DH and the origins go through
		// getDistanceValue.
		heightFitParameter.setA0(getDoubleValue(R.id.editText_A0));
		heightFitParameter.setA1(getDoubleValue(R.id.editText_A1));
		heightFitParameter.setA2(getDoubleValue(R.id.editText_A2));
		heightFitParameter.setA3(getDoubleValue(R.id.editText_A3));
		heightFitParameter.setA4(getDoubleValue(R.id.editText_A4));
		heightFitParameter.setA5(getDoubleValue(R.id.editText_A5));
		heightFitParameter.setOriginNorth(getDistanceValue(R.id.editText_X0));
		heightFitParameter.setOriginEast(getDistanceValue(R.id.editText_Y0));

		// Stored as a real path, the inverse of what applyParameter puts in the field.
		verticalTransformParameter.setGeoidFile(StorageUtils.fromDisplayPath(getTextValue(R.id.textView_GeoidFilePath)));

		return verticalTransformParameter;
	}

	public void setGridFilePath(String filePath) {
		setTextValue(R.id.textView_GridFilePath, StorageUtils.toDisplayPath(filePath));
	}

	public void applyParameter(Object parameter)
	{
		tagVerticalTransformParameter verticalTransformParameter = (tagVerticalTransformParameter)parameter;
		// Marks the page modified only when a view exists for the values to go into.
		this.modified = this.rootView != null;

		// Looked up only when the view exists, so a missing view skips the mode selection.
		CustomTextViewLayoutSelect verticalMode = this.rootView == null ? null : this.rootView.findViewById(R.id.layoutSelect_Vertical_Mode);
		if (verticalMode != null) {
			verticalMode.selectById(verticalTransformParameter.getMode().getValue());
		}

		tagVerticalBalancingParameter verticalBalancing = verticalTransformParameter.getVerBalancing();
		tagHeightFitParameter heightFitParameter = verticalTransformParameter.getHeightFit();

		setDistanceValueWithUnit(R.id.editText_DH, verticalBalancing.getDh(), 6);
		// Multiplying by one million undoes the scaling in buildParameter: 0.0000025 is shown as
		// 2.5.
		setFormattedText(R.id.editText_NorthSlope, verticalBalancing.getNorthSlope() * 1000000.0d, 6);
		setFormattedText(R.id.editText_EastSlope, verticalBalancing.getEastSlope() * 1000000.0d, 6);		
		setDistanceValueWithUnit(R.id.editText_Orgx, verticalBalancing.getOriginNorth(), 6);
		setDistanceValueWithUnit(R.id.editText_Orgy, verticalBalancing.getOriginEast(), 6);
		
		setDistanceValueWithUnit(R.id.editText_A0, heightFitParameter.getA0(), 6);
		// The higher-order coefficients get a larger last argument than the distance and slope
		// fields: 10 for A1 and A2, 15 for A3 to A5.
		setFormattedText(R.id.editText_A1, heightFitParameter.getA1(), 10);
		setFormattedText(R.id.editText_A2, heightFitParameter.getA2(), 10);
		setFormattedText(R.id.editText_A3, heightFitParameter.getA3(), 15);
		setFormattedText(R.id.editText_A4, heightFitParameter.getA4(), 15);
		setFormattedText(R.id.editText_A5, heightFitParameter.getA5(), 15);
		setDistanceValueWithUnit(R.id.editText_X0, heightFitParameter.getOriginNorth(), 6);
		setDistanceValueWithUnit(R.id.editText_Y0, heightFitParameter.getOriginEast(), 6);

		setTextValue(R.id.textView_GeoidFilePath, StorageUtils.toDisplayPath(verticalTransformParameter.getGeoidFile()));
	}
	
	@Override
	public String getTitle()
	{
		return AppHelper.getStringById(R.string.string_grid_param);
	}

	@Override
	public boolean isInputValid() {
		// An empty path passes; a non-empty one must exist on disk. The geoid is checked first, so
		// with both missing only that error is reported.
		String geoidFilePathName = StorageUtils.fromDisplayPath(getTextValue(R.id.textView_GeoidFilePath));
		if (!geoidFilePathName.isEmpty() && !new File(geoidFilePathName).exists()) {
			resetField(R.string.toast_file_not_found);
			return false;
		}
		
		String gridFilePathName = StorageUtils.fromDisplayPath(getTextValue(R.id.textView_GridFilePath));
		if (!gridFilePathName.isEmpty() && !new File(gridFilePathName).exists()) {
			resetField(R.string.toast_file_not_found);
			return false;
		}
		
		return true;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent dataIntent)
	{
		// Results arriving before the view exists are dropped.
		if (this.rootView == null) {
			return;
		}

		// Any result carrying data is accepted, whatever resultCode is; a cancelled pick usually
		// has no data and is skipped.
		if (requestCode == 2185 && dataIntent != null) {
			String filePathName = dataIntent.getStringExtra("RootPath");

			CustomTextViewLayoutEdit gridFileTextView = this.rootView.findViewById(R.id.textView_GridFilePath);
			gridFileTextView.acceptText(StorageUtils.toDisplayPath(filePathName));
			return;
		}

		if (requestCode == 2184 && dataIntent != null) {
			String filePathName = dataIntent.getStringExtra("RootPath");
			CustomTextViewLayoutEdit geoidFileTextView = this.rootView.findViewById(R.id.textView_GeoidFilePath);
			geoidFileTextView.acceptText(StorageUtils.toDisplayPath(filePathName));
			return;
		}

		// Other request codes go to the base fragment.
		super.onActivityResult(requestCode, resultCode, dataIntent);
	}

	@Override
	public void onClick(View v)
	{
		Intent intentFileSelect;

		switch (v.getId())
		{
		case R.id.textView_GridFilePath:	// 选择格网文件
			intentFileSelect = new Intent(getContext(), GridFileManageActivity.class);
			// Started from the host activity, so the result arrives there under the plain code
			// 2185 and reaches this fragment only if the activity passes it on.
			getActivity().startActivityForResult(intentFileSelect, 2185);
			break;

		case R.id.textView_GeoidFilePath:	// 选择大地水准面文件
			intentFileSelect = new Intent(getContext(), GeoidFileManageActivity.class);
			getActivity().startActivityForResult(intentFileSelect, 2184);
			break;

		default:
			break;
		}
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept and returned again, so values already entered survive the
		// fragment being shown again.
		if (this.rootView != null) {
			return this.rootView;
		}

		this.rootView = inflater.inflate(R.layout.layout_fragment_setting_coord_system_grid, container, false);
		initVerticalModeSelect();

		bindViewPair(R.id.editText_NorthSlope, R.id.editText_EastSlope);
		bindViewPair(R.id.editText_Orgx, R.id.editText_Orgy);
		bindViewPair(R.id.editText_X0, R.id.editText_Y0);

		return this.rootView;
	}
}
