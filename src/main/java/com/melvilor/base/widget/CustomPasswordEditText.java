/*
 * Combines a labelled single-line password field with a tap-to-toggle mode icon and an optional
 * on-screen keyboard view. At construction the text supplied through attributes becomes a label
 * drawn as the left compound drawable, and the editable content is then cleared. The right
 * compound drawable is an icon that refreshPasswordIcon picks from the current input type and
 * setPasswordIconVisible attaches or removes; every input type change goes through the
 * setInputType override, so the icon follows the mode. Focus changes and taps hand this field to
 * the CustomInputView as its input target, and each text change is forwarded to the registered
 * OnTextChangedListener.
 */
package com.melvilor.base.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.NumberParser;
import com.melvilor.project.ProjectManager;

import java.lang.reflect.Method;

/**
 * 自定义密码编辑框
 */
@SuppressLint("AppCompatCustomView")
public class CustomPasswordEditText extends EditText implements View.OnFocusChangeListener, TextWatcher {

    /**
     * Callback with no arguments, fired from onTextChanged for every change to the text, including
     * the ones made by setPassword and setLabelTextColor.
     */
    public interface OnTextChangedListener
    {
        void onChanged();
    }

    /**
     * Right-hand icon, recreated with its intrinsic bounds by refreshPasswordIcon whenever the
     * input type changes or the label is rebuilt.
     */
    private Drawable passwordIcon;

    /**
     * Keyboard view that receives this field as its target on focus and on taps; null means the
     * system soft keyboard is used (see setInputView).
     */
    private CustomInputView keyboardView = null;

    /**
     * Last value from onFocusChange; onTouchEvent uses it to re-attach the keyboard target on a
     * tap when the field is already focused, since no focus event fires then.
     */
    private boolean hasFocus;
    /**
     * Holds a password set through setPassword while in password mode; typed text never lands
     * here. It is cleared when the text becomes empty, and togglePasswordVisibility clears the
     * field instead of revealing it while this is non-empty.
     */
    private String passwordText = "";
    /**
     * Colour of the label drawable only, not of the typed text; it is captured by the label's
     * paint when buildTextDrawable runs.
     */
    private int textColor = Color.parseColor("#323232");
    /**
     * Label shown at the left, kept so setLabelTextColor can redraw it in a new colour.
     */
    private String labelText = "";

    private OnTextChangedListener textChangedListener = null;

    /**
     * 构造函数
     * @param context 上下文
     * @param attrs 属性参数
     */
    public CustomPasswordEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    /**
     * Order matters: applyStyle sets the text size that buildTextDrawable measures the label with,
     * and the label is taken from the attribute text before setPassword empties the field.
     */
    public CustomPasswordEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        applyStyle();
        // 加粗
        getPaint().setFakeBoldText(true);

        buildTextDrawable(getText().toString());

        setOnFocusChangeListener(this);
        setPassword("");
    }

    /**
     * Overrides the XML look: an 8 px gap between text and icons, full horizontal padding on the
     * left and half of it on the right, a right-aligned single line, and masked text input.
     */
    private void applyStyle()
    {
        setCompoundDrawablePadding(8);

        setPadding(getResources().getDimensionPixelSize(R.dimen.control_layout_padding), getPaddingTop(),
                getResources().getDimensionPixelSize(R.dimen.control_layout_padding) / 2, getPaddingBottom());

        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.control_layout_label_text_size));

        textColor = Color.parseColor("#323232");

        setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        setMaxLines(1);
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // Background fills the whole view with the control colour and draws a 1 dp separator along
        // the bottom edge; getWidth and getHeight here resolve to the enclosing view, since a
        // Drawable has neither.
        Drawable backDrawable = new Drawable()
        {

            @Override
            public void draw(@NonNull Canvas canvas) {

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
        };

        setBackgroundDrawable(backDrawable);
    }

    /**
     * 重新设置回调函数
     * @param textChangedListener 文本变化回调函数
     */
    public void setOnTextChanged(OnTextChangedListener textChangedListener)
    {
        this.textChangedListener = textChangedListener;
    }
    
    /**
     * The label's paint colour is fixed when the drawable is built, so the label is rebuilt from
     * the stored labelText; the current text is then set again, which also fires the text-change
     * callbacks.
     */
    public void setLabelTextColor(int textColor)
    {
        this.textColor = textColor;

        String textValue = getText().toString();
        buildTextDrawable(labelText);
        super.setText(textValue);
    }

    /**
     * Draws the label as a fixed-size left drawable whose width is the measured text width plus 4
     * px and whose height is 1.2 times the text size, so text size 40 with bounds spanning 2..98
     * gives 100 by 48. The icon is refreshed first so the right-hand drawable passed alongside
     * matches the current mode.
     */
    private void buildTextDrawable(final String text){

        this.labelText = text;
        refreshPasswordIcon();

        final Paint paint = new Paint();
        paint.setTextSize(getTextSize());
        paint.setAntiAlias(true);
        paint.setColor(textColor);
        final Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        final Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();

        Drawable labelDrawable = new Drawable(){
            @Override
            public void draw(@NonNull Canvas canvas) {
                Rect rect = new Rect(0, 0, bounds.right - bounds.left + 4 , (int)((int) getTextSize() * 1.2));
                canvas.clipRect(rect);

                // Centres the glyphs vertically in the clip rectangle: with height 48, font top
                // -42 and bottom 11, the baseline is (48 + 0 - 11 + 42) / 2 = 39.
                int baseline = (rect.bottom + rect.top - fontMetrics.bottom - fontMetrics.top) / 2;
                canvas.drawText(text, 0, baseline, paint);
            }

            @Override
            public void setAlpha(int alpha) {

            }

            @Override
            public void setColorFilter(@Nullable ColorFilter colorFilter) {

            }

            @Override
            public int getOpacity() {
                return PixelFormat.TRANSLUCENT;
            }
        };
        
        labelDrawable.setBounds(0,0, bounds.right - bounds.left + 4 , (int)((int) getTextSize() * 1.2));
        setCompoundDrawables(labelDrawable,null, passwordIcon,null);
        setPasswordIconVisible(true);

        addTextChangedListener(this);
    }

    /**
     * 刷新图标
     */
    private void refreshPasswordIcon() {

        // Shows icon_edit_display while text is masked and icon_edit_hide while it is visible; the
        // bounds must be set because setCompoundDrawables uses them as given.
        passwordIcon = this.getResources().getDrawable(
                isPasswordMode() ? R.drawable.icon_edit_display : R.drawable.icon_edit_hide
        );
        passwordIcon.setBounds(0, 0, passwordIcon.getIntrinsicWidth(), passwordIcon.getIntrinsicHeight());
    }



    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * 切换密码显示模式
     */
    protected void togglePasswordVisibility() {

        // The visible variation is set without a class bit, which isPasswordInputType does not
        // match, so the next toggle goes back to masked text.
        if(isPasswordMode()){
            // 切换为明文
            setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

            // A password filled in by setPassword is wiped rather than revealed; text typed by the
            // user is not held in passwordText and stays visible.
            if (!passwordText.isEmpty())
            {
                setPassword("");
            }

        }else{
            // 切换为密文
            setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }

        refreshPasswordIcon();
        setPasswordIconVisible(true);
        // 设置光标到文本末尾
        Editable text = getText();
        Selection.setSelection(text, text.length());
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Once the field is emptied, by the user or by setPassword(""), the stored password is
        // forgotten, so text typed afterwards can be revealed by togglePasswordVisibility.
        if (s.length() <= 0)
        {
            passwordText = "";
        }
    }

    public void setPasswordVisible(boolean isVisible)
    {
        // true selects the masked password type and false the visible variation; the icon and
        // cursor are then updated as in togglePasswordVisibility, but passwordText is not checked.
        if (isVisible)
        {
            // 切换为密文
            setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        else
        {
            // 切换为明文
            setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }

        refreshPasswordIcon();
        setPasswordIconVisible(true);
        // 设置光标到文本末尾
        Editable text = getText();
        Selection.setSelection(text, text.length());
    }

    public void setInputView(CustomInputView view)
    {
        // With a keyboard view, the activity window keeps the system keyboard hidden and focus no
        // longer raises it; passing null restores both. AppHelper.currentActivity must be set
        // before this call.
        this.keyboardView = view;

        // 使用自定义键盘时隐藏系统软键盘
        AppHelper.currentActivity.getWindow().setSoftInputMode(view != null ? WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN : WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
        // setShowSoftInputOnFocus is called through reflection; if the lookup or call fails, the
        // stack trace is printed and only the window soft-input mode has changed.
        try {
            // 使用自定义键盘时，获取焦点不弹出系统软键盘
            Method method = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
            method.setAccessible(true);
            method.invoke(this, view == null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 是否为密码模式
     * @return true，密码模式；false，可显示模式
     */
    public boolean isPasswordMode()
    {
        return isPasswordInputType(getInputType());
    }

    /**
     * 检查输入类型是否为密码类型
     * @param inputType 输入类型
     * @return true，密码类型；false，非密码类型
     */
    private boolean isPasswordInputType(int inputType) {
        // Keeps only the class and variation bits, so flags such as multi-line do not matter. For
        // example TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD (0x81) matches, while the bare
        // TYPE_TEXT_VARIATION_VISIBLE_PASSWORD used by togglePasswordVisibility (0x90, class 0)
        // does not.
        final int variation = inputType & (EditorInfo.TYPE_MASK_CLASS
                | EditorInfo.TYPE_MASK_VARIATION);
        return variation == (EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD)
                || variation == (EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_WEB_PASSWORD)
                || variation == (EditorInfo.TYPE_CLASS_NUMBER | EditorInfo.TYPE_NUMBER_VARIATION_PASSWORD);
    }

    /**
     * 获取Double值
     * @return Double值
     */
    public double getDoubleValue()
    {
        return NumberParser.parseDouble(getText().toString());
    }

    /**
     * 获取Int值
     * @return Int值
     */
    public int getIntValue()
    {
        return NumberParser.parseInt(getText().toString());
    }

    /**
     * 获取当前单位对应的Double值
     * @return 当前单位对应Double值
     */
    public double getUnitDoubleValue()
    {
        // Treats the text as a length in meters and converts it to the project's current length
        // unit.
        return ProjectManager.getInstance().getLengthUnit().fromMeters(getDoubleValue());
    }

    /**
     * 设置密码显示
     *
     * @param strPassword 密码文本
     * @return 始终返回true
     */
    public boolean setPassword(final String strPassword) {

        // The value is remembered only in password mode, so a value set while text is visible can
        // be toggled freely. setText then runs the watcher callbacks, so the external listener
        // fires and an empty value leaves passwordText empty.
        if(isPasswordMode())
            passwordText = strPassword;
        else
            passwordText = "";

        super.setText(strPassword);

        // A disabled field keeps its icon hidden, matching setEnabled(false).
        if (!isEnabled()) {
            setPasswordIconVisible(false);
        }

        return true;
    }

    /**
     * 焦点变化回调函数
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {


        // Hands this field to the keyboard view on gaining focus and detaches it on losing focus;
        // without a keyboard view only hasFocus is updated.
        this.hasFocus = hasFocus;

        if (hasFocus)
        {
            if (null != keyboardView)
            {
                keyboardView.setInputTarget(this, false);
            }
        }
        else
        {
            if (null != keyboardView)
            {
                keyboardView.setInputTarget(null, false);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width takes the spec size in every mode; height takes it only for an exact spec and
        // otherwise uses the control_layout_height dimension, so wrap_content gives the fixed row
        // height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int widthVaule = MeasureSpec.getSize(widthMeasureSpec);
        int heightVaule = MeasureSpec.getSize(heightMeasureSpec);

        // 当前值是精确的。View的大小为测量得到的值
        if (heightMode == MeasureSpec.EXACTLY)
        {
            setMeasuredDimension(widthVaule, heightVaule);
        }
        else
        {
            setMeasuredDimension(widthVaule, getResources().getDimensionPixelSize(R.dimen.control_layout_height));
        }
    }

    /**
     * Fires for every change, before afterTextChanged has updated passwordText.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (null != textChangedListener)
        {
            textChangedListener.onChanged();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Only the release of a touch is inspected, and the hit zone is horizontal only. With
        // width 400, right padding 20, a 40 px icon and the 8 px drawable gap,
        // getTotalPaddingRight is 68, so taps with 340 < x < 388 toggle the mode, covering the
        // icon's span 340..380 and 8 px past it.
        if (event.getAction() == MotionEvent.ACTION_UP) {

            if (getCompoundDrawables()[2] != null) {

                boolean isInnerWidth = (event.getX() > (getWidth() - getTotalPaddingRight() + 8)) && (event.getX() < ((getWidth() - getPaddingRight() + 8)));

                if (isInnerWidth)
                {
                    togglePasswordVisibility();
                    return super.onTouchEvent(event);
                }
            }

            // A tap on an already focused field fires no focus change, so the keyboard target is
            // re-attached here.
            if (hasFocus)
            {
                if (null != keyboardView)
                {
                    keyboardView.setInputTarget(this, false);
                }
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // A disabled field also loses focusability, so it cannot be focused and become the
        // keyboard target, and its icon is removed.
        super.setEnabled(enabled);

        super.setFocusable(enabled);
        super.setFocusableInTouchMode(enabled);

        setPasswordIconVisible(enabled);
    }

    @Override
    public void setInputType(int type) {
        // Every type change, including those from togglePasswordVisibility and setPasswordVisible,
        // reloads the icon for the new mode and shows it.
        super.setInputType(type);
        refreshPasswordIcon();
        setPasswordIconVisible(true);
    }

    protected void setPasswordIconVisible(boolean isVisible) {
        // Rebuilds the compound drawables keeping left (the label), top and bottom, and swaps only
        // the right slot.
        Drawable passwordIconTemp = isVisible ? passwordIcon : null;
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], passwordIconTemp, getCompoundDrawables()[3]);
    }
}
