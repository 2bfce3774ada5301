/*
 * A preference that shows its title on a button in its bound layout, and lets callers set the
 * button's click listener and visibility. Both settings are kept in fields and reapplied on every
 * bind, so they take effect whether set before or after the view exists.
 */
package com.galsario.remote.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.galsario.enterprise.CACHATTO.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EnhancedButtonPreference extends EnhancedPreference {
    private static final Logger logger = LoggerFactory.getLogger("ST-View");

    private Button button;

    public EnhancedButtonPreference(Context context, AttributeSet attrs,
                                    int defStyle) {
        super(context, attrs, defStyle);
    }

    public EnhancedButtonPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EnhancedButtonPreference(Context context) {
        super(context);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        // If the bound layout has no pref_btn, nothing is applied, but the stored settings stay
        // for later binds.
        button = (Button) view.findViewById(R.id.pref_btn);
        if (null != button) {
            button.setText(getTitle());
            button.setVisibility(visibility);
            button.setOnClickListener(clickListener);
        }
    }

    /**
     * A View visibility constant, VISIBLE until setButtonVisibility is called.
     */
    private int visibility = View.VISIBLE;
    private View.OnClickListener clickListener;

    public void setButtonClickListener(View.OnClickListener listener) {
        if (null != button) {
            button.setOnClickListener(listener);
        }
        clickListener = listener;
    }

    public void setButtonVisibility(int visible) {
        if (null != button) {
            button.setVisibility(visible);
        }
        visibility = visible;
    }

}
