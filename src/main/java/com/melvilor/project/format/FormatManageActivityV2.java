/*
 * Lets a caller pick a data format. Only formats with hasHeader set are listed, followed by a
 * blank placeholder row while other formats exist; tapping that row lists the rest too. Tapping an
 * entry whose formatId is below 256 marks it enabled and returns its category code and formatId as
 * result 998. Higher ids are only selected, for editing, sharing or deletion. Batch confirmation
 * clears hasHeader on the checked rows instead of removing them. For survey and transect export, a
 * check button swaps formatStore between the two categories, and the current store is saved in
 * onDestroy.
 */
package com.melvilor.project.format;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonGridBaseActivity;
import com.melvilor.base.custom.FormatListAdapter;
import com.melvilor.base.widget.CustomCheckButton;
import com.melvilor.cloud.FunctionType;
import com.melvilor.cloud.ShareDataUploadActivity;

import java.util.ArrayList;

public class FormatManageActivityV2 extends CommonGridBaseActivity
{
    // -------- 数据字段 --------

    // 格式列表（适配器数据）
    ArrayList<FormatConfig>     formatList   = new ArrayList<>();

    // 数据格式管理器（根据 FormatCategory 创建）
    private DataFormatManager formatStore  = null;

    // 是否显示“所有格式”
    private boolean           showAll      = false;

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_format_manage_library;
    }

    /**
     * 重新加载格式列表
     *
     * 说明：
     * 1) 从 formatStore 读取项，hasHeader=true 的项加入 formatList；
     * 2) 若 showAll=true 且存在 hasHeader=false 的项，则补充加入；
     * 3) 若仍有未加入的项且不在批量模式，补一个空项占位行，点击后显示全部；
     * 4) 更新适配器状态并清除选中。
     */
    private void               reloadFormatList()
    {
        // 重新收集已启用格式
        formatList.clear();
        // The flag stays true only if every stored item has hasHeader set. With stored A(on),
        // B(off), C(on), the first pass gives [A, C] and false. With showAll off, a placeholder
        // follows: [A, C, placeholder]. With showAll on, the second pass gives [A, C, B] and no
        // placeholder.
        boolean bAllEnabled = true;

        for (int i = 0; i < formatStore.getItemCount(); i++)
        {
            FormatConfig item = formatStore.getItem(i);
            if (item.hasHeader)
            {
                // 只把“已启用”的项放入列表
                formatList.add(item);
            }
            else
            {
                bAllEnabled = false;
            }
        }

        // 若需要显示全部且存在未加入的项，则补充未加入项
        if (showAll && !bAllEnabled)
        {
            for (int i = 0; i < formatStore.getItemCount(); i++)
            {
                FormatConfig item = formatStore.getItem(i);
                if (!item.hasHeader)
                {
                    formatList.add(item);
                }
            }
            // Every stored item is now listed, so no placeholder is needed.
            bAllEnabled = true;
        }

        // The placeholder is a fresh FormatConfig, and onItemClick treats an item with formatId
        // below 0 as this row. It is left out in batch mode so it cannot be checked.
        if (!bAllEnabled && !selectionManager.isSelectionMode())
        {
            // 仍有未加入的项，补一条“空项”用于点击显示全部
            formatList.add(new FormatConfig());
        }

        // 更新 BaseCommand 状态并刷新
        ((FormatListAdapter) selectionManager).setShowEnabledOnly(!showAll);

        // Positions change with each rebuild, so the selection is cleared.
        selectionManager.setSelectedPosition(-1);
    }

    @Override
    public void onDataChanged()
    {
        // The base class handles the change first, then the list is rebuilt from the current
        // store.
        super.onDataChanged();

        reloadFormatList();
    }

    // -------- UI/交互回调 --------

    @Override
    public void onItemClicked(int index)
    {
        // 批量选择模式：切换当前项的选中状态
        if (selectionManager.isSelectionMode())
        {
            selectionManager.toggleSelection(index);
        }
        else
        {
            // With a row already selected, any tap only clears the selection, whatever row was
            // tapped.
            if (selectionManager.getSelectedPosition() >= 0)
            {
                // 已有选中项时取消选中
                index = -1;
            }

            if (index >= 0)
            {
                // formatId 为负：占位项，显示全部格式；小于 256：选用该格式；否则切换选中
                FormatConfig formatItem = (FormatConfig) selectionManager.getItem(index);

                if (formatItem.formatId < 0)
                {
                    // 显示所有格式
                    showAll = true;
                    reloadFormatList();
                }
                else if (formatItem.formatId < 256)
                {
                    // 选用该格式并返回
                    openItem(index);
                }
                else
                {
                    // 选中该项
                    selectionManager.setSelectedPosition(index);
                }
            }
            else
            {
                // 取消选中
                selectionManager.setSelectedPosition(index);
            }
        }
    }

    /**
     * 初始化适配器与默认列表项
     *
     * 作用：
     * 1) 解析 Intent 中的数据类型，创建对应的 DataFormatManager；
     * 2) 根据 isEditable 控制“新建”按钮可见；
     * 3) 创建 BaseCommand 并加载数据；
     * 4) 导出测量/断面数据时显示 Transect/Survey 切换开关。
     */
    @Override
    protected void             setupAdapter()
    {
        // The category comes from the DataFormatType extra, with point data when the extra is
        // absent.
        FormatCategory formatType = FormatCategory.fromCode(getIntent().getIntExtra("DataFormatType", FormatCategory.FORMAT_TYPE_POINT_DATA.getCode()));

        formatStore = DataFormatManager.createByType(formatType);

        // The add button is shown only when the store reports itself editable.
        setVisibilityById(R.id.button_Add, (formatStore.isEditable() ? View.VISIBLE : View.GONE));

        try
        {
            if (selectionManager == null)
            {
                selectionManager = new FormatListAdapter(this, this, formatList);
            }

            ((FormatListAdapter) selectionManager).setExportFormat(getIntent().getBooleanExtra("ExportFormat", false));
        }
        catch (Exception e)
        {
            // On failure the trace is logged, the grid is left unbound and no list is loaded.
            e.printStackTrace();

            return;
        }

        gridView.setAdapter(selectionManager);

        reloadFormatList();

        // The type switch is offered only for survey or transect export, and only when the app
        // config does not report transects disabled.
        if ((formatType == FormatCategory.FORMAT_TYPE_SURVEY_DATA_EXPORT || formatType == FormatCategory.FORMAT_TYPE_TRANSECT_EXPORT) && !AppHelper.getConfig().isTransectDisabled())
        {
            // 页面展示 Transect/Survey FormatType 切换
            CustomCheckButton checkButton_Transect_Data = (CustomCheckButton) findViewById(R.id.checkButton_Transect_Data);
            checkButton_Transect_Data.setOnCheckedChangeListener(new CustomCheckButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(Button rootView, boolean checkState)
                {
                    // Checked selects transect export; unchecked selects survey export.
                    FormatCategory formatType_Temp = (checkState ? FormatCategory.FORMAT_TYPE_TRANSECT_EXPORT : FormatCategory.FORMAT_TYPE_SURVEY_DATA_EXPORT);
                    // The previous store is saved before being replaced. onDestroy saves only the
                    // store held at that time.
                    formatStore.saveDefinitions();
                    formatStore = DataFormatManager.createByType(formatType_Temp);

                    // 切换数据类型时默认只显示已启用格式
                    showAll = false;

                    reloadFormatList();
                }
            });
            checkButton_Transect_Data.setVisibility(View.VISIBLE);
            // The starting check state matches the category the screen opened with.
            checkButton_Transect_Data.setChecked((formatType == FormatCategory.FORMAT_TYPE_TRANSECT_EXPORT));
        }
    }

    @Override
    protected void onAddItem()
    {
        // 编辑: 新建用户格式
        Intent intent = new Intent(this, UserCustomFileFormatActivity.class);
        // The ExportFormat flag this screen received is passed on to the editor.
        intent.putExtra("ExportFormat", getIntent().getBooleanExtra("ExportFormat", false));
        intent.putExtra("DataFormatType", formatStore.getFormatType().getCode());
        startActivityForResult(intent, R.id.button_Add);
    }

    // 编辑时删除单个格式
    @Override
    protected void deleteItem(int index)
    {
        // index is a list position. The item is removed from the store by its formatId because the
        // list order (enabled items first) differs from the store order.
        FormatConfig formatItem = (FormatConfig) selectionManager.getItem(index);
        if (null != formatItem)
        {
            formatStore.removeCustomItemById(formatItem.formatId);

            // 重新加载当前格式的可用项
            reloadFormatList();
        }
    }

    @Override
    public void onItemEdit()
    {
        int position = selectionManager.getSelectedPosition();
        if (position < 0)
        {
            return;
        }

        FormatConfig formatItem = (FormatConfig) (selectionManager.getItem(position));
        Intent     intent     = new Intent(FormatManageActivityV2.this, UserCustomFileFormatActivity.class);

        intent.putExtra("DataFormatType", formatStore.getFormatType().getCode());
        // Position is a list position; onActivityResult looks it up again in the list, not in the
        // store.
        intent.putExtra("Position", position);
        intent.putExtra("FileFormatDefineString", formatItem.toString());
        startActivityForResult(intent, R.id.button_Edit);
    }

    // 批量取消启用选中的格式
    @Override
    protected void confirmDeleteSelected()
    {
        // Checked rows are only disabled. They leave the list on reload while showAll is off, but
        // they stay in the store.
        ArrayList<Integer> itemList = selectionManager.getSelectedPositions();
        for (int i = itemList.size() - 1; i >= 0; i--)
        {
            FormatConfig formatItem = (FormatConfig) selectionManager.getItem(itemList.get(i));

            formatItem.hasHeader = false;
        }

        // 清除批量模式
        clearBatchMode();

        // Batch mode is left before the rebuild, because the placeholder row is only added outside
        // selection mode.
        reloadFormatList();
    }

    // 列表确认事件 - 关闭当前页
    @Override
    protected void confirmSelection()
    {
        finish();
    }

    /**
     * 选用该格式：标记 hasHeader 并将格式类型与格式 ID 返回给调用方，然后关闭当前页。
     */
    @Override
    public void openItem(int index)
    {
        if (index < 0)
        {
            return;
        }

        FormatConfig tempItem = (FormatConfig) selectionManager.getItem(index);
        // Enabling the chosen format is kept in memory and written by saveDefinitions when
        // onDestroy runs.
        tempItem.hasHeader = true;

        Intent intent = new Intent();
        intent.putExtra("DataFormatType", formatStore.getFormatType().getCode());
        intent.putExtra("FormatKeyId", tempItem.formatId);
        // Result 998 carries the category code and the formatId back to the caller.
        setResult(998, intent);

        // 关闭当前页
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result code 998 that comes with data is applied.
        if (resultCode == 998 && null != data)
        {
            FormatConfig tempItem = new FormatConfig();
            tempItem.parseFrom(data.getStringExtra("FileFormatDefineString"));

            if (R.id.button_Add == requestCode)
            {
                // A new format is enabled only when the list shows enabled formats alone. While
                // showAll is on, it is added with hasHeader cleared.
                tempItem.hasHeader = !showAll;
                formatStore.addCustomItem(tempItem);
            }
            else if (R.id.button_Edit == requestCode)
            {
                int position = data.getIntExtra("Position", -1);

                // The edited values are copied into the listed object instead of being replaced by
                // store index, because list positions do not follow store order.
                FormatConfig formatItem = (FormatConfig)selectionManager.getItem(position);
                formatItem.copyFrom(tempItem);
            }

            reloadFormatList();
        }
    }

    // 页面销毁时保存格式定义
    @Override
    public void onDestroy()
    {
        // Written before super.onDestroy, after any hasHeader changes made by openItem or batch
        // confirmation.
        formatStore.saveDefinitions();

        super.onDestroy();
    }

    /**
     * 分享选中项
     *
     * 功能：
     * 1. 取得当前选中列表项；
     * 2. 获取当前 formatStore 的 FunctionType；
     * 3. 若为 null 类型，提示“功能不支持”；否则打开 ShareDataUploadActivity。
     */
    @Override
    public void onItemShare()
    {
        int position = selectionManager.getSelectedPosition();
        if (position < 0)
        {
            return;
        }

        FunctionType functionType = formatStore.getFunctionType();
        if (functionType == FunctionType.TYPE_FUNCTION_NULL)
        {
            clearTextById(R.string.string_function_no_support);
            return;
        }

        FormatConfig formatItem = (FormatConfig) selectionManager.getItem(position);

        Intent intent = new Intent();
        intent.setClass(FormatManageActivityV2.this, ShareDataUploadActivity.class);
        intent.putExtra("ShareFunctionType", functionType.getCode());
        intent.putExtra("ShareContent", formatItem.toString());
        startActivityForResult(intent, R.id.button_Share);
    }

    /**
     * Batch removal goes through confirmDeleteSelected. This hook and the ones below do nothing
     * here.
     */
    @Override
    protected void             deleteItems(ArrayList<Integer> itemList)
    {

    }

    @Override
    protected void             importItems()
    {

    }

    @Override
    protected void             exportItems()
    {

    }

    @Override
    protected void             shareItems()
    {

    }

    @Override
    protected void             toggleBatchMode()
    {

    }
}
