/*
 * Decodes a bootloader header from at least 11 raw bytes. Byte 0 holds the mode and encryption
 * flags. It is followed by a 4-byte base address, a 4-byte maximum firmware size and a 2-byte page
 * size, each stored least-significant byte first.
 */
package unnamed;

import java.nio.ByteBuffer;

/**
 * Firmware bootloader header.
 */
public class BootloaderHeader {
    public final boolean appMode;
    public final boolean encryptionEnabled;
    public final long baseAddress;
    public final long firmwareMaxSize;
    public final int pageSize;

    public BootloaderHeader(byte[] data) {
        appMode = (data[0] & 0X01) > 0;
        encryptionEnabled = (data[0] & 0x02) > 0;
        byte[] bytes = new byte[4];
        byte[] sizeBytes = new byte[4];
        byte[] pageBytes = new byte[2];


        // Bytes are reversed into the big-endian order that ByteBuffer reads: data[1..4] = 00 10
        // 00 08 gives 0x08001000.
        bytes[0] = data[4];
        bytes[1] = data[3];
        bytes[2] = data[2];
        bytes[3] = data[1];

        sizeBytes[3] = data[5];
        sizeBytes[2] = data[6];
        sizeBytes[1] = data[7];
        sizeBytes[0] = data[8];


        // Page size uses the same order: data[9]=0x00 and data[10]=0x02 give 0x0200, which is 512.
        pageBytes[1] = data[9];
        pageBytes[0] = data[10];

        baseAddress = ByteBuffer.wrap(bytes).getInt();
        firmwareMaxSize = ByteBuffer.wrap(sizeBytes).getInt();
        pageSize = ByteBuffer.wrap(pageBytes).getShort();
    }

    public long getBaseAddress() {
        return baseAddress;
    }

    public int getPageSize() {
        return pageSize;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(appMode ? "Application mode" : "Bootloader mode");
        sb.append("\n");
        sb.append("encryption ").append(encryptionEnabled ? "enabled" : "disabled");
        sb.append("\n");
        // Hex output drops leading zeros, so 0x00001000 prints as 1000.
        sb.append("base address: ").append(Integer.toHexString((int) baseAddress));
        sb.append("\n");
        sb.append("firmware max size: ").append(Integer.toHexString((int) firmwareMaxSize));
        sb.append("\n");
        sb.append("page size: ").append(pageSize);
        sb.append("\n");

        return sb.toString();
    }
}
