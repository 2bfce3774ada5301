/*
 * Base for form entries that hold a value and a valid flag. The flag is recomputed by the
 * subclass's validate from raw input of type R. update reports only real changes, both to the
 * entry's listener and, once attach has linked it, to the owning Form.
 */
package com.galsario.remote.form;

public abstract class AbstractFormEntry<V, R> implements Form.Entry<V> {
	private V value;
	private boolean valid;
	private Form.OnValidationListener<V> validationListener;
	private Form form;
	private int index;

	public AbstractFormEntry(boolean initValid) {
		valid = initValid;
	}

	@Override
	public V getValue() {
		return value;
	}

	@Override
	public void setValidationListener(Form.OnValidationListener<V> validationListener) {
		this.validationListener = validationListener;
		if (this.validationListener != null) {
			// Fires at once with the current state so a new listener starts in sync; form is still
			// null here if the entry has not been attached.
			this.validationListener.onValidationChanged(form, this, isValid());
		}
	}

	@Override
	public boolean isValid() {
		return valid;
	}

	@Override
	public int getIndex() {
		return index;
	}

	@Override
	public void attach(Form form, int index) {
		this.form = form;
		this.index = index;
	}

	protected void setValue(V value) {
		this.value = value;
	}

	protected void update(R input) {
		boolean oldValid = isValid();
		valid = validate(input);
		// Nothing is sent when validate returns the same result as before.
		if (valid != oldValid) {
			notifyListener(valid);
			if (form != null) {
				form.setEntryValid(this, valid);
			}
		}
	}

	protected void notifyListener(boolean valid) {
		if (validationListener != null) {
			validationListener.onValidationChanged(form, this, valid);
		}
	}

	protected abstract boolean validate(R input);
}
