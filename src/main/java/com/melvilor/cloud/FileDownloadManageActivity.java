/*
 * Lets the user browse a remote folder tree and download files from it; a downloaded geoid, grid
 * or coordinate-system file is then registered or imported locally. The file list comes back as a
 * "|"-separated title event, which fills fileItems and refreshes the grid. UI work, including a
 * one-second timeout tick for list requests, runs through messageHandler; the transfer callbacks
 * post to it as messages. pathSegments holds the current subfolder path and is joined to the
 * ServerFilePath extra for both list requests and downloads. One downloader serves both listing
 * and downloading and is cancelled when a listing completes, fails or the screen finishes.
 */
package com.melvilor.cloud;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.CommonGridEventBaseActivity;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextUtil;
import com.melvilor.base.custom.FileItem;
import com.melvilor.base.custom.FileItemAdapter;
import com.melvilor.base.widget.CustomLabelLayout;
import com.melvilor.base.widget.CustomWaittingLayout;
import com.melvilor.coordconvert.CGeoidFileConvert;
import com.melvilor.coordconvert.CGridFileConvert;
import com.melvilor.project.ProjectManager;
import com.melvilor.setting.coordsystem.CoordinateSystemManager;
import com.melvilor.project.format.FormatType;
import com.melvilor.project.format.GeoidFileFormat;
import com.melvilor.project.format.GridFileFormat;
import com.melvilor.setting.coordsystem.CoordSystemChoice;
import com.melvilor.setting.coordsystem.GeoidFileStore;
import com.melvilor.setting.coordsystem.GridFileStore;

import app.advert.ResultCode;
import app.advert.ShareCodeReceiver;
import app.advert.TransferListener;
import app.device.link.ConnectListener;
import app.event.TitleEvent;

import java.io.File;
import java.util.ArrayList;

/**
 * 文件下载管理
 */
public class FileDownloadManageActivity extends CommonGridEventBaseActivity implements TransferListener
{
    /**
     * Folder names entered below the server root, outermost first; onFolderClick pushes and
     * goUpDirectory pops.
     */
    private ArrayList<String> pathSegments = new ArrayList<>();
    /**
     * Local folder for downloads, copied into each listed FileItem; setupAdapter falls back to the
     * project cache path when the FileSavePath extra is missing or empty.
     */
    private String saveDirectory = "";
    /**
     * Shared by file-list requests and file downloads; the transfer listener is cleared before
     * each list request and set again in openItem.
     */
    private ShareCodeReceiver downloader = new ShareCodeReceiver();

    /**
     * The title holds: result code, total record count, fields per record, then the records; each
     * record is a leading field followed by name and size. For "0|2|2|1|a.txt|10|2|b.txt|20" (9
     * fields, rowPerRecord 2) records start at 3 and 6, and 9 stops the loop because 9 + 2 > 9.
     */
    public void onEventMainThread(TitleEvent event)
    {
        if (event == null)
            return;

        StringSplitter stringSplitter = new StringSplitter();

        int iResultNumber = stringSplitter.split(event.getTitle(), "\\|");

        // A failed result ends the wait like a timeout: cancel, hide the waiting layer and show
        // the failure prompt.
        if (ResultCode.fromCode(stringSplitter.getInt(0)) != ResultCode.SUCCESS)
        {
            messageHandler.sendEmptyMessage(GET_FILE_LIST_FAILED);
            return;
        }

        int theNumberOfRecords   = stringSplitter.getInt(1);
        int rowPerRecord         = stringSplitter.getInt(2);

        // A fresh list clears old entries when at most one record is expected or the first
        // record's leading field is 1; otherwise records are appended to the previous batch.
        if (theNumberOfRecords <= 1 || stringSplitter.getInt(3) == 1)
        {
            fileItems.clear();
        }
        for (int index = 3; index + rowPerRecord <= iResultNumber; index += (rowPerRecord + 1))
        {
            FileItem fileItem = new FileItem();
            // The local save folder, not the remote one, so openItem downloads into saveDirectory.
            fileItem.directory = saveDirectory;
            fileItem.name = stringSplitter.getString(index + 1);
            fileItem.size = stringSplitter.getDouble(index + 2);

            fileItems.add(fileItem);
        }

        // 更新数据显示
        messageHandler.sendEmptyMessage(UPDATE_GRID_VIEW);

        // Once every expected record has arrived, message 0 stops the timeout tick and hides the
        // waiting layer.
        if (fileItems.size() == theNumberOfRecords)
        {
            messageHandler.sendEmptyMessage(0);
        }
    }

    @Override
    protected void onPreInit()
    {

    }

    @Override
    protected void onPostInit(int initResult)
    {

    }

    private ArrayList<FileItem> fileItems = new ArrayList<>();
    /**
     * Seconds since the current list request; -1 means no request is pending and makes the next
     * WAIT_TIME_OUT tick a no-op.
     */
    private int waitSeconds = -1;

    private static final int GET_FILE_LIST_BEGIN = 4;
    private static final int GET_FILE_LIST_FAILED = 1;
    private static final int WAIT_TIME_OUT = 5;
    private static final int UPDATE_GRID_VIEW = 3;
    private static final int UPDATE_PROGRESS_VALUE = 6;
    private static final int DOWNLOAD_FILE_FAILED = 7;
    private static final int DOWNLOAD_FILE_SUCCESS = 8;

    /**
     * Created on the activity's thread, so every handled message touches views on that thread.
     * Besides the named codes, 0 means the listing is complete and 2 means the connection failed.
     */
    private Handler messageHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case WAIT_TIME_OUT:
                    // Ticks start at 0 and fire immediately, then each second: 1, 2, … 6, so
                    // failure is reported about five seconds after the request unless a completion
                    // or failure resets waitSeconds to -1 first.
                    if (waitSeconds >= 0)
                    {
                        ++waitSeconds;

                        if (waitSeconds > 5)
                        {
                            // 表明是超时处理
                            sendEmptyMessage(GET_FILE_LIST_FAILED);
                        }
                        else
                        {
                            sendEmptyMessageDelayed(WAIT_TIME_OUT, 1000);
                        }
                    }
                    break;

                case GET_FILE_LIST_FAILED:
                    waitSeconds = -1;
                    // The pending list request is dropped so a late reply does not land in the
                    // stale view.
                    downloader.cancel();
                    setWaitingVisible(false);
                    showPromptById(R.string.string_prompt_message_get_failed);
                    break;

                case DOWNLOAD_FILE_FAILED:      // 下载失败
                    setWaitingVisible(false);
                    selectionManager.notifyDataSetChanged();
                    break;

                case 0:
                    waitSeconds = -1;
                    downloader.cancel();
                    setWaitingVisible(false);
                    break;

                case 2:
                    waitSeconds = -1;
                    setWaitingVisible(false);
                    showPromptById(R.string.string_prompt_connect_failed);
                    break;

                case UPDATE_GRID_VIEW:
                    selectionManager.notifyDataSetChanged();
                    break;
                case UPDATE_PROGRESS_VALUE:
                {
                    // Progress arrives as a bundle int; for 42 the label reads the downloading
                    // text followed by "42%".
                    CustomWaittingLayout customWaittingLayout = (CustomWaittingLayout) findViewById(R.id.waittingLayout);

                    int progress = msg.getData().getInt("progress");

                    customWaittingLayout.setLabel(TextUtil.format2("%s%d%s", getString(R.string.toast_downloading), progress, "%"));
                }
                    break;

                case GET_FILE_LIST_BEGIN:
                {
                    // Listener is detached so transfer callbacks are not taken during listing;
                    // openItem sets it again before downloading.
                    downloader.setListener(null);

                    CustomLabelLayout customLabelLayout = findViewById(R.id.labelList);
                    customLabelLayout.setRightBackground(R.drawable.icon_file_goto);

                    // The up button only acts when inside a subfolder; at the root its click
                    // listener is removed.
                    customLabelLayout.setOnRightClickListener(pathSegments.size() > 0 ? new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            goUpDirectory();
                        }
                    } : null);

                    // Remote path is the server root plus each segment, e.g. root "geoid" with
                    // segments a and b gives "geoid/a/b".
                    String remoteDirectory = getIntent().getStringExtra("ServerFilePath");
                    for (int index = 0; index < pathSegments.size(); ++index)
                    {
                        remoteDirectory += TextUtil.format2("/%s", pathSegments.get(index));
                    }

                    downloader.requestFileList(3, remoteDirectory);

                    waitSeconds = 0;
                    // Earlier ticks are removed so only one timeout chain runs per request.
                    messageHandler.removeMessages(WAIT_TIME_OUT);
                    messageHandler.sendEmptyMessage(WAIT_TIME_OUT);
                }
                break;

                case DOWNLOAD_FILE_SUCCESS:        // 下载成功
                {
                    setWaitingVisible(false);
                    selectionManager.notifyDataSetChanged();

                    downloader.cancel();
                    String filePathName = msg.getData().getString("filePathName");

                    // The ServerFilePath extra picks what to do with the saved file; "geoid",
                    // "grid" and "coord_system" are handled, and any other value only refreshes
                    // the view.
                    if ("geoid".equalsIgnoreCase(getIntent().getStringExtra("ServerFilePath")))
                    {
                        //添加到大地水准文件列表中
                        CoordSystemChoice confile = GeoidFileStore.getInstance().find(filePathName);
                        if (confile != null)
                        {
                            // Already registered: returning here skips loading and saving again.
                            return;
                        }

                        String fileTitle = (new File(filePathName)).getName();
                        // Title is the name up to the first dot, but a leading dot is kept, e.g.
                        // "egm.08.ggf" gives "egm" while ".ggf" stays whole.
                        if (fileTitle.indexOf('.') > 0)
                            fileTitle = fileTitle.substring(0, fileTitle.indexOf('.'));

                        CGeoidFileConvert gfgC = new CGeoidFileConvert();
                        if (gfgC.loadFile(filePathName))
                        {
                            int index = filePathName.length() - 4;
                            // Takes the last four characters as the extension, so only
                            // three-letter extensions such as ".gtx" match the list below.
                            String suffixName = filePathName.substring(index);

                            CoordSystemChoice coordSystemOption = new CoordSystemChoice();
                            coordSystemOption.displayName = fileTitle;

                            if (suffixName.equalsIgnoreCase(".ggf") || suffixName.equalsIgnoreCase(".ugf") || suffixName.equalsIgnoreCase(".sgf")
                                    || suffixName.equalsIgnoreCase(".grd") || suffixName.equalsIgnoreCase(".gtx") || suffixName.equalsIgnoreCase(".gff"))
                            {
                                // 文件路径在工作文件夹内，转换成大地水准文件路径
                                if (0 == filePathName.indexOf(GeoidFileFormat.getInstance().getTempDir()))
                                {
                                    // Paths inside the geoid working folder are stored relative,
                                    // with that folder prefix replaced by "@".
                                    coordSystemOption.rawName = filePathName.replace(GeoidFileFormat.getInstance().getTempDir(), "@");
                                }

                                // 绝对路径
                                else
                                {
                                    coordSystemOption.rawName = filePathName;
                                }
                            }
                            // 其他格式
                            else
                            {
                                // 转换成ggf辅助文件
                                coordSystemOption.rawName = TextUtil.format2("@/%s.ggf", fileTitle);
                                // Existing ggf files are not overwritten: "@/egm.ggf" becomes
                                // "@/egm_1.ggf", then "@/egm_2.ggf", and the display name follows
                                // as "egm_1", "egm_2".
                                int serial = 0;
                                while ((new File(coordSystemOption.getResolvedName())).exists())
                                {
                                    ++serial;
                                    coordSystemOption.rawName = TextUtil.format2("@/%s_%d.ggf", fileTitle, serial);
                                    coordSystemOption.displayName = TextUtil.format2("%s_%d", fileTitle, serial);
                                }

                                // Any other readable format is converted and saved as ggf under
                                // the chosen name before being registered.
                                gfgC.saveFile(coordSystemOption.getResolvedName());
                            }

                            GeoidFileStore.getInstance().add(coordSystemOption);

                            // The store is saved right after adding so the new entry persists.
                            GeoidFileStore.getInstance().save();
                        }
                    }
                    //添加到格网文件列表中
                    else if ("grid".equalsIgnoreCase(getIntent().getStringExtra("ServerFilePath")))
                    {
                        CoordSystemChoice confile = GridFileStore.getInstance().find(filePathName);
                        if (confile != null)
                        {
                            return;
                        }

                        String fileTitle = (new File(filePathName)).getName();
                        if (fileTitle.indexOf('.') > 0)
                            fileTitle = fileTitle.substring(0, fileTitle.indexOf('.'));

                        CGridFileConvert gridFileConvert = new CGridFileConvert();
                        // Unlike the geoid branch, grid files are registered in place without any
                        // conversion; a file that fails to load is not registered.
                        if (gridFileConvert.loadFile(filePathName))
                        {
                            CoordSystemChoice coordSystemOption = new CoordSystemChoice();
                            coordSystemOption.displayName = fileTitle;

                            // 文件路径在工作文件夹内，转换成格网文件路径
                            if (0 == filePathName.indexOf(GridFileFormat.getInstance().getTempDir()))
                            {
                                coordSystemOption.rawName = filePathName.replace(GridFileFormat.getInstance().getTempDir(), "@");
                            }

                            // 绝对路径
                            else
                            {
                                coordSystemOption.rawName = filePathName;
                            }

                            GridFileStore.getInstance().add(coordSystemOption);

                            GridFileStore.getInstance().save();
                        }
                    }
                    else if ("coord_system".equalsIgnoreCase(getIntent().getStringExtra("ServerFilePath")))         // 坐标系统文件
                    {
                        FormatType formatType = FormatType.FormatType_NULL;
                        // Extension matching is case-insensitive because the path is upper-cased
                        // first; unknown extensions leave FormatType_NULL and report failure.
                        if (filePathName.toUpperCase().endsWith(".SYS"))
                        {
                            formatType = FormatType.FormatType_COORD_SYSTEM_SYS;
                        }
                        else if (filePathName.toUpperCase().endsWith(".SP"))
                        {
                            formatType = FormatType.FormatType_COORD_SYSTEM_SP;
                        }
                        else if (filePathName.toUpperCase().endsWith(".DC"))
                        {
                            formatType = FormatType.FormatType_COORD_SYSTEM_DC;
                        }
                        else if (filePathName.toUpperCase().endsWith(".CSP"))
                        {
                            formatType = FormatType.FormatType_COORD_SYSTEM_CSP;
                        }

                        if (formatType != FormatType.FormatType_NULL)
                        {
                            com.melvilor.project.format.CoordSystemImportFormat.getInstance().importFile(formatType.getCode(), filePathName);

                            showPromptById(R.string.toast_could_download_success);
                        }
                        else
                        {
                            showPromptById(R.string.toast_could_download_failed);
                        }

                        (new File(filePathName)).delete();
                    }
                }
                    break;
            }
        }
    };

    @Override
    public void onFail()
    {
        // Transfer callbacks only post messages, so view updates happen in messageHandler.
        messageHandler.sendEmptyMessage(DOWNLOAD_FILE_FAILED);
    }

    @Override
    public void onAbort()
    {
        messageHandler.sendEmptyMessage(DOWNLOAD_FILE_FAILED);
    }

    @Override
    public void onSaved(String filePath, String fileName)
    {
        Bundle bundle = new Bundle();
        // Both path and name are bundled; the success handler only reads filePathName.
        bundle.putString("filePathName", filePath);
        bundle.putString("fileName", fileName);

        Message message = new Message();
        message.what = DOWNLOAD_FILE_SUCCESS;
        message.setData(bundle);
        if (null != messageHandler)
        {
            messageHandler.sendMessage(message);
        }
    }

    @Override
    public void onProgress(String fileName, int progress)
    {
        Bundle bundle = new Bundle();
        bundle.putString("fileName", fileName);
        bundle.putInt("progress", progress);

        Message message = new Message();
        message.what = UPDATE_PROGRESS_VALUE;
        message.setData(bundle);
        if (null != messageHandler)
        {
            messageHandler.sendMessage(message);
        }
    }

    @Override
    protected void setupAdapter()
    {
        setTitleText(getString(R.string.string_data_download));

        // Add and Import are hidden because this grid only browses and downloads; the OK button is
        // relabelled as refresh.
        setVisibilityById(R.id.button_Add, View.GONE);
        setVisibilityById(R.id.button_Import, View.GONE);
        setTextById(R.id.button_OK, getString(R.string.button_refresh));

        saveDirectory = getIntent().getStringExtra("FileSavePath");
        if (null == saveDirectory || saveDirectory.isEmpty())
        {
            saveDirectory = ProjectManager.getInstance().getCachePath();
        }

        // A failed connection is treated like a failed list request, with the same cancel and
        // prompt; a lost connection does nothing here.
        downloader.setStatusListener(new ConnectListener() {
            @Override
            public void onResult(boolean success) {
                if (!success) {
                    messageHandler.sendEmptyMessage(GET_FILE_LIST_FAILED);
                }
            }

            @Override
            public void onConnectionLost() {

            }
        });

        try
        {
            // The adapter is created once and bound to fileItems, so later list changes only need
            // notifyDataSetChanged.
            if (null == selectionManager)
            {
                selectionManager = new FileItemAdapter(this, this, fileItems);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return;
        }

        gridView.setAdapter(selectionManager);

        selectionManager.notifyDataSetChanged();

        // Requests the root listing as soon as the grid is ready.
        confirmSelection();
    }

    @Override
    public void finish()
    {
        // Stops any running list request or download before the activity closes.
        downloader.cancel();

        super.finish();
    }

    @Override
    public void onFolderClick(int index)
    {
        FileItem fileItem = fileItems.get(index);

        // The clicked name is pushed before the new listing is requested, so the request targets
        // the subfolder; the label shows segments joined by "/", e.g. "a/b".
        pathSegments.add(fileItem.name);

        String directory = "";
        for (int loop = 0; loop < pathSegments.size(); ++loop)
        {
            if (!directory.isEmpty())
                directory += "/";
            directory += pathSegments.get(loop);
        }

        setTextById(R.id.labelList, directory);

        confirmSelection();
    }

    @Override
    protected void confirmSelection()
    {
        setWaitingVisible(true);
        CustomWaittingLayout customWaittingLayout = (CustomWaittingLayout) findViewById(R.id.waittingLayout);
        customWaittingLayout.setLabel(getString(R.string.toast_wait));
        // No click listener here, so a tap cannot cancel a listing; the timeout ends it instead.
        customWaittingLayout.setOnClickListener(null);

        // The request itself is sent from the handler, keeping all downloader calls and view
        // changes on one thread.
        messageHandler.sendEmptyMessage(GET_FILE_LIST_BEGIN);
    }

    private void goUpDirectory()
    {
        if (pathSegments.size() > 0)
        {
            // Pops the last segment; at the root nothing happens and no request is sent.
            pathSegments.remove(pathSegments.size() - 1);

            String directory = "";
            for (int loop = 0; loop < pathSegments.size(); ++loop)
            {
                if (!directory.isEmpty())
                    directory += "/";
                directory += pathSegments.get(loop);
            }

            if (!directory.isEmpty())
            {
                setTextById(R.id.labelList, directory);
            }
            else
            {
                // At the root the label falls back to the generic list title instead of an empty
                // path.
                setTextById(R.id.labelList, getString(R.string.string_content_list));
            }

            confirmSelection();
        }
    }

    @Override
    public void openItem(int itemIndex)
    {
        setWaitingVisible(true);
        CustomWaittingLayout customWaittingLayout = (CustomWaittingLayout) findViewById(R.id.waittingLayout);
        customWaittingLayout.setLabel(getString(R.string.toast_wait));
        // Tapping the waiting layer cancels the download and hides the layer through the failure
        // message.
        customWaittingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 下载取消
                downloader.cancel();
                messageHandler.sendEmptyMessage(DOWNLOAD_FILE_FAILED);
            }
        });

        FileItem fileItem = fileItems.get(itemIndex);

        downloader.setListener(this);

        String remoteDirectory = getIntent().getStringExtra("ServerFilePath");
        for (int index = 0; index < pathSegments.size(); ++index)
        {
            remoteDirectory += TextUtil.format2("/%s", pathSegments.get(index));
        }

        // Only the last path component is used locally, e.g. "sub/x.ggf" gives "x.ggf"; empty, "."
        // and ".." names are rejected before any transfer starts.
        String localName = (new File(fileItem.name)).getName();
        if (localName.isEmpty() || ".".equals(localName) || "..".equals(localName))
        {
            messageHandler.sendEmptyMessage(DOWNLOAD_FILE_FAILED);
            return;
        }

        // The remote path keeps the full listed name while the local copy goes to the item's
        // folder under localName.
        downloader.startDownload(TextUtil.format2("%s/%s", remoteDirectory, fileItem.name), fileItem.directory, localName, false);

    }

    /**
     * The grid's edit, selection, batch and share hooks stay empty, so these actions do nothing on
     * this screen.
     */
    @Override
    protected void deleteItems(ArrayList<Integer> itemList)
    {

    }

    @Override
    public void onSelectModeChanged()
    {

    }

    @Override
    public void deleteItem(int index)
    {

    }

    @Override
    protected void onAddItem()
    {

    }

    @Override
    protected void importItems()
    {

    }

    @Override
    protected void exportItems()
    {

    }

    @Override
    protected void toggleBatchMode()
    {

    }

    @Override
    public void onSelectionChanged()
    {

    }

    @Override
    public void shareItems()
    {

    }
}
