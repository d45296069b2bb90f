/*
 * Holds the list of merchants (cities) to choose from. Each entry pairs a merchant id with a city
 * code and a display name.
 */
package net.calvato.htbus.model;

import java.util.List;

/**
 * Response of /app/getmerchant: the cities (merchants) to choose from.
 */
public class GetMerchantResponseModel {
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
        /**
         * A single list inside the body. Callers read it as getBody().getMerchants(), and body or
         * list can be null if the reply omits them.
         */
        private List<MerchantsBean> merchants;

        public List<MerchantsBean> getMerchants() {
            return merchants;
        }

        /**
         * merchant_id and gaode_citycode come as Strings, while MyApplication and LocationModel
         * store them as ints. They must therefore be parsed, so "123" becomes 123, and text that
         * is not a number makes Integer.parseInt throw.
         */
        public static class MerchantsBean {
            private String merchant_id;
            private String gaode_citycode;
            private String name;

            public String getMerchant_id() {
                return merchant_id;
            }

            public String getGaode_citycode() {
                return gaode_citycode;
            }

            public String getName() {
                return name;
            }
        }
    }
}
