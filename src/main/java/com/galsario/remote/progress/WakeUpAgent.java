/*
 * Wakes remote machines either with a native Wake-on-LAN packet or, for STE servers, with a cloud
 * task, and decodes packed wake error values. wakeOnLanSte blocks the calling thread until the
 * task answers. It keeps the waiter in a volatile field, so cancel from another thread can stop
 * the wait. The error helpers split an int into a type in the upper 16 bits and a code in the
 * lower 16.
 */
package com.galsario.remote.progress;

import android.content.Context;

import com.galsario.remote.JNILib;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.WOLDataBean;
import com.galsario.remote.cloud2.FulongContext;
import com.galsario.remote.cloud2.task.CloudAccessTask;
import com.galsario.remote.cloud2.task.TaskWaiter;
import com.galsario.remote.utils.Common;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WakeUpAgent {

	public static final int FLAG_ERROR_MASK = 0xffff0000;
	public static final int ERROR_SHIFT = 16;
	public static final int WAKE_ERROR_NONE = 0;
	public static final int WAKE_ERROR_FULONG_ONE = 1;
	public static final int WAKE_ERROR_FULONG_TWO = 2;
	
	private static final Logger LOG = LoggerFactory.getLogger("ST-WakeUpAgent");

    private Context context = null;
    private volatile TaskWaiter task = null;

    public WakeUpAgent(Context context) {
    	this.context = context;
    }
 
    public void wakeOnLan(byte[] macAddress, String broadcastIP, int port) {
        // The native call takes its arguments in a different order: IP first, then MAC, then port.
        JNILib.nativeWakeOnLAN(broadcastIP, macAddress, port);
    }

    public void wakeOnLan(WOLDataBean bean) {
    	// A null bean is ignored.
    	if (bean != null) {
    		JNILib.nativeWakeOnLAN(bean.getIPAddress(), bean.getMACAddress(), bean.getPort());
    	}
    }

    public void wakeOnLanSte(ServerBean sb) {
    	if (sb != null) {
    		LOG.trace("STWakeUpAgent::doWakeOnLanSTE server:" 
    				+ sb.toLessString());
    		FulongContext fc = FulongContext.getInstance(context);
    		// Builds task 104 with the server's MAC UID; await blocks until the task answers or is
    		// cancelled.
    		CloudAccessTask accessTask = fc.newTask(104, sb.getMacUid());
    		task = new TaskWaiter(accessTask);
        	CloudAccessTask.TaskResult response = task.await();

        	// A null response or any status other than 1 is only logged, and the caller gets no
        	// failure signal.
        	if (null == response || 1 != response.status) {
        		LOG.error("STWakeUpAgent::doWakeOnLanSTE failed: "
        				+ Common.getFirstErrorMessage(response));
        	}
        }
    }

    /**
     * Cancels only the most recent wait, and does nothing before the first wakeOnLanSte.
     */
    public void cancel() {
    	if (task != null) {
    		task.cancel();
    	}
    }

    /**
     * Example: 0x00020005 gives type 2, and getErrorCode gives code 5. The shift is signed, so a
     * value with the top bit set gives a negative type, which getErrorName reports as unknown.
     */
    protected int getErrorType(int e) {
    	return (e) >> ERROR_SHIFT;
    }
    
    protected int getErrorCode(int e) {
    	return (e) & 0xffff;
    }
    
    /**
     * Types 1 and 2 share one name; any type other than 0, 1 or 2 is unknown.
     */
    protected String getErrorName(int e) {
    	int type = getErrorType(e);
    	String name = "";
    	switch(type) {
    	case WAKE_ERROR_NONE:
    		name = "WAKE_ERROR_NONE";
    		break;
    		
    	case WAKE_ERROR_FULONG_ONE:
    		name = "WAKE_ERROR_FULONG";
    		break;

    	case WAKE_ERROR_FULONG_TWO:
    		name = "WAKE_ERROR_FULONG";
    		break;
    		
    	default:
    		name = "WAKE_ERROR_UNKNOWN";
    		break;
    	}
    	
    	return name;
    }
}
