package com.pelbetor.cordova.plugin.logic.base;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.pelbetor.cordova.plugin.R;

import org.json.JSONException;

/*
 * View controller that hosts child fragments in a container frame.
 * Override getContainerFrame() to use another container id from your layout.
 */
public abstract class BaseContainerViewController<CallbackType extends BaseCallback> extends BaseViewController<CallbackType> {
    protected int getContainerFrame() {
        return R.id.container_frame;
    }

    @Override
    public boolean onBackPressed() {
        boolean response = false;
        // Only a BaseViewController in the frame gets a chance to handle back itself.
        Fragment fragment = findFragment();
        if (fragment != null) {
            if (fragment instanceof BaseViewController && ((BaseViewController) fragment).onBackPressed()) {
                response = true;
            } else {
                try {
                    response = fragmentManager.popBackStackImmediate();
                } catch (IllegalStateException e) {
                    response = false;
                }
            }
        }
        return response;
    }

    @Override
    public void retryUseCase() {
        // Retries this controller's own use case before the child's.
        super.retryUseCase();

        Fragment fragment = findFragment();
        if (fragment instanceof BaseViewController) ((BaseViewController) fragment).retryUseCase();
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        Fragment fragment = findFragment();
        // Results go only to the child fragment; this controller does not act on them itself.
        if (fragment instanceof BaseViewController) ((BaseViewController) fragment).onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    /**
     * Runs between initCallbacks (in onCreateView) and loadViewData (in onActivityCreated).
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        instanceNavigator();
    }

    /**
     * Hook for containers that route their children through a navigator.
     */
    protected void instanceNavigator() {
    }

    /**
     * True when a fragment of this class is in the container or on its back stack (looked up by
     * the class-name tag that replaceFragment gives).
     */
    public boolean isFragmentAdded(Class<? extends Fragment> fragmentClass) {
        return fragmentManager.findFragmentByTag(fragmentClass.getCanonicalName()) != null;
    }

    /**
     * Pops the whole back stack, back to the fragment that was shown before its first entry.
     */
    public void resetStack() {
        try {
            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStackImmediate(fragmentManager.getBackStackEntryAt(0).getId(),
                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        } catch (IllegalStateException e) {
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }


    /** Replace Base Fragments
     * */
    public Fragment findFragment() {
        return findFragment(getContainerFrame());
    }

    protected void replaceFragment(BaseViewController fragment){
        replaceFragment(fragment,false);
    }

    protected void replaceFragment(BaseViewController fragment, boolean addToStack){
        replaceFragment(fragment,addToStack,true);
    }

    public void replaceFragment(BaseViewController fragment, boolean addToStack, boolean animation){
        // Dependencies are set before the transaction, so the child has them when its lifecycle
        // starts.
        fragment.setDependencies(delegate, useCaseProvider, useCaseHandler, managersProvider);
        String tag = fragment.getClass().getCanonicalName();
        replaceFragment(getContainerFrame(), fragment, addToStack, animation, tag);
    }

    /** Replace Classic Fragments
     * */
    protected void replaceFragment(Fragment fragment){
        replaceFragment(fragment,false);
    }

    protected void replaceFragment(Fragment fragment, boolean addToStack){
        replaceFragment(fragment,addToStack, true);
    }

    public void replaceFragment(Fragment fragment, boolean addToStack, boolean animation){
        String tag = fragment.getClass().getCanonicalName();
        replaceFragment(getContainerFrame(), fragment, addToStack, animation, tag);
    }
}
