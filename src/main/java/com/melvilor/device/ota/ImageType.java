package com.melvilor.device.ota;

/**
 * Which image the receiver's flash holds: the full application, the boot loader, or the A slot of
 * the GATT-based updater.
 */
public enum ImageType {
    FULL,
    BOOT,
    A
}
