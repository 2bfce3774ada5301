package com.galsario.remote.serverlist;

/**
 * Filter base class
 *
 * extend this object to create a custom filter object, set the enabled state
 * to 'true' or 'false', to activate it. The filters of the form of a
 * linked list, where you can chain an arbitrary number of filters together
 *
 * <ul>
 *    <li> (ChainedFilter -> ChainedFilter -> ChainedFilter -> ... )</li>
 *    <li>  create a filter, add it via observableListAdapter.setFilter(Filter)</li>
 *    <li>  then, any time you want an updated list, notify the adapter </li>
 *    <li>  the list is reloaded, and isExcluded(obj) is evaluated </li>
 *    <li>  objects that are excluded are left out of the list</li>
 * </ul>
 */
public abstract class ChainedFilter<T>
{
    private ChainedFilter<T> next = null;
    /**
     * Disabled by default. A disabled filter excludes nothing by itself but still asks the rest of
     * the chain.
     */
    private boolean enabled = false;

    public ChainedFilter()
    {}

    public ChainedFilter(ChainedFilter<T> next)
    {
        this.next = next;
    }

    public ChainedFilter(ChainedFilter<T> next, boolean isEnabled)
    {
        this.next = next;
        setEnabled(isEnabled);
    }

    public ChainedFilter(boolean isEnabled)
    {
        setEnabled(isEnabled);
    }

    /**
     * An object is excluded when this filter is enabled and matches, or when any later filter
     * excludes it. The walk stops at the first exclusion.
     */
    public boolean isExcluded(T obj)
    {
        boolean isExcluded =
            enabled && matches(obj);

        /* nest calls */
        return (isExcluded) ? true : (next != null) ? next.isExcluded(obj) : false;
    }

    public void setEnabled(boolean state)
    {
        enabled = state;
    }

    /**
     * Called only while this filter is enabled.
     */
    protected abstract boolean matches(T obj);
}
