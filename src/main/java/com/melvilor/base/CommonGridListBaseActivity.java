/*
 * Adds a switchable list mode to a grid-based activity: a toggle swaps the grid view for a list
 * layout that a CustomListController fills, and this class acts as that controller's host. The
 * current mode is not kept in a field but read back from the list layout's visibility, so
 * setListMode and isListMode agree only through those views. Selection callbacks from the
 * controller drive the range-select, details and antenna-height buttons. Batch clearing goes to
 * the controller in list mode and to the grid base class otherwise.
 */
package com.melvilor.base;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.alpha.surpro.R;
import com.melvilor.base.custom.CustomListController;
import com.melvilor.base.custom.CustomListHost;

public abstract class CommonGridListBaseActivity extends CommonGridBaseActivity implements CustomListHost {
	/**
	 * Created with this activity as host at construction; it is reloaded in initViews once the
	 * views exist and reset on every resume.
	 */
	private CustomListController listController = new CustomListController(this);
	
    /**
     * 更新列表批量操作按钮状态。
     */
	@Override
	public void notifySelectionCount(int nCount) {
        // Range select is offered only for exactly one selection: 1 shows the button, 0 hides it,
        // and 2 or more hide it and also switch range select off and uncheck the button so it
        // cannot stay active.
        if (nCount < 2) {
            setVisibilityById(R.id.button_Select_Range, nCount == 1 ? View.VISIBLE : View.GONE);
        } else {
            setVisibilityById(R.id.button_Select_Range, View.GONE);
            listController.setRangeSelect(false);
            setCheckedById(R.id.button_Select_Range, false);
        }
	}

	@Override
	public void onItemSelected(int position) {
        deleteItem(position);
	}

    /**
     * 初始化列表模式切换控件。
     */
	@Override
	protected void initViews() {
		super.initViews();

        setVisibilityById(R.id.linearLayout_DisplayMode, View.VISIBLE);
        setClickListenerById(R.id.linearLayout_DisplayMode, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView imgButton = (ImageView) findViewById(R.id.imageButton_Mode);
                // The icon is set after the switch and shows the mode a further tap would enter,
                // so the grid icon appears while the list is showing.
                setListMode(!isListMode());
                imgButton.setImageResource(isListMode() ? R.drawable.icon_point_mode_grid : R.drawable.icon_point_mode_list);
            }
        });
        
        // Runs after super.initViews so the controller loads into views that already exist.
        listController.reload();
	}

    /**
     * 显示天线高输入按钮。
     */
    @Override
    public void showSelectionUI() {
        setVisibilityById(R.id.button_Details, View.GONE);
        setVisibilityById(R.id.button_AntennaHeight, View.VISIBLE);
    }

    /**
     * 显示详情操作按钮并隐藏范围选择。
     */
    @Override
    public void onSelectionCleared() {
        setVisibilityById(R.id.button_Select_Range, View.GONE);
        listController.setRangeSelect(false);
        setCheckedById(R.id.button_Select_Range, false);
        setVisibilityById(R.id.button_Details, View.VISIBLE);
        setVisibilityById(R.id.button_AntennaHeight, View.GONE);
    }

	public boolean isSelectRangeActive()
    {
        // Returns the controller's exitSelectionMode result, which clearBatchMode passes on to its
        // caller in list mode.
        return listController.exitSelectionMode();
    }

    @Override
    public void onResume() {
        super.onResume();
        listController.onReset();
    }

	@Override
	public boolean clearBatchMode() {
		if(isListMode())
		{
			return isSelectRangeActive();
		}
		else
		{
			return super.clearBatchMode();
		}
	}

    /**
     * 当前是否处于列表模式。
     */
	public boolean isListMode() {
		return findViewById(R.id.linearLayout_ListView).getVisibility() == View.VISIBLE;
	}
	
    /**
     * 在网格模式和列表模式之间切换。
     */
	public void setListMode(boolean bListMode) {
		if (bListMode) {
			setVisibilityById(R.id.gridView_DataList, View.GONE);
			setVisibilityById(R.id.linearLayout_ListView, View.VISIBLE);

            // Switching to the list hides the batch bar and restores the normal function bar, so
            // grid batch controls do not stay on screen.
            setVisibilityById(R.id.linearLayout_Batch, View.GONE);
            setVisibilityById(R.id.layout_function_normal, View.VISIBLE);
            
            refreshList();
		} else {
			setVisibilityById(R.id.gridView_DataList, View.VISIBLE);
			setVisibilityById(R.id.linearLayout_ListView, View.GONE);

			refreshGrid();
		}
	}

    /**
     * 刷新网格视图。
     */
	public void refreshGrid() {
		if (selectionManager != null) {
			selectionManager.notifyDataSetChanged();
		}
	}

    /**
     * 按当前显示模式刷新数据视图。
     */
	public void refreshList() {
        if (isListMode()) {
            listController.refreshList();
        } else {
            // In grid mode no data is reloaded; setting position -1 clears the highlighted cell.
            selectionManager.setSelectedPosition(-1);
        }
	}

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * Host settings for the controller: single selection, one column, no column titles and black
     * text for every row.
     */
    @Override
    public boolean isMultiSelectEnabled() {
        return false;
    }

    @Override
    public void onSelectionStateChanged(boolean bCheckAble) {
    }

    @Override
    public String[] getColumnTitles() {
        return null;
    }

    @Override
    public int getColumnCount() {
        return 1;
    }

    @Override
    public int getTextColor(int position) {
        return Color.BLACK;
    }

    @Override
    public void onPageChanged(int pageIndex) {
    }
}
