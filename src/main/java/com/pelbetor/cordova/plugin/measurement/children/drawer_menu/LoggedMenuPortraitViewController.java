/*
 * Shows the logged-in drawer menu as a single vertical list. All row building and layout are
 * inherited from the parent, and each row is one fourteenth of the space under the status bar and
 * toolbar.
 */
package com.pelbetor.cordova.plugin.measurement.children.drawer_menu;

import android.content.res.Configuration;
import android.os.Bundle;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.utils.ScreenUtils;
import com.pelbetor.cordova.plugin.measurement.children.drawer_menu.types.DrawerMenuType;

import java.util.ArrayList;

public class LoggedMenuPortraitViewController extends LoggedMenuViewController {

    public static LoggedMenuViewController newInstance(final ArrayList<DrawerMenuType> items) {
        LoggedMenuViewController fragment = new LoggedMenuPortraitViewController();
        Bundle args = new Bundle();
        if (items != null) {
            args.putSerializable(ARG_DRAWER_ITEMS, items);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected Integer getMenuHeight() {
        int height;
        // The factory also returns this class in landscape when there is enough room, so outside
        // portrait the screen width is the base. With 840 px left after the bars, each row is 60
        // px.
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            height = ScreenUtils.getHeight(getActivity());
        } else {
            height = ScreenUtils.getWidth(getActivity());
        }
        return (height - ScreenUtils.getStatusBarHeight(getActivity()) - getActivity().getResources().getDimensionPixelSize(R.dimen.toolbar_height)) / 14;
    }
}
