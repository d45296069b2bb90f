/*
 * Request object for binding a new phone number. It sends the session header and a body holding
 * the number, the code that goes with it and the merchant.
 */
package net.calvato.htbus.model;

/**
 * Request of /customer/customerchangemobile: binds a new phone number.
 */
public class CustomerChangeMobileRequestModel {
    private HeaderBean header;
    private BodyBean body;

    public CustomerChangeMobileRequestModel(HeaderBean header, BodyBean body) {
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
     * merchant_id is a String here, so an int such as MyApplication.MERCHANT_ID must be converted
     * first. The recharge and authentication bodies take it as an int.
     */
    public static class BodyBean {
        private String phone;
        private String code;
        private String merchant_id;

        public BodyBean(String phone, String code, String merchant_id) {
            this.phone = phone;
            this.code = code;
            this.merchant_id = merchant_id;
        }
    }
}
