/*
 * Reports the outcome of a cloud API call, but only when user tracking is enabled in preferences.
 * report maps the HTTP status to a result code and fills a ReportPayload with device, version,
 * timing and error fields. It then sends the payload's comma-separated text through a
 * GetServiceTask built from the shared FulongContext. The single instance keeps the Context it was
 * first given.
 */
package com.galsario.remote.cloud2;

import android.content.Context;

import com.galsario.remote.cloud2.task.fulong.GetServiceTask;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.utils.SystemInfo;

import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CloudAccessReporter {
	private static final Logger LOG = LoggerFactory.getLogger("ST-Cloud");
	
	private static CloudAccessReporter instance = null; 
	
	private AppPreferences preferences = null;
	
	private Context context;
	
	/**
	 * Holds only the most recently started report task.
	 */
	private GetServiceTask reportTask;

	/**
	 * Each field gets its default when the payload is created; the short name in each field's
	 * comment is the key that toString writes.
	 */
	public static class ReportPayload {
		/* ver */
		private String protocolVersion = "1";

		/* p - platform */
		private String platform = "2";

		/* a - application type */
		private String appType = "1";

		/* v - client version */
		private String clientVersion = "0.0.0.0";

		/* id - unique device ID */
		private String uniqueId = SystemInfo.getUniqueId();

		/* os - operating system type */
		private String os = "2";

		/* osver - operating system version */
		private String osVersion = "0";

		/* d - device type */
		private String deviceType = Integer.toString(SystemInfo.getDeviceType());

		/* api */
		private String apiAddress;

		/* r - result */
		private String result;

		/* t - time elapsed */
		private String elapsed;
		
		/* error */
		private String error;

		public void setClientVersion(String clientVersion) {
			this.clientVersion = clientVersion;
		}

		public void setOsVersion(String osVersion) {
			this.osVersion = osVersion;
		}

		public void setApiAddress(String apiAddress) {
			this.apiAddress = apiAddress;
		}

		public void setResult(String result) {
			this.result = result;
		}

		public void setElapsed(String elapsed) {
			this.elapsed = elapsed;
		}

		public void setError(String error) {
			this.error = error;
		}

		@Override
		public String toString() {
			// Example output:
			// "ver=1,p=2,a=1,v=...,id=...,os=2,osver=...,d=...,api=3,r=1,t=350,error=0"; any field
			// left unset prints as "null".
			return String.format(Locale.US, "ver=%s,p=%s,a=%s,v=%s,id=%s,os=%s,osver=%s,d=%s,api=%s,r=%s,t=%s,error=%s",
					protocolVersion, platform, appType, clientVersion, uniqueId, os, osVersion, deviceType, apiAddress, result, elapsed, error);
		}
	}

	private CloudAccessReporter(Context context) {
		init(context);
	}

	/**
	 * Only the first caller's context is used; later calls get the same object whatever context
	 * they pass.
	 */
	public static CloudAccessReporter getInstance(Context context) {
		if (instance == null) {
			instance = new CloudAccessReporter(context);
		}
		return instance;
	}

	private void init(Context context) {
		this.context = context;
		preferences = new AppPreferences(context);
	}

	public Date now() {
		return new Date();
	}

	/**
	 * start should be a Date taken before the call, such as one from now(); apiSN is sent as the
	 * api field in decimal form.
	 */
	public void report(Date start, int statusCode, int apiSN) {
		if (!preferences.getUserTracking()) {
			return;
		}

		Date now = new Date();
		// Elapsed milliseconds, truncated to int.
		int elapsed = (int) (now.getTime() - start.getTime());

		// 200 gives result 1, 408 gives 2, 0 gives 3, and any other status gives 0.
		int r;
		switch (statusCode) {
			case 200:
				r = 1;
				break;
			case 408:
				r = 2;
				break;
			case 0:
				r = 3;
				break;
			default:
				r = 0;
				break;
		}

		// A status of 0 ends here, so it is never reported.
		if (3 == r){
			return;
		}
		
		// error stays "0" for 200 and 408; for any other status it holds the code, so 500 is
		// reported as r=0 and error=500.
		String error = "0";
		if (r == 0) {
			error = Integer.toString(statusCode);
		}

		ReportPayload payload = new ReportPayload();
		payload.setClientVersion(SystemInfo.getClientVersion());
		payload.setOsVersion(SystemInfo.getSystemVersion());
		payload.setApiAddress(Integer.toString(apiSN));
		payload.setResult(Integer.toString(r));
		payload.setElapsed(Integer.toString(elapsed));
		payload.setError(error);

		// The payload text is passed as the task's third argument and is built from a new payload
		// for each report.
		reportTask = new GetServiceTask(FulongContext.getInstance(context), 0, payload.toString());

		reportTask.execute();
	}
}
