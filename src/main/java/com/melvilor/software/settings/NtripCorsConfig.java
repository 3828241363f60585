/*
 * Keeps one shared set of rover correction-stream settings and a separate base-station link. The
 * settings are filled from ConfigCorsParam.ini in the project config folder the first time
 * getInstance runs, and written back by saveDefault or saveToFile. Rover values live in fields
 * inherited from NtripConfig, while the base link and the flags are local fields.
 * getAvailableConnectModes builds the connection modes that the current app, language and device
 * command set allow, and selectConnectMode and getBaseConnectMode fall back to NTRIP when the
 * stored mode is not in that list.
 */
package com.melvilor.software.settings;

import android.util.Base64;

import app.survey.config.CoordinateSystemType;
import app.survey.config.DataLinkType;
import app.survey.config.NtripConfig;
import app.survey.config.WorkMode;
import app.survey.config.RtcmNodeType;

import com.melvilor.base.AppHelper;
import com.melvilor.base.AppId;
import com.melvilor.base.IniFile;
import com.melvilor.device.command.CommandType;
import com.melvilor.device.command.DeviceCommand;
import com.melvilor.device.ntrip.ConnectMode;
import com.melvilor.project.ProjectManager;

import java.util.ArrayList;

/**
 * Singleton holding the CORS/NTRIP rover settings and a separate base-station link (base IP, port,
 * user, password, baseConnectMode), persisted to ConfigCorsParam.ini.
 */
public class NtripCorsConfig extends NtripConfig {

	/**
	 * Created lazily by getInstance; every caller shares this one object and its iniFile.
	 */
	private static NtripCorsConfig instance = null;
	
    /**
     * Base-station link, independent of the inherited rover host and port fields; 6060 is the port
     * used until a file is loaded.
     */
    private String		baseIp = "";
    private int			basePort = 6060;
    private String		baseUser = "";
    private String		basePassword = "";
    
	/**
	 * These defaults stand only until loadFromFile succeeds, which assigns every one of them from
	 * the file.
	 */
	private DataLinkType dataLinkType = DataLinkType.ExtendSource;
	private boolean autoConnect = true;
	private boolean assistDataLink = false;
	private boolean encryptPassword = true;
	private ConnectMode baseConnectMode = ConnectMode.CORS_CONNECT_MODE_NTRIP;
	
	private IniFile iniFile = new IniFile();
	
	public static NtripCorsConfig getInstance()
	{
		if (null == instance)
		{
			// The instance is stored before loading, so a failed load still leaves a usable object
			// with field defaults; the false result of loadDefault is ignored.
			instance = new NtripCorsConfig();
			instance.loadDefault();
		}
		return instance;
	}
	
	public void setAutoConnect(boolean autoConnect) {
		this.autoConnect = autoConnect;
	}

	public void setBaseIp(String baseIp) {
		this.baseIp = baseIp;
	}

	public void setBaseConnectMode(ConnectMode connectMode) {
		this.baseConnectMode = connectMode;
	}

	public void setBasePassword(String basePassword) {
		this.basePassword = basePassword;
	}

	public void setBasePort(int basePort) {
		this.basePort = basePort;
	}

	/**
	 * The user name is held in the inherited mountpoint field; getUser reads it back and
	 * saveToFile stores it under [NtripUser].
	 */
	public void setUser(String user) {
		this.mountpoint = user;
	}

	public void setDataLinkType(DataLinkType dataLinkType) {
		this.dataLinkType = dataLinkType;
	}

	public void setEncryptPassword(boolean encryptPassword) {
		this.encryptPassword = encryptPassword;
	}

	@Override
	public ConnectMode selectConnectMode(WorkMode mode) {
    	// Keeps the stored connectMode only if it is still offered for this work mode. For
    	// example, a saved QIANXUN mode in Base mode is not in the one-item list, so NTRIP is
    	// returned. The stored value itself is left unchanged, so it comes back if the mode is
    	// offered again.
    	if (false == getAvailableConnectModes(mode).contains(connectMode))
    	{
    		return ConnectMode.CORS_CONNECT_MODE_NTRIP;
    	}
    	else
    	{
        	return connectMode;
    	}
    }
    
    public ArrayList<ConnectMode> getAvailableConnectModes(WorkMode mode)
    {
    	ArrayList<ConnectMode> arrayList = new ArrayList<>();
    
		// NTRIP is always first and always present, which is what makes the NTRIP fallbacks in
		// selectConnectMode and getBaseConnectMode land on an offered mode.
		arrayList.add(ConnectMode.CORS_CONNECT_MODE_NTRIP);
    	// Base mode offers NTRIP alone, whatever app or device is in use.
    	if (WorkMode.Base == mode)
    	{
    		return arrayList;
    	}
    	
    	// With the QXWZ command set the list ends here: NTRIP, plus QIANXUN when the custom
    	// language is Chinese, and CMCC_COLUD_MAP as well for the cloud-map app; the vendor, TCP
    	// and HUACE entries below are never added.
    	if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_QXWZ)
    	{
    		if (AppHelper.isChineseCustomLanguage())
    		{
    			arrayList.add(ConnectMode.CORS_CONNECT_MODE_QIANXUN);
    			
    			if (AppId.APP_ID_SURVEY_CLOUD_MAP == AppHelper.getConfig())
    			{
    				arrayList.add(ConnectMode.CORS_CONNECT_MODE_CMCC_COLUD_MAP);
    			}
    		}
    		
    		return arrayList;
    	}
    	
    	// From here the list is NTRIP, then at most one vendor NTRIP entry, then exactly one mode
    	// chosen by app and language, then possibly HUACE.
    	if (AppHelper.getConfig().isTersusFamily())
		{
			arrayList.add(ConnectMode.CORS_CONNECT_MODE_TERSUS_NET);
		}
    	else if (AppId.APP_ID_SURVEY_ALLYNAV == AppHelper.getConfig() || AppId.APP_ID_SURVEY_ALLYNAV_LOGO == AppHelper.getConfig())
    	{
    		arrayList.add(ConnectMode.CORS_CONNECT_MODE_NTRIP_ALLYNAV);
    	}
    	
    	// Only one branch of this chain runs; outside the Chinese language setting TCP is the
    	// single addition.
    	if (AppHelper.isChineseCustomLanguage())
    	{
    		if (AppHelper.getConfig().isTersusFamily())
    		{
    			arrayList.add(ConnectMode.CORS_CONNECT_MODE_CMCC_TERSUS);
    		}
    		else if (AppId.APP_ID_SURVEY_ALLYNAV == AppHelper.getConfig() || AppId.APP_ID_SURVEY_ALLYNAV_LOGO == AppHelper.getConfig())
        	{
        		arrayList.add(ConnectMode.CORS_CONNECT_MODE_CMCC_ALLY_NAV);
        	}
    		else if (AppId.APP_ID_SURVEY_DI_MAP == AppHelper.getConfig())
    		{
    			arrayList.add(ConnectMode.CORS_CONNECT_MODE_CMCC_ALPHA);
			}
            else if (AppId.APP_ID_SURVEY_PING_GIS == AppHelper.getConfig())
            {
    			// For the PING_GIS app the device command set decides: GEO or GOOD_SURVEY_K6 get
    			// CMCC_STONEX, and any other gets CMCC_PING_GIS.
    			if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_GEO || DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_GOOD_SURVEY_K6)
    			{
                    arrayList.add(ConnectMode.CORS_CONNECT_MODE_CMCC_STONEX);
    			}
    			else
    			{
                    arrayList.add(ConnectMode.CORS_CONNECT_MODE_CMCC_PING_GIS);
                }
            }
            else if (AppId.APP_ID_SURVEY_TAIXUAN_KPL == AppHelper.getConfig())
            {
                arrayList.add(ConnectMode.CORS_CONNECT_MODE_KPL);
            }
			else if (AppId.APP_ID_SURVEY_CLOUD_MAP == AppHelper.getConfig())
			{
				if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TX)
				{
					arrayList.add(ConnectMode.CORS_CONNECT_MODE_CMCC_TAIXUAN);
				}
				else
				{
					arrayList.add(ConnectMode.CORS_CONNECT_MODE_CMCC_COLUD_MAP);
				}
    			
    		}
    		else if (AppHelper.getConfig().isTaixuanFamily())
    		{
    			arrayList.add(ConnectMode.CORS_CONNECT_MODE_CMCC_TAIXUAN);
    		}
    		else if (AppId.APP_ID_MINI_SURVEY_JIEBO == AppHelper.getConfig())
    		{
    			arrayList.add(ConnectMode.CORS_CONNECT_MODE_NTRIP_JIEBO);
    		}
			else if ((AppId.APP_ID_SURVEY_DEVECENT == AppHelper.getConfig() || AppId.APP_ID_SURVEY_ZX_KPL_SURVEY == AppHelper.getConfig()) && DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_ZX)
			{
				arrayList.add(ConnectMode.CORS_CONNECT_MODE_KPL);
			}
    		else
    		{
        		// Chinese language with no matching app also ends up with TCP.
        		arrayList.add(ConnectMode.CORS_CONNECT_MODE_TCP);
    		}
    	}
		else
		{
    		arrayList.add(ConnectMode.CORS_CONNECT_MODE_TCP);
		}
    	
    	// Trace: a DI_MAP app outside the Tersus family, with Chinese language and a non-QXWZ
    	// device, gets NTRIP, CMCC_ALPHA, HUACE.
    	if (AppId.APP_ID_SURVEY_DI_MAP == AppHelper.getConfig() || AppHelper.getConfig().isAlphaGeo())
    	{
    		arrayList.add(ConnectMode.CORS_CONNECT_MODE_HUACE);
    	}
    	
        return arrayList;
    }

	/**
	 * The Base list holds only NTRIP, so this returns CORS_CONNECT_MODE_NTRIP whatever
	 * baseConnectMode holds.
	 */
	public ConnectMode getBaseConnectMode() {
    	if (false == getAvailableConnectModes(WorkMode.Base).contains(baseConnectMode))
    	{
    		return ConnectMode.CORS_CONNECT_MODE_NTRIP;
    	}
    	else
    	{
        	return baseConnectMode;
    	}
	}

	public String getBaseIp() {
		return baseIp;
	}

	public String getBasePassword() {
		return basePassword;
	}

	public int getBasePort() {
		return basePort;
	}

	public String getBaseUser() {
		return baseUser;
	}

	public DataLinkType getDataLinkType() {
		return dataLinkType;
	}

	public RtcmNodeType getDataType() {
		return nodeType;
	}

	/**
	 * Rover getters read the inherited fields the same way load and save use them: getMountPoint
	 * reads password ([NtripMountPoint]) and getPassword reads username ([NtripPassword]).
	 */
	public String getNtripIp() {
		return host;
	}

	public String getMountPoint() {
		return password;
	}

	public String getPassword() {
		return username;
	}

	public int getPort() {
		return port;
	}

	public CoordinateSystemType getSystemType() {
		return coordType;
	}

	public String getUser() {
		return mountpoint;
	}

	public boolean isAssistDataLink() {
		return assistDataLink;
	}

	public boolean isAutoConnect() {
		return autoConnect;
	}

	public boolean isEncryptPassword() {
		return encryptPassword;
	}

	public boolean loadDefault()
	{
		// The path is rebuilt from ProjectManager on each call, so it follows the current config
		// folder.
		return loadFromFile(ProjectManager.getInstance().getConfigPath() + "/" + "ConfigCorsParam.ini");
	}
	
	public boolean loadFromFile(String strFilename) {

		// On a missing or unreadable file the fields keep their current values. Only the cloud-map
		// app has its link type and connection mode forced, and the method still reports false.
		if (!this.iniFile.load(strFilename))
		{
			if (AppId.APP_ID_SURVEY_CLOUD_MAP == AppHelper.getConfig())
			{
				dataLinkType = DataLinkType.ExtendSource;
				connectMode = ConnectMode.CORS_CONNECT_MODE_CMCC_TAIXUAN;
			}
			return false;
		}
		
		dataLinkType = DataLinkType.fromCode(iniFile.getInt("[DataLinkType]"));
		connectMode = ConnectMode.fromCode(iniFile.getInt("[ConnectMode]"));
        
        host = this.iniFile.getString("[NtripIP]");
        port = this.iniFile.getInt("[NtripPort]");
        mountpoint = this.iniFile.getString("[NtripUser]");
        
        // The flag is read with default true, but the decode choice below reads the same key with
        // default false. A file lacking the key therefore loads the password text as stored, while
        // the next save encodes it.
        encryptPassword = this.iniFile.getBoolean("[EncryptPassword]", true);
        
        if (this.iniFile.getBoolean("[EncryptPassword]", false))
        {
        	try
        	{
        		// Text that is not valid Base64 makes decode throw IllegalArgumentException,
        		// caught here, so the password becomes empty instead of the load failing.
        		username = new String(Base64.decode(this.iniFile.getString("[NtripPassword]"), Base64.NO_WRAP));
        	}
        	catch (Exception e) 
        	{
        		username = "";
			}
        }
        else
        {
        	username = this.iniFile.getString("[NtripPassword]");
        }
        
        password = this.iniFile.getString("[NtripMountPoint]");
        nodeType = RtcmNodeType.fromCode(iniFile.getInt("[DataType]"));
        coordType = CoordinateSystemType.fromCode(this.iniFile.getInt("[SystemType]"));
        autoConnect = this.iniFile.getBoolean("[AutoConnect]");
        assistDataLink = this.iniFile.getBoolean("[AssistDataLink]");
        
        // Base settings follow; the base password is always Base64, whatever encryptPassword
        // holds.
        baseConnectMode = ConnectMode.fromCode(iniFile.getInt("[BaseConnectMode]"));
        baseIp = this.iniFile.getString("[NtripBaseIP]");
        basePort = this.iniFile.getInt("[NtripBasePort]");
        baseUser = this.iniFile.getString("[NtripBaseUser]");
        
        try
        {
        	// Same empty-on-bad-input rule as the rover password.
        	basePassword = new String(Base64.decode(this.iniFile.getString("[NtripBasePassword]"), Base64.NO_WRAP));
        }
        catch (Exception e) 
        {
        	basePassword = "";
		}

		return true;
	}
	
	public boolean saveDefault()
	{
		return saveToFile(ProjectManager.getInstance().getConfigPath() + "/" + "ConfigCorsParam.ini");
	}
	
	public boolean saveToFile(String strFilename) {
		// Keys and encodings here must match loadFromFile one for one, or a save-then-load round
		// trip moves values between fields.
		iniFile.setInt("[DataLinkType]", dataLinkType.getCode());
		iniFile.setInt("[ConnectMode]", connectMode.getCode());
        iniFile.setString("[NtripIP]", host);
        iniFile.setInt("[NtripPort]", port);
        iniFile.setString("[NtripUser]", mountpoint);
        
        iniFile.setBoolean("[EncryptPassword]", encryptPassword);
        // getBytes and the String constructor in loadFromFile both use the platform default
        // charset, so the text round-trips on one device.
        iniFile.setString("[NtripPassword]", encryptPassword ? Base64.encodeToString(username.getBytes(), Base64.NO_WRAP) : username);
        iniFile.setString("[NtripMountPoint]", password);
        iniFile.setInt("[DataType]", nodeType.getCode());
        iniFile.setInt("[SystemType]", coordType.getCode());
        iniFile.setBoolean("[AutoConnect]", autoConnect);
        iniFile.setBoolean("[AssistDataLink]", assistDataLink);
        
        iniFile.setInt("[BaseConnectMode]", baseConnectMode.getCode());
        iniFile.setString("[NtripBaseIP]", baseIp);
        iniFile.setInt("[NtripBasePort]", basePort);
        iniFile.setString("[NtripBaseUser]", baseUser);
        iniFile.setString("[NtripBasePassword]", Base64.encodeToString(basePassword.getBytes(), Base64.NO_WRAP));
        // Returns the result of IniFile.save; the in-memory values are current either way.
        return iniFile.save(strFilename);
	}

	public void setAssistDataLink(boolean assistDataLink) {
		this.assistDataLink = assistDataLink;
	}
}
