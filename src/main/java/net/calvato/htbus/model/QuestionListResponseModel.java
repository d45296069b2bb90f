/*
 * Holds the reply to a question-list request: a header with a status code and description, and a
 * body with a list of questions, each an id and its text. There are no setters or constructors, so
 * reflection alone fills the fields; a missing part stays null and a missing id stays 0.
 */
package net.calvato.htbus.model;

import java.util.List;

/**
 * Response of /Customer/GetQuestionList: the questions of one category.
 */
public class QuestionListResponseModel {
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
        private List<QuestionListBean> question_list;

        public List<QuestionListBean> getQuestion_list() {
            return question_list;
        }

        public static class QuestionListBean {
            private int id;
            private String question;

            public int getId() {
                return id;
            }

            public String getQuestion() {
                return question;
            }
        }
    }
}
