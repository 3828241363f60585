/*
 * Provides the same aim-correction screen for a device driven by plain-text SET/GET commands
 * answered with '#<command>,OK'. setupControls queues the camera-on command, plus laser-on when
 * the laser was off, and the capture loop starts when that batch finishes. Message 0 starts one
 * background thread that calls captureFrame() while mbCameraMeasuring is true; each call downloads
 * a snapshot JPEG from port 8080 into a numbered cache file, then decodes and overlays it on the
 * UI thread. OK sends the correction and reads it back, which closes the activity. finish() stops
 * the loop and switches the camera off, and the laser too if it was off before.
 */
package com.melvilor.device.laser;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.alpha.surpro.R;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.TextUtil;
import com.melvilor.base.widget.CustomCommandWaittingLayout;
import com.melvilor.device.command.CommandItem;
import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.device.command.NtripCommandSender;
import com.melvilor.device.setting.DeviceSettings;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.settings.DeviceConnectConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class LaserAimCorrectionActivity_TX extends CommonBaseActivity implements View.OnClickListener {

    /**
     * volatile because the capture thread polls it while the main thread sets and clears it. When
     * finish() clears it, the loop ends after the current frame.
     */
    private volatile boolean mbCameraMeasuring = false;
    private int mnOffsetX = 0;
    private int mnOffsetY = 0;
    private boolean mbLaserOpen = false;

    /**
     * The setup commands' end starts the capture loop (0); once it runs, an applied correction
     * closes the activity (1). This listener is the only place the capture loop is started.
     */
    CustomCommandWaittingLayout.CommandListener commandListener = new CustomCommandWaittingLayout.CommandListener() {

        @Override
        public void onCommandFinished(boolean bIsWaiting) {
            if (null != mHandler) {
                // After the setup batch, mbCameraMeasuring is still false, so 0 is sent whatever
                // bIsWaiting is. If the OK batch ends with bIsWaiting false, 0 is sent and ignored
                // because the loop is already running.
                mHandler.sendEmptyMessage(bIsWaiting && mbCameraMeasuring ? 1 : 0);
            }
        }

        @Override
        public void onCancel() {

        }
    };


    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage (Message msg) {

            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                {
                    // Guards against re-entry: a second message 0 while the loop runs returns
                    // here, so only one capture thread exists.
                    if (mbCameraMeasuring) {
                        return;
                    }
                    mbCameraMeasuring = true;
                    // 后台线程循环获取图片
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // There is no pause between successful frames. captureFrame sleeps 50
                            // ms only when the connection fails.
                            while (mbCameraMeasuring) {
                                captureFrame();
                            }
                        }
                    }).start();
                    break;
                }

                case 1:
                {
                    finish();
                    break;
                }
            }
            return;
        }
    };


    /**
     * Both setup items expect '#<command>,OK' as the reply, with 5 retries and timeout 9. The
     * laser item is added only when the saved setting says the laser is off. The camera item is
     * always present, so the batch always runs and eventually starts capture through
     * commandListener.
     */
    private void setupControls() {
        setClickListenerById(R.id.button_MoveUp, this);
        setClickListenerById(R.id.button_MoveDown, this);
        setClickListenerById(R.id.button_MoveLeft, this);
        setClickListenerById(R.id.button_MoveRight, this);
        setClickListenerById(R.id.button_OK, this);

        String sCommand = "SET,CAMERA,AIM,ON";

        ArrayList<CommandItem> commandList = new ArrayList<CommandItem>();

        CommandItem cmd_Camera = new CommandItem();
        cmd_Camera.command = sCommand;
        cmd_Camera.response = TextUtil.format2("#%s,OK", sCommand);
        cmd_Camera.description = getString(R.string.SYS_BASE_INITIALIZE);
        cmd_Camera.retryCount     = 5;
        cmd_Camera.timeout = 9;
        commandList.add(cmd_Camera);

        // 打开激光
        mbLaserOpen = DeviceSettings.laserEnabled;
        if (!mbLaserOpen)
        {
            String sLaserCommand = "SET,LASER,ON";
            CommandItem cmd_item = new CommandItem();
            cmd_item.command = sLaserCommand;
            cmd_item.response = TextUtil.format2("#%s,OK", sLaserCommand);
            cmd_item.description = getString(R.string.SYS_BASE_INITIALIZE);
            cmd_item.retryCount = 5;
            cmd_item.timeout = 9;
            commandList.add(cmd_item);
        }

        if (commandList.size() > 0) {
            CustomCommandWaittingLayout customCommandWaittingLayout = (CustomCommandWaittingLayout) findViewById(R.id.commandWaittingLayout);
            NtripCommandSender.getInstance().setCommands(commandList);

            customCommandWaittingLayout.setOnCommandListener(commandListener);
            customCommandWaittingLayout.start(false);
        }
    }


    private void applyCameraOffset() {
        ArrayList<CommandItem> commandList = new ArrayList<>();
        CommandItem commandItem = new CommandItem();
        // The offsets fill the two %d fields with '|' between X and Y; for example, -4 and 6 give
        // SET,CAMERA,AIM,CORRECTION,-4|6. The reply must be '#' plus that text plus ',OK'.
        String sCommand = TextUtil.format2("SET,CAMERA,AIM,CORRECTION,%d|%d", mnOffsetX, mnOffsetY);
        commandItem.command = sCommand;
        commandItem.response = TextUtil.format2("#%s,OK", sCommand);
        commandItem.retryCount = 3;
        commandItem.timeout = 5;
        commandItem.description = getString(R.string.string_laser_offset);
        commandList.add(commandItem);

        // The correction is then read back; this item expects '#GET,CAMERA,AIM,CORRECTION' as its
        // reply.
        String sCommand2 = "GET,CAMERA,AIM,CORRECTION";

        CommandItem commandItem2 = new CommandItem();
        commandItem2.command = sCommand2;
        commandItem2.response = TextUtil.format2("#%s", sCommand2);
        commandItem2.retryCount = 3;
        commandItem2.timeout = 5;
        commandItem2.description = getString(R.string.string_laser_offset);
        commandList.add(commandItem2);
        NtripCommandSender.getInstance().setCommands(commandList);

        CustomCommandWaittingLayout customCommandWaittingLayout = (CustomCommandWaittingLayout) findViewById(R.id.commandWaittingLayout);
        customCommandWaittingLayout.setOnCommandListener(commandListener);
        customCommandWaittingLayout.start(true);
    }

    //Update Image
    private byte[] buffer = new byte[16 * 1024 * 2];

    // 正在解码显示图片
    private boolean mbFrameDecoding = false;

    /**
     * Counter for cache file names. It returns to 0 once it passes 0xFFFF, so names run from
     * temp0.jpg to temp65535.jpg.
     */
    private int nPhotoIndex = 0;

    /**
     * Runs only on the capture thread. It opens a fresh connection to the snapshot URL; if that
     * fails, it disconnects, sleeps 50 ms and returns so the loop retries. Otherwise it copies the
     * body through the shared 32768-byte buffer into the next numbered cache file.
     */
    private void captureFrame() {
        String strAddress = "http://" + DeviceConnectConfig.getInstance().getTcpIp() + ":8080/snapshot.jpeg";
        InputStream httpStream = null;
        HttpURLConnection httpConnection = null;
        boolean bReadComplete = false;

        try {
            URL url = new URL(strAddress);
            httpConnection = (HttpURLConnection) url.openConnection();
            httpConnection.connect();

            httpStream = httpConnection.getInputStream();
        } catch (Exception e) {
            httpStream = null;
        }

        if (httpStream == null) {
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
            try {
                Thread.sleep(50); //50ms后重新尝试
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return;
        }

        //读取数据
        if (nPhotoIndex > 0xFFFF) {
            nPhotoIndex = 0;
        }
        final String path = TextUtil.format2("%s/temp%d.jpg", ProjectManager.getInstance().getCachePath(), nPhotoIndex++);
        final File cameraFile = new File(path);
        FileOutputStream fos = null;
        try {
            cameraFile.createNewFile();
            fos = new FileOutputStream(cameraFile);  //输出流
            while (true) {

                if (httpStream != null) {
                    // Any count of 0 or less ends the copy and sets bReadComplete. An exception
                    // leaves bReadComplete false, so the partial file is deleted below.
                    int length = httpStream.read(buffer);
                    if (length > 0) {
                        //写入文件
                        fos.write(buffer, 0, length);
                    } else {
                        bReadComplete = true;
                        break;
                    }
                } else {
                    break;
                }
            }
            fos.flush();
            fos.close();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                httpStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            httpConnection.disconnect();
        }

        // A frame is shown only if it was fully read and no earlier frame is still waiting to
        // decode. Otherwise its file is deleted at once, so at most one decode is queued on the UI
        // thread.
        if (bReadComplete && !mbFrameDecoding) {
            mbFrameDecoding = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The file is decoded and then deleted on the UI thread, so each numbered file
                    // lasts only until its frame is shown.
                    Bitmap b_Rotated = BitmapFactory.decodeFile(path);
                    (new File(path)).delete();

                    if (null == b_Rotated) {
                        mbFrameDecoding = false;
                        return;
                    }
                    Bitmap bitmap = DeviceSettings.buildOverlayBitmap(getApplicationContext(), b_Rotated, "", 12, Color.RED, 10, 10, mnOffsetX, mnOffsetY);
                    ImageView imageView = (ImageView) findViewById(R.id.imageView_Image);
                    imageView.setImageBitmap(bitmap);

                    // The previous overlay is recycled only after the ImageView holds the new one,
                    // so the view never draws a recycled bitmap.
                    if (null != m_oCameraBitmap) {
                        m_oCameraBitmap.recycle();
                    }
                    m_oCameraBitmap = bitmap;
                    mbFrameDecoding = false;
                }
            });
        } else {
            if (cameraFile.exists()) {
                cameraFile.delete();
            }
        }
    }

    /**
     * Overlay currently shown in the ImageView. It is recycled when replaced or in onDestroy.
     */
    private Bitmap m_oCameraBitmap = null;

    @Override
    public void finish() {
        //中止获取图片的后台线程
        mbCameraMeasuring = false;

        // 如果原来激光未开启, 则退出时需要关闭相机和激光
        if (!mbLaserOpen) {
            // Both commands go in one write, each ended by CR LF, with no wait for a reply.
            String sCommand = "SET,CAMERA,AIM,OFF\r\nSET,LASER,OFF\r\n";
            DeviceLinkManager.getInstance().sendCommand(sCommand);
        }
        else {
            String sCommand = "SET,CAMERA,AIM,OFF\r\n";
            DeviceLinkManager.getInstance().sendCommand(sCommand);
        }

        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onClick(View v) {
        // Each arrow press moves the marker by 2: up and left subtract, down and right add. For
        // example, two Right presses from X 0 give 4. The values are sent only on OK.
        switch (v.getId()) {
            case R.id.button_OK:
                applyCameraOffset();
                return;
            case R.id.button_MoveUp:
                mnOffsetY -= 2;
                return;

            case R.id.button_MoveDown:
                mnOffsetY += 2;
                return;

            case R.id.button_MoveLeft:
                mnOffsetX -= 2;
                return;

            case R.id.button_MoveRight:
                mnOffsetX += 2;
                return;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_laser_aim_correction);

        // The marker starts at the saved offsets.
        mnOffsetX = DeviceSettings.offsetX;
        mnOffsetY = DeviceSettings.offsetY;

        // There is no timer here; capture begins only when the setup commands finish and
        // commandListener posts message 0.
        setupControls();
    }

    @Override
    public void onDestroy() {
        // Frees the overlay that was last shown, since no later frame will replace and recycle it.
        if (null != m_oCameraBitmap) {
            m_oCameraBitmap.recycle();
            m_oCameraBitmap = null;
        }

        super.onDestroy();
    }
}
