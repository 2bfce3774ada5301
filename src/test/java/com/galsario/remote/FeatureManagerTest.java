package com.galsario.remote;


import com.galsario.remote.cloud2.CloudTestSupport;
import com.galsario.remote.iap.common.FeatureShop;
import com.galsario.remote.utils.Common;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: the cloud's features decide the entitlements; the store bridge answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class FeatureManagerTest {
    private CloudTestSupport cloud;

    @After
    public void tearDown() {
        if (cloud != null) cloud.stop();
    }

    @Test
    public void featuresDecideEntitlementsAndTheShopAnswersUnpaid() throws Exception {
        cloud = new CloudTestSupport(Common.ProductType.STB);
        cloud.signAs("ann@mail.example", "ann-secret");
        final FeatureManager features = FeatureManager.getInstance();
        assertFalse(features.hasXpad());

        // SessionConnContext's relay step starts the features task (task 5) this way.
        features.ensureTaskStarted();
        CloudTestSupport.await("features read", () -> features.findFeature("xpad") != null);
        assertTrue(features.hasXpad());                 // xpad: a day left
        assertFalse(features.hasAnywhereAccess());      // anywhere_access: no time left

        FeatureShop.init(cloud.app);
        FeatureShop shop = FeatureShop.getInstance();
        final List<String> heard = new ArrayList<>();
        shop.setPurchaseDoneListener(new FeatureShop.OnPurchaseDoneListener() {
            public void onPurchaseSucceeded() { heard.add("succeeded"); }
            public void onPurchaseCancelled() { heard.add("cancelled"); }
            public void onPurchaseFailed() { heard.add("failed"); }
        });
        assertFalse(shop.isSupported());
        String product = shop.getFeature("anywhere_access").getMonthSubsItem().productName;
        shop.purchase(null, product);
        shadowOf(cloud.app.getMainLooper()).idle();
        assertEquals(1, heard.size());
        assertEquals("failed", heard.get(0));
        assertFalse(shop.isPending(cloud.app, "anywhere_access"));
        assertFalse(features.hasAnywhereAccess());

        // STE grants both by product.
        com.galsario.remote.policy.PolicyResolver.setProductType(Common.ProductType.STE);
        assertTrue(features.hasAnywhereAccess());
    }
}
