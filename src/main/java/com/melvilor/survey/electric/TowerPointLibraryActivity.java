/*
 * Shows the project's stakeout tower points in a grid, lets the user edit or delete them, and
 * exports them to a ".tow" text file. The point ids in pointIds are shared with the grid adapter,
 * and reloadPoints refills them from the project database. Export starts in a file picker, then
 * runs on a worker thread that writes one checksummed line per point. The worker reports back
 * through messageHandler, which hides the waiting panel and offers to share the written file.
 * Editing passes the loaded record through the static SurveyPointEditActivity.editingPoint and
 * reads it back in onActivityResult.
 */
package com.melvilor.survey.electric;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.AppId;
import com.melvilor.base.CommonGridBaseActivity;
import com.melvilor.base.NumberParser;
import com.melvilor.base.PointType;
import com.melvilor.base.TextFileAccess;
import com.melvilor.base.TextUtil;
import com.melvilor.base.custom.FileSelectActivity;
import com.melvilor.base.custom.PointGridAdapter;
import com.melvilor.base.widget.CustomWaittingLayout;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.cloud.FunctionType;
import com.melvilor.cloud.ShareDataUploadActivity;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.nmeaparse.tagDateTime;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.project.data.SurveyPointEditActivity;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.record.PointRecord3;
import com.melvilor.survey.stakeout.StakeoutElement;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class TowerPointLibraryActivity extends CommonGridBaseActivity {

  /**
   * Database ids of the listed points, in grid order; the adapter is built on this same list, so
   * item indexes from the grid index into it directly.
   */
  private ArrayList<Long> pointIds = new ArrayList<>();

  /**
   * Receives progress from the export thread on the thread that built the activity: 1 shows the
   * waiting panel, 2 hides it, 3 reloads, 7 reports a successful export and 8 a failed one.
   */
  private Handler messageHandler =
      new Handler() {

        @Override
        public void handleMessage(Message msg) {
          switch (msg.what) {
            case 1:
              setWaitingVisible(true);
              break;

            case 2:
              setWaitingVisible(false);
              break;

            case 3:
              reloadPoints();
              break;

            case 7:
              {
                reloadPoints();

                // 隐藏等待提示框
                ((CustomWaittingLayout) findViewById(R.id.waittingLayout)).setVisibility(View.GONE);

                // The worker always puts the export path in the bundle, so after a successful
                // export this branch shows the share prompt and the plain success text is only the
                // fallback.
                String fileSharePath = msg.getData().getString("FileSharePath");
                if (fileSharePath != null && fileSharePath.length() > 0) {
                  LinearLayout layoutView =
                      (LinearLayout)
                          getLayoutInflater().inflate(R.layout.layout_custom_affirm_dialog, null);
                  ((TextView) layoutView.findViewById(R.id.textView_Message))
                      .setText(R.string.string_prompt_export_file_and_share);
                  final CheckBox checkBox = ((CheckBox) layoutView.findViewById(R.id.checkBox_Affirm));
                  checkBox.setChecked(SystemConfig.getInstance().isExportShareApp());
                  checkBox.setText(
                      TowerPointLibraryActivity.this.getString(
                          R.string.string_share_third_party_software));

                  MessageDialog dialog =
                      new MessageDialog(
                          TowerPointLibraryActivity.this,
                          layoutView,
                          TowerPointLibraryActivity.this.getString(R.string.string_prompt),
                          getString(R.string.button_yes),
                          getString(R.string.button_no));
                  dialog.setListener(
                      new MessageDialog.OnButtonClickListener() {

                        @Override
                        public void onPositiveClick(
                            View view, DialogInterface dlg, int whichButton) {
                          // The checkbox state is saved to the config only when it differs, and
                          // the share route below is chosen from the saved value.
                          if (SystemConfig.getInstance().isExportShareApp() != checkBox.isChecked()) {
                            SystemConfig.getInstance().setExportShareApp(checkBox.isChecked());
                            SystemConfig.getInstance().saveConfig();
                          }

                          // Unchecked sends the file to the in-app ShareDataUploadActivity;
                          // checked hands it to the system share chooser as a stream URI.
                          if (!SystemConfig.getInstance().isExportShareApp()) {
                            final Intent shareIntent = new Intent();
                            shareIntent.setClass(
                                TowerPointLibraryActivity.this, ShareDataUploadActivity.class);
                            shareIntent.putExtra(
                                "ShareFunctionType", FunctionType.TYPE_FUNCTION_FILE.getCode());
                            shareIntent.putExtra("ShareFilePath", fileSharePath);
                            TowerPointLibraryActivity.this.startActivity(shareIntent);
                          } else {
                            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                            intent.setType("*/*");
                            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.button_share));
                            // 转换文件成文件流，进行分享
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra(
                                Intent.EXTRA_STREAM,
                                AppHelper.getFileUri(
                                    TowerPointLibraryActivity.this, new File(fileSharePath)));
                            TowerPointLibraryActivity.this.startActivity(
                                Intent.createChooser(intent, getTitle()));
                          }
                        }

                        @Override
                        public void onNegativeClick(
                            View view, DialogInterface dlg, int whichButton) {}
                      });

                  dialog.show();
                } else {
                  clearTextById(R.string.string_prompt_export_file_succeed);
                }
              }
              break;

            case 8:
              // A failed export covers an empty point list, a name without the ".tow" extension,
              // and a file that could not be opened for writing.
              clearTextById(R.string.string_prompt_export_file_failed);
              ((CustomWaittingLayout) findViewById(R.id.waittingLayout)).setVisibility(View.GONE);
              break;
          }
        }
      };

  @Override
  protected void onAddItem() {}

  @Override
  protected void exportItems() {
    // The picker lists only the tower format and allows a typed file name; its result comes back
    // in onActivityResult under the R.id.button_Export request code.
    Intent intent = new Intent(this, FileSelectActivity.class);
    ArrayList<String> fileFormatList = new ArrayList<String>();
    fileFormatList.add(TextUtil.format2("%s(*.tow)", getString(R.string.string_tower_point)));

    // 选择文件
    intent.putExtra("InputNameEnable", true);
    // The GEO app build starts browsing in the project's own export folder, while every other
    // build uses the general export folder.
    if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_FOR_GEO) {
      intent.putExtra("RootPath", ProjectManager.getInstance().getProjectExportPath());
    } else {
      intent.putExtra("RootPath", ProjectManager.getInstance().getExportPath());
    }
    intent.putStringArrayListExtra("FileFormatList", fileFormatList);

    startActivityForResult(intent, R.id.button_Export);
  }

  @Override
  protected void importItems() {}

  @Override
  protected void shareItems() {}

  @Override
  protected void confirmSelection() {}

  @Override
  protected void toggleBatchMode() {}

  @Override
  protected int getLayoutId() {
    return R.layout.activity_electric_point_library;
  }

  @Override
  protected void setupAdapter() {
    // Only export stays visible on this screen, because adding, confirming and display modes are
    // no-ops here.
    setVisibilityById(R.id.button_Export, View.VISIBLE);
    setVisibilityById(R.id.button_Add, View.GONE);
    setVisibilityById(R.id.button_OK, View.GONE);
    setVisibilityById(R.id.linearLayout_DisplayMode, View.GONE);
    setTitleText(getString(R.string.string_tower_point));

    try {
      // The adapter is created once and keeps the pointIds reference; if its constructor throws,
      // the grid is left without an adapter and no points are loaded.
      if (selectionManager == null) {
        selectionManager = new PointGridAdapter(this, this, pointIds);
      }
    } catch (Exception e) {
      e.printStackTrace();
      return;
    }

    gridView.setAdapter(selectionManager);

    reloadPoints();
  }

  @Override
  protected void deleteItem(int itemIndex) {
    // Removes the point from the database first, then drops the id by index, which keeps the list
    // aligned with the grid.
    long pointId = pointIds.get(itemIndex);
    ProjectDatabase.getInstance().deletePoint(pointId);
    pointIds.remove(itemIndex);
  }

  @Override
  protected void deleteItems(ArrayList<Integer> selectedItems) {
    // Ids are collected before anything is deleted, because removing by position would shift the
    // later indexes in selectedItems.
    ArrayList<Long> deletingPointIds = new ArrayList<Long>();
    for (int i = 0; i < selectedItems.size(); i++) {
      deletingPointIds.add(pointIds.get(selectedItems.get(i)));
    }

    for (int i = 0; i < deletingPointIds.size(); i++) {
      ProjectDatabase.getInstance().deletePoint(deletingPointIds.get(i));
      // The argument is a Long, so this removes the matching id by value rather than by position.
      pointIds.remove(deletingPointIds.get(i));
    }

    selectionManager.setSelectedPosition(-1);
  }

  @Override
  public void onItemClicked(int itemIndex) {
    // In selection mode a tap toggles the item's selection, and only outside it does a tap open
    // the editor.
    if (selectionManager.isSelectionMode()) {
      selectionManager.toggleSelection(itemIndex);
      return;
    }

    openPointEdit(itemIndex);
  }

  @Override
  public void onSelectionChanged() {}

  @Override
  public void onItemEdit() {
    // A negative position means nothing is selected, so the edit action is ignored.
    int pos = selectionManager.getSelectedPosition();
    if (pos < 0) {
      return;
    }

    openPointEdit(pos);
  }

  @Override
  public void openItem(int itemIndex) {}

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Result code 998 with data counts as a confirmed result; any other result skips every branch
    // except the cleanup at the end.
    if (resultCode == 998 && data != null) {
      if (requestCode == R.id.button_Add) {
        reloadPoints();
      } else if (requestCode == R.id.button_Edit) {
        PointRecord3 updatePoint = null;
        // A missing PointType extra defaults to 0; the edited record is taken back only when the
        // type is a survey type, and the static slot is cleared right after.
        if (PointType.fromValue(data.getIntExtra("PointType", 0)).isSurvey()) {
          updatePoint = SurveyPointEditActivity.editingPoint;
          SurveyPointEditActivity.editingPoint = null;
        }

        if (updatePoint != null) {
          ProjectDatabase.getInstance().updatePoint(updatePoint);
          selectionManager.setSelectedPosition(-1);
        }
      } else if (requestCode == R.id.button_Export) {
        // The file picker returns the chosen full path under the "RootPath" extra.
        String exportPathFileName = data.getStringExtra("RootPath");
        if (exportPathFileName != null) {
          this.exportTowerFileAsync(exportPathFileName);
        }
      }
    }

    // The static edit slot is cleared on every return from the editor, confirmed or cancelled, so
    // no stale record is left for a later edit.
    if (requestCode == R.id.button_Edit) {
      SurveyPointEditActivity.editingPoint = null;
    }
  }

  /**
   * Runs the export off the UI thread; the result reaches the UI only through messageHandler, as
   * message 7 or 8 carrying the path.
   */
  private void exportTowerFileAsync(final String filePath) {
    Thread triggerThread =
        new Thread(
            new Runnable() {

              @Override
              public void run() {
                // 显示等待开窗
                messageHandler.sendEmptyMessage(1);

                // 导出文件
                boolean bRet = exportTowerFile(filePath);

                Bundle data = new Bundle();
                data.putString("FileSharePath", filePath);
                final Message msg = new Message();
                msg.what = bRet ? 7 : 8;
                msg.setData(data);

                messageHandler.sendMessage(msg);
              }
            });

    // 启动线程
    triggerThread.start();
  }

  /**
   * Loads every listed point from the database, then fails without writing anything if there are
   * no points or the name does not end in ".tow" (checked case-insensitively).
   */
  private boolean exportTowerFile(String fileName) {
    ArrayList<PointRecord3> surveyPointList = new ArrayList<PointRecord3>();
    for (int i = 0; i < pointIds.size(); i++) {
      long pointId = pointIds.get(i);
      PointRecord3 pointRecord3 =
          ProjectDatabase.getInstance().loadPoint(pointId, true, false);
      surveyPointList.add(pointRecord3);
    }

    if (surveyPointList.size() <= 0) {
      return false;
    }

    // 导出文件
    if (!fileName.toLowerCase().endsWith(".tow")) {
      return false;
    }

    return writeTowerFile(surveyPointList, fileName);
  }

  /**
   * Writes one line per point in GB18030 and returns false only when the file cannot be opened.
   */
  private boolean writeTowerFile(ArrayList<PointRecord3> surveyPointList, String fileName) {
    TextFileAccess textFileAccess = new TextFileAccess(fileName);
    if (!textFileAccess.openForWrite()) {
      return false;
    }

    for (int i = 0; i < surveyPointList.size(); i++) {
      PointRecord3 surveyPoint = surveyPointList.get(i);
      StakeoutElement stakeoutPoint = surveyPoint.stakeoutData;

      // Labels "A" to "D" give type codes 1 to 4 and "1#" to "4#" give 5 to 8; "2#", for example,
      // gives 6, and any other label gives 0.
      int towerTypeValue = 0;
      if (stakeoutPoint.label.equals("A")) {
        towerTypeValue = 1;
      } else if (stakeoutPoint.label.equals("B")) {
        towerTypeValue = 2;
      } else if (stakeoutPoint.label.equals("C")) {
        towerTypeValue = 3;
      } else if (stakeoutPoint.label.equals("D")) {
        towerTypeValue = 4;
      } else if (stakeoutPoint.label.equals("1#")) {
        towerTypeValue = 5;
      } else if (stakeoutPoint.label.equals("2#")) {
        towerTypeValue = 6;
      } else if (stakeoutPoint.label.equals("3#")) {
        towerTypeValue = 7;
      } else if (stakeoutPoint.label.equals("4#")) {
        towerTypeValue = 8;
      }

      tagNEhCoord nehPoint = surveyPoint.getNehCoord();

      tagDateTime surveyDateTime = surveyPoint.getDateTime();
      // Fields are name, measured north, east and height, code, the distance from the measured
      // north/east to the stakeout coordX/coordY, measured height minus design height, label, type
      // code, and a "yyyy-MM-dd HH:mm:ss" time, with a trailing comma.
      String sRecord =
          String.format(
              "%s,%s,%s,%s,%s,%s,%s,%s,%d,%d-%02d-%02d %02d:%02d:%02d,",
              surveyPoint.name,
              TextUtil.formatDouble(nehPoint.getNorth()),
              TextUtil.formatDouble(nehPoint.getEast()),
              TextUtil.formatDouble(nehPoint.getHeight()),
              surveyPoint.code,
              TextUtil.formatDouble(
                  NumberParser.calcDistance(
                      nehPoint.getNorth(), nehPoint.getEast(), stakeoutPoint.coordX, stakeoutPoint.coordY)),
              TextUtil.formatDouble(nehPoint.getHeight() - stakeoutPoint.height),
              stakeoutPoint.label,
              towerTypeValue,
              surveyDateTime.getYear(),
              surveyDateTime.getMonth(),
              surveyDateTime.getDay(),
              surveyDateTime.getHour(),
              surveyDateTime.getMinute(),
              surveyDateTime.getSecond());

      // If GB18030 were unavailable the buffer would stay empty, the checksum would be 0, and the
      // line would still be written.
      byte[] buffer = new byte[0];
      try {
        buffer = (sRecord).getBytes("GB18030");
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }

      // The checksum covers exactly the record bytes, including the trailing comma, but not the
      // "*" suffix.
      long crc32Value = this.computeChecksum(buffer, buffer.length);

      // 追加校验码
      String checkString = String.format("*%8X\r\n", crc32Value);
      // The checksum is appended as "*", then uppercase hex right-aligned in 8 characters padded
      // with spaces, then CRLF; for example, 0x1A2B gives "*    1A2B".
      textFileAccess.writeStringWithCharset(sRecord + checkString, "GB18030");
    }
    textFileAccess.closeStreams();

    return true;
  }

  /** CRC 校验，多项式 0xEDB88480 */
  private long computeChecksum(byte[] buffer, int len) {
    // Starts from 0 with no final inversion, so an empty buffer gives 0; each byte updates the
    // value with one shift-and-xor pass.
    int i = 0;
    long crc32 = 0;
    while (len != 0) {
      // The mask keeps only the low 8 bits of the running value xored with the byte, so a negative
      // byte's sign extension has no effect, and the shifted old value is limited to 24 bits.
      crc32 = crcUpdateByte(((int) crc32 ^ buffer[i]) & 0x000000FF) ^ ((crc32 >> 8) & 0x00FFFFFFL);
      ++i;
      --len;
    }

    return crc32;
  }

  /**
   * Runs the input byte value (0 to 255) through eight right shifts, xoring in the constant
   * whenever the dropped bit is 1, so the result fits in 32 bits.
   */
  private long crcUpdateByte(int c) {
    long crc;
    int i;

    crc = c;
    for (i = 8; i > 0; --i) {
      if ((crc & 1L) > 0L) crc = (crc >> 1) ^ 0xEDB88480L;
      else crc = crc >> 1;
    }

    return crc;
  }

  /** 打开点编辑页面 */
  protected void openPointEdit(int itemIndex) {
    // A negative index means nothing is selected, so nothing opens.
    if (itemIndex < 0) {
      return;
    }

    long pointId = pointIds.get(itemIndex);
    PointRecord3 editRecord = ProjectDatabase.getInstance().loadPoint(pointId, false, true);
    // The editor reads the record from this static field instead of the intent, and
    // onActivityResult reads it back and clears it.
    SurveyPointEditActivity.editingPoint = editRecord;

    Intent intent = new Intent();
    intent.putExtra("Position", itemIndex);
    intent.setClass(this, SurveyPointEditActivity.class);
    startActivityForResult(intent, R.id.button_Edit);
  }

  private void reloadPoints() {
    // 获取新的点ID列表
    pointIds.clear();
    pointIds.addAll(
        ProjectDatabase.getInstance().getStakeoutTowerPointIds());
    // Clearing the selection after the refill keeps an old position from pointing at a different
    // point.
    selectionManager.setSelectedPosition(-1);
  }
}
