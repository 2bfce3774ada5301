/*
 * Adapter that shows boolean preferences as rows with a title, an optional summary and a checkbox
 * read from the app's SharedPreferences. A row click toggles the bean and sets the checkbox with
 * this adapter attached as its listener. onCheckedChanged then saves the value and notifies the
 * change listener. The listener is detached straight afterwards, so checkbox updates made while
 * binding rows save nothing.
 */
package com.galsario.remote.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.bean.PreferenceBean;
import com.galsario.remote.utils.Common;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PreferenceListAdapter extends ArrayAdapter<PreferenceBean>
        implements AdapterView.OnItemClickListener,
        CompoundButton.OnCheckedChangeListener {
    private static final Logger logger = LoggerFactory.getLogger("ST-Main");
    private int itemLayoutRes;
    private SharedPreferences prefs;
    private LayoutInflater inflater;

    /**
     * Cached in the row's tag so recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView titleView;
        TextView summaryView;
        CheckBox checkBox;
    }

    public interface OnPreferenceChangedListener {
        public void onPreferenceChanged(String key, Object newValue);
    }

    private OnPreferenceChangedListener changeListener = null;

    public void setOnPreferenceChangedListener(OnPreferenceChangedListener listener) {
        this.changeListener = listener;
    }

    public PreferenceListAdapter(Context context, int itemLayoutRes, List<PreferenceBean> objects) {
        super(context, itemLayoutRes, objects);
        this.itemLayoutRes = itemLayoutRes;
        this.prefs = Common.getAppPreferences(getContext());
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        PreferenceBean pref = getItem(position);
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(itemLayoutRes, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.prefTitle);
            holder.summaryView = (TextView) convertView.findViewById(R.id.prefSummary);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.prefCheckbox);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The bean is stored on the checkbox so onCheckedChanged can find its key.
        holder.checkBox.setTag(pref);

        try {
            holder.titleView.setText(pref.mTitle);

            if(null!=holder.summaryView){
                holder.summaryView.setText(pref.mSummary);
            }

            // The stored value wins, with mDefValue as the fallback. mDefValue must be a Boolean;
            // otherwise the cast throws and the exception is caught below.
            Boolean value = prefs.getBoolean(pref.mPrefKey, (Boolean) pref.mDefValue);
            holder.checkBox.setChecked(value);

            // Not clickable, so taps reach the list's item click handler instead of the checkbox.
            holder.checkBox.setClickable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view,
            int cellId, long rowId) {
        // ArrayAdapter uses the position as the row id, so rowId serves as the position.
        int position = (int) rowId;
        try {

            PreferenceBean pref = getItem(position);
            if (pref != null) {

                // The checkbox is set from mDefValue after toggleChecked. Only if that changes its
                // state does the listener fire and save the value.
                pref.toggleChecked();
                ViewHolder viewHolder = (ViewHolder) view.getTag();
                viewHolder.checkBox.setOnCheckedChangeListener(this);
                viewHolder.checkBox.setChecked((Boolean) pref.mDefValue);
                viewHolder.checkBox.setOnCheckedChangeListener(null);

            }
        } catch (Exception e) {
            logger.error("PreferenceListAdapter:" + e.toString());
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        PreferenceBean pref = (PreferenceBean) buttonView.getTag();
        if (pref != null) {
            // commit writes synchronously, so the value is stored before the listener is told.
            prefs.edit().putBoolean(pref.mPrefKey, isChecked).commit();

            if (changeListener != null) {
                changeListener.onPreferenceChanged(pref.mPrefKey, isChecked);
            }
        }

    }

}
