/*
 * Holds the parsed agreement reply. The header carries the status code and description, and the
 * body carries the agreement text.
 */
package net.calvato.htbus.model;

/**
 * Response of /APP/Agreement: the user agreement text.
 */
public class AgreementResponseModel {
    private HeaderBean header;
    private BodyBean body;

    /**
     * There are no setters or constructor, so header and body can only be filled reflectively by
     * whatever parses the reply.
     */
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
        private String agreement;

        public String getAgreement() {
            return agreement;
        }
    }
}
