/*
 * Lists the custom function templates held by the CustomFunctionStore singleton and lets the user
 * add, edit, delete, share and toggle them. Adding and editing go through
 * CustomFunctionEntityManageActivity and its static pendingFunctionBytes. That field is set to
 * null before an add, or to the function's serialized bytes before an edit. onActivityResult reads
 * it back, loads it into a ProjectFile, writes it to the store and clears it. Sharing turns the
 * selected function into hex text, writes the headerless form to a cache file and passes a
 * headered form to ShareDataUploadActivity.
 */
package com.melvilor.software;

import android.content.Intent;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.CommonGridBaseActivity;
import com.melvilor.base.TextFileAccess;
import com.melvilor.base.TextUtil;
import com.melvilor.base.custom.CustomFunctionAdapter2;
import com.melvilor.cloud.FunctionType;
import com.melvilor.cloud.ShareDataUploadActivity;
import com.melvilor.project.ProjectManager;

import java.util.ArrayList;

public class CustomFunctionManageActivity extends CommonGridBaseActivity {

    /**
     * Serializes the function into the shared static so the editor starts with its name and
     * entities. Position travels in the Intent and comes back in the result.
     */
    private void openFunctionEditor(int position) {
        if (position < 0)
            return;

        ProjectFile projectFile = (ProjectFile) selectionManager.getItem(position);

        // 保存原始作业数据
        CustomFunctionEntityManageActivity.pendingFunctionBytes = projectFile.toBytes();

        Intent intent = new Intent(this, CustomFunctionEntityManageActivity.class);
        intent.putExtra("Position", position);

        startActivityForResult(intent, R.id.button_Edit);
    }

    // 刷新矩陈
    private void refreshList() {
        selectionManager.setSelectedPosition(-1);
    }

    @Override
    public void openItem(int position) {
    }

    @Override
    public void onItemClicked(int position) {
        if (selectionManager.isSelectionMode()) {
            selectionManager.toggleSelection(position);
        } else {
            openFunctionEditor(position);
        }
    }

    @Override
    public void onDisplayClick(int position) {
        // Reads from the store by position, not from the adapter. XOR with true flips the modified
        // flag (false becomes true and back), and the change is written back to the store.
        ProjectFile projectFile = CustomFunctionStore.getInstance().getFunction(position);
        if (null != projectFile) {
            projectFile.modified ^= true;
            CustomFunctionStore.getInstance().updateFunction(projectFile);
            refreshList();
        }
    }

    @Override
    protected void toggleBatchMode() {
    }

    @Override
    protected void setupAdapter() {
        setTitleText(getString(R.string.main_menu_survey_custom_function));
        setTextById(R.id.button_Add, getString(R.string.button_new));
        // Import and OK are hidden; changes here go straight to the store rather than being
        // confirmed.
        setVisibilityById(R.id.button_Import, View.GONE);
        setVisibilityById(R.id.button_OK, View.GONE);

        try {
            if (null == selectionManager) {
                // Built once and set non-editable.
                selectionManager = new CustomFunctionAdapter2(this, this);
                selectionManager.setEditable(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        gridView.setAdapter(selectionManager);
        refreshList();
    }

    @Override
    protected void shareItems() {
    }

    @Override
    public void onItemShare() {
        int position = selectionManager.getSelectedPosition();
        if (position < 0) {
            return;
        }

        ProjectFile projectFile = (ProjectFile) selectionManager.getItem(position);

        // Each byte becomes two hex digits through "%02X", e.g. 0x0A gives "0A", so the text is
        // twice as long as the byte array.
        byte[] rawBytes = projectFile.toBytes();
        String strContent = "";
        for (int i = 0; i < rawBytes.length; i++) {
            strContent += TextUtil.format2("%02X", rawBytes[i]);
        }

        // The file name is the MD5 hex of the hex content, so identical functions map to the same
        // cache file.
        String strTempFile = TextUtil.format2("%s/%s", ProjectManager.getInstance().getCachePath(), TextUtil.md5Hex(strContent));

        // 写文件数据
        if (strTempFile.length() > 0) {
            TextFileAccess file = new TextFileAccess(strTempFile);
            if (file.openForWrite()) {
                file.writeString(strContent);
                file.closeStreams();
            } else {
                // If the file cannot be opened, an empty path is sent and the share screen gets
                // only the inline content.
                strTempFile = "";
            }
        }

        // The inline ShareContent is built from toBytesWithHeader; the cache file holds the
        // headerless form.
        byte[] bytePacket = projectFile.toBytesWithHeader();
        strContent = "";
        for (int i = 0; i < bytePacket.length; i++) {
            strContent += TextUtil.format2("%02X", bytePacket[i]);
        }

        // 调起分享界面
        Intent intent = new Intent();
        intent.setClass(this, ShareDataUploadActivity.class);
        intent.putExtra("ShareFunctionType", FunctionType.TYPE_FUNCTION_CUSTOM_FUNCTION.getCode());

        // 直接携带分享数据内容
        intent.putExtra("ShareContent", strContent);

        // 或携带数据地址
        intent.putExtra("ShareFilePath", strTempFile);

        intent.putExtra("DeleteShareFile", true);
        startActivityForResult(intent, R.id.button_Share);
    }

    @Override
    protected void onAddItem() {
        // Caps the store at 32 functions; the 33rd add shows the over-limit prompt.
        if (CustomFunctionStore.getInstance().getCount() >= 32) {
            clearTextById(R.string.string_new_function_error_over);
            return;
        }
        Intent intent = new Intent(this, CustomFunctionEntityManageActivity.class);
        // Null tells the editor this is a new function.
        CustomFunctionEntityManageActivity.pendingFunctionBytes = null;
        startActivityForResult(intent, R.id.button_Add);
    }

    @Override
    protected void deleteItem(int position) {
        CustomFunctionStore.getInstance().removeFunction(position);
    }

    @Override
    public void onItemEdit() {
        // 编辑项
        int nIndex = selectionManager.getSelectedPosition();
        if (nIndex < 0) {
            clearTextById(R.string.string_prompt_select_item);
            return;
        }

        openFunctionEditor(nIndex);
    }

    @Override
    protected void deleteItems(ArrayList<Integer> integers) {
        for (int i = integers.size() - 1; i >= 0; i--) {
            // Removes from the end of the index list, so with ascending indices the earlier
            // positions stay valid.
            CustomFunctionStore.getInstance().removeFunction((int) integers.get(i));
        }
        refreshList();
    }

    @Override
    protected void confirmSelection() {
    }

    @Override
    protected void importItems() {
    }

    @Override
    protected void exportItems() {
    }

    // 回调处理
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only when the static holds bytes. A cancelled add leaves it null; a cancelled edit
        // still holds the pre-edit bytes, and with no success code those bytes are only cleared.
        if (null != CustomFunctionEntityManageActivity.pendingFunctionBytes) {
            if (resultCode == 998 && null != data) {
                if (R.id.button_Add == requestCode) {
                    ProjectFile projectFile = new ProjectFile();
                    // A parse failure returns before anything is added to the store.
                    if (!projectFile.loadFromBytes(CustomFunctionEntityManageActivity.pendingFunctionBytes)) {
                        return;
                    }
                    CustomFunctionStore.getInstance().addFunction(projectFile);
                    refreshList();
                } else if (R.id.button_Edit == requestCode) {
                    int nPosition = data.getIntExtra("Position", -1);
                    ProjectFile projectFileEdited = CustomFunctionStore.getInstance().getFunction(nPosition);
                    if (null != projectFileEdited) {
                        // Reloads the stored object in place from the edited bytes, then pushes it
                        // back to the store.
                        projectFileEdited.loadFromBytes(CustomFunctionEntityManageActivity.pendingFunctionBytes);
                    }

                    CustomFunctionStore.getInstance().updateFunction(projectFileEdited);
                    refreshList();
                }
            }
            // Cleared whether or not the result was accepted, so an old template cannot carry into
            // the next add or edit.
            CustomFunctionEntityManageActivity.pendingFunctionBytes = null;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
