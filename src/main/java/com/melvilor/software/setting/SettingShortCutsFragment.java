/*
 * Keeps an editable working copy of the shortcuts held by ShortcutManager and shows it in a grid
 * through ShortcutItemAdapter. loadData copies every stored shortcut into shortCutList. Adds and
 * edits open EditShortCutsActivity with request codes 194 and 222, and their results come back
 * through onActivityResult to change the list, while deletes change it directly. ShortcutManager
 * is only changed in isInputValid, which replaces its contents with the working copy and saves
 * them. Selected items can also be shared as text lines through ShareDataUploadActivity.
 */
package com.melvilor.software.setting;

import android.content.Intent;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonGridBaseFragment;
import com.melvilor.base.TextUtil;
import com.melvilor.base.custom.ShortcutItemAdapter;
import com.melvilor.cloud.ShareDataUploadActivity;
import com.melvilor.survey.display.FunctionType;

import java.util.ArrayList;

public class SettingShortCutsFragment extends CommonGridBaseFragment {
    /**
     * The working copy that every edit changes; setupAdapter passes it to the adapter, and
     * isInputValid writes it back to ShortcutManager.
     */
    private ArrayList<ShortcutItem> shortCutList = new ArrayList<ShortcutItem>();
    /**
     * Set only by loadData, so a save requested before any load cannot replace the stored
     * shortcuts with an empty list.
     */
    private boolean dataLoaded = false;

    /**
     * A negative index means nothing is selected and opens nothing; otherwise the position is sent
     * along so the 222 result can replace that same entry.
     */
    private void startEditShortCut(int nIndex) {
        if (nIndex < 0) {
            return;
        }
        ShortcutItem item = (ShortcutItem) this.selectionManager.getItem(nIndex);

        Intent intent = new Intent();
        intent.setClass(getContext(), EditShortCutsActivity.class);
        intent.putExtra("Position", nIndex);
        intent.putExtra("EditMode", true);
        intent.putExtra("FunctionType", item.function.getId());
        intent.putExtra("ShortCutKey", item.key);
        // Started on the host activity, so the result arrives in
        // SettingSoftwareActivity.onActivityResult, which forwards it to the page currently on
        // screen.
        getActivity().startActivityForResult(intent, 222);
    }

    @Override
    protected void setupAdapter() {
        try {
            // The adapter is built once and reused on later calls; if building it throws, the grid
            // is left unbound and no data is loaded.
            if (selectionManager == null) {
                selectionManager = new ShortcutItemAdapter(getContext(), this, shortCutList);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        this.gridView.setAdapter(selectionManager);
        loadData();
    }

    @Override
    public void onItemClicked(int nIndex) {
        // In selection mode a tap only toggles the item, and the editor opens only outside it.
        if (this.selectionManager.isSelectionMode()) {
            this.selectionManager.toggleSelection(nIndex);
        } else {
            startEditShortCut(nIndex);
        }
    }

    @Override
    public boolean isInputValid() {
        // Nothing was loaded into the working copy, so the stored shortcuts stay as they are.
        if (!dataLoaded) {
            return true;
        }

        // Clearing first and re-adding in list order makes the manager match the working copy
        // exactly, including deletions; the method always returns true, so it never blocks the
        // save.
        ShortcutManager.getInstance().clear();

        for (int i = 0; i < shortCutList.size(); i++) {
            ShortcutManager.getInstance().addShortcut(shortCutList.get(i));
        }

        ShortcutManager.getInstance().saveConfig();

        return true;
    }

    @Override
    public void loadData() {
        shareEnabled = true;

        // Clearing first keeps a second load from duplicating entries.
        shortCutList.clear();
        for (int i = 0; i < ShortcutManager.getInstance().getCount(); i++) {
            shortCutList.add(ShortcutManager.getInstance().getShortcut(i));
        }
        dataLoaded = true;
    }

    @Override
    public void onItemEdit() {
        int index = this.selectionManager.getSelectedPosition();
        if (index < 0) {
            return;
        }

        startEditShortCut(index);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result code 998 carries an item; a missing function id falls back to
        // FUNCTION_TYPE_NULL and a missing key to 0.
        if (resultCode == 998) {
            if (data == null) {
                return;
            }

            ShortcutItem shortCutItem = new ShortcutItem();

            shortCutItem.function = FunctionType.fromId(
                    data.getIntExtra("FunctionType", FunctionType.FUNCTION_TYPE_NULL.getId()));
            shortCutItem.key = data.getIntExtra("ShortCutKey", 0);

            // Only the low 16 bits are compared, so a code carrying high bits such as 0x100C2
            // still matches 194 (0xC2).
            switch (requestCode & 0xFFFF) {
                case 194:
                    shortCutList.add(shortCutItem);
                    break;

                case 222:
                    // Position echoes the index sent by startEditShortCut; if it is absent, -1
                    // reaches List.set, which throws IndexOutOfBoundsException.
                    int index = data.getIntExtra("Position", -1);
                    shortCutList.set(index, shortCutItem);
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void deleteItem(int index) {
        shortCutList.remove(index);
    }

    @Override
    protected void deleteItems(ArrayList<Integer> positions) {
        // Removing from the last position backwards keeps earlier indexes valid; for positions [1,
        // 3], removing 3 and then 1 hits both intended items, while going forwards would shift the
        // second one. intValue() makes this call remove(int) by index rather than remove(Object).
        for (int i = positions.size() - 1; i >= 0; --i) {
            shortCutList.remove(positions.get(i).intValue());
        }
    }

    @Override
    protected void shareItems() {
        ArrayList<Integer> shareList = this.selectionManager.getSelectedPositions();

        // Each selected item becomes one line built from its function id and key, and lines are
        // joined with CRLF, so two lines L1 and L2 give "L1\r\nL2" with no trailing separator.
        String strShareText = "";
        for (int i = 0; i < shareList.size(); ++i) {
            ShortcutItem item = (ShortcutItem) this.selectionManager.getItem(shareList.get(i));
            String strShareLine = TextUtil.format2("%d,%d", item.function.getId(), item.key);
            if (!strShareText.isEmpty()) {
                strShareText += "\r\n";
            }
            strShareText += strShareLine;
        }

        Intent intent = new Intent();
        intent.setClass(getActivity(), ShareDataUploadActivity.class);
        intent.putExtra("ShareFunctionType", com.melvilor.cloud.FunctionType.TYPE_FUNCTION_SHORT_CUTS.getCode());
        intent.putExtra("ShareContent", strShareText);

        getActivity().startActivityForResult(intent, 272);
    }

    @Override
    public void moveItemUp() {
    }

    @Override
    public void moveItemDown() {

    }

    @Override
    public String getTitle() {
        return AppHelper.getStringById(R.string.main_menu_setting_shortcuts);
    }

    public void startAddShortCut() {
        // Only functions not already in the working list can be offered; if none remain, the
        // editor is not opened.
        ArrayList<FunctionType> unassignedFunctions = ShortcutManager.getInstance().getUnassignedFunctions(shortCutList);
        if (unassignedFunctions.size() <= 0) {
            return;
        }

        // The first id is written bare and each later one with a leading comma, so three ids give
        // three comma-separated values with no trailing comma.
        String strFunctionList = String.valueOf(unassignedFunctions.get(0).getId());

        for (int i = 1; i < unassignedFunctions.size(); i++) {
            strFunctionList += TextUtil.format2(",%d", unassignedFunctions.get(i).getId());
        }

        Intent intent = new Intent();
        intent.setClass(getContext(), EditShortCutsActivity.class);
        intent.putExtra("ValidSelectFunction", strFunctionList);
        // Request code 194 is the add case in onActivityResult, which appends the returned item.
        getActivity()
                .startActivityForResult(intent, 194);
    }
}
