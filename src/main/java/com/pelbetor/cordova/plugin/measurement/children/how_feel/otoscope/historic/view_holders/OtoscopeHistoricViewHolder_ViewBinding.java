/*
 * Binds the history row holder's fields to views found in the inflated layout and connects the
 * image click to zoomButton. unbind reverses this by clearing the fields and removing the click
 * listener. It may run only once per binding.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.otoscope.historic.view_holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelbetor.cordova.plugin.R;

public class OtoscopeHistoricViewHolder_ViewBinding implements Unbinder {
	private OtoscopeHistoricViewHolder target;

	/**
	 * Keeps the clickable image view so unbind can still remove its listener after the target's
	 * field has been set to null.
	 */
	private View view7f0b05fd;

	public OtoscopeHistoricViewHolder_ViewBinding(final OtoscopeHistoricViewHolder target, View source) {
		this.target = target;

		View view;
		// Each lookup fails at bind time if the id is missing or the view has the wrong type, and
		// the quoted description names the field in that failure.
		target.hourTextView = Utils.findRequiredViewAsType(source, R.id.view_otoscope_hour_text_view, "field 'hourTextView'", TextView.class);
		target.dateTextView = Utils.findRequiredViewAsType(source, R.id.view_otoscope_date_text_view, "field 'dateTextView'", TextView.class);
		// The image view is looked up once and serves both as the otoscopeImageview field and as
		// the zoom click source.
		view = Utils.findRequiredView(source, R.id.view_otoscope_imageview, "field 'otoscopeImageview' and method 'zoomButton'");
		target.otoscopeImageview = Utils.castView(view, R.id.view_otoscope_imageview, "field 'otoscopeImageview'", ImageView.class);
		view7f0b05fd = view;
		// DebouncingOnClickListener drops rapid repeat taps, so a double tap calls zoomButton
		// once.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.zoomButton();
			}
		});
	}

	@Override
	public void unbind() {
		OtoscopeHistoricViewHolder target = this.target;
		// A second unbind finds target already null and throws, so each binding can be torn down
		// only once.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.hourTextView = null;
		target.dateTextView = null;
		target.otoscopeImageview = null;

		// Removing the listener stops the anonymous class from holding on to the holder after
		// unbind.
		view7f0b05fd.setOnClickListener(null);
		view7f0b05fd = null;
	}
}
