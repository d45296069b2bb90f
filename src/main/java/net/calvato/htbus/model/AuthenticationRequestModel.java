/*
 * Request object for the real-name check. It sends the session header and a body with the person's
 * name, ID card number and current merchant.
 */
package net.calvato.htbus.model;

/**
 * Request of /Card/Authentication: real-name check with name and ID card number.
 */
public class AuthenticationRequestModel {
    private HeaderBean header;
    private BodyBean body;

    public AuthenticationRequestModel(HeaderBean header, BodyBean body) {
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

    /**
     * Here merchant_id is an int, as in the recharge request. The mobile-change and QR code
     * requests send it as a String instead.
     */
    public static class BodyBean {
        private String name;
        private String id_card;
        private int merchant_id;

        public BodyBean(String name, String id_card, int merchant_id) {
            this.name = name;
            this.id_card = id_card;
            this.merchant_id = merchant_id;
        }
    }
}
