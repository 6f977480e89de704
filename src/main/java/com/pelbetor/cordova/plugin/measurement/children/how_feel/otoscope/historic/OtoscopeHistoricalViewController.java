/*
 * Fetches otoscope records page by page through a loader-backed use case and shows each one as a
 * row in a RecyclerView. loadViewData clears the list, shows the progress bar and asks for a page.
 * Near the bottom, the scroll listener calls loadNextPage, which asks again and appends a loading
 * row while endList is false. Each response removes the loading indicators, appends the rows the
 * adapter does not already hold, updates endList and reports the load as done to the scroll
 * listener. loadViewData uses the adapter built in prepareView, so it relies on prepareView having
 * run first.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.otoscope.historic;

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
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.OtoscopeData;
import com.pelbetor.cordova.plugin.logic.domain_objects.measure.OtoscopeDataList;
import com.pelbetor.cordova.plugin.logic.managers.LocaleManager;
import com.pelbetor.cordova.plugin.logic.managers.TimeManager;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseCallback;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseCallbackImpl;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseResponse;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.otoscope.MeasurePhotoDialogFragment;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.otoscope.historic.model_views.OtoscopeHistoricModelView;
import com.pelbetor.cordova.plugin.videoroom.video.utils.ArrayUtils;

import java.util.List;

/**
 * Paged history of the otoscope photos, newest first: date, hour and thumbnail per row; a tap on a
 * thumbnail shows the full photo.
 */
public class OtoscopeHistoricalViewController extends BaseViewController<OtoscopeHistoricalViewController.Callback> implements OtoscopeHistoricModelView.Callback {

    @BindView(R.id.otoscope_historic_recyclerview)
    protected RecyclerView recyclerView;
    @BindView(R.id.otoscope_historic_progressbar)
    protected ProgressBar progressBar;
    @BindView(R.id.otoscope_historic_empty_textview)
    protected TextView emptyView;

    /**
     * Starts true so scrolling cannot request a page before the first response sets the real
     * value.
     */
    boolean endList = true;

    /**
     * One callback instance serves the first page and every later page. Its input type is Void, so
     * no page number is passed from here, and which page comes back is decided by the use case.
     */
    private GetOtoscopesUseCaseCallbackImpl getOtoscopesUseCase;

    private MultiRecyclerViewAdapter adapter;
    private LinearLayoutManager linearLayoutManager;
    private RecyclerOnScrollListener recyclerOnScrollListener;

    public static OtoscopeHistoricalViewController newInstance() {
        OtoscopeHistoricalViewController controller = new OtoscopeHistoricalViewController();
        Bundle bundle = new Bundle();
        controller.setArguments(bundle);
        return controller;
    }

    @Override
    protected UseCaseCallback[] initCallbacks() {
        // Puts this screen's callback in front of those the base class returns, and keeps it in
        // getOtoscopesUseCase for the later execute calls.
        return ArrayUtils.concat(new UseCaseCallback[] {
                getOtoscopesUseCase = new GetOtoscopesUseCaseCallbackImpl(this, genericErrorHandler)
        },super.initCallbacks());
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_otoscope_historic;
    }

    @Override
    protected void loadViewData() {
        super.loadViewData();
        resetRecyclerView();
        showLoading();
        useCaseHandler.stopLoader(getOtoscopesUseCase);
        useCaseHandler.execute(getOtoscopesUseCase);
    }

    public void loadNextPage() {
        // endList is true until the first response arrives and again once a response marks the
        // last page. Scrolling during the first load or after the end therefore requests nothing.
        if(!endList) {
            useCaseHandler.execute(getOtoscopesUseCase);
            // The loading row goes at the end of the list. removeLoadings takes it out when the
            // response arrives, on success or error.
            addLoading();
        }
    }

    @Override
    public void onDetailClicked(OtoscopeData otoscopeData) {
        dialogManager.showPopUpFragment(MeasurePhotoDialogFragment.newInstance(otoscopeData.getImageUrl()));
    }

    private void fillRecyclerView(OtoscopeDataList otoscopeDataList) {
        // Read before any row is added, and after removeLoadings has taken the loading row out, so
        // it is true only when no record row is shown yet.
        boolean isEmpty = !anyTransaction();
        endList = otoscopeDataList.isEndList();
        List<OtoscopeData> list = otoscopeDataList.getValues();
        // A null or empty page goes to fillEmptyView. That shows the empty text only while the
        // adapter holds no rows, so an empty later page leaves the earlier rows in view.
        if (list != null && !list.isEmpty()) {
            for (OtoscopeData otoscopeData : list) {
                OtoscopeHistoricModelView modelView = new OtoscopeHistoricModelView(getActivity(), this, otoscopeData);
                // The check depends on how the adapter matches model views, so a record already
                // shown from an earlier page is not added a second time.
                if (!contains(modelView)) {
                    add(modelView);
                }
            }
            // Scrolls to the top only when the list was empty before this page, so appending later
            // pages does not jump the list back up.
            if (isEmpty) scrollToPostition(0);
        }
        else fillEmptyView();
        // Runs on both branches, so the scroll listener is told the load finished even when the
        // page was empty.
        loadingFinished();
    }

    private void fillEmptyView() {
        if (!anyTransaction())
            showEmptyView(true);
    }

    private void removeLoadings() {
        // Both indicators are cleared on every response, because the first load shows the progress
        // bar and later loads show the list row.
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
        // onLoadMore only forwards to loadNextPage, and the endList check there decides whether a
        // request is made. loadingFinished calls loadOk on this listener after each response.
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

    public void addLoading() {
        adapter.add(new LoadingGenericModelView());
    }

    public void removeLoading() {
        // A new instance is passed, so the removal relies on the adapter matching it to the row
        // added by addLoading, not on it being the same object.
        adapter.remove(new LoadingGenericModelView());
    }

    public boolean contains(OtoscopeHistoricModelView modelView) {
        return adapter.contains(modelView);
    }

    public void add(OtoscopeHistoricModelView modelView) {
        adapter.add(modelView);
    }

    public void loadingFinished() {
        recyclerOnScrollListener.loadOk();
    }

    public void resetRecyclerView() {
        adapter.clean();
    }

    /**
     * True when the adapter holds any row at all, not only photo rows.
     */
    public boolean anyTransaction() {
        return adapter.getItemCount() > 0;
    }

    public void scrollToPostition(int position) {
        linearLayoutManager.scrollToPosition(position);
    }

    @Override
    public void hideLoading() {
        // Any exception from either step is swallowed. If super.hideLoading throws, the progress
        // bar is not set invisible, and the response handling continues anyway.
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

    private class GetOtoscopesUseCaseCallbackImpl extends UseCaseCallbackImpl<Void, OtoscopeDataList, String> {

        GetOtoscopesUseCaseCallbackImpl(Fragment context, UseCaseCallback.ErrorHandler errorHandler) {
            super(context, errorHandler);
        }

        @Override
        public Loader<UseCaseResponse<OtoscopeDataList, String>> onCreateLoader(int id, Bundle args) {
            return useCaseProvider.getGetOtoscopesUseCase();
        }

        @Override
        public void onSuccess(OtoscopeDataList otoscopeDataList) {
            // The loading rows are removed before filling, so the item count that fillRecyclerView
            // reads covers only record rows.
            super.onSuccess(otoscopeDataList);
            removeLoadings();
            fillRecyclerView(otoscopeDataList);
        }

        @Override
        public void onError(String message) {
            super.onError(message);
            removeLoadings();
            loadingFinished();
            dialogManager.showErrorDialog(message,"Error");
            Log.i(LOG_TAG, "GetOtoscopesUseCase onError " + message);
        }
    }

}
