/*
 * Opens a second, list-only (mode 2) CustomInputActivity of the provider's sort options when the
 * sort button is clicked, preselecting the provider's current option. It registers a
 * SortResultListener that rebuilds the first dialog once an option is picked, and keeps the
 * activity, provider and editor so that listener can reach them.
 */
package com.melvilor.base;

import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.widget.CustomEditText;

class SortButtonListener implements View.OnClickListener {
    final CustomInputActivity.SortProvider sortProvider;
    final CustomEditText text;
    final CustomInputActivity activity;

    SortButtonListener(CustomInputActivity activity, CustomInputActivity.SortProvider sortProvider, CustomEditText text) {
        this.activity = activity;
        this.sortProvider = sortProvider;
        this.text = text;
    }

    @Override
    public void onClick(View v) {
        String title = activity.getString(R.string.string_sort_type);
        new CustomInputActivity.InputIntentBuilder(activity)
                .mode(2)
                .valueList(sortProvider.getValues())
                .selectedIndex(sortProvider.getSelectedIndex())
                .title(title)
                .listener(new SortResultListener(this)).show();
    }
}
