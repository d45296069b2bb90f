// Part of the backend stand-in (see BackendServer): ride QR code and the bus reader.
package backend;

public class RideApi {
    private final BackendServer server;

    RideApi(BackendServer server) {
        this.server = server;
    }
}
