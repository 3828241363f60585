/*
 * Edits one CAD block symbol and returns it to the caller as bytes. The block comes from the
 * "EntityCadBlock" intent extra, or starts empty when that extra is absent. The SymbolEntityView
 * draws the block and reports mode and data changes back through onViewModeChanged and
 * onDataChanged. Those callbacks swap between the bottom tool menu and the function panel, where
 * the user types text, length, angle or count values into the entity being drawn. Creation and
 * each configuration change rebuild the layout and then run bindEvents before loadEntityData. OK
 * writes the name, serializes the block and finishes with result code 998.
 */
package com.melvilor.project;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.NumberParser;
import com.melvilor.base.widget.ColorPickerView;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomItemListLayout;
import com.melvilor.base.widget.CustomListItemRow;
import com.melvilor.base.widget.CustomToolMenuHorizontal;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.base.widget.ToolMenuClickListener;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.display.FunctionType;

import app.cad.entity.AngleElement;
import app.cad.entity.BaseElement;
import app.cad.entity.BoundedEntity;
import app.cad.entity.CadBlockEntity;
import app.cad.entity.CountElement;
import app.cad.entity.ElementType;
import app.cad.entity.LengthElement;
import app.cad.entity.TextElement;
import app.map.MapTransform;

public class SymbolEntityEditActivity extends CommonBaseActivity
    implements View.OnClickListener, ToolMenuClickListener, SymbolEntityView.EditListener {

  /**
   * Block being edited. It starts empty for a new symbol, is replaced from the intent bytes at
   * most once, is handed to the view on every loadEntityData, and is serialized when OK succeeds.
   */
  public CadBlockEntity entityCadBlock = new CadBlockEntity();
  /**
   * Guards the one-time ViewStub inflation of the draw menu. onConfigurationChanged resets it
   * because the new content view carries a fresh, uninflated stub.
   */
  private boolean functionMenuInflated = false;
  /**
   * Makes the intent bytes load only once. A configuration change reruns loadEntityData, and this
   * flag keeps the in-memory edits instead of reloading the original block.
   */
  private boolean entityDataLoaded = false;

  /** 选择功能 */
  private void applyFunction(FunctionType type) {
    // Hands the chosen draw type to the view, which starts a new entity. It is reached from the
    // tool-menu id range and from the draw menu's item clicks.
    final SymbolEntityView symbolEntityView =
        findViewById(R.id.symbolEntityView);
    symbolEntityView.createEntity(type);
  }

  /**
   * Looks views up by id, so it must run after setContentView. It is called again after each
   * configuration change to wire the new views.
   */
  private void bindEvents() {
    setClickListenerById(R.id.button_Cancel, this);
    setClickListenerById(R.id.button_OK, this);
    setClickListenerById(R.id.button_function_value_ok, this);
    setClickListenerById(R.id.button_function_cancel, this);
    setClickListenerById(R.id.button_function_undo, this);
    setClickListenerById(R.id.button_function_finish, this);

    final CustomInputView inputViewCustom = findViewById(R.id.inputViewCustom);
    // The custom on-screen input is attached to the name and value fields only when the layout
    // contains it and SystemConfig reports ready; otherwise the fields keep the default keyboard.
    if (inputViewCustom != null && SystemConfig.getInstance().isReady()) {
      bindInputView(R.id.editText_Name, inputViewCustom);
      bindInputView(R.id.text_function_value, inputViewCustom);
    }

    // Both this row and the color text open the picker preloaded with the block color, not the
    // color of the entity being edited.
    setClickListenerById(
        R.id.linearLayout_LayerColor,
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            ColorPickerView colorPickerView = (ColorPickerView) findViewById(R.id.colorPickerView);
            colorPickerView.setColor(entityCadBlock.getColor());

            setVisibilityById(R.id.linearLayout_ColorPickerView, View.VISIBLE);
          }
        });

    setClickListenerById(
        R.id.textView_Color,
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            ColorPickerView colorPickerView = (ColorPickerView) findViewById(R.id.colorPickerView);
            colorPickerView.setColor(entityCadBlock.getColor());

            setVisibilityById(R.id.linearLayout_ColorPickerView, View.VISIBLE);
          }
        });

    ColorPickerView colorPickerView = (ColorPickerView) findViewById(R.id.colorPickerView);
    colorPickerView.setOnColorChangedListener(
        new ColorPickerView.ColorChangeListener() {
          @Override
          public void onColorConfirmed() {
            ColorPickerView colorPickerView =
                (ColorPickerView) findViewById(R.id.colorPickerView);
            // The color is shown as its decimal int, so opaque red 0xFFFF0000 appears as -65536.
            setTextById(R.id.textView_Color, String.valueOf(colorPickerView.getColor()));

            setVisibilityById(R.id.linearLayout_ColorPickerView, View.GONE);

            ColorPickerView layerColorPickerView = (ColorPickerView) findViewById(R.id.layerColorPickerView);
            layerColorPickerView.setColor(colorPickerView.getColor());

            SymbolEntityView symbolEntityView = findViewById(R.id.symbolEntityView);
            BoundedEntity boundedEntity = symbolEntityView.getEditEntityObject();
            // With no entity under edit, the chosen color becomes the whole block's color.
            if(null == boundedEntity) {
              entityCadBlock.setColor(colorPickerView.getColor());
            }
            else {
              // The block color is stored as 0 on the entity, meaning "inherit from block"
              if(entityCadBlock.getColor() == colorPickerView.getColor()) {
                boundedEntity.setColor(0);
              }
              else {
                boundedEntity.setColor(colorPickerView.getColor());
              }
            }

            // Redraws so the new block or entity color shows at once.
            symbolEntityView.invalidate();
          }

          @Override
          public void onColorChanged(int newColor) {
          }
        });

    setClickListenerById(
        R.id.linearLayout_ColorPickerView,
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            setVisibilityById(R.id.linearLayout_ColorPickerView, View.GONE);
          }
        });

    // Starts in idle mode so the bottom menu gets its draw and zoom-all items and the function
    // panel stays hidden.
    onViewModeChanged(SymbolEntityView.MODE_IDLE);
  }

  /** 加载Entity内容 */
  private void loadEntityData() {
    // The title switches to the edit label only when bytes are present; a new symbol keeps the
    // layout's own title and an empty block.
    byte[] data = getIntent().getByteArrayExtra("EntityCadBlock");
    if (data != null) {
      setTitleText(getString(R.string.button_edit));

      if (!entityDataLoaded) {
        entityCadBlock.loadFromBytes(data);
        entityDataLoaded = true;
      }
    }

    setTextById(R.id.editText_Name, entityCadBlock.getName());
    SymbolEntityView symbolEntityView =
        findViewById(R.id.symbolEntityView);
    // Registering this activity as listener is what drives onViewModeChanged and onDataChanged as
    // the user draws.
    symbolEntityView.setEditListener(this);
    symbolEntityView.setEntityCadBlock(entityCadBlock);

    setTextById(R.id.textView_Color, String.valueOf(entityCadBlock.getColor()));

    ColorPickerView layerColorPickerView = (ColorPickerView) findViewById(R.id.layerColorPickerView);
    layerColorPickerView.setColor(entityCadBlock.getColor());
  }

  /**
   * Builds one element of the edited entity's type from the value field and appends it. It returns
   * true without doing anything when no entity is under edit, which lets OK proceed, and false
   * only when the field is empty, after showing the prompt.
   */
  private boolean applyFunctionValue() {
    SymbolEntityView symbolEntityView =
            findViewById(R.id.symbolEntityView);

    BoundedEntity boundedEntity = symbolEntityView.getEditEntityObject();
    if (null == boundedEntity) return true;

    ElementType elementType = boundedEntity.getElementType();

    BaseElement pointObservation = null;

    if (elementType == ElementType.ELEMENT_TYPE_TEXT) {
      pointObservation = new TextElement();
      ((TextElement) pointObservation).label = getTextById(R.id.text_function_value);
      if (((TextElement) pointObservation).label.isEmpty()) {
        clearText(getString(R.string.string_prompt_input_can_not_none));
        return false;
      }

      ((TextElement) pointObservation).height =
          MapTransform.getInstance().toMapLengthY(AppHelper.spToPx(this, 14));
    } else if (elementType == ElementType.ELEMENT_TYPE_LENGTH) {
      String strValue = getTextById(R.id.text_function_value);
      if (strValue.isEmpty()) {
        clearText(getString(R.string.string_prompt_input_can_not_none));
        return false;
      }

      pointObservation = new LengthElement();
      ((LengthElement) pointObservation).length = NumberParser.parseDouble(strValue);
    } else if (elementType == ElementType.ELEMENT_TYPE_ANGLE) {
      String strValue = getTextById(R.id.text_function_value);
      if (strValue.isEmpty()) {
        clearText(getString(R.string.string_prompt_input_can_not_none));
        return false;
      }

      pointObservation = new AngleElement();
      ((AngleElement) pointObservation).angle = NumberParser.parseDouble(strValue);
    } else if (elementType == ElementType.ELEMENT_TYPE_NUMBER) {
      String strValue = getTextById(R.id.text_function_value);
      if (strValue.isEmpty()) {
        clearText(getString(R.string.string_prompt_input_can_not_none));
        return false;
      }

      pointObservation = new CountElement();
      ((CountElement) pointObservation).count = NumberParser.parseInt(strValue);
    }

    boundedEntity.addElement(pointObservation);

    // The element count changed, so the undo, finish and info state are refreshed before the
    // redraw.
    onDataChanged();
    symbolEntityView.invalidate();

    return true;
  }

  @Override
  public void onViewModeChanged(int viewMode) {
    BoundedEntity boundedEntity =
        ((SymbolEntityView)findViewById(R.id.symbolEntityView)).getEditEntityObject();
    ColorPickerView colorPickerView = (ColorPickerView) findViewById(R.id.layerColorPickerView);
    if(null == boundedEntity || boundedEntity.getColor() == 0) {
      colorPickerView.setColor(entityCadBlock.getColor());
    }
    else {
      colorPickerView.setColor(boundedEntity.getColor());
    }

    setVisibilityById(R.id.linearLayout_MenuBottom, viewMode == SymbolEntityView.MODE_EDITING_NEW ? View.GONE : View.VISIBLE);
    setVisibilityById(R.id.linearLayout_Function, viewMode == SymbolEntityView.MODE_EDITING_NEW ? View.VISIBLE : View.GONE);

    if (viewMode == SymbolEntityView.MODE_EDITING_NEW) {
      // 编辑点
      setTextById(R.id.text_function_value, "");
      if (boundedEntity != null) {
        // The entity sub type is used directly as a drawable resource id for the info icon.
        setFunctionInfoIcon(boundedEntity.getSubType());
      }
      onDataChanged();
    } else {
      // 非编辑模式
      CustomToolMenuHorizontal toolMenu =
          (CustomToolMenuHorizontal) findViewById(R.id.tool_menu_bottom);
      toolMenu.setToolMenuClickListener(this);
      // Clearing first stops repeated mode changes from stacking duplicate menu items.
      toolMenu.clearItems();
      // An existing entity gets zoom-all and delete; idle mode gets draw and zoom-all.
      if(viewMode == SymbolEntityView.MODE_EDITING_EXISTING) {
        toolMenu.addItem(FunctionType.FUNCTION_TYPE_ZOOM_ALL);
        toolMenu.addItem(FunctionType.FUNCTION_TYPE_DELETE);
      }
      else {
        toolMenu.addItem(FunctionType.FUNCTION_TYPE_CAD_DRAW);
        toolMenu.addItem(FunctionType.FUNCTION_TYPE_ZOOM_ALL);
      }

      toolMenu.refresh();
    }
  }

  /**
   * Puts the icon on the left of the info text, scaled to a 40dp square. Any failure, such as an
   * id that is not a drawable resource, removes the icon instead of crashing.
   */
  private void setFunctionInfoIcon(int iconResID) {
    TextView functionTitle = (TextView) findViewById(R.id.text_function_info);

    try {
      Drawable drawable = getResources().getDrawable(iconResID);

      // At a density of 2.0, 40dp becomes 80 pixels.
      int nImageSize = (int) AppHelper.dpToPx(this, 40);
      drawable.setBounds(0, 0, nImageSize, nImageSize);

      functionTitle.setCompoundDrawables(drawable, null, null, null);
    } catch (Exception e) {
      functionTitle.setCompoundDrawables(null, null, null, null);
    }
  }

  /**
   * Sets the keyboard for the element type and clears leftover text that the new type cannot
   * parse. For example, "abc" from a text entry is cleared when a length is next, and "3.5" stays
   * for an angle but is cleared for a count because Integer.valueOf rejects it.
   */
  private void updateFunctionInputType(ElementType elementType) {
    EditText editTextCtrl = (EditText) findViewById(R.id.text_function_value);
    String strValue = editTextCtrl.getText().toString();

    switch (elementType) {
      case ELEMENT_TYPE_TEXT:
        editTextCtrl.setVisibility(View.VISIBLE);
        editTextCtrl.setInputType(InputType.TYPE_CLASS_TEXT);
        break;

      case ELEMENT_TYPE_LENGTH:
      case ELEMENT_TYPE_ANGLE:
        editTextCtrl.setVisibility(View.VISIBLE);
        editTextCtrl.setInputType(
            InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        try {
          // Empty text also throws NumberFormatException here, which only resets an already empty
          // field.
          Double.valueOf(strValue);
        } catch (NumberFormatException e) {
          editTextCtrl.setText("");
        }
        break;

      case ELEMENT_TYPE_NUMBER:
        editTextCtrl.setVisibility(View.VISIBLE);
        editTextCtrl.setInputType(InputType.TYPE_CLASS_NUMBER);
        try {
          Integer.valueOf(strValue);
        } catch (NumberFormatException e) {
          editTextCtrl.setText("");
        }
        break;

      default:
        // Element types that take no typed value hide the field.
        editTextCtrl.setVisibility(View.GONE);
        editTextCtrl.setInputType(InputType.TYPE_CLASS_TEXT);
        break;
    }

    // The value OK button copies the field's visibility, so it shows only when there is something
    // to submit.
    setVisibilityById(R.id.button_function_value_ok, editTextCtrl.getVisibility());
  }

  @Override
  public void onDataChanged() {
    BoundedEntity boundedEntity =
        ((SymbolEntityView)findViewById(R.id.symbolEntityView)).getEditEntityObject();
    if (null != boundedEntity) {
      setVisibilityById(R.id.linearLayout_FunctionValue, View.VISIBLE);

      updateFunctionInputType(boundedEntity.getElementType());

      if (boundedEntity.isReady()) {
        setVisibilityById(R.id.button_function_finish, View.VISIBLE);
      } else {
        setVisibilityById(R.id.button_function_finish, View.GONE);
      }

      if (boundedEntity.getElementCount() > 0) {
        setVisibilityById(R.id.button_function_undo, View.VISIBLE);
      } else {
        setVisibilityById(R.id.button_function_undo, View.GONE);
      }

      if(boundedEntity.isValid2()) {
        setTextById(R.id.text_function_info, getString(R.string.cad_entity_state_finish));
      }
      else {
        // Replacing the text leaves the compound-drawable icon set by setFunctionInfoIcon in
        // place.
        setTextById(R.id.text_function_info, boundedEntity.getDescription(this));
      }
    } else {
      setVisibilityById(R.id.linearLayout_FunctionValue, View.GONE);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  private void exitActivity() {
    // Calls the base finish directly, skipping the overridden finish below with its back-step and
    // save-prompt logic.
    super.finish();
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.button_Cancel:
        exitActivity();
        break;

      case R.id.button_OK: {
        // A name is required; OK stops here with a prompt when it is empty.
        if (isTextEmpty(R.id.editText_Name)) {
          clearTextById(R.string.string_prompt_input_name_null);
          return;
        }

        // A pending typed value is applied first; an empty value aborts the save so nothing is
        // returned half-entered.
        if (!applyFunctionValue()) {
          return;
        }

        entityCadBlock.setName(getTextById(R.id.editText_Name));

        Intent intent = new Intent();

        {
          // Position is echoed back unchanged, or -1 when the caller did not send one.
          intent.putExtra("Position", getIntent().getIntExtra("Position", -1));
          intent.putExtra("EntityCadBlock", entityCadBlock.toBytes());
        }

        // 998 is not RESULT_OK (-1), so the receiving side has to test for 998 itself.
        setResult(998, intent);

        exitActivity();
      } break;

      case R.id.button_function_value_ok: {
        // The result is ignored here: on empty input the prompt is shown and the panel stays as it
        // is.
        applyFunctionValue();
      } break;

      case R.id.button_function_undo: {
        final SymbolEntityView symbolEntityView = findViewById(R.id.symbolEntityView);
        symbolEntityView.undoEdit();
      }
      break;

      case R.id.button_function_finish: {
        final SymbolEntityView symbolEntityView = findViewById(R.id.symbolEntityView);
        symbolEntityView.commitEditEntity();
      }
      break;

      case R.id.button_function_cancel:
        {
          final SymbolEntityView symbolEntityView = findViewById(R.id.symbolEntityView);
          symbolEntityView.cancelEditing();
        }
        break;

      default:
        break;
    }
  }

  @Override
  public void finish() {
    final View inputViewCustom = findViewById(R.id.inputViewCustom);
    if (inputViewCustom != null && inputViewCustom.getVisibility() == View.VISIBLE) {
      inputViewCustom.setVisibility(View.GONE);
      return;
    }

    final SymbolEntityView symbolEntityView = findViewById(R.id.symbolEntityView);
    if (symbolEntityView.getViewMode() == SymbolEntityView.MODE_EDITING_NEW) {
      symbolEntityView.cancelEditing();
    } else if (symbolEntityView.getViewMode() != SymbolEntityView.MODE_IDLE) {
      symbolEntityView.commitEditEntity();
    } else if (symbolEntityView.isModified()) {
      MessageDialog messageDialog =
          new MessageDialog(
              this, R.string.string_prompt, R.string.string_prompt_data_change_cinfirm_save, R.string.button_save, R.string.button_no);
      messageDialog.setListener(
          new MessageDialog.OnButtonClickListener() {

            @Override
            public void onPositiveClick(View view, DialogInterface dialog, int which) {
              // Saving goes through the OK handler, so its name and value checks still apply, and
              // a failed check leaves the activity open.
              onClick(findViewById(R.id.button_OK));
            }

            @Override
            public void onNegativeClick(View view, DialogInterface dialog, int which) {
              exitActivity();
            }
          });
      messageDialog.show();
    } else {
      exitActivity();
    }
  }

  @Override
  public void onToolMenuClick(View view, int itemId) {
    if (itemId == FunctionType.FUNCTION_TYPE_CAD_DRAW_SETTING.getId()) {
      // The draw settings item has no action here
    } else if (itemId == FunctionType.FUNCTION_TYPE_ZOOM_ALL.getId()) {
      final SymbolEntityView symbolEntityView = findViewById(R.id.symbolEntityView);
      symbolEntityView.fitViewToBlock();
    } else if (itemId == FunctionType.FUNCTION_TYPE_DELETE.getId()) {
      final SymbolEntityView symbolEntityView = findViewById(R.id.symbolEntityView);
      symbolEntityView.removeEditEntity();
    } else if (itemId == FunctionType.FUNCTION_TYPE_DETAILS.getId()) {
      final SymbolEntityView symbolEntityView = findViewById(R.id.symbolEntityView);
    } else if (itemId > FunctionType.FUNCTION_TYPE_CAD_DRAW.getId()
        && itemId < FunctionType.FUNCTION_TYPE_CAD_DRAW_SETTING.getId()) {
      applyFunction(FunctionType.fromId(itemId));
    } else if (itemId == FunctionType.FUNCTION_TYPE_CAD_DRAW.getId()) {
      // Once inflated, a ViewStub leaves the hierarchy and this lookup returns null, so the flag
      // and the null check both prevent a second inflate.
      ViewStub viewStubWaypoint = (ViewStub) findViewById(R.id.view_stub_function_menu);
      if (null != viewStubWaypoint && !functionMenuInflated) {
        functionMenuInflated = true;
        viewStubWaypoint.inflate();
      }

      View menuLayout = findViewById(R.id.layout_menu_content);
      // Returns quietly if the inflated layout lacks the menu content.
      if (null == menuLayout) {
        return;
      }

      if (menuLayout.getVisibility() != View.VISIBLE) {
        final BoundedEntity boundedEntity =
            ((SymbolEntityView) findViewById(R.id.symbolEntityView)).getEditEntityObject();
        // The draw menu is not opened while an entity is being edited.
        if (null != boundedEntity) return;

        menuLayout.setVisibility(View.VISIBLE);

        CustomItemListLayout customItemListLayout =
            (CustomItemListLayout) findViewById(R.id.linearLayout_ItemList);
        customItemListLayout.setColumnCount(
            AppHelper.getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE ? 4 : 2);

        customItemListLayout.setFunctionId(FunctionType.FUNCTION_TYPE_CAD_DRAW.getId());

        // The listener and items are added only while the list is empty, so reopening the menu
        // does not duplicate them.
        if (customItemListLayout.getItemCount() <= 0) {
          customItemListLayout.setOnClickListener(
              new CustomListItemRow.ItemClickListener() {
                @Override
                public void onItemLongClick(String text, int i) {
                }

                @Override
                public void onItemClick(String text, int i) {
                  // The clicked index is passed to FunctionType.fromId as an id, then the menu
                  // closes.
                  applyFunction(FunctionType.fromId(i));
                  findViewById(R.id.layout_menu_content).setVisibility(View.GONE);
                }
              });

          customItemListLayout.addFunctionItem(FunctionType.FUNCTION_TYPE_CAD_DRAW_TEXT);
          customItemListLayout.addFunctionItem(FunctionType.FUNCTION_TYPE_CAD_DRAW_POLYLINE);
          customItemListLayout.addFunctionItem(FunctionType.FUNCTION_TYPE_CAD_DRAW_ARC);
          customItemListLayout.addFunctionItem(FunctionType.FUNCTION_TYPE_CAD_DRAW_ELLIPSE);
          customItemListLayout.addFunctionItem(FunctionType.FUNCTION_TYPE_CAD_DRAW_SQUARE);
          customItemListLayout.addFunctionItem(FunctionType.FUNCTION_TYPE_CAD_DRAW_SQUARE_CENTER);
          customItemListLayout.addFunctionItem(FunctionType.FUNCTION_TYPE_CAD_DRAW_RECT);
          customItemListLayout.addFunctionItem(FunctionType.FUNCTION_TYPE_CAD_DRAW_RECT_CENTER);
          customItemListLayout.addFunctionItem(FunctionType.FUNCTION_TYPE_CAD_DRAW_CIRCLE);
          customItemListLayout.addFunctionItem(FunctionType.FUNCTION_TYPE_CAD_DRAW_CIRCLE_3P);
          customItemListLayout.refresh();
        }
      } else {
        // Closing the menu hides it and refreshes the bottom tool menu.
        menuLayout.setVisibility(View.GONE);
        final CustomToolMenuHorizontal toolMenu =
            (CustomToolMenuHorizontal) findViewById(R.id.tool_menu_bottom);
        toolMenu.refresh();
      }
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    SystemConfig.getInstance().getLanguageType().applyLocale(this);
    functionMenuInflated = false;
    setContentView(R.layout.activity_symbol_entity_edit);

    this.bindEvents();
    loadEntityData();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_symbol_entity_edit);

    this.bindEvents();
    loadEntityData();
  }
}
