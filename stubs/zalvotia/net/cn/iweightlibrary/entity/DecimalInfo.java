/*
 * Stand-in for the vendor scale SDK's decimal info: how many decimals the scale gives per unit and
 * its graduation (the step, in units of the last decimal).
 */
package zalvotia.net.cn.iweightlibrary.entity;

import java.io.Serializable;

public class DecimalInfo implements Serializable {

    private final int sourceDecimal;
    private final int kgDecimal;
    private final int lbDecimal;
    private final int stDecimal;
    private final int kgGraduation;
    private final int lbGraduation;

    public DecimalInfo(int sourceDecimal, int kgDecimal, int lbDecimal, int stDecimal,
                       int kgGraduation, int lbGraduation) {
        this.sourceDecimal = sourceDecimal;
        this.kgDecimal = kgDecimal;
        this.lbDecimal = lbDecimal;
        this.stDecimal = stDecimal;
        this.kgGraduation = kgGraduation;
        this.lbGraduation = lbGraduation;
    }

    public int getSourceDecimal() {
        return sourceDecimal;
    }

    public int getKgDecimal() {
        return kgDecimal;
    }

    public int getLbDecimal() {
        return lbDecimal;
    }

    public int getStDecimal() {
        return stDecimal;
    }

    public int getKgGraduation() {
        return kgGraduation;
    }

    public int getLbGraduation() {
        return lbGraduation;
    }

    @Override
    public String toString() {
        return "DecimalInfo{source=" + sourceDecimal + ", kg=" + kgDecimal + ", lb=" + lbDecimal
                + ", st=" + stDecimal + ", kgGraduation=" + kgGraduation
                + ", lbGraduation=" + lbGraduation + "}";
    }
}
