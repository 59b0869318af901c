/*
 * Lazy factory backed by the service. Kind 0 builds a RadioStationRepository, kinds 1 and 3 ask
 * the service for a new client, and any other kind returns the service's pendingName and clears
 * it.
 */
package app.controllers;

import app.data.radio.RadioStationRepository;

import com.opensource.i2pradio.RadioService;

import kotlin.jvm.functions.Function0;

public final class ServiceSupplier implements Function0<Object> {
    public final int kind;
    public final RadioService service;

    public ServiceSupplier(RadioService service, int kind) {
        this.kind = kind;
        this.service = service;
    }

    @Override
    public Object invoke() {
        switch (kind) {
            case 0:
                return new RadioStationRepository(service);
            case 1:
            case 3:
                // A new client is created on every invoke, because nothing here caches it.
                return service.createClient();
            case 2:
            default:
                // Hands out the pending value once and clears it.
                String name = service.pendingName;
                // A second call returns null until pendingName is set again, for example by
                // StateUpdater.
                service.pendingName = null;
                return name;
        }
    }

}
