/*
 * Turns a measured antenna height and a measuring method into a corrected height, using the
 * offsets of an antenna record. getCalculatedHeight takes the record from getAntenna: the override
 * set through setAntenna, else the connected device's base info, else the configured device
 * antenna. calcHeightWith takes the record passed in instead. Both pass the record, with the
 * stored type and value, to the one formula in calcHeight. getAvailableTypes decides which methods
 * the current receiver offers, and getPhaseCenterLabel maps the chosen method to a measure mode.
 */
package app.survey.config;

import com.melvilor.device.command.CommandType;
import com.melvilor.device.command.DeviceCommand;
import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.device.command.DeviceManager;
import com.melvilor.software.settings.AntennaConfig;
import com.melvilor.software.settings.SystemConfig;

import java.util.ArrayList;

/**
 * 天线高
 * <p>
 */
public class AntennaHeight {

	/// <remarks>
	/// 天线类型
	/// </remarks>
	protected AntennaType heightType = AntennaType.Pole;

	/// <remarks>
	/// 天线高
	/// </remarks>
	protected double heightValue = 1.8;

	/**
	 * Override antenna record; null makes getAntenna fall back to the device's records. It is
	 * filled only by setAntenna, which copies values into it.
	 */
	protected CoordRecord antenna = null;

    /**
     * Starts from the record's elevation and applies the formula for the method; a null type gives
     * 0. Pole adds easting and the height: elevation 0.1, easting 0.05 and height 1.8 give 1.95.
     */
    private double calcHeight(CoordRecord antennaReference, AntennaType type, double antennaHeight) {
        double dHeightResult = antennaReference.elevation;
        double dTestValue = 0.0;

        if (type == null) {
            return 0.0;
        }

		switch (type) {
		case Pole:
			dHeightResult += antennaReference.easting + antennaHeight;
			break;

		case Slanting: {
			// Uses the vertical leg of a right triangle, with the measured height as hypotenuse
			// and northing as the other leg. Height 1.5 and northing 0.9 give sqrt(2.25-0.81)=1.2,
			// which is added to the elevation. When the value under the root is at or below 1e-6,
			// only the elevation remains.
			dTestValue = antennaHeight * antennaHeight - antennaReference.northing * antennaReference.northing;
			if (dTestValue > 1e-06) {
				dHeightResult = dHeightResult + Math.sqrt(dTestValue);
			}

			// A negative measured height flips the sign of the whole result, offsets included; the
			// tablet case does the same.
			if (antennaHeight < 0) {
				dHeightResult *= -1;
			}
			break;
		}

		case AltimetryTablet: {
			// Uses the same triangle, with the configured extend pole length as the other leg, and
			// adds easting. If the pole is as long as the height or longer, the result is
			// elevation plus easting.
			dTestValue = antennaHeight * antennaHeight - SystemConfig.getInstance().getExtendPoleLength() * SystemConfig.getInstance().getExtendPoleLength();
			if (dTestValue > 1e-06) {
				dHeightResult = Math.sqrt(dTestValue) + antennaReference.easting + dHeightResult;
			} else {
				dHeightResult = dHeightResult + antennaReference.easting;
			}

			if (antennaHeight < 0) {
				dHeightResult *= -1;
			}
			break;
		}
		case Upright:
			// Upright uses the measured value as it is and ignores every offset.
			dHeightResult = antennaHeight;
			break;

		default:
			dHeightResult = 0.0;
			break;
		}

		return dHeightResult;
	}

	/// <summary >
	/// 获取当前天线高
	/// </summary>
	public double getCalculatedHeight() {
		return calcHeight(getAntenna(), getHeightType(), getHeightValue());
	}

	/// <summary >
	/// 计算天线高
	/// </summary>
	public double calcHeightWith(CoordRecord pAntenna) {
        // Null takes the configured antenna, with its offsets, as the base form does. Type and
        // value still come from this object.
        if (pAntenna == null) {
            pAntenna = AntennaConfig.getInstance().getAntenna();
        }

		return calcHeight(pAntenna, heightType, heightValue);
	}

    public CoordRecord getAntenna() {
        CoordRecord sAntenna = antenna;

        if (sAntenna == null) {
            // An empty pointName in the device's base info counts as no record, so the configured
            // device antenna is used instead.
            sAntenna = DeviceManager.getInstance().deviceInfo.baseInfo;
            if (sAntenna.pointName.isEmpty()) {
                sAntenna = AntennaConfig.getInstance().getDeviceAntenna();
            }
        }
        return sAntenna;
    }

	public double getHeightValue() {
		return heightValue;
	}

    /**
     * A null type, and any type not listed below, gives PHASE_CENTER.
     */
    public HeightMeasureMode getPhaseCenterLabel() {
        HeightMeasureMode centerLabel = HeightMeasureMode.PHASE_CENTER;
        if (heightType == null) {
            return centerLabel;
        }

        switch (heightType) {

            case Pole:
                centerLabel = HeightMeasureMode.UPRIGHT_DEVICE_BOTTON;
                break;

            case Slanting:
                centerLabel = HeightMeasureMode.SLANTING_FORM_MEASEURING_LINE;
                break;

            case Upright:
                centerLabel = HeightMeasureMode.PHASE_CENTER;
                break;

            case AltimetryTablet:
                centerLabel = HeightMeasureMode.SLANTING_FORM_ALTIMETRY;
                break;

            default:
                break;
        }

        return centerLabel;
    }

    /// <summary>
    /// 获取设备当前支持的天线类型
    /// </summary>
    public ArrayList<AntennaType> getAvailableTypes() {
        ArrayList<AntennaType> aTypeTable = new ArrayList<AntennaType>();
        // While NMEA is running on these command types, only Pole is offered; otherwise the list
        // depends on the command type alone.
        if (DeviceLinkManager.getInstance().isNmeaRunning() && (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TERSUS
                || DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_HI_TARGET
                || DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_ALPHA)) {
            aTypeTable.add(AntennaType.Pole);
        } else {
            if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TERSUS
                    || DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_SINGULAR) {
                aTypeTable.add(AntennaType.Pole);
                aTypeTable.add(AntennaType.Slanting);
                aTypeTable.add(AntennaType.Upright);
            } else if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_QXWZ) {
                aTypeTable.add(AntennaType.Pole);
                aTypeTable.add(AntennaType.Slanting);
            } else if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_SOKKIA) {
                aTypeTable.add(AntennaType.Pole);
                aTypeTable.add(AntennaType.Slanting);
            } else if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TRIMBLE) {
                aTypeTable.add(AntennaType.Pole);
                aTypeTable.add(AntennaType.Upright);
				aTypeTable.add(AntennaType.AltimetryTablet);
            } else {
                aTypeTable.add(AntennaType.Pole);
                aTypeTable.add(AntennaType.Upright);
                aTypeTable.add(AntennaType.Slanting);
				aTypeTable.add(AntennaType.AltimetryTablet);
            }
        }

        // Slanting's formula needs the northing offset, so Slanting is dropped when northing is
        // under 0.0001. For ZX receivers it is also dropped when easting is that small. remove
        // does nothing where Slanting was never added.
        if (getAntenna().northing < 0.0001) {
            aTypeTable.remove(AntennaType.Slanting);
        } else if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_ZX
                && getAntenna().easting < 0.0001) {
            aTypeTable.remove(AntennaType.Slanting);
        }
        return aTypeTable;
    }

	public AntennaType getHeightType() {
		return heightType;
	}

	/**
	 * Null clears the override. Otherwise the values are copied into a record this object owns,
	 * reusing it when present, so the caller's instance is never stored.
	 */
	public void setAntenna(CoordRecord pAntenna) {
		if (pAntenna == null) {
			antenna = null;
			return;
		}

		if (antenna == null) {
			antenna = new CoordRecord();
		}

		antenna.copyFrom(pAntenna);
	}

	public void setHeightValue(double value) {
		this.heightValue = value;
	}

	/**
	 * Null is accepted; calcHeight then returns 0 and getPhaseCenterLabel gives PHASE_CENTER.
	 */
	public void setHeightType(AntennaType value) {

		this.heightType = value;
	}

}
