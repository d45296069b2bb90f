/*
 * Holds the home-screen banner entries. Each entry has only an id and a picture field, so the
 * banner knows which item a tap refers to.
 */
package net.calvato.htbus.model;

import java.util.List;

/**
 * Response of /Card/News for the home banners (types 0, 3, 4).
 */
public class MainNewsResponseModel {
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
         * Callers read the list as getBody().getMainList(), and body or list can be null if the
         * reply omits them.
         */
        private List<MainListBean> mainList;

        public List<MainListBean> getMainList() {
            return mainList;
        }

        public static class MainListBean {
            /**
             * id identifies the news item behind the banner, and it can be sent in a type 2
             * NewsRequestModel.
             */
            private int id;
            private String picturet;

            public int getId() {
                return id;
            }

            public String getPicturet() {
                return picturet;
            }
        }
    }
}
