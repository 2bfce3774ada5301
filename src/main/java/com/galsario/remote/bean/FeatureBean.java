package com.galsario.remote.bean;

import android.database.Cursor;
import android.provider.BaseColumns;

import com.galsario.remote.cloud.xml.FulongFeature;

import java.io.Serializable;

/**
 * One entitlement of an account: the feature code (xpad, tp, tp_joined, anywhere_access), its
 * kind as the server names it, the time it had left when reported, and when that was. Stored by
 * IapRecordStore in "iaprecord" (_id, account, feature, kind, timeleft, timebase).
 */
public class FeatureBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private long id;
    private String account;
    private String code;
    private String kind;
    /** Seconds left, as decimal text, at timeBase. */
    private String timeLeft;
    /** Local time of the server's report, in milliseconds since the epoch. */
    private long timeBase;

    public FeatureBean(Cursor cursor) {
        this.id = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
        this.account = cursor.getString(cursor.getColumnIndex("account"));
        this.code = cursor.getString(cursor.getColumnIndex("feature"));
        this.kind = cursor.getString(cursor.getColumnIndex("kind"));
        this.timeLeft = cursor.getString(cursor.getColumnIndex("timeleft"));
        this.timeBase = cursor.getLong(cursor.getColumnIndex("timebase"));
    }

    /**
     * The time left counts from now, the moment the server's answer is read.
     */
    public FeatureBean(FulongFeature feature) {
        this.code = feature.getCode();
        this.kind = feature.getKind();
        this.timeLeft = feature.getTimeLeft();
        this.timeBase = System.currentTimeMillis();
    }

    public long getId() {
        return id;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getCode() {
        return code;
    }

    public String getKind() {
        return kind;
    }

    public String getTimeLeft() {
        return timeLeft;
    }

    public long getTimeBaseValue() {
        return timeBase;
    }

    /**
     * In force while fewer than timeLeft seconds have passed since timeBase: a feature reported
     * with "3600" at 10:00 is valid until 11:00, also when read back from the database. A missing,
     * non-numeric, zero or negative timeLeft is not in force; the kind does not change the rule.
     */
    public boolean isValid() {
        if (timeLeft == null) {
            return false;
        }
        long seconds;
        try {
            seconds = Long.parseLong(timeLeft.trim());
        } catch (NumberFormatException e) {
            return false;
        }
        return seconds > 0 && System.currentTimeMillis() - timeBase < seconds * 1000L;
    }
}
