/*
 * Generic base for one measurement from the REST layer: Gson maps id, source, type, measurement_at
 * and measure, and each subclass picks the measure payload class through the type parameter. The
 * fields are protected so the subclasses' Parcel constructors can assign them directly after the
 * no-argument constructor runs.
 */
package com.pelbetor.cordova.plugin.logic.rest.dto.measures;

import com.pelbetor.cordova.plugin.logic.rest.dto.DateDTO;
import com.pelbetor.cordova.plugin.logic.rest.dto.categories.CategoryDTO;
import com.pelbetor.cordova.plugin.logic.rest.dto.categories.CategoryDataDTO;
import com.google.gson.annotations.SerializedName;

public abstract class MeasureDTO<measureType> {

    @SerializedName("id")
    protected String id;

    @SerializedName("source")
    protected CategoryDataDTO source;

    @SerializedName("type")
    protected CategoryDataDTO type;

    @SerializedName("measurement_at")
    protected DateDTO measurementAt;

    /**
     * Its class is the subclass's type argument, such as MeasureDataECGDTO for ECGMeasureDTO.
     */
    @SerializedName("measure")
    protected measureType measure;

    public MeasureDTO(String id, CategoryDataDTO source, CategoryDataDTO type, DateDTO measurementAt, measureType measure) {
        this.id = id;
        this.source = source;
        this.type = type;
        this.measurementAt = measurementAt;
        this.measure = measure;
    }

    public MeasureDTO() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Returns the CategoryDTO unwrapped from source rather than source itself, so it does not
     * mirror setSource, and it needs source to be non-null.
     */
    public CategoryDTO getSource() {
        return source.getCategoryDTO();
    }

    public void setSource(CategoryDataDTO source) {
        this.source = source;
    }

    public CategoryDataDTO getType() {
        return type;
    }

    public void setType(CategoryDataDTO type) {
        this.type = type;
    }

    public DateDTO getMeasurementAt() {
        return measurementAt;
    }

    public void setMeasurementAt(DateDTO measurementAt) {
        this.measurementAt = measurementAt;
    }

    public measureType getMeasure() {
        return measure;
    }

    public void setMeasure(measureType measure) {
        this.measure = measure;
    }
}
