/*
 * Holds the reply to the phone change. The body's mobile field is the number the server now has
 * bound to the account.
 */
package net.calvato.htbus.model;

/**
 * Response of /customer/customerchangemobile: the newly bound phone number.
 */
public class CustomerChangeMobileResponseModel {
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
        /**
         * The server echoes the bound number, so the app can show this value rather than the one
         * that was typed.
         */
        private String mobile;

        public String getMobile() {
            return mobile;
        }
    }
}
