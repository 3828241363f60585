/*
 * Runs a camera calibration session. It connects over TCP to a camera stream, rebuilds
 * length-prefixed JPEG frames, shows each frame rotated, and passes frames to LibARCore
 * calibration while a session is active. Control moves through pullHandler messages 1 to 6: open
 * the link, start the camera, give up on connect failure, send the results as a device command,
 * reset after an abort or failure, and show OK when the command finishes. m_nStatus holds the
 * calibration stage that the buttons and the frame callback share. m_bDealFrame lets only one
 * frame at a time be decoded on the UI thread.
 */
package com.melvilor.device.setting;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.alpha.surpro.R;
import com.fmi.theia.LibARCore;
import com.melvilor.base.ByteQueue;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.DebugFileManager;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextUtil;
import com.melvilor.base.widget.CustomCommandWaittingLayout;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.device.command.CommandItem;
import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.device.command.DeviceManager;
import com.melvilor.device.command.NtripCommandSender;
import com.melvilor.device.location.LiveLocationCache;
import com.melvilor.project.ProjectManager;

import app.device.link.ConnectListener;
import app.device.link.DataListener;
import app.device.link.TcpLink;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;

public class CameraCalibrationActivity_Alpha extends CommonBaseActivity implements View.OnClickListener {

	/**
	 * Set to null when the connection fails and again in finish, so the stop command and close()
	 * happen at most once.
	 */
	private TcpLink cameraClient = new CameraLinkClient();
	/**
	 * Capacity is 160 KB, above the largest frame length the parser accepts (148 KB) plus its
	 * 4-byte header.
	 */
	private ByteQueue dataQueue = new ByteQueue(160 * 1024);
	private String debugLogName = "";
	/**
	 * The Camera button sets this and the data thread clears it once the next whole frame has been
	 * saved. It is volatile because both threads use it.
	 */
	private volatile boolean m_requestSavePhotoFile = false;
	/**
	 * -1 means no session and 0 is set by startCalibration. After that, caliUpdate feedback moves
	 * it through 0 to 6.
	 */
	private int m_nStatus = -1;

	/**
	 * Reused frame buffer that only grows, so it can be longer than the current frame. Always pass
	 * the frame length along with it.
	 */
	private byte[] m_byteDataList = null;

	/**
	 * Bitmap now in the preview. It is recycled when replaced and in onDestroy.
	 */
	private Bitmap m_bitmapPhoto = null;
	/**
	 * True while a UI-thread decode is pending. Frames that arrive meanwhile are written to disk,
	 * then deleted and never shown.
	 */
	private volatile boolean m_bDealFrame = false;

	/**
	 * Reads up to 64 KB at a time with no sleep between reads and skips host resolution.
	 */
	private class CameraLinkClient extends TcpLink {
		@Override
		protected int getBufferSize() {
			return 64 * 1024;
		}

		@Override
		protected int getSleepInterval() {
			return 0;
		}

		@Override
		protected boolean shouldResolveHost() {
			return false;
		}
	}

	/**
	 * Writes jpgSize bytes of buff, starting at nIndex, to the debug path, replacing any file of
	 * that name. Returns the full path, or "" on any exception, so callers test isEmpty().
	 */
	private String saveImageToFile(byte[] buff, int nIndex, int jpgSize, String strFileName) {
		String strImageFileName = ProjectManager.getInstance().getDebugPath() + "/" + strFileName;

		try {
			File file = new File(strImageFileName);
			if (file.exists()) {
				file.delete();
			}
			FileOutputStream fileOutputStream = new FileOutputStream(file);
			try {
				fileOutputStream.write(buff, nIndex, jpgSize);
				fileOutputStream.flush();
			} finally {
				fileOutputStream.close();
			}
			return strImageFileName;
		} catch (Exception e) {
			String strMsg = e.toString();
			Log.d("debugd", "bytesToImageFile: " + strMsg);
			e.printStackTrace();

			return "";
		}
	}

	/**
	 * Created on the thread that builds the activity, so every message below runs there.
	 */
	private Handler pullHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: // 开始连接
				cameraClient.open();
				setWaitingVisible(true);
				break;
			case 2: // 连接成功，启动相机
				setWaitingVisible(false);
				// The start command goes over the device link, not cameraClient. This message is
				// posted 1 s after the connection succeeds.
				DeviceLinkManager.getInstance().sendCommand("SET,SMALLCAMERA.START\r\n");
				break;
			case 3: // 连接失败
				setWaitingVisible(false);
				clearText(getString(R.string.string_prompt_connect_failed));
				// cameraClient is already null here (see onResult), so finish skips the stop
				// command.
				finish();
				break;
			case 4: // 标定完成，保存结果
			{
				// The 15 results are each formatted to 8 decimals and joined with '|'.
				double[] caliResults = new double[15];
				LibARCore.getInstance().caliResult(caliResults);
				String strParamaters = TextUtil.format2("%.8f|%.8f|%.8f|%.8f|%.8f|%.8f|%.8f|%.8f|%.8f|%.8f|%.8f|%.8f|%.8f|%.8f|%.8f",
						caliResults[0], caliResults[1], caliResults[2], caliResults[3], caliResults[4], caliResults[5], caliResults[6], caliResults[7], caliResults[8], caliResults[9],
						caliResults[10], caliResults[11], caliResults[12], caliResults[13], caliResults[14]);

				setTextById(R.id.textView_Prompt, "校准成功！" + strParamaters);

				ArrayList<CommandItem> nmeaCommandList = new ArrayList<CommandItem>();

				final CommandItem commandItem = new CommandItem();
				commandItem.command = TextUtil.format2("SET,SMALLCAMERA.PARA,%s", strParamaters);
				// The reply must echo the command, as "@GNSS,SET,SMALLCAMERA.PARA,<params>,OK",
				// within 5 s, with up to 3 retries.
				commandItem.response = TextUtil.format2("@GNSS,%s,OK", commandItem.command);
				commandItem.description = getString(R.string.command_function_solving_setting);
				commandItem.timeout = 5;
				commandItem.retryCount = 3;
				nmeaCommandList.add(commandItem);

				if (!debugLogName.isEmpty()) {
					DebugFileManager.writeLog(debugLogName, commandItem.command);
				}

				NtripCommandSender.getInstance().setCommands(nmeaCommandList);
				CustomCommandWaittingLayout waittingForCommandLayout = (CustomCommandWaittingLayout) findViewById(R.id.commandWaittingLayout);
				// Message 6 is posted when the command finishes, whether or not it succeeded.
				// Cancel does nothing.
				waittingForCommandLayout.setOnCommandListener(new CustomCommandWaittingLayout.CommandListener() {

					@Override
					public void onCommandFinished(boolean isSuccess) {
						pullHandler.sendEmptyMessage(6);
					}

					@Override
					public void onCancel() {
					}
				});
				waittingForCommandLayout.start();
			}
				break;
			case 5: // 标定中止或失败，允许重新开始
				// Back to -1, so the frame callback stops calling caliUpdate and frames are only
				// previewed.
				m_nStatus = -1;
			{
				setTextById(R.id.button_Start, "重新开始");

				setVisibilityById(R.id.button_Start, View.VISIBLE);
				setVisibilityById(R.id.button_Camera, View.GONE);
				setVisibilityById(R.id.button_Abort, View.GONE);
			}
			// Runs after both a user abort and a failure reported by caliUpdate.
			LibARCore.getInstance().caliStop();
				break;
			case 6: // 参数设置完成
				clearTextById(R.string.string_ins_calibration_status_0);
				setVisibilityById(R.id.button_Start, View.GONE);
				setVisibilityById(R.id.button_Camera, View.GONE);
				setVisibilityById(R.id.button_Abort, View.GONE);
				setVisibilityById(R.id.button_OK, View.VISIBLE);
				break;

			default:
				break;
			}
		}
	};

	private void initViews() {
		findViewById(R.id.button_Start).setOnClickListener(this);
		findViewById(R.id.button_Abort).setOnClickListener(this);
		findViewById(R.id.button_OK).setOnClickListener(this);
		findViewById(R.id.button_Camera).setOnClickListener(this);

		// Opens the link, so it must run after onCreate has set the status and data listeners.
		pullHandler.sendEmptyMessage(1);
	}

	/**
	 * Clears thumbnails for indexes 0 to m_nStatus-1. For example, stage 3 clears imageView1 to
	 * imageView3 and stage -1 clears none. It then posts message 5.
	 */
	private void abortCalibration() {
		for (int i = 0; i < m_nStatus; ++i) {
			int nImageID = -1;
			if (i == 5) {
				nImageID = R.id.imageView6;
			} else if (i == 4) {
				nImageID = R.id.imageView5;
			} else if (i == 3) {
				nImageID = R.id.imageView4;
			} else if (i == 2) {
				nImageID = R.id.imageView3;
			} else if (i == 1) {
				nImageID = R.id.imageView2;
			} else if (i == 0) {
				nImageID = R.id.imageView1;
			}

			ImageView imageView = (ImageView) findViewById(nImageID);
			if (imageView != null) {
				imageView.setImageBitmap(null);
			}
		}
		pullHandler.sendEmptyMessage(5);
	}

	/**
	 * Clears all six thumbnails, swaps Start for Camera and Abort, then starts LibARCore with
	 * settings chosen by device alias.
	 */
	private void startCalibration() {
		for (int i = 0; i < 6; ++i) {
			int nImageID = -1;
			if (i == 5) {
				nImageID = R.id.imageView6;
			} else if (i == 4) {
				nImageID = R.id.imageView5;
			} else if (i == 3) {
				nImageID = R.id.imageView4;
			} else if (i == 2) {
				nImageID = R.id.imageView3;
			} else if (i == 1) {
				nImageID = R.id.imageView2;
			} else if (i == 0) {
				nImageID = R.id.imageView1;
			}

			ImageView imageView = (ImageView) findViewById(nImageID);
			if (imageView != null) {
				imageView.setImageBitmap(null);
			}
		}

		setVisibilityById(R.id.button_Start, View.GONE);
		setVisibilityById(R.id.button_Camera, View.VISIBLE);
		setVisibilityById(R.id.button_Abort, View.VISIBLE);

		double[] offModel = new double[3];
		double[] inputSize = new double[2];
		double[] tranlationWorld = new double[3];
		// Alias "A300" uses a zero offModel and its own translation. Other devices set offModel[0]
		// to 90 and use another translation. Both use an input size of 720 by 1280.
		if (DeviceManager.getInstance().deviceInfo.stationAlias.equals("A300")) {
			offModel[0] = 0.0;
			offModel[1] = 0.0;
			offModel[2] = 0.0;

			inputSize[0] = 720;
			inputSize[1] = 1280;

			tranlationWorld[0] = 0.0;
			tranlationWorld[1] = 0.025;
			tranlationWorld[2] = -0.069020;
		} else {
			offModel[0] = 90.0;
			offModel[1] = 0.0;
			offModel[2] = 0.0;

			inputSize[0] = 720;
			inputSize[1] = 1280;

			tranlationWorld[0] = 0.0;
			tranlationWorld[1] = 0.044020;
			tranlationWorld[2] = -0.057200;
		}

		// Camera parameters start at zero here. The calibrated values are read back later with
		// caliResult.
		double[] cameraParameters = new double[15];
		for (int i = 0; i < 15; ++i) {
			cameraParameters[i] = 0.0;
		}

		LibARCore.getInstance().init2(offModel, inputSize, tranlationWorld, cameraParameters);

		LibARCore.getInstance().caliStart(11, 8, 35);
		if (!debugLogName.isEmpty()) {
			DebugFileManager.writeLog(debugLogName, "caliStart");
		}
		// Set only after caliStart, so the frame callback never calls caliUpdate before the
		// session exists.
		m_nStatus = 0;
	}

    /**
     * Clears the AR log file, sends the camera stop command, then blocks the calling thread for 1
     * s before closing the link.
     */
    @Override
    public void finish()
    {
		LibARCore.getInstance().setLogFile("");
		if(cameraClient!=null)
		{
			DeviceLinkManager.getInstance().sendCommand("SET,SMALLCAMERA.STOP\r\n");
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			cameraClient.close();
			cameraClient = null;
		}

        super.finish();
    }
  @Override
	public void onClick(View v) {
    switch (v.getId()){
      case R.id.button_Abort:
      {
        MessageDialog dialog1 = new MessageDialog(this, getString(R.string.string_prompt), "确定中止该标定流程？", getString(R.string.button_ok),
            getString(R.string.button_cancel));
        dialog1.setCancelable(false);
        dialog1.setListener(new MessageDialog.OnButtonClickListener() {

          @Override
          public void onPositiveClick(View button, DialogInterface dialog, int flags) {
            abortCalibration();
          }

          @Override
          public void onNegativeClick(View button, DialogInterface dialog, int flags) {
          }
        });

        dialog1.show();

      }
        break;
      case R.id.button_Camera:
        // Ignores further presses until the data thread has saved the pending capture.
        if(m_requestSavePhotoFile)
        {
          return;
        }
        m_requestSavePhotoFile = true;
        if(!debugLogName.isEmpty()) {
          DebugFileManager.writeLog(debugLogName, "caliCapture");
        }
        // The result is only logged and does not change the UI.
        boolean br = LibARCore.getInstance().caliCapture();
        if(!debugLogName.isEmpty()) {
          DebugFileManager.writeLog(debugLogName, "caliCapture" + " Result:" + (br?1:0));
        }
        break;
      case R.id.button_OK:
        finish();
        break;

      case R.id.button_Start:

        startCalibration();
        break;
    }
      }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_calibration);

		// This name is never empty, so the check below always passes. Both log names carry a
		// minute-level timestamp.
		debugLogName = "Cail_Debug_" + TextUtil.formatDate("yyyyMMddHHmm", new Date(System.currentTimeMillis())) + ".txt";
		if (!debugLogName.isEmpty()) {

			String strLogPath = ProjectManager.getInstance().getDebugPath() + "/AR_Debug_"
					+ TextUtil.formatDate("yyyyMMddHHmm", new Date(System.currentTimeMillis())) + ".txt";
			LibARCore.getInstance().setLogFile(strLogPath);
		}

		cameraClient.setSource("192.168.188.1" + ":" + "12345");
		cameraClient.setStatusListener(new ConnectListener() {

			@Override
			public void onResult(boolean bConnected) {
				if (bConnected) {
					// Waits 1 s after connecting before message 2 sends the camera start command.
					pullHandler.sendEmptyMessageDelayed(2, 1000);
				} else {
					cameraClient = null;
					pullHandler.sendEmptyMessage(3);
				}
			}

			@Override
			public void onConnectionLost() {
			}
		});

		cameraClient.setDataConsumer(new DataListener() {

			private int m_pakageLength = 0;
			private int m_index = 0;

			@Override
			public void onData(int nDataType, byte[] data) {
				// 4字节包头：大端格式的图像长度
				if (nDataType == 4) {
					// A type-4 chunk carries the frame length big-endian in its first four bytes,
					// for example 00 01 00 00 gives 65536. Clearing the queue drops any partial
					// frame.
					m_pakageLength = ((0xFF << 24) & (data[0] << 24)) | ((0x00FF << 16) & (data[1] << 16)) | ((0x0000FF << 8) & (data[2] << 8))
							| (0x000000FF & data[3]);
					dataQueue.clear();
					return;
				}

				dataQueue.append(data, nDataType);

				// Parsing waits for at least 20 queued bytes, and stops via the else-break when
				// the current frame is not yet complete.
				while (dataQueue.size() >= 20) {
					if (m_pakageLength <= 0) {
						// With no length known, this reads the 4-byte big-endian prefix from the
						// queue and discards it. A length that is negative or above 151552 is
						// reset to 0, and the loop tries the next 4 bytes.
						m_pakageLength = ((0xFF << 24) & (dataQueue.peek(0) << 24)) | ((0x00FF << 16) & (dataQueue.peek(1) << 16)) | ((0x0000FF << 8) & (dataQueue.peek(2) << 8)) | (0x000000FF & dataQueue.peek(3));

						dataQueue.discard(4);

						if (m_pakageLength < 0 || m_pakageLength > 148 * 1024) {
							m_pakageLength = 0;
							continue;
						}
					}

					if (m_pakageLength > 0 && dataQueue.size() >= m_pakageLength) {
						if (m_byteDataList == null || m_byteDataList.length < m_pakageLength) {
							m_byteDataList = new byte[m_pakageLength];
						}

						dataQueue.read(m_byteDataList, m_pakageLength);

						// The index is incremented before use and reset after passing 256, so temp
						// names cycle from temp1 to temp257.
						String strFileName = TextUtil.format2("temp%d.jpg", ++m_index);
						if (m_index > 256) {
							m_index = 0;
						}

						String strImageFileName = saveImageToFile(m_byteDataList, 0, m_pakageLength, strFileName);
						if(m_requestSavePhotoFile)
						{
							m_requestSavePhotoFile = false;
							// The captured frame is named after the current stage, so a second
							// capture in the same stage overwrites the first.
							strFileName = TextUtil.format2("image%d.jpg", m_nStatus);
							saveImageToFile(m_byteDataList, 0, m_pakageLength, strFileName);
						}

						// Reset so the next pass reads a new length prefix.
						m_pakageLength = 0;
						if (!strImageFileName.isEmpty()) {

							if (!m_bDealFrame) {
								m_bDealFrame = true;

								// Decoding happens on the UI thread, which deletes the temp file
								// right after reading it.
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										Bitmap bitmap = BitmapFactory.decodeFile(strImageFileName);
										File theFile = new File(strImageFileName);
										theFile.delete();
										if (bitmap == null) {
											m_bDealFrame = false;
											return;
										}

										Matrix m = new Matrix();
										m.setRotate(90);
										// A 90-degree rotation swaps width and height, for example
										// 1280x720 becomes 720x1280.
										Bitmap b2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
										bitmap.recycle();

										if (m_nStatus >= 0) {
											// RGBA 转换为 BGR
											ByteBuffer buffer = ByteBuffer.allocate(b2.getByteCount());
											b2.copyPixelsToBuffer(buffer);
											int nCount = b2.getWidth() * b2.getHeight();
											byte[] source = buffer.array();
											byte[] m_byteImageColorsss = new byte[nCount * 3];
											for (int i = 0; i < nCount; ++i) {
												m_byteImageColorsss[i * 3] = source[i * 4 + 2];
												m_byteImageColorsss[i * 3 + 1] = source[i * 4 + 1];
												m_byteImageColorsss[i * 3 + 2] = source[i * 4];
											}

											int nChannels = 4;
											int bitDepth = 16;
											// Height is passed before width. The third argument
											// works out to 16*4/4 = 16.
											String caliFeedbackInfo = LibARCore.getInstance().caliUpdate(b2.getHeight(), b2.getWidth(), bitDepth * nChannels / 4, m_byteImageColorsss);
											StringSplitter st = new StringSplitter();
											st.split(caliFeedbackInfo, ",");
											// Field 4 is the stage. Above 2 it is rebuilt from the
											// quadrant flags: 3 if field 5 is positive, else 2,
											// plus one for each positive field among 6 to 8. For
											// example, flags 1,1,0,1 give 3+1+1 = 5, and the
											// maximum is 6.
											int nCaliStatus = st.getInt(4);
											if (nCaliStatus > 2) {
												nCaliStatus = 2;
												if (st.getInt(5) > 0) {
													nCaliStatus = 3;
												}
												if (st.getInt(6) > 0) {
													nCaliStatus += 1;
												}

												if (st.getInt(7) > 0) {
													nCaliStatus += 1;
												}

												if (st.getInt(8) > 0) {
													nCaliStatus += 1;
												}
											}

											// Before stage 2, a field-2 value of 0.002 or more
											// shows the hold-still warning instead of the next
											// prompt.
											if (nCaliStatus < 2	&& st.getDouble(2) >= 0.002) {
												setTextById(R.id.textView_Prompt, "精度不足,请保持静止：" + st.getString(2));
											} else {
												if (nCaliStatus == 0) {
													setTextById(R.id.textView_Prompt, "请拍第一张静态图片：" + st.getString(2) + TextUtil.format2(" (%.2f,%.2f)", LiveLocationCache.getInstance().getSensorPitch(), LiveLocationCache.getInstance().getSensorRoll()));
												} else if (nCaliStatus == 1) {
													setTextById(R.id.textView_Prompt, "请拍第二张静态图片：" + st.getString(2) + TextUtil.format2(" (%.2f,%.2f)", LiveLocationCache.getInstance().getSensorPitch(), LiveLocationCache.getInstance().getSensorRoll()));
												} else {
													setTextById(R.id.textView_Prompt, TextUtil.format2("象限图片[%d,%d,%d,%d]：%s", st.getInt(5), st.getInt(6), st.getInt(7), st.getInt(8), st.getString(2)));
												}
											}

											if (!debugLogName.isEmpty()) {
												DebugFileManager.writeLog(debugLogName, caliFeedbackInfo);
											}

											// Field 9 is a hex status. Text from '*' onward is
											// dropped unless the '*' is the first character.
											String strCaliStatus = st.getString(9);
											if (strCaliStatus.indexOf('*') > 0) {
												strCaliStatus = strCaliStatus.substring(0, strCaliStatus.indexOf('*'));
											}

											// On a stage change, thumbnail imageView1 to
											// imageView6 for stages 1 to 6 gets a copy of the
											// frame. Stage 0 matches no view.
											if (m_nStatus != nCaliStatus) {
												m_nStatus = nCaliStatus;

												int nImageID = -1;
												if (m_nStatus == 6) {
													nImageID = R.id.imageView6;
												} else if (m_nStatus == 5) {
													nImageID = R.id.imageView5;
												} else if (m_nStatus == 4) {
													nImageID = R.id.imageView4;
												} else if (m_nStatus == 3) {
													nImageID = R.id.imageView3;
												} else if (m_nStatus == 2) {
													nImageID = R.id.imageView2;
												} else if (m_nStatus == 1) {
													nImageID = R.id.imageView1;
												}

												ImageView imageView = (ImageView) findViewById(nImageID);
												if (imageView != null) {
													imageView.setImageBitmap(b2.copy(Bitmap.Config.ARGB_8888, false));
												}
											}

											try {
												// If bit 0x01 is set, message 4 saves the results.
												// Otherwise, if bit 0x0200 is clear, a failure is
												// shown as 8 hex digits and message 5 resets. For
												// example, "200" keeps the session going and "0"
												// fails it. Parse errors are ignored.
												int nCaliResult = Integer.parseInt(strCaliStatus, 16);
												if ((nCaliResult & 0x01) > 0) {
													pullHandler.sendEmptyMessage(4);
												} else if ((nCaliResult & 0x0200) <= 0) {
													setTextById(R.id.textView_Prompt, "校准失败！" + String.format("[%08X]", nCaliResult));
													pullHandler.sendEmptyMessage(5);
												}
											} catch (Exception e) {
											}
										}

										// From stage 2 on, the preview gets a red border.
										if (m_nStatus >= 2) {
											b2 = DeviceSettings.drawBorder(b2, Color.RED);
										}

										ImageView imageView = (ImageView) findViewById(R.id.imageView_PhotoImage);
										imageView.setImageBitmap(b2);

										// The old preview is recycled only after the view shows
										// the new bitmap.
										if (m_bitmapPhoto != null) {
											m_bitmapPhoto.recycle();
											m_bitmapPhoto = null;
										}

										m_bitmapPhoto = b2;

										// Cleared last, so the next complete frame can be shown.
										m_bDealFrame = false;
									}
								});

								// Keeps draining the queue for further complete frames.
								continue;
							} else {
								// A frame that arrives while another is being shown is deleted
								// without display.
								File file = new File(strImageFileName);
								file.delete();
							}
						}
					} else {
						break;
					}
				}
			}
		});

		initViews();
	}

	@Override
	protected void onDestroy() {
		// Frees the preview bitmap. Thumbnails hold their own copies.
		if (m_bitmapPhoto != null) {
			m_bitmapPhoto.recycle();
			m_bitmapPhoto = null;
		}
		super.onDestroy();
	}
}
