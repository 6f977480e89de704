/*
 * ButterKnife binding for TextSpinnerDropDownViewHolder. Construction finds the name TextView in
 * the source view and stores it in the holder, and unbind clears it again, only once.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.common.view_holder;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelbetor.cordova.plugin.R;

public class TextSpinnerDropDownViewHolder_ViewBinding implements Unbinder {

    private TextSpinnerDropDownViewHolder target;

    public TextSpinnerDropDownViewHolder_ViewBinding(TextSpinnerDropDownViewHolder target, View source) {
        this.target = target;

        // Throws IllegalStateException if the layout lacks this id or the view found is not a
        // TextView.
        target.nameTextView = Utils.findRequiredViewAsType(source, R.id.view_drop_down_text_item_textview, "field 'nameTextView'", TextView.class);
    }

    @Override
    public void unbind() {
        TextSpinnerDropDownViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.nameTextView = null;
    }
}
