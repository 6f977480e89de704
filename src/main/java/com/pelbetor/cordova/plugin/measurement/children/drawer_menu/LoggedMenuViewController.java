/*
 * Shared base for the logged-in drawer menu fragment. It reads an optional list of menu types from
 * the fragment arguments, turns each type into a row model and feeds the rows to a RecyclerView
 * adapter. Subclasses supply the row height and may replace the layout manager or the row list. A
 * tapped row first closes the menu through the callback and then passes on the row's action
 * string. The adapter is created in onCreateView, so setOptions needs that step to have run.
 */
package com.pelbetor.cordova.plugin.measurement.children.drawer_menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.pelbetor.cordova.plugin.R;
import com.pelbetor.cordova.plugin.logic.base.BaseCallback;
import com.pelbetor.cordova.plugin.logic.base.BaseViewController;
import com.pelbetor.cordova.plugin.logic.base.adapters.MultiRecyclerViewAdapter;
import com.pelbetor.cordova.plugin.logic.base.adapters.RecyclerModelViewItem;
import com.pelbetor.cordova.plugin.logic.managers.LocaleManager;
import com.pelbetor.cordova.plugin.logic.managers.TimeManager;
import com.pelbetor.cordova.plugin.measurement.children.drawer_menu.model_views.DrawerMenuModelView;
import com.pelbetor.cordova.plugin.measurement.children.drawer_menu.types.DrawerMenuType;

import java.util.ArrayList;
import java.util.List;

public abstract class LoggedMenuViewController extends BaseViewController<LoggedMenuViewController.Callback> implements DrawerMenuModelView.Callback {

    /**
     * Bundle key under which newInstance stores the serializable item list.
     */
    public static final String ARG_DRAWER_ITEMS = "arg_drawer_items";
    @BindView(R.id.menu_drawer_container)
    protected View container;
    @BindView(R.id.menu_drawer_recyclerview)
    protected RecyclerView recyclerView;
    protected MultiRecyclerViewAdapter adapter;
    /**
     * Row models are built once by loadViewData and kept when the view is recreated, so a new
     * adapter can be refilled from them.
     */
    protected List<RecyclerModelViewItem> menuList = new ArrayList<>();
    /**
     * An empty list means none was passed, which selects the thirteen default rows.
     */
    protected ArrayList<DrawerMenuType> drawerMenuItems = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // For instances made by the subclasses' newInstance, getArguments() is never null, because
        // those methods always set a Bundle, even an empty one.
        if (getArguments().containsKey(ARG_DRAWER_ITEMS)) {
            this.drawerMenuItems = (ArrayList<DrawerMenuType>) getArguments().get(ARG_DRAWER_ITEMS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fresh adapter is made for each view and filled at once with any rows kept in menuList
        // from an earlier view.
        adapter = new MultiRecyclerViewAdapter(useCaseProvider, useCaseHandler, new TimeManager(getActivity(), new LocaleManager(getActivity())), managersProvider.getImageManager());
        setOptions(menuList);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void loadViewData() {
        if (!menuList.isEmpty()) {
            return;
        }
        // This is the default order for the single-column list. The landscape subclass lists the
        // same thirteen types in a pairwise order for its grid.
        if (drawerMenuItems.isEmpty()) {
            menuList.add(new DrawerMenuModelView(getActivity(), this, DrawerMenuType.MY_DATA, getMenuHeight()));
            menuList.add(new DrawerMenuModelView(getActivity(), this, DrawerMenuType.ADD_USER, getMenuHeight()));
            menuList.add(new DrawerMenuModelView(getActivity(), this, DrawerMenuType.SUBSCRIPTIONS, getMenuHeight()));
            menuList.add(new DrawerMenuModelView(getActivity(), this, DrawerMenuType.INVOICES, getMenuHeight()));
            menuList.add(new DrawerMenuModelView(getActivity(), this, DrawerMenuType.PAYMENT_METHODS, getMenuHeight()));
            menuList.add(new DrawerMenuModelView(getActivity(), this, DrawerMenuType.PRIVATE_INSURANCE, getMenuHeight()));
            menuList.add(new DrawerMenuModelView(getActivity(), this, DrawerMenuType.CHANGE_PIN, getMenuHeight()));
            menuList.add(new DrawerMenuModelView(getActivity(), this, DrawerMenuType.CUSTOMER_SUPPORT, getMenuHeight()));
            menuList.add(new DrawerMenuModelView(getActivity(), this, DrawerMenuType.GENERAL_CONDITIONS, getMenuHeight()));
            menuList.add(new DrawerMenuModelView(getActivity(), this, DrawerMenuType.PRIVACY_POLICY, getMenuHeight()));
            menuList.add(new DrawerMenuModelView(getActivity(), this, DrawerMenuType.SYSTEM_INFO, getMenuHeight()));
            menuList.add(new DrawerMenuModelView(getActivity(), this, DrawerMenuType.TUTORIAL, getMenuHeight()));
            menuList.add(new DrawerMenuModelView(getActivity(), this, DrawerMenuType.CLOSE_SESSION, getMenuHeight()));
        } else {
            // Rows follow the order of the given list, and each is sized by the subclass's
            // getMenuHeight.
            for (DrawerMenuType item : drawerMenuItems) {
                menuList.add(new DrawerMenuModelView(getActivity(), this, item, getMenuHeight()));
            }
        }

        setOptions(menuList);
    }

    @Override
    public void onItemSelected(DrawerMenuType drawerMenuType) {
        // The menu is closed first, then the action taken from the DrawerMenuType value is passed
        // on.
        callback.onToggleMenu();
        callback.onButtonClick(drawerMenuType.getAction());
    }

    public interface Callback extends BaseCallback {
        void onToggleMenu();

        void onButtonClick(String action);
    }

    @Override
    public int getContentView() {
        return R.layout.fragment_drawer_menu;
    }

    @Override
    public void prepareView() {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Hands the row models to the adapter. It is called from onCreateView and at the end of
     * loadViewData.
     */
    public void setOptions(List<RecyclerModelViewItem> options) {
        adapter.addAll(options);
    }

    /**
     * Height in pixels given to every row model. The portrait subclass uses one fourteenth of the
     * space under the bars and the landscape subclass one eighth.
     */
    protected abstract Integer getMenuHeight();
}
