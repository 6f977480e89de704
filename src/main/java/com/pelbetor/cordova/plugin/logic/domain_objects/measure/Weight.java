/*
 * Wraps a WeightDTO scale reading as a domain measure: it formats body metrics for display, picks
 * one metric by WeightType, checks that a reading is plausible and orders readings by time. Every
 * getter reads through the wrapped DTO. The only other state is a Date built lazily from the DTO
 * timestamp. Instances pass between Android components as Parcelables, writing the cached date
 * before the DTO, and WeightList sorts them through compareTo.
 */
package com.pelbetor.cordova.plugin.logic.domain_objects.measure;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelbetor.cordova.plugin.logic.iweight.models.WeightDTO;

import java.text.DecimalFormat;
import java.util.Date;

public class Weight implements Parcelable, Measure, Comparable<Weight> {

    /**
     * Holds every value the getters read; only the constructors assign it.
     */
    private WeightDTO weightDTO;

    //VALIDATION
    public static double WEIGHT_OK = 25.0;
    /**
     * Exclusive bounds for isRightValue, so a weight of exactly 0.0 or 500.0 is rejected.
     */
    private static double MIN_WEIGHT = 0.0;
    private static double MAX_WEIGHT = 500.0;

    /**
     * Null until getDate builds it from the DTO timestamp or the Parcel constructor restores it.
     */
    private Date date;

    public Weight(WeightDTO weightDTO) {
        this.weightDTO = weightDTO;
    }

    /**
     * Sets the source to "user", so isManualWeight always reports these readings as manual.
     */
    public Weight(double weight, long timestamp) {
        this.weightDTO = WeightDTO.create(weight, timestamp, "user");
    }

    public WeightDTO getWeightDTO() {
        return weightDTO;
    }

    public Date getDate() {
        // Built once and then reused, so a later change to the DTO timestamp is not seen here.
        if (date == null) {
            date = new Date(weightDTO.getTimestamp());
        }

        return date;
    }

    public String getFormattedWeight() {
        // "#0.0" always keeps one decimal in the default locale, e.g. 72 gives "72.0" and 72.46
        // gives "72.5".
        return new DecimalFormat("#0.0").format(weightDTO.getWeight());
    }

    public String getFormattedBodyMassIndex() {
        return new DecimalFormat("#0.0").format(weightDTO.getBodyMassIndex());
    }

    public Double getBMI() {
        return weightDTO.getBodyMassIndex();
    }

    public String getFormattedBodyFatRate() {
        // The %% escape stops String.format from reading the percent sign as a specifier, e.g.
        // 21.46 gives "21.5 %".
        return String.format("%s %%", new DecimalFormat("#0.0").format(weightDTO.getBodyFatRate()));
    }

    public String getFormattedRateOfMuscle() {
        return String.format("%s %%", new DecimalFormat("#0.0").format(weightDTO.getRateOfMuscle()));
    }

    public String getFormattedMoistureRate() {
        return String.format("%s %%", new DecimalFormat("#0.0").format(weightDTO.getMoistureRate()));
    }

    public String getFormattedBoneMass() {
        return new DecimalFormat("#0.0").format(weightDTO.getBoneMass());
    }

    public String getFormattedBasalMetabolicRate() {
        // "#0.#" drops a zero fraction, so 1523.0 gives "1523 Kcal" while 1523.4 gives "1523.4
        // Kcal".
        return String.format("%s Kcal", new DecimalFormat("#0.#").format(weightDTO.getBasalMetabolicRate()));
    }

    public String getFormattedVisceralFat() {
        return new DecimalFormat("#0.#").format(weightDTO.getVisceralFat());
    }

    public String getFormattedSubcutaneousFatRate() {
        return String.format("%s %%", new DecimalFormat("#0.0").format(weightDTO.getSubcutaneousFatRate()));
    }

    public String getFormattedProteinPercentage() {
        return String.format("%s %%", new DecimalFormat("#0.0").format(weightDTO.getProteinPercentage()));
    }

    public String getFormattedPhysicalBodyAge() {
        return new DecimalFormat("#0.#").format(weightDTO.getPhysicalBodyAge());
    }

    public double getValue() {
        return weightDTO.getWeight();
    }

    /**
     * Returns the chosen metric, or null when it is missing or not positive, so callers can skip
     * absent values. WEIGHT is returned without that check.
     */
    public Double getValue(WeightType weightType) {
        Double value = null;
        switch (weightType) {
            case WEIGHT:
                value = weightDTO.getWeight();
                break;
            case BMI:
                if (weightDTO.getBodyMassIndex() !=null &&  weightDTO.getBodyMassIndex() > 0) {
                    value = weightDTO.getBodyMassIndex();
                }
                break;
            case BFR:
                if (weightDTO.getBodyFatRate() !=null && weightDTO.getBodyFatRate() > 0) {
                    value = weightDTO.getBodyFatRate();
                }
                break;
            case ROM:
                if (weightDTO.getRateOfMuscle() !=null && weightDTO.getRateOfMuscle() > 0) {
                    value = weightDTO.getRateOfMuscle();
                }
                break;
            case VWC:
                if (weightDTO.getMoistureRate() !=null && weightDTO.getMoistureRate() > 0) {
                    value = weightDTO.getMoistureRate();
                }
                break;
            case BM:
                if (weightDTO.getBoneMass() !=null && weightDTO.getBoneMass() > 0) {
                    value = weightDTO.getBoneMass();
                }
                break;
            case BMR:
                if (weightDTO.getBasalMetabolicRate() !=null && weightDTO.getBasalMetabolicRate() > 0) {
                    value = weightDTO.getBasalMetabolicRate();
                }
                break;
            case UVI:
                // Visceral fat and body age are truncated to whole numbers, e.g. 7.8 becomes 7.0.
                if (weightDTO.getVisceralFat().intValue() > 0) {
                    value = (double) weightDTO.getVisceralFat().intValue();
                }
                break;
            case SFR:
                if (weightDTO.getSubcutaneousFatRate() !=null && weightDTO.getSubcutaneousFatRate() > 0) {
                    value = weightDTO.getSubcutaneousFatRate();
                }
                break;
            case PP:
                if (weightDTO.getProteinPercentage() !=null && weightDTO.getProteinPercentage() > 0) {
                    value = weightDTO.getProteinPercentage();
                }
                break;
            case BODY_AGE:
                if (weightDTO.getPhysicalBodyAge() !=null && weightDTO.getPhysicalBodyAge().intValue() > 0) {
                    value = (double) weightDTO.getPhysicalBodyAge().intValue();
                }
                break;
        }
        return value;
    }

    public boolean isManualWeight() {
        // A reading counts as manual when its source is exactly "user" or its BMI is null or zero.
        return "user".equals(weightDTO.getSource()) || weightDTO.getBodyMassIndex() == null || weightDTO.getBodyMassIndex() == 0d;
    }

    @Override
    public boolean isRightValue() {
        // Passes only when the weight lies strictly between the bounds and a positive BMI exists,
        // e.g. 80.0 with BMI 24.7 passes, but 80.0 without a BMI fails.
        return weightDTO.getWeight() > MIN_WEIGHT && weightDTO.getWeight() < MAX_WEIGHT && weightDTO.getBodyMassIndex() != null && weightDTO.getBodyMassIndex() > 0;
    }

    @Override
    public int compareTo(Weight weight) {
        // Orders readings by timestamp, oldest first, and fills the date cache of both objects
        // along the way.
        return getDate().compareTo(weight.getDate());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // -1 marks an unset date cache. This write order must match the Parcel constructor, which
        // reads the long first and then the DTO.
        dest.writeLong(this.date != null ? this.date.getTime() : -1);
        dest.writeParcelable(this.weightDTO, flags);
    }

    protected Weight(Parcel in) {
        long tmpDate = in.readLong();
        this.date = tmpDate == -1 ? null : new Date(tmpDate);
        this.weightDTO = in.readParcelable(WeightDTO.class.getClassLoader());
    }

    public static final Creator<Weight> CREATOR = new Creator<Weight>() {
        @Override
        public Weight createFromParcel(Parcel source) {
            return new Weight(source);
        }

        @Override
        public Weight[] newArray(int size) {
            return new Weight[size];
        }
    };

    public static Weight createFromDTO(WeightDTO weightDTO) {
        return new Weight(weightDTO);
    }
}
