/*
 * Wires a MeasureManuallyViewController to its inflated view. The constructor writes the three
 * required view fields into the target. It attaches a debounced listener to the title, each of the
 * ten keys, delete, clear and save, and keeps each clicked view so unbind can detach it.
 * findRequiredView throws when an id is missing, so a broken layout fails at bind time rather than
 * on a click. After unbind the target's view fields are null and a second unbind throws.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.common.manually;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.customs_views.HTMLTextView;

/**
 * Binds the keypad screen's views and click handlers onto a MeasureManuallyViewController. Key n
 * of the keypad calls keyClick(n). unbind() reverses every assignment and listener.
 */
public class MeasureManuallyViewController_ViewBinding implements Unbinder {
  /**
   * An id's index is the digit its key sends: index 3 is measure_manually_key_3. Reordering the
   * array changes what each key types.
   */
  private static final int[] KEY_IDS = {R.id.measure_manually_key_0, R.id.measure_manually_key_1,
      R.id.measure_manually_key_2, R.id.measure_manually_key_3, R.id.measure_manually_key_4,
      R.id.measure_manually_key_5, R.id.measure_manually_key_6, R.id.measure_manually_key_7,
      R.id.measure_manually_key_8, R.id.measure_manually_key_9};

  private MeasureManuallyViewController target;

  private View viewTitle;

  private View viewDelete;

  private View viewClear;

  private View viewSave;

  /**
   * Sized from KEY_IDS so that the bind loop and the unbind loop cover the same ten views.
   */
  private final View[] viewKeys = new View[KEY_IDS.length];

  public MeasureManuallyViewController_ViewBinding(final MeasureManuallyViewController target,
      View source) {
    this.target = target;

    View view;
    target.measureContainerView = Utils.findRequiredViewAsType(source, R.id.measure_manually_value_container, "field 'measureContainerView'", ViewGroup.class);
    target.messageTextView = Utils.findRequiredViewAsType(source, R.id.measure_manually_message_textview, "field 'messageTextView'", HTMLTextView.class);
    // The title is looked up once as a View for its listener and then cast for the Button field;
    // castView throws if the view is not a Button.
    view = Utils.findRequiredView(source, R.id.measure_manually_title_text_view, "field 'titleTextButton' and method 'onBackClick'");
    target.titleTextButton = Utils.castView(view, R.id.measure_manually_title_text_view, "field 'titleTextButton'", Button.class);
    viewTitle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The controller's click methods are package-private, so this binding has to stay in the
        // controller's package.
        target.onBackClick();
      }
    });
    for (int i = 0; i < KEY_IDS.length; i++) {
      // The listener needs a final copy per pass, since i keeps changing and cannot be captured.
      final int key = i;
      view = Utils.findRequiredView(source, KEY_IDS[i], "method 'keyClick'");
      viewKeys[i] = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.keyClick(key);
        }
      });
    }
    view = Utils.findRequiredView(source, R.id.measure_manually_delete_button, "method 'deleteClick'");
    viewDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.deleteClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.measure_manually_clear_button, "method 'clearClick'");
    viewClear = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.measure_manually_save_button, "method 'saveClick'");
    viewSave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveClick();
      }
    });
  }

  @Override
  public void unbind() {
    MeasureManuallyViewController target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.measureContainerView = null;
    target.messageTextView = null;
    target.titleTextButton = null;

    viewTitle.setOnClickListener(null);
    viewTitle = null;
    // Walks the same array the constructor filled, clearing each key's listener and reference.
    for (int i = 0; i < viewKeys.length; i++) {
      viewKeys[i].setOnClickListener(null);
      viewKeys[i] = null;
    }
    viewDelete.setOnClickListener(null);
    viewDelete = null;
    viewClear.setOnClickListener(null);
    viewClear = null;
    viewSave.setOnClickListener(null);
    viewSave = null;
  }
}
