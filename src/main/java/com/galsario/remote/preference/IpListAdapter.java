/*
 * List adapter for the user's added IP/port pairs. Each row shows the address and port with a
 * delete button. reload clears the list and refills it from a ServerStore opened for the current
 * username. addIpPort and confirmed deletes change both the list and the store. Every change posts
 * notifyRunnable on the adapter's Handler, which refreshes the list and reports the new count to
 * the size listener. stopServerList closes the store.
 */
package com.galsario.remote.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.bean.IPPortPairBean;
import com.galsario.remote.cloud2.FulongContext;
import com.galsario.remote.serverlist.ServerStore;

import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IpListAdapter extends ArrayAdapter<IPPortPairBean> {
    private static final Logger logger = LoggerFactory.getLogger("ST-View");
    /**
     * Created without a Looper argument, so it posts to the looper of the thread that builds the
     * adapter.
     */
    private final Handler handler = new Handler();
    private final ServerStore serverList = new ServerStore();
    /**
     * The same list passed to the superclass, so changes made here are what the adapter displays.
     */
    private List<IPPortPairBean> items;

    public IpListAdapter(Context context, int textViewResourceId,
                         List<IPPortPairBean> objects) {
        super(context, textViewResourceId, objects);
        this.items = objects;
    }

    public interface OnSizeChangeListener {
        void onSizeChanged(int size);
    }

    private OnSizeChangeListener sizeChangeListener = null;

    public void setOnSizeChangeListener(OnSizeChangeListener listener) {
        sizeChangeListener = listener;

    }

    /**
     * The list is cleared before the store is read. If getAddedIpList returns null, the list stays
     * empty and no notification is posted.
     */
    public void reload() {
        items.clear();

        FulongContext context = FulongContext.getInstance(getContext());

        // Opens the store for the current user on every reload.
        serverList.open(getContext(), context.getUsername());
        List<IPPortPairBean> ipList = serverList.getAddedIpList();
        if (null != ipList) {
            for (IPPortPairBean ip : ipList) {
                items.add(ip);
            }

            scheduleNotify();
        }
    }

    public void stopServerList() {
        serverList.close();
    }

    class IpItemView extends LinearLayout {
        private final TextView titleView;
        private final Button deleteButton;
        private IPPortPairBean bean;

        /**
         * The delete listener is bound once per view and reads the bean from the latest bind, so a
         * recycled row deletes the entry it currently shows.
         */
        public IpItemView(Context context) {
            super(context);

            View v = LayoutInflater.from(context).inflate(
                    R.layout.ip_list_items, null);
            this.titleView = (TextView) v.findViewById(R.id.ip_item_title);

            this.deleteButton = (Button) v.findViewById(R.id.advanced_del_btn);

            this.deleteButton.setOnClickListener(deleteClickListener);

            this.addView(v, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        public void bind(IpListAdapter adapter, IPPortPairBean bean) {
            this.bean = bean;
            String title = String.format(Locale.US, "[%s]:[%d]",
                    bean.getIPAddress(), bean.getPort());
            this.titleView.setText(title);
        }

        private OnClickListener deleteClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                        .setTitle(R.string.settings_header_specify_ip_delete_ip)
                        .setPositiveButton(
                                R.string.ok_button,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {

                                        // Removes the entry from the list and the store. The
                                        // posted notification runs later on the handler, after the
                                        // store call.
                                        items.remove(bean);
                                        scheduleNotify();
                                        serverList.removeAddedIp(
                                                bean.getIPAddress(),
                                                bean.getPort());
                                    }
                                })
                        .setNegativeButton(
                                R.string.cancel_button,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {

                                        dialog.dismiss();
                                    }
                                }).create();
                alertDialog.show();
            }
        };
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IpItemView v = null;
        // Recycled views are cast to IpItemView because this adapter creates every row it shows.
        if (convertView == null) {
            v = new IpItemView(getContext());
        } else
            v = (IpItemView) convertView;

        // A bind failure is logged, and the view is returned with whatever text it had before.
        try {
            IPPortPairBean item = getItem(position);
            v.bind(this, item);
        } catch (Exception e) {
            logger.error("bind failed", e);
        }

        return v;
    }


    public boolean addIpPort(final IPPortPairBean pair) {
        if (pair == null)
            return false;

        // A null pair or one matching an existing entry by isEqual returns false, and nothing is
        // saved.
        for (int i = 0; i < items.size(); i++) {
            IPPortPairBean item = items.get(i);
            if (item.isEqual(pair))
                return false;
        }

        // Saved to the store before the list changes.
        serverList.saveAddedIp(pair.getIPAddress(), pair.getPort());
        items.add(pair);
        scheduleNotify();

        return true;
    }

    /**
     * Posting defers notifyDataSetChanged and the size callback to the handler's thread, whichever
     * thread made the change.
     */
    private void scheduleNotify() {
        handler.post(notifyRunnable);
    }

    private Runnable notifyRunnable = new Runnable() {
        @Override
        public void run() {
            IpListAdapter.this.notifyDataSetChanged();

            if (null != sizeChangeListener) {
                sizeChangeListener.onSizeChanged(getCount());
            }
        }
    };
}
