/*
 * Turns an EditText into one styled form row: a left drawable paints a label, the right slot
 * switches between a unit suffix and a clear button, and right-aligned text sits over a custom
 * background with a bottom divider. The constructor runs initStyle first, then applies the styled
 * attributes, takes any XML text as the label through initLabel, clears the text, and finally
 * calls setEnabled. Text is written through setTextSafely, which enforces the numeric "0" rule and
 * the clear-icon state, while the number accessors convert through NumberParser, TextUtil and the
 * project's length unit. Focus, touch and an optional CustomInputView work as in CustomEditText,
 * and an optional TextChangeListener is told of each change.
 */
package com.melvilor.base.widget;

import android.annotation.SuppressLint;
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
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.NumberParser;
import com.melvilor.base.TextUtil;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.settings.SystemConfig;

import java.lang.reflect.Method;

import com.melvilor.draw.attrs.AttrIds;

@SuppressLint("AppCompatCustomView")
public class CustomEditTextLayout extends EditText implements View.OnFocusChangeListener, TextWatcher {
    /**
     * Taken once from the XML right drawable or the bundled selector, then kept across later
     * initLabel calls; onTouchEvent compares against this exact instance.
     */
    private Drawable deleteIcon;

    /**
     * Shown in the right slot while the clear button is hidden; every initLabel call rebuilds it,
     * and it is null when unitText is empty.
     */
    private Drawable unitDrawable;

    private boolean inputFocused;

    private CustomInputView inputView = null;

    /**
     * Numeric fields hold "0" when empty and unfocused; setTextSafely and onFocusChange enforce
     * this.
     */
    private boolean isNumeric = false;

    private boolean selectOnFocus = false;

    /**
     * Paint colour for both the label and the unit; setLabelTextColor changes it.
     */
    private int labelColor = Color.parseColor("#323232");

    /**
     * Suffix drawn at the right; it comes from the project length unit when the unit attribute is
     * set, or from setUnit.
     */
    private String unitText = "";
    /**
     * Text drawn at the left; at first it is whatever text the XML gave the view.
     */
    private String labelText = "";

    public CustomEditTextLayout(Context context) {
        this(context, null);
    }

    public CustomEditTextLayout(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public CustomEditTextLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Runs before the attributes are parsed, so an explicit size from the attributes overrides
        // the default size set there.
        initStyle();

        TypedArray typedArray = context.obtainStyledAttributes(attrs, AttrIds.attrsSecond);
        boolean isEnabled = typedArray.getBoolean(0, true);
        boolean isShowUnit = typedArray.getBoolean(2, false);
        // Attribute 5 gives the maximum line count, default 1; a count of one or less also
        // switches to single-line mode.
        int maxLine = typedArray.getInt(5, 1);
        setMaxLines(maxLine);

        if (maxLine <= 1) {
            setSingleLine();
        }

        // A value of -1 marks the attribute as absent; only a positive value, in pixels, replaces
        // the size from initStyle.
        float textSize = typedArray.getDimension(1, -1);
        if (textSize > 0) {
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }

        int inputType = typedArray.getInt(8, 1);
        typedArray.recycle();


        // 是否数值录入模式
        if ((inputType & 0x2002) != 0) {
            // The field becomes numeric when either bit of 0x2002 is set in the input type, read
            // from index 8 with default 1, which sets neither.
            isNumeric = true;
        }
        if (isShowUnit) {
            // Has to come before initLabel, which builds the unit drawable only when unitText is
            // non-empty.
            unitText = ProjectManager.getInstance().getLengthUnit().getSuffix();
        }
        // The XML text becomes the label and is then cleared, so the field starts empty;
        // setEnabled afterwards applies colour, hint and focusability.
        initLabel(this.getText().toString());
        setTextSafely("");
        setEnabled(isEnabled);

        // 请求获得焦点后，整选中编辑框值
        selectOnFocus = (inputType & 1) == 0;
    }

    private void initLabel(String label) {
        labelText = label;
        // Only the first call takes the icon given in XML; on later calls the right slot may hold
        // the unit drawable.
        if (deleteIcon == null) {
            deleteIcon = getCompoundDrawables()[2];
        }
        if (deleteIcon == null) {
            deleteIcon = getResources().getDrawable(R.drawable.editview_delete_selector);
        }
        deleteIcon.setBounds(0, 0, deleteIcon.getIntrinsicWidth(), deleteIcon.getIntrinsicHeight());


        Paint textPaint = new Paint();
        textPaint.setTextSize(this.getTextSize());  // 设置文字大小
        textPaint.setAntiAlias(true);  // 抗锯齿
        textPaint.setColor(labelColor);  // 文字颜色

        setHintTextColor(Color.GRAY);
        // Every rebuild clears the input, which is why setLabelTextColor saves and restores the
        // text around it.
        setTextSafely("");

        Rect textBounds = new Rect();  // 显示区域
        final Paint.FontMetricsInt textFontMetrics = textPaint.getFontMetricsInt();  // 文字样式
        // Measured at the current text size, so after a size change initLabel has to run again for
        // the label to fit.
        textPaint.getTextBounds(this.labelText, 0, this.labelText.length(), textBounds);

        Drawable labelDrawable = new Drawable() {
            @Override
            public void draw(@NonNull Canvas canvas) {
                // The label clip is the text width plus 4 px, by 1.2 times the integer text size;
                // a 20 px size and a 50 px-wide label give 54 by 24.
                Rect textClipBounds = new Rect(0, 0, textBounds.right - textBounds.left + 4, (int) ((int) CustomEditTextLayout.this.getTextSize() * 1.2));
                canvas.clipRect(textClipBounds);

                // Centres vertically: with height 24, font top -19 and bottom 5, the baseline is
                // (24 - 5 + 19) / 2 = 19.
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
        labelDrawable.setBounds(0, 0, textBounds.right - textBounds.left + 4, (int) ((int) this.getTextSize() * 1.2));

        if (!this.unitText.isEmpty()) {
            Rect textBounds1 = new Rect();
            textPaint.getTextBounds(unitText, 0, unitText.length(), textBounds1);
            // Same text-only drawing as the label, but with 8 px of extra width.
            unitDrawable = new Drawable() {
                @Override
                public void draw(@NonNull Canvas canvas) {
                    Rect textClipBounds = new Rect(0, 0, textBounds1.right - textBounds1.left + 8,  (int) ((int) CustomEditTextLayout.this.getTextSize() * 1.2));
                    canvas.clipRect(textClipBounds);

                    int baseline = (textClipBounds.bottom + textClipBounds.top  - textFontMetrics.bottom
                            - textFontMetrics.top) / 2;
                    canvas.drawText(unitText, 0, baseline, textPaint);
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

            unitDrawable.setBounds(0, 0, textBounds1.right - textBounds1.left + 8, (int) ((int) this.getTextSize() * 1.2));
        } else {
            unitDrawable = null;
        }

        // The label fills the left slot and the unit the right; the top and bottom slots are
        // cleared.
        setCompoundDrawables(labelDrawable,null, unitDrawable,null);

        // Makes the right slot start with the unit rather than the clear button.
        setClearIconVisible(false);

        // 监听焦点改变
        setOnFocusChangeListener(this);
        // 设置内容改变的监听
        addTextChangedListener(this);
    }



    private void initStyle() {

        // drawable 与 文本之间的间距
        setCompoundDrawablePadding(8);

        // Horizontal padding comes from the shared control dimension; vertical padding keeps the
        // theme's values.
        int controlLayoutPadding = getResources().getDimensionPixelSize(R.dimen.control_layout_padding);
        setPadding(controlLayoutPadding, getPaddingTop(), controlLayoutPadding, getPaddingBottom());

        int controlLayoutLabelTextSize = getResources().getDimensionPixelSize(R.dimen.control_layout_label_text_size);
        // Default size for the label, unit and input; the constructor may replace it from the
        // attributes.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, controlLayoutLabelTextSize);

        labelColor = Color.parseColor("#323232");

        // Puts the value at the right, next to the unit, while the label stays at the left.
        setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);

        // Drawn on every frame: a flat control colour, then a 1 dp divider along y = height; the
        // colours and Paint are fetched on each draw.
        setBackground(new Drawable() {
            @Override
            public void draw(@androidx.annotation.NonNull Canvas canvas) {
                canvas.drawColor(getResources().getColor(R.color.application_main_control_color));

                Paint paint = new Paint();
                paint.setColor(getResources().getColor(R.color.view_parting_line_color));
                paint.setAntiAlias(true);
                paint.setStrokeWidth(AppHelper.dpToPx(getContext(), 1));
                canvas.drawLine(0, getHeight(), getWidth() - 0, getHeight(), paint);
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
        });
    }

    public void setInputView(CustomInputView vInputView) {
        inputView = vInputView;

        // AppHelper.currentActivity has to be non-null here. An attached keyboard keeps the system
        // keyboard always hidden, and null restores the unspecified state.
        AppHelper.currentActivity.getWindow()
                .setSoftInputMode(inputView != null ? WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                        : WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
        // The reflective call turns off the system keyboard on focus while a custom keyboard is
        // attached and turns it back on when detached; failures are only logged.
        try {
            // 使用自定义键盘时不弹出系统键盘
            Method setShowSoftInputOnFocus = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
            setShowSoftInputOnFocus.setAccessible(true);
            setShowSoftInputOnFocus.invoke(CustomEditTextLayout.this, inputView == null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 移动光标到最后
     */
    public void moveCursorToEnd(boolean bSelectAllText) {
        // Ignored unless the field has focus.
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
        // Goes through setTextSafely, so a disabled field also hides its clear button.
        setTextSafely("");
    }

    /**
     * 获取双精度值
     * @return
     */
    public double getDoubleValue()
    {
        String strEditValue = getText().toString();
        return NumberParser.parseDouble(strEditValue);
    }

    /**
     * 获取整数值
     * @return
     */
    public int getIntValue()
    {
        String strEditValue = getText().toString();
        return NumberParser.parseInt(strEditValue);
    }

    /**
     * 获取单位双精度值
     * @return
     */
    public double getUnitDoubleValue()
    {
        // Treats the shown number as being in the project's current length unit and converts it to
        // meters; setFormattedUnitValue goes the other way for display.
        return ProjectManager.getInstance().getLengthUnit().toMeters(getDoubleValue());
    }
    /**
     * 设置格式化的双精度值
     */
    public void setFormattedValue(double dValue, int nDecimal)
    {
        // Formats with nDecimal fixed places before writing through setTextSafely.
        String strFormatValue = TextUtil.formatFixed(dValue, nDecimal, true);
        setTextSafely(strFormatValue);
    }

    /**
     * 设置文本
     * @return
     */
    public boolean setTextSafely(String strText)
    {
        // On a focused numeric field a lone "0" is set and then replaced by "", so text listeners
        // see both changes in that order.
        super.setText(strText);

        if(this.inputFocused && this.isNumeric && strText.equals("0"))
        {
            super.setText("");
        }

        // A disabled field never shows the clear button. The method always returns true.
        if(!isEnabled())
        {
            setClearIconVisible(false);
        }
        return true;
    }

    public boolean setLabel(String label)
    {
        // Rebuilds both drawables, which also clears the current text.
        initLabel(label);
        return true;
    }

    public boolean setUnit(String unit)
    {
        // An empty unit removes the unit drawable on rebuild; the text is cleared as well.
        unitText = unit;
        initLabel(labelText);
        return true;
    }

    public void setFormattedUnitValue(double dValue, int numOfDecimal) {
        ProjectManager projectManager = ProjectManager.getInstance();
        // Converts meters into the project's length unit, formats with numOfDecimal places and
        // writes through setTextSafely.
        String strText = TextUtil.formatFixed(projectManager.getLengthUnit().fromMeters(dValue), numOfDecimal, true);
        setTextSafely(strText);
    }

    /**
     * 监听焦点改变事件
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Stored first so that on blur setTextSafely("0") sees the field unfocused and keeps the
        // zero rather than blanking it.
        inputFocused = hasFocus;
        String strEditValue = getText().toString();
        if (hasFocus) {
            // Clearing a numeric "0" on focus and restoring it on blur when empty means an
            // unfocused numeric field is never blank.
            if (isNumeric && strEditValue.equals("0")) {
                setTextSafely("");
                strEditValue = "";
            }
            setSelection(getText().length());
            // The clear button shows only for non-empty text on an enabled field.
            setClearIconVisible((strEditValue.length() > 0 && isEnabled()));

            if (null != inputView)
                inputView.setInputTarget(this,  selectOnFocus);
        } else {
            if (isNumeric && strEditValue.equals("")) {
                setTextSafely("0");
            }
            setClearIconVisible(false);
            if (null != inputView)
                inputView.setInputTarget(null, false);

        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec) {
        // The superclass measures first, then its result is replaced: the width is always the spec
        // size, and the height is the spec size only for EXACTLY, otherwise the
        // control_layout_height dimension.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if(heightMode == MeasureSpec.EXACTLY) {
            setMeasuredDimension(widthSize, heightSize);
        }
        else {
            setMeasuredDimension(widthSize, getResources().getDimensionPixelSize(R.dimen.control_layout_height));
        }
    }

    /**
     * 内容改变
     */
    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        if (inputFocused) {
            // Uses the new text's length so the clear button follows each edit while the field is
            // focused.
            setClearIconVisible(charSequence.length() > 0);
        }

        // Called on every change, including those made through setTextSafely.
        if (null != textChangeListener) {
            textChangeListener.onChanged();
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
        switch (event.getAction()) {
            // Hit test as in CustomEditText, valid only while the clear button holds the right
            // slot; width 400, right padding 16 and total right padding 64 accept 344 < x < 392.
            case MotionEvent.ACTION_UP:
                // ACTION_UP时的位置
                boolean touchable = getCompoundDrawables()[2] == deleteIcon
                        && event.getX() > getWidth() - getTotalPaddingRight() + 8
                        && event.getX() < getWidth() - getPaddingRight() + 8;
                // 点击的范围
                // getTotalPaddingRight()是图标（包括图标左侧的padding）占据的宽度
                // getPaddingRight()是图标右侧的padding占据的宽度
                if (touchable) {
                    this.clearText();
                    return super.onTouchEvent(event);
                } else {
                    // A tap elsewhere on a focused field re-attaches the custom keyboard, because
                    // no focus change fires to do it.
                    if (inputFocused && null != inputView) {
                        inputView.setInputTarget(this,  selectOnFocus);
                    }
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 设置删除图标的显示与隐藏
     *
     * @param isVisible
     */
    protected void setClearIconVisible(boolean isVisible) {
        // Hiding the clear button restores the unit drawable, which is null when no unit is set;
        // the left label slot is kept.
        Drawable drawable = isVisible ? deleteIcon : unitDrawable;
        setCompoundDrawables(getCompoundDrawables()[0], 
                getCompoundDrawables()[1], drawable, getCompoundDrawables()[3]);
    }

    /**
     * 设置双精度值
     */
    public void setDoubleValue(double dValue)
    {
        // The number of decimals comes from the distance setting in SystemConfig.
        int nDecimal = SystemConfig.getInstance().getDistanceDecimal();
        String strFormatValue = TextUtil.formatFixed(dValue, nDecimal, true);
        setTextSafely(strFormatValue);
    }

    /**
     * 重写父类方法，禁用、启用时设置文本颜色、提示及焦点
     */
    @Override
    public void setEnabled(boolean enabled) {
        // Colour and hint are set before the superclass call; a disabled field shows gray text and
        // no hint.
        setTextColor(enabled ? Color.BLACK : Color.GRAY);
        setHint(enabled ? AppHelper.getStringById(R.string.string_input) : "");
        super.setEnabled(enabled);

        // Focusability follows the enabled state, so a disabled field cannot take focus and start
        // the keyboard or the numeric "0" handling.
        super.setFocusable(enabled);
        super.setFocusableInTouchMode(enabled);
    }

    /**
     * Change callback without arguments, called from onTextChanged after the clear-icon update.
     */
    public interface TextChangeListener {
        void onChanged();
    }

    private TextChangeListener textChangeListener = null;

    /**
     * 设置内部内容改变事件监听
     */
    public void setOnTextChanged(TextChangeListener textChangeListener) {
        this.textChangeListener = textChangeListener;
    }

    /**
     * 设置lab字体颜色
     */
    public void setLabelTextColor(int color) {
        // initLabel clears the text, so the current value is read first and written back
        // afterwards through setTextSafely.
        labelColor = color;
        String strEditValue = getText().toString();
        initLabel(this.labelText);
        setTextSafely(strEditValue);
    }
}
