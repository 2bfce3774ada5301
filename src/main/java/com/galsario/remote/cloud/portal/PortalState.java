package com.galsario.remote.cloud.portal;

/**
 * The name PortalActivity gives the login state tracker: PortalState.getInstance() is the
 * LoginStateTracker instance.
 */
public class PortalState extends LoginStateTracker {
    private PortalState() {
    }
}
