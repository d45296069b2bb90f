/*
 * Carries the SMS-code check for the old phone: a header with openid and session, and a body with
 * phone and code. Fields are set by constructors and, lacking getters, are read only by
 * reflection.
 */
package net.calvato.htbus.model;

/**
 * Request of /customer/verifycode: checks the SMS code of the old phone number.
 */
public class VerifyCodeRequestModel {
    private HeaderBean header;
    private BodyBean body;

    public VerifyCodeRequestModel(HeaderBean header, BodyBean body) {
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
        private String phone;
        private String code;

        /**
         * Phone comes before code; both are Strings, so swapping them still compiles.
         */
        public BodyBean(String phone, String code) {
            this.phone = phone;
            this.code = code;
        }
    }
}
