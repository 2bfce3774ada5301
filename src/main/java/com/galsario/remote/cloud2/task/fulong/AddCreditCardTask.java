/*
 * Sends one UserRegisterApi request built from the given username, password and code. It finishes
 * after that response because resetRequest is not overridden; the factory builds it for
 * TASK_LOGIN.
 */
package com.galsario.remote.cloud2.task.fulong;

import com.galsario.remote.cloud2.FulongContext;
import com.galsario.remote.cloud2.api.fulong.UserRegisterApi;
import com.galsario.remote.cloud2.task.ApiTask;

public class AddCreditCardTask extends ApiTask {

    private String username = null;
    private String password = null;
    private String code = null;
    

    public AddCreditCardTask(FulongContext context, int taskId, String username, String password, String code) {
        super(context, taskId);
        
        this.username = username;
        this.password = password;
        this.code = code;
        apiRequest = new UserRegisterApi(context, this.username, this.password, this.code);
    }

}
