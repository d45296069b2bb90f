/*
 * Holds one page of the lost-and-found list. Each entry gives an id, a title and a creation time.
 */
package net.calvato.htbus.model;

import java.util.List;

/**
 * Response of /Card/LostProperty for the lost-and-found list (type 1).
 */
public class LostPropertyResponseModel {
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
         * Callers read the list as getBody().getPropertyList(), and body or list can be null if
         * the reply omits them.
         */
        private List<PropertyListBean> propertyList;

        public List<PropertyListBean> getPropertyList() {
            return propertyList;
        }

        public static class PropertyListBean {
            /**
             * This id is what a type 2 LostPropertyRequestModel sends to fetch the item's detail.
             */
            private int id;
            private String title;
            private String created_at;

            public int getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            /**
             * created_at is kept as the server's String and is not parsed here.
             */
            public String getCreated_at() {
                return created_at;
            }
        }
    }
}
