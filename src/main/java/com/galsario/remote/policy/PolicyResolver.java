package com.galsario.remote.policy;

import com.galsario.remote.utils.Common;

/**
 * Holds the product type the app runs as and gives the policy of that product. The type starts
 * as STB; the login screen switches between STB and STE at run time (setProductType), and the
 * choice is kept only in memory.
 * <p>
 * Reached directly and through ProductPolicy.PolicyResolver, ProductPolicy.resolver and
 * ProductPolicy.policyResolver, which all share this one static state.
 */
public class PolicyResolver {

    private static volatile Common.ProductType productType = Common.ProductType.STB;

    protected PolicyResolver() {
    }

    /**
     * One policy object per product type, so state pushed into a policy (FpsPolicy.applyPolicy)
     * survives switching away and back. Created on first use.
     */
    private static class Policies {
        static final ProductPolicy STP = new FpsPolicy(Common.ProductType.STP);
        static final ProductPolicy STB = new FpsPolicy(Common.ProductType.STB);
        static final ProductPolicy STE = new FpsPolicy(Common.ProductType.STE);
    }

    public static Common.ProductType getProductType() {
        return productType;
    }

    public static void setProductType(Common.ProductType type) {
        productType = type;
    }

    public static boolean isStpProduct() {
        return productType == Common.ProductType.STP;
    }

    public static boolean isStbProduct() {
        return productType == Common.ProductType.STB;
    }

    public static boolean isSteProduct() {
        return productType == Common.ProductType.STE;
    }

    /**
     * The policy of the current product type. Every policy is an FpsPolicy, so callers may cast.
     */
    public static ProductPolicy getPolicy() {
        switch (productType) {
            case STP:
                return Policies.STP;
            case STE:
                return Policies.STE;
            case STB:
            default:
                return Policies.STB;
        }
    }
}
