/*
 * Builds the input and edit views for an integer GIS attribute, following the same flow as the
 * double variant but without decimals. The GisIntAttrModel in attr is shown in the display view
 * and filled into the edit widgets by createEditView. applyToItem writes the widgets back into it
 * in place, so it needs createEditView to have run. Values cross as text, parsed with
 * NumberParser.parseInt and CustomEditTextLayout.getIntValue.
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
import app.dict.io.GisIntAttrModel;

import java.util.ArrayList;
import java.util.List;

public class GisIntAttrView extends AttrInputView {
	// 整数属性数据
	private GisIntAttrModel attr;

	public GisIntAttrView(AttrItem attr) {
        // The cast throws ClassCastException if the item is not a GisIntAttrModel.
        this.attr = (GisIntAttrModel) attr;
    }

	//错误消息
	@Override
	public String getErrorMessage() {
	    // 获取当前输入框的文本内容
	    CustomEditTextLayout editText = (CustomEditTextLayout) displayView.findViewById(R.id.editText_Input);
	    // Only emptiness is checked, and the label colour is updated as a side effect of each
	    // call.
	    String inputText = editText.getText().toString();

	    String errorMessage = "";

	    // 检查是否为必填项，并且文本为空
	    if (isRequired(attr) && inputText.isEmpty()) {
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
		displayView = inflateLayout(ctx, R.layout.layout_input_gis_attr_int);

		// 设置显示视图中的标签和输入框
		String label = attr.getName();
		// A non-empty alias replaces the name, and a non-empty unit is appended in parentheses,
		// e.g. Count with unit pcs gives Count(pcs).
		if (!attr.getAlias().isEmpty()) {
			label = attr.getAlias();
		}

		TextView labelView = (TextView) displayView.findViewById(R.id.textView_Label);
		if (!attr.getUnit().isEmpty()) {
			label = TextUtil.format2("%s(%s)", label, attr.getUnit());
		}

		if (attr.getEnterType() == EnterType.ENTER_TYPE_REQUIRED) {
			labelView.setText(TextUtil.buildRequiredLabel(label));
		} else {
			labelView.setText(label);
		}

		// 根据特定条件设置编辑框是否可用
		if ((attr.getEnterType() == EnterType.ENTER_TYPE_DISABLED) || attr.getDefaultType() == DefaultType.DEFAULT_TYPE_REAL) {
			// Typing is locked for disabled fields and whenever the default type is
			// DEFAULT_TYPE_REAL.
			displayView.findViewById(R.id.editText_Input).setEnabled(false);
		}
		if (attr.getEnterType() == EnterType.ENTER_TYPE_HIDE) {
			// The hidden view is still created and returned, so values can be read and set on it.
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

	// 创建编辑视图
	@Override
	public View createEditView(Context ctx, EntityType entityType) {
		editView = LayoutInflater.from(ctx).inflate(R.layout.layout_gis_attr_int, null, false);

		// Binds the base class's current inputView to the text fields of the new layout.
		setInputView(inputView);

		// 设置输入类型选择组件
		CustomTextViewLayoutSelect dataEnterTypeSelect = (CustomTextViewLayoutSelect) editView.findViewById(R.id.layoutSelect_InputType);
		// Ids 0 to 3 match EnterType.getValue(), and EnterType.fromValue maps them back in
		// applyToItem.
		dataEnterTypeSelect.clearItems();
		dataEnterTypeSelect.addLabelWithId(AppHelper.getStringById(R.string.string_gis_enter_type_0), 0);
		dataEnterTypeSelect.addLabelWithId(AppHelper.getStringById(R.string.string_gis_enter_type_1), 1);
		dataEnterTypeSelect.addLabelWithId(AppHelper.getStringById(R.string.string_gis_enter_type_2), 2);
		dataEnterTypeSelect.addLabelWithId(AppHelper.getStringById(R.string.string_gis_enter_type_3), 3);
		dataEnterTypeSelect.selectById(attr.getEnterType().getValue());

		// 设置单位输入框
		setText(R.id.edit_unit, attr.getUnit());

		// 设置默认值类型选择组件
		CustomTextViewLayoutSelect defaultTypeSelect = (CustomTextViewLayoutSelect) editView.findViewById(R.id.layoutSelect_default_type);
		// Only NULL, ENTER and LAST are offered here, with the DefaultType values as ids.
		defaultTypeSelect.addLabelWithId(DefaultType.DEFAULT_TYPE_NULL.getLabel(), DefaultType.DEFAULT_TYPE_NULL.getValue());
		defaultTypeSelect.addLabelWithId(DefaultType.DEFAULT_TYPE_ENTER.getLabel(), DefaultType.DEFAULT_TYPE_ENTER.getValue());
		defaultTypeSelect.addLabelWithId(DefaultType.DEFAULT_TYPE_LAST.getLabel(), DefaultType.DEFAULT_TYPE_LAST.getValue());
		defaultTypeSelect.setOnItemSelectListener(new CustomTextViewLayoutSelect.OnItemSelectListener() {

			@Override
			public void onItemSelected(View v, String strText, int nIndex) {
				// ENTER shows the fixed-value field and LAST the step field; NULL hides both.
				setVisibility(R.id.edit_default, (DefaultType.DEFAULT_TYPE_ENTER.getValue() == nIndex ? View.VISIBLE : View.GONE));
				setVisibility(R.id.edit_add_step, (DefaultType.DEFAULT_TYPE_LAST.getValue() == nIndex ? View.VISIBLE : View.GONE));
				setVisibility(R.id.edit_event_index, (DefaultType.DEFAULT_TYPE_REAL.getValue() == nIndex ? View.VISIBLE : View.GONE));
			}
		});
		// The listener is set before this selection, so a notifying selection already applies the
		// matching visibility.
		defaultTypeSelect.selectById(attr.getDefaultType().getValue());

		setText(R.id.edit_default, attr.getDefaultValue());
		// The step is shown as a whole number through formatInt.
		setText(R.id.edit_add_step, TextUtil.formatInt(attr.getIncrement()));

		// 设置记录事件下拉列表
		List<DisplayItemType> itemList = new ArrayList<>();
		// Integer attributes are offered only the empty display item, whatever the entity type.
		itemList.add(DisplayItemType.DISPLAY_ITEM_TYPE_NULL);

		CustomTextViewLayoutSelect eventIndexSelect = (CustomTextViewLayoutSelect) editView.findViewById(R.id.edit_event_index);
		for (int i = 0; i < itemList.size(); ++i) {
			DisplayItemType type = itemList.get(i);
			eventIndexSelect.addLabelWithId(type.getLabel(), type.getCode());
		}
		eventIndexSelect.selectById(attr.getDisplayItemType().getCode());

		return editView;
	}

	//获取输入字符串
	@Override
	public String getValue() {
		CustomEditTextLayout editText = (CustomEditTextLayout) displayView.findViewById(R.id.editText_Input);
		// Returns the field's integer value as text, e.g. a field holding 12 gives "12".
		return "" + editText.getIntValue();
	}

	//设置输入字符串
	@Override
	public boolean setValue(String strText) {
		CustomEditTextLayout editText = (CustomEditTextLayout) displayView.findViewById(R.id.editText_Input);
		// The field shows the parsed value's string form rather than strText itself; the method
		// always reports success.
		editText.setTextSafely("" + NumberParser.parseInt(strText));

		return true;
	}

	@Override
	public void setInputView(CustomInputView v) {
		// There is no decimals field here, so only unit, default and step are bound.
		super.setInputView(v);

        // 绑定输入视图到单位输入框
		attachInputView(R.id.edit_unit, v);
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

	//应用到存储项目
	@Override
	public AttrItem applyToItem() {
		// Copies enter type, unit, default rule, default value, step and display item into attr in
		// place; editView must already exist.
		CustomTextViewLayoutSelect dataEnterTypeSelect = (CustomTextViewLayoutSelect) editView.findViewById(R.id.layoutSelect_InputType);
		attr.setEnterType(EnterType.fromValue(dataEnterTypeSelect.getSelectedId()));

		String strUnit = getText(R.id.edit_unit);
		attr.setUnit(strUnit);

		CustomTextViewLayoutSelect defaultTypeSelect = (CustomTextViewLayoutSelect) editView.findViewById(R.id.layoutSelect_default_type);
		attr.setDefaultType(DefaultType.fromValue(defaultTypeSelect.getSelectedId()));

		int nDefaultValue = getIntValue(R.id.edit_default);
		attr.setDefaultValue(nDefaultValue);

		int nLastValueAdd = getIntValue(R.id.edit_add_step);
		attr.setIncrement(nLastValueAdd);

		CustomTextViewLayoutSelect eventIndexSelect = (CustomTextViewLayoutSelect) editView.findViewById(R.id.edit_event_index);
		// The selected code is mapped back with DisplayItemType.fromCode, and only the empty item
		// can be chosen from this list.
		attr.setDisplayItemType(DisplayItemType.fromCode(eventIndexSelect.getSelectedId()));

		return attr;
	}
}
