/*
 * Tracks whether every added entry is valid, keeping one BitSet bit per entry that the entries
 * flip through setEntryValid. It tells a single listener when the whole form changes between valid
 * and invalid.
 */
package com.galsario.remote.form;

import java.util.ArrayList;
import java.util.BitSet;

public class Form {
	public static interface Entry<V> {
		V getValue();
		void setValidationListener(OnValidationListener<V> validationListener);
		boolean isValid();
		int getIndex();
		void attach(Form form, int index);
	}

	public static interface OnValidationListener<V> {
		void onValidationChanged(Form form, Entry<V> entry, boolean valid);
	}

	private final ArrayList<Entry<?>> entries;
	private final BitSet validBits;
	private OnValidationListener<?> validationListener;

	public Form() {
		validBits = new BitSet();
		entries = new ArrayList<Entry<?>>();
	}

	public void addEntry(Entry<?> entry) {
		entries.add(entry);
		// Size is read after the add, so the first entry gets index 1, the second 2, and so on.
		int index = entries.size();
		entry.attach(this, index);
		validBits.set(index, entry.isValid());
	}

	public boolean isValid() {
		// BitSet.cardinality() is the number of set bits, one per valid entry.
		return validBits.cardinality() == entries.size();
	}

	public void setValidationListener(OnValidationListener<?> validationListener) {
		this.validationListener = validationListener;
	}

	public void setEntryValid(Entry<?> entry, boolean valid) {
		boolean wasValid = isValid();
		validBits.set(entry.getIndex(), valid);
		boolean nowValid = isValid();

		// Fires only on form-level transitions, e.g. one of two valid entries turning invalid
		// flips the form, but the second one following does not.
		if (wasValid != nowValid && validationListener != null) {
			// The entry argument is null because the change concerns the whole form.
			validationListener.onValidationChanged(this, null, nowValid);
		}
	}
}
