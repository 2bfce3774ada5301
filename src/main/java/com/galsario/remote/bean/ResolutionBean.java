package com.galsario.remote.bean;

public class ResolutionBean {
	private static ResolutionBean instance = null;
	
	public static ResolutionBean getInstance() {
		if (instance == null) {
			instance = new ResolutionBean();
		}
		
		return instance;
	}
	
	private int width;
	private int height;
	private boolean enabled;
	
	public ResolutionBean() {
	}
	
	public ResolutionBean(int width, int height, boolean enabled) {
		this.width = width;
		this.height = height;
		this.enabled = enabled;
	}	
	
	public int getWidth() {
		return width;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	public int getHeight() {
		return height;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public boolean isEnabled() {
		return enabled;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
