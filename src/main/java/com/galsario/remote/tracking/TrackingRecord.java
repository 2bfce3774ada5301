package com.galsario.remote.tracking;

public class TrackingRecord {
	public static final String INFO = "Info";
	public static final String WARNING = "Warning";
	public static final String ERROR = "Error";
	
	public static final String DISCONNECTION = "Disconnection";
	
	public static final String LOGIN_FAIL = "Login Fail";
	public static final String ACTIVATE_FAIL = "Activate Fail";
	public static final String INITIAL_PASSWORD_FAIL = "Initial Password Fail";

	
	@Override
	public String toString() {
		throw new UnsupportedOperationException();
	}
	
	protected class CsvBuilder {
		private StringBuffer buffer = new StringBuffer();
		private boolean empty = true;
		
		public CsvBuilder append(String value) {
			if (!empty) {
				buffer.append(",");
			}
			empty = false;
			
			if (value == null) {
				value = "";
			}
			
			buffer.append(value);
			
			return this;
		}
		
		@Override
		public String toString() {
			return buffer.toString() + "\n";
		}
	}
}
