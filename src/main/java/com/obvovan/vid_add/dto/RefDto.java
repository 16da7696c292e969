/*
 * Key constants, each equal to its name, for a referral code and its sender id.
 */
package com.obvovan.vid_add.dto;

public class RefDto {
    public static String ref_code = "ref_code", sender_id = "sender_id";
}
