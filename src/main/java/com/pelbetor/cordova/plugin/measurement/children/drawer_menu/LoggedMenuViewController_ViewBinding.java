/*
 * Connects the fragment's container and RecyclerView fields to views found by id in the inflated
 * layout, and clears them again on unbind. The lookups fail when either id is missing or the list
 * view has the wrong type. A second unbind throws because target is already null.
 */
package com.pelbetor.cordova.plugin.measurement.children.drawer_menu;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelbetor.cordova.plugin.R;

public class LoggedMenuViewController_ViewBinding implements Unbinder {
  private LoggedMenuViewController target;

  public LoggedMenuViewController_ViewBinding(LoggedMenuViewController target, View source) {
    this.target = target;

    target.container = Utils.findRequiredView(source, R.id.menu_drawer_container, "field 'container'");
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.menu_drawer_recyclerview, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    LoggedMenuViewController target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
    target.recyclerView = null;
  }
}
