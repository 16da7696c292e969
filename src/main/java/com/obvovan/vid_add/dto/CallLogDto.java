/*
 * Key constants, each equal to its name, for a call record's id, from, to, type and time.
 */
package com.obvovan.vid_add.dto;

public class CallLogDto {
    public static final String call_id = "call_id",
            call_from = "call_from",
            call_to = "call_to",
            call_type = "call_type",
            call_time = "call_time";
}
