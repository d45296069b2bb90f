/*
 * Request object for the payment QR code. It sends the session header and the merchant that the
 * code is for.
 */
package net.calvato.htbus.model;

/**
 * Request of /payment/getcustomerqrcode: the payment QR code.
 */
public class GetCustomerQrcodeRequestModel {
    private HeaderBean header;
    private BodyBean body;

    public GetCustomerQrcodeRequestModel(HeaderBean header, BodyBean body) {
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
        /**
         * merchant_id is a String here, so an int value such as MyApplication.MERCHANT_ID needs
         * converting first.
         */
        private String merchant_id;

        public BodyBean(String merchant_id) {
            this.merchant_id = merchant_id;
        }
    }
}
