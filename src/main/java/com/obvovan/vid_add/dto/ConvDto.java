package com.obvovan.vid_add.dto;

/**
 * One conversation as stored under conv_tbl/<user>/<conv_id>; each user keeps a copy with from
 * set to himself. Firebase and Gson map it by these property names, so to, blocked, blocked_by
 * and datetime are also the child keys that Const names. datetime is the UTC time in milliseconds
 * of the last message.
 */
public class ConvDto {
    private String conv_id, title, bg_image, from, to, blocked_by;
    private boolean blocked, muted;
    private long datetime;

    public ConvDto() {
    }

    public String getConv_id() {
        return conv_id;
    }

    public void setConv_id(String conv_id) {
        this.conv_id = conv_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBg_image() {
        return bg_image;
    }

    public void setBg_image(String bg_image) {
        this.bg_image = bg_image;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getBlocked_by() {
        return blocked_by;
    }

    public void setBlocked_by(String blocked_by) {
        this.blocked_by = blocked_by;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public long getDatetime() {
        return datetime;
    }

    public void setDatetime(long datetime) {
        this.datetime = datetime;
    }
}
