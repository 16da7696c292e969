/*
 * Key constants, each equal to its name, for a notification's id, title, description, order id and
 * type.
 */
package com.obvovan.vid_add.dto;

public class NotiDto {

    public static final String noti_id = "noti_id", title = "title",
            description = "description",  noti_order_id = "noti_order_id";
    public static String noti_type = "noti_type";
}
