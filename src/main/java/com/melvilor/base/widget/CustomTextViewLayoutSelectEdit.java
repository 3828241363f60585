/*
 * A labelled value row that opens CustomInputActivity so the user can pick from a list of
 * suggestions or type a value, and then shows the returned text. openEditor either passes the
 * click to a custom listener or starts the activity with the suggestion list and the current text.
 * The result comes back through onIntentResult, which hands the "inputValue" extra to acceptText
 * to fill the value view. The suggestion list is built with the add methods and sent whole each
 * time the editor opens.
 */
package com.melvilor.base.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.base.CustomInputActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择后可编辑的控件
 */
public class CustomTextViewLayoutSelectEdit extends CustomTextViewLayout {
    /**
     * Kept in step with values, and each id equals its entry's index: addValue uses the current
     * size, and the bulk adds continue from the last id plus one.
     */
    private ArrayList<Integer> valueIds = new ArrayList<Integer>();
    private ArrayList<String> values = new ArrayList<String>();

    /**
     * When set, openEditor calls this with the control and returns before it builds any intent.
     */
    View.OnClickListener customClickListener = null;

    public CustomTextViewLayoutSelectEdit(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomTextViewLayoutSelectEdit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /*
        获取子窗口的返回值
     */
    @Override
    public boolean onIntentResult(Intent data) {
        // A null intent or a missing "inputValue" extra leaves the shown text unchanged and
        // returns false.
        if (null == data) {
            return false;
        }

        return acceptText(data.getStringExtra("inputValue"));
    }

    @Override
    public boolean acceptText(String value) {
        if (null == value) {
            return false;
        }

        final TextView textViewValue = (TextView) contentView.findViewById(R.id.textView_Value);
        textViewValue.setText(value);

        return true;
    }

    @Override
    public void openEditor() {
        if (null != customClickListener) {
            customClickListener.onClick(this);
            return;
        }

        final TextView textViewTitle = (TextView) contentView.findViewById(R.id.textView_Title);

        // 设置和获取Edit的数值
        final Intent intent = new Intent();
        intent.putExtra("title", textViewTitle.getText());
        intent.putExtra("mode", 1);
        intent.putStringArrayListExtra("valueList", values);
        // The current text is sent so the editor opens on the value now shown.
        intent.putExtra("SelectedValue", getText());
        intent.putExtra("inputType", inputType);
        // The editor's maximum length comes from the inherited valueIndex field.
        intent.putExtra("maxLength", valueIndex);
        intent.setClass(context, CustomInputActivity.class);

        int requestValueId = requestCode;
        // 0xffffffff cast to int is -1, the unset marker. In that case the request code becomes
        // the low 16 bits of the view id, so id 0x7f0a0123 gives 0x0123, which is 291.
        if (requestCode == (int) 0xffffffff)
            requestValueId = (int) (contentView.getId() & 0xffff);

        // Records which view id this request code belongs to, so a result can be routed back to
        // this control.
        idMap.put(requestValueId, contentView.getId());
        ((Activity) context).startActivityForResult(intent, requestValueId);
    }

    @Override
    public int getSelectedId() {
        // No list index is kept, because the value is free text read through getText.
        return -1;
    }

    public void addValue(String value) {
        if (null == value) {
            return;
        }

        this.valueIds.add(Integer.valueOf(valueIds.size()));
        this.values.add(value);
    }

    @Override
    public String getText() {
        final TextView textViewValue = (TextView) contentView.findViewById(R.id.textView_Value);
        return textViewValue.getText().toString();
    }

    public void addValues(List<String> values) {
        if (null == values) {
            return;
        }

        int i = 0;
        // Continuing from the last id keeps ids equal to list positions even after addValue calls;
        // an empty list starts at 0.
        int sequence = valueIds.size() > 0 ? valueIds.get(valueIds.size() - 1) + 1 : 0;
        for (int j = 0; j < values.size(); j++) {
            valueIds.add(Integer.valueOf(sequence++));
            this.values.add(values.get(i++));
        }
    }

    public void addValueArray(String[] values) {
        if (null == values) {
            return;
        }

        int i = 0;
        int sequence = valueIds.size() > 0 ? valueIds.get(valueIds.size() - 1) + 1 : 0;
        for (int j = 0; j < values.length; j++) {
            valueIds.add(Integer.valueOf(sequence++));
            this.values.add(values[i++]);
        }
    }

    public void clearValues() {
        // Both lists are cleared together so ids keep matching positions.
        valueIds.clear();
        values.clear();
    }

    public void setCustomClickListener(View.OnClickListener customClickListener) {
        this.customClickListener = customClickListener;
    }

    @Override
    public void setTitle(String title) {
        final TextView textViewTitle = (TextView) contentView.findViewById(R.id.textView_Title);

        if (null != textViewTitle) {
            textViewTitle.setText(title);
        }
    }
}
