/*
 * Holds the connection settings for a GNSS device as a lazily created singleton: the first
 * getInstance() call reads them from an INI file in the project config directory, and save()
 * writes them back to the same path. After loading, getInstance() checks the stored brand against
 * the GNSS brands the app configuration lists and resets brand, model and link type if it is not
 * among them. The brand, model and link getters fill in defaults on demand, picking the first
 * configured brand, that brand's first model, and the model's first supported link. A list of
 * remembered Bluetooth devices is kept, and addBluetoothDevice() reorders it by a use count stored
 * in each entry's port field.
 */
package com.melvilor.software.settings;

import com.melvilor.base.AppHelper;
import com.melvilor.base.IniFile;
import com.melvilor.base.TextUtil;
import com.melvilor.device.command.DeviceCategory;
import com.melvilor.device.command.DeviceLinkType;
import com.melvilor.device.command.DeviceModel;
import com.melvilor.device.command.FactoryType;
import com.melvilor.device.connect.ConnectTarget;
import com.melvilor.project.ProjectManager;

import java.util.ArrayList;

public class DeviceConnectConfig {
	/**
	 * Created and loaded by the first getInstance() call and returned unchanged by every later
	 * call.
	 */
	private static DeviceConnectConfig			instance						= null;

	//连接设备种类
	private DeviceLinkType 						linkerType 						= DeviceLinkType.BLUETOOTH;

	//设备品牌
	protected FactoryType 						factoryType 					= null;
	//接收机类型
	protected DeviceModel 						modelType 						= null;
	
	//蓝牙名称
	private String								bluetoothName					= "";
	//蓝牙MAC地址
	private String								bluetoothAddress				= "";
	//蓝牙类型
	private int									bluetoothType					= 0;
	//注册蓝牙设备
	private String								settingBluetooth				= "";
	//蓝牙BLE 服务Uuid
	private String								bleServerUuid					= "";
	//蓝牙BLE 读Uuid
	private String								bleReadUuid						= "";
	//蓝牙BLE 写Uuid
	private String								bleWriteUuid					= "";

	
	/**
	 * Remembered Bluetooth devices. In each entry, port holds a use count and flags holds the
	 * Bluetooth type. Entries with an empty address are dropped by load() and refused by
	 * addBluetoothDevice().
	 */
	private ArrayList<ConnectTarget>			bluetoothDevices				= new ArrayList<ConnectTarget>();

	//wifi网络SSID
	private String								wifiName						= "";
	//wifi网络IP地址
	private String								wifiAddress						= "";

	//串口名称
	private String								comName							= "";
	//波特率
	private int									comBaud							= 9600;
	
	//USB串口名称
	private String								usbName							= "";
	//USB串口波特率
	private int									usbBaud							= 9600;

	//TCP服务IP
	private String								tcpIp							= "192.168.10.1";
	//TCP服务端口
	private int									tcpPort							= 9000;
	//UDP服务IP
	private String								udpIp							= "127.0.0.1";
	//UDP接收服务端口
	private int									udpRevPort						= 46434;
	//UDP发送服务端口
	private int									udpSendPort						= 46435;

    //调试配置
    private String                              debugConfig                     = "";
	//设备仿真数据
	private String                              demoDeviceConfig                = "0,0,0,-1,0.1,0";
	//远程设备
	private String                              remoteDevice                    = "";


	/**
	 * Shared by load() and save(). save() sets every key on this object and then writes it to the
	 * same file name that load() reads.
	 */
	private IniFile       						iniFile      			        	= new IniFile();


	public static DeviceConnectConfig getInstance() {
		if(null == instance) {
			instance = new DeviceConnectConfig();
			instance.load();
			if(null != instance.factoryType)
			{
				// Runs only when the file gave a brand. Setting it to null lets getFactoryType()
				// choose a configured default later instead of keeping an unlisted brand.
				if(!AppHelper.getConfig().getFactoryTypesFor(DeviceCategory.TYPE_GNSS).contains(instance.factoryType))
				{
					instance.factoryType = null;
					instance.modelType = null;
					instance.linkerType = DeviceLinkType.BLUETOOTH;
				}

			}
		}
		return instance;
	}

	public int getUdpRevPort() {
		// The TB8_F9P model always gets the fixed ports 46434/46435, whatever is stored. These
		// numbers match the field defaults and the load() fallbacks.
		if(modelType == DeviceModel.TYPE_MODEL_GPS_TB8_F9P)
		{
			return 46434;
		}
		else
		{
			return udpRevPort;
		}
	}

	public int getUdpSendPort() {
		if(modelType == DeviceModel.TYPE_MODEL_GPS_TB8_F9P)
		{
			return 46435;
		}
		else {
			return udpSendPort;
		}
	}
	
	public String getWifiAddress() {
		return wifiAddress;
	}
	
	public String getWifiName() {
		return wifiName;
	}
	
	/**
	 * If the file cannot be loaded, this returns false before any field is touched, so the field
	 * initialisers or earlier values stay.
	 */
	public boolean load() {
		String filename = ProjectManager.getInstance().getConfigPath() + "/" + getConfigFileName();				
		if (!iniFile.load(filename)) {
			return false;
		}

		this.linkerType	= DeviceLinkType.fromCode(iniFile.getInt("[DeviceLinkerType]"));
		this.factoryType	= FactoryType.fromCode(iniFile.getInt("[DeviceFactoryType]"));
		this.modelType	= DeviceModel.fromCode(iniFile.getInt("[DeviceModelType]"));

        bluetoothName	= iniFile.getString("[BluetoothName]").trim();
        bluetoothAddress	= iniFile.getString("[BluetoothAddress]");
		bluetoothType = iniFile.getInt("[BluetoothType]");
		settingBluetooth	= iniFile.getString("[SettingBluetooth]");
		bleServerUuid	= iniFile.getString("[BleServerUuid]");
		bleReadUuid		= iniFile.getString("[BleReadUuid]");
		bleWriteUuid	= iniFile.getString("[BleWriteUuid]");
		wifiName	= iniFile.getString("[WifiName]");
		wifiAddress	= iniFile.getString("[WifiAddress]");
		comName	= iniFile.getString("[ComName]");
        // Keys read with a default argument fall back to that value when missing. The other keys
        // get whatever IniFile returns for an absent key.
        comBaud	= iniFile.getInt("[ComBaud]", 9600);
        usbName	= iniFile.getString("[USBName]");
        usbBaud	= iniFile.getInt("[USBBaud]", 9600);
        tcpIp	= iniFile.getString("[TcpIp]");
        tcpPort	= iniFile.getInt("[TcpPort]");
        udpIp	= iniFile.getString("[UdpIp]","127.0.0.1");
        udpRevPort	= iniFile.getInt("[UdpRevPort]", 46434);
		udpSendPort	= iniFile.getInt("[UdpSendPort]", 46435);
        demoDeviceConfig	= iniFile.getString("[DemoDeviceConfig]");
        debugConfig	= iniFile.getString("[DebugConfig]");
        remoteDevice	= iniFile.getString("[RemoteDevice]");
		// Cleared first so that a reload replaces the list rather than appending to it.
		bluetoothDevices.clear();

		int     nCount = iniFile.getInt("[BluetoothDeviceCount]");
		int     nIndexMin = Integer.MAX_VALUE;
		for (int i = 0; i < nCount; i++) {
			ConnectTarget pbDevice = new ConnectTarget();
			// port takes the stored use count. nIndexMin tracks the smallest count over all nCount
			// entries, including entries that are then skipped for having no address.
			nIndexMin = Math.min(nIndexMin, pbDevice.port = iniFile.getInt(TextUtil.format2("[BluetoothCount%d]", i + 1)));

            // In ConnectTarget, name holds the display name and address holds the Bluetooth MAC
            // address. save() and addBluetoothDevice() use the same
            // mapping, so the keys round-trip, and every lookup by address compares against address.
            pbDevice.name = iniFile.getString(TextUtil.format2("[BluetoothName%d]", i + 1)).trim();
            pbDevice.address = iniFile.getString(TextUtil.format2("[BluetoothAddress%d]", i + 1));
            pbDevice.flags = iniFile.getInt(TextUtil.format2("[BluetoothType%d]", i + 1));

			// Entries with a null or empty address are not added, so the list can end up shorter
			// than nCount.
			if(null == pbDevice.address || pbDevice.address.isEmpty())
			{

			}
			else
            {
                bluetoothDevices.add(pbDevice);
            }
		}

		//兼容老版本数据的绑定设备数据结构
		if(nIndexMin >= 4095)
		{
			// This runs when even the smallest stored count is at least 4095. Every count is then
			// divided by 15 using integer division, e.g. 4500 becomes 300 and 4096 becomes 273.
			// With a count of 0, nIndexMin stays at Integer.MAX_VALUE, but the list is empty, so
			// nothing changes.
			for(int i=0;i<bluetoothDevices.size();i++)
			{
				bluetoothDevices.get(i).port /=15;
			}
		}

		return true;
	}
	
	/**
	 * Changes only the in-memory list. save() must be called for the file to reflect it.
	 */
	public void clearBluetoothDevices()
	{
		bluetoothDevices.clear();
	}

	/**
	 * Matches against address, which holds the MAC, ignoring case, and removes only the first hit. A
	 * null argument throws.
	 */
	public void removeBluetoothDevice(String address)
	{
		for(int i=0;i<bluetoothDevices.size();i++)
		{
			if(address.equalsIgnoreCase(bluetoothDevices.get(i).address))
			{
				bluetoothDevices.remove(i);
				break;
			}
		}
	}

	/**
	 * getFactoryType() and getModelType() fill in defaults when their fields are null, so saving
	 * also stores those defaults in the fields. The link type is written from the field directly,
	 * not through getLinkerType().
	 */
	public boolean save() {
		String filename = ProjectManager.getInstance().getConfigPath() + "/" + getConfigFileName();				
		iniFile.setInt("[DeviceLinkerType]", linkerType.getCode());
		iniFile.setInt("[DeviceFactoryType]", getFactoryType().getCode());
		iniFile.setInt("[DeviceModelType]", getModelType().getCode());
        iniFile.setString("[BluetoothName]", bluetoothName);
        iniFile.setString("[BluetoothAddress]", bluetoothAddress);
		iniFile.setInt("[BluetoothType]", bluetoothType);
		iniFile.setString("[SettingBluetooth]", settingBluetooth);
		iniFile.setString("[BleServerUuid]", bleServerUuid);
		iniFile.setString("[BleReadUuid]", bleReadUuid);
		iniFile.setString("[BleWriteUuid]", bleWriteUuid);
        iniFile.setString("[WifiName]", wifiName);
        iniFile.setString("[WifiAddress]", wifiAddress);
        iniFile.setString("[ComName]", comName);
        iniFile.setInt("[ComBaud]", comBaud);
        iniFile.setString("[USBName]", usbName);
        iniFile.setInt("[USBBaud]", usbBaud);
        iniFile.setString("[TcpIp]", tcpIp);
        iniFile.setInt("[TcpPort]", tcpPort);
        iniFile.setString("[UdpIp]", udpIp);
        iniFile.setInt("[UdpRevPort]", udpRevPort);
		iniFile.setInt("[UdpSendPort]", udpSendPort);
        iniFile.setString("[DemoDeviceConfig]", demoDeviceConfig);
        iniFile.setString("[DebugConfig]", debugConfig);
        iniFile.setString("[RemoteDevice]", remoteDevice);
		// Entries are numbered from 1. If the list has shrunk, keys for higher numbers from an
		// earlier save may stay in the IniFile, but load() reads only as many entries as this
		// count.
		iniFile.setInt("[BluetoothDeviceCount]", bluetoothDevices.size());
		for (int i = 0; i < bluetoothDevices.size(); i++) {
            ConnectTarget pbDevice = bluetoothDevices.get(i);
			iniFile.setInt(TextUtil.format2("[BluetoothCount%d]", i + 1), pbDevice.port);
      iniFile.setString(TextUtil.format2("[BluetoothName%d]", i + 1), pbDevice.name);
      iniFile.setString(TextUtil.format2("[BluetoothAddress%d]", i + 1), pbDevice.address);
      iniFile.setInt(TextUtil.format2("[BluetoothType%d]", i + 1), pbDevice.flags);
		}
		return iniFile.save(filename);
	}

	public void setBleReadUuid(String bleReadUuid) {
		this.bleReadUuid = bleReadUuid;
	}

	public void setBleServerUuid(String bleServerUuid) {
		this.bleServerUuid = bleServerUuid;
	}

	public void setBleWriteUuid(String bleWriteUuid) {
		this.bleWriteUuid = bleWriteUuid;
	}

	public void setBluetoothAddress(String bluetoothAddress) {
		this.bluetoothAddress = bluetoothAddress;
	}

	public void setBluetoothName(String bluetoothName) {
		this.bluetoothName = bluetoothName;
	}

	public void setBluetoothType(int bluetoothType) {
		this.bluetoothType = bluetoothType;
	}

	public void setComBaud(int comBaud) {
		this.comBaud = comBaud;
	}

	public void setComName(String comName) {
		this.comName = comName;
	}

    public void setDebugConfig(String debugConfig) {
        this.debugConfig = debugConfig;
    }

	public void setDemoDeviceConfig(String demoDeviceConfig) {
		this.demoDeviceConfig = demoDeviceConfig;
	}

	/**
	 * A null brand immediately triggers getFactoryType(), which assigns a default brand and
	 * overwrites modelType with that brand's first model. A non-null brand leaves modelType as it
	 * was.
	 */
	public void setFactoryType(FactoryType factoryType) {
		this.factoryType = factoryType;
		if(null == factoryType)
		{
			getFactoryType();
		}
	}

	public void setLinkerType(DeviceLinkType linkerType) {
		this.linkerType = linkerType;
	}
	
	public void setModelType(DeviceModel modelType) {
		this.modelType = modelType;
	}

    public void setRemoteDevice(String remoteDevice) {
        this.remoteDevice = remoteDevice;
    }

	public void setSettingBluetooth(String settingBluetooth) {
		this.settingBluetooth = settingBluetooth;
	}

	public void setTcpIp(String tcpIp) {
		this.tcpIp = tcpIp;
	}

	public void setTcpPort(int tcpPort) {
		this.tcpPort = tcpPort;
	}

	public void setUsbBaud(int usbBaud) {
		this.usbBaud = usbBaud;
	}

	public String getBleReadUuid() {
		return bleReadUuid;
	}

	public void setUsbName(String usbName) {
		this.usbName = usbName;
	}

	public String getBleServerUuid() {
		return bleServerUuid;
	}
	
	public void setUdpIp(String udpIp) {
		this.udpIp = udpIp;
	}

	public String getBleWriteUuid() {
		return bleWriteUuid;
	}
	
	public void setUdpRevPort(int udpRevPort) {
		this.udpRevPort = udpRevPort;
	}

	public String getBluetoothAddress() {
		return bluetoothAddress;
	}

	public void setUdpSendPort(int udpSendPort) {
		this.udpSendPort = udpSendPort;
	}

	public ConnectTarget getBluetoothDevice(int index) {
		return bluetoothDevices.get(index);
	}

	public void setWifiAddress(String wifiAddress) {
		this.wifiAddress = wifiAddress;
	}

	public int getBluetoothDeviceCount() {
		return bluetoothDevices.size();
	}

	public void setWifiName(String wifiName) {
		this.wifiName = wifiName;
	}

	public String getBluetoothName() {
		return bluetoothName;
	}

	/**
	 * A null or empty address is ignored. An existing entry is matched by address ignoring case:
	 * its flags are replaced, its count goes up by one, and its name is kept. It is then taken out
	 * and re-inserted below.
	 */
	public void addBluetoothDevice(String deviceName, String deviceAddress, int bluetoothType) {
		if(null == deviceAddress || deviceAddress.isEmpty())
		{
			return;
		}
		
		int      nCount   = bluetoothDevices.size();
		int      nIndex   = -1;
		ConnectTarget pbDevice = null;
		for(int i = 0; i < nCount; i++)
		{
			if(deviceAddress.equalsIgnoreCase(bluetoothDevices.get(i).address))
			{
				nIndex = i;
				pbDevice = bluetoothDevices.get(i);
				pbDevice.flags = bluetoothType;
				pbDevice.port++;
				break;
			}
		}
		
		if(null != pbDevice)
		{
			bluetoothDevices.remove(nIndex);
		}
		else
		{
			// A device not yet listed starts with a use count of 1.
			pbDevice = new ConnectTarget();
			pbDevice.name = deviceName;
			pbDevice.address = deviceAddress;
			pbDevice.flags = bluetoothType;
			pbDevice.port = 1;
		}

		boolean bAdded = false;
		// The entry is inserted before the first entry whose count is less than or equal to its
		// own, so among equal counts the most recent one comes first. For example, with counts
		// [5,3,2,1], bumping the 2 to 3 removes it, giving [5,3,1], and inserts it at index 1,
		// giving [5,3,3,1].
		for(int i = 0; i < bluetoothDevices.size(); i++)
		{
			if(pbDevice.port >= bluetoothDevices.get(i).port)
			{
				bluetoothDevices.add(i, pbDevice);
				bAdded = true;
				break;
			}
		}

		if(!bAdded)
		{
			bluetoothDevices.add(pbDevice);
		}
	}

	public int getBluetoothType() {
		return bluetoothType;
	}

	public int getComBaud() {
		return comBaud;
	}

	public String getComName() {
		return comName;
	}

    public String getDebugConfig() {
        return debugConfig;
    }

	public String getDemoDeviceConfig() {
		return demoDeviceConfig;
	}

	/**
	 * Chooses the first brand configured for the category, or STONEX if none is configured. It
	 * then overwrites modelType with that brand's first model for the category, or a fixed
	 * fallback model. With the GNSS category returned below, the fallback is GEO_RTK.
	 */
	public FactoryType getFactoryType() {
		if(null == factoryType)
		{
			ArrayList<FactoryType> factories = AppHelper.getConfig().getFactoryTypesFor(getDeviceCategory());
			if(factories.size() > 0)
			{
				factoryType = factories.get(0);
			}
			else
			{
				factoryType = FactoryType.TYPE_FACTORY_STONEX;
			}

			ArrayList<DeviceModel> models = factoryType.getModels(getDeviceCategory());
			if(models.size() > 0)
			{
				modelType = models.get(0);
			}
			else
			{
				modelType = getDeviceCategory() == DeviceCategory.TYPE_TPS ? DeviceModel.TYPE_MODEL_TPS_ASCII : DeviceModel.TYPE_MODEL_GEO_RTK;
			}
		}

		return factoryType;
	}

    public DeviceLinkType getLinkerType() {
		// getModelType() may fill in brand and model first. An unsupported stored link is replaced
		// by the model's first supported link and kept in the field.
		ArrayList<DeviceLinkType> connectionTypes = getModelType().getConnectionTypes();
		if(connectionTypes.contains(this.linkerType))
		{
			return linkerType;
		}
		this.linkerType = connectionTypes.get(0);
		return linkerType;
	}

	/**
	 * A missing model clears the brand as well, so that getFactoryType() chooses both together.
	 * Any brand set without a model is discarded.
	 */
	public DeviceModel getModelType() {
		if(null == modelType)
		{
			factoryType = null;
			getFactoryType();
		}
		return modelType;
	}

	/**
	 * Always GNSS here. This value drives the brand and model defaults in getFactoryType().
	 */
	public DeviceCategory getDeviceCategory() {
		return DeviceCategory.TYPE_GNSS;
	}

    public String getRemoteDevice() {
	    return remoteDevice;
    }
	
	public String getSettingBluetooth() {
		return settingBluetooth;
	}

	public String getTcpIp() {
		return tcpIp;
	}

	public int getTcpPort() {
		return tcpPort;
	}

	public int getUsbBaud() {
		return usbBaud;
	}

	public String getUsbName() {
		return usbName;
	}
	
	public String getUdpIp() {
		// The local GPS and TB8_F9P models always use localhost, ignoring the stored address.
		if(modelType == DeviceModel.TYPE_MODEL_LOCAL_GPS || modelType == DeviceModel.TYPE_MODEL_GPS_TB8_F9P )
		{
			return "localhost";
		}
		else
		{
			return udpIp;
		}
	}

	/**
	 * Appended to ProjectManager's config path in both load() and save().
	 */
	protected String getConfigFileName() {
		return "ConfigDeviceConnect.ini";
	}

	/**
	 * Always returns 0 here.
	 */
	public int getPriority() {
		return 0;
	}
}
