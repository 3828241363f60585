/*
 * Holds the NTRIP link configuration together with account, server and proxy details and values
 * the receiver reports. parse fills inherited and own fields from a 17-field comma-separated line,
 * and toString writes the same 17 fields in the order parse reads them. copyFrom copies the
 * inherited part through the superclass and then a selected set of own fields. selectConnectMode
 * checks the stored connection mode against the modes DeviceManager offers for a work mode.
 */
package app.survey.config;

import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextUtil;
import com.melvilor.device.command.DeviceManager;
import com.melvilor.device.ntrip.ConnectMode;

import java.util.ArrayList;

public class NtripSetting extends NtripConfig {
    public String mountPoint = null;
    public String savedMountPoint = "";
    public int timeout = 15;
    public boolean enabled = false;

    public NetworkType sourceType = NetworkType.TYPE_SIM;
    public DeviceAccount account = new DeviceAccount();
    public ServerConfig serverConfig = new ServerConfig();
    public boolean autoReconnect = false;
    public int retryCount = 0;

    public String description = "";
    public int priority = 0;
    public TextValue extraInfo = new TextValue();

    public String userAgent = "";
    public String gga = "";
    public int updateInterval = 0;

    public String nmea = "";

    public String apiKey = "";

    public String realm = "";

    public String version = "";

    public boolean useProxy = false;
    public String proxyHost = "";

    public String proxyPort = "";

    // Base values the receiver reports back
    public String casterString = "";
    public String antennaHeight = "";
    public int heightMode = 0;
    public String slantValue = "";
    public String offsetValue = "";
    public String latitudeValue = "";
    public String altitudeValue = "";
    public int rtkInfo = 0;
    public String sequence = "";
    public BaseExtraSettings extraSettings = new BaseExtraSettings();
    public ChannelId channelId = new ChannelId();
    public SourceInfo sourceInfo = new SourceInfo();
    // The network state the receiver last reported; not saved.
    public String networkState = "";
    // Network details the receiver last reported; not saved.
    public int securityType = 0;
    public String carrierName = "";
    public String positionMode = "";
    public int sendFlag = 0;
    public String serverAddress = "";


    public NtripSetting() {
        // Starts each new instance in NTRIP mode until parse replaces it.
        connectMode = ConnectMode.NTRIP;
    }

    @Override
    public ConnectMode selectConnectMode(WorkMode workMode) {
        // Keeps the stored mode when the device offers it for this work mode; otherwise picks the
        // first offered mode, or NTRIP when the list is empty. The stored field itself is not
        // changed.
        ArrayList<ConnectMode> modes = DeviceManager.getInstance().getConnectModes(workMode);

        if (!modes.contains(this.connectMode)) {
            return modes.size() >0 ? modes.get(0) : ConnectMode.NTRIP;
        } else {
            return this.connectMode;
        }
    }

    @Override
    public void parse(String settings) {
        // A null or empty line leaves all fields unchanged.
        if (settings == null || settings.isEmpty()) {
            return;
        }

        StringSplitter stringSplitter = new StringSplitter();
        stringSplitter.split(settings, ",");

        // Fields 0 to 3 fill the nested device account and fields 5 to 9 the inherited server
        // fields. The line therefore carries two passwords (indexes 2 and 9) and two mount points
        // (7 into mountpoint, 10 into mountPoint).
        account.autoConnect = stringSplitter.getBoolean(0);
        account.account = stringSplitter.getString(1);
        account.password = stringSplitter.getString(2);
        account.host = stringSplitter.getString(3);

        // 连接方式
        connectMode = ConnectMode.fromCode(stringSplitter.getInt(4));

        // 服务器地址
        host = stringSplitter.getString(5);

        // 服务器端口
        port = stringSplitter.getInt(6);

        mountpoint = stringSplitter.getString(7);

        // 用户名
        username = stringSplitter.getString(8);

        // 密码
        password = stringSplitter.getString(9);

        // 挂载点
        mountPoint = stringSplitter.getString(10);

        timeout = stringSplitter.getInt(11);

        sourceType = NetworkType.fromCode(stringSplitter.getInt(12));

        // ip地址
        serverConfig.ip = stringSplitter.getString(13);

        // 域名
        serverConfig.domain = stringSplitter.getString(14);

        // 节点记录类型
        nodeType = RtcmNodeType.fromCode(stringSplitter.getInt(15));

        // 坐标参考系
        coordType = CoordinateSystemType.fromCode(stringSplitter.getInt(16));
    }

    /**
     * Covers the null initial value of mountPoint, so callers and toString get an empty string
     * while it is unset.
     */
    public String getMountPoint() {
        return mountPoint == null ? "" : mountPoint;
    }

    public void copyFrom(NtripSetting source) {
        // Copies inherited fields first. account and serverConfig are copied into this object's
        // own instances and extraInfo by value, so two settings do not share those objects
        // afterwards. savedMountPoint, priority and the receiver-reported fields are not copied.
        super.copyFrom(source);

        description = source.description;
        mountPoint = source.mountPoint;
        sourceType = source.sourceType;
        proxyHost = source.proxyHost;
        proxyPort = source.proxyPort;
        account.copyFrom(source.account);
        serverConfig.copyFrom(source.serverConfig);
        extraInfo.value = source.extraInfo.value;

        userAgent = source.userAgent;
        gga = source.gga;
        updateInterval = source.updateInterval;

        nmea = source.nmea;
        timeout = source.timeout;

        enabled = source.enabled;

        apiKey  = source.apiKey;
        realm   = source.realm;
        version = source.version;

        useProxy = source.useProxy;
        autoReconnect = source.autoReconnect;
        retryCount = source.retryCount;
    }

    @Override
    public String toString() {
        // Seventeen placeholders in the order parse reads them. Booleans become 1 or 0, enums
        // become their codes, and getMountPoint keeps a null mount point out of the line.
        return TextUtil.format2(
                "%d,%s,%s,%s,%d,%s,%d,%s,%s,%s,%s,%d,%d,%s,%s,%d,%d",
                account.autoConnect ? 1 : 0,
                account.account,
                account.password,
                account.host,
                connectMode.getCode(),

                host,
                port,
                mountpoint,
                username,
                password,
                getMountPoint(),
                timeout,
                sourceType.getCode(),
                serverConfig.ip,
                serverConfig.domain,

                nodeType.getCode(),
                coordType.getCode()
        );
    }
}
