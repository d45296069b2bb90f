/*
 * Holds the reply to a question-detail request: a header with a status code and description, and a
 * body with the question text and its answer. With no setters or constructors the fields are
 * filled only by reflection, and any missing one stays null.
 */
package net.calvato.htbus.model;

/**
 * Response of /Customer/GetQuestionDetail.
 */
public class QuestionResponseModel {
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
        private String question;
        private String answer;

        public String getQuestion() {
            return question;
        }

        public String getAnswer() {
            return answer;
        }
    }
}
