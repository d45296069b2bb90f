/*
 * Carries the request for one page of ride payments: a header with openid and session, and a body
 * with page index and page size. Both parts are set once through constructors and have no getters,
 * so they are read only by reflection.
 */
package net.calvato.htbus.model;

/**
 * Request of /Card/SelectConsume: a page of ride payments.
 */
public class SelectConsumeRequestModel {
    private HeaderBean header;
    private BodyBean body;

    public SelectConsumeRequestModel(HeaderBean header, BodyBean body) {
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
        private int page_index;
        private int page_size;

        /**
         * Index comes before size; both are ints, so swapping them still compiles.
         */
        public BodyBean(int page_index, int page_size) {
            this.page_index = page_index;
            this.page_size = page_size;
        }
    }
}
