package com.galsario.remote.bean;

import android.content.Intent;

/**
 * Login data handed over by the app that launches this one, read from the launch intent's string
 * extras "label" (the caller's tag), "center" (the API address), "user" and "password". Missing
 * extras read as null.
 */
public class IntentLaunchBean {
    private static final String EXTRA_LABEL = "label";
    private static final String EXTRA_CENTER = "center";
    private static final String EXTRA_USER = "user";
    private static final String EXTRA_PASSWORD = "password";

    private final String label;
    private final String center;
    private final String user;
    private final String pwd;

    public IntentLaunchBean(Intent intent) {
        this.label = intent.getStringExtra(EXTRA_LABEL);
        this.center = intent.getStringExtra(EXTRA_CENTER);
        this.user = intent.getStringExtra(EXTRA_USER);
        this.pwd = intent.getStringExtra(EXTRA_PASSWORD);
    }

    public String getLabel() {
        return label;
    }

    public String getCenter() {
        return center;
    }

    public String getUser() {
        return user;
    }

    public String getPwd() {
        return pwd;
    }
}
