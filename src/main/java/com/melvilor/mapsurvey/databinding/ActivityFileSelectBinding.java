/*
 * Holds a RelativeLayout as the layout's root view and returns it unchanged through the
 * ViewBinding getRoot method.
 */
package com.melvilor.mapsurvey.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ActivityFileSelectBinding implements ViewBinding {

    @NonNull
    private RelativeLayout rootView;

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }
}
