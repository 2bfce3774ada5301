/*
 * A ListView that owns an IpListAdapter over an empty Vector and forwards reload, stop and add
 * calls to it. initAdapter must be called first, since the forwarding methods use the adapter with
 * no null check.
 */
package com.galsario.remote.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.bean.IPPortPairBean;

import java.util.Vector;

public class IpListView extends ListView {
    private IpListAdapter adapter;

    public IpListView(Context context) {
        super(context);
    }

    public IpListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IpListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void initAdapter(IpListAdapter.OnSizeChangeListener listener) {
        adapter = new IpListAdapter(getContext(), R.layout.ip_list_items,
                new Vector<IPPortPairBean>());
        adapter.setOnSizeChangeListener(listener);
        this.setAdapter(adapter);
    }

    public void reload() {
        adapter.reload();
    }

    public void stop() {
        adapter.stopServerList();
    }

    public boolean addIpPort(final IPPortPairBean pair) {
        return adapter.addIpPort(pair);
    }
}
