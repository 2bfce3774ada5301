/*
 * Server list widget that wraps a ServerListAdapter with header and footer views, forwards item
 * taps to a listener and, when Common.isPullToRefreshEnabled() is true, adds pull-to-refresh.
 * setupAdapter must run first: it creates the header, animations and handler the touch code uses.
 * During a gesture onTouchEvent feeds moves to updatePull, which stretches the header and moves
 * pullState through idle, pull and release via changeState. When the finger lifts, finishRefresh
 * posts message 6 to the handler if the state was release, and resetPullHeader restores the
 * header.
 */
package com.galsario.remote.serverlist;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.utils.Common;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerListView extends ListView implements AdapterView.OnItemClickListener {
    public static interface OnServerClickListener {
        void onServerClick(ServerListItem item);
    }

    private static final Logger log = LoggerFactory.getLogger("ST-View");
    /**
     * Values of pullState; the field starts at 0, which matches none of them, so the first
     * resetPullHeader in setupAdapter runs its body.
     */
    private static final int STATE_IDLE = 1;
    private static final int STATE_PULL = 2;
    private static final int STATE_RELEASE = 3;
    private ServerListAdapter adapter;
    private OnServerClickListener serverClickListener;
    private Handler handler;
    private View headerView;
    private View footerView;
    private int pullState;
    /**
     * Natural height of the pull header, measured in setupAdapter; while pulling the header is
     * stretched above it.
     */
    private int pullHeaderHeight;
    /**
     * True from the moment a downward drag starts a pull until finishRefresh.
     */
    private boolean pulling;
    private int touchStartY;
    /**
     * Set when the finger moves up more than 5 px before a pull starts, which stops pull detection
     * for the rest of that gesture.
     */
    private boolean moved = false;
    private RotateAnimation flipUpAnim;
    private RotateAnimation flipDownAnim;

    private RelativeLayout pullHeader;
    private TextView pullText;
    private ImageView pullImage;

    public ServerListView(Context context) {
        super(context);
    }

    public ServerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ServerListView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setServerClickListener(OnServerClickListener listener) {
        serverClickListener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap that collapses an expanded row, as collapseOthers reports, isn't passed on.
        // getAdapter() returns the header-wrapping adapter, so position already counts the header.
        if (!adapter.collapseOthers(null)) {
            if (serverClickListener != null) {
                ServerListItem item = (ServerListItem) getAdapter().getItem(position);
                if (item != null) {
                    serverClickListener.onServerClick(item);
                }
            }
        }
    }

    public void setupAdapter(ServerListAdapter adp, Handler handler) {
        adapter = adp;
        this.handler = handler;
        if (Common.isPullToRefreshEnabled()) {
            // Inflated against this list without attaching, so the header gets list layout params
            // that updatePull and resetPullHeader later change.
            pullHeader = (RelativeLayout)LayoutInflater.from(getContext()).inflate(R.layout.server_list_pull_to_refresh_header, this, false);
            pullText = (TextView)pullHeader.findViewById(R.id.pull_to_refresh_text);
            pullImage = (ImageView)pullHeader.findViewById(R.id.pull_to_refresh_image);
            resetPullHeader();
            headerView = pullHeader;
        } else {
            headerView = LayoutInflater.from(getContext()).inflate(R.layout.server_list_headerview, null);
        }
        // Header and footer are not selectable (false).
        addHeaderView(headerView, null, false);
        footerView = LayoutInflater.from(getContext()).inflate(R.layout.server_list_footerview, null);
        addFooterView(footerView, null, false);
        setAdapter(adapter);
        setOnItemClickListener(this);
        if (Common.isPullToRefreshEnabled()) {
            // setOverScrollMode exists from API 9; overscroll is turned off so drags past the top
            // are handled only by the pull header.
            if (Build.VERSION.SDK_INT >= 9) {
                setOverScrollMode(View.OVER_SCROLL_NEVER);
            }
            flipUpAnim = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            flipUpAnim.setInterpolator(new LinearInterpolator());
            flipUpAnim.setDuration(250);
            flipUpAnim.setFillAfter(true);
            flipDownAnim = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            flipDownAnim.setInterpolator(new LinearInterpolator());
            flipDownAnim.setDuration(250);
            flipDownAnim.setFillAfter(true);
            pullState = STATE_IDLE;
            // The header isn't laid out yet, so it is measured directly to learn its height.
            measureView(pullHeader);
            pullHeaderHeight = pullHeader.getMeasuredHeight();
        }
    }

    public void applyMargins() {
        MarginLayoutParams mlp = (MarginLayoutParams)getLayoutParams();
        mlp.setMargins((int)getResources().getDimension(R.dimen.server_list_margin_left),
                       0,
                       (int)getResources().getDimension(R.dimen.server_list_margin_right),
                       0);
        if (!Common.isPullToRefreshEnabled()) {
            View view = headerView.findViewById(R.id.list_header_img);
            mlp = (MarginLayoutParams)view.getLayoutParams();
            mlp.topMargin = (int)getResources().getDimension(R.dimen.server_list_margin_top);
        }
        View view = footerView.findViewById(R.id.list_footer_img);
        mlp = (MarginLayoutParams)view.getLayoutParams();
        mlp.bottomMargin = (int)getResources().getDimension(R.dimen.server_list_margin_top);
        // Called with force false, so no refresh is requested; it only collapses any pull left
        // over and clears moved.
        finishRefresh(false);
    }

    /**
     * Only a forced finish (finger lifted) in release state asks for a refresh; a cancel just
     * collapses the header and scrolls back to the top.
     */
    private void finishRefresh(boolean force) {
        if (pulling) {
            if (force && (pullState == STATE_RELEASE)) {
                handler.sendEmptyMessage(6);
            }
            resetPullHeader();
            smoothScrollToPosition(0);
            pulling = false;
        }
        moved = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (Common.isPullToRefreshEnabled()) {
            int y = (int)ev.getY();
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchStartY = y;
                    pulling = false;
                    moved = false;
                    break;
                case MotionEvent.ACTION_UP:
                    finishRefresh(true);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    finishRefresh(false);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Once an upward move is seen, pull detection stops for the rest of the
                    // gesture.
                    if (!moved) {
                        updatePull(ev);
                    }
                    if (pulling) {
                        // Pins the list at its first row while the header stretches.
                        setSelection(0);
                    } else {
                        if ((touchStartY - ev.getY()) > 5 /*MOVE_THRESHOLD*/) {
                            moved = true;
                        }
                    }
                    break;
            }
        }
        // Always passes the event on to ListView, so normal scrolling and clicks still work.
        return super.onTouchEvent(ev);
    }

    private void updatePull(MotionEvent ev) {
        // A pull starts only when the list is scrolled fully to the top and the finger has moved
        // down more than 5 px; the start point is reset there so the stretch begins at zero.
        if (!pulling &&
            (pullHeader.getTop() == 0) &&
            (getFirstVisiblePosition() == 0)) {
            if ((ev.getY() - touchStartY) > 5/*MOVE_THRESHOLD*/) {
                pulling = true;
                touchStartY = (int)ev.getY();
            }
        }
        if (pulling) {
            // Release threshold is the header height, with 50 px as the minimum. Example: header
            // 40 px and finger 130 px below the start give height 65, above 50, so release state;
            // 60 px gives 30, pull state.
            int boundary = pullHeaderHeight > 50 ? pullHeaderHeight : 50;
            int height = (int)((ev.getY() - touchStartY) / 2.0);
            if (height < 0) {
                height = 0;
            }
            ViewGroup.LayoutParams lp = pullHeader.getLayoutParams();
            lp.height = pullHeaderHeight + height;
            pullHeader.setLayoutParams(lp);
            if (height > boundary) {
                changeState(STATE_RELEASE);
            } else if (height > 0) {
                changeState(STATE_PULL);
            } else {
                changeState(STATE_IDLE);
            }
        }
    }

    private void changeState(int state) {
        if (pullState != state) {
            switch (state) {
                case STATE_IDLE:
                    log.debug("ServerListView::changeState REFRESH_IDLE");
                    resetPullHeader();
                    break;
                case STATE_PULL:
                    log.debug("ServerListView::changeState PULL_TO_REFRESH");
                    pullImage.setVisibility(View.VISIBLE);
                    pullText.setText(R.string.pull_to_refresh);
                    pullText.setVisibility(View.VISIBLE);
                    // Coming back from release flips the arrow down again; coming from idle it is
                    // already at rest.
                    if (pullState != STATE_IDLE) {
                        pullImage.clearAnimation();
                        pullImage.startAnimation(flipDownAnim);
                    }
                    break;
                case STATE_RELEASE:
                    log.debug("ServerListView::changeState RELEASE_TO_REFRESH");
                    pullImage.setVisibility(View.VISIBLE);
                    pullText.setText(R.string.release_to_refresh);
                    pullText.setVisibility(View.VISIBLE);
                    pullImage.clearAnimation();
                    pullImage.startAnimation(flipUpAnim);
                    break;
            }
            pullState = state;
        }
    }

    /**
     * Does nothing when already idle; otherwise hides the text and arrow and shrinks the header
     * back to its measured height.
     */
    private void resetPullHeader() {
        if (pullState != STATE_IDLE) {
            pullState = STATE_IDLE;
            pullText.setVisibility(View.GONE);
            pullImage.setImageResource(R.drawable.pull_arrow);
            pullImage.clearAnimation();
            pullImage.setVisibility(View.GONE);
            ViewGroup.LayoutParams lp = pullHeader.getLayoutParams();
            lp.height = pullHeaderHeight;
            pullHeader.setLayoutParams(lp);
        }
    }

    /**
     * Width is measured against an unspecified parent spec, and height exactly when the params
     * give a positive height, otherwise unconstrained, so the view reports its natural size.
     */
    private void measureView(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, lp.width);
        int childHeightSpec;
        int spec = lp.height;
        if (spec > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(spec, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        view.measure(childWidthSpec, childHeightSpec);
    }
}
