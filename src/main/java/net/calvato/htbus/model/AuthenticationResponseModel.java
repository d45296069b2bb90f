/*
 * Holds only a header with no body, so the outcome of the real-name check is read from code and
 * desc alone.
 */
package net.calvato.htbus.model;

/**
 * Response of /Card/Authentication.
 */
public class AuthenticationResponseModel {
    private HeaderBean header;

    public HeaderBean getHeader() {
        return header;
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
}
