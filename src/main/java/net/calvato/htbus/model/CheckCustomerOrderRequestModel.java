/*
 * Request object sent repeatedly while a payment QR code is on screen, to ask whether that code
 * has been used to pay.
 */
package net.calvato.htbus.model;

/**
 * Request of /payment/checkconsumeorder: polls whether the shown QR code was paid with.
 */
public class CheckCustomerOrderRequestModel {
    private HeaderBean header;
    private BodyBean body;

    public CheckCustomerOrderRequestModel(HeaderBean header, BodyBean body) {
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
         * tag comes from GetCustomerQrcodeResponseModel.BodyBean.getTag and identifies which shown
         * code the poll is about.
         */
        private String tag;

        public BodyBean(String tag) {
            this.tag = tag;
        }
    }
}
