/*
 * Holds the hot news list. Each entry gives an id, a picture field, a title, a subtitle and a
 * creation time for the list row.
 */
package net.calvato.htbus.model;

import java.util.List;

/**
 * Response of /Card/News for the hot news list (type 1).
 */
public class HotNewsResponseModel {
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
         * Callers read the list as getBody().getHotList(). Any level can be null if the reply
         * omits it.
         */
        private List<HotListBean> hotList;

        public List<HotListBean> getHotList() {
            return hotList;
        }

        public static class HotListBean {
            /**
             * This id is what NewsRequestModel.BodyBean takes, with type 2, to fetch the full
             * item.
             */
            private int id;
            private String picturet;
            private String title;
            private String sub_title;
            /**
             * created_at is kept as the server's String, and nothing here parses or reformats it.
             */
            private String created_at;

            public int getId() {
                return id;
            }

            public String getPicturet() {
                return picturet;
            }

            public String getTitle() {
                return title;
            }

            public String getSub_title() {
                return sub_title;
            }

            public String getCreated_at() {
                return created_at;
            }
        }
    }
}
