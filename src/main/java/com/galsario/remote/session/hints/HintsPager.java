/*
 * Supplies the pages, header and footer of the hints pager: gesture, trackpad and controlbar tools
 * pages, plus Win8 pages when requested. The footer button stores the checkbox value through
 * AppPreferences and dismisses the dialog given to setDialog. restoreState maps a saved touch mode
 * to that mode's page and sets the checkbox visibility and button text. The page list is built
 * lazily and kept until release clears it.
 */
package com.galsario.remote.session.hints;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.player.SessionEventHandler;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.utils.Common;
import com.galsario.remote.utils.ViewUtil;
import com.galsario.remote.viewpager.ViewPagerController;

import java.util.ArrayList;
import java.util.List;

public class HintsPager extends ViewPagerController {
    public static final String SHOW_CHECKBOX_KEY = "CHKBOX_SHOW";
    public static final String PAGE_INDEX_KEY = "GESTURE_PAGE_INDEX";

    private Dialog dialog;
    protected List<Object> pages = null;
    /**
     * Mirrors the footer checkbox; written to preferences only when the footer button is pressed.
     */
    private boolean checkboxChecked = true;
    /**
     * When false, the checkbox is hidden and the button shows close_button instead of
     * continue_button.
     */
    private boolean showCheckbox = true;
    private boolean includeWin8 = false;
    /**
     * Positions of each mode's page in pages, set while getHintPages builds the list; until then
     * all three are 0.
     */
    private int win8Index = 0;
    private int trackpadIndex = 0;
    private int gestureIndex = 0;

    private AppPreferences prefs;

    public HintsPager(Context context) {
        this(context, false);
    }

    public HintsPager(Context context, boolean includeWin8) {
        super(context);

        this.includeWin8 = includeWin8;

        prefs = new AppPreferences(context);
    }

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    protected List<Object> getHintPages() {
        // Built once; later calls return the same list until release nulls it. With includeWin8
        // the order is gesture 0, trackpad 1, Win8 2, gesture switch 3, controlbar tools 4;
        // without it, gesture, trackpad and legacy controlbar tools.
        if (pages == null) {
            pages = new ArrayList<Object>();

            if (ViewUtil.isTablet(context)) {
                pages.add(new HintPage(R.layout.session_hints_frame_item,
                        R.layout.session_hints_desktop_gesture_tablet_pager,
                        R.string.gesture_mode));
            } else {
                pages.add(new HintPage(R.layout.session_hints_frame_item,
                        R.layout.session_hints_desktop_gesture_handset_pager,
                        R.string.gesture_mode));
            }

            gestureIndex = 0;
            pages.add(new HintPage(R.layout.session_hints_frame_item,
                    R.layout.session_hints_trackpad_gesture_pager,
                    R.string.trackpad_mode));
            trackpadIndex = 1;

            if (includeWin8) {
                pages.add(new HintPage(R.layout.session_hints_frame_item,
                        R.layout.session_hints_win8_gesture_pager,
                        R.string.win8_mode));
                win8Index = 2;

                // Common.isStEProduct() selects the _ste layout variants; titles stay the same.
                if (Common.isStEProduct()) {
                    pages.add(new HintPage(R.layout.session_hints_frame_item,
                            R.layout.session_hints_gesture_switch_pager_ste,
                            R.string.win8_mode));
                    pages.add(new HintPage(R.layout.session_hints_frame_item,
                            R.layout.session_hints_controlbar_tools_pager_ste,
                            R.string.session_controlbar_tools));

                } else {
                    pages.add(new HintPage(R.layout.session_hints_frame_item,
                            R.layout.session_hints_gesture_switch_pager,
                            R.string.win8_mode));
                    pages.add(new HintPage(R.layout.session_hints_frame_item,
                            R.layout.session_hints_controlbar_tools_pager,
                            R.string.session_controlbar_tools));
                }

            } else {
                if (Common.isStEProduct()) {
                    pages.add(new HintPage(R.layout.session_hints_frame_item,
                            R.layout.session_hints_controlbar_tools_legacy_pager_ste,
                            R.string.session_controlbar_tools));
                } else {
                    pages.add(new HintPage(R.layout.session_hints_frame_item,
                            R.layout.session_hints_controlbar_tools_legacy_pager,
                            R.string.session_controlbar_tools));
                }

            }
        }

        return pages;
    }

    @Override
    protected void setupFooter(View view, Context context) {
        super.setupFooter(view, context);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The header goes into the frame's viewpagerHeader container and the footer into
        // viewpagerFooter.
        View header =
                inflater.inflate(R.layout.session_hints_frame_header, null);
        ViewGroup container = (ViewGroup) view
                .findViewById(R.id.viewpagerHeader);
        container.addView(header);

        container = (ViewGroup) view
                .findViewById(R.id.viewpagerFooter);
        View footer =
                inflater.inflate(R.layout.session_hints_frame_footer, null);
        container.addView(footer);

        footer.findViewById(R.id.hint_button).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The checkbox value is saved only here; closing the dialog any other way
                        // leaves the preference unchanged.
                        prefs.setHintCheck(checkboxChecked);
                        dialog.dismiss();
                    }
                });

        // A positive id from getDrawableId replaces the checkbox's button drawable; otherwise the
        // default image stays.
        int checkboxId = ViewUtil.getDrawableId("btn_check");
        if (checkboxId > 0) {
            CheckBox checkBox = (CheckBox) footer.findViewById(R.id.hint_checkbox);
            checkBox.setButtonDrawable(checkboxId);
        }

        CheckBox checkBox = (CheckBox) footer.findViewById(R.id.hint_checkbox);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                checkboxChecked = isChecked;
            }
        });
    }

    @Override
    public View getView(int position) {
        View view = null;

        // Each call inflates a fresh view for the page at position, building the list first if
        // needed.
        HintPage page = (HintPage) getHintPages().get(position);
        if (page != null) {
            view = HintPage.createView(inflater, page);
        }

        return view;
    }

    @Override
    public void removeView(View view, int index) {
        ((ViewGroup) view).removeAllViews();
    }

    @Override
    protected void release() {
        // Dropping the list makes the next getHintPages rebuild it, and the dialog reference is no
        // longer held.
        dialog = null;

        if (pages != null) {
            pages.clear();
            pages = null;
        }

        super.release();
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);

        if (savedInstanceState != null) {
            // A bundle lacking this key yields false, hiding the checkbox; with a null bundle the
            // default true remains.
            showCheckbox = savedInstanceState.getBoolean(SHOW_CHECKBOX_KEY);

            // Example: TRACKPAD_MODE selects trackpadIndex, 1 once pages are built; WIN8_MODE
            // without includeWin8 leaves win8Index at 0, so the first page opens. With no saved
            // mode the current page is left alone.
            SessionEventHandler.TouchMode type = (SessionEventHandler.TouchMode) savedInstanceState.getSerializable(PAGE_INDEX_KEY);
            if (type != null) {
                int index = 0;
                switch (type) {
                    case WIN8_MODE:
                        index = win8Index;
                        break;
                    case TRACKPAD_MODE:
                        index = trackpadIndex;
                        break;
                    case GESTURE_MODE:
                        index = gestureIndex;
                        break;
                    default:
                        break;
                }

                setCurrentPage(index);
            }
        }

        // The checkbox state always comes from preferences, overriding whatever the super call
        // restored.
        checkboxChecked = prefs.getHintCheck();

        // rootView must already hold the footer added by setupFooter, or findViewById returns null
        // here.
        CheckBox checkBox = (CheckBox) rootView.findViewById(R.id.hint_checkbox);
        checkBox.setVisibility(showCheckbox ? View.VISIBLE : View.GONE);
        checkBox.setChecked(checkboxChecked);

        Button button = (Button) rootView.findViewById(R.id.hint_button);
        button.setText(showCheckbox ? R.string.continue_button : R.string.close_button);
    }

    @Override
    protected int getIndicatorDrawable() {
        return R.drawable.indicator_white_selector;
    }

    /**
     * One page: the frame layout, the content layout inflated into the frame's container, and the
     * title string.
     */
    protected static class HintPage {
        public int layoutRes;
        public int contentRes;
        public int titleRes;

        public HintPage(int layoutId, int contentId, int titleId) {
            this.layoutRes = layoutId;
            this.contentRes = contentId;
            this.titleRes = titleId;
        }

        public static int getContainerId() {
            return R.id.frame_item_container;
        }

        public static int getTitleId() {
            return R.id.frame_item_title;
        }

        /**
         * Returns null when either argument is null. The title view is optional, but the frame
         * layout must contain frame_item_container, since content is added to it unconditionally.
         */
        public static View createView(LayoutInflater inflater, HintPage page) {
            View view = null;

            if (inflater != null && page != null) {
                view = inflater.inflate(page.layoutRes, null);

                TextView title = (TextView) view
                        .findViewById(getTitleId());
                if (title != null) {
                    title.setText(page.titleRes);
                }

                ViewGroup container =
                        (ViewGroup) view.findViewById(getContainerId());
                View content =
                        inflater.inflate(page.contentRes, null);
                container.addView(content);
            }

            return view;
        }
    }
}
