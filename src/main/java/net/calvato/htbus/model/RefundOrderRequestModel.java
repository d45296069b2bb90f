/*
 * Carries a refund request: a header with openid and session, and a body with the phone number, an
 * SMS code and the amount. The amount is a String here, unlike the int amount of
 * SelectCouponCodeRequestModel.
 */
package net.calvato.htbus.model;

/**
 * Request of /Customer/RefundOrder: refunds an amount (in fen) of the balance.
 */
public class RefundOrderRequestModel {
    private HeaderBean header;
    private BodyBean body;

    public RefundOrderRequestModel(HeaderBean header, BodyBean body) {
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
        private String amount;

        /**
         * The order is phone, code, amount; all three are Strings, so a swapped pair still
         * compiles.
         */
        public BodyBean(String phone, String code, String amount) {
            this.phone = phone;
            this.code = code;
            this.amount = amount;
        }
    }
}
