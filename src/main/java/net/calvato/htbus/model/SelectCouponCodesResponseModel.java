/*
 * Holds one page of coupons: a status header and a body list whose entries give the origin amount,
 * the amount and the expiry time, all as strings. Unlike SelectCouponCodeResponseModel, the
 * entries carry no code number. Reflection alone fills the fields, and a missing list stays null.
 */
package net.calvato.htbus.model;

import java.util.List;

/**
 * Response of /Card/SelectCouponCodes: one page of coupons (amounts in fen).
 */
public class SelectCouponCodesResponseModel {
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
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {
            private String origin_amount;
            private String amount;
            /**
             * Kept as the raw string received; no parsing or time zone is applied here.
             */
            private String expire_time;

            public String getOrigin_amount() {
                return origin_amount;
            }

            public String getAmount() {
                return amount;
            }

            public String getExpire_time() {
                return expire_time;
            }
        }
    }
}
