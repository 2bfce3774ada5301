/*
 * Runs one wizard page where the user builds a key combination: one main key picked from a tabbed
 * grid, plus modifier keys picked from a Windows-style row or a Mac-style row. Touches on the
 * modifier icons go through onTouch into a shared GestureDetector. A tap toggles a modifier, and a
 * long press on a Windows Ctrl, Shift or Alt key opens a dialog that picks the left or right side.
 * A grid click writes the main key into the inherited widget right away. Modifier and system state
 * live only in the views until getWidget calls commitEdits, which copies them into the
 * EditableButtonInfo. loadWidget goes the other way and restores the views from an existing
 * widget.
 */
package com.galsario.remote.xpad.wizard.keys;

import android.content.Context;
import android.content.DialogInterface;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.utils.ViewUtil;
import com.galsario.remote.xpad.BitmapSaver;
import com.galsario.remote.xpad.dialog.XpadCombinationKeyMapDialog;
import com.galsario.remote.xpad.dialog.XpadWizardSubView;
import com.galsario.remote.xpad.editor.EditableButtonInfo;
import com.galsario.remote.xpad.key.KeyIcon;
import com.galsario.remote.xpad.profile.dao.ActionInfo;
import com.galsario.remote.xpad.profile.dao.EventCode;
import com.galsario.remote.xpad.profile.dao.LayoutGravity;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Extends the wizard sub-view and is itself the touch listener for every modifier icon and the
 * click listener for all three key grids.
 */
public class XpadWizardKeysChooseCombination extends XpadWizardSubView implements
        View.OnTouchListener, AdapterView.OnItemClickListener {
    private static final Logger LOG = LoggerFactory.getLogger("ST-XPad");
    private ImageView macButton;
    private ImageView winButton;
    private GestureDetector gestureDetector;

    private LinearLayout winKeysLayout;
    private LinearLayout macKeysLayout;
    /**
     * Both arrays hold four views each. The same index means the matching key in each row
     * (meta/Cmd, Ctrl, Shift, Alt/Opt), and showMacKeys and showWinKeys rely on that when they
     * copy state between the rows.
     */
    private ImageView[] winKeyViews;
    private ImageView[] macKeyViews;

    private ImageView eventImage;
    private TabHost tabHost;
    /**
     * Grids are stored in the order their tabs are added, so gridViews.get(i) is the grid shown by
     * tab i.
     */
    private List<GridView> gridViews;
    private static final String TAB_NUMBER = "Number";
    private static final String TAB_ALPHABET = "Alphabet";
    private static final String TAB_FUNCTION = "Function";
    private static final String TAB_OTHERS = "Others";

    public XpadWizardKeysChooseCombination(View parent, int step, OnNavigateListener listener,
            Context context) {
        super(parent, step, listener, context);
    }

    /**
     * Sets the layout resource field on the base class, then builds the tabs and binds the
     * modifier views.
     */
    @Override
    protected void initContent(Context context) {
        buttonMode = R.layout.xpad_wizard_keys_icon_page;
        initTabs(context);
        bindViews(context);
    }

    /**
     * Gets the modifier views and row switches from the inflated view and shows one row by
     * default. It also creates the gesture detector that turns raw touches from onTouch into taps
     * and long presses.
     */
    private void bindViews(Context context) {
        eventImage = (ImageView) view.findViewById(R.id.button_event_img);

        macKeysLayout = (LinearLayout) view.findViewById(R.id.key_combonation_mac_keys);
        winKeysLayout = (LinearLayout) view.findViewById(R.id.key_combonation_win_keys);

        winButton = (ImageView) view.findViewById(R.id.win_button);
        macButton = (ImageView) view.findViewById(R.id.mac_button);
        macKeyViews = new ImageView[4];
        winKeyViews = new ImageView[4];
        macKeyViews[0] = (ImageView) view.findViewById(R.id.key_mac);
        macKeyViews[1] = (ImageView) view.findViewById(R.id.key_mac_ctrl);
        macKeyViews[2] = (ImageView) view.findViewById(R.id.key_mac_shift);
        macKeyViews[3] = (ImageView) view.findViewById(R.id.key_mac_opt);
        winKeyViews[0] = (ImageView) view.findViewById(R.id.key_win);
        winKeyViews[1] = (ImageView) view.findViewById(R.id.key_win_ctrl);
        winKeyViews[2] = (ImageView) view.findViewById(R.id.key_win_shift);
        winKeyViews[3] = (ImageView) view.findViewById(R.id.key_win_alt);

        // Every key in both rows shares this instance as its touch listener, so a single
        // GestureDetector serves all eight keys.
        for (int i = 0; i < 4; i++) {
            macKeyViews[i].setOnTouchListener(this);
            winKeyViews[i].setOnTouchListener(this);
        }
        // The row switches act on any touch event, not just a tap, and consume it.
        winButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showWinKeys();
                return true;
            }
        });
        macButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showMacKeys();
                return true;
            }
        });
        // A stepLimit of 3 starts on the Mac row and any other value starts on the Windows row;
        // refreshFromInfo may switch rows again later from the stored system value.
        if (3 == stepLimit) {
            showMacKeys();
        } else {
            showWinKeys();
        }
        gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent event) {
                // the event source carries the id of the touched key view
                int id = event.getSource();
                ImageView iv = (ImageView) XpadWizardKeysChooseCombination.this.view
                        .findViewById(id);
                // A tap toggles the key. When it turns on, a missing tag is set to Boolean true
                // (left side), so updateModifier can later read the tag as a Boolean.
                iv.setActivated(!iv.isActivated());
                if (iv.isActivated()) {
                    boolean left = true;
                    if (null != iv.getTag()) {
                        left = (Boolean) iv.getTag();
                    }
                    iv.setTag((left));
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent event) {
                int id = event.getSource();
                ImageView iv = (ImageView) XpadWizardKeysChooseCombination.this.view
                        .findViewById(id);
                iv.setActivated(true);

                if (winButton.isActivated()) {
                    switch (id) {
                        case R.id.key_win_ctrl:
                        case R.id.key_win_shift:
                        case R.id.key_win_alt:
                            boolean left = true;
                            if (null != iv.getTag()) {
                                left = (Boolean) iv.getTag();
                            }
                            // The dialog gets the side currently stored in the tag, or left if
                            // none has been chosen yet.
                            XpadCombinationKeyMapDialog dialog = new XpadCombinationKeyMapDialog(
                                    context, iv.getId(), left);
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    boolean selected = ((XpadCombinationKeyMapDialog) dialogInterface)
                                            .isLeftSelected();
                                    int viewId = ((XpadCombinationKeyMapDialog) dialogInterface).modifierKeyId;

                                    ImageView iv = (ImageView) XpadWizardKeysChooseCombination.this.view
                                            .findViewById(viewId);
                                    updateSideImage(iv, selected);
                                }
                            });
                            dialog.show();
                            break;
                    }
                }
            }
        });
    }

    /**
     * Shows the Mac row and marks its switch active. It then copies each Windows key's on/off
     * state to the Mac key at the same index, so for example an active Windows Alt shows up as an
     * active Option. The side tags are not copied.
     */
    private void showMacKeys() {
        macKeysLayout.setVisibility(View.VISIBLE);
        winKeysLayout.setVisibility(View.GONE);
        winButton.setActivated(false);
        macButton.setActivated(true);
        for (int i = 0; i < 4; i++) {
            macKeyViews[i].setActivated(winKeyViews[i].isActivated());
        }
    }

    /**
     * Mirror of showMacKeys: shows the Windows row and copies the on/off state of each Mac key to
     * the Windows key at the same index.
     */
    private void showWinKeys() {
        macKeysLayout.setVisibility(View.GONE);
        winKeysLayout.setVisibility(View.VISIBLE);
        winButton.setActivated(true);
        macButton.setActivated(false);
        for (int i = 0; i < 4; i++) {
            winKeyViews[i].setActivated(macKeyViews[i].isActivated());
        }
    }

    /**
     * Builds one ModifierKey for each Windows key, pairing left and right event codes and icons
     * with the key view and a second view id, then binds each one to the current widget. The cast
     * means widget must already be an EditableButtonInfo.
     */
    private void applyWinModifiers() {
        ModifierKey winKey = new ModifierKey(EventCode.KEYCODE_LEFT_WIN, EventCode.KEYCODE_RIGHT_WIN,
                R.drawable.csg_icon_win, R.drawable.csg_icon_win, view, R.id.key_win, R.id.key_combination_win_concat);

        ModifierKey ctrlKey = new ModifierKey(EventCode.KEYCODE_LEFT_CTRL, EventCode.KEYCODE_RIGHT_CTRL,
                R.drawable.csg_icon_ctrl_l, R.drawable.csg_icon_ctrl_r, view, R.id.key_win_ctrl, R.id.key_combination_ctrl_concat);

        ModifierKey shiftKey = new ModifierKey(EventCode.KEYCODE_LEFT_SHIFT, EventCode.KEYCODE_RIGHT_SHIFT,
                R.drawable.csg_icon_shift_l, R.drawable.csg_icon_shift_r, view, R.id.key_win_shift, R.id.key_combination_shift_concat);

        ModifierKey altKey = new ModifierKey(EventCode.KEYCODE_LEFT_ALT, EventCode.KEYCODE_RIGHT_ALT,
                R.drawable.csg_icon_alt_l, R.drawable.csg_icon_alt_r, view, R.id.key_win_alt, R.id.key_combination_alt_concat);

        winKey.bind((EditableButtonInfo) widget);
        ctrlKey.bind((EditableButtonInfo) widget);
        shiftKey.bind((EditableButtonInfo) widget);
        altKey.bind((EditableButtonInfo) widget);
    }

    /**
     * Same as applyWinModifiers for the Mac row. Cmd and Option pass the same code and icon for
     * both sides, and Ctrl and Shift use one Mac icon for both sides.
     */
    private void applyMacModifiers() {
        ModifierKey macKey = new ModifierKey(EventCode.KEYCODE_MAC, EventCode.KEYCODE_MAC,
                R.drawable.csg_icon_mac, R.drawable.csg_icon_mac, view, R.id.key_mac, R.id.key_combination_cmd_concat);

        ModifierKey ctrlKey = new ModifierKey(EventCode.KEYCODE_LEFT_CTRL, EventCode.KEYCODE_RIGHT_CTRL,
                R.drawable.csg_icon_ctrl_mac, R.drawable.csg_icon_ctrl_mac, view, R.id.key_mac_ctrl, R.id.key_combination_ctrl_concat);

        ModifierKey shiftKey = new ModifierKey(EventCode.KEYCODE_LEFT_SHIFT, EventCode.KEYCODE_RIGHT_SHIFT,
                R.drawable.csg_icon_shift_mac, R.drawable.csg_icon_shift_mac, view, R.id.key_mac_shift, R.id.key_combination_shift_concat);

        ModifierKey optKey = new ModifierKey(EventCode.KEYCODE_OPTION, EventCode.KEYCODE_OPTION,
                R.drawable.csg_icon_opt, R.drawable.csg_icon_opt, view, R.id.key_mac_opt, R.id.key_combination_opt_concat);

        macKey.bind((EditableButtonInfo) widget);
        ctrlKey.bind((EditableButtonInfo) widget);
        shiftKey.bind((EditableButtonInfo) widget);
        optKey.bind((EditableButtonInfo) widget);
    }

    /**
     * Brings the views in line with a loaded widget. The primary event's key group becomes the
     * current tab index, so that index must follow the tab order added in initTabs. A system value
     * of 3 selects the Mac row and its modifiers; any other value selects the Windows row.
     */
    private void refreshFromInfo() {
        if (null == widget) {
            return;
        }
        EditableButtonInfo buttonInfo = (EditableButtonInfo) widget;
        ActionInfo.Event event = buttonInfo.getPrimaryEvent();

        if (null != event) {
            int tab = KeyIcon.groupOf(event.eCode);
            tabHost.setCurrentTab(tab);
        }
        int systemInfo = buttonInfo.getSystemInfo();
        if (3 == systemInfo){
            showMacKeys();
            applyMacModifiers();
        } else{
            showWinKeys();
            applyWinModifiers();
        }
    }

    /**
     * Stores the system value on the widget, and does nothing when no widget is loaded.
     */
    private void setSystemType(int system) {
        if (null == widget) {
            return;
        }
        ((EditableButtonInfo) widget).setSystemInfo(system);
    }

    /**
     * Writes one key view's state into the widget's modifiers and creates an empty
     * EditableButtonInfo first if none exists. For Windows Ctrl, Shift and Alt, an active key sets
     * exactly one of its left and right codes from the tag: tag false on an active Ctrl sets
     * RIGHT_CTRL true and LEFT_CTRL false. An inactive key clears both. Mac Ctrl and Shift always
     * map to the left code and clear the right one. Views with ids not listed change nothing.
     */
    private void updateModifier(View iv) {

        if (null == iv){
            return;
        }
        if (null == widget) {
            widget = new EditableButtonInfo();
        }
        EditableButtonInfo buttonInfo = (EditableButtonInfo) widget;
        boolean left = true;
        switch (iv.getId()) {
            case R.id.key_win:
                buttonInfo.setModifier(EventCode.KEYCODE_LEFT_WIN, iv.isActivated());
                break;
            case R.id.key_win_ctrl:
                if (iv.isActivated()) {
                    if (null == iv.getTag()) {
                        left = true;
                    } else {
                        left = (Boolean) iv.getTag();
                    }
                    buttonInfo.setModifier(EventCode.KEYCODE_LEFT_CTRL, left);
                    buttonInfo.setModifier(EventCode.KEYCODE_RIGHT_CTRL, !left);
                } else {
                    buttonInfo.setModifier(EventCode.KEYCODE_LEFT_CTRL, false);
                    buttonInfo.setModifier(EventCode.KEYCODE_RIGHT_CTRL, false);
                }
                break;
            case R.id.key_win_shift:
                if (iv.isActivated()) {
                    if (null == iv.getTag()) {
                        left = true;
                    } else {
                        left = (Boolean) iv.getTag();
                    }
                    buttonInfo.setModifier(EventCode.KEYCODE_LEFT_SHIFT, left);
                    buttonInfo.setModifier(EventCode.KEYCODE_RIGHT_SHIFT, !left);
                } else {
                    buttonInfo.setModifier(EventCode.KEYCODE_LEFT_SHIFT, false);
                    buttonInfo.setModifier(EventCode.KEYCODE_RIGHT_SHIFT, false);
                }
                break;
            case R.id.key_win_alt:
                if (iv.isActivated()) {
                    if (null == iv.getTag()) {
                        left = true;
                    } else {
                        left = (Boolean) iv.getTag();
                    }
                    buttonInfo.setModifier(EventCode.KEYCODE_LEFT_ALT, left);
                    buttonInfo.setModifier(EventCode.KEYCODE_RIGHT_ALT, !left);
                } else {
                    buttonInfo.setModifier(EventCode.KEYCODE_LEFT_ALT, false);
                    buttonInfo.setModifier(EventCode.KEYCODE_RIGHT_ALT, false);
                }
                break;
            case R.id.key_mac:
                buttonInfo.setModifier(EventCode.KEYCODE_MAC, iv.isActivated());
                break;
            case R.id.key_mac_ctrl:
                buttonInfo.setModifier(EventCode.KEYCODE_LEFT_CTRL, iv.isActivated());
                buttonInfo.setModifier(EventCode.KEYCODE_RIGHT_CTRL, false);
                break;
            case R.id.key_mac_shift:
                buttonInfo.setModifier(EventCode.KEYCODE_LEFT_SHIFT, iv.isActivated());
                buttonInfo.setModifier(EventCode.KEYCODE_RIGHT_SHIFT, false);
                break;
            case R.id.key_mac_opt:
                buttonInfo.setModifier(EventCode.KEYCODE_OPTION, iv.isActivated());
                break;
        }
    }

    /**
     * Shows the left or right icon for a Windows Ctrl, Shift or Alt view and records the side in
     * its tag, which updateModifier and the long-press dialog read later. For other view ids only
     * the tag changes. Like updateModifier, it creates an empty widget when none is loaded.
     */
    private void updateSideImage(ImageView iv, boolean left) {
        if (null == iv) {
            return;
        }
        if (null == widget) {
            widget = new EditableButtonInfo();
        }
        if (left) {
            switch (iv.getId()) {
                case R.id.key_win_ctrl:
                    iv.setImageResource(R.drawable.csg_icon_ctrl_l);
                    break;
                case R.id.key_win_shift:
                    iv.setImageResource(R.drawable.csg_icon_shift_l);
                    break;
                case R.id.key_win_alt:
                    iv.setImageResource(R.drawable.csg_icon_alt_l);
                    break;

            }
        } else {
            switch (iv.getId()) {
                case R.id.key_win_ctrl:
                    iv.setImageResource(R.drawable.csg_icon_ctrl_r);
                    break;
                case R.id.key_win_shift:
                    iv.setImageResource(R.drawable.csg_icon_shift_r);
                    break;
                case R.id.key_win_alt:
                    iv.setImageResource(R.drawable.csg_icon_alt_r);
                    break;
            }
        }
        iv.setTag(left);
    }

    /**
     * Puts the touched view's id into the event's source field so the gesture callbacks can find
     * which key was hit. It keeps the pressed highlight in step with down and up, then passes the
     * event on.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        motionEvent.setSource(view.getId());

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                view.setPressed(true);
                break;
            }
            case MotionEvent.ACTION_UP: {
                view.setPressed(false);
                break;
            }
        }
        gestureDetector.onTouchEvent(motionEvent);
        // Returning true for every event keeps the whole gesture flowing to this listener, which
        // the detector needs to see taps and long presses.
        return true;
    }

    /**
     * Adds three tabs in a fixed order: letters at index 0, digits then function keys at 1,
     * modifiers then arrows at 2. Each tab's grid gets its own adapter and is added to gridViews
     * in the same order.
     */
    protected void initTabs(Context context) {
        gridViews = new ArrayList<GridView>();
        tabHost = (TabHost) view.findViewById(R.id.editor_key_button_tabhost);
        tabHost.setup();
        TabHost.TabSpec spec;

        // TabHost.setup() must run before addTab when the TabHost is found with findViewById
        // rather than hosted by a TabActivity.
        spec = tabHost.newTabSpec(TAB_ALPHABET)
                .setIndicator(context.getString(R.string.xpad_editor_add_dlg_tab_a_z))
                .setContent(R.id.editor_button_add_tab_a_z);
        tabHost.addTab(spec);
        GridView gv = (GridView) view.findViewById(R.id.editor_button_add_tab_a_z);
        gv.setAdapter(new KeyGridAdapter(context, 0, Arrays.asList(KeyIcon.KEYS_LETTERS)));
        gv.setOnItemClickListener(this);
        gridViews.add(gv);

        // The indicator joins two string resources with a slash, and one grid holds both lists,
        // digits first.
        spec = tabHost.newTabSpec(TAB_NUMBER)
                .setIndicator(context.getString(R.string.xpad_editor_add_dlg_tab_0_9) + "/" + context.getString(R.string.xpad_editor_add_dlg_tab_f1_f12))
                .setContent(R.id.editor_button_add_tab_0_9_f1_f12);
        tabHost.addTab(spec);
        gv = (GridView) view.findViewById(R.id.editor_button_add_tab_0_9_f1_f12);
        List<KeyIcon> list0 = Arrays.asList(KeyIcon.KEYS_DIGITS);
        List<KeyIcon> list1 = Arrays.asList(KeyIcon.KEYS_FUNCTION);
        List<KeyIcon> listFull = new ArrayList<KeyIcon>();
        listFull.addAll(list0);
        listFull.addAll(list1);
        gv.setAdapter(new KeyGridAdapter(context, 0, listFull));
        gv.setOnItemClickListener(this);
        gridViews.add(gv);

        spec = tabHost.newTabSpec(TAB_OTHERS)
                .setIndicator(context.getString(R.string.xpad_editor_add_dlg_tab_others))
                .setContent(R.id.editor_button_add_tab_others);
        tabHost.addTab(spec);

        gv = (GridView) view.findViewById(R.id.editor_button_add_tab_others);
        list0 = Arrays.asList(KeyIcon.KEYS_MODIFIERS);
        list1 = Arrays.asList(KeyIcon.KEYS_ARROWS);
        listFull = new ArrayList<KeyIcon>();
        listFull.addAll(list0);
        listFull.addAll(list1);
        gv.setAdapter(new KeyGridAdapter(context, 0, listFull));
        gv.setOnItemClickListener(this);
        gridViews.add(gv);

        // On any tab change, clears the highlighted item in every grid. The loop uses the tab
        // count as the number of grids, so each tab needs a matching entry in gridViews.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            public void onTabChanged(String arg0) {
                int n = tabHost.getTabWidget().getChildCount();
                for (int i = 0; i < n; i++) {
                    KeyGridAdapter adapter = ((KeyGridAdapter) gridViews.get(i).getAdapter());
                    adapter.clearSelection();
                }
            }
        });

        ViewUtil.styleTabs(tabHost, 24.0F);
    }

    /**
     * The clicked cell's tag holds the KeyIcon that getView set. The click is recorded against the
     * current tab so the highlight shows only there, the preview icon is updated, the key becomes
     * the widget's primary event, and the next step is unlocked.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        KeyIcon keyIcon = (KeyIcon) view.getTag();
        KeyGridAdapter ada = (KeyGridAdapter) adapterView.getAdapter();
        ada.setSelection(i, tabHost.getCurrentTab());
        eventImage.setImageResource(keyIcon.iconRes);
        applyKeyItem(keyIcon);
        nextButton.setEnabled(true);
    }

    /**
     * Sets the chosen key as the primary event and the title, then flushes the widget. A widget
     * created here starts at the top left with a layout of 200, 0, 200, 0, a size of 60 by 60 and
     * an empty foreground. With no label, the title is the key code's name with the KEYCODE_
     * prefix removed, so a name KEYCODE_F5 gives the title F5.
     */
    private void applyKeyItem(KeyIcon keyIcon) {
        if (null == widget) {
            widget = new EditableButtonInfo();
            EditableButtonInfo buttonInfo = (EditableButtonInfo) widget;
            buttonInfo.setGravity(LayoutGravity.LEFT_TOP);
            buttonInfo.setLayout(200, 0, 200, 0);
            buttonInfo.setSize(60, 60);
            buttonInfo.setForeground("");
        }
        EditableButtonInfo buttonInfo = (EditableButtonInfo) widget;
        ActionInfo.Event event = new ActionInfo.Event(keyIcon.keyCode, keyIcon.spanX, keyIcon.spanY);
        buttonInfo.setPrimaryEvent(event);
        buttonInfo.setTitle(keyIcon.label != null ? keyIcon.label : event.eCode.toString().replace("KEYCODE_", ""));
        buttonInfo.flush();
    }

    /**
     * Loads through the base class first, so this.widget holds the loaded value for the reads
     * below. A null argument leaves the next button disabled. Otherwise the preview icon is looked
     * up from the primary key code; any exception on the way, such as a missing primary event, is
     * only logged. The views are refreshed either way.
     */
    @Override
    public void loadWidget(WidgetInfo widget, boolean getEdit) {
        super.loadWidget(widget, getEdit);
        if (null == widget) {
            nextButton.setEnabled(false);
        } else {
            try {
                EditableButtonInfo buttonInfo = (EditableButtonInfo) this.widget;
                EventCode code = buttonInfo.getPrimaryEvent().eCode;
                int resId = KeyIcon.iconFor(code);
                eventImage.setImageResource(resId);
                nextButton.setEnabled(true);
            } catch (Exception e) {
                LOG.error("XpadWizardKeysChooseCombination::bind error: " + e.toString());
            }
            refreshFromInfo();
        }
    }

    /**
     * Commits the view state first so the returned widget includes the current modifiers, system
     * value and background.
     */
    @Override
    protected WidgetInfo getWidget() {
        commitEdits();
        return super.getWidget();
    }

    /**
     * Writes the visible row back into the widget. The hidden row's keys are switched off and
     * written first, and the visible row is written second. Both rows share the Ctrl and Shift
     * codes, so this order lets the visible row's values win. For example, an active Mac Ctrl sets
     * LEFT_CTRL after the inactive Windows Ctrl has cleared it. The Mac row stores 3 and the
     * Windows row stores 5. Last, a background image is rendered for the button and its file name
     * is used for both default backgrounds.
     */
    protected void commitEdits() {
        if (null == widget) {
            return;
        }
        if (macButton.isActivated()) {
            setSystemType(3);
            for (int i = 0; i < 4; i++) {
                winKeyViews[i].setActivated(false);
                updateModifier(winKeyViews[i]);
                updateModifier(macKeyViews[i]);
            }
        } else {
            setSystemType(5);
            for (int i = 0; i < 4; i++) {
                macKeyViews[i].setActivated(false);
                updateModifier(macKeyViews[i]);
                updateModifier(winKeyViews[i]);
            }
        }
        EditableButtonInfo buttonInfo = (EditableButtonInfo) widget;
        String fileName = BitmapSaver.saveBackground(buttonInfo);
        buttonInfo.setDefaultBackground(fileName, fileName);
    }

    /**
     * Each time the page is entered, sets the dialog title to the combination-edit string.
     */
    @Override
    protected void onEnter() {  // for combination
        TextView titleText = (TextView) view.findViewById(R.id.dialog_title);
        String title = view.getResources().getString(R.string.xpad_wizard_select_combination_edit);
        titleText.setText(title);
    }

    /**
     * Grid adapter that draws each KeyIcon as an icon cell and highlights at most one selected
     * cell.
     */
    private class KeyGridAdapter extends ArrayAdapter<KeyIcon> {

        /**
         * A value of -1 means nothing is selected. selectedTab holds the tab that was current at
         * selection time.
         */
        private int selectedPosition = -1;
        private int selectedTab = -1;

        public KeyGridAdapter(Context context, int resource, List<KeyIcon> keys) {
            super(context, resource, keys);
        }

        /**
         * Reuses convertView when the grid supplies one, but resets its icon and tag each time,
         * because a recycled cell may have shown another key. The tag is how onItemClick finds the
         * KeyIcon.
         */
        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            ImageView dot;
            if (convertView == null) {
                dot = new ImageView(getContext());
                dot.setScaleType(ImageView.ScaleType.FIT_CENTER);
                dot.setLayoutParams(new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                dot.setBackgroundResource(R.drawable.gamepad_editor_widget_selector);
                dot.setImageResource(getItem(position).iconRes);
                dot.setTag(getItem(position));
            } else {
                dot = (ImageView) convertView;
                dot.setTag(getItem(position));
                dot.setImageResource(getItem(position).iconRes);
            }

            // A cell shows as selected only if its position matches and the selection was made on
            // the tab that is current now.
            if (position != selectedPosition) {
                dot.setActivated(false);
            } else {
                dot.setActivated(selectedTab == tabHost.getCurrentTab());
            }
            return dot;
        }

        /**
         * Records the selection and redraws the grid so the old cell loses its highlight.
         */
        public void setSelection(int position, int tabId) {
            selectedPosition = position;
            selectedTab = tabId;
            notifyDataSetChanged();
        }

        /**
         * Resets only the position. The old tab value stays but does nothing, because no cell
         * matches -1.
         */
        public void clearSelection() {
            selectedPosition = -1;
            notifyDataSetChanged();
        }
    }
}
