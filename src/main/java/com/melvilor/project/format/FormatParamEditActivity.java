/*
 * Edits import parameters: angle format, length unit, offset sorting and height-difference mode,
 * each preset from the intent extra of the same name. Default resets them to the project's current
 * angle format and length unit, and to option 1 for sorting and height difference. OK returns the
 * four selected values under the same keys with result code 998 and closes. The TransectFormat
 * extra hides the angle format choice and shows the sort and height choices.
 */
package com.melvilor.project.format;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.project.ProjectManager;

public class FormatParamEditActivity extends CommonBaseActivity implements View.OnClickListener
{
    /**
     * 初始化视图与事件绑定方法。
     */
    private void initViews()
    {
        boolean bExtern = getIntent().getBooleanExtra("TransectFormat", false);

        //角度格式
        CustomTextViewLayoutSelect mCustomTextViewLayoutSelect = (CustomTextViewLayoutSelect)findViewById(R.id.layout_select_angle_format_type);
        // Angle formats whose code is below FORMAT_ANGLE_G's are always offered; the rest are
        // offered only when the app language is not Chinese.
        for (AngleFormat item : AngleFormat.class.getEnumConstants())
        {
            if (item.getCode() < AngleFormat.FORMAT_ANGLE_G.getCode() || !AppHelper.isChineseLanguage())
            {
                mCustomTextViewLayoutSelect.addLabelWithId(item.getFormatName(), item.getCode());
            }
        }
        // Preselects the caller's angle format, or DU_FEN_MIAO_UNIT when the extra is absent.
        mCustomTextViewLayoutSelect.selectById(getIntent().getIntExtra("AngleFormatType", AngleFormat.FORMAT_ANGLE_DU_FEN_MIAO_UNIT.getCode()));

        CustomTextViewLayoutSelect mCustomTextViewLayoutSelect_Unit = (CustomTextViewLayoutSelect)findViewById(R.id.layout_select_unit_type);
        // Option ids are UnitType values, so the selected id can be turned back into a UnitType by
        // the caller.
        mCustomTextViewLayoutSelect_Unit.addLabelWithId(getString(R.string.string_unit_type_meter), UnitType.UNIT_TYPE_METER.getValue()); // 米
        mCustomTextViewLayoutSelect_Unit.addLabelWithId(getString(R.string.string_unit_type_us_feet), UnitType.UNIT_TYPE_FEET_USA.getValue()); // 美制英尺
        mCustomTextViewLayoutSelect_Unit.addLabelWithId(getString(R.string.string_unit_type_feet), UnitType.UNIT_TYPE_FEET_IOS.getValue()); // 国际标准
        mCustomTextViewLayoutSelect_Unit.selectById(getIntent().getIntExtra("LengthUnitType", UnitType.UNIT_TYPE_METER.getValue()));

        CustomTextViewLayoutSelect mCustomTextViewLayoutSelect_Sort = (CustomTextViewLayoutSelect)findViewById( R.id.layout_select_sort_type);
        // Ids 0 and 1 stand for the OffsetSort boolean. The extra defaults to true, which selects
        // 1.
        mCustomTextViewLayoutSelect_Sort.addLabelWithId(getString(R.string.string_not_sort), 0);
        mCustomTextViewLayoutSelect_Sort.addLabelWithId(getString(R.string.string_sort), 1);
        mCustomTextViewLayoutSelect_Sort.selectById(getIntent().getBooleanExtra("OffsetSort", true) ? 1 : 0);

        CustomTextViewLayoutSelect mCustomTextViewLayoutSelect_Height = (CustomTextViewLayoutSelect)findViewById(R.id.layout_select_height_diff_type);
        mCustomTextViewLayoutSelect_Height.addLabelWithId(getString(R.string.string_display_bar_relative_pre_point), 0);
        mCustomTextViewLayoutSelect_Height.addLabelWithId(getString(R.string.string_display_bar_relative_middle), 1);
        // Height-difference option 1 is preselected when the extra is absent.
        mCustomTextViewLayoutSelect_Height.selectById(getIntent().getIntExtra("HeightDiffType", 1));

        // Without the flag, the sort and height choices keep whatever visibility the layout gives
        // them.
        if (bExtern)
        {
            mCustomTextViewLayoutSelect.setVisibility(View.GONE);
            mCustomTextViewLayoutSelect_Sort.setVisibility(View.VISIBLE);
            mCustomTextViewLayoutSelect_Height.setVisibility(View.VISIBLE);
        }

        setClickListenerById(R.id.button_Default, this);
        setClickListenerById(R.id.button_OK, this);
    }

    /**
     * 处理按钮点击和选择回传逻辑。
     */
    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (R.id.button_Default == id)
        {
            CustomTextViewLayoutSelect selectView = findViewById(R.id.layout_select_angle_format_type);
            // The project's current settings supply the defaults. Sort and height difference go
            // back to 1, the same values as the intent defaults.
            selectView.selectById(ProjectManager.getInstance().getAngleFormat().getCode());

            CustomTextViewLayoutSelect unitView = findViewById(R.id.layout_select_unit_type);
            unitView.selectById(ProjectManager.getInstance().getLengthUnit().getValue());

            CustomTextViewLayoutSelect sortSelectView = findViewById(R.id.layout_select_sort_type);
            sortSelectView.selectById(1);

            CustomTextViewLayoutSelect heightDiffView = findViewById(R.id.layout_select_height_diff_type);
            heightDiffView.selectById(1);
        }
        else if (R.id.button_OK == v.getId())
        {
            CustomTextViewLayoutSelect selectAngleFormatView = (CustomTextViewLayoutSelect)findViewById(R.id.layout_select_angle_format_type);
            CustomTextViewLayoutSelect selectUnitView = (CustomTextViewLayoutSelect)findViewById(R.id.layout_select_unit_type);
            CustomTextViewLayoutSelect sortSelectView = findViewById(R.id.layout_select_sort_type);
            CustomTextViewLayoutSelect heightDiffView = findViewById(R.id.layout_select_height_diff_type);

            Intent intent = new Intent();
            intent.putExtra("AngleFormatType", selectAngleFormatView.getSelectedId());
            intent.putExtra("LengthUnitType", selectUnitView.getSelectedId());
            // Sorting is true only when option 1 is selected.
            intent.putExtra("OffsetSort", (sortSelectView.getSelectedId() == 1 ? true : false));
            intent.putExtra("HeightDiffType", heightDiffView.getSelectedId());
            // Result code 998 is the code the caller's onActivityResult checks before reading
            // these extras.
            setResult(998, intent);

            finish();
        }
    }

    /**
     * Activity 创建入口。
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The layout must be set before initViews, which looks up its views by id.
        setContentView(R.layout.activity_format_param_edit);

        initViews();
    }
}
