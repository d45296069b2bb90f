// Part of the backend stand-in (see BackendServer): help questions, feedback, lost property.
package backend;

public class HelpApi {
    private final BackendServer server;

    HelpApi(BackendServer server) {
        this.server = server;
    }
}
