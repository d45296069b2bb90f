/*
 * Holds the account summary shown on the "my" screen. The header gives the status, and the body
 * carries certification, balance, phone, a count and a photo.
 */
package net.calvato.htbus.model;

/**
 * Response of /Customer/GetCustomerInfo: the account summary of the "my" screen.
 */
public class GetCustomerInfoResponseModel {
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
         * certification is a raw int from the server, and this class gives no meaning to its
         * values.
         */
        private int certification;
        /**
         * amount is a String while number is an int, so each is parsed or formatted according to
         * its own type.
         */
        private String amount;
        private String mobile;
        private int number;
        /**
         * photo is a plain String, and nothing here loads or checks it.
         */
        private String photo;

        public int getCertification() {
            return certification;
        }

        public String getAmount() {
            return amount;
        }

        public String getMobile() {
            return mobile;
        }

        public int getNumber() {
            return number;
        }

        public String getPhoto() {
            return photo;
        }
    }
}
