/*
 * Wraps one test-paper code string as a spinner item that supplies both the closed-spinner view
 * and the drop-down row view. Each holder is built from its own layout id, and both show the same
 * stored code through setName.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.bloodmeasure.measuring.model_views;

import android.app.Activity;
import android.view.ViewGroup;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.base.adapters.SpinnerModelViewItem;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.view_holder.TextSpinnerDropDownViewHolder;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.view_holder.TextSpinnerViewHolder;

public class TestPaperCodeSpinnerModelView extends SpinnerModelViewItem<TextSpinnerViewHolder, TextSpinnerDropDownViewHolder> {

    /**
     * Set only in the constructor and never reassigned, so both views of this item always show the
     * same code for its lifetime.
     */
    private String testPaperCode;

    public TestPaperCodeSpinnerModelView(Activity baseActivity, String testPaperCode) {
        super(baseActivity);
        this.testPaperCode = testPaperCode;
    }

    public String getTestPaperCode() {
        return testPaperCode;
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_text_item;
    }

    @Override
    public TextSpinnerViewHolder onCreateViewHolder(ViewGroup parent) {
        // The holder is inflated from whatever getLayoutId returns, so swapping that layout id is
        // enough to change this view.
        return new TextSpinnerViewHolder(parent, getLayoutId());
    }

    @Override
    public void bind(TextSpinnerViewHolder viewHolder) {
        viewHolder.setName(testPaperCode);
    }

    @Override
    public int getDropDownLayoutId() {
        return R.layout.view_drop_down_text_item;
    }

    @Override
    public TextSpinnerDropDownViewHolder onCreateDropDownViewHolder(ViewGroup parent) {
        return new TextSpinnerDropDownViewHolder(parent, getDropDownLayoutId());
    }

    @Override
    public void bindDropDown(TextSpinnerDropDownViewHolder viewHolder) {
        // Same text as bind, so the open list row and the closed spinner show identical labels.
        viewHolder.setName(testPaperCode);
    }
}
