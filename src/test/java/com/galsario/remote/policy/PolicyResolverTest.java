package com.galsario.remote.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.galsario.remote.utils.Common;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PolicyResolverTest {

    @After
    public void restoreDefault() {
        PolicyResolver.setProductType(Common.ProductType.STB);
    }

    @Test
    public void setProductTypeSwitchesTheProduct() {
        PolicyResolver.setProductType(Common.ProductType.STE);
        assertTrue(PolicyResolver.isSteProduct());
        assertFalse(PolicyResolver.isStbProduct());
        assertFalse(PolicyResolver.isStpProduct());
        assertEquals(Common.ProductType.STE, PolicyResolver.getProductType());

        PolicyResolver.setProductType(Common.ProductType.STP);
        assertTrue(PolicyResolver.isStpProduct());
        assertFalse(PolicyResolver.isStbProduct());
        assertFalse(PolicyResolver.isSteProduct());
    }

    @Test
    public void eachProductHasItsOwnFpsPolicy() {
        PolicyResolver.setProductType(Common.ProductType.STE);
        ProductPolicy ste = PolicyResolver.getPolicy();
        PolicyResolver.setProductType(Common.ProductType.STB);
        ProductPolicy stb = PolicyResolver.getPolicy();
        PolicyResolver.setProductType(Common.ProductType.STP);
        ProductPolicy stp = PolicyResolver.getPolicy();

        assertTrue(ste instanceof FpsPolicy);
        assertTrue(stb instanceof FpsPolicy);
        assertTrue(stp instanceof FpsPolicy);
        assertNotSame(ste, stb);
        assertNotSame(stb, stp);
        assertNotSame(ste, stp);
        assertSame(stp, ProductPolicy.resolver.getPolicy());

        PolicyResolver.setProductType(Common.ProductType.STE);
        assertSame(ste, ProductPolicy.PolicyResolver.getPolicy());
    }

    @Test
    public void productsDifferWhereTheLoginScreensBranch() {
        PolicyResolver.setProductType(Common.ProductType.STE);
        ProductPolicy ste = PolicyResolver.getPolicy();
        assertTrue(ste.isTrialEnabled());      // server URL field
        assertTrue(ste.isCloudSyncEnabled());  // STE -> STB link
        assertFalse(ste.isAccountLoginEnabled());

        PolicyResolver.setProductType(Common.ProductType.STB);
        ProductPolicy stb = PolicyResolver.getPolicy();
        assertTrue(stb.isSingleUserLicense()); // STB -> STE link
        assertFalse(stb.isTrialEnabled());
        assertFalse(stb.isGuestLoginEnabled());

        PolicyResolver.setProductType(Common.ProductType.STP);
        assertTrue(PolicyResolver.getPolicy().isPersonalProduct());
    }
}
