/*
 * Message kind and delivery-state codes; some share a value, e.g. image and received are both "2".
 */
package com.obvovan.vid_add.dto;

public class MsgStDto {
    public static String pending = "0", text = "1", audio = "3", image = "2", video = "4", received = "2",
            read = "3", timestamp = "5", sent = "1",document = "6";
}
