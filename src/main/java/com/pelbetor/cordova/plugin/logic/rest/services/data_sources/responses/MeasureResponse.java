/*
 * Holds one stored measurement as the server returns it: its id, its source and type categories,
 * its timestamp, and its value in whatever shape the server sends.
 */
package com.pelbetor.cordova.plugin.logic.rest.services.data_sources.responses;

import com.pelbetor.cordova.plugin.logic.rest.dto.DateDTO;
import com.pelbetor.cordova.plugin.logic.rest.dto.categories.CategoryDataDTO;
import com.google.gson.annotations.SerializedName;

public class MeasureResponse
{
    @SerializedName("id")
    private String id;
    @SerializedName("source")
    private CategoryDataDTO source;
    @SerializedName("type")
    private CategoryDataDTO type;
    @SerializedName("measurement_at")
    private DateDTO measurementAt;
    /**
     * Declared as Object, so Gson picks the Java type from the JSON. A number becomes a Double (72
     * reads as 72.0), an object becomes a map and an array becomes a list.
     */
    @SerializedName("measure")
    private Object measure;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public CategoryDataDTO getSource() {
        return source;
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

    public Object getMeasure() {
        return measure;
    }

    public void setMeasure(Object measure) {
        this.measure = measure;
    }
}
