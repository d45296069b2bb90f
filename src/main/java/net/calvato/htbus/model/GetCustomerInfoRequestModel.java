package net.calvato.htbus.model;

/**
 * Request of /Customer/GetCustomerInfo: the account summary on the "my" screen.
 */
public class GetCustomerInfoRequestModel {
    private HeaderBean header;

    /**
     * Header only: the account is identified by openid and session alone.
     */
    public GetCustomerInfoRequestModel(HeaderBean header) {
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
