/*
 * Holds one page of ride payments: a status header and a body whose consumeList gives each
 * payment's trade amount, status and terminal transaction time. No setters exist, so reflection
 * fills the fields; a missing list stays null rather than empty, and a missing status stays 0.
 */
package net.calvato.htbus.model;

import java.util.List;

/**
 * Response of /Card/SelectConsume: one page of ride payments (amount in fen).
 */
public class SelectConsumeResponseModel {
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
        private List<ConsumeListBean> consumeList;

        public List<ConsumeListBean> getConsumeList() {
            return consumeList;
        }

        public static class ConsumeListBean {
            private String trade_amount;
            /**
             * Status is kept as a raw int; nothing in this class maps it to a meaning, so callers
             * do that themselves.
             */
            private int status;
            private String pos_transaction_time;

            public String getTrade_amount() {
                return trade_amount;
            }

            public int getStatus() {
                return status;
            }

            public String getPos_transaction_time() {
                return pos_transaction_time;
            }
        }
    }
}
