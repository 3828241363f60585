/*
 * Shows an image with a text label in a LinearLayout inflated from a layout file. The constructor
 * takes the initial image and label from styled attributes, and the setters replace them later by
 * looking up the child views through rootView.
 */
package com.melvilor.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.draw.attrs.AttrIds;

public class CustomImageButton extends LinearLayout {
    protected View rootView = null;

    public CustomImageButton(Context context) {
        this(context, null);
    }

    public CustomImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // This uses the same attribute array as the event row, so the indices read below follow
        // its order.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AttrIds.attrsThird);
        // attribute 1 is the image, attribute 2 the label
        Drawable imageDrawable = typedArray.getDrawable(1);

        String title = typedArray.getString(2);
        typedArray.recycle();

        // Because this view is the inflate root, the layout is attached to it and rootView is this
        // button itself.
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_custom_image_view, this);
        ((TextView) rootView.findViewById(R.id.textView_Label)).setText(title);
        // The background is removed only when an image attribute is present.
        if (imageDrawable != null) {
            setImageBitmap(imageDrawable);
            setBackground(null);
        }
    }

    public boolean setLabelText(String item)
    {
        ((TextView)rootView.findViewById(R.id.textView_Label)).setText(item);
        // This always returns true.
        return true;
    }

    /**
     * Despite the parameter name, this overload takes a Drawable and calls setImageDrawable.
     */
    public void setImageBitmap(Drawable bitmap) {
        ((ImageView)rootView.findViewById(R.id.imageView_Item)).setImageDrawable(bitmap);
    }

    public void setImageBitmap(Bitmap bitmap) {
        ((ImageView)rootView.findViewById(R.id.imageView_Item)).setImageBitmap(bitmap);
    }
}
