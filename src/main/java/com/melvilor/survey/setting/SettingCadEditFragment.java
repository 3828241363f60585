/*
 * Settings page for CAD options: length unit, point survey and name input, automatic polygon text,
 * point style and symbol size, and elevation control through a triangle net surface. onCreateView
 * builds the view once and fills it from CadConfig. isInputValid writes the widgets and the chosen
 * surface back to CadConfig, hands the surface to StakeTriangleController and saves, while
 * loadSettings only resets the widgets to defaults. onActivityResult takes the surface picked in
 * the triangle library and tidies the symbol size after it is edited; triangleItem carries the
 * chosen surface between these steps.
 */
package com.melvilor.survey.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.StorageUtils;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomCheckButton;
import com.melvilor.base.widget.CustomDialog;
import com.melvilor.base.widget.CustomTextViewLayout;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.base.widget.CustomTextViewLayoutSelectEdit;
import com.melvilor.base.widget.CustomTextViewListLayout;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.cad.symbol.PointStyleView;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.config.CadConfig;
import com.melvilor.survey.triangle.StakeTriangleController;
import com.melvilor.survey.triangle.TriangleLibraryActivity;
import com.melvilor.survey.triangle.TriangleNetModel;

public class SettingCadEditFragment extends SettingFragment {

	/**
	 * Starts as the surface from CadConfig, is replaced by each pick from the triangle library and
	 * is only written back by isInputValid.
	 */
	private TriangleNetModel triangleItem = null;
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
	{
		// The view is built once and reused, so widget values changed but not yet saved stay as
		// they are when the view is asked for again.
		if (this.rootView != null) {
			return this.rootView;
		}

		this.rootView = inflater.inflate(R.layout.layout_setting_cad_edit, container, false);

		CustomTextViewLayoutSelect customTextViewLayoutSelect =
				rootView.findViewById(R.id.layoutSelect_Length_Unit);
		// Cleared first so that only the units added below are listed.
		customTextViewLayoutSelect.clearItems();

		UnitType[] lengthUnits = UnitType.class.getEnumConstants();
		for (int i = 0; i < lengthUnits.length; i++)
		{
			// Each unit's value is its id; isInputValid turns the selected id back into a UnitType
			// with fromValue.
			customTextViewLayoutSelect.addLabelWithId(lengthUnits[i].getDisplayName(), lengthUnits[i].getValue());
		}

		customTextViewLayoutSelect.selectById(CadConfig.getInstance().getLengthUnit().getValue());


		CustomCheckButton customCheckButton = rootView.findViewById(R.id.checkButton_EnableSurvey);
		customCheckButton.setOnCheckedChangeListener(new CustomCheckButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(Button buttonView, boolean isChecked) {
				int nVisible = isChecked ? View.VISIBLE : View.GONE;
				// The name input option is shown only while point survey is on.
				setViewVisibility(R.id.checkButton_EnableInputName, nVisible);
			}
		});

		setCheckedValue(R.id.checkButton_EnableSurvey, CadConfig.getInstance().isEnableSurvey());
		setCheckedValue(R.id.checkButton_EnableInputName, CadConfig.getInstance().isEnableInputName());

		setCheckedValue(R.id.checkButton_AutoMarkText, CadConfig.getInstance().isPolygonAutoMarkText());

		PointStyleView pointStyleView = this.rootView.findViewById(R.id.symbolView_PointStyle);
		pointStyleView.setPointStyle(CadConfig.getInstance().getPointStyle(), false);
		// Style 0 has no symbol size, so the size row is hidden for it.
		setViewVisibility(R.id.layoutSelectEdit_SymbolSize, pointStyleView.getPointStyle() == 0 ? View.GONE : View.VISIBLE);

		setClickListener(R.id.linearLayout_PointStyle, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPointStylePicker();
			}
		});

		// The symbol size is stored in meters and shown in the project's length unit, not the unit
		// chosen above. Example: a stored 0.5 shows as 0.5 when the project unit is meters.
		UnitType lengthUnit = ProjectManager.getInstance().getLengthUnit();

		CustomTextViewLayoutSelectEdit customTextViewLayoutSelectEdit_Size = this.rootView.findViewById(R.id.layoutSelectEdit_SymbolSize);

		// The first entry stands for automatic size, which is stored as 0; the others are fixed
		// sizes.
		String[] editTexts = new String[] {
				AppHelper.getStringById(R.string.string_auto_adjust),
				"0.1",
				"0.2",
				"0.5",
				"1.0",
				"2.0",
				"5.0",
				};

		customTextViewLayoutSelectEdit_Size.clearValues();
		customTextViewLayoutSelectEdit_Size.addValueArray(editTexts);
		customTextViewLayoutSelectEdit_Size.setUnitVisible(CadConfig.getInstance().getPointSymbolSize() > 0.0001);
		// Any stored size below 0.0001 counts as automatic: the label is shown in place of a
		// number and the unit is hidden.
		if (CadConfig.getInstance().getPointSymbolSize() < 0.0001)
		{
			customTextViewLayoutSelectEdit_Size.acceptText(AppHelper.getStringById(R.string.string_auto_adjust));
		}
		else {
			customTextViewLayoutSelectEdit_Size.acceptText(TextUtil.formatDoubleAuto(lengthUnit.fromMeters(CadConfig.getInstance().getPointSymbolSize()), true));
		}

		this.triangleItem = CadConfig.getInstance().buildTriangleParam();

		CustomCheckButton checkButtonElevation = this.rootView.findViewById(R.id.checkBox_UsedElevationControl);
		checkButtonElevation.setOnCheckedChangeListener(new CustomCheckButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(Button buttonView, boolean isChecked) {
				// The surface row, its divider and the hide-triangles option are shown only while
				// elevation control is on.
				rootView.findViewById(R.id.linearLayout_ElevationControl).setVisibility(isChecked ? View.VISIBLE : View.GONE);
				rootView.findViewById(R.id.viewLine_Elevation).setVisibility(isChecked ? View.VISIBLE : View.GONE);
				rootView.findViewById(R.id.checkBox_HideTriangles).setVisibility(isChecked ? View.VISIBLE : View.GONE);
			}
		});
		checkButtonElevation.setVisibility(View.VISIBLE);
		checkButtonElevation.setChecked(CadConfig.getInstance().isUsedElevationControl());

		CustomCheckButton checkBoxHide = this.rootView.findViewById(R.id.checkBox_HideTriangles);
		checkBoxHide.setChecked(CadConfig.getInstance().isHideAllTriangle());

		CustomTextViewListLayout customTextViewListLayout = this.rootView.findViewById(R.id.linearLayout_ElevationControl);
		customTextViewListLayout.hideTitle();
		customTextViewListLayout.clearValues();
		customTextViewListLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The library is started from the hosting activity in selection mode; its answer
				// is matched by request code 1506 in onActivityResult.
				Intent intent = new Intent(SettingCadEditFragment.this.getActivity(), TriangleLibraryActivity.class);
				intent.putExtra("SelectedMode", true);
				SettingCadEditFragment.this.getActivity().startActivityForResult(intent, 1506);
			}
		});
		// An empty file path means no surface is chosen, shown as the none label with an empty
		// path line.
		customTextViewListLayout.setName(this.triangleItem.filePath.isEmpty() ? AppHelper.getStringById(R.string.string_none) : this.triangleItem.surfaceName);
		customTextViewListLayout.addLabelTextView(1, this.triangleItem.filePath.isEmpty() ? "" : StorageUtils.toDisplayPath(this.triangleItem.getFilePath()), "", "", "");

		return this.rootView;
	}

	private void showPointStylePicker()
	{
		// Shows a dialog with one view per point style, marks the current style as selected and
		// copies the picked style into the page's preview.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_point_style_select, null);

		final CustomDialog customDialog = new CustomDialog(getContext(), R.style.CommonDialog);
		customDialog.addContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		customDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
				customDialog.dismiss();
				// Cancelling also restores the immersive display, as a pick does.
				MessageDialog.applyImmersiveToActivity();
			}
		});

		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only clicks on a style view change the style; any other click just closes the
				// dialog.
				if (v instanceof PointStyleView)
				{
					PointStyleView pointStyleView	   = (PointStyleView) rootView.findViewById(R.id.symbolView_PointStyle);
					pointStyleView.setPointStyle(((PointStyleView) v).getPointStyle(), false);
					setViewVisibility(R.id.layoutSelectEdit_SymbolSize, pointStyleView.getPointStyle() == 0 ? View.GONE : View.VISIBLE);
				}
				customDialog.dismiss();
				MessageDialog.applyImmersiveToActivity();

			}
		};

		PointStyleView pointStyleView	   = (PointStyleView) rootView.findViewById(R.id.symbolView_PointStyle);

		PointStyleView pointStyleView0 = (PointStyleView)view.findViewById(R.id.pointStyleView0);
		pointStyleView0.setPointStyle(0, true);
		pointStyleView0.setSelected(pointStyleView.getPointStyle() == 0);
		pointStyleView0.setOnClickListener(onClickListener);

		PointStyleView pointStyleView1 = (PointStyleView)view.findViewById(R.id.pointStyleView1);
		// Style 1 is set up like the others but kept hidden, so it cannot be picked here.
		pointStyleView1.setVisibility(View.GONE);
		pointStyleView1.setPointStyle(1, true);
		pointStyleView1.setSelected(pointStyleView.getPointStyle() == 1);
		pointStyleView1.setOnClickListener(onClickListener);

		PointStyleView pointStyleView2 = (PointStyleView)view.findViewById(R.id.pointStyleView2);
		pointStyleView2.setPointStyle(2, true);
		pointStyleView2.setSelected(pointStyleView.getPointStyle() == 2);
		pointStyleView2.setOnClickListener(onClickListener);

		PointStyleView pointStyleView3 = (PointStyleView)view.findViewById(R.id.pointStyleView3);
		pointStyleView3.setPointStyle(3, true);
		pointStyleView3.setSelected(pointStyleView.getPointStyle() == 3);
		pointStyleView3.setOnClickListener(onClickListener);

		PointStyleView pointStyleView4 = (PointStyleView)view.findViewById(R.id.pointStyleView4);
		pointStyleView4.setPointStyle(4, true);
		pointStyleView4.setSelected(pointStyleView.getPointStyle() == 4);
		pointStyleView4.setOnClickListener(onClickListener);

		PointStyleView pointStyleView5 = (PointStyleView)view.findViewById(R.id.pointStyleView5);
		pointStyleView5.setPointStyle(5, true);
		pointStyleView5.setSelected(pointStyleView.getPointStyle() == 5);
		pointStyleView5.setOnClickListener(onClickListener);

		PointStyleView pointStyleView6 = (PointStyleView)view.findViewById(R.id.pointStyleView6);
		pointStyleView6.setPointStyle(6, true);
		pointStyleView6.setSelected(pointStyleView.getPointStyle() == 6);
		pointStyleView6.setOnClickListener(onClickListener);

		customDialog.show();
	}

	@Override
	public void loadData() {

	}

	@Override
	public boolean isInputValid()
	{
		// Nothing is saved if the view was never created.
		if (null == this.rootView)
		{
			return false;
		}

		CustomTextViewLayoutSelect customTextViewLayoutSelect =
				this.rootView.findViewById(R.id.layoutSelect_Length_Unit);

		// 记录
		CadConfig.getInstance().setLengthUnit(UnitType.fromValue(customTextViewLayoutSelect.getSelectedId()));


		CadConfig.getInstance().setEnableSurvey(getCheckedValue(R.id.checkButton_EnableSurvey));
		CadConfig.getInstance().setEnableInputName(getCheckedValue(R.id.checkButton_EnableInputName));

		CadConfig.getInstance().setPolygonAutoMarkText(getCheckedValue(R.id.checkButton_AutoMarkText));


		PointStyleView pointStyleView	   = (PointStyleView) this.rootView.findViewById(R.id.symbolView_PointStyle);
		// The style is read from the preview, which the picker dialog updates.
		CadConfig.getInstance().setPointStyle(pointStyleView.getPointStyle());

		CustomTextViewLayoutSelectEdit customTextViewLayoutSelectEdit_Size = this.rootView.findViewById(R.id.layoutSelectEdit_SymbolSize);
		CadConfig.getInstance().setPointSymbolSize(customTextViewLayoutSelectEdit_Size.getUnitDoubleValue());

		CadConfig.getInstance().setUsedElevationControl(getCheckedValue(R.id.checkBox_UsedElevationControl));

		CadConfig.getInstance().setTriangleParam(triangleItem);
		CadConfig.getInstance().setHideAllTriangle(getCheckedValue(R.id.checkBox_HideTriangles));

		// The surface goes both into the config and to StakeTriangleController, so the controller
		// is updated at once as well.
		StakeTriangleController.getInstance().setCurrentItem(triangleItem);

		CadConfig.getInstance().saveConfig();

		return false;
	}

	@Override
	public void loadSettings() {
		// Resets to defaults: meters, all options off, style 0 with automatic size, and elevation
		// control off. The chosen surface and the hide-triangles option are left as they are, and
		// nothing is saved until isInputValid.
		CustomTextViewLayoutSelect customTextViewLayoutSelect =
				this.rootView.findViewById(R.id.layoutSelect_Length_Unit);
		customTextViewLayoutSelect.selectById(UnitType.UNIT_TYPE_METER.getValue());

		setCheckedValue(R.id.checkButton_EnableSurvey, false);
		setCheckedValue(R.id.checkButton_EnableInputName, false);

		setCheckedValue(R.id.checkButton_AutoMarkText, false);


		PointStyleView pointStyleView	   = (PointStyleView) this.rootView.findViewById(R.id.symbolView_PointStyle);
		pointStyleView.setPointStyle(0, false);
		setViewVisibility(R.id.layoutSelectEdit_SymbolSize, pointStyleView.getPointStyle() == 0 ? View.GONE : View.VISIBLE);

		CustomTextViewLayoutSelectEdit customTextViewLayoutSelectEdit_Size = this.rootView.findViewById(R.id.layoutSelectEdit_SymbolSize);
		customTextViewLayoutSelectEdit_Size.acceptText(AppHelper.getStringById(R.string.string_auto_adjust));
		customTextViewLayoutSelectEdit_Size.setUnitVisible(false);


		setCheckedValue(R.id.checkBox_UsedElevationControl, false);
	}

	@Override
	public String getTitle()
	{
		return AppHelper.getStringById(R.string.string_cad_setting);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (null == this.rootView)
		{
			return;
		}

		// Only the low 16 bits of the request code are compared.
		switch (requestCode & 0x0000FFFF) {
			case 1506:
				// A 1506 result without code 998 or data falls through to the default case.
				if (998 == resultCode && data != null) {
					CustomTextViewListLayout customTextViewListLayout = this.rootView.findViewById(R.id.linearLayout_ElevationControl);

					customTextViewListLayout.clearValues();

					// A new model is parsed from the returned string and replaces the one loaded
					// from the config.
					triangleItem = new TriangleNetModel();
					triangleItem.parseString(data.getStringExtra("NetTriangleItem"));

					customTextViewListLayout.setName(this.triangleItem.filePath.isEmpty() ? AppHelper.getStringById(R.string.string_none) : this.triangleItem.surfaceName);
					customTextViewListLayout.addLabelTextView(1, this.triangleItem.filePath.isEmpty() ? "" : StorageUtils.toDisplayPath(this.triangleItem.getFilePath()), "", "", "");
					// Returns early so the symbol-size handling below is skipped for a surface
					// pick.
					return;
				}
				// any other result of this request goes on to the default handling
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}

		// Maps the request code back to the widget that started the edit.
		switch (CustomTextViewLayout.lookupMappedValue(requestCode)) {
			case R.id.layoutSelectEdit_SymbolSize:
			{
				CustomTextViewLayoutSelectEdit customTextViewLayoutSelectEdit_Size = this.rootView.findViewById(R.id.layoutSelectEdit_SymbolSize);
				// A size below 0.0001 is shown as automatic, and the unit label appears only for a
				// positive size.
				if (customTextViewLayoutSelectEdit_Size.getDoubleValue() < 0.0001)
				{
					customTextViewLayoutSelectEdit_Size.acceptText(AppHelper.getStringById(R.string.string_auto_adjust));
				}
				customTextViewLayoutSelectEdit_Size.setUnitVisible(customTextViewLayoutSelectEdit_Size.getUnitDoubleValue() > 0.0001);

				break;
			}
			default:
				break;
		}
	}
}
