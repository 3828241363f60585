package com.melvilor.base.custom;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * What a CustomListController asks of the screen it serves: the rows (count, cell texts, colors),
 * the columns, the row layout, and notices of selection changes. Defaults give one column with
 * no titles, black rows and no selection.
 */
public interface CustomListHost
{
	default Activity getActivity() { return null; }

	default int getDataSize() { return 0; }

	default ArrayList<String> getRowValues(int position) { return new ArrayList<>(); }

	default String[] getColumnTitles() { return null; }

	default int getColumnCount() { return 1; }

	default int getContentLayoutId() { return 0; }

	default int getTextColor(int position) { return 0xff000000; }

	default boolean isMultiSelectEnabled() { return false; }

	default View findViewById(int id) { return null; }

	/** Cell text views of a row view, in column order. */
	default ArrayList<TextView> findTextViews(View parent) { return new ArrayList<>(); }

	default void notifySelectionCount(int nCount) {}

	default void onActiveItemChanged(int activePosition) {}

	default void onSelectionCleared() {}

	default void onSelectionStateChanged(boolean selectAll) {}

	default void showSelectionUI() {}

	/** The row at index is to be deleted. */
	default void onItemSelected(int index) {}

	default void onPageChanged(int pageIndex) {}
}
