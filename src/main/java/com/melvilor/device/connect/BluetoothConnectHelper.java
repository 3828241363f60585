/*
 * Holds a weak activity reference, a scan listener and a handler, and defines a receiver that
 * turns adapter broadcasts into calls on them. When the adapter turns on while an enable is
 * pending, message 2 is posted to the handler; each found device that has a name is passed to the
 * listener as a ConnectTarget; when discovery finishes, the helper state is reset and the listener
 * is told. The receiver reaches this state through its helper field and ignores every broadcast
 * while getActivity returns null.
 */
package com.melvilor.device.connect;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import java.lang.ref.WeakReference;

public class BluetoothConnectHelper
{
	/**
	 * Returns null both when no reference is held and when the activity has already been
	 * collected.
	 */
	private Activity getActivity()
	{
		if(activityRef == null || activityRef.get() == null)
		{
			return null;
		}
		return activityRef.get();
	}
	
	/**
	 * Set to -1 by reset.
	 */
	private int			      		state;
	
	public interface ScanListener
	{
		void onDiscoveryFinished();

		void onDeviceFound(ConnectTarget device);
	}
	
    public interface DiscoveryCallback
	{
    }
    
	/**
	 * Weak, so that a receiver still holding the helper does not keep a finished activity alive.
	 */
	private WeakReference<Activity> activityRef = null;
	
	private ScanListener listener = null;
	
	private DiscoveryCallback callback = null;
	
	private Handler handler;

    /**
     * Set while an enable is awaited. The STATE_CHANGED branch clears it before posting message 2,
     * so a second STATE_ON broadcast posts nothing.
     */
    private boolean enablePending = false;
	
	public class BluetoothStateReceiver extends BroadcastReceiver
	{
		BluetoothConnectHelper	helper;
		
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if(helper.getActivity() == null)
				return;
			String action = intent.getAction();
	        
	        switch (action)
			{
		        case BluetoothAdapter.ACTION_STATE_CHANGED:
		        {
                    final int bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    if (bluetoothState == BluetoothAdapter.STATE_ON && helper.enablePending)
					{
                        helper.enablePending = false; // 统一重置标志位
                        helper.handler.sendEmptyMessage(2);
                    }

                    break;
		        }
		        
		        case BluetoothDevice.ACTION_FOUND:
		        {
		            BluetoothDevice remoteDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

		            ConnectTarget newDevice = new ConnectTarget();
		            // name holds the device name and address holds the MAC, the same layout
		            // BluetoothSearchActivity reads.
		            newDevice.name = remoteDevice.getName();
		            // A device with a null or empty name is dropped here, so the listener only
		            // ever sees named devices.
		            if (newDevice.name == null || newDevice.name.equals(""))
					{
                        newDevice.name = "Unknow Device";
                        return;
                    }
		            newDevice.address = remoteDevice.getAddress();

		            if (helper.listener != null)
					{
                        helper.listener.onDeviceFound(newDevice);
                    }
		            break;
		        }
		        
				case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
				{
					if(helper.listener != null)
					{
						// The listener is copied first because reset nulls the field; notifying
						// after reset also means a listener set from inside onDiscoveryFinished is
						// not wiped.
						final ScanListener listener = helper.listener;
						helper.reset();
						listener.onDiscoveryFinished();
					}
				}
		        break;
			}
		}
	};
	
	/**
	 * 重置状态和监听器引用
	 */
	private void reset() {
        state = -1;
        listener = null;
        callback = null;
    }
}
