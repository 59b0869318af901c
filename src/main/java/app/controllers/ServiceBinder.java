package app.controllers;

import android.os.Binder;

import com.opensource.i2pradio.RadioService;

/**
 * Local binder used by activities to reach the service instance directly within the same process.
 */
public final class ServiceBinder extends Binder {

    /**
     * Exposes the instance directly, so only callers in the same process can use it.
     */
    public final RadioService service;

    public ServiceBinder(RadioService service) {
        this.service = service;
    }
}
