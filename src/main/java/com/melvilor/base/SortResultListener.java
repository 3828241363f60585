/*
 * Applies a sort choice to the first dialog: it records the picked index on the provider and reads
 * the index back. It then resolves the editor's current text and calls setupInputMode with the
 * sorted list, keeping that activity's mode and input type; without a provider it does nothing.
 */
package com.melvilor.base;

import java.util.ArrayList;

class SortResultListener extends CustomInputActivity.ResultListener {

    final SortButtonListener owner;

    SortResultListener(SortButtonListener owner) {
        this.owner = owner;
    }

    public void onResult(String value, int index) {
        if (null == owner.sortProvider) {
            return;
        }

        owner.sortProvider.setSelectedIndex(index);

        int newIndex = owner.sortProvider.getSelectedIndex();
        String newInput = owner.sortProvider.resolveSortValue(owner.text.getText().toString());
        ArrayList<String> sortedValues = owner.sortProvider.getSortedValues();

        owner.activity.setupInputMode(owner.activity.mode, owner.activity.inputType, newInput, newIndex, sortedValues);
    }
}
