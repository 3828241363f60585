package com.melvilor.device.ota;

/**
 * The image the receiver reports before an update: its type, where it starts in flash, its size
 * and the erase block size.
 */
public class ImageInfo {
    private ImageType type = ImageType.FULL;
    private int startAddress = 0;
    private int size = 0;
    private int blockSize = 2048;

    public ImageType getType() {
        return type;
    }

    public void setType(ImageType type) {
        this.type = type;
    }

    public int getStartAddress() {
        return startAddress;
    }

    public void setStartAddress(int startAddress) {
        this.startAddress = startAddress;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getBlockSize() {
        return blockSize;
    }

    public void setBlockSize(int blockSize) {
        this.blockSize = blockSize;
    }
}
