/*
 * String constants: field keys whose values equal their own names, plus the ad status values
 * (pending, live, blocked, expired) and media kinds (video, gif, image).
 */
package com.obvovan.vid_add.dto;

public class AdDto {
    public static final String ad_id = "ad_id", ad_type = "ad_type", ad_title = "ad_title",
            ad_file = "ad_file",  ad_cat = "ad_cat",
     ad_city = "ad_city", ad_details = "ad_details",
            ad_duration = "ad_duration", ad_customer = "ad_customer", ad_price = "ad_price",
            ad_status = "ad_status", datetime = "datetime";

    public static final String pending="pending", live = "live", blocked = "blocked", expired = "expired";
    public static final String video="video",gif="gif",image="image";
}
