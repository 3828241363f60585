/*
 * A titled frame that holds a vertical list of label/value rows, plus an optional name, a
 * clickable content area and up to three icon buttons: two function buttons and a right button.
 * The constructor inflates its layout into itself and applies an optional title and right-hand
 * drawable from XML attributes, and every method then looks its child views up by id under root.
 * Rows are appended, inserted or replaced through several add methods, each building a different
 * kind of row view. Setting a click listener shows the matching button and a null listener hides
 * it.
 */
package com.melvilor.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alpha.surpro.R;

import com.melvilor.draw.attrs.AttrIds;

public class CustomTextViewListLayout extends FrameLayout {
    /**
     * Set from inflate with this frame as the parent, which returns the frame itself, so lookups
     * search the whole inflated layout.
     */
    protected View root = null;
    
    public CustomTextViewListLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomTextViewListLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Index 1 of the styled attributes is read as the right-hand drawable and index 2 as the
        // title, and the array is recycled right after reading.
        TypedArray attrsTag = context.obtainStyledAttributes(attrs, AttrIds.attrsThird);
        Drawable drawable = attrsTag.getDrawable(1);
        String title = attrsTag.getString(2);
        attrsTag.recycle();

        root = LayoutInflater.from(context).inflate(R.layout.layout_custom_result, this);

        // setText is called only for a non-empty title, because it also makes the title bar
        // visible.
        if (null != title && !title.isEmpty()) {
            setText(title);
        }

        if (null != drawable) {
            final View imageViewRight = root.findViewById(R.id.imageView_Right);
            // Below API 16 the drawable attribute is ignored. Otherwise it goes on the right icon
            // and the frame's own background is cleared.
            if (Build.VERSION.SDK_INT >= 16)
            {
                imageViewRight.setBackground(drawable);
                
                setBackground(null);
            }
        }
    }
    
    /**
     * Inserts a label/value row at the given position among the existing rows; ViewGroup.addView
     * treats -1 as append.
     */
    public void insertTextView(int position, String title, String strValue) {
        final LinearLayout linearLayoutValue = (LinearLayout) root.findViewById(R.id.linearLayout_Value);
        CustomTextView customTextView = new CustomTextView(linearLayoutValue.getContext());
        customTextView.setLabel(title);
        customTextView.setText(strValue);
        linearLayoutValue.addView(customTextView, position);
    }
    
    /**
     * type picks how many fields the row shows: 1 the name only, 2 name and value, 3 adds the
     * state, and 4 adds the position. Any other type still adds a row, with none of these set.
     */
    public void addLabelTextView(int type, String name, String strValue, String strState, String strPos) {
        final LinearLayout linearLayoutValue = (LinearLayout) root.findViewById(R.id.linearLayout_Value);
        CustomLabelTextView customTextView = new CustomLabelTextView(linearLayoutValue.getContext());
        switch (type) {
        case 1:
            customTextView.setLabel(name);
            break;
        case 2:
            customTextView.setLabelValue(name, strValue);
            break;
        case 3:
            customTextView.setThreeLabels(name, strValue, strState);
            break;
        case 4:
            customTextView.setLabelValues(name, strValue, strState, strPos);
            break;
        default:
            break;
        }
        
        linearLayoutValue.addView(customTextView);
    }

    /**
     * Appends any caller-built view as a row, and getCount counts it like the built rows.
     */
    public void addRowView(View customTextView) {
        final LinearLayout linearLayoutValue = (LinearLayout) root.findViewById(R.id.linearLayout_Value);
        linearLayoutValue.addView(customTextView);
    }

    public void addTextView(String title, CharSequence strValue) {
        final LinearLayout linearLayoutValue = (LinearLayout) root.findViewById(R.id.linearLayout_Value);
        CustomTextView customTextView = new CustomTextView(linearLayoutValue.getContext());
        customTextView.setLabel(title);
        customTextView.setText(strValue);
        linearLayoutValue.addView(customTextView);
    }

    public void addColoredTextView(String title, String strValue, int nColor) {
        final LinearLayout linearLayoutValue = (LinearLayout) root.findViewById(R.id.linearLayout_Value);
        CustomTextView customTextView = new CustomTextView(linearLayoutValue.getContext());
        customTextView.setLabel(title);
        customTextView.setText(strValue);
        customTextView.setColor(nColor);
        linearLayoutValue.addView(customTextView);
    }

    /**
     * Adds one row with two label/value pairs, each with its own text color.
     */
    public void addColoredDoubleTextView(String title, String strValue, int nColor, String title2, String strValue2,
            int nColor2) {
        final LinearLayout linearLayoutValue = (LinearLayout) root.findViewById(R.id.linearLayout_Value);
        CustomDoubleTextView customDoubleTextView = new CustomDoubleTextView(linearLayoutValue.getContext());
        customDoubleTextView.setLabel(title);
        customDoubleTextView.setText(strValue);
        customDoubleTextView.setColor(nColor);
        customDoubleTextView.setLabel2(title2);
        customDoubleTextView.setText2(strValue2);
        customDoubleTextView.setColor2(nColor2);
        linearLayoutValue.addView(customDoubleTextView);
    }

    public void addDoubleTextView(String title, String strValue, String title2, String strValue2) {
        final LinearLayout linearLayoutValue = (LinearLayout) root.findViewById(R.id.linearLayout_Value);
        CustomDoubleTextView customDoubleTextView = new CustomDoubleTextView(linearLayoutValue.getContext());
        customDoubleTextView.setLabel(title);
        customDoubleTextView.setText(strValue);
        customDoubleTextView.setLabel2(title2);
        customDoubleTextView.setText2(strValue2);
        linearLayoutValue.addView(customDoubleTextView);
    }

    /**
     * Counts every child of the value list, whichever add method made it.
     */
    public int getCount() {
        final LinearLayout linearLayoutValue = (LinearLayout) root.findViewById(R.id.linearLayout_Value);
        return linearLayoutValue.getChildCount();
    }

    public String getName() {
        final TextView textViewName = (TextView) root.findViewById(R.id.textView_Name);
        return textViewName.getText().toString();
    }

    public int getValueVisibility() {
        final View linearLayoutContent = root.findViewById(R.id.linearLayout_Content);
        return linearLayoutContent.getVisibility();
    }

    /**
     * Removes all rows but leaves the title, name and buttons as they are.
     */
    public void clearValues() {
        final LinearLayout linearLayoutValue = (LinearLayout) root.findViewById(R.id.linearLayout_Value);
        linearLayoutValue.removeAllViews();
    }

    /** Replaces the rows with one row made as addLabelTextView makes it. */
    public void setValues(int type, String name, String strValue, String strState, String strPos) {
        clearValues();
        addLabelTextView(type, name, strValue, strState, strPos);
    }

    /**
     * The name stays hidden until setName shows it again.
     */
    public void hideName() {
        final View textViewName = root.findViewById(R.id.textView_Name);
        textViewName.setVisibility(View.GONE);
    }

    /**
     * The title bar stays hidden until setText shows it again.
     */
    public void hideTitle() {
        final View textViewTitle = root.findViewById(R.id.linearLayout_Title);
        textViewTitle.setVisibility(View.GONE);
    }

    /**
     * Only the content area, the indicator and the right button are toggled; the function buttons
     * keep their state.
     */
    @Override
    public void setEnabled(boolean enabled) {
        final View linearLayoutContent = root.findViewById(R.id.linearLayout_Content);
        linearLayoutContent.setEnabled(enabled);

        final View imageView = root.findViewById(R.id.imageView);
        // An indicator made GONE by a null click listener stays hidden. Otherwise it turns
        // INVISIBLE when disabled, keeping its space, and visible when enabled.
        if (imageView.getVisibility() != View.GONE) {
            imageView.setVisibility(enabled ? VISIBLE : INVISIBLE);
        }
        
        View viewRight = root.findViewById(R.id.imageButton_Right);
        viewRight.setEnabled(enabled);
    }

    /**
     * The view with this id must be a TextView, since the word from iconWord is set as its text
     * over the icon.
     */
    public void setFunc2Background(int imageViewBackground) {
        final View buttonBackground = root.findViewById(R.id.imageView_Func2);
        buttonBackground.setBackgroundResource(imageViewBackground);
        ((TextView) buttonBackground).setText(iconWord(getContext(), imageViewBackground));
    }

    public void setFuncBackground(int imageViewBackground) {
        final View buttonBackground = root.findViewById(R.id.imageView_Func);
        buttonBackground.setBackgroundResource(imageViewBackground);
        ((TextView) buttonBackground).setText(iconWord(getContext(), imageViewBackground));
    }

    /**
     * The word shown over an icon that a caller sets on a button (icon id to string id), so each
     * icon reads the same on every screen. An icon not listed shows no word.
     */
    public static CharSequence iconWord(Context context, int iconId) {
        // 0 means no match. Resource ids are never 0, so any listed icon yields a real string.
        int word = 0;
        if (iconId == R.drawable.icon_menu_select_point || iconId == R.drawable.icon_menu_select_entity) {
            word = R.string.string_map;
        } else if (iconId == R.drawable.icon_list_select) {
            word = R.string.button_tools2_point_library;
        } else if (iconId == R.drawable.icon_location) {
            word = R.string.main_menu_survey;
        } else if (iconId == R.drawable.icon_tps) {
            word = R.string.string_tools2_measure;
        } else if (iconId == R.drawable.icon_tps_measure_mode) {
            word = R.string.string_tps_measure_mode;
        } else if (iconId == R.drawable.icon_select) {
            word = R.string.button_select;
        } else if (iconId == R.drawable.icon_edit) {
            word = R.string.button_edit;
        } else if (iconId == R.drawable.icon_refresh) {
            word = R.string.button_refresh;
        } else if (iconId == R.drawable.icon_switch) {
            word = R.string.toast_switch_north_east;
        } else if (iconId == R.drawable.icon_menu_draw_background) {
            word = R.string.string_background_color;
        } else if (iconId == R.drawable.icon_file_goto) {
            word = R.string.button_back;
        } else if (iconId == R.drawable.icon_edit_display) {
            word = R.string.string_words_preview;
        }
        // An unlisted icon returns the empty string, which clears any word left from an earlier
        // icon.
        return word != 0 ? context.getText(word) : "";
    }

    /**
     * Shows the name view again, undoing hideName.
     */
    public void setName(String name) {
        final TextView textViewName = (TextView) root.findViewById(R.id.textView_Name);
        textViewName.setVisibility(View.VISIBLE);
        textViewName.setText(name);
    }

    /**
     * The listener goes to the content area rather than to the frame, and the indicator icon shows
     * only while a listener is set.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        final View linearLayoutContent = root.findViewById(R.id.linearLayout_Content);
        linearLayoutContent.setOnClickListener(l);

        final View imageView = root.findViewById(R.id.imageView);
        imageView.setVisibility((null != l ? VISIBLE : GONE));
    }

    public void setOnFunc2ClickListener(View.OnClickListener listener) {
        final View buttonFunc = root.findViewById(R.id.imageButton_Func2);
        buttonFunc.setOnClickListener(listener);
        buttonFunc.setVisibility((null != listener ? VISIBLE : GONE));
        // The icon and its word show and hide with the button.
        root.findViewById(R.id.imageView_Func2).setVisibility(buttonFunc.getVisibility());
    }

    public void setOnFuncClickListener(View.OnClickListener listener) {
        final View buttonFunc = root.findViewById(R.id.imageButton_Func);
        buttonFunc.setOnClickListener(listener);
        buttonFunc.setVisibility((null != listener ? VISIBLE : GONE));
        root.findViewById(R.id.imageView_Func).setVisibility(buttonFunc.getVisibility());
    }

    /**
     * A non-null listener shows the button and its icon and re-enables the button, undoing an
     * earlier setEnabled(false). A null listener hides both without changing the enabled state.
     */
    public void setOnRightClickListener(View.OnClickListener listener) {
        final View buttonRightSelect = root.findViewById(R.id.imageButton_Right);
        buttonRightSelect.setOnClickListener(listener);
        buttonRightSelect.setVisibility((null != listener ? VISIBLE : GONE));
        root.findViewById(R.id.imageView_Right).setVisibility(buttonRightSelect.getVisibility());
        
        if (null != listener) {
            final View buttonRight = root.findViewById(R.id.imageButton_Right);
            buttonRight.setEnabled(true);
        }
    }

    /**
     * As with the function buttons, imageView_Right must be a TextView to take the icon word.
     */
    public void setRightBackground(int nResId) {
        final View imageViewRight = root.findViewById(R.id.imageView_Right);
        imageViewRight.setBackgroundResource(nResId);
        ((TextView) imageViewRight).setText(iconWord(getContext(), nResId));
    }

    /**
     * Sets the title and forces the title bar visible, which undoes hideTitle.
     */
    public void setText(String title) {
        final TextView textViewTitle = (TextView) root.findViewById(R.id.textView_Title);
        textViewTitle.setText(title);
        final View linearLayoutTitle = root.findViewById(R.id.linearLayout_Title);
        linearLayoutTitle.setVisibility(View.VISIBLE);
    }

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE for the content area, and getValueVisibility reads it
     * back.
     */
    public void setValueVisibility(int visibility) {
        final View linearLayoutContent = root.findViewById(R.id.linearLayout_Content);
        linearLayoutContent.setVisibility(visibility);
    }
}
