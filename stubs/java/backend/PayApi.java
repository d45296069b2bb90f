// Part of the backend stand-in (see BackendServer): charging, coupons, orders, refunds.
package backend;

public class PayApi {
    private final BackendServer server;

    PayApi(BackendServer server) {
        this.server = server;
    }
}
