/*
 * Settings page for display options: screen orientation, main menu style, full screen, whether map
 * points show name, code and height, background colour and coordinate order, all held in
 * SystemConfig. loadData turns stored values into widget selections, and isInputValid turns them
 * back. When a view exists, isInputValid always returns true, because nothing here is rejected.
 * Orientation and menu style use their stored values directly as item ids, while colour and
 * coordinate order are translated through fixed index codes.
 */
package com.melvilor.software.setting;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonV4Fragment;
import com.melvilor.base.MenuStyle;
import com.melvilor.base.TextUtil;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.software.settings.SystemConfig;

public class SettingDisplayFragment extends CommonV4Fragment
{
    @Override
    public boolean isInputValid()
    {
        // Without an inflated view nothing is read or written.
        if(rootView == null)
        {
            return true;
        }

        {
            CustomTextViewLayoutSelect screenTypeSelect = (CustomTextViewLayoutSelect) rootView.findViewById(R.id.layoutSelect_Screen_Type);
            // Written only when changed; the ids are the ActivityInfo orientation constants added
            // in loadData.
            if(screenTypeSelect.getSelectedId() != SystemConfig.getInstance().getOrientationScreen())
            {
                SystemConfig.getInstance().setOrientationScreen(screenTypeSelect.getSelectedId());
            }
        }

        {
            CustomTextViewLayoutSelect menuTypeSelect = (CustomTextViewLayoutSelect) rootView.findViewById(R.id.linearLayout_MenuType);
            // The selector is hidden in simple and lite modes, where the stored menu style is left
            // as it is.
            if(menuTypeSelect.getVisibility() == View.VISIBLE)
            {
                // MenuStyle.fromValue turns the item id back into the style whose getValue
                // produced it in loadData.
                SystemConfig.getInstance().setMenuType(MenuStyle.fromValue(menuTypeSelect.getSelectedId()));
            }
        }

        {
            boolean bCheck =  getCheckedValue(R.id.checkButton_Fullscreen);
            // Full screen is only written when the checkbox differs from the stored value.
            if(bCheck != SystemConfig.getInstance().isFullScreen())
            {
                SystemConfig.getInstance().setFullScreen(bCheck);
            }
        }

        {
            SystemConfig.getInstance().setDisplayMapName(getCheckedValue(R.id.checkButton_DisplayName));
        }

        {
            SystemConfig.getInstance().setDisplayMapCode(getCheckedValue(R.id.checkButton_DisplayCode));
        }

        {
            SystemConfig.getInstance().setDisplayMapHeight(getCheckedValue(R.id.checkButton_DisplayHeight));
        }

        {
            CustomTextViewLayoutSelect colorSelect = (CustomTextViewLayoutSelect) rootView.findViewById(R.id.linearLayout_BackgroundColor);
            int id = colorSelect.getSelectedId();

            int nColor = Color.WHITE;
            // Id 0 stores white and id 1 gray; any other id, including 2 for the third item,
            // stores black.
            if(id == 0)
            {
                nColor = Color.WHITE;
            }
            else if(id == 1)
            {
                nColor = Color.GRAY;
            }
            else
            {
                nColor = Color.BLACK;
            }

            SystemConfig.getInstance().setBackgroundColor(nColor);
        }

        {
            CustomTextViewLayoutSelect displayOrderSelect = (CustomTextViewLayoutSelect) rootView.findViewById(R.id.linearLayout_DisplayOrder);
            int id = displayOrderSelect.getSelectedId();
            // Id 0 is the north,east item, so only that item sets north first.
            SystemConfig.getInstance().setDisplayNorthFirst(0 == id);
        }


        return true;
    }

    @Override
    public void loadData()
    {
        if(rootView == null)
        {
            return;
        }

        // 显示点名称
        setCheckedValue(R.id.checkButton_DisplayName, SystemConfig.getInstance().isDisplayMapName());

        // 显示点代码
        setCheckedValue(R.id.checkButton_DisplayCode, SystemConfig.getInstance().isDisplayMapCode());

        // 显示点高程
        setCheckedValue(R.id.checkButton_DisplayHeight, SystemConfig.getInstance().isDisplayMapHeight());

        // 获取屏幕方向
        CustomTextViewLayoutSelect screenTypeSelect = (CustomTextViewLayoutSelect) rootView.findViewById(R.id.layoutSelect_Screen_Type);
        screenTypeSelect.clearItems();
        // The auto item uses full-sensor orientation, letting the screen follow the device in all
        // four directions.
        screenTypeSelect.addLabelWithId(AppHelper.getStringById(R.string.string_language_type_auto), ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        screenTypeSelect.addLabelWithId(AppHelper.getStringById(R.string.string_screen_type_portrait), ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        screenTypeSelect.addLabelWithId(AppHelper.getStringById(R.string.string_screen_type_landscape), ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // A stored orientation that is not one of these three constants matches no item.
        screenTypeSelect.selectById(SystemConfig.getInstance().getOrientationScreen());

        //主界面显示类型
        {
            CustomTextViewLayoutSelect menuTypeSelect = (CustomTextViewLayoutSelect) rootView.findViewById(R.id.linearLayout_MenuType);
            menuTypeSelect.clearItems();
            menuTypeSelect.addLabelWithId(AppHelper.getStringById(R.string.string_menu_type_list), MenuStyle.MENU_TYPE_LIST.getValue());
            menuTypeSelect.addLabelWithId(AppHelper.getStringById(R.string.string_menu_type_grid), MenuStyle.MENU_TYPE_GRID.getValue());
            menuTypeSelect.addLabelWithId(getString(R.string.string_menu_type_simple), MenuStyle.MENU_TYPE_GRID_SIMPLE.getValue());
            menuTypeSelect.selectById(SystemConfig.getInstance().getMenuType().getValue());

            // Hidden in simple or lite mode; isInputValid then skips saving the menu style.
            if (AppHelper.getConfig().isSimpleMode() || AppHelper.getConfig().isLiteMode()) {
                menuTypeSelect.setVisibility(View.GONE);
            }
        }

        //全屏显示
        setCheckedValue(R.id.checkButton_Fullscreen, SystemConfig.getInstance().isFullScreen());

        //背景颜色
        {
            CustomTextViewLayoutSelect colorSelect = (CustomTextViewLayoutSelect) rootView.findViewById(R.id.linearLayout_BackgroundColor);
            colorSelect.clearItems();

            // These items are added without explicit ids; selection and saving treat them as ids
            // 0, 1 and 2 for white, gray and black, in this order.
            colorSelect.addLabel(AppHelper.getStringById(R.string.string_color_white));
            colorSelect.addLabel(AppHelper.getStringById(R.string.string_color_gray));
            colorSelect.addLabel(AppHelper.getStringById(R.string.string_color_black));

            int nColor = SystemConfig.getInstance().getBackgroundColor();
            // Reverse of the save mapping: black gives 2, gray gives 1 and any other stored colour
            // gives 0. An unknown colour therefore shows as white and is saved as white.
            colorSelect.selectById(nColor == Color.BLACK ? 2 : nColor == Color.GRAY ? 1 : 0);
        }

        //坐标显示顺序
        {
            CustomTextViewLayoutSelect displayOrderSelect = (CustomTextViewLayoutSelect) rootView.findViewById(R.id.linearLayout_DisplayOrder);
            displayOrderSelect.clearItems();

            // The first item, id 0, reads north then east; the second, id 1, reads east then
            // north.
            displayOrderSelect.addLabel(TextUtil.format2("%s,%s", AppHelper.getStringById(R.string.label_point_detail_north), AppHelper.getStringById(R.string.label_point_detail_east)));
            displayOrderSelect.addLabel(TextUtil.format2("%s,%s", AppHelper.getStringById(R.string.label_point_detail_east), AppHelper.getStringById(R.string.label_point_detail_north)));
            displayOrderSelect.selectById(SystemConfig.getInstance().isDisplayNorthFirst() ? 0 : 1);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
    {
        // Reuses the view already inflated, so loadData and isInputValid keep working on the same
        // widgets.
        if(null != rootView)
        {
            return rootView;
        }

        rootView = inflater.inflate(R.layout.fragment_display_settings, container, false);
        return rootView;
    }

    @Override
    public String getTitle()
    {
        return AppHelper.getStringById(R.string.main_menu_setting_display);
    }
}
