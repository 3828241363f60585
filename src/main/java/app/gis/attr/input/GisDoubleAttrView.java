/*
 * Builds the two views for a floating-point GIS attribute. The display view is where a value is
 * entered and checked. The edit view is where the attribute's definition is configured: enter
 * type, unit, decimals, default rule and recorded display item. Both views read and write the
 * GisDoubleAttrModel held in model. createEditView fills the edit widgets from it, and applyToItem
 * copies them back, so applyToItem needs createEditView to have run first. getValue, setValue and
 * getErrorMessage look up widgets in displayView, so createDisplayView must run before them.
 */
package app.gis.attr.input;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.NumberParser;
import com.melvilor.base.TextUtil;
import com.melvilor.base.widget.CustomEditTextLayout;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.survey.display.DisplayItemType;

import app.dict.io.AttrItem;
import app.dict.io.DefaultType;
import app.dict.io.EnterType;
import app.cad.entity.EntityType;
import app.dict.io.GisDoubleAttrModel;

import java.util.ArrayList;
import java.util.List;

public class GisDoubleAttrView extends AttrInputView {
	/**
	 * When true, createEditView also offers mileage and offset as recorded items for point
	 * entities; only the two-argument constructor sets it.
	 */
	private boolean showMileage = false;

	/**
	 * The definition this view renders and edits; applyToItem changes this same object and returns
	 * it.
	 */
	private GisDoubleAttrModel model;

	public GisDoubleAttrView(AttrItem model) {
		// The cast throws ClassCastException if the item is not a GisDoubleAttrModel; showMileage
		// stays false with this constructor.
		this.model = (GisDoubleAttrModel) model;
	}

	// 错误消息
	@Override
	public String getErrorMessage() {
		// 获取当前输入框的文本内容
		CustomEditTextLayout editText = (CustomEditTextLayout) displayView.findViewById(R.id.editText_Input);
		// Only emptiness is checked, so text that is not a number raises no error here, and the
		// label colour is updated as a side effect of every call.
		String inputText = editText.getText().toString();

		String errorMessage = "";

		// 检查是否为必填项，并且文本为空
		if (isRequired(model) && inputText.isEmpty()) {
			// errorTitle comes from the base class; an empty result means the field is valid,
			// which is how the label colour line below reads it.
			errorMessage += errorTitle;
		}

		// 根据是否存在错误消息设置标签颜色
		TextView labelView = (TextView) this.displayView.findViewById(R.id.textView_Label);
		setLabelColor(labelView, !errorMessage.isEmpty());

		return errorMessage;
	}

	@Override
	public View createDisplayView(Context ctx) {
		// 从布局文件中加载显示视图
		displayView = inflateLayout(ctx, R.layout.layout_input_gis_attr_double);

		// 获取标签视图
		TextView labelView;
		// 设置显示视图中的标签和输入框
		String label = model.getName();
		// A non-empty alias replaces the name, and a non-empty unit is then appended in
		// parentheses, e.g. alias Depth with unit m gives Depth(m).
		if (!model.getAlias().isEmpty()) {
			label = model.getAlias();
		}

		labelView = (TextView) displayView.findViewById(R.id.textView_Label);
		if (!model.getUnit().isEmpty()) {
			label = TextUtil.format2("%s(%s)", label, model.getUnit());
		}

		if (model.getEnterType() == EnterType.ENTER_TYPE_REQUIRED) {
			labelView.setText(TextUtil.buildRequiredLabel(label));
		} else {
			labelView.setText(label);
		}

		// 根据特定条件设置编辑框是否可用
		if ((model.getEnterType() == EnterType.ENTER_TYPE_DISABLED) || model.getDefaultType() == DefaultType.DEFAULT_TYPE_REAL) {
			// Typing is locked for disabled fields and also whenever the default type is
			// DEFAULT_TYPE_REAL.
			displayView.findViewById(R.id.editText_Input).setEnabled(false);
		}
		if (model.getEnterType() == EnterType.ENTER_TYPE_HIDE) {
			// A hidden field is removed from layout with GONE but is still created and returned,
			// so getValue and setValue keep working on it.
			displayView.setVisibility(View.GONE);
		}

		// 设置标签点击事件监听器
		labelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 获取错误信息并显示消息
				String m = getErrorMessage();
				// Tapping the label re-runs validation and passes the result to showMessage, even
				// when it is empty.
				showMessage(ctx, m);
			}
		});
		// 初始化标签颜色为无错误状态
		setLabelColor(labelView, false);

		return displayView;
	}

	@Override
	public View createEditView(Context ctx, EntityType entityType) {
		// Inflated with a null root and attachToRoot false, so the returned view has no parent and
		// the caller attaches it.
		editView = LayoutInflater.from(ctx).inflate(R.layout.layout_gis_attr_double, null, false);

		// Binds the base class's current inputView to the text fields of the newly inflated
		// layout.
		setInputView(inputView);

		// 设置输入类型选择组件
		CustomTextViewLayoutSelect dataEnterTypeSelect = (CustomTextViewLayoutSelect) editView.findViewById(R.id.layoutSelect_InputType);
		// The list is cleared and rebuilt with ids 0 to 3; selectById matches them against
		// EnterType.getValue(), and applyToItem maps the chosen id back with EnterType.fromValue.
		dataEnterTypeSelect.clearItems();
		dataEnterTypeSelect.addLabelWithId(AppHelper.getStringById(R.string.string_gis_enter_type_0), 0);
		dataEnterTypeSelect.addLabelWithId(AppHelper.getStringById(R.string.string_gis_enter_type_1), 1);
		dataEnterTypeSelect.addLabelWithId(AppHelper.getStringById(R.string.string_gis_enter_type_2), 2);
		dataEnterTypeSelect.addLabelWithId(AppHelper.getStringById(R.string.string_gis_enter_type_3), 3);
		dataEnterTypeSelect.selectById(model.getEnterType().getValue());

		// 设置单位和小数点位数输入框
		setText(R.id.edit_unit, model.getUnit());
		// The decimal count set here also controls how the increment is formatted further down.
		setText(R.id.edit_decimal_digits, TextUtil.formatInt(model.getDecimals()));

		// 设置默认值类型选择组件
		CustomTextViewLayoutSelect defaultTypeSelect = (CustomTextViewLayoutSelect) editView.findViewById(R.id.layoutSelect_default_type);
		// The ids are the DefaultType values, so applyToItem can map the selection back with
		// DefaultType.fromValue.
		defaultTypeSelect.addLabelWithId(DefaultType.DEFAULT_TYPE_NULL.getLabel(), DefaultType.DEFAULT_TYPE_NULL.getValue());
		defaultTypeSelect.addLabelWithId(DefaultType.DEFAULT_TYPE_ENTER.getLabel(), DefaultType.DEFAULT_TYPE_ENTER.getValue());
		defaultTypeSelect.addLabelWithId(DefaultType.DEFAULT_TYPE_LAST.getLabel(), DefaultType.DEFAULT_TYPE_LAST.getValue());
		defaultTypeSelect.addLabelWithId(DefaultType.DEFAULT_TYPE_REAL.getLabel(), DefaultType.DEFAULT_TYPE_REAL.getValue());
		// Shows only the field the chosen default type needs: the fixed value for ENTER, the step
		// for LAST, the display-item picker for REAL; NULL hides all three.
		defaultTypeSelect.setOnItemSelectListener(new CustomTextViewLayoutSelect.OnItemSelectListener() {

			@Override
			public void onItemSelected(View v, String strText, int nIndex) {
				setVisibility(R.id.edit_default, (DefaultType.DEFAULT_TYPE_ENTER.getValue() == nIndex ? View.VISIBLE : View.GONE));
				setVisibility(R.id.edit_add_step, (DefaultType.DEFAULT_TYPE_LAST.getValue() == nIndex ? View.VISIBLE : View.GONE));
				setVisibility(R.id.edit_event_index, (DefaultType.DEFAULT_TYPE_REAL.getValue() == nIndex ? View.VISIBLE : View.GONE));
			}
		});
		// The listener is registered before this selection, so if selection notifies it, field
		// visibility already matches the saved default type.
		defaultTypeSelect.selectById(model.getDefaultType().getValue());

		// The default value uses Java's default double text, e.g. 2.0, while the step is formatted
		// with the model's decimal count.
		setText(R.id.edit_default, "" + model.getDefaultValue());
		setText(R.id.edit_add_step, TextUtil.formatDouble(model.getIncrement(), model.getDecimals()));

		// 设置记录事件下拉列表
		List<DisplayItemType> itemList = new ArrayList<>();
		// The empty item always comes first, so every entity type has at least one choice. Points
		// add position and accuracy items, polylines 2D and 3D length, and polygons perimeter and
		// area; other types get only the empty item.
		itemList.add(DisplayItemType.DISPLAY_ITEM_TYPE_NULL);
		if (EntityType.ENTITY_TYPE_POINT == entityType) {
			// When enabled, mileage and offset are inserted before the coordinate items; this
			// changes only the list order, since items are matched by code.
			if (showMileage) {
				itemList.add(DisplayItemType.DISPLAY_ITEM_TYPE_MILEAGE);
				itemList.add(DisplayItemType.DISPLAY_ITEM_TYPE_OFFSET);
			}
			itemList.add(DisplayItemType.DISPLAY_ITEM_TYPE_NORTH);
			itemList.add(DisplayItemType.DISPLAY_ITEM_TYPE_EAST);
			itemList.add(DisplayItemType.DISPLAY_ITEM_TYPE_ELEVATION);
			itemList.add(DisplayItemType.DISPLAY_ITEM_TYPE_LON);
			itemList.add(DisplayItemType.DISPLAY_ITEM_TYPE_LAT);
			itemList.add(DisplayItemType.DISPLAY_ITEM_TYPE_ALT);
			itemList.add(DisplayItemType.DISPLAY_ITEM_TYPE_AntennaHeight);
			itemList.add(DisplayItemType.DISPLAY_ITEM_TYPE_RefStationDist);
			itemList.add(DisplayItemType.DISPLAY_ITEM_TYPE_HRMS);
			itemList.add(DisplayItemType.DISPLAY_ITEM_TYPE_VRHS);
			itemList.add(DisplayItemType.DISPLAY_ITEM_TYPE_NRMS);
			itemList.add(DisplayItemType.DISPLAY_ITEM_TYPE_ERMS);
			itemList.add(DisplayItemType.DISPLAY_ITEM_TYPE_PDOP);
			itemList.add(DisplayItemType.DISPLAY_ITEM_TYPE_HDOP);
			itemList.add(DisplayItemType.DISPLAY_ITEM_TYPE_VDOP);
		} else if (EntityType.ENTITY_TYPE_POLYLINE == entityType) {
			itemList.add(DisplayItemType.DISPLAY_ITEM_TYPE_LENGTH);
			itemList.add(DisplayItemType.DISPLAY_ITEM_TYPE_LENGTH_3D);
		} else if (EntityType.ENTITY_TYPE_POLYGON == entityType) {
			itemList.add(DisplayItemType.DISPLAY_ITEM_TYPE_POLYGON_LENGTH);
			itemList.add(DisplayItemType.DISPLAY_ITEM_TYPE_POLYGON_LENGTH_3D);
			itemList.add(DisplayItemType.DISPLAY_ITEM_TYPE_POLYGON_AREA);
			itemList.add(DisplayItemType.DISPLAY_ITEM_TYPE_POLYGON_AREA_3D);
		}

		CustomTextViewLayoutSelect eventIndexSelect = (CustomTextViewLayoutSelect) editView.findViewById(R.id.edit_event_index);
		for (int i = 0; i < itemList.size(); ++i) {
			DisplayItemType type = itemList.get(i);
			// Items are keyed by their code, which selectById below and DisplayItemType.fromCode
			// in applyToItem both use.
			eventIndexSelect.addLabelWithId(type.getLabel(), type.getCode());
		}
		eventIndexSelect.selectById(model.getDisplayItemType().getCode());

		return editView;
	}

	@Override
	public String getValue() {
		CustomEditTextLayout editText = (CustomEditTextLayout) displayView.findViewById(R.id.editText_Input);
		// Returns the parsed number as text, e.g. a field holding 1.5 gives "1.5"; what an empty
		// field yields depends on getDoubleValue.
		return "" + editText.getDoubleValue();
	}

	@Override
	public boolean setValue(String strText) {
		CustomEditTextLayout editText = (CustomEditTextLayout) displayView.findViewById(R.id.editText_Input);
		// The field shows the parsed value's string form rather than strText itself, so a parsed 3
		// appears as 3.0; the method always reports success.
		editText.setTextSafely("" + NumberParser.parseDouble(strText));

		return true;
	}

	@Override
	public void setInputView(CustomInputView v) {
		// The base class keeps the input view; it is then bound to the unit, decimals, default and
		// step fields of the edit layout.
		super.setInputView(v);

		// 绑定输入视图到单位输入框
		attachInputView(R.id.edit_unit, v);
		// 绑定输入视图到小数位数输入框
		attachInputView(R.id.edit_decimal_digits, v);
		// 绑定输入视图到默认值输入框
		attachInputView(R.id.edit_default, v);
		// 绑定输入视图到增加步长输入框
		attachInputView(R.id.edit_add_step, v);
	}

	@Override
	public void onInputViewSet(CustomInputView v) {
		// Before createDisplayView runs there is no input field to bind, so the call has no
		// effect.
		if (null == this.displayView) {
			return;
		}

		CustomEditTextLayout editText = (CustomEditTextLayout) displayView.findViewById(R.id.editText_Input);

		editText.setInputView(v);
	}

	@Override
	public AttrItem applyToItem() {
		// Reads every edit widget back into the model in place and returns the same object.
		// editView must exist, so createEditView has to run first.
		CustomTextViewLayoutSelect dataEnterTypeSelect = (CustomTextViewLayoutSelect) editView.findViewById(R.id.layoutSelect_InputType);
		model.setEnterType(EnterType.fromValue(dataEnterTypeSelect.getSelectedId()));

		String strUnit = getText(R.id.edit_unit);
		model.setUnit(strUnit);

		int nStyleDecimalNum = getIntValue(R.id.edit_decimal_digits);
		model.setDecimals(nStyleDecimalNum);

		CustomTextViewLayoutSelect defaultTypeSelect = (CustomTextViewLayoutSelect) editView.findViewById(R.id.layoutSelect_default_type);
		model.setDefaultType(DefaultType.fromValue(defaultTypeSelect.getSelectedId()));

		double dDefaultValue = getDoubleValue(R.id.edit_default);
		model.setDefaultValue(dDefaultValue);

		double dLastValueAdd = getDoubleValue(R.id.edit_add_step);
		model.setIncrement(dLastValueAdd);

		CustomTextViewLayoutSelect eventIndexSelect = (CustomTextViewLayoutSelect) editView.findViewById(R.id.edit_event_index);
		// The stored item is looked up from the selected code, and only the items offered for the
		// current entity type can be chosen.
		model.setDisplayItemType(DisplayItemType.fromCode(eventIndexSelect.getSelectedId()));

		return model;
	}

	/**
	 * Like the one-argument constructor, but also sets showMileage, which takes effect when
	 * createEditView next builds the display-item list.
	 */
	public GisDoubleAttrView(AttrItem model, boolean showMileage) {
		this.model = (GisDoubleAttrModel) model;
		this.showMileage = showMileage;
	}
}
