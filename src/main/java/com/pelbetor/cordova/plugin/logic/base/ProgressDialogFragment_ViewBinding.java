/*
 * Looks up the three views of a ProgressDialogFragment by id inside the given root view and
 * assigns them to its fields, then nulls them again in unbind. ButterKnife's
 * findRequiredViewAsType throws if an id is missing from the layout, naming the field in its
 * message.
 */
package com.pelbetor.cordova.plugin.logic.base;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelbetor.cordova.plugin.R;

public class ProgressDialogFragment_ViewBinding implements Unbinder {
  private ProgressDialogFragment target;

  public ProgressDialogFragment_ViewBinding(ProgressDialogFragment target, View source) {
    this.target = target;

    target.labelTextView = Utils.findRequiredViewAsType(source, R.id.loading_label, "field 'labelTextView'", TextView.class);
    target.messageTextView = Utils.findRequiredViewAsType(source, R.id.loading_message_textview, "field 'messageTextView'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.loading_progressbar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    ProgressDialogFragment target = this.target;
    // unbind may run only once per binding; a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The stored reference is dropped before the fields are cleared, so the fragment is not kept
    // reachable from this object.
    this.target = null;

    target.labelTextView = null;
    target.messageTextView = null;
    target.progressBar = null;
  }
}
