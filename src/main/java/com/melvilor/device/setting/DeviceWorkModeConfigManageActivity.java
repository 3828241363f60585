package com.melvilor.device.setting;

import android.content.Intent;

import com.alpha.surpro.R;
import com.melvilor.base.CommonGridBaseActivity;
import com.melvilor.base.TextUtil;
import com.melvilor.base.custom.FileSelectActivity;
import com.melvilor.base.custom.ReceiverListAdapter;
import com.melvilor.project.ProjectManager;

import app.survey.config.RtkConfig;
import app.survey.config.WorkMode;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Grid over the saved work-mode configurations of WorkModeConfigManager, limited to the role in
 * the DeviceWordMode extra. Adds and edits go through EditDeviceWorkModeConfigActivity; opening one
 * returns its configIndex in the ParamKeyId extra under result 998.
 */
public class DeviceWorkModeConfigManageActivity extends CommonGridBaseActivity
{
	private ArrayList<RtkConfig> items = new ArrayList<RtkConfig>();

	/** Manager positions of the shown items, in the same order. */
	private ArrayList<Integer> itemIndexes = new ArrayList<Integer>();

	private void reloadList()
	{
		items.clear();
		itemIndexes.clear();

		// Without the extra every saved configuration is shown.
		int deviceWord = getIntent().getIntExtra("DeviceWordMode", -1);
		for (int i = 0; i < WorkModeConfigManager.getInstance().getCount(); ++i)
		{
			RtkConfig rtkConfig = WorkModeConfigManager.getInstance().getItem(i);
			if (deviceWord < 0 || rtkConfig.role == WorkMode.fromCode(deviceWord))
			{
				items.add(rtkConfig);
				itemIndexes.add(i);
			}
		}

		selectionManager.setSelectedPosition(-1);
		selectionManager.notifyDataSetChanged();
	}

	@Override
	protected void setupAdapter()
	{
		setTitleText(getString(R.string.command_function_save_config));

		if (selectionManager == null)
		{
			selectionManager = new ReceiverListAdapter(this, this, items);
		}
		gridView.setAdapter(selectionManager);

		reloadList();
	}

	@Override
	protected void onAddItem()
	{
		Intent intent = new Intent();
		intent.setClass(this, EditDeviceWorkModeConfigActivity.class);
		intent.putExtra("DeviceWordMode", getIntent().getIntExtra("DeviceWordMode", -1));
		startActivityForResult(intent, R.id.button_Add);
	}

	@Override
	public void onItemEdit()
	{
		int nPos = selectionManager.getSelectedPosition();
		if (nPos < 0)
		{
			return;
		}

		Intent intent = new Intent();
		intent.setClass(this, EditDeviceWorkModeConfigActivity.class);
		intent.putExtra("DeviceWordMode", items.get(nPos).role.getCode());
		intent.putExtra("DeviceParameter", items.get(nPos).toString());
		intent.putExtra("ParamKeyId", items.get(nPos).configIndex);
		startActivityForResult(intent, R.id.button_Edit);
	}

	@Override
	protected void deleteItem(int position)
	{
		WorkModeConfigManager.getInstance().removeItem(itemIndexes.get(position));
		WorkModeConfigManager.getInstance().commitChanges();
		reloadList();
	}

	@Override
	protected void deleteItems(ArrayList<Integer> itemList)
	{
		// Removing from the last selected position down keeps the earlier manager positions valid.
		for (int i = itemList.size() - 1; i >= 0; i--)
		{
			WorkModeConfigManager.getInstance().removeItem(itemIndexes.get(itemList.get(i)));
		}
		WorkModeConfigManager.getInstance().commitChanges();
		reloadList();
	}

	@Override
	protected void openItem(int position)
	{
		if (position < 0)
		{
			return;
		}

		Intent intent = new Intent();
		intent.putExtra("ParamKeyId", items.get(position).configIndex);
		setResult(998, intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (998 != resultCode || null == data)
		{
			return;
		}

		if (R.id.button_Export == requestCode || R.id.button_Import == requestCode)
		{
			String path = data.getStringExtra("RootPath");
			boolean done = (null != path) && (R.id.button_Export == requestCode ? writeItems(path) : readItems(path));
			if (R.id.button_Export == requestCode)
			{
				showPromptById(done ? R.string.string_prompt_export_file_succeed : R.string.string_prompt_export_file_failed);
			}
			else
			{
				showPromptById(done ? R.string.string_prompt_import_file_succeed : R.string.string_prompt_import_file_failed);
			}
			return;
		}

		RtkConfig rtkConfig = new RtkConfig();
		rtkConfig.parse(data.getStringExtra("DeviceParameter"));

		if (R.id.button_Add == requestCode)
		{
			if (!WorkModeConfigManager.getInstance().save(rtkConfig))
			{
				return;
			}
		}
		else if (R.id.button_Edit == requestCode)
		{
			int nPos = selectionManager.getSelectedPosition();
			if (nPos < 0)
			{
				return;
			}
			WorkModeConfigManager.getInstance().updateItem(itemIndexes.get(nPos), rtkConfig);
		}
		WorkModeConfigManager.getInstance().commitChanges();
		reloadList();
	}

	/** The file picker for a presets file: one preset a line, as RtkConfig writes it. */
	private void selectFile(boolean export)
	{
		ArrayList<String> formats = new ArrayList<String>();
		formats.add(TextUtil.format2("%s(*.txt)", getString(R.string.command_function_save_config)));

		Intent intent = new Intent(this, FileSelectActivity.class);
		intent.putExtra("InputNameEnable", export);
		intent.putExtra("RootPath", export ? ProjectManager.getInstance().getExportPath() : ProjectManager.getInstance().getImportPath());
		intent.putStringArrayListExtra("FileFormatList", formats);
		startActivityForResult(intent, export ? R.id.button_Export : R.id.button_Import);
	}

	/** Writes the listed presets to the file. */
	private boolean writeItems(String path)
	{
		try (PrintWriter writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(path), StandardCharsets.UTF_8)))
		{
			for (RtkConfig item : items)
			{
				writer.println(item.toString());
			}
			return !writer.checkError();
		}
		catch (IOException e)
		{
			return false;
		}
	}

	/** Adds the presets of the file; a line equal to a saved preset is skipped. */
	private boolean readItems(String path)
	{
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)))
		{
			for (String line = reader.readLine(); line != null; line = reader.readLine())
			{
				if (line.trim().isEmpty())
				{
					continue;
				}
				RtkConfig rtkConfig = new RtkConfig();
				rtkConfig.parse(line.trim());

				boolean exists = false;
				for (int i = 0; i < WorkModeConfigManager.getInstance().getCount(); ++i)
				{
					exists |= WorkModeConfigManager.getInstance().getItem(i).toString().equals(rtkConfig.toString());
				}
				if (!exists)
				{
					WorkModeConfigManager.getInstance().save(rtkConfig);
				}
			}
		}
		catch (IOException e)
		{
			return false;
		}
		WorkModeConfigManager.getInstance().commitChanges();
		reloadList();
		return true;
	}

	@Override
	protected void importItems()
	{
		selectFile(false);
	}

	@Override
	protected void exportItems()
	{
		selectFile(true);
	}

	@Override
	protected void confirmSelection()
	{
		finish();
	}

	@Override
	protected void toggleBatchMode()
	{
	}

	@Override
	protected void shareItems()
	{
	}
}
