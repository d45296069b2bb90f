/*
 * Carries the request for one help question: a header with openid and session, and a body with
 * type, page index, page size, question id and merchant id. Everything is set through the two
 * constructors and has no getters, so it is read only by reflection.
 */
package net.calvato.htbus.model;

/**
 * Request of /Customer/GetQuestionDetail: one help question with its answer, by id.
 */
public class QuestionRequestModel {
    private HeaderBean header;
    private BodyBean body;

    public QuestionRequestModel(HeaderBean header, BodyBean body) {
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
        private int type;
        private int page_index;
        private int page_size;
        private int id;
        private int merchant_id;

        /**
         * The order is type, page_index, page_size, id, merchant_id; all five are ints, so a
         * swapped pair still compiles.
         */
        public BodyBean(int type, int page_index, int page_size, int id, int merchant_id) {
            this.type = type;
            this.page_index = page_index;
            this.page_size = page_size;
            this.id = id;
            this.merchant_id = merchant_id;
        }
    }
}
