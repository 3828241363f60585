/*
 * Keeps one shared CORS correction-data client that picks a transport for the chosen connect mode,
 * opens it on a background thread, logs in, and forwards received differential data to the
 * receiver and other links. Callers first set parameters with setNtripConfig or setConnectParams,
 * which swap the transport in switchProtocol, then call start. A periodic onTimer drives position
 * upload, the transport's own onStart and idle-timeout disconnects. The anonymous listener turns
 * transport state changes into login requests or stop decisions and routes each received buffer to
 * a mode-specific handler. The flags loggedIn, mountPointMode, sendCounter and idleTicks are
 * shared by these paths, so the timer and the listener both read and reset them.
 */
package com.melvilor.device.ntrip;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.AppId;
import com.melvilor.base.ByteUtils;
import com.melvilor.base.DebugFileManager;
import com.melvilor.base.NumberParser;
import com.melvilor.base.TextUtil;
import com.melvilor.device.command.NtripCommandSender;
import com.melvilor.device.command.CommandType;
import com.melvilor.device.command.ConnectionManager;
import com.melvilor.device.command.DeviceCommand;
import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.device.command.DeviceManager;
import com.melvilor.device.location.LiveLocationCache;
import com.melvilor.nmeaparse.FixType;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.software.settings.DeviceConnectConfig;
import com.melvilor.software.settings.NtripCorsConfig;

import app.event.EventPoster;
import app.survey.config.CoordinateSystemType;
import app.survey.config.DataLinkType;
import app.survey.config.RtcmNodeType;
import app.survey.config.WorkMode;
import cors.client.CorsManager;

import java.io.UnsupportedEncodingException;

public class NtripClient
{
  /**
   * Active transport, null until the first parameters are set; most methods return early while it
   * is null, and switchProtocol replaces it when the mode needs another transport kind.
   */
  private NtripConnection protocol = null;

  /**
   * Created lazily by getInstance, with no locking.
   */
  static NtripClient instance;

  // 当前使用的运营商
  private ConnectMode connectMode = ConnectMode.CORS_CONNECT_MODE_NTRIP;

  // 是否启动连接(需要自动重连)
  private boolean started = false;

  // 是否正常登陆
  private boolean loggedIn = false;
  // 登陆状态
  private int loginStatus = 2;

  // authentication
  private String serverHost = "";
  /**
   * Caster port; in the mode handled by handleZhdData it is overwritten with the port the server
   * returns in its login reply.
   */
  private int serverPort = 0;
  /**
   * Credentials are sent as Basic auth text to HTTP-style casters and parsed as numbers for the
   * binary login and mount packets.
   */
  private String userName = "";
  private String password = "";
  private String mountPoint = "";

  /**
   * Device-derived id for the binary packets; buildHuacePacket and buildZhdMountPacket set it and
   * buildZhdLoginPacket only reads it, so the mount packet sent on connect must come before the
   * timer's login packet.
   */
  private int sequenceNumber = 0;

  // 是否获取差分源列表
  private boolean mountPointMode = false;

  // 发送GGA数据
  private String nmeaSentence = "";
  /**
   * Timer ticks since the last position upload; onTimer sends at 5 or more, so setting it to 10
   * after login makes the next tick send at once.
   */
  private int sendCounter = 0;

  // 无数据时长
  private int idleTicks = 0;

  /**
   * Receives transport callbacks; state changes drive the login and stop policy, and received data
   * is routed by connectMode.
   */
  private NtripConnectionListener listener = new NtripConnectionListener()
  {
    @Override
    public void onStateChanged(NetworkState networkState)
    {
      switch (networkState)
      {
        case NETWORK_STATE_CONNECT_ING:
        {
          DebugFileManager.writePacketLog("Server Connecting...");
        }
        break;
        case NETWORK_STATE_CONNECT_FAILLD:
        {
          // loginStatus climbs by 2 per failed connect and stops once it reaches 10: 2, 4, 6, 8,
          // 10, then unchanged; a value of 15 is never raised.
          if (loginStatus < 10)
          {
            loginStatus += 2;
          }
          DebugFileManager.writePacketLog("Connect Server Failed!");

          // A failed source-table fetch only hides the list; a data session is stopped only when
          // auto reconnect is off.
          if (mountPointMode)
          {
            EventPoster.postVisible(false);
          } else
          {
            // 自动重连方式, 需周期性Timer循环启动连接
            if (!NtripCorsConfig.getInstance().isAutoConnect())
            {
              stop();
            }

            EventPoster.postMessage(AppHelper.getStringById(R.string.string_prompt_connect_failed));
          }
        }
        break;
        case NETWORK_STATE_LOGON_FAILLD:
        {
          // 15 marks a rejected logon, apart from the 5 and 10 codes set in handleNtripData, and
          // the session is stopped whatever the auto-connect setting.
          loginStatus = 15;

          stop();
          EventPoster.postMessage("");
        }
        break;
        case NETWORK_STATE_CONNECT_SUCCEED:
        {
          DebugFileManager.writePacketLog("Server Connect Succeed.");

          // What follows the socket opening depends on the mode: HTTP-style casters get the GET
          // request, the second group sends nothing and just uploads the position on the next
          // tick, and the two binary modes send their own packet.
          switch (connectMode)
          {
            case CORS_CONNECT_MODE_NTRIP:
            case CORS_CONNECT_MODE_NTRIP_ALLYNAV:
            case CORS_CONNECT_MODE_NTRIP_JIEBO:
            case CORS_CONNECT_MODE_TERSUS_NET:
              protocol.sendRequest(buildNtripRequest());
              break;

            case CORS_CONNECT_MODE_CMCC_ALLY_NAV:
            case CORS_CONNECT_MODE_CMCC_ALPHA:
            case CORS_CONNECT_MODE_CMCC_TERSUS:
            case CORS_CONNECT_MODE_CMCC_TAIXUAN:
            case CORS_CONNECT_MODE_CMCC_COLUD_MAP:
            case CORS_CONNECT_MODE_CMCC_STONEX:
            case CORS_CONNECT_MODE_CMCC_PING_GIS:
            case CORS_CONNECT_MODE_KPL:
            case CORS_CONNECT_MODE_QIANXUN:
            {
              sendCounter = 10;
            }
            break;
            case CORS_CONNECT_MODE_ZHD:
              protocol.sendData(buildZhdMountPacket());
              break;

            case CORS_CONNECT_MODE_HUACE:
              protocol.sendData(buildHuacePacket());
              break;

            // Plain TCP has no login exchange, so the link counts as logged in as soon as it
            // connects.
            case CORS_CONNECT_MODE_TCP:
            {
              loginStatus = 2;
              sendCounter = 10;
              loggedIn = true;
            }
            break;

            default:
              break;
          }
        }
        break;
        case NETWORK_STATE_SERVER_DISCONNECT:
        {
          DebugFileManager.writePacketLog("Server Disconnect Connect.");
          // In list mode a server close is the normal end of the source table: the list is shown
          // if any mount point arrived and hidden otherwise.
          if (mountPointMode && MountPointManager.getInstance().getMountPointCount() != 0)
          {
            // SOURCE TABLE连接正常断开
            EventPoster.postVisible(true);
          } else if (mountPointMode)
          {
            EventPoster.postVisible(false);
          } else
          {
            // 自动重连方式, 需周期性Timer循环启动连接
            if (!NtripCorsConfig.getInstance().isAutoConnect())
            {
              stop();
            }

            EventPoster.postMessage(AppHelper.getStringById(R.string.command_function_set_disconnect_network));
          }
        }
        break;
        case NETWORK_STATE_DISCONNECT_SUCCEED:
        {
          DebugFileManager.writePacketLog("Connect Disconnect!");
          // 主动断开
          if (!mountPointMode)
          {
            // A deliberate disconnect during a source-table fetch posts nothing; in a data session
            // it stops only without auto reconnect.
            if (!NtripCorsConfig.getInstance().isAutoConnect())
            {
              stop();
            }

            EventPoster.postMessage(AppHelper.getStringById(R.string.command_function_set_disconnect_network));
          }
        }
        break;
        default:
          break;
      }
    }

    @Override
    public void onDataReceived(int length, byte[] buff)
    {
      // Modes not listed fall back to the HTTP-style handling.
      switch (connectMode)
      {
        case CORS_CONNECT_MODE_NTRIP:
        case CORS_CONNECT_MODE_TERSUS_NET:
        case CORS_CONNECT_MODE_NTRIP_ALLYNAV:
        case CORS_CONNECT_MODE_NTRIP_JIEBO:
          handleNtripData(length, buff);
          break;

        case CORS_CONNECT_MODE_CMCC_ALLY_NAV:
        case CORS_CONNECT_MODE_CMCC_ALPHA:
        case CORS_CONNECT_MODE_CMCC_TERSUS:
        case CORS_CONNECT_MODE_CMCC_TAIXUAN:
        case CORS_CONNECT_MODE_CMCC_COLUD_MAP:
        case CORS_CONNECT_MODE_CMCC_STONEX:
        case CORS_CONNECT_MODE_CMCC_PING_GIS:
        case CORS_CONNECT_MODE_KPL:
        case CORS_CONNECT_MODE_QIANXUN:
          dispatchRtcmData(length, buff);
          break;

        case CORS_CONNECT_MODE_ZHD:
          handleZhdData(length, buff);
          break;

        case CORS_CONNECT_MODE_HUACE:
          handleHuaceData(length, buff);
          break;

        default:
          handleNtripData(length, buff);
          break;
      }
    }
  };

  /**
   * XOR of the first count bytes, for example 0x24 and 0x0B give 0x2F; all three binary packet
   * builders use it.
   */
  private byte xorChecksum(byte[] bytes, int count)
  {
    byte checksum = 0;
    for (int i = 0; i < count; i++)
    {
      checksum ^= bytes[i];
    }
    return checksum;
  }

  /**
   * Opens the current transport on a new thread after dropping any open link. For modes outside
   * isCmccFamily, and always for the JIEBO mode, it first sets host and port, and it returns
   * without connecting when host or port is empty or a required mount point is missing. It also
   * returns silently under the TYPE_COMMAND_QXWZ command type or when no transport exists.
   */
  private void startConnect()
  {
    if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_QXWZ)
    {
      return;
    }

    if (null == protocol)
    {
      return;
    }

    // Resets the idle count so the timer does not time out the fresh connection.
    idleTicks = 0;
    if (protocol.isReady())
    {
      // Drops any open link first so the reopen uses the current host and port.
      protocol.disconnect();
    }

    if (!connectMode.isCmccFamily() || connectMode == ConnectMode.CORS_CONNECT_MODE_NTRIP_JIEBO)
    {
      String host = serverHost;
      int port = serverPort;
      // Three modes ignore the configured host and port and use fixed endpoints.
      if (connectMode == ConnectMode.CORS_CONNECT_MODE_NTRIP_JIEBO)
      {
        host = "203.0.113.10";
        port = 4000;
      } else if (connectMode == ConnectMode.CORS_CONNECT_MODE_NTRIP_ALLYNAV)
      {
        host = "203.0.113.20";
        port = 40599;
      } else if (connectMode == ConnectMode.CORS_CONNECT_MODE_TERSUS_NET)
      {
        host = "caster.example";
        port = 2201;
      }

      if (host.length() <= 0 || port <= 0)
      {
        return;
      }

      // Only these two modes need a mount point before connecting.
      if ((connectMode == ConnectMode.CORS_CONNECT_MODE_HUACE || connectMode == ConnectMode.CORS_CONNECT_MODE_NTRIP) && mountPoint.length() <= 0)
      {
        return;
      }

      // Leaves source-table mode so replies are handled as a data session.
      mountPointMode = false;
      protocol.setHostPort(host, port);

      DebugFileManager.writePacketLog("Connect Ntrip Server...");
    }

    // Cleared before opening so the first reply is parsed as the login response.
    loggedIn = false;

    // 异步执行
    new Thread(new Runnable()
    {
      @Override
      public void run()
      {
        // open runs off the caller's thread; its outcome arrives later through the listener.
        protocol.open();
      }
    }).start();
  }

  /**
   * Maps the connect mode to a transport kind and builds a new transport only when that kind
   * differs from the current one's getStatus. Switching between two modes of the same kind, for
   * example two HTTP-style modes, keeps the existing transport object. The old transport has its
   * listener cleared before it is disconnected and dropped.
   */
  private void switchProtocol(ConnectMode mode)
  {
    NtripMode ntripMode;
    switch (mode)
    {
      case CORS_CONNECT_MODE_NTRIP:
      case CORS_CONNECT_MODE_NTRIP_ALLYNAV:
      case CORS_CONNECT_MODE_TERSUS_NET:
      case CORS_CONNECT_MODE_NTRIP_JIEBO:
        ntripMode = NtripMode.MODE_TCP;
        break;

      case CORS_CONNECT_MODE_CMCC_ALPHA:
        ntripMode = NtripMode.MODE_ALPHA;
        break;

      case CORS_CONNECT_MODE_CMCC_ALLY_NAV:
        ntripMode = NtripMode.MODE_ALLY_NAV;
        break;

      case CORS_CONNECT_MODE_CMCC_TERSUS:
        ntripMode = NtripMode.MODE_TERSUS;
        break;

      case CORS_CONNECT_MODE_CMCC_COLUD_MAP:
        ntripMode = NtripMode.MODE_COLUD_MAP;
        break;

      case CORS_CONNECT_MODE_CMCC_TAIXUAN:
        ntripMode = NtripMode.MODE_TAIXUAN;
        break;

      case CORS_CONNECT_MODE_CMCC_STONEX:
        ntripMode = NtripMode.MODE_STONEX;
        break;

      case CORS_CONNECT_MODE_CMCC_PING_GIS:
        ntripMode = NtripMode.MODE_PING_GIS;
        break;

      case CORS_CONNECT_MODE_KPL:
        ntripMode = NtripMode.MODE_KPL_SDK;
        break;

      case CORS_CONNECT_MODE_ZHD:
      case CORS_CONNECT_MODE_HUACE:
        ntripMode = NtripMode.MODE_UDP;
        break;

      default:
        ntripMode = NtripMode.MODE_TCP;
        break;
    }

    if (null != protocol && protocol.getStatus() != ntripMode)
    {
      protocol.setListener(null);
      protocol.disconnect();
      protocol = null;
    }

    if (null == protocol)
    {
      switch (ntripMode)
      {
        case MODE_ALLY_NAV:
          protocol = new AllyNavNtripClient();
          break;

        case MODE_ALPHA:
          protocol = new CmccNtripClient();
          break;

        case MODE_TERSUS:
          protocol = new TersusNtripClient();
          break;

        case MODE_TAIXUAN:
          protocol = new TaixuanNtripClient();
          break;

        case MODE_COLUD_MAP:
          protocol = new CloudCorsClient();
          break;

        case MODE_STONEX:
          protocol = new StonexNtripClient();
          break;

        case MODE_PING_GIS:
          protocol = new PingGisClient();
          break;

        case MODE_UDP:
          protocol = new NtripUdpClient();
          break;

        case MODE_KPL_SDK:
          // This kind takes a shared instance instead of a new object.
          protocol = KplNtripClient.getInstance();
          break;

        default:
          protocol = new NtripTcpConnection();
          break;
      }
    }

    if (null != protocol)
    {
      protocol.setListener(listener);
    }

    // connectMode is updated last, after the listener is attached.
    connectMode = mode;
  }

  /**
   * Sets the connection mode and host port for the client
   */
  private void setServer(ConnectMode mode, String host, int port)
  {
    // The transport is switched before host and port are stored; startConnect is what passes them
    // to the transport.
    switchProtocol(mode);

    serverHost = host;
    serverPort = port;
  }

  /**
   * A '$'-framed line ending in a newline is the login reply; anything else longer than 8 bytes is
   * treated as correction data. Success is reported once per connection, because loggedIn stays
   * set until the next startConnect.
   */
  private void handleHuaceData(int length, byte[] buff)
  {
    if (buff[0] == '$' && buff[length - 1] == '\n')
    {
      if (!loggedIn)
      {
        loginStatus = 2;
        sendCounter = 10;
        loggedIn = true;
        EventPoster.postMessage(AppHelper.getStringById(R.string.string_prompt_login_succeed));
      }
    } else
    {
      if (length > 8)
      {
        dispatchRtcmData(length, buff);
      }
    }
  }

  /**
   * In source-table mode, bytes feed the mount point list and may be logged; otherwise the first
   * reply is parsed as the caster's response line and later replies are correction data.
   */
  private void handleNtripData(int length, byte[] buff)
  {
    idleTicks = 0;

    if (mountPointMode)
    {
      MountPointManager.getInstance().onDataReceived(length, buff);

      // Logged packets get a 10-byte header: three '<' bytes, the length written as a short at
      // offset 5 and 0xFF at offset 9, then the payload; a 100-byte reply is stored as 110 bytes.
      if (!AppHelper.defaultText.isEmpty())
      {
        // 保存数据包
        byte[] packageBytes = new byte[length + 10];
        packageBytes[0] = '<';
        packageBytes[1] = '<';
        packageBytes[2] = '<';
        ByteUtils.putShort((short) length, packageBytes, 5);
        packageBytes[9] = (byte) 0xFF;
        System.arraycopy(buff, 0, packageBytes, 10, length);

        DebugFileManager.appendToLogFile(AppHelper.defaultText, packageBytes, packageBytes.length);
      }
    } else
    {
      // Any reply before login ends the login phase: success, 401 and a source table reply set
      // loginStatus to 2, 10 and 5, and any other text is shown to the user as is.
      if (!loggedIn)
      {
        String s = new String(buff, 0, length);
        if (s.indexOf("ICY 200 OK") >= 0)
        {
          loginStatus = 2;
          DebugFileManager.writePacketLog("Login Successfully!");

          sendCounter = 10;
          loggedIn = true;
          EventPoster.postMessage(AppHelper.getStringById(R.string.string_prompt_login_succeed));
        } else if (s.indexOf("Unauthorized") >= 0)
        {
          loginStatus = 10;
          DebugFileManager.writePacketLog("Login failed：401 Unauthorized");

          loggedIn = true;
          EventPoster.postMessage(AppHelper.getStringById(R.string.string_prompt_login_failed));
        } else if (s.indexOf("SOURCETABLE 200 OK") >= 0)
        {
          loginStatus = 5;
          DebugFileManager.writePacketLog("Login failed：No MountPoint");

          loggedIn = true;
          EventPoster.postMessage(AppHelper.getStringById(R.string.string_prompt_mount_point_not_exist));
        } else
        {
          try
          {
            // An unrecognised reply is decoded as GBK text for the log and the user message.
            s = new String(buff, "GBK");
            DebugFileManager.writePacketLog("Login failed：" + s);

            EventPoster.postMessage(s.trim());

            loggedIn = true;
          } catch (UnsupportedEncodingException e)
          {
            e.printStackTrace();
          }
        }
      } else
      {
        // coordinate system
        CoordSystemManager2.getInstance().applyData(buff, length);

        // After login, each packet is offered to the coordinate system manager before being
        // forwarded as correction data.
        dispatchRtcmData(length, buff);
      }
    }
  }

  /**
   * Forwards correction data unless the buffer is empty or null, commands are queued while the
   * device is not busy, or the position fix is not recent. Data goes to the differential device
   * link in external-source mode and to the main connection when the assist link is on, and the
   * closing event carries only the length.
   */
  private void dispatchRtcmData(int length, byte[] buff)
  {
    if (length > 0 && null != buff)
    {
      // Any non-empty data resets the idle timeout, even if it is then dropped.
      idleTicks = 0;

      if (NtripCommandSender.getInstance().getCommandCount() > 0 && !DeviceCommand.getInstance().isBusy())
      {
        return;
      }

      // GNSS未收敛, 则不接受CORS差分数据
      if (!LiveLocationCache.getInstance().isFixRecent())
      {
        return;
      }

      // 当前用户为外挂电台(Rover模式)
      if (DataLinkType.ExtendSource == DeviceManager.getInstance().rtkConfig.linkSettings.workMode)
      {
        // 将RTK差分源数据 转发至（差分）设备连接
        // 数据来自CORS连接

        DeviceLinkManager.getInstance().forwardData(length, buff);
      }

      if (NtripCorsConfig.getInstance().isAssistDataLink())
      {
        ConnectionManager.getInstance().sendBytes(length, buff);
      }

      // 数据转发至GNSS连接
      EventPoster.postFeature(length, WorkMode.Rover, false);
    }
  }

  /**
   * Handles binary replies longer than 4 bytes: an 'L' reply carries a new server port in its last
   * two bytes, big-endian, so 0x0F, 0xA0 gives 4000; an 'M' reply carries correction data from
   * offset 16, with its length taken from byte 11 minus 2.
   */
  private void handleZhdData(int length, byte[] buff)
  {
    if (length > 4)
    {
      if (buff[0] == '$' && buff[2] == 'L')
      {
        int dynamicServerPort = (((buff[length - 2] & 0xFF) << 8) + (buff[length - 1] & 0xFF));

        this.serverPort = dynamicServerPort;

        loginStatus = 2;
        sendCounter = 10;
        loggedIn = true;

        // Points the transport at the returned port for the rest of the session.
        protocol.setHostPort(serverHost, serverPort);
        EventPoster.postMessage(AppHelper.getStringById(R.string.string_prompt_login_succeed));
      } else if (buff[0] == '$' && buff[2] == 'M')
      {
        idleTicks = 0;

        // The payload starts at offset 16, so a shorter 'M' reply carries nothing.
        if (length < 16)
        {
          return;
        }

        // Byte 11 is read unsigned: 0xC8 gives 200, so 198 payload bytes are expected.
        int lengthRtcm = buff[11] < 0 ? buff[11] + 256 : buff[11];
        lengthRtcm -= 2;

        // Rejects lengths that would read past the received data; with length 100, at most 84
        // payload bytes fit.
        if (lengthRtcm <= 0 || lengthRtcm > length - 16)
        {
          return;
        }

        byte[] rtcmBuffer = new byte[lengthRtcm];
        System.arraycopy(buff, 16, rtcmBuffer, 0, lengthRtcm);

        dispatchRtcmData(lengthRtcm, rtcmBuffer);
      }
    }

  }

  private void disconnectProtocol()
  {
    if (null == protocol)
    {
      return;
    }

    protocol.disconnect();
  }

  /**
   * Creates the single client on first call, without synchronization.
   */
  public static NtripClient getInstance()
  {
    if (instance == null)
    {
      instance = new NtripClient();
    }

    return instance;
  }

  // 是否已启动连接
  public boolean isStarted()
  {
    // Under the TYPE_COMMAND_QXWZ command type the client always reports not started, in line with
    // startConnect refusing to connect then.
    if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_QXWZ)
    {
      return false;
    }

    return started;
  }

  // 是否已连接
  public boolean isProtocolActive()
  {
    if (null == protocol)
    {
      return false;
    }

    // A connection still in progress counts as active, so start does not open a second one.
    return (protocol.isReady() || protocol.isConnecting());
  }

  /**
   * Called periodically. It lets the account loader and transport do their periodic work, uploads
   * the position every 5 ticks in a data session, and disconnects after too many ticks without
   * received data.
   */
  public void onTimer()
  {
    CorsAccountLoader.getInstance().onTimer();

    if (null == protocol)
    {
      return;
    }

    protocol.onStart();

    // Ntrip协议连接
    if (!mountPointMode && nmeaSentence.length() > 0)
    {
      // 发送NMEA数据
      if (sendCounter >= 5 && protocol.isReady())
      {
        sendCounter = 0;
        // The upload format depends on the mode: one binary mode re-sends its login packet
        // instead, the other wraps the sentence with buildNmeaPacket, and the rest send the raw
        // sentence.
        switch (connectMode)
        {
          case CORS_CONNECT_MODE_ZHD:
            protocol.sendData(buildZhdLoginPacket());
            break;

          case CORS_CONNECT_MODE_HUACE:
            protocol.sendData(buildNmeaPacket(nmeaSentence));
            break;

          default:
            protocol.sendRequest(nmeaSentence);
            break;
        }
      }
    }

    // Counts up on every tick, so after a send the next one comes 5 ticks later.
    sendCounter++;

    // Received data resets idleTicks; the limit is 4 ticks for a source-table fetch and 32 for a
    // data session.
    idleTicks++;
    if (mountPointMode)
    {
      // 数据超时
      if (idleTicks > 4)
      {
        idleTicks = 0;

        if (protocol.isReady())
        {
          protocol.disconnect();
        }
      }
    } else
    {
      // 接收差分数据超时
      if (idleTicks > 32)
      {
        idleTicks = 0;

        // 断开连接
        if (protocol.isReady())
        {
          protocol.disconnect();
        }
      }
    }
  }

  /**
   * Fetches the source table, only for the two modes that allow it, by opening a session that
   * buildNtripRequest turns into a root-path GET. MountPointManager collects the reply, and the
   * session ends when the server closes it or after the idle limit in onTimer.
   */
  public void requestMountPoint()
  {
    if (null == protocol)
    {
      return;
    }

    if (connectMode != ConnectMode.CORS_CONNECT_MODE_NTRIP && connectMode != ConnectMode.CORS_CONNECT_MODE_NTRIP_ALLYNAV)
    {
      return;
    }

    if (protocol.isReady())
    {
      protocol.disconnect();
    }

    String host = serverHost;
    int port = serverPort;

    if (connectMode == ConnectMode.CORS_CONNECT_MODE_NTRIP_ALLYNAV)
    {
      host = "203.0.113.20";
      port = 40599;
    }

    if (host.length() <= 0 || port <= 0)
    {
      return;
    }

    // Set before open so the connect callback builds the root request and replies go to the mount
    // point list.
    mountPointMode = true;

    idleTicks = 0;
    protocol.setHostPort(host, port);

    MountPointManager.getInstance().reset();

    DebugFileManager.writePacketLog("Get Mountpoint...");

    // 异步执行
    new Thread(new Runnable()
    {
      @Override
      public void run()
      {
        protocol.open();
      }
    }).start();
  }

  // 设置上传NMEA数据语句
  public void setNmeaSentence(String nmeaSentence)
  {
    this.nmeaSentence = nmeaSentence;
  }

  /**
   * Stores credentials and switches the transport without touching the mount point or the
   * transport callbacks that setNtripConfig applies.
   */
  public void setConnectParams(ConnectMode mode, String host, int port, String user, String pass)
  {
    userName = user;
    password = pass;

    setServer(mode, host, port);
  }

  // 设置CORS连接参数
  public void setNtripConfig(ConnectMode mode, String host, int port, String user, String pass, String mountpoint, RtcmNodeType rtcmNodeType, CoordinateSystemType coordinateSystemType)
  {
    // Only in the plain NTRIP mode, a change of host, port or mount point clears cached
    // coordinate-system data; the check runs before the fields are overwritten.
    if (mode == ConnectMode.CORS_CONNECT_MODE_NTRIP)
    {
      if (!serverHost.equals(host) || serverPort != port || !mountPoint.equals(mountpoint))
      {
        // 更换Ntrip服务器, 需要清零坐标系定义
        CoordSystemManager2.getInstance().getRtcmData().clear();
      }
    }

    userName = user;
    password = pass;
    mountPoint = mountpoint;
    setServer(mode, host, port);

    // Applied after setServer so they reach the transport that will be used.
    protocol.setCallback(rtcmNodeType);
    protocol.setResultListener(coordinateSystemType);
  }

  /**
   * Starts the communication with the Ntrip Broadcaster
   * 开始与CORS服务端连接
   */
  public void start()
  {
    // Connects only when nothing is open or opening, so repeated calls do not restart a live
    // session.
    if (!isProtocolActive())
    {
      startConnect();
    }

    // In the plain mode with no host, started stays false, since startConnect had nothing to
    // connect to.
    if (connectMode == ConnectMode.CORS_CONNECT_MODE_NTRIP && serverHost.isEmpty())
    {
      return;
    }

    started = true;
  }

  /**
   * Disconnects when open or opening and clears started; the listener calls it on logon failure
   * and, without auto reconnect, on connection loss.
   */
  public void stop()
  {
    if (isProtocolActive())
    {
      disconnectProtocol();
    }

    started = false;
  }

  public ConnectMode getConnectMode()
  {
    return connectMode;
  }

  /**
   * Returns the expiry string of the active transport's account, or an empty string for transports
   * without one or when none exists.
   */
  public String getServerName()
  {
    if (null == protocol)
    {
      return "";
    }

    if (protocol instanceof CmccNtripClient)
    {
      return CmccNtripClient.getExpireDate();
    } else if (protocol instanceof TaixuanNtripClient)
    {
      return CorsManager.INSTANCE.getExpireTime();
    } else if (protocol instanceof CloudCorsClient)
    {
      return CloudCorsClient.getExpiredTime();
    } else if (protocol instanceof StonexNtripClient)
    {
      return RtkSdkManager.getSdkExpireDate();
    } else if (protocol instanceof PingGisClient)
    {
      return PingGisClient.getExpiryDate();
    }

    return "";
  }

  public String getNmeaSentence()
  {
    return nmeaSentence;
  }

  /**
   * Frames the sentence as '$', 0x0B, 0xF4, a two-byte length from NumberParser.shortToBytes, the
   * text, an XOR checksum, then CR LF; a 70-byte sentence gives a 78-byte packet with the checksum
   * at index 75.
   */
  public byte[] buildNmeaPacket(String nmeaSentence)
  {
    byte[] bytes = nmeaSentence.getBytes();
    byte[] packet = new byte[8 + bytes.length];
    packet[0] = '$';
    packet[1] = 0x0B;
    packet[2] = (byte) 0xF4;

    byte[] countBytes = NumberParser.shortToBytes(bytes.length);
    packet[3] = countBytes[0];
    packet[4] = countBytes[1];

    System.arraycopy(bytes, 0, packet, 5, bytes.length);

    int checkCount = 5 + bytes.length;
    // The index is taken before the increment while the checksum call sees the incremented count,
    // so it also covers the still-zero checksum byte, which leaves the XOR unchanged.
    packet[checkCount++] = xorChecksum(packet, checkCount);

    packet[checkCount++] = '\r';
    packet[checkCount++] = '\n';

    return packet;
  }

  /**
   * Fills a fixed 65-byte template: an id from the last 7 serial digits as text from offset 5, the
   * port at 41 and 42, up to the last 7 mount point characters from offset 46, and an XOR of bytes
   * 0 to 61 at offset 62.
   */
  public byte[] buildHuacePacket()
  {
    byte[] packet = new byte[]{'$', 0x03, (byte) 0xFC, '9',
      0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
      0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
      0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
      0, 0, 0, 0, 0, 0, 0, (byte) 0xae, '&',
      0, 0, 'R',
      0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
      0, 0, 0, 0, 0, 0, (byte) 0xbf, '\r', '\n'};

    String deviceCodeText = DeviceManager.getInstance().deviceInfo.serialNumber;

    int deviceId = 0;
    if (null != deviceCodeText && deviceCodeText.length() > 7)
    {
      deviceCodeText = deviceCodeText.substring(deviceCodeText.length() - 7);
    }

    deviceId = NumberParser.parseInt(deviceCodeText);
    // For a serial ending 1234567, 10000000 + 1234567 = 11234567, reduced modulo 10000000 back to
    // 1234567, written as seven ASCII digits.
    sequenceNumber = 10000000 + deviceId;
    if (sequenceNumber > 10000000)
    {
      sequenceNumber = sequenceNumber % 10000000;
    }

    String userName = "" + sequenceNumber;
    byte[] userNameBytes = userName.getBytes();
    System.arraycopy(userNameBytes, 0, packet, 5, userNameBytes.length);

    // 端口号
    packet[41] = (byte) (serverPort & 0xFF);
    // The port is stored low byte first: 4000 writes 0xA0 at 41 and 0x0F at 42.
    packet[42] = (byte) ((serverPort & 0xFF00) >> 8);

    userName = mountPoint;
    int userNameLength = userName.length();
    if (userNameLength > 7)
    {
      userName = mountPoint.substring(userNameLength - 7, userNameLength);
    }
    userNameBytes = userName.getBytes();
    System.arraycopy(userNameBytes, 0, packet, 46, userNameBytes.length);

    // 校验和
    packet[62] = xorChecksum(packet, 62);

    return packet;
  }

  /**
   * Builds a Ntrip Package which includes the configured parameters
   *
   * @return Ntrip package
   */
  public String buildNtripRequest()
  {
    // The default credential is user:password; fixed-endpoint modes replace it, and one builds it
    // from the Base64 Bluetooth name, so a 12-character encoding becomes "JB" plus its first 8
    // characters, a colon and the last 4.
    String credential = userName + ':' + password;

    String sourceName = mountPoint;
    if (connectMode == ConnectMode.CORS_CONNECT_MODE_NTRIP_JIEBO)
    {
      // 蓝牙机身码
      String deviceName = DeviceConnectConfig.getInstance().getBluetoothName();
      if (null != deviceName && deviceName.length() > 0)
      {
        // Base64编码
        deviceName = android.util.Base64.encodeToString(deviceName.getBytes(), android.util.Base64.NO_WRAP);
        // An encoding of 8 characters or fewer keeps the configured credential.
        if (deviceName.length() > 8)
        {
          credential = "JB" + deviceName.substring(0, 8) + ":" + deviceName.substring(8);
        }
      }

      sourceName = "RTCM30_GG";
    } else if (connectMode == ConnectMode.CORS_CONNECT_MODE_NTRIP_ALLYNAV)
    {
      credential = "NTRIP_USER:NTRIP_PASSWORD";
    } else if (connectMode == ConnectMode.CORS_CONNECT_MODE_TERSUS_NET)
    {
      credential = "SHARE_USER:SHARE_PASSWORD";
      sourceName = "OSCAR_" + sourceName;
    }

    // Build credential
    byte[] bytes = credential.getBytes();
    String encoding = android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP);

    String request;
    // Source-table requests ask for the root path; data requests ask for the mount point.
    if (mountPointMode)
    {
      request = "GET / HTTP/1.0\r\n";
    } else
    {
      // Append Access Request
      request = "GET /" + sourceName + " HTTP/1.0\r\n";
    }

    request += TextUtil.format2("User-Agent: NTRIP %s/%s\r\n", AppHelper.getConfig().getDisplayName(), AppHelper.getVersionName());
    request += "Accept: */*\r\n";
    request += "Connection: close\r\n";

    // For two app ids, a source-table request also carries the current position to 8 decimals when
    // a recent, valid fix exists.
    if (mountPointMode && (AppHelper.getConfig() == AppId.APP_ID_SURVEY_ALLYNAV || AppHelper.getConfig() == AppId.APP_ID_SURVEY_ALLYNAV_LOGO) && LiveLocationCache.getInstance().isFixRecent())
    {
      if (LiveLocationCache.getInstance().getSolutionType() != FixType.FIX_TYPE_INVALID)
      {
        request += TextUtil.format2("Pos: %.8f,%.8f\r\n", LiveLocationCache.getInstance().getLatitude(), LiveLocationCache.getInstance().getLongitude());
      }
    }

    request += "Authorization: Basic ";
    request += encoding;

    // Build end of request
    request += "\r\n\r\n";

    return request;
  }

  // 登陆状态
  public int getLoginStatus()
  {
    return loginStatus;
  }

  /**
   * Builds the 16-byte login packet: '$GH', the low three bytes of sequenceNumber big-endian, the
   * user name split into a numeric head (2 bytes) and last three digits (1 byte), the password's
   * low byte, type 2, an XOR of bytes 0 to 11, then an XOR of the two port bytes and the port
   * big-endian. User 12345 gives head 12 and tail 345, kept as 0x59.
   */
  public byte[] buildZhdLoginPacket()
  {
    byte[] packet = new byte[16];
    packet[0] = '$';
    packet[1] = 'G';
    packet[2] = 'H';
    packet[3] = 0;

    packet[4] = (byte) ((sequenceNumber & 0x00FF0000) >> 16);
    packet[5] = (byte) ((sequenceNumber & 0x0000FF00) >> 8);
    packet[6] = (byte) (sequenceNumber & 0x000000FF);

    String userNameHead = "";
    String userNameTail = "";
    // A name of 3 characters or fewer goes wholly into the head and leaves the tail text empty.
    if (userName.length() > 3)
    {
      userNameHead = userName.substring(0, userName.length() - 3);
    } else
    {
      userNameHead = userName;
    }
    int number = NumberParser.parseInt(userNameHead);
    packet[7] = (byte) ((number & 0x0000FF00) >> 8);
    packet[8] = (byte) (number & 0x000000FF);

    if (userName.length() > 3)
    {
      userNameTail = userName.substring(userName.length() - 3, userName.length());
    }
    number = NumberParser.parseInt(userNameTail);
    packet[9] = (byte) (number & 0x000000FF);

    number = NumberParser.parseInt(password);
    packet[10] = (byte) (number & 0x000000FF);

    packet[11] = 2;
    packet[12] = xorChecksum(packet, 12);

    byte[] dynamicServerBytes = new byte[2];
    dynamicServerBytes[0] = (byte) ((serverPort & 0x0000FF00) >> 8);
    dynamicServerBytes[1] = (byte) (serverPort & 0x000000FF);

    packet[13] = xorChecksum(dynamicServerBytes, 2);
    packet[14] = dynamicServerBytes[0];
    packet[15] = dynamicServerBytes[1];

    return packet;
  }

  /**
   * Shares the login packet's first 11-byte layout but uses '$GL', type 3 and four zero bytes
   * after the checksum, making 17 bytes. It sets sequenceNumber from the serial number without a
   * modulo step, so 1234567 gives 11234567, packed as 0xAB, 0x6D, 0x07, and a short user name is
   * parsed for both head and tail.
   */
  public byte[] buildZhdMountPacket()
  {
    byte[] packet = new byte[17];
    packet[0] = '$';
    packet[1] = 'G';
    packet[2] = 'L';
    packet[3] = 0;

    String deviceCodeText = DeviceManager.getInstance().deviceInfo.serialNumber;

    int deviceId = 0;
    if (deviceCodeText.length() > 7)
    {
      deviceCodeText = deviceCodeText.substring(deviceCodeText.length() - 7);
    }

    deviceId = NumberParser.parseInt(deviceCodeText);
    sequenceNumber = 10000000 + deviceId;

    packet[4] = (byte) ((sequenceNumber & 0x00FF0000) >> 16);
    packet[5] = (byte) ((sequenceNumber & 0x0000FF00) >> 8);
    packet[6] = (byte) (sequenceNumber & 0x000000FF);

    String userNameHead = userName;
    if (userName.length() > 3)
    {
      userNameHead = userName.substring(0, userName.length() - 3);
    }
    int number = NumberParser.parseInt(userNameHead);
    packet[7] = (byte) ((number & 0x0000FF00) >> 8);
    packet[8] = (byte) (number & 0x000000FF);

    String userNameTail = userName;
    if (userName.length() > 3)
    {
      userNameTail = userName.substring(userName.length() - 3);
    }
    number = NumberParser.parseInt(userNameTail);
    packet[9] = (byte) (number & 0x000000FF);

    number = NumberParser.parseInt(password);
    packet[10] = (byte) (number & 0x000000FF);

    packet[11] = 3;
    packet[12] = xorChecksum(packet, 12);

    packet[13] = 0;
    packet[14] = 0;
    packet[15] = 0;
    packet[16] = 0;

    return packet;
  }
}
