package com.melvilor.setting.coordsystem;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.coordconvert.DatumType;
import com.melvilor.coordconvert.tagDatumTransformParameter;

/**
 * Edits the datum transform (none, Molodensky, Bursa-Wolf, Helmert, and their rotation-origin
 * forms) and hands it back as a tagDatumTransformParameter. Rotations are entered in arc seconds
 * and the scale in ppm.
 */
public class DatumConvertFragment extends CoordinateSystemCommonFragment {
	/**
	 * Item ids are DatumType values. Molodensky shows the shifts only; the origin forms also show
	 * the rotation origin.
	 */
	private void setupModeSelector() {
		CustomTextViewLayoutSelect selectView =
				(CustomTextViewLayoutSelect) rootView.findViewById(R.id.viewLayoutSelect_Datum_Mode);
		for (DatumType type : DatumType.values()) {
			selectView.addLabelWithId(CoordSystemLabels.getDatumTypeName(type), type.getValue());
		}
		selectView.selectById(DatumType.TYPE_DATUM_NULL.getValue());
		selectView.setOnItemSelectListener(
				new CustomTextViewLayoutSelect.OnItemSelectListener() {
					@Override
					public void onItemSelected(View view, String selectItem, int id) {
						DatumType type = DatumType.fromValue(id);
						boolean shifts = type != DatumType.TYPE_DATUM_NULL;
						boolean rotations = shifts && type != DatumType.TYPE_DATUM_MOLODENSKY;
						boolean origin = type == DatumType.TYPE_DATUM_BURSA_ORIGIN || type == DatumType.TYPE_DATUM_HELMERT_ORIGIN;
						setViewVisibility(R.id.editText_Dx, shifts ? View.VISIBLE : View.GONE);
						setViewVisibility(R.id.editText_Dy, shifts ? View.VISIBLE : View.GONE);
						setViewVisibility(R.id.editText_Dz, shifts ? View.VISIBLE : View.GONE);
						setViewVisibility(R.id.editText_Rx, rotations ? View.VISIBLE : View.GONE);
						setViewVisibility(R.id.editText_Ry, rotations ? View.VISIBLE : View.GONE);
						setViewVisibility(R.id.editText_Rz, rotations ? View.VISIBLE : View.GONE);
						setViewVisibility(R.id.editText_Scale, rotations ? View.VISIBLE : View.GONE);
						setViewVisibility(R.id.editText_X0, origin ? View.VISIBLE : View.GONE);
						setViewVisibility(R.id.editText_Y0, origin ? View.VISIBLE : View.GONE);
						setViewVisibility(R.id.editText_Z0, origin ? View.VISIBLE : View.GONE);
					}
				});
	}

	@Override
	public void setInputView(CustomInputView inputView) {
		super.setInputView(inputView);

		bindInputView(R.id.editText_Dx, inputView);
		bindInputView(R.id.editText_Dy, inputView);
		bindInputView(R.id.editText_Dz, inputView);
		bindInputView(R.id.editText_Rx, inputView);
		bindInputView(R.id.editText_Ry, inputView);
		bindInputView(R.id.editText_Rz, inputView);
		bindInputView(R.id.editText_Scale, inputView);
		bindInputView(R.id.editText_X0, inputView);
		bindInputView(R.id.editText_Y0, inputView);
		bindInputView(R.id.editText_Z0, inputView);
	}

	@Override
	public void onRtcmModeChanged(boolean isON) {

	}

	@Override
	public String getTitle() {
		return AppHelper.getStringById(R.string.title_coord_system_datum_convert);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		// Reuses the view so the selector items and bindings are not added a second time.
		if (null != rootView) {
			return rootView;
		}

		rootView = inflater.inflate(R.layout.layout_fragment_setting_coord_system_datum, container, false);

		setupModeSelector();

		setInputView(inputView);

		return rootView;
	}

	public Object getDatumTransformParameter() {
		// Null means "nothing to apply", as in the other pages.
		if (null == rootView || !modified) {
			return null;
		}

		tagDatumTransformParameter parameter = new tagDatumTransformParameter();

		CustomTextViewLayoutSelect selectView = (CustomTextViewLayoutSelect) rootView.findViewById(R.id.viewLayoutSelect_Datum_Mode);
		parameter.setType(DatumType.fromValue(selectView.getSelectedId()));
		parameter.setDx(getDoubleValue(R.id.editText_Dx));
		parameter.setDy(getDoubleValue(R.id.editText_Dy));
		parameter.setDz(getDoubleValue(R.id.editText_Dz));
		parameter.setRx(getDoubleValue(R.id.editText_Rx) / 3600.0);
		parameter.setRy(getDoubleValue(R.id.editText_Ry) / 3600.0);
		parameter.setRz(getDoubleValue(R.id.editText_Rz) / 3600.0);
		parameter.setScale(getDoubleValue(R.id.editText_Scale) / 1000000.0);
		parameter.setX0(getDoubleValue(R.id.editText_X0));
		parameter.setY0(getDoubleValue(R.id.editText_Y0));
		parameter.setZ0(getDoubleValue(R.id.editText_Z0));

		return parameter;
	}

	public void setDatumTransformParameter(Object object) {
		tagDatumTransformParameter parameter = (tagDatumTransformParameter) object;
		modified = (null != rootView);

		CustomTextViewLayoutSelect selectView = rootView == null ? null : (CustomTextViewLayoutSelect) rootView.findViewById(R.id.viewLayoutSelect_Datum_Mode);
		if (null != selectView) {
			selectView.selectById(parameter.getType().getValue());
		}

		setFormattedText(R.id.editText_Dx, parameter.getDx(), 6);
		setFormattedText(R.id.editText_Dy, parameter.getDy(), 6);
		setFormattedText(R.id.editText_Dz, parameter.getDz(), 6);
		setFormattedText(R.id.editText_Rx, parameter.getRx() * 3600.0, 8);
		setFormattedText(R.id.editText_Ry, parameter.getRy() * 3600.0, 8);
		setFormattedText(R.id.editText_Rz, parameter.getRz() * 3600.0, 8);
		setFormattedText(R.id.editText_Scale, parameter.getScale() * 1000000.0, 8);
		setFormattedText(R.id.editText_X0, parameter.getX0(), 4);
		setFormattedText(R.id.editText_Y0, parameter.getY0(), 4);
		setFormattedText(R.id.editText_Z0, parameter.getZ0(), 4);
	}
}
