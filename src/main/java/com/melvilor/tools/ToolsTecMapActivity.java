/*
 * Downloads an image from the configured TEC map address on a worker thread and shows it in the
 * layout's DrawTecBitmapView. The worker decodes the stream into tecBitmap, posts message 0 to
 * show it, then posts message 1 to hide the waiting indicator. The handler runs both messages on
 * the main thread in that order. A failure to connect or decode is dropped without notice, and
 * only the indicator is hidden. finish recycles the bitmap.
 */
package com.melvilor.tools;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alpha.surpro.R;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.software.settings.SystemConfig;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ToolsTecMapActivity extends CommonBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tools_tec_map);

		setWaitingVisible(true);

		new Thread(new Runnable() {
			@Override
			public void run() {
				loadTecMapImage();
			}
		}).start();
	}

	private Bitmap tecBitmap = null;

	private void loadTecMapImage() {
		InputStream inputStream = null;

		try {

			URL url = new URL(SystemConfig.getInstance().getTecMapAddress());
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.connect();

			inputStream = conn.getInputStream();

		} catch (Exception ex1) {

		}

		if (null != inputStream) {
			try {
				tecBitmap = BitmapFactory.decodeStream(inputStream);
				messageHandler.sendEmptyMessage(0);
			} catch (Exception ex) {

			}
		}
		// Posted after message 0 on both paths, so the bitmap is set before the indicator hides.
		messageHandler.sendEmptyMessage(1);
	}

	@Override
	public void finish() {
		if (tecBitmap != null && !tecBitmap.isRecycled()) {
			tecBitmap.recycle();
		}

		super.finish();
	}

	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				DrawTecBitmapView view = (DrawTecBitmapView) findViewById(R.id.drawTecMapView);
				view.setViewBitmap(tecBitmap);
				break;
			case 1:
				setWaitingVisible(false);
				break;
			default:
				break;
			}
		}
	};
}
