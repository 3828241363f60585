/*
 * Lists Baidu offline map packages for one province at a time and starts, pauses or deletes their
 * downloads. Choosing a province in the selector saves its id and rebuilds cityItems from
 * MKOfflineMap, one DownloadItemInfo per city. Each item keeps the city ID in its file-size field
 * and the downloaded percentage in its downloaded-size field. Taps go through onItemClick, which
 * uses downloadingIds to choose between starting and pausing. The SDK's progress callbacks update
 * the matching item and refresh OfflineCityAdapter.
 */
package com.melvilor.setting;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.setting.DownloadItemInfo.DownloadStatus;

import java.util.ArrayList;
import java.util.List;

public class BaiduOnlineMapActivity extends CommonBaseActivity implements MKOfflineMapListener,AdapterView.OnItemClickListener,
        CustomTextViewLayoutSelect.OnItemSelectListener
{
	/**
	 * 离线地图管理类
	 */
	private MKOfflineMap			offlineMap;

	/**
	 * 离线下载城市列表适配器对象
	 */
	private OfflineCityAdapter				adapter;

	/**
	 * 显示所有可下载离线地图的相关信息，包括所在城市、下载大小、下载状态等
	 */
	private List<DownloadItemInfo>			cityItems	= new ArrayList<DownloadItemInfo>();

	/**
	 * Holds the city IDs started in this session and not yet paused or deleted; onItemClick checks
	 * it to choose between pause and start. It is not cleared when the province changes.
	 */
	private List<Integer>					downloadingIds = new ArrayList<Integer>();
	
	/**
	 * 构造所有省份列表
	 * 
	 * @return 返回省份列表
	 */
	private ArrayList<String> buildProvinceList()
	{
		ArrayList<String> proviceList = new ArrayList<String>();// 存取所有省份的有序集合
		// The first entry is the hot-city choice: onItemSelected treats province id 0 as that
		// entry, while the other labels are passed to searchCity as names.
		proviceList.add("热门城市");
		proviceList.add("北京市");
		proviceList.add("天津市");
		proviceList.add("重庆市");
		proviceList.add("上海市");
		proviceList.add("湖北省");
		proviceList.add("广东省");
		proviceList.add("湖南省");
		proviceList.add("山东省");
		proviceList.add("安徽省");
		proviceList.add("福建省");
		proviceList.add("河南省");
		proviceList.add("甘肃省");
		proviceList.add("贵州省");
		proviceList.add("海南省");
		proviceList.add("河北省");
		proviceList.add("江苏省");
		proviceList.add("江西省");
		proviceList.add("辽宁省");
		proviceList.add("吉林省");
		proviceList.add("黑龙江省");
		proviceList.add("陕西省");
		proviceList.add("浙江省");
		proviceList.add("云南省");
		proviceList.add("贵州省");
		proviceList.add("青海省");
		proviceList.add("山西省");
		proviceList.add("四川省");
		proviceList.add("广西壮族自治区");
		proviceList.add("内蒙古自治区");
		proviceList.add("新疆维吾尔自治区");
		proviceList.add("宁夏回族自治区");
		proviceList.add("西藏自治区");
		proviceList.add("香港特别行政区");
		proviceList.add("澳门特别行政区");
		
		return proviceList;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_baidu_offline_map);

		SDKInitializer.initialize(getApplicationContext());

		// 获取离线地图管理类对象，并初始化
		offlineMap = new MKOfflineMap();
		// Registers this activity as the listener, so download progress arrives in
		// onGetOfflineMapState.
		offlineMap.init(this);

		// 设置下载列表的适配器
		ListView listView = (ListView) findViewById(R.id.listView_DataList);
		adapter = new OfflineCityAdapter();
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(this);
		
		CustomTextViewLayoutSelect spinner_City = (CustomTextViewLayoutSelect)findViewById(R.id.spinner_city);
		spinner_City.addLabels(buildProvinceList());
		spinner_City.setOnItemSelectListener(this);
		
		SharedPreferences cityPre = getSharedPreferences("CITY", MODE_PRIVATE);
		// Restores the province id last saved by onItemSelected, defaulting to 0, the hot-city
		// entry.
		int nPos = cityPre.getInt("CityCode", 0);
		spinner_City.selectById(nPos);
	}

	@Override
	protected void onDestroy()
	{
		offlineMap.destroy();
		super.onDestroy();
	}

	public void startDownload(int pos, int cityId)
	{
		downloadingIds.add(cityId);
		offlineMap.start(cityId);
		// PAUSE is shown as a waiting suffix until the first progress update switches the item to
		// DOWNLOADING.
		cityItems.get(pos).setStatus(DownloadStatus.PAUSE);
		adapter.notifyDataSetChanged();
	}

	public void pauseDownload(int pos, int cityId)
	{
		// indexOf followed by remove(int) deletes by position. onItemClick calls this only for an
		// id it found in downloadingIds, since an absent id would give index -1.
		int nIndex = downloadingIds.indexOf(cityId);
		downloadingIds.remove(nIndex);
		
		offlineMap.pause(cityId);
		cityItems.get(pos).setStatus(DownloadStatus.NO_STATUS);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 离线下载界面适配器
	 */
	class OfflineCityAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return cityItems.size();
		}

		@Override
		public Object getItem(int pos)
		{
			return cityItems.get(pos);
		}

		@Override
		public long getItemId(int pos)
		{
			return pos;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent)
		{
			CityViewHolder holder;
			View view;
			DownloadItemInfo itemInfo = cityItems.get(pos);
			if (convertView == null)
			{
				holder = new CityViewHolder();
				view = LayoutInflater.from(BaiduOnlineMapActivity.this).inflate(R.layout.offlinemap_item, parent, false);
				holder.cityName = (TextView) view.findViewById(R.id.id_CityName);
				holder.progress = (TextView) view.findViewById(R.id.id_progress);
				view.setTag(holder);
			} else
			{
				view = convertView;
				holder = (CityViewHolder) view.getTag();
			}
			// 设置城市名称和下载状态
			holder.cityName.setText(itemInfo.getFileName());
			// The downloaded-size field holds the SDK ratio as a percentage. A value of 0 shows
			// the not-downloaded text, 100 shows the downloaded text, and anything else shows the
			// number; for example, 45 becomes "45%". The status switch below then appends a
			// suffix, so an active item shows "45%" followed by the downloading text.
			int downloadRatio = itemInfo.getDownloadedSize();
			String status = downloadRatio +"%";
			switch (downloadRatio)
			{
				case 0:
					status = BaiduOnlineMapActivity.this.getResources().getString(R.string.string_not_downLoad);
					break;
					
				case 100:
				    // Completion is detected here, while the row is drawn; resetting the status
				    // keeps a finished item from also showing a waiting or downloading suffix.
				    itemInfo.setStatus(DownloadStatus.NO_STATUS);
					status = BaiduOnlineMapActivity.this.getResources().getString(R.string.string_downLoad);
					break;
			}
			
			switch (itemInfo.getStatus())
			{
				case PAUSE:
					status += BaiduOnlineMapActivity.this.getResources().getString(R.string.string_waiting_downLoad);
					break;
					
				case DOWNLOADING:
					status += BaiduOnlineMapActivity.this.getResources().getString(R.string.string_downLoading);
					break;
				default:
					
					break;
			}
			
			holder.progress.setText(status);
			return view;
		}

		@Override
		public boolean isEnabled(int position)
		{
			return super.isEnabled(position);
		}

		private class CityViewHolder
		{
			TextView	cityName;
			TextView	progress;
		}
	}

	@Override
	public void onGetOfflineMapState(int type, int state)
	{
		switch ( type )
		{
			case MKOfflineMap.TYPE_DOWNLOAD_UPDATE:
			{
				// For download updates, state is the city ID, matched against the city ID stored
				// in each item's file-size field. Cities outside the current province list get no
				// item update.
				MKOLUpdateElement update = offlineMap.getUpdateInfo(state);
				for (DownloadItemInfo info : cityItems)
				{
					if (info.getFileSize() == state)
					{						
						info.setDownloadedSize(update.ratio);
						info.setStatus(DownloadStatus.DOWNLOADING);
						break;
					}
				}
				adapter.notifyDataSetChanged();				
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
	{
		// A fully downloaded city offers deletion first, even if its ID is still in
		// downloadingIds. Otherwise an active download is paused and anything else is started.
		DownloadItemInfo itemInfo = cityItems.get(pos);
		
		if (itemInfo.getDownloadedSize() == 100)
		{
			confirmDelete(itemInfo);
		}
		else if (downloadingIds.contains(itemInfo.getFileSize())) 
		{
			pauseDownload(pos, itemInfo.getFileSize());
		} 
		else 
		{
			startDownload(pos, itemInfo.getFileSize());
		}
	}

	private void confirmDelete(final DownloadItemInfo itemInfo) 
	{
		// 删除已下载
		MessageDialog messageDialog = new MessageDialog(this, R.string.string_prompt,
				R.string.dialog_message_delete_online_map, R.string.button_ok, R.string.button_cancel);

		messageDialog.setListener(new MessageDialog.OnButtonClickListener()
		{
			@Override
			public void onPositiveClick(View v, DialogInterface dialog, int which) 
			{
				offlineMap.remove(itemInfo.getFileSize());
				// Integer.valueOf forces List.remove(Object), so the ID is removed by value
				// instead of being treated as a position.
				downloadingIds.remove(Integer.valueOf(itemInfo.getFileSize()));
				itemInfo.setDownloadedSize(0);
				itemInfo.setStatus(DownloadStatus.NO_STATUS);

				adapter.notifyDataSetChanged();
			}

			@Override
			public void onNegativeClick(View v, DialogInterface dialog, int which) 
			{
			}
		});

		messageDialog.show();
	}

	//省份选择
	@Override
	public void onItemSelected(View view, String provinceName, int provinceId)
	{
		SharedPreferences cityPre = getSharedPreferences("CITY", MODE_PRIVATE);
		SharedPreferences.Editor editor = cityPre.edit();
		// commit writes synchronously, so the choice is stored before the list is rebuilt.
		editor.putInt("CityCode", provinceId);
		editor.commit();
		
		MKOLSearchRecord mkRecord = null;
		
		cityItems.clear();
		
		List<MKOLSearchRecord> records = null;
		// Id 0 lists hot cities; any other id searches by province name.
		if (provinceId == 0)
		{
			records = offlineMap.getHotCityList();
		} 
		else 
		{
			records = offlineMap.searchCity(provinceName);
			
			// A province search returns one record whose childCities hold its cities; a result
			// without children is listed as it stands.
			if (records.get(0).childCities != null)
			{
				mkRecord = records.get(0);
				records = mkRecord.childCities;
			}
		}
		// 获取离线地图所有可更新的本地数据的相关信息
		ArrayList<MKOLUpdateElement> updateElements = offlineMap.getAllUpdateInfo();
		for (MKOLSearchRecord Item : records)
		{
			DownloadItemInfo itemInfo = new DownloadItemInfo(); // 存储城市子项的下载信息
			itemInfo.setFileName(Item.cityName); // 获得城市名称
			itemInfo.setFileSize(Item.cityID); // 获取城市ID
			if (updateElements != null)
			{
				for (MKOLUpdateElement element : updateElements) // 遍历可下载地图列表
				{
					if (element.cityID == Item.cityID) // 获取所有含有离线地图相关信息的城市
					{
						itemInfo.setDownloadedSize(element.ratio);
					}
				}
			}
			cityItems.add(itemInfo); // 将子项信息添加进列表
		}
		adapter.notifyDataSetChanged();
	}
	
	
}
