/*
 * A list item for one stored stethoscope recording. Its bind method fills a row with the time and
 * date, tints the controls by heart mode and hands the item's own AudioWave to the row's wave
 * view. When the recording has no wave samples yet, bind shows a spinner and runs a use case that
 * fetches the audio bytes. On success the bytes become shorts stored on the StethoscopeData, and
 * every outcome fires callback.onUpdated so the owner can bind the row again. The owner sets the
 * playing flag and streams samples in through addData and clearWave; equality and hashing use the
 * recording's timestamp.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.stethoscope.historic.model_views;

import android.app.Fragment;
import android.content.Loader;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.base.adapters.RecyclerModelViewItem;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.StethoscopeData;
import com.pelbetor.cordova.plugin.logic.managers.TimeManager;
import com.pelbetor.cordova.plugin.logic.stethoscope.StethoscopeManager;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseCallback;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseCallbackImpl;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseResponse;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.stethoscope.historic.view_holders.StethoscopeHistoricViewHolder;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.stethoscope.views.AudioWave;

import java.util.Arrays;
import java.util.Objects;

public class StethoscopeHistoricModelView extends RecyclerModelViewItem<StethoscopeHistoricModelView.Callback, StethoscopeHistoricViewHolder> {

    /**
     * The recording this item shows; loadDetail fills in its audio wave data, and isDetailLoaded
     * tests only whether that data is null.
     */
    private StethoscopeData stethoscopeData;
    /**
     * Created by the first loadDetail and reused by later calls, so retries share one error
     * handler and one request holder.
     */
    private GetAudioFileUseCaseCallbackImpl getAudioFileUseCase;
    /**
     * Fragment handed to the use case callback in loadDetail; the superclass receives only its
     * activity.
     */
    private Fragment context;
    /**
     * Set only through setPlaying; bind reads it to choose the pause or play icon and whether the
     * static wave image covers the live wave.
     */
    private boolean playing = false;
    /**
     * One AudioWave per item, created on first bind and attached to whichever recycled row binds
     * this item, so the wave stays with the recording.
     */
    private AudioWave audioWave;

    private static final boolean FAKE_WAVE_VIEW = true;

    public StethoscopeHistoricModelView(final Fragment fragment, Callback callback, StethoscopeData stethoscopeData) {
        super(fragment.getActivity(), callback);
        context = fragment;
        this.stethoscopeData = stethoscopeData;
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_stethoscope_item;
    }

    @Override
    public StethoscopeHistoricViewHolder onCreateViewHolder(ViewGroup parent) {
        return new StethoscopeHistoricViewHolder(parent, getLayoutId());
    }

    @Override
    public void bind(final StethoscopeHistoricViewHolder view) {
        // Both strings come from the same recording date through the inherited timeManager, one as
        // hours and minutes and one as a full date.
        final String hour = timeManager.toString(stethoscopeData.getDate(), TimeManager.TimeFormat.HHMM);
        final String date = timeManager.toString(stethoscopeData.getDate(), TimeManager.TimeFormat.DDMMYYYY);

        view.setHour(hour);
        view.setDate(date);

        if(audioWave == null){
            audioWave = new AudioWave();
        }
        view.getAudioWaveView().setDrawWave(audioWave);

        // A fresh listener on each bind replaces the one left by the row's previous item; a play
        // tap reaches the owner only once wave data exists, so taps while the spinner shows do
        // nothing.
        view.setListener(new StethoscopeHistoricViewHolder.Callback() {
            @Override
            public void onPlayClick() {
                if(stethoscopeData.getAudioWaveData() != null){
                    callback.onDetailClicked(StethoscopeHistoricModelView.this);
                }
            }

            @Override
            public void onDeleteClick() {
            }
        });

        view.setPlayImageview(playing ? R.drawable.ico_pause : R.drawable.ico_play);
        // Heart mode gives the wave, play button, hour text and static wave image the same blue;
        // otherwise all four are green.
        audioWave.changeColor(stethoscopeData.isHeartMode() ? getResources().getColor(R.color.ui_blue_pelbetor) : getResources().getColor(R.color.green_light_2));
        view.setColorPlayButton(stethoscopeData.isHeartMode() ? getResources().getColor(R.color.ui_blue_pelbetor) : getResources().getColor(R.color.green_light_2));
        view.setColorTime(stethoscopeData.isHeartMode() ? getResources().getColor(R.color.ui_blue_pelbetor) : getResources().getColor(R.color.green_light_2));

        view.setColorFakeAudioWave(stethoscopeData.isHeartMode() ? getResources().getColor(R.color.ui_blue_pelbetor) : getResources().getColor(R.color.green_light_2));

        // When idle, the static image covers the live wave and the live wave is emptied; while
        // playing, the image is made INVISIBLE so streamed samples can be seen.
        if(!isPlaying()){
            view.showFakeAudioWave(true);
        }
        else {
            view.showFakeAudioWave(false);
        }
        if(!isPlaying()){
            audioWave.clear();
        }

        // If data is still missing, each bind clears the wave, shows the spinner and starts
        // another fetch with the same callback object.
        if(isDetailLoaded()){
            view.showloading(false);
        }
        else {
            audioWave.clear();
            view.showloading(true);
            loadDetail();
        }
    }

    /**
     * Acts only when data is loaded and nothing is playing. Arrays.copyOfRange always returns
     * 10000 samples and pads with zeros, so 4000 recorded samples give 4000 values plus 6000
     * zeros.
     */
    private void showWaveWhenLoaded(final StethoscopeHistoricViewHolder holder) {
        if(isDetailLoaded() && !playing){
            audioWave.clear();
            audioWave.addData(Arrays.copyOfRange(stethoscopeData.getAudioWaveData(),0, 10000));
            holder.showloading(false);
        }
    }

    /**
     * The null check covers calls made before the first bind has created the wave.
     */
    public void clearWave() {
        if(audioWave != null){
            audioWave.clear();
        }
    }

    public void addData(short[] buffer) {
        if(audioWave != null){
            audioWave.addData(buffer);
        }
    }

    /**
     * Each error path reports onUpdated just as success does; the data stays null, so the next
     * bind shows the spinner and fetches again.
     */
    private void loadDetail() {
        if(getAudioFileUseCase == null){
            getAudioFileUseCase = new GetAudioFileUseCaseCallbackImpl(context, new UseCaseCallback.ErrorHandler() {
                @Override
                public void unauthorized() {
                    Log.i(LOG_TAG, "GetAudioFileUseCase unauthorized");
                    callback.onUpdated(StethoscopeHistoricModelView.this);
                }

                @Override
                public void onGenericError() {
                    Log.i(LOG_TAG, "GetAudioFileUseCase onGenericError");
                    callback.onUpdated(StethoscopeHistoricModelView.this);
                }

                @Override
                public void onNetworkUnavailable() {
                    Log.i(LOG_TAG, "GetAudioFileUseCase onNetworkUnavailable");
                    callback.onUpdated(StethoscopeHistoricModelView.this);
                }
            });
        }
        // The recording itself is the request value, and onCreateLoader reads it back to build the
        // loader.
        useCaseHandler.execute(getAudioFileUseCase.setRequestValues(this.stethoscopeData));

    }

    /**
     * Only getId is compared, so playing and loaded state don't affect equality; two items with
     * the same timestamp are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof StethoscopeHistoricModelView)) return false;
        StethoscopeHistoricModelView that = (StethoscopeHistoricModelView) o;
        return getId().equals(that.getId());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getId());
    }

    public String getId() {
        // Epoch milliseconds as decimal text; a date of 1500000000000 ms gives the id
        // "1500000000000".
        return String.valueOf(stethoscopeData.getDate().getTime());
    }

    private boolean isDetailLoaded() {
        return stethoscopeData.getAudioWaveData() != null;
    }

    /**
     * onDetailClicked comes from a play tap on a loaded item, and onUpdated after every fetch
     * outcome.
     */
    public interface Callback extends RecyclerModelViewItem.BaseCallback {
        void onDetailClicked(StethoscopeHistoricModelView modelView);
        void onUpdated(StethoscopeHistoricModelView modelView);
    }

    /**
     * The request is the recording, the response is raw audio bytes and the error is a message
     * string.
     */
    private class GetAudioFileUseCaseCallbackImpl extends UseCaseCallbackImpl<StethoscopeData, byte[], String> {

        GetAudioFileUseCaseCallbackImpl(Fragment context, UseCaseCallback.ErrorHandler errorHandler) {
            super(context, errorHandler);
        }

        @Override
        public Loader<UseCaseResponse<byte[], String>> onCreateLoader(int i, Bundle bundle) {
            return useCaseProvider.getGetAudioFileUseCase(this.request);
        }

        @Override
        public void onSuccess(byte[] response) {
            super.onSuccess(response);
            // After this assignment isDetailLoaded is true, so the rebind triggered by onUpdated
            // hides the spinner.
            stethoscopeData.setAudioWaveData(StethoscopeManager.bytesToShort(response));
            callback.onUpdated(StethoscopeHistoricModelView.this);
        }

        @Override
        public void onError(String response) {
            super.onError(response);
            Log.i(LOG_TAG, "GetAudioFileUseCase onError " + response);
            callback.onUpdated(StethoscopeHistoricModelView.this);

        }
    }

    public StethoscopeData getStethoscopeData() {
        return stethoscopeData;
    }

    /**
     * Only stores the flag; the row shows the change on its next bind.
     */
    public void setPlaying(boolean playing) {
        this.playing = playing;
    }


    public boolean isPlaying() {
        return playing;
    }


}
