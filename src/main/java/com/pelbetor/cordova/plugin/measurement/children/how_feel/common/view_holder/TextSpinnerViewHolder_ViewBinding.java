/*
 * ButterKnife binding for TextSpinnerViewHolder. Construction fills nameTextView from the source
 * view, and unbind sets it back to null and drops the holder reference.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.common.view_holder;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelbetor.cordova.plugin.R;

public class TextSpinnerViewHolder_ViewBinding implements Unbinder {

    private TextSpinnerViewHolder target;

    public TextSpinnerViewHolder_ViewBinding(TextSpinnerViewHolder target, View source) {
        this.target = target;

        // Throws IllegalStateException when the view is missing from the layout or is not a
        // TextView.
        target.nameTextView = Utils.findRequiredViewAsType(source, R.id.view_text_item_textview, "field 'nameTextView'", TextView.class);
    }

    @Override
    public void unbind() {
        TextSpinnerViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.nameTextView = null;
    }
}
