/*
 * Key constants, each equal to its own name, for a settings record: coin prices, point values, a
 * minimum amount and a per-second video rate.
 */
package com.obvovan.vid_add.dto;

public class AdSetDto {
    public static final String sett_id = "sett_id", coin_price_in_doller = "coin_price_in_doller",
            coin_price_in_rupee = "coin_price_in_rupee", ints_points = "ints_points",
            rvid_points = "rvid_points", native_points = "native_points",
            min_width_amount = "min_width_amount",
            video_per_sec_rate = "video_per_sec_rate";
}
