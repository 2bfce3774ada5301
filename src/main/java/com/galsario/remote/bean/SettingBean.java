package com.galsario.remote.bean;

import android.text.TextUtils;

public class SettingBean {
    public static final String NAME = "name";

	public static final String FRAMERATE = "framerate";

	public static final String VERSION = "version";
    public static final String SETTING = "setting";
	public static final String SRC_SAVE_PASSWORD = "src_save_password";
	public static final String SESSION_IDLE = "session_idle";
    public static final String SECURITY = "security";
	static final long DEFAULT_VERSION = 1L;
	
	private 	String 	name;
	private 	boolean savePassword = true;
	private 	int frameRate = 0;
	private 	int sessionIdle = 0;

	public void copyFrom(SettingBean setting) {
		if (setting!=null) {
			name = setting.name; 
			savePassword = setting.savePassword;
			frameRate = setting.frameRate;
			sessionIdle = setting.sessionIdle;
		}
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isSavePassword() {
		return savePassword;
	}

	public void setSavePassword(String savePasswordStr) {
		if (savePasswordStr != null){
			this.savePassword = "1".equals(savePasswordStr);
		}
		else {
			// A missing value keeps password saving enabled.
			this.savePassword = true;
		}
	}
	
	public int getFrameRate() {
		return frameRate;
	}

	public void setFrameRate(String frameRateStr) {
		if (!TextUtils.isEmpty(frameRateStr)) {
			frameRateStr = frameRateStr.trim();
			if (!TextUtils.isEmpty(frameRateStr)) {
				this.frameRate = Integer.parseInt(frameRateStr);
			}
		}
	}

	public int getSessionIdle() {
		return sessionIdle;
	}

	public void setSessionIdle(String sessionIdleStr) {
		if (!TextUtils.isEmpty(sessionIdleStr)) {
			sessionIdleStr = sessionIdleStr.trim();
			if (!TextUtils.isEmpty(sessionIdleStr)) {
				this.sessionIdle = Integer.parseInt(sessionIdleStr);
			}
		}
	}
}
