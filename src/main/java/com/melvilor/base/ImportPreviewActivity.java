/*
 * Shows a table preview of the first rows of a file before it is imported. onCreate parses a
 * FormatConfig from "DataFormatString" and calls loadPreview, which reads rows on a worker thread
 * through the DataFormatManager picked by "DataFormatType". The row callback stores the rows and
 * delimiter in fields and signals the main-thread handler: message 0 builds the table, message 1
 * shows a failure text. The first row fixes the column count, and OK returns result code 100.
 */
package com.melvilor.base;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.project.format.DataFormatManager;
import com.melvilor.project.format.FormatCategory;
import com.melvilor.project.format.FormatConfig;

import java.util.ArrayList;

public class ImportPreviewActivity extends CommonBaseActivity implements View.OnClickListener  {

	/**
	 * Both fields are written by the worker thread in onRows and read on the main thread after
	 * message 0 arrives.
	 */
	private String delimiter = ",";
	private ArrayList<String> rows = new ArrayList<String>();

	/**
	 * Message 0 means rows are ready; message 1 means the read failed.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:

				showPreview();
				setWaitingVisible(false);
				break;

			case 1:
				clearText(getString(R.string.toast_preview_failed));
				break;
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * The first row is the header and sets the column count used for every row. When it contains
	 * both brackets, the delimiter is extended with the regex lookahead (?=\[), so a delimiter
	 * only counts when "[" follows it.
	 */
	private void showPreview() {
		if (rows.size() == 0) {
			return;
		}

		String limiter = delimiter;
		String format = rows.get(0);
		if (format.contains("[") && format.contains("]")) {
			limiter += "(?=\\[)";
		}
		int nColumn = new StringSplitter().split(format, limiter);
		LinearLayout layoutRoot = findViewById(R.id.layout_content);

		layoutRoot.addView(createRow(nColumn, format, getResources().getColor(R.color.list_view_item_selected_color)));
		layoutRoot.addView(createHorizontalDivider());

		// Shows data rows 1 through 12 at most, under the header.
		for (int i = 1; (i < rows.size()) && (i <= 12); ++i) {
			String row = rows.get(i);
			layoutRoot.addView(createRow(nColumn, row, Color.WHITE));
			layoutRoot.addView(createHorizontalDivider());
		}
		
		// Adds an ellipsis row when at least 12 rows were read; for example, 12 rows give the
		// header, 11 data rows and the ellipsis.
		if (rows.size() >= 12) {
			TextView ellipsisRow = new TextView(this);
			LinearLayout.LayoutParams ellipsisParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
					(int)AppHelper.dpToPx(this, 80));
			ellipsisRow.setLayoutParams(ellipsisParams);
			ellipsisRow.setText("    ......\r\n    ......\r\n");
			layoutRoot.addView(ellipsisRow);
		}
	}

	/**
	 * The waiting indicator is shown right after the thread starts and hidden only when message 0
	 * is handled.
	 */
	private void loadPreview(final String filePathName, final FormatConfig formatItem) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// A missing type extra is passed to FormatCategory.fromCode as -1.
				DataFormatManager importer = DataFormatManager.createByType(FormatCategory.fromCode(getIntent().getIntExtra("DataFormatType", -1)));
				if (!importer.readItemsInto(
						filePathName,
						formatItem,
						new DataFormatManager.RowCallback() {
							@Override
							public void onRows(String usedDelimiter, ArrayList<String> ret) {
								rows.clear();
								rows.addAll(ret);
								delimiter = usedDelimiter;
								if (handler != null) {
									handler.sendEmptyMessage(0);
								}
							}

							@Override
							public int getRowLimit() {
								return 12;
							}
						}) && handler != null) {
					handler.sendEmptyMessage(1);
				}
			}
		}).start();

		setWaitingVisible(true);
	}

	private View createVerticalDivider() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)AppHelper.dpToPx(this, 1), 
				LinearLayout.LayoutParams.MATCH_PARENT);
		View div = new View(this);
		div.setLayoutParams(params);
		div.setBackgroundColor(getResources().getColor(R.color.view_parting_line_color));
		return div;
	}

	private View createHorizontalDivider() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, 
				(int)AppHelper.dpToPx(this, 1));
		View div = new View(this);
		div.setLayoutParams(params);
		div.setBackgroundColor(getResources().getColor(R.color.view_parting_line_color));
		return div;
	}

	/**
	 * Re-splits each row with the same delimiter rule as the header and makes exactly nColumn
	 * cells of 128 by 40 dp, each followed by a vertical divider.
	 */
	private View createRow(int nColumn, String format, int backgroundColor) {
		LinearLayout layout = new LinearLayout(this);
		layout.setBackgroundColor(backgroundColor);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		
		String limiter = delimiter;
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)AppHelper.dpToPx(this, 128), 
				(int)AppHelper.dpToPx(this, 40));
		StringSplitter stringSplitter = new StringSplitter();
		if (format.contains("[") && format.contains("]")) {
			limiter += "(?=\\[)";
		}
		stringSplitter.split(format, limiter);

		for (int i = 0; i < nColumn; ++i) {
			TextView text = new TextView(this);
			text.setLayoutParams(params);
			// 17 is Gravity.CENTER, which centers the cell text.
			text.setGravity(17);
			text.setText(stringSplitter.getString(i));

			layout.addView(text);
			layout.addView(createVerticalDivider());
		}

		return layout;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.button_Cancel:
			finish();
			break;

		case R.id.button_OK:
			// Result code 100 tells the caller the import was confirmed; Cancel finishes without
			// setting a result.
			setResult(100);
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_import_preview);

		setClickListenerById(R.id.button_Cancel, this);
		setClickListenerById(R.id.button_OK, this);

		FormatConfig stgPattern = new FormatConfig();
		String formatStringName = getIntent().getStringExtra("DataFormatString");
		stgPattern.parseFrom(formatStringName);

		String filePathName = getIntent().getStringExtra("FilePathName");
		loadPreview(filePathName, stgPattern);
	}
}
