/*
 * Holds the reply to the QR code payment poll. The header gives the status, and the body describes
 * the payment made with the code.
 */
package net.calvato.htbus.model;

/**
 * Response of /payment/checkconsumeorder: the ride payment made with the QR code.
 */
public class CheckCustomerOrderResponseModel {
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
         * amount is a String, so it must be parsed before any arithmetic.
         */
        private String amount;
        private String order_number;
        /**
         * adv_id, pic_url and link_url come back in the same body as the payment fields, so all
         * five are filled from a single reply.
         */
        private String adv_id;
        private String pic_url;
        private String link_url;

        public String getAmount() {
            return amount;
        }

        public String getOrder_number() {
            return order_number;
        }

        public String getAdv_id() {
            return adv_id;
        }

        public String getPic_url() {
            return pic_url;
        }

        public String getLink_url() {
            return link_url;
        }
    }
}
