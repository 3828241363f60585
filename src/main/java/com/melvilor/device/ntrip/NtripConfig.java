/*
 * Holds one mutable network correction source entry and converts it to and from a single
 * comma-separated line. toString writes eight fields in a fixed order (host, mountPoint, port,
 * user, password, extra, encoded flag, enabled flag), and parse reads them back by the same
 * positions. When passwordEncoded is set, only the stored line carries the Base64 form; the field
 * itself holds plain text.
 */
package com.melvilor.device.ntrip;

import android.util.Base64;

import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextUtil;

public class NtripConfig {
    /**
     * Starts at -1. isValid accepts any value below 64, so a fresh instance counts as valid.
     */
    public int state;
    // A server-list entry (EditServerItemActivity, NtripServerManager's presets) keeps its name in
    // host and the server's address in mountPoint; its readers take the address from mountPoint.
    public String host;
    public String mountPoint;
    public int port;
    public String user;
    public String password;
    public String extra;
    public boolean passwordEncoded;
    public boolean enabled;

    public NtripConfig() {
        this.state = -1;
        this.host = "";
        this.mountPoint = "";
        this.port = 0;
        this.user = "";
        this.password = "";
        this.extra = "";
        this.passwordEncoded = false;
        this.enabled = false;
    }

    public boolean isValid() {
        return this.state < 64;
    }

    /**
     * A null or empty text leaves every field as it was. Otherwise all eight positional fields are
     * overwritten, while state is kept.
     */
    public void parse(String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        StringSplitter splitter = new StringSplitter();
        splitter.split(text, ",");
        this.host = splitter.getString(0);
        this.mountPoint = splitter.getString(1);
        this.port = splitter.getInt(2);
        this.user = splitter.getString(3);
        this.password = splitter.getString(4);
        this.extra = splitter.getString(5);
        this.passwordEncoded = splitter.getBoolean(6);
        this.enabled = splitter.getBoolean(7);
        if (this.passwordEncoded) {
            // The flag value 2 is Base64.NO_WRAP, which matches the encoding in toString so that a
            // round trip returns the same password.
            this.password = new String(Base64.decode(this.password.getBytes(), 2));
        }
    }

    /**
     * Copies the eight serialized fields but not state, so the target keeps its own state value.
     */
    public void copyFrom(NtripConfig other) {
        this.host = other.host;
        this.mountPoint = other.mountPoint;
        this.port = other.port;
        this.user = other.user;
        this.password = other.password;
        this.extra = other.extra;
        this.passwordEncoded = other.passwordEncoded;
        this.enabled = other.enabled;
    }

    @Override
    public String toString() {
        String passwordValue;
        if (this.passwordEncoded) {
            // NO_WRAP keeps line breaks out of the encoded password, which would otherwise break
            // the single-line format.
            passwordValue = Base64.encodeToString(this.password.getBytes(), 2);
        } else {
            passwordValue = this.password;
        }
        // Example: host "a", mountPoint "b", port 2101, user "u", plain password "p", empty extra,
        // both flags false gives "a,b,2101,u,p,,0,0".
        return TextUtil.format2("%s,%s,%d,%s,%s,%s,%d,%d", this.host, this.mountPoint, Integer.valueOf(this.port), this.user, passwordValue, this.extra, Integer.valueOf(this.passwordEncoded ? 1 : 0), Integer.valueOf(this.enabled ? 1 : 0));
    }
}
