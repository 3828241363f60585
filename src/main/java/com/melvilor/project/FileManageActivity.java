/*
 * Manages survey project databases. A header shows the current project's details, and the grid
 * lists every other project, which can be opened, deleted or shared; new projects can also be
 * created or imported from a backup. Switching and importing run on worker threads and report back
 * through messageHandler. Success (2) starts reloadProjectData, which reloads layers, stakeout
 * points, CAD data and railway data on another thread and then sends 1 to close the screen;
 * failure (3) shows the import failure prompt. Project info is created and edited through
 * ProjectFileCreateActivity, whose accepted results arrive in onActivityResult.
 */
package com.melvilor.project;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonGridBaseActivity;
import com.melvilor.base.TextUtil;
import com.melvilor.base.custom.FileSelectActivity;
import com.melvilor.base.custom.ProjectFileAdapter;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.cloud.FunctionType;
import com.melvilor.cloud.ShareDataUploadActivity;
import com.melvilor.project.backup.ProjectBackup;
import com.melvilor.project.data.CadDataManager;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.project.data.StakeoutPointManager;
import com.melvilor.survey.railway.RailwayManager;

import app.gis.layer.GisLayerManager;

import java.util.ArrayList;

public class FileManageActivity extends CommonGridBaseActivity
        implements View.OnClickListener {
    /**
     * Projects other than the current one; passed to the adapter and only cleared and refilled in
     * refreshProjectInfo.
     */
    private ArrayList<ProjectInfo> projectFiles = new ArrayList<ProjectInfo>();

    // 定义一个handler
    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 1 means the reload finished and the screen closes; 2 means the database was
                // switched or the backup restored, so project data is reloaded; 3 means the switch
                // or restore failed.
                case 1:
                    setWaitingVisible(false);
                    finish();
                    break;
                case 2:
                    reloadProjectData();
                    break;

                case 3:
                    clearTextById(R.string.note_import_fail);
                    setWaitingVisible(false);
                    break;

                default:
                    break;
            }

            super.handleMessage(msg);
        }

    };

    // 导入项目文件
    private void importProjectFile(final String newDatabasePath) {
        // 并显示模拟进度条
        setWaitingVisible(true);

        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        boolean result = ProjectBackup.getInstance().restoreBackup(newDatabasePath, "", "");
                        // The outcome picks the next step: 2 goes on to reloadProjectData, and 3
                        // ends with the failure prompt.
                        messageHandler.sendEmptyMessage(result ? 2 : 3);
                    }
                })
                .start();
    }

    // 重新载入项目数据
    private void reloadProjectData() {
        // 并显示模拟进度条
        setWaitingVisible(true);

        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        // The managers reload from the project that is now open. Message 1 is sent
                        // only after all four finish, so the waiting indicator stays up until the
                        // screen closes.
                        GisLayerManager.getInstance().loadLayers();
                        StakeoutPointManager.getInstance().reloadFromSurvey();
                        CadDataManager.getInstance().reloadFromDatabase();
                        RailwayManager.getInstance().reload();

                        messageHandler.sendEmptyMessage(1);
                    }
                })
                .start();
    }

    // 切换工程文件
    private void switchProjectFile(final String newDatabaseName) {
        // 并显示模拟进度条
        setWaitingVisible(true);

        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        boolean result = ProjectManager.getInstance().switchDatabase(newDatabaseName);
                        // Same result handling as importProjectFile: 2 reloads data and 3 shows
                        // the failure prompt.
                        messageHandler.sendEmptyMessage(result ? 2 : 3);
                    }
                })
                .start();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_file_manage;
    }

    // 查询项目文件
    private void refreshProjectInfo() {
        // The entry whose path equals the open database fills the header instead of the grid; if
        // none matches, the header is hidden.
        ArrayList<ProjectInfo> projectInfoList = ProjectManager.getInstance().listSurveyDatabases();

        projectFiles.clear();

        ProjectInfo currentProjectInfo = null;
        for (int i = 0; i < projectInfoList.size(); i++) {
            ProjectInfo projectInfo = projectInfoList.get(i);
            if (projectInfo.path.equals(ProjectManager.getInstance().getFileDatabase())) {
                currentProjectInfo = projectInfo;
            } else {
                projectFiles.add(projectInfo);
            }
        }

        // 初始化当前项目文件
        if (null == currentProjectInfo) {
            setVisibilityById(R.id.linearLayout_FileParam, View.GONE);
        } else {
            TextView textView = (TextView) findViewById(R.id.textView_FileName);

            textView.setText(currentProjectInfo.caption);
            // An empty caption is shown as the default name.
            if (currentProjectInfo.caption.isEmpty()) {
                textView.setText(AppHelper.getStringById(R.string.string_default));
            }

            TextPaint textPaint = textView.getPaint();
            textPaint.setFakeBoldText(true);

            setTextById(R.id.textView_FileRemark, currentProjectInfo.owner);
            setTextById(R.id.textView_Database, currentProjectInfo.path);
            setTextById(R.id.textView_Time, currentProjectInfo.comment);
        }

        // Cleared because the list was rebuilt.
        selectionManager.setSelectedPosition(-1);
    }

    //  初始化界面
    @Override
    protected void setupAdapter() {
        // Tapping the header goes to onClick, which edits the current project's info.
        setClickListenerById(R.id.linearLayout_FileParam, this);

        try {
            if (null == selectionManager) {
                selectionManager =
                        new ProjectFileAdapter(
                                this, this, projectFiles);
            }
            gridView.setAdapter(selectionManager);
        } catch (Exception e) {
            e.printStackTrace();

            return;
        }

        refreshProjectInfo();
    }

    // 添加项目
    @Override
    protected void onAddItem() {
        // ProjectFileCreateActivity returns the new name, remark and creation text with result
        // 998; onActivityResult then creates the database and reloads.
        Intent intent = new Intent();
        intent.setClass(this, ProjectFileCreateActivity.class);

        startActivityForResult(intent, R.id.button_Add);
    }

    // 删除项目
    @Override
    public void onItemDelete() {
        ProjectInfo projectInfo =
                (ProjectInfo) selectionManager.getItem(selectionManager.getSelectedPosition());
        // A null item for the selected position shows the select-item prompt instead of the
        // dialog.
        if (null == projectInfo) {
            clearTextById(R.string.string_prompt_select_item);
            return;
        }

        LinearLayout layout =
                (LinearLayout)
                        getLayoutInflater().inflate(R.layout.layout_custom_delete_project_dialog, null);

        TextView labelPrompt = (TextView) layout.findViewById(R.id.textView_Prompt);
        labelPrompt.setText(R.string.dialog_message_delete_data);

        // The delete-file box is forced on and locked, so the user cannot opt out of deleting the
        // file.
        CheckBox checkBoxDeleteFile = (CheckBox) layout.findViewById(R.id.checkBox_DeleteFile);
        checkBoxDeleteFile.setChecked(true);
        checkBoxDeleteFile.setEnabled(false);

        MessageDialog dialog =
                new MessageDialog(
                        this,
                        layout,
                        getString(R.string.string_prompt),
                        getString(R.string.button_yes),
                        getString(R.string.button_no),
                        false);
        dialog.setListener(
                new MessageDialog.OnButtonClickListener() {

                    @Override
                    public void onPositiveClick(
                            View view, DialogInterface dialog, int which) {
                        // After deletion, the list and header are rebuilt from ProjectManager.
                        ProjectManager.getInstance().deleteDatabase(projectInfo.path);

                        refreshProjectInfo();
                    }

                    @Override
                    public void onNegativeClick(
                            View view, DialogInterface dialog, int which) {
                        // Cancelling only clears the selection.
                        selectionManager.setSelectedPosition(-1);
                    }
                });

        dialog.show();
    }

    // 选择导入项目文件
    @Override
    protected void importItems() {
        Intent intent = new Intent();
        // The file picker starts at the import folder and offers project backup (.bak) files; the
        // picked path comes back as RootPath.
        intent.putExtra("RootPath", ProjectManager.getInstance().getImportPath());
        ArrayList<String> fileFormatList = new ArrayList<String>();
        fileFormatList.add(TextUtil.format2("%s(.bak)", getString(R.string.label_project_file)));
        intent.putStringArrayListExtra("FileFormatList", fileFormatList);
        intent.setClass(this, FileSelectActivity.class);

        startActivityForResult(intent, R.id.button_Import);
    }

    // 打开工程文件
    @Override
    public void openItem(int position) {
        if (position < 0) {
            return;
        }

        ProjectInfo projectInfo = (ProjectInfo) selectionManager.getItem(position);
        if (null == projectInfo) {
            return;
        }

        // Opening a project switches the database on a worker thread and, on success, reloads data
        // and closes the screen.
        switchProjectFile(projectInfo.path);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // All three request codes read the same name, remark and creation extras from an accepted
        // (998) result.
        if (998 == resultCode && null != data) {
            String caption = data.getStringExtra("FileName");
            String owner = data.getStringExtra("FileRemark");
            String comment = data.getStringExtra("CreateTime");

            if (requestCode == R.id.linearLayout_FileParam) {
                // 更新当前项目文件
                ProjectDatabase.getInstance().saveFileInfo(caption, owner, comment);
                setTextById(R.id.textView_FileName, caption);
                setTextById(R.id.textView_FileRemark, owner);
            } else if (R.id.button_Add == requestCode) {
                // 新建项目文件
                ProjectManager.getInstance().createSurveyDatabase(caption, owner, comment);
                reloadProjectData();
            } else if (R.id.button_Import == requestCode) {
                // 导入项目文件到指定目录
                String newDatabasePath = data.getStringExtra("RootPath");
                importProjectFile(newDatabasePath);
            }
        }
    }

    // 编辑当前项目文件信息
    @Override
    public void onClick(View view) {
        // Clicks other than on the header go to the base handler.
        if (view.getId() != R.id.linearLayout_FileParam) {
            super.onClick(view);
            return;
        }

        ProjectInfo projectInfo = ProjectDatabase.getInstance().getLastFileInfo();
        if (null == projectInfo) {
            return;
        }

        Intent intent = new Intent();
        intent.setClass(this, ProjectFileCreateActivity.class);
        // The name is taken from the header text, so an empty caption is sent as the default name
        // shown there.
        intent.putExtra("FileName", getTextById(R.id.textView_FileName));
        intent.putExtra("FileRemark", projectInfo.owner);
        intent.putExtra("CreateTime", projectInfo.comment);

        startActivityForResult(intent, R.id.linearLayout_FileParam);
    }

    // 分享项目文件
    @Override
    public void onItemShare() {
        int position = selectionManager.getSelectedPosition();
        if (position < 0) {
            return;
        }

        ProjectInfo projectInfo = (ProjectInfo) selectionManager.getItem(position);
        if (null == projectInfo) {
            return;
        }

        Intent intent = new Intent();
        intent.setClass(this, ShareDataUploadActivity.class);

        intent.putExtra(
                "ShareFunctionType", FunctionType.TYPE_FUNCTION_PROJECT_FILE.getCode());
        String shareFilePath = projectInfo.path;

        intent.putExtra("ShareFilePath", shareFilePath);

        // Passes false for DeleteShareFile, so the upload screen is asked to keep the project
        // file.
        intent.putExtra("DeleteShareFile", false);

        startActivityForResult(intent, R.id.button_Share);
    }

    /**
     * The remaining grid actions do nothing on this screen.
     */
    @Override
    protected void shareItems() {
    }

    @Override
    protected void deleteItem(int position) {

    }

    @Override
    public void onItemEdit() {

    }

    @Override
    protected void deleteItems(ArrayList<Integer> positionList) {

    }

    @Override
    protected void exportItems() {

    }

    @Override
    protected void confirmSelection() {

    }

    @Override
    protected void toggleBatchMode() {

    }
}
