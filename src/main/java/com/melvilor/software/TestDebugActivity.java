/*
 * Debug screen whose one button writes a two-page sample PDF into the project's export folder and
 * then offers to share it. exportPdf draws a red line on each page and writes the file. On success
 * it posts message 1 with the path to shareHandler; if the write fails, it returns before posting
 * anything. The handler hides the waiting indicator and opens a yes/no dialog. Yes sends the path
 * to ShareDataUploadActivity or to the system share chooser, chosen by
 * SystemConfig.isExportShareApp.
 */
package com.melvilor.software;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.cloud.FunctionType;
import com.melvilor.cloud.ShareDataUploadActivity;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.settings.SystemConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class TestDebugActivity extends CommonBaseActivity
{
	@SuppressLint("HandlerLeak")
	Handler shareHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1:
			{
				setWaitingVisible(false);

				// An empty or missing path skips the dialog and only shows the export-succeeded
				// prompt.
				String filePath = msg.getData().getString("FileSharePath");
				if (filePath != null && filePath.length() > 0)
				{
					MessageDialog messageDialog = new MessageDialog(TestDebugActivity.this, R.string.string_prompt,
							R.string.string_prompt_export_file_and_share, R.string.button_yes, R.string.button_no);
					messageDialog.setListener(new MessageDialog.OnButtonClickListener()
					{
						@Override
						public void onPositiveClick(View view, DialogInterface dialog, int which)
						{
							// 使用App方式
							if (!SystemConfig.getInstance().isExportShareApp())
							{
								Intent intent = new Intent();
								intent.setClass(TestDebugActivity.this, ShareDataUploadActivity.class);
								intent.putExtra("ShareFunctionType", FunctionType.TYPE_FUNCTION_FILE.getCode());
								intent.putExtra("ShareFilePath", filePath);
								startActivity(intent);
							}
							else
							{
								Intent intent = new Intent(Intent.ACTION_SEND);
								if (filePath.endsWith(".jpg"))
								{
									intent.setType("image/*"); // 分享發送的資料類型
								}
								else
								{
									intent.setType("*/*"); // 分享發送的資料類型
								}
								intent.putExtra(Intent.EXTRA_SUBJECT, TestDebugActivity.this.getString(R.string.button_share));
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								// The stream is the Uri that AppHelper.getFileUri returns for the
								// file, not the raw path.
								intent.putExtra(Intent.EXTRA_STREAM, AppHelper.getFileUri(TestDebugActivity.this, new File(filePath)));

								startActivity(Intent.createChooser(intent, getTitle()));
							}
						}

						@Override
						public void onNegativeClick(View view, DialogInterface dialog, int which)
						{
						}

					});
					messageDialog.show();
				}
				else
				{
					clearTextById(R.string.string_prompt_export_file_succeed);
				}
			}
			break;
			}
		}
	};

	private void exportPdf()
	{
		// A fixed name means each export overwrites the last one, which is why an existing file is
		// deleted first.
		String fileName = "123456.pdf";

		String filePath = ProjectManager.getInstance().getExportPath() + "/" + fileName;
		File file = new File(filePath);
		if (file.exists())
		{
			file.delete();
		}

		// Pages below are 1487 by 2105 units, about 2.5 times the 595 by 842 A4 size in the note:
		// 595×2.5≈1487 and 842×2.5=2105.
		PdfDocument pdfDocument = new PdfDocument();

		Paint paint = new Paint();
		paint.setStrokeWidth(1);

		// A4大小 72dpi：长度为 595,宽度为 842；150dpi：长度为 1240,宽度为 1754；300dpi：长度为 2479,宽度为 3508
		
		// 创建一个A4纸张的画布
		PdfDocument.PageInfo pageInfo1 = new PdfDocument.PageInfo.Builder(1487, 2105, 1).create();
		// 开始一页
		PdfDocument.Page page1 = pdfDocument.startPage(pageInfo1);
		// 开始作画
		Canvas canvas = page1.getCanvas();

		// The colour is set on the shared paint, so the line on page 2 is also red with stroke
		// width 1.
		paint.setColor(Color.RED);

		// 画一条直线
		canvas.drawLine(100.0f, 100.0f, 200.0f, 200.0f, paint);

		// PdfDocument allows only one open page, so this page must be finished before page 2 is
		// started.
		pdfDocument.finishPage(page1);

		// 创建一个A4纸张的画布
		PdfDocument.PageInfo pageInfo2 = new PdfDocument.PageInfo.Builder(1487, 2105, 2).create();
		// 开始一页
		PdfDocument.Page page2 = pdfDocument.startPage(pageInfo2);
		// 开始作画
		canvas = page2.getCanvas();
		canvas.drawLine(0f, 100.0f, 200.0f, 300.0f, paint);

		pdfDocument.finishPage(page2);

		// try-with-resources closes the stream, and the finally closes the document on every path,
		// including the early returns.
		try (FileOutputStream outputStream = new FileOutputStream(file))
		{
			pdfDocument.writeTo(outputStream);
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			// Returning here skips the share message, so a failed write shows nothing to the user.
			return;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return;
		}
		finally
		{
			pdfDocument.close();
		}

		// 通知文件共享
		Bundle b = new Bundle();
		b.putString("FileSharePath", filePath);
		Message msg = new Message();
		msg.what = 1;
		msg.setData(b);

		// The click runs on the main thread, so this message is handled only after onClick
		// returns.
		shareHandler.sendMessage(msg);
	}

	@Override
	public void finish()
	{

		super.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_debug);
		
		setClickListenerById(R.id.button_Export, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				exportPdf();
			}
		});
	}
}
