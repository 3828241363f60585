/*
 * Records a receiver's binary stream to a file for post-processing and marks sampling periods in
 * it. processData splits incoming bytes into frames and appends each one to outputPath through
 * writeRecord, which first writes a text header when the file is new. Frames with message ID 43
 * also drive a marker state machine armed by startMarker, which writes BEGIN, SAMPLE and END lines
 * through writeText. All state is static and shared by every caller, and lock serializes only the
 * file writes. An empty outputPath turns recording off.
 */
package app.survey.config;

import android.util.Log;

import com.melvilor.base.AppHelper;
import com.melvilor.base.ByteQueue;
import com.melvilor.base.NumberParser;
import com.melvilor.base.TextUtil;
import com.melvilor.device.command.DeviceManager;
import com.melvilor.device.location.LiveLocationCache;
import com.melvilor.software.settings.AntennaConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

/**
 * PPK 标记状态管理
 */
public class PpkMarkerLogger {
    public static String outputPath = "";

    /**
     * Marker number within the current file. writeRecord resets it to 0 when it creates the file,
     * and it is raised when a marker begins, so the first marker in a file is 1.
     */
    private static int markerIndex = 0;
    /**
     * 0 is idle, 1 is armed by startMarker and waiting for the next message-43 frame, and 2 is
     * counting samples.
     */
    private static int state = 0;

    private static String markerName = "";

    private static int sampleCount = 0;
    private static int maxSamples = 0;
    private static Object lock = new Object();
    
    /**
     * Buffers bytes across processData calls, so a frame split between calls is completed by later
     * input.
     */
    private static ByteQueue decoder = new ByteQueue();

    /**
     * 获取正在采集的有效记录点数量
     */
    public static int getSampleCount() {
        return sampleCount;
    }

    /**
     * 开始单个标记点记录
     */
    public static void startMarker(int maxCount, String name) {
        state = 1;
        sampleCount = 0;
        maxSamples = maxCount;
        markerName = name;
    }

    /**
     * 结束单个标记点记录
     */
    public static void stopMarker() {
        // Stops counting without writing an END line.
        state = 0;  // 标记记录结束
    }

    /**
     * 向指定的文件末尾追加写入字节内容
     * @param fileRef 目标文件路径句柄
     * @param content 二进制数据
     * @param length 有效长度
     */
    private static void appendBytes(File fileRef, byte[] content, int length) {
        // Opens in append mode on every call and closes afterwards. Open and write failures are
        // logged.
        synchronized (lock) {
            FileOutputStream outputStream;
            try {
                outputStream = new FileOutputStream(fileRef, true);
            } catch (FileNotFoundException e) {
                Log.e("DebugFileManage :", "Create: error : " + e);
                outputStream = null;
            }

            if (null != outputStream) {
                try {
                    outputStream.write(content, 0, length);
                } catch (IOException e) {
                    Log.e("DebugFileManage :", "Write: error : " + e);
                } finally {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    /**
     * Appends text in the platform default charset and writes no header, so on a new file
     * writeRecord must run first for the header to come first.
     */
    public static void writeText(final String content) {
        if (outputPath.isEmpty()) {
            return;
        }

        File filePath = new File(outputPath);
        byte[] byteArray = content.getBytes();

        appendBytes(filePath, byteArray, byteArray.length);
    }

    public static void processData(final byte[] buffer, int length) {
        if (outputPath.isEmpty()) {
            return;
        }

        decoder.append(buffer, length);

        // At least 11 bytes are needed before header bytes 0 to 9 can be read.
        while (decoder.size() > 10) {
            // 检查帧头
            if (!((decoder.peek(0) & 0xff) == 0xaa &&
                    (decoder.peek(1) & 0xff) == 0x44 &&
                    (decoder.peek(2) & 0xff) == 0x12)) {
                // Without the three sync bytes, one byte is dropped and the search restarts at the
                // next byte.
                decoder.discard(1);
                continue;
            }

            // 检查数据帧长度
            int nLength = (decoder.peek(3) & 0xff);
            // If there are too few bytes for the header, the loop waits for more input and the
            // partial frame stays queued.
            if (decoder.size() < nLength) {
                break;
            }

            // Body length (bytes 8-9) and message ID (bytes 4-5) are little-endian 16-bit values.
            int nSubLength = ((decoder.peek(9) & 0xff) << 8) + (decoder.peek(8) & 0xff);

            int nMessageId = ((decoder.peek(5) & 0xff) << 8) + (decoder.peek(4) & 0xff);

            // 检查数据帧是否有效
            if ((nSubLength + nLength) > 4090) {
                decoder.discard(1);
                continue;
            }

            if (decoder.size() < (nLength + nSubLength + 4)) {
                break;
            }

            // A frame is the header, the body and 4 trailing bytes; a header of 28 and a body of
            // 44 give 76 bytes.
            byte frameBuffer[] = new byte[nLength + nSubLength + 4];

            decoder.read(frameBuffer, frameBuffer.length);

            if (nMessageId == 43 && frameBuffer.length >= 20) {
                int nGpsTimeS = 0;

                // Bytes 14-15 and 16-19 are read little-endian. The millisecond value is cut to
                // whole seconds, so 1234567 gives 1234.
                short siRtk = (short) (((frameBuffer[14] & 0xff) << 0) + ((frameBuffer[15] & 0xff) << 8));

                int niTime_ms = (frameBuffer[16] & 0xff) + ((frameBuffer[17] & 0xff) << 8) + ((frameBuffer[18] & 0xff) << 16)
                        + ((frameBuffer[19] & 0xff) << 24);
                nGpsTimeS = niTime_ms / 1000;

                if (state == 1) {
                    // Writing zero bytes makes sure the file and its header exist before the BEGIN
                    // line. On a new file it also resets markerIndex before the increment.
                    writeRecord(outputPath, frameBuffer, 0);
                    markerIndex++;
                    state = 2;
                    sampleCount = 0;
                    String sMarker = "$PPK,MARKER-BEGIN,%d,%d,0,%s,%d,PHASE,%.3f,%.3f,%.3f,%d,%d,%.4f,%.4f,%.4f\r\n";

                    double avPos[] = new double[]{0};
                    double avPos1[] = new double[]{0};
                    double avPos2[] = new double[]{0};

                    // The one-element arrays receive the three outputs of blhToXyz, computed from
                    // the live latitude, longitude and altitude.
                    NumberParser.blhToXyz(LiveLocationCache.getInstance().getLatitude(),
                            LiveLocationCache.getInstance().getLongitude(),
                            LiveLocationCache.getInstance().getAltitude(),
                            avPos, avPos1, avPos2);

                    double dAntennaHeight = AntennaConfig.getInstance().getHeightValue();

                    String strText = String.format(sMarker, markerIndex, maxSamples, markerName, markerIndex, dAntennaHeight, dAntennaHeight, dAntennaHeight,
                            siRtk, nGpsTimeS, avPos[0], avPos1[0], avPos2[0]);

                    PpkMarkerLogger.writeText(strText);
                }

                // The frame is written after the BEGIN line and before its SAMPLE line, so the
                // frame that begins a marker also counts as its first sample.
                writeRecord(outputPath, frameBuffer, nLength + nSubLength + 4);

                if (state == 2) {
                    sampleCount++;

                    String sMarker = "$PPK,MARKER-SAMPLE,%d,%d,%d,%d,%d\r\n";

                    String strText = String.format(sMarker, markerIndex, maxSamples, sampleCount, siRtk, nGpsTimeS);

                    PpkMarkerLogger.writeText(strText);

                    // With maxSamples 3, the marker ends on the third message-43 frame. With 0, it
                    // ends after the first, because the check follows the increment.
                    if (sampleCount >= maxSamples) {
                        state = 0;

                        sMarker = "$PPK,MARKER-END,%d,%d,%d\r\n";

                        strText = String.format(sMarker, markerIndex, sampleCount, maxSamples);

                        PpkMarkerLogger.writeText(strText);
                    }
                }
            } else {
                // Other messages, and message-43 frames shorter than 20 bytes, are recorded
                // without marker handling.
                writeRecord(outputPath, frameBuffer, nLength + nSubLength + 4);
            }
        }
    }

    /**
     * 写入原始记录数据（自动处理文件头）
     * @param fileName 文件名
     * @param content 数据内容
     * @param length 长度
     */
    public static void writeRecord(String fileName, final byte[] content, int length) {
        if (fileName.isEmpty()) {
            return;
        }

        File fileRef = new File(fileName);

        // The header is written only when the file does not exist yet; later calls only append.
        if (!fileRef.exists()) {
            markerIndex = 0;

            String strHead = "#file=GNSS DATA FILE\r\n";
            strHead += "#file.version=1.0.2023.3\r\n";
            strHead += TextUtil.format2("#antenna.height=%.3f\r\n", AntennaConfig.getInstance().getHeightValue());
            strHead += "#antenna.height_type=phase\r\n";

            CoordRecord antennaPara = DeviceManager.getInstance().deviceInfo.baseInfo;
            // Base info offsets are written multiplied by 1000, so 0.065 becomes 65.0.
            strHead += TextUtil.format2("#antenna.measure=%.1f,%.1f,%.1f,%.1f\r\n",
                    antennaPara.easting * 1000.0,
                    antennaPara.northing * 1000.0,
                    antennaPara.elevation * 1000.0,
                    antennaPara.scaleFactor * 1000.0);
            strHead += TextUtil.format2("#antenna.name=%s\r\n", AntennaConfig.getInstance().getBaseAntenna().getAntenna().pointName);
            strHead += TextUtil.format2("#device.firmware=%s\r\n", DeviceManager.getInstance().deviceInfo.firmwareVersion);
            strHead += TextUtil.format2("#device.model=%s\r\n", DeviceManager.getInstance().deviceInfo.modelName);
            strHead += TextUtil.format2("#device.sn=%s\r\n", DeviceManager.getInstance().deviceInfo.serialNumber);

            String strName = fileRef.getName();
            if (strName.indexOf('.') > 0) {
                // Keeps the name up to the first '.', but at least 4 characters where the name
                // has them: "ab.dat" gives "ab.d".
                strName = strName.substring(0, Math.min(strName.length(), Math.max(4, strName.indexOf('.'))));
            }
            
            strHead += TextUtil.format2("#marker.name=%s\r\n", strName);
            strHead += TextUtil.format2("#marker.number=01\r\n");
            strHead += TextUtil.format2("#position.height=%.4f\r\n", LiveLocationCache.getInstance().getAltitude());

            strHead += TextUtil.format2("#position.latitude=%.4f\r\n", LiveLocationCache.getInstance().getLatitude());
            strHead += TextUtil.format2("#position.longitude=%.4f\r\n", LiveLocationCache.getInstance().getLongitude());
            strHead += TextUtil.format2("#record.1.begin=%s\r\n", TextUtil.formatDate("yyyy-MM-dd HH:mm:ss", Calendar.getInstance().getTime()));
            strHead += TextUtil.format2("#record.1.end=%s\r\n", "");

            byte[] buffer = strHead.getBytes();
            appendBytes(fileRef, buffer, buffer.length);

            AppHelper.logDebug(fileName);
        }

        appendBytes(fileRef, content, length);
    }
}
