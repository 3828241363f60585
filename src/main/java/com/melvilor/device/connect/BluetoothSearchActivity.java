/*
 * Lets the user pick a Bluetooth device and returns its name, address and type with result code
 * 998. setupAdapter reads the extras, shows up to five remembered devices from the chosen config
 * store, registers the inner receiver, routes scanner results into that receiver and starts
 * searching; for some app configs it also adds bonded devices. Classic discovery and the
 * BluetoothScanner scan run together, and both feed addDevice, whose addresses list drops repeats
 * in the live list. The bluetoothEnabling flag links enableBluetoothAdapter to the STATE_CHANGED
 * broadcast, which restarts the search once the adapter is on. finish and onDestroy unregister the
 * receiver and cancel discovery.
 */
package com.melvilor.device.connect;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alpha.surpro.R;
import com.devecent.zx_bluetooth.BluetoothScanner;
import com.melvilor.base.AppHelper;
import com.melvilor.base.AppId;
import com.melvilor.base.CommonGridBaseActivity;
import com.melvilor.base.TextUtil;
import com.melvilor.base.custom.BluetoothDeviceAdapter;
import com.melvilor.base.widget.CustomTextViewListLayout;
import com.melvilor.device.command.DeviceModel;
import com.melvilor.device.command.FactoryType;
import com.melvilor.software.settings.AssistDeviceConnectConfig;
import com.melvilor.software.settings.DeviceConnectConfig;
import com.melvilor.software.settings.TpsDeviceConnectSettings;

import java.util.ArrayList;
import java.util.Set;

public class BluetoothSearchActivity extends CommonGridBaseActivity implements View.OnClickListener
{
	/**
	 * Selects the store in getDeviceStore: 2 and 1 pick the two alternative stores, and any other
	 * value picks the default one.
	 */
	private int			deviceConfigType = 0;
    /**
     * When this is the ZX RTK model, addDevice keeps only names with certain first letters.
     */
    private DeviceModel deviceModel = DeviceModel.TYPE_UNKNOWN;
	/**
	 * Registered once in setupAdapter and nulled by stopDiscovery; the scanner callback checks it
	 * for null before forwarding.
	 */
	private BroadcastReceiver receiver = null;
	/**
	 * Backing list of the grid adapter, refilled by refreshDeviceList with at most five stored
	 * devices.
	 */
	private ArrayList<ConnectTarget> devices = new ArrayList<ConnectTarget>();

    // 等待蓝牙开启的标志位
	private boolean bluetoothEnabling = false;

    /**
     * Check if device is location on.
     */
    private boolean isLocationEnabled(Context context)
    {
        // Below API 23 no location check is made and the result is always true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            return true;
        }

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either the GPS or the network provider being on is enough.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Toggle discover state.
     */
	private void toggleDiscovery()
	{
		// Without an adapter a tap does nothing.
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null)
		{
			return;
		}

		// Acts as a toggle: if either the scanner or classic discovery is running, both are
		// stopped and the button goes back to refresh; otherwise a new search starts.
		if (BluetoothScanner.getInstance().isScanning() || adapter.isDiscovering())
		{
            if(BluetoothScanner.getInstance().isScanning())
            {
                BluetoothScanner.getInstance().stopScan();
            }

			if(adapter.isDiscovering())
            {
                adapter.cancelDiscovery();
            }
			setVisibilityById(R.id.textView_Search, View.GONE);
            setTextById(R.id.button_OK, BluetoothSearchActivity.this.getString(R.string.button_refresh));
		}
		else
		{
			// The permission request is asynchronous, so no search starts now; the user has to
			// trigger the toggle again after granting.
			if(! checkLocationPermission())
			{
				clearTextById(R.string.toast_gps_permission_check);
				return;
			}

            // Opens the system location settings and stops here; the search starts on a later
            // toggle.
            if (! isLocationEnabled(this))
            {
                clearTextById(R.string.toast_enable_location);
                Intent settingsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(settingsIntent);
                return;
            }
            
            // When Bluetooth is off, enable is requested and the STATE_ON broadcast later calls
            // toggleDiscovery again, which then reaches the lines below.
            if (! enableBluetoothAdapter())
			{
				clearTextById(R.string.toast_turning_on_bluetooth);
				return;
			}
			// BLE scanning and classic discovery run at the same time; both kinds of result reach
			// addDevice and share its duplicate check. The available list is cleared below, so the
			// first new row resets that check.
			BluetoothScanner.getInstance().startScan();
			adapter.startDiscovery();

            // Only this app config shows the searching text and a stop label; the others put the
            // searching prompt on the button itself.
            if (AppHelper.getConfig() == AppId.APP_ID_X_SURVEY_F)
            {
                setVisibilityById(R.id.textView_Search, View.VISIBLE);

                setTextById(R.id.button_OK, getString(R.string.button_stop));
            }
            else
            {
                setTextById(R.id.button_OK, getString(R.string.string_prompt_searching));
            }

            ((CustomTextViewListLayout) findViewById(R.id.viewListLayoutAvailable)).clearValues();
		}
	}

    /**
     * Refresh list of device.
     */
    private void refreshDeviceList()
    {
        devices.clear();

        // Stops at five entries. For example, a store holding eight devices yields those at
        // indexes 0 to 4.
        for (int i = 0; devices.size() < 5 && i < getDeviceStore().getBluetoothDeviceCount(); i++)
        {
            ConnectTarget connectTarget = getDeviceStore().getBluetoothDevice(i);
            devices.add(connectTarget);
        }

        // Resets the selection to -1, which onItemClicked treats as nothing selected.
        selectionManager.setSelectedPosition(-1);

        // Hides the whole remembered-devices section when the store is empty.
        setVisibilityById(R.id.linearLayout_BluetoothList, devices.size() <= 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Check Loaction Permission.
     */
    private boolean checkLocationPermission()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // Request code 101 is sent with the request; while permission is missing this returns
            // false.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            {
                // Request the permission
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        101);
                return false;
            }
        }

        return true;
    }

    /**
     * 显式启用蓝牙设备
     * @return 蓝牙已启用时为 true，需等待状态变更时为 false
     */
    private boolean enableBluetoothAdapter()
    {
        // While an enable is already pending, this returns false without calling enable again, so
        // repeated taps send one request.
        if (bluetoothEnabling)
        {
            return false;
        }

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null)
        {
            return false; // 蓝牙不可用
        }
        if (!adapter.isEnabled())
        {
            // enable completes asynchronously, so the flag is set and the caller waits for the
            // STATE_CHANGED broadcast.
            adapter.enable();
            bluetoothEnabling = true;
            return false; // 未启用时返回等待
        }

        return true; // 已启用时直接继续
    }

    /**
     * 完成设备选择并返回结果
     * @param name 设备名称
     * @param address 设备地址
     * @param type 设备类型
     */
    private void finishWithDevice(String name, String address, int type) {
        Intent intent = new Intent();
        intent.putExtra("BluetoothName", name);
        intent.putExtra("BluetoothAddress", address);
        intent.putExtra("BluetoothType", type);
        // Result code 998 with the BluetoothName, BluetoothAddress and BluetoothType extras;
        // finish then runs stopDiscovery.
        setResult(998, intent);
        finish();
    }

	/**
     * Get connection config.
     */
    private DeviceConnectConfig getDeviceStore()
    {
        // For example, a DeviceConfigType extra of 2 selects the TPS settings store, and a missing
        // extra gives 0 and the default store.
        if (deviceConfigType == 2)
        {
            return TpsDeviceConnectSettings.getInstance();
        }
        else if (deviceConfigType == 1)
        {
            return AssistDeviceConnectConfig.getInstance();
        }
        else
        {
            return DeviceConnectConfig.getInstance();
        }
    }

	/**
	 * Unregisters the receiver so no broadcast reaches it after closing, and cancels a running
	 * discovery. The receiver is nulled because a second unregisterReceiver call would throw.
	 */
	private void stopDiscovery()
	{
		if(receiver != null)
		{
			unregisterReceiver(receiver);
			receiver = null;
		}
		
		// Only classic discovery is cancelled here; the scanner is stopped in onDestroy and in
		// toggleDiscovery.
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.isDiscovering())
		{
            adapter.cancelDiscovery();
        }
	}

	@Override
	public void finish()
	{
		// Runs before super.finish so that no broadcast reaches the receiver after closing;
		// onDestroy calls it again, and the null check then skips unregistering.
		stopDiscovery();
		super.finish();
	}

    @Override
	protected int getLayoutId() 
	{
		return R.layout.activity_bluetooth_search;
	}

    @Override
	protected void setupAdapter()
    {
        // Read first because getDeviceStore and addDevice depend on these values.
        deviceConfigType = getIntent().getIntExtra("DeviceConfigType", 0);
        deviceModel = DeviceModel.fromCode(getIntent().getIntExtra("DeviceModelType", DeviceModel.TYPE_UNKNOWN.getCode()));
        FactoryType.fromCode(getIntent().getIntExtra("DeviceFactoryType", FactoryType.TYPE_UNKNOWN.getCode()));

		try 
		{
			// The adapter is built once. If building it throws, the method returns early, so no
			// receiver is registered and no search starts.
			if (null == selectionManager) 
			{
                selectionManager = new BluetoothDeviceAdapter(this, this, devices);
            }
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			return;
		}
		this.gridView.setAdapter(selectionManager);

        ((CustomTextViewListLayout) findViewById(R.id.viewListLayoutAvailable)).hideTitle();

		// 设置广播信息过滤
        if (null == receiver)
		{
            IntentFilter intentFilter = new IntentFilter();
        	
        	//由于查找设备是一个很耗时的过程，如果在发现设备时想停止查找，调用BluetoothAdapter.cancelDiscovery()方法即可。
        	//看ACTION字面意思，一个是发现设备，另一个是完成查找
        	intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        	// onReceive acts only on ACTION_FOUND, ACTION_DISCOVERY_FINISHED and
        	// ACTION_STATE_CHANGED.
        	intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

        	intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        	intentFilter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
            intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

            //注册广播
            receiver = new BluetoothStateReceiver();
            // This is the activity's own inner receiver, so it can reach bluetoothEnabling and the
            // list views directly.
            registerReceiver(receiver, intentFilter);
        }

        // Only onDeviceFound is used. It forwards BLE results to the receiver so they share the
        // classic results' duplicate check, and it does nothing once the receiver is unregistered.
        BluetoothScanner.getInstance().setScanCallback(new BluetoothScanner.ScanCallback()
        {
            @Override
            public void onDeviceFound(BluetoothDevice bluetoothDevice, int classicOrLowEnergy)
            {
                if(receiver != null)
                {
                    ((BluetoothStateReceiver) receiver).addDevice(bluetoothDevice);
                }
            }

            @Override
            public void onDeviceScanned(BluetoothDevice bluetoothDevice, int newOrExisting)
            {
            }

            @Override
            public void onBluetoothStateChanged(boolean activate)
            {
            }

            @Override
            public void onScanStateChanged(boolean isStart)
            {
            }

            @Override
            public void onDeviceUpdated(BluetoothDevice bluetoothDevice, int mLowEnergy)
            {
            }

            @Override
            public void onLowEnergyStateChanged(boolean activate)
            {
            }
        });

        // The remembered devices are listed before the search starts.
        refreshDeviceList();

        // Runs before bonded devices are added, so the list clearing it does when starting cannot
        // remove their rows.
        toggleDiscovery();

        // For OEM brands and the GINTEC config, bonded devices are shown at once without waiting
        // for discovery.
        if (AppHelper.getConfig().isOemBrand() || (AppHelper.getConfig() == AppId.APP_ID_SURVEY_GINTEC))
        {
            // 获取蓝牙适配器实例
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if(adapter != null)
            {
                Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
                // 处理已绑定设备（无需注册监听器）
                for (BluetoothDevice device : pairedDevices)
                {
                    String deviceName = device.getName();
                    if (deviceName == null || deviceName.isEmpty())
                    {
                        // A bonded device with no name is still listed, under the placeholder
                        // name.
                        deviceName = "Unknow Device";
                    }
                    String mac = device.getAddress().trim(); // 保存配对设备 MAC 地址

                    boolean isExist = false;
                    // Compared ignoring case with the remembered list; a bonded device already
                    // shown there gets no second row.
                    for (int i_device = 0; i_device < devices.size(); i_device++)
                    {
                        // address holds the MAC in ConnectTarget, so paired devices already among the
                        // recent entries are not listed again.
                        if (devices.get(i_device).address.equalsIgnoreCase(mac))
                        {
                            isExist = true;
                        }
                    }

                    // addDeviceView also checks addresses, so a bonded device already found by the
                    // search is not added twice.
                    if(! isExist)
                    {
                        ((BluetoothStateReceiver) receiver).addDeviceView(this, deviceName, mac, device.getType());
                    }
                }
            }
        }
    }

    @Override
    protected void toggleBatchMode()
    {
        // Do nothing
    }

    @Override
    protected void deleteItem(int index)
    {
        // Do nothing
    }

    @Override
    protected void deleteItems(ArrayList<Integer> nUseFileIndexArray)
    {
        // With five or more indexes the whole store is cleared in one call instead of entry by
        // entry.
        if(nUseFileIndexArray.size() >= 5)
        {
            getDeviceStore().clearBluetoothDevices();
        }
        else
        {
            for (int index = nUseFileIndexArray.size() - 1; index >= 0; index--)
            {
                // Items are read from the adapter before refreshDeviceList rebuilds its list, so
                // every index still points at the entry the user selected.
                ConnectTarget connectTarget = (ConnectTarget) selectionManager.getItem(nUseFileIndexArray.get(index));
                // Removal is keyed by the MAC, which ConnectTarget keeps in address.
                getDeviceStore().removeBluetoothDevice(connectTarget.address);
            }
        }

        // Rebuilds the remembered list from the store after removal.
        refreshDeviceList();
    }

    @Override
    protected void onAddItem()
    {
        // Do nothing
    }

    @Override
    protected void importItems()
    {
        // Do nothing
    }

    @Override
    protected void exportItems()
    {
        // Do nothing
    }

    @Override
    protected void shareItems()
    {
        // Do nothing
    }

    @Override
    public void onItemClicked(int index)
	{
        // In selection mode a tap toggles the item. Otherwise, if an item is already selected, -1
        // is passed so openItem returns without finishing.
        if (selectionManager.isSelectionMode())
        {
            selectionManager.toggleSelection(index);
        }
        else
        {
            openItem((selectionManager.getSelectedPosition() >= 0) ? -1 : index);
        }
	}

    @Override
    protected void confirmSelection()
    {
        // The OK button starts or stops the search instead of confirming a choice.
        toggleDiscovery();
    }

    @Override
    protected void openItem(int index)
	{
        if(index < 0)
        {
            return;
        }

		// flags carries the device type stored with the entry and is returned as BluetoothType.
		ConnectTarget connectTarget = (ConnectTarget) selectionManager.getItem(index);

        // ConnectTarget keeps the device name in name and the MAC in address, so the name goes
        // first and the MAC second.
        finishWithDevice(connectTarget.name, connectTarget.address, connectTarget.flags);
	}

    @Override
    public void onSelectionChanged()
    {
        // Do nothing
    }

    @Override
    public void onSelectModeChanged()
    {
        // Do nothing
    }

    @Override
	public void onDestroy()
	{
        // 取消监听
        BluetoothScanner.getInstance().setScanCallback(null);
        // 停止扫描
        if(BluetoothScanner.getInstance().isScanning())
        {
            // The callback is cleared before stopping, so any result delivered during shutdown
            // does not reach the receiver.
            BluetoothScanner.getInstance().stopScan();
        }

        // Unregisters the receiver if finish has not already done it.
        stopDiscovery();

        super.onDestroy();
	}

    /**
     * Builds the rows of the available list and handles the adapter broadcasts; addresses records
     * the addresses already shown in the current list.
     */
    public class BluetoothStateReceiver extends BroadcastReceiver
	{
        /**
         * Cleared whenever a row is added to an empty list, so each new search starts with no
         * remembered addresses.
         */
        ArrayList<String> addresses = new ArrayList<String>();

        /**
         * Inflates a row for a bonded device. The row is added only if its address is not already
         * in the list.
         */
        public void addDeviceView(Context context, String deviceName, String address, int type)
        {
            final View selectionLayout = LayoutInflater.from(context).inflate(R.layout.layout_gridview_bluetooth_item, null);
            TextView textViewName = (TextView) selectionLayout.findViewById(R.id.textView_Name);
            textViewName.setText(deviceName.trim());
            // The type is kept in the name view's tag and read back as an Integer on click.
            textViewName.setTag(type);
            ((TextView) selectionLayout.findViewById(R.id.textView_Address)).setText(address);

            selectionLayout.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    // Values are read back from the clicked row's own views rather than captured,
                    // so each row returns what it displays.
                    final String address = ((TextView) v.findViewById(R.id.textView_Address)).getText().toString();
                    final TextView textViewName = (TextView) v.findViewById(R.id.textView_Name);
                    final String deviceName = textViewName.getText().toString();
                    final int type = (Integer) textViewName.getTag();

                    // 完成结果设置
                    finishWithDevice(deviceName, address, type);
                }
            });

            CustomTextViewListLayout viewListLayout = (CustomTextViewListLayout) findViewById(R.id.viewListLayoutAvailable);
            View viewLine = selectionLayout.findViewById(R.id.viewLine);
            // An empty list means this is the first row, so its divider is hidden and the address
            // list is reset.
            if (viewListLayout.getCount() <= 0)
            {
                viewLine.setVisibility(View.GONE);
                addresses.clear();
            }
            else
            {
                viewLine.setVisibility(View.VISIBLE);
            }

            boolean bExsit = false;

            for (int j = 0; j < addresses.size(); j++)
            {
                // Compared ignoring case, so the same address in upper and lower case counts as
                // one device.
                if (address.equalsIgnoreCase(addresses.get(j)))
                {
                    bExsit = true;
                    break;
                }
            }

            if (!bExsit)
            {
                addresses.add(address);

                // A row that turns out to be a duplicate is inflated but never added.
                viewListLayout.addRowView(selectionLayout);
            }
        }

        /**
         * Builds and adds a row for a device reported by discovery or by the scanner. A device
         * with no name gets the placeholder name, but no row is added, because all row building is
         * inside the else branch.
         */
        public void addDevice(BluetoothDevice remoteDevice)
        {
            ConnectTarget newDevice = new ConnectTarget();
            newDevice.name = remoteDevice.getName();
            if (newDevice.name == null || newDevice.name.equals(""))
            {
                newDevice.name = "Unknow Device";
            }
            else
            {
                if (DeviceModel.TYPE_MODEL_ZX_RTK == deviceModel)
                {
                    // Each indexOf test checks only the first character. For example, "Z100"
                    // passes, while "AZ1" has "Z" at index 1, matches no letter at index 0, and is
                    // dropped.
                    if (newDevice.name.indexOf("Z") != 0
                            && newDevice.name.indexOf("L") != 0
                            && newDevice.name.indexOf("M") != 0
                            && newDevice.name.indexOf("P") != 0
                            && newDevice.name.indexOf("S") != 0
                            && newDevice.name.indexOf("T") != 0
                            && newDevice.name.indexOf("W") != 0)
                    {
                        return;
                    }
                }

                newDevice.address = remoteDevice.getAddress().trim();
                // The device type becomes the flags value shown on the row and returned when the
                // row is clicked.
                newDevice.flags = remoteDevice.getType();

                final View selectionLayout = LayoutInflater.from(BluetoothSearchActivity.this).inflate(R.layout.layout_gridview_bluetooth_item, null);
                TextView textViewName = (TextView) selectionLayout.findViewById(R.id.textView_Name);
                textViewName.setText(newDevice.name.trim());
                textViewName.setTag(newDevice.flags);
                ((TextView) selectionLayout.findViewById(R.id.textView_Address)).setText(newDevice.address);
                ((TextView) selectionLayout.findViewById(R.id.textView_State)).setText(TextUtil.format2("[%02X]", newDevice.flags));

                selectionLayout.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        final String address = ((TextView) v.findViewById(R.id.textView_Address)).getText().toString();
                        final TextView textViewName = (TextView) v.findViewById(R.id.textView_Name);
                        final String deviceName = textViewName.getText().toString();
                        final int type = (Integer) textViewName.getTag();

                        // 完成结果设置
                        finishWithDevice(deviceName, address, type);
                    }
                });

                CustomTextViewListLayout viewListLayout = (CustomTextViewListLayout) findViewById(R.id.viewListLayoutAvailable);
                View viewLine = selectionLayout.findViewById(R.id.viewLine);
                // The same first-row rule as addDeviceView: the divider is hidden and the
                // addresses seen so far are forgotten.
                if (viewListLayout.getCount() <= 0)
                {
                    viewLine.setVisibility(View.GONE);
                    addresses.clear();
                }
                else
                {
                    viewLine.setVisibility(View.VISIBLE);
                }

                boolean bExsit = false;

                for (int j = 0; j < addresses.size(); j++)
                {
                    if (newDevice.address.equalsIgnoreCase(addresses.get(j)))
                    {
                        bExsit = true;
                        break;
                    }
                }

                if (!bExsit)
                {
                    // The address is recorded only when the row is actually added.
                    addresses.add(newDevice.address);

                    viewListLayout.addRowView(selectionLayout);
                }
            }
        }

        @Override
		public void onReceive(Context context, Intent intent)
		{
	        String action = intent.getAction();
	        
	        switch (action)
			{
		        case BluetoothDevice.ACTION_FOUND:
		        {
		            BluetoothDevice remoteDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
		            // Classic discovery results take the same path as scanner results.
		            addDevice(remoteDevice);

		        }
		        break;

		        case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
				{
					// Resets the search text and button the same way the stop branch of
					// toggleDiscovery does.
					setVisibilityById(R.id.textView_Search, View.GONE);
                    setTextById(R.id.button_OK, BluetoothSearchActivity.this.getString(R.string.button_refresh));
				}
				break;
		        
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    final int bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    // Acts only when the adapter turns on while this activity is waiting for it.
                    if (bluetoothState == BluetoothAdapter.STATE_ON && bluetoothEnabling)
                    {
                        // Cleared before toggleDiscovery so that enableBluetoothAdapter now
                        // returns true and the search actually starts.
                        bluetoothEnabling = false; // 统一重置标志位

                        toggleDiscovery();
                    }
                    break;
		    }
		}
	}
}
