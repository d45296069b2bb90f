// Part of the backend stand-in (see BackendServer): login, customer info, phone change, real name, agreement.
package backend;

public class CustomerApi {
    private final BackendServer server;

    CustomerApi(BackendServer server) {
        this.server = server;
    }
}
