/*
 * Form for creating or editing one CAD layer: name, color, visibility, editability, line width and
 * line style. loadLayerData fills the controls from the starting intent's extras, and saveLayer
 * checks the name and returns the same extra keys with result 998 (0x3E6), which the layer list
 * reads. The color is kept as decimal text in textView_layer_color and goes through
 * ColorPickerView, which is opened by tapping that text and closed on confirm or on a tap outside.
 * finish is overridden so the first back or cancel closes an open keyboard panel or color picker
 * before the activity ends.
 */
package com.melvilor.layer;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.NumberParser;
import com.melvilor.base.TextUtil;
import com.melvilor.base.widget.ColorPickerView;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomTextViewLayoutLineStyle;
import com.melvilor.base.widget.CustomTextViewLayoutSelectEdit;
import com.melvilor.software.settings.SystemConfig;

public class CreateCadLayerActivity extends CommonBaseActivity
{
    private void saveLayer()
    {
        String layerName = this.getTextById(R.id.editText_Name);
        // A null or empty name, or one with illegal characters, stops the save and shows a prompt,
        // so no result is set and the form stays open.
        if (null == layerName || layerName.isEmpty())
        {
            this.clearTextById(R.string.string_prompt_input_name_null);
            return;
        }

        if (TextUtil.containsIllegalChar(layerName))
        {
            this.clearTextById(R.string.string_prompt_name_error);
            return;
        }

        Intent intent = new Intent();
        // Position is passed back unchanged: -1 for a new layer, or the data index the list sent
        // for an edit.
        intent.putExtra("Position", getIntent().getIntExtra("Position", -1));

        intent.putExtra("LayerName", layerName);
        // The color is read back from its decimal text, which either loadLayerData or
        // onColorConfirmed wrote.
        intent.putExtra("LayerColor", NumberParser.parseInt(getTextById(R.id.textView_layer_color)));
        intent.putExtra("Visible", getCheckedById(R.id.checkBox_Display));
        intent.putExtra("Select", getCheckedById(R.id.checkBox_Select));
        intent.putExtra("ConstantWidth", NumberParser.parseDouble(getTextById(R.id.textView_LineWidth)));
        intent.putExtra("LineStyle", NumberParser.parseInt(getTextById(R.id.textView_LineStyle)));
        CreateCadLayerActivity.this.setResult(0x3E6, intent);

        // The keyboard panel is hidden first so the finish override doesn't use this call only to
        // close it.
        setVisibilityById(R.id.inputViewCustom, View.GONE);
        finish();
    }

    /**
     * 绑定控件事件
     */
    public void bindListeners()
    {
        setClickListenerById(R.id.button_Cancel, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setVisibilityById(R.id.inputViewCustom, View.GONE);
                finish();
            }
        });

        setClickListenerById(R.id.button_OK, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                saveLayer();
            }
        });

        setClickListenerById(R.id.textView_layer_color, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ColorPickerView colorPickerView = (ColorPickerView) findViewById(R.id.colorPickerView);
                // The picker starts from the color now shown, not from the starting intent's
                // color.
                colorPickerView.setColor(NumberParser.parseInt(getTextById(R.id.textView_layer_color)));

                setVisibilityById(R.id.linearLayout_ColorPickerView, View.VISIBLE);
            }
        });

        CustomInputView inputViewCustom = (CustomInputView) findViewById(R.id.inputViewCustom);
        if (null != inputViewCustom)
        {
            if (SystemConfig.getInstance().isReady())
            {
                bindInputView(R.id.editText_Name, inputViewCustom);
            }
        }

        ColorPickerView colorPickerView = (ColorPickerView) findViewById(R.id.colorPickerView);
        colorPickerView.setOnColorChangedListener(new ColorPickerView.ColorChangeListener()
        {
            @Override
            public void onColorChanged(int color)
            {

            }

            @Override
            public void onColorConfirmed()
            {
                ColorPickerView view = (ColorPickerView) findViewById(R.id.colorPickerView);
                // Only a confirm writes the picker's color to the form; a tap on the surrounding
                // layout closes it and leaves the old value.
                setTextById(R.id.textView_layer_color, String.valueOf(view.getColor()));

                setVisibilityById(R.id.linearLayout_ColorPickerView, View.GONE);
            }
        });

        setClickListenerById(R.id.linearLayout_ColorPickerView, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setVisibilityById(R.id.linearLayout_ColorPickerView, View.GONE);
            }
        });

        CustomTextViewLayoutSelectEdit customTextViewLayoutSelectEdit = (CustomTextViewLayoutSelectEdit) findViewById(R.id.textView_LineWidth);
        // The first choice is the localized default label; loadLayerData shows that same label for
        // a width under 0.0001.
        String[] lineWidth = {AppHelper.getStringById(R.string.string_default), "0.01", "0.02", "0.05", "0.1", "0.2", "0.5", "1.0"};
        customTextViewLayoutSelectEdit.clearValues();
        customTextViewLayoutSelectEdit.addValueArray(lineWidth);
    }

    private void loadLayerData()
    {
        String layerName = getIntent().getStringExtra("LayerName");
        // With no extras the form opens as a new layer: blue, visible, editable, zero width, style
        // 0, and the title is left as it is.
        int layerColor = getIntent().getIntExtra("LayerColor", Color.BLUE);
        boolean visible = getIntent().getBooleanExtra("Visible", true);
        boolean select = getIntent().getBooleanExtra("Select", true);
        double constantWidth = getIntent().getDoubleExtra("ConstantWidth", 0);
        int lineStyle = getIntent().getIntExtra("LineStyle", 0);

        if (null != layerName)
        {
            setTitleText(getString(R.string.button_cad_layer_edit));
        }

        setTextById(R.id.editText_Name, layerName);
        setTextById(R.id.textView_layer_color, String.valueOf(layerColor));
        setCheckedById(R.id.checkBox_Display, visible);
        setCheckedById(R.id.checkBox_Select, select);

        CustomTextViewLayoutSelectEdit customTextViewLayoutSelectEdit = (CustomTextViewLayoutSelectEdit) findViewById(R.id.textView_LineWidth);
        // Widths below 0.0001, including the default 0, show the default label, not a number.
        if (constantWidth < 0.0001)
        {
            customTextViewLayoutSelectEdit.acceptText(AppHelper.getStringById(R.string.string_default));
        }
        else
        {
            customTextViewLayoutSelectEdit.acceptText(TextUtil.formatDoubleAuto(constantWidth, true));
        }
        CustomTextViewLayoutLineStyle customTextViewLayoutLineStyle = (CustomTextViewLayoutLineStyle) findViewById(R.id.textView_LineStyle);
        customTextViewLayoutLineStyle.setLineStyle(lineStyle);

        // 背景图层不能设置线宽和线型
        if (getIntent().getBooleanExtra("BackgroundLayer", false))
        {
            setVisibilityById(R.id.textView_LineWidth, View.GONE);
            setVisibilityById(R.id.textView_LineStyle, View.GONE);
        }
        else if (!AppHelper.getConfig().isLineStyleEnabled())
        {
            setVisibilityById(R.id.textView_LineWidth, View.GONE);
            setVisibilityById(R.id.textView_LineStyle, View.GONE);
            setVisibilityById(R.id.checkBox_Display, View.VISIBLE);
            setVisibilityById(R.id.checkBox_Select, View.VISIBLE);
        }

        ColorPickerView colorPickerView = (ColorPickerView) findViewById(R.id.colorPickerView);
        colorPickerView.setColor(layerColor);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_cad_layer);
        bindListeners();

        loadLayerData();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Reapplies the chosen language, then inflates the layout and reloads from the starting
        // intent, so values typed before the change are replaced by the intent's values.
        SystemConfig.getInstance().getLanguageType().applyLocale(this);
        setContentView(R.layout.activity_create_cad_layer);
        bindListeners();

        loadLayerData();
    }

    @Override
    public void finish()
    {
        //如果软键盘输入界面盘正在显示的话,先关闭软键盘.
        View viewInputViewCustom = findViewById(R.id.inputViewCustom);
        // Each back or cancel press closes the keyboard panel first, then the color picker, and
        // the activity ends only when neither is showing.
        if (null != viewInputViewCustom && viewInputViewCustom.getVisibility() == View.VISIBLE)
        {
            viewInputViewCustom.setVisibility(View.GONE);
            return;
        }
        View viewLinearLayoutColorPickerView = findViewById(R.id.linearLayout_ColorPickerView);
        if (viewLinearLayoutColorPickerView.getVisibility() == View.VISIBLE)
        {
            viewLinearLayoutColorPickerView.setVisibility(View.GONE);
            return;
        }

        super.finish();
    }
}
