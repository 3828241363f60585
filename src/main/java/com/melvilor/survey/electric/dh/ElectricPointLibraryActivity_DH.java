/*
 * Lists the DH electric survey points of the open project in a grid and lets the user edit,
 * delete, renumber and export them. A single list of point IDs is the shared state: it is reloaded
 * from ProjectDatabase and handed to the grid adapter, and edit, delete and export all index into
 * it. Renaming and file export run on worker threads that post numbered messages to
 * messageHandler, which shows and hides the waiting layout and reloads the list on the UI thread.
 * An export writes either a .dhd file, whose lines carry a CRC suffix, or a .dat file with a
 * localized title row, then offers to share the written file.
 */
package com.melvilor.survey.electric.dh;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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
import com.melvilor.base.TextFileAccess;
import com.melvilor.base.TextUtil;
import com.melvilor.base.custom.ElectricPointAdapter2;
import com.melvilor.base.custom.FileSelectActivity;
import com.melvilor.base.widget.CustomWaittingLayout;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.cloud.FunctionType;
import com.melvilor.cloud.ShareDataUploadActivity;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.nmeaparse.tagDateTime;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.electric.SurveyType;
import com.melvilor.survey.record.PointRecord3;
import com.melvilor.survey.stakeout.StakeoutElement;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class ElectricPointLibraryActivity_DH extends CommonGridBaseActivity {
  /**
   * Point IDs in display order; a grid position is an index into this list. reloadPointList
   * refills this same list object in place rather than replacing it, so the reference passed to
   * the adapter in setupAdapter stays the one being shown.
   */
  private ArrayList<Long> pointIds = new ArrayList<>();

  /**
   * Created during field initialization on the UI thread, so worker threads reach views only
   * through these message codes: 1 shows waiting, 2 hides it, 3 reloads the list, 7 reports a
   * finished export and 8 a failed one.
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

        // Export finished: the list is reloaded and the waiting layout hidden directly, not
        // through code 2.
        case 7:
          reloadPointList();

          ((CustomWaittingLayout) findViewById(R.id.waittingLayout)).setVisibility(View.GONE);

          // exportFileAsync always puts the chosen path here, so the share dialog is skipped only
          // when that path is empty.
          String strFileSharePath = msg.getData().getString("FileSharePath");
          if (null != strFileSharePath && strFileSharePath.length() > 0) {
            LinearLayout layout =
                (LinearLayout) getLayoutInflater().inflate(R.layout.layout_custom_affirm_dialog, null);

            TextView textView_Prompt = (TextView) layout.findViewById(R.id.textView_Message);
            textView_Prompt.setText(R.string.string_prompt_export_file_and_share);

            CheckBox affirmCheckBox = (CheckBox) layout.findViewById(R.id.checkBox_Affirm);
            // The checkbox starts from the saved share preference, and its value is read again
            // when the user confirms.
            affirmCheckBox.setChecked(SystemConfig.getInstance().isExportShareApp());
            affirmCheckBox.setText(getString(R.string.string_share_third_party_software));

            MessageDialog dialog =
                new MessageDialog(ElectricPointLibraryActivity_DH.this, layout, getString(R.string.string_prompt),
                    getString(R.string.button_yes), getString(R.string.button_no));

            final String strFilePath = strFileSharePath;
            dialog.setListener(new MessageDialog.OnButtonClickListener() {
              @Override
              public void onPositiveClick(View v, DialogInterface dlg, int nWhich) {
                // The preference is saved only when the user actually changed the checkbox, so an
                // unchanged choice triggers no config write.
                if (SystemConfig.getInstance().isExportShareApp() != affirmCheckBox.isChecked()) {
                  SystemConfig.getInstance().setExportShareApp(affirmCheckBox.isChecked());
                  SystemConfig.getInstance().saveConfig();
                }
                // With sharing to third-party apps off, the file goes to the in-app upload screen;
                // with it on, a system chooser for ACTION_SEND is opened with the file's URI as
                // the stream.
                if (!SystemConfig.getInstance().isExportShareApp()) {
                  Intent intent = new Intent();
                  intent.setClass(ElectricPointLibraryActivity_DH.this, ShareDataUploadActivity.class);
                  intent.putExtra("ShareFunctionType", FunctionType.TYPE_FUNCTION_FILE.getCode());
                  intent.putExtra("ShareFilePath", strFilePath);
                  startActivity(intent);
                } else {
                  Intent intent = new Intent(Intent.ACTION_SEND);
                  intent.setType("*/*");
                  intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.button_share));
                  intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                  Uri fileUri = AppHelper.getFileUri(ElectricPointLibraryActivity_DH.this, new File(strFilePath));

                  intent.putExtra(Intent.EXTRA_STREAM, fileUri);
                  startActivity(Intent.createChooser(intent, getTitle()));
                }
              }

              @Override
              public void onNegativeClick(View v, DialogInterface dlg, int nWhich) {}
            });

            dialog.show();
          } else {
            // No path to share, so only the success text is shown.
            clearTextById(R.string.string_prompt_export_file_succeed);
          }
          break;

        // Export failed, either because the file could not be opened, no DH points were loaded, or
        // the extension was neither .dhd nor .dat.
        case 8:
          clearTextById(R.string.string_prompt_export_file_failed);

          ((CustomWaittingLayout) findViewById(R.id.waittingLayout)).setVisibility(View.GONE);
          break;

        // Sent by the rename worker after code 2. The handler runs messages in the order they were
        // posted, so the list reloads after the waiting layout is hidden.
        case 3:
          reloadPointList();
          break;

        default:
          break;
      }

    }

  };

  /**
   * Writes the points on a new thread and reports back through messageHandler: code 1 before
   * writing, then a single code 7 or 8 message that carries the file path in its bundle.
   */
  private void exportFileAsync(String strExportFilePath) {
    new Thread(new Runnable() {
      @Override
      public void run() {
        messageHandler.sendEmptyMessage(1);

        // 写入文件
        boolean writeIsOK = writePointData(strExportFilePath);

        Bundle bundle = new Bundle();
        bundle.putString("FileSharePath", strExportFilePath);

        Message message = new Message();
        // The message's code records the result of writePointData; the path is attached in both
        // cases.
        message.what = writeIsOK ? 7 : 8;

        message.setData(bundle);
        messageHandler.sendMessage(message);
      }
    }).start();
  }


  /**
   * Renumbers points in list order as three independent sequences: J-type points, Z-type points,
   * and all other types. The first point of each sequence gets "J1", "Z1" or "1". Each later
   * point's name comes from TextUtil.nextSerialName, given the previous point's new name in that
   * sequence and a suffix built from that point's type, gutter road and sub-index. Runs on a
   * worker thread started from setupAdapter.
   */
  private void recalculatePointNames() {
    DhPointRecord preF = null;
    DhPointRecord preJ = null;
    DhPointRecord preZ = null;

    for (int i = 0; i < pointIds.size(); ++i) {
      PointRecord3 pointObj = ProjectDatabase.getInstance().loadPoint(pointIds.get(i).longValue(), false, true);
      if (null == pointObj)
        continue;

      // Points without a DH attachment are skipped, and they do not break or reset any sequence.
      if (null == pointObj.attachment || !(pointObj.attachment instanceof DhPointRecord))
        continue;

      DhPointRecord item = (DhPointRecord) pointObj.attachment;
      String orginName = item.name;


      if (item.pointType == com.melvilor.survey.electric.dh.PointType.POINT_TYPE_J) {
        // 计算 批量重命名后字段
        if (null == preJ) {
          item.name = "J1";
        } else {
          // preJ.name already holds the name assigned in an earlier iteration, so each name builds
          // on its renamed predecessor and not on the stored one.
          item.name = TextUtil.nextSerialName(preJ.name, preJ.pointType.formatSuffix(preJ.gutterRoad, preJ.subIndex));
        }

        preJ = item;
      } else if (item.pointType == com.melvilor.survey.electric.dh.PointType.POINT_TYPE_Z) {
        // 计算 批量重命名后字段
        if (null == preZ) {
          item.name = "Z1";
        } else {
          item.name = TextUtil.nextSerialName(preZ.name, preZ.pointType.formatSuffix(preZ.gutterRoad, preZ.subIndex));
        }

        preZ = item;
      } else {
        // 计算 批量重命名后字段
        if (null == preF) {
          item.name = "1";
        } else {
          item.name = TextUtil.nextSerialName(preF.name, preF.pointType.formatSuffix(preF.gutterRoad, preF.subIndex));
        }

        preF = item;
      }

      // Only points whose name actually changed are written back, with the record name kept equal
      // to the attachment name.
      if (!orginName.equals(item.name)) {
        pointObj.name = item.name;
        ProjectDatabase.getInstance().updatePoint(pointObj);
      }

    }
  }

  /**
   * Reloads IDs from the database and clears the single selection, since old positions may no
   * longer point to the same records.
   */
  private void reloadPointList() {
    pointIds.clear();
    pointIds.addAll(ProjectDatabase.getInstance().getElectricDhPointIds());
    selectionManager.setSelectedPosition(-1);
  }


  /**
   * Writes the .dhd format: a "Rem Version V<app version>" header line, then one GB18030 line per
   * point ending in "*", a CRC, and CRLF. The result is false only when the file cannot be opened;
   * results of the individual writes are not checked.
   */
  private boolean writeDhdFile(ArrayList<PointRecord3> pointRecordlist, String strFileName) {
    TextFileAccess file = new TextFileAccess(strFileName);
    if (file.openForWrite()) {
      // 写入文件头
      file.writeStringWithCharset(TextUtil.format2("Rem Version V%s\r\n", AppHelper.getVersionName()),
          "GB18030");


      // These hold the names of earlier sub-points of a multi-point type. They are not reset per
      // group, so an end point receives the most recent values seen in any earlier record.
      String strPreF = "";
      String strPreJ = "";
      // 依次写入数据
      for (int i = 0; i < pointRecordlist.size(); ++i) {
        PointRecord3 item = pointRecordlist.get(i);
        StakeoutElement pc = item.stakeoutData;
        DhPointRecord dhItem = (DhPointRecord) item.attachment;

        String strDataCode = TextUtil.format2("%d", dhItem.pointCode.getCode());
        PointType pointType = dhItem.pointType;

        boolean bEndPoint = false;
        if (pointType.getPointCount() > 1) {
          // For a type made of several points the code column becomes "count-position": with count
          // 3, subIndex 0 gives "3-1" and subIndex 2 gives "3-3".
          strDataCode = TextUtil.format2("%d-%d", pointType.getPointCount(), dhItem.subIndex + 1);
          // Only the last sub-point (subIndex + 1 == count) is written with its own type and gets
          // the two remembered names. Earlier sub-points are written as type F, and positions 0
          // and 1 record their names for that end point.
          if (pointType.getPointCount() == dhItem.subIndex + 1) {
            bEndPoint = true;

          } else {
            pointType = PointType.POINT_TYPE_F;
            if (dhItem.subIndex == 0) {
              strPreF = dhItem.name;
            } else if (dhItem.subIndex == 1) {
              strPreJ = dhItem.name;
            }
          }

        }

        tagNEhCoord coord = item.getNehCoord();
        
        tagDateTime datetime = item.getDateTime();

        // Columns in order: name, N, E, H, code, type, mileage, pole type, flag span, span angle,
        // gutter road, width, two prior sub-point names, offset, phase height, pole height, start
        // and end tower, name again, date as year-MM-DD, and remark. The line ends with a trailing
        // comma before the CRC. Missing stakeout or survey data is written as 0.0 or an empty
        // string.
        String dhdLine = TextUtil.format2("%s,%s,%s,%s,%s,%s,%.4f,%s,%s,%.8f,%s,%.4f,%s,%s,%.4f,%.4f,%.4f,%s,%s,%s,%d-%02d-%02d,%s,", 
            dhItem.name,
            TextUtil.formatDouble(coord.getNorth()),
            TextUtil.formatDouble(coord.getEast()),
            TextUtil.formatDouble(coord.getHeight()),
            strDataCode, 
            "" + pointType.getCode(), 
            (null != pc ? pc.stationDistance : 0.0), 
            "" + dhItem.poleType.getCode(), 
            "" + dhItem.flagSpan.getCode(),
            dhItem.spanAngle, 
            "" + dhItem.gutterRoad.getCode(),
            dhItem.width,
            bEndPoint ? strPreF : "",
            bEndPoint ? strPreJ : "",
            null != pc ? pc.offsetDistance : 0.0,
            null != item.surveyRecord ? item.surveyRecord.getPhaseHeight() : 0.0,
            dhItem.poleHeight,
            null != pc ? pc.startTowerNo : "",
            null != pc ? pc.endTowerNo : "",
            dhItem.name, 
            datetime.getYear(), 
            datetime.getMonth(), 
            datetime.getDay(),
            dhItem.remark);
        
         // 写入CRC校验
         byte[] buf = new byte[0];
         try {
           // The CRC covers the GB18030 bytes of the line up to its last comma. If that charset
           // were unavailable, buf would stay empty and the CRC would be 0.
           buf = dhdLine.getBytes("GB18030");
         } catch (UnsupportedEncodingException e) {
           e.printStackTrace();
         }

         // %8X pads with spaces, not zeros, in upper-case hex: a CRC of 0x1A2B is appended as "*
         // 1A2B" before the CRLF.
         dhdLine += String.format("*%8X\r\n", crc32OfBytes(buf, buf.length));
         file.writeStringWithCharset(dhdLine, "GB18030");

      }


      // 关闭
      file.closeStreams();
      return true;
    }


    return false;
  }

  /**
   * Writes the .dat format: one localized title row, then the same columns as writeDhdFile, with
   * no version header and no CRC. Like writeDhdFile, it returns false only when the file cannot be
   * opened.
   */
  private boolean writeDatFile(ArrayList<PointRecord3> pointRecordlist, String strFileName) {
    TextFileAccess file = new TextFileAccess(strFileName);
    if (file.openForWrite()) {
      // 写入列标题文件头
      String strTitle = TextUtil.format2("%s,%s,%s,%s,%s,%s,%s,%s,%s(%s),%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s\r\n", 
          getString(R.string.label_point_detail_name),
          getString(R.string.label_point_detail_north),
          getString(R.string.label_point_detail_east),
          getString(R.string.label_point_detail_elevation),
          getString(R.string.label_point_detail_code),
          getString(R.string.string_point_type),
          getString(R.string.string_mileage),
          getString(R.string.string_pole_type),
          getString(R.string.string_flag_span),
          getString(R.string.string_code),
          getString(R.string.string_span_angle),
          getString(R.string.string_gutter_road_code),
          getString(R.string.string_gutter_road_wide),
          getString(R.string.string_section_point_after_middle),
          getString(R.string.string_section_point_front_middle),
          getString(R.string.string_offset_distance),
          getString(R.string.string_display_bar_antenna_height),
          getString(R.string.string_pole_height),
          getString(R.string.label_detail_electric_start_j),
          getString(R.string.label_detail_electric_end_j),
          getString(R.string.string_display_bar_target),
          getString(R.string.string_attribute_style_date),
          getString(R.string.string_remark));

      // The title row has one label per data column; the flag-span label is followed by the code
      // label in parentheses.
      file.writeStringWithCharset(strTitle, "GB18030");


      String strPreF = "";
      String strPreJ = "";

      // 依次写入数据
      for (int i = 0; i < pointRecordlist.size(); ++i) {
        PointRecord3 item = pointRecordlist.get(i);
        StakeoutElement pc = item.stakeoutData;
        DhPointRecord dhItem = (DhPointRecord) item.attachment;

        String strDataCode = TextUtil.format2("%d", dhItem.pointCode.getCode());
        PointType pointType = dhItem.pointType;

        boolean bEndPoint = false;
        // Same multi-point handling as in writeDhdFile, with its own strPreF and strPreJ state.
        if (pointType.getPointCount() > 1) {
          strDataCode = TextUtil.format2("%d-%d", pointType.getPointCount(), dhItem.subIndex + 1);
          if (pointType.getPointCount() == dhItem.subIndex + 1) {
            bEndPoint = true;

          } else {
            pointType = PointType.POINT_TYPE_F;
            if (dhItem.subIndex == 0) {
              strPreF = dhItem.name;
            } else if (dhItem.subIndex == 1) {
              strPreJ = dhItem.name;
            }
          }

        }

        tagNEhCoord coord = item.getNehCoord();
        
        tagDateTime datetime = item.getDateTime();

        // Differs from the .dhd line only in the date, written without separators as yearMMDD, and
        // in the CRLF being part of the format.
        String dhdLine = TextUtil.format2("%s,%s,%s,%s,%s,%s,%.4f,%s,%s,%.8f,%s,%.4f,%s,%s,%.4f,%.4f,%.4f,%s,%s,%s,%d%02d%02d,%s,\r\n", 
            dhItem.name,
            TextUtil.formatDouble(coord.getNorth()),
            TextUtil.formatDouble(coord.getEast()),
            TextUtil.formatDouble(coord.getHeight()),
            strDataCode, 
            "" + pointType.getCode(), 
            (null != pc ? pc.stationDistance : 0.0), 
            "" + dhItem.poleType.getCode(), 
            "" + dhItem.flagSpan.getCode(),
            dhItem.spanAngle, 
            "" + dhItem.gutterRoad.getCode(),
            dhItem.width,
            bEndPoint ? strPreF : "",
            bEndPoint ? strPreJ : "",
            null != pc ? pc.offsetDistance : 0.0,
            null != item.surveyRecord ? item.surveyRecord.getPhaseHeight() : 0.0,
            dhItem.poleHeight,
            null != pc ? pc.startTowerNo : "",
            null != pc ? pc.endTowerNo : "",
            dhItem.name, 
            datetime.getYear(), 
            datetime.getMonth(), 
            datetime.getDay(),
            dhItem.remark);
        
         file.writeStringWithCharset(dhdLine, "GB18030");
      }


      // 关闭
      file.closeStreams();
      return true;
    }

    return false;
  }

  /**
   * Loads every listed point with loadPoint(id, true, true), unlike the false, true used for
   * renaming and editing, and keeps only those with a DH attachment. It then picks the writer by
   * extension, case-insensitively.
   */
  private boolean writePointData(String strFileName) {
    ArrayList<PointRecord3> pointRecordlist = new ArrayList<>();
    for (int i = 0; i < pointIds.size(); ++i) {
      PointRecord3 item = ProjectDatabase.getInstance().loadPoint(pointIds.get(i).longValue(), true, true);

      if (null == item)
        continue;

      if (null == item.attachment || !(item.attachment instanceof DhPointRecord))
        continue;

      pointRecordlist.add(item);
    }

    // With no DH points nothing is written and the export reports failure; any extension other
    // than .dhd or .dat also returns false.
    if (pointRecordlist.size() <= 0){
      return false;
    }
    
    // 判断写入数据格式
    if (strFileName.toLowerCase().endsWith(".dhd")) {
      return writeDhdFile(pointRecordlist, strFileName);

    } else if (strFileName.toLowerCase().endsWith(".dat")) {
      return writeDatFile(pointRecordlist, strFileName);
    }

    return false;
  }


  @Override
  protected int getLayoutId() {
    return R.layout.activity_electric_point_library;
  }

  @Override
  protected void initViews() {}

  @Override
  protected void setupAdapter() {
    // The shared grid layout is reused with Export shown and Add and OK hidden.
    setVisibilityById(R.id.button_Export, View.VISIBLE);
    setVisibilityById(R.id.button_Add, View.GONE);
    setVisibilityById(R.id.button_OK, View.GONE);

    setTitleText(TextUtil.format2("%s-%s", getString(R.string.string_electric_point), SurveyType.SURVEY_TYPE_DH.getDisplayName()));

    // 重新计算点名
    setClickListenerById(R.id.linearLayout_DisplayMode, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The display-mode area is repurposed as the rename trigger and asks for confirmation
        // first.
        MessageDialog dialog = new MessageDialog(ElectricPointLibraryActivity_DH.this,
            R.string.string_prompt,
            R.string.string_prompt_recalculate_point_name,
            R.string.button_ok,
            R.string.button_cancel);

        dialog.setListener(new MessageDialog.OnButtonClickListener() {
          @Override
          public void onPositiveClick(View v, DialogInterface dlg, int nWhich) {
            // 开始计算
            new Thread(new Runnable() {
              @Override
              public void run() {
                // Sends 1, renames, then 2 and 3, so the waiting state covers the whole rename and
                // the list reloads only afterwards.
                messageHandler.sendEmptyMessage(1);

                recalculatePointNames();

                messageHandler.sendEmptyMessage(2);

                messageHandler.sendEmptyMessage(3);
              }
            }).start();
          }

          @Override
          public void onNegativeClick(View v, DialogInterface dlg, int nWhich) {}
        });

        dialog.show();
      }
    });
    
    try
    {   
      // The adapter is created once around pointIds. If its constructor throws, setup stops before
      // the grid gets an adapter or the list is loaded.
      if (selectionManager == null) {
        selectionManager = new ElectricPointAdapter2(ElectricPointLibraryActivity_DH.this,
            ElectricPointLibraryActivity_DH.this, pointIds);
      }
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
      return;
    }

    gridView.setAdapter(selectionManager);
    reloadPointList();
  }

  @Override
  protected void onAddItem() {

  }

  public void onRefresh() {

  }

  @Override
  protected void shareItems() {}

  @Override
  protected void toggleBatchMode() {}

  @Override
  protected void confirmSelection() {}

  @Override
  public void openItem(int nRecordIndex) {
    // In selection mode a tap toggles the item; otherwise it opens the editor.
    if (selectionManager.isSelectionMode()) {
      selectionManager.toggleSelection(nRecordIndex);
    } else {
      openPointEdit(nRecordIndex);
    }
  }

  @Override
  public void onItemLongClicked(int nRecordIndex) {}

  protected void openPointEdit(int position) {
    // A negative position means nothing is selected, as with the -1 that reloadPointList sets.
    if (position < 0)
      return;

    long recordId = pointIds.get(position).longValue();

    // The loaded point is handed to the editor through a static field rather than the intent.
    // onActivityResult takes it back and clears it.
    ElectricPointEditActivity_DH.editingPoint = ProjectDatabase.getInstance().loadPoint(recordId, false, true);

    Intent intent = new Intent();
    intent.putExtra("Position", position);
    intent.setClass(ElectricPointLibraryActivity_DH.this, ElectricPointEditActivity_DH.class);

    // The button ID doubles as the request code, and onActivityResult matches on it.
    startActivityForResult(intent, R.id.button_Edit);
  }

  @Override
  protected void deleteItem(int position) {
    // The ID is read before removal because remove(int) deletes by index. The point is only marked
    // as deleted in the database.
    long lPointID = pointIds.get(position);
    ProjectDatabase.getInstance().markPointDeleted(lPointID);
    pointIds.remove(position);
  }

  @Override
  protected void importItems() {

  }

  @Override
  protected void exportItems() {
    // Opens the file picker with name entry enabled and the two export formats. The chosen path
    // comes back in the "RootPath" extra under the request code R.id.button_Export.
    Intent intent = new Intent(ElectricPointLibraryActivity_DH.this, FileSelectActivity.class);

    ArrayList<String> fileFormatList = new ArrayList<String>();
    fileFormatList.add(TextUtil.format2("%s(*.dhd)", getString(R.string.string_electric_survey_data)));
    fileFormatList.add(TextUtil.format2("%s(*.dat)", getString(R.string.string_electric_survey_data)));

    intent.putExtra("InputNameEnable", true);
    // One app configuration exports under the project's own export folder; every other
    // configuration uses the general export path.
    if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_FOR_GEO) {
      intent.putExtra("RootPath", ProjectManager.getInstance().getProjectExportPath());
    } else {
      intent.putExtra("RootPath", ProjectManager.getInstance().getExportPath());
    }
    intent.putStringArrayListExtra("FileFormatList", fileFormatList);

    startActivityForResult(intent, R.id.button_Export);
  }

  @Override
  public void onItemEdit() {
    // Edits the single selected item, if there is one.
    int id = selectionManager.getSelectedPosition();
    if (id < 0) {
      return;
    }
    openPointEdit(id);
  }

  @Override
  protected void deleteItems(ArrayList<Integer> recordIndexlist) {
    // 收集待删除的点ID
    ArrayList<Long> pointIDs = new ArrayList<>();
    // IDs are collected before any removal, because removing by index would shift later positions.
    // For example, with positions [1, 3], removing 1 first would move the former position 3 to 2.
    for (int i = 0; i < recordIndexlist.size(); ++i) {
      int nRecordIndex = recordIndexlist.get(i);
      long lPointID = pointIds.get(nRecordIndex).longValue();
      pointIDs.add(lPointID);
    }

    // 删除数据
    for (int i = 0; i < pointIDs.size(); ++i) {
      long lPointID = pointIDs.get(i);
      ProjectDatabase.getInstance().markPointDeleted(lPointID);

      // lPointID is a primitive long, which cannot become an int, so it is boxed and
      // remove(Object) deletes by value, not by index.
      pointIds.remove(lPointID);
    }

    selectionManager.setSelectedPosition(-1);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Results count only with code 998 and a returned intent; any other result is ignored, apart
    // from the cleanup below.
    if (998 == resultCode && null != data) {
      if (requestCode == R.id.button_Add) {
        reloadPointList();

      } else if (requestCode == R.id.button_Edit) {

        PointRecord3 editingPoint = null;
        // The edited point is saved only when the returned point type reports isSurvey; the extra
        // defaults to 0 when absent.
        if (com.melvilor.base.PointType.fromValue(data.getIntExtra("PointType", 0)).isSurvey()) {
          editingPoint = ElectricPointEditActivity_DH.editingPoint;
          ElectricPointEditActivity_DH.editingPoint = null;
        }

        if (editingPoint != null) {
          ProjectDatabase.getInstance().updatePoint(editingPoint);
          selectionManager.setSelectedPosition(-1);
        }

      } else if (requestCode == R.id.button_Export) {
        String strFilePath = data.getStringExtra("RootPath");
        if (null != strFilePath) {
          // 保存文件
          exportFileAsync(strFilePath);
        }
      }
    }

    // Clears the shared static after every edit result, including a cancel, so the next edit never
    // sees a leftover point.
    if (requestCode == R.id.button_Edit)
      ElectricPointEditActivity_DH.editingPoint = null;
  }


  /**
   * 循环逐个字节校验
   * 
   * @param buf 字节数组
   * @param length 当前数组长度
   * @return CRC结果字段
   */
  private long crc32OfBytes(final byte[] buf, int length) {
    // Starts from 0 and applies no final inversion. For each byte, the low 8 bits of the running
    // value XOR the byte are passed through crc32ShiftByte, then XORed with the running value
    // shifted right by 8. Empty input gives 0.
    long crc_check = 0x00000000L;
    for (int i = 0; length > 0; length--, i++) {
      // By Java precedence, >> binds before &, and & before ^, so the mask applies only to the
      // shifted value. Masking the XOR with 0xff removes the sign extension of negative bytes.
      crc_check = crc32ShiftByte(((int) crc_check ^ buf[i]) & 0x000000ff) ^ crc_check >> 8 & 0x00ffffffL;
    }
    return crc_check;
  }

  /**
   * 逐位移位计算
   * 
   * @param bits 单字节
   * @return CRC结果字段
   */
  private long crc32ShiftByte(int bits) {
    // Runs eight bit steps, one per bit of the byte: each step shifts right by one and XORs in the
    // constant 0xedb88480 whenever the bit shifted out was 1.
    long crc_check = bits;
    for (int j = 8; j > 0; j--) {
      if ((crc_check & 0x00000001) > 0) {
        crc_check = crc_check >> 1 ^ 0xedb88480L;
      } else {
        crc_check = crc_check >> 1;
      }
    }
    return crc_check;
  }
}
