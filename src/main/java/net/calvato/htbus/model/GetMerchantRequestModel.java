package net.calvato.htbus.model;

/**
 * Request of /app/getmerchant: the city (merchant) list of the home screen.
 */
public class GetMerchantRequestModel {
    private HeaderBean header;

    /**
     * Header only: the request carries no merchant id, since this is where a city is chosen.
     */
    public GetMerchantRequestModel(HeaderBean header) {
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
}
