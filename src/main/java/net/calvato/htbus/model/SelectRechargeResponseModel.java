/*
 * Holds one page of top-up orders: a status header and a body whose rechargeList entries give the
 * amount, a status code and the update time. Amount and time stay strings and the status an int,
 * so a caller parses and maps them itself. Reflection alone fills the fields; a missing list stays
 * null and a missing status 0.
 */
package net.calvato.htbus.model;

import java.util.List;

/**
 * Response of /Card/SelectRecharge: one page of top-up orders (amount in fen).
 */
public class SelectRechargeResponseModel {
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
        private List<RechargeListBean> rechargeList;

        public List<RechargeListBean> getRechargeList() {
            return rechargeList;
        }

        public static class RechargeListBean {
            private String recharge_amount;
            private int status;
            private String updated_at;

            public String getRecharge_amount() {
                return recharge_amount;
            }

            public int getStatus() {
                return status;
            }

            public String getUpdated_at() {
                return updated_at;
            }
        }
    }
}
