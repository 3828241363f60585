package com.prirara.mjpegviewer;

public final class R {

    private R() {}

    public static final class string {
        public static final int app_name = 0x7f10008b;

        private string() {}
    }
}
