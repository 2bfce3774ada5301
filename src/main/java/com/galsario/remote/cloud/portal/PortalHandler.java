package com.galsario.remote.cloud.portal;

import com.galsario.remote.cloud.xml.FulongNotification;
import com.galsario.remote.cloud.xml.FulongSystemcrisis;
import com.galsario.remote.cloud.xml.FulongUser;

/**
 * Holds what the cloud last said about itself and the account: the user of the last verify, the
 * latest notice (from verify or from the service status), and whether the service last failed
 * (500) or could not be reached (408 or no status). Static calls act on one shared instance.
 */
public class PortalHandler {

    private static final int SERVICE_OK = 0;
    private static final int SERVICE_ERROR = 1;
    private static final int SERVICE_UNAVAILABLE = 2;

    private static PortalHandler instance = null;

    private FulongUser user;
    private FulongSystemcrisis status;
    private int serviceState = SERVICE_OK;

    private PortalHandler() {
    }

    public static synchronized PortalHandler getInstance() {
        if (instance == null) {
            instance = new PortalHandler();
        }
        return instance;
    }

    /**
     * Forgets the user, the notice and the service state.
     */
    public static synchronized void init() {
        instance = new PortalHandler();
    }

    /**
     * The user of a verify outside STE (null when its answer could not be read); a notice it
     * carries becomes the latest notice.
     */
    public static synchronized void handleUser(FulongUser user) {
        getInstance().user = user;
        if (user != null && user.getNotification() != null) {
            handleNotification(user.getNotification());
        }
    }

    public static synchronized FulongUser getUser() {
        return getInstance().user;
    }

    public static synchronized void handleNotification(FulongNotification notification) {
        FulongSystemcrisis status = new FulongSystemcrisis();
        status.setNotification(notification);
        getInstance().status = status;
    }

    /**
     * The service status read after a 500; null (an unreadable status) keeps the previous notice.
     */
    public static synchronized void handleSystemCrisis(FulongSystemcrisis status) {
        if (status != null) {
            getInstance().status = status;
        }
    }

    public static synchronized void handleInternalError() {
        getInstance().serviceState = SERVICE_ERROR;
    }

    public static void notifyServerError() {
        handleInternalError();
    }

    public static synchronized void handleRequestTimeout() {
        getInstance().serviceState = SERVICE_UNAVAILABLE;
    }

    public static void notifyServiceUnavailable() {
        handleRequestTimeout();
    }

    /**
     * True when a notice with text is held, so getStatus().getNotification().getInfo().getText()
     * can be read.
     */
    public static synchronized boolean hasNotification() {
        FulongSystemcrisis status = getInstance().status;
        return status != null && status.getNotification() != null
                && status.getNotification().getInfo() != null
                && status.getNotification().getInfo().getText() != null;
    }

    public static boolean hasPortalInfo() {
        return hasNotification();
    }

    public static boolean isEnabled() {
        return hasNotification();
    }

    public static synchronized FulongSystemcrisis getStatus() {
        return getInstance().status;
    }

    public static FulongSystemcrisis getPortalInfo() {
        return getStatus();
    }
}
