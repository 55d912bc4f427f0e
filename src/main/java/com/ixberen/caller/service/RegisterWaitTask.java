/*
 * Reads the stored registration id before registering, then calls DeviceRegistrar.register until
 * it returns true. Afterwards it passes the old and new ids to CallerService.updateRegistration on
 * the main thread. idProvider is created in onPreExecute, which always runs before doInBackground
 * reads it.
 */
package com.ixberen.caller.service;

import android.os.AsyncTask;
import android.util.Log;

import com.ixberen.caller.util.DeviceRegistrar;
import com.ixberen.caller.util.PrefStore;

//Retries the registration in the background until it succeeds
class RegisterWaitTask extends AsyncTask<Void, Void, String> {
    final CallerService service;
    private PrefStore idProvider;
    private int attempts = 0;

    RegisterWaitTask(CallerService service) {
        this.service = service;
    }

    @Override
    protected String doInBackground(Void... params) {
        String oldRegId = idProvider.getRegId();
        try {
            while (!DeviceRegistrar.register(service)) {
                Log.d("Caller", "Register Attemps: " + attempts);
                attempts++;
                // The wait grows with the square of the attempt count: 1 s, 4 s, 9 s, 16 s and so
                // on, with no upper bound.
                Thread.sleep(1000 * (attempts * attempts));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return oldRegId;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        idProvider = new PrefStore(service);
    }

    @Override
    protected void onPostExecute(String oldRegId) {
        super.onPostExecute(oldRegId);
        service.updateRegistration(oldRegId, idProvider.getRegId());
    }
}
