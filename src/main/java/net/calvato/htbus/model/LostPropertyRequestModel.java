/*
 * Request object for lost-and-found. One body shape serves both the paged list and a single item's
 * detail, told apart by type.
 */
package net.calvato.htbus.model;

/**
 * Request of /Card/LostProperty: lost-and-found list (type 1) and detail (type 2, by id).
 */
public class LostPropertyRequestModel {
    private HeaderBean header;
    private BodyBean body;

    public LostPropertyRequestModel(HeaderBean header, BodyBean body) {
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
     * The constructor takes all five ints for either type. Unlike NewsRequestModel, type comes
     * third, and because every argument is an int, a wrong order still compiles.
     */
    public static class BodyBean {
        private int page_index;
        private int page_size;
        private int type;
        private int id;
        /**
         * merchant_id is an int here, scoping the results to the current merchant.
         */
        private int merchant_id;

        public BodyBean(int page_index, int page_size, int type, int id, int merchant_id) {
            this.page_index = page_index;
            this.page_size = page_size;
            this.type = type;
            this.id = id;
            this.merchant_id = merchant_id;
        }
    }
}
