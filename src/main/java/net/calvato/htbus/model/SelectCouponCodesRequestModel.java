/*
 * Carries the request for one page of coupons filtered by status: a header with openid and
 * session, and a body with status, page index and page size. No field has a getter, so they are
 * read only by reflection.
 */
package net.calvato.htbus.model;

/**
 * Request of /Card/SelectCouponCodes: the coupon pages (status 0 unused, 2 used, -1 expired).
 */
public class SelectCouponCodesRequestModel {
    private HeaderBean header;
    private BodyBean body;

    /**
     * Unlike the other request models here, this constructor takes the body first and the header
     * second.
     */
    public SelectCouponCodesRequestModel(BodyBean body, HeaderBean header) {
        this.body = body;
        this.header = header;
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
        private int status;
        private int page_index;
        private int page_size;

        public BodyBean(int status, int page_index, int page_size) {
            this.status = status;
            this.page_index = page_index;
            this.page_size = page_size;
        }
    }
}
