/*
 * ArrayAdapter for a Spinner that keeps items in its own list, with each item supplying layouts,
 * view holders and binding for both the closed view and the drop-down rows. A recycled view is
 * reused only when the holder stored in its tag has the same layout id the item asks for;
 * otherwise a new holder and view are created and tagged. Every change except add with hasToNotify
 * false calls notifyDataSetChanged, refreshing the whole spinner.
 */
package com.pelbetor.cordova.plugin.logic.base.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.pelbetor.cordova.plugin.logic.base.viewholders.SpinnerBaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class MultiSpinnerAdapter extends ArrayAdapter<SpinnerModelViewItem> {

    /**
     * getItem and getCount read this list, not the list kept by ArrayAdapter itself.
     */
    private List<SpinnerModelViewItem> items = new ArrayList<>();

    public MultiSpinnerAdapter(Context context) {
        // The resource id -1 is never inflated, because getView and getDropDownView build their
        // views through the items.
        super(context, -1);
    }

    @Override
    public SpinnerModelViewItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SpinnerModelViewItem element = items.get(position);

        SpinnerBaseViewHolder viewHolder;
        // The tag is the holder set on an earlier call; with items of two layouts, a recycled view
        // of the wrong layout is replaced rather than bound.
        if (convertView == null ||
                element.getLayoutId() != ((SpinnerBaseViewHolder) convertView.getTag()).getLayoutId()) {
            viewHolder = element.onCreateViewHolder(parent);
            convertView = viewHolder.getView();
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SpinnerBaseViewHolder) convertView.getTag();
        }

        element.bind(viewHolder);

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        SpinnerModelViewItem element = items.get(position);

        SpinnerBaseViewHolder viewHolder;
        // The item's drop-down layout id is compared with the holder's id; it defaults to the
        // closed-view layout id.
        if (convertView != null &&
                element.getDropDownLayoutId() == ((SpinnerBaseViewHolder) convertView.getTag()).getLayoutId()) {
            viewHolder = (SpinnerBaseViewHolder) convertView.getTag();
        } else {
            viewHolder = element.onCreateDropDownViewHolder(parent);
            convertView = viewHolder.getView();
            convertView.setTag(viewHolder);
        }

        element.bindDropDown(viewHolder);

        return convertView;
    }

    @Override
    public void add(SpinnerModelViewItem element) {
        items.add(element);
        notifyDataSetChanged();
    }

    public void add(int position, SpinnerModelViewItem element) {
        items.add(position, element);
        notifyDataSetChanged();
    }

    /**
     * Passing false for hasToNotify lets the caller defer the refresh until several inserts are
     * done.
     */
    public <T extends SpinnerModelViewItem> void add(T element, int position, boolean hasToNotify) {
        items.add(position, element);
        if (hasToNotify) {
            notifyDataSetChanged();
        }
    }

    public <T extends SpinnerModelViewItem> void addAll(List<T> modelViewItems) {
        for (T modelViewItem : modelViewItems) {
            add(modelViewItem);
        }
    }

    /**
     * Items go to consecutive positions starting at pos, keeping their order.
     */
    public <T extends SpinnerModelViewItem> void addAll(List<T> modelViewItems, int pos) {
        for (T modelViewItem : modelViewItems) {
            add(modelViewItem, pos, true);
            pos++;
        }
    }

    @Override
    public void remove(SpinnerModelViewItem element) {
        int pos = items.indexOf(element);
        if (pos >= 0) {
            items.remove(pos);
            notifyDataSetChanged();
        }
    }

    /**
     * Follows the same rule as the recycler adapter: several items are removed only when the first
     * is present and the last is at or after it.
     */
    public void removeAll(ArrayList<SpinnerModelViewItem> modelViewItems) {

        if (modelViewItems.size() == 1) {
            int index = items.indexOf(modelViewItems.get(0));
            if (index >= 0) {
                items.remove(modelViewItems.get(0));
                notifyDataSetChanged();
            }
        } else if (modelViewItems.size() > 1) {

            int indexInit = items.indexOf(modelViewItems.get(0));
            int indexEnd = items.indexOf(modelViewItems.get(modelViewItems.size() - 1));

            if (indexInit >= 0 && indexEnd >= indexInit) {
                items.removeAll(modelViewItems);
                notifyDataSetChanged();
            }
        }
    }

    public void remove(int position) {
        items.remove(position);
        notifyDataSetChanged();
    }

    /**
     * An out-of-range pos throws from List.set.
     */
    public void update(SpinnerModelViewItem element, int pos) {
        items.set(pos, element);
        notifyDataSetChanged();
    }

    public void clean() {
        items.size();
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * The list is left unchanged; this only refreshes views for an item changed in place, and only
     * if it is present.
     */
    public void update(SpinnerModelViewItem element) {
        if (items.indexOf(element) >= 0) {
            notifyDataSetChanged();
        }
    }
}
