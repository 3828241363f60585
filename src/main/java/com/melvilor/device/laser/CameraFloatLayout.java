/*
 * Shows a live camera picture from the connected device in a floating window and lets the user
 * nudge an aim offset in 2-pixel steps, then send it to the device. Construction runs initView,
 * which either queues an aim-on command and waits for it (TX devices) or posts message 0 at once.
 * Message 0 starts a worker thread that picks a frame source by device command type: a multipart
 * HTTP stream on port 80, a length-prefixed TCP stream on port 12345, or repeated snapshot
 * requests on port 8080. Each source writes a frame to a temp JPEG in the project cache and posts
 * at most one decode at a time to the UI thread, deleting frames that arrive meanwhile.
 * stopStreams tears down whichever source is running.
 */
package com.melvilor.device.laser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.alpha.surpro.R;
import com.prirara.mjpegviewer.MjpegView;
import com.prirara.mjpegviewer.MjpegViewError;
import com.prirara.mjpegviewer.MjpegViewStateChangeListener;
import com.melvilor.base.AppHelper;
import com.melvilor.base.ByteQueue;
import com.melvilor.base.TextUtil;
import com.melvilor.base.widget.CustomCommandWaittingLayout;
import com.melvilor.device.command.CommandItem;
import com.melvilor.device.command.DeviceCommand;
import com.melvilor.device.command.CommandType;
import com.melvilor.device.command.DataLinkCommandSet;
import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.device.command.NtripCommandSender;
import com.melvilor.device.setting.DeviceSettings;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.settings.DeviceConnectConfig;

import app.device.link.TcpLink;
import app.device.link.ConnectListener;
import app.device.link.DataListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * The four move buttons, Close and OK all report to onClick on this view; the picture goes to
 * imageView_Image, while the MjpegView is only used for frame capture and stopping in TX mode.
 */
public class CameraFloatLayout extends FloatLayout implements View.OnClickListener {
    /** 抓取的画面（JPEG） */
    public static byte[] capturedJpeg = null;
    /** 置为 true 时，下一帧画面存入 capturedJpeg */
    public static boolean captureNextFrame = false;

    private Context context = null;

    /**
     * Set by a worker thread just before it posts a decode Runnable and cleared by that Runnable
     * when it finishes or finds no bitmap, so at most one decode is queued on the UI thread.
     */
    private boolean decoding = false;
    /**
     * Kept in a field so stopStreams can disconnect the HTTP stream that pollHttpStream is blocked
     * reading.
     */
    private HttpURLConnection connection = null;

    /**
     * Pixel offsets of the overlay mark, copied from DeviceSettings in initView, changed by 2 per
     * move-button press, and sent to the device only by applyOffset.
     */
    private int offsetX = 0;
    private int offsetY = 0;

    /**
     * A successful command run posts message 0, which starts streaming; a failed one posts message
     * 1, which the handler ignores.
     */
    CustomCommandWaittingLayout.CommandListener commandListener = new CustomCommandWaittingLayout.CommandListener() {
        @Override
        public void onCommandFinished(boolean bResult) {
            if (null != uiHandler)
                uiHandler.sendEmptyMessage(bResult ? 0 : 1);
        }

        @Override
        public void onCancel() {

        }
    };

    private Bitmap currentBitmap = null;

    /**
     * Message codes: 0 starts the stream worker, 1 does nothing, 2 reveals the OK button and
     * button row, 3 tells the device to start pushing the small camera stream.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    // Keeps a repeated message 0 from starting a second worker while one is still
                    // running.
                    if (streaming)
                        return;
                    streaming = true;
                    DeviceCommand.getInstance().getCommandType();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The branch taken runs on this worker thread until its source ends:
                            // pollHttpStream returns when the HTTP stream ends or fails,
                            // startSmallCameraStream returns once it has opened the TCP client,
                            // and the TX loop keeps requesting snapshots until stopStreams clears
                            // streaming.
                            if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_GOOD_SURVEY) {
                                pollHttpStream();
                            } else if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_ALPHA) {
                                startSmallCameraStream();
                            } else if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TX) {
                                while (streaming) {
                                    fetchSnapshot();
                                }
                            }
                            // Cleared so a later message 0 can start a new worker; for the ALPHA
                            // source this happens as soon as startSmallCameraStream returns, while
                            // frames keep arriving through the TCP client.
                            streaming = false;
                        }
                    }).start();
                    break;
                case 1:
                    break;
                case 2:
                    // Posted once a source first answers, so the OK and button row appear only
                    // when there is a picture to aim at.
                    findViewById(R.id.button_OK).setVisibility(View.VISIBLE);
                    findViewById(R.id.linearLayout_Button).setVisibility(View.VISIBLE);
                    break;
                case 3:
                    // Posted 1000 ms after the TCP link to port 12345 connects.
                    DeviceLinkManager.getInstance().sendCommand("SET,SMALLCAMERA.START\r\n");
                    break;
                default:
                    break;
            }
        }
    };

    private boolean streaming = false;

    public CameraFloatLayout(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public CameraFloatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    @Override
    public int getFloatLayout() {
        return R.layout.layout_float_camera_window;
    }

    /**
     * Non-null while the small-camera TCP link is open or connecting; it blocks a second start and
     * is cleared on a failed connect or in stopStreams.
     */
    private CameraStreamClient streamClient = null;
    /**
     * Collects TCP bytes until a whole frame is present; its 160 * 1024 = 163840 byte capacity is
     * above the 148 * 1024 frame limit plus the 4-byte header.
     */
    private ByteQueue frameBuffer = new ByteQueue(160 * 1024);
    /**
     * Reusable byte array: the TCP handler grows it when a frame is larger than it, and
     * fetchSnapshot uses it as its read chunk.
     */
    private byte[] frameData = new byte[32 * 1024];
    /**
     * Numbers temp files for the HTTP and snapshot sources; both wrap it so names run from temp0
     * to temp65535.
     */
    private int frameIndex = 0;

    /**
     * Writes frameSize bytes starting at frameOffset to the named file in the project cache,
     * overwriting any file of that name, and returns its path, or an empty string if anything
     * throws; callers skip the frame on an empty result.
     */
    private String saveFrame(final byte[] frameData, int frameOffset, int frameSize, final String fileName)
    {
        String jpgFilePath = ProjectManager.getInstance().getCachePath() + "/" + fileName;
        FileOutputStream fos = null;
        try {
            File file = new File(jpgFilePath);
            fos = new FileOutputStream(file);
            if (fos != null) {
                fos.write(frameData, frameOffset, frameSize);
                fos.flush();
                fos.close();
            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            jpgFilePath = "";
        }
        finally
        {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        return jpgFilePath;
    }

    // 小相机 TCP 数据流客户端
    private class CameraStreamClient extends TcpLink {
        /**
         * The camera link turns off host resolution, uses a read timeout of 0 and a buffer of 50 *
         * 1024 = 51200 bytes.
         */
        @Override
        protected boolean shouldResolveHost() { return false; }

        @Override
        protected int getReadTimeout() {
            return 0;
        }

        @Override
        protected int getBufferSize() {
            return 50 * 1024;
        }
    }

    /**
     * Opens a TCP link to port 12345 on the device address; on connect it schedules message 3 so
     * the start command is sent a second later, and on failure it clears streamClient so a later
     * call can try again.
     */
    private void startSmallCameraStream() {
        if (null != streamClient) {
            return;
        }
        streamClient = new CameraStreamClient();
        streamClient.setSource(DeviceConnectConfig.getInstance().getTcpIp() + ":12345");

        streamClient.setStatusListener(new ConnectListener() {
            @Override
            public void onResult(boolean bResult) {
                if (bResult) {
                    // TCP连接成功，延时向设备发送命令要求开启相机并开始推流
                    uiHandler.sendEmptyMessageDelayed(3, 1000);
                } else {
                    streamClient = null;
                }
            }

            @Override
            public void onConnectionLost() {

            }
        });
        // Each frame on the wire is a 4-byte big-endian length followed by that many JPEG bytes. A
        // packet of exactly 4 bytes is taken as a fresh header and clears the buffer, dropping any
        // partial frame; other packets are appended and parsed in the loop below.
        streamClient.setDataConsumer(new DataListener() {
            private int frameLength = 0;
            private int frameCount = 0;

            @Override
            public void onData(int iDataSize, byte[] data) {
                // 4 字节的数据包为帧长度（大端）
                if (iDataSize == 4) {
                    // Each shifted byte is masked before the OR (& binds tighter than |), so
                    // sign-extended bytes cannot spill into higher bits; bytes 00 00 12 34 give
                    // 0x1234 = 4660.
                    frameLength = (data[0] << 24) & 0xFF000000 | (data[1] << 16) & 0x00FF0000 | (data[2] << 8) & 0x0000FF00 | (data[3] & 0x000000FF);
                    frameBuffer.clear();
                    return;
                }

                frameBuffer.append(data, iDataSize);

                // Parsing runs only while at least 20 bytes are buffered, so a complete frame
                // shorter than that waits until later data brings the buffer to 20.
                while (frameBuffer.size() >= 20) {
                    if (frameLength <= 0) {
                        // Read only when no length is pending, which is the case after a completed
                        // frame or a rejected header.
                        frameLength = (frameBuffer.peek(0) << 24) & 0xFF000000 | (frameBuffer.peek(1) << 16) & 0x00FF0000 | (frameBuffer.peek(2) << 8) & 0x0000FF00 | (frameBuffer.peek(3) & 0x000000FF);
                        frameBuffer.discard(4);
                        // 148 * 1024 = 151552 bytes is the largest accepted frame. An out-of-range
                        // value is reset to 0, so the next 4 bytes are tried as a header.
                        if (frameLength < 0 || frameLength > 148 * 1024) {
                            frameLength = 0;
                            continue;
                        }
                    }

                    // If the frame is not complete yet the loop breaks with frameLength kept, and
                    // the next onData call carries on from the same frame.
                    if (frameLength > 0 && frameBuffer.size() >= frameLength) {
                        // The array only grows, so after one large frame it stays that size.
                        if (null == frameData || frameData.length < frameLength) {
                            frameData = new byte[frameLength];
                        }
                        frameBuffer.read(frameData, frameLength);

                        // frameCount is incremented before formatting and reset after passing 256,
                        // so names run temp1 to temp257: at 256 the name is temp257, the count
                        // drops to 0 and the next name is temp1.
                        final String jpgFileName = TextUtil.format2("temp%d.jpg", ++frameCount);
                        Log.d("debugd", "onReceiverCallBack2: " + jpgFileName);
                        if (frameCount > 256) {
                            frameCount = 0;
                        }
                        final String jpgFilePath = saveFrame(frameData, 0, frameLength, jpgFileName);
                        // Reset before the empty-path check, so a frame whose save failed is still
                        // consumed and the next iteration reads a new header.
                        frameLength = 0;
                        if (jpgFilePath.isEmpty())
                            continue;

                        // While a decode is pending this frame is dropped and its file deleted, so
                        // the display shows the latest frame that arrives after the UI catches up.
                        if (!decoding) {
                            decoding = true;

                            // Runs on the current activity's UI thread: decodes the file, deletes
                            // it, rotates it a quarter turn, draws the overlay at the current
                            // offsets and shows the result.
                            AppHelper.currentActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Bitmap bitmap = BitmapFactory.decodeFile(jpgFilePath);
                                    new File(jpgFilePath).delete();
                                    if (null == bitmap) {
                                        decoding = false;
                                        return;
                                    }

                                    Matrix matrix = new Matrix();
                                    matrix.setRotate(90.0f);

                                    Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                                    bitmap.recycle();

                                    // Offsets are read at decode time, so a move-button press
                                    // shows on the next decoded frame.
                                    bitmap = DeviceSettings.buildOverlayBitmap(context.getApplicationContext(), rotatedBitmap, "", 12, 0xFFFF0000, 10, 10, offsetX, offsetY);

                                    ((ImageView) findViewById(R.id.imageView_Image)).setImageBitmap(bitmap);
                                    // The previous bitmap is recycled only after the ImageView has
                                    // been given the new one, so the view never shows a recycled
                                    // bitmap.
                                    if (null != currentBitmap)
                                        currentBitmap.recycle();
                                    // The flag is cleared before compressing, and the JPEG is
                                    // encoded at quality 100 from the overlaid bitmap, so the
                                    // capture includes the mark.
                                    if (CameraFloatLayout.captureNextFrame) {
                                        CameraFloatLayout.captureNextFrame = false;
                                        java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
                                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                                        CameraFloatLayout.capturedJpeg = baos.toByteArray();
                                    }
                                    // Kept so the next frame can recycle it; fetchSnapshot also
                                    // checks it for null to send message 2 only before the first
                                    // picture.
                                    currentBitmap = bitmap;
                                    decoding = false;
                                }
                            });

                        } else {
                            new File(jpgFilePath).delete();
                        }
                    } else
                        break;
                }
            }
        });

        streamClient.open();
    }

    /**
     * Reads one header line byte by byte so nothing past the line end is consumed. Returns null
     * at end of stream when no bytes were read. LaserAimCorrectionActivity_GoodSurvey reads its
     * multipart stream with it too.
     */
    static String readHeaderLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n')
                return sb.toString();
            if (c != '\r')
                sb.append((char) c);
        }
        // Characters are cast from single bytes, so only one-byte encodings come through intact; a
        // last line with no newline is still returned, and '\r' is dropped wherever it appears.
        return sb.length() > 0 ? sb.toString() : null;
    }

    /**
     * Reads a multipart JPEG stream over HTTP on port 80 until it ends, fails or is disconnected
     * by stopStreams. The 5000 ms read timeout means a stream that stalls for 5 seconds throws and
     * ends the loop.
     */
    private void pollHttpStream() {
        BufferedInputStream inputStream = null;
        try {
            URL url = new URL("http://" + DeviceConnectConfig.getInstance().getTcpIp() + ":80");

            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setDoInput(true);
            connection.connect();

            // 打开流（一直打开），并一直读（阻塞）。
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                if (null != uiHandler) {
                    // Sent as soon as the server answers 200, before any frame has arrived.
                    uiHandler.sendEmptyMessage(2);
                }
                // 打开流
                InputStream stream = connection.getInputStream();
                inputStream = new BufferedInputStream(stream);
                String line = "";
                // 1. 获得传过来的数据流的长度 2. 如果接到的流长度等于图片的长度就解析 3. 否则继续接收流
                byte[] bytes = null;
                while ((line = readHeaderLine(inputStream)) != null) {
                    if (line.contains("Content-Type:")) {
                        // The line right after Content-Type must carry the length:
                        // "Content-Length: 4096" splits on ':' to " 4096", which trims to 4096. A
                        // missing line or a non-numeric value throws, which the outer catch turns
                        // into the end of the stream.
                        String tmpContentLength = readHeaderLine(inputStream);
                        int len = Integer.parseInt(tmpContentLength.split(":")[1].trim());
                        if (len < 0)
                            continue;
                        // 读完这个流的len（长度）
                        java.io.ByteArrayOutputStream frameStream = new java.io.ByteArrayOutputStream();
                        byte[] chunk = new byte[8192];
                        int haveReadLen = 0;
                        // Reads in 8192-byte chunks capped at the bytes still needed, so it never
                        // reads into the next part's headers; a length of 20000 is read as 8192,
                        // 8192 and 3616.
                        while (haveReadLen < len) {
                            int readLen = inputStream.read(chunk, 0, Math.min(chunk.length, len - haveReadLen));
                            if (readLen < 0)
                                break;
                            frameStream.write(chunk, 0, readLen);
                            haveReadLen += readLen;
                        }
                        // The stream ended mid-frame, so the loop stops instead of using a
                        // truncated JPEG.
                        if (haveReadLen < len)
                            break;
                        bytes = frameStream.toByteArray();

                        if (frameIndex > 65535)
                            frameIndex = 0;
                        final String jpgFileName = TextUtil.format2("temp%d.jpg", frameIndex++);

                        final String jpgFilePath = saveFrame(bytes, 0, bytes.length, jpgFileName);
                        if (jpgFilePath.isEmpty())
                            continue;

                        // Same one-decode-at-a-time rule as the TCP source, but HTTP frames are
                        // turned 180 degrees.
                        if (!decoding) {
                            decoding = true;

                            AppHelper.currentActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Bitmap bitmap = BitmapFactory.decodeFile(jpgFilePath);
                                    new File(jpgFilePath).delete();
                                    if (null == bitmap) {
                                        decoding = false;
                                        return;
                                    }

                                    Matrix matrix = new Matrix();
                                    matrix.setRotate(180.0f);

                                    Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                                    bitmap.recycle();

                                    bitmap = DeviceSettings.buildOverlayBitmap(context.getApplicationContext(), rotatedBitmap, "", 12, 0xFFFF0000, 10, 10, offsetX, offsetY);

                                    ((ImageView) findViewById(R.id.imageView_Image)).setImageBitmap(bitmap);
                                    if (null != currentBitmap)
                                        currentBitmap.recycle();
                                    if (CameraFloatLayout.captureNextFrame) {
                                        CameraFloatLayout.captureNextFrame = false;
                                        java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
                                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                                        CameraFloatLayout.capturedJpeg = baos.toByteArray();
                                    }
                                    currentBitmap = bitmap;
                                    decoding = false;
                                }
                            });

                        } else {
                            new File(jpgFilePath).delete();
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
                if (null != inputStream) {
                    inputStream.close();
                }

                // A local copy is used so the null check and the disconnect act on the same object
                // even if stopStreams clears the field meanwhile.
                HttpURLConnection currentConnection = connection;
                if (null != currentConnection) {
                    currentConnection.disconnect();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Fetches one snapshot.jpeg from port 8080 with the default timeouts, saves it, and queues a
     * decode if the whole body arrived and no decode is pending. It uses a local connection, so
     * stopStreams cannot interrupt it; the TX loop stops after the current request once streaming
     * is false.
     */
    private void fetchSnapshot() {
        HttpURLConnection connection = null;
        InputStream inputstream = null;
        try {
            URL url = new URL("http://" + DeviceConnectConfig.getInstance().getTcpIp() + ":8080/snapshot.jpeg");

            connection = (HttpURLConnection) url.openConnection();
            connection.connect();
            inputstream = connection.getInputStream();
        } catch (Exception e) {
        }

        // On failure it waits 50 ms before returning, so the caller's loop retries no more than
        // about 20 times a second.
        if (null == inputstream) {
            if (null != connection)
                connection.disconnect();
            try {
                Thread.sleep(50);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            return;
        }
        if (null != uiHandler && null == currentBitmap) {
            uiHandler.sendEmptyMessage(2);
        }
        if (frameIndex > 65535)
            frameIndex = 0;
        // The full cache path is built here rather than through saveFrame, and the file is written
        // directly from the network stream.
        final String jpgFilePath = TextUtil.format2("%s/temp%d.jpg", ProjectManager.getInstance().getCachePath(), frameIndex++);

        File file = new File(jpgFilePath);
        boolean bResult = false;
        FileOutputStream fileOutputStream = null;
        try {
            file.createNewFile();
            fileOutputStream = new FileOutputStream(file);
            int readLen = 0;

            // bResult becomes true only when a read returns 0 or -1, i.e. the body was read to its
            // end; an IOException midway leaves it false and the partial file is deleted below.
            while (null != inputstream) {
                readLen = inputstream.read(frameData);
                if (readLen <= 0) {
                    bResult = true;
                    break;
                }
                fileOutputStream.write(frameData, 0, readLen);

                if (readLen <= 0) {
                    break;
                }
            }

            fileOutputStream.flush();
            fileOutputStream.close();

        } catch (MalformedURLException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != fileOutputStream) {
                try {
                    fileOutputStream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            try {
                inputstream.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            connection.disconnect();
        }

        // Snapshot frames are shown without rotation, unlike the TCP and HTTP sources.
        if (bResult && !decoding) {
            decoding = true;
            AppHelper.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = BitmapFactory.decodeFile(jpgFilePath);
                    new File(jpgFilePath).delete();

                    if (null == bitmap) {
                        decoding = false;
                        return;
                    }

                    bitmap = DeviceSettings.buildOverlayBitmap(context.getApplicationContext(), bitmap, "", 12, 0xFFFF0000, 10, 10, offsetX, offsetY);

                    ((ImageView) findViewById(R.id.imageView_Image)).setImageBitmap(bitmap);
                    if (null != currentBitmap)
                        currentBitmap.recycle();
                    if (CameraFloatLayout.captureNextFrame) {
                        CameraFloatLayout.captureNextFrame = false;
                        java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        CameraFloatLayout.capturedJpeg = baos.toByteArray();
                    }
                    currentBitmap = bitmap;
                    decoding = false;
                }
            });
        } else {
            if (file.exists()) {
                file.delete();
            }
        }
    }


    /**
     * Reads the saved offsets, wires the buttons, and in TX mode hooks frame capture to the
     * MjpegView. TX devices must first acknowledge "SET,CAMERA,AIM,ON" with
     * "#SET,CAMERA,AIM,ON,OK" (5 retries, timeout 9) before commandListener posts message 0; every
     * other device type posts message 0 at once.
     */
    private void initView() {
        setMoveMode(true);
        offsetX = DeviceSettings.offsetX;
        offsetY = DeviceSettings.offsetY;
        findViewById(R.id.button_MoveUp).setOnClickListener(this);
        findViewById(R.id.button_MoveDown).setOnClickListener(this);
        findViewById(R.id.button_MoveLeft).setOnClickListener(this);
        findViewById(R.id.button_MoveRight).setOnClickListener(this);
        findViewById(R.id.button_Close).setOnClickListener(this);
        findViewById(R.id.button_OK).setOnClickListener(this);

        if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TX) {
            MjpegView mjpegView = findViewById(R.id.jpegView_Image);
            mjpegView.setStateChangeListener(new MjpegViewStateChangeListener() {
                @Override
                public void onNewFrame(Bitmap bitmap) {
                    if (CameraFloatLayout.captureNextFrame) {
                        CameraFloatLayout.captureNextFrame = false;
                        // 在位图中心附近（加偏移）添加红色标记
                        Bitmap marked = DeviceSettings.drawMark(bitmap, 0xFFFF0000, bitmap.getWidth() / 2 - 6 + DeviceSettings.offsetX, bitmap.getHeight() / 2 + 46 + DeviceSettings.offsetY);
                        java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
                        marked.compress(android.graphics.Bitmap.CompressFormat.JPEG, 100, baos);
                        CameraFloatLayout.capturedJpeg = baos.toByteArray();
                        // Only the marked copy is recycled; the bitmap passed in by the view is
                        // left alone.
                        marked.recycle();
                    }
                }

                @Override
                public void onMeasurementChanged(Rect rect) {
                }

                @Override
                public void onOffsetChanged(float xOffset, float yOffset) {
                }

                @Override
                public void onError(MjpegViewError error) {
                }

                @Override
                public void onStreamDownloadStop() {
                }

                @Override
                public void onStreamDownloadStart() {
                }

                @Override
                public void onServerConnected() {
                }

                @Override
                public void onScaleChanged(float scale) {
                }
            });
        }

        ArrayList<CommandItem> commandItems = new ArrayList<>();
        if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TX) {
            CommandItem commandItem = new CommandItem();
            commandItem.command = "SET,CAMERA,AIM,ON";
            commandItem.response = TextUtil.format2("#%s,OK", commandItem.command);
            commandItem.description = AppHelper.getStringById(R.string.SYS_BASE_INITIALIZE);
            commandItem.retryCount = 5;
            commandItem.timeout = 9;
            commandItems.add(commandItem);
        }

        if (commandItems.size() > 0) {
            CustomCommandWaittingLayout commandWaittingLayout = (CustomCommandWaittingLayout) findViewById(R.id.commandWaittingLayout);
            NtripCommandSender.getInstance().setCommands(commandItems);
            commandWaittingLayout.setOnCommandListener(commandListener);
            commandWaittingLayout.start(false);
        } else {
            uiHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Sends the current offsets to the device through the command waiting layout. GOOD_SURVEY gets
     * "set_camera_offset,x,y" with a checksum added; TX with offsetX 4 and offsetY -2 gets
     * "SET,CAMERA,AIM,CORRECTION,4|-2" and expects that text followed by ",OK" after a '#'. Other
     * device types send nothing. Success posts message 0, which restarts streaming only if the
     * worker has ended. DeviceSettings offsets are not written here.
     */
    private void applyOffset() {
        ArrayList<CommandItem> commandItems = new ArrayList<>();
        if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_GOOD_SURVEY) {
            CommandItem commandItem = new CommandItem();
            commandItem.command = DataLinkCommandSet.addChecksum(TextUtil.format2("set_camera_offset,%d,%d", offsetX, offsetY));
            commandItem.response = "$set_camera_offset";
            commandItem.retryCount = 3;
            commandItem.timeout = 5;
            commandItem.description = AppHelper.getStringById(R.string.string_laser_offset);
            commandItems.add(commandItem);

        } else if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TX) {
            CommandItem commandItem = new CommandItem();
            commandItem.command = TextUtil.format2("SET,CAMERA,AIM,CORRECTION,%d|%d", offsetX, offsetY);
            commandItem.response = TextUtil.format2("#%s,OK", commandItem.command);
            commandItem.retryCount = 3;
            commandItem.timeout = 5;
            commandItem.description = AppHelper.getStringById(R.string.string_laser_offset);
            commandItems.add(commandItem);
        }

        if (commandItems.size() > 0) {
            NtripCommandSender.getInstance().setCommands(commandItems);
            CustomCommandWaittingLayout commandWaittingLayout = (CustomCommandWaittingLayout) findViewById(R.id.commandWaittingLayout);
            commandWaittingLayout.setOnCommandListener(commandListener);
            commandWaittingLayout.start();
        }
    }

    @Override
    public void stopStreams() {
        if (null != connection) {
            try {
                connection.disconnect();
            } catch (Exception ex) {
            }
            connection = null;
        }

        if (streaming) {
            streaming = false;
            MjpegView mjpegView = findViewById(R.id.jpegView_Image);
            if (mjpegView.getVisibility() == View.VISIBLE) {
                mjpegView.stopStream();
            }
        }
        if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TX) {
            DeviceLinkManager.getInstance().sendCommand("SET,CAMERA,AIM,OFF\r\n");
        }
        if (null != streamClient) {
            DeviceLinkManager.getInstance().sendCommand("SET,SMALLCAMERA.STOP\r\n");
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            streamClient.close();
            streamClient = null;
        }
    }

    @Override
    public void onClick(View v) {
        try {
            int id = v.getId();
            if (id == R.id.button_Close) {
                stopStreams();
                FloatWindowManager.getInstance().hideFloat(AppHelper.currentActivity);
            } else if (id == R.id.button_MoveUp) {
                offsetY -= 2;
            } else if (id == R.id.button_MoveDown) {
                offsetY += 2;
            } else if (id == R.id.button_MoveLeft) {
                offsetX -= 2;
            } else if (id == R.id.button_MoveRight) {
                offsetX += 2;
            } else if (id == R.id.button_OK) {
                applyOffset();
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    protected void setMoveMode(boolean moveMode) {
        running = true;
    }
}
