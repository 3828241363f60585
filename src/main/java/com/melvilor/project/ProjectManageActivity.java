/*
 * Shows the list of stored projects from ProjectManager, filtered by the search box, with the
 * currently opened project shown apart in a header panel, and lets the user open, create, delete,
 * import (.job, .zip, .bak), sort and share projects. Slow work runs on plain worker threads,
 * which report back to the UI-thread handler with a message code: 2 for an opened or restored
 * project, 3 for failure, 4 for a ready share archive and 1 to close. An opened project first
 * passes the optional coordinate-system password check, then openCurrentProject saves the import
 * folder and reloads the GIS, stakeout, CAD and railway data before the screen closes.
 */
package com.melvilor.project;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alpha.surpro.R;
import app.gis.layer.GisLayerManager;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonGridBaseActivity;
import com.melvilor.base.CustomInputActivity;
import com.melvilor.base.StorageUtils;
import com.melvilor.base.TextUtil;
import com.melvilor.base.custom.FileSelectActivity;
import com.melvilor.base.custom.ProjectListAdapter;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.cloud.FunctionType;
import com.melvilor.cloud.ShareDataUploadActivity;
import com.melvilor.project.backup.ProjectBackup;
import com.melvilor.project.data.CadDataManager;
import com.melvilor.project.data.StakeoutPointManager;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.railway.RailwayManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ProjectManageActivity extends CommonGridBaseActivity implements View.OnClickListener {
    /**
     * Backing list handed to ProjectListAdapter; refreshProjectList clears and refills this same
     * instance rather than assigning a new list, so the reference given to the adapter stays
     * valid.
     */
    private ArrayList<FileEntry>             projectList               = new ArrayList<FileEntry>();

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {                
            super.handleMessage(msg);
            switch (msg.what) 
            {
            // Sent once the project data reload finishes; the input view is hidden first because
            // the overridden finish() would otherwise only hide it and leave the screen open.
            case 1:
                setWaitingVisible(false);
                setVisibilityById(R.id.inputViewCustom, View.GONE);
                finish();
                break;
            // Sent after a project was opened, unzipped or restored successfully; encrypted
            // coordinate-system parameters need the password dialog before the data reload,
            // otherwise it reloads at once.
            case 2:
                setWaitingVisible(false);
                setVisibilityById(R.id.inputViewCustom, View.GONE);
                
                if (ProjectManager.getInstance().isCoordinateSystemParEncrypt())
                {
                    showPasswordDialog();
                }
                else
                {
                    openCurrentProject();
                }
                break;
            // Sent when opening or importing fails; only the prompt is shown and the screen stays
            // open.
            case 3:
                clearTextById(R.string.string_prompt_project_open_failed);
                setWaitingVisible(false);
                break;
            // Sent by onItemShare with the path of the freshly zipped project folder in the
            // message bundle.
            case 4:
                setWaitingVisible(false);
                
                    Intent intent = new Intent();                    
                intent.setClass(ProjectManageActivity.this, ShareDataUploadActivity.class);
                intent.putExtra("ShareFunctionType", FunctionType.TYPE_FUNCTION_FILE_PROJECT.getCode());
                intent.putExtra("ShareFilePath", msg.getData().getString("ShareFilePath"));
                // The share screen is told through DeleteShareFile that the archive was made for
                // this share only.
                intent.putExtra("DeleteShareFile", true);
                ProjectManageActivity.this.startActivityForResult(intent, R.id.button_Share);
                break;
            default:
                break;
            }
        }
    };
    
    /**
     * Restores a .bak file into a new folder under the projects path on a worker thread, then
     * reports code 2 or 3 to the handler.
     */
    private void importBackupProject(final String backupFilePath)
    {
        setWaitingVisible(true);
        
        new Thread(new Runnable()
        {
            public void run()
            {
                String projectName = ProjectBackup.getInstance().readHeaderText(backupFilePath);
                
                // A header name is used only if it resolves to a direct child of the projects
                // folder; names such as "../x" or "a/b" are cleared so the file name is used
                // instead.
                if (!projectName.isEmpty() && !isDirectChildName(ProjectManager.getInstance().getProjectsPath(), projectName))
                {
                    projectName = "";
                }
                
                if (projectName.isEmpty())
                {
                    String tempPath = backupFilePath.replace("//", "/");
                    
                    // Example: "/sd//bak/Site.bak" becomes "/sd/bak/Site.bak", and the substring
                    // from the last '/' is "/Site.bak", leading slash included.
                    projectName = tempPath.substring(tempPath.lastIndexOf('/'));
                    
                    // Drops the last four characters, which assumes a three-letter extension such
                    // as ".bak": "/Site.bak" becomes "/Site".
                    projectName = projectName.substring(0, projectName.length() - 4);
                }
                
                String prjPath = TextUtil.format2("%s/%s", ProjectManager.getInstance().getProjectsPath(), projectName);
                
                // Append an increasing index until the project folder name is unused
                String uniqueName = projectName;
                
                // With "Site" already taken, the loop tries "Site_1", then "Site_2", and so on;
                // the suffix counter keeps rising from the base name.
                int i = 0;
                
                while (new File(prjPath).exists())
                {
                    uniqueName = TextUtil.format2("%s_%d", projectName, ++i);
                    
                    prjPath = TextUtil.format2("%s/%s", ProjectManager.getInstance().getProjectsPath(), uniqueName);
                }
                
                // The restore gets the parent folder and the unused name separately, so it writes
                // into the folder found free above.
                boolean bOK = ProjectBackup.getInstance().restoreBackup(backupFilePath, ProjectManager.getInstance().getProjectsPath(), uniqueName);
                
                handler.sendEmptyMessage(bOK ? 2 : 3);
                
            }
        }).start();
    }
    
    /**
     * Both paths are made canonical, so ".", ".." and symbolic links are resolved before the
     * compare; a name of "." gives the base itself, whose parent is not the base, so it returns
     * false.
     */
    private static boolean isDirectChildName(String parentPath, String name)
    {
        try
        {
            File base = new File(parentPath).getCanonicalFile();
            File child = new File(base, name).getCanonicalFile();
            return base.equals(child.getParentFile());
        }
        catch (IOException e)
        {
            // A path that cannot be resolved counts as not a direct child, which sends the caller
            // to the file-name fallback.
            return false;
        }
    }
    
    /**
     * Saves the projects root as the start folder for the next import, then reloads the
     * project-bound data on a worker thread and finally sends code 1, which closes the screen.
     */
    private void openCurrentProject()
    {
        //重新记录当前项目路径，下次打开选择导入项目路径时使用
        SharedPreferences settings = getSharedPreferences("SelectFilePathConfig", Activity.MODE_PRIVATE);
        
        SharedPreferences.Editor settingsEditor = settings.edit();
        // The key includes the app tag, so each app configuration keeps its own remembered folder;
        // importItems reads the same key.
        settingsEditor.putString(TextUtil.format2("SelectProjectPath_%s", AppHelper.getConfig().getAppTag()), ProjectManager.getInstance().getProjectsRoot());
        // commit() writes synchronously, so the value is stored before the reload begins.
        settingsEditor.commit();
        
        setWaitingVisible(true);
        
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // Layers are reset first, then stakeout points, CAD data and railway data are
                // reloaded from the newly opened project.
                GisLayerManager.getInstance().reset();
                
                StakeoutPointManager.getInstance().reloadFromSurvey();
                
                CadDataManager.getInstance().reloadFromDatabase();
                
                RailwayManager.getInstance().reload();
                
                handler.sendEmptyMessage(1);
            }
        }).start();
    }
    
    /**
     * Unzips an archive into a new folder named after the zip file and opens the config.job found
     * in it; on failure the new folder is deleted and code 3 is sent.
     */
    private void importZipProject(final String zipFilePath)
    {
        setWaitingVisible(true);
        
        new Thread(new Runnable()
        {
            public void run()
            {
                String tempPath = zipFilePath.replace("//", "/");
                
                String projectName = tempPath.substring(tempPath.lastIndexOf('/'));
                
                projectName = projectName.substring(0, projectName.length() - 4);
                
                String prjPath = TextUtil.format2("%s/%s", ProjectManager.getInstance().getProjectsPath(), projectName);
                
                if (new File(prjPath).exists())
                {
                    int i = 0;
                    
                    while(new File(prjPath).exists())
                    {
                        // Example: if "Site" exists, "Site_1" is tried next, then "Site_2", until
                        // a free path is found.
                        prjPath = TextUtil.format2("%s/%s_%d", ProjectManager.getInstance().getProjectsPath(), projectName, ++i);
                    }                    
                }
                
                StorageUtils.unzip(zipFilePath, prjPath);
                
                boolean bOK = false;
                
                // Accepts two layouts: config.job at the top of the archive, or inside one folder
                // named like the zip file.
                if (new File(prjPath + "/config.job").exists())
                {
                    bOK = ProjectManager.getInstance().openProject(prjPath + "/config.job");
                }
                else
                {
                    // In the nested case the inner "Site/Site" folder contents are moved up into
                    // "Site" so config.job ends up at the top of the project folder.
                    if (new File(prjPath + "/" + projectName + "/config.job").exists())
                    {
                        // 复制文件夹, 上移一层
                        StorageUtils.moveRecursive(prjPath + "/" + projectName, prjPath);
                        
                        bOK = ProjectManager.getInstance().openProject(prjPath + "/config.job");
                    }
                }
                
                // Any layout without config.job, or an open that fails, removes the extracted
                // folder so no half-imported project is left behind.
                if (!bOK)
                {
                    StorageUtils.deleteRecursive(new File(prjPath));
                }
                
                handler.sendEmptyMessage(bOK ? 2 : 3);
            }
        }).start();
    }
    
    /**
     * Opens an existing .job file on a worker thread; code 2 then runs the password check and
     * reload, code 3 shows the failure prompt.
     */
    private void openProjectFile(final String projectFilePath)
    {
        setWaitingVisible(true);
        
        new Thread(new Runnable()
        {
            public void run()
            {
                boolean bOK = ProjectManager.getInstance().openProject(projectFilePath);
                
                handler.sendEmptyMessage(bOK ? 2 : 3);
            }
        }).start();
    }
    
    /**
     * Shows the coordinate-system limit date; the dialog cannot be cancelled, and OK is the only
     * way on to openCurrentProject.
     */
    private void showCoordinateLimitDialog(String dataString)
    {
        String strMsg = TextUtil.format2("%s:%s",getString(R.string.string_coordinate_system_param_limit_date), dataString);
        
        MessageDialog msgDialog = new MessageDialog(this,
                getString(R.string.string_prompt), strMsg, 
                getString(R.string.button_ok), null);
        
        msgDialog.setCancelable(false);
        
        msgDialog.setListener(new MessageDialog.OnButtonClickListener()
        {
            
            @Override
            public void onPositiveClick(View v, DialogInterface dialog, int which)
            {
                openCurrentProject();
            }
            
            @Override
            public void onNegativeClick(View v, DialogInterface dialog, int which)
            {
            }
        });
        msgDialog.show();
    }
    
    /**
     * Asks for the coordinate-system password; Cancel still reloads the project data, while a
     * correct password goes through the device check first.
     */
    private void showPasswordDialog()
    {
        View view = getLayoutInflater().inflate(R.layout.layout_dialog_password_input, null);
        final EditText editPassword = (EditText) view.findViewById(R.id.edit_coordinate_password);
        
        MessageDialog msgDialog = new MessageDialog(this,
                view, 
                getString(R.string.string_input_password), 
                getString(R.string.button_ok), getString(R.string.button_cancel));
        
        msgDialog.setListener(new MessageDialog.OnButtonClickListener()
        {
            
            @Override
            public void onPositiveClick(View v, DialogInterface dialog, int which)
            {
                String strPSWD = editPassword.getText().toString();
                
                // On a wrong password, or a device that is not allowed, only a message is shown:
                // the dialog closes without reloading and the screen stays open.
                if (ProjectManager.getInstance().isCoordSystemValid(strPSWD))
                {
                    if (CoordSystemManager2.getInstance().isDeviceAllowed())
                    {
                        showCoordinateLimitDialog(CoordSystemManager2.getInstance().getLimitDate());
                    }
                    else
                    {
                        clearText(getString(R.string.string_limit_device_error));
                    }
                }
                else
                {
                    clearText(getString(R.string.string_password_error));
                }
            }
            
            @Override
            public void onNegativeClick(View v, DialogInterface dialog, int which)
            {
                openCurrentProject();
            }
        });
        msgDialog.show();
    }
    
    /**
     * Rebuilds the visible list from ProjectManager: when a project is open, entry 0 is taken as
     * the current project and moved to the header panel, and the rest are kept if the search text
     * is empty or occurs in their name or label.
     */
    private void refreshProjectList()
    {
        ArrayList<FileEntry> list = ProjectManager.getInstance().getProjectList();
        
        projectList.clear();
        
        FileEntry foundEntry = null;
        for(int i = 0; i < list.size(); ++i)
        {
            FileEntry entry = list.get(i);
            // This relies on ProjectManager putting the opened project first; when no project is
            // open, entry 0 is filtered like any other.
            if (i == 0 && ProjectManager.getInstance().isProjectOpened())
            {
                foundEntry = entry;
                continue;
            }
            
            String strKey = getTextById(R.id.editText_Select);
            
            // The match is a case-sensitive substring test, so "site" does not match "Site".
            if (strKey.isEmpty()
                    || entry.name.indexOf(strKey) >= 0
                    || entry.label.indexOf(strKey) >= 0)
            {
                projectList.add(entry);
            }
        }
        
        //在页面显示当前项目信息
        if (null == foundEntry)
        {
            setVisibilityById(R.id.linearLayout_ProjectParam, View.GONE);
        }
        else
        {
            TextView textView = (TextView) findViewById(R.id.textView_ProjectName);
            textView.setText(foundEntry.name);
            Paint paint = textView.getPaint(); 
            paint.setFakeBoldText(true); //设置加粗样式

            setTextById(R.id.textView_FilePath, StorageUtils.toDisplayPath(foundEntry.parentPath()));
            setTextById(R.id.textView_Operator, foundEntry.label);
            setTextById(R.id.textView_Time, foundEntry.tag);
        }
        
        // The old selection index no longer points at the same entry after filtering, so it is
        // cleared.
        selectionManager.setSelectedPosition(-1);
    }
    
    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_project_manage;
    }
    
    @Override
    protected void setupAdapter()
    {
        // Hooks up the header panel, the sort button and the search box, then fills the grid.
        setClickListenerById(R.id.linearLayout_ProjectParam, this);
        setClickListenerById(R.id.button_Sort, this);
        
        CustomInputView inputView = (CustomInputView)findViewById(R.id.inputViewCustom);
        // The custom input view is bound to the search box only once SystemConfig is ready;
        // otherwise the plain EditText is used alone.
        if (null != inputView && SystemConfig.getInstance().isReady())
        {
            bindInputView(R.id.editText_Select, inputView);
        }
        
        try
        {
        	// The adapter is built only once, so a later call reuses it with the same projectList.
        	if (selectionManager == null)
        	{
        		selectionManager = new ProjectListAdapter(this, this, projectList);
        		
        	}
        	gridView.setAdapter(selectionManager);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            
            // If the adapter fails, the search listener and the first list fill are skipped.
            return;
        }
        
        ((EditText)findViewById(R.id.editText_Select)).addTextChangedListener(new TextWatcher()
        {
            // Last search text acted on; refreshing only when the text really differs avoids
            // repeated rebuilds for edits that leave the content unchanged.
            String mBefore = "";
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }
            
            @Override
            public void afterTextChanged(Editable s)
            {
                if (!mBefore.equals(getTextById(R.id.editText_Select)))
                {
                    // 记住当前输入框内容
                    mBefore = getTextById(R.id.editText_Select);

                    refreshProjectList();
                }
            }
        });

        refreshProjectList();
    }
     
    @Override
    protected void onAddItem()
    {
        // Starts project creation; a result code of 100 for this request makes onActivityResult
        // load the new project and close.
        Intent intent = new Intent();
        intent.setClass(this, ProjectCreateActivity.class);
        startActivityForResult(intent, R.id.button_Add);
    }
    
    @Override
    public void finish()
    {
        // Acts as a back step: a visible custom input view is hidden first, and only a second call
        // really closes the screen.
        View view = findViewById(R.id.inputViewCustom);
        if (null != view && view.getVisibility() == View.VISIBLE)
        {
            view.setVisibility(View.GONE);
            
            return;
        }
        super.finish();
    }
    
    /**
     * Left empty; deletion here goes through onItemDelete with its confirmation dialog.
     */
    @Override
    protected void deleteItems(ArrayList<Integer> listIndex)
    {
        
    }
    
    @Override
    public void onItemDelete()
    {
        // Needs a selected entry; without a selection only a prompt is shown.
        FileEntry entry = (FileEntry)selectionManager.getItem(selectionManager.getSelectedPosition());
        if (null == entry)
        {
            clearTextById(R.string.string_prompt_select_item);
            return;
        }
        
        LinearLayout linearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_custom_delete_project_dialog, null);
        final CheckBox checkBox_deleteFile = (CheckBox) linearLayout.findViewById(R.id.checkBox_DeleteFile);
            
        MessageDialog msgDialog = new MessageDialog(this,
                linearLayout, 
                getString(R.string.string_prompt), 
                getString(R.string.button_yes), getString(R.string.button_no),
                false);
        
        msgDialog.setListener(new MessageDialog.OnButtonClickListener()
        {
            
            @Override
            public void onPositiveClick(View v, DialogInterface dialog, int which)
            {
                if (checkBox_deleteFile.isChecked())
                {
                    // 在删除记录前获取文件路径
                    String strFilePath = entry.filePath;
                    // The project folder is the parent of the .job file, e.g.
                    // ".../projects/Site/config.job" gives ".../projects/Site".
                    if (strFilePath.indexOf(".job") > 0 && strFilePath.lastIndexOf('/') > 0)
                    {
                        strFilePath = strFilePath.substring(0, strFilePath.lastIndexOf('/'));
                        // The folder is not deleted when it equals the projects folder itself
                        // (compared case-insensitively), which would hold every project.
                        if (!strFilePath.equalsIgnoreCase(ProjectManager.getInstance().getProjectsPath()))
                        {
                            StorageUtils.deleteRecursive(new File(strFilePath));                            
                        }
                    }
                }                
                
                // 从列表删除有效记录
                ProjectManager.getInstance().removeProjectEntry(entry.filePath);
                
                // 重新刷新显示
                refreshProjectList();
            }
            
            @Override
            public void onNegativeClick(View v, DialogInterface dialog, int which)
            {
                // Clearing the selection on No keeps a later delete or share from acting on the
                // same entry by accident.
                selectionManager.setSelectedPosition(-1);
            }
        });
        msgDialog.show();
    }
    
    @Override
    protected void importItems()
    {           
        // 自动记忆上一次输入目录路径
        SharedPreferences oSetting = getSharedPreferences("SelectFilePathConfig", Activity.MODE_PRIVATE);
        // Starts the file picker in the folder saved by openCurrentProject, or in the projects
        // root when nothing is saved yet.
        String strValue = oSetting.getString(TextUtil.format2("SelectProjectPath_%s", AppHelper.getConfig().getAppTag()), "");
        if (null == strValue || 0 >= strValue.length())
        {
            strValue = ProjectManager.getInstance().getProjectsRoot();
        }
        
        Intent intent = new Intent();                 
        intent.putExtra("RootPath", strValue);
        
        ArrayList<String> suffixFileFilter = new ArrayList<String>();
        // The filter label lists .job, .zip and .bak, the three kinds that onActivityResult tells
        // apart.
        suffixFileFilter.add(TextUtil.format2("%s(.job,.zip,.bak)", getString(R.string.label_project_file)));
        intent.putStringArrayListExtra("FileFormatList", suffixFileFilter);
        
        intent.setClass(this, FileSelectActivity.class);
        startActivityForResult(intent, R.id.button_Import);
    }    
    
    @Override
    protected void exportItems()
    {
        
    }
    
    @Override
    protected void confirmSelection()
    {
        
    }
    
    @Override
    protected void toggleBatchMode()
    {
        
    }
    
    @Override
    protected void shareItems()
    {
        
    }
    
    @Override
    public void onDataChanged()
    {
        
    }
    
    @Override
    public void openItem(int index)
    {
        // A negative index or a missing entry is ignored, so nothing is opened.
        if (index < 0)
        {
            return;
        }
        
        FileEntry entry = (FileEntry)selectionManager.getItem(index);
        if (null == entry)
        {
            return;
        }
        
        openProjectFile(entry.filePath);
    }

    @Override
    protected void deleteItem(int iIndex)
    {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A new project created with result 100 is reloaded, and super.finish() closes directly,
        // past the input-view check in the overridden finish().
        if (R.id.button_Add == requestCode && 100 == resultCode)
        {
            openCurrentProject();
            super.finish();
        }
        else if (R.id.linearLayout_ProjectParam == requestCode)
        {
            setTextById(R.id.textView_ProjectName, ProjectManager.getInstance().getOpenProjectName());
            setTextById(R.id.textView_Operator, ProjectManager.getInstance().getOperator());
        }
        else if (R.id.button_Sort == requestCode && 998 == resultCode)
        {
            // The sort screen's result index is applied to the adapter and saved as SortIndex in
            // ProjectList_Config.
            if (data == null)
            {
                return;
            }
            
            int selectedIndex = data.getIntExtra("selectedIndex", 0);

            ((ProjectListAdapter)selectionManager).sortBy(selectedIndex);
            
            // 保存排序记录
            SharedPreferences oSetting = getSharedPreferences("ProjectList_Config", Activity.MODE_PRIVATE);
            SharedPreferences.Editor oEdit = oSetting.edit();
            oEdit.putInt("SortIndex", selectedIndex);
            oEdit.commit();
        }
        else if (R.id.button_Import == requestCode && 998 == resultCode)
        {
            if (data != null)
            {
                String filePath = data.getStringExtra("RootPath");
                
                // A picked path that no longer exists is ignored.
                if (!new File(filePath).exists())
                {
                    return;
                }
                
                // The type comes from the last four characters: ".zip" unzips, ".bak" restores,
                // and any other suffix, such as ".job", is opened directly; paths of four
                // characters or fewer are ignored.
                if (filePath.length() > 4)
                {
                    String strSuffixName = filePath.substring(filePath.length() - 4);
                    
                    if (strSuffixName.equalsIgnoreCase(".zip"))
                    {
                        importZipProject(filePath);
                    }
                    else if (strSuffixName.equalsIgnoreCase(".bak"))
                    {
                        importBackupProject(filePath);
                    }
                    else
                    {
                        openProjectFile(filePath);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        // The details screen is started under this view id as request code, so its return
        // refreshes the name and operator in the header.
        case R.id.linearLayout_ProjectParam:
            Intent intent = new Intent();
            intent.setClass(this, ProjectDetailsActivity.class);
            startActivityForResult(intent, R.id.linearLayout_ProjectParam);
            break;
        case R.id.button_Sort:
            // The two sort choices are offered as a list in mode 2; the chosen index goes straight
            // to the adapter's sortBy.
            ArrayList<String> sortArray = new ArrayList<String>();
            sortArray.add(AppHelper.getStringById(R.string.label_sort_time_neg));
            sortArray.add(AppHelper.getStringById(R.string.label_sort_name_pos));

            CustomInputActivity.InputIntentBuilder inputBuilder = new CustomInputActivity.InputIntentBuilder(this);
            inputBuilder.mode(2);
            inputBuilder.valueList(sortArray);
            inputBuilder.title(getString(R.string.string_sort_type));
            inputBuilder.listener(new CustomInputActivity.ResultListener()
            {
                @Override
                public void onResult(String value, int selectedIndex)
                {
                    ((ProjectListAdapter) selectionManager).sortBy(selectedIndex);
                }
            });
            inputBuilder.show();
            break;
        default:
            super.onClick(v);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        
        // The language is applied again before the layout is re-inflated, so the new views load
        // their text in the chosen locale.
        SystemConfig.getInstance().getLanguageType().applyLocale(this);

        setContentView(getLayoutId());
        
        initViews();
    }

    @Override
    public void onItemShare()
    {
        // Sharing needs a selected entry; without one, or when the entry is missing, nothing
        // happens.
        int iIndex = selectionManager.getSelectedPosition(); 
        
        if ( iIndex < 0 )
        {
            return;
        }
        FileEntry entry = (FileEntry)selectionManager.getItem(iIndex);
        if (null == entry)
        {
            return;
        }
        
        String tempPath = entry.filePath.replace("//", "/");

        // The project folder is the parent of the .job path, e.g. "/p/projects/Site/config.job"
        // gives "/p/projects/Site".
        final String projectFolder = tempPath.substring(0, tempPath.lastIndexOf('/'));

        // 压缩整个项目目录
        setWaitingVisible(true);
        new Thread(new Runnable()


    {
        public void run()
        {
            // 压缩整个项目目录
            String strZipPath = projectFolder + ".zip";
            
            StorageUtils.zipFolder(projectFolder, strZipPath);
            
            Message msg = new Message();
            Bundle b = new Bundle();
            b.putString("ShareFilePath", strZipPath);
            // Code 4 makes the handler start the share screen with this path.
            msg.what = 4;
            msg.setData(b);
            handler.sendMessage(msg);
        }
    }

    ).start( );
    }
}
