/*
 * Holds only a status header of code and description; with no body field, nothing else in the
 * reply is kept.
 */
package net.calvato.htbus.model;

/**
 * Response of /Card/Suggestions.
 */
public class SuggestionsResponseModel {
    private HeaderBean header;

    public HeaderBean getHeader() {
        return header;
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
}
