/*
 * Binds the otoscope home controller's fields to views in its layout and attaches debounced click
 * listeners. These route taps on the tutorial button, picture, title, take button and, if present,
 * history button to the controller's handler methods. Each view with a listener is kept in a field
 * of its own, so unbind can detach every listener after clearing the controller's fields. A
 * required view that is missing fails at construction, while the history button is looked up
 * leniently and may be absent.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.otoscope.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelbetor.cordova.plugin.R;

public class OtoscopeHomeViewController_ViewBinding implements Unbinder {
	private OtoscopeHomeViewController target;

	/**
	 * These five fields hold the views given listeners, so unbind can detach each one. The last
	 * may remain null.
	 */
	private View view7f0b02e0;

	private View view7f0b02f1;

	private View view7f0b02e6;

	private View view7f0b02a0;

	private View view7f0b0291;

	public OtoscopeHomeViewController_ViewBinding(final OtoscopeHomeViewController target,
                                                  View source) {
		this.target = target;

		View view;
		// The tutorial button is both a field and a click source, so it is fetched once and used
		// for both.
		view = Utils.findRequiredView(source, R.id.measure_home_tutorial_button, "field 'tutorialButton' and method 'tutorialClick'");
		target.tutorialButton = view;
		view7f0b02e0 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.tutorialClick();
			}
		});
		// These two views are bound as plain fields with no click handling. onSuccess only toggles
		// their visibility.
		target.otoscopeImageview = Utils.findRequiredView(source, R.id.otoscope_imageview, "field 'otoscopeImageview'");
		target.otoscopeZoomImageview = Utils.findRequiredView(source, R.id.otoscope_zoom_imageview, "field 'otoscopeZoomImageview'");
		view = Utils.findRequiredView(source, R.id.otoscope_picture_imageview, "field 'otoscopePictureImageview' and method 'ImageClick'");
		target.otoscopePictureImageview = Utils.castView(view, R.id.otoscope_picture_imageview, "field 'otoscopePictureImageview'", ImageView.class);
		view7f0b02f1 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.ImageClick();
			}
		});
		target.lastDayTextView = Utils.findRequiredViewAsType(source, R.id.measure_home_last_date_text_view, "field 'lastDayTextView'", TextView.class);
		// The title text is bound only for its click, which runs onBackClick, and no field of the
		// controller receives it.
		view = Utils.findRequiredView(source, R.id.measure_home_title_text_view, "method 'onBackClick'");
		view7f0b02e6 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onBackClick();
			}
		});
		view = Utils.findRequiredView(source, R.id.measure_home_take_button, "method 'onConnect'");
		view7f0b02a0 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onConnect();
			}
		});
		// Uses findViewById instead of the required lookup because the handler is Optional. A
		// layout without this id gets no listener and leaves the field null.
		view = source.findViewById(R.id.measure_home_historic_button);
		if (view != null) {
			view7f0b0291 = view;
			view.setOnClickListener(new DebouncingOnClickListener() {
				@Override
				public void doClick(View p0) {
					target.historicClick();
				}
			});
		}
	}

	@Override
	public void unbind() {
		OtoscopeHomeViewController target = this.target;
		// A second unbind finds target already null and throws.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.tutorialButton = null;
		target.otoscopeImageview = null;
		target.otoscopeZoomImageview = null;
		target.otoscopePictureImageview = null;
		target.lastDayTextView = null;

		// The four required click views are always non-null at this point, so their listeners are
		// removed without checks.
		view7f0b02e0.setOnClickListener(null);
		view7f0b02e0 = null;
		view7f0b02f1.setOnClickListener(null);
		view7f0b02f1 = null;
		view7f0b02e6.setOnClickListener(null);
		view7f0b02e6 = null;
		view7f0b02a0.setOnClickListener(null);
		view7f0b02a0 = null;
		// This check matches the optional lookup, since the history button may never have been
		// found.
		if (view7f0b0291 != null) {
			view7f0b0291.setOnClickListener(null);
			view7f0b0291 = null;
		}
	}
}
