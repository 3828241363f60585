/*
 * Drives a two-part table: a header row of column titles above a ListView of data rows whose cells
 * line up with it. Data, layout ids, callbacks and view lookups are delegated to the wrapped
 * CustomListHost. buildView must run first: it builds the header (with a select-all icon when
 * multi-select is enabled), loads the column order, wires the list's touch, click and long-click
 * handlers and installs the adapter. The adapter builds each row with the same row builder as the
 * header and applies shared column LayoutParams to it, widening a column whenever a cell's text
 * does not fit. Horizontal touches are forwarded to the header's scroll view, whose listeners
 * scroll every row, and a shared scrolling flag makes clicks ignore drags. Selected rows are kept
 * as a set of positions, and deletions are handed to the host through onItemSelected.
 */
package com.melvilor.base.custom;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.TextUtil;
import com.melvilor.base.widget.MessageDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class CustomListController implements CustomListHost 
{
    /**
     * Static lock shared by every controller instance; getView holds it while building a new row
     * view.
     */
    protected static String syncLock = "lock";
    
    /**
     * Source of data, layouts and callbacks; every overridden CustomListHost method of this class
     * forwards to it, so it must be given through the constructor before buildView.
     */
    private CustomListHost          host = null;
    
    /**
     * Header row built in buildView; its cells are the reference for column widths and its scroll
     * view drives the rows' horizontal scrolling.
     */
    private View headerView = null;
    private CustomListAdapter listAdapter = null;
    private ListView listView = null;
    /**
     * Maps display slot to source column: slot i shows the cell and value of column
     * columnOrder[i]. It stays empty until createRowView loads a saved order or falls back to
     * 0..n-1.
     */
    private int[] columnOrder = new int[0];
    
    /**
     * Created only when multi-select is enabled; the selection paths that use it rely on that.
     */
    private ImageView               selectAllIcon = null;
    private View.OnClickListener    selectAllListener = null;
    private boolean                 selectionMode = false;
    /**
     * Positions of checked rows in selection mode; getSelectedPositions turns the set into a
     * sorted list.
     */
    private HashSet<Integer>        selectedItems = new HashSet<Integer>();
    
    /**
     * Long press is the way into selection mode; once selection mode is on, a long press is
     * consumed and changes nothing.
     */
    private AdapterView.OnItemLongClickListener      itemLongClickListener = new AdapterView.OnItemLongClickListener()
    {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) 
        {
            // Returning true consumes the long press, so with multi-select off it has no effect.
            if (!isMultiSelectEnabled())
            {
                return true;
            }
            
            if (selectionMode == false)
            {
                // A long press that ends a drag beyond touch slop is left unconsumed and does not
                // start selection.
                if (scrolling)
                {
                	return false;
                }

                // Flipping from false always lands in selection mode, which seeds the selection
                // with the pressed row and shows the select-all icon.
                selectionMode = !selectionMode;

                if (selectionMode)
                {
                    selectedItems.add(position);
                    selectAllIcon.setVisibility(View.VISIBLE);
                    
                    showSelectionUI();
                }
                else
                {
                    selectedItems.clear();
                    selectAllIcon.setVisibility(View.GONE);
                    
                    onSelectionCleared();
                }
                
                updateSelectAllState();
                
                // Clears the single-row highlight so it does not mix with checked rows;
                // setActivePosition also notifies the host.
                setActivePosition(-1);
                
                refreshList();
            }
            
            return true;
        }
    };
    
    /**
     * Adapter whose row count comes from the host and whose rows are built on demand; it also
     * holds the single active position used outside selection mode.
     */
    private class CustomListAdapter extends BaseAdapter
    {
        /**
         * -1 means no row is active.
         */
        private int activePosition = -1;

        private CustomListAdapter(Context context) {
        }

        public int getActive() {
            return activePosition;
        }

        /**
         * Redraws every row so the old and new active rows swap backgrounds.
         */
        public void setActive(int position) {
            this.activePosition = position;
            this.notifyDataSetChanged();
        }
        
        /**
         * Per-row cache: the cells in display-slot order, the row's horizontal scroll view, and
         * the check icon, which is null without multi-select.
         */
        class ViewHolder
        {
            ArrayList<TextView> textViews = null;
            CustomHScrollView scrollView = null;
            ImageView checkIcon = null;
        }

        @Override
        public int getCount()
        {
            return getDataSize();
        }

        @Override
        public Object getItem(int position)
        {
            // Rows are read through getRowValues, so this item object is never used by the
            // controller.
            return 0;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            if (convertView == null)
            {
                synchronized (syncLock)
                {
                    holder = new ViewHolder();
                    // A row is a horizontal strip: an optional check icon, then the same
                    // fixed/scrolling column layout that the header uses.
                    LinearLayout rowLayout = new LinearLayout(getActivity());
                    convertView = rowLayout;
                    
                    ImageView imageView = null;
                    if (isMultiSelectEnabled())
                    {
                        // add check icon
                        imageView = new ImageView(getActivity());
                        imageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.icon_check_unselect));
                        rowLayout.addView(imageView);
                    }
                    
                    // add content 
                    rowLayout.addView(createRowView(false));

                    convertView.setTag(holder);

 
                    // Cells are found through the slot-number tags that createRowView sets.
                    holder.scrollView = (CustomHScrollView) convertView.findViewById(R.id.horizontalScrollView1);
                    holder.textViews = findColumnViews(convertView);
                    holder.checkIcon = imageView;

                    // The first row built measures widths from the header titles if they have not
                    // been measured since the last reset.
                    if (columnsDirty)
                    {
                        measureColumnWidths();
                        columnsDirty = false;
                    }

                    if (headerView != null)
                    {
                        CustomHScrollView headerScrollView = (CustomHScrollView) headerView.findViewById(R.id.horizontalScrollView1);
                        if (headerScrollView != null)
                        {
                            // Each new row adds a listener to the header's scroll view, so
                            // scrolling the header moves this row to the same offset.
                            headerScrollView.addScrollChangedListener(new ScrollSyncListener(holder.scrollView));
                        }
                    }
                }
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            // In selection mode, the check icon and the background reflect whether this position
            // is in selectedItems.
            if (selectionMode)
            {
                holder.checkIcon.setVisibility(View.VISIBLE);
                
                boolean selected = false;
                for (Integer item : selectedItems)
                {
                    if (item.intValue() == position)
                    {
                        selected = true;
                        break;
                    }
                }

                if (selected)
                {
                    holder.checkIcon.setImageResource(R.drawable.icon_check_selected);
                    
                    convertView.setBackgroundResource(R.color.select_list_item_selected);
                }
                else
                {
                    holder.checkIcon.setImageResource(R.drawable.icon_check_unselect);
                    
                    convertView.setBackgroundResource(R.color.application_main_control_color);
                }
            }
            else
            {
                if (holder.checkIcon != null)
                {
                    holder.checkIcon.setVisibility(View.GONE);
                }

                // An active position left past the end after rows were removed is reset to none,
                // without notifying the host.
                if (activePosition >= getDataSize()) {
                    activePosition = -1;
                }
                
                if (activePosition == position) 
                {
                	convertView.setBackgroundResource(R.color.select_list_item_selected);
                }
                else 
                {
                	convertView.setBackgroundResource(R.color.application_main_control_color);
                }
            }

            // 设置文本值
            ArrayList<String> values = getRowValues(position);
            
            int[] columnDisplayOrder = getColumnOrder();

            boolean isAdjustWidth = false;
            // Slot i gets the value of source column columnDisplayOrder[i]; slots beyond the
            // order, or pointing past this row's value list, are blanked.
            for (int i = 0; i < holder.textViews.size(); i++)
            {
				if (i < columnDisplayOrder.length) 
				{
					holder.textViews.get(i).setTextColor(getTextColor(position));

					if (columnDisplayOrder[i] >= values.size()) {
						holder.textViews.get(i).setText("");

						continue;
					}

					String itemText = values.get(columnDisplayOrder[i]);

					holder.textViews.get(i).setText(itemText);
					
					// Grows the shared column width to fit this text plus padding. Example: a
					// width of 60 px, text measuring 70 px and padding of 16 px give 86 px, so the
					// column becomes 86 and isAdjustWidth is set. Columns never shrink here.
					int columnWidth = columnLayoutParams.get(i).width;
					float itemWidth = holder.textViews.get(i).getPaint().measureText(itemText);
					if (columnWidth < (int) (itemWidth + cellPadding))
					{
						columnLayoutParams.get(i).width = (int) (itemWidth + cellPadding);
						isAdjustWidth = true;
					}
				}
				else
				{
					holder.textViews.get(i).setText("");
				}
            }
            
            if (isAdjustWidth)
            {
                // The header and the rows share these LayoutParams objects, so they are applied to
                // the header again, then every visible row is rebound with its existing child view
                // so all cells take the new width.
                applyColumnWidths(headerView);

                int firstFlatPosition = listView.getFirstVisiblePosition();
                int lastFlatPosition  = listView.getLastVisiblePosition();
                // The visible range may extend past the data; it is clamped so only data positions
                // are rebound.
                if (lastFlatPosition > getDataSize() - 1)
                {
                    lastFlatPosition = getDataSize() - 1;
                }
                for (int nPosition = firstFlatPosition; nPosition <= lastFlatPosition; ++nPosition)
                {
                	View itemView = listView.getChildAt(nPosition - firstFlatPosition);
                    if (itemView != null)
                    {
                        // This recursive call rebinds an already built row and can widen further
                        // columns, which repeats this step.
                        this.getView(nPosition, itemView, listView);
                    }
                }
                
                listView.invalidateViews();
            }
            
            // Applies the shared widths to this row; nothing changes if its cell count differs
            // from the number of widths.
            applyColumnWidths(convertView);

            return convertView;
        }
        
        /**
         * Registered on the header's scroll view; it smooth-scrolls one row to the header's new
         * offset.
         */
        class ScrollSyncListener implements CustomHScrollView.OnScrollChangedListener 
        {
            CustomHScrollView scrollView;
            public ScrollSyncListener(CustomHScrollView scrollView)
            {
                this.scrollView = scrollView;
            }
            @Override
            public void onScrollChanged(int x, int y, int oldX, int oldY)
            {
                scrollView.smoothScrollTo(x, y);
            }
        }
    }

    /**
     * Clicks are ignored after a drag. In selection mode they toggle a row or select a range;
     * otherwise they toggle the single active row.
     */
    class ItemClickHandler implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            if (scrolling)
            {
                return;
            }
            
            if (selectionMode)
            {
                // With range select, the anchor is the lowest selected position; clicking the
                // anchor itself falls back to a plain toggle.
                int nRangeSelection = -1;
                if (rangeSelect)
                {
                    // validate whether range select
                    ArrayList<Integer> ids = getSelectedPositions();
                    if (selectedItems.size() > 0)
                    {
                        nRangeSelection = ids.get(0).intValue();
                    }
                    if (nRangeSelection == position)
                    {
                        nRangeSelection = -1;
                    }
                }
                
                // Plain toggle: the position is removed if present, otherwise added.
                if (nRangeSelection < 0)
                {
                    boolean bBufferMarkedDeleted = false;

                    Iterator<Integer> iterator = selectedItems.iterator();
                    while (iterator.hasNext())
                    {
                        Integer integer = (Integer) iterator.next();
                        if (integer.intValue() == position)
                        {
                            bBufferMarkedDeleted = true;
                            selectedItems.remove(integer);
                            break;
                        }
                    }

                    if (bBufferMarkedDeleted == false)
                    {
                        selectedItems.add(position);
                    }
                }
                else
                {
                    // Range mode replaces the selection with every position from anchor to click,
                    // inclusive. Example: with {3, 7} selected, clicking 5 uses anchor 3 and
                    // leaves {3, 4, 5}.
                    selectedItems.clear();

                    for (int i = Math.min(nRangeSelection, position); i <= Math.max(nRangeSelection, position); ++i)
                    {
                        selectedItems.add(i);
                    }
                }
        
        		updateSelectAllState();
        
                listAdapter.notifyDataSetChanged();
            }
            else
            {
                // Clicking the active row clears it; clicking any other row makes that row active.
                if (listAdapter.getActive() == position)
                {
                    setActivePosition(-1);
                }
                else
                {
                    setActivePosition(position);
                }
            }
        }
    }

    /**
     * Separator 1 dp wide and as tall as the row, added after each cell.
     */
    private View createDividerView() {
        View dividerView = new View(getActivity());
        dividerView.setBackgroundColor(getActivity().getResources().getColor(R.color.view_parting_line_color));
        dividerView.setLayoutParams(new LinearLayout.LayoutParams((int)(AppHelper.dpToPx(1)), LinearLayout.LayoutParams.MATCH_PARENT));
        return dividerView;
    }

    /**
     * Key for the saved column order: the MD5 hex of the activity class name, or the plain class
     * name if hashing yields null or empty, so each activity class keeps its own order.
     */
    private String getPreferenceKey(Context context) {
        String key = context.getClass().getName();
        String md5 = TextUtil.md5Hex(key);
        if (md5 != null && md5.length() > 0) {
            key = md5;
        }
        return key;
    }
    
    /**
     * Builds one row of cells for the header (readOnly true, which turns off dragging on its
     * CustomLinearLayout) or for a data row. Each call creates fresh cells, so rows never share
     * TextViews.
     */
    private View createRowView(boolean readOnly)
    {
        ArrayList<TextView> listItem = null;
        String[] titles = getColumnTitles();
        // Without titles from the host, the cells are the TextViews of the host's content layout
        // and their trimmed text becomes the titles; otherwise one centred TextView, 40 dp high,
        // is made per title.
        if (titles == null) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View itemView = inflater.inflate(getContentLayoutId(), null, false);
            listItem = findTextViews((ViewGroup) itemView);
            titles = new String[listItem.size()];
            // get title from listItem
            for(int i = 0; i < listItem.size(); i ++) {
                titles[i] = listItem.get(i).getText().toString().trim();
            }
        }
        else {
            listItem = new ArrayList<TextView>();
            int height = (int) AppHelper.dpToPx(getActivity(), 40);
            for(int i = 0; i < titles.length; i ++) {
                TextView view = new TextView(getActivity());
                view.setGravity(Gravity.CENTER);
                view.setLayoutParams(new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, height));
                listItem.add(view);
            }
        }
        // The order is (re)loaded when it is unset or names more columns than this row has cells;
        // buildView clears it, so the header loads it and later rows reuse it.
        boolean isNeedResetColumnOrder = columnOrder.length == 0 || columnOrder.length > listItem.size();
        if (isNeedResetColumnOrder) {
            // load saved column order
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("CustomList", Context.MODE_PRIVATE);
            String orderString = sharedPreferences.getString(getPreferenceKey(getActivity()), "");
            // use the default order
            boolean isAllValid = true;
            if (orderString.isEmpty()) {
                isAllValid = false;
            }
            else {
                // The saved order is a list of source-column indices separated by pipes, for
                // example "2|0|1", which shows column 2 first. An index not below the cell count,
                // or an entry that does not parse, discards the whole saved order.
                String[] items = orderString.split("\\|");
                try {
                    int[] order = new int[items.length];
                    for(int i = 0; i < items.length; i ++) {
                        int value = Integer.valueOf(items[i]);
                        if (value >= listItem.size()) {
                            isAllValid = false;
                            break;
                        }
                        order[i] = value;
                    }
                    if (isAllValid) {
                        columnOrder = order;
                    }
                } catch (Exception e) {
                    isAllValid = false;
                }
            }
            // Fallback identity order: slot i shows column i.
            if (!isAllValid) {
                int[] order = new int[listItem.size()];
                for(int i = 0; i < order.length; i ++) {
                    order[i] = i;
                }
                columnOrder = order;
            }
        }
        int columnCount = getColumnCount();
        
        LayoutInflater inflater = LayoutInflater.from(getActivity()); 
        View rowView = inflater.inflate(getHeaderLayoutId(), null);
        
        LinearLayout linearLayout = (LinearLayout)rowView.findViewById(R.id.layout_content_fixed);
        // Slots 0 to getColumnCount()-1 go into the fixed container and the rest go into the
        // scrolling container; each cell is tagged with its slot number, which findColumnViews
        // uses.
        for (int i = 0; i < columnCount && i < columnOrder.length; i++)
        {
            TextView v = listItem.get(columnOrder[i]);
            v.setTag(i);  
            v.setText(titles[columnOrder[i]]);
            // A cell may still sit inside the inflated content layout, so it is detached before
            // being added here.
            ViewGroup parent = (ViewGroup) v.getParent();
            if (parent != null)
            {
                parent.removeView(v);
            }
            linearLayout.addView(v); 
            // devide line
            linearLayout.addView(createDividerView());
        }
        if (readOnly) {
            //把线性布局设置不可拖动
            CustomLinearLayout customLinearLayout = (CustomLinearLayout)rowView.findViewById(R.id.customLinearLayout);
            customLinearLayout.setDragEnabled(false);
        }
        linearLayout = (LinearLayout)rowView.findViewById(R.id.layout_content_scroll);
        // If getColumnCount() is at least the order length, no slot goes into the scrolling
        // container.
        for (int i = columnCount; i < columnOrder.length; i++)
        {
            TextView v = listItem.get(columnOrder[i]);
            v.setTag(i);  
            v.setText(titles[columnOrder[i]]);
            ViewGroup parent = (ViewGroup) v.getParent();
            if (parent != null)
            {
                parent.removeView(v);
            }
            linearLayout.addView(v);
            // devide line
            linearLayout.addView(createDividerView());
        }

        return rowView;
    }
    
    //声明各列宽度LayoutParams
	ArrayList<ViewGroup.LayoutParams> columnLayoutParams = null;
	
	//声明各列最小宽度
	float minColumnWidth = AppHelper.dpToPx(24);
	
	//声明列中文字的左右填补空余宽度
	float cellPadding = AppHelper.dpToPx(8);
    
	//当前列宽是否需要重新计算
	private boolean columnsDirty = true;
	
    /**
     * 计算列标题宽度的方法
     */
	private void measureColumnWidths() 
    {
		// Sets every slot's width to its header title width plus cellPadding, at least
		// minColumnWidth. Example at density 2: a 30 px title gives 30 + 16 = 46 px, and an empty
		// title gives 16 px, raised to the 48 px minimum. With no header, the width list ends up
		// empty.
		if (columnsDirty) 
		{
			if (columnLayoutParams == null) {
                columnLayoutParams = new ArrayList<ViewGroup.LayoutParams>();
            } 
            else {
                columnLayoutParams.clear();
            }
			
			//遍历所有列，计算实际所需的宽度并设置
			ArrayList<TextView> views = findColumnViews(headerView);
            for (TextView view : views) 
			{
				String text = view.getText().toString();
				float textWidth = view.getPaint().measureText(text) + cellPadding;
				float actualWidth = Math.max(textWidth, minColumnWidth);
				// The header cell's own LayoutParams object is kept, so widening it later in
				// getView also widens the header once the params are applied again.
				ViewGroup.LayoutParams columnLayoutParam = view.getLayoutParams();
				columnLayoutParam.width = (int) actualWidth;
				view.setLayoutParams(columnLayoutParam);
				view.invalidate();
				columnLayoutParams.add(columnLayoutParam);
			}
			
			//各列宽度计算完毕
			columnsDirty = false;
		}
	}
	
    /**
     * 为所有列设置宽度
     */
    private void applyColumnWidths(View parent) 
    {
        // Copies the shared widths onto the cells of a row or of the header, by slot; it does
        // nothing before measurement, for a null view, or when the cell count differs from the
        // width count.
        if (columnLayoutParams == null) {
            return;
        }

        if (parent == null)
        {
            return;
        }

        ArrayList<TextView> views = findColumnViews(parent);
        int num_views = views.size();
        int num_layoutParams = columnLayoutParams.size();
        for (int i = 0; i < num_views && i < num_layoutParams; i++) 
		{
			if (num_views != num_layoutParams)
			{
				break;
			}
			views.get(i).setLayoutParams(columnLayoutParams.get(i));
		}
	}

    /**
     * Shows the select-all icon as checked only when every row is selected and there is at least
     * one row, then reports the all-selected state and the count to the host. It uses
     * selectAllIcon, so it requires multi-select.
     */
    private void updateSelectAllState()
    {
        if (selectedItems.size() == getDataSize() && 0 != getDataSize())
        {
            selectAllIcon.setImageResource(R.drawable.icon_check_selected);
            onSelectionStateChanged(true);
        }
        else
        {
            selectAllIcon.setImageResource(R.drawable.icon_check_unselect);
            onSelectionStateChanged(false);
        }
        
        notifySelectionCount(getSelectedCount());
    }
    
    /**
     * This and the following CustomListHost overrides, except findColumnViews, pass straight
     * through to host.
     */
    @Override
    public Activity getActivity()
    {
        return host.getActivity();
    }

    @Override
    public int getDataSize()
    {
        return host.getDataSize();
    }
    
    @Override
    public int getColumnCount()
    {
        return host.getColumnCount();
    }

    @Override
    public int getContentLayoutId()
    {
        return host.getContentLayoutId();
    }

    @Override
    public String[] getColumnTitles()
    {
        return host.getColumnTitles();
    }

    @Override
    public ArrayList<String> getRowValues(int position)
    {
        return host.getRowValues(position);
    }

    @Override
    public boolean isMultiSelectEnabled()
    {
        return host.isMultiSelectEnabled();
    }

    @Override
    public void onSelectionCleared()
    {
        host.onSelectionCleared();
    }

    @Override
    public void onSelectionStateChanged(boolean selecteAll)
    {
        host.onSelectionStateChanged(selecteAll);
    }

    @Override
    public void onActiveItemChanged(int activePosition)
    {
        host.onActiveItemChanged(activePosition);
    }

    @Override
    public View findViewById(int id)
    {
        return host.findViewById(id);
    }

    @Override
    public ArrayList<TextView> findTextViews(View parent)
    {
        return host.findTextViews(parent);
    }

    /**
     * Collects the cells of a row or the header in slot order by looking up the tags 0 up to the
     * column-order length; a slot with no tagged view contributes null, and a null parent gives an
     * empty list.
     */
    public ArrayList<TextView> findColumnViews(View parent)
    {
        ArrayList<TextView> textViews = new ArrayList<TextView>();
        if (parent == null)
        {
            return textViews;
        }
        
        int colCount = getColumnOrder().length;
        for (int i = 0; i < colCount; i++)
        {
            TextView v = (TextView) parent.findViewWithTag(i);
            textViews.add(v);
        }
        return textViews;
    }

    @Override
    public int getTextColor(int position)
    {
        return host.getTextColor(position);
    }

    @Override
    public void notifySelectionCount(int nCount)
    {
        host.notifySelectionCount(nCount);
    }

    @Override
    public void onItemSelected(int index)
    {
        host.onItemSelected(index);
    }

    /**
     * Only stores the host; buildView has to run before any method that uses the list, the adapter
     * or the header.
     */
    public CustomListController(CustomListHost host) {
        super();

        this.host = host;
    }
    
    public View getHeaderView() {
        return headerView;
    }
    
    /**
     * Marks each selected position in an array sized to the data, then scans it, giving ascending
     * order and stopping once every selected position has been found. Example: {5, 1, 3} with 6
     * rows gives [1, 3, 5]. Empty data also clears the selection.
     */
    public ArrayList<Integer> getSelectedPositions()
    {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        
        if (0 == getDataSize())
        {
            selectedItems.clear();
            return ids;
        }
        
        int[] selected = new int[getDataSize()]; 
        Iterator<Integer> iterator = selectedItems.iterator();
        while (iterator.hasNext())
        {
            Integer integer = (Integer) iterator.next();
            selected[integer.intValue()] = 1;
        }
        for (int i = 0; i < selected.length; i++) 
        {
            if (selected[i] == 1) 
            {
                ids.add(new Integer(i));
                
                if (ids.size() == selectedItems.size())
                {
                	return ids;
                }
            }
        }
        return ids;
    }
    
    public int[] getColumnOrder() {
        return columnOrder;
    }
    
    /**
     * The active position, or -1 when none is active or it is at or past the adapter count.
     */
    public int getCheckedPosition() {
        if (listAdapter.getActive() >= listAdapter.getCount()) {
            return -1;
        }
        else
        {
            return listAdapter.getActive();
        }
    }
    
    /**
     * Set by TouchHandler once the current gesture moves past touch slop; the click and long-click
     * handlers read it to ignore drags.
     */
    boolean scrolling = false;
    
    /**
     * Builds the header and the adapter again from scratch; clearing columnOrder first makes the
     * header reload the saved order.
     */
    public void buildView()
    {
        columnOrder = new int[0];
        
        try
        {
            LinearLayout headerRow = new LinearLayout(getActivity());
            
            if (isMultiSelectEnabled())
            {
                // add select all icon
                selectAllIcon = new ImageView(getActivity());
                selectAllIcon.setImageResource(R.drawable.icon_check_unselect);
                
                selectAllIcon.setVisibility(View.GONE);
    
                // The select-all icon clears any existing selection, otherwise it selects every
                // row. Example: with 2 of 5 rows selected, a tap clears all of them.
                selectAllListener = new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (selectedItems.size() > 0)
                        {
                            selectedItems.clear();
                        }
                        else
                        {
                            for (int i = 0; i < getDataSize(); i++)
                            {
                                selectedItems.add(i);
                            }
                        }
    
                        updateSelectAllState();
    
                        listAdapter.notifyDataSetChanged();
                    }
                };
    
                selectAllIcon.setOnClickListener(selectAllListener);
                
                headerRow.addView(selectAllIcon);
            }

            // create header view layout headerRow by isMultiSelectEnabled
            headerRow.addView(createRowView(true));
            headerView = headerRow;
            // add headerRow layout into container
            FrameLayout container = (FrameLayout) findViewById(R.id.frame_layout_content);
            container.removeAllViews();
            container.addView(headerView);
            
        } catch (Exception e) {
        }
        
        // Errors while building the header are swallowed; the list is still set up, just without
        // header touch handling.
        if (headerView != null)
        {
            headerView.setFocusable(true);
            headerView.setClickable(true);
            headerView.setOnTouchListener(new TouchHandler());
        }
            
        // build data list
        listView = (ListView) findViewById(R.id.listViewData);
        // Both the header and the list send their touches through a TouchHandler to the header's
        // scroll view.
        listView.setOnTouchListener(new TouchHandler());
        listView.setOnItemClickListener(new ItemClickHandler());
        if (isMultiSelectEnabled())
        {
            // The long-click handler that starts selection mode is registered only with
            // multi-select.
            listView.setOnItemLongClickListener(itemLongClickListener);
        }
        listAdapter = new CustomListAdapter(getActivity());
        listView.setAdapter(listAdapter);
        
        setActivePosition(-1);
        
        // Forces a fresh width measurement from the new header's titles.
        columnsDirty = true;
        measureColumnWidths();
    }
    
    public void reload()
    {
        // Full rebuild, including the column order and the active row; selectionMode and
        // selectedItems are left as they are.
        buildView();
    }
    
    /**
     * In multi-select selection mode, asks before deleting all checked rows and then leaves
     * selection mode; otherwise asks about the single active row. Nothing is removed until the
     * user confirms.
     */
    public void confirmDelete()
    {
        if (selectionMode && isMultiSelectEnabled())
        {
            if (selectedItems.size() == 0)
            {
                AppHelper.showToast(getActivity().getResources().getString(R.string.toast_no_selected_element));
                return;
            }
                
            MessageDialog dlg = new MessageDialog(getActivity(), R.string.string_prompt, R.string.dialog_message_delete_select_items, R.string.button_ok,
                    R.string.button_cancel);
            dlg.setListener(new MessageDialog.OnButtonClickListener()
            {
                @Override
                public void onPositiveClick(View buttonView, DialogInterface dialog, int which)
                {
                    // second confirm
                    {
                        // Positions are passed in ascending order; deleteItems walks them from the
                        // end.
                        deleteItems(getSelectedPositions());
                        
                        selectionMode = false;
                        onSelectionStateChanged(false);
                        onSelectionCleared();
                        selectedItems.clear();
                        selectAllIcon.setVisibility(View.GONE);
                        
                        setActivePosition(-1);
                    }
                }

                @Override
                public void onNegativeClick(View buttonView, DialogInterface dialog, int which)
                {

                }
            });

            dlg.show();
        }
        else
        {
            // With no active row inside the data, there is nothing to delete and no dialog
            // appears.
            if (getCheckedPosition() < 0 || getCheckedPosition() >= getDataSize())
            {
                return;
            }
            
            MessageDialog dlg = new MessageDialog(getActivity(), R.string.string_prompt, R.string.string_prompt_message_delete_record_point,
                    R.string.button_ok, R.string.button_cancel);
            dlg.setListener(new MessageDialog.OnButtonClickListener()
            {
                @Override
                public void onPositiveClick(View buttonView, DialogInterface dialog, int which)
                {
                    // second confirm
                    {
                        if (getCheckedPosition() >= 0)
                        {
                            // The host's onItemSelected is the callback that acts on the confirmed
                            // row.
                            onItemSelected(getCheckedPosition());
                            setActivePosition(-1);
                        }
                    }
                }

                @Override
                public void onNegativeClick(View buttonView, DialogInterface dialog, int which)
                {

                }
            });

            dlg.show();
        }
    }
    
    /**
     * Selects every row whatever the mode; the host gets onSelectionStateChanged(true) from
     * updateSelectAllState and again here when rows exist.
     */
    public void selectAll()
    {
        selectedItems.clear();
        
        for (int i = 0; i < getDataSize(); i++)
        {
            selectedItems.add(i);
        }

        updateSelectAllState();

        listAdapter.notifyDataSetChanged();
        
        if (0 != getDataSize())
        {
            onSelectionStateChanged(true);
        }
    }
    
    /**
     * Does nothing without multi-select; turns off range select and keeps whatever selectedItems
     * already holds.
     */
    public void enterSelectionMode()
    {
        if (!isMultiSelectEnabled())
        {
            return;
        }
        
        rangeSelect = false;
        selectionMode = true;
        
        selectAllIcon.setVisibility(View.VISIBLE);
        
        showSelectionUI();
    
        updateSelectAllState();
        
        setActivePosition(-1);
        
        refreshList();
    }
    
    public boolean isSelectionMode()
    {
        if (selectionMode && isMultiSelectEnabled())
        {
            return true;
        }
        
        return false;
    }
    
    /**
     * Returns false when not in selection mode; otherwise clears the selection, hides the icon,
     * notifies the host and returns true.
     */
    public boolean exitSelectionMode()
    {
        if (!selectionMode)
        {
            return false;
        }
        
        rangeSelect = false;
        selectionMode = false;

        selectedItems.clear();
        
        selectAllIcon.setVisibility(View.GONE);
        
        updateSelectAllState();
        
        onSelectionCleared();
        
        onSelectionStateChanged(false);
        
        setActivePosition(-1);
        
        refreshList();
        
        return true;
    }
    
    /**
     * Redraws through the adapter and notifies the host; -1 clears the active row.
     */
    public void setActivePosition(int position)
    {
        listAdapter.setActive(position);
        
        onActiveItemChanged(position);
    }

    /**
     * Calls onItemSelected for each id from last to first, skipping ids outside the current data
     * size. With ascending ids, if the host removes the row at each index, the lower ids still to
     * come keep pointing at the same rows. Example: [2, 5] calls 5, then 2.
     */
    public void deleteItems(ArrayList<Integer> ids)
    {
        for (int i = ids.size() - 1; i >= 0; i--)
        {
            if (ids.get(i) >= 0 && ids.get(i) < getDataSize())
            {
                onItemSelected(ids.get(i));
            }
        }
        refreshList();
    }
    
    /**
     * With empty data, widths are measured again from the header titles, which shrinks columns
     * that earlier rows had widened.
     */
    public void refreshList()
    {
    	if (0 == getDataSize())
        {
        	columnsDirty = true;
        	measureColumnWidths();
        }
    	
        listAdapter.notifyDataSetChanged();
    }
    
    @Override
    public void showSelectionUI()
    {
        host.showSelectionUI();
    }
    
    /**
     * Sends every touch to the header's HorizontalScrollView, whose scroll listeners move the
     * rows, and tracks whether the gesture is a drag. It returns false, so the list and the header
     * still handle the event themselves.
     */
    class TouchHandler implements View.OnTouchListener
    {
    	float downX;
        float downY;
        /**
         * The platform's drag threshold, scaled for screen density.
         */
        final int touchSlop = ViewConfiguration.get(getActivity()).getScaledTouchSlop();

		long downTime = 0;
		
		@Override
        public boolean onTouch(View v, MotionEvent event) {

		    if (null == headerView)
            {
                return false;
            }
		    
			HorizontalScrollView headerScrollView = (HorizontalScrollView) headerView.findViewById(R.id.horizontalScrollView1);
			
			if (null != headerScrollView)
			{
				headerScrollView.onTouchEvent(event);
			}

			switch (event.getAction()) {
			// Each new gesture starts as not scrolling.
			case MotionEvent.ACTION_DOWN:
				downX = event.getRawX();
				downY = event.getRawY();
				downTime = System.currentTimeMillis();
				scrolling = false;
				if (v == headerView) {
				}
				break;
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				float offsetX = event.getRawX() - downX;
				float offsetY = event.getRawY() - downY;
				
				// Movement past the slop on either axis, measured in screen coordinates from the
				// down point, marks the gesture as a drag until the next down.
				if (Math.abs(offsetX) > touchSlop || Math.abs(offsetY) > touchSlop) {
					scrolling = true;
				}
				else {
					scrolling = false;

					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (v == headerView) {
							long time = System.currentTimeMillis() - downTime;

							if (time < 800) {
							}
							else if (time > 800) {

							}
							else if (time == 800) {

							}
						}
					} 
				}
				break;
			default:
				break;
			}

			return false;
		}
    }
    
    public void onReset()
    {
        
    }
    
    /**
     * Makes item clicks in selection mode select a contiguous range; enterSelectionMode and
     * exitSelectionMode turn it off.
     */
    private boolean rangeSelect = false;
    
    public void setRangeSelect(boolean bRange)
    {
    	this.rangeSelect = bRange;
    }

    /**
     * Layout inflated for the header and for every row; createRowView and the scroll handling look
     * up its fixed and scrolling containers and horizontalScrollView1.
     */
    private int getHeaderLayoutId()
    {
        return R.layout.header_custom_list_base;
    }

	public int getSelectedCount() {
    	return selectedItems != null ? selectedItems.size() : 0;
    }
}
