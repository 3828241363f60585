/*
 * Shows a QR code and transfer progress for sharing a text or a file, either through an upload
 * client or, in LAN mode, by serving the file to devices that ask for it by multicast.
 * loadShareData reads the intent extras, picks the mode and starts the upload. The client reports
 * progress, success, abort and failure through the TransferListener callbacks, which post messages
 * 0 to 3 to messageHandler so the views change on the main thread. In LAN mode a matching
 * multicast request starts one server thread that announces its port and hands each accepted
 * socket to a ShareFileSender, while message 4 prunes and checks those senders every second.
 * finish releases the bitmap, the client, the sockets and, if asked, the shared file.
 */
package com.melvilor.cloud;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.alpha.surpro.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonEventBaseActivity;
import com.melvilor.base.TextUtil;
import com.melvilor.base.widget.CustomProgressBar;
import com.melvilor.software.settings.SystemConfig;

import app.advert.ResultCode;
import app.advert.ShareFileSender;
import app.advert.TransferListener;
import app.device.link.ConnectListener;
import app.event.ColorEvent;
import app.event.DirtyEvent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicBoolean;

public class ShareDataUploadActivity extends CommonEventBaseActivity implements TransferListener, View.OnClickListener, MulticastReceiver.DataListener
{
    /**
     * Cached QR image. While it is non-null makeQrCode encodes nothing new, so loadShareData
     * clears it before a new share.
     */
    private Bitmap qrBitmap = null;
    /**
     * Client for uploads; this activity is its TransferListener.
     */
    private app.advert.ShareCodeSender shareClient = new app.advert.ShareCodeSender(this);
    /**
     * Multicast receiver for LAN mode. It is non-null only while LAN sharing runs, and the message
     * 4 cycle stops rescheduling once it is null.
     */
    private MulticastReceiver lanShare = null;
    /**
     * Written by the server thread and read on the main thread, hence volatile; the accept loop
     * runs only while it is non-null.
     */
    private volatile ServerSocket serverSocket = null;
    /**
     * Guards the start of the server thread: compareAndSet lets only the first matching request
     * start it.
     */
    private final AtomicBoolean serverStarted = new AtomicBoolean(false);
    /**
     * Senders for accepted LAN connections. Entries are added, pruned and cleared only on the main
     * thread, through messageHandler or finish.
     */
    private ArrayList<ShareFileSender> clientSockets = new ArrayList<>();

    // 生成二维码
    private void makeQrCode(FunctionType type, String content)
    {
        // Returns early when a bitmap already exists, so a caller that needs a new code must first
        // set qrBitmap to null, as loadShareData does.
        if (qrBitmap != null)
        {
            return;
        }

        MultiFormatWriter qrCodeWriter = new MultiFormatWriter();
        try
        {
            // The encoded text is "<code text of the type>:<content>".
            String contents = TextUtil.format2("%s:%s", type.getCodeText(), content);

            // The UTF-8 bytes are re-read as ISO-8859-1 so each byte becomes one char, and the QR
            // encoder writes the same bytes back; non-ASCII content stays UTF-8 inside the code.
            contents = new String(contents.getBytes("UTF-8"), "ISO-8859-1");

            {
                // A 512 by 512 module matrix, turned into a bitmap of that size.
                BitMatrix bitMatrix = qrCodeWriter.encode(contents, BarcodeFormat.QR_CODE, 512, 512);

                BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                qrBitmap = barcodeEncoder.createBitmap(bitMatrix);
            }
        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        catch (WriterException e)
        {
            e.printStackTrace();
        } catch (Exception e)
        {
        }
        // Any encoding failure leaves qrBitmap null, so the image and the save button stay hidden.
        if (qrBitmap != null)
        {
            ImageView imageView = (ImageView) this.findViewById(R.id.imageView_QR);
            imageView.setImageBitmap(qrBitmap);
            imageView.setVisibility(View.VISIBLE);
            setVisibilityById(R.id.button_Save, View.VISIBLE);
        }
    }

    private void initViews()
    {
        // Called from onCreate and again after a configuration change rebuilds the layout, so the
        // listeners must be set on the new views each time.
        setClickListenerById(R.id.button_OK, this);
        setClickListenerById(R.id.button_Restart, this);
        setClickListenerById(R.id.button_Save, this);
        setClickListenerById(R.id.button_Cancel, this);

        ImageView imageView = (ImageView) this.findViewById(R.id.imageView_QR);
        imageView.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View view)
            {
                // Returns false in every case, so the long press is never marked as consumed.
                if (qrBitmap == null)
                    return false;
                // 保存图片在本地后分享
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_SEND);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The bitmap is first written to a fixed cache file, then shared through the URI
                // from getShareUri.
                intent.putExtra(Intent.EXTRA_STREAM, getShareUri(ShareDataUploadActivity.this, new File(saveQrToTempFile())));

                startActivity(Intent.createChooser(intent, getTitle()));
                return false;
            }
        });

        // Each run of initViews restarts the share, so a configuration change also starts a new
        // upload.
        loadShareData();
    }

    private void loadShareData()
    {
        // A missing extra gives code 0 to FunctionType.fromCode.
        FunctionType shareFunction = FunctionType.fromCode(getIntent().getIntExtra("ShareFunctionType", 0));
        // For file sharing the checkbox, not the intent, chooses the mode: LAN only when the box
        // is both visible and checked.
        if (shareFunction == FunctionType.TYPE_FUNCTION_FILE || shareFunction == FunctionType.TYPE_FUNCTION_FILE_LAN)
        {
            CheckBox checkBox = this.findViewById(R.id.checkButton_LAN_Share);
            shareFunction = (checkBox.getVisibility() == View.VISIBLE && checkBox.isChecked()) ? FunctionType.TYPE_FUNCTION_FILE_LAN : FunctionType.TYPE_FUNCTION_FILE;

            // The box is cleared after it is read; the handlers for messages 1 to 3 and for
            // ColorEvent tick it again.
            setCheckedById(R.id.checkButton_LAN_Share, false);
        }

        // Views are reset and the bitmap dropped so makeQrCode builds a new code; the restart
        // button runs this method as well.
        setVisibilityById(R.id.textView_ShareCode, View.INVISIBLE);
        setVisibilityById(R.id.imageView_QR, View.INVISIBLE);
        setVisibilityById(R.id.textView_Prompt, View.GONE);
        setVisibilityById(R.id.button_Save, View.GONE);

        qrBitmap = null;

        String shareContent = getIntent().getStringExtra("ShareContent");
        String shareFilePath = getIntent().getStringExtra("ShareFilePath");
        String uploadFilePath = "";

        // Null extras become empty strings so the checks below cannot throw.
        if (shareContent == null)
        {
            shareContent = "";
        }
        if (shareFilePath == null)
        {
            shareFilePath = "";
        }

        // With no file and content under 150 chars, for example 40 chars, the content itself goes
        // into the QR code at once. Longer content gets its QR code only from the share code in
        // ColorEvent.
        if (shareFilePath.isEmpty() && shareContent.length() < 150)
        {
            makeQrCode(shareFunction, shareContent);
            setTextById(R.id.textView_Prompt, getString(R.string.string_prompt_scan_code_get_data));
            setVisibilityById(R.id.textView_Prompt, View.VISIBLE);
            setVisibilityById(R.id.progressBar_Upload, View.GONE);
        }

        if (!shareFilePath.isEmpty() || !shareContent.isEmpty())
        {
            if (shareFunction == FunctionType.TYPE_FUNCTION_FILE_LAN)
            {
                shareContent = TextUtil.format2("%s,%s,%d", new File(shareFilePath).getName(), shareClient.md5(shareFilePath), new File(shareFilePath).length());
                makeQrCode(shareFunction, shareContent);
                setTextById(R.id.textView_Prompt, getString(R.string.string_prompt_scan_code_get_data));
                setVisibilityById(R.id.textView_Prompt, View.VISIBLE);
                setVisibilityById(R.id.progressBar_Upload, View.GONE);

                // Only one receiver is started; a restart keeps the one already running.
                if (lanShare == null)
                {
                    lanShare = new MulticastReceiver();
                    lanShare.setListener(this);
                    lanShare.start();
                }

                // Starts the one-second cycle of message 4, which reschedules itself until
                // lanShare is null.
                messageHandler.sendEmptyMessageDelayed(4, 1000);
            }
            else
            {
                // Leaving LAN mode stops the receiver, which also ends the message 4 cycle at its
                // next run.
                if (lanShare != null)
                {
                    lanShare.stopReceiving();
                    lanShare = null;
                }
                // Only the upload mode sends the file itself. In LAN mode uploadFilePath stays
                // empty and the content is the file description built above.
                uploadFilePath = shareFilePath;
            }

            // Any earlier transfer is closed before the new upload starts.
            shareClient.close();

            shareClient.startUpload(shareFunction, shareContent, uploadFilePath);
        }

        // The waiting indicator stays until a DirtyEvent hides it.
        setWaitingVisible(true);
    }

    private String saveQrToTempFile()
    {
        // Overwrites one hidden cache file, so each share replaces the last image. The path is
        // returned even if writing failed.
        if (qrBitmap == null)
            return "";

        String filePath = String.format("%s/.share_data_temp", com.melvilor.project.ProjectManager.getInstance().getCachePath());
        File file = new File(filePath);
        if (file.exists())
        {
            file.delete();
        }

        try
        {
            BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(file));
            qrBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);//转换完成
            outputStream.flush();
            outputStream.close();
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return filePath;
    }

    private void saveQrToGallery(String fileName)
    {
        if (qrBitmap == null)
            return;

        // The image goes to the project's images folder as "<fileName>.jpg" and replaces a file of
        // the same name.
        String filePath = TextUtil.format2("%s/%s.jpg", com.melvilor.project.ProjectManager.getInstance().getProjectImagesPath(), fileName);
        File file = new File(filePath);
        if (file.exists())
        {
            file.delete();
        }

        try
        {
            BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(file));
            qrBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);//转换完成
            outputStream.flush();
            outputStream.close();

            AppHelper.logDebug(filePath);
            // The saved prompt shows only after the write succeeded; failures are only printed.
            showPromptById(R.string.string_prompt_scan_code_saved);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static Uri getShareUri(Context context, File file)
    {
        // From Android N on, file URIs may not be passed to other apps, so a FileProvider URI is
        // used, with the package name as its authority. Older versions take a plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            // 由file得到uri
            return FileProvider.getUriForFile(context, context.getApplicationInfo().packageName, file);
        }
        else
        {
            return Uri.fromFile(file);
        }
    }

    @Override
    public void onSaved(String filePath, String fileName)
    {
        // The views are updated through messageHandler as message 1, carrying the file name.
        Bundle data = new Bundle();
        data.putString("fileName", fileName);

        Message message = new Message();
        message.what = 1;
        message.setData(data);
        messageHandler.sendMessage(message);
    }

    @Override
    public void onProgress(String fileName, int percentage)
    {
        // Progress for an empty file name is dropped.
        if (fileName.length() <= 0)
        {
            return;
        }

        Bundle data = new Bundle();
        data.putString("fileName", fileName);
        data.putInt("progress", percentage);

        Message message = new Message();
        message.what = 0;
        message.setData(data);
        messageHandler.sendMessage(message);
    }

    @Override
    public void onAbort()
    {
        // Abort maps to message 2, the general failure prompt.
        messageHandler.sendEmptyMessage(2);
    }

    @Override
    public void onFail()
    {
        // Failure maps to message 3, which shows the file limit prompt and hides Restart.
        messageHandler.sendEmptyMessage(3);
    }

    @Override
    public void onReceive(String deviceAddress, byte[] data, int dataLength)
    {
        String event;
        try
        {
            // Multicast payloads are decoded as GB18030.
            event = new String(data, 0, dataLength, "GB18030");
        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
            return;
        }

        // The file path is read from the intent on each request.
        String filePath = this.getIntent().getStringExtra("ShareFilePath");

        // Only a 32-char payload equal, ignoring case, to the md5 value of the shared file starts
        // or re-announces the server; any other payload is ignored.
        if (event.length() == 32 && event.equalsIgnoreCase(shareClient.md5(filePath)))
        {
            // The first match starts the server thread. Later matches re-announce the port once
            // the socket exists, and are dropped while it is still being opened.
            if (serverStarted.compareAndSet(false, true))
            {
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Retries binding at the receiver's port plus one until it succeeds; for
                        // example, receiver port 5000 gives server port 5001.
                        while (serverSocket == null)
                        {
                            try
                            {
                                serverSocket = new ServerSocket(lanShare.getPort() + 1);
                            } catch (Exception e)
                            {
                                e.printStackTrace();
                                serverSocket = null;
                            }
                        }

                        // Announces "<payload>,<path with forward slashes>,<server port>" by
                        // multicast; a path "dir\a.txt" is sent as "dir/a.txt".
                        if (serverSocket != null)
                        {
                            MulticastSender sender = new MulticastSender();
                            sender.send(TextUtil.format2("%s,%s,%d", event, filePath.replace("\\","/"), serverSocket.getLocalPort()));
                        }

                        // Runs until finish closes the socket and sets it to null; each failed
                        // accept is logged and tried again.
                        while (serverSocket != null)
                        {
                            Socket accept = null;
                            try
                            {
                                accept = serverSocket.accept();
                                if (accept == null)
                                    continue;
                            } catch (Exception e)
                            {
                                e.printStackTrace();
                                continue;
                            }

                            ShareFileSender clientSocket = new ShareFileSender();
                            clientSocket.setSocket(accept);
                            // The sender serves files from the shared file's parent folder.
                            clientSocket.setSharedDir(new File(filePath).getParent());

                            clientSocket.setStatusListener(new ConnectListener()
                            {
                                @Override
                                public void onResult(boolean result)
                                {
                                    // A sender joins clientSockets only after it reports a result,
                                    // whatever its value. The add is posted so the list is changed
                                    // only on the main thread.
                                    messageHandler.post(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            clientSockets.add(clientSocket);
                                        }
                                    });
                                }

                                @Override
                                public void onConnectionLost()
                                {

                                }
                            });

                            clientSocket.open();
                        }
                    }
                }).start();
            }
            else if (serverSocket != null)
            {
                MulticastSender sender = new MulticastSender();
                sender.send(TextUtil.format2("%s,%s,%d", event, filePath.replace("\\","/"), serverSocket.getLocalPort()));
            }
        }
    }

    /**
     * Created on the main thread, so every message runs there: 0 progress, 1 saved, 2 aborted, 3
     * failed, 4 periodic LAN check.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0:
                {
                    // Shows the file name and percentage and offers only Cancel while a transfer
                    // runs.
                    setVisibilityById(R.id.textView_info, View.VISIBLE);
                    setVisibilityById(R.id.progressBar_Upload, View.VISIBLE);

                    String shareFileName = getString(R.string.string_share_uploading) + msg.getData().getString("fileName");
                    setTextById(R.id.textView_info, shareFileName);

                    CustomProgressBar progressBar = (CustomProgressBar)findViewById(R.id.progressBar_Upload);
                    progressBar.setProgress(msg.getData().getInt("progress"));

                    setVisibilityById(R.id.button_Cancel, View.VISIBLE);
                    setVisibilityById(R.id.button_Restart, View.GONE);
                    setVisibilityById(R.id.button_OK, View.GONE); }
                    break;

                case 1:
                {
                    // Re-ticks the LAN box that loadShareData cleared.
                    setCheckedById(R.id.checkButton_LAN_Share, true);

                    String shareFileName = getString(R.string.string_share_upload_succeed) + msg.getData().getString("fileName");
                    setTextById(R.id.textView_info, shareFileName);
                    setVisibilityById(R.id.progressBar_Upload, View.GONE);
                    setVisibilityById(R.id.button_Cancel, View.GONE);

                    CheckBox checkBox = (CheckBox) findViewById(R.id.checkButton_LAN_Share);
                    // Restart takes the LAN box's visibility, so it shows only where that box is
                    // shown.
                    setVisibilityById(R.id.button_Restart, checkBox.getVisibility());
                    setVisibilityById(R.id.button_OK, View.VISIBLE);}
                    break;

                case 2:
                {
                    setCheckedById(R.id.checkButton_LAN_Share, true);

                    // The progress bar stays as it was, unlike in the other end states.
                    setTextById(R.id.textView_info, AppHelper.getStringById(R.string.string_prompt_network_share_failed));

                    setVisibilityById(R.id.button_Cancel, View.GONE);
                    setVisibilityById(R.id.button_Restart, View.VISIBLE);
                    setVisibilityById(R.id.button_OK, View.VISIBLE);}
                    break;

                case 3:
                {
                    setCheckedById(R.id.checkButton_LAN_Share, true);

                    setTextById(R.id.textView_info, AppHelper.getStringById(R.string.string_prompt_network_share_failed_file_limit));
                    setVisibilityById(R.id.progressBar_Upload, View.GONE);

                    setVisibilityById(R.id.button_Cancel, View.GONE);
                    setVisibilityById(R.id.button_Restart, View.GONE);
                    setVisibilityById(R.id.button_OK, View.VISIBLE);}
                    break;

                case 4:
                {
                    // The cycle ends here once LAN sharing has stopped.
                    if (lanShare == null)
                        break;

                    // 移除已断开的连接，其余检查空闲超时
                    int index = clientSockets.size() - 1;
                    // Walks from the end so that removing an entry does not shift an unchecked one
                    // into the current index.
                    while (index >= 0)
                    {
                        if (!clientSockets.get(index).isConnected())
                        {
                            clientSockets.remove(index);
                        }
                        else
                        {
                            // Connected senders are checked for idle timeout.
                            clientSockets.get(index).checkIdleTimeout();
                        }
                        --index;
                    }

                    messageHandler.sendEmptyMessageDelayed(4, 1000);
                }
                break;

                default:
                    break;
            }
        }
    };

    @Override
    public void finish()
    {
        // The image view is detached before recycling, so it never draws a recycled bitmap.
        if (qrBitmap != null)
        {
            ((ImageView) findViewById(R.id.imageView_QR)).setImageDrawable(null);
            qrBitmap.recycle();
        }

        shareClient.close();
        if (lanShare != null)
        {
            lanShare.stopReceiving();
            lanShare = null;
        }
        // Close errors are ignored so that finishing always continues.
        try
        {
            if (serverSocket != null)
            {
                serverSocket.close();
                // Setting null also ends the server thread's accept loop.
                serverSocket = null;
            }

            for (int index = 0; index < clientSockets.size(); ++index)
            {
                clientSockets.get(index).close();
            }
            clientSockets.clear();

        }catch (Exception e)
        {
        }

        // The shared file is deleted only when the DeleteShareFile extra is true, after its
        // senders are closed.
        boolean deleteShareFile = getIntent().getBooleanExtra("DeleteShareFile", false);
        if (deleteShareFile)
        {
            try
            {
                new File(getIntent().getStringExtra("ShareFilePath")).delete();
            } catch (Exception e)
            {
            }
        }

        super.finish();
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.button_Cancel)
        {
            shareClient.cancelUpload();
        }
        else if (v.getId() == R.id.button_Save)
        {
            // The save name is the last six chars of the share code text, for example "12CD34"
            // from "...:AB12CD34". When the code is hidden, the current time in yyyyMMddHHmmss
            // form is used instead.
            String fileName = "";
            TextView textView = (TextView) findViewById(R.id.textView_ShareCode);
            if (textView.getVisibility() == View.VISIBLE)
            {
                String numberCode = textView.getText().toString();
                if (numberCode.length() >= 0)
                    fileName = numberCode.substring(numberCode.length() - 6);
            }

            if (fileName.isEmpty())
            {
                fileName = TextUtil.formatDate("yyyyMMddHHmmss", Calendar.getInstance().getTime());
            }
            saveQrToGallery(fileName);
        }
        else if (v.getId() == R.id.button_Restart)
        {
            // Restart builds a new QR code and starts a new upload through loadShareData.
            loadShareData();
        }
        else if (v.getId() == R.id.button_OK)
        {
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // The locale is applied again before the layout is inflated, and initViews then restarts
        // the share.
        SystemConfig.getInstance().getLanguageType().applyLocale(this);

        setContentView(R.layout.activity_share_data_upload);
        initViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // 初始化视图
        setContentView(R.layout.activity_share_data_upload);
        initViews();
    }

    // DirtyEvent事件
    public void onEventMainThread(DirtyEvent event)
    {
        // The first DirtyEvent ends the waiting state that loadShareData set.
        setWaitingVisible(false);
    }

    // ColorEvent事件
    public void onEventMainThread(ColorEvent event)
    {
        // On success the event's hex color text is shown as the share code and put, with its
        // count, into a share-code QR code. makeQrCode draws it only if no QR code exists yet.
        if (event.getSource() == ResultCode.SUCCESS)
        {
            setTextById(R.id.textView_ShareCode, TextUtil.format2("%s:%s", getString(R.string.string_share_code), event.getHexColor()));
            setVisibilityById(R.id.textView_ShareCode, View.VISIBLE);
            setVisibilityById(R.id.progressBar_Upload, View.GONE);

            makeQrCode(FunctionType.TYPE_FUNCTION_SHARE_CODE, TextUtil.format2("%s,%s", event.getHexColor(), event.getCount()));

            setTextById(R.id.textView_Prompt, getString(R.string.string_prompt_input_share_code_or_scan_code));
            setVisibilityById(R.id.textView_Prompt, View.VISIBLE);

            setCheckedById(R.id.checkButton_LAN_Share, true);
            if (getCheckedById(R.id.checkButton_LAN_Share))
            {
                String shareFilePath = this.getIntent().getStringExtra("ShareFilePath");
                // The success text names the shared file, or shows nothing after the prompt when
                // no file path was given.
                String shareFileName = getString(R.string.string_share_upload_succeed) + (shareFilePath == null ? "" : new File(shareFilePath).getName());
                setTextById(R.id.textView_info, shareFileName);
            }
        }
        else
        {
            // A failed result keeps any QR code and shows the failure text.
            setCheckedById(R.id.checkButton_LAN_Share, true);
            setTextById(R.id.textView_info, AppHelper.getStringById(R.string.string_prompt_network_share_failed));
            setVisibilityById(R.id.textView_info, View.VISIBLE);
        }
    }

}
