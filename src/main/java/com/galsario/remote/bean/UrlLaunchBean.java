package com.galsario.remote.bean;

import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class UrlLaunchBean implements Serializable {

    public final static String URI_SCHEME_TOKAI = "galsario-tokaicom";
    public final static String URI_SCHEME_STB = "st-business";
    public final static String URI_DEFAULT_HOST = "com.galsario.tokaicom";

	private transient Uri mUri = null;
	private String mHost=null;
    private String mScheme=null;

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeObject(mUri == null ? null : mUri.toString());
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		String uriStr = (String) in.readObject();
		mUri = (uriStr == null) ? null : Uri.parse(uriStr);
	}
	
	public UrlLaunchBean(Uri data) {
		mUri = data;
	}
	public UrlLaunchBean(String uriStr) {
		mUri = Uri.parse(uriStr);
	}
	
	public Uri getUri() {
		return mUri;
	}
	public void setUri(Uri uri) {
		mUri = uri;
		mHost = null;
		mScheme = null;
	}

    public String getScheme() {
        if (mScheme != null)
            return mScheme;
        else {
            if (mUri != null)
                mScheme = mUri.getScheme();

            return mScheme;
        }
    }
	
	private final static String PARAM_OP = "op";
    private final static String OP_LOGIN = "login";
    private final static String OP_ACTIVATE = "activate";

	private final static String PARAM_URL = "url";	
	public  String getBackEndURL() {
		return (mUri==null)?null:mUri.getQueryParameter(PARAM_URL);
	}

    public boolean isLanuchLogin() {
        return !isLaunchActivate();
    }

    public boolean isLaunchActivate() {
        return isActivate() || !TextUtils.isEmpty(getActivationCode());
    }

    public boolean isActivate() {
        boolean opActivate = false;

        if (mUri != null) {
            String paramOp = mUri.getQueryParameter(PARAM_OP);
            if (!TextUtils.isEmpty(paramOp)) {
                opActivate = OP_ACTIVATE.equals(paramOp);
            }
        }

        return opActivate;
    }

    public boolean isLogin() {
        boolean opLogin = true;

        if (mUri != null) {
            String paramOp = mUri.getQueryParameter(PARAM_OP);
            if (!TextUtils.isEmpty(paramOp)) {
                opLogin = OP_LOGIN.equals(paramOp);
            }
        }

        return opLogin;
    }

    public String getHost() {
        if (mHost == null) {
            if (mUri != null) {
                mHost = mUri.getHost();
            }
        }

        return mHost;
    }

    private final static String PARAM_EMAIL = "email";
	public  String getEmail() {
		return (mUri==null)?null:mUri.getQueryParameter(PARAM_EMAIL);
	}	

	private final static String PARAM_PASSWORD = "password";
	public  String getPwd() {
		return (mUri==null)?null:mUri.getQueryParameter(PARAM_PASSWORD);
	}
	
	private final static String PARAM_SET_PASSWORD = "setpassword";
	public  String getPresetPwd() {
		return (mUri==null)?null:mUri.getQueryParameter(PARAM_SET_PASSWORD);
	}
	
	private final static String PARAM_AUTO_SET_PASSWD = "autosetpasswd";
	private final static String PARAM_ACTIVATION = "activation";
	public  String getActivationCode() {
		return (mUri==null)?null:mUri.getQueryParameter(PARAM_ACTIVATION);
	}
	
	private final static String PARAM_AUTO_ACTIVATE = "autoactivate";
    public  boolean isAutoLogin() {
        return (mUri == null) ? false : "yes".equals(mUri.getQueryParameter(PARAM_AUTO_LOGIN));
    }

    private final static String PARAM_AUTO_LOGIN = "autologin";
    public  boolean isAutoActivate() {
        return (mUri == null) ? false : "yes".equals(mUri.getQueryParameter(PARAM_AUTO_ACTIVATE));
    }

    public boolean isAutoSetPassword() {
        return (mUri == null) ? false : "yes".equals(mUri.getQueryParameter(PARAM_AUTO_SET_PASSWD));
    }
	
	private final static String PARAM_IGNORE_CERT = "ignorecert";
	public  boolean isIgnoreCert() {
		return (mUri==null)?false:"yes".equals(mUri.getQueryParameter(PARAM_IGNORE_CERT));
	}
	private final static String PARAM_CONNECT_BY_NAME = "connectbyname";
	public  String getConnectByName() {
		return (mUri==null)?null:mUri.getQueryParameter(PARAM_CONNECT_BY_NAME);
	}
	private final static String PARAM_CONNECT_BY_UUID = "connectbyuuid";
	public  String getConnectByUUID() {
		return (mUri==null)?null:mUri.getQueryParameter(PARAM_CONNECT_BY_UUID);
	}
	
	private final static String PARAM_MERGE_SAVED = "mergesaved";
	public  boolean isMergeSaved() {
		return (mUri==null)?false:"yes".equals(mUri.getQueryParameter(PARAM_MERGE_SAVED));
	}
	private final static String PARAM_SAVE_ALL = "saveall";
	public  boolean isSaveAll() {
		return (mUri==null)?false:"yes".equals(mUri.getQueryParameter(PARAM_SAVE_ALL));
	}
	
	public String toUriString() {
		return (mUri==null)?null:mUri.toString();
	}
	
	@Override
	public String toString() {
		StringBuffer strVal = new StringBuffer()
			.append("url:" + getBackEndURL())
			.append(", email:" + getEmail())
			.append(", password:" + getPwd())
			.append(", opLogin:" + isLogin())
			.append(", opActivate:" + isActivate())
			.append(", autoLogin:" + isAutoLogin())
			.append(", autoActivate:" + isAutoActivate())
			.append(", activation:" + getActivationCode())
			.append(", setpasswd:" + getPresetPwd());			
		
		return strVal.toString();
	}
}
