/*
 * Lists CAD correction control points held by the CorrectFileManager singleton and lets the user
 * add, edit and delete them through MxCadControlPointActivity. It then moves on to
 * MxCadCorrectParameterResultActivity to compute and apply the result. Edits go straight into the
 * manager and set hasChanges, so leaving through finish asks for confirmation and then reverts the
 * manager. A point travels to and from the editor as its toString text plus a position, and a
 * missing position means a new point. Result code 100 from the result screen closes this screen
 * too, and result code 998 with ReturnToSurveyMain hands control back to the caller.
 */
package com.melvilor.setting.correct;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.CommonGridBaseActivity;
import com.melvilor.base.custom.CorrectPointAdapter;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.survey.display.FunctionType;
import com.melvilor.survey.WorkMode;

import java.util.ArrayList;

public class MxCadCorrectParameterActivity extends CommonGridBaseActivity {

  /**
   * Filled from the manager by reloadControlPoints and handed to the adapter when the adapter is
   * built, which is why it is refilled in place rather than replaced.
   */
  private ArrayList<CorrectControlPoint> controlPoints = new ArrayList<>();
  /**
   * Set by every add, edit or delete and never cleared, so once it is true every later finish asks
   * before leaving.
   */
  private boolean hasChanges = false;

  @Override
  protected void toggleBatchMode() {}

  @Override
  protected void exportItems() {}

  @Override
  protected void importItems() {}

  @Override
  protected void shareItems() {}

  /**
   * The positive button reverts the manager's pending edits and leaves through closeActivity,
   * which skips the finish override so this dialog is not shown a second time.
   */
  private void confirmCancelCalibrate() {
    MessageDialog confirmDialog =
        new MessageDialog(
            MxCadCorrectParameterActivity.this,
            R.string.string_prompt,
            R.string.dialog_message_cancel_calibrate,
            R.string.button_ok,
            R.string.button_cancel);
    confirmDialog.setListener(
        new MessageDialog.OnButtonClickListener() {

          @Override
          public void onPositiveClick(View v, DialogInterface dialog, int which) {
            CorrectFileManager.getInstance().revert();
            closeActivity();
          }

          @Override
          public void onNegativeClick(View v, DialogInterface dialog, int which) {}
        });

    confirmDialog.show();
  }

  /**
   * Request code button_Edit together with a non-negative Position makes onActivityResult replace
   * the point at that index instead of adding one.
   */
  private void editControlPoint(int nPos) {
    if (nPos < 0) {
      return;
    }

    CorrectControlPoint controlPoint = (CorrectControlPoint) selectionManager.getItem(nPos);
    Intent intent = new Intent();
    intent.putExtra("Position", nPos);
    intent.putExtra("ControlPointItem", controlPoint.toString());
    intent.setClass(this, MxCadControlPointActivity.class);
    startActivityForResult(intent, R.id.button_Edit);
  }

  /**
   * Calls the base finish directly, so the batch-mode and unsaved-change checks in the finish
   * override are bypassed.
   */
  private void closeActivity() {
    super.finish();
  }

  @Override
  public void finish() {
    // When clearBatchMode reports true, this call only leaves batch mode and the screen stays
    // open.
    if (clearBatchMode()) {
      return;
    }

    if (hasChanges) {
      confirmCancelCalibrate();
    } else {
      closeActivity();
    }
  }

  @Override
  protected void confirmSelection() {
    // With no points the result screen is not opened and a prompt is shown instead.
    if (CorrectFileManager.getInstance().getCount() <= 0) {
      clearTextById(R.string.string_prompt_control_point_empty);
      return;
    }

    Intent intent = new Intent();
    intent.setClass(this, MxCadCorrectParameterResultActivity.class);
    startActivityForResult(intent, R.id.button_OK);
  }

  @Override
  public void openItem(int nPosition) {}

  @Override
  public void onSelectionChanged() {}

  private void reloadControlPoints() {
    controlPoints.clear();

    for (int i = 0; i < CorrectFileManager.getInstance().getCount(); i++) {
      CorrectControlPoint point = CorrectFileManager.getInstance().getPoint(i);
      controlPoints.add(point);
    }

    this.gridView.setAdapter(selectionManager);
    // Clears the selection because an index may no longer refer to the same point after a reload.
    selectionManager.setSelectedPosition(-1);
  }

  @Override
  public void onItemClicked(int nPos) {
    if (selectionManager.isSelectionMode()) {
      selectionManager.toggleSelection(nPos);
    } else {
      editControlPoint(nPos);
    }
  }

  @Override
  protected void setupAdapter() {
    this.shareEnabled = true;

    setTitleText(getString(R.string.string_cad_correct));
    setTextById(R.id.button_OK, getString(R.string.button_next_step));

    try {
      if (this.selectionManager == null) {
        this.selectionManager = new CorrectPointAdapter(this, this, this.controlPoints);
      }
      shareEnabled = false;
    } catch (Exception e) {
      e.printStackTrace();
      return;
    }

    // When opened with ReturnToSurveyMain, the point editor opens at once with the picked point's
    // coordinates, each defaulting to 0.0. This intent carries no Position.
    boolean b = this.getIntent().getBooleanExtra("ReturnToSurveyMain", false);
    if (b) {
      Intent intent = new Intent();

      intent.setClass(this, MxCadControlPointActivity.class);

      intent.putExtra("SelectFinish", this.getIntent().getBooleanExtra("SelectFinish", false));
      intent.putExtra("PointNorth", this.getIntent().getDoubleExtra("PointNorth", 0.0));
      intent.putExtra("PointEast", this.getIntent().getDoubleExtra("PointEast", 0.0));
      intent.putExtra("PointHeight", this.getIntent().getDoubleExtra("PointHeight", 0.0));
      startActivityForResult(intent, R.id.button_Edit);
    }

    reloadControlPoints();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (requestCode == R.id.button_OK) {
      // Any other result from the result screen leaves this screen open.
      if (100 == resultCode) {
        this.setResult(100);
        this.closeActivity();
        return;
      }
    } else if (998 == resultCode) {
      if (data == null) {
        return;
      }

      if (requestCode == R.id.button_Add || requestCode == R.id.button_Edit) {
        // ReturnToSurveyMain from the editor returns result 998 with the map-point select mode and
        // the CAD UCS function type. It then closes through the base finish, so no confirmation is
        // asked.
        boolean b = data.getBooleanExtra("ReturnToSurveyMain", false);
        if (b) {
          Intent intent = new Intent();
          intent.putExtra(
              "SurveyWordModeId", WorkMode.WORK_MODE_SELECT_MAP_POINT.getCode());
          intent.putExtra(
              "FunctionType", FunctionType.FUNCTION_TYPE_MX_CAD_UCS.getId());
          this.setResult(998, intent);
          super.finish();
        } else {
          hasChanges = true;

          // Example: if the editor returns no Position, as after onAddItem, the default -1 adds
          // the point; after editing row 2, Position 2 replaces index 2.
          int nPos = data.getIntExtra("Position", -1);
          String strControlPoint = data.getStringExtra("ControlPointItem");
          CorrectControlPoint point = new CorrectControlPoint();
          point.parse(strControlPoint);

          if (nPos < 0) {
            CorrectFileManager.getInstance().addPoint(point);
          } else {
            CorrectFileManager.getInstance().setPoint(nPos, point);
          }

          reloadControlPoints();
        }
      }
    }
  }

  @Override
  protected void onAddItem() {
    Intent intent = new Intent();
    intent.setClass(this, MxCadControlPointActivity.class);
    this.startActivityForResult(intent, R.id.button_Add);
  }

  @Override
  protected void deleteItem(int nPosition) {
    hasChanges = true;
    CorrectFileManager.getInstance().removePoint(nPosition);
    reloadControlPoints();
  }

  @Override
  public void onItemEdit() {
    int nPos = selectionManager.getSelectedPosition();
    if (nPos < 0) {
      return;
    }

    editControlPoint(nPos);
  }

  @Override
  protected void deleteItems(ArrayList<Integer> arrayPosition) {
    // Removes from the back so that, with ascending positions, earlier indices stay valid. For
    // positions [1, 3], index 3 goes first and then 1; front to back would remove what was index 4
    // second.
    for (int i = arrayPosition.size() - 1; i >= 0; --i) {
      hasChanges = true;
      CorrectFileManager.getInstance().removePoint(arrayPosition.get(i).intValue());
    }

    reloadControlPoints();
  }
}
