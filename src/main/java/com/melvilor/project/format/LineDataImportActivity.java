/*
 * Picks an import template and a file for line or point data. The chosen data type creates a
 * DataFormatManager whose formats with hasHeader set fill a single-choice list. The selected
 * position is kept per type in the Format_Config preferences under ImportSelectedItem plus the
 * type code, and the last type is kept under LineDataFormatType. Unit and angle settings are
 * edited in FormatParamEditActivity and written back to the store. Confirming opens
 * FileSelectActivity filtered to the template's file extensions, and its result is passed to the
 * caller as result 998 with the format id, root path and mileage options.
 */
package com.melvilor.project.format;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;

import com.alpha.surpro.R;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.CommonGridBaseActivity;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.custom.FileSelectActivity;
import com.melvilor.base.custom.FormatListAdapter;
import com.melvilor.base.widget.CustomAngleEditTextLayout;
import com.melvilor.base.widget.CustomCheckButton;
import com.melvilor.base.widget.CustomTextViewLayout;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.base.widget.CustomTextViewListLayout;

import java.util.ArrayList;

public class LineDataImportActivity extends CommonGridBaseActivity
{
    ArrayList<FormatConfig> formatList = new ArrayList<>();

    /**
     * Set in setupAdapter and replaced by the data-type listener each time the type changes.
     */
    private DataFormatManager formatStore = null;

    /**
     * 按当前数据格式加载导入模板列表。
     */
    private void reloadFormatList()
    {
        // Only formats with hasHeader set are offered as templates.
        formatList.clear();
        for (int i = 0; i < formatStore.getItemCount(); i++)
        {
            FormatConfig item = formatStore.getItem(i);
            if (item.hasHeader)
            {
                formatList.add(item);
            }
        }

        // The adapter is notified here; restoring the selection is left to the caller.
        selectionManager.notifyDataSetChanged();
    }

    /**
     * 初始化数据类型、参数、列表和恢复上次已选模板。
     */
    @Override
    protected void setupAdapter()
    {
        SharedPreferences mySharedPreferences = getSharedPreferences("Format_Config", Activity.MODE_PRIVATE);
        // The saved data type is only a default; a FormatCategory extra overrides it.
        int formatKeyValue = mySharedPreferences.getInt("LineDataFormatType", FormatCategory.FORMAT_TYPE_LINE_DATA.getCode());
        formatStore = DataFormatManager.createByType(FormatCategory.fromCode(getIntent().getIntExtra("DataFormatType", formatKeyValue)));

        CustomTextViewLayoutSelect dataTypeSelect = (CustomTextViewLayoutSelect)findViewById(R.id.layout_select_data_type);
        // Option ids are FormatCategory codes, so the listener can rebuild the store from the key
        // alone.
        dataTypeSelect.addLabelWithId(getString(R.string.string_import_line_file), FormatCategory.FORMAT_TYPE_LINE_DATA.getCode());
        dataTypeSelect.addLabelWithId(getString(R.string.string_import_coordinate_file), FormatCategory.FORMAT_TYPE_POINT_DATA.getCode());
        dataTypeSelect.setOnItemSelectListener(new CustomTextViewLayoutSelect.OnItemSelectListener()
        {
            @Override
            public void onItemSelected(View rootView, String strText, int nKey)
            {
                // Before the switch, the current selection is saved under the key of the type
                // being left. The null check skips this if the listener runs before the adapter
                // exists.
                if (null != formatStore && null != selectionManager)
                {
                    SharedPreferences mySharedPreferences = getSharedPreferences("Format_Config", Activity.MODE_PRIVATE);

                    // 将已选择的索引记录
                    SharedPreferences.Editor editorLast = mySharedPreferences.edit();
                    editorLast.putInt(TextUtil.format2("ImportSelectedItem%d", formatStore.getFormatType().getCode()), selectionManager.getSelectedPosition());
                    editorLast.commit();
                }

                FormatCategory formatType = FormatCategory.fromCode(nKey);
                formatStore = DataFormatManager.createByType(formatType);

                // Reset-mileage is offered only for line data. The start mileage field is shown
                // when reset is checked or when the type is point data.
                setVisibilityById(R.id.checkButton_ResetMileage,  (formatStore.getFormatType() == FormatCategory.FORMAT_TYPE_LINE_DATA ? View.VISIBLE : View.GONE));

                setVisibilityById(R.id.editText_StartMileage, (getCheckedById(R.id.checkButton_ResetMileage) || formatStore.getFormatType() == FormatCategory.FORMAT_TYPE_POINT_DATA
                        ? View.VISIBLE : View.GONE));

                if (null != selectionManager)
                {
                    // 切换数据类型时默认只显示已启用格式
                    reloadFormatList();

                    // 恢复上次选中
                    SharedPreferences mySharedPreferences = getSharedPreferences("Format_Config", Activity.MODE_PRIVATE);
                    // Restores the new type's saved position. It is 0, the first row, when nothing
                    // was saved, and -1 if no row was selected when it was saved.
                    int selectedItem = mySharedPreferences.getInt(TextUtil.format2("ImportSelectedItem%d", formatStore.getFormatType().getCode()), 0);
                    selectionManager.setSelectedPosition(selectedItem);
                }
            }
        });
        dataTypeSelect.selectById(formatStore.getFormatType().getCode());

        CustomCheckButton checkButton_ResetMileage = findViewById(R.id.checkButton_ResetMileage);
        checkButton_ResetMileage.setOnCheckedChangeListener(new CustomCheckButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(Button rootView, boolean checkState)
            {
                // Same visibility rule as in the type listener, applied again on each check
                // change.
                setVisibilityById(R.id.editText_StartMileage, checkState || formatStore.getFormatType() == FormatCategory.FORMAT_TYPE_POINT_DATA
                        ? View.VISIBLE : View.GONE);
            }
        });

        CustomTextViewListLayout listLayout_ImportParam = (CustomTextViewListLayout) findViewById(R.id.listLayout_ImportParam);
        listLayout_ImportParam.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(LineDataImportActivity.this, FormatParamEditActivity.class);
                // The store's getHeightDatum value is sent as LengthUnitType and its
                // getCoordSystem code as AngleFormatType. onActivityResult reads them back under
                // the same keys into the matching setters.
                intent.putExtra("LengthUnitType", formatStore.getHeightDatum().getValue());
                intent.putExtra("AngleFormatType", formatStore.getCoordSystem().getCode());
                startActivityForResult(intent, R.id.listLayout_ImportParam);
            }
        });
        listLayout_ImportParam.clearValues();
        listLayout_ImportParam.addTextView(getString(R.string.string_system_unit), formatStore.getHeightDatum().getDisplayName());
        listLayout_ImportParam.addTextView(getString(R.string.string_angle_format), formatStore.getCoordSystem().getFormatName());

        try
        {
            if (selectionManager == null)
            {
                selectionManager = new FormatListAdapter(LineDataImportActivity.this, LineDataImportActivity.this, formatList);
            }

            ((FormatListAdapter)selectionManager).setExportFormat(true);
            // Single choice keeps at most one template selected, and confirmSelection reads that
            // one position.
            selectionManager.setSingleChoice(true);
        }
        catch (Exception e)
        {
            e.printStackTrace();

            return;
        }

        gridView.setAdapter(selectionManager);

        gridView.setOnTouchListener(null);

        reloadFormatList();

        // 恢复上次选中
        int selectedItem = mySharedPreferences.getInt(TextUtil.format2("ImportSelectedItem%d", formatStore.getFormatType().getCode()), 0);
        // Set after reloadFormatList so the restored position applies to the loaded rows. The
        // default is 0 when this type has no saved entry.
        selectionManager.setSelectedPosition(selectedItem);
    }

    /**
     * 跳转到模板管理页，新增导入模板。
     */
    @Override
    protected void onAddItem()
    {
        // 编辑: 新建用户格式
        Intent intent = new Intent(this, FormatManageActivity.class);
        intent.putExtra("ExportFormat", false);
        intent.putExtra("DataFormatType", formatStore.getFormatType().getCode());
        // The manager screen closes without setting a result, so onActivityResult reloads the list
        // for this request code whatever the result code is.
        startActivityForResult(intent, R.id.button_Add);
    }

    /**
     * 关闭页面时保存当前导入配置与已选择项。
     */
    @Override
    public void finish()
    {
        // The data type and the selected position are saved on every close, including the close
        // after a confirmed import.
        SharedPreferences.Editor editor = getSharedPreferences("Format_Config", Activity.MODE_PRIVATE).edit(); // 获取Editor
        editor.putInt("LineDataFormatType", formatStore.getFormatType().getCode()); // 记录导入数据类型
        editor.putInt(TextUtil.format2("ImportSelectedItem%d", formatStore.getFormatType().getCode()), selectionManager.getSelectedPosition()); // 将已选择的索引记录
        editor.commit(); // 提交修改
        super.finish();
    }

    /**
     * 校验已选模板并跳转到文件选择确认导入。
     */
    @Override
    protected void confirmSelection()
    {
        // With nothing selected, a prompt is shown and no file picker opens.
        int index = selectionManager.getSelectedPosition();
        if (index < 0)
        {
            clearTextById(R.string.string_prompt_select_import_format);
            return;
        }

        FormatConfig formatItem = (FormatConfig) selectionManager.getItem(index);
        if (null == formatItem)
        {
            return;
        }

        // Builds the file filter from the template's extensions and skips empty parts. For
        // example, "txt,,csv" gives "*.txt,*.csv", listed as title(*.txt,*.csv).
        String strSuffix = "";
        String strType = formatItem.fileType.getExtension(false);
        String[] strArray = strType.split(",");

        if (null != strArray)
        {
            for (int i = 0; i < strArray.length; i++)
            {
                if (!strArray[i].isEmpty())
                {
                    if (!strSuffix.isEmpty())
                    {
                        strSuffix += ",";
                    }

                    strSuffix += "*." + strArray[i];
                }
            }
        }

        Intent intent = new Intent();
        intent.putExtra("RootPath", formatStore.getTempDir()); // 文件搜索路径

        ArrayList<String> fileFormatArrayList = new ArrayList<String>(); // 构建文件类型列表
        fileFormatArrayList.add(TextUtil.format2("%s(%s)", formatItem.title, strSuffix));

        intent.putExtra("DataFormatType", formatStore.getFormatType().getCode()); // 数据格式类型
        intent.putExtra("DataFormatString", formatItem.toString()); // 格式化字符串
        // onActivityResult reads FormatKeyId from the file picker's result, with -1 when it is
        // absent.
        intent.putExtra("FormatKeyId", formatItem.formatId);
        intent.putStringArrayListExtra("FileFormatList", fileFormatArrayList); // 文件类型列表

        intent.setClass(LineDataImportActivity.this, FileSelectActivity.class);

        startActivityForResult(intent, R.id.button_OK);
    }

    /**
     * 合并文件选择、角度/单位参数等返回结果。
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode == 998)
        {
            // For result 998 the request code is mapped to a view id. A CustomTextViewLayout or
            // CustomAngleEditTextLayout with that id takes the result data itself.
            int controlViewId = CustomTextViewLayout.lookupMappedValue(requestCode);

            View controlView = findViewById(controlViewId);
            if (controlView instanceof CustomTextViewLayout)
            {
                ((CustomTextViewLayout) controlView).onIntentResult(data);
            }
            else if (controlView instanceof CustomAngleEditTextLayout)
            {
                ((CustomAngleEditTextLayout)controlView).onIntentResult(data);
            }
        }

        // The format manager request is checked first because it returns without result 998. Every
        // other request needs 998.
        if (requestCode == R.id.button_Add)
        {
            reloadFormatList();
        }
        else if (resultCode == 998)
        {
            if (requestCode == R.id.listLayout_ImportParam && data != null)
            {
                // Absent extras fall back to DU_FEN_MIAO_dms and meter. The summary rows are then
                // rebuilt from the updated store.
                formatStore.setCoordSystem(AngleFormat.fromCode(data.getIntExtra("AngleFormatType", AngleFormat.FORMAT_ANGLE_DU_FEN_MIAO_dms.getCode())));
                formatStore.setHeightDatum(UnitType.fromValue(data.getIntExtra("LengthUnitType", UnitType.UNIT_TYPE_METER.getValue())));

                CustomTextViewListLayout listLayout_ImportParam = (CustomTextViewListLayout) findViewById(R.id.listLayout_ImportParam);
                listLayout_ImportParam.clearValues();
                listLayout_ImportParam.addTextView(getString(R.string.string_system_unit), formatStore.getHeightDatum().getDisplayName());
                listLayout_ImportParam.addTextView(getString(R.string.string_angle_format), formatStore.getCoordSystem().getFormatName());
            }
            else if (R.id.button_OK == requestCode && data != null)
            {
                // The import result carries the data type, the chosen format id, the file root
                // path and the two mileage values.
                String strRootPath = data.getStringExtra("RootPath");
                // 回调确定操作
                Intent intent = new Intent();

                intent.putExtra("DataFormatType", formatStore.getFormatType().getCode()); // 格式ID
                intent.putExtra("FormatKeyId", data.getIntExtra("FormatKeyId", -1));
                intent.putExtra("RootPath", strRootPath); // 文件路径

                intent.putExtra("ResetMileage", getCheckedById(R.id.checkButton_ResetMileage));
                intent.putExtra("StartMileage", getConvertedValueById(R.id.editText_StartMileage));

                setResult(998, intent);

                // finish also stores the type and selection for the next visit.
                finish();
            }
        }
    }

    /**
     * 导入页面不处理批量模式。
     */
    @Override
    public boolean clearBatchMode()
    {
        return false;
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_line_data_import;
    }

    /**
     * The list editing hooks below do nothing here; templates are managed in FormatManageActivity.
     */
    @Override
    protected void deleteItem(int formatId) {

    }

    @Override
    public void onItemEdit() {

    }

    @Override
    protected void deleteItems(ArrayList<Integer> itemList) {

    }

    @Override
    protected void importItems() {

    }

    @Override
    protected void exportItems() {

    }

    @Override
    protected void toggleBatchMode() {

    }

    @Override
    protected void shareItems() {

    }

    @Override
    public void openItem(int index) {

    }

    @Override
    public void onItemShare() {

    }
}
