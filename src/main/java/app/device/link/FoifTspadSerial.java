/*
 * Serial link fixed to /dev/ttyp1 at 115200 baud, reported as COM_FOIF_TSPAD, whose setSource
 * accepts any string and changes nothing.
 */
package app.device.link;

import com.melvilor.device.command.DeviceLinkType;

public class FoifTspadSerial extends SerialLink
{
    public FoifTspadSerial()
    {
        deviceName = "/dev/ttyp1";
        baudRate = 115200;
    }

    @Override
    public DeviceLinkType getType()
    {
        return DeviceLinkType.COM_FOIF_TSPAD;
    }

    @Override
    public boolean setSource(String settingSource)
    {
        return true;
    }
}
