/*
 * Shows the template library as a grid and handles add, edit, delete, share and open. Add and edit
 * launch AttributeEntityEditActivity with the R.id.button_Add and R.id.button_Edit request codes.
 * A result code of 998 carries the item's bytes back; they are added to the library or written
 * into the existing item, and the library is saved at once. Deletions only set dataChanged, and
 * the library is then saved when the activity finishes. Opening an item returns its bytes to the
 * caller with result code 998.
 */
package com.melvilor.survey.custom;

import android.content.Intent;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.CommonGridBaseActivity;
import com.melvilor.base.custom.CustomFunctionAdapter;
import com.melvilor.base.TextFileAccess;
import com.melvilor.base.TextUtil;
import com.melvilor.cloud.ShareDataUploadActivity;
import com.melvilor.cloud.FunctionType;
import com.melvilor.project.ProjectManager;

import java.util.ArrayList;

public class AttributeCustomManageActivity extends CommonGridBaseActivity {
    /**
     * Set by deletions and cleared whenever the library is saved, so finish writes the file only
     * when there are unsaved removals.
     */
    private boolean dataChanged = false; // 数据是否已修改

    @Override
    protected void setupAdapter() {
        setTitleText(getString(R.string.string_point_attributes));

        setTextById(R.id.button_Add, getString(R.string.button_new));

        // 隐藏导入和确定按钮
        setVisibilityById(R.id.button_Import, View.GONE);
        setVisibilityById(R.id.button_OK, View.GONE);

        try {
            if (selectionManager == null) {
                selectionManager = new CustomFunctionAdapter(this, this);
                selectionManager.setSelectionMode(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        gridView.setAdapter(selectionManager);

        refreshList();
    }

    @Override
    protected void onAddItem() {
        Intent intent = new Intent(this, AttributeEntityEditActivity.class);
    
        startActivityForResult(intent, R.id.button_Add);
    }

    private void startEditItem(int nIndex) {
        if (nIndex < 0) {
            return;
        }
        
        AttributeCustomItem customItem = (AttributeCustomItem)selectionManager.getItem(nIndex);
        if (null == customItem) {
            return;
        }
    
        Intent intent = new Intent(this, AttributeEntityEditActivity.class);
        intent.putExtra("EditMode", true);
        // The edit screen echoes this position in its result, and the result handler uses it to
        // find the library item to overwrite.
        intent.putExtra("Position", nIndex);
        intent.putExtra("AttributeCustomItem", customItem.toBytes());
    
        startActivityForResult(intent, R.id.button_Edit);
    }

    @Override
    protected void deleteItem(int nIndex) {
        AttributeCustomLibrary.getInstance().removeItem(nIndex);
        dataChanged = true;
    }

    @Override
    public void onItemEdit() {
        int nPosition = -1;
        nPosition = selectionManager.getSelectedPosition();
        if (nPosition < 0) {
            clearTextById(R.string.string_prompt_select_item);
            return;
        }
        
        startEditItem(nPosition);
    }

    @Override
    protected void deleteItems(ArrayList<Integer> positions) {
        // Goes from the last position to the first, so with positions in ascending order each
        // removal leaves the indices still to remove unchanged.
        for (int i = positions.size() - 1; i >= 0; --i) {
            AttributeCustomLibrary.getInstance().removeItem(positions.get(i));
            dataChanged = true;
        }
        refreshList();
    }

    @Override
    public void finish() {
        // 如果数据已修改，保存到文件
        if (dataChanged) {
            AttributeCustomLibrary.getInstance().save();
            dataChanged = false;
        }
        super.finish();
    }

    @Override
    protected void importItems() {
        // 属性列表页不需要导入
    }

    @Override
    protected void exportItems() {
        // 属性列表页不需要导出
    }

    @Override
    protected void shareItems() {
        // 属性列表页不使用此方法
    }

    @Override
    protected void confirmSelection() {
        // 属性列表页不使用批量选择确认
    }

    @Override
    protected void toggleBatchMode() {
        // 属性列表页不使用批量选择模式
    }

    /**
     * Writes the uppercase hex of toBytes to a cache file named by the MD5 of that hex. The hex of
     * toBytesWithNames is passed as the share content. If the file cannot be opened, an empty file
     * path is sent.
     */
    @Override
    public void onItemShare() {
        int nPosition = selectionManager.getSelectedPosition();
        if (nPosition < 0) {
            return;
        }
        
        AttributeCustomItem customItem = (AttributeCustomItem)selectionManager.getItem(nPosition);
        
        byte[] byCmd = customItem.toBytes();
        String shareData2 = "";
        for (int i = 0; i < byCmd.length; ++i) {
            shareData2 += TextUtil.format2("%02X", byCmd[i]);
        }
        
        String filePath = "";
        String shareFilePath = TextUtil.format2("%s/%s", ProjectManager.getInstance().getCachePath(), TextUtil.md5Hex(shareData2));
        if (shareFilePath.length() > 0) {
            TextFileAccess textFileAccess = new TextFileAccess(shareFilePath);
            if (textFileAccess.openForWrite()) {
                textFileAccess.writeString(shareData2);
                textFileAccess.closeStreams();
                filePath = shareFilePath;
            }
        }
        
        // 序列化，存储名称
        byte[] byCmdString = customItem.toBytesWithNames();
        String strHexString = "";
        for (int i = 0; i < byCmdString.length; ++i) {
            strHexString += TextUtil.format2("%02X", byCmdString[i]);
        }
        
        Intent intentShare = new Intent();
        intentShare.setClass(this, ShareDataUploadActivity.class);
        intentShare.putExtra("ShareFunctionType", FunctionType.TYPE_FUNCTION_ATTRIBUTE_CUSTOM.getCode());
        intentShare.putExtra("ShareContent", strHexString);
        intentShare.putExtra("ShareFilePath", filePath);
        intentShare.putExtra("DeleteShareFile", true);
        startActivityForResult(intentShare, R.id.button_Share);
    }

    @Override
    public void openItem(int nIndex) {
        if (nIndex < 0) {
            return;
        }
        
        AttributeCustomItem customItem = (AttributeCustomItem)selectionManager.getItem(nIndex);
        
        if (null == customItem) {
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("AttributeCustomItem", customItem.toBytes());
        // finish then saves any pending deletions before the activity closes.
        setResult(998, intent);
        finish();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 998 && data != null) {
            if (R.id.button_Add == requestCode) {
                // 新建属性
                AttributeCustomItem customItem = new AttributeCustomItem();
                customItem.fromBytes(data.getByteArrayExtra("AttributeCustomItem"));
                // addItem skips a copy whose hash matches an existing custom item, but the library
                // is saved either way.
                AttributeCustomLibrary.getInstance().addItem(customItem);
                // 保存到文件
                AttributeCustomLibrary.getInstance().save();
                // save writes the whole custom list, so earlier unsaved deletions are stored too,
                // and dataChanged can be reset.
                dataChanged = false;
                
                refreshList();
            } else if (R.id.button_Edit == requestCode) {
                // 编辑属性
                int nPosition = data.getIntExtra("Position", -1);
                AttributeCustomItem customItem = AttributeCustomLibrary.getInstance().getItem(nPosition);
                if (null != customItem) {
                    // The library's own object is overwritten in place, so nothing is re-added and
                    // no duplicate check runs. A position outside the library's range gives null,
                    // and only the save runs.
                    customItem.fromBytes(data.getByteArrayExtra("AttributeCustomItem"));
                }
                // 保存到文件
                AttributeCustomLibrary.getInstance().save();
                dataChanged = false;
                
                refreshList();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only clears the selection.
     */
    private void refreshList() {
        selectionManager.setSelectedPosition(-1);
    }
}
