/*
 * Edits one electric survey function: its name, note, entity type, drawing style, attribute list
 * and two label attributes. The function is held in a CodeTable; attributeList mirrors its
 * attributes for the grid adapter and is rebuilt after each change. Attributes are added or
 * changed through DicAttributeEditActivity and the style through GisEntityStyleEditActivity, and
 * their results are merged back in onActivityResult. On confirm, the fields go back to the caller
 * as intent extras under result code 998, and Position is passed through unchanged so the caller
 * knows which entry was edited.
 */
package com.melvilor.survey.electric;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonGridBaseActivity;
import com.melvilor.base.custom.AttributeEntityAdapter;
import com.melvilor.base.widget.CustomEditTextLayout;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.gis.activity.DicAttributeEditActivity;
import com.melvilor.gis.style.GisEntityStyleEditActivity;
import com.melvilor.software.settings.SystemConfig;

import app.dict.io.AttrItem;
import app.dict.io.AttributeFactory;
import app.dict.io.CodeTable;
import app.dict.io.DefaultType;
import app.dict.io.ElectricAttributeInfo;
import app.dict.io.EnterType;
import app.cad.entity.EntityType;

import java.util.ArrayList;

public class ElectricEntityEditActivity extends CommonGridBaseActivity {
  /**
   * The function being edited; label indexes and attributes are read from it whenever the
   * selectors and grid are rebuilt.
   */
  private CodeTable entity = new CodeTable();

  /**
   * Handed to the adapter and refilled in place by reloadAttributes, so the adapter always sees
   * the same list object.
   */
  private ArrayList<AttrItem> attributeList = new ArrayList<>();

  @Override
  public void onItemClicked(int position) {
    // In batch selection mode a tap marks the row; otherwise it opens the attribute editor.
    if (selectionManager.isSelectionMode()) {
      selectionManager.toggleSelection(position);
    } else {
      editAttribute(position);
    }
  }

  @Override
  protected void setupAdapter() {
    setTitleText(getString(R.string.string_electric_survey_type));
    // The shared layout has a style row this screen does not use.
    setVisibilityById(R.id.linearLayout_Style, View.GONE);

    CustomInputView inputView = (CustomInputView) findViewById(R.id.inputViewCustom);
    // The name field is tied to the custom input view only once system settings are ready.
    if (inputView != null && SystemConfig.getInstance().isReady()) {
      bindInputView(R.id.editText_Name, inputView);
    }

    ((CustomEditTextLayout) (findViewById(R.id.editText_Name))).setLabel(getString(R.string.string_format_name));

    CustomTextViewLayoutSelect typeSelect = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_Type);
    EntityType[] listEnum = EntityType.class.getEnumConstants();
    // One entry per EntityType constant, each using the constant's value as its id so the listener
    // can map back with fromValue.
    for (int i = 0; i < listEnum.length; ++i) {
      EntityType type = listEnum[i];
      typeSelect.addLabelWithId(type.getName(), type.getValue());
    }
    // New functions start as points; edit mode changes this below.
    typeSelect.selectById(EntityType.ENTITY_TYPE_POINT.getValue());
    typeSelect.setOnItemSelectListener(new CustomTextViewLayoutSelect.OnItemSelectListener() {
      @Override
      public void onItemSelected(View view, String strName, int nId) {
        entity.setEntityType(EntityType.fromValue(nId));
        refreshPreview();
      }
    });

    setClickListenerById(R.id.event_style, new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = new Intent(ElectricEntityEditActivity.this, GisEntityStyleEditActivity.class);
        intent.putExtra("EntityType", entity.getEntityType().getValue());
        intent.putExtra("EntityStyle", entity.getEntityStyle());
        startActivityForResult(intent, R.id.event_style);
      }
    });

    Intent intent = getIntent();
    // In edit mode the caller's extras fill the entity and the name and remark fields.
    if (intent.getBooleanExtra("EditMode", false)) {
      entity.setName(intent.getStringExtra("Name"));
      entity.setNote(intent.getStringExtra("Note"));
      entity.setLabel1Index(intent.getIntExtra("Label1", -1));
      entity.setLabel2Index(intent.getIntExtra("Label2", -1));
      entity.setEntityStyle(intent.getByteArrayExtra("EntityStyle"));
      entity.setAttributes(intent.getByteArrayExtra("Attributes"));

      setTextById(R.id.editText_Name, entity.getName());
      setTextById(R.id.editText_Remark, entity.getNote());
      typeSelect.selectById(entity.getEntityType().getValue());
    } else {
      // A new function starts with two attributes, a required name and an optional remark, both
      // defaulting to the last value entered.
      ElectricAttributeInfo attr1 = new ElectricAttributeInfo();
      attr1.setName(AppHelper.getStringById(R.string.label_point_detail_name));
      attr1.setEnterType(EnterType.ENTER_TYPE_REQUIRED);
      attr1.setDefaultType(DefaultType.DEFAULT_TYPE_LAST);
      attr1.setLength(1);
      entity.addAttribute(attr1);

      AttrItem attr2 = new ElectricAttributeInfo();
      attr2.setName(AppHelper.getStringById(R.string.string_remark));
      attr2.setDefaultType(DefaultType.DEFAULT_TYPE_LAST);
      entity.addAttribute(attr2);

      // Label 1 shows the name attribute and label 2 the remark, matching the two attributes just
      // added.
      entity.setLabel1Index(0);
      entity.setLabel2Index(1);
    }

    refreshLabelSelectors();
    refreshPreview();

    try {
      if (selectionManager == null) {
        selectionManager = new AttributeEntityAdapter(this, this, attributeList);
      }
    } catch (Exception e) {
      e.printStackTrace();
      return;
    }
    gridView.setAdapter(selectionManager);
    // Runs after the adapter is set, since reloadAttributes clears its selection.
    reloadAttributes();
  }

  private void refreshLabelSelectors() {
    CustomTextViewLayoutSelect label1Select = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_Label1);
    CustomTextViewLayoutSelect label2Select = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_Label2);

    label1Select.clearItems();
    label2Select.clearItems();

    // Each selector starts with a none entry of id -1, then one entry per attribute whose id is
    // its index, so a stored label index of -1 means no label.
    label1Select.addLabelWithId(getString(R.string.string_none), -1);
    label2Select.addLabelWithId(getString(R.string.string_none), -1);
    for (int i = 0; i < entity.getFieldCount(); ++i) {
      label1Select.addLabelWithId(entity.getAttr(i).getName(), i);
      label2Select.addLabelWithId(entity.getAttr(i).getName(), i);
    }

    // If a stored index has no matching entry, what is shown depends on selectById.
    label1Select.selectById(entity.getLabel1Index());
    label2Select.selectById(entity.getLabel2Index());
  }

  private void reloadAttributes() {
    attributeList.clear();

    for (int i = 0; i < entity.getFieldCount(); ++i) {
      attributeList.add(entity.getAttr(i));
    }

    // Rows may have shifted, so no row stays highlighted.
    selectionManager.setSelectedPosition(-1);
  }

  @Override
  protected void onAddItem() {
    Intent intent = new Intent();
    intent.putExtra("EntityType", entity.getEntityType().getValue());
    // Both attribute-editor calls set this flag and send the entity type with it.
    intent.putExtra("ElectricData", true);
    intent.setClass(this, DicAttributeEditActivity.class);
    startActivityForResult(intent, R.id.button_Add);
  }

  @Override
  protected void shareItems() {
  }

  @Override
  protected void deleteItem(int position) {
    // Single deletes reuse the batch path so labels and the grid are refreshed the same way.
    ArrayList<Integer> listPosition = new ArrayList<>();
    listPosition.add(position);
    deleteItems(listPosition);
  }

  @Override
  public void onItemShare() {
  }

  @Override
  public void onItemEdit() {
    int selectedIndex = selectionManager.getSelectedPosition();
    if (selectedIndex < 0) {
      clearTextById(R.string.string_prompt_select_item);
      return;
    }
    editAttribute(selectedIndex);
  }

  private void editAttribute(int position) {
    if (position < 0) {
      return;
    }

    AttrItem attrItem = entity.getAttr(position);

    Intent intent = new Intent();
    intent.setClass(this, DicAttributeEditActivity.class);
    intent.putExtra("EditMode", true);
    intent.putExtra("ElectricData", true);
    intent.putExtra("EntityType", entity.getEntityType().getValue());
    intent.putExtra("Position", position);
    // The type code and serialized bytes let onActivityResult rebuild an attribute of the same
    // class; Position is sent back with the result.
    intent.putExtra("AttrType", attrItem.getAttributeType().getCode());
    intent.putExtra("ValueBytes", attrItem.toBytes());
    startActivityForResult(intent, R.id.button_Edit);
  }

  @Override
  protected void deleteItems(ArrayList<Integer> listPosition) {
    // The current label choices go to the entity first; removeAttribute then moves a label after a
    // removed attribute down by one and clears a label on it.
    CustomTextViewLayoutSelect label1Select = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_Label1);
    CustomTextViewLayoutSelect label2Select = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_Label2);
    entity.setLabel1Index(label1Select.getSelectedId());
    entity.setLabel2Index(label2Select.getSelectedId());
    // 从后向前删除
    for (int i = listPosition.size() - 1; i >= 0; --i) {
      entity.removeAttribute(listPosition.get(i));
    }
    // Labels are rebuilt from the updated indexes before the grid is refilled.
    refreshLabelSelectors();
    reloadAttributes();
  }

  @Override
  protected void importItems() {
  }

  @Override
  protected void exportItems() {
  }

  @Override
  protected void toggleBatchMode() {
  }

  @Override
  public void openItem(int position) {
  }

  @Override
  public void finish() {
    View inputView = findViewById(R.id.inputViewCustom);
    // While the custom input view is shown, a finish request only hides it, so back closes the
    // input view before the screen.
    if (inputView != null && inputView.getVisibility() == View.VISIBLE) {
      inputView.setVisibility(View.GONE);
    } else {
      super.finish();
    }
  }

  @Override
  protected void confirmSelection() {
    // A function needs a name and at least one attribute before it can be returned.
    if (isTextEmpty(R.id.editText_Name)) {
      clearTextById(R.string.string_prompt_input_name_error);
      return;
    }
    if (entity.getFieldCount() <= 0) {
      clearTextById(R.string.string_prompt_input_can_not_none);
      return;
    }

    CustomTextViewLayoutSelect label1Select = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_Label1);
    CustomTextViewLayoutSelect label2Select = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_Label2);

    Intent data = new Intent();
    // Echoes the caller's Position, -1 for a new function, so the list screen can find the entry
    // to update.
    data.putExtra("Position", getIntent().getIntExtra("Position", -1));
    data.putExtra("Name", getTextById(R.id.editText_Name));
    data.putExtra("Note", getTextById(R.id.editText_Remark));
    // Labels are read from the selectors, which may hold choices not yet copied into the entity.
    data.putExtra("Label1", label1Select.getSelectedId());
    data.putExtra("Label2", label2Select.getSelectedId());
    data.putExtra("EntityStyle", entity.getEntityStyle());
    data.putExtra("Attributes", entity.getAttributes());

    setResult(998, data);
    // Hiding the input view first makes the finish below close the screen rather than only hide
    // it.
    setVisibilityById(R.id.inputViewCustom, View.GONE);
    finish();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // 998 is the result code the attribute and style editors are checked against; other codes go
    // straight to the base class.
    if (resultCode == 998) {
      if (R.id.button_Add == requestCode || R.id.button_Edit == requestCode) {
        // The type code picks the attribute class and the bytes fill it, as sent in editAttribute;
        // a missing type code falls back to 0.
        AttrItem attrNew = AttributeFactory.fromCode(data.getIntExtra("AttrType", 0)).createItem();
        attrNew.fromBytes(data.getByteArrayExtra("ValueBytes"));

        if (R.id.button_Edit == requestCode) {
          final int nIndex = data.getIntExtra("Position", -1);
          entity.setAttribute(nIndex, attrNew);
        } else {
          entity.addAttribute(attrNew);

          // The attribute editor can ask for another add straight away, so the add screen opens
          // again.
          if (data.getBooleanExtra("NextItem", false)) {
            onAddItem();
          }
        }

        CustomTextViewLayoutSelect label1Select = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_Label1);
        CustomTextViewLayoutSelect label2Select = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_Label2);
        // refreshLabelSelectors rebuilds both selectors from the entity, so the user's current
        // choices are copied in first or they would be lost.
        entity.setLabel1Index(label1Select.getSelectedId());
        entity.setLabel2Index(label2Select.getSelectedId());

        refreshLabelSelectors();
        reloadAttributes();
      } else if (R.id.event_style == requestCode) {
        // A new style changes only the preview; returning here skips the base class handling.
        entity.setEntityStyle(data.getByteArrayExtra("EntityStyle"));
        refreshPreview();
        return;
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  protected int getLayoutId() {
    // Reuses the GIS entity edit layout.
    return R.layout.activity_gis_entity_edit;
  }

  private void refreshPreview() {
    LinearLayout previewLayout = (LinearLayout) findViewById(R.id.layout_preview);
    // The old preview is removed so the layout holds one view made from the current style.
    previewLayout.removeAllViews();
    previewLayout.addView(entity.getStyle().createView(this));
  }
}
