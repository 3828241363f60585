/*
 * Shows and saves the CAD drawing settings: length unit, background colour, point symbol,
 * object-snap modes and, in the CAD function work mode, the elevation-control triangle net.
 * onCreateView fills the widgets from CadConfig, SystemConfig and MxDraw's live OSMODE variable,
 * and loadSettings only resets the widgets to defaults. saveSettings compares the widgets with the
 * stored values, pushes changes into MxDraw through MxFunction and then persists CadConfig. The
 * triangle net is kept in a field because it comes back from a separate library screen through
 * onActivityResult and is stored only on save.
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

import com.MxDraw.MxFunction;
import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.StorageUtils;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomCheckButton;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.base.widget.CustomTextViewListLayout;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.base.widget.CustomDialog;
import com.melvilor.cad.mxcad.CadSettings;
import com.melvilor.cad.mxcad.CadCommandType;
import com.melvilor.cad.symbol.PointStyleView;
import com.melvilor.project.config.CadConfig;
import com.melvilor.setting.correct.CorrectFileManager;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.WorkMode;
import com.melvilor.survey.SurveyManager;
import com.melvilor.survey.triangle.TriangleLibraryActivity;
import com.melvilor.survey.triangle.StakeTriangleController;
import com.melvilor.survey.triangle.TriangleNetModel;

import java.io.File;

public class SettingMxCadFunctionFragment extends SettingFragment
{
	/**
	 * Built from CadConfig in onCreateView and replaced when a net is picked in the library
	 * screen; it is stored only by saveSettings.
	 */
	private TriangleNetModel	netTriangle = null;		// 高程控制三角网
	
	@Override
	public boolean saveSettings()
	{		
		// Without a view there are no widgets to read, so nothing is saved and false is returned.
		if (rootView == null)
		{
			return false;
		}
		
		// unitChanged is the return value, so the method returns true only when the length unit
		// changed; the other settings never affect it.
		boolean unitChanged = false;
		boolean needCadRegen = false;
		
		// 长度单位
		CustomTextViewLayoutSelect layoutSelectLengthUnit = (CustomTextViewLayoutSelect)rootView.findViewById(R.id.layoutSelect_Length_Unit);
		if (layoutSelectLengthUnit.getSelectedId() != CadConfig.getInstance().getLengthUnit().getValue())
		{
			CadConfig.getInstance().setLengthUnit(UnitType.fromValue(layoutSelectLengthUnit.getSelectedId()));
			MxFunction.doCommand(CadCommandType.COMMAND_TYPE_CAD_LENGTH_UNIT.getCode());
			
			// store unit for current correction file
			File file = new File(CorrectFileManager.getInstance().getFilePath());
			// The unit is also stored under an ini key built from "Unit_%s" and the correction
			// file's name, but only when that file exists and its path is not empty.
			if (file.exists() && !CorrectFileManager.getInstance().getFilePath().isEmpty())
			{
				CadConfig.getInstance().setIniInt(TextUtil.format2("Unit_%s", file.getName()), layoutSelectLengthUnit.getSelectedId());
			}
			
			unitChanged = true;
		}
		
		// 背景颜色
		CustomTextViewLayoutSelect layoutSelectBackgroundColor = (CustomTextViewLayoutSelect)rootView.findViewById(R.id.linearLayout_BackgroundColor);
		// The selector index maps to a colour in the order onCreateView adds the labels. Index 0
		// (white) gives -1, index 1 (gray) gives -7829368, and index 2 or any other index keeps
		// -16777216 (black).
		int backgroundColor = -16777216;
		if (layoutSelectBackgroundColor.getSelectedId() == 0)
		{
			backgroundColor = -1;
		}
		else if (layoutSelectBackgroundColor.getSelectedId() == 1)
		{
			backgroundColor = -7829368;
		}
		
		if (backgroundColor != SystemConfig.getInstance().getMxCadBackgroundColor())
		{
			SystemConfig.getInstance().setMxCadBackgroundColor(backgroundColor);
			SystemConfig.getInstance().saveConfig();
			
			// If MxDraw is not initialized, the colour is only stored in SystemConfig and MxDraw
			// is left untouched.
			if (CadSettings.initialized)
			{
				// Update MxDraw's background color
				int r = (backgroundColor >> 16) & 0xFF;
				int g = (backgroundColor >> 8) & 0xFF;
				int b = backgroundColor & 0xFF;
				MxFunction.setViewColor(r, g, b);
				
				needCadRegen = true;
			}
		}
		
		// 测点符号
		PointStyleView symbolView = (PointStyleView) rootView.findViewById(R.id.symbolView_PointStyle);
		// The style comes from the on-page symbol, which the picker dialog changes. CadConfig
		// always gets the new style, but PDMODE is set only when MxDraw is initialized.
		if (CadConfig.getInstance().getPointStyle() != symbolView.getPointStyle())
		{
			CadConfig.getInstance().setPointStyle(symbolView.getPointStyle());
			
			if (CadSettings.initialized)
			{
				MxFunction.setSysVarLong("PDMODE", CadConfig.getInstance().getPointStyle());
				needCadRegen = true;
			}
		}
		
		// A single regen covers both a colour change and a point-style change, so a save that
		// changes both redraws once.
		if (needCadRegen)
		{
			// redraw for background color / PDMODE (point style) changes
			MxFunction.doCommand(CadCommandType.COMMAND_TYPE_CAD_REGEN_EX.getCode());
		}
		
		 // OSMODE:
		 // 自动捕捉模式:
		 // 1:端点; 2:中心点; 4:四分点; 8:节点; 0x20:交点; 0x40:插入点; 0x80:垂足;
		 // 0x200:最近点; 0x10000:任何点
		long lOSMODE = 0;
		if (getCheckedValue(R.id.checkBox_NodePoint)) lOSMODE |= 0x8;
		if (getCheckedValue(R.id.checkBox_EndPoint)) lOSMODE |= 0x1;
		if (getCheckedValue(R.id.checkBox_CenterPoint)) lOSMODE |= 0x2;
		if (getCheckedValue(R.id.checkBox_CirclePoint)) lOSMODE |= 0x4;
		if (getCheckedValue(R.id.checkBox_IntersectionPoint)) lOSMODE |= 0x20;
		if (getCheckedValue(R.id.checkBox_ClosestPoint)) lOSMODE |= 0x200;
		if (getCheckedValue(R.id.checkBox_FootPoint)) lOSMODE |= 0x80;
		if (getCheckedValue(R.id.checkBox_InsertPoint)) lOSMODE |= 0x40;
		if (getCheckedValue(R.id.checkBox_AnyPoint)) lOSMODE |= 0x10000;
		// MxDraw receives only the low 16 bits, so checking End and Any gives 0x10001, and MxDraw
		// gets 0x1 while CadConfig keeps 0x10001. The any-point bit therefore lives only in
		// CadConfig. Unlike the settings above, OSMODE is written on every save, changed or not.
		MxFunction.setSysVarLong("OSMODE", lOSMODE & 0xFFFF);
		CadConfig.getInstance().setCatchPointMode(lOSMODE);
		CadConfig.getInstance().setSaveCatchPoint(getCheckedValue(R.id.checkBox_SaveCatchPoint));
		
		CustomCheckButton checkBoxElevationControl = (CustomCheckButton) rootView.findViewById(R.id.checkBox_UsedElevationControl);
		// Elevation settings are saved only while this checkbox is visible, which onCreateView
		// arranges in WORK_MODE_CAD_FUNCTION; otherwise the stored net and flags keep their
		// values. The chosen net also becomes StakeTriangleController's current item.
		if (checkBoxElevationControl.getVisibility() == View.VISIBLE)
		{
			CadConfig.getInstance().setUsedElevationControl(checkBoxElevationControl.isChecked());
			
			CadConfig.getInstance().setTriangleParam(netTriangle);
			
			CadConfig.getInstance().setHideAllTriangle(getCheckedValue(R.id.checkBox_HideTriangles));
			
			StakeTriangleController.getInstance().setCurrentItem(netTriangle);
		}
		
		CadConfig.getInstance().saveConfig();
		
		return unitChanged;
	}
	
	@Override
	public void refreshItemList()
	{
	}
	
	/**
	 * Resets only the widgets to defaults: metres, black background (index 2, the third label),
	 * point style 0, elevation control off, and every snap mode on except insert and any point.
	 * Nothing is stored until saveSettings, and rootView is used without a null check, so
	 * onCreateView must have run first.
	 */
	@Override
	public void loadSettings()
	{
		((CustomTextViewLayoutSelect) rootView.findViewById(R.id.layoutSelect_Length_Unit)).selectById(UnitType.UNIT_TYPE_METER.getValue());
		((CustomTextViewLayoutSelect) rootView.findViewById(R.id.linearLayout_BackgroundColor)).selectById(2);
		((PointStyleView) rootView.findViewById(R.id.symbolView_PointStyle)).setPointStyle(0 ,false);
		
		setCheckedValue(R.id.checkBox_UsedElevationControl, false);
		setCheckedValue(R.id.checkBox_SaveCatchPoint, false);
		setCheckedValue(R.id.checkBox_NodePoint, true);
		setCheckedValue(R.id.checkBox_EndPoint, true);
		setCheckedValue(R.id.checkBox_CenterPoint, true);
		setCheckedValue(R.id.checkBox_CirclePoint, true);
		setCheckedValue(R.id.checkBox_IntersectionPoint, true);
		setCheckedValue(R.id.checkBox_ClosestPoint, true);
		setCheckedValue(R.id.checkBox_FootPoint, true);
		setCheckedValue(R.id.checkBox_InsertPoint, false);
		setCheckedValue(R.id.checkBox_AnyPoint, false);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intentData)
	{
		if (null == rootView)
		{
			return;
		}
		
		// Only the low 16 bits of the request code are compared, so a code with higher bits set
		// still matches the 1506 used to open the library. The result code must be 998 and data
		// must be present; any other result goes to the superclass.
		if ((requestCode & 0xFFFF) == 1506 && resultCode == 998 && null != intentData) // triangle library selection
		{
			CustomTextViewListLayout tableLayout = (CustomTextViewListLayout)rootView.findViewById(R.id.linearLayout_ElevationControl);
			tableLayout.clearValues();
			
			// A new model parsed from the "NetTriangleItem" extra replaces the previous net. An
			// empty filePath shows the "none" text as the name and a blank path.
			netTriangle = new TriangleNetModel();
			netTriangle.parseString(intentData.getStringExtra("NetTriangleItem"));
			
			tableLayout.setName(netTriangle.filePath.isEmpty() ? AppHelper.getStringById(R.string.string_none) : netTriangle.surfaceName);
			tableLayout.setValues(1, netTriangle.filePath.isEmpty() ? "" : StorageUtils.toDisplayPath(netTriangle.getFilePath()), "", "", "");
			
			return;
		}
		
		super.onActivityResult(requestCode, resultCode, intentData);
	}
	
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
	{
        // The view is inflated once and then reused, so reopening the page keeps unsaved widget
        // changes.
        if (null != rootView)
        {
            return rootView;
        }
		rootView = inflater.inflate(R.layout.layout_setting_mxcad_function, container, false);
		
        setInputView(inputView);
        
        CustomTextViewLayoutSelect layoutSelectBackgroundColor = (CustomTextViewLayoutSelect)rootView.findViewById(R.id.linearLayout_BackgroundColor);
        layoutSelectBackgroundColor.clearItems();
        layoutSelectBackgroundColor.addLabel(AppHelper.getStringById(R.string.string_color_white));
        layoutSelectBackgroundColor.addLabel(AppHelper.getStringById(R.string.string_color_gray));
        layoutSelectBackgroundColor.addLabel(AppHelper.getStringById(R.string.string_color_black));
        
        // Reverses the mapping in saveSettings: -16777216 selects 2, -7829368 selects 1, and any
        // other stored colour, not only -1, selects 0 (white).
        int backgroundColor = SystemConfig.getInstance().getMxCadBackgroundColor();
        int selectId = 2;
        if (backgroundColor == -16777216)
        {
        	selectId = 2;
        }
        else if (backgroundColor == -7829368)
        {
        	selectId = 1;
        }
        else
        {
        	selectId = 0;
        }
        layoutSelectBackgroundColor.selectById(selectId);

        CustomTextViewLayoutSelect layoutSelectLengthUnit = (CustomTextViewLayoutSelect)rootView.findViewById(R.id.layoutSelect_Length_Unit);
        layoutSelectLengthUnit.clearItems();
        
        // Each label's id is the unit's value, so selectById and getSelectedId work directly with
        // the value stored in CadConfig.
        UnitType[] unitTypes = UnitType.class.getEnumConstants();
        for (int i = 0; i < unitTypes.length; i++)
        {
        	UnitType unit = unitTypes[i];
        	layoutSelectLengthUnit.addLabelWithId(unit.getDisplayName(), unit.getValue());
        }
        layoutSelectLengthUnit.selectById(CadConfig.getInstance().getLengthUnit().getValue());
        
        ((PointStyleView) rootView.findViewById(R.id.symbolView_PointStyle)).setPointStyle(CadConfig.getInstance().getPointStyle(), false);
        setCheckedValue(R.id.checkBox_SaveCatchPoint, CadConfig.getInstance().isSaveCatchPoint());
        setClickListener(R.id.linearLayout_PointStyle, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showPointStylePicker();
            }
        });
        
        netTriangle = CadConfig.getInstance().buildTriangleParam();

        CustomCheckButton checkBoxElevationControl = (CustomCheckButton) rootView.findViewById(R.id.checkBox_UsedElevationControl);
        // Shows or hides the triangle-net row, its divider line and the hide-triangles box
        // together, following the checkbox state.
        checkBoxElevationControl.setOnCheckedChangeListener(new CustomCheckButton.OnCheckedChangeListener()
        {
			@Override
			public void onCheckedChanged(Button button, boolean isChecked)
			{
				rootView.findViewById(R.id.linearLayout_ElevationControl).setVisibility(isChecked ? View.VISIBLE : View.GONE);
				rootView.findViewById(R.id.viewLine_Elevation).setVisibility(isChecked ? View.VISIBLE : View.GONE);

				rootView.findViewById(R.id.checkBox_HideTriangles).setVisibility(isChecked ? View.VISIBLE : View.GONE);
			}
		});
        // Only in this work mode is the checkbox made visible and set from CadConfig; saveSettings
        // uses that visibility to decide whether to store the elevation settings.
        if (SurveyManager.getInstance().getWorkMode() == WorkMode.WORK_MODE_CAD_FUNCTION)
		{
			// MxCAD work mode
			checkBoxElevationControl.setVisibility(View.VISIBLE);
			checkBoxElevationControl.setChecked(CadConfig.getInstance().isUsedElevationControl());
		}

		((CustomCheckButton) rootView.findViewById(R.id.checkBox_HideTriangles)).setChecked(CadConfig.getInstance().isHideAllTriangle());

		CustomTextViewListLayout textViewListLayoutElevationControl = (CustomTextViewListLayout)rootView.findViewById(R.id.linearLayout_ElevationControl);
		textViewListLayoutElevationControl.hideTitle();
		textViewListLayoutElevationControl.clearValues();
		textViewListLayoutElevationControl.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intentSetting = new Intent(getActivity(), TriangleLibraryActivity.class);
				intentSetting.putExtra("SelectedMode", true);
								
				getActivity().startActivityForResult(intentSetting, 1506);
			}
		});
		textViewListLayoutElevationControl.setName(netTriangle.filePath.isEmpty() ? AppHelper.getStringById(R.string.string_none) : netTriangle.surfaceName);
		textViewListLayoutElevationControl.setValues(1, netTriangle.filePath.isEmpty() ? "" : StorageUtils.toDisplayPath(netTriangle.getFilePath()), "", "", "");
		
		// 自动捕捉模式
		long lOSMODE = MxFunction.getSysVarLong("OSMODE");
		setCheckedValue(R.id.checkBox_NodePoint, (lOSMODE & 0x8) > 0);
		setCheckedValue(R.id.checkBox_EndPoint, (lOSMODE & 0x1) > 0);
		setCheckedValue(R.id.checkBox_CenterPoint, (lOSMODE & 0x2) > 0);
		setCheckedValue(R.id.checkBox_CirclePoint, (lOSMODE & 0x4) > 0);
		setCheckedValue(R.id.checkBox_IntersectionPoint, (lOSMODE & 0x20) > 0);
		setCheckedValue(R.id.checkBox_ClosestPoint, (lOSMODE & 0x200) > 0);
		setCheckedValue(R.id.checkBox_FootPoint, (lOSMODE & 0x80) > 0);
		setCheckedValue(R.id.checkBox_InsertPoint, (lOSMODE & 0x40) > 0);
		setCheckedValue(R.id.checkBox_AnyPoint, (CadConfig.getInstance().getCatchPointMode() & 0x10000) > 0);
		
		return rootView;
	}
	
	@Override
	public String getTitle()
	{
		return AppHelper.getStringById(R.string.string_cad_setting);
	}
	
	/**
	 * Opens a dialog of point styles 0 to 6 with style 1 hidden, marking the one equal to the
	 * on-page symbol as selected. A tap copies its style to that on-page symbol only, and
	 * CadConfig changes when saveSettings compares the two. A tap or a cancel dismisses the dialog
	 * and reapplies immersive mode through MessageDialog.
	 */
	private void showPointStylePicker() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_point_style_select, null);
		final CustomDialog dialog = new CustomDialog(getContext(), R.style.CommonDialog);
		// -1 and -2 are the LayoutParams MATCH_PARENT and WRAP_CONTENT sizes: full width, content
		// height.
		dialog.addContentView(view, new LinearLayout.LayoutParams(-1, -2));
		
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				dialog.dismiss();
				MessageDialog.applyImmersiveToActivity();
			}
		});

		android.view.View.OnClickListener listener = new android.view.View.OnClickListener() {
			public void onClick(View view) {
				if (view instanceof PointStyleView) {
					((PointStyleView) rootView.findViewById(R.id.symbolView_PointStyle)).setPointStyle(((PointStyleView) view).getPointStyle(), false);
				}
				dialog.dismiss();
				MessageDialog.applyImmersiveToActivity();
			}
		};
		
		final PointStyleView symbolView = (PointStyleView) rootView.findViewById(R.id.symbolView_PointStyle);
		PointStyleView styleView = (PointStyleView) view.findViewById(R.id.pointStyleView0);
		styleView.setPointStyle(0, true);
		styleView.setSelected(symbolView.getPointStyle() == 0);
		styleView.setOnClickListener(listener);
		
		styleView = (PointStyleView) view.findViewById(R.id.pointStyleView1);
		styleView.setVisibility(View.GONE);
		styleView.setPointStyle(1, true);
		styleView.setSelected(symbolView.getPointStyle() == 1);
		styleView.setOnClickListener(listener);
		
		styleView = (PointStyleView) view.findViewById(R.id.pointStyleView2);
		styleView.setPointStyle(2, true);
		styleView.setSelected(symbolView.getPointStyle() == 2);
		styleView.setOnClickListener(listener);
		
		styleView = (PointStyleView) view.findViewById(R.id.pointStyleView3);
		styleView.setPointStyle(3, true);
		styleView.setSelected(symbolView.getPointStyle() == 3);
		styleView.setOnClickListener(listener);
		
		styleView = (PointStyleView) view.findViewById(R.id.pointStyleView4);
		styleView.setPointStyle(4, true);
		styleView.setSelected(symbolView.getPointStyle() == 4);
		styleView.setOnClickListener(listener);
		
		styleView = (PointStyleView) view.findViewById(R.id.pointStyleView5);
		styleView.setPointStyle(5, true);
		styleView.setSelected(symbolView.getPointStyle() == 5);
		styleView.setOnClickListener(listener);
		
		styleView = (PointStyleView) view.findViewById(R.id.pointStyleView6);
		styleView.setPointStyle(6, true);
		styleView.setSelected(symbolView.getPointStyle() == 6);
		styleView.setOnClickListener(listener);
		
		dialog.show();
	}
}
