/*
 * Lays the logged-in drawer menu out for short landscape screens. When the caller gives more than
 * seven items, or none, the rows go into a two-column grid; otherwise the parent's single vertical
 * list is used. loadViewData builds the row models, and each row is one eighth of the space under
 * the status bar and toolbar.
 */
package com.pelbetor.cordova.plugin.measurement.children.drawer_menu;

import android.os.Bundle;
import android.util.Log;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.utils.ResourcesUtils;
import com.pelbetor.cordova.plugin.logic.utils.ScreenUtils;
import com.pelbetor.cordova.plugin.measurement.children.drawer_menu.model_views.DrawerEmptyMenuModelView;
import com.pelbetor.cordova.plugin.measurement.children.drawer_menu.model_views.DrawerMenuModelView;
import com.pelbetor.cordova.plugin.measurement.children.drawer_menu.types.DrawerMenuType;

import java.util.ArrayList;

public class LoggedMenuLandViewController extends LoggedMenuViewController {

    /**
     * Null items leave the key out of the arguments, so onCreate keeps its empty list and the
     * default menu is shown.
     */
    public static LoggedMenuViewController newInstance(final ArrayList<DrawerMenuType> items) {
        LoggedMenuViewController fragment = new LoggedMenuLandViewController();
        Bundle args = new Bundle();
        if (items != null) {
            args.putSerializable(ARG_DRAWER_ITEMS, items);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void prepareView() {
        // Checks the argument list, not menuList. With an empty argument list the thirteen default
        // rows use the two-column grid.
        if (drawerMenuItems.isEmpty() || drawerMenuItems.size() > 7) {
            recyclerView.setHasFixedSize(true);
            GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
            recyclerView.setLayoutManager(manager);
            recyclerView.setAdapter(adapter);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
            // Fixes the grid width at 495 dp. The cast holds only while the RecyclerView's parent
            // is a RelativeLayout.
            params.width = ResourcesUtils.dpToPx(495.0F);
            recyclerView.setLayoutParams(params);
        } else {
            super.prepareView();
        }
    }

    @Override
    protected void loadViewData() {
        // Rows built on an earlier pass are kept, so a second call adds no duplicates;
        // onCreateView hands those rows to the new adapter.
        if (!menuList.isEmpty()) {
            return;
        }
        if (drawerMenuItems.isEmpty()) {
            // The grid fills left to right, so the entries are listed in pairs: MY_DATA beside
            // CUSTOMER_SUPPORT, ADD_USER beside GENERAL_CONDITIONS, and so on, with CHANGE_PIN
            // alone on the seventh row.
            menuList.add(new DrawerMenuModelView(getActivity(), this, DrawerMenuType.MY_DATA, getMenuHeight()));
            menuList.add(new DrawerMenuModelView(getActivity(), this, DrawerMenuType.CUSTOMER_SUPPORT, getMenuHeight()));
            menuList.add(new DrawerMenuModelView(getActivity(), this, DrawerMenuType.ADD_USER, getMenuHeight()));
            menuList.add(new DrawerMenuModelView(getActivity(), this, DrawerMenuType.GENERAL_CONDITIONS, getMenuHeight()));
            menuList.add(new DrawerMenuModelView(getActivity(), this, DrawerMenuType.SUBSCRIPTIONS, getMenuHeight()));
            menuList.add(new DrawerMenuModelView(getActivity(), this, DrawerMenuType.PRIVACY_POLICY, getMenuHeight()));
            menuList.add(new DrawerMenuModelView(getActivity(), this, DrawerMenuType.INVOICES, getMenuHeight()));
            menuList.add(new DrawerMenuModelView(getActivity(), this, DrawerMenuType.SYSTEM_INFO, getMenuHeight()));
            menuList.add(new DrawerMenuModelView(getActivity(), this, DrawerMenuType.PAYMENT_METHODS, getMenuHeight()));
            menuList.add(new DrawerMenuModelView(getActivity(), this, DrawerMenuType.TUTORIAL, getMenuHeight()));
            menuList.add(new DrawerMenuModelView(getActivity(), this, DrawerMenuType.PRIVATE_INSURANCE, getMenuHeight()));
            menuList.add(new DrawerMenuModelView(getActivity(), this, DrawerMenuType.CLOSE_SESSION, getMenuHeight()));
            menuList.add(new DrawerMenuModelView(getActivity(), this, DrawerMenuType.CHANGE_PIN, getMenuHeight()));
        } else if (drawerMenuItems.size() > 7) {
            // Row i holds item i on the left and item i + 7 on the right, giving seven rows. For
            // example, with 10 items, rows 0 to 2 pair items 0-7, 1-8 and 2-9, and rows 3 to 6 get
            // an empty right cell. Only indices 0 to 13 are placed.
            int numberOfRows = 7;
            for (int i = 0; i < numberOfRows; i++) {
                menuList.add(new DrawerMenuModelView(getActivity(), this, drawerMenuItems.get(i), getMenuHeight()));
                if (drawerMenuItems.size() > i + numberOfRows) {
                    menuList.add(new DrawerMenuModelView(getActivity(), this, drawerMenuItems.get(i + numberOfRows), getMenuHeight()));
                } else {
                    // The filler cell keeps the grid aligned, so the next left-hand item stays in
                    // the left column.
                    menuList.add(new DrawerEmptyMenuModelView(getActivity(), getMenuHeight()));
                }
            }

        } else {
            for (DrawerMenuType item : drawerMenuItems) {
                menuList.add(new DrawerMenuModelView(getActivity(), this, item, getMenuHeight()));
            }
        }

        setOptions(menuList);
    }

    @Override
    protected Integer getMenuHeight() {
        Log.i(LOG_TAG, "Altura: " + ScreenUtils.getHeight(getActivity()));
        // Eight rows share the space below the status bar and toolbar. With 840 px of space each
        // row gets 105 px, and integer division drops any remainder.
        return (ScreenUtils.getHeight(getActivity())
                - ScreenUtils.getStatusBarHeight(getActivity())
                - getActivity().getResources().getDimensionPixelSize(R.dimen.toolbar_height)) / 8;
    }
}
