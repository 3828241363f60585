/*
 * Describes a GNSS receiver that uses a comma-separated "@GNSS" text protocol, and handles that
 * protocol in both directions. processCommand answers GET, SET and LOG commands locally from a
 * parameter map that initValues fills, and appendChecksum ends each reply with an XOR checksum.
 * parseResponse takes a reply line and strips its checksum. For each acknowledged key it copies
 * the value into the inherited deviceInfo, rtkConfig, gnssConfig and radio protocol list, or
 * passes it on as an event. initialize resets that state to defaults; the serial reply then sets
 * the model alias, legacy flag and camera type that later replies and the getters read.
 */
package com.melvilor.device.command;

import android.util.Log;

import com.alpha.surpro.R;
import com.fmi.theia.LibARCore;
import com.melvilor.base.AppHelper;
import com.melvilor.base.NumberParser;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextUtil;
import com.melvilor.device.ntrip.ConnectMode;
import com.melvilor.device.ntrip.NtripClient;
import com.melvilor.software.SoftwareAuthorization;
import com.melvilor.software.settings.SensorMode;
import com.melvilor.software.settings.SystemConfig;
import app.event.EventPoster;
import app.survey.config.DataLinkType;
import app.survey.config.HeightMeasureMode;
import app.survey.config.RadioPower;
import app.survey.config.RadioProtocol;
import app.survey.config.StartUpMode;
import app.survey.config.TiltMode;
import app.survey.config.WorkMode;

import java.util.ArrayList;
import java.util.Map;

public class GnssCommandDevice extends DeviceManager
{
    /**
     * True only after a serial reply starting with "A300" or "A30". Cleared by initialize and by
     * every serial reply, and read by isLegacyModel and getTiltSensorType.
     */
    private boolean m_bLegacyModel = false;
    /**
     * Small-camera width and height come from the CAM.SMALL.WIDTH and CAM.SMALL.HEIGHT replies and
     * stay -1 until then. SMALLCAMERA.PARA uses them only when both are positive, so those replies
     * must arrive before it to take effect.
     */
    private int m_nSmallCameraWidth = -1;
    private int m_nSmallCameraHeight = -1;

    @Override
    public ArrayList<RadioPower> getRadioPowers()
    {
        // Only two levels are offered, whatever the model.
        ArrayList<RadioPower> arrayRadioPower = new ArrayList<>();
        arrayRadioPower.add(RadioPower.Low);
        arrayRadioPower.add(RadioPower.High);
        return arrayRadioPower;
    }

    @Override
    public DeviceTypeEnum getTiltSensorType()
    {
        // A legacy serial or any camera type set by the serial reply selects the first type. Since
        // initialize clears both, the second type is returned until a serial reply says otherwise.
        if (m_bLegacyModel || cameraType != CommandDeviceType.TYPE_NULL)
        {
            return DeviceTypeEnum.TYPE_FMI;
        }

        return DeviceTypeEnum.TYPE_UNICORE;
    }

    @Override
    public void initValues(Map<String, String> defaultParams)
    {
        // Clearing first drops keys stored by earlier SET commands. processCommand reads and
        // writes this same map, so these entries are what GET answers until a SET replaces them.
        defaultParams.clear();

        defaultParams.put("DEVICE.INFO.SERIAL", SoftwareAuthorization.getInstance().getSerialPrefix());
        defaultParams.put("DEVICE.INFO.FIRMWARE_VER", "0.28.230530");
        defaultParams.put("DEVICE.POWER_LEVEL", "60");
        defaultParams.put("DEVICE.SYS_MODE", "ROVER");               //BASE, STATIC
        defaultParams.put("DEVICE.CUR_DATALINK", "BLUE");

        defaultParams.put("DEVICE.RECORD.CUTANGLE", "10");           //mask angle
        defaultParams.put("DEVICE.RECORD.POINTNAME", "1234");        //default pointname
        defaultParams.put("DEVICE.RECORD.INTERVAL", "1");           //sample interval
        defaultParams.put("DEVICE.RECORD.TIME", "120");           //Observation time

        defaultParams.put("GPS.BASE.DIFF_TYPE", "RTCM32");
        defaultParams.put("GPS.BASE.SITE_ID", "01");
        defaultParams.put("GPS.BASE.PDOP_THRESHOLD", "3.50");
        defaultParams.put("GPS.BASE.DELAY_START", "60");
        defaultParams.put("GPS.BASE.AUTO_BASE", "NO");
        defaultParams.put("GPS.BASE.POSITION", "SINGLE");

        defaultParams.put("GPS.GPS", "ENABLE");
        defaultParams.put("GPS.GLONASS", "ENABLE");
        defaultParams.put("GPS.BEIDOU", "ENABLE");
        defaultParams.put("GPS.GALILEO", "ENABLE");
        defaultParams.put("GPS.QZSS", "DISABLE");
        defaultParams.put("GPS.SBAS", "ENABLE");

        defaultParams.put("GPS.ELE_MASK", "5");

        defaultParams.put("RADIO.BAUD", "9600");
        defaultParams.put("RADIO.FREQUENCY", "441.25");
        defaultParams.put("RADIO.CHANNEL_SPACING", "25.00");
        defaultParams.put("RADIO.CHANNEL", "3");
        defaultParams.put("RADIO.POWER", "HIGH");
        defaultParams.put("RADIO.MODE", "3");
    }

    @Override
    public boolean isLegacyModel()
    {
        return m_bLegacyModel;
    }

    @Override
    public CommandParseType getParseType()
    {
        return CommandParseType.PARSE_TYPE_ALPHA;
    }

    @Override
    public void initialize()
    {
        // Base state is reset first, so every field assigned below overrides the parent's
        // defaults.
        super.initialize();

        // Camera type and legacy flag start cleared and are set again only by the
        // DEVICE.INFO.SERIAL reply.
        cameraType = CommandDeviceType.TYPE_NULL;

        deviceInfo.deviceType = TiltMode.TiltSurvey;
        // Saving is enabled only when the coordinate sensor mode is INS. A later DEVICE.SLANTMEAS
        // reply changes that mode, but this flag is assigned only here.
        DeviceLinkManager.getInstance().setSaveEnabled(SystemConfig.getInstance().getCoordinateSensorMode() == SensorMode.MODE_SENSOR_INS);

        // maxRange 0 is the same value a DEVICE.RECORD.TIME of 9999 maps to. The 5000 timeout
        // equals an interval of 5 in the seconds-to-milliseconds scaling used for
        // DEVICE.RECORD.INTERVAL.
        rtkConfig.staticSettings.maxRange = 0;
        rtkConfig.staticSettings.timeout = 5000;

        // This list with one-byte codes is the default. A serial starting with A5S or A5W replaces
        // it with codes carrying 0x01 in the high byte, which the RADIO.MODE lookup masks off with
        // & 0xff.
        radioProtocols.clear();
        ArrayList<Integer> baudrate = new ArrayList<>();

        baudrate.add(9600);
        radioProtocols.add(new RadioProtocol("TRIMTALK", 0x01, baudrate));
        radioProtocols.add(new RadioProtocol("TT450S", 0x04, baudrate));
        radioProtocols.add(new RadioProtocol("TRANSEOT", 0x05, baudrate));

        baudrate.clear();
        baudrate.add(19200);
        radioProtocols.add(new RadioProtocol("TRIMMKIII", 0x02, baudrate));

        baudrate.clear();
        baudrate.add(9600);
        baudrate.add(19200);
        radioProtocols.add(new RadioProtocol("SOUTH", 0x09, baudrate));
        radioProtocols.add(new RadioProtocol("SATEL", 0x0D, baudrate));

        // Before any serial reply the alias is the language-dependent default, which also seeds
        // the base point name. parseResponse replaces the point name later only while it is still
        // empty or equal to this default.
        deviceInfo.stationAlias = defaultStationAlias();

        diffTypes.clear();
        diffTypes.add("RTCM32");

        deviceInfo.baseInfo.pointName = deviceInfo.stationAlias;
        // These four antenna values equal the fallback set that the serial reply applies to models
        // without their own values, so an unrecognised serial leaves them unchanged.
        deviceInfo.baseInfo.elevation = 0.0023;
        deviceInfo.baseInfo.scaleFactor = 0.0043;
        deviceInfo.baseInfo.easting = 0.0470;
        deviceInfo.baseInfo.northing = 0.0490;

        String strFrequency = SystemConfig.getInstance().getDefaultFrequencyString();
        // An empty configured list falls back to a fixed pipe-separated list of eight frequencies,
        // which parseFrequencies splits.
        if (strFrequency.isEmpty())
        {
            strFrequency = "441.25|442.25|443.25|444.25|445.25|446.25|447.25|448.25";
        }

        rtkConfig.linkSettings.networkSettings.parseFrequencies(strFrequency);
        rtkConfig.linkSettings.networkSettings.deviceType = 1;
        rtkConfig.linkSettings.networkSettings.baudRate = 19200;
        rtkConfig.linkSettings.networkSettings.setChannel(1);

        // Cleared so that sizes reported by a previous receiver are not applied to the next
        // SMALLCAMERA.PARA reply.
        m_nSmallCameraWidth = -1;
        m_nSmallCameraHeight = -1;

        m_bLegacyModel = false;
    }

    /** The alias of an unrecognised serial, which is also the default base point name. */
    private static String defaultStationAlias()
    {
        return AppHelper.isChineseCustomLanguage()?"Alpha 3" : "Alpha 4i";
    }

    @Override
    public String processCommand(Map<String, String> defaultParams, String strCmd)
    {
        // The part count decides the reply's shape. For example, "GET,GPS.GPS" has two parts and
        // yields "@GNSS,GET,GPS.GPS,OK,ENABLE" plus the checksum suffix.
        StringSplitter stringSplitter = new StringSplitter();
        int nPartCount = stringSplitter.split(strCmd, ",");

        String strResult = "";
        if(nPartCount == 1)
        {
            // A single token is acknowledged by echoing it back, and no parameter is touched.
            strResult = appendChecksum(TextUtil.format2("@GNSS,%s,OK", strCmd));
        }
        else if (stringSplitter.getString(0).equals("GET"))
        {
            // The value is looked up without a default, so a key that initValues never put and no
            // SET stored passes null to format2.
            strResult = appendChecksum(TextUtil.format2("@GNSS,GET,%s,OK,%s",
                    stringSplitter.getString(1), defaultParams.get(stringSplitter.getString(1))));
        }
        else if (stringSplitter.getString(0).equals("SET"))
        {
            String strValue = "";
            if (nPartCount == 2)
            {
                // With no value, such as "SET,GPS.QZSS", the reply has no value field and the key
                // is stored as an empty string below.
                strResult = appendChecksum(TextUtil.format2("@GNSS,SET,%s,OK", stringSplitter.getString(1)));
            }
            else
            {
                // Four parts means the value held one comma, so "SET,K,1,2" stores "1,2". With
                // five or more parts only the third token is kept.
                strValue = nPartCount == 4 ? TextUtil.format2("%s,%s", stringSplitter.getString(2), stringSplitter.getString(3)) : stringSplitter.getString(2);
                strResult = appendChecksum(TextUtil.format2("@GNSS,SET,%s,%s,OK", stringSplitter.getString(1), strValue));
            }

            // The map is updated after the reply is built, so the next GET returns the new value.
            defaultParams.put(stringSplitter.getString(1), strValue);
        }
        else if (stringSplitter.getString(0).equals("LOG"))
        {
            // LOG commands are echoed like single tokens. Any other first token with several parts
            // returns an empty string.
            strResult = appendChecksum(TextUtil.format2("@GNSS,%s,OK", strCmd));
        }

        return strResult;
    }

    @Override
    public void parseResponse(String strLine)
    {
        // The cut is made at the last '*', but only when a '*' appears after the first character.
        // For example, "@GNSS,GET,K,OK,1*3A" becomes "@GNSS,GET,K,OK,1".
        if (strLine.indexOf('*') > 0)
        {
            strLine = strLine.substring(0, strLine.lastIndexOf('*'));
        }

        // keep the NTRIP password out of the log
        if (!strLine.contains("NETWORK.MOUNTPOINTPASS"))
        {
            Log.d("debugd", "processGnssLine: " + strLine);
        }

        // sharedState is inherited and reused: token 0 is the header and token 1 the verb. The
        // SMALLCAMERA.PARA branch re-splits it, after which the line's tokens are gone.
        sharedState.split(strLine, ",");

        boolean bCmdGet = sharedState.getString(1).equals("GET");
        boolean bCmdSet = sharedState.getString(1).equals("SET");
        // Only GET and SET replies carry a key and value; anything else, including LOG echoes, is
        // ignored.
        if(!bCmdGet && !bCmdSet)
        {
            return;
        }

        String strValue = "";
        boolean bSuccessful = false;

        String strKey = sharedState.getString(2);

        if (bCmdGet)
        {
            // A GET reply puts the status before the value, as in "@GNSS,GET,key,OK,value".
            bSuccessful = sharedState.getString(3).equals("OK");
            strKey = sharedState.getString(2);
            strValue = sharedState.getString(4);

        }
        else if (bCmdSet)
        {
            strKey = sharedState.getString(2);
            // A SET reply puts the value before the status. A value with one comma pushes OK to
            // token 5: "@GNSS,SET,K,1,2,OK" passes the check, but strValue keeps only "1".
            strValue = sharedState.getString(3);
            bSuccessful = sharedState.getString(4).equals("OK") || sharedState.getString(5).equals("OK");
        }

        // Replies not marked OK change no state.
        if (!bSuccessful)
        {
            return;
        }

        if(strKey.equals("DEVICE.INFO.SERIAL"))
        {
            // Every serial reply resets the legacy flag and camera type before the prefix checks,
            // so both reflect only the latest serial.
            m_bLegacyModel = false;
            cameraType = CommandDeviceType.TYPE_NULL;
            deviceInfo.stationCode = strValue;
            // Prefixes are tested in this order. A300 must come before A30, because a serial
            // starting with A300 also starts with A30 and would otherwise get the A30 alias and
            // camera type.
            if (strValue.indexOf("A5S") == 0)
            {
                deviceInfo.stationAlias = "Alpha 5S";
            }
            else
            if (strValue.indexOf("A5W") == 0)
            {
                deviceInfo.stationAlias = "Alpha 5W";
            }
            else
            if (strValue.indexOf("A05") == 0)
            {
                deviceInfo.stationAlias = "Alpha 50";
            }
            else
            if (strValue.indexOf("A03") == 0)
            {
                deviceInfo.stationAlias = "Alpha 30";
            }
            else
            if (strValue.indexOf("A300") == 0)
            {
                m_bLegacyModel = true;

                deviceInfo.stationAlias = "A300";
            }
            else
            if (strValue.indexOf("A30") == 0)
            {
                cameraType = CommandDeviceType.TYPE_FMI_DEBUG;
                m_bLegacyModel = true;

                deviceInfo.stationAlias = "A30";
            }
            else
            {
                // Unrecognised prefixes fall back to the default alias, whose value depends on the
                // app language when this runs.
                deviceInfo.stationAlias = defaultStationAlias();
            }

            // default coordinate for antenna
            if(deviceInfo.baseInfo.pointName.isEmpty()
                    || deviceInfo.baseInfo.pointName.equals(defaultStationAlias()))
            {
                // The point name follows the model alias only while it is empty or still the
                // default alias, so a name set by an ANTENNA.TYPE reply survives later serial
                // replies.
                deviceInfo.baseInfo.pointName = deviceInfo.stationAlias;

                // Each alias picks its own four antenna values; the last branch restores the
                // values that initialize sets.
                if (deviceInfo.baseInfo.pointName.equals("A30"))
                {
                    // A30 default antenna center
                    deviceInfo.baseInfo.elevation = 0.009300000000000001;
                    deviceInfo.baseInfo.scaleFactor = 0.0111;
                    deviceInfo.baseInfo.easting = 0.06935;
                    deviceInfo.baseInfo.northing = 0.0500;
                }
                else
                if (deviceInfo.stationAlias.equals("Alpha 5S") || deviceInfo.stationAlias.equals("Alpha 5W"))
                {
                    // These two aliases use a fixed antenna name instead of the alias. Afterwards
                    // the point name no longer equals the default alias, so a later serial reply
                    // keeps it.
                    deviceInfo.baseInfo.pointName = "HX-CX235A";

                    deviceInfo.baseInfo.elevation = 0.033299999999999996;
                    deviceInfo.baseInfo.scaleFactor = 0.0433;
                    deviceInfo.baseInfo.easting = 0.016480000000000005;
                    deviceInfo.baseInfo.northing = 0.0690;
                }
                else
                {
                    deviceInfo.baseInfo.elevation = 0.0023;
                    deviceInfo.baseInfo.scaleFactor = 0.0043;
                    deviceInfo.baseInfo.easting = 0.0470;
                    deviceInfo.baseInfo.northing = 0.0490;
                }

            }

            // For these two aliases the protocols are rebuilt with 0x01 in the high byte of each
            // code and one entry fewer than initialize lists. Other serials leave whatever list is
            // current.
            if (deviceInfo.stationAlias.equals("Alpha 5S") || deviceInfo.stationAlias.equals("Alpha 5W"))
            {
                radioProtocols.clear();
                ArrayList<Integer> baudrate = new ArrayList<>();
                baudrate.add(9600);
                radioProtocols.add(new RadioProtocol("TRIMTALK", 0x0101, baudrate));
                radioProtocols.add(new RadioProtocol("TRANSEOT", 0x0105, baudrate));

                baudrate.clear();
                baudrate.add(19200);
                radioProtocols.add(new RadioProtocol("TRIMMKIII", 0x0102, baudrate));

                baudrate.clear();
                baudrate.add(9600);
                baudrate.add(19200);
                radioProtocols.add(new RadioProtocol("SOUTH", 0x0109, baudrate));
                radioProtocols.add(new RadioProtocol("SATEL", 0x010D, baudrate));
            }
        }
        else
        if (strKey.equals("DEVICE.POWER_LEVEL"))
        {
            // Stored as text; fillDeviceInfo adds the percent sign when showing it.
            deviceInfo.power = strValue;
        }
        else
        if (strKey.equals("DEVICE.INFO.FIRMWARE_VER"))
        {
            deviceInfo.firmwareVersion = strValue;
        }
        else
        if (strKey.equals("DEVICE.INFO.BOOT_VER"))
        {
            // The boot version is kept in antennaName, which fillDeviceInfo shows under the BIOS
            // version label.
            deviceInfo.antennaName = strValue;
        }
        else
        if (strKey.equals("CAM.SMALL.WIDTH"))
        {
            // The parsed size is only stored here; it takes effect at the next SMALLCAMERA.PARA
            // reply.
            m_nSmallCameraWidth = NumberParser.parseInt(strValue);
        }
        else
        if (strKey.equals("CAM.SMALL.HEIGHT"))
        {
            m_nSmallCameraHeight = NumberParser.parseInt(strValue);
        }
        else
        if (strKey.equals("SMALLCAMERA.PARA"))
        {
            // Default angles, image size and offsets. Image size is ordered height then width, so
            // a reported width of 1280 and height of 720 gives {720, 1280}, the same as the
            // default.
            final double[] angles = {90.0, 0, 0};
            final double[] imageSize = {720, 1280};
            final double[] offsets = {0, 0.04402, -0.0572};
            if(m_nSmallCameraWidth > 0 && m_nSmallCameraHeight > 0)
            {
                imageSize[0] = m_nSmallCameraHeight;
                imageSize[1] = m_nSmallCameraWidth;
            }

            // The A300 alias zeroes the angles and uses its own offsets; every other alias keeps
            // the defaults.
            if (deviceInfo.stationAlias.equals("A300"))
            {
                angles[0] = 0.0;
                angles[1] = 0.0;
                angles[2] = 0.0;
                offsets[0] = 0.0;
                offsets[1] = 0.0250;
                offsets[2] = -0.06902;
            }

            // The value is pipe-separated, and its first 15 entries become the array passed with
            // the other three arrays to LibARCore.init2.
            sharedState.split(strValue, "\\|");

            final double[] arrayDoubles = new double[15];

            for(int i = 0; i < arrayDoubles.length; i++)
            {
                arrayDoubles[i] = sharedState.getDouble(i);
            }

            LibARCore.getInstance().init2(angles, imageSize, offsets, arrayDoubles);
        }
        else
        if (strKey.equals("LASER.DIST"))
        {
            // The integer is scaled by 0.001 before posting, so 1520 becomes 1.52.
            final int nDistance = NumberParser.parseInt(strValue);
            EventPoster.postMeasurement(nDistance * 0.001);
        }
        else
        if (strKey.equals("DEVICE.INFO.OEM_VER"))
        {
            // The OEM version is kept in roverInfo.siteOwner, which fillDeviceInfo shows under the
            // OEM label.
            deviceInfo.roverInfo.siteOwner = strValue;  // OEM version
        }
        else
        if (strKey.equals("DEVICE.LIC.DATE"))
        {
            // YYMMDD
            String strActiveDate = strValue.length() == 6 ? "20"+strValue : strValue;

            // A six-character YYMMDD value gains a "20" prefix; other lengths pass unchanged.
            // siteNote is shown as the activation time.
            deviceInfo.siteNote = strActiveDate;
        }
        else
        if (strKey.equals("DEVICE.LIC.FENCE"))
        {
            // YYMMDD
            String strExpireDate = strValue.length() == 6 ? "20"+strValue : strValue;

            // The expiry date gets the same handling and is kept in ownerName.
            deviceInfo.ownerName = strExpireDate;
        }
        else
        if (strKey.equals("DEVICE.SLANTMEAS"))
        {
            // Exactly "ON" selects INS mode; any other value clears the sensor mode.
            SystemConfig.getInstance().setCoordinateSensorMode(strValue.equals("ON") ? SensorMode.MODE_SENSOR_INS : SensorMode.MODE_SENSOR_NULL);
        }
        else
        if (strKey.equals("PPP.B2B"))
        {
            // ENABLE in any case sets NMEA mode 1; anything else sets mode 0.
            if(strValue.equalsIgnoreCase("ENABLE"))
            {
                DeviceLinkManager.getInstance().setNmeaMode(1);
            }
            else
            {
                DeviceLinkManager.getInstance().setNmeaMode(0);
            }
        }
        else
        if (strKey.equals("DEVICE.RECORD.POINTNAME"))
        {
            // 1234.xxx ->1234
            if(strValue.indexOf('.') > 0)
            {
                // Cutting at the last dot keeps earlier dots, so "12.34.5" gives "12.34". A dot at
                // index 0 is left in place.
                strValue = strValue.substring(0, strValue.lastIndexOf('.'));
            }
            rtkConfig.staticSettings.pinCode = strValue;
        }
        else
        if (strKey.equals("DEVICE.RECORD.CUTANGLE"))
        {
            // The cut-off angle is parsed as an integer and stored in staticSettings.decimals.
            rtkConfig.staticSettings.decimals = NumberParser.parseInt(strValue);
        }
        else
        if (strKey.equals("GPS.BASE.PDOP_THRESHOLD"))
        {
            // The PDOP threshold is parsed as a double and stored in staticSettings.offset.
            rtkConfig.staticSettings.offset = NumberParser.parseDouble(strValue);
        }
        else
        if (strKey.equals("DEVICE.RECORD.INTERVAL"))
        {
            // The interval in seconds becomes milliseconds, so "1" gives 1000.
            rtkConfig.staticSettings.timeout = NumberParser.parseInt(strValue) * 1000;
        }
        else
        if (strKey.equals("DEVICE.RECORD.TIME"))
        {
            // The observation time is stored as received, except that 9999 becomes 0, the value
            // initialize also uses.
            rtkConfig.staticSettings.maxRange = NumberParser.parseInt(strValue);
            if (rtkConfig.staticSettings.maxRange == 9999)
            {
                // 9999, no end
                rtkConfig.staticSettings.maxRange = 0;
            }
        }
        else
        if (strKey.equals("DEVICE.RECORD.AUTO_REC"))
        {
            // Substring tests accept any value containing YES or ENABLE, such as "ENABLED";
            // everything else turns auto-save off.
            if(strValue.contains("YES") || strValue.contains("ENABLE"))
            {
                rtkConfig.staticSettings.autoSave = true;
            }
            else
            {
                rtkConfig.staticSettings.autoSave = false;
            }
        }
        else
        if (strKey.equals("DEVICE.MEASURE.TYPE"))
        {
            // The numeric code becomes a height measure mode through HeightMeasureMode.fromCode.
            rtkConfig.staticSettings.heightSettings.setMode(HeightMeasureMode.fromCode(NumberParser.parseInt(strValue)));
        }
        else
        if (strKey.equals("DEVICE.MEASURE.HEIGHT"))
        {
            rtkConfig.staticSettings.heightSettings.setHeight(NumberParser.parseDouble(strValue));
        }
        else
        if (strKey.equals("DEVICE.STATIC.LOGSTATUS"))
        {
            // set save static data.
            rtkConfig.staticSettings.autoConnect = NumberParser.parseInt(strValue) == 2;
            // autoConnect is true only for status code 2, and the request event is posted after
            // every status reply, whatever the code.
            EventPoster.postRequest();
        }
        else
        if (strKey.equals("DEVICE.USB.CHANNEL") || strKey.equals("IMU.RELIABILITY"))
        {
            // Both keys forward the whole reply line, checksum already stripped, with index 64.
            EventPoster.postIndexedName(64, strLine);
        }
        else
        if (strKey.equals("GPS.ELE_MASK"))
        {
            // One parsed integer is copied into both the base sampleInterval and the rover
            // pollInterval.
            rtkConfig.baseSettings.sampleInterval = NumberParser.parseInt(strValue);
            rtkConfig.roverSettings.pollInterval = NumberParser.parseInt(strValue);
        }
        else
        {
            if (strKey.equals("DEVICE.SYS_MODE"))
            {
                // Only the three exact names map to their roles; any other value falls back to
                // Rover.
                if(strValue.equals("ROVER"))
                {
                    rtkConfig.role = WorkMode.Rover;
                }
                else
                if(strValue.equals("BASE"))
                {
                    rtkConfig.role = WorkMode.Base;
                }
                else
                if(strValue.equals("STATIC"))
                {
                    rtkConfig.role = WorkMode.Static;
                }
                else
                {
                    rtkConfig.role = WorkMode.Rover;
                }

                // stop ntrip client!
                if(rtkConfig.role != WorkMode.Rover)
                {
                    // Only the Base and Static roles stop the client; switching back to Rover does
                    // not restart it here.
                    NtripClient.getInstance().stop();
                }
            }
            else

            if (strKey.equals("DEVICE.CUR_DATALINK"))
            {
                // NO_DATALINK and NONE are compared ignoring case and the other names exactly.
                // Unknown names map to ExtendSource, the same as BLUE.
                if(strValue.equalsIgnoreCase("NO_DATALINK") || strValue.equalsIgnoreCase("NONE"))
                {
                    rtkConfig.linkSettings.workMode = DataLinkType.PPP;
                }
                else
                if(strValue.equals("UHF"))
                {
                    rtkConfig.linkSettings.workMode = DataLinkType.UHF;
                }
                else
                if(strValue.equals("NETWORK"))
                {
                    rtkConfig.linkSettings.workMode = DataLinkType.Network;
                }
                else
                if(strValue.equals("EXT") || strValue.equals("EXTUHF"))
                {
                    rtkConfig.linkSettings.workMode = DataLinkType.ExtendSerialPort;
                }
                else
                if(strValue.equals("BLUE"))
                {
                    rtkConfig.linkSettings.workMode = DataLinkType.ExtendSource;
                }
                else
                if(strValue.equals("DUAL"))
                {
                    rtkConfig.linkSettings.workMode = DataLinkType.DUAL;
                }
                else
                {
                    rtkConfig.linkSettings.workMode = DataLinkType.ExtendSource;

                }
            }
            else
            if (strKey.equals("GPS.BASE.SITE_ID"))
            {
                // An empty site id is stored as "0".
                rtkConfig.baseSettings.name = strValue.isEmpty() ? "0" : strValue;
            }
            else
            if (strKey.equals("PPP.B2B"))
            {
            }
            else
            if (strKey.equals("GPS.BASE.DIFF_TYPE"))
            {
                rtkConfig.baseSettings.protocol = strValue;
            }
            else
            if (strKey.equals("GPS.BASE.PDOP_THRESHOLD"))
            {
                rtkConfig.baseSettings.heightLimit = NumberParser.parseDouble(strValue);
            }
            else
            if (strKey.equals("GPS.BASE.POSITION"))
            {
                // Only REPEAT reads coordinates, as a pipe-separated latitude|longitude|height
                // after the mode. They sit at token 5 of a GET reply and token 4 of a SET reply,
                // as in "@GNSS,SET,GPS.BASE.POSITION,REPEAT,lat|lon|h,OK".
                rtkConfig.baseSettings.mode = StartUpMode.fromName(strValue);

                switch (rtkConfig.baseSettings.mode)
                {
                case REPEAT:
                    StringSplitter stringSplitter = new StringSplitter();
                    if(bCmdGet)
		            {
                        stringSplitter.split(sharedState.getString(5), "\\|");
		            }
                    else
		            {
                        stringSplitter.split(sharedState.getString(4), "\\|");
		            }
                    rtkConfig.baseSettings.baseCoord.setLatitude(stringSplitter.getDouble(0));
                    rtkConfig.baseSettings.baseCoord.setLongitude(stringSplitter.getDouble(1));
                    rtkConfig.baseSettings.baseCoord.setHeight(stringSplitter.getDouble(2));
                    break;
                default:
                    break;
                }
            }
            else
            if (strKey.equals("GPS.BASE.DELAY_START"))
            {
                rtkConfig.baseSettings.elevationMask = NumberParser.parseInt(strValue);
            }
            else
            if (strKey.equals("GPS.BASE.AUTO_BASE"))
            {
                // The same substring rule as auto-record applies: any value containing YES or
                // ENABLE turns auto-start on.
                if (strValue.contains("YES") || strValue.contains("ENABLE"))
                {
                    rtkConfig.baseSettings.autoStart = true;
                }
                else
                {
                    rtkConfig.baseSettings.autoStart = false;
                }
            }
            else
            if (strKey.equals("RADIO.MODE"))
            {
                // The lookup takes the first protocol whose low byte equals the number, or whose
                // display name equals the value ignoring case, and stores its full code. After an
                // A5S serial, "9" matches 0x0109 and stores 0x0109; with no match the parsed
                // number stays.
                int nDeviceType = NumberParser.parseInt(strValue);
                rtkConfig.linkSettings.networkSettings.deviceType = nDeviceType;
                for(int i = 0; i < radioProtocols.size(); i++)
                {
                    if((nDeviceType == (radioProtocols.get(i).getPortIndex()&0xff))
                            || strValue.equalsIgnoreCase(radioProtocols.get(i).getDisplayName()))
                    {
                        rtkConfig.linkSettings.networkSettings.deviceType = radioProtocols.get(i).getPortIndex();
                        break;
                    }
                }
            }
            else
            if (strKey.equals("RADIO.CHANNEL_SPACING"))
            {
                // The channel spacing is parsed as a double and stored in txPower.
                rtkConfig.linkSettings.networkSettings.txPower = NumberParser.parseDouble(strValue);
            }
            else
            if (strKey.equals("RADIO.POWER"))
            {
                // Only exactly "HIGH" gives High; any other text, including "high", gives Low.
                if(strValue.equals("HIGH"))
                {
                    rtkConfig.linkSettings.networkSettings.power = RadioPower.High;
                }
                else
                {
                    rtkConfig.linkSettings.networkSettings.power = RadioPower.Low;
                }
            }
            else
            if (strKey.equals("RADIO.CHANNEL"))
            {
            }
            else
            if (strKey.equals("RADIO.FREQUENCY.TX"))
            {
                // A GET of the transmit frequency applies only while the role is Base, so it
                // depends on an earlier DEVICE.SYS_MODE reply. SET replies always apply.
                if(!bCmdGet || rtkConfig.role == WorkMode.Base)
                {
                    rtkConfig.linkSettings.networkSettings.selectFrequency(NumberParser.parseDouble(strValue));
                }

            }
            else
            if (strKey.equals("RADIO.FREQUENCY.RX"))
            {
                // The receive frequency mirrors this rule: a GET applies only in the Rover role.
                if(!bCmdGet || rtkConfig.role == WorkMode.Rover)
                {
                    rtkConfig.linkSettings.networkSettings.selectFrequency(NumberParser.parseDouble(strValue));
                }

            }
            else
            if (strKey.equals("RADIO.FREQUENCY"))
            {
                // The plain frequency key applies in every role.
                rtkConfig.linkSettings.networkSettings.selectFrequency(NumberParser.parseDouble(strValue));
            }
            else
            if (strKey.equals("RADIO.AIR.BAUD"))
            {
                rtkConfig.linkSettings.networkSettings.baudRate = NumberParser.parseInt(strValue);
            }
            else
            if (strKey.equals("NETWORK.MODE"))
            {
                // Any NETWORK.MODE value selects NTRIP; the value itself is not inspected.
                rtkConfig.linkSettings.baseSettings.connectMode = ConnectMode.NTRIP;
            }
            else
            if (strKey.equals("NETWORK.ADDR"))
            {
                rtkConfig.linkSettings.baseSettings.host = strValue;
            }
            else
            if (strKey.equals("NETWORK.PORT"))
            {
                rtkConfig.linkSettings.baseSettings.port = NumberParser.parseInt(strValue);
            }
            else
            if (strKey.equals("NETWORK.MOUNTPOINT"))
            {
                rtkConfig.linkSettings.baseSettings.mountpoint = strValue;
            }
            else
            if (strKey.equals("NETWORK.MOUNTPOINTUSER"))
            {
                rtkConfig.linkSettings.baseSettings.username = strValue;
            }
            else
            if (strKey.equals("NETWORK.MOUNTPOINTPASS"))
            {
                rtkConfig.linkSettings.baseSettings.password = strValue;
            }
            else
            if (strKey.equals("NETWORK.RECONNECT"))
            {
                // Only exactly "YES" turns reconnect on.
                rtkConfig.linkSettings.baseSettings.autoReconnect = strValue.equals("YES");
            }
            else
            if (strKey.equals("GPS.GPS"))
            {
                // Each constellation flag is true only for exactly "ENABLE", and every change
                // posts a clear event.
                gnssConfig.gpsEnabled = strValue.equals("ENABLE");

                EventPoster.postClear();
            }
            else
            if (strKey.equals("GPS.GLONASS"))
            {
                gnssConfig.glonassEnabled = strValue.equals("ENABLE");

                EventPoster.postClear();
            }
            else
            if (strKey.equals("GPS.SBAS"))
            {
                // SBAS is kept as mode 1 or 0 rather than as a flag.
                gnssConfig.mode = strValue.equals("ENABLE") ? 1 : 0;

                EventPoster.postClear();
            }
            else
            if (strKey.equals("GPS.BEIDOU"))
            {
                gnssConfig.beidouEnabled = strValue.equals("ENABLE");

                EventPoster.postClear();
            }
            else
            if (strKey.equals("GPS.GALILEO"))
            {
                gnssConfig.galileoEnabled = strValue.equals("ENABLE");

                EventPoster.postClear();
            }
            else
            if (strKey.equals("GPS.QZSS"))
            {
                gnssConfig.qzssEnabled = strValue.equals("ENABLE");

                EventPoster.postClear();
            }
			else
			if(strKey.equals("ANTENNA.TYPE"))
			{
                // The antenna type becomes the base point name, so later serial replies no longer
                // replace it unless it equals the default alias.
                deviceInfo.baseInfo.pointName = strValue;
			}
			else
			if(strKey.equals("ANTENNA.R"))
			{
                // Antenna values are scaled by 0.0001, so "490" gives 0.049. R goes to northing, H
                // to easting, HL1 to elevation and HL2 to scaleFactor.
                deviceInfo.baseInfo.northing = NumberParser.parseDouble(strValue) * 0.0001;
			}
			else
			if(strKey.equals("ANTENNA.H"))
			{
                deviceInfo.baseInfo.easting = NumberParser.parseDouble(strValue)* 0.0001;
			}
			else
			if(strKey.equals("ANTENNA.HL1"))
			{
                deviceInfo.baseInfo.elevation = NumberParser.parseDouble(strValue)* 0.0001;
			}
			else
			if(strKey.equals("ANTENNA.HL2"))
			{
                deviceInfo.baseInfo.scaleFactor = NumberParser.parseDouble(strValue)* 0.0001;
			}
        }
    }

    @Override
    public ArrayList<DataLinkType> getDataLinkTypes(WorkMode workMode)
    {
        ArrayList<DataLinkType> arrayDatalink  = new ArrayList<>();
        // UHF always comes first and ExtendSource last. Network is left out for the two default
        // aliases, and ExtendSerialPort appears only for Base. For example, Base with alias "A30"
        // gives UHF, Network, ExtendSerialPort, ExtendSource.
        arrayDatalink.add(DataLinkType.UHF);

        if(!(deviceInfo.stationAlias.equals("Alpha 3") || deviceInfo.stationAlias.equals("Alpha 4i")))
        {
            arrayDatalink.add(DataLinkType.Network);
        }

        if(workMode == WorkMode.Base)
        {
            arrayDatalink.add(DataLinkType.ExtendSerialPort);
        }
        arrayDatalink.add(DataLinkType.ExtendSource);

        return arrayDatalink;
    }

    @Override
    public boolean fillDeviceInfo(ArrayList<String> itemList, ArrayList<String> valueList)
    {
        // Both lists are cleared and then filled in step, so label i pairs with value i; the
        // result has seven or eight rows.
        itemList.clear();
        valueList.clear();

        itemList.add(AppHelper.getStringById(R.string.label_detail_device_info_serial));
        valueList.add(deviceInfo.stationCode);

        itemList.add(AppHelper.getStringById(R.string.label_detail_device_info_model));
        valueList.add(deviceInfo.stationAlias);

        itemList.add(AppHelper.getStringById(R.string.label_detail_device_info_firmware_version));
        valueList.add(deviceInfo.firmwareVersion);

        itemList.add(AppHelper.getStringById(R.string.label_detail_device_info_bios_version));
        valueList.add(deviceInfo.antennaName);

        itemList.add(AppHelper.getStringById(R.string.label_detail_device_info_oem_version));
        valueList.add(deviceInfo.roverInfo.siteOwner);

        // The Static role omits the data link row.
        if(rtkConfig.role == WorkMode.Base ||rtkConfig.role == WorkMode.Rover)
        {
            itemList.add(AppHelper.getStringById(R.string.label_detail_device_info_current_datalink));
            valueList.add(rtkConfig.linkSettings.workMode.getDisplayName());
        }

        itemList.add(AppHelper.getStringById(R.string.label_detail_device_info_battery_power));
        // Any '%' in the stored power is removed and one is appended, so "60" and "60%" both show
        // as "60%".
        valueList.add(TextUtil.format2("%s%s", deviceInfo.power.replace("%", ""), "%"));

        itemList.add(AppHelper.getStringById(R.string.label_activate_time));
        valueList.add(deviceInfo.siteNote);

        return true;
    }

    @Override
    public boolean supportsRecording()
    {
        // All six capability checks in this class return true regardless of model or serial.
        return true;
    }

    @Override
    public boolean supportsStaticLog()
    {
        return true;
    }

    @Override
    public boolean supportsLaser()
    {
        return true;
    }

    @Override
    public boolean supportsTilt()
    {
        return true;
    }

    @Override
    public boolean supportsCameraCalib()
    {
        return true;
    }

    @Override
    public boolean supportsPpk()
    {
        return true;
    }

    private String appendChecksum(String strSource)
    {
        byte[] abyteSource = strSource.getBytes();

        byte checksum = 0;
        // The checksum is the XOR of every byte after the first, skipping the leading '@'. For
        // example, "@AB" gives 0x41 ^ 0x42 = 0x03 and the suffix "*03\r\n".
        checksum = abyteSource[1];

        for(int i = 2; i < abyteSource.length; i++)
        {
            // ^ 异或
            checksum ^= abyteSource[i];
        }

        // Two uppercase hex digits after '*' followed by CR LF end the reply; parseResponse strips
        // input from its last '*' onward.
        return strSource + String.format("*%02X\r\n", checksum);
    }

}
