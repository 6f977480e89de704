/*
 * Selected-item view of a text spinner, showing a name in the TextView bound from
 * view_text_item_textview in the given layout.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.common.view_holder;

import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.base.viewholders.SpinnerBaseViewHolder;

public class TextSpinnerViewHolder extends SpinnerBaseViewHolder {

    @BindView(R.id.view_text_item_textview)
    protected TextView nameTextView;

    public TextSpinnerViewHolder(ViewGroup parent, int layoutResId){
        super(parent,layoutResId);
    }

    /**
     * Fails while nameTextView is still unbound, because it stays null until the binding runs.
     */
    public void setName(String name) {
        nameTextView.setText(name);
    }
}
