/*
 * Stand-in for the vendor scale SDK's parsed advertisement: the device type a scale advertises.
 */
package zalvotia.net.cn.iweightlibrary.entity;

public class BroadData {

    private final int deviceType;

    public BroadData(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getDeviceType() {
        return deviceType;
    }
}
