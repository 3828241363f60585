/*
 * Lists the electric survey points of the current project by id in a grid and opens one for
 * editing. It can also delete points or export all of them to a .dat text file. pointIds is the
 * list handed to the adapter; reloadPoints refills that same object from the database instead of
 * replacing it. For editing, openEditor loads the record into
 * ElectricPointCustomEditActivity.pendingRecord and starts that screen; on result 998 the record
 * is written back with updatePoint, and the static is cleared after every edit return. Export runs
 * on a worker thread and reports through messageHandler codes 1, 7 and 8.
 */
package com.melvilor.survey.electric;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.AppId;
import com.melvilor.base.CommonGridBaseActivity;
import com.melvilor.base.PointType;
import com.melvilor.base.TextFileAccess;
import com.melvilor.base.TextUtil;
import com.melvilor.base.custom.ElectricPointAdapter;
import com.melvilor.base.custom.FileSelectActivity;
import com.melvilor.base.widget.CustomWaittingLayout;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.config.ElectricLineStakeoutConfig;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.record.PointRecord3;

import app.dict.io.CodeTable;

import java.util.ArrayList;

public class ElectricPointCustomLibraryActivity extends CommonGridBaseActivity
{
  /**
   * Point ids in display order; every grid position is an index into this list.
   */
  private ArrayList<Long> pointIds = new ArrayList<>();

  /**
   * 刷新当前点列表，并清除选中状态。
   */
  private void reloadPoints()
  {
    pointIds.clear();
    pointIds.addAll(ProjectDatabase.getInstance().getElectricPointIds());

    // -1 clears the selection, since positions may no longer match the reloaded ids.
    selectionManager.setSelectedPosition(-1);
  }

  /**
   * 处理 itemClick 列表项交互。
   */
  @Override
  public void onItemClicked(int position)
  {
    // In selection mode a tap toggles the item; otherwise it opens the editor for that position.
    if (selectionManager.isSelectionMode())
    {
      selectionManager.toggleSelection(position);
    }
    else
    {
      openEditor(position);
    }
  }

  /**
   * 初始化列表适配器并绑定显示数据。
   */
  @Override
  protected void setupAdapter()
  {
    // Only Export stays visible; adding points, OK and the display-mode switch are hidden on this
    // screen.
    setVisibilityById(R.id.button_Export, View.VISIBLE);

    setVisibilityById(R.id.button_Add,View.GONE);
    setVisibilityById(R.id.button_OK, View.GONE);
    setVisibilityById(R.id.linearLayout_DisplayMode, View.GONE);

    ElectricPointEntity pointEntity = ElectricFunctionLibrary.getInstance().getCustomFunction(ElectricLineStakeoutConfig.getInstance().getSurveyType().getCode() - SurveyType.SURVEY_TYPE_CUSTOM.getCode());
    if (pointEntity != null)
    {
      setTitleText(TextUtil.format2("%s-%s", getString(R.string.string_electric_point), pointEntity.getName()));
    }

    try
    {
      // The adapter is created once around pointIds; if construction throws, the grid gets no
      // adapter and no points are loaded.
      if (selectionManager == null)
      {
        selectionManager = new ElectricPointAdapter(this, this, pointIds);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return;
    }

    gridView.setAdapter(selectionManager);

    reloadPoints();
  }

  @Override
  protected void onAddItem()
  {

  }

  /**
   * 删除指定位置的数据项并同步到底层存储。
   */
  @Override
  protected void deleteItem(int position)
  {
    // Marks the point deleted in the database, then removes it from the list by index.
    long ptId = pointIds.get(position);
    ProjectDatabase.getInstance().markPointDeleted(ptId);
    pointIds.remove(position);
  }

  /**
   * 打开当前选中项的编辑页面。
   */
  @Override
  public void onItemOpen()
  {
    int nSelectedId = selectionManager.getSelectedPosition();
    if (nSelectedId < 0)
    {
      return;
    }

    openEditor(nSelectedId);
  }

  @Override
  protected void deleteItems(ArrayList<Integer> indexes)
  {
    // Ids are collected before anything is removed, because removing by index would shift later
    // positions: deleting indexes 1 and 2 from [a,b,c] would, after the first removal, find c at
    // index 1.
    ArrayList<Long> ptIds = new ArrayList<>();
    for (int i=0; i<indexes.size(); ++i)
    {
      ptIds.add(pointIds.get(indexes.get(i)));
    }

    for (int i=0; i<ptIds.size(); ++i)
    {
      long ptId = ptIds.get(i);
      ProjectDatabase.getInstance().markPointDeleted(ptId);
      // The long is boxed to Long, so this removes by value rather than by index.
      pointIds.remove(ptId);
    }

    selectionManager.setSelectedPosition(-1);
  }

  /**
   * 打开导出电测数据文件的选择界面。
   */
  @Override
  protected void exportItems()
  {
    Intent intent = new Intent(this, FileSelectActivity.class);
    ArrayList<String> listFormat = new ArrayList<>();

    listFormat.add(TextUtil.format2("%s(*.dat)", getString(R.string.string_electric_survey_data)));

    intent.putExtra("InputNameEnable", true);

    // The export root is the project's own export folder for the geo app id and the general export
    // path otherwise.
    if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_FOR_GEO)
    {
      intent.putExtra("RootPath", ProjectManager.getInstance().getProjectExportPath());
    }
    else
    {
      intent.putExtra("RootPath", ProjectManager.getInstance().getExportPath());
    }

    intent.putStringArrayListExtra("FileFormatList", listFormat);

    // The button id doubles as the request code that onActivityResult matches.
    startActivityForResult(intent, R.id.button_Export);
  }

  @Override
  protected void shareItems()
  {
  }

  public void onExtra()
  {
  }

  @Override
  protected void toggleBatchMode()
  {
  }

  @Override
  protected void confirmSelection()
  {
  }




  @Override
  protected void importItems()
  {
  }

  @Override
  public void openItem(int position)
  {
  }

  /**
   * 进入指定位置点的编辑界面。
   */
  protected void openEditor(int position)
  {
    // A negative position, such as no selection, opens nothing.
    if (position < 0)
    {
      return;
    }

    long ptId = pointIds.get(position);
    // The static must be filled before the editor starts, because the editor closes immediately
    // when it finds no record.
    ElectricPointCustomEditActivity.pendingRecord = ProjectDatabase.getInstance().loadPoint(ptId, false, true);

    Intent intent = new Intent();
    intent.putExtra("Position", position);
    intent.setClass(ElectricPointCustomLibraryActivity.this, ElectricPointCustomEditActivity.class);
    startActivityForResult(intent, R.id.button_Edit);
  }

  /**
   * 返回页面布局资源。
   */
  @Override
  protected int getLayoutId()
  {
    return R.layout.activity_electric_point_library;
  }

  /**
   * 按后台导出流程执行电测文件输出。
   */
  private void startExport(final String filename)
  {
    new Thread(new Runnable()
    {
      @Override
      public void run()
      {
        // Message 1 shows the waiting view; the outcome is posted as 7 or 8 so the UI changes
        // happen on the handler's thread.
        messageHandler.sendEmptyMessage(1);

        if (exportPoints(filename))
        {
          messageHandler.sendEmptyMessage(7);
        }
        else
        {
          messageHandler.sendEmptyMessage(8);
        }
      }
    }).start();
  }

  /**
   * 导出电测点成果到文件。
   */
  private boolean exportPoints(final String filename)
  {
    // Every id is reloaded as a full record; records that are missing or lack an
    // ElectricTextRecord attachment are left out of the file.
    ArrayList<PointRecord3> recordList = new ArrayList<>();
    for (int i=0; i<pointIds.size(); ++i)
    {
      PointRecord3 pointRecord = ProjectDatabase.getInstance().loadPoint(pointIds.get(i), true, true);

      if (null != pointRecord && (pointRecord.attachment != null) && (pointRecord.attachment instanceof ElectricTextRecord))
      {
        recordList.add(pointRecord);
      }
    }

    // 无点数则不导出
    if (recordList.size() <= 0)
    {
      return false;
    }

    // Only names ending in .dat, in any letter case, are written; any other extension reports
    // failure.
    if (filename.toLowerCase().endsWith(".dat"))
    {
      // 导出.dat格式
      if (!exportToFile(recordList, filename))
      {
        return false;
      }
    }
    else
    {
      return false;
    }

    return true;
  }

  /**
   * 将电测记录数组导出成目标文件格式。
   */
  private boolean exportToFile(ArrayList<PointRecord3> recordList, final String filename)
  {
    // Uses the same custom-function index as the editor, so the header matches the fields that
    // were edited.
    CodeTable pointInfo = ElectricFunctionLibrary.getInstance().getCustomFunction(ElectricLineStakeoutConfig.getInstance().getSurveyType().getCode() - SurveyType.SURVEY_TYPE_CUSTOM.getCode());
    if (pointInfo == null)
    {
      return false;
    }

    // The header holds point name, northing, easting, elevation and remark, then the alias of
    // every field except those at the northing and easting indexes. Every line ends with a
    // trailing comma and CRLF.
    TextFileAccess file = new TextFileAccess(filename);
    if (file.openForWrite())
    {
      // 写入标题栏
      String strRow = TextUtil.format2("%s,%s,%s,%s,%s,", pointInfo.getPointNameLabel(), getString(R.string.string_northing),
            getString(R.string.string_easting), getString(R.string.string_elevation), pointInfo.getRemarkLabel());

      // With five fields whose northing index is 1 and easting index is 2, only fields 0, 3 and 4
      // are added as columns.
      for (int i=0; i<pointInfo.getFieldCount(); ++i)
      {
        if (i != pointInfo.getNorthingIndex() && i != pointInfo.getEastingIndex())
        {
          strRow += TextUtil.format2("%s,", pointInfo.getAttr(i).getAlias());
        }
      }

      strRow += "\r\n";
      file.writeStringWithCharset(strRow, SystemConfig.getInstance().getEffectiveTextEncoding());

      for (int index = 0; index < recordList.size(); index++)
      {
        PointRecord3 pointRecord = recordList.get(index);

        ElectricTextRecord electricTextRecord = (ElectricTextRecord)pointRecord.attachment;

        tagNEhCoord pointNEH = pointRecord.getNehCoord();

        String strRow1 = TextUtil.format2("%s,%s,%s,%s,%s,",
              electricTextRecord.getPointName(),
              TextUtil.formatDouble(pointNEH.getNorth()),TextUtil.formatDouble(pointNEH.getEast()),TextUtil.formatDouble(pointNEH.getHeight()),
              electricTextRecord.getPointCode());

        for (int i=0; i<pointInfo.getFieldCount(); ++i)
        {
          if (i != pointInfo.getNorthingIndex() && i != pointInfo.getEastingIndex())
          {
            // Texts are read by field index, so each record needs at least getFieldCount entries
            // and its columns stay aligned with the header.
            strRow1 += TextUtil.format2("%s,", electricTextRecord.texts.get(i));
          }
        }

        strRow1 += "\r\n";
        file.writeStringWithCharset(strRow1, SystemConfig.getInstance().getEffectiveTextEncoding());
      }

      // Streams are closed only on the path where the file opened.
      file.closeStreams();
      return true;
    }

    return false;
  }

  /**
   * 处理编辑与导出页面的返回结果。
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);

    // Only result 998 with data counts as a confirmed edit or a chosen export file.
    if ((998 == resultCode) && (data != null))
    {
      if (R.id.button_Add == requestCode)
      {
        reloadPoints();
      }
      else if (R.id.button_Edit == requestCode)
      {
        PointRecord3 pointRecord = null;
        PointType pointType = PointType.fromValue(data.getIntExtra("PointType", 0));

        // Only a survey point type takes the record from the editor's static; with any other type
        // nothing is stored.
        if (pointType.isSurvey())
        {
          pointRecord = ElectricPointCustomEditActivity.pendingRecord;
          ElectricPointCustomEditActivity.pendingRecord = null;
        }

        if (null != pointRecord)
        {
          ProjectDatabase.getInstance().updatePoint(pointRecord);

          selectionManager.setSelectedPosition(-1);
        }
      }
      else if (R.id.button_Export == requestCode)
      {
        String filename = data.getStringExtra("RootPath");
        if (null != filename)
        {
          startExport(filename);
        }
      }
    }

    // Cleared after any return from the editor, including a cancel, so a later edit never reuses a
    // stale record.
    if (R.id.button_Edit == requestCode)
    {
      ElectricPointCustomEditActivity.pendingRecord = null;
    }
  }

  /**
   * The no-argument Handler binds to the Looper of the thread that constructs the activity, which
   * lets the export thread post UI work back to it.
   */
  private Handler messageHandler = new Handler()
  {
    @Override
    public void handleMessage(Message msg)
    {
      switch (msg.what)
      {
        case 1: // 显示等待框
          setWaitingVisible(true);
          break;

        case 2: // 关闭等待框
          setWaitingVisible(false);
          break;

        case 3: // 重新加载点列表
          reloadPoints();
          break;

        // On success the list is reloaded and the waiting layout is hidden.
        case 7:
          reloadPoints();

          clearTextById(R.string.string_prompt_export_file_succeed);
          ((CustomWaittingLayout) findViewById(R.id.waittingLayout)).setVisibility(View.GONE);
          break;

        // On failure only the waiting layout is hidden; the list is left as it was.
        case 8:
          clearTextById(R.string.string_prompt_export_file_failed);
          ((CustomWaittingLayout) findViewById(R.id.waittingLayout)).setVisibility(View.GONE);
          break;

        default:
          break;
      }
    }
  };
}
