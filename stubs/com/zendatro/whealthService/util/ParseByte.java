/* Stand-in for the vendor health-monitor SDK (which can't be had): one thermometer reading as the
 * SDK parses it from the device's data. */
package com.zendatro.whealthService.util;

public class ParseByte {
    private final int tempValue;
    private final byte statusByte;

    public ParseByte(int tempValue, byte statusByte) {
        this.tempValue = tempValue;
        this.statusByte = statusByte;
    }

    /** The temperature in hundredths of a degree: 3655 is 36.55 °C. */
    public int getTempValue() {
        return tempValue;
    }

    /** The thermometer's wear status. */
    public byte getStatusByte() {
        return statusByte;
    }
}
