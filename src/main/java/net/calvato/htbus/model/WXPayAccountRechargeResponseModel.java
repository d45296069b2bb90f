/*
 * Holds the reply to a WeChat Pay top-up: a status header and a body with one result string.
 * Unlike the UnionPay reply, the payment fields are not broken out here, so result must be parsed
 * again into WXPayResultModel.
 */
package net.calvato.htbus.model;

/**
 * Response of /Payment/AccountRecharge for WeChat Pay: result is a WXPayResultModel JSON string.
 */
public class WXPayAccountRechargeResponseModel {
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
        private String result;

        public String getResult() {
            return result;
        }
    }
}
