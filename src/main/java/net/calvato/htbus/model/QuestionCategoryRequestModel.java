package net.calvato.htbus.model;

/**
 * Request of /Customer/GetQuestionClassify (help screen, with the page asked for); header-only it is also sent to
 * /Customer/RefundAmount and /APP/Agreement.
 */
public class QuestionCategoryRequestModel {
    private HeaderBean header;
    private BodyBean body;

    /**
     * Leaves body null, for the header-only endpoints named above.
     */
    public QuestionCategoryRequestModel(HeaderBean header) {
        this.header = header;
    }

    public QuestionCategoryRequestModel(HeaderBean header, BodyBean body) {
        this.header = header;
        this.body = body;
    }

    public static class BodyBean {
        private int page_index;
        private int page_size;

        /**
         * Paging is sent only through the two-argument constructor.
         */
        public BodyBean(int page_index, int page_size) {
            this.page_index = page_index;
            this.page_size = page_size;
        }
    }

    public static class HeaderBean {
        private String openid;
        private String session;

        public HeaderBean(String openid, String session) {
            this.openid = openid;
            this.session = session;
        }
    }
}
