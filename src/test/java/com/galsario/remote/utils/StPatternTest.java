package com.galsario.remote.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * ServerBean keeps an address as an IP only if it passes; the account forms accept or reject
 * what the user typed.
 */
public class StPatternTest {

    @Test
    public void ipAddressIsDottedIpv4() {
        assertTrue(StPattern.isIpAddress("192.168.0.1"));
        assertTrue(StPattern.isIpAddress("0.0.0.0"));
        assertFalse(StPattern.isIpAddress("256.1.1.1"));
        assertFalse(StPattern.isIpAddress("1.2.3"));
        assertFalse(StPattern.isIpAddress("host.example.com"));
        assertFalse(StPattern.isIpAddress(""));
    }

    @Test
    public void email() {
        assertTrue(StPattern.isValidEmail("user.name+tag@example.com"));
        assertFalse(StPattern.isValidEmail("user@localhost"));
        assertFalse(StPattern.isValidEmail("user.example.com"));
        assertFalse(StPattern.isValidEmail("user@example.com@@@@@@cloud.example.com"));
    }

    @Test
    public void urlAllowsOnlyHttpsOrNoScheme() {
        assertTrue(StPattern.isValidUrl("https://cloud.example.com"));
        assertTrue(StPattern.isValidUrl("https://cloud.example.com:8443/api/"));
        assertTrue(StPattern.isValidUrl("cloud.example.com"));
        assertTrue(StPattern.isValidUrl("https://10.0.0.5"));
        assertFalse(StPattern.isValidUrl("http://cloud.example.com"));
        assertFalse(StPattern.isValidUrl("https://"));
        assertFalse(StPattern.isValidUrl("https://cloud example.com"));
    }

    @Test
    public void addressAllowsSchemePortAndPath() {
        assertTrue(StPattern.isValidAddress("https://cloud.example.com:443/path"));
        assertTrue(StPattern.isValidAddress("cloud.example.com"));
        assertTrue(StPattern.isValidAddress("server01"));
        assertFalse(StPattern.isValidAddress("-bad-.example.com"));
        assertFalse(StPattern.isValidAddress("a b"));
        assertFalse(StPattern.isValidAddress(""));
    }
}
