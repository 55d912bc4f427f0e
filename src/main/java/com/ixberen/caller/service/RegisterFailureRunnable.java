package com.ixberen.caller.service;

import android.support.v4.a.n;
import android.util.Log;

class RegisterFailureRunnable implements Runnable {
    final CallerService service;

    RegisterFailureRunnable(CallerService service_) {
        service = service_;
    }

    @Override
    public void run() {
        Log.d("Caller", "Failed Reg");
        n.a(service.currentIntent);
        service.stopSelf();
    }
}
