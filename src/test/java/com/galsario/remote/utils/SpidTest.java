package com.galsario.remote.utils;

import static org.junit.Assert.assertEquals;

import com.galsario.remote.cloud2.FulongContext;
import com.galsario.remote.policy.PolicyResolver;

import org.junit.After;
import org.junit.Test;

/**
 * The login screens take the cloud user name and server from the account string.
 */
public class SpidTest {

    @After
    public void resetProduct() {
        PolicyResolver.setProductType(Common.ProductType.STB);
    }

    @Test
    public void markerSeparatesEmailAndServer() {
        Spid spid = new Spid("user@example.com@@@@@@cloud.example.com");
        assertEquals("user@example.com", spid.getEmail());
        assertEquals("user@example.com", spid.getId());
        assertEquals("cloud.example.com", spid.getServerAddress());
        assertEquals("user@example.com@@@@@@cloud.example.com", spid.getValue());
    }

    @Test
    public void plainEmailHasNoServer() {
        Spid spid = new Spid("user@example.com");
        assertEquals("user@example.com", spid.getEmail());
        assertEquals("", spid.getServerAddress());
        assertEquals("", new Spid(null).getEmail());
    }

    @Test
    public void markerNeedsTwoCharactersBeforeIt() {
        Spid spid = new Spid("a@@@@@@cloud.example.com");
        assertEquals("a@@@@@@cloud.example.com", spid.getEmail());
        assertEquals("", spid.getServerAddress());
    }

    @Test
    public void productLineFollowsTheProductType() {
        PolicyResolver.setProductType(Common.ProductType.STE);
        assertEquals(FulongContext.ProductLine.STE, new Spid("user@example.com").getProductLine());
        PolicyResolver.setProductType(Common.ProductType.STB);
        assertEquals(FulongContext.ProductLine.STB, new Spid("user@example.com").getProductLine());
    }
}
