package net.calvato.htbus.model;

/**
 * Header-only request of /Customer/GetQuestionClassify (help screen), also sent to /Customer/RefundAmount and /APP/Agreement.
 */
public class QuestionCategoryRequestModel {
    private HeaderBean header;

    public QuestionCategoryRequestModel(HeaderBean header) {
        this.header = header;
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
