package com.galsario.remote.session;

import com.galsario.enterprise.CACHATTO.R;

/**
 * Shows the whiteboard toast beside its button and marks the whiteboard tip as shown.
 */
class FeaturePanel$2 implements Runnable {
    final FeaturePanel featurePanel;

    FeaturePanel$2(FeaturePanel featurePanel) {
        this.featurePanel = featurePanel;
    }

    @Override
    public void run() {
        this.featurePanel.showToast(this.featurePanel.panel.findViewById(R.id.featurepanel_wb), this.featurePanel.wbToast);
        this.featurePanel.wbTipShown = true;
    }
}
