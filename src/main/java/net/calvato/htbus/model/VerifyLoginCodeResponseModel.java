/*
 * Holds the login reply: a status header and a body with open_id, session, certification and
 * amount, all strings. open_id and session hold the same kinds of values as the openid and session
 * fields of each request header here, but the key is spelled open_id, not openid.
 */
package net.calvato.htbus.model;

/**
 * Response of /customer/verifylogincode: the login session.
 */
public class VerifyLoginCodeResponseModel {
    private HeaderBean header;
    private BodyBean body;

    public HeaderBean getHeader() {
        return header;
    }

    public BodyBean getBody() {
        return body;
    }

    public static class HeaderBean {
        private String code;
        private String desc;

        public String getCode() {
            return code;
        }

        public String getDesc() {
            return desc;
        }
    }

    public static class BodyBean {
        private String open_id;
        private String session;
        private String certification;
        private String amount;

        public String getOpen_id() {
            return open_id;
        }

        public String getSession() {
            return session;
        }

        public String getCertification() {
            return certification;
        }

        public String getAmount() {
            return amount;
        }
    }
}
