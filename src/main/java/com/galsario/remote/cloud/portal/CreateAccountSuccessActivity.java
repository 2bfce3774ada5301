/*
 * Shows a success panel after account creation, with a next button that finishes the activity with
 * RESULT_OK. initViews replaces the frame's content panel with the success layout and, on tablets,
 * adds side margins to the picture container. onConfigurationChanged swaps the background to match
 * the orientation, then calls initViews and setupListeners again so the rebuilt views get their
 * title and click listener.
 */
package com.galsario.remote.cloud.portal;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.ActionBarHelper;
import com.galsario.remote.utils.ViewUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CreateAccountSuccessActivity extends Activity implements
        View.OnClickListener {
    private final static Logger LOG = LoggerFactory.getLogger("ST-Main");
    private LinearLayout panelContent;

    private Button nextButton;

    private TextView titleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LOG.trace("+");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_frame);

        final ActionBarHelper helper = new ActionBarHelper(this);
        helper.setTitleEnabled(false);
        helper.disableHomeAsUp(this);

        initViews();
        setupListeners();

        LOG.trace("-");
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.pannel_title);
        panelContent = (LinearLayout) findViewById(R.id.pannel_content);

        // Clearing the panel first stops rebuilds from onConfigurationChanged from stacking extra
        // copies of the success layout.
        panelContent.removeAllViews();

        LinearLayout inflate = (LinearLayout)getLayoutInflater().inflate(R.layout.account_content_create_success, null);
        panelContent.addView(inflate, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        nextButton = (Button) findViewById(R.id.next_btn);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (ViewUtil.isTablet(getApplicationContext())) {
            ViewGroup.MarginLayoutParams pl = (ViewGroup.MarginLayoutParams) ((LinearLayout) findViewById(R.id.oobe_content_pic))
                    .getLayoutParams();

            // The dimension is rounded to whole pixels and applied to the left and right margins
            // only.
            int margin = Math.round(getResources().getDimension(
                    R.dimen.oobe_panel_shadow_default_width));
            pl.setMargins(margin, 0, margin, 0);
        }
    }

    private void setupListeners() {
        titleView.setText(R.string.oobe_create_diag_success_text);
        nextButton.setOnClickListener(this);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LinearLayout layout = (LinearLayout) findViewById(R.id.frame_content_panel);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            layout.setBackgroundResource(R.drawable.oobe_pannel_bg);
        } else {
            layout.setBackgroundResource(R.drawable.oobe_pannel_bg_l);
        }

        // The views are rebuilt, so the button lookup and listener must be redone, which is why
        // setupListeners follows.
        initViews();
        setupListeners();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_btn: {

                // RESULT_OK tells the caller the user moved on from the success screen.
                setResult(RESULT_OK);
                finish();

                break;
            }

            default:
                break;
        }

    }
}
