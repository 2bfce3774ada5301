package com.galsario.remote.serverlist;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An abstract implementation of {@code BaseAdapter}, which synchronizes objects in a dynamic and
 * filtered list with a backing {@code DataSetObservable}.
 *
 * @param <T> the type of object in the list
 */
public abstract class ObservableListAdapter<T> extends BaseAdapter {
    /**
     * The log tag is shared with other classes, so output from this adapter is grouped under the
     * same tag as theirs.
     */
    private static final Logger LOG = LoggerFactory.getLogger("ST-Probe");

    // Objects
    private Context context;
    // The collection and list of items as they are used throughout this implementation is shown below
    //
    //            changes in the data object fires an event
    // [  <-  ] -------------------------------------------> [  \/  ]  // data source
    //     \                                                    \/
    //     /\ [ dataObserver ] ->  [ items list] <- getItem() <-\/
    //     /\                                                  \/
    //     ` ------- [ calls  `] <- notify*() <- [  Adapter  ] <-/ // view (listView)
    private ArrayList<T> items;
    private Collection<T> collection;
    private Comparator<? super T> comparator;
    private DataSetObservable observable;
    /**
     * Every change, from this adapter or any other holder of the observable, reaches the views
     * only through this observer, after the item list has been rebuilt.
     */
    private final DataSetObserver observer = new ChangeObserver();
    private ChainedFilter<T> filter;
    private final Object dataLock = new Object();
    private final Object filterLock = new Object();

    /**
     * Constructors
     */
    public ObservableListAdapter(Context context, Collection<T> data, DataSetObservable observable) {
        items = new ArrayList<T>();
        init(context, data, observable);
    }

    public ObservableListAdapter(Context context, T[] data, DataSetObservable observable) {
        items = new ArrayList<T>();
        // Arrays.asList returns a fixed-size list backed by the array, and onChanged later locks
        // on that list object.
        init(context, Arrays.asList(data), observable);
    }

    /**
     * Main constructor helper/worker
     *
     * @param data    the collection to wrap
     */
    private void init(Context context, Collection<T> data, DataSetObservable observable) {
        this.context = context;
        this.collection = data;
        this.observable = observable;

        observable.registerObserver(observer);
    }

    /**
     * Notifies the attached observers that the underlying data has
     * been changed and any View reflecting the data set should refresh
     * itself.
     */
    @Override
    public void notifyDataSetChanged() {
        // Views are not told directly. The observable calls ChangeObserver.onChanged, which
        // rebuilds items first and only then dispatches, so views never read the old list.
        observable.notifyChanged();
    }

    /**
     * Notifies the attached observers that the underlying data is no
     * longer valid or available. Once invoked this adapter is no longer
     * valid and should not report further data set changes.
     */
    @Override
    public void notifyDataSetInvalidated() {
        // Routed through the observable like changes, so ChangeObserver clears the items before
        // any view is told.
        observable.notifyInvalidated();
    }

    /**
     * The public notify methods are overridden to go back to the observable. Calling them from the
     * observer would re-enter onChanged without end, so views are told through super here.
     */
    private void dispatchDataSetChanged() {
        /** notify attached views via ultimate super class */
        super.notifyDataSetChanged();
    }

    private void dispatchDataSetInvalidated() {
        /** notify attached views via ultimate super class */
        super.notifyDataSetInvalidated();
    }

    /**
     * Watch for changes/updates to data sources
     */
    private class ChangeObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            ArrayList<T> tmp;
            /** retrieve data from data source */
            synchronized (collection) {
                // Copying under the source's own lock lets filtering and sorting work on a
                // snapshot while the source keeps changing.
                tmp = new ArrayList<T>(collection);
            }
            ChainedFilter<T> currentFilter;
            synchronized (filterLock) {
                // The filter is read once per rebuild, so a setFilter during a pass only takes
                // effect on the next change.
                currentFilter = filter;
            }
            /** apply filter */
            if (currentFilter == null) {
                items = tmp;
            } else {
                int count = tmp.size();
                ArrayList<T> filteredItems = new ArrayList<T>();
                for (int i = 0; i < count; i++) {
                    T curItem = tmp.get(i);
                    if (!currentFilter.isExcluded(curItem)) {
                        filteredItems.add(curItem);
                    }
                }
                items = filteredItems;
            }
            // An empty result is reported as invalidated rather than changed.
            if (items.size() > 0) {
                if (comparator != null) {
                    synchronized (dataLock) {
                        // The sort is in place on the fresh list. With no comparator, the source
                        // order is kept.
                        Collections.sort(items, comparator);
                    }
                }
                dispatchDataSetChanged();
            } else {
                dispatchDataSetInvalidated();
            }

            //notify any listeners of the change
            super.onChanged();
        }

        @Override
        public void onInvalidated() {
            /** clear the local list */
            synchronized (dataLock) {
                // Only the local copy is cleared; the source collection is left untouched.
                items.clear();
            }

            dispatchDataSetInvalidated();
            //notify any listeners of the change
            super.onInvalidated();
        }
    }

    /**
     * Setting a filter does not rebuild the list. Call notifyDataSetChanged or notifyIfNotEmpty
     * afterwards.
     */
    public void setFilter(ChainedFilter<T> filter) {
        /** local write */
        synchronized (filterLock) {
            this.filter = filter;
        }
    }

    /**
     * Notify listeners that the data source has changed
     */
    public void notifyIfNotEmpty() {
        // An empty source fires nothing, so the list shown stays as it was.
        if (collection.size() > 0) {
            /** backing list will be refreshed */
            observable.notifyChanged();
        }
    }

    /**
     * Sets a comparator for this object
     */
    public void setComparator(Comparator<? super T> comparator) {
        // Applies from the next rebuild; the current list is not re-sorted.
        this.comparator = comparator;
    }

    /************************************
     *
     * Implementation of BaseAdapter
     *
     ************************************/
    /**
     * @return context backing this object
     */
    public Context getContext2() {
        return context;
    }

    /**
     * Returns the index of the specified item
     */
    public int indexOf(T elem) {
        /** local read */
        return items.indexOf(elem);
    }

    /**
     * @return number of elements in the backing list
     */
    @Override
    public int getCount() {
        /** local read */
        return items.size();
    }

    /**
     * @return element at the specified position
     */
    @Override
    public T getItem(int position) {
        /** local read */
        return items.get(position);
    }

    /**
     * @return parameter passed in
     */
    @Override
    public long getItemId(int position) {
        /**
         * we don't have a key field (or a given concept of a key field)
         * so we will just return position
         */
        return position;
    }
}
