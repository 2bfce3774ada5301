/*
 * A list preference that shows the label for its current value in a TextView in its widget layout.
 * The value comes from the persisted string or the default when the initial value is set, and from
 * each change through the listener. updateValue maps the value through the entry values to the
 * matching entry label.
 */
package com.galsario.remote.preference;

import android.content.Context;
import android.preference.Preference;
import android.view.View;
import android.widget.TextView;

import com.galsario.enterprise.CACHATTO.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class STListPreference extends EnhancedListPreference {
    private static final Logger logger = LoggerFactory.getLogger("ST-View");

    public STListPreference(Context context) {
        super(context);

        setWidgetLayoutResource(R.layout.preference_stlist);

        this.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference,
                    Object newValue) {
                // Returning true accepts the change, so the base class also persists it.
                updateValue(newValue.toString());

                return true;
            }
        });
    }

    private String defaultValue;

    private String value;

    private TextView valueView;

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        valueView = (TextView) view.findViewById(R.id.rib_value);
        // Reapplied on every bind because each bind finds a new TextView.
        updateValue(value);
    }

    @Override
    public void setDefaultValue(Object defaultValue) {
        super.setDefaultValue(defaultValue);

        // Kept as a string for use as the fallback when reading the persisted value.
        this.defaultValue = defaultValue.toString();
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        super.onSetInitialValue(restoreValue, defaultValue);

        if (restoreValue) {
            // When restoring, the saved string is read, falling back to the default if none is
            // stored.
            this.value = this.getPersistedString(this.defaultValue);
        } else {
            this.value = this.defaultValue;
        }
    }

    private void updateValue(String newValue) {
        // override the value
        value = newValue;

        boolean found = false;
        String label = "";
        CharSequence[] entryValues = getEntryValues();
        CharSequence[] entries = getEntries();

        // For example, entryValues {"0","1"} with entries {"Low","High"} and value "1" shows
        // "High". With no match, the value is still updated but the displayed text is left
        // unchanged.
        for (int i = 0; i < entryValues.length; i++) {
            if (newValue.equals(entryValues[i])) {
                found = true;
                label = entries[i].toString();

                break;
            }
        }

        if (found) {
            setDisplayText(label);
        }
    }

    private void setDisplayText(String text) {
        // valueView is only assigned in onBindView.
        valueView.setText(text);
    }

}
