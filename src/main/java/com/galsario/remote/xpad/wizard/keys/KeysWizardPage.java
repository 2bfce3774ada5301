/*
 * Builds a tabbed icon picker for a key button and writes the chosen icon into the widget being
 * edited. setupTabs creates three tabs (Icon, A-Z and 0-9/F1-F12), each with a GridView backed by
 * an IconGridAdapter, and registers this page as every grid's click listener. onItemClick records
 * the selection in the clicked grid's adapter, updates the preview image and stores the icon's
 * resource name in the widget. In edit mode, loadWidget derives the primary-key icon and a
 * composed foreground drawable from the widget, shows them in the preview, and lets each of the
 * six modifier rows read its state. Views are looked up in initContent, so initContent must run
 * before loadWidget and before any click handling. The special grid entry (resId -1) only has
 * something to show after loadWidget has built foregroundDrawable.
 */
package com.galsario.remote.xpad.wizard.keys;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.utils.ViewUtil;
import com.galsario.remote.xpad.BitmapSaver;
import com.galsario.remote.xpad.dialog.XpadWizardSubView;
import com.galsario.remote.xpad.editor.EditableButtonInfo;
import com.galsario.remote.xpad.key.KeyIcon;
import com.galsario.remote.xpad.profile.dao.EventCode;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeysWizardPage extends XpadWizardSubView implements AdapterView.OnItemClickListener {

    private static final Logger logger = LoggerFactory.getLogger("ST-XPad");

    /**
     * Holds the result of KeyIcon.iconFor for the widget's primary event. That value is passed to
     * setImageResource and getResName, so it is used as a drawable resource ID. It stays 0 until
     * an edit-mode load sets it.
     */
    private int primaryKeyCode;

    /**
     * Six modifier rows. Each is built with its left and right event codes, its left and right
     * drawables, and the view IDs of its image and concat elements. In edit mode loadWidget calls
     * load on every one of them.
     */
    private ModifierKey winKeyCombination;
    private ModifierKey macCombination;
    private ModifierKey optionCombination;
    private ModifierKey ctrlCombination;
    private ModifierKey shiftCombination;
    private ModifierKey altCombination;

    /**
     * Built only in edit mode by BitmapSaver.createDrawable and null before that. It is drawn for
     * the grid entry with resId -1 and is used as the preview's fallback image.
     */
    private Drawable foregroundDrawable;

    /**
     * Resource ID resolved from the widget's foreground-up name. loadWidget compares it with
     * primaryKeyCode to decide which image the preview shows.
     */
    private int foregroundKeyCode;

    // represent icon and primary key icon
    private ImageView representIcon;
    private ImageView buttonEventIcon;

    /**
     * Tab index order matches the order of gridViews, and the adapters compare against
     * getCurrentTab to decide which cell is highlighted.
     */
    private TabHost tabHost;

    /**
     * Tags that identify the tab specs passed to newTabSpec.
     */
    private final static String tabIconTag = "Icon";
    private final static String tabAlphabetTag = "Alphabet";
    private final static String tabNumberTag = "Number";
    private final static String tabFunctionTag = "Function";
    private final static String tabOthersTag = "Others";

    /**
     * One grid per added tab, in the order the tabs were added, so index i is the grid of tab i.
     * The tab-change listener depends on that alignment.
     */
    private List<GridView> gridViews;
    private int selectedTab = -1;

    public KeysWizardPage(View v, int nextType, OnNavigateListener onNavigateListener, Context context) {
        super(v, nextType, onNavigateListener, context);
    }

    @Override
    protected void initContent(Context context) {
        this.buttonMode = R.layout.xpad_wizard_keys_appearance_page;

        setupTabs(context);
        initKeyCombinations(context);
    }

    private void initKeyCombinations(Context context) {
        representIcon = (ImageView)view.findViewById(R.id.represent_icon_img);
        buttonEventIcon = (ImageView)view.findViewById(R.id.button_event_img);

        winKeyCombination = new ModifierKey(EventCode.KEYCODE_LEFT_WIN, EventCode.KEYCODE_LEFT_WIN, R.drawable.csg_icon_win, R.drawable.csg_icon_win, view, R.id.key_combination_win_img, R.id.key_combination_win_concat);
        macCombination = new ModifierKey(EventCode.KEYCODE_MAC, EventCode.KEYCODE_MAC, R.drawable.csg_icon_mac, R.drawable.csg_icon_mac, view, R.id.key_combination_cmd_img, R.id.key_combination_cmd_concat);
        optionCombination = new ModifierKey(EventCode.KEYCODE_OPTION, EventCode.KEYCODE_OPTION, R.drawable.csg_icon_opt, R.drawable.csg_icon_opt, view, R.id.key_combination_opt_img, R.id.key_combination_opt_concat);
        ctrlCombination = new ModifierKey(EventCode.KEYCODE_LEFT_CTRL, EventCode.KEYCODE_RIGHT_CTRL, R.drawable.csg_icon_ctrl_l, R.drawable.csg_icon_ctrl_r, view, R.id.key_combination_ctrl_img, R.id.key_combination_ctrl_concat);
        altCombination = new ModifierKey(EventCode.KEYCODE_LEFT_ALT, EventCode.KEYCODE_RIGHT_ALT, R.drawable.csg_icon_alt_l, R.drawable.csg_icon_alt_r, view, R.id.key_combination_alt_img, R.id.key_combination_alt_concat);
        shiftCombination = new ModifierKey(EventCode.KEYCODE_LEFT_SHIFT, EventCode.KEYCODE_RIGHT_SHIFT, R.drawable.csg_icon_shift_l, R.drawable.csg_icon_shift_r, view, R.id.key_combination_shift_img, R.id.key_combination_shift_concat);
    }

    /**
     * shared icon button function:
     *
     * positive resource ID is icon, the negative value -1 is primary key code.
     */
    private class IconItem {
        /**
         * Either a drawable resource ID or the -1 sentinel. getView and setRepresentIcon check for
         * -1 to draw foregroundDrawable instead of a resource.
         */
        public int resId;
        public IconItem(int resId) {
            this.resId = resId;
        }
    }

    /**
     * Renders IconItems as ImageViews and remembers a single selected position together with the
     * tab it was selected on. The resource argument passed to super is 0 because getView creates
     * every view itself and never inflates a layout.
     */
    private class IconGridAdapter extends ArrayAdapter<IconItem> {
        private int selectedPosition = -1;
        private int selectedTab = -1;

        public IconGridAdapter(Context context, int resource, List<IconItem> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView retImageView;
            // The grid recycles cells through convertView, so the tag is reset in both branches.
            // Otherwise a reused view would still carry the IconItem of its previous position, and
            // onItemClick, which reads the tag, would act on the wrong item.
            if (convertView == null) {
                retImageView = new ImageView(getContext());
                retImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                retImageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                // The selector background is what shows the activated state that is set below.
                retImageView.setBackgroundResource(R.drawable.gamepad_editor_widget_selector); // drawable selector for tab focused
                retImageView.setTag(this.getItem(position));    // keep the IconItem struct
            } else {
                retImageView = (ImageView)convertView;
                retImageView.setTag(this.getItem(position));    // keep the IconItem struct
            }

            IconItem item = this.getItem(position);
            // The -1 sentinel draws the drawable composed from the primary key; every other value
            // is treated as a resource ID.
            if (item.resId == -1) {
                retImageView.setImageDrawable(foregroundDrawable);
            } else {
                retImageView.setImageResource(item.resId);
            }

            // A cell is highlighted only if it is the selected position and its selection tab is
            // the tab now showing. For example, after setSelection(3, 1), position 3 is activated
            // only while getCurrentTab() returns 1.
            if (position != this.selectedPosition) {
                retImageView.setActivated(false);
            } else {
                retImageView.setActivated(this.selectedTab == tabHost.getCurrentTab());
            }
            return retImageView;
        }

        /**
         * notifyDataSetChanged makes the grid call getView again, which refreshes the activated
         * state of every cell.
         */
        public void setSelection(int index, int tabIndex) {
            this.selectedPosition = index;
            this.selectedTab = tabIndex;

            notifyDataSetChanged();
        }

        /**
         * Setting the position to -1 means no cell matches, so every cell is deactivated.
         * selectedTab is left as it was.
         */
        public void clearSelection() {
            this.selectedPosition = -1;
            notifyDataSetChanged();
        }
    }

    /**
     * Contents of the Icon tab in grid order. The first entry is the -1 sentinel, so position 0 of
     * this tab always shows the drawable composed from the widget's primary key.
     */
    private IconItem[] iconButtons = {
            new IconItem(-1), // means primary key code
            new IconItem(0),
            new IconItem(R.drawable.csg_icon_app_windows),
            new IconItem(R.drawable.csg_icon_arrow_down),
            new IconItem(R.drawable.csg_icon_arrow_left),
            new IconItem(R.drawable.csg_icon_arrow_right),
            new IconItem(R.drawable.csg_icon_arrow_up),
            new IconItem(R.drawable.csg_icon_bookmark),
            new IconItem(R.drawable.csg_icon_close),
            new IconItem(R.drawable.csg_icon_confirm),
            new IconItem(R.drawable.csg_icon_copy),
            new IconItem(R.drawable.csg_icon_cursor_change),
            new IconItem(R.drawable.csg_icon_cut),
            new IconItem(R.drawable.csg_icon_dashboard),
            new IconItem(R.drawable.csg_icon_dash),
            new IconItem(R.drawable.csg_icon_delete),
            new IconItem(R.drawable.csg_icon_email),
            new IconItem(R.drawable.csg_icon_eraser),
            new IconItem(R.drawable.csg_icon_finder),
            new IconItem(R.drawable.csg_icon_folder),
            new IconItem(R.drawable.csg_icon_full_screen),
            new IconItem(R.drawable.csg_icon_healing_potion),
            new IconItem(R.drawable.csg_icon_health_bar),
            new IconItem(R.drawable.csg_icon_help),
            new IconItem(R.drawable.csg_icon_hide_cursor),
            new IconItem(R.drawable.csg_icon_hold_position),
            new IconItem(R.drawable.csg_icon_home),
            new IconItem(R.drawable.csg_icon_info),
            new IconItem(R.drawable.csg_icon_inventory),
            new IconItem(R.drawable.csg_icon_jump),
            new IconItem(R.drawable.csg_icon_keyboard),
            new IconItem(R.drawable.csg_icon_long_pass),
            new IconItem(R.drawable.csg_icon_look_down),
            new IconItem(R.drawable.csg_icon_look_up),
            new IconItem(R.drawable.csg_icon_map),
            new IconItem(R.drawable.csg_icon_menu),
            new IconItem(R.drawable.csg_icon_mission_control),
            new IconItem(R.drawable.csg_icon_mouse),
            new IconItem(R.drawable.csg_icon_move_left_a_space),
            new IconItem(R.drawable.csg_icon_move_right_a_space),
            new IconItem(R.drawable.csg_icon_music),
            new IconItem(R.drawable.csg_icon_new_file),
            new IconItem(R.drawable.csg_icon_next),
            new IconItem(R.drawable.csg_icon_paste),
            new IconItem(R.drawable.csg_icon_pen),
            new IconItem(R.drawable.csg_icon_play_pause),
            new IconItem(R.drawable.csg_icon_previous),
            new IconItem(R.drawable.csg_icon_print),
            new IconItem(R.drawable.csg_icon_redo),
            new IconItem(R.drawable.csg_icon_refresh),
            new IconItem(R.drawable.csg_icon_save),
            new IconItem(R.drawable.csg_icon_search),
            new IconItem(R.drawable.csg_icon_select_all),
            new IconItem(R.drawable.csg_icon_shoot),
            new IconItem(R.drawable.csg_icon_short_pass),
            new IconItem(R.drawable.csg_icon_show_cursor),
            new IconItem(R.drawable.csg_icon_show_hide_annotations),
            new IconItem(R.drawable.csg_icon_skills),
            new IconItem(R.drawable.csg_icon_start),
            new IconItem(R.drawable.csg_icon_stop),
            new IconItem(R.drawable.csg_icon_switch_apps),
            new IconItem(R.drawable.csg_icon_throw_ball),
            new IconItem(R.drawable.csg_icon_town_portal),
            new IconItem(R.drawable.csg_icon_turn_left),
            new IconItem(R.drawable.csg_icon_turn_right),
            new IconItem(R.drawable.csg_icon_undo),
            new IconItem(R.drawable.csg_icon_user),
            new IconItem(R.drawable.csg_icon_volume_down),
            new IconItem(R.drawable.csg_icon_volume_up),
            new IconItem(R.drawable.csg_icon_zoom_in),
            new IconItem(R.drawable.csg_icon_zoom_out)
    };

    /**
     * Contents of the A-Z tab: 26 letter icons in order.
     */
    private IconItem[] alphabetButtons = {
            new IconItem(R.drawable.csg_icon_a),
            new IconItem(R.drawable.csg_icon_b),
            new IconItem(R.drawable.csg_icon_c),
            new IconItem(R.drawable.csg_icon_d),
            new IconItem(R.drawable.csg_icon_e),
            new IconItem(R.drawable.csg_icon_f),
            new IconItem(R.drawable.csg_icon_g),
            new IconItem(R.drawable.csg_icon_h),
            new IconItem(R.drawable.csg_icon_i),
            new IconItem(R.drawable.csg_icon_j),
            new IconItem(R.drawable.csg_icon_k),
            new IconItem(R.drawable.csg_icon_l),
            new IconItem(R.drawable.csg_icon_m),
            new IconItem(R.drawable.csg_icon_n),
            new IconItem(R.drawable.csg_icon_o),
            new IconItem(R.drawable.csg_icon_p),
            new IconItem(R.drawable.csg_icon_q),
            new IconItem(R.drawable.csg_icon_r),
            new IconItem(R.drawable.csg_icon_s),
            new IconItem(R.drawable.csg_icon_t),
            new IconItem(R.drawable.csg_icon_u),
            new IconItem(R.drawable.csg_icon_v),
            new IconItem(R.drawable.csg_icon_w),
            new IconItem(R.drawable.csg_icon_x),
            new IconItem(R.drawable.csg_icon_y),
            new IconItem(R.drawable.csg_icon_z)
    };

    /**
     * Numbers 0-9. Together with the function keys below they share one tab: the digits take
     * positions 0-9 and F1-F12 take positions 10-21.
     */
    private IconItem[] numberButtons = {
            new IconItem(R.drawable.csg_icon_0),
            new IconItem(R.drawable.csg_icon_1),
            new IconItem(R.drawable.csg_icon_2),
            new IconItem(R.drawable.csg_icon_3),
            new IconItem(R.drawable.csg_icon_4),
            new IconItem(R.drawable.csg_icon_5),
            new IconItem(R.drawable.csg_icon_6),
            new IconItem(R.drawable.csg_icon_7),
            new IconItem(R.drawable.csg_icon_8),
            new IconItem(R.drawable.csg_icon_9)
    };

    private IconItem[] functionButtons = {
            new IconItem(R.drawable.csg_icon_f1),
            new IconItem(R.drawable.csg_icon_f2),
            new IconItem(R.drawable.csg_icon_f3),
            new IconItem(R.drawable.csg_icon_f4),
            new IconItem(R.drawable.csg_icon_f5),
            new IconItem(R.drawable.csg_icon_f6),
            new IconItem(R.drawable.csg_icon_f7),
            new IconItem(R.drawable.csg_icon_f8),
            new IconItem(R.drawable.csg_icon_f9),
            new IconItem(R.drawable.csg_icon_f10),
            new IconItem(R.drawable.csg_icon_f11),
            new IconItem(R.drawable.csg_icon_f12)
    };

    private IconItem[] otherButtons = {
            new IconItem(R.drawable.csg_icon_alt_l),
            new IconItem(R.drawable.csg_icon_alt_r),
            new IconItem(R.drawable.csg_icon_backspace),
            new IconItem(R.drawable.csg_icon_caps_lock),
            new IconItem(R.drawable.csg_icon_ctrl_l),
            new IconItem(R.drawable.csg_icon_ctrl_r),
            new IconItem(R.drawable.csg_icon_del),
            new IconItem(R.drawable.csg_icon_end),
            new IconItem(R.drawable.csg_icon_enter),
            new IconItem(R.drawable.csg_icon_esc),
            new IconItem(R.drawable.csg_icon_home),
            new IconItem(R.drawable.csg_icon_insert),
            new IconItem(R.drawable.csg_icon_num_lock),
            new IconItem(R.drawable.csg_icon_pagedown),
            new IconItem(R.drawable.csg_icon_pageup),
            new IconItem(R.drawable.csg_icon_shift_l),
            new IconItem(R.drawable.csg_icon_shift_r),
            new IconItem(R.drawable.csg_icon_space),
            new IconItem(R.drawable.csg_icon_tab)
    };

    /**
     * Clears gridViews and adds the tabs in a fixed order of Icon, A-Z, then numbers with function
     * keys. Each tab's content ID is also the ID of its GridView. tabHost.setup() has to run
     * before any addTab, because this TabHost is found by ID rather than hosted by a TabActivity.
     */
    protected void setupTabs(Context context) {
        gridViews = new ArrayList<>();

        tabHost = (TabHost)view.findViewById(R.id.editor_key_button_tabhost);
        tabHost.setup();

        TabHost.TabSpec tabSpecByIcon = tabHost.newTabSpec(tabIconTag);
        tabSpecByIcon.setIndicator(context.getString(R.string.xpad_editor_add_dlg_tab_icon));
        tabSpecByIcon.setContent(R.id.editor_button_represent_tab_icon);
        tabHost.addTab(tabSpecByIcon);

        GridView gridView;
        IconGridAdapter adapter;

        // "Icon" tab
        gridView = (GridView) view.findViewById(R.id.editor_button_represent_tab_icon);
        // Every grid gets its own adapter instance, so each tab keeps its own selection state.
        adapter = new IconGridAdapter(context, 0, Arrays.asList(iconButtons));
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        gridViews.add(gridView);

        // A-Z tab
        TabHost.TabSpec tabSpecByA_Z = tabHost.newTabSpec(tabAlphabetTag);
        tabSpecByA_Z.setIndicator(context.getString(R.string.xpad_editor_add_dlg_tab_a_z));
        tabSpecByA_Z.setContent(R.id.editor_button_represent_tab_a_z);
        tabHost.addTab(tabSpecByA_Z);

        gridView = (GridView) view.findViewById(R.id.editor_button_represent_tab_a_z);
        adapter = new IconGridAdapter(context, 0, Arrays.asList(alphabetButtons));
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        gridViews.add(gridView);

        // 0-9 tab
        TabHost.TabSpec tabSpecBy0_9 = tabHost.newTabSpec(tabNumberTag);
        // The indicator joins the 0-9 label and the F1-F12 label with a slash.
        tabSpecBy0_9.setIndicator(context.getString(R.string.xpad_editor_add_dlg_tab_0_9) + "/" + context.getString(R.string.xpad_editor_add_dlg_tab_f1_f12));
        tabSpecBy0_9.setContent(R.id.editor_button_represent_tab_0_9_f1_f12);
        tabHost.addTab(tabSpecBy0_9);

        gridView = (GridView) view.findViewById(R.id.editor_button_represent_tab_0_9_f1_f12);
        // Arrays.asList returns fixed-size list views, so the two arrays are copied into a new
        // ArrayList to join them: 10 numbers plus 12 function keys gives 22 cells.
        List<IconItem> tempNumbers = Arrays.asList(numberButtons);
        List<IconItem> tempFunctions = Arrays.asList(functionButtons);
        List<IconItem> mixList =  new ArrayList<>();
        mixList.addAll(tempNumbers);
        mixList.addAll(tempFunctions);

        adapter = new IconGridAdapter(context, 0, mixList);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        gridViews.add(gridView);

        // Switching tabs clears the selection in every grid, so no highlight is carried over. The
        // loop runs to the tab widget's child count, which equals gridViews.size() because each
        // added tab got exactly one grid (3 here).
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String s) {
                // unfocused when changing tab
                for (int i = 0, end = tabHost.getTabWidget().getChildCount(); i < end; i++) {
                    IconGridAdapter adapter = (IconGridAdapter) gridViews.get(i).getAdapter();
                    adapter.clearSelection();
                }
            }
        });


        int height = 24; // dp
        // The height is given in dp, as the comment on the line above notes.
        ViewUtil.setTabWidgetHeight(tabHost, height);
    }

    @Override
    protected void loadWidget(WidgetInfo w, boolean isEdit) {
        // From here on the method reads the inherited widget field rather than w, so it depends on
        // the state that super.loadWidget leaves.
        super.loadWidget(w, isEdit);
        if(w == null) {
            // create mode
        } else {
            // edit mode
            try {
                // The widget's primary event code is mapped to its icon resource, and that icon is
                // shown as the button event image. The whole block sits inside a catch-all, so a
                // failure in it does not stop the modifier rows below from loading.
                primaryKeyCode = KeyIcon.iconFor(((EditableButtonInfo)widget).getPrimaryEvent().eCode);

                buttonEventIcon.setImageResource(primaryKeyCode);

                // The composed drawable built here is reused by the -1 grid entry and by the
                // preview.
                foregroundDrawable = BitmapSaver.createDrawable(primaryKeyCode, ((EditableButtonInfo)widget), view);

                // draw the represent icon on the button preview.
                foregroundKeyCode = helper.getResId(this.widget.getForegroundUp());
                // Chooses the preview image. When the foreground name resolves to a positive ID
                // equal to primaryKeyCode and a composed drawable exists, the composed drawable is
                // shown. Any other positive ID is shown as a plain resource. An unresolved name (0
                // or less) falls back to foregroundDrawable.
                if( foregroundKeyCode > 0) {
                    if( foregroundKeyCode == primaryKeyCode && null != foregroundDrawable) {
                        representIcon.setImageDrawable(foregroundDrawable);
                    } else {
                        representIcon.setImageResource(foregroundKeyCode);
                    }
                } else {
                    representIcon.setImageDrawable(foregroundDrawable);
                }

            } catch (Exception e) {

            }

            // Each modifier row reads its own state from the same EditableButtonInfo.
            winKeyCombination.load((EditableButtonInfo) widget);
            macCombination.load((EditableButtonInfo) widget);
            optionCombination.load((EditableButtonInfo) widget);
            ctrlCombination.load((EditableButtonInfo) widget);
            shiftCombination.load((EditableButtonInfo) widget);
            altCombination.load((EditableButtonInfo) widget);
        }
    }

    @Override
    protected WidgetInfo getWidget() {
        return super.getWidget();
    }


    @Override
    protected void onEnter() {
        // Replaces the dialog title with the select-icon text whenever this page is entered.
        TextView titleText = (TextView)view.findViewById(R.id.dialog_title);

        titleText.setText(view.getResources().getString(R.string.xpad_wizard_select_icon_edit));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        IconItem iconItem = (IconItem)view.getTag();
        IconGridAdapter gridAdapter = (IconGridAdapter)parent.getAdapter();

        // The current tab index is stored with the position, so the highlight only appears while
        // that tab is showing.
        gridAdapter.setSelection(position, tabHost.getCurrentTab());

        setRepresentIcon(iconItem.resId);
        applyIconSelection(iconItem);
    }

    /**
     * For -1 the preview shows foregroundDrawable, which is null in create mode and leaves the
     * preview empty. For any other value the current drawable is cleared before the resource is
     * set, so the previous image, possibly the composed one, is dropped.
     */
    private void setRepresentIcon(int resId) {
        if (-1 == resId) {
            representIcon.setImageDrawable(foregroundDrawable);
        } else {
            representIcon.setImageDrawable(null);
            representIcon.setImageResource(resId);
        }
    }

    /**
     * In create mode no widget exists yet, so one is created on the first pick. The widget stores
     * the icon by resource name, not by ID. The -1 sentinel is stored under the name of
     * primaryKeyCode, and flush is called after every change.
     */
    private void applyIconSelection(IconItem iconItem) {
        if(this.widget == null) {
            this.widget = new EditableButtonInfo();
        }

        EditableButtonInfo info = (EditableButtonInfo)widget;
        if (iconItem.resId == -1) {
            info.setForeground(helper.getResName(primaryKeyCode));
        } else {
            info.setForeground(helper.getResName(iconItem.resId));
        }
        info.flush();
    }

}
