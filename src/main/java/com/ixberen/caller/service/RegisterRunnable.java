/*
 * Runs after login succeeds and sends the device name and registration id to the "register_id"
 * remote call. RegisterSuccessHandler then ends the service's registration flow when the reply
 * comes back.
 */
package com.ixberen.caller.service;

import com.ixberen.caller.api.JsonRpcTask;
import com.ixberen.caller.util.AppUtils;

import java.util.HashMap;

class RegisterRunnable implements Runnable {
    final CallerService service;
    final String regId;

    RegisterRunnable(CallerService service, String regId) {
        this.service = service;
        this.regId = regId;
    }

    @Override
    public void run() {
        HashMap<String, Object> queryParams = new HashMap<String, Object>();
        queryParams.put("device", AppUtils.getDeviceName());
        queryParams.put("reg_id", regId);
        new JsonRpcTask(queryParams, new RegisterSuccessHandler(this))
                .execute("register_id");
    }
}
