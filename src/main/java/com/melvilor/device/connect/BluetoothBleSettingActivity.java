/*
 * Connects over GATT to the device whose address arrives in the BluetoothAddress extra, discovers
 * its services and lets the user pick a service UUID plus a read and a write characteristic UUID
 * from three selectors. GATT callbacks only post message codes to handler, which does all view
 * work: 0 fills the service list, 1 fills the read and write lists for the chosen service, and 2
 * hides the waiting indicator. The shared gatt field is set by initBleConnection, read by the
 * handler and released by closeGatt from both finish and onDestroy. Pressing OK returns the three
 * selector texts with result code 998.
 */
package com.melvilor.device.connect;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;

import java.util.List;

public class BluetoothBleSettingActivity extends CommonBaseActivity implements View.OnClickListener
{
    /**
     * Null until connectGatt returns and again after closeGatt, which is why each handler branch
     * that reads services checks it first.
     */
    protected BluetoothGatt			gatt = null;
	
    /**
     * Built with no Looper argument, so it is bound to the thread that creates the activity; GATT
     * callbacks post here instead of touching views themselves.
     */
    private Handler handler = new Handler()
	{
        @Override
        public void handleMessage(Message msg)
        {
            final int VERSION_CODES_JELLY_BEAN_MR1 = 17;
            
            switch (msg.what)
            {
            case 0:
	                setWaitingVisible(false);
	                // At API 17 or lower nothing is listed and the indicator just closes.
	                if (Build.VERSION.SDK_INT <= VERSION_CODES_JELLY_BEAN_MR1)
	                {
	                	break;
	                }
	                
	                if (gatt == null)
	                {
	                	break;
	                }
	
                List<BluetoothGattService> gattServices = gatt.getServices();
                if (gattServices == null)
                {
                	break;
                }
                
                // 服务集合
                CustomTextViewLayoutSelect serviceSelect = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_ServerUuid);
                
                
        		// Cleared before refilling so that a repeated discovery result does not add the
        		// same labels twice.
        		serviceSelect.clearItems();
        		
        		
                // 加载service
            	for (final BluetoothGattService gattService : gattServices)
                {
        			// 服务下的字段
                    List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();

                    if ( gattCharacteristics == null)
                    {
                    	continue; 
                    }
		            // OR of the property bits of every characteristic in the service. For example,
		            // one characteristic with 0x12 and one with 0x08 give 0x1A, and 0x1A & 0x18 is
		            // 0x18, so the service is listed; a service whose only characteristic has 0x12
		            // gives 0x10 and is skipped.
		            int nServiceProperty = 0;
		            for (BluetoothGattCharacteristic gattCharacteristic:gattCharacteristics)
		            {
		            	nServiceProperty |= gattCharacteristic.getProperties();
		            }
	                
	                // 仅显示可读写的service
	            	if ((nServiceProperty & 0x18) == 0x18)
	            	{
	            		serviceSelect.addLabel(gattService.getUuid().toString());
	            	}
                }
            	// Runs only after all labels are added, handing the caller's ServerUuid extra to
            	// the selector.
            	serviceSelect.acceptText(getIntent().getStringExtra("ServerUuid"));
                
            	break;
            // Posted when the user picks a service. Rebuilds the read and write lists from the
            // service whose UUID matches the selector text, compared ignoring case.
            case 1:
            	if (Build.VERSION.SDK_INT <= VERSION_CODES_JELLY_BEAN_MR1)
	                {
	                	break;
	                }
	
				if (gatt == null)
				{
					break;
				}
            		
				List<BluetoothGattService> gattSelectedServices = gatt.getServices();
				if (gattSelectedServices == null)
				{
					break;
				}
				
				// 服务集合
				CustomTextViewLayoutSelect serverSelect = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_ServerUuid);
				
				for (final BluetoothGattService gattService : gattSelectedServices)
				{
					// 服务下的字段
					List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
					
					if ((gattCharacteristics == null) || (!gattService.getUuid().toString().equalsIgnoreCase(serverSelect.getText())))
					{
						continue;
					}
					
					CustomTextViewLayoutSelect readSelect = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_ReadUuid);
					CustomTextViewLayoutSelect writeSelect = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_WriteUuid);
					
					// Both lists are cleared only once a matching service is found, so a selection
					// that matches no service leaves the previous entries in place.
					readSelect.clearItems();
					writeSelect.clearItems();
					
					// 加载字段
					for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics)
					{
						String strShowName = gattCharacteristic.getUuid().toString();
						
						// A characteristic can appear in both lists: with properties 0x18 it goes
						// to read and write, with 0x10 only to read, and with 0x08 only to write.
						if ((gattCharacteristic.getProperties() & 0x10) > 0)
						{
							readSelect.addLabel(strShowName);
						}
						
						if ((gattCharacteristic.getProperties() & 0x08) > 0)
						{
							writeSelect.addLabel(strShowName);
						}
						
						gattCharacteristic.getProperties();
						
						gattCharacteristic.getProperties();
					}
					
					// The ReadUuid and WriteUuid extras from the caller are applied after the
					// lists are filled.
					readSelect.acceptText(getIntent().getStringExtra("ReadUuid"));
					writeSelect.acceptText(getIntent().getStringExtra("WriteUuid"));
					// This break leaves only the for loop, so just the first matching service is
					// used; the break below then leaves the switch.
					break;
				}
				break;
			// The failure path: the connection is not established, discovery failed, or setting up
			// the connection threw.
			case 2:
            	setWaitingVisible(false);
                break;
            }
        }
    };	
        
    /**
     * 初始化 ble 连接
     **/
    private void initBleConnection()
    {
    	// The selectors are prepared and the selection listener attached before connecting, so
    	// each later pick posts message 1.
    	CustomTextViewLayoutSelect serverSelect = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelect_ServerUuid);
    	serverSelect.setLabelVisibility(View.GONE);
    	serverSelect.setOnItemSelectListener(new CustomTextViewLayoutSelect.OnItemSelectListener()
		{
			@Override
			public void onItemSelected(View view, String selectName, int nSelectPosition)
			{
				handler.sendEmptyMessage(1);
			}
		});
    	
    	((CustomTextViewLayoutSelect)findViewById(R.id.layoutSelect_ReadUuid)).setLabelVisibility(View.GONE);
    	
    	((CustomTextViewLayoutSelect)findViewById(R.id.layoutSelect_WriteUuid)).setLabelVisibility(View.GONE);
    	
        try
        {
        	// The indicator stays visible until message 0 or 2 hides it.
        	setWaitingVisible(true);
			// getRemoteDevice throws for an address it rejects; the catch turns that into message
			// 2.
			BluetoothDevice remoteDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(getIntent().getStringExtra("BluetoothAddress"));
			final BluetoothGattCallback gattCallback = new BluetoothGattCallback()
			{
				@Override
				public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
				{
					// Any state other than connected, including a later disconnect, is reported as
					// failure through message 2.
					if (newState != BluetoothGatt.STATE_CONNECTED)
					{
						// fail to connect
						handler.sendEmptyMessage(2);
					}
					else if (Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
					{
						
					}	
					else
					{
						//get service list
						BluetoothBleSettingActivity.this.gatt.discoverServices();
					}
				}

				// Reached after discoverServices; on success the handler reads the list through
				// gatt.getServices().
				@Override
				public void onServicesDiscovered(BluetoothGatt gatt, int status)
				{
					if (status == BluetoothGatt.GATT_SUCCESS)
					{
						handler.sendEmptyMessage(0);
					}
					else
					{
						handler.sendEmptyMessage(2);
					}
				}
			};
			
			//connect bluetooth device
			gatt = remoteDevice.connectGatt(this, false, gattCallback);  
		}
        catch (Exception e)
		{
        	handler.sendEmptyMessage(2);
		}
        
        // Registered whether or not connecting succeeded, so OK returns whatever the selectors
        // hold.
        setClickListenerById(R.id.button_OK, this);
    }
    
    private void closeGatt()
    {
    	// Exceptions from disconnect or close are swallowed so that teardown always continues to
    	// the null assignment.
    	if (gatt != null)
    	{
    		try
    		{
    			//disconnect
    			gatt.disconnect();
    	    	gatt.close();
    		}
    		catch (Exception e)
    		{
    		}
    		
	    	// Nulled so a later finish or onDestroy does not touch the closed connection.
	    	gatt = null;
    	}
    }

    @Override
    public void finish()
    {
    	// Closed here and again in onDestroy; because closeGatt nulls the field, the second call
    	// does nothing.
    	closeGatt();
    	super.finish();
    }

    @Override
    protected void onDestroy()
    {
    	closeGatt();
    	super.onDestroy();
    }


    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.button_OK)
        {
        	Intent intent = new Intent();
        	// These extra names match the ones read on entry, so the caller can feed the result
        	// back into this activity next time.
        	intent.putExtra("ServerUuid", getTextById(R.id.layoutSelect_ServerUuid));
        	intent.putExtra("ReadUuid", getTextById(R.id.layoutSelect_ReadUuid));
        	intent.putExtra("WriteUuid", getTextById(R.id.layoutSelect_WriteUuid));
        	setResult(998, intent);
        	finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before initBleConnection, which looks up the selector views.
        setContentView(R.layout.activity_bluetooth_ble_setting);

        initBleConnection();
    }
}
