/*
 * Holds the reply to a refund-amount request: a status header and a body whose single field is the
 * refundable amount. The amount arrives as a string, so a caller must parse it before any
 * arithmetic or comparison.
 */
package net.calvato.htbus.model;

/**
 * Response of /Customer/RefundAmount: the largest refundable amount (in fen).
 */
public class RefundAmountResponseModel {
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
        private String amount;

        public String getAmount() {
            return amount;
        }
    }
}
