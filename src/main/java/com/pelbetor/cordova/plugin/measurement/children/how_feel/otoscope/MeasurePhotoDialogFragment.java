/*
 * Full-size otoscope photo dialog. newInstance stores the URL in the fragment's arguments, and
 * loadViewData reads it back and hands it with the bound ImageView to imageLoader.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.otoscope;

import android.os.Bundle;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.R2;
import com.pelbetor.cordova.plugin.logic.base.BaseCallback;
import com.pelbetor.cordova.plugin.logic.base.BaseDialogViewController;

/**
 * Shows the full otoscope photo whose thumbnail was tapped, loaded with the session's image
 * loader; the close button dismisses it.
 */
public class MeasurePhotoDialogFragment extends BaseDialogViewController<BaseCallback> {

    private static final String ARG_URL = "arg_url";

    @BindView(R2.id.measure_photo_imageview)
    ImageView photoImageView;

    /**
     * The URL travels in the arguments Bundle rather than a field, and Android restores a
     * fragment's arguments when it recreates the fragment.
     */
    public static MeasurePhotoDialogFragment newInstance(String url) {
        MeasurePhotoDialogFragment fragment = new MeasurePhotoDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getContentView() {
        return R.layout.dialog_measure_photo;
    }

    @Override
    protected void loadViewData() {
        super.loadViewData();
        // The dialog must be made through newInstance. A fragment built otherwise has no
        // arguments, and getArguments() returns null here.
        imageLoader.load(getArguments().getString(ARG_URL), photoImageView);
    }

    @OnClick(R2.id.measure_photo_close_button)
    void closeButton() {
        dismiss();
    }
}
