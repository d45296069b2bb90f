/*
 * LitePal table row for one notice message. It copies the server fields, tags the row with the
 * user's openid and tracks whether the message has been read.
 */
package net.calvato.htbus.model;

import org.litepal.crud.DataSupport;

import java.io.Serializable;

/**
 * A notice message stored with LitePal for the message screens; status 0 unread, 1 read.
 */
public class MessageInfoModel extends DataSupport implements Serializable {
    /**
     * The class is Serializable, so a message can be passed whole through Intent extras or
     * Bundles.
     */
    private static final long serialVersionUID = 1L;

    /**
     * ordinal_id is the server's id for the message. The highest stored value is the one to send
     * as last_id for newer messages.
     */
    private int ordinal_id;
    private String title;
    private String content;
    private String notice_Time;
    /**
     * openid has a setter but no getter here. It marks which user the row belongs to, so a query
     * can filter by it.
     */
    private String openid;
    /**
     * status starts at the int default of 0, so a newly stored message counts as unread until it
     * is set to 1.
     */
    private int status;

    public int getOrdinal_id() {
        return ordinal_id;
    }

    public void setOrdinal_id(int ordinal_id) {
        this.ordinal_id = ordinal_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getNotice_Time() {
        return notice_Time;
    }

    public void setNotice_Time(String notice_Time) {
        this.notice_Time = notice_Time;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
