/*
 * Holds the views of one weight row, which Butter Knife fills from the @BindView ids, and offers
 * setters that write an icon, a title, a value and a background color into them.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.weight.home.view_holders;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.base.viewholders.BaseViewHolder;

public class WeightItemViewHolder extends BaseViewHolder<WeightItemViewHolder.Callback> {

  @BindView(R.id.view_weight_item_value_text_view)
  protected TextView valueTextView;

  @BindView(R.id.view_weight_item_title_text_view)
  protected TextView titleTextView;

  @BindView(R.id.view_weight_item_imageview)
  protected ImageView iconImageView;

  @BindView(R.id.view_weight_relative_layout)
  protected RelativeLayout relativeLayout;

  public interface Callback extends BaseViewHolder.Callback {
  }

  public WeightItemViewHolder(ViewGroup parent, int viewId) {
    super(parent, viewId);
  }

  /**
   * Stores the callback in the field inherited from BaseViewHolder.
   */
  public void setListener(Callback callback) {
    this.callback = callback;
  }

  public void setIcon(int id) {
    iconImageView.setImageResource(id);
  }

  public void setTitle(String title) {
    titleTextView.setText(title);
  }

  public void setValue(String value) {
    valueTextView.setText(value);
  }

  /**
   * Takes a resolved color int, not a resource id; the Integer is unboxed, so a null argument
   * throws a NullPointerException.
   */
  public void setBackgroundColor(Integer color) {
    relativeLayout.setBackgroundColor(color);
  }
}
