/*
 * Picks the logged-in drawer menu fragment from the space left under the status bar and toolbar.
 * In landscape with less than 500 dp of that space it returns the two-column landscape controller;
 * in every other case it returns the portrait one. Both receive the same item list.
 */
package com.pelbetor.cordova.plugin.measurement.children.drawer_menu;

import android.app.Activity;
import android.content.res.Configuration;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.utils.ResourcesUtils;
import com.pelbetor.cordova.plugin.logic.utils.ScreenUtils;
import com.pelbetor.cordova.plugin.measurement.children.drawer_menu.types.DrawerMenuType;

import java.util.ArrayList;

public class LoggedMenuFactory {

    public static LoggedMenuViewController getMenu(Activity targetActivitty, ArrayList<DrawerMenuType> items) {
        int height = ScreenUtils.getHeight(targetActivitty);
        int statusBar = ScreenUtils.getStatusBarHeight(targetActivitty);
        int bar = targetActivitty.getResources().getDimensionPixelSize(R.dimen.toolbar_height);
        // This is the menu space in pixels. For example, a 1080 px screen minus a 72 px status bar
        // minus a 168 px toolbar leaves 840 px.
        int cHeight = height - statusBar - bar;
        int cHeightDp = ResourcesUtils.pxToDp(cHeight);
        if (targetActivitty.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && cHeightDp < 500) {
            return LoggedMenuLandViewController.newInstance(items);
        }

        return LoggedMenuPortraitViewController.newInstance(items);
    }

}
