/*
 * Edits one drawing entry record: its name, entity type, layer, color index, line style and line
 * width. The widgets are filled from a record passed in as bytes under "CadDrawItem", or from a
 * fresh record when none is given. On OK or Next the widget values are written back into the
 * record, which is serialized and returned with result code 998, the caller's "Position" and a
 * NextItem flag. A color equal to the layer's own color is stored as 0 and expanded back to the
 * layer color on load.
 */
package com.melvilor.cad.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.NumberParser;
import com.melvilor.base.TextUtil;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomTextViewLayoutColor;
import com.melvilor.base.widget.CustomTextViewLayoutLineStyle;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.base.widget.CustomTextViewLayoutSelectCustom;
import com.melvilor.base.widget.CustomTextViewLayoutSelectEdit;
import com.melvilor.project.data.CadDataManager;
import com.melvilor.project.EntityRecord;
import com.melvilor.software.settings.SystemConfig;

import app.cad.entity.CadLayer;
import app.cad.entity.EntityType;

public class CadDrawEditActivity extends CommonBaseActivity implements View.OnClickListener {
   /**
    * Shared between initViews, which loads it into the widgets, and onClick, which fills it from
    * them before returning it.
    */
   private EntityRecord drawItem = new EntityRecord();

    // 控件初始化
    private void initViews() {
        CustomInputView inputViewCustom = (CustomInputView) findViewById(R.id.inputViewCustom);
        // The custom input view is bound to the name field only when the layout contains it and
        // the system config is ready.
        if (null != inputViewCustom) {
           if (SystemConfig.getInstance().isReady()) {
                bindInputView(R.id.editText_Name, inputViewCustom);
            }
        }

        // 默认属性
        CustomTextViewLayoutSelect select_EntityType = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_EntityType);
        // Each entry's id is the EntityType value, so selectById and EntityType.fromValue map
        // between the widget and the record.
        select_EntityType.addLabelWithId(EntityType.ENTITY_TYPE_CAD_LINE.getName(), EntityType.ENTITY_TYPE_CAD_LINE.getValue());
        select_EntityType.addLabelWithId(EntityType.ENTITY_TYPE_CAD_POLYLINE.getName(), EntityType.ENTITY_TYPE_CAD_POLYLINE.getValue());
        select_EntityType.addLabelWithId(EntityType.ENTITY_TYPE_ARC_3P.getName(), EntityType.ENTITY_TYPE_ARC_3P.getValue());

        select_EntityType.addLabelWithId(EntityType.ENTITY_TYPE_CAD_POLYGON.getName(),
                EntityType.ENTITY_TYPE_CAD_POLYGON.getValue());
        select_EntityType.addLabelWithId(EntityType.ENTITY_TYPE_SQUARE.getName(), EntityType.ENTITY_TYPE_SQUARE.getValue());
        select_EntityType.addLabelWithId(EntityType.ENTITY_TYPE_SQUARE_CENTER.getName(),
                EntityType.ENTITY_TYPE_SQUARE_CENTER.getValue());
        select_EntityType.addLabelWithId(EntityType.ENTITY_TYPE_RECT_BASE.getName(), EntityType.ENTITY_TYPE_RECT_BASE.getValue());

        select_EntityType.addLabelWithId(EntityType.ENTITY_TYPE_RECT_CENTER.getName(),
                EntityType.ENTITY_TYPE_RECT_CENTER.getValue());
        select_EntityType.addLabelWithId(EntityType.ENTITY_TYPE_CAD_CIRCLE.getName(), EntityType.ENTITY_TYPE_CAD_CIRCLE.getValue());
        select_EntityType.addLabelWithId(EntityType.ENTITY_TYPE_CIRCLE_3P.getName(), EntityType.ENTITY_TYPE_CIRCLE_3P.getValue());

        select_EntityType.addLabelWithId(EntityType.ENTITY_TYPE_CAD_SPLINE.getName(), EntityType.ENTITY_TYPE_CAD_SPLINE.getValue());

        select_EntityType
                .setOnItemSelectListener((view, itemText, selectedId) -> {
                    // A polygon hides the line style and width widgets, and onClick then saves the
                    // width as 0.0.
                    int visibility = EntityType.fromValue(selectedId) == EntityType.ENTITY_TYPE_CAD_POLYGON ? View.GONE : View.VISIBLE;
                    setVisibilityById(R.id.textView_LineStyle, visibility);
                    setVisibilityById(R.id.textView_LineWidth, visibility);
                });

        CustomTextViewLayoutSelectCustom select_LayerName = (CustomTextViewLayoutSelectCustom) findViewById(R.id.layoutSelect_LayerName);
        // -2 marks the default layer entry so it cannot clash with real layer indices 0 to
        // count-1; onClick saves it as an empty layer code.
        select_LayerName.addLabelWithId(getString(R.string.string_default_layer), -2);
        for (int i = 0; i < CadDataManager.getInstance().getLayerCount(); ++i) {
            select_LayerName.addLabelWithId(CadDataManager.getInstance().getLayer(i).getTypeName(), i);
        }
        select_LayerName.setOnItemSelectListener((view, itemText, selectedId) -> {
            // The range check skips the -2 default entry, so choosing it leaves the color
            // unchanged.
            if (selectedId >= 0 && selectedId < CadDataManager.getInstance().getLayerCount()) {
                CadLayer pLayer = CadDataManager.getInstance().getLayer(selectedId);
                if (null != pLayer) {
                    setTextById(R.id.textView_Color, String.valueOf(pLayer.getTypeCode()));
                    ((CustomTextViewLayoutLineStyle) findViewById(R.id.textView_LineStyle)).setLineColor(pLayer.getTypeCode());
                }
            }
        });

        // Item参数传递
        byte[] byteArray = getIntent().getByteArrayExtra("CadDrawItem");
        // A non-empty byte array means an existing record is edited: the title changes and Next is
        // hidden, so only OK can return it.
        if (byteArray != null && byteArray.length > 0) {
            setTitleText(getString(R.string.button_edit));
            this.drawItem.fromBytes(byteArray);
            setVisibilityById(R.id.button_Next, View.GONE);
        }

        // 填充界面
        setTextById(R.id.editText_Name, this.drawItem.name);
        select_EntityType.selectById(this.drawItem.entityType.getValue());
        // An empty code means the default layer; otherwise the layer entry is matched by its name
        // text.
        if (this.drawItem.code.isEmpty()) {
            select_LayerName.selectById(-2);
        } else {
            select_LayerName.acceptText(this.drawItem.code);
        }
        // Index 0 means the color follows the layer, so it is replaced by the layer's color code
        // for display; for example, layer color 3 and stored 0 shows 3, and onClick turns 3 back
        // into 0.
        if (this.drawItem.index == 0) {
            CadLayer pLayer = CadDataManager.getInstance().getOrCreateLayer(this.drawItem.code, this.drawItem.index, false);
            if (null != pLayer) {
                this.drawItem.index = pLayer.getTypeCode();
            }
        }
        setTextById(R.id.textView_Color, String.valueOf(this.drawItem.index));

        ((CustomTextViewLayoutColor) findViewById(R.id.textView_Color)).setOnColorChangeListener((color, index) -> ((CustomTextViewLayoutLineStyle) findViewById(
                R.id.textView_LineStyle)).setLineColor(color));

        CustomTextViewLayoutLineStyle lineStyle = (CustomTextViewLayoutLineStyle) findViewById(R.id.textView_LineStyle);
        lineStyle.setLineColor(this.drawItem.index);
        // The record's sortOrder field holds the line style.
        lineStyle.setLineStyle(this.drawItem.sortOrder);

        CustomTextViewLayoutSelectEdit layoutSelectEdit = (CustomTextViewLayoutSelectEdit) findViewById(R.id.textView_LineWidth);
        // The first choice is the localized word for default, followed by fixed widths.
        String[] values = new String[]{AppHelper.getStringById(R.string.string_default), "0.01", "0.02", "0.05", "0.1", "0.2", "0.5", "1.0"};
        layoutSelectEdit.clearValues();
        layoutSelectEdit.addValueArray(values);
        // Widths below 1e-4 show as the default entry; for example, 0.0 shows default, while 0.05
        // shows its formatted number.
        if (this.drawItem.height < 1e-4) {
            layoutSelectEdit.acceptText(AppHelper.getStringById(R.string.string_default));
        } else {
            layoutSelectEdit.acceptText(TextUtil.formatDoubleAuto(this.drawItem.height, true));
        }

        // 按键响应
        setClickListenerById(R.id.button_Next, this);
        setClickListenerById(R.id.button_OK, this);
    }

    @Override
    public void finish() {
        // While the custom input panel is showing, a call to finish only hides it; a later call
        // closes the activity.
        View inputViewCustom = findViewById(R.id.inputViewCustom);
        if (inputViewCustom != null && inputViewCustom.getVisibility() == View.VISIBLE) {
            inputViewCustom.setVisibility(View.GONE);
            return;
        }

        super.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_OK:
            case R.id.button_Next:
                // With an empty name nothing is saved and the activity stays open.
                if (isTextEmpty(R.id.editText_Name)) {
                    return;
                }
                this.drawItem.name = getTextById(R.id.editText_Name);
                CustomTextViewLayoutSelect select_EntityType = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_EntityType);
                this.drawItem.entityType = EntityType.fromValue(select_EntityType.getSelectedId());
                CustomTextViewLayoutSelectCustom select_LayerName = (CustomTextViewLayoutSelectCustom) findViewById(R.id.layoutSelect_LayerName);
                if (select_LayerName.getSelectedId() == -2) {
                    this.drawItem.code = "";
                } else {
                    this.drawItem.code = select_LayerName.getText();
                }
                // Color and line style are read back from the widget texts as integers.
                this.drawItem.index = NumberParser.parseInt(getTextById(R.id.textView_Color));
                this.drawItem.sortOrder = NumberParser.parseInt(getTextById(R.id.textView_LineStyle));
                // A hidden width widget (polygon) is saved as 0.0, which loads back as the default
                // width.
                this.drawItem.height = getVisibilityById(R.id.textView_LineWidth) == View.VISIBLE ?
                        NumberParser.parseDouble(getTextById(R.id.textView_LineWidth)) : 0.0;

                CadLayer pLayer = CadDataManager.getInstance().getOrCreateLayer(this.drawItem.code, this.drawItem.index, false);
                // When the chosen color equals the layer's color, 0 is stored so the entry keeps
                // following the layer.
                if (null != pLayer && this.drawItem.index == pLayer.getTypeCode()) {
                    this.drawItem.index = 0;
                }

                Intent intent = new Intent();
                // The caller's position is echoed back, or -1 when the caller gave none.
                intent.putExtra("Position", getIntent().getIntExtra("Position", -1));
                intent.putExtra("CadDrawItem", this.drawItem.toBytes());
                // True only when the Next button was pressed.
                intent.putExtra("NextItem", v.getId() == R.id.button_Next);
                setResult(998, intent);
                // The input panel must be hidden first; otherwise finish would just hide it and
                // return, leaving the activity open.
                setVisibilityById(R.id.inputViewCustom, View.GONE);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cad_draw_edit);

        //  初始化界面控件
        initViews();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The chosen language is applied again before the layout is rebuilt, so its strings use
        // that language.
        SystemConfig.getInstance().getLanguageType().applyLocale(this);

        // Setting the layout again replaces every view, so initViews must run to refill the
        // widgets and attach the listeners again.
        setContentView(R.layout.activity_cad_draw_edit);
        initViews();
    }
}
