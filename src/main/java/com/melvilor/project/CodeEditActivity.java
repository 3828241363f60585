/*
 * Android screen for creating or editing one feature code. It holds a name, code, group, point
 * symbol and colour, optional auto-connection with layer, line colour, style and width, and a list
 * of custom attributes. The item being edited lives in the static editingItem, which the caller
 * may set before launch. Otherwise it comes from the "CodeValueItem" intent bytes, or is created
 * new. onCreate and onConfigurationChanged run initViews, which fills the selectable lists and
 * wires listeners, before loadCodeValue, which copies the item into those views. On OK or Next,
 * onClick validates the input and writes the views back into editingItem. It then returns result
 * 998 with the row "Position" and a "NextItem" flag. The attribute editor and the pickers report
 * back through onActivityResult.
 */
package com.melvilor.project;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.ColorPicker;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.NumberParser;
import com.melvilor.base.TextUtil;
import com.melvilor.base.widget.CustomCheckButton;
import com.melvilor.base.widget.CustomEventLayout;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomTextViewLayout;
import com.melvilor.base.widget.CustomTextViewLayoutColor;
import com.melvilor.base.widget.CustomTextViewLayoutLineStyle;
import com.melvilor.base.widget.CustomTextViewLayoutPointStyle;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.base.widget.CustomTextViewLayoutSelectCustom;
import com.melvilor.base.widget.CustomTextViewLayoutSelectEdit;
import com.melvilor.project.config.PointSurveyConfig;
import com.melvilor.project.data.CadDataManager;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.custom.AttributeCustomItem;
import com.melvilor.survey.custom.AttributeEntityEditActivity;

import app.cad.entity.CadBlockEntity;
import app.cad.entity.CadLayer;

import java.util.ArrayList;

public class CodeEditActivity
  extends CommonBaseActivity
  implements View.OnClickListener
{
  /**
   * Shared with the launching screen: loadCodeValue treats a non-null value as the item to edit,
   * and onClick writes the saved values into it before returning.
   */
  public static StyledFeature editingItem = null;
  
  /**
   * Working copy of the attributes, copied into editingItem.items only when the item is saved.
   */
  private AttributeCustomItem attributes = new AttributeCustomItem();
  
  private void initViews()
  {
    setClickListenerById(R.id.button_Next, this);
    setClickListenerById(R.id.button_OK, this);
    setClickListenerById(R.id.layoutSelect_Attributes, this);
    // The attributes row is shown only when the app feature is enabled; otherwise the layout's own
    // visibility stays.
    if (PointSurveyConfig.getInstance().isAppFeatureEnabled()) {
      setVisibilityById(R.id.layoutSelect_Attributes, View.VISIBLE);
    }
    CustomInputView inputViewCustom = (CustomInputView)findViewById(R.id.inputViewCustom);
    // The custom keyboard is bound to name and code only when its view exists and the system
    // config is ready.
    if ((inputViewCustom != null) && (SystemConfig.getInstance().isReady()))
    {
      bindInputView(R.id.editText_Name, inputViewCustom);
      bindInputView(R.id.editText_Code, inputViewCustom);
    }
    CustomCheckButton checkButton_AutoConnect = (CustomCheckButton)findViewById(R.id.checkButton_AutoConnect);
    checkButton_AutoConnect.setOnCheckedChangeListener(new CustomCheckButton.OnCheckedChangeListener()
    {
      public void onCheckedChanged(Button buttonView, boolean isChecked)
      {
        // 0 and 8 are View.VISIBLE and View.GONE, so unchecking auto-connect hides the connect
        // type, layer, line colour and line style rows together.
        CodeEditActivity.this.setVisibilityById(R.id.layoutSelect_ConnectType, isChecked ? 0 : 8);
        CodeEditActivity.this.setVisibilityById(R.id.layoutSelect_LayerName, isChecked ? 0 : 8);
        CodeEditActivity.this.setVisibilityById(R.id.textView_LineColor, isChecked ? 0 : 8);
        CodeEditActivity.this.setVisibilityById(R.id.linearLayout_LineStyle, isChecked ? 0 : 8);
      }
    });
    // If either point or line styles are unsupported, the style and colour rows are hidden, and
    // auto-connect is hidden and unchecked; loadCodeValue runs afterwards and sets the check state
    // from the item again.
    if ((!AppHelper.getConfig().isPointStyleSupported()) || (!AppHelper.getConfig().isLineStyleSupported()))
    {
      setVisibilityById(R.id.textView_PointStyle, 8);
      setVisibilityById(R.id.textView_SymbolColor, 8);
      checkButton_AutoConnect.setVisibility(8);
      checkButton_AutoConnect.setChecked(false);
    }
    CustomTextViewLayoutSelectCustom textLayoutSelect = (CustomTextViewLayoutSelectCustom)findViewById(R.id.layoutSelect_Group);
    // Id 0 is reserved for the "(no group)" label: loadCodeValue selects it for an empty group,
    // and onClick turns it back into an empty description.
    textLayoutSelect.addLabelWithId(TextUtil.format2("(%s)", new Object[] { getString(R.string.string_no_grouped) }), 0);
    textLayoutSelect.addLabels(getIntent().getStringArrayListExtra("GroupedArrayList"));
    CustomTextViewLayoutSelect textLayout_ConnectType = (CustomTextViewLayoutSelect)findViewById(R.id.layoutSelect_ConnectType);
    
    // Every connect type except TYPE_CONNECT_NULL is listed with its code as id, because "no
    // connection" is expressed by unchecking auto-connect, and onClick maps the selected id back
    // with fromCode.
    ConnectType[] types = (ConnectType[])ConnectType.class.getEnumConstants();
    for (int i = 0; i < types.length; i++)
    {
      ConnectType connectType = types[i];
      if (connectType != ConnectType.TYPE_CONNECT_NULL) {
        textLayout_ConnectType.addLabelWithId(connectType.getLabel(), connectType.getCode());
      }
    }
    CustomTextViewLayoutSelectCustom textLayoutSelect_LayerName = (CustomTextViewLayoutSelectCustom)findViewById(R.id.layoutSelect_LayerName);
    // The layer's index is used as its id, so the listener below can look the layer up again by
    // listIndex.
    for (int i = 0; i < CadDataManager.getInstance().getLayerCount(); i++) {
      textLayoutSelect_LayerName.addLabelWithId(CadDataManager.getInstance().getLayer(i).getTypeName(), i);
    }
    textLayoutSelect_LayerName.setOnItemSelectListener(new CustomTextViewLayoutSelect.OnItemSelectListener()
    {
      public void onItemSelected(View view, String itemText, int listIndex)
      {
        // Indices outside the current layer count are ignored rather than looked up.
        if ((listIndex < 0) || (listIndex >= CadDataManager.getInstance().getLayerCount())) {
          return;
        }
        CadLayer layer = CadDataManager.getInstance().getLayer(listIndex);
        if (layer != null) {
          // Choosing a layer copies that layer's type code into the line colour row, the same
          // default loadCodeValue applies to new items.
          CodeEditActivity.this.setTextById(R.id.textView_LineColor, String.valueOf(layer.getTypeCode()));
        }
      }
    });
    CustomTextViewLayoutSelectEdit lineWidth_Layout = (CustomTextViewLayoutSelectEdit)findViewById(R.id.textView_LineWidth);
    // The first entry is the localized "default" text, which stands for any width below 1e-4.
    String[] lineWidthStrings = { AppHelper.getStringById(R.string.string_default), "0.01", "0.02", "0.05", "0.1", "0.2", "0.5", "1.0" };
    
    lineWidth_Layout.clearValues();
    lineWidth_Layout.addValueArray(lineWidthStrings);
    
    CustomTextViewLayoutColor pointColor_Layout = (CustomTextViewLayoutColor)findViewById(R.id.textView_SymbolColor);
    pointColor_Layout.setOnColorChangeListener(new ColorPicker.OnColorChangeListener()
    {
      public void onColorChanged(int layoutId, int color)
      {
        CustomTextViewLayoutPointStyle pointStyle_Layout = (CustomTextViewLayoutPointStyle)CodeEditActivity.this.findViewById(R.id.textView_PointStyle);
        // Keeps the point symbol preview in the picked symbol colour.
        pointStyle_Layout.setPointColor(color);
      }
    });
    CustomTextViewLayoutColor lineColor_Layout = (CustomTextViewLayoutColor)findViewById(R.id.textView_LineColor);
    lineColor_Layout.setOnColorChangeListener(new ColorPicker.OnColorChangeListener()
    {
      public void onColorChanged(int layoutId, int color)
      {
        CustomTextViewLayoutLineStyle lineStyle_Layout = (CustomTextViewLayoutLineStyle)CodeEditActivity.this.findViewById(R.id.textView_LineStyle);
        // Keeps the line style preview in the picked line colour.
        lineStyle_Layout.setLineColor(color);
      }
    });
  }
  
  private void loadCodeValue()
  {
    String selectGroup = "";
    // Rebuilt on each load from the item's items, so reloading after a configuration change does
    // not add entries twice.
    attributes = new AttributeCustomItem();
    if (editingItem != null)
    {
      // Edit mode: the title becomes "edit" and Next is hidden, so only OK can save.
      setTitleText(getString(R.string.button_edit));
      setVisibilityById(R.id.button_Next, 8);
      selectGroup = editingItem.description;
      for (int i = 0; i < editingItem.items.size(); i++) {
        attributes.addEntry(editingItem.items.get(i));
      }
    }
    else
    {
      editingItem = new StyledFeature();
      
      byte[] codeItem = getIntent().getByteArrayExtra("CodeValueItem");
      if ((codeItem != null) && (codeItem.length > 0))
      {
        // An item passed as bytes is also edited rather than added, so Next is hidden here too.
        editingItem.fromBytes(codeItem);
        setVisibilityById(R.id.button_Next, 8);
        selectGroup = editingItem.description;
        for (int i = 0; i < editingItem.items.size(); i++) {
          attributes.addEntry(editingItem.items.get(i));
        }
      }
      else
      {
        selectGroup = getIntent().getStringExtra("SelectGroup");
      }
    }
    CustomTextViewLayoutSelectCustom layoutSelect_Group = (CustomTextViewLayoutSelectCustom)findViewById(R.id.layoutSelect_Group);
    // An empty group selects the reserved "(no group)" id 0; otherwise the group name is matched
    // as text.
    if (selectGroup.isEmpty()) {
      layoutSelect_Group.selectById(0);
    } else {
      layoutSelect_Group.acceptText(selectGroup);
    }
    // A new item without a layer name takes the current CAD layer's name and type code as its
    // layer and line colour.
    if (editingItem.label.isEmpty())
    {
      CadLayer layer = CadDataManager.getInstance().getCurrentLayer();
      editingItem.label = layer.getTypeName();
      editingItem.fillColor = layer.getTypeCode();
    }
    CustomTextViewLayoutPointStyle pointStyleLayout = (CustomTextViewLayoutPointStyle)findViewById(R.id.textView_PointStyle);
    // The point symbol colour is stored in lineColor and the connecting line's colour in
    // fillColor; onClick writes them back the same way.
    pointStyleLayout.setPointColor(editingItem.lineColor);
    pointStyleLayout.setEntityCadBlock(editingItem.pen);
    
    setTextById(R.id.editText_Name, editingItem.name);
    setTextById(R.id.editText_Code, editingItem.code);
    setTextById(R.id.textView_SymbolColor, String.valueOf(editingItem.lineColor));
    setCheckedById(R.id.checkButton_AutoConnect, editingItem.connectType != ConnectType.TYPE_CONNECT_NULL);
    
    CustomTextViewLayoutSelect layoutSelect_ConnectType = (CustomTextViewLayoutSelect)findViewById(R.id.layoutSelect_ConnectType);
    layoutSelect_ConnectType.setOnItemSelectListener(new CustomTextViewLayoutSelect.OnItemSelectListener()
    {
      public void onItemSelected(View view, String itemText, int listIndex)
      {
        ConnectType connectType = ConnectType.fromCode(listIndex);
        // Line style and width rows are shown only for TYPE_CONNECT_LINE and
        // TYPE_CONNECT_POLYLINE, with listIndex read as a connect-type code.
        CodeEditActivity.this.setVisibilityById(R.id.textView_LineStyle, (connectType == ConnectType.TYPE_CONNECT_LINE) || (connectType == ConnectType.TYPE_CONNECT_POLYLINE) ? 0 : 8);
        CodeEditActivity.this.setVisibilityById(R.id.textView_LineWidth, (connectType == ConnectType.TYPE_CONNECT_LINE) || (connectType == ConnectType.TYPE_CONNECT_POLYLINE) ? 0 : 8);
      }
    });
    layoutSelect_ConnectType.selectById(editingItem.connectType.getCode());
    setTextById(R.id.layoutSelect_LayerName, editingItem.label);
    setTextById(R.id.textView_LineColor, String.valueOf(editingItem.fillColor));
    CustomTextViewLayoutLineStyle lineStyleLayout = (CustomTextViewLayoutLineStyle)findViewById(R.id.textView_LineStyle);
    lineStyleLayout.setLineColor(editingItem.fillColor);
    // The item's level field holds the line style.
    lineStyleLayout.setLineStyle(editingItem.level);
    
    CustomEventLayout attributeLayout = (CustomEventLayout)findViewById(R.id.layoutSelect_Attributes);
    attributeLayout.setValueText(attributes.getEntryCount() > 0 ? String.valueOf(attributes.getEntryCount()) : getString(R.string.string_none));
    
    CustomTextViewLayoutSelectEdit lineWidth_Layout = (CustomTextViewLayoutSelectEdit)findViewById(R.id.textView_LineWidth);
    // scale is the line width in metres. Below 1e-4 it shows as "default" with no unit; otherwise
    // it is converted to the project length unit. For example, scale 0 shows "default". Exactly
    // 1e-4 is formatted as a number but with the unit hidden, because neither comparison is strict
    // on both sides.
    lineWidth_Layout.setUnitVisible(editingItem.scale > 1.0E-4D);
    if (editingItem.scale < 1.0E-4D) {
      lineWidth_Layout.acceptText(AppHelper.getStringById(R.string.string_default));
    } else {
      lineWidth_Layout.acceptText(TextUtil.formatDoubleAuto(ProjectManager.getInstance().getLengthUnit().fromMeters(editingItem.scale), true));
    }
  }
  
  public void finish()
  {
    View inputViewCustom = findViewById(R.id.inputViewCustom);
    // While the custom keyboard is visible, finishing only hides it, so the first back press
    // closes the keyboard instead of the screen.
    if ((inputViewCustom != null) && (inputViewCustom.getVisibility() == 0))
    {
      inputViewCustom.setVisibility(8);
      return;
    }
    super.finish();
  }
  
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // The line width row's request code is first translated through lookupMappedValue; the other
    // requests use the view id itself as request code.
    if (CustomTextViewLayout.lookupMappedValue(requestCode) == R.id.textView_LineWidth)
    {
      CustomTextViewLayoutSelectEdit layout = (CustomTextViewLayoutSelectEdit)findViewById(R.id.textView_LineWidth);
      // A width under 1e-4 is replaced by the "default" text, and the unit is shown only for a
      // larger value.
      if (layout.getUnitDoubleValue() < 1.0E-4D) {
        layout.acceptText(AppHelper.getStringById(R.string.string_default));
      }
      layout.setUnitVisible(layout.getUnitDoubleValue() > 1.0E-4D);
    }
    else if (requestCode == R.id.textView_PointStyle)
    {
      if (data == null) {
        return;
      }
      CustomTextViewLayoutPointStyle pointStyleLayout = (CustomTextViewLayoutPointStyle)findViewById(R.id.textView_PointStyle);
      
      CadBlockEntity entity = pointStyleLayout.getEntityCadBlock();
      // The picked block's name fills the code field only when the user has not typed a code yet.
      if ((entity != null) && (isTextEmpty(R.id.editText_Code))) {
        setTextById(R.id.editText_Code, entity.getName());
      }
    }
    else if (requestCode == R.id.layoutSelect_Attributes)
    {
      if (data == null) {
        return;
      }
      // The attribute editor returns the whole edited list as bytes, which replaces the working
      // copy.
      attributes.fromBytes(data.getByteArrayExtra("AttributeCustomItem"));
      CustomEventLayout attributeCustomLayout = (CustomEventLayout)findViewById(R.id.layoutSelect_Attributes);
      attributeCustomLayout.setValueText(attributes.getEntryCount() > 0 ? String.valueOf(attributes.getEntryCount()) : getString(R.string.string_none));
    }
  }
  
  public void onClick(View v)
  {
    switch (v.getId())
    {
    // Next and OK share one save path; the only difference is the "NextItem" flag in the result.
    case R.id.button_Next: 
    case R.id.button_OK: 
      // Nothing happens if name or code is empty.
      if ((isTextEmpty(R.id.editText_Name)) || (isTextEmpty(R.id.editText_Code))) {
        break;
      }
      ArrayList<String> codeValueItems = getIntent().getStringArrayListExtra("CodeValueItems");
      // A code that is already used is rejected only when it differs from the item's current code.
      // For example, with codes [A, B], editing A and typing B is rejected, while keeping A
      // passes.
      if ((codeValueItems != null) && (!editingItem.code.equals(getTextById(R.id.editText_Code))) && (codeValueItems.contains(getTextById(R.id.editText_Code))))
      {
        clearTextById(R.string.string_prompt_input_existed);
        return;
      }
      String name = getTextById(R.id.editText_Name);
      String code = getTextById(R.id.editText_Code);
      // names and codes must not contain a comma
      if ((name.indexOf(44) >= 0) || (code.indexOf(44) >= 0))
      {
        clearTextById(R.string.string_prompt_name_error);
      }
      else
      {
        editingItem.name = name;
        editingItem.code = code;
        CustomTextViewLayoutSelectCustom layoutSelect_Group = (CustomTextViewLayoutSelectCustom)findViewById(R.id.layoutSelect_Group);
        // Selected id 0 is "(no group)" and is stored as an empty description.
        if (layoutSelect_Group.getSelectedId() == 0) {
          editingItem.description = "";
        } else {
          editingItem.description = layoutSelect_Group.getText();
        }
        editingItem.width = 0;
        
        CustomTextViewLayoutPointStyle pointStyleLayout = (CustomTextViewLayoutPointStyle)findViewById(R.id.textView_PointStyle);
        
        editingItem.pen = pointStyleLayout.getEntityCadBlock();
        editingItem.lineColor = NumberParser.parseInt(getTextById(R.id.textView_SymbolColor));
        if (!getCheckedById(R.id.checkButton_AutoConnect))
        {
          editingItem.connectType = ConnectType.TYPE_CONNECT_NULL;
        }
        else
        {
          CustomTextViewLayoutSelect layoutSelect_ConnectType = (CustomTextViewLayoutSelect)findViewById(R.id.layoutSelect_ConnectType);
          
          editingItem.connectType = ConnectType.fromCode(layoutSelect_ConnectType.getSelectedId());
        }
        editingItem.label = getTextById(R.id.layoutSelect_LayerName);
        editingItem.fillColor = NumberParser.parseInt(getTextById(R.id.textView_LineColor));
        editingItem.level = NumberParser.parseInt(getTextById(R.id.textView_LineStyle));
        // A visible width row is converted from the project unit to metres; a hidden one stores 0,
        // which loadCodeValue shows as "default".
        if (getVisibilityById(R.id.textView_LineWidth) == 0) {
          editingItem.scale = ProjectManager.getInstance().getLengthUnit().toMeters(NumberParser.parseDouble(getTextById(R.id.textView_LineWidth)));
        } else
          editingItem.scale = 0.0D;
        // The item's attributes are replaced, not merged, with the working copy.
        editingItem.items.clear();
        for (int i = 0; i < attributes.getEntryCount(); i++) {
          editingItem.items.add(attributes.getEntry(i));
        }
        Intent intent = new Intent();
        // The caller's row position is echoed back, or -1 when none was given.
        intent.putExtra("Position", getIntent().getIntExtra("Position", -1));
        intent.putExtra("NextItem", v.getId() == R.id.button_Next);
        
        // The keyboard is hidden first because finish() would otherwise only hide it and keep the
        // screen open.
        setVisibilityById(R.id.inputViewCustom, 8);
        setResult(998, intent);
        finish();
      }
      break;
    case R.id.layoutSelect_Attributes: 
      // The current attributes go to the editor as bytes; the row id doubles as the request code
      // matched in onActivityResult.
      Intent intentRequestFile = new Intent(this, AttributeEntityEditActivity.class);
      intentRequestFile.putExtra("EditMode", true);
      intentRequestFile.putExtra("CodeAttribute", true);
      intentRequestFile.putExtra("AttributeCustomItem", attributes.toBytes());
      startActivityForResult(intentRequestFile, R.id.layoutSelect_Attributes);
    }
  }
  
  public void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
    
    // The locale is reapplied before the layout is inflated again, so the rebuilt views use the
    // configured language.
    SystemConfig.getInstance().getLanguageType().applyLocale(this);
    

    setContentView(R.layout.activity_code_edit);
    initViews();
    // editingItem is already set by the first load, so this reload copies the item's stored fields
    // back into the views, replacing any unsaved text.
    loadCodeValue();
  }
  
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    
    setContentView(R.layout.activity_code_edit);
    initViews();
    // initViews must run before loadCodeValue, because loadCodeValue selects groups, connect types
    // and layers by the ids that initViews adds.
    loadCodeValue();
  }
}
