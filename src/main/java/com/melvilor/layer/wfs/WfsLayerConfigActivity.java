/*
 * Edits the display settings of a WFS layer. The form is filled from the launching intent's
 * extras, and pressing OK sends the edited values back with result code 998 and finishes. Colours
 * travel as integers but sit in their text views as decimal strings, so initViews writes them with
 * String.valueOf and saveResult parses them back with NumberParser. A label field index of -1
 * means no label is shown, and the display-label check button mirrors that. The Position extra is
 * echoed unchanged so the caller knows which layer was edited.
 */
package com.melvilor.layer.wfs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.alpha.surpro.R;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.NumberParser;
import com.melvilor.base.widget.CustomCheckButton;
import com.melvilor.base.widget.CustomTextViewLayoutColor;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;

import app.cad.entity.EntityType;

public class WfsLayerConfigActivity extends CommonBaseActivity {
  private void initViews() {
    setClickListenerById(
        R.id.button_OK,
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            saveResult();
          }
        });

    // 填充透明度选择项
    CustomTextViewLayoutSelect cbFillTransparency =
        (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_FillTransparency);
    // Transparency choices run from 0 to 100 in steps of 10, and each id equals its percentage, so
    // getSelectedId in saveResult returns the percentage directly. 50 is selected first and then
    // replaced by the value passed in.
    cbFillTransparency.clearItems();
    cbFillTransparency.addLabelWithId("0%", 0);
    cbFillTransparency.addLabelWithId("10%", 10);
    cbFillTransparency.addLabelWithId("20%", 20);
    cbFillTransparency.addLabelWithId("30%", 30);
    cbFillTransparency.addLabelWithId("40%", 40);
    cbFillTransparency.addLabelWithId("50%", 50);
    cbFillTransparency.addLabelWithId("60%", 60);
    cbFillTransparency.addLabelWithId("70%", 70);
    cbFillTransparency.addLabelWithId("80%", 80);
    cbFillTransparency.addLabelWithId("90%", 90);
    cbFillTransparency.addLabelWithId("100%", 100);
    cbFillTransparency.selectById(50);

    // 初始化控件
    setTextById(R.id.editText_Name, getIntent().getStringExtra("LayerName"));
    // Each colour extra defaults to opaque black (0xFF000000) when absent.
    setTextById(
        R.id.textView_BorderColor,
        String.valueOf(getIntent().getIntExtra("BorderColor", 0xFF000000)));
    setTextById(
        R.id.textView_FillColor,
        String.valueOf(getIntent().getIntExtra("LayerColor", 0xFF000000)));
    cbFillTransparency.selectById(getIntent().getIntExtra("FillTransparency", 50));

    // The default of -1 marks a layer that shows no label.
    int labelIndex = getIntent().getIntExtra("LabelIndex", -1);
    CustomTextViewLayoutSelect cbFieldName =
        (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_DisplayLabel);
    cbFieldName.clearItems();
    cbFieldName.addLabels(getIntent().getStringArrayListExtra("FieldNameList"));
    cbFieldName.setDefaultIndex(0);
    cbFieldName.selectById(labelIndex);

    setTextById(
        R.id.textView_LabelColor,
        String.valueOf(getIntent().getIntExtra("LabelColor", 0xFF000000)));

    EntityType entityType =
        EntityType.fromValue(
            getIntent().getIntExtra("EntityType", EntityType.ENTITY_TYPE_NULL.getValue()));

    // Only polygon layers show the border colour and fill transparency rows, and for them the fill
    // colour row is retitled as the fill colour.
    if (entityType == EntityType.ENTITY_TYPE_WFS_POLYGON) {
      CustomTextViewLayoutColor layoutColor =
          (CustomTextViewLayoutColor) findViewById(R.id.textView_FillColor);
      layoutColor.setTitle(getString(R.string.string_layer_fill_color));
      setVisibilityById(R.id.textView_BorderColor, View.VISIBLE);
      setVisibilityById(R.id.layoutSelect_FillTransparency, View.VISIBLE);
    }

    CustomCheckButton cbDisplayLabel =
        (CustomCheckButton) findViewById(R.id.checkButton_DisplayLabel);
    // Unchecking hides the field list and the label colour. saveResult then returns -1 as the
    // label index, whatever field is selected.
    cbDisplayLabel.setOnCheckedChangeListener(
        new CustomCheckButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(Button view, boolean isChecked) {
            setVisibilityById(
                R.id.layoutSelect_DisplayLabel, isChecked ? View.VISIBLE : View.GONE);
            setVisibilityById(R.id.textView_LabelColor, isChecked ? View.VISIBLE : View.GONE);
          }
        });

    // Checked exactly when a label index of 0 or more was passed in.
    cbDisplayLabel.setChecked((labelIndex >= 0));
  }

  private void saveResult() {
    Intent intent = new Intent();

    intent.putExtra("Position", getIntent().getIntExtra("Position", -1));
    intent.putExtra("BorderColor", NumberParser.parseInt(getTextById(R.id.textView_BorderColor)));
    intent.putExtra("LayerColor", NumberParser.parseInt(getTextById(R.id.textView_FillColor)));

    CustomTextViewLayoutSelect cbFillTransparency =
        (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_FillTransparency);
    intent.putExtra("FillTransparency", cbFillTransparency.getSelectedId());

    CustomTextViewLayoutSelect cbFieldName =
        (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_DisplayLabel);
    int nFieldIndex =
        getCheckedById(R.id.checkButton_DisplayLabel) ? cbFieldName.getSelectedId() : -1;
    intent.putExtra("LabelIndex", nFieldIndex);

    intent.putExtra("LabelColor", NumberParser.parseInt(getTextById(R.id.textView_LabelColor)));

    // 998 is the same result code the other screens in this package check before reading extras.
    setResult(998, intent);
    finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The layout must be set before initViews, because every findViewById call there depends on
    // it.
    setContentView(R.layout.activity_wfs_layer_config);
    initViews();
  }
}
