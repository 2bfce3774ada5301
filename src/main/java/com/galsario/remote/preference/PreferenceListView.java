/*
 * A ListView that builds a PreferenceListAdapter for the given beans and uses it as both the
 * adapter and the item-click handler. The row layout defaults to settings_general_list_item.
 * setListItemRes must be called before setPreferences, since the layout is read only when the
 * adapter is built.
 */
package com.galsario.remote.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.bean.PreferenceBean;

import java.util.List;

public class PreferenceListView extends ListView {
    private int listItemRes = R.layout.settings_general_list_item;

    public PreferenceListView(Context context) {
        super(context);
    }

    public PreferenceListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreferenceListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setListItemRes(int res) {
        this.listItemRes = res;
    }

    public void setPreferences(List<PreferenceBean> beans,
            PreferenceListAdapter.OnPreferenceChangedListener listener) {
        PreferenceListAdapter adapter = new PreferenceListAdapter(getContext(),
                listItemRes, beans);
        this.setAdapter(adapter);

        // Row clicks go to the adapter, which toggles and saves the preference.
        this.setOnItemClickListener(adapter);

        adapter.setOnPreferenceChangedListener(listener);
    }
}
