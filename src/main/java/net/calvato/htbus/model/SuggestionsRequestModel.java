/*
 * Carries feedback: a header with openid and session, and a body holding only the text content.
 * Fields are set by constructors and, lacking getters, are read only by reflection.
 */
package net.calvato.htbus.model;

/**
 * Request of /Card/Suggestions: feedback text (pictures go as "img" files).
 */
public class SuggestionsRequestModel {
    private HeaderBean header;
    private BodyBean body;

    public SuggestionsRequestModel(HeaderBean header, BodyBean body) {
        this.header = header;
        this.body = body;
    }

    public static class HeaderBean {
        private String openid;
        private String session;

        public HeaderBean(String openid, String session) {
            this.openid = openid;
            this.session = session;
        }
    }

    public static class BodyBean {
        private String content;

        public BodyBean(String content) {
            this.content = content;
        }
    }
}
