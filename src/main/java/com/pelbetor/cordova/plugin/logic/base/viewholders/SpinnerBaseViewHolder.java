/*
 * Works like a row holder but is not tied to RecyclerView: the constructor inflates the layout
 * against the parent without attaching it and keeps it as the view that getView returns.
 */
package com.pelbetor.cordova.plugin.logic.base.viewholders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

public abstract class SpinnerBaseViewHolder {
	private int layoutId;
	private final View itemView;

	public SpinnerBaseViewHolder(ViewGroup parent, int layoutId) {
		this.itemView = getInflatedView(parent, layoutId);
		this.layoutId = layoutId;
		// Binding must follow the assignment so ButterKnife sees the inflated view.
		ButterKnife.bind(this, this.itemView);
	}

	public View getView() {
		return itemView;
	}

	//HELPERS
	private static View getInflatedView(ViewGroup parent, int layoutId) {
		return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
	}

	public int getLayoutId() {
		return layoutId;
	}


}
