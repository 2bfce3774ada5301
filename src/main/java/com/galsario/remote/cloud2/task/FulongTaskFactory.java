/*
 * Builds the concrete ApiTask for an integer type code and passes the code itself as the task id,
 * so TaskResult.taskId later equals the type. Arguments come as an Object varargs array read by
 * position and cast to the types each task constructor takes. A missing argument throws
 * ArrayIndexOutOfBoundsException and a wrong type throws ClassCastException. Unknown codes are
 * logged and yield null, so callers must check the returned task.
 */
package com.galsario.remote.cloud2.task;

import com.galsario.remote.bean.PromoCodeBean;
import com.galsario.remote.cloud2.FulongContext;
import com.galsario.remote.cloud2.task.account.DeviceInfoTask;
import com.galsario.remote.cloud2.task.account.LoginTask;
import com.galsario.remote.cloud2.task.account.LogoutTask;
import com.galsario.remote.cloud2.task.account.RefreshTokenTask;
import com.galsario.remote.cloud2.task.account.RegisterTask;
import com.galsario.remote.cloud2.task.fulong.AddCreditCardTask;
import com.galsario.remote.cloud2.task.fulong.CheckSubscriptionTask;
import com.galsario.remote.cloud2.task.fulong.DeleteDeviceTask;
import com.galsario.remote.cloud2.task.fulong.FulongGetPriceTask;
import com.galsario.remote.cloud2.task.fulong.GetAccountInfoTask;
import com.galsario.remote.cloud2.task.fulong.GetDeviceTask;
import com.galsario.remote.cloud2.task.fulong.GetProductListTask;
import com.galsario.remote.cloud2.task.fulong.GetRelaysTask;
import com.galsario.remote.cloud2.task.fulong.GetSessionTask;
import com.galsario.remote.cloud2.task.fulong.GetUserInfoTask;
import com.galsario.remote.cloud2.task.fulong.RedeemPromoCodeTask;
import com.galsario.remote.cloud2.task.fulong.UpdateDeviceTask;
import com.galsario.remote.cloud2.task.fulong.UpdateProfileTask;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FulongTaskFactory extends TaskFactory {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Cloud");
    
    /**
     * Type codes accepted by createTask; the matching case below decides which task class each
     * code builds.
     */
    public static final int TASK_LOGIN = 1;
    public static final int TASK_LOGOUT = 2;
    public static final int TASK_REFRESH = 3;
    public static final int TASK_REGISTER = 4;
    public static final int TASK_DEVICE_INFO = 5;
    public static final int TASK_UPDATE_DEVICE = 6;
    public static final int TASK_GET_RELAYS = 7;
    public static final int TASK_GET_ACCOUNT = 8;
    public static final int TASK_GET_SESSION = 9;
    public static final int TASK_GET_SERVICE = 10;
    public static final int TASK_UPDATE_PROFILE = 11;
    public static final int TASK_GET_PRICE = 12;
    public static final int TASK_REDEEM_CODE = 13;
    public static final int TASK_CHECK_SUBSCRIPTION = 14;

    public static final int TASK_ACCOUNT_LOGIN = 100;
    public static final int TASK_ACCOUNT_REGISTER = 101;
    public static final int TASK_ACCOUNT_RESET = 102;
    public static final int TASK_ACCOUNT_CHANGE = 103;
    public static final int TASK_ACCOUNT_DELETE = 104;

    /**
     * Shared by every task this factory builds; each task creates its own HttpExecutor from it.
     */
    private FulongContext context = null;
    
    public FulongTaskFactory(FulongContext context) {
        this.context = context;
    }
    
    @Override
    public CloudAccessTask createTask(int type, Object... params) {
        
        ApiTask task = null;
        switch(type) {
            case TASK_LOGIN:
                // params holds username, password and code, all Strings, in that order.
                task = new AddCreditCardTask(context, type, (String)params[0], (String)params[1], (String)params[2]);
                break;
            case TASK_LOGOUT:
                task = new GetUserInfoTask(context, type);
                break;
            case TASK_REFRESH:
                task = new CheckSubscriptionTask(context, type);
                break;
            case TASK_REGISTER:
                // params[0] is the String that GetRelaysTask sends as the email.
                task = new GetRelaysTask(context, type, (String)params[0]);
                break;
            case TASK_DEVICE_INFO:
                task = new GetAccountInfoTask(context, type);
                break;
            case TASK_UPDATE_DEVICE:
                // params[0] is cast to a raw List and kept as form parameters for the
                // PurchaseRequest that UpdateProfileTask may chain later.
                task = new UpdateProfileTask(context, type, (List)params[0]);
                break;
            case TASK_GET_RELAYS:
                break;
            case TASK_GET_ACCOUNT:
                // params[0] is the device id String.
                task = new DeleteDeviceTask(context, type, (String)params[0]);
                break;
            case TASK_GET_SESSION:
                // params[0] is the session id String.
                task = new GetSessionTask(context, type, (String)params[0]);
                break;
            case TASK_GET_SERVICE:
                // params[0] must be an Integer, which is unboxed to the promo type, so null throws
                // NullPointerException; params[1] is the promo code String.
                task = new UpdateDeviceTask(context, type, (Integer)params[0], (String)params[1]);
                break;
            case TASK_UPDATE_PROFILE:
                task = new RedeemPromoCodeTask(context, type, (PromoCodeBean)params[0]);
                break;
            case TASK_GET_PRICE:
                // Argument order is price listener, then product code, then currency.
                task = new FulongGetPriceTask(context, type, (FulongGetPriceTask.OnGetPriceListener)params[0], (String)params[1], (String)params[2]);
                break;
            case TASK_REDEEM_CODE:
                task = new GetDeviceTask(context, type, (String)params[0]);
                break;
            case TASK_CHECK_SUBSCRIPTION:
                task = new GetProductListTask(context, type);
                break;
            case TASK_ACCOUNT_LOGIN:
                // params[0] is the hubcfg_key String for the GroupRequest.
                task = new LogoutTask(context, type, (String)params[0]);
                break;
            case TASK_ACCOUNT_REGISTER:
                // params holds username, password and appId for the ActivateRequest.
                task = new LoginTask(context, type, (String)params[0], (String)params[1], (String)params[2]);
                break;
            case TASK_ACCOUNT_RESET:
                // params holds oldCode, newCode and encType, in that order.
                task = new RegisterTask(context, type, (String) params[0], (String) params[1], (String) params[2]);
                break;
            case TASK_ACCOUNT_CHANGE:
                task = new RefreshTokenTask(context, type);
                break;
            case TASK_ACCOUNT_DELETE:
                // params[0] is the hubcfg_key String for the WolRequest.
                task = new DeviceInfoTask(context, type, (String)params[0]);
                break;
            default:
                // No task is built here, so createTask returns null.
                LOG.error("invalid task id");
                break;
                
        }
        return task;
    }
    
    

}
