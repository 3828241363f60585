/*
 * Sends outgoing bytes to the GPS location provider as an extra command, packing each write into
 * one reused Bundle.
 */
package app.device.link;

import android.content.Context;
import android.os.Bundle;

import com.melvilor.device.command.DeviceLinkType;

public class LocalSouthLink extends LocationLink {
    private Bundle bundle = new Bundle();

    public LocalSouthLink(Context context) {
        super(context);
    }

    @Override
    public DeviceLinkType getType() {
        return DeviceLinkType.LOCAL_SOUTH;
    }

    @Override
    public boolean writeBytes(int iSize, byte[] buffer) {
        // Copies the first iSize bytes and always returns true, whatever sendExtraCommand reports.
        byte[] txt = new byte[iSize];

        System.arraycopy(buffer, 0, txt, 0, iSize);

        bundle.putByteArray("buffer", txt);
        locationManager.sendExtraCommand("gps", "ops_gpsctl", bundle);

        return true;
    }


    @Override
    public DataLink unwrap() {
        return this;
    }
}
