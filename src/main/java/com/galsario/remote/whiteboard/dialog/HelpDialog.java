/*
 * Shows a full-screen, eight-page help guide as a DialogFragment. It has a ViewPager backed by a
 * state pager adapter, a row of indicator dots with one lit for the current page, and back, next
 * and optional close buttons. The view is inflated in onCreateView and wired in onActivityCreated.
 * After that, the page-change listener keeps the back button, the next button's label and the lit
 * dot in step with the pager, and the next button dismisses the dialog from the last page. Static
 * helpers read and clear a preference that says whether the guide should pop up automatically.
 */
package com.galsario.remote.whiteboard.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.utils.Common;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HelpDialog extends DialogFragment {
    public static final String HELP_DIALOG_TAG = "DIALOG_WB_HELP";
    private static final Logger LOG = LoggerFactory
            .getLogger("ST-View");
    /**
     * An absent key counts as true, so auto-popup stays on until disableAutoPopup writes false.
     */
    private static final String AUTO_POPUP_PREF_KEY = "WB_AUTO_POPUP_HELP";

    private HelpPagerAdapter pagerAdapter;
    private ViewPager pager;
    private LinearLayout indicatorLayout;
    private Button closeButton, backButton, nextButton;
    private List<View> indicatorViews = new ArrayList<View>();
    /**
     * Only affects the close button when onActivityCreated runs. It is saved in
     * onSaveInstanceState so a recreated dialog keeps it.
     */
    private boolean showClose = false;

    /**
     * Starts undefined, so the first onConfigurationChanged that reports a real orientation always
     * refreshes the pages.
     */
    private int orientation = Configuration.ORIENTATION_UNDEFINED;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStyle has to run before the dialog is created, which is why it is called in onCreate.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.ViewPagerFullScreenDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wb_help_pager_dialog, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Restores the flag saved under the same key in onSaveInstanceState. On a first show, the
        // value from setShowClose is kept.
        if (savedInstanceState != null) {
            showClose = savedInstanceState.getBoolean("mIsShowClose");
        }

        // The child fragment manager owns the page fragments, so they are kept and restored
        // together with this dialog.
        pagerAdapter = new HelpPagerAdapter(this.getChildFragmentManager());
        pager = (ViewPager) this.getView().findViewById(R.id.wb_help_viewpager);
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(pageChangeListener);

        //setup indicator
        indicatorViews.clear();
        // The list and layout are cleared first, so each run builds exactly one dot per page.
        indicatorLayout = (LinearLayout) this.getView().findViewById(R.id.wb_help_indicator);
        indicatorLayout.removeAllViews();
        LinearLayout.LayoutParams indicatorParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        indicatorParams.leftMargin = 2;
        indicatorParams.rightMargin = 2;
        indicatorParams.gravity = Gravity.CENTER;
        // One dot per adapter page, eight here, each starting disabled; the current page's dot is
        // the one enabled.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            ImageView imageView = new ImageView(this.getActivity());
            imageView.setImageResource(R.drawable.indicator_white_selector);
            imageView.setEnabled(false);
            indicatorViews.add(imageView);
            indicatorLayout.addView(imageView, indicatorParams);
        }
        // The page listener was attached after setAdapter and has not fired for the first page, so
        // page 0's dot is lit here. The catch covers an adapter with no pages.
        try {
            indicatorViews.get(0).setEnabled(true);
        } catch (IndexOutOfBoundsException e) {
            //ignore
        }
        //close button and back/next button
        closeButton = (Button) this.getView().findViewById(R.id.wb_help_close);
        backButton = (Button) this.getView().findViewById(R.id.wb_help_back);
        nextButton = (Button) this.getView().findViewById(R.id.wb_help_next);
        closeButton.setOnClickListener(buttonClickListener);
        backButton.setOnClickListener(buttonClickListener);
        nextButton.setOnClickListener(buttonClickListener);

        // Matches what onPageSelected sets for page 0: no back button on the first page.
        backButton.setVisibility(View.INVISIBLE);
        // GONE rather than INVISIBLE, so a hidden close button takes up no room.
        closeButton.setVisibility(showClose ? View.VISIBLE : View.GONE);
    }

    /**
     * Takes effect on the button only if called before onActivityCreated; a later call only
     * changes the value that gets saved.
     */
    public void setShowClose(boolean isShow) {
        showClose = isShow;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("mIsShowClose", showClose);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Refreshes only when the orientation actually changes; other configuration changes leave
        // the pages alone.
        if (orientation != newConfig.orientation) {
            orientation = newConfig.orientation;

            // Because getItemPosition returns POSITION_NONE, notifyDataSetChanged makes the pager
            // drop and rebuild every page. Each layout is then inflated again under the new
            // configuration.
            pagerAdapter.refresh();
        }
    }

    public static boolean isAutoPopupEnabled(Context context) {
        return Common.getAppPreferences(context).getBoolean(AUTO_POPUP_PREF_KEY, true);
    }

    public static void disableAutoPopup(Context context) {
        // commit writes the value synchronously before returning.
        Common.getAppPreferences(context).edit().putBoolean(AUTO_POPUP_PREF_KEY, false).commit();
    }

    /**
     * One listener serves all three buttons, which are told apart by view id.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.wb_help_close:
                    HelpDialog.this.dismiss();
                    break;

                case R.id.wb_help_back:
                    // The back button is invisible on page 0, so it gets no clicks there; on any
                    // other page this steps back one page.
                    pager.setCurrentItem(pager.getCurrentItem() - 1);
                    break;

                case R.id.wb_help_next:
                    int count = pager.getAdapter().getCount();
                    int index = pager.getCurrentItem();
                    // Example with 8 pages: index 3 moves to 4, while index 7 is the last page and
                    // dismisses instead.
                    if (index < count - 1) {
                        pager.setCurrentItem(index + 1);
                    } else
                    {
                        //close the dialog after the last page
                        HelpDialog.this.dismiss();
                    }
                    break;
            }
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // There are three cases. The first page hides back. The last page shows back and
            // relabels next with the start text, and next then dismisses. Any middle page shows
            // back with the next label.
            int count = pager.getAdapter().getCount();

            if (position == 0) {
                backButton.setVisibility(View.INVISIBLE);
                nextButton.setText(R.string.next_button);
            } else if (position == count - 1) {
                backButton.setVisibility(View.VISIBLE);
                nextButton.setText(R.string.start_button);
            } else {
                backButton.setVisibility(View.VISIBLE);
                nextButton.setText(R.string.next_button);
            }

            // All dots are turned off, then only the selected page's dot is lit. The catch covers
            // a position with no dot.
            for (View imageView : indicatorViews) {
                imageView.setEnabled(false);
            }
            try {
                indicatorViews.get(position).setEnabled(true);
            } catch (IndexOutOfBoundsException e) {
                //ignore
            }
        }
    };


    /**
     * Each page is a HelpPageFragment built from one layout: position 0 uses wb_help_view0 through
     * position 7 with wb_help_view7. Any other position would yield a null fragment.
     */
    private class HelpPagerAdapter extends FragmentStatePagerAdapter {

        public HelpPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            HelpPageFragment fragment = null;
            switch (position) {
                case 0:
                    fragment = HelpPageFragment.newInstance(R.layout.wb_help_view0);
                    break;
                case 1:
                    fragment = HelpPageFragment.newInstance(R.layout.wb_help_view1);
                    break;
                case 2:
                    fragment = HelpPageFragment.newInstance(R.layout.wb_help_view2);
                    break;
                case 3:
                    fragment = HelpPageFragment.newInstance(R.layout.wb_help_view3);
                    break;
                case 4:
                    fragment = HelpPageFragment.newInstance(R.layout.wb_help_view4);
                    break;
                case 5:
                    fragment = HelpPageFragment.newInstance(R.layout.wb_help_view5);
                    break;
                case 6:
                    fragment = HelpPageFragment.newInstance(R.layout.wb_help_view6);
                    break;
                case 7:
                    fragment = HelpPageFragment.newInstance(R.layout.wb_help_view7);
                    break;
            }
            return fragment;
        }


        @Override
        public int getCount() {
            // Must match the cases in getItem. The indicator dots are also built from this count.
            return 8;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE marks every page as changed, which is what lets refresh recreate all
            // of them.
            return POSITION_NONE;
        }

        public void refresh() {
            notifyDataSetChanged();
        }
    }

    /**
     * Public and static with a default constructor, so the framework can recreate it. The layout
     * to show travels in the arguments bundle, which survives that recreation.
     */
    public static class HelpPageFragment extends Fragment {
        private static final String ARG_INDEX_KEY = "EXTRA_INDEX";

        private int layoutRes;

        public static final HelpPageFragment newInstance(int layoutRes) {
            HelpPageFragment fragment = new HelpPageFragment();
            Bundle bundle = new Bundle();
            bundle.putInt(ARG_INDEX_KEY, layoutRes);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Bundle args = getArguments();
            // Read in onCreate, so the id is set before onCreateView inflates it. Despite the
            // key's name, the value is a layout resource id, not a page index.
            layoutRes = args.getInt(ARG_INDEX_KEY);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(layoutRes, container, false);
        }
    }
}
