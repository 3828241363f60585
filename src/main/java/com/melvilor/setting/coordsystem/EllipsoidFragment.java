/*
 * Lets the user pick the ellipsoid and ITRF frame settings of a coordinate system. onCreateView
 * inflates the layout once, and initViews fills in the ellipsoid summary and the ITRF type list.
 * Tapping the summary opens EllipsoidManageActivity with request 1508, and onActivityResult parses
 * the ellipsoid it returns. The owner pushes stored values in through setEllipsoidParameter and
 * setItrfParameter and reads edits back through getEllipsoidParameter and getItrfParameter. Both
 * getters return null while the inherited modified flag is false.
 */
package com.melvilor.setting.coordsystem;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomCheckButton;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.base.widget.CustomTextViewListLayout;
import com.melvilor.coordconvert.ItrfType;
import com.melvilor.coordconvert.tagEllipsoidParameter;
import com.melvilor.coordconvert.tagItrfParameter;
import com.melvilor.project.ProjectManager;

public class EllipsoidFragment extends CoordinateSystemCommonFragment {

	/**
	 * Working copy of the ellipsoid shown in the summary. It is filled from EllipsoidData in
	 * initViews, replaced by parseString on a picker result or field by field in
	 * setEllipsoidParameter, and returned as is by getEllipsoidParameter.
	 */
	tagEllipsoidParameter ellipsoidParam = new tagEllipsoidParameter();
	/**
	 * Copy of the last ITRF settings handed to setItrfParameter; getItrfParameter does not read it
	 * but builds a new object from the widgets.
	 */
	tagItrfParameter itrfParam = new tagItrfParameter();

	private void initViews() {
		// The stored ellipsoid at index 3 of EllipsoidData is what this fragment shows until
		// the user picks another.
		ellipsoidParam.parseString(EllipsoidData.getInstance().get(3).toString());

		CustomTextViewListLayout customTextViewListLayout =
				(CustomTextViewListLayout) this.rootView.findViewById(R.id.linearLayout_EllipsoidParam);
		customTextViewListLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentEllipsoid = new Intent(getContext(), EllipsoidManageActivity.class);
				// Started from the host activity rather than the fragment; onActivityResult
				// matches the reply against 1508 and result code 998, the code
				// EllipsoidManageActivity.openItem sets.
				getActivity().startActivityForResult(intentEllipsoid, 1508);
			}
		});

		CustomCheckButton customCheckButton = (CustomCheckButton) this.rootView.findViewById(R.id.checkButton_InputVelocity);
		customCheckButton.setOnCheckedChangeListener(new com.melvilor.base.widget.CustomCheckButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(Button btn, boolean ischeck) {
				// The three velocity fields follow the check box: shown when checked, removed from
				// the layout with GONE when unchecked.
				setViewVisibility(R.id.editText_VelocityX, ischeck ? View.VISIBLE : View.GONE);
				setViewVisibility(R.id.editText_VelocityY, ischeck ? View.VISIBLE : View.GONE);
				setViewVisibility(R.id.editText_VelocityZ, ischeck ? View.VISIBLE : View.GONE);
			}
		});

		// 内置ITRF类型列表
		CustomTextViewLayoutSelect customTextViewLayoutSelect =
				(CustomTextViewLayoutSelect) this.rootView.findViewById(R.id.viewLayoutSelect_Irtf_Type);
		customTextViewLayoutSelect.clearItems();
		// With Chinese custom language and the full list disabled, the list holds only the
		// not-used entry plus two fixed conversions. These use the negative ids -1 and -2, which
		// are not ItrfType values. getItrfParameter maps them to ITRF2014To2000 and ITRF2008To2000
		// with epoch 2000.
		if (AppHelper.isChineseCustomLanguage()
				&& !AppHelper.getConfig().isFullItrfListEnabled()) {
			customTextViewLayoutSelect.addLabelWithId(AppHelper.getStringById(R.string.string_not_use),
					ItrfType.TYPE_ITRF_NULL.getValue());
			customTextViewLayoutSelect.addLabelWithId("RTX->CGCS2000", -1);
			customTextViewLayoutSelect.addLabelWithId("中国精度->CGCS2000", -2);
		} else {
			for (ItrfType itrf
					: ((ItrfType[]) ItrfType.class
					.getEnumConstants())) {
				// Only constants whose value is at least the null type's and below
				// ITRF2000ToETRF2000 are listed, so in this branch that type and any value above
				// it are left out.
				if (itrf.getValue() >= ItrfType.TYPE_ITRF_NULL.getValue()
						&& itrf.getValue() < ItrfType.TYPE_ITRF2000ToETRF2000.getValue()) {
					customTextViewLayoutSelect.addLabelWithId(CoordSystemLabels.getItrfTypeName(itrf),
							itrf.getValue());
				}
			}
		}
		customTextViewLayoutSelect
				.setOnItemSelectListener(new CustomTextViewLayoutSelect.OnItemSelectListener() {
					@Override
					public void onItemSelected(View view, String label, int itemid) {
						// 显示或隐藏ITRF历元
						setViewVisibility(R.id.editText_ItrfEph,
								(itemid > ItrfType.TYPE_ITRF_NULL.getValue()
										&& itemid < ItrfType.TYPE_ITRF_CUSTOM
										.getValue()) ? View.VISIBLE : View.GONE);
						// 显示隐藏速度输入框
						setViewVisibility(R.id.linearLayout_Velocity,
								itemid <= ItrfType.TYPE_ITRF_NULL.getValue()
										? View.GONE : View.VISIBLE);
					}
				});

		// Starts on the null type; setItrfParameter later selects the stored type.
		customTextViewLayoutSelect.selectById(
				ItrfType.TYPE_ITRF_NULL.getValue());
	}

	@Override
	public void setInputView(CustomInputView inputView) {
		// Besides the inherited binding, attaches the shared input view to the three velocity
		// fields.
		super.setInputView(inputView);
		bindInputView(R.id.editText_VelocityX, inputView);
		bindInputView(R.id.editText_VelocityY, inputView);
		bindInputView(R.id.editText_VelocityZ, inputView);
	}

	@Override
	public void onRtcmModeChanged(boolean isRtcmMode) {
		// Both selectors are enabled while isRtcmMode is true and disabled otherwise.
		setViewEnabled(R.id.linearLayout_EllipsoidParam, isRtcmMode);
		setViewEnabled(R.id.viewLayoutSelect_Irtf_Type, isRtcmMode);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A result can arrive when no view exists; nothing is parsed or shown then.
		if (this.rootView == null) {
			return;
		}

		if (data != null && resultCode == 998) {
			// Masking keeps the low 16 bits, so 1508 still matches when upper bits of the
			// delivered request code are set.
			switch (requestCode & 0xFFFF) {
				case 1508: {
					// Parses the string that EllipsoidManageActivity.openItem put under
					// "EllipsoidParameter", then sets modified so getEllipsoidParameter returns
					// the new value.
					ellipsoidParam.parseString(data.getStringExtra("EllipsoidParameter"));
					modified = true;
					UnitType unitType = ProjectManager.getInstance().getLengthUnit();

					CustomTextViewListLayout customTextViewListLayout =
							(CustomTextViewListLayout) this.rootView.findViewById(R.id.linearLayout_EllipsoidParam);
					customTextViewListLayout.clearValues();
					customTextViewListLayout.addTextView(AppHelper.getStringById(R.string.string_ellipsoid_name),
							ellipsoidParam.getName());
					// The semi-major axis is stored in meters and shown in the project length unit
					// with six decimals plus the unit suffix. Inverse flattening has no unit and
					// gets twelve decimals.
					customTextViewListLayout.addTextView(
							AppHelper.getStringById(R.string.string_ellipsoid_axis),
							TextUtil.formatFixed(unitType.fromMeters(ellipsoidParam.getSemiMajorAxis()), 6, true)
									+ unitType.getSuffix());
					customTextViewListLayout.addTextView(
							AppHelper.getStringById(R.string.string_ellipsoid_1_f),
							TextUtil.formatFixed(ellipsoidParam.getInverseFlattening(), 12, true));
				}
				break;
			}
		}
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
							 Bundle savedInstanceState) {
		// The inflated view is kept on the fragment, so a second call reuses it and skips
		// initViews, keeping the values already entered.
		if (this.rootView != null) {
			return this.rootView;
		}

		this.rootView =
				inflater.inflate(R.layout.layout_fragment_setting_coord_system_ellipsoid, container, false);

		initViews();

		// Re-binds the inherited inputView now that the fields it is attached to have been
		// inflated.
		this.setInputView(inputView);

		return this.rootView;
	}

	@Override
	public String getTitle() {
		return AppHelper.getStringById(R.string.title_coord_system_ellipsoid);
	}

	public tagItrfParameter getItrfParameter() {
		// Returns null before the view exists and while nothing is modified; setItrfParameter
		// alone does not set modified.
		if (this.rootView == null || !modified) {
			return null;
		}

		// 获取ITRF参数
		CustomTextViewLayoutSelect customTextViewLayoutSelect =
				(CustomTextViewLayoutSelect) this.rootView.findViewById(R.id.viewLayoutSelect_Irtf_Type);

		tagItrfParameter ellipsoidParameter = new tagItrfParameter();
		// The ids -1 and -2 only come from the short list. Each maps to a fixed type with epoch
		// 2000.0, and no velocity is read from the form.
		if (customTextViewLayoutSelect.getSelectedId() == -1) {
			ellipsoidParameter.setType(
					ItrfType.TYPE_ITRF2014To2000);
			ellipsoidParameter.setEpoch(2000.0);
		} else if (customTextViewLayoutSelect.getSelectedId() == -2) {
			ellipsoidParameter.setType(
					ItrfType.TYPE_ITRF2008To2000);
			ellipsoidParameter.setEpoch(2000.0);
		} else {
			// Other ids are real ItrfType values. The epoch, the velocity switch and all three
			// velocity components come from the form, even when those fields are hidden.
			ellipsoidParameter.setType(
					ItrfType.fromValue(
					customTextViewLayoutSelect.getSelectedId()));

			ellipsoidParameter.setEpoch(
					getDoubleValue(R.id.editText_ItrfEph));

			ellipsoidParameter.setInputVelocity(getCheckedValue(R.id.checkButton_InputVelocity));
			ellipsoidParameter.setVelocityX(getDoubleValue(R.id.editText_VelocityX));
			ellipsoidParameter.setVelocityY(getDoubleValue(R.id.editText_VelocityY));
			ellipsoidParameter.setVelocityZ(getDoubleValue(R.id.editText_VelocityZ));
		}

		return ellipsoidParameter;
	}

	public Object getEllipsoidParameter() {
		// 未修改过不需要设置
		if (!modified) {
			return null;
		}

		// Returns the fragment's own object, not a copy.
		return this.ellipsoidParam;
	}

	public void setItrfParameter(tagItrfParameter parameter) {
		// A null parameter leaves both the stored ITRF values and the form untouched.
		if (parameter == null) {
			return;
		}

		// Copies field by field into the fragment's own object, so the caller's instance is not
		// kept. The copy happens even when the view does not exist yet.
		this.itrfParam.setType(parameter.getType());
		this.itrfParam.setInputVelocity(parameter.isInputVelocity());
		this.itrfParam.setEpoch(parameter.getEpoch());
		this.itrfParam.setVelocityX(parameter.getVelocityX());
		this.itrfParam.setVelocityY(parameter.getVelocityY());
		this.itrfParam.setVelocityZ(parameter.getVelocityZ());

		if (this.rootView == null) {
			return;
		}

		// The ITRF block is only ever made visible here, and only when the config does not hide
		// it.
		if (!AppHelper.getConfig().isItrfParamHidden()) {
			//显示内置ITRF类型列表
			setViewVisibility(R.id.linearLayout_ITRFParam, View.VISIBLE);
		}

		CustomCheckButton customCheckButton =
				(CustomCheckButton) this.rootView.findViewById(R.id.checkButton_InputVelocity);
		customCheckButton.setChecked(this.itrfParam.isInputVelocity());

		CustomTextViewLayoutSelect customTextViewLayoutSelect =
				(CustomTextViewLayoutSelect) this.rootView.findViewById(R.id.viewLayoutSelect_Irtf_Type);

		// 是否显示 中国精度->CGCS2000 转换参数
		if (AppHelper.isChineseCustomLanguage()
				&& !AppHelper.getConfig().isFullItrfListEnabled()) {
			// In the short list, a stored type appears under -1 or -2 only if its epoch is within
			// 0.0001 of 2000.0, the reverse of getItrfParameter. For example, ITRF2014To2000 at
			// epoch 2005.0 falls back to the null entry.
			if (itrfParam.getType() == ItrfType.TYPE_ITRF2014To2000
					&& Math.abs(itrfParam.getEpoch() - 2000.0) < 0.0001) {
				customTextViewLayoutSelect.selectById(-1);
			} else if (this.itrfParam.getType() == ItrfType.TYPE_ITRF2008To2000
					&& Math.abs(itrfParam.getEpoch() - 2000.0) < 0.0001) {
				customTextViewLayoutSelect.selectById(-2);
			} else {
				customTextViewLayoutSelect.selectById(
						ItrfType.TYPE_ITRF_NULL.getValue());
			}
		} else {
			// With the full list, the stored type's value is selected directly.
			customTextViewLayoutSelect.selectById(this.itrfParam.getType().getValue());
		}

		// 设置历元
		setFormattedText(R.id.editText_ItrfEph, this.itrfParam.getEpoch(), 6);

		// 设置ITRF速度参数
		setFormattedText(R.id.editText_VelocityX, this.itrfParam.getVelocityX(), 6);
		setFormattedText(R.id.editText_VelocityY, this.itrfParam.getVelocityY(), 6);
		setFormattedText(R.id.editText_VelocityZ, this.itrfParam.getVelocityZ(), 6);
	}

	public void setEllipsoidParameter(Object object) {
		// The argument must be a tagEllipsoidParameter; only its name, semi-major axis and inverse
		// flattening are copied into ellipsoidParam.
		tagEllipsoidParameter ellipsoidParameter = (tagEllipsoidParameter) object;
		ellipsoidParam.setName(ellipsoidParameter.getName());
		ellipsoidParam.setSemiMajorAxis(ellipsoidParameter.getSemiMajorAxis());
		ellipsoidParam.setInverseFlattening(ellipsoidParameter.getInverseFlattening());

		// modified becomes true only when a view is present, so values pushed in before
		// onCreateView leave getEllipsoidParameter returning null.
		modified = (this.rootView != null);
		if (this.rootView == null) {
			return;
		}

		// Redraws the summary the same way onActivityResult does: the axis in the project length
		// unit with six decimals, the inverse flattening with twelve.
		UnitType unitType = ProjectManager.getInstance().getLengthUnit();

		CustomTextViewListLayout customTextViewListLayout =
				(CustomTextViewListLayout) this.rootView.findViewById(R.id.linearLayout_EllipsoidParam);
		customTextViewListLayout.clearValues();
		customTextViewListLayout.addTextView(AppHelper.getStringById(R.string.string_ellipsoid_name),
				ellipsoidParam.getName());
		customTextViewListLayout.addTextView(
				AppHelper.getStringById(R.string.string_ellipsoid_axis),
				TextUtil.formatFixed(unitType.fromMeters(ellipsoidParam.getSemiMajorAxis()), 6, true)
						+ unitType.getSuffix());
		customTextViewListLayout.addTextView(
				AppHelper.getStringById(R.string.string_ellipsoid_1_f),
				TextUtil.formatFixed(ellipsoidParam.getInverseFlattening(), 12, true));
	}
}
