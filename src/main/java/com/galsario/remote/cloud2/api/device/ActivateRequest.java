/*
 * Builds an unauthenticated PUT to the "activate" resource whose body is a small XML document with
 * the username, a token hash, the device id, a platform string and the device name. Both
 * constructors fill the same fields and then call buildXmlBody, so the body is fixed when the
 * object is created and later field changes never reach it. onResponse parses the error XML for
 * 422 and 401, pauses two seconds on those codes, then passes control to the FulongApi base class.
 * Retries are refused.
 */
package com.galsario.remote.cloud2.api.device;

import com.galsario.remote.cloud2.FulongContext;
import com.galsario.remote.cloud2.api.HttpMethod;
import com.galsario.remote.cloud2.api.fulong.FulongApi;
import com.galsario.remote.codec.Digests;
import com.galsario.remote.utils.StXMLParser;
import com.galsario.remote.utils.TypeConversion;

import java.io.InputStream;
import java.net.URLEncoder;

import org.apache.http.HttpStatus;

public class ActivateRequest extends FulongApi {
    private final static String activatePath = "activate";

    private String username = null;
    private String tokenHash = null;
    private String devUuid = null;
    private String platform = null;

    public ActivateRequest(FulongContext context) {
        super(context);
        String pwd = context.getPassword();
        try {
            // The token hash is the SHA-1 digest of the password's bytes, rendered as text by
            // TypeConversion.toHex. If digesting throws, pwd keeps the value read from the
            // context.
            pwd = TypeConversion.toHex(Digests.sha1Digest(pwd.getBytes()));
        } catch (Exception e) {
        }

        this.setMethod(HttpMethod.PUT);
        this.responseCode = 51;
        this.maxRetries = 1;

        this.setPathSuffix(activatePath);
        this.setResource(activatePath);

        this.setRequiresLogin(false);

        // Populate params
        this.username = context.getUsername();
        this.tokenHash = pwd;
        // The platform is "android/" followed by the context's OS version, so an OS version of
        // "11" gives "android/11".
        this.platform = "android" + "/" + context.getOsVersion();

        this.devUuid = context.getUniqueId();
        try {
            // The device id is percent-encoded as UTF-8 before it is placed in the XML body. If
            // encoding throws, the unencoded id is kept and the failure is only logged.
            devUuid = URLEncoder.encode(devUuid, "UTF-8");
        } catch (Exception e) {
            LOGGER.error("Encoding failed:" + e.toString());
        }

        // This must run after every field assignment, because buildXmlBody reads those fields.
        String body = buildXmlBody();
        this.setBody(body);
    }

    /**
     * Takes a username and an already computed token hash from the caller instead of deriving them
     * from the context. The platform, device id and body are built as in the first constructor.
     */
    public ActivateRequest(FulongContext context, String username, String tokenHash, String platform) {
        super(context);
        this.setMethod(HttpMethod.PUT);
        this.responseCode = 51;
        this.maxRetries = 1;

        this.setPathSuffix(activatePath);
        this.setResource(activatePath);

        this.setRequiresLogin(false);

        // Populate params
        this.username = username;
        this.tokenHash = tokenHash;
        this.platform = "android" + "/" + context.getOsVersion();
        this.devUuid = context.getUniqueId();
        try {
            devUuid = URLEncoder.encode(devUuid, "UTF-8");
        } catch (Exception e) {
            LOGGER.error("CloudAccess:Encoding failed:" + e.toString());
        }

        String body = buildXmlBody();
        this.setBody(body);
    }

    // Escapes XML markup characters; null becomes "null" as with plain concatenation
    private static String escapeXml(String value) {
        // Ampersands are replaced first, so the & inside the entities added afterwards is not
        // escaped a second time. For example, "A&B<C" becomes "A&amp;B&lt;C".
        return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private String buildXmlBody() {
        String param = new String();
        param = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><activate>";

        // The username gets the same three replacements inline, so a null username throws here
        // instead of becoming "null".
        param += "<username>" + username.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</username>";
        param += "<dev_uuid>" + devUuid + "</dev_uuid>";
        param += "<tokenhash>" + tokenHash + "</tokenhash>";
        param += "<platform>" + platform + "</platform>";
        // The device name goes through escapeXml, so a null name is written as the text "null".
        param += "<name>" + escapeXml(getContext().getDeviceName()) + "</name>";
        param += "</activate>";

        return param;
    }

    @Override
    public void onResponse(InputStream inputStream, int statusCode) {
        LOGGER.trace("CloudAccess::activateDevice() - handleResponse - ret = " + statusCode);

        boolean needSleep = false;
        // Only 422 and 401 have their error document parsed into errors. Other codes leave errors
        // as they were.
        if (HttpStatus.SC_UNPROCESSABLE_ENTITY == statusCode
                || HttpStatus.SC_UNAUTHORIZED == statusCode) {
            needSleep = true;
            errors = StXMLParser.readErrors(inputStream, getContext());
        }

        if (needSleep) {
            // Sleep 2 seconds
            try {
                Thread.sleep(2000);
            } catch (InterruptedException ignored) {
            }
        }

        // The base class handles every status after this method has read the stream.
        super.onResponse(inputStream, statusCode);
    }

    @Override
    public boolean canRetry(int statusCode) {
        // No retry for any status, whatever maxRetries holds.
        return false;
    }

    @Override
    public boolean requiresAuth() {
        return false;
    }
}
