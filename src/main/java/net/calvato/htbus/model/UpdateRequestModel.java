/*
 * Carries the version-check request: a header with openid and session, and a body with a single
 * name string. Fields are set by constructors and, lacking getters, are read only by reflection.
 */
package net.calvato.htbus.model;

/**
 * Request of /app/update: the version check of the main and settings screens.
 */
public class UpdateRequestModel {
    private HeaderBean header;
    private BodyBean body;

    public UpdateRequestModel(HeaderBean header, BodyBean body) {
        this.header = header;
        this.body = body;
    }

    public static class HeaderBean {
        private String openid;
        private String session;

        public HeaderBean(String openid, String session) {
            this.openid = openid;
            this.session = session;
        }
    }

    public static class BodyBean {
        private String name;

        public BodyBean(String name) {
            this.name = name;
        }
    }
}
