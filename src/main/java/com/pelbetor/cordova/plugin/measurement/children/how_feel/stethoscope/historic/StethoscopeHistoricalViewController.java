/*
 * Loads stethoscope records page by page through a loader-backed use case into a RecyclerView, and
 * plays one recording at a time. loadViewData clears the list and asks for a page, and the scroll
 * listener calls loadNextPage while endList is false. Each successful response removes the loading
 * indicators, appends new rows and reports the load as done to the listener. The playback state is
 * mediaPlayer, playing and playedSamples: play sets them together, and stopPlaying clears
 * mediaPlayer and playing. While a recording plays, waveTask runs on the main thread every
 * WAVE_REFRESH ms and hands the row the samples the player has passed. onPause stops playback.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.stethoscope.historic;

import android.app.Fragment;
import android.content.Loader;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.adapters.listener.RecyclerOnScrollListener;
import com.pelbetor.cordova.plugin.logic.adapters.model_views.LoadingGenericModelView;
import com.pelbetor.cordova.plugin.logic.base.BaseCallback;
import com.pelbetor.cordova.plugin.logic.base.BaseViewController;
import com.pelbetor.cordova.plugin.logic.base.adapters.MultiRecyclerViewAdapter;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.StethoscopeData;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.StethoscopeDataList;
import com.pelbetor.cordova.plugin.logic.managers.LocaleManager;
import com.pelbetor.cordova.plugin.logic.managers.TimeManager;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseCallback;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseCallbackImpl;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseResponse;
import com.pelbetor.cordova.plugin.logic.utils.AudioUtils;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.stethoscope.historic.model_views.StethoscopeHistoricModelView;
import com.pelbetor.cordova.plugin.videoroom.video.utils.ArrayUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Paged history of the stethoscope recordings, newest first. Each row loads its audio itself; a
 * tap plays the row's local copy with a MediaPlayer, drawing the wave as it plays, and a second
 * tap, or a tap on another row, stops it.
 */
public class StethoscopeHistoricalViewController extends BaseViewController<StethoscopeHistoricalViewController.Callback> implements StethoscopeHistoricModelView.Callback {

    /**
     * Milliseconds between wave updates. Each update carries all the samples played since the last
     * one, so a late update only delivers a larger chunk.
     */
    private static final long WAVE_REFRESH = 100;

    @BindView(R.id.stethoscope_historic_recyclerview)
    protected RecyclerView recyclerView;
    @BindView(R.id.stethoscope_historic_progressbar)
    protected ProgressBar progressBar;
    @BindView(R.id.stethoscope_historic_empty_textview)
    protected TextView emptyView;

    /**
     * Starts true so scrolling cannot request a page before the first response sets the real
     * value.
     */
    boolean endList = true;

    private GetStethoscopesUseCaseCallbackImpl getStethoscopesUseCase;

    private MultiRecyclerViewAdapter adapter;
    private LinearLayoutManager linearLayoutManager;
    private RecyclerOnScrollListener recyclerOnScrollListener;

    private MediaPlayer mediaPlayer;
    private StethoscopeHistoricModelView playing;
    /**
     * Index into the row's wave data up to which samples have already been handed over. play
     * resets it to 0.
     */
    private int playedSamples;
    /**
     * Built on the main looper, so waveTask runs on the UI thread.
     */
    private final Handler waveHandler = new Handler(Looper.getMainLooper());
    private final Runnable waveTask = new Runnable() {
        @Override
        public void run() {
            addPlayedSamples();
            // The task reschedules itself. The only code that ends this loop is removeCallbacks in
            // stopPlaying.
            waveHandler.postDelayed(this, WAVE_REFRESH);
        }
    };

    public static StethoscopeHistoricalViewController newInstance() {
        StethoscopeHistoricalViewController controller = new StethoscopeHistoricalViewController();
        controller.setArguments(new Bundle());
        return controller;
    }

    @Override
    protected UseCaseCallback[] initCallbacks() {
        return ArrayUtils.concat(new UseCaseCallback[]{
                getStethoscopesUseCase = new GetStethoscopesUseCaseCallbackImpl(this, genericErrorHandler)
        }, super.initCallbacks());
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_stethoscope_historic;
    }

    @Override
    public void prepareView() {
        super.prepareView();
        adapter = new MultiRecyclerViewAdapter(useCaseProvider, useCaseHandler, new TimeManager(getActivity(), new LocaleManager(getActivity())), managersProvider.getImageManager());
        linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerOnScrollListener = new RecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        };
        recyclerView.addOnScrollListener(recyclerOnScrollListener);
        emptyView.setVisibility(View.GONE);
    }

    @Override
    protected void loadViewData() {
        super.loadViewData();
        // Clearing also removes the row that is playing, but the player and wave loop keep running
        // until stopPlaying is called.
        adapter.clean();
        progressBar.setVisibility(View.VISIBLE);
        useCaseHandler.stopLoader(getStethoscopesUseCase);
        useCaseHandler.execute(getStethoscopesUseCase);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the player and ends the wave loop when the screen is paused, so audio does not
        // keep playing behind another screen.
        stopPlaying();
    }

    public void loadNextPage() {
        // endList is true until the first response and again after the last page, so no request is
        // made before or after them.
        if (!endList) {
            useCaseHandler.execute(getStethoscopesUseCase);
            adapter.add(new LoadingGenericModelView());
        }
    }

    private void fillRecyclerView(StethoscopeDataList stethoscopeDataList) {
        // Read after removeLoadings has taken out the loading row, so zero means no recording row
        // is shown yet.
        boolean isEmpty = adapter.getItemCount() == 0;
        endList = stethoscopeDataList.isEndList();
        List<StethoscopeData> list = stethoscopeDataList.getValues();
        // getValues is iterated without a null check, so every response must carry a list, even an
        // empty one.
        for (StethoscopeData stethoscopeData : list) {
            StethoscopeHistoricModelView modelView = new StethoscopeHistoricModelView(this, this, stethoscopeData);
            // Rows match by recording time, so a page that repeats a row adds it once.
            if (!adapter.contains(modelView)) {
                adapter.add(modelView);
            }
        }
        // Scrolls to the top only when the first rows arrive, so appending later pages keeps the
        // scroll position.
        if (isEmpty && !list.isEmpty()) {
            linearLayoutManager.scrollToPosition(0);
        }
        // Based on the adapter, not on this page, so an empty later page keeps the rows visible
        // and the empty text hidden.
        emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        // Tells the scroll listener this load is done, on every successful response.
        recyclerOnScrollListener.loadOk();
    }

    private void removeLoadings() {
        progressBar.setVisibility(View.INVISIBLE);
        adapter.remove(new LoadingGenericModelView());
    }

    /*------------------ Playback -------------------*/

    @Override
    public void onDetailClicked(StethoscopeHistoricModelView modelView) {
        // Read before stopPlaying clears playing. Tapping the row that is playing stops it and
        // starts nothing. Tapping another row stops the first one and starts the tapped one.
        // Tapping with nothing playing starts the tapped row.
        boolean wasPlaying = modelView == playing;
        stopPlaying();
        if (!wasPlaying) {
            play(modelView);
        }
    }

    @Override
    public void onUpdated(StethoscopeHistoricModelView modelView) {
        // Rows report their own changes, and the adapter redraws the row that reported.
        adapter.update(modelView);
    }

    /**
     * Plays the copy GetAudioFileUseCase keeps of the row's recording.
     */
    private void play(StethoscopeHistoricModelView modelView) {
        MediaPlayer player = new MediaPlayer();
        try {
            // If setting the source or preparing throws, the catch releases this player and
            // returns before any playback field changes, so the row is not marked as playing.
            player.setDataSource(modelView.getStethoscopeData().getAudioPCMFilePath(getActivity()));
            // When the audio ends, stopPlaying runs, which resets the row and stops the wave loop.
            player.setOnCompletionListener(mp -> stopPlaying());
            // This is the blocking form, so it returns only when the player is ready or has
            // thrown.
            player.prepare();
            player.start();
        } catch (Exception e) {
            Log.e(LOG_TAG, "play " + e);
            player.release();
            return;
        }
        // The playback fields are set only after start has succeeded, so stopPlaying never finds a
        // player that did not start.
        mediaPlayer = player;
        playing = modelView;
        playedSamples = 0;
        modelView.setPlaying(true);
        // Empties the row's wave, so it fills from the start as the audio plays.
        modelView.clearWave();
        adapter.update(modelView);
        // The first update runs as soon as the main thread is free, and then every WAVE_REFRESH
        // ms.
        waveHandler.post(waveTask);
    }

    private void stopPlaying() {
        // The task is removed first, so no later update reads mediaPlayer or playing after they
        // are set to null below.
        waveHandler.removeCallbacks(waveTask);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (playing != null) {
            playing.setPlaying(false);
            adapter.update(playing);
            playing = null;
        }
    }

    /**
     * Hands the row the samples played since the last call.
     */
    private void addPlayedSamples() {
        short[] samples = playing.getStethoscopeData().getAudioWaveData();
        // The position in ms times the samples per ms, capped at the array length. The rate is
        // divided by 1000 in integer math first, so a rate of 44100 counts as 44 per ms. Example:
        // with a rate of 8000, a position of 1500 ms gives 1500 × 8 = 12000 samples.
        int played = Math.min(samples.length, mediaPlayer.getCurrentPosition() * (AudioUtils.CAPTURE_SAMPLERATE / 1000));
        // The count only moves forward, so a position that has not moved, or an earlier one, adds
        // nothing. Example: with 11200 samples already handed over and 12000 played, samples 11200
        // to 11999 go to the row.
        if (played > playedSamples) {
            playing.addData(Arrays.copyOfRange(samples, playedSamples, played));
            playedSamples = played;
        }
    }

    public interface Callback extends BaseCallback {
    }

    private class GetStethoscopesUseCaseCallbackImpl extends UseCaseCallbackImpl<Void, StethoscopeDataList, String> {

        GetStethoscopesUseCaseCallbackImpl(Fragment context, UseCaseCallback.ErrorHandler errorHandler) {
            super(context, errorHandler);
        }

        @Override
        public Loader<UseCaseResponse<StethoscopeDataList, String>> onCreateLoader(int id, Bundle args) {
            return useCaseProvider.getGetStethoscopesUseCase();
        }

        @Override
        public void onSuccess(StethoscopeDataList stethoscopeDataList) {
            super.onSuccess(stethoscopeDataList);
            // Same order as in paging: the loading indicators are removed before the fill, so the
            // item count covers only recording rows.
            removeLoadings();
            fillRecyclerView(stethoscopeDataList);
        }

        @Override
        public void onError(String message) {
            super.onError(message);
            // Hides the progress bar and the loading row. The rows already shown stay, and endList
            // keeps its old value.
            removeLoadings();
            dialogManager.showErrorDialog(message, "Error");
            Log.i(LOG_TAG, "GetStethoscopesUseCase onError " + message);
        }
    }
}
