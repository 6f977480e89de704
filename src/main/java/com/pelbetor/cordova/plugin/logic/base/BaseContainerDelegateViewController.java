/*
 * Fragment base requiring loadViewData, with an optional empty prepareView hook.
 */
package com.pelbetor.cordova.plugin.logic.base;

import android.app.Fragment;

public abstract class BaseContainerDelegateViewController extends Fragment {
    protected abstract void loadViewData();
    protected void prepareView() {}
}
