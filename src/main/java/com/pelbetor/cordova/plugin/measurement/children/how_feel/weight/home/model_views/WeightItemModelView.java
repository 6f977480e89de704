/*
 * Models one row of the weight list: it keeps an icon resource, a title and a value, creates its
 * view holder from the view_weight_item layout and copies the three values into that holder when
 * bound.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.weight.home.model_views;

import android.app.Activity;
import android.view.ViewGroup;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.base.adapters.RecyclerModelViewItem;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.weight.home.view_holders.WeightItemViewHolder;

public class WeightItemModelView
    extends RecyclerModelViewItem<WeightItemModelView.Callback, WeightItemViewHolder> {

  private int icon;
  private String title;
  private String value;

  public interface Callback extends RecyclerModelViewItem.BaseCallback {
  }

  public WeightItemModelView(Activity baseActivity, Callback callback, String title,
      String value, int icon) {
    super(baseActivity, callback);
    this.icon = icon;
    this.title = title;
    this.value = value;
  }

  @Override
  public int getLayoutId() {
    return R.layout.view_weight_item;
  }

  @Override
  public WeightItemViewHolder onCreateViewHolder(ViewGroup parent) {
    // The holder is built from the same layout id that getLayoutId returns.
    return new WeightItemViewHolder(parent, getLayoutId());
  }

  @Override
  public void bind(WeightItemViewHolder view) {
    view.setIcon(icon);
    view.setTitle(title);
    view.setValue(value);
    // Rows for which the base class's isOdd() is true get ui_white, and the rest get
    // white_background.
    if (isOdd()) {
      view.setBackgroundColor(getColor(R.color.ui_white));
    } else {
      view.setBackgroundColor(getColor(R.color.white_background));
    }
  }
}
