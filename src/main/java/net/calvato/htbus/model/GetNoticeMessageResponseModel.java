/*
 * Holds the notice message reply. Each entry becomes a MessageInfoModel row once it is stored.
 */
package net.calvato.htbus.model;

import java.util.List;

/**
 * Response of /Card/GetNoticeMessage: body is the list of new messages.
 */
public class GetNoticeMessageResponseModel {
    private HeaderBean header;
    /**
     * Unlike the other replies, body is itself the list, with no wrapping object, so getBody()
     * returns the messages directly.
     */
    private List<BodyBean> body;

    public HeaderBean getHeader() {
        return header;
    }

    public List<BodyBean> getBody() {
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

    /**
     * The fields mirror MessageInfoModel, which adds openid and status for local storage. The
     * largest ordinal_id here is the next last_id to send.
     */
    public static class BodyBean {
        private int ordinal_id;
        private String title;
        private String content;
        private String notice_Time;

        public int getOrdinal_id() {
            return ordinal_id;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getNotice_Time() {
            return notice_Time;
        }
    }
}
