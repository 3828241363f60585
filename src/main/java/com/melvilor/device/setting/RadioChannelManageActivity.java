package com.melvilor.device.setting;

import android.content.Intent;

import com.alpha.surpro.R;
import com.melvilor.base.CommonGridBaseActivity;
import com.melvilor.base.custom.SettingListAdapter;

import java.util.ArrayList;

/**
 * Grid over the radio channel tables of RadioChannelManager, presets first. Adds and edits go
 * through EditRadioChannelActivity; opening a table returns it in the RadioChannel extra under
 * result 998. The user tables are written back in finish().
 */
public class RadioChannelManageActivity extends CommonGridBaseActivity
{
	private ArrayList<RadioChannel> channelItems = new ArrayList<RadioChannel>();

	private void reloadChannelList()
	{
		channelItems.clear();

		for (int i = 0; i < RadioChannelManager.getInstance().getChannelCount(); ++i)
		{
			channelItems.add(RadioChannelManager.getInstance().getChannel(i));
		}

		selectionManager.setSelectedPosition(-1);
		selectionManager.notifyDataSetChanged();
	}

	@Override
	protected void setupAdapter()
	{
		setTitleText(getString(R.string.string_radio_channel_setting));

		if (null == selectionManager)
		{
			selectionManager = new SettingListAdapter(this, this, channelItems);
		}
		gridView.setAdapter(selectionManager);

		reloadChannelList();
	}

	@Override
	protected void onAddItem()
	{
		Intent intent = new Intent();
		intent.setClass(this, EditRadioChannelActivity.class);
		startActivityForResult(intent, R.id.button_Add);
	}

	@Override
	public void onItemEdit()
	{
		int curPos = selectionManager.getSelectedPosition();
		if (curPos < 0)
			return;

		Intent intent = new Intent();
		intent.putExtra("RadioChannel", channelItems.get(curPos).toString());
		intent.setClass(this, EditRadioChannelActivity.class);
		startActivityForResult(intent, R.id.button_Edit);
	}

	@Override
	protected void deleteItem(int position)
	{
		// RadioChannelManager ignores preset positions.
		RadioChannelManager.getInstance().removeChannel(position);
		reloadChannelList();
	}

	@Override
	protected void deleteItems(ArrayList<Integer> selectIDList)
	{
		// Removing higher positions first keeps the lower positions valid.
		for (int i = selectIDList.size() - 1; i >= 0; --i)
		{
			RadioChannelManager.getInstance().removeChannel(selectIDList.get(i));
		}

		reloadChannelList();
	}

	@Override
	protected void openItem(int position)
	{
		if (position < 0)
			return;

		Intent intent = new Intent();
		intent.putExtra("RadioChannel", channelItems.get(position).toString());
		setResult(998, intent);
		finish();
	}

	@Override
	public void finish()
	{
		RadioChannelManager.getInstance().saveChannels();

		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (998 != resultCode || null == data)
			return;

		RadioChannel radioChannel = new RadioChannel();
		radioChannel.parseFrom(data.getStringExtra("RadioChannel"));

		if (R.id.button_Add == requestCode)
		{
			RadioChannelManager.getInstance().addChannel(radioChannel);
		}
		else if (R.id.button_Edit == requestCode)
		{
			RadioChannelManager.getInstance().setChannel(selectionManager.getSelectedPosition(), radioChannel);
		}
		reloadChannelList();
	}

	@Override
	protected void importItems()
	{
	}

	@Override
	protected void exportItems()
	{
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
