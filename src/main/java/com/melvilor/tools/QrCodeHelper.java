/*
 * Routes scanned QR text to the matching screen and decodes QR codes from bitmaps or image files
 * with ZXing. handleScanResult tests, in order, a data-share prefix, a web address and an
 * activation-code length, and starts activities through AppHelper's current activity. Both decode
 * methods use one pipeline: copy ARGB pixels, build a luminance source, binarize with
 * HybridBinarizer and read with QRCodeReader under a UTF8 hint. They return null when nothing is
 * read. startScan opens the camera capture screen.
 */
package com.melvilor.tools;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.StringSplitter;
import com.melvilor.cloud.CoordinateSystemShareResultActivity;
import com.melvilor.cloud.DeviceConfigShareResultActivity;
import com.melvilor.cloud.DownloadShareDataActivity;
import com.melvilor.cloud.FunctionType;
import com.melvilor.cloud.ImportShareDataActivity;
import com.melvilor.cloud.InputShareCodeActivity;
import com.melvilor.device.tps.setting.TpsRemoteViewActivity;
import com.melvilor.setting.coordsystem.ScanActivity;
import com.melvilor.software.SoftwareActivateActivity;

import app.advert.ShareCodeReceiver;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.common.HybridBinarizer;

import java.util.Hashtable;

public class QrCodeHelper
{
	/**
	 * Created lazily on the first getInstance call; the helper holds no other state.
	 */
	private static QrCodeHelper	instance	= null;

	public static QrCodeHelper getInstance()
	{
		if (null == instance)
		{
			instance = new QrCodeHelper();
		}

		return instance;
	}

	/**
	 * Returns true when the text was recognised and acted on. Returns false for null text or text
	 * matching none of the three formats.
	 */
	public boolean handleScanResult(String szResult)
	{
		if (null == szResult)
		{
			return false;
		}
		
		// 如果是数据分享服务
		int nBeginIndex = szResult.indexOf("XSDH");
		// Share payloads are "XSDH", two more characters and a colon, so seven characters are
		// stripped below. A length above six keeps substring(4, 6) and substring(7) in range.
		if (szResult.length() > 6 && nBeginIndex == 0)
		{
			// 如果是分享码
			if (szResult.indexOf("XSDHFF:") == 0)
			{
				StringSplitter splitter = new StringSplitter();
				// Only the first comma-separated field is passed on as the share code.
				splitter.split(szResult.substring(7), ",");

				Intent intent = new Intent(AppHelper.currentActivity, InputShareCodeActivity.class);
				intent.putExtra("ShareCode", splitter.getString(0));
				AppHelper.startActivity(intent);
			}
			else if (szResult.indexOf("XSDH9F:") == 0)
			{
				// 获取剪贴板管理器：
				ClipboardManager cmb = (ClipboardManager) AppHelper.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
				// 创建普通字符型ClipData
				ClipData mClipData = ClipData.newPlainText("id", szResult.substring(7));
				// Everything after the seven-character prefix is copied to the clipboard
				// unchanged.
				cmb.setPrimaryClip(mClipData);

				AppHelper.showToast(AppHelper.getStringById(R.string.toast_copy_finish));
			}
			else
			{

				FunctionType type = FunctionType.TYPE_FUNCTION_NULL;

				try
				{
					// Characters 4 and 5 are read as a hex function code, e.g. "XSDH1A:" gives 26.
					// If parsing or the lookup throws, the type stays TYPE_FUNCTION_NULL and the
					// unsupported toast is shown.
					int nCode = Integer.parseInt(szResult.substring(4, 6), 16);
					type = FunctionType.fromCode(nCode);
				}
				catch (Exception e)
				{
					// 无法解析时保持 TYPE_FUNCTION_NULL
				}

				if (type == FunctionType.TYPE_FUNCTION_NULL)
				{
					AppHelper.showToast(AppHelper.getStringById(R.string.string_function_no_support));
				}
				else if (type == FunctionType.TYPE_FUNCTION_FILE_LAN)
				{

					Intent intent = new Intent(AppHelper.currentActivity, ImportShareDataActivity.class);
					intent.putExtra("ShareFunctionType", type.getCode());
					intent.putExtra("DataContent", szResult.substring(7));
					AppHelper.startActivity(intent);
				}
				else if (type.getCode() > FunctionType.TYPE_FUNCTION_ALL.getCode() && type.getCode() < FunctionType.TYPE_FUNCTION_FILE.getCode())
				{

					// 获取分享数据，再进行详细操作
					ShareCodeReceiver.getInstance().setShareData(type, szResult.substring(7));

					// Codes strictly between TYPE_FUNCTION_ALL and TYPE_FUNCTION_FILE are first
					// stored in ShareCodeReceiver and then sent to a result screen chosen by type.
					// A code at or above TYPE_FUNCTION_FILE other than FILE_LAN gets no action but
					// still counts as handled.
					if (type == FunctionType.TYPE_FUNCTION_COORDINATE_SYSTEM || type == FunctionType.TYPE_FUNCTION_COORDINATE_SYSTEM_ITEM
							|| type == FunctionType.TYPE_FUNCTION_COORDINATE_SYSTEM_RTCM)
					{
						Intent intent = new Intent(AppHelper.currentActivity, CoordinateSystemShareResultActivity.class);
						intent.putExtra("ShareFunctionType", type.getCode());
						intent.putExtra("DataContent", szResult.substring(7));
						AppHelper.startActivity(intent);
					}
					else if (type == FunctionType.TYPE_FUNCTION_DEVICE_CONFIG || type == FunctionType.TYPE_FUNCTION_DEVICE_CONFIG_ITEM)
					{
						Intent intent = new Intent(AppHelper.currentActivity, DeviceConfigShareResultActivity.class);
						intent.putExtra("ShareFunctionType", type.getCode());
						intent.putExtra("DataContent", szResult.substring(7));
						AppHelper.startActivity(intent);
					}
					else if (type == FunctionType.TYPE_FUNCTION_TPS_LOGIN_INFO)
					{
						Intent intent = new Intent(AppHelper.currentActivity, TpsRemoteViewActivity.class);
						intent.putExtra("ShareFunctionType", type.getCode());
						intent.putExtra("DataContent", szResult.substring(7));
						AppHelper.startActivity(intent);
					}
					else
					{
						Intent intent = new Intent(AppHelper.currentActivity, ImportShareDataActivity.class);
						intent.putExtra("ShareFunctionType", type.getCode());
						intent.putExtra("DataContent", szResult.substring(7));
						// Menu configuration is started for a result with its function code as the
						// request code, so the reply can be matched to this type.
						if (type == FunctionType.TYPE_FUNCTION_MENU_CONFIG)
						{
							AppHelper.startActivityForResult(intent, type.getCode());
						}
						else
						{
							AppHelper.startActivity(intent);
						}
					}
				}
			}

			// Any XSDH text longer than six characters counts as handled, including unsupported
			// codes.
			return true;
		}

		// 如果是http地址
		if (szResult.indexOf("http") == 0)
		{
			// Text after the last slash is taken as the file name, and the text before it as the
			// folder path.
			int slash = szResult.lastIndexOf('/');
			if (slash < 0)
			{
				return false;
			}

			String strFilePath = szResult.substring(0, slash);

			String strFileName = szResult.substring(slash + 1);
			// A file name must contain a dot and must not end in .com or .cn, which rejects an
			// address that ends at a bare host name. Otherwise false is returned.
			if (strFileName.indexOf('.') >= 0 && !strFileName.endsWith(".com") && !strFileName.endsWith(".cn"))
			{
				Intent intent = new Intent(AppHelper.currentActivity, DownloadShareDataActivity.class);
				intent.putExtra("filePath", strFilePath);
				intent.putExtra("fileName", strFileName);
				AppHelper.startActivity(intent);
				return true;
			}

			return false;
		}

		// Activation codes are 28 characters, or 30 when wrapped in asterisks. Every asterisk is
		// removed before the code is passed on, so a wrapped code also arrives as 28 characters.
		if (28 == szResult.length() || (30 == szResult.length() && '*' == szResult.charAt(0) && '*' == szResult.charAt(29)))
		{
			Intent intent = new Intent(AppHelper.currentActivity, SoftwareActivateActivity.class);
			intent.putExtra("ActivateCode", szResult.replace("*", ""));
			AppHelper.startActivity(intent);
			
			return true;
		}

		return false;
	}

	/**
	 * Returns null for a null bitmap, or when ZXing finds no QR code, fails its checksum or cannot
	 * parse the format. In those cases the exception is only printed.
	 */
	public Result decodeBitmap(Bitmap bmBitmap)
	{
		if (null == bmBitmap)
		{
			return null;
		}

		// 解码的参数
		Hashtable<DecodeHintType, Object> hashTableHints = new Hashtable<DecodeHintType, Object>();

		// 设置解析的字符编码格式为UTF8
		hashTableHints.put(DecodeHintType.CHARACTER_SET, "UTF8");

		int width = bmBitmap.getWidth();
		int height = bmBitmap.getHeight();
		// Pixels are copied with a stride equal to the width, giving the row-major layout
		// RGBLuminanceSource reads.
		int[] pixels = new int[width * height];
		bmBitmap.getPixels(pixels, 0, width, 0, 0, width, height);

		
		RGBLuminanceSource mSource = new RGBLuminanceSource(width, height, pixels);
		BinaryBitmap mBitmap = new BinaryBitmap(new HybridBinarizer(mSource));

		QRCodeReader reader = new QRCodeReader();
		try
		{
			return reader.decode(mBitmap, hashTableHints);
		}
		catch (NotFoundException e)
		{
			e.printStackTrace();
		}
		catch (ChecksumException e)
		{
			e.printStackTrace();
		}
		catch (FormatException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	public Result decodeImageFile(String szFileName)
	{
		if (TextUtils.isEmpty(szFileName))
		{
			return null;
		}

		// 解码的参数
		Hashtable<DecodeHintType, Object> hashTableHints = new Hashtable<DecodeHintType, Object>();

		// 设置解析的字符编码格式为UTF8
		hashTableHints.put(DecodeHintType.CHARACTER_SET, "UTF8");

		BitmapFactory.Options bitmapOption = new BitmapFactory.Options();
		bitmapOption.inJustDecodeBounds = true;

		// First pass with inJustDecodeBounds fills only outWidth and outHeight and allocates no
		// pixels.
		BitmapFactory.decodeFile(szFileName, bitmapOption);
		bitmapOption.inJustDecodeBounds = false;
		// Downsamples so the decoded height is near 200 pixels: a height of 1000 gives 5, while
		// 150 gives 0, which is raised to 1 below, as is any negative result.
		bitmapOption.inSampleSize = (int) (bitmapOption.outHeight / (float) 200);
		if (bitmapOption.inSampleSize <= 0)
		{
			bitmapOption.inSampleSize = 1;
		}
		Bitmap bmBitmap = BitmapFactory.decodeFile(szFileName, bitmapOption);

		// A null result means the second decode produced no bitmap, e.g. the file is missing or is
		// not an image.
		if (null == bmBitmap)
		{
			return null;
		}

		int width = bmBitmap.getWidth();
		int height = bmBitmap.getHeight();
		int[] pixels = new int[width * height];
		bmBitmap.getPixels(pixels, 0, width, 0, 0, width, height);

		
		RGBLuminanceSource mSource = new RGBLuminanceSource(width, height, pixels);
		BinaryBitmap mBitmap = new BinaryBitmap(new HybridBinarizer(mSource));

		QRCodeReader reader = new QRCodeReader();
		try
		{
			return reader.decode(mBitmap, hashTableHints);
		}
		catch (NotFoundException e)
		{
			e.printStackTrace();
		}
		catch (ChecksumException e)
		{
			e.printStackTrace();
		}
		catch (FormatException e)
		{
			e.printStackTrace();
		}

		return null;
	}

	public boolean startScan()
	{
		// Returns false when no activity is current, since the scan intent is built from it.
		// Otherwise the ZXing capture screen opens with ScanActivity, camera 0, no beep and
		// unlocked orientation, and its result goes to that activity's onActivityResult.
		if (null == AppHelper.currentActivity)
		{
			return false;
		}
		
		com.google.zxing.integration.android.IntentIntegrator scanIntentBuilder = new com.google.zxing.integration.android.IntentIntegrator(AppHelper.currentActivity);
		scanIntentBuilder.setOrientationLocked(false);
		scanIntentBuilder.setCaptureActivity(ScanActivity.class);
		scanIntentBuilder.setCameraId(0);
		scanIntentBuilder.setBeepEnabled(false);

		scanIntentBuilder.initiateScan();
		
		return true;
	}
}
