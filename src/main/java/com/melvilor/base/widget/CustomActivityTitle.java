/*
 * Custom title bar that takes its title, right-button text and right-button visibility from XML
 * attributes and inflates a shared title layout into itself. By default the back button hides the
 * custom input view of the current activity and then finishes the activity that owns this view.
 * Callers can replace the back and right-button listeners and change the title and right button
 * later.
 */
package com.melvilor.base.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.draw.attrs.AttrIds;

public class CustomActivityTitle extends FrameLayout {
  public CustomActivityTitle(@NonNull Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CustomActivityTitle(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    // Index 0 is the show-right-button flag, 1 the title and 2 the right-button text, in the order
    // of AttrIds.attrsFourth.
    TypedArray ta = context.obtainStyledAttributes(attrs, AttrIds.attrsFourth);
    String strTitleString = ta.getString(1);

    boolean bShowRightButton = ta.getBoolean(0, false);
    String strRightButtonText = ta.getString(2);
    // The attributes are read before the array is recycled and before the layout is inflated.
    ta.recycle();

    final LayoutInflater inflater = LayoutInflater.from(context);
    inflater.inflate(R.layout.layout_custom_title, this);

    // Default back action; setOnBackClickListener replaces it.
    findViewById(R.id.button_Back).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // The input view is looked up in the current activity, which is not necessarily the one
        // passed in as context.
        Activity activity = AppHelper.currentActivity;
        if (activity != null) {
          View view = activity.findViewById(R.id.inputViewCustom);
          if (view != null) {
            view.setVisibility(View.GONE);
          }
        }
        ((Activity) context).finish();
      }
    });

    if (strTitleString != null) {
      ((TextView) findViewById(R.id.custom_title_text_title)).setText(strTitleString);
    }

    TextView textViewRight = ((TextView) findViewById(R.id.button_Right));
    if (strRightButtonText != null) {
      textViewRight.setText(strRightButtonText);
    }

    setRightButtonEnable(bShowRightButton);
  };

  public void setBackVisibility(int visibility) {
    ((View) findViewById(R.id.button_Back).getParent()).setVisibility(visibility);
  }

  public void setOnBackClickListener(OnClickListener onclick) {
    findViewById(R.id.button_Back).setOnClickListener(onclick);
  }

  public void setOnRightClickListener(OnClickListener onclick) {
    ((TextView) findViewById(R.id.button_Right)).setOnClickListener(onclick);
  }

  public void setRightButtonEnable(boolean bShow) {
    ((TextView) findViewById(R.id.button_Right)).setVisibility(bShow ? View.VISIBLE : View.INVISIBLE);
  }

  public void setRightButtonText(String strText) {
    ((TextView) findViewById(R.id.button_Right)).setText(strText);
  }

  public void setTitle(String text) {
    ((TextView) findViewById(R.id.custom_title_text_title)).setText(text);
  }
}
