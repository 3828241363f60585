/*
 * Builds a row from an inflated layout that holds a title, a value and an optional image, and
 * places it inside this FrameLayout. The constructor reads the image and title from styled
 * attributes and the value's placeholder from android:hint, then fills the child views. Each
 * accessor looks its child view up by id through rootView on every call, so no child references
 * are cached.
 */
package com.melvilor.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.draw.attrs.AttrIds;

public class CustomEventLayout extends FrameLayout {
    protected View rootView = null;

    public CustomEventLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
	}

    public CustomEventLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AttrIds.attrsThird);
        // attribute 1 is the image, attribute 2 the title
        Drawable imageDrawable = typedArray.getDrawable(1);
        String title = typedArray.getString(2);
        // The TypedArray is released here, and it must not be read after this call.
        typedArray.recycle();

        // Because this view is passed as the root, the layout is attached to it and the returned
        // view is this layout itself, so every lookup by id searches the inflated children.
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_custom_event, this);
        ((TextView) rootView.findViewById(R.id.textView_Title)).setText(title);
        // android:hint is the word the value shows until one is set
        TypedArray hintArray = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.hint });
        ((TextView) rootView.findViewById(R.id.textView_Value)).setHint(hintArray.getString(0));
        hintArray.recycle();
        // When no image attribute is given, the ImageView keeps the visibility the layout file
        // gives it, because setImageDrawable is never called. When an image is given, the
        // background is also removed.
        if (imageDrawable != null) {
            setImageDrawable(imageDrawable);
            setBackground(null);
        }
	}

    /**
     * This always returns true and never reports failure.
     */
    public boolean setValueText(String item) {
        ((TextView) rootView.findViewById(R.id.textView_Value)).setText(item);
        return true;
    }

    public boolean setTitleText(CharSequence item) {
        ((TextView) rootView.findViewById(R.id.textView_Title)).setText(item);
        return true;
    }
    
    /**
     * This returns the value text that was set, not the hint shown while the value is empty.
     */
    public String getText() {
        return ((TextView) rootView.findViewById(R.id.textView_Value)).getText().toString();
    }

    public String getTitle() {
        return ((TextView) rootView.findViewById(R.id.textView_Title)).getText().toString();
    }

    /**
     * A null drawable sets the image to GONE so it takes no space, and a non-null drawable makes
     * it VISIBLE again.
     */
    public void setImageDrawable(Drawable drawable) {
        ImageView imageView = (ImageView) rootView.findViewById(R.id.imageView_Src);
        if (drawable == null) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setImageDrawable(drawable);
            imageView.setVisibility(View.VISIBLE);
        }
    }
}
