/*
 * Serves as the abstract base for dialogs that show subclass-supplied tutorial pages in a
 * horizontal ViewPager2 carousel. A dot indicator and a "step x of y" text track the current page.
 * prepareView creates the adapter and wires up the pager, and loadViewData then adds the pages
 * from getTutorialPages. So prepareView must run first, or add would find no adapter. A connect
 * flag is read from the arguments and handed back through onTutorialFinish. That happens on close,
 * or when OK is pressed on the last page.
 */
package com.pelbetor.cordova.plugin.measurement.children.how_feel.common.tutorial;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindView;
import butterknife.OnClick;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.base.BaseCallback;
import com.pelbetor.cordova.plugin.logic.base.BaseDialogViewController;
import com.pelbetor.cordova.plugin.logic.base.adapters.MultiRecyclerViewAdapter;
import com.pelbetor.cordova.plugin.logic.base.adapters.RecyclerModelViewItem;
import com.pelbetor.cordova.plugin.logic.managers.LocaleManager;
import com.pelbetor.cordova.plugin.logic.managers.TimeManager;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseCallback;
import com.pelbetor.cordova.plugin.measurement.children.how_feel.common.tutorial.model_views.TutorialPageModelView;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

import java.util.ArrayList;

/**
 * This is the base class for all measure tutorial fragments.
 * It has one ViewPager2 to show TutorialPageCards.
 * TutorialPageCards are provided by children classes.
 * TutorialPages are shown horizontally like in a carrousel.
 */
public abstract class MeasureTutorialDialogFragment extends BaseDialogViewController<MeasureTutorialDialogFragment.Callback> {

  /**
   * Argument key for the connect flag, which initCallbacks reads.
   */
  protected static final String ARG_CONNECT = "arg_connect";

  /**
   * Stays false when the fragment has no arguments.
   */
  protected boolean connect = false;

  //Views
  @BindView(R.id.measure_tutorial_view_pager) ViewPager2 viewPager;
  @BindView(R.id.measure_tutorial_dotsindicator) DotsIndicator dotsIndicator;
  @BindView(R.id.measure_tutorial_indicator_textview) TextView indicatorTextview;

  //RecyclerView adapter
  private MultiRecyclerViewAdapter adapter;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  protected void loadViewData() {
    super.loadViewData();

    // Pages are appended in list order, and each call to add also makes the pager visible.
    ArrayList<TutorialPageModelView> items = getTutorialPages();
    for (TutorialPageModelView item:items) {
      add(item);
    }
  }

  @Override
  protected UseCaseCallback[] initCallbacks() {
    if(getArguments() != null) {
      connect = getArguments().getBoolean(ARG_CONNECT);
    }
    return super.initCallbacks();
  }

  /**
   * Gets tutorial models to be show in the cards carrousel
   */
  protected abstract ArrayList<TutorialPageModelView> getTutorialPages();


  @OnClick(R.id.measure_tutorial_close_button)
  public void onClose() {
    // Close ends the tutorial from any page and reports the same connect value as finishing it
    // normally.
    dismiss();
    callback.onTutorialFinish(connect);
  }

  @OnClick(R.id.measure_tutorial_ok_button)
  public void onOkButton() {
    nextStep();
  }

  /**
   * Move viewpager to next item if there is more items or dismiss the dialog if othwerwise.
   */
  private void nextStep(){
    // With 3 pages, index 0 or 1 moves forward one page, while index 2 fails the check (2 < 2) and
    // finishes the tutorial.
    if (viewPager.getCurrentItem() < adapter.getItemCount() - 1){
      viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
    }else{
      dismiss();
      callback.onTutorialFinish(connect);
    }
  }

  @Override
  public int getContentView() {
    return R.layout.dialog_measure_tutorial;
  }

  @Override
  public void prepareView() {
    super.prepareView();

    // Built here because loadViewData, which adds the pages, expects the adapter to exist already.
    adapter = new MultiRecyclerViewAdapter(
            useCaseProvider,
            useCaseHandler,
            new TimeManager(getActivity(), new LocaleManager(getActivity())),
            imageLoader);

    //Indicate ViewPager2 Adapter and configure it
    viewPager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
    viewPager.setAdapter(adapter);

    //Update the step indicator text when a page is selected
    viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback(){
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
      }

      @Override
      public void onPageSelected(int position) {
        super.onPageSelected(position);
        // For page index 0 of 3 pages, the values 1 and 3 are passed into the step format string.
        indicatorTextview.setText(String.format(getString(R.string.measure_tutorial_step), position + 1, adapter.getItemCount()));
      }

      @Override
      public void onPageScrollStateChanged(int state) {
        super.onPageScrollStateChanged(state);
      }
    });
    // Attached after setAdapter, so the dots can reflect the adapter's pages.
    this.dotsIndicator.setViewPager2(viewPager);
  }

  public void add(RecyclerModelViewItem recyclerViewModelItem){
    viewPager.setVisibility(View.VISIBLE);
    adapter.add(recyclerViewModelItem);
  }

  public void resetRecyclerView() {
    // Only clears the adapter, leaving the pager visibility and the step text unchanged.
    adapter.clean();
  }

  public interface Callback extends BaseCallback {
    void onTutorialFinish(boolean connect);
  }

}
