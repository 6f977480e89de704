/*
 * Wraps one stethoscope recording DTO as a measure. It adds a lazily built Date taken from the DTO
 * timestamp, a local PCM file path derived from the audio URL, and an in-memory audio wave buffer
 * that callers set. Instances sort newest first and are passed between components as Parcelables.
 */
package com.pelbetor.cordova.plugin.logic.domain_objects.measure;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelbetor.cordova.plugin.logic.rest.dto.measures.MeasureDataStethoscopeDTO;

import java.io.File;
import java.util.Date;

public class StethoscopeData implements Parcelable, Measure, Comparable<StethoscopeData> {

    public static StethoscopeData createFromDTO(MeasureDataStethoscopeDTO measureDataDTO) {
        return new StethoscopeData(measureDataDTO);
    }

    private MeasureDataStethoscopeDTO stethoscopeDTO;
    private Date date;
    /**
     * Held only in memory. writeToParcel skips it, so it is null after unparceling.
     */
    private short[] audioWaveData;

    public StethoscopeData(MeasureDataStethoscopeDTO measureDataDTO) {
        this.stethoscopeDTO = measureDataDTO;
    }

    public MeasureDataStethoscopeDTO getMeasureDataStethoscopeDTO() {
        return this.stethoscopeDTO;
    }

    public String getAudioUrl(){
        return this.stethoscopeDTO.getAudioUrl();
    }

    public short[] getAudioWaveData(){
        return this.audioWaveData;
    }

    public void setAudioWaveData(short[] data){
        this.audioWaveData = data;
    }

    public String getFileName(){
        // Takes the last path segment of the audio URL, so a URL whose path ends in /rec/heart.wav
        // yields heart.wav.
        return Uri.parse(this.stethoscopeDTO.getAudioUrl()).getLastPathSegment();
    }

    public String getAudioPCMFilePath(Context context){
        // Every "wav" in the file name becomes "pcm", so heart.wav maps to heart.pcm inside the
        // app's private files directory.
        return new File(context.getFilesDir(), this.getFileName().replace("wav", "pcm")).getAbsolutePath();
    }

    public Date getDate() {
        // Built on first use and then cached. A parcel may already have supplied it.
        if (date == null) {
            date = new Date(this.stethoscopeDTO.getTimestamp());
        }
        return date;
    }

    public boolean isRightValue() {
        return true;
    }

    public int compareTo(StethoscopeData another) {
        // The arguments are swapped, so later dates sort first: a recording at time 200 comes
        // before one at 100.
        return another.getDate().compareTo(this.getDate());
    }

    public boolean isHeartMode(){
        // Any type other than "lung", in any letter case, counts as heart mode, and so does a null
        // type.
        return !"lung".equalsIgnoreCase(this.stethoscopeDTO.getType());
    }
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.stethoscopeDTO, flags);
        // -1 marks a date that has not been built yet. The reader then leaves it null and getDate
        // rebuilds it from the DTO timestamp, so nothing is lost.
        dest.writeLong(this.date != null ? this.date.getTime() : -1);
    }

    protected StethoscopeData(Parcel in) {
        // Reads must follow the write order: the DTO first, then the date long.
        this.stethoscopeDTO = in.readParcelable(MeasureDataStethoscopeDTO.class.getClassLoader());
        long tmpDate = in.readLong();
        this.date = tmpDate == -1 ? null : new Date(tmpDate);
    }

    public static final Parcelable.Creator<StethoscopeData> CREATOR = new Parcelable.Creator<StethoscopeData>() {
        public StethoscopeData createFromParcel(Parcel source) {
            return new StethoscopeData(source);
        }

        public StethoscopeData[] newArray(int size) {
            return new StethoscopeData[size];
        }
    };
}
