/*
 * Stores the item preview's LinearLayout root in a private field and exposes it through the
 * ViewBinding getRoot method.
 */
package com.melvilor.mapsurvey.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class LayoutGisEntityItemPreviewBinding implements ViewBinding {

    @NonNull
    private LinearLayout rootView;

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
}
