/*
 * Lists the custom electric survey functions kept in ElectricFunctionLibrary and lets the user
 * add, edit, delete, pick or share them. Adding and editing open ElectricEntityEditActivity, which
 * returns the fields as intent extras under result code 998; onActivityResult copies them into the
 * library and saves it at once. Deletions only set dataChanged, and finish then writes the library
 * and always saves the stakeout config. Picking an item stores its survey type in that config and
 * closes the screen.
 */
package com.melvilor.survey.electric;

import android.content.Intent;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.CommonGridBaseActivity;
import com.melvilor.base.TextFileAccess;
import com.melvilor.base.TextUtil;
import com.melvilor.base.custom.ElectricSurveyAdapter;
import com.melvilor.cloud.FunctionType;
import com.melvilor.cloud.ShareDataUploadActivity;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.config.ElectricLineStakeoutConfig;

import app.dict.io.CodeTable;

import java.util.ArrayList;

public class ElectricCustomManageActivity extends CommonGridBaseActivity {
  /**
   * Set by deletions so that finish writes the library once on leaving; add and edit results save
   * right away and clear it.
   */
  private boolean dataChanged = false;

  @Override
  protected void setupAdapter() {
    // The grid base layout has import and OK buttons that this screen does not use, so they are
    // hidden.
    setTitleText(getString(R.string.string_electric_survey_type));
    setTextById(R.id.button_Add, getString(R.string.button_new));
    setVisibilityById(R.id.button_Import, View.GONE);
    setVisibilityById(R.id.button_OK, View.GONE);

    try {
      if (selectionManager == null) {
        selectionManager = new ElectricSurveyAdapter(this, this);
        // Items are read-only here; changes go through the editor screen.
        selectionManager.setEditable(false);
      }
    } catch (Exception e) {
      e.printStackTrace();
      return;
    }
    gridView.setAdapter(selectionManager);
    resetSelection();
  }

  @Override
  protected void onAddItem() {
    // The library holds at most 32 functions, so with 32 already stored the add is refused before
    // the editor opens.
    if (ElectricFunctionLibrary.getInstance().getFunctionCount() >= 32) {
      clearTextById(R.string.string_new_function_error_over);
      return;
    }
    Intent intent = new Intent(ElectricCustomManageActivity.this, ElectricEntityEditActivity.class);
    // The button id doubles as the request code so onActivityResult can tell an add result from an
    // edit result.
    startActivityForResult(intent, R.id.button_Add);
  }

  @Override
  protected void deleteItem(int position) {
    ElectricFunctionLibrary.getInstance().removeCustomFunction(position);
    dataChanged = true;
  }

  @Override
  public void onItemEdit() {
    int selectedIndex = selectionManager.getSelectedPosition();
    if (selectedIndex < 0) {
      clearTextById(R.string.string_prompt_select_item);
      return;
    }
    // Edits the highlighted grid row, not a row in batch selection.
    editItem(selectedIndex);
  }

  private void editItem(int position) {
    if (position < 0) {
      return;
    }

    ElectricPointEntity item = (ElectricPointEntity) selectionManager.getItem(position);
    if (item == null) {
      return;
    }

    Intent intent = new Intent(ElectricCustomManageActivity.this, ElectricEntityEditActivity.class);
    // The editor reads these extras to fill its fields; Position is sent back unchanged in the
    // result so the right library entry is updated.
    intent.putExtra("EditMode", true);
    intent.putExtra("Position", position);
    intent.putExtra("Name", item.getName());
    intent.putExtra("Note", item.getNote());
    intent.putExtra("Label1", item.getLabel1Index());
    intent.putExtra("Label2", item.getLabel2Index());
    intent.putExtra("EntityStyle", item.getEntityStyle());
    intent.putExtra("Attributes", item.getAttributes());
    startActivityForResult(intent, R.id.button_Edit);
  }

  @Override
  protected void shareItems() {
  }

  @Override
  protected void deleteItems(ArrayList<Integer> listPosition) {
    // Walks from the last position back so that each removal leaves the indexes still to be
    // removed in place, given positions in ascending order.
    for (int i = listPosition.size() - 1; i >= 0; --i) {
      ElectricFunctionLibrary.getInstance().removeCustomFunction(listPosition.get(i));
      dataChanged = true;
    }
    // Indexes after a removal point at other rows, so the highlight is cleared.
    resetSelection();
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
  protected void confirmSelection() {
  }

  private void resetSelection() {
    selectionManager.setSelectedPosition(-1);
  }

  @Override
  public void finish() {
    if (dataChanged) {
      // The library is written only if something was deleted since the last save.
      ElectricFunctionLibrary.getInstance().saveToFile();
      dataChanged = false;
    }

    // Saved on every exit, which also keeps a survey type chosen in openItem.
    ElectricLineStakeoutConfig.getInstance().save();
    super.finish();
  }

  @Override
  public void openItem(int position) {
    if (position < 0) {
      return;
    }
    ElectricPointEntity entity = (ElectricPointEntity) selectionManager.getItem(position);
    if (entity == null) {
      return;
    }

    // Choosing a function makes its survey type the current one; finish then saves that config.
    ElectricLineStakeoutConfig.getInstance().setSurveyType(entity.surveyType);
    finish();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // 998 is the result code ElectricEntityEditActivity sets when the user confirms; any other
    // code, such as a cancel, leaves the library unchanged.
    if (resultCode == 998 && data != null) {
      if (R.id.button_Add == requestCode) {
        ElectricPointEntity entity = new ElectricPointEntity();
        entity.setName(data.getStringExtra("Name"));
        entity.setNote(data.getStringExtra("Note"));
        entity.setLabel1Index(data.getIntExtra("Label1", -1));
        entity.setLabel2Index(data.getIntExtra("Label2", -1));
        entity.setEntityStyle(data.getByteArrayExtra("EntityStyle"));
        entity.setAttributes(data.getByteArrayExtra("Attributes"));
        ElectricFunctionLibrary.getInstance().addCustomFunction(entity);
        // Saving here writes the new function at once, so the deletion flag is cleared as well.
        ElectricFunctionLibrary.getInstance().saveToFile();
        dataChanged = false;
        resetSelection();
      } else if (R.id.button_Edit == requestCode) {
        // Position is the index this screen sent in editItem, echoed back by the editor; if no
        // function is found there, nothing is changed but the library is still saved.
        final int nIndex = data.getIntExtra("Position", -1);

        CodeTable existEntity = ElectricFunctionLibrary.getInstance().getFunction(nIndex);
        if (existEntity != null) {
          existEntity.setName(data.getStringExtra("Name"));
          existEntity.setNote(data.getStringExtra("Note"));
          existEntity.setLabel1Index(data.getIntExtra("Label1", -1));
          existEntity.setLabel2Index(data.getIntExtra("Label2", -1));
          existEntity.setEntityStyle(data.getByteArrayExtra("EntityStyle"));
          existEntity.setAttributes(data.getByteArrayExtra("Attributes"));
        }
        ElectricFunctionLibrary.getInstance().saveToFile();
        dataChanged = false;
        resetSelection();
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onItemShare() {
    int index = selectionManager.getSelectedPosition();
    if (index < 0) {
      return;
    }

    ElectricPointEntity entity = (ElectricPointEntity) selectionManager.getItem(index);
    // Each byte becomes two hex digits, so the bytes 0x0A and 0x1F give the text "0A1F".
    byte[] bytes = entity.getKeyBytes();
    StringBuilder sText = new StringBuilder();

    String strDocName = "";
    for (int i = 0; i < bytes.length; i++) {
      sText.append(TextUtil.format2("%02X", bytes[i]));
    }

    // The hex key text is written to a cache file that is shared along with the content
    strDocName = TextUtil.format2("%s/%s", ProjectManager.getInstance().getCachePath(),
        TextUtil.md5Hex(sText.toString()));
    if (strDocName.length() > 0) {
      TextFileAccess fileDocument = new TextFileAccess(strDocName);
      // If the cache file cannot be opened the path is cleared, and the share goes out with
      // content only.
      if (fileDocument.openForWrite()) {
        fileDocument.writeString(sText.toString());
        fileDocument.closeStreams();
      } else {
        strDocName = "";
      }
    }

    sText = new StringBuilder();
    // The full function is sent inline as hex text in the same two-digits-per-byte form.
    bytes = entity.toBytes();
    for (int i = 0; i < bytes.length; i++) {
      sText.append(TextUtil.format2("%02X", bytes[i]));
    }

    Intent serviceIntent = new Intent();
    serviceIntent.setClass(this, ShareDataUploadActivity.class);
    serviceIntent.putExtra("ShareFunctionType", FunctionType.TYPE_FUNCTION_ELECTRIC_CUSTOM.getCode());
    serviceIntent.putExtra("ShareContent", sText.toString());
    serviceIntent.putExtra("ShareFilePath", strDocName);
    // Asks the upload screen to remove the cache file once it is done with it.
    serviceIntent.putExtra("DeleteShareFile", true);
    startActivityForResult(serviceIntent, R.id.button_Share);
  }
}
