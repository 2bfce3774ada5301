/*
 * Dialog for choosing the key icon assigned to a joystick mapping slot. onCreate loads a tab host
 * with four grids of KeyIcon images: letters, digits, function keys, and arrow keys under Others.
 * Each grid uses this dialog as its click listener. Tapping an icon passes mappingIndex and the
 * icon to the listener and closes the dialog, while the cancel button closes it without a choice.
 * Callers set a non-zero index with setMappingIndex first, because index 0 suppresses the
 * callback.
 */
package com.galsario.remote.xpad.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TabHost;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.utils.ViewUtil;
import com.galsario.remote.xpad.editor.EditableButtonInfo;
import com.galsario.remote.xpad.key.KeyIcon;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XpadJoystickKeyMapDialog
        extends AlertDialog
        implements android.widget.AdapterView.OnItemClickListener {
    private static final Logger logger = LoggerFactory.getLogger("ST-XPad");

    /**
     * Tags for the four tab specs; each must differ so the tab host can tell the tabs apart.
     */
    private static final String tabAlphabet = "Alphabet";
    private static final String tabNumber = "Number";
    private static final String tabFunction = "Function";
    private static final String tabOthers = "Others";
    private View contentView;
    private TabHost tabHost;
    /**
     * Shows each KeyIcon as an image and stores the icon in the view's tag, which onItemClick
     * reads back.
     */
    private class KeyImageAdapter
            extends ArrayAdapter<KeyIcon> {
        public KeyImageAdapter(Context context, int resource,
                               List<KeyIcon> objects) {
            super(context, resource, objects);
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            // A new view gets its scale type and layout params once; a recycled one only has its
            // image, tag and background refreshed.
            if (convertView == null) {
                imageView = new ImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setLayoutParams(new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                imageView.setBackgroundResource(R.drawable.std_gp_bg_released);
                imageView.setImageResource(getItem(position).iconRes);
                imageView.setTag(getItem(position));
                // the joystick nub is shown without a background
                if (getItem(position).iconRes == R.drawable.csg_joystick_nub) {
                    imageView.setBackgroundResource(0);
                }
            } else {
                imageView = (ImageView) convertView;
                imageView.setImageResource(getItem(position).iconRes);
                imageView.setTag(getItem(position));
                // The background is set on every bind, since a recycled view may have come from
                // the nub with its background cleared.
                imageView.setBackgroundResource(getItem(position).iconRes == R.drawable.csg_joystick_nub
                        ? 0 : R.drawable.std_gp_bg_released);
            }

            return imageView;
        }
    }

    public interface OnMappingConfigListener {
        void onMappingConfigured(int mappingIndex, KeyIcon keyIcon);
    }

    /**
     * May be null, in which case clicks only dismiss.
     */
    protected OnMappingConfigListener mappingListener;
    /**
     * Stays 0 until setMappingIndex is called; 0 means no callback.
     */
    private int mappingIndex = 0;

    public XpadJoystickKeyMapDialog(Context context, OnMappingConfigListener listener) {
        super(context, R.style.ThemeLightDialog);
        mappingListener = listener;
    }

    public void setMappingIndex(int mappingIndex) {
        this.mappingIndex = mappingIndex;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xpad_wizard_joystick_frame);
        // The tab host in this layout is the view every grid and tab is looked up from.
        contentView = findViewById(R.id.editor_key_button_tabhost);
        setCanceledOnTouchOutside(true);
        setupTabs();
    }

    private void setupTabs() {
        tabHost = (TabHost) contentView
                .findViewById(R.id.editor_key_button_tabhost);
        // setup must run before addTab when the TabHost is found by id rather than hosted by a
        // TabActivity.
        tabHost.setup();
        tabHost.addTab(tabHost.newTabSpec(tabAlphabet).setIndicator(
                getContext().getString(R.string.xpad_editor_add_dlg_tab_a_z))
                .setContent(R.id.editor_button_add_tab_a_z));
        GridView gv = (GridView) contentView.findViewById(R.id.editor_button_add_tab_a_z);
        // Resource 0 is unused because getView builds its own ImageView.
        gv.setAdapter(new KeyImageAdapter(getContext(), 0, Arrays.asList(KeyIcon.KEYS_LETTERS)));
        gv.setOnItemClickListener(this);

        tabHost.addTab(tabHost
                .newTabSpec(tabNumber)
                .setIndicator(
                        getContext().getString(R.string.xpad_editor_add_dlg_tab_0_9))
                .setContent(R.id.editor_button_add_tab_0_9));
        gv = (GridView) contentView.findViewById(R.id.editor_button_add_tab_0_9);
        gv.setAdapter(new KeyImageAdapter(getContext(), 0, Arrays.asList(KeyIcon.KEYS_DIGITS)));
        gv.setOnItemClickListener(this);

        tabHost.addTab(tabHost.newTabSpec(tabFunction).setIndicator(
                getContext().getString(R.string.xpad_editor_add_dlg_tab_f1_f12))
                .setContent(R.id.editor_button_add_tab_f1_f12));
        gv = (GridView) contentView.findViewById(R.id.editor_button_add_tab_f1_f12);
        gv.setAdapter(new KeyImageAdapter(getContext(), 0, Arrays.asList(KeyIcon.KEYS_FUNCTION)));
        gv.setOnItemClickListener(this);

        tabHost.addTab(tabHost.newTabSpec(tabOthers).setIndicator(
                getContext().getString(R.string.xpad_editor_add_dlg_tab_others))
                .setContent(R.id.editor_button_add_tab_others));
        gv = (GridView) contentView.findViewById(R.id.editor_button_add_tab_others);
        // The Others tab holds the arrow keys.
        gv.setAdapter(new KeyImageAdapter(getContext(), 0, Arrays.asList(KeyIcon.KEYS_ARROWS)));
        gv.setOnItemClickListener(this);
        ((Button) findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ViewUtil.setTabTextSize(tabHost, 24.0F);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The icon comes from the tag set in getView, not from position.
        KeyIcon item = (KeyIcon) view.getTag();
        // The dialog closes on every tap, even when no callback is made.
        if ((mappingListener != null) && (mappingIndex != 0)) {
            mappingListener.onMappingConfigured(mappingIndex, item);
        }
        dismiss();
    }

    public void applyButtonInfo(EditableButtonInfo button) {
    }
}
