/*
 * Holds the cloud session state shared by one process: product identity, API endpoint, device
 * facts, credentials, verification status, session id and server feature flags. getInstance
 * returns one shared object. The constructor fills device defaults and builds the task factory
 * around this object, so tasks from newTask see this same state. setApiAddress splits a URL or
 * bare host into the scheme, host and port that the getters return. parseFlags turns flag fields
 * on from a server flag list, and resetFlags turns them off again.
 */
package com.galsario.remote.cloud2;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import com.galsario.remote.cloud.xml.FulongFlag;
import com.galsario.remote.cloud.xml.FulongOptions;
import com.galsario.remote.cloud2.task.CloudAccessTask;
import com.galsario.remote.cloud2.task.FulongTaskFactory;
import com.galsario.remote.cloud2.task.TaskFactory;
import com.galsario.remote.utils.SystemInfo;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FulongContext {

    private static final Logger LOG = LoggerFactory.getLogger("ST-Cloud");

    /**
     * Created on the first getInstance call; clearInstance drops it so the next call builds a
     * fresh object.
     */
    private static FulongContext instance = null;

    private Context context;

    public enum ProductLine {
        STP,
        STB,
        STE,
        STA,
        STV,
        WB2,
        STG_RMC,
        GH360,
        SOS
    }

    public enum ProductCode {
        galsario2, business
    };

    public enum ProductEndPoint {
        SRC, SRS, SMC, SMX
    };

    /**
     * The name getters return these enum names as text, e.g. ProductLine.STE gives "STE".
     */
    private ProductCode productCode;
    private ProductEndPoint endPoint;
    private ProductLine productLine;

    private TaskFactory taskFactory = null;

    private String apiAddress;
    /**
     * Stays 0 until setApiAddress successfully parses an address.
     */
    private int apiPort = 0;

    private FulongOptions options = null;
    
    private String apiScheme;

    private String osVersion;
    private String clientVersion;
    private String uniqueId;
    private String deviceName;

    private String username;
    private String password;

    /**
     * HttpClientFactory reads this to pick between its basic client and its SSL client.
     */
    private boolean verified = false;

    private String code;

    private String sessionId = null;

    // for flags
    private static final boolean ENABLED = true;
    /**
     * parseFlags compares flag names against these ignoring case.
     */
    private static final String FLAG_ONE_TIME_PASSWORD = "ONE_TIME_PASSWORD";
    private static final String FLAG_DA_FLOW = "DA_FLOW_201305";
    private static final String FLAG_VERIFY_KEY = "VERIFY_KEY";
    private static final String FLAG_RELAY_SSL_PROBE = "RELAY_SSL_PROBE";
    /**
     * Public fields written by parseFlags and resetFlags; the three booleans start false.
     */
    public Boolean oneTimePassword = false;
    public Boolean dataFlow = false;
    public Boolean sslProbe = false;
    /**
     * Holds the content of the VERIFY_KEY flag; it is an empty string when the flag is unset or
     * has been cleared.
     */
    public String verifyKey = "";

    /**
     * Synchronized so concurrent first callers still create only one object; the first caller's
     * context is the one kept.
     */
    public static synchronized FulongContext getInstance(Context context) {
        if (instance == null) {
            LOG.warn("");
            instance = new FulongContext(context);
        }
        return instance;
    }

    /**
     * Only the static reference is dropped; code that already holds the old object keeps using it.
     */
    public void clearInstance() {
        instance = null;
    }

    /**
     * Defaults are product code galsario2, endpoint SRC and product line STE. The task factory
     * receives this instance.
     */
    public FulongContext(Context context) {
        this.context = context;
        this.osVersion = Build.VERSION.RELEASE;

        setProductCode(ProductCode.galsario2);
        setEndPoint(ProductEndPoint.SRC);
        setProductLine(ProductLine.STE);

        setClientVersion(SystemInfo.getClientVersion(context));
        setUniqueId(SystemInfo.getUniqueId(context));
        setDeviceName(SystemInfo.getDeviceName());

        // The factory is built last, so this object is fully set up by the time the factory
        // receives it.
        this.taskFactory = new FulongTaskFactory(this);
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUsername() {
        return this.username;
    }

    public String getPassword() {
        return this.password;
    }

    /**
     * Base64 of "username:password" with no line breaks, the form used for HTTP Basic
     * authorization; e.g. "a" and "b" give "YTpi". A null field becomes the text "null" before
     * encoding.
     */
    public String getAuthorization() {
        String credentials = username + ":" + password;
        return Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
    }

    public boolean isVerified() {
        return this.verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }
    
    public String getCode()
    {
        return code;
    }

    public void setCode(String code) {
    	// Logs only the length, never the code itself; null logs as 0.
    	LOG.trace("code length:{}", code != null ? code.length() : 0);
        this.code = code;
    }

    public void setOptions(FulongOptions options) {
        this.options = options;
    }

    public FulongOptions getOptions() {
        return this.options;
    }

    public Context getContext() {
        return this.context;
    }

    /**
     * Java assert statements run only when assertions are enabled; otherwise these getters return
     * the field as it is, which can be null or 0.
     */
    public String getApiAddress() {
        assert (apiAddress != null);
        return apiAddress;
    }

    public int getApiPort() {
        assert (apiPort != 0);
        return apiPort;
    }
    
    public String getApiScheme()
    {
    	assert (apiScheme != null);
    	return apiScheme;
    }

    public void setApiAddress(String apiAddress) {
        // The raw value is stored first. A malformed address therefore stays stored as given, and
        // scheme and port keep their earlier values. A null address leaves scheme and port
        // unchanged as well.
        this.apiAddress = apiAddress;
        if (apiAddress != null) {
            try {
            	// A bare host with no scheme gets https.
            	if (!apiAddress.startsWith("http://") && !apiAddress.startsWith("https://")) {
            		apiAddress = "https://" + apiAddress;
            	}
            	
                final URL url = new URL(apiAddress);
                apiScheme = url.getProtocol();
                this.apiAddress = url.getHost();
                int port = url.getPort();
                // URL.getPort returns -1 when the URL has no port; in that case the scheme's
                // default is used: 80 for http and 443 for anything else.
                if (port <= 0 || port > 65535) {
                	if(apiScheme.equalsIgnoreCase("http")){
                		port = 80;
                	}else{
                		port = 443;
                	}
                }
                apiPort = port;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        } 
        
        LOG.trace("mApiAddress:{}, mApiScheme:{}, mApiPort:{}", this.apiAddress, this.apiScheme, this.apiPort);
    }

    public String getClientVersion() {
        assert (clientVersion != null);
        return clientVersion;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getUniqueId() {
        assert (uniqueId != null);
        return uniqueId;
    }

    public String getOsVersion() {
        assert (osVersion != null);
        return osVersion;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceName() {
        assert (deviceName != null);
        return deviceName;
    }

    /**
     * Unlike the other name getters, this one returns an empty string when the value is null.
     */
    public String getProductLineName() {
        return productLine != null ? productLine.toString() : "";
    }

    public void setProductLine(ProductLine productLine) {
        this.productLine = productLine;
    }

    public String getProductCodeName() {
        assert (productCode != null);
        return productCode.toString();
    }

    public void setProductCode(ProductCode productCode) {
        this.productCode = productCode;
    }

    public String getEndPointName() {
        assert (endPoint != null);
        return endPoint.toString();
    }

    public void setEndPoint(ProductEndPoint endPoint) {
        this.endPoint = endPoint;
    }

    /**
     * Passes the task type and parameters to the factory made in the constructor, which decides
     * what they mean.
     */
    public CloudAccessTask newTask(int taskType, Object... params) {
        return taskFactory.createTask(taskType, params);
    }

    /**
     * The three boolean flags are always reset; verifyKey and code are emptied only when isClear
     * is true.
     */
    public void resetFlags(boolean isClear) {
    	LOG.trace("isClear:{}", isClear);
        oneTimePassword = false;
        dataFlow = false;
        sslProbe = false;

        if (isClear) {
            verifyKey = "";
            code = "";
        }
    }

    /**
     * A flag can only switch its field on, never off, so call resetFlags first to drop values from
     * an earlier list. Unknown names are ignored, a later VERIFY_KEY overwrites an earlier one,
     * and a null or empty list changes and logs nothing.
     */
    public void parseFlags(List<FulongFlag> flags) {
        if (flags != null && flags.size() > 0) {
            for (FulongFlag f : flags) {
                final String flag = f.getFlag();
                if (flag.equalsIgnoreCase(FLAG_ONE_TIME_PASSWORD)) {
                    oneTimePassword = true;
                } else if (flag.equalsIgnoreCase(FLAG_DA_FLOW)) {
                    dataFlow = true;
                } else if (flag.equalsIgnoreCase(FLAG_VERIFY_KEY)) {
                    verifyKey = f.getFlagContent();
                } else if(flag.equalsIgnoreCase(FLAG_RELAY_SSL_PROBE)) {
                	sslProbe = true;
                }
            }
            LOG.info("OTP:{}, DataFlow:{}, VK:{}, SSLProbe:{}", oneTimePassword, dataFlow, verifyKey, sslProbe);
        }
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return this.sessionId;
    }
}
