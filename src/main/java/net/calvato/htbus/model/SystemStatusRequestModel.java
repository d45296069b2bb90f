package net.calvato.htbus.model;

/**
 * Request of /app/systemstatus: asks whether the service is degraded (after code 3009 or a network error).
 */
public class SystemStatusRequestModel {
    /**
     * There is no body field, so the JSON carries only the header.
     */
    private HeaderBean header;

    public SystemStatusRequestModel(HeaderBean header) {
        this.header = header;
    }

    public static class HeaderBean {
        private String openid;
        private String session;

        public HeaderBean(String openid, String session) {
            this.openid = openid;
            this.session = session;
        }
    }
}
