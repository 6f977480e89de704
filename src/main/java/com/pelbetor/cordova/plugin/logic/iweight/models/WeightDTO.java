/*
 * Carries one scale reading, the weight plus optional body-composition values, between Android
 * components as a Parcelable and to JSON through Gson field names. Instances come from the two
 * create factories or from a Parcel. The short factory fills only weight, timestamp and source and
 * leaves finalValue false, while the full factory fills every value and marks the reading final.
 * writeToParcel and the Parcel constructor must keep the same field order, because a Parcel stores
 * no field names.
 */
package com.pelbetor.cordova.plugin.logic.iweight.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class WeightDTO implements Parcelable {

    /**
     * Android uses this to rebuild instances from a Parcel; newArray only allocates, so the array
     * elements stay null.
     */
    public static final Creator<WeightDTO> CREATOR = new Creator<WeightDTO>() {
        @Override
        public WeightDTO createFromParcel(Parcel source) {
            return new WeightDTO(source);
        }

        @Override
        public WeightDTO[] newArray(int size) {
            return new WeightDTO[size];
        }
    };

    /**
     * Primitive, so weight itself is never null; a null Double handed to a constructor throws
     * NullPointerException on unboxing.
     */
    @SerializedName("weight")
    private double weight;
    @SerializedName("bmi")
    private Double bmi;
    @SerializedName("bfr")
    private Double bfr;
    @SerializedName("sfr")
    private Double sfr;
    @SerializedName("uvi")
    private Integer uvi;
    @SerializedName("rom")
    private Double rom;
    @SerializedName("bmr")
    private Double bmr;
    @SerializedName("bm")
    private Double bm;
    @SerializedName("vwc")
    private Double vwc;
    @SerializedName("bodyAge")
    private Integer bodyAge;
    @SerializedName("pp")
    private Double pp;
    /**
     * timestamp and source have no SerializedName, so Gson uses their field names as JSON keys.
     */
    private long timestamp;
    private String source;
    /**
     * Serialized under the JSON key final, which is a Java keyword and so cannot be the field
     * name.
     */
    @SerializedName("final")
    private boolean finalValue = false;


    public static WeightDTO create(Double weight, Long timestamp, String source) {
        return new WeightDTO(weight, timestamp, source);
    }

    /**
     * uvi and bodyAge arrive as int and are boxed, so readings built here never hold null for
     * them; the other metrics may still be null.
     */
    public static WeightDTO create(Double weight,
                                      Double bmi,
                                      Double bfr,
                                      Double sfr,
                                      int uvi,
                                      Double rom,
                                      Double bmr,
                                      Double bm,
                                      Double vwc,
                                      int bodyAge,
                                      Double pp,
                                      long timestamp, String source) {
        return new WeightDTO(weight, bmi, bfr, sfr, uvi, rom, bmr, bm, vwc, bodyAge, pp, timestamp, source);
    }

    /**
     * Reads in exactly the order writeToParcel writes. readValue gives back null where a null was
     * written, so optional metrics stay null; for example, a short-factory reading returns with
     * all ten optional values null.
     */
    protected WeightDTO(Parcel in) {
        weight = in.readDouble();
        bmi = (Double) in.readValue(Double.class.getClassLoader());
        bfr = (Double) in.readValue(Double.class.getClassLoader());
        sfr = (Double) in.readValue(Double.class.getClassLoader());
        uvi = (Integer) in.readValue(Integer.class.getClassLoader());
        rom = (Double) in.readValue(Double.class.getClassLoader());
        bmr = (Double) in.readValue(Double.class.getClassLoader());
        bm = (Double) in.readValue(Double.class.getClassLoader());
        vwc = (Double) in.readValue(Double.class.getClassLoader());
        bodyAge = (Integer) in.readValue(Integer.class.getClassLoader());
        pp = (Double) in.readValue(Double.class.getClassLoader());
        finalValue = in.readByte() != 0;
        timestamp = in.readLong();
        source = in.readString();
    }

    private WeightDTO(Double weight, long timestamp, String source) {
        super();
        this.weight = weight;
        this.timestamp = timestamp;
        this.source = source;
    }

    private WeightDTO(Double weight,
                      Double bmi,
                      Double bfr,
                      Double sfr,
                      int uvi,
                      Double rom,
                      Double bmr,
                      Double bm,
                      Double vwc,
                      int bodyAge,
                      Double pp,
                      long timestamp, String source) {
        super();
        this.weight = weight;
        this.bmi = bmi;
        this.bfr = bfr;
        this.sfr = sfr;
        this.uvi = uvi;
        this.rom = rom;
        this.bmr = bmr;
        this.bm = bm;
        this.vwc = vwc;
        this.bodyAge = bodyAge;
        this.pp = pp;
        this.timestamp = timestamp;
        this.source = source;
        // Only this full constructor marks the reading final; the short one keeps the field
        // default of false.
        finalValue = true;
    }

    /**
     * Boxes the primitive field, so the result is never null.
     */
    public Double getWeight() {
        return weight;
    }

    public Double getBodyMassIndex() {
        return bmi;
    }

    public Double getBodyFatRate() {
        return bfr;
    }

    public Double getRateOfMuscle() {
        return rom;
    }

    public Double getMoistureRate() {
        return vwc;
    }

    public Double getBoneMass() {
        return bm;
    }

    public Double getBasalMetabolicRate() {
        return bmr;
    }

    public Integer getVisceralFat() {
        return uvi;
    }

    public Double getProteinPercentage() {
        return pp;
    }

    public Double getSubcutaneousFatRate() {
        return sfr;
    }

    public Integer getPhysicalBodyAge() {
        return bodyAge;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getSource() {
        return source;
    }

    /**
     * Lets callers change finality after construction, for example to mark a short-factory reading
     * as final.
     */
    public void setFinalValue(boolean finalValue) {
        this.finalValue = finalValue;
    }

    public boolean isFinalValue() {
        return finalValue;
    }

    /**
     * Lists only the measurement values; timestamp, source and finalValue are left out.
     */
    @Override
    public String toString() {
        return "WeightDTO{" +
                "weight=" + weight +
                ", bmi=" + bmi +
                ", bfr=" + bfr +
                ", sfr=" + sfr +
                ", uvi=" + uvi +
                ", rom=" + rom +
                ", bmr=" + bmr +
                ", bm=" + bm +
                ", vwc=" + vwc +
                ", bodyAge=" + bodyAge +
                ", pp=" + pp +
                '}';
    }

    /**
     * Zero, because no file descriptors are written to the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeDouble is used for the primitive weight and writeValue for the nullable fields,
        // since writeValue records a type tag and accepts null; finalValue is written as one byte,
        // 1 for true.
        dest.writeDouble(weight);
        dest.writeValue(bmi);
        dest.writeValue(bfr);
        dest.writeValue(sfr);
        dest.writeValue(uvi);
        dest.writeValue(rom);
        dest.writeValue(bmr);
        dest.writeValue(bm);
        dest.writeValue(vwc);
        dest.writeValue(bodyAge);
        dest.writeValue(pp);
        dest.writeByte((byte) (finalValue ? 1 : 0));
        dest.writeLong(timestamp);
        dest.writeString(source);
    }
}
