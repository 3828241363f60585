/*
 * Lists triangle-net surfaces held by TriangleLibraryManager, either as a picker that returns the
 * chosen surface to its caller (result 998) or as the entry point for elevation stakeout. In
 * stakeout mode the list shows recently used surfaces first, with a blank placeholder row that
 * expands it to the whole library. Opening an item loads it into StakeTriangleController on a
 * worker thread and then starts MainPointSurveyActivity. Worker threads report back through
 * numbered messages to messageHandler, which toggles the waiting indicator and rebuilds the list.
 * setupAdapter reads the launch extras and does the first build, onActivityResult applies imports,
 * additions and edits, and finish saves the library.
 */
package com.melvilor.survey.triangle;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonGridBaseActivity;
import com.melvilor.base.CustomInputActivity;
import com.melvilor.base.TextUtil;
import com.melvilor.base.custom.FileSelectActivity;
import com.melvilor.base.custom.TriangleItemAdapter;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.cloud.FunctionType;
import com.melvilor.cloud.ShareDataUploadActivity;
import com.melvilor.project.format.FormatCategory;
import com.melvilor.project.format.TriangleFileFormat;
import com.melvilor.survey.MainPointSurveyActivity;
import com.melvilor.survey.WorkMode;

import java.io.File;
import java.util.ArrayList;

public class TriangleLibraryActivity extends CommonGridBaseActivity {
  /**
   * Set from the "SelectedMode" extra in setupAdapter; in this mode the list gets a leading "none"
   * entry and only sourceType 0 items, and openItem returns the choice instead of starting
   * stakeout.
   */
  private boolean isSelectMode = false;

  /**
   * The same list object is handed to TriangleItemAdapter, so reloadItemList must refill it in
   * place; replacing it would detach the adapter.
   */
  private ArrayList<TriangleNetModel> itemList = new ArrayList<>();

  /**
   * When true, a successful open only sets result 100 and closes instead of starting the survey
   * screen, and setupAdapter turns editing off.
   */
  private boolean returnToSurveyMain = false;
  /**
   * Starts false unless there are no recent paths; it becomes true when the placeholder row is
   * clicked, and no code sets it back to false.
   */
  private boolean showAllItems = false;

  /**
   * Types 1 to 3 come from the first three picker entries in onAddItem; anything else, including 4
   * for the triangle-file entry and -1 in select mode, opens the file editor with its static model
   * cleared so it starts a new file. Both branches use the R.id.button_Add request code so
   * onActivityResult adds the result.
   */
  private void startEditActivity(int dataType) {
    if (dataType == 1
        || dataType == 2
        || dataType == 3) {
      Intent intent = new Intent(TriangleLibraryActivity.this, AddElevationControlActivity.class);
      intent.putExtra("DataType", dataType);
      startActivityForResult(intent, R.id.button_Add);
    } else {
      EditTriangleFileActivity.triangleFileData = null;
      startActivityForResult(new Intent(TriangleLibraryActivity.this, EditTriangleFileActivity.class), R.id.button_Add);
    }
  }

  // 重新填充项目列表
  private void reloadItemList() {
    itemList.clear();

    if (isSelectMode) {
      // The "none" entry sits at position 0 so a caller can pick no surface.
      TriangleNetModel noneItem = new TriangleNetModel();
      noneItem.formatType = 0;
      noneItem.surfaceName = AppHelper.getStringById(R.string.string_none);
      itemList.add(noneItem);
      for (int i = 0; i < TriangleLibraryManager.getInstance().getItemCount(); i++) {
        TriangleNetModel item = TriangleLibraryManager.getInstance().getItem(i);
        // Only sourceType 0 items are offered here; these are the ones onItemDelete treats as
        // backed by a file on disk.
        if (item.sourceType == 0) {
          itemList.add(item);
        }
      }
    } else {
      ArrayList<String> pathList = TriangleLibraryManager.getInstance().getRecentPaths();

      for (int i = 0; i < pathList.size(); i++) {
        // Recent paths with no matching library item are skipped, so itemList can be shorter than
        // pathList.
        TriangleNetModel item = TriangleLibraryManager.getInstance().findItemByName(pathList.get(i));
        if (item != null) {
          itemList.add(item);
        }
      }

      // True when the recent items already cover the library, e.g. 3 recent items of 3 in total,
      // so no placeholder row is needed.
      boolean showAll = itemList.size() == TriangleLibraryManager.getInstance().getItemCount();

      if (showAllItems && !showAll) {
        for (int i = 0; i < TriangleLibraryManager.getInstance().getItemCount(); i++) {
          TriangleNetModel item = TriangleLibraryManager.getInstance().getItem(i);
          // Appends the items not in the recent list after the recent ones; e.g. library A, B, C
          // with recent [C] gives C, A, B with no duplicates.
          if (!pathList.contains(item.getFilePath())) {
            itemList.add(item);
          }
        }
        showAll = true;
      }

      // empty placeholder item that expands the list to all items
      if (!showAll && !selectionManager.isSelectionMode()) {
        itemList.add(new TriangleNetModel());
      }
    }

    // Positions change after every rebuild, so a kept index could point at a different item.
    selectionManager.setSelectedPosition(-1);
  }

  @Override
  public void onItemClicked(int position) {
    // In the full list or the picker no placeholder exists, so clicks go straight to the base
    // handling.
    if (showAllItems || isSelectMode) {
      super.onItemClicked(position);
    } else {
      TriangleNetModel item = (TriangleNetModel) selectionManager.getItem(position);
      if (item != null) {
        // A click on the placeholder expands the list instead of selecting a row.
        if (item.surfaceName.isEmpty()) {
          showAllItems = true;
          reloadItemList();
          return;
        }
      }
      super.onItemClicked(position);
    }
  }

  @Override
  protected void onAddItem() {
    if (isSelectMode) {
      // The picker skips the data-type choice and opens the triangle-file editor directly.
      startEditActivity(-1);
    } else {
      ArrayList<String> dataTypeList = new ArrayList<>();
      dataTypeList.add(AppHelper.getStringById(R.string.string_elevation_control_type_one_point_area));  //-.单点高程
      dataTypeList.add(AppHelper.getStringById(R.string.string_elevation_control_type_two_point_area));  //-.两点坡度
      dataTypeList.add(AppHelper.getStringById(R.string.string_elevation_control_type_three_point_area));    //-.坡面三点
      dataTypeList.add(AppHelper.getStringById(R.string.string_elevation_control_type_triangle_file));

      CustomInputActivity.InputIntentBuilder builder = new CustomInputActivity.InputIntentBuilder(this);
      builder.mode(2);
      builder.valueList(dataTypeList);
      builder.title(getString(R.string.string_data_type));
      builder.listener(new CustomInputActivity.ResultListener() {
        @Override
        public void onResult(String result, int resultCode) {
          // resultCode is the index of the chosen entry, so +1 maps the first three entries to
          // types 1 to 3 and the triangle-file entry to 4, which startEditActivity sends to the
          // file editor.
          int dataType = resultCode + 1;
          startEditActivity(dataType);
        }
      });
      builder.show();
    }
  }

  @Override
  public void onItemEdit() {
    // File-backed items are edited in place through the editor's static model; other items are
    // passed as text, together with their library index, so onActivityResult can replace them at
    // that index.
    int editIndex = selectionManager.getSelectedPosition();
    if (editIndex < 0) {
      return;
    }

    TriangleNetModel item = (TriangleNetModel) selectionManager.getItem(editIndex);
    if (item.sourceType == 0) {
      EditTriangleFileActivity.triangleFileData = item;
      Intent intent = new Intent(TriangleLibraryActivity.this, EditTriangleFileActivity.class);
      startActivityForResult(intent, R.id.button_Edit);
    } else {
      Intent intent = new Intent(TriangleLibraryActivity.this, AddElevationControlActivity.class);
      intent.putExtra("Position", TriangleLibraryManager.getInstance().indexOfItem(item.getFilePath()));
      intent.putExtra("NetTriangleItem", item.toString());
      startActivityForResult(intent, R.id.button_Edit);
    }
  }

  @Override
  public void finish() {
    // Saving here covers every exit, including the finish calls after a successful open and after
    // a pick in select mode.
    TriangleLibraryManager.getInstance().saveItems();
    super.finish();
  }

  /**
   * Created with the no-argument constructor on the main thread, so messages from worker threads
   * are handled there. Codes: 1 shows the wait indicator, 2 hides it, 3 means the open succeeded,
   * 4 that it failed, and 5 and 6 that an import succeeded or failed.
   */
  private Handler messageHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case 1:
          setWaitingVisible(true);
          break;
        case 2:
          setWaitingVisible(false);
          break;
        case 3: {
          setWaitingVisible(false);

          // 开始放样
          if (!returnToSurveyMain) {
            Intent intentSurveyMain = new Intent(TriangleLibraryActivity.this, MainPointSurveyActivity.class);
            intentSurveyMain.putExtra("SurveyWordModeId", WorkMode.WORK_MODE_STAKEOUT_TRIANGLE.getCode());
            startActivity(intentSurveyMain);
          }
          // Result 100 tells the caller that a stakeout surface was set.
          setResult(100);
          finish();
        }
          break;

        case 4:
          setWaitingVisible(false);
          // The worker thread has already removed the failed item from the library, so this
          // rebuild drops it from the list.
          clearTextById(R.string.string_prompt_file_select_not_exist);
          reloadItemList();
          break;

        case 5:
          setWaitingVisible(false);
          clearTextById(R.string.string_prompt_import_file_succeed);

          reloadItemList();
          break;

        case 6:
          setWaitingVisible(false);
          clearTextById(R.string.string_prompt_import_file_failed);
          break;

        default:
          break;
      }
    }
  };

  @Override
  public void onItemDelete() {
    int deleteIndex = selectionManager.getSelectedPosition();
    if (deleteIndex < 0) {
      return;
    }

    final TriangleNetModel item = (TriangleNetModel) selectionManager.getItem(deleteIndex);
    if (null == item) {
      clearTextById(R.string.string_prompt_select_item);
      return;
    }

    // In the full list or the picker, deleting removes the library entry after confirmation and
    // can also delete the file; in the recent-only view it only drops the path from the recent
    // list and leaves the item in the library.
    if (isSelectMode || showAllItems) {
      LinearLayout layoutDelete = (LinearLayout) this.getLayoutInflater().inflate(R.layout.layout_custom_delete_dialog, null);
      final CheckBox checkBox = (CheckBox) layoutDelete.findViewById(R.id.checkBox_DeleteFile);
      checkBox.setChecked(true);
      // The file checkbox is hidden for items that are not file-backed; the positive handler
      // checks sourceType again, so a box that stays checked while hidden has no effect.
      if (item.sourceType != 0) {
        checkBox.setVisibility(View.GONE);
      }

      MessageDialog dialog_delete = new MessageDialog(this, layoutDelete, getString(R.string.string_prompt),
          getString(R.string.button_yes), getString(R.string.button_no), false);
      dialog_delete.setListener(new MessageDialog.OnButtonClickListener() {
        @Override
        public void onPositiveClick(View v, DialogInterface dialog, int which) {
          if (checkBox.isChecked() && item.sourceType == 0) {
            // delete file
            File file = new File(item.getFilePath());
            if (file.exists()) {
              file.delete();
            }
          }

          // delete item
          TriangleLibraryManager.getInstance().removeItemByName(item.getFilePath());
          reloadItemList();
        }

        @Override
        public void onNegativeClick(View v, DialogInterface dialog, int which) {
          // Cancelling clears the selection so the toolbar actions no longer apply to this item.
          selectionManager.setSelectedPosition(-1);
        }
      });
      dialog_delete.show();
    } else {
      TriangleLibraryManager.getInstance().removeRecentPath(item.getFilePath());
      reloadItemList();
    }
  }

  @Override
  protected void importItems() {
    Intent intent = new Intent(TriangleLibraryActivity.this, FileSelectActivity.class);
    ArrayList<String> fileFormatList = new ArrayList<>();
        fileFormatList.add(
            TextUtil.format2("%s(*.tnb,*.sjw)", AppHelper.getStringById(R.string.string_elevation_control_type_triangle_file)));
    fileFormatList.add(TextUtil.format2("%s(*.xml)", AppHelper.getStringById(R.string.label_format_name_landxml)));
    fileFormatList.add(TextUtil.format2("%s(*.dxf,*dwg)", AppHelper.getStringById(R.string.label_format_export_name_cad)));
    // Index 2 is the position of the DXF/DWG entry in fileFormatList, counting from 0.
    intent.putExtra("CadFormatIndex", 2);
    intent.putExtra("DataFormatType", FormatCategory.FORMAT_TYPE_TRIANGLE_FILE_IMPORT.getCode());
    intent.putExtra("RootPath", TriangleFileFormat.getInstance().getTempDir());
    intent.putStringArrayListExtra("FileFormatList", fileFormatList);
    // Request 234 is matched in onActivityResult against the low 16 bits of the request code.
    startActivityForResult(intent, 234);
  }

  @Override
  protected void exportItems() {
  }

  @Override
  public void openItem(final int position) {
    final TriangleNetModel item = (TriangleNetModel) selectionManager.getItem(position);
    if (isSelectMode) {
      Intent intent = new Intent();
      if (item != null) {
        // With no item at the position, the result carries no "NetTriangleItem" extra.
        intent.putExtra("NetTriangleItem", item.toString());
      }
      setResult(998, intent);
      finish();
    } else {
      // The path is recorded as recent before the load is tried; if the load fails, the worker
      // removes the item itself.
      TriangleLibraryManager.getInstance().addRecentPath(item.getFilePath());
      new Thread(new Runnable() {
        @Override
        public void run() {
          messageHandler.sendEmptyMessage(1);

          // setCurrentItem runs off the main thread, and its outcome selects message 3 or 4.
          if (StakeTriangleController.getInstance().setCurrentItem(item)) {
            messageHandler.sendEmptyMessage(3);
          } else {
            //failed
            TriangleLibraryManager.getInstance().removeItem(item);
            messageHandler.sendEmptyMessage(4);
          }
        }
      }).start();
    }
  }

  @Override
  protected void toggleBatchMode() {
  }

  @Override
  protected void deleteItem(int position) {
  }

  @Override
  protected void shareItems() {
  }

  @Override
  public void onItemShare() {
    int shareIndex = selectionManager.getSelectedPosition();
    if (shareIndex < 0) {
      return;
    }

    TriangleNetModel item = (TriangleNetModel) selectionManager.getItem(shareIndex);
    Intent intent = new Intent();
    intent.setClass(TriangleLibraryActivity.this, ShareDataUploadActivity.class);
    if (item.sourceType == 0) {
      intent.putExtra("ShareFunctionType", FunctionType.TYPE_FUNCTION_FILE_ELEVATION.getCode());
      intent.putExtra("ShareFilePath", item.getFilePath());
    } else {
      intent.putExtra("ShareFunctionType", FunctionType.TYPE_FUNCTION_ELEVATION_LIST.getCode());
      intent.putExtra("ShareContent", item.toString());
    }

    startActivityForResult(intent, R.id.button_Share);
  }

  @Override
  protected void setupAdapter() {
    isSelectMode = getIntent().getBooleanExtra("SelectedMode", false);

    if (isSelectMode) {
      setTitleText(getString(R.string.string_triangle_library));  //-.高程场地库
    } else {
      setTitleText(getString(R.string.main_menu_survey_elevation_stakeout)); //-. 高程放样
    }

    setTextById(R.id.button_Add, getString(R.string.button_new));  //-.新建文件（+）
    setVisibilityById(R.id.button_Import, View.VISIBLE);
    setVisibilityById(R.id.button_OK, View.GONE);

    // With no recent paths, the recent-only view would hold just the placeholder, so the full list
    // is shown from the start.
    if (TriangleLibraryManager.getInstance().getRecentPaths().isEmpty()) {
      showAllItems = true;
    }

    returnToSurveyMain = getIntent().getBooleanExtra("ReturnToSurveyMain", false);

    try {
      // The adapter is built only once; if building it throws, the method returns before the grid
      // gets an adapter or the list is filled.
      if (selectionManager == null) {
        selectionManager = new TriangleItemAdapter(this, this, itemList);
        ((TriangleItemAdapter) selectionManager).setSelectMode(isSelectMode);
      }
    } catch (Exception e) {
      e.printStackTrace();
      return;
    }
    gridView.setAdapter(selectionManager);
    reloadItemList();

    // 保证从主界面进来不处于多选模式
    selectionManager.setEditable(!returnToSurveyMain);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (resultCode == 998) {
      // 文件导入
      if (234 == (requestCode & 0xFFFF)) {
        if (data != null) {
          data.getIntExtra("FormatKeyId", -1);
          final String rootPath = data.getStringExtra("RootPath");
          if (rootPath != null && !rootPath.isEmpty()) {
            new Thread(new Runnable() {
              @Override
              public void run() {
                String path = rootPath;
                File file = new File(path);
                if (!file.exists()) {
                  return;
                }

                String surfaceName = file.getName();
                // The surface name is the file name up to its first dot, e.g. "site.v2.sjw" gives
                // "site"; a name that starts with a dot keeps its full name.
                int position = surfaceName.indexOf('.');
                if (position > 0) {
                  surfaceName = surfaceName.substring(0, surfaceName.indexOf('.'));
                }

                // A path that is already in the library is only marked as recent (outside select
                // mode). No message is sent, so no prompt is shown and the list is not rebuilt.
                TriangleNetModel item = TriangleLibraryManager.getInstance().findItemByName(path);
                if (item != null) {
                  if (isSelectMode == false) {
                    TriangleLibraryManager.getInstance().addRecentPath(path);
                  }
                  return;
                }

                messageHandler.sendEmptyMessage(1);

                boolean ret = false;
                // The extension is taken from the last four characters. A ".tnb" file is loaded as
                // binary directly; any other file goes through loadFile and is saved as a new
                // .tnb.
                String extName = path.substring(path.length() - 4);
                item = new TriangleNetModel();
                item.surfaceName = surfaceName;
                if (extName.equalsIgnoreCase(".tnb")) {
                  if (item.loadBinary(path)) {
                    ret = true;

                    // A path inside the temp directory is stored with "@" in place of that
                    // directory, e.g. tempDir + "/a.tnb" becomes "@/a.tnb".
                    if (path.indexOf(TriangleFileFormat.getInstance().getTempDir()) == 0) {
                      item.filePath = path.replace(TriangleFileFormat.getInstance().getTempDir(), "@");
                    } else {
                      item.filePath = path;
                    }

                    item.clear();
                    // add item
                    TriangleLibraryManager.getInstance().addItem(item);
                  }
                } else {
                  if (item.loadFile(path)) {
                    ret = true;

                    item.filePath = TextUtil.format2("@/%s.tnb", surfaceName);
                    // Finds a free name: if "road.tnb" and "road_1.tnb" exist, the loop stops at
                    // "road_2.tnb", and surfaceName is changed to match.
                    int index = 0;
                    while (new File(item.getFilePath()).exists()) {
                      ++index;
                      item.filePath = TextUtil.format2("@/%s_%d.tnb", surfaceName, index);
                      item.surfaceName = TextUtil.format2("%s_%d", surfaceName, index);
                    }
                    item.saveBinary();

                    item.clear();
                    // add item
                    TriangleLibraryManager.getInstance().addItem(item);
                  }
                }

                if (ret) {
                  messageHandler.sendEmptyMessage(5);
                } else {
                  messageHandler.sendEmptyMessage(6);
                }
              }
            }).start();
          }
          // This return skips the reset of the editor's static model at the end of the method.
          return;
        }
      } else if (R.id.button_Add == requestCode) {
        // DataType 0 (or no data) means the file editor, whose result is in the static
        // triangleFileData; it must be added here before the reset at the end nulls it. Other
        // types arrive as serialized text.
        int type = data != null ? data.getIntExtra("DataType", 0) : 0;
        if (0 == type) {
          TriangleLibraryManager.getInstance().addItem(EditTriangleFileActivity.triangleFileData);
        } else {
          TriangleNetModel item = new TriangleNetModel();
          item.parseString(data.getStringExtra("NetTriangleItem"));
          TriangleLibraryManager.getInstance().addItem(item);
        }

        TriangleLibraryManager.getInstance().saveItems();
        reloadItemList();
      } else if (R.id.button_Edit == requestCode) {
        int type = data != null ? data.getIntExtra("DataType", 0) : 0;
        if (0 == type) {
          // If the edited model is the surface being staked out, the controller is set to null and
          // back to it so stakeout uses the edited data.
          if (EditTriangleFileActivity.triangleFileData == StakeTriangleController.getInstance().getCurrentItem()) {
            StakeTriangleController.getInstance().setCurrentItem(null);
            StakeTriangleController.getInstance().setCurrentItem(EditTriangleFileActivity.triangleFileData);
          } else {
            EditTriangleFileActivity.triangleFileData.clear();
          }
        } else {
          // The position comes from the indexOfItem lookup that onItemEdit placed in the intent.
          int editPosition = data.getIntExtra("Position", -1);
          TriangleNetModel item = new TriangleNetModel();
          item.parseString(data.getStringExtra("NetTriangleItem"));
          TriangleLibraryManager.getInstance().replaceItem(editPosition, item);
        }
        reloadItemList();
      }
    }

    // Clears the editor's shared static model after add and edit results, so it does not carry
    // over into the next editor session.
    EditTriangleFileActivity.triangleFileData = null;
  }

  @Override
  protected void confirmSelection() {
  }

  @Override
  protected void hideWaiting() {
  }

  @Override
  protected void deleteItems(ArrayList<Integer> selectedItems) {
  }
}
