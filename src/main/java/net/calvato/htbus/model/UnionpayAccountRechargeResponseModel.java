/*
 * Holds the reply to a UnionPay top-up: a status header and a body with tn and mode, both strings.
 * Reflection alone fills the fields, so a reply without a body leaves body null, and a caller must
 * check this before using tn.
 */
package net.calvato.htbus.model;

/**
 * Response of /Payment/AccountRecharge for UnionPay: transaction number and mode.
 */
public class UnionpayAccountRechargeResponseModel {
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
        private String tn;
        private String mode;

        public String getTn() {
            return tn;
        }

        public String getMode() {
            return mode;
        }
    }
}
