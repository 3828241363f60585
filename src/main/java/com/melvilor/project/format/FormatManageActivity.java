/*
 * Loads the formats of the category named by the DataFormatType extra (point data when absent)
 * into a DataFormatManager, copies its items into formatList, and shows that list through a
 * FormatListAdapter that also serves as selectionManager. Adding and editing go through
 * UserCustomFileFormatActivity: its result string is parsed into a FormatConfig, written into the
 * store, and the list is rebuilt from the store. Deletes change the store and formatList together.
 * setupAdapter creates formatStore, which the add, edit, delete, share, result and save paths all
 * read.
 */
package com.melvilor.project.format;

import android.content.Intent;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.CommonGridBaseActivity;
import com.melvilor.base.custom.FormatListAdapter;
import com.melvilor.cloud.FunctionType;
import com.melvilor.cloud.ShareDataUploadActivity;

import java.util.ArrayList;

/**
 * Lists every format of one FormatCategory and lets the user add, edit, share or delete custom
 * formats. Changes are written to storage only in onDestroy.
 */
public class FormatManageActivity extends CommonGridBaseActivity {

    // 格式列表
    ArrayList<FormatConfig>       formatList              = new ArrayList<>();

    private DataFormatManager   formatStore             = null;

    /**
     * 重新加载格式列表（刷新列表项显示）
     */
    private void                reloadFormatList()
    {
        // formatList is refilled in place, never reassigned, because this list object is the one
        // handed to the FormatListAdapter constructor.
        formatList.clear();
        for (int i = 0; i < formatStore.getItemCount(); i++)
        {
            formatList.add(formatStore.getItem(i));
        }

        // Positions now refer to the rebuilt list, so any old selection is cleared.
        selectionManager.setSelectedPosition(-1);
    }

    /* 列表项单击事件: 批量模式下切换勾选，否则切换选中项 */
    @Override
    public void onItemClicked(int position)
    {
        if (selectionManager.isSelectionMode())
        {
            selectionManager.toggleSelection(position);
        }
        else
        {
            // A tap while a row is selected only clears the selection. For example, with row 2
            // selected, tapping row 5 leaves nothing selected, and a second tap on row 5 then
            // selects it.
            if (selectionManager.getSelectedPosition() >= 0)
            {
                position = -1;
            }

            selectionManager.setSelectedPosition(position);
        }
    }

    /**
     * 初始化适配器与默认列表项
     */
    @Override
    protected void setupAdapter()
    {
        setTextById(R.id.button_Add, getString(R.string.button_new));

        setTextById(R.id.labelList, getString(R.string.string_format_list));

        setTitleText(getString(R.string.button_edit_format));

        formatStore = DataFormatManager.createByType(FormatCategory.fromCode(getIntent().getIntExtra("DataFormatType", FormatCategory.FORMAT_TYPE_POINT_DATA.getCode())));

        setVisibilityById(R.id.button_Add, (formatStore.isEditable() ? View.VISIBLE : View.GONE));

        try
        {
            // The adapter is built once and reused. If the cast or the setup throws, the trace is
            // logged and the method returns before the grid is bound or the list is loaded.
            if (selectionManager == null)
            {
                selectionManager = new FormatListAdapter(this, this, formatList);
            }

            FormatListAdapter adapter = (FormatListAdapter) selectionManager;
            adapter.setExportFormat(getIntent().getBooleanExtra("ExportFormat", false));
        }
        catch (Exception e)
        {
            e.printStackTrace();

            return;
        }

        gridView.setAdapter(selectionManager);

        reloadFormatList();
    }

    /* 编辑: 新建用户格式 */
    @Override
    protected void onAddItem()
    {
        Intent intent = new Intent(this, UserCustomFileFormatActivity.class);
        intent.putExtra("DataFormatType", formatStore.getFormatType().getCode());
        // The add button id doubles as the request code, which onActivityResult uses to tell an
        // add from an edit.
        startActivityForResult(intent, R.id.button_Add);
    }

    /* 删除单个列表项 */
    @Override
    protected void deleteItem(int formatId)
    {
        // The same int goes to removeCustomItem and to formatList.remove(int), which drops the
        // entry at that index, so the list stays aligned with the store without a reload.
        formatStore.removeCustomItem(formatId);
        formatList.remove(formatId);
    }

    /* 编辑: 编辑选中项 */
    @Override
    public void onItemEdit()
    {
        int position = selectionManager.getSelectedPosition();
        if (position < 0)
        {
            return;
        }

        FormatConfig formatItem = (FormatConfig) selectionManager.getItem(position);
        Intent     intent     = new Intent(this, UserCustomFileFormatActivity.class);
        intent.putExtra("DataFormatType", formatStore.getFormatType().getCode());
        intent.putExtra("Position", position);
        // The position travels with the request and comes back in the result, where replaceItem
        // uses it as the store index.
        intent.putExtra("FileFormatDefineString", formatItem.toString());
        startActivityForResult(intent, R.id.button_Edit);
    }

    // 批量删除方法
    @Override
    protected void deleteItems(ArrayList<Integer> itemList)
    {
        // When the positions are in ascending order, removing from the last one back keeps earlier
        // removals from shifting indexes still to be removed. For [1, 3], index 3 goes first, then
        // 1. Going forward would remove 1 and then the item that had been at 4.
        for (int i = itemList.size() - 1; i >= 0; i--)
        {
            formatStore.removeCustomItem(itemList.get(i));
            // intValue() selects remove(int). Passing the Integer itself would call remove(Object)
            // and search for an equal element instead.
            formatList.remove(itemList.get(i).intValue());
        }
    }

    // 列表确认事件 - 关闭当前页
    @Override
    protected void confirmSelection()
    {
        finish();
    }

    /* 切换该格式的 hasHeader 标记 */
    @Override
    public void openItem(int index)
    {
        if (index < 0)
        {
            return;
        }

        FormatConfig tempItem = (FormatConfig) selectionManager.getItem(index);
        // XOR with true flips the flag. The change stays in memory until saveDefinitions runs in
        // onDestroy.
        tempItem.hasHeader ^= true;

        selectionManager.setSelectedPosition(-1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result code 998 that comes with data is applied; any other result leaves the store
        // unchanged.
        if (resultCode == 998 && null != data)
        {
            FormatConfig tempItem = new FormatConfig();
            tempItem.parseFrom(data.getStringExtra("FileFormatDefineString"));

            if (R.id.button_Add == requestCode)
            {
                tempItem.hasHeader = true;
                formatStore.addCustomItem(tempItem);
            }
            else if (R.id.button_Edit == requestCode)
            {
                // Position is the index sent by onItemEdit. If the extra is missing, -1 reaches
                // replaceItem.
                int position = data.getIntExtra("Position", -1);
                formatStore.replaceItem(position, tempItem);
            }

            reloadFormatList();
        }
    }

    /* 页面销毁时保存格式定义 */
    @Override
    public void onDestroy()
    {
        // Pending changes are written here, since none of the handlers above saves them.
        formatStore.saveDefinitions();

        super.onDestroy();
    }

    /* 分享选中项 */
    @Override
    public void onItemShare()
    {
        int position = selectionManager.getSelectedPosition();
        if (position < 0)
        {
            return;
        }

        FunctionType function = formatStore.getFunctionType();
        if (function == FunctionType.TYPE_FUNCTION_NULL)
        {
            clearTextById(R.string.string_function_no_support);
            return;
        }

        FormatConfig formatItem = (FormatConfig) selectionManager.getItem(position);

        Intent intent = new Intent();
        intent.setClass(FormatManageActivity.this, ShareDataUploadActivity.class);
        intent.putExtra("ShareFunctionType", function.getCode());
        intent.putExtra("ShareContent", formatItem.toString());
        startActivityForResult(intent, R.id.button_Share);
    }

    /**
     * Batch import, export, share and batch-mode toggling do nothing on this screen.
     */
    @Override
    protected void importItems()
    {

    }

    @Override
    protected void exportItems()
    {

    }

    @Override
    protected void shareItems()
    {

    }

    @Override
    protected void toggleBatchMode()
    {

    }
}
