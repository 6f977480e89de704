/*
 * Base RecyclerView row holder. The constructor inflates the given layout against the parent
 * without attaching it and passes the view to the superclass. It then keeps the layout id and
 * binds the annotated view fields through ButterKnife.
 */
package com.pelbetor.cordova.plugin.logic.base.viewholders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

public abstract class BaseViewHolder<ListenerType extends BaseViewHolder.Callback> extends RecyclerView.ViewHolder {
	protected ListenerType callback;
	private int layoutId;

	public BaseViewHolder(ViewGroup parent, int layoutId) {
		super(getInflatedView(parent, layoutId));
		this.layoutId = layoutId;
		ButterKnife.bind(this, this.itemView);
	}

	protected static View getInflatedView(ViewGroup parent, int layoutId) {
		return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
	}

	public int getLayoutId() {
		return layoutId;
	}

	public interface Callback{}
}
