/*
 * Carries the request for one page of questions under a help category: a header with openid and
 * session, and a body with the parent category and the page. Both parts are set once through
 * constructors and have no getters, so they are read only by reflection.
 */
package net.calvato.htbus.model;

/**
 * Request of /Customer/GetQuestionList: the questions of one help category.
 */
public class QuestionListRequestModel {
    private HeaderBean header;
    private BodyBean body;

    public QuestionListRequestModel(HeaderBean header, BodyBean body) {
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
        private int parent_id;
        private int page_index;
        private int page_size;

        /**
         * The order is parent_id, page_index, page_size; all three are ints, so a swapped pair
         * still compiles.
         */
        public BodyBean(int parent_id, int page_index, int page_size) {
            this.parent_id = parent_id;
            this.page_index = page_index;
            this.page_size = page_size;
        }
    }
}
