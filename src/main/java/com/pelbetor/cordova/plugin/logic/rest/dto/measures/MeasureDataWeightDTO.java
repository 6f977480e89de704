/*
 * Holds a set of scale readings, nine nullable Doubles and two nullable Integers, each bound to
 * its JSON key by Gson, and passes them between Android components as a Parcelable. The object is
 * filled by the eleven-argument constructor, by Gson or by unparceling, and it has getters but no
 * setters. writeToParcel and the Parcel constructor handle the fields in one fixed order, and
 * CREATOR relies on that order.
 */
package com.pelbetor.cordova.plugin.logic.rest.dto.measures;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MeasureDataWeightDTO implements Parcelable {

    public static final Creator<MeasureDataWeightDTO> CREATOR = new Creator<MeasureDataWeightDTO>() {
        @Override
        public MeasureDataWeightDTO createFromParcel(Parcel source) {
            return new MeasureDataWeightDTO(source);
        }

        @Override
        public MeasureDataWeightDTO[] newArray(int size) {
            return new MeasureDataWeightDTO[size];
        }
    };
    //region Private vars
    @SerializedName("bfr")
    private Double bfr;
    @SerializedName("bm")
    private Double bm;
    @SerializedName("bmi")
    private Double bmi;
    @SerializedName("bmr")
    private Double bmr;
    @SerializedName("body_age")
    private Integer bodyAge;
    @SerializedName("pp")
    private Double pp;
    @SerializedName("rom")
    private Double rom;
    @SerializedName("sfr")
    private Double sfr;
    @SerializedName("uvi")
    private Integer uvi;
    @SerializedName("vwc")
    private Double vwc;
    @SerializedName("weight")
    private Double weight;
    //endregion

    //region Constructors
    public MeasureDataWeightDTO(Double bfr,
                                Double bm,
                                Double bmi,
                                Double bmr,
                                Integer bodyAge,
                                Double pp,
                                Double rom,
                                Double sfr,
                                Integer uvi,
                                Double vwc,
                                Double weight) {
        // Every argument is stored as given; any of them may be null, and none is checked.
        this.bfr = bfr;
        this.bm = bm;
        this.bmi = bmi;
        this.bmr = bmr;
        this.bodyAge = bodyAge;
        this.pp = pp;
        this.rom = rom;
        this.sfr = sfr;
        this.uvi = uvi;
        this.vwc = vwc;
        this.weight = weight;
    }

    //endregion

    //region Getters and setters
    public Double getBfr() {
        return bfr;
    }

    public Double getBm() {
        return bm;
    }

    public Double getBmi() {
        return bmi;
    }

    public Double getBmr() {
        return bmr;
    }

    public Integer getBodyAge() {
        return bodyAge;
    }

    public Double getPp() {
        return pp;
    }

    public Double getRom() {
        return rom;
    }

    public Double getSfr() {
        return sfr;
    }

    public Integer getUvi() {
        return uvi;
    }

    public Double getVwc() {
        return vwc;
    }

    public Double getWeight() {
        return weight;
    }
    //endregion

    //region Parcelable
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue puts a type tag before each entry, so null fields survive the round trip.
        // These eleven writes must stay in the same order as the reads in the Parcel constructor,
        // or values land in the wrong fields or fail their casts.
        dest.writeValue(this.bfr);
        dest.writeValue(this.bm);
        dest.writeValue(this.bmi);
        dest.writeValue(this.bmr);
        // bodyAge is an Integer, so the reader casts this slot to Integer; changing its type means
        // changing both sides.
        dest.writeValue(this.bodyAge);
        dest.writeValue(this.pp);
        dest.writeValue(this.rom);
        dest.writeValue(this.sfr);
        // This is the second Integer slot, matched by the Integer cast in the Parcel constructor.
        dest.writeValue(this.uvi);
        dest.writeValue(this.vwc);
        dest.writeValue(this.weight);
    }

    protected MeasureDataWeightDTO(Parcel in) {
        // Reads back in write order. Each cast matches the boxed type that was written, and a null
        // written by writeValue comes back as null.
        this.bfr = (Double) in.readValue(Double.class.getClassLoader());
        this.bm = (Double) in.readValue(Double.class.getClassLoader());
        this.bmi = (Double) in.readValue(Double.class.getClassLoader());
        this.bmr = (Double) in.readValue(Double.class.getClassLoader());
        this.bodyAge = (Integer) in.readValue(Integer.class.getClassLoader());
        this.pp = (Double) in.readValue(Double.class.getClassLoader());
        this.rom = (Double) in.readValue(Double.class.getClassLoader());
        this.sfr = (Double) in.readValue(Double.class.getClassLoader());
        this.uvi = (Integer) in.readValue(Integer.class.getClassLoader());
        this.vwc = (Double) in.readValue(Double.class.getClassLoader());
        this.weight = (Double) in.readValue(Double.class.getClassLoader());
    }
    //endregion
}
