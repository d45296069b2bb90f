/*
 * Request object for an account recharge: a session header and a body that says how much to add
 * and through which channel. Its fields have no getters and are set only through constructors, so
 * whatever serializes the object reads them directly.
 */
package net.calvato.htbus.model;

/**
 * Request of /Payment/AccountRecharge: tops up the balance (pay_type 1 Alipay, 3 WeChat).
 */
public class AccountRechargeRequestModel {
    private HeaderBean header;
    private BodyBean body;

    public AccountRechargeRequestModel(HeaderBean header, BodyBean body) {
        this.header = header;
        this.body = body;
    }

    /**
     * The openid and session pair identifies the signed-in user. Every request model in this
     * package carries the same header shape.
     */
    public static class HeaderBean {
        private String openid;
        private String session;

        public HeaderBean(String openid, String session) {
            this.openid = openid;
            this.session = session;
        }
    }

    public static class BodyBean {
        private int merchant_id;
        private int pay_type;
        /**
         * amount is an int, so a fractional value cannot be sent. Its unit is whatever the server
         * expects.
         */
        private int amount;
        private String code_number;

        public BodyBean(int merchant_id, int pay_type, int amount, String code_number) {
            this.merchant_id = merchant_id;
            this.pay_type = pay_type;
            this.amount = amount;
            this.code_number = code_number;
        }
    }
}
