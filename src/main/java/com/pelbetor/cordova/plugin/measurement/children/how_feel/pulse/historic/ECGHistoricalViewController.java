/*
 * Shows a paged list of past ECG readings in a RecyclerView. Loading the view clears the list,
 * shows the progress bar, stops any running loader and runs the ECG use case. Its success callback
 * removes the loading indicators and appends readings, and its error callback clears them and
 * shows an error dialog. Scrolling near the end calls loadNextPage through the scroll listener.
 * That reruns the same use case while the last result was not marked as the end of the list, and
 * loadingFinished tells the listener a load has completed so it can fire again.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.pulse.historic;

import android.app.Fragment;
import android.content.Loader;
import android.os.Bundle;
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
import com.pelbetor.cordova.plugin.logic.base.adapters.RecyclerModelViewItem;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.ECG;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.ECGList;
import com.pelbetor.cordova.plugin.logic.managers.LocaleManager;
import com.pelbetor.cordova.plugin.logic.managers.TimeManager;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseCallback;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseCallbackImpl;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseResponse;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.pulse.historic.model_views.ECGHistoricModelView;
import com.pelbetor.cordova.plugin.videoroom.video.utils.ArrayUtils;

import java.util.List;

public class ECGHistoricalViewController extends BaseViewController<ECGHistoricalViewController.Callback> implements ECGHistoricModelView.Callback {

    @BindView(R.id.ecg_hitoric_recyclerview)
    protected RecyclerView recyclerView;
    @BindView(R.id.ecg_hitoric_progressbar)
    protected ProgressBar progressBar;
    @BindView(R.id.ecg_hitoric_empty_textview)
    protected TextView emptyView;

    /**
     * Starts true, so scrolling fetches nothing before the first result arrives; each successful
     * result then sets it from the list's end marker, while an error leaves it unchanged.
     */
    boolean endList = true;

    private GetECGsUseCaseCallbackImpl getECGsUseCase;

    private MultiRecyclerViewAdapter adapter;
    private LinearLayoutManager linearLayoutManager;
    private RecyclerOnScrollListener recyclerOnScrollListener;

    public static ECGHistoricalViewController newInstance() {
        ECGHistoricalViewController controller = new ECGHistoricalViewController();
        Bundle bundle = new Bundle();
        controller.setArguments(bundle);
        return controller;
    }

    @Override
    protected UseCaseCallback[] initCallbacks() {
        // The use case callback is created and stored in the field while the array is built, and
        // it is placed ahead of the callbacks from the base class.
        return ArrayUtils.concat(new UseCaseCallback[] {
                getECGsUseCase = new GetECGsUseCaseCallbackImpl(this, genericErrorHandler)
        },super.initCallbacks());
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_ecg_historic;
    }

    @Override
    protected void loadViewData() {
        super.loadViewData();
        resetRecyclerView();
        showLoading();
        // Any loader already running for this callback is stopped before the first page is
        // requested again.
        useCaseHandler.stopLoader(getECGsUseCase);
        useCaseHandler.execute(getECGsUseCase);
    }

    public void loadNextPage() {
        // A loading row is added only when a request is actually made; removeLoadings takes it
        // away again when the request succeeds or fails.
        if(!endList) {
            useCaseHandler.execute(getECGsUseCase);
            addLoading();
        }
    }

    private void fillRecyclerView(ECGList ECGList) {
        // Measured before anything is added, so it is true only for the first non-empty page, and
        // it decides the scroll to the top below.
        boolean isEmpty = !anyTransaction();
        endList = ECGList.isEndList();
        List<ECG> list = ECGList.getValues();
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {

                ECG ECG = list.get(i);
                ECGHistoricModelView ecgHistoricModelView = new ECGHistoricModelView(getActivity(), this, ECG);

                // Items are compared by the reading's timestamp in milliseconds, so a reading
                // repeated across pages, or two readings with the same time, appears once.
                if (!contains(ecgHistoricModelView)) {
                    add(ecgHistoricModelView);
                }
            }
            if (isEmpty) scrollToPostition(0);
        }
        else fillEmptyView();
        // Runs in both branches, so each successful load reports completion to the scroll
        // listener.
        loadingFinished();
    }

    private void fillEmptyView() {
        if (!anyTransaction())
            showEmptyView(true);
    }

    private void removeLoadings() {
        // hideLoading hides the progress bar used for the first page, while removeLoading drops
        // the loading row added by loadNextPage.
        hideLoading();
        removeLoading();
    }

    @Override
    public void prepareView() {
        super.prepareView();
        adapter = new MultiRecyclerViewAdapter(useCaseProvider, useCaseHandler, new TimeManager(getActivity(), new LocaleManager(getActivity())), managersProvider.getImageManager());
        linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        // Anonymous subclass that hooks the listener's load-more event to loadNextPage.
        recyclerOnScrollListener = new RecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        };
        recyclerView.addOnScrollListener(recyclerOnScrollListener);
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Set the text for the standard empty view
     */

    public void setEmptyText(String textResource) {
        emptyView.setText(textResource);
    }

    public void addLoading() {
        adapter.add(new LoadingGenericModelView());
    }

    public void removeLoading() {
        // A new instance is passed, so which row is removed depends on how the adapter compares
        // items.
        adapter.remove(new LoadingGenericModelView());
    }

    public boolean contains(RecyclerModelViewItem recyclerViewModelItem) {
        return adapter.contains(recyclerViewModelItem);
    }

    public void add(RecyclerModelViewItem recyclerViewModelItem) {
        adapter.add(recyclerViewModelItem);
    }

    public void addAll(List<RecyclerModelViewItem> recyclerViewModelItemList) {
        adapter.addAll(recyclerViewModelItemList);
    }

    public void loadingFinished() {
        recyclerOnScrollListener.loadOk();
    }

    public void resetRecyclerView() {
        adapter.clean();
    }

    public boolean anyTransaction() {
        // Counts every adapter item, including a loading row if one is present.
        return adapter.getItemCount() > 0;
    }

    public void updateItem(int updatedPosition) {
        adapter.notifyItemChanged(updatedPosition);
    }

    public void notifyRecyclerView() {
        adapter.notifyDataSetChanged();
    }

    public void scrollToPostition(int position) {
        linearLayoutManager.scrollToPosition(position);
    }

    @Override
    public void hideLoading() {
        // Any exception thrown while hiding is ignored, so this call does not pass failures from
        // the base class or the progress bar on to callers.
        try {
            super.hideLoading();
            progressBar.setVisibility(View.INVISIBLE);
        } catch (Exception ignored) {
        }
    }

    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void showEmptyView(boolean show) {
        emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public interface Callback extends BaseCallback {
    }

    private class GetECGsUseCaseCallbackImpl extends UseCaseCallbackImpl<Void, ECGList, String> {

        GetECGsUseCaseCallbackImpl(Fragment context, UseCaseCallback.ErrorHandler errorHandler) {
            super(context, errorHandler);
        }

        @Override
        public Loader<UseCaseResponse<ECGList, String>> onCreateLoader(int id, Bundle args) {
            return useCaseProvider.getGetECGsUseCase();
        }

        @Override
        public void onSuccess(ECGList ECGList) {
            super.onSuccess(ECGList);
            removeLoadings();
            fillRecyclerView(ECGList);
        }

        @Override
        public void onError(String message) {
            super.onError(message);
            removeLoadings();
            loadingFinished();
            // The error message is shown to the user; endList is not changed, so a later scroll
            // can request the next page again.
            dialogManager.showErrorDialog(message,"Error");
            Log.i(LOG_TAG, "GetOxygensUseCase onError " + message);
        }
    }

}
