/*
 * Stand-in for the vendor scale SDK's weight frame: weight in kg, the frame kind (cmdType: 1 still
 * settling, 3 final with impedance), impedance, device type; temp is Double.MAX_VALUE when the
 * scale has no thermometer.
 */
package zalvotia.net.cn.iweightlibrary.entity;

import java.io.Serializable;

public class WeightData implements Serializable {

    private final int deviceType;
    private final int cmdType;
    private final double weight;
    private final int adc;
    private final DecimalInfo decimalInfo;
    private double temp = Double.MAX_VALUE;

    public WeightData(int deviceType, int cmdType, double weight, int adc, DecimalInfo decimalInfo) {
        this.deviceType = deviceType;
        this.cmdType = cmdType;
        this.weight = weight;
        this.adc = adc;
        this.decimalInfo = decimalInfo;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public int getCmdType() {
        return cmdType;
    }

    public double getWeight() {
        return weight;
    }

    public int getAdc() {
        return adc;
    }

    public DecimalInfo getDecimalInfo() {
        return decimalInfo;
    }

    public double getTemp() {
        return temp;
    }

    @Override
    public String toString() {
        return "WeightData{deviceType=" + deviceType + ", cmdType=" + cmdType + ", weight=" + weight
                + ", adc=" + adc + ", temp=" + temp + ", decimalInfo=" + decimalInfo + "}";
    }
}
