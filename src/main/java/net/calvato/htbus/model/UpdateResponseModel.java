/*
 * Holds the version-check reply: a status header and a body with code, version, detail and
 * download fields. Every body field, the version code included, is a string, so comparing it with
 * the installed version needs parsing first; a missing field stays null.
 */
package net.calvato.htbus.model;

/**
 * Response of /app/update: body code is the newest version code.
 */
public class UpdateResponseModel {
    private HeaderBean header;
    private BodyBean body;

    public HeaderBean getHeader() {
        return header;
    }

    public BodyBean getBody() {
        return body;
    }

    public static class HeaderBean {
        private String code;
        private String desc;

        public String getCode() {
            return code;
        }

        public String getDesc() {
            return desc;
        }
    }

    public static class BodyBean {
        private String code;
        private String version;
        private String detail;
        private String download;

        public String getCode() {
            return code;
        }

        public String getVersion() {
            return version;
        }

        public String getDetail() {
            return detail;
        }

        public String getDownload() {
            return download;
        }
    }
}
