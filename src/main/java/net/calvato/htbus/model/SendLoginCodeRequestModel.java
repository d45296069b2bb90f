/*
 * Carries the request for an SMS code: a header with openid and session, and a body holding only
 * the phone number. Fields are set by constructors and, lacking getters, are read only by
 * reflection.
 */
package net.calvato.htbus.model;

/**
 * Request of /customer/sendlogincode: sends an SMS code (login, phone change, refund).
 */
public class SendLoginCodeRequestModel {
    private HeaderBean header;
    private BodyBean body;

    public SendLoginCodeRequestModel(HeaderBean header, BodyBean body) {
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

        public BodyBean(String phone) {
            this.phone = phone;
        }
    }
}
