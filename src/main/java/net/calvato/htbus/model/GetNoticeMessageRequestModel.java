/*
 * Request object that fetches notice messages newer than those already stored on the device.
 */
package net.calvato.htbus.model;

/**
 * Request of /Card/GetNoticeMessage: notice messages newer than the last stored one.
 */
public class GetNoticeMessageRequestModel {
    private HeaderBean header;
    private BodyBean body;

    public GetNoticeMessageRequestModel(HeaderBean header, BodyBean body) {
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
         * last_id is meant to be the highest ordinal_id already stored in MessageInfoModel, so
         * only later messages come back.
         */
        private int last_id;

        public BodyBean(int last_id) {
            this.last_id = last_id;
        }
    }
}
