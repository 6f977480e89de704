/*
 * Binds the home screen's views to the controller. The tutorial, title and take-measure views are
 * required, and each gets a debouncing click listener that calls the matching controller method.
 * The history button is looked up optionally and wired only when present. unbind reverses all of
 * this once.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.stethoscope.home;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelbetor.cordova.plugin.R;

public class StethoscopeHomeViewController_ViewBinding implements Unbinder {
    private StethoscopeHomeViewController target;

    public StethoscopeHomeViewController_ViewBinding(final StethoscopeHomeViewController target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws when the view is missing; the text names the field and method
        // for that error.
        view = Utils.findRequiredView(source, R.id.measure_home_tutorial_button, "field 'tutorialButton' and method 'tutorialClick'");
        target.tutorialButton = view;
        // The views are kept so unbind can remove their listeners.
        tutorialButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.tutorialClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.measure_home_title_text_view, "method 'onBackClick'");
        titleTextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBackClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.measure_home_take_button, "method 'takeMeasureClick'");
        takeButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.takeMeasureClick();
            }
        });
        // Plain findViewById allows a layout without this button, matching @Optional on
        // historicClick.
        view = source.findViewById(R.id.measure_home_historic_button);
        if (view != null) {
            historicButtonView = view;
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
        StethoscopeHomeViewController target = this.target;
        // target is nulled before clearing, so a second unbind call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tutorialButton = null;

        tutorialButtonView.setOnClickListener(null);
        tutorialButtonView = null;
        titleTextView.setOnClickListener(null);
        titleTextView = null;
        takeButtonView.setOnClickListener(null);
        takeButtonView = null;
        // The null check matches the optional lookup in the constructor.
        if (historicButtonView != null) {
            historicButtonView.setOnClickListener(null);
            historicButtonView = null;
        }
    }

    private View tutorialButtonView;
    private View titleTextView;
    private View takeButtonView;
    private View historicButtonView;
}
