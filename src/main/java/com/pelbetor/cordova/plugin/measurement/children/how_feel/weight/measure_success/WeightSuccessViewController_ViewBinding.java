/*
 * Binds WeightSuccessViewController's view fields and click handlers to views found under a root
 * view, and removes that binding on unbind. Each view is looked up by id as a required view and
 * cast to its field type. The three clickable views get debounced listeners that call onBackClick,
 * saveWeightclick and discardClick. Those views are kept in fields so unbind can clear their
 * listeners.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.weight.measure_success;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelbetor.cordova.plugin.R;

public class WeightSuccessViewController_ViewBinding implements Unbinder {
  private WeightSuccessViewController target;

  private View titleTextButtonView;

  private View saveButtonView;

  private View discardButtonView;

  public WeightSuccessViewController_ViewBinding(final WeightSuccessViewController target,
      View source) {
    this.target = target;

    View view;
    // A missing view or a wrong type fails here with the quoted field description.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.weight_sucess_values_recyclerview, "field 'recyclerView'", RecyclerView.class);
    target.messageTextView = Utils.findRequiredViewAsType(source, R.id.weight_sucess_message_text_view, "field 'messageTextView'", TextView.class);
    // The title view serves both as the titleTextButton field and as the back click source.
    view = Utils.findRequiredView(source, R.id.weight_sucess_title_text_view, "field 'titleTextButton' and method 'onBackClick'");
    target.titleTextButton = Utils.castView(view, R.id.weight_sucess_title_text_view, "field 'titleTextButton'", Button.class);
    titleTextButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
    target.saveButton = Utils.findRequiredViewAsType(source, R.id.weight_sucess_save_button_textview, "field 'saveButton'", TextView.class);
    target.measureValueTextView = Utils.findRequiredViewAsType(source, R.id.weight_sucess_value_text_view, "field 'measureValueTextView'", TextView.class);
    // The save click target is a different id from the saveButton text field, so only this view
    // receives the click.
    view = Utils.findRequiredView(source, R.id.weight_sucess_save_button, "method 'saveWeightclick'");
    saveButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveWeightclick();
      }
    });
    view = Utils.findRequiredView(source, R.id.weight_sucess_discard_button, "method 'discardClick'");
    discardButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.discardClick();
      }
    });
  }

  @Override
  public void unbind() {
    WeightSuccessViewController target = this.target;
    // A second unbind throws, because target is cleared on the line after this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.messageTextView = null;
    target.titleTextButton = null;
    target.saveButton = null;
    target.measureValueTextView = null;

    titleTextButtonView.setOnClickListener(null);
    titleTextButtonView = null;
    saveButtonView.setOnClickListener(null);
    saveButtonView = null;
    discardButtonView.setOnClickListener(null);
    discardButtonView = null;
  }
}
