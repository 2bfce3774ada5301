package com.galsario.remote.preference.pad;

import android.app.Fragment;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.bean.IPPortPairBean;
import com.galsario.remote.preference.IpListAdapter;
import com.galsario.remote.preference.IpListView;

/**
 * The computers added by address: an "address[:port]" field with Add, and the list IpListView
 * keeps in the store (ServerListProbe probes these). A duplicate is refused.
 */
public class FragmentSpecifyIp extends Fragment {
    private IpListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ip_list_page, container, false);
        final EditText input = (EditText) view.findViewById(R.id.ip_input);
        listView = (IpListView) view.findViewById(R.id.ip_list);
        listView.initAdapter(new IpListAdapter.OnSizeChangeListener() {
            @Override
            public void onSizeChanged(int size) {
            }
        });
        listView.reload();
        view.findViewById(R.id.ip_add_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    return;
                }
                String host = text;
                int port = 6783;
                int colon = text.lastIndexOf(':');
                if (colon > 0) {
                    try {
                        port = Integer.parseInt(text.substring(colon + 1));
                        host = text.substring(0, colon);
                    } catch (NumberFormatException e) {
                        input.setError(getString(R.string.settings_header_specify_ip_hint));
                        return;
                    }
                }
                // The pair as the store's "addedip" row gives it.
                MatrixCursor row = new MatrixCursor(new String[] {"Address", "Port"});
                row.addRow(new Object[] {host, port});
                row.moveToFirst();
                if (listView.addIpPort(new IPPortPairBean(row))) {
                    input.setText("");
                } else {
                    Toast.makeText(getActivity(), R.string.settings_header_specify_ip_dup, Toast.LENGTH_SHORT).show();
                }
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        listView.stop();
        super.onDestroyView();
    }
}
