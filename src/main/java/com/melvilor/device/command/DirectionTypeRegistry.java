package com.melvilor.device.command;

import com.melvilor.nmeaparse.ParseType;
import com.melvilor.software.settings.DirectionType;

import java.util.ArrayList;

/**
 * Common base of the receiver command sets (DeviceCommand) and the total-station command sets
 * (TpsDeviceCommand): the command type, the direction types offered for stakeout and the factory
 * that builds the receiver command set of a command type.
 */
public abstract class DirectionTypeRegistry {
    /**
     * Told which NMEA dialect the command set in force speaks.
     */
    public interface ParseTypeListener {
        void addNmeaListener(ParseType parseType);
    }

    protected ParseTypeListener listener = null;

    public static DirectionTypeRegistry getInstance() {
        return DeviceCommand.getInstance();
    }

    /**
     * The receiver command set of a command type. A type with no command set of its own gets the
     * one without commands.
     */
    public static DeviceCommand createCommand(CommandType type) {
        switch (type) {
            case TYPE_COMMAND_ALLYNAV:
                return new AllynavCommandSet();
            case TYPE_COMMAND_COMNAV:
                return new ComNavCommand();
            case TYPE_COMMAND_GOOD_SURVEY:
                return new DataLinkCommandSet();
            case TYPE_COMMAND_NMEA_FGS:
                return new FgsOutputCommand();
            case TYPE_COMMAND_NMEA_FMI:
                return new FmiAtCommand();
            case TYPE_COMMAND_ALPHA:
                return new GnssCommandSet();
            case TYPE_COMMAND_HUACE:
                return new HuaceCommand();
            case TYPE_COMMAND_KQGEO_M8:
                return new KqgeoM8Command();
            case TYPE_COMMAND_KQGEO_M8mini:
                return new KqgeoM8miniCommands();
            case TYPE_COMMAND_LOVD:
                return new LovdCommand();
            case TYPE_COMMAND_NMEA_GIM_MINI:
                return new NmeaGimMiniCommand();
            case TYPE_COMMAND_NMEA_GSV_5HZ:
                return new NmeaGsv5HzCommand();
            case TYPE_COMMAND_NMEA_GZG:
                return new NmeaGzgCommandSet();
            case TYPE_COMMAND_NMEA_UBLOX:
                return new NmeaUbloxCommand();
            case TYPE_COMMAND_NMEA_ZHD:
                return new NmeaZhdCommand();
            case TYPE_COMMAND_PENTAX:
                return new PentaxCommandSet();
            case TYPE_COMMAND_QXWZ:
                return new QxwzDeviceCommand();
            case TYPE_COMMAND_TX:
                return new ReceiverCommands();
            case TYPE_COMMAND_SOUTH_SIC_II:
                return new SicIICommandBuilder();
            case TYPE_COMMAND_SOUTH_SIC_INS:
                return new SouthSicInsCommand();
            case TYPE_COMMAND_SINGULAR_P2:
                return new SingularP2Command();
            case TYPE_COMMAND_SUNNAV_T200:
                return new SunnavT200CommandSet();
            case TYPE_COMMAND_TERSUS:
                return new TersusCommandSet();
            case TYPE_COMMAND_TRIMBLE:
                return new TrimbleCommand();
            case TYPE_COMMAND_ZHD_A8:
                return new ZhdA8Command();
            case TYPE_COMMAND_ZHD_TS3:
                return new ZhdTs3Command();
            case TYPE_COMMAND_ZHD_V100:
                return new ZhdV100Command();
            case TYPE_COMMAND_ZHD_V30:
                return new ZhdV30Command();
            case TYPE_COMMAND_ZHD_V60:
                return new ZhdV60Command();
            default:
                return new BatteryStatusCommand();
        }
    }

    public abstract CommandType getCommandType();

    public ArrayList<DirectionType> getDirectionTypes() {
        return new ArrayList<>();
    }

    /**
     * The text that asks the instrument for its battery; empty when there is none to send.
     */
    public String readBattery() {
        return "";
    }

    /**
     * Keeps the listener and tells it the dialect of this command set.
     */
    public void setListener(ParseTypeListener listener) {
        this.listener = listener;
        if (null != listener) {
            listener.addNmeaListener(getCommandType().getParser());
        }
    }
}
