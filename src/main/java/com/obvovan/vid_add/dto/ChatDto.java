package com.obvovan.vid_add.dto;

/**
 * One chat message as stored under chat_tbl/<user>/<other user>/<msgId>. Firebase and Gson map it
 * by these property names, so msg_file, msg_file_thumb and status are also the child keys that
 * Const names. msg holds Base64 text; time is the UTC time in milliseconds.
 */
public class ChatDto {
    private String msgId, msg, msg_type, msg_file, msg_file_thumb, msg_mime, file_size,
            status, senderId, senderName;
    private long time;

    public ChatDto() {
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMsg_type() {
        return msg_type;
    }

    public void setMsg_type(String msg_type) {
        this.msg_type = msg_type;
    }

    public String getMsg_file() {
        return msg_file;
    }

    public void setMsg_file(String msg_file) {
        this.msg_file = msg_file;
    }

    public String getMsg_file_thumb() {
        return msg_file_thumb;
    }

    public void setMsg_file_thumb(String msg_file_thumb) {
        this.msg_file_thumb = msg_file_thumb;
    }

    public String getMsg_mime() {
        return msg_mime;
    }

    public void setMsg_mime(String msg_mime) {
        this.msg_mime = msg_mime;
    }

    public String getFile_size() {
        return file_size;
    }

    public void setFile_size(String file_size) {
        this.file_size = file_size;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
