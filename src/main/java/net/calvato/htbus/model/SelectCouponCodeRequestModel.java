/*
 * Carries the request for coupons usable with a top-up: a header with openid and session, and a
 * body with the top-up amount as an int. Fields are set through the constructors and, having no
 * getters, are read only by reflection.
 */
package net.calvato.htbus.model;

/**
 * Request of /Card/SelectCouponCode: coupons usable for a top-up amount (in fen).
 */
public class SelectCouponCodeRequestModel {
    private HeaderBean header;
    private BodyBean body;

    public SelectCouponCodeRequestModel(HeaderBean header, BodyBean body) {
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
        private int amount;

        public BodyBean(int amount) {
            this.amount = amount;
        }
    }
}
