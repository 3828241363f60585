package com.melvilor.base.custom;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melvilor.base.CommonBaseActivity;

import java.util.ArrayList;

/**
 * Screen with one table list: the layout of getLayoutId, rows built from the header layout by a
 * CustomListController. A row is picked by a tap; deleting asks first and hands the row to
 * deleteItem.
 */
public abstract class CommonListActivity extends CommonBaseActivity
{
	private CustomListController listController = new CustomListController(new CustomListHost()
	{
		@Override
		public Activity getActivity()
		{
			return CommonListActivity.this;
		}

		@Override
		public int getDataSize()
		{
			return CommonListActivity.this.getDataSize();
		}

		@Override
		public ArrayList<String> getRowValues(int position)
		{
			return getRowData(position);
		}

		@Override
		public int getContentLayoutId()
		{
			return getHeaderLayoutId();
		}

		@Override
		public View findViewById(int id)
		{
			return CommonListActivity.this.findViewById(id);
		}

		@Override
		public ArrayList<TextView> findTextViews(View parent)
		{
			return getRowViews(parent);
		}

		@Override
		public void onActiveItemChanged(int activePosition)
		{
			updateAddButtonText(activePosition);
		}

		@Override
		public void onItemSelected(int index)
		{
			deleteItem(index);
			refreshList();
		}
	});

	public abstract int getLayoutId();

	/** layout of the header and of each row */
	public abstract int getHeaderLayoutId();

	public abstract int getDataSize();

	/** cell texts of a row, in column order */
	public abstract ArrayList<String> getRowData(int index);

	/** cell text views of a row view, in column order */
	public abstract ArrayList<TextView> getRowViews(View view);

	/** the row at index is deleted (after the user confirmed it) */
	public abstract void deleteItem(int index);

	/** the picked row changed, -1: none */
	public void updateAddButtonText(int pos)
	{
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(getLayoutId());

		listController.reload();
	}

	public void refreshList()
	{
		listController.refreshList();
	}

	/** picked row, -1: none */
	public int getSelectedIndex()
	{
		return listController.getCheckedPosition();
	}

	/** deletes the picked row after a confirmation */
	public void deleteSelected()
	{
		listController.confirmDelete();
	}
}
