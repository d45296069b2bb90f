/*
 * Holds the coupons that fit a top-up: a status header and a body list whose entries give a
 * coupon's code number, its origin amount and its amount. Amounts come as strings, unlike the int
 * amount of the matching request, so they must be parsed before comparing. Reflection alone fills
 * the fields, and a missing list stays null.
 */
package net.calvato.htbus.model;

import java.util.List;

/**
 * Response of /Card/SelectCouponCode: coupons usable for a top-up (amounts in fen).
 */
public class SelectCouponCodeResponseModel {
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
            private String code_number;
            private String origin_amount;
            private String amount;

            public String getCode_number() {
                return code_number;
            }

            public String getOrigin_amount() {
                return origin_amount;
            }

            public String getAmount() {
                return amount;
            }
        }
    }
}
