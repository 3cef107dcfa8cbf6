// Plain stand-in for the client of a Eureka registry (not served by any registry): no registry
// server is reached; the instance's registration and status are kept in memory.
package org.zenritec.eureka.client;

public class EurekaClientService {

    private volatile boolean registered = true;
    private volatile String status = "UP";
    private volatile boolean running = true;

    public void unregisterClient() {
        registered = false;
    }

    public void clientStatusOutOfService() {
        status = "OUT_OF_SERVICE";
    }

    public void clientStatusUp() {
        status = "UP";
    }

    public void stopClient() {
        running = false;
        registered = false;
    }
}
