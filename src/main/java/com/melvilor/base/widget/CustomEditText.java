/*
 * Extends the platform EditText with a right-hand compound drawable that switches between a clear
 * button and an optional unit label, and adds numeric and custom-keyboard handling. The
 * constructor reads the styled attributes, then initDrawables builds both drawables and registers
 * the view as its own focus and text listener. onFocusChange, onTextChanged and setEnabled all
 * decide what the right slot shows through setClearIconVisible, which puts either deleteIcon or
 * labelDrawable there. onTouchEvent clears the text when an ACTION_UP lands on that slot while it
 * holds deleteIcon. Once a CustomInputView is attached with setInputView, focus and touch hand
 * this view to it as the input target instead of the system keyboard.
 */
package com.melvilor.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.project.ProjectManager;

import java.lang.reflect.Method;

import com.melvilor.draw.attrs.AttrIds;

public class CustomEditText extends EditText implements View.OnFocusChangeListener, TextWatcher {
    /**
     * Drawn in the right slot while the field is focused, enabled and non-empty; onTouchEvent
     * compares against this exact instance to detect a tap on the clear button.
     */
    private Drawable deleteIcon;

    /**
     * Shown in the right slot whenever the clear button is hidden; null when no unit suffix was
     * requested, which leaves the slot empty.
     */
    private Drawable labelDrawable;

    /**
     * Mirrors the last onFocusChange value; it gates clear-icon updates in onTextChanged, cursor
     * moves, and keyboard retargeting on touch.
     */
    private boolean inputFocused;

    /**
     * Optional on-screen keyboard; null means the system keyboard is used.
     */
    private CustomInputView inputView = null;

    /**
     * Numeric fields show "0" when empty and unfocused, and a lone "0" is emptied on focus.
     */
    private boolean isNumeric = false;

    private boolean selectOnFocus = false;

    private String labelText = "";

    public CustomEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, AttrIds.attrsSecond);
        // Index 8 is read as the input type, defaulting to 1, and index 2 as the unit-suffix flag;
        // every read has to come before the recycle call.
        int inputType = typedArray.getInt(8, 1);
        boolean isShowUnit = typedArray.getBoolean(2,  false);
        typedArray.recycle();
        
        // 是否数值录入模式
        if ((inputType & 0x2002) != 0) {
            // The field becomes numeric when either bit of 0x2002 is set in the input type; the
            // default of 1 sets neither.
            isNumeric = true;
        }

        setHint(AppHelper.getStringById(R.string.string_input));
        setHintTextColor(Color.GRAY);
        if(isShowUnit)
        {
            // The suffix is taken from the project's length unit once, at construction; nothing in
            // this class updates it later.
            labelText = ProjectManager.getInstance().getLengthUnit().getSuffix();
        }

        // Has to run after labelText is assigned, because initDrawables builds the label drawable
        // only when labelText is non-empty.
        initDrawables();

        // 请求获得焦点后，整选中编辑框值
        selectOnFocus = (inputType & 1) == 0;
    }

    /**
     * 初始化
     */
    private void initDrawables() {
        // Index 2 is the right compound drawable, so an icon declared there in XML is reused as
        // the clear button; otherwise the bundled delete selector is loaded.
        deleteIcon = getCompoundDrawables()[2];
        if (deleteIcon == null) {
            deleteIcon = getResources().getDrawable(R.drawable.editview_delete_selector);
        }
        // Bounds are set explicitly because setCompoundDrawables draws each drawable with the
        // bounds it already has.
        deleteIcon.setBounds(0, 0, deleteIcon.getIntrinsicWidth(), deleteIcon.getIntrinsicHeight());

        if (!labelText.isEmpty()) {
            Paint textPaint = new Paint();
            textPaint.setTextSize(this.getTextSize());  // 设置文字大小
            textPaint.setAntiAlias(true);  // 抗锯齿
            textPaint.setColor(Color.parseColor("#323232"));  // 文字颜色

            Rect textBounds = new Rect();  // 显示区域
            final Paint.FontMetricsInt textFontMetrics = textPaint.getFontMetricsInt();  // 文字样式
            textPaint.getTextBounds(labelText, 0, labelText.length(), textBounds);

            labelDrawable = new Drawable() {
                @Override
                public void draw(@NonNull Canvas canvas) {
                    // The clip box is the measured text width plus 8 px, by 1.2 times the integer
                    // text size; a 20 px text size and 30 px-wide text give 38 by 24.
                    Rect textClipBounds = new Rect(0, 0, textBounds.right - textBounds.left + 8, (int) ((int) CustomEditText.this.getTextSize() * 1.2));
                    canvas.clipRect(textClipBounds);

                    // Centres the text vertically: with height 24, font top -19 and bottom 5, the
                    // baseline is (24 + 0 - 5 + 19) / 2 = 19.
                    int baseline = (textClipBounds.bottom + textClipBounds.top  - textFontMetrics.bottom
                                    - textFontMetrics.top) / 2;
                    canvas.drawText(labelText, 0, baseline, textPaint);
                }

                @Override
                public void setAlpha(int i) {
                }

                @Override
                public void setColorFilter(@Nullable ColorFilter colorFilter) {
                }

                @Override
                public int getOpacity() {
                    return PixelFormat.TRANSLUCENT;
                }
            };

            // These bounds match the clip box in draw, so the compound layout reserves exactly the
            // space the label paints into.
            labelDrawable.setBounds(0, 0, textBounds.right - textBounds.left + 8, (int) ((int) this.getTextSize() * 1.2));
        }
        else {
            labelDrawable = null;
        }

        // At first only the label occupies the right slot; any XML right drawable has already been
        // moved into deleteIcon.
        setCompoundDrawables(null, null, labelDrawable, null);

        setCompoundDrawablePadding(8);

        setClearIconVisible(false);

        // 监听焦点改变
        setOnFocusChangeListener(this);
        // 设置内容改变的监听
        addTextChangedListener(this);
    }

    public void setInputView(CustomInputView vInputView) {
        inputView = vInputView;

        // AppHelper.currentActivity has to be non-null here. An attached keyboard keeps the system
        // keyboard always hidden, and passing null restores the unspecified state.
        AppHelper.currentActivity.getWindow().setSoftInputMode(
                inputView != null ? WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                        : WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
        // The method is looked up reflectively on EditText and given true only when inputView is
        // null, so the system keyboard returns once the custom one is detached; any failure is
        // only logged.
        try {
            // 使用自定义键盘时不弹出系统键盘
            Method setShowSoftInputOnFocus = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
            setShowSoftInputOnFocus.setAccessible(true);
            setShowSoftInputOnFocus.invoke(CustomEditText.this, inputView == null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isInputFocused() {
        return inputFocused;
    }

    /**
     * 移动光标到最后
     */
    public void moveCursorToEnd(boolean bSelectAllText) {
        // Does nothing unless the field has focus, so callers have to request focus first.
        if (inputFocused) {
            setSelection(getText().length());

            // 全选文本
            if (bSelectAllText)
                selectAll();
        }
    }

    /**
     * 清除文本框内容
     */
    protected void clearText() {
        setText("");
    }

    /**
     * 监听焦点改变事件
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Stored before the text changes below, because onTextChanged reads inputFocused.
        inputFocused = hasFocus;
        String strEditValue = getText().toString();
        if (hasFocus) {
            // The numeric placeholder "0" is cleared on focus so typing does not append to it.
            if (isNumeric && strEditValue.equals("0")) {
                setText("");
                strEditValue = "";
            }

            setClearIconVisible((strEditValue.length() > 0 && isEnabled()));

            setSelection(getText().length());

            // Makes this view the keyboard's target; on blur the target is reset to null.
            if (null != inputView)
                inputView.setInputTarget(this,  selectOnFocus);
        } else {
            // An emptied numeric field gets "0" back so it is never blank while unfocused.
            if (isNumeric && strEditValue.equals("")) {
                setText("0");
            }
            setClearIconVisible(false);
            if (null != inputView)
                inputView.setInputTarget(null, false);
        }
    }

    /**
     * 拦截回车键
     * 
     * @see android.widget.TextView#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Returning false reports Enter as unhandled, so this view does not act on it.
            case 66: // KEYCODE_ENTER
                // 不处理回车键
                return false;
        }

        // 其他如返回键什么的，还是交给父类处理
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 内容改变
     */
    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Only a focused field shows the clear button; this keeps it in step as characters are
        // typed or deleted.
        if (inputFocused) {
            setClearIconVisible(getText().length() > 0);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    /**
     * 当ACTION_UP发生时，删除图标
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // A tap counts only while the right slot holds deleteIcon and x lies between the width
            // minus the total right padding and the width minus the right padding, both shifted 8
            // px; width 300, padding 10 and total 58 accept 250 < x < 298.
            boolean touchable = getCompoundDrawables()[2] == deleteIcon
                    && event.getX() > getWidth() - getTotalPaddingRight()
                            + 8
                    && event.getX() < getWidth() - getPaddingRight()
                            + 8;
            if (touchable) {
                this.clearText();
                // The event still reaches the superclass, so normal cursor and focus handling runs
                // after the clear.
                return super.onTouchEvent(event);
            }

            // A tap on an already focused field re-attaches the custom keyboard, since no focus
            // change fires to do it.
            if (inputFocused && null != inputView) {
                inputView.setInputTarget(this,  selectOnFocus);
            }
        }

        return super.onTouchEvent(event);
    }

    /**
     * 设置删除图标的显示与隐藏
     * 
     * @param isVisible
     */
    protected void setClearIconVisible(boolean isVisible) {
        // Hiding the clear button puts labelDrawable back, which may be null; the other three
        // slots are kept as they are.
        Drawable drawable = isVisible ? deleteIcon : labelDrawable;
        setCompoundDrawables(getCompoundDrawables()[0], 
                getCompoundDrawables()[1], drawable, getCompoundDrawables()[3]);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // Disabling hides the clear button; enabling shows it whenever the field is focused,
        // whether or not it has text.
        setClearIconVisible(enabled && inputFocused);
    }
}
