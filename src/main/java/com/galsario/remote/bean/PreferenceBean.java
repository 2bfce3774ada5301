package com.galsario.remote.bean;

/**
 * One row of a settings list: the preference key, title and summary string resources (summary 0
 * means none) and the value shown, a Boolean for check boxes or a String for lists.
 */
public class PreferenceBean {
    public String mPrefKey;
    public int mTitle;
    public int mSummary;
    public Object mDefValue;

    public PreferenceBean(String prefKey, int title, int summary, Object defValue) {
        this.mPrefKey = prefKey;
        this.mTitle = title;
        this.mSummary = summary;
        this.mDefValue = defValue;
    }

    /**
     * Flips the value; it must be a Boolean.
     */
    public void toggleChecked() {
        mDefValue = !((Boolean) mDefValue);
    }
}
