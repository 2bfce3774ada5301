/*
 * First-run hint screen. onCreate loads the account frame, hides the action bar title and up
 * arrow, and then builds the panels. Building the panels inflates the hint content into the frame,
 * sets the title and widens side margins on large screens. It then reveals the panel and wires the
 * next button. The next button marks first run as done and returns RESULT_OK. Back returns
 * RESULT_CANCELED. A configuration change rebuilds the whole view tree and runs the same panel
 * setup again.
 */
package com.galsario.remote;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.utils.ViewUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FirstOOBEActivity extends Activity implements android.view.View.OnClickListener {

    private final static Logger logger = LoggerFactory.getLogger("ST-Main");

    private LinearLayout contentView;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        logger.trace("FirstOOBEActivity::onCreate+");

        setContentView(R.layout.account_frame);

        ActionBarHelper mActionBarHelper;
        mActionBarHelper = new ActionBarHelper(this);
        mActionBarHelper.setTitleEnabled(false);
        mActionBarHelper.disableHomeAsUp(this);

        setupPanels();
        logger.trace("FirstOOBEActivity::onCreate-");
    }

    private void setupPanels() {
        titleView = (TextView) findViewById(R.id.pannel_title);

        contentView = (LinearLayout) findViewById(R.id.pannel_content);

        LayoutInflater inflater = getLayoutInflater();
        // Inflated with no parent, so its own root layout params are dropped; the MATCH_PARENT
        // params given to addView supply them instead.
        LinearLayout content = (LinearLayout) inflater.inflate(R.layout.account_content_streamer_hint, null);
        // Clears whatever the panel already holds, so only one copy of the hint content is ever
        // attached.
        contentView.removeAllViews();
        contentView.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        titleView.setText(R.string.login_hint_title);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Only large screens get the extra margins; other screens keep the layout's own margins.
        if (ViewUtil.isLargeScreen(getApplicationContext())) {
            LinearLayout picLayout = (LinearLayout) findViewById(R.id.oobe_content_pic);
            MarginLayoutParams params = (MarginLayoutParams) picLayout.getLayoutParams();
            float width = getResources().getDimension(R.dimen.oobe_panel_shadow_default_width);
            int width_compute = Math.round(metrics.density * width);

            // Left and right margins get the same computed value; top and bottom are zero.
            params.setMargins(width_compute, 0, width_compute, 0);
        }

        showFrame();
    }

    @Override
    public void onClick(final View v) {
        logger.trace("FirstOOBEActivity::onClick+");

        // Only the next button is handled; clicks on any other id only produce the trace logs.
        switch (v.getId()) {
            case R.id.next_btn: {
                AppPreferences mPrefs = new AppPreferences(getApplicationContext());
                // Persists that first run is over before the caller receives RESULT_OK.
                mPrefs.setFirstRun(Boolean.FALSE);

                setResult(RESULT_OK);
                finish();
            }
        }
        logger.trace("FirstOOBEActivity::onClick-");
    }

    @Override
    public void onBackPressed() {
        logger.trace("FirstOOBEActivity::onBackPressed+");

        super.onBackPressed();
        // Reports cancellation, as against the RESULT_OK sent by the next button.
        setResult(RESULT_CANCELED);

        logger.trace("FirstOOBEActivity::onBackPressed-");
    }

    private void showFrame() {
        LinearLayout panel = (LinearLayout) findViewById(R.id.frame_content_panel);
        ScrollView scrollView = (ScrollView) findViewById(R.id.content_scrollview);

        panel.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.VISIBLE);

        Button mBtn = (Button) findViewById(R.id.next_btn);
        // The activity itself is the listener, and onClick dispatches on the view id.
        mBtn.setOnClickListener(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        LayoutInflater inflater = getLayoutInflater();
        View content = inflater.inflate(R.layout.account_frame, null);
        // Replaces the whole tree, so setupPanels must run again to rebind titleView and
        // contentView to the new views.
        setContentView(content);

        setupPanels();
    }

}
