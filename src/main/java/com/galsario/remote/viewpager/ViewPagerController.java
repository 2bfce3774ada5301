package com.galsario.remote.viewpager;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galsario.enterprise.CACHATTO.R;

import java.util.List;

/**
 * Pages of views in a ViewPager, with a header, a footer and an indicator strip (layout
 * viewpager_controller). Subclasses give the pages and their views.
 */
public abstract class ViewPagerController {
    protected Context context;
    protected LayoutInflater inflater;
    protected View rootView;

    private ViewPager pager;
    private LinearLayout indicator;
    private Bundle pendingState;

    private final PagerAdapter adapter = new PagerAdapter() {
        @Override
        public int getCount() {
            List<Object> pages = getHintPages();
            return pages == null ? 0 : pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = getView(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            removeView((View) object, position);
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    };

    public ViewPagerController(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    protected abstract List<Object> getHintPages();

    public abstract View getView(int position);

    public void removeView(View view, int index) {
    }

    /** Fills the header (viewpagerHeader) and footer (viewpagerFooter) of root. */
    protected void setupFooter(View root, Context context) {
    }

    /** The drawable of one indicator dot (its enabled state marks the current page); 0 = none. */
    protected int getIndicatorDrawable() {
        return 0;
    }

    /** The content was built again (resume); the new one is getContentView(). */
    protected void onContentRecreated() {
    }

    protected void restoreState(Bundle savedInstanceState) {
    }

    protected void release() {
        if (pager != null) {
            pager.setAdapter(null);
        }
        pager = null;
        indicator = null;
        rootView = null;
    }

    public View getContentView() {
        if (rootView == null) {
            createContent();
        }
        return rootView;
    }

    /** The content view is now shown: applies a state given before it existed. */
    public void onContentChanged() {
        if (pendingState != null && rootView != null) {
            Bundle state = pendingState;
            pendingState = null;
            restoreState(state);
        }
    }

    public void setInstanceState(Bundle savedInstanceState) {
        pendingState = savedInstanceState;
        onContentChanged();
    }

    public void onDismiss() {
    }

    /** Builds the content again (e.g. after a configuration change), keeping the page. */
    public void resume() {
        int page = pager != null ? pager.getCurrentItem() : 0;
        rootView = null;
        createContent();
        setCurrentPage(page);
        onContentRecreated();
    }

    protected void setCurrentPage(int index) {
        if (pager != null) {
            pager.setCurrentItem(index, false);
            updateIndicator(index);
        }
    }

    protected void invalidatePages() {
        adapter.notifyDataSetChanged();
        buildIndicator();
    }

    private void createContent() {
        rootView = inflater.inflate(R.layout.viewpager_controller, null);
        pager = (ViewPager) rootView.findViewById(R.id.viewpager_pager);
        indicator = (LinearLayout) rootView.findViewById(R.id.viewpager_indicator);
        setupFooter(rootView, context);
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
            }
        });
        buildIndicator();
    }

    private void buildIndicator() {
        if (indicator == null) {
            return;
        }
        indicator.removeAllViews();
        int count = adapter.getCount();
        int drawable = getIndicatorDrawable();
        if (count < 2 || drawable == 0) {
            return;
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = 2;
        params.rightMargin = 2;
        params.gravity = Gravity.CENTER;
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(context);
            dot.setImageResource(drawable);
            indicator.addView(dot, params);
        }
        updateIndicator(pager.getCurrentItem());
    }

    private void updateIndicator(int position) {
        for (int i = 0; indicator != null && i < indicator.getChildCount(); i++) {
            indicator.getChildAt(i).setEnabled(i == position);
        }
    }
}
