/*
 * Builds a code entry field from an inflated layout holding a CustomEditText and a select button,
 * with a ListPopupWindow of suggestions drawn from the current code library. Typing reaches
 * afterTextChanged, which filters a CodeSearchAdapter and shows or dismisses the popup, and
 * picking a row writes that row's name back into the edit text. Each TextWatcher callback is
 * forwarded to an optional external watcher after the internal handling. The popup is created
 * lazily on the first non-empty edit made outside setText, so setAnchorView has to be called
 * before then to have any effect.
 */
package com.melvilor.base.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.alpha.surpro.R;
import com.melvilor.project.CodeLibrary;
import com.melvilor.project.CodeLibraryManager;
import com.melvilor.project.StyledFeature;
import com.melvilor.survey.display.FunctionDispatcher;
import com.melvilor.survey.display.FunctionType;

import java.util.ArrayList;

/**
 * 编码选择框
 */
public class CustomEditTextCodeSpinner extends RelativeLayout implements AdapterView.OnItemClickListener, View.OnClickListener, TextWatcher {
    /**
     * Parallel lists: index i of codes and names comes from the same library item; reloadCodes
     * rebuilds both together.
     */
    private ArrayList<String> codes = new ArrayList<String>();
    private ArrayList<String> names = new ArrayList<String>();

    private ListPopupWindow popup;
    private CodeSearchAdapter adapter = null;
    private CustomEditText editText;
    /**
     * The library the lists were last built from; it is compared by identity to skip needless
     * reloads.
     */
    CodeLibrary codeLibrary = null;

    /**
     * Gets every TextWatcher callback after this class's own handling; null means no watcher.
     */
    private TextWatcher externalWatcher = null;
    /**
     * True only while setText runs; afterTextChanged then closes the popup instead of filtering,
     * so values set from code never open suggestions.
     */
    public boolean settingText = false;
    /**
     * Read only when the popup is created; changing it later does not move an existing popup.
     */
    private View anchorView = null;

    private Context context;

    public CustomEditTextCodeSpinner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomEditTextCodeSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;

        LayoutInflater mInflater = LayoutInflater.from(context); 
        // Inflates with this view as root, so the child lookups below have to come after it.
        mInflater.inflate(R.layout.layout_custom_code_edit_spinner, this); 

        editText = (CustomEditText) findViewById(R.id.editText_CodeValue);
        // This layout is the inner edit text's watcher; the external watcher is chained through
        // it.
        editText.addTextChangedListener(this);

        ((ImageButton) findViewById(R.id.imageButton_CodeSelect)).setOnClickListener(this);

        adapter = new CodeSearchAdapter(this.context);

        // Fills the adapter right away so suggestions exist before the first keystroke.
        reloadCodes();
    }

    /**
     * 弹出框是否显示
     */
    private boolean popupShowing;

    /**
     * isShowing is overridden to report popupShowing, which show sets and the dismiss listener
     * clears, so the checks in afterTextChanged and onClick read this flag.
     */
    private void createPopup() {
        popup = new ListPopupWindow(context) {
            @Override
            public boolean isShowing() {
                return popupShowing;
            }

            @Override
            public void show() {
                super.show();
                popupShowing = true;
            }
        };
        popup.setOnItemClickListener(this);
        popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popup.setPromptPosition(ListPopupWindow.POSITION_PROMPT_BELOW);
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Falls back to this layout when no anchor was set.
        popup.setAnchorView(anchorView == null ? this : anchorView);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupShowing = false;
            }
        });

    }

    private void showSuggestions(String filter) {
        // instantiate the popup on first use
        if (popup == null) {
            // Created on first use; the adapter is attached only at creation.
            createPopup();
            popup.setAdapter(adapter);
        }

        // filter the list based on the input
        if (null != popup && null != adapter) {
            adapter.getFilter();

            if (null != adapter) {
                adapter.getFilter();
                // A true result from applyFilter dismisses the popup, otherwise the popup is
                // shown; either way the method returns here.
                if (adapter.applyFilter(filter)) {
                    popup.dismiss();
                } else {
                    popup.show();
                }
                return;
            }
        }

        // no adapter: hide the popup
        if (popup != null) {
            popup.dismiss();
        }
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // trigger suggestion-popup-update
        String v = s.toString();

        // Empty text or a change made by setText closes an open popup; any other change refilters
        // on the full current text.
        if (settingText || TextUtils.isEmpty(v)) {
            if (null != popup && popup.isShowing()) {
                popup.dismiss();
            }
        } else {
            showSuggestions(v);
        }

        // Forwarded after the popup update, whichever branch ran.
        if (externalWatcher != null) {
            externalWatcher.afterTextChanged(s);
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (externalWatcher != null) {
            externalWatcher.beforeTextChanged(s, start, count, after);
        }
    }

    public void setInputView(CustomInputView vInputView) {
        if (null != this.editText) {
            this.editText.setInputView(vInputView);
        }
    }

    /**
     * 重新加载编码
     */
    public void reloadCodes() {
        CodeLibrary codeLibraryCurrent = CodeLibraryManager.getInstance().getCurrentLibrary();
        // An identical instance means the lists are current. If the manager returns null on the
        // first call, this returns early and the adapter gets no data.
        if (codeLibrary == codeLibraryCurrent) {
            return;
        }

        codeLibrary = codeLibraryCurrent;
        codes.clear();
        names.clear();
        // A null library leaves both lists empty, and the adapter then receives empty data.
        if (null != codeLibrary) {
            for (int i = 0; i < codeLibrary.getItemCount(); i++) {
                StyledFeature styledFeature = codeLibrary.getItem(i);

                codes.add(styledFeature.code);
                names.add(styledFeature.name);
            }
        }

        adapter.setData(codes, names);
    }

    /**
     * 移动光标
     */
    public void moveCursor(boolean bSelectAll) {
        // The edit text ignores this call unless it has focus.
        this.editText.moveCursorToEnd(bSelectAll);
    }

    /**
     * 请求编辑框获得焦点
     */
    public void focusEditText() {
        this.editText.requestFocus();
    }

    /**
     * 获取编码文本
     */
    public String getText() {
        return editText.getText().toString();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imageButton_CodeSelect) {
            // The select button starts the code-library function through the dispatcher; a click
            // on any view also closes an open popup.
            FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_CODE_LIBRARY.getId());
        }

        if (null != popup && popup.isShowing()) {
            popup.dismiss();
        }
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // 写入控件
        if (null != editText) {
            // The popup's adapter is cast to BaseListAdapter, so the adapter in use has to be one;
            // the row's name, not its code, becomes the text.
            BaseListAdapter spinnerApapter = (BaseListAdapter) parent.getAdapter();
            // Goes straight to the edit text, so settingText stays false and afterTextChanged
            // refilters on the chosen name.
            editText.setText(spinnerApapter.getName(position));
            editText.moveCursorToEnd(false);
        }
    }

    /**
     * 中转内容改变事件
     */
    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        if (externalWatcher != null) {
            externalWatcher.onTextChanged(s, start, before, count);
        }
    }

    /**
     * 设置锚点
     * 
     * @param anchorView
     */
    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }

    /**
     * 设置外部的TextWatcher
     * 
     * @param watcher
     */
    public void setTextChangedListener(TextWatcher watcher) {
        externalWatcher = watcher;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Enabling covers only the edit text and the select button.
        editText.setEnabled(enabled);
        ((ImageButton) findViewById(R.id.imageButton_CodeSelect)).setEnabled(enabled);
    }

    /**
     * 设置编码选择按钮是否可用
     * 
     * @param enabled
     */
    public void setSelectEnabled(boolean enabled) {
        ((ImageButton) findViewById(R.id.imageButton_CodeSelect)).setEnabled(enabled);
    }

    /**
     * 设置值
     * @param value
     */
    public void setText(String value) {
        // The flag wraps the call so the synchronous text callbacks see it and suggestions stay
        // closed; the external watcher is still notified.
        settingText = true;
        editText.setText(value);
        settingText = false;
    }
}
