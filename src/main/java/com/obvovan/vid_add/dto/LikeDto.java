/*
 * Mutable holder for one like record: an id, two user ids, a type, a status and a long timestamp.
 * The empty constructor and public getter/setter pairs give the shape that bean-style mappers use
 * to create and fill an instance. No method checks or converts a value, so nulls pass through
 * unchanged.
 */
package com.obvovan.vid_add.dto;

public class LikeDto {
    private String like_id,like_type,like_status,
            user_id1,user_id2;
    private long datetime;

    public LikeDto() {
    }

    /**
     * Arguments run id, user_id1, type, status, user_id2, time, which is not the field order, so
     * positional callers must follow this list.
     */
    public LikeDto(String like_id, String user_id1, String like_type, String like_status, String user_id2, long datetime) {
        this.like_id = like_id;
        this.user_id1 = user_id1;
        this.like_type = like_type;
        this.like_status = like_status;
        this.user_id2 = user_id2;
        this.datetime = datetime;
    }

    public String getLike_status() {
        return like_status;
    }

    public void setLike_status(String like_status) {
        this.like_status = like_status;
    }

    public String getLike_id() {
        return like_id;
    }

    public void setLike_id(String like_id) {
        this.like_id = like_id;
    }

    public String getUser_id1() {
        return user_id1;
    }

    public void setUser_id1(String user_id1) {
        this.user_id1 = user_id1;
    }

    public String getLike_type() {
        return like_type;
    }

    public void setLike_type(String like_type) {
        this.like_type = like_type;
    }

    public String getUser_id2() {
        return user_id2;
    }

    public void setUser_id2(String user_id2) {
        this.user_id2 = user_id2;
    }

    public long getDatetime() {
        return datetime;
    }

    public void setDatetime(long datetime) {
        this.datetime = datetime;
    }
}
