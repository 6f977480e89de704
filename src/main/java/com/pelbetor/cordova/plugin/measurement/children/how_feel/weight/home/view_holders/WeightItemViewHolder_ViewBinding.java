/*
 * Fills the four view fields of a weight row holder from its source view and clears them again on
 * unbind, in the form of a Butter Knife binding.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.weight.home.view_holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelbetor.cordova.plugin.R;

public class WeightItemViewHolder_ViewBinding implements Unbinder {
  private WeightItemViewHolder target;

  public WeightItemViewHolder_ViewBinding(WeightItemViewHolder target, View source) {
    this.target = target;

    // Each lookup is required and typed: a missing id or a view of another type throws, naming the
    // field.
    target.iconImageView = Utils.findRequiredViewAsType(source, R.id.view_weight_item_imageview, "field 'iconImageView'", ImageView.class);
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.view_weight_item_title_text_view, "field 'titleTextView'", TextView.class);
    target.valueTextView = Utils.findRequiredViewAsType(source, R.id.view_weight_item_value_text_view, "field 'valueTextView'", TextView.class);
    target.relativeLayout = Utils.findRequiredViewAsType(source, R.id.view_weight_relative_layout, "field 'relativeLayout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    WeightItemViewHolder target = this.target;
    // The target is cleared before the fields, so calling unbind a second time reaches this check
    // and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iconImageView = null;
    target.titleTextView = null;
    target.valueTextView = null;
    target.relativeLayout = null;
  }
}
