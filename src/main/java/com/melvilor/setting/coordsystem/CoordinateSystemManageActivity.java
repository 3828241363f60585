/*
 * Lists the stored coordinate systems in a grid and sends user actions to the editor, template,
 * import, download and share screens, then applies their results back to CoordinateSystemManager.
 * With the NewProject extra, a made-up RTCM entry with id -1 is put first, and headerOffset turns
 * list positions into manager indexes. Opening an item first makes sure its grid and geoid files
 * exist locally and downloads missing ones through FileDownloader. Transfer callbacks post
 * messages to messageHandler, which updates the waiting overlay and reopens the pending item once
 * a file is saved. User parameters are saved in finish.
 */
package com.melvilor.setting.coordsystem;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonGridBaseActivity;
import com.melvilor.base.TextFileAccess;
import com.melvilor.base.TextUtil;
import com.melvilor.base.custom.CoordinateSystemListAdapter;
import com.melvilor.base.widget.CustomWaittingLayout;
import com.melvilor.cloud.FileDownloadManageActivity;
import com.melvilor.cloud.FunctionType;
import com.melvilor.cloud.ShareDataUploadActivity;
import com.melvilor.coordconvert.tagCoordinateSystemParameter;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.format.DataFormatImportActivityV2;
import com.melvilor.project.format.DataFormatImportActivityV2;
import com.melvilor.software.settings.SystemConfig;

import app.device.link.ConnectListener;
import app.advert.ShareCodeReceiver;
import app.advert.TransferListener;

import java.io.File;
import java.util.ArrayList;

public class CoordinateSystemManageActivity extends CommonGridBaseActivity implements TransferListener
{
    /**
     * Number of made-up rows before the manager's entries: 0, or 1 in NewProject mode. For
     * example, list position 3 with offset 1 is manager index 2.
     */
    private int headerOffset = 0;
    
    /**
     * Backing list handed to the adapter. loadCoordinateSystems clears and refills this same
     * instance, so the adapter keeps seeing it.
     */
    private ArrayList<tagCoordinateSystemParameter>  parameterList = new ArrayList<tagCoordinateSystemParameter>();

    /**
     * Created on the first download, reused after that, and cancelled in finish.
     */
    private FileDownloader downloader = null; 
    
    /**
     * Transfer progress is packed into a Bundle and posted as message 1, so the label is changed
     * by messageHandler and not on the calling thread.
     */
    @Override
    public void onProgress(String fileName, int progress)
    {
        Bundle bundle = new Bundle();
        bundle.putString("fileName", fileName);
        bundle.putInt("progress", progress);
        
        Message message = new Message();
        message.what = 1;
        message.setData(bundle);

        if (null != messageHandler)
        {
            messageHandler.sendMessage(message);
        }
    }

    
    /**
     * List position whose opening waits for a download, or -1 when none. openItem sets it,
     * messages 0 and 3 reset it, and message 2 uses it.
     */
    private int pendingIndex = -1;

    /**
     * Posts message 2. The share code is stored under "fileName", but the handler reads neither
     * value for this message.
     */
    @Override
    public void onSaved(String strFilePathName, String strShareCode)
    {
        Bundle bundle = new Bundle();
        bundle.putString("filePathName", strFilePathName);
        bundle.putString("fileName", strShareCode);
        
        Message message = new Message();
        message.what = 2;
        message.setData(bundle);

        if (null != messageHandler)
        {
            messageHandler.sendMessage(message);
        }
    }
            
    /**
     * Failure and abort (next method) both post message 3, which drops the pending item and hides
     * the waiting overlay.
     */
    @Override
    public void onFail()
    {
        this.messageHandler.sendEmptyMessage(3);
    }

    @Override
    public void onAbort()
    {
        this.messageHandler.sendEmptyMessage(3);
    }
    
    /**
     * Message codes: 0 = connection failed (prompt shown), 1 = progress label, 2 = file saved, 3 =
     * failed, aborted or cancelled by the user.
     */
    private Handler messageHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case 0:
                pendingIndex = -1;
                setWaitingVisible(false);
                clearTextById(R.string.string_prompt_connect_failed);
                break;
            case 1:
                ((CustomWaittingLayout)findViewById(R.id.waittingLayout)).setLabel(TextUtil.format2("%s[%d%s]", msg.getData().getString("fileName"), msg.getData().getInt("progress"), "%"));
                break;
            case 2:
                setWaitingVisible(false);
                // Calls openItem again, so both files are checked anew: a second missing file
                // starts another download, otherwise the item is returned or edited.
                openItem(pendingIndex);  
                break;
            case 3:
                pendingIndex = -1;
                setWaitingVisible(false); 
                break;
            default:
                break;
            }
        }
    };

	/**
	 * Download client whose only change is the server host and port set in initServer.
	 */
	class FileDownloader extends ShareCodeReceiver
    {
        @Override
        protected void initServer()
        {
            host = new String(new byte[]{102, 105, 108, 101, 115, 46, 101, 120, 97, 109, 112, 108, 101}, 0, 13);
            port = 5060;
        }
    }
	
    /**
     * Returns false without downloading when the path has no '/', and openItem then goes on as if
     * the file were present. Otherwise it splits the path at the last '/': "/data/geoid/egm.bin"
     * gives folder "/data/geoid" and name "egm.bin". It requests the name under "assets" into that
     * folder and shows the waiting overlay.
     */
    private boolean downloadFileFromAssets(String strFilePathName)
    {
        if (strFilePathName.indexOf('/') < 0)
        {
            return false;
        }
        
        // Listeners are set up only once. A failed connection posts message 0; a lost connection
        // is ignored.
        if (downloader == null)
        {
            downloader = new FileDownloader();
            
            downloader.setStatusListener(new ConnectListener()
            {
                
                @Override
                public void onResult(boolean bSuccess)
                {
                    if (!bSuccess)
                    {
                        messageHandler.sendEmptyMessage(0);
                    }
                }
                
                @Override
                public void onConnectionLost()
                {
                }
            });

            downloader.setListener(this);
        }

        String strFolder = strFilePathName.substring(0, strFilePathName.lastIndexOf('/'));
        String strFileName = strFilePathName.substring(strFilePathName.lastIndexOf('/') + 1);
            
        downloader.startDownload(TextUtil.format2("%s/%s", "assets", strFileName), strFolder, strFileName, false);
    
        ((CustomWaittingLayout)findViewById(R.id.waittingLayout)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                downloader.cancel();
                
                messageHandler.sendEmptyMessage(3);
            }
        });

        setWaitingVisible(true);

        return true;
    }

    /**
     * Rebuilds parameterList from the manager. In NewProject mode an RTCM row with id -1 goes
     * first and headerOffset becomes 1. Selection is cleared because positions may have shifted.
     */
    private void loadCoordinateSystems()
    {
        ArrayList<tagCoordinateSystemParameter> coordSystemList = CoordinateSystemManager.getInstance().getAllParameters();
        parameterList.clear();

        if (getIntent().getBooleanExtra("NewProject", false))
        {
            headerOffset = 1;

            tagCoordinateSystemParameter coordinateSystemItem = new tagCoordinateSystemParameter();
            coordinateSystemItem.setId(-1);
            coordinateSystemItem.setName(AppHelper.getStringById(R.string.string_coordinate_system_type_rtcm1021_1027));

            parameterList.add(coordinateSystemItem);
        }
        parameterList.addAll(coordSystemList);

        selectionManager.setSelectedPosition(-1);
    }

    /**
     * Reuses the shared buttons: Export becomes Download and is hidden in Chinese, OK becomes
     * Template. If the adapter cannot be built, the method returns before attaching it or loading
     * data.
     */
    @Override
    protected void setupAdapter()
    {
        setTitleText(getString(R.string.string_common_coord_system_manage));

        setTextById(R.id.button_Export, getString(R.string.button_download));
        setTextById(R.id.button_OK, getString(R.string.button_template));
        setVisibilityById(R.id.button_Import, View.VISIBLE);
        setVisibilityById(R.id.button_Export, AppHelper.isChineseLanguage() ? View.GONE : View.VISIBLE);

        try
        {
            if (null == selectionManager)
            {
                selectionManager = new CoordinateSystemListAdapter(this, this, parameterList);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            
            return;
        }
        gridView.setAdapter(selectionManager);
        
        loadCoordinateSystems();
    }

    /**
     * The new entry comes back in onActivityResult under button_Add.
     */
    @Override
    protected void onAddItem()
    {
        Intent intent = new Intent(this, EditCoordinateSystemActivity.class);
        intent.putExtra("CoordSystemLibrary", true);
        this.startActivityForResult(intent, R.id.button_Add);
    }

    /**
     * Subtracts headerOffset so the made-up RTCM row is not counted against manager indexes.
     */
    @Override
    protected void deleteItem(int nPosition)
    {
        CoordinateSystemManager.getInstance().removeParameter(nPosition - headerOffset);

        loadCoordinateSystems();
    }

    /**
     * Sends the manager index as "Position" along with the serialized entry. Selection is cleared
     * before launch. The RTCM row at position 0 with offset 1 gives Position -1, which
     * onActivityResult treats as a pick for a new project.
     */
    @Override
    public void onItemEdit()
    {
        int nPosition = selectionManager.getSelectedPosition();
        if (nPosition < 0)
        {
            return;
        }

        tagCoordinateSystemParameter coordinateSystemItem = (tagCoordinateSystemParameter) selectionManager.getItem(nPosition);

        selectionManager.setSelectedPosition(-1);
        
        Intent intent = new Intent(this, EditCoordinateSystemActivity.class);
        intent.putExtra("Position", nPosition - headerOffset);
        intent.putExtra("CoordinateSystemParameter", coordinateSystemItem.toString());
        intent.putExtra("CoordSystemLibrary", true);
        this.startActivityForResult(intent, R.id.button_Edit);
    }

    /**
     * Walks backward so that, for indexes in ascending order, each removal does not shift those
     * still to remove. Only entries with id 0x0100 (256) or more are removed; the RTCM row (id -1)
     * and lower ids are kept. Example: id 12 stays, id 300 goes.
     */
    @Override
    protected void deleteItems(ArrayList<Integer> nIndexlist)
    {
        for (int ii = nIndexlist.size() - 1; ii >= 0; ii--)
        {
            tagCoordinateSystemParameter coordinateSystemItem = (tagCoordinateSystemParameter) selectionManager.getItem(nIndexlist.get(ii));
            if (coordinateSystemItem.getId() >= 0x0100)
            {
                CoordinateSystemManager.getInstance().removeParameter(nIndexlist.get(ii) - headerOffset);
            }
        }
        
        loadCoordinateSystems();
    }
    
    /**
     * Stops any running download, then saves user parameters before the activity closes.
     */
    @Override
    public void finish()
    {
        if (downloader != null)
        {
            downloader.cancel();
        }
        
        CoordinateSystemManager.getInstance().saveUserParameters();

        super.finish();
    }

    /**
     * Opens the download manager for the "coord_system" server folder, saving into the project's
     * import path.
     */
    @Override
    protected void exportItems()
    {
        Intent intent = new Intent(this, FileDownloadManageActivity.class);
        intent.putExtra("FileSavePath", ProjectManager.getInstance().getImportPath());
        intent.putExtra("ServerFilePath", "coord_system");

        // 启动Activity
        this.startActivityForResult(intent, R.id.button_Download);
    }

    /**
     * Passes the coordinate system import format code; the chosen file and format come back under
     * button_Import.
     */
    @Override
    protected void importItems()
    {
        // 导入文件
        Intent intent = new Intent();
        intent.putExtra("DataFormatType", com.melvilor.project.format.CoordSystemImportFormat.getInstance().getFormatType().getCode());

        if (AppHelper.getConfig().getSoftwareExpireDate())
        {
            intent.setClass(this, DataFormatImportActivityV2.class);
        }
        else
        {
            intent.setClass(this, DataFormatImportActivityV2.class);
        }
        startActivityForResult(intent, R.id.button_Import);
    }

    /**
     * The OK button, labelled Template, opens the template picker; its result is handled under
     * button_Select.
     */
    @Override
    protected void confirmSelection()
    {
        Intent intent = new Intent(this, CoordinateSystemTemplateActivity.class);
        startActivityForResult(intent, R.id.button_Select);
    }

    /**
     * Toggles the configured coordinate system by id. Tapping the entry already configured clears
     * it to -1; any other entry stores its id; a negative position stores -1. Example: config 300,
     * tap id 300 gives -1, tap id 12 gives 12. The setting is saved at once and the grid redrawn
     * to show it.
     */
    @Override
    protected void selectPosition(int nPosition)
    {
        super.selectPosition(nPosition);

        int nSysID = -1;
        if (nPosition >= 0)
        {
            tagCoordinateSystemParameter coordinateSystemItem = (tagCoordinateSystemParameter) selectionManager.getItem(nPosition);
            nSysID = coordinateSystemItem.getId();
        }

        if (SystemConfig.getInstance().getCoordinateSystemIndex() == nSysID)
        {
            SystemConfig.getInstance().setCoordinateSystemIndex(-1);
        }
        else
        {
            SystemConfig.getInstance().setCoordinateSystemIndex(nSysID);
        }

        SystemConfig.getInstance().saveConfig();

        selectionManager.notifyDataSetChanged();
    }

    /**
     * Checks the horizontal grid file, then the geoid file. When one is missing and a download
     * starts, the position is kept in pendingIndex and the method returns; message 2 calls it
     * again after the save.
     */
    @Override
    public void openItem(int nPosition)
    {
        if (nPosition < 0)
        {
            return;
        }

        tagCoordinateSystemParameter coordinateSystemItem = (tagCoordinateSystemParameter) selectionManager.getItem(nPosition);

        // 如果网格文件不存在, 则下载
        if (!coordinateSystemItem.getHorizontalParameter().getGridFile().isEmpty())
        {
            File file = new File(coordinateSystemItem.getHorizontalParameter().getGridFile());
            if (!file.exists())
            {
                if (downloadFileFromAssets(coordinateSystemItem.getHorizontalParameter().getGridFile()))
                {
                    pendingIndex = nPosition;
                    
                    return;
                }
            }
        }

        // 如果网格文件不存在, 则下载
        if (!coordinateSystemItem.getVerticalParameter().getGeoidFile().isEmpty())
        {
            File file = new File(coordinateSystemItem.getVerticalParameter().getGeoidFile());
            if (!file.exists())
            {
                if (downloadFileFromAssets(coordinateSystemItem.getVerticalParameter().getGeoidFile()))
                {
                    pendingIndex = nPosition;
                    
                    return;
                }
            }
        }

        // New project: the RTCM row returns the RTCM type. Other entries return the local type
        // with the parameters, except in Chinese, where the editor opens without "Position"; its
        // result then comes back with -1 and is returned from onActivityResult.
        if (getIntent().getBooleanExtra("NewProject", false))
        {
            if (coordinateSystemItem.getId() < 0)
            {
                Intent intent = new Intent();
                intent.putExtra("CoordinateSystemType", SystemType.SYSTEM_TYPE_RTCM.getCode());
                this.setResult(998, intent);
                finish();
            }
            else
            {
                if (!AppHelper.isChineseLanguage())
                {
                    Intent intent = new Intent();
                    intent.putExtra("CoordinateSystemType", SystemType.SYSTEM_TYPE_LOCAL.getCode());
                    intent.putExtra("CoordinateSystemParameter", coordinateSystemItem.toString());
                    this.setResult(998, intent);
                    finish();
                }
                else
                {
                    Intent intent = new Intent(this, EditCoordinateSystemActivity.class);
                    intent.putExtra("CoordinateSystemParameter", coordinateSystemItem.toString());
                    intent.putExtra("CoordSystemLibrary", true);

                    this.startActivityForResult(intent, R.id.button_Edit);
                }
            }
        }
        else
        {
            // Outside NewProject mode, only the manager index is returned; e.g. position 2 with
            // offset 0 gives SelectIndex 2.
            Intent intent = new Intent();
            intent.putExtra("SelectIndex", nPosition - headerOffset);
            this.setResult(998, intent);
            finish();
        }
    }

    @Override
    protected void toggleBatchMode()
    {
        
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the lower 16 bits are compared, so request code 0x100DD also matches 221. That case
        // only reloads the list and skips result handling.
        int nRequstCode = 0xFFFF & requestCode;
        if (nRequstCode == 221)
        {
            loadCoordinateSystems();
            return;
        }

        // Results other than 998 are ignored.
        if (998 == resultCode)
        {
            // add item
            if (R.id.button_Add == requestCode && data != null)
            {
                String strItem = data.getStringExtra("CoordinateSystemParameter");
                if (strItem != null && !strItem.isEmpty())
                {
                    tagCoordinateSystemParameter coordinateSystemItem = new tagCoordinateSystemParameter();
                    coordinateSystemItem.fromString(strItem);

                    CoordinateSystemManager.getInstance().addParameter(coordinateSystemItem);

                    loadCoordinateSystems();
                }
            }
            // edit item
            else if (R.id.button_Edit == requestCode)
            {
                String strItem = data.getStringExtra("CoordinateSystemParameter");
                if (strItem != null && !strItem.isEmpty())
                {
                    tagCoordinateSystemParameter coordinateSystemItem = new tagCoordinateSystemParameter();
                    coordinateSystemItem.fromString(strItem);

                    // Position >= 0 replaces that manager entry. Position -1 comes from an editor
                    // opened for a new project, and the edited parameters are then returned as a
                    // local system.
                    int nPosition = data.getIntExtra("Position", -1);

                    if (nPosition >= 0)
                    {
                        CoordinateSystemManager.getInstance().setParameter(nPosition, coordinateSystemItem);
                        loadCoordinateSystems();
                    }
                    else
                    {
                        Intent intent = new Intent();
                        intent.putExtra("CoordinateSystemType", SystemType.SYSTEM_TYPE_LOCAL.getCode());
                        intent.putExtra("CoordinateSystemParameter", strItem);
                        this.setResult(998, intent);
                        finish();
                    }
                }

            }
            // import file
            else if (R.id.button_Import == requestCode && data != null)
            {
                int nFormatID = data.getIntExtra("FormatKeyId", -1);
                String strPathName = data.getStringExtra("RootPath");
                // A missing file ends handling silently. The import runs on this thread between
                // showing and hiding the waiting overlay.
                File fileLocal = new File(strPathName);
                if (!fileLocal.exists())
                {
                    return;
                }

                setWaitingVisible(true);
                if (com.melvilor.project.format.CoordSystemImportFormat.getInstance().importFile(nFormatID, strPathName))
                {
                    loadCoordinateSystems();

                    clearTextById(R.string.string_prompt_import_file_succeed);
                }
                else
                {
                    clearTextById(R.string.note_import_fail);
                }
                setWaitingVisible(false);
            }
            else if (R.id.button_Select == requestCode && data != null)
            {
                tagCoordinateSystemParameter coordinateSystemItem = new tagCoordinateSystemParameter();
                coordinateSystemItem.fromString(data.getStringExtra("CoordinateSystemParameter"));

                CoordinateSystemTemplate.applyKrovakGridFiles(coordinateSystemItem);
                
                // Longitudes over 180 are moved into the negative range: 270 becomes -90.
                if (coordinateSystemItem.getProjectParameter().getCentralMeridian() > 180)
                {
                    coordinateSystemItem.getProjectParameter().setCentralMeridian(coordinateSystemItem.getProjectParameter().getCentralMeridian() - 360);
                }

                // add item
                CoordinateSystemManager.getInstance().addParameter(coordinateSystemItem);

                loadCoordinateSystems();

                // Opens the last row of the reloaded list, which runs the same file check and
                // result path as a tap.
                openItem(parameterList.size() - 1);
            }
        }
    }

    @Override
    protected void shareItems()
    {

    }

    /**
     * Content longer than 256 characters is written to a cache file named by its MD5 hex, and that
     * path is sent with empty content. If the file cannot be opened, the content goes inline with
     * no path. Example: a 300-character entry is shared as a file.
     */
    @Override
    public void onItemShare()
    {
        int nPosition = selectionManager.getSelectedPosition();
        if (nPosition < 0)
        {
            return;
        }

        tagCoordinateSystemParameter coordinateSystemItem = (tagCoordinateSystemParameter) selectionManager.getItem(nPosition);

        String strItem = coordinateSystemItem.toString();

        String strShareFileName = "";
        if (strItem.length() > 256)
        {
            strShareFileName = TextUtil.format2("%s/%s", ProjectManager.getInstance().getCachePath(), TextUtil.md5Hex(strItem));

            TextFileAccess file = new TextFileAccess(strShareFileName);

            if (file.openForWrite())
            {
                file.writeString(strItem);
                file.closeStreams();
                strItem = "";
            }
            else
            {
                strShareFileName = "";
            }
        }

        Intent intent = new Intent();
        intent.setClass(this, ShareDataUploadActivity.class);
        intent.putExtra("ShareFunctionType", FunctionType.TYPE_FUNCTION_COORDINATE_SYSTEM_ITEM.getCode());
        intent.putExtra("ShareContent", strItem);
        if (strShareFileName.length() > 0)
        {
            intent.putExtra("ShareFilePath", strShareFileName);
        }

        this.startActivityForResult(intent, R.id.button_Share);
    }
}
