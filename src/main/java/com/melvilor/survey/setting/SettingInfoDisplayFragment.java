/*
 * Settings page where the user builds an ordered list of survey display items by tapping a grid,
 * and sets point visibility, map label toggles, label and point colours, point style, symbol size
 * and text height. onCreateView builds the view once, picks the display config for the current
 * work mode and fills every control from it and from SystemConfig. The grid's click handler,
 * removeLastItem and loadSettings change the shared displayItems list and then call
 * refreshItemList, which redraws the preview and the grid. saveSettings writes the list and all
 * controls back. loadSettings, and refreshItemList once rootView is set, dereference
 * displayInfoManager, so onCreateView must run first.
 */
package com.melvilor.survey.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.NumberParser;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomDialog;
import com.melvilor.base.widget.CustomInfoView;
import com.melvilor.base.widget.CustomItemListLayout;
import com.melvilor.base.widget.CustomListItemRow;
import com.melvilor.base.widget.CustomTextViewLayout;
import com.melvilor.base.widget.CustomTextViewLayoutColor;
import com.melvilor.base.widget.CustomTextViewLayoutSelectEdit;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.cad.symbol.PointStyleView;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.settings.DisplayInfoService;
import com.melvilor.software.settings.StakeoutSettings;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.SurveyManager;
import com.melvilor.survey.display.SurveyDisplayConfig;
import com.melvilor.survey.display.DisplayItemType;
import com.melvilor.survey.WorkMode;

import java.util.ArrayList;

public class SettingInfoDisplayFragment extends SettingFragment
{
    /**
     * Ordered codes of the chosen display items, shown in the preview and saved by saveSettings.
     * onCreateView and loadSettings replace the whole list rather than edit it.
     */
    ArrayList<Integer>               displayItems = new ArrayList<>();

    /**
     * Display config for the work mode current when the view was created. It supplies the saved
     * and per-mode item lists and the pickable items, and it receives the list on save.
     */
    private SurveyDisplayConfig      displayInfoManager = null;

    /**
     * Shows the point style selection dialog
     */
    private void showPointStyleDialog()
    {
        // The layout is inflated without a parent, so the dialog sizes it through the match-parent
        // width and wrap-content height params passed to addContentView.
        View modeSelectLayout = LayoutInflater.from(getContext()).inflate(R.layout.layout_point_style_select, null);
        final CustomDialog dialog = new CustomDialog(getContext(), R.style.CommonDialog);

        dialog.addContentView(modeSelectLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // Cancelling closes the dialog and then reapplies the activity's immersive mode, as the
        // item click below does.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener()                                                                                                        {
            public void onCancel(DialogInterface dialog)
            {
                dialog.dismiss();
                MessageDialog.applyImmersiveToActivity();
            }
        });

        // One listener serves all seven style cells. It copies the tapped cell's style into the
        // page's preview and hides the symbol size field when that style is 0. Any click on a cell
        // dismisses the dialog.
        View.OnClickListener onClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (view instanceof PointStyleView)
                {
                    PointStyleView pointStyleView0 = (PointStyleView)rootView.findViewById(R.id.symbolView_PointStyle);
                    pointStyleView0.setPointStyle(((PointStyleView)view).getPointStyle(), false);
                    setViewVisibility(R.id.layoutSelectEdit_SymbolSize, pointStyleView0.getPointStyle() == 0 ? View.GONE : View.VISIBLE);
                }

                dialog.dismiss();
                MessageDialog.applyImmersiveToActivity();
            }
        };

        // The preview holds the current style and marks the matching dialog cell as selected.
        PointStyleView pointStyleView0 = (PointStyleView)rootView.findViewById(R.id.symbolView_PointStyle);

        PointStyleView pointStyleView = (PointStyleView)modeSelectLayout.findViewById(R.id.pointStyleView0);
        pointStyleView.setPointStyle(0, true);
        pointStyleView.setSelected(pointStyleView0.getPointStyle() == 0 ? true : false);
        pointStyleView.setOnClickListener(onClickListener);

        pointStyleView = (PointStyleView)modeSelectLayout.findViewById(R.id.pointStyleView1);
        pointStyleView.setPointStyle(1, true);
        pointStyleView.setSelected(pointStyleView0.getPointStyle() == 1 ? true : false);
        // Style 1 is given a cell but hidden, so it cannot be picked here, though it would still
        // be marked selected if it were the current style.
        pointStyleView.setVisibility(View.GONE);
        pointStyleView.setOnClickListener(onClickListener);

        pointStyleView = (PointStyleView)modeSelectLayout.findViewById(R.id.pointStyleView2);
        pointStyleView.setPointStyle(2, true);
        pointStyleView.setSelected(pointStyleView0.getPointStyle() == 2 ? true : false);
        pointStyleView.setOnClickListener(onClickListener);

        pointStyleView = (PointStyleView)modeSelectLayout.findViewById(R.id.pointStyleView3);
        pointStyleView.setPointStyle(3, true);
        pointStyleView.setSelected(pointStyleView0.getPointStyle() == 3 ? true : false);
        pointStyleView.setOnClickListener(onClickListener);

        pointStyleView = (PointStyleView)modeSelectLayout.findViewById(R.id.pointStyleView4);
        pointStyleView.setPointStyle(4, true);
        pointStyleView.setSelected(pointStyleView0.getPointStyle() == 4 ? true : false);
        pointStyleView.setOnClickListener(onClickListener);

        pointStyleView = (PointStyleView)modeSelectLayout.findViewById(R.id.pointStyleView5);
        pointStyleView.setPointStyle(5, true);
        pointStyleView.setSelected(pointStyleView0.getPointStyle() == 5 ? true : false);
        pointStyleView.setOnClickListener(onClickListener);

        pointStyleView = (PointStyleView)modeSelectLayout.findViewById(R.id.pointStyleView6);
        pointStyleView.setPointStyle(6, true);
        pointStyleView.setSelected(pointStyleView0.getPointStyle() == 6 ? true : false);
        pointStyleView.setOnClickListener(onClickListener);

        dialog.show();
    }

    @Override
    public String getTitle()
    {
        return AppHelper.getStringById(R.string.string_display_info);
    }

    @Override
    public boolean isTopBarVisible()
    {
        return true;
    }

    /**
     * Uses the same column rule as onCreateView. In landscape the grid has 5 columns for Chinese
     * and 4 otherwise, and in portrait 3 and 2. Keep both places in step.
     */
    @Override
    public void updateColumnCount()
    {
        if (null == rootView)
        {
            return;
        }

        CustomItemListLayout itemListLayout = rootView.findViewById(R.id.linearLayout_ItemList);
        int orientation = AppHelper.getScreenOrientation();
        if (orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            itemListLayout.setColumnCount(AppHelper.isChineseLanguage() ? 5 : 4);
        }
        else
        {
            itemListLayout.setColumnCount(AppHelper.isChineseLanguage() ? 3 : 2);
        }
    }

    /**
     * Saves the item list through the display config and DisplayInfoService, then writes each
     * control to SystemConfig and persists it with saveConfig. Every path returns false. With no
     * view it returns before saving anything.
     */
    @Override
    public boolean saveSettings()
    {
        if (null == rootView)
        {
            return false;
        }

        if (null != displayInfoManager)
        {
            displayInfoManager.setSavedDisplayItems(displayItems);
            DisplayInfoService.getInstance().save();
        }

        SystemConfig.getInstance().setDisplaySurveyPoint(getCheckedValue(R.id.checkBox_SurveyPoint));
        SystemConfig.getInstance().setDisplayInputPoint(getCheckedValue(R.id.checkBox_InputPoint));
        SystemConfig.getInstance().setDisplayCalculatePoint(getCheckedValue(R.id.checkBox_CalculatePoint));

        SystemConfig.getInstance().setDisplayMapName(getCheckedValue(R.id.checkButton_DisplayName));
        SystemConfig.getInstance().setDisplayMapCode(getCheckedValue(R.id.checkButton_DisplayCode));
        SystemConfig.getInstance().setDisplayMapHeight(getCheckedValue(R.id.checkButton_DisplayHeight));

        // Colour controls hold their value as text set by setIntText, so each is parsed back to an
        // int here.
        SystemConfig.getInstance().setLabelNameColor(NumberParser.parseInt(getTextValue(R.id.layoutColor_Name)));
        SystemConfig.getInstance().setLabelCodeColor(NumberParser.parseInt(getTextValue(R.id.layoutColor_Code)));
        SystemConfig.getInstance().setLabelHeightColor(NumberParser.parseInt(getTextValue(R.id.layoutColor_Height)));
        SystemConfig.getInstance().setPointColor(NumberParser.parseInt(getTextValue(R.id.layoutColor_PointColor)));

        PointStyleView pointStyleView0 = (PointStyleView)rootView.findViewById(R.id.symbolView_PointStyle);
        SystemConfig.getInstance().setPointStyle(pointStyleView0.getPointStyle());

        CustomTextViewLayoutSelectEdit  symbolSizeSelectBox = (CustomTextViewLayoutSelectEdit)rootView.findViewById(R.id.layoutSelectEdit_SymbolSize);
        // A value below 0.0001 is what onCreateView and onActivityResult treat as auto-adjust.
        double fSymbolSize = symbolSizeSelectBox.getUnitDoubleValue();
        SystemConfig.getInstance().setPointSymbolSize(fSymbolSize);

        CustomTextViewLayoutSelectEdit  heightSelectBox = (CustomTextViewLayoutSelectEdit)rootView.findViewById(R.id.layoutSelectEdit_TextHeight);
        // The same local is reused for the text height value.
        fSymbolSize = heightSelectBox.getUnitDoubleValue();
        SystemConfig.getInstance().setPointTextHeight(fSymbolSize);


        SystemConfig.getInstance().saveConfig();

        return false;
    }

    /**
     * The preview shows displayItems in order. The grid is then cleared and rebuilt from the list
     * subtractDisplayItems returns for the current selection. It returns early when the view is
     * null.
     */
    @Override
    public void refreshItemList()
    {
        if (null == rootView)
        {
            return;
        }

        CustomInfoView infoView = rootView.findViewById(R.id.custom_display_info_view);
        infoView.setItems(displayItems);
        infoView.invalidate();

        CustomItemListLayout itemListLayout = (CustomItemListLayout)rootView.findViewById(R.id.linearLayout_ItemList);
        itemListLayout.clearItems();

        ArrayList<Integer> listed =
                displayInfoManager.subtractDisplayItems(displayItems);

        for (int i = 0; i < listed.size(); i++)
        {
            DisplayItemType itemType = DisplayItemType.fromCode(listed.get(i));
            DisplayItemType type = itemType;
            // In TPS mode with direction prompt, the north/east deltas and front-back/left-right labels are swapped
            if (StakeoutSettings.getInstance().shouldPromptDirection() && SurveyManager.getInstance().getWorkMode().isTpsMode())
            {
                if (itemType == DisplayItemType.DISPLAY_ITEM_TYPE_Detal_N)
                {
                    type = DisplayItemType.DISPLAY_ITEM_TYPE_TPS_FRONT_BACK;
                }
                else if (itemType == DisplayItemType.DISPLAY_ITEM_TYPE_Detal_E)
                {
                    type = DisplayItemType.DISPLAY_ITEM_TYPE_TPS_LEFT_RIGHT;
                }
                else if (itemType == DisplayItemType.DISPLAY_ITEM_TYPE_TPS_FRONT_BACK)
                {
                    type = DisplayItemType.DISPLAY_ITEM_TYPE_Detal_N;
                }
                else if (itemType == DisplayItemType.DISPLAY_ITEM_TYPE_TPS_LEFT_RIGHT)
                {
                    type = DisplayItemType.DISPLAY_ITEM_TYPE_Detal_E;
                }
            }


            // The label comes from the possibly swapped type, but the code from the original, so
            // the swap only changes what is shown.
            itemListLayout.addItem(type.getLabel(), itemType.getCode());
        }
        itemListLayout.refresh();
    }

    /**
     * On an empty list nothing is removed, but the page is still redrawn.
     */
    @Override
    public void removeLastItem()
    {
        if (displayItems.size() > 0)
        {
            displayItems.remove(displayItems.size() - 1);
        }

        refreshItemList();
    }

    /**
     * Replaces the selection with the config's per-mode list and redraws. Nothing is stored until
     * saveSettings runs. displayInfoManager is dereferenced without a check, so onCreateView must
     * have run.
     */
    @Override
    public void loadSettings()
    {
        displayItems = displayInfoManager.getDisplayItemsByMode();

        refreshItemList();
    }

    /**
     * After a select-edit field returns, its request code is mapped back to a view id. A height or
     * symbol size below 0.0001 is shown as the auto-adjust text, and the unit label appears only
     * above 0.0001. For example, 0 becomes auto-adjust with no unit, while 0.5 keeps its unit.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (null == rootView)
        {
            return;
        }

        // The base class handles the result before the field values are checked below.
        super.onActivityResult(requestCode, resultCode, data);

        if (CustomTextViewLayout.lookupMappedValue(requestCode) == R.id.layoutSelectEdit_TextHeight)
        {
            CustomTextViewLayoutSelectEdit heightSelectBox = (CustomTextViewLayoutSelectEdit)rootView.findViewById(R.id.layoutSelectEdit_TextHeight);
            if (heightSelectBox.getUnitDoubleValue() < 0.0001)
            {
                heightSelectBox.acceptText(AppHelper.getStringById(R.string.string_auto_adjust));
            }

            heightSelectBox.setUnitVisible(heightSelectBox.getUnitDoubleValue() > 0.0001);
        }
        else if (CustomTextViewLayout.lookupMappedValue(requestCode) == R.id.layoutSelectEdit_SymbolSize)
        {
            CustomTextViewLayoutSelectEdit symbolSizeSelectBox = (CustomTextViewLayoutSelectEdit)rootView.findViewById(R.id.layoutSelectEdit_SymbolSize);
            if (symbolSizeSelectBox.getUnitDoubleValue() < 0.0001)
            {
                symbolSizeSelectBox.acceptText(AppHelper.getStringById(R.string.string_auto_adjust));
            }

            symbolSizeSelectBox.setUnitVisible(symbolSizeSelectBox.getUnitDoubleValue() > 0.0001);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
    {
        // The view is built once. Later calls return the cached view without reloading any values.
        if (null != rootView)
        {
            return rootView;
        }

        rootView = inflater.inflate(R.layout.layout_fragment_display_info_select, container, false);


        // The config is fixed by the work mode at creation, and saveSettings writes back to that
        // same config.
        WorkMode workMode = SurveyManager.getInstance().getWorkMode();
        displayInfoManager = DisplayInfoService.getInstance().getDisplayConfig(workMode);
        displayItems = displayInfoManager.getSavedDisplayItems();

        CustomItemListLayout itemListLayout = (CustomItemListLayout)rootView.findViewById(R.id.linearLayout_ItemList);

        int orientation = AppHelper.getScreenOrientation();
        if (orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            itemListLayout.setColumnCount(AppHelper.isChineseLanguage() ? 5 : 4);
        }
        else
        {
            itemListLayout.setColumnCount(AppHelper.isChineseLanguage() ? 3 : 2);
        }

        // Tapping a grid item appends its code to the selection and redraws. Long clicks do
        // nothing.
        itemListLayout.setOnClickListener(new CustomListItemRow.ItemClickListener()
        {
            @Override
            public void onItemClick(String text, int code)
            {
                // The selection is capped at 8 items. A ninth tap is ignored without any message.
                if (displayItems.size() >= 8)
                {
                    return;
                }

                DisplayItemType displayItemType = DisplayItemType.fromCode(code);
                displayItems.add(displayItemType.getCode());
                refreshItemList();
            }

            @Override
            public void onItemLongClick(String text, int code)
            {

            }
        });

        setCheckedValue(R.id.checkBox_SurveyPoint, SystemConfig.getInstance().isDisplaySurveyPoint());
        setCheckedValue(R.id.checkBox_InputPoint, SystemConfig.getInstance().isDisplayInputPoint());
        setCheckedValue(R.id.checkBox_CalculatePoint, SystemConfig.getInstance().isDisplayCalculatePoint());

        setCheckedValue(R.id.checkButton_DisplayName, SystemConfig.getInstance().isDisplayMapName());
        setCheckedValue(R.id.checkButton_DisplayCode, SystemConfig.getInstance().isDisplayMapCode());
        setCheckedValue(R.id.checkButton_DisplayHeight, SystemConfig.getInstance().isDisplayMapHeight());


        // The padding for the four default buttons is 16 dp horizontally and 8 dp vertically,
        // converted to pixels.
        int defaultButtonLeft = (int) AppHelper.dpToPx(getContext(), 16);
        int defaultButtonTop = (int) AppHelper.dpToPx(getContext(), 8);

        // Each colour field gets a default button shown inside its colour dialog. It writes a
        // fixed default value and closes that dialog. Name, code and height default to 0, and the
        // point colour to 0xFF0000FF.
        TextView defaultButton0 = new TextView(getContext());
        defaultButton0.setText(getString(R.string.button_default));
        defaultButton0.setPadding(defaultButtonLeft, defaultButtonTop, defaultButtonLeft, defaultButtonTop);
        defaultButton0.setBackgroundResource(R.drawable.selector_main_button);
        defaultButton0.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                setIntText(R.id.layoutColor_Name, 0);
                CustomTextViewLayoutColor rgbLayout = (CustomTextViewLayoutColor) rootView.findViewById(R.id.layoutColor_Name);
                rgbLayout.dismissDialog();
            }
        });

        CustomTextViewLayoutColor rgbLayout0 = (CustomTextViewLayoutColor) rootView.findViewById(R.id.layoutColor_Name);
        rgbLayout0.setExtraView(defaultButton0);

        TextView defaultButton1 = new TextView(getContext());
        defaultButton1.setText(getString(R.string.button_default));
        defaultButton1.setPadding(defaultButtonLeft, defaultButtonTop, defaultButtonLeft, defaultButtonTop);
        defaultButton1.setBackgroundResource(R.drawable.selector_main_button);
        defaultButton1.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                setIntText(R.id.layoutColor_Code, 0);
                CustomTextViewLayoutColor rgbLayout = (CustomTextViewLayoutColor)rootView.findViewById(R.id.layoutColor_Code);
                rgbLayout.dismissDialog();
            }
        });

        CustomTextViewLayoutColor rgbLayout1 = (CustomTextViewLayoutColor)rootView.findViewById(R.id.layoutColor_Code);
        rgbLayout1.setExtraView(defaultButton1);

        TextView defaultButton2 = new TextView(getContext());
        defaultButton2.setText(getString(R.string.button_default));
        defaultButton2.setPadding(defaultButtonLeft, defaultButtonTop, defaultButtonLeft, defaultButtonTop);
        defaultButton2.setBackgroundResource(R.drawable.selector_main_button);
        defaultButton2.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                setIntText(R.id.layoutColor_Height, 0);
                CustomTextViewLayoutColor rgbLayout = (CustomTextViewLayoutColor)rootView.findViewById(R.id.layoutColor_Height);
                rgbLayout.dismissDialog();
            }
        });

        CustomTextViewLayoutColor rgbLayout2 = (CustomTextViewLayoutColor)rootView.findViewById(R.id.layoutColor_Height);
        rgbLayout2.setExtraView(defaultButton2);

        TextView defaultButton3 = new TextView(getContext());
        defaultButton3.setText(getString(R.string.button_default));
        defaultButton3.setPadding(defaultButtonLeft, defaultButtonTop, defaultButtonLeft, defaultButtonTop);
        defaultButton3.setBackgroundResource(R.drawable.selector_main_button);
        defaultButton3.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                setIntText(R.id.layoutColor_PointColor, 0xFF0000FF);
                CustomTextViewLayoutColor rgbLayout = (CustomTextViewLayoutColor)rootView.findViewById(R.id.layoutColor_PointColor);
                rgbLayout.dismissDialog();
            }
        });

        CustomTextViewLayoutColor rgbLayout3 = (CustomTextViewLayoutColor)rootView.findViewById(R.id.layoutColor_PointColor);
        rgbLayout3.setExtraView(defaultButton3);



        // The stored colours are filled in after the default buttons are attached.
        setIntText(R.id.layoutColor_Name, SystemConfig.getInstance().getLabelNameColor());
        setIntText(R.id.layoutColor_Code, SystemConfig.getInstance().getLabelCodeColor());
        setIntText(R.id.layoutColor_Height, SystemConfig.getInstance().getLabelHeightColor());
        setIntText(R.id.layoutColor_PointColor, SystemConfig.getInstance().getPointColor());



        // This runs only after displayInfoManager is assigned above, because refreshItemList
        // dereferences it.
        refreshItemList();

        // In piling stakeout mode the linearLayout_Display section is hidden.
        if (WorkMode.WORK_MODE_STAKEOUT_PILING == workMode)
        {
            setViewVisibility(R.id.linearLayout_Display, View.GONE);
        }

        setClickListener(R.id.linearLayout_PointStyle, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showPointStyleDialog();
            }
        });

        // Sizes are stored in metres and shown in the project's length unit.
        UnitType unitType = ProjectManager.getInstance().getLengthUnit();

        CustomTextViewLayoutSelectEdit  symbolSizeSelectBox = (CustomTextViewLayoutSelectEdit)rootView.findViewById(R.id.layoutSelectEdit_SymbolSize);
        // The first choice is the auto-adjust text, followed by numeric presets.
        String[]    sSymbolSizeList = {AppHelper.getStringById(R.string.string_auto_adjust), "0.1", "0.2", "0.5", "1.0", "2.0", "5.0"};
        symbolSizeSelectBox.clearValues();
        symbolSizeSelectBox.addValueArray(sSymbolSizeList);

        // A stored size of exactly 0.0001 hides the unit, since it is not above the threshold, yet
        // is shown as a number, since it is not below it.
        symbolSizeSelectBox.setUnitVisible(SystemConfig.getInstance().getPointSymbolSize() > 0.0001);
        if (SystemConfig.getInstance().getPointSymbolSize() < 0.0001)
        {
            symbolSizeSelectBox.acceptText(AppHelper.getStringById(R.string.string_auto_adjust));
        }
        else
        {
            symbolSizeSelectBox.acceptText(TextUtil.formatDoubleAuto(unitType.fromMeters(SystemConfig.getInstance().getPointSymbolSize()), true));
        }

        PointStyleView pointStyleView = (PointStyleView)rootView.findViewById(R.id.symbolView_PointStyle);
        pointStyleView.setPointStyle(SystemConfig.getInstance().getPointStyle(), false);
        // Style 0 hides the symbol size field, matching the rule in the style dialog.
        setViewVisibility(R.id.layoutSelectEdit_SymbolSize, pointStyleView.getPointStyle() == 0 ? View.GONE : View.VISIBLE);

        CustomTextViewLayoutSelectEdit  heightSelectBox = (CustomTextViewLayoutSelectEdit)rootView.findViewById(R.id.layoutSelectEdit_TextHeight);
        // Same pattern as the symbol size: an auto-adjust entry, then numeric presets, with 0.0001
        // as the threshold.
        String[]    sHeightList = {AppHelper.getStringById(R.string.string_auto_adjust), "0.5", "1.0", "2.0", "3.0", "5.0", "8.0", "10.0"};
        heightSelectBox.clearValues();
        heightSelectBox.addValueArray(sHeightList);

        heightSelectBox.setUnitVisible(SystemConfig.getInstance().getPointTextHeight() > 0.0001);
        if (SystemConfig.getInstance().getPointTextHeight() < 0.0001)
        {
            heightSelectBox.acceptText(AppHelper.getStringById(R.string.string_auto_adjust));
        }
        else
        {
            heightSelectBox.acceptText(TextUtil.formatDoubleAuto(unitType.fromMeters(SystemConfig.getInstance().getPointTextHeight()), true));
        }

        return rootView;
    }
}
