/*
 * RecyclerView adapter over a list of mixed items, where each item supplies its own layout id,
 * view holder and binding. The layout id doubles as the view type: getItemViewType returns it, and
 * the first item added with a given id is kept as the factory that onCreateViewHolder delegates
 * to. Insert methods hand the shared use case, time and image dependencies to each item before
 * storing it. Each change calls the matching notify method so RecyclerView updates only the
 * affected rows.
 */
package com.pelbetor.cordova.plugin.logic.base.adapters;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelbetor.cordova.plugin.logic.base.viewholders.BaseViewHolder;
import com.pelbetor.cordova.plugin.logic.interfaces.ImageLoader;
import com.pelbetor.cordova.plugin.logic.managers.TimeManager;
import com.pelbetor.cordova.plugin.logic.use_cases.UseCaseProvider;
import com.pelbetor.cordova.plugin.logic.use_cases.base.UseCaseHandler;

import java.util.ArrayList;
import java.util.List;

public class MultiRecyclerViewAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    protected UseCaseHandler useCaseHandler;
    protected UseCaseProvider useCaseProvider;
    protected TimeManager timeManager;
    protected ImageLoader imageLoader;

    /**
     * Items in display order; duplicate checks use indexOf, so they rely on the items' equals.
     */
    private List<RecyclerModelViewItem> items = new ArrayList<>();
    /**
     * Maps a layout id to the first item registered with it. Only that item's onCreateViewHolder
     * runs for that view type, so items sharing a layout id must accept the holder it creates.
     * Entries are never removed, even when items are.
     */
    private SparseArray<RecyclerModelViewItem> adapterModelViewManager = new SparseArray<>();

    public MultiRecyclerViewAdapter(UseCaseProvider useCaseProvider, UseCaseHandler useCaseHandler, TimeManager timeManager, ImageLoader imageLoader) {
        this.useCaseHandler = useCaseHandler;
        this.useCaseProvider = useCaseProvider;
        this.timeManager = timeManager;
        this.imageLoader = imageLoader;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Position and total are refreshed on every bind so isFirst, isLast and isOdd match the
        // current row, e.g. index 4 of 5 items gives isLast true.
        items.get(position).setPosition(position).setTotal(items.size()).bind(holder);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the layout id from getItemViewType, so this finds the item that registered
        // that layout.
        return adapterModelViewManager.get(viewType).onCreateViewHolder(parent);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getLayoutId();
    }

    public boolean contains(RecyclerModelViewItem modelViewItem) {
        return items.indexOf(modelViewItem) >= 0;
    }

    public void add(RecyclerModelViewItem modelViewItem) {
        // Dependencies are set even when the item is already present and the insert is skipped.
        modelViewItem.setDependencies(useCaseProvider, useCaseHandler, timeManager, imageLoader);
        if (items.indexOf(modelViewItem) < 0) {
            items.add(modelViewItem);
            if (adapterModelViewManager.get(modelViewItem.getLayoutId()) == null) {
                adapterModelViewManager.put(modelViewItem.getLayoutId(), modelViewItem);
            }
            // The appended item sits at the last index, size minus one.
            notifyItemInserted(items.size() - 1);
        }
    }

    public void add(int position, RecyclerModelViewItem modelViewItem) {
        modelViewItem.setDependencies(useCaseProvider, useCaseHandler, timeManager, imageLoader);
        if (items.indexOf(modelViewItem) < 0) {
            items.add(position, modelViewItem);
            if (adapterModelViewManager.get(modelViewItem.getLayoutId()) == null) {
                adapterModelViewManager.put(modelViewItem.getLayoutId(), modelViewItem);
            }
            notifyItemInserted(position);
        }
    }

    /**
     * Unlike the other inserts this one does not check for duplicates; passing false for
     * hasToNotify lets the caller batch several inserts and notify once itself.
     */
    public <T extends RecyclerModelViewItem> void add(T modelViewItem, int position, boolean hasToNotify) {
        modelViewItem.setDependencies(useCaseProvider, useCaseHandler, timeManager, imageLoader);
        items.add(position, modelViewItem);
        if (adapterModelViewManager.get(modelViewItem.getLayoutId()) == null) {
            adapterModelViewManager.put(modelViewItem.getLayoutId(), modelViewItem);
        }
        if (hasToNotify) {
            notifyItemInserted(position);
        }
    }

    public <T extends RecyclerModelViewItem> void addAll(List<T> modelViewItems) {
        for (T modelViewItem : modelViewItems) {
            add(modelViewItem);
        }
    }

    /**
     * Each item goes to the next position, so order is kept: inserting [a, b] at 3 puts a at 3 and
     * b at 4.
     */
    public <T extends RecyclerModelViewItem> void addAll(List<T> modelViewItems, int pos) {
        for (T modelViewItem : modelViewItems) {
            add(modelViewItem, pos, true);
            pos++;
        }
    }

    public void remove(RecyclerModelViewItem modelViewItem) {
        int pos = items.indexOf(modelViewItem);
        if (pos >= 0) {
            items.remove(pos);
            notifyItemRemoved(pos);
        }
    }

    /**
     * With several items, removal happens only when the first is present and the last is found at
     * or after it. The notified range starts at the first item's old index and spans the list
     * size, e.g. items at 2 to 4 give notifyItemRangeRemoved(2, 3).
     */
    public void removeAll(ArrayList<RecyclerModelViewItem> modelViewItems) {

        if (modelViewItems.size() == 1) {
            int index = items.indexOf(modelViewItems.get(0));
            if (index >= 0) {
                items.remove(modelViewItems.get(0));
                notifyItemRemoved(index);
            }
        } else if (modelViewItems.size() > 1) {

            int indexInit = items.indexOf(modelViewItems.get(0));
            int indexEnd = items.indexOf(modelViewItems.get(modelViewItems.size() - 1));

            if (indexInit >= 0 && indexEnd >= indexInit) {
                items.removeAll(modelViewItems);
                notifyItemRangeRemoved(indexInit, modelViewItems.size());
            }
        }
    }

    /**
     * An out-of-range position throws IndexOutOfBoundsException from List.remove before any
     * notification.
     */
    public void remove(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    public void clean() {
        // The size is read before clearing, since afterwards it would be zero.
        int size = items.size();
        items.clear();
        notifyItemRangeRemoved(0, size);
    }

    public <T extends RecyclerModelViewItem> void update(T modelViewItem) {
        // indexOf gives -1 for an absent item, which routes it to add.
        update(modelViewItem, items.indexOf(modelViewItem));
    }

    public <T extends RecyclerModelViewItem> void update(T modelViewItem, int pos) {
        if (pos >= 0) {
            items.set(pos, modelViewItem);
            notifyItemChanged(pos);
        } else {
            add(modelViewItem);
        }
    }

    /**
     * Like update, but it also injects dependencies and registers the layout id before
     * overwriting, so an item with a new layout can take an existing slot.
     */
    public <T extends RecyclerModelViewItem> void replace(T modelViewItem, int pos) {
        modelViewItem.setDependencies(useCaseProvider, useCaseHandler, timeManager, imageLoader);
        if (adapterModelViewManager.get(modelViewItem.getLayoutId()) == null) {
            adapterModelViewManager.put(modelViewItem.getLayoutId(), modelViewItem);
        }
        if (pos >= 0) {
            items.set(pos, modelViewItem);
            notifyItemChanged(pos);
        } else {
            add(modelViewItem);
        }
    }
}
