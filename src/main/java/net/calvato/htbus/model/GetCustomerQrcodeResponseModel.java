/*
 * Holds the QR code reply. It gives the balance, the text to draw as the QR image, and the tag
 * used afterwards when polling whether the code was paid with.
 */
package net.calvato.htbus.model;

/**
 * Response of /payment/getcustomerqrcode: balance, QR code text and the tag to poll with.
 */
public class GetCustomerQrcodeResponseModel {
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
        /**
         * tag is passed to CheckCustomerOrderRequestModel.BodyBean, which is how a poll is tied to
         * this particular code.
         */
        private String tag;
        /**
         * qr_code_txt is the content to be encoded into the QR image shown to the user.
         */
        private String qr_code_txt;

        public String getAmount() {
            return amount;
        }

        public String getTag() {
            return tag;
        }

        public String getQr_code_txt() {
            return qr_code_txt;
        }
    }
}
