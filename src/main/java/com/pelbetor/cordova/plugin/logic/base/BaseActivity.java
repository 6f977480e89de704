/*
 * Abstract host activity that shows fragments in one container frame and hands them shared
 * dependencies. onCreate stores the fragment manager; setOnCreate then inflates the subclass
 * layout, binds views, goes home when the container is empty and applies full-screen flags. Every
 * replaceFragment overload ends in one private transaction tagged with the fragment's class name.
 * The BaseViewController overloads first pass the protected dependency fields to the fragment, so
 * subclasses must fill them before navigating.
 */
package com.pelbetor.cordova.plugin.logic.base;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.pelbetor.cordova.plugin.PermissionsInterface;
import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.managers.ManagersProvider;
import com.pelbetor.cordova.plugin.logic.use_cases.UseCaseProvider;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseHandler;
import com.pelbetor.cordova.plugin.measurement.MeasurementInterface;

public abstract class BaseActivity extends Activity implements PermissionsInterface {

    /*DEPENDENCY INJECTION area*/
    protected MeasurementInterface delegate;
    protected UseCaseProvider useCaseProvider;
    protected UseCaseHandler useCaseHandler;
    protected ManagersProvider managersProvider;
    protected FragmentManager fragmentManager;
    /*DEPENDENCY INJECTION end area*/

    protected Unbinder unbinder;
    protected final String LOG_TAG;
    private final static String LOG_LIFECYCLE_TAG ="LIFECYCLE";

    public BaseActivity() {
        LOG_TAG = getClass().getSimpleName();
    }

    protected int getContainerFrame() {
        return R.id.container_frame;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.v(LOG_LIFECYCLE_TAG, String.format("%s %s", "onCreate", getClass().getSimpleName()));
        super.onCreate(savedInstanceState);

        // Must be set before setOnCreate, because prepareInterface reaches findFragment, which
        // reads this field.
        fragmentManager = getFragmentManager();
        setOnCreate(savedInstanceState);
        // Finish when brought to front without extras
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0
                & getIntent().getExtras() == null) {
            // This runs after setOnCreate, so the layout is already built and goToHome may already
            // have run when the activity finishes.
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.v(LOG_LIFECYCLE_TAG, String.format("%s %s", "onResume", getClass().getSimpleName()));
    }

    protected void setOnCreate(Bundle savedInstanceState){
        // A subclass that returns 0 or less gets no layout, no binding, no home fragment and no
        // full-screen flags. setContentView must come before ButterKnife.bind so the views to bind
        // exist.
        if (getContentView() > 0) {
            setContentView(getContentView());
            unbinder = ButterKnife.bind(this);
            prepareInterface();
            setFullScreenFlags();
        }
    }


    void setFullScreenFlags() {
        View decorView = getWindow().getDecorView();
        // Lets content lay out behind the status bar while keeping the layout stable as the system
        // bars show or hide.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    abstract protected int getContentView();

    protected void prepareInterface() {
        // Goes home only when the container is empty, so a fragment restored during super.onCreate
        // after recreation stays in place.
        if (findFragment() == null) goToHome();
    }

    public abstract void goToHome();

    @Override
    public boolean hasPermission(String permission){
        return  false;
    }

    @Override
    public void requestPermissions(int requestCode, String[] permissions){
    };

    public Fragment findFragment(){
        return findFragment(getContainerFrame());
    }

    /**
     * Any exception from the lookup is logged and becomes null, which prepareInterface treats as
     * an empty container.
     */
    protected Fragment findFragment(int id) {
        Fragment response = null;
        try {
            response = fragmentManager.findFragmentById(id);

        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage());
        }
        return response;
    }

    /** Replace Classic Fragments
     * */
    protected void replaceFragment(Fragment fragment){
        replaceFragment(fragment,false);
    }

    protected void replaceFragment(Fragment fragment, boolean addToStack){
        replaceFragment(fragment,addToStack, true);
    }

    /**
     * Two fragments of the same class share this tag, so a lookup by tag finds only one of them.
     */
    public void replaceFragment(Fragment fragment, boolean addToStack, boolean animation){
        String tag = fragment.getClass().getCanonicalName();
        replaceFragment(getContainerFrame(), fragment, addToStack, animation, tag);
    }
    /** Replace Base Fragments
     * */
    protected void replaceFragment(BaseViewController fragment){
        replaceFragment(fragment,false);
    }

    protected void replaceFragment(BaseViewController fragment, boolean addToStack){
        replaceFragment(fragment,addToStack,true);
    }

    public void replaceFragment(BaseViewController fragment, boolean addToStack, boolean animation){
        fragment.setDependencies(delegate, useCaseProvider, useCaseHandler, managersProvider);
        String tag = fragment.getClass().getCanonicalName();
        replaceFragment(getContainerFrame(), fragment, addToStack, animation, tag);
    }

    private void replaceFragment(int containerId, Fragment fragment, boolean addToStack, boolean animation, String tag){
        if(tag == null){
            tag = fragment.getClass().getCanonicalName();
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(containerId, fragment, tag);
        // The back stack entry reuses the tag as its name; without addToStack, back navigation
        // cannot restore the replaced fragment.
        if (addToStack) transaction.addToBackStack(tag);
        // Commits without throwing even after the state is saved; such a change can be lost if the
        // activity is later restored from that state.
        transaction.commitAllowingStateLoss();
    }
}
