/*
 * Drop-down row of a text spinner: a holder for the given layout that only shows a name in its
 * bound TextView.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.common.view_holder;

import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.base.viewholders.SpinnerBaseViewHolder;

public class TextSpinnerDropDownViewHolder extends SpinnerBaseViewHolder {

    @BindView(R.id.view_drop_down_text_item_textview)
    protected TextView nameTextView;

    public TextSpinnerDropDownViewHolder(ViewGroup parent, int layoutResId){
        super(parent, layoutResId);
    }

    /**
     * Needs nameTextView to be bound first, because the field is null until then.
     */
    public void setName(String name) {
        nameTextView.setText(name);
    }
}
