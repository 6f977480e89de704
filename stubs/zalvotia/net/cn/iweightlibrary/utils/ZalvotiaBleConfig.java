/*
 * Stand-in for the vendor scale SDK's helpers: reads the stand-in scale's advertisement, formats
 * weights in the scale's unit and precision (Locale.US) and runs the body-fat algorithm of
 * cn.net.zalvotia.algorithmutil.BodyFatData.
 *
 * The stand-in scale advertises manufacturer data (AD type 0xFF) with company id 0xFFFF (the id kept
 * for tests), the ASCII mark "scale" and one byte of device type; scanRecord builds it.
 */
package zalvotia.net.cn.iweightlibrary.utils;

import android.bluetooth.BluetoothDevice;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;

import zalvotia.net.cn.iweightlibrary.entity.BodyFatData;
import zalvotia.net.cn.iweightlibrary.entity.BroadData;
import zalvotia.net.cn.iweightlibrary.entity.DecimalInfo;
import zalvotia.net.cn.iweightlibrary.entity.WeightData;

public class ZalvotiaBleConfig {

    public static final byte UNIT_KG = 0;
    public static final byte UNIT_LB = 1;
    public static final byte UNIT_ST = 2;

    private static final byte[] MARK = "scale".getBytes(StandardCharsets.US_ASCII);
    private static final double KG_TO_LB = 2.20462262;

    /** The advertisement of a stand-in scale of the given device type: flags, then its data. */
    public static byte[] scanRecord(int deviceType) {
        byte[] record = new byte[3 + 5 + MARK.length];
        record[0] = 2;
        record[1] = 0x01;
        record[2] = 0x06;
        record[3] = (byte) (4 + MARK.length);
        record[4] = (byte) 0xFF;
        record[5] = (byte) 0xFF;
        record[6] = (byte) 0xFF;
        System.arraycopy(MARK, 0, record, 7, MARK.length);
        record[record.length - 1] = (byte) deviceType;
        return record;
    }

    /** The scale data in an advertisement, or null when it holds none. */
    public static BroadData getBroadData(BluetoothDevice device, int rssi, byte[] scanRecord) {
        if (scanRecord == null) return null;
        int i = 0;
        while (i < scanRecord.length) {
            int length = scanRecord[i] & 0xFF;
            if (length == 0 || i + length >= scanRecord.length) return null;
            if (length == 4 + MARK.length && (scanRecord[i + 1] & 0xFF) == 0xFF
                    && (scanRecord[i + 2] & 0xFF) == 0xFF && (scanRecord[i + 3] & 0xFF) == 0xFF
                    && Arrays.equals(MARK, Arrays.copyOfRange(scanRecord, i + 4, i + 4 + MARK.length))) {
                return new BroadData(scanRecord[i + length] & 0xFF);
            }
            i += length + 1;
        }
        return null;
    }

    /**
     * The weight in kg shown in the unit (UNIT_KG, UNIT_LB or UNIT_ST), rounded to the scale's
     * graduation and decimals; one decimal when the decimal info is null.
     */
    public static String getWeight(double weightKg, byte unit, DecimalInfo decimalInfo) {
        DecimalInfo info = decimalInfo != null ? decimalInfo : new DecimalInfo(1, 1, 1, 1, 1, 1);
        double value = weightKg;
        int decimals = info.getKgDecimal();
        int graduation = info.getKgGraduation();
        if (unit == UNIT_LB) {
            value = weightKg * KG_TO_LB;
            decimals = info.getLbDecimal();
            graduation = info.getLbGraduation();
        } else if (unit == UNIT_ST) {
            value = weightKg * KG_TO_LB / 14;
            decimals = info.getStDecimal();
            graduation = 1;
        }
        double step = Math.max(1, graduation) / Math.pow(10, decimals);
        return String.format(Locale.US, "%." + decimals + "f", Math.round(value / step) * step);
    }

    /** Body composition from a final weight frame that carries the impedance. */
    public static BodyFatData getBM15BodyFatData(WeightData weightData, int sex, int age, int height) {
        cn.net.zalvotia.algorithmutil.BodyFatData result = new cn.net.zalvotia.algorithmutil.BodyFatData(
                sex, age, weightData.getWeight(), height, weightData.getAdc());
        BodyFatData data = new BodyFatData();
        data.setSex(sex);
        data.setAge(age);
        data.setHeight(height);
        data.setWeight(weightData.getWeight());
        data.setDecimalInfo(weightData.getDecimalInfo());
        data.setAdc(weightData.getAdc());
        data.setBmi(result.getBmi());
        data.setBfr(result.getBfr());
        data.setSfr(result.getSfr());
        data.setUvi(result.getUvi());
        data.setRom(result.getRom());
        data.setBmr(result.getBmr());
        data.setBm(result.getBm());
        data.setVwc(result.getVwc());
        data.setBodyAge(result.getBodyAge());
        data.setPp(result.getPp());
        data.setDate(ParseData.getDate());
        data.setTime(ParseData.getTime());
        return data;
    }

    /**
     * Body composition for sex (1 male, 2 female), age, weight in kg, height in cm and impedance.
     * The stand-in has one algorithm, so the algorithm id the scale reports selects nothing.
     */
    public static cn.net.zalvotia.algorithmutil.BodyFatData getBodyFatData(int algorithmId, int sex, int age,
                                                                         double weightKg, int height, int adc) {
        return new cn.net.zalvotia.algorithmutil.BodyFatData(sex, age, weightKg, height, adc);
    }
}
