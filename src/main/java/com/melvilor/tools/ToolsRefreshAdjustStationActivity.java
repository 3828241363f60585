/*
 * Groups the project's surveyed points by reference-station key and antenna key, shows the groups
 * in a grid, and lets the user re-apply a base correction to every point in one group. Loading and
 * recomputing run on worker threads, which report back to messageHandler by message code. Code 0
 * loads all points and answers with 2. Code 1 reloads only points inside the time fields' range
 * and answers with 3. Code 4 applies a correction returned by
 * BaseCorrectParameterCalculateActivity, reports progress with 5 and finishes with 3. Only the
 * handler clears and refills groupList, which is passed to the adapter when it is created.
 */
package com.melvilor.tools;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.CommonGridBaseActivity;
import com.melvilor.base.TextUtil;
import com.melvilor.base.custom.GnssBaseInfoAdapter;
import com.melvilor.base.widget.CustomDateTimeSelectPicker;
import com.melvilor.base.widget.CustomTextViewLayoutEdit;
import com.melvilor.base.widget.CustomWaittingLayout;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.nmeaparse.tagDateTime;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.setting.correct.BaseCorrectParameterCalculateActivity;
import com.melvilor.software.settings.BaseCorrectData;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.record.PointRecord3;

import java.util.ArrayList;

public class ToolsRefreshAdjustStationActivity extends CommonGridBaseActivity
{
	/**
	 * Backing rows for the grid. Messages 2 and 3 clear and refill it rather than reassign it, so
	 * the list object given to the adapter stays the one in use.
	 */
	private ArrayList<BaseStationItem> groupList = new ArrayList<>();

	@Override
	public void onItemClicked(final int position)
	{
		openItem(position);
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.activity_tools_refresh_adjust_station;
	}

	@Override
	protected void setupAdapter()
	{
		try
		{
			// The adapter is built once; later calls keep the existing adapter and its groupList
			// and only rebind it to the grid.
			if (null == this.selectionManager)
			{
				this.selectionManager = new GnssBaseInfoAdapter(this, this, groupList);
				this.selectionManager.setEditable(false);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return;
		}

		this.gridView.setAdapter(selectionManager);

        final CustomTextViewLayoutEdit textViewStartTime = findViewById(R.id.textViewStartTime);
		// Tapping the start field opens a date-time picker seeded with the field's current text.
		// Confirming writes the picked value back and sends message 1, which regroups the points
		// inside the new range; cancelling changes nothing.
		textViewStartTime.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				final CustomDateTimeSelectPicker picker = new CustomDateTimeSelectPicker(ToolsRefreshAdjustStationActivity.this);

				picker.setDateTime(getTextById(R.id.textViewStartTime));

				MessageDialog dialog = new MessageDialog(ToolsRefreshAdjustStationActivity.this, picker, getString(R.string.string_select_time), getString(R.string.button_ok), getString(R.string.button_cancel));
				// 监听信息点击事件
				dialog.setListener(new MessageDialog.OnButtonClickListener()
				{
					@Override
					public void onPositiveClick(View v, DialogInterface dialog, int which)
					{
						// Message 1 compares this text as a string against point times formatted
						// as zero-padded year-month-day hour:minute:second, so the range filter
						// depends on the picker string using that same layout.
						setTextById(R.id.textViewStartTime, picker.getDateTimeString());

						messageHandler.sendEmptyMessage(1);
					}

					@Override
					public void onNegativeClick(View v, DialogInterface dialog, int which)
					{

					}
				});
				dialog.show();
			}
		});

        final CustomTextViewLayoutEdit textViewEndTime = findViewById(R.id.textViewEndTime);
		// Same flow as the start field, for the end of the range.
		textViewEndTime.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				final CustomDateTimeSelectPicker picker = new CustomDateTimeSelectPicker(ToolsRefreshAdjustStationActivity.this);

				picker.setDateTime(getTextById(R.id.textViewEndTime));

				MessageDialog dialog = new MessageDialog(ToolsRefreshAdjustStationActivity.this, picker, getString(R.string.string_select_time), getString(R.string.button_ok), getString(R.string.button_cancel));
				// 监听信息点击事件
				dialog.setListener(new MessageDialog.OnButtonClickListener()
				{
					@Override
					public void onPositiveClick(View v, DialogInterface dialog, int which)
					{
						setTextById(R.id.textViewEndTime, picker.getDateTimeString());

						messageHandler.sendEmptyMessage(1);
					}

					@Override
					public void onNegativeClick(View v, DialogInterface dialog, int which)
					{

					}
				});
				dialog.show();
			}
		});

		// The initial load: message 0 groups every point and also fills both time fields with the
		// earliest and latest point times.
		messageHandler.sendEmptyMessage(0);
	}

	// 更新列表显示
	private void refreshListView()
	{
		this.selectionManager.notifyDataSetChanged();
	}

	@Override
	protected void onAddItem()
	{

	}

	@Override
	protected void hideWaiting()
	{
		
	}

	@Override
	protected void deleteItem(int i)
	{

	}

	@Override
	protected void deleteItems(ArrayList<Integer> indexs)
	{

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
	protected void shareItems()
	{

	}

	@Override
	public void onDataChanged()
	{
		
	}

	@Override
	public void onReleaseData()
	{
		
	}

	@Override
	protected void openItem(int position)
	{
		// Negative positions open nothing.
		if (position < 0)
		{
			return;
		}

		BaseStationItem groupItem = (BaseStationItem)this.selectionManager.getItem(position);
		if (groupItem == null)
		{
			return;
		}

		// A group with no stored correction still opens the calculator, seeded with a default
		// BaseCorrectData serialized through toString.
		BaseCorrectData parameter = groupItem.getCorrectData();
		if (parameter == null)
		{
			parameter = new BaseCorrectData();
		}

		Intent intent = new Intent(ToolsRefreshAdjustStationActivity.this, BaseCorrectParameterCalculateActivity.class);

		// Position makes a round trip through the calculator, so onActivityResult can tell which
		// group the returned parameter belongs to. R.id.button_Apply serves only as the request
		// code matched there.
		intent.putExtra("Position", position);
		intent.putExtra("BaseCorrectParameter", parameter.toString());
		startActivityForResult(intent, R.id.button_Apply);
	}

	@Override
	protected void toggleBatchMode()
	{

	}

	@Override
	protected void confirmSelection()
	{

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);


		if (requestCode == R.id.button_Apply)
		{
			// Only result code 998 carries a parameter to apply; any other result is ignored. The
			// work is handed to message 4, so the group lookup starts on the handler's thread.
			if (resultCode == 998)
			{
				if (null == data)
				{
					return;
				}

				Message msg = new Message();
				msg.what = 4;

				Bundle bundle = new Bundle();
				// A missing Position extra becomes -1.
				bundle.putInt("Position", data.getIntExtra("Position", -1));
				bundle.putString("BaseCorrectParameter", data.getStringExtra("BaseCorrectParameter"));
				msg.setData(bundle);
				messageHandler.sendMessage(msg);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		// The configured language is reapplied before the content view is rebuilt, so the
		// reinflated layout picks up localized strings.
		SystemConfig.getInstance().getLanguageType().applyLocale(this);

		setContentView(getLayoutId());

		initViews();
	}


	// 消息响应
	private Handler messageHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				//引入所有点的参考站
				case 0:
				{
					((CustomWaittingLayout) findViewById(R.id.waittingLayout)).setLabel(getString(R.string.toast_wait));
					((CustomWaittingLayout) findViewById(R.id.waittingLayout)).setVisibility(View.VISIBLE);

					// 获取点表数据
					new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							// An empty string means no point has been seen yet. Times are kept as
							// text because zero-padded strings sort in time order: month 09 sorts
							// before 10, where an unpadded 9 would sort after it.
							String beginTimeString = "";
							String endTimeString = "";

							ArrayList<BaseStationItem> groupLit = new ArrayList<>();
							ArrayList<PointRecord3> pointLib = ProjectDatabase.getInstance().getAllNonDeletedPoints();
							for (int i = 0; i < pointLib.size(); ++i)
							{
								PointRecord3 pointData = pointLib.get(i);
								// Points with no survey record, or with an empty reference-station
								// key, belong to no group and are skipped.
								if (pointData.surveyRecord == null || pointData.surveyRecord.getRefStationKey().isEmpty())
									continue;

								tagDateTime tagTime = pointData.surveyRecord.getLocalDateTime();
								String strTime = TextUtil.format2("%04d-%02d-%02d %02d:%02d:%02d", tagTime.getYear(), tagTime.getMonth(), tagTime.getDay(), tagTime.getHour(), tagTime.getMinute(), tagTime.getSecond());

								if (beginTimeString.isEmpty() || beginTimeString.compareTo(strTime) > 0)
								{
									beginTimeString = strTime;
								}

								if (endTimeString.isEmpty() || endTimeString.compareTo(strTime) < 0)
								{
									endTimeString = strTime;
								}
								
								String baseKey = pointData.surveyRecord.getRefStationKey();
								String correctKey = pointData.surveyRecord.getAntennaKey();

								// Points that share both keys fall into one group. A group is
								// created only when none matches, so each key pair appears at most
								// once.
								boolean findItem = false;
								for (int j = 0; j < groupLit.size(); ++j)
								{
									if (baseKey.equals(groupLit.get(j).baseKey) && correctKey.equals(groupLit.get(j).getCorrectKey()))
									{
										groupLit.get(j).pointIds.add(pointData.recordId);
										findItem = true;
									}
								}

								if (!findItem)
								{
									BaseStationItem stationItem = new BaseStationItem();
									
									stationItem.baseKey = baseKey;
									stationItem.setCorrectKey(correctKey);
									stationItem.pointIds.add(pointData.recordId);

									groupLit.add(stationItem);
								}
							}

							// The new groups are handed to message 2, which replaces the shared
							// list in full and tells the adapter on the handler's thread.

							if (beginTimeString.isEmpty())
							{
								// With no qualifying points, the range defaults to the whole
								// current day, from 00:00:00 to 23:59:59.
								beginTimeString = TextUtil.formatDate("yyyy-MM-dd 00:00:00", new java.util.Date(System.currentTimeMillis()));
							}
							if (endTimeString.isEmpty())
							{
								endTimeString = TextUtil.formatDate("yyyy-MM-dd 23:59:59", new java.util.Date(System.currentTimeMillis()));
							}

							Message msg = new Message();
							msg.what = 2;
							msg.obj = groupLit;
							Bundle bundle = new Bundle();
							bundle.putString("StartDateTime", beginTimeString);
							bundle.putString("EndDateTime", endTimeString);

							msg.setData(bundle);
							messageHandler.sendMessage(msg);
						}
					}).start();
				}
					break;
				// 时间调整
				case 1:
				{
					((CustomWaittingLayout) findViewById(R.id.waittingLayout)).setLabel(getString(R.string.toast_wait));
					((CustomWaittingLayout) findViewById(R.id.waittingLayout)).setVisibility(View.VISIBLE);

					// 获取点表数据
					new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							// The range comes from the two fields as they read now. Both ends are
							// inclusive, since only times strictly before the start or after the
							// end are skipped.
							String beginTimeString = getTextById(R.id.textViewStartTime);
							String endTimeString = getTextById(R.id.textViewEndTime);
							
							ArrayList<BaseStationItem> groupLit = new ArrayList<>();
							ArrayList<PointRecord3> pointLib = ProjectDatabase.getInstance().getAllNonDeletedPoints();
							for (int i = 0; i < pointLib.size(); ++i)
							{
								PointRecord3 pointData = pointLib.get(i);
								if (pointData.surveyRecord == null || pointData.surveyRecord.getRefStationKey().isEmpty())
									continue;

								tagDateTime tagTime = pointData.surveyRecord.getLocalDateTime();
								String strTime = TextUtil.format2("%04d-%02d-%02d %02d:%02d:%02d", tagTime.getYear(), tagTime.getMonth(), tagTime.getDay(), tagTime.getHour(), tagTime.getMinute(), tagTime.getSecond());
								
								if (beginTimeString.compareTo(strTime) > 0 || endTimeString.compareTo(strTime) < 0)
									continue;
								
								String baseKey = pointData.surveyRecord.getRefStationKey();
								String correctKey = pointData.surveyRecord.getAntennaKey();
								
								boolean findItem = false;
								for (int j = 0; j < groupLit.size(); ++j)
								{
									if (baseKey.equals(groupLit.get(j).baseKey) && correctKey.equals(groupLit.get(j).getCorrectKey()))
									{
										groupLit.get(j).pointIds.add(pointData.recordId);
										findItem = true;
									}
								}

								if (!findItem)
								{
									BaseStationItem stationItem = new BaseStationItem();
									
									stationItem.baseKey = baseKey;
									stationItem.setCorrectKey(correctKey);
									stationItem.pointIds.add(pointData.recordId);

									groupLit.add(stationItem);
								}
							}

							//刷新列表
							messageHandler.sendMessage(messageHandler.obtainMessage(3, groupLit));
						}
					}).start();
				}
				break;
				
				case 2:
				{
					// This is the reply to message 0. It shows the detected range in both fields,
					// swaps in the new groups and hides the waiting overlay.
					setTextById(R.id.textViewStartTime, msg.getData().getString("StartDateTime"));
					setTextById(R.id.textViewEndTime, msg.getData().getString("EndDateTime"));

					groupList.clear();
					groupList.addAll((ArrayList<BaseStationItem>) msg.obj);

					//刷新列表
					refreshListView();

					setWaitingVisible(false);
				}
				break;
				case 3:
				{
					// A null obj, as sent after a correction is applied, keeps the current groups
					// and only redraws them, so the updated correct key becomes visible.
					if (msg.obj != null)
					{
						groupList.clear();
						groupList.addAll((ArrayList<BaseStationItem>) msg.obj);
					}
					//刷新列表
					refreshListView();

					setWaitingVisible(false);
				}
				break;
				case 4:
				{
					int position = msg.getData().getInt("Position");
					// If the adapter has no item at the returned position, nothing is applied and
					// the waiting overlay is never shown.
					BaseStationItem stationItem = (BaseStationItem)selectionManager.getItem(position);
					if (stationItem == null)
						break;

					((CustomWaittingLayout) findViewById(R.id.waittingLayout)).setLabel(getString(R.string.toast_wait));
					((CustomWaittingLayout) findViewById(R.id.waittingLayout)).setVisibility(View.VISIBLE);

					// The parameter is parsed here on the handler thread and captured as final for
					// the worker.
					final BaseCorrectData correctData = new BaseCorrectData();
					correctData.parse(msg.getData().getString("BaseCorrectParameter"));

					new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							// The correction is stored once, before any point changes.
							ProjectDatabase.getInstance().insertBaseChangeCorrect(correctData);

							for (int i = 0; i < stationItem.pointIds.size(); ++i)
							{
								Bundle bundle = new Bundle();
								// Progress is sent before each point as a whole percentage of the
								// group; with 3 points it reads 33, 66, then 100. Points that are
								// gone or have no survey record still count toward progress but
								// are left untouched.
								bundle.putInt("Progress", (i + 1) * 100 / stationItem.pointIds.size());

								Message msg = new Message();
								msg.what = 5;
								msg.setData(bundle);
								messageHandler.sendMessage(msg);

								PointRecord3 record = ProjectDatabase.getInstance().getPoint(stationItem.pointIds.get(i));
								if (record == null)
									continue;

								if (record.surveyRecord == null)
									continue;

								// 更改记录
								record.surveyRecord.setAntenna(correctData);
								record.surveyRecord.recalculateCoords();

								// 计算平面坐标
								tagDateTime tagTime = record.surveyRecord.getDateTime();
								tagNEhCoord neCoord = new tagNEhCoord();
								CoordSystemManager2.getInstance().blhToNeh(record.surveyRecord.getBlhCoord(), neCoord, tagTime.getYear(), tagTime.getMonth(), tagTime.getDay());

								neCoord.setNorth(neCoord.getNorth() + record.surveyRecord.offsetCoord.getNorth());
								neCoord.setEast(neCoord.getEast() + record.surveyRecord.offsetCoord.getEast());
								neCoord.setHeight(neCoord.getHeight() + record.surveyRecord.offsetCoord.getHeight());

								record.surveyRecord.setNeCoord(neCoord);

								ProjectDatabase.getInstance().updatePoint(record);
							}

							// After every point is rewritten, the group takes the correction's
							// timeTag as its correct key. The empty message 3 that follows redraws
							// the list and hides the overlay.
							stationItem.setCorrectKey(correctData.timeTag);

							//刷新列表
							messageHandler.sendEmptyMessage(3);
						}
					}).start();
				}
				break;
				case 5:
				{
					((CustomWaittingLayout) findViewById(R.id.waittingLayout)).setLabel(TextUtil.format2("%s%d", getString(R.string.toast_wait), msg.getData().getInt("Progress")) + "%");
				}
				break;
			}

			super.handleMessage(msg);
		}
	};
}
