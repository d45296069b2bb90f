// Part of the backend stand-in (see BackendServer): the app's version, system status, cities, news and notices.
package backend;

import static backend.BackendServer.fail;
import static backend.BackendServer.map;
import static backend.BackendServer.ok;

public class AppApi {
    private final BackendServer server;
    /** The newest version: its code (compared with the app's versionCode), name, detail and archive. */
    public String versionCode = "1";
    public String versionName = "1.0";
    public String versionDetail = "";
    public byte[] archive = new byte[0];
    /** What app/update answers instead of the version, e.g. "3009" to ask for the system status; null for none. */
    public String updateCode;
    /** app/systemstatus: "01" network trouble, "02" and "03" degraded modes; "00" normal. */
    public String systemStatus = "00";

    AppApi(BackendServer server) {
        this.server = server;
        server.on("/app/update", r -> updateCode != null ? fail(updateCode, "系统降级")
                : ok(map("code", versionCode, "version", versionName, "detail", versionDetail,
                "download", "http://update.example:8001/app/download/HTBus.apk")));
        server.on("/app/download/HTBus.apk", r -> archive);
        server.on("/app/systemstatus", r -> ok(map("code", systemStatus)));
    }
}
