/*
 * Stand-in for the vendor scale SDK's algorithm frame: the impedance the scale measured and the id
 * of the body-fat algorithm to run on it in the app.
 */
package zalvotia.net.cn.iweightlibrary.entity;

import java.io.Serializable;

public class AlgorithmInfo implements Serializable {

    private final int adc;
    private final int algorithmId;
    private final DecimalInfo decimalInfo;

    public AlgorithmInfo(int adc, int algorithmId, DecimalInfo decimalInfo) {
        this.adc = adc;
        this.algorithmId = algorithmId;
        this.decimalInfo = decimalInfo;
    }

    public int getAdc() {
        return adc;
    }

    public int getAlgorithmId() {
        return algorithmId;
    }

    public DecimalInfo getDecimalInfo() {
        return decimalInfo;
    }
}
