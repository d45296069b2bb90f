/*
 * Holds one lost-and-found item fetched by id. Its title, creation time and content sit under
 * body.result.
 */
package net.calvato.htbus.model;

/**
 * Response of /Card/LostProperty for one lost item (type 2).
 */
public class LostDetailResponseModel {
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
         * The item is one level deeper than in the list reply, so callers read
         * getBody().getResult().
         */
        private ResultBean result;

        public ResultBean getResult() {
            return result;
        }

        /**
         * This has the same fields as NewsDetailResponseModel's ResultBean but is a separate
         * class, so the two cannot be used in place of each other.
         */
        public static class ResultBean {
            private String title;
            private String created_at;
            private String content;

            public String getTitle() {
                return title;
            }

            public String getCreated_at() {
                return created_at;
            }

            public String getContent() {
                return content;
            }
        }
    }
}
