/*
 * Key constants, each equal to its own name, for a membership record and its user link.
 */
package com.obvovan.vid_add.dto;

public class MemDto {
    public static String mem_id = "mem_id", mem_image = "mem_image",
            title = "title", desc = "desc", price_per_month = "price_per_month",
            user_mem= "user_mem";
}
