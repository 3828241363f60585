/*
 * Shows live frames from the connected device's camera with an aim marker, lets the user shift
 * that marker in steps of 2, and sends the offset as a checksummed camera-offset command. onCreate
 * loads the saved offsets, wires the buttons and the camera and laser toggles, switches the laser
 * on, and schedules task, which posts message 0 to mHandler every 3 seconds. For message 0 the
 * handler starts one background thread running start(), unless the updating flag shows that a
 * fetch is still running. start() reads sized image parts from port 80, writes each one to a cache
 * file, rotates it 180 degrees and shows it. When the offset command finishes while the layout is
 * waiting, message 1 closes the activity, and finish() turns the laser off if it was off before.
 */
package com.melvilor.device.laser;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.alpha.surpro.R;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.TextUtil;
import com.melvilor.base.widget.CustomCheckButton;
import com.melvilor.base.widget.CustomCommandWaittingLayout;
import com.melvilor.device.command.CommandItem;
import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.device.command.DataLinkCommandSet;
import com.melvilor.device.command.NtripCommandSender;
import com.melvilor.device.setting.DeviceSettings;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.settings.DeviceConnectConfig;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class LaserAimCorrectionActivity_GoodSurvey extends CommonBaseActivity implements View.OnClickListener {

    /**
     * Marker offset, seeded from DeviceSettings in onCreate and changed by 2 per arrow press. It
     * is drawn on every frame and is only sent to the device by applyCameraOffset.
     */
    private int mnOffsetX = 0;
    private int mnOffsetY = 0;
    /**
     * Laser setting as it was before this screen forced the laser on. finish() sends the off
     * command only when this is false, so a laser that was already on stays on.
     */
    private boolean mbLaserOpen = false;

    CustomCommandWaittingLayout.CommandListener commandListener = new CustomCommandWaittingLayout.CommandListener() {

        @Override
        public void onCommandFinished(boolean bIsWaiting) {
            // Only a finish reported while the layout was waiting posts message 1 and closes the
            // screen. The toggles install a null listener, so their commands never close it.
            if (bIsWaiting && null != mHandler) {
                mHandler.sendEmptyMessage(1);
            }
        }

        @Override
        public void onCancel() {

        }
    };


    //////////////////线程操作
    Runnable task = new Runnable() {

        // Reschedules itself: it posts message 0, then re-posts itself 3000 ms later. A fetch is
        // requested every 3 seconds, starting 1000 ms after onCreate, until onDestroy removes the
        // callback.
        public void run() {
            mHandler.sendEmptyMessage(0);
            if (null != mHandler) {
                mHandler.postDelayed(this, 3000);
            }
        }
    };

    // 拍照到缓存文件
    private String Bitmap2PhotoFile(byte[] bytes_picture, String strName)
    {
        // Writes the bytes to a file of that name in the project cache directory, replacing any
        // earlier file, and returns the full path. On any write error it returns an empty string,
        // which start() checks before decoding.
        String strFilePathNamp = ProjectManager.getInstance().getCachePath() + "/" + strName;
        FileOutputStream fos = null;
        try {
            File file = new File(strFilePathNamp);
            //准备写入文件
            fos = new FileOutputStream(file);
            //开始写入二进制数据
            fos.write(bytes_picture, 0, bytes_picture.length);
            //输出流写入文件
            fos.flush();
            //关闭输出流
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (fos != null) {
                try {
                    // Closing again here releases the stream even when write or flush throws.
                    // After a normal close, a second close on a FileOutputStream does nothing.
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return strFilePathNamp;
    }

    /**
     * Kept in a field so finish() can disconnect it from the UI thread while a fetch is running.
     */
    private HttpURLConnection connection;

    /**
     * Runs on a background thread. It sends a GET to port 80 of the configured device with 5 s
     * connect and read timeouts, then scans header lines; each line containing Content-Type is
     * followed by a size line, and exactly that many bytes are read as one image. The scan goes on
     * for further parts until the stream ends or a read fails or times out, and updating is
     * cleared after any exception caught here so the next tick can fetch again.
     */
    private void start()
    {
        InputStream inputStream = null;
        BufferedInputStream bis = null;
        try {
            URL url = new URL("http://" + DeviceConnectConfig.getInstance().getTcpIp() + ":80");
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET"); //设置请求方式，默认为GET
            connection.setConnectTimeout(5 * 1000);//设置连接超时
            connection.setReadTimeout(5 * 1000); //读取超时
            connection.setDoInput(true); //允许输入流
            connection.connect(); //连接
            // 判断是否响应成功
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // 获得响应的字符串
                inputStream = connection.getInputStream();
                bis = new BufferedInputStream(inputStream);
                String line = null;
                while ((line = CameraFloatLayout.readHeaderLine(bis)) != null) {
                    if(line.contains("Content-Type:"))
                    {
                        line = CameraFloatLayout.readHeaderLine(bis);
                        // The size line is split on ':' and its second part is trimmed as the byte
                        // count; for example, a line 'Length: 5120' gives 5120. A missing line or
                        // a non-number throws, which is caught below and ends this fetch.
                        String[] headerParts = line.split(":");
                        int picSize = Integer.parseInt(headerParts[1].trim());

                        // 获得输入流，它也就是服务器返回给我们的东西
                        // 用来暂时存放数据的 bytes数组
                        ByteArrayOutputStream picStream = new ByteArrayOutputStream();
                        byte[] chunk = new byte[8192];
                        int len = 0;
                        int _size = 0;
                        // Each read asks for at most the bytes still missing, so bytes of the
                        // following part are not consumed. For example, picSize 20000 reads 8192,
                        // 8192, then 3616. A negative count means the stream ended early, and the
                        // partial image is still saved.
                        while (_size < picSize) {
                            //读取图片字节数组
                            len = bis.read(chunk, 0, Math.min(chunk.length, picSize - _size));
                            if (len < 0) {
                                break;
                            }
                            picStream.write(chunk, 0, len);
                            _size += len;
                        }
                        byte[] bytes = picStream.toByteArray();
                        // Every frame reuses this one name, so each frame overwrites the previous
                        // one.
                        String photoName = "temp.jpg";
                        final String strFilePathNamp = Bitmap2PhotoFile(bytes, photoName);
                        if (!strFilePathNamp.isEmpty()) {
                            Bitmap b_Rotated = BitmapFactory.decodeFile(strFilePathNamp);
                            if (b_Rotated != null) {
                                //将摄像头的图像旋转180度
                                Matrix matrix = new Matrix();
                                matrix.setRotate(180);
                                Bitmap b = Bitmap.createBitmap(b_Rotated, 0, 0, b_Rotated.getWidth(), b_Rotated.getHeight(), matrix, true);

                                final Bitmap b2 = b;
                                // Views may only be changed on the UI thread. The overlay uses the
                                // offsets current when this Runnable runs, not when the frame
                                // arrived.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (null == b2)
                                            return;

                                        ImageView imageView = (ImageView) findViewById(R.id.imageView_Image);
                                        // The marker is drawn shifted by mnOffsetX and mnOffsetY,
                                        // so an arrow press shows up on the next frame, up to 3
                                        // seconds later.
                                        imageView.setImageBitmap(DeviceSettings.buildOverlayBitmap(LaserAimCorrectionActivity_GoodSurvey.this, b2, "", 12, Color.RED, 10, 10, mnOffsetX, mnOffsetY));
                                    }
                                });
                            }
                        }
                    }
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (bis != null) {
                    bis.close();
                }
                if (connection != null) {
                    connection.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        updating = false;
    }

    /**
     * Handles messages on the main thread. Message 0 starts a frame fetch and message 1 closes the
     * screen.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage (Message msg) {

            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                {
                    // The handler sets updating before spawning the thread, and the worker clears
                    // it at the end of start(). Ticks that arrive during a slow fetch are dropped
                    // instead of starting a second connection.
                    if (updating) {
                        return;
                    }
                    updating = true;
                    new Thread (new Runnable() {
                        @Override
                        public void run () {
                            start();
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

    private boolean updating = false;


    /**
     * Wires the arrow and OK buttons to onClick and sets up both toggles. Each toggle queues one
     * checksummed command through NtripCommandSender with 3 retries and timeout 5, expecting a
     * reply starting '$camera,' or '$laser,'. Each toggle also shows the waiting layout with a
     * null listener, so its result does not close the screen.
     */
    private void setupControls() {
        setClickListenerById(R.id.button_MoveUp, this);
        setClickListenerById(R.id.button_MoveDown, this);
        setClickListenerById(R.id.button_MoveLeft, this);
        setClickListenerById(R.id.button_MoveRight, this);
        setClickListenerById(R.id.button_OK, this);

        CustomCheckButton customCheckButton = (CustomCheckButton) findViewById(R.id.checkButton_Camera);
        customCheckButton.setChecked(DeviceSettings.cameraAimEnabled);
        // When camera aim is already enabled in the settings, the toggle is hidden here,
        // overriding the VISIBLE set in onCreate before this runs.
        if (DeviceSettings.cameraAimEnabled) {
            customCheckButton.setVisibility(View.GONE);
        }

        customCheckButton.setOnCheckedChangeListener(new CustomCheckButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Button buttonView, boolean isChecked) {
                // Once checked, the camera toggle disables itself, so camera aim can be switched
                // on here but not off again.
                setViewEnabled(R.id.checkButton_Camera, !isChecked);
                //发送相机开关命令
                ArrayList<CommandItem> commandList = new ArrayList<>();
                CommandItem cmd_record = new CommandItem();
                // The camera command uses 1 for on and 0 for off.
                cmd_record.command = DataLinkCommandSet.addChecksum(TextUtil.format2("camera,set,%d", isChecked ? 1 : 0));
                cmd_record.response = "$camera,";
                cmd_record.retryCount = 3;
                cmd_record.timeout = 5;
                cmd_record.description = getString(R.string.label_camera_enable);
                commandList.add(cmd_record);
                NtripCommandSender.getInstance().setCommands(commandList);

                CustomCommandWaittingLayout customCommandWaittingLayout = (CustomCommandWaittingLayout) findViewById(R.id.commandWaittingLayout);
                customCommandWaittingLayout.setOnCommandListener(null);
                customCommandWaittingLayout.start();
            }
        });



        // 打开激光
        mbLaserOpen = DeviceSettings.laserEnabled;
        // The laser is switched on every time the screen opens. The command is written straight to
        // the device link, with no wait for a reply.
        String sCommand = "laser,1";
        DeviceLinkManager.getInstance().sendCommand(TextUtil.format2("%s\r\n", DataLinkCommandSet.addChecksum(sCommand)));//操作激光
        CustomCheckButton customCheckButton_laser = (CustomCheckButton) findViewById(R.id.checkButton_Laser);
        customCheckButton_laser.setChecked(true);
        customCheckButton_laser.setOnCheckedChangeListener(new CustomCheckButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Button buttonView, boolean isChecked) {
                //发送激光开关命令
                ArrayList<CommandItem> commandList = new ArrayList<>();
                CommandItem cmd_record = new CommandItem();
                // The laser command uses 1 for on and 2 for off, the same value finish() sends.
                cmd_record.command = DataLinkCommandSet.addChecksum(TextUtil.format2("laser,%d", isChecked ? 1 : 2));
                cmd_record.response = "$laser,";
                cmd_record.retryCount = 3;
                cmd_record.timeout = 5;
                cmd_record.description = getString(R.string.label_laser_enable);
                commandList.add(cmd_record);
                NtripCommandSender.getInstance().setCommands(commandList);

                CustomCommandWaittingLayout customCommandWaittingLayout = (CustomCommandWaittingLayout) findViewById(R.id.commandWaittingLayout);
                customCommandWaittingLayout.setOnCommandListener(null);
                customCommandWaittingLayout.start();
            }
        });
    }


    /**
     * Sends the current offsets in the two %d fields of 'set_camera_offset,%d,%d' with a checksum;
     * for example, offsets -4 and 6 give set_camera_offset,-4,6. commandListener is installed so
     * that a finish while waiting closes the activity.
     */
    private void applyCameraOffset() {
        ArrayList<CommandItem> commandList = new ArrayList<>();
        CommandItem commandItem = new CommandItem();
        String sCommand = TextUtil.format2("set_camera_offset,%d,%d", mnOffsetX, mnOffsetY);
        commandItem.command = DataLinkCommandSet.addChecksum(sCommand);
        commandItem.response = "$set_camera_offset";
        commandItem.retryCount = 3;
        commandItem.timeout = 5;
        commandItem.description = getString(R.string.string_laser_offset);
        commandList.add(commandItem);
        NtripCommandSender.getInstance().setCommands(commandList);

        CustomCommandWaittingLayout customCommandWaittingLayout = (CustomCommandWaittingLayout) findViewById(R.id.commandWaittingLayout);
        customCommandWaittingLayout.setOnCommandListener(commandListener);
        customCommandWaittingLayout.start();
    }

    @Override
    public void finish() {
        //断开获取图片的连接
        if (connection != null) {
            // Drops the connection under a fetch that may be in progress.
            connection.disconnect();
        }

        CustomCommandWaittingLayout customCommandWaittingLayout = (CustomCommandWaittingLayout) findViewById(R.id.commandWaittingLayout);
        // While a command is still being waited on, finish() returns without closing, so the user
        // cannot leave mid-command. The image connection above is already dropped, and the next
        // tick opens a new one.
        if (customCommandWaittingLayout.getVisibility() == View.VISIBLE) {
            return;
        }

        // The listener is cleared before closing, so a late command result cannot post message 1
        // and call finish() again.
        customCommandWaittingLayout.setOnCommandListener(null);

        // 如果原来激光未开启, 则退出时需要关闭激光
        if (!mbLaserOpen) {
            String sCommand = TextUtil.format2("%s\r\n", DataLinkCommandSet.addChecksum("laser,2"));
            DeviceLinkManager.getInstance().sendCommand(sCommand);
        }

        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Each arrow press moves the marker by 2: up and left subtract, down and right add. For
     * example, three Up presses from Y 10 give 4. The values reach the device only when OK is
     * pressed.
     */
    @Override
    public void onClick(View v) {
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

        setVisibilityById(R.id.checkButton_Camera, View.VISIBLE);
        setVisibilityById(R.id.checkButton_Laser, View.VISIBLE);

        // The marker starts at the saved offsets, where the last stored correction put it.
        mnOffsetX = DeviceSettings.offsetX;
        mnOffsetY = DeviceSettings.offsetY;

        setupControls();

        if (null != mHandler) {
            mHandler.postDelayed(task, 1000);
        }
    }

    @Override
    public void onDestroy() {
        if (null != mHandler) {
            // Removing the task stops new ticks. A fetch thread that is already running still
            // finishes on its own.
            mHandler.removeCallbacks(task);
        }
        super.onDestroy();
    }
}
