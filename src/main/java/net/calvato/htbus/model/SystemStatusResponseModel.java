/*
 * Holds the status reply: a header with a code and description, and a body with its own separate
 * code. The two codes are distinct fields, so the service state must be read from the body code,
 * not the header.
 */
package net.calvato.htbus.model;

/**
 * Response of /app/systemstatus: body code 01 network problem, 02 or 03 degraded mode.
 */
public class SystemStatusResponseModel {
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

        public String getCode() {
            return code;
        }
    }
}
